package com.f1j.chart;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;

/**
 * The data label format of a chart element: which parts a data label shows (a combination of
 * flags), where it is placed and the separator between the parts.
 */
public interface DataLabelFormat extends FormatBase
{
	/**
	 * Class for describing data label properties.
	 */
	final class EProperty extends FormatBase.EProperty
	{
		public int getNextPosition()
		{
			// The counter is static and shared by every EProperty, so each call returns a new
			// number.
			return m_nCounter++;
		}

		private static int m_nCounter = 0;
	}

	/**
	 * Class for describing data label positions; the value is one of the data label position
	 * codes of Helpers (eDataLabelPositionDefault ... eDataLabelPositionStacked).
	 */
	final class EPosition extends com.f1j.util.Enum
	{
		public EPosition(short n)
		{
			super(n);
		}
	}

	/**
	 * Properties are compared by identity, so each one exists only as this static instance.
	 */
	static EProperty eType = new EProperty();
	static EProperty ePosition = new EProperty();
	static EProperty eSeparator = new EProperty();

	public int getType();

	public EPosition getPosition();

	public String getSeparator();

	public void setType(int types) throws F1Exception;

	public void setPosition(short position) throws F1Exception;

	public void setSeparator(String separator);
}
