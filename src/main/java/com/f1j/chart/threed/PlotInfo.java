/*
 * Holds the shared state for a 3D plot's layout and drawing: a 3D DC wrapper, the light, the world
 * block and cube, the fitted viewport, and a list of draw-order elements. Both layout() and
 * drawElements(dc, ...) attach the caller's 2D DC to the wrapper with initDC, hand the wrapper to
 * the abstract subclass step, and then detach it with releaseDC. Subclasses must therefore do
 * their work only inside those calls. Layout rebuilds the draw-order list. drawOrderedElements
 * either paints that list from first to last or uses it for hit testing. setViewPort shrinks and
 * shifts the viewport until the projected world cube fits the space it was given.
 */
package com.f1j.chart.threed;

import com.f1j.chart.Painter;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Threed;
import com.f1j.chart.threed.paint.Block;
import com.f1j.chart.threed.paint.Cube;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.DrawOrderElement;
import com.f1j.chart.threed.paint.Light;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Transform;
import com.f1j.paint.Rectangle;

import java.util.Vector;

public abstract class PlotInfo extends com.f1j.chart.PlotInfo
{
	/**
	 * When true, drawOrderedElements paints the list a second time, calling drawSecondary on every
	 * element after all primary drawing is done.
	 */
	boolean m_bDrawOrderedElementsSecondary;
	private Light m_light;
	private Rectangle m_viewPort;
	private DC m_dc;
	private Cube m_worldCube;
	private Block m_world;
	private Vector m_drawOrderElements = new Vector();
	static final float kWorldFactor = .5f;

	public PlotInfo( Painter painter )
	{
		super( painter );

		m_viewPort = new Rectangle();
		m_dc = new DC();
		m_world = new Block();
		m_worldCube = new Cube();
		m_light = new Light();
		// The light is created and initialised once here; each layout passes the same instance to
		// the DC.
		m_light.init();
	}

	public void drawElements( com.f1j.paint.DC dc, SelectionInfo selectionInfo )
	{
		// A null dc skips the backdrop but still runs the subclass drawElements with the wrapper;
		// drawOrderedElements then picks its branch from dc.isDC2().
		if( dc != null )
		{
			drawBackDrop( dc );
		}

		initDC( dc );

		drawElements( m_dc, selectionInfo );

		// Detaches the 2D DC so the wrapper does not keep it after this call returns.
		releaseDC();
	}

	public void init()
	{
		super.init();
	}

	public void layout( com.f1j.paint.DC dc )
	{
		initDC( dc );

		// clear draw order
		clearDrawOrder();

		// pass light to DC
		m_dc.setLight( m_light );
		
		// layout plot and elements
		layoutElements( m_dc );

		releaseDC();
	}

	abstract void drawElements( DC dc, SelectionInfo selectionInfo );

	abstract void layoutElements( DC dc );

	// keeps the elements sorted by descending view distance
	void addToDrawOrder( DrawOrderElement element )
	{
		int min = 0;
		int max = getDrawOrderElementCount();
		float viewDistance = element.getViewDistance();

		for( int i = min; i < max; i++ )
		{
			float currDistance = getDrawOrderElement( i ).getViewDistance();

			if( viewDistance > currDistance )
			{
				m_drawOrderElements.insertElementAt( element, i );
				return;
			}
		}

		m_drawOrderElements.addElement( element );
	}

	void calculateWorldBounds( Rectangle bounds )
	{
		// The world bounds are the union of the device bounding boxes of the cube's left and right
		// polygons.
		Rectangle leftRect = m_worldCube.getLeftDevicePolygon( true ).getBounds();
		Rectangle rightRect = m_worldCube.getRightDevicePolygon( true ).getBounds();
		bounds.setBounds( leftRect );
		bounds.add( rightRect );
	}

	void drawOrderedElements( DC dc, SelectionInfo selectionInfo )
	{
		// There are three modes: paint when a 2D DC is attached, check every selectable kind in
		// API mode, or otherwise hit-test a GUI click.
		if( dc.isDC2() )
		{
			int size = getDrawOrderElementCount();
			for( int i = 0; i < size; i++ )
			{
				getDrawOrderElement( i ).drawPrimary( m_dc );
			}

			if( m_bDrawOrderedElementsSecondary )
			{
				for( int i = 0; i < size; i++ )
				{
					getDrawOrderElement( i ).drawSecondary( m_dc );
				}
			}
		}
		else if( selectionInfo.isAPIMode() )
		{
			//Try to assume any element could have been selected in API mode...
			checkSeriesSelectionAPI( selectionInfo );
			checkDataLabelLinesSelectionAPI( selectionInfo );
			checkDataPointLabelsSelectionAPI( selectionInfo );
		}
		else
		{
			// Takes the frontmost element under the click, then asks each paintable series in turn
			// to claim it, stopping at the first one that does.
			DrawOrderElement element = selectOrderedElements( selectionInfo );
			if( element != null )
			{
				for( int i = 0, n = getSize(); i < n; i++ )
				{
					SeriesInfo seriesInfo = getSeriesInfo3D( i );
					if( seriesInfo.isPaintable() &&
					 seriesInfo.checkGUISelection( selectionInfo, element ) )
					{
						return;
					}
				}
			}
		}
	}

	int getElevation()
	{
		return getTransform().getElevation();
	}

	Point getGlobalPoint()
	{
		return m_dc.getGlobalPoint( 0 );
	}

	Point getGlobalPoint( Point orientedPoint )
	{
		return m_dc.getGlobalPoint( 0, orientedPoint );
	}

	Light getLight()
	{
		return m_light;
	}

	int getRotation()
	{
		return getTransform().getRotation();
	}

	short getRotationQuadrant( boolean bElevation )
	{
		return getTransform().getRotationQuadrant( bElevation );
	}

	SeriesInfo getSeriesInfo3D( int index )
	{
		// The cast requires every entry in m_seriesInfos to be this package's 3D SeriesInfo.
		return( SeriesInfo )m_seriesInfos.getObject( index );
	}

	Threed getThreed()
	{
		return getPlot().getThreed();
	}

	Transform getTransform()
	{
		return m_dc.getTransform();
	}

	Block getWorld()
	{
		return m_world;
	}

	Point getWorldMax()
	{
		return m_world.getMax();
	}

	Point getWorldMin()
	{
		return m_world.getMin();
	}

	DC initDC( com.f1j.paint.DC dc2 )
	{
		// Returns the plot's single wrapper, not a new DC, so all callers share it.
		m_dc.setDC2( dc2 );

		return m_dc;
	}

	boolean isUsePerspective()
	{
		return getTransform().isUsePerspective();
	}

	void layoutSeries( DC dc )
	{
		if( isPaintable() )
		{
			for( int i = 0, n = getSize(); i < n; i++ )
			{
				SeriesInfo seriesInfo = getSeriesInfo3D( i );
				if( seriesInfo.isPaintable() )
				{
					seriesInfo.layout( dc );
				}
			}
		}
	}

	void releaseDC()
	{
		m_dc.setDC2( ( com.f1j.paint.DC )null );
	}

	void setViewPort( DC dc, Rectangle viewPort )
	{
		// m_viewPort starts as the full requested area; the loop below recomputes the projection
		// and shrinks it by m_iX18 and m_iY18 on each side until the projected bounds fit the
		// requested width and height.
		m_viewPort.setBounds( viewPort );
		Rectangle viewPortBounds = m_painter.getGlobalRectangle();

		// shrink the viewPort if necessary
		while( true )
		{
			updateTransformViewPort( dc );
			calculateWorldBounds( viewPortBounds );

			// The empty check stops the loop once the viewport has shrunk to nothing.
			if( viewPortIsEmpty()
			 || viewPortBounds.width <= viewPort.width && viewPortBounds.height <= viewPort.height )
			{
				break;
			}
			m_viewPort.grow( -m_painter.m_iX18, -m_painter.m_iY18 );
		}

		// shift the viewPort to fit the chart if necessary
		if( viewPortBounds.x < viewPort.x )
		{
			m_viewPort.x += viewPort.x - viewPortBounds.x;
		}
		else if( viewPortBounds.right() > viewPort.right() )
		{
			m_viewPort.x -= viewPortBounds.right() - viewPort.right();
		}

		if( viewPortBounds.y < viewPort.y )
		{
			m_viewPort.y += viewPort.y - viewPortBounds.y;
		}

		else if( viewPortBounds.bottom() > viewPort.bottom() )
		{
			m_viewPort.y -= viewPortBounds.bottom() - viewPort.bottom();
		}

		// The shifts changed m_viewPort, so the transform and the cube's device coordinates must
		// be recomputed.
		updateTransformViewPort( dc );

		// Pairs with getGlobalRectangle above, which supplied the scratch rectangle used for the
		// bounds.
		m_painter.releaseGlobalRectangle();
	}

	void setWorldCube( DC dc )
	{
		Point it = getWorldMin();
		Point ax = getWorldMax();
		m_worldCube.set( dc, it.x, ax.x, it.y, ax.y, it.z, ax.z );
	}

	void toDevice( Point sourcePoint, com.f1j.paint.Point device )
	{
		getTransform().toDevice( sourcePoint, device );
	}

	boolean viewPortIsEmpty()
	{
		return m_viewPort.isEmpty();
	}

	private void clearDrawOrder()
	{
		m_drawOrderElements.setSize( 0 );
	}

	private DrawOrderElement getDrawOrderElement( int i )
	{
		return( DrawOrderElement )m_drawOrderElements.elementAt( i );
	}

	private int getDrawOrderElementCount()
	{
		return m_drawOrderElements.size();
	}

	private DrawOrderElement selectOrderedElements( SelectionInfo selectionInfo )
	{
		DrawOrderElement element;

		// Scans from the end of the list, where the nearest elements are, so the frontmost element
		// containing the point wins.
		for( int i = getDrawOrderElementCount(); i-- > 0; )
		{
			element = getDrawOrderElement( i );
			if( element.contains( selectionInfo.m_x, selectionInfo.m_y ) )
			{
				return element;
			}
		}

		return null;
	}

	private void updateTransformViewPort( DC dc )
	{
		Transform transform = getTransform();

		// The world min/max box is mapped onto m_viewPort, and the model stack is updated before
		// the cube is projected to device coordinates, which calculateWorldBounds then reads.
		transform.viewport( m_viewPort, getWorldMin(), getWorldMax() );
		transform.updateModelStack();

		m_worldCube.toDevice( dc );
	}
}
