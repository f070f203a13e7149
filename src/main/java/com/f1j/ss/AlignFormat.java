package com.f1j.ss;

/**
 * The alignment format of cells: the painting alignment plus merging of the cells.
 */
public interface AlignFormat extends com.f1j.paint.AlignFormat
{
	/**
	 * The merge-cells property. It is made after the painting alignment's own properties, so its
	 * position follows theirs.
	 */
	com.f1j.paint.AlignFormat.EProperty eMergeCells = Properties.newProperty();

	/**
	 * General alignment of cells (code 0): text to the left, numbers to the right, as
	 * com.f1j.ss.Format paints an alignment of 0.
	 */
	com.f1j.paint.AlignFormat.EHorizontal eHorizontalGeneral =
		new com.f1j.paint.AlignFormat.EHorizontal((short) 0);

	boolean isMergeCells();

	void setMergeCells(boolean bMerge);

	/** Makes the properties of this interface after those of com.f1j.paint.AlignFormat. */
	final class Properties
	{
		private Properties()
		{
		}

		/**
		 * This runs while the interface initializes. eMergeCells must take a position after every
		 * painting alignment property, so those properties are forced into existence first.
		 */
		static com.f1j.paint.AlignFormat.EProperty newProperty()
		{
			// reading a property of the painting alignment makes its properties first
			if (com.f1j.paint.AlignFormat.eWordWrap == null)
				throw new IllegalStateException();
			return new com.f1j.paint.AlignFormat.EProperty();
		}
	}
}
