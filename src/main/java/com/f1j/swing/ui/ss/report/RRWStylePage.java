/*
 * Wizard page that lists the style names and icons from Manager for the book's group, and on
 * advancing stores the selected item in the shared style model.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.wizard.Manager;
import com.f1j.stdgui.ui.ss.report.Resources;

class RRWStylePage extends RRWLayoutStylePage {

	RRWStylePage(RRWizard owner) {
		super(owner, Resources.rscRRWStylePage);
		init(Manager.getStyleNames(getGroup()), Manager.getStyleIcons(getGroup()));
		setSameSize(true);
	}

	protected void initLayout() {
		super.initLayout();
		initLayout(Resources.lstStyle, Resources.imgStyle);
	}

	protected boolean advance() throws Throwable {
		getRRData().getStyleModel().setStyle(getSelectedItem());
		return true;
	}
}
