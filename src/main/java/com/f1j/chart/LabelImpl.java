/*
 * Keeps a chart label's text settings (font, font palette colour index, value format, text style,
 * location, wrap flags) on top of the backdrop settings it inherits. A null font or a colour index
 * of -1 means the value is taken from the label returned by getParentLabel(), which each subclass
 * supplies. Every font that gets stored is first passed through makeFont, which sets the font
 * basis scale choice and hands the font to the model source. autoScaleFont resizes fonts that have
 * a font basis, measuring the chart's inner size or the plot's growth. getFormatValues and
 * setFormatValues move these settings to and from a FormatImpl in the same order.
 */
package com.f1j.chart;

import com.f1j.paint.Font;
import com.f1j.paint.FontBasis;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.SortedArray;
import com.f1j.util.ValueFormat;

public abstract class LabelImpl extends BackDropImpl implements Label {
    /**
     * Null means inherit: setFont stores null when the font equals the parent's, and getFont then
     * asks the parent.
     */
    private Font m_font;
    public Location m_location;
    public ValueFormat m_valueFormat;
    public boolean m_bValueFormatLinked;
    public MFTextStyle m_textStyle;
    /**
     * -1 means inherit the parent's colour index, in the same way as a null m_font.
     */
    private int m_iFontColorIndex;
    /**
     * -1 is the default, and doReduceFont is true for any other value.
     */
    public int m_iReduceFontHeight;
    public boolean m_bAllowCharacterWrap;
    public boolean m_bAutoWordWrap;

    /**
     * Values of FontBasis.m_sScale; getFontBasisDimensions uses the plain chart inner size for the
     * chart basis and scales it by the plot growth for the plot basis.
     */
    static final short eFontBasisScaleBasisChart = 0;
    static final short eFontBasisScaleBasisPlot = 1;

    LabelImpl(ChartImpl chart) {
        super(chart);
        m_location = new Location();
        m_textStyle = new MFTextStyle();
    }

    protected LabelImpl(LabelImpl source, CopyInfo info) {
        super(source, info);
    }

    /**
     * Location and text style are cloned, and the scalar fields are copied directly. Font and
     * value format are resolved only after super.sharedCopy, through the copy info's destination
     * copies.
     */
    public void sharedCopy(Const c, CopyInfo info) {
        LabelImpl source = (LabelImpl)c;

        m_location = Helpers.clone(source.m_location, info);
        m_textStyle = Helpers.clone(source.m_textStyle, info);

        m_iFontColorIndex = source.m_iFontColorIndex;
        m_iReduceFontHeight = source.m_iReduceFontHeight;
        m_bAllowCharacterWrap = source.m_bAllowCharacterWrap;
        m_bAutoWordWrap = source.m_bAutoWordWrap;
        m_bValueFormatLinked = source.m_bValueFormatLinked;

        super.sharedCopy(c, info);

        m_font = copyFont(source.m_font, info);
        m_valueFormat = copyValueFormat(source.m_valueFormat, info);
    }

    /**
     * A null source gives null, and a null info keeps the same object. If the font has a font
     * basis and a model source exists, a new copy is made, initFontBasis is run on it, and it goes
     * through makeFont, so the result is no longer the source object.
     */
    private Font copyFont(Font source, CopyInfo info) {
        Font result = source;

        if (source != null) {
            if (info != null) {
                result = (Font)Helpers.getDstCopy(source, info);
            }

            if (result.isFontBasis() && getModelSource() != null) {
                Font scalefont = createFont(result);

                scalefont.initFontBasis();
                result = makeFont(scalefont);
            }
        }

        return result;
    }

    private ValueFormat copyValueFormat(ValueFormat source, CopyInfo info) {
        ValueFormat result = source;

        if (source != null && info != null) {
            result = (ValueFormat)Helpers.getDstCopy(source, info);
        }

        return result;
    }

    public boolean doReduceFont() {
        return !isDefaultReduceFontHeight();
    }

    /**
     * Fonts and value formats are compared by reference and text styles with their own equals.
     */
    public boolean equals(LabelImpl test) {
        return super.equals(test) &&
            equalsFont(test) &&
            equalsValueFormat(test) &&
            equalsTextStyle(test);
    }

    public boolean equalsFont(LabelImpl test) {
        return m_font == test.m_font && m_iFontColorIndex == test.m_iFontColorIndex;
    }

    public boolean equalsTextStyle(LabelImpl test) {
        return m_textStyle.equals(test.m_textStyle);
    }

    public boolean equalsValueFormat(LabelImpl test) {
        return m_valueFormat == test.m_valueFormat && 
            m_bValueFormatLinked == test.m_bValueFormatLinked;
    }

    /**
     * Because the parent also falls back, this walks up the parent chain until a label has its own
     * font; a null parent gives null.
     */
    public Font getFont() {
        return isFont() ? m_font : getParentFont();
    }

    public int getFontColorIndex() {
        return m_iFontColorIndex == -1 ?
            getParentFontColorIndex() :
            m_iFontColorIndex;
    }

    public int getFontHeightMinReduce() {
        return m_iReduceFontHeight;
    }

    public Location getLocation() {
        return m_location;
    }

    public MFTextStyle getTextStyle() {
        return m_textStyle;
    }

    public void init(boolean sharedSetting, boolean autoSet) {
        super.init(sharedSetting);

        m_location.init(autoSet);
        font2Default();
        m_valueFormat = getDefaultValueFormat();
        m_bValueFormatLinked = true;
        m_textStyle.setHorizontalAlignment(2);
        m_textStyle.setVerticalAlignment(1);
        m_textStyle.setOrientationAuto(false);
        m_textStyle.setOrientationType(0);
        m_textStyle.setReadingOrder(0);
        m_textStyle.setTextWidthKludge(true);
        m_iReduceFontHeight = -1;
        m_bAllowCharacterWrap = true;
        m_bAutoWordWrap = true;
    }

    public void init(LabelImpl setTo) {
        super.init(setTo);

        m_location.init(setTo.m_location);
        m_textStyle.copy(setTo.m_textStyle, null);
        m_font = copyFont(setTo.m_font, null);
        m_valueFormat = copyValueFormat(setTo.m_valueFormat, null);
        m_bValueFormatLinked = setTo.m_bValueFormatLinked;
        m_iFontColorIndex = setTo.m_iFontColorIndex;
        m_iReduceFontHeight = setTo.m_iReduceFontHeight;
        m_bAllowCharacterWrap = setTo.m_bAllowCharacterWrap;
        m_bAutoWordWrap = setTo.m_bAutoWordWrap;
    }

    public boolean isAllowCharacterWrap() {
        return m_bAllowCharacterWrap;
    }

    public boolean isAutoWordWrap() {
        return m_bAutoWordWrap;
    }

    /**
     * Checks m_font rather than getFont, so an inherited (null) font counts as default while
     * getDefaultFont returns null.
     */
    public boolean isDefaultFont() {
        return isDefaultFontColorIndex() && m_font == getDefaultFont();
    }

    public boolean isDefaultFontColorIndex() {
        return m_iFontColorIndex == getDefaultFontColorIndex();
    }

    public boolean isFont() {
        return m_font != null;
    }

    public boolean isVisible() {
        return true;
    }

    /**
     * Storing null keeps the label following its parent: if the parent font is F and F is set
     * here, m_font becomes null and later changes to the parent's font show through.
     */
    public void setFont(Font font) {
        m_font = font == getParentFont() ? null : font;
    }

    /**
     * For example, if the parent index is 5, setting 5 stores -1, so the label keeps following the
     * parent.
     */
    public void setFontColorIndex(int iIndex) {
        m_iFontColorIndex = iIndex == getParentFontColorIndex() ? -1 : iIndex;
    }

    /**
     * Auto size is switched on after the copy, whatever the source location had.
     */
    public void setLocation(Location setTo) {
        m_location.init(setTo);
        m_location.setAutoSize(true);
        invalidate();
    }

    public FormatBuffer valueToBuffer(FormatBuffer buf) {
        return buf;
    }

    abstract LabelImpl getParentLabel();

    PlotImpl getPlot() {
        return m_chart.m_plot;
    }

    /**
     * Deleting a label clears its background: no fill and no border.
     */
    void delete() {
        // One argument selects the init inherited from BackDropImpl rather than either init
        // declared here, so font, text style and value format stay unchanged.
        init(true);
        invalidate();
    }

    /**
     * Only explicit fonts are added; an inherited font belongs to the label that holds it.
     */
    void addFont(SortedArray fontArray) {
        if(isFont())
        {
            fontArray.addItem(m_font);
        }
    }

    /**
     * getFont may return the parent's font object, so its palette index is swapped to this label's
     * effective colour only while the format takes it, then restored.
     */
    void addFormatFont(FormatImpl myformat) {
        Font font = getFont();
        int myIndex = font.m_nPalIndex;

        font.m_nPalIndex = getFontColorIndex();
        myformat.addFont(font);
        font.m_nPalIndex = myIndex;
    }

    /**
     * A font with an established size basis gets a new height from the basis dimensions and the
     * current chart or plot size. A font without one has the current dimensions recorded into its
     * basis instead. Either way a copy is changed, never m_font itself.
     */
    void autoScaleFont() {
        if (isFont() && m_font.isFontBasis()) {
            FontBasis basis = m_font.getFontBasis();

            if (basis.isSizeBasisEstablished()) {
                short region = basis.m_sWidth;
                short ireverse = basis.m_sHeight;
                short iangle = basis.m_sFontHeight;
                Point dim = getFontBasisDimensions(basis);
                double scale =
                    iangle * Rectangle.
                        getAspectDimensions(dim, region, ireverse) / 100.;

                // Font heights between 160 and 240 stay in that range unless scaled far away.
                if (iangle >= 160 && iangle <= 240) {
                    // With iangle 200, a scale of 150 becomes 160 and 260 becomes 240. A scale of
                    // 300 or 100 lies outside 120..280 and is left as it is.
                    if (scale >= 120.) {
                        scale = Math.max(scale, 160.);
                    }
                    if (scale <= 280.) {
                        scale = Math.min(scale, 240.);
                    }
                }

                int scale1 = com.f1j.math.Math.round5(scale);

                // A new font is made only when the rounded height differs, so repeated calls at
                // the same size leave m_font unchanged.
                if (scale1 != m_font.m_nHeight) {
                    Font font = createFont(m_font);

                    font.setSize((short)scale1);
                    setFont(makeFont(font));
                }
            }
            else {
                Point size = getFontBasisDimensions(basis);
                int sz_x = size.x;
                int sz_y = size.y;

                if (basis.m_sWidth != sz_x || basis.m_sHeight != sz_y) {
                    Font font = createFont(m_font);
                    FontBasis fb = font.getFontBasis();

                    fb.m_sWidth = (short)sz_x;
                    fb.m_sHeight = (short)sz_y;
                    setFont(makeFont(font));
                }
            }
        }
    }

    void clearFontBasis() {
        Font font = getFont();

        if (font.isFontBasis()) {
            Font dup = createFont(font);

            dup.clearFontBasis();
            setFont(makeFont(dup));
        }
    }

    /**
     * Callers change this copy and never the original, which may be shared or inherited.
     */
    Font createFont(Font source) {
        Font font = new Font(m_chart.getGroup());

        font.copy(source);
        return font;
    }

    /**
     * In this base class the defaults are null and -1, so a reset label inherits both font and
     * colour from its parent.
     */
    void font2Default() {
        m_font = getDefaultFont();
        m_iFontColorIndex = getDefaultFontColorIndex();
    }

    DataSource getDataSource() {
        return m_chart.getDataSource();
    }

    Font getDefaultFont() {
        return null;
    }

    int getDefaultFontColorIndex() {
        return -1;
    }

    /**
     * The scale basis choice is asked of the parent label rather than decided here.
     */
    short getDefaultFontBasisScaleBasis() {
        return getParentLabel().getDefaultFontBasisScaleBasis();
    }

    /**
     * Uses the same temporary palette index swap as addFormatFont, writing into the format's font
     * instead.
     */
    void getFormatFont(FormatImpl myformat) {
        Font font = getFont();
        int myIndex = font.m_nPalIndex;

        font.m_nPalIndex = getFontColorIndex();
        myformat.m_font.set(font);
        font.m_nPalIndex = myIndex;
    }

    void getFormatTextStyle(FormatImpl myformat) {
        try {
            myformat.m_align.set(m_textStyle);
        }
        catch (F1Exception e) {
        }
    }

    void getFormatValueFormat(FormatImpl myformat) {
        NumberFormatImpl numformat = myformat.m_number;

        numformat.setValueFormat(m_valueFormat);
        numformat.setLinkedToDataSource(m_bValueFormatLinked);
    }

    /**
     * setFormatValues applies the same four groups in the same order.
     */
    void getFormatValues(FormatImpl myformat) {
        super.getFormatValues(myformat);
        getFormatFont(myformat);
        getFormatTextStyle(myformat);
        getFormatValueFormat(myformat);
    }

    ModelSource getModelSource() {
        return m_chart.getModelSource();
    }

    Group getGroup() {
        return m_chart.getGroup();
    }

    Font getParentFont() {
        LabelImpl parent = getParentLabel();

        return parent == null ? null : parent.getFont();
    }

    int getParentFontColorIndex() {
        LabelImpl parent = getParentLabel();

        return parent == null ? -1 : parent.getFontColorIndex();
    }

    void invalidate() {
    }

    /**
     * Reduce font height and the two wrap flags are not part of this check.
     */
    boolean isDefaultLabelFormat() {
        return super.isDefaultBackDropFormat(true) &&
            isDefaultFont() &&
            isDefaultValueFormat() &&
            isDefaultAlignment() &&
            isDefaultOrientation();
    }

    boolean isDefaultAlignment() {
        return m_textStyle.getHorizontalAlignment() ==
            2 &&
            m_textStyle.getVerticalAlignment() == 
                1 &&
            m_textStyle.getReadingOrder() ==
            0;
    }

    boolean isDefaultOrientation() {
        return m_textStyle.getOrientationType() == 0;
    }

    boolean isDefaultReduceFontHeight() {
        return m_iReduceFontHeight == -1;
    }

    boolean isDefaultValueFormat() {
        return m_bValueFormatLinked &&
            m_valueFormat == getDefaultValueFormat();
    }

    /**
     * Changes the basis of the font it is given; every caller passes a fresh copy from createFont.
     */
    Font makeFont(Font source) {
        if (source.isFontBasis()) {
            FontBasis basis = source.getFontBasis();

            basis.m_sScale = getDefaultFontBasisScaleBasis();
        }

        return getModelSource().makeFont(source);
    }

    void setFontsAsUsed() {
        if(isFont())
        {
            m_font.setUsed();
        }

    }

    void setValueFormatsAsUsed() {
        m_valueFormat.setUsed();
    }

    /**
     * The font's own palette index is kept in the copy; colour changes go through
     * setFontColorIndex only when the colour property is defined. A basis without an established
     * size makes the chart invalidate its font scale.
     */
    void setFormatFont(FormatImpl myformat) {
        FontFormatImpl fformat = myformat.m_font;

        if (fformat.isDefined()) {
            Font font = getFont();
            Font dup = createFont(font);

            fformat.get(dup);
            dup.m_nPalIndex = font.m_nPalIndex;
            setFont(makeFont(dup));
            if (fformat.isDefineProp(com.f1j.paint.FontFormat.eColor)) {
                setFontColorIndex(myformat.getFontColorIndex());
            }

            if (dup.isFontBasis()) {
                FontBasis fb = dup.getFontBasis();

                if (!fb.isSizeBasisEstablished()) {
                    m_chart.invalidateFontScale();
                }
            }
        }
    }

    void setFormatTextStyle(FormatImpl myformat) {
        myformat.m_align.get(m_textStyle);
    }

    /**
     * The linked flag is updated first. If it is then true, the value format is reset to the
     * default even when a format is defined. For example, eFormat defined with the link still true
     * leaves the default in place.
     */
    void setFormatValueFormat(FormatImpl myformat) {
        NumberFormatImpl numformat = myformat.m_number;

        if (numformat.isDefined()) {
            if (numformat.isDefineProp(NumberFormat.eLinked)) {
                m_bValueFormatLinked = numformat.isLinkedToDataSource();
            }

            if (m_bValueFormatLinked) {
                m_valueFormat = getDefaultValueFormat();
            }
            else {
                if (numformat.isDefineProp(com.f1j.util.NumberFormat.eFormat)) {
                    m_valueFormat = numformat.getValueFormatObject();
                }
            }
        }
    }

    void setFormatValues(FormatImpl myformat) {
        super.setFormatValues(myformat);
        setFormatFont(myformat);
        setFormatTextStyle(myformat);
        setFormatValueFormat(myformat);
    }

    private ValueFormat getDefaultValueFormat() {
        return getModelSource().getDefaultValueFormat();
    }

    /**
     * Unknown scale values get the same unscaled size as the chart basis. Compound assignment
     * truncates: an inner width of 999 with growth 0.5 gives 499.
     */
    private Point getFontBasisDimensions(FontBasis basis) {
        Point dim = m_chart.getGlobalPoint();

        m_chart.getInnerSize(dim);
        switch (basis.m_sScale)
        {
            case eFontBasisScaleBasisPlot:
            {
                PlotImpl plot = getPlot();

                dim.x *= plot.m_dPlotGrowthX;
                dim.y *= plot.m_dPlotGrowthY;
                break;
            }
            case eFontBasisScaleBasisChart:
            {
                break;
            }
        }

        return dim;
    }
}
