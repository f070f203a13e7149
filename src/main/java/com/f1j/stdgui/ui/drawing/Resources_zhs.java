/*
 * Gives a set of drawing resource names and control names their own namespaces and links them to
 * the base name lists in the parent Resources class. Four namespace maps are built from pairs of
 * name lists when the class loads, and the constructor registers them, each with the namespace it
 * maps from and the one it maps to. getResourceData merges the parent's text for an id with the
 * s_data entry at the same position as that id's local name.
 */
package com.f1j.stdgui.ui.drawing;

import com.f1j.util.RscBase;

public class Resources_zhs extends com.f1j.stdgui.ui.drawing.Resources {

  /**
   * Position matters here: getResourceData uses the same index into s_data, so the two arrays must
   * keep the same length (33 entries each) and the same order. Placeholder entries keep the later
   * names in step.
   */
  private static final String s_localRscNames[] = {
    // placeholders
    "", "", "",

    // Format Object dialog
    "rscAutomatic",
    "rscMoreColors",
    "rscFillEffects",             // dialog title for fill effects dialog
    "rscColorCaption",
    "rscFormatObject",            // format object dialog
    "rscTabColorsAndLines",       // format object dialog tab
    "rscTabSize",                 // format object dialog tab
    "rscTabPicture",              // format object dialog tab
    "rscTabMargins",              // format object dialog tab
    "rscFillEffectsDlg",          // fill effects dialog
    "rscTabPattern",              // fill effects dialog tab

    // Drawing toolbar commands
    "",                   // placeholder
    "cmdCopy",
    "cmdPaste",
    "cmdAddText",
    "cmdEditText",
    "cmdExitEditText",
    "cmdGroupingPopup",
    "cmdGroupingGroup",
    "cmdGroupingUngroup",
    "cmdGroupingRegroup",
    "cmdDrawOrderPopup",
    "cmdDrawOrderBringToFront",
    "cmdDrawOrderSendToBack",
    "cmdDrawOrderBringForward",
    "cmdDrawOrderSendBackward",
    "cmdFormatObject",
    // popup menus
    "rscShapeContextMenu",
    "rscFormatMenu",
    // other
    "rscFormatTitle"
  };


  /**
   * Control names for the 0x40030000 namespace, which are paired with Resources.s_baseCtlNames
   * when the control maps are built. No data array follows these names.
   */
  protected static final String s_localCtlNames[] = {
    "ctlFillPanel",
    "ctlFillColorLabel",
    "ctlFillColor",
    "ctlTransparencyLabel",
    "ctlTransparencySlider",
    "ctlTransparencyWheel",
    "",
    "ctlLinePanel",
    "ctlLineColorLabel",
    "ctlLineColor",
    "ctlDashedLabel",
    "ctlDashed",
    "ctlWeightLabel",
    "ctlWeight",
    "ctlArrowsPanel",
    "ctlBeginStyleLabel",
    "ctlBeginStyle",
    "ctlBeginSizeLabel",
    "ctlBeginSize",
    "ctlEndStyleLabel",
    "ctlEndStyle",
    "ctlEndSizeLabel",
    "ctlEndSize",
    "ctlPanelHidden",
    "ctlSizeAndRotatePanel",
    "ctlHeightLabel",
    "ctlHeight",
    "ctlWidthLabel",
    "ctlWidth",
    "ctlRotationLabel",
    "ctlRotation",
    "ctlUnitsLabel",
    "ctlUnits",
    "ctlScalePanel",
    "ctlScaleHeightLabel",
    "ctlScaleHeight",
    "ctlScaleWidthLabel",
    "ctlScaleWidth",
    "ctlLockAspectRatio",
    "ctlRelativeToOrigPic",
    "ctlOriginalSizePanel",
    "ctlOriginalHeightLabel",
    "ctlOriginalHeight",
    "ctlOriginalWidthLabel",
    "ctlOriginalWidth",
    "ctlReset",
    "ctlCropFrom",
    "ctlLeftLabel",
    "",
    "ctlTopLabel",
    "",
    "ctlRightLabel",
    "ctlRight",
    "ctlBottomLabel",
    "ctlBottom",
    "",
    "ctlAutomatic",
    "ctlMarginPanel",
    "ctlOuterPanel",
    "ctlTabPane",
    "ctlCmdPanel",
    "",
    "ctlCancel",
    "ctlSamplePanel",
    "ctlSampleLabel",
    "ctlSample",
    "ctlPattern",
    "ctlFillPattern",
    "ctlPatternName",
    "ctlForeground",
    "ctlForegroundColor",
    "ctlBackground",
    "ctlBackgroundColor"
  };


  // resource data, one entry per name in s_localRscNames
  private static final String s_data[] = {
    // placeholders
    "", "", "",

    // Format Object dialog
    "", // rscAutomatic
    "", // rscMoreColors
    "", // rscFillEffects
    "", // rscColorCaption
    "", // rscFormatObject
    "", // rscTabColorsAndLines
    "", // rscTabSize
    "", // rscTabPicture
    "", // rscTabMargins
    "", // rscFillEffectsDlg
    "", // rscTabPattern

    // Drawing toolbar commands
    null, null, null, null, null, null, null, // placeholder, cmdCopy - cmdGroupingPopup
    "",   // cmdGroupingGroup
    "",   // cmdGroupingUngroup
    "",   // cmdGroupingRegroup
    null, // cmdDrawOrderPopup
    "",   // cmdDrawOrderBringToFront
    "",   // cmdDrawOrderSendToBack
    "",   // cmdDrawOrderBringForward
    "",   // cmdDrawOrderSendBackward
    "",   // cmdFormatObject
    // popup menus
    "", // rscShapeContextMenu
    "",   // rscFormatMenu
    // other
    ""    // rscFormatTitle
  };



  /**
   * Maps the local resource namespace onto the base one. The map below goes the other way, and
   * both are built from the same two lists, so editing either list changes both maps.
   */
  private static int s_rscToBase[] =
      RscBase.makeNamespaceMap( s_localRscNames, 0x40010000,
                            Resources.s_baseRscNames, 0x40000000 );


  private static int s_rscToLocal[] =
      RscBase.makeNamespaceMap( Resources.s_baseRscNames, 0x40000000,
                            s_localRscNames, 0x40010000 );


  /**
   * The same pairing for control names, with 0x40030000 for the local list and 0x40020000 for the
   * base list.
   */
  private static int s_ctlToBase[] =
      RscBase.makeNamespaceMap( s_localCtlNames, 0x40030000,
                            Resources.s_baseCtlNames, 0x40020000 );


  private static int s_ctlToLocal[] =
      RscBase.makeNamespaceMap( Resources.s_baseCtlNames, 0x40020000,
                            s_localCtlNames, 0x40030000 );


  public Resources_zhs()
  {
    super();
    // Each call passes its map with the same from and to namespace ids, in the same order, as the
    // makeNamespaceMap call that built it.
    addNamespaceMap( s_rscToBase,   0x40010000, 0x40000000 );
    addNamespaceMap( s_rscToLocal,   0x40000000, 0x40010000 );
    addNamespaceMap( s_ctlToBase,    0x40030000, 0x40020000 );
    addNamespaceMap( s_ctlToLocal,   0x40020000, 0x40030000 );


  }


  public String getResourceData( int id )
  {
    // Base text is fetched first and may be null.
    String data = super.getResourceData( id );
    String localdata;
    // Looks up the id's position in the local resource namespace. A negative result means the id
    // has no local name.
    int index = getRscIndex( id, 0x40010000 );

    // A null entry, such as those for cmdCopy through cmdGroupingPopup or for cmdDrawOrderPopup,
    // leaves the base text as the result.
    localdata = ( index < 0 ) ? null : s_data[ index ];

    // There are three cases. With no local text, the base text is returned. With no base text, the
    // local text is returned. Otherwise the local text goes first, so local "X" and base "Y" give
    // "XY".
    return ( localdata == null ) ? data : ( ( data == null ) ? localdata : ( localdata + data ) );
  }


} // class
