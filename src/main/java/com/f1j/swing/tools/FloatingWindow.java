/*
 * Hosts a client component in an owned, undecorated window that the user can resize by dragging
 * its edges and corners. The client sits in the centre of a border-layout panel, ringed by four
 * strips of Sizer handles. A handle turns each mouse drag into per-edge pixel deltas and passes
 * them to adjustSize, which clamps them against the window's minimum size and then moves and
 * resizes the window. Showing the window lays it out and sizes it to its preferred size, and its
 * focusability follows its visibility. The panel paints a 2-pixel frame whose colour tells whether
 * this window has keyboard focus.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;
import com.f1j.util.Group;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JWindow;

//------------------------------------------------------------------------
// FloatingWindow class. Used by the client, in our code, to display the
// UI when its state is floating.
public class FloatingWindow extends JWindow {
    //--------------------------------------------------------------------
    // Constructor.
    public FloatingWindow(Group group, Window owner, Component client) {
        super(owner);
        m_client = client;
        m_sizerLayer = new SizerLayerPanel(this);

        // Each corner handle appears in two strips, so a corner can be grabbed along either edge
        // that meets there; north and south strips use horizontal handles, and east and west
        // strips use vertical ones.
        JPanel northSizers = new JPanel(new BorderLayout());
        northSizers.add(new Sizer(this, Cursor.NW_RESIZE_CURSOR, false), BorderLayout.WEST);
        northSizers.add(new Sizer(this, Cursor.N_RESIZE_CURSOR, false), BorderLayout.CENTER);
        northSizers.add(new Sizer(this, Cursor.NE_RESIZE_CURSOR, false), BorderLayout.EAST);

        JPanel eastSizers = new JPanel(new BorderLayout());
        eastSizers.add(new Sizer(this, Cursor.NE_RESIZE_CURSOR, true), BorderLayout.NORTH);
        eastSizers.add(new Sizer(this, Cursor.E_RESIZE_CURSOR, true), BorderLayout.CENTER);
        eastSizers.add(new Sizer(this, Cursor.SE_RESIZE_CURSOR, true), BorderLayout.SOUTH);

        JPanel southSizers = new JPanel(new BorderLayout());
        southSizers.add(new Sizer(this, Cursor.SE_RESIZE_CURSOR, false), BorderLayout.EAST);
        southSizers.add(new Sizer(this, Cursor.S_RESIZE_CURSOR, false), BorderLayout.CENTER);
        southSizers.add(new Sizer(this, Cursor.SW_RESIZE_CURSOR, false), BorderLayout.WEST);

        JPanel westSizers = new JPanel(new BorderLayout());
        westSizers.add(new Sizer(this, Cursor.SW_RESIZE_CURSOR, true), BorderLayout.SOUTH);
        westSizers.add(new Sizer(this, Cursor.W_RESIZE_CURSOR, true), BorderLayout.CENTER);
        westSizers.add(new Sizer(this, Cursor.NW_RESIZE_CURSOR, true), BorderLayout.NORTH);

        // The four strips take the borders of the layer, and restoreClient puts the client in the
        // remaining centre.
        m_sizerLayer.add(northSizers, BorderLayout.NORTH);
        m_sizerLayer.add(eastSizers, BorderLayout.EAST);
        m_sizerLayer.add(southSizers, BorderLayout.SOUTH);
        m_sizerLayer.add(westSizers, BorderLayout.WEST);

        this.restoreClient();
        this.getContentPane().add(m_sizerLayer);
        this.setVisible(false);
        JDKAdapter.getJDKAdapter().setFocusableWindowState(this, false);
    }

    //-- Client management --------------------------------------------------
    void restoreClient() {
        m_sizerLayer.add(m_client, BorderLayout.CENTER);
    }

    void removeClient() {
        m_sizerLayer.remove(m_client);
    }

    //-- Visibility ---------------------------------------------------------
    @Override
    public void setVisible(boolean nVisible) {
        // The preferred size at this point is the client's preferred size plus the handle strips
        // around it.
        if (nVisible) {
            validate();
            setSize(getPreferredSize());
        }
        super.setVisible(nVisible);
        JDKAdapter.getJDKAdapter().setFocusableWindowState(this, nVisible);
    }

    //-- Helpers ------------------------------------------------------------
    void adjustSize(int nLeft, int nTop, int nRight, int nBottom) {
        // Validating first keeps getMinimumSize in step with the current layout. Each argument is
        // how far that edge moves, with positive values going right or down.
        validate();
        Rectangle bounds = getBounds();
        Dimension minimumSize = getMinimumSize();

        // While the left edge is still, the right delta is raised so that the width stays at least
        // the minimum. Otherwise the left delta is capped. Example: width 200, minimum 50, nLeft
        // 180 gives min(180, 150) = 150, so x moves 150 and the width becomes 200 - 150 = 50.
        if (nLeft == 0)
            nRight = Math.max(nRight, minimumSize.width - bounds.width);
        else
            nLeft = Math.min(nLeft, bounds.width - minimumSize.width);

        if (nTop == 0)
            nBottom = Math.max(nBottom, minimumSize.height - bounds.height);
        else
            nTop = Math.min(nTop, bounds.height - minimumSize.height);

        // When every delta ends up zero, setBounds is skipped.
        if (nLeft != 0 || nTop != 0 || nRight != 0 || nBottom != 0) {
            bounds.x += nLeft;
            bounds.y += nTop;
            bounds.width += (nRight - nLeft);
            bounds.height += (nBottom - nTop);
            setBounds(bounds);
        }
    }

    //---Embedded classes-----------------------------------------------------
    static class SizerLayerPanel extends JPanel {
        SizerLayerPanel(FloatingWindow owner) {
            super(new BorderLayout());
            this.owner = owner;
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            g.setColor(JDKAdapter.getJDKAdapter().getKeyboardFocusedWindow() ==
                owner ? SystemColor.activeCaption : SystemColor.inactiveCaption);
            g.fillRect(0, 0, getWidth(), 2);      // top
            g.fillRect(0, 0, 2, getHeight());     // left
            g.fillRect(0, getHeight() - 2, getWidth(), 2); // bottom
            g.fillRect(getWidth() - 2, 0, 2, getHeight()); // right
        }

        private final FloatingWindow owner;
    }

    /**
     * A small grab handle for one edge or corner of the owner. The cursor constant it gets sets
     * both its shape and which edges a drag moves.
     */
    static class Sizer extends JPanel {

        Sizer(FloatingWindow owner, int nSide, boolean bVertical) {
            super();
            this.owner = owner;
            m_bIgnoreResize = false;
            m_nSide = nSide;
            m_cursor = new Cursor(nSide);
            m_bVertical = bVertical;
            setCursor(m_cursor);

            // A corner sets two edge flags and m_bCorner, and a side sets a single flag. Any other
            // constant leaves every flag false, so dragging that handle never resizes.
            switch (nSide) {
            case Cursor.NE_RESIZE_CURSOR:
                m_bRight = true;
                m_bTop = true;
                m_bCorner = true;
                break;
            case Cursor.SE_RESIZE_CURSOR:
                m_bRight = true;
                m_bBottom = true;
                m_bCorner = true;
                break;
            case Cursor.SW_RESIZE_CURSOR:
                m_bLeft = true;
                m_bBottom = true;
                m_bCorner = true;
                break;
            case Cursor.NW_RESIZE_CURSOR:
                m_bLeft = true;
                m_bTop = true;
                m_bCorner = true;
                break;
            case Cursor.N_RESIZE_CURSOR:
                m_bTop = true;
                break;
            case Cursor.E_RESIZE_CURSOR:
                m_bRight = true;
                break;
            case Cursor.S_RESIZE_CURSOR:
                m_bBottom = true;
                break;
            case Cursor.W_RESIZE_CURSOR:
                m_bLeft = true;
                break;
            }

            // Turning these events on lets the process methods below receive mouse input with no
            // listener registered.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        /**
         * The point of the last qualifying press, in handle coordinates. The handle moves with its
         * edge, so each drag's offset from this point is the step since the last resize.
         */
        int m_nMouseX;
        int m_nMouseY;
        boolean m_bButtonDown;
        int m_nSide;
        Cursor m_cursor;
        boolean m_bVertical;
        boolean m_bCorner;
        boolean m_bTop;
        boolean m_bLeft;
        boolean m_bBottom;
        boolean m_bRight;

        /**
         * All three buttons are in the mask, so a press counts only when button 1 is the only one
         * held.
         */
        private static final int kButtonsMask = InputEvent.BUTTON1_MASK
            | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;

        private int getPreferredHeight() {
            return m_bVertical ? 12 : 3;
        }

        private int getPreferredWidth() {
            return m_bVertical ? 3 : 12;
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(getPreferredWidth(), getPreferredHeight());
        }

        /**
         * Handles along an edge have no limit along that edge, and corner handles are fixed. North
         * centre gives min (0,3) and max (MAX_VALUE,3); east centre gives min (3,0) and max
         * (3,MAX_VALUE); NE gives min (12,3) in the north strip and (3,12) in the east strip.
         */
        @Override
        public Dimension getMinimumSize() {
            return new Dimension
                (m_bVertical || m_bCorner ? getPreferredWidth() : 0,
                m_bVertical && !m_bCorner ? 0 : getPreferredHeight());
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension
                (m_bVertical || m_bCorner ? getPreferredWidth() :
                Integer.MAX_VALUE, m_bVertical && !m_bCorner ? Integer.MAX_VALUE :
                getPreferredHeight());
        }

        @Override
        protected void processMouseEvent(MouseEvent e) {

            // Only the first button, with no other button held, counts.
            boolean bTrigger1 = (e.getModifiers() & kButtonsMask)
                == InputEvent.BUTTON1_MASK;

            switch (e.getID()) {

            case MouseEvent.MOUSE_PRESSED:
                if (bTrigger1) {
                    m_bButtonDown = true;
                    m_nMouseX = e.getX();
                    m_nMouseY = e.getY();
                }
                break;

            case MouseEvent.MOUSE_RELEASED:
                if (bTrigger1)
                    m_bButtonDown = false;
                break;
            }

        } // End of processMouseEvent method.

        @Override
        protected void processMouseMotionEvent(MouseEvent e) {
            switch (e.getID()) {

            case MouseEvent.MOUSE_DRAGGED:
                final int nX = e.getX();
                final int nY = e.getY();
                // The flag blocks a second resize from starting while adjustSize is still running,
                // and finally clears it even if adjustSize throws. A drag that has not moved from
                // the anchor is ignored.
                if (!m_bIgnoreResize && (nX != m_nMouseX || nY != m_nMouseY)) {
                    m_bIgnoreResize = true;
                    try {
                        // Only the flagged edges get the offset. Example: the west handle is
                        // pressed at x=1 and dragged to x=-9, so nLeft is -10, the window moves 10
                        // pixels left and grows 10 wider.
                        owner.adjustSize(m_bLeft ? nX - m_nMouseX : 0,
                            m_bTop ? nY - m_nMouseY : 0,
                            m_bRight ? nX - m_nMouseX : 0,
                            m_bBottom ? nY - m_nMouseY : 0);
                    }
                    finally {
                        m_bIgnoreResize = false;
                    }
                }
                setCursor(m_cursor);
                break;
            }

        } // End of processMouseMotionEvent method.

        private final FloatingWindow owner;
        private boolean m_bIgnoreResize;
    }

    //========================================================================
    // Data members.

    private Component m_client;
    /**
     * The only child of the content pane, which holds the handle strips and the client.
     */
    private JPanel m_sizerLayer;


} // End of FloatingWindow class.
