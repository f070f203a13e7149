/*
 * Handles chart commands when exactly one chart shape is selected in the book's drawing.
 * updateCommandUIInfo caches that chart's model and UI helper. onCommand and updateCommandUI then
 * read only the cached helper and return false for page setup, printing or deletion when no chart
 * is cached or the helper does not support the action. The cache is only as current as the last
 * updateCommandUIInfo call.
 */
package com.f1j.swing.designer;

import com.f1j.chart.ChartModel;
import com.f1j.chart.UIHelper;
import com.f1j.drawing.Shape;
import com.f1j.drawing.ShapeRange;
import com.f1j.ss.FcChart;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.ui.chart.PageSetupDlg;
import com.f1j.util.F1Exception;

import java.awt.Component;

public class CommandChart extends CommandBase
{
	// Methods -----------------------------------------------------------------

	boolean onCommand(int id, int index, Component source) throws Throwable
	{
		// Starts true, and each case that cannot act resets it to false, so the caller learns the
		// command was not handled.
		boolean done = true;

		switch (id)
		{
			// Page setup
			case Resources.cmdFilePageSetup:
				if (hasUIHelper() && m_uiHelper.isPrintSupported()) {
					// Opens the page setup dialog for the cached chart model through the
					// designer's dialog tracker.
					showDialog(new PageSetupDlg(jBook(), m_chartModel));
				} else {
					done = false;
				}
				break;

			// Print
			case Resources.cmdFilePrint:
				if (hasUIHelper() && m_uiHelper.isPrintSupported()) {
					m_uiHelper.print(true);
				} else {
					done = false;
				}
				break;

			// Print without dialog
			case Resources.cmdPrint2:
				if (hasUIHelper() && m_uiHelper.isPrintSupported()) {
					m_uiHelper.print(false);
				} else {
					done = false;
				}
				break;

			// Delete
			case Resources.cmdEditClearAll:
				if (hasUIHelper() && m_uiHelper.isDeleteSupported()) {
					m_uiHelper.delete();
				} else {
					done = false;
				}
				break;

			default:
				done = false;
		}

		return done;
	}

	boolean updateCommandUI(CommandUI cui, Component owner)
	{
		boolean done = true;

		// Only delete is handled here. Any other id leaves cui unchanged and yields false.
		switch (cui.m_nID)
		{
			// Delete
			case Resources.cmdEditClearAll:
				cui.m_bEnabled = hasUIHelper() && m_uiHelper.isDeleteSupported();
				break;

			default:
				done = false;
		}
		// True only for a handled id whose item ends up enabled and visible. For example, delete
		// with no chart selected sets enabled to false and returns false.
		return done && cui.m_bEnabled && cui.m_bVisible;
	}

	void updateCommandUIInfo() throws Throwable
	{
		m_chartModel = getActiveChartModel();
		if (m_chartModel != null) {
			m_uiHelper = m_chartModel.getUIHelper();
			// Validated on every refresh, before any command uses the helper.
			m_uiHelper.validate();
		} else {
			// A null helper makes every action here report unhandled until a single chart is
			// selected again.
			m_uiHelper = null;
		}
	}

	private boolean hasUIHelper()
	{
		return (m_uiHelper != null);
	}

	private ChartModel getActiveChartModel() throws F1Exception
	{
		FcChart active = getActiveFcChart();
		return (active == null) ? null : active.getChartModel();
	}

	// Returns the chart if it is the only selected shape, otherwise null.
	private FcChart getActiveFcChart() throws F1Exception
	{
		if (jBook().hasDrawing())
		{
			ShapeRange selected = drawing().getSelectedShapes();
			// Selecting two charts, or none, gives null, so a multiple selection disables chart
			// commands.
			if (selected.getShapeCount() == 1)
			{
				Shape shape = selected.getShape(0);
				if (shape instanceof FcChart)
					return (FcChart)shape;
			}
		}
		return null;
	}

	// Construction ------------------------------------------------------------

	CommandChart(ChildFrame frame)
	{
		super(frame);
	}

	// Data --------------------------------------------------------------------

	private ChartModel m_chartModel;
	private UIHelper m_uiHelper;
}
