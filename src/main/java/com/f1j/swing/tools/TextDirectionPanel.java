package com.f1j.swing.tools;

import com.f1j.paint.AlignFormat;
import com.f1j.stdgui.tools.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

/**
 * The reading order of text (by context, left to right, right to left), written to the format
 * when chosen.
 */
public class TextDirectionPanel extends ContainerImpl
{
	/**
	 * The order must match the items of rscTextDirectionValues, because a combo index is an index
	 * into this array.
	 */
	private static final AlignFormat.EReadingOrder[] s_orders = {AlignFormat.eReadingOrderContext,
			AlignFormat.eReadingOrderLeftToRight, AlignFormat.eReadingOrderRightToLeft};

	private final AlignFormat m_format;
	private JComboBox m_cmbDirection;
	private boolean m_bInInit;

	public TextDirectionPanel(Container parent, AlignFormat format)
	{
		super(parent, Resources.lockAndGetResources(parent.getGroup()),
				Resources.rscTextDirectionPanel, Resources.rscTextDirectionPanel);
		m_format = format;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_cmbDirection = getJComboBox(Resources.ctlTextDir);
		getResourceManager().addComboBoxItems(m_cmbDirection, Resources.rscTextDirectionValues);
	}

	public void init()
	{
		layoutContainer();
		// setSelectedIndex fires an action event; the flag keeps it from writing the format back.
		m_bInInit = true;
		try
		{
			AlignFormat.EReadingOrder order = m_format.getReadingOrder();
			int index = -1;
			for (int i = 0; i < s_orders.length; i++)
				if (order != null && s_orders[i].getValue() == order.getValue())
					index = i;
			// An index past the combo's items also gives no choice.
			m_cmbDirection.setSelectedIndex(index < m_cmbDirection.getItemCount() ? index : -1);
		}
		finally
		{
			m_bInInit = false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (!m_bInInit && e.getSource() == m_cmbDirection)
		{
			int index = m_cmbDirection.getSelectedIndex();
			if (index >= 0 && index < s_orders.length)
				m_format.setReadingOrder(s_orders[index]);
		}
		super.actionPerformed(e);
	}
}
