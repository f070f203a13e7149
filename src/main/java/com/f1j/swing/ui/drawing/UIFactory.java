package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.drawing.DrawingClient;

/**
 * Base of the factories that give a panel holding a drawing its drawing dialogs.
 */
public class UIFactory extends com.f1j.swing.tools.UIFactory
{
	public UIFactory(Panel panel)
	{
		// The resources are those of the group of the panel's adapter.
		super(panel, Resources.lockAndGetResources(panel.getAdapter().getGroup()));
	}

	/** The panel as the holder of the drawing. */
	public DrawingClient getDrawingClient()
	{
		// The panel must be a DrawingClient, or this cast throws ClassCastException.
		return (DrawingClient) m_jPanel;
	}
}
