/*
 * Lays out a data range with no range header row, where each group header is one row with a single
 * cell holding the group's display name, a space and the group's field; footers and detail rows
 * come from Layout.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

public class AlignLeft extends Layout {
	public AlignLeft(RscBase rsc, Group wizard) {
		super(rsc, wizard, Resources.rscLayoutAlignLeft, Resources.imgLayoutAlignLeft);
	}
	
	public void onRangeHeader() {
	}
	
	public void onGroupHeader(int i) {
		DataRangeGenerator.Generate gen = getGenerator();
		
		gen.startGroupHeaderRow(i);
		gen.startCell();
		gen.appendCellText(getDisplayNamesOfGroups()[i] + " ");
		gen.appendCellField(getNamesOfGroups()[i]);
		gen.endCell();
		gen.endRow();
	}
	
	public int getGeneratedRangeHeight() {
		int details = getNamesOfGroups().length;
		return super.getGeneratedRangeHeight() - 1 + details; // one row per group in place of one base row
	}
	
	/**
	 * The width is at least one column, because the group header cell is written even when there
	 * are no detail fields.
	 */
	public int getGeneratedRangeWidth() {
		return Math.max(getNamesOfDetails().length, 1);
	}
}
