package com.f1j.mvc;

/**
 * Codes of the mouse cursors; a view maps them to the platform's cursors.
 */
public interface MouseConstants
{
}
