/*
 * Base tab for the designer's dialogs: it loads the group's resources and keeps the owning
 * TabDialog to reach the designer, and its set stores nothing unless a subclass overrides it.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.Container;

public abstract class Tab extends com.f1j.swing.tools.Tab
{
    private final TabDialog m_tabDialog;

	public
	Tab (Container container)
	{
		super (container,
               Resources.lockAndGetResources
														(container.getGroup()));
		
		// The cast means a tab of this kind must be placed in this package's TabDialog.
		m_tabDialog = (TabDialog) getDialog();
	}

	public Tab (TabDialog owner, int labelId, int helpId)
	{
		this (owner);
		setResources (labelId, helpId);
	}

	public Tab (TabDialog owner, int resourceId)
	{
		// One resource id serves as both the label and the help id.
		this (owner, resourceId, resourceId);
	}

	protected Designer getDesigner()
	{
		return m_tabDialog.getDesigner();
	}

	public void set() throws Throwable
	{}

	protected void windowClosed ()
	{
		super.windowClosed();
	}
}
