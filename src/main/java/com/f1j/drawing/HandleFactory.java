package com.f1j.drawing;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * Hands out the shape ids of one drawing from the clusters of its drawing group. Its index is the
 * drawing's id in the group.
 */
public class HandleFactory extends SharedObj
{
	DrawingGroupImpl m_dgg;
	int m_nIndex;
	/** The clusters of this drawing, in the order they were taken. */
	final Array m_clusters = new Array(Cluster.class);
	Handle m_lastHandle;

	HandleFactory(DrawingGroupImpl dgg, int nIndex)
	{
		m_dgg = dgg;
		m_nIndex = nIndex;
	}

	protected HandleFactory(HandleFactory src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new HandleFactory(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		HandleFactory f = (HandleFactory) src;
		m_nIndex = f.m_nIndex;
		m_dgg = (DrawingGroupImpl) Helpers.getDstCopy(f.m_dgg, info);
		super.sharedCopy(src, info);
	}

	public int getHandleFactoryIndex()
	{
		return m_nIndex;
	}

	void addCluster(Cluster cluster)
	{
		m_clusters.add(cluster);
	}

	/** A new id, from a cluster of this drawing with room or else a new cluster. */
	public Handle newHandle()
	{
		Cluster cluster = null;
		// The first cluster with room wins, so earlier clusters fill before later ones. A new
		// cluster is taken only when all are full.
		for (int i = 0; i < m_clusters.getSize() && cluster == null; i++)
		{
			Cluster c = (Cluster) m_clusters.getObject(i);
			if (!c.isFull())
				cluster = c;
		}
		if (cluster == null)
			cluster = m_dgg.newCluster(this);
		Handle h = new Handle(this, cluster.takeSPID());
		// Every id, whether handed out here or read from a file, is noted with the group.
		m_dgg.noteSPID(h.m_nSPID);
		m_lastHandle = h;
		return h;
	}

	/** The handle of an id read from a file. */
	public Handle newHandle(int nSPID, FileReadingPermit permit)
	{
		Handle h = new Handle(this, nSPID);
		m_dgg.noteSPID(nSPID);
		// Ids may be read in any order; the last handle stays the highest seen.
		if (m_lastHandle == null || nSPID > m_lastHandle.m_nSPID)
			m_lastHandle = h;
		return h;
	}

	/** The highest id handed out, or a handle of id 0 when there is none. */
	public Handle getLastHandle()
	{
		// Each call makes a fresh handle, and id 0 is never stored as the last.
		return m_lastHandle != null ? m_lastHandle : new Handle(this, 0);
	}

	public void setLastSPID(int nSPID, FileReadingPermit permit)
	{
		// This replaces the last handle whatever its id, and the id is not noted with the group.
		m_lastHandle = new Handle(this, nSPID);
	}
}
