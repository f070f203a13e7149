package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.Block;
import com.f1j.chart.threed.paint.Point;

/**
 * The points of a line or area series in the x-y plane of the world, with the depth the series
 * takes. A line is an open row of points; an area is a closed outline (its upper edge forward,
 * then its base back). The plot keeps one instance that every series of the plot reuses in turn.
 */
class AreaPoints
{
	private Point[] m_points = new Point[0];
	private int m_nPoints;
	private boolean m_bClosed;
	/**
	 * High Z in x and low Z in y, as AxisSeriesInfo.computeZCoordinates packs them.
	 */
	private Point m_zCoordinates = new Point();
	private Block m_block = new Block();

	AreaPoints()
	{
	}

	/**
	 * Gets room for the points of one series.
	 *
	 * @param nPoints the number of points the series sets
	 * @param bClosed whether the points are a closed outline (an area), so one more slot is kept
	 *                to join the last point back to the first
	 */
	void init( int nPoints, boolean bClosed )
	{
		// A negative count is taken as no points.
		m_nPoints = Math.max( 0, nPoints );
		m_bClosed = bClosed;

		// A closed outline of n points takes n + 1 slots. An empty area takes none, so nothing is
		// joined.
		int nSize = ( bClosed && m_nPoints > 0 ) ? m_nPoints + 1 : m_nPoints;
		// The array handed out must be exactly as long as the outline, so it is only reused when
		// the length matches; the point objects themselves are kept.
		if( m_points.length != nSize )
		{
			Point[] points = new Point[nSize];
			int nKeep = Math.min( nSize, m_points.length );
			System.arraycopy( m_points, 0, points, 0, nKeep );
			for( int i = nKeep; i < nSize; i++ )
			{
				points[i] = new Point();
			}
			m_points = points;
		}

		for( int i = 0; i < nSize; i++ )
		{
			// Every slot is cleared, as reused points still hold the previous series.
			m_points[i].set( 0, 0, 0 );
		}
		m_zCoordinates.set( 0, 0, 0 );
	}

	/**
	 * Gives up the points when the plot no longer draws lines or areas.
	 */
	void clear()
	{
		// Only the points go. The Z coordinates and the block are kept, and init resets the Z
		// coordinates.
		m_points = new Point[0];
		m_nPoints = 0;
		m_bClosed = false;
	}

	Point getZCoordinates()
	{
		return m_zCoordinates;
	}

	void setPoint( int nIndex, float x, float y )
	{
		// nIndex must be below the size init gave. z stays 0 until createBlock puts the points on
		// the front of the block.
		m_points[nIndex].set( x, y, 0 );
	}

	/**
	 * Puts the points in order once they are all set.
	 *
	 * @param bForward false turns the order of the points round, as for an X axis in reverse
	 *                 order, so the outline keeps running the same way round as on a normal axis
	 */
	void finish( boolean bForward )
	{
		if( !bForward )
		{
			// Only the m_nPoints set points are swapped, never the closing slot. With 6 points,
			// 0↔5, 1↔4 and 2↔3 are swapped. createBlock must therefore run after this, so the
			// closing slot copies the new first point.
			for( int i = 0, j = m_nPoints - 1; i < j; i++, j-- )
			{
				Point point = m_points[i];
				m_points[i] = m_points[j];
				m_points[j] = point;
			}
		}
	}

	/**
	 * Sets the block around the points, from the low to the high Z of the series. With bClosed the
	 * outline is joined up: the slot after the last point takes the first point.
	 */
	void createBlock( boolean bClosed )
	{
		// The outline is joined only if both this call and init asked for a closed outline.
		if( bClosed && m_bClosed && m_nPoints > 0 )
		{
			m_points[m_nPoints].set( m_points[0] );
		}

		float fHighZ = m_zCoordinates.x;
		float fLowZ = m_zCoordinates.y;
		if( m_nPoints == 0 )
		{
			// An empty series still gets a block, flat in x and y, over its depth.
			m_block.setMin( 0, 0, Math.min( fLowZ, fHighZ ) );
			m_block.setMax( 0, 0, Math.max( fLowZ, fHighZ ) );
			return;
		}

		float fMinX = m_points[0].x;
		float fMaxX = fMinX;
		float fMinY = m_points[0].y;
		float fMaxY = fMinY;
		// The closing slot is left out, since it repeats point 0.
		for( int i = 1; i < m_nPoints; i++ )
		{
			Point point = m_points[i];
			fMinX = Math.min( fMinX, point.x );
			fMaxX = Math.max( fMaxX, point.x );
			fMinY = Math.min( fMinY, point.y );
			fMaxY = Math.max( fMaxY, point.y );
		}

		// The two Z values may come in either order, so the smaller one is taken as the low end.
		m_block.setMin( fMinX, fMinY, Math.min( fLowZ, fHighZ ) );
		m_block.setMax( fMaxX, fMaxY, Math.max( fLowZ, fHighZ ) );

		// the points lie on the front of the block
		for( int i = 0; i < m_points.length; i++ )
		{
			m_points[i].z = m_block.getMax().z;
		}
	}

	/**
	 * @return the points; for a closed outline the last one repeats the first
	 */
	Point[] getPointArray()
	{
		return m_points;
	}

	Block getBlock()
	{
		return m_block;
	}
}
