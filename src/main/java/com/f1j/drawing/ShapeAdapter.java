package com.f1j.drawing;

/**
 * The platform's outline of a shape, used to paint and hit-test it.
 */
public abstract class ShapeAdapter
{
}
