package com.f1j.util;

/**
 * Kinds of resource data, and the item types of dialog and menu layouts.
 */
public interface RscConstants
{
	// resource types
	public static final short kRscString		= 0;
	/**
	 * Every type except kRscCursor reads the same data as a lookup without a type; only the id
	 * decides.
	 */
	public static final short kRscDialog		= 1;
	public static final short kRscMenu			= 2;
	/**
	 * Image data holds one byte per character, and empty image data gives a blank image.
	 */
	public static final short kRscImage			= 10;
	public static final short kRscCursor		= 11;

	// dialog item types (RscDialog.m_eType)
	public static final short kDlgButton		= 1;
	public static final short kDlgCancel		= 2;
	public static final short kDlgCheckBox		= 3;
	public static final short kDlgCustom		= 4;
	public static final short kDlgComboBox		= 5;
	public static final short kDlgOK			= 6;
	public static final short kDlgTitleFrame	= 7;
	public static final short kDlgRadioButton	= 8;
	public static final short kDlgLabel			= 9;
	public static final short kDlgTextField		= 10;
	public static final short kDlgScrollText	= 11;
	public static final short kDlgSlider		= 12;
	public static final short kDlgNumberField	= 13;
	public static final short kDlgListBox		= 14;
	public static final short kDlgStaticText	= 15;
	public static final short kDlgPanel			= 16;
	public static final short kDlgApply			= 17;
	public static final short kDlgNumberWheel	= 19;
	public static final short kDlgPicture		= 20;
	public static final short kDlgTitlePanel	= 21;
	public static final short kDlgLine			= 22;

	// menu item types (RscMenu.m_eType)
	public static final short kMenuEnd			= 0;
	public static final short kMenuItem			= 1;
	public static final short kMenuSubMenu		= 2;
	public static final short kMenuList			= 3;
	public static final short kMenuSeparator	= 4;
}
