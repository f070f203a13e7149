package com.f1j.drawing;

/**
 * The drawing layer of a client view: the shape views of the active drawing in each pane.
 */
public class View
{
}
