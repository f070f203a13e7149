/*
 * Grid chooser that paints each cell as a rectangle filled with a numbered pattern in a chosen
 * fill and pattern color. Cell index i maps to pattern i+2, and only cells 0 through 47 are
 * selectable and painted; the color setters store palette indices and repaint.
 */
package com.f1j.swing.tools;

import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.swing.common.Adapter;

import java.awt.Graphics;

/** Chooser of fill patterns, which paints the patterns
 *  with a variable fill/pattern color.
 */
public class PatternChooser extends Chooser {
	private Adapter m_Adapter;
    private int m_iFillColor = 4;
	private int m_iPatternColor = 5;

	public PatternChooser(Adapter adapter) {
        super(8, 6, 16, 4);
		m_Adapter = adapter; 
    }

    public PatternChooser(Adapter adapter, boolean simple) {
        super(6, 3, 17, 16, 16, 4, 4, null, null);
		m_Adapter = adapter; 
    }

	/** Returns the index of the item at the given position.
     */
    protected int getItemIndex(int x, int y) {
		int iIndex = super.getItemIndex(x,y);
		// Drops cells past the last pattern: index 47 gives pattern 49 and is kept, while index 48
		// gives 50 and yields -1.
		return iIndex+2 <= 49 ? iIndex : -1;
    }

    /** Paints the pattern item at the given index into the given rectangle.
     */
    public void paintItem(java.awt.Graphics g, int iIndex, int x, int y, int w, int h) {
        if (iIndex < 48) {
            m_Adapter.getLock();
            try {
                DC dc = m_Adapter.getDC(this, g, m_Adapter, false);
                dc.setPen(0);
				// If either stored index falls outside the palette, both colors revert to indices
				// 4 and 5 together rather than one at a time.
				boolean bDefault = m_iFillColor < 0 || m_iFillColor >= Palette.getNumColors() ||
					m_iPatternColor < 0 || m_iPatternColor >= Palette.getNumColors();
                dc.setFill(iIndex+2, bDefault ? 4 : m_iFillColor,
					bDefault ? 5 : m_iPatternColor);

                dc.rectangle(x,y,w,h);
                m_Adapter.release(dc);
            } finally {
                m_Adapter.releaseLock();
            }
        }
    }

	public void setColor(int iFillColorIndex, int iPatternColorIndex) {
		m_iFillColor = iFillColorIndex;
		m_iPatternColor = iPatternColorIndex;
		repaint();
	}

	public void setFillColor(int iFillColorIndex) {
		setColor(iFillColorIndex, m_iPatternColor);
	}

	public void setPatternColor(int iPatternColorIndex) {
		setColor(m_iFillColor, iPatternColorIndex);
	}
}
