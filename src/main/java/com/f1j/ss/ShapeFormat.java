package com.f1j.ss;

/**
 * The format of shapes on a sheet: the drawing format (line, fill, placement, picture and text
 * box margins) and the parts only a sheet has: the font and alignment of a text box's text, the
 * protection of the shapes and their object properties.
 */
public interface ShapeFormat extends com.f1j.drawing.Format
{
	/**
	 * A com.f1j.paint font format, not the FontFormat of this package.
	 */
	public com.f1j.paint.FontFormat font();

	public AlignFormat align();

	public ProtectionFormat protection();

	public ShapePropertiesFormat properties();
}
