package com.f1j.swing.ui.ss.pivot;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;

/**
 * The wizard that creates a pivot range, or changes the source and place of the selected one:
 * it chooses the kind of source, the source itself (a list, external data) and the destination,
 * then applies the pivot range definition to the book.
 */
public class Wizard extends com.f1j.swing.tools.Wizard
{
	/**
	 * Positions of the pages in the wizard data, which is sized to kNumberOfPages.
	 */
	static final int kSourcePage = 0;
	static final int kListPage = 1;
	static final int kExternalDataPage = 2;
	static final int kPivotRangePage = 3;
	static final int kDestinationPage = 4;
	static final int kNumberOfPages = 5;

	private final JBook m_jBook;
	private final String m_strDefaultFilePath;
	private PivotRangeModel m_pivotModel;
	private PivotRangeDef m_definition;
	private final boolean m_bNewPivotRange;

	public Wizard(JBook jBook, String strDefaultFilePath)
	{
		super(jBook, jBook.getAdapter());
		m_jBook = jBook;
		m_strDefaultFilePath = strDefaultFilePath;
		// Decided once, when the wizard is built: the range is new when no pivot range is active.
		// The wizard data is created with this value.
		m_bNewPivotRange = getPivotModel().getActivePivotRange() == null;
		setTitle(Resources.lockAndGetResources(jBook.getBook().getGroup()).getString(Resources.rscWizard));
	}

	JBook getJBook()
	{
		return m_jBook;
	}

	String getDefaultFilePath()
	{
		return m_strDefaultFilePath;
	}

	PivotRangeModel getPivotModel()
	{
		// The model and the definition are fetched once and cached, so every page edits the same
		// definition object.
		if (m_pivotModel == null)
			m_pivotModel = m_jBook.getPivotRangeModel();
		return m_pivotModel;
	}

	PivotRangeDef getPivotRangeDef()
	{
		if (m_definition == null)
			m_definition = getPivotModel().getPivotRangeDef();
		return m_definition;
	}

	WizardData getPivotWizardData()
	{
		return (WizardData) getWizardData();
	}

	protected com.f1j.swing.tools.WizardData createWizardData()
	{
		WizardData data = new WizardData(m_bNewPivotRange);
		data.initWizardPages(kNumberOfPages);
		data.insertWizardPage(kSourcePage, new WizardSourcePage(this));
		data.insertWizardPage(kListPage, new WizardListPage(this));
		data.insertWizardPage(kExternalDataPage, new WizardF1ExternalDataPage(this));
		data.insertWizardPage(kDestinationPage, new WizardDestinationPage(this));
		data.setWizButtons(true, false, true, true);
		data.setCurrentIndex(kSourcePage);
		return data;
	}

	protected UndoableEdit createUndo()
	{
		// The undo covers the sheet view and carries the wizard's title.
		return com.f1j.ss.UndoableEdit.getSheetEdit(m_jBook.getSSView(), getTitle());
	}

	/** Creates or changes the pivot range as defined. */
	public void set() throws Throwable
	{
		// The lock is held while the definition is applied, and is released even when applying
		// throws.
		getLock();
		try
		{
			getPivotModel().applyPivotRangeDef(getPivotRangeDef());
		}
		finally
		{
			releaseLock();
		}
	}
}
