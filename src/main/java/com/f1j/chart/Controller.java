package com.f1j.chart;

import com.f1j.ui.Component;

/**
 * The controller of a chart view. A press goes to the chart mouser, which selects the element
 * under the pointer and drags it when it can be moved; the chart's own setting and the
 * controller source both have to allow selections.
 */
public class Controller extends com.f1j.mvc.Controller
{
	private ControllerSource m_source = new ControllerSourceAdapter();
	private Mouser m_mouser;

	public Controller(View view)
	{
		super(view);
	}

	public View getChartView()
	{
		return (View) getView();
	}

	public ControllerSource getControllerSource()
	{
		return m_source;
	}

	/** Sets who decides whether selections are allowed; null restores the default (always). */
	public void setControllerSource(ControllerSource source)
	{
		// Falling back to the adapter keeps m_source non-null.
		m_source = (source == null) ? new ControllerSourceAdapter() : source;
	}

	/** Whether a press in the view selects: the chart and the controller source must agree. */
	public boolean isAllowSelections()
	{
		View view = getChartView();
		// A view without a chart never selects.
		if (view == null || view.getChart() == null)
			return false;
		return view.getChart().isAllowSelections() && m_source.isAllowSelection();
	}

	protected boolean pickMouser(com.f1j.mvc.Mouser[] mousers)
	{
		// A mouser picked by the base controller takes precedence over chart selection.
		if (super.pickMouser(mousers))
			return true;
		if (!isAllowSelections())
			return false;
		if (m_mouser == null)
			m_mouser = new Mouser(this);
		// A press on no chart element leaves mousers untouched and returns false.
		if (!m_mouser.hit())
			return false;
		mousers[0] = m_mouser;
		return true;
	}

	/** The controller of the drawing layer (shapes drawn over the chart) in the view. */
	public com.f1j.drawing.Controller createDrawingController(com.f1j.drawing.View view)
	{
		return new com.f1j.drawing.Controller(this, view);
	}
}
