package com.f1j.deploy.profile;

/**
 * The connection settings of a report server: where it runs, which volume to open and
 * whose account to log in with.
 */
public interface ReportServerProfile
{
  /** Host name of the report server. */
  public String getReportServer();

  /** Port the report server's SOAP interface listens on. */
  public int getReportServerPort();

  /** Name of the volume (the repository) to work in. */
  public String getVolumeName();

  /**
   * The account name to log in with; getPassword gives its password.
   */
  public String getUsername();

  /** The password in plain text. */
  public String getPassword();
}
