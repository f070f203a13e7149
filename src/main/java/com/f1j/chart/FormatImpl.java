/*
 * Groups a chart element's formatting into seven sub-formats: alignment, fill, font, data label,
 * number, marker and line. Each sub-format is built with this object as its holder. The
 * sub-formats are reached through accessor methods and through flat getters and setters that
 * convert legacy codes and units into sub-format calls. Legacy property codes are resolved by two
 * matching switches: one gives the property descriptor and the other gives the sub-format that
 * owns it, and codes they do not list go to the base class. The palette, drawing group and group
 * come from the owning chart.
 */
package com.f1j.chart;

import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.paint.Palette;
import com.f1j.paint.Pen;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.FormatBaseImpl;
import com.f1j.util.Group;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.ValueFormat;

public class FormatImpl extends com.f1j.paint.FormatImpl implements Format, FormatHolder {
    AlignFormatImpl m_align;
    FillFormatImpl m_fill;
    FontFormatImpl m_font;
    DataLabelFormatImpl m_dataLabel;
    NumberFormatImpl m_number;
    MarkerFormatImpl m_marker;
    LineFormatImpl m_line;
    ChartImpl m_chart;

    /**
     * The order matters: createFormats must fill every field before init runs, because init calls
     * init on each sub-format and would hit null fields otherwise.
     */
    FormatImpl(final ChartImpl chart) {
        this.m_chart = chart;
        this.createFormats();
        this.init();
    }

    /**
     * Neither copy hook is supported, so this type cannot be duplicated through the CopyInfo
     * sharing mechanism; both hooks throw UnsupportedOperationException.
     */
    protected Mutable sharedNewInstance(final CopyInfo info) {
        throw new UnsupportedOperationException();
    }

    protected void sharedCopy(final Const source, final CopyInfo info) {
        throw new UnsupportedOperationException();
    }

    public AlignFormat align() {
        return this.m_align;
    }

    public DataLabelFormat dataLabel() {
        return this.m_dataLabel;
    }

    public FillFormat fill() {
        return this.m_fill;
    }

    public FontFormat font() {
        return this.m_font;
    }

    public com.f1j.paint.AlignFormatImpl getAlignFormat() {
        return this.m_align;
    }

    public ChartImpl getChart() {
        return this.m_chart;
    }

    /**
     * The position is stored as an enum in the data label format, and its short value is what
     * callers receive.
     */
    public short getDataLabelPosition() {
        return this.m_dataLabel.getPosition().getValue();
    }

    public String getDataLabelSeparator() {
        return this.m_dataLabel.getSeparator();
    }

    // Maps the data label type flags to the legacy data label type codes.
    public short getDataLabelType() {
        // Only the exact flag values listed are translated. For example, flags 10 (8 combined with
        // 2) give code 4, but an unlisted combination such as 12 falls to default and returns 0,
        // the same as no labels.
        switch(this.m_dataLabel.getType()) {
            case 2:
                return 3;
            case 4:
                return 1;
            case 8:
                return 2;
            case 10:
                return 4;
            case 16:
                return 5;
            default:
                return 0;
        }
    }

    public int getDataLabelTypes() {
        return this.m_dataLabel.getType();
    }

    public DrawingGroupImpl getDrawingGroup() {
        // This is looked up from the chart's model source on each call and is not cached here, as
        // with getPalette below.
        return this.m_chart.getModelSource().getDrawingGroupImpl();
    }

    protected com.f1j.paint.FillFormatImpl getFillFormat() {
        return this.m_fill;
    }

    protected com.f1j.paint.FontFormatImpl getFontFormat() {
        return this.m_font;
    }

    public Group getGroup() {
        return this.m_chart.getGroup();
    }

    public int getLineColor() {
        return this.m_line.getColor();
    }

    public int getLineColorIndex() {
        return this.m_line.getColorIndex();
    }

    public short getLineStyle() {
        // The line style and weight are read through the line format's old-style accessors, and
        // the weight is in twips.
        return this.m_line.getOldStyle();
    }

    public int getLineWeight() {
        return this.m_line.getOldWeightTwips();
    }

    public int getMarkerBackground() {
        return this.m_marker.getBackColor();
    }

    public int getMarkerForeground() {
        return this.m_marker.getForeColor();
    }

    public int getMarkerSize() {
        return this.m_marker.getSizeTwips();
    }

    public short getMarkerStyle() {
        return this.m_marker.getOldStyle();
    }

    public com.f1j.util.NumberFormatImpl getNumberFormat() {
        return this.m_number;
    }

    /**
     * A textured fill reports 89 for a user texture and the preset texture's value otherwise. A
     * gradient fill reports its compatibility gradient code. Every other fill type falls back to
     * the base class pattern.
     */
    public short getPattern() {
        final com.f1j.paint.FillFormat.EType type = this.m_fill.getType();
        if (type == com.f1j.drawing.FillFormat.eFillTextured) {
            return this.m_fill.isTextureTypeUser() ? 89 : this.m_fill.getPresetTexture().getValue();
        } else {
            return type == com.f1j.drawing.FillFormat.eFillGradient ? this.m_fill.getCompatGradient() : super.getPattern();
        }
    }

    public Palette getPalette() {
        return this.m_chart.getModelSource().getPalette();
    }

    public String getPatternURL() {
        return this.m_fill.getTextureName();
    }

    /**
     * This resets each sub-format to its initial state; it relies on createFormats having already
     * run.
     */
    public void init() {
        this.m_align.init();
        this.m_fill.init();
        this.m_font.init();
        this.m_dataLabel.init();
        this.m_number.init();
        this.m_marker.init();
        this.m_line.init();
    }

    public boolean isAnythingDefined() {
        // The three sub-formats this class adds are checked first, and the base class is consulted
        // only when the data label, marker and line formats all report false.
        return this.m_dataLabel.isDefined() || this.m_marker.isDefined() || this.m_line.isDefined() || super.isAnythingDefined();
    }

    public boolean isAnythingUsed() {
        return this.m_dataLabel.isUsed() || this.m_marker.isUsed() || this.m_line.isUsed() || super.isAnythingUsed();
    }

    public boolean isFillShadow() {
        return this.m_line.isShadow();
    }

    public boolean isLineAuto() {
        return this.m_line.isAuto();
    }

    public boolean isMarkerAuto() {
        return this.m_marker.isAuto();
    }

    public boolean isPatternAuto() {
        return this.m_fill.isAuto();
    }

    public boolean isValueFormatLinkedToDataSource() {
        return this.m_number.isLinkedToDataSource();
    }

    public LineFormat line() {
        return this.m_line;
    }

    public MarkerFormat marker() {
        return this.m_marker;
    }

    public NumberFormat number() {
        return this.m_number;
    }

    public void setAllDefined(final boolean defined) {
        // The flag goes to the data label, marker and line formats, and the base class then
        // applies it to the formats it handles.
        this.m_dataLabel.setAllDefined(defined);
        this.m_marker.setAllDefined(defined);
        this.m_line.setAllDefined(defined);
        super.setAllDefined(defined);
    }

    public void setAllUsed(final boolean used) {
        this.m_dataLabel.setAllUsed(used);
        this.m_marker.setAllUsed(used);
        this.m_line.setAllUsed(used);
        super.setAllUsed(used);
    }

    public void setDataLabelPosition(final short position) throws F1Exception {
        this.m_dataLabel.setPosition(position);
    }

    public void setDataLabelSeparator(final String separator) {
        this.m_dataLabel.setSeparator(separator);
    }

    // Maps a legacy data label type code to the data label type flags.
    public void setDataLabelType(final short labelType) throws F1Exception {
        // Codes 0 to 5 set types and break out of the labelled block, which skips the throw. For
        // example, code 4 sets types to 10.
        int types = 0;
        label27: {
            switch(labelType) {
                case 0:
                    types = 0;
                    break label27;
                case 1:
                    types = 4;
                    break label27;
                case 2:
                    types = 8;
                    break label27;
                case 3:
                    types = 2;
                    break label27;
                case 4:
                    types = 10;
                    break label27;
                case 5:
                    types = 16;
                    break label27;
            }

            // This is reached only for a code outside 0 to 5, because no switch case matched.
            ObjConst.throwF1BadArgument();
        }

        // The code has already been checked by the switch above, so the value is stored through
        // the no-check setter.
        this.m_dataLabel.setTypeNoCheck(types);
    }

    public void setDataLabelTypes(final int types) throws F1Exception {
        // Unlike setDataLabelType, this takes the flag bits directly and stores them through the
        // checked setter.
        this.m_dataLabel.setType(types);
    }

    public void setFillShadow(final boolean shadow) {
        this.m_line.setShadow(shadow);
    }

    public void setLineAuto(final boolean auto) {
        // Turning auto off switches to a custom line only when the line is not currently none, so
        // a hidden line stays hidden.
        if (auto) {
            this.m_line.setAuto();
        } else if (!this.m_line.isNone()) {
            this.m_line.setCustom();
        }

    }

    public void setLineColor(final int color) {
        // The line type is saved before the color change and restored after it, so the line keeps
        // whatever type it had before.
        LineFormat.EType type = this.m_line.getType();
        this.m_line.setColor(color);
        this.m_line.setType(type);
    }

    public void setLineColorIndex(final int colorIndex) {
        LineFormat.EType type = this.m_line.getType();
        this.m_line.setColorIndex(colorIndex);
        this.m_line.setType(type);
    }

    public void setLineStyle(final short style) throws F1Exception {
        // The style is validated by Pen before anything is stored, so an invalid style leaves the
        // line unchanged.
        Pen.checkStyle(style);
        this.m_line.setOldStyle(style);
    }

    public void setLineWeight(final int weight) throws F1Exception {
        // An invalid weight is rejected before the type is saved or the weight is changed.
        if (!Helpers.checkLineWeight(weight)) {
            ObjConst.throwF1BadArgument();
        }

        LineFormat.EType type = this.m_line.getType();
        this.m_line.setOldWeightTwips(weight);
        this.m_line.setType(type);
    }

    public void setMarkerAuto(final boolean auto) {
        // As with setLineAuto, switching auto off leaves a marker of type none unchanged.
        if (auto) {
            this.m_marker.setAuto();
        } else if (!this.m_marker.isNone()) {
            this.m_marker.setCustom();
        }

    }

    public void setMarkerBackground(final int color) {
        this.m_marker.setBackColor(color);
    }

    public void setMarkerBackgroundIndex(final int colorIndex) {
        // The marker type is saved and restored around the color change so that the marker keeps
        // its previous type; setMarkerForegroundIndex and setMarkerSize do the same.
        MarkerFormat.EType type = this.m_marker.getType();
        this.m_marker.setBackColorIndex(colorIndex);
        this.m_marker.setType(type);
    }

    public void setMarkerForeground(final int color) {
        this.m_marker.setForeColor(color);
    }

    public void setMarkerForegroundIndex(final int colorIndex) {
        MarkerFormat.EType type = this.m_marker.getType();
        this.m_marker.setForeColorIndex(colorIndex);
        this.m_marker.setType(type);
    }

    public void setMarkerSize(final int size) throws F1Exception {
        MarkerFormat.EType type = this.m_marker.getType();
        this.m_marker.setSizeTwips(size);
        this.m_marker.setType(type);
    }

    public void setMarkerStyle(final short style) throws F1Exception {
        this.m_marker.setOldStyle(style);
    }

    public void setPatternAuto(final boolean auto) {
        this.m_fill.setAuto(auto);
    }

    public void setPatternURL(final String url) {
        this.m_fill.setUserTexture(url);
    }

    public void setValueFormatLinkedToDataSource(final boolean linked) {
        this.m_number.setLinkedToDataSource(linked);
    }

    public void values2Indexes() {
        super.values2Indexes();
        // After the base conversion, if the number format is in use and a value format object
        // exists, that object is replaced by one produced by the chart's model source.
        if (this.m_number.isUsed() && this.getValueFormatObject() != null) {
            this.m_number.setValueFormatObject(this.m_chart.getModelSource().makeValueFormat(this.getValueFormatObject()));
        }

    }

    protected boolean isValidOrient(final short orientation) {
        // The base class's orientation and alignment checks are answered by the chart's own
        // Helpers rules.
        return Helpers.checkOrientation(orientation);
    }

    protected boolean isValidHorzAlign(final short alignment) {
        return Helpers.checkHorizontalAlignment(alignment);
    }

    protected boolean isValidVertAlign(final short alignment) {
        return Helpers.checkVerticalAlignment(alignment);
    }

    void checkLinkedValueFormat(final ValueFormat format) {
        // The format is passed on to the number format's checkLinked for checking.
        this.m_number.checkLinked(format);
    }

    private void createFormats() {
        this.m_align = new AlignFormatImpl(this);
        this.m_fill = new FillFormatImpl(this);
        this.m_font = new FontFormatImpl(this);
        // The data label format receives this object twice, as two separate constructor arguments.
        this.m_dataLabel = new DataLabelFormatImpl(this, this);
        this.m_number = new NumberFormatImpl(this);
        this.m_marker = new MarkerFormatImpl(this);
        this.m_line = new LineFormatImpl(this);
    }

    // Maps a legacy property code to the property of the owning sub-format.
    protected FormatBase.EProperty getEProperty(final short property) throws InvalidArgumentException {
        // Each code listed here must also appear in getFormatObject so that the property and its
        // owner agree. For example, 505 gives MarkerFormat.eSize here and m_marker there.
        switch(property) {
            case 18:
                return com.f1j.paint.FillFormat.eFillType;
            case 34:
                return LineFormat.eStyle;
            case 35:
                return LineFormat.eColor;
            case 36:
                return LineFormat.eWeight;
            case 37:
                return LineFormat.eType;
            case 38:
                return com.f1j.paint.FillFormat.eAuto;
            case 500:
                return DataLabelFormat.eType;
            case 501:
                return DataLabelFormat.ePosition;
            case 502:
                return MarkerFormat.eStyle;
            case 503:
                return MarkerFormat.eForeColor;
            case 504:
                return MarkerFormat.eBackColor;
            case 505:
                return MarkerFormat.eSize;
            case 506:
                return MarkerFormat.eType;
            case 507:
                return NumberFormat.eLinked;
            case 508:
                return LineFormat.eShadow;
            case 509:
                return FontFormat.eAutoScale;
            case 510:
                return DataLabelFormat.eSeparator;
            default:
                return super.getEProperty(property);
        }
    }

    protected FormatBaseImpl getFormatObject(short property) {
        // This is the owner-side counterpart of getEProperty. A new code added to only one of the
        // two switches would be resolved against the base class's object by the other.
        switch(property) {
            case 18:
            case 38:
                return this.m_fill;
            case 34:
            case 35:
            case 36:
            case 37:
            case 508:
                return this.m_line;
            case 500:
            case 501:
            case 510:
                return this.m_dataLabel;
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
                return this.m_marker;
            case 507:
                return this.m_number;
            case 509:
                return this.m_font;
            default:
                return super.getFormatObject(property);
        }
    }
}
