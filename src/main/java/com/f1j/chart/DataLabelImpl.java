package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;

/**
 * The data label of a series or of one of its data points. A series label always has its label
 * (font, value format, location) and its style; a point label has them only where it differs
 * from its series, and else takes those of the series.
 */
public class DataLabelImpl extends SharedObj implements DataLabel
{
	/**
	 * Both are set for a point label; for a series label m_dataPoint stays null, which is what
	 * isSeriesLabel tests.
	 */
	private SeriesImpl m_series;
	private DataPointImpl m_dataPoint;
	/**
	 * Never null on a series label. On a point label both stay null until it gets a label or style
	 * of its own, and until then it takes those of the series.
	 */
	private LabelImpl m_label;
	private DataLabelStyleImpl m_style;

	/**
	 * The label part of a data label: its font and value format follow those of the series label
	 * (for a point) or of the plot (for a series).
	 */
	static class PartLabelImpl extends LabelImpl
	{
		private DataLabelImpl m_owner;

		PartLabelImpl(ChartImpl chart, DataLabelImpl owner)
		{
			super(chart);
			m_owner = owner;
		}

		protected PartLabelImpl(PartLabelImpl source, CopyInfo info)
		{
			super(source, info);
		}

		public Mutable sharedNewInstance(CopyInfo info)
		{
			return new PartLabelImpl(this, info);
		}

		public void sharedCopy(Const c, CopyInfo info)
		{
			// The owner is mapped to its copy, so a copied label finds its parent in the copied
			// chart.
			m_owner = (DataLabelImpl) Helpers.getDstCopy(((PartLabelImpl) c).m_owner, info);
			super.sharedCopy(c, info);
		}

		/**
		 * A point label falls back to the series label; a series label, or one without an owner,
		 * falls back to the plot label.
		 */
		LabelImpl getParentLabel()
		{
			if (m_owner != null && m_owner.m_dataPoint != null)
				return m_owner.m_series.m_dataLabel.getLabelImpl();
			return m_chart.m_plot.m_label;
		}
	}

	DataLabelImpl(SeriesImpl series)
	{
		m_series = series;
		m_label = new PartLabelImpl(series.getChart(), this);
		m_style = new DataLabelStyleImpl();
	}

	/**
	 * A point label starts with neither label nor style, so it shows just what its series shows.
	 */
	DataLabelImpl(DataPointImpl dataPoint)
	{
		m_dataPoint = dataPoint;
		m_series = dataPoint.m_series;
	}

	protected DataLabelImpl(DataLabelImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new DataLabelImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		DataLabelImpl src = (DataLabelImpl) c;
		m_series = (SeriesImpl) Helpers.getDstCopy(src.m_series, info);
		m_dataPoint = (DataPointImpl) Helpers.getDstCopy(src.m_dataPoint, info);
		m_label = Helpers.clone(src.m_label, info);
		m_style = Helpers.clone(src.m_style, info);
		super.sharedCopy(c, info);
	}

	private boolean isSeriesLabel()
	{
		return m_dataPoint == null;
	}

	private DataLabelImpl getSeriesLabel()
	{
		return m_series.m_dataLabel;
	}

	/**
	 * A series label gets its default label and style; a point label drops its own.
	 */
	void init()
	{
		if (isSeriesLabel())
		{
			m_label.init(false, true);
			m_style.init();
		}
		else
			clearAll();
	}

	/**
	 * Drops the label and the style of a point label, so it takes those of its series again.
	 */
	void clearAll()
	{
		if (!isSeriesLabel())
		{
			m_label = null;
			m_style = null;
		}
	}

	void clearStyle()
	{
		if (!isSeriesLabel())
			m_style = null;
	}

	public boolean hasLabel()
	{
		return m_label != null;
	}

	public boolean hasStyle()
	{
		return m_style != null;
	}

	/**
	 * @return the label used: its own, or that of the series
	 */
	public LabelImpl getLabelImpl()
	{
		// On a series label m_label is set by the constructor, so this does not call itself again.
		return m_label != null ? m_label : getSeriesLabel().getLabelImpl();
	}

	public Label getLabel()
	{
		return getLabelImpl();
	}

	/**
	 * @return the label of its own, made from that of the series when the point has none
	 */
	public LabelImpl createLabelImpl()
	{
		if (m_label == null)
		{
			m_label = new PartLabelImpl(m_series.getChart(), this);
			m_label.init(getSeriesLabel().getLabelImpl());
		}
		return m_label;
	}

	public DataLabelStyleImpl getStyleImpl()
	{
		return m_style != null ? m_style : getSeriesLabel().getStyleImpl();
	}

	public DataLabelStyleImpl createStyleImpl()
	{
		if (m_style == null)
		{
			m_style = new DataLabelStyleImpl();
			// A copy, so changing the point's style leaves the series style as it is.
			m_style.copy(getSeriesLabel().getStyleImpl(), null);
		}
		return m_style;
	}

	public DataLabelStyleImpl getStyle()
	{
		return getStyleImpl();
	}

	public DataLabelStyleImpl createStyle()
	{
		return createStyleImpl();
	}

	public short getSeriesType()
	{
		return m_series.getType();
	}

	public boolean isVisible()
	{
		// A type of 0 hides the label, whether the style is its own or taken from the series.
		return getStyleImpl().m_sType != 0;
	}

	boolean isDefaultLabelFormat()
	{
		// A point without a label of its own counts as default.
		return !hasLabel() || m_label.isDefaultLabelFormat();
	}

	public Format getFormat()
	{
		FormatImpl format = new FormatImpl(m_series.getChart());
		getLabelImpl().getFormatValues(format);
		getFormatStyle(format);
		return format;
	}

	public void setFormat(Format format) throws F1Exception
	{
		FormatImpl formatImpl = (FormatImpl) format;
		formatImpl.values2Indexes();
		// Any format set here gives a point a label of its own, even when only style properties
		// are defined.
		createLabelImpl().setFormatValues(formatImpl);
		setFormatStyle(formatImpl);
		m_series.invalidate(false);
	}

	/**
	 * Puts the style (type, position, separator) into the data label part of the format.
	 */
	void getFormatStyle(FormatImpl format)
	{
		DataLabelStyleImpl style = getStyleImpl();
		DataLabelFormatImpl dataLabel = format.m_dataLabel;
		dataLabel.setTypeNoCheck(style.m_sType);
		try
		{
			dataLabel.setPosition(style.m_sPosition);
		}
		catch (F1Exception e)
		{
			// a position only the layout sets (moved, stacked) is left out of the format
		}
		dataLabel.setSeparator(style.m_separator);
	}

	/**
	 * Takes the defined data label properties of the format into a style of its own.
	 */
	void setFormatStyle(FormatImpl format)
	{
		DataLabelFormatImpl dataLabel = format.m_dataLabel;
		// With nothing defined no style of its own is made, so a point keeps following its series.
		if (!dataLabel.isDefined())
			return;
		DataLabelStyleImpl style = createStyleImpl();
		if (dataLabel.isDefineProp(DataLabelFormat.eType))
			style.m_sType = (short) dataLabel.getType();
		if (dataLabel.isDefineProp(DataLabelFormat.ePosition))
			style.m_sPosition = dataLabel.getPosition().getValue();
		if (dataLabel.isDefineProp(DataLabelFormat.eSeparator))
			style.m_separator = dataLabel.getSeparator();
	}

	/**
	 * Positions the new chart type cannot show go back to the default position.
	 */
	void update4ChartType(short sOldType, short sNewType, boolean bCylinder)
	{
		// Only a style of its own is changed; a point without one follows the series. An automatic
		// position is kept.
		if (m_style != null && sOldType != sNewType && m_style.m_sPosition != Helpers.eDataLabelPositionAuto)
			m_style.m_sPosition = Helpers.eDataLabelPositionDefault;
	}

	void addFont(SortedArray fonts)
	{
		// Only a label of its own is touched; a point using the series label leaves the fonts to
		// the series.
		if (m_label != null)
			m_label.addFont(fonts);
	}

	void autoScaleFont()
	{
		if (m_label != null)
			m_label.autoScaleFont();
	}

	void font2Default()
	{
		if (m_label != null)
			m_label.font2Default();
	}

	void setFontsAsUsed()
	{
		if (m_label != null)
			m_label.setFontsAsUsed();
	}

	void setValueFormatsAsUsed()
	{
		if (m_label != null)
			m_label.setValueFormatsAsUsed();
	}
}
