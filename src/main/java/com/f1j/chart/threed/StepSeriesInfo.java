/*
 * Lays out a step series as one 3D area polygon. Each data point adds a flat step from a left edge
 * to a right edge at two heights, its Y value and its extra value. The upper edge fills the vertex
 * array from the front and the lower edge fills it from the back, so the points form a closed
 * outline. The outline is then turned into a block, with data label positions computed along the
 * way.
 */
package com.f1j.chart.threed;

import com.f1j.chart.Painter;
import com.f1j.chart.PlotValue;
import com.f1j.chart.PlotValues;
import com.f1j.chart.Series;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Point;

class StepSeriesInfo extends AreaSeriesInfo
{
	StepSeriesInfo( Painter painter )
	{
		super( painter );
	}

	public boolean checkType( Series series )
	{
		return series.getType() == 3;
	}
		
	public void layout( DC dc )
	{
		AxisInfo xAxis = getXAxisInfo();
		AxisInfo yAxis = getYAxisInfo();
		PlotValues plotValues = getPlotValues();
		AreaPoints areaPoints = getAxisPlotInfo().getAreaPoints();
		// Each point needs 4 vertices: two on the upper edge and two on the lower edge.
		areaPoints.init( getSize() * getVerticesPerDataPoint(), true );
		Point renderingZ = areaPoints.getZCoordinates();
		float dataPointLabelY = 0;
		float left = 0;
		float right = 0;
		float leftBottom = 0;
		float rightBottom = 0;
		float dataPointLabelX = 0;
		int leftBottomIndex = 0;
		// Example with 3 points: 12 vertices. Point 0 uses 0,1 and 11,10; point 1 uses 2,3 and
		// 9,8; and so on toward the middle.
		int rightBottomIndex = getSize() * 4 - 1;
		double xPlot;
		PlotValue plotValue;
		com.f1j.chart.Chart pChart;
		//	compute z coordinates
		computeZCoordinates( renderingZ );
		boolean bResult = false;
		// check if excel value-scale type is being emulated...
		pChart = getChart();
		boolean bIsValueScale = pChart.isXValueScale();
		// val steps by 2 up to twice the size, so the loop runs once per point; seriesPoint is the
		// actual point index.
		for( int val = 0, seriesPoint = 0; val < getSize() * 2; val += 2 )
		{
			plotValue = plotValues.getValue( seriesPoint );
			xPlot = plotValue.getXValue();
			// On a value scale the first step starts at division 0 and each step ends at its x
			// value. Otherwise a step spans divisions xPlot to xPlot+1. Every later step begins
			// where the previous one ended, so the steps join up.
			if( bIsValueScale )
			{
				if( seriesPoint == 0 )
				{
					left = xAxis.getPointOfDivision( 0 );
				}
				else
				{
					left = right;
				}
				right = xAxis.getPointOfValue( xPlot, false );
			}
			else
			{
				if( seriesPoint == 0 )
				{
					left = xAxis.getPointOfDivision( xPlot );
				}
				else
				{
					left = right;
				}
				right = xAxis.getPointOfDivision( xPlot + 1 );
			}
			dataPointLabelX  = ( left + right ) * 50 / 100;
			leftBottom = yAxis.getPointOfValue( plotValue.getYValue(), false );
			rightBottom = yAxis.getPointOfValue( plotValue.getExtraValue(), false );
			// Keeps leftBottom as the larger coordinate, so the upper and lower edges never cross.
			if( rightBottom > leftBottom )
			{
				// swap values
				float temp = leftBottom;
				leftBottom = rightBottom;
				rightBottom = temp;
			}
			else if( rightBottom == leftBottom )
			{
				//For the case the two points (left and right) have the same value
				//make sure the areapolygon is not degenerate...
				leftBottom += 0.0000001f;
			}
			dataPointLabelY = ( leftBottom + rightBottom ) * 50 / 100;
			areaPoints.setPoint( leftBottomIndex, left, leftBottom );
			areaPoints.setPoint( leftBottomIndex + 1, right, leftBottom );
			areaPoints.setPoint( rightBottomIndex, left, rightBottom );
			areaPoints.setPoint( rightBottomIndex - 1, right, rightBottom );
			// update data label coordinates
			bResult |= layoutAreaLabel( dc, renderingZ, dataPointLabelX, dataPointLabelY, seriesPoint );
			leftBottomIndex += 2;
			rightBottomIndex -= 2;
			++seriesPoint;
		}
		if( xAxis.m_bReversed )
		{
			areaPoints.finish( false );
		}
		areaPoints.createBlock( true );
		finishLayout( dc, areaPoints, bResult );
	}
	
	short getVerticesPerDataPoint()
	{
		return( short )4;
	}
}
