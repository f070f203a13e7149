package com.f1j.chart;

import com.f1j.drawing.ClientView;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.DrawingModelImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeView;
import com.f1j.paint.DC;
import com.f1j.paint.Size;

/**
 * What a chart view needs from the place it is shown in (a stand-alone chart component or a
 * chart embedded in a worksheet): deleting the selected parts, the drawing shown on top of the
 * chart and whether selections are allowed.
 *
 * @see ViewSourceAdapter
 */
public interface ViewSource
{
	public void deleteAxisTitle(short id, int index);

	public void deleteTitle();

	/**
	 * The view source removes the parts of the chart that its host owns.
	 */
	public void deleteChart();

	public void deleteSeries(int series);

	/**
	 * The chart view asks for this with a null client view.
	 */
	public DrawingModelImpl createDrawingModelImpl(ClientView clientView);

	public ShapeView createShapeView(ShapeImpl model, com.f1j.mvc.Adapter adapter);

	public com.f1j.drawing.View getDrawingView(DrawingGroupImpl group, ClientView clientView);

	public void getPreferredSize(DC dc, ShapeImpl shape, Size size);

	/**
	 * When this is false, the chart's elements cannot be selected or deleted.
	 */
	public boolean isAllowSelection();

	/**
	 * @return whether the chart holds drawing shapes of its own (the field buttons of a pivot
	 *         graph)
	 */
	public boolean isDrawingClient();
}
