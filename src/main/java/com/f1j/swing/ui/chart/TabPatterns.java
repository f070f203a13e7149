/*
 * Builds a chart dialog's patterns tab, choosing which area, line and marker panels to create from
 * the tab type given to the constructor. The resource layout calls createCustomControl once per
 * custom control. For types that do not call for them, the area and marker slots get an invisible
 * placeholder panel, while the line panel and the sample frame are built for every type. init then
 * passes the type and the shared sample frame to each panel that exists, so the custom controls
 * must have been created first.
 */
package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

//=============================================================
// Patterns tab
//=============================================================
class TabPatterns extends Tab {
	private AreaPanel m_areaPanel;
	private LinePanel m_linePanel;
	private MarkerPanel m_markerPanel;
	private SampleFrame m_sampleFrame;
	/**
	 * Holds one of the e-constants below and decides which panels exist; it is also handed to
	 * every panel's init and to the sample frame.
	 */
	private final short m_sType;

	//-------------------------------------------------------------------------
	// tab types
	static final short eBasicFill = 0;
	static final short eBasicFillWithShadow = 1;
	static final short eBasicLine = 2;
	static final short eSeriesFill = 3;
	static final short eSeriesFillWithInvert = 4;
	static final short eSeriesLine = 5;

	//-------------------------------------------------------------------------
	TabPatterns(TabDialog dialog, short type) {
		super(dialog, Resources.rscTabPatterns);
		m_sType = type;
	}

	//-------------------------------------------------------------------------
	public JComponent createCustomControl(RscDialog rscDialog) {
		if (rscDialog.m_nID == Resources.ctlAreaPanel) {
			if (isShowAreaPanel()) {
				// The dialog's panel is cast to DrawingClient here, so a panel that does not
				// implement it would fail with a ClassCastException.
				m_areaPanel = new AreaPanel(this, getFormat(), (DrawingClient)(((TabDialog)getDialog()).getPanel()));
				return m_areaPanel;
			}
			return createHiddenCtrl();
		}
		else if (rscDialog.m_nID == Resources.ctlLinePanel) {
			// The line panel is told whether an area panel shares the tab, which is true for the
			// four fill types.
			m_linePanel = new LinePanel(this, getFormat(), isShowAreaPanel());
			return m_linePanel;
		}
		else if (rscDialog.m_nID == Resources.ctlMarkerPanel) {
			if (isShowMarkerPanel()) {
				m_markerPanel = new MarkerPanel(this, getFormat());
				return m_markerPanel;
			}
			return createHiddenCtrl();
		}
		else if (rscDialog.m_nID == Resources.ctlSample) {
			m_sampleFrame = new SampleFrame(getDialog(), m_sType,
			rscDialog.m_rscBase.getString(Resources.rscSample), getFormat());
			return m_sampleFrame;
		}
		return super.createCustomControl(rscDialog);
	}

	//-------------------------------------------------------------------------
	public void init() throws Throwable {
		if (m_areaPanel != null) {
			m_areaPanel.init(m_sType, m_sampleFrame);
		}
		if (m_markerPanel != null) {
			m_markerPanel.init(m_sType, m_sampleFrame);
		}
		// There is no null check here, unlike the two calls above, because the line panel is
		// created for every tab type.
		m_linePanel.init(m_sType, m_sampleFrame);
	}

	//-------------------------------------------------------------------------
	public void set() throws Throwable {
	}

	//-------------------------------------------------------------------------
	private JPanel createHiddenCtrl() {
		JPanel pnl = new JPanel();
		pnl.setVisible(false);
		return pnl;
	}

	//-------------------------------------------------------------------------
	private boolean isShowAreaPanel() {
		// Fill types 0, 1, 3 and 4 get an area panel; the line types 2 and 5 get a hidden
		// placeholder instead.
		return m_sType == eBasicFill || m_sType == eBasicFillWithShadow || m_sType == eSeriesFill
			|| m_sType == eSeriesFillWithInvert;
	}

	//-------------------------------------------------------------------------
	private boolean isShowMarkerPanel() {
		return m_sType == eSeriesLine;
	}
}
