package com.f1j.swing.designer;

import com.f1j.ss.Files;
import com.f1j.util.StringHelpers;

import java.io.File;

/**
 * Accesses the help page for the product.  The default behavior is use
 * HyperlinkHelper in Windows and the browser specified for all other
 * platforms and to look for the help files in ${cwd}\help\docs (default JAR
 * installation layout).  If the help files cannot be found, a dialog is opened
 * asking for the location of the HTML help files.  If a location is selected,
 * it is saved and used in future invocations of the Help command.
 *
 */
class Help
{
	private static final String INTRO_PAGE = "wwhelp.htm";
	private static final String DEFAULT_HELP_DIR = "help";
	private static final String DEFAULT_DOCS_DIR = "docs";

	private final Designer m_designer;

	public Help(Designer designer)
	{
		m_designer = designer;
	}

	/**
	 * Locates the help files and starts the default browsing application.
	 */
	void showHelp()
	{
		// check if there is a browser application defined
		String browser = Designer.getPreferences().getBrowser();
		// A stored browser path that no longer exists is handled the same way as an unset one.
		if (StringHelpers.isNullOrEmpty(browser) || !Files.exists(browser))
		{
			browser = getBrowser(browser);
		}

		if (!StringHelpers.isNullOrEmpty(browser))
		{
			// check if a help directory is defined
			String helpDir = checkHelpLocation(Designer.getPreferences().getHelpFilePath());
			// Search order: the saved preference, then user.dir/help/docs, then asking the user.
			if (helpDir == null)
			{
				// try the default location based on current location and JAR structure
				helpDir = checkHelpLocation(new StringBuffer(System.getProperty("user.dir"))
					.append(File.separatorChar).append(DEFAULT_HELP_DIR).append(File.separatorChar)
					.append(DEFAULT_DOCS_DIR).toString());
			}
			if (helpDir == null)
			{
				// String isn't defined, need to request the location
				HelpPathDlg dlg = new HelpPathDlg(m_designer);
				dlg.show();
				if (dlg.pathSet())
				{
					// check if it's ok
					helpDir = checkHelpLocation(Designer.getPreferences().getHelpFilePath());
				}
			}

			// do the deed as long as we have something
			if (helpDir != null)
			{
				StringBuffer launchURL = new StringBuffer("file://");
				launchURL.append(helpDir);
				try
				{
					Runtime run = Runtime.getRuntime();
					if( run != null )
					{
						// The browser and the help URL are passed as separate arguments, so spaces
						// in either are kept. Launch failures are ignored
						// silently.
						run.exec( new String[] { browser, launchURL.toString() } );
					}
				}
				catch(Exception exc){}
			}
		}
	}

	/**
	 * Get the default browsing application from the user.
	 *
	 * @param browser current browser key value (null if not set)
	 * @return The browser application name, or the given value if none was chosen.
	 */
	private String getBrowser(String browser)
	{
		String lookFeel = System.getProperty("os.name");
		// "HyperlinkHelper" is never saved to preferences, so on Windows this branch runs on every
		// call while the preference is unset.
		if (lookFeel.startsWith("Windows"))
		{
			browser = "HyperlinkHelper";
		}
		else
		{
			BrowserDlg dlg = new BrowserDlg(m_designer);
			dlg.show();
			// If the dialog is cancelled, the caller's value comes back unchanged; a non-empty but
			// missing path still lets showHelp go on.
			if (dlg.pathSet())
			{
				browser = Designer.getPreferences().getBrowser();
			}
		}

		return browser;
	}

	/**
	 * Checks to see if there is a help location defined and valid.
	 *
	 * @param helpPath the root of the help installation
	 * @return the file location (with filename) of the help intro page, or null if the
	 * defined location is invalid.
	 */
	private String checkHelpLocation(String helpPath)
	{
		String docFile = null;
		if (!StringHelpers.isNullOrEmpty(helpPath))
		{
			// "/h/docs" becomes "/h/docs/wwhelp.htm". A path already naming the page is checked as
			// it is.
			if (!helpPath.endsWith(INTRO_PAGE))
			{
				helpPath = new StringBuffer(helpPath).append(File.separatorChar)
					.append(INTRO_PAGE).toString();
			}
			if (Files.exists(helpPath))
				docFile = helpPath;
		}
		return docFile;
	}
}
