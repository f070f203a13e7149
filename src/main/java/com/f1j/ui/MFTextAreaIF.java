package com.f1j.ui;

import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Rect;

/**
 * The native editor under an MFTextArea: a text area that keeps font runs. A null font in the
 * text calls means the input font.
 */
public interface MFTextAreaIF extends TextArea {
    /**
     * Replaces the whole text with t in font f, or in the input font when f is null.
     */
    public boolean setTxt(String t, Font f);

    public boolean addTxt(String t, Font f);

    /**
     * Inserts t at character position iPos in font f, or in the input font when f is null.
     */
    public boolean insertTxt(String t, int iPos, Font f);

    public String getTxt();

    /**
     * Sets font f on iLength characters starting at iStart.
     */
    public boolean setFnt(Font f, int iStart, int iLength);

    public boolean setHorzAlign(int a);

    public int getHorzAlign();

    public MFTextRuns getRuns();

    public Font getInputFont();

    public void setInputFont(Font f);

    /** A DC for measuring the text; the caller releases it through the adapter. */
    public DC getDC();

    public int getTopMargin();

    public void setTopMargin(int iMargin);

    /** The border widths: left, top, right and bottom. */
    public Rect getBorderMargin();

    public void setEmptyBorder();
}
