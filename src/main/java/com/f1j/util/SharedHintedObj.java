package com.f1j.util;

/**
 * A SharedObj that remembers the hint of the last copy run it took part in, so that work done
 * once per run (preparing indexes, say) is done only once.
 */
public class SharedHintedObj extends SharedObj
{
	private int m_nHint;

	public SharedHintedObj()
	{
	}

	protected SharedHintedObj( SharedHintedObj src, CopyInfo info )
	{
		super( src, info );
	}

	/**
	 * True the first time it is asked in a copy run.
	 */
	protected boolean isNewHint( CopyInfo info )
	{
		// The hint starts at 0, so a run whose hint is 0 never counts as new.
		if ( info == null || info.getHint() == m_nHint )
			return false;
		m_nHint = info.getHint();
		return true;
	}

	public int getCopyHint()
	{
		return m_nHint;
	}

	/**
	 * Sets the hint; returns the one before.
	 */
	public int setCopyHint( int nHint )
	{
		int n = m_nHint;
		m_nHint = nHint;
		return n;
	}
}
