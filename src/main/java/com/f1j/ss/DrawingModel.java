package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * The drawing layer of a book's view as the book model hands it out: the drawing model of the
 * view (com.f1j.drawing.DrawingModel) under the spreadsheet package's name, with the drawing
 * mode and the selection of shapes.
 */
public interface DrawingModel extends com.f1j.drawing.DrawingModel
{
	/** True while the next drag draws a shape. */
	boolean isDrawingMode();

	/** The kind of shape the next drag draws (an AutoShape), or null outside drawing mode. */
	com.f1j.drawing.EShape getDrawingModeType();

	/** The AutoShape the next drag draws, or null outside drawing mode. */
	com.f1j.drawing.EAutoShape getDrawingModeShape();

	/** Makes the next drag draw shape. */
	void drawShape(com.f1j.drawing.EAutoShape shape) throws F1Exception;

	void cancelDrawingMode();

	/** Deselects every shape. */
	void clearSelection();

	/** Selects shape alone. */
	void setSelection(com.f1j.drawing.Shape shape) throws F1Exception;

	/** Inserts the picture read from in, placed at anchor, into the active drawing. */
	com.f1j.drawing.Shape addPicture(java.io.InputStream in, com.f1j.drawing.ShapeAnchor anchor) throws F1Exception;

	/** Joins the shapes into one group shape, which becomes the selection. */
	void groupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception;

	/** Breaks up the group shapes of the range; their children become the selection. */
	void ungroupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception;

	/** Puts the ungrouped shapes of the range together again; the group becomes the selection. */
	void regroupShapes(com.f1j.drawing.ShapeRange shapes) throws F1Exception;
}
