package com.f1j.chart;

import com.f1j.drawing.DrawingModelImpl;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelPvt;
import com.f1j.paint.DC;

/**
 * The view of a chart: it paints the chart through its painter, keeps the selection of the chart
 * and tells the view listeners of the chart when the selection or the view changes. Where the
 * chart is shown (a stand-alone component, a worksheet) comes in through its view source.
 */
public class View extends com.f1j.mvc.View
{
	/**
	 * The device of the paint or layout under way (see startPaint), else null.
	 */
	public DC m_dc;
	private ChartImpl m_chart;
	private Painter m_painter;
	private SelectionInfo m_selectionInfo;
	private ViewSource m_viewSource;
	private UIHelper m_uiHelper;
	private DrawingModelImpl m_drawingModel;
	private boolean m_bChartSelection;
	private int m_iUpdateMask;
	private int m_nPaint;
	/**
	 * Every kind of chart change goes to the painter in the same way.
	 */
	private ChartListener m_chartListener = new ListenerAdapter()
	{
		public void axisChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void chartChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void dataChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void dataPointChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void legendChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void plotChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void seriesChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}

		public void titleChanged(ChartEvent e)
		{
			m_painter.checkEvent(e);
		}
	};

	public View(Chart chart, Adapter adapter)
	{
		super((ModelPvt) chart, adapter);
		m_chart = (ChartImpl) chart;
		m_painter = new Painter(chart, this);
		// The selection info is built on the painter, so the painter must be made first.
		m_selectionInfo = new SelectionInfo(m_painter);
		m_uiHelper = new UIHelper(this);
		m_chart.addChartListener(m_chartListener);
	}

	ChartImpl getChart()
	{
		return m_chart;
	}

	Painter getPainter()
	{
		return m_painter;
	}

	public SelectionInfo getSelectionInfo()
	{
		return m_selectionInfo;
	}

	public ViewSource getViewSource()
	{
		return m_viewSource;
	}

	public void setViewSource(ViewSource viewSource)
	{
		m_viewSource = viewSource;
	}

	public UIHelper getUIHelper()
	{
		return m_uiHelper;
	}

	/**
	 * @return the model of the drawing on the chart, made by the view source when first asked for
	 */
	public DrawingModelImpl getDrawingModel()
	{
		// This stays null until a view source is set; until then every call tries again.
		if (m_drawingModel == null && m_viewSource != null)
			m_drawingModel = m_viewSource.createDrawingModelImpl(null);
		return m_drawingModel;
	}

	public void setScale(int iScale)
	{
		m_painter.setScale(iScale);
		// Listeners hear of the new scale only after the painter has it.
		viewScaleChanged();
	}

	public void setLayoutResolution(int horizontal, int vertical)
	{
		m_painter.setLayoutResolution(horizontal, vertical);
		invalidateLayout();
	}

	/**
	 * The chart itself is selected in its host (so its elements can be selected).
	 */
	public void setChartSelection()
	{
		m_bChartSelection = true;
		invalidate();
	}

	public boolean isChartSelection()
	{
		return m_bChartSelection;
	}

	/**
	 * The chart fills the view's window: the painter lays it out at the window's size.
	 */
	public void layoutView()
	{
		com.f1j.paint.Rectangle r = new com.f1j.paint.Rectangle();
		getClientRect(r);
		// The painter gets the window's size before the base layout runs.
		m_painter.setSize(r.width, r.height);
		super.layoutView();
	}

	/**
	 * Paints the chart.
	 */
	public void draw(DC dc)
	{
		m_painter.draw(dc, null);
	}

	public void paint(DC dc, int x, int y, int w, int h)
	{
		// The chart is painted first, so whatever the base view paints lies on top of it.
		draw(dc);
		super.paint(dc, x, y, w, h);
	}

	/**
	 * Opens a paint or layout pass with a device of the view.
	 *
	 * @return whether a device could be had; each true is closed by endPaint
	 */
	public boolean startPaint()
	{
		// Passes can nest: only the outermost one gets a device, and inner ones reuse m_dc. When
		// getDC fails, the count is not raised, so the caller must not call endPaint.
		if (m_nPaint == 0)
		{
			m_dc = getDC();
			if (m_dc == null)
				return false;
		}
		m_nPaint++;
		return true;
	}

	public void endPaint()
	{
		// An unbalanced endPaint does nothing; the device is released only when the outermost pass
		// closes.
		if (m_nPaint > 0 && --m_nPaint == 0)
		{
			release(m_dc);
			m_dc = null;
		}
	}

	/**
	 * Brings the user interface up to date after the current event: the mask tells whether the
	 * selection is to be checked (1) and painted (2).
	 */
	public void updateGUILater(int iMask)
	{
		// Requests are OR-ed together, so several events before one update all count.
		m_iUpdateMask |= iMask;
		updateGUILater();
	}

	public void updateGUI()
	{
		// The mask is cleared before acting, so requests made during the update wait for the next
		// one.
		int iMask = m_iUpdateMask;
		m_iUpdateMask = 0;
		if ((iMask & Helpers.eUpdateGUIMaskPaintSelection) != 0)
			invalidateSelection();
		// Validate runs on every update, whatever bits the mask holds.
		m_uiHelper.validate();
	}

	/**
	 * Selects the element at the point.
	 */
	boolean select(int x, int y)
	{
		// Repainting and notifying happen only when the selection really changed.
		boolean bChanged = m_selectionInfo.select(x, y);
		if (bChanged)
		{
			invalidateSelection();
			fireSelectionChanged();
		}
		return bChanged;
	}

	public String getToolTipText(int x, int y)
	{
		return m_selectionInfo.getTip(x, y);
	}

	void fireSelectionChanged()
	{
		ViewEvent event = new ViewEvent(this, m_chart.getModelSource().getChartModel());
		// The listener count is read once, so a listener added during the loop is not told this
		// time.
		for (int i = 0, n = m_chart.getViewListenerCount(); i < n; i++)
			m_chart.getViewListener(i).selectionChanged(event);
	}

	void fireViewChanged()
	{
		ViewEvent event = new ViewEvent(this, m_chart.getModelSource().getChartModel());
		for (int i = 0, n = m_chart.getViewListenerCount(); i < n; i++)
			m_chart.getViewListener(i).viewChanged(event);
	}

	public void viewScaleChanged()
	{
		super.viewScaleChanged();
		fireViewChanged();
	}
}
