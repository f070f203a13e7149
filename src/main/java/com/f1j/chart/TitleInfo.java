package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.util.F1Exception;

/**
 * The laid-out title of the chart: sized to its text (at most the width of the chart and a fifth
 * of its height) and by default centred at the top, m_iDefaultY below the edge of the chart's
 * inner area. A title the user moved keeps its offset from the default place.
 */
public class TitleInfo extends LocationInfo
{
	/** The default place: the centre of the title and the gap above it. */
	public int m_iDefaultX;
	public int m_iDefaultY;

	public TitleInfo(Painter painter)
	{
		super(painter);
	}

	protected Title getTitle()
	{
		return m_painter.getChart().getTitle();
	}

	protected Label getLabel()
	{
		return getTitle();
	}

	protected BackDrop getBackDrop()
	{
		return getTitle();
	}

	protected Location getModelLocation()
	{
		return getTitle().getLocation();
	}

	public boolean isVisible()
	{
		return getTitle().isVisible();
	}

	/** The room the text may take, in percent of the chart's inner size. */
	void getMaxSizePercent(Point pt)
	{
		pt.x = 100;
		// The title may take the full width and a fifth (20 %) of the height.
		pt.y = 20;
	}

	/**
	 * Sizes the title to its text and puts it at its default place; the painter then places it
	 * from the model or records the place.
	 */
	public void layout(DC dc)
	{
		if (!isVisible())
		{
			// A hidden title gets empty bounds so that it takes no room.
			setBounds(0, 0, 0, 0);
			return;
		}
		initFontHeightLayout();
		Point max = m_painter.getGlobalPoint();
		getMaxSizePercent(max);
		sizeLabel(dc, max.x, max.y, getFontHeightLayout(), true, true);
		m_painter.getInnerSize(max);
		m_iDefaultY = m_painter.m_iY72;
		// The title is centred on the inner width: with m_iX72 = 10 and an inner width of 400, the
		// centre is at 210.
		m_iDefaultX = m_painter.m_iX72 + max.x / 2;
		// The shared point is released after its last read; max must not be used after this.
		m_painter.releaseGlobalPoint();
		x = m_iDefaultX - halfWidth();
		// The vertical place is m_iY72 plus m_iDefaultY, the same sum that model2ViewXYOffset and
		// view2ModelXYOffset use.
		y = m_painter.m_iY72 + m_iDefaultY;
	}

	public void model2ViewXYOffset(Location location)
	{
		Point offset = location.getOffset();
		// This is the inverse of view2ModelXYOffset. With a default centre of 300 and a width of
		// 100, a title dragged to x = 270 has midX 320 and offset 20, which gives 300 + 20 - 50 =
		// 270 again.
		x = m_iDefaultX + offset.x - halfWidth();
		y = m_painter.m_iY72 + m_iDefaultY + offset.y;
	}

	public void view2ModelXYOffset(Location location)
	{
		location.setOffset(midX() - m_iDefaultX, y - m_painter.m_iY72 - m_iDefaultY);
	}

	public void draw(DC dc, SelectionInfo selectionInfo)
	{
		if (!isVisible())
			return;
		// A null DC means a selection pass, not a paint.
		if (dc != null)
			drawLabel(dc);
		else if (selectionInfo.isAPIMode())
			selectionInfo.checkAPISelection(this);
		else
			checkGUISelection(selectionInfo);
	}

	// Selectable

	public Object getSelectedItem()
	{
		return getTitle();
	}

	public short getSelectedType()
	{
		return 2;
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString(Resources.rscChartTitle);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return getTitle().getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		getTitle().setFormat(format);
	}

	public boolean isSelectionDraggable()
	{
		return true;
	}

	public void delete()
	{
		getTitle().delete();
	}
}
