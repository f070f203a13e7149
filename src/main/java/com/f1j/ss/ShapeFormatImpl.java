package com.f1j.ss;

import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeRangeImpl;
import com.f1j.paint.Font;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.util.F1Exception;

/**
 * The format of shapes on a sheet, made by the sheet's drawing client: the drawing format and
 * the sheet's parts. put loads it from a shape (or from a range of characters of a text box's
 * text), get writes the defined properties back.
 */
public class ShapeFormatImpl extends com.f1j.drawing.FormatImpl implements ShapeFormat, FormatHolder
{
	public final SheetImpl m_sheet;
	public FontFormatImpl m_font;
	public AlignFormatImpl m_align;
	public ProtectionFormatImpl m_protection;
	public ShapePropertiesFormatImpl m_properties;
	/**
	 * The characters of the text the font was loaded from, both inclusive; -1 for all of them.
	 */
	private int m_nStartPos = -1;
	private int m_nEndPos = -1;

	public ShapeFormatImpl(DrawingGroupImpl group, SheetImpl sheet)
	{
		super(group);
		m_sheet = sheet;
		m_font = new FontFormatImpl(this);
		m_align = new AlignFormatImpl(this);
		m_protection = new ProtectionFormatImpl(this, true);
		m_properties = new ShapePropertiesFormatImpl(this);
	}

	public BookImpl getBook()
	{
		return m_sheet.m_book;
	}

	public com.f1j.paint.FontFormat font()
	{
		return m_font;
	}

	public AlignFormat align()
	{
		return m_align;
	}

	public ProtectionFormat protection()
	{
		return m_protection;
	}

	public ShapePropertiesFormat properties()
	{
		return m_properties;
	}

	private void initSheetParts()
	{
		m_font.init();
		m_align.init();
		m_protection.init();
		m_properties.init();
	}

	/** Loads the format from the shape. */
	public void put(ShapeImpl shape)
	{
		super.put(shape);
		initSheetParts();
		// Loading a whole shape forgets any earlier character range, so get writes the font to
		// every run again.
		m_nStartPos = m_nEndPos = -1;
		putSheetParts(shape);
	}

	/**
	 * Loads the format from the shape, the font from the characters startPos to endPos of its
	 * text only.
	 */
	public void put(ShapeImpl shape, int startPos, int endPos)
	{
		// The whole shape loads first. For a text box the font is then loaded again from the given
		// characters only, and the range is kept for get.
		put(shape);
		if (shape.hasClientTextbox())
		{
			MFText text = shape.m_ct.getMFText();
			m_font.init();
			m_font.set(getBook().getDefaultFont(), text.getRuns(), startPos, endPos);
			m_nStartPos = startPos;
			m_nEndPos = endPos;
		}
	}

	/**
	 * The first shape of the range sets the format, the others keep defined only what
	 * they agree on.
	 */
	public void put(ShapeRangeImpl range)
	{
		// The sheet parts are reset once. The first shape loads them, and each later shape keeps
		// defined only what it shares.
		initSheetParts();
		m_nStartPos = m_nEndPos = -1;
		for (int i = 0; i < range.getSize(); i++)
		{
			ShapeImpl shape = (ShapeImpl) range.getObject(i);
			if (i == 0)
			{
				super.put(shape);
				putSheetParts(shape);
			}
			else
			{
				super.add(shape);
				addSheetParts(shape);
			}
		}
	}

	/**
	 * Properties and protection load for every shape. Font and alignment load only for a shape
	 * with a text box, so otherwise they stay as init left them.
	 */
	private void putSheetParts(ShapeImpl shape)
	{
		m_properties.put(shape);
		m_protection.put(shape);
		if (shape.hasClientTextbox())
		{
			MFText text = shape.m_ct.getMFText();
			m_font.set(getBook().getDefaultFont(), text.getRuns());
			try
			{
				m_align.set(text.getStyle());
			}
			catch (F1Exception e)
			{
				// an alignment the format does not know stays undefined
			}
		}
	}

	private void addSheetParts(ShapeImpl shape)
	{
		m_properties.add(shape);
		m_protection.add(shape);
		if (shape.hasClientTextbox())
		{
			MFText text = shape.m_ct.getMFText();
			m_font.add(getBook().getDefaultFont(), text.getRuns());
			// An alignment the format cannot take is skipped here, as it is in putSheetParts.
			try
			{
				m_align.add(text.getStyle());
			}
			catch (F1Exception e)
			{
			}
		}
	}

	/** Writes the format to the shape. */
	public void get(ShapeImpl shape)
	{
		m_properties.get(shape);
		m_protection.get(shape);
		if (shape.hasClientTextbox())
		{
			MFText text = shape.m_ct.getMFText();
			// Only the parts a caller set are written, so an untouched font or alignment leaves
			// the text's own runs as they are.
			if (m_font.isUsed())
				getFont(text);
			if (m_align.isUsed())
				m_align.get(text.getStyle());
		}
		super.get(shape);
	}

	/**
	 * Gives every run of the text (or of the loaded characters) a book font with the defined
	 * properties of the font format.
	 */
	private void getFont(MFText text)
	{
		MFTextRuns runs = text.getRuns();
		// Text without runs gets one font for all of it, built on the book's default font.
		if (runs.getNumFonts() == 0)
			text.setFont(makeFont(getBook().getDefaultFont()));
		else if (m_nStartPos < 0)
		{
			for (int i = 0; i < runs.getNumFonts(); i++)
				runs.setFont(i, makeFont(runs.getFont(i)));
		}
		else
		{
			// The font is set one character at a time, so each character keeps the other
			// properties of its own run. Both ends are inclusive: positions 2 to 4 make three
			// changes.
			for (int pos = m_nStartPos; pos <= m_nEndPos; pos++)
				text.setFont(makeFont(runs.getFont(runs.findFontForPos(pos))), pos, 1);
		}
	}

	private Font makeFont(Font src)
	{
		// A copy, so the run's own font is never changed. newFont gives the book's font for the
		// result.
		Font font = new Font(src);
		m_font.get(font);
		return getBook().newFont(font);
	}
}
