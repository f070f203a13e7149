package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.TextLayout;
import com.f1j.paint.Transform;
import com.f1j.ui.UIEvent;
import com.f1j.ui.UIListener;
import com.f1j.util.Group;

import java.util.Vector;

/**
 * The platform side of a view: it paints, takes input, owns the clipboard, timers and printing.
 * Each platform (Swing) subclasses it. The view and controller it serves are set by init; the
 * document lock is the lock of the view's group.
 */
public abstract class Adapter
{
	public View view;
	public Controller controller;
	/** The size of the adapter's window, in pixels. */
	public int width;
	public int height;
	public boolean destroyed;

	/**
	 * Changes are painted by default.
	 */
	private boolean m_bRepaint = true;
	private final Vector m_uiListeners = new Vector();
	private java.util.Timer m_timer;
	/** The scroll anchor set by setAnchor: its point and kind (0 both ways, 1 across, 2 down). */
	protected int m_nAnchorX;
	protected int m_nAnchorY;
	protected short m_eAnchorType;

	/** Serves the view with the controller. */
	public void init(View v, Controller c)
	{
		view = v;
		controller = c;
	}

	public View getView()
	{
		return view;
	}

	public Controller getController()
	{
		return controller;
	}

	public Group getGroup()
	{
		return view == null ? null : view.getGroup();
	}

	public void getLock()
	{
		// Without a view there is no group, and the lock calls do nothing.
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

	/** Gives up every hold of the lock by this thread, answering how many there were. */
	public int unwindLock()
	{
		Group group = getGroup();
		// Without a group nothing is held, so 0.
		return group == null ? 0 : group.unwindLock();
	}

	public void rewindLock(int n)
	{
		Group group = getGroup();
		if (group != null)
			group.rewindLock(n);
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/** Whether changes are painted as they happen. */
	public boolean isRepaint()
	{
		return m_bRepaint;
	}

	public void setRepaint(boolean b)
	{
		m_bRepaint = b;
	}

	/** The view lays itself out again before the next paint. */
	public void invalidateLayout()
	{
		if (view != null)
			view.invalidateLayout();
	}

	public void invalidate()
	{
		// The whole window, by the size kept in width and height.
		repaint(0, 0, width, height);
	}

	public void invalidate(int x, int y, int w, int h)
	{
		repaint(x, y, w, h);
	}

	public void invalidate(Rect r)
	{
		// Rect keeps its edges; repaint wants the origin and size.
		repaint(r.left, r.top, r.getWidth(), r.getHeight());
	}

	public void invalidate(Rectangle r)
	{
		repaint(r.x, r.y, r.width, r.height);
	}

	public void addUIListener(UIListener l)
	{
		// A listener is added once; adding it again keeps its place in the order.
		if (!m_uiListeners.contains(l))
			m_uiListeners.addElement(l);
	}

	public void removeUIListener(UIListener l)
	{
		m_uiListeners.removeElement(l);
	}

	/**
	 * Tells the listeners of the event, the last added first, until one consumes it. Answers
	 * whether one did.
	 */
	public boolean fireUIEvent(UIEvent e)
	{
		// The source is set before any listener sees the event.
		convertUIEventSource(e);
		// Walks from the end, so the last listener added is asked first; the walk stops once one
		// consumes the event.
		for (int i = m_uiListeners.size(); --i >= 0 && !e.isConsumed();)
			((UIListener) m_uiListeners.elementAt(i)).actionPerformed(e);
		return e.isConsumed();
	}

	/** The tool tip for the pointer's position, from the view. */
	public String getToolTipText()
	{
		return view == null ? null : view.getToolTipText(getMouseX(), getMouseY());
	}

	/** Puts the platform's object (the component or model the user knows) as the event's source. */
	public void convertUIEventSource(UIEvent e)
	{
	}

	/** A click the controller does not handle (such as a context menu request); false by default. */
	public boolean userClick()
	{
		return false;
	}

	/**
	 * Asks the user for a line of text in a dialog: the title, the text, the kind of text and its
	 * length limit, and the selection. Null when the user cancels; a platform without dialogs
	 * always cancels.
	 */
	public String editText(String title, String text, int eType, int nMaxLength, int nSelStart, int nSelEnd)
	{
		return null;
	}

	/** Starts the repeating timer of the scroll mode; each tick calls onTimer. */
	public synchronized void setTimer()
	{
		// Any timer running is stopped first, so only one ticks at a time.
		killTimer();
		// A daemon thread, so a timer left running does not keep the JVM alive.
		m_timer = new java.util.Timer(true);
		// First tick after 100 ms, then every 100 ms, on the timer's own thread rather than the
		// UI's.
		m_timer.schedule(new java.util.TimerTask()
		{
			public void run()
			{
				onTimer();
			}
		}, 100, 100);
	}

	/**
	 * Synchronized with setTimer, so a start and a stop never interleave.
	 */
	public synchronized void killTimer()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
			m_timer = null;
		}
	}

	/** A tick of the timer: the view scrolls, under the lock. */
	protected void onTimer()
	{
		// A tick after destroy or before the view is set does nothing.
		if (destroyed || view == null)
			return;
		// The tick runs on the timer's thread, so the view is changed only under the group lock;
		// finally frees it even when onTimer throws.
		getLock();
		try
		{
			view.onTimer();
		}
		finally
		{
			releaseLock();
		}
	}

	public void setAnchor(int x, int y, short eType)
	{
		m_nAnchorX = x;
		m_nAnchorY = y;
		m_eAnchorType = eType;
	}

	/** Paints the scroll anchor; a platform draws its mark at (x, y). */
	public void drawScrollAnchor(int x, int y)
	{
	}

	/** Starts a drag of what the mouser drags; a platform without drag and drop does nothing. */
	public void beginDrag(Mouser mouser)
	{
	}

	/** The adapter of the client a form control lives in; none by default. */
	public Adapter getClient()
	{
		return null;
	}

	// The platform's part.

	public abstract Transform createTransform();

	public abstract TextLayout createTextLayout();

	public abstract DC getDC();

	public abstract void release(DC dc);

	public abstract ClipboardAdapter getClipboardAdapter();

	public abstract int getMouseX();

	public abstract int getMouseY();

	/** The button of the last mouse event: 1 left, 2 middle, 3 right, 0 none. */
	public abstract int getMouseButton();

	/** Whether the window has the focus or an active child; a platform adapter that tracks it says so. */
	public boolean isActive()
	{
		return false;
	}

	/** Whether a mouse button is held; a platform adapter that tracks it says so. */
	public boolean isMouseDown()
	{
		return false;
	}

	public abstract boolean isControlDown();

	public abstract boolean isShiftDown();

	public abstract boolean isAltDown();

	public abstract boolean isScrollLock();

	public abstract boolean isPopupTrigger();

	public abstract boolean isFocus();

	public abstract boolean isShowing();

	public abstract void requestFocus();

	public abstract int messageBox(String sMessage, String sTitle, short sFlags);

	public abstract Palette getPalette();

	public abstract com.f1j.ui.Panel getPanel();

	public abstract int getRGB(int iIndex);

	public abstract int getUILocale();

	public abstract String[] getAvailableFonts();

	public abstract void initColors();

	public abstract void addListeners(Object component);

	public abstract void removeListeners(Object component);

	public abstract void childIsActive();

	public abstract PrintJob createPrintJob(PrintCallback callback, Object oPrintData);

	public abstract PrintJob createPreviewJob(PrintCallback callback);

	public abstract void repaint(int x, int y, int w, int h);

	public abstract short setCursor(short eCursor);

	public abstract void updateGUILater();

	public abstract void add(Object oComponentOrView, boolean bSynchronous, int index);

	public abstract void remove(Object oComponentOrView, boolean bSynchronous);

	/** The window goes: timers stop and the listeners are dropped. */
	public void destroy()
	{
		// Set first, so a tick that starts from now on returns at once.
		destroyed = true;
		killTimer();
		// With no listeners left, fireUIEvent answers false.
		m_uiListeners.removeAllElements();
	}
}
