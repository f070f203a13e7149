package com.f1j.mvc;

/**
 * Where dragged data can be dropped.
 */
public interface DropTarget
{
}
