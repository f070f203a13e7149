/*
 * Declares a shape's placement settings (size, original size, scale, rotation and aspect-ratio
 * lock), each with a property key used to mark which values are defined. Sizes are doubles, while
 * scales and rotation are ints. Setters that take a number may reject it with
 * InvalidArgumentException or F1Exception.
 */
package com.f1j.drawing;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;

public interface PlacementFormat extends FormatBase {

  public double getHeight();
  
  public double getOriginalHeight();
  
  public double getOriginalWidth();
  
  public int getRotation();
  
  public int getScaleHeight();
  
  public int getScaleWidth();
  
  public double getWidth();
  
  public boolean isLockAspectRatio();
  
  public boolean isScaleRelativeToOriginalSize();
  
  public void setHeight(double dHeight) throws InvalidArgumentException, F1Exception;
  
  public void setLockAspectRatio(boolean bLockAR);
  
  public void setScaleRelativeToOriginalSize(boolean bScaleRelToOrig);
  
  public void setRotation(int iRotation) throws InvalidArgumentException, F1Exception;
  
  public void setScaleHeight(int iScaleHeight) throws InvalidArgumentException, F1Exception;
  
  public void setScaleWidth(int iScaleWidth) throws InvalidArgumentException, F1Exception;
  
  public void setWidth(double width) throws InvalidArgumentException, F1Exception;
  
  /**
   * Key type for this format; getNextPosition returns 0, 1, 2 and so on from one counter shared by
   * every EProperty of this class, so no two calls return the same value.
   */
  public final static class EProperty extends FormatBase.EProperty {
    public int getNextPosition() {
      return m_nCounter++;
    }
    
    private static int m_nCounter = 0;
  }
  
  /**
   * Keys naming each placement property; the implementation flags them defined or undefined as
   * values are set or read from shapes.
   */
  public final static EProperty eHeight = new EProperty();
  
  public final static EProperty eWidth = new EProperty();
  
  public final static EProperty eScaleHeight = new EProperty();
  
  public final static EProperty eScaleWidth = new EProperty();
  
  public final static EProperty eOriginalHeight = new EProperty();
  
  public final static EProperty eOriginalWidth = new EProperty();
  
  public final static EProperty eLockAspectRatio = new EProperty();
  
  public final static EProperty eScaleRelativeToOriginalSize = new EProperty();
  
  public final static EProperty eRotation = new EProperty();
  
}
