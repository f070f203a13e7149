/*
 * Holds a placement format in points and moves it between shapes and the format. put reads the
 * current size, original size, lock, scale mode and rotation from a top-level shape and marks
 * every property defined. add then keeps a property defined only while another shape agrees with
 * it, and get writes back only the defined values, resizing the anchor in client units. Setters
 * keep width and height linked while the aspect ratio is locked and mark the derived side
 * undefined, so get recomputes that side from the shape's current ratio.
 */
package com.f1j.drawing;

import com.f1j.paint.LRect;
import com.f1j.paint.LSize;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class PlacementFormatImpl extends FormatBaseImpl implements PlacementFormat, PropertyConstants  {
  
  public PlacementFormatImpl(FormatHolder formatHolder) {
    super(formatHolder);
    init();
  }
  
  /**
   * Copying is not supported; both calls always throw.
   */
  public Mutable newInstance(CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }
  
  public void copy(Const value, CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Both scales start at 100 percent.
   */
  public void init() {
    super.init();
    m_iScaleHeight = 100;
    m_iScaleWidth = 100;
  }
  
  public double getHeight() {
    return m_dHeight;
  }
  
  public double getOriginalHeight() {
    return m_dOriginalHeight;
  }
  
  public double getOriginalWidth() {
    return m_dOriginalWidth;
  }
  
  public int getRotation() {
    return m_iRotation;
  }
  
  /**
   * Computed rather than taken from m_iScaleHeight: in relative mode, height 150 over original 100
   * gives 150; otherwise the answer is always 100.
   */
  public int getScaleHeight() {
    return m_bScaleRelativeToOriginalSize ? (int)(m_dHeight * 100 / m_dOriginalHeight) : 100;
  }
  
  public int getScaleWidth() {
    return m_bScaleRelativeToOriginalSize ? (int)(m_dWidth * 100 / m_dOriginalWidth) : 100;
  }
  
  public double getWidth() {
    return m_dWidth;
  }
  
  public boolean isLockAspectRatio() {
    return m_bLockAspectRatio;
  }
  
  public boolean isScaleRelativeToOriginalSize() {
    return m_bScaleRelativeToOriginalSize;
  }
  
  /**
   * With the aspect ratio locked, width changes by the same factor: width 200 and height 100, set
   * to height 50, gives width 100. Width is then marked undefined, and eScaleHeight is cleared
   * because an explicit height replaces scaling.
   */
  public void setHeight(double dHeight) throws InvalidArgumentException {
    if (!Helpers.checkShapeHeight(dHeight)) {
      throw new InvalidArgumentException();
    }
    if (m_bLockAspectRatio) {
      m_dWidth = m_dWidth * dHeight / m_dHeight;
      setDefineProp(eWidth, false);
    }
    m_dHeight = dHeight;
    setDefineProp(eHeight, true);
    setDefineProp(eScaleHeight, false);
  }
  
  public void setLockAspectRatio(boolean bLockAR) {
    m_bLockAspectRatio = bLockAR;
    setDefineProp(eLockAspectRatio, true);
  }
  
  public void setRotation(int iRotation) throws InvalidArgumentException {
    if (!Helpers.checkRotation(iRotation)) {
      throw new InvalidArgumentException();
    }
    m_iRotation = iRotation;
    setDefineProp(eRotation, true);
  }
  
  public void setScaleHeight(int iScaleHeight) throws InvalidArgumentException {
    if (!Helpers.checkShapeScaleHeight(iScaleHeight)) {
      throw new InvalidArgumentException();
    }
    // The base is the original height in relative mode, otherwise the current height: an original
    // of 80 at 50 percent gives 40. With the lock on, width follows by the same ratio and is
    // marked undefined.
    double height = (m_bScaleRelativeToOriginalSize ? m_dOriginalHeight : m_dHeight) * iScaleHeight / 100;
    if (m_bLockAspectRatio) {
      m_dWidth = height * m_dWidth / m_dHeight;
      setDefineProp(eWidth, false);
    }
    m_dHeight = height;
    m_iScaleHeight = iScaleHeight;
    setDefineProp(eScaleHeight, true);
  }
  
  public void setScaleRelativeToOriginalSize(boolean bScaleRelToOrig) {
    m_bScaleRelativeToOriginalSize = bScaleRelToOrig;
    setDefineProp(eScaleRelativeToOriginalSize, true);
  }
  
  public void setScaleWidth(int iScaleWidth) throws InvalidArgumentException {
    if (!Helpers.checkShapeScaleWidth(iScaleWidth)) {
      throw new InvalidArgumentException();
    }
    double width = (m_bScaleRelativeToOriginalSize ? m_dOriginalWidth : m_dWidth) * iScaleWidth / 100;
    if (m_bLockAspectRatio) {
      m_dHeight = width * m_dHeight / m_dWidth;
      setDefineProp(eHeight, false);
    }
    m_dWidth = width;
    m_iScaleWidth = iScaleWidth;
    setDefineProp(eScaleWidth, true);
  }
  
  /**
   * Mirrors setHeight with the roles of width and height swapped.
   */
  public void setWidth(double dWidth) throws InvalidArgumentException {
    if (!Helpers.checkShapeWidth(dWidth)) {
      throw new InvalidArgumentException();
    }
    if (m_bLockAspectRatio) {
      m_dHeight = dWidth * m_dHeight / m_dWidth;
      setDefineProp(eHeight, false);
    }
    m_dWidth = dWidth;
    setDefineProp(eWidth, true);
    setDefineProp(eScaleWidth, false);
  }
  
  /**
   * Only keys of PlacementFormat.EProperty are accepted.
   */
  public void validateProperty(FormatBase.EProperty e) throws InvalidArgumentException {
    if (!(e instanceof PlacementFormat.EProperty)) {
      throw new InvalidArgumentException();
    }
  }
  
  /**
   * Applies the defined values to the shape; other shapes are left untouched.
   */
  public void get(ShapeImpl shape) {
    // We cannot change placement format of non-top-level shape.
    // anchor
    if (shape.isTopLevel() && shape.usesPlacementFormat()) {
      // get current picture size (EMUs, as put reads it)
      LSize size = new LSize();
      shape.m_dg.getClient().getSize(shape.getClientAnchorReadOnly(), size);
      long iNewWidth = size.cx;
      long iNewHeight = size.cy;
      // we should not try to set AR if width and height are changed together
      if (isDefineProp(eHeight)) {
        // Points times 12700 gives client size units, rounded by adding 0.5, so 20 points is
        // 254000. With the lock on and width undefined, width follows the current ratio: a 200 by
        // 100 shape set to 20 points high gets width 2 × 254000 = 508000.
        iNewHeight = (long)((m_dHeight * 12700) + 0.5);
        if (m_bLockAspectRatio && !isDefineProp(eWidth)) {
          iNewWidth = (long)((double)size.cx / (double)size.cy * (m_dHeight * 12700) + 0.5);
        }
      }
      if (isDefineProp(eWidth)) {
        iNewWidth = (long)((m_dWidth * 12700) + 0.5);
        if (m_bLockAspectRatio && !isDefineProp(eHeight)) {
          iNewHeight = (long)((double)size.cy / (double)size.cx * (m_dWidth * 12700) + 0.5);
        }
      }
      // see if scale was used
      if (isDefineProp(eScaleHeight)) {
        // Scale applies only when no explicit height was given, in long integer arithmetic: 127000
        // at 150 percent is 190500.
        if (!isDefineProp(eHeight)) {
          // height is not changed and we use scale
          iNewHeight = iNewHeight * m_iScaleHeight / 100;
        }
      }
      if (isDefineProp(eScaleWidth)) {
        if (!isDefineProp(eWidth)) {
          // width is not changed and we use scale
          iNewWidth = iNewWidth * m_iScaleWidth / 100;
        }
      }
      // set new size
      if (iNewWidth != size.cx || iNewHeight != size.cy) {
        // The anchor is fetched and resized only when a dimension changed, and it is released in
        // finally.
        ClientAnchor clientAnchor = shape.getClientAnchor();
        try {
          shape.m_dg.getClient().setSize(clientAnchor, iNewWidth, iNewHeight);
        } finally { 
          shape.releaseClientAnchor();
        }
      }
      // set lock aspect ratio
      if (isDefineProp(eLockAspectRatio)) {
        shape.putBool((short)120, m_bLockAspectRatio);
      }
      // scaling
      if (isDefineProp(eScaleRelativeToOriginalSize)) {
        shape.putBool((short)827, m_bScaleRelativeToOriginalSize);
      }
      // rotation
      if (isDefineProp(eRotation)) {
        // Rotation is stored on the shape as a double.
        shape.putDouble((short)4, m_iRotation);
      }
      // Layout is invalidated even when no property was defined.
      shape.invalidateObjLayout();
    }
  }

  public void put(ShapeImpl shape) {
    // We cannot change placement format of non-top-level shape.
    // anchor
    if (shape.isTopLevel() && shape.usesPlacementFormat()) {
      // define all properties because all values are read from the shape
      setDefineProp(eHeight, true);
      setDefineProp(eWidth, true);
      setDefineProp(eOriginalHeight, true);
      setDefineProp(eOriginalWidth, true);
      setDefineProp(eScaleHeight, true);
      setDefineProp(eScaleWidth, true);
      setDefineProp(eLockAspectRatio, true);
      setDefineProp(eScaleRelativeToOriginalSize, true);
      setDefineProp(eRotation, true);
      
      // we should take size value, actual in that moment.
      LSize lSize = new LSize();
      shape.m_dg.getClient().getSize(shape.getClientAnchorReadOnly(), lSize);
      // Client sizes are divided by 12700 to give points; lSize is then reused for the original
      // size, which is 1 by 1 units for a PictureImpl without an image.
      m_dWidth  = lSize.cx / 12700D;
      m_dHeight = lSize.cy / 12700D;
      shape.getOriginalSize(lSize);
      m_dOriginalWidth  = lSize.cx / 12700D;
      m_dOriginalHeight = lSize.cy / 12700D;
      m_bLockAspectRatio = shape.getBool((short)120);
      m_bScaleRelativeToOriginalSize = shape.getBool((short)827);
      m_iRotation = (int)shape.getDouble((short)4);
    }
  }
  
  /**
   * Narrows this format to values the shape also holds: each defined property stays defined only
   * if it equals the shape's value exactly, so after put on one shape and add on others, only the
   * common values remain defined. Sizes are compared with exact double equality.
   */
  public void add(ShapeImpl shape) {
    // We cannot change placement format of non-top-level shape.
    // anchor
    if (shape.isTopLevel() && shape.usesPlacementFormat()) {
      // we should take size value, actual in that moment.
      LSize lSize = new LSize();
      shape.m_dg.getClient().getSize(shape.getClientAnchorReadOnly(), lSize);
      
      if (isDefineProp(eHeight)) {
        setDefineProp(eHeight, m_dHeight == (lSize.cy / 12700D));
      }
      if (isDefineProp(eWidth)) {
        setDefineProp(eWidth, m_dWidth == (lSize.cx / 12700D));
      }
      shape.getOriginalSize(lSize);
      if (isDefineProp(eOriginalHeight)) {
        setDefineProp(eOriginalHeight, m_dOriginalHeight == (lSize.cy / 12700D));
      }
      if (isDefineProp(eOriginalWidth)) {
        setDefineProp(eOriginalWidth, m_dOriginalWidth  == (lSize.cx / 12700D));
      }
      if (isDefineProp(eScaleHeight)) {
        // In absolute mode the scale stays defined; in relative mode it follows whether the
        // original height still matched.
        setDefineProp(eScaleHeight, shape.getBool((short)827) ? isDefineProp(eOriginalHeight) : true);
      }
      if (isDefineProp(eScaleWidth)) {
        setDefineProp(eScaleWidth, shape.getBool((short)827) ? isDefineProp(eOriginalWidth) : true);
      }
      if (isDefineProp(eLockAspectRatio)) {
        setDefineProp(eLockAspectRatio, m_bLockAspectRatio == shape.getBool((short)120));
      }
      if (isDefineProp(eScaleRelativeToOriginalSize)) {
        setDefineProp(eScaleRelativeToOriginalSize, m_bScaleRelativeToOriginalSize == shape.getBool((short)827));
      }
      if (isDefineProp(eRotation)) {
        setDefineProp(eRotation, m_iRotation == shape.getInt((short)4));
      }
    }
  }
  
  protected boolean m_bLockAspectRatio;   // Significant while set size.
  protected boolean m_bScaleRelativeToOriginalSize; // If shape size should made relative to the original shape
  protected int m_iRotation;              // rotation
  /**
   * Scales are used only by get, and only when no explicit size is defined on that side; the scale
   * getters compute their answer instead of returning these fields.
   */
  protected int m_iScaleHeight;           // scale height in %
  protected int m_iScaleWidth;            // scale width in %
  protected double m_dHeight;             // shape height in points
  protected double m_dOriginalHeight;     // original shape Height, in points
  protected double m_dOriginalWidth;      // original shape width, in points
  protected double m_dWidth;              // shape width in points
}
