/*
 * Serves as the base for 3D series layout. It keeps one Solid per paint slot, created by the
 * subclass's createSolid, and sets each Solid's brush and pen from the matching data point's
 * backdrop. During GUI selection it maps a clicked draw-order element back to a data point, a data
 * label or the label lines. init must run initSolids before initPaintInfo, because paint info is
 * read from the solids.
 */
package com.f1j.chart.threed;

import com.f1j.chart.BackDrop;
import com.f1j.chart.DataPoint;
import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Fill;
import com.f1j.chart.LineStyle;
import com.f1j.chart.Painter;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.Threed;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.DrawOrderElement;
import com.f1j.chart.threed.paint.PaintInfo;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.paint.AbstractBrush;
import com.f1j.util.Array;

abstract class SeriesInfo extends com.f1j.chart.SeriesInfo
{
	private Array m_solids;
	/**
	 * Filled in on first construction and then reused; it is passed to Array as the element type
	 * of m_solids.
	 */
	static Class solidClass;

	SeriesInfo( Painter painter )
	{
		super( painter );

		m_solids = new Array( ( solidClass == null ?
			solidClass = loadClass( "com.f1j.chart.threed.paint.Solid" ) : solidClass ) );
	}

	public com.f1j.chart.DataLabelInfo createDataPointLabelInfo( DataPointInfo pointInfo )
	{
		return new DataLabelInfo( m_painter, pointInfo );
	}

	public void init( Series series )
	{
		super.init( series );

		initSolids();

		initPaintInfo();
	}

	public void layout( DC dc )
	{
	}

	boolean checkGUISelection( SelectionInfo selectionInfo, DrawOrderElement drawOrderElement )
	{
		// test for series element click
		for( int i = 0, n = getSolidCount(); i < n; i++ )
		{
			// Identity comparison; a matching solid's index is turned into a data point through
			// getPointInfoForSolidSelection.
			if( getSolid( i ) == drawOrderElement )
			{
				checkSolidSelection( selectionInfo, i );

				return true;
			}
		}

		return checkGUISelectionDataLabels( selectionInfo, drawOrderElement );
	}

	boolean checkGUISelectionDataLabels( SelectionInfo selectionInfo, DrawOrderElement drawOrderElement )
	{
		// check for data point labels or custom lines
		for( int i = 0; i < getSize(); i++ )
		{
			DataLabelInfo labelInfo = getPointLabelInfo3D( i );
			if( labelInfo.isVisible() )
			{
				if( labelInfo == drawOrderElement )
				{
					compareDataLabelGUISelection( selectionInfo, labelInfo );

					return true;
				}
				else if( labelInfo.m_polyline == drawOrderElement )
				{
					selectionInfo.setNewSelectable( getPlotInfo().m_dataLabelLinesInfo );
					
					return true;
				}
			}
		}

		return false;
	}

	void checkSolidSelection( SelectionInfo selectionInfo, int solidIndex )
	{
		compareGUISelection( selectionInfo, getPointInfoForSolidSelection( solidIndex ) );
	}

	abstract Solid createSolid();

	int getElevation()
	{
		return getPlotInfo3D().getElevation();
	}

	Point getGlobalPoint()
	{
		return getPlotInfo3D().getGlobalPoint();
	}

	int getNumSolidsPerSeries()
	{
		// By default there is one solid per data point, and the paint-info and selection lookups
		// map solid index i to point i.
		return getSize();
	}

	PaintInfo getPaintInfo( int pointIndex )
	{
		return getSolid( pointIndex ).getPaintInfo();
	}

	int getPaintInfoCount()
	{
		return getSolidCount();
	}

	PlotInfo getPlotInfo3D()
	{
		return( PlotInfo )getPlotInfo();
	}

	DataPointInfo getPointInfoForPaintInfo( int paintInfoIndex )
	{
		return getPointInfo( paintInfoIndex );
	}

	DataPointInfo getPointInfoForSolidSelection( int solidIndex )
	{
		return getPointInfo( solidIndex );
	}

	DataLabelInfo getPointLabelInfo3D( int index )
	{
		return( DataLabelInfo )super.getPointLabelInfo( index );
	}

	int getRotation()
	{
		return getPlotInfo3D().getRotation();
	}

	short getRotationQuadrant( boolean bOmitTiltCheck )
	{
		return getPlotInfo3D().getRotationQuadrant( bOmitTiltCheck );
	}

	Solid getSolid( int index )
	{
		return( Solid )m_solids.getObject( index );
	}

	int getSolidCount()
	{
		return m_solids.getSize();
	}

	Threed getThreed()
	{
		return getPlot().getThreed();
	}

	Point getWorldMax()
	{
		return getPlotInfo3D().getWorldMax();
	}

	Point getWorldMin()
	{
		return getPlotInfo3D().getWorldMin();
	}

	void initPaintInfo()
	{
		DataPoint dataPoint;
		BackDrop backDrop;
		Fill fill;
		LineStyle lineStyle;
		AbstractBrush brush;
		boolean bInvertedIfNegative;
		boolean bCylinder;
		PaintInfo paintInfo;

		for( int i = 0, n = getPaintInfoCount(); i < n; i++ )
		{
			dataPoint = getPointInfoForPaintInfo( i ).m_dataPoint;
			backDrop = dataPoint.getBackDrop();
			fill = backDrop.getFill();
			lineStyle = backDrop.getLineStyle();
			// The data point's auto palette index picks the automatic brush from the fill.
			brush = fill.getBrush( dataPoint.getAutoPaletteIndex() );
			bInvertedIfNegative = dataPoint.doInvertNegative();
			// Cylinder shading is used only when the brush is a gradient or a texture and the
			// series is a cylinder.
			bCylinder = ( brush.isGradient() || brush.isTexture() ) && m_series.isCylinder();
			paintInfo = getPaintInfo( i );
			paintInfo.setBrush( brush, bInvertedIfNegative, bCylinder, brush.getFillColor() );
			paintInfo.setPen( lineStyle );
		}
	}

	void initSolids()
	{
		int solidsPerSeries = getNumSolidsPerSeries();
		int solidCount = getSolidCount();

		// The array is resized only when the count changes. Only the new slots from the old count
		// upward get fresh solids, so existing solids are reused, and a shrink creates none.
		if( solidCount != solidsPerSeries )
		{
			m_solids.setSize( solidsPerSeries, true );
			for( int i = solidCount; i < solidsPerSeries; i++ )
			{
				m_solids.setObject( i, createSolid() );
			}
		}
	}

	boolean isUsePerspective()
	{
		return getPlotInfo3D().isUsePerspective();
	}

	static Class loadClass( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			// The checked exception is rethrown as an Error, so the constructor that loads the
			// class need not declare it.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
