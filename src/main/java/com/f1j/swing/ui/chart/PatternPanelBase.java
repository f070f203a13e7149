package com.f1j.swing.ui.chart;

import com.f1j.swing.tools.ColorPicker;
import com.f1j.swing.tools.Container;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.util.RscDialog;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Base of the panels of the patterns tab (area, line, marker): automatic, none or custom, with
 * the colour of the custom choice. A change is written to the format at once and the sample is
 * repainted.
 */
abstract class PatternPanelBase extends ContainerImpl
{
	static final int kAutomatic = com.f1j.stdgui.ui.chart.Resources.ctlAutomatic;
	/** The "none" choice; its name is not in the resource list, it follows "automatic". */
	static final int kNone = kAutomatic + 1;
	static final int kCustom = com.f1j.stdgui.ui.chart.Resources.ctlCustom;
	static final int kColorPicker = com.f1j.stdgui.ui.chart.Resources.ctlColorPicker;

	protected SampleFrame m_sample;
	protected ColorPicker m_colorPicker;
	protected boolean m_bInInit;

	PatternPanelBase(Container parent, int nLayout)
	{
		super(parent, com.f1j.stdgui.ui.chart.Resources.lockAndGetResources(parent.getGroup()), nLayout, nLayout);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		// The picker is made here during layout. Until then, or if the layout has no picker,
		// m_colorPicker stays null, which the panels check.
		if (rsc.m_nID == kColorPicker)
			return m_colorPicker = new ColorPicker(getGroup(), getAdapter().getPalette(),
					com.f1j.paint.PaletteConstants.kFirstExcelColor, false);
		return super.createCustomControl(rsc);
	}

	protected AbstractButton button(int id)
	{
		JComponent c = getCtl(id);
		// Null when the layout lacks the control or it is not a button; select() and isSelected()
		// accept null.
		return c instanceof AbstractButton ? (AbstractButton) c : null;
	}

	protected static void select(AbstractButton b, boolean bSelected)
	{
		if (b != null)
			b.setSelected(bSelected);
	}

	protected static boolean isSelected(AbstractButton b)
	{
		return b != null && b.isSelected();
	}

	protected void changed()
	{
		// The sample is repainted first, then the tab is marked modified.
		if (m_sample != null)
			m_sample.repaint();
		setModified(true);
	}
}
