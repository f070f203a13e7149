package com.f1j.deploy;

import com.f1j.deploy.profile.ReportServerProfile;
import com.f1j.deploy.profile.ServerProfile;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The application server of a report server session: it builds the addresses at which the
 * web application shows the deployed reports, and opens them in the desktop's browser.
 */
public class AcAppServerSessionImpl implements AcAppServer
{
	private AcServerSessionImpl.Session m_session;

	public AcAppServerSessionImpl()
	{
	}

	/** Makes this application server use the given session's settings. */
	public void setSession(AcServerSessionImpl.Session session)
	{
		m_session = session;
	}

	/**
	 * With no session yet, a session of its own is made. A session given by setSession gets the
	 * settings instead, shared with its report server.
	 */
	public void setConnectInfo(ServerProfile profile)
	{
		if (profile == null)
		{
			throw new IllegalArgumentException();
		}
		if (m_session == null)
		{
			m_session = new AcServerSessionImpl.Session();
		}
		m_session.setAppConnectInfo(profile);
	}

	/**
	 * Returns the viewer page of the web application for the report file: the application
	 * server's address with the volume, the file and the locale as query parameters.
	 */
	public URL getReportURL(String path, String locale, boolean bPreview)
			throws IOException
	{
		ServerProfile profile = m_session == null ? null : m_session.getAppServerProfile();
		if (profile == null)
		{
			throw new IllegalStateException();
		}
		String volume = profile.getVolumeName();
		// The report server session's volume is used over the application server's, so the viewer
		// looks in the volume the files are stored to.
		ReportServerProfile rsp = m_session.getReportServerProfile();
		if (rsp != null)
		{
			volume = rsp.getVolumeName();
		}
		String base = profile.getUrl().toString();
		if (!base.endsWith("/"))
		{
			base += "/";
		}
		StringBuffer sb = new StringBuffer(base);
		sb.append(bPreview ? "preview" : "view");
		// Each value is URL-encoded in UTF-8: the file "/a b.vtf" becomes "%2Fa+b.vtf".
		sb.append("?volume=").append(URLEncoder.encode(volume, "UTF-8"));
		sb.append("&file=").append(URLEncoder.encode(path, "UTF-8"));
		if (locale != null)
		{
			sb.append("&locale=").append(URLEncoder.encode(locale, "UTF-8"));
		}
		return new URL(sb.toString());
	}

	public void showReport(String path, String locale, boolean bPreview)
			throws IOException
	{
		URL url = getReportURL(path, locale, bPreview);
		// Without a browser, the exception carries the address as its message.
		if (!Desktop.isDesktopSupported()
				|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
		{
			throw new IOException(url.toString());
		}
		try
		{
			Desktop.getDesktop().browse(url.toURI());
		}
		catch (URISyntaxException e)
		{
			throw new IOException(url.toString());
		}
	}
}
