package com.f1j.ss;

/**
 * The client data of a drawing shape.
 */
public interface ShapeClient
{
}
