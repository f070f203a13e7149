package com.f1j.chart;

import com.f1j.paint.Font;
import com.f1j.paint.MFTextStyle;
import com.f1j.util.FormatBuffer;

/**
 * This interface defines those methods common to labels of various kinds
 * in a <code>Chart</code> object.<br>
 * A label always has location; the remaining methods are type-specific
 *
 * @see BackDrop
 */
public interface Label extends BackDrop {
	/**
	 * Returns true if character wrap of the label is enabled in conjunction
	 * with auto word wrap, false
	 * if not.
	 */
	public boolean isAllowCharacterWrap();
	/**
	 * Returns true when the label font may be reduced in height.
	 */
	public boolean doReduceFont();
	/**
	 * Returns the font for the label.
	 */
	public Font getFont( );
	/**
	 * Returns the color index for the label's font.
	 */
	public int getFontColorIndex( );
	/**
	 * Smallest font height allowed when font reduction applies; see doReduceFont.
	 */
	public int getFontHeightMinReduce();
	/**
	 * Returns location settings for the label.
	 */
	public Location getLocation( );
	// helper
	public MFTextStyle getTextStyle( );
	/**
	 * Returns true if auto word wrap of the label is enabled, false
	   * if not.
	 */
	public boolean isAutoWordWrap( );
	/**
	 * Returns true if the label is visible, false if it is invisible.
	 */
	public boolean isVisible( );
	/**
	 * Sets the location of the label.
	 */
	public void setLocation( Location Param );
	/**
	 * Returns a text representation of the parameter.
	 */
	public FormatBuffer valueToBuffer( FormatBuffer Buf );
}
