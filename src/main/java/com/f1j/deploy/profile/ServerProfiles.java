/*
 * Holds an ordered list of ServerProfile objects that can be looked up by name. add skips a
 * profile only if that same instance is already stored, while get, remove and contains(String) all
 * go through indexOf, which uses the first profile whose name equals the given one exactly.
 */
package com.f1j.deploy.profile;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ServerProfiles
{
  private List m_profiles = new LinkedList();
  
  public ServerProfile createProfile()
  {
    return new ServerProfile(this);
  }
    
  public Iterator iterator()
  {
    return m_profiles.iterator();
  }
  
  public int size()
  {
    return m_profiles.size();
  }
  
  public boolean isEmpty()
  {
    return m_profiles.isEmpty();
  }
  
  public void add(ServerProfile profile)
  {
    if (!contains(profile))
    {
      m_profiles.add(profile);
    }
  }
    
  public ServerProfile remove(String name)
  {
    int index = indexOf(name);
    return (ServerProfile)(index != -1 ? m_profiles.remove(index) : null);
  }
  
  /**
   * The name is trimmed and must not be blank. It is valid if no profile has that name, or if the
   * profile holding it is the same instance. For example, keeping a profile's own current name is
   * valid.
   */
  public boolean isValidName(ServerProfile profile, String name)
  {
    String s = name == null ? "" : name.trim();
    boolean valid = s.length() != 0;
    
    if (valid)
    {
      ServerProfile existingProfile = get(s);
      if (existingProfile != null)
      {
        valid = existingProfile == profile;
      }
    }
    return valid;
  }
  
  public ServerProfile get(String name)
  {
    int index = indexOf(name);
    return (ServerProfile)(index != -1 ? m_profiles.get(index) : null);
  }
  
  public boolean contains(String name)
  {
    return indexOf(name) != -1;
  }
  
  private boolean contains(ServerProfile profile)
  {
    for (Iterator itor = m_profiles.iterator(); itor.hasNext();)
    {
      if ((ServerProfile)itor.next() == profile)
      {
        return true;
      }      
    }
    return false;
  }
  
  /**
   * This returns the list position of the first match, or -1 if there is none; matching is
   * case-sensitive and the name is not trimmed.
   */
  private int indexOf(String name)
  {
    int count = 0;
    
    for (Iterator itor = m_profiles.iterator(); itor.hasNext(); ++count)
    {
      ServerProfile profile = (ServerProfile)itor.next();
      
      if (profile.getName().equals(name))
      {
        return count;
      }
    }
    return -1;
  }
}
