/*
 * Maps the rscFn resource ids to entries of a string table and hands out Resources objects per UI
 * locale. The rscFn constants are 343 consecutive ids starting at rscFnABS. getResourceData turns
 * one of these ids into an index into s_data through getRscIndex, which is inherited from RscBase.
 * getResources first asks the Group for an object of this class's type and locale. Failing that,
 * it checks a process-wide LocaleObjCache under that cache's monitor, creates a localized instance
 * on a miss, and then registers the result with the Group. The lockAndGetResources variants make
 * the same lookup while holding the Group's lock, releasing it when the single getResources call
 * returns or throws.
 */
package com.f1j.calc;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Each instance is a locale object of type s_nObjType, and the constructor hands that type to
 * RscBase. getResources reuses an object already held by the Group or by s_cache for a locale
 * before it builds a new one.
 */
public class Resources extends RscBase implements RscBase.FeatureClassGroup {
    /**
     * Base of the id range. Its value 1073741824 is the same literal that getResourceData passes
     * to getRscIndex. Every later constant is this base plus an offset, so rscFnACOS is 1073741825
     * and rscFnSUM is 1073741824 + 210 = 1073742034.
     */
    public static final int rscFnABS = 1073741824;
    /**
     * Offsets run from 1 to 342 with no gaps and no repeats. A new id goes after rscFnEUROCONVERT
     * with offset 343; inserting one in the middle would shift the value of every constant after
     * it.
     */
    public static final int rscFnACOS = rscFnABS + 1;
    public static final int rscFnACOSH = rscFnABS + 2;
    public static final int rscFnADDRESS = rscFnABS + 3;
    public static final int rscFnAND = rscFnABS + 4;
    public static final int rscFnAREAS = rscFnABS + 5;
    public static final int rscFnASC = rscFnABS + 6;
    public static final int rscFnASIN = rscFnABS + 7;
    public static final int rscFnASINH = rscFnABS + 8;
    public static final int rscFnATAN = rscFnABS + 9;
    public static final int rscFnATAN2 = rscFnABS + 10;
    public static final int rscFnATANH = rscFnABS + 11;
    public static final int rscFnAVEDEV = rscFnABS + 12;
    public static final int rscFnAVERAGE = rscFnABS + 13;
    public static final int rscFnAVERAGEA = rscFnABS + 14;
    public static final int rscFnBAHTTEXT = rscFnABS + 15;
    public static final int rscFnBETADIST = rscFnABS + 16;
    public static final int rscFnBETAINV = rscFnABS + 17;
    public static final int rscFnBINOMDIST = rscFnABS + 18;
    public static final int rscFnCALL = rscFnABS + 19;
    public static final int rscFnCEILING = rscFnABS + 20;
    public static final int rscFnCELL = rscFnABS + 21;
    public static final int rscFnCHAR = rscFnABS + 22;
    public static final int rscFnCHIDIST = rscFnABS + 23;
    public static final int rscFnCHIINV = rscFnABS + 24;
    public static final int rscFnCHITEST = rscFnABS + 25;
    public static final int rscFnCHOOSE = rscFnABS + 26;
    public static final int rscFnCLEAN = rscFnABS + 27;
    public static final int rscFnCODE = rscFnABS + 28;
    public static final int rscFnCOLUMN = rscFnABS + 29;
    public static final int rscFnCOLUMNS = rscFnABS + 30;
    public static final int rscFnCOMBIN = rscFnABS + 31;
    public static final int rscFnCONCATENATE = rscFnABS + 32;
    public static final int rscFnCONFIDENCE = rscFnABS + 33;
    public static final int rscFnCORREL = rscFnABS + 34;
    public static final int rscFnCOS = rscFnABS + 35;
    public static final int rscFnCOSH = rscFnABS + 36;
    public static final int rscFnCOUNT = rscFnABS + 37;
    public static final int rscFnCOUNTA = rscFnABS + 38;
    public static final int rscFnCOUNTBLANK = rscFnABS + 39;
    public static final int rscFnCOUNTIF = rscFnABS + 40;
    public static final int rscFnCOVAR = rscFnABS + 41;
    public static final int rscFnCRITBINOM = rscFnABS + 42;
    public static final int rscFnDATE = rscFnABS + 43;
    public static final int rscFnDATEDIF = rscFnABS + 44;
    public static final int rscFnDATEVALUE = rscFnABS + 45;
    public static final int rscFnDAVERAGE = rscFnABS + 46;
    public static final int rscFnDAY = rscFnABS + 47;
    public static final int rscFnDAYS360 = rscFnABS + 48;
    public static final int rscFnDB = rscFnABS + 49;
    public static final int rscFnDBCS = rscFnABS + 50;
    public static final int rscFnDCOUNT = rscFnABS + 51;
    public static final int rscFnDCOUNTA = rscFnABS + 52;
    public static final int rscFnDDB = rscFnABS + 53;
    public static final int rscFnDEGREES = rscFnABS + 54;
    public static final int rscFnDEVSQ = rscFnABS + 55;
    public static final int rscFnDGET = rscFnABS + 56;
    public static final int rscFnDMAX = rscFnABS + 57;
    public static final int rscFnDMIN = rscFnABS + 58;
    public static final int rscFnDOLLAR = rscFnABS + 59;
    public static final int rscFnDPRODUCT = rscFnABS + 60;
    public static final int rscFnDSTDEV = rscFnABS + 61;
    public static final int rscFnDSTDEVP = rscFnABS + 62;
    public static final int rscFnDSUM = rscFnABS + 63;
    public static final int rscFnDVAR = rscFnABS + 64;
    public static final int rscFnDVARP = rscFnABS + 65;
    public static final int rscFnERROR_TYPE = rscFnABS + 66;
    public static final int rscFnEVEN = rscFnABS + 67;
    public static final int rscFnEXACT = rscFnABS + 68;
    public static final int rscFnEXP = rscFnABS + 69;
    public static final int rscFnEXPONDIST = rscFnABS + 70;
    public static final int rscFnFACT = rscFnABS + 71;
    public static final int rscFnFALSE = rscFnABS + 72;
    public static final int rscFnFDIST = rscFnABS + 73;
    public static final int rscFnFIND = rscFnABS + 74;
    public static final int rscFnFINDB = rscFnABS + 75;
    public static final int rscFnFINV = rscFnABS + 76;
    public static final int rscFnFISHER = rscFnABS + 77;
    public static final int rscFnFISHERINV = rscFnABS + 78;
    public static final int rscFnFIXED = rscFnABS + 79;
    public static final int rscFnFLOOR = rscFnABS + 80;
    public static final int rscFnFORECAST = rscFnABS + 81;
    public static final int rscFnFREQUENCY = rscFnABS + 82;
    public static final int rscFnFTEST = rscFnABS + 83;
    public static final int rscFnFV = rscFnABS + 84;
    public static final int rscFnGAMMADIST = rscFnABS + 85;
    public static final int rscFnGAMMAINV = rscFnABS + 86;
    public static final int rscFnGAMMALN = rscFnABS + 87;
    public static final int rscFnGEOMEAN = rscFnABS + 88;
    public static final int rscFnGETPIVOTDATA = rscFnABS + 89;
    public static final int rscFnGROWTH = rscFnABS + 90;
    public static final int rscFnHARMEAN = rscFnABS + 91;
    public static final int rscFnHLOOKUP = rscFnABS + 92;
    public static final int rscFnHOUR = rscFnABS + 93;
    public static final int rscFnHYPERLINK = rscFnABS + 94;
    public static final int rscFnHYPGEOMDIST = rscFnABS + 95;
    public static final int rscFnIF = rscFnABS + 96;
    public static final int rscFnINDEX = rscFnABS + 97;
    public static final int rscFnINDIRECT = rscFnABS + 98;
    public static final int rscFnINFO = rscFnABS + 99;
    public static final int rscFnINT = rscFnABS + 100;
    public static final int rscFnINTERCEPT = rscFnABS + 101;
    public static final int rscFnIPMT = rscFnABS + 102;
    public static final int rscFnIRR = rscFnABS + 103;
    public static final int rscFnISBLANK = rscFnABS + 104;
    public static final int rscFnISERR = rscFnABS + 105;
    public static final int rscFnISERROR = rscFnABS + 106;
    public static final int rscFnISLOGICAL = rscFnABS + 107;
    public static final int rscFnISNA = rscFnABS + 108;
    public static final int rscFnISNONTEXT = rscFnABS + 109;
    public static final int rscFnISNUMBER = rscFnABS + 110;
    public static final int rscFnISREF = rscFnABS + 111;
    public static final int rscFnISTEXT = rscFnABS + 112;
    public static final int rscFnKURT = rscFnABS + 113;
    public static final int rscFnLARGE = rscFnABS + 114;
    public static final int rscFnLEFT = rscFnABS + 115;
    public static final int rscFnLEFTB = rscFnABS + 116;
    public static final int rscFnLEN = rscFnABS + 117;
    public static final int rscFnLENB = rscFnABS + 118;
    public static final int rscFnLINEST = rscFnABS + 119;
    public static final int rscFnLN = rscFnABS + 120;
    public static final int rscFnLOG = rscFnABS + 121;
    public static final int rscFnLOG10 = rscFnABS + 122;
    public static final int rscFnLOGEST = rscFnABS + 123;
    public static final int rscFnLOGINV = rscFnABS + 124;
    public static final int rscFnLOGNORMDIST = rscFnABS + 125;
    public static final int rscFnLOOKUP = rscFnABS + 126;
    public static final int rscFnLOWER = rscFnABS + 127;
    public static final int rscFnMATCH = rscFnABS + 128;
    public static final int rscFnMAX = rscFnABS + 129;
    public static final int rscFnMAXA = rscFnABS + 130;
    public static final int rscFnMDETERM = rscFnABS + 131;
    public static final int rscFnMEDIAN = rscFnABS + 132;
    public static final int rscFnMID = rscFnABS + 133;
    public static final int rscFnMIDB = rscFnABS + 134;
    public static final int rscFnMIN = rscFnABS + 135;
    public static final int rscFnMINA = rscFnABS + 136;
    public static final int rscFnMINUTE = rscFnABS + 137;
    public static final int rscFnMINVERSE = rscFnABS + 138;
    public static final int rscFnMIRR = rscFnABS + 139;
    public static final int rscFnMMULT = rscFnABS + 140;
    public static final int rscFnMOD = rscFnABS + 141;
    public static final int rscFnMODE = rscFnABS + 142;
    public static final int rscFnMONTH = rscFnABS + 143;
    public static final int rscFnN = rscFnABS + 144;
    public static final int rscFnNA = rscFnABS + 145;
    public static final int rscFnNEGBINOMDIST = rscFnABS + 146;
    public static final int rscFnNORMDIST = rscFnABS + 147;
    public static final int rscFnNORMINV = rscFnABS + 148;
    public static final int rscFnNORMSDIST = rscFnABS + 149;
    public static final int rscFnNORMSINV = rscFnABS + 150;
    public static final int rscFnNOT = rscFnABS + 151;
    public static final int rscFnNOW = rscFnABS + 152;
    public static final int rscFnNPER = rscFnABS + 153;
    public static final int rscFnNPV = rscFnABS + 154;
    public static final int rscFnODD = rscFnABS + 155;
    public static final int rscFnOFFSET = rscFnABS + 156;
    public static final int rscFnOR = rscFnABS + 157;
    public static final int rscFnPEARSON = rscFnABS + 158;
    public static final int rscFnPERCENTILE = rscFnABS + 159;
    public static final int rscFnPERCENTRANK = rscFnABS + 160;
    public static final int rscFnPERMUT = rscFnABS + 161;
    public static final int rscFnPHONETIC = rscFnABS + 162;
    public static final int rscFnPI = rscFnABS + 163;
    public static final int rscFnPMT = rscFnABS + 164;
    public static final int rscFnPOISSON = rscFnABS + 165;
    public static final int rscFnPOWER = rscFnABS + 166;
    public static final int rscFnPPMT = rscFnABS + 167;
    public static final int rscFnPROB = rscFnABS + 168;
    public static final int rscFnPRODUCT = rscFnABS + 169;
    public static final int rscFnPROPER = rscFnABS + 170;
    public static final int rscFnPV = rscFnABS + 171;
    public static final int rscFnQUARTILE = rscFnABS + 172;
    public static final int rscFnRADIANS = rscFnABS + 173;
    public static final int rscFnRAND = rscFnABS + 174;
    public static final int rscFnRANK = rscFnABS + 175;
    public static final int rscFnRATE = rscFnABS + 176;
    public static final int rscFnREGISTER_ID = rscFnABS + 177;
    public static final int rscFnREPLACE = rscFnABS + 178;
    public static final int rscFnREPLACEB = rscFnABS + 179;
    public static final int rscFnREPT = rscFnABS + 180;
    public static final int rscFnRIGHT = rscFnABS + 181;
    public static final int rscFnRIGHTB = rscFnABS + 182;
    public static final int rscFnROMAN = rscFnABS + 183;
    public static final int rscFnROUND = rscFnABS + 184;
    public static final int rscFnROUNDDOWN = rscFnABS + 185;
    public static final int rscFnROUNDUP = rscFnABS + 186;
    public static final int rscFnROW = rscFnABS + 187;
    public static final int rscFnROWS = rscFnABS + 188;
    public static final int rscFnRSQ = rscFnABS + 189;
    public static final int rscFnRTD = rscFnABS + 190;
    public static final int rscFnSEARCH = rscFnABS + 191;
    public static final int rscFnSEARCHB = rscFnABS + 192;
    public static final int rscFnSECOND = rscFnABS + 193;
    public static final int rscFnSIGN = rscFnABS + 194;
    public static final int rscFnSIN = rscFnABS + 195;
    public static final int rscFnSINH = rscFnABS + 196;
    public static final int rscFnSKEW = rscFnABS + 197;
    public static final int rscFnSLN = rscFnABS + 198;
    public static final int rscFnSLOPE = rscFnABS + 199;
    public static final int rscFnSMALL = rscFnABS + 200;
    public static final int rscFnSQRT = rscFnABS + 201;
    public static final int rscFnSTANDARDIZE = rscFnABS + 202;
    public static final int rscFnSTDEV = rscFnABS + 203;
    public static final int rscFnSTDEVA = rscFnABS + 204;
    public static final int rscFnSTDEVP = rscFnABS + 205;
    public static final int rscFnSTDEVPA = rscFnABS + 206;
    public static final int rscFnSTEYX = rscFnABS + 207;
    public static final int rscFnSUBSTITUTE = rscFnABS + 208;
    public static final int rscFnSUBTOTAL = rscFnABS + 209;
    public static final int rscFnSUM = rscFnABS + 210;
    public static final int rscFnSUMIF = rscFnABS + 211;
    public static final int rscFnSUMPRODUCT = rscFnABS + 212;
    public static final int rscFnSUMSQ = rscFnABS + 213;
    public static final int rscFnSUMX2MY2 = rscFnABS + 214;
    public static final int rscFnSUMX2PY2 = rscFnABS + 215;
    public static final int rscFnSUMXMY2 = rscFnABS + 216;
    public static final int rscFnSYD = rscFnABS + 217;
    public static final int rscFnT = rscFnABS + 218;
    public static final int rscFnTAN = rscFnABS + 219;
    public static final int rscFnTANH = rscFnABS + 220;
    public static final int rscFnTDIST = rscFnABS + 221;
    public static final int rscFnTEXT = rscFnABS + 222;
    public static final int rscFnTIME = rscFnABS + 223;
    public static final int rscFnTIMEVALUE = rscFnABS + 224;
    public static final int rscFnTINV = rscFnABS + 225;
    public static final int rscFnTODAY = rscFnABS + 226;
    public static final int rscFnTRANSPOSE = rscFnABS + 227;
    public static final int rscFnTREND = rscFnABS + 228;
    public static final int rscFnTRIM = rscFnABS + 229;
    public static final int rscFnTRIMMEAN = rscFnABS + 230;
    public static final int rscFnTRUE = rscFnABS + 231;
    public static final int rscFnTRUNC = rscFnABS + 232;
    public static final int rscFnTTEST = rscFnABS + 233;
    public static final int rscFnTYPE = rscFnABS + 234;
    public static final int rscFnUPPER = rscFnABS + 235;
    public static final int rscFnUSDOLLAR = rscFnABS + 236;
    public static final int rscFnVALUE = rscFnABS + 237;
    public static final int rscFnVAR = rscFnABS + 238;
    public static final int rscFnVARA = rscFnABS + 239;
    public static final int rscFnVARP = rscFnABS + 240;
    public static final int rscFnVARPA = rscFnABS + 241;
    public static final int rscFnVDB = rscFnABS + 242;
    public static final int rscFnVLOOKUP = rscFnABS + 243;
    public static final int rscFnWEEKDAY = rscFnABS + 244;
    public static final int rscFnWEIBULL = rscFnABS + 245;
    public static final int rscFnYEAR = rscFnABS + 246;
    public static final int rscFnZTEST = rscFnABS + 247;
    /**
     * The offsets keep counting past rscFnZTEST (247) even though the names start a new
     * alphabetical run here. The numeric value identifies each entry, not where its name falls in
     * the alphabet.
     */
    public static final int rscFnEDATE = rscFnABS + 248;
    public static final int rscFnEOMONTH = rscFnABS + 249;
    public static final int rscFnNETWORKDAYS = rscFnABS + 250;
    public static final int rscFnWORKDAY = rscFnABS + 251;
    public static final int rscFnYEARFRAC = rscFnABS + 252;
    public static final int rscFnWEEKNUM = rscFnABS + 253;
    public static final int rscFnBESSELI = rscFnABS + 254;
    public static final int rscFnBESSELJ = rscFnABS + 255;
    public static final int rscFnBESSELK = rscFnABS + 256;
    public static final int rscFnBESSELY = rscFnABS + 257;
    public static final int rscFnBIN2DEC = rscFnABS + 258;
    public static final int rscFnBIN2HEX = rscFnABS + 259;
    public static final int rscFnBIN2OCT = rscFnABS + 260;
    public static final int rscFnCOMPLEX = rscFnABS + 261;
    public static final int rscFnCONVERT = rscFnABS + 262;
    public static final int rscFnDEC2BIN = rscFnABS + 263;
    public static final int rscFnDEC2HEX = rscFnABS + 264;
    public static final int rscFnDEC2OCT = rscFnABS + 265;
    public static final int rscFnDELTA = rscFnABS + 266;
    public static final int rscFnERF = rscFnABS + 267;
    public static final int rscFnERFC = rscFnABS + 268;
    public static final int rscFnGESTEP = rscFnABS + 269;
    public static final int rscFnHEX2BIN = rscFnABS + 270;
    public static final int rscFnHEX2DEC = rscFnABS + 271;
    public static final int rscFnHEX2OCT = rscFnABS + 272;
    public static final int rscFnIMABS = rscFnABS + 273;
    public static final int rscFnIMAGINARY = rscFnABS + 274;
    public static final int rscFnIMARGUMENT = rscFnABS + 275;
    public static final int rscFnIMCONJUGATE = rscFnABS + 276;
    public static final int rscFnIMCOS = rscFnABS + 277;
    public static final int rscFnIMDIV = rscFnABS + 278;
    public static final int rscFnIMEXP = rscFnABS + 279;
    public static final int rscFnIMLN = rscFnABS + 280;
    public static final int rscFnIMLOG10 = rscFnABS + 281;
    public static final int rscFnIMLOG2 = rscFnABS + 282;
    public static final int rscFnIMPOWER = rscFnABS + 283;
    public static final int rscFnIMPORDUCT = rscFnABS + 284;
    public static final int rscFnIMREAL = rscFnABS + 285;
    public static final int rscFnIMSIN = rscFnABS + 286;
    public static final int rscFnIMSQRT = rscFnABS + 287;
    public static final int rscFnIMSUB = rscFnABS + 288;
    public static final int rscFnIMSUM = rscFnABS + 289;
    public static final int rscFnOCT2BIN = rscFnABS + 290;
    public static final int rscFnOCT2DEC = rscFnABS + 291;
    public static final int rscFnOCT2HEX = rscFnABS + 292;
    public static final int rscFnACCRINT = rscFnABS + 293;
    public static final int rscFnACCRINTM = rscFnABS + 294;
    public static final int rscFnAMORDEGRC = rscFnABS + 295;
    public static final int rscFnAMORLINC = rscFnABS + 296;
    public static final int rscFnCOUPDAYBS = rscFnABS + 297;
    public static final int rscFnCOUPDAYS = rscFnABS + 298;
    public static final int rscFnCOUPDAYSNC = rscFnABS + 299;
    public static final int rscFnCOUPNCD = rscFnABS + 300;
    public static final int rscFnCOUPNUM = rscFnABS + 301;
    public static final int rscFnCOUPPCD = rscFnABS + 302;
    public static final int rscFnCUMIPMT = rscFnABS + 303;
    public static final int rscFnCUMPRINC = rscFnABS + 304;
    public static final int rscFnDISC = rscFnABS + 305;
    public static final int rscFnDOLLARDE = rscFnABS + 306;
    public static final int rscFnDOLLARFR = rscFnABS + 307;
    public static final int rscFnDURATION = rscFnABS + 308;
    public static final int rscFnEFFECT = rscFnABS + 309;
    public static final int rscFnFVSCHEDULE = rscFnABS + 310;
    public static final int rscFnINTRATE = rscFnABS + 311;
    public static final int rscFnMDURATION = rscFnABS + 312;
    public static final int rscFnNOMINAL = rscFnABS + 313;
    public static final int rscFnODDFPRICE = rscFnABS + 314;
    public static final int rscFnODDFYIELD = rscFnABS + 315;
    public static final int rscFnODDLPRICE = rscFnABS + 316;
    public static final int rscFnODDLYIELD = rscFnABS + 317;
    public static final int rscFnPRICE = rscFnABS + 318;
    public static final int rscFnPRICEDISC = rscFnABS + 319;
    public static final int rscFnPRICEMAT = rscFnABS + 320;
    public static final int rscFnRECEIVED = rscFnABS + 321;
    public static final int rscFnTBILLEQ = rscFnABS + 322;
    public static final int rscFnTBILLPRICE = rscFnABS + 323;
    public static final int rscFnTBILLYIELD = rscFnABS + 324;
    public static final int rscFnXIRR = rscFnABS + 325;
    public static final int rscFnXNPV = rscFnABS + 326;
    public static final int rscFnYIELD = rscFnABS + 327;
    public static final int rscFnYIELDDISC = rscFnABS + 328;
    public static final int rscFnYIELDMAT = rscFnABS + 329;
    public static final int rscFnISEVEN = rscFnABS + 330;
    public static final int rscFnISODD = rscFnABS + 331;
    public static final int rscFnFACTDOUBLE = rscFnABS + 332;
    public static final int rscFnGCD = rscFnABS + 333;
    public static final int rscFnLCM = rscFnABS + 334;
    public static final int rscFnMROUND = rscFnABS + 335;
    public static final int rscFnMULTINOMIAL = rscFnABS + 336;
    public static final int rscFnQUOTIENT = rscFnABS + 337;
    public static final int rscFnRANDBETWEEN = rscFnABS + 338;
    public static final int rscFnSERIESSUM = rscFnABS + 339;
    public static final int rscFnSQRTPI = rscFnABS + 340;
    public static final int rscFnSQL_REQUEST = rscFnABS + 341;
    /**
     * Last id in the run: offset 342, value 1073741824 + 342 = 1073742166.
     */
    public static final int rscFnEUROCONVERT = rscFnABS + 342;
    /**
     * The array is protected static final, so the reference cannot be reassigned. Its elements can
     * still be written by code in this package or in a subclass, because final does not freeze
     * array contents.
     */
    protected static final String s_baseRscNames[] = new String[]{"", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", ""};
    /**
     * Declared with an empty initializer, so its length is 0 and a loop over it runs zero times.
     */
    protected static final String s_baseCtlNames[] = new String[]{
    };
    /**
     * The string table behind getResourceData, indexed by whatever getRscIndex returns. Being
     * private, only methods in this class reach it, so each entry's position must stay in step
     * with the ids that getRscIndex maps onto it.
     */
    private static final String s_data[] = new String[]{"", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", "", "",
            "", "", ""};
    /**
     * Taken once, when the class initializes, and fixed for the rest of the run. The constructor
     * passes it to RscBase and getResources passes it to group.getLocaleObj, so both see the same
     * type number. Static initializers run in textual order, so this is set before s_cache is
     * built.
     */
    private static int s_nObjType = LocaleObj.getNextObjType();
    /**
     * Shared by every Group and every thread. Each read and each add in getResources happens
     * inside synchronized (s_cache), which makes the cache object itself the lock.
     */
    private static LocaleObjCache s_cache = new LocaleObjCache(4);
    /**
     * Filled the first time getResources misses the cache and creates an instance. Only the shown
     * code inside the s_cache lock touches it. If classForName throws, the assignment never
     * completes, so the field stays null and the next miss tries the lookup again.
     */
    static Class resourcesClass;

    /**
     * Returns the table string for one id, or null when getRscIndex reports a negative index for
     * it. The same instance method serves every locale, since s_data is static.
     */
    public String getResourceData(int id) {

        // The base passed here equals rscFnABS, so the lookup is made against the same starting
        // value the constants are built from. For example, rscFnACOS is 1073741825, one above that
        // base.
        int rscIndex = getRscIndex(id, 1073741824);
        // A negative index becomes null rather than an exception. A non-negative index at or past
        // s_data.length would throw ArrayIndexOutOfBoundsException, so the ids that getRscIndex
        // accepts must stay within the table.
        return rscIndex >= 0 ? s_data[rscIndex] : null;
    }

    /**
     * Public no-argument constructor. getResources calls it directly as the fallback when creating
     * a localized instance fails, and then sets the locale on the result.
     */
    public Resources() {
        // Every instance carries the same type number: the one getResources passes to
        // group.getLocaleObj when looking for an existing object.
        super(s_nObjType);
    }

    /**
     * Convenience form. A non-null group supplies its own UI locale. A null group passes 0, which
     * the two-argument form replaces with Locale.getDefault(), and it also skips both the Group
     * lookup and the Group registration.
     */
    public static Resources getResources(Group group) {
        return getResources(group, (group != null ? group.getUILocale() : 0));
    }

    /**
     * Looks in three places in order: the Group's own objects, then the shared s_cache, then
     * creation of a new instance. It takes no Group lock itself, so a caller that needs the Group
     * held across the call should use lockAndGetResources.
     */
    public static Resources getResources(Group group, int lcidUI) {

        // 0 stands for no chosen locale. For example, getResources(null) arrives here with 0 and
        // continues with whatever Locale.getDefault() returns, so that value keys both the Group
        // lookup and the cache.
        if (lcidUI == 0)
            lcidUI = Locale.getDefault();
        Resources resources = null;
        LocaleObj localeobj = null;
        // The Group's own copy wins. It is looked up by this class's object type and the resolved
        // locale, and this lookup happens outside the s_cache lock.
        localeobj = group != null ? group.getLocaleObj(s_nObjType, 0, lcidUI) : null;
        // Only when the Group has nothing for this type and locale does the shared cache come into
        // play. A Group hit skips the cache entirely.
        if (localeobj == null) {

            // The lock covers the check, the creation and the add as one step. Two threads that
            // miss for the same locale therefore do not both build an object and both add it from
            // this block.
            synchronized (s_cache) {

                // Queried with the same (0, lcidUI) pair the Group lookup uses, but this cache is
                // shared across all Groups, so one Group can pick up an object first built for
                // another.
                localeobj = s_cache.get(0, lcidUI);
                if (localeobj == null) {
                    try {
                        // Creation goes through s_featureClassGroup with a Class object. The
                        // ternary reuses resourcesClass if it is set, and otherwise assigns it
                        // from classForName as a side effect of the same expression, which keeps
                        // that assignment inside the s_cache lock.
                        resources = (Resources) s_featureClassGroup.createLocalizedInstance(((resourcesClass != null) ? resourcesClass : (resourcesClass = classForName(""))), lcidUI);
                    } catch (Throwable throwable) {
                        // fall back to the default resources
                        resources = new Resources();
                    }
                    // Set before the object goes into the cache, so the stored object carries the
                    // requested locale. This matters for the fallback instance, which the
                    // no-argument constructor builds without any locale.
                    resources.m_lcidUI = lcidUI;
                    // The fallback from a failed creation is added exactly like a localized
                    // instance. Either way, the cache receives an object tagged with this locale.
                    s_cache.add(resources);
                } else {
                    // Cache hit: the object already cached for this locale is returned as is, and
                    // no creation is attempted.
                    resources = (Resources) localeobj;
                }
            }
            // Registration with the Group happens after the s_cache lock is released. It applies
            // whether the object was just built or came from the cache, so the Group is handed the
            // object either way.
            if (group != null)
                group.addLocaleObj(resources);
        } else {
            // Group hit: the cast relies on the Group having returned an object registered under
            // this class's type number.
            resources = (Resources) localeobj;
        }
        // Returns whichever object the Group, the cache or the creation step produced for the
        // resolved locale.
        return resources;
    }

    /**
     * Holds the Group lock for the whole lookup, including any cache work and the registration
     * with the Group. group must not be null, because getLock is called on it before anything
     * else.
     */
    public static Resources lockAndGetResources(Group group) {
        group.getLock();
        try {
            // Reads the UI locale while the lock is held, so the locale used matches the locked
            // state of the Group.
            return getResources(group, group.getUILocale());
        } finally {
            // Runs in finally, so the lock is released even when getResources throws, and a failed
            // lookup cannot leave the Group locked.
            group.releaseLock();
        }
    }

    /**
     * Same locking as the one-argument form, but with a caller-chosen locale. Passing 0 still
     * resolves to Locale.getDefault() inside getResources.
     */
    public static Resources lockAndGetResources(Group group, int lcidUI) {
        group.getLock();
        // The try starts only after getLock returns, so finally releases only a lock this call
        // actually acquired.
        try {
            return getResources(group, lcidUI);
        } finally {
            group.releaseLock();
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the method
     * needs no throws clause. In getResources, the catch of Throwable absorbs that error and falls
     * back to new Resources().
     */
    static Class classForName(String className) {
        try {
            // Class.forName loads and initializes the named class using the caller's class loader.
            // It throws ClassNotFoundException when no class of that name can be found.
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Only the message of the original exception is carried over. The cause is not
            // attached to the new error.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
