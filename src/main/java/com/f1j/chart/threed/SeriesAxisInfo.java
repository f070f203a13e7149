/*
 * Positions points along the depth (z) axis of a 3D axis plot, treating categories as equal
 * divisions of the axis's 3D length. It accepts axis type 3 and uses a category delegate. The
 * tick, label and axis-line helpers all reduce to getPointOfDivision, or to the midpoint of two
 * divisions when values sit between ticks.
 */
package com.f1j.chart.threed;

import com.f1j.chart.AxisInfoDelegate;
import com.f1j.chart.CategoryAxisInfoDelegate;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;

class SeriesAxisInfo extends AxisInfo
{
	SeriesAxisInfo( AxisPlotInfo axisPlotInfo )
	{
		super( axisPlotInfo );
	}

	public boolean checkType( short type )
	{
		return type == 3;
	}

	public AxisInfoDelegate createDelegate()
	{
		return new CategoryAxisInfoDelegate( this );
	}

	public short getLabelPositionType()
	{
		short labelPositionType = super.getLabelPositionType();
		// Any non-zero label position is collapsed to 1 for this axis.
		if( labelPositionType != 0 )
		{
			labelPositionType = 1;
		}
		return labelPositionType;
	}

	public boolean isCalculateAutoOrientation()
	{
		// Auto orientation applies only when the chart's extended features allow auto-rotated 3D
		// labels, and then only while tick labels are not vertical.
		return m_axisPlotInfo.getChart().getExtendedFeatures().isAllowAutoRotateAxisLabels3D()
			? !m_bVerticalForTickLabels : false;
	}

	public boolean isTitleViewable()
	{
		return m_bVisible && m_bLabelsVisible;
	}

	public boolean isVerticalForTickLabelsForInit()
	{
		return true;
	}

	void adjustParallelPosition( Point point, float parallelPosition )
	{
		point.z = parallelPosition;
	}

	void afterWorldPosition( boolean bUpdateAXISLINE_TextFlags )
	{
		// tick and label flags are left unchanged for the series axis
		if( bUpdateAXISLINE_TextFlags )
		{
			if( isUsePerspective() )
			{
			}
		}
	}

	void checkIntersection( DC dc )
	{
		// series axis never intersects other axes...
	}

	Point getGridVertex2( Facet facet, boolean bOpposite )
	{
		// we want the vertex inner 'horizontalish' to the center.
		// this differs from what getMinVertex() and getMaxVertex() returns
		return bOpposite ? facet.getVertex( 1 ) : facet.getVertex( 3 );
	}

	float getMin()
	{
		return getMinVertex().z;
	}

	float getMax()
	{
		return getMaxVertex().z;
	}

	float getDivisionOffset( double division )
	{
		int majorDivisionsForLayout = m_scale.getMajorDivisionsForLayout();

		// offset = division × 3D length / major divisions. Example: length 10 with 4 divisions
		// gives 2.5 for division 1.
		return( float )( ( division * getLength3D() ) / majorDivisionsForLayout );
	}

	float getLengthOfDivision( double division )
	{
		float thisTick = getPointOfDivision( division );
		float nextTick = getPointOfDivision( division + 1.0 );

		return Math.abs( nextTick - thisTick );
	}

	float getPointOfDivision( double division )
	{
		float offset = getDivisionOffset( division );

		// An unreversed axis counts down from max and a reversed one counts up from min. Example:
		// min 0, max 10, offset 2.5 gives 7.5 unreversed or 2.5 reversed.
		return m_bReversed ? getMin() + offset : getMax() - offset;
	}

	float getPointOfIntersection()
	{
		return 0;
	}

	float getPointOfValue( double value, boolean bLabel )
	{
		// In cross-between mode a value sits at the centre of its division, between the points of
		// value and value+1.
		if( m_bCrossBetween )
		{
			return getMidPointOfDivisions( value, 1 );
		}
		else
		{
			return getPointOfDivision( value );
		}
	}

	float getPointOfValueForLabel( int index, int majorUnit )
	{
		// With a major unit above 1, the label is centred on the span it covers. Example: index 2
		// with unit 3 is the midpoint of divisions 2 and 5.
		if( majorUnit == 1 )
		{
			return getPointOfValue( index, true );
		}
		else
		{
			return getMidPointOfDivisions( index, majorUnit );
		}
	}

	float getPointOfValueForTick( int index, boolean bMajorTick )
	{
		return getPointOfDivision( index );
	}

	float getPointOfValueForAxisLine( double value )
	{
		if( m_bCrossBetween )
		{
			int division = ( int )value;

			// Only exact half values take the midpoint path; for example 2.5 becomes the midpoint
			// of divisions 2 and 3.
			if( division + 0.5 == value )
			{
				return getMidPointOfDivisions( division, 1 );
			}
		}

		return getPointOfDivision( value );
	}

	private float getMidPointOfDivisions( double division, int count )
	{
		return( getPointOfDivision( division ) + getPointOfDivision( division + count ) ) / 2;
	}
}
