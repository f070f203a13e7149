package com.f1j.swing.common;

import com.f1j.paint.Font;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.PreferencesImpl;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.ui.MFTextAreaIF;
import com.f1j.ui.TextAreaListener;
import com.f1j.util.Group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Swing editor of multi-format text (com.f1j.ui.MFTextArea's native part): a text pane that keeps
 * the font runs of its text and tells its listeners of each change, with event 1 for new text, 2
 * for an insert, 3 for a removal and 4 for a font change. The in-cell editor of a sheet and the
 * field of its edit bar are made of it (BookAdapter.createMFTextArea).
 */
public class MFTextArea extends JTextPane implements MFTextAreaIF, DocumentListener
{
	public static final long serialVersionUID = 1L;

	private final transient Adapter m_adapter;
	private final Vector m_listeners = new Vector();
	private final MFTextRuns m_runs = new MFTextRuns();
	/** The font of typed text; null: the font of the run typed into. */
	private Font m_inputFont;
	private boolean m_bInputFontSet;
	private int m_iHorzAlign = 1;
	private int m_iScale = 100;
	private int m_iTopMargin;
	private boolean m_bWantsMouseEvents;
	private Object m_viewData;
	private Border m_border;
	/** Above 0 while the text changes as a whole: the document's events are not passed on. */
	private int m_iQuiet;
	/**
	 * True while an applyStyles pass is queued, so a burst of typed characters queues only one
	 * pass.
	 */
	private boolean m_bStylesPending;

	public MFTextArea(Adapter adapter)
	{
		m_adapter = adapter;
		setOpaque(true);
		setBackground(Adapter.scWindow);
		setForeground(Adapter.scWindowText);
		m_border = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Adapter.scWindowText == null ? Color.black : Adapter.scWindowText),
			BorderFactory.createEmptyBorder(0, 1, 0, 1));
		updateBorder();
		getDocument().addDocumentListener(this);
	}

	// The text

	public String getTxt()
	{
		return getText();
	}

	/** Replaces the text, all in the font f (null: the input font). */
	public boolean setTxt(String t, Font f)
	{
		if (t == null)
			t = "";
		// The runs become a single run of this font. A given font also becomes the input font, but
		// the flag is cleared, so later typing follows the run typed into.
		Font font = f != null ? f : getDefaultFont();
		boolean bFontChanged = m_runs.setFont(font);
		if (f != null)
			m_inputFont = f;
		m_bInputFontSet = false;
		// When neither the text nor the font changed, nothing is fired and false is returned.
		boolean bTextChanged = !t.equals(getText());
		if (bTextChanged)
			replaceAll(t);
		if (bTextChanged || bFontChanged)
		{
			applyStyles();
			fire(1, 0, t.length());
			return true;
		}
		return false;
	}

	public boolean addTxt(String t, Font f)
	{
		return insertTxt(t, getDocument().getLength(), f);
	}

	public boolean insertTxt(String t, int iPos, Font f)
	{
		if (t == null || t.length() == 0)
			return false;
		// The position is clamped to the text, so in a text of 4 characters, 10 becomes 4 and -3
		// becomes 0.
		iPos = Math.max(0, Math.min(iPos, getDocument().getLength()));
		// Quiet, because the runs are updated once below rather than again by insertUpdate.
		m_iQuiet++;
		try
		{
			getDocument().insertString(iPos, t, null);
		}
		catch (BadLocationException e)
		{
			// A failed insert returns false with the runs untouched. The finally block still ends
			// the quiet.
			return false;
		}
		finally
		{
			m_iQuiet--;
		}
		insertRuns(iPos, t.length());
		// With no font given, the new characters keep the font insertRuns gave them.
		if (f != null)
			m_runs.setFont(f, iPos, t.length(), getDocument().getLength());
		applyStyles();
		fire(2, iPos, t.length());
		return true;
	}

	public char charAt(int index)
	{
		return getText().charAt(index);
	}

	public int indexOf(char c)
	{
		return getText().indexOf(c);
	}

	/** Sets the text without telling the listeners, and only when it differs. */
	public void setCheckedText(String t)
	{
		if (t == null)
			t = "";
		if (!t.equals(getText()))
		{
			// Any earlier font runs are lost: the whole text becomes one run of the input or
			// default font.
			replaceAll(t);
			m_runs.setFont(getDefaultFont());
			applyStyles();
		}
	}

	public void insert(int index, String s)
	{
		try
		{
			// This is not quiet, so insertUpdate updates the runs and fires event 2. A bad index
			// throws IndexOutOfBoundsException.
			getDocument().insertString(index, s, null);
		}
		catch (BadLocationException e)
		{
			throw new IndexOutOfBoundsException(e.getMessage());
		}
	}

	public void remove(int index, int length)
	{
		try
		{
			// This is not quiet, so removeUpdate drops the runs and fires event 3.
			getDocument().remove(index, length);
		}
		catch (BadLocationException e)
		{
			throw new IndexOutOfBoundsException(e.getMessage());
		}
	}

	public void cut(Object data)
	{
		cut();
	}

	public void copy(Object data)
	{
		copy();
	}

	public void paste(Object data)
	{
		paste();
	}

	// The fonts

	/** Sets the font of iLength characters from iStart. */
	public boolean setFnt(Font f, int iStart, int iLength)
	{
		int len = getDocument().getLength();
		// Ranges that are empty or start outside the text are rejected. The length is clipped to
		// the end, so start 3 with length 10 in 5 characters sets 2.
		if (f == null || iLength <= 0 || iStart < 0 || iStart >= len)
			return false;
		// Before any text is set there are no runs, so one run is made for the range to split.
		if (m_runs.isEmpty())
			m_runs.setFont(getDefaultFont());
		if (!m_runs.setFont(f, iStart, Math.min(iLength, len - iStart), len))
			return false;
		applyStyles();
		fire(4, iStart, iLength);
		return true;
	}

	public MFTextRuns getRuns()
	{
		if (m_runs.isEmpty())
			m_runs.setFont(getDefaultFont());
		return m_runs;
	}

	public Font getInputFont()
	{
		return getDefaultFont();
	}

	/** The font the next typed characters take. */
	public void setInputFont(Font f)
	{
		m_inputFont = f;
		m_bInputFontSet = f != null;
	}

	/** 1 left, 2 center, 3 right. */
	public boolean setHorzAlign(int a)
	{
		if (a == m_iHorzAlign)
			return false;
		m_iHorzAlign = a;
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		// Any value other than 2 or 3 aligns left.
		StyleConstants.setAlignment(attrs, a == 2 ? StyleConstants.ALIGN_CENTER
				: a == 3 ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT);
		// The extra 1 reaches the document's closing newline, so the last or an empty paragraph is
		// aligned too.
		getStyledDocument().setParagraphAttributes(0, getDocument().getLength() + 1, attrs, false);
		return true;
	}

	public int getHorzAlign()
	{
		return m_iHorzAlign;
	}

	/** The zoom of the sheet, in percent: the fonts are shown at that size. */
	public void setScale(int s)
	{
		// Zero and negative scales are ignored.
		if (s > 0 && s != m_iScale)
		{
			m_iScale = s;
			applyStyles();
		}
	}

	// The measures

	public com.f1j.paint.DC getDC()
	{
		Graphics g = getGraphics();
		// getGraphics is null while the component is not displayable, so the adapter supplies one.
		if (g == null)
			g = Adapter.getJDKAdapter().getGraphics(this);
		return m_adapter.getDC(this, g, false);
	}

	public int getTopMargin()
	{
		return m_iTopMargin;
	}

	/** Moves the text down within the box, for the vertical alignment of the cell. */
	public void setTopMargin(int iMargin)
	{
		// Negative margins count as 0.
		if (iMargin < 0)
			iMargin = 0;
		if (iMargin != m_iTopMargin)
		{
			m_iTopMargin = iMargin;
			updateBorder();
		}
	}

	public Rect getBorderMargin()
	{
		// Only the line border's insets are counted here; the top margin is not.
		Insets i = m_border == null ? new Insets(0, 0, 0, 0) : m_border.getBorderInsets(this);
		return new Rect(i.left, i.top, i.right, i.bottom);
	}

	public void setEmptyBorder()
	{
		m_border = null;
		updateBorder();
	}

	// The component

	public void getBounds(Rectangle r)
	{
		r.setBounds(getX(), getY(), getWidth(), getHeight());
	}

	public void setBoundsWithClip(int x, int y, int width, int height,
								  int clipX, int clipY, int clipW, int clipH)
	{
		setBounds(x, y, width, height);
	}

	public boolean isFocus()
	{
		return hasFocus();
	}

	public void destroy()
	{
		m_listeners.removeAllElements();
		if (getParent() != null)
			getParent().remove(this);
	}

	public void setViewData(Object viewData)
	{
		m_viewData = viewData;
	}

	public Object getViewData()
	{
		return m_viewData;
	}

	public void setWantsMouseEvents(boolean w)
	{
		m_bWantsMouseEvents = w;
	}

	public boolean wantsMouseEvents()
	{
		return m_bWantsMouseEvents;
	}

	/** One line of the input font, with the border. */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		java.awt.FontMetrics fm = getFontMetrics(toAWTFont(getDefaultFont()));
		// getInsets includes the top margin as well as the line border.
		int h = fm.getHeight() + getInsets().top + getInsets().bottom;
		if (d.height < h)
			d.height = h;
		return d;
	}

	// The listeners

	public void addListener(TextAreaListener t)
	{
		// A listener added twice is told once.
		if (!m_listeners.contains(t))
			m_listeners.addElement(t);
	}

	public void removeListener(TextAreaListener t)
	{
		m_listeners.removeElement(t);
	}

	public void insertUpdate(DocumentEvent e)
	{
		// While quiet, the caller updates the runs itself.
		if (m_iQuiet > 0)
			return;
		int pos = e.getOffset();
		int len = e.getLength();
		insertRuns(pos, len);
		// The attributes can't change while the document tells of a change.
		scheduleStyles();
		fire(2, pos, len);
	}

	public void removeUpdate(DocumentEvent e)
	{
		if (m_iQuiet > 0)
			return;
		m_runs.remove(e.getOffset(), e.getLength());
		fire(3, e.getOffset(), e.getLength());
	}

	public void changedUpdate(DocumentEvent e)
	{
	}

	// Helpers

	private void fire(int iEvent, int iStart, int iLength)
	{
		// Listeners are called from a copy, so they may add or remove listeners while being told.
		Object[] l = new Object[m_listeners.size()];
		m_listeners.copyInto(l);
		for (int i = 0; i < l.length; i++)
			((TextAreaListener) l[i]).update(this, iEvent, iStart, iLength);
	}

	/** Typed text takes the font of the run it goes in, or the input font when one was set. */
	private void insertRuns(int pos, int len)
	{
		int textLen = getDocument().getLength();
		// Into empty runs no shift is needed: the whole text takes one run.
		if (m_runs.isEmpty())
			m_runs.setFont(getDefaultFont());
		else
			m_runs.insert(pos, len);
		// The input font applies only after setInputFont with a non-null font. setTxt clears the
		// flag.
		if (m_bInputFontSet && m_inputFont != null)
			m_runs.setFont(m_inputFont, pos, len, textLen);
	}

	private void replaceAll(String t)
	{
		m_iQuiet++;
		try
		{
			Document doc = getDocument();
			doc.remove(0, doc.getLength());
			doc.insertString(0, t, null);
		}
		catch (BadLocationException e)
		{
		}
		finally
		{
			m_iQuiet--;
		}
	}

	private Font getDefaultFont()
	{
		if (m_inputFont != null)
			return m_inputFont;
		return MFTextRuns.s_fntDefault;
	}

	private void scheduleStyles()
	{
		if (!m_bStylesPending)
		{
			m_bStylesPending = true;
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// The flag is cleared before the pass, so a change made during it queues
					// another.
					m_bStylesPending = false;
					applyStyles();
				}
			});
		}
	}

	/** Shows each run of the text in its font. */
	private void applyStyles()
	{
		StyledDocument doc = getStyledDocument();
		int len = doc.getLength();
		MFTextRuns runs = getRuns();
		for (int i = 0; i < runs.getNumFonts(); i++)
		{
			int start = runs.getFontPos(i);
			// The last run ends at the text's length. Runs starting at or past the end are
			// skipped.
			int end = i + 1 < runs.getNumFonts() ? runs.getFontPos(i + 1) : len;
			if (start < len && end > start)
				doc.setCharacterAttributes(start, end - start, toAttributes(runs.getFont(i)), true);
		}
		// Typed text is shown in the font it will have.
		MutableAttributeSet input = getInputAttributes();
		// Old input attributes, such as bold from the previous run, are cleared first.
		input.removeAttributes(input);
		input.addAttributes(toAttributes(m_bInputFontSet ? m_inputFont
			: runs.getFont(len == 0 ? 0 : runs.findFontForPos(Math.max(0, getCaretPosition() - 1)))));
		setFont(toAWTFont(getDefaultFont()));
	}

	private SimpleAttributeSet toAttributes(Font f)
	{
		SimpleAttributeSet a = new SimpleAttributeSet();
		java.awt.Font awt = toAWTFont(f);
		StyleConstants.setFontFamily(a, awt.getFamily());
		StyleConstants.setFontSize(a, awt.getSize());
		StyleConstants.setBold(a, f.getBold());
		StyleConstants.setItalic(a, f.getItalic());
		StyleConstants.setUnderline(a, f.getUnderline());
		StyleConstants.setStrikeThrough(a, f.getStrikeout());
		// The colour is set only once a view and a palette exist; until then the component's
		// foreground is shown.
		if (m_adapter != null && m_adapter.getView() != null && m_adapter.getPalette() != null)
		{
			m_adapter.initColors();
			StyleConstants.setForeground(a, m_adapter.getColor(f.getColor()));
		}
		return a;
	}

	/** The font in pixels: its height is in twips, shown at the screen resolution and scale. */
	private java.awt.Font toAWTFont(Font f)
	{
		// 96 pixels per inch is used when there is no group or the preference is not positive.
		int res = 96;
		Group group = m_adapter == null ? null : m_adapter.getGroup();
		if (group != null)
		{
			int r = PreferencesImpl.getPreferences(group).getScreenResolutionY();
			if (r > 0)
				res = r;
		}
		// For example, 240 twips (1/6 inch) at 96 pixels per inch and a scale of 100 would be 16
		// pixels. The size is never below 1.
		int size = Math.max(1, com.f1j.paint.DC.twips2Device(f.getHeight(), res, m_iScale));
		int style = (f.getBold() ? java.awt.Font.BOLD : 0) | (f.getItalic() ? java.awt.Font.ITALIC : 0);
		return new java.awt.Font(f.getName() == null ? "SansSerif" : f.getName(), style, size);
	}

	private void updateBorder()
	{
		// The top margin is the inner part of the compound border, inside the line.
		Border top = BorderFactory.createEmptyBorder(m_iTopMargin, 0, 0, 0);
		setBorder(m_border == null ? top : BorderFactory.createCompoundBorder(m_border, top));
	}
}
