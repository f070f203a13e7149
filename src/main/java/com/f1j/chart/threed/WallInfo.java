package com.f1j.chart.threed;

import com.f1j.chart.BackDrop;
import com.f1j.chart.Draggable;
import com.f1j.chart.Format;
import com.f1j.chart.Mouser;
import com.f1j.chart.Painter;
import com.f1j.chart.Resources;
import com.f1j.chart.Selectable;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.threed.paint.Cube;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rgn;
import com.f1j.util.F1Exception;

/**
 * The floor or a wall of a 3D axis plot: a flat box on a side of the world, painted with the
 * plot's floor or walls back drop. Of its two large faces the one turned towards the eye is
 * drawn; the grid lines of the axes run across it.
 */
class WallInfo implements Selectable
{
	/**
	 * Selection types of the floor and the walls.
	 */
	static final short eFloor = 20;
	/**
	 * Any type other than eFloor gets the walls tip.
	 */
	static final short eWalls = 21;

	private Painter m_painter;
	private short m_sSelectionType;
	private BackDrop m_backDrop;
	private Cube m_cube;
	/**
	 * Index of the flat dimension: 0 for x, 1 for y, 2 for z.
	 */
	private int m_iFlat = 1;

	WallInfo( Painter painter, short sSelectionType )
	{
		m_painter = painter;
		m_sSelectionType = sSelectionType;
		m_cube = new Cube();
	}

	/**
	 * Takes the back drop (floor or walls) of the plot.
	 */
	void init( BackDrop backDrop )
	{
		m_backDrop = backDrop;
	}

	/**
	 * Places the wall; one of the three ranges is empty, which is the plane the wall lies in.
	 */
	void set( DC dc, float x0, float x1, float y0, float y1, float z0, float z1 )
	{
		// y is tested before x. Anything that is not empty in y or in x counts as flat in z,
		// without the z range being checked.
		if( y0 == y1 )
		{
			m_iFlat = 1;
		}
		else if( x0 == x1 )
		{
			m_iFlat = 0;
		}
		else
		{
			m_iFlat = 2;
		}
		m_cube.set( dc, x0, x1, y0, y1, z0, z1 );
	}

	void toDevice( DC dc )
	{
		m_cube.toDevice( dc );
	}

	Facet getTopFacet()
	{
		return m_cube.getTopFacet();
	}

	Facet getRightFacet()
	{
		return m_cube.getRightFacet();
	}

	/**
	 * @return the face on which grid lines run: the large face towards the greater coordinate of
	 *         the flat dimension
	 */
	Facet getGridFacet()
	{
		switch( m_iFlat )
		{
		case 0:
			return m_cube.getRightFacet();
		case 2:
			return m_cube.getFrontFacet();
		// Case 1 (flat in y) uses the top face.
		default:
			return m_cube.getTopFacet();
		}
	}

	/**
	 * @return the large face turned towards the eye, null when the wall is seen edge on
	 */
	Facet getViewableFacet()
	{
		Facet facet1;
		Facet facet2;
		switch( m_iFlat )
		{
		case 0:
			facet1 = m_cube.getRightFacet();
			facet2 = m_cube.getLeftFacet();
			break;
		case 2:
			facet1 = m_cube.getFrontFacet();
			facet2 = m_cube.getBackFacet();
			break;
		default:
			facet1 = m_cube.getTopFacet();
			facet2 = m_cube.getBottomFacet();
			break;
		}
		// The face towards the greater coordinate is tested first and wins if both can be seen.
		if( facet1.isViewable() )
		{
			return facet1;
		}
		return facet2.isViewable() ? facet2 : null;
	}

	/**
	 * Paints the face, or without a 2D device tests it for the selection.
	 */
	void drawFill( DC dc, SelectionInfo selection )
	{
		Facet facet = getViewableFacet();
		// Without a face to see, or before init has given a back drop, nothing is painted or
		// selected.
		if( facet == null || m_backDrop == null )
		{
			return;
		}

		com.f1j.paint.DC dc2 = dc.getDC2();
		// Without a 2D device this is a selection pass: the face is hit tested, not painted.
		if( dc2 == null )
		{
			if( selection == null )
			{
				return;
			}
			// In API mode the selection is matched by object, otherwise by the point lying inside
			// the visible face.
			if( selection.isAPIMode() )
			{
				selection.checkAPISelection( this );
			}
			else if( facet.getDevicePolygon().contains( selection.m_x, selection.m_y ) )
			{
				selection.setNewSelectable( this );
			}
			return;
		}

		// A null pen keeps the fill from being outlined. drawPen draws the outline with the back
		// drop's line style.
		dc2.setNullPen();
		dc2.setFill( m_backDrop.getFill().getBrush() );
		dc2.polygon( facet.getDevicePolygon() );
	}

	/**
	 * Draws the outline of the face.
	 */
	void drawPen( DC dc )
	{
		com.f1j.paint.DC dc2 = dc.getDC2();
		Facet facet = getViewableFacet();
		if( dc2 == null || facet == null || m_backDrop == null )
		{
			return;
		}

		dc2.setPen( m_backDrop.getLineStyle() );
		dc2.setNullFill();
		dc2.polygon( facet.getDevicePolygon() );
	}

	// Selectable

	public Draggable createSelectionDraggable( Mouser mouser )
	{
		// Null, since the floor and walls cannot be dragged (see isSelectionDraggable).
		return null;
	}

	/**
	 * The floor and walls cannot be deleted.
	 */
	public void delete()
	{
	}

	public void getAPISelectionParams( int[] params )
	{
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return m_backDrop.getFormat();
	}

	public Object getSelectedItem()
	{
		return m_backDrop;
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString( m_sSelectionType == eFloor ? Resources.rscFloor
				: Resources.rscWalls );
	}

	public short getSelectedType()
	{
		return m_sSelectionType;
	}

	public void getSelectionRgn( Rgn rgn )
	{
		Facet facet = getViewableFacet();
		if( facet != null )
		{
			Polygon polygon = facet.getDevicePolygon();
			SelectionInfo.getSelRgn4Polygon( rgn, polygon );
		}
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		// Only a wall with a face turned towards the eye can show that it is selected.
		return getViewableFacet() != null;
	}

	public void setSelectedFormat( Format format ) throws F1Exception
	{
		m_backDrop.setFormat( format );
	}
}
