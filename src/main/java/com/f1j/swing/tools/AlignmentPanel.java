package com.f1j.swing.tools;

import com.f1j.paint.AlignFormat;
import com.f1j.stdgui.tools.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
 * The horizontal and vertical alignment of text, chosen in two lists; a choice is written to the
 * format at once.
 */
public class AlignmentPanel extends ContainerImpl
{
	/**
	 * List index i selects s_horizontal[i], so the list items must stay in this order; the same
	 * holds for s_vertical.
	 */
	private static final AlignFormat.EHorizontal[] s_horizontal = {AlignFormat.eHorizontalLeft,
			AlignFormat.eHorizontalCenter, AlignFormat.eHorizontalRight, AlignFormat.eHorizontalJustify};

	private static final AlignFormat.EVertical[] s_vertical = {AlignFormat.eVerticalTop,
			AlignFormat.eVerticalCenter, AlignFormat.eVerticalBottom, AlignFormat.eVerticalJustify};

	private final AlignFormat m_format;
	private JComboBox m_cmbHorz;
	private JComboBox m_cmbVert;
	private boolean m_bInInit;

	public AlignmentPanel(Container parent, AlignFormat format)
	{
		super(parent, Resources.lockAndGetResources(parent.getGroup()), Resources.rscAlignmentPanel,
				Resources.rscAlignmentPanel);
		m_format = format;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_cmbHorz = getJComboBox(Resources.ctlHorz);
		m_cmbVert = getJComboBox(Resources.ctlVert);
		// The lists are filled once, here; init only selects in them.
		getResourceManager().addComboBoxItems(m_cmbHorz, Resources.rscAlignHorzValues);
		getResourceManager().addComboBoxItems(m_cmbVert, Resources.rscAlignVertValues);
	}

	public void init()
	{
		layoutContainer();
		// Stops actionPerformed from writing the selections made here back into the format;
		// finally clears the flag even if selecting throws.
		m_bInInit = true;
		try
		{
			select(m_cmbHorz, indexOf(s_horizontal, m_format.getHorizontalAlignment()));
			select(m_cmbVert, indexOf(s_vertical, m_format.getVerticalAlignment()));
		}
		finally
		{
			m_bInInit = false;
		}
	}

	private static int indexOf(Object[] values, com.f1j.util.Enum value)
	{
		for (int i = 0; i < values.length; i++)
			if (value != null && ((com.f1j.util.Enum) values[i]).getValue() == value.getValue())
				return i;
		return -1;
	}

	private static void select(JComboBox combo, int index)
	{
		// An index past the list, or -1 for a value not found, clears the selection.
		combo.setSelectedIndex(index < combo.getItemCount() ? index : -1);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!m_bInInit)
		{
			// The range checks skip a cleared list (-1) and any item beyond the value arrays.
			if (e.getSource() == m_cmbHorz && m_cmbHorz.getSelectedIndex() >= 0
					&& m_cmbHorz.getSelectedIndex() < s_horizontal.length)
				m_format.setHorizontalAlignment(s_horizontal[m_cmbHorz.getSelectedIndex()]);
			else if (e.getSource() == m_cmbVert && m_cmbVert.getSelectedIndex() >= 0
					&& m_cmbVert.getSelectedIndex() < s_vertical.length)
				m_format.setVerticalAlignment(s_vertical[m_cmbVert.getSelectedIndex()]);
		}
		// The base handler runs for every action, during init as well.
		super.actionPerformed(e);
	}
}
