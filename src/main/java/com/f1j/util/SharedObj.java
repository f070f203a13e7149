package com.f1j.util;

/**
 * A mutable object that several others refer to. Its copy bookkeeping runs through a SharedHelper: while a copy runs, the copy
 * of this object is recorded in the CopyInfo, so references to it in the copied graph map to the
 * one copy. Subclasses make their copies in sharedNewInstance and copy their members in
 * sharedCopy, calling super.sharedCopy.
 */
public class SharedObj extends Obj implements Shared
{
	private final SharedHelper m_sharedHelper = new SharedHelper();

	public SharedObj()
	{
	}

	/**
	 * The copy registers itself on its source as the source's copy.
	 */
	protected SharedObj( SharedObj src, CopyInfo info )
	{
		super( src, info );
		// Passing false tells onSetDstCopy that the copy is still in its constructor, unlike the
		// public setDstCopy.
		src.setDstCopy( this, info, false );
	}

	/**
	 * A single stateless callback for all instances. Its hooks cast to SharedObj, so only
	 * SharedObj instances may reach the helper.
	 */
	private static SharedHelper.Callback s_sharedCallback = new SharedHelper.Callback()
	{
		public SharedHelper getHelper( Shared shared )
		{
			return ( (SharedObj) shared ).m_sharedHelper;
		}
		public void onSetDstCopy( SharedConst src, Shared dst, CopyInfo info, boolean bSetRef )
		{
			( (SharedObj) src ).onSetDstCopy( dst, info, bSetRef );
		}
		public Mutable sharedNewInstance( SharedConst src, CopyInfo info )
		{
			return ( (SharedObj) src ).sharedNewInstance( info );
		}
		public void sharedCopy( Const src, Shared dst, CopyInfo info )
		{
			( (SharedObj) dst ).sharedCopy( src, info );
		}
		public void precopy( Const src, Shared dst, CopyInfo info )
		{
			( (SharedObj) dst ).precopy( src, info );
		}
		public boolean hasDstCopyOnDemand( SharedConst src, CopyInfo info )
		{
			return ( (SharedObj) src ).hasDstCopyOnDemand( info );
		}
		public Shared makeDstCopy( SharedConst src, CopyInfo info )
		{
			return ( (SharedObj) src ).makeDstCopy( info );
		}
		public SharedConst getBorrowingClient( SharedConst src )
		{
			return ( (SharedObj) src ).getBorrowingClient();
		}
	};

	public boolean hasDstCopy( CopyInfo info )
	{
		return m_sharedHelper.hasDstCopy( this, info, s_sharedCallback );
	}

	public SharedConst getDstCopy( CopyInfo info )
	{
		return m_sharedHelper.getDstCopy( this, info, s_sharedCallback );
	}

	protected final void setDstCopy( SharedConst dst, CopyInfo info, boolean bSetRef )
	{
		m_sharedHelper.setDstCopy( this, (Shared) dst, info, bSetRef, s_sharedCallback );
	}

	public void setDstCopy( SharedConst dst, CopyInfo info )
	{
		setDstCopy( dst, info, true );
	}

	protected void onSetDstCopy( SharedConst dst, CopyInfo info, boolean bSetRef )
	{
	}

	/**
	 * When true, newInstance gives back this object itself and copy does nothing.
	 */
	protected boolean isOptimized( CopyInfo info )
	{
		return false;
	}

	protected Mutable sharedNewInstance( CopyInfo info )
	{
		// The plain Obj instance, which the helper records as the copy when it is a SharedConst.
		return super.newInstance( info );
	}

	public Mutable newInstance( CopyInfo info )
	{
		// When optimized, the object is its own copy and stays shared between both graphs.
		return isOptimized( info ) ? this : m_sharedHelper.newInstance( this, info, s_sharedCallback );
	}

	public void copy( Const src, CopyInfo info )
	{
		SharedObj source = (SharedObj) src;
		// Whether to copy is asked of the source; an optimized source leaves this object
		// untouched.
		if ( !source.isOptimized( info ) )
			m_sharedHelper.copy( source, this, source.m_sharedHelper, info, s_sharedCallback );
	}

	protected void precopy( Const src, CopyInfo info )
	{
	}

	protected void sharedCopy( Const src, CopyInfo info )
	{
		// Copies the Obj members. Subclass overrides copy their own members and call this.
		super.copy( src, info );
	}

	protected boolean hasDstCopyOnDemand( CopyInfo info )
	{
		return false;
	}

	protected Shared makeDstCopy( CopyInfo info )
	{
		return null;
	}

	protected SharedConst getBorrowingClient()
	{
		return null;
	}

	public SharedConst makeDstCopyForClient( SharedConst internalClient, CopyInfo info )
	{
		return m_sharedHelper.makeDstCopyForClient( this, internalClient, info, s_sharedCallback );
	}
}
