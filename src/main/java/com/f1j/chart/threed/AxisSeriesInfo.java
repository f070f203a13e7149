/*
 * Abstract base for one series of a 3-D axis chart, shared by the concrete series kinds. It
 * reaches its AxisPlotInfo by casting the generic plot info, and asks that plot for the X, Y and Z
 * axis info to use for its own series. From those it derives the depth band that a series occupies
 * and the face of a solid that faces the viewer. It also places area data labels at a chosen depth
 * and queues them in the plot's draw order.
 */
package com.f1j.chart.threed;

import com.f1j.chart.Painter;
import com.f1j.chart.PlotGroup;
import com.f1j.chart.Threed;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.paint.Polygon;

/**
 * Contains the display properties of a series for an axis chart selected in chart view. 
 */

abstract class AxisSeriesInfo extends SeriesInfo
{
	AxisSeriesInfo(Painter painter)
	{
		super(painter);
	}

	// PROTECTED
	AxisPlotInfo getAxisPlotInfo()
	{
		return (AxisPlotInfo) getPlotInfo();
	}

	// PROTECTED
	Polygon getElevationPolygon(Solid solid, int nUR_LL, int nLL_UR)
	{
		// Elevations from nUR_LL to nLL_UR inclusive choose neither face, so the result stays
		// null; it is also null when the chosen face is not viewable.
		int nElevation = getElevation();
		Polygon result = null;
		if (nElevation < nUR_LL)
		{
			if (solid.getBottomFacet().isViewable())
			{
				result = solid.getBottomDevicePolygon(true);
			}
		}
		else if (nElevation > nLL_UR)
		{
			if (solid.getTopFacet().isViewable())
			{
				result = solid.getTopDevicePolygon(true);
			}
		}
		return result;
	}

	// PROTECTED
	Facet getRotationFacet90(Solid solid)
	{
		Facet result = null;
		// Quadrants 2, 3 and 4 map to the right, back and left faces; any other quadrant falls
		// back to the front face.
		switch (getRotationQuadrant(false))
		{
		default:
			result = solid.getFrontFacet();
			break;
		case 2:
			result = solid.getRightFacet();
			break;
		case 3:
			result = solid.getBackFacet();
			break;
		case 4:
			result = solid.getLeftFacet();
			break;
		}
		return result;
	}

	// PROTECTED
	Polygon getRotationPolygon90(Solid solid)
	{
		Polygon result = null;
		// Uses the same quadrant-to-face mapping as getRotationFacet90, but returns device
		// polygons.
		switch (getRotationQuadrant(false))
		{
		default:
			result = solid.getFrontDevicePolygon(true);
			break;
		case 2:
			result = solid.getRightDevicePolygon(true);
			break;
		case 3:
			result = solid.getBackDevicePolygon(true);
			break;
		case 4:
			result = solid.getLeftDevicePolygon(true);
			break;
		}
		return result;
	}

	// PROTECTED
	AxisInfo getXAxisInfo()
	{
		return getAxisPlotInfo().getXAxisInfo4Series(m_series);
	}

	// PROTECTED
	AxisInfo getYAxisInfo()
	{
		return getAxisPlotInfo().getYAxisInfo4Series(m_series);
	}

	// PROTECTED
	AxisInfo getZAxisInfo()
	{
		return getAxisPlotInfo().getZAxisInfo4Series(m_series);
	}

	// PROTECTED
	void computeZCoordinates(Point ptZ)
	{
		Threed threed = getThreed();
		PlotGroup group = getPlotGroup();
		AxisPlotInfo plotInfo = getAxisPlotInfo();
		AxisInfo info = getZAxisInfo();

		// check per series or per category format
		boolean bShouldClusterPoints = (plotInfo.m_bClustered || group.doStack());
		// Clustered or stacked series share one slot spanning the whole axis, so index 0 is used
		// and the slot length is the full 3-D length.
		int nLayoutIndex = (bShouldClusterPoints) ? 0 : getLayoutIndex();

		float fLength = (bShouldClusterPoints) ? info.getLength3D()
				: info.getLengthOfDivision(nLayoutIndex);
		float fMid = info.getPointOfDivision(nLayoutIndex);

		// bars are full width by default
		float fZWidth = fLength / (1 + threed.getZGapRatio() / 100.0f);
		float fMargin = (fLength - fZWidth) * .5f;
		float fZHigh = (info.m_bReversed) ? fMid + fMargin + fZWidth : fMid - fMargin;
		float fZLow = fZHigh - fZWidth;
		ptZ.x = fZHigh;
		ptZ.y = fZLow;
	}

	// PROTECTED
	boolean layoutAreaLabel(com.f1j.chart.threed.paint.DC dc,
			Point ptDataLabel, float x, float y, int nPointIndex)
	{
		boolean bLaidOut = false;

		DataLabelInfo labelInfo = getPointLabelInfo3D(nPointIndex);
		if (labelInfo.isVisible())
		{
			// representative Z coordinate of an area is whichever of its
			// high or low Z coordinate has the smaller view distance
			float vecDepth = ptDataLabel.x;
			if (isUsePerspective())
			{
				float fDepthLow = ptDataLabel.y;
				// On a tie the low Z is chosen, because the test keeps the high Z only when it is
				// strictly nearer.
				if (!(dc.viewDistance(x, y, vecDepth) < dc.viewDistance(x, y,
						fDepthLow)))
				{
					vecDepth = fDepthLow;
				}
			}

			labelInfo.layoutCentered(dc, x, y, vecDepth);
			bLaidOut = true;
		}

		return bLaidOut;
	}

	// PROTECTED
	void finishLayoutAreaLabels(Solid gcSolid, boolean bDrawValues)
	{
		if (bDrawValues)
		{
			AxisPlotInfo info = getAxisPlotInfo();

			// Labels get a view distance just below the solid's, so their distances differ from
			// the solid's in the draw order.
			float flViewDistance = gcSolid.getViewDistance() - 0.0000001f;

			for (int nIndex = 0; nIndex < getSize(); ++nIndex)
			{
				DataLabelInfo labelInfo = getPointLabelInfo3D(nIndex);
				if (labelInfo.isVisible())
				{
					labelInfo.setViewDistance(flViewDistance);
					info.addToDrawOrder(labelInfo);
				}
			}
		}
	}
}
