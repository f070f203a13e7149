package com.f1j.swing.common;

/**
 * A Java image as the device contexts draw it (com.f1j.paint.Image is the platform independent
 * side).
 */
public class Image implements com.f1j.paint.Image
{
	/**
	 * Held exactly as given; this class neither loads nor converts it.
	 */
	private final java.awt.Image m_image;

	public Image(java.awt.Image image)
	{
		m_image = image;
	}

	public java.awt.Image getImage()
	{
		return m_image;
	}
}
