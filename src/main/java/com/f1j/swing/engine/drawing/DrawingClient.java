package com.f1j.swing.engine.drawing;

import com.f1j.drawing.DrawingModel;
import com.f1j.mvc.Adapter;

import javax.swing.JComponent;

/**
 * A Swing component that holds a drawing, as the drawing dialogs see it.
 */
public interface DrawingClient
{
	/** The component the dialogs belong to. */
	JComponent getComponent();

	/**
	 * The type is com.f1j.mvc.Adapter, not the Swing adapter of com.f1j.swing.common.
	 */
	Adapter getAdapter();

	/** The drawing of the component. */
	DrawingModel getDrawingDrawing();

	/** Tells the component that one of its dialogs is active. */
	void childIsActive();
}
