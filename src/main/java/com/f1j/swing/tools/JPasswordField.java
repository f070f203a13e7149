/*
 * Password field that turns document inserts, removals and attribute changes into AWT TextEvents
 * for registered TextListeners. Each constructor registers the field as a listener on its
 * document. Notification can be suppressed by nesting enterNoEvent and leaveNoEvent calls. A
 * single TextEvent, created with the first listener, is reused for every notification.
 */
package com.f1j.swing.tools;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class JPasswordField extends javax.swing.JPasswordField implements DocumentListener
{

	public JPasswordField()
	{
		super();
		// Only the document present after construction is listened to here.
		getDocument().addDocumentListener(this);
	}

	public JPasswordField(Document doc, String txt, int columns) {
		super(doc, txt, columns);
		getDocument().addDocumentListener(this);
    }

    public JPasswordField(int columns) {
		super(columns);
		getDocument().addDocumentListener(this);
    }
 
	public JPasswordField(String text)
	{
		super(text);
		getDocument().addDocumentListener(this);
	}

	public JPasswordField(String text, int columns) {
		super(text, columns);
		getDocument().addDocumentListener(this);
    }

	public void		addTextListener(TextListener l)
	{
		if (m_vctTextListeners == null)
		{
			m_vctTextListeners = new Vector(1);
			m_evtText = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
		}
		m_vctTextListeners.addElement(l);
	}

	public void		removeTextListener(TextListener l)
	{
		m_vctTextListeners.removeElement(l);
	}

	/**
	 * Suppression depth. Events fire only while it is zero, so every enterNoEvent needs a matching
	 * leaveNoEvent. For example, two enters followed by one leave still suppress events.
	 */
	private int		m_nNoEvent = 0;
	public int	enterNoEvent()
	{
		return ++m_nNoEvent;
	}

	public int	leaveNoEvent()
	{
		return --m_nNoEvent;
	}

	TextEvent m_evtText = null;

	Vector	m_vctTextListeners = null;
	void fireTextEvent()
	{
		// Stops early when events are suppressed or no listener was ever added.
		if (m_nNoEvent != 0 || m_vctTextListeners == null || m_vctTextListeners.size() <= 0)
			return;

		for (int i = 0; i < m_vctTextListeners.size(); i++)
		{
			// Null entries are skipped, and listeners are called in the order they were added.
			if (m_vctTextListeners.elementAt(i) != null)
				((TextListener)m_vctTextListeners.elementAt(i)).textValueChanged(m_evtText);
		}
	}

	//override DocumentListener
	public void	insertUpdate(DocumentEvent e)
	{
		fireTextEvent();
	}

	public void	removeUpdate(DocumentEvent e)
	{
		fireTextEvent();
	}

	public void	changedUpdate(DocumentEvent e)
	{
		fireTextEvent();
	}
}
