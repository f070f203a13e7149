package com.f1j.swing.common;

import com.f1j.paint.Rectangle;
import com.f1j.ui.TextArea;
import com.f1j.ui.TextAreaListener;

import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * Swing one-line text field of the platform (com.f1j.ui.TextArea), such as the box of the active
 * cell's reference in a sheet's edit bar. Its listeners are told of each insert (event 2) and
 * removal (event 3).
 */
public class TextField extends JTextField implements TextArea, DocumentListener
{
	public static final long serialVersionUID = 1L;

	private final Vector m_listeners = new Vector();
	private boolean m_bWantsMouseEvents;
	private Object m_viewData;
	/** Above 0 while setCheckedText changes the text: the listeners are not told. */
	private int m_iQuiet;

	public TextField()
	{
		getDocument().addDocumentListener(this);
	}

	public char charAt(int index)
	{
		return getText().charAt(index);
	}

	public int indexOf(char c)
	{
		return getText().indexOf(c);
	}

	/** Sets the text without telling the listeners, and only when it differs. */
	public void setCheckedText(String t)
	{
		if (t == null)
			t = "";
		if (!t.equals(getText()))
		{
			// A counter rather than removing the listener, so nested calls stay quiet until the
			// outermost ends.
			m_iQuiet++;
			try
			{
				// JTextField.setText removes and then inserts, which would otherwise reach the
				// listeners as events 3 and 2.
				setText(t);
			}
			finally
			{
				m_iQuiet--;
			}
		}
	}

	public void insert(int index, String s)
	{
		try
		{
			// This is not quiet: the listeners get event 2. A bad index throws
			// IndexOutOfBoundsException.
			getDocument().insertString(index, s, null);
		}
		catch (BadLocationException e)
		{
			throw new IndexOutOfBoundsException(e.getMessage());
		}
	}

	public void remove(int index, int length)
	{
		try
		{
			// This is not quiet: the listeners get event 3.
			getDocument().remove(index, length);
		}
		catch (BadLocationException e)
		{
			throw new IndexOutOfBoundsException(e.getMessage());
		}
	}

	public void cut(Object data)
	{
		cut();
	}

	public void copy(Object data)
	{
		copy();
	}

	public void paste(Object data)
	{
		paste();
	}

	/** The field keeps the size of its font at every zoom. */
	public void setScale(int s)
	{
	}

	public void setWantsMouseEvents(boolean w)
	{
		m_bWantsMouseEvents = w;
	}

	public boolean wantsMouseEvents()
	{
		return m_bWantsMouseEvents;
	}

	public void addListener(TextAreaListener t)
	{
		// A listener added twice is told once.
		if (!m_listeners.contains(t))
			m_listeners.addElement(t);
	}

	public void removeListener(TextAreaListener t)
	{
		m_listeners.removeElement(t);
	}

	public void destroy()
	{
		m_listeners.removeAllElements();
		if (getParent() != null)
			getParent().remove(this);
	}

	public void getBounds(Rectangle r)
	{
		r.setBounds(getX(), getY(), getWidth(), getHeight());
	}

	public void setBoundsWithClip(int x, int y, int width, int height,
								  int clipX, int clipY, int clipW, int clipH)
	{
		setBounds(x, y, width, height);
	}

	public boolean isFocus()
	{
		return hasFocus();
	}

	public void setViewData(Object viewData)
	{
		m_viewData = viewData;
	}

	public Object getViewData()
	{
		return m_viewData;
	}

	public void insertUpdate(DocumentEvent e)
	{
		fire(2, e.getOffset(), e.getLength());
	}

	public void removeUpdate(DocumentEvent e)
	{
		fire(3, e.getOffset(), e.getLength());
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	private void fire(int iEvent, int iStart, int iLength)
	{
		// Checked here, so inserts and removals are both muted.
		if (m_iQuiet > 0)
			return;
		// Listeners are called from a copy, so they may add or remove listeners while being told.
		Object[] l = new Object[m_listeners.size()];
		m_listeners.copyInto(l);
		for (int i = 0; i < l.length; i++)
			((TextAreaListener) l[i]).update(this, iEvent, iStart, iLength);
	}
}
