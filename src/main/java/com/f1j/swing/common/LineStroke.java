package com.f1j.swing.common;

import java.awt.Shape;
import java.awt.Stroke;

/**
 * A pass-through stroke: the outline is the shape itself, with no width added.
 */
public class LineStroke implements Stroke {

    /**
     * Returns the given shape unchanged.
     * @param s the shape to stroke
     * @return the same shape
     */
    public Shape createStrokedShape(Shape s) {
        return s;
    }



}
