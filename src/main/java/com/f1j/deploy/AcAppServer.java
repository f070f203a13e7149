package com.f1j.deploy;

import com.f1j.deploy.profile.ServerProfile;

import java.io.IOException;
import java.net.URL;

/**
 * The application server that shows the reports stored on a report server.
 */
public interface AcAppServer
{
	/**
	 * Sets the application server (host, port and context path) and the volume to use.
	 */
	public void setConnectInfo(ServerProfile profile);

	/**
	 * Returns the address at which the application server shows a report file.
	 * @param path path of the report file on the report server's volume
	 * @param locale the locale to show the report in, as "en_US"; null for the server's own
	 * @param bPreview true to run the report as a preview, false to show it
	 */
	public URL getReportURL(String path, String locale, boolean bPreview)
			throws IOException;

	/**
	 * Opens the report file in the desktop's web browser.
	 */
	public void showReport(String path, String locale, boolean bPreview)
			throws IOException;
}
