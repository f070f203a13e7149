package com.f1j.swing.tools;

import com.f1j.mvc.Adapter;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog or a panel of a dialog whose controls come from a dialog resource. It listens to the
 * events of its own controls.
 */
public interface Container extends DialogResourceContainer, ActionListener, FocusListener,
		DocumentListener, ListSelectionListener, ChangeListener, KeyListener
{
	Group getGroup();

	Adapter getAdapter();

	/** The dialog this container is part of (itself for a dialog). */
	Dialog getDialog();

	RscBase getResources();

	String getImplString(int id);

	void handleException(Throwable t);

	void setModified(boolean bModified);

	void addListener(EventListener l);

	void removeListener(EventListener l);

	void getLock();

	void releaseLock();

	/**
	 * A list of listeners that are told of an event by the event's own notify method, the one
	 * that takes a listener of the list.
	 */
	public static class ListenerList
	{
		private final Vector m_vctListeners = new Vector();

		public void addListener(EventListener l)
		{
			// Null and duplicate listeners are ignored, so each listener hears an event once.
			if (l != null && !m_vctListeners.contains(l))
				m_vctListeners.addElement(l);
		}

		public void removeListener(EventListener l)
		{
			m_vctListeners.removeElement(l);
		}

		public int size()
		{
			return m_vctListeners.size();
		}

		public void notifyAll(EventObject event)
		{
			// The loop works on a copy, so listeners may add or remove listeners while being
			// notified.
			Vector v = (Vector) m_vctListeners.clone();
			for (int i = 0; i < v.size(); i++)
				notifyListener((EventListener) v.elementAt(i), event);
		}

		/**
		 * Calls the event's notify(listener) method.
		 */
		protected void notifyListener(EventListener listener, EventObject event)
		{
			// The search runs from the event's own class up through its superclasses, so a notify
			// method of a subclass is found first.
			for (Class c = event.getClass(); c != null; c = c.getSuperclass())
			{
				Method[] methods = c.getDeclaredMethods();
				for (int i = 0; i < methods.length; i++)
				{
					Method m = methods[i];
					Class[] params = m.getParameterTypes();
					if (m.getName().equals("notify") && params.length == 1
							&& params[0].isInstance(listener))
					{
						try
						{
							// Made accessible so notify methods that are not public can still be
							// called.
							m.setAccessible(true);
							m.invoke(event, new Object[] {listener});
						}
						catch (java.lang.reflect.InvocationTargetException e)
						{
							// The listener's own unchecked exception or error is rethrown
							// unchanged. A checked one is wrapped.
							Throwable t = e.getTargetException();
							if (t instanceof RuntimeException)
								throw (RuntimeException) t;
							if (t instanceof Error)
								throw (Error) t;
							throw new RuntimeException(t);
						}
						catch (IllegalAccessException e)
						{
							throw new RuntimeException(e);
						}
						// Each listener gets at most one notify call. A listener that no notify
						// method takes is skipped silently.
						return;
					}
				}
			}
		}
	}
}
