package com.f1j.drawing;

/**
 * The client's data of a shape: its id, its lock and print flags.
 */
public interface ClientData extends com.f1j.util.Mutable
{
	/**
	 * The shape's id in the client.
	 */
	public int getID();

	public boolean isAlwaysLocked();

	public void setAlwaysLocked(boolean p);

	public boolean isPrint();

	public void setPrint(boolean p);
}
