package com.f1j.swing.common;

import com.obvivio.util.Debug;
import com.obvivio.util.Version;
import com.f1j.paint.Font;
import com.f1j.paint.PreferencesImpl;

import java.awt.FontMetrics;
import java.awt.Frame;

public class TextLayout extends com.f1j.paint.TextLayout
{
	public static final long serialVersionUID = 1L;
	transient Font m_curFont;
	transient int m_iHeight;
	transient Cache m_cache;
	transient boolean m_bIsJava2;
	
	//The font metrics of the current font, cached to avoid getting them each time.
	private transient FontMetrics m_fm;

	/**
	 * Sets the current font and updates the font metrics.
	 */
	public void setFont(Font font, com.f1j.paint.DC dc, final int m_iFontScale, final int m_iFontRes) 
	{
		m_fntCurrent =			font;
		// These overrides must be set before the height conversion below, which reads them.
		this.m_iFontScale =		m_iFontScale;	//allow the original font scale to be overridden
		this.m_iFontRes =		m_iFontRes;		//allow the original font resolution to be overridden
		
		releaseFont();

		// The font height in twips is converted to device pixels with the overridden resolution
		// and scale.
		final int iHeight =	DC.twips2Device(font.m_nHeight, this.m_iFontRes, this.m_iFontScale);
		//Without a usable DC, take the metrics from the font cache
		if (dc == null || ((DC) dc).getGraphics() == null)
		{
			// Metrics are fetched again only when the font or pixel height changes; otherwise the
			// cached m_fm is kept.
			if (font != m_curFont || m_iHeight != iHeight)
			{
				m_iHeight = iHeight;
				m_curFont = font;
				
				m_fm = m_cache.getCachedFont(font.getName(), iHeight, font.getBold(), font.getItalic()).m_fontMetrics;
				
				ascent		= m_fm.getMaxAscent();
				descent		= m_fm.getMaxDescent();
				// Max ascent and max descent are used, so the line height fits the tallest glyphs.
				height		= ascent + descent;
	    	}
	    	return;
	    }

		final DC swdc = (DC) dc;
		m_curFont = null;
		swdc.setFont(font, this.m_iFontScale, this.m_iFontRes);
		m_fm = swdc.getFontMetrics();
		
    	ascent		= m_fm.getMaxAscent();
    	descent		= m_fm.getMaxDescent();
    	height		= ascent + descent;
	}
	
	public TextLayout(final Adapter adapter)
	{
		super(adapter.getGroup());

		m_cache = Cache.getCache(adapter.getGroup());
		m_bIsJava2 = Version.isJava2orBetter();
		
		final PreferencesImpl prefs = PreferencesImpl.getPreferences(adapter.getGroup());
		// Resolution is measured only once per group, from a temporary Frame; a headless toolkit
		// fails here and the preferences stay unset.
		if(!prefs.hasBeenSet())
		{
			int nsr = 0;
			Frame	f = null;
			try
			{
				f = new Frame();
				f.addNotify();
				nsr = f.getToolkit().getScreenResolution();
				f.dispose();
				f = null;
				prefs.setScreenResolution(nsr, nsr);
			}
			catch (final Exception e){
				Debug.dumpDebugInfo(e, "What happened?");
			}
			finally
			{
				if(f != null){
					f.dispose();
				}
			}
		}
	}

	/**
	 * Provide the implementation of the width method for char array
	 */
	public int width(char[] data, int offset, int length)
	{
		// Requires setFont to have run first; before that m_fm is null.
		return m_fm.charsWidth(data, offset, length);
	}
	
	/**
	 * Provide the implementation of the width method for a character
	 */
	public int width(char c)
	{
		return m_fm.charWidth(c);
	}
	
	/**
	 * Provide the implementation.
	 */
	public boolean canRotateText()
	{
		// Text can be rotated only on Java 2 or later.
		return m_bIsJava2;
	}
}
