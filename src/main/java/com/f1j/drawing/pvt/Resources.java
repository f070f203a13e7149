/*
 * Maps integer resource ids for fill patterns, default shape names and textures to localized
 * resource objects, with one Resources instance per UI locale. The ids start at 0x40000000 and
 * rise by one, and s_baseRscNames lists their names in the same order, so an id's offset from the
 * base is also its array index. getResources looks first in the group, then in a shared static
 * cache, and only then builds a new instance. It registers the result with the group so the next
 * call for that group finds it there. getResourceData then turns an id into an index into s_data.
 */
package com.f1j.drawing.pvt;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/*
 * Integer identifiers for the drawing pattern, texture and default shape-name resources,
 * plus the matching arrays of resource name strings.
 */
public class Resources extends RscBase implements RscBase.FeatureClassGroup {

    /**
     * Percentage shading ids run from offset 0 (rsc5Percent) to offset 0x0b (rsc90Percent), and
     * the hatch patterns follow from 0x0c.
     */
    public static final int rsc5Percent = 0x40000000;
    public static final int rsc10Percent = 0x40000001;
    public static final int rsc20Percent = 0x40000002;
    public static final int rsc25Percent = 0x40000003;
    public static final int rsc30Percent = 0x40000004;
    public static final int rsc40Percent = 0x40000005;
    public static final int rsc50Percent = 0x40000006;
    public static final int rsc60Percent = 0x40000007;
    public static final int rsc70Percent = 0x40000008;
    public static final int rsc75Percent = 0x40000009;
    public static final int rsc80Percent = 0x4000000a;
    public static final int rsc90Percent = 0x4000000b;
    public static final int rscLightDownwardDiagonal = 0x4000000c;
    public static final int rscLightUpwardDiagonal = 0x4000000d;
    public static final int rscDarkDownwardDiagonal = 0x4000000e;
    public static final int rscDarkUpwardDiagonal = 0x4000000f;
    public static final int rscWideDownwardDiagonal = 0x40000010;
    public static final int rscWideUpwardDiagonal = 0x40000011;
    public static final int rscLightVertical = 0x40000012;
    public static final int rscLightHorizontal = 0x40000013;
    public static final int rscNarrowVertical = 0x40000014;
    public static final int rscNarrowHorizontal = 0x40000015;
    public static final int rscDarkVertical = 0x40000016;
    public static final int rscDarkHorizontal = 0x40000017;
    public static final int rscDashedDownwardDiagonal = 0x40000018;
    public static final int rscDashedUpwardDiagonal = 0x40000019;
    public static final int rscDashedHorizontal = 0x4000001a;
    public static final int rscDashedVertical = 0x4000001b;
    public static final int rscSmallConfetti = 0x4000001c;
    public static final int rscLargeConfetti = 0x4000001d;
    public static final int rscZigZag = 0x4000001e;
    public static final int rscWave = 0x4000001f;
    public static final int rscDiagonalBrick = 0x40000020;
    public static final int rscHorizontalBrick = 0x40000021;
    public static final int rscWeave = 0x40000022;
    public static final int rscPlaid = 0x40000023;
    public static final int rscDivot = 0x40000024;
    public static final int rscDottedGrid = 0x40000025;
    public static final int rscDottedDiamond = 0x40000026;
    public static final int rscShingle = 0x40000027;
    public static final int rscTrellis = 0x40000028;
    public static final int rscSphere = 0x40000029;
    public static final int rscSmallGrid = 0x4000002a;
    public static final int rscLargeGrid = 0x4000002b;
    public static final int rscSmallCheckerBoard = 0x4000002c;
    public static final int rscLargeCheckerBoard = 0x4000002d;
    public static final int rscOutlinedDiamond = 0x4000002e;
    public static final int rscSolidDiamond = 0x4000002f;
    /**
     * Default shape-name ids sit between the patterns and the textures, at offsets 0x30 to 0x36.
     */
    public static final int rscAutoShapeName = 0x40000030;
    public static final int rscRectangleName = 0x40000031;
    public static final int rscOvalName = 0x40000032;
    public static final int rscLineName = 0x40000033;
    public static final int rscTextBoxName = 0x40000034;
    public static final int rscGroupName = 0x40000035;
    public static final int rscPictureName = 0x40000036;
    /**
     * Texture ids continue the same numbering from offset 0x37 up to rscMediumWood at 0x4e, the
     * last id, so adding an id means appending both a constant and its name at the end.
     */
    public static final int rscNewsprint = 0x40000037;
    public static final int rscRecycledPaper = 0x40000038;
    public static final int rscParchment = 0x40000039;
    public static final int rscStationery = 0x4000003a;
    public static final int rscGreenMarble = 0x4000003b;
    public static final int rscWhiteMarble = 0x4000003c;
    public static final int rscBrownMarble = 0x4000003d;
    public static final int rscGranite = 0x4000003e;
    public static final int rscBlueTissuePaper = 0x4000003f;
    public static final int rscPinkTissuePaper = 0x40000040;
    public static final int rscPurpleMesh = 0x40000041;
    public static final int rscBouquet = 0x40000042;
    public static final int rscPapyrus = 0x40000043;
    public static final int rscCanvas = 0x40000044;
    public static final int rscDenim = 0x40000045;
    public static final int rscWovenMat = 0x40000046;
    public static final int rscWaterDroplets = 0x40000047;
    public static final int rscPaperBag = 0x40000048;
    public static final int rscFishFossil = 0x40000049;
    public static final int rscSand = 0x4000004a;
    public static final int rscCork = 0x4000004b;
    public static final int rscWalnut = 0x4000004c;
    public static final int rscOak = 0x4000004d;
    public static final int rscMediumWood = 0x4000004e;
    
    /**
     * Names in id order: entry i is the name of the id at base plus i, and its length sets the
     * size of s_data and so the range getResourceData accepts.
     */
    protected static final String s_baseRscNames[] = {
        "rsc5Percent",
        "rsc10Percent",
        "rsc20Percent",
        "rsc25Percent",
        "rsc30Percent",
        "rsc40Percent",
        "rsc50Percent",
        "rsc60Percent",
        "rsc70Percent",
        "rsc75Percent",
        "rsc80Percent",
        "rsc90Percent",
        "rscLightDownwardDiagonal",
        "rscLightUpwardDiagonal",
        "rscDarkDownwardDiagonal",
        "rscDarkUpwardDiagonal",
        "rscWideDownwardDiagonal",
        "rscWideUpwardDiagonal",
        "rscLightVertical",
        "rscLightHorizontal",
        "rscNarrowVertical",
        "rscNarrowHorizontal",
        "rscDarkVertical",
        "rscDarkHorizontal",
        "rscDashedDownwardDiagonal",
        "rscDashedUpwardDiagonal",
        "rscDashedHorizontal",
        "rscDashedVertical",
        "rscSmallConfetti",
        "rscLargeConfetti",
        "rscZigZag",
        "rscWave",
        "rscDiagonalBrick",
        "rscHorizontalBrick",
        "rscWeave",
        "rscPlaid",
        "rscDivot",
        "rscDottedGrid",
        "rscDottedDiamond",
        "rscShingle",
        "rscTrellis",
        "rscSphere",
        "rscSmallGrid",
        "rscLargeGrid",
        "rscSmallCheckerBoard",
        "rscLargeCheckerBoard",
        "rscOutlinedDiamond",
        "rscSolidDiamond",
        "rscAutoShapeName",
        "rscRectangleName",
        "rscOvalName",
        "rscLineName",
        "rscTextBoxName",
        "rscGroupName",
        "rscPictureName",
        "rscNewsprint",
        "rscRecycledPaper",
        "rscParchment",
        "rscStationery",
        "rscGreenMarble",
        "rscWhiteMarble",
        "rscBrownMarble",
        "rscGranite",
        "rscBlueTissuePaper",
        "rscPinkTissuePaper",
        "rscPurpleMesh",
        "rscBouquet",
        "rscPapyrus",
        "rscCanvas",
        "rscDenim",
        "rscWovenMat",
        "rscWaterDroplets",
        "rscPaperBag",
        "rscFishFossil",
        "rscSand",
        "rscCork",
        "rscWalnut",
        "rscOak",
        "rscMediumWood"
    };

    /**
     * No control names are declared, so this array is empty.
     */
    protected static final String s_baseCtlNames[] = {};

    /**
     * The texts of the resources, by index from the base id; hidden, so every entry is empty.
     */
    private static final String[] s_data = new String[s_baseRscNames.length];

    static {
        // Without this fill the entries would be null, and a valid id would return null, the same
        // as an out-of-range id.
        java.util.Arrays.fill(s_data, "");
    }

    /**
     * The object type is taken once, when the class loads, and is the key this class uses for its
     * objects in a Group's locale-object store.
     */
    private static int s_nObjType = LocaleObj.getNextObjType();
    /**
     * This cache is shared by all groups and callers, so getResources only reads and adds to it
     * while holding its lock.
     */
    private static LocaleObjCache s_cache = new LocaleObjCache(4);
    /**
     * Filled lazily with Resources.class the first time getResources has to create an instance.
     */
    static Class resourcesClass;

    /**
     * Tags the instance with this class's object type, so group and cache lookups can tell it
     * apart from other locale objects.
     */
    public Resources() {
        super(s_nObjType);
    }

    /**
     * Returns null for any id whose index is negative or past the end of s_data, and otherwise
     * returns the stored text.
     */
    public String getResourceData(int rscId) {
        // index relative to the first base resource id
        int index = getRscIndex(rscId, kRscBase);
        // The bound comes from s_data.length, so with the entries above only indexes 0 through
        // 0x4e pass.
        if (index < 0 || index >= s_data.length)
            return null;
        return s_data[index];
    }

    /** The resources of the group's UI locale, made once and kept by the group. */
    public static Resources getResources(Group grp) {
        // A null group is allowed, and it is handled the same as a group with no UI locale.
        int uiLCID = (grp == null) ? 0 : grp.getUILocale();
        // A locale of 0 means none was set, so the platform default locale is used and a cache key
        // always has a real locale.
        if (uiLCID == 0)
            uiLCID = Locale.getDefault();
        // The group lookup is tried first and needs no lock, because the object it holds belongs
        // to that group alone.
        LocaleObj locObj = (grp == null) ? null : grp.getLocaleObj(s_nObjType, 0, uiLCID);
        if (locObj != null)
            return (Resources) locObj;
        Resources resource;
        // The lock covers both the lookup and the add, so two threads asking for the same new
        // locale cannot both build and cache an instance.
        synchronized (s_cache) {
            // The cache is keyed by 0 and the locale id, the same pair the group lookup uses.
            locObj = s_cache.get(0, uiLCID);
            if (locObj == null) {
                try {
                    // The instance comes from the inherited feature-class group, which builds a
                    // version localized for uiLCID.
                    resource = (Resources) s_featureClassGroup.createLocalizedInstance(
                        resourcesClass == null ? (resourcesClass = Resources.class) : resourcesClass, uiLCID);
                }
                catch (Throwable e) {
                    // If building the localized instance fails in any way, including with an
                    // Error, a plain Resources is used instead, so the caller still gets an
                    // instance.
                    resource = new Resources();
                }
                // The locale is set before the instance goes into the cache, so lookups by locale
                // can find it.
                resource.m_lcidUI = uiLCID;
                // An instance found in the cache is returned as it is, and its locale is not set
                // again.
                s_cache.add(resource);
            }
            else
                resource = (Resources) locObj;
        }
        // Registering with the group happens outside the lock, so a later call for this group
        // returns early at the group lookup.
        if (grp != null)
            grp.addLocaleObj(resource);
        return resource;
    }

}
