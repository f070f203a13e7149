package com.f1j.swing.tools;

import java.awt.event.TextListener;

/**
 * A text control that reports its changes as AWT text events and can hold them back while the
 * program sets its text.
 */
public interface TextControl
{
	void addTextListener(TextListener l);

	void removeTextListener(TextListener l);

	/**
	 * Pair with leaveNoEvent around program changes so text listeners do not hear them.
	 */
	int enterNoEvent();

	int leaveNoEvent();

	String getText();

	void setText(String text);
}
