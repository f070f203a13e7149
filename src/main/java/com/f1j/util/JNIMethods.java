package com.f1j.util;

/**
 * Calls into the Windows platform. Java has no access to the ODBC data sources, so there are
 * none; the Windows system colors are those of java.awt.SystemColor.
 */
public final class JNIMethods
{
	private JNIMethods()
	{
	}

	/**
	 * The names of the ODBC data sources, separated by line feeds; empty here.
	 */
	public static String getDSNs()
	{
		// Never null; with no data sources the list is the empty string.
		return "";
	}

	/**
	 * The Windows system color of an index (COLOR_XXX).
	 */
	public static java.awt.Color getWindowsSystemColor( int nIndex )
	{
		// Cases 0-24 follow the Windows COLOR_ indexes in order. Index 12, the application
		// workspace, has no SystemColor of its own and takes desktop, like 1.
		switch ( nIndex )
		{
			case 0:		return java.awt.SystemColor.scrollbar;
			case 1:		return java.awt.SystemColor.desktop;
			case 2:		return java.awt.SystemColor.activeCaption;
			case 3:		return java.awt.SystemColor.inactiveCaption;
			case 4:		return java.awt.SystemColor.menu;
			case 5:		return java.awt.SystemColor.window;
			case 6:		return java.awt.SystemColor.windowBorder;
			case 7:		return java.awt.SystemColor.menuText;
			case 8:		return java.awt.SystemColor.windowText;
			case 9:		return java.awt.SystemColor.activeCaptionText;
			case 10:	return java.awt.SystemColor.activeCaptionBorder;
			case 11:	return java.awt.SystemColor.inactiveCaptionBorder;
			case 12:	return java.awt.SystemColor.desktop;
			case 13:	return java.awt.SystemColor.textHighlight;
			case 14:	return java.awt.SystemColor.textHighlightText;
			case 15:	return java.awt.SystemColor.control;
			case 16:	return java.awt.SystemColor.controlShadow;
			case 17:	return java.awt.SystemColor.textInactiveText;
			case 18:	return java.awt.SystemColor.controlText;
			case 19:	return java.awt.SystemColor.inactiveCaptionText;
			case 20:	return java.awt.SystemColor.controlLtHighlight;
			case 21:	return java.awt.SystemColor.controlDkShadow;
			case 22:	return java.awt.SystemColor.controlHighlight;
			case 23:	return java.awt.SystemColor.infoText;
			case 24:	return java.awt.SystemColor.info;
			// Any other index, negative ones included, gives the control face color.
			default:	return java.awt.SystemColor.control;
		}
	}
}
