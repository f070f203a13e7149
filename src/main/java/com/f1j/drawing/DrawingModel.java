package com.f1j.drawing;

import com.f1j.util.F1Exception;

/**
 * The public API of the drawing layer of a view: the selected shapes and the clipboard.
 */
public interface DrawingModel
{
	/**
	 * Null when the view has no active drawing.
	 */
	public ShapeRange getSelectedShapes();

	public boolean canEditCut();

	public boolean canEditCopy();

	public void editCut() throws F1Exception;

	public void editCopy() throws F1Exception;

	public void editPaste() throws F1Exception;

	/**
	 * The model behind this API object.
	 */
	public DrawingModelImpl getDrawingModelImpl();
}
