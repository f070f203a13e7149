package com.f1j.drawing;

import com.f1j.util.FileReadingPermit;

/**
 * A block of 1024 shape ids of a drawing group, owned by the handle factory of one drawing.
 * getNumHandles is the next free place in the block (the ids below it are used).
 */
public class Cluster
{
	public static final int kClusterSize = 1024;

	final HandleFactory m_factory;
	final int m_nIndex;
	int m_nNumHandles;

	Cluster(HandleFactory factory, int nIndex)
	{
		m_factory = factory;
		m_nIndex = nIndex;
	}

	public HandleFactory getHandleFactory()
	{
		return m_factory;
	}

	public int getIndex()
	{
		return m_nIndex;
	}

	public int getNumHandles()
	{
		return m_nNumHandles;
	}

	public void setNumHandles(int n, FileReadingPermit permit)
	{
		m_nNumHandles = n;
	}

	boolean isFull()
	{
		return m_nNumHandles >= kClusterSize;
	}

	/** The id of the next free place, taking it. */
	int takeSPID()
	{
		// In block 2 with 5 ids used, this gives 2053 (2 * 1024 + 5) and leaves 6 used. Callers
		// check isFull first.
		return m_nIndex * kClusterSize + m_nNumHandles++;
	}

	boolean containsSPID(int spid)
	{
		// Ids 2048 to 3071 belong to block 2, whether they are taken yet or not.
		return spid / kClusterSize == m_nIndex;
	}
}
