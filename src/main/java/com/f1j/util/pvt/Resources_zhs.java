/*
 * Chinese-locale resource table that keeps its own ids in separate namespaces, 0x40010000 for
 * strings and 0x40030000 for controls, and maps them to and from the base namespaces. The
 * constructor registers the four maps built from the paired name lists at class initialization.
 * getResourceData asks the base table first, then its own table, and joins the two strings.
 */
package com.f1j.util.pvt;

public class Resources_zhs extends Resources
{
//
// Constructor
//
  public Resources_zhs()
  {
    // String ids map both ways between local 0x40010000 and base 0x40000000, so a base id can
    // reach the local entry and the reverse.
    addNamespaceMap(s_rscToBase, 0x40010000, 0x40000000);
    addNamespaceMap(s_rscToLocal, 0x40000000, 0x40010000);
    // Control ids use the same scheme between local 0x40030000 and base 0x40020000.
    addNamespaceMap(s_ctlToBase, 0x40030000, 0x40020000);
    addNamespaceMap(s_ctlToLocal, 0x40020000, 0x40030000);
  }

//
// Method: getResourceData
//    Local data, when present, is put in front of the base data.
//
  public String getResourceData(int nKey)
  {
    // The base lookup runs first and may be null when the base table has no entry for the key.
    String sBase = super.getResourceData(nKey);

    int nIndex = getRscIndex(nKey, 0x40010000);
    // This private s_data hides the superclass's array, so the index selects a local string.
    String sLocal = (nIndex < 0) ? null : s_data[nIndex];

    // Local text goes first: local "A" with base "B" gives "AB"; if one side is null the other is
    // returned alone, and null comes back only when both sides are null.
    return (sLocal == null)
                    ? sBase
                    : (sBase == null)
                    ?
                            sLocal
                    :
                            sLocal + sBase;
  }


//
// Static
//
  private static final String s_localRscNames[] =
  {
    "rscDocFontSerif",
    "rscDocFontSansSerif",
    "rscFormatDigit",
    "rscFormatDigitIfNeeded",
    "rscFormatDigitOrSpace",
    "rscFormatScientific",
    "rscFormatPercent",
    "rscFormatFraction",
    "rscFormatChar",
    "rscFormatString",
    "rscFormatText",
    "rscFormatFill",
    "rscFormatSkip",
    "rscFormatLBracket",
    "rscFormatRBracket",
    "rscFormatYear",
    "rscFormatMonth",
    "rscFormatDay",
    "rscFormatHour",
    "rscFormatMinute",
    "rscFormatSecond",
    "rscFormatEraName",
    "rscFormatEraYear",
    "rscFormatFarEastDay",
    "rscFormatThaiNumber",
    "rscFormatBhuddistYear",
    "rscFormatThaiMonth",
    "rscFormatThaiDay",
    "rscFormatThaiYear",
    "rscFormatThaiHour",
    "rscFormatThaiMinute",
    "rscFormatThaiSecond",
    "rscFormatFarEastDigits",
    "rscFormatArabicCalendar",
    "rscFormatGeneral",
    "rscFormatBlack",
    "rscFormatBlue",
    "rscFormatCyan",
    "rscFormatGreen",
    "rscFormatMagenta",
    "rscFormatRed",
    "rscFormatWhite",
    "rscFormatYellow",
    "rscFormatColor",
    "rscFormatSeparator",
    "rscValueTrue",
    "rscValueFalse",
    "rscValueErrorNull",
    "rscValueErrorDiv0",
    "rscValueErrorValue",
    "rscValueErrorRef",
    "rscValueErrorName",
    "rscValueErrorNum",
    "rscValueErrorNA",
  };

  /**
   * Local control names, paired with the base control list to build the control maps below.
   */
  protected static final String s_localCtlNames[] =
  {
  };

  private static final String s_data[] =
  {
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
  };

//
// Static Data Member
//
  private static int[] s_rscToBase   = makeNamespaceMap(s_localRscNames, 0x40010000, s_baseRscNames, 0x40000000);
  /**
   * Static initializers run in textual order, so these maps must stay declared after the name
   * arrays they read; moved above them, makeNamespaceMap would receive null. The base lists are
   * ready because Resources is initialized before this class.
   */
  private static int[] s_rscToLocal  = makeNamespaceMap(s_baseRscNames,  0x40000000, s_localRscNames, 0x40010000);
  private static int[] s_ctlToBase   = makeNamespaceMap(s_localCtlNames, 0x40030000, s_baseCtlNames, 0x40020000);
  private static int[] s_ctlToLocal  = makeNamespaceMap(s_baseCtlNames,  0x40020000, s_localCtlNames, 0x40030000);
}
