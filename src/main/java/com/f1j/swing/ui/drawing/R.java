package com.f1j.swing.ui.drawing;

import com.f1j.stdgui.ui.drawing.Resources;

/**
 * Short names of the resource ids the drawing dialogs use, mapped onto the ids of
 * com.f1j.stdgui.ui.drawing.Resources.
 */
final class R
{
	private R()
	{
	}

	static final class id
	{
		private id()
		{
		}

		/** Layout of the size tab. */
		static final int drd_tab_size = Resources.rscTabSize;

		static final int drd_chkLockAspectRatio = Resources.ctlLockAspectRatio;
		static final int drd_chkRelativeToOrigPic = Resources.ctlRelativeToOrigPic;
		static final int drd_btnReset = Resources.ctlReset;
		static final int drd_cboUnits = Resources.ctlUnits;
		static final int drd_lblOriginalHeight = Resources.ctlOriginalHeight;
		static final int drd_lblOriginalWidth = Resources.ctlOriginalWidth;
		static final int drd_lblRotation = Resources.ctlRotationLabel;
		static final int drd_txtHeight = Resources.ctlHeight;
		static final int drd_txtWidth = Resources.ctlWidth;
		static final int drd_txtRotation = Resources.ctlRotation;
		static final int drd_txtScaleHeight = Resources.ctlScaleHeight;
		static final int drd_txtScaleWidth = Resources.ctlScaleWidth;
	}
}
