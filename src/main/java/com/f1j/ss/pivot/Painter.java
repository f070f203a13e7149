package com.f1j.ss.pivot;

import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Rect;
import com.f1j.ss.PosRange;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.Locale;

/**
 * Painter draws the page pivot item label text
 */

public class Painter {

    private static final int kReductionAmount = 5;
    private static final byte kTextColor = 66;

    private final View m_view;
    private final int m_nPane;
    private final Rect m_paintRect;
    private final Rect m_tmpRect;
    private final MFTextStyle m_style;
    private Font m_font;
    private int m_fontHeight;

    Painter(View view, int nPane) {
        m_view = view;
        m_nPane = nPane;
        m_paintRect = new Rect();
        m_tmpRect = new Rect();
        m_style = new MFTextStyle();
    }

    private com.f1j.ss.View getSSView() {
        return m_view.getSSView();
    }

    private com.f1j.ss.Painter getSSPainter() {
        return getSSView().getPainter(m_nPane);
    }

    private void rangeToPos(TArea range, Rect pos) {
        getSSPainter().rangeToPos(range.getRow1(),
            (short)0, range.getCol1(),(short)0,
            range.getRow2() + 1, (short)0, range.getCol2() + 1, (short)0,
            pos);
    }

    /**
     * Return the paint rectangle using the viewport coordinates
     */
    Rect getRect(PosRange pr) {
        Rect rnd = new Rect();
        getSSPainter().rangeToPos(pr, rnd);
        return rnd;
    }

    /**
     * Size the font so the text fits into the paint rect.
     * The text is measured using the look DC
     */
    private void setFont(DC look, CharBuffer buffer) {
        // The loop measures first at the full paint height, then shrinks by kReductionAmount
        // device units per pass until the measured text fits both width and height. If the rect is
        // too small for any size, the loop stops once height can no longer be reduced above zero.
        boolean firstTime = true;
        int height = m_paintRect.getHeight();
        m_fontHeight = look.device2TwipsY(height);

        // The font is only rebuilt when its twips height changes, so repeated paints of the same
        // rect reuse the previous font.
        if (m_font == null || m_font.getHeight() != m_fontHeight)
        {
            String docDefaultFont = Locale.
                getDocFontSansSerif(look.getAdapter().getGroup().getUILocale());

            m_font = new Font(docDefaultFont, m_fontHeight, true, false);
        }

        do
        {
            if (!firstTime)
            {
                height -= kReductionAmount;
                m_fontHeight = look.device2TwipsY(height);
                String docDefaultFont = Locale.
                    getDocFontSansSerif(look.getAdapter().getGroup().getUILocale());

                m_font = new Font(docDefaultFont, m_fontHeight, true, false);
            }
            else
                firstTime = false;

            m_style.setFont(m_font);

            // Determine size text would be when drawn (calculate-rect flag)
            look.drawText(buffer, m_tmpRect, m_style, 32768);

        } while (height > kReductionAmount &&
                 ((m_tmpRect.getHeight() > m_paintRect.getHeight()) ||
                 (m_tmpRect.getWidth() > m_paintRect.getWidth())));

    }

    /**
     * Swap position values to transpose Rect
     */
    private static void transpose(Rect r) {
        r.set(r.top, r.left, r.bottom, r.right);
    }

    /**
     * Initialize the draw parameters
     *
     * @returns boolean spanning indicating if the text is drawn vertically
     */
    private boolean initPaintRect(DC look, TArea selectedArea,
                            CharBuffer buffer)
    {
        // initialize paint Rect
        m_paintRect.set(0, 0, 0, 0);
        rangeToPos(selectedArea, m_paintRect);
        // The text is drawn vertically once the range is more than 1.25 times as tall as wide: a
        // 100-wide rect spans at heights above 125.
        boolean spanning = (m_paintRect.getHeight() > 5 * m_paintRect.getWidth() / 4);

        // For vertical text the rect is transposed before fitting so the font is sized against the
        // rotated width and height.
        if (spanning)
            transpose(m_paintRect);

        // setFont leaves the measured bounds in m_tmpRect and the chosen font in m_font, which
        // paint relies on afterwards.
        setFont(look, buffer);

        // Fetch the untransposed paint rect again
        rangeToPos(selectedArea, m_paintRect);

        return spanning;
    }

    /**
     * Draw the label text
     */
    protected void paint(DC draw, int clipLeft, int clipTop, int clipRight, int clipBottom,
                         TArea selectedArea,CharBuffer buffer)
    {
        if (getSSView().getSheet().isAllowed(8192))
        {
            // The caller's antialiasing setting is saved and put back in finally, so a failure
            // while drawing never leaves the DC changed.
            final short homeAntialiasing = draw.getAntialiasing();
            try
            {
                draw.setAntialiasing((short) 1);

                // The orientation is reset on every paint because m_style is reused and a previous
                // vertical paint would otherwise leave orientation 3 set.
                m_style.setOrientationType(0);

                m_style.setHorizontalAlignment(2);
                m_style.setVerticalAlignment(1);

                boolean spanning = initPaintRect(draw, selectedArea, buffer);

                // The clip arguments are passed through as left, top, left + right, top + bottom,
                // so clipRight and clipBottom are added as extents.
                if (m_paintRect.intersects(clipLeft, clipTop, clipLeft + clipRight,
                    clipBottom + clipTop))
                {
                    if (spanning)
                        m_style.setOrientationType(3);

                    draw.setTextColor(kTextColor);
                    // The font's palette index is set to the same color as the DC so the text
                    // color holds whichever one drawText reads.
                    m_font.m_nPalIndex = kTextColor;

                    draw.drawText(buffer, m_paintRect, m_style,
                      34);
                }   // Intersects
            } finally {
                draw.setAntialiasing(homeAntialiasing);
            }
        }
    }
}
