/*
 * A locale layer over Resources with its own id range and string table. On construction it
 * registers maps that translate ids between that local range and the base range, for resources and
 * for controls. A lookup combines the local string with the inherited one for the same id.
 */
package com.f1j.ss.pivot.pvt;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources {

    /**
     * Both tables are checked for the same id; if only one has an entry, that entry is returned as
     * is, and if both do, the local string comes first, e.g. local "X" and parent "Y" give "XY".
     */
    public String getResourceData(int id) {
        String parentData = super.getResourceData(id);
        int i = getRscIndex(id, 1073807360);
        String localData = i < 0 ? null : s_data[i];
        return localData == null ? parentData : (parentData == null ? localData : localData + parentData);
    }

    public Resources_zhs() {
        // Each call pairs a map with a source and a target range; the reverse maps let ids move in
        // either direction between this class's ranges and those of Resources.
        addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
        addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
        addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
        addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
    }

    private static final String s_localRscNames[] = {
        "rscDefaultField", "rscDefaultFormula", "rscMemberBlank", "", "rscEmptyAreaGT", "rscMultiDataGT", "", "", "rscMultiDataST",
        "rscCalculatedField", "rscCalculatedItem", "rscSolveOrder", "rscField", "", "rscFormula", "", "", "", "", "", 
        "", "", "", "", "rscDataString", "rscSubtotalAreaTitles", 
        "rscSummarySumTitle", "rscSummaryCountTitle", "rscSummaryAverageTitle", "rscSummaryMaxTitle", "rscSummaryMinTitle", "rscSummaryProductTitle", 
        "rscSummaryCountATitle", "rscSummaryStdDevTitle", "rscSummaryStdDevpTitle", "rscSummaryVarTitle", "rscSummaryVarpTitle", 
        "rscOlapMinutesMask", "rscOlapHoursMask", "rscOlapDaysMask", "rscOlapMonthsMask", "rscOlapQuartersMask", 
        "rscOlapYearsMask", "rscOlapGroupMask"
    };

    protected static final String s_localCtlNames[] = new String[0];

    private static final String s_data[] = {
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };

    /**
     * Static initializers run in order, and the superclass is initialized first, so both name
     * lists are already set when these maps are built from them.
     */
    private static int s_rscToBase[] = RscBase.makeNamespaceMap(s_localRscNames, 1073807360, s_baseRscNames, 1073741824);

    private static int s_rscToLocal[] = RscBase.makeNamespaceMap(s_baseRscNames, 1073741824, s_localRscNames, 1073807360);

    /**
     * The control maps are built in the same way from the two control name lists.
     */
    private static int s_ctlToBase[] = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432, s_baseCtlNames, 1073872896);

    private static int s_ctlToLocal[] = RscBase.makeNamespaceMap(s_baseCtlNames, 1073872896, s_localCtlNames, 1073938432);

}
