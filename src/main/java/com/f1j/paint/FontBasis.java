/*
 * Holds width, height, font height and scale values for one owning Font. init clears width, height
 * and scale and takes the font height from the owner, truncated to a short. compare returns 0 only
 * when all four fields match, and the size basis counts as established once width or height is
 * non-zero.
 */
package com.f1j.paint;

public class FontBasis {
    public short m_sWidth;
    public short m_sHeight;
    public short m_sFontHeight;
    public short m_sScale;
    public Font m_font;

    FontBasis(Font font) {
        this.m_font = font;
    }

    public int compare(FontBasis other) {
        return this.m_sWidth != other.m_sWidth || this.m_sHeight != other.m_sHeight || this.m_sFontHeight != other.m_sFontHeight || this.m_sScale != other.m_sScale ? 1 : 0;
    }

    public void copy(FontBasis other) {
        this.m_sWidth = other.m_sWidth;
        this.m_sHeight = other.m_sHeight;
        this.m_sFontHeight = other.m_sFontHeight;
        this.m_sScale = other.m_sScale;
    }

    public void init() {
        this.m_sWidth = 0;
        this.m_sHeight = 0;
        this.m_sFontHeight = (short)this.m_font.m_nHeight;
        this.m_sScale = 0;
    }

    public boolean isSizeBasisEstablished() {
        return this.m_sWidth != 0 || this.m_sHeight != 0;
    }
}
