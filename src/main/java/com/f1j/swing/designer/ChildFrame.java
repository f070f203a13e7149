/*
 * Internal frame that hosts one JBook spreadsheet in the designer. It sends menu commands through
 * an ordered chain of command handlers and records the book's modified state in a static table. It
 * also forwards logged messages to the designer's message dialog and runs a close sequence that
 * can prompt to save or be vetoed. Most access to the book happens between getLock() and
 * releaseLock() on the book's group. Modal dialogs unwind that lock before they show and rewind it
 * afterwards. Command UI state is revalidated lazily: invalidation schedules run() through
 * invokeLater, and a flag collapses repeated requests into one pending run.
 */
package com.f1j.swing.designer;

import com.f1j.ss.Book;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Constants;
import com.f1j.ss.Controller;
import com.f1j.ss.InvalidDataException;
import com.f1j.ss.ListenerAdapter;
import com.f1j.ss.ReadResults;
import com.f1j.ss.View;
import com.f1j.ss.WriteParams;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandListener;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.RscAccelerator;
import com.f1j.swing.tools.UIFactory;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Message;
import com.f1j.util.MessageListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameTitlePane;

public class ChildFrame extends JInternalFrame
    implements Constants, CommandListener, InternalFrameListener, MessageListener, AWTEventListener, Runnable
{
    /**
     * Book view listener. modified() marks the book in the shared table. viewUpdate() skips
     * invalidation while the mouse is down, so a drag does not schedule a revalidation on every
     * update.
     */
    class Listener extends ListenerAdapter
    {

        public void modified()
        {
            addModified();
        }

        public void viewUpdate()
        {
            if (!controller().getMouser().isMouseDown())
                invalidateCommandUIInfo();
        }

        Listener()
        {
        }
    }


    Designer m_designer;
    JBook m_jBook;
    /**
     * Handlers are asked in insertion order, and the first to return true wins.
     * getCommandHandlerSS() depends on CommandSS being at index 4.
     */
    Array m_commandHandlers;
    Resources m_rsc;
    private CommandSS m_ssHandler;
    private CommandReport m_reportHandler;
    Listener m_listener;
    /**
     * True only while super.paint runs. isOpaque() reports false during that time.
     */
    boolean m_bPainting;
    boolean m_bClosed;
    /**
     * Static and keyed by book, so every frame showing the same book shares one flag. A book is
     * modified exactly when it has an entry.
     */
    static Hashtable m_modifiedTable = new Hashtable();
    /**
     * Group whose lock was last taken. releaseLock sets it to null once the group no longer holds
     * a lock.
     */
    Group m_lockedGroup;
    /**
     * Replaced in the constructor by the vector from the designer's getMessages().
     */
    Vector m_Msgs;
    /**
     * Set while a run() is pending on the event queue, so at most one validation is queued at a
     * time.
     */
    boolean m_bUIInfoNeedsValidated;
    static Class cachedCommandBaseClass;

    public ChildFrame(Designer designer, JBook jbook, ReadResults readresults, WriteParams writeparams, String strSavePassword)
    {
        super("", true, true, true, true);
        m_commandHandlers = new Array(cachedCommandBaseClass == null ? (cachedCommandBaseClass = classForName("com.f1j.swing.designer.CommandBase")) : cachedCommandBaseClass);
        m_listener = new Listener();
        m_Msgs = new Vector();
        try
        {
            // 16 is the AWT mouse event mask. Without permission to add a global listener, the
            // double-click-to-close on the title icon is simply not available.
            Toolkit.getDefaultToolkit().addAWTEventListener(this, 16L);
        }
        catch (AccessControlException _ex) { }
        m_rsc = Resources.lockAndGetResources(designer.getGroup());
        m_designer = designer;
        // The value 0 means "do nothing" on close. Closing then goes through internalFrameClosing
        // and setClosed, where the save prompt can veto it.
        setDefaultCloseOperation(0);
        addInternalFrameListener(this);
        // When jbook is null the designer creates a new component. Only in that case is the
        // modified flag cleared below; a passed-in jbook keeps its modified state.
        m_jBook = jbook == null ? m_designer.createJBook() : jbook;
        UIFactory uifactory = jBook().getUIFactoryUI();
        if (uifactory != null)
            uifactory.setDlgTracker(m_designer.m_dlgTracker);
        // CommandSS is added fifth, which places it at index 4.
        m_commandHandlers.add(new CommandChart(this));
        m_commandHandlers.add(new CommandDrawing(this));
        m_commandHandlers.add(new CommandPivot(this));
        m_reportHandler = new CommandReport(this);
        m_commandHandlers.add(m_reportHandler);
        m_ssHandler = new CommandSS(this, readresults, writeparams, strSavePassword);
        m_commandHandlers.add(m_ssHandler);
        BookImpl bookimpl = book();
        setMessages(m_designer.getMessages());
        bookimpl.setXMLOptions(m_designer.getXMLOptions());
        bookimpl.getMessageLogger().addMessageListener(this);
        setFrameIcon(RscImageFactory.getImageIcon(m_designer.m_rsc, Resources.rscMainIcon, RscImageFactory.standardBackground));
        // The book setup below runs under the group lock, and the finally block releases it even
        // if a step throws.
        getLock();
        try
        {
            // A book still carrying the default name gets a numbered name, built from a resource
            // format string and the designer's next book number.
            if (bookimpl.getName().equalsIgnoreCase("Workbook"))
            {
                com.f1j.stdgui.designer.pvt.Resources resources = com.f1j.stdgui.designer.pvt.Resources.lockAndGetResources(bookimpl.getGroup());
                String bookName = resources.formatString(com.f1j.stdgui.designer.pvt.Resources.rscDefaultWorkbookName, Integer.toString(m_designer.nextBookNumber()));
                bookimpl.setName(bookName);
            }
            if (jbook == null)
                clearModified();
            ssView().addViewListener(m_listener);
            controller().addUndoableEditListener(m_designer.m_undoManager);
            m_jBook.addKeyListener(m_designer);
        }
        finally
        {
            releaseLock();
        }
        getContentPane().add(m_jBook);
    }

    public void eventDispatched(AWTEvent awtevent)
    {
        // ID 500 is a mouse click. The listener sees clicks from the whole application, so the
        // checks narrow it down. A double-click closes the frame only on an icon-bearing JLabel
        // inside a title pane that belongs to this frame, and only under the Windows look and
        // feel.
        if (awtevent.getID() == 500 && m_designer.isWindowsLookAndFeel())
        {
            MouseEvent mouseevent = (MouseEvent)awtevent;
            Component component = mouseevent.getComponent();
            if (mouseevent.getClickCount() == 2 && component.getParent() != null && component.getParent() instanceof BasicInternalFrameTitlePane && component instanceof JLabel && isAncestorOf(component) && ((JLabel)component).getIcon() != null)
                close();
        }
    }

    public void paint(Graphics g)
    {
        m_bPainting = true;
        super.paint(g);
        m_bPainting = false;
    }

    public boolean isOpaque()
    {
        return !m_bPainting;
    }

    /**
     * The maximized state is stored in the preferences each time it changes.
     */
    public void setMaximum(boolean b)
        throws PropertyVetoException
    {
        super.setMaximum(b);
        m_designer.getPreferences().setChildMaximized(b);
    }

    /**
     * On selection, focus moves to the book. On deselection, an edit in progress is ended under
     * the lock; the null check covers a frame whose book has already been released.
     */
    public void setSelected(boolean selected)
        throws PropertyVetoException
    {
        super.setSelected(selected);
        if (isSelected())
        {
            jBook().requestFocus();
        } else
        if (jBook() != null && controller().isEditing())
        {
            getLock();
            try
            {
                controller().endEdit(true, false);
            }
            finally
            {
                releaseLock();
            }
        }
    }

    public void setClosed(boolean b)
        throws PropertyVetoException
    {
        // Once closed, any further call returns at once, so calls made through listeners during
        // close do not repeat the cleanup.
        if (m_bClosed)
            return;
        // An active cell or textbox edit must end first. If endEdit reports failure, the close is
        // vetoed.
        if (jBook() != null && (controller().isEditing() || controller().isEditTextbox()))
        {
            getLock();
            try
            {
                if (!controller().endEdit(true, false))
                    throw new PropertyVetoException(null, null);
            }
            finally
            {
                releaseLock();
            }
        }
        // Only the last view onto a book prompts to save and clears the modified flag. Other views
        // of the same book close silently.
        boolean bLastView = m_jBook.getFirstJWorkBook().getNextJWorkBook() == null;
        if (bLastView && isModified())
        {
            String message = m_rsc.formatString(Resources.rscMsgSave, book().getName());
            int answer = showConfirm(message);
            // 0 saves, 1 closes without saving, and any other answer vetoes. A save that returns
            // SAVE_CANCEL also vetoes.
            if (answer == 0)
            {
                getLock();
                try
                {
                    if (getCommandHandlerSS().loopSave(false) == CommandSS.SAVE_CANCEL)
                        throw new PropertyVetoException(null, null);
                }
                finally
                {
                    releaseLock();
                }
            } else
            if (answer != 1)
                throw new PropertyVetoException(null, null);
        }
        try
        {
            // The closed flag is set before super.setClosed, so any nested setClosed call
            // triggered by it returns early.
            m_bClosed = true;
            super.setClosed(true);
            getLock();
            try
            {
                m_designer.hidePivotFieldList();
                m_jBook.closeDataSourceConnections();
                ssView().removeViewListener(m_listener);
                controller().removeUndoableEditListener(m_designer.m_undoManager);
                m_jBook.removeKeyListener(m_designer);
                removeInternalFrameListener(this);
                m_designer.updateAfterClose(this);
            }
            finally
            {
                releaseLock();
            }
        }
        finally
        {
            // This teardown runs even if the steps above throw. Afterwards jBook() returns null,
            // and the null checks in setSelected, setClosed, releaseLock and validateCommandUIInfo
            // rely on that.
            if (bLastView)
                clearModified();
            getContentPane().remove(m_jBook);
            Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            m_jBook.destroy();
            m_jBook = null;
            m_listener = null;
            setUI(null);
        }
    }

    public boolean isClose()
    {
        return m_bClosed;
    }

    /**
     * Resyncs the maximized preference, asks the designer to refresh its commands, moves focus to
     * the book, and points an open message dialog at this frame's messages.
     */
    public void internalFrameActivated(InternalFrameEvent internalframeevent)
    {
        m_designer.getPreferences().setChildMaximized(isMaximum());
        m_designer.invalidateCommandUIInfo();
        requestFocus();
        m_jBook.requestFocus();
        if (m_designer.getMessageDlg() != null)
            m_designer.getMessageDlg().resetMessages(m_Msgs);
    }

    public void internalFrameClosed(InternalFrameEvent internalframeevent)
    {
    }

    public void internalFrameClosing(InternalFrameEvent internalframeevent)
    {
        try
        {
            setClosed(true);
        }
        catch (Throwable _ex) { }
    }

    /**
     * Any dialogs tracked by the designer are closed when this frame loses activation.
     */
    public void internalFrameDeactivated(InternalFrameEvent internalframeevent)
    {
        m_designer.m_dlgTracker.closeAll();
    }

    public void internalFrameDeiconified(InternalFrameEvent internalframeevent)
    {
    }

    /**
     * The topmost remaining child is selected. Errors, including a veto, are ignored.
     */
    public void internalFrameIconified(InternalFrameEvent internalframeevent)
    {
        try
        {
            if (m_designer.getChildCount() > 0)
                m_designer.getChildInLayeredOrder(0).setSelected(true);
        }
        catch (Throwable _ex) { }
    }

    public void internalFrameOpened(InternalFrameEvent internalframeevent)
    {
    }

    /**
     * Returns false when setClosed is vetoed or throws anything else.
     */
    boolean close()
    {
        try
        {
            setClosed(true);
            return true;
        }
        catch (Throwable _ex)
        {
            return false;
        }
    }

    void addModified()
    {
        m_modifiedTable.put(book(), Boolean.TRUE);
    }

    /**
     * isModified flushes the view's pending modified events before the lookup, so the removal
     * happens after those events are delivered.
     */
    void clearModified()
    {
        if (isModified())
            m_modifiedTable.remove(book());
    }

    boolean isModified()
    {
        ssView().flushModifiedEvents();
        return m_modifiedTable.get(book()) != null;
    }

    /**
     * Remembers the group whose lock was taken, so releaseLock still has it if the book goes away.
     */
    void getLock()
    {
        m_jBook.getLock();
        m_lockedGroup = m_jBook.getBook().getGroup();
    }

    /**
     * Prefers the current book's group and falls back to the remembered one once m_jBook or its
     * book is gone. Nested getLock calls each need a matching releaseLock; m_lockedGroup stays set
     * while the group still reports holding a lock.
     */
    void releaseLock()
    {
        if (m_jBook != null)
        {
            Book model = m_jBook.getBook();
            if (model != null)
            {
                com.f1j.util.Group group = model.getGroup();
                if (group != null)
                    m_lockedGroup = group;
            }
        }
        if (m_lockedGroup != null)
        {
            m_lockedGroup.releaseLock();
            if (!m_lockedGroup.hasLock())
                m_lockedGroup = null;
        }
    }

    /**
     * Takes the lock again unwindCount times, the count returned by unwindLock.
     */
    void rewindLock(int unwindCount)
    {
        m_jBook.rewindLock(unwindCount);
        m_lockedGroup = m_jBook.getBook().getGroup();
    }

    /**
     * Releases every nesting level of the lock and returns how many there were. m_lockedGroup is
     * null until rewindLock runs.
     */
    int unwindLock()
    {
        m_lockedGroup = null;
        return m_jBook.unwindLock();
    }

    /**
     * Closes the frame without a save prompt or any veto. It disposes the frame directly instead
     * of going through setClosed.
     */
    void killYourself()
    {
        // Computed before teardown, because m_jBook is set to null in the finally block.
        boolean bLastView = m_jBook.getFirstJWorkBook().getNextJWorkBook() == null;
        try
        {
            setClosable(true);
            m_bClosed = true;
            dispose();
            getLock();
            try
            {
                ssView().removeViewListener(m_listener);
                controller().removeUndoableEditListener(m_designer.m_undoManager);
            }
            finally
            {
                releaseLock();
            }
            removeInternalFrameListener(this);
            m_designer.updateAfterClose(this);
        }
        finally
        {
            if (bLastView)
                clearModified();
            getContentPane().remove(m_jBook);
            m_jBook.destroy();
            m_jBook = null;
            m_listener = null;
        }
    }

    final void beep()
    {
        Toolkit.getDefaultToolkit().beep();
    }

    final BookImpl book()
    {
        return (BookImpl)ssView().getBook();
    }

    final String bookName()
    {
        return book().getName();
    }

    final Controller controller()
    {
        return (Controller)ssView().getController();
    }

    final JBook jBook()
    {
        return m_jBook;
    }

    final View ssView()
    {
        return m_jBook.getSSView();
    }

    final String getRscString(int nRscID)
    {
        return m_designer.m_rsc.getString(nRscID);
    }

    /**
     * Uses option type 1 by default.
     */
    int showConfirm(String message)
    {
        return showConfirm(message, 1);
    }

    /**
     * The lock is fully unwound while the modal dialog runs, so the group lock is not held during
     * the dialog. The finally block restores the exact nesting depth even if the dialog throws.
     */
    int showConfirm(String message, int optionType)
    {
        beep();
        m_jBook.childIsActive();
        int unwindCount = unwindLock();
        try
        {
            return OptionPane.showConfirmDialog(m_designer, message, m_jBook.getApplicationName(), optionType, 3);
        }
        finally
        {
            rewindLock(unwindCount);
        }
    }

    /**
     * Builds a two-part message. If the localized message is "Bad value", the description is null
     * and getMessage() returns "x", the dialog shows "Bad value\n\nx".
     */
    void showExtendedError(F1Exception f1exception)
    {
        beep();
        String message = f1exception.getLocalizedMessage();
        if (message == null || message.equals(""))
            message = new StringBuffer().append("( ").append(f1exception).append(" )").toString();
        StringBuffer stringbuffer = new StringBuffer(message);
        stringbuffer.append("\n\n");
        String description = f1exception.getDescription();
        stringbuffer.append(description != null ? description : f1exception.getMessage());
        m_jBook.childIsActive();
        int unwindCount = unwindLock();
        try
        {
            OptionPane.showMessageDialog(this, stringbuffer.toString(), m_jBook.getApplicationName(), 0);
        }
        finally
        {
            rewindLock(unwindCount);
        }
    }

    /**
     * F1Exceptions with either of the two checked error codes, or of the matrix script error type,
     * take the extended path. Every other throwable shows only its localized message.
     */
    void showError(Throwable throwable)
    {
        if (throwable instanceof F1Exception)
        {
            F1Exception f1exception = (F1Exception)throwable;
            short error = f1exception.getError();
            if (error == 76 || error == 99 || f1exception.getType() == InvalidDataException.eMatrixScriptError)
            {
                showExtendedError(f1exception);
                return;
            }
        }
        beep();
        String message = throwable.getLocalizedMessage();
        // A null or empty message falls back to the exception's toString wrapped in "( " and " )".
        if (message == null || message.equals(""))
            message = new StringBuffer().append("( ").append(throwable).append(" )").toString();
        m_jBook.childIsActive();
        int unwindCount = unwindLock();
        try
        {
            OptionPane.showMessageDialog(this, message, m_jBook.getApplicationName(), 0);
        }
        finally
        {
            rewindLock(unwindCount);
        }
    }

    void showMessage(String message)
    {
        beep();
        m_jBook.childIsActive();
        int unwindCount = unwindLock();
        try
        {
            OptionPane.showMessageDialog(m_designer, message, m_jBook.getApplicationName(), 1);
        }
        finally
        {
            rewindLock(unwindCount);
        }
    }

    /**
     * Every message is stored. An open dialog is updated with it. Otherwise the dialog is opened
     * only for types above 2, and only when the preference to show messages on error is set.
     */
    public void message(Message message1)
    {
        m_Msgs.addElement(message1);
        if (m_designer.getMessageDlg() != null)
            m_designer.getMessageDlg().updateMessages(message1);
        else
        if (m_designer.getPreferences().getDisplayMessagesOnErr() && message1.getType() > 2)
        {
            m_designer.showMessageDlg(this);
            m_designer.getMessageDlg().updateMessages(message1);
        }
    }

    /**
     * Adopts the given vector as this frame's list. The dialog opens only if the preference is set
     * and the list holds a message with type above 2.
     */
    void setMessages(Vector vector)
    {
        m_Msgs = vector;
        if (haveMessagesToDisplay() && m_designer.getPreferences().getDisplayMessagesOnErr())
        {
            m_designer.showMessageDlg(this);
            m_designer.getMessageDlg().resetMessages(m_Msgs);
        }
    }

    /**
     * Returns false for a null list; otherwise true as soon as one message has type above 2.
     */
    boolean haveMessagesToDisplay()
    {
        Message message1 = null;
        if (m_Msgs == null)
            return false;
        for (int i = 0; i < m_Msgs.size(); i++)
            if (((Message)m_Msgs.elementAt(i)).getType() > 2)
                return true;

        return false;
    }

    void clearMessages()
    {
        m_Msgs.removeAllElements();
        if (m_designer.getMessageDlg() != null)
            m_designer.getMessageDlg().resetMessages(m_Msgs);
    }

    /**
     * Only the first call after a validation schedules run() and notifies the designer. Later
     * calls do nothing until validateCommandUIInfo clears the flag.
     */
    void invalidateCommandUIInfo()
    {
        if (!m_bUIInfoNeedsValidated)
        {
            m_bUIInfoNeedsValidated = true;
            SwingUtilities.invokeLater(this);
            m_designer.invalidateCommandUIInfo();
        }
    }

    /**
     * The flag is cleared even after close, when m_jBook is null. Because the catch swallows every
     * throwable, releaseLock is still reached without a finally block.
     */
    void validateCommandUIInfo()
    {
        if (m_bUIInfoNeedsValidated)
        {
            if (m_jBook != null)
            {
                getLock();
                try
                {
                    int handlerCount = getCommandHandlerCount();
                    for (int j = 0; j < handlerCount; j++)
                        getCommandHandler(j).updateCommandUIInfo();

                }
                catch (Throwable _ex)
                {
                    // a failing handler stops the update; the flag is still cleared
                }
                releaseLock();
            }
            m_bUIInfoNeedsValidated = false;
        }
    }

    public void run()
    {
        validateCommandUIInfo();
    }

    CommandBase getCommandHandler(int index)
    {
        return (CommandBase)m_commandHandlers.getObject(index);
    }

    /**
     * Index 4 matches the order in which the constructor adds the handlers.
     */
    CommandSS getCommandHandlerSS()
    {
        return (CommandSS)getCommandHandler(4);
    }

    int getCommandHandlerCount()
    {
        return m_commandHandlers.getSize();
    }

    public void afterUpdateCommandUI(int nMenuID)
    {
    }

    /**
     * Runs any pending validation at once, so the menu reflects the current state before it is
     * shown.
     */
    public void beforeUpdateCommandUI(int nMenuID)
    {
        if (m_jBook != null)
            m_jBook.childIsActive();
        validateCommandUIInfo();
    }

    public int getCommandListCount(int nID)
    {
        return 0;
    }

    /**
     * When deletion is allowed, the object accelerator is returned if any objects are selected,
     * otherwise the cell accelerator. When deletion is not allowed, the result is null. The lock
     * is released on both paths.
     */
    public RscAccelerator getDynamicAccelerators()
    {
        getLock();
        try
        {
            if (m_jBook.isAllowDelete())
                return ssView().getSelection().getObjectCount() <= 0 ? m_designer.m_accelCell : m_designer.m_accelObj;
        }
        finally
        {
            releaseLock();
        }
        return null;
    }

    public boolean onCommand(int nID, int nIndex, Component component)
    {
        getLock();
        boolean bHandled = false;
        try
        {
            switch (nID)
            {
            // These commands keep any pending clipboard state. Every other command cancels it
            // first.
            case Resources.cmdFileNew:
            case Resources.cmdFileOpen:
            case Resources.cmdRecentFileList:
            case Resources.cmdEditPaste:
            case Resources.cmdEditPasteSpecial:
            case Resources.cmdEditFind:
            case Resources.cmdEditReplace:
            case Resources.cmdEditGoto:
            case Resources.cmdInsertWorksheet:
            case Resources.cmdNewWindow:
            case Resources.cmdWindowCascade:
            case Resources.cmdWindowTile:
            case Resources.cmdWindowTileVert:
            case Resources.cmdWindowTileHoriz:
            case Resources.cmdWindowSplit:
            case Resources.cmdWindowList:
            case Resources.cmdWindowWindows:
                break;

            default:
                jBook().cancelClipboard();
                break;
            }
            // Handlers are tried in order, and the first one that returns true stops the search.
            int handlerCount = getCommandHandlerCount();
            for (int l = 0; l < handlerCount; l++)
                if (getCommandHandler(l).onCommand(nID, nIndex, component))
                {
                    bHandled = true;
                    break;
                }

        }
        catch (Throwable throwable)
        {
            // An OutOfMemoryError is replaced by a new F1Exception with code 3, and an
            // InvocationTargetException is unwrapped to its cause. The command then counts as
            // handled, so the error is shown here and not passed back to the caller.
            Throwable shown = throwable;
            if (shown instanceof OutOfMemoryError)
                shown = new F1Exception((short)3);
            else
            if (shown instanceof InvocationTargetException)
                shown = ((InvocationTargetException)shown).getTargetException();
            bHandled = true;
            showError(shown);
        }
        finally
        {
            releaseLock();
        }
        // Only a handled command, including one that failed, schedules a command UI revalidation.
        if (bHandled)
            invalidateCommandUIInfo();
        return bHandled;
    }

    /**
     * Runs without taking the lock and stops at the first handler that returns true.
     */
    public boolean updateCommandUI(CommandUI commandui, Component component)
    {
        boolean bHandled = false;
        int handlerCount = getCommandHandlerCount();
        for (int j = 0; j < handlerCount; j++)
            if (getCommandHandler(j).updateCommandUI(commandui, component))
            {
                bHandled = true;
                break;
            }

        return bHandled;
    }

    void updateDataSources()
    {
        m_reportHandler.updateDataSources();
    }

    boolean saveCurrentBook()
    {
        return m_ssHandler.saveCurrentBook();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
     * lookup can be used in the field initializer expression.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }



}
