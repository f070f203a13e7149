package com.f1j.util;

/**
 * Describes one copy of an object graph. Each run has its own hint, and a table of the copies made
 * for the shared objects met: addDstCopy records one and hands back a handle, which stays valid only
 * in this run. Undo keeps a graph by copying it (undo save) and puts it back with a second copy
 * (undo rollback); subclasses say which they are.
 */
public class CopyInfo
{
	private static int	s_nNextHint = 0;
	private static int	s_nNextHandle = 0;

	private final int					m_nHint;
	private final java.util.HashMap		m_dstCopies = new java.util.HashMap();

	public CopyInfo()
	{
		m_nHint = nextHint();
	}

	private static synchronized int nextHint()
	{
		return ++s_nNextHint;
	}

	private static synchronized int nextHandle()
	{
		if ( ++s_nNextHandle == 0 )
			++s_nNextHandle;
		return s_nNextHandle;
	}

	/**
	 * A new info for a plain copy.
	 */
	public static CopyInfo getCopyInfo()
	{
		return new CopyInfo();
	}

	/**
	 * Distinct for each run; objects compare it with the one they saw last.
	 */
	public int getHint()
	{
		return m_nHint;
	}

	public boolean isUndoSave()
	{
		return false;
	}

	public boolean isUndoRollback()
	{
		return false;
	}

	public boolean isUndo()
	{
		return isUndoSave() || isUndoRollback();
	}

	/**
	 * Records dst as the copy of src in this run; returns the handle to find it again.
	 */
	public int addDstCopy( SharedConst src, SharedConst dst )
	{
		int h = nextHandle();
		m_dstCopies.put( new Integer( h ), new SharedConst[] { src, dst } );
		return h;
	}

	/**
	 * True when the handle was handed out by this run.
	 */
	public boolean isValidCopyHandle( int h )
	{
		return h != 0 && m_dstCopies.containsKey( new Integer( h ) );
	}

	/**
	 * The copy recorded under the handle for src; src itself when the handle is not of this run
	 * or was recorded for another object.
	 */
	public SharedConst getDstCopy( int h, SharedConst src )
	{
		SharedConst[] pair = (SharedConst[]) m_dstCopies.get( new Integer( h ) );
		return ( pair == null || pair[0] != src ) ? src : pair[1];
	}

	/**
	 * Drops the records of this run.
	 */
	public void clear()
	{
		m_dstCopies.clear();
	}
}
