package com.f1j.util;

/**
 * Describes one copy of an object graph. Each run has its own hint, and a table of the copies made
 * for the shared objects met: addDstCopy records one and hands back a handle, which stays valid only
 * in this run. Undo keeps a graph by copying it (undo save) and puts it back with a second copy
 * (undo rollback); subclasses say which they are.
 */
public class CopyInfo
{
	/**
	 * Shared by all infos, so hints and handles differ across runs as well as within one; only the
	 * synchronized methods below change them.
	 */
	private static int	s_nNextHint = 0;
	private static int	s_nNextHandle = 0;

	private int							m_nHint;
	private java.util.HashMap			m_dstCopies = new java.util.HashMap();
	// the state of the enclosing iterations
	private java.util.LinkedList		m_iterations;
	// objects the copied objects look up by key
	private java.util.HashMap			m_sourceObjects;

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
		// 0 is skipped when the counter wraps, because isValidCopyHandle treats 0 as no handle.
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
		// The src check keeps a handle recorded for another object from handing out that object's
		// copy.
		return ( pair == null || pair[0] != src ) ? src : pair[1];
	}

	/**
	 * Drops the records of this run.
	 */
	public void clear()
	{
		// Only the current table goes; the hint, the iteration stack and the source objects stay.
		m_dstCopies.clear();
	}

	/**
	 * Done with the copy: drops what the info holds.
	 */
	public void release()
	{
		m_dstCopies.clear();
		m_iterations = null;
		m_sourceObjects = null;
	}

	/**
	 * Starts copying the same objects again (once for each repeat of a band, say): the copies
	 * recorded so far are put aside and the objects get new copies until endIteration.
	 */
	public void beginIteration()
	{
		if ( m_iterations == null )
			m_iterations = new java.util.LinkedList();
		// The current hint and table are pushed so endIteration can restore them; the new hint
		// makes objects treat the pass as a fresh run.
		m_iterations.addLast( new Object[] { new Integer( m_nHint ), m_dstCopies } );
		m_nHint = nextHint();
		m_dstCopies = new java.util.HashMap();
	}

	/**
	 * Goes back to the copies recorded before beginIteration.
	 */
	public void endIteration()
	{
		if ( m_iterations == null || m_iterations.isEmpty() )
			throw new IllegalStateException( "no iteration" );
		// Pairs with beginIteration; nested iterations unwind last in, first out.
		Object[] state = (Object[]) m_iterations.removeLast();
		m_nHint = ( (Integer) state[0] ).intValue();
		m_dstCopies = (java.util.HashMap) state[1];
	}

	/**
	 * Makes an object known to the copied objects under a key.
	 */
	public void setSourceObject( Object key, Object obj )
	{
		if ( m_sourceObjects == null )
			m_sourceObjects = new java.util.HashMap();
		m_sourceObjects.put( key, obj );
	}

	public Object getSourceObject( Object key )
	{
		return m_sourceObjects == null ? null : m_sourceObjects.get( key );
	}
}
