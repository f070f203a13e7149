package com.f1j.ss;

import com.f1j.util.CollateInfo;
import com.f1j.util.IndexArray;

/**
 * The defined names of a book, kept by index.
 */
class DefinedNames extends IndexArray
{
	DefinedNames(int nMaxSize) {
		super(DefinedName.class, nMaxSize);
	}

	/**
	 * Sorts the names alphabetically, ignoring case when info says so.
	 */
	void sort(final CollateInfo info) {
		sort(new java.util.Comparator() {
			public int compare(Object a, Object b) {
				String nameA = ((DefinedName) a).getName();
				String nameB = ((DefinedName) b).getName();
				if (nameA == null || nameB == null)
					return nameA == null ? (nameB == null ? 0 : -1) : 1;
				return info.m_bIgnoreCase ? nameA.compareToIgnoreCase(nameB) : nameA.compareTo(nameB);
			}
		});
	}
}
