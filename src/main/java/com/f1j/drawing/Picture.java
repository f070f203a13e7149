package com.f1j.drawing;

/**
 * The public API of a picture shape.
 */
public interface Picture extends Shape
{
}
