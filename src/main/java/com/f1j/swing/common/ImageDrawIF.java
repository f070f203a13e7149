package com.f1j.swing.common;

import com.f1j.paint.DC;

import java.awt.Graphics;

/**
 * Draws the picture an image encoder encodes: into the encoder's device context, or into a plain
 * Graphics. Each returns false when it cannot draw that way.
 */
public interface ImageDrawIF
{
	/**
	 * ImageEncoder tries this first and draws into a Graphics only when it returns false.
	 */
	boolean encodeDraw(DC dc);

	boolean encodeDraw(Graphics g);
}
