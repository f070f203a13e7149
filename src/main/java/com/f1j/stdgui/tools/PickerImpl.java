package com.f1j.stdgui.tools;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelPvt;
import com.f1j.paint.DC;
import com.f1j.paint.PaletteConstants;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * The drawing and handling of a picker: a grid of items (colours, patterns, line styles...) of
 * which one is chosen with the mouse or the keyboard. The subclass says how many items there are,
 * paints each one and applies the one chosen; the picker then tells its adapter, which for a
 * popup picker also closes the popup.
 */
public abstract class PickerImpl
{
	/** What a picker needs from the window showing it. */
	public interface PickerAdapter
	{
		/** Whether the picker is shown in a popup (which closes once an item is chosen). */
		boolean isPopup();

		/**
		 * Paint frames the focus item only while this is true.
		 */
		boolean isFocus();

		/** The choice changed. */
		void notifyChanged();

		/**
		 * Called after a choice in a popup, and on Escape.
		 */
		void hidePopup();

		/** Shows the colour dialog; returns the RGB value chosen, -1 if it was cancelled. */
		int showColorDialog(String strTitle, int iColorValue);
	}

	/** The model of a picker editing a format: the format's group and a palette. */
	public static class FormatModel implements ModelPvt
	{
		private final com.f1j.util.FormatBase m_format;
		private final com.f1j.paint.Palette m_palette;

		public FormatModel(com.f1j.util.FormatBase format, com.f1j.paint.Palette palette)
		{
			m_format = format;
			// Falls back to a new palette, so getPalette never returns null.
			m_palette = palette != null ? palette : new com.f1j.paint.Palette();
		}

		public com.f1j.util.Group getGroup()
		{
			return m_format == null ? null : m_format.getGroup();
		}

		public com.f1j.paint.Palette getPalette()
		{
			return m_palette;
		}

		public com.f1j.util.FormatBase getFormat()
		{
			return m_format;
		}
	}

	/** Space around the grid and between its items, in pixels. */
	protected static final int kGap = 2;

	public final View m_view;
	protected final Adapter m_adapter;

	private final int m_nCols;
	private final int m_nCellWidth;
	private final int m_nCellHeight;
	/** The item with the keyboard focus. */
	private int m_nFocus;

	/**
	 * @param adapter the adapter of the window; if it is a PickerAdapter it is told of choices
	 * @param model the model (group and palette) the picker draws with
	 * @param nCols the items in a row
	 * @param nCellWidth the width of an item
	 * @param nCellHeight the height of an item
	 */
	protected PickerImpl(Adapter adapter, ModelPvt model, int nCols, int nCellWidth, int nCellHeight)
	{
		m_adapter = adapter;
		// Clamped to at least one column so the division and remainder in getRows, getCellX and
		// getCellY never divide by zero.
		m_nCols = Math.max(1, nCols);
		m_nCellWidth = nCellWidth;
		m_nCellHeight = nCellHeight;
		m_view = new View(model, adapter);
		Controller controller = new Controller(m_view);
		m_view.setController(controller);
		// A null adapter is allowed. The picker then draws and handles input, but no one is told
		// of choices.
		if (adapter != null)
			adapter.init(m_view, controller);
	}

	/** The number of items. */
	protected abstract int getItemCount();

	/** Paints an item into its cell. */
	protected abstract void paintItem(DC dc, int index, int x, int y, int w, int h);

	/** The item matching the format, -1 if none does (e.g. the format is undefined). */
	protected abstract int getSelectedIndex();

	/** Applies the item chosen to the format. */
	protected abstract void select(int index);

	protected PickerAdapter getPickerAdapter()
	{
		// Adapters that are not PickerAdapters get no change notice and no popup handling.
		return m_adapter instanceof PickerAdapter ? (PickerAdapter) m_adapter : null;
	}

	/** Chooses an item: applies it and tells the adapter. */
	protected void choose(int index)
	{
		// Out-of-range indices are ignored. This covers Enter on an empty picker, where the focus
		// is 0 or -1 and there are no items.
		if (index < 0 || index >= getItemCount())
			return;
		// The focus moves to the choice, so the arrow keys continue from it.
		m_nFocus = index;
		// The format is changed before the repaint and the notice, so both see the new value. The
		// popup is hidden only after notifyChanged.
		select(index);
		m_view.invalidate();
		PickerAdapter pa = getPickerAdapter();
		if (pa != null)
		{
			pa.notifyChanged();
			if (pa.isPopup())
				pa.hidePopup();
		}
	}

	private int getRows()
	{
		// Rounds up. For example, 56 items in 8 columns make 7 rows, and 57 make 8.
		return (getItemCount() + m_nCols - 1) / m_nCols;
	}

	/** The left and top of the cell of an item. */
	protected int getCellX(int index)
	{
		// Example with 8 columns of width 14: item 10 is in column 2, so its left is 2 + 2 * (14 +
		// 2) = 34.
		return kGap + (index % m_nCols) * (m_nCellWidth + kGap);
	}

	protected int getCellY(int index)
	{
		return kGap + (index / m_nCols) * (m_nCellHeight + kGap);
	}

	/** The item at a point, -1 if there is none. */
	protected int itemAt(int x, int y)
	{
		// The gaps between cells belong to no item, so a click in one returns -1.
		int n = getItemCount();
		for (int i = 0; i < n; i++)
		{
			int cx = getCellX(i), cy = getCellY(i);
			if (x >= cx && x < cx + m_nCellWidth && y >= cy && y < cy + m_nCellHeight)
				return i;
		}
		return -1;
	}

	/** The view: lays the items out in rows and paints them with the chosen one framed. */
	public class View extends com.f1j.mvc.View
	{
		protected View(ModelPvt model, Adapter adapter)
		{
			super(model, adapter);
		}

		public int getPreferredWidth()
		{
			return kGap + m_nCols * (m_nCellWidth + kGap);
		}

		public int getPreferredHeight()
		{
			return kGap + getRows() * (m_nCellHeight + kGap);
		}

		public void paint(DC dc, int x, int y, int w, int h)
		{
			int n = getItemCount();
			int selected = getSelectedIndex();
			PickerAdapter pa = getPickerAdapter();
			boolean bFocus = pa != null && pa.isFocus();
			for (int i = 0; i < n; i++)
			{
				int cx = getCellX(i), cy = getCellY(i);
				paintItem(dc, i, cx, cy, m_nCellWidth, m_nCellHeight);
				// The selected frame takes precedence, so an item that is both selected and
				// focused shows only the dark frame.
				if (i == selected)
				{
					dc.setPen(PaletteConstants.kPickerHighlightDark);
					dc.setNullFill();
					// The frame lies one pixel outside the cell, in the 2-pixel gap, so it does
					// not cover the item.
					dc.frameRect(cx - 1, cy - 1, m_nCellWidth + 2, m_nCellHeight + 2);
				}
				else if (bFocus && i == m_nFocus)
				{
					dc.setPen(PaletteConstants.kPickerHighlight);
					dc.setNullFill();
					dc.frameRect(cx - 1, cy - 1, m_nCellWidth + 2, m_nCellHeight + 2);
				}
			}
			super.paint(dc, x, y, w, h);
		}
	}

	/** Chooses the item clicked, or moves through the items with the arrow keys. */
	protected class Controller extends com.f1j.mvc.Controller
	{
		protected Controller(View view)
		{
			super(view);
		}

		public boolean mouseUp(Component comp, int x, int y)
		{
			int i = itemAt(x, y);
			if (i >= 0)
				choose(i);
			// A click is consumed even when it misses every item.
			return true;
		}

		public boolean keyPressed(Component comp, int keyCode)
		{
			int n = getItemCount();
			// The focus starts at 0, the field's default.
			int i = m_nFocus;
			switch (keyCode)
			{
			case KeyEvent.VK_LEFT:
				i = Math.max(0, i - 1);
				break;
			case KeyEvent.VK_RIGHT:
				// With no items this gives -1, which choose ignores.
				i = Math.min(n - 1, i + 1);
				break;
			case KeyEvent.VK_UP:
				// Up and Down move only when the target exists. Down from a cell above a short
				// last row stays put.
				if (i - m_nCols >= 0)
					i -= m_nCols;
				break;
			case KeyEvent.VK_DOWN:
				if (i + m_nCols < n)
					i += m_nCols;
				break;
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				// Returns directly because choose already repaints.
				choose(i);
				return true;
			case KeyEvent.VK_ESCAPE:
				PickerAdapter pa = getPickerAdapter();
				if (pa != null && pa.isPopup())
					pa.hidePopup();
				return true;
			default:
				// Other keys are reported unhandled.
				return false;
			}
			m_nFocus = i;
			m_view.invalidate();
			return true;
		}
	}
}
