package com.f1j.drawing;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The id (SPID) of a shape in its drawing group. Ids come in clusters of 1024: the id is the
 * cluster number times 1024 plus the place in the cluster.
 */
public class Handle extends SharedObj
{
	/**
	 * The cluster is m_nSPID / 1024: id 3075 is place 3 of cluster 3 (3 * 1024 + 3).
	 */
	int m_nSPID;
	HandleFactory m_factory;

	Handle(HandleFactory factory, int nSPID)
	{
		m_factory = factory;
		m_nSPID = nSPID;
	}

	protected Handle(Handle src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new Handle(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		Handle h = (Handle) src;
		m_nSPID = h.m_nSPID;
		// The factory goes through getDstCopy with the same CopyInfo as the rest of the copy.
		m_factory = (HandleFactory) Helpers.getDstCopy(h.m_factory, info);
		super.sharedCopy(src, info);
	}

	public int getSPID()
	{
		return m_nSPID;
	}

	public HandleFactory getHandleFactory()
	{
		return m_factory;
	}
}
