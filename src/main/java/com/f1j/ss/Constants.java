package com.f1j.ss;

/**
 * Constants shared by the book, sheet, view and file classes.
 */
public interface Constants
{
}
