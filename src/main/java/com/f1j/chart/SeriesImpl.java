/*
 * A chart series that owns its data points, trend lines, four error bars, data label, backdrop,
 * marker and legend item, and belongs to a plot group reached through m_group. Reading a data
 * point or trend line at an index past the current count grows the array first, creating and
 * initialising the missing objects. updateData pulls the name, visibility and point count from the
 * chart's data source keyed by m_iIndex, then refreshes points, trend lines and error bars.
 * Mutators change state, then refresh axis scales and the legend and call invalidate, which
 * reports the change to the chart as a series-changed event carrying m_iIndex. Moving to another
 * axes or chart type removes the series from its group and re-adds it through the target axes.
 */
package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;
import com.f1j.util.Value;

/**
 * Series implementation built on SharedObj, so copies go through sharedNewInstance and sharedCopy.
 */
public class SeriesImpl 
	extends SharedObj 
	implements Series
{
	//
	//------------------------------ PROTECTED --------------------------------
	//
	protected SeriesImpl( SeriesImpl src, CopyInfo info )
	{
		super( src, info );
	}

	protected Mutable sharedNewInstance( CopyInfo info )
	{
		return new SeriesImpl( this, info );
	}

	/**
	 * Clones each owned part with Helpers.clone, copies the plain settings, and runs the base copy
	 * before the group link is resolved.
	 */
	protected void sharedCopy( Const src, CopyInfo info )
	{
		SeriesImpl s = (SeriesImpl)src;

		m_datapoints = Helpers.clone( s.m_datapoints, info );
		m_trendLines = Helpers.clone( s.m_trendLines, info );
		m_errorBars = Helpers.clone( s.m_errorBars, info );
		m_dataLabel = Helpers.clone( s.m_dataLabel, info );
		m_backDrop = Helpers.clone( s.m_backDrop, info );
		m_marker = Helpers.clone( s.m_marker, info );
		m_legendItem = (LegendItemSeriesImpl)Helpers.clone( s.m_legendItem, info );
		m_iTopRatio = s.m_iTopRatio;
		m_iNumSides = s.m_iNumSides;
		m_iIndex = s.m_iIndex;
		m_bBarAsLine = s.m_bBarAsLine;

		super.sharedCopy( src, info );

		// The plot group is not cloned like the owned parts; it is looked up with getDstCopy using
		// the same copy info.
		m_group = (PlotGroupImpl)Helpers.getDstCopy( s.m_group, info );

		// Cached plot values are not carried over; a full invalidate (false) makes the copy
		// recompute them.
		invalidatePlotValues( false );
	}

	/**
	 * obj must be a SeriesImpl, and a non-null info must be the chart package's CollateInfo.
	 */
	public int compare( Const obj, com.f1j.util.CollateInfo info )
	{
		SeriesImpl s = (SeriesImpl)obj;

		int iDisplay;
		int iSrcDisplay;

		if ( info != null && ((com.f1j.chart.CollateInfo)info).isSortSeriesByIndex() )
		{
			iDisplay = m_iIndex;
			iSrcDisplay = s.m_iIndex;
		}
		else
		{
			iDisplay = getDisplayOrder();
			iSrcDisplay = s.getDisplayOrder();
		};
		
		// Returns -1 only when this key is strictly smaller, otherwise 1, so equal keys (e.g.
		// index 2 against index 2) give 1 and never 0.
		return ( iDisplay < iSrcDisplay ) ? -1 : 1;
	}
	//
	//-------------------------------- ADD/REMOVE -----------------------------
	//
	public int addTrendLine() throws F1Exception
	{
		// Returns -1 without adding when the plot group does not use trend lines; with 255 or more
		// trend lines already present it throws a general error.
		if ( getPlotGroupImpl().usesTrendLines() == false )
		{
			return -1;
		};

		if ( getTrendLineCount() >= 255 )
		{
			ObjConst.throwF1General();
		};
		
		return addTrendLineNoCheck();
	}

	/**
	 * Appends a new initialised trend line, refreshes axis scales and legend, and invalidates with
	 * the axes flag; the result is the new line's position, count minus one.
	 */
	public int addTrendLineNoCheck()
	{
		TrendLineImpl tl = createTrendLineImpl();
		m_trendLines.add( tl );
		m_trendLines.shrink();
		updateAxisScales();
		updateLegend();
		invalidateAll( true );
		return getTrendLineCount() - 1;
	}
	//
	//-------------------------------- CHECKS ---------------------------------
	//
	public boolean checkType( short type )
	{
		// True only when the chart is a combination chart and the type passes the combination-type
		// check; swapType relies on this.
		return getChart().isCombination() && Helpers.checkValidCombinationType( type );
	}
	//
	//------------------------------- CREATE ----------------------------------
	//
	public DataPointImpl createDataPointImpl( int i )
	{
		DataPointImpl dp = new DataPointImpl( this, i );
		dp.init();
		return dp;
	}

	public TrendLineImpl createTrendLineImpl()
	{
		TrendLineImpl tl = new TrendLineImpl( this );
		tl.init();
		return tl;
	}
	//
	//----------------------------------- GET ---------------------------------
	//
	public double getAbsoluteYValueTotal( boolean bAlt )
	{
		// Delegates to the cached SeriesPlotValues; bAlt selects which total is read.
		return m_plotValues.getTotalY( bAlt );
	}

	public int getAxesIndex()
	{
		return getAxes().getIndex();
	}

	public int getAutoLineWidth()
	{
		return 15;
	}

	public int getAutoPaletteIndex()
	{
		// Depends on both the series index and whether the group uses line display.
		return Helpers.getSeriesAutoPaletteIndex( getIndex(), usesLineDisplay() );
	}

	public BackDrop getBackDrop()
	{
		return m_backDrop;
	}

	public DataLabel getDataLabel()
	{
		return m_dataLabel;
	}

	public Array getDataPointArray()
	{
		return m_datapoints;
	}

	public DataPoint getDataPoint( int n )
	{
		return getDataPointImpl( n );
	}

	/**
	 * An index at or past the count grows the series: with 3 points, asking for n = 5 creates
	 * points 3, 4 and 5 before returning point 5. Use hasDataPoint to test without growing.
	 */
	public DataPointImpl getDataPointImpl( int n )
	{
		if ( n >= getDataPointCount() )
		{
			setDataPointCount( n + 1 );
		};
		
		return (DataPointImpl)m_datapoints.getObject( n );
	}

	public boolean hasDataPoint( int n )
	{
		return n >= 0 && n < getDataPointCount();
	}

	public int getDataPointCount()
	{
		return m_datapoints.getSize();
	}

	public String[] getDataPointNames()
	{
		// Every point up to the current count is read, so this never grows the array.
		int c = getDataPointCount();
		String[] names = new String[c];
		for ( int i = 0 ; i < c ; i++ )
		{
			names[i] = getDataPointImpl( i ).getName();
		};
		return names;
	}

	public int getDefaultFillColorPaletteIndex()
	{
		// Line display uses the automatic palette index for the pen instead of the fill; these two
		// methods mirror each other.
		return usesLineDisplay() ? 1 : getAutoPaletteIndex();
	}

	public int getDefaultPenColorPaletteIndex()
	{
		return usesLineDisplay() ? getAutoPaletteIndex() : 0;
	}

	public Array getErrorBarsArray()
	{
		return m_errorBars;
	}

	/**
	 * Rejects types failing the error bar check with a bad-argument error before indexing.
	 */
	public ErrorBar getErrorBarsFromType( short sType ) throws F1Exception
	{
		if ( ! Helpers.checkErrorBarType( sType ) )
		{
			ObjConst.throwF1BadArgument();
		};
		return getErrorBarsImplFromType( sType );
	}

	public ErrorBarImpl getErrorBarsImpl( int i )
	{
		return (ErrorBarImpl)m_errorBars.getObject( i );
	}

	public ErrorBarImpl getErrorBarsImplFromType( short sType )
	{
		// Types are 1-based while slots are 0-based: type 3 reads slot 2, matching the constructor
		// that stores type i + 1 at slot i.
		return getErrorBarsImpl( sType - 1 );
	}

	/**
	 * Zero with no points; otherwise the minimum over points that have their own label, e.g. 3 and
	 * 5 give 3.
	 */
	public int getDataLabelFontHeightMinReduce()
	{
		int iMinReduce = 0;
		int iCount = getDataPointCount();
		if ( iCount > 0 )
		{
			iMinReduce = Integer.MAX_VALUE;
			for ( int i = 0 ; i < iCount ; i++ )
			{
				DataLabelImpl dlpt = getDataPointImpl( i ).m_dataLabel;
				if ( dlpt.hasLabel() )
				{
					iMinReduce = Math.min( iMinReduce, dlpt.getLabelImpl().getFontHeightMinReduce() );
				};
			};
			// No point had its own label, so the series-level label's value is used instead.
			if ( iMinReduce == Integer.MAX_VALUE )
			{
				iMinReduce = m_dataLabel.getLabelImpl().getFontHeightMinReduce();
			};
		};
		return iMinReduce;
	}

	/**
	 * Builds a fresh Format from data label styles, backdrop and marker, filling unset backdrop
	 * values from the default palette indexes and auto line width.
	 */
	public Format getFormat() throws F1Exception
	{
		com.f1j.chart.Format f = new com.f1j.chart.FormatImpl( getChart() );
		addFormatDataLabelStyle( (FormatImpl)f );
		
		m_backDrop.getFormatBackDrop( (FormatImpl)f, getDefaultFillColorPaletteIndex(), 9, getDefaultPenColorPaletteIndex(), getAutoLineWidth() );

		m_marker.getFormatValues( (FormatImpl)f, getIndex() );

		return f;
	}

	public int getIndex()
	{
		return m_iIndex;
	}

	public String getName()
	{
		// Formats into the chart's shared global buffer, so the text is turned into a String at
		// once.
		return valueToBuffer( getChart().getGlobalBuffer() ).toString();
	}

	public int getNumSides()
	{
		return m_iNumSides;
	}

	public int getDisplayOrder()
	{
		// Display order is this series' position in the plot's series array.
		return getPlot().getSeriesArray().find( this );
	}

	public PlotGroup getPlotGroup()
	{
		return getPlotGroupImpl();
	}

	public PlotGroupImpl getPlotGroupImpl()
	{
		return m_group;
	}

	/**
	 * Position within the plot group minus the hidden series before it: at group index 3 with
	 * series 1 hidden, the result is 2.
	 */
	public int getPlottablePlotGroupIndex()
	{
		int iDisplay = getPlotGroupIndex();
		int iPlottable = iDisplay;
		for ( int i = 0 ; i < iDisplay ; i++ )
		{
			if ( ! getPlotGroupImpl().getSeriesImpl( i ).m_bVisible )
			{
				iPlottable--;
			};
		};
		return iPlottable;
	}

	public int getPlotGroupIndex()
	{
		return getPlotGroupImpl().getSeriesArray().find( this );
	}

	public short getType()
	{
		return getPlotGroupImpl().getType();
	}

	/**
	 * The result is the array from the chart's getGlobalDataPointArray, not a fresh array, so it
	 * is shared with other callers.
	 */
	public Array getPlottableDataPoints( boolean bAlt )
	{
		Array	pts = getChart().getGlobalDataPointArray();

		int		i;
		int		c = getDataPointCount();
		pts.preAllocate( c );
		for ( i = 0 ; i < c ; i++ )
		{
			DataPointImpl pt = getDataPointImpl( i );
			if ( pt.isPlottable() )
			{
				//
				// With bAlt only points without secondary values are collected,
				// otherwise only points with secondary values.
				//
				boolean bHasAlt = pt.doSecondaryValue();
		
				if ( bAlt )
				{
					if ( ! bHasAlt )
					{
						pts.add( pt );
					};
				}
				else
				{
					if ( bHasAlt )
					{
						pts.add( pt );
					}
				}	
			};
		};
//
// Points are sorted only for time or value scales.
//
		if ( getChart().usesScaleType() )
		{
			// Sorting only applies when the chart uses scale types and the x axis is a time or
			// value scale; category axes keep data point order.
			XAxisImpl xaxis = getXAxisImpl();
			if ( xaxis.isTimeScale() || xaxis.isValueScale() )
			{
				pts.sort();
			}
		}

		return pts;
	}

	public Array getPlottableErrorBars()
	{
		// Also the chart's shared array; it is emptied first, then filled with the visible ones of
		// the four error bars.
		Array eb = getChart().getGlobalErrorBarsArray();
		eb.setSize( 0, false );
		
		for ( int i = 0 ; i < 4 ; i++ )
		{
			ErrorBarImpl ebi = getErrorBarsImpl( i );
			if ( ebi.isVisible() )
			{
				eb.add( ebi );
			};
		};
		
		return eb;
	}

	public PlotValues getPlotValues()
	{
		// The no-argument form reads the alternate (true) values.
		return getPlotValues( true );
	}

	public PlotValues getPlotValues( boolean bAlt )
	{
		return m_plotValues.getPlotValues( bAlt );
	}

	public int getTopRatio()
	{
		return m_iTopRatio;
	}

	public Array getTrendLineArray()
	{
		return m_trendLines;
	}

	public TrendLine getTrendLine( int n )
	{
		return getTrendLineImpl( n );
	}

	/**
	 * Grows like getDataPointImpl: an index past the count creates the missing trend lines.
	 */
	public TrendLineImpl getTrendLineImpl( int n )
	{
		if ( n >= getTrendLineCount() )
		{
			setTrendLineCount( n + 1 );
		};
		
		return (TrendLineImpl)m_trendLines.getObject( n );
	}

	public int getTrendLineCount()
	{
		return m_trendLines.getSize();
	}

	public int getYAxisIndex()
	{
		return getAxesIndex();
	}
	//
	//------------------------------------ IS ---------------------------------
	//
	public boolean isBarAsLine()
	{
		return m_bBarAsLine;
	}

	public boolean isCylinder()
	{
		// A cylinder needs a side count other than the default of 4, a column or bar group, and a
		// 3D group.
		return ! isDefaultNumSides() &&	getPlotGroupImpl().isColumnOrBar() && getPlotGroupImpl().do3Dimensional();
	}

	/**
	 * Sides and top ratio only count in 3D groups, and explosion is only checked when the chart
	 * does not use axes.
	 */
	public boolean isDefaultFormat()
	{
		return isDefaultBackDrop() &&
			isDefaultMarker() &&
			isDefaultDataLabel() &&
			! m_bBarAsLine &&
			( ! getPlotGroupImpl().do3Dimensional() || isDefaultNumSides() && isDefaultTopRatio() ) &&
			( getChart().usesAxes() || isDefaultExplosion() );
	}

	public final boolean isDefaultBackDrop()
	{
		return m_backDrop.isDefaultBackDropFormat( false );
	}

	public final boolean isDefaultDataLabel()
	{
		return m_dataLabel.getStyleImpl().m_sType == 0;
	}

	public final boolean isDefaultMarker()
	{
		return m_marker.isDefaultFormat( m_iIndex );
	}

	public final boolean isDefaultNumSides()
	{
		return m_iNumSides == 4;
	}

	public boolean isDefaultExplosion()
	{
		return getPlot().m_iExplosion == 0;
	}

	public final boolean isDefaultTopRatio()
	{
		return m_iTopRatio == 100;
	}

	public boolean isInvertNegative()
	{
		return m_backDrop.m_fill.isInvertNegative();
	}

	public boolean isTrendLines()
	{
		return m_trendLines.getSize() > 0;
	}
	//
	//---------------------------------- MISC ---------------------------------
	//
	public FormatBuffer getLegendBuffer( FormatBuffer fb )
	{
		return valueToBuffer( fb );
	}

	public FormatBuffer valueToBuffer( FormatBuffer fb )
	{
		return getChart().valueToBuffer( m_name, null, fb );
	}

	/**
	 * Valid indexes are 0 to count - 1; anything else throws a bad-argument error.
	 */
	public void removeTrendLine( int iIndex ) throws F1Exception
	{
		if ( iIndex < 0 || iIndex >= getTrendLineCount() )
		{
			ObjConst.throwF1BadArgument();
		};
		
		removeTrendLineNoCheck( iIndex );
	}

	/**
	 * After deleting, the chart is asked to check its trend line objects, then scales, legend and
	 * display are refreshed as in addTrendLineNoCheck.
	 */
	public void removeTrendLineNoCheck( int iIndex )
	{
		m_trendLines.delete( iIndex, 1 );
		m_trendLines.shrink();
		getChart().checkClearTrendLineObjects();
		updateAxisScales();
		updateLegend();
		invalidateAll( true );
	}

	/**
	 * Nothing is fired when the value is unchanged; a change invalidates without the axes flag.
	 */
	public void setBarAsLine( boolean bBarAsLine )
	{
		if ( m_bBarAsLine != bBarAsLine )
		{
			m_bBarAsLine = bBarAsLine;
			invalidate( false );
		};		
	}

	/**
	 * Growing from 2 to 5 creates points 2, 3 and 4, each built with its own index; shrinking only
	 * resizes the array.
	 */
	public void setDataPointCount( int iCount )
	{
		int iCurrent = getDataPointCount();

		if ( iCurrent != iCount )
		{
			m_datapoints.setSize( iCount, true );
			for ( int i = iCurrent ; i < iCount ; i++ )
			{
				m_datapoints.setObject( i, createDataPointImpl( i ) );
			};
		};
	}

	/**
	 * Valid orders are 0 to series count - 1 in the whole plot, not in the plot group.
	 */
	public void setDisplayOrder( int iOrder ) throws F1Exception
	{
		PlotImpl pimpl = getPlot();
		
		if ( iOrder < 0 || iOrder >= pimpl.getSeriesCount() )
		{
			ObjConst.throwF1BadArgument();
		};

		if ( getDisplayOrder() != iOrder )
		{
			// Moves this series inside the plot's array: remove it, open a slot at iOrder, then
			// store it there.
			Array series = pimpl.getSeriesArray();
			series.remove( this );
			series.insert( iOrder, 1 );
			series.setObject( iOrder, this );
			series.shrink();
			
			PlotGroupImpl pg = getPlotGroupImpl();
			// The group's series array is re-sorted; compare orders by display order unless the
			// collate info asks for index order.
			pg.getSeriesArray().sort();
			pg.invalidatePlotValues( false );
			updateLegend();
			invalidateAll( true );
		};
	}

	public void setFormat( com.f1j.chart.Format f ) throws F1Exception
	{
		FormatImpl fmt = (FormatImpl)f;
		// Values are turned into indexes before any part reads the format.
		fmt.values2Indexes();

		// Each step applies only the parts the format defines and clears the matching per-point
		// settings.
		setFormatBackDrop( fmt );
		
		setFormatMarker( fmt );
	
		setFormatDataLabelStyle( fmt );
	
		updateLegendForSingleSeries();
		invalidateAll( true );
	}

	public void setIndex( int iIndex )
	{
		m_iIndex = iIndex;
	}

	public void setInvertNegative( boolean bInvert )
	{
		m_backDrop.m_fill.setInvertNegative( bInvert );
		invalidate( false );
	}

	/**
	 * Only a real change fires, and with the axes flag because side count changes 3D geometry.
	 */
	public void setNumSides( int iNumSides )
	{
		if ( m_iNumSides != iNumSides )
		{
			m_iNumSides = iNumSides;
			invalidate( true );
		};
		
	}

	/**
	 * Growing creates and initialises new trend lines in the new slots; shrinking only resizes.
	 */
	public void setTrendLineCount( int iCount )
	{
		int iCurrent = getTrendLineCount();

		if ( iCurrent != iCount )
		{
			m_trendLines.setSize( iCount, true );
			for ( int i = iCurrent ; i < iCount ; i++ )
			{
				m_trendLines.setObject( i, createTrendLineImpl() );
			};
		};
	}

	/**
	 * swapType does nothing when the type is not a valid combination type or is already the
	 * current type; the refresh steps run only after a real move.
	 */
	public void setType( short sType )
	{
		if ( swapType( sType, true ) )
		{
			updateLegend();
			getAxes().updateValueScales();
			invalidateAll( true );
		};
	}

	public void setTopRatio( int iTopRatio )
	{
		if ( m_iTopRatio != iTopRatio )
		{
			m_iTopRatio = iTopRatio;
			invalidate( true );
		};
	}

	/**
	 * Only acts when the index differs and the chart uses multiple axes; asking for index 2 on a
	 * plot with fewer y axes first extends the axes count to 3.
	 */
	public void setYAxisIndex( int iIndex ) throws F1Exception
	{
		if ( ! Helpers.checkSeriesYAxisIndex( iIndex ) )
		{
			ObjConst.throwF1BadArgument();
		};
		
		if ( getYAxisIndex() != iIndex && getChart().usesMultipleAxes() )
		{
			if ( iIndex >= getPlot().getYAxisCount() )
			{
				getPlot().setAxesCountExtended( iIndex + 1, false );
			};
			// Moves the series into the group of its current type on the target axes, removing
			// groups left empty.
			swapAxes( iIndex, true );

			updateLegend();
			getPlot().updateAllValueScales();
			invalidateAll( true );
		};
	}

	public String toString()
	{
		return super.toString();
	}

	public boolean usesLineDisplay()
	{
		return getPlotGroupImpl().usesLineDisplay();
	}

	/**
	 * Starts from Helpers.initLimit and folds in the X or Y value of every trend line point; trend
	 * lines without plot values are skipped, so with none the start value is returned.
	 */
	public double getTrendLineLimit( boolean bMin, boolean bY )
	{
		double dLimit = Helpers.initLimit( bMin );

		int iCount = getTrendLineCount();
		for ( int i = 0 ; i < iCount ; i++ )
		{
			TrendLineImpl tl = getTrendLineImpl( i );
			PlotValues values = tl.getPlotValues( 20 );
			if ( values != null )
			{
				int iPntCount = values.getValueCount();
				for ( int j = 0 ; j < iPntCount ; j++ )
				{
					PlotValue pv = values.getValue( j );

					double dValue = bY ? pv.getYValue() : pv.getXValue();
					dLimit = bMin ? Math.min( dValue, dLimit ) : Math.max( dValue, dLimit );
				};
			};
		};
		
		return dLimit;
	}

	/**
	 * Only visible error bars are scanned, and of those only the one whose type matches: min Y
	 * reads type 4, min X type 2, max Y type 3, max X type 1.
	 */
	public double getErrorBarsLimit( boolean bMin, boolean bY )
	{
		double dLimit = Helpers.initLimit( bMin );

		Array eb = getPlottableErrorBars();
		int iSize = eb.getSize();
		for ( int i = 0 ; i < iSize ; i++ )
		{
			ErrorBarImpl ebar = (ErrorBarImpl)eb.getObject( i );
			int iErrorBarType;

			// Error bar type matching the requested limit and direction
			if ( bMin )
			{
				iErrorBarType = bY ? 4 : 2;
			}
			else
			{
				iErrorBarType = bY ? 3 : 1;
			}
		
			if ( iErrorBarType == ebar.m_sType )
			{
				PlotValues pvs = ebar.getPlotValues();
				
				int iPntCount = pvs.getValueCount();
				for ( int j = 0 ; j < iPntCount ; j++ )
				{
					PlotValue pv = pvs.getValue( j );

					// The limit uses each point's extra value rather than its X or Y value.
					double dValue = pv.getExtraValue();
					dLimit = bMin ? Math.min( dValue, dLimit ) : Math.max( dValue, dLimit );
				};
			};
		};
		
		return dLimit;
	}

	/**
	 * BopPop groups hold one extra point added by updateData, so this returns the count from the
	 * data source.
	 */
	int getActualDataPointCount()
	{
		int iCount = getDataPointCount();
		if ( getPlotGroupImpl().isBopPop() )
		{
			iCount--;
		};
		return iCount;
	}

	void addLegendItem( LegendImpl legend )
	{
		legend.addItem( m_legendItem );
	}

	void addTrendLineLegendItems( LegendImpl legend )
	{
		int iCount = getTrendLineCount();

		for ( int i = 0 ; i < iCount ; i++ )
		{
			legend.addItem( getTrendLineImpl( i ).m_legendItem );
		};
	}

	/**
	 * Uses the actual count, so the extra BopPop point gets no legend item.
	 */
	void addDataPointLegendItems( LegendImpl legend )
	{
		int iCount = getActualDataPointCount();

		for ( int i = 0 ; i < iCount ; i++ )
		{
			legend.addItem( getDataPointImpl( i ).m_legendItem );
		};
	}

	/**
	 * Collects fonts from the series label, legend item, every point and every trend line.
	 */
	void addFont( SortedArray fonts )
	{
		m_dataLabel.addFont( fonts );
		m_legendItem.addFont( fonts );

		int iCount = getDataPointCount();
		for ( int i = 0 ; i < iCount ; i++ )
		{
			getDataPointImpl( i ).addFont( fonts );
		};

		iCount = getTrendLineCount();
		for ( int i = 0 ; i < iCount ; i++ )
		{
			getTrendLineImpl( i ).addFont( fonts );
		};
	}

	void autoScaleFont()
	{
		m_dataLabel.autoScaleFont();
		m_legendItem.autoScaleFont();

		int iCount = getDataPointCount();
		for ( int i = 0 ; i < iCount ; i++ )
		{
			getDataPointImpl( i ).autoScaleFont();
		};

		iCount = getTrendLineCount();
		for ( int i = 0 ; i < iCount ; i++ )
		{
			getTrendLineImpl( i ).autoScaleFont();
		};
	}

	/**
	 * Hides those of the four error bars in the X direction when bX is set, otherwise those in the
	 * Y direction.
	 */
	void clearErrorBars( boolean bX )
	{
		for ( int i = 0 ; i < 4 ; i++ )
		{
			ErrorBarImpl eb = getErrorBarsImpl( i );
			
			if ( bX )
			{
				if ( eb.isXDirection() )
				{
					eb.setHidden();
				}
			}
			else
			{
				if ( eb.isYDirection() )
				{
					eb.setHidden();
				};
			};
		};
	}

	/**
	 * Does nothing when there are no trend lines; fires no change event itself.
	 */
	void clearTrendLines()
	{
		if ( isTrendLines() )
		{
			m_trendLines.clear();
			getChart().checkClearTrendLineObjects();
		};
	}

	final AxesImpl getAxes()
	{
		return getPlotGroupImpl().getAxes();
	}

	final ChartImpl getChart()
	{
		// The chart reference is kept only by the backdrop, which the constructor builds with the
		// chart.
		return m_backDrop.m_chart;
	}

	final DataSource getDataSource()
	{
		return getChart().getDataSource();
	}
	
	DataPointImpl getFirstDataPoint()
	{
		return getDataPointImpl( 0 );
	}

	DataPointImpl getLastDataPoint()
	{
		return getDataPointImpl( getDataPointCount() - 1 );
	}

	final LegendImpl getLegend()
	{
		return getChart().m_legend;
	}

	final PlotImpl getPlot()
	{
		return getChart().m_plot;
	}

	XAxisImpl getXAxisImpl()
	{
		return getAxes().getXAxisImpl();
	}

	YAxisImpl getYAxisImpl()
	{
		return getAxes().getYAxisImpl();
	}

	/**
	 * m_group stays null until setPlotGroup is called; the constructor does not set it.
	 */
	boolean hasPlotGroup()
	{
		return m_group != null;
	}

	/**
	 * Resets to defaults; m_iIndex must already be set because the marker default depends on it.
	 */
	void init()
	{
		invalidatePlotValues( false );
		m_iTopRatio = Helpers.kDefault3DTopRatio;
		m_iNumSides = Helpers.kDefault3DNumSides;
		m_bBarAsLine = false;
		m_trendLines.setSize( 0, true );
		for ( int i = 0 ; i < 4 ; i++ )
		{
			getErrorBarsImpl( i ).init();
		};
		m_marker.init( m_iIndex );
		m_backDrop.init( false );
		m_dataLabel.init();
		m_legendItem.init();
	}

	void initLegendItems()
	{
		m_legendItem.init();
		int i;
		int c = getDataPointCount();
		for ( i = 0 ; i < c ; i++ )
		{
			getDataPointImpl( i ).m_legendItem.init();
		};

		c = getTrendLineCount();
		for ( i = 0 ; i < c ; i++ )
		{
			getTrendLineImpl( i ).m_legendItem.init();
		};
	}

	void invalidate( boolean bAxes )
	{
		invalidate( 48, bAxes );
	}

	void invalidateAll( boolean bAxes )
	{
		invalidate( 1536, bAxes );
	}

	/**
	 * Fires a series-changed event for m_iIndex; e.g. invalidateAll(true) sends 1536 | 0x800 =
	 * 3584.
	 */
	void invalidate( int iType, boolean bAxes )
	{
		if ( bAxes )
		{
			// axes change flag
			iType |= 0x800;
		};
		
		getChart().fireSeriesChanged( iType, m_iIndex );
	}

	/**
	 * true invalidates only the extra values, false the whole cache.
	 */
	void invalidatePlotValues( boolean bAlt )
	{
		if ( bAlt )
		{
			m_plotValues.invalidateExtra();
		}
		else
		{
			m_plotValues.invalidate();
		}
	}

	/**
	 * Walks points from last to first, collecting each point's own data label style into the
	 * format.
	 */
	void addFormatDataLabelStyle( com.f1j.chart.FormatImpl fmt )
	{
		try
		{
			int iStyleCount = 0;
			int iCount = getDataPointCount();
			for ( int i = iCount ; i-- > 0 ; )
			{
				DataLabelImpl dlpt = getDataPointImpl( i ).m_dataLabel;
				if ( dlpt.hasStyle() )
				{
					fmt.m_dataLabel.add( dlpt.getStyleImpl() );
					iStyleCount++;
				};
			};
			
			// The series style is added too when there are no points or not every point has its
			// own style, since then some points still use it.
			if ( iCount == 0 || iStyleCount != iCount )
			{
				fmt.m_dataLabel.add( m_dataLabel.getStyleImpl() );
			};
		}
		catch ( InvalidArgumentException e )
		{
		};
		
	}

	boolean removeFromPlotGroup()
	{
		return getPlotGroupImpl().removeSeries( this );
	}

	/**
	 * Applies only if fill or line is defined, then clears each point's own backdrop so the points
	 * no longer carry their own.
	 */
	void setFormatBackDrop( FormatImpl fmt )
	{
		if ( fmt.fill().isDefined() || fmt.line().isDefined() )
		{
			m_backDrop.setFormatBackDrop( fmt );
	
			for ( int i = getDataPointCount() ; i-- > 0 ; )
			{
				getDataPointImpl( i ).clearBackDrop();
			};
		};
	}

	void setFormatMarker( FormatImpl fmt )
	{
		if ( fmt.marker().isDefined() )
		{
			m_marker.setFormatValues( fmt );
	
			for ( int i = getDataPointCount() ; i-- > 0 ; )
			{
				getDataPointImpl( i ).clearMarker();
			};
		};
	}

	void setFormatDataLabelStyle( com.f1j.chart.FormatImpl fmt )
	{
		if ( fmt.dataLabel().isDefined() )
		{
			m_dataLabel.setFormatStyle( fmt );
	
			for ( int i = getDataPointCount() ; i-- > 0 ; )
			{
				getDataPointImpl( i ).m_dataLabel.clearStyle();
			};
		};
	}

	/**
	 * With a font defined, the format goes to the series legend item and those of every point and
	 * trend line.
	 */
	void setFormatLegendItems( FormatImpl fmt )
	{
		if ( fmt.font().isDefined() )
		{
			m_legendItem.setFormatValues( fmt, true );
	
			int iItem;
			int iItemCount = getDataPointCount();
			for ( iItem = 0 ; iItem < iItemCount ; iItem++ )
			{
				getDataPointImpl( iItem ).m_legendItem.setFormatValues( fmt, true );
			};
	
			iItemCount = getTrendLineCount();
			for ( iItem = 0 ; iItem < iItemCount ; iItem++ )
			{
				getTrendLineImpl( iItem ).m_legendItem.setFormatValues( fmt, true );
			};
		};
	}

	void setPlotGroup( PlotGroupImpl pg )
	{
		m_group = pg;
	}
	//
	//--------------------------------- PACKAGE -----------------------------
	//
	void fillColor2DataLabelFont()
	{
		Fill fill = m_backDrop.m_fill;
		int iColor = fill.isAuto() ? getAutoPaletteIndex() : fill.getForeColor();
		m_dataLabel.getLabelImpl().setFontColorIndex( iColor );
		for ( int iPt = getDataPointCount() ; iPt-- > 0 ; )
		{
			DataPointImpl pt = getDataPointImpl( iPt );
			DataLabelImpl dl = pt.m_dataLabel;
			if ( dl.hasLabel() )
			{
				dl.getLabelImpl().setFontColorIndex( iColor );
			};
		};
	}

	void fillColor2LegendItemFont()
	{
		Fill fill = m_backDrop.m_fill;
		int iColor = fill.isAuto() ? getAutoPaletteIndex() : fill.getForeColor();
		// createLabelImpl is used so a label exists before its colour is set.
		m_legendItem.createLabelImpl().setFontColorIndex( iColor );
	}

	void font2Default()
	{
		m_dataLabel.font2Default();
		m_legendItem.font2Default();
		for ( int i = 0, c = getDataPointCount() ; i < c ; i++ )
		{
			getDataPointImpl( i ).font2Default();
		};
		for ( int i = 0, c = getTrendLineCount() ; i < c ; i++ )
		{
			getTrendLineImpl( i ).font2Default();
		};
	}

	void setFontsAsUsed()
	{
		m_dataLabel.setFontsAsUsed();
		m_legendItem.setFontsAsUsed();
		for ( int i = 0, c = getDataPointCount() ; i < c ; i++ )
		{
			getDataPointImpl( i ).setFontsAsUsed();
		};
		for ( int i = 0, c = getTrendLineCount() ; i < c ; i++ )
		{
			getTrendLineImpl( i ).setFontsAsUsed();
		};
	}

	void setValueFormatsAsUsed()
	{
		m_dataLabel.setValueFormatsAsUsed();
		for ( int i = 0, c = getDataPointCount() ; i < c ; i++ )
		{
			getDataPointImpl( i ).setValueFormatsAsUsed();
		};
	}

	/**
	 * Returns true only if the series moved to other axes, keeping its type.
	 */
	boolean swapAxes( int iAxesIndex, boolean bRemove )
	{
		if ( getAxesIndex() != iAxesIndex )
		{
			swapPlotGroup( iAxesIndex, getType(), bRemove );
			return true;
		};
		return false;
	}

	boolean swapType( short sType, boolean bRemove )
	{
		if ( checkType( sType ) && getType() != sType )
		{
			swapPlotGroup( getAxesIndex(), sType, bRemove );
			return true;
		};
		return false;
	}

	/**
	 * Removing first lets the old group become empty, so removeEmptyPlotGroups can drop it when
	 * bRemove is set.
	 */
	void swapPlotGroup( int iAxesIndex, short sType, boolean bRemove )
	{
		removeFromPlotGroup();
		getPlot().getAxesImpl( iAxesIndex ).addSeriesToPlotGroup( this, sType );
		if ( bRemove )
		{
			getPlot().removeEmptyPlotGroups();
		};
	}

	void update4ChartType( short oldType, short type, boolean bCylinder )
	{
		m_dataLabel.update4ChartType( oldType, type, bCylinder );
		int iEnd = getDataPointCount();
		for ( int i = 0 ; i < iEnd ; i++ )
		{
			getDataPointImpl( i ).update4ChartType( oldType, type, bCylinder );
		};
	}

	void updateAxisScales()
	{
		// The axes are reached through the plot group, so nothing is done before a group is
		// assigned.
		if ( m_group != null )
		{
			getYAxisImpl().m_scale.updateData();
			getXAxisImpl().m_scale.updateData();
		};
	}

	/**
	 * Clears cached plot values first, then reads name, visibility and point count from the data
	 * source using m_iIndex.
	 */
	void updateData()
	{
		invalidatePlotValues( false );
		
		DataSource srcdata = getDataSource();
		PlotGroupImpl pg = getPlotGroupImpl();
		m_name = srcdata.getSeriesNameValue( m_iIndex );
		m_bVisible = srcdata.isDataSeriesVisible( m_iIndex );
		int iCount = srcdata.getDataPointCount( m_iIndex );
		boolean bBopPop = pg.isBopPop();
		// BopPop groups get one point more than the source reports; the loop below updates only
		// the source points, not this extra one.
		setDataPointCount( bBopPop ? iCount + 1 : iCount );
		boolean bEmptyValues = pg.usesEmptyValues();
		
		for ( int i = iCount ; i-- > 0 ; )
		{
			getDataPointImpl( i ).updateData( bEmptyValues );
		};

//
// Update BopPop from the first plottable series
//
		if ( bBopPop && getPlottableDisplayOrder() == 0 )
		{
			pg.m_boppop.updateData();
		};

		// Trend lines and error bars are refreshed after the points.
		for ( int i = getTrendLineCount() ; i-- > 0 ; )
		{
			getTrendLineImpl( i ).updateData();
		};
		
		for ( int i = 0 ; i < 4 ; i++ )
		{
			getErrorBarsImpl( i ).updateData();
		};
	}
	
	/**
	 * Position in the plot's series array, less each earlier position i for which the data source
	 * reports series i hidden: position 2 with series 0 hidden gives 1.
	 */
	private int getPlottableDisplayOrder()
	{
		int iDisplayOrder = getPlot().getSeriesArray().find( this ); 
		int iOrder = iDisplayOrder;
		DataSource srcdata = getDataSource();
		
		for ( int i = 0; i < iDisplayOrder; i++ )
		{
			if ( ! srcdata.isDataSeriesVisible( i ) )
			{
				iOrder--;
			};
		};
		
		return iOrder;
	}

	/**
	 * Fills the chart's shared global series array with the plottable series before this one in
	 * its group, sized by getPlottablePlotGroupIndex.
	 */
	Array getPreviousPlottableSeries()
	{
		int iPreviousSeriesCount = getPlottablePlotGroupIndex();
		Array pts = getChart().getGlobalSeriesArray();
		pts.setSize( iPreviousSeriesCount, false );
		for ( int i = 0 ; i < iPreviousSeriesCount ; i++ )
		{
			pts.setObject( i, getPlotGroupImpl().getPlottableSeriesImpl( i ) );
		};
		return pts;
	}

	void updateLegend()
	{
		getPlot().updateLegend();
	}

	void updateLegendForSingleSeries()
	{
		getPlot().updateLegendForSingleSeries();
	}

	void updateDataPointValueCount()
	{
		for ( int i = getDataPointCount() ; i-- > 0 ; )
		{
			getDataPointImpl( i ).updateValueCount();
		};
	}
	//
	//--------------------------------- DATA -----------------------------------
	//
	private Array				m_datapoints;
	private Array				m_trendLines;
	/**
	 * Always four slots, holding error bar types 1 to 4 in order.
	 */
	private Array				m_errorBars;
	public DataLabelImpl		m_dataLabel;
	public BackDropImpl			m_backDrop;
	private Value				m_name;
	public Marker				m_marker;
	/**
	 * Series index used for data source queries and change events; it can differ from display
	 * order.
	 */
	private int					m_iIndex;
	public int					m_iTopRatio;
	public int 					m_iNumSides;
	private PlotGroupImpl		m_group;
	public LegendItemImpl		m_legendItem;
	public boolean				m_bBarAsLine;
	/**
	 * Set from the data source in updateData; getPlottablePlotGroupIndex counts series with this
	 * false as hidden.
	 */
	public boolean				m_bVisible = true;

	/**
	 * Cache of computed plot values, invalidated by copying, init and updateData.
	 */
	SeriesPlotValues			m_plotValues = new SeriesPlotValues( this );

	/**
	 * Builds the owned parts; the group is assigned later through setPlotGroup, and the error bar
	 * array is filled with types 1 to 4.
	 */
	SeriesImpl( ChartImpl chart, int iIndex )
	{
		m_iIndex = iIndex;
		
		m_marker = new Marker();
		m_backDrop = new BackDropImpl( chart );
		m_dataLabel = new DataLabelImpl( this );

		// Element classes are loaded on first construction and then reused from the static fields.
		m_datapoints = new Array( (dataPointImplClass == null) ? dataPointImplClass = loadClass("com.f1j.chart.DataPointImpl") : dataPointImplClass );

		m_trendLines = new Array( (trendLineImplClass == null) ? trendLineImplClass = loadClass("com.f1j.chart.TrendLineImpl") : trendLineImplClass );

		m_errorBars = new Array( (errorBarImplClass == null) ? errorBarImplClass = loadClass("com.f1j.chart.ErrorBarImpl") : errorBarImplClass );
		m_errorBars.setSize( 4, true );
		for ( int i = 0 ; i < 4 ; i++ )
		{
			m_errorBars.setObject( i, new ErrorBarImpl( this, (short)( i + 1 ) ) );
		};
		m_legendItem = new LegendItemSeriesImpl( this );
	}

    static Class dataPointImplClass, trendLineImplClass, errorBarImplClass;
  	
    /**
     * Turns a missing class into a NoClassDefFoundError carrying the same message.
     */
    static Class loadClass(String className)
    {
    	try
    	{
    		return Class.forName(className);
    	} 
    	catch(ClassNotFoundException e)
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
}
