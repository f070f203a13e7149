/*
 * Lays out a data range as an outline with no range header row. Group i's header is indented by i
 * blank cells and then shows the display name, a space and the group field. Details, the detail
 * header and the footers fill one leading cell per group before their detail columns, so detail
 * values sit to the right of the deepest group. The width is the Layout width of groups plus
 * details.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

public class Outline extends Layout {
	public Outline(RscBase rsc, Group wizard) {
		super(rsc, wizard, Resources.rscLayoutOutline, Resources.imgLayoutOutline);
	}
	
	public void onRangeHeader() {
	}

	public void onRangeFooter() {
		DataRangeGenerator.Generate gen = getGenerator();
		
		if (doRangeFooter()) {
			gen.startRangeFooterRow();
			
			// Blank unformatted cells fill the group columns, so each range summary lines up under
			// its detail column.
			int groups = getDisplayNamesOfGroups().length;
			for (int i = 0; i < groups; i++) {
				gen.startCellNoFormat();
				gen.appendCellText(null);
				gen.endCell();				
			}

			String[] strFields = getNamesOfDetails();
			for(int i = 0; i < strFields.length; i++) {
	
				gen.startCell();
				gen.appendRangeSummary(strFields[i]);
				gen.endCell();
			}
			gen.endRow();
		}
	}

	public void onGroupHeader(int i) {
		DataRangeGenerator.Generate gen = getGenerator();
		
		gen.startGroupHeaderRow(i);
		// Example: group 0 starts in the first column and group 2 in the third, after two blank
		// cells.
		for (int j = 0; j < i; j++) {
			gen.startCellNoFormat();
			gen.appendCellText(null);
			gen.endCell();			
		}
		
		gen.startCell();
		gen.appendCellText(getDisplayNamesOfGroups()[i] + " ");
		gen.appendCellField(getNamesOfGroups()[i]);
		gen.endCell();
		gen.endRow();
	}
	
	public void onGroupFooter(int i) {		
		if (doGroupFooter(i)) {
			DataRangeGenerator.Generate gen = getGenerator();
			gen.startGroupFooterRow(i);
			
			// for outline, first 'groups' columns are empty
			int groups = getNamesOfGroups().length;
			for (int j = 0; j < groups; j++) {
				gen.startCellNoFormat();
				gen.appendCellText("");
				gen.endCell();
			}
			
			String[] strFields = getNamesOfDetails();
			for(int j = 0; j < strFields.length; j++) {

				gen.startCell();
				gen.appendSummary(strFields[j]);
				gen.endCell();				
			}
			gen.endRow();
			
			// empty by default
			gen.startGroupFooterRow(i);
			gen.endRow();
		}
		
	}	

	public void onDetail() {
		DataRangeGenerator.Generate gen = getGenerator();
		
		gen.startDetailRow();
		
		int groups = getNamesOfGroups().length;
		// Detail rows pad the group columns with formatted cells, while the header and footer rows
		// use startCellNoFormat.
		for (int i = 0; i < groups; i++) {
			gen.startCell();
			gen.appendCellText(null);
			gen.endCell();
		}
		
		String[] strFields = getNamesOfDetails();
		for(int i = 0; i < strFields.length; i++) {

			gen.startCell();
			gen.appendCellField(strFields[i]);
			gen.endCell();

		}
		gen.endRow();
	}

	public void onDetailHeader() {
		DataRangeGenerator.Generate gen = getGenerator();
		
		gen.startDetailHeaderRow();
		
		int iGroups = getNamesOfGroups().length;
		for (int i = 0; i < iGroups; i++) {
			gen.startCellNoFormat();
			gen.appendCellText(null);
			gen.endCell();
		}
		
		
		String[] strFields = getDisplayNamesOfDetails();

		for(int i = 0; i < strFields.length; i++) {

			gen.startCell();
			gen.appendCellText(strFields[i]);
			gen.endCell();

		}
		gen.endRow();
	}

	public int getGeneratedRangeHeight() {
		int details = getNamesOfGroups().length;
		// Example: two groups and a Layout height of 8 give 8 - 1 + 2 = 9 rows.
		return super.getGeneratedRangeHeight() - 1 + details; // one row per group in place of one base row
	}
}
