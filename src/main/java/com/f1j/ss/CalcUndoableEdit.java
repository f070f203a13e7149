package com.f1j.ss;

/**
 * An undo record of the calc engine's state.
 */
public interface CalcUndoableEdit
{
}
