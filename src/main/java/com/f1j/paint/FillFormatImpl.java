/*
 * Holds a fill's type (solid or patterned), its pattern, fore and back colors and visibility, and
 * marks each changed property defined through setDefineProp. A color is kept either as a palette
 * index or as an RGB value with 0xFF000000 ORed in, and the getters resolve either form through
 * the palette. The set methods assign values outright. The add methods merge one more source into
 * the same object: once a property is in use, it stays defined only while each new value matches
 * the stored one. Most setters turn visibility on first; the NoSetVisible variants skip that, so
 * setVisible can change colors without calling itself.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class FillFormatImpl extends FormatBaseImpl implements FillFormat, PaletteConstants {
    protected FillFormat.EType m_type;
    /**
     * Either a palette index or an RGB value with the high byte set; exactly 0 means automatic
     * color, as isAuto checks.
     */
    protected int m_iForeColor;
    protected int m_iBackColor;
    protected FillFormat.EPattern m_pattern;
    /**
     * False means no fill is shown; setVisible(false) also resets the back color to palette index
     * 1.
     */
    protected boolean m_bVisible;

    protected FillFormatImpl(FillFormatImpl source, CopyInfo info) {
        super(source, info);
    }

    public FillFormatImpl(FormatHolder holder) {
        super(holder);
    }

    /**
     * Defaults are an invisible solid fill with fore color index 5 and back color index 4;
     * m_pattern is not assigned here.
     */
    public void init() {
        super.init();
        this.m_bVisible = false;
        this.m_type = FillFormat.eFillSolid;
        this.m_iBackColor = 4;
        this.m_iForeColor = 5;
    }

    public int getBackColor() {
        return this.getRGB(this.m_iBackColor);
    }

    public int getBackColorIndex() {
        return this.getPalette().asPaletteIndex(this.m_iBackColor);
    }

    public int getForeColor() {
        return this.getRGB(this.m_iForeColor);
    }

    public int getForeColorIndex() {
        return this.getPalette().asPaletteIndex(this.m_iForeColor);
    }

    public FillFormat.EPattern getPattern() {
        return this.m_pattern;
    }

    public FillFormat.EType getType() {
        return this.m_type;
    }

    public boolean isAuto() {
        // setForeColor ORs in 0xFF000000, so an RGB fore color is never 0 and only the index 0
        // counts as automatic.
        return this.m_iForeColor == 0;
    }

    public boolean isBackColorIndex() {
        return Palette.isPaletteColor(this.m_iBackColor);
    }

    public boolean isForeColorIndex() {
        return Palette.isPaletteColor(this.m_iForeColor);
    }

    public boolean isSolid() {
        return this.m_type == FillFormat.eFillSolid;
    }

    public boolean isVisible() {
        return this.m_bVisible;
    }

    /**
     * Turning auto off only matters while the fill is auto: the fore color then becomes the fixed
     * RGB of the palette entry that getForeColorIndex reports. The auto property is marked defined
     * in either case.
     */
    public void setAuto(boolean auto) {
        this.setVisible(true);
        if (auto) {
            this.setForeColorIndex(0);
        } else if (this.isAuto()) {
            this.setForeColor(this.getPalette().getRGB(this.getForeColorIndex()));
        }

        this.setDefineProp(FillFormat.eAuto, true);
    }

    public void setBackColor(int rgb) {
        this.setVisible(true);
        this.setBackColorNoSetVisible(rgb);
    }

    public void setBackColorIndex(int index) {
        this.setVisible(true);
        this.setBackColorIndexNoSetVisible(index);
    }

    public void setForeColor(int rgb) {
        this.setVisible(true);
        // For example, 0x00FF00 is stored as 0xFF00FF00.
        this.m_iForeColor = 0xFF000000 | rgb;
        this.setDefineProp(FillFormat.eForeColor, true);
    }

    public void setForeColorIndex(int index) {
        this.setVisible(true);
        this.m_iForeColor = index;
        this.setDefineProp(FillFormat.eForeColor, true);
    }

    /**
     * Choosing a pattern forces the type to patterned, while setSolid sets the pattern back to
     * null.
     */
    public void setPattern(FillFormat.EPattern pattern) {
        this.setVisible(true);
        this.m_pattern = pattern;
        this.m_type = FillFormat.eFillPatterned;
        this.setDefineProp(FillFormat.eFillType, true);
    }

    public void setSolid() {
        this.setVisible(true);
        this.m_pattern = null;
        this.m_type = FillFormat.eFillSolid;
        this.setDefineProp(FillFormat.eFillType, true);
    }

    public void setVisible(boolean visible) {
        if (!visible) {
            // Goes through the NoSetVisible variant because setBackColorIndex calls
            // setVisible(true) and would recurse.
            this.setBackColorIndexNoSetVisible(1);
        } else if (!this.m_bVisible) {
            // Showing a hidden fill turns its back color index into that entry's RGB value unless
            // Palette.isExcelSystemColor reports it as a system color.
            int backColorIndex = this.getBackColorIndex();
            if (!Palette.isExcelSystemColor(backColorIndex)) {
                this.setBackColorNoSetVisible(this.getPalette().getRGB(backColorIndex));
            }
        }

        this.m_bVisible = visible;
        this.setDefineProp(FillFormat.eVisible, true);
    }

    /**
     * If the fill type is in use, type and visibility stay defined only when the type was defined,
     * the pattern is the same instance and the fill is visible; otherwise the pattern is set
     * outright. Colors are merged afterwards either way.
     */
    private void addPattern(FillFormat.EPattern pattern, int foreColor, int backColor) {
        if (this.isUseProp(FillFormat.eFillType)) {
            boolean defined = this.isDefineProp(FillFormat.eFillType) && this.m_pattern == pattern && this.m_bVisible;
            this.setDefineProp(FillFormat.eVisible, defined);
            this.setDefineProp(FillFormat.eFillType, defined);
        } else {
            this.setPattern(pattern);
        }

        this.addColors(foreColor, backColor);
    }

    /**
     * Code 0 means no fill and code 1 means solid. Codes 2 to 18 select a pattern through
     * getEPattern, and any code that getEPattern maps to null is also treated as solid.
     */
    public void addPattern(short patternCode, int foreColor, int backColor) throws InvalidArgumentException {
        if (patternCode == 0) {
            // Colors are merged first because addColors may call setForeColorIndex, which turns
            // visibility on; the setVisible(false) below then hides the fill again.
            this.addColors(foreColor, backColor);
            if (this.isUseProp(FillFormat.eVisible)) {
                // Visibility and type stay defined only if visibility was defined and the fill was
                // already hidden.
                boolean defined = this.isDefineProp(FillFormat.eVisible) && !this.m_bVisible;
                this.setDefineProp(FillFormat.eVisible, defined);
                this.setDefineProp(FillFormat.eFillType, defined);
            } else {
                this.setVisible(false);
            }
        } else {
            FillFormat.EPattern pattern = patternCode == 1 ? null : this.getEPattern(patternCode);
            if (pattern == null) {
                if (this.isUseProp(FillFormat.eFillType)) {
                    // Solid stays defined only if the type was defined, was solid and the fill was
                    // visible.
                    boolean defined = this.isDefineProp(FillFormat.eFillType) && this.m_type == FillFormat.eFillSolid && this.m_bVisible;
                    this.setDefineProp(FillFormat.eVisible, defined);
                    this.setDefineProp(FillFormat.eFillType, defined);
                } else {
                    this.setSolid();
                }

                this.addColors(foreColor, backColor);
            } else {
                this.addPattern(pattern, foreColor, backColor);
            }
        }

    }

    /**
     * Sets the back color and its defined flag and leaves visibility as it is.
     */
    public void setBackColorNoSetVisible(int rgb) {
        this.m_iBackColor = 0xFF000000 | rgb;
        this.setDefineProp(FillFormat.eBackColor, true);
    }

    public void setBackColorIndexNoSetVisible(int index) {
        this.m_iBackColor = index;
        this.setDefineProp(FillFormat.eBackColor, true);
    }

    public void setForeColorNoSetVisible(int rgb) {
        this.m_iForeColor = 0xFF000000 | rgb;
        this.setDefineProp(FillFormat.eForeColor, true);
    }

    public void setForeColorIndexNoSetVisible(int index) {
        this.m_iForeColor = index;
        this.setDefineProp(FillFormat.eForeColor, true);
    }

    /**
     * setPattern turns visibility on, and setColors then stores both colors as palette indexes.
     */
    public void setPattern(FillFormat.EPattern pattern, int foreColor, int backColor) {
        this.setPattern(pattern);
        this.setColors(foreColor, backColor);
    }

    public void setPattern(short patternCode) throws InvalidArgumentException {
        // Code 0 hides the fill and marks the fill type defined as well as visibility.
        if (patternCode == 0) {
            this.setVisible(false);
            this.setDefineProp(FillFormat.eFillType, true);
        } else {
            FillFormat.EPattern pattern = patternCode == 1 ? null : this.getEPattern(patternCode);
            if (pattern == null) {
                this.setSolid();
            } else {
                this.setPattern(pattern);
            }
        }

    }

    public void setPattern(short patternCode, int foreColor, int backColor) throws InvalidArgumentException {
        if (patternCode == 0) {
            // Goes through the three-argument setVisible so the colors are applied before
            // visibility is turned off.
            this.setVisible(false, foreColor, backColor);
            this.setDefineProp(FillFormat.eFillType, true);
        } else {
            FillFormat.EPattern pattern = patternCode == 1 ? null : this.getEPattern(patternCode);
            if (pattern == null) {
                this.setSolid(foreColor, backColor);
            } else {
                this.setPattern(pattern, foreColor, backColor);
            }
        }

    }

    public void setSolid(int foreColor, int backColor) {
        this.setSolid();
        this.setColors(foreColor, backColor);
    }

    /**
     * Colors are set first because each color setter turns visibility on; calling setVisible last
     * leaves the requested state. With false, the back color passed in is then replaced by palette
     * index 1.
     */
    public void setVisible(boolean visible, int foreColor, int backColor) {
        this.setColors(foreColor, backColor);
        this.setVisible(visible);
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Only FillFormat properties are accepted; any other property type, and null, fails the
     * instanceof test and throws.
     */
    public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException {
        if (!(property instanceof FillFormat.EProperty)) {
            throw new InvalidArgumentException();
        }
    }

    /**
     * Rewrites both stored colors as palette indexes, passing 1 for the fore color and 0 for the
     * back color as asPaletteIndex's second argument.
     */
    public void values2Indexes() {
        this.m_iForeColor = this.getPalette().asPaletteIndex(this.m_iForeColor, 1);
        this.m_iBackColor = this.getPalette().asPaletteIndex(this.m_iBackColor, 0);
    }

    /**
     * Codes rejected by Brush.isValidPattern throw; valid codes outside 2 to 18 return null, which
     * the callers treat as solid.
     */
    public FillFormat.EPattern getEPattern(short patternCode) throws InvalidArgumentException {
        if (!Brush.isValidPattern(patternCode)) {
            throw new InvalidArgumentException();
        } else {
            switch(patternCode) {
                case 2:
                    return FillFormat.ePattern50Percent;
                case 3:
                    return FillFormat.ePattern70Percent;
                case 4:
                    return FillFormat.ePattern25Percent;
                case 5:
                    return FillFormat.ePatternDarkHorizontal;
                case 6:
                    return FillFormat.ePatternDarkVertical;
                case 7:
                    return FillFormat.ePatternDarkDownwardDiagonal;
                case 8:
                    return FillFormat.ePatternDarkUpwardDiagonal;
                case 9:
                    return FillFormat.ePatternSmallCheckerBoard;
                case 10:
                    return FillFormat.ePatternTrellis;
                case 11:
                    return FillFormat.ePatternLightHorizontal;
                case 12:
                    return FillFormat.ePatternLightVertical;
                case 13:
                    return FillFormat.ePatternLightDownwardDiagonal;
                case 14:
                    return FillFormat.ePatternLightUpwardDiagonal;
                case 15:
                    return FillFormat.ePatternSmallGrid;
                case 16:
                    return FillFormat.ePattern30Percent;
                case 17:
                    return FillFormat.ePattern20Percent;
                case 18:
                    return FillFormat.ePattern10Percent;
                default:
                    return null;
            }
        }
    }

    /**
     * Each color is merged on its own. When it is in use, its defined flag survives only if it was
     * defined and the stored int equals the new one exactly, so an index and the RGB of the same
     * entry count as different. Otherwise the value is stored as a palette index, which also turns
     * visibility on.
     */
    protected void addColors(int foreColor, int backColor) {
        if (this.isUseProp(FillFormat.eForeColor)) {
            this.setDefineProp(FillFormat.eForeColor, this.isDefineProp(FillFormat.eForeColor) && this.m_iForeColor == foreColor);
        } else {
            this.setForeColorIndex(foreColor);
        }

        if (this.isUseProp(FillFormat.eBackColor)) {
            this.setDefineProp(FillFormat.eBackColor, this.isDefineProp(FillFormat.eBackColor) && this.m_iBackColor == backColor);
        } else {
            this.setBackColorIndex(backColor);
        }

    }

    /**
     * Both values are stored unchanged through the index setters, each of which turns visibility
     * on.
     */
    protected void setColors(int foreColor, int backColor) {
        this.setForeColorIndex(foreColor);
        this.setBackColorIndex(backColor);
    }

    public Mutable newInstance(CopyInfo info) {
        return new FillFormatImpl(this, info);
    }

    public void copy(Const source, CopyInfo info) {
        // The source must be a FillFormatImpl, or the cast throws ClassCastException.
        FillFormatImpl other = (FillFormatImpl)source;
        this.m_type = other.m_type;
        this.m_iForeColor = other.m_iForeColor;
        this.m_iBackColor = other.m_iBackColor;
        this.m_pattern = other.m_pattern;
        this.m_bVisible = other.m_bVisible;
        super.copy(source, info);
    }

    /**
     * Applies only the properties that other marks defined, in the order type, fore color, back
     * color, visibility. Visibility comes last because every setter before it turns visibility on,
     * so a defined hidden state in other still ends hidden. Indexes are copied as indexes and RGB
     * values as RGB.
     */
    public void combine(FillFormatImpl other) {
        if (other.isDefined()) {
            if (other.isDefined(FillFormat.eFillType)) {
                if (other.isSolid()) {
                    this.setSolid();
                } else {
                    this.setPattern(other.getPattern());
                }
            }

            if (other.isDefined(FillFormat.eForeColor)) {
                if (other.isForeColorIndex()) {
                    this.setForeColorIndex(other.getForeColorIndex());
                } else {
                    this.setForeColor(other.getForeColor());
                }
            }

            if (other.isDefined(FillFormat.eBackColor)) {
                if (other.isBackColorIndex()) {
                    this.setBackColorIndex(other.getBackColorIndex());
                } else {
                    this.setBackColor(other.getBackColor());
                }
            }

            if (other.isDefined(FillFormat.eVisible)) {
                this.setVisible(other.isVisible());
            }
        }

    }

    /**
     * Returns 0 only when the base comparison is 0 and every field matches, and 1 otherwise, so
     * there is no ordering. Patterns are compared by reference.
     */
    public int compare(Const source, CopyInfo info) {
        int result = super.compare(source, info);
        if (result != 0) {
            return result;
        } else {
            FillFormatImpl other = (FillFormatImpl)source;
            return this.m_type == other.m_type && this.m_iForeColor == other.m_iForeColor && this.m_iBackColor == other.m_iBackColor && this.m_pattern == other.m_pattern && this.m_bVisible == other.m_bVisible ? 0 : 1;
        }
    }
}
