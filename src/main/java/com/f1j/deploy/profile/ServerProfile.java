package com.f1j.deploy.profile;

import com.f1j.util.CopyInfo;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One named set of deployment settings: the application server that shows the reports,
 * the report server that stores them, the account, and the default destination folder.
 * Profiles are kept in a <code>ServerProfiles</code> list, which also guards their names.
 */
public class ServerProfile implements ReportServerProfile
{
  public static final int DEFAULT_APP_SERVER_PORT = 8900;
  public static final int DEFAULT_REPORT_SERVER_PORT = 8000;

  /**
   * May be null; setName then makes no check of the name against other profiles.
   */
  private ServerProfiles m_profiles;

  /**
   * Strings start as "" and the setters turn null into "", so the getters never return null.
   */
  private String m_name = "";
  private String m_appServer = "";
  private int m_appServerPort = DEFAULT_APP_SERVER_PORT;
  private String m_appServerCtxPath = "";
  private String m_reportServer = "";
  private int m_reportServerPort = DEFAULT_REPORT_SERVER_PORT;
  private String m_volumeName = "";
  private String m_reportServerPath = "";
  private String m_username = "";
  private String m_password = "";

  ServerProfile(ServerProfiles profiles)
  {
    m_profiles = profiles;
  }

  /**
   * Returns a copy of this profile that belongs to the same list but is not in it.
   */
  public Object clone(CopyInfo ci)
  {
    // The copy is built with the same list, so a later setName on it is checked against that
    // list's profiles.
    ServerProfile profile = new ServerProfile(m_profiles);
    profile.copy(this, ci);
    return profile;
  }

  /**
   * Copies all settings of src into this profile.
   */
  public void copy(ServerProfile src, CopyInfo ci)
  {
    // The name is copied as is, without the checks setName makes.
    m_name = src.m_name;
    m_appServer = src.m_appServer;
    m_appServerPort = src.m_appServerPort;
    m_appServerCtxPath = src.m_appServerCtxPath;
    m_reportServer = src.m_reportServer;
    m_reportServerPort = src.m_reportServerPort;
    m_volumeName = src.m_volumeName;
    m_reportServerPath = src.m_reportServerPath;
    m_username = src.m_username;
    m_password = src.m_password;
  }

  public String getName()
  {
    return m_name;
  }

  /**
   * Renames the profile.
   * @exception IllegalArgumentException if the name is empty or another profile in the
   * list already has it
   */
  public void setName(String name)
  {
    // The check sees the untrimmed name, but the name is stored trimmed: " Sales " is stored as
    // "Sales".
    if (name == null || (m_profiles != null && !m_profiles.isValidName(this, name)))
    {
      throw new IllegalArgumentException(name);
    }
    m_name = name.trim();
  }

  public String getAppServer()
  {
    return m_appServer;
  }

  public void setAppServer(String appServer)
  {
    m_appServer = notNull(appServer);
  }

  public int getAppServerPort()
  {
    return m_appServerPort;
  }

  public void setAppServerPort(int port)
  {
    m_appServerPort = port;
  }

  /** The context path of the web application on the application server. */
  public String getAppServerCtxPath()
  {
    return m_appServerCtxPath;
  }

  public void setAppServerCtxPath(String ctxPath)
  {
    m_appServerCtxPath = notNull(ctxPath);
  }

  public String getReportServer()
  {
    return m_reportServer;
  }

  public void setReportServer(String reportServer)
  {
    m_reportServer = notNull(reportServer);
  }

  public int getReportServerPort()
  {
    return m_reportServerPort;
  }

  public void setReportServerPort(int port)
  {
    m_reportServerPort = port;
  }

  public String getVolumeName()
  {
    return m_volumeName;
  }

  public void setVolumeName(String volumeName)
  {
    m_volumeName = notNull(volumeName);
  }

  /** The default destination folder on the report server. */
  public String getReportServerPath()
  {
    return m_reportServerPath;
  }

  public void setReportServerPath(String path)
  {
    m_reportServerPath = notNull(path);
  }

  public String getUsername()
  {
    return m_username;
  }

  public void setUsername(String username)
  {
    m_username = notNull(username);
  }

  public String getPassword()
  {
    return m_password;
  }

  public void setPassword(String password)
  {
    m_password = notNull(password);
  }

  /** The password as it is stored in the profile file. */
  public String getEncryptedPassword()
  {
    // Only the plain password is kept; the stored form is made anew on each call.
    return new XorCipher().encrypt(m_password);
  }

  public void setEncryptedPassword(String encrypted)
  {
    m_password = new XorCipher().decrypt(encrypted);
  }

  /**
   * The address of the web application on the application server, made of the
   * application server, its port and the context path.
   */
  public URL getUrl()
  {
    String path = m_appServerCtxPath.trim();
    if (!path.startsWith("/"))
    {
      path = "/" + path;
    }
    try
    {
      return new URL("http", m_appServer, m_appServerPort, path);
    }
    catch (MalformedURLException e)
    {
      // cannot happen for the http protocol
      return null;
    }
  }

  private static String notNull(String s)
  {
    return s == null ? "" : s;
  }
}
