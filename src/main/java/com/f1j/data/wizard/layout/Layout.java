/*
 * Builds a data range by having a DataRangeGenerator.Generate emit rows of cells for the range
 * header, group headers and footers, details and the range footer. Each row follows the same
 * order: a start...Row call, then startCell, content and endCell for each cell, and endRow last.
 * Group and detail name arrays are fetched from the generator on first use and then cached.
 * getGeneratedRangeHeight and getGeneratedRangeWidth count rows and columns with the same tests
 * the row writers use.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.wizard.LayoutStyleBase;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

public class Layout extends LayoutStyleBase implements com.f1j.data.wizard.Layout {
	
	/**
	 * These four caches stay null until first read and are cleared by initialize, so a new
	 * generator is queried afresh.
	 */
	private String[] m_strGroups = null;
	private String[] m_strDetails = null;
	private String[] m_strDisplayDetails = null;
	private String[] m_strDisplayGroups = null;
	private DataRangeGenerator.Generate m_generator;
	
	public Layout(RscBase rsc, Group wizard, int rangeHeaderStyle, int rangeFooterStyle) {
		super(rsc, wizard, rangeHeaderStyle, rangeFooterStyle);
		// The constructor leaves the generator null, so initialize must be given one before any
		// name getter or on... method runs.
		initialize(null);
	}
	
	public void initialize(DataRangeGenerator.Generate gen) {
		m_generator = gen;
		
		m_strGroups = null;
		m_strDetails = null;
		m_strDisplayDetails = null;
		m_strDisplayGroups = null;
	}
	
	protected String[] getNamesOfGroups() {
		if (m_strGroups == null) {
			m_strGroups = m_generator.getNamesOfGroups();
		}
		
		return m_strGroups; 
	}
	
	protected String[] getDisplayNamesOfGroups() {
		if (m_strDisplayGroups == null) {
			m_strDisplayGroups = m_generator.getDisplayNamesOfGroups();
		}
		
		return m_strDisplayGroups;
	}
	
	protected String[] getNamesOfDetails() {		
		if (m_strDetails == null) {
			m_strDetails = m_generator.getNamesOfDetailFields();
		}
		return m_strDetails;		 
	}
	
	protected String[] getDisplayNamesOfDetails() {		
		if (m_strDisplayDetails == null) {
			m_strDisplayDetails = m_generator.getDisplayNamesOfDetailFields();
		}
		return m_strDisplayDetails;
	}
		
	protected DataRangeGenerator.Generate getGenerator() {
		return m_generator;
	}

	public void onRangeHeader() {
		String[] strDisplayGroups = getDisplayNamesOfGroups();

		m_generator.startRangeHeaderRow();

		// One heading cell is written per group and then one per detail field, which gives the
		// column count returned by getGeneratedRangeWidth.
		for(int i = 0; i < strDisplayGroups.length; i++) {

			m_generator.startCell();
			m_generator.appendCellText(strDisplayGroups[i]);
			m_generator.endCell();

		}	

		String[] strDisplayDetails = getDisplayNamesOfDetails();
		for(int i = 0; i < strDisplayDetails.length; i++) {

			m_generator.startCell();
			m_generator.appendCellText(strDisplayDetails[i]);
			m_generator.endCell();

		}		
		m_generator.endRow();
	}

	protected boolean doRangeFooter() {
		// A range footer is written only when the generator reports summary fields;
		// getGeneratedRangeHeight counts its row by the same test.
		return m_generator.hasSummaryFields();
	}

	public void onRangeFooter() {
		
		if (doRangeFooter()) {
			
			m_generator.startRangeFooterRow();

			String[] strFields = getNamesOfDetails();
			for(int i = 0; i < strFields.length; i++) {
	
				m_generator.startCell();
				m_generator.appendRangeSummary(strFields[i]);
				m_generator.endCell();
								
			}
			m_generator.endRow();  		
		}

	}

	public void onGroupHeader(int i) {
	}

	protected boolean doGroupFooter(int i) {
		// Example: with summary fields, three groups and isSummaryDetail false, only i < 1 passes,
		// so only group 0 gets a footer; with isSummaryDetail true, every group does.
		return m_generator.hasSummaryFields() &&
		       (m_generator.isSummaryDetail() || (!m_generator.isSummaryDetail() && (i < (getDisplayNamesOfGroups().length - 2))));
	}
	
	public void onGroupFooter(int i) {
		
		if (doGroupFooter(i)) {
			String[] strFields = getNamesOfDetails();
			
			// The summary row is followed by a second, empty footer row for the same group, which
			// is why each footer counts as two rows in the height.
			m_generator.startGroupFooterRow(i);
			for(int j = 0; j < strFields.length; j++) {

				m_generator.startCell();
				m_generator.appendSummary(strFields[j]);
				m_generator.endCell();

			}
			m_generator.endRow();
			
			// empty by default
			m_generator.startGroupFooterRow(i);
			m_generator.endRow();
		}
		
	}	

	public void onDetail() {
		String[] strFields = getNamesOfDetails();
				
		m_generator.startDetailRow();
		
		for(int i = 0; i < strFields.length; i++) {

			m_generator.startCell();
			m_generator.appendCellField(strFields[i]);
			m_generator.endCell();

		}
		m_generator.endRow();
	}

	public void onDetailHeader() {
		String[] strFields = getDisplayNamesOfDetails();
		
		m_generator.startDetailHeaderRow();
		
		for(int i = 0; i < strFields.length; i++) {

			m_generator.startCell();
			m_generator.appendCellText(strFields[i]);
			m_generator.endCell();

		}
		m_generator.endRow();
	}

	public void onDetailFooter() {
		
	}

	public int getGeneratedRangeHeight() {
		int rows = 3; // fixed rows before any footers
		
		// Example: two groups, summary fields and isSummaryDetail true give 3 + 1 + 2 + 2 = 8
		// rows.
		int total = doRangeFooter() ? 1 : 0;
		
		// two rows for each group that has a footer
		int details = getNamesOfGroups().length;
		for(int i = 0; i < details; i++) {
			total += doGroupFooter(i) ? 2 : 0;
		}
		
		return (rows + total);
	}
	
	public int getGeneratedRangeWidth() {
		return getDisplayNamesOfGroups().length + getDisplayNamesOfDetails().length;
	}

}
