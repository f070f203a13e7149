package com.f1j.drawing;

/**
 * The public API of the drawing layer of a view: adding shapes, the selection and its format.
 */
public interface DrawingModel
{
}
