/*
 * Supplies locale-specific strings for the resource range that starts at rscDefaultWorkbookName,
 * and hands out one shared instance per UI locale. getResources checks the Group's own locale
 * objects first, then a static cache guarded by its own lock, and only then builds a localized
 * subclass, falling back to a plain Resources if that fails. The lockAndGetResources variants run
 * the same lookup while holding the Group's lock.
 */
package com.f1j.stdgui.designer.pvt;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.FeatureClassGroup
{
	// Class constructor fields/methods
	public final static int rscDefaultWorkbookName = 1073741824;

	protected final static String[] s_baseRscNames = 
		{ // constant values,messageboxes,etc
		"",
		};
	
	protected final static String[] s_baseCtlNames =  new String[0];

	private static final String[] s_data = 
	{ // constant values,messageboxes,etc
	"", //rscDefaultWorkbookName				"1073741824"
	};
	
	// Feature Fields
	private static int s_nObjType = LocaleObj.getNextObjType();
	/**
	 * Process-wide cache shared by all Groups; it is also the monitor that makes the
	 * check-then-create in getResources atomic.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache(4); 
	
	/**
	 * @param nResId resource constant
	 * @return resource String or null if not found.
	 */
	public String getResourceData(int nResId)
	{
		int nIndex = getRscIndex(nResId, rscDefaultWorkbookName);
		return nIndex < 0 ? null : s_data[nIndex];
	}
	
	public Resources()
	{
		// Every instance, subclasses included, is registered under this one type id, which is what
		// Group.getLocaleObj is queried with.
		super(s_nObjType);
	}

	public static Resources getResources(Group g)
	{
		return getResources(g, g == null ? 0 : g.getUILocale());
	}

	public static Resources getResources(Group g, int lcidUI)
	{
		if (lcidUI == 0)
		{
			lcidUI = Locale.getDefault();
		}

		Resources r = null;
		LocaleObj o = (g == null) ? null : g.getLocaleObj(s_nObjType, 0, lcidUI);
		if (o == null)
		{
			synchronized(s_cache)
			{
				o = s_cache.get(0, lcidUI);
				if (o == null)
	            {
					try
					{
						r = (Resources) s_featureClassGroup.createLocalizedInstance(
						        (resourcesClass == null) ? resourcesClass = loadClass("") : resourcesClass, lcidUI);
					}
					catch (Throwable t)
					{
						r = new Resources();
					}
					r.m_lcidUI = lcidUI;
					s_cache.add(r);
				}
				else
				{
					r = (Resources) o;
				}
			}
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
	        return Class.forName(name);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}
}
