/*
 * Supplies locale-specific strings for pivot-table code and keeps one Resources instance per UI
 * locale. getResources looks first among the group's own locale objects, then in a class-wide
 * cache guarded by its monitor, and only then builds a localized instance, falling back to a plain
 * one on any failure. The result is registered with the group, so later lookups for that group
 * stop at the first step. The lockAndGetResources variants run the same lookup while holding the
 * group's lock, and getResourceData maps an id constant to a slot in the static string table.
 */
package com.f1j.ss.pivot;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.UIClassGroup
{
	/**
	 * Standard static with a convenience method to return an instance of this class Resources for a given group and
	 * locale.
	 */
	public static Resources getResources(Group group)
	{
		// A null group goes straight to locale 0, which the two-argument overload replaces with
		// the default locale.
		return getResources(group, group == null ? 0 : group.getUILocale());
	}

	public static Resources getResources(Group group, int lcidUI)
	{
		// Zero means no UI locale was chosen, so both the cache key and the created instance use
		// the default locale instead.
		if (lcidUI == 0)
		{ // fall back to the default locale
			lcidUI = Locale.getDefault();
		}

		Resources resources = null;

		// The group's own copy is checked first and without the cache lock; a null group always
		// goes to the shared cache. The 0 here matches the 0 passed to s_cache.get below.
		LocaleObj obj = group == null ? null : group.getLocaleObj(s_nObjType, 0, lcidUI);
		if (obj == null)
		{
			// Holding the cache monitor across the check, the creation and the add keeps two
			// threads from building and caching separate instances for the same locale.
			synchronized (s_cache)
			{
				obj = s_cache.get(0, lcidUI);
				if (obj == null)
				{
					// create a localized instance, falling back to the default resources
					try
					{
						// The Class object is loaded once and reused, and it is only assigned
						// while this lock is held; createLocalizedInstance receives that class
						// together with the locale id.
						resources = (Resources) s_uiClassGroup.createLocalizedInstance(resourcesClass == null ? (resourcesClass = classForName("com.f1j.ss.pivot.Resources")) : resourcesClass, lcidUI);
					}
					catch (Throwable ex)
					{
						// Any Throwable, including the NoClassDefFoundError from classForName,
						// yields the base Resources, so callers always get an instance; it is then
						// tagged with the requested locale and cached under it, so later calls
						// reuse it instead of retrying creation.
						resources = new Resources();
					}
					// set the actual resource to lcidUI
					resources.m_lcidUI = lcidUI;

					// add this object to the cache
					s_cache.add(resources);
				}
				else
				{
					resources = (Resources) obj;
				}
			}
			// add this object to the group
			if (group != null)
			{
				// This runs outside the cache lock for both new instances and cache hits, so the
				// next call for this group and locale is answered at the first lookup.
				group.addLocaleObj(resources);
			}
		}
		else
		{
			resources = (Resources) obj;
		}

		return resources;
	}

	/**
	 * This entry point must obtain the resources inside a group lock.
	 */
	public static Resources lockAndGetResources(Group group)
	{
		// The group must be non-null here, and its UI locale is read while the lock is held.
		group.getLock();
		try
		{
			return getResources(group, group.getUILocale());
		}
		finally
		{
			// The lock is released even when the lookup throws.
			group.releaseLock();
		}
	}

	/**
	 * This entry point obtains the resources for the given locale inside a group lock.
	 */
	public static Resources lockAndGetResources(Group group, int lcid)
	{
		// Same as the one-argument form but with the caller's locale; passing 0 still falls back
		// to the default locale.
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

	public Resources()
	{
		// The type number tags every instance so that group.getLocaleObj(s_nObjType, ...) can find
		// it again.
		super(s_nObjType);
	}

	public String getResourceData(int resType)
	{
		// The same flag value that every id carries is passed to getRscIndex; a negative index
		// means the id is not served here and is returned as null.
		int index = getRscIndex(resType, 0x40000000);
		return (index < 0) ? null : s_data[index];
	}

	/**
	 * All resource string names are static constants.
	 */
	public static final int rscPivot = 0x40000000 | 0x00000;
	/**
	 * Each id ORs the shared flag 0x40000000 with a sequence number counting up from 0 in the
	 * order of s_baseRscNames; for example, rscDuplicateFieldName is 0x4000000A and matches
	 * position 10. A new id should take the next number and get a matching entry in both arrays.
	 */
	public static final int rscDefaultName = 0x40000000 | 0x00001;
	public static final int rscPartialChange = 0x40000000 | 0x00002;
	public static final int rscNoNullName = 0x40000000 | 0x00003;
	public static final int rscNoFormulasAllowed = 0x40000000 | 0x00004;
	public static final int rscCannotChangeThisPart = 0x40000000 | 0x00005;
	public static final int rscNotAnItem = 0x40000000 | 0x00006;
	public static final int rscCannotMoveDataToPage = 0x40000000 | 0x00007;
	public static final int rscIllegalPivot = 0x40000000 | 0x00008;
	public static final int rscDataFieldNotAvailable = 0x40000000 | 0x00009;
	public static final int rscDuplicateFieldName = 0x40000000 | 0x0000A;
	public static final int rscDuplicateItemName = 0x40000000 | 0x0000B;
	public static final int rscInvalidFieldName = 0x40000000 | 0x0000C;
	public static final int rscInvalidItemName = 0x40000000 | 0x0000D;
	public static final int rscEndingLessThanStart = 0x40000000 | 0x0000E;
	public static final int rscIncrementNotPositive = 0x40000000 | 0x0000F;
	public static final int rscMustBeFieldGrid = 0x40000000 | 0x00010;
	public static final int rscAllItemsHidden = 0x40000000 | 0x00011;
	public static final int rscPageWrapCountInvalid = 0x40000000 | 0x00012;
	public static final int rscDuplicateName = 0x40000000 | 0x00013;
	public static final int rscInvalidName = 0x40000000 | 0x00014;
	public static final int rscErrorMustUngroup = 0x40000000 | 0x00015;
	public static final int rscDuplicateCalcName = 0x40000000 | 0x00016;
	public static final int rscBadFormula = 0x40000000 | 0x00017;
	public static final int rscNoCustomTotalsAndCalcItems = 0x40000000 | 0x00018;
	public static final int rscNoComplexSummariesAndCalcItems = 0x40000000 | 0x00019;
	public static final int rscTwiceEnteredFieldsAndCalcItems = 0x40000000 | 0x0001A;
	public static final int rscNoMultipleFields = 0x40000000 | 0x0001B;
	public static final int rscFieldRequired = 0x40000000 | 0x0001C;
	public static final int rscInvalidF1DataSource = 0x40000000 | 0x0001D;
	public static final int rscExternalQueryFailed = 0x40000000 | 0x0001E;
	public static final int rscCannotGroup = 0x40000000 | 0x0001F;
	public static final int rscCannotUngroup = 0x40000000 | 0x00020;
	public static final int rscCannotShowHideDetail = 0x40000000 | 0x00021;
	public static final int rscCannotReorder = 0x40000000 | 0x00022;
	public static final int rscCannotHide = 0x40000000 | 0x00023;
	public static final int rscTooManyItems = 0x40000000 | 0x00024;
	public static final int rscTooManyColumnItems = 0x40000000 | 0x00025;
	public static final int rscDateRangeSeparator = 0x40000000 | 0x00026;
	public static final int rscCannotAddCalcItems = 0x40000000 | 0x00027;
	public static final int rscCannotUseCustomSubtotals = 0x40000000 | 0x00028;
	public static final int rscFieldUsedMultipleTimes = 0x40000000 | 0x00029;
	public static final int rscInvalidPivotRange = 0x40000000 | 0x0002A;
	public static final int rscTooManyRowsColumns = 0x40000000 | 0x0002B;
	public static final int rscCircularFields = 0x40000000 | 0x0002C;
	public static final int rscItemFormulaWithIndexName = 0x40000000 | 0x0002D;
	public static final int rscFieldNotInPageArea = 0x40000000 | 0x0002E;
	public static final int rscFieldNotCalcField = 0x40000000 | 0x0002F;
	public static final int rscFieldNotCalcItem = 0x40000000 | 0x00030;
	public static final int rscInvalidSourceReference = 0x40000000 | 0x00031;
	public static final int rscPivotRangesOverlap = 0x40000000 | 0x00032;
	public static final int rscNotOverwritingValues = 0x40000000 | 0x00033;
	public static final int rscCantMoveItemsWhenSorting = 0x40000000 | 0x00034;
	public static final int rscCannotSummarizeCalcField = 0x40000000 | 0x00035;
	public static final int rscPageAreaCursor = 0x40000000 | 0x00036;
	public static final int rscRowAreaCursor = 0x40000000 | 0x00037;
	public static final int rscColumnAreaCursor = 0x40000000 | 0x00038;
	public static final int rscDataAreaCursor = 0x40000000 | 0x00039;
	public static final int rscDeleteFieldCursor = 0x40000000 | 0x0003A;
	public static final int rscDragFieldCursor = 0x40000000 | 0x0003B;
	public static final int rscPageAllItemsTitle = 0x40000000 | 0x0003C;
	public static final int rscPageMultipleItemsTitle = 0x40000000 | 0x0003D;
	public static final int rscDateTypeTitles = 0x40000000 | 0x0003E;
	public static final int rscBaseItemPrevious = 0x40000000 | 0x0003F;
	public static final int rscBaseItemNext = 0x40000000 | 0x00040;
	public static final int rscDropRowFields = 0x40000000 | 0x00041;
	public static final int rscDropColumnFields = 0x40000000 | 0x00042;
	public static final int rscDropPageFields = 0x40000000 | 0x00043;
	public static final int rscDropDataItems = 0x40000000 | 0x00044;

	/**
	 * The static resource arrays. s_baseRscNames holds the resource names in id order; s_data holds the resource
	 * string data.
	 */
	protected static final String[] s_baseRscNames =
	{ "rscPivot", "rscDefaultName", "rscPartialChange", "rscNoNullName", "rscNoFormulasAllowed", "rscCannotChangeThisPart", "", "rscCannotMoveDataToPage", "rscIllegalPivot", "rscDataFieldNotAvailable", "rscDuplicateFieldName", "rscDuplicateItemName", "rscInvalidFieldName", "rscInvalidItemName", "rscEndingLessThanStart", "rscIncrementNotPositive", "rscMustBeFieldGrid", "rscAllItemsHidden", "rscPageWrapCountInvalid", "rscDuplicateName", "rscInvalidName", "rscErrorMustUngroup", "rscDuplicateCalcName", "", "rscNoCustomTotalsAndCalcItems", "rscNoComplexSummariesAndCalcItems", "rscTwiceEnteredFieldsAndCalcItems", "rscNoMultipleFields", "rscFieldRequired", "rscInvalidF1DataSource", "rscExternalQueryFailed", "rscCannotGroup", "rscCannotUngroup", "rscCannotShowHideDetail", "rscCannotReorder", "rscCannotHide", "rscTooManyItems", "rscTooManyColumnItems", "rscDateRangeSeparator", "rscCannotAddCalcItems", "rscCannotUseCustomSubtotals", "rscFieldUsedMultipleTimes", "rscInvalidPivotRange", "rscTooManyRowsColumns", "rscCircularFields", "rscItemFormulaWithIndexName", "rscFieldNotInPageArea", "rscFieldNotCalcField", "rscFieldNotCalcItem", "rscInvalidSourceReference", "rscPivotRangesOverlap", "rscNotOverwritingValues", "rscCantMoveItemsWhenSorting", "rscCannotSummarizeCalcField", "rscPageAreaCursor", "rscRowAreaCursor", "rscColumnAreaCursor", "rscDataAreaCursor", "rscDeleteFieldCursor", "rscDragFieldCursor", "rscPageAllItemsTitle", "rscPageMultipleItemsTitle", "rscDateTypeTitles", "rscBaseItemPrevious", "rscBaseItemNext", "rscDropRowFields", "rscDropColumnFields", "rscDropPageFields", "rscDropDataItems" };
	/**
	 * No control names are defined for this resource group.
	 */
	protected static final String[] s_baseCtlNames =
	{};

	/**
	 * This table is indexed by the result of getRscIndex, so it needs one entry per id to keep
	 * that index in bounds.
	 */
	private static final String[] s_data =
	{ "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };

	/**
	 * The type number is assigned once at class initialization from LocaleObj, giving this class
	 * its own key in group and cache lookups.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();
	/**
	 * The cache is shared by all groups and is read and written only under its own monitor in
	 * getResources.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache(4);
	/**
	 * This package-visible Class reference is filled lazily by getResources and is null until the
	 * first creation attempt.
	 */
	static Class resourcesClass = null;

	static Class classForName(String className)
	{
		try
		{
			// The checked ClassNotFoundException is turned into an unchecked error with the same
			// message, so the call can sit inside the conditional expression in getResources,
			// where the catch block replaces it with the base instance.
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
