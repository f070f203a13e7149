package com.f1j.ss;

import com.f1j.paint.Font;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.MFTextStyle;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.MFTextArea;
import com.f1j.ui.TextArea;
import com.f1j.util.CharBuffer;

/**
 * The edit of a cell's entry: in the in-cell editor laid over the cell, in the edit bar's field,
 * or in both (the in-cell editor mirrors its text to the bar). It holds the data the editors
 * start from (text, font, runs, alignment), the editor the user types in, and what the controller
 * saves at the start of the edit to put back at its end (the selection, the selected sheets and
 * the current sheet), with the span of the reference last typed in by pointing.
 */
public class CellEditInfo extends EditInfo
{
	/** The edit bar's field, or null when the view shows no edit bar. */
	TextArea m_edit;
	/** The editor the user types in now, or null. */
	TextArea m_curCellEdit;
	/** The arrows end the edit (entered by typing) instead of moving in the text. */
	boolean m_bArrowsExitEditMode;
	boolean m_bEditing;
	/** Set while the end of the edit switches back to the saved sheet. */
	boolean m_bEndEditBusy;
	/** A percent sign was added after the entry of a percent-formatted cell. */
	boolean m_bPercentMode;
	/** The selection of the text given to the editor when it gets the focus. */
	int m_nEditStartSel;
	int m_nEditEndSel;
	/** The span of the reference last typed in by pointing; -1 when there is none. */
	int m_nEditRefStartSel = -1;
	int m_nEditRefEndSel = -1;
	/** What the start of the edit saved. */
	int m_nSaveCurSheet;
	Selection m_saveSelectionDuringEdit;
	boolean[] m_saveSheetsSelected;

	private MFTextArea m_cellEditor;
	private boolean m_bEditBarEdit;
	private final CharBuffer m_data = new CharBuffer();
	private Font m_font;
	private MFTextRuns m_runs;
	/**
	 * Left alignment and fill 1 are the starting values; setDataDefaults resets the alignments but
	 * not the fill.
	 */
	private int m_nHorzAlign = 1;
	private int m_nVertAlign;
	private boolean m_bWordWrap;
	private int m_nFill = 1;
	private ReportRange m_reportRange;

	CellEditInfo(Controller controller)
	{
		super(controller);
		SheetViewInfo svi = controller.getSheetViewInfo();
		// Without a sheet view nothing is saved here and the field stays null.
		if (svi != null)
			m_saveSelectionDuringEdit = new Selection(svi);
	}

	public boolean isCellEdit()
	{
		return true;
	}

	/** An edit is open and an editor takes its keys (none while its entry is checked). */
	public boolean isEditing()
	{
		return m_bEditing && m_curCellEdit != null;
	}

	/**
	 * In edit mode (entered by F2 or a click in an editor) the arrows move in the text; in enter
	 * mode (entered by typing) they end the edit.
	 */
	public boolean isEditingMode()
	{
		return m_bEditing && !m_bArrowsExitEditMode;
	}

	/** The text being edited is a formula: it starts with '=' or '+'. */
	public boolean isEditingFormula()
	{
		if (!m_bEditing)
			return false;
		String s = getEditText();
		// Empty text is no formula.
		return s.length() > 0 && (s.charAt(0) == '=' || s.charAt(0) == '+');
	}

	/** The last editor the user typed in was the edit bar's field. */
	public boolean wasEditBarEdit()
	{
		return m_bEditBarEdit;
	}

	/** The text of the editor in use, else of the data. */
	private String getEditText()
	{
		TextArea edit = m_curCellEdit;
		if (edit == null)
			edit = m_cellEditor != null ? (TextArea) m_cellEditor : m_edit;
		return edit != null ? edit.getText() : m_data.toString();
	}

	// The data the editors start from

	/** Starts the data afresh in the default font: no text, runs, report range or pointed reference. */
	public void setDataDefaults(Font font)
	{
		m_data.clear();
		m_nEditRefEndSel = -1;
		m_font = font;
		m_runs = null;
		m_nHorzAlign = 1;
		m_nVertAlign = 0;
		m_bWordWrap = false;
		m_reportRange = null;
	}

	public void setDataText(String s)
	{
		// null is kept as empty text.
		m_data.init(s == null ? "" : s);
	}

	public void setDataFont(Font font)
	{
		m_font = font;
	}

	public void setDataRuns(MFTextRuns runs)
	{
		m_runs = runs;
	}

	/** 1 left, 2 center, 3 right. */
	public void setDataHorzAlign(int align)
	{
		m_nHorzAlign = align;
	}

	/** 0 top, 1 center, 2 bottom. */
	public void setDataVertAlign(int align)
	{
		m_nVertAlign = align;
	}

	public void setDataWordWrap(boolean b)
	{
		m_bWordWrap = b;
	}

	public boolean isDataWordWrap()
	{
		return m_bWordWrap;
	}

	/** The text of the edit: the data, brought up to date with the editor by updateData. */
	public CharBuffer getCharBuffer()
	{
		return m_data;
	}

	/** The font runs of the in-cell editor, else those the data started with. */
	public MFTextRuns getDataRuns()
	{
		return m_cellEditor != null ? m_cellEditor.getRuns() : m_runs;
	}

	/** The editor's text differs from the data. */
	public boolean isModified()
	{
		// Only the text is compared; a change of runs alone does not count.
		return !m_data.equals(getEditText());
	}

	/** Takes the editor's text (and runs) into the data. */
	public void updateData()
	{
		m_data.init(getEditText());
		// With only the bar's field the runs are left as they were.
		if (m_cellEditor != null)
			m_runs = m_cellEditor.getRuns();
	}

	/** The report range whose template cell is edited, or null. */
	public ReportRange getReportRange()
	{
		return m_reportRange;
	}

	public void setReportRange(ReportRange range)
	{
		m_reportRange = range;
	}

	// The editors

	public MFTextArea getCellEditor()
	{
		return m_cellEditor;
	}

	/**
	 * The in-cell editor, else (in-cell editing not allowed) the edit bar's field, which the edit
	 * is then typed in.
	 */
	public MFTextArea getMFTextArea()
	{
		View view = getView();
		// Without an in-cell editor the bar's cellEdit is handed out; null when the view has
		// neither.
		if (m_cellEditor == null && view != null && view.m_editBar != null)
			return view.m_editBar.cellEdit;
		return m_cellEditor;
	}

	/**
	 * Makes the in-cell editor and fills it with the data; its text is mirrored to the edit bar's
	 * field (sync) when there is one. bFill is the palette index of the cell's fill.
	 */
	MFTextArea createCellEditor(TextArea sync, int bFill)
	{
		MFTextArea edit = newMFTextArea();
		// Synced first, so the field takes the editor's starting text too.
		if (sync != null)
			edit.addSync(sync);
		m_nFill = bFill;
		MFText text = new MFText();
		text.setText(m_data.toString());
		MFTextStyle style = text.getStyle();
		style.setHorizontalAlignment(m_nHorzAlign);
		style.setVerticalAlignment(m_nVertAlign);
		if (m_runs != null)
			style.setRuns(m_runs);
		edit.set(text);
		// Without runs the whole text is set again in the data's font.
		if (m_runs == null && m_font != null)
			edit.setText(m_data.toString(), m_font);
		m_cellEditor = edit;
		return edit;
	}

	void deleteCellEditor()
	{
		if (m_cellEditor != null)
		{
			// Cleared first, so isEditing turns false rather than pointing at a destroyed editor.
			if (m_curCellEdit == m_cellEditor)
				m_curCellEdit = null;
			m_cellEditor.removeAllListeners();
			m_cellEditor.destroy();
			m_cellEditor = null;
		}
	}

	/**
	 * Makes the editor the one the user types in (null: none). When the edit starts in the edit
	 * bar without an in-cell editor, the bar's field takes the data's text. An editor put aside
	 * (null, while its entry is checked) keeps its selection for when it is given back. Answers
	 * whether the editor changed.
	 */
	boolean setCurrentEditor(TextArea edit)
	{
		if (edit == m_curCellEdit)
			return false;
		// From no editor to one: the edit starts, or resumes after its entry was checked.
		boolean bStart = m_curCellEdit == null && edit != null;
		if (edit == null)
		{
			// m_curCellEdit is not null here, since null to null returned above.
			m_nEditStartSel = m_curCellEdit.getSelectionStart();
			m_nEditEndSel = m_curCellEdit.getSelectionEnd();
		}
		m_curCellEdit = edit;
		if (edit != null)
		{
			m_bEditBarEdit = edit == m_edit;
			if (bStart)
			{
				// The in-cell editor was filled when made and mirrors into the bar, so only an
				// edit in the bar alone loads the data here.
				if (m_cellEditor == null)
					edit.setCheckedText(m_data.toString());
				int len = edit.getText().length();
				// The saved selection is clamped to the text, which may be shorter now: a saved 3
				// to 7 on 5 characters becomes 3 to 5.
				edit.select(Math.min(m_nEditStartSel, len), Math.min(m_nEditEndSel, len));
			}
		}
		return true;
	}

	public void requestFocus()
	{
		// The bar's field is focused only while it is the current editor.
		TextArea edit = m_curCellEdit != null ? m_curCellEdit : m_cellEditor;
		if (edit != null)
			edit.requestFocus();
	}
}
