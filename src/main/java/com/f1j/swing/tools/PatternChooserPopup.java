/*
 * Popup that hosts a PatternChooser and forwards fill and pattern color changes to it, repainting
 * both the chooser and itself.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;

public class PatternChooserPopup extends ChooserPopup
{
    public PatternChooserPopup(Adapter adapter) {
        super(adapter);
        // Uses the full grid constructor of PatternChooser.
        m_pttChooser = new PatternChooser(adapter);
        setChooser(m_pttChooser);
    }

    public PatternChooserPopup(Adapter adapter, boolean simple) {
        super(adapter);
        // When simple is true the second constructor's short grid is used, otherwise the full one.
        if (simple)
            m_pttChooser = new PatternChooser(adapter, true);
        else
            m_pttChooser = new PatternChooser(adapter);
        setChooser(m_pttChooser);
    }

	public void setColor(int iFillColorIndex, int iPatternColorIndex) {
		// The chooser repaints its own cells; the popup repaint that follows refreshes the popup
		// as well.
		m_pttChooser.setColor(iFillColorIndex, iPatternColorIndex);
		repaint();
	}

	public void setFillColor(int iFillColorIndex) {
		m_pttChooser.setFillColor(iFillColorIndex);
		repaint();
	}

	public void setPatternColor(int iPatternColorIndex) {
		m_pttChooser.setPatternColor(iPatternColorIndex);
		repaint();
	}

    private PatternChooser m_pttChooser;
}
