/*
 * Stores a line style and a color value for each border edge in two parallel arrays indexed by the
 * edge property's value. Every setter also raises the inherited define and change flags for that
 * property. A color is held either as a palette index or as an RGB value marked by a set high
 * byte, and values2Indexes converts every slot to palette index form. getEStyle maps short style
 * codes to the shared style constants and rejects unknown codes. The two diagonal properties share
 * one slot, so setting either one overwrites the style and color of the other.
 */
package com.f1j.ss;

import com.f1j.paint.FormatBaseImpl;
import com.f1j.paint.FormatHolder;
import com.f1j.paint.Palette;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

import java.util.Arrays;

/** Border format: holds a line style and a color for each border property. */
public class BorderFormatImpl extends FormatBaseImpl implements BorderFormat {
    /** Line styles and colors, indexed by the border property value. */
    private final EStyle m_styles[];
    /**
     * Per slot, either a palette index or an RGB value with its high byte set.
     */
    private final int m_iColors[];
    /** The number of style and color slots */
    private static final short kNumBorderValues = 7;

    /** copy constructor */
    protected BorderFormatImpl(BorderFormatImpl rhs, CopyInfo ci) {
        super(rhs, ci);

        // Styles are compared by identity in compare and isSameStyle, so the copy must refer to
        // the same shared style constants.
        m_styles = com.f1j.util.Helpers.shallowClone(rhs.m_styles, ci);
        m_iColors = Helpers.clone(rhs.m_iColors);
    }

    public BorderFormatImpl(final FormatHolder holder) {
        super(holder);

        // Seven slots cover eight properties because both diagonals use slot 1; property values 0
        // to 6 index the slots directly.
        m_styles = new EStyle[kNumBorderValues];
        m_iColors = new int[kNumBorderValues];
    }

    /**
     * Before init the style slots are null; init fills them with eBorderNone, while the colors
     * keep their zero default.
     */
    public void init() {
        super.init();
        Arrays.fill(m_styles, eBorderNone);
    }

    public Mutable newInstance(CopyInfo ci) {
        return new BorderFormatImpl(this, ci);
    }

    /**
     * Both diagonal calls clear slot 1. Each call also marks its own property as defined and
     * changed through setStyle and setColorIndex.
     */
    public void clearAll() {
        setStyleAndColorIndex(eBorderBottom, eBorderNone, 0);
        setStyleAndColorIndex(eBorderDiagDown, eBorderNone, 0);
        setStyleAndColorIndex(eBorderDiagUp, eBorderNone, 0);
        setStyleAndColorIndex(eBorderInsideHoriz, eBorderNone, 0);
        setStyleAndColorIndex(eBorderInsideVert, eBorderNone, 0);
        setStyleAndColorIndex(eBorderLeft, eBorderNone, 0);
        setStyleAndColorIndex(eBorderRight, eBorderNone, 0);
        setStyleAndColorIndex(eBorderTop, eBorderNone, 0);
    }

    public void clear(final BorderFormat.EProperty prop) {
        setStyleAndColorIndex(prop, eBorderNone, 0);
    }

    /**
     * The stored value, whether a palette index or an explicit RGB value, goes through the
     * inherited getRGB.
     */
    public int getColor(BorderFormat.EProperty nProp) {
        return getRGB(m_iColors[nProp.getValue()]);
    }

    public int getColorIndex(BorderFormat.EProperty nProp) {
        return getPalette().asPaletteIndex(m_iColors[nProp.getValue()]);
    }

    public BorderFormat.EStyle getStyle(BorderFormat.EProperty nProp) {
        return m_styles[nProp.getValue()];
    }

    public boolean isColorIndex(BorderFormat.EProperty nProp) {
        return Palette.isPaletteColor(m_iColors[nProp.getValue()]);
    }

    public void setStyleAndColor(BorderFormat.EProperty nProp, EStyle nStyle, int clr) {
        setStyle(nProp, nStyle);
        setColor(nProp, clr);
    }

    /**
     * Returns false instead of throwing when s is not a known style code, for example 14.
     */
    public boolean isSameStyle(BorderFormat.EProperty nProp, short s) {
        try {
            return (getStyle(nProp) == getEStyle(s));
        } catch (InvalidArgumentException ex) {
            return false;
        }
    }

    /**
     * OR-ing sets the high byte, so green 0x00FF00 is stored as 0xFF00FF00 and can be told apart
     * from a palette index.
     */
    public void setColor(BorderFormat.EProperty nProp, int clr) {
        // high byte marks an explicit RGB value
        m_iColors[nProp.getValue()] = 0xff000000 | clr;

        // Because both flags are raised, combine treats this edge as defined when it later reads
        // from this format.
        setDefineProp(nProp, true);
        setChangeProp(nProp, true);
    }

    /**
     * The index is stored as given, with no high byte added.
     */
    public void setColorIndex(BorderFormat.EProperty nProp, int nClrIndex) {
        m_iColors[nProp.getValue()] = nClrIndex;

        setDefineProp(nProp, true);
        setChangeProp(nProp, true);
    }

    /**
     * Throws InvalidArgumentException for codes outside 0 to 13 before anything is stored, so the
     * slot keeps its old value.
     */
    public void setStyle(BorderFormat.EProperty nProp, short s) throws InvalidArgumentException {
        setStyle(nProp, getEStyle(s));
    }

    public void setStyle(BorderFormat.EProperty nProp, EStyle nStyle) {
        m_styles[nProp.getValue()] = nStyle;

        setDefineProp(nProp, true);
        setChangeProp(nProp, true);
    }

    public void setStyleAndColor(BorderFormat.EProperty nProp, short s, int clr) throws InvalidArgumentException {
        setStyleAndColor(nProp, getEStyle(s), clr);
    }

    public void setStyleAndColorIndex(BorderFormat.EProperty nProp, short s, int nClrIndex) throws InvalidArgumentException {
        setStyleAndColorIndex(nProp, getEStyle(s), nClrIndex);
    }

    public void setStyleAndColorIndex(BorderFormat.EProperty nProp, EStyle nStyle, int nClrIndex) {
        setStyle(nProp, nStyle);
        setColorIndex(nProp, nClrIndex);
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Accepts only border properties; a property from any other FormatBase subtype is rejected.
     */
    public void validateProperty(FormatBase.EProperty eProp) throws InvalidArgumentException {
        if (!(eProp instanceof BorderFormat.EProperty)) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * Rewrites every slot, including slots never set, into palette index form.
     */
    public void values2Indexes() {
        for (int i = 0; i < m_iColors.length; ++i) {
            m_iColors[i] = getPalette().asPaletteIndex(m_iColors[i], 0);
        }
    }

    /**
     * Code n maps to the constant built with value n, so 0 gives eBorderNone and 13 gives
     * eBorderSlantedDashDot.
     */
    protected EStyle getEStyle(short s) throws InvalidArgumentException {
        switch (s) {
            case 0:
                return eBorderNone;
            case 1:
                return eBorderThin;
            case 2:
                return eBorderMedium;
            case 3:
                return eBorderDashed;
            case 4:
                return eBorderDotted;
            case 5:
                return eBorderThick;
            case 6:
                return eBorderDouble;
            case 7:
                return eBorderHair;
            case 8:
                return eBorderMediumDashed;
            case 9:
                return eBorderDashDot;
            case 10:
                return eBorderMediumDashDot;
            case 11:
                return eBorderDashDotDot;
            case 12:
                return eBorderMediumDashDotDot;
            case 13:
                return eBorderSlantedDashDot;
            default:
                throw new InvalidArgumentException();
        }
    }

    public void copy(Const rhs, CopyInfo ci) {
        super.copy(rhs, ci);
    }

    /** Copies each border that is defined in the given format onto this one. */
    public void combine(BorderFormatImpl rhs) {
        // only combine if defined.
        if (rhs.isDefined()) {
            // Each defined edge of rhs is read from its fixed slot, which matches the property
            // values: bottom 0, diagonals 1, inside horizontal 2, inside vertical 3, left 4, right
            // 5, top 6.
            if (rhs.isDefined(eBorderBottom)) {
                setStyleAndColorIndex(eBorderBottom, rhs.m_styles[0], rhs.m_iColors[0]);
            }
            // Both diagonal branches read slot 1, so whichever diagonal is defined copies the same
            // shared style and color.
            if (rhs.isDefined(eBorderDiagUp)) {
                setStyleAndColorIndex(eBorderDiagUp, rhs.m_styles[1], rhs.m_iColors[1]);
            }
            if (rhs.isDefined(eBorderDiagDown)) {
                setStyleAndColorIndex(eBorderDiagDown, rhs.m_styles[1], rhs.m_iColors[1]);
            }
            if (rhs.isDefined(eBorderInsideHoriz)) {
                setStyleAndColorIndex(eBorderInsideHoriz, rhs.m_styles[2], rhs.m_iColors[2]);
            }
            if (rhs.isDefined(eBorderInsideVert)) {
                setStyleAndColorIndex(eBorderInsideVert, rhs.m_styles[3], rhs.m_iColors[3]);
            }
            if (rhs.isDefined(eBorderLeft)) {
                setStyleAndColorIndex(eBorderLeft, rhs.m_styles[4], rhs.m_iColors[4]);
            }
            if (rhs.isDefined(eBorderRight)) {
                setStyleAndColorIndex(eBorderRight, rhs.m_styles[5], rhs.m_iColors[5]);
            }
            if (rhs.isDefined(eBorderTop)) {
                setStyleAndColorIndex(eBorderTop, rhs.m_styles[6], rhs.m_iColors[6]);
            }
        }
    }

    /**
     * Ordering comes only from the base comparison. After that, any slot difference returns 1, so
     * this part tells equal from unequal but gives no order.
     */
    public int compare(Const other, CopyInfo ci) {
        int nRet = super.compare(other, ci);
        if (nRet != 0) {
            return nRet;
        }
        BorderFormatImpl pBdrO = (BorderFormatImpl) other;

        for (int i = 0; i < m_styles.length; ++i) {
            // Styles are compared by reference, so two distinct EStyle objects with the same value
            // count as different.
            if (m_styles[i] != pBdrO.m_styles[i] || m_iColors[i] != pBdrO.m_iColors[i]) {
                return 1;
            }
        }

        return 0;
    }
}
