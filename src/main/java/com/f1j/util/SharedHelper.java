package com.f1j.util;

/**
 * Does the copy bookkeeping of a shared object: the object owns a helper and passes it its
 * Callback, which leads the hooks back to the object. The helper keeps the handle under which the
 * object's copy is recorded in the running CopyInfo.
 */
public class SharedHelper
{
	/**
	 * The hooks of the shared object that the helper calls.
	 */
	public static abstract class Callback
	{
		public abstract SharedHelper getHelper( Shared shared );

		public void onSetDstCopy( SharedConst src, Shared dst, CopyInfo info, boolean bSetRef )
		{
		}

		public abstract Mutable sharedNewInstance( SharedConst src, CopyInfo info );

		public void precopy( Const src, Shared dst, CopyInfo info )
		{
		}

		public abstract void sharedCopy( Const src, Shared dst, CopyInfo info );

		public boolean hasDstCopyOnDemand( SharedConst src, CopyInfo info )
		{
			return false;
		}

		public Shared makeDstCopy( SharedConst src, CopyInfo info )
		{
			return null;
		}

		public SharedConst getBorrowingClient( SharedConst src )
		{
			return null;
		}
	}

	// handle of the copy in the CopyInfo of the run that recorded it
	private int		m_hDstCopy;

	public SharedHelper()
	{
	}

	/**
	 * True when a copy of src is recorded in this run or can be made on demand.
	 */
	public boolean hasDstCopy( SharedConst src, CopyInfo info, Callback cb )
	{
		// Without a copy run nothing is recorded and nothing can be made.
		if ( info == null )
			return false;
		return info.isValidCopyHandle( m_hDstCopy ) || cb.hasDstCopyOnDemand( src, info );
	}

	/**
	 * The copy of src in this run: the recorded one, else one made on demand, else the one made
	 * for the client that borrows src, else src itself (it is not part of the copy and stays
	 * shared).
	 */
	public SharedConst getDstCopy( SharedConst src, CopyInfo info, Callback cb )
	{
		// Outside a copy run the object stands for itself.
		if ( info == null )
			return src;
		if ( info.isValidCopyHandle( m_hDstCopy ) )
			return info.getDstCopy( m_hDstCopy, src );
		if ( cb.hasDstCopyOnDemand( src, info ) )
		{
			// A null from makeDstCopy falls through to the borrowing client, then to src itself.
			Shared dst = cb.makeDstCopy( src, info );
			if ( dst != null )
			{
				// Recording the on-demand copy makes the next call in this run return it instead
				// of making another.
				record( src, dst, info );
				return dst;
			}
		}
		SharedConst client = cb.getBorrowingClient( src );
		// src gets a full copy of its own only when its borrowing client is itself being copied in
		// this run.
		if ( client != null && client.hasDstCopy( info ) && src instanceof Shared )
			return makeDstCopyForClient( (Shared) src, client, info, cb );
		return src;
	}

	private void record( SharedConst src, SharedConst dst, CopyInfo info )
	{
		m_hDstCopy = info.addDstCopy( src, dst );
	}

	/**
	 * Records dst as the copy of src and tells src through onSetDstCopy.
	 */
	public void setDstCopy( SharedConst src, Shared dst, CopyInfo info, boolean bSetRef, Callback cb )
	{
		if ( info == null )
			return;
		// It records again only when the handle is not valid in this info or names another copy,
		// so there is one entry per object and run.
		if ( !info.isValidCopyHandle( m_hDstCopy ) || info.getDstCopy( m_hDstCopy, src ) != dst )
			record( src, dst, info );
		cb.onSetDstCopy( src, dst, info, bSetRef );
	}

	/**
	 * The new instance for the copy of src: the copy already recorded in this run, else a new one
	 * (recorded as src's copy).
	 */
	public Mutable newInstance( SharedConst src, CopyInfo info, Callback cb )
	{
		if ( info != null && info.isValidCopyHandle( m_hDstCopy ) )
		{
			SharedConst dst = info.getDstCopy( m_hDstCopy, src );
			// Reusing the recorded copy keeps one copy of src per run, whichever reference reaches
			// it first.
			if ( dst != src && dst instanceof Mutable )
				return (Mutable) dst;
		}
		Mutable dst = cb.sharedNewInstance( src, info );
		// A new instance is recorded only when nothing is recorded yet, so an earlier copy in the
		// run is not replaced.
		if ( info != null && dst instanceof SharedConst && !info.isValidCopyHandle( m_hDstCopy ) )
			record( src, (SharedConst) dst, info );
		return dst;
	}

	/**
	 * Copies src into dst: records dst as src's copy (in src's helper) first, so references back to
	 * src met while copying resolve to dst.
	 */
	public void copy( Shared src, Shared dst, SharedHelper srcHelper, CopyInfo info, Callback cb )
	{
		cb.precopy( src, dst, info );
		// dst is recorded before sharedCopy, so a cycle leading back to src maps to dst instead of
		// copying src again. Copying an object onto itself records nothing.
		if ( info != null && src != dst
			&& ( !info.isValidCopyHandle( srcHelper.m_hDstCopy ) || info.getDstCopy( srcHelper.m_hDstCopy, src ) != dst ) )
			srcHelper.record( src, dst, info );
		cb.sharedCopy( src, dst, info );
	}

	/**
	 * The copy of src made for a client that refers to it internally: the recorded one, else a
	 * full copy made now.
	 */
	public SharedConst makeDstCopyForClient( Shared src, SharedConst internalClient, CopyInfo info, Callback cb )
	{
		if ( info != null && info.isValidCopyHandle( m_hDstCopy ) )
			return info.getDstCopy( m_hDstCopy, src );
		Mutable dst = newInstance( src, info, cb );
		if ( dst instanceof Shared )
		{
			// this is src's helper, so copy records dst under src's handle.
			copy( src, (Shared) dst, this, info, cb );
			return (Shared) dst;
		}
		return src;
	}
}
