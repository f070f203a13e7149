package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

/**
 * Each group level is indented one cell further than the previous one, with its value shown
 * without a label.
 */
public class Stepped extends Layout implements com.f1j.data.wizard.Layout {
	
	public Stepped(RscBase rsc, Group wizard) {		
		super(rsc, wizard, Resources.rscLayoutStepped, Resources.imgLayoutStepped);
		
	}
  
	public void onGroupHeader(int i) {		
		DataRangeGenerator.Generate gen = getGenerator();
		gen.startGroupHeaderRow(i);
		
		// if there are preceding groups, fill empty cells
		for (int j = 0; j < i; j++) {
			gen.startCellNoFormat();
			gen.appendCellText("");
			gen.endCell();
		}

		String[] strGroups = getNamesOfGroups();
		gen.startCell();
		gen.appendCellField(strGroups[i]);
		gen.endCell();

		gen.endRow();		
	}

	public void onGroupFooter(int i) {
		if (doGroupFooter(i)) {
			DataRangeGenerator.Generate gen = getGenerator();
			gen.startGroupFooterRow(i);
			
			// stepped always fill group columns
			int groups = getNamesOfGroups().length;
			for (int j = 0; j < groups; j++) {
				gen.startCellNoFormat();
				gen.appendCellText("");
				gen.endCell();
			}
			
			String[] strFields = getNamesOfDetails();
			for(int j = 0; j < strFields.length; j++) {
				String strFormat = strFields[j];
				
				gen.startCell();
				gen.appendSummary(strFormat);
				gen.endCell();
								
			}
			
			gen.endRow();
			
			// empty by default
			gen.startGroupFooterRow(i);
			gen.endRow();
		}
	}	
	
	public void onRangeFooter() {		
		DataRangeGenerator.Generate gen = getGenerator();
		
		// Same test as doRangeFooter; keep them the same so the height from
		// getGeneratedRangeHeight still matches the rows emitted.
		if (gen.hasSummaryFields()) {
			// generate range summary/footer row
			gen.startRangeFooterRow();

			// fill empty cells for the group columns
			int groups = getNamesOfGroups().length;
			for (int j = 0; j < groups; j++) {
				gen.startCellNoFormat();
				gen.appendCellText("");
				gen.endCell();
			}

			// range summary for each detail field
			String[] strFields = getNamesOfDetails();
			for(int j = 0; j < strFields.length; j++) {
				String strFormat = strFields[j];
				
				gen.startCell();
				gen.appendRangeSummary(strFormat);
				gen.endCell();				
			}
			gen.endRow();
		}
	}

	public void onDetail() {
		DataRangeGenerator.Generate gen = getGenerator();
		gen.startDetailRow();
		
		// fill empty cells for the group columns
		int groups = getNamesOfGroups().length;
		for (int i = 0; i < groups; i++) {
			// Unlike the footers, these blank cells use the normal cell format.
			gen.startCell();
			gen.appendCellText("");
			gen.endCell();
		}

		// fill detail fields
		String[] strFields = getNamesOfDetails();
		for(int i = 0; i < strFields.length; i++) {

			gen.startCell();
			gen.appendCellField(strFields[i]);
			gen.endCell();		
		}
		gen.endRow();
	}
	
	public void onDetailHeader() {		
		
	}
				
	public int getGeneratedRangeHeight() {
		int details = getNamesOfGroups().length;
		// Example: base height 4 with 2 groups gives 4 - 1 + 2 = 5.
		return super.getGeneratedRangeHeight() - 1 + details; // one row per group in place of one base row
	}

}
