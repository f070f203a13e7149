package com.f1j.calc;

import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.util.Group;

/**
 * A criterion of a database function (DSUM, DCOUNT ...). A formula criterion takes a comparator
 * slot of the database for each record it is tested on; the count of used slots is saved before
 * and restored after, so that repeated tests do not use up the comparators.
 */
class FuncSortingValueCriteria extends SortingValueCriteria
{
	private int m_nSavedComparatorsUsed;

	FuncSortingValueCriteria(DatabaseImpl db, Group group)
	{
		super(db, group);
	}

	protected void saveDatabase()
	{
		// This must be paired with restoreDatabase; without the restore, the slots a formula
		// criterion took stay used.
		m_nSavedComparatorsUsed = getDatabase().getNumComparatorsUsed();
	}

	protected void restoreDatabase()
	{
		getDatabase().setNumComparatorsUsed(m_nSavedComparatorsUsed);
	}
}
