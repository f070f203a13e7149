/*
 * Adds a second resource range starting at 1073807360 on top of the base Resources, maps its names
 * to the base names in both directions, and joins its own data with the base data on lookup.
 */
package com.f1j.stdgui.designer.pvt;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources
{
	private final static String[] s_localRscNames = 
		{ // constant values,messageboxes,etc
		"rscDefaultWorkbookName", 	// 0                                (0000) 1073807360
		};


	protected final static String[] s_localCtlNames = new String[0];
	

	private final static String[] s_data = 
	{ // constant values,messageboxes,etc
	"", //rscDefaultWorkbookName				"1073807360"
	};
	
	// Feature Fields
	private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 
		1073807360,
		s_baseRscNames, rscDefaultWorkbookName);
	
	/**
	 * Static fields initialize in textual order, so the name arrays above must stay declared
	 * before these makeNamespaceMap calls or they would see null.
	 */
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap(s_baseRscNames, 
		rscDefaultWorkbookName,
		s_localRscNames, 1073807360);

	private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 
		1073938432,
		s_baseCtlNames, 1073872896);
	
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(s_baseCtlNames, 
		1073872896,
		s_localCtlNames, 1073938432);

	// Constructor
	public Resources_zhs()
	{
		addNamespaceMap(s_rscToBase, 1073807360, rscDefaultWorkbookName);
		addNamespaceMap(s_rscToLocal, rscDefaultWorkbookName, 1073807360);
		addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
		addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
	}
	
	/**
	 * @param nResId resource constant
	 * @return resource String or null if not found.
	 */
	public String getResourceData(int nResId)
	{
		String sRsc = super.getResourceData(nResId);
		int nLocalIndex = getRscIndex(nResId, 1073807360);
		String sLocal = nLocalIndex < 0 ? null : s_data[nLocalIndex];
		if (sLocal == null)
			return sRsc;
		else if (sRsc == null)
			return sLocal;
		// When both sides resolve, the local text comes first and the base text follows; if only
		// one side resolves it is returned alone, and null if neither does.
		return sLocal + sRsc;
	}
}
