package com.f1j.drawing;

/**
 * The <code>ShapeTypes</code> interface contains values that represent the type of a shape.
 */
public interface ShapeTypes {

    /** The AutoShape shape type. */
    public static final EShape eAutoShape = new EShape((short) 1);
    /** The Form control shape type. */
    public static final EShape eFormControl = new EShape((short) 2);
    /** The Picture shape type. */
    public static final EShape ePicture = new EShape((short) 3);
    /** The Group shape type. */
    public static final EShape eGroup = new EShape((short) 4);
}
