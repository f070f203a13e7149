package com.f1j.stdgui.ui.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.paint.FillFormat;
import com.f1j.paint.PaletteConstants;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.util.FormatBase;

/**
 * The drop-down grid of the 56 palette colours for the foreground (type 0) or background
 * (type 1) colour of a fill.
 */
public class PopupColorPickerImpl extends PickerImpl
{
	private static final int kColumns = 8;
	private static final int kCell = 14;

	private final FormatBase m_format;
	private final short m_sType;

	public PopupColorPickerImpl(Adapter adapter, FormatBase format, short sType)
	{
		// Eight columns of 14-pixel squares.
		super(adapter, new FormatModel(format, adapter == null ? null : adapter.getPalette()), kColumns, kCell, kCell);
		m_format = format;
		m_sType = sType;
	}

	protected int getItemCount()
	{
		return PaletteConstants.kNumExcelColors;
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		dc.setPen(PaletteConstants.kGray);
		// The palette index is kFirstExcelColor plus the item index. getSelectedIndex and select
		// use the same offset.
		dc.setFill(PaletteConstants.kFirstExcelColor + index);
		dc.rectangle(x, y, w, h);
	}

	protected int getSelectedIndex()
	{
		// Formats other than fills select nothing, and select leaves them unchanged.
		if (!(m_format instanceof FillFormat))
			return -1;
		FillFormat ff = (FillFormat) m_format;
		int color;
		if (m_sType == 0)
		{
			if (ff.isUndefined(FillFormat.eForeColor) || !ff.isForeColorIndex())
				return -1;
			color = ff.getForeColorIndex();
		}
		else
		{
			if (ff.isUndefined(FillFormat.eBackColor) || !ff.isBackColorIndex())
				return -1;
			color = ff.getBackColorIndex();
		}
		int i = color - PaletteConstants.kFirstExcelColor;
		// Palette colours outside the offered block select nothing.
		return i >= 0 && i < getItemCount() ? i : -1;
	}

	protected void select(int index)
	{
		if (!(m_format instanceof FillFormat))
			return;
		FillFormat ff = (FillFormat) m_format;
		int color = PaletteConstants.kFirstExcelColor + index;
		// Type 0 is the foreground and any other type the background, as in ColorRendererImpl.
		if (m_sType == 0)
			ff.setForeColorIndex(color);
		else
			ff.setBackColorIndex(color);
		// Made visible so the chosen colour shows.
		ff.setVisible(true);
	}
}
