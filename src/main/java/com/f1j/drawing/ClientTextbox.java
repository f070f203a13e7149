package com.f1j.drawing;

import com.f1j.paint.MFText;

/**
 * The client's text of a text box shape.
 */
public interface ClientTextbox extends com.f1j.util.Mutable
{
	public MFText getMFText();

	public String getText();

	public void setText(String txt);

	/**
	 * Writes the text's reading order into values; setReadingOrder takes it from them.
	 */
	public void getReadingOrder(PropertyContainer values);

	public void setReadingOrder(PropertyContainer values);
}
