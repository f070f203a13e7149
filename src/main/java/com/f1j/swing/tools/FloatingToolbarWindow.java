/*
 * Hosts a client component in an owned, undecorated window and marks it as floating with a thin
 * frame. The constructor puts the client in a grid-bag panel, makes that panel the content, and
 * leaves the window hidden and not focusable. Each time the window is shown it is laid out again
 * and sized to its preferred size, and its focusability follows its visibility. The frame is drawn
 * in the active or inactive caption colour, depending on whether this window holds keyboard focus.
 * restoreClient and removeClient let the caller take the client out of the window and put it back.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;
import com.f1j.util.Group;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;

//------------------------------------------------------------------------
// FloatingToolbarWindow class. Used by the client, in our code, to display
// the toolbar client while it is floating.
public class FloatingToolbarWindow extends JWindow {
    //--------------------------------------------------------------------
    // Constructor.
    public FloatingToolbarWindow(Group group, Window owner, Component client) {
        super(owner);
        m_client = client;
        m_borderLayer = new BorderLayerPanel(this);
        this.restoreClient();
        this.getContentPane().add(m_borderLayer);
        this.setVisible(false);
        JDKAdapter.getJDKAdapter().setFocusableWindowState(this, false);
    }

    //-- Client management --------------------------------------------------
    void restoreClient() {
        // Weights of 1.0 and BOTH fill make the client take the whole panel, and the 3-pixel
        // insets keep it clear of the 2-pixel frame drawn in paint.
        GridBagConstraints gridBagConstraints = new GridBagConstraints
            (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0);
        m_borderLayer.add(m_client, gridBagConstraints);
    }

    void removeClient() {
        m_borderLayer.remove(m_client);
    }

    //-- Visibility ---------------------------------------------------------
    @Override
    public void setVisible(boolean nVisible) {
        // The client may have been re-added since the last layout, so the content is revalidated
        // and validated before the window takes its preferred size.
        if (nVisible) {
            JComponent contentPane = (JComponent) getContentPane();
            contentPane.revalidate();
            validate();
            setSize(getPreferredSize());
        }
        super.setVisible(nVisible);
        // A hidden window is kept non-focusable, and a shown one becomes focusable.
        JDKAdapter.getJDKAdapter().setFocusableWindowState(this, nVisible);
    }

    //---Embedded classes-----------------------------------------------------
    static class BorderLayerPanel extends JPanel {
        BorderLayerPanel(FloatingToolbarWindow owner) {
            super(new GridBagLayout());
            this.owner = owner;
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            // The frame is drawn after the children so it lies on top of them.
            g.setColor(JDKAdapter.getJDKAdapter().getKeyboardFocusedWindow() ==
                owner ? SystemColor.activeCaption :
                SystemColor.inactiveCaption);
            g.fillRect(0, 0, getWidth(), 2);      // top
            g.fillRect(0, 0, 2, getHeight());     // left
            g.fillRect(0, getHeight() - 2, getWidth(), 2); // bottom
            g.fillRect(getWidth() - 2, 0, 2, getHeight()); // right
        }

        private final FloatingToolbarWindow owner;
    }

    //========================================================================
    // Data members.

    private Component m_client;

    // This is the layer just behind the client that displays the thin line
    // around the client to indicate that it is floating.
    private JPanel m_borderLayer;


} // End of FloatingToolbarWindow class.
