package com.f1j.deploy;

import com.f1j.deploy.profile.ReportServerProfile;
import com.f1j.util.F1Exception;

import java.rmi.RemoteException;
import java.util.List;

import javax.xml.rpc.ServiceException;

/**
 * A connection to a report server. Each operation logs in first when the connection is
 * not yet authenticated. Paths are folder and file names on the server's volume; a path
 * that does not start with '/' is taken relative to the user's home folder.
 */
public interface AcServer
{
	/** Logs in, to check the connection settings. */
	public void test()
			throws RemoteException, ServiceException, DeployException;

	/**
	 * Returns the names (<code>String</code>s) of the folders in the given folder.
	 */
	public List getSubFolderList(String baseFolder)
			throws RemoteException, ServiceException, DeployException;

	/** Creates a folder; an existing folder of that name is left as it is. */
	public void createFolder(String folder)
			throws RemoteException, ServiceException, DeployException;

	/**
	 * Moves a file or folder. When newParent names an existing folder the item goes into
	 * it, else the item takes newParent as its new path (a rename).
	 */
	public void moveFileOrFolder(String file, String newParent)
			throws RemoteException, ServiceException, DeployException;

	/**
	 * Stores a file.
	 * @param replace true to replace the latest version, false to add a new version
	 * @param copyLatest true to keep the description, archive rules and permissions of the
	 * latest version
	 */
	public void uploadFile(String fileName, byte[] contents, boolean replace, boolean copyLatest)
			throws RemoteException, ServiceException, DeployException;

	/** Returns true if the file exists on the server. */
	public boolean fileExists(String filename)
			throws RemoteException, ServiceException, F1Exception, DeployException;

	/**
	 * Sets where to connect to and as whom. The next operation logs in again.
	 */
	public void setConnectInfo(ReportServerProfile profile);

	/** The volume the connection works in. */
	public String getCurrentVolume();
}
