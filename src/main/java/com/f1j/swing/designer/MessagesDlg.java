/*
 * Non-modal, resizable dialog showing a text log of Message objects. m_message holds the whole
 * log: updateMessages appends one entry, resetMessages rebuilds it from a list, and clearMessages
 * empties it along with the active child's messages. Each of them then hands the text to
 * showMessageText, which pushes it into the text area on the Swing event thread. The window's
 * bounds are saved to preferences when it is closed by button or by the window, and dispose tells
 * the designer to release its reference.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.CharBuffer;
import com.f1j.util.Message;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class MessagesDlg
extends JDialog
implements ActionListener, WindowListener
{

    public MessagesDlg(Designer designer)
    {
        super(designer, designer.getRscString(1073741976), false);
        m_designer = designer;
        Container cContentPane = getContentPane();
        m_txtMessages = new ScrollText(8, 40);
        m_txtMessages.getTextArea().setEditable(false);
        cContentPane.add("Center", m_txtMessages);
        JPanel panel = new JPanel();
        m_btnClose = addButton(panel, m_designer.getRscString(Resources.rscMsgDlgCloseButton));
        m_btnClose.setMnemonic(m_designer.m_rsc.getChar(Resources.rscMsgDlgCloseButton));
        m_btnClear = addButton(panel, m_designer.getRscString(Resources.rscMsgDlgClearButton));
        m_btnClear.setMnemonic(m_designer.m_rsc.getChar(Resources.rscMsgDlgClearButton));
        cContentPane.add("South", panel);
        setResizable(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        Rectangle dlgRect = Designer.getPreferences().getMessageDlgRect();
        // A zero width means no bounds were saved, so a 400 by 300 box is centred on the frame and
        // clamped to 0; for example frame x 100 and width 600 give x 100 + 300 - 200 = 200, while
        // frame x 0 and width 200 give -100, clamped to 0.
        if(dlgRect.width == 0)
        {
            Rectangle frameRect = m_designer.getBounds();
            setBounds(
                Math.max(frameRect.x + frameRect.width / 2 - 200, 0),
                Math.max(frameRect.y + frameRect.height / 2 - 150, 0),
                400, 300);
        }
        else
        {
            setBounds(dlgRect);
        }
        addWindowListener(this);
    }

    /**
     * Each button reports to this dialog's actionPerformed, which tells them apart by event
     * source.
     */
    JButton addButton(Container c, String text)
    {
        JButton button = new JButton(text);
        button.addActionListener(this);
        c.add("East", button);
        return button;
    }

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == m_btnClose)
        {
            Designer.getPreferences().setMessageDlgRect(getBounds());
            dispose();
        }
        else if(e.getSource() == m_btnClear)
            clearMessages();
    }

    /**
     * m_temp is reused as scratch, so one entry is fully formatted before being appended whole to
     * the log.
     */
    public void updateMessages(Message message)
    {
        m_temp.clear();
        buildMessage(m_temp, message);
        m_temp.append('\n');
        m_message.append(m_temp);
        showMessageText();
    }

    public void show()
    {
        super.show();
        doDialogRepaint();
    }

    public void doDialogRepaint()
    {
        Graphics g = getGraphics();
        if(g != null)
            paintAll(g);
    }

    /**
     * Safe to call from any thread in the Swing sense: on the event thread it runs at once,
     * elsewhere it is queued with invokeLater, so the text area is only touched on that thread.
     */
    protected void showMessageText()
    {
        Runnable showMessageTask = new Runnable()
        {
            public void run()
            {
                m_txtMessages.setText(m_message.toString());
                doDialogRepaint();
            }
        };
        if(SwingUtilities.isEventDispatchThread())
            showMessageTask.run();
        else
            SwingUtilities.invokeLater(showMessageTask);
    }

    /**
     * A null vector just empties the log; otherwise every element is cast to Message and each
     * entry is followed by a newline.
     */
    public void resetMessages(Vector vec)
    {
        m_message.clear();
        if(vec != null)
        {
            for(int i = 0; i < vec.size(); i++)
            {
                buildMessage(m_message, (Message)vec.elementAt(i));
                m_message.append('\n');
            }
        }
        showMessageText();
    }

    /**
     * Runs on Close and on window close through DISPOSE_ON_CLOSE, so the designer is told either
     * way.
     */
    public void dispose()
    {
        super.dispose();
        if(m_designer != null)
            m_designer.releaseMessageDlg();
    }

    /**
     * Entries start with the type name in brackets, found by using the type as an index into
     * Message.rscIDs; type 0 adds a label, colon, the text and a separator line, type 1 puts a
     * label straight before the text, and other types show only the text.
     */
    private void buildMessage(CharBuffer buf, Message message)
    {
        buf.append('[');
        buf.append(m_designer.getRscString(Message.rscIDs[message.getType()]));
        buf.append(']');
        buf.append(' ');
        if(message.getType() == 0)
        {
            buf.append(m_designer.getRscString(1073741979));
            buf.append(':');
            buf.append(' ');
            buf.append(message.getString());
            buf.append("\n==========================");
        } else
        if(message.getType() == 1)
        {
            buf.append(m_designer.getRscString(1073741980));
            buf.append(message.getString());
        } else
        {
            buf.append(message.getString());
        }
    }

    private void clearMessages()
    {
        m_message.clear();
        m_txtMessages.setText("");
        m_designer.getChildActivated().clearMessages();
        showMessageText();
    }

    public void windowActivated(WindowEvent windowevent)
    {
    }

    public void windowClosed(WindowEvent windowevent)
    {
    }

    /**
     * Saves bounds here because closing through the window skips the Close button handler.
     */
    public void windowClosing(WindowEvent windowevent)
    {
        Designer.getPreferences().setMessageDlgRect(getBounds());
    }

    public void windowDeactivated(WindowEvent windowevent)
    {
    }

    public void windowDeiconified(WindowEvent windowevent)
    {
    }

    public void windowIconified(WindowEvent windowevent)
    {
    }

    public void windowOpened(WindowEvent windowevent)
    {
    }

    private ScrollText m_txtMessages;
    private JButton m_btnClear;
    private JButton m_btnClose;
    private Designer m_designer;
    /**
     * The full log text, rewritten into the text area whole on every change.
     */
    private CharBuffer m_message = new CharBuffer();
    private CharBuffer m_temp = new CharBuffer();
}
