package com.f1j.ss;

/**
 * Constants of drawing objects.
 */
public interface DrawingConstants
{
}
