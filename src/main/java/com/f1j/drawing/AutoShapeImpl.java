package com.f1j.drawing;

import com.f1j.util.CopyInfo;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Mutable;

/**
 * A drawn shape of one of the AutoShapeTypes (rectangle, oval, line or text box); the kind is kept
 * in m_eShape.
 */
public class AutoShapeImpl extends ShapeImpl
{
	protected AutoShapeImpl(AutoShapeImpl source, CopyInfo ci)
	{
		super(source, ci);
	}

	/**
	 * Returns an AutoShapeImpl, so a copy keeps this class.
	 */
	protected Mutable sharedNewInstance(CopyInfo ci)
	{
		return new AutoShapeImpl(this, ci);
	}

	/** A shape read from a file. */
	public AutoShapeImpl(DrawingImpl dg, int nShapeId, GroupShapeImpl parent, short eAutoShape, FileReadingPermit permit)
	{
		// Every constructor passes the same (short) 1 and sets the kind afterwards, in m_eShape.
		super(dg, nShapeId, parent, (short) 1, permit);
		m_eShape = eAutoShape;
	}

	public AutoShapeImpl(DrawingImpl dg, ClientAnchor ca, short eAutoShape)
	{
		super(dg, ca, (short) 1);
		m_eShape = eAutoShape;
	}

	/**
	 * A new AutoShape uses the line format; all but lines use the fill format and are filled, and
	 * lines use the arrow format. A new text box has a client text box.
	 */
	public void initProperties()
	{
		// Kind 2 is eShapeLine and kind 3 is eShapeTextBox (see AutoShapeTypes).
		boolean bLine = (m_eShape == 2);
		putBool((short) 380, true);
		putBool((short) 383, !bLine);
		putBool((short) 443, !bLine);
		putBool((short) 447, !bLine);
		putBool((short) 507, bLine);
		// a text box starts with its (empty) text
		if (m_eShape == 3)
			createClientTextbox();
	}

	public AutoShapeImpl(DrawingImpl dg, GroupShapeImpl parent, short eAutoShape)
	{
		super(dg, parent, (short) 1);
		m_eShape = eAutoShape;
	}
}
