package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.AcAppServer;
import com.f1j.deploy.AcAppServerSessionImpl;
import com.f1j.deploy.AcServer;
import com.f1j.deploy.AcServerSessionImpl;
import com.f1j.deploy.profile.ServerProfile;
import com.f1j.deploy.profile.ServerProfiles;
import com.f1j.deploy.profile.ServerProfilesFactory;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.JobListener;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Used to access the server session and application server session
 * for the underlying data transport.
 */
public class DeployReportTool {

  /**
   * All state is static, so every caller in the process shares one server session, one application
   * server session and one listener stack.
   */
  private static AcServer s_server = null;
  private static AcAppServer s_appServer = null;
  /**
   * Stack of listeners set through setSessionListener; the top entry is the listener currently
   * installed on the server session.
   */
  private static Stack s_listeners = new Stack();
  private static ServerProfiles s_profiles = null;

  /**
   * Returns known server profiles, loading them when needed.
   *
   * @return the current profiles.
   */
  public static ServerProfiles getServerProfiles()
    throws IOException, F1Exception
  {
    // Profiles are loaded once and cached; later calls return the same instance until the process
    // ends.
    if(s_profiles == null)
      s_profiles = ServerProfilesFactory.getServerProfiles();
    return s_profiles;
  }

  /**
   * Creates new server profiles, if none exist yet
   *
   * @return the current profiles.
   */
  public static ServerProfiles createServerProfiles() {

    if(s_profiles == null)
      s_profiles = ServerProfilesFactory.createServerProfiles();
    return s_profiles;
  }

  /**
   * Stores the current profiles through the profiles factory.
   *
   */
  public static void setServerProfiles()
        throws IOException, F1Exception
  {
    // Passes the cached profiles as they are, so this stores null when neither getServerProfiles
    // nor createServerProfiles has run yet.
    ServerProfilesFactory.setServerProfiles(s_profiles);
  }

  /**
   * Returns the server session.
   *
   * @return the current AcServer.
   */
  public static AcServer getServer() {

    if (s_server == null)
      s_server = new AcServerSessionImpl();
    return s_server;
  }

  /**
   * Returns the application server session.
   * This uses the same session as <CODE>getServer()</CODE>.
   *
   * @return the current AcAppServer.
   */
  public static AcAppServer getAppServer() {

    if(s_appServer == null) {
      // Created lazily and tied to the server session, so the application server must not be
      // created before getServer has a session to share.
      AcAppServerSessionImpl appServer = new AcAppServerSessionImpl();

      // re-use the session of the server
      appServer.setSession(((AcServerSessionImpl)getServer()).getSession());
      s_appServer = appServer;
    }
    return s_appServer;
  }

  /**
   * Releases the session owner.
   */
  public static void releaseSession() {

    ((AcServerSessionImpl)getServer()).setSessionOwner(null);
    // Drops the whole listener history; a later releaseSessionListener then installs a null
    // listener.
    s_listeners.clear();
  }

  /**
   * Takes ownership of the session. The session itself is shared by the server
   * and the application server.
   *
   * @param owner component using the session.
   */
  public static void activateSession(Group owner) {

    AcServerSessionImpl server = (AcServerSessionImpl)getServer();
    // Fetched before the owner changes so the application server exists and is re-pointed to the
    // same session the new owner now holds.
    AcAppServerSessionImpl appServer = (AcAppServerSessionImpl)getAppServer();
    server.setSessionOwner(owner);

    // re-use the session of the server
    appServer.setSession(server.getSession());
  }

  /**
   * Restores the previous session listener.
   */
  public static void releaseSessionListener() {

    JobListener listener = null;

    try {
      // Removes the listener being released; the one below it, if any, becomes current again. With
      // one or no entries left, EmptyStackException leaves the listener null.
      s_listeners.pop();
      listener = (JobListener)s_listeners.peek();
    } catch(EmptyStackException e) {
      // no elements left
    }

    ((AcServerSessionImpl)getServer()).setSessionListener(listener);
  }

  /**
   * Sets a new session listener. The call to <CODE>releaseSessionListener()</CODE>
   * will restore the previous listener.
   *
   * @param listener the listener to use; may be <CODE>null</CODE>.
   */
  public static void setSessionListener(JobListener listener) {

    // Calls must pair with releaseSessionListener in reverse order, otherwise the wrong listener
    // is restored.
    s_listeners.push(listener);
    ((AcServerSessionImpl)getServer()).setSessionListener(listener);
  }

  /**
   * Resets the access information for the current sessions.
   *
   * @param profile connection info.
   */
  public static void setConnectInfo(ServerProfile profile) {
    // Both sessions receive the same profile so they keep addressing the same server.
    getServer().setConnectInfo(profile);
    getAppServer().setConnectInfo(profile);
  }
}
