package com.f1j.ss;

/**
 * The position of a drawing object as GRObject.getPos reports it: its left and right edges as
 * fractional column numbers and its top and bottom edges as fractional row numbers, the same
 * values GRObject.setPos takes.
 */
public class GRObjectPos
{
	private final double m_left;
	private final double m_top;
	private final double m_right;
	private final double m_bottom;

	public GRObjectPos(double left, double top, double right, double bottom)
	{
		m_left = left;
		m_top = top;
		m_right = right;
		m_bottom = bottom;
	}

	public double getLeft()
	{
		return m_left;
	}

	public double getTop()
	{
		return m_top;
	}

	public double getRight()
	{
		return m_right;
	}

	public double getBottom()
	{
		return m_bottom;
	}
}
