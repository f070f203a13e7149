/*
 * Maps the cursor resource ids to names and data strings, and hands out one Resources object per
 * UI locale. getResources looks first in the group's locale objects, then in a shared cache, and
 * creates an instance only when both miss. The lockAndGetResources variants run that same lookup
 * while holding the group's lock.
 */
package com.f1j.stdgui.common;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

public class Resources extends RscBase implements RscBase.UIClassGroup {

        /**
         * The ids run consecutively in the same order as s_baseRscNames, so rscMoveCursor, 17 past
         * rscScrollUpCursor, is the eighteenth name.
         */
        public static final int rscScrollUpCursor           = 1073741824;
        public static final int rscScrollDownCursor         = 1073741825;
        public static final int rscScrollLeftCursor         = 1073741826;
        public static final int rscScrollRightCursor        = 1073741827;
        public static final int rscScrollStatCursor         = 1073741828;
        public static final int rscScrollHStatCursor        = 1073741829;
        public static final int rscScrollVStatCursor        = 1073741830;
        public static final int rscSelectGridCursor         = 1073741831;
        public static final int rscPlaceObjectCursor        = 1073741832;
        public static final int rscMoveHBoundaryCursor      = 1073741833;
        public static final int rscMoveVBoundaryCursor      = 1073741834;
        public static final int rscSelectRowCursor          = 1073741835;
        public static final int rscSelectColumnCursor       = 1073741836;
        public static final int rscFillGridCursor           = 1073741837;
        public static final int rscMoveSelectionCursor      = 1073741838;
        public static final int rscMoveHSplitterCursor      = 1073741839;
        public static final int rscMoveVSplitterCursor      = 1073741840;
        public static final int rscMoveCursor               = 1073741841;
        public static final int rscRotateCursor             = 1073741842;
        public static final int rscRotatingCursor           = 1073741843;
        public static final int rscUnavailableCursor        = 1073741844;

        protected static final String[] s_baseRscNames
        =
        {
                "rscScrollUpCursor",
                "rscScrollDownCursor",
                "rscScrollLeftCursor",
                "rscScrollRightCursor",
                "rscScrollStatCursor",
                "rscScrollHStatCursor",
                "rscScrollVStatCursor",
                "rscSelectGridCursor",
                "rscPlaceObjectCursor",
                "rscMoveHBoundaryCursor",
                "rscMoveVBoundaryCursor",
                "rscSelectRowCursor",
                "rscSelectColumnCursor",
                "rscFillGridCursor",
                "rscMoveSelectionCursor",
                "rscMoveHSplitterCursor",
                "rscMoveVSplitterCursor",
                "rscMoveCursor",
                "rscRotateCursor",
                "rscRotatingCursor",
                "rscUnavailableCursor"
        };

        /**
         * No control names are defined for this group.
         */
        protected static final String[] s_baseCtlNames
                        =
        {
        };

        /**
         * Holds one entry per cursor id, 21 in all, in the same order as the constants, so an
         * index from getRscIndex selects the matching string.
         */
        private static final String[] s_data
        =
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
                ""
        };

        public String getResourceData(int resourceId) {
                int index;

                // The first cursor id is passed as the base; a negative index means the id is not
                // in this table, and null is returned.
                index = getRscIndex(resourceId, 1073741824);
                if (index < 0)
                        return null;
                return s_data[index];
        }

  public Resources()
  {
    super(s_nObjType);
  }
  /**
   * This type number is obtained once when the class loads, and both the group lookup and the
   * constructor use it to tag these objects.
   */
  private static int s_nObjType = LocaleObj.getNextObjType();
  public static Resources getResources(Group grp)
  {
    // A null group passes locale 0, which the next overload replaces with the default locale.
    return getResources(grp, grp == null? 0 : grp.getUILocale());
  }
  // Uses the group's resources if present, otherwise the shared per-locale cache
  public static Resources getResources(Group grp, int lcidUI)
  {
    Resources result = null;
    if (lcidUI == 0)
      lcidUI = Locale.getDefault();
    LocaleObj lObj = grp == null? null : grp.getLocaleObj(s_nObjType, 0, lcidUI);
    if (lObj == null)
    {
      // The cache is checked again under its own lock, so two threads that both miss the group
      // cannot each add an instance for the same locale.
      synchronized(s_cache)
      {
        lObj = s_cache.get(0, lcidUI);
        if (lObj == null)
        {
          try
          {
            result = (Resources)s_uiClassGroup.createLocalizedInstance(Resources.class, lcidUI);
          }
          catch(Throwable t)
          {
            result = new Resources();
          }
          // The locale is stored before the object is added, so the cache can later find it by
          // this locale.
          result.m_lcidUI = lcidUI;
          s_cache.add(result);
        }
        else
          result = (Resources)lObj;
      }
      // A cache hit is also attached to the group, so the next call for this group and locale is
      // served from the group.
      if (grp != null)
      {
        grp.addLocaleObj(result);
      }
    }
    else
      result = (Resources)lObj;
    return result;
  }
  private static LocaleObjCache s_cache = new LocaleObjCache(4);

  public static Resources lockAndGetResources(Group grp)
  {
    // grp must not be null here; a null value throws before any lock is taken.
    grp.getLock();
    try
    {
        return getResources(grp, grp.getUILocale());
    }
    finally
    {
        // The lock is released even if the lookup or creation throws.
        grp.releaseLock();
    }
  }
  public static Resources lockAndGetResources(Group grp, int lcidUI)
  {
    grp.getLock();
    try
    {
        return getResources(grp, lcidUI);
    }
    finally
    {
        grp.releaseLock();
    }
  }
}
