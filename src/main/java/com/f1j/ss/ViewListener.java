package com.f1j.ss;

/**
 * Told of changes to a view.
 */
public interface ViewListener
{
}
