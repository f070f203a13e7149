package com.f1j.swing.ui.ss;

import com.f1j.ss.AlignFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.AlignmentPanel;
import com.f1j.swing.tools.OrientationPicker;
import com.f1j.swing.tools.TextDirectionPanel;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The alignment tab of the cell format dialog: horizontal and vertical alignment, the
 * orientation of the text and its direction. The controls write into the alignment format of the
 * dialog's cell format, which the dialog applies.
 */
class TabAlignment extends Tab
{
	private final AlignFormat m_format;
	private AlignmentPanel m_alignmentPanel;
	private OrientationPicker m_orientationPicker;
	private TextDirectionPanel m_textDirectionPanel;

	TabAlignment(TabDialog dlg, AlignFormat format)
	{
		super(dlg, Resources.rscTabAlignment);
		m_format = format;
	}

	/**
	 * Each panel is kept so that init can reach it; a layout without one of these controls leaves
	 * that field null.
	 */
	public JComponent createCustomControl(RscDialog rsc)
	{
		switch (rsc.m_nID)
		{
		case Resources.ctlAlignment:
			return m_alignmentPanel = new AlignmentPanel(this, m_format);
		case Resources.ctlOrientation:
			return m_orientationPicker = new OrientationPicker(m_format);
		case Resources.ctlTextDirection:
			return m_textDirectionPanel = new TextDirectionPanel(this, m_format);
		default:
			return super.createCustomControl(rsc);
		}
	}

	/**
	 * Only the alignment and direction panels get an init call here; the orientation picker gets
	 * none.
	 */
	public void init() throws Throwable
	{
		if (m_alignmentPanel != null)
			m_alignmentPanel.init();
		if (m_textDirectionPanel != null)
			m_textDirectionPanel.init();
	}

	/** The panels edit the format directly. */
	public void set() throws Throwable
	{
	}
}
