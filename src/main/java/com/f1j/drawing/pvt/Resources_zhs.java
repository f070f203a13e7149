/*
 * Supplies a locale-specific resource table layered over the Resources base class: it maps
 * resource and control ids between a local id range and a base id range, and can put per-entry
 * local data in front of the base class's resource data. The four static maps are built once, when
 * the class initializes, from the name tables, and the constructor registers each one with the id
 * bases it was built from. getResourceData then merges the superclass string with the s_data entry
 * at the local index that getRscIndex reports.
 */
package com.f1j.drawing.pvt;

import com.f1j.util.RscBase;

public class Resources_zhs
extends Resources
{
    /**
     * Local resource names, one per local index; s_data is read at the same index, so the two
     * arrays must keep the same length (79 entries, indexes 0 to 78) and order, and an entry can
     * only be moved or removed if the matching s_data slot changes with it.
     */
    private static final String[] s_localRscNames = {
        "rsc5Percent",//	   0
        "rsc10Percent",//	   1
        "rsc20Percent",//	   2
        "rsc25Percent",//	   3
        "rsc30Percent",//	   4
        "rsc40Percent",//	   5
        "rsc50Percent",//	   6
        "rsc60Percent",//	   7
        "rsc70Percent",//	   8
        "rsc75Percent",//	   9
        "rsc80Percent",//	  10
        "rsc90Percent",//	  11
        "rscLightDownwardDiagonal",//	  12
        "rscLightUpwardDiagonal",//	  13
        "rscDarkDownwardDiagonal",//	  14
        "rscDarkUpwardDiagonal",//	  15
        "rscWideDownwardDiagonal",//	  16
        "rscWideUpwardDiagonal",//	  17
        "rscLightVertical",//	  18
        "rscLightHorizontal",//	  19
        "rscNarrowVertical",//	  20
        "rscNarrowHorizontal",//	  21
        "rscDarkVertical",//	  22
        "rscDarkHorizontal",//	  23
        "rscDashedDownwardDiagonal",//	  24
        "rscDashedUpwardDiagonal",//	  25
        "rscDashedHorizontal",//	  26
        "rscDashedVertical",//	  27
        "rscSmallConfetti",//	  28
        "rscLargeConfetti",//	  29
        "",//	  30
        "",//	  31
        "rscDiagonalBrick",//	  32
        "rscHorizontalBrick",//	  33
        "rscWeave",//	  34
        "rscPlaid",//	  35
        "rscDivot",//	  36
        "rscDottedGrid",//	  37
        "rscDottedDiamond",//	  38
        "rscShingle",//	  39
        "rscTrellis",//	  40
        "rscSphere",//	  41
        "rscSmallGrid",//	  42
        "rscLargeGrid",//	  43
        "rscSmallCheckerBoard",//	  44
        "rscLargeCheckerBoard",//	  45
        "rscOutlinedDiamond",//	  46
        "rscSolidDiamond",//	  47
        "rscAutoShapeName",//	  48
        "rscRectangleName",//	  49
        "rscOvalName",//	  50
        "rscLineName",//	  51
        "rscTextBoxName",//	  52
        "rscGroupName",//	  53
        "rscPictureName",//	  54
        "rscNewsprint",//	  55
        "rscRecycledPaper",//	  56
        "rscParchment",//	  57
        "rscStationery",//	  58
        "rscGreenMarble",//	  59
        "rscWhiteMarble",//	  60
        "rscBrownMarble",//	  61
        "rscGranite",//	  62
        "rscBlueTissuePaper",//	  63
        "rscPinkTissuePaper",//	  64
        "rscPurpleMesh",//	  65
        "rscBouquet",//	  66
        "rscPapyrus",//	  67
        "rscCanvas",//	  68
        "rscDenim",//	  69
        "",//	  70
        "rscWaterDroplets",//	  71
        "",//	  72
        "rscFishFossil",//	  73
        "",//	  74
        "",//	  75
        "rscWalnut",//	  76
        "",//	  77
        "rscMediumWood",//	  78
    };
    /**
     * Has no entries, so the two control maps below are built from an empty local name list.
     */
    protected static final String[] s_localCtlNames = {};

    /**
     * Per-index data for local resources, parallel to s_localRscNames and read with the index
     * getRscIndex returns; a null entry, as at indexes 55 to 78, makes getResourceData return the
     * superclass string alone.
     */
    private static final String[] s_data = {
          "",//	   0
          "",//	   1
          "",//	   2
          "",//	   3
          "",//	   4
          "",//	   5
          "",//	   6
          "",//	   7
          "",//	   8
          "",//	   9
          "",//	  10
          "",//	  11
          "",//	  12
          "",//	  13
          "",//	  14
          "",//	  15
          "",//	  16
          "",//	  17
          "",//	  18
          "",//	  19
          "",//	  20
          "",//	  21
          "",//	  22
          "",//	  23
          "",//	  24
          "",//	  25
          "",//	  26
          "",//	  27
          "",//	  28
          "",//	  29
          "",//	  30
          "",//	  31
          "",//	  32
          "",//	  33
          "",//	  34
          "",//	  35
          "",//	  36
          "",//	  37
          "",//	  38
          "",//	  39
          "",//	  40
          "",//	  41
          "",//	  42
          "",//	  43
          "",//	  44
          "",//	  45
          "",//	  46
          "",//	  47
          "",//	  48
          "",//	  49
          "",//	  50
          "",//	  51
          "",//	  52
          "",//	  53
          "",//	  54
          null,//	  55
          null,//	  56
          null,//	  57
          null,//	  58
          null,//	  59
          null,//	  60
          null,//	  61
          null,//	  62
          null,//	  63
          null,//	  64
          null,//	  65
          null,//	  66
          null,//	  67
          null,//	  68
          null,//	  69
          null,//	  70
          null,//	  71
          null,//	  72
          null,//	  73
          null,//	  74
          null,//	  75
          null,//	  76
          null,//	  77
          null,//	  78
    };

    /**
     * Static initializers run in textual order, so these maps must stay below the name tables they
     * read. Each call pairs a source name list and id base with a target list and base;
     * s_rscToBase goes from local to base and s_rscToLocal goes the other way.
     */
    private static int[] s_rscToBase
    = RscBase.makeNamespaceMap(s_localRscNames, 1073807360,
                               s_baseRscNames, 1073741824);
    private static int[] s_rscToLocal
    = RscBase.makeNamespaceMap(s_baseRscNames, 1073741824,
                               s_localRscNames, 1073807360);
    /**
     * The control maps use their own pair of id bases, separate from the resource pair, in the
     * same local-to-base then base-to-local pattern.
     */
    private static int[] s_ctlToBase
    = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432,
                                s_baseCtlNames, 1073872896);
    private static int[] s_ctlToLocal
    = RscBase.makeNamespaceMap(s_baseCtlNames, 1073872896,
                               s_localCtlNames, 1073938432);

    /**
     * Each instance registers all four shared static maps, passing each the same source and target
     * bases used to build it.
     */
    public Resources_zhs(){
        addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
        addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
        addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
        addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
    }

    /**
     * Merges two sources: the superclass string for id and the local s_data entry. With both
     * present the local data comes first, as data + lString; with only one, that one is returned;
     * with neither, null.
     */
    public String getResourceData(int id) {
        String lString = super.getResourceData(id);
        // The parameter is reused to hold the local index; a negative result means the id has no
        // local slot, and s_data is then never indexed.
        id = getRscIndex(id, 1073807360);
        String data = (id < 0) ? null : s_data[id];
        return (data == null) ? lString
               : ((lString == null) ? data
                  : (data + lString));

    }
}
