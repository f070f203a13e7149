/*
 * Exposes one cell-style interface on top of three sub-format objects, for font, alignment and
 * fill, which subclasses supply through the abstract getters, plus the number format reached
 * through getNumberFormat. Most getters and setters forward a single call to the owning
 * sub-format. Line and URL properties are not backed by any sub-format and only return constants,
 * do nothing or throw. A short property code is turned into a property key by getEProperty and
 * into its owning sub-format by getFormatObject, and every per-property used/defined method routes
 * through both. Bulk flag, combine and compare methods visit the sub-formats in a fixed order.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.NumberFormat;

public abstract class FormatImpl extends com.f1j.util.FormatImpl {
    /**
     * Only stored by setUndefinedAlwaysAllowed and returned by isUndefinedAlwaysAllowed; no other
     * method in this class reads it.
     */
    private boolean m_bUndefinedAlwaysAllowed;

    /**
     * Called again on every font access rather than cached, so it must return a usable object each
     * time or the forwarding methods throw NullPointerException.
     */
    protected abstract FontFormatImpl getFontFormat();

    protected abstract AlignFormatImpl getAlignFormat();

    protected abstract FillFormatImpl getFillFormat();

    public int getFontColor() {
        return getFontFormat().getColor();
    }

    public int getFontColorIndex() {
        return getFontFormat().getColorIndex();
    }

    public String getFontName() {
        return getFontFormat().getName();
    }

    public int getFontSize() {
        // The size comes back in twips, twentieths of a point, so a 12-point font reads 240 here
        // and 12.0 from getFontSizeInPoints.
        return getFontFormat().getSizeTwips();
    }

    public double getFontSizeInPoints() {
        return getFontFormat().getSizePoints();
    }

    public short getHorizontalAlignment() {
        return getAlignFormat().getHorizontalAlignment().getValue();
    }

    /**
     * Line colour, index and weight always report 0, and the style always reports 255, whatever
     * setter was called before.
     */
    public int getLineColor() {
        return 0;
    }

    public int getLineColorIndex() {
        return 0;
    }

    public short getLineStyle() {
        return 255;
    }

    public int getLineWeight() {
        return 0;
    }

    public short getOrientation() {
        // A custom orientation is reported as the stored rotation rather than the enum's own code,
        // so callers get a rotation value for that case and an orientation code for all others.
        AlignFormat.EOrientation o = getAlignFormat().getOrientation();
        if (o == AlignFormat.eOrientationCustom) {
            return getAlignFormat().getRotation();
        }
        return o.getValue();
    }

    /**
     * The checks run in order: an invisible fill reports 0 even if a pattern is stored, a solid
     * fill type reports 1 whatever pattern is stored, and only otherwise the stored pattern's code
     * is returned, or 0 when none is set.
     */
    public short getPattern() {
        if (!getFillFormat().isVisible()) return 0;
        if (getFillFormat().getType() == FillFormat.eFillSolid) { 
            return 1;
        }
        FillFormat.EPattern retval = getFillFormat().getPattern();
        if (retval == null) {
            return 0;
        }
        return retval.getValue();
    }

    public int getPatternBG() {
        return getFillFormat().getBackColor();
    }

    public int getPatternBGIndex() {
        return getFillFormat().getBackColorIndex();
    }

    public int getPatternFG() {
        return getFillFormat().getForeColor();
    }

    public int getPatternFGIndex() {
        return getFillFormat().getForeColorIndex();
    }

    public String getPatternURL() {
        return "";
    }

    public short getReadingOrder() {
        return getAlignFormat().getReadingOrder().getValue();
    }

    /**
     * Leaves the passed style object untouched.
     */
    public void getTextStyle(MFTextStyle textStyle) {
        return;
    }

    public short getVerticalAlignment() {
        return getAlignFormat().getVerticalAlignment().getValue();
    }

    public boolean isFontBold() {
        return getFontFormat().isBold();
    }

    public boolean isFontItalic() {
        return getFontFormat().isItalic();
    }

    public boolean isFontOutline() {
        return getFontFormat().isOutline();
    }

    public boolean isFontShadow() {
        return getFontFormat().isShadow();
    }

    public boolean isFontStrikeout() {
        return getFontFormat().isStrikethrough();
    }

    public boolean isFontUnderline() {
        // Any underline other than eUnderlineNone counts as underlined, while
        // setFontUnderline(true) always writes eUnderlineSingle, so reading then writing back can
        // change the underline kind.
        return getFontFormat().getUnderline() != FontFormat.eUnderlineNone;
    }

    public boolean isLineAuto() {
        return false;
    }

    public boolean isPatternAuto() {
        return false;
    }

    public boolean isWordWrap() {
        return getAlignFormat().isWordWrap();
    }

    public void setFontBold(boolean bold) {
        getFontFormat().setBold(bold);
    }

    public void setFontColor(int color) {
        getFontFormat().setColor(color);
    }

    public void setFontColorIndex(int colorIndex) {
        getFontFormat().setColorIndex(colorIndex);
    }

    public void setFontItalic(boolean italic) {
        getFontFormat().setItalic(italic);
    }

    public void setFontName(String name) {
        getFontFormat().setName(name);
    }

    public void setFontOutline(boolean outline) {
        getFontFormat().setOutline(outline);
    }

    public void setFontShadow(boolean shadow) {
        getFontFormat().setShadow(shadow);
    }

    /**
     * Any exception from the font, checked or unchecked, is rethrown wrapped in F1Exception, so
     * callers see a single exception type.
     */
    public void setFontSize(int size) throws com.f1j.util.F1Exception { // size in twips
        try {
            getFontFormat().setSizeTwips(size);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setFontSizeInPoints(double sizePoints) throws com.f1j.util.F1Exception {
        try {
            getFontFormat().setSizePoints(sizePoints);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setFontStrikeout(boolean strikeout) {
        getFontFormat().setStrikethrough(strikeout);
    }

    public void setFontUnderline(boolean underline) {
        getFontFormat().setUnderline(underline ? FontFormat.eUnderlineSingle : FontFormat.eUnderlineNone);
    }

    public void setFontCharSet(int charSet) {
        getFontFormat().setCharSet(charSet);
    }

    public void setHorizontalAlignment(short align) throws com.f1j.util.F1Exception {
        try {
            getAlignFormat().setHorizontalAlignment(align);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setLineAuto(boolean bValue) {
        return;
    }

    public void setLineColor(int color) {
        return;
    }

    public void setLineColorIndex(int colorIndex) {
        return;
    }

    public void setLineStyle(short value) throws com.f1j.util.F1Exception {
        // Fails on every call, whatever the argument; setLineWeight behaves the same way.
        throw new com.f1j.util.F1Exception((short) 2);
    }

    public void setLineWeight(int weight) throws com.f1j.util.F1Exception {
        throw new com.f1j.util.F1Exception((short) 2);
    }

    public void setOrientation(short orientation) throws com.f1j.util.F1Exception {
        try {
            getAlignFormat().setOrientation(orientation);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setPattern(short pattern) {
        try {
            // An InvalidArgumentException is swallowed, so the call returns normally and the
            // caller gets no sign that the pattern was rejected. Other exceptions still propagate.
            getFillFormat().setPattern(pattern);
        } catch (InvalidArgumentException doNothing) {
            // an invalid pattern is ignored
        }
    }

    public void setPatternAuto(boolean bValue) {
        return;
    }

    public void setPatternBG(int color) {
        // Uses the NoSetVisible colour setters instead of the plain ones; getPattern keeps
        // reporting 0 while the fill is not visible.
        getFillFormat().setBackColorNoSetVisible(color);
    }

    public void setPatternBGIndex(int colorIndex) {
        getFillFormat().setBackColorIndexNoSetVisible(colorIndex);
    }

    public void setPatternFG(int color) {
        getFillFormat().setForeColorNoSetVisible(color);
    }

    public void setPatternFGIndex(int colorIndex) {
        getFillFormat().setForeColorIndexNoSetVisible(colorIndex);
    }

    public void setPatternURL(String url) {
        return;
    }

    public void setReadingOrder(short readingOrder) throws com.f1j.util.F1Exception {
        try {
            getAlignFormat().setReadingOrder(readingOrder);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setTextStyle(MFTextStyle textStyle) {
        return;
    }

    public void setVerticalAlignment(short verticalAlignment) throws com.f1j.util.F1Exception {
        try {
            getAlignFormat().setVerticalAlignment(verticalAlignment);
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public void setWordWrap(boolean wordWrap) {
        getAlignFormat().setWordWrap(wordWrap);
    }

    public int getFontCharSet() {
        return getFontFormat().getCharSet();
    }

    protected FormatImpl() {
    }

    /**
     * Copy Constructor
     */
    protected FormatImpl(FormatImpl src, CopyInfo info) {
        super(src, info);
    }

    public void init() {
        // Clears the used flags and then the defined flags on all four sub-formats.
        setAllUsed(false);
        setAllDefined(false);
    }

    public boolean isAnythingUsed() {
        // Short-circuits in the order fill, alignment, font, number, so later sub-formats are not
        // queried once one reports true.
        return getFillFormat().isUsed() ||
               getAlignFormat().isUsed() ||
               getFontFormat().isUsed() ||
               getNumberFormat().isUsed();
    }

    public boolean isAnythingDefined() {
        return getFillFormat().isDefined() ||
               getAlignFormat().isDefined() ||
               getFontFormat().isDefined() ||
               getNumberFormat().isDefined();
    }

    // usage methods
    public void setAllDefined(boolean defined) {
        // Same four sub-formats, in the same order, as setAllUsed and isAnythingDefined.
        getFillFormat().setAllDefined(defined);
        getAlignFormat().setAllDefined(defined);
        getFontFormat().setAllDefined(defined);
        getNumberFormat().setAllDefined(defined);
    }

    public void setAllUsed(boolean used) {
        getFillFormat().setAllUsed(used);
        getAlignFormat().setAllUsed(used);
        getFontFormat().setAllUsed(used);
        getNumberFormat().setAllUsed(used);
    }

    public void setAlignment(short horizontalAlignment, short verticalAlignment, short orientation,
            boolean wordWrap, short findReadingOrder) throws com.f1j.util.F1Exception {
        getAlignFormat().set(horizontalAlignment, verticalAlignment, orientation, wordWrap,
                findReadingOrder);
    }

    public void addAlignment(short horizontalAlignment, short verticalAlignment, short orientation,
            boolean wordWrap, short findReadingOrder) throws com.f1j.util.F1Exception {
        getAlignFormat().add(horizontalAlignment, verticalAlignment, orientation, wordWrap,
                findReadingOrder);
    }

    public boolean isAlignmentUsed() {
        return getAlignFormat().isUsed();
    }

    public boolean isAlignmentDefined() {
        return getAlignFormat().isDefined();
    }

    public boolean isFontUsed() {
        return getFontFormat().isUsed();
    }

    public boolean isFontDefined() {
        return getFontFormat().isDefined();
    }

    public void setFont(Font font) {
        getFontFormat().set(font);
    }

    public void setFont(Font font, MFTextRuns runs) {
        getFontFormat().set(font, runs);
    }

    public void setFont(Font font, MFTextRuns runs, int start, int limit) {
        getFontFormat().set(font, runs, start, limit);
    }

    public void addFont(Font font) {
        getFontFormat().add(font);
    }

    public void addFont(Font font, MFTextRuns runs) {
        getFontFormat().add(font, runs);
    }

    public void getFont(Font font) {
        getFontFormat().get(font);
    }

    public void values2Indexes() {
        // Only the fill and font sub-formats are converted; alignment and the number format are
        // left as they are.
        getFillFormat().values2Indexes();
        getFontFormat().values2Indexes();
    }

    // formatImpl methods

    public boolean isBrushUsed() {
        return getFillFormat().isUsed();
    }

    public boolean isBrushDefined() {
        return getFillFormat().isDefined();
    }

    public void setPattern(short fillType, int foreground, int background)
            throws InvalidArgumentException {
        getFillFormat().setPattern(fillType, foreground, background);
    }

    public void addPattern(short fillType, int foreground, int background)
            throws InvalidArgumentException {
        getFillFormat().addPattern(fillType, foreground, background);
    }

    protected boolean setUseProp(short prop, boolean value) throws InvalidArgumentException {
        // Java evaluates getFormatObject before its argument, but for an unmapped code
        // getEProperty throws InvalidArgumentException before the null it returns is dereferenced.
        // Code 18, for example, therefore raises InvalidArgumentException rather than
        // NullPointerException. A successful call always returns true.
        getFormatObject(prop).setUseProp(getEProperty(prop), value);
        return true;
    }

    public void setUsed(short prop, boolean value) throws InvalidArgumentException {
        // Unmapped codes throw InvalidArgumentException here, for the same reason as in
        // setUseProp.
        getFormatObject(prop).setUsed(getEProperty(prop), value);
    }

    public boolean isUseProp(short prop) {
        try {
            // An unmapped code reports false instead of throwing.
            return getFormatObject(prop).isUseProp(getEProperty(prop));
        } catch (InvalidArgumentException ex) {
            return false;
        }
    }

    public boolean isUsed(short prop) throws com.f1j.util.F1Exception {
        try {
            // Unlike isUseProp, an unmapped code is rethrown as F1Exception instead of reporting
            // false.
            return getFormatObject(prop).isUsed(getEProperty(prop));
        } catch (Exception ex) {
            throw new com.f1j.util.F1Exception(ex);
        }
    }

    public boolean setDefineProp(short prop, boolean value) throws InvalidArgumentException {
        getFormatObject(prop).setDefineProp(getEProperty(prop), value);
        return true;
    }

    public void setDefined(short prop, boolean value) throws InvalidArgumentException {
        getFormatObject(prop).setDefined(getEProperty(prop), value);
    }

    public void setUndefined(short prop, boolean value) throws com.f1j.util.F1Exception {
        // Stores the inverse, so setUndefined(p, true) marks p as not defined.
        setDefined(prop, !value);
    }

    public boolean isDefineProp(short prop) {
        try {
            return getFormatObject(prop).isDefineProp(getEProperty(prop));
        } catch (InvalidArgumentException ex) {
            return false;
        }
    }

    public boolean isDefined(short prop) {
        try {
            // An unmapped code such as 18 reports false, which makes isUndefined(18) report true.
            return getFormatObject(prop).isDefined(getEProperty(prop));
        } catch (InvalidArgumentException ex) {
            return false;
        }
    }

    public void setUndefinedAlwaysAllowed(boolean value) {
        m_bUndefinedAlwaysAllowed = value;
    }

    public boolean isUndefined(short prop) throws com.f1j.util.F1Exception {
        return !isDefined(prop);
    }

    public boolean isUndefinedAlwaysAllowed() {
        return m_bUndefinedAlwaysAllowed;
    }

    public void useAllFormats() {
        setAllUsed(true);
    }

    // helpers
    protected FormatBase.EProperty getEProperty(short prop) throws InvalidArgumentException {
        // Both this switch and getFormatObject must list the same codes. A code added to only one
        // of them either throws here or returns null there. Codes 0–8 and 19 belong to the font,
        // 9–12 and 39 to alignment, 13–15 to fill, and 16–17 to the number format. Code 18 and
        // codes 20–38 are unmapped.
        switch (prop) {
            // FontFormat properties
        case 0:
            return FontFormat.eName;
        case 1:
            return FontFormat.eSize;
        case 2:
            return FontFormat.eBold;
        case 3:
            return FontFormat.eItalic;
        case 4:
            return FontFormat.eUnderline;
        case 5:
            return FontFormat.eStrikethrough;
        case 6:
            return FontFormat.eColor;
        case 7:
            return FontFormat.eOutline;
        case 8:
            return FontFormat.eShadow;

            // AlignFormat properties
        case 9:
            return AlignFormat.eHorizontalAlignment;
        case 10:
            return AlignFormat.eVerticalAlignment;
        case 11:
            return AlignFormat.eWordWrap;
        case 12:
            return AlignFormat.eOrientation;
        case 39:
            return AlignFormat.eReadingOrder;

            // FillFormat properties
        case 13:
            return FillFormat.eFillType;
        case 14:
            return FillFormat.eForeColor;
        case 15:
            return FillFormat.eBackColor;

            // NumberFormat properties
        case 16:
            return NumberFormat.eFormat;
        case 17:
            return NumberFormat.eType;

            // FontFormat properties
        case 19:
            return FontFormat.eCharSet;

        default:
            // Reached for every unmapped code, and the used/defined methods rely on this throw to
            // stop before the null from getFormatObject is used.
            throw new InvalidArgumentException();
        }
    }

    protected com.f1j.util.FormatBaseImpl getFormatObject(short prop) {
        switch (prop) {
            // FontFormat properties
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 19:
            return getFontFormat();

            // AlignFormat properties
        case 9:
        case 10:
        case 11:
        case 12:
        case 39:
            return getAlignFormat();

            // FillFormat properties
        case 13:
        case 14:
        case 15:
            return getFillFormat();

            // NumberFormat properties
        case 16:
        case 17:
            return getNumberFormat();

        default:
            // Callers never reach a dereference of this null, because getEProperty throws first
            // for the same codes.
            return null;
        }
    }

    public String toString() {
        return super.toString();
    }

    protected void sharedCopy(Const src, CopyInfo info) {
        super.sharedCopy(src, info);
    }

    public void combine(FormatImpl src) throws com.f1j.util.F1Exception {
        // The superclass part is combined first, then font, fill and alignment. Each sub-format
        // combines with the matching sub-format of src.
        super.combine(src);
        getFontFormat().combine(src.getFontFormat());
        getFillFormat().combine(src.getFillFormat());
        getAlignFormat().combine(src.getAlignFormat());
    }

    public int compare(Const obj, CopyInfo info) {
        // Ordering is lexicographic: the superclass result decides first, then font, fill and
        // alignment, and the first non-zero result is returned.
        int retval = super.compare(obj, info);
        if (retval != 0) return retval;
        // The cast is reached only when the superclass reports equality; a non-FormatImpl obj
        // reaching it throws ClassCastException.
        FormatImpl src = (FormatImpl) obj;
        retval = getFontFormat().compare(src.getFontFormat(), info);
        if (retval != 0) return retval;
        retval = getFillFormat().compare(src.getFillFormat(), info);
        if (retval != 0) return retval;
        return getAlignFormat().compare(src.getAlignFormat(), info);
    }
}
