package com.f1j.chart;

import com.f1j.util.FormatBase;

/**
 * The line format of a chart element: automatic, none or custom, and for a custom line its style,
 * color, weight and whether it casts a shadow.
 */
public interface LineFormat extends FormatBase
{
	/**
	 * Class for describing line properties.
	 */
	final class EProperty extends FormatBase.EProperty
	{
		/**
		 * Positions are handed out in creation order from one counter shared by every line
		 * property.
		 */
		public int getNextPosition()
		{
			return m_nCounter++;
		}

		private static int m_nCounter = 0;
	}

	/**
	 * Class for describing line types (automatic, none, custom).
	 */
	final class EType extends com.f1j.util.Enum
	{
	}

	/**
	 * Class for describing line styles; the value is the pen style (0 to 9, 255 for no line).
	 */
	final class EStyle extends com.f1j.util.Enum
	{
		public EStyle(short n)
		{
			super(n);
		}
	}

	/**
	 * Class for describing line weights; the value is the pen weight in twips.
	 */
	final class EWeight extends com.f1j.util.Enum
	{
		public EWeight(short n)
		{
			super(n);
		}
	}

	/**
	 * The types are compared by identity, as isAuto and isNone do.
	 */
	public static final EType eAuto = new EType();
	public static final EType eCustom = new EType();
	public static final EType eNone = new EType();

	/**
	 * The order of these fields sets the position each property gets.
	 */
	static EProperty eStyle = new EProperty();
	static EProperty eColor = new EProperty();
	static EProperty eWeight = new EProperty();
	static EProperty eType = new EProperty();
	static EProperty eShadow = new EProperty();

	public int getColor();

	public int getColorIndex();

	public EType getType();

	public boolean isAuto();

	public boolean isNone();

	public boolean isShadow();

	public void setAuto();

	public void setNone();

	public void setCustom();

	public void setColor(int color);

	public void setColorIndex(int colorIndex);

	public void setShadow(boolean bShadow);

	public void setType(EType type);
}
