/*
 * Holds the view state of one sheet: selections for four panes, the split or frozen position,
 * scroll origins, row and column limits, display switches and editing permissions. A pane number
 * is a two-bit value. Bit 2 chooses between m_nLeftCol and m_nSplitLeftCol, bit 1 chooses between
 * m_nTopRow and m_nSplitTopRow, and the pane number also indexes its own Selection. Limit and
 * scroll setters clamp the dependent fields through fixupCols or fixupRows. Most setters report
 * through modified(), which a beginNoNotify/endNoNotify bracket can defer. Fixed-row and
 * fixed-column values come from the frozen split and are rebuilt lazily on the first read after
 * invalidateFixedRCs.
 */
package com.f1j.ss;

import com.f1j.paint.Point;
import com.f1j.util.Const;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.io.Serializable;

public class SheetViewInfo extends SharedObj implements SizerInfo, Serializable, Cloneable
{
	/**
	 * Nesting depth of beginNoNotify calls; notices go out only while it is zero.
	 */
	private int m_nNoNotify = 0;
	/**
	 * Set when a change is reported inside a no-notify bracket, so endNoNotify can send one
	 * deferred notice.
	 */
	private boolean m_bNeedsNotified = false;
	/**
	 * One Selection per pane, indexed by pane number 0 to 3; getSelection() picks the entry for
	 * m_nPane.
	 */
	public final Selection m_selection[];
	/**
	 * Split size in columns (x) and rows (y), measured from m_nLeftCol and m_nTopRow; zero on an
	 * axis means no split there.
	 */
	public final Point m_split;
	public boolean m_bAllowArrows;
	public boolean m_bAllowAutoFill;
	public boolean m_bAllowCellTextDlg;
	public boolean m_bAllowDelete;
	public boolean m_bAllowEditHeaders;
	public boolean m_bAllowFillRange;
	public boolean m_bAllowFormulas;
	public boolean m_bAllowInCellEditing;
	public boolean m_bAllowLockedCellsErrMsg;
	public boolean m_bAllowMoveRange;
	public boolean m_bAllowObjectSelections;
	public boolean m_bAllowResize;
	public boolean m_bAllowSelections;
	public boolean m_bAllowTabs;
	public boolean m_bRightToLeft;
	public boolean m_bEnterMovesDown;
	public boolean m_bRowMode;
	public boolean m_bShowColHeading;
	public boolean m_bShowFormulas;
	public boolean m_bShowGridlines;
	public boolean m_bShowGuts;
	public boolean m_bShowRowHeading;
	public boolean m_bShowZeroValues;
	public boolean m_bUseDefaultHdrRGB;
	public short m_eShowHScrollbar;
	public short m_eShowSelections;
	public short m_eShowVScrollbar;
	public int m_nBackColor;
	public int m_nExtraColor;
	public int m_nLeftCol;
	public int m_nMaxCol;
	public int m_nMaxRow;
	public int m_nMinCol;
	public int m_nMinRow;
	public short m_nScale;
	public int m_nTopRow;
	/**
	 * Active pane; init sets 3, the pane that uses both m_nLeftCol and m_nTopRow.
	 */
	public int m_nPane;
	public boolean m_bFrozen;
	public boolean m_bFrozenNoSplit;
	public int m_nSplitLeftCol;
	public int m_nSplitTopRow;
	public int m_nChartSheetHorzScrollPos;
	public int m_nChartSheetVertScrollPos;
	public int m_nFixedCol1;
	public int m_nFixedCols;
	public int m_nFixedRow1;
	public int m_nFixedRows;
	/**
	 * When true, the four fixed row and column fields are stale and checkFixedRCs rebuilds them
	 * before use.
	 */
	public boolean m_bFixedRCsInvalid;
	/**
	 * These two are transient, so Java serialization does not write them and after default
	 * deserialization both references are null.
	 */
	final transient Sheet m_sheet;
	transient BookListener m_bookListener;
	/**
	 * Builds four empty selections owned by this view and a zero split; every other field keeps
	 * its Java default until init is called.
	 */
	public SheetViewInfo(Sheet sheet, BookListener booklistener)
	{
		m_selection = new Selection[4];
		m_sheet = sheet;
		m_bookListener = booklistener;
		for(int i = 0; i < 4; i++)
		m_selection[i] = new Selection(this);

		m_split = new Point();
	}
	public SheetViewInfo(Sheet sheet) {
		this(sheet, null);
	}
	
	/**
	 * Used by sharedNewInstance. Only the owner references come from svi. Unlike the public
	 * constructor, no Selection objects are created here, so the four slots stay null until
	 * sharedCopy passes the array to Helpers.copy.
	 */
	protected SheetViewInfo(SheetViewInfo svi, com.f1j.util.CopyInfo copyinfo) {
		super(svi, copyinfo);
		m_selection = new Selection[4];
		m_split = new Point();
		m_sheet = svi.m_sheet;
		m_bookListener = svi.m_bookListener;
    }
	
	public Mutable sharedNewInstance(com.f1j.util.CopyInfo copyinfo) {
		return new SheetViewInfo(this, copyinfo);
	}
	
	/**
	 * Copies every view field from _const, which must be a SheetViewInfo or the cast throws
	 * ClassCastException. m_sheet and m_bookListener are not touched, so the copy keeps its own
	 * owner and listener. The superclass copy runs last.
	 */
	public void sharedCopy(Const _const, com.f1j.util.CopyInfo copyinfo) {
		SheetViewInfo svi = (SheetViewInfo)_const;
		Helpers.copy(svi.m_selection, m_selection, copyinfo);
		m_split.copy(svi.m_split, copyinfo);
		m_bAllowArrows = svi.m_bAllowArrows;
		m_bAllowAutoFill = svi.m_bAllowAutoFill;
		m_bAllowCellTextDlg = svi.m_bAllowCellTextDlg;
		m_bAllowDelete = svi.m_bAllowDelete;
		m_bAllowEditHeaders = svi.m_bAllowEditHeaders;
		m_bAllowFillRange = svi.m_bAllowFillRange;
		m_bAllowFormulas = svi.m_bAllowFormulas;
		m_bAllowInCellEditing = svi.m_bAllowInCellEditing;
		m_bAllowLockedCellsErrMsg = svi.m_bAllowLockedCellsErrMsg;
		m_bAllowMoveRange = svi.m_bAllowMoveRange;
		m_bAllowObjectSelections = svi.m_bAllowObjectSelections;
		m_bAllowResize = svi.m_bAllowResize;
		m_bAllowSelections = svi.m_bAllowSelections;
		m_bAllowTabs = svi.m_bAllowTabs;
		m_bRightToLeft = svi.m_bRightToLeft;
		m_bEnterMovesDown = svi.m_bEnterMovesDown;
		m_bRowMode = svi.m_bRowMode;
		m_bShowColHeading = svi.m_bShowColHeading;
		m_bShowFormulas = svi.m_bShowFormulas;
		m_bShowGridlines = svi.m_bShowGridlines;
		m_bShowGuts = svi.m_bShowGuts;
		m_bShowRowHeading = svi.m_bShowRowHeading;
		m_bShowZeroValues = svi.m_bShowZeroValues;
		m_bUseDefaultHdrRGB = svi.m_bUseDefaultHdrRGB;
		m_eShowHScrollbar = svi.m_eShowHScrollbar;
		m_eShowSelections = svi.m_eShowSelections;
		m_eShowVScrollbar = svi.m_eShowVScrollbar;
		m_nBackColor = svi.m_nBackColor;
		m_nExtraColor = svi.m_nExtraColor;
		m_nLeftCol = svi.m_nLeftCol;
		m_nMaxCol = svi.m_nMaxCol;
		m_nMaxRow = svi.m_nMaxRow;
		m_nMinCol = svi.m_nMinCol;
		m_nMinRow = svi.m_nMinRow;
		m_nScale = svi.m_nScale;
		m_nTopRow = svi.m_nTopRow;
		m_nPane = svi.m_nPane;
		m_bFrozen = svi.m_bFrozen;
		m_bFrozenNoSplit = svi.m_bFrozenNoSplit;
		m_nSplitLeftCol = svi.m_nSplitLeftCol;
		m_nSplitTopRow = svi.m_nSplitTopRow;
		m_nChartSheetHorzScrollPos = svi.m_nChartSheetHorzScrollPos;
		m_nChartSheetVertScrollPos = svi.m_nChartSheetVertScrollPos;
		m_nFixedCol1 = svi.m_nFixedCol1;
		m_nFixedCols = svi.m_nFixedCols;
		m_nFixedRow1 = svi.m_nFixedRow1;
		m_nFixedRows = svi.m_nFixedRows;
		m_bFixedRCsInvalid = svi.m_bFixedRCsInvalid;
	    super.sharedCopy(_const, copyinfo);
    }

	/**
	 * Borrows a pooled CopyInfo for the two-argument copy; the finally block returns it even if
	 * copying throws.
	 */
	void copy(SheetViewInfo svi) {
		com.f1j.util.CopyInfo ci = com.f1j.util.CopyInfo.getCopyInfo();
		try {
			copy(svi, ci);
		} finally {
			ci.release();
		}
    }

	/**
	 * Copies only position state: scroll origin, per-pane selections, active pane and split or
	 * freeze. Permissions and display flags stay as they are, and no change notice is sent.
	 */
	public void copySelectionState(SheetViewInfo svi, com.f1j.util.CopyInfo copyinfo) {
		m_nLeftCol = svi.m_nLeftCol;
		m_nTopRow = svi.m_nTopRow;
		for(int i = 0; i < 4; i++)
			m_selection[i].copy(svi.m_selection[i], copyinfo);

		m_nPane = svi.m_nPane;
		m_split.copy(svi.m_split);
		m_bFrozen = svi.m_bFrozen;
		m_bFrozenNoSplit = svi.m_bFrozenNoSplit;
		m_nSplitLeftCol = svi.m_nSplitLeftCol;
		m_nSplitTopRow = svi.m_nSplitTopRow;
	}

	public void clear()
	{
		for(int i = 0; i < 4; i++)
			m_selection[i].clear();

	}

	/**
	 * Removes both split and freeze; scroll origins and split origins keep their values.
	 */
	public void clearSplit()
	{
		m_split.set(0, 0);
		m_bFrozenNoSplit = false;
		m_bFrozen = false;
		modified();
	}

	public int getBackColor()
	{
		return m_nBackColor;
	}

	public int getExtraColor()
	{
		return m_nExtraColor;
	}

	/**
	 * Returns the first column past the frozen block. With m_nLeftCol 5 and a split of 3 columns,
	 * columns 5 to 7 are frozen and the result is 8.
	 */
	public int getFrozenCol()
	{
		return m_split.x + m_nLeftCol;
	}

	public int getFrozenRow()
	{
		return m_split.y + m_nTopRow;
	}

	/**
	 * If bit 2 of the active pane is clear, the pane scrolls with m_nSplitLeftCol; if it is set,
	 * the pane uses m_nLeftCol.
	 */
	public int getLeftCol()
	{
		return (m_nPane & 2) == 0 ? m_nSplitLeftCol : m_nLeftCol;
	}

	public int getLeftCol(int nPane)
	{
		return (nPane & 2) == 0 ? m_nSplitLeftCol : m_nLeftCol;
	}

	public int getMaxCol()
	{
		return m_nMaxCol;
	}

	/**
	 * In a frozen view with frozen columns, panes with bit 2 set stop before the freeze line: with
	 * m_nLeftCol 5 and split.x 3 the limit is 7. Other panes use m_nMaxCol.
	 */
	public int getMaxCol(int nPane)
	{
		if(m_bFrozen && m_split.x > 0 && (nPane & 2) != 0)
			return getFrozenCol() - 1;
		else
			return m_nMaxCol;
	}

	public int getMaxRow()
	{
		return m_nMaxRow;
	}

	public int getMaxRow(int nPane)
	{
		// Same rule as getMaxCol(int) applied to rows, using bit 1 and split.y.
		if(m_bFrozen && m_split.y > 0 && (nPane & 1) != 0)
			return getFrozenRow() - 1;
		else
			return m_nMaxRow;
	}

	public int getMinCol()
	{
		return m_nMinCol;
	}

	/**
	 * When frozen with a column split, panes without bit 2 start at the freeze line (8 in the
	 * getFrozenCol example) and panes with it start at m_nLeftCol. Otherwise the sheet minimum
	 * applies.
	 */
	public int getMinCol(int nPane)
	{
		if(m_bFrozen && m_split.x > 0)
			return (nPane & 2) == 0 ? getFrozenCol() : m_nLeftCol;
		else
			return m_nMinCol;
	}

	public int getMinRow()
	{
		return m_nMinRow;
	}

	public int getMinRow(int nPane)
	{
		// Row counterpart of getMinCol(int), decided by bit 1 and split.y.
		if(m_bFrozen && m_split.y > 0)
			return (nPane & 1) == 0 ? getFrozenRow() : m_nTopRow;
		else
			return m_nMinRow;
	}

	/**
	 * With frozen columns, a selection may not go left of the frozen block's first column,
	 * m_nLeftCol.
	 */
	public int getMinSelCol()
	{
		if(m_bFrozen && m_split.x != 0)
			return m_nLeftCol;
		else
			return m_nMinCol;
	}

	public int getMinSelRow()
	{
		if(m_bFrozen && m_split.y != 0)
			return m_nTopRow;
		else
			return m_nMinRow;
	}

	/**
	 * Lowest column that scrolling may reach: m_nMinCol raised past any fixed columns, then capped
	 * at m_nMaxCol. Example: minimum 0 with 2 fixed columns starting at 0 gives 2; if m_nMaxCol
	 * were 1, the result would be 1.
	 */
	public int getMinScrollCol()
	{
		int nMinCol = m_nMinCol;
		if(m_bFrozen)
			getMinCol(getScrollingPane());
		if(m_nFixedCols != 0 && nMinCol < m_nFixedCol1 + m_nFixedCols)
			nMinCol = m_nFixedCol1 + m_nFixedCols;
		if(nMinCol > m_nMaxCol)
			nMinCol = m_nMaxCol;
		return nMinCol;
	}

	/**
	 * Row counterpart of getMinScrollCol, using the fixed rows and m_nMaxRow.
	 */
	public int getMinScrollRow()
	{
		int nMinRow = m_nMinRow;
		if(m_bFrozen)
			getMinRow(getScrollingPane());
		if(m_nFixedRows != 0 && nMinRow < m_nFixedRow1 + m_nFixedRows)
			nMinRow = m_nFixedRow1 + m_nFixedRows;
		if(nMinRow > m_nMaxRow)
			nMinRow = m_nMaxRow;
		return nMinRow;
	}

	public int getScale()
	{
		return m_nScale;
	}

	/**
	 * Returns the pane that scrolls. No column split gives 2, a column split without a row split
	 * gives 1, and both give 3. For example, split (0,4) gives 2.
	 */
	public int getScrollingPane()
	{
		return m_split.x == 0 ? 2 : m_split.y == 0 ? 1 : 3;
	}

	/**
	 * Returns the active pane's Selection; an m_nPane outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Selection getSelection()
	{
		return m_selection[m_nPane];
	}

	public Selection getSelection(int nPane)
	{
		return m_selection[nPane];
	}

	public short getShowHScrollbar()
	{
		return m_eShowHScrollbar;
	}

	public short getShowSelections()
	{
		return m_eShowSelections;
	}

	public short getShowVScrollbar()
	{
		return m_eShowVScrollbar;
	}

	/**
	 * If bit 1 of the active pane is clear, m_nSplitTopRow is used; if it is set, m_nTopRow is
	 * used.
	 */
	public int getTopRow()
	{
		return (m_nPane & 1) == 0 ? m_nSplitTopRow : m_nTopRow;
	}

	public int getTopRow(int nPane)
	{
		return (nPane & 1) == 0 ? m_nSplitTopRow : m_nTopRow;
	}

	/**
	 * Resets the view to defaults for a new sheet: every permission and most display switches on,
	 * full sheet limits from SheetImpl, scale 100, pane 3, no fixed rows or columns, and -1 for
	 * both chart scroll positions. No change notice is sent.
	 */
	public void init()
	{
		// a new sheet starts with A1 selected and active
		for(int i = 0; i < 4; i++)
			m_selection[i].setSelection(0, 0);
		m_bShowFormulas = false;
		m_bShowGridlines = true;
		m_bShowRowHeading = true;
		m_bShowColHeading = true;
		m_bShowZeroValues = true;
		m_bUseDefaultHdrRGB = true;
		m_bRightToLeft = false;
		m_bShowGuts = true;
		m_bAllowResize = true;
		m_bAllowFillRange = true;
		m_bAllowMoveRange = true;
		m_bAllowSelections = true;
		m_bAllowFormulas = true;
		m_bAllowInCellEditing = true;
		m_bAllowLockedCellsErrMsg = true;
		m_bAllowArrows = true;
		m_bAllowTabs = true;
		m_bAllowCellTextDlg = true;
		m_bAllowDelete = true;
		m_bAllowEditHeaders = true;
		m_bAllowObjectSelections = true;
		m_bAllowAutoFill = true;
		m_bRowMode = false;
		m_bEnterMovesDown = true;
		m_eShowSelections = 2;
		m_eShowHScrollbar = 2;
		m_eShowVScrollbar = 2;
		m_nMinCol = 0;
		m_nMinRow = 0;
		m_nMaxCol = SheetImpl.kMaxCol;
		m_nMaxRow = SheetImpl.kMaxRow;
		m_nLeftCol = 0;
		m_nTopRow = 0;
		m_nScale = 100;
		m_nBackColor = 1;
		m_nExtraColor = 2;
		m_nPane = 3;
		m_bFixedRCsInvalid = false;
		m_nFixedCol1 = 0;
		m_nFixedRow1 = 0;
		m_nFixedCols = 0;
		m_nFixedRows = 0;
		m_nChartSheetHorzScrollPos = -1;
		m_nChartSheetVertScrollPos = -1;
	}

	public boolean isAllowArrows()
	{
		return m_bAllowArrows;
	}

	public boolean isAllowAutoFill()
	{
		return m_bAllowAutoFill;
	}

	public boolean isAllowCellTextDlg()
	{
		return m_bAllowCellTextDlg;
	}

	public boolean isAllowDelete()
	{
		return m_bAllowDelete;
	}

	public boolean isAllowEditHeaders()
	{
		return m_bAllowEditHeaders;
	}

	public boolean isAllowFillRange()
	{
		return m_bAllowFillRange;
	}

	public boolean isAllowFormulas()
	{
		return m_bAllowFormulas;
	}

	public boolean isAllowInCellEditing()
	{
		return m_bAllowInCellEditing;
	}

	public boolean isAllowLockedCellsErrMsg()
	{
		return m_bAllowLockedCellsErrMsg;
	}

	public boolean isAllowMoveRange()
	{
		return m_bAllowMoveRange;
	}

	public boolean isAllowObjectSelections()
	{
		return m_bAllowObjectSelections;
	}

	public boolean isAllowResize()
	{
		return m_bAllowResize;
	}

	public boolean isAllowSelections()
	{
		return m_bAllowSelections;
	}

	public boolean isAllowTabs()
	{
		return m_bAllowTabs;
	}

	public boolean isEnterMovesDown()
	{
		return m_bEnterMovesDown;
	}

	public boolean isRightToLeft() {
		return m_bRightToLeft;
	}

	public boolean isRowMode()
	{
		return m_bRowMode;
	}
	
	public boolean isShowColHeading()
	{
		return m_bShowColHeading;
	}

	/**
	 * Only panes with bit 1 set show column headings, and only when the sheet-wide switch is on;
	 * pane 2, for example, returns false.
	 */
	public boolean isShowColHeading(int nPane)
	{
		return m_bShowColHeading && (nPane & 1) != 0;
	}

	public boolean isShowFormulas()
	{
		return m_bShowFormulas;
	}

	public boolean isShowGridLines()
	{
		return m_bShowGridlines;
	}

	public boolean isShowOutlines()
	{
		return m_bShowGuts;
	}

	public boolean isShowRowHeading()
	{
		return m_bShowRowHeading;
	}

	/**
	 * Only panes with bit 2 set show row headings, and only when the sheet-wide switch is on; pane
	 * 1 returns false.
	 */
	public boolean isShowRowHeading(int nPane)
	{
		return m_bShowRowHeading && (nPane & 2) != 0;
	}

	public boolean isShowZeroValues()
	{
		return m_bShowZeroValues;
	}

	/**
	 * Pane 3 is visible in every case. Pane 1 needs a column split, pane 2 needs a row split, and
	 * pane 0 needs both.
	 */
	public boolean isVisiblePane(int nPane)
	{
		return ((nPane & 1) != 0 || m_split.y > 0) && ((nPane & 2) != 0 || m_split.x > 0);
	}

	/**
	 * Permission and display setters store the value and send a plain notice through modified(),
	 * whether or not the value differs.
	 */
	public void setAllowArrows(boolean allow)
	{
		m_bAllowArrows = allow;
		modified();
	}

	public void setAllowAutoFill(boolean allow)
	{
		m_bAllowAutoFill = allow;
		modified();
	}

	public void setAllowCellTextDlg(boolean allow)
	{
		m_bAllowCellTextDlg = allow;
		modified();
	}

	public void setAllowDelete(boolean allow)
	{
		m_bAllowDelete = allow;
		modified();
	}

	public void setAllowEditHeaders(boolean allow)
	{
		m_bAllowEditHeaders = allow;
		modified();
	}

	public void setAllowFillRange(boolean allow)
	{
		m_bAllowFillRange = allow;
		modified();
	}

	public void setAllowFormulas(boolean allow)
	{
		m_bAllowFormulas = allow;
		modified();
	}

	public void setAllowInCellEditing(boolean allow)
	{
		m_bAllowInCellEditing = allow;
		modified();
	}

	public void setAllowLockedCellsErrMsg(boolean allow)
	{
		m_bAllowLockedCellsErrMsg = allow;
		modified();
	}

	public void setAllowMoveRange(boolean allow)
	{
		m_bAllowMoveRange = allow;
		modified();
	}

	public void setAllowObjectSelections(boolean allow)
	{
		m_bAllowObjectSelections = allow;
		modified();
	}

	public void setAllowResize(boolean allow)
	{
		m_bAllowResize = allow;
		modified();
	}

	public void setAllowSelections(boolean allow)
	{
		m_bAllowSelections = allow;
		modified();
	}

	public void setAllowTabs(boolean allow)
	{
		m_bAllowTabs = allow;
		modified();
	}

	public void setBackColor(int i)
	{
		m_nBackColor = i;
		modified();
	}

	public void setEnterMovesDown(boolean down)
	{
		m_bEnterMovesDown = down;
		modified();
	}

	public void setExtraColor(int i)
	{
		m_nExtraColor = i;
		modified();
	}

	/**
	 * Freezes at the given row and column. The split becomes the distance from the current scroll
	 * origin: with origin (0,0), freezing at row 10 and column 4 gives split (4,10) with split
	 * origins 10 and 4. The notice goes out before fixupRows and fixupCols clamp, and the clamping
	 * sends no further notice.
	 */
	public void setFrozen(int nTopRow, int nLeftCol, boolean showSplit) {
		m_split.set(nLeftCol - m_nLeftCol, nTopRow - m_nTopRow);
		m_nSplitTopRow = nTopRow;
		m_nSplitLeftCol = nLeftCol;
		m_bFrozen = true;
		m_bFrozenNoSplit = !showSplit;
		modified();
		fixupRows();
		fixupCols();
	}

	/**
	 * Scrolls one pane: bit 2 of nPane chooses the field, then fixupCols clamps. Returns true if
	 * any column field was adjusted, and sends no change notice.
	 */
	boolean setLeftCol(int nPane, int nLeftCol)
	{
		if((nPane & 2) == 0)
			m_nSplitLeftCol = nLeftCol;
		else
			m_nLeftCol = nLeftCol;
		return fixupCols();
	}

	/**
	 * Limit setters clamp the dependent fields before notifying, so listeners see the corrected
	 * state.
	 */
	public void setMaxCol(int nMaxCol)
	{
		m_nMaxCol = nMaxCol;
		fixupCols();
		modified();
	}

	public void setMaxRow(int nMaxRow)
	{
		m_nMaxRow = nMaxRow;
		fixupRows();
		modified();
	}

	public void setMinCol(int nMinCol)
	{
		m_nMinCol = nMinCol;
		fixupCols();
		modified();
	}

	public void setMinRow(int nMinRow)
	{
		m_nMinRow = nMinRow;
		fixupRows();
		modified();
	}

	/**
	 * Sends a notice only when the pane actually changes.
	 */
	public void setPane(int nPane)
	{
		if(m_nPane != nPane)
		{
			m_nPane = nPane;
			modified();
		}
	}

	public void setRightToLeft(boolean rightToLeft) {
		m_bRightToLeft = rightToLeft;
		modified();
	}

	/**
	 * Acts only on a real change. Switching row mode on converts all four selections; switching it
	 * off leaves them as they are.
	 */
	public void setRowMode(boolean rowMode)
	{
		if(m_bRowMode != rowMode)
		{
			m_bRowMode = rowMode;
			if(m_bRowMode)
			{
				for(int i = 0; i < 4; i++)
					m_selection[i].setToRowMode();

			}
			modified();
		}
	}

	/**
	 * The cast to short keeps the low 16 bits, so 40000 would become -25536. The notice carries
	 * flag 4096 together with 8.
	 */
	public void setScale(int nScale) {
		m_nScale = (short)nScale;
		notifyModified(4096);
	}

	public void setShowColHeading(boolean show)
	{
		m_bShowColHeading = show;
		modified();
	}

	public void setShowFormulas(boolean show)
	{
		m_bShowFormulas = show;
		modified();
	}

	public void setShowGridLines(boolean show)
	{
		m_bShowGridlines = show;
		modified();
	}

	public void setShowHScrollbar(short s)
	{
		m_eShowHScrollbar = s;
		modified();
	}

	public void setShowOutlines(boolean show)
	{
		m_bShowGuts = show;
		modified();
	}

	public void setShowRowHeading(boolean show)
	{
		m_bShowRowHeading = show;
		modified();
	}

	public void setShowSelections(short s)
	{
		m_eShowSelections = s;
		modified();
	}

	public void setShowVScrollbar(short s)
	{
		m_eShowVScrollbar = s;
		modified();
	}

	public void setShowZeroValues(boolean show)
	{
		m_bShowZeroValues = show;
		modified();
	}

	/**
	 * Sets an unfrozen split of nCol columns and nRow rows with no clamping, and marks the fixed
	 * rows and columns stale.
	 */
	public void setSplit(int nCol, int nRow)
	{
		m_split.set(nCol, nRow);
		m_bFrozenNoSplit = false;
		m_bFrozen = false;
		modified();
		invalidateFixedRCs();
	}

	public void setSplitLeftCol(int nCol)
	{
		m_nSplitLeftCol = nCol;
		fixupCols();
		modified();
	}

	public void setSplitTopRow(int nRow)
	{
		m_nSplitTopRow = nRow;
		fixupRows();
		modified();
	}

	/**
	 * Row counterpart of setLeftCol: bit 1 of nPane chooses the field, then fixupRows clamps.
	 */
	boolean setTopRow(int nPane, int nTop)
	{
		if((nPane & 1) == 0)
			m_nSplitTopRow = nTop;
		else
			m_nTopRow = nTop;
		return fixupRows();
	}

	/**
	 * Clamps column state in this order: max raised to min, then left column into [min, max]. When
	 * frozen, the split width is then capped at m_nMaxCol minus m_nLeftCol and floored at 0, and
	 * the split left column is kept between a lower bound and m_nMaxCol. Example: min 0, max 255,
	 * left 250, split 10 gives split 5 and a split left column of at least 5. Every call marks the
	 * fixed values stale and returns whether anything moved.
	 */
	private boolean fixupCols() {
		boolean changed = false;
		if(m_nMaxCol < m_nMinCol)
		{
			m_nMaxCol = m_nMinCol;
			changed = true;
		}
		if(m_nLeftCol < m_nMinCol) {
			m_nLeftCol = m_nMinCol;
			changed = true;
		} else if(m_nLeftCol > m_nMaxCol) {
			m_nLeftCol = m_nMaxCol;
			changed = true;
		}
		if(m_bFrozen && m_split.x > 0) {
			if(m_split.x > m_nMaxCol - m_nLeftCol) {
				m_split.x = m_nMaxCol - m_nLeftCol;
				changed = true;
			}
			// The lower bound for m_nSplitLeftCol is the split width itself, or m_nMinCol once the
			// width has dropped to zero.
			int nMinCol = m_split.x;
			if(m_split.x <= 0) {
				m_split.x = 0;
				nMinCol = m_nMinCol;
				changed = true;
			}
			if(m_nSplitLeftCol < nMinCol) {
				m_nSplitLeftCol = nMinCol;
				changed = true;
			} else if(m_nSplitLeftCol > m_nMaxCol) {
				m_nSplitLeftCol = m_nMaxCol;
				changed = true;
			}
		}
		invalidateFixedRCs();
		return changed;
	}

	/**
	 * Row counterpart of fixupCols, with the same order and bounds, using m_nMinRow, m_nMaxRow,
	 * m_nTopRow, split.y and m_nSplitTopRow.
	 */
	private boolean fixupRows() {
		boolean changed = false;
		if(m_nMaxRow < m_nMinRow) {
			m_nMaxRow = m_nMinRow;
			changed = true;
		}
		if(m_nTopRow < m_nMinRow) {
			m_nTopRow = m_nMinRow;
			changed = true;
		} else if(m_nTopRow > m_nMaxRow) {
			m_nTopRow = m_nMaxRow;
			changed = true;
		}
		if(m_bFrozen && m_split.y > 0) {
			if(m_split.y > m_nMaxRow - m_nTopRow) {
				m_split.y = m_nMaxRow - m_nTopRow;
				changed = true;
			}
			int nMinRow = m_split.y;
			if(m_split.y <= 0) {
				m_split.y = 0;
				nMinRow = m_nMinRow;
				changed = true;
			}
			if(m_nSplitTopRow < nMinRow) {
				m_nSplitTopRow = nMinRow;
				changed = true;
			} else if(m_nSplitTopRow > m_nMaxRow) {
				changed = true;
				m_nSplitTopRow = m_nMaxRow;
			}
		}
		invalidateFixedRCs();
		return changed;
	}
	
	protected void modified() {
		notifyModified(0);
	}
	
	/**
	 * Flag 8 is added to every notice. Inside a no-notify bracket nothing is sent and only the
	 * need to notify is remembered. The type is dropped, so a deferred 4096 comes out later as a
	 * plain notice.
	 */
	private void notifyModified(int nModType) {
		if(m_nNoNotify == 0) {
			if(m_bookListener != null) {
				m_bookListener.modified(nModType | 8, 0);
			}
		} else {
			m_bNeedsNotified = true;
		}
	}
	
	/**
	 * Brackets nest, and only the outermost begin clears the pending flag. Each call must be
	 * matched by one endNoNotify.
	 */
	public void beginNoNotify() {
		if(m_nNoNotify++ == 0)
			m_bNeedsNotified = false;
	}
	
	/**
	 * Only the outermost end can send a notice: one notice, sent only if bNotifyKey is true and
	 * something changed inside. Otherwise the pending change is discarded.
	 */
	public void endNoNotify(boolean bNotifyKey) {
		if(--m_nNoNotify == 0) {
			if(bNotifyKey && m_bNeedsNotified)
				modified();
			m_bNeedsNotified = false;
		}
	}
	
	public void invalidateFixedRCs() {
		m_bFixedRCsInvalid = true;
	}
	
	/**
	 * Rebuilds the fixed areas from the freeze. With m_bFrozen, m_nLeftCol 5 and split.x 3, there
	 * are 3 fixed columns starting at 5. An unfrozen view gets zero counts but keeps its old first
	 * row and column.
	 */
	public void checkFixedRCs() {
		if(m_bFixedRCsInvalid) {
			m_nFixedRows = 0;
			m_nFixedCols = 0;
			if(m_bFrozen) {
				m_nFixedRow1 = 0;
				m_nFixedCol1 = 0;
				if(m_split.x > 0) {
					m_nFixedCol1 = m_nLeftCol;
					m_nFixedCols = m_split.x;
				}
				if(m_split.y > 0) {
					m_nFixedRow1 = m_nTopRow;
					m_nFixedRows = m_split.y;
				}
			}
			m_bFixedRCsInvalid = false;
		}
	}
	
	public int getFixedCol1() {
		checkFixedRCs();
		return m_nFixedCol1;
    }
	
	public int getFixedCols() {
		checkFixedRCs();
		return m_nFixedCols;
    }
 	
	public int getFixedRow1() {
		checkFixedRCs();
		return m_nFixedRow1;
    }
 	
	public int getFixedRows() {
		checkFixedRCs();
		return m_nFixedRows;
    }
 	
	/**
	 * The pending recompute runs first, so it cannot later overwrite the value set here. The value
	 * holds until the next invalidateFixedRCs, which every fixupRows, fixupCols and setSplit call
	 * triggers.
	 */
	public void setFixedCol1(int n) {
		checkFixedRCs();
		m_nFixedCol1 = n;
    }
 	
	public void setFixedCols(int n) {
		checkFixedRCs();
		m_nFixedCols = n;
    }
 	
	public void setFixedRow1(int n) {
		checkFixedRCs();
		m_nFixedRow1 = n;
    }
 	
	public void setFixedRows(int n) {
		checkFixedRCs();
		m_nFixedRows = n;
    }
 	
	/**
	 * In-cell editing needs both this view's flag and a true result from the sheet's isAllowed
	 * check for mask 0x8000000.
	 */
	public boolean checkAllowInCellEditing() {
		return m_bAllowInCellEditing && m_sheet.isAllowed(0x8000000);
	}
}
