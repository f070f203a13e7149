package com.f1j.swing.common;

import com.obvivio.util.Version;
import com.f1j.paint.Rect;
import com.f1j.paint.Rgn;
import com.f1j.util.Obj;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Repaint manager that keeps a Rgn per component instead of a single rectangle and paints later
 * through invokeLater on itself.
 */
public class RepaintManager
	extends javax.swing.RepaintManager
	implements Runnable
{
	Hashtable m_dirtyComponents = new Hashtable();
	Hashtable m_tmpDirtyComponents = new Hashtable();
	Vector m_invalidComponents;
	boolean m_bInInvokeQue;
	boolean m_bSuspendInvoking;

	private static boolean m_bSetRepaintManager;

	public synchronized void suspendInvoking()
	{
		m_bSuspendInvoking = true;
	}

	public synchronized void resumeInvoking()
	{
		m_bSuspendInvoking = false;
		// Queues one painting pass for whatever was collected while invoking was suspended.
		if (!m_bInInvokeQue) {
			SwingUtilities.invokeLater(this);
			m_bInInvokeQue = true;
		}
	}

	public static void setRepaintManager()
	{
		// set it only once
		if (!m_bSetRepaintManager) { 
			m_bSetRepaintManager = true; 
	        // Installed only before Java 1.4, and only once per process even if installation
	        // fails.
	        if (!Version.isJava1dot4orBetter()) { 
	            try { 
	                javax.swing.RepaintManager.setCurrentManager(new RepaintManager()); 
	            } catch (Throwable t1) { 
	                if (isTrace()) { 
	                    trace("Got exception " + t1 + " trying to set repaint manager"); 
	                } 
	            } 
	        }
		}
	}

	static final boolean isTrace()
	{
		return (false);
	}

	static void trace(String s)
	{
		if (isTrace()) {
			Obj.actrace(s);
			Obj.dumpStack();
		}
	}

	RepaintManager()
	{
	}

	public void run()
	{
		paintDirtyRegions();
	}

	Rectangle m_rect = new Rectangle();

	public synchronized void addDirtyRegion(JComponent c, int x, int y, int w,
		int h)
	{
		if (c == null) {
			return;
		}

		int offx = 0;
		int offy = 0;

		// Walks up the visible parents with peers, clipping the rectangle to each one and shifting
		// it into parent coordinates until it reaches a JComponent that already has a region.
		Container p = (Container)c;

		while (p.getPeer() != null && (p.isVisible() ||
			(p instanceof Window))) {
			int px, py, pw, ph, cw, ch;

			boolean isJComponent = (p instanceof JComponent);

			if (isJComponent) {
				((JComponent)p).getBounds(m_rect);

				px = m_rect.x;
				py = m_rect.y;
				pw = m_rect.width;
				ph = m_rect.height;
			} else {
				Rectangle bounds = p.getBounds();
				px = bounds.x;
				py = bounds.y;
				pw = bounds.width;
				ph = bounds.height;
			}

			// intersect box with child dimensions
			// since child can end up larger than the parent.
			if (x < 0) {
				w += x;
				x = 0;
			}
			// cw is just pw, since (px + pw) - px cancels.
			if (x + w > (cw = (px + pw) - px)) {
				w = cw - x;
			}
			if (y < 0) {
				h += y;
				y = 0;
			}
			if (y + h > (ch = (py + ph) - py)) {
				h = ch - y;
			}

			// if after intersecting, there is no dirty area - return
			if (w <= 0 || h <= 0) {
				return;
			}

			// if the parent is a JComponent - try to cumulate it
			if (isJComponent) {
				Rgn rgn = (Rgn)m_dirtyComponents.get(p);

				if (rgn != null) {
					if (isTrace()) {
						// don't bother cumulating if the passed in rectangle
						// is completely enclosed inside of one of the existing
						// rectangles
						int nrRects = rgn.getNrRects();
						for (int i = 0; i < nrRects; i++) {
							Rect rect = rgn.getRect(i);
							if (rect.contains(x, y, x + w, y + h)) {
								return;
							}
						}
						trace("cumulative addDirtyRegion(" + c.getClass() +
							"," + x + "," + y + "," + w + "," + h +
							") dispatch=" +
							SwingUtilities.isEventDispatchThread());
					}
					m_bAddedDirtyRegion = true;
					rgn.add(x, y, x + w, y + h);
					if (! m_bInInvokeQue && ! m_bSuspendInvoking) {
						SwingUtilities.invokeLater(this);
						m_bInInvokeQue = true;
					}
					return;
				}
			}

			// don't cumulate outside the top Window, so keep track
			// of the top JComponent in case the code ends up not cumulating
			// any of the JComponents
			if (!((p instanceof Window) || (p instanceof java.applet.Applet))) { 
				// A JToolBar becomes the target, with offsets reset, so the region stays in
				// toolbar coordinates unless an ancestor region absorbs it.
				if (p instanceof JToolBar) { 
					c = (JComponent)p;
					offx = 0;
					offy = 0;
				}
				p = p.getParent();

				if (p != null) {
					// add the parent's offset
					x += px;
					offx += px;
					y += py;
					offy += py;
				} else {
					break;
				}
			} else {
				break;
			}
		}

		x -= offx;
		y -= offy;

		// only set this after intersecting the rectangle with all the
		// parents - since the dirty region might turn out to be an empty
		// intersect, and we will not call invokeLater if this flag isn't set
		m_bAddedDirtyRegion = true;

		if (isTrace()) {
			trace("new addDirtyRegion(" + c.getClass() +
				"," + x + "," + y + "," + w + "," + h + ") dispatch=" +
				SwingUtilities.isEventDispatchThread());
		}

		Rgn rgn = (Rgn) m_dirtyComponents.get(c);
		if (rgn == null) {
			rgn = new Rgn();
			rgn.add(x, y, x + w, y + h);
			m_dirtyComponents.put(c, rgn);
		} else {
			rgn.add(x, y, x + w, y + h);
		}

		// At most one invokeLater is pending; m_bInInvokeQue is cleared by paintDirtyRegions.
		if (! m_bInInvokeQue && ! m_bSuspendInvoking) {
			SwingUtilities.invokeLater(this);
			m_bInInvokeQue = true;
		}
	}

	private Rect tmpRect = new Rect();
	private boolean m_bAddedDirtyRegion;

	public synchronized Rectangle getDirtyRegion(JComponent c)
	{
		if (isTrace()) {
			trace("getDirtyRegion(" + c.getClass() + ")");
		}
		// A component with no region gets an empty rectangle at 0,0 rather than null.
		Rectangle result = new Rectangle(0, 0, 0, 0);

		Rgn rgn = (Rgn) m_dirtyComponents.get(c);
		if (rgn != null) {
			rgn.getRgnBox(tmpRect);
			result.x = tmpRect.left;
			result.y = tmpRect.top;
			result.width = tmpRect.getWidth();
			result.height = tmpRect.getHeight();
		}

		return (result);
	}

	public synchronized void markCompletelyClean(JComponent c)
	{
		if (isTrace()) {
			trace("markCompletelyDirty(" + c.getClass() + ")");
		}
		m_dirtyComponents.remove(c);
	}

	public boolean isCompletelyDirty(JComponent c)
	{
		return (super.isCompletelyDirty(c));
	}

	public void paintDirtyRegions()
	{
		// Validation may add new dirty regions, so it repeats until a pass adds none.
		while (m_bAddedDirtyRegion) {
			m_bAddedDirtyRegion = false;

			// validate again as long as new dirty regions keep arriving
			validateInvalidComponents();
		}

		Hashtable t;

		// The tables are swapped under the lock so regions added during painting go to a fresh
		// table for the next pass.
		synchronized (this) {
			t = m_tmpDirtyComponents;
			m_tmpDirtyComponents = m_dirtyComponents;
			m_dirtyComponents = t;
			m_dirtyComponents.clear();

			//clear the flag
			m_bInInvokeQue = false;
		}

		int count = m_tmpDirtyComponents.size();

		if (isTrace()) {
			trace("paintDirtyRegions() count=" + count);
		}

		if (count == 0) {
			return;
		}

		Vector components = new Vector(count);

		for (Enumeration enumeration = m_tmpDirtyComponents.keys();
			enumeration.hasMoreElements();) {

			JComponent component = (JComponent)enumeration.nextElement();
			collectDirtyComponent(m_tmpDirtyComponents, component,
				components);
		}

		count = components.size();

		if (isTrace()) {
			trace("paintDirtyRegions() count after collecting=" + count);
		}

		for (int i = 0; i < count; i++) {
			JComponent component = (JComponent)components.elementAt(i);
			Rgn rgn = (Rgn)m_tmpDirtyComponents.get(component);

			rgn.intersect(0, 0, component.getWidth(), component.getHeight());

			int nrRects = rgn.getNrRects();

			// Several rectangles are merged into their bounding box when they cover at least half
			// of it, e.g. a 100x100 box with 6000 covered pixels becomes one paint.
			if (nrRects > 1) { 
				rgn.getRgnBox(tmpRect);

				// if the areas of the rectangles cover at least 50% 
				// of the bounding rectangle, use it instead
				int area = tmpRect.getWidth() * tmpRect.getHeight();
				int rectArea = 0;
				for (int j = 0; j < nrRects; j++) {
					Rect rect = rgn.getRect(j);
					rectArea += rect.getWidth() * rect.getHeight();
				}

				if (rectArea >= (area/2)) {
					rgn.setRectRgn(tmpRect);
					nrRects = 1;
				}
			}

			for (int j = 0; j < nrRects; j++) {
				Rect rect = rgn.getRect(j);

				// trace
				if (isTrace()) {
					System.out.println("[" + component.getClass() + "]" +
						".paintImmediately(" + 
						rect.left + "," + 
						rect.top + ","+
						rect.getWidth() + "," +
						rect.getHeight() + ")");
				}

				component.paintImmediately(
					rect.left,
					rect.top,
					rect.getWidth(),
					rect.getHeight());
			}
		}

		// clear it so the table doesn't keep referencing components
		m_tmpDirtyComponents.clear();
	}
	// merge the component's dirty region into its topmost dirty ancestor
	// and remember that ancestor as a root to paint
	private void collectDirtyComponent(Hashtable hashtable,
		JComponent dirtyComponent, Vector roots) {

		Component dc = dirtyComponent;
		Container component = dirtyComponent;
		int dx = 0;
		int dy = 0;
		int dxNew = 0;
		int dyNew = 0;
		boolean opaquenessChanged = false;

		Rectangle dirtyBounds = dirtyComponent.getBounds();
		Rgn rgn = new Rgn();
		// Works on a copy so that returning early on an empty clip leaves the stored region
		// unchanged.
		rgn.copy((Rgn)hashtable.get(dirtyComponent)); 

		// clip to boundaries of component 
		rgn.intersect(0, 0, dirtyBounds.width, dirtyBounds.height); 
		if (rgn.isEmpty()) {
			return;
		}

		Component parent;
		Container parentCont;

		if (dirtyComponent.isOpaque()) {
			opaquenessChanged = true;
		}

		for (parent = dc.getParent(); parent != null; parent = parent.getParent()){
			if (!(parent instanceof JComponent)) {
				break;
			}

			parentCont = (Container)parent;

			if (((JComponent)parentCont).isOpaque()) {
				opaquenessChanged = true;
			}

			dxNew += dirtyBounds.x;
			dyNew += dirtyBounds.y;

			rgn.offset(dirtyBounds.x, dirtyBounds.y);

			dirtyBounds = ((JComponent)parentCont).getBounds();

			rgn.intersect(0, 0, dirtyBounds.width, dirtyBounds.height);

			if (rgn.isEmpty()) {
				return;
			}

			// The topmost ancestor that has its own region becomes the root; the region is then
			// shifted back to that ancestor's coordinates before merging.
			if (hashtable.get(parentCont) != null) {
				component = parentCont;
				dx = dxNew; 
				dy = dyNew;
			}
		}

		if (dirtyComponent != component) {
			rgn.offset(dx - dxNew, dy - dyNew);

			Rgn dst = (Rgn)hashtable.get(component); 

			dst.add(rgn);
		}

		if (!roots.contains(component)) {
			roots.addElement(component);
		}
	}
}
