/*
 * Provides a popup control for choosing a line format's dash style. The outer control holds the
 * LineFormat and creates a Picker panel for the popup list and a Renderer panel for the closed
 * display. Each panel creates its implementation object lazily, on first need, while holding the
 * format's group lock. The outer control's width is fixed at 100, and checkUsed enables it only
 * while the line is used and visible.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.stdgui.ui.drawing.LineDashStylePickerImpl;
import com.f1j.stdgui.ui.drawing.LineDashStyleRendererImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PopupPicker;
import com.f1j.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

// ================================================================
// LineDashStylePicker
// ================================================================
public class LineDashStylePicker extends PopupPicker {


    // ----------------------------------------------------------------
    // Structure
    // ----------------------------------------------------------------
    LineFormat m_lineFormat;



    // ----------------------------------------------------------------
    // LineDashStylePicker
    // ----------------------------------------------------------------
    LineDashStylePicker(LineFormat lineFormat) {
        // The same format is passed to both implementations, so choosing a dash edits this
        // LineFormat directly.
        m_lineFormat = lineFormat;
    }


    // ----------------------------------------------------------------
    // createPicker
    // ----------------------------------------------------------------
    public Panel createPicker(Adapter adapter) {
        // A new Picker is built for each adapter passed in; its implementation is created later,
        // in checkPicker.
        return new Picker(this, adapter);
    }

    /**
     * The renderer shows the current dash style while the popup is closed.
     */
    public Component createRenderer(Adapter adapter) {
        return new Renderer(this, adapter);
    }


	// ----------------------------------------------------------------
    // getPreferredSize()
    // --- overrides Component.getPreferredSize()
	// ----------------------------------------------------------------
    public Dimension getPreferredSize() {
        // Keeps the base height but forces the width to 100.
        Dimension preferredSize = super.getPreferredSize();
        preferredSize.width = 100;
        return preferredSize;
    }


	// ----------------------------------------------------------------
    // getMinimumSize()
    // --- overrides Component.getMinimumSize()
	// ----------------------------------------------------------------
	public Dimension getMinimumSize() {
		// Minimum and maximum both equal the preferred size, so layout neither widens nor narrows
		// the control.
		return getPreferredSize();
    }


	// ----------------------------------------------------------------
    // getMaximumSize()
    // --- overrides Component.getMaximumSize()
	// ----------------------------------------------------------------
    public Dimension getMaximumSize() {
        // Same fixed size as getPreferredSize.
        return getPreferredSize();
    }


    // ----------------------------------------------------------------
    // checkUsed
    // ----------------------------------------------------------------
    void checkUsed() {
        // Disables the control when the line is unused or hidden, for example after the line color
        // is set to none.
        setEnabled(m_lineFormat.isUsed() && m_lineFormat.isVisible());
    }



    // ----------------------------------------------------------------
    // getGroup
    // ----------------------------------------------------------------
    Group getGroup() {
        // Both inner panels lock this group before touching the format.
        return m_lineFormat.getGroup();
    }



    // ================================================================
    // Picker
    // ================================================================
    static class Picker extends Panel { 


        // ----------------------------------------------------------------
        // Structial Definition
        // ----------------------------------------------------------------
		private final LineDashStylePicker m_owner;
        /**
         * Null until checkPicker runs; getPreferredSize dereferences it after calling checkPicker.
         */
        LineDashStylePickerImpl m_picker;



        // ----------------------------------------------------------------
        // Picker()
        // ----------------------------------------------------------------
        Picker(LineDashStylePicker owner, Adapter adapter) {
            super(adapter);
            m_owner = owner;
            // Registers this panel as the adapter's container before any implementation is
            // created.
            adapter.setContainer(this);
        }



        // ----------------------------------------------------------------
        // checkPicker()
        // ----------------------------------------------------------------
        public void checkPicker() {
            // The null check and creation both happen under the group lock, and finally releases
            // the lock even if construction throws.
            m_owner.getGroup().getLock();
            try {
                if (m_picker == null) {
                  m_picker = new LineDashStylePickerImpl(adapter, 
                                    m_owner.m_lineFormat);
                }
            } finally {
                m_owner.getGroup().releaseLock();
            }
        }





        // ----------------------------------------------------------------
        // setVisible
        // ----------------------------------------------------------------
        public void setVisible(boolean b) {
            // The implementation is prepared only when showing; hiding skips the lock and goes
            // straight to the superclass.
            if (b) {
                m_owner.getGroup().getLock();
                try {
                    checkPicker();
                } finally {
                    m_owner.getGroup().releaseLock();
                }
            }
            // Runs for both true and false after any preparation.
            super.setVisible(b);
        }



        // ----------------------------------------------------------------
        // getPreferredSize
        // ----------------------------------------------------------------
        public Dimension getPreferredSize() {
            // The size comes from the implementation's view, so a layout pass before the popup
            // opens still creates the implementation here.
            m_owner.getGroup().getLock();
            try {
                checkPicker();
                return new Dimension(m_picker.m_view.getPreferredWidth(),
                    m_picker.m_view.getPreferredHeight());
            } finally {
                m_owner.getGroup().releaseLock();
            }
        }



        // ----------------------------------------------------------------
        // getMinimumSize
        // ----------------------------------------------------------------
        public Dimension getMinimumSize() {
            // Pins the popup to its preferred size.
            return getPreferredSize();
        }


        // ----------------------------------------------------------------
        // getMaximumSize
        // ----------------------------------------------------------------
        public Dimension getMaximumSize() {
            // Same fixed size as getPreferredSize.
            return getPreferredSize();
        }

    }



    // ================================================================
    // Renderer
    // ================================================================
    static class Renderer extends Panel { 


        // ----------------------------------------------------------------
        // Structial Definition
        // ----------------------------------------------------------------
		private final LineDashStylePicker m_owner;
        /**
         * Null until checkRenderer, which doLayout and paint both call first.
         */
        LineDashStyleRendererImpl m_renderer;



        // ----------------------------------------------------------------
        // Renderer()
        // ----------------------------------------------------------------
        Renderer(LineDashStylePicker owner, Adapter adapter) {
            super(adapter);
			m_owner = owner;
            // Registers this panel with the adapter before the renderer implementation is created.
            adapter.setContainer(this);
        }



        // ----------------------------------------------------------------
        // checkRenderer
        // ----------------------------------------------------------------
        public void checkRenderer() {
            // Creates the renderer at most once, under the group lock, with release in finally.
            m_owner.getGroup().getLock();
            try {
                if (m_renderer == null) {
                    m_renderer = new LineDashStyleRendererImpl(adapter, 
                                    m_owner.m_lineFormat);
                }
            } finally {
                m_owner.getGroup().releaseLock();
            }
        }



        // ----------------------------------------------------------------
        // doLayout
        // ----------------------------------------------------------------
        public void doLayout() {
            // Layout may come before the first paint, so the renderer is ensured here as well.
            checkRenderer();
            super.doLayout();
        }



        // ----------------------------------------------------------------
        // paint
        // ----------------------------------------------------------------
        public void paint(Graphics g) {
            // Ensures the renderer exists before the superclass paints the panel.
            checkRenderer();
            super.paint(g);
        }

    }


}
