/*
 * Cell protection tab that binds the locked and hidden flags of a ProtectionFormat to two
 * checkboxes; init reads the flags and set writes them back into the same format object.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.ProtectionFormat;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JCheckBox;

class TabProtection extends Tab {
	TabProtection (TabDialog p_dialog, ProtectionFormat p_format) {
		super (p_dialog, Resources.rscTabProtection);
		m_format = p_format;
	}

	private JCheckBox m_chkLocked, m_chkHidden;
	private ProtectionFormat m_format;
	
	protected void initLayout() {
		super.initLayout();
		m_chkLocked = getJCheckBox (Resources.ctlLocked);
		m_chkHidden = getJCheckBox (Resources.ctlHidden);
	}
	/**
	 * Unlike the drawing object protection tab, this one has no mixed state: each flag is shown as
	 * plain on or off.
	 */
	public void init()  throws java.lang.Throwable	{
		  m_chkLocked.setSelected (m_format.isLocked());
      m_chkHidden.setSelected (m_format.isHidden());
	}
	
	public void set() throws Throwable {
			m_format.setLocked(m_chkLocked.isSelected());
      m_format.setHidden(m_chkHidden.isSelected());
	}
}
