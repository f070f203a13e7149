/*
 * Localized variant that keeps its own name tables under separate id bases and registers maps in
 * both directions between those ids and the parent's, for resources and for controls. Its
 * getResourceData combines the parent's data with its own.
 */
package com.f1j.stdgui.ui.ss.filter;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources {
	private static final String[] s_localRscNames  = {"rscAdvancedFilterDlg"};

	protected static final String[] s_localCtlNames = {"ctlActionPanel", "ctlFilterInPlace", "ctlFilterCopyTo", "ctlMidPanel", "ctlListLabel", "ctlCriteriaLabel", "ctlCopyToLabel", "ctlListEdit", "ctlCriteriaEdit", "ctlCopyToEdit", "ctlUniqueRecords", "ctlBottomPanel", "", "ctlCancel"};
	
	private static final String s_data[] = {
		"",
	};

	/**
	 * Built once per class load from the local and base name tables; the constructor registers
	 * them on each instance.
	 */
	private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 1073807360, s_baseRscNames, rscAdvancedFilterDlg);
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap(s_baseRscNames, rscAdvancedFilterDlg, s_localRscNames, 1073807360);
	
	private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432, s_baseCtlNames, ctlActionPanel);
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(s_baseCtlNames, ctlActionPanel, s_localCtlNames, 1073938432);
	
	public Resources_zhs() {
		addNamespaceMap(s_rscToBase, 1073807360, rscAdvancedFilterDlg);
		addNamespaceMap(s_rscToLocal, rscAdvancedFilterDlg, 1073807360);
		addNamespaceMap(s_ctlToBase, 1073938432, ctlActionPanel);
		addNamespaceMap(s_ctlToLocal, ctlActionPanel, 1073938432);
	}
	
	public String getResourceData(int nIdx) 
	{
		String sDataBase = super.getResourceData(nIdx);
		
		int nResc = getRscIndex(nIdx, 1073807360);
		String sDataLoc = (nResc < 0 ? null : s_data[nResc]);
		
		// If only one side is non-null, that side is returned. If both are present, the local text
		// comes first, so local "A" and base "B" give "AB".
		return (sDataLoc == null ? sDataBase : (sDataBase == null ? sDataLoc : sDataLoc + sDataBase));
	}
}
