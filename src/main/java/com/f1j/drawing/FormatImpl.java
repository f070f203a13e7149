package com.f1j.drawing;

/**
 * The format of shapes.
 */
public class FormatImpl implements Format
{
	public FormatImpl(DrawingGroupImpl group)
	{
	}
}
