/*
 * Text field that reports document changes to TextListeners as AWT TextEvents. Reporting is paused
 * while the enterNoEvent and leaveNoEvent depth is non-zero. Enabling or disabling the field swaps
 * its colours between the look and feel's text-field colours and its label colours. Sizes are
 * built from a standard size from DlgUnits: the minimum equals the preferred size, and the maximum
 * keeps Swing's width but uses the preferred height.
 */
package com.f1j.swing.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class JTextField extends javax.swing.JTextField implements DocumentListener, TextControl
{

	public JTextField()
	{
		super();
		// Only the document present after construction is watched for changes.
		getDocument().addDocumentListener(this);
	}

	public JTextField(Document doc, String txt, int columns) {
		super(doc, txt, columns);
		getDocument().addDocumentListener(this);
    }

    public JTextField(int columns) {
		super(columns);
		getDocument().addDocumentListener(this);
    }
 
	public JTextField(String text)
	{
		super(text);
		getDocument().addDocumentListener(this);
	}

	public JTextField(String text, int columns) {
		super(text, columns);
		getDocument().addDocumentListener(this);
    }

	public void		addTextListener(TextListener l)
	{
		if (m_vctTextListeners == null)
		{
			m_vctTextListeners = new Vector(1);
			// One TextEvent is created with the first listener and reused for all later
			// notifications.
			m_evtText = new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED);
		}
		m_vctTextListeners.addElement(l);
	}

	public void		removeTextListener(TextListener l)
	{
		m_vctTextListeners.removeElement(l);
	}

	/**
	 * Suppression depth. Text events fire only at zero, so each enterNoEvent must be balanced by a
	 * leaveNoEvent.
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
		if (m_nNoEvent != 0 || m_vctTextListeners == null || m_vctTextListeners.size() <= 0)
			return;

		for (int i = 0; i < m_vctTextListeners.size(); i++)
		{
			// Null listener entries are skipped.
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

    /**
     * These colours are read once, when the class loads, from the look and feel installed at that
     * moment.
     */
    private static Color	enabledForeground = UIManager.getLookAndFeel().getDefaults().getColor("TextField.foreground");
    private static Color	enabledBackground = UIManager.getLookAndFeel().getDefaults().getColor("TextField.background");
    private static Color	disabledForeground = UIManager.getLookAndFeel().getDefaults().getColor("Label.disabledForeground");
    private static Color	disabledBackground = UIManager.getLookAndFeel().getDefaults().getColor("Label.background");

	public void	setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The colours are set after super.setEnabled, so they override any colours applied by the
		// enable change.
		setForeground(enabled ? enabledForeground : disabledForeground);
		setBackground(enabled ? enabledBackground : disabledBackground);
	}

	Dimension m_standardSize; // standard size for edit field in dialog (pixels)

	void	checkStandardSize()
	{
		if (m_standardSize == null)
		{
			m_standardSize = new Dimension(6, 12);
			// Keeps the Dimension that DlgUnits.dlusToPixels returns for a 6 by 12 input.
			m_standardSize = DlgUnits.dlusToPixels(this, m_standardSize);
		}
	}

	public Dimension	getMinimumSize()
	{
		// Because the minimum is the preferred size, a layout cannot shrink the field below its
		// standard size.
		return getPreferredSize();
	}

	public Dimension	getPreferredSize()
	{
		checkStandardSize();
		if (!isVisible())
			return new Dimension(0, 0);

		Dimension pref = super.getPreferredSize();

		// This covers dlusToPixels having returned null, in which case Swing's preferred size is
		// used unchanged.
		if (m_standardSize == null)
			return pref;

		// if width cannot fit contents then resize the width
		Dimension sz = new Dimension(m_standardSize);
		// Height always comes from the standard size. Width grows only if Swing needs more: a
		// standard width of 40 with a preferred width of 120 gives 120.
		if (pref.width > sz.width)
			sz.width = pref.width;
		return sz;
	}

    public Dimension	getMaximumSize()
    {
		// Swing's maximum width is kept so the field can stretch horizontally, but never taller
		// than its preferred height.
		return new Dimension(super.getMaximumSize().width, getPreferredSize().height);
    }

}
