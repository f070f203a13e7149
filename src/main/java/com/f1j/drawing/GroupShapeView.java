package com.f1j.drawing;

/**
 * The view of a group shape: it keeps the views of the children.
 */
public class GroupShapeView extends ShapeView
{
}
