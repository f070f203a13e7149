package com.f1j.drawing;

import com.f1j.paint.AbstractPen;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The pen of a shape's line properties: color (0xRRGGBB), width in twips, style, dashing, end cap
 * and join, as the platform strokes them. A shape without a line has a null pen.
 */
public class Pen extends AbstractPen
{
	private int m_color;
	private int m_widthTwips = 15;
	private int m_style;
	private int m_dashing;
	private int m_endCapStyle = 2;
	private int m_joinStyle = 2;
	private boolean m_bNull;

	public Pen()
	{
	}

	protected Pen(Pen src, CopyInfo ci)
	{
		super(src, ci);
	}

	public Mutable newInstance(CopyInfo ci)
	{
		return new Pen(this, ci);
	}

	public void copy(Const src, CopyInfo ci)
	{
		Pen p = (Pen) src;
		m_color = p.m_color;
		m_widthTwips = p.m_widthTwips;
		m_style = p.m_style;
		m_dashing = p.m_dashing;
		m_endCapStyle = p.m_endCapStyle;
		m_joinStyle = p.m_joinStyle;
		m_bNull = p.m_bNull;
	}

	/**
	 * Takes the line of the properties: color (448), width in EMUs (459, 635 a twip), style (461),
	 * dashing (462), join (470) and end cap (471); the line flag (511) off gives a null pen.
	 */
	public void set(DrawingGroupImpl dgg, PropertyContainer props)
	{
		int mso = props.getInt((short) 448);
		GroupClient gc = dgg.getClient();
		// Without a client, flipRGB alone gives the color.
		int c = (gc != null) ? Helpers.getPaintColor(gc, mso, mso) : Helpers.flipRGB(mso);
		// With bit 0x08000000 set, c goes through the client's palette; without a palette it stays
		// as it is.
		if ((mso & 0x08000000) != 0 && gc != null && gc.getPalette() != null)
			c = gc.getPalette().getRGB(c);
		// Only the low 24 bits are kept, as 0xRRGGBB.
		m_color = c & 0xFFFFFF;
		// Integer division truncates: 9525 EMUs is 15 twips, and 634 is 0. A negative width
		// becomes 0.
		m_widthTwips = Math.max(0, props.getInt((short) 459) / 635);
		m_style = props.getInt((short) 461);
		m_dashing = props.getInt((short) 462);
		m_joinStyle = props.getInt((short) 470);
		m_endCapStyle = props.getInt((short) 471);
		m_bNull = !props.getBool((short) 511);
	}

	public int getColor() { return m_color; }

	public boolean isNull() { return m_bNull; }

	public void setNull(boolean b) { m_bNull = b; }

	public int getWidthTwips() { return m_widthTwips; }

	public int getStyle() { return m_style; }

	public int getDashing() { return m_dashing; }

	public int getEndCapStyle() { return m_endCapStyle; }

	public int getJoinStyle() { return m_joinStyle; }
}
