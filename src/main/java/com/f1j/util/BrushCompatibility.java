package com.f1j.util;

/**
 * Marks the classes of brushes whose objects are stored in files of the earlier versions.
 */
public interface BrushCompatibility
{
}
