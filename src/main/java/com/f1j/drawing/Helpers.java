/*
 * Static helpers for drawing shapes: inclusive range checks for size, rotation, scale and text
 * margin, mapping of short codes to shape types, copy setup between two drawings, and conversion
 * between color words and palette indexes. The color methods read a kind from the top byte of a
 * type word. Kinds 0x01, 0x02 and 0x04 pass the value through. Kinds 0x08 and 0x10 carry a palette
 * index in the low 24 bits. Anything else is an RGB value whose red and blue bytes flipRGB swaps.
 * getMsoColor builds such a type word from a palette index.
 */
package com.f1j.drawing;

import com.f1j.paint.Palette;
import com.f1j.paint.PaletteConstants;
import com.f1j.util.CopyInfo;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class Helpers extends com.f1j.util.Helpers implements ShapeConstants, PropertyConstants, PaletteConstants {
  /**
   * Inclusive limits for checkShapeHeight; the width, rotation and scale pairs below are used the
   * same way by their check methods.
   */
  public static final int kMinShapeHeight = 0;
  public static final int kMaxShapeHeight = 0x29460;

  public static final int kMinShapeWidth = 0;
  public static final int kMaxShapeWidth = 0x29460;

  public static final int kMinRotation = -3600;
  public static final int kMaxRotation = 3600;

  public static final int kMinShapeScaleHeight = 0;
  public static final int kMaxShapeScaleHeight = 0x29b3;

  public static final int kMinShapeScaleWidth = 0;
  public static final int kMaxShapeScaleWidth = 0x29b3;

  
  /** A clone of the object for the copy, or null for null. */
  public static Mutable makeClone(Mutable m, CopyInfo info) {
    return m == null ? null : (Mutable) m.clone(info);
  }

  /**
   * Returns a new CopyInfo already prepared by initCopyInfo for copying src into dst.
   */
  public static CopyInfo getCopyInfo(DrawingImpl src, DrawingImpl dst) {
    CopyInfo info = new CopyInfo();

    initCopyInfo(info, src, dst);
    return info;
  }

  public static void initCopyInfo(CopyInfo info, DrawingImpl src, DrawingImpl dst) {
    // Registers dst as the copy target first for the drawing itself and then for its m_dgg, so one
    // CopyInfo links both pairs.
    src.setDstCopy(dst, info);
    src.m_dgg.setDstCopy(dst.m_dgg, info);
  }

  public static boolean checkShapeHeight(double height) {
    boolean result = false;

    // Both ends are inclusive: 0 and kMaxShapeHeight pass, and anything below or above fails.
    if (!(height < kMinShapeHeight) && !(height > kMaxShapeHeight)) {
        result = true;
    }
    return result;
  }

  public static boolean checkShapeWidth(double width) {
    boolean result = false;

    if (!(width < kMinShapeWidth) && !(width > kMaxShapeWidth)) {
        result = true;
    }
    return result;
  }

  public static boolean checkRotation(int rotation) {
    // Accepts -3600 through 3600 inclusive.
    return (rotation >= kMinRotation && rotation <= kMaxRotation);
  }

  public static boolean checkShapeScaleHeight(int percent) {
    boolean result = false;

    if (percent >= kMinShapeScaleHeight && percent <= kMaxShapeScaleHeight) {
        result = true;
    }
    return result;
  }

  public static boolean checkShapeScaleWidth(int percent) {
    boolean result = false;

    if (percent >= kMinShapeScaleWidth && percent <= kMaxShapeScaleWidth) {
        result = true;
    }
    return result;
  }

  public static boolean checkTextMargin(double inches) {
    boolean result = false;

    // Accepts 0.0 through 1584.0 inclusive.
    if (!(inches < 0.0) && !(inches > 1584.0)) {
        result = true;
    }
    return result;
  }

  // rectangle, oval, line and text box
  public static final boolean isValidAutoShapeType(short type) {
    // Codes 0 to 3 are the ones getEAutoShape turns into shapes; -1, which getEAutoShape maps to
    // null, is not valid here.
    switch (type) {
      case 0:
      case 1:
      case 2:
      case 3:
          return true;
    }
    return false;
  }

  /**
   * -1 yields null rather than an exception; every code outside -1 and 1 to 4, including 0, throws
   * InvalidArgumentException.
   */
  public static final EShape getEShape(short typeShape) throws InvalidArgumentException {
    EShape result;

    switch (typeShape) {
      case 1:
        result = ShapeTypes.eAutoShape;
        break;
      case 2:
        result = ShapeTypes.eFormControl;
        break;
      case 3:
        result = ShapeTypes.ePicture;
        break;
      case -1:
        result = null;
        break;
      case 4:
        result = ShapeTypes.eGroup;
        break;
      default:
        throw new InvalidArgumentException();
    };
    return result;
  }

  /**
   * -1 yields null; every code outside -1 to 3 throws InvalidArgumentException.
   */
  public static final EAutoShape getEAutoShape(short typeAutoShape) throws InvalidArgumentException {
    EAutoShape result;

    switch (typeAutoShape) {
      case 0:
        result = AutoShapeTypes.eShapeRectangle;
        break;
      case 1:
        result = AutoShapeTypes.eShapeOval;
        break;
      case 2:
        result = AutoShapeTypes.eShapeLine;
        break;
      case 3:
        result = AutoShapeTypes.eShapeTextBox;
        break;
      case -1:
        result = null;
        break;
      default:
        throw new InvalidArgumentException();
    };
    return result;
  }

  // retain the alpha and flip the r and b when we convert from java to word and vice versa
  // using the same algorithm to convert both ways (symmetrical)
  public static final int flipRGB(int color) {
    // Bytes 0 and 2 trade places while bytes 1 and 3 stay, e.g. 0x11223344 becomes 0x11443322, and
    // applying it again restores 0x11223344.
    return (color & 0xFF) << 16 | (color & 0xFF00FF00) | (color & 0x00FF0000) >>> 16;
  }

  public static final int getPaintColor(GroupClient gc, int type, int argb) {
    return getPaintColor(gc.getPalette(), type, argb);
  }

  // the color type is kept in the high byte of type
  public static final int getPaintColor(Palette palette, int type, int rgbIndex) {

    int result;

    // The 0x08 and 0x10 kinds return a palette index, not a color. In the default branch, type
    // 0x000000FF is flipped to 0x00FF0000 and returned as 0xFFFF0000.
    switch(type & 0xFF000000) {

      case 0x01000000:
        result = rgbIndex | 0xFF000000;
        break;
     
      case 0x02000000:
      case 0x04000000:
        result = rgbIndex | 0xFF000000;
        break;

      case 0x08000000:
      case 0x10000000:
        int index = type & 0x00FFFFFF;

        // Indexes 64 and 65 are folded to 0 and 1, e.g. 0x08000041 gives 1; other indexes pass
        // through unchanged.
        if (index > 63 && index <= 65) {
          index = index - 63 - 1;
        }
        result = index;
        break;

      default:
        result = flipRGB(type & 0x00FFFFFF) | 0xFF000000;
        break;
    }
    return result;
  }

  public static final int getPaletteIndex(GroupClient gc, int type, int color) {
    return getPaletteIndex(gc.getPalette(), type, color);
  }

  public static final int getPaletteIndex(Palette palette, int type, int color) {

    int result;

    switch(type & 0xFF000000) {

      case 0x01000000:
        result = color;
        break;
     
      case 0x02000000:
      case 0x04000000:
        result = color;
        break;

      case 0x08000000:
      case 0x10000000:
        {
          int index = type & 0x00FFFFFF;

          if (index > 63 && index <= 65) {
            index = index - 63 - 1;
          }
          result = index;
        }
        break;

      default:
        // An RGB type word is flipped back and resolved to the nearest palette entry through the
        // palette, which also receives color.
        result = palette.getNearestPaletteIndex(flipRGB(type & 0x00FFFFFF), color);
        break;
    }
    return result;
  }

  public static final boolean isAutomaticColor(Palette palette, int color) {
    // hasPaletteIndex guarantees the index branch of getPaletteIndex, so 0x08000040 folds to 0 and
    // counts as automatic, while 0x08000005 gives 5 and does not.
    return hasPaletteIndex(color) && isAutomaticPaletteIndex(getPaletteIndex(palette, color, 5));
  }

  public static final boolean isAutomaticPaletteIndex(int paletteIndex) {
    return paletteIndex >= 0 && paletteIndex <= 1;
  }

  public static final boolean hasPaletteIndex(int color) {
    return (color & 0xff000000) == 0x10000000 || (color & 0xff000000) == 0x08000000;
  }

  public static final int getRGB(GroupClient groupClient, int type, int argbIndex) {
    return getRGB(groupClient.getPalette(), type, argbIndex);
  }

  public static final int getRGB(Palette palette, int type, int argbIndex) {

    int result;

    switch(type & 0xFF000000) {

      case 0x01000000:
        result = argbIndex;
        break;     

      case 0x02000000:
      case 0x04000000:
        result = argbIndex;
        break;

      case 0x08000000:
      case 0x10000000:
        {
          int index = type & 0x00FFFFFF;

          // Any index above 63 is shifted down by 64, e.g. 65 becomes 1 and 70 becomes 6, before
          // palette.getRGB looks it up.
          if (index > 63) {
            index = index - 63 - 1;
          }
          result = palette.getRGB(index);
        }
        break;

      default:
        // No alpha is added here, so the result keeps the top byte at 0.
        result = flipRGB(type & 0x00FFFFFF);
        break;
    }
    return result;
  }
  
  public static final int getMsoColor(GroupClient groupClient, int paletteIndex) {
    return getMsoColor(groupClient.getPalette(), paletteIndex);
  }

  public static final int getMsoColor(Palette palette, int paletteIndex) {

    int result;

    // A system color n becomes (n + 64) with kind 0x08, e.g. 0 gives 0x08000040, which
    // getPaintColor and getPaletteIndex fold back to 0.
    if (Palette.isExcelSystemColor(paletteIndex)) {
      paletteIndex = paletteIndex + 63 + 1;
      result = paletteIndex | 0x08000000;
    } else if (Palette.isExcelPaletteColor(paletteIndex)) {
      result = paletteIndex | 0x08000000;
    } else if (Palette.isPaletteColor(paletteIndex)) {
      // The flipped RGB has its top byte cleared, so the readers above take their default branch
      // and flip it back.
      result = flipRGB(palette.getRGB(paletteIndex)) & 0x00FFFFFF;
    } else {
      // the color is already an RGB, just flip and return it
      result = flipRGB(paletteIndex) & 0x00FFFFFF;
    }
    return result;
  }

}
