package com.f1j.chart;

import com.f1j.drawing.ClientView;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.DrawingModelImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeView;
import com.f1j.paint.DC;
import com.f1j.paint.Size;

/**
 * The view source of a stand-alone chart: its titles and series come from the chart itself, so
 * there is nothing else to delete, the chart has no shapes of its own and any selection is
 * allowed.
 */
public class ViewSourceAdapter implements ViewSource
{
	private com.f1j.drawing.View m_drawingView;

	/**
	 * A stand-alone chart keeps its titles and series itself, so the host has nothing to delete.
	 */
	public void deleteAxisTitle(short id, int index)
	{
	}

	public void deleteTitle()
	{
	}

	public void deleteChart()
	{
	}

	public void deleteSeries(int series)
	{
	}

	public DrawingModelImpl createDrawingModelImpl(ClientView clientView)
	{
		// Each call makes a new model; View keeps the first one it gets.
		return new DrawingModelImpl(clientView);
	}

	public ShapeView createShapeView(ShapeImpl model, com.f1j.mvc.Adapter adapter)
	{
		// A stand-alone chart has no shapes of its own, so it makes no shape views.
		return null;
	}

	/**
	 * The drawing view is made on the first request and kept.
	 */
	public com.f1j.drawing.View getDrawingView(DrawingGroupImpl group, ClientView clientView)
	{
		// Once the drawing view is made, later calls return it and ignore their group and client
		// view.
		if (m_drawingView == null)
			m_drawingView = new com.f1j.drawing.View(group, clientView);
		return m_drawingView;
	}

	public void getPreferredSize(DC dc, ShapeImpl shape, Size size)
	{
	}

	public boolean isAllowSelection()
	{
		return true;
	}

	public boolean isDrawingClient()
	{
		// A stand-alone chart has no field buttons.
		return false;
	}
}
