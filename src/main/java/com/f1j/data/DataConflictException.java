package com.f1j.data;

import com.f1j.util.F1Exception;

/**
 * Thrown when a change conflicts with the data ranges of the sheet: a range that would land on
 * another one, or a change that takes in only part of a range.
 */
public class DataConflictException extends com.f1j.ss.DataConflictException {
    /**
     * Each type names the Resources key of its message.
     */
    public static final F1Exception.EType ePlacementCollision = new F1Exception.EType(Resources.class, Resources.rscPlacementCollision);
    public static final F1Exception.EType ePartialChange = new F1Exception.EType(Resources.class, Resources.rscPartialChange);

    /**
     * This creates the exception without a type.
     */
    public DataConflictException() {
        super();
    }

    /**
     * Takes one of the types declared here or in the base classes.
     */
    public DataConflictException(F1Exception.EType type) {
        super(type);
    }
}
