package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.TextLayoutInfo;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

/**
 * The view of a model: it lays the model out in the window of its adapter and paints it there.
 * Overlay views (drawings, report ranges...) are laid out and painted over it, by slot. The
 * document lock is the lock of the model's group.
 */
public abstract class View extends SharedObj
{
	protected ModelPvt m_model;
	protected Adapter m_adapter;
	public Controller m_controller;
	/** The view lays itself out again before it next paints. */
	public boolean m_bNeedsLayout = true;
	/**
	 * Indexed by slot, and slots may be null. Only addOverlay grows the array, and only destroy
	 * shrinks it.
	 */
	protected View[] m_overlays = new View[0];
	private boolean m_bActive;
	private int[] m_iTextLayoutInfo;
	private TextLayoutInfo m_textLayoutInfo;

	protected View(ModelPvt model, Adapter adapter)
	{
		m_model = model;
		m_adapter = adapter;
	}

	protected View(View src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		// Views are not made anew through the copy mechanism; any view that does not override this
		// throws.
		throw new UnsupportedOperationException();
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		View v = (View) src;
		// The copy takes the model getDstCopy gives for this copy but keeps the same adapter. It
		// is marked for layout so it lays out before it first paints.
		m_model = (ModelPvt) com.f1j.util.Helpers.getDstCopy(v.m_model, info);
		m_adapter = v.m_adapter;
		m_bNeedsLayout = true;
		super.sharedCopy(src, info);
	}

	public ModelPvt getModel()
	{
		return m_model;
	}

	public void setModel(ModelPvt model)
	{
		m_model = model;
		invalidateLayout();
	}

	public Adapter getAdapter()
	{
		return m_adapter;
	}

	public Controller getController()
	{
		return m_controller;
	}

	public void setController(Controller controller)
	{
		m_controller = controller;
	}

	public Group getGroup()
	{
		return m_model == null ? null : m_model.getGroup();
	}

	public Palette getPalette()
	{
		return m_model == null ? null : m_model.getPalette();
	}

	public void getLock()
	{
		Group group = getGroup();
		if (group != null)
			group.getLock();
	}

	public void releaseLock()
	{
		Group group = getGroup();
		if (group != null)
			group.releaseLock();
	}

	/**
	 * Returns the count rewindLock takes back. It is 0 when there is no group, and rewindLock then
	 * does nothing.
	 */
	public int unwindLock()
	{
		Group group = getGroup();
		return group == null ? 0 : group.unwindLock();
	}

	public void rewindLock(int n)
	{
		Group group = getGroup();
		if (group != null)
			group.rewindLock(n);
	}

	/** The text layout classes of the characters, for the view's UI locale. */
	public TextLayoutInfo getTextLayoutInfo()
	{
		// Cached on first use. With no group, TextLayoutInfo.getTextLayoutInfo(0) is taken.
		if (m_textLayoutInfo == null)
			m_textLayoutInfo = getGroup() == null ? TextLayoutInfo.getTextLayoutInfo(0) : TextLayoutInfo.getTextLayoutInfo(getGroup());
		return m_textLayoutInfo;
	}

	public int[] getTextLayoutInfo(CharBuffer cb)
	{
		// The previous array is handed back to be refilled, so a caller should not keep the result
		// across another call.
		m_iTextLayoutInfo = getTextLayoutInfo().getTextLayoutInfo(m_iTextLayoutInfo, cb);
		return m_iTextLayoutInfo;
	}

	// Window

	public DC getDC()
	{
		return m_adapter == null ? null : m_adapter.getDC();
	}

	public void release(DC dc)
	{
		if (m_adapter != null && dc != null)
			m_adapter.release(dc);
	}

	/** The area of the window the view lays out in. */
	public void getClientRect(Rectangle r)
	{
		// The client area always starts at (0, 0). It is empty when there is no adapter.
		if (m_adapter == null)
			r.setBounds(0, 0, 0, 0);
		else
			r.setBounds(0, 0, m_adapter.width, m_adapter.height);
	}

	public void getClientRect(Rect r)
	{
		if (m_adapter == null)
			r.set(0, 0, 0, 0);
		else
			r.set(0, 0, m_adapter.width, m_adapter.height);
	}

	public boolean isShowing()
	{
		return m_adapter != null && m_adapter.isShowing();
	}

	public boolean isFocus()
	{
		return m_adapter != null && m_adapter.isFocus();
	}

	public void requestFocus()
	{
		if (m_adapter != null)
			m_adapter.requestFocus();
	}

	/** Whether the view's window is the active one: the adapter's state, else the one set. */
	public boolean isActive()
	{
		// m_bActive only counts without an adapter; setActive still repaints the selection then.
		return m_adapter != null ? m_adapter.isActive() : m_bActive;
	}

	public void setActive(boolean b)
	{
		if (m_bActive != b)
		{
			m_bActive = b;
			invalidateSelection();
		}
	}

	public boolean isRepaint()
	{
		// Without an adapter, repainting counts as on.
		return m_adapter == null || m_adapter.isRepaint();
	}

	public void setRepaint(boolean b)
	{
		if (m_adapter != null)
			m_adapter.setRepaint(b);
	}

	public void add(Object component, boolean bSynchronous)
	{
		add(component, bSynchronous, -1);
	}

	public void add(Object component, boolean bSynchronous, int index)
	{
		if (m_adapter != null)
			m_adapter.add(component, bSynchronous, index);
	}

	public void remove(Object component, boolean bSynchronous)
	{
		if (m_adapter != null)
			m_adapter.remove(component, bSynchronous);
	}

	public int messageBox(String sMessage, String sTitle, short sFlags)
	{
		return m_adapter == null ? 0 : m_adapter.messageBox(sMessage, sTitle, sFlags);
	}

	/** An error box: the error icon (512) with an OK button (1). */
	public void showError(String msg)
	{
		messageBox(msg, "", (short) 513);
	}

	public void showError(F1Exception e)
	{
		showError(e.getMessage());
	}

	public void showError(AccessDeniedException e)
	{
		showError((F1Exception) e);
	}

	public void showError(Throwable t)
	{
		if (t instanceof F1Exception)
			showError((F1Exception) t);
		else
			showError(String.valueOf(t.getMessage()));
	}

	// Layout and painting

	public void invalidateLayout()
	{
		// Overlays are marked too, so they lay out again with the view.
		m_bNeedsLayout = true;
		for (int i = 0; i < m_overlays.length; i++)
			if (m_overlays[i] != null)
				m_overlays[i].invalidateLayout();
	}

	/** Lays the view out when it needs it. */
	public void checkLayout()
	{
		if (m_bNeedsLayout)
		{
			// Cleared before layoutView runs, so an invalidateLayout made during layout sets it
			// again and is not lost.
			m_bNeedsLayout = false;
			layoutView();
		}
	}

	/** Lays the view and its overlays out in the client area. */
	public void layoutView()
	{
		// checkLayout, not layoutView, so an overlay lays out only when marked.
		for (int i = 0; i < m_overlays.length; i++)
			if (m_overlays[i] != null)
				m_overlays[i].checkLayout();
	}

	/** Paints the overlays over what the subclass painted. */
	public void paint(DC dc, int x, int y, int w, int h)
	{
		for (int i = 0; i < m_overlays.length; i++)
			if (m_overlays[i] != null)
				m_overlays[i].paint(dc, x, y, w, h);
	}

	/** Paints a component of the view's window that the view draws itself; none by default. */
	public void paint(DC dc, Object component)
	{
	}

	/** The tool tip for the point of the window, or null for none. */
	public String getToolTipText(int x, int y)
	{
		return null;
	}

	public void invalidate()
	{
		// No repaint is asked while repainting is off.
		if (m_adapter != null && isRepaint())
			m_adapter.invalidate();
	}

	public void invalidate(int x, int y, int w, int h)
	{
		if (m_adapter != null && isRepaint())
			m_adapter.invalidate(x, y, w, h);
	}

	public void invalidate(Rect r)
	{
		invalidate(r.left, r.top, r.getWidth(), r.getHeight());
	}

	public void invalidate(Rectangle r)
	{
		invalidate(r.x, r.y, r.width, r.height);
	}

	/** The selection shown by the view changed; it is painted anew. */
	public void invalidateSelection()
	{
		invalidate();
	}

	public void invalidateOverlays()
	{
		for (int i = 0; i < m_overlays.length; i++)
			if (m_overlays[i] != null)
				m_overlays[i].invalidate();
	}

	public void addOverlay(int slot, View overlay)
	{
		if (slot >= m_overlays.length)
		{
			// Grows to exactly slot + 1. For example, slot 3 on an empty array gives four slots,
			// with 0 to 2 null. A negative slot throws ArrayIndexOutOfBoundsException.
			View[] a = new View[slot + 1];
			System.arraycopy(m_overlays, 0, a, 0, m_overlays.length);
			m_overlays = a;
		}
		m_overlays[slot] = overlay;
		invalidateLayout();
	}

	public void removeOverlay(int slot)
	{
		// Out-of-range or empty slots are ignored, and the array keeps its length.
		if (slot < m_overlays.length && m_overlays[slot] != null)
		{
			m_overlays[slot] = null;
			invalidateLayout();
			// Unlike addOverlay, this also repaints, so what the removed overlay painted goes
			// away.
			invalidate();
		}
	}

	/**
	 * Prints what the view shows as an overlay on the page the printer lays out; the printer is
	 * the print callback of the job. Nothing by default.
	 */
	public void print(DC dc, Object printer)
	{
	}

	/** Makes the overlays a printout of the view shows (a sheet's drawing layer); none by default. */
	public void createOverlaysForPrinter()
	{
	}

	public View getOverlay(int slot)
	{
		// Slots past the end give null; a negative slot throws.
		return slot < m_overlays.length ? m_overlays[slot] : null;
	}

	/** Brings the user interface (menus, bars) up to date. */
	public void updateGUI()
	{
	}

	public void updateGUILater()
	{
		if (m_adapter != null)
			m_adapter.updateGUILater();
	}

	/** The model changed: lays out and paints anew. */
	public void updateView()
	{
		invalidateLayout();
		invalidate();
	}

	public int getViewScale()
	{
		return 100;
	}

	/** The scale of the view changed. */
	public void viewScaleChanged()
	{
		invalidateLayout();
		invalidate();
	}

	/** Paints the selection marks over the painted view; views that show selections do. */
	public void paintSelections(DC dc, int x, int y, int w, int h)
	{
	}

	/**
	 * While a gesture drags at (x, y), scrolls the view toward the pointer when it left the view in
	 * a direction the mouser scrolls; views that scroll do.
	 */
	public void checkScroll(Mouser mouser, int x, int y)
	{
	}

	/** Forgets what checkScroll worked out for the drag. */
	public void invalidateCheckScroll()
	{
	}

	/** Deletes what is selected in the view; nothing by default. */
	public void deleteSelection() throws F1Exception
	{
	}

	/** A tick of the adapter's timer. */
	public void onTimer()
	{
	}

	public void destroy()
	{
		// Overlays are destroyed, then dropped. The model and adapter stay set.
		for (int i = 0; i < m_overlays.length; i++)
			if (m_overlays[i] != null)
				m_overlays[i].destroy();
		m_overlays = new View[0];
		m_controller = null;
	}
}
