/*
 * Supplies the base table of localized strings, looking each one up by a numeric id that starts at
 * 0x40000000, and hands out one shared instance per UI locale. getResources first asks the Group
 * for an object already attached under this class's object type, then a shared cache guarded by
 * its own lock, and only then builds a localized subclass through the feature class group, falling
 * back to a plain Resources if that fails. Each instance it builds or finds in the cache is also
 * attached to the group, so later calls for that group find it there. Subclasses override
 * getResourceData and combine their own data with the result of this one.
 */
package com.f1j.util.pvt;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

// Base resources; localized subclasses map their own ids onto these
// and combine their data with the base data.
//

public class Resources extends RscBase implements RscBase.FeatureClassGroup
{
//
// Method: getResourceData
//
  public String getResourceData(int id)
  {
    // getRscIndex is given this table's namespace base, 0x40000000, and yields an index into
    // s_data or a negative value when the id does not belong here.
    int index = getRscIndex(id, 0x40000000);

    // A negative index means null rather than an exception, and subclasses treat null as no base
    // data.
    return (index < 0) ? null : s_data[index];
  }


//
// Static
//
  public static final int rscDocFontSerif                 = 0x40000000;
  public static final int rscDocFontSansSerif             = 0x40000001;
  public static final int rscFormatDigit                  = 0x40000002;
  public static final int rscFormatDigitIfNeeded          = 0x40000003;
  public static final int rscFormatDigitOrSpace           = 0x40000004;
  public static final int rscFormatScientific             = 0x40000005;
  public static final int rscFormatPercent                = 0x40000006;
  public static final int rscFormatFraction               = 0x40000007;
  public static final int rscFormatChar                   = 0x40000008;
  public static final int rscFormatString                 = 0x40000009;
  public static final int rscFormatText                   = 0x4000000A;
  public static final int rscFormatFill                   = 0x4000000B;
  public static final int rscFormatSkip                   = 0x4000000C;
  public static final int rscFormatLBracket               = 0x4000000D;
  public static final int rscFormatRBracket               = 0x4000000E;
  public static final int rscFormatYear                   = 0x4000000F;
  public static final int rscFormatMonth                  = 0x40000010;
  public static final int rscFormatDay                    = 0x40000011;
  public static final int rscFormatHour                   = 0x40000012;
  public static final int rscFormatMinute                 = 0x40000013;
  public static final int rscFormatSecond                 = 0x40000014;
  public static final int rscFormatEraName                = 0x40000015;
  public static final int rscFormatEraYear                = 0x40000016;
  public static final int rscFormatFarEastDay             = 0x40000017;
  public static final int rscFormatThaiNumber             = 0x40000018;
  public static final int rscFormatBhuddistYear           = 0x40000019;
  public static final int rscFormatThaiMonth              = 0x4000001A;
  public static final int rscFormatThaiDay                = 0x4000001B;
  public static final int rscFormatThaiYear               = 0x4000001C;
  public static final int rscFormatThaiHour               = 0x4000001D;
  public static final int rscFormatThaiMinute             = 0x4000001E;
  public static final int rscFormatThaiSecond             = 0x4000001F;
  public static final int rscFormatFarEastDigits          = 0x40000020;
  public static final int rscFormatArabicCalendar         = 0x40000021;
  public static final int rscFormatGeneral                = 0x40000022;
  public static final int rscFormatBlack                  = 0x40000023;
  public static final int rscFormatBlue                   = 0x40000024;
  public static final int rscFormatCyan                   = 0x40000025;
  public static final int rscFormatGreen                  = 0x40000026;
  public static final int rscFormatMagenta                = 0x40000027;
  public static final int rscFormatRed                    = 0x40000028;
  public static final int rscFormatWhite                  = 0x40000029;
  public static final int rscFormatYellow                 = 0x4000002A;
  public static final int rscFormatColor                  = 0x4000002B;
  public static final int rscFormatSeparator              = 0x4000002C;
  public static final int rscValueTrue                    = 0x4000002D;
  public static final int rscValueFalse                   = 0x4000002E;
  public static final int rscValueErrorNull               = 0x4000002F;
  public static final int rscValueErrorDiv0               = 0x40000030;
  public static final int rscValueErrorValue              = 0x40000031;
  public static final int rscValueErrorRef                = 0x40000032;
  public static final int rscValueErrorName               = 0x40000033;
  public static final int rscValueErrorNum                = 0x40000034;
  public static final int rscValueErrorNA                 = 0x40000035;

  /**
   * The position of each name matches its id's offset from 0x40000000 in the constants above.
   * Subclasses pair this list with their own names to build namespace maps, so the order and
   * spelling here must stay in step with theirs.
   */
  protected static final String s_baseRscNames[] =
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
   * Base control names, protected so subclasses can pair them with their own control names when
   * building control namespace maps.
   */
  protected static final String s_baseCtlNames[] =
  {
  };

  //----------------------------------------------------------------------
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
  private static int s_nObjType = LocaleObj.getNextObjType();

//
// Static Data Member
//
  private static LocaleObjCache s_cache = new LocaleObjCache(4);

//
// Constructor
//
  public Resources()
  {
    // Every instance, including subclass instances built through their implicit super call,
    // carries the same object type, which is the key getResources uses to find it in a Group.
    super(s_nObjType);
  }

//
// Method: getResources
//
  public static Resources getResources(Group group)
  {
    // A null group skips getUILocale and passes 0, which the two-argument overload turns into the
    // default locale.
    return getResources(group, (group == null) ? 0 : group.getUILocale() );
  }

//
// Method: getResources
//
  public static Resources getResources(Group group, int lcid)
  {
      // For example, getResources(null) arrives here with lcid 0 and continues with
      // Locale.getDefault().
      if (lcid == 0)
          lcid = Locale.getDefault();

	Resources resources;
	Resources localCopy = null;

	// With no group the group lookup is skipped and the cache is consulted directly.
	LocaleObj obj = (group == null ) ? null : group.getLocaleObj(s_nObjType, 0, lcid);
  
	if (obj == null)
	{
	  // The cache lookup and the add that may follow share one lock, so two threads asking for the
	  // same locale at once do not each build and cache a separate instance.
	  synchronized (s_cache)
	  {
			obj = s_cache.get(0, lcid);
  
			if (obj == null)
			{
		  try
		  {
            // The class object is loaded once and kept; this runs under the cache lock, so only
            // one thread sets it.
            if (resourcesClass == null)
                resourcesClass = classForName("com.f1j.util.pvt.Resources");
            
            // Any Throwable here, including the NoClassDefFoundError from classForName, falls
            // through to the base class.
            localCopy = (Resources)s_featureClassGroup.createLocalizedInstance(resourcesClass, lcid);
		  }
		  catch (Throwable e)
		  {
			// The fallback still works as a resource table, with only the base data.
			localCopy = new Resources();
		  }
  
		  // The locale is stamped on the instance before caching so that later cache lookups for
		  // this lcid match it.
		  localCopy.m_lcidUI = lcid;
		  s_cache.add(localCopy);
			}
			else
			{
		  localCopy = (Resources)obj;
			}
	  }
  
	  // Attaching happens outside the cache lock, both for a new instance and for a cache hit.
	  if (group != null)
	  {
			group.addLocaleObj(localCopy);
	  }

	  resources = localCopy;
	}
	else
	{
	  resources = (Resources)obj;
	}
  
	return resources;
  }
  
//
// Method: lockAndGetResources
//    Looks up the resources while holding the group's lock.
//
  public static Resources lockAndGetResources(Group group)
  {
	// The group must not be null here: its lock is taken before anything else, and the finally
	// block releases it even if the lookup throws.
	group.getLock();
	try
	{
	  // Passing the group's UI locale explicitly gives the same result as the one-argument
	  // getResources, but with the group locked for the whole lookup.
	  return getResources(group, group.getUILocale());
	}
	finally
	{
	  group.releaseLock();
	}
  }
  
//
// Method: lockAndGetResources
//    Same as above, but for the given UI locale.
//
  public static Resources lockAndGetResources(Group group, int lcid)
  {
	group.getLock();
	try
	{
	  return getResources(group, lcid);
	}
	finally
	{
	  group.releaseLock();
	}
  }
  
  /**
   * Lazily loaded class of this type, handed to createLocalizedInstance; it stays null until the
   * first cache miss.
   */
  static Class resourcesClass;
          static Class classForName(String s)
        {
            try
            {
                return Class.forName(s);
            }
            catch (ClassNotFoundException x)
            {
                // Rethrowing as an Error lets callers skip a throws clause; getResources catches
                // it as a Throwable and falls back.
                throw new NoClassDefFoundError( x.getMessage());
            }
        }
}
