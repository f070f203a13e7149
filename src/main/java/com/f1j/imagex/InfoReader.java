package com.f1j.imagex;

/**
 * Reads the size of an image from its header: in pixels, in EMUs (914400 a inch) and as EMUs a
 * pixel (9525 at 96 dots a inch).
 */
public interface InfoReader {
  public EFormat getFormat();

  public int getWidth();

  public int getHeight();

  /**
   * EMUs a pixel, 9525 at 96 dots a inch; a larger value means coarser pixels.
   */
  public int getHorizRes();

  public int getVertRes();

  public int getEmuWidth();

  public int getEmuHeight();
}
