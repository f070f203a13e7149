package com.f1j.util;

/**
 * Holds an object of its owner that is made only when first asked for (getObject). A borrowed
 * object belongs to another owner: a copy of the factory maps it to its copy and does not clone
 * it, and clearing does not dispose of it. The factory is a member its owner copies like any other
 * Mutable one.
 */
public abstract class OnDemandFactory extends Obj
{
	private SharedWithClient m_object;

	protected OnDemandFactory()
	{
	}

	protected abstract SharedWithClient createObject();

	protected abstract boolean isBorrowed();

	/**
	 * The object, made now if there is none.
	 */
	public SharedWithClient getObject()
	{
		if ( m_object == null )
			m_object = createObject();
		return m_object;
	}

	/**
	 * The object, or null when it was not made.
	 */
	public SharedWithClient getObjectIfThere()
	{
		return m_object;
	}

	public boolean hasObject()
	{
		return m_object != null;
	}

	/**
	 * Forgets the object; an object of its own is disposed of.
	 */
	public void clear()
	{
		// The field is emptied before dispose runs, so the factory holds no disposed object even
		// if dispose throws.
		SharedWithClient o = m_object;
		m_object = null;
		if ( o != null && !isBorrowed() )
			o.dispose();
	}

	/**
	 * Empties the object first, then forgets it.
	 */
	public void deepClear()
	{
		// A borrowed object is left as it is, because it belongs to its other owner.
		if ( m_object != null && !isBorrowed() )
			m_object.clear();
		clear();
	}

	/**
	 * Takes src's object for a copy: a borrowed one mapped to its copy, an own one cloned (into
	 * this factory's object when there is one).
	 */
	public void copy( Const src, CopyInfo info )
	{
		copy( (OnDemandFactory) src, info );
	}

	public void copy( OnDemandFactory src, CopyInfo info )
	{
		SharedWithClient s = src.m_object;
		// When src has no object, this one drops its own as well.
		if ( s == null )
		{
			clear();
			return;
		}
		if ( isBorrowed() )
		{
			// The old object is not disposed, because it is borrowed.
			m_object = (SharedWithClient) s.getDstCopy( info );
			return;
		}
		// An own object of the same class is copied into in place. Any other is disposed and
		// replaced by a clone.
		if ( m_object != null && m_object.getClass() == s.getClass() )
			m_object.copy( s, info );
		else
		{
			clear();
			m_object = (SharedWithClient) s.clone( info );
		}
	}
}
