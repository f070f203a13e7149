/*
 * Base for the designer's tab dialogs: it opens on the designer's desktop with a title from the
 * group's resources, activates the current child frame on creation, and drops its designer
 * reference once the window closes.
 */
package com.f1j.swing.designer;

import com.f1j.mvc.UndoableEdit;
import com.f1j.stdgui.designer.Resources;
import com.f1j.util.F1Exception;

import java.awt.event.WindowEvent;

public abstract class TabDialog extends com.f1j.swing.tools.TabDialog
{
	private Designer m_designer;

	public TabDialog (Designer designer, boolean bModal, int resourceID)
	{
		super (designer.m_desktop,
			null,
			designer.getGroup(),
			bModal,
			Resources.lockAndGetResources(designer.getGroup()).
                            getString(resourceID));
		m_designer = designer;
		// make things tidy, activate current frame
		designer.childIsActive();
		setParentFocusOnClose(false);
	}

	protected Designer getDesigner()
	{
		return m_designer;
	}


	public void windowClosed (WindowEvent e)
	{
		super.windowClosed(e);


		// After the window closes, getDesigner returns null, so neither the dialog nor its tabs
		// can reach the designer from then on.
		m_designer = null;
	}

	protected UndoableEdit createUndoableEdit() throws F1Exception
	{
    	return null;
    }
}
