package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;

import java.awt.event.WindowEvent;

/**
 * Base of the chart dialogs that are not tab dialogs. Applying the dialog is one undo edit of
 * the chart.
 */
abstract class Dialog extends com.f1j.swing.tools.Dialog implements Constants
{
	protected ChartModel m_chartModel;
	private Panel m_jPanel;

	Dialog(Panel panel, ChartModel chartModel, boolean modal, int nID)
	{
		super(panel, panel.getAdapter(), Resources.lockAndGetResources(panel.getAdapter().getGroup()),
				modal, nID, nID);
		m_jPanel = panel;
		m_chartModel = chartModel;
		childIsActive();
	}

	protected Panel getPanel()
	{
		return m_jPanel;
	}

	protected ChartModel getChartModel()
	{
		return m_chartModel;
	}

	protected boolean applyData()
	{
		// The edit is created before super.applyData() writes the values, and is fired only when
		// applying succeeds. It stays null when no undo edit is wanted.
		UndoableEdit edit = null;
		if (wantsUndoableEdit())
			edit = m_chartModel.createUndoableEdit(getTitle());
		if (!super.applyData())
			return false;
		fireUndoableEdit(edit);
		return true;
	}

	public void windowActivated(WindowEvent e)
	{
		childIsActive();
	}

	/**
	 * References are dropped on close; childIsActive() checks for a null panel, so a late
	 * activation does nothing.
	 */
	public void windowClosed(WindowEvent e)
	{
		super.windowClosed(e);
		m_jPanel = null;
		m_chartModel = null;
	}

	private void childIsActive()
	{
		if (m_jPanel != null)
			m_jPanel.childIsActive();
	}
}
