package com.f1j.swing.tools;

import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A drop-down picker: a button that shows the current choice (drawn by the renderer panel of the
 * subclass) and, when pressed, opens the picker panel of the subclass below it. When the picker
 * reports a change through its adapter, the popup closes, the renderer is drawn again and the
 * action listeners of the button are told.
 */
public abstract class PopupPicker extends JButton
{
	private static final long serialVersionUID = 1L;

	/** Width of the arrow part of the button. */
	private static final int kArrowWidth = 14;
	/** The action command of the events telling of a new choice. */
	private static final String kSelect = "select";

	private Component m_renderer;
	private Panel m_picker;
	private JPopupMenu m_popup;
	private final PopupAdapter m_rendererAdapter;

	protected PopupPicker()
	{
		setLayout(new BorderLayout());
		setMargin(new Insets(1, 1, 1, 1));
		setFocusPainted(true);
		// The renderer's adapter is made once; the picker gets its own adapter, one whose isPopup
		// is true.
		m_rendererAdapter = new PopupAdapter(false);
	}

	/**
	 * Presses of the button open the popup and are not passed on; the listeners hear only of
	 * changes made in the picker (action command "select").
	 */
	protected void fireActionPerformed(ActionEvent e)
	{
		// Button presses never carry "select", so they open the popup. The button's own action
		// command must never be set to "select".
		if (!kSelect.equals(e.getActionCommand()))
		{
			showPopup();
			return;
		}
		super.fireActionPerformed(e);
	}

	/** Creates the panel shown in the popup; it paints through the given adapter. */
	public abstract Panel createPicker(Adapter adapter);

	/** Creates the component showing the current choice; it paints through the given adapter. */
	public abstract Component createRenderer(Adapter adapter);

	public void addNotify()
	{
		super.addNotify();
		// By then the subclass constructor has finished, so createRenderer may use its fields.
		getRenderer();
	}

	/** The renderer, made on first use. */
	protected Component getRenderer()
	{
		if (m_renderer == null)
		{
			m_renderer = createRenderer(m_rendererAdapter);
			if (m_renderer instanceof JComponent)
				((JComponent) m_renderer).setOpaque(false);
			add(m_renderer, BorderLayout.CENTER);
			add(new Arrow(), BorderLayout.EAST);
		}
		return m_renderer;
	}

	/** The picker panel, made on first use. */
	protected Panel getPicker()
	{
		if (m_picker == null)
			m_picker = createPicker(new PopupAdapter(true));
		return m_picker;
	}

	public boolean isPopupVisible()
	{
		return m_popup != null && m_popup.isVisible();
	}

	/** Opens the picker below the button. */
	public void showPopup()
	{
		// A popup needs an invoker on screen, and a disabled picker does not open.
		if (!isEnabled() || !isShowing())
			return;
		// The popup is built once and reused.
		if (m_popup == null)
		{
			m_popup = new JPopupMenu();
			m_popup.setLayout(new BorderLayout());
			m_popup.setBorder(BorderFactory.createLineBorder(Color.gray));
			m_popup.add(getPicker(), BorderLayout.CENTER);
		}
		getPicker().setVisible(true);
		// The popup is packed each time, so it follows the picker's current preferred size.
		m_popup.pack();
		// The popup opens below the button with its left edge aligned.
		m_popup.show(this, 0, getHeight());
		getPicker().requestFocus();
	}

	public void hidePopup()
	{
		if (m_popup != null)
			m_popup.setVisible(false);
	}

	/** The picker changed the format: close it and show the new choice. */
	protected void pickerChanged()
	{
		// The popup is closed and the new choice painted before listeners are told.
		hidePopup();
		if (m_renderer != null)
			m_renderer.repaint();
		repaint();
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, kSelect));
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		if (m_renderer != null)
			m_renderer.setEnabled(b);
		// Disabling the button closes an open popup.
		if (!b)
			hidePopup();
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// The button is never smaller than 40 by 22 pixels.
		int h = Math.max(d.height, 22);
		return new Dimension(Math.max(d.width, 40), h);
	}

	/** The arrow drawn at the right of the button. */
	private class Arrow extends JComponent
	{
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize()
		{
			return new Dimension(kArrowWidth, 8);
		}

		protected void paintComponent(Graphics g)
		{
			// Black is used where the look and feel has no such colour.
			Color c = UIManager.getColor(PopupPicker.this.isEnabled() ? "Button.foreground" : "Button.disabledText");
			g.setColor(c != null ? c : Color.black);
			int cx = getWidth() / 2, cy = getHeight() / 2;
			// The four rows are 7, 5, 3 and 1 pixels wide, which forms a downward triangle.
			for (int i = 0; i < 4; i++)
				g.drawLine(cx - 3 + i, cy - 1 + i, cx + 3 - i, cy - 1 + i);
		}
	}

	/**
	 * The adapter of the picker and of the renderer: the picker tells through it that the choice
	 * changed, and asks for the colour dialog.
	 */
	public class PopupAdapter extends Adapter
	{
		private final boolean m_bPopup;

		PopupAdapter(boolean bPopup)
		{
			m_bPopup = bPopup;
		}

		/** Whether this is the adapter of the popup picker (not of the renderer). */
		public boolean isPopup()
		{
			return m_bPopup;
		}

		public boolean isFocus()
		{
			// The picker counts as focused while its popup shows, and the renderer while the
			// button has the focus.
			return m_bPopup ? isPopupVisible() : PopupPicker.this.hasFocus();
		}

		public void notifyChanged()
		{
			pickerChanged();
		}

		public void hidePopup()
		{
			PopupPicker.this.hidePopup();
		}

		/** Shows the colour dialog; returns the RGB value chosen, -1 if it was cancelled. */
		public int showColorDialog(String strTitle, int iColorValue)
		{
			// The popup is closed before the modal colour dialog opens.
			hidePopup();
			Color color = JColorChooser.showDialog(PopupPicker.this, strTitle, new Color(iColorValue));
			// The alpha bits are masked off, so a chosen colour is 0 to 0xFFFFFF and -1 can only
			// mean cancelled.
			return color == null ? -1 : color.getRGB() & 0xFFFFFF;
		}
	}
}
