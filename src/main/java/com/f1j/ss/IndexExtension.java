package com.f1j.ss;

/**
 * Extends the names a formula can use with names from an index.
 */
public interface IndexExtension
{
}
