/*
 * Provides a popup color control for one color slot of a format, chosen by a short type code. The
 * outer control stores the format and code and creates a Picker panel for the popup and a Renderer
 * panel for the closed display. Both panels create their implementation lazily, while holding the
 * format's group lock, and pass on the same format and code. The outer control's width is fixed at
 * 100, and its minimum and maximum sizes equal its preferred size.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.ColorRendererImpl;
import com.f1j.stdgui.ui.drawing.PopupColorPickerImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.PopupPicker;
import com.f1j.util.FormatBase;
import com.f1j.util.Group;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

// ================================================================
// PopupColorPicker
// ================================================================
public class PopupColorPicker extends PopupPicker {



    // ----------------------------------------------------------------
    // Structure
    // ----------------------------------------------------------------
    FormatBase m_format;
    /**
     * Passed unchanged to both the picker and the renderer implementations.
     */
    short m_sType;



    // ----------------------------------------------------------------
    // PopupColorPicker
    // ----------------------------------------------------------------
    PopupColorPicker(FormatBase format, short sType) {
        m_format = format;
        // The panels read these two fields when they create their implementations, so they must be
        // set before any panel is shown.
        m_sType = sType;
    }


    // ----------------------------------------------------------------
    // createPicker
    // ----------------------------------------------------------------
    public Panel createPicker(Adapter adapter) {
        // A new Picker is built for each adapter; its implementation is made later, in
        // checkPicker.
        return new Picker(this, adapter);
    }

    /**
     * The renderer shows the current color while the popup is closed.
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
		// Minimum and maximum both return the preferred size, so layout cannot stretch the
		// control.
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
    // getGroup
    // ----------------------------------------------------------------
    Group getGroup() {
        // The group lock guards both panels' lazy creation.
        return m_format.getGroup();
    }



    // ================================================================
    // Picker
    // ================================================================
    static class Picker extends Panel {


        // ----------------------------------------------------------------
        // Structial Definition
        // ----------------------------------------------------------------
		private final PopupColorPicker m_owner;
        /**
         * Null until checkPicker; getPreferredSize calls checkPicker before dereferencing it.
         */
        PopupColorPickerImpl m_picker;



        // ----------------------------------------------------------------
        // Picker()
        // ----------------------------------------------------------------
        Picker(PopupColorPicker owner, Adapter adapter) {
            super(adapter);
            m_owner = owner;
            // Registers this panel with the adapter before any implementation is created.
            adapter.setContainer(this);
        }



        // ----------------------------------------------------------------
        // checkPicker
        // ----------------------------------------------------------------
        public void checkPicker() {
            // The null check and creation happen under the group lock, and finally releases it
            // even if construction throws.
            m_owner.getGroup().getLock();
            try {
                if (m_picker == null) {
                    m_picker = new PopupColorPickerImpl(adapter,
                                    m_owner.m_format, m_owner.m_sType);
                }
            } finally {
                m_owner.getGroup().releaseLock();
            }
        }



        // ----------------------------------------------------------------
        // setVisible
        // ----------------------------------------------------------------
        public void setVisible(boolean b) {
            // Only showing triggers creation; hiding goes straight to the superclass.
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
            // opens creates the implementation here.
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
		private final PopupColorPicker m_owner;
        /**
         * Null until checkRenderer, which doLayout and paint call first.
         */
        ColorRendererImpl m_renderer;



        // ----------------------------------------------------------------
        // Renderer()
        // ----------------------------------------------------------------
        Renderer(PopupColorPicker owner, Adapter adapter) {
            super(adapter);
			m_owner = owner;
            // Registers this panel with the adapter before the renderer implementation is created.
            adapter.setContainer(this);
        }



        // ----------------------------------------------------------------
        // checkRenderer
        // ----------------------------------------------------------------
        public void checkRenderer() {
            // Creates the renderer at most once under the group lock, with release in finally.
            m_owner.getGroup().getLock();
            try {
                if (m_renderer == null) {
                    m_renderer = new ColorRendererImpl(adapter,
                                        m_owner.m_format, m_owner.m_sType);
                }
            } finally {
                m_owner.getGroup().releaseLock();
            }
        }



        // ----------------------------------------------------------------
        // doLayout
        // ----------------------------------------------------------------
        public void doLayout() {
            // Layout may come before the first paint, so the renderer is ensured here too.
            checkRenderer();
            super.doLayout();
        }



        // ----------------------------------------------------------------
        // paint
        // ----------------------------------------------------------------
        public void paint(Graphics g) {
            // Ensures the renderer exists before the superclass paints.
            checkRenderer();
            super.paint(g);
        }

    }


}
