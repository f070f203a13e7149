package com.f1j.drawing;

/**
 * The format of shapes: line, fill, placement, picture and text box properties.
 */
public interface Format
{
}
