package com.f1j.mvc;

import com.f1j.ui.Component;
import com.f1j.ui.TextArea;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.util.Vector;

/**
 * Turns the user's input on a view into changes of the model. A mouse gesture goes to the mouser
 * pickMouser chooses when the button goes down; a forced mouser (a drop target during a drag)
 * takes the events instead. The controller's undo adapter keeps the undoable edits, which go to
 * the undoable-edit listeners.
 */
public abstract class Controller extends SharedObj implements UndoAdapter
{
	protected View m_view;
	private Mouser m_mouser;
	private Mouser m_forcedMouser;
	private Mouser m_defaultMouser;
	private Object m_dragSource;
	/**
	 * Edits go to this controller's own listeners until setUndoAdapter names another adapter.
	 */
	private UndoAdapter m_undoAdapter = this;
	private final Vector m_undoListeners = new Vector();

	protected Controller(View view)
	{
		m_view = view;
	}

	protected Controller(Controller src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		// A controller is never made as a new instance for a copy; this always throws.
		throw new UnsupportedOperationException();
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		super.sharedCopy(src, info);
	}

	public View getView()
	{
		return m_view;
	}

	public Adapter getAdapter()
	{
		return m_view == null ? null : m_view.getAdapter();
	}

	public boolean isControlDown()
	{
		Adapter a = getAdapter();
		return a != null && a.isControlDown();
	}

	public boolean isShiftDown()
	{
		Adapter a = getAdapter();
		return a != null && a.isShiftDown();
	}

	public boolean isAltDown()
	{
		Adapter a = getAdapter();
		return a != null && a.isAltDown();
	}

	public boolean isScrollLock()
	{
		Adapter a = getAdapter();
		return a != null && a.isScrollLock();
	}

	// Mousers

	/**
	 * Chooses the mouser for the gesture starting at the pointer and puts it in mousers[0]. The
	 * base asks the controllers of the view's overlays, the top one first; subclasses try their
	 * own mousers in order of priority.
	 */
	protected boolean pickMouser(Mouser[] mousers)
	{
		// No view or no overlays means nothing is picked here.
		View[] overlays = m_view == null ? null : m_view.m_overlays;
		// From the last overlay to the first, so the overlay on top is asked first.
		for (int i = overlays == null ? -1 : overlays.length - 1; i >= 0; i--)
		{
			// Null overlays and this controller itself are skipped; asking itself would recurse
			// without end.
			Controller c = overlays[i] == null ? null : overlays[i].getController();
			// A controller that answers true but leaves no mouser does not end the search.
			if (c != null && c != this && c.pickMouser(mousers) && mousers[0] != null)
				return true;
		}
		return false;
	}

	/**
	 * The mouser of the gesture under way, else the one under the pointer; the default mouser
	 * (which does nothing) when none applies. Never null.
	 */
	public Mouser getMouser()
	{
		if (m_forcedMouser != null)
			return m_forcedMouser;
		if (m_mouser != null)
			return m_mouser;
		// Made once and then kept; its down, move and up handle nothing.
		if (m_defaultMouser == null)
			m_defaultMouser = new Mouser(this, (short) 0, false)
			{
				public boolean down() { return false; }
				public boolean move() { return false; }
				public boolean up() { return false; }
			};
		return m_defaultMouser;
	}

	/** True when no mouser applies, so the default handling applies. */
	public boolean isDefaultMouser()
	{
		return m_forcedMouser == null && m_mouser == null;
	}

	/** Sends the events to the drop target's mouser until endForcedMouser. */
	public void beginForcedMouser(DropTarget target)
	{
		// A drop target that is not a Mouser clears the forced mouser, so the events go back to
		// the picked mousers.
		m_forcedMouser = (target instanceof Mouser) ? (Mouser) target : null;
	}

	public void endForcedMouser()
	{
		m_forcedMouser = null;
	}

	/**
	 * The adapter's call before and after each event. While the button was up the mouser under
	 * the pointer is picked anew (its cursor is shown; a press starts its gesture); while it was
	 * down the gesture's mouser follows the pointer. During a drag only a drop target under the
	 * pointer is picked (the sheet's own mousers would select or move cells as it passes). A
	 * gesture whose button came up without an up event is broken off.
	 */
	public void checkMouser(boolean bOldMouseDown)
	{
		Adapter a = getAdapter();
		if (a == null)
			return;
		if (bOldMouseDown)
		{
			Mouser[] picked = new Mouser[1];
			// During a drag with the button still down, only a drop target under the pointer
			// counts, and anything else counts as none; the current mouser is replaced only when
			// the target changes.
			if (getDragSource() != null && a.isMouseDown() && (pickMouser(picked) && picked[0] instanceof DropTarget ? picked[0] : null) != m_mouser)
			{
				if (m_mouser != null)
				{
					// The old target is cancelled and ended before the new one begins.
					m_mouser.cancel();
					m_mouser.end();
				}
				if ((m_mouser = picked[0] instanceof DropTarget ? picked[0] : null) != null)
					m_mouser.begin(a.getMouseX(), a.getMouseY());
			}
			// While the button was down, the gesture's mouser follows the pointer on every event.
			if (m_mouser != null)
				m_mouser.track(a.getMouseX(), a.getMouseY());
			return;
		}
		// The button was up before this event but the mouser is still in its gesture: the up was
		// lost, so the gesture is broken off.
		if (m_mouser != null && m_mouser.isMouseDown())
		{
			m_mouser.cancel();
			m_mouser.end();
		}
		Mouser[] mousers = new Mouser[1];
		// Outside a drag any mouser picked counts; during a drag only a drop target counts, else
		// none.
		m_mouser = (pickMouser(mousers) && (getDragSource() == null ? mousers[0] != null : mousers[0] instanceof DropTarget)) ? mousers[0] : null;
		// A press in this event starts the new mouser's gesture at the pointer.
		if (m_mouser != null && a.isMouseDown())
			m_mouser.begin(a.getMouseX(), a.getMouseY());
	}

	public void setDragSource(Object source)
	{
		m_dragSource = source;
	}

	public Object getDragSource()
	{
		return m_dragSource;
	}

	// Events, after the adapter has sent them to the mouser; each answers whether it was handled

	/** True when a mouser took the press. A press on the view (not in an editor) asks for its focus. */
	public boolean mouseDown(Component comp, int x, int y)
	{
		// A press in a TextArea leaves the focus with the editor; a press anywhere else moves it
		// to the view.
		if (m_view != null && !(comp instanceof TextArea))
			m_view.requestFocus();
		// Handled only when some mouser is active.
		return !isDefaultMouser();
	}

	public boolean mouseMove(Component comp, int x, int y)
	{
		return !isDefaultMouser();
	}

	/** The gesture's mouser has had its up; the gesture ends. */
	public boolean mouseUp(Component comp, int x, int y)
	{
		// With no gesture, the up is left unhandled.
		if (m_mouser == null)
			return false;
		// m_mouser stays set after end; checkMouser picks again on the next event.
		m_mouser.end();
		return true;
	}

	public boolean mouseDblClk(Component comp, int x, int y)
	{
		return false;
	}

	public boolean mouseEntered(Component comp, int x, int y)
	{
		return false;
	}

	public boolean mouseExited(Component comp, int x, int y)
	{
		return false;
	}

	public void scrollWheel(int rotation, int bandHeight, int numBands)
	{
	}

	public boolean keyPressed(Component comp, int keyCode)
	{
		return false;
	}

	public boolean keyReleased(Component comp, int keyCode)
	{
		return false;
	}

	public boolean keyTyped(Component comp, char keyChar)
	{
		return false;
	}

	/** The component got the focus; false refuses it. */
	public boolean focusGained(Component comp)
	{
		return true;
	}

	/** A gesture under way goes on: a press moves the focus between the view and its editors. */
	public void focusLost(Component comp)
	{
		// Only a mouser between gestures is dropped; one with its button down goes on across the
		// change of focus.
		if (m_mouser != null && !m_mouser.isMouseDown())
			m_mouser = null;
	}

	/** The text of an edit control changed. */
	public void textValueChanged(TextArea obj)
	{
	}

	// Undo

	public UndoAdapter getUndoAdapter()
	{
		return m_undoAdapter;
	}

	/** Records the edits in the other controller's adapter (the window's); null records here. */
	public void setUndoAdapter(UndoAdapter undo)
	{
		// Null goes back to this controller, so the undo adapter is never null.
		m_undoAdapter = (undo == null) ? this : undo;
	}

	public void addUndoableEditListener(UndoableEditListener l)
	{
		// A listener is added once.
		if (!m_undoListeners.contains(l))
			m_undoListeners.addElement(l);
	}

	public void removeUndoableEditListener(UndoableEditListener l)
	{
		m_undoListeners.removeElement(l);
	}

	public boolean wantsUndoableEdit()
	{
		// With another adapter, only its listeners decide; this controller's own listeners are not
		// asked.
		if (m_undoAdapter != this)
			return m_undoAdapter.wantsUndoableEdit();
		for (int i = 0; i < m_undoListeners.size(); i++)
			if (((UndoableEditListener) m_undoListeners.elementAt(i)).wantsUndoableEdit())
				return true;
		return false;
	}

	public void fireUndoableEdit(UndoableEdit edit)
	{
		// A null edit is ignored.
		if (edit == null)
			return;
		if (m_undoAdapter != this)
		{
			m_undoAdapter.fireUndoableEdit(edit);
			return;
		}
		for (int i = 0; i < m_undoListeners.size(); i++)
		{
			UndoableEditListener l = (UndoableEditListener) m_undoListeners.elementAt(i);
			// Each listener is asked whether it wants edits before each edit, and only a listener
			// that does gets it.
			if (l.wantsUndoableEdit())
				l.undoableEditHappened(edit);
		}
	}

	public void clearUndoableEdits()
	{
		if (m_undoAdapter != this)
			m_undoAdapter.clearUndoableEdits();
		else
			for (int i = 0; i < m_undoListeners.size(); i++)
				((UndoableEditListener) m_undoListeners.elementAt(i)).clearUndoableEdits();
	}
}
