package com.f1j.swing.ui.ss.report;

import com.f1j.util.Group;

/**
* <code>RRWLayoutModel</code> is a model for report layout selection.
*/
class RRWLayoutModel {

	RRWLayoutModel(Group group) {
		m_grp = group;
	}

	void setLayout(int nLayout) {
		m_nLayout = nLayout;
	}

	/** The layout's position in the Manager's list: the first, as the page selects first, until set. */
	int getLayout() {
		return m_nLayout;
	}

	private Group  m_grp;
	private int m_nLayout;

}
