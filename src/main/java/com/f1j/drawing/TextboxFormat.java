package com.f1j.drawing;

import com.f1j.util.FormatBase;

/**
 * The text box properties of a shape format: the margins between the box and its text, in
 * points, or automatic margins.
 */
public interface TextboxFormat extends FormatBase {

  /**
   * The margins are in points.
   */
  public boolean isAutoMargins();

  public double getMarginBottom();

  public double getMarginLeft();

  public double getMarginRight();

  public double getMarginTop();

  public void setAutoMargins(boolean bAuto);

  public void setMarginBottom(double dMargin);

  public void setMarginLeft(double dMargin);

  public void setMarginRight(double dMargin);

  public void setMarginTop(double dMargin);

  public final static class EProperty extends FormatBase.EProperty {
    public int getNextPosition() {
      // Positions come in creation order, so the order of the constants below fixes each position.
      return m_nCounter++;
    }

    /**
     * One counter is shared by all the constants below. Add a new constant only at the end, so the
     * positions already given stay as they are.
     */
    private static int m_nCounter = 0;
  }

  public final static EProperty eAutoMargins = new EProperty();

  public final static EProperty eMarginBottom = new EProperty();

  public final static EProperty eMarginLeft = new EProperty();

  public final static EProperty eMarginRight = new EProperty();

  public final static EProperty eMarginTop = new EProperty();
}
