package com.f1j.drawing;

/**
 * The public API of a drawing.
 */
public interface Drawing
{
}
