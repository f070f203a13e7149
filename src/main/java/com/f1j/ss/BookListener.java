package com.f1j.ss;

/**
 * Told of changes to a book.
 */
public interface BookListener
{
}
