package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.AlignmentPanel;
import com.f1j.swing.tools.OrientationPicker;
import com.f1j.util.RscDialog;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tab of the alignment and orientation of the text of the selected chart element. The choices
 * are written to the dialog's format as they are made.
 */
class TabAlignment extends Tab
{
	/** The alignment options the element offers. */
	private final int m_nOptions;
	private AlignmentPanel m_alignmentPanel;
	private OrientationPicker m_orientationPicker;

	TabAlignment(TabDialog dialog, int nOptions)
	{
		super(dialog, Resources.rscTabAlignment);
		m_nOptions = nOptions;
	}

	int getOptions()
	{
		return m_nOptions;
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		// Only the alignment chooser is built here; every other custom control is left to the
		// base.
		if (rsc.m_nID == Resources.ctlAlignmentChooser)
		{
			JPanel panel = new JPanel(new BorderLayout(8, 0));
			// Both controls are given the alignment of the dialog's format.
			m_alignmentPanel = new AlignmentPanel(this, getFormat().align());
			m_orientationPicker = new OrientationPicker(getFormat().align());
			panel.add(m_alignmentPanel, BorderLayout.CENTER);
			panel.add(m_orientationPicker, BorderLayout.EAST);
			return panel;
		}
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		// This needs both controls, so createCustomControl must have built the alignment chooser
		// before init runs.
		m_alignmentPanel.init();
		m_orientationPicker.update();
	}
}
