package com.f1j.drawing;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The margins of a text box shape. The shape keeps them in EMUs (properties 129 left, 130 top,
 * 131 right, 132 bottom) and the automatic flag in property 187; the format shows points (12700
 * EMUs each).
 */
public class TextboxFormatImpl extends FormatBaseImpl implements TextboxFormat, PropertyConstants {

  private boolean m_bAutoMargins;
  private double m_dMarginBottom;
  private double m_dMarginLeft;
  private double m_dMarginRight;
  private double m_dMarginTop;

  public TextboxFormatImpl(FormatHolder formatHolder) {
    super(formatHolder);
    init();
  }

  /**
   * A property of another format throws InvalidArgumentException.
   */
  public void validateProperty(FormatBase.EProperty e) throws InvalidArgumentException {
    if (!(e instanceof TextboxFormat.EProperty)) {
      throw new InvalidArgumentException();
    }
  }

  /**
   * This format cannot be copied: newInstance and copy both throw.
   */
  public Mutable newInstance(CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }

  public void copy(Const value, CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }

  public boolean isAutoMargins() { return m_bAutoMargins; }
  public double getMarginBottom() { return m_dMarginBottom; }
  public double getMarginLeft() { return m_dMarginLeft; }
  public double getMarginRight() { return m_dMarginRight; }
  public double getMarginTop() { return m_dMarginTop; }

  /**
   * Each setter marks its property defined, so get writes only values that were set or read.
   */
  public void setAutoMargins(boolean b) { m_bAutoMargins = b; setDefineProp(eAutoMargins, true); }
  public void setMarginBottom(double d) { m_dMarginBottom = d; setDefineProp(eMarginBottom, true); }
  public void setMarginLeft(double d) { m_dMarginLeft = d; setDefineProp(eMarginLeft, true); }
  public void setMarginRight(double d) { m_dMarginRight = d; setDefineProp(eMarginRight, true); }
  public void setMarginTop(double d) { m_dMarginTop = d; setDefineProp(eMarginTop, true); }

  private static int toEMU(double points) {
    // Rounds to the nearest EMU: 0.1 point gives 1270 and 7.2 points give 91440. Above about
    // 169000 points the cast to int wraps.
    return (int) Math.round(points * 12700);
  }

  /** Writes the defined margins to a shape with a text box. */
  public void get(ShapeImpl shape) {
    // A shape without a text box is left as it is.
    if (!shape.hasClientTextbox())
      return;
    if (isDefineProp(eAutoMargins))
      shape.putBool((short) 187, m_bAutoMargins);
    if (isDefineProp(eMarginLeft))
      shape.putInt((short) 129, toEMU(m_dMarginLeft));
    if (isDefineProp(eMarginTop))
      shape.putInt((short) 130, toEMU(m_dMarginTop));
    if (isDefineProp(eMarginRight))
      shape.putInt((short) 131, toEMU(m_dMarginRight));
    if (isDefineProp(eMarginBottom))
      shape.putInt((short) 132, toEMU(m_dMarginBottom));
    // The layout is invalidated so the text is laid out again with the new margins.
    shape.invalidateObjLayout();
  }

  /** Reads the margins of a shape with a text box and marks them defined. */
  public void put(ShapeImpl shape) {
    if (!shape.hasClientTextbox())
      return;
    setAutoMargins(shape.getBool((short) 187));
    // Dividing by 12700.0 keeps fractions: 91440 EMUs give 7.2 points.
    setMarginLeft(shape.getInt((short) 129) / 12700.0);
    setMarginTop(shape.getInt((short) 130) / 12700.0);
    setMarginRight(shape.getInt((short) 131) / 12700.0);
    setMarginBottom(shape.getInt((short) 132) / 12700.0);
  }

  /** Merges another text box: a margin stays defined only while every text box agrees on it. */
  public void add(ShapeImpl shape) {
    // A shape without a text box neither defines nor undefines a margin.
    if (!shape.hasClientTextbox())
      return;
    // Only a defined margin can become undefined, and it stays so for every later shape. Both
    // sides come from the same division, so equal EMUs compare equal.
    if (isDefineProp(eAutoMargins))
      setDefineProp(eAutoMargins, m_bAutoMargins == shape.getBool((short) 187));
    if (isDefineProp(eMarginLeft))
      setDefineProp(eMarginLeft, m_dMarginLeft == shape.getInt((short) 129) / 12700.0);
    if (isDefineProp(eMarginTop))
      setDefineProp(eMarginTop, m_dMarginTop == shape.getInt((short) 130) / 12700.0);
    if (isDefineProp(eMarginRight))
      setDefineProp(eMarginRight, m_dMarginRight == shape.getInt((short) 131) / 12700.0);
    if (isDefineProp(eMarginBottom))
      setDefineProp(eMarginBottom, m_dMarginBottom == shape.getInt((short) 132) / 12700.0);
  }
}
