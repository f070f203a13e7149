package com.f1j.drawing;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/*
 * Integer identifiers of the drawing layer's error and description resources (InvalidStateException
 * loads this class by name), with the matching resource names. Ids no code refers to keep an empty
 * name; the texts are hidden.
 */
public class Resources extends RscBase implements RscBase.FeatureClassGroup {

    /** Name of the undoable edit that sizes shapes. */
    public static final int rscSizeShapes = 0x40000006;
    public static final int rscErrRegroupUnavailable = 0x4000000e;
    /** Descriptions of a shape range: mixed, pictures, AutoShapes, text boxes. */
    public static final int rscShapeRangeDescription = 0x4000000f;
    public static final int rscPictureRangeDescription = 0x40000010;
    public static final int rscAutoShapeRangeDescription = 0x40000011;
    public static final int rscTextBoxRangeDescription = 0x40000012;

    protected static final String s_baseRscNames[] = {
        "", "", "", "", "", "",
        "rscSizeShapes",
        "", "", "", "", "", "", "",
        "rscErrRegroupUnavailable",
        "rscShapeRangeDescription",
        "rscPictureRangeDescription",
        "rscAutoShapeRangeDescription",
        "rscTextBoxRangeDescription"
    };

    protected static final String s_baseCtlNames[] = {};

    /** The texts, by index from the base id; hidden, so every entry is empty. */
    private static final String[] s_data = new String[s_baseRscNames.length];

    static {
        java.util.Arrays.fill(s_data, "");
    }

    private static int s_nObjType = LocaleObj.getNextObjType();
    private static LocaleObjCache s_cache = new LocaleObjCache(4);

    public Resources() {
        super(s_nObjType);
    }

    public String getResourceData(int rscId) {
        int index = getRscIndex(rscId, kRscBase);
        if (index < 0 || index >= s_data.length)
            return null;
        return s_data[index];
    }

    /** The resources of the group's UI locale, made once and kept by the group. */
    public static Resources getResources(Group grp) {
        int uiLCID = (grp == null) ? 0 : grp.getUILocale();
        if (uiLCID == 0)
            uiLCID = Locale.getDefault();
        LocaleObj locObj = (grp == null) ? null : grp.getLocaleObj(s_nObjType, 0, uiLCID);
        if (locObj != null)
            return (Resources) locObj;
        Resources resource;
        synchronized (s_cache) {
            locObj = s_cache.get(0, uiLCID);
            if (locObj == null) {
                try {
                    resource = (Resources) s_featureClassGroup.createLocalizedInstance(Resources.class, uiLCID);
                }
                catch (Throwable e) {
                    resource = new Resources();
                }
                resource.m_lcidUI = uiLCID;
                s_cache.add(resource);
            }
            else
                resource = (Resources) locObj;
        }
        if (grp != null)
            grp.addLocaleObj(resource);
        return resource;
    }
}
