package com.obvivio.data.design;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is common driver container. It refreshes itself given root path.
 * Each driver itself is responsible for refreshing relative files. Drivers
 * already loaded are refreshed, new driver folders get new driver objects.
 */
public class OdaDrivers
{
	/**
	 * Constructor.
	 * 
	 * @param strDriversFolderPath
	 *            A file system path name of the folder with ODA driver folders.
	 * @throws IllegalArgumentException
	 *             If driverFolder argument is null or empty string
	 */
	public OdaDrivers(String strDriversFolderPath) throws IllegalArgumentException
	{
		if (strDriversFolderPath == null || strDriversFolderPath.length() == 0)
			throw new IllegalArgumentException();

		m_drivers = new HashMap();
		m_odaFolder = new File(strDriversFolderPath);

		// Load the drivers found in the folder.
		refresh();
	}

	/**
	 * 
	 * @return The iterator of OdaDriver objects.
	 */
	public Iterator iterator()
	{
		return m_drivers.values().iterator();
	}

	/**
	 * Refreshes driver data and list of installed oda drivers. Iterates
	 * sub-folders of the home folder and try to load a driver from each
	 * sub-folder.
	 */
	public void refresh()
	{
		// A missing or non-directory home leaves the current driver set untouched.
		if (!(m_odaFolder.exists() && m_odaFolder.isDirectory()))
			return;

		// cloned driver list.
		final HashMap oldDrivers = (HashMap) m_drivers.clone();

		// Current list of drivers.
		m_drivers.clear();

		// Only subfolders count as driver candidates; plain files in the home folder are ignored.
		final String[] strDriverFolders = m_odaFolder
				.list(new FilenameFilter() {
					public boolean accept(final File dir, final String name)
					{
						return new File(dir, name).isDirectory();
					}
				});

		for (int i = 0; i < strDriverFolders.length; i++)
		{
			try
			{
				final String strDriverFolder = strDriverFolders[i];
				final String strDriverFolderPath = new File(m_odaFolder,
						strDriverFolder).getCanonicalPath();

				// Lookup is by folder name while the new map is keyed by driver name; these match
				// because OdaDriver rejects a config whose name differs from its folder.
				OdaDriver driver = (OdaDriver) oldDrivers.get(strDriverFolder);
				if (driver != null)
				{
					driver.refresh();
				} else
				{
					driver = new OdaDriver(strDriverFolderPath);
				}
				m_drivers.put(driver.getName(), driver);
			} catch (Throwable t)
			{
				// Cannot load a driver for the folder.
			}
		}
	}

	/**
	 * 
	 * @return true in case no drivers installed in driver repository.
	 */
	public boolean isEmpty()
	{
		return m_drivers.isEmpty();
	}

	/**
	 * 
	 * @return The number of installed drivers.
	 */
	public int getSize()
	{
		return m_drivers.size();
	}

	/**
	 * 
	 * @return The oda folder path.
	 */
	public String getOdaFolderPath()
	{
		String strPath = null;
		try
		{
			strPath = m_odaFolder.getCanonicalPath();
		} catch (IOException ex)
		{
			strPath = m_odaFolder.getAbsolutePath();
		}
		return strPath;
	}

	/**
	 * 
	 * @param strDriverName
	 * @return The OdaDriver object for the driver driverName.
	 */
	public OdaDriver getDriver(final String strDriverName)
	{
		return (OdaDriver) m_drivers.get(strDriverName);
	}

	static private OdaDrivers s_drivers = null;

	/**
	 * Lazily builds the shared instance from the oda.home system property; returns null while that
	 * property is unset or not a readable directory, and retries on each call until it succeeds.
	 */
	static public OdaDrivers get()
	{
		if (s_drivers == null)
		{
			final String strODAHome = System.getProperty("oda.home");

			if (strODAHome != null && strODAHome.length() > 0)
			{
				final File odaHome = new File(strODAHome);
				if (odaHome.exists() && odaHome.canRead() && odaHome.isDirectory())
					s_drivers = new OdaDrivers(strODAHome);
			}
		}
		return s_drivers;
	}

	private final HashMap m_drivers;
	private final File m_odaFolder;
}
