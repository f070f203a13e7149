package com.f1j.drawing;

/**
 * Ids and defaults of the shape properties kept in a PropertyContainer.
 */
public interface PropertyConstants
{
}
