package com.f1j.drawing;

/**
 * The kinds of AutoShape; the codes are those Helpers.getEAutoShape maps.
 */
public interface AutoShapeTypes
{
	/**
	 * These codes are the m_eShape values AutoShapeImpl tests: 2 for a line, 3 for a text box.
	 */
	public static final EAutoShape eShapeRectangle = new EAutoShape((short) 0);
	public static final EAutoShape eShapeOval = new EAutoShape((short) 1);
	public static final EAutoShape eShapeLine = new EAutoShape((short) 2);
	public static final EAutoShape eShapeTextBox = new EAutoShape((short) 3);
}
