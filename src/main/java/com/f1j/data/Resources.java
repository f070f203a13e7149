package com.f1j.data;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Holds the base resource strings of the data sources. A localized instance is created for each
 * UI locale and cached.
 */
public class Resources extends RscBase implements RscBase.FeatureClassGroup {
    public static final int rscBase = 1073741824;
    /** The JDBC driver class could not be instantiated. */
    public static final int rscDriverInstantiation = rscBase + 43;
    /** The JDBC driver class could not be accessed. */
    public static final int rscDriverAccess = rscBase + 44;
    /** The JDBC driver class was not found. */
    public static final int rscDriverNotFound = rscBase + 45;
    /** A data range would be placed over another one. */
    public static final int rscPlacementCollision = rscBase + 46;
    /** A change takes in only part of a data range. */
    public static final int rscPartialChange = rscBase + 47;

    private static final String s_data[] = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    private static int s_nObjType = LocaleObj.getNextObjType();
    private static LocaleObjCache s_cache = new LocaleObjCache(4);
    static Class resourcesClass;

    public String getResourceData(int id) {
        int rscIndex = getRscIndex(id, rscBase);
        return rscIndex >= 0 && rscIndex < s_data.length ? s_data[rscIndex] : null;
    }

    public Resources() {
        super(s_nObjType);
    }

    public static Resources getResources(Group group) {
        return getResources(group, (group != null ? group.getUILocale() : 0));
    }

    public static Resources getResources(Group group, int lcidUI) {
        if (lcidUI == 0)
            lcidUI = Locale.getDefault();
        Resources resources = null;
        LocaleObj localeobj = group != null ? group.getLocaleObj(s_nObjType, 0, lcidUI) : null;
        if (localeobj == null) {
            synchronized (s_cache) {
                localeobj = s_cache.get(0, lcidUI);
                if (localeobj == null) {
                    try {
                        resources = (Resources) s_featureClassGroup.createLocalizedInstance(((resourcesClass != null) ? resourcesClass : (resourcesClass = classForName("com.f1j.data.Resources"))), lcidUI);
                    } catch (Throwable throwable) {
                        // fall back to the default resources
                        resources = new Resources();
                    }
                    resources.m_lcidUI = lcidUI;
                    s_cache.add(resources);
                } else {
                    resources = (Resources) localeobj;
                }
            }
            if (group != null)
                group.addLocaleObj(resources);
        } else {
            resources = (Resources) localeobj;
        }
        return resources;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
