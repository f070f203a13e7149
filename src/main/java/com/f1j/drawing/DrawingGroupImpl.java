package com.f1j.drawing;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The drawings of one group client (a book, a chart) with what they share: the images, the
 * textures, the most recently used colors and the shape ids, handed out in clusters of 1024 to the
 * handle factory of each drawing. Cluster 0 is never used.
 */
public class DrawingGroupImpl extends SharedObj implements DrawingGroup, com.f1j.util.SharedWithClient, com.f1j.mvc.ModelPvt
{
	GroupClient m_client;
	/** The highest shape id handed out plus one. */
	public int m_spidMax;
	public Array m_handleFactories = new Array(HandleFactory.class);
	public Array m_drawings = new Array(DrawingImpl.class);
	/** The clusters by number; slot 0 stays empty. */
	public Array m_clusters = new Array(Cluster.class);
	/**
	 * A ring of eight colors. m_nMruColors counts the filled slots and m_nMruPos is the next slot
	 * to write.
	 */
	public int[] m_mruColors = new int[8];
	public int m_nMruColors;
	public int m_nMruPos;
	public ImageTable m_imageTable = new ImageTable();
	public Cache m_cache;
	private CopyInfo m_nullCopyInfo;

	public DrawingGroupImpl(GroupClient client)
	{
		m_client = client;
		// Slot 0 holds null, so a cluster's number is its index and new clusters never take number
		// 0.
		m_clusters.add(null);
		m_cache = Cache.getCache(getGroup());
	}

	protected DrawingGroupImpl(DrawingGroupImpl src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new DrawingGroupImpl(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		DrawingGroupImpl g = (DrawingGroupImpl) src;
		m_client = (GroupClient) Helpers.getDstCopy(g.m_client, info);
		m_spidMax = g.m_spidMax;
		// Cloned so the copy's most recently used colors change apart from the source's.
		m_mruColors = g.m_mruColors.clone();
		m_nMruColors = g.m_nMruColors;
		m_nMruPos = g.m_nMruPos;
		// The cache is shared with the source, not copied.
		m_cache = g.m_cache;
		m_imageTable = (ImageTable) Helpers.getDstCopy(g.m_imageTable, info);
		m_handleFactories = new Array(HandleFactory.class);
		for (int i = 0; i < g.m_handleFactories.getSize(); i++)
			m_handleFactories.add(Helpers.getDstCopy((HandleFactory) g.m_handleFactories.getObject(i), info));
		m_drawings = new Array(DrawingImpl.class);
		for (int i = 0; i < g.m_drawings.getSize(); i++)
			m_drawings.add(Helpers.getDstCopy((DrawingImpl) g.m_drawings.getObject(i), info));
		m_clusters = new Array(Cluster.class);
		// The copy keeps slot 0 empty and keeps every cluster at its source number.
		m_clusters.add(null);
		for (int i = 1; i < g.m_clusters.getSize(); i++)
		{
			Cluster c = (Cluster) g.m_clusters.getObject(i);
			if (c == null)
			{
				m_clusters.add(null);
				continue;
			}
			// Each cluster is remade under the copied factory and registered with it, keeping its
			// handle count.
			Cluster copy = new Cluster((HandleFactory) Helpers.getDstCopy(c.m_factory, info), c.m_nIndex);
			copy.m_nNumHandles = c.m_nNumHandles;
			copy.m_factory.addCluster(copy);
			m_clusters.add(copy);
		}
		super.sharedCopy(src, info);
	}

	public GroupClient getClient()
	{
		return m_client;
	}

	public Group getGroup()
	{
		return m_client == null ? null : m_client.getGroup();
	}

	public com.f1j.paint.Palette getPalette()
	{
		return m_client == null ? null : m_client.getPalette();
	}

	/** A copy info for copies that map no shared objects. */
	public CopyInfo getNullCopyInfo()
	{
		// One copy info is reused and cleared on each call; a caller must be done with it before
		// the next call.
		if (m_nullCopyInfo == null)
			m_nullCopyInfo = new CopyInfo();
		else
			m_nullCopyInfo.clear();
		return m_nullCopyInfo;
	}

	/** A group without drawings writes nothing. */
	public boolean isTransient()
	{
		// An empty group is transient. One drawing that is not transient makes the group written.
		for (int i = 0; i < getDrawingCount(); i++)
			if (!getDrawing(i).isTransient())
				return false;
		return true;
	}

	public int getDrawingCount()
	{
		return m_drawings.getSize();
	}

	public DrawingImpl getDrawing(int i)
	{
		return (DrawingImpl) m_drawings.getObject(i);
	}

	/** Adds a drawing read from a file, with its id in the group. */
	public void addDrawing(DrawingImpl dg, int nIndex, FileReadingPermit permit)
	{
		// A drawing already in the group is not added twice.
		if (m_drawings.find(dg) < 0)
			m_drawings.add(dg);
	}

	public void addDrawing(DrawingImpl dg)
	{
		if (m_drawings.find(dg) < 0)
			m_drawings.add(dg);
	}

	void removeDrawing(DrawingImpl dg)
	{
		m_drawings.remove(dg);
	}

	/** The handle factory of the drawing id, made when missing. */
	public HandleFactory newHandleFactory(int nIndex, FileReadingPermit permit)
	{
		for (int i = 0; i < m_handleFactories.getSize(); i++)
		{
			HandleFactory f = (HandleFactory) m_handleFactories.getObject(i);
			if (f.m_nIndex == nIndex)
				return f;
		}
		HandleFactory f = new HandleFactory(this, nIndex);
		m_handleFactories.add(f);
		return f;
	}

	/** A handle factory for a new drawing, with the next free drawing id. */
	HandleFactory newHandleFactory()
	{
		// Drawing ids start at 1, and a new one is one above the highest: factories 1 and 3 give
		// 4. Gaps are not refilled.
		int nIndex = 1;
		for (int i = 0; i < m_handleFactories.getSize(); i++)
			nIndex = Math.max(nIndex, ((HandleFactory) m_handleFactories.getObject(i)).m_nIndex + 1);
		return newHandleFactory(nIndex, null);
	}

	/** The cluster of the number, read from a file, given to the factory. */
	public Cluster newCluster(HandleFactory factory, int nIndex, FileReadingPermit permit)
	{
		// Pads with nulls so clusters can be read in any order. A cluster already at that number
		// is replaced.
		while (m_clusters.getSize() <= nIndex)
			m_clusters.add(null);
		Cluster c = new Cluster(factory, nIndex);
		m_clusters.setObject(nIndex, c);
		factory.addCluster(c);
		return c;
	}

	/** A new cluster at the end, given to the factory. */
	Cluster newCluster(HandleFactory factory)
	{
		return newCluster(factory, m_clusters.getSize(), null);
	}

	void noteSPID(int spid)
	{
		// Keeps the highest id plus one; lower ids change nothing.
		if (spid >= m_spidMax)
			m_spidMax = spid + 1;
	}

	/** The number of a shape among the shapes of its cluster, as used in default names. */
	public int getShapeNbr(ShapeImpl shape)
	{
		// With clusters of 1024, id 2051 gives 2051 % 1024 = 3.
		return shape.m_handle.getSPID() % Cluster.kClusterSize;
	}

	/** Brings the id count and the images' use counts up to date before the group is written. */
	public void prepareForWrite()
	{
		for (int i = 1; i < m_clusters.getSize(); i++)
		{
			Cluster c = (Cluster) m_clusters.getObject(i);
			if (c != null && c.m_nNumHandles > 0)
				noteSPID(c.m_nIndex * Cluster.kClusterSize + c.m_nNumHandles - 1);
		}
		// the writer stores only the images some shape shows
		m_imageTable.clearRefCounts();
		for (int i = 0; i < getDrawingCount(); i++)
		{
			DrawingImpl drawing = getDrawing(i);
			for (int j = 0; drawing != null && j < drawing.getShapeCount(); j++)
				setRefCounts(drawing.getShapeImpl(j));
		}
	}

	private void setRefCounts(ShapeImpl shape)
	{
		// The shape counts first, then each child of a group, recursively.
		shape.setRefCounts(this);
		if (shape instanceof GroupShapeImpl)
			for (int i = 0; i < ((GroupShapeImpl) shape).getShapeCount(); i++)
				setRefCounts(((GroupShapeImpl) shape).getShapeImpl(i));
	}

	/** Adds a color to the most recently used colors, replacing the oldest once all are taken. */
	public void addMruColor(int color)
	{
		// A color already in the list changes nothing and is not moved to the newest place.
		for (int i = 0; i < m_nMruColors; i++)
			if (m_mruColors[i] == color)
				return;
		m_mruColors[m_nMruPos] = color;
		// Wraps around: after slot 7 comes slot 0, the oldest color, which the next new color
		// overwrites.
		m_nMruPos = (m_nMruPos + 1) % m_mruColors.length;
		if (m_nMruColors < m_mruColors.length)
			m_nMruColors++;
	}
}
