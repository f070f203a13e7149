/*
 * Describes a font by height, style flags, palette color index, name and character set, with an
 * optional FontBasis holding size values tied to it. As a SharedIndexObj it is copied through
 * sharedNewInstance and sharedCopy and compared through compare. The value compare treats two
 * fonts as equal only when all listed values match, with the name compared ignoring case, and
 * their bases agree. Every constructor starts with palette index 4. Given a Group, the
 * constructors also derive the character set from the UI locale's code page.
 */
package com.f1j.paint;

import com.f1j.mvc.Adapter;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;

import java.io.Serializable;

public class Font extends SharedIndexObj implements Serializable {
    private FontBasis m_basis;
    /**
     * Read by getSizeInPoints; setSize stores a negative size multiplied by 20.
     */
    public int m_nHeight;
    public boolean m_bBold;
    public boolean m_bItalic;
    public boolean m_bUnderline;
    public boolean m_bStrikeout;
    public boolean m_bOutline;
    public boolean m_bShadow;
    public int m_nPalIndex;
    public String m_name;
    public int m_iCharSet;
    /**
     * When set on either font, compare returns 1, so such a font never compares equal to any font,
     * including itself.
     */
    public boolean m_bNeverEverUse;

    protected Font(Font source, CopyInfo info) {
        super(source, info);
        this.m_nPalIndex = 4;
    }

    public Font(Group group) {
        this.m_nPalIndex = 4;
        // Without a group the character set stays 0.
        if (group != null) {
            int codePage = Locale.getCodePage(group.getUILocale());
            this.m_iCharSet = Locale.getCharSet(codePage);
        }

    }

    public Font(DC dc) {
        this(dc.getGroup());
    }

    public Font(Adapter adapter) {
        this(adapter.getGroup());
    }

    public Font(Font font) {
        this.m_nPalIndex = 4;
        this.copy(font);
    }

    public Font(String name, int height, boolean bold, boolean italic) {
        this((Group)null, name, height, bold, italic);
    }

    public Font(Group group, String name, int height, boolean bold, boolean italic) {
        this(group);
        this.setFont(height, name, bold, italic);
    }

    public Font(Adapter adapter, String name, int height, boolean bold, boolean italic) {
        this(adapter.getGroup());
        this.setFont(height, name, bold, italic);
    }

    protected Mutable sharedNewInstance(CopyInfo info) {
        return new Font(this, info);
    }

    /**
     * When info asks not to compare values, fonts are ordered by their legacy new index and the
     * result is -1, 0 or 1. Otherwise, including when info is null, the value comparison below
     * returns only 0 or 1.
     */
    public int compare(Const source, CollateInfo info) {
        Font other = (Font)source;
        if (info != null && !info.isCompareValues()) {
            int index = this.getLegacyNewIndex();
            int otherIndex = other.getLegacyNewIndex();
            if (index < otherIndex) {
                return -1;
            } else {
                return index > otherIndex ? 1 : 0;
            }
        } else {
            return this.compare(source);
        }
    }

    public int compare(Const source) {
        Font other = (Font)source;
        // Any differing field, or m_bNeverEverUse on either side, gives 1. Names are compared
        // ignoring case, so "Arial" and "ARIAL" match.
        int result = this.m_nHeight != other.m_nHeight || this.m_bBold != other.m_bBold || this.m_bItalic != other.m_bItalic || this.m_bUnderline != other.m_bUnderline || this.m_bStrikeout != other.m_bStrikeout || this.m_bOutline != other.m_bOutline || this.m_bShadow != other.m_bShadow || this.m_nPalIndex != other.m_nPalIndex || !this.m_name.equalsIgnoreCase(other.m_name) || this.m_iCharSet != other.m_iCharSet || this.m_bNeverEverUse || other.m_bNeverEverUse ? 1 : 0;
        if (result == 0) {
            // Bases only decide when all values match: if both are present they are compared,
            // exactly one present counts as different, and neither present counts as equal.
            boolean otherHasBasis = other.isFontBasis();
            if (this.isFontBasis()) {
                result = otherHasBasis ? this.m_basis.compare(other.m_basis) : 1;
            } else {
                result = otherHasBasis ? 1 : 0;
            }
        }

        return result;
    }

    public void copy(Font font) {
        // Passes a null CopyInfo to the inherited two-argument copy.
        this.copy(font, null);
    }

    protected void sharedCopy(Const source, CopyInfo info) {
        Font other = (Font)source;
        this.m_nHeight = other.m_nHeight;
        this.m_bBold = other.m_bBold;
        this.m_bItalic = other.m_bItalic;
        this.m_bUnderline = other.m_bUnderline;
        this.m_bStrikeout = other.m_bStrikeout;
        this.m_bOutline = other.m_bOutline;
        this.m_bShadow = other.m_bShadow;
        this.m_nPalIndex = other.m_nPalIndex;
        this.m_name = other.m_name;
        this.m_iCharSet = other.m_iCharSet;
        if (other.isFontBasis()) {
            // createFontBasis resets the basis, and copy then overwrites all four of its fields.
            this.createFontBasis().copy(other.m_basis);
        } else {
            this.clearFontBasis();
        }

    }

    /**
     * An existing basis is reused but always reinitialized, so its width, height and scale go back
     * to 0 and its font height takes the current m_nHeight.
     */
    public FontBasis createFontBasis() {
        if (!this.isFontBasis()) {
            this.m_basis = new FontBasis(this);
        }

        this.m_basis.init();
        return this.m_basis;
    }

    public void clearFontBasis() {
        this.m_basis = null;
    }

    public boolean getBold() {
        return this.m_bBold;
    }

    public int getColor() {
        return this.m_nPalIndex;
    }

    public FontBasis getFontBasis() {
        return this.m_basis;
    }

    public int getHeight() {
        return this.m_nHeight;
    }

    public boolean getItalic() {
        return this.m_bItalic;
    }

    public String getName() {
        return this.m_name;
    }

    public boolean getOutline() {
        return this.m_bOutline;
    }

    public boolean getShadow() {
        return this.m_bShadow;
    }

    public int getSizeInPoints(int scale) {
        // Rounds to the nearest whole value: height 210 at scale 100 gives (21000 + 1000) / 2000 =
        // 11, and height 200 gives 10.
        return (this.m_nHeight * scale + 1000) / 2000;
    }

    public boolean getStrikeout() {
        return this.m_bStrikeout;
    }

    public boolean getUnderline() {
        return this.m_bUnderline;
    }

    public int getCharSet() {
        return this.m_iCharSet;
    }

    /**
     * Unlike createFontBasis, this does nothing when there is no basis.
     */
    public void initFontBasis() {
        if (this.isFontBasis()) {
            this.m_basis.init();
        }

    }

    public boolean isFontBasis() {
        return this.m_basis != null;
    }

    /**
     * Marks the font as used by a format or text run, so it is kept when the book's fonts are
     * compacted.
     */
    public void setUsed() {
        this.setUsedIndexFlag();
    }

    public void setFont(int height, boolean bold, boolean italic, boolean underline, boolean strikeout, boolean outline, boolean shadow, int palIndex, String name, int charSet) {
        this.m_nHeight = height;
        this.m_bBold = bold;
        this.m_bItalic = italic;
        this.m_bUnderline = underline;
        this.m_bStrikeout = strikeout;
        this.m_bOutline = outline;
        this.m_bShadow = shadow;
        this.m_nPalIndex = palIndex;
        this.m_name = name;
        this.m_iCharSet = charSet;
    }

    public void setFont(int height, boolean bold, boolean italic, boolean underline, boolean strikeout, boolean outline, boolean shadow, int palIndex, String name) {
        // Sets the character set to 0.
        this.setFont(height, bold, italic, underline, strikeout, outline, shadow, palIndex, name, 0);
    }

    /**
     * Both four-argument forms clear underline, strikeout, outline and shadow and set the palette
     * index and the character set to 0.
     */
    public void setFont(short height, String name, boolean bold, boolean italic) {
        this.setFont(height, bold, italic, false, false, false, false, 0, name, 0);
    }

    public void setFont(int height, String name, boolean bold, boolean italic) {
        this.setFont(height, bold, italic, false, false, false, false, 0, name, 0);
    }

    public void setFontName(String name) {
        this.m_name = name;
    }

    public void setSize(short size) {
        // Negative sizes are scaled by 20 and positive ones are stored as is: -12 becomes 240, 240
        // stays 240 and 0 stays 0.
        this.m_nHeight = size < 0 ? -20 * size : (size > 0 ? size : 0);
    }

    public void setCharSet(int charSet) {
        this.m_iCharSet = charSet;
    }

    public String toString() {
        return super.toString();
    }
}
