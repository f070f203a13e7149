package com.f1j.chart;

import com.f1j.mvc.Controller;
import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.util.F1Exception;
import com.f1j.util.ObjConst;

/**
 * The commands of a chart view's menus: what the selection of the view allows and the commands
 * themselves. validate takes the state of the selection; the m_bSel fields and the is...Supported
 * and is...Enabled answers hold until the next validate. Each command that changes the chart
 * records an undoable edit when the controller wants one.
 */
public class UIHelper
{
	// selection types (see SelectionInfo)
	private static final short kSelChart = 1;
	/**
	 * These values must match SelectionInfo's types; kSelTrendLine is also passed to selectAPI
	 * when a new trend line is selected.
	 */
	private static final short kSelPlot = 3;
	private static final short kSelSeries = 9;
	private static final short kSelDataPoint = 11;
	private static final short kSelTrendLine = 19;

	/** The chart itself is selected. */
	public boolean m_bSelChart;
	/** The plot is selected. */
	public boolean m_bSelPlot;

	private final View m_view;
	private short m_sSelType;
	// the trend line addTrendLine made, for removeTrendLine
	private int m_iTrendSeries = -1;
	/**
	 * A value of -1 in both means addTrendLine has made no line that is still waiting for
	 * removeTrendLine.
	 */
	private int m_iTrendLine = -1;

	public UIHelper(View view)
	{
		m_view = view;
	}

	private ChartImpl getChart()
	{
		return m_view.getChart();
	}

	private SelectionInfo getSelectionInfo()
	{
		return m_view.getSelectionInfo();
	}

	/**
	 * Takes the state of the view's selection.
	 */
	public void validate()
	{
		// A type of 0 means nothing is selected (see isFormatSupported). The answers below hold
		// only until the next validate.
		m_sSelType = getSelectionInfo().getCurSelectedType();
		m_bSelChart = m_sSelType == kSelChart;
		m_bSelPlot = m_sSelType == kSelPlot;
	}

	/**
	 * @return the selection of the view in the terms of the API
	 */
	public Selection getSelection()
	{
		ChartImpl chart = getChart();
		// The lock is held while the selection is read, and the finally block releases it even
		// when something throws.
		chart.getLock();
		try
		{
			Selection selection = new Selection();
			selection.info2Selection(getSelectionInfo());
			return selection;
		}
		finally
		{
			chart.releaseLock();
		}
	}

	// what the selection allows

	public boolean isFormatSupported()
	{
		return m_sSelType != 0;
	}

	public boolean isWizardSupported()
	{
		return true;
	}

	public boolean isChartTypeSupported()
	{
		return true;
	}

	public boolean isOptionsSupported()
	{
		return true;
	}

	public boolean isOptions3DSupported()
	{
		return getChart().do3Dimensional();
	}

	/** A trend line is added to the selected series. */
	public boolean isAddTrendLineSupported()
	{
		return m_sSelType == kSelSeries;
	}

	/** ... of a chart type that draws trend lines. */
	public boolean isAddTrendLineEnabled()
	{
		if (!isAddTrendLineSupported())
			return false;
		Object item = getSelectionInfo().getCurSelectedItem();
		// The instanceof check guards the cast, since the selected item is not taken on trust from
		// the selection type.
		return item instanceof SeriesImpl && ((SeriesImpl) item).getPlotGroupImpl().usesTrendLines();
	}

	/** Pie slices can be pulled out of the pie. */
	public boolean isUnExplodeSupported()
	{
		ChartImpl chart = getChart();
		return chart.isPie() || chart.isDoughnut();
	}

	public boolean isUnExplodeEnabled()
	{
		return isUnExplodeSupported() && getChart().m_plot.isAnyExploded();
	}

	/** A point of a pie of pie or bar of pie chart can move between the two plots. */
	public boolean isMoveDataPointSupported()
	{
		// The instanceof test comes last, and moveDataPoint's cast of the selected item relies on
		// it.
		return m_sSelType == kSelDataPoint && getChart().isBopPop()
				&& getSelectionInfo().getCurSelectedItem() instanceof DataPointImpl;
	}

	public boolean isResetSupported()
	{
		return true;
	}

	public boolean isAutoLayoutSupported()
	{
		return true;
	}

	public boolean isPrintSupported()
	{
		// ChartPrinter hands the adapter to the printer, so there is no printing without one.
		return m_view.getAdapter() != null;
	}

	/**
	 * The chart sits on a sheet (a drawing client of its model source), so its data come from
	 * the book and its data source can be shown in the UI.
	 */
	public boolean isDataSourceSupported()
	{
		return getChart().getModelSource().isDrawingClient();
	}

	/** ... and its data come from a range that can be edited; a pivot chart's do not. */
	public boolean isDataSourceEnabled()
	{
		return isDataSourceSupported() && !getChart().isPivotGraph();
	}

	/**
	 * The elements that can be removed from a chart: titles, legend and its entries, axis
	 * titles, data labels, trend lines, error bars and the lines of the plot (drop lines ...).
	 */
	public boolean isDeleteSupported()
	{
		switch (m_sSelType)
		{
			// These are SelectionInfo types; 19 is kSelTrendLine.
			case 2: case 4: case 6: case 7: case 8: case 10: case 12:
			case 13: case 14: case 15: case 16: case 19: case 22: case 23:
				return true;
			default:
				return false;
		}
	}

	public boolean isDeleteEnabled()
	{
		// The host can forbid selections, and then nothing can be deleted.
		return isDeleteSupported() && getChart().isAllowSelections();
	}

	// the commands

	/**
	 * Adds a trend line to the selected series and selects it, so the trend line dialog edits
	 * the new line.
	 */
	public void addTrendLine() throws F1Exception
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			SelectionInfo info = getSelectionInfo();
			// The live selection is checked, not m_sSelType, which may be stale since the last
			// validate.
			if (info.getCurSelectedType() != kSelSeries)
				ObjConst.throwF1InvalidSelection();
			SeriesImpl series = (SeriesImpl) info.getCurSelectedItem();
			// The edit is begun before the change, because an edit keeps a copy of the chart as it
			// was when it was made.
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoAddTrendLine);
			int index = series.addTrendLine();
			// When the series refuses a trend line, the code throws before endEdit, so no undoable
			// edit is fired.
			if (index < 0)
				ObjConst.throwF1InvalidSelection();
			// The line is remembered so removeTrendLine can take it back, even if the selection
			// has moved since.
			m_iTrendSeries = series.getIndex();
			m_iTrendLine = index;
			info.selectAPI(kSelTrendLine, new int[] {m_iTrendSeries, m_iTrendLine});
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/**
	 * Removes the trend line addTrendLine made, or else the selected trend line.
	 */
	public void removeTrendLine() throws F1Exception
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			SelectionInfo info = getSelectionInfo();
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoRemoveTrendLine);
			// The line made by addTrendLine comes before whatever is selected now.
			if (m_iTrendSeries >= 0)
			{
				chart.getSeriesAPI(m_iTrendSeries).removeTrendLine(m_iTrendLine);
				// Both are reset so that a second call falls back to the selection.
				m_iTrendSeries = m_iTrendLine = -1;
				// The selection may point at the line just removed.
				info.clearSelections(false);
			}
			else if (info.getCurSelectedType() == kSelTrendLine)
				info.delete();
			else
				ObjConst.throwF1InvalidSelection();
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	public void unexplode()
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoUnExplode);
			chart.m_plot.unexplode();
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/**
	 * Moves the selected point of a pie of pie or bar of pie chart to the other plot; the split
	 * becomes custom.
	 */
	public void moveDataPoint() throws F1Exception
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			// Validate runs again because isMoveDataPointSupported reads m_sSelType, which may be
			// stale.
			validate();
			if (!isMoveDataPointSupported())
				ObjConst.throwF1InvalidSelection();
			DataPointImpl point = (DataPointImpl) getSelectionInfo().getCurSelectedItem();
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoChangePosition);
			// Negating m_bSecondaryValue moves the point to whichever plot it is not on now.
			point.getPlotGroupImpl().setBOPPOPSplitCustom(point.getIndex(), !point.m_bSecondaryValue);
			chart.invalidate(true);
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/**
	 * Gives the chart the default formats and layout of its type again; the data stay.
	 */
	public void reset()
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoReset);
			getSelectionInfo().clearSelections(false);
			chart.init(false, chart.getChartType());
			chart.invalidate(true);
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/** Lets the chart place its title, legend and plot again. */
	public void autoLayout()
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoAutoLayout);
			chart.setAutoLayout(true);
			chart.invalidate(true);
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	/**
	 * Prints the chart on one page with its page setup.
	 *
	 * @param bDlg whether the print dialog is shown first
	 */
	public void print(boolean bDlg) throws F1Exception
	{
		if (!isPrintSupported())
			ObjConst.throwF1General();
		new ChartPrinter(m_view).filePrint(bDlg, false);
	}

	/** Removes the selected element. */
	public void delete() throws F1Exception
	{
		ChartImpl chart = getChart();
		chart.getLock();
		try
		{
			com.f1j.mvc.UndoableEdit edit = beginEdit(Resources.rscUndoClear);
			getSelectionInfo().delete();
			chart.invalidate(true);
			endEdit(edit);
		}
		finally
		{
			chart.releaseLock();
		}
	}

	// undo

	private com.f1j.mvc.UndoableEdit beginEdit(int iRsc)
	{
		Controller controller = m_view.getController();
		// With no controller, or a controller that wants no edits, no edit is made; endEdit then
		// fires nothing.
		if (controller == null || !controller.wantsUndoableEdit())
			return null;
		ChartImpl chart = getChart();
		return chart.createUndoableEdit(Resources.getResources(chart.getGroup()).getString(iRsc));
	}

	private void endEdit(com.f1j.mvc.UndoableEdit edit)
	{
		Controller controller = m_view.getController();
		// A null edit from beginEdit is skipped.
		if (edit != null && controller != null)
			controller.fireUndoableEdit(edit);
	}

	/**
	 * Prints a chart on one page: as large as on the screen (print size 1), as large as fits
	 * with the chart's proportions (2), or on the whole page within the margins (3).
	 */
	static class ChartPrinter extends com.f1j.mvc.Printer
	{
		private final ChartImpl m_chart;

		ChartPrinter(View view)
		{
			super(view.getAdapter(), view, view.getChart().getPrintInfo(), false, null);
			m_chart = view.getChart();
		}

		public int getNumPages(DC dc)
		{
			// The whole chart always goes on one page.
			return 1;
		}

		public void print(DC dc, int nPage)
		{
			PrintInfo info = m_chart.getPrintInfo();
			// Margins are in points, and everything from here on is in device units.
			int x = pts2DevX(dc, getLeftMargin());
			int y = pts2DevY(dc, getTopMargin());
			int w = pts2DevX(dc, getPaperWidth() - getLeftMargin() - getRightMargin());
			int h = pts2DevY(dc, getPaperHeight() - getTopMargin() - getBottomMargin());
			// When the margins take up the whole paper, nothing is printed.
			if (w <= 0 || h <= 0)
				return;
			Rectangle twips = m_chart.getTwipsCoordinates();
			// Print size 3, or a chart with no usable size, fills the whole area inside the
			// margins.
			if (info.getPrintSize() != 3 && twips != null && twips.width > 0 && twips.height > 0)
			{
				int cw = dc.twips2DeviceX(twips.width);
				int ch = dc.twips2DeviceY(twips.height);
				// Size 2 always scales the chart; size 1 scales it only when the chart would not
				// fit.
				if (info.getPrintSize() == 2 || cw > w || ch > h)
				{
					// keep the proportions of the chart
					if ((long) cw * h > (long) ch * w)
					{
						ch = (int) ((long) ch * w / cw);
						cw = w;
					}
					else
					{
						cw = (int) ((long) cw * h / ch);
						ch = h;
					}
				}
				// The chart is centered in the space left inside the margins.
				if (info.isHCenter())
					x += (w - cw) / 2;
				if (info.isVCenter())
					y += (h - ch) / 2;
				w = cw;
				h = ch;
			}
			Painter painter = new Painter(m_chart);
			painter.setBounds(x, y, w, h);
			painter.setScale(dc.getScale());
			painter.draw(dc);
		}
	}
}
