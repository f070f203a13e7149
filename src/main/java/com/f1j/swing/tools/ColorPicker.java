package com.f1j.swing.tools;

import com.f1j.paint.Palette;
import com.f1j.paint.PaletteConstants;
import com.f1j.util.Group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Picks one of the 56 colours of a palette (the Excel entries 8..63) from a grid of
 * swatches, 8 a row. An optional button above the grid stands for the automatic colour (its
 * palette index is given to the constructor) or, with the index -1, for an extended choice whose
 * text the caller sets (e.g. "no fill"). Choosing a colour with the mouse or with the keyboard
 * (arrows then Enter or Space) fires an action event to the listeners.
 */
public class ColorPicker extends JComponent
{
	private static final long serialVersionUID = 1L;

	/** The colour index is not defined (several selected objects have different colours). */
	public static final int kUndefined = -2;
	/** No automatic button. */
	private static final int kNoAuto = -3;

	private static final int kColumns = 8;
	private static final int kGap = 2;

	private final Group m_group;
	private Palette m_palette;
	/** The mode given to the constructor (0: popup or tab, 1: sheet colours). */
	private final int m_nMode;
	/** Palette index of the automatic colour, -1 for the extended choice, kNoAuto for none. */
	private final int m_nAuto;
	private final int m_nFirst;
	private final boolean m_bLarge;
	private String m_strExtended;

	private int m_nColor = kUndefined;
	private boolean m_bExtended;
	/** The cell the keyboard is on: -1 the button, else the position in the grid. */
	private int m_nFocusCell = 0;

	private final Model m_model = new Model();
	private final PickerAdapter m_adapter = new PickerAdapter();
	private final Vector m_actionListeners = new Vector();
	private String m_strCommand = "select";

	/**
	 * @param group the group of the document (for the resources)
	 * @param palette the palette shown
	 * @param nMode 0 for the pickers of popups and format tabs, 1 for the sheet colours
	 * @param nAutoColor palette index of the automatic colour, -1 for an extended choice
	 * @param bLarge larger swatches
	 */
	public ColorPicker(Group group, Palette palette, int nMode, int nAutoColor, boolean bLarge)
	{
		this(group, palette, nMode, nAutoColor, PaletteConstants.kFirstExcelColor, bLarge);
	}

	/**
	 * A picker without automatic button whose grid starts at the given palette index (the
	 * palette editor shows the entries from 8 on).
	 */
	public ColorPicker(Group group, Palette palette, int nFirstColor, boolean bLarge)
	{
		this(group, palette, 0, kNoAuto, nFirstColor, bLarge);
		// This picker starts with its first swatch chosen.
		m_nColor = nFirstColor;
	}

	private ColorPicker(Group group, Palette palette, int nMode, int nAuto, int nFirst, boolean bLarge)
	{
		m_group = group;
		m_palette = palette;
		m_nMode = nMode;
		m_nAuto = nAuto;
		// A negative first index is taken as 0, so cell positions and palette indices are never
		// negative.
		m_nFirst = Math.max(0, nFirst);
		m_bLarge = bLarge;
		// The keyboard starts on the button when there is one, else on the first swatch.
		m_nFocusCell = hasButton() ? -1 : 0;
		setOpaque(true);
		setFocusable(true);
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				if (!isEnabled())
					return;
				requestFocusInWindow();
				int cell = cellAt(e.getX(), e.getY());
				// Integer.MIN_VALUE means no cell, because -1 already stands for the button.
				if (cell != Integer.MIN_VALUE)
					choose(cell);
			}
		});
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e)
			{
				if (isEnabled())
					handleKey(e);
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				repaint();
			}

			public void focusLost(FocusEvent e)
			{
				repaint();
			}
		});
	}

	// ------------------------------------------------------------------ data

	public Group getGroup()
	{
		return m_group;
	}

	public Palette getPalette()
	{
		return m_palette;
	}

	public void setPalette(Palette palette)
	{
		m_palette = palette;
		repaint();
	}

	public int getMode()
	{
		return m_nMode;
	}

	/** The chosen palette index; the automatic index when the button was chosen. */
	public int getColorIndex()
	{
		return m_nColor;
	}

	public void setColorIndex(int nColor)
	{
		m_nColor = nColor;
		m_bExtended = false;
		// A cell is the offset from the first index. With first 8, colour 10 is cell 2.
		int cell = nColor - m_nFirst;
		// The keyboard cell moves only when the index is the button or a shown swatch. Otherwise
		// it stays where it was, so it always points at a real cell.
		if (hasButton() && nColor == m_nAuto)
			m_nFocusCell = -1;
		else if (cell >= 0 && cell < getCellCount())
			m_nFocusCell = cell;
		repaint();
	}

	public boolean isColorDefined()
	{
		// The extended choice leaves the index at kUndefined, so it counts as defined only through
		// m_bExtended.
		return m_nColor != kUndefined || m_bExtended;
	}

	public void setColorUndefined()
	{
		m_nColor = kUndefined;
		m_bExtended = false;
		repaint();
	}

	/** Whether the extended choice (the button of a picker made with -1) is chosen. */
	public boolean isExtendedColor()
	{
		return m_bExtended;
	}

	public void setExtendedText(String text)
	{
		m_strExtended = text;
		revalidate();
		repaint();
	}

	public String getExtendedText()
	{
		return m_strExtended;
	}

	public Model getModel()
	{
		return m_model;
	}

	public PickerAdapter getAdapter()
	{
		return m_adapter;
	}

	// ------------------------------------------------------------------ events

	public void addActionListener(ActionListener listener)
	{
		if (!m_actionListeners.contains(listener))
			m_actionListeners.addElement(listener);
	}

	public void addActionListener(ActionListener listener, String command)
	{
		// There is one command for all listeners, and the last call sets it.
		m_strCommand = command;
		if (!m_actionListeners.contains(listener))
			m_actionListeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		m_actionListeners.removeElement(listener);
	}

	protected void fireActionEvent()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_strCommand);
		// The loop works on a copy, so a listener may add or remove listeners while the event is
		// sent.
		Vector v = (Vector) m_actionListeners.clone();
		for (int i = 0; i < v.size(); i++)
			((ActionListener) v.elementAt(i)).actionPerformed(e);
	}

	private void choose(int cell)
	{
		if (cell == -1)
		{
			// The -1 button marks the extended choice and leaves the index undefined. Any other
			// button chooses the automatic index.
			m_bExtended = m_nAuto == -1;
			m_nColor = m_nAuto == -1 ? kUndefined : m_nAuto;
		}
		else
		{
			m_bExtended = false;
			m_nColor = m_nFirst + cell;
		}
		m_nFocusCell = cell;
		repaint();
		// The state is set before the event, so listeners read the new choice.
		fireActionEvent();
	}

	private void handleKey(KeyEvent e)
	{
		int cell = m_nFocusCell;
		int count = getCellCount();
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_LEFT:
			// Left never goes from cell 0 to the button, and from the button (-1) it stays. Right
			// from the button goes to cell 0.
			cell = cell > 0 ? cell - 1 : cell;
			break;
		case KeyEvent.VK_RIGHT:
			cell = cell < count - 1 ? cell + 1 : cell;
			break;
		case KeyEvent.VK_UP:
			// Up from the first row goes to the button if there is one, else it stays.
			if (cell >= kColumns)
				cell -= kColumns;
			else if (hasButton())
				cell = -1;
			break;
		case KeyEvent.VK_DOWN:
			if (cell == -1)
				cell = 0;
			else if (cell + kColumns < count)
				cell += kColumns;
			break;
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_SPACE:
			choose(cell);
			e.consume();
			return;
		default:
			// Other keys are not consumed, so other listeners still get them.
			return;
		}
		e.consume();
		m_nFocusCell = cell;
		repaint();
	}

	// ------------------------------------------------------------------ layout

	private boolean hasButton()
	{
		return m_nAuto != kNoAuto;
	}

	private int getCellCount()
	{
		// Normally the grid runs from the first index to the last Excel colour: 8..63 gives 56
		// cells. A grid that starts past that range runs to the end of the palette instead. The
		// count is 0 when nothing is left.
		int last = PaletteConstants.kLastExcelColor;
		if (m_nFirst > last)
			last = PaletteConstants.kNumColors - 1;
		return Math.max(0, last - m_nFirst + 1);
	}

	private int getCellSize()
	{
		return m_bLarge ? 20 : 14;
	}

	private int getButtonHeight()
	{
		if (!hasButton())
			return 0;
		FontMetrics fm = getFontMetrics(getFont());
		// The button is at least as tall as a swatch, and tall enough for a line of text with 4
		// pixels to spare.
		return Math.max(getCellSize(), fm.getHeight() + 4);
	}

	private Rectangle getButtonRect()
	{
		Insets in = getInsets();
		// Eight cells with no gap after the last one. Small swatches give 8 * 16 - 2 = 126 pixels.
		int w = kColumns * (getCellSize() + kGap) - kGap;
		return new Rectangle(in.left, in.top, w, getButtonHeight());
	}

	private Rectangle getCellRect(int cell)
	{
		Insets in = getInsets();
		int size = getCellSize();
		// The grid starts below the button plus two gaps, matching the height added in
		// getPreferredSize.
		int top = in.top + (hasButton() ? getButtonHeight() + 2 * kGap : 0);
		return new Rectangle(in.left + (cell % kColumns) * (size + kGap),
				top + (cell / kColumns) * (size + kGap), size, size);
	}

	/** The cell under a point: -1 the button, Integer.MIN_VALUE none. */
	private int cellAt(int x, int y)
	{
		if (hasButton() && getButtonRect().contains(x, y))
			return -1;
		for (int i = 0; i < getCellCount(); i++)
			if (getCellRect(i).contains(x, y))
				return i;
		return Integer.MIN_VALUE;
	}

	public Dimension getPreferredSize()
	{
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Insets in = getInsets();
		int size = getCellSize();
		// Rows are rounded up: 56 cells make 7 rows, and 57 would make 8.
		int rows = (getCellCount() + kColumns - 1) / kColumns;
		int w = kColumns * (size + kGap) - kGap;
		int h = rows * (size + kGap) - kGap;
		if (hasButton())
		{
			h += getButtonHeight() + 2 * kGap;
			String text = getButtonText();
			if (text != null)
				w = Math.max(w, getFontMetrics(getFont()).stringWidth(text) + 8);
		}
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension getMinimumSize()
	{
		// The minimum is the preferred size, since swatches have a fixed size and a smaller box
		// would cut them off.
		return getPreferredSize();
	}

	// ------------------------------------------------------------------ paint

	private String getButtonText()
	{
		// Text set by the caller comes before the resource text.
		if (m_strExtended != null)
			return m_strExtended;
		try
		{
			com.f1j.stdgui.tools.Resources rsc = com.f1j.stdgui.tools.Resources.getResources(m_group);
			return rsc.getString(m_nAuto == -1 ? com.f1j.stdgui.tools.Resources.rscColorChooserNoColor
					: com.f1j.stdgui.tools.Resources.rscColorChooserAutomatic);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	private Color getColor(int index)
	{
		// The top byte is masked off so every swatch is opaque. Without a palette, every swatch is
		// black.
		return new Color(m_palette == null ? 0 : m_palette.getRGB(index) & 0xFFFFFF);
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		boolean bEnabled = isEnabled();
		boolean bFocus = hasFocus();
		if (hasButton())
		{
			Rectangle r = getButtonRect();
			// The button shows as chosen for the extended choice when it is chosen, or for the
			// automatic colour when the index equals it.
			boolean bSel = (m_nAuto == -1 && m_bExtended) || (m_nAuto >= 0 && m_nColor == m_nAuto);
			if (m_nAuto >= 0)
			{
				g.setColor(getColor(m_nAuto));
				// A square of the automatic colour, 3 pixels inside the button.
				g.fillRect(r.x + 3, r.y + 3, r.height - 6, r.height - 6);
			}
			g.setColor(bEnabled ? getForeground() : Color.gray);
			String text = getButtonText();
			if (text != null)
			{
				FontMetrics fm = g.getFontMetrics();
				int tx = r.x + (r.width - fm.stringWidth(text)) / 2;
				g.drawString(text, tx, r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent());
			}
			g.setColor(Color.gray);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			if (bSel)
				paintSelection(g, r);
			if (bFocus && m_nFocusCell == -1)
				paintFocus(g, r);
		}
		for (int i = 0; i < getCellCount(); i++)
		{
			Rectangle r = getCellRect(i);
			g.setColor(bEnabled ? getColor(m_nFirst + i) : getBackground().darker());
			g.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
			g.setColor(Color.gray);
			g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			// A swatch whose index is also the automatic index is not marked, because the button
			// shows that choice.
			if (!m_bExtended && m_nColor == m_nFirst + i && !(hasButton() && m_nColor == m_nAuto))
				paintSelection(g, r);
			if (bFocus && m_nFocusCell == i)
				paintFocus(g, r);
		}
		// The border is drawn last so it stays on top.
		if (m_model.isShowBorder())
		{
			g.setColor(Color.gray);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
	}

	private void paintSelection(Graphics g, Rectangle r)
	{
		g.setColor(getForeground());
		// An outer ring one pixel outside the cell in the foreground colour, and an inner ring in
		// the background colour. Both fit within the 2 pixel gap.
		g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
		g.setColor(getBackground());
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	private void paintFocus(Graphics g, Rectangle r)
	{
		g.setColor(getForeground());
		// A dotted line above and below the cell: one pixel every other pixel, with no sides.
		for (int x = r.x - 1; x <= r.x + r.width; x += 2)
		{
			g.drawLine(x, r.y - 2, x, r.y - 2);
			g.drawLine(x, r.y + r.height + 1, x, r.y + r.height + 1);
		}
	}

	// ------------------------------------------------------------------ inner

	/** Display options of the picker. */
	public class Model
	{
		private boolean m_bShowBorder = true;

		public void setShowBorder(boolean b)
		{
			m_bShowBorder = b;
			repaint();
		}

		public boolean isShowBorder()
		{
			return m_bShowBorder;
		}
	}

	/** Lets callers that changed the palette have the picker drawn again. */
	public class PickerAdapter
	{
		public void invalidate()
		{
			repaint();
		}

		public ColorPicker getContainer()
		{
			return ColorPicker.this;
		}
	}
}
