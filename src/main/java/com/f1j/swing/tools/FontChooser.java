/*
 * Edits one font (name, point size, colour, and bold, italic, strikeout and underline) on a dialog
 * sheet and paints a sample with it. Values come in through setFormat, which can show undefined
 * attributes as a third checkbox state, or through setF1JFont, and go out through getFormat or
 * getF1JFont; sizes travel in twips, which are points times 20. Typing in the name or size field
 * selects the matching list entry, and picking a list entry copies it into the field, with
 * m_bInUpdate keeping the two paths from feeding each other. A name or size missing from its list
 * is added for a while and taken out again when another value is set. initLayout must run before
 * the other methods, since it fetches every control.
 */
package com.f1j.swing.tools;

import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.FontFormat;
import com.f1j.paint.Rectangle;
import com.f1j.util.CharBuffer;
import com.f1j.util.Locale;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;

public class FontChooser extends BaseChooser
{
	/**
	 * Bitmask of kShow* flags given to the constructor; only initCtrls reads it, to hide control
	 * groups whose bit is clear.
	 */
	private final int									m_flags;

	private CheckBox									m_chkAutoScale;
	private CheckBox									m_chkBold;
	private CheckBox									m_chkItalic;
	private CheckBox									m_chkStrikeout;
	private CheckBox									m_chkUnderline;
	private ScrollList									m_lstFont;
	private ScrollList									m_lstSize;
	private javax.swing.JTextField						m_edtFont;
	private NumberTextField								m_edtSize;
	private ColorPicker									m_colorPicker;

	private Rectangle									m_sampleRect;
	private CharBuffer									m_sampleText;
	private Font										m_fntDef;

	/**
	 * The kShow* flags are combined with bitwise OR; kShowAll sets all sixteen low bits, so no
	 * group is hidden.
	 */
	public final static int	kShowStyles			= 0x0001;
	public final static int	kShowColor			= 0x0002;
	public final static int	kShowName			= 0x0004;
	public final static int	kShowSize			= 0x0008;
	public final static int	kShowAutoScale		= 0x0010;
	public final static int	kShowAll			= 0xFFFF;

	// Kind of hokey method to keep track of the non-system fonts we bring in.
	private String										m_strRemoveFontName	= null;
	/**
	 * Each holds the entry that setFontName or setFontSize added to its list because the value was
	 * missing, or null when none was added; so each list carries at most one such entry.
	 */
	private String										m_strRemoveFontSize	= null;

	/**
	 * Only the flags are stored here; the controls are looked up later, in initLayout.
	 */
	public FontChooser(Container in_dlgsheet, int flags)
	{
		super(in_dlgsheet, com.f1j.stdgui.tools.Resources.rscFontChooser, com.f1j.stdgui.tools.Resources.rscFontChooser);
		m_flags = flags;
	}

	@Override
	public void initLayout()
	{
		super.initLayout();
		
		DialogResourceManager drm = getResourceManager();
		// m_fntDef gives getF1JFont the fallback name, height, colour and styles for undefined
		// controls, and it is loaded into the controls at the end of initLayout.
		m_fntDef = new Font(getAdapter(), Locale.getUIFont(
											getAdapter().getUILocale()),
																200,
																false,
																false);
        getSample().setSampleDimensions(100, 80);

		m_sampleText = new CharBuffer(drm.getRscString(com.f1j.stdgui.tools.Resources.rscFontChooserSampleText));

		m_sampleRect = new Rectangle();

		m_lstFont = drm.getScrollList(com.f1j.stdgui.tools.Resources.ctlFontList);
		m_lstFont.setSorted(true, true, getGroup());

		m_lstSize = drm.getScrollList(com.f1j.stdgui.tools.Resources.ctlSizeList);

		m_edtFont = drm.getJTextField(com.f1j.stdgui.tools.Resources.ctlFontEdit);
		// Both edit fields report typing through insertUpdate and removeUpdate, which lead to
		// update().
		m_edtFont.getDocument().addDocumentListener(this);

		m_edtSize = (NumberTextField) drm.getCtl(com.f1j.stdgui.tools.Resources.ctlSizeEdit);
		m_edtSize.getDocument().addDocumentListener(this);
		m_edtSize.setColumns(6);
		m_chkAutoScale = drm.getCheckBox(com.f1j.stdgui.tools.Resources.ctlAutoScale);
		m_chkBold = drm.getCheckBox(com.f1j.stdgui.tools.Resources.ctlBold);
		m_chkItalic = drm.getCheckBox(com.f1j.stdgui.tools.Resources.ctlItalic);
		m_chkUnderline = drm.getCheckBox(com.f1j.stdgui.tools.Resources.ctlUnderline);
		m_chkStrikeout = drm.getCheckBox(com.f1j.stdgui.tools.Resources.ctlStrikeout);

		// initCtrls needs the controls fetched above, and the lists are filled before _setF1JFont
		// so the default name and size can be selected in them instead of being added as extra
		// entries.
		initCtrls();
		fillFontLists();

		_setF1JFont(m_fntDef);
	}
	
	@Override
	public JComponent createCustomControl(RscDialog control)
	{
		JComponent retval = null;
		
		switch(control.m_nID)
		{
		// The colour picker is built here, which is where m_colorPicker gets set; every other
		// control ID is left to the base class.
		case com.f1j.stdgui.tools.Resources.ctlColor:
			m_colorPicker = new ColorPicker(getGroup(), getAdapter().getPalette(), 
					0, 0, false);
			retval = m_colorPicker;
			break;
		default:
			retval = super.createCustomControl(control);
		}
		
		return retval;
	}
	
	private CheckBox getCheckBox(int textId, int mnemonicId)
	{
		DialogResourceManager drm = getResourceManager();
		CheckBox chk = new CheckBox(drm.getRscString(textId));
		// The mnemonic is the first character of its resource string, so that string must not be
		// empty.
		chk.setMnemonic(drm.getRscString(mnemonicId).charAt(0));
		return chk;
	}

	/**
	 * Writes the controls into ftfm; an empty name or size, or a checkbox in its undefined state,
	 * marks that attribute undefined rather than writing a value.
	 */
	public void getFormat(FontFormat ftfm) throws Throwable
	{
		// A list selection wins over the edit text; the field is used only when no list item is
		// selected.
		String font = m_lstFont.getSelectedItem();
		if (font == null)
			font = m_edtFont.getText();
		if (font == null || font.length() < 1)
			ftfm.setUndefined(FontFormat.eName);
		else
			ftfm.setName(font);
		String size = m_edtSize.getText();
		if (size == null || size.length() < 1)
			ftfm.setUndefined(FontFormat.eSize);
		else
			ftfm.setSizePoints(m_edtSize.getDouble());
		// An undefined colour leaves ftfm's colour as it was instead of marking it undefined,
		// unlike the other attributes.
		if (m_colorPicker.isColorDefined())
			ftfm.setColorIndex(m_colorPicker.getColorIndex());
		if (m_chkBold.isDefined())
			ftfm.setBold(m_chkBold.isSelected());
		else
			ftfm.setUndefined(FontFormat.eBold);
		if (m_chkItalic.isDefined())
			ftfm.setItalic(m_chkItalic.isSelected());
		else
			ftfm.setUndefined(FontFormat.eItalic);
		if (m_chkStrikeout.isDefined())
			ftfm.setStrikethrough(m_chkStrikeout.isSelected());
		else
			ftfm.setUndefined(FontFormat.eStrikethrough);
		if (m_chkUnderline.isDefined())
			ftfm.setUnderline(m_chkUnderline.isSelected() ? FontFormat.eUnderlineSingle : FontFormat.eUnderlineNone);
		else
			ftfm.setUndefined(FontFormat.eUnderline);
		
	}
	
	public CheckBox getAutoScale()
	{
		return m_chkAutoScale;
	}

	public void setFormat(FontFormat ftfm, boolean set3State)
	{
		try
		{
			// Three-state mode is set on each checkbox before the states below, so that eUndefined
			// can be applied.
			m_chkBold.set3State(set3State);
			m_chkAutoScale.set3State(set3State);
			m_chkItalic.set3State(set3State);
			m_chkStrikeout.set3State(set3State);
			m_chkUnderline.set3State(set3State);
			setFontName(ftfm.isUndefined(FontFormat.eName) ? null : ftfm.getName());
			// -1 tells setFontSize to clear the size field and list selection.
			setFontSize(ftfm.isUndefined(FontFormat.eSize) ? -1 : ftfm.getSizeTwips());

			// The undefined third state only makes sense after set3State(true).
			if (ftfm.isUndefined(FontFormat.eBold))
				m_chkBold.setState(CheckBox.eUndefined);
			else
				m_chkBold.setSelected(ftfm.isBold());
			if (ftfm.isUndefined(FontFormat.eItalic))
				m_chkItalic.setState(CheckBox.eUndefined);
			else
				m_chkItalic.setSelected(ftfm.isItalic());
			if (ftfm.isUndefined(FontFormat.eStrikethrough))
				m_chkStrikeout.setState(CheckBox.eUndefined);
			else
				m_chkStrikeout.setSelected(ftfm.isStrikethrough());
			if (ftfm.isUndefined(FontFormat.eUnderline))
				m_chkUnderline.setState(CheckBox.eUndefined);
			else
				m_chkUnderline.setSelected(ftfm.getUnderline() != FontFormat.eUnderlineNone);
			if(ftfm.isUndefined(FontFormat.eColor))
				m_colorPicker.setColorUndefined();
			else
				m_colorPicker.setColorIndex(ftfm.getColorIndex());

			// Controls for attributes the format does not use are disabled, not hidden.
			m_chkBold.setEnabled(ftfm.isUsed(FontFormat.eBold));
			m_chkItalic.setEnabled(ftfm.isUsed(FontFormat.eItalic));
			m_chkStrikeout.setEnabled(ftfm.isUsed(FontFormat.eStrikethrough));
			m_chkUnderline.setEnabled(ftfm.isUsed(FontFormat.eUnderline));
			m_lstFont.setEnabled(ftfm.isUsed(FontFormat.eName));	
			m_edtFont.setEnabled(ftfm.isUsed(FontFormat.eName));	
			m_lstSize.setEnabled(ftfm.isUsed(FontFormat.eSize));
			m_edtSize.setEnabled(ftfm.isUsed(FontFormat.eSize));
			m_colorPicker.setEnabled(ftfm.isUsed(FontFormat.eColor));
		}
		catch (Throwable t)
		{
		}
		// Runs even when a step above threw, because the catch swallows any Throwable and lets the
		// method go on.
		updateCtrls();
	}

	// returns true if all values were defined/valid.
	public boolean getF1JFont(Font fnt) throws Throwable
	{
		// fnt is always filled: each undefined control falls back to the m_fntDef value and clears
		// ok, so the result says only whether every value came from the controls.
		boolean ok = true;

		String name = m_lstFont.getSelectedItem();
		if (name == null)
			name = m_edtFont.getText();
		if (name == null || name.length() < 1)
		{
			name = m_fntDef.getName();
			ok = false;
		}

		int height;

		String size = m_edtSize.getText();
		if (size == null || size.length() <= 0)
		{
			height = m_fntDef.getHeight();
			ok = false;
		}
		else
			height = (int)(m_edtSize.getDouble() * 20 + 0.5);

		int color;
		if (m_colorPicker.isColorDefined())
			color = m_colorPicker.getColorIndex();
		else
		{
			color = m_fntDef.getColor();
			ok = false;
		}

		boolean bold = m_fntDef.m_bBold;
		if (m_chkBold.isDefined())
			bold = m_chkBold.isSelected();
		else
			ok = false;

		boolean italic = m_fntDef.m_bItalic;
		if (m_chkItalic.isDefined())
			italic = m_chkItalic.isSelected();
		else
			ok = false;

		boolean strikeout = m_fntDef.m_bStrikeout;
		if (m_chkStrikeout.isDefined())
			strikeout = m_chkStrikeout.isSelected();
		else
			ok = false;

		boolean underline = m_fntDef.m_bUnderline;
		if (m_chkUnderline.isDefined())
			underline = m_chkUnderline.isSelected();
		else
			ok = false;

		fnt.setFont(height, bold, italic, underline, strikeout, false, false, color, name);

		return ok;
	}

	/**
	 * Same as the overload, but any undefined value makes it throw DialogDataException instead of
	 * returning a partly defaulted font.
	 */
	public Font getF1JFont() throws Throwable
	{
		Font fnt = new Font(getAdapter());

		if (!getF1JFont(fnt))
			throw new DialogDataException(this, com.f1j.stdgui.tools.Resources.class, com.f1j.stdgui.tools.Resources.rscErrInvalidValue);

		return fnt;
	}

	public final void setF1JFont(Font fnt)
	{
		_setF1JFont(fnt);
	}

	/**
	 * Unlike setFormat, every attribute is set to a defined value here, and three-state mode and
	 * enabled states are left as they are.
	 */
	public void _setF1JFont(Font fnt)
	{
		setFontName(fnt.getName());
		setFontSize(fnt.getHeight());
		m_chkBold.setSelected(fnt.m_bBold);
		m_chkItalic.setSelected(fnt.m_bItalic);
		m_chkStrikeout.setSelected(fnt.m_bStrikeout);
		m_chkUnderline.setSelected(fnt.m_bUnderline);
		m_colorPicker.setColorIndex(fnt.getColor());
		updateCtrls();
	}

	/**
	 * Takes out the extra entry from an earlier call unless it is the same name, puts the text in
	 * the field (null gives an empty field), then selects it; a name not in the list is added and
	 * remembered, so setting "X" and then "Arial" first adds "X" and later removes it.
	 */
	private void setFontName(String text)
	{
		if (m_strRemoveFontName != null)
		{
			if (text == null || !(m_strRemoveFontName.equals(text)))
			{
				int nPos = m_lstFont.getItemPos(m_strRemoveFontName);
				if (nPos >= 0)
					m_lstFont.removeItemAt(nPos);
				m_strRemoveFontName = null;
			}
		}

		m_edtFont.setText(text == null ? "" : text);
	
		if (m_lstFont.setSelectedItem(text) == false && text != null)
		{
			m_strRemoveFontName = text;
			m_lstFont.addItem(text);
			m_lstFont.setSelectedItem(text);
		}
	}

	/**
	 * size is in twips, and -1 means undefined: 240 gives 240 % 20 == 0 and the text "12", while
	 * 210 gives "10.5". A size missing from the list is added and removed again just as in
	 * setFontName.
	 */
	private void setFontSize(int size)
	{
		String text = null;
		if (size != -1)
		{
			double points = size / 20.0;
	
			if (size % 20 == 0)
				text = Integer.toString((int)points);
			else
				text = Double.toString(points);
		}
		
		if (m_strRemoveFontSize != null)
		{
			if (text == null || (m_strRemoveFontSize.equals(text)) == false)
			{
				int nPos = m_lstSize.getItemPos(m_strRemoveFontSize);
				if (nPos >= 0)
					m_lstSize.removeItemAt(nPos);
				m_strRemoveFontSize = null;
			}
		}

		m_edtSize.setText(text == null ? "" : text);
	
		if (m_lstSize.setSelectedItem(text) == false && text != null)
		{
			m_strRemoveFontSize = text;
			m_lstSize.addItem(text);
			m_lstSize.setSelectedItem(text);
		}
	}

	/**
	 * Reused on each paintSample call and created on first use, so painting does not allocate a
	 * font every time.
	 */
	private Font	m_tmpFont;

	/**
	 * True while update() selects a list entry from typed text, so the list events this causes do
	 * not copy the selection back into the field.
	 */
	private boolean	m_bInUpdate		= false;

	/**
	 * Outside an update, a list pick is copied into its edit field; updateCtrls and setModified
	 * run in either case.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!m_bInUpdate)
		{
			Object source = e.getSource();

			if (source == m_lstSize.getList())
			{
				m_edtSize.setText(m_lstSize.getSelectedItem());
			}
			else if (source == m_lstFont.getList())
			{
				m_edtFont.setText(m_lstFont.getSelectedItem());
			}
		}
		updateCtrls();
		setModified(true);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// List selections count only while the chooser is showing, and they are handled as an
		// action from the same source.
		if (isShowing() && !m_bInUpdate)
			actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
					"fontChanged"));
	}

	void fillFontLists()
	{
		m_lstFont.setItems(getAdapter().getAvailableFonts());

		// make sure both the serif and sans-serif document fonts are listed
		String defName = Locale.getDocFontSerif(getGroup().getUILocale());
		// Two passes: the first checks the serif document font, then defName switches so the
		// second checks the sans-serif one.
		for (int count = 0; count < 2; ++count)
		{
			if (m_lstFont.findItem(defName) < 0)
				m_lstFont.addItem(defName);
			defName = Locale.getDocFontSansSerif(getGroup().getUILocale());
		}

		// Sizes 8 to 12, 14 to 28 by twos, then 36, 48 and 72: 5 + 8 + 3 = 16 entries, the
		// capacity given.
		Vector<String> v = new Vector<String>(16);

		for (int count = 8; count <= 12; ++count)
			v.addElement(Integer.toString(count));
		for (int count = 14; count <= 28; count += 2)
			v.addElement(Integer.toString(count));
		v.addElement("36");
		v.addElement("48");
		v.addElement("72");
		m_lstSize.setItems(v);
	}

	void initCtrls()
	{
		DialogResourceManager drm = getResourceManager();

		// Hiding the style frame also lets both lists show 8 rows.
		if ((m_flags & kShowStyles) == 0)
		{
			drm.getTitlePanel(com.f1j.stdgui.tools.Resources.ctlStyleFrame).setVisible(false);
			m_lstFont.getList().setVisibleRowCount(8);
			m_lstSize.getList().setVisibleRowCount(8);
		}

		if ((m_flags & kShowColor) == 0)
			drm.getJPanel(com.f1j.stdgui.tools.Resources.ctlColorPanel).setVisible(false);

		if ((m_flags & kShowName) == 0)
		{
			m_lstFont.setVisible(false);
			m_edtFont.setVisible(false);
			drm.getTitlePanel(com.f1j.stdgui.tools.Resources.ctlFontLabel).setVisible(false);
		}

		if ((m_flags & kShowSize) == 0)
		{
			m_lstSize.setVisible(false);
			m_edtSize.setVisible(false);
			drm.getTitlePanel(com.f1j.stdgui.tools.Resources.ctlSizeLabel).setVisible(false);
		}
		
		if ((m_flags & kShowAutoScale) == 0)
			m_chkAutoScale.setVisible(false);
	}

	protected void paintSample(Graphics g)
	{
		try
		{
			if (m_tmpFont == null)
				m_tmpFont = new Font(getAdapter());

			// The return value is ignored: undefined controls draw with the m_fntDef fallbacks, so
			// the sample still shows.
			getF1JFont(m_tmpFont);
			DC dc = getAdapter().getDC(getSample(), g, getAdapter(), false);

			dc.setFont(m_tmpFont);
			dc.setTextColor(m_tmpFont.getColor());

			Dimension dm = getSample().getSize();
			// The text box is inset 5 pixels left, right and bottom and 15 at the top: a 100×80
			// sample gives (5, 15, 90, 60).
			m_sampleRect.setBounds(5, 15, dm.width - 10, dm.height - 20);
			dc.drawText(m_sampleText, m_sampleRect, 1186);

			getAdapter().release(dc);
		}
		catch (Throwable t)
		{
		}
	}

	private void update(DocumentEvent e)
	{
		if (!m_bInUpdate)
		{
			// Set before setSelectedItem so that the selection events it fires are ignored by
			// actionPerformed and valueChanged.
			m_bInUpdate = true;

			if (e.getDocument() == m_edtFont.getDocument())
			{
				m_lstFont.setSelectedItem(m_edtFont.getText());
			}
			else if (e.getDocument() == m_edtSize.getDocument())
			{
				m_lstSize.setSelectedItem(m_edtSize.getText());
			}

			updateCtrls();
			setModified(true);
			m_bInUpdate = false;
		}
	}
public void insertUpdate(DocumentEvent e) { update(e); }
public void removeUpdate(DocumentEvent e) { update(e);}
}
