/*
 * Lays out a data range as a flat list with one row per detail and no header or footer rows. Each
 * detail row holds the group field values followed by the detail field values. The height is
 * therefore one row, and the width comes from Layout as groups plus details.
 */
package com.f1j.data.wizard.layout;

import com.f1j.data.DataRangeGenerator;
import com.f1j.data.Resources;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

public class Simple extends Layout {
	
	public Simple(RscBase rsc, Group wizard) {
		super(rsc, wizard, Resources.rscLayoutSimple, Resources.imgLayoutSimple);		
	}
	
	public void onGroupFooter(int i) {
	}

	public void onGroupHeader(int i) {
	}

	public void onRangeHeader() {
	}
			
	public void onRangeFooter() {
	}
		
	public void onDetailHeader() {		
	}

	public void onDetail() {
		DataRangeGenerator.Generate gen = getGenerator();
		// The group values are repeated on every detail row, since no group header rows are
		// written.
		String[] strGroups = getNamesOfGroups();
		
		gen.startDetailRow();

		// generate group 
		for(int i = 0; i < strGroups.length; i++) {
			gen.startCell();
			gen.appendCellField(strGroups[i]); 
			gen.endCell();
		}

		// generate all detail fields
		String[] strFields = getNamesOfDetails();
		// The detail fields follow the group columns, in the order the generator returns them.
		for(int i = 0; i < strFields.length; i++) {

			gen.startCell();
			gen.appendCellField(strFields[i]);
			gen.endCell();

		}
		gen.endRow();
	}
	
	public void onDetailFooter() {		
	}

	public int getGeneratedRangeHeight() {
		return 1;  // only the single detail row
	}
	
}
