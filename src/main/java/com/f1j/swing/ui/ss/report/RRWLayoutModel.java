package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.Manager;
import com.f1j.util.Group;

/**
* <code>RRWLayoutModel</code> is a model for report layout selection.
*/
class RRWLayoutModel {

	RRWLayoutModel(Group group) {
		m_grp = group;
	}

	void setLayout(String strLayout) {
		m_strLayout = strLayout;
	}

	String getLayout() {
		if (m_strLayout == null) {
			// A null layout falls back to the first name the Manager lists for this group, the
			// one the layout page selects first.
			m_strLayout = Manager.getLayoutNames(m_grp)[0];
		}
		return m_strLayout;
	}

	private Group  m_grp;
	private String m_strLayout;

}
