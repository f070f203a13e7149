package com.f1j.swing.tools;

import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A ruler above fixed width text: it shows the character columns and the column breaks the user
 * sets, and tells its listeners of each change with the property "value".
 */
public class ColumnRuler extends JComponent
{
	private static final String kUIClassID = "com.f1j.swing.tools.RulerUI";

	private int m_nTickWidth = 8;
	private int[] m_values = new int[0];

	public ColumnRuler()
	{
		updateUI();
	}

	public String getUIClassID()
	{
		return kUIClassID;
	}

	public void updateUI()
	{
		// A UI registered for the class ID is used if there is one, else the basic ruler UI, so
		// the ruler always has a UI.
		if (UIManager.get(kUIClassID) != null)
			setUI(UIManager.getUI(this));
		else
			setUI(new BasicRulerUI());
	}

	public void setUI(RulerUI ui)
	{
		super.setUI(ui);
	}

	/** The width of one character column in pixels. */
	public int getTickWidth()
	{
		return m_nTickWidth;
	}

	public void setTickWidth(int nTickWidth)
	{
		// Kept at least 1 pixel, so a character column never has zero width.
		m_nTickWidth = Math.max(nTickWidth, 1);
		revalidate();
		repaint();
	}

	/** The column breaks, ascending. */
	public int[] getValues()
	{
		// A copy is returned, so callers cannot change the breaks without an event.
		return m_values.clone();
	}

	public void setValues(int[] values)
	{
		int[] old = m_values;
		// Null becomes an empty list. The caller's array is copied and then sorted, which
		// toggleValue's binary search relies on.
		int[] v = values == null ? new int[0] : values.clone();
		Arrays.sort(v);
		m_values = v;
		firePropertyChange("value", old, getValues());
		repaint();
	}

	/** Adds a break at the column, or removes the break there. */
	public void toggleValue(int nColumn)
	{
		// Column 0 and below never hold a break.
		if (nColumn <= 0)
			return;
		int index = Arrays.binarySearch(m_values, nColumn);
		int[] v;
		if (index >= 0)
		{
			v = new int[m_values.length - 1];
			System.arraycopy(m_values, 0, v, 0, index);
			System.arraycopy(m_values, index + 1, v, index, m_values.length - index - 1);
		}
		else
		{
			// binarySearch gives -(insertion point) - 1. With breaks {4, 10} and column 7, it
			// returns -2, so the break goes in at position 1.
			int at = -index - 1;
			v = new int[m_values.length + 1];
			System.arraycopy(m_values, 0, v, 0, at);
			v[at] = nColumn;
			System.arraycopy(m_values, at, v, at + 1, m_values.length - at);
		}
		setValues(v);
	}
}
