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
    /**
     * Names and pictures of the range wizard's layouts (the ids their classes in
     * com.f1j.data.wizard.layout pass on) and of its style.
     */
    public static final int rscLayoutSimple = rscBase + 0;
    public static final int imgLayoutSimple = rscBase + 1;
    public static final int rscLayoutStepped = rscBase + 2;
    public static final int imgLayoutStepped = rscBase + 3;
    public static final int rscLayoutBlock = rscBase + 4;
    public static final int imgLayoutBlock = rscBase + 5;
    public static final int rscLayoutOutline = rscBase + 6;
    public static final int imgLayoutOutline = rscBase + 7;
    public static final int rscLayoutAlignLeft = rscBase + 8;
    public static final int imgLayoutAlignLeft = rscBase + 9;
    public static final int rscLayoutAlignRight = rscBase + 10;
    public static final int imgLayoutAlignRight = rscBase + 11;
    public static final int rscStylePlain = rscBase + 12;
    public static final int imgStylePlain = rscBase + 13;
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
