/*
 * Supplies the filter dialog's resources under fixed integer ids and finds or builds one instance
 * per UI locale. getResources first asks the Group for an object of this class's type and locale.
 * On a miss it checks a shared static cache and, if still missing, creates a localized instance
 * through the UI class group, falling back to a plain Resources if that throws. The new object is
 * stamped with its locale, cached, and then added to the group so later lookups find it there. The
 * lockAndGetResources variants run the same lookup while holding the group's lock.
 */
package com.f1j.stdgui.ui.ss.filter;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.UIClassGroup {
	public static final int rscAdvancedFilterDlg      = 1073741824;
	protected static final String[] s_baseRscNames = {"rscAdvancedFilterDlg"};
	
	public static final int ctlActionPanel       = 1073872896;
	public static final int ctlFilterInPlace     = 1073872897;
	public static final int ctlFilterCopyTo      = 1073872898;
	public static final int ctlMidPanel          = 1073872899;
	public static final int ctlListLabel         = 1073872900;
	public static final int ctlCriteriaLabel     = 1073872901;
	public static final int ctlCopyToLabel       = 1073872902;
	public static final int ctlListEdit          = 1073872903;
	public static final int ctlCriteriaEdit      = 1073872904;
	public static final int ctlCopyToEdit        = 1073872905;
	public static final int ctlUniqueRecords     = 1073872906;
	public static final int ctlBottomPanel       = 1073872907;
	public static final int ctlOK                = 1073872908;
	public static final int ctlCancel            = 1073872909;
	protected static final String[] s_baseCtlNames = {"ctlActionPanel", "ctlFilterInPlace", "ctlFilterCopyTo", "ctlMidPanel", "ctlListLabel", "ctlCriteriaLabel", "ctlCopyToLabel", "ctlListEdit", "ctlCriteriaEdit", "ctlCopyToEdit", "ctlUniqueRecords", "ctlBottomPanel", "", "ctlCancel"};
	private static final String[] s_data = {""};
		
	/**
	 * Type tag taken once per class load; it is given to the superclass constructor and used as
	 * the key for group lookups, so all instances share it.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4);
	
	public String getResourceData(int nIdx)
	{
		int nResc = getRscIndex(nIdx, rscAdvancedFilterDlg);
		// A negative index from getRscIndex returns null instead of indexing the array.
		return (nResc < 0 ? null : s_data[nResc]);
	}

	public Resources() {
		super(s_nObjType);
	}
	
	public static Resources getResources(Group group)
	{
		return getResources(group, (group == null ? 0 : group.getUILocale()));
	}
	
    public static Resources getResources(Group group, int nUILocale)
    {
        // Zero, which getResources(Group) also passes for a null group, selects the platform
        // default locale.
        if (nUILocale == 0)
            nUILocale = Locale.getDefault();
        LocaleObj res = (group == null ? null : group.getLocaleObj(s_nObjType, 0, nUILocale));
        if (res == null)
        {
			// The check and the add happen under one lock, so concurrent callers for the same
			// locale build at most one instance.
			synchronized (s_cache) {
				res = s_cache.get(0, nUILocale);
				if (res == null)
				{
					try {
						res = (Resources)RscBase.s_uiClassGroup.createLocalizedInstance((resourcesClass == null ? (resourcesClass = classForName("")) : resourcesClass), nUILocale);
					}
					catch (Throwable eNcdf) {
						res = new Resources();
					}
				   ((Resources)res).m_lcidUI = nUILocale;
				   s_cache.add(res);
				}
			}
            // With a null group only the static cache keeps the object.
            if (group != null)
                group.addLocaleObj(res);
        }
        return (Resources)res;
    }

	public static Resources lockAndGetResources(Group group)
    {
        // The lock is taken before the try, so releaseLock runs only once getLock has succeeded.
        group.getLock();
        try {
            return getResources(group, group.getUILocale());
        }
        finally {
            group.releaseLock();
		}
	}

    public static Resources lockAndGetResources(Group group, int nUILocale)
    {
        group.getLock();
        try {
            return getResources(group, nUILocale);
        }
        finally {
            group.releaseLock();
        }
    }
	
	static Class resourcesClass;
	static Class classForName(String sClassName) {
		try {
			return Class.forName(sClassName);
		}
		catch (ClassNotFoundException eCNF) {
			// Turns the checked exception into an Error; inside getResources the Throwable handler
			// catches it.
			throw new NoClassDefFoundError(eCNF.getMessage());
		}
	}
}
