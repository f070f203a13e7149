/*
 * Declares the fill settings of a formatted object: back and fore colors set by value or by index,
 * a pattern, a solid or patterned type, and visibility. Nested enum types supply the property
 * keys, the pattern codes and the fill types. As interface fields, all of these constants are
 * implicitly public static final, created once when the interface is initialized.
 */
package com.f1j.paint;

import com.f1j.util.FormatBase;

public interface FillFormat extends FormatBase {

  /**
   * Each pattern wraps a fixed short code passed to the Enum base class.
   */
  final class EPattern extends com.f1j.util.Enum {
    public EPattern(short value) {
      super(value);
    }
  }

  final class EType extends com.f1j.util.Enum {
  }

  /**
   * getNextPosition reads and then increments one static counter shared by every EProperty of this
   * class, so successive calls return 0, 1, 2 and so on.
   */
  final class EProperty extends FormatBase.EProperty {
    public int getNextPosition() {
      return m_nCounter++;
    }

    private static int m_nCounter = 0;
  }

  public EProperty eAuto = new EProperty();
  public EProperty eBackColor = new EProperty();
  public EProperty eForeColor = new EProperty();
  public EProperty eFillType = new EProperty();
  public EProperty eVisible = new EProperty();

  /**
   * The codes are not in name order; each constant carries its own fixed value.
   */
  public EPattern ePattern10Percent = new EPattern((short) 18);
  public EPattern ePattern20Percent = new EPattern((short) 17);
  public EPattern ePattern25Percent = new EPattern((short) 4);
  public EPattern ePattern30Percent = new EPattern((short) 16);
  public EPattern ePattern50Percent = new EPattern((short) 2);
  public EPattern ePattern70Percent = new EPattern((short) 3);
  public EPattern ePatternDarkDownwardDiagonal = new EPattern((short) 7);
  public EPattern ePatternDarkHorizontal = new EPattern((short) 5);
  public EPattern ePatternDarkUpwardDiagonal = new EPattern((short) 8);
  public EPattern ePatternDarkVertical = new EPattern((short) 6);
  public EPattern ePatternLightDownwardDiagonal = new EPattern((short) 13);
  public EPattern ePatternLightHorizontal = new EPattern((short) 11);
  public EPattern ePatternLightUpwardDiagonal = new EPattern((short) 14);
  public EPattern ePatternLightVertical = new EPattern((short) 12);
  public EPattern ePatternSmallCheckerBoard = new EPattern((short) 9);
  public EPattern ePatternSmallGrid = new EPattern((short) 15);
  public EPattern ePatternTrellis = new EPattern((short) 10);

  public EType eFillPatterned = new EType();
  public EType eFillSolid = new EType();

  public boolean isAuto();

  /**
   * The index variants of the color accessors work alongside the direct color setters and getters;
   * these two flags report the index form for the back and fore color.
   */
  public boolean isBackColorIndex();

  public boolean isForeColorIndex();

  public void setAuto(boolean auto);

  public void setBackColor(int color);

  public void setBackColorIndex(int idx);

  public void setForeColor(int color);

  public void setForeColorIndex(int idx);

  public void setPattern(EPattern pattern);

  public int getBackColor();

  public int getBackColorIndex();

  public int getForeColor();

  public int getForeColorIndex();

  public EPattern getPattern();

  public EType getType();

  public boolean isVisible();

  public boolean isSolid();

  public void setSolid();

  public void setVisible(boolean visible);
}
