package com.f1j.util;

/**
 * An object that several others refer to. While a copy runs, it records its copy (its destination)
 * in the CopyInfo, so that every reference to it in the copied graph is mapped to the one copy.
 */
public interface SharedConst extends Const
{
	public boolean hasDstCopy( CopyInfo i );

	/**
	 * The copy recorded for this object in the run of the info.
	 */
	public SharedConst getDstCopy( CopyInfo i );

	/**
	 * Records dst as this object's copy for the run of the info, so later getDstCopy calls in that
	 * run give dst.
	 */
	public void setDstCopy( SharedConst dst, CopyInfo i );
}
