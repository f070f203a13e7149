package com.f1j.mvc;

/**
 * A client's view as the model-view layer sees it: its adapter and the document lock.
 */
public interface ClientView
{
	public Adapter getAdapter();

	/**
	 * Each getLock must be paired with one releaseLock.
	 */
	public void getLock();

	public void releaseLock();

	/** Asks for the user interface to be brought up to date once the current work is done. */
	public void updateGUILater();
}
