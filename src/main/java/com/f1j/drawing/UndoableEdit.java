package com.f1j.drawing;

/**
 * An undoable edit of shapes.
 */
public abstract class UndoableEdit extends com.f1j.mvc.UndoableEdit
{
}
