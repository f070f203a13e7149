package com.f1j.swing.ui.drawing;

import com.f1j.drawing.FillFormat;
import com.f1j.drawing.LineFormat;
import com.f1j.paint.Palette;
import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.tools.ColorPicker;
import com.f1j.swing.tools.PopupPicker;
import com.f1j.util.FormatBase;
import com.f1j.util.Group;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Drop-down picker of the colour of a fill or of a line of a shape: a grid of the palette
 * colours with an entry for no fill (no line), a button for any other colour and, for fills, a
 * button opening the fill effects dialog (gradients, textures, patterns, pictures).
 */
public class EffectsPicker extends PopupPicker
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each constructor sets one format and leaves the other null; the given format must not be
	 * null, since getFormat and the helpers dereference it.
	 */
	private final FillFormat m_fillFormat;
	private final LineFormat m_lineFormat;
	private final DrawingClient m_client;

	public EffectsPicker(FillFormat fillFormat, DrawingClient client)
	{
		m_fillFormat = fillFormat;
		m_lineFormat = null;
		m_client = client;
	}

	public EffectsPicker(LineFormat lineFormat, DrawingClient client)
	{
		m_fillFormat = null;
		m_lineFormat = lineFormat;
		m_client = client;
	}

	private FormatBase getFormat()
	{
		return m_fillFormat != null ? (FormatBase) m_fillFormat : (FormatBase) m_lineFormat;
	}

	Group getGroup()
	{
		return getFormat().getGroup();
	}

	Palette getPalette()
	{
		if (m_client != null && m_client.getAdapter() != null)
			return m_client.getAdapter().getPalette();
		// Without a client or an adapter, a new default palette is used.
		return new Palette();
	}

	private String getString(int id)
	{
		try
		{
			return Resources.lockAndGetResources(getGroup()).getString(id);
		}
		catch (RuntimeException e)
		{
			// A string that cannot be found gives an empty button label instead of failing the
			// popup.
			return "";
		}
	}

	/** Enabled while the format is used (all the selected shapes have it). */
	void checkUsed()
	{
		setEnabled(getFormat().isUsed());
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// The width is fixed at 100 and the height comes from the base; minimum and maximum equal
		// this, so layouts never stretch it.
		d.width = 100;
		return d;
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	// ------------------------------------------------------------------ format

	private boolean isVisibleColor()
	{
		// Undefined visibility, as with a mixed selection, counts as not visible, so nothing is
		// drawn and the grid shows no colour.
		if (m_fillFormat != null)
			return !m_fillFormat.isUndefined(FillFormat.eVisible) && m_fillFormat.isVisible();
		return !m_lineFormat.isUndefined(LineFormat.eVisible) && m_lineFormat.isVisible();
	}

	private boolean isColorDefined()
	{
		if (m_fillFormat != null)
			return !m_fillFormat.isUndefined(FillFormat.eForeColor);
		return !m_lineFormat.isUndefined(LineFormat.eForeColor);
	}

	private int getForeColor()
	{
		return m_fillFormat != null ? m_fillFormat.getForeColor() : m_lineFormat.getForeColor();
	}

	private int getForeColorIndex()
	{
		if (m_fillFormat != null)
			return m_fillFormat.isForeColorIndex() ? m_fillFormat.getForeColorIndex() : ColorPicker.kUndefined;
		return m_lineFormat.isForeColorIndex() ? m_lineFormat.getForeColorIndex() : ColorPicker.kUndefined;
	}

	private void setForeColorIndex(int index)
	{
		if (m_fillFormat != null)
		{
			// The fill is made solid first, so picking a colour replaces any gradient, texture,
			// pattern or picture.
			m_fillFormat.setSolid();
			m_fillFormat.setForeColorIndex(index);
			// Choosing a colour also makes the fill (line) visible again after no fill was chosen.
			m_fillFormat.setVisible(true);
		}
		else
		{
			m_lineFormat.setForeColorIndex(index);
			m_lineFormat.setVisible(true);
		}
	}

	private void setForeColor(int rgb)
	{
		if (m_fillFormat != null)
		{
			m_fillFormat.setSolid();
			m_fillFormat.setForeColor(rgb);
			m_fillFormat.setVisible(true);
		}
		else
		{
			m_lineFormat.setForeColor(rgb);
			m_lineFormat.setVisible(true);
		}
	}

	private void setNone()
	{
		if (m_fillFormat != null)
			m_fillFormat.setVisible(false);
		else
			m_lineFormat.setVisible(false);
	}

	// ------------------------------------------------------------------ parts

	public Panel createPicker(Adapter adapter)
	{
		return new Picker(this, adapter);
	}

	public Component createRenderer(Adapter adapter)
	{
		return new Renderer();
	}

	/** Shows the current colour; nothing for no fill (no line) or an undefined colour. */
	private class Renderer extends JComponent
	{
		private static final long serialVersionUID = 1L;

		public Dimension getPreferredSize()
		{
			return new Dimension(60, 16);
		}

		protected void paintComponent(Graphics g)
		{
			if (!isVisibleColor() || !isColorDefined())
				return;
			// Only the low 24 bits, the RGB, are used.
			int rgb = getForeColor() & 0xFFFFFF;
			// A 3 pixel margin on each side; e.g. a 60 by 16 area leaves a 54 by 10 swatch.
			int x = 3, y = 3, w = getWidth() - 6, h = getHeight() - 6;
			if (w <= 0 || h <= 0)
				return;
			g.setColor(isEnabled() ? new Color(rgb) : Color.lightGray);
			if (m_lineFormat != null)
				g.fillRect(x, y + h / 2 - 1, w, 3);
			else
				g.fillRect(x, y, w, h);
			g.setColor(Color.gray);
			if (m_fillFormat != null)
				g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/** The popup: the colour grid and the buttons for more colours and fill effects. */
	private static class Picker extends Panel implements ActionListener
	{
		private static final long serialVersionUID = 1L;

		private final EffectsPicker m_owner;
		private final Adapter m_adapter;
		private final ColorPicker m_colors;
		private final JButton m_btnMore;
		private final JButton m_btnEffects;

		Picker(EffectsPicker owner, Adapter adapter)
		{
			super(adapter);
			m_owner = owner;
			m_adapter = adapter;
			setLayout(new BorderLayout());
			m_colors = new ColorPicker(owner.getGroup(), owner.getPalette(), 0, -1, false);
			m_colors.getModel().setShowBorder(false);
			m_colors.addActionListener(this);
			add(m_colors, BorderLayout.CENTER);
			JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 2));
			m_btnMore = new JButton(owner.getString(Resources.rscMoreColors));
			m_btnMore.addActionListener(this);
			buttons.add(m_btnMore);
			if (owner.m_fillFormat != null)
			{
				m_btnEffects = new JButton(owner.getString(Resources.rscFillEffects));
				m_btnEffects.addActionListener(this);
				buttons.add(m_btnEffects);
			}
			else
				m_btnEffects = null;
			add(buttons, BorderLayout.SOUTH);
		}

		public void setVisible(boolean b)
		{
			if (b)
			{
				// Each time the popup opens, the grid is reset from the format: undefined for no
				// fill (no line), else the palette index.
				if (!m_owner.isVisibleColor())
					m_colors.setColorUndefined();
				else
					m_colors.setColorIndex(m_owner.getForeColorIndex());
			}
			super.setVisible(b);
		}

		public Dimension getPreferredSize()
		{
			return getLayout().preferredLayoutSize(this);
		}

		public void doLayout()
		{
			getLayout().layoutContainer(this);
		}

		public void paint(Graphics g)
		{
			paintComponent(g);
			paintBorder(g);
			paintChildren(g);
		}

		private void changed()
		{
			// Only a PopupAdapter is told of changes; other adapters are not notified.
			if (m_adapter instanceof PopupPicker.PopupAdapter)
				((PopupPicker.PopupAdapter) m_adapter).notifyChanged();
		}

		public void actionPerformed(ActionEvent e)
		{
			Object src = e.getSource();
			if (src == m_colors)
			{
				// The grid's extended entry stands for no fill (no line). An undefined grid colour
				// leaves the format alone, but the change is still signalled.
				if (m_colors.isExtendedColor())
					m_owner.setNone();
				else if (m_colors.isColorDefined())
					m_owner.setForeColorIndex(m_colors.getColorIndex());
				changed();
			}
			else if (src == m_btnMore)
			{
				// The popup is closed before the modal colour chooser opens.
				m_owner.hidePopup();
				// An undefined colour starts the chooser at black.
				int rgb = m_owner.isColorDefined() ? m_owner.getForeColor() & 0xFFFFFF : 0;
				Color c = JColorChooser.showDialog(m_owner, m_btnMore.getText(), new Color(rgb));
				// Cancel returns null and leaves the format unchanged.
				if (c != null)
				{
					m_owner.setForeColor(c.getRGB() & 0xFFFFFF);
					changed();
				}
			}
			else if (src == m_btnEffects)
			{
				m_owner.hidePopup();
				FillEffectsDlg dlg = new FillEffectsDlg(m_owner.m_client, m_owner.m_fillFormat);
				dlg.show();
				// A change is signalled only when the fill effects dialog is not cancelled.
				if (!dlg.wasCanceled())
					changed();
			}
		}
	}
}
