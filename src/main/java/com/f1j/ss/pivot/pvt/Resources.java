/*
 * Supplies pivot-table resource strings by integer id and hands out one shared instance per UI
 * locale. getResources first asks the owning Group for an instance it already holds. If there is
 * none, it checks a synchronized static cache, and only then creates a localized instance, falling
 * back to the base class on any failure. The lockAndGetResources variants wrap that same lookup in
 * the group's lock. getResourceData turns an id into an index into s_data.
 */
package com.f1j.ss.pivot.pvt;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.FeatureClassGroup {

    /**
     * Looks up the id in this class's own id range, which starts at the value of rscDefaultField;
     * a negative index means the id is not in this table and yields null, which subclasses rely on
     * to detect a missing entry.
     */
    public String getResourceData(int id) {
        int i = getRscIndex(id, 1073741824);
        return i < 0 ? null : s_data[i];
    }

    /**
     * Registers the instance under the object type number reserved for this class at class load,
     * the same key used for the group and cache lookups.
     */
    public Resources() {
        super(s_nObjType);
    }

    public static Resources getResources(Group obj) {
        // A null group is looked up with locale 0, which the two-argument overload replaces with
        // the default locale.
        return getResources(obj, obj == null ? 0 : obj.getUILocale());
    }

    public static Resources getResources(Group obj, int lcidUI) {
        // Zero means no locale was chosen; e.g. a group whose UI locale is 0 gets the default
        // locale's instance.
        if (lcidUI == 0)
            lcidUI = Locale.getDefault();
        Resources resources;
        // An instance already attached to the group wins and skips the shared cache entirely.
        LocaleObj instance = obj == null ? null : obj.getLocaleObj(s_nObjType, 0, lcidUI);
        if (instance == null) {
            // Locking on the cache makes the check, create and add steps atomic, so two threads
            // asking for the same locale end up sharing one instance.
            synchronized (s_cache) {
                LocaleObj cached = s_cache.get(0, lcidUI);
                if (cached == null) {
                    try {
                        // Creation goes through the feature class group with this class and the
                        // locale, so the result may be a locale-specific subclass; the Class
                        // object is loaded once and kept in resourcesClass.
                        resources = (Resources) s_featureClassGroup.createLocalizedInstance(
                                resourcesClass == null ? (resourcesClass =
                                        loadClass("com.f1j.ss.pivot.pvt.Resources")) : resourcesClass, lcidUI);
                    } catch (Throwable throwable) {
                        // Any failure, including the NoClassDefFoundError thrown by loadClass,
                        // falls back to the base table instead of propagating.
                        resources = new Resources();
                    }
                    // The locale is set before caching so that later cache lookups for this locale
                    // can match the instance.
                    resources.m_lcidUI = lcidUI;
                    s_cache.add(resources);
                } else {
                    resources = (Resources) cached;
                }
            }
            // Attaching the instance to the group lets the next call for this group take the fast
            // path without touching the cache lock.
            if (obj != null)
                obj.addLocaleObj(resources);
        } else {
            resources = (Resources) instance;
        }
        return resources;
    }

    /**
     * Unlike getResources, this needs a non-null group because the lock is taken on it; the
     * finally block releases the lock even if the lookup throws.
     */
    public static Resources lockAndGetResources(Group obj) {
        obj.getLock();
        Resources resources;
        try {
            resources = getResources(obj, obj.getUILocale());
        } finally {
            obj.releaseLock();
        }
        return resources;
    }

    /**
     * Same as above but with an explicit locale, where 0 still means the default locale.
     */
    public static Resources lockAndGetResources(Group obj, int lcidUI) {
        obj.getLock();
        Resources resources;
        try {
            resources = getResources(obj, lcidUI);
        } finally {
            obj.releaseLock();
        }
        return resources;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the load can sit inside
     * an expression.
     */
    static Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * Resource ids are consecutive from this value, one per position of s_baseRscNames.
     */
    public static final int rscDefaultField = 1073741824;

    public static final int rscDefaultFormula = 1073741825;

    public static final int rscMemberBlank = 1073741826;

    public static final int rscDefaultGT = 1073741827;

    public static final int rscEmptyAreaGT = 1073741828;

    public static final int rscMultiDataGT = 1073741829;

    public static final int rscDefaultST = 1073741830;

    public static final int rscCustomST = 1073741831;

    public static final int rscMultiDataST = 1073741832;

    public static final int rscCalculatedField = 1073741833;

    public static final int rscCalculatedItem = 1073741834;

    public static final int rscSolveOrder = 1073741835;

    public static final int rscField = 1073741836;

    public static final int rscItem = 1073741837;

    public static final int rscFormula = 1073741838;

    public static final int rscNote = 1073741839;

    public static final int rscNote1 = 1073741840;

    public static final int rscNote2 = 1073741841;

    public static final int rscNote3 = 1073741842;

    public static final int rscNote4 = 1073741843;

    public static final int rscQtr1 = 1073741844;

    public static final int rscQtr2 = 1073741845;

    public static final int rscQtr3 = 1073741846;

    public static final int rscQtr4 = 1073741847;

    public static final int rscDataString = 1073741848;

    public static final int rscSubtotalAreaTitles = 1073741849;

    public static final int rscSummarySumTitle = 1073741850;

    public static final int rscSummaryCountTitle = 1073741851;

    public static final int rscSummaryAverageTitle = 1073741852;

    public static final int rscSummaryMaxTitle = 1073741853;

    public static final int rscSummaryMinTitle = 1073741854;

    public static final int rscSummaryProductTitle = 1073741855;

    public static final int rscSummaryCountATitle = 1073741856;

    public static final int rscSummaryStdDevTitle = 1073741857;

    public static final int rscSummaryStdDevpTitle = 1073741858;

    public static final int rscSummaryVarTitle = 1073741859;

    public static final int rscSummaryVarpTitle = 1073741860;

    public static final int rscOlapMinutesMask = 1073741861;

    public static final int rscOlapHoursMask = 1073741862;

    public static final int rscOlapDaysMask = 1073741863;

    public static final int rscOlapMonthsMask = 1073741864;

    public static final int rscOlapQuartersMask = 1073741865;

    public static final int rscOlapYearsMask = 1073741866;

    public static final int rscOlapGroupMask = 1073741867;

    /**
     * Position k holds the name of id rscDefaultField + k; e.g. position 4 is rscEmptyAreaGT.
     * Subclasses pass this list when building their id maps to and from this base range.
     */
    protected static final String s_baseRscNames[] = {
        "rscDefaultField", "rscDefaultFormula", "rscMemberBlank", "", "rscEmptyAreaGT", "rscMultiDataGT", "", "", "rscMultiDataST",
        "rscCalculatedField", "rscCalculatedItem", "rscSolveOrder", "rscField", "", "rscFormula", "", "", "", "", "", 
        "", "", "", "", "rscDataString", "rscSubtotalAreaTitles", 
        "rscSummarySumTitle", "rscSummaryCountTitle", "rscSummaryAverageTitle", "rscSummaryMaxTitle", "rscSummaryMinTitle", "rscSummaryProductTitle", 
        "rscSummaryCountATitle", "rscSummaryStdDevTitle", "rscSummaryStdDevpTitle", "rscSummaryVarTitle", "rscSummaryVarpTitle", 
        "rscOlapMinutesMask", "rscOlapHoursMask", "rscOlapDaysMask", "rscOlapMonthsMask", "rscOlapQuartersMask", 
        "rscOlapYearsMask", "rscOlapGroupMask"
    };

    /**
     * The base class has no control names; subclasses still pass this list when they build their
     * control maps.
     */
    protected static final String s_baseCtlNames[] = new String[0];

    /**
     * Indexed by the result of getRscIndex in getResourceData.
     */
    private static final String s_data[] = {
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", ""
    };

    /**
     * Obtained once at class load from LocaleObj and used as this type's key in the constructor
     * and in the group and cache lookups.
     */
    private static int s_nObjType = LocaleObj.getNextObjType();

    /**
     * Shared by all groups; in this class it is used only inside blocks synchronized on itself.
     */
    private static LocaleObjCache s_cache = new LocaleObjCache(4);

    /**
     * Filled on first use by getResources while the cache lock is held.
     */
    static Class resourcesClass;

}
