package com.f1j.swing.tools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Keeps the dialogs the program has open, so that a modeless dialog is brought to front instead
 * of opened twice, and all can be closed together.
 */
public class DialogTracker
{
	private final Vector m_vctDialogs = new Vector();

	public DialogTracker()
	{
	}

	public int getDialogCount()
	{
		return m_vctDialogs.size();
	}

	/** Shows a dialog; an open one of the same class is brought to front instead. */
	public void showDialog(final Dialog dialog)
	{
		for (int i = 0; i < m_vctDialogs.size(); i++)
		{
			Dialog open = (Dialog) m_vctDialogs.elementAt(i);
			// Only a visible modeless dialog of the same class blocks a new one, so modal dialogs
			// may stack. The unshown duplicate is disposed.
			if (open.getClass() == dialog.getClass() && !open.isModal() && open.isVisible())
			{
				open.toFront();
				dialog.dispose();
				return;
			}
		}
		m_vctDialogs.addElement(dialog);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e)
			{
				m_vctDialogs.removeElement(dialog);
			}
		});
		dialog.setVisible(true);
		// For a modal dialog, setVisible returns only after it closes. Removing a disposed dialog
		// twice is harmless.
		if (!dialog.isDisplayable())
			m_vctDialogs.removeElement(dialog);
	}

	/**
	 * Shows a dialog of the given class, made by its constructor that takes the argument.
	 */
	public void showDialog(Class dialogClass, Object argument) throws Throwable
	{
		for (int i = 0; i < m_vctDialogs.size(); i++)
		{
			Dialog open = (Dialog) m_vctDialogs.elementAt(i);
			if (open.getClass() == dialogClass && !open.isModal() && open.isVisible())
			{
				open.toFront();
				return;
			}
		}
		Constructor[] ctors = dialogClass.getConstructors();
		for (int i = 0; i < ctors.length; i++)
		{
			Class[] params = ctors[i].getParameterTypes();
			// A null argument matches no constructor and ends in NoSuchMethodException.
			if (params.length == 1 && params[0].isInstance(argument))
			{
				try
				{
					showDialog((Dialog) ctors[i].newInstance(new Object[] {argument}));
				}
				catch (java.lang.reflect.InvocationTargetException e)
				{
					// Rethrows the constructor's own exception instead of the reflection wrapper.
					throw e.getTargetException();
				}
				return;
			}
		}
		throw new NoSuchMethodException(dialogClass.getName());
	}

	/** Closes every tracked dialog. */
	public void closeAll()
	{
		// Copied first because disposing fires windowClosed, which removes entries from the
		// vector.
		Object[] dialogs = m_vctDialogs.toArray();
		for (int i = dialogs.length; --i >= 0;)
			((Dialog) dialogs[i]).dispose();
		m_vctDialogs.removeAllElements();
	}
}
