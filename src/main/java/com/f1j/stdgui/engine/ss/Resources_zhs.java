/*
 * Adds a localized layer over the engine Resources: its own resource range from 1073807360 and
 * control range from 1073938432, each with name tables that mirror the base tables entry for
 * entry. Four namespace maps link local and base names in both directions and are registered by
 * the constructor. getResourceData looks up the base and local data for the same id and joins
 * them.
 */
package com.f1j.stdgui.engine.ss;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources
{
	/**
	 * Mirrors s_baseRscNames entry for entry, so local id 1073807369 names rscAreas at position 9,
	 * just as base id 1073741833 does.
	 */
	private final static String[] s_localRscNames = 
		{ // constant values,messageboxes,etc
		"rscOperators", // 0                                (0000) 1073807360
        "rscCustomAutoFilterDlg", // 1                                (0001) 1073807361
        "rscTopOrBottom", // 2                                (0002) 1073807362
        "rscItemsOrPercent", // 3                                (0003) 1073807363
        "", // 4                                (0004) 1073807364
        "rscBeanDisplayName", // 5                                (0005) 1073807365
        "rscBeanShortDescription", // 6                                (0006) 1073807366
        "rscCustomizerText", // 7                                (0007) 1073807367
        "", // 8                                (0008) 1073807368
        "rscAreas", // 9                                (0009) 1073807369
        "rscFieldListCtl", // 10                               (0010) 1073807370
        "rscFieldListDlg", // 11                               (0011) 1073807371
        "rscQueryStatusTitle", // 12                               (0012) 1073807372
        "rscQueryStatusText" // 13                               (0013) 1073807373
		};

	/**
	 * Mirrors s_baseCtlNames entry for entry, blanks included, so local and base positions agree
	 * across all twenty-five controls.
	 */
	protected final static String[] s_localCtlNames =
		{ 
		"ctlShowLabel", // 0                                (0000) 1073938432
        "ctlFilterTitle", // 1                                (0001) 1073938433
        "ctlFirstOperatorList", // 2                                (0002) 1073938434
        "ctlFirstOperandList", // 3                                (0003) 1073938435
        "ctlAndOrPanel", // 4                                (0004) 1073938436
        "", // 5                                (0005) 1073938437
        "", // 6                                (0006) 1073938438
        "ctlSecondOperatorList", // 7                                (0007) 1073938439
        "ctlSecondOperandList", // 8                                (0008) 1073938440
        "ctlSingleWildcardLabel", // 9                                (0009) 1073938441
        "ctlMultiWildcardLabel", // 10                               (0010) 1073938442
        "ctlBottomRight", // 11                               (0011) 1073938443
        "", // 12                               (0012) 1073938444
        "ctlCancel", // 13                               (0013) 1073938445
        "", // 14                               (0014) 1073938446
        "ctlTopOrBottom", // 15                               (0015) 1073938447
        "ctlNumber", // 16                               (0016) 1073938448
            "ctlItemsOrPercent", // 17                               (0017) 1073938449
            "lstPages", // 18                            (0018) 1073938450
            "pnlBottom",
            "",
            "ctlFields",
            
            "", 
            "",
            "ctlFieldList"
		};
	

	/**
	 * One entry per local resource position, in the same order as s_localRscNames.
	 */
	private final static String[] s_data = 
	{ // constant values,messageboxes,etc
	"", //rscOperators	"1073807360
    "", //rscCustomAutoFilterDlg
    "", //rscTopOrBottom
    "", //rscItemsOrPercent
    "", //rscTopTenAutoFilterDlg
    "", //rscBeanDisplayName
    "", //rscBeanShortDescription
    "", //rscCustomizerText
    "", //rscPivotDimFilterDlg
    "", //rscAreas
    "", //rscFieldListCtl
    "", //rscFieldListDlg
    "", //rscQueryStatusTitle
    "", //rscQueryStatusText
	};
	
	// Feature Fields
	private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 
		1073807360,
		Resources.s_baseRscNames, Resources.rscOperators);
	
	/**
	 * These maps are built during static initialization and read the name arrays declared above,
	 * which must therefore stay above them; the base arrays are already set because the superclass
	 * initializes first.
	 */
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap(Resources.s_baseRscNames, 
		Resources.rscOperators,
		s_localRscNames, 1073807360);

	private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 
		1073938432,
		Resources.s_baseCtlNames, Resources.ctlShowLabel);
	
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(Resources.s_baseCtlNames, 
	    Resources.ctlShowLabel,
		s_localCtlNames, 1073938432);

	// Constructor
	public Resources_zhs()
	{
		// The implicit super() has already given this object the base type id; these calls
		// register both directions of the resource and control mappings.
		addNamespaceMap(s_rscToBase, 1073807360, Resources.rscOperators);
		addNamespaceMap(s_rscToLocal, Resources.rscOperators, 1073807360);
		addNamespaceMap(s_ctlToBase, 1073938432, Resources.ctlShowLabel);
		addNamespaceMap(s_ctlToLocal, Resources.ctlShowLabel, 1073938432);
	}
	
	/**
	 * @param nResId resource constant
	 * @return resource String or null if not found.
	 */
	public String getResourceData(int nResId)
	{
		// The base range is tried first, then the same id against the local range starting at
		// 1073807360.
		String sRsc = super.getResourceData(nResId);
		int nLocalIndex = getRscIndex(nResId, 1073807360);
		String sLocal = nLocalIndex < 0 ? null : s_data[nLocalIndex];
		if (sLocal == null)
			return sRsc;
		else if (sRsc == null)
			return sLocal;
		// Both found: local text first, then base text; with one side null the other is returned
		// alone, and null if neither resolves.
		return sLocal + sRsc;
	}
}
