/*
 * Holds resource and control ids for a UI class group, with name tables and string data indexed by
 * position, and returns one shared instance per UI locale. getResourceData turns an id into a
 * position within the range starting at rscOperators. getResources resolves an instance through
 * the Group, then a static cache under lock, and finally by creating a localized subclass, falling
 * back to this base class on any failure. Localized subclasses map their own id ranges onto these
 * name tables.
 */
package com.f1j.stdgui.engine.ss;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.UIClassGroup
{
	
	// Class constructor fields
	public final static int rscOperators = 1073741824;
	
    public final static int rscCustomAutoFilterDlg = 1073741825;
    
    public final static int rscTopOrBottom = 1073741826;
    
    public final static int rscItemsOrPercent = 1073741827;
    
    public final static int rscTopTenAutoFilterDlg = 1073741828;
    
    public final static int rscBeanDisplayName = 1073741829;
    
    public final static int rscBeanShortDescription = 1073741830;
    
    public final static int rscCustomizerText = 1073741831;
    
    public final static int rscPivotDimFilterDlg = 1073741832;
    
    public final static int rscAreas = 1073741833;
    
    public final static int rscFieldListCtl = 1073741834;
    
    public final static int rscFieldListDlg = 1073741835;

    public final static int rscQueryStatusTitle = 1073741836;
    
    public final static int rscQueryStatusText = 1073741837;

	/**
	 * Names are kept in id order; blank entries still hold their slot so later names keep their
	 * positions, as at position 4 between rscItemsOrPercent and rscBeanDisplayName.
	 */
	protected final static String[] s_baseRscNames = 
		{ // constant values,messageboxes,etc
		"rscOperators", // 0                                (0000) 1073741824
        "rscCustomAutoFilterDlg", // 1                                (0001) 1073741825
        "rscTopOrBottom", // 2                                (0002) 1073741826
        "rscItemsOrPercent", // 3                                (0003) 1073741827
        "", // 4                                (0004) 1073741828
        "rscBeanDisplayName", // 5                                (0005) 1073741829
        "rscBeanShortDescription", // 6                                (0006) 1073741830
        "rscCustomizerText", // 7                                (0007) 1073741831
        "", // 8                                (0008) 1073741832
        "rscAreas", // 9                                (0009) 1073741833
        "rscFieldListCtl", // 10                                (0010) 1073741834
        "rscFieldListDlg", // 11                                (0011) 1073741835
        "rscQueryStatusTitle", // 12                                (0012) 1073741836
        "rscQueryStatusText" // 13                                (0013) 1073741837
		};

	/**
	 * Control ids form a second consecutive range, kept apart from resource ids; Resources_zhs
	 * maps them against its own control range.
	 */
	public final static int ctlShowLabel = 1073872896;
    
    public final static int ctlFilterTitle = 1073872897;
    
    public final static int ctlFirstOperatorList = 1073872898;
    
    public final static int ctlFirstOperandList = 1073872899;
    
    public final static int ctlAndOrPanel = 1073872900;
    
    public final static int ctlAnd = 1073872901;
    
    public final static int ctlOr = 1073872902;
    
    public final static int ctlSecondOperatorList = 1073872903;
    
    public final static int ctlSecondOperandList = 1073872904;
    
    public final static int ctlSingleWildcardLabel = 1073872905;
    
    public final static int ctlMultiWildcardLabel = 1073872906;
    
    public final static int ctlBottomRight = 1073872907;
    
    public final static int ctlOK = 1073872908;
    
    public final static int ctlCancel = 1073872909;
    
    public final static int ctlShow = 1073872910;
    
    public final static int ctlTopOrBottom = 1073872911;
    
    public final static int ctlNumber = 1073872912;
    
    public final static int ctlItemsOrPercent = 1073872913;
    
	public final static int lstPages = 1073872914;
        
        public final static int pnlBottom = 1073872915;
        public final static int ctlInfo = 1073872916;
        public final static int ctlFields = 1073872917;
        public final static int ctlAdd = 1073872918;
        
        public final static int ctlArea = 1073872919;
        public final static int ctlFieldList = 1073872920;
    /**
     * Twenty-five entries, one per control id from ctlShowLabel to ctlFieldList, so ctlFieldList,
     * 24 above ctlShowLabel, sits at position 24; a new control constant needs an entry at its
     * matching position here.
     */
    protected final static String[] s_baseCtlNames =
		{ 
		"ctlShowLabel", // 0                                (0000) 1073872896
        "ctlFilterTitle", // 1                                (0001) 1073872897
        "ctlFirstOperatorList", // 2                                (0002) 1073872898
        "ctlFirstOperandList", // 3                                (0003) 1073872899
        "ctlAndOrPanel", // 4                                (0004) 1073872900
        "", // 5                                (0005) 1073872901
        "", // 6                                (0006) 1073872902
        "ctlSecondOperatorList", // 7                                (0007) 1073872903
        "ctlSecondOperandList", // 8                                (0008) 1073872904
        "ctlSingleWildcardLabel", // 9                                (0009) 1073872905
        "ctlMultiWildcardLabel", // 10                                (0010) 1073872906
        "ctlBottomRight", // 11                                (0011) 1073872907
        "", // 12                                (0012) 1073872908
        "ctlCancel", // 13                                (0013) 1073872909
        "", // 14                                (0014) 1073872910
        "ctlTopOrBottom", // 15                                (0015) 1073872911
        "ctlNumber", // 16                                (0016) 1073872912
            "ctlItemsOrPercent", // 17                                (0017) 1073872913
            "lstPages", // 18                                (0018) 1073872914
            "pnlBottom",
            "",
            "ctlFields",
            
            "",
            "",
            "ctlFieldList"
		};

	/**
	 * One entry per resource id in the same order as s_baseRscNames, fourteen in all.
	 */
	private static final String[] s_data = 
	{ // constant values,messageboxes,etc
	"", //rscOperators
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
	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4); 
	
	/**
	 * @param nResId resource constant
	 * @return resource String or null if not found.
	 */
	public String getResourceData(int nResId)
	{
		// A negative index means the id is outside this range, so null is returned instead of
		// reading the array.
		int nIndex = getRscIndex(nResId, rscOperators);
		return nIndex < 0 ? null : s_data[nIndex];
	}
	
	public Resources()
	{
		super(s_nObjType);
	}

	public static Resources getResources(Group g)
	{
		return getResources(g, g == null ? 0 : g.getUILocale());
	}

	public static Resources getResources(Group g, int lcidUI)
	{
		// Zero means no locale was chosen, so the process default is used; both the Group lookup
		// and the static cache are then keyed by a real locale id.
		if (lcidUI == 0)
		{
			lcidUI = Locale.getDefault();
		}

		Resources r = null;
		// A null Group skips the per-group lookup and goes straight to the shared cache.
		LocaleObj o = (g == null) ? null : g.getLocaleObj(s_nObjType, 0, lcidUI);
		if (o == null)
		{
			// The lock keeps two threads that miss on the same locale from each building and
			// adding an instance.
			synchronized(s_cache)
			{
				o = s_cache.get(0, lcidUI);
				if (o == null)
	            {
					try
					{
						// The subclass is loaded on the first miss and kept in resourcesClass; the
						// assignment happens inside the cache lock.
						r = (Resources) s_uiClassGroup.createLocalizedInstance(
						        (resourcesClass == null) ? resourcesClass = loadClass("") : resourcesClass, lcidUI);
					}
					catch (Throwable t)
					{
						// Any failure, including the NoClassDefFoundError raised by loadClass,
						// yields a base instance, which is still cached, so that locale is not
						// retried.
						r = new Resources();
					}
					// The requested locale is recorded on the instance before it is cached and
					// shared.
					r.m_lcidUI = lcidUI;
					s_cache.add(r);
				}
				else
				{
					r = (Resources) o;
				}
			}
			// Runs after a fresh build and after a static-cache hit alike, outside the cache lock,
			// so the Group answers later calls for this locale itself.
			if (g != null)
				g.addLocaleObj(r);
		}
		else
		{
			r = (Resources) o;
		}
		return r;
	}
	
	public static Resources lockAndGetResources(Group g)
	{
		// g must be non-null, since getLock is called on it directly; the finally releases the
		// lock even when the lookup throws.
		g.getLock();
		try
		{
			return getResources(g, g.getUILocale());
		}
		finally
		{
			g.releaseLock();
		}
	}

	public static Resources lockAndGetResources(Group g, int lcid)
	{
		g.getLock();
		try
		{
			return getResources(g, lcid);
		}
		finally
		{
			g.releaseLock();
		}
	}

	static Class resourcesClass = null;

	static Class loadClass(String name) {
	    try {
	        // A missing class is rethrown as NoClassDefFoundError, an Error, which the Throwable
	        // catch in getResources still traps.
	        return Class.forName(name);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
