/*
 * A button UI for the DockablePanel title buttons that draws a bevel border, raised at rest and
 * lowered while pressed. Its listener tracks the press and swaps borders as the pointer leaves and
 * re-enters during it.
 */
package com.f1j.swing.tools;

/**
* Modifies Swing's implementation to draw DockablePanel buttons
*/
public class DockableSystemButtonUI extends javax.swing.plaf.basic.BasicButtonUI {
    javax.swing.border.Border m_upBorder;
    javax.swing.border.Border m_downBorder;

    public DockableSystemButtonUI() {
        // BevelBorder type 0 is RAISED and 1 is LOWERED.
        m_upBorder = new javax.swing.border.BevelBorder(0);
        m_downBorder = new javax.swing.border.BevelBorder(1);
    }

    protected void installDefaults(javax.swing.AbstractButton b) {
        super.installDefaults(b);
        b.setBorder(m_upBorder);
	}

    protected javax.swing.plaf.basic.BasicButtonListener createButtonListener(javax.swing.AbstractButton b) {
        return new Listener(this, b);
	}
    private static class Listener extends javax.swing.plaf.basic.BasicButtonListener {
        /**
         * Set between press and release, so entering and exiting only change the border while the
         * button is held.
         */
        boolean m_bDown;
        javax.swing.AbstractButton m_b;
        private void raise() {m_b.setBorder(buttonUI.m_upBorder);}
        private void lower() {m_b.setBorder(buttonUI.m_downBorder);}

        Listener(DockableSystemButtonUI dockableUI, javax.swing.AbstractButton b) {
            super(b);
            buttonUI = dockableUI;
            m_bDown = false;
            m_b = b;
		}
        public void mousePressed(java.awt.event.MouseEvent me) {
            super.mousePressed(me);
            if(!m_bDown){
                m_bDown = true;
                lower();
			}
		}
        public void mouseReleased(java.awt.event.MouseEvent me) {
            super.mouseReleased(me);
            if(m_bDown){
                m_bDown = false;
                raise();
			}
		}
        /**
         * Re-entering during a press shows the lowered border again, and leaving raises it, which
         * signals that releasing outside will not click.
         */
        public void mouseEntered(java.awt.event.MouseEvent me) {
            super.mouseEntered(me);
            if(m_bDown)
                lower();
		}
        public void mouseExited(java.awt.event.MouseEvent me) {
            super.mouseExited(me);
            if(m_bDown)
                raise();
		}

		private final DockableSystemButtonUI buttonUI;
	}
    /**
     * The pressed content is drawn shifted by one pixel.
     */
    protected int getTextShiftOffset() {return 1;}
}
