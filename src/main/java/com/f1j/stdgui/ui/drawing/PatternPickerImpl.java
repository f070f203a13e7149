package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.FillFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.paint.PaletteConstants;
import com.f1j.stdgui.tools.PickerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The grid of the fill patterns (2 to 49), drawn in the foreground and background colours of the
 * fill; choosing one makes the fill patterned with it.
 */
public class PatternPickerImpl extends PickerImpl
{
	/** The first and last pattern numbers. */
	private static final int kFirstPattern = 2;
	private static final int kLastPattern = 49;

	private static FillFormat.EPattern[] s_patterns;

	private final FillFormat m_format;

	public PatternPickerImpl(Adapter adapter, FillFormat format)
	{
		// Eight columns of 16×16 cells, so 48 patterns make 6 rows.
		super(adapter, new Model(format), 8, 16, 16);
		m_format = format;
	}

	/** The model of the picker: the fill's group and palette. */
	public static class Model extends FormatModel
	{
		public Model(FillFormat format)
		{
			// No palette is passed, so the model makes a new one rather than using the adapter's.
			super(format, null);
		}

		public Palette getPalette()
		{
			return super.getPalette();
		}
	}

	/** The pattern constants by number, from the fill format interfaces. */
	private static synchronized FillFormat.EPattern[] getPatterns()
	{
		// Built once on first use, under the class lock.
		if (s_patterns == null)
		{
			// Indexed by pattern number. Numbers with no constant stay null.
			s_patterns = new FillFormat.EPattern[kLastPattern + 1];
			// The paint interface is scanned first. Because a filled slot is never replaced, its
			// constant wins when both define the same number.
			collect(com.f1j.paint.FillFormat.class);
			collect(FillFormat.class);
		}
		return s_patterns;
	}

	private static void collect(Class c)
	{
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			// Only static fields of type EPattern are taken.
			if (fields[i].getType() != FillFormat.EPattern.class || !Modifier.isStatic(fields[i].getModifiers()))
				continue;
			try
			{
				FillFormat.EPattern p = (FillFormat.EPattern) fields[i].get(null);
				// Numbers outside 0..49 are skipped.
				if (p != null && p.getValue() >= 0 && p.getValue() <= kLastPattern && s_patterns[p.getValue()] == null)
					s_patterns[p.getValue()] = p;
			}
			catch (IllegalAccessException e)
			{
				// not public
			}
		}
	}

	protected int getItemCount()
	{
		// 49 - 2 + 1 = 48 items.
		return kLastPattern - kFirstPattern + 1;
	}

	private int getColor(boolean bFore)
	{
		// Colours not held as palette indices are drawn black on white.
		if (bFore)
			return m_format.isForeColorIndex() ? m_format.getForeColorIndex() : PaletteConstants.kBlack;
		return m_format.isBackColorIndex() ? m_format.getBackColorIndex() : PaletteConstants.kWhite;
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		dc.setPen(PaletteConstants.kGray);
		// The pattern number is the index plus 2. The background colour is passed before the
		// foreground.
		dc.setFill(kFirstPattern + index, getColor(false), getColor(true));
		dc.rectangle(x, y, w, h);
	}

	protected int getSelectedIndex()
	{
		// A solid, invisible or undefined fill selects no pattern.
		if (m_format.isUndefined(FillFormat.eFillType) || m_format.isSolid() || !m_format.isVisible())
			return -1;
		FillFormat.EPattern p = m_format.getPattern();
		int n = p == null ? -1 : p.getValue() - kFirstPattern;
		return n >= 0 && n < getItemCount() ? n : -1;
	}

	protected void select(int index)
	{
		FillFormat.EPattern p = getPatterns()[kFirstPattern + index];
		// A pattern number with no constant leaves the format unchanged.
		if (p != null)
		{
			m_format.setPattern(p);
			// Made visible so the chosen pattern shows.
			m_format.setVisible(true);
		}
	}
}
