package com.f1j.drawing;

/**
 * Holds a shape format and is told when it changes.
 */
public interface FormatHolder extends com.f1j.paint.FormatHolder
{
}
