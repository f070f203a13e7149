/*
 * Stores a font's attributes (name, size in twips, color, bold, italic, underline, strikethrough,
 * outline, shadow, sub- and superscript, char set) as a format that tracks which properties are
 * defined. Each setter stores its value and marks the property defined, except that setName clears
 * the mark for a null name. Values come in from Font records through set, which overwrites, and
 * add, which merges so a property stays defined only while every merged font agrees. get writes
 * only defined properties back to a Font, and combine lays another format's defined properties
 * over this one. Colors are resolved through the palette that the format holder supplies.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class FontFormatImpl extends FormatBaseImpl implements FontFormat {

  private boolean m_bBold;
  private boolean m_bColorAuto;
  private boolean m_bItalic;
  private boolean m_bOutline;
  private boolean m_bShadow;
  private boolean m_bSubscript;
  private boolean m_bSuperscript;
  private boolean m_bStrikethrough;
  private EUnderline m_underline;
  private int m_iCharSet;
  /**
   * Holds either a palette index or an RGB value with its top byte forced to 0xff by setColor;
   * isColorIndex asks the palette which kind it is.
   */
  private int m_iColor;
  /**
   * Font height in twips, 20 per point.
   */
  private int m_iSize;
  private String m_strName;

  protected FontFormatImpl(FontFormatImpl src, CopyInfo copyInfo) {
    super(src, copyInfo);
  }

  public FontFormatImpl(FormatHolder formatHolder) {
    super(formatHolder);
  }

  @Override
  public void init() {
    super.init();

    // Starts with no underline rather than null, because get treats any value other than
    // eUnderlineNone as underlined.
    m_underline = eUnderlineNone;
  }

  @Override
  public int getColor() {
    // Resolves the stored value, whether index or RGB, through the holder's palette.
    return getRGB(m_iColor);
  }

  @Override
  public int getColorIndex() {
    return getPalette().asPaletteIndex(m_iColor);
  }

  @Override
  public String getName() {
    return m_strName;
  }

  @Override
  public double getSizePoints() {
    // Example: 240 twips gives 12.0 points.
    return m_iSize / 20.0;
  }

  @Override
  public int getSizeTwips() {
    return m_iSize;
  }

  @Override
  public EUnderline getUnderline() {
    return m_underline;
  }

  @Override
  public boolean isBold() {
    return m_bBold;
  }

  @Override
  public boolean isColorAuto() {
    return m_bColorAuto;
  }

  @Override
  public boolean isColorIndex() {
    getPalette();
    return Palette.isPaletteColor(m_iColor);
  }

  @Override
  public boolean isItalic() {
    return m_bItalic;
  }

  @Override
  public boolean isOutline() {
    return m_bOutline;
  }

  @Override
  public boolean isShadow() {
    return m_bShadow;
  }

  @Override
  public boolean isStrikethrough() {
    return m_bStrikethrough;
  }

  @Override
  public boolean isSubscript() {
    return m_bSubscript;
  }

  @Override
  public boolean isSuperscript() {
    return m_bSuperscript;
  }

  @Override
  public void setBold(boolean b) {
    m_bBold = b;
    setDefineProp(eBold, true);
  }

  @Override
  public void setColor(int rgbColor) {
    // Forcing the top byte means 0x336699 is stored as 0xFF336699; clearing the auto flag makes
    // the explicit color take effect.
    m_iColor = 0xff000000 | rgbColor;
    m_bColorAuto = false;
    setDefineProp(eColor, true);
  }

  @Override
  public void setColorAuto() {
    // m_iColor keeps its last value, so compare still sees it even while auto is on.
    m_bColorAuto = true;
    setDefineProp(eColor, true);
  }

  @Override
  public void setColorIndex(int iIndex) {
    m_iColor = iIndex;
    m_bColorAuto = false;
    setDefineProp(eColor, true);
  }

  @Override
  public void setItalic(boolean b) {
    m_bItalic = b;
    setDefineProp(eItalic, true);
  }

  @Override
  public void setName(String strName) {
    m_strName = strName;
    // A null name leaves the property undefined instead of defining it as null.
    setDefineProp(eName, m_strName != null);
  }

  @Override
  public void setOutline(boolean b) {
    m_bOutline = b;
    setDefineProp(eOutline, true);
  }

  @Override
  public void setShadow(boolean b) {
    m_bShadow = b;
    setDefineProp(eShadow, true);
  }

  @Override
  public void setSizePoints(double points) throws InvalidArgumentException {
    // Rounds to the nearest twip: 10.53 points gives 210.6 + 0.5, truncated to 211. Negative sizes
    // become negative twips and are rejected below.
    setSizeTwips((int) (points * 20 + 0.5));
  }

  @Override
  public void setSizeTwips(int twips) throws InvalidArgumentException {
    // Zero is accepted; only negative sizes throw.
    if (twips < 0) {
      throw new InvalidArgumentException();
    }

    m_iSize = twips;
    setDefineProp(eSize, true);
  }

  @Override
  public void setStrikethrough(boolean b) {
    m_bStrikethrough = b;
    setDefineProp(eStrikethrough, true);
  }

  @Override
  public void setSubscript(boolean b) {
    m_bSubscript = b;
    setDefineProp(eSubscript, true);
  }

  @Override
  public void setSuperscript(boolean b) {
    m_bSuperscript = b;
    setDefineProp(eSuperscript, true);
  }

  @Override
  public void setUnderline(EUnderline underline) {
    m_underline = underline;
    setDefineProp(eUnderline, true);
  }

  // Merges a font into this format: a property already in use stays defined
  // only while every merged font agrees on its value.
  public void add(Font font) {
    // Any exception, such as a null font or a negative height, ends the merge silently, and the
    // properties after the failing step are left unmerged.
    try {
      // The first font to supply a property sets it through its setter. Later fonts keep it
      // defined only if it is still defined and equal. For example, Arial then Arial stays
      // defined, but a third font in Times leaves the name undefined for the rest of the merge.
      if (isUseProp(eName)) {
        setDefineProp(eName, isDefineProp(eName) && (font.m_name != null)
                             && m_strName.equals(font.m_name));
      }
      else {
        setName(font.m_name);
      }

      if (isUseProp(eSize)) {
        setDefineProp(eSize, isDefineProp(eSize) && m_iSize == font.m_nHeight);
      }
      else {
        setSizeTwips(font.m_nHeight);
      }

      if (isUseProp(eColor)) {
        // Compares the raw stored value with the font's palette index.
        setDefineProp(eColor, isDefineProp(eColor) && m_iColor == font.m_nPalIndex);
      }
      else {
        setColorIndex(font.m_nPalIndex);
      }

      if (isUseProp(eBold)) {
        setDefineProp(eBold, isDefineProp(eBold) && m_bBold == font.m_bBold);
      }
      else {
        setBold(font.m_bBold);
      }

      if (isUseProp(eItalic)) {
        setDefineProp(eItalic, isDefineProp(eItalic) && m_bItalic == font.m_bItalic);
      }
      else {
        setItalic(font.m_bItalic);
      }

      if (isUseProp(eUnderline)) {
        // A Font only has an underline flag, so an underlined font matches only single underline.
        // Any other style, such as a double underline, becomes undefined here.
        setDefineProp(eUnderline, isDefineProp(eUnderline)
                                  && (font.m_bUnderline ? m_underline == eUnderlineSingle
                                                        : m_underline == eUnderlineNone));
      }
      else {
        setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
      }

      if (isUseProp(eStrikethrough)) {
        setDefineProp(eStrikethrough, isDefineProp(eStrikethrough)
                                      && m_bStrikethrough == font.m_bStrikeout);
      }
      else {
        setStrikethrough(font.m_bStrikeout);
      }

      if (isUseProp(eOutline)) {
        setDefineProp(eOutline, isDefineProp(eOutline) && m_bOutline == font.m_bOutline);
      }
      else {
        setOutline(font.m_bOutline);
      }

      if (isUseProp(eShadow)) {
        setDefineProp(eShadow, isDefineProp(eShadow) && m_bShadow == font.m_bShadow);
      }
      else {
        setShadow(font.m_bShadow);
      }

      if (isUseProp(eCharSet)) {
        setDefineProp(eCharSet, isDefineProp(eCharSet) && m_iCharSet == font.m_iCharSet);
      }
      else {
        setCharSet(font.m_iCharSet);
      }

    }
    catch (Throwable e) { }
  }

  public void add(Font font, MFTextRuns handleToMFTextRuns) {
    // With no runs the single font is merged. A null font with no runs changes nothing.
    if ((handleToMFTextRuns == null) || (handleToMFTextRuns.getNumFonts() < 1)) {
      if (font != null) {
        add(font);
      }
    }
    else {
      // When runs exist, the font argument is ignored and each run's font is merged in turn.
      for (int ix = 0; ix < handleToMFTextRuns.getNumFonts(); ix++) {
        add(handleToMFTextRuns.getFont(ix));
      }
    }
  }

  // ----------------------------------------------------------------------
  // get the font's char set
  // ----------------------------------------------------------------------
  public int getCharSet() {
    return m_iCharSet;
  }

  public String toString() {
    return super.toString();
  }

  // ----------------------------------------------------------------------
  // set the font format's properties to the properties held by a font
  // ----------------------------------------------------------------------
  public void set(Font font) {
    // Unlike add, every property is overwritten and marked defined without comparison. An
    // exception stops the remaining setters silently.
    try {
      setName(font.m_name);
      setSizeTwips(font.m_nHeight);
      setColorIndex(font.m_nPalIndex);
      setBold(font.m_bBold);
      setItalic(font.m_bItalic);
      setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
      setStrikethrough(font.m_bStrikeout);
      setOutline(font.m_bOutline);
      setShadow(font.m_bShadow);
      setCharSet(font.m_iCharSet);
    }
    catch (Throwable e) { }
  }

  public void set(Font font, MFTextRuns handleToMFTextRuns) {
    if ((handleToMFTextRuns == null) || (handleToMFTextRuns.getNumFonts() < 1)) {
      if (font != null) {
        set(font);
      }
    }
    else {
      set(handleToMFTextRuns.getFont(0));
      // The first run's font sets all properties, and each later run's font is merged, so only the
      // properties all runs share stay defined.
      for (int ix = 1; ix < handleToMFTextRuns.getNumFonts(); ix++) {
        add(handleToMFTextRuns.getFont(ix));
      }
    }
  }

  /**
   * Covers text positions iStartPos through iEndPos inclusive, using the font of the run at each
   * position.
   */
  public void set(Font font, MFTextRuns handleToMFTextRuns, int iStartPos, int iEndPos) {
    if ((handleToMFTextRuns == null) || (handleToMFTextRuns.getNumFonts() < 1)) {
      if (font != null) {
        set(font);
      }
    }
    else {
      // With one run, its font applies whatever the range is.
      if (handleToMFTextRuns.getNumFonts() == 1) {
        set(handleToMFTextRuns.getFont(0));
      }
      else {
        set(handleToMFTextRuns.getFont(handleToMFTextRuns.findFontForPos(iStartPos)));
        // Example: start 3 and end 5 set from the font at position 3, then merge the fonts at 4
        // and 5. If end is not past start, only the start font applies.
        for (int index = iStartPos + 1; index <= iEndPos; index++) {
          add(handleToMFTextRuns.getFont(handleToMFTextRuns.findFontForPos(index)));
        }
      }
    }
  }

  // ----------------------------------------------------------------------
  // set the font's char set
  // ----------------------------------------------------------------------
  public void setCharSet(int iCharSet) {
    m_iCharSet = iCharSet;
    setDefineProp(eCharSet, true);
  }

  public void validateProperty(FormatBase.EProperty prop) throws InvalidArgumentException {
    // Accepts only font properties; any other format's property kind is rejected.
    if (!(prop instanceof FontFormat.EProperty)) {
      throw new InvalidArgumentException();
    }
  }

  /**
   * Only m_iColor changes; the auto flag and the defined marks are left as they were.
   */
  public void values2Indexes() {
    // Convert any values (RGB colors) into palette indexes.
    m_iColor = getPalette().asPaletteIndex(m_iColor, 0);
  }

  public void get(Font font) {
    // Properties that are not defined leave the Font's existing values untouched. Nothing is
    // written unless the format is in use.
    if (isUsed()) {
      if (isDefined(eName)) {
        font.m_name = m_strName;
      }

      if (isDefined(eSize)) {
        font.m_nHeight = m_iSize;
      }

      if (isDefined(eColor)) {
        // Font holds only palette indexes, so an RGB color is converted through the palette on the
        // way out.
        font.m_nPalIndex = getPalette().asPaletteIndex(m_iColor);
      }

      if (isDefined(eBold)) {
        font.m_bBold = m_bBold;
      }

      if (isDefined(eItalic)) {
        font.m_bItalic = m_bItalic;
      }

      if (isDefined(eUnderline)) {
        // Every style other than none is written as underlined, so a double underline loses its
        // style.
        font.m_bUnderline = (m_underline != eUnderlineNone);
      }

      if (isDefined(eStrikethrough)) {
        font.m_bStrikeout = m_bStrikethrough;
      }

      if (isDefined(eOutline)) {
        font.m_bOutline = m_bOutline;
      }

      if (isDefined(eShadow)) {
        font.m_bShadow = m_bShadow;
      }

      if (isDefined(eCharSet)) {
        font.m_iCharSet = m_iCharSet;
      }
    }
  }

  @Override
  public Mutable newInstance(CopyInfo copyInfo) {
    // Builds through the copy constructor, which maps the format holder through copyInfo.
    return new FontFormatImpl(this, copyInfo);
  }

  @Override
  public void copy(Const src, CopyInfo copyInfo) {
    // The cast assumes src is a FontFormatImpl. Fields are copied first, then the base class
    // copies its own state, including the defined marks.
    FontFormatImpl format = (FontFormatImpl) src;

    m_strName = format.m_strName;
    m_iSize = format.m_iSize;
    m_iColor = format.m_iColor;
    m_bColorAuto = format.m_bColorAuto;
    m_bBold = format.m_bBold;
    m_bItalic = format.m_bItalic;
    m_bStrikethrough = format.m_bStrikethrough;
    m_underline = format.m_underline;
    m_bOutline = format.m_bOutline;
    m_bShadow = format.m_bShadow;
    m_iCharSet = format.m_iCharSet;
    m_bSubscript = format.m_bSubscript;
    m_bSuperscript = format.m_bSuperscript;

    super.copy(src, copyInfo);
  }

  /**
   * Overlays src: each property defined in src replaces this one's value through the setter, which
   * also marks it defined. Properties src leaves undefined are unchanged here.
   */
  public void combine(FontFormatImpl src) throws F1Exception {
    if (src.isDefined()) {
      if (src.isDefined(eName)) {
        setName(src.m_strName);
      }

      if (src.isDefined(eSize)) {
        setSizeTwips(src.m_iSize);
      }

      if (src.isDefined(eColor)) {
        // Keeps the source's color mode, whether auto, palette index or RGB, instead of always
        // copying an index.
        if (src.m_bColorAuto) {
          setColorAuto();
        }
        else if (src.isColorIndex()) {
          setColorIndex(src.getColorIndex());
        }
        else {
          setColor(src.getColor());
        }
      }

      if (src.isDefined(eBold)) {
        setBold(src.m_bBold);
      }

      if (src.isDefined(eItalic)) {
        setItalic(src.m_bItalic);
      }

      if (src.isDefined(eUnderline)) {
        setUnderline(src.m_underline);
      }

      if (src.isDefined(eStrikethrough)) {
        setStrikethrough(src.m_bStrikethrough);
      }

      if (src.isDefined(eOutline)) {
        setOutline(src.m_bOutline);
      }

      if (src.isDefined(eShadow)) {
        setShadow(src.m_bShadow);
      }

      if (src.isDefined(eCharSet)) {
        setCharSet(src.m_iCharSet);
      }
    }
  }

  @Override
  public int compare(Const src, CopyInfo copyInfo) {
    // The base class result decides first; the fields are compared only when it returns 0.
    int result = super.compare(src, copyInfo);
    if (result != 0) {
      return result;
    }

    FontFormatImpl format = (FontFormatImpl) src;

    // Returns 1 if any field differs and 0 otherwise, so the result shows equality, not an order.
    // Names are equal when they are the same reference, including both null, or are equal strings.
    // All fields count, whether defined or not.
    return ((m_strName != format.m_strName)
            && ((m_strName == null) || !m_strName.equals(format.m_strName)))
           || (m_iSize != format.m_iSize) || (m_iColor != format.m_iColor)
           || (m_bColorAuto != format.m_bColorAuto) || (m_bBold != format.m_bBold)
           || (m_bItalic != format.m_bItalic)
           || (m_bStrikethrough != format.m_bStrikethrough) || (m_underline != format.m_underline)
           || (m_bOutline != format.m_bOutline) || (m_bShadow != format.m_bShadow)
           || (m_iCharSet != format.m_iCharSet) || (m_bSubscript != format.m_bSubscript)
           || (m_bSuperscript != format.m_bSuperscript) ? 1 : 0;
  }

}
