/*
 * Lays out a formatted text model inside a rectangle and paints or measures it. The text can run
 * horizontally, stacked top to bottom, turned 90 degrees either way, or at an arbitrary angle. The
 * draw and drawText entry points first try a fast path (drawNormal/calcNormal), which handles one
 * unwrapped, unrotated run in a single font. Otherwise relayout splits the character buffer into
 * LineItem records using per-character class flags, and the draw* methods walk those lines one
 * font run at a time. Line records and the packed extent in m_lSize are cached and rebuilt when
 * dirty bits are set, the device resolution changes, or, under word wrap, the layout size changes.
 * Sizes travel as a long built by makeLong, with one int in the high half and one in the low half.
 */
package com.f1j.paint;

import com.f1j.mvc.View;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Every measuring and drawing helper reads m_Model. The line cache, the extent cache and the
 * trigonometry fields are shared between layout and drawing, so getExtent or relayout must run
 * before a draw* helper reads m_Lines or the angle fields.
 */
public class MFTextView extends Obj
{
  // Dirty Bits
  //
  public static final int eTextDirty = 1;
  public static final int eHorzAlignDirty = 2;
  public static final int eVertAlignDirty = 4;

  public static final int eOrientationDirty = 8;
  public static final int eWordWrapDirty = 16;
  public static final int eFontDirty = 32;

  public static final int eTopLineAdjustmentDirty = 64;
  public static final int eReadingOrderDirty = 128;
  public static final int eEllipsesDirty = 256;

  /**
   * Every helper reads this model. relayout resets it to m_BaseModel before splitting lines, and
   * the drawText model overload installs and clears it around each call.
   */
  MFText m_Model;     // reference
  MFText m_BaseModel; // reference
  /**
   * Unlike the two references above, this model is held by value. copy() clones the source's final
   * model or copies into it, and may point m_Model at it.
   */
  MFText m_FinalModel;

  /**
   * When set, character class flags come from this parent view instead of the local
   * TextLayoutInfo, and newInstance takes its group from it.
   */
  private View m_vwParent;

  /**
   * Starts nonzero from the constructor, so the first measurement always lays the text out.
   */
  private int m_iDirty;

  /**
   * Device resolution recorded at the last relayout. If getLogPixelsX/Y returns a different value,
   * hasChanged reports a change.
   */
  private int m_iPixelsX;
  private int m_iPixelsY;
  /**
   * Layout size from the last relayout, stored after the swap done for 90-degree orientations.
   * hasChanged compares it only when word wrap is on.
   */
  private int m_iWidth;
  private int m_iHeight;

  /**
   * Count of the filled entries in m_Lines while a layout is being built. The array can be longer
   * until shrinkLines trims it.
   */
  private int        m_iNumLines; // line numbers
  /**
   * After shrinkLines this array holds exactly m_iNumLines entries, which is why the drawing and
   * extent loops use m_Lines.length as the line count.
   */
  private LineItem[] m_Lines;

  /**
   * Measures text whenever the DC argument is null. Only the TextLayout constructor sets it.
   */
  private TextLayout m_TextLayout;

  /**
   * Created lazily from m_lcidUI by getTextLayoutInfo().
   */
  private TextLayoutInfo m_TextLayoutInfo = null;
  /**
   * Buffer handed back to TextLayoutInfo on each call so it can be refilled rather than
   * reallocated.
   */
  private int[] m_iTextLayoutInfo = null;

  /**
   * Cached extent, with height in the high half and width in the low half. The value -1 marks it
   * invalid and makes getExtent recompute it.
   */
  private long m_lSize = -1;

  /**
   * Sine, cosine and tangent of the absolute text angle. getExtent computes them for angled text,
   * and drawRotated and drawRotatedLine read them afterwards.
   */
  private double m_dSine;
  private double m_dCosine;
  private double m_dTangent;

  /**
   * Signed text angle. Its sign picks the direction in which drawRotatedLine moves along a line.
   * drawTop2BottomLine also sets it to -PI/2 before drawing rotated clusters.
   */
  private double m_dRadians;

  /**
   * Scratch model created once by getTempModel and reused by the drawText and textOut overloads
   * that take a raw buffer.
   */
  private MFText m_mdlTemp;

  /**
   * Line length limit passed to the last relayout. Justified angled lines measure their extra
   * space against it.
   */
  private int    m_iLayoutWidth;
  /**
   * Total extent across the lines at the last getExtent (summed heights, or the rotated
   * equivalent). The drawText model overload returns it in the high half of its result.
   */
  private int    m_iActualLineHeight;
  /**
   * Offset set by getExtent for angled text. It is reset to zero whenever a non-angled extent is
   * computed, and drawText returns it in the low half.
   */
  private int    m_iOffset;

  /**
   * Locale family flags computed once in the constructor. The far east flag changes the column
   * order and glyph rotation of stacked text. The middle east flag turns stacked text into angled
   * text and maps an orientation value of 91 to 90.
   */
  private boolean m_bFarEast;
  private boolean m_bMiddleEast;

  /**
   * Digit substitution mode, taken from the group, or 2 when there is no group.
   */
  short          m_eDigitSubstitution;
  /**
   * True only when the UI locale matches the one primary language tested in the constructor and
   * the mode is nonzero. It widens the character range that canDoNormal rejects and makes relayout
   * transform text that contains digits.
   */
  boolean        m_bDigitSubstitution;

  /**
   * Thousands and decimal separators copied from the locale info in the constructor.
   */
  char           m_chThousands;
  char           m_chDecimal;

  /**
   * UI locale id. It drives the family flags, digit substitution and the TextLayoutInfo created
   * lazily.
   */
  int	    m_lcidUI;

  /**
   * Builds a view with no model or parent that measures through the given TextLayout. The
   * delegated constructor runs first, so m_TextLayout is still null while it runs.
   */
  public MFTextView(TextLayout layout, Group grp)
  {
    this(null, null, grp);
    m_TextLayout = layout;
  }

  /**
   * Sets up the models, the parent and the locale-dependent settings. The view starts dirty, so
   * its first measurement performs a full layout.
   */
  public MFTextView(MFText m, View vw, Group grp)
  {
    super();
    // The word wrap, font, reading order and ellipses bits are left out here, but any nonzero
    // value already forces a relayout.
    m_iDirty = eTextDirty | eHorzAlignDirty | eVertAlignDirty |
               eOrientationDirty | eTopLineAdjustmentDirty;
    m_BaseModel = m;
    m_Model = m_BaseModel;
    m_vwParent = vw;
    // Both branches must produce non-null locale info, because its separators are read right after
    // the if statement.
    BasicLocaleInfo bli = null;
    if (grp == null)
    {
      m_eDigitSubstitution = 2;
      m_lcidUI = Locale.getDefault();
      bli = Locale.getBasicLocaleInfo(null, m_lcidUI);
    }
    else
    {
      m_eDigitSubstitution = grp.getDigitSubstitution();
      m_lcidUI = grp.getUILocale();
      bli = grp.getBasicLocaleInfo();
    }
    // Separator characters are read from the locale info's character records.
    m_chThousands = bli.m_ctThousandsSeparator.m_ch;
    m_chDecimal = bli.m_ctDecimalSeparator.m_ch;
    // digit substitution only applies to one primary language
    switch (m_lcidUI & 0x07ff)
    {
    case 50:
      m_bDigitSubstitution = (m_eDigitSubstitution != 0);
      break;
    default:
      m_bDigitSubstitution = false;
      break;
    }
    // Both family tests use the same locale id, so at most one of the two flags is true.
    m_bFarEast = (Locale.getFamily(m_lcidUI) == 3);
    m_bMiddleEast = (Locale.getFamily(m_lcidUI) == 4);
  }

  public void setModel(MFText m)
  {
    
  }

  /**
   * Adds bits without clearing any. Only relayout resets m_iDirty to zero.
   */
  public void setDirty(int iDirty)
  {
    m_iDirty |= iDirty;
  }

  /**
   * Drops both model references but keeps the line and extent caches. Afterwards draw returns
   * early because m_Model is null.
   */
  public void clear()
  {

    m_BaseModel = null;
    m_Model = null;

  }

  /**
   * Creates a view that shares this view's model and parent and takes its group from the parent,
   * if any. copy() then transfers the remaining state.
   */
  public Mutable newInstance(CopyInfo cpi)
  {
    return new MFTextView(m_Model, m_vwParent, m_vwParent == null ? null : m_vwParent.getGroup());
  }

  /**
   * Copies the model references, the parent and the dirty bits from another view. The layout
   * caches (m_Lines, m_lSize) are not copied.
   */
  public void copy(Const mutSrc, CopyInfo cpi)
  {
    super.copy(mutSrc, cpi);
    MFTextView src = (MFTextView)mutSrc;

    // The base model is shared by reference. The final model below is cloned or copied into, so
    // the two views do not share it.
    m_BaseModel = src.m_BaseModel; // copy the base model

    // copy the final model
    if (src.m_FinalModel != null)
    {
      // Reuses an existing final model by copying into it, and clones only when this view has none
      // yet.
      if (m_FinalModel == null)
        m_FinalModel = (MFText)src.m_FinalModel.clone(cpi);
      else
        m_FinalModel.copy(src.m_FinalModel, cpi);
    }

    // set the current model
    if (src.m_Model == src.m_BaseModel)
      m_Model = m_BaseModel;
    else
      m_Model = m_FinalModel;
      
    m_vwParent = src.m_vwParent;
    
    // Copying the source's dirty bits decides whether the first measurement here relayouts. The
    // resolution and size fields are not copied, so hasChanged may still report a change.
    m_iDirty = src.m_iDirty;
  }

  private CharBuffer getCharBuffer()
  {
    // Every text access goes through m_Model, so this throws if called while no model is
    // installed.
    return m_Model.getCharBuffer();
  }

  private Font getFont(int iIdx)
  {
    return m_Model.getFont(iIdx);
  }

  private int getFontPos(int iIdx)
  {
    return m_Model.getFontPos(iIdx);
  }

  private Font getFontForPos(int iPos)
  {
    // Maps a character position to the index of the font run that covers it, then to that run's
    // font.
    return getFont(m_Model.findFontForPos(iPos));
  }

  /**
   * Sets the font on whichever measuring target exists. With a DC the font is scaled, unless the
   * scale is 100 and the font resolution equals the device's vertical resolution. With neither a
   * DC nor a TextLayout nothing happens.
   */
  private void setFont(DC dc, Font ft)
  {

    if (dc != null)
    {
      if (dc.getFontScale() == 100 && dc.getFontRes() == dc.getLogPixelsY())
        dc.setFont(ft);
      else
        dc.setFont(ft, dc.getFontScale(), dc.getFontRes());
    }
    else if (m_TextLayout != null)
    {
      // The TextLayout applies its own scale and resolution, so measurements without a DC follow
      // its settings.
      m_TextLayout.setFont(ft, null, m_TextLayout.getFontScale(), m_TextLayout.getFontRes());
    }
  }

  private void setFontForPos(DC dc, int iPos)
  {
    setFont(dc, getFontForPos(iPos));
  }

  /**
   * Packs two ints into one long and getHighInt/getLowInt unpack them. Example: makeLong(18, 65)
   * has high 18 and low 65. getTextExtentRegular and getExtent put the height high and the width
   * low.
   */
  private long makeLong(int i1, int i2)
  {
    return ((long)i1 << 32) | (long)i2;
  }

  private int getHighInt(long lVal)
  {
    // An arithmetic shift returns the high half with its sign.
    return (int)(lVal >> 32);
  }

  private int getLowInt(long lVal)
  {
    // Masking keeps only the low 32 bits.
    return (int)(lVal & 0xffffffffL);
  }

  /**
   * Returns makeLong(end, next). The high half is the last non-whitespace position of the word
   * that starts at iStart, and the low half is where the next search begins. Example: for
   * "ab\r\ncd" from 0, with a and b joined, the \r gives high 1 and low 4, just past the pair.
   */
  private long getNextWordBreak(CharBuffer cb, int iStart, int [] iClass1)
  {
    int iStartBreak = iStart;
    int iEndBreak       = iStartBreak;
    boolean    bBreakAfter = true;
    // If the word is all whitespace, or a hard return comes first, iEndBreak stays at iStart.
    // layoutWordWrap detects a line that holds only a break character by this.
    for (int iPos = iStartBreak; iPos < cb.m_nLength; iPos++)
    {
      // hard returns
      if (cb.charAt(iPos) == '\r')
      {
        // A \r followed by \n is consumed as a single break, and so is the \n\r pair below. Two
        // equal break characters are not merged.
        if (iPos > iStartBreak)
          iEndBreak = iPos-1;
        iPos++;
        if (iPos < cb.m_nLength && cb.charAt(iPos) == '\n')
          iPos++;
        return makeLong(iEndBreak, iPos);
      }
      if (cb.charAt(iPos) == '\n')
      {
        if (iPos > iStartBreak)
          iEndBreak = iPos-1;
        iPos++;
        if (iPos < cb.m_nLength && cb.charAt(iPos) == '\r')
          iPos++;
        return makeLong(iEndBreak, iPos);
      }
      // Flags are read per position, so the array must be at least as long as the buffer.
      int iCharType = iClass1[iPos];
      // The previous character allowed a break only if kLeadingChar was not set. The current
      // character can block the break with kFollowingChar.
      if (!bBreakAfter && (iCharType & TextLayoutInfo.kFollowingChar) == 0)
        return makeLong(iEndBreak, iPos);
      // kWhiteSpaceChar marks white space, which does not extend the word
      if ((iCharType & TextLayoutInfo.kWhiteSpaceChar) == 0)
        iEndBreak = iPos;
      bBreakAfter = (iCharType & TextLayoutInfo.kLeadingChar) != 0;
    }
    // When no break is found, the word runs to the end of the buffer and the next start equals the
    // buffer length, which the layout loops treat as the end of the text.
    return makeLong(iEndBreak, cb.m_nLength);
  }

  public int getInterLineSpacing()
  {
    // Returns 0 without a model, so no extra spacing is added.
    return m_Model == null ? 0 : m_Model.getStyle().getInterLineSpacing();
  }

  /**
   * Reads the ascent of whatever font is currently set, so callers must set the font first.
   * Interline spacing is added in device units with a DC. Without one it is divided by 20 and
   * rounded, so 30 adds 2.
   */
  private int getTextAscent(DC dc)
  {
    int iInterLine = getInterLineSpacing();
    int iMax = 0;
    if (dc != null)
    {
      iMax = dc.getTextAscent();
      if (iInterLine != 0)
        iMax += dc.twips2DeviceY(iInterLine);
    }
    else
    {
      iMax = m_TextLayout.getTextAscent();
      if (iInterLine != 0)
        iMax += (int)(iInterLine / 20.0 + 0.5);
    }
    return iMax;
  }

  /**
   * Returns the largest ascent over the font runs from iStart to iEnd. Each step jumps to the
   * position after the current run, clamped to iEnd. Example: runs 0-4 and 5-9, range 2-8: it
   * checks 2, then 3 (still the first run), then 5, and stops at 9. The DC is left set to the last
   * run's font.
   */
  private int getMaxAscent(DC dc, int iStart, int iEnd)
  {
    setFontForPos(dc, iStart);
    int iMax = getTextAscent(dc);
    for (int iPos = iStart+1; iPos <= iEnd; iPos = Math.min(iEnd, getEnd(iPos))+1)
    {
      setFontForPos(dc, iPos);
      if (getTextAscent(dc) > iMax)
        iMax = getTextAscent(dc);
    }
    return iMax;
  }

  /**
   * Finishes a layout. It trims m_Lines to the filled count, records each line's whitespace count
   * and largest ascent, and widens a single line to the end of the buffer.
   */
  private void shrinkLines(DC dc, int [] iClassInfo1)
  {
    if (iClassInfo1 == null)
    {
      // remove all lines
      for (int iIdx = 0; iIdx < m_Lines.length; iIdx++)
        m_Lines[iIdx] = null;
      m_Lines = null;
    }
    else if (m_iNumLines != m_Lines.length)
    {
      // An exactly sized array lets the drawing and extent code use m_Lines.length as the line
      // count.
      LineItem [] lines = new LineItem[m_iNumLines];
      System.arraycopy(m_Lines, 0, lines, 0, m_iNumLines);
      for (int iIdx = 0; iIdx < m_Lines.length; iIdx++)
        m_Lines[iIdx] = null;
      m_Lines = lines;
    }


    for (int iIdx = 0; iIdx < m_Lines.length; iIdx++)
    {
      // set the number of spaces
      int iStart = m_Lines[iIdx].m_iStart;
      int iEnd   = m_Lines[iIdx].m_iEnd;
      int iNumSpaces = 0;
      // Counts the whitespace characters in the inclusive range. Justified drawing divides the
      // spare width among them. Example: "a b c" gives 2.
      for (; iStart <= iEnd; iStart++)
        if ((iClassInfo1[iStart] & TextLayoutInfo.kWhiteSpaceChar) != 0)
          iNumSpaces++;
      m_Lines[iIdx].m_iNumSpaces = iNumSpaces;
      // set the ascent
      m_Lines[iIdx].m_iAscent = getMaxAscent(dc, m_Lines[iIdx].m_iStart, m_Lines[iIdx].m_iEnd);
    }

    // if there is only one line, extend it to the end of the text
    if (m_Lines != null && m_Lines.length == 1 && m_Lines[0] != null)
    {
      CharBuffer cb = getCharBuffer();
      if (m_Lines[0].m_iEnd != cb.m_nLength - 1)
      {
        m_Lines[0].m_iEnd = cb.m_nLength - 1;
        long lValue = getTextExtent(dc, m_Lines[0].m_iStart, m_Lines[0].m_iEnd, iClassInfo1);
        m_Lines[0].m_iWidth  = getLowInt(lValue);
        m_Lines[0].m_iHeight = getHighInt(lValue);

      }
    }
  }

  /**
   * Returns the stored record at iIdx, or a new LineItem that is not stored. relayout sets
   * m_iNumLines to 0, so the layout functions get back the records of the previous layout and
   * re-add each at the same index instead of allocating new ones.
   */
  LineItem getLine(int iIdx)
  {
    // used to index beyond the range of the allocated
    if (m_Lines != null && iIdx >= 0 && iIdx < m_Lines.length && m_Lines[iIdx] != null)
      return m_Lines[iIdx];
    else
      return new LineItem(); // used simply as a return variable
  }

  /**
   * Appends a record, growing the array by 10 each time it fills. Example: the eleventh line
   * copies the ten entries into a 20-slot array. When the array is null it is created and the
   * count reset.
   */
  private void addLine(LineItem li)
  {
    if (m_Lines == null)
    {
      m_Lines = new LineItem[10];
      m_iNumLines = 0;
    }
    else if (m_iNumLines >= m_Lines.length)
    {
      LineItem [] lines = new LineItem[m_Lines.length + 10];
      System.arraycopy(m_Lines, 0, lines, 0, m_Lines.length);
      m_Lines = lines;
    }

    m_Lines[m_iNumLines++] = li;
  }

  /**
   * Commits liOld and returns the next record, reset to an empty line starting at iStart. It also
   * sets the font for iStart so that later measurements start in the right run.
   */
  private LineItem addLine(DC dc, LineItem liOld, int iStart)
  {
    addLine(liOld);
    LineItem li = getLine(m_iNumLines);

    // when a line is added set the font
    setFontForPos(dc, iStart);

    li.m_iEnd = li.m_iStart = iStart;
    li.m_iWidth = li.m_iHeight = li.m_iNumSpaces = 0;
    li.m_bEndOfPara = false;

    return li;
  }

  /**
   * Created on first use from the UI locale and kept for the life of the view.
   */
  TextLayoutInfo getTextLayoutInfo()
  {
    if (m_TextLayoutInfo == null)
      m_TextLayoutInfo = TextLayoutInfo.getTextLayoutInfo(m_lcidUI);
    return m_TextLayoutInfo;
  }

  /**
   * Prefers the parent view's class flags. Otherwise it refills the local buffer and stores the
   * result for reuse on the next call.
   */
  private int [] getTextLayoutInfo(CharBuffer cb)
  {
    if (m_vwParent != null)
      return m_vwParent.getTextLayoutInfo(cb);
    m_iTextLayoutInfo = getTextLayoutInfo().getTextLayoutInfo(m_iTextLayoutInfo, cb);
    return m_iTextLayoutInfo;
  }

  /**
   * returns the last position covered by the font at iPos
   */
  private int getEnd(int iPos)
  {
    // With no font runs the whole buffer counts as one run, so the buffer length, one past the
    // last character, is returned. Callers clamp the result with min(iEnd, ...).
    if (m_Model.getNumFonts() == 0)
      return getCharBuffer().m_nLength;

    // Example: runs starting at 0 and 5 in a 9-character buffer: getEnd(2) is 4 and getEnd(6) is
    // 9.
    int iFont = m_Model.findFontForPos(iPos);
    iFont++;
    if (iFont < m_Model.getNumFonts())
      return m_Model.getFontPos(iFont)-1;
    else
      return getCharBuffer().m_nLength;
  }

  /**
   * True only when the model and its style exist and the style reports this setting. In that case
   * getTextWidth measures through the DC with the current orientation type.
   */
  private boolean isTextWidthKludge()
  {
    return (m_Model != null && m_Model.getStyle() != null && 
            m_Model.getStyle().isTextWidthKludge());
  }

  /**
   * Returns 0 for a null or empty buffer, a null char array, or a count below 1. Otherwise it
   * measures with the DC if there is one, else with the TextLayout, else reports 0.
   */
  private int getTextWidth(DC dc, CharBuffer cb, int iStart, int iCount)
  {
    int iWidth = 0;
    if (cb != null && cb.m_chars != null && cb.m_nLength > 0 && iCount > 0)
    {
      if (dc != null)
      {
        if (isTextWidthKludge())
          iWidth = dc.getTextWidthWithRotation(cb.m_chars, iStart, iCount, 
                                                     getOrientationType(dc));
        else
          iWidth = dc.getTextWidth(cb.m_chars, iStart, iCount);
      }
      else if (m_TextLayout != null)
        iWidth = m_TextLayout.width(cb, iStart, iCount);
    }

    return iWidth;
  }

  /**
   * returns the width of the text from iStart to iEnd
   */
  private int getTextWidth(DC dc, int iStart, int iEnd)
  {
    return getTextWidth(dc, getCharBuffer(), iStart, iEnd - iStart + 1);
  }

  /**
   * Height of the current font plus interline spacing, converted the same way as in getTextAscent.
   */
  private int getTextHeight(DC dc)
  {
    int iHeight  = 0;
    int iInterLine = getInterLineSpacing();
    if (dc != null)
    {
      iHeight = dc.getTextHeight();
      if (iInterLine != 0)
        iHeight += dc.twips2DeviceY(iInterLine);
    }
    else
    {
      iHeight = m_TextLayout.getTextHeight();
      if (iInterLine != 0)
        iHeight += (int)(iInterLine / 20.0 + 0.5);
    }
    return iHeight;
  }

  /**
   * Sums the widths of each font run in the inclusive range and keeps the tallest run height. The
   * result packs height high and width low. Example: runs 40 wide by 14 high and 25 wide by 18
   * high give makeLong(18, 65). An empty range gives 0.
   */
  private long getTextExtentRegular(DC dc, int iStart, int iEnd)
  {
    int iWidth = 0, iHeight = 0;

    for (int iPos = iStart; iPos <= iEnd; iPos = Math.min(iEnd, getEnd(iPos))+1)
    {
      setFontForPos(dc, iPos);
      iWidth += getTextWidth(dc, iPos, Math.min(iEnd, getEnd(iPos)));
      int h = getTextHeight(dc);
      if (h > iHeight)
        iHeight = h;
    }
    return makeLong(iHeight, iWidth);
  }

  /**
   * Returns the first position after iStart that is not flagged kCombiningChar as joined to the
   * character before it. Returns the buffer length if there is none.
   */
  private int getNextChar(int iStart, int [] iFlags)
  {
    CharBuffer cb = getCharBuffer();
    int iMax = cb.m_nLength;
    // The increment comes first, so the position at iStart is never tested and every cluster
    // contains at least its first character.
    for(++iStart; iStart < iMax; iStart++)
    {
      // skip characters joined to the previous one
      if ((iFlags[iStart] & TextLayoutInfo.kCombiningChar) == 0)
	{
        break;
      }
    }
    return iStart;
  }

  /**
   * Measures stacked text cluster by cluster. The regular extent of each cluster is unpacked so
   * that w holds its height and h its width. Heights add up along the column, and the thickness is
   * the larger of 1.2 times the width and the height. Example: two clusters 10 wide by 16 high
   * give low 32 (column length) and high 16 (thickness).
   */
  private long getTextExtentTop2Bottom(DC dc, int iStart, int iEnd, int [] iFlags)
  {
    int iWidth = 0, iHeight = 0;

    for(int iPos = iStart; iPos <= iEnd; iPos = Math.min(getNextChar(iPos, iFlags), iEnd+1))
    {
      long lValue = getTextExtentRegular(dc, iPos, Math.min(getNextChar(iPos, iFlags), iEnd+1)-1);
      int  w  = getHighInt(lValue);
      int  h  = getLowInt(lValue);
      iWidth += w;
      iHeight = Math.max(iHeight, Math.max((int)(h * 1.2 + 0.5), w));
    }
    return makeLong(iHeight, iWidth);
  }

  private int getOrientationType(DC dc)
  {
    // Without a model the text counts as unrotated.
    int iOrientationType = m_Model == null ? MFTextStyle.eNoOrientation : m_Model.getOrientationType();
    // stacked text is drawn rotated in middle east locales
    if (m_bMiddleEast && iOrientationType == MFTextStyle.eTop2Bottom)
      iOrientationType = MFTextStyle.eOrientationValue;
    // Rotations other than stacking fall back to horizontal when the target cannot rotate text.
    // This includes the converted middle east stacking case.
    if ((iOrientationType != MFTextStyle.eNoOrientation) &&
        (iOrientationType != MFTextStyle.eTop2Bottom) &&
        !canRotateText(dc))
    {
      return MFTextStyle.eNoOrientation;
    }
    else
    {
      return iOrientationType;
    }
  }

  private int getOrientationValue(DC dc)
  {
    // A value of 91 is mapped to 90 in middle east locales. The value is forced to 0 when the
    // target cannot rotate text.
    int iOrientationValue = m_Model.getOrientationValue();
    if (m_bMiddleEast && iOrientationValue == 91)
      iOrientationValue = 90;
    if (canRotateText(dc))
    {
      return iOrientationValue;
    }
    else
    {
      return 0;
    }
  }

  /**
   * Stacked text uses the cluster-based measurement. Every other orientation, including the
   * 90-degree ones, is measured as a horizontal run, and the layout code swaps the box dimensions
   * for those instead.
   */
  private long getTextExtent(DC dc, int iStart, int iEnd, int [] iFlags)
  {
    // top to bottom
    if (getOrientationType(dc) == MFTextStyle.eTop2Bottom)
      return getTextExtentTop2Bottom(dc, iStart, iEnd, iFlags);
    else
      return getTextExtentRegular(dc, iStart, iEnd);
  }

  /**
   * For stacked text the packed low value is the column length, so it is compared against the box
   * height. For every other orientation it is compared against the width.
   */
  private boolean isLineWidthGreater(DC dc, int iValue, int iWidth, int iHeight)
  {    
    int iOrientationType = getOrientationType(dc);    
    if (iOrientationType == MFTextStyle.eTop2Bottom)
      return iValue > iHeight;
    else
      return (iValue > iWidth);
  }

  /**
   * Uses the same choice of dimension as isLineWidthGreater. An exact fit lets the wrap loops
   * close a line without waiting for the next overflow.
   */
  private boolean isLineWidthEqual(DC dc, int iValue, int iWidth, int iHeight)
  {
    int iOrientationType = getOrientationType(dc);
    if (iOrientationType == MFTextStyle.eTop2Bottom)
      return (iValue == iHeight);
    else
      return (iValue == iWidth);
  }

  /**
   * Makes one line per segment between hard returns, with no width limit. Each line is marked
   * end-of-paragraph when a break character follows it. An empty segment gives a line whose end is
   * one before its start and whose extent is 0.
   */
  private void layoutNoWrap(DC dc, int iWidth, int iHeight, int [] iFlags)
  {
    // create a line item for the existing text
    CharBuffer cb = getCharBuffer();
    int iMax = cb.m_nLength;

    for (int iStart = 0; iStart < iMax; )
    {
      // find the end of the string
      int iEnd = iStart;
      for (; iEnd < iMax && cb.m_chars[iEnd] != '\n' && cb.m_chars[iEnd] != '\r'; iEnd++);

      LineItem li = getLine(m_iNumLines);
      li.m_iStart = iStart;
      li.m_iEnd   = iEnd-1;

      // The extent packs height high and width low, so the low half becomes the line width.
      long lValue = getTextExtent(dc, iStart, iEnd-1, iFlags);
      li.m_iWidth  = getLowInt(lValue);
      li.m_iHeight = getHighInt(lValue);

      li.m_bEndOfPara = iEnd < iMax ? true : false;
      li.m_iNumSpaces = 0;
      addLine(li);

      // skip past the line break characters
      iStart = iEnd;
      // A \n\r or \r\n pair counts as one break. Example: for "a\r\nb" the segment ends at 1, the
      // pair moves iStart to 2, and the increment below starts the next line at 3.
      if (iStart < iMax - 1)
      {
        if (cb.m_chars[iStart] == '\n')
        {
          if (cb.m_chars[iStart+1] == '\r')
            iStart++;
        }
        else if (cb.m_chars[iStart] == '\r' && cb.m_chars[iStart+1] == '\n')
          iStart++;
      }
      iStart++;
    }
  }

  /**
   * Wraps at any cluster boundary. The line grows one cluster at a time. When the text through the
   * cluster is longer than the limit, a new line begins. When it fits exactly, the line is
   * committed after that cluster.
   */
  private void layoutCharacterWrap(DC dc, int iWidth, int iHeight, int [] iFlags)
  {
    // create a line item for the existing text
    CharBuffer cb = getCharBuffer();
    // Measuring position 0 seeds the first record. The loop overwrites these values on its first
    // pass.
    long lValue = getTextExtent(dc, 0, 0, iFlags);
    LineItem li = getLine(0);
    li.m_iStart = 0;
    li.m_iEnd   = 0;
    li.m_iWidth  = getLowInt(lValue);
    li.m_iHeight = getHighInt(lValue);
    li.m_bEndOfPara = false;
    li.m_iNumSpaces = 0;

    // iPos is the last position of the first cluster, so each measurement covers whole clusters.
    for (int iPos = getNextChar(li.m_iStart, iFlags)-1; iPos < cb.m_nLength;)
    {
      lValue = getTextExtent(dc, li.m_iStart, iPos, iFlags);
      // When the text from the line start through iPos is longer than the limit, the current line
      // is committed and a new record begins at iPos.
      if (isLineWidthGreater(dc, getLowInt(lValue), iWidth, iHeight))
        li = addLine(dc, li, iPos);

      li.m_iEnd = iPos;
      li.m_iWidth = getLowInt(lValue);
      li.m_iHeight = getHighInt(lValue);

      // bEndOfLine records whether li still holds text. After an exact-fit commit, li is a fresh
      // empty record and must not be added at the end.
      boolean bEndOfLine = true;
      iPos++;
      if (isLineWidthEqual(dc, getLowInt(lValue), iWidth, iHeight))
      {
        bEndOfLine = false;
        li = addLine(dc, li, iPos);
      }

      // end of the character buffer - if bEndOfLine then "li" has not been added
      if (iPos >= cb.m_nLength)
      {
        if (bEndOfLine)
          addLine(li);
        return;
      }
      else
      {
        // Moves to the last position of the next cluster.
        iPos = getNextChar(iPos, iFlags)-1;
      }
    }
  }

  /**
   * Wraps at the breaks found by getNextWordBreak, and keeps hard returns as paragraph ends. A
   * word that overflows a line already holding text moves to a new line. A word that is too long
   * for an empty line is split by characters when character wrap is on, and otherwise placed alone
   * on an overlong line.
   */
  private void layoutWordWrap(DC dc, int iWidth, int iHeight, int [] iFlags)
  {
    // create a line item for the existing text
    CharBuffer cb = getCharBuffer();
    // Starts measuring with the first run's font, because the first record is not created through
    // addLine(dc, ...).
    setFont(dc, getFont(0));
    LineItem li = getLine(0);
    li.m_iStart = 0;
    li.m_iEnd   = 0;
    li.m_iWidth  = 0;
    li.m_iHeight = 0;
    li.m_bEndOfPara = false;
    li.m_iNumSpaces = 0;

    // set once the current line holds at least one word that fits
    boolean bRecalcNeeded = false;

    for (int iStart = 0; ;)
    {
      // The high half is the last position of the word and the low half is where the next word
      // starts.
      long lValue = getNextWordBreak(cb, iStart, iFlags);
      int  iEndBreak   = getHighInt(lValue);
      int  iStartBreak = getLowInt(lValue);
      // Measures from the line start through this word, so the width includes the earlier words
      // and the spaces between them.
      lValue = getTextExtent(dc, li.m_iStart, iEndBreak, iFlags);

      int iTextWidth = getLowInt(lValue);
      int iTextHeight = getHighInt(lValue);
      
      if (isLineWidthGreater(dc, iTextWidth, iWidth, iHeight))
      {
        if (bRecalcNeeded)
        {
          // Commits the line without the word and loops again with the same iStart, so the word is
          // measured again on the new line. Clearing the flag sends a word that still overflows to
          // the long-word branch instead of retrying forever.
          li = addLine(dc, li, iStart);
          bRecalcNeeded  = false;
          continue;
        }
        else
        {
          // char wrap?
          if (m_Model.isCharacterWrap())
          {
            // find the first character that fits on the line
            lValue = getTextExtent(dc, li.m_iStart, li.m_iStart, iFlags);
            // The line keeps at least its first position even if that position alone is too wide,
            // which guarantees each pass moves forward.
            li.m_iEnd = li.m_iStart;
            li.m_iWidth   = getLowInt(lValue);
            li.m_iHeight  = getHighInt(lValue);
            li.m_bEndOfPara  = false;
            li.m_iNumSpaces = 0;

            for (int iPos = getNextChar(li.m_iStart, iFlags)-1; iPos < cb.m_nLength;)
            {
              lValue = getTextExtent(dc, li.m_iStart, iPos, iFlags);
              // Stops before the cluster that would make the line longer than the limit.
              if (isLineWidthGreater(dc, getLowInt(lValue), iWidth, iHeight))
                break;

              li.m_iEnd = iPos;
              li.m_iWidth   = getLowInt(lValue);
              li.m_iHeight  = getHighInt(lValue);

              iPos++;

              // don't want to finish the loop with a too long line item
              if (iPos >= cb.m_nLength)
              {
                addLine(li);
                return;
              }

              iPos = getNextChar(iPos, iFlags)-1;

              // An exact fit closes the line after this cluster.
              if (isLineWidthEqual(dc, getLowInt(lValue), iWidth, iHeight))
                break;

            }

            // The next line starts after the last position placed. The continue statement finds
            // the word break again from there.
            iStart = li.m_iEnd+1;
            li = addLine(dc, li, iStart);
            if (iStart >= cb.m_nLength)
              return;
            else
              continue;
          }

          // Without character wrap, the whole overlong word stays on its own line.
          li.m_iEnd   = iEndBreak;
          li.m_iWidth  = iTextWidth;
          li.m_iHeight = iTextHeight;
          // The line ends a paragraph when the character just before the next start is a break
          // character. Example: with "ab\r\n" the next start is 4 and position 3 holds \n.
          li.m_bEndOfPara = (iStartBreak - 1 >= 0 && iStartBreak - 1 < cb.m_nLength && (cb.m_chars[iStartBreak-1] == '\n' || cb.m_chars[iStartBreak-1] == '\r'));
        }
        // If nothing follows the word, the line is added and layout ends. Otherwise the next line
        // starts at the next word.
        if (iStartBreak >= cb.m_nLength)
        {
          addLine(li);
          return;
        }
        iStart = iStartBreak;
        li = addLine(dc, li, iStartBreak);
      }
      else
      {

        // The word fits, so the line now holds fitting text and a later overflow commits it and
        // retries.
        bRecalcNeeded = true;

        li.m_iEnd   = iEndBreak;

        // a line holding only a line break is empty
        if (li.m_iStart == li.m_iEnd && (cb.m_chars[li.m_iStart] == '\n' || cb.m_chars[li.m_iStart] == '\r'))
          li.m_iEnd = -1;

        li.m_iWidth  = iTextWidth;
        li.m_iHeight = iTextHeight;
        li.m_bEndOfPara = (iStartBreak - 1 >= 0 && iStartBreak - 1 < cb.m_nLength && (cb.m_chars[iStartBreak-1] == '\n' || cb.m_chars[iStartBreak-1] == '\r'));

        // When the buffer ends with a hard return, one more line is added for the empty paragraph
        // after it. That line is given the break character's height, so the trailing empty line
        // still takes vertical space.
        if (iStartBreak >= cb.m_nLength)
        {
          if (li.m_bEndOfPara)
          {
            li = addLine(dc, li, iStartBreak-1);
            lValue = getTextExtent(dc, iStartBreak-1, iStartBreak-1, iFlags);
            li.m_iHeight = getHighInt(lValue);
            addLine(li);
          }
          else
            addLine(li);
          return;
        }

        // A hard return or an exact fit closes the line now. Otherwise the next word is appended
        // to the same record.
        if (li.m_bEndOfPara || isLineWidthEqual(dc, iTextWidth, iWidth, iHeight))
        {
          li            = addLine(dc, li, iStartBreak);
          bRecalcNeeded = false;
        }
        iStart = iStartBreak;
      }
    }
  }

  private int getLogPixelsX(DC dc)
  {
    // Returns 0 with neither a DC nor a TextLayout. hasChanged compares this value against the one
    // stored at the last relayout.
    if (dc != null)
      return dc.getLogPixelsX();
    else if (m_TextLayout != null)
      return m_TextLayout.getLogPixelsX();
    else
      return 0;
  }

  private int getLogPixelsY(DC dc)
  {
    if (dc != null)
      return dc.getLogPixelsY();
    else if (m_TextLayout != null)
      return m_TextLayout.getLogPixelsY();
    else
      return 0;
  }

  /**
   * Rebuilds m_Lines when hasChanged reports a change. For 90-degree rotations the box dimensions
   * are swapped, so lines are limited by the box height. Example: a 200 by 50 box drawn clockwise
   * wraps lines at 50.
   */
  private void relayout(DC dc, int iWidth, int iHeight)
  {
    if (hasChanged(dc, iWidth, iHeight))
    {
      // if vertical mode, reset "iWidth" and "iHeight"
      switch (getOrientationType(dc))
      {
      case MFTextStyle.eCounterClockwise:
      case MFTextStyle.eClockwise:
        int iTmp = iWidth;
        iWidth = iHeight;
        iHeight = iTmp;
        break;
      }

      // keep track of the current logpixelsx and logpixelsy
      m_iPixelsX = getLogPixelsX(dc);
      m_iPixelsY = getLogPixelsY(dc);

      // keep track of the last size
      m_iWidth  = iWidth;
      m_iHeight = iHeight;

      // Every dirty bit is cleared before the layout, and the line count is reset, so getLine
      // hands back the old records in order.
      m_iDirty  = 0;
      m_iNumLines = 0;

      m_iLayoutWidth = iWidth;

      // done to get ClassInfo before the transform
      int [] iClassInfo1 = null;

      // Layout always starts from the base model, so a model chosen by an earlier transform does
      // not feed into the new line split.
      m_Model = m_BaseModel;
		
      boolean		bTransform = false;
      
      // Empty text produces no lines and leaves the class flags null.
      if (getCharBuffer() != null && getCharBuffer().m_nLength > 0)
      {
        iClassInfo1 = getTextLayoutInfo(getCharBuffer());
        // Element 0 of the class flag array is read as flags that describe the whole text.
        int iFlags = iClassInfo1[0]; 
        // shaped text, or native digits with digit substitution, needs a transform
        if ((iFlags & TextLayoutInfo.kHasBidiText) != 0 ||
            (iFlags & TextLayoutInfo.kHasDigits) != 0 && m_bDigitSubstitution)
        {
          bTransform = true;
        }

        // Word wrap is checked first. When both wraps are set, as the raw-buffer drawText sets
        // them, character wrap only splits words that are too long for a line.
        if (m_Model.isWordWrap())
          layoutWordWrap(dc, iWidth, iHeight, iClassInfo1);
        else if (m_Model.isCharacterWrap())
          layoutCharacterWrap(dc, iWidth, iHeight, iClassInfo1);
        else
          layoutNoWrap(dc, iWidth, iHeight, iClassInfo1);
      }

      // Trims the array and fills in space counts and ascents, which the drawing code needs.
      shrinkLines(dc, iClassInfo1);

      // The transform runs after the lines exist, and receives this view and the same class flags.
      if (bTransform)
        getTextLayoutInfo().transformText(this, iClassInfo1);
    }
  }

  /**
   * Draws one line range run by run. The baseline sits at the line top plus its ascent, and x
   * advances by each run's width. The advance is skipped after the last run.
   */
  private void drawHorzLine(DC dc, int iX, int iY, int iStart, int iEnd, int iAscent)
  {
    CharBuffer cb = getCharBuffer();
    iY += iAscent;
    for (; iStart <= iEnd; iStart = Math.min(iEnd, getEnd(iStart))+1)
    {
      setFontForPos(dc, iStart);
      dc.drawChars(cb, iStart, Math.min(iEnd, getEnd(iStart))-iStart+1, iX, iY);

      if (Math.min(iEnd, getEnd(iStart)) < iEnd)
        iX += getTextWidth(dc, iStart, Math.min(iEnd, getEnd(iStart)));
    }
  }

  private void drawHorzLine(DC dc, int iX, int iY, int i)
  {
    // Draws line i using its stored range and ascent.
    drawHorzLine(dc, iX, iY, m_Lines[i].m_iStart, m_Lines[i].m_iEnd, m_Lines[i].m_iAscent);
  }

  /**
   * Returns the first whitespace position from iPos through iMax, or iMax when there is none, so
   * each justified segment ends at a space (inclusive) or at the line end.
   */
  private int getNextSpace(int iPos, int iMax, int [] iClassInfo1)
  {
    for (; iPos <= iMax; iPos++)
      if ((iClassInfo1[iPos] & TextLayoutInfo.kWhiteSpaceChar) != 0)
        return iPos;
    return iMax;
  }

  /**
   * Draws line i stretched to iWidth by adding space after whitespace characters. The line is
   * drawn normally when it has no spaces, already has that width, or ends a paragraph.
   */
  private void drawHorzLineJustify(DC dc, int iX, int iY, int i,  int iWidth)
  {
    if (m_Lines[i].m_iNumSpaces <= 0 || 
        iWidth == m_Lines[i].m_iWidth || 
        m_Lines[i].m_bEndOfPara)
    {
      drawHorzLine(dc, iX, iY, i);
      return;
    }
    int iStart = m_Lines[i].m_iStart;
    int iEnd   = m_Lines[i].m_iEnd;

    CharBuffer cb = getCharBuffer();
    int [] iClassInfo1 = getTextLayoutInfo(cb);

    iY += m_Lines[i].m_iAscent;

    int iSpaceWidthExtra = (iWidth - m_Lines[i].m_iWidth) / m_Lines[i].m_iNumSpaces;
    int iRemainder       = (iWidth - m_Lines[i].m_iWidth) % m_Lines[i].m_iNumSpaces;

    // draw the text one segment at a time
    int iPos;
    // Each segment ends at the nearest of the next space, the line end and the font run end.
    for (; iStart <= iEnd; iStart = Math.min(iPos, Math.min(iEnd, getEnd(iStart)))+1)
    {
      iPos = getNextSpace(iStart, iEnd, iClassInfo1);

      // draw one line segment
      setFontForPos(dc, iStart);
      dc.drawChars(cb, iStart, Math.min(iPos, Math.min(iEnd, getEnd(iStart)))-iStart+1, iX, iY);

      // get the next position
      if (Math.min(iPos, Math.min(iEnd, getEnd(iStart))) < iEnd)
      {
        iX += getTextWidth(dc, iStart, Math.min(iPos, Math.min(iEnd, getEnd(iStart))));
        // Extra space is added only when the segment ended at the space itself, not at a font run
        // boundary.
        if (Math.min(iPos, Math.min(iEnd, getEnd(iStart))) == iPos)
        {
          iX += iSpaceWidthExtra;
          if (iRemainder > 0)
          {
            iX++;
            iRemainder--;
          }
        }

      }
    }
  }

  /**
   * Draws every line horizontally. Vertical alignment sets the first top, or the gaps between
   * lines when justified. Horizontal alignment positions each line. Example: centered in a 100 box
   * with 60 of lines, the top moves down 20.
   */
  private void drawHorz(DC dc, int iLeft, int iTop, int iWidth, int iHeight)
  {
    // if vertical alignment is justify
    int iLineSpacing = 0;
    int iRemainder   = 0;
    int iVertAlign   = m_Model.getVerticalAlignment();
    int iHorzAlign   = m_Model.getHorizontalAlignment();
    // 0 = top
    if (iVertAlign != 0)
    {
      int iOrigTop = iTop;
      int iTotal   = 0;
      for (int i = 0; i < m_Lines.length; i++)
        iTotal += m_Lines[i].m_iHeight;

      // set the top of the text
      switch (iVertAlign)
      {
      case 2: // bottom
        iTop += iHeight - iTotal;
        break;
      case 1: // center
        iTop += (iHeight - iTotal) / 2;
        break;
      // Justify splits the spare height over the gaps. Example: height 101, total 60, 3 lines
      // gives gaps of 20, with 1 extra pixel after the first line.
      case 3: // justify
        if (m_Lines.length > 1)
        {
          iLineSpacing = (iHeight - iTotal) / (m_Lines.length-1);
          iRemainder   = (iHeight - iTotal) % (m_Lines.length-1);
          // Negative spacing is clamped to zero so that lines never overlap when the text is
          // taller than the box.
          if (iLineSpacing < 0)
          {
            iLineSpacing = iRemainder = 0;
          }
        }
        break;
      }
      // When the lines are taller than the box, the shift would move the first line above the box
      // top. With top line adjustment the first line stays at the original top.
      if (iOrigTop > iTop && m_Model.isTopLineAdjustment())
        iTop = iOrigTop;
    }

    for (int i = 0; i < m_Lines.length; i++)
    {
      // set the left of the current line
      switch (iHorzAlign)
      {
      case 1: // left
        drawHorzLine(dc, iLeft, iTop, i);
        break;
      case 3: // right
        drawHorzLine(dc, iLeft + iWidth - m_Lines[i].m_iWidth, iTop, i);
        break;
      case 2: // center
        drawHorzLine(dc, iLeft + (iWidth - m_Lines[i].m_iWidth)/2, iTop, i);
        break;
      case 5: // justify
        drawHorzLineJustify(dc, iLeft, iTop, i, iWidth);
        break;
      }

      // Each line moves down by its height plus the gap. The remainder pixels go to the first
      // gaps.
      iTop    += m_Lines[i].m_iHeight+iLineSpacing;
      if (iRemainder > 0)
      {
        iTop++;
        iRemainder--;
      }
      
    }
  }

  /**
   * Draws a line turned a quarter turn. iSign is +1 for clockwise text running down and -1 for
   * counterclockwise text running up. The line is pushed across by its ascent, and y advances by
   * each run's width in the direction of iSign.
   */
  private void drawVertLine(DC dc, int iX, int iY, int i, int iSign)
  {
    int iStart = m_Lines[i].m_iStart;
    int iEnd   = m_Lines[i].m_iEnd;

    CharBuffer cb = getCharBuffer();
    iX-= iSign*m_Lines[i].m_iAscent;

    // draw the text one segment at a time
    for (; iStart <= iEnd; iStart = Math.min(iEnd, getEnd(iStart))+1)
    {
      // draw one line segment
      setFontForPos(dc, iStart);
      dc.drawChars(cb, iStart, Math.min(iEnd, getEnd(iStart))-iStart+1, iX, iY, iSign*Math.PI/2.0);

      // get the next position
      if (Math.min(iEnd, getEnd(iStart)) < iEnd)
        iY += iSign*getTextWidth(dc, iStart, Math.min(iEnd, getEnd(iStart)));
    }
  }

  /**
   * Works like drawHorzLineJustify, but the line width is compared with the box height and the
   * extra space is applied along y in the direction of iSign.
   */
  private void drawVertLineJustify(DC dc, int iX, int iY, int i, int iHeight, int iSign)
  {
    if (m_Lines[i].m_iNumSpaces <= 0 || 
        iHeight == m_Lines[i].m_iWidth || 
        m_Lines[i].m_bEndOfPara)
    {
      drawVertLine(dc, iX, iY, i, iSign);
      return;
    }
    int iStart = m_Lines[i].m_iStart;
    int iEnd   = m_Lines[i].m_iEnd;

    CharBuffer cb = getCharBuffer();
    int [] iClassInfo1 = getTextLayoutInfo(cb);

    iX -= iSign*m_Lines[i].m_iAscent;

    // The extra space carries the sign, and each remainder pixel moves one step in the same
    // direction.
    int iSpaceHeightExtra = iSign*((iHeight - m_Lines[i].m_iWidth) / m_Lines[i].m_iNumSpaces);
    int iRemainder              = (iHeight - m_Lines[i].m_iWidth) % m_Lines[i].m_iNumSpaces;

    // draw the text one segment at a time
    int iPos;
    for (; iStart <= iEnd; iStart = Math.min(iPos, Math.min(iEnd, getEnd(iStart))) + 1)
    {
      iPos = getNextSpace(iStart, iEnd, iClassInfo1);

      // draw one line segment
      setFontForPos(dc, iStart);
      dc.drawChars(cb, iStart, Math.min(iPos, Math.min(iEnd, getEnd(iStart)))-iStart+1, iX, iY, iSign*Math.PI/2.0);

      // get the next position
      if (Math.min(iPos, Math.min(iEnd, getEnd(iStart))) < iEnd)
      {
        iY += iSign*getTextWidth(dc, iStart, Math.min(iPos, Math.min(iEnd, getEnd(iStart))));
        if (Math.min(iPos, Math.min(iEnd, getEnd(iStart))) == iPos)
        {
          iY += iSpaceHeightExtra;
          if (iRemainder > 0)
          {
            iY += iSign;
            iRemainder--;
          }
        }

      }
    }
  }

  /**
   * Draws turned lines stacked across x. Each next line is placed -iSign times its height further
   * on, so clockwise text moves left from the right edge and counterclockwise text moves right
   * from the left edge.
   */
  private void drawVert(DC dc, int iX, int iY, int iWidth, int iHeight, int iSign)
  {
    // if vertical alignment is justify
    int iLineSpacing = 0;
    int iRemainder   = 0;
    int iVertAlign   = m_Model.getVerticalAlignment();
    int iHorzAlign   = m_Model.getHorizontalAlignment();
    int iTotal       = 0;

    for (int i = 0; i < m_Lines.length; i++)
      iTotal += m_Lines[i].m_iHeight;

    int iOrigX = iX;

    // set the left of the current line
    switch (iHorzAlign)
    {
    case 1: // left
      if (iSign == 1)
        iX -= iWidth - iTotal;
      break;
    case 3: // right
      if (iSign != 1)
        iX += iWidth - iTotal;
      break;
    case 2: // center
      iX -= iSign*((iWidth - iTotal) / 2);
      break;
    // Justify spreads the spare width over the gaps between lines. Negative spacing is not clamped
    // here.
    case 5: // justify
      if (m_Lines.length > 1)
      {
        iLineSpacing = (iWidth - iTotal) / (m_Lines.length-1);
        iRemainder   = (iWidth - iTotal) % (m_Lines.length-1);
      }
      break;
    }

    // When the block is wider than the box, alignment would push the start past the edge it began
    // at. With top line adjustment the start is kept at that edge.
    if (m_Model.isTopLineAdjustment())
    {
      if (iSign == 1)
      {
        if (iOrigX < iX)
          iX = iOrigX;
      }
      else
      {
        if (iOrigX > iX)
          iX = iOrigX;
      }
    }

    for (int i = 0; i < m_Lines.length; i++)
    {
      // Positions each line along the text direction. Counterclockwise text starts at the bottom
      // and runs up, so top alignment lifts its start by the free length. Example: height 100 and
      // a 60-long line start 40 above the bottom.
      switch (iVertAlign)
      {
      case 0: // top
        if (iSign == 1)
          drawVertLine(dc, iX, iY, i, iSign);
        else
          drawVertLine(dc, iX, iY-(iHeight - m_Lines[i].m_iWidth), i, iSign);
        break;
      case 1: // center
        drawVertLine(dc, iX, iY + iSign*((iHeight - m_Lines[i].m_iWidth)/2), i, iSign);
        break;
      case 2: // bottom
        if (iSign == 1)
          drawVertLine(dc, iX, iY+(iHeight - m_Lines[i].m_iWidth), i, iSign);
        else
          drawVertLine(dc, iX, iY, i, iSign);
        break;
      case 3: // justify
        drawVertLineJustify(dc, iX, iY, i, iHeight, iSign);
        break;
      }

      // The x step moves against iSign, and the remainder pixels follow the same sign.
      iX    -= iSign*(m_Lines[i].m_iHeight+iLineSpacing);
      if (iRemainder > 0)
      {
        iX -= iSign;
        iRemainder--;
      }
    }
  }

  /**
   * Draws one column cluster by cluster. Clusters flagged kStrongRotatingChar are rotated in far
   * east locales. Extra justification space is added after any cluster that contains whitespace.
   */
  private void drawTop2BottomLine(DC dc, int iX, int iY, int i, int iWidth)
  {
    // The justification extras stay zero unless the line has spaces, differs from the target
    // length and does not end a paragraph.
    int iSpaceWidthExtra = 0;
    int iRemainder       = 0;

    if (m_Lines[i].m_iNumSpaces > 0 &&
        iWidth != m_Lines[i].m_iWidth &&
        !m_Lines[i].m_bEndOfPara)
    {
      iSpaceWidthExtra = (iWidth - m_Lines[i].m_iWidth) / m_Lines[i].m_iNumSpaces;
      iRemainder       = (iWidth - m_Lines[i].m_iWidth) % m_Lines[i].m_iNumSpaces;
    }

    int iStart    = m_Lines[i].m_iStart;
    int iEnd      = m_Lines[i].m_iEnd;
    // The column thickness is used to center each cluster across the column.
    int iLineHeight = m_Lines[i].m_iHeight;

    // Class flags are fetched again here because they decide rotation and whitespace for each
    // cluster.
    int[] m_ClassInfo1 = getTextLayoutInfo(getCharBuffer());
    // draw the formatted text one character at a time
    m_dRadians = -Math.PI/2.0;
    int iNext;
    for (; iStart <= iEnd; iStart = iNext+1)
    {
      // iNext is the last position of the cluster, clamped to the line end.
      iNext = Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1;
      long lValue = getTextExtentRegular(dc, iStart, Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1);
      if (m_bFarEast && (m_ClassInfo1[iStart] & TextLayoutInfo.kStrongRotatingChar) != 0)
      {
        // if vertical then rotate text
        drawRotatedLine(dc, iX + (iLineHeight - getLowInt(lValue))/2, iY, i, iStart, Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1, getMaxAscent(dc, iStart, Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1), m_ClassInfo1, iLineHeight);
      }
      else
      {
        drawHorzLine(dc, iX + (iLineHeight - getLowInt(lValue))/2, iY, iStart, Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1, getMaxAscent(dc, iStart, Math.min(getNextChar(iStart, m_ClassInfo1), iEnd+1)-1));
      }

      // The regular extent has the cluster height in its high half, so y moves down by that
      // height.
      iY += getHighInt(lValue);
      if (iSpaceWidthExtra != 0 || iRemainder != 0)
      {
        // add the extra space after a white space character
        boolean bTrailingSpace = false;
        // Scans the cluster for a whitespace character. iStart is advanced here, but the for
        // statement resets it from iNext afterwards.
        for (;;)
        {
          if (bTrailingSpace || iStart > iNext)
            break;
          bTrailingSpace = ((m_ClassInfo1[iStart++] & TextLayoutInfo.kWhiteSpaceChar) != 0);
        }
        if (bTrailingSpace)
        {
          iY += iSpaceWidthExtra;
          if (iRemainder > 0)
          {
            iRemainder--;
            iY++;
          }
        }
      }
    }
  }

  /**
   * Draws stacked text as columns. In far east locales the columns start at the right end of the
   * block and go right to left. Otherwise they go left to right. Left alignment outside far east
   * locales needs no offset.
   */
  private void drawTop2Bottom(DC dc, int iX, int iY, int iWidth, int iHeight)
  {
    // if horizontal alignment is justify
    int iLineSpacing = 0;
    int iRemainder   = 0;
    int iVertAlign   = m_Model.getVerticalAlignment();
    int iHorzAlign   = m_Model.getHorizontalAlignment();

    if (iHorzAlign != 1 || m_bFarEast)
    {
      int iOrigX = iX;
      int iTotal       = 0;
      for (int i = 0; i < m_Lines.length; i++)
        iTotal += m_Lines[i].m_iHeight;

      // far east columns are laid out from right to left
      if (m_bFarEast)
      {
        // The block's right end becomes the starting x, and each column steps left before it is
        // drawn.
        iX += iTotal;
        iOrigX = iX;
      }
      switch (iHorzAlign)
      {
      case 1: // left
        break;
      case 3: // right
        // Right and center alignment shift the block by the spare width. Example: box 100 with 40
        // of columns, centered, shifts 30.
        iX += iWidth - iTotal;
        break;
      case 2: // center
        iX += (iWidth - iTotal)/2;
        break;
      case 5: // justify
        if (m_Lines.length > 1)
        {
          iLineSpacing = (iWidth - iTotal) / (m_Lines.length-1);
          iRemainder       = (iWidth - iTotal) % (m_Lines.length-1);
        }
        break;
      }
      // With top line adjustment, the start is not moved left of its original place when the
      // columns are wider than the box.
      if (iOrigX > iX && m_Model.isTopLineAdjustment())
        iX = iOrigX;
    }

    for (int i = 0; i < m_Lines.length; i++)
    {
      int iStart = iY;
      int iTextWidth = m_Lines[i].m_iWidth;
      // Vertical alignment positions each column along its length. Justify instead passes the box
      // height as the target length, so drawTop2BottomLine spreads the extra at spaces.
      switch (iVertAlign)
      {
      case 0: // top
        break;
      case 1: // center
        iStart += (iHeight - m_Lines[i].m_iWidth) / 2;
        break;
      case 2: // bottom
        iStart += iHeight - m_Lines[i].m_iWidth;
        break;
      case 3: // justify
        iTextWidth = iHeight;
        break;
      }
      // The far east path steps left before drawing, because iX began at the right end of the
      // block.
      if (m_bFarEast)
      {
        iX -= m_Lines[i].m_iHeight+iLineSpacing;
        if (iRemainder > 0)
        {
          iX--;
          iRemainder--;
        }
        drawTop2BottomLine(dc, iX, iStart, i, iTextWidth);
      }
      else
      {
        drawTop2BottomLine(dc, iX, iStart, i, iTextWidth);
        iX += m_Lines[i].m_iHeight+iLineSpacing;
        if (iRemainder > 0)
        {
          iX++;
          iRemainder--;
        }
      }
    }
  }

  /**
   * Scratch rectangle shared by draw and getExtent for the fast path.
   */
  private Rect m_rctTemp = new Rect();

  /**
   * Draws the model into the box between beginFinalRendering and endFinalRendering. It measures
   * first, clips and optionally shortens text that does not fit, and then takes the fast path or
   * the orientation-specific layout.
   */
  public void draw(DC dc, int iX, int iY, int iWidth, int iHeight)
  {
    if (getCharBuffer() != null && getCharBuffer().toString().indexOf("hello") >= 0)
    {
      System.out.println("here");
    }

    dc.beginFinalRendering();
    try
    {
      // A missing model, empty text or a box smaller than 1 in either dimension draws nothing,
      // though the finally block still ends rendering.
      if (m_Model == null ||
          getCharBuffer() == null ||
          getCharBuffer().m_nLength < 1 ||
          iWidth < 1 ||
          iHeight < 1)
      {
        return;
      }

      // These calls may relayout and cache the extent as a side effect.
      int iTotalWidth  = getWidth(dc, iWidth, iHeight);
      int iTotalHeight = getHeight(dc, iWidth, iHeight);
      boolean bFit = iTotalWidth <= iWidth && iTotalHeight <= iHeight;
      boolean bIsEllipses = m_Model.isEllipses();
      if (!bFit)
      {
        dc.saveClip(iX, iY, iWidth, iHeight);

        // The ellipsis flag is turned off while getEllipseText measures and is restored
        // afterwards. The shortened text stays in the model's character buffer.
        if (bIsEllipses)
        {
          // shorten the string
          m_Model.setEllipses(false);
          getEllipseText(dc, iWidth, iHeight);
        }
      }

      // With no runs, fn is null and the DC's current font is used.
      if (canDoNormal(m_Model))
      {
        m_rctTemp.left = iX;
        m_rctTemp.top = iY;
        m_rctTemp.right = iX + iWidth;
        m_rctTemp.bottom = iY + iHeight;
        MFTextRuns runs = m_Model.getStyle() == null ? null : m_Model.getStyle().getRuns();
        Font fn = runs == null ? null : m_Model.getFont(0);
        drawNormal(dc, fn, m_rctTemp, m_Model.getHorizontalAlignment(), m_Model.getVerticalAlignment(), m_Model.getCharBuffer(), false);
      }
      else
      {
        switch (getOrientationType(dc))
        {
        case MFTextStyle.eNoOrientation: // horizontal
          relayout(dc, iWidth, iHeight);
          drawHorz(dc, iX, iY, iWidth, iHeight);
          break;
        case MFTextStyle.eTop2Bottom: // top to bottom
          relayout(dc, iWidth, iHeight);
          drawTop2Bottom(dc, iX, iY, iWidth, iHeight);
          break;
        // Counterclockwise text starts from the bottom-left corner and clockwise text from the
        // top-right corner, which matches the sign conventions of drawVert.
        case MFTextStyle.eCounterClockwise: // rotated up
          relayout(dc, iWidth, iHeight);
          drawVert(dc, iX, iY+iHeight, iWidth, iHeight, -1);
          break;
        case MFTextStyle.eClockwise: // rotated down
          relayout(dc, iWidth, iHeight);
          drawVert(dc, iX+iWidth, iY,  iWidth, iHeight, 1);
          break;
        default:
          // Angled text lays itself out through getExtent inside drawRotated.
          drawRotated(dc, iX, iY, iWidth, iHeight);
          break;
        }
      }

      if (!bFit)
      {
        dc.restoreClip();
        m_Model.setEllipses(bIsEllipses);
      }
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  /**
   * The flags are ignored and the box is placed at the origin.
   */
  public void draw(DC dc, int iWidth, int iHeight, int iFlags)
  {
    draw(dc, 0, 0, iWidth, iHeight);
  }

  /**
   * Reports a change when any dirty bit is set or the resolution differs. Otherwise only
   * word-wrapped text is sensitive to size, because only it re-breaks lines.
   */
  private boolean hasChanged(DC dc, int iLayoutWidth, int iLayoutHeight)
  {
    if (m_iDirty != 0 ||
        getLogPixelsX(dc) != m_iPixelsX ||
        getLogPixelsY(dc) != m_iPixelsY)
    {
      return true;
    }

    if (!m_Model.isWordWrap())
    {
      return false;
    }

    // The stored size was swapped for quarter turns, so the new size is swapped the same way
    // before comparing.
    switch (getOrientationType(dc))
    {
    case MFTextStyle.eCounterClockwise:
    case MFTextStyle.eClockwise:
      int iTmp = iLayoutWidth;
      iLayoutWidth = iLayoutHeight;
      iLayoutHeight = iTmp;
      break;
    }

    if (iLayoutWidth != m_iWidth ||
        iLayoutHeight != m_iHeight)
    {
      return true;
    }

    return false;
  }

  /**
	 * Retrieve the width of the drawing area for text.
	 * 
	 * @param dc
	 *            The DC to use in making text related calculations.
	 * 
	 * @return The width of the extent rectangle for the renderer.
	 */
  public int getWidth(DC dc, int iLayoutWidth, int iLayoutHeight)
  {
    // Returns the low half of getExtent, which can relayout and refresh the cache as a side
    // effect.
    dc.beginFinalRendering();

    try
    {
      return getLowInt(getExtent(dc, iLayoutWidth, iLayoutHeight));
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  /**
   * Retrieve the length of the drawing area for text.
   * 
   * @param dc
   *            The DC to use in making text related calculations.
   * 
   * @return The height of the extent rectangle for the renderer.
   */
  public int getHeight(DC dc, int iLayoutWidth, int iLayoutHeight)
  {
    // Returns the high half of getExtent, inside the same rendering bracket.
    dc.beginFinalRendering();

    try
    {
      return getHighInt(getExtent(dc, iLayoutWidth, iLayoutHeight));
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  /**
   * Rounds away from zero unless the value is within 0.00001 of an integer. Examples: 3.2 gives 4,
   * -3.2 gives -4, and 3.000001 gives 3.
   */
  private int roundUp(double d)
  {
    int i = (int)d;
    if (Math.abs(d - i) > 0.00001)
    {
      if (i > 0)
        i++;
      else
        i--;
    }
    return i;
  }

  private long getExtent(DC dc, int iLayoutWidth,
                                int iLayoutHeight)
  {
    return getExtent(dc, iLayoutWidth, iLayoutHeight, false);
  }

  /**
   * Returns the extent needed by the text, with height high and width low, and caches it in
   * m_lSize. When bClipVert is true, only whole lines that fit the available height (or width, for
   * turned text) are counted.
   */
  private long getExtent(DC dc, int iLayoutWidth,
                                int iLayoutHeight, boolean bClipVert)
  {
    if (m_Model == null || getCharBuffer() == null || getCharBuffer().m_nLength < 1)
    {
      // with no text, horizontal text still reports the height of its tallest font
      if (m_Model != null && m_Model.getNumFonts() != 0 &&
          getOrientationType(dc) == MFTextStyle.eNoOrientation)
      {
        setFont(dc, m_Model.getFont(0));
        int iWidth = getTextHeight(dc);
        int iFont = 1;
        for (; iFont < m_Model.getNumFonts(); iFont++)
        {
          setFont(dc, m_Model.getFont(iFont));
          if (getTextHeight(dc) > iWidth)
            iWidth = getTextHeight(dc);
        }
        return makeLong(iWidth, 0);
      }
      else
      {
        return 0;
      }
    }

    // The fast path measures a single line and ignores the layout size except as the rectangle's
    // origin.
    if (canDoNormal(m_Model))
    {
      m_rctTemp.left = 0;
      m_rctTemp.top = 0;
      m_rctTemp.right = iLayoutWidth;
      m_rctTemp.bottom = iLayoutHeight;

      calcNormal(dc, m_Model.getFont(0), m_rctTemp, m_Model.getCharBuffer(), 0, m_Model.getCharBuffer().m_nLength);

      return makeLong(m_rctTemp.bottom, m_rctTemp.right);
    }

    int iWidth;
    int iHeight;

    // Under word wrap, a layout dimension below 1 that limits the line length produces an empty
    // extent instead of a layout with no room.
    if (m_Model.isWordWrap())
    {
      switch (getOrientationType(dc))
      {
      case MFTextStyle.eNoOrientation:
        if (iLayoutWidth < 1)
          return 0;
        break;
      case MFTextStyle.eTop2Bottom:
      case MFTextStyle.eCounterClockwise:
      case MFTextStyle.eClockwise:
        if (iLayoutHeight < 1)
          return 0;
        break;
      default:
        if (iLayoutWidth < 1 || iLayoutHeight < 1)
          return 0;
        break;
      }
    }

    // Recomputes when the cache is invalid or hasChanged reports a change.
    if (m_lSize == -1 || hasChanged(dc, iLayoutWidth, iLayoutHeight))
    {
      iWidth = 0;
      iHeight = 0;

      // text rotated by an angle
      if (getOrientationType(dc) == MFTextStyle.eOrientationValue)
      {
        setFont(dc, m_Model.getFont(0));
        int iFontHeight = getTextHeight(dc);
        for (int iFont = 1; iFont < m_Model.getNumFonts(); iFont++)
        {
          setFont(dc, m_Model.getFont(iFont));
          if (getTextHeight(dc) > iFontHeight)
            iFontHeight = getTextHeight(dc);
        }

        int iAngle = getOrientationValue(dc);
        m_dRadians = iAngle * Math.PI / 180.0;
        m_dTangent = Math.tan(Math.abs(m_dRadians));
        m_dSine = Math.sin(Math.abs(m_dRadians));
        m_dCosine = Math.cos(Math.abs(m_dRadians));

        // The longest line is the box diagonal at the text angle, shortened by the tallest font
        // height. Example: 45 degrees, a 100 by 100 box and font height 10 give 92.93 on each side
        // and a layout length of 131.
        double dX = iLayoutHeight / m_dTangent;
        double dY = iLayoutHeight;
        if (dX > iLayoutWidth)
        {
          dX = iLayoutWidth;
          dY = dX * m_dTangent;
        }
        dX -= m_dSine * iFontHeight;
        dY -= m_dCosine * iFontHeight;
        iLayoutWidth = (int)(Math.sqrt(dX * dX + dY * dY));
        // Height is effectively unlimited, so only the line length limits the angled layout.
        iLayoutHeight = 1073741823;

        relayout(dc, iLayoutWidth, iLayoutHeight);
        // calculate the boundaries
        double dSum = 0;
        iHeight = iWidth = 0;

        // For positive angles, dSum tracks the across-offset of each line start: its own thickness
        // times the sine, plus the next line's height times cos/tan. Width is the farthest reach
        // of any line, and height is the largest rotated bounding height of one line.
        if (m_dRadians > 0)
        {
          for (int i = 0; i < m_Lines.length; i++)
          {
            dSum += m_Lines[i].m_iHeight * m_dSine;
            int iTmp = roundUp(dSum + m_Lines[i].m_iWidth * m_dCosine);
            if (iTmp > iWidth)
              iWidth = iTmp;
            if (i < m_Lines.length - 1)
              dSum += m_Lines[i].m_iHeight * m_dCosine / m_dTangent;
            iTmp = roundUp(m_Lines[i].m_iWidth * m_dSine + m_Lines[i].m_iHeight * m_dCosine);
            if (iTmp > iHeight)
              iHeight = iTmp;
          }
          this.m_iActualLineHeight = (int)(dSum+0.5);
          this.m_iOffset = (int)(m_Lines[0].m_iHeight  * m_dCosine / m_dTangent + 0.5);
        }
        else
        {
          // Negative angles mirror the same sums, taking lines from the last to the first.
          for (int i = m_Lines.length-1; i >= 0; i--)
          {
            dSum += m_Lines[i].m_iHeight * m_dSine;
            int iTmp = roundUp(dSum + m_Lines[i].m_iWidth * m_dCosine);
            if (iTmp > iWidth)
              iWidth = iTmp;

            if (i > 0)
              dSum += m_Lines[i-1].m_iHeight * m_dCosine / m_dTangent;

            iTmp = roundUp(m_Lines[i].m_iWidth * m_dSine + m_Lines[i].m_iHeight * m_dCosine);
            if (iTmp > iHeight)
              iHeight = iTmp;
          }
          this.m_iActualLineHeight = (int)(dSum+0.5);
          this.m_iOffset = (int)(m_Lines[m_Lines.length-1].m_iHeight * m_dCosine / m_dTangent + 0.5);
        }
      }
      else
      {
        // Initialize offset.  It is only set for rotated text.
        m_iOffset = 0;

        // if recalculation is needed
        relayout(dc, iLayoutWidth, iLayoutHeight);
        switch (getOrientationType(dc))
        {
        case MFTextStyle.eNoOrientation:
          // Horizontal extent sums the line heights and keeps the widest line. Under bClipVert it
          // stops before the first line that overflows, always keeping the first. Example: three
          // 20-high lines in 50 give 40.
          for (int i = 0; i < m_Lines.length; i++)
          {
            iHeight += m_Lines[i].m_iHeight;
            if (bClipVert && iHeight > iLayoutHeight && i > 0)
            {
              iHeight -= m_Lines[i].m_iHeight;
              break;
            }
            iWidth = m_Lines[i].m_iWidth > iWidth ? m_Lines[i].m_iWidth : iWidth;
          }
          this.m_iActualLineHeight = iHeight;
          break;
        case MFTextStyle.eTop2Bottom:
        case MFTextStyle.eCounterClockwise:
        case MFTextStyle.eClockwise:
          // For stacked and turned text the roles swap: line heights sum across, and the longest
          // line sets the height.
          for (int i = 0; i < m_Lines.length; i++)
          {
            iWidth += m_Lines[i].m_iHeight;
            if (bClipVert && iWidth > iLayoutWidth && i > 0)
            {
              iWidth -= m_Lines[i].m_iHeight;
              break;
            }
            iHeight = m_Lines[i].m_iWidth > iHeight ? m_Lines[i].m_iWidth : iHeight;
          }
          this.m_iActualLineHeight = iWidth;
          break;
        }
      }

      // The cache stores height high and width low.
      m_lSize = makeLong(iHeight, iWidth);
    }

    return m_lSize;
  }

  /**
   * Shorten the text with an ellipsis so that it fits inside the provided size if possible.
   * 
   * @param dc
   *            The DC to use in making text related calculations.
   * @param iWidth
   *            The width of the available drawing area.
   * @param iHeight
   *            The height of the available drawing area.
   */
  public void getEllipseText(DC dc, int iWidth, int iHeight)
  {
    int iTotalWidth  = getWidth(dc, iWidth, iHeight);
    int iTotalHeight = getHeight(dc, iWidth, iHeight);

    if (iTotalWidth > iWidth || iTotalHeight > iHeight)
    {
      // Shortens along the dimension with the larger overshoot, and measures only that dimension
      // with the other one unbounded. Example: 300 by 40 text in a 100 by 40 box compares widths.
      boolean bVerticalClip = Math.abs(iTotalWidth - iWidth) < Math.abs(iTotalHeight - iHeight);
      
      CharBuffer cb = getCharBuffer();
      
      String sFullText = cb.toString();
      
      int iLow = 0;
      int iHigh = cb.length()-1;
      while (iLow <= iHigh)
      {
        // Binary search over the last kept index. The buffer becomes prefix plus "...", and every
        // cache is invalidated so the measurement sees the new text.
        int iPos = (iLow + iHigh) / 2;
        
        
        // update the string
        m_lSize = -1;
        setDirty(0xff);
        cb.init(sFullText.substring(0, iPos+1));
        cb.append("...");
        
        if (bVerticalClip)
        {
          int iTextHeight = getHeight(dc, iWidth, 1073741823);
          // An exact match ends the search, with iLow one past the match.
          if (iTextHeight == iHeight)
          {
            iLow = iPos+1;
            iHigh = iPos;
            break;
          }
          else if (iTextHeight > iHeight)
            iHigh = iPos - 1;
          else
            iLow = iPos + 1;
        }
        else
        {
          int iTextWidth = getWidth(dc, 1073741823, iHeight);
          if (iTextWidth == iWidth)
          {
            iLow = iPos+1;
            iHigh = iPos;
            break;
          }
          else if (iTextWidth > iWidth)
            iHigh = iPos - 1;
          else
            iLow = iPos + 1;
        }
      }

      // A linear scan starts at the lower search bound (at least 1) and grows the prefix until it
      // overflows. Example: if 5 characters plus the ellipsis fit and 6 do not, the loop stops at
      // 6 and the final text keeps 5. If it stops at 1, only "..." remains.
      iLow = Math.min(iLow, iHigh);
      if (iLow < 1)
        iLow = 1;
      iHigh = sFullText.length()-1;

      for (;iLow <= iHigh; iLow++)
      {

        // update the string
        m_lSize = -1;
        setDirty(0xff);
        cb.init(sFullText.substring(0, iLow));
        cb.append("...");
        
        if (bVerticalClip)
        {
          int iTextHeight = getHeight(dc, iWidth, 1073741823);
          if (iTextHeight > iHeight)
            break;
        }
        else
        {
          int iTextWidth = getWidth(dc, 1073741823, iHeight);
          if (iTextWidth > iWidth)
            break;
        }
      }

      m_lSize = -1;
      setDirty(0xff);
      cb.init(sFullText.substring(0, iLow-1));
      cb.append("...");
    }
  }

  private void drawRotatedLine(DC dc, double dX, double dY, int i, int []iClassInfo1, int iAvailWidth)
  {
    // Draws line i over its full range, with the line height passed as the line height argument.
    drawRotatedLine(dc, dX, dY, i, m_Lines[i].m_iStart, m_Lines[i].m_iEnd, m_Lines[i].m_iHeight, iClassInfo1, iAvailWidth);
  }

  /**
   * Draws a range along the text angle. Each segment is drawn at the negated angle, and the pen
   * moves by width times the sine in x and by width times the cosine in y, upward for positive
   * angles and downward for negative ones.
   */
  private void drawRotatedLine(DC dc, double dX, double dY, int l, int iStart, int iEnd, int nLineHeight, int [] iClassInfo1, int iAvailWidth)
  {
    CharBuffer cb = getCharBuffer();

    int iRemainder       = 0;
    int iSpaceWidthExtra = 0;

    int nWidth = 0;

    int iHorzJustify = m_Model.getHorizontalAlignment();
    // 3 = right, 2 = center
    if (iHorzJustify == 3 || iHorzJustify == 2)
    {
      if (m_Lines.length > 1)
      {
        double dShift = iAvailWidth - m_Lines[l].m_iWidth;
        if (iHorzJustify == 2)
          dShift = dShift / 2;
        dX += dShift * m_dSine;
        if (getOrientationValue(dc) >= 0)
          dY -= dShift * m_dCosine;
        else
          dY += dShift * m_dCosine;
      }
    }
    else if (iHorzJustify == 5)
    {
      if (m_Lines[l].m_iNumSpaces >= 1)
      {
        iSpaceWidthExtra = (m_iLayoutWidth - m_Lines[l].m_iWidth) / m_Lines[l].m_iNumSpaces;
        iRemainder       = (m_iLayoutWidth - m_Lines[l].m_iWidth) % m_Lines[l].m_iNumSpaces;
      }
    }

    // draw the text one segment at a time
    int iSegEnd;
    for (; iStart <= iEnd; iStart = iSegEnd+1)
    {
      iSegEnd = Math.min(iEnd, getEnd(iStart));
      int iPos = -1;
      // Segments are split at spaces only when there is justification spacing to add.
      if (iRemainder != 0 || iSpaceWidthExtra != 0)
      {
        iPos = getNextSpace(iStart, iEnd, iClassInfo1);
        iSegEnd = Math.min(iPos, iSegEnd);
      }

      // draw one line segment
      setFontForPos(dc, iStart);
      // Coordinates are rounded to the nearest pixel only when drawing, so the double position
      // does not drift from rounding.
      dc.drawChars(cb, iStart, iSegEnd-iStart+1, (int)(dX + 0.5), (int)(dY + 0.5), -m_dRadians);

      // get the next position
      if (iSegEnd < iEnd)
      {
        nWidth = getTextWidth(dc, iStart, iSegEnd);
        dX += nWidth * m_dSine;
        if (m_dRadians > 0)
          dY -= nWidth*m_dCosine;
        else
          dY += nWidth*m_dCosine;

        // Extra space is added only when the segment ended at the space.
        if (iSegEnd == iPos)
        {
          if (iSpaceWidthExtra != 0)
          {
            dX += iSpaceWidthExtra * m_dSine;
            if (m_dRadians > 0)
              dY -= iSpaceWidthExtra * m_dCosine;
            else
              dY += iSpaceWidthExtra * m_dCosine;
          }
          if (iRemainder > 0)
          {
            dX +=  m_dSine;
            if (m_dRadians > 0)
              dY -=  m_dCosine;
            else
              dY +=  m_dCosine;
            iRemainder--;
          }
        }

      }
    }
  }

  /**
   * Places and draws angled lines. getExtent runs first, which lays the text out and sets the
   * trigonometry fields and line records.
   */
  private void drawRotated(DC dc, int iX, int iY, int iWidth, int iHeight)
  {
    long lVal = getExtent(dc, iWidth, iHeight);
    int nWidth = getLowInt(lVal);
    int nHeight = getHighInt(lVal);

    int [] iClassInfo1 = getTextLayoutInfo(getCharBuffer());

    // if horizontal alignment is justify
    double dPos;
    double dY = iY;
    int iLineSpacing = 0;
    int iRemainder   = 0;

    int nDeg = getOrientationValue(dc);
    // For non-negative angles the starting y is the lower edge of the placement. Example: center
    // with box 100 and text 60 starts at 80.
    switch (m_Model.getVerticalAlignment())
    {
    case 3: // justify
      if (nDeg >= 0)
        dY += iHeight;
      break;
    case 2: // bottom

      dPos = nDeg >= 0 ? iHeight : iHeight - nHeight;
      dY += dPos;
      break;
    case 1: // center

      dPos = nDeg >= 0 ? iHeight - (iHeight - nHeight) / 2 : (iHeight - nHeight) / 2;
      dY += dPos;
      break;
    case 0: // top
      if (nDeg >= 0)
        dY += nHeight;
      break;
    default:
      break;
    }

    switch (m_Model.getHorizontalAlignment())
    {
    default:
    case 1: // left
      break;
    case 3: // right
      iX += iWidth - nWidth;
      break;
    case 2: // center
      iX += (iWidth - nWidth)/2;
      break;
    case 5: // justify; a text wider than the box gets no negative gap, so lines never overlap
      if (m_Lines.length > 1 && iWidth > nWidth)
      {
        iLineSpacing = (iWidth - nWidth) / (m_Lines.length-1);
        iRemainder   = (iWidth - nWidth) % (m_Lines.length-1);
      }
      break;
    }
    double dX = iX;

    // Non-negative angles draw from the first line to the last. Each start is moved by the line's
    // ascent and descent along the angle, and the next start moves by its thickness plus the
    // following line's cos/tan offset and any justify gap.
    if (nDeg >= 0)
    {
      for (int l = 0; l < m_Lines.length; l++)
      {
        int iVertDiff = m_Lines[l].m_iHeight - m_Lines[l].m_iAscent;
        drawRotatedLine(dc, dX + m_Lines[l].m_iAscent * m_dSine, dY - iVertDiff * m_dCosine, l, iClassInfo1, nWidth);
        if (l < m_Lines.length - 1)
        {
          dX += m_Lines[l].m_iHeight * m_dSine +
                       m_Lines[l+1].m_iHeight * m_dCosine / m_dTangent + iLineSpacing;
          if (iRemainder > 0)
          {
            dX++;
            iRemainder--;
          }
        }
      }
    }
    else
    {
      int l;
      // If the angle is negative, the lines are drawn from the last to the first
      // (the characters within one line still run left to right).
      for (l = m_Lines.length - 1; l >= 0; l--)
      {
        drawRotatedLine(dc, dX + (m_Lines[l].m_iHeight - m_Lines[l].m_iAscent) * m_dSine, dY + m_Lines[l].m_iAscent * m_dCosine, l, iClassInfo1, nWidth);
        if (l > 0)
        {
          dX += m_Lines[l].m_iHeight * m_dSine +
                       m_Lines[l-1].m_iHeight * m_dCosine / m_dTangent + iLineSpacing;
          if (iRemainder > 0)
          {
            dX++;
            iRemainder--;
          }
        }
      }
    }
  }

  /**
   * Created once and registered with this view through addView. Later calls reuse the same object.
   */
  private MFText getTempModel()
  {
    if (m_mdlTemp == null)
    {
      m_mdlTemp = new MFText();
      m_mdlTemp.addView(this);
    }
    return m_mdlTemp;
  }

  /**
   * Returns null when there is neither a DC nor a TextLayout.
   */
  private Font getCurrentFont(DC dc)
  {
    if (dc != null)
      return dc.getCurrentFont();
    else if (m_TextLayout != null)
      return m_TextLayout.getCurrentFont();
    else
    {
      return null;
    }
  }

  /**
   * Returns false with neither target, which makes getOrientationType treat every rotation except
   * stacking as horizontal.
   */
  private boolean canRotateText(DC dc)
  {
    if (dc != null)
      return dc.canRotateText();
    else if (m_TextLayout != null)
      return m_TextLayout.canRotateText();
    else
    {
      return false;
    }
  }

  // flags that request measuring the text instead of drawing it
  private static int m_iCalcMask = 0x0700F200;

  /**
   * Measures or draws a model into rc. The fast path returns the current font height with a low
   * half of 0. Otherwise the model is installed temporarily, and the result packs
   * m_iActualLineHeight and m_iOffset from the latest getExtent.
   */
  public long drawText(DC dc, MFText model, Rect rc, int iFlags)
  {    
    dc.beginFinalRendering();
    try
    {
      Font fn = null;
      if (canDoNormal(model))
      {
        MFTextRuns runs = model.getStyle() == null ? null : model.getStyle().getRuns();
        fn = runs == null ? null : model.getFont(0);
        if ((iFlags & m_iCalcMask) != 0)
        {
          calcNormal(dc, fn, rc, model.getCharBuffer(), 0, model.getCharBuffer().m_nLength);
        }
        else
        {
          drawNormal(dc, fn, rc, model.getHorizontalAlignment(), model.getVerticalAlignment(), model.getCharBuffer(), true);
        }
        return makeLong(getTextHeight(dc), 0);
      }

      m_Model = model;
      m_BaseModel = model;

      try
      {
        // Marks every bit dirty so that the layout and extent are rebuilt for this model.
        setDirty(0xffff);
        long    lValue;

        if ((iFlags & m_iCalcMask) != 0)
        {
          if ((iFlags & DC.CALCRECT) != 0)
          {
            // has to be there is width or height
            if ((rc.getWidth() > 0 || rc.getHeight() > 0))
            {
              // if width of the cell is zero, then unlimit the width.
              if (rc.getWidth() == 0)
              {
                iFlags = (iFlags & ~DC.CALCRECT) | DC.CALCWIDTHTHENHEIGHT;
              }
              // if height of the cell is zero, then unlimit the height.
              if (rc.getHeight() == 0)
              {
                iFlags = (iFlags & ~DC.CALCRECT) | DC.CALCHEIGHTTHENWIDTH;
              }
            }
          }

          // The first matching flag in this chain wins, so the order of the tests decides which
          // measurement applies.
          if ((iFlags & DC.CALCWIDTHONLY) != 0)
          {
            rc.right = rc.left + getWidth(dc, 1073741823, rc.getHeight());
          }
          else if ((iFlags & DC.CALCHEIGHTONLY) != 0)
          {
            rc.bottom = rc.top + getHeight(dc, rc.getWidth(), 1073741823);
            // Angled text also narrows the width by a best-fit search after its height is set.
            if (m_Model.getStyle().getOrientationValue() != 0)
            {
              calcBestFitWidth(dc, rc);
            }
          }
          else if ((iFlags & DC.CALCWIDTHTHENHEIGHT) != 0)
          {
            lValue = getExtent(dc, 1073741823, rc.getHeight());
            rc.right = rc.left + getLowInt(lValue);
            rc.bottom= rc.top + getHighInt(lValue);
          }
          else if ((iFlags & DC.CALCHEIGHTTHENWIDTH) != 0)
          {
            lValue = getExtent(dc, rc.getWidth(), 1073741823);
            rc.right = rc.left + getLowInt(lValue);
            rc.bottom= rc.top + getHighInt(lValue);
          }
          else if ((iFlags & DC.CALCRECT) != 0)
          {
            lValue = getExtent(dc, rc.getWidth(), rc.getHeight());
            // With CALCWIDTH both edges shrink to the extent. Otherwise only the bottom edge
            // moves.
            if ((iFlags & DC.CALCWIDTH) != 0)
            {
              // single element
              // Reduce the width & height to minimum bounding box
              rc.right = rc.left + getLowInt(lValue);
              rc.bottom= rc.top + getHighInt(lValue);
            }
            else
            {
              // multiple elements
              // Reduce the height to minimum bounding box
              rc.bottom= rc.top + getHighInt(lValue);
            }
          }
          else if ((iFlags & DC.CALCBESTFITWIDTH) != 0)
          {
            calcBestFitWidth(dc, rc);
          }
          else if ((iFlags & DC.CALCBESTFITHEIGHT) != 0)
          {
            calcBestFitHeight(dc, rc);
          }
          else if((iFlags & DC.CALCBESTFITRECT) != 0)
          {
            // Passing true counts only whole lines that fit inside rc.
            lValue = getExtent(dc, rc.getWidth(), rc.getHeight(), true);
            rc.right = rc.left + getLowInt(lValue);
            rc.bottom= rc.top + getHighInt(lValue);
          }
        }
        else
        {
          boolean bClip = false;
          // The clip is saved only when the measured extent exceeds rc.
          if ((iFlags & DC.CLIPRECT) != 0)
          {
            lValue = getExtent(dc, rc.getWidth(), rc.getHeight());
            // skip the clipping if rc is big enough by any chance
            if (getLowInt(lValue) > rc.getWidth() || getHighInt(lValue) > rc.getHeight())
              bClip = true;
          }

          if (bClip)
            dc.saveClip(rc);

          // draw
          draw(dc, rc.left, rc.top, rc.getWidth(), rc.getHeight());

          // only if the clip was saved
          if (bClip)
            dc.restoreClip();
        }
      }
      finally
      {
        // The models are cleared even if drawing throws, so the view keeps no reference to the
        // caller's model.
        m_Model = null;
        m_BaseModel = null;
      }

      return makeLong(m_iActualLineHeight, m_iOffset);
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  /**
   * Searches for a layout width (held in iBestHeight) that keeps the wrapped text within rc's
   * height while staying no narrower than it is tall. Measurement runs with an unlimited height,
   * the search runs over widths below rc's width, and rc is set to the extent at the chosen width.
   */
  private void calcBestFitHeight(DC dc, Rect rc)
  {
    int           iWidth = rc.getWidth();
    int           iHeight= rc.getHeight();
    int           iTmpX  = 1073741823;


      long lValue = getExtent(dc, iWidth, iTmpX);
      int l = getLowInt(lValue);
      int h = getHighInt(lValue);

      int iBestHeight = l;
      int lBound = 0;
      int rBound = iWidth-1;
      if (h < iHeight && l <= iWidth)
      {
        iBestHeight = iWidth;

        // binary search between lBound and rBound
        int iEst = lBound;
        // The binary search stops as soon as a result is wider than the width it was given.
        while (lBound <= rBound)
        {
          iEst = (lBound + rBound)/2;
          lValue = getExtent(dc, iEst, iTmpX);
          l = getLowInt(lValue);
          h = getHighInt(lValue);
          // Quit this calculating, it shouldn't occur.
          if (l > iEst)
          {
            break;
          }
          if (h <= iHeight && l >= h)
          {
            // Found
            if (iEst < iBestHeight)
            {
              iBestHeight = iEst;
            }
            rBound = iEst - 1;
          }
          else
          {
            lBound = iEst + 1;
          }
        }
      }
      else
      {
        iBestHeight = l;
      }

      // Step by step searching
      if (iBestHeight > h)
      {
        iBestHeight--;
        lValue = getExtent(dc, iBestHeight, iTmpX);
        l = getLowInt(lValue);
        h = getHighInt(lValue);
        while (h <= iHeight && iBestHeight > h)
        {
          iBestHeight--;
          lValue = getExtent(dc, iBestHeight, iTmpX);
          l = getLowInt(lValue);
          h = getHighInt(lValue);
        }
        iBestHeight++;
      }
      else if (iBestHeight < h)
      {
        iBestHeight = h;
      }

      lValue = getExtent(dc, iBestHeight, iTmpX);
      rc.right = rc.left + getLowInt(lValue);
      rc.bottom = rc.top + getHighInt(lValue);
  }

  /**
   * Mirror of calcBestFitHeight. It searches a layout height (held in iBestWidth) with an
   * unlimited width, keeping the result within rc's width and no shorter than it is wide.
   */
  private void calcBestFitWidth(DC dc, Rect rc)
  {
    int           iWidth = rc.getWidth();
    int           iHeight= rc.getHeight();
    int           iTmpX  = 1073741823;


      long lValue = getExtent(dc, iTmpX, iHeight);
      int l = getLowInt(lValue);
      int h = getHighInt(lValue);

      int iBestWidth = h;
      int lBound = 0;
      int rBound = iHeight-1;
      if (h <= iHeight && l < iWidth)
      {
        iBestWidth = iHeight;

        // binary search between lBound and rBound
        int iEst = lBound;
        // The binary search stops as soon as a result is taller than the height it was given.
        while (lBound <= rBound)
        {
          iEst = (lBound + rBound)/2;
          lValue = getExtent(dc, iTmpX, iEst);
          l = getLowInt(lValue);
          h = getHighInt(lValue);
          // Quit this calculating, it shouldn't occur.
          if (h > iEst)
          {
            break;
          }
          if (l <= iWidth && h >= l)
          {
            // Found
            if (iEst < iBestWidth)
            {
              iBestWidth = iEst;
            }
            rBound = iEst - 1;
          }
          else
          {
            lBound = iEst + 1;
          }
        }
      }
      else
      {
        iBestWidth = h;
      }

      // Step by step searching
      if (iBestWidth > l)
      {
        iBestWidth--;
        lValue = getExtent(dc, iTmpX, iBestWidth);
        l = getLowInt(lValue);
        h = getHighInt(lValue);
        while (l <= iWidth && iBestWidth > l)
        {
          iBestWidth--;
          lValue = getExtent(dc, iTmpX, iBestWidth);
          l = getLowInt(lValue);
          h = getHighInt(lValue);
        }
        iBestWidth = ++iBestWidth;
      }
      else if (iBestWidth < l)
      {
        iBestWidth = l;
      }

      lValue = getExtent(dc, iTmpX, iBestWidth);
      rc.right = rc.left + getLowInt(lValue);
      rc.bottom = rc.top + getHighInt(lValue);
  }

  private int getHorzStyleFromFormat(int iFormat)
  {
    // Maps the format flags to the codes the model uses: left 1, right 3, center 2, justify 5.
    // When several flags are set the first test wins, and the default is left.
    if ((iFormat & DC.LEFT) != 0)
      return 1;
    else if ((iFormat & DC.RIGHT) != 0)
      return 3;
    else if ((iFormat & DC.CENTER) != 0)
      return 2;
    else if ((iFormat & DC.JUSTIFY) != 0)
      return 5;
    else
      return 1;
  }

  private int getVertStyleFromFormat(int iFormat)
  {
    // Maps the format flags to top 0, bottom 2 and center 1, defaulting to top.
    if ((iFormat & DC.TOP) != 0)
      return 0;
    else if ((iFormat & DC.BOTTOM) != 0)
      return 2;
    else if ((iFormat & DC.VCENTER) != 0)
      return 1;
    else
      return 0;
  }

  private int getReadingOrderFromFormat(int iFlags)
  {
    // Returns 1 for left-to-right and 2 for right-to-left, with left-to-right winning if both are
    // set. It returns 0 when neither flag is set, so the caller resolves the order from the text.
    if ((iFlags & DC.LTRREADING) != 0)
    {
      return 1;
    }
    else if ((iFlags & DC.RTLREADING) != 0)
    {
      return 2;
    }
    return 0;
  }

  /**
   * The fast path applies only to left, right or center alignment with no rotation byte (bits 16
   * to 23). Wrapping must also be off, or SINGLELINE must be set with no ellipsis
   * and no forced reading order.
   */
  private boolean canDoNormalFormat(int iFlags)
  {
    // Bit 0x40000000 is the same bit that the raw-buffer drawText turns into the model's ellipsis
    // setting.
    return canDoNormalHorzAlign(getHorzStyleFromFormat(iFlags)) &&
           ((iFlags >>> 16) & 0xff) == 0 &&
           ((iFlags & DC.WORDBREAK) == 0 || ((iFlags & DC.SINGLELINE) != 0 && (iFlags & 0x40000000) == 0 && getReadingOrderFromFormat(iFlags) == 0));
  }

  /**
   * Draws or measures a raw buffer with optional runs. It takes the fast path when the flags, runs
   * and characters allow it, and otherwise fills the scratch model and calls the model overload.
   */
  public long drawText(DC dc, CharBuffer cb, Rect rc, int iFlags, MFTextRuns runs)
  {
    dc.beginFinalRendering();
    try
    {
      int iReadingOrder = getReadingOrderFromFormat(iFlags);
      if (iReadingOrder == 0)
        iReadingOrder = getTextLayoutInfo().resolveContextReadingOrder(cb);
            
      if (canDoNormalFormat(iFlags) && canDoNormal(runs) && canDoNormal(cb, 0, cb.m_nLength, iReadingOrder == 1))
      {
        Font fn = runs == null ? null : runs.getFont(0);
        if ((iFlags & m_iCalcMask) != 0)
          calcNormal(dc, fn, rc, cb, 0, cb.m_nLength);
        else
          drawNormal(dc, fn, rc, getHorzStyleFromFormat(iFlags), getVertStyleFromFormat(iFlags), cb, true);
        return makeLong(getTextHeight(dc), 0);
      }

      MFText model = getTempModel();

      MFTextRuns runs2 = null;
      int hasRuns = (runs == null ? 0 : 1);
      if (hasRuns != 0)
      {
        // The caller's runs are installed on the scratch model, and its previous runs are put back
        // after drawing.
        model.setText(cb);
        runs2 = model.getRuns();
        model.setRuns(runs);
      }
      else
      {
        // Without runs, the text takes the DC's current font.
        model.setText(cb, getCurrentFont(dc));
      }

      // WORDBREAK without SINGLELINE turns on both wraps, so word wrap runs and character wrap
      // splits only words that are too long for a line.
      model.setWordWrap((iFlags & DC.WORDBREAK) != 0 && (iFlags & DC.SINGLELINE) == 0);
      model.setCharacterWrap((iFlags & DC.WORDBREAK) != 0 && (iFlags & DC.SINGLELINE) == 0);

      model.setHorizontalAlignment(getHorzStyleFromFormat(iFlags));
      model.setVerticalAlignment(getVertStyleFromFormat(iFlags));
      model.setReadingOrder(iReadingOrder);
      // The orientation byte is 0 for none and otherwise is offset by 91. Example: 181 gives 90
      // and 1 gives -90. Top line adjustment is enabled only for unrotated text.
      int iOrientation = (iFlags >>> 16) & 0xff;
      model.setOrientationValue(iOrientation == 0 ? 0 : iOrientation - 91);
      model.setTopLineAdjustment(model.getOrientationValue() == 0);

      model.setEllipses((iFlags & 0x40000000) != 0);

      long lValue = drawText(dc, model, rc, iFlags);
      if (hasRuns != 0)
        model.setRuns(runs2);
      return lValue;
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  /**
   * Draws or measures a raw buffer with a style. The style is copied into the scratch model only
   * when it differs, and the model is then marked dirty.
   */
  public long drawText(DC dc, CharBuffer cb, Rect rc, MFTextStyle style, int iFlags)
  {
    dc.beginFinalRendering();
    try
    {
      if (canDoNormalFormat(iFlags) && canDoNormal(style) && canDoNormal(cb, 0, cb.m_nLength, (iFlags & 0x10000000) != 0))
      {
        MFTextRuns runs = style == null ? null : style.getRuns();
        Font fn = runs == null ? null : style.getFont(0);
        if ((iFlags & m_iCalcMask) != 0)
          calcNormal(dc, fn, rc, cb, 0, cb.m_nLength);
        else
          drawNormal(dc, fn, rc, getHorzStyleFromFormat(iFlags), getVertStyleFromFormat(iFlags), cb, true);
        return makeLong(getTextHeight(dc), 0);
      }

      MFText model = getTempModel();

      model.setText(cb);
      if (!style.equals(model.getStyle()))
      {
        model.getStyle().copy(style, null);
        model.setDirty(0xff);
      }

      // use the current font only when the style supplies no font
      if (model.getNumFonts() == 0)
        model.setFont(getCurrentFont(dc));

      return drawText(dc, model, rc, iFlags);
    }
    finally
    {
      dc.endFinalRendering();
    }
  }

  private Rect m_tmpDrawRect = null;
  
  public void textOut(DC dc, int iX, int iY, CharBuffer cb, int iStart, int iCount, MFTextRuns runs){
        // Forwards with no flags, so the reading order is resolved from the text.
        textOut(dc, iX, iY, cb, iStart, iCount, runs, 0);
  }
  
  /**
   * Draws a single unwrapped, left-aligned, top-aligned line with its top at (iX, iY). Simple text
   * takes the direct draw, and anything else goes through the scratch model with an unbounded
   * rectangle.
   */
  public void textOut(DC dc, int iX, int iY, CharBuffer cb, int iStart, int iCount, MFTextRuns runs, int iFlags){
      dc.beginFinalRendering();
      try
      {
          int iReadingOrder = getReadingOrderFromFormat(iFlags);
          if (iReadingOrder == 0)
            iReadingOrder = getTextLayoutInfo().resolveContextReadingOrder(cb.m_chars, iStart, iCount);          
          if (iCount > 0)
          {
            // Neither bit in 0x30000000 may be set for the direct draw. With runs, the direct draw
            // also needs a single font.
            if (((iFlags & 0x30000000) == 0) && canDoNormal(cb, iStart, iCount, iReadingOrder == 1))
            {
              if (runs == null)
              {
                drawNormal(dc, null, iX, iY, cb, iStart, iCount);
                return;
              }
              else if (canDoNormal(runs))
              {
                drawNormal(dc, runs.getFont(0), iX, iY, cb, iStart, iCount);
                return;
              }
            }

            MFText model = getTempModel();
            
            // A partial range is copied into the model as a substring, so model positions start at
            // 0.
            if (iStart == 0 && iCount == cb.m_nLength)
              model.setText(cb);
            else
	            model.setText(cb.toString().substring(iStart, iStart + iCount));
	
	          MFTextRuns runs2 = null;
	          int hasRuns = (runs == null ? 0 : 1);
	          if (hasRuns != 0)
	          {
	            runs2 = model.getRuns();
	            model.setRuns(runs);
	          }
	          else
	          {
	            model.setFont(getCurrentFont(dc));
	          }
	          
	          model.setWordWrap(false);
	          model.setCharacterWrap(false);
	          model.setHorizontalAlignment(1);
	          model.setVerticalAlignment(0);
	          model.setOrientationValue(0);
	          model.setReadingOrder(iReadingOrder);
	
	          if(m_tmpDrawRect == null)
	            m_tmpDrawRect = new Rect();
	          // A rectangle that is effectively unbounded keeps the one line from being clipped.
	          m_tmpDrawRect.set(iX, iY, 1073741823, 1073741823);
	          drawText(dc, model, m_tmpDrawRect, 0);
	          if (hasRuns != 0)
	            model.setRuns(runs2);
	        }
      }
      finally
      {
        dc.endFinalRendering();
      }
  }

  /**
   * Returns false when the range holds a carriage return, line feed or tab. With digit
   * substitution the bound rises to 0x39, so ASCII digits from '0' up also send text down the full
   * path. Example: "12 x" passes when substitution is off and fails when it is on.
   */
  private boolean canDoNormal(CharBuffer cb, int iStart, int iCount, boolean bRTL)
  {
    int iComplex = m_bDigitSubstitution ? 0x39 : 0x0d;
    int iMax = iStart + iCount;
    for (int iPos = iStart; iPos < iMax; iPos++)
    {
      char ch = cb.m_chars[iPos];
      if (ch <= iComplex)
      {
        if (ch == '\r' || ch == '\n' || ch == '\t' || ch >= '0')
        {
          return false;
        }
      }
    }
    return true;
  }

  private boolean canDoNormal(MFTextRuns runs)
  {
    // A single font or no runs at all qualifies for the fast path.
    return runs == null || runs.getNumFonts() == 1;
  }

  private boolean canDoNormal(MFTextStyle style)
  {
    // The fast path needs no wrapping, no rotation, left, right or center alignment, at most one
    // font, no forced reading order and no ellipsis.
    return !style.isWordWrap() && !style.isCharacterWrap() && style.getOrientationValue() == 0
           && canDoNormalHorzAlign(style.getHorizontalAlignment()) 
           && canDoNormal(style.getRuns()) && style.getReadingOrder() == 0 && !style.isEllipses();
  }

  private boolean canDoNormal(MFText model)
  {
    return canDoNormal(model.getStyle()) && 
           canDoNormal(model.getCharBuffer(), 0, model.getCharBuffer().m_nLength, 
                       model.getStyle().getReadingOrder() == 2);
  }

  private boolean canDoNormalHorzAlign(int iHorzAlign)
  {
    // left, right or center
    return iHorzAlign == 1 || 
           iHorzAlign == 3 || 
           iHorzAlign == 2;
  }

  /**
   * iY is the top of the text, and the baseline is placed one ascent below it. A null font keeps
   * the DC's current font.
   */
  private void drawNormal(DC dc, Font fn, int iX, int iY, CharBuffer cb, int iStart, int iCount)
  {
    if (fn != null)
      setFont(dc, fn);
    dc.drawChars(cb, iStart, iCount, iX, iY + dc.getTextAscent());
  }

  /**
   * Sets rc's right and bottom edges from its left and top edges, using the width of one line in
   * fn and the font height.
   */
  private void calcNormal(DC dc, Font fn, Rect rc, CharBuffer cb, int iStart, int iCount)
  {
    if (fn != null)
      setFont(dc, fn);
    rc.right = rc.left + getTextWidth(dc, cb, iStart, iCount);
    rc.bottom = rc.top + getTextHeight(dc);
  }

  private Rect m_rctDrwNorm = new Rect();
  /**
   * Draws one aligned line in rc. When bFlagClipText is true it clips only if the text's measured
   * extent is larger than rc. Example: right alignment in a 100-wide box with 60-wide text moves x
   * by 40.
   */
  private void drawNormal(DC dc, Font fn, Rect rc, 
                                 int horzAlign, int vertAlign, 
                                 CharBuffer cb, boolean bFlagClipText)
  {
    boolean bClip = bFlagClipText;
    if (bFlagClipText)
    {
      m_rctDrwNorm.copy(rc);
      calcNormal(dc, fn, m_rctDrwNorm, cb, 0, cb.m_nLength);
      // The clip is saved only on overflow, and restored under the same condition at the end.
      bClip = rc.getWidth() < m_rctDrwNorm.getWidth() || rc.getHeight() < m_rctDrwNorm.getHeight();
      if (bClip)
        dc.saveClip(rc);
    }

    int iX = rc.left;
    switch (horzAlign)
    {
    case 3: // right
      iX += rc.getWidth() - getTextWidth(dc, cb, 0, cb.m_nLength);
      break;
    case 2: // center
      iX += (rc.getWidth() - getTextWidth(dc, cb, 0, cb.m_nLength))/2;
      break;
    }
    int iY = rc.top;
    switch (vertAlign)
    {
    case 2: // bottom
      iY += rc.getHeight() - getTextHeight(dc);
      break;
    case 1: // center
      iY += (rc.getHeight() - getTextHeight(dc))/2;
      break;
    }
    drawNormal(dc, fn, iX, iY, cb, 0, cb.m_nLength);
    if (bClip)
      dc.restoreClip();
  }

  /**
   * After a layout this equals m_Lines.length, because shrinkLines trims the array to it.
   */
  int getNumLines()
  {
    return m_iNumLines;
  }

  public String toString()
  {
    return super.toString();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Informal helper class for holding information about a line of text.
   */
  public class LineItem
  {
    /**
     * Starting character position of the LineItem.
     */
    public int m_iStart;

      /**
       * Ending character position of the LineItem.
       */
      public int m_iEnd;

      /**
       * Width of the LineItem.
       */
      public int m_iWidth;

      /**
       * Height of the LineItem.
       */
      public int m_iHeight;

      /**
       * Number of Spaces in the Line
       */
      public int m_iNumSpaces;

      /**
       * Largest ascent among the line's font runs, set by shrinkLines. Drawing adds it to the line
       * top to find the baseline.
       */
      public int m_iAscent;

      /**
       * Set when a hard return ends the line. The justified drawing paths do not stretch such
       * lines.
       */
      public boolean   m_bEndOfPara;
    /**
     * Retrieve the default string representation of the LineItem.
     *
     * @return a string representation of this LineItem.
     */
    public String toString()
    {
      return super.toString();
    }
  }
}
