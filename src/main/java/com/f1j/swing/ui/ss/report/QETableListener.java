package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;

import java.util.EventListener;

/**
 *	QETableListener - the end user can get table changed events by supplying a table listener
 *	implementation.
 *
 */
public interface QETableListener extends EventListener
{	
	// -- a table was added to the design panel
	public void onAddTable(Table m);
	
	// remove a table (in the model) from the design panel.
	public void onDeleteTable(Table t);
}
