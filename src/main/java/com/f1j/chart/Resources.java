package com.f1j.chart;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Resource table for chart elements, formats, trend line types and undo actions. It pairs each int
 * id declared here with its name string in s_baseRscNames.
 *
 *  Holds the string table of the chart package. Localized variants are
 *  resolved at runtime through the LocaleObj mechanism and cached per UI
 *  locale.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup
{
    /**
     * Resource ids for this chart group run without gaps from 0x40000000 upward, so the low bits
     * of each id work as an offset into s_baseRscNames. A new id has to take the next free value
     * after 0x4000004c and have its name added at the end of s_baseRscNames.
     */
    public static final int rscSeriesFormat = 0x40000000;
    public static final int rscPointFormat = 0x40000001;
    public static final int rscPointValueFormat = 0x40000002;
    public static final int rscMoveFormat = 0x40000003;
    public static final int rscResizeFormat = 0x40000004;
    public static final int rscDataLabelFormat = 0x40000005;
    public static final int rscTrendLineFormat = 0x40000006;
    public static final int rscTrendLineTipFormat = 0x40000007;
    public static final int rscErrorBarsFormat = 0x40000008;
    public static final int rscChart = 0x40000009;
    public static final int rscPlot = 0x4000000a;
    public static final int rscChartTitle = 0x4000000b;
    public static final int rscLegend = 0x4000000c;
    public static final int rscLegendItem = 0x4000000d;
    public static final int rscDataLabel = 0x4000000e;
    public static final int rscDropLines = 0x4000000f;
    public static final int rscSeriesLines = 0x40000010;
    public static final int rscHighLowLines = 0x40000011;
    public static final int rscMajorGridLines = 0x40000012;
    public static final int rscMinorGridLines = 0x40000013;
    public static final int rscDataLabelLines = 0x40000014;
    public static final int rscValueAxis = 0x40000015;
    public static final int rscCategoryAxis = 0x40000016;
    public static final int rscCategoryLabels = 0x40000017;
    public static final int rscSeriesAxis = 0x40000018;
    public static final int rscTimeAxis = 0x40000019;
    public static final int rscAxisTitle = 0x4000001a;
    public static final int rscUpBars = 0x4000001b;
    public static final int rscDownBars = 0x4000001c;
    public static final int rscInvalidData = 0x4000001d;
    public static final int rscNoData = 0x4000001e;
    public static final int rscLinear = 0x4000001f;
    public static final int rscPolynomial = 0x40000020;
    public static final int rscExponential = 0x40000021;
    public static final int rscLogarithmic = 0x40000022;
    public static final int rscPower = 0x40000023;
    public static final int rscMovingAverage = 0x40000024;
    public static final int rscPieSlice = 0x40000025;
    public static final int rscFloor = 0x40000026;
    public static final int rscWalls = 0x40000027;
    public static final int rscOther = 0x40000028;
    public static final int rscPTFieldCat = 0x40000029;
    public static final int rscPTFieldData = 0x4000002a;
    public static final int rscPTFieldPage = 0x4000002b;
    public static final int rscPTFieldSeries = 0x4000002c;
    /**
     * The undo ids below sit in the same numeric range and the same name table as the element ids,
     * so they must follow the same ordering rule.
     */
    public static final int rscUndoFormatChart = 0x4000002d;
    public static final int rscUndoClear = 0x4000002e;
    public static final int rscUndoAddTrendLine = 0x4000002f;
    public static final int rscUndoRemoveTrendLine = 0x40000030;
    public static final int rscUndoUnExplode = 0x40000031;
    public static final int rscUndoChangePosition = 0x40000032;
    public static final int rscUndoAutoLayout = 0x40000033;
    public static final int rscUndoReset = 0x40000034;
    /**
     * The twelve custom text slots (0x40000035 to 0x40000040) are followed directly by twelve
     * custom XML slots (0x40000041 to 0x4000004c). Adding a text slot here shifts every XML id
     * after it, and their names in s_baseRscNames must shift to match.
     */
    public static final int rscCustomText0 = 0x40000035;
    public static final int rscCustomText1 = 0x40000036;
    public static final int rscCustomText2 = 0x40000037;
    public static final int rscCustomText3 = 0x40000038;
    public static final int rscCustomText4 = 0x40000039;
    public static final int rscCustomText5 = 0x4000003a;
    public static final int rscCustomText6 = 0x4000003b;
    public static final int rscCustomText7 = 0x4000003c;
    public static final int rscCustomText8 = 0x4000003d;
    public static final int rscCustomText9 = 0x4000003e;
    public static final int rscCustomText10 = 0x4000003f;
    public static final int rscCustomText11 = 0x40000040;
    public static final int rscCustomXML0 = 0x40000041;
    public static final int rscCustomXML1 = 0x40000042;
    public static final int rscCustomXML2 = 0x40000043;
    public static final int rscCustomXML3 = 0x40000044;
    public static final int rscCustomXML4 = 0x40000045;
    public static final int rscCustomXML5 = 0x40000046;
    public static final int rscCustomXML6 = 0x40000047;
    public static final int rscCustomXML7 = 0x40000048;
    public static final int rscCustomXML8 = 0x40000049;
    public static final int rscCustomXML9 = 0x4000004a;
    public static final int rscCustomXML10 = 0x4000004b;
    public static final int rscCustomXML11 = 0x4000004c;
    /**
     * Names listed in the same order as the rsc constants: each name's array index equals its
     * constant minus 0x40000000, so rscSeriesFormat is at index 0 and rscCustomXML11 (0x4000004c)
     * is at index 76, giving 77 entries. Inserting, removing or reordering a constant without
     * making the same change here pairs later ids with the wrong names.
     */
    protected static final String s_baseRscNames[] = { "rscSeriesFormat", "rscPointFormat", "rscPointValueFormat",
	    "rscMoveFormat", "rscResizeFormat", "rscDataLabelFormat", "rscTrendLineFormat", "rscTrendLineTipFormat",
	    "rscErrorBarsFormat", "rscChart", "rscPlot", "rscChartTitle", "rscLegend", "rscLegendItem", "rscDataLabel",
	    "rscDropLines", "rscSeriesLines", "rscHighLowLines", "rscMajorGridLines", "rscMinorGridLines",
	    "rscDataLabelLines", "rscValueAxis", "rscCategoryAxis", "rscCategoryLabels", "rscSeriesAxis", "rscTimeAxis",
	    "rscAxisTitle", "rscUpBars", "rscDownBars", "rscInvalidData", "rscNoData", "rscLinear", "rscPolynomial",
	    "rscExponential", "rscLogarithmic", "rscPower", "rscMovingAverage", "rscPieSlice", "rscFloor", "rscWalls",
	    "rscOther", "rscPTFieldCat", "rscPTFieldData", "rscPTFieldPage", "rscPTFieldSeries", "rscUndoFormatChart",
	    "rscUndoClear", "rscUndoAddTrendLine", "rscUndoRemoveTrendLine", "rscUndoUnExplode", "rscUndoChangePosition",
	    "rscUndoAutoLayout", "rscUndoReset", "rscCustomText0", "rscCustomText1", "rscCustomText2", "rscCustomText3",
	    "rscCustomText4", "rscCustomText5", "rscCustomText6", "rscCustomText7", "rscCustomText8", "rscCustomText9",
	    "rscCustomText10", "rscCustomText11", "rscCustomXML0", "rscCustomXML1", "rscCustomXML2", "rscCustomXML3",
	    "rscCustomXML4", "rscCustomXML5", "rscCustomXML6", "rscCustomXML7", "rscCustomXML8", "rscCustomXML9",
	    "rscCustomXML10", "rscCustomXML11" };
    /**
     * No control names are defined for this group, so this array is empty. It is declared anyway
     * so the class supplies both a resource name table and a control name table, even when one has
     * no entries.
     */
    protected static final String s_baseCtlNames[] = {};
	private static final String	s_data[] = {"", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "",
		"", "", "",
		"", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "", "",
		"", "", "",
		"", "", "",
		"", "", "", "",
		"", "", "",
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
		""};

	public String getResourceData(int rscID)
	{
		int index = getRscIndex(rscID, 1073741824);
		return index < 0 ? null : s_data[index];
	}

	// These are used by the base class to localize and cache the resources.
	// @see LocaleObj
	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	/**
	 *  Default constructor used by the LocaleObj mechanism to create a Resources
	 *  instance for this type of object. The object actually used may be a
	 *  localized version, created through the UI class group.
	 */
	public Resources()
	{
		super(s_nObjType);
	}

	/**
	 *  Provides the localized Resources instance for the given Group using the UI
	 *  locale assigned to that Group. A null Group resolves to the default
	 *  locale.
	 *
	 * @param  group  the optional Group to get the Resources object from to be
	 *      able to associate the localization with
	 * @return        a Resources instance with the resources and locale set
	 *      accordingly
	 */
	public static Resources getResources(Group group)
	{
		return getResources(group, group == null ? 0 : group.getUILocale());
	}
	
	/**
	 *  Returns the localized Resources instance to be used for the given Group
	 *  object and UI locale, creating and caching a new instance if no previous
	 *  value exists.
	 *
	 * @param  group  the optional Group to get the Resources object from to be
	 *      able to associate the localization with
	 * @param  lcid   the UI locale needed, or 0 for the default locale
	 * @return        a Resources instance with the resources and locale set
	 *      accordingly
	 */
	public static Resources getResources(Group group, int lcid)
	{
		if (lcid == 0)
			lcid = Locale.getDefault();
		Resources r = null;
		LocaleObj rb = (group == null ? null : group.getLocaleObj(s_nObjType, 0, lcid));
		if (rb == null)
		{
			synchronized(s_cache)
			{
				LocaleObj rbc = s_cache.get(0, lcid);
				if (rbc == null)
				{
					try
					{
						r = (Resources)s_uiClassGroup.createLocalizedInstance(Resources.class, lcid);
					}
					catch (Throwable t)
					{
						// Whatever happens, fall back to the unlocalized resources.
						r = new Resources();
					}
					r.m_lcidUI = lcid;
					s_cache.add(r);
				}
				else
					r = (Resources) rbc;
			}
			if (group != null)
				group.addLocaleObj(r);
		}
		else
			r = (Resources) rb;
		return r;
	}

	/**
	 * This method locks the variables associated with getting the current
	 * locale of the Group and provides a Resources object.
	 *
	 * @param  group  the Group to associate the returned Resources object with
	 * @return        the Resources object
	 */
	public static Resources lockAndGetResources(Group group)
	{
		group.getLock();
		try { return getResources(group, group.getUILocale()); }
		finally { group.releaseLock(); }
	}

	/**
	 * This method locks the variables associated with getting the current
	 * locale of the Group and provides a Resources object for a specific 
	 * locale specified with lcid.
	 *
	 * @param  group  the Group to associate the returned Resources object with
	 * @param  lcid  The locale desired for the returned resource
	 * @return        the Resources object
	 */
	public static Resources lockAndGetResources(Group group, int lcid)
	{
		group.getLock();
		try { return getResources(group, lcid); }
		finally { group.releaseLock(); }
	}
}
