package com.f1j.ss.pivot;

import java.util.EventListener;

/**
 * Told of errors found while a pivot range is built, through PivotGroup.addErrorListener.
 */
public interface ErrorListener extends EventListener
{
	/**
	 * The kinds of pivot error reported.
	 */
	public static final class EType extends com.f1j.util.Enum
	{
		/**
		 * The constructor is private, so only the constants declared here exist.
		 */
		private EType(short value)
		{
			super(value);
		}

		/** A formula of the pivot range refers back to the range itself. */
		public static final EType eCircularReference = new EType((short) 0);
	}

	void onError(EType eType);
}
