package com.f1j.swing.designer;

import com.f1j.paint.Rect;
import com.f1j.paint.Rgn;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

/**
    This class represents the desktop pane
**/
class DesignerClosure extends JDesktopPane {

    DesignerClosure(Designer designer) {
        m_rgn = new Rgn();
        m_tmpRect = new Rectangle();
    }

    /**
     * Paints the background only where no visible opaque child covers the clip, then lets the pane
     * paint normally.
     */
    public void paint(Graphics g) {
        // fill the parts of the clip area that are not covered by visible opaque
        // children with the background color before the regular painting

        Rectangle       clip;
        int             i;

        clip = g.getClipBounds();

        m_rgn.setRectRgn(clip.x, clip.y, clip.x + clip.width, clip.y + clip.height);

        m_tmpRect.setBounds(0, 0, getWidth(), getHeight());

        // The clip is limited to the pane bounds before the children are removed from it.
        m_rgn.intersect(
                m_tmpRect.x,
                m_tmpRect.y,
                m_tmpRect.x + m_tmpRect.width,
                m_tmpRect.y + m_tmpRect.height
        );

        // Children are walked from last to first; the order does not change the region that is
        // left.
        for (i = getComponentCount(); i-- > 0; ) {
            JComponent w;

            // Every child is assumed to be a JComponent; any other kind of child would fail this
            // cast.
            w = (JComponent)getComponent(i);

            // test for matters of visibility, and for cases of opacity

            if (w.isVisible() && w.isOpaque()) {
                w.getBounds(m_tmpRect);
                m_rgn.subtract(
                        m_tmpRect.x,
                        m_tmpRect.y,
                        m_tmpRect.x + m_tmpRect.width,
                        m_tmpRect.y + m_tmpRect.height
                );
            }
        }

        // fill the remaining rectangles, but only if there are any

        if (m_rgn.getNrRects() > 0) {
            g.setColor(getBackground());
            for (i = m_rgn.getNrRects(); i-- > 0; ) {
                Rect r;

                r = m_rgn.getRect(i);

                g.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
            }
        }

        // while the superclass paints, the pane reports itself as not opaque

        m_bPainting = true;
        // The pane reports itself as not opaque during super.paint, so its background is not
        // painted again over the filled region.
        super.paint(g);
        m_bPainting = false;
    }

    public boolean isOpaque() {
        return m_bPainting == false;
    }

//      state shared between paint() and isOpaque()

    private Rgn        m_rgn;
    private Rectangle  m_tmpRect;
    private boolean    m_bPainting;
}
