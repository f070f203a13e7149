package com.f1j.drawing;

import com.f1j.paint.Palette;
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
	public PictureFormatImpl m_picture;
	public TextboxFormatImpl m_textbox;

	/**
	 * group may be null; getGroup and getPalette then return null.
	 */
	public FormatImpl(DrawingGroupImpl group)
	{
		m_dgg = group;
		m_line = new LineFormatImpl(this);
		m_fill = new FillFormatImpl(this);
		m_placement = new PlacementFormatImpl(this);
		m_picture = new PictureFormatImpl(this);
		m_textbox = new TextboxFormatImpl(this);
	}

	/** A format is made for one shape or range and is not copied, like its parts. */
	protected Mutable sharedNewInstance(CopyInfo info)
	{
		throw new UnsupportedOperationException();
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

	public PictureFormat picture()
	{
		return m_picture;
	}

	public TextboxFormat textbox()
	{
		return m_textbox;
	}

	/** Loads the format from the shape, a group's line and fill from its shapes. */
	public void put(ShapeImpl shape)
	{
		// true: the first shape reached, even one deep inside a group, loads line and fill instead
		// of merging into values left from an earlier shape.
		putLineAndFill(shape, true);
		m_placement.put(shape);
		m_picture.put(shape);
		m_textbox.put(shape);
	}

	/** Writes the format to the shape, a group's line and fill to its shapes. */
	public void get(ShapeImpl shape)
	{
		getLineAndFill(shape);
		m_placement.get(shape);
		m_picture.get(shape);
		m_textbox.get(shape);
		// The shape is invalidated once, after every part is written, so it is laid out anew with
		// all of them.
		shape.invalidate();
	}

	/**
	 * Merges the shape into the format: a setting stays defined only while every shape agrees. The
	 * first picture or text box of a range loads its crops or margins.
	 */
	public void add(ShapeImpl shape)
	{
		putLineAndFill(shape, false);
		m_placement.add(shape);
		// A part no earlier shape has used loads instead of merging, so shapes before the first
		// picture do not leave its crops undefined.
		if (m_picture.isUsed())
			m_picture.add(shape);
		else
			m_picture.put(shape);
		if (m_textbox.isUsed())
			m_textbox.add(shape);
		else
			m_textbox.put(shape);
	}

	/**
	 * Loads (bPut) or adds the line and fill of the shape, or of the shapes of a group: the first
	 * loads, the others add. Returns whether the next shape loads.
	 */
	private boolean putLineAndFill(ShapeImpl shape, boolean bPut)
	{
		// bPut is passed through the recursion, so across a whole tree of nested groups only the
		// first leaf loads. An empty group returns bPut unchanged.
		if (shape instanceof GroupShapeImpl)
			for (int i = 0; i < ((GroupShapeImpl) shape).getShapeCount(); i++)
				bPut = putLineAndFill(((GroupShapeImpl) shape).getShapeImpl(i), bPut);
		else if (bPut)
		{
			m_line.put(shape);
			m_fill.put(shape);
			// From here on, every later shape merges.
			return false;
		}
		else
		{
			m_line.add(shape);
			m_fill.add(shape);
		}
		return bPut;
	}

	/** Writes the line and fill to the shape, or to the shapes of a group. */
	private void getLineAndFill(ShapeImpl shape)
	{
		if (shape instanceof GroupShapeImpl)
			for (int i = 0; i < ((GroupShapeImpl) shape).getShapeCount(); i++)
				getLineAndFill(((GroupShapeImpl) shape).getShapeImpl(i));
		else
		{
			m_line.get(shape);
			m_fill.get(shape);
		}
	}

	/** Loads the format from the first shape of the range and adds the others. */
	public void put(ShapeRangeImpl range)
	{
		// An empty range loads nothing and leaves the format as it was.
		for (int i = 0; i < range.getSize(); i++)
			if (i == 0)
				put((ShapeImpl) range.getObject(i));
			else
				add((ShapeImpl) range.getObject(i));
	}

	/** Writes the format to every shape of the range. */
	public void get(ShapeRangeImpl range)
	{
		// Each get invalidates its shape; an empty range changes nothing.
		for (int i = 0; i < range.getSize(); i++)
			get((ShapeImpl) range.getObject(i));
	}
}
