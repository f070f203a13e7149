package com.f1j.ss.pivot;

import com.f1j.util.ChangeListener;
import com.f1j.util.ChangeListener;
import com.f1j.util.Lockable;

/**
 * Public interface of the pivot group of a book: its pivot ranges and listeners.
 */
public interface PivotGroup extends Lockable
{
	void addErrorListener( ErrorListener listener );
	/**
	 * Decision listeners are asked, through the group, whether to overwrite cell values or rename
	 * page items.
	 */
	void addDecisionListener( DecisionListener listener );
	void addChangeListener(ChangeListener listener);
}
