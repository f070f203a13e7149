package com.f1j.swing.common;

import com.f1j.paint.AbstractPen;
import com.f1j.paint.Pen;
import com.f1j.util.Group;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Caches BasicStroke objects built from the two pen kinds, one cache per kind. Each cache is keyed
 * by style and device width, so equal pens reuse one stroke.
 */
public class PenCache
{

	/**
	 * Cache the Java pens
	 * 
	 */
	private Adapter m_adapter;
	/**
	 * Reusable probe keys are refilled on each lookup, so no object is allocated on a cache hit.
	 * Lookups on one PenCache must therefore not overlap.
	 */
	private CacheableStroke m_key;
	private CacheableStroke2 m_key2;
	private com.f1j.util.Cache m_cache;
	private com.f1j.util.Cache m_cache2;

	/**
	 * Constructor
	 * 
	 * @param adapter owning adapter
	 */
	public PenCache(Adapter adapter)
	{
		super();
		m_adapter = adapter;
		m_key = new CacheableStroke(this);
		m_key2 = new CacheableStroke2(this);
	}

	public void destroy()
	{
		if (m_cache != null)
			m_cache.destroy();
		if (m_cache2 != null)
			m_cache2.destroy();
	}

	/**
	 * Get device pen width
	 * 
	 * @param dc abstract device context
	 * @param p abstract pen
	 * @return pen width in device pixels
	 */
	public int getPenWidth(DC dc, AbstractPen p)
	{
		// convert weight to pixels
		float width = getStrokeWidth(dc,
					p instanceof Pen
						? ((Pen) p).getWeight()
						: ((com.f1j.drawing.Pen) p).getWidthTwips());

		// round to int
		return (int) (width + 0.5);
	}

	/**
	 * Get stroke for Pen
	 * 
	 * @param dc abstract device context
	 * @param p abstract pen
	 * @return stroke for the pen, or null for pens drawn without a dashed stroke
	 */
	public java.awt.Stroke getStroke(DC dc, AbstractPen p)
	{
		// Stays null, and nothing is cached, for drawing pens with styles 1 to 4.
		Stroke stroke = null;
		if (p instanceof Pen)
		{
			Pen pen = (Pen) p;

			// use a BasicStroke object
			int style = pen.getStyle();
			float width = getStrokeWidth(dc, pen.getWeight());
			int cap = BasicStroke.CAP_BUTT;
			int join = BasicStroke.JOIN_MITER;
			float miter = 10.0f;
			float[] dashing = null;

			// make key and find in Cache
			m_key.makeKey(style, width);
			// The probe key now holds this style and width. On a miss the new stroke copies that
			// key, so it is stored under the same values.
			com.f1j.util.Cache cache = getCache();
			stroke = (Stroke) cache.get(m_key);
			if (stroke == null)
			{
				// create new stroke
				CacheableStroke newStroke = null;

				// stroke style
				switch (style)
				{
				// Styles 2 and 3 share the dotted pattern. Any unlisted style draws solid, since
				// dashing stays null.
				case 2:
				case 3:
					dashing = pttDot;
					break;
				case 4:
					dashing = pttDash;
					break;
				case 5:
					dashing = pttDashDot;
					break;
				case 6:
					dashing = pttLongDash;
					break;
				case 7:
					dashing = pttLongDashDot;
					break;
				case 8:
					dashing = pttLongDashDotDot;
					break;
				case 9:
					dashing = pttDashDotDot;
					break;
				}

				// new stroke
				newStroke = new CacheableStroke(
							this,
							width,
							cap,
							join,
							miter,
							getStrokePatternScaled(dashing, width),
							0.0f);
				// Copies the probe's key values. Without this the new stroke's key fields stay
				// unset and it never matches a later lookup.
				newStroke.makeKey(m_key);
				cache.add(newStroke);
				stroke = newStroke;
			}
		}
		else
		{
			com.f1j.drawing.Pen pen = (com.f1j.drawing.Pen) p;

			// use a BasicStroke object
			int style = pen.getStyle();
			int dashing = pen.getDashing();
			int ecstyle = pen.getEndCapStyle();
			int jstyle = pen.getJoinStyle();
			float width = getStrokeWidth(dc, pen.getWidthTwips());
			int cap = getStrokeCap(ecstyle);
			int join = getStrokeJoin(jstyle);
			float miter = 10.0f;
			float[] pattern = null;

			// make key and find in Cache
			m_key2.makeKey(style, dashing, ecstyle, jstyle, width);
			com.f1j.util.Cache cache = getCache2();
			stroke = (Stroke) cache.get(m_key2);
			if (stroke == null)
			{
				// create new stroke
				CacheableStroke2 newStroke = null;

				// stroke style; styles 1 to 4 get no stroke
				switch (style)
				{
				// These styles return a null stroke and add no cache entry, so each call repeats
				// the lookup.
				case 1:
				case 2:
				case 3:
				case 4:
					break;
				default:
					switch (dashing)
					{
					case 2:
						// dots: round end caps use a zero-length dash
						if (ecstyle == 0)
						{
							// With round caps each zero-length dash is drawn as a dot as wide as
							// the pen. At width 3 the pattern scales to {0, 6}, giving dots 6
							// apart.
							pattern = pttDotRound2;
						}
						else
						{
							pattern = pttDotSquare2;
						}
						break;
					// Codes 3 to 5 and any other unlisted value leave pattern null, which draws a
					// solid line.
					case 6:
						pattern = pttDash2;
						break;
					case 7:
						pattern = pttLongDash2;
						break;
					case 8:
						pattern = pttDashDot2;
						break;
					case 9:
						pattern = pttLongDashDot2;
						break;
					case 10:
						pattern = pttLongDashDotDot2;
						break;
					}

					// new stroke
					newStroke = new CacheableStroke2(
								this,
								width,
								getStrokeCap(ecstyle),
								getStrokeJoin(jstyle),
								miter,
								getStrokePatternScaled(pattern, width),
								0.0f);
					newStroke.makeKey(m_key2);
					cache.add(newStroke);
					stroke = newStroke;
				}
			}
		}
		return stroke;
	}

	// stroke patterns
	private static float[] pttDot = { (float) 2.0 };
	private static float[] pttDash = { (float) 5.0, (float) 2.0 };
	private static float[] pttDashDot = { (float) 5.0, (float) 2.0, (float) 3.0, (float) 2.0 };
	private static float[] pttDashDotDot = { (float) 5.0, (float) 2.0, (float) 3.0, (float) 2.0, (float) 3.0, (float) 2.0 };
	private static float[] pttLongDash = { (float) 8.0, (float) 3.0 };
	private static float[] pttLongDashDot = { (float) 8.0, (float) 4.0, (float) 2.0, (float) 4.0 };
	private static float[] pttLongDashDotDot = { (float) 8.0, (float) 4.0, (float) 2.0, (float) 4.0, (float) 2.0, (float) 4.0 };
	private static float[] pttDotRound2 = { (float) 0.0, (float) 2.0 };
	private static float[] pttDotSquare2 = { (float) 1.0, (float) 1.0 };
	private static float[] pttDash2 = { (float) 4.0, (float) 3.0 };
	private static float[] pttDashDot2 = { (float) 4.0, (float) 3.0, (float) 1.0, (float) 3.0 };
	private static float[] pttLongDash2 = { (float) 8.0, (float) 3.0 };
	private static float[] pttLongDashDot2 = { (float) 8.0, (float) 3.0, (float) 1.0, (float) 3.0 };
	private static float[] pttLongDashDotDot2 = { (float) 8.0, (float) 3.0, (float) 1.0, (float) 3.0, (float) 1.0, (float) 3.0 };

	/**
	 * Both caches are created on first use in the adapter's group. destroy releases only the ones
	 * that were created.
	 */
	private com.f1j.util.Cache getCache()
	{
		if (m_cache == null)
			m_cache = new com.f1j.util.Cache(getGroup());
		return m_cache;
	}

	private com.f1j.util.Cache getCache2()
	{
		if (m_cache2 == null)
			m_cache2 = new com.f1j.util.Cache(getGroup());
		return m_cache2;
	}

	private Group getGroup()
	{
		return m_adapter.getGroup();
	}

	/**
	 * Get stroke end cap style
	 * 
	 * @param ecstyle end cap style code
	 * @return stroke end cap style
	 */
	private static int getStrokeCap(int ecstyle)
	{
		// 0 maps to round, 1 to square, and anything else to butt.
		switch (ecstyle)
		{
		case 0:
			return BasicStroke.CAP_ROUND;
		case 1:
			return BasicStroke.CAP_SQUARE;
		}
		return BasicStroke.CAP_BUTT;
	}

	/**
	 * Get stroke join style
	 * 
	 * @param jstyle join style code
	 * @return stroke join style
	 */
	private static int getStrokeJoin(int jstyle)
	{
		// 0 maps to bevel, 1 to miter, and anything else to round.
		switch (jstyle)
		{
		case 0:
			return BasicStroke.JOIN_BEVEL;
		case 1:
			return BasicStroke.JOIN_MITER;
		}
		return BasicStroke.JOIN_ROUND;
	}

	/**
	 * Get stroke width
	 * 
	 * @return stroke width in device pixels
	 * @param dc abstract device context
	 */
	private static float getStrokeWidth(com.f1j.paint.DC dc, int nPixels)
	{
		// convert weight to pixels
		float width = (float) dc.twips2DeviceX((double) nPixels);

		// avg min of 1 pixel
		if (width < (float) 1.0)
			width = (float) 1.0;

		// for printing, use larger thickness (example: laser printers)
		if (width < (float) 2.0 && dc.isPrinting())
			if (dc.getActualPixelsX() > 300)
				width = (float) 2.0;

		// For example, 0.4 converted pixels becomes 1.0. When printing at more than 300 actual
		// pixels, 1.3 becomes 2.0, while 2.5 is kept.
		return width;
	}

	/**
	 * Get stroke pattern array appropriately scaled
	 * 
	 * @return scaled pattern
	 * @param pattern stroke pattern
	 * @param width stroke width
	 */
	private float[] getStrokePatternScaled(float[] pattern, float width)
	{
		float[] ret = pattern;
		// Width 1 keeps the shared static pattern. Other widths get a scaled copy: pttDash at
		// width 2 becomes {10, 4}, and the static arrays are not written.
		if (pattern != null && width != 1.0f)
		{
			// copy original pattern, and scale for screen
			// use width as a rough estimate of scaling factor
			ret = new float[pattern.length];
			for (int i = 0; i < pattern.length; i++)
			{
				ret[i] = pattern[i] * width;
			}
		}
		return ret;
	}

	/**
	 * Pens
	 * 
	 */
	private static class CacheableStroke extends BasicStroke
	{

		/**
		 * Conruct
		 */
		public CacheableStroke(PenCache pc)
		{
			// This form serves only as a lookup probe. Its stroke settings are the BasicStroke
			// defaults.
			super();
			this.penCache = pc;
		}

		/**
		 * Conruct, with same arguments as the BasicStroke constructor
		 */
		public CacheableStroke(
					PenCache pc,
					float width,
					int cap,
					int join,
					float miter,
					float[] dashing,
					float dash_phase)
		{
			super(width, cap, join, miter, dashing, dash_phase);
			this.penCache = pc;
		}

		/**
		 * Make key
		 */
		public void makeKey(int nStyle, float nWidth)
		{
			m_nStyle = nStyle;
			m_nWidth = nWidth;
			// Because + binds tighter than ^, the hash is (style + w) ^ (style << 1) ^ w, with w
			// the width in tenths. Style 4 at width 1.0 gives 14 ^ 8 ^ 10 = 12.
			m_nHashCode = nStyle + (int) (nWidth * 10.0f) ^ (nStyle << 1) ^ ((int) (nWidth * 10.0f));
		}
		public void makeKey(CacheableStroke source)
		{
			makeKey(source.m_nStyle, source.m_nWidth);
		}

		/**
		 * Hashcode
		 * 
		 * @return hash code
		 */
		@Override
		public int hashCode()
		{
			return m_nHashCode;
		}

		/**
		 * Equals
		 * 
		 * @param o object to compare to
		 * @return true if equals
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof CacheableStroke)
			{
				// compare
				CacheableStroke p = (CacheableStroke) o;
				// Widths are compared exactly while the hash uses tenths, so 1.01 and 1.04 share a
				// hash but stay separate entries.
				return (p.m_nStyle == m_nStyle && p.m_nWidth == m_nWidth);
			}
			else
				return false;
		}

		// instance data
		private int m_nStyle;
		private float m_nWidth;
		private int m_nHashCode;
		private final PenCache penCache;
	}

	/**
	 * Pens for drawing
	 * 
	 */
	private static class CacheableStroke2 extends BasicStroke
	{

		/**
		 * Conruct
		 */
		public CacheableStroke2(PenCache pc)
		{
			super();
			this.penCache = pc;
		}

		/**
		 * Conruct, with same arguments as the BasicStroke constructor
		 */
		public CacheableStroke2(
					PenCache pc,
					float width,
					int cap,
					int join,
					float miter,
					float[] dashing,
					float dash_phase)
		{
			super(width, cap, join, miter, dashing, dash_phase);
			this.penCache = pc;
		}

		/**
		 * Make key
		 */
		public void makeKey(
					int nStyle,
					int nDashing,
					int nEndCapStyle,
					int nJoinStyle,
					float nWidth)
		{
			m_nStyle = nStyle;
			m_nDashing = nDashing;
			m_nEndCapStyle = nEndCapStyle;
			m_nJoinStyle = nJoinStyle;
			m_nWidth = nWidth;
			// Same precedence as the first key: the sum of all four codes plus the width in
			// tenths, XORed with style << 2, dashing << 1 and the tenths again.
			m_nHashCode = nStyle + nDashing + nEndCapStyle + nJoinStyle + ((int) (nWidth * 10.0f)) ^
				(nStyle << 2) ^ (nDashing << 1) ^ ((int) (nWidth * 10.0f));
		}
		public void makeKey(CacheableStroke2 source)
		{
			makeKey(
						source.m_nStyle,
						source.m_nDashing,
						source.m_nEndCapStyle,
						source.m_nJoinStyle,
						source.m_nWidth);
		}

		/**
		 * Hashcode
		 * 
		 * @return hash code
		 */
		@Override
		public int hashCode()
		{
			return m_nHashCode;
		}

		/**
		 * Equals
		 * 
		 * @param o object to compare to
		 * @return true if equals
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o instanceof CacheableStroke2)
			{
				// compare
				CacheableStroke2 p = (CacheableStroke2) o;
				return (p.m_nStyle == m_nStyle && p.m_nDashing == m_nDashing &&
							p.m_nEndCapStyle == m_nEndCapStyle &&
							p.m_nJoinStyle == m_nJoinStyle && p.m_nWidth == m_nWidth);
			}
			else
				return false;
		}

		private int m_nStyle;
		private int m_nDashing;
		private int m_nEndCapStyle;
		private int m_nJoinStyle;
		private float m_nWidth;
		private int m_nHashCode;
		private final PenCache penCache;
	}

}
