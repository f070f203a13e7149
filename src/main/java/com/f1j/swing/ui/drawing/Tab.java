/*
 * Serves as the base for drawing dialog pages, keeping a reference to the owning TabDialog so
 * pages can reach its drawing client.
 */
package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.tools.Container;
import com.f1j.util.RscBase;

public abstract class Tab extends com.f1j.swing.tools.Tab {

	private final TabDialog m_dialog;
	
	public Tab(Container parent, RscBase rscBase, int idx, int idxDem) {
		super(parent,rscBase,idx,idxDem);
		// The cast requires the page's dialog to be a TabDialog.
		this.m_dialog = (TabDialog) getDialog();
	}

	public Tab(TabDialog dialog, int idx, int idxDem){
		// Loads resources from the dialog's group and passes them to the main constructor.
		this(dialog, Resources.lockAndGetResources(dialog.getGroup()), idx, idxDem);		
	}

	public Tab(TabDialog dialog, int idx){
		// Uses the same resource index for both index arguments.
		this(dialog, idx, idx);
	}
	
	protected TabDialog getTabDialog() {
		return m_dialog;
	}

	protected DrawingClient getClient(){
		// Reads the client field of the owning dialog.
		return m_dialog.m_client;
	}
	
	protected void windowClosed(){
		super.windowClosed();
	}
}
