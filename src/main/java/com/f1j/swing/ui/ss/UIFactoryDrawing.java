/*
 * Adds a format-object dialog for the current drawing client, shown through the base showDialog.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.common.Panel;

public class UIFactoryDrawing extends com.f1j.swing.ui.drawing.UIFactory
{
	public UIFactoryDrawing(Panel p)
	{ 
		super(p); 
	}
	
	public void formatObjectDlg()
	{
		showDialog(new FormatObjectDlg(getDrawingClient()));
	}
}
