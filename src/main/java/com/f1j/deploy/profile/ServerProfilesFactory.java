/*
 * Loads and saves the profile collection in the file acserverprofile.xml, kept in a .f1j directory
 * under the user's home directory. getServerProfiles returns a new empty collection when that file
 * does not exist yet.
 */
package com.f1j.deploy.profile;

import com.f1j.util.F1Exception;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ServerProfilesFactory
{
  public static ServerProfiles getServerProfiles() throws IOException, F1Exception
  {
    File file = getServerProfileFile();
    return file.exists() ? ServerProfileSerializer.read(new FileInputStream(file)) : createServerProfiles();
  }
  
  public static void setServerProfiles(ServerProfiles profiles) 
    throws IOException, F1Exception
  {
    ServerProfileSerializer.write(profiles, 
      new FileOutputStream(getServerProfileFile()));
  }
    
  private static File getServerProfileFile()
  {
    String fs = System.getProperty("file.separator");
    File dir = 
      new File(System.getProperty("user.home") + fs + ".f1j");
    // mkdirs runs on every load and save so that the directory exists before the file is written;
    // its result is not checked.
    dir.mkdirs();
    
    return new File(dir, "acserverprofile.xml");
  }
  
  public static ServerProfiles createServerProfiles()
  {
    return new ServerProfiles();
  }
}
