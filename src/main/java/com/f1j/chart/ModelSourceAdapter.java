package com.f1j.chart;

import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.UndoClient;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.ValueFormat;

import java.util.Vector;

/**
 * The model source of a stand-alone chart (one not shown in a worksheet): it holds the chart's
 * data itself, a palette of its own and the number formats the chart uses, and has no drawing
 * of shapes.
 */
public class ModelSourceAdapter extends SharedObj implements ModelSource
{
	private ChartImpl m_chart;
	private Group m_group;
	private DataSource m_dataSource;
	private Palette m_palette;
	private Vector m_valueFormats = new Vector();
	private boolean m_bSizeWithWindow;
	private boolean m_bPlotVisibleValuesOnly;
	private ChartModel m_chartModel;

	public ModelSourceAdapter(ChartImpl chart, Group properties)
	{
		m_chart = chart;
		m_group = properties;
		m_dataSource = new DataSourceAdapter(this);
		m_palette = new Palette();
		// Element 0 is always this general format. getDefaultValueFormat reads it, and
		// makeValueFormat only appends, so it stays first.
		m_valueFormats.addElement(makeGeneralFormat(properties));
		m_bSizeWithWindow = true;
	}

	/**
	 * The default number format, as a new book's: the locale's first format (General).
	 */
	private static ValueFormat makeGeneralFormat(Group group)
	{
		ValueFormat format = new ValueFormat();
		format.parse(group, new CharBuffer(group.getExtendedLocaleInfo().m_valueFormats[0]), null,
				group.getBasicLocaleInfo(1610612736));
		return format;
	}

	protected ModelSourceAdapter(ModelSourceAdapter src, CopyInfo info)
	{
		// Fields are left unset here; sharedCopy fills them.
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new ModelSourceAdapter(this, info);
	}

	/**
	 * The copy gets a copy of the chart and of the data, and shares the group.
	 */
	public void sharedCopy(Const c, CopyInfo info)
	{
		ModelSourceAdapter src = (ModelSourceAdapter) c;
		// The group is shared, not copied.
		m_group = src.m_group;
		m_chart = Helpers.clone(src.m_chart, info);
		m_dataSource = Helpers.clone(src.m_dataSource, info);
		// The copy gets its own Palette object, filled from the source's.
		m_palette = new Palette();
		m_palette.copy(src.m_palette);
		// Vector.clone is shallow: the list is new but the ValueFormat objects are shared with the
		// source.
		m_valueFormats = (Vector) src.m_valueFormats.clone();
		m_bSizeWithWindow = src.m_bSizeWithWindow;
		m_bPlotVisibleValuesOnly = src.m_bPlotVisibleValuesOnly;
		// The copied chart is pointed at this source instead of the source it was copied from.
		if (m_chart != null)
			m_chart.setModelSource(this);
	}

	public Group getGroup()
	{
		return m_group;
	}

	public ChartImpl getChart()
	{
		return m_chart;
	}

	public ChartModel getChartModel()
	{
		// Built on first use and then kept, with the chart and group of that moment.
		if (m_chartModel == null)
			m_chartModel = new ChartModelImpl(m_chart, m_group);
		return m_chartModel;
	}

	public Object getChartModelLink()
	{
		return getChartModel();
	}

	public boolean isSizeWithWindow()
	{
		return m_bSizeWithWindow;
	}

	public void setSizeWithWindow(boolean onOff)
	{
		m_bSizeWithWindow = onOff;
	}

	public boolean isPlotVisibleValuesOnly()
	{
		return m_bPlotVisibleValuesOnly;
	}

	public void setPlotVisibleValuesOnly(boolean onOff)
	{
		m_bPlotVisibleValuesOnly = onOff;
	}

	public boolean isPivotGraph()
	{
		return false;
	}

	public PivotGraphSource getPivotGraphSource()
	{
		return null;
	}

	// number formats

	public int getValueFormatCount()
	{
		return m_valueFormats.size();
	}

	/**
	 * @return the texts of the number formats of a type (0 all types) in the locale
	 */
	public String[] getValueFormats(int nCellFormat, BasicLocaleInfo liLocaleInfo)
	{
		Vector texts = new Vector();
		for (int i = 0; i < m_valueFormats.size(); i++)
		{
			ValueFormat format = (ValueFormat) m_valueFormats.elementAt(i);
			// Hidden formats are skipped and type 0 takes every type, so positions in the result
			// need not match positions in m_valueFormats.
			if (!format.isHidden() && (nCellFormat == 0 || nCellFormat == format.getType()))
			{
				CharBuffer buffer = new CharBuffer();
				format.unparse(m_group, liLocaleInfo, buffer);
				texts.addElement(buffer.toString());
			}
		}
		String[] result = new String[texts.size()];
		texts.copyInto(result);
		return result;
	}

	public ValueFormat getDefaultValueFormat()
	{
		return (ValueFormat) m_valueFormats.elementAt(0);
	}

	/**
	 * @return the kept number format equal to the format, which is kept when there is none
	 */
	public ValueFormat makeValueFormat(ValueFormat format)
	{
		// A null format gives null and is never kept.
		if (format == null)
			return null;
		for (int i = 0; i < m_valueFormats.size(); i++)
		{
			ValueFormat kept = (ValueFormat) m_valueFormats.elementAt(i);
			// An equal kept format is returned, so equal formats share one object.
			if (kept.equals(format))
				return kept;
		}
		// The caller's own object is kept, so later changes to it change the kept format.
		m_valueFormats.addElement(format);
		return format;
	}

	// fonts and colors

	public Palette getPalette()
	{
		return m_palette;
	}

	public Font makeFont(Font fontA)
	{
		// Fonts are not pooled; the given font is returned as is.
		return fontA;
	}

	/**
	 * As a new book's: the document sans serif font of the UI locale at 10 points.
	 */
	public Font getDefaultFont()
	{
		// 200 is 10 points in twentieths of a point.
		return new Font(m_group, com.f1j.util.Locale.getDocFontSansSerif(m_group.getUILocale()), 200, false, false);
	}

	// data

	public void setDataSource(DataSource dataSource)
	{
		// Only a different source invalidates the chart's data; setting the same one does nothing.
		if (m_dataSource != dataSource)
		{
			m_dataSource = dataSource;
			m_chart.invalidateData();
		}
	}

	public DataSource getDataSource()
	{
		return m_dataSource;
	}

	public void modified()
	{
	}

	// drawing: a stand-alone chart has none

	public DrawingGroupImpl getDrawingGroupImpl()
	{
		return null;
	}

	public boolean isDrawingClient()
	{
		return false;
	}

	public boolean isChartSheet()
	{
		return false;
	}

	public boolean isResizable()
	{
		return true;
	}

	public UndoClient getUndoClient(com.f1j.drawing.UndoableEdit undoRedo)
	{
		return null;
	}

	public void initNewShape(ShapeImpl shape)
	{
	}

	public void onGroupShape(ShapeImpl shape)
	{
	}

	public void onUngroupShape(ShapeImpl shape)
	{
	}

	public void onPlacingShape(ShapeImpl shape)
	{
	}

	public void onPlacedShape(ShapeImpl shape)
	{
	}

	public void onAddShape(ShapeImpl shape)
	{
	}

	public void onDeleteShape(ShapeImpl shape)
	{
	}
}
