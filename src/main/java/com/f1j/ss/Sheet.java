package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * A worksheet of a book as programs see it: its cells, rows and columns, names, protection and view settings.
 */
public interface Sheet
{
	/**
	 * The index among the book's sheets. A cache sheet gives -1.
	 */
	int getSheetNumber();
	/**
	 * True when the sheet is unprotected, or when its protection flags share a bit with flag.
	 */
	boolean isAllowed(int flag);
	/**
	 * null where the sheet has no cell.
	 */
	Cell getCell(int row, int col);
	Book getBook();
	String getName();
	short getHiddenState();
	boolean isProtected();
	boolean isCellLocked(int row, int col);
	/**
	 * -1 when the sheet has no cells.
	 */
	int getLastRow();
	/**
	 * -1 when the sheet has no cells.
	 */
	int getLastCol();
	short getType(int row, int col);
	boolean isRowHidden(int row);
	/**
	 * null for a cell outside every merged area.
	 */
	TArea getMergedCell(int row, int col);
	boolean isArrayFormula(int row, int col);
	int getProtectionFlags();
	void setEnableProtection(boolean bEnable) throws F1Exception;
	/**
	 * Empty text for a missing or empty cell.
	 */
	String getText(int row, int col);
	int getColWidth(int col);
	SheetViewInfo getViewInfo();
	void setViewInfo(SheetViewInfo viewInfo);
	/**
	 * Rejects a null or empty name, one longer than 31 characters, one holding any of []:\/?*, and
	 * one another sheet has, ignoring case.
	 */
	void setName(String name) throws F1Exception;
	short getSheetType();
	boolean isColHidden(int col);
	RangeRef getActiveRange();
	Format getTmpFormat(int row, int col, int flags);
	int getLastColForRow(int row);
	Format getTmpFormat(Cell cell, int row, int col, int flags);
	void setHiddenState(short eHiddenState);
	void setText(int row, int col, String text) throws F1Exception;
	void setText(int row, int col, CharBuffer text) throws F1Exception;
	void setColOutlineLevel(int col1, int col2, int level, boolean bRelative) throws F1Exception;
	int getDefaultColWidth();
	int getColOutlineLevel(int col);
	PrintInfo getPrintInfo();
	int getRowHeight(int row);
	int getDefaultRowHeight();
	int getRowOutlineLevel(int row);
	boolean isChartSheet();
	RCInfoItem getRowInfo(int row);
	RCInfoItem getColInfo(int col);
	String getCodeName();
	void setCodeName(String codeName);
	/**
	 * While a password is set, only the same password changes the protection. The flags are taken
	 * only when protection is turned on.
	 */
	void setProtection(boolean bEnable, String password, int flags) throws F1Exception;
	void setColWidth(int col1, int col2, int width, boolean bDefault);
	void setColHidden(int col1, int col2, boolean bHidden);
	int getColOutlineType(int col);
	boolean isDefaultRowHeightAutomatic();
	boolean isRowHeightAutomatic(int row);
	int getRowOutlineType(int row);
	void setFormula(int row, int col, String formula) throws F1Exception;
	void setFormula(int row, int col, CalcFormula formula) throws F1Exception;
	/**
	 * data is indexed [row][col] from row1, col1, and must hold at least rowCount by colCount
	 * values.
	 */
	void copyDataFromArray(int row1, int col1, int rowCount, int colCount, double[][] data) throws F1Exception;
	/**
	 * A missing cell gives 0.
	 */
	void copyDataToArray(int row1, int col1, int rowCount, int colCount, double[][] data);
	String getColText(int col);
	int getHeaderHeight();
	int getHeaderWidth();
	String getRowText(int row);
	String getTopLeftText();
	boolean isLotusEvaluation();
	boolean isPasswordProtected();
	void setEnableProtection(boolean bEnable, String password) throws F1Exception;
	void setLogical(int row, int col, boolean value) throws F1Exception;
	void setLotusEvaluation(boolean bLotus);
	void setNumber(int row, int col, double number) throws F1Exception;
	void setRowOutlineLevel(int row1, int row2, int level, boolean bRelative) throws F1Exception;
	String getFormattedText(int row, int col);
	/**
	 * Only marks the area on the clipboard; no cell changes until a paste.
	 */
	void editCopy(int row1, int col1, int row2, int col2);
	void editCut(int row1, int col1, int row2, int col2);
	com.f1j.data.DataRangeCollection getDataRangeCollection();
	void addRowPageBreak(int row);
	void addColPageBreak(int col);
	boolean isFiltering();
	boolean hasDrawing();
	/** The sheet's drawing (made when there is none yet). */
	com.f1j.drawing.Drawing getDrawing();
	GRObject getFirstGRObject();
	/** The graphic object with the object ID id, or null. */
	GRObject getGRObject(int id);
	/** The graphic object of the shape named name, or null. */
	GRObject getGRObject(String name);
	/**
	 * The new link replaces the links already on those cells. A null link is rejected.
	 */
	void addHyperlink(int row1, int col1, int row2, int col2, String link, int type, String toolTip) throws F1Exception;
	Hyperlink[] getHyperlinks();
	/**
	 * Copies src of this sheet to dst of dstSheet; copyType holds SheetImpl.kCopyValues,
	 * kCopyFormulas and kCopyFormats.
	 */
	void copyRange(TArea src, Sheet dstSheet, TArea dst, Object unused, short copyType, boolean bSkipBlanks, short flags, boolean bTranspose) throws F1Exception;
	/** Copies src of srcSheet to dst of this sheet (the destination first). */
	void copyRange(TArea dst, SheetImpl srcSheet, TArea src, Object unused, short copyType, boolean bSkipBlanks, short flags, boolean bTranspose) throws F1Exception;
	/** Sorts rows (bRows) or columns of the area by keys (negative: descending). */
	void sort(int row1, int col1, int row2, int col2, boolean bRows, int[] keys) throws F1Exception;
	/**
	 * Rows and columns take fractions: 2.5 is the middle of the third. The arguments come rows
	 * first, then columns.
	 */
	GRObject addGRObject(short type, double row1, double row2, double col1, double col2) throws F1Exception;
	void removeGRObject(GRObject object) throws F1Exception;
	CellFormat getCellFormat(int row1, int col1, int row2, int col2) throws F1Exception;
	ConditionalFormat[] getConditionalFormats(TAreaConst[] areas);
	/**
	 * A null or empty formats array takes the areas out of every set.
	 */
	void setConditionalFormats(ConditionalFormat[] formats, TAreaConst[] areas) throws F1Exception;
	com.f1j.ss.filter.AutoFilter getAutoFilter();
	boolean hasAutoFilter();
	void showAllData() throws F1Exception;
	/** The link of the cell's HYPERLINK formula, or null. */
	String getHyperlinkText(int row, int col) throws com.f1j.util.F1Exception;
	String getHyperlinkToolTipText(int row, int col) throws com.f1j.util.F1Exception;
	boolean isHyperlink(int row, int col);
	int getHyperlinkType(int row, int col) throws com.f1j.util.F1Exception;
}
