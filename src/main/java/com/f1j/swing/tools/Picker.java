/*
 * Panel that lazily builds a PickerImpl through createPicker under the group lock, the first time
 * it is shown or measured, and sizes itself from the picker's view. Its PickerAdapter relays
 * picker changes back: each change repaints the panel and fires one ActionEvent per registered
 * listener. Listeners and their prebuilt events sit in two vectors kept index-aligned.
 */
package com.f1j.swing.tools;

import com.f1j.mvc.Controller;
import com.f1j.mvc.View;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.util.Group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JColorChooser;

/** Base of panels that host a PickerImpl.
 */
public abstract class Picker extends com.f1j.swing.common.Panel {

	protected abstract Group getGroup();

	/** Create PickerImpl chooser.
	 *
	 */
	protected abstract PickerImpl createPicker(Adapter adapter);

	/** Creates the picker on first use.
	 */
	public void checkPicker() {
		getGroup().getLock();
		try {
			// Creates the picker at most once; later calls leave the existing one in place.
			if (m_picker == null) {
				m_picker = createPicker(adapter);
			}
		} finally {
			getGroup().releaseLock();
		}
	}

	public void setVisible(boolean bVisible) {
		if (bVisible) {
			getGroup().getLock();
			try {
				checkPicker();
			} finally {
				getGroup().releaseLock();
			}
		}
		super.setVisible(bVisible);
	}

	public Dimension getPreferredSize() {
		getGroup().getLock();
		try {
			checkPicker();
			// The adapter's view is cast to PickerImpl.View, and its width and height give the
			// fixed size that getMinimumSize and getMaximumSize also return.
			PickerImpl.View v = (PickerImpl.View)adapter.getView();
			return new Dimension(v.getPreferredWidth(), v.getPreferredHeight());
		} finally {
			getGroup().releaseLock();
		}
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	protected void fireActionEvent() {
		// Each listener gets the event made with the command it was added with.
		for(int i = 0; i < m_actionListeners.size(); ++i) {
			((ActionListener) (m_actionListeners.get(i))).actionPerformed((ActionEvent) m_actionEvents.get(i));
		}
	}

	public void addActionListener(ActionListener listener) {
		addActionListener(listener, "select");
	}

	public void addActionListener(ActionListener listener, String command) {
		// The event is built once here and reused on every fire, so its command string is fixed at
		// registration; the same listener added twice is fired twice.
		m_actionEvents.add(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		m_actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		// indexOf finds the earliest registration, so one call removes one duplicate; removing
		// from both vectors at the same index keeps them aligned.
		int i = m_actionListeners.indexOf(listener);
		if (i >= 0) {
			m_actionListeners.remove(i);
			m_actionEvents.remove(i);
		}
    }

	public Picker() {
		constructLate(new PickerAdapter(this));
	}

	public boolean isFocusTraversable() {
		return true;
	}

	public boolean isManagingFocus() {
		return false;
	}

	Vector m_actionListeners = new Vector();

	Vector m_actionEvents = new Vector();

	static public class PickerAdapter extends Adapter implements PickerImpl.PickerAdapter {
		private final Picker m_owner;

		public PickerAdapter(Picker picker) {
			m_owner = picker;
		}

		public void init(View v, Controller g) {
			super.init(v,g);
		}

		public boolean isPopup() {
			return false;
		}

		public boolean isFocus() {
			return m_owner.isFocus();
		}

		public void notifyChanged() {
			m_owner.repaint();
			m_owner.fireActionEvent();
		}

		public void hidePopup() {
		}

		public int showColorDialog(String strTitle, int iColorValue) {
			Color color = JColorChooser.showDialog(getContainer(),
												   strTitle,
												   new Color(iColorValue));
			// Cancel yields -1; otherwise the alpha byte is masked off, so opaque red 0xFFFF0000
			// becomes 0xFF0000.
			return color == null ? -1 : color.getRGB() & 0xFFFFFF;
		}
	}

	PickerImpl m_picker;
}
