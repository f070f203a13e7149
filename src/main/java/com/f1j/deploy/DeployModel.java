package com.f1j.deploy;

import com.f1j.util.F1Exception;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Publishes report files (.vtf) to a report server and, when asked, shows them through the
 * application server.
 */
public class DeployModel
{
	/** Only store the file. */
	public static final int DEPLOY_ONLY = 1;
	/** Store the file, then run it as a preview on the application server. */
	public static final int DEPLOY_PREVIEW = 2;
	/** Store the file, then show it on the application server. */
	public static final int DEPLOY_SHOW = 4;

	private final AcServer m_server;
	private final AcAppServer m_appServer;

	public DeployModel(AcServer server, AcAppServer appServer)
	{
		m_server = server;
		m_appServer = appServer;
	}

	/** Logs in to the report server to check the settings. */
	public void test()
			throws RemoteException, ServiceException, DeployException
	{
		m_server.test();
	}

	/**
	 * Returns true if the folder on the report server has a file of that name.
	 * @param folder the folder; empty for the user's home folder
	 */
	public boolean fileExists(String folder, String fileName)
			throws RemoteException, ServiceException, F1Exception, DeployException
	{
		return m_server.fileExists(getPath(folder, fileName));
	}

	/**
	 * Stores the file in the folder (which is made when missing), then previews or shows it
	 * as the flags say.
	 * @param folder the folder; empty for the user's home folder
	 * @param contents the file's bytes
	 * @param bReplace true to replace the latest version, false to add a new version
	 * @param bCopy true to keep the description, archive rules and permissions of the
	 * latest version
	 * @param locale the locale to show the report in
	 * @param flags DEPLOY_ONLY, DEPLOY_PREVIEW or DEPLOY_SHOW
	 */
	public void deploy(String folder, String fileName, byte[] contents, boolean bReplace,
			boolean bCopy, String locale, int flags)
			throws RemoteException, ServiceException, DeployException, IOException
	{
		String dir = normalize(folder);
		// No folder is made for an empty folder or the home folder "~".
		if (dir.length() > 0 && !isHome(dir))
		{
			m_server.createFolder(dir);
		}
		// The path is built from the raw folder, as getPath normalizes it in the same way.
		String path = getPath(folder, fileName);
		m_server.uploadFile(path, contents, bReplace, bCopy);

		if ((flags & (DEPLOY_PREVIEW | DEPLOY_SHOW)) != 0 && m_appServer != null)
		{
			// A preview unless DEPLOY_SHOW is set, so DEPLOY_PREVIEW | DEPLOY_SHOW shows.
			// DEPLOY_ONLY or a null application server only stores the file.
			m_appServer.showReport(path, locale, (flags & DEPLOY_SHOW) == 0);
		}
	}

	/**
	 * Joins a folder and a file name into a path on the server, with '/' between the parts.
	 */
	public static String getPath(String folder, String fileName)
	{
		String dir = normalize(folder);
		if (dir.length() == 0)
		{
			return fileName;
		}
		// For example, " a\\b " with "r.vtf" gives "a/b/r.vtf", and "~/" gives "~/r.vtf".
		return dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
	}

	/** Trims the folder and writes its separators as '/'. */
	private static String normalize(String folder)
	{
		// A null folder counts as empty, which means the home folder.
		return folder == null ? "" : folder.trim().replace('\\', '/');
	}

	/** True for the user's home folder, "~". */
	private static boolean isHome(String dir)
	{
		return dir.equals("~") || dir.equals("~/");
	}
}
