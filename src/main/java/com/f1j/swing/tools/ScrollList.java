package com.f1j.swing.tools;

import com.f1j.util.Group;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A list box: a JList in a scroll pane, with item access in the manner of a combo box. A sorted
 * list inserts new items in collation order.
 */
public class ScrollList extends JScrollPane
{
	/**
	 * Told when an item of the list is double-clicked.
	 */
	public interface DoubleClickListener extends java.util.EventListener
	{
		void doubleClicked(ScrollList list);
	}

	private final JList m_list;
	private boolean m_bSorted;
	private boolean m_bIgnoreCase;
	private Collator m_collator;
	private Vector m_vctDoubleClick;

	public ScrollList()
	{
		this(new JList(new DefaultListModel()));
	}

	public ScrollList(JList list)
	{
		super(list);
		m_list = list;
		// The item methods cast the model to DefaultListModel, so any other model is replaced
		// here, and the list then starts empty.
		if (!(m_list.getModel() instanceof DefaultListModel))
			m_list.setModel(new DefaultListModel());
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				// locationToIndex gives -1 only for an empty list; a double click below the last
				// item maps to the nearest item and still fires.
				if (e.getClickCount() == 2 && m_vctDoubleClick != null
						&& m_list.locationToIndex(e.getPoint()) >= 0)
				{
					fireDoubleClicked();
				}
			}
		});
	}

	public JList getList()
	{
		return m_list;
	}

	public DefaultListModel getModel()
	{
		return (DefaultListModel) m_list.getModel();
	}

	public void addDoubleClickListener(DoubleClickListener l)
	{
		if (m_vctDoubleClick == null)
			m_vctDoubleClick = new Vector();
		m_vctDoubleClick.addElement(l);
	}

	public void removeDoubleClickListener(DoubleClickListener l)
	{
		if (m_vctDoubleClick != null)
			m_vctDoubleClick.removeElement(l);
	}

	void fireDoubleClicked()
	{
		// A copy, so a listener may add or remove listeners during the call without others being
		// skipped or called twice.
		Vector v = (Vector) m_vctDoubleClick.clone();
		for (int i = 0; i < v.size(); i++)
			((DoubleClickListener) v.elementAt(i)).doubleClicked(this);
	}

	public void addListSelectionListener(ListSelectionListener l)
	{
		m_list.addListSelectionListener(l);
	}

	public void removeListSelectionListener(ListSelectionListener l)
	{
		m_list.removeListSelectionListener(l);
	}

	/**
	 * Keeps the list sorted from now on, in the collation of the group's UI locale.
	 */
	public void setSorted(boolean bSorted, boolean bIgnoreCase, Group group)
	{
		m_bSorted = bSorted;
		m_bIgnoreCase = bIgnoreCase;
		m_collator = Collator.getInstance();
		// SECONDARY ignores case but still tells accents apart, so "a" and "A" sort as equal;
		// TERTIARY orders them apart.
		m_collator.setStrength(bIgnoreCase ? Collator.SECONDARY : Collator.TERTIARY);
		if (bSorted)
		{
			// Re-adding every item one by one puts the present items in order. Turning sorting off
			// leaves them as they are.
			Object[] items = getModel().toArray();
			getModel().removeAllElements();
			for (int i = 0; i < items.length; i++)
				addItem(items[i]);
		}
	}

	public boolean isSorted()
	{
		return m_bSorted;
	}

	private int compare(Object a, Object b)
	{
		String sa = String.valueOf(a);
		String sb = String.valueOf(b);
		// m_collator is null only until setSorted is first called.
		if (m_collator != null)
			return m_collator.compare(sa, sb);
		return m_bIgnoreCase ? sa.compareToIgnoreCase(sb) : sa.compareTo(sb);
	}

	public void setItems(Object[] items)
	{
		DefaultListModel model = getModel();
		model.removeAllElements();
		if (items != null)
			for (int i = 0; i < items.length; i++)
				addItem(items[i]);
	}

	public void setItems(java.util.Vector items)
	{
		setItems(items == null ? null : items.toArray());
	}

	/** Adds an item, in order when the list is sorted, and returns its position. */
	public int addItem(Object item)
	{
		DefaultListModel model = getModel();
		if (m_bSorted)
		{
			int pos = 0;
			// Using <= 0 puts the new item after its equals, so equal items keep the order they
			// came in: adding "b" to [a, b, c] returns 2.
			while (pos < model.size() && compare(model.elementAt(pos), item) <= 0)
				pos++;
			model.insertElementAt(item, pos);
			return pos;
		}
		model.addElement(item);
		return model.size() - 1;
	}

	public void insertItemAt(Object item, int index)
	{
		// The sorted flag is not consulted; the item goes at the given index.
		getModel().insertElementAt(item, index);
	}

	public void removeAllItems()
	{
		getModel().removeAllElements();
	}

	public void removeItem(Object item)
	{
		getModel().removeElement(item);
	}

	public void removeItemAt(int index)
	{
		getModel().removeElementAt(index);
	}

	public Object getItem(int index)
	{
		ListModel model = m_list.getModel();
		// An index out of range gives null rather than an exception.
		return (index < 0 || index >= model.getSize()) ? null : model.getElementAt(index);
	}

	public int getItemCount()
	{
		return m_list.getModel().getSize();
	}

	/** Returns the position of the item whose text equals the string, or -1. */
	public int getItemPos(String str)
	{
		ListModel model = m_list.getModel();
		for (int i = 0; i < model.getSize(); i++)
			if (String.valueOf(model.getElementAt(i)).equals(str))
				return i;
		return -1;
	}

	/** Like getItemPos, but ignores case when the list was sorted so. */
	public int findItem(String str)
	{
		ListModel model = m_list.getModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			String item = String.valueOf(model.getElementAt(i));
			// setSorted sets m_bIgnoreCase even when sorting is off.
			if (m_bIgnoreCase ? item.equalsIgnoreCase(str) : item.equals(str))
				return i;
		}
		return -1;
	}

	public int getSelectedIndex()
	{
		return m_list.getSelectedIndex();
	}

	public int[] getSelectedIndices()
	{
		return m_list.getSelectedIndices();
	}

	public void setSelectedIndex(int index)
	{
		if (index < 0)
			m_list.clearSelection();
		else
		{
			m_list.setSelectedIndex(index);
			m_list.ensureIndexIsVisible(index);
		}
	}

	public void setSelectedIndices(int[] indices)
	{
		m_list.setSelectedIndices(indices);
	}

	/** Returns the text of the selected item, or null. */
	public String getSelectedItem()
	{
		Object o = m_list.getSelectedValue();
		return o == null ? null : o.toString();
	}

	public Object getSelectedValue()
	{
		return m_list.getSelectedValue();
	}

	/** Selects the item with the text of the given one; returns false when there is none. */
	public boolean setSelectedItem(Object item)
	{
		// A null item, or text not found, gives -1, which clears the selection.
		int pos = item == null ? -1 : getItemPos(item.toString());
		setSelectedIndex(pos);
		return pos >= 0;
	}

	public void setSelectionMode(int mode)
	{
		m_list.setSelectionMode(mode);
	}

	public void clearSelection()
	{
		m_list.clearSelection();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_list.setEnabled(enabled);
	}

	public void setFont(java.awt.Font font)
	{
		super.setFont(font);
		// setFont can run from the JScrollPane constructor, before m_list is assigned.
		if (m_list != null)
			m_list.setFont(font);
	}

	public void requestFocus()
	{
		m_list.requestFocus();
	}
}
