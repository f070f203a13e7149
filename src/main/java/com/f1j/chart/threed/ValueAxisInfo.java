/*
 * Maps numeric values onto the x or y coordinate of a 3D axis, chosen by m_bVertical. A value
 * becomes its scale percentage times the axis's 3D length, measured from min, or from max when
 * reversed, and is then clamped to the axis. Ticks and labels take their values from the scale's
 * major or minor values and go through the same mapping. It accepts axis type 1.
 */
package com.f1j.chart.threed;

import com.f1j.chart.AxisInfoDelegate;
import com.f1j.chart.ValueAxisInfoDelegate;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;

class ValueAxisInfo extends AxisInfo
{
	ValueAxisInfo( AxisPlotInfo axisPlotInfo )
	{
		super( axisPlotInfo );
	}

	public boolean checkType( short type )
	{
		return type == 1;
	}

	public AxisInfoDelegate createDelegate()
	{
		return new ValueAxisInfoDelegate( this );
	}

	public short getLabelPositionType()
	{
		short labelPositionType = super.getLabelPositionType();
		if( labelPositionType != 0 )
		{
			// Any non-zero label position is collapsed to 3 for this axis.
			labelPositionType = 3;
		}
		return labelPositionType;
	}

	public boolean isTitleViewable()
	{
		return m_bVisible;
	}

	public boolean isVerticalForTickLabelsForInit()
	{
		return m_axis.isVertical();
	}

	void adjustParallelPosition( Point point, float parallelPosition )
	{
		if( m_bVertical )
		{
			point.y = parallelPosition;
		}
		else
		{
			point.x = parallelPosition;
		}
	}

	void afterWorldPosition( boolean bUpdateAXISLINE_TextFlags )
	{
		if( bUpdateAXISLINE_TextFlags )
		{
			if( isUsePerspective() )
			{
				// With perspective on and tick labels not vertical, ticks and labels switch sides
				// whenever the elevation is negative.
				if( !computeVerticalForTickLabels() )
				{
					m_bTickSwitched = m_bLabelsSwitched = getElevation() < 0;
				}
			}
		}
	}

	void checkIntersection( DC dc )
	{
	}

	Point getGridVertex2( Facet facet, boolean bOpposite )
	{
		// we want the vertex inner 'horizontalish' to the center.
		// this differs from what getMinVertex() and getMaxVertex() returns
		return( !bOpposite ) && m_bVertical ? facet.getVertex( 1 ) : facet.getVertex( 3 );
	}

	float getLengthOfDivision( double divisionValue )
	{
		return 0;
	}

	float getMin()
	{
		Point minVertex = getMinVertex();
		return m_bVertical ? minVertex.y : minVertex.x;
	}

	float getMax()
	{
		Point maxVertex = getMaxVertex();
		return m_bVertical ? maxVertex.y : maxVertex.x;
	}

	float getPointOfDivision( double divisionValue )
	{
		// The division is truncated to an int and treated as a major tick number.
		return getPointOfValueForTick( ( int )divisionValue, true );
	}

	float getPointOfIntersection()
	{
		// get scaled value of a division using the Intersection of the Other axis
		return getPointOfValue( m_scale.getIntersectionForLayout(), true );
	}

	float getPointOfValue( double value, boolean bCheckInBounds )
	{
		// the value is always kept within the axis bounds
		boolean bBound = true;
		// Example: percent 0.25 of length 8 on an axis from 2 to 10 gives 4, or 8 when reversed;
		// the result is then clamped to the range 2 to 10.
		float length = ( float )( m_scale.getPercentOfValue( value, bBound ) * getLength3D() );
		float min = getMin();
		float max = getMax();
		float itop = m_bReversed ? max - length : min + length;
		if( bBound )
		{
			itop = ( float )com.f1j.math.Math.bound( min, itop, max );
		}

		return itop;
	}

	float getPointOfValueForLabel( int labelNumber, int firstLabelId )
	{
		return getPointOfValueForTick( labelNumber, true );
	}

	float getPointOfValueForTick( int tickNumber, boolean bMajorTick )
	{
		double value;
		// Major ticks read their value from the scale's values and minor ticks from its minor
		// value list.
		if( bMajorTick )
		{
			value = m_scale.getValue( 0, tickNumber ).getNumber();
		}
		else
		{
			value = m_scale.getMinorValues().getValue( tickNumber );
		}
		return getPointOfValue( value, true );
	}

	float getPointOfValueForAxisLine( double value )
	{
		return getPointOfValue( value, true );
	}
}
