/*
 * Chart-specific image map nodes: each node is tagged with one of the shared EElementType
 * instances declared here. addChild creates children of this same class, and isXMLSupported
 * excludes the axes and pie types from XML output.
 */
package com.f1j.chart;

public class ImageMapElement extends com.f1j.paint.ImageMapElement {
	public ImageMapElement( EElementType eType ) {
		super( eType );
	}
	// element types
	public static final EElementType eChartMapElement	  = new EElementType( "chartmap" );
	public static final EElementType eChartElement = new EElementType( "chart" );
	public static final EElementType ePlotElement = new EElementType( "plot" );
	public static final EElementType eLegendElement = new EElementType( "legend" );
	public static final EElementType eLegendItemElement = new EElementType( "legenditem" );
	public static final EElementType eTitleElement = new EElementType( "title" );
	public static final EElementType eSeriesElement = new EElementType( "series" );
	public static final EElementType eDataPointElement = new EElementType( "datapoint" );
	public static final EElementType eAxesAreaElement = new EElementType( "axes" );
	public static final EElementType ePieElement = new EElementType( "pie" );
	// names for extra elements
	public static final String eCenterValue = "center";
	public static final String eRadiusValue = "radius";

	/**
	 * Wraps the type in this subclass and passes it to the superclass addChild overload, so every
	 * child built this way is a chart ImageMapElement.
	 */
	public com.f1j.paint.ImageMapElement addChild( EElementType eType ) {
		return addChild( new ImageMapElement( eType ) );
	}

	// axes and pie elements are not written to XML
	public boolean isXMLSupported( ) {
		EElementType eType = getType( );
		// Compares by reference, so only the shared static instances match. A separately created
		// EElementType("axes") would not be treated as the axes type.
		if ( eType == eAxesAreaElement || eType == ePieElement ) {
			return false;
		}
		return true;
	}
} // ImageMapElement
