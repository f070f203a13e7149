package com.f1j.chart;

/**
 * A chart format (custom or user-defined) that can be applied to a chart: a chart holding the
 * formatting to copy, with its name and description.
 *
 * @see Templates
 */
public class Template
{
	private Chart m_chart;
	private String m_strName;
	private String m_strDescription;

	/**
	 * Made by Templates, which reads the chart from a format's stored XML on each request.
	 */
	Template(Chart chart, String name, String description)
	{
		m_chart = chart;
		m_strName = name;
		m_strDescription = description;
	}

	/**
	 * @return the chart whose formatting the template holds
	 */
	public Chart getChart()
	{
		return m_chart;
	}

	public String getName()
	{
		return m_strName;
	}

	public String getDescription()
	{
		return m_strDescription;
	}
}
