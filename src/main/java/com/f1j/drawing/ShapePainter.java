package com.f1j.drawing;

/**
 * Paints the content of one kind of shape in its shape view.
 */
public abstract class ShapePainter
{
}
