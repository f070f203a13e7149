package com.f1j.drawing;

/**
 * The public API of a drawing group.
 */
public interface DrawingGroup
{
}
