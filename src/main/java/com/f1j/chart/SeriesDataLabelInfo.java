package com.f1j.chart;

import com.f1j.paint.Rgn;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

/**
 * The data labels of a whole series as one selectable element (selection type 10): the visible
 * labels the series gave it, selected and formatted together through the series' data label.
 */
public class SeriesDataLabelInfo implements Selectable
{
	private final Painter m_painter;
	private SeriesInfo m_seriesInfo;
	private Array m_labels = new Array(DataLabelInfo.class);

	SeriesDataLabelInfo(Painter painter)
	{
		m_painter = painter;
	}

	void init(SeriesInfo seriesInfo)
	{
		m_seriesInfo = seriesInfo;
		seriesInfo.initSeriesDataLabelInfo(this);
	}

	Array getLabelArray()
	{
		return m_labels;
	}

	private DataLabelImpl getDataLabel()
	{
		return m_seriesInfo.m_series.m_dataLabel;
	}

	public Draggable createSelectionDraggable(Mouser mouser)
	{
		return null;
	}

	/** Hides the labels of the series and those of its points. */
	public void delete()
	{
		SeriesImpl series = m_seriesInfo.m_series;
		series.m_dataLabel.createStyle().setType((short) 0);
		for (int i = 0, n = series.getDataPointCount(); i < n; i++)
		{
			DataLabelImpl label = series.getDataPointImpl(i).m_dataLabel;
			if (label.hasStyle())
				label.createStyle().setType((short) 0);
		}
		series.getChart().invalidate(true);
	}

	public void getAPISelectionParams(int[] params)
	{
		m_seriesInfo.getAPISelectionParams(params);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return getDataLabel().getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		getDataLabel().setFormat(format);
	}

	public Object getSelectedItem()
	{
		return getDataLabel();
	}

	public String getSelectedTip()
	{
		return m_painter.formatRscString(Resources.rscDataLabelFormat, m_seriesInfo.getSelectedTip());
	}

	public short getSelectedType()
	{
		return 10;
	}

	public void getSelectionRgn(Rgn rgn)
	{
		for (int i = 0, n = m_labels.getSize(); i < n; i++)
			SelectionInfo.getSelRgn4Rect(rgn, (DataLabelInfo) m_labels.getObject(i));
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public boolean isSelectionPaintable()
	{
		return m_labels.getSize() > 0;
	}
}
