package com.f1j.swing.tools;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * A list box whose items are check boxes. Action listeners hear every check box of the list.
 */
public class ScrollListCheckBox extends JScrollPane
{
	private final JPanel m_panel;
	private final Vector m_vctItems = new Vector();
	private final Vector m_vctListeners = new Vector();
	private int m_nVisibleRows = 4;

	public ScrollListCheckBox()
	{
		m_panel = new JPanel();
		m_panel.setLayout(new BoxLayout(m_panel, BoxLayout.Y_AXIS));
		java.awt.Color bg = UIManager.getColor("List.background");
		if (bg != null)
			m_panel.setBackground(bg);
		setViewportView(m_panel);
		// The panel is not Scrollable, so without this one scroll unit would be a single pixel.
		getVerticalScrollBar().setUnitIncrement(16);
	}

	public ScrollListCheckBox(int nVisibleRows)
	{
		this();
		setVisibleRows(nVisibleRows);
	}

	public void setVisibleRows(int nRows)
	{
		// At least one row, so the viewport never gets zero height.
		m_nVisibleRows = Math.max(nRows, 1);
		checkLayout();
	}

	public JCheckBox addItem(String text)
	{
		return addItem(text, false);
	}

	public JCheckBox addItem(String text, boolean bSelected)
	{
		JCheckBox cb = new JCheckBox(text, bSelected);
		// Transparent, so the list background set on the panel shows behind each box.
		cb.setOpaque(false);
		if (getFont() != null)
			cb.setFont(getFont());
		// Each new box gets every listener added so far, so listeners also hear boxes added later.
		for (int i = 0; i < m_vctListeners.size(); i++)
			cb.addActionListener((ActionListener) m_vctListeners.elementAt(i));
		m_vctItems.addElement(cb);
		// The viewport size is not updated here; call checkLayout after adding items.
		m_panel.add(cb);
		return cb;
	}

	public void removeAllItems()
	{
		m_vctItems.removeAllElements();
		m_panel.removeAll();
		checkLayout();
	}

	public int getItemCount()
	{
		return m_vctItems.size();
	}

	public JCheckBox getCheckBox(int index)
	{
		return (JCheckBox) m_vctItems.elementAt(index);
	}

	public String getItem(int index)
	{
		return getCheckBox(index).getText();
	}

	/** Returns the position of the item that is the given check box or has the given text. */
	public int findItem(Object item)
	{
		for (int i = 0; i < m_vctItems.size(); i++)
		{
			JCheckBox cb = (JCheckBox) m_vctItems.elementAt(i);
			if (cb == item || cb.getText().equals(item))
				return i;
		}
		return -1;
	}

	public boolean isItemSelected(int index)
	{
		return getCheckBox(index).isSelected();
	}

	public void setItemSelected(int index, boolean bSelected)
	{
		getCheckBox(index).setSelected(bSelected);
	}

	public int getSelectedCount()
	{
		int n = 0;
		for (int i = 0; i < m_vctItems.size(); i++)
			if (isItemSelected(i))
				n++;
		return n;
	}

	public void addActionListener(ActionListener l)
	{
		m_vctListeners.addElement(l);
		for (int i = 0; i < m_vctItems.size(); i++)
			getCheckBox(i).addActionListener(l);
	}

	public void removeActionListener(ActionListener l)
	{
		m_vctListeners.removeElement(l);
		for (int i = 0; i < m_vctItems.size(); i++)
			getCheckBox(i).removeActionListener(l);
	}

	/** Sizes the view to show the visible rows after items were added. */
	public void checkLayout()
	{
		// With no items, a sample check box gives the row height.
		int rowHeight = m_vctItems.isEmpty() ? new JCheckBox("W").getPreferredSize().height
				: getCheckBox(0).getPreferredSize().height;
		Dimension d = m_panel.getPreferredSize();
		// The width is at least six row heights: with 20 pixel rows and 4 visible rows the view is
		// 80 high and at least 120 wide.
		getViewport().setPreferredSize(new Dimension(Math.max(d.width, rowHeight * 6),
				rowHeight * m_nVisibleRows));
		revalidate();
		repaint();
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		for (int i = 0; i < m_vctItems.size(); i++)
			getCheckBox(i).setEnabled(enabled);
	}

	public void setFont(java.awt.Font font)
	{
		super.setFont(font);
		// Field initializers have not run yet when the JScrollPane constructor calls setFont.
		if (m_vctItems == null)
			return;
		for (int i = 0; i < m_vctItems.size(); i++)
			getCheckBox(i).setFont(font);
	}
}
