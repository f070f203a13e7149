/*
 * Holds the report style chosen in the wizard; if none was set, getStyle falls back to the first
 * name from Manager.getStyleNames for the group and keeps it.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.Manager;
import com.f1j.util.Group;

/**
* <code>RRWStyleModel</code> is a model for report style selection.
*/
class RRWStyleModel {

	RRWStyleModel(Group group) {
		m_grp = group;
	}

	void setStyle(String strStyle) {
		m_strStyle = strStyle;
	}

	String getStyle() {
		if (m_strStyle == null) {
			m_strStyle = Manager.getStyleNames(m_grp)[0];
		}
		return m_strStyle;
	}

	private Group  m_grp;
	private String m_strStyle;

}
