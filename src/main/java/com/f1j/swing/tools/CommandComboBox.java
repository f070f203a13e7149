package com.f1j.swing.tools;

import com.f1j.util.Group;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.Collator;

import javax.swing.JComboBox;

/**
 * A combo box of a tool bar that stands for a command. Choosing an item, or typing a value and
 * pressing Enter, carries out the command with the chosen position; the listener reads the text.
 * Changes made by the program while events are held back carry out nothing.
 */
public class CommandComboBox extends JComboBox implements ActionListener
{
	private final CommandListener m_listener;
	public int m_nID;
	/**
	 * A counter rather than a flag, so holds can nest. Events pass only when it is back at 0.
	 */
	private int m_nNoEvent;
	private boolean m_bSorted;
	private Collator m_collator;

	public CommandComboBox(CommandListener listener, int nID, boolean bEditable)
	{
		m_listener = listener;
		m_nID = nID;
		setEditable(bEditable);
		setRequestFocusEnabled(bEditable);
		addActionListener(this);
	}

	public int getID()
	{
		return m_nID;
	}

	public int enterNoEvent()
	{
		return ++m_nNoEvent;
	}

	public int leaveNoEvent()
	{
		return --m_nNoEvent;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Changes made while events are held, and boxes without a listener, carry out nothing.
		if (m_nNoEvent > 0 || m_listener == null)
			return;
		// An editable box fires once for the choice and once for the edit; only one is wanted. A
		// mouse choice in the open list has no edit after it; arrow keys there only move through
		// the list, and Enter then sends the edit.
		if (isEditable() && "comboBoxChanged".equals(e.getActionCommand())
				&& !(isPopupVisible() && EventQueue.getCurrentEvent() instanceof MouseEvent))
			return;
		// Events are held while the command runs, so changes the listener makes to this box do not
		// run it again.
		enterNoEvent();
		try
		{
			// The position is -1 when the typed text is not in the list. The listener then reads
			// getSelectedText.
			m_listener.onCommand(m_nID, getSelectedIndex(), this);
		}
		finally
		{
			leaveNoEvent();
		}
	}

	/** The text chosen or typed, or null. */
	public String getSelectedText()
	{
		Object o = isEditable() ? getEditor().getItem() : getSelectedItem();
		// When the editor has no item, the chosen list item is used.
		if (o == null)
			o = getSelectedItem();
		return o == null ? null : o.toString();
	}

	/** Shows a text that is not in the list. */
	public void setSelectedText(String text)
	{
		enterNoEvent();
		try
		{
			// Clearing the selection first keeps the shown text from being tied to a list item.
			setSelectedIndex(-1);
			if (isEditable())
				getEditor().setItem(text);
		}
		finally
		{
			leaveNoEvent();
		}
	}

	/** Keeps the list sorted in the collation of the default locale. */
	public void setSorted(boolean bSorted, boolean bIgnoreCase, Group group)
	{
		m_bSorted = bSorted;
		m_collator = Collator.getInstance();
		// SECONDARY ignores case differences in the comparison, and TERTIARY counts them.
		m_collator.setStrength(bIgnoreCase ? Collator.SECONDARY : Collator.TERTIARY);
	}

	public void addItem(Object item)
	{
		// Events are held because adding to an empty box selects the new item, which would
		// otherwise run the command.
		enterNoEvent();
		try
		{
			if (m_bSorted)
			{
				int pos = 0;
				String s = String.valueOf(item);
				// The new item goes after items that compare equal, so equal items keep the order
				// they were added in.
				while (pos < getItemCount() && m_collator.compare(String.valueOf(getItemAt(pos)), s) <= 0)
					pos++;
				insertItemAt(item, pos);
			}
			else
				super.addItem(item);
		}
		finally
		{
			leaveNoEvent();
		}
	}

	public void addItems(Object[] items)
	{
		for (int i = 0; i < items.length; i++)
			addItem(items[i]);
	}

	/** The position of the item with the given text, or -1. */
	public int findItem(String text)
	{
		if (text == null)
			return -1;
		for (int i = 0; i < getItemCount(); i++)
			if (text.equals(String.valueOf(getItemAt(i))))
				return i;
		return -1;
	}

	/**
	 * Shows the state a listener set: a position to select, -2 for the text, -1 for nothing.
	 */
	public void update(CommandUI ui)
	{
		setEnabled(ui.m_bEnabled);
		setVisible(ui.m_bVisible);
		enterNoEvent();
		try
		{
			if (ui.m_nIndex >= 0 && ui.m_nIndex < getItemCount())
			{
				// The selection is set only when it differs, which avoids a needless change.
				if (getSelectedIndex() != ui.m_nIndex)
					setSelectedIndex(ui.m_nIndex);
			}
			else if (ui.m_nIndex == -2)
				setSelectedText(ui.m_strText);
			else
				setSelectedText("");
		}
		finally
		{
			leaveNoEvent();
		}
	}
}
