package com.f1j.chart;

/**
 * The name and description of a chart, a comment node read with it, and the behaviours that set
 * charts made by the Java chart component apart from spreadsheet charts. A spreadsheet chart has
 * none of them; initJavaCharts turns on those of the Java charts.
 */
public class ExtendedFeatures
{
	private String m_strName;
	private String m_strDescription;
	private Object m_commentNode;
	private boolean m_bAllowAutoRotateAxisLabels3D;
	private boolean m_bAllowLegendTypeDataPointSingleSeries;
	private boolean m_bAllowMultiColVerticalLegend;
	private boolean m_bAllowNegativeStacked2DAreaValues;
	private boolean m_bAllowTextIntersect;
	private boolean m_bAllowTrueInterpolation;
	private boolean m_bShowMissingTextIndicator;
	private boolean m_bShowNoDataLabel;

	/**
	 * A new instance behaves like a spreadsheet chart.
	 */
	public ExtendedFeatures()
	{
		init();
	}

	/**
	 * Every field is copied. A new field must be added here, in init, and in initJavaCharts if
	 * Java charts turn it on.
	 */
	public void copy(ExtendedFeatures src)
	{
		m_strName = src.m_strName;
		m_strDescription = src.m_strDescription;
		// The comment node is shared by reference with src, not duplicated.
		m_commentNode = src.m_commentNode;
		m_bAllowAutoRotateAxisLabels3D = src.m_bAllowAutoRotateAxisLabels3D;
		m_bAllowLegendTypeDataPointSingleSeries = src.m_bAllowLegendTypeDataPointSingleSeries;
		m_bAllowMultiColVerticalLegend = src.m_bAllowMultiColVerticalLegend;
		m_bAllowNegativeStacked2DAreaValues = src.m_bAllowNegativeStacked2DAreaValues;
		m_bAllowTextIntersect = src.m_bAllowTextIntersect;
		m_bAllowTrueInterpolation = src.m_bAllowTrueInterpolation;
		m_bShowMissingTextIndicator = src.m_bShowMissingTextIndicator;
		m_bShowNoDataLabel = src.m_bShowNoDataLabel;
	}

	/**
	 * No name, description or comment, and the behaviour of spreadsheet charts.
	 */
	public void init()
	{
		m_strName = null;
		m_strDescription = null;
		m_commentNode = null;
		m_bAllowAutoRotateAxisLabels3D = false;
		m_bAllowLegendTypeDataPointSingleSeries = false;
		m_bAllowMultiColVerticalLegend = false;
		m_bAllowNegativeStacked2DAreaValues = false;
		m_bAllowTextIntersect = false;
		m_bAllowTrueInterpolation = false;
		m_bShowMissingTextIndicator = false;
		m_bShowNoDataLabel = false;
	}

	/**
	 * Turns on the behaviour of the charts of the Java chart component.
	 */
	public void initJavaCharts()
	{
		// This only switches flags on. Text intersection, name, description and comment keep their
		// current values, so call init first to get exactly the Java chart behaviour.
		m_bAllowAutoRotateAxisLabels3D = true;
		m_bAllowLegendTypeDataPointSingleSeries = true;
		m_bAllowMultiColVerticalLegend = true;
		m_bAllowNegativeStacked2DAreaValues = true;
		m_bAllowTrueInterpolation = true;
		m_bShowMissingTextIndicator = true;
		m_bShowNoDataLabel = true;
	}

	public String getName()
	{
		return m_strName;
	}

	/**
	 * Null is allowed; init sets it.
	 */
	public void setName(String name)
	{
		m_strName = name;
	}

	public String getDescription()
	{
		return m_strDescription;
	}

	public void setDescription(String description)
	{
		m_strDescription = description;
	}

	public Object getCommentNode()
	{
		return m_commentNode;
	}

	/**
	 * The node is kept as given and shared with copies.
	 */
	public void setCommentNode(Object node)
	{
		m_commentNode = node;
	}

	public boolean isAllowAutoRotateAxisLabels3D()
	{
		return m_bAllowAutoRotateAxisLabels3D;
	}

	public boolean isAllowLegendTypeDataPointSingleSeries()
	{
		return m_bAllowLegendTypeDataPointSingleSeries;
	}

	public boolean isAllowMultiColVerticalLegend()
	{
		return m_bAllowMultiColVerticalLegend;
	}

	public boolean isAllowNegativeStacked2DAreaValues()
	{
		return m_bAllowNegativeStacked2DAreaValues;
	}

	public boolean isAllowTextIntersect()
	{
		return m_bAllowTextIntersect;
	}

	public boolean isAllowTrueInterpolation()
	{
		return m_bAllowTrueInterpolation;
	}

	public boolean isShowMissingTextIndicator()
	{
		return m_bShowMissingTextIndicator;
	}

	public boolean isShowNoDataLabel()
	{
		return m_bShowNoDataLabel;
	}
}
