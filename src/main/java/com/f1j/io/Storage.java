package com.f1j.io;

import java.io.IOException;

/**
 * A storage of a compound document: a directory of named streams and storages.
 */
public interface Storage extends RefCounter
{
	public Storage createStorage( String name, int grfMode ) throws IOException;

	public Stream createStream( String name, int grfMode ) throws IOException;

	public Storage openStorage( String name, int grfMode ) throws IOException;

	public Stream openStream( String name, int grfMode ) throws IOException;

	public String[] getElementNames() throws Exception;

	/**
	 * Moves the named element into stgParent under newName.
	 */
	public void moveElementTo( String name, Storage stgParent, String newName, int grfMode ) throws Exception;

	/**
	 * Copies this storage's elements into stgParent.
	 */
	public void copyTo( Storage stgParent ) throws Exception;

	public void setClass( com.f1j.util.GUID clsid ) throws IOException;

	public void flush() throws IOException;
}
