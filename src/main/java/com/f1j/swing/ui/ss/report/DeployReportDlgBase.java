/*
 * Common base for the deploy dialogs: it holds a session job listener while the dialog is shown
 * and supplies the shared server profile collection.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.deploy.profile.ServerProfiles;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.JobListener;

import java.awt.Component;

public class DeployReportDlgBase extends Dialog {
	
	protected DeployReportDlgBase(Component parent, JBook book, int nFlags) {
		super (parent, book, nFlags);
	}

	protected DeployReportDlgBase(Component parent, JBook book, int nType1, int nType2) {
		super (parent, book, nType1, nType2);
	}
   
   public void show() {
      // register a job listener for the deploy session while the dialog is shown
      DeployReportTool.setSessionListener(new JobListener (this, getAdapter(), getImplString(Resources.rscConnectionStatusTitle), getImplString(Resources.rscConnectionStatusText)));
      super.show();
   }
   
   /**
    * Pairs with show: the listener registered there is released before the dialog goes away.
    */
   public void dispose() {
      DeployReportTool.releaseSessionListener();
      super.dispose();
   }
   
   /**
    * If loading the profiles throws, the error is shown and a freshly created collection is
    * returned instead, so callers never get null from this path.
    */
   protected ServerProfiles getServerProfiles() {
      try {
         return DeployReportTool.getServerProfiles();
      } catch (Throwable e) {
         handleException(e);
      }
      
      return DeployReportTool.createServerProfiles();
   }
}
