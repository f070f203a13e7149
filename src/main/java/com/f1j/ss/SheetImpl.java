package com.f1j.ss;

import com.f1j.paint.RTree;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.IndexObj;
import com.f1j.util.Obj;
import com.f1j.util.Value;
import com.f1j.util.ValueArray;

/**
 * A worksheet of a book. The cells are kept row by row (m_rows); the row and column sizes,
 * formats, hidden and outline state in m_rowInfo and m_colInfo; merged cells and other anchored
 * objects in m_anchors. Formula cells are made and recalculated by the book's calc engine.
 */
public class SheetImpl extends Obj implements Sheet, Constants
{
	/**
	 * The last row and column of a sheet.
	 */
	static final int kMaxRow = 1073741823;
	static final int kMaxCol = 32767;

	/**
	 * Sheet types (m_eSheetType).
	 */
	static final short eSheetTypeWorksheet = 0;
	static final short eSheetTypeChart = 1;
	static final short eSheetTypeMacro = 2;

	/**
	 * The default protection flags: what a protected sheet still allows.
	 */
	static final int kDefaultProtectionFlags = 17408;

	/**
	 * An array of sheets, typed for SheetImpl.
	 */
	public static class Array extends com.f1j.util.Array
	{
		public Array() {
			super(SheetImpl.class);
		}

		public SheetImpl get(int i) {
			return (SheetImpl) getObject(i);
		}
	}

	/**
	 * The rows of a sheet, indexed by row number; rows without cells are null.
	 */
	public static class Rows
	{
		private Row[] m_rows = new Row[16];
		private int m_nSize;

		public Row get(int row) {
			return row >= 0 && row < m_nSize ? m_rows[row] : null;
		}

		public int getSize() {
			return m_nSize;
		}

		void set(int row, Row r) {
			if (row >= m_rows.length) {
				Row[] rows = new Row[Math.max(row + 1, m_rows.length * 3 / 2)];
				System.arraycopy(m_rows, 0, rows, 0, m_nSize);
				m_rows = rows;
			}
			m_rows[row] = r;
			if (row >= m_nSize)
				m_nSize = row + 1;
		}
	}

	/**
	 * A sheet that holds the cached data of a report template, kept in the book's list of cache
	 * sheets rather than among its sheets.
	 */
	public static class CacheSheet extends IndexObj
	{
		final SheetImpl m_sheet;

		CacheSheet(SheetImpl sheet) {
			m_sheet = sheet;
		}

		public SheetImpl getSheet() {
			return m_sheet;
		}
	}

	public BookImpl m_book;
	/**
	 * The index of the sheet in its book; -1 for a cache sheet.
	 */
	public int m_nSheet;
	public String m_name;
	public String m_strCodeName;
	public short m_eSheetType;
	public short m_eHiddenState;
	public final Rows m_rows = new Rows();
	public RCInfoList m_rowInfo;
	public RCInfoList m_colInfo;
	public AnchorIndex m_anchors = new AnchorIndex();
	public AnchorIndex m_anchorsEx = new AnchorIndex();
	public PrintInfo m_printInfo;
	public SheetViewInfo m_sheetViewInfo;
	public Format m_colHdrFormat;
	public Format m_rowHdrFormat;
	public Format m_topLeftHdrFormat;
	public boolean m_bLotusEvaluation;
	public boolean m_bEnableProtection;
	public short m_nProtectionPassword;
	public int m_protectionFlags = kDefaultProtectionFlags;
	public boolean m_bSaveProtectionFlags;
	public int m_nBOFRecordPos;
	public int m_nBoundSheetRecordPos;
	public int m_nLastObjID;
	/**
	 * Rows whose heights must be brought up to date; empty when row1 > row2.
	 */
	public int m_nUpdateHeightRow1 = Integer.MAX_VALUE;
	public int m_nUpdateHeightRow2 = -1;
	boolean m_bNeverRecalc;
	boolean m_bMatrixScriptInstance;
	String m_topLeftText;
	private final java.util.HashMap m_rowTexts = new java.util.HashMap();
	private final java.util.HashMap m_colTexts = new java.util.HashMap();

	public SheetImpl(BookImpl book, int index, boolean bNeverRecalc) {
		m_book = book;
		m_nSheet = index;
		m_bNeverRecalc = bNeverRecalc;
		m_name = "Sheet" + (index + 1);
	}

	/**
	 * Sets up the row and column information, print and view settings of a new sheet.
	 */
	public void init(boolean bInit) {
		Format format = m_book.getDefaultFormat();
		m_rowInfo = new RCInfoList(kMaxRow, 255, 255, true, format);
		m_colInfo = new RCInfoList(kMaxCol, 2048, 2048, false, format);
		m_colHdrFormat = format;
		m_rowHdrFormat = format;
		m_topLeftHdrFormat = format;
		m_printInfo = new PrintInfo(this);
		m_sheetViewInfo = new SheetViewInfo(this);
	}

	/**
	 * Makes a new cache sheet for book; cache sheets have no index among the book's sheets.
	 */
	public static CacheSheet createCacheSheet(BookImpl book) {
		SheetImpl sheet = new SheetImpl(book, -1, false);
		sheet.init(true);
		return new CacheSheet(sheet);
	}

	public static SheetImpl fromAPI(Sheet sheet) {
		return (SheetImpl) sheet;
	}

	/**
	 * The sheet as programs see it; the sheet is its own API object.
	 */
	public Sheet getSheetAPI() {
		return this;
	}

	// ------------------------------------------------------------------
	// identity

	public Book getBook() {
		return m_book;
	}

	public Group getGroup() {
		return m_book.getGroup();
	}

	public void getLock() {
		m_book.getLock();
	}

	public void releaseLock() {
		m_book.releaseLock();
	}

	public int getSheetNumber() {
		return m_nSheet;
	}

	public boolean isCacheSheet() {
		return m_nSheet < 0;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) throws F1Exception {
		setName(name, true, true);
	}

	/**
	 * Renames the sheet. bCheck validates the name first; bNotify marks the book modified.
	 */
	public void setName(String name, boolean bCheck, boolean bNotify) throws F1Exception {
		if (bCheck) {
			if (name == null || name.length() == 0 || name.length() > 31)
				throw new InvalidNameException(InvalidNameException.eInvalidSheetName);
			for (int i = 0; i < name.length(); i++)
				if ("[]:\\/?*".indexOf(name.charAt(i)) >= 0)
					throw new InvalidNameException(InvalidNameException.eInvalidSheetName);
			for (int i = m_book.getSheetCount(); --i >= 0; ) {
				SheetImpl other = m_book.getSheetImpl(i);
				if (other != this && name.equalsIgnoreCase(other.m_name))
					throw new DuplicateNameException(DuplicateNameException.eDuplicateSheetName);
			}
		}
		m_name = name;
		if (bNotify)
			m_book.modified(false);
	}

	public String getCodeName() {
		return m_strCodeName;
	}

	public void setCodeName(String codeName) {
		m_strCodeName = codeName;
		m_book.modified(false);
	}

	public boolean equalsCodeName(String codeName) {
		return m_strCodeName != null && m_strCodeName.equalsIgnoreCase(codeName);
	}

	public short getSheetType() {
		return m_eSheetType;
	}

	public boolean isChartSheet() {
		return m_eSheetType == eSheetTypeChart;
	}

	public boolean isMacroSheet() {
		return m_eSheetType == eSheetTypeMacro;
	}

	public void initChartSheet() {
		m_eSheetType = eSheetTypeChart;
	}

	public short getHiddenState() {
		return m_eHiddenState;
	}

	public void setHiddenState(short eHiddenState) {
		m_eHiddenState = eHiddenState;
		m_book.modified(false);
	}

	public boolean isLotusEvaluation() {
		return m_bLotusEvaluation;
	}

	public void setLotusEvaluation(boolean bLotus) {
		m_bLotusEvaluation = bLotus;
		m_book.modified(true);
	}

	public boolean isMatrixScriptInstance() {
		return m_bMatrixScriptInstance;
	}

	public void setIsMatrixScriptInstance(boolean b) {
		m_bMatrixScriptInstance = b;
	}

	// ------------------------------------------------------------------
	// views and printing

	public SheetViewInfo getViewInfo() {
		return m_sheetViewInfo;
	}

	public SheetViewInfo getSheetViewInfo() {
		return m_sheetViewInfo;
	}

	public void setViewInfo(SheetViewInfo viewInfo) {
		m_sheetViewInfo = viewInfo;
	}

	public PrintInfo getPrintInfo() {
		return m_printInfo;
	}

	/**
	 * The active cell of the sheet's view as a range.
	 */
	public RangeRef getActiveRange() {
		TArea area = new TArea();
		getActiveRange(area);
		return new RangeRef(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), this);
	}

	public void getActiveRange(TArea area) {
		Selection selection = m_sheetViewInfo.getSelection();
		area.set(selection.getActiveRow(), selection.getActiveCol());
	}

	// ------------------------------------------------------------------
	// protection

	public boolean isProtected() {
		return m_bEnableProtection;
	}

	public boolean isPasswordProtected() {
		return m_bEnableProtection && m_nProtectionPassword != 0;
	}

	public int getProtectionFlags() {
		return m_protectionFlags;
	}

	/**
	 * True when the sheet is not protected or its protection flags allow the operation.
	 */
	public boolean isAllowed(int flag) {
		return !m_bEnableProtection || (m_protectionFlags & flag) != 0;
	}

	public void setEnableProtection(boolean bEnable) throws F1Exception {
		setEnableProtection(bEnable, null);
	}

	public void setEnableProtection(boolean bEnable, String password) throws F1Exception {
		setProtection(bEnable, password, m_protectionFlags);
	}

	/**
	 * Switches protection; while a password is set, only the same password changes it.
	 */
	public void setProtection(boolean bEnable, String password, int flags) throws F1Exception {
		short nPassword = hashPassword(password);
		if (m_bEnableProtection && m_nProtectionPassword != 0 && m_nProtectionPassword != nPassword)
			throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
		m_bEnableProtection = bEnable;
		if (bEnable) {
			m_protectionFlags = flags;
			m_bSaveProtectionFlags = flags != kDefaultProtectionFlags;
		}
		m_nProtectionPassword = bEnable ? nPassword : 0;
		m_book.modified(false);
	}

	private short hashPassword(String password) {
		if (password == null || password.length() == 0)
			return 0;
		com.f1j.util.TextConverter converter = com.f1j.util.Locale.getTextConverter(getGroup());
		CharBuffer cb = new CharBuffer(password);
		byte[] buf = new byte[password.length() * 2];
		return EncryptPassword.encryptPassword(buf, converter.fromUnicode(buf, cb, 0, cb.m_nLength), false);
	}

	public boolean isCellLocked(int row, int col) {
		return getTmpFormat(row, col, 0).isLocked();
	}

	/**
	 * Throws when the sheet is protected and a cell of the area is locked.
	 */
	public void checkLocked(int row1, int col1, int row2, int col2, short flags) throws AccessDeniedException {
		if (!m_bEnableProtection)
			return;
		int lastRow = Math.min(row2, getLastRow());
		int lastCol = Math.min(col2, getLastCol());
		for (int r = row1; r <= lastRow; r++)
			for (int c = col1; c <= lastCol; c++)
				if (isCellLocked(r, c))
					throw new AccessDeniedException(AccessDeniedException.eLockedCells);
	}

	// ------------------------------------------------------------------
	// rows and cells

	public Row getRow(int row) {
		return m_rows.get(row);
	}

	public Row getUncheckedRow(int row) {
		return m_rows.get(row);
	}

	/**
	 * One more than the last row that may hold cells.
	 */
	public int getRowCount() {
		return m_rows.getSize();
	}

	/**
	 * The last row that has a row of cells, or -1.
	 */
	public int getRow2() {
		for (int r = m_rows.getSize(); --r >= 0; )
			if (m_rows.get(r) != null)
				return r;
		return -1;
	}

	/**
	 * The row of cells at row, made when there is none.
	 */
	public Row initRow(int row) {
		Row r = m_rows.get(row);
		if (r == null) {
			r = new Row();
			m_rows.set(row, r);
		}
		return r;
	}

	public Cell getCell(int row, int col) {
		Row r = m_rows.get(row);
		return r == null ? null : r.getCell(col);
	}

	/**
	 * The last row holding a cell, or -1 when the sheet has none.
	 */
	public int getLastRow() {
		for (int r = m_rows.getSize(); --r >= 0; ) {
			Row row = m_rows.get(r);
			if (row != null && row.getCell2() >= 0)
				return r;
		}
		return -1;
	}

	/**
	 * The last column holding a cell, or -1 when the sheet has none.
	 */
	public int getLastCol() {
		int last = -1;
		for (int r = m_rows.getSize(); --r >= 0; ) {
			Row row = m_rows.get(r);
			if (row != null)
				last = Math.max(last, row.getCell2());
		}
		return last;
	}

	public int getLastColForRow(int row) {
		Row r = m_rows.get(row);
		return r == null ? -1 : r.getCell2();
	}

	public boolean allCellsInRangeAreEmpty(TAreaConst area) {
		int lastRow = Math.min(area.getRow2(), getRowCount() - 1);
		for (int r = area.getRow1(); r <= lastRow; r++) {
			Row row = m_rows.get(r);
			if (row != null && row.containsColumns(area.getCol1(), area.getCol2())) {
				for (int c = area.getCol1(); c <= Math.min(area.getCol2(), row.getSize() - 1); c++) {
					Cell cell = row.getCell(c);
					if (cell != null && (!cell.isEmpty() || cell.isFormula()))
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * The format a cell shows: its own, else its row's, else its column's.
	 */
	public Format getTmpFormat(int row, int col, int flags) {
		return getTmpFormat(getCell(row, col), row, col, flags);
	}

	public Format getTmpFormat(Cell cell, int row, int col, int flags) {
		if (cell != null && cell.m_format != null)
			return cell.m_format;
		Format rowFormat = m_rowInfo.getInfo(row).getFormat();
		if (rowFormat != null && rowFormat != m_book.getDefaultFormat())
			return rowFormat;
		Format colFormat = m_colInfo.getInfo(col).getFormat();
		return colFormat != null ? colFormat : m_book.getDefaultFormat();
	}

	/**
	 * The cell at row, col, made with the format it shows when there is none.
	 */
	Cell initCell(int row, int col) {
		Row r = initRow(row);
		Cell cell = r.getCell(col);
		if (cell == null || cell.isFormula()) {
			Format format = getTmpFormat(cell, row, col, 0);
			cell = new Cell(this, format);
			r.setObject(col, cell);
		}
		return cell;
	}

	/**
	 * Marks the book changed after cell values changed, recalculating when it recalculates
	 * automatically.
	 */
	void cellsChanged(int row1, int col1, int row2, int col2) {
		// The changed cells take a new change count, so formulas reading them are recalculated.
		RelatedBooks related = m_book.m_relatedBooks;
		if (related != null) {
			int changeCount = related.getNewChangeCount();
			int lastRow = Math.min(row2, getRowCount() - 1);
			for (int r = row1; r <= lastRow; r++) {
				Row row = m_rows.get(r);
				if (row == null)
					continue;
				int lastCol = Math.min(col2, row.getSize() - 1);
				for (int c = col1; c <= lastCol; c++) {
					Cell cell = row.getCell(c);
					if (cell != null && !cell.isFormula())
						cell.setLastChangeCount(changeCount);
				}
			}
			related.invalidateRecalc();
		}
		m_book.modified(true);
		if (!m_bNeverRecalc && m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public short getType(int row, int col) {
		Cell cell = getCell(row, col);
		return cell == null ? Value.eEmpty : cell.getType();
	}

	public boolean isArrayFormula(int row, int col) {
		Cell cell = getCell(row, col);
		CalcFormula formula = cell == null ? null : cell.getFormula();
		return formula != null && formula.isArrayFormula();
	}

	public void getValue(int row, int col, Value value) {
		Cell cell = getCell(row, col);
		if (cell == null)
			value.setEmpty();
		else
			value.copy(cell);
	}

	/**
	 * Sets value to the number at row, col and returns true, or returns false when the cell holds
	 * no number.
	 */
	public boolean quickGetNumber(int row, int col, Value value) {
		Cell cell = getCell(row, col);
		if (cell == null || !cell.isNumber())
			return false;
		value.setValue(cell.m_nNumber);
		return true;
	}

	public double getNumber(int row, int col, boolean bConvert) {
		Cell cell = getCell(row, col);
		if (cell == null)
			return 0.0;
		return bConvert ? cell.getNumber(getGroup()) : cell.m_nNumber;
	}

	public boolean getLogical(int row, int col, boolean bConvert) {
		Cell cell = getCell(row, col);
		if (cell == null)
			return false;
		return bConvert ? cell.getLogical(getGroup()) : cell.getLogical();
	}

	public String getText(int row, int col) {
		CharBuffer cb = new CharBuffer();
		getText(row, col, false, cb);
		return cb.toString();
	}

	/**
	 * The value of the cell as text; bFormatted formats it with the cell's value format.
	 */
	public void getText(int row, int col, boolean bFormatted, CharBuffer cb) {
		cb.clear();
		Cell cell = getCell(row, col);
		if (cell == null || cell.isEmpty())
			return;
		if (bFormatted && cb instanceof FormatBuffer)
			cell.getFormattedText((FormatBuffer) cb, getGroup());
		else
			cell.getText(cb, getGroup());
	}

	public void getCellText(int row, int col, boolean bFormatted, CharBuffer cb) {
		getText(row, col, bFormatted, cb);
	}

	public void getFormattedText(int row, int col, boolean bForEdit, FormatBuffer fb) {
		fb.clear();
		Cell cell = getCell(row, col);
		if (cell != null && !cell.isEmpty())
			cell.getFormattedText(fb, getGroup());
	}

	public String getFormattedText(int row, int col) {
		FormatBuffer fb = new FormatBuffer();
		getFormattedText(row, col, false, fb);
		return fb.toString();
	}

	/**
	 * The entry of the cell as it is typed: the formula with its leading '=', or the value.
	 */
	public String getEntry(int row, int col) {
		Cell cell = getCell(row, col);
		if (cell == null)
			return "";
		CalcFormula formula = cell.getFormula();
		if (formula != null) {
			CharBuffer cb = m_book.getCalcEngine().unparse(formula, m_book, this, row, col, getGroup().getBasicLocaleInfo());
			return "=" + cb.toString();
		}
		return getText(row, col);
	}

	/**
	 * Enters text as typed: a leading '=' makes a formula, a number or logical is stored as such,
	 * anything else as text.
	 */
	public void setEntry(int row, int col, String entry) throws F1Exception {
		if (entry == null || entry.length() == 0) {
			clearRange(row, col, row, col, (short) 1);
			return;
		}
		if (entry.length() > 1 && entry.charAt(0) == '=') {
			setFormula(row, col, entry.substring(1));
			return;
		}
		Cell cell = initCell(row, col);
		cell.setText(entry);
		if (!cell.checkNumber(getGroup()))
			cell.setText(entry);
		cellsChanged(row, col, row, col);
	}

	public void setText(int row, int col, String text) throws F1Exception {
		Cell cell = initCell(row, col);
		cell.setText(text);
		cellsChanged(row, col, row, col);
	}

	public void setText(int row, int col, CharBuffer text) throws F1Exception {
		setText(row, col, text == null ? "" : text.toString());
	}

	public void setNumber(int row, int col, double number) throws F1Exception {
		initCell(row, col).setValue(number);
		cellsChanged(row, col, row, col);
	}

	public void setLogical(int row, int col, boolean value) throws F1Exception {
		initCell(row, col).setValue(value);
		cellsChanged(row, col, row, col);
	}

	/**
	 * Parses the formula (without its '=') at row, col and enters it.
	 */
	public void setFormula(int row, int col, String formula) throws F1Exception {
		setFormula(row, col, formula, getGroup().getBasicLocaleInfo());
	}

	public void setFormula(int row, int col, String formula, BasicLocaleInfo localeInfo) throws F1Exception {
		CalcFormula calcFormula = m_book.getCalcEngine().parse(formula, m_book, this, row, col, 0, null, localeInfo);
		setFormula(row, col, calcFormula);
	}

	/**
	 * Puts a formula cell at row, col; the calc engine makes the cell and computes it.
	 */
	public void setFormula(int row, int col, CalcFormula formula) throws F1Exception {
		Row r = initRow(row);
		Format format = getTmpFormat(r.getCell(col), row, col, 0);
		Cell cell = m_book.getCalcEngine().getFormulaCell(this, format, row, col, formula);
		r.setObject(col, cell);
		m_book.getCalcEngine().invalidateOrder(m_book);
		if (!m_bNeverRecalc)
			m_book.getCalcEngine().recalc(this, row, col);
		m_book.modified(true);
	}

	public void setFormat(int row, int col, Format format) {
		Cell cell = getCell(row, col);
		if (cell == null)
			cell = initCell(row, col);
		cell.m_format = format;
		m_book.modified(false);
	}

	/**
	 * Sets text and format of a cell; bNotify marks the book changed.
	 */
	public void setTextAndFormat(int row, int col, CharBuffer text, Format format, boolean bNotify) {
		Cell cell = initCell(row, col);
		if (text == null)
			cell.clearValue();
		else
			cell.setText(text.toString());
		if (format != null)
			cell.m_format = format;
		if (bNotify)
			cellsChanged(row, col, row, col);
	}

	public void setNumberAndFormat(int row, int col, double number, Format format, boolean bNotify) {
		Cell cell = initCell(row, col);
		cell.setValue(number);
		if (format != null)
			cell.m_format = format;
		if (bNotify)
			cellsChanged(row, col, row, col);
	}

	public void setErrorAndFormat(int row, int col, short error, Format format, boolean bNotify) {
		Cell cell = initCell(row, col);
		cell.setError(error);
		if (format != null)
			cell.m_format = format;
		if (bNotify)
			cellsChanged(row, col, row, col);
	}

	/**
	 * Clears the area. Flag 1 clears values, 2 formats, 4 both and what is attached to the cells.
	 */
	public void clearRange(int row1, int col1, int row2, int col2, short flags) throws F1Exception {
		boolean bValues = (flags & 5) != 0;
		boolean bFormats = (flags & 6) != 0;
		int lastRow = Math.min(row2, getRowCount() - 1);
		for (int r = row1; r <= lastRow; r++) {
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getSize() - 1);
			for (int c = col1; c <= lastCol; c++) {
				Cell cell = row.getCell(c);
				if (cell == null)
					continue;
				if (bValues && bFormats) {
					row.clear(c);
				} else if (bValues) {
					if (cell.isFormula()) {
						Cell plain = new Cell(this, cell.m_format);
						row.setObject(c, plain);
					} else {
						cell.clearValue();
					}
				} else if (bFormats) {
					cell.m_format = m_book.getDefaultFormat();
				}
			}
		}
		if (bValues) {
			m_book.getCalcEngine().invalidateOrder(m_book);
			if (m_book.m_relatedBooks != null)
				m_book.m_relatedBooks.m_iCellsClearedChangeCount = m_book.m_relatedBooks.getNewChangeCount();
		}
		cellsChanged(row1, col1, row2, col2);
	}

	/**
	 * Clears the area with the given clear type; bNotify marks the book changed.
	 */
	public void clear(int row1, int col1, int row2, int col2, boolean bCheckProtection, short clearType,
		short flags, boolean bNotify) throws F1Exception {
		if (bCheckProtection)
			checkLocked(row1, col1, row2, col2, clearType);
		clearRange(row1, col1, row2, col2, flags);
	}

	public void copyDataToArray(int row1, int col1, int rowCount, int colCount, double[][] data) {
		for (int r = 0; r < rowCount; r++)
			for (int c = 0; c < colCount; c++)
				data[r][c] = getNumber(row1 + r, col1 + c, true);
	}

	public void copyDataFromArray(int row1, int col1, int rowCount, int colCount, double[][] data) throws F1Exception {
		for (int r = 0; r < rowCount; r++)
			for (int c = 0; c < colCount; c++)
				initCell(row1 + r, col1 + c).setValue(data[r][c]);
		cellsChanged(row1, col1, row1 + rowCount - 1, col1 + colCount - 1);
	}

	/**
	 * Copies the values of the area into array, row by row.
	 */
	public void copyToArray(int row1, int col1, int row2, int col2, ValueArray array) {
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				getValue(r, c, array.getValue(r - row1, c - col1));
	}

	// ------------------------------------------------------------------
	// row and column information

	public RCInfoItem getRowInfo(int row) {
		return m_rowInfo.getInfo(row);
	}

	public RCInfoItem getColInfo(int col) {
		return m_colInfo.getInfo(col);
	}

	public int getRowHeight(int row) {
		return m_rowInfo.getInfo(row).getSize();
	}

	public int getColWidth(int col) {
		return m_colInfo.getInfo(col).getSize();
	}

	public int getDefaultRowHeight() {
		return m_rowInfo.getDefSize();
	}

	public int getDefaultColWidth() {
		return m_colInfo.getDefSize();
	}

	public void setDefaultColWidth(int width) {
		m_colInfo.setDefSize(width, false);
		m_book.modified(false);
	}

	public boolean isDefaultRowHeightAutomatic() {
		return m_rowInfo.m_bAuto;
	}

	public boolean isRowHeightAutomatic(int row) {
		return m_rowInfo.getInfo(row).isAutoSize();
	}

	/**
	 * Sets the height of rows; bDefault marks it the default height, bAuto lets it follow the
	 * contents.
	 */
	public void setRowHeight(int row1, int row2, int height, boolean bDefault, boolean bAuto) {
		m_rowInfo.setSize(row1, row2, height, bDefault, bAuto);
		m_book.modified(false);
	}

	public void setColWidth(int col1, int col2, int width, boolean bDefault) {
		m_colInfo.setSize(col1, col2, width, bDefault, false);
		m_book.modified(false);
	}

	public boolean isRowHidden(int row) {
		return m_rowInfo.getInfo(row).isHidden();
	}

	public boolean isColHidden(int col) {
		return m_colInfo.getInfo(col).isHidden();
	}

	public void setRowHidden(int row1, int row2, boolean bHidden) {
		setRowHiddenDirect(row1, row2, bHidden);
		m_book.modified(false);
	}

	public void setRowHiddenDirect(int row1, int row2, boolean bHidden) {
		m_rowInfo.setHidden(row1, row2, bHidden);
	}

	public void setColHidden(int col1, int col2, boolean bHidden) {
		m_colInfo.setHidden(col1, col2, bHidden);
		m_book.modified(false);
	}

	public int getRowOutlineLevel(int row) {
		return m_rowInfo.getOutlineLevel(row);
	}

	public int getColOutlineLevel(int col) {
		return m_colInfo.getOutlineLevel(col);
	}

	public int getRowOutlineType(int row) {
		return m_rowInfo.getOutlineType(row);
	}

	public int getColOutlineType(int col) {
		return m_colInfo.getOutlineType(col);
	}

	/**
	 * Sets the outline level of rows; bNotify marks the book changed.
	 */
	public void setRowOutlineLevel(int row1, int row2, int level, boolean bNotify) throws F1Exception {
		if (level < 0 || level > 7)
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		m_rowInfo.setOutlineLevel(row1, row2, level);
		if (bNotify)
			m_book.modified(false);
	}

	public void setColOutlineLevel(int col1, int col2, int level, boolean bNotify) throws F1Exception {
		if (level < 0 || level > 7)
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		m_colInfo.setOutlineLevel(col1, col2, level);
		if (bNotify)
			m_book.modified(false);
	}

	/**
	 * Collapses or expands the group summarised by row: its detail rows are hidden or shown.
	 */
	public void setRowOutlineCollapsed(int row, boolean bCollapsed) {
		setOutlineCollapsed(m_rowInfo, row, bCollapsed);
	}

	public void setColOutlineCollapsed(int col, boolean bCollapsed) {
		setOutlineCollapsed(m_colInfo, col, bCollapsed);
	}

	private void setOutlineCollapsed(RCInfoList info, int rc, boolean bCollapsed) {
		int level = info.getOutlineLevel(rc);
		int step = info.m_bSummaryBeforeDetail ? 1 : -1;
		int first = rc + step;
		int last = first;
		while (last + step >= 0 && last + step <= info.m_nLastRC && info.getOutlineLevel(last + step) > level)
			last += step;
		if (first >= 0 && first <= info.m_nLastRC && info.getOutlineLevel(first) > level)
			info.setHidden(Math.min(first, last), Math.max(first, last), bCollapsed);
		info.setCollapsed(rc, bCollapsed);
		m_book.modified(false);
	}

	public boolean isRowOutlineSummaryBeforeDetail() {
		return m_rowInfo.m_bSummaryBeforeDetail;
	}

	public void setRowSummaryBeforeDetail(boolean b) {
		m_rowInfo.m_bSummaryBeforeDetail = b;
		m_book.modified(false);
	}

	public void setColSummaryBeforeDetail(boolean b) {
		m_colInfo.m_bSummaryBeforeDetail = b;
		m_book.modified(false);
	}

	public int getHeaderHeight() {
		return m_rowInfo.m_nHdrSize;
	}

	public int getHeaderWidth() {
		return m_colInfo.m_nHdrSize;
	}

	public void setHdrHeight(int height, boolean bNotify) {
		m_rowInfo.m_nHdrSize = (short) height;
		if (bNotify)
			m_book.modified(false);
	}

	public void setHdrWidth(int width, boolean bNotify) {
		m_colInfo.m_nHdrSize = (short) width;
		if (bNotify)
			m_book.modified(false);
	}

	/**
	 * Marks rows whose automatic heights must be measured again.
	 */
	public void invalidateRowHeight(int row1, int row2) {
		m_nUpdateHeightRow1 = Math.min(m_nUpdateHeightRow1, row1);
		m_nUpdateHeightRow2 = Math.max(m_nUpdateHeightRow2, row2);
	}

	/**
	 * Called once the pending row heights have been measured.
	 */
	public void rowHeightUpdated() {
		m_nUpdateHeightRow1 = Integer.MAX_VALUE;
		m_nUpdateHeightRow2 = -1;
	}

	public Format getRowHeaderFormat() {
		return m_rowHdrFormat;
	}

	public Format getColHeaderFormat() {
		return m_colHdrFormat;
	}

	public Format getTopLeftHeaderFormat() {
		return m_topLeftHdrFormat;
	}

	// ------------------------------------------------------------------
	// header texts

	public String getRowText(int row) {
		return (String) m_rowTexts.get(new Integer(row));
	}

	public void setRowText(int row, String text) {
		if (text == null)
			m_rowTexts.remove(new Integer(row));
		else
			m_rowTexts.put(new Integer(row), text);
	}

	public String getColText(int col) {
		return (String) m_colTexts.get(new Integer(col));
	}

	public void setColText(int col, String text) {
		if (text == null)
			m_colTexts.remove(new Integer(col));
		else
			m_colTexts.put(new Integer(col), text);
	}

	public String getTopLeftText() {
		return m_topLeftText;
	}

	public void setTopLeftText(String text) {
		m_topLeftText = text;
	}

	// ------------------------------------------------------------------
	// merged cells

	/**
	 * The merged cell holding row, col, or null when the cell is not merged.
	 */
	public TArea getMergedCell(int row, int col) {
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell, row, col, row, col);
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				if (item instanceof TArea && ((TArea) item).contains(row, col))
					return (TArea) item;
			}
		} finally {
			iterator.release();
		}
		return null;
	}

	public boolean hasMergedCells() {
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell);
		try {
			return iterator.next();
		} finally {
			iterator.release();
		}
	}

	public RTree.Iterator getMergedCellsIterator() {
		return m_anchors.getIterator(Anchor.eMergedCell);
	}

	public RTree.Iterator getMergedCellsIterator(int row1, int col1, int row2, int col2) {
		return m_anchors.getIterator(Anchor.eMergedCell, row1, col1, row2, col2);
	}

	// ------------------------------------------------------------------
	// filters

	private com.f1j.ss.filter.DataFilter m_dataFilter;

	public boolean hasDataFilter() {
		return m_dataFilter != null;
	}

	/**
	 * The sheet's filter, made on first use.
	 */
	public com.f1j.ss.filter.DataFilter getDataFilter() {
		if (m_dataFilter == null)
			m_dataFilter = new com.f1j.ss.filter.DataFilter(this);
		return m_dataFilter;
	}

	/**
	 * The defined name local to this sheet with built-in code id, or null.
	 */
	private DefinedName getFilterName(int id) {
		return m_book.findDefinedNameDirect(String.valueOf((char) id), this);
	}

	/**
	 * Sets the built-in name id (3 Extract, 5 Criteria, 13 _FilterDatabase) of this sheet to
	 * formula; the filter database name is hidden.
	 */
	public void setDefinedNameForFilter(int id, CalcFormula formula) throws F1Exception {
		m_book.setDefinedName(this, formula, DefinedName.getBuiltinName(id), true, id == 13);
	}

	public void setDefinedNameForFilter(int id, String ref) throws F1Exception {
		CalcFormula formula = m_book.getCalcEngine().parse(ref, m_book, this, 0, 0, 0, null, getGroup().getBasicLocaleInfo());
		setDefinedNameForFilter(id, formula);
	}

	private CalcFormula getFilterFormula(int id) {
		DefinedName name = getFilterName(id);
		return name == null ? null : name.getFormula();
	}

	private void getFilterRegion(int id, Region region) {
		region.clear();
		DefinedName name = getFilterName(id);
		if (name != null)
			name.evaluate(this, region);
	}

	public CalcFormula getDatabaseFormula() {
		return getFilterFormula(13);
	}

	public CalcFormula getCriteriaFormula() {
		return getFilterFormula(5);
	}

	public CalcFormula getExtractFormula() {
		return getFilterFormula(3);
	}

	public void getDatabaseRegion(Region region) {
		getFilterRegion(13, region);
	}

	public void getCriteriaRegion(Region region) {
		getFilterRegion(5, region);
	}

	public void getExtractRegion(Region region) {
		getFilterRegion(3, region);
	}

	// ------------------------------------------------------------------
	// pivot ranges

	private final java.util.ArrayList m_pivotRanges = new java.util.ArrayList();

	public int getPivotRangeCount() {
		return m_pivotRanges.size();
	}

	public com.f1j.ss.pivot.PivotRangeImpl getPivotRangeImpl(int i) {
		return (com.f1j.ss.pivot.PivotRangeImpl) m_pivotRanges.get(i);
	}

	/**
	 * The pivot range named name, or null.
	 */
	public com.f1j.ss.pivot.PivotRangeImpl getPivotRangeImpl(CharBuffer name) {
		for (int i = 0; i < m_pivotRanges.size(); i++) {
			com.f1j.ss.pivot.PivotRangeImpl range = getPivotRangeImpl(i);
			CharBuffer rangeName = range.getName();
			if (rangeName != null && rangeName.toString().equalsIgnoreCase(name.toString()))
				return range;
		}
		return null;
	}

	public void addPivotRange(com.f1j.ss.pivot.PivotRangeImpl range) {
		if (!m_pivotRanges.contains(range))
			m_pivotRanges.add(range);
	}

	public void removePivotRange(com.f1j.ss.pivot.PivotRangeImpl range) {
		m_pivotRanges.remove(range);
	}

	/**
	 * Adds the sheet's pivot ranges to ranges.
	 */
	public void getPivotRanges(com.f1j.util.Array ranges) {
		for (int i = 0; i < m_pivotRanges.size(); i++)
			ranges.add(m_pivotRanges.get(i));
	}

	/**
	 * The pivot range one of whose areas holds all of area, or null.
	 */
	public com.f1j.ss.pivot.PivotRangeImpl getPivotRange(TAreaConst area) {
		for (int i = 0; i < m_pivotRanges.size(); i++) {
			com.f1j.ss.pivot.PivotRangeImpl range = getPivotRangeImpl(i);
			Region region = range.getRegion();
			for (int j = 0; j < region.getAreaCount(); j++)
				if (region.getAreaConst(j).contains(area))
					return range;
		}
		return null;
	}

	// ------------------------------------------------------------------
	// formats and formulas

	/**
	 * The format of a cell under both a column format and a row format: the column format with
	 * what the row format defines laid over it.
	 */
	public Format combineFormats(Format colFormat, Format rowFormat) {
		Format format = (Format) colFormat.clone(m_book.getNullCopyInfo());
		format.add(rowFormat);
		return format;
	}

	/**
	 * The formula of the cell as text with its leading '=', or null when the cell has none.
	 */
	public String getFormula(int row, int col, BasicLocaleInfo localeInfo) {
		Cell cell = getCell(row, col);
		if (cell == null || !cell.isFormula())
			return null;
		return "=" + unparse(cell, row, col, localeInfo).toString();
	}

	/**
	 * The formula of cell (at row, col) as text without the '='.
	 */
	public CharBuffer unparse(Cell cell, int row, int col, BasicLocaleInfo localeInfo) {
		return m_book.getCalcEngine().unparse(cell.getFormula(), m_book, this, row, col, localeInfo);
	}

	/**
	 * Marks the formats and formulas the sheet's cells and rows use, before the book drops the
	 * unused ones.
	 */
	public void setUsed() {
		for (int r = 0; r < m_rows.getSize(); r++) {
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			for (int c = 0; c < row.getSize(); c++) {
				Cell cell = row.getCell(c);
				if (cell == null)
					continue;
				if (cell.m_format != null)
					cell.m_format.setUsedIndexFlag();
				CalcFormula formula = cell.getFormula();
				if (formula != null)
					formula.setUsed();
			}
		}
		for (RCInfoItem item = m_rowInfo.getFirstItem(); item != null; item = item.getNext())
			if (item.getFormat() != null)
				item.getFormat().setUsedIndexFlag();
		for (RCInfoItem item = m_colInfo.getFirstItem(); item != null; item = item.getNext())
			if (item.getFormat() != null)
				item.getFormat().setUsedIndexFlag();
	}

	// ------------------------------------------------------------------
	// navigation

	/**
	 * Grows area, when it is a single cell, to the block of filled cells around it: rows and
	 * columns are added while the row or column next to the block has a filled cell beside it.
	 */
	public void growRange(TArea area, int flags) {
		if (!area.isSingleCell())
			return;
		boolean bGrown = true;
		while (bGrown) {
			bGrown = false;
			if (area.getRow1() > 0 && hasValueIn(area.getRow1() - 1, area.getCol1() - 1, area.getRow1() - 1, area.getCol2() + 1)) {
				area.setRow1(area.getRow1() - 1);
				bGrown = true;
			}
			if (area.getRow2() < kMaxRow && hasValueIn(area.getRow2() + 1, area.getCol1() - 1, area.getRow2() + 1, area.getCol2() + 1)) {
				area.setRow2(area.getRow2() + 1);
				bGrown = true;
			}
			if (area.getCol1() > 0 && hasValueIn(area.getRow1() - 1, area.getCol1() - 1, area.getRow2() + 1, area.getCol1() - 1)) {
				area.setCol1(area.getCol1() - 1);
				bGrown = true;
			}
			if (area.getCol2() < kMaxCol && hasValueIn(area.getRow1() - 1, area.getCol2() + 1, area.getRow2() + 1, area.getCol2() + 1)) {
				area.setCol2(area.getCol2() + 1);
				bGrown = true;
			}
		}
	}

	private boolean hasValueIn(int row1, int col1, int row2, int col2) {
		for (int r = Math.max(row1, 0); r <= Math.min(row2, getRowCount() - 1); r++)
			for (int c = Math.max(col1, 0); c <= Math.min(col2, kMaxCol); c++) {
				Cell cell = getCell(r, c);
				if (cell != null && (!cell.isEmpty() || cell.isFormula()))
					return true;
			}
		return false;
	}

	/**
	 * Moves cell to the next edge of the data in direction dir (0 left, 1 right, 2 up, 3 down),
	 * as Ctrl and an arrow key do: to the end of the run of filled cells it is in, else to the
	 * next filled cell, else to the edge of the sheet.
	 */
	public void getNextEdge(short dir, TCell cell) {
		int dRow = dir == 2 ? -1 : dir == 3 ? 1 : 0;
		int dCol = dir == 0 ? -1 : dir == 1 ? 1 : 0;
		int row = cell.m_nRow;
		int col = cell.m_nCol;
		if (isFilled(row, col) && isFilled(row + dRow, col + dCol)) {
			while (isFilled(row + dRow, col + dCol)) {
				row += dRow;
				col += dCol;
			}
		} else {
			// Past the last filled row or column there is nothing to find, so the scan stops there
			// and the cell goes to the edge of the sheet.
			int lastRow = getLastRow();
			int lastCol = getLastCol();
			do {
				row += dRow;
				col += dCol;
			} while (row > 0 && col > 0 && row <= lastRow && col <= lastCol && !isFilled(row, col));
			if (!isFilled(row, col)) {
				if (dRow != 0)
					row = dRow < 0 ? 0 : kMaxRow;
				if (dCol != 0)
					col = dCol < 0 ? 0 : kMaxCol;
			}
		}
		cell.set(Math.max(0, Math.min(row, kMaxRow)), Math.max(0, Math.min(col, kMaxCol)));
	}

	private boolean isFilled(int row, int col) {
		if (row < 0 || col < 0 || row > kMaxRow || col > kMaxCol)
			return false;
		Cell cell = getCell(row, col);
		return cell != null && (!cell.isEmpty() || cell.isFormula());
	}

	// ------------------------------------------------------------------
	// clipboard

	/**
	 * Puts the area on the group's clipboard as copied.
	 */
	public void editCopy(int row1, int col1, int row2, int col2) {
		m_book.m_cache.m_clipboard.set(this, row1, col1, row2, col2, false);
	}

	/**
	 * Puts the area on the group's clipboard as cut; a paste moves it.
	 */
	public void editCut(int row1, int col1, int row2, int col2) {
		m_book.m_cache.m_clipboard.set(this, row1, col1, row2, col2, true);
	}

	// ------------------------------------------------------------------
	// conditional formats

	public final java.util.ArrayList m_conditionalFormatInfos = new java.util.ArrayList();

	public int getConditionalFormatInfoCount() {
		return m_conditionalFormatInfos.size();
	}

	public ConditionalFormatInfo getConditionalFormatInfo(int i) {
		return (ConditionalFormatInfo) m_conditionalFormatInfos.get(i);
	}

	public void addConditionalFormatInfo(ConditionalFormatInfo info) {
		m_conditionalFormatInfos.add(info);
	}

	/**
	 * Tells the views to paint an area of this sheet again.
	 */
	void updateArea(int row1, int col1, int row2, int col2) {
		m_book.notifyModified(64, 8, m_nSheet, row1, col1, m_nSheet, row2, col2);
	}

	/**
	 * After a recalculation: the cells of info are painted again, as their conditions may have
	 * changed; bUpdate is false when nothing is shown yet.
	 */
	public void updateFor(ConditionalFormatInfo info, boolean bUpdate) {
		if (!bUpdate || info.getAreaCount() == 0)
			return;
		TAreaConst bounds = info.getBounds();
		updateArea(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), bounds.getCol2());
	}

	/**
	 * The format cell shows: format with the first conditional format that applies to the cell
	 * laid over it.
	 */
	public Format addConditionalFormatting(Cell cell, int row, int col, Format format) {
		for (int i = 0; i < m_conditionalFormatInfos.size(); i++) {
			ConditionalFormatInfo info = getConditionalFormatInfo(i);
			if (info.contains(row, col)) {
				Format shown = (Format) format.clone(m_book.getNullCopyInfo());
				if (info.applyTo(cell, row, col, shown))
					return shown;
			}
		}
		return format;
	}

	// ------------------------------------------------------------------
	// data ranges, page breaks, repainting

	private com.f1j.data.DataRangeCollection m_dataRanges;

	/**
	 * The data ranges of the sheet, made on first use.
	 */
	public com.f1j.data.DataRangeCollection getDataRangeCollection() {
		if (m_dataRanges == null)
			m_dataRanges = new com.f1j.data.DataRangeCollectionImpl(this);
		return m_dataRanges;
	}

	public void addRowPageBreak(int row) {
		m_printInfo.m_rowBreaks.add(row);
		m_book.modified(false);
	}

	public void addColPageBreak(int col) {
		m_printInfo.m_colBreaks.add(col);
		m_book.modified(false);
	}

	/**
	 * True while the sheet's filter hides rows.
	 */
	public boolean isFiltering() {
		return m_dataFilter != null && m_dataFilter.isHidingData();
	}

	/**
	 * A range of the area on this sheet.
	 */
	public Range getRange(int row1, int col1, int row2, int col2) {
		return new RangeImpl(this, new TArea(row1, col1, row2, col2)).getRangeAPI();
	}

	/**
	 * Paints the whole sheet again.
	 */
	public void invalidateAll(boolean bRowHeights, boolean bColWidths) {
		invalidateAll(bRowHeights, bColWidths, true);
	}

	/**
	 * Paints the whole sheet again; bRowHeights also measures the automatic row heights again.
	 */
	public void invalidateAll(boolean bRowHeights, boolean bColWidths, boolean bNotify) {
		if (bRowHeights)
			invalidateRowHeight(0, kMaxRow);
		if (bNotify)
			updateArea(0, 0, kMaxRow, kMaxCol);
	}

	/**
	 * True when merging area splits no merged cell: every merged cell that meets area lies
	 * inside it.
	 */
	public boolean canMergeCells(TAreaConst area) {
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				if (item instanceof TArea && !area.contains((TArea) item))
					return false;
			}
		} finally {
			iterator.release();
		}
		return true;
	}
}
