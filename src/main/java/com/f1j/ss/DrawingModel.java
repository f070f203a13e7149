package com.f1j.ss;

/**
 * The drawing layer of a book's view as the book model hands it out: the drawing model of the
 * view (com.f1j.drawing.DrawingModel) under the spreadsheet package's name.
 */
public interface DrawingModel extends com.f1j.drawing.DrawingModel
{
}
