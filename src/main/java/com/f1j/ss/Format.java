/*
 * Holds one set of formatting attributes: font, value format, validation rule, fill pattern and
 * colors, alignment, border, protection flags, plus one "use" flag for each attribute group.
 * compare returns 0 when every compared attribute matches and 1 otherwise. Within one book,
 * referenced objects are matched by identity; between books they are matched with equals, and
 * colors by their RGB through each book's palette. sharedCopy copies every field, then remaps
 * references and colors into the destination book. add overlays only the groups whose use flag is
 * set on the other format.
 */
package com.f1j.ss;

import com.f1j.paint.Border;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.util.Const;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.ValueFormat;

import java.io.Serializable;

public class Format extends SharedIndexObj implements Serializable {
  public Font m_font;
  /**
   * setUsedIndexFlag passes the used mark on to this format unless it is this format itself;
   * sharedCopy clears it when copying between books.
   */
  public Format
    m_hyperlinkFollowedFormat;
  public ValueFormat m_valueFormat;
  /**
   * Transient, so it is not serialized; between books it is compared with equals, allowing null on
   * both sides.
   */
  transient ValidationRule m_validationRule;
  /**
   * set resets this to 0, and compare checks it only within one book.
   */
  short m_nInputMaskIndex;
  public byte m_nFillPattern;
  /**
   * Palette indexes stored in a byte, so values above 127 wrap: setPattern(p, 200, 0) stores -56,
   * and getForegroundColor then returns -56.
   */
  public byte m_nFGColor;
  public byte m_nBGColor;
  public short m_eHAlignment;
  public short m_eVAlignment;
  public short m_eOrientation;
  public short m_eReadingOrder;
  public boolean m_bMergeCells;
  /**
   * Each format owns its border; sharedCopy and add copy values into it rather than sharing the
   * source's instance.
   */
  public Border m_border = new Border();
  /**
   * Copied by sharedCopy but not checked by compare.
   */
  short m_nHitCol;
  public boolean m_bLocked;
  public boolean m_bHidden;
  boolean m_bIsStyle;
  private boolean m_b123Prefix = false;
  short m_nParentIndex;
  /**
   * compare matches this against the destination copy of the other format's parent, and sharedCopy
   * stores that destination copy.
   */
  Format
    m_parentFormat;
  public boolean m_bWrap;
  public boolean m_isPivotRangeButton;
  /**
   * The use flags choose which groups add takes from the other format; add only ever sets them to
   * true.
   */
  public boolean m_bUseFormat;
  public boolean m_bUseFont;
  public boolean m_bUseAlignmentAndWrap;
  public boolean m_bUseBorder;
  public boolean m_bUsePattern;
  public boolean m_bUseLockedAndHidden;
  /**
   * Set and cleared only through the hit methods; not copied and not compared.
   */
  boolean m_bHit;
  boolean m_bHit2;
  /**
   * Transient derived formats; sharedCopy drops them so none are carried over from the source.
   */
  transient Format m_mergedFormat;
  transient Format m_unlockedFormat;
  static final short kNoParentIndex = 4095;

  public Mutable sharedNewInstance(com.f1j.util.CopyInfo copyInfo) {
    // Returns a blank format and ignores copyInfo; sharedCopy fills it in.
    return new Format();
  }

  // compare
  public int compare(Const obj, final com.f1j.util.CopyInfo ctxIn) {
    // Returns 0 for equal and 1 for different, never a negative value, so it gives no ordering. It
    // ignores m_nParentIndex, m_nHitCol, the hit flags and the cached formats.
    CopyInfo ctx = (CopyInfo) ctxIn;
    Format other = (Format) obj;
    // True only when a context is given and it reports a copy between books; a null context
    // compares within one book.
    boolean fCopyBetweenBooks = !(ctx == null || !ctx.isCopyBetweenBooks());
    // between books, referenced objects are compared by value instead of by identity
    boolean fSame1 = false;
    boolean fSame2 = false;
    if (fCopyBetweenBooks) {
      // Two null followed-hyperlink formats count as the same.
      if (
        m_hyperlinkFollowedFormat == null && other.m_hyperlinkFollowedFormat == null
        || m_hyperlinkFollowedFormat != null && other.m_hyperlinkFollowedFormat != null && m_hyperlinkFollowedFormat.equals(
          other.m_hyperlinkFollowedFormat
        )
      ) {
        fSame2 = true;
      }
      // Font and value format are dereferenced directly; only the validation rule is compared
      // null-safely.
      fSame1 = m_font.equals(other.m_font) && fSame2 && m_valueFormat.equals(other.m_valueFormat) && (m_validationRule == null ? other.m_validationRule == null : m_validationRule.equals(other.m_validationRule));
    } else {
      fSame1 = m_font == other.m_font && m_hyperlinkFollowedFormat == other.m_hyperlinkFollowedFormat && m_valueFormat == other.m_valueFormat && m_validationRule == other.m_validationRule && m_nInputMaskIndex == other.m_nInputMaskIndex;
    }

    // Between books, each color index is resolved through its own book's palette: this one through
    // the destination, the other through the source. Index 5 here therefore matches index 9 there
    // when both give the same RGB.
    boolean fSame =
    fSame1 &&
    m_bLocked == other.m_bLocked &&
    m_bHidden == other.m_bHidden &&
    m_bIsStyle == other.m_bIsStyle &&
    m_b123Prefix == other.m_b123Prefix &&
    m_parentFormat == Helpers.getDstCopy(other.m_parentFormat, ctxIn) &&
    m_bWrap == other.m_bWrap &&
    m_isPivotRangeButton == other.m_isPivotRangeButton &&
    m_eHAlignment == other.m_eHAlignment &&
    m_eVAlignment == other.m_eVAlignment &&
    m_eOrientation == other.m_eOrientation &&
    m_eReadingOrder == other.m_eReadingOrder &&
    m_bMergeCells == other.m_bMergeCells &&
    m_bUseFormat == other.m_bUseFormat &&
    m_bUseFont == other.m_bUseFont &&
    m_bUseAlignmentAndWrap == other.m_bUseAlignmentAndWrap &&
    m_bUseBorder == other.m_bUseBorder &&
    m_bUsePattern == other.m_bUsePattern &&
    m_bUseLockedAndHidden == other.m_bUseLockedAndHidden &&
    m_nFillPattern == other.m_nFillPattern &&
    (
      fCopyBetweenBooks
        ? (
          ctx.getDstBook().getPalette().getRGB(m_nFGColor) == ctx.getSrcBook().getPalette().getRGB(other.m_nFGColor) &&
          ctx.getDstBook().getPalette().getRGB(m_nBGColor) == ctx.getSrcBook().getPalette().getRGB(other.m_nBGColor)
        )
        : m_nFGColor == other.m_nFGColor &&
        m_nBGColor == other.m_nBGColor
    ) &&
    m_border.equals(other.m_border);

    return fSame ? 0 : 1;
  }

  // copy
  public void sharedCopy(Const obj, final com.f1j.util.CopyInfo ctxIn) {
    // Requires a non-null copy context, which is read below. Scalar fields are copied as they are;
    // the parent format becomes its destination copy, or null.
    Format from = (Format) obj;
    CopyInfo ctx = (CopyInfo) ctxIn;
    m_font = from.m_font;
    m_hyperlinkFollowedFormat = from.m_hyperlinkFollowedFormat;
    m_valueFormat = from.m_valueFormat;
    m_validationRule = from.m_validationRule;
    m_nInputMaskIndex = from.m_nInputMaskIndex;
    m_nFillPattern = from.m_nFillPattern;
    m_nFGColor = from.m_nFGColor;
    m_nBGColor = from.m_nBGColor;
    m_eHAlignment = from.m_eHAlignment;
    m_eVAlignment = from.m_eVAlignment;
    m_eOrientation = from.m_eOrientation;
    m_eReadingOrder = from.m_eReadingOrder;
    m_bMergeCells = from.m_bMergeCells;
    m_border.copy(from.m_border);
    m_nHitCol = from.m_nHitCol;
    m_bLocked = from.m_bLocked;
    m_bHidden = from.m_bHidden;
    m_bIsStyle = from.m_bIsStyle;
    m_b123Prefix = from.m_b123Prefix;
    m_nParentIndex = from.m_nParentIndex;
    m_parentFormat = from.m_parentFormat == null ? null : (Format) from.m_parentFormat.getDstCopy(ctxIn);
    m_bWrap = from.m_bWrap;
    m_isPivotRangeButton = from.m_isPivotRangeButton;
    m_bUseFormat = from.m_bUseFormat;
    m_bUseFont = from.m_bUseFont;
    m_bUseAlignmentAndWrap = from.m_bUseAlignmentAndWrap;
    m_bUseBorder = from.m_bUseBorder;
    m_bUsePattern = from.m_bUsePattern;
    m_bUseLockedAndHidden = from.m_bUseLockedAndHidden;

    // Only across books do the copied references and indexes point into the wrong book, so they
    // are remapped here.
    if (ctx.isCopyBetweenBooks()) {
      // adjust color/font/vf/validation indexes for current book
      m_font = (Font) ctx.getDstBook().m_fonts.getCopy(ctx.getSrcBook().m_fonts, (m_font), ctx);
      m_valueFormat = (ValueFormat) ctx.getDstBook().m_valFormats.getCopy(ctx.getSrcBook().m_valFormats, (m_valueFormat), ctx);
      m_validationRule = (ValidationRule) ctx.getDstBook().m_validationRules.getCopy(ctx.getSrcBook().m_validationRules, (m_validationRule), ctx);
      // The followed-hyperlink format is a format of the source book; the painter makes this
      // book's own one when it is needed.
      m_hyperlinkFollowedFormat = null;

      // copy color by exact color if possible
      Palette dstPalette = ctx.getDstBook().getPalette();
      Palette srcPalette = ctx.getSrcBook().getPalette();

      // FG
      int RGB = srcPalette.getRGB(m_nFGColor);
      // An index is kept when the destination palette holds the same RGB at it. Otherwise, for
      // example source index 10 red and destination index 10 blue, it becomes the destination
      // index nearest to red.
      if (dstPalette.getRGB(m_nFGColor) != RGB) {
        m_nFGColor = (byte) dstPalette.getNearestPaletteIndex(RGB, 1);
      }
      // BG
      RGB = srcPalette.getRGB(m_nBGColor);
      if (dstPalette.getRGB(m_nBGColor) != RGB) {
        m_nBGColor = (byte) dstPalette.getNearestPaletteIndex(RGB, 0);
      }
    }

    // Derived formats cached for the source do not describe this copy.
    m_mergedFormat = null;
    m_unlockedFormat = null;
  }

  public boolean isUseFormat() {
    return m_bUseFormat;
  }

  public boolean isUseFont() {
    return m_bUseFont;
  }

  public boolean isUseAlignmentAndWrap() {
    return m_bUseAlignmentAndWrap;
  }

  public boolean isUseBorder() {
    return m_bUseBorder;
  }

  public boolean isUsePattern() {
    return m_bUsePattern;
  }

  public boolean isUseLockedAndHidden() {
    return m_bUseLockedAndHidden;
  }

  public ValueFormat getValueFormat() {
    return m_valueFormat;
  }

  /**
   * The byte is sign-extended, so a pattern stored as -1 returns -1.
   */
  public short getPattern() {
    return (short) m_nFillPattern;
  }

  public int getForegroundColor() {
    return (int) m_nFGColor;
  }

  public int getBackgroundColor() {
    return (int) m_nBGColor;
  }

  public Font getFont() {
    return m_font;
  }

  public Border getBorder() {
    return m_border;
  }

  public boolean isLocked() {
    return m_bLocked;
  }

  public boolean isHidden() {
    return m_bHidden;
  }

  public boolean isWrap() {
    return m_bWrap;
  }

  public boolean isMergedCell() {
    return m_bMergeCells;
  }

  public short getOrientation() {
    return m_eOrientation;
  }

  public short getHorizontalAlignment() {
    return m_eHAlignment;
  }

  public short getVerticalAlignment() {
    return m_eVAlignment;
  }

  /**
   * Marks the format (and the formats it points to) used.
   */
  public void setUsed() {
    // Same as setUsedIndexFlag.
    setUsedIndexFlag();
  }

  /**
   * The check against this stops a format that points to itself from recursing without end.
   */
  public void setUsedIndexFlag() {
    super.setUsedIndexFlag();
    if (m_hyperlinkFollowedFormat != null && m_hyperlinkFollowedFormat != this) {
      m_hyperlinkFollowedFormat.setUsedIndexFlag();
    }
  }

  /**
   * Leaves fields at defaults with a fresh border; set fills them in.
   */
  Format() {
  }

  /**
   * Replaces every attribute, clears the followed-hyperlink format and input mask, and zeroes the
   * border. It leaves m_nHitCol and the hit flags as they were. Ints are narrowed by cast, so
   * parentIndex 70000 is stored as 4464.
   */
  void set(
    Font font,
    ValueFormat vf,
    ValidationRule validationRule,
    boolean bLocked,
    boolean bHidden,
    boolean bIsStyle,
    boolean b123Prefix,
    int parentIndex,
    Format p,
    short nHAlignment,
    boolean bWrap,
    short nVAlignment,
    short nOrientation,
    boolean mergeCells,
    short readingOrder,
    boolean bUseFormat,
    boolean bUseFont,
    boolean bUseAlignmentAndWrap,
    boolean bUseBorder,
    boolean bUsePattern,
    boolean bUseLockedAndHidden,
    int nFillPattern,
    int nFGColor,
    int nBGColor,
    boolean isPivotRangeButton
  ) {
    m_font = font;
    m_hyperlinkFollowedFormat = null;
    m_valueFormat = vf;
    m_validationRule = validationRule;
    m_nInputMaskIndex = 0;
    m_bLocked = bLocked;
    m_bHidden = bHidden;
    m_bIsStyle = bIsStyle;
    m_b123Prefix = b123Prefix;
    m_nParentIndex = (short) parentIndex;
    m_parentFormat = p;
    m_eHAlignment = nHAlignment;
    m_bWrap = bWrap;
    m_isPivotRangeButton = isPivotRangeButton;
    m_eVAlignment = nVAlignment;
    m_eOrientation = nOrientation;
    m_bMergeCells = mergeCells;
    m_eReadingOrder = readingOrder;
    m_bUseFormat = bUseFormat;
    m_bUseFont = bUseFont;
    m_bUseAlignmentAndWrap = bUseAlignmentAndWrap;
    m_bUseBorder = bUseBorder;
    m_bUsePattern = bUsePattern;
    m_bUseLockedAndHidden = bUseLockedAndHidden;
    m_nFillPattern = (byte) nFillPattern;
    m_nFGColor = (byte) nFGColor;
    m_nBGColor = (byte) nBGColor;
    m_border.set(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false);
  }

  // a general (0) alignment on rotated text is resolved from the orientation
  short getHorizontalAlignmentAdjustedForOrientation() {
    // Trace: alignment 0 with orientation 91 gives 2, with -45 gives 3, with 45 gives 1. Any
    // nonzero alignment, or orientation 0, is returned unchanged.
    short effHAlign = m_eHAlignment;
    if (m_eHAlignment == 0 && m_eOrientation != 0) {
      if (m_eOrientation == 91) {
        effHAlign = 2;
      } else if (m_eOrientation < 0) {
        effHAlign = 3;
      } else {
        effHAlign = 1;
      }
    }
    return effHAlign;
  }

  boolean doesTextFlowRight() {
    // Alignments 0 to 2 and 6 qualify, including negative values; with alignment 2 both this and
    // doesTextFlowLeft return true.
    if (
      !m_bWrap &&
      m_eOrientation == 0 &&
      (m_eHAlignment <= 2 || m_eHAlignment == 6)
    ) return true;
    return false;
  }

  boolean doesTextFlowLeft() {
    if (
      !m_bWrap &&
      m_eOrientation == 0 &&
      (m_eHAlignment == 2 || m_eHAlignment == 3 || m_eHAlignment == 6)
    ) return true;
    return false;
  }

  /**
   * Groups not flagged on other keep this format's values. The parent, hit state and caches are
   * left untouched, and the border is copied by value.
   */
  void add(Format other) {
    if (other.m_bUseFormat) {
      m_bUseFormat = true;
      m_valueFormat = other.m_valueFormat;
      m_validationRule = other.m_validationRule;
      m_nInputMaskIndex = other.m_nInputMaskIndex;
    }
    if (other.m_bUseFont) {
      m_bUseFont = true;
      m_font = other.m_font;
    }
    if (other.m_bUseAlignmentAndWrap) {
      m_bUseAlignmentAndWrap = true;
      m_bWrap = other.m_bWrap;
      m_eHAlignment = other.m_eHAlignment;
      m_eVAlignment = other.m_eVAlignment;
      m_eOrientation = other.m_eOrientation;
      m_bMergeCells = other.m_bMergeCells;
      m_eReadingOrder = other.m_eReadingOrder;
    }
    if (other.m_bUseBorder) {
      m_bUseBorder = true;
      m_border.copy(other.m_border);
    }
    if (other.m_bUsePattern) {
      m_bUsePattern = true;
      m_nFillPattern = other.m_nFillPattern;
      m_nFGColor = other.m_nFGColor;
      m_nBGColor = other.m_nBGColor;
    }
    if (other.m_bUseLockedAndHidden) {
      m_bUseLockedAndHidden = true;
      m_bLocked = other.m_bLocked;
      m_bHidden = other.m_bHidden;
    }
  }

  public void setFont(Font font) {
    m_font = font;
  }

  /**
   * Same effect as setValueFormat.
   */
  void setValFormat(ValueFormat vf) {
    m_valueFormat = vf;
  }

  void setValidationRule(ValidationRule validationRule) {
    m_validationRule = validationRule;
  }

  void setInputMaskIndex(int nInputMaskIndex) {
    m_nInputMaskIndex = (short) nInputMaskIndex;
  }

  public void setPattern(int nFillPattern, int nFGColor, int nBGColor) {
    m_nFillPattern = (byte) nFillPattern;
    m_nFGColor = (byte) nFGColor;
    m_nBGColor = (byte) nBGColor;
  }

  void setValueFormat(ValueFormat vf) {
    m_valueFormat = vf;
  }

  ValidationRule getValidationRule() {
    return m_validationRule;
  }

  /**
   * Returns the rule object itself, exactly as getValidationRule does.
   */
  ValidationRule getValidationRuleIndex() {
    return m_validationRule;
  }

  int getInputMaskIndex() {
    return m_nInputMaskIndex;
  }

  void clearHit() {
    m_bHit = false;
  }

  final boolean isHit() {
    return m_bHit;
  }

  void setHit() {
    m_bHit = true;
  }

  /**
   * A second mark, independent of m_bHit.
   */
  void clearHit2() {
    m_bHit2 = false;
  }

  final boolean isHit2() {
    return m_bHit2;
  }

  void setHit2() {
    m_bHit2 = true;
  }

  /**
   * Kept private, but sharedCopy and compare still carry and check it.
   */
  boolean is123Prefix() {
    return m_b123Prefix;
  }

  void set123Prefix(boolean b123Prefix) {
    m_b123Prefix = b123Prefix;
  }
}
