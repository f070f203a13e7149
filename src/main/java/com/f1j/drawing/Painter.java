package com.f1j.drawing;

/**
 * Paints the shapes of a drawing in one pane of a view.
 */
public class Painter
{
	public View m_view;
}
