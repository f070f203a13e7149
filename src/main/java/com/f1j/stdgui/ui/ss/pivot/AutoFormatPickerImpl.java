package com.f1j.stdgui.ui.ss.pivot;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelPvt;
import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.paint.PaletteConstants;
import com.f1j.paint.Rect;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.util.Group;

import com.f1j.paint.Image;

/**
 * The grid of the pivot range autoformats, two a row, each shown by its thumbnail with its name
 * below; choosing one makes it the current autoformat.
 */
public class AutoFormatPickerImpl extends PickerImpl
{
	private static final int kCellWidth = 140;
	/** The height of an item, the row height of the list showing the picker (106) less the gap. */
	private static final int kCellHeight = 104;
	private static final int kTextHeight = 16;

	private final AutoFormat m_autoFormat;

	public AutoFormatPickerImpl(Adapter adapter, final AutoFormat autoFormat)
	{
		// The model asks autoFormat on every call, so the group and palette always follow it.
		super(adapter, new ModelPvt() {
			public Group getGroup()
			{
				return autoFormat.getGroup();
			}

			public Palette getPalette()
			{
				return autoFormat.getPalette();
			}
		}, 2, kCellWidth, kCellHeight);
		m_autoFormat = autoFormat;
	}

	protected int getItemCount()
	{
		return m_autoFormat.getNumAutoFormats();
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		Image thumb = m_autoFormat.getThumb(index);
		if (thumb != null)
			dc.drawImage(thumb, new Rect(x + 2, y + 2, x + w - 2, y + h - kTextHeight));
		String name = m_autoFormat.getName(index);
		if (name != null && name.length() > 0)
		{
			dc.setPen(PaletteConstants.kWindowText);
			char[] chars = name.toCharArray();
			// The name is drawn 4 pixels above the cell's bottom, inside the text strip.
			dc.drawText(chars, 0, chars.length, x + 4, y + h - 4);
		}
	}

	protected int getSelectedIndex()
	{
		// The current index is used as given. A value outside 0..count-1 frames no cell.
		return m_autoFormat.getCurrentIndex();
	}

	protected void select(int index)
	{
		m_autoFormat.setCurrentIndex(index);
	}
}
