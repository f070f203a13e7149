/*
 * Supplies per-locale resource objects and caches one instance per UI locale. getResources first
 * asks the group for a locale object, then checks a class-wide cache of four entries under a lock.
 * Only if both miss does it create a localized instance, falling back to a base Resources if
 * creation throws. A new instance is stamped with its locale, added to the cache and registered
 * with the group. The lockAndGetResources variants run the same lookup while holding the group's
 * lock.
 */
package com.f1j.ss.pvt;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.FeatureClassGroup
{
	public static final int rscDefaultSheetName = 1073741824;
	public static final int rscDefaultChartName = 1073741825;
	public static final int rscChartName = 1073741826;

	public String getResourceData(int id)
	{
		// getRscIndex resolves the id within the namespace that starts at this base value; a
		// negative index means the id is not in it, so the result is null.
		int index = getRscIndex(id, 1073741824);
		return (index < 0) ? null : s_data[index];
	}

	protected static final String[] s_baseRscNames = {
			"rscDefaultSheetName",
			"rscDefaultChartName",
			"rscChartName"
	};


	protected static final String[] s_baseCtlNames = {
	};

// data 

	private static final String[] s_data = {
			"", // rscDefaultSheetName
			"",	// rscDefaultChartName
			""	// rscChartName
	};

// class data/methods

	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	public Resources()
	{
		super(s_nObjType);
	}

	public static Resources getResources(Group group, int uiLocale)
	{
		// A zero locale is replaced by the default locale, so the cache and the group are keyed by
		// a real locale.
		if (uiLocale==0)
			uiLocale = Locale.getDefault();
		LocaleObj l = null;
		Resources rsc;

		if (group != null)
			l = group.getLocaleObj(s_nObjType, 0, uiLocale);
		if (l == null) {
			// Holding the cache's lock makes the lookup and the add one step, so two threads
			// asking for the same locale cannot both create and add an instance.
			synchronized(s_cache) {
				l = s_cache.get(0, uiLocale);
				if (l == null) {
					try{
						rsc = (Resources) s_featureClassGroup.createLocalizedInstance(
							(resourcesClass==null?(resourcesClass = classForName("")):resourcesClass), uiLocale);
					}catch(Throwable t){
						// Any throwable during localized creation falls back to a base instance,
						// so this method never returns null.
						rsc = new Resources();
					}
					rsc.m_lcidUI= uiLocale;
					s_cache.add(rsc);
				} else
					rsc = (Resources) l;
			}
			// The group receives the instance whether it is new or taken from the cache, so the
			// group answers the next lookup for this locale.
			if (group != null)
				group.addLocaleObj(rsc);
		} else
			rsc = (Resources) l;

		return rsc;
	}

	public static Resources getResources(Group group)
	{
		int uiLocale;

		if (group == null)
			uiLocale = 0;
		else
			uiLocale = group.getUILocale();

		return getResources(group, uiLocale);
	}

	public static Resources lockAndGetResources(Group group)
	{
		Resources		res;
		group.getLock();
		try {
			res = getResources(group, group.getUILocale());
		} finally {
			// The lock is released in finally, even when the lookup throws.
			group.releaseLock();
		}
		return res;
	}

	public static Resources lockAndGetResources(Group group, int uiLocale)
	{
		Resources		res;
		group.getLock();
		try {
			res = getResources(group, uiLocale);
		} finally {
			group.releaseLock();
		}
		return res;
	}
	/**
	 * Filled lazily on the first creation and reused after that.
	 */
	static Class resourcesClass;
	static Class classForName(String name){
		try {
			return Class.forName(name);
		}catch(java.lang.ClassNotFoundException ex) {
			// The checked exception becomes an error, so the conditional expression that calls
			// this needs no throws clause.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
