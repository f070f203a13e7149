package com.f1j.deploy;

import com.f1j.deploy.profile.ReportServerProfile;
import com.f1j.deploy.profile.ServerProfile;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.JobListener;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * The report server connection shared by the deploy dialogs. The login is kept in a
 * session; each owner (a workbook's group) has a session of its own, and a session is also
 * used by the application server (<code>AcAppServerSessionImpl</code>) that belongs to it.
 * The session talks to the server through the newest API the server answers (8, else 7).
 */
public class AcServerSessionImpl implements AcServer
{
	/** The session used while no owner holds one. */
	private final Session m_defaultSession = new Session();
	/** The sessions of the owners that held one. */
	private final Map m_ownerSessions = new WeakHashMap();
	/**
	 * Never null. It starts at the default session, and setSessionOwner sets only sessions it
	 * holds or makes.
	 */
	private Session m_session = m_defaultSession;
	/** The listener of the jobs run on the server, as the dialog in front set it; may be null. */
	private JobListener m_listener;

	public AcServerSessionImpl()
	{
	}

	/** Returns the session in use. */
	public Session getSession()
	{
		return m_session;
	}

	/**
	 * Switches to the session of the given owner, making one (with the connection settings
	 * of the present session) for an owner that has none yet. A null owner switches back to
	 * the shared default session.
	 */
	public synchronized void setSessionOwner(Group owner)
	{
		Session session;
		if (owner == null)
		{
			session = m_defaultSession;
		}
		else
		{
			// The map is weak on owners, so an owner's session goes away once its group is no
			// longer held.
			session = (Session)m_ownerSessions.get(owner);
			if (session == null)
			{
				session = new Session();
				// A new owner starts from the settings in use, so it need not be given them again.
				// It logs in by itself, as the connection is not taken over.
				session.setConnectInfo(m_session.getReportServerProfile());
				session.setAppConnectInfo(m_session.getAppServerProfile());
				m_ownerSessions.put(owner, session);
			}
		}
		m_session = session;
	}

	/**
	 * Sets the listener of the jobs run on the server (the deploy dialog in front); may be
	 * null.
	 */
	public void setSessionListener(JobListener listener)
	{
		m_listener = listener;
	}

	public void test()
			throws RemoteException, ServiceException, DeployException
	{
		// Each operation uses the session in use at the time of the call. Switching the owner
		// between calls moves to another login.
		m_session.getServer().test();
	}

	public List getSubFolderList(String baseFolder)
			throws RemoteException, ServiceException, DeployException
	{
		return m_session.getServer().getSubFolderList(baseFolder);
	}

	public void createFolder(String folder)
			throws RemoteException, ServiceException, DeployException
	{
		m_session.getServer().createFolder(folder);
	}

	public void moveFileOrFolder(String file, String newParent)
			throws RemoteException, ServiceException, DeployException
	{
		m_session.getServer().moveFileOrFolder(file, newParent);
	}

	public void uploadFile(String fileName, byte[] contents, boolean replace, boolean copyLatest)
			throws RemoteException, ServiceException, DeployException
	{
		m_session.getServer().uploadFile(fileName, contents, replace, copyLatest);
	}

	public boolean fileExists(String filename)
			throws RemoteException, ServiceException, F1Exception, DeployException
	{
		return m_session.getServer().fileExists(filename);
	}

	public void setConnectInfo(ReportServerProfile profile)
	{
		if (profile == null)
		{
			throw new IllegalArgumentException();
		}
		// Changes only the session in use; other owners keep their settings.
		m_session.setConnectInfo(profile);
	}

	public String getCurrentVolume()
	{
		ReportServerProfile profile = m_session.getReportServerProfile();
		return profile == null ? null : profile.getVolumeName();
	}

	/**
	 * A login on a report server, with the settings it was made with.
	 */
	public static class Session
	{
		private ReportServerProfile m_profile;
		private ServerProfile m_appProfile;
		/** The connection, once logged in. */
		private AcServer m_server;

		Session()
		{
		}

		/**
		 * Sets the report server settings; the next operation logs in with them.
		 */
		public synchronized void setConnectInfo(ReportServerProfile profile)
		{
			m_profile = profile;
			// Dropping the connection makes the next getServer log in with the new settings.
			m_server = null;
		}

		public synchronized ReportServerProfile getReportServerProfile()
		{
			return m_profile;
		}

		/** Sets the application server settings. */
		public synchronized void setAppConnectInfo(ServerProfile profile)
		{
			m_appProfile = profile;
		}

		public synchronized ServerProfile getAppServerProfile()
		{
			return m_appProfile;
		}

		/**
		 * Returns the logged in connection, logging in first when needed. The login is
		 * tried with the version 8 API; a server that does not answer it (a fault that is
		 * not a known login error) is tried with the version 7 API.
		 * @exception IllegalStateException if no settings were given
		 */
		public synchronized AcServer getServer()
				throws RemoteException, ServiceException, DeployException
		{
			if (m_server == null)
			{
				if (m_profile == null)
				{
					throw new IllegalStateException();
				}
				// Only an AxisFault leads to the version 7 API. DeployException and other
				// RemoteExceptions pass through unchanged.
				AcServer server = new com.f1j.deploy.v8.AcServerImpl(m_profile);
				try
				{
					server.test();
				}
				catch (AxisFault af)
				{
					server = new com.f1j.deploy.v7.AcServerImpl(m_profile);
					try
					{
						server.test();
					}
					catch (AxisFault af7)
					{
						// neither API is answered: report the first failure
						throw af;
					}
				}
				// Kept only after a test passed, so a failed login is tried again on the next
				// call.
				m_server = server;
			}
			return m_server;
		}
	}
}
