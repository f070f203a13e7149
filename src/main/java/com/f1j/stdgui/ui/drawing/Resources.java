package com.f1j.stdgui.ui.drawing;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Base resources of this package: the resource and control ids with their names. The texts and
 * layout data are kept hidden (empty); the localized classes map onto these ids.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup {
	public static final int rscAutomatic = 1073741827;
	public static final int rscMoreColors = 1073741828;
	public static final int rscFillEffects = 1073741829;
	public static final int rscColorCaption = 1073741830;
	public static final int rscFormatObject = 1073741831;
	public static final int rscTabColorsAndLines = 1073741832;
	public static final int rscTabSize = 1073741833;
	public static final int rscTabPicture = 1073741834;
	public static final int rscTabMargins = 1073741835;
	public static final int rscFillEffectsDlg = 1073741836;
	public static final int rscTabPattern = 1073741837;
	public static final int cmdCopy = 1073741839;
	public static final int cmdPaste = 1073741840;
	public static final int cmdAddText = 1073741841;
	public static final int cmdEditText = 1073741842;
	public static final int cmdExitEditText = 1073741843;
	public static final int cmdGroupingPopup = 1073741844;
	public static final int cmdGroupingGroup = 1073741845;
	public static final int cmdGroupingUngroup = 1073741846;
	public static final int cmdGroupingRegroup = 1073741847;
	public static final int cmdDrawOrderPopup = 1073741848;
	public static final int cmdDrawOrderBringToFront = 1073741849;
	public static final int cmdDrawOrderSendToBack = 1073741850;
	public static final int cmdDrawOrderBringForward = 1073741851;
	public static final int cmdDrawOrderSendBackward = 1073741852;
	public static final int cmdFormatObject = 1073741853;
	public static final int rscShapeContextMenu = 1073741854;
	public static final int rscFormatMenu = 1073741855;
	public static final int rscFormatTitle = 1073741856;

	protected static final String[] s_baseRscNames = {
		"", "", "", "rscAutomatic", "rscMoreColors", "rscFillEffects", "rscColorCaption",
		"rscFormatObject", "rscTabColorsAndLines", "rscTabSize", "rscTabPicture", "rscTabMargins",
		"rscFillEffectsDlg", "rscTabPattern", "", "cmdCopy", "cmdPaste", "cmdAddText", "cmdEditText",
		"cmdExitEditText", "cmdGroupingPopup", "cmdGroupingGroup", "cmdGroupingUngroup",
		"cmdGroupingRegroup", "cmdDrawOrderPopup", "cmdDrawOrderBringToFront", "cmdDrawOrderSendToBack",
		"cmdDrawOrderBringForward", "cmdDrawOrderSendBackward", "cmdFormatObject", "rscShapeContextMenu",
		"rscFormatMenu", "rscFormatTitle"
	};

	public static final int ctlFillPanel = 1073872896;
	public static final int ctlFillColorLabel = 1073872897;
	public static final int ctlFillColor = 1073872898;
	public static final int ctlTransparencyLabel = 1073872899;
	public static final int ctlTransparencySlider = 1073872900;
	public static final int ctlTransparencyWheel = 1073872901;
	public static final int ctlLinePanel = 1073872903;
	public static final int ctlLineColorLabel = 1073872904;
	public static final int ctlLineColor = 1073872905;
	public static final int ctlDashedLabel = 1073872906;
	public static final int ctlDashed = 1073872907;
	public static final int ctlWeightLabel = 1073872908;
	public static final int ctlWeight = 1073872909;
	public static final int ctlArrowsPanel = 1073872910;
	public static final int ctlBeginStyleLabel = 1073872911;
	public static final int ctlBeginStyle = 1073872912;
	public static final int ctlBeginSizeLabel = 1073872913;
	public static final int ctlBeginSize = 1073872914;
	public static final int ctlEndStyleLabel = 1073872915;
	public static final int ctlEndStyle = 1073872916;
	public static final int ctlEndSizeLabel = 1073872917;
	public static final int ctlEndSize = 1073872918;
	public static final int ctlPanelHidden = 1073872919;
	public static final int ctlSizeAndRotatePanel = 1073872920;
	public static final int ctlHeightLabel = 1073872921;
	public static final int ctlHeight = 1073872922;
	public static final int ctlWidthLabel = 1073872923;
	public static final int ctlWidth = 1073872924;
	public static final int ctlRotationLabel = 1073872925;
	public static final int ctlRotation = 1073872926;
	public static final int ctlUnitsLabel = 1073872927;
	public static final int ctlUnits = 1073872928;
	public static final int ctlScalePanel = 1073872929;
	public static final int ctlScaleHeightLabel = 1073872930;
	public static final int ctlScaleHeight = 1073872931;
	public static final int ctlScaleWidthLabel = 1073872932;
	public static final int ctlScaleWidth = 1073872933;
	public static final int ctlLockAspectRatio = 1073872934;
	public static final int ctlRelativeToOrigPic = 1073872935;
	public static final int ctlOriginalSizePanel = 1073872936;
	public static final int ctlOriginalHeightLabel = 1073872937;
	public static final int ctlOriginalHeight = 1073872938;
	public static final int ctlOriginalWidthLabel = 1073872939;
	public static final int ctlOriginalWidth = 1073872940;
	public static final int ctlReset = 1073872941;
	public static final int ctlCropFrom = 1073872942;
	public static final int ctlLeftLabel = 1073872943;
	public static final int ctlTopLabel = 1073872945;
	public static final int ctlRightLabel = 1073872947;
	public static final int ctlRight = 1073872948;
	public static final int ctlBottomLabel = 1073872949;
	public static final int ctlBottom = 1073872950;
	public static final int ctlAutomatic = 1073872952;
	public static final int ctlMarginPanel = 1073872953;
	public static final int ctlOuterPanel = 1073872954;
	public static final int ctlTabPane = 1073872955;
	public static final int ctlCmdPanel = 1073872956;
	public static final int ctlCancel = 1073872958;
	public static final int ctlSamplePanel = 1073872959;
	public static final int ctlSampleLabel = 1073872960;
	public static final int ctlSample = 1073872961;
	public static final int ctlPattern = 1073872962;
	public static final int ctlFillPattern = 1073872963;
	public static final int ctlPatternName = 1073872964;
	public static final int ctlForeground = 1073872965;
	public static final int ctlForegroundColor = 1073872966;
	public static final int ctlBackground = 1073872967;
	public static final int ctlBackgroundColor = 1073872968;

	protected static final String[] s_baseCtlNames = {
		"ctlFillPanel", "ctlFillColorLabel", "ctlFillColor", "ctlTransparencyLabel",
		"ctlTransparencySlider", "ctlTransparencyWheel", "", "ctlLinePanel", "ctlLineColorLabel",
		"ctlLineColor", "ctlDashedLabel", "ctlDashed", "ctlWeightLabel", "ctlWeight", "ctlArrowsPanel",
		"ctlBeginStyleLabel", "ctlBeginStyle", "ctlBeginSizeLabel", "ctlBeginSize", "ctlEndStyleLabel",
		"ctlEndStyle", "ctlEndSizeLabel", "ctlEndSize", "ctlPanelHidden", "ctlSizeAndRotatePanel",
		"ctlHeightLabel", "ctlHeight", "ctlWidthLabel", "ctlWidth", "ctlRotationLabel", "ctlRotation",
		"ctlUnitsLabel", "ctlUnits", "ctlScalePanel", "ctlScaleHeightLabel", "ctlScaleHeight",
		"ctlScaleWidthLabel", "ctlScaleWidth", "ctlLockAspectRatio", "ctlRelativeToOrigPic",
		"ctlOriginalSizePanel", "ctlOriginalHeightLabel", "ctlOriginalHeight", "ctlOriginalWidthLabel",
		"ctlOriginalWidth", "ctlReset", "ctlCropFrom", "ctlLeftLabel", "", "ctlTopLabel", "",
		"ctlRightLabel", "ctlRight", "ctlBottomLabel", "ctlBottom", "", "ctlAutomatic", "ctlMarginPanel",
		"ctlOuterPanel", "ctlTabPane", "ctlCmdPanel", "", "ctlCancel", "ctlSamplePanel",
		"ctlSampleLabel", "ctlSample", "ctlPattern", "ctlFillPattern", "ctlPatternName", "ctlForeground",
		"ctlForegroundColor", "ctlBackground", "ctlBackgroundColor"
	};

	private static final String[] s_data = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null, null, null, null, null,
		null, "", "", "", null, "", "", "", "", "", "", "", ""
	};

	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	public String getResourceData(int id) {
		int index = getRscIndex(id, 1073741824);
		return (index < 0 || index >= s_data.length) ? null : s_data[index];
	}

	public Resources() {
		super(s_nObjType);
	}

	public static Resources getResources(Group g) {
		return getResources(g, g == null ? 0 : g.getUILocale());
	}

	public static Resources getResources(Group g, int lcidUI) {
		if (lcidUI == 0) {
			lcidUI = Locale.getDefault();
		}
		LocaleObj obj = g == null ? null : g.getLocaleObj(s_nObjType, 0, lcidUI);
		if (obj == null) {
			synchronized (s_cache) {
				obj = s_cache.get(0, lcidUI);
				if (obj == null) {
					Resources rsc;
					try {
						rsc = (Resources) s_uiClassGroup.createLocalizedInstance(
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.ui.drawing.Resources")) : resourcesClass, lcidUI);
					} catch (Throwable t) {
						rsc = new Resources();
					}
					rsc.m_lcidUI = lcidUI;
					s_cache.add(rsc);
					obj = rsc;
				}
			}
			if (g != null) {
				g.addLocaleObj(obj);
			}
		}
		return (Resources) obj;
	}

	public static Resources lockAndGetResources(Group g) {
		g.getLock();
		try {
			return getResources(g, g.getUILocale());
		} finally {
			g.releaseLock();
		}
	}

	public static Resources lockAndGetResources(Group g, int lcidUI) {
		g.getLock();
		try {
			return getResources(g, lcidUI);
		} finally {
			g.releaseLock();
		}
	}

	static Class loadClass(String clsname) {
		try {
			return Class.forName(clsname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class resourcesClass;
}
