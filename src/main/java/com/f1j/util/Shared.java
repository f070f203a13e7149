package com.f1j.util;

/**
 * A shared object whose contents can be copied.
 */
public interface Shared extends SharedConst, Mutable
{
}
