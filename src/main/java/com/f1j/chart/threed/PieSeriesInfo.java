/*
 * Lays out a 3D pie series as wedge solids, places its data labels, and supports hit-testing and
 * selection of its slices. layout sizes the labels and takes a tile rectangle from the plot
 * delegate. It measures the pie's centre, height and axes, then builds one wedge per data point
 * through wedge(). wedge() shrinks and shifts the delegate's shared m_rect for explosion and sets
 * the viewport, so layout saves and restores that rectangle around each point. Viewable facets and
 * labels enter the plot's draw order. relayoutLabels depends on m_labelDC, which is non-null only
 * while layout runs.
 */
package com.f1j.chart.threed;

import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Draggable;
import com.f1j.chart.Helpers;
import com.f1j.chart.Mouser;
import com.f1j.chart.Painter;
import com.f1j.chart.PiePlotInfoDelegate;
import com.f1j.chart.PieSeriesInfoDelegate;
import com.f1j.chart.Plot;
import com.f1j.chart.PlotValues;
import com.f1j.chart.PolarInfo;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.DrawOrderElement;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.chart.threed.paint.Wedge;
import com.f1j.chart.threed.paint.WedgeFacet;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.Array;

/**
 * Implementation of SeriesInfo for a 3D pie chart.
 */

class PieSeriesInfo extends SeriesInfo
{

	/**
	 * Set at the start of layout and cleared to null at its end, so relayoutLabels has a drawing
	 * context only during layout.
	 */
	private DC m_labelDC;
	/**
	 * Device-space vertical distance between world heights y0 and y1, written by computeHeight.
	 */
	int m_iHeight;
	/**
	 * Holds the layout state shared by this class: the tile rectangle m_rect, the centre
	 * m_centerX/m_centerY, the axis lengths and the absolute value total.
	 */
	PieSeriesInfoDelegate m_delegate = new PieSeriesInfoDelegate(this);

	PieSeriesInfo(Painter painter)
	{
		super(painter);
	}

	/**
	 * Widens paintrect to cover each wedge's top and bottom outline, plus a margin of
	 * m_painter.m_iX18 on every side.
	 */
	public void add2PlotPaintRect(Rectangle paintrect)
	{
		super.add2PlotPaintRect(paintrect);
		int i = getSize();
		while (i-- > 0)
		{
			Rectangle rect1 = getWedge(i).getBottomDevicePolygon(true).getBounds();
			rect1.grow(m_painter.m_iX18, m_painter.m_iX18);
			paintrect.add(rect1);
			rect1.grow(-m_painter.m_iX18, -m_painter.m_iX18);
			rect1 = getWedge(i).getTopDevicePolygon(true).getBounds();
			rect1.grow(m_painter.m_iX18, m_painter.m_iX18);
			paintrect.add(rect1);
			rect1.grow(-m_painter.m_iX18, -m_painter.m_iX18);
		}

	}

	public boolean checkType(Series series)
	{
		return series.getType() == 6;
	}

	public com.f1j.chart.DataLabelInfo createDataPointLabelInfo(DataPointInfo datapointinfo)
	{
		return new PieDataLabelInfo(m_painter, datapointinfo);
	}

	/**
	 * A slice's shape is the device-space top face of its solid; getSelectionRgn and
	 * getImageMapPolygon use the same face.
	 */
	public Polygon getDataPointPolygon(int i)
	{
		return getSolid(i).getTopDevicePolygon(true);
	}

	public Polygon getImageMapPolygon(int i)
	{
		return getSolid(i).getTopDevicePolygon(true);
	}

	public PieSeriesInfoDelegate getPieDelegate()
	{
		return m_delegate;
	}

	public void init(Series delegatingSeries)
	{
		super.init(delegatingSeries);
		m_delegate.init(true);
	}

	public boolean isPaintable()
	{
		return m_delegate.isPaintable();
	}

	public void layout(DC dc)
	{
		PiePlotInfo pieplotinfo = getPiePlotInfo3D();
		Plot plot = getPlot();
		PlotValues plotvalues = getPlotValues();
		PiePlotInfoDelegate pieplotinfodelegate = getPiePlotInfoDelegate();
		com.f1j.paint.DC dc2 = dc.getDC2();
		Point point = getWorldMin();
		Point point1 = getWorldMax();
		m_labelDC = dc;
		// Labels are sized before the tile is requested, and the tile rectangle then becomes the
		// first viewport.
		m_delegate.sizeLabels(dc2);
		pieplotinfodelegate.getTile(m_delegate, dc2);
		Rectangle rect = m_delegate.m_rect;
		pieplotinfo.setViewPort(dc, rect);
		// Each wedge spans 360*|y|/total degrees; with values 1, -2 and 1 and a total of 4, they
		// span 90, 180 and 90 degrees.
		double total = m_delegate.m_dAbsoluteSeriesYValueTotal;
		double anglestart = getStartAngleForLayout();
		int plotexplosion = plot.getExplosionForLayout();
		// Integer division gives a pitch of 3.
		int viewpitch = 360 / 120;
		// Must run before the wedge loop, because wedge() reads the major and minor axes and the
		// centre written here.
		computeHeightCenterAndAxes(dc, point.x, point1.x, point.y, point1.y, point.z, point1.z);
		// Collects wedges whose top facet cannot be seen; it is emptied first and released after
		// those wedges are queued.
		Array array = m_painter.getGlobalArray();
		array.setSize(0, false);
		boolean stacked = false;
		// The first label's position code alone decides whether stacked label handling applies to
		// every point.
		if (getSize() > 0)
		{
			PieDataLabelInfo pielabelinfo = getPiePointLabelInfo(0);
			stacked = pielabelinfo.getCurrentPosition() == 11;
		}
		int maxexplosion = 0;
		// The maximum point explosion is gathered only for stacked labels, multi-tile layouts, or
		// when text may not overlap; otherwise maxexplosion stays 0 and no extra shrink is applied.
		if (stacked || !getPiePlotInfoDelegate().isSingleTile() || !getChart().getExtendedFeatures().isAllowTextIntersect())
		{
			for (int l = 0; l < getSize(); l++)
				maxexplosion = Math.max(maxexplosion, getDataPoint(l).getExplosionForLayout());

		}
		for (int i1 = 0; i1 < getSize(); i1++)
		{
			double anglelength = 360D * (Math.abs(plotvalues.getValue(i1).getYValue()) / total);
			Wedge wedge = getWedge(i1);
			// wedge() shrinks and translates the same rectangle object, so its bounds are saved
			// here and restored at the end of each iteration.
			int rectX = rect.x;
			int rectY = rect.y;
			int rectWidth = rect.width;
			int rectHeight = rect.height;
			int pointexplosion = getDataPoint(i1).getExplosionForLayout();
			wedge(dc, wedge, anglestart, anglelength, plotexplosion, pointexplosion, 1.0F, viewpitch, maxexplosion);
			// Wedges with a hidden top facet are queued after all visible-topped wedges, in the
			// loop that follows.
			if (!wedge.getTopFacet().isViewable())
				array.add(wedge);
			else
				calculateViewDistanceAndAddToDisplayOrder(wedge, pieplotinfo, dc);
			PieDataLabelInfo pielabelinfo1 = getPiePointLabelInfo(i1);
			if (pielabelinfo1.isVisible())
			{
				// The label is anchored at the wedge's middle angle, with axis lengths measured at
				// the world minimum height.
				pielabelinfo1.layout(dc, wedge, anglestart + anglelength / 2D, point.x, point1.x, point.y, point1.y, point.z, point1.z, 
						computeAxisLength(dc, point.x, point1.x, point.y, point.z, point1.z, true), 
						computeAxisLength(dc, point.x, point1.x, point.y, point.z, point1.z, false));
				if (pielabelinfo1.isPolyline())
					pieplotinfo.addToDrawOrder(pielabelinfo1.getDataLabelLineInfo());
				pieplotinfo.addToDrawOrder(pielabelinfo1);
				// Stacked labels are checked against neighbours with both flags false; otherwise
				// the flag is set when the label is not at position 9 or when any explosion
				// applies.
				if (stacked)
					m_delegate.checkPrevAndNextLabels(pielabelinfo1, i1, false, false);
				else
					m_delegate.checkPrevAndNextLabels(pielabelinfo1, i1, pielabelinfo1.getCurrentPosition() != 9 || pointexplosion > 0 || plotexplosion > 0);
			}
			rect.setBounds(rectX, rectY, rectWidth, rectHeight);
			anglestart += anglelength;
		}

		for (int j1 = 0; j1 < array.getSize(); j1++)
			calculateViewDistanceAndAddToDisplayOrder((Wedge)array.getObject(j1), pieplotinfo, dc);

		m_painter.releaseGlobalArray();
		// fall back to the largest point explosion when the plot itself is not exploded
		int explosion = maxexplosion != 0 && plotexplosion == 0 ? maxexplosion : plotexplosion;
		if (explosion > 0)
		{
			// For explosion 25 and a major axis of 400: 25*400/2/125 = 40 pixels per side.
			int shrinkX = (explosion * m_delegate.m_majorAxis) / 2 / (explosion + 100);
			int shrinkY = (explosion * m_delegate.m_minorAxis) / 2 / (explosion + 100);
			rect.grow(-shrinkX, -shrinkY);
			pieplotinfo.setViewPort(dc, rect);
			// A plot-level explosion recomputes only the centre and height and keeps the axes; a
			// point-driven shrink also re-measures the axes in the smaller viewport.
			if (explosion == plotexplosion)
			{
				computeCenter(dc, point.x, point1.x, point1.y, point.z, point1.z);
				computeHeight(dc, point.y, point1.y);
			} else
			{
				computeHeightCenterAndAxes(dc, point.x, point1.x, point.y, point1.y, point.z, point1.z);
			}
			// Restores the tile so the final viewport and rectangle update work on the full
			// rectangle.
			rect.grow(shrinkX, shrinkY);
		}
		pieplotinfo.setViewPort(dc, rect);
		updatePiePlotRectangle(dc, pieplotinfo, pieplotinfodelegate, point.x, point1.x, point.y, point1.y, point.z, point1.z);
		// Final label placement: stacked labels are fitted against the plot's original rectangle,
		// others by best fit.
		if (stacked)
			m_delegate.adjustLabels4Stacked(getPiePlotInfoDelegate().getOriginalPlotRectangle(), dc2);
		else
			m_delegate.adjustLabels4BestFit();
		m_labelDC = null;
	}

	/**
	 * Re-lays every visible label at the angle it already holds, using the drawing context saved
	 * by layout.
	 */
	public void relayoutLabels()
	{
		Point point = getWorldMin();
		Point point1 = getWorldMax();
		int i = computeAxisLength(m_labelDC, point.x, point1.x, point.y, point.z, point1.z, true);
		int j = computeAxisLength(m_labelDC, point.x, point1.x, point.y, point.z, point1.z, false);
		for (int k = 0; k < getSize(); k++)
		{
			PieDataLabelInfo pielabelinfo = getPiePointLabelInfo(k);
			Wedge wedge = getWedge(k);
			if (pielabelinfo.isVisible())
				pielabelinfo.layout(m_labelDC, wedge, pielabelinfo.getAngle(), point.x, point1.x, point.y, point1.y, point.z, point1.z, i, j);
		}

	}

	/**
	 * A wedge facet is matched to its owning solid and reported as that point's selection. Facets
	 * of other solids and non-facet elements fall through to the data-label check.
	 */
	boolean checkGUISelection(SelectionInfo selectioninfo, DrawOrderElement draworderelement)
	{
		int i = getSolidCount();
		if (draworderelement instanceof WedgeFacet)
		{
			for (int j = 0; j < i; j++)
			{
				WedgeFacet wedgefacet = (WedgeFacet)draworderelement;
				if (getSolid(j) == wedgefacet.getSolid())
				{
					compareGUISelection(selectioninfo, getPointInfoForSolidSelection(j));
					return true;
				}
			}

		}
		return checkGUISelectionDataLabels(selectioninfo, draworderelement);
	}

	Solid createSolid()
	{
		return new Wedge();
	}

	PiePlotInfo getPiePlotInfo3D()
	{
		return (PiePlotInfo)getPlotInfo();
	}

	PiePlotInfoDelegate getPiePlotInfoDelegate()
	{
		return getPiePlotInfo3D().m_delegate;
	}

	PieDataLabelInfo getPiePointLabelInfo(int i)
	{
		return (PieDataLabelInfo)getPointLabelInfo(i);
	}

	Wedge getWedge(int i)
	{
		return (Wedge)getSolid(i);
	}

	void updatePiePlotRectangle(DC dc, PlotInfo plotinfo, PiePlotInfoDelegate pieplotinfodelegate, float x0, float x1, float y0, float y1,
			float z0, float z1)
	{
		// Applies only to an auto-laid-out single tile: the plot's top becomes the device y of the
		// rim at (0, y1, z0), and its height is the distance to (0, y0, z1).
		if (pieplotinfodelegate.isAutoLayout() && pieplotinfodelegate.isSingleTile())
		{
			int i = (int)dc.toDevice(0.0F, y1, z0).y;
			int j = (int)dc.toDevice(0.0F, y0, z1).y;
			plotinfo.y = i;
			plotinfo.height = Math.abs(i - j);
		}
	}

	/**
	 * Positions one wedge. When any explosion is set, the shared rectangle is shrunk for the plot
	 * or the largest explosion, then optionally moved outward along the wedge's middle angle. It
	 * is then inset by dazing, set as the viewport, and the wedge is built in it.
	 */
	void wedge(DC dc, Wedge wedge, double anglestart, double anglelength, int plotexplosion, int pointexplosion, int dazing, 
			boolean compensateviewingpos, boolean considermovetowardsview, float gap, int viewpitch, int maxexplosion)
	{
		int centerX = 0;
		int centerY = 0;
		boolean separate = false;
		Rectangle rect = m_delegate.m_rect;
		PiePlotInfo pieplotinfo = getPiePlotInfo3D();
		Point point = getWorldMin();
		Point point1 = getWorldMax();
		int halfmajor = m_delegate.m_majorAxis / 2;
		int halfminor = m_delegate.m_minorAxis / 2;
		// With no explosion at all, the centre stays 0, separate stays false, and the rectangle is
		// only inset by dazing.
		if (plotexplosion > 0 || pointexplosion > 0 || maxexplosion > 0)
		{
			centerX = m_delegate.m_centerX;
			centerY = m_delegate.m_centerY;
			// separate marks a point exploded differently from the plot; with plot explosion 1000 only
			// smaller point explosions count.
			separate = pointexplosion > -1 && pointexplosion != plotexplosion;
			if (plotexplosion == Helpers.kPlotExplosionMax && pointexplosion > -1)
				separate = pointexplosion < plotexplosion;
			// The shift is explosion*half/(explosion+100); plot explosion 100 with halfmajor 200
			// gives 100*200/200 = 100.
			int shiftX = (plotexplosion * halfmajor) / (plotexplosion + 100);
			int shiftY = (plotexplosion * halfminor) / (plotexplosion + 100);
			if (!separate || plotexplosion != 0)
				rect.grow(-shiftX, -shiftY);
			// When only points are exploded, the rectangle shrinks by the largest point explosion.
			// Movement is then kept for separate points, or when the plot is exploded.
			if (maxexplosion != 0 && plotexplosion == 0)
			{
				shiftX = (maxexplosion * halfmajor) / (maxexplosion + 100);
				shiftY = (maxexplosion * halfminor) / (maxexplosion + 100);
				rect.grow(-shiftX, -shiftY);
				considermovetowardsview = considermovetowardsview && (separate || plotexplosion > 0);
			}
			if (considermovetowardsview)
			{
				// Points that are not separate move by the last shift computed above.
				if (separate)
					if (maxexplosion != 0)
					{
						shiftX = (pointexplosion * halfmajor) / (pointexplosion + 100);
						shiftY = (pointexplosion * halfminor) / (pointexplosion + 100);
					} else
					{
						// Without a maximum explosion the offset is linear in the percentage:
						// 2*halfmajor*explosion/100.
						shiftX = (2 * halfmajor * pointexplosion) / 100;
						shiftY = (2 * halfminor * pointexplosion) / 100;
					}
				double midangle = anglestart + anglelength / 2D;
				// Moves the rectangle outward along the middle angle, rounding with +0.5 before
				// truncation; a shift of 40 at angle 0 gives (40, 0).
				rect.translate((int)((double)shiftX * com.f1j.math.Math.cos(midangle) + 0.5D), (int)((double)shiftY * com.f1j.math.Math.sin(midangle) + 0.5D));
			}
		}
		// Insets each side by dazing; the shorter overload passes 0.
		rect.grow(-dazing, -dazing);
		pieplotinfo.setViewPort(dc, rect);
		wedge.set(dc, point.x, point1.x, point.y, point1.y, point.z, point1.z, anglestart, anglelength, gap, viewpitch);
		if (separate)
		{
			// The slope runs from the unexploded centre to the moved rectangle's middle. When
			// checkWedgeBounds reports true, the viewport is reapplied from rect and the wedge is
			// rebuilt.
			double slope = (double)(centerY - rect.midY()) / (double)(centerX - rect.midX());
			if (m_painter.checkWedgeBounds(slope, wedge.getTopDevicePolygon(true).getBounds(), rect))
			{
				pieplotinfo.setViewPort(dc, rect);
				wedge.set(dc, point.x, point1.x, point.y, point1.y, point.z, point1.z, anglestart, anglelength, gap, viewpitch);
			}
		}
	}

	/**
	 * Passes dazing 0 and enables movement towards the view.
	 */
	void wedge(DC dc, Wedge wedge, double anglestart, double anglelength, int plotexplosion, int pointexplosion, float gap, 
			int viewpitch, int maxexplosion)
	{
		wedge(dc, wedge, anglestart, anglelength, plotexplosion, pointexplosion, 0, true, true, gap, viewpitch, maxexplosion);
	}

	/**
	 * Only viewable facets get a view distance, keyed by facet index, and join the draw order.
	 */
	private void calculateViewDistanceAndAddToDisplayOrder(Wedge wedge, PlotInfo plotinfo, DC dc)
	{
		for (int i = 0; i < wedge.getFacetCount(); i++)
		{
			WedgeFacet wedgefacet = wedge.getWedgeFacet(i);
			if (wedgefacet.isViewable())
			{
				wedgefacet.calculateViewDistance(dc, i);
				plotinfo.addToDrawOrder(wedgefacet);
			}
		}

	}

	/**
	 * Returns the device length of the pie ellipse across x when bMajor is set, otherwise its device
	 * height across z, measured at world height y.
	 */
	private int computeAxisLength(DC dc, float x0, float x1, float y, float z0, float z1, boolean bMajor)
	{
		Point point = null;
		// The radius comes from the x span alone; the z span only sets the centre.
		float radius = Math.abs(x1 - x0) / 2.0F;
		float centerX = (x0 + x1) / 2.0F;
		float centerZ = (z0 + z1) / 2.0F;
		if (bMajor)
		{
			point = dc.toDevice((float)((double)centerX + PolarInfo.getAdjacent(radius, 0.0D)), y, (float)((double)centerZ + PolarInfo.getOpposite(radius, 0.0D)));
			int j = (int)point.x;
			point = dc.toDevice((float)((double)centerX + PolarInfo.getAdjacent(radius, 180D)), y, (float)((double)centerZ + PolarInfo.getOpposite(radius, 180D)));
			int l = (int)point.x;
			return Math.abs(j - l);
		} else
		{
			point = dc.toDevice((float)((double)centerX + PolarInfo.getAdjacent(radius, -90D)), y, (float)((double)centerZ + PolarInfo.getOpposite(radius, -90D)));
			int k = (int)point.y;
			point = dc.toDevice((float)((double)centerX + PolarInfo.getAdjacent(radius, 90D)), y, (float)((double)centerZ + PolarInfo.getOpposite(radius, 90D)));
			int i1 = (int)point.y;
			return Math.abs(k - i1);
		}
	}

	private void computeCenter(DC dc, float x0, float x1, float y, float z0, float z1)
	{
		// The centre is projected at the height passed in; computeHeightCenterAndAxes passes the
		// top, y1.
		Point point = dc.toDevice((x0 + x1) / 2.0F, y, (z0 + z1) / 2.0F);
		m_delegate.m_centerX = (int)point.x;
		m_delegate.m_centerY = (int)point.y;
	}

	private void computeHeight(DC dc, float y0, float y1)
	{
		// Measured at x = 0 and z = 0, so only the y difference of the projection counts.
		int i = (int)dc.toDevice(0.0F, y1, 0.0F).y;
		m_iHeight = Math.abs(i - (int)dc.toDevice(0.0F, y0, 0.0F).y);
	}

	private void computeHeightCenterAndAxes(DC dc, float x0, float x1, float y0, float y1, float z0, float z1)
	{
		// The centre and both axes are taken at the top height y1, while the height spans y0 to
		// y1.
		computeCenter(dc, x0, x1, y1, z0, z1);
		computeHeight(dc, y0, y1);
		m_delegate.m_majorAxis = computeAxisLength(dc, x0, x1, y1, z0, z1, true);
		m_delegate.m_minorAxis = computeAxisLength(dc, x0, x1, y1, z0, z1, false);
	}

	public Draggable createSelectionDraggable(Mouser mouser, DataPointInfo datapointinfo)
	{
		return new DragPieSlice(mouser, datapointinfo);
	}

	/**
	 * Adds the middle region of every slice's top face to rgn.
	 */
	public void getSelectionRgn(Rgn rgn)
	{
		for (int i = getSize(); i-- > 0;)
		{
			Polygon polygon = getDataPointPolygon(i);
			SelectionInfo.getSelRgn4MidPieSlice(rgn, polygon);
		}

	}

	public void getSelectionRgn4DataPoint(Rgn rgn, int i)
	{
		Polygon polygon = getDataPointPolygon(i);
		SelectionInfo.getSelRgn4PieSlice(rgn, polygon);
	}

	/**
	 * Dragging is allowed in a single-tile layout, or when the plot has no explosion.
	 */
	public boolean isDataPointSelectionDraggable()
	{
		if (getPiePlotInfoDelegate().isSingleTile())
			return true;
		return getPlot().getExplosionForLayout() == 0;
	}
}
