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
	private Object m_dragSource;
	private boolean m_bMouseDown;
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
	 * Chooses the mouser for the gesture starting at the pointer and puts it in mousers[0]; the
	 * base has none. Subclasses try their mousers in order of priority.
	 */
	protected boolean pickMouser(Mouser[] mousers)
	{
		return false;
	}

	/** The mouser of the gesture under way, or null. */
	public Mouser getMouser()
	{
		return m_forcedMouser != null ? m_forcedMouser : m_mouser;
	}

	/** True when no gesture is under way, so the default handling applies. */
	public boolean isDefaultMouser()
	{
		return getMouser() == null;
	}

	/** Sends the events to the drop target's mouser until endForcedMouser. */
	public void beginForcedMouser(DropTarget target)
	{
		m_forcedMouser = (target instanceof Mouser) ? (Mouser) target : null;
	}

	public void endForcedMouser()
	{
		m_forcedMouser = null;
	}

	/** After an event: a gesture whose button came up without an up event is ended. */
	public void checkMouser(boolean bOldMouseDown)
	{
		if (bOldMouseDown && !m_bMouseDown && m_mouser != null)
		{
			m_mouser.cancel();
			m_mouser = null;
		}
	}

	public void setDragSource(Object source)
	{
		m_dragSource = source;
	}

	public Object getDragSource()
	{
		return m_dragSource;
	}

	// Events; each answers whether it was handled

	public boolean mouseDown(Component comp, int x, int y)
	{
		m_bMouseDown = true;
		Mouser[] mousers = new Mouser[1];
		if (pickMouser(mousers) && mousers[0] != null)
		{
			m_mouser = mousers[0];
			m_mouser.begin(x, y);
			if (m_mouser.down())
				return true;
			m_mouser = null;
		}
		return false;
	}

	public boolean mouseMove(Component comp, int x, int y)
	{
		Mouser mouser = getMouser();
		if (mouser != null)
		{
			mouser.track(x, y);
			return true;
		}
		// no gesture: shows the cursor of the mouser that would take a press here
		Mouser[] mousers = new Mouser[1];
		Adapter a = getAdapter();
		if (a != null && pickMouser(mousers) && mousers[0] != null)
			a.setCursor(mousers[0].getCursor());
		return false;
	}

	public boolean mouseUp(Component comp, int x, int y)
	{
		m_bMouseDown = false;
		Mouser mouser = getMouser();
		if (mouser == null)
			return false;
		mouser.track(x, y);
		boolean b = mouser.up();
		mouser.end();
		if (mouser == m_mouser)
			m_mouser = null;
		return b;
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

	public void focusLost(Component comp)
	{
		if (m_mouser != null)
		{
			m_mouser.cancel();
			m_mouser = null;
		}
		m_bMouseDown = false;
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
		m_undoAdapter = (undo == null) ? this : undo;
	}

	public void addUndoableEditListener(UndoableEditListener l)
	{
		if (!m_undoListeners.contains(l))
			m_undoListeners.addElement(l);
	}

	public void removeUndoableEditListener(UndoableEditListener l)
	{
		m_undoListeners.removeElement(l);
	}

	public boolean wantsUndoableEdit()
	{
		if (m_undoAdapter != this)
			return m_undoAdapter.wantsUndoableEdit();
		for (int i = 0; i < m_undoListeners.size(); i++)
			if (((UndoableEditListener) m_undoListeners.elementAt(i)).wantsUndoableEdit())
				return true;
		return false;
	}

	public void fireUndoableEdit(UndoableEdit edit)
	{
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
			if (l.wantsUndoableEdit())
				l.undoableEditHappened(edit);
		}
	}

	/** The listeners keep the history; dropping it is theirs. */
	public void clearUndoableEdits()
	{
		if (m_undoAdapter != this)
			m_undoAdapter.clearUndoableEdits();
	}
}
