package com.f1j.drawing;

import com.f1j.paint.Palette;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The format of shapes, in the drawing group: put loads it from a shape (or the shapes of a
 * range), get writes it to them.
 */
public class FormatImpl extends SharedObj implements Format, FormatHolder
{
	protected DrawingGroupImpl m_dgg;
	public LineFormatImpl m_line;
	public FillFormatImpl m_fill;
	public PlacementFormatImpl m_placement;

	public FormatImpl(DrawingGroupImpl group)
	{
		m_dgg = group;
		m_line = new LineFormatImpl(this);
		m_fill = new FillFormatImpl(this);
		m_placement = new PlacementFormatImpl(this);
	}

	protected FormatImpl(FormatImpl src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new FormatImpl(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		FormatImpl f = (FormatImpl) src;
		m_dgg = (DrawingGroupImpl) Helpers.getDstCopy(f.m_dgg, info);
		m_line = (LineFormatImpl) Helpers.clone(f.m_line, info);
		m_fill = (FillFormatImpl) Helpers.clone(f.m_fill, info);
		m_placement = (PlacementFormatImpl) Helpers.clone(f.m_placement, info);
		super.sharedCopy(src, info);
	}

	public DrawingGroupImpl getDrawingGroup()
	{
		return m_dgg;
	}

	public Group getGroup()
	{
		return m_dgg == null ? null : m_dgg.getGroup();
	}

	public Palette getPalette()
	{
		return (m_dgg == null || m_dgg.getClient() == null) ? null : m_dgg.getClient().getPalette();
	}

	public LineFormat line()
	{
		return m_line;
	}

	public FillFormat fill()
	{
		return m_fill;
	}

	public PlacementFormat placement()
	{
		return m_placement;
	}

	/** Loads the format from the shape. */
	public void put(ShapeImpl shape)
	{
		m_line.put(shape);
		m_fill.put(shape);
		m_placement.put(shape);
	}

	/** Writes the format to the shape. */
	public void get(ShapeImpl shape)
	{
		m_line.get(shape);
		m_fill.get(shape);
		m_placement.get(shape);
		shape.invalidate();
	}

	/** Loads the format from the shapes of the range, the last (the focus) last. */
	public void put(ShapeRangeImpl range)
	{
		for (int i = 0; i < range.getSize(); i++)
			put((ShapeImpl) range.getObject(i));
	}

	/** Writes the format to every shape of the range. */
	public void get(ShapeRangeImpl range)
	{
		for (int i = 0; i < range.getSize(); i++)
			get((ShapeImpl) range.getObject(i));
	}
}
