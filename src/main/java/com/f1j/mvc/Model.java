package com.f1j.mvc;

/**
 * A document shown by views.
 */
public interface Model
{
}
