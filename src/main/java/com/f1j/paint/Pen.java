/*
 * Describes a line pen by style, color, weight and an auto flag. Setting color, style or weight
 * alone clears auto, while setAuto(true) resets the pen to style 1, color 0, weight 0. isSolid,
 * isDashed and isNull read the style codes 1, 2 to 9 and 255; the setters do not validate, so
 * callers run the static check methods themselves.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.PenCompatibility;

public class Pen extends AbstractPen implements PenCompatibility {
  private int m_iColor;		// color of pen
  private int m_iStyle;		// pen style
  private int m_iWeight;	// weight of pen
  private boolean m_bAuto;	// is the pen automatic?

  /**
   * Used for instantiation from newInstance.
   */
  protected Pen(Pen pen, CopyInfo copyInfo) {
    // This constructor assigns none of Pen's own fields.
    super(pen, copyInfo);
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    return new Pen(this, copyInfo);
  }

  public void copy(Const source, CopyInfo copyInfo) {
    copy((Pen)source);
  }

  public Pen() {
    // pen initialization
    setAuto(true);
  }

  public Pen(int style, int color, int weight, boolean isAuto) {
    set(style, color, weight, isAuto);
  }

  // Valid styles are 0 through 9 and the null style 255.
  public static void checkStyle(int style) throws InvalidArgumentException {
    if (((style < 0) || (style > 9)) && (style != 255))
      throw new InvalidArgumentException();
  }

  // Rejects negative weights.
  public static void checkWeight(int weight) throws InvalidArgumentException {
    if (weight < 0)
      throw new InvalidArgumentException();
  }

  // Accepts Excel weights 0 through 3.
  public static void checkExcelWeight(int weight)
        throws InvalidArgumentException {
    if ((weight < 0) || (weight > 3))
      throw new InvalidArgumentException();
  }

  public void copy(Pen source) {
    m_iColor = source.m_iColor;
    m_iStyle = source.m_iStyle;
    m_iWeight = source.m_iWeight;
    m_bAuto = source.m_bAuto;
  }

  public int compare(Const source, CopyInfo copyInfo) {
    // Returns 0 when all four fields match and 1 otherwise, including for a non-Pen, so the result
    // tells equality but not order.
    if (source == this)
      return 0;
    if (!(source instanceof Pen))
      return 1;
    Pen sPen = (Pen) source;
    return (m_iColor == sPen.m_iColor
          && m_iStyle == sPen.m_iStyle
          && m_iWeight == sPen.m_iWeight
          && m_bAuto == sPen.m_bAuto ? 0 : 1);
  }

  public int getColor() {
    return m_iColor;
  }  // color of pen

  public int getStyle() {
    return m_iStyle;
  }  // pen style

  public int getWeight() {
    return m_iWeight;
  }  // weight of pen

  public boolean isAuto() {
    return m_bAuto;
  }  // is the pen automatic?

  public boolean isDashed() {
    // Style 0 counts as neither solid, dashed nor null.
    return (m_iStyle >= 2) && (m_iStyle <= 9);
  }

  public boolean isNull() {
    return (m_iStyle == 255);
  }

  public boolean isSolid() {
    return (m_iStyle == 1);
  }

  /**
   * Assigns only when some field differs and reports whether it did; e.g. set(1, 0, 0, true) on a
   * new default pen returns false.
   */
  public boolean set(int style, int color, int weight, boolean isAuto) {
    boolean changed;

    changed = m_iStyle != style;
    changed = changed || m_iColor != color;
    changed = changed || m_iWeight != weight;
    changed = changed || m_bAuto != isAuto;
    if (changed) {
      m_iStyle = style;  // pen style
      m_iColor = color;  // color of pen
      m_iWeight = weight;  // weight of pen
      m_bAuto = isAuto;  // is the pen automatic?
    }
    return changed;
  }

  public void setAuto(boolean val) {
    // Turning auto off keeps the current style, color and weight; turning it on overwrites them
    // with the defaults through set.
    m_bAuto = val;
    if (val)
      set(1, 0, 0, val);
  }

  public void setColor(int val) {
    m_iColor = val;
    m_bAuto = false;
  }

  public void setStyle(int val) {
    m_iStyle = val;
    m_bAuto = false;
  }

  public void setWeight(int val) {
    m_iWeight = val;
    m_bAuto = false;
  }

  public String toString() {
    return super.toString();
  }
}
