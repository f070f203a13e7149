/*
 * Lays out a data range like a left-aligned group header but right-aligns the header cell. There
 * is no range header row, and each group header row holds one cell with the display name, a space
 * and the group's field. Footers and detail rows come from Layout.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

public class AlignRight extends Layout {
	public AlignRight(RscBase rsc, Group wizard) {
		super(rsc, wizard, Resources.rscLayoutAlignRight, Resources.imgLayoutAlignRight);
	}
	
	public void onRangeHeader() {
	}
	
	public void onGroupHeader(int i) {
		String[] groups = getDisplayNamesOfGroups();
		
		DataRangeGenerator.Generate gen = getGenerator();

		gen.startGroupHeaderRow(i);
		gen.startCell();
		gen.appendCellText(groups[i] + " ");
		// The alignment attribute is added after the label text and before the group field, both
		// inside the same cell.
		gen.addCellAttribute("alignment-horizontal", "right");
		gen.appendCellField(getNamesOfGroups()[i]);
		gen.endCell();
		gen.endRow();
	}
	
	public int getGeneratedRangeHeight() {
		int details = getNamesOfGroups().length;
		return super.getGeneratedRangeHeight() - 1 + details; // one row per group in place of one base row
	}
	
	/**
	 * The width is at least one column, because the group header cell is written even with no
	 * detail fields.
	 */
	public int getGeneratedRangeWidth() {
		return Math.max(getNamesOfDetails().length, 1);
	}
}
