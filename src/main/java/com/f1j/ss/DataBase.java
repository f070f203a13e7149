package com.f1j.ss;

/**
 * A database range with its criteria and extract ranges, as the database functions and the
 * advanced filter use it; the calc engine makes it (createDatabase).
 */
public interface DataBase
{
}
