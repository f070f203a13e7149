package com.f1j.chart.threed;

import com.f1j.chart.Axis;
import com.f1j.chart.Painter;
import com.f1j.chart.Plot;
import com.f1j.chart.PlotGroup;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.Threed;
import com.f1j.chart.threed.paint.Block;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Transform;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;

/**
 * Contains the display properties of a particular plot type for an axis chart selected in chart view. 
 */

public class AxisPlotInfo extends PlotInfo
{
	/**
	 * Set from the 3D settings on every init; layoutWorld and AxisSeriesInfo.computeZCoordinates
	 * read it to decide whether series share one depth slot.
	 */
	boolean m_bClustered;

	/**
	 * Stays null until init, because its kind depends on the X axis scale type; the Y and Z infos
	 * are fixed in the constructor.
	 */
	private AxisInfo m_infoX;

	private AxisInfo m_infoY;

	private AxisInfo m_infoZ;

	private WallInfo m_wallFloor;
	private WallInfo m_wallSide;
	private WallInfo m_wallBack;

	private Rectangle m_internalRect;
	private AreaPoints m_areaPoints;

	public AxisPlotInfo(Painter painter)
	{
		super(painter);

		// Scale type 1 yields a ValueAxisInfo and 3 a SeriesAxisInfo.
		m_infoY = createAxisInfo((short) 1);
		m_infoZ = createAxisInfo((short) 3);
		m_wallFloor = new WallInfo(painter, (short) 20);
		m_wallSide = new WallInfo(painter, (short) 21);
		// The back wall uses the same type code as the side wall, and init fills both from the
		// plot's walls.
		m_wallBack = new WallInfo(painter, (short) 21);
		m_internalRect = new Rectangle();
	}

	public void add2PlotPaintRect(Rectangle rcRect)
	{
		super.add2PlotPaintRect(rcRect);
		// Requires init to have run first, since m_infoX is null until then.
		m_infoX.add2PlotPaintRect(rcRect);
		m_infoY.add2PlotPaintRect(rcRect);
		m_infoZ.add2PlotPaintRect(rcRect);
	}

	public boolean checkType(short nChartType)
	{
		/* these chart types are supported */
		if ((nChartType == 2)
				|| (nChartType == 1)
				|| (nChartType == 0)
				|| (nChartType == 4)
				|| (nChartType == 3)
				|| (nChartType == 13))
		{
			// A supported type is still rejected when the chart is not drawn in 3D.
			return do3Dimensional();
		}
		else
		{
			return false;
		}
	}

	public com.f1j.chart.SeriesInfo createSeriesInfo(short nChartType)
	{
		switch (nChartType)
		{
		default:
			return null;
		case 2:
			return new AreaSeriesInfo(m_painter);
		case 1:
			return new LineSeriesInfo(m_painter);
		case 0:
		case 4:
			return new BarSeriesInfo(m_painter);
		case 3:
			return new StepSeriesInfo(m_painter);
		}
	}

	public void init()
	{
		super.init();

		/* init world and rotation */
		Threed threed = getThreed();
		m_bClustered = threed.doClustered();

		Transform transformation = getTransform();
		transformation.init(threed.getRotation(), threed.getElevation(),
				threed.doUsePerspective(), m_bVertical, true);

		// lighting and draw order per chart type
		switch (getChartType())
		{
		// Line charts get their own light source. Types 1 to 3 keep an AreaPoints instance; other
		// types release it.
		case 1:
			m_bDrawOrderedElementsSecondary = false;
			getLight().setLightSource(0, 0, 1, .35f, 1);
			initAreaPoints();
			break;

		case 2:
		case 3:
			// Secondary ordered drawing is on only when the primary plot group stacks.
			m_bDrawOrderedElementsSecondary = getPrimaryPlotGroup().doStack();
			getLight().setLightSource(0, 0, 0, 1, 1);
			initAreaPoints();
			break;

		default:
			m_bDrawOrderedElementsSecondary = false;
			getLight().setLightSource(0, 0, 0, 1, 1);
			clearAreaPoints();
			break;
		}

		Plot plot = getPlot();
		Axis axisX = plot.getXAxis(0);
		// The X info is rebuilt only when the scale type no longer matches, so an unchanged type
		// keeps the existing object across init calls.
		if (m_infoX == null || !m_infoX.checkType(axisX.getScaleType()))
		{
			m_infoX = createAxisInfo(axisX.getScaleType());
		}

		// Every axis and wall is pre-initialized before any axis init runs.
		m_infoX.preInit(axisX);
		m_infoY.preInit(plot.getYAxis(0));
		m_infoZ.preInit(plot.getZAxis(0));
		m_wallFloor.init(plot.getFloor());
		m_wallSide.init(plot.getWalls());
		m_wallBack.init(plot.getWalls());

		m_infoX.init();
		m_infoY.init();
		m_infoZ.init();
	}

	public boolean isPaintable()
	{
		return !viewPortIsEmpty();
	}

	// PROTECTED
	void drawElements(com.f1j.chart.threed.paint.DC dc, SelectionInfo selection)
	{
		// Painter's order: later draws cover earlier ones. Wall fills sit under grid and axis
		// lines, wall outlines come before the data, and ticks and labels are drawn last so no
		// data covers them.
		drawWallsAndFloor(dc, selection, true);  // fill
		drawAxisGrid(dc, selection);

		drawAxisLines(dc, selection, true);
		drawAxisLines(dc, selection, false);

		drawWallsAndFloor(dc, selection, false); // lines

		drawOrderedElements(dc, selection);

		drawAxisAndTicks(dc, selection);
		drawAxisLabels(dc, selection);
	}

	// PROTECTED
	AreaPoints getAreaPoints()
	{
		return m_areaPoints;
	}

	AxisSeriesInfo getAxisSeriesInfo(int nIndex)
	{
		return (AxisSeriesInfo) m_seriesInfos.getObject(nIndex);
	}

	// PROTECTED
	AxisInfo getXAxisInfo4Series(Series series)
	{
		return m_infoX;
	}

	// PROTECTED
	AxisInfo getYAxisInfo()
	{
		return m_infoY;
	}

	AxisInfo getYAxisInfo4Series(Series series)
	{
		return m_infoY;
	}

	AxisInfo getZAxisInfo4Series(Series series)
	{
		return m_infoZ;
	}

	// PROTECTED
	WallInfo getPrimaryWall(AxisInfo info)
	{
		// The Y axis maps to the side wall and the others to the floor. For the secondary wall, Z
		// maps to the side wall and the others to the back wall.
		return isYInfo(info) ? m_wallSide : m_wallFloor;
	}

	WallInfo getSecondaryWall(AxisInfo info)
	{
		return isZInfo(info) ? m_wallSide : m_wallBack;
	}

	boolean isFloorViewable()
	{
		// setWorldCube swaps floor and side in horizontal layout, so a different facet of the
		// floor faces the viewer.
		return (m_bVertical ? m_wallFloor.getTopFacet()
				: m_wallFloor.getRightFacet()).isViewable();
	}

	boolean isLabelsSwitched(AxisInfo infoY)
	{
		return isTickSwitched(infoY); // check if ticks are switched
	}

	// PROTECTED
	boolean isTickSwitched(AxisInfo info)
	{
		// X and Z ticks are never switched. Y ticks switch only on a vertical Y axis in the even
		// rotation quadrants 2, 4, 6 and 8.
		boolean bSwitched = false;

		if (isXInfo(info))
		{
			bSwitched = false;
		}
		else if (isYInfo(info))
		{
			if (info.m_bVertical)
			{
				short nQuadrant = getRotationQuadrant(true);
				bSwitched = (nQuadrant == 2) || (nQuadrant == 4)
						|| (nQuadrant == 6) || (nQuadrant == 8);
			}
		}
		return bSwitched;
	}

	// PROTECTED
	boolean isXInfo(AxisInfo info)
	{
		return (info == m_infoX);
	}

	// PROTECTED
	boolean isYInfo(AxisInfo info)
	{
		return (info == m_infoY);
	}

	// PROTECTED
	boolean isZInfo(AxisInfo info)
	{
		return (info == m_infoZ);
	}

	// PROTECTED
	void layoutElements(com.f1j.chart.threed.paint.DC dc)
	{
		layoutWorld(dc);
		layoutAxes(dc);
		layoutSeries(dc);

		// axis scales checks
		com.f1j.paint.DC dcBase = dc.getDC2();
		m_infoX.layout(dcBase);
		m_infoY.layout(dcBase);
		m_infoZ.layout(dcBase);

		if (m_painter.isAdjustTextIntersect())
		{
			// The X title is checked against the Y and Z titles. Both arrays are returned by the
			// release call with count 2.
			Array caX = m_painter.getGlobalArray();
			Array caYZ = m_painter.getGlobalArray();
			if (m_infoX.m_titleInfo.isVisible())
			{
				caX.add(m_infoX.m_titleInfo);
			}
			if (m_infoY.m_titleInfo.isVisible())
			{
				caYZ.add(m_infoY.m_titleInfo);
			}
			if (m_infoZ.m_titleInfo.isVisible())
			{
				caYZ.add(m_infoZ.m_titleInfo);
			}

			m_painter.checkAxisTitleIntersection(dcBase, caX, caYZ);
			m_painter.releaseGlobalArrays(2);
		}
	}

	void setWorldCube(DC dcBase)
	{
		super.setWorldCube(dcBase);

		// set the walls' corners in their position
		Point ptWorldMin = getWorldMin();
		Point ptWorldMax = getWorldMax();

		WallInfo wallPrim0;
		WallInfo wallPrim1;

		// Vertical layout puts the side wall at wallPrim0 and the floor at wallPrim1; horizontal
		// layout swaps them.
		if (m_bVertical)
		{
			wallPrim0 = m_wallSide;
			wallPrim1 = m_wallFloor;
		}
		else
		{
			wallPrim0 = m_wallFloor;
			wallPrim1 = m_wallSide;
		}

		// wallPrim1 lies in the plane y = world minimum.
		wallPrim1.set(dcBase, ptWorldMin.x, ptWorldMax.x, ptWorldMin.y,
				ptWorldMin.y, ptWorldMin.z, ptWorldMax.z);

		short nQuadrant = getRotationQuadrant(true);
		// Quadrants above 4 put wallPrim0 at the maximum x, the others at the minimum.
		float fX = (nQuadrant > 4) ? ptWorldMax.x : ptWorldMin.x;
		wallPrim0.set(dcBase, fX, fX, ptWorldMin.y, ptWorldMax.y, ptWorldMin.z,
				ptWorldMax.z);

		// Quadrants 1, 2, 7 and 8 put the back wall at the minimum z; quadrants 3 to 6 put it at
		// the maximum.
		float fZ = (nQuadrant < 3 || nQuadrant > 6) ? ptWorldMin.z
				: ptWorldMax.z;
		m_wallBack.set(dcBase, ptWorldMin.x, ptWorldMax.x, ptWorldMin.y,
				ptWorldMax.y, fZ, fZ);
	}

	void setViewPort(DC dcBase, Rectangle rectangle)
	{
		super.setViewPort(dcBase, rectangle);

		// Walls are projected again after every viewport change so they match it.
		m_wallFloor.toDevice(dcBase);
		m_wallSide.toDevice(dcBase);
		m_wallBack.toDevice(dcBase);
	}

	// PRIVATE
	private void clearAreaPoints()
	{
		if (m_areaPoints != null)
		{
			m_areaPoints.clear();
			m_areaPoints = null;
		}
	}

	// PRIVATE
	private AxisInfo createAxisInfo(short nScaleType)
	{
		switch (nScaleType)
		{
		// An unknown scale type gives null.
		default:
			return null;
		case 1:
			return new ValueAxisInfo(this);
		case 0:
		case 2:
			return new CategoryAxisInfo(this);
		case 3:
			return new SeriesAxisInfo(this);
		}
	}

	// PRIVATE
	private void drawAxisAndTicks(com.f1j.chart.threed.paint.DC dc,
			SelectionInfo selection)
	{
		com.f1j.paint.DC dcBase = dc.getDC2();

		m_infoX.drawAxis(dcBase, selection);
		m_infoY.drawAxis(dcBase, selection);
		m_infoZ.drawAxis(dcBase, selection);
	}

	// PRIVATE
	private void drawAxisGrid(com.f1j.chart.threed.paint.DC dc,
			SelectionInfo selection)
	{
		com.f1j.paint.DC dcBase = dc.getDC2();

		m_infoX.drawGrid(dcBase, selection);
		m_infoY.drawGrid(dcBase, selection);
		m_infoZ.drawGrid(dcBase, selection);
	}

	// PRIVATE
	private void drawAxisLabels(com.f1j.chart.threed.paint.DC dc,
			SelectionInfo selection)
	{
		com.f1j.paint.DC dcBase = dc.getDC2();
		m_infoX.drawLabels(dcBase, selection);
		m_infoY.drawLabels(dcBase, selection);
		m_infoZ.drawLabels(dcBase, selection);
	}

	// PRIVATE
	private void drawAxisLines(com.f1j.chart.threed.paint.DC dc,
			SelectionInfo selection, boolean bPrimaryAxisLines)
	{
		com.f1j.paint.DC dcBase = dc.getDC2();

		m_infoX.drawAxisLines(dcBase, selection, bPrimaryAxisLines);
		m_infoY.drawAxisLines(dcBase, selection, bPrimaryAxisLines);
		m_infoZ.drawAxisLines(dcBase, selection, bPrimaryAxisLines);
	}

	// PRIVATE
	private void drawWallsAndFloor(com.f1j.chart.threed.paint.DC dc,
			SelectionInfo selection, boolean bFillPolygons)
	{
		// walls should be flat, so remove light
		dc.setLight(null);

		if (isFloorViewable())
		{
			if (bFillPolygons)
			{
				m_wallFloor.drawFill(dc, selection);
			}
			else
			{
				m_wallFloor.drawPen(dc);
			}
		}

		if (bFillPolygons)
		{
			m_wallSide.drawFill(dc, selection);
			m_wallBack.drawFill(dc, selection);
		}
		else
		{
			m_wallSide.drawPen(dc);
			m_wallBack.drawPen(dc);
		}

		dc.setLight(getLight());
	}

	// PRIVATE
	private void getAxisTitleInsets(com.f1j.paint.DC dc, Rect rcInsets)
	{
		// set the insets according to the titles
		m_infoX.m_titleInfo.getInsets(dc, rcInsets);
		m_infoY.m_titleInfo.getInsets(dc, rcInsets);
		m_infoZ.m_titleInfo.getInsets(dc, rcInsets);
	}

	// PRIVATE
	private void initAreaPoints()
	{
		if (m_areaPoints == null)
		{
			m_areaPoints = new AreaPoints();
		}
	}

	// PRIVATE
	private void layoutAxes(com.f1j.chart.threed.paint.DC dc)
	{
		com.f1j.paint.DC dcBase = dc.getDC2();
		Rect rcGlobal = m_painter.getGlobalRect();

		// The initial pass (null rect) always sets the viewport from the full bounds.
		positionAxes(dc, null);

		// get insets for the axis: in particular for tick labels

		// check the size of the Y axis and its labels
		m_infoY.initScale(dcBase);
		m_infoY.getInsets(dcBase, rcGlobal);

		// check the size of the Z axis and its labels
		m_infoZ.initScale(dcBase);
		m_infoZ.getInsets(dcBase, rcGlobal);

		positionAxes(dc, rcGlobal);

		// check the size of the X axis and its labels
		m_infoX.initScale(dcBase);

		// check for X overhang due to axis staggering
		if (m_bVertical)
		{
			Rect rcCustom = m_painter.getGlobalRect();
			m_infoX.getInsets(dcBase, rcCustom);

			// measure how much we overhang
			// the values can only be 0 or positive
			int iX0 = Math.max(0, rcCustom.left - rcGlobal.left);
			int iX1 = Math.max(0, rcCustom.right - rcGlobal.right);
			// Balances the getGlobalRect taken for rcCustom; rcGlobal is released further down.
			m_painter.releaseGlobalRect();

			// if we overhang, then reposition the axes and re-calc X axis
			// insets
			if ((iX0 > 0) || (iX1 > 0))
			{
				// get the new insets
				m_infoX.getInsets(dcBase, rcGlobal);

				// move the axes to account for the new overhang
				positionAxes(dc, rcGlobal);

				// recalc the scale now that the axis is in place
				m_infoX.initScale(dcBase);
			}
		}

		// get insets for the axis (in particular for tick labels)
		m_infoX.getInsets(dcBase, rcGlobal);

		boolean bChanged = positionAxes(dc, rcGlobal);

		// reposition once more; size the titles if the rect changed
		if (positionAxes(dc, rcGlobal) || bChanged)
		{
			sizeAxisTitles(dcBase);
		}

		m_painter.releaseGlobalRect();

		// check for co-mingling of axis elements
		m_infoX.checkIntersection(dc);
		m_infoY.checkIntersection(dc);
		m_infoZ.checkIntersection(dc);
	}

	// PRIVATE
	private boolean positionAxes(com.f1j.chart.threed.paint.DC dc, Rect rcGlobal)
	{
		// changed is judged against the rectangle obtained here, before m_internalRect is reset.
		Rectangle rectGlobal = m_painter.getGlobalRectangle(m_internalRect);

		// Bounds are reset on each call so the insets below are applied once, not compounded
		// across calls.
		m_internalRect.setBounds(this);

		boolean bInitial = (rcGlobal == null);
		if (!bInitial)
		{
			// remove some more space for the title labels.
			Rect rcInsets = m_painter.getGlobalRect();
			getAxisTitleInsets(dc.getDC2(), rcInsets);
			m_internalRect.inset(rcInsets);
			m_painter.releaseGlobalRect();

			m_internalRect.inset(rcGlobal);
		}

		// The initial call always counts as changed.
		boolean changed = bInitial || !rectGlobal.equals(m_internalRect);
		if (changed)
		{
			// set initial view port
			setViewPort(dc, m_internalRect);

			if (getThreed().doWorldFillPlot())
			{
				// find the best place for the world corners

				// The size of the plot rect depends upon the size of the world
				// cube, but the size of the world cube depends upon the plot
				// rect.
				//
				// The following dance finds a set-point for the size of the
				// world
				// cube that results in a plot rect that results in a world cube
				// that is the same size as the previous steps world cube (hence
				// the process is repeatable).
				//
				// This is necessary so that we can scale the GDI device to make
				// the plot fill the axis rectangle properly.

				final int kMaxAttempts = 3;

				int nAttempt = 0;
				// Capped at three passes, and stops early once the viewport is empty. Example: an
				// internal width of 400 over world bounds of 320 gives a scale of 1.25, so an x
				// max of 0.5 becomes 0.625.
				while ((nAttempt < kMaxAttempts) && !viewPortIsEmpty())
				{
					calculateWorldBounds(rectGlobal);

					// scale up the size of the plot to enlarge in plot rect
					float flScaleX = (float) m_internalRect.width
							/ rectGlobal.width;
					float flScaleY = (float) m_internalRect.height
							/ rectGlobal.height;

					// scale the world cube
					Point ptMax = getWorldMax();
					float flX = ptMax.x * flScaleX;
					float flY = ptMax.y * flScaleY;
					setWorldCoordinates(dc, flX, flY, ptMax.z);
					setViewPort(dc, m_internalRect);
					nAttempt++;
				}
			}

			// set the axis position and ranges
			m_infoX.segment2World(dc, bInitial);
			m_infoY.segment2World(dc, bInitial);
			m_infoZ.segment2World(dc, bInitial);
		}

		m_painter.releaseGlobalRectangle();

		return changed;
	}

	// PRIVATE
	private void layoutWorld(com.f1j.chart.threed.paint.DC dcBase)
	{
		// check to see if bar and surface plots should be
		// spaced according to categories or series

		Threed threed = getThreed();
		PlotGroup plotGroup = getPrimaryPlotGroup();

		// if the data plots are clustered (either by threed or
		// primary plot group), then
		// the the world space must be divided by series
		boolean bShouldClusterPoints = (m_bClustered || plotGroup.doStack());

		int nSize = getSize();
		int nCharCount; // width
		int nValueCount; // height
		int nSeriesCount; // depth
		if (getChart().isXValueScale())
		{
			nCharCount = getChart().getMaxDataPointCount();
			nValueCount = nCharCount;
			nSeriesCount = nSize;
			if (bShouldClusterPoints)
			{
				nSeriesCount = 1;
			}
			else
			{
				// Height averages points and series. Example: 10 points and 4 series give 7.
				nValueCount = (nCharCount + nSeriesCount) / 2;
			}
		}
		else
		{
			nCharCount = m_infoX.m_scale.getMajorDivisionsForLayout();
			nValueCount = nCharCount;
			nSeriesCount = nSize;

			if (m_infoX.m_bCrossBetween)
			{
				if (bShouldClusterPoints)
				{
					nSeriesCount = 1;
				}
				else
				{
					nValueCount = (nCharCount + nSeriesCount) / 2;
				}
			}
			else
			{
				if (bShouldClusterPoints)
				{
					nSeriesCount = 1;
					// Points sit on division edges, so n categories span n - 1 intervals, with a
					// minimum of 1. Example: 5 gives 4.
					nValueCount = Math.max(nCharCount - 1, 1);
				}
				else
				{
					// Example: 5 categories and 3 series give (5 + 3 - 1) / 2 = 3.
					nValueCount = Math.max(
							(nCharCount + nSeriesCount - 1) / 2, 1);
				}
			}
		}

		if (getChartType() == 13)
		{
			--nSeriesCount;
		}

		// Make short axes the same width as long.
		int nMax = Math.max(nCharCount, nSeriesCount);
		// The longer of width and depth maps to a half extent of 0.5. Example: 10 categories and 4
		// series give 0.5 and 0.2.
		float fCharCount = nCharCount * 0.5f / nMax;
		float fValueCount = nValueCount * 0.5f / nMax;
		float fSeriesCount = nSeriesCount * 0.5f / nMax;

		// drawing area itself remains the same because its edge is defined by
		// the axis labels.
		// It is just how we set up the coordinate system for the threed
		// objects.
		if (!threed.doWorldFillPlot())
		{
			if (m_bClustered)
			{
				float flFactor = plotGroup.getXGapRatio() / 100.0f;
				fSeriesCount *= (nSeriesCount + threed.getZGapRatio() / 100.0f)
						/ (nSize + flFactor);
			}

			if (threed.doAutoScaling())
			{
				// Auto scaling follows the plot aspect. Example: vertical, 300 high and 600 wide,
				// gives a factor of 0.5.
				fValueCount *= (m_bVertical) ? (float) height / width
						: (float) width / height;
			}
			else
			{
				fValueCount *= (threed.getHeightRatio() / 100.0f);
			}

			fSeriesCount *= threed.getDepthRatio() / 100.0f;
		}

		float fX = fCharCount;
		float fY = fValueCount;
		float fZ = fSeriesCount;
		// Horizontal charts swap the roles of the category and value extents.
		if (!m_bVertical)
		{
			fX = fY;
			fY = fCharCount;
		}

		setWorldCoordinates(dcBase, fX, fY, fZ);
	}

	// PRIVATE
	private void sizeAxisTitles(com.f1j.paint.DC dc)
	{
		m_infoX.m_titleInfo.preLayout(dc);
		m_infoY.m_titleInfo.preLayout(dc);
		m_infoZ.m_titleInfo.preLayout(dc);
	}

	// PRIVATE
	private void setTransform()
	{
		Threed threed = getThreed();
		Transform transformation = getTransform();
		// The model stack is cleared so repeated layouts do not stack transforms.
		transformation.clearModelStack();
		transformation.calcRotationMatrix();

		// set perspective descriptor
		Point ptMin = getWorldMin();
		Point ptMax = getWorldMax();
		float fDistance = ptMax.x + ptMax.z;
		// The distance percent is clamped to at least 1. Example: a distance of 50 gives a
		// multiplier of 2, and extents of 0.5 and 0.2 give an eye distance of 1.4.
		float fMult = 100.0f / Math.max(threed.getDistance(), 1);
		fDistance *= fMult;
		transformation.calcDistanceMatrix(0, 0, -fDistance);
		transformation.frustum(ptMin, ptMax, fMult);

		transformation.pushDistanceMatrix();
		transformation.pushRotationMatrix();
	}

	// PRIVATE
	private void setWorldCoordinates(com.f1j.chart.threed.paint.DC dcBase,
			float x, float y, float z)
	{
		Block world = getWorld();
		// The world is symmetric about the origin; x, y and z are half extents.
		world.setMin(-x, -y, -z);
		world.setMax(x, y, z);

		// Walls and transform are recomputed whenever the world changes.
		setWorldCube(dcBase);
		setTransform();
	}
}
