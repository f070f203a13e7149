package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.Manager;
import com.f1j.stdgui.ui.ss.report.Resources;

class RRWLayoutPage extends RRWLayoutStylePage {

	RRWLayoutPage(RRWizard owner) {
		super(owner, Resources.rscRRWLayoutPage);
		// The names and icons must be set before initLayout fills the list from them.
		init(Manager.getLayoutNames(getGroup()), Manager.getLayoutIcons(getGroup()));
		setSameSize(true);
	}

	protected void initLayout() {
		super.initLayout();
		initLayout(Resources.lstLayout, Resources.imgLayout);
	}

	protected boolean advance() throws Throwable {
		// Stores the chosen layout on the shared model so build() applies it to the report range.
		getRRData().getLayoutModel().setLayout(getSelectedIndex());
		return true;
	}
}
