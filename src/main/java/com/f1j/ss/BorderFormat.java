package com.f1j.ss;

import com.f1j.util.FormatBase;

/**
 * Border style and color access per border edge.
 */
public interface BorderFormat extends FormatBase {

    /** Border line style. */
    public static final class EStyle extends com.f1j.util.Enum {

        public EStyle(short nValue) {
            super(nValue);
        }
    }
    /**
     * The short values match the codes accepted by BorderFormatImpl.getEStyle(). Styles are
     * compared by identity, so use these instances.
     */
    public final static EStyle eBorderNone = new EStyle((short) 0);
    public final static EStyle eBorderThin = new EStyle((short) 1);
    public final static EStyle eBorderMedium = new EStyle((short) 2);
    public final static EStyle eBorderDashed = new EStyle((short) 3);
    public final static EStyle eBorderDotted = new EStyle((short) 4);
    public final static EStyle eBorderThick = new EStyle((short) 5);
    public final static EStyle eBorderDouble = new EStyle((short) 6);
    public final static EStyle eBorderHair = new EStyle((short) 7);
    public final static EStyle eBorderMediumDashed = new EStyle((short) 8);
    public final static EStyle eBorderDashDot = new EStyle((short) 9);
    public final static EStyle eBorderMediumDashDot = new EStyle((short) 10);
    public final static EStyle eBorderDashDotDot = new EStyle((short) 11);
    public final static EStyle eBorderMediumDashDotDot = new EStyle((short) 12);
    public final static EStyle eBorderSlantedDashDot = new EStyle((short) 13);

    public static final class EProperty extends FormatBase.EProperty {

        public EProperty(short nValue) {
            super(nValue);
        }
        /**
         * The counter is shared by all instances and never reset. Each call returns a new number,
         * not a fixed position per property.
         */
        private static int m_nCounter = 0;

        /** Return an ordinal for property, still specific to derived property classes */
        public int getNextPosition() {
            return m_nCounter++;
        }
    }
    // diagonal down and diagonal up share the same slot
    final static EProperty eBorderBottom = new EProperty((short) 0);
    /**
     * Both diagonals map to slot 1, so setting one overwrites the other's style and color.
     */
    final static EProperty eBorderDiagDown = new EProperty((short) 1);
    final static EProperty eBorderDiagUp = new EProperty((short) 1);
    final static EProperty eBorderInsideHoriz = new EProperty((short) 2);
    final static EProperty eBorderInsideVert = new EProperty((short) 3);
    final static EProperty eBorderLeft = new EProperty((short) 4);
    final static EProperty eBorderRight = new EProperty((short) 5);
    final static EProperty eBorderTop = new EProperty((short) 6);

    public void clearAll();

    public void clear(final EProperty prop);

    /**  Get the actual color for this border. Use this method to get the border color rather than GetColorIndex where possible.  
    @param nProp the border edge
     */
    public int getColor(final EProperty nProp);

    /** Get the color index for this border. If possible, use GetColor instead.
    @param nProp the border edge
     */
    public int getColorIndex(final EProperty nProp);

    /**  Get the line style for the given border edge.
    @param nProp the border edge
     */
    public BorderFormat.EStyle getStyle(final EProperty nProp);

    public boolean isColorIndex(final EProperty nProp);

    /** Set border style and color in one operation.
    @param nProp the border edge
    @param nStyle Style of border line, e.g. eBorderThin, eBorderMedium, etc.
    @param clr An explicit RGB color.
     */
    public void setStyleAndColor(final EProperty nProp, final EStyle nStyle, int clr);

    /** Set the line style for the given border edge.
    @param prop the border edge
    @param nStyle Line style, e.g. eBorderThin, eBorderMedium, eBorderThick, etc.
     */
    public void setStyle(final EProperty prop, final EStyle nStyle);

    /** Set border style and color index in one operation.
    @param nProp the border edge
    @param nStyle Style of border line, e.g. eBorderThin, eBorderMedium, etc.
    @param nClrIndex Palette color index.
     */
    public void setStyleAndColorIndex(final EProperty nProp, EStyle nStyle, int nClrIndex);

}
