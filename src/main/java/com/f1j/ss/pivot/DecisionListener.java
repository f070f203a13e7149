package com.f1j.ss.pivot;

import java.util.EventListener;

/**
 * Asked, through PivotGroup.addDecisionListener, whether a pivot action may go ahead. Any
 * listener answering false vetoes the action.
 */
public interface DecisionListener extends EventListener
{
	/**
	 * Returns true to let the action go ahead.
	 */
	boolean onPageItemRename(String oldName, String newName);

	boolean onPivotRangeTooLarge();

	boolean onValueOverwrite();
}
