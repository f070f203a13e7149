/*
 * Report range wizard dialog for a JBook, built on the shared Wizard class. createWizardData
 * creates an RRWizardData, registers eight pages in their index slots and starts with only Next
 * and Cancel enabled. set() builds the report range from that data; if building throws, it calls
 * switchPage(true) and rethrows. Resource strings are read through the book's group, and undo is
 * recorded as one global edit on the sheet view.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Wizard;
import com.f1j.swing.tools.WizardData;

/**
* <code>RRWizard</code> is a wizard for creating report ranges.
*/
public class RRWizard extends Wizard {

    public RRWizard(JBook jBook, String strSqlPath) {
        super(jBook, jBook.getAdapter());
        setResizable(true);
        setDynamicSize(true);
        m_jBook = jBook;
        m_strDefPath = strSqlPath;
	}

    JBook getJBook() {
        return m_jBook;
    }

    String getDefaultFilePath() {
		return m_strDefPath;
	}

	protected WizardData createWizardData() {
		// The parent component must be a BookModel; otherwise the cast throws ClassCastException.
		RRWizardData wizData = new RRWizardData((BookModel)getParentComponent());
		wizData.setBack(false);
		wizData.setNext(true);
		wizData.setFinish(false);
		wizData.setCancel(true);
		// Slots are sized first; each page then goes to the RRWizardData index that page code
		// later uses with reInitPage and setCurrentIndex.
		wizData.initWizardPages(RRWizardData.kNumberOfPages);

		wizData.insertWizardPage(RRWizardData.kLocationPage,  new RRWLocationPage(this));
		wizData.insertWizardPage(RRWizardData.kQueryPage,     new RRWQueryPage(this));
		wizData.insertWizardPage(RRWizardData.kNamePage,      new RRWNamePage(this));
		wizData.insertWizardPage(RRWizardData.kSortPage,      new RRWSortPage(this));
		wizData.insertWizardPage(RRWizardData.kFieldPage,     new RRWFieldPage(this));
		wizData.insertWizardPage(RRWizardData.kSubtotalsPage, new RRWSubtotalsPage(this));
		wizData.insertWizardPage(RRWizardData.kLayoutPage,    new RRWLayoutPage(this));
		wizData.insertWizardPage(RRWizardData.kStylePage,     new RRWStylePage(this));
		return wizData;
    }

    String getRscString(int id) {
        // Resources are looked up through the book's group on every call.
        return Resources.lockAndGetResources(m_jBook.getBook().getGroup()).getString(id);
    }

    public void set() throws Throwable {
        // build() already moves to the name page and wraps failures in a DialogDataException; that
        // same exception reaches the caller after switchPage(true).
        try {
			((RRWizardData)getWizardData()).build();
        } catch (Throwable ex) {
            switchPage(true);
            throw ex;
        }
    }
    
    protected UndoableEdit createUndo() {
		return com.f1j.ss.UndoableEdit.getGlobalEdit(m_jBook.getSSView(), getRscString(Resources.rscReportRangeWizardUndo));
    }

    private JBook m_jBook;
    private String m_strDefPath;
}
