package com.f1j.chart.threed;

import com.f1j.chart.Painter;
import com.f1j.chart.PlotValue;
import com.f1j.chart.PlotValues;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.PaintInfo;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Prism;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rgn;

/**
 * Draws an area series as one prism: the outline runs along the values from the first point to
 * the last, then back along the base of each point (its extra value, the top of the series below
 * when stacked), and is drawn out over the depth of the series. Each point gives 2 vertices.
 */
class AreaSeriesInfo extends AxisSeriesInfo
{
	AreaSeriesInfo( Painter painter )
	{
		super( painter );
	}

	public boolean checkType( Series series )
	{
		return series.getType() == 2;
	}

	/** return the polygon for the image map area.
	*   @param   iPoint point index
	*/
	public Polygon getImageMapPolygon( int iPoint )
	{
		// Every iPoint gets the same polygon: the front of the one prism.
		return getPrism().getFrontDevicePolygon( true );
	}

	/** The whole area is one image map area.
	*/
	public int getImageMapPolygonCount()
	{
		return ( getSize() > 0 ) ? 1 : 0;
	}

	/** Areas use one image map for the series, not one per point
	*/
	public boolean isImageMapForDataPoints()
	{
		return false;
	}

	public void layout( DC dc )
	{
		AxisInfo xAxis = getXAxisInfo();
		AxisInfo yAxis = getYAxisInfo();
		PlotValues plotValues = getPlotValues();
		AreaPoints areaPoints = getAxisPlotInfo().getAreaPoints();
		int nSize = getSize();
		// Two vertices per point, kept as a closed outline. An empty series gives an empty
		// outline.
		areaPoints.init( nSize * getVerticesPerDataPoint(), true );
		Point renderingZ = areaPoints.getZCoordinates();

		// The Z range must be set before the loop, since every label is placed at renderingZ.
		computeZCoordinates( renderingZ );

		boolean bResult = false;
		// The upper edge fills from the front and the base from the back: with 3 points there are
		// 6 vertices, and point k uses k and 5-k.
		int nBaseIndex = nSize * 2 - 1;
		for( int i = 0; i < nSize; i++ )
		{
			PlotValue plotValue = plotValues.getValue( i );
			float x = xAxis.getPointOfValue( plotValue.getXValue(), false );
			float fTop = yAxis.getPointOfValue( plotValue.getYValue(), false );
			// The base is the extra value: the top of the series below when stacked.
			float fBase = yAxis.getPointOfValue( plotValue.getExtraValue(), false );

			areaPoints.setPoint( i, x, fTop );
			areaPoints.setPoint( nBaseIndex - i, x, fBase );

			// the label sits in the middle of the band at the point
			bResult |= layoutAreaLabel( dc, renderingZ, x, ( fTop + fBase ) * 50 / 100, i );
		}

		// Only the order of the points changes. Their x values already follow the reversed axis.
		if( xAxis.m_bReversed )
		{
			areaPoints.finish( false );
		}
		// The block is made after the reversal, so the closing slot repeats the point that is
		// first at that time.
		areaPoints.createBlock( true );
		finishLayout( dc, areaPoints, bResult );
	}

	/**
	 * Builds the prism from the finished outline, puts it in the draw order and the labels next
	 * to it.
	 */
	void finishLayout( DC dc, AreaPoints areaPoints, boolean bAreaLabels )
	{
		Prism prism = getPrism();
		prism.set( dc, areaPoints.getPointArray(), areaPoints.getBlock() );
		prism.calculateViewDistance( dc, ( short )-1 );

		getAxisPlotInfo().addToDrawOrder( prism );

		finishLayoutAreaLabels( prism, bAreaLabels );
	}

	Solid createSolid()
	{
		return new Prism();
	}

	/** Get the number of Solids per data series.
	*   @return   number of Solids per series
	*/
	int getNumSolidsPerSeries()
	{
		return 1;
	}

	/**
	 * The area is painted as a whole, with the format of its first point; an empty series has
	 * nothing to paint.
	 */
	int getPaintInfoCount()
	{
		return ( getSize() > 0 ) ? 1 : 0;
	}

	PaintInfo getPaintInfo( int i )
	{
		// There is only one paint info, whatever i is.
		return getPrism().getPaintInfo();
	}

	short getVerticesPerDataPoint()
	{
		return ( short )2;
	}

	private Prism getPrism()
	{
		return ( Prism )getSolid( 0 );
	}

	public void getSelectionRgn( Rgn rgn )
	{
		// Point 0 stands for the whole area.
		getSelectionRgn4DataPoint( rgn, 0 );
	}

	/** Add the area to the selection rgn; it is one element for all its points.
	*   @param   rgn  selection region
	*/
	public void getSelectionRgn4DataPoint( Rgn rgn, int iPoint )
	{
		// Null when no face of the prism can be seen; then nothing is added.
		Polygon polygon = getPrism().getFirstViewableDevicePolygon();
		if( polygon != null )
		{
			SelectionInfo.getSelRgn4Polygon( rgn, polygon );
		}
	}
}
