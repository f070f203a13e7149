/*
 * Declares per-property defined and used queries for a format, plus an EProperty type whose
 * constants each take a bit position when built.
 */
package com.f1j.util;

public interface FormatBase
{
	public boolean isDefined();
	public boolean isUsed();
	public boolean isUndefined();
	public boolean isUndefined(EProperty prop);
	public boolean isUsed(EProperty prop);
	public void setUndefined(EProperty prop)
					throws InvalidArgumentException;
	public void useAll();

	public Group getGroup();

	public abstract static class EProperty
	extends Enum
	{
		public EProperty() {}
		public EProperty(short iVal)
		{
			super(iVal);
		}

		public final long getMask()
		{
			return s_lMasks[m_nPos];
		}

		public abstract int getNextPosition();
		public final int getPosition()
		{
			return m_nPos;
		}

		/**
		 * The position comes from getNextPosition once, during construction; getMask indexes the
		 * 64-entry table, so positions must stay within 0 to 63.
		 */
		private final int m_nPos = getNextPosition();
		private static long[] s_lMasks = null;

		static
		{
			// One single-bit mask for each of the 64 positions
			s_lMasks = new long[64];
			long val = 1;

			for (int i = 0; i < s_lMasks.length; i++)
			{
				s_lMasks[i] = val;
				val <<= 1;
			}
		}
	}
}
