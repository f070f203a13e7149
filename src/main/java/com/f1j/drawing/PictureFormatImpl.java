package com.f1j.drawing;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The crop of a picture shape. The shape keeps each crop as a fraction of the picture (properties
 * 256 top, 257 bottom, 258 left, 259 right); the format shows it in points of the picture's size.
 */
public class PictureFormatImpl extends FormatBaseImpl implements PictureFormat, PropertyConstants {

  private double m_dCropBottom;
  private double m_dCropLeft;
  private double m_dCropRight;
  private double m_dCropTop;

  public PictureFormatImpl(FormatHolder formatHolder) {
    super(formatHolder);
    init();
  }

  public void validateProperty(FormatBase.EProperty e) throws InvalidArgumentException {
    if (!(e instanceof PictureFormat.EProperty)) {
      throw new InvalidArgumentException();
    }
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }

  public void copy(Const value, CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }

  public double getCropBottom() { return m_dCropBottom; }
  public double getCropLeft() { return m_dCropLeft; }
  public double getCropRight() { return m_dCropRight; }
  public double getCropTop() { return m_dCropTop; }

  public void setCropBottom(double d) { m_dCropBottom = d; setDefineProp(eCropBottom, true); }
  public void setCropLeft(double d) { m_dCropLeft = d; setDefineProp(eCropLeft, true); }
  public void setCropRight(double d) { m_dCropRight = d; setDefineProp(eCropRight, true); }
  public void setCropTop(double d) { m_dCropTop = d; setDefineProp(eCropTop, true); }

  /** The picture's size in points, width then height; zeros without a picture. */
  private static double[] pictureSize(ShapeImpl shape) {
    double[] size = new double[2];
    if (shape instanceof PictureImpl && ((PictureImpl) shape).hasImage()) {
      Image image = ((PictureImpl) shape).getImageObj();
      // An image 127000 wide is 127000 / 12700 = 10 points.
      size[0] = image.m_nWidth / 12700.0;
      size[1] = image.m_nHeight / 12700.0;
    }
    return size;
  }

  /** Writes the defined crops to a picture shape. */
  public void get(ShapeImpl shape) {
    double[] size = pictureSize(shape);
    // A shape that is not a picture, has no image or has zero size gets nothing written, and
    // nothing is divided by zero.
    if (size[0] <= 0 || size[1] <= 0)
      return;
    if (isDefineProp(eCropTop))
      shape.putDouble((short) 256, m_dCropTop / size[1]);
    if (isDefineProp(eCropBottom))
      shape.putDouble((short) 257, m_dCropBottom / size[1]);
    if (isDefineProp(eCropLeft))
      shape.putDouble((short) 258, m_dCropLeft / size[0]);
    if (isDefineProp(eCropRight))
      shape.putDouble((short) 259, m_dCropRight / size[0]);
    // The shape is invalidated even when no crop is defined.
    shape.invalidate();
  }

  /** Reads the crops of a picture shape and marks them defined. */
  public void put(ShapeImpl shape) {
    double[] size = pictureSize(shape);
    // For a shape with no picture size, the crops and their defined flags stay as they were.
    if (size[0] <= 0 || size[1] <= 0)
      return;
    setCropTop(shape.getDouble((short) 256) * size[1]);
    setCropBottom(shape.getDouble((short) 257) * size[1]);
    setCropLeft(shape.getDouble((short) 258) * size[0]);
    setCropRight(shape.getDouble((short) 259) * size[0]);
  }

  /** Merges another picture shape: a crop stays defined only while every picture agrees on it. */
  public void add(ShapeImpl shape) {
    double[] size = pictureSize(shape);
    // A shape in the range that is not a picture leaves the crops as they are.
    if (size[0] <= 0 || size[1] <= 0)
      return;
    if (isDefineProp(eCropTop))
      setDefineProp(eCropTop, m_dCropTop == shape.getDouble((short) 256) * size[1]);
    if (isDefineProp(eCropBottom))
      setDefineProp(eCropBottom, m_dCropBottom == shape.getDouble((short) 257) * size[1]);
    if (isDefineProp(eCropLeft))
      setDefineProp(eCropLeft, m_dCropLeft == shape.getDouble((short) 258) * size[0]);
    if (isDefineProp(eCropRight))
      setDefineProp(eCropRight, m_dCropRight == shape.getDouble((short) 259) * size[0]);
  }
}
