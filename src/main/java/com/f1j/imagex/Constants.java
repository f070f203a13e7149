package com.f1j.imagex;

/**
 * The raster image formats.
 */
public interface Constants {
  /**
   * These are shared instances. Formats compare by identity, so use these and do not make new
   * ones.
   */
  public static final EFormat eFormatJPG = new EFormat.EFormatJPG();
  public static final EFormat eFormatPNG = new EFormat.EFormatPNG();
  public static final EFormat eFormatDIB = new EFormat.EFormatDIB();
  public static final EFormat eFormatGIF = new EFormat.EFormatGIF();
}
