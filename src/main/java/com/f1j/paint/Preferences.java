package com.f1j.paint;

import com.f1j.util.Lockable;

/**
 * This interface is used for print display preferences
 */
public interface Preferences extends Lockable {
  /**
   * Returns the number of pixels per inch in the X direction.
   * @return  A value representing the number of pixels per inch on the monitor.
   */
  public int getScreenResolutionX();

  /**
   * Returns the number of pixels per inch in the Y direction.
   * @return  A value representing the number of pixels per inch on the monitor.
   */
  public int getScreenResolutionY();

  /**
   * Sets the number of pixels per inch along the X-Axis and the Y-Axis.
   * This is used to display printing preferences based on an number of pixels per inch.
   * A setting of 96 pixels per inch, for example, would display 1" as 96 pixels on the monitor.
   * @param xResolution  pixels per inch along the x-axis of the monitor

   * @param yResolution   pixels per inch along the y-axis of the monitor
   */
  public void setScreenResolution(int xResolution, int yResolution);
}
