/*
 * Wizard page where the user picks a summary function and a number format for each column that can
 * be subtotalled, and chooses between detail and summary-only output. createCustomControl builds
 * the three-column table once and sizes its columns from the widths of the headings, functions and
 * formats. initPage fills one row per available column from the SubtotalCollection on first
 * initialisation, and advance writes the rows back into that collection. The table model links the
 * columns: the format cell is editable only while the row has a function other than the first
 * entry, which acts as "none", and choosing that entry clears the format.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.swing.tools.WizardData;
import com.f1j.util.Group;
import com.f1j.util.RscDialog;
import com.f1j.util.StringHelpers;
import com.f1j.util.ValueFormat;

import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

class RRWSubtotalsPage extends RRWPage {

	RRWSubtotalsPage(RRWizard owner) {
		super(owner, Resources.rscRRWSubtotalsPage);
		setSameSize(true);
	}

	protected void initLayout() {
		super.initLayout();

		m_rdbDetail  = getJRadioButton(Resources.rdbDetail);
		m_rdbSummary = getJRadioButton(Resources.rdbSummary);
	}

	public JComponent createCustomControl(RscDialog rsc) {
		switch (rsc.m_nID) {
		case Resources.tabSummary :
			m_strFormats   = getJBook().getBook().getValueFormats(0, getJBook().getBook().getGroup().getBasicLocaleInfo());
			// Function names are tokens of a resource string, and their array positions are the
			// function numbers stored in the SubtotalCollection; index 0 is also passed to the
			// model as its "none" entry.
			m_strFunctions = TabDialog.fixUpEmptyStrings(tokenize(getRscString(Resources.rscRRWSubtotalsFormulas)), 12, 0);
			String[] strSummaryColHeadings = tokenize(getRscString(Resources.rscRRWSubtotalsHeadings));
			m_datSummary = new SummaryTableModel(this, strSummaryColHeadings, m_strFunctions[0]);
			m_tabSummary = new DataTable(m_datSummary, false);
			m_tabSummary.addEditor(createTableComboBox(m_strFunctions, false), 1);
			m_tabSummary.addEditor(createTableComboBox(m_strFormats,   true, false) , 2);


			int heightEdit = getTableComboBoxHeight();
			m_tabSummary.setRowHeight(heightEdit);
			FontMetrics fm = m_tabSummary.getFontMetrics(m_tabSummary.getFont());
			// Heading width plus 10 px padding; it is kept so that initPage can widen column 0 to
			// the longest field name without going below the heading.
			m_iCol0MinWidth = fm.stringWidth(strSummaryColHeadings[0]) + 10;
			m_tabSummary.setMinWidth(0,          m_iCol0MinWidth);
			m_tabSummary.setPrefWidth(0,         m_iCol0MinWidth);

			int prefWidth = fm.stringWidth(strSummaryColHeadings[1]) + 10;
			m_tabSummary.setMinWidth(1, prefWidth);
			// The preferred width is the widest of the heading and of each function name plus the
			// combo height. For example, a 60 px heading gives 70, and a 50 px name with a 20 px
			// row gives 80, so the width is 80. The max width is set to the same value, so this
			// column never grows past its widest entry.
			for (int i = 0; i < m_strFunctions.length; i++) {
				int w = fm.stringWidth(m_strFunctions[i]) + heightEdit + 10;
				prefWidth = (w > prefWidth) ? w : prefWidth;
			}
			m_tabSummary.setMaxWidth(1, prefWidth);
			m_tabSummary.setPrefWidth(1, prefWidth);

			// Same calculation as for the function column, but no max width is set, so the format
			// column can take extra space.
			prefWidth = fm.stringWidth(strSummaryColHeadings[2]) + 10;
			m_tabSummary.setMinWidth(2, prefWidth);
			for (int i = 0; i < m_strFormats.length; i++) {
				int w = fm.stringWidth(m_strFormats[i]) + heightEdit + 10;
				prefWidth = (w > prefWidth) ? w : prefWidth;
			}
			m_tabSummary.setPrefWidth(2, prefWidth);

			JScrollPane scrollSummary = new JScrollPane(m_tabSummary);
			m_tabSummary.setScrollPane(scrollSummary);
			m_tabSummary.setWidths();
			return scrollSummary;
		}
		return super.createCustomControl(rsc);
	}

	protected void afterInitPage() {
		// Starts editing the first row's function cell; it relies on createCustomControl having
		// built m_tabSummary.
		m_tabSummary.editCellAt(0, 1);
	}

	/**
	 * Linear search with StringHelpers.equals; returns the first matching index, or -1.
	 */
	private static int find(String[] as, String str) {
		for (int i = 0; i < as.length; i++) {
			if (StringHelpers.equals(str, as[i])) {
				return i;
			}
		}
		return -1;
	}

	protected void initPage(WizardData wizData) throws Throwable {
		super.initPage(wizData);

		m_collSubtotals = getRRData().getSubtotalModel();
		// Rows are rebuilt only on first initialisation, so edits made on this page are kept until
		// then.
		if(isFirstTimeInit()) {
			m_datSummary.removeAllRows();

			String[] subtotalableFields = m_collSubtotals.getAvailableSubtotalColumns();
			if (subtotalableFields != null) {
				Object[] oTemp = new Object[m_datSummary.getColumnCount()];
				FontMetrics fm = m_tabSummary.getFontMetrics(m_tabSummary.getFont());
				int prefWidth = m_iCol0MinWidth;
				for (int i = 0; i < subtotalableFields.length; i++) {
					oTemp[0] = subtotalableFields[i];
					int iSummaryFunction = m_collSubtotals.getSubTotalFunction(subtotalableFields[i]);
					// A negative function number from the collection shows as an empty selection,
					// and a null format as empty text.
					oTemp[1] = new TableComboBoxModel(m_strFunctions, (iSummaryFunction < 0) ? "" : m_strFunctions[iSummaryFunction]);
					String strFormat = m_collSubtotals.getSubTotalFormat(subtotalableFields[i]);
					oTemp[2] = new TableComboBoxModel(m_strFormats, (strFormat == null) ? "" : strFormat);
					m_datSummary.addRow(oTemp);

					// Widens column 0 to the longest field name, with m_iCol0MinWidth as the
					// floor.
					int w = fm.stringWidth(subtotalableFields[i]) + 10;
					prefWidth = (w > prefWidth) ? w : prefWidth;
				}
				m_tabSummary.setMinWidth(0, prefWidth);
				m_tabSummary.setPrefWidth(0, prefWidth);
				m_tabSummary.setWidths();
			}

			m_rdbDetail.setSelected(m_collSubtotals.isSubtotalDetail());
			m_rdbSummary.setSelected(! m_collSubtotals.isSubtotalDetail());
		}

	}

	/**
	 * Case-insensitive match against the function list; a null or unknown name maps to 0, the
	 * "none" entry.
	 */
	private int findFunction(String strFunction) {
		if (strFunction != null) {
			for (int i = 0; i < m_strFunctions.length; i++) {
				if (strFunction.equalsIgnoreCase(m_strFunctions[i])) {
					return i;
				}
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Parses the format under the book lock and returns it in unparsed form; the finally block
	 * releases the lock even when parsing fails. A parse failure throws a Throwable with a
	 * resource message, which aborts advance. Null input returns null.
	 */
	private String getFormatString(String strIn) throws Throwable {
		if (strIn != null) {
			getJBook().getLock();
			try {
				Group grp = getJBook().getBook().getGroup();
				ValueFormat vFormat = new ValueFormat(0, false);
				if (!vFormat.parse(grp, grp.getStringParser(strIn), null, grp.getBasicLocaleInfo())) {
					throw new Throwable(getRscString(16));
				}
				return vFormat.unparse(grp);
			} finally      { 
				getJBook().releaseLock(); 
			}
        }
        return null;
    }

    protected boolean advance() throws Throwable {
        if (! super.advance())         { 
            return false; 
        }

        // Number of table rows, one per subtotal candidate.
        int colCount = m_datSummary.getRowCount();
        String strFunction = null;
        String strColumn   = null;
        String strFormat   = null;
		// The collection is cleared and rebuilt from the table on every advance, so rows with a
		// blank column or function drop out.
		m_collSubtotals.clearSubtotalColumns();
		for (int i = 0; i < colCount; i++) {
			strColumn = m_datSummary.getString(i, 0);
			if (StringHelpers.isNullOrEmpty(strColumn, true)) { 
				continue; 
			}

            strFunction = m_datSummary.getString(i, 1);
            if (StringHelpers.isNullOrEmpty(strFunction, true)) { 
				continue; 
			}

			int iFunction = findFunction(strFunction);
            // The format is parsed only for a function above 0; rows on "none" or an unknown name
            // are still added, with function 0 and a null format.
            strFormat   = (iFunction > 0) ? getFormatString(m_datSummary.getString(i, 2)) : null;
			m_collSubtotals.addSubtotalColumn(strColumn, iFunction, strFormat);
		}

        // Only the detail flag follows the radio buttons; the grand total is set on in both
        // branches.
        if (m_rdbDetail.isSelected()) {
			m_collSubtotals.setSubtotalDetail(true);
			m_collSubtotals.setSubtotalGrand(true);
		} else {
			m_collSubtotals.setSubtotalDetail(false);
			m_collSubtotals.setSubtotalGrand(true);
        }
        return true;
    }

    protected boolean retreat() throws Throwable {
        // Saves the page through advance before going back; its return value is ignored, but a
        // format parse failure throws and stops the retreat.
        advance();
        return super.retreat();
    }


	private int m_iCol0MinWidth;
	private String[]      m_strFormats;
	private String[]      m_strFunctions;
	private JRadioButton  m_rdbDetail;
	private JRadioButton  m_rdbSummary;
	/**
	 * Stays null until createCustomControl handles tabSummary; initPage and afterInitPage use it,
	 * so that control must be created first.
	 */
	private DataTable m_tabSummary      = null;
	private SummaryTableModel m_datSummary;
	private SubtotalCollection m_collSubtotals;

	/**
	 * Table model whose column 1 and 2 cells hold TableComboBoxModel objects; column 0 is the
	 * field name.
	 */
	public static class SummaryTableModel extends DataTableModel {
		private String m_strNone;
		private final RRWSubtotalsPage page;

		public SummaryTableModel(final RRWSubtotalsPage page, String[] astrColumnNames) {
			super(astrColumnNames);
			this.page = page;
		}

		public SummaryTableModel(final RRWSubtotalsPage page, String[] astrColumnNames, String strNone) {
			this(page, astrColumnNames);
			m_strNone = strNone;
		}

		/**
		 * Column 0 is never editable and column 1 always is. Column 2 is editable only if the
		 * row's function selection is non-empty and is not m_strNone, ignoring case.
		 */
		public boolean isCellEditable(int row, int col) {
			boolean bRet;
			switch (col) {
			  case 1    : bRet = true;       break;
			  case 2    : TableComboBoxModel oModel = (TableComboBoxModel) getValueAt(row, 1);
						  String strSelected = oModel.getSelectedItem();
						  bRet = !StringHelpers.isNullOrEmpty(strSelected) && !strSelected.equalsIgnoreCase(m_strNone); break;
			  default   : bRet = false;
			}
			return bRet;
		}

		public void setValueAt(Object aValue, int row, int col) {
			switch (col) {
			  case 1      :
			  case 2      : setSelectedItem(row, col, aValue);
						    fireTableRowsUpdated(row, row);
						    break;
			  default     : super.setValueAt(aValue, row, col);
			}
			// Choosing "none" clears the format through a second setValueAt call on column 2; that
			// call has col 2, so it does not repeat.
			if (col == 1 && m_strNone.equalsIgnoreCase((String)aValue)) {
				setValueAt("", row, 2);
			}
		}
	}

	protected TestCaseAPI createTestCaseAPI() {
		return new TestCaseAPIImpl();
	}

	class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl {

		public void setSubTotal(int row, int itemToSetRowHeader, int itemToSetAsValueHeader) {
			// Picks the function by index from the row's own combo item list and passes it through
			// setValueAt, so the "none" entry also clears the format.
			m_datSummary.setValueAt(((TableComboBoxModel)m_datSummary.getValueAt(row, 1)).getItems()[itemToSetRowHeader], row, 1);
			if (itemToSetAsValueHeader >= 0) {
				m_datSummary.setValueAt(((TableComboBoxModel)m_datSummary.getValueAt(row, 1)).getItems()[itemToSetAsValueHeader], row, 1);
			}

		}
	}

}
