/*
 * Keeps screen resolution per Group, defaulting to 96 by 96 dots per inch, and records whether it
 * was ever set. getPreferences returns one instance per group through a GroupLocal, and getAPI
 * hands out a single lazily made Preferences view whose methods take the lock, delegate to the
 * outer instance and release the lock in finally, so it is freed even when the call throws.
 */
package com.f1j.paint;

import com.f1j.util.Group;
import com.f1j.util.GroupLocal;
import com.f1j.util.LockableImpl;

public class PreferencesImpl extends LockableImpl {
  private int m_iXDPI = 96;
  private int m_iYDPI = 96;
  /**
   * Stays false until setScreenResolution is called, even if that call stores the defaults again.
   */
  private boolean m_bHasBeenSet = false;

  private PreferencesImpl(Group group) {
    super(group);
  }

  private static GroupLocal s_factory = new GroupLocal() {
    protected Object initialValue(Group group) {
      return new PreferencesImpl(group);
    }
  };

  public static PreferencesImpl getPreferences(Group group) {
    return (PreferencesImpl) s_factory.get(group);
  }

  public int getScreenResolutionX() {
    return m_iXDPI;
  }

  public int getScreenResolutionY() {
    return m_iYDPI;
  }

  public void setScreenResolution(int xDPI, int yDPI) {
    m_iXDPI = xDPI;
    m_iYDPI = yDPI;
    m_bHasBeenSet = true;
  }

  public boolean hasBeenSet() {
    return m_bHasBeenSet;
  }

  private API m_api;

  public Preferences getAPI() {
    if (m_api == null) {
      m_api = new API();
    }
    return m_api;
  }

  private class API extends LockableImpl.API implements Preferences {
    private PreferencesImpl getImpl() {
      return PreferencesImpl.this;
    }

    public int getScreenResolutionX() {
      getLock();
      try {
        return getImpl().getScreenResolutionX();
      } finally {
        releaseLock();
      }
    }

    public int getScreenResolutionY() {
      getLock();
      try {
        return getImpl().getScreenResolutionY();
      } finally {
        releaseLock();
      }
    }

    public void setScreenResolution(int horiz, int vert) {
      getLock();
      try {
        getImpl().setScreenResolution(horiz, vert);
      } finally {
        releaseLock();
      }
    }
  }
}
