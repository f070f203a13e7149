package com.f1j.swing.tools;

import com.f1j.paint.FillFormat;
import com.f1j.paint.Palette;
import com.f1j.util.RscDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Chooser of a fill (brush): none, solid or one of the patterns 2..49, with the fill colour and
 * the colour of the pattern. The choice is read from and written to a FillFormat; parts the
 * format leaves undefined stay undefined unless the user changes them.
 */
public class BrushChooser extends BaseChooser
{
	/** No fill. */
	public static final int kPatternNone = 0;
	/** Solid fill. */
	public static final int kPatternSolid = 1;
	/** The fill type is undefined (several formats differ). */
	public static final int kPatternUndefined = -1;
	/** The last pattern number. */
	public static final int kLastPattern = 49;

	private static final int kLayout = com.f1j.stdgui.tools.Resources.rscBrushChooser;

	/**
	 * Pattern number to pattern constant; filled on first use of getPattern and guarded by its
	 * lock.
	 */
	private static Map s_patterns;

	private PatternChooser m_patternChooser;
	private ColorPicker m_fillColor;
	private ColorPicker m_patternColor;
	private AbstractButton m_btnNone;
	private AbstractButton m_btnSolid;
	private AbstractButton m_btnPattern;

	/**
	 * Stays undefined until setFormat or setPatternIndex sets it; otherwise kPatternNone,
	 * kPatternSolid or 2..49.
	 */
	private int m_nPattern = kPatternUndefined;
	private int m_nFillColor = ColorPicker.kUndefined;
	private int m_nPatternColor = ColorPicker.kUndefined;
	private boolean m_bUndefinedAllowed;
	/**
	 * True while updateControls sets the controls, so the actions they fire are ignored.
	 */
	private boolean m_bInUpdate;

	public BrushChooser(Container parent)
	{
		super(parent, kLayout, kLayout);
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		switch (rscControl.m_nID)
		{
		case com.f1j.stdgui.tools.Resources.ctlPatternChooser:
			m_patternChooser = new PatternChooser(getAdapter());
			m_patternChooser.addActionListener(this);
			return m_patternChooser;
		case com.f1j.stdgui.tools.Resources.ctlFillColor:
			// Pickers made here are kept; initLayout looks them up only when these fields are
			// still null.
			m_fillColor = new ColorPicker(getGroup(), getPalette(), 0, 0, false);
			return m_fillColor;
		case com.f1j.stdgui.tools.Resources.ctlPatternColor:
			m_patternColor = new ColorPicker(getGroup(), getPalette(), 0, 0, false);
			return m_patternColor;
		default:
			return super.createCustomControl(rscControl);
		}
	}

	private Palette getPalette()
	{
		com.f1j.swing.common.Adapter adapter = getAdapter();
		// Without an adapter a new default palette is used.
		return adapter == null ? new Palette() : adapter.getPalette();
	}

	public void initLayout()
	{
		super.initLayout();
		DialogResourceManager drm = getResourceManager();
		m_btnNone = button(drm, com.f1j.stdgui.tools.Resources.ctlClear);
		m_btnSolid = button(drm, com.f1j.stdgui.tools.Resources.ctlSolid);
		m_btnPattern = button(drm, com.f1j.stdgui.tools.Resources.ctlPatternButton);
		// Picks up pickers the layout made itself, when createCustomControl did not set the
		// fields.
		if (m_fillColor == null && drm.getCtl(com.f1j.stdgui.tools.Resources.ctlFillColor) instanceof ColorPicker)
			m_fillColor = (ColorPicker) drm.getCtl(com.f1j.stdgui.tools.Resources.ctlFillColor);
		if (m_patternColor == null && drm.getCtl(com.f1j.stdgui.tools.Resources.ctlPatternColor) instanceof ColorPicker)
			m_patternColor = (ColorPicker) drm.getCtl(com.f1j.stdgui.tools.Resources.ctlPatternColor);
		if (m_fillColor != null)
			m_fillColor.addActionListener(this);
		if (m_patternColor != null)
			m_patternColor.addActionListener(this);
		getSample().setSampleDimensions(100, 40);
		// The controls show the current state as soon as the layout exists.
		updateControls();
	}

	private static AbstractButton button(DialogResourceManager drm, int id)
	{
		JComponent c = drm.getCtl(id);
		return c instanceof AbstractButton ? (AbstractButton) c : null;
	}

	// ------------------------------------------------------------------ format

	/**
	 * Shows the fill of a format.
	 * @param ff the fill
	 * @param bUndefinedAllowed whether the result may leave parts undefined
	 */
	public void setFormat(FillFormat ff, boolean bUndefinedAllowed)
	{
		m_bUndefinedAllowed = bUndefinedAllowed;
		// An undefined visibility or fill type gives kPatternUndefined only when undefined is
		// allowed, else no fill.
		if (ff.isUndefined(FillFormat.eVisible) || ff.isUndefined(FillFormat.eFillType))
			m_nPattern = bUndefinedAllowed ? kPatternUndefined : kPatternNone;
		else if (!ff.isVisible())
			m_nPattern = kPatternNone;
		else if (ff.isSolid())
			m_nPattern = kPatternSolid;
		else
		{
			FillFormat.EPattern p = ff.getPattern();
			// A pattern fill without a pattern constant is shown as solid.
			m_nPattern = p == null ? kPatternSolid : p.getValue();
		}
		int fore = ff.isUndefined(FillFormat.eForeColor) ? ColorPicker.kUndefined : ff.getForeColorIndex();
		int back = ff.isUndefined(FillFormat.eBackColor) ? ColorPicker.kUndefined : ff.getBackColorIndex();
		// The fill colour is the fore colour for none and solid but the back colour for a pattern,
		// whose fore colour draws the pattern. Example: back 3, fore 7 and pattern 5 show fill 3
		// and pattern colour 7.
		if (m_nPattern == kPatternSolid || m_nPattern == kPatternNone)
		{
			// a solid fill is painted in the fore colour
			m_nFillColor = fore;
			m_nPatternColor = back;
		}
		else
		{
			m_nFillColor = back;
			m_nPatternColor = fore;
		}
		updateControls();
	}

	/** Writes the choice into a fill; undefined parts are left as they are. */
	public void getFormat(FillFormat ff)
	{
		// The pickers are read first, so the colours written are the ones they show now.
		readControls();
		if (m_nPattern == kPatternUndefined)
		{
			// With the pattern undefined only a defined fill colour is written, as fore colour;
			// fill type and visibility stay as they were.
			if (m_nFillColor >= 0)
				ff.setForeColorIndex(m_nFillColor);
			return;
		}
		if (m_nPattern == kPatternNone)
		{
			// No fill only hides it; type and colours stay as they were.
			ff.setVisible(false);
			return;
		}
		if (m_nPattern == kPatternSolid)
		{
			ff.setSolid();
			if (m_nFillColor >= 0)
				ff.setForeColorIndex(m_nFillColor);
		}
		else
		{
			// A number without a constant keeps the old pattern, but the colours are still written
			// and the fill made visible.
			FillFormat.EPattern p = getPattern(m_nPattern);
			if (p != null)
				ff.setPattern(p);
			// Pattern colour goes to fore and fill colour to back, the same mapping setFormat
			// reads. A negative colour index leaves that colour unchanged.
			if (m_nPatternColor >= 0)
				ff.setForeColorIndex(m_nPatternColor);
			if (m_nFillColor >= 0)
				ff.setBackColorIndex(m_nFillColor);
		}
		ff.setVisible(true);
	}

	/** The chosen pattern: kPatternNone, kPatternSolid, 2..49 or kPatternUndefined. */
	public int getPatternIndex()
	{
		// Only the colours are read; the pattern is kept current by actionPerformed.
		readControls();
		return m_nPattern;
	}

	public void setPatternIndex(int nPattern)
	{
		// Stored unchecked; a number outside the known values selects no button and no pattern
		// item.
		m_nPattern = nPattern;
		updateControls();
	}

	public boolean isUndefinedAllowed()
	{
		return m_bUndefinedAllowed;
	}

	/** The pattern constant of a pattern number, from the constants of the fill formats. */
	static synchronized FillFormat.EPattern getPattern(int nPattern)
	{
		// Built once from the public static EPattern fields of both fill format classes; a later
		// constant with an equal number replaces an earlier one.
		if (s_patterns == null)
		{
			s_patterns = new HashMap();
			collectPatterns(FillFormat.class);
			try
			{
				collectPatterns(Class.forName("com.f1j.drawing.FillFormat"));
			}
			catch (ClassNotFoundException e)
			{
				// only the sheet patterns
			}
		}
		// null for a number with no constant.
		return (FillFormat.EPattern) s_patterns.get(Integer.valueOf(nPattern));
	}

	private static void collectPatterns(Class c)
	{
		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			// Only static fields typed exactly EPattern count; subtypes are skipped.
			if (fields[i].getType() != FillFormat.EPattern.class
					|| !Modifier.isStatic(fields[i].getModifiers()))
				continue;
			try
			{
				FillFormat.EPattern p = (FillFormat.EPattern) fields[i].get(null);
				if (p != null)
					s_patterns.put(Integer.valueOf(p.getValue()), p);
			}
			catch (IllegalAccessException e)
			{
				// not public
			}
		}
	}

	// ------------------------------------------------------------------ controls

	private void updateControls()
	{
		// The guard is cleared in finally even if a control throws; actions fired by the changes
		// below are dropped meanwhile.
		m_bInUpdate = true;
		try
		{
			if (m_btnNone != null)
				m_btnNone.setSelected(m_nPattern == kPatternNone);
			if (m_btnSolid != null)
				m_btnSolid.setSelected(m_nPattern == kPatternSolid);
			if (m_btnPattern != null)
				m_btnPattern.setSelected(m_nPattern >= 2);
			if (m_patternChooser != null)
			{
				// Pattern numbers 2..49 map to chooser items 0..47; -1 clears its selection.
				m_patternChooser.setSelectedIndex(m_nPattern >= 2 ? m_nPattern - 2 : -1);
				// Undefined colours are shown as palette indexes 4 and 5 in the chooser only; the
				// stored values stay undefined.
				m_patternChooser.setColor(m_nFillColor >= 0 ? m_nFillColor : 4,
						m_nPatternColor >= 0 ? m_nPatternColor : 5);
				m_patternChooser.setEnabled(m_nPattern != kPatternNone);
			}
			// The fill picker is enabled for every state but no fill, undefined included; the
			// pattern picker only for patterns 2 and up.
			setPicker(m_fillColor, m_nFillColor, m_nPattern != kPatternNone);
			setPicker(m_patternColor, m_nPatternColor, m_nPattern >= 2);
		}
		finally
		{
			m_bInUpdate = false;
		}
		// Outside the guard: repaints the sample with the new state.
		updateCtrls();
	}

	private static void setPicker(ColorPicker picker, int nColor, boolean bEnable)
	{
		if (picker == null)
			return;
		if (nColor == ColorPicker.kUndefined)
			picker.setColorUndefined();
		else
			picker.setColorIndex(nColor);
		picker.setEnabled(bEnable);
	}

	private void readControls()
	{
		// A picker with an undefined colour keeps the stored value, kUndefined included.
		if (m_fillColor != null && m_fillColor.isColorDefined())
			m_nFillColor = m_fillColor.getColorIndex();
		if (m_patternColor != null && m_patternColor.isColorDefined())
			m_nPatternColor = m_patternColor.getColorIndex();
	}

	public void actionPerformed(ActionEvent e)
	{
		// Actions caused by updateControls itself are ignored.
		if (m_bInUpdate)
			return;
		Object src = e.getSource();
		readControls();
		if (src == m_patternChooser)
		{
			int i = m_patternChooser.getSelectedIndex();
			// A cleared chooser selection leaves the pattern unchanged.
			if (i >= 0)
				m_nPattern = i + 2;
		}
		else if (src == m_btnNone)
			m_nPattern = kPatternNone;
		else if (src == m_btnSolid)
			m_nPattern = kPatternSolid;
		else if (src == m_btnPattern)
		{
			// Keeps a pattern already chosen; from none, solid or undefined it selects pattern 2.
			if (m_nPattern < 2)
				m_nPattern = 2;
		}
		else if (src != m_fillColor && src != m_patternColor)
		{
			super.actionPerformed(e);
			return;
		}
		// Colour picker actions also get here: their colours were read above, so controls and
		// sample follow.
		updateControls();
		setModified(true);
	}

	// ------------------------------------------------------------------ sample

	protected void paintSample(Graphics g)
	{
		Sample s = getSample();
		java.awt.Insets in = s.getInsets();
		int x = in.left + 4, y = in.top + 4;
		int w = s.getWidth() - in.left - in.right - 8;
		int h = s.getHeight() - in.top - in.bottom - 8;
		// Nothing is drawn for no fill, an undefined fill, or a sample too small after the 4-pixel
		// inner gap; a 100 by 40 sample with insets of 2 leaves 88 by 28.
		if (w <= 0 || h <= 0 || m_nPattern == kPatternNone || m_nPattern == kPatternUndefined)
			return;
		if (m_nPattern == kPatternSolid)
		{
			Palette pal = getPalette();
			// Only the 24 RGB bits of the palette entry are used; an undefined fill colour paints
			// white.
			g.setColor(m_nFillColor >= 0 ? new Color(pal.getRGB(m_nFillColor) & 0xFFFFFF) : Color.white);
			g.fillRect(x, y, w, h);
		}
		else if (m_patternChooser != null)
			m_patternChooser.paintItem(g, m_nPattern - 2, x, y, w, h);
	}
}
