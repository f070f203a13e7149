package com.f1j.drawing;

import com.f1j.util.FormatBase;

/**
 * The picture properties of a shape format: how much of the picture is cut off at each side, in
 * points.
 */
public interface PictureFormat extends FormatBase {

  public double getCropBottom();

  public double getCropLeft();

  public double getCropRight();

  public double getCropTop();

  public void setCropBottom(double dCrop);

  public void setCropLeft(double dCrop);

  public void setCropRight(double dCrop);

  public void setCropTop(double dCrop);

  /**
   * A class of its own, so validateProperty can refuse the properties of other formats.
   */
  public final static class EProperty extends FormatBase.EProperty {
    public int getNextPosition() {
      // Positions come in creation order, so the order of the constants below fixes each position.
      return m_nCounter++;
    }

    /**
     * Counts only these constants, from 0: eCropBottom 0, eCropLeft 1, eCropRight 2, eCropTop 3.
     */
    private static int m_nCounter = 0;
  }

  public final static EProperty eCropBottom = new EProperty();

  public final static EProperty eCropLeft = new EProperty();

  public final static EProperty eCropRight = new EProperty();

  public final static EProperty eCropTop = new EProperty();
}
