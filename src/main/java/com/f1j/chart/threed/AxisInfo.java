package com.f1j.chart.threed;

import com.f1j.chart.AxisInfoBase;
import com.f1j.chart.AxisTitleInfo;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Segment;
import com.f1j.paint.Rect;
import com.f1j.util.F1Exception;

/**
 * Base of the axes of a 3D axis plot. The axis is an edge of the world cube (m_segment3D, from its
 * min to its max vertex); its projection onto the device is the 2D segment the base class draws
 * and lays ticks and labels along. Positions along the axis are world coordinates: the subclass
 * maps values, ticks and divisions onto the coordinate that runs along its edge. Grid lines and
 * axis lines run across the two walls that meet the axis (see AxisPlotInfo.getPrimaryWall), one
 * segment on each.
 */
abstract class AxisInfo extends AxisInfoBase
{
	AxisPlotInfo m_axisPlotInfo;
	private Segment m_segment3D = new Segment();
	// scratch points for the grid and tick coordinates
	private Point m_point1 = new Point();
	private Point m_point2 = new Point();

	AxisInfo( AxisPlotInfo axisPlotInfo )
	{
		super( axisPlotInfo.m_painter );
		m_axisPlotInfo = axisPlotInfo;
	}

	/**
	 * Sets the along-axis coordinate of the point to the position.
	 */
	abstract void adjustParallelPosition( Point point, float parallelPosition );

	/**
	 * Called once the axis has its place in the world; with bUpdateFlags the tick and label
	 * flags may be changed for the view.
	 */
	abstract void afterWorldPosition( boolean bUpdateFlags );

	abstract void checkIntersection( DC dc );

	/**
	 * @return the vertex of the wall face where a grid line on it ends
	 */
	abstract Point getGridVertex2( Facet facet, boolean bOpposite );

	abstract float getLengthOfDivision( double division );

	abstract float getMax();

	abstract float getMin();

	abstract float getPointOfDivision( double division );

	abstract float getPointOfIntersection();

	abstract float getPointOfValue( double value, boolean bCheckInBounds );

	abstract float getPointOfValueForAxisLine( double value );

	abstract float getPointOfValueForLabel( int index, int unit );

	abstract float getPointOfValueForTick( int index, boolean bMajorTick );

	public AxisTitleInfo createTitleInfo()
	{
		return new com.f1j.chart.threed.AxisTitleInfo( this );
	}

	public com.f1j.paint.Segment createSegment()
	{
		return new com.f1j.paint.Segment();
	}

	public void getAxisLineCoordinates( com.f1j.paint.Point ptStart, com.f1j.paint.Point ptEnd,
			double dLinePlotValue, boolean bFirst )
	{
		// The axis line is placed like a grid line, across a wall at the value where the line is
		// drawn.
		getWallLineCoordinates( ptStart, ptEnd, getPointOfValueForAxisLine( dLinePlotValue ), bFirst );
	}

	public void getGridCoordinates( com.f1j.paint.Point ptStart, com.f1j.paint.Point ptEnd,
			int nTickNum, boolean bFirst, boolean bMajor )
	{
		getWallLineCoordinates( ptStart, ptEnd, getPointOfValueForTick( nTickNum, bMajor ), bFirst );
	}

	/**
	 * The label anchor is the device point of the label's place on the axis.
	 */
	public void getLabelCoordinates( com.f1j.paint.Point pt, int nLevel, int nGroup )
	{
		// Only the group gives the place. Every level has the same anchor, and unit 1 is passed.
		getDevicePoint( getPointOfValueForLabel( nGroup, 1 ), pt );
	}

	/**
	 * A grid line is drawn in two segments, one on each wall that meets the axis.
	 */
	public int getNumSegmentsPerGridLine()
	{
		return 2;
	}

	public void getTickCoordinates( com.f1j.paint.Point ptStart, com.f1j.paint.Point ptEnd,
			int nTickNum, int nTickLen, short nStyle, boolean bMajor )
	{
		getDevicePoint( getPointOfValueForTick( nTickNum, bMajor ), ptStart );
		// The tick starts as a single point at the axis. The base class then moves the ends by the
		// length and style of the tick.
		ptEnd.set( ptStart.x, ptStart.y );
		getTickCoordinatesCartesian( ptStart, ptEnd, nTickNum, nTickLen, nStyle );
	}

	/**
	 * The title is placed from the middle of the axis as seen on the device.
	 */
	public void getTitleCoordinates( com.f1j.paint.DC dc, com.f1j.paint.Point pt )
	{
		// This uses the 2D segment, so it is right only after the segment has been synced with the
		// 3D axis.
		pt.set( ( m_segment.x1 + m_segment.x2 ) / 2, ( m_segment.y1 + m_segment.y2 ) / 2 );
	}

	public boolean isCrossBetweenForInit()
	{
		try
		{
			// If the scale throws, the axis is set up as not crossing between.
			return m_scale.isCrossBetween();
		}
		catch( F1Exception e )
		{
			return false;
		}
	}

	public boolean isLabelsSwitchedForInit()
	{
		return m_axisPlotInfo.isLabelsSwitched( this );
	}

	public boolean isReverseOrderForInit()
	{
		try
		{
			// If the scale throws, the axis is set up in normal order.
			return m_scale.isReverseOrder();
		}
		catch( F1Exception e )
		{
			return false;
		}
	}

	public boolean isTickSwitchedForInit()
	{
		return m_axisPlotInfo.isTickSwitched( this );
	}

	public boolean isVerticalForInit()
	{
		return m_axis.isVertical();
	}

	public boolean isVisibleForInit()
	{
		return m_axis.isVisible();
	}

	/**
	 * The 2D segment follows the 3D one first, as checkIntersection may have moved it.
	 */
	public void layout( com.f1j.paint.DC dc )
	{
		syncSegment();
		super.layout( dc );
	}

	/**
	 * Decides from the projected axis whether it looks vertical: steeper than 45 degrees on the
	 * device.
	 */
	boolean computeVerticalForTickLabels()
	{
		com.f1j.paint.Segment segment = m_segment3D.getDeviceSegment();
		// The comparison is strict, so an axis at exactly 45 degrees counts as horizontal. A
		// change of 10 across and 10 down gives false.
		m_bVerticalForTickLabels = Math.abs( segment.y2 - segment.y1 ) > Math.abs( segment.x2 - segment.x1 );
		return m_bVerticalForTickLabels;
	}

	int getElevation()
	{
		return m_axisPlotInfo.getElevation();
	}

	/**
	 * How far from the axis line its title starts: past the labels of the axis (their levels
	 * with the gaps between them), and the gap before the title.
	 */
	int getLabelOffsetFromAxis( com.f1j.paint.DC dc )
	{
		Rect insets = new Rect();
		getInsets( dc, insets );
		int nLabels;
		if( m_bVerticalForTickLabels )
		{
			// Switched labels sit on the other side of the axis, so the inset on that side is
			// used.
			nLabels = m_bLabelsSwitched ? insets.right : insets.left;
		}
		else
		{
			nLabels = m_bLabelsSwitched ? insets.top : insets.bottom;
		}
		// For example, 30 of label insets and a label offset of 5 put the title 35 from the axis.
		return nLabels + getLabelOffset( dc );
	}

	float getLength3D()
	{
		return getMax() - getMin();
	}

	Point getMaxVertex()
	{
		// segment2World puts the end with the larger coordinate here.
		return m_segment3D.getPoint2();
	}

	Point getMinVertex()
	{
		return m_segment3D.getPoint1();
	}

	short getRotationQuadrant( boolean bElevation )
	{
		return m_axisPlotInfo.getRotationQuadrant( bElevation );
	}

	Segment getSegment3D()
	{
		return m_segment3D;
	}

	boolean isUsePerspective()
	{
		return m_axisPlotInfo.isUsePerspective();
	}

	/**
	 * Puts the axis on its edge of the world cube for the current rotation and projects it. The
	 * edges follow the walls (AxisPlotInfo.setWorldCube): the axis that runs up stands at the
	 * front edge of the wall across x, the one across x runs along the front of the bottom, and
	 * the series axis runs along the bottom on the side away from that wall.
	 *
	 * @param bInitial the first placement of a layout, when the tick and label flags follow the
	 *                 view
	 */
	void segment2World( DC dc, boolean bInitial )
	{
		Point ptMin = m_axisPlotInfo.getWorldMin();
		Point ptMax = m_axisPlotInfo.getWorldMax();
		short nQuadrant = getRotationQuadrant( true );

		// From quadrant 5 up, the wall is at the greatest x and the other side at the least x.
		// Below 5 it is the other way round.
		float fWallX = ( nQuadrant > 4 ) ? ptMax.x : ptMin.x;
		float fOtherX = ( nQuadrant > 4 ) ? ptMin.x : ptMax.x;
		// the front is the side away from the back wall
		float fFrontZ = ( nQuadrant < 3 || nQuadrant > 6 ) ? ptMax.z : ptMin.z;

		Point ptFrom = m_segment3D.getPoint1();
		Point ptTo = m_segment3D.getPoint2();
		// The series axis is tested first. Its place does not depend on m_bVertical.
		if( m_axisPlotInfo.isZInfo( this ) )
		{
			ptFrom.set( fOtherX, ptMin.y, ptMin.z );
			ptTo.set( fOtherX, ptMin.y, ptMax.z );
		}
		else if( m_bVertical )
		{
			ptFrom.set( fWallX, ptMin.y, fFrontZ );
			ptTo.set( fWallX, ptMax.y, fFrontZ );
		}
		else
		{
			ptFrom.set( ptMin.x, ptMin.y, fFrontZ );
			ptTo.set( ptMax.x, ptMin.y, fFrontZ );
		}

		// The projection must come before the sync, which reads the device segment.
		m_segment3D.toDevice( dc );
		syncSegment();

		if( bInitial )
		{
			// m_bVerticalForTickLabels is set first, so it is current when afterWorldPosition
			// runs. Later placements leave the flags as they are.
			computeVerticalForTickLabels();
			afterWorldPosition( bInitial );
		}
	}

	/**
	 * Copies the projected 3D axis into the 2D segment, which runs down or to the right so that its
	 * 2D length is not negative (ticks and labels are placed from the 3D axis, not from it).
	 */
	private void syncSegment()
	{
		com.f1j.paint.Segment segment = m_segment3D.getDeviceSegment();
		boolean bVertical = Math.abs( segment.y2 - segment.y1 ) > Math.abs( segment.x2 - segment.x1 );
		// For example, device points (100, 20) and (40, 25) make a horizontal segment with x1 >
		// x2, so it is stored as (40, 25) to (100, 20).
		if( bVertical ? segment.y1 > segment.y2 : segment.x1 > segment.x2 )
		{
			m_segment.set( segment.x2, segment.y2, segment.x1, segment.y1 );
		}
		else
		{
			m_segment.set( segment.x1, segment.y1, segment.x2, segment.y2 );
		}
	}

	/**
	 * Sets the device point of a position along the axis.
	 */
	private void getDevicePoint( float fPosition, com.f1j.paint.Point pt )
	{
		// Starting from the min vertex, only the coordinate along the axis changes. m_point1 is
		// also the scratch point of getWallLineCoordinates.
		m_point1.set( getMinVertex() );
		adjustParallelPosition( m_point1, fPosition );
		m_axisPlotInfo.toDevice( m_point1, pt );
	}

	/**
	 * Sets the device segment of a line at the position across the primary (bFirst) or the
	 * secondary wall. The ends are the two diagonal corners of the wall's face moved to the
	 * position along the axis; the subclass picks which of them is the end.
	 */
	private void getWallLineCoordinates( com.f1j.paint.Point ptStart, com.f1j.paint.Point ptEnd,
			float fPosition, boolean bFirst )
	{
		WallInfo wall = bFirst ? m_axisPlotInfo.getPrimaryWall( this )
				: m_axisPlotInfo.getSecondaryWall( this );
		Facet facet = wall.getGridFacet();

		Point ptVertex2 = getGridVertex2( facet, !bFirst );
		// Vertices 1 and 3 are the diagonal corners. Whichever of them is not the end becomes the
		// start, and vertex 1 is used if the end is neither.
		Point ptVertex1 = ( ptVertex2 == facet.getVertex( 1 ) ) ? facet.getVertex( 3 )
				: facet.getVertex( 1 );

		m_point1.set( ptVertex1 );
		m_point2.set( ptVertex2 );
		// Both ends move to the same place along the axis, so the line runs across the wall at
		// that position.
		adjustParallelPosition( m_point1, fPosition );
		adjustParallelPosition( m_point2, fPosition );

		m_axisPlotInfo.toDevice( m_point1, ptStart );
		m_axisPlotInfo.toDevice( m_point2, ptEnd );
	}
}
