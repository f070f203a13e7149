/*
 * Declares the integer type codes for the records this package handles, one named constant per
 * code. It also declares two bounds, kMinF1Record and kMaxF1Record, that enclose the block of
 * eRecF1 codes. The interface has no state and no methods, so code that parses or writes records
 * reaches these names by implementing the interface or by qualified access, and compares a
 * record's type number against them. Every field is a compile-time constant, so javac copies its
 * value into each class that uses it, and a changed number takes effect only once those classes
 * are recompiled. The list is not in numeric order and two pairs of record constants share a
 * value, so a new code must be checked for collisions by value, not by where it sits in the list.
 */
package com.f1j.ss;

/**
 * Fields of an interface are implicitly public, static and final, so the explicit static final
 * modifiers below change nothing. Each constant is visible to classes in any package that can see
 * the interface.
 */
public interface BifRecords {
   /**
    * Differs from eRecBoolErr (0x0205) only in the high byte. A lookup that keeps just the low
    * byte of a type number would merge the two codes.
    */
   static final int eRecBoolErr2 = 0x05;
   /**
    * Holds 0x33, the same value as eRecPrintSize further down. Despite its eRecF1 prefix it lies
    * far below kMinF1Record, so a test against the F1 bounds leaves it out.
    */
   static final int eRecF1Unnamed2_obs = 0x33;
   /**
    * The opening entries are out of order (0x05, then 0x33, then 0x02). From here the list climbs
    * through the small codes with gaps no constant uses, such as 0x21 between eRecColumnDefault
    * and eRec1904, and 0x25 between eRecColWidth and eRecLeftMargin.
    */
   static final int eRecInteger = 0x02;
   static final int eRecFormula = 0x06;
   static final int eRecEOF = 0x0A;
   static final int eRecCalcCount = 0x0C;
   static final int eRecCalcMode = 0x0D;
   static final int eRecPrecision = 0x0E;
   static final int eRecRefMode = 0x0F;
   static final int eRecDelta = 0x10;
   static final int eRecIteration = 0x11;
   static final int eRecProtect = 0x12;
   static final int eRecPassword = 0x13;
   static final int eRecHeader = 0x14;
   static final int eRecFooter = 0x15;
   static final int eRecExternCount = 0x16;
   static final int eRecExternSheet = 0x17;
   static final int eRecName = 0x18;
   static final int eRecWindowProtect = 0x19;
   static final int eRecVerticalPageBreaks = 0x1a;
   static final int eRecHorizontalPageBreaks = 0x1b;
   static final int eRecNote = 0x1c;
   static final int eRecSelection = 0x1d;
   static final int eRecFormatCount = 0x1f;
   static final int eRecColumnDefault = 0x20;
   static final int eRec1904 = 0x22;
   static final int eRecExternName = 0x23;
   static final int eRecColWidth = 0x24;
   static final int eRecLeftMargin = 0x26;
   static final int eRecRightMargin = 0x27;
   static final int eRecTopMargin = 0x28;
   static final int eRecBottomMargin = 0x29;
   static final int eRecPrintHeaders = 0x2a;
   static final int eRecPrintGridlines = 0x2b;
   static final int eRecWnBasic_obs = 0x2c;
   static final int eRecWnAdv_obs = 0x2d;
   static final int eRecPane_obs = 0x2e;
   static final int eRecFilePass = 0x2f;
   static final int eRecFontCount = 0x30;
   static final int eRecFont = 0x31;
   static final int eRecFont2 = 0x32;
   static final int eRecDDEOn = 0x34;
   static final int eRecInfoOpts = 0x35;
   static final int eRecTable2 = 0x37;
   static final int eRecWnDesk = 0x38;
   static final int eRecZoom = 0x39;
   static final int eRecBeginPref = 0x3a;
   static final int eRecEndPref = 0x3b;
   static final int eRecContinue = 0x3c;
   static final int eRecWindow1 = 0x3d;
   static final int eRecPane_obs2 = 0x3f;
   static final int eRecBackup = 0x40;
   static final int eRecPane = 0x41;
   static final int eRecCodePage = 0x42;
   static final int eRecXF_obs = 0x43;
   static final int eRecIXFE = 0x44;
   static final int eRecEFont = 0x45;
   static final int eRecShowScroll = 0x46;
   static final int eRecShowFormula = 0x47;
   static final int eRecStatusBar = 0x48;
   static final int eRecShortMenus = 0x49;
   static final int eRecDDEEnabled = 0x4a;
   static final int eRecAutoDec = 0x4b;
   static final int eRecMenuKey = 0x4c;
   static final int eRecPLS = 0x4d;
   static final int eRecMenuUnd = 0x4e;
   static final int eRecMoveSel = 0x4f;
   static final int eRecDCon = 0x50;
   static final int eRecDConRef = 0x51;
   static final int eRecDConName = 0x52;
   static final int eRecDefColWidth = 0x55;
   static final int eRecBuiltInFmtCount = 0x56;
   static final int eRecSuperCodePageTable = 0x57;
   static final int eRecToolbar = 0x58;
   static final int eRecXCT = 0x59;
   static final int eRecCRN = 0x5a;
   static final int eRecFileSharing = 0x5b;
   static final int eRecWriteAccess = 0x5c;
   static final int eRecObj = 0x5d;
   static final int eRecUncalced = 0x5e;
   static final int eRecSaveRecalc = 0x5f;
   static final int eRecTemplate = 0x60;
   static final int eRecIntl = 0x61;
   static final int eRecRtClrtEntry = 0x62;
   static final int eRecObjProtect = 0x63;
   static final int eRecMPMacroCH = 0x64;
   static final int eRecMPWindow = 0x65;
   static final int eRecMPOptions = 0x66;
   static final int eRecMPRecept = 0x67;
   static final int eRecMPStyle = 0x68;
   static final int eRecMPHeader = 0x69;
   static final int eRecMPFooter = 0x6a;
   static final int eRecMPPrint = 0x6b;
   static final int eRecMPFormula = 0x6c;
   static final int eRecMPSplit = 0x6d;
   static final int eRecMPAlias = 0x6e;
   static final int eRecMPEcr = 0x6f;
   static final int eRecMPFormat = 0x70;
   static final int eRecMPString = 0x71;
   static final int eRecMPSel = 0x72;
   static final int eRecMPColDef = 0x73;
   static final int eRecMPRowDef = 0x74;
   static final int eRecMPGrid = 0x75;
   static final int eRecMPFmt = 0x76;
   /**
    * Codes 0x77 through 0x7c have no name, so a lookup array indexed directly by type number has
    * empty slots here. An array reaching 0xff would hold 256 entries, most of them named but not
    * all.
    */
   static final int eRecColInfo = 0x7d;
   static final int eRecImData = 0x7f;
   static final int eRecGuts = 0x80;
   static final int eRecWSBool = 0x81;
   static final int eRecGridSet = 0x82;
   static final int eRecHCenter = 0x83;
   static final int eRecVCenter = 0x84;
   static final int eRecBoundSheet = 0x85;
   static final int eRecWriteProt = 0x86;
   static final int eRecAddIn = 0x87;
   static final int eRecEDG = 0x88;
   static final int eRecPub = 0x89;
   static final int eRecNoteOff = 0x8a;
   static final int eRecLH = 0x8b;
   static final int eRecCountry = 0x8c;
   static final int eRecHideObj = 0x8d;
   static final int eRecBundlesOffset = 0x8e;
   static final int eRecBundleHeader = 0x8f;
   static final int eRecSort = 0x90;
   static final int eRecSub = 0x91;
   static final int eRecPalette = 0x92;
   static final int eRecLHRecord = 0x94;
   static final int eRecLHNGraph = 0x95;
   static final int eRecSound = 0x96;
   static final int eRecSync = 0x97;
   static final int eRecLPR = 0x98;
   static final int eRecStandardWidth = 0x99;
   static final int eRecFnGroupName = 0x9a;
   static final int eRecFilterMode = 0x9b;
   static final int eRecFnGroupCount = 0x9c;
   static final int eRecAutoFilterInfo = 0x9d;
   static final int eRecAutoFilter = 0x9e;
   static final int eRecScl = 0xa0;
   static final int eRecSetup = 0xa1;
   static final int eRecFnProto = 0xa2;
   static final int eRecProjExtSht = 0xa3;
   static final int eRecToolbarVEr = 0xa4;
   static final int eRecIMOOM = 0xa5;
   static final int eRecToolbarPos = 0xa6;
   static final int eRecToolbarDef = 0xa7;
   static final int eRecDragDrop = 0xa8;
   static final int eRecCoordList = 0xa9;
   static final int eRecDocDim = 0xaa;
   static final int eRecGCW = 0xab;
   static final int eRecChartColors = 0xac;
   static final int eRecMovie = 0xad;
   static final int eRecScenMan = 0xae;
   static final int eRecScenario = 0xaf;
   static final int eRecSxView = 0xb0;
   static final int eRecSxVD = 0xb1;
   static final int eRecSxVI = 0xb2;
   static final int eRecSxSI = 0xb3;
   static final int eRecSxIVD = 0xb4;
   static final int eRecSxLI = 0xb5;
   static final int eRecSxPI = 0xb6;
   static final int eRecFaceNum = 0xb7;
   static final int eRecDocRoute = 0xb8;
   static final int eRecRecipName = 0xb9;
   static final int eRecSSList = 0xba;
   static final int eRecMaskImData = 0xbb;
   static final int eRecMulRK = 0xbd;
   static final int eRecMulBlank = 0xbe;
   static final int eRecToolbarHdr = 0xbf;
   static final int eRecToolbarEnd = 0xc0;
   static final int eRecMMS = 0xc1;
   static final int eRecAddMenu = 0xc2;
   static final int eRecDelMenu = 0xc3;
   static final int eRecTipHistory = 0xc4;
   static final int eRecSxDI = 0xc5;
   static final int eRecSxDB = 0xc6;
   static final int eRecSXFDB = 0xc7;
   static final int eRecSxDDB = 0xc8;
   static final int eRecSxNum = 0xc9;
   static final int eRecSxBool = 0xca;
   static final int eRecSxErr = 0xcb;
   static final int eRecSxInt = 0xcc;
   static final int eRecSxString = 0xcd;
   static final int eRecSxDTR = 0xce;
   static final int eRecSxNil = 0xcf;
   static final int eRecSxTbl = 0xd0;
   static final int eRecSxTbRgIItm = 0xd1;
   static final int eRecSxTbPg = 0xd2;
   static final int eRecObProj = 0xd3;
   static final int eRecWStgBook = 0xd4;
   static final int eRecSxIDStm = 0xd5;
   static final int eRecRString = 0xd6;
   static final int eRecDBCell = 0xd7;
   static final int eRecSxRng = 0xd8;
   static final int eRecSxISxOper = 0xd9;
   static final int eRecBookBool = 0xda;
   static final int eRecRevert = 0xdb;
   /**
    * eRecSxExt and eRecParamQry both hold 0xdc, so the number alone cannot tell the two names
    * apart. A switch that lists both as case labels is rejected by the compiler as a duplicate
    * label.
    */
   static final int eRecSxExt = 0xdc;
   static final int eRecParamQry = 0xdc;
   static final int eRecScenProtect = 0xdd;
   static final int eRecOLESize = 0xde;
   static final int eRecUDDesc = 0xdf;
   static final int eRecXF = 0xe0;
   static final int eRecInterfaceHdr = 0xe1;
   static final int eRecInterfaceEnd = 0xe2;
   static final int eRecSxVS = 0xe3;
   static final int eRecRunsFBI = 0xe4;
   static final int eRecMergeCells = 0xe5;
   static final int eRecEFCFormula = 0xe6;
   static final int eRecEFCTextColor = 0xe7;
   static final int eRecEFCExtLink = 0xe8;
   static final int eRecBKHIM = 0xe9;
   static final int eRecTabIDConf = 0xea;
   static final int eRecMSODrawingGroup = 0xeb;
   static final int eRecMSODrawing = 0xec;
   static final int eRecMSODrawingSelection = 0xed;
   static final int eRecPhoneticInfo = 0xef;
   static final int eRecSxRule = 0xf0;
   static final int eRecSxEx = 0xf1;
   static final int eRecSxFilt = 0xf2;
   static final int eRecSxCI = 0xf3;
   static final int eRecSxDXF = 0xf4;
   static final int eRecSxItm = 0xf5;
   static final int eRecSxName = 0xf6;
   static final int eRecSxSelect = 0xf7;
   static final int eRecSxPair = 0xf8;
   static final int eRecSxFmla = 0xf9;
   static final int eRecSxFormat = 0xfb;
   static final int eRecSST = 0xfc;
   static final int eRecLabelSST = 0xfd;
   static final int eRecSSTInfo = 0xfe;
   static final int eRecExtSST = 0xff;
   /**
    * Codes now pass 0xff, so a type number stored in a single byte loses its high bits. For
    * example, (byte) 0x100 is 0, which no longer matches eRecSxVDEx.
    */
   static final int eRecSxVDEx = 0x100;
   static final int eRecSxVIEx = 0x101;
   static final int eRecSxPane = 0x102;
   static final int eRecSxFormula = 0x103;
   /**
    * The Old variant has the higher value here, 0x121 against 0x103 for eRecSxFormula, so the
    * numbers give no ordering between the two names.
    */
   static final int eRecSxFormulaOld = 0x121;
   static final int eRecSxDBEx = 0x122;
   static final int eRecBidiReserved = 0x131;
   static final int eRecVersionNum = 0x136;
   static final int eRecRRInsDel = 0x137;
   static final int eRecRRHeader = 0x138;
   static final int eRecRRVerf = 0x139;
   static final int eRecRRITab = 0x13a;
   static final int eRecRRChgCell = 0x13b;
   static final int eRecRRVersionLast = 0x13c;
   static final int eRecTabID = 0x13d;
   static final int eRecRRRenSheet = 0x13e;
   static final int eRecRRSort = 0x13f;
   static final int eRecRRMove = 0x140;
   static final int eRecRRCopy = 0x141;
   /**
    * Codes 0x142 through 0x149 are unassigned between eRecRRCopy and eRecRRFormat.
    */
   static final int eRecRRFormat = 0x14a;
   static final int eRecRRAutoFmt = 0x14b;
   static final int eRecRRDeleteSh = 0x14c;
   static final int eRecRRInsertSh = 0x14d;
   static final int eRecRRMoveBEgin = 0x14e;
   static final int eRecRRMoveEnd = 0x14f;
   static final int eRecInsDelBegin = 0x150;
   static final int eRecInsDelEnd = 0x151;
   static final int eRecRRConflict = 0x152;
   static final int eRecRRDefName = 0x153;
   static final int eRecRRRSTETXP = 0x154;
   static final int eRecRevisionEnd = 0x15e;
   static final int eRecLRng = 0x15f;
   static final int eRecUsesELFS = 0x160;
   static final int eRecDSF = 0x161;
   static final int eRecXL5Modify = 0x162;
   /**
    * Numbering jumps from 0x162 to 0x190 at this entry, leaving a run of values between the two
    * with no constant.
    */
   static final int eRecUsrsTmBegin = 0x190;
   static final int eRecCUsr = 0x191;
   static final int eRecCBUsr = 0x192;
   static final int eRecUsr = 0x193;
   static final int eRecRRExclusive = 0x194;
   static final int eRecFileLock = 0x195;
   static final int eRecRRInfo = 0x196;
   static final int eRecBCUsers = 0x197;
   static final int eRecUsrChk = 0x198;
   static final int eRecUsrsTMEnd = 0x1a4;
   static final int eRecFileSharing2 = 0x1a5;
   static final int eRecUserBView = 0x1a9;
   static final int eRecUsersViewBegin = 0x1aa;
   static final int eRecUsersViewEnd = 0x1ab;
   static final int eRecRRUserView = 0x1ac;
   static final int eRecQSI = 0x1ad;
   static final int eRecSupBook = 0x1ae;
   static final int eRecProt4Rev = 0x1af;
   static final int eRecCondFmt = 0x1b0;
   static final int eRecCF = 0x1b1; // Conditional Formatting
   static final int eRecDVal = 0x1b2;
   static final int eRecMSOToolbar = 0x1b3;
   static final int eRecMSOToolbarSet = 0x1b4;
   static final int eRecDConBIN = 0x1b5;
   static final int eRecTXO = 0x1b6;
   static final int eRecRefreshAll = 0x1b7;
   static final int eRecHLink = 0x1b8;
   static final int eRecLEL = 0x1b9;
   static final int eRecCodeName = 0x1ba;
   static final int eRecSXFDBType = 0x1bb;
   static final int eRecProt4RevPass = 0x1bc;
   static final int eRecObNoMacros = 0x1bd;
   static final int eRecDV = 0x1be; // Data Validation
   static final int eRecVersion = 0x1c1;
   /**
    * Codes written with four hex digits begin here. Several share a low byte with an earlier small
    * code, for example eRecBlank (0x0201) and eRecBOF-adjacent values further down, so byte-level
    * comparisons are not enough to identify a record.
    */
   static final int eRecDimensions = 0x0200;
   static final int eRecBlank = 0x0201;
   static final int eRecNumber = 0x0203;
   static final int eRecLabel = 0x0204;
   static final int eRecBoolErr = 0x0205;
   static final int eRecString = 0x0207;
   static final int eRecRow = 0x0208;
   static final int eRecIndex = 0x020b;
   static final int eRecArray = 0x0221;
   static final int eRecDefaultRowHeight = 0x0225;
   static final int eRecTable = 0x0236;
   static final int eRecWindow2 = 0x023e;
   static final int eRecRK = 0x027e;
   static final int eRecStyle = 0x0293;
   static final int eRecFormat = 0x041e;
   static final int eRecShrFmla = 0x04bc;
   /**
    * Placed after 0x04bc, out of numeric order. Its value equals eRecF1Unnamed2_obs, so any
    * equality test or switch on the type number treats the two names as the same code.
    */
   static final int eRecPrintSize = 0x0033;
   /**
    * The chart-named codes that follow run from 0x1001 to 0x1067. The eRecF1 codes near 0xF7FF
    * also exceed this bound, so a test of type >= eRecChartMin on its own admits them as well.
    * There is no constant for an upper limit, so a range check that must stop at the chart block
    * has to bound it separately. A chart code added above 0x1067 moves that limit.
    */
   static final int eRecChartMin = 0x1000; // Minimum number of any Chart rec
   static final int eRecUnits = 0x1001;
   static final int eRecChart = 0x1002;
   static final int eRecSeries = 0x1003;
   static final int eRecDataLink = 0x1004;
   static final int eRecParseInfo = 0x1005;
   static final int eRecDataFormat = 0x1006;
   static final int eRecLineFormat = 0x1007;
   static final int eRecBF = 0x1008;
   static final int eRecMarkerFormat = 0x1009;
   static final int eRecAreaFormat = 0x100a;
   static final int eRecPieFormat = 0x100b;
   static final int eRecAttachedLabel = 0x100c;
   static final int eRecSeriesText = 0x100d;
   static final int eRecDataSequence = 0x100e;
   static final int eRecDataScale = 0x100f;
   static final int eRecTimeUnit = 0x1010;
   static final int eRecSeriesFormula = 0x1011;
   static final int eRecDataLabelFormat = 0x1012;
   static final int eRecFormatIndex = 0x1013;
   static final int eRecChartFormat = 0x1014;
   static final int eRecLegend = 0x1015;
   static final int eRecSeriesList = 0x1016;
   static final int eRecBar = 0x1017;
   static final int eRecLine = 0x1018;
   static final int eRecPie = 0x1019;
   static final int eRecArea = 0x101a;
   static final int eRecScatter = 0x101b;
   static final int eRecChartLine = 0x101c;
   static final int eRecAxis = 0x101d;
   static final int eRecTick = 0x101e;
   static final int eRecValueRange = 0x101f;
   static final int eRecCatSerRange = 0x1020;
   static final int eRecAxisLineFormat = 0x1021;
   static final int eRecChartFormatLink = 0x1022;
   static final int eRecChartFormatSelection = 0x1023;
   static final int eRecDefaultText = 0x1024;
   static final int eRecText = 0x1025;
   static final int eRecFontX = 0x1026;
   static final int eRecObjectLink = 0x1027;
   static final int eRecExternalLink = 0x1028;
   static final int eRecTextRotation = 0x1029;
   static final int eRecTextScale = 0x102a;
   static final int eRecTextBullet = 0x102b;
   static final int eRecPicture = 0x102c;
   static final int eRecArrow = 0x102d;
   static final int eRecArrowLink = 0x102e;
   static final int eRecArrowHead = 0x102f;
   static final int eRecChartLink = 0x1030;
   static final int eRecChartSelection = 0x1031;
   static final int eRecFrame = 0x1032;
   /**
    * eRecBegin (0x1033) and eRecEnd (0x1034) are adjacent values inside the chart block, so they
    * pass the same eRecChartMin comparison as the other chart codes.
    */
   static final int eRecBegin = 0x1033;
   static final int eRecEnd = 0x1034;
   static final int eRecPlotArea = 0x1035;
   static final int eRecChartSize = 0x1036;
   static final int eRecRelativePosition = 0x1037;
   static final int eRecArrowRelativePosition = 0x1038;
   static final int eRecDLText = 0x1039;
   static final int eRec3D = 0x103a;
   static final int eRecRefST = 0x103b;
   static final int eRecPicF = 0x103c;
   static final int eRecDropBar = 0x103d;
   static final int eRecRadar = 0x103e;
   static final int eRecSurface = 0x103f;
   static final int eRecRadarArea = 0x1040;
   static final int eRecAxisParent = 0x1041;
   static final int eRecCrtAxis = 0x1042;
   static final int eRecLegendXn = 0x1043;
   static final int eRecShtProps = 0x1044;
   static final int eRecSerToCrt = 0x1045;
   static final int eRecAxesUsed = 0x1046;
   static final int eRecDtVisible = 0x1047;
   static final int eRecSBaseRef = 0x1048;
   static final int eRecSerFirstChild = 0x1049;
   static final int eRecSerParent = 0x104a;
   static final int eRecSerAuxTrend = 0x104b;
   /**
    * 0x104c has no name, so the chart block is not contiguous. A table indexed by type minus
    * 0x1000 needs an empty slot at index 0x4c, which is 76.
    */
   static final int eRecUnlinkedIFmt = 0x104d;
   static final int eRecIFmt = 0x104e;
   static final int eRecPos = 0x104f;
   static final int eRecALRuns = 0x1050;
   static final int eRecAI = 0x1051;
   static final int eRecSSBOF = 0x1052;
   static final int eRecExcludeRows = 0x1053;
   static final int eRecExcludeCols = 0x1054;
   static final int eRecOrient = 0x1055;
   static final int eRecImport = 0x1056;
   static final int eRecWinDoc = 0x1057;
   static final int eRecMaxStatus = 0x1058;
   static final int eRecMainWindow = 0x1059;
   static final int eRecTargPrinter = 0x105a;
   static final int eRecSerAuxErrBar = 0x105b;
   static final int eRecClrTClient = 0x105c;
   static final int eRecSerFmt = 0x105d;
   static final int eRecLinkSel = 0x105e;
   static final int eRec3DBarShape = 0x105f;
   static final int eRecFBI = 0x1060;
   static final int eRecBopPop = 0x1061;
   static final int eRecAxcExt = 0x1062;
   static final int eRecDat = 0x1063;
   static final int eRecPlotGrowth = 0x1064;
   static final int eRecSiIndex = 0x1065;
   static final int eRecGelFrame = 0x1066;
   static final int eRecBopPopCustom = 0x1067;
   /**
    * Placed after the chart block, although its value 0x809 lies between eRecSxUnk802 (0x0802) and
    * eRecSxAutoFmt (0x0810). Together with the 0x08xx codes below, it sits under eRecChartMin, so
    * a chart-range test excludes it.
    */
   static final int eRecBOF = 0x809;
   /**
    * This group of 0x08xx codes is above every 0x02xx and 0x04xx code and below eRecChartMin. It
    * therefore falls inside neither the chart range nor the F1 range.
    */
   static final int eRecToolTip = 0x0800;
   static final int eRecSxUnk802 = 0x0802;
   static final int eRecSxAutoFmt = 0x0810;
   static final int eRecSxPChart = 0x0850;
   static final int eRecStealth10 = 0x0851;
   static final int eRecAxcLabelInfo = 0x0856;
   static final int eRecSxPChartTable = 0x0858;
   static final int eRecSxPChartLoc = 0x0859;
   static final int eRecSxUnk864 = 0x0864;
   static final int eRecProtect2 = 0x0867;
   static final int eRecSxDataLabel = 0x086b;
   /**
    * The eRecF1 block is numbered downward from 0xF7FF, the value kMaxF1Record also holds. These
    * constants are int, so 0xF7FF here is 63487. A type number read as a Java short comes back as
    * -2049 and never equals 63487. It must be masked with 0xFFFF before it is compared with any
    * code in this block.
    */
   static final int eRecF1ObjName = 0xF7FF;
   static final int eRecF1Obj = 0xF7FE;
   static final int eRecF1ValidationRule = 0xF7FD;
   static final int eRecF1OldValidationRule = 0xF7FC;
   static final int eRecF1InputMask = 0xF7FB;
   static final int eRecF1DataSource = 0xF7FA;
   static final int eRecF1DataQuery = 0xF7F9;
   static final int eRecF1JDBCQueryParam = 0xF7F8;
   static final int eRecF1DataRange = 0xF7F7;
   static final int eRecF1DataRangeXSLT = 0xF7F6;
   static final int eRecF1BrushURL = 0xF7F5;
   static final int eRecF1IntrXMLSchemaOpt = 0xF7F4;
   static final int eRecF1FormulaList = 0xF7F3;
   static final int eRecF1Cells = 0xF7F2;
   static final int eRecF1ZipStream = 0xF7F1;
   static final int eRecF1WindowInfo = 0xF7F0;
   static final int eRecF1HdrFormats = 0xF7EF;
   static final int eRecF1TopLeftHdrName = 0xF7EE;
   static final int eRecF1RowHdrName = 0xF7ED;
   static final int eRecF1ColHdrName = 0xF7EC;
   static final int eRecF1WindowInfo2 = 0xF7EB;
   static final int eRecF1WBWindowInfo = 0xF7EA;
   static final int eRecF1FileVersion = 0xF7E9;
   /**
    * Entries in this block keep descending by one. Their position in the list matches their value
    * order, unlike the earlier part of the list, so the next free F1 value can be read off the
    * last entry.
    */
   static final int eRecF1QSI_obs = 0xF7E8;
   static final int eRecF1SxExt_obs = 0xF7E7;
   static final int eRecF1Unnamed1_obs = 0xF7E6;
   static final int eRecF1ParamRecord_obs = 0xF7E5;
   static final int eRecF1SXCacheData = 0xF7E4;
   static final int eRecF1SharedField = 0xF7E3;
   static final int eRecF1SharedGrouping = 0xF7E2;
   static final int eRecF1SharedVName = 0xF7E1;
   static final int eRecF1SharedVRef = 0xF7E0;
   static final int eRecF1ReportChartLink = 0xF7DF;
   static final int eRecF1OldReportInfo = 0xF7DE;
   static final int eRecF1ReportGlobals = 0xF7DD;
   static final int eRecF1ReportRange = 0xF7DC;
   static final int eRecF1ReportBand = 0xF7DB;
   static final int eRecF1ReportCacheCount = 0xF7DA;
   static final int eRecF1GroupIndices = 0xF7D9;
   static final int eRecF1SxExternal = 0xF7D8;
   static final int eRecF1GroupingModelInfo = 0xF7D7;
   static final int eRecF1GroupInfo = 0xF7D6;
   static final int eRecF1SortingModelInfo = 0xF7D5;
   static final int eRecF1SortInfo = 0xF7D4;
   static final int eRecF1ReportParameter = 0xF7D3;
   static final int eRecF1QueryCache = 0xF7D2;
   /**
    * After 0xF7D1 the sequence skips 0xF7D0, and the next entry takes 0xF7CF. 0xF7D0 therefore
    * stays free inside the F1 range.
    */
   static final int eRecF1MatrixScript = 0xF7D1;
   /**
    * Its value equals kMinF1Record, so this is the lowest F1 code. A new F1 code placed below
    * 0xF7CF falls outside the range test until kMinF1Record is lowered to match. A code placed at
    * the unused 0xF7D0 is already inside the range.
    */
   static final int eRecF1ExcelTemplate = 0xF7CF; // Excel Template
   // Range of the F1-specific record types
   static final int kMinF1Record = 0xF7CF;
   /**
    * Each bound equals a real code: kMinF1Record equals eRecF1ExcelTemplate and kMaxF1Record
    * equals eRecF1ObjName. A range test therefore needs >= and <= to include both. The inclusive
    * span is 0xF7FF - 0xF7CF + 1 = 49 values, 48 of them named above. Raising this bound, or
    * adding F1 codes above 0xF7FF, also changes which values the range test accepts.
    */
   static final int kMaxF1Record = 0xF7FF;
}
