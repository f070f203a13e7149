package com.f1j.drawing;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A drawing: the shapes of one client (a sheet, a chart), under one patriarch group, with the
 * handle factory that gives them their ids and the regroup rules left by ungrouping.
 */
public class DrawingImpl extends SharedObj
{
	public DrawingGroupImpl m_dgg;
	DrawingClient m_client;
	HandleFactory m_handleFactory;
	GroupShapeImpl m_patriarch;
	Array m_regroupItems = new Array(RegroupItem.class);
	boolean m_bTransient;
	boolean m_bLayoutValid;
	private int m_nLastRegroupID;

	/** A new, empty drawing of the client in the group. */
	public DrawingImpl(DrawingClient client, DrawingGroupImpl dgg)
	{
		m_client = client;
		m_dgg = dgg;
		// Takes the next free drawing id in the group and adds itself to the group's drawings.
		m_handleFactory = dgg.newHandleFactory();
		dgg.addDrawing(this);
		m_patriarch = new GroupShapeImpl(this);
	}

	/** A drawing being read from a file, with its id in the group; setPatriarch follows. */
	public DrawingImpl(DrawingClient client, DrawingGroupImpl dgg, int nIndex, FileReadingPermit permit)
	{
		m_client = client;
		m_dgg = dgg;
		// This drawing has no patriarch and is not in the group's drawings yet. Until
		// setPatriarch, getShapeCount answers 0.
		m_handleFactory = dgg.newHandleFactory(nIndex, permit);
	}

	protected DrawingImpl(DrawingImpl src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new DrawingImpl(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		DrawingImpl dg = (DrawingImpl) src;
		m_dgg = (DrawingGroupImpl) Helpers.getDstCopy(dg.m_dgg, info);
		m_client = (DrawingClient) Helpers.getDstCopy(dg.m_client, info);
		m_handleFactory = (HandleFactory) Helpers.getDstCopy(dg.m_handleFactory, info);
		m_patriarch = (GroupShapeImpl) Helpers.getDstCopy(dg.m_patriarch, info);
		m_regroupItems = new Array(RegroupItem.class);
		for (int i = 0; i < dg.m_regroupItems.getSize(); i++)
			m_regroupItems.add(dg.m_regroupItems.getObject(i));
		// m_bLayoutValid is not copied, so a copy starts with its layout invalid.
		m_bTransient = dg.m_bTransient;
		m_nLastRegroupID = dg.m_nLastRegroupID;
		super.sharedCopy(src, info);
	}

	public DrawingClient getClient()
	{
		return m_client;
	}

	/** Gives the drawing to client (a sheet that takes it over, as a copy back by undo does). */
	public void setClient(DrawingClient client)
	{
		m_client = client;
	}

	public DrawingGroupImpl getDrawingGroup()
	{
		return m_dgg;
	}

	public Group getGroup()
	{
		return m_dgg.getGroup();
	}

	public void getLock()
	{
		Group group = getGroup();
		if (group != null)
			group.getLock();
	}

	public void releaseLock()
	{
		Group group = getGroup();
		if (group != null)
			group.releaseLock();
	}

	public HandleFactory getHandleFactory()
	{
		return m_handleFactory;
	}

	/** The handle of a shape id read from a file. */
	public Handle newHandle(int nSPID, FileReadingPermit permit)
	{
		return m_handleFactory.newHandle(nSPID, permit);
	}

	public GroupShapeImpl getPatriarchGroupShape()
	{
		return m_patriarch;
	}

	public void setPatriarch(GroupShapeImpl patriarch, FileReadingPermit permit)
	{
		m_patriarch = patriarch;
	}

	/** A drawing marked transient, or without shapes, is not written. */
	public boolean isTransient()
	{
		return m_bTransient || getShapeCount() == 0;
	}

	public void setTransient(boolean b)
	{
		m_bTransient = b;
	}

	/** The number of top-level shapes. */
	public int getShapeCount()
	{
		return m_patriarch == null ? 0 : m_patriarch.getShapeCount();
	}

	public ShapeImpl getShapeImpl(int i)
	{
		return m_patriarch.getShapeImpl(i);
	}

	/**
	 * Adds a top-level shape at the index in the z-order and tells the client; a shape without
	 * client data gets the client's (initNewShape) first.
	 */
	public void addShape(ShapeImpl shape, int index)
	{
		// A shape that already has client data, read from a file or copied, keeps it.
		if (shape.m_cd == null)
			m_client.initNewShape(shape);
		m_patriarch.insertShape(index, shape, true);
		invalidateObjLayout();
		setModified();
	}

	public void addShape(ShapeImpl shape)
	{
		addShape(shape, getShapeCount());
	}

	/** Removes the shape from its group and tells the client. */
	public void deleteShape(ShapeImpl shape) throws F1Exception
	{
		// The shape is invalidated while it is still in its group.
		shape.invalidate();
		GroupShapeImpl parent = shape.getParentGroupShape();
		// A shape without a parent group is not removed, but the client is still told.
		if (parent != null)
			parent.removeShape(shape);
		m_client.onDeleteShape(shape);
		invalidateObjLayout();
		setModified();
	}

	/** The shape with the id, searched through every group, or null. */
	public ShapeImpl findShape(int nSPID)
	{
		return m_patriarch == null ? null : findShape(m_patriarch, nSPID);
	}

	private static ShapeImpl findShape(GroupShapeImpl group, int nSPID)
	{
		// A group's own id is checked too, so groups can be found by id.
		if (group.m_handle != null && group.m_handle.getSPID() == nSPID)
			return group;
		for (int i = 0; i < group.getShapeCount(); i++)
		{
			ShapeImpl shape = group.getShapeImpl(i);
			if (shape instanceof GroupShapeImpl)
			{
				ShapeImpl found = findShape((GroupShapeImpl) shape, nSPID);
				if (found != null)
					return found;
			}
			else if (shape.m_handle != null && shape.m_handle.getSPID() == nSPID)
				return shape;
		}
		return null;
	}

	/** The place of the shape in its group's z-order, 0 at the back. */
	public int getZOrderPosition(ShapeImpl shape)
	{
		GroupShapeImpl parent = shape.getParentGroupShape();
		// A shape without a parent answers 0, the same as the back-most shape.
		return parent == null ? 0 : parent.indexOf(shape);
	}

	public void setModified()
	{
		m_client.setModified();
	}

	/** The client lays its objects out again before the next paint. */
	public void invalidateObjLayout()
	{
		m_bLayoutValid = false;
	}

	public boolean isObjLayoutValid()
	{
		return m_bLayoutValid;
	}

	public void validateObjLayout()
	{
		m_bLayoutValid = true;
	}

	public boolean hasRegroupItems()
	{
		return m_regroupItems.getSize() > 0;
	}

	public Array getRegroupItems()
	{
		return m_regroupItems;
	}

	public void addRegroupItem(RegroupItem item)
	{
		m_regroupItems.add(item);
		// Tracks the highest id added, so newRegroupID never repeats one: items 3 and 7 make the
		// next id 8.
		m_nLastRegroupID = Math.max(m_nLastRegroupID, item.m_fridNew);
	}

	public void addRegroupItem(RegroupItem item, FileReadingPermit permit)
	{
		addRegroupItem(item);
	}

	/** The rule that regroups the shapes of the id, or null. */
	public RegroupItem getRegroupItem(int nRegroupID)
	{
		for (int i = 0; i < m_regroupItems.getSize(); i++)
		{
			RegroupItem item = (RegroupItem) m_regroupItems.getObject(i);
			if (item.m_fridNew == nRegroupID)
				return item;
		}
		return null;
	}

	public void removeRegroupItem(RegroupItem item)
	{
		m_regroupItems.remove(item);
	}

	/** A regroup id no rule of this drawing uses yet. */
	int newRegroupID()
	{
		// In a drawing without regroup items, the first id is 1.
		return ++m_nLastRegroupID;
	}

	/** The public API of the drawing. */
	public Drawing getAPI()
	{
		return new Drawing()
		{
			public int getShapeCount()
			{
				return DrawingImpl.this.getShapeCount();
			}

			public Shape getShape(int index)
			{
				// Index 0 is the back-most top-level shape.
				return getShapeImpl(index).getAPI();
			}
		};
	}

	/** Reads the whole stream, the bytes of an image to insert; a read error ends the bytes. */
	public byte[] getImageBytes(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try
		{
			// Stops at the end of the stream. An IOException keeps the bytes read so far. The
			// stream is not closed here.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		}
		catch (IOException ex)
		{
		}
		return out.toByteArray();
	}
}
