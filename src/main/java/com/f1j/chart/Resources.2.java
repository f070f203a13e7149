package com.f1j.chart;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 *  Holds the string table of the chart package. Localized variants are
 *  resolved at runtime through the LocaleObj mechanism and cached per UI
 *  locale.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup
{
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
