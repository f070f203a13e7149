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
public class SheetImpl extends Obj implements Sheet, Constants, com.f1j.util.SharedConst
{
	/**
	 * The last row and column of a sheet.
	 */
	static final int kMaxRow = 1073741823;
	/**
	 * Both are 0-based last indexes, so a sheet has kMaxCol + 1 = 32768 columns.
	 */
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
		/**
		 * A copy of the book's sheets fills the sheets that are already there (undo and rollback
		 * copy into the live book, whose sheets the views hold), and records each sheet's copy
		 * before any sheet is filled, so that references between sheets go to the copies.
		 */
		private static final Strategy s_strategy = new StrategyImpl() {
			protected boolean canReuseObjects() {
				return true;
			}

			// Once all the copies exist, each source sheet records its copy. A sheet reused in
			// place (dst == src) records nothing.
			public void deepNewInstance(Object[] srcObjs, Object[] dstObjs, int nSize, com.f1j.util.ObjectArray dstArray, com.f1j.util.CopyInfo copyInfo) {
				super.deepNewInstance(srcObjs, dstObjs, nSize, dstArray, copyInfo);
				for (int i = 0; i < nSize; i++)
					if (srcObjs[i] != null && dstObjs[i] != srcObjs[i])
						((SheetImpl) srcObjs[i]).setDstCopy((SheetImpl) dstObjs[i], copyInfo);
			}
		};

		public Array() {
			super(SheetImpl.class, s_strategy);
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
		/**
		 * Starts with 16 slots and grows by half, or to fit the row being set.
		 */
		private Row[] m_rows = new Row[16];
		private int m_nSize;

		public Row get(int row) {
			// A row outside the stored range reads as null, the same as a row without cells.
			return row >= 0 && row < m_nSize ? m_rows[row] : null;
		}

		public int getSize() {
			return m_nSize;
		}

		void set(int row, Row r) {
			if (row >= m_rows.length) {
				// Worked example: with 16 slots, row 20 makes max(21, 24) = 24 slots; row 100
				// makes 101.
				Row[] rows = new Row[Math.max(row + 1, m_rows.length * 3 / 2)];
				// Only the first m_nSize slots can be non-null, so only they are copied.
				System.arraycopy(m_rows, 0, rows, 0, m_nSize);
				m_rows = rows;
			}
			m_rows[row] = r;
			// Setting a row below m_nSize, even to null, never shrinks the size.
			if (row >= m_nSize)
				m_nSize = row + 1;
		}

		void clear() {
			// A fresh array rather than nulling slots, so all the old rows are dropped at once.
			m_rows = new Row[16];
			m_nSize = 0;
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

		/**
		 * The copy for a copy of the book: it holds a new sheet, which copy fills.
		 */
		protected CacheSheet(CacheSheet src, com.f1j.util.CopyInfo info) {
			super(src, info);
			// The sheet is only made here; copy fills it.
			m_sheet = (SheetImpl) src.m_sheet.newInstance(info);
		}

		public void copy(com.f1j.util.Const src, com.f1j.util.CopyInfo info) {
			super.copy(src, info);
			m_sheet.copy(((CacheSheet) src).m_sheet, info);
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
	/**
	 * Keys are Integer row or column numbers. A missing key means the row or column has no header
	 * text.
	 */
	private final java.util.HashMap m_rowTexts = new java.util.HashMap();
	private final java.util.HashMap m_colTexts = new java.util.HashMap();

	public SheetImpl(BookImpl book, int index, boolean bNeverRecalc) {
		m_book = book;
		m_nSheet = index;
		m_bNeverRecalc = bNeverRecalc;
		// Index 2 starts as Sheet3; if the book already has one, the loop tries Sheet4, Sheet5 and
		// on. A cache sheet (index -1) is named Sheet0 with no check.
		m_name = "Sheet" + (index + 1);
		// a new sheet takes a name no other sheet of the book has
		for (int nr = index + 2; index >= 0 && book.findSheet(m_name) != null; nr++)
			m_name = "Sheet" + nr;
	}

	/**
	 * The copy of src made for a copy of its book (Obj.clone finds it): a new sheet of the
	 * destination book, recorded as src's copy; copy then fills it.
	 */
	protected SheetImpl(SheetImpl src, com.f1j.util.CopyInfo info) {
		super(src, info);
		// Without a sheet CopyInfo, the copy stays in the source's book.
		BookImpl dstBook = info instanceof CopyInfo ? ((CopyInfo) info).getDstBook() : null;
		m_book = dstBook != null ? dstBook : src.m_book;
		m_nSheet = src.m_nSheet;
		// A copy follows its destination book's recalc setting, not the source sheet's.
		m_bNeverRecalc = m_book.m_bNeverRecalc;
		m_name = src.m_name;
		// Recorded before copy runs, so parts copied with info find this sheet as the destination.
		src.setDstCopy(this, info);
		// init gives the copy fresh row and column records and fresh print and view settings,
		// which copy then overwrites.
		init(true);
	}

	/**
	 * Makes this sheet a copy of src, a sheet of another book or a saved copy of this one (undo
	 * and transactions copy whole books): its settings, cells, row and column records, header
	 * texts and formats, print and view settings, filter, data ranges, merged cells and the other
	 * anchors, conditional formats, hyperlinks and pivot ranges. A saved copy and a copy back keep
	 * the drawing by reference (it has its own undo), its shapes' formulas and anchors by a saved
	 * copy; another copy takes copies of the shapes. While the parts are copied the info's sheets
	 * are this sheet and src, as the parts look their sheet up there.
	 */
	public void copy(com.f1j.util.Const srcC, com.f1j.util.CopyInfo info) {
		SheetImpl src = (SheetImpl) srcC;
		// Copying a sheet onto itself would clear its rows before they are read.
		if (src == this)
			return;
		super.copy(srcC, info);
		src.setDstCopy(this, info);
		CopyInfo sheetInfo = info instanceof CopyInfo ? (CopyInfo) info : null;
		// The info's current sheets are saved here and restored in finally, so a nested sheet copy
		// leaves the outer copy's sheets in place.
		SheetImpl oldDst = sheetInfo == null ? null : sheetInfo.getDstSheet();
		SheetImpl oldSrc = sheetInfo == null ? null : sheetInfo.getSrcSheet();
		if (sheetInfo != null)
			sheetInfo.setSheets(this, src);
		try {
			copyParts(src, info);
		} finally {
			if (sheetInfo != null)
				sheetInfo.setSheets(oldDst, oldSrc);
		}
		// the formula cells are new: the calc engine orders them again
		m_book.getCalcEngine().invalidateOrder(m_book);
	}

	private void copyParts(SheetImpl src, com.f1j.util.CopyInfo info) {
		m_nSheet = src.m_nSheet;
		m_name = src.m_name;
		m_strCodeName = src.m_strCodeName;
		m_eSheetType = src.m_eSheetType;
		m_eHiddenState = src.m_eHiddenState;
		m_bLotusEvaluation = src.m_bLotusEvaluation;
		m_bEnableProtection = src.m_bEnableProtection;
		m_nProtectionPassword = src.m_nProtectionPassword;
		m_protectionFlags = src.m_protectionFlags;
		m_bSaveProtectionFlags = src.m_bSaveProtectionFlags;
		m_nBOFRecordPos = src.m_nBOFRecordPos;
		m_nBoundSheetRecordPos = src.m_nBoundSheetRecordPos;
		// Object IDs only grow, so a shape made later never reuses an ID that either sheet handed
		// out.
		m_nLastObjID = Math.max(m_nLastObjID, src.m_nLastObjID);
		m_nUpdateHeightRow1 = src.m_nUpdateHeightRow1;
		m_nUpdateHeightRow2 = src.m_nUpdateHeightRow2;
		m_bMatrixScriptInstance = src.m_bMatrixScriptInstance;
		m_topLeftText = src.m_topLeftText;
		// Cleared and refilled rather than replaced: the maps are final and shared with m_rowNames
		// and m_colNames.
		m_rowTexts.clear();
		m_rowTexts.putAll(src.m_rowTexts);
		m_colTexts.clear();
		m_colTexts.putAll(src.m_colTexts);

		// the cells: each a copy made by the cell (a formula cell copies its formula), with the
		// format of this book
		m_rows.clear();
		for (int r = 0; r < src.m_rows.getSize(); r++) {
			Row row = src.m_rows.get(r);
			if (row == null)
				continue;
			// The row copy has the source row's size, so cell c goes to the same slot.
			Row copy = new Row(row.getSize());
			for (int c = 0; c < row.getSize(); c++) {
				Cell cell = row.getCell(c);
				if (cell != null) {
					Cell cellCopy = (Cell) cell.newInstance(info);
					cellCopy.copy(cell, info);
					// The cell's sheet is set here so it points to this sheet, not to src.
					cellCopy.m_sheet = this;
					copy.m_cells[c] = cellCopy;
				}
			}
			m_rows.set(r, copy);
		}

		m_rowInfo.copy(src.m_rowInfo, info);
		m_colInfo.copy(src.m_colInfo, info);
		m_colHdrFormat = copyFormat(src.m_colHdrFormat, info);
		m_rowHdrFormat = copyFormat(src.m_rowHdrFormat, info);
		m_topLeftHdrFormat = copyFormat(src.m_topLeftHdrFormat, info);
		m_printInfo.copy(src.m_printInfo, info);
		m_sheetViewInfo.copy(src.m_sheetViewInfo, info);

		// a copy a user keeps (neither book a saved copy) takes the shapes into a drawing of its own,
		// as copyAll does, before the filter and the anchors, which take the copied shapes
		boolean bOwnShapes = !m_bNeverRecalc && !src.m_bNeverRecalc;
		if (bOwnShapes) {
			// Set to null so copyShapes makes a fresh drawing for this sheet through
			// getDrawingImpl.
			m_drawing = null;
			copyShapes(src, info);
		}
		// the filter, the data ranges and the pivot ranges go before the anchors: their anchors are
		// copied as the anchors of this sheet's filter and of its ranges of the same names
		m_dataFilter = src.m_dataFilter == null ? null : (com.f1j.ss.filter.DataFilter) src.m_dataFilter.clone(info);
		if (bOwnShapes && m_dataFilter != null) {
			// its database name, copied before the sheets, is this sheet's from now on
			for (int i = m_book.getDefinedNameCount(); --i >= 0; )
				if (m_book.getDefinedName(i) != null && m_book.getDefinedName(i).m_sheet == src && src.m_book != m_book)
					m_book.getDefinedName(i).m_sheet = this;
			m_dataFilter.attachFilterControls();
		}
		if (src.m_dataRanges != null) {
			com.f1j.data.DataRangeCollectionImpl srcRanges = (com.f1j.data.DataRangeCollectionImpl) src.m_dataRanges;
			com.f1j.data.DataRangeCollectionImpl ranges = (com.f1j.data.DataRangeCollectionImpl) getDataRangeCollection();
			// a range the source lacks (made since the saved copy, as a copy or move to this sheet makes one) goes
			for (int i = ranges.getSize() - 1; i >= 0; i--)
				if (srcRanges.find(ranges.getDataRange(i).getName()) == null)
					try {
						// The loop runs backward, so a delete does not shift the ranges still to
						// check. A range that fails to go stays.
						ranges.delete(ranges.getDataRange(i));
					} catch (F1Exception e) {}
			for (int i = 0; i < srcRanges.getSize(); i++) {
				com.f1j.data.DataRangeImpl range = srcRanges.getDataRange(i);
				// Ranges match by name. A source range this sheet lacks gets a clone.
				com.f1j.data.DataRangeImpl old = (com.f1j.data.DataRangeImpl) ranges.find(range.getName());
				if (old == null)
					ranges.add((com.f1j.data.DataRangeImpl) range.clone(info));
				else // a range of the same name (a copy back, as undo makes) takes the source's area and bands
					old.copy(range, info);
			}
		}
		// a pivot range of the same name (a copy back, as undo makes) takes the source's state
		java.util.ArrayList pivotRanges = new java.util.ArrayList();
		// pivotRanges becomes the new list in the source's order, reusing this sheet's objects
		// where the names match.
		for (int i = 0; i < src.m_pivotRanges.size(); i++) {
			com.f1j.ss.pivot.PivotRangeImpl range = src.getPivotRangeImpl(i);
			// A range without a name never matches, so it is always cloned.
			com.f1j.ss.pivot.PivotRangeImpl old = range.getName() == null ? null : getPivotRangeImpl(range.getName());
			if (old == null)
				pivotRanges.add(range.clone(info));
			else {
				old.copy(range, info);
				pivotRanges.add(old);
			}
		}
		// a range the source lacks (moved here or away since) goes with its drop-downs
		for (int i = m_pivotRanges.size() - 1; i >= 0; i--)
			if (!pivotRanges.contains(m_pivotRanges.get(i)))
				try {
					// A range whose die fails is still left out of the new list below.
					getPivotRangeImpl(i).die(false);
				} catch (F1Exception e) {}
		// Taken before m_pivotRanges is replaced: these are the ranges new to this sheet, which
		// get their drop-downs at the end.
		java.util.ArrayList newPivotRanges = new java.util.ArrayList(pivotRanges);
		newPivotRanges.removeAll(m_pivotRanges);
		m_pivotRanges.clear();
		m_pivotRanges.addAll(pivotRanges);
		m_anchors.shallowCopy(src.m_anchors, info);
		m_anchorsEx.shallowCopy(src.m_anchorsEx, info);

		m_conditionalFormatInfos.clear();
		// Each set is copied into a new object, so a later change on either sheet stays on that
		// sheet.
		addConditionalFormats(src.m_conditionalFormatInfos, info);
		m_hyperlinks.clear();
		for (int i = 0; i < src.m_hyperlinks.size(); i++) {
			HyperlinkImpl link = (HyperlinkImpl) src.m_hyperlinks.get(i);
			HyperlinkImpl linkCopy = (HyperlinkImpl) link.newInstance(info);
			linkCopy.copy(link, info);
			m_hyperlinks.add(linkCopy);
		}
		// Followed-link marks are row and column keys, so they can be taken over as they are.
		m_followedLinks.clear();
		m_followedLinks.addAll(src.m_followedLinks);
		if (!bOwnShapes)
			m_drawing = src.m_drawing;
		// the drawing is shared, and a move or an insert swaps its charts' link ranges and series
		// and moves its shapes' anchors there: a saved copy keeps the shapes' formulas and anchors,
		// by shape (the drawing's own undo gives a shape a new anchor and client data), and a copy
		// back gives them back; the formulas go as copies, as the cells' do, so they read the names
		// of the book they are in
		m_shapeParts = m_bNeverRecalc ? new java.util.ArrayList() : null;
		// Only a saved copy (m_bNeverRecalc) records its shapes. Otherwise m_shapeParts is null
		// and the loop never runs.
		for (int i = 0; m_shapeParts != null && i < m_shapes.getSize(); i++) {
			com.f1j.drawing.ShapeImpl shape = (com.f1j.drawing.ShapeImpl) m_shapes.getObject(i);
			ClientDataImpl cd = clientData(shape);
			CalcFormula[] formulas = new CalcFormula[cd == null ? 0 : cd.getFormulaCount()];
			for (int j = 0; j < formulas.length; j++)
				formulas[j] = cd.getFormulaContainer(j).getFormula() == null ? null : cd.getFormulaContainer(j).getFormula().clone((CopyInfo) info);
			m_shapeParts.add(shape);
			m_shapeParts.add(shape.getClientAnchorReadOnly() instanceof ClientAnchorImpl ? ((ClientAnchorImpl) shape.getClientAnchorReadOnly()).clone((com.f1j.util.CopyInfo) null) : null);
			m_shapeParts.add(formulas);
		}
		// Only a live sheet copied from a saved copy gets its shapes' anchors and formulas back.
		if (!m_bNeverRecalc && src.m_shapeParts != null) {
			if (m_drawing != null) { // the drawing may come back to another sheet than held it (an insert undone)
				// with the ids that sheet handed out on it
				SheetImpl holder = fromDrawingClient(m_drawing.getClient());
				m_nLastObjID = Math.max(m_nLastObjID, holder == null ? 0 : holder.m_nLastObjID);
				// The drawing's client becomes this sheet's, after the IDs its old holder handed
				// out are taken over.
				m_drawing.setClient(m_drawingClient);
			}
			// Entries come in threes from i: the shape, its anchor copy or null, then its formula
			// array.
			for (int i = 0; i < src.m_shapeParts.size(); i += 3) {
				com.f1j.drawing.ShapeImpl shape = (com.f1j.drawing.ShapeImpl) src.m_shapeParts.get(i);
				if (src.m_shapeParts.get(i + 1) != null)
					((ClientAnchorImpl) shape.getClientAnchorReadOnly()).copy((ClientAnchorImpl) src.m_shapeParts.get(i + 1), null);
				ClientDataImpl cd = clientData(shape);
				CalcFormula[] formulas = (CalcFormula[]) src.m_shapeParts.get(i + 2);
				// Only as many formulas as both the saved array and the client data hold are
				// swapped back.
				for (int j = 0; cd != null && j < formulas.length && j < cd.getFormulaCount(); j++)
					cd.getFormulaContainer(j).swapFormula(formulas[j] == null ? null : formulas[j].clone((CopyInfo) info));
				// The anchors changed under the shape, so its layout is computed again.
				shape.invalidateObjLayout();
			}
			// The objects are recalculated once, after all the shapes are restored.
			m_book.recalcObjects();
		}
		// the filter of a saved copy copied back (undo, redo) puts its drop-downs on the drawing the
		// sheet has now, in place of the ones there
		if (src.m_bNeverRecalc && !m_bNeverRecalc && m_drawing != null)
			com.f1j.ss.filter.DataFilter.putBackFilterControls(this);
		// a range new here from a saved copy copied back (undo, redo), or in a copy a user keeps, puts
		// its drop-downs on once its anchors are copied; the saved copy shares the drawing and puts none
		for (int i = 0; (src.m_bNeverRecalc || bOwnShapes) && !m_bNeverRecalc && i < newPivotRanges.size(); i++)
			try {
				((com.f1j.ss.pivot.PivotRangeImpl) newPivotRanges.get(i)).putAnchorsOnSheet();
			} catch (F1Exception e) {}
	}

	/**
	 * The format of this sheet's book for format of the copy's source book.
	 */
	private Format copyFormat(Format format, com.f1j.util.CopyInfo copyInfo) {
		// Within one book, or without a sheet CopyInfo, the format object itself is shared.
		if (format == null || !(copyInfo instanceof CopyInfo) || !((CopyInfo) copyInfo).isCopyBetweenBooks())
			return format;
		CopyInfo info = (CopyInfo) copyInfo;
		// The destination book's table gives its own copy of the source table's format.
		return (Format) info.getDstBook().m_formats.getCopy(info.getSrcBook().m_formats, format, copyInfo);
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
		m_sheetViewInfo.init();
	}

	/**
	 * Makes a new cache sheet for book; cache sheets have no index among the book's sheets.
	 */
	public static CacheSheet createCacheSheet(BookImpl book) {
		// Index -1 skips the name check and makes isCacheSheet true.
		SheetImpl sheet = new SheetImpl(book, -1, false);
		sheet.init(true);
		return new CacheSheet(sheet);
	}

	public static SheetImpl fromAPI(Sheet sheet) {
		// The cast works only because the sheet is its own API object; any other Sheet fails it.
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
			// A name is 1 to 31 characters long, with none of [ ] : \ / ? *.
			if (name == null || name.length() == 0 || name.length() > 31)
				throw new InvalidNameException(InvalidNameException.eInvalidSheetName);
			for (int i = 0; i < name.length(); i++)
				if ("[]:\\/?*".indexOf(name.charAt(i)) >= 0)
					throw new InvalidNameException(InvalidNameException.eInvalidSheetName);
			for (int i = m_book.getSheetCount(); --i >= 0; ) {
				SheetImpl other = m_book.getSheetImpl(i);
				// The comparison ignores case, so Sheet1 and SHEET1 collide. The sheet itself may
				// keep its own name.
				if (other != this && name.equalsIgnoreCase(other.m_name))
					throw new DuplicateNameException(DuplicateNameException.eDuplicateSheetName);
			}
		}
		// the calc engine's sheet lists match the sheets by name: they are brought up to date under
		// the old name, then take the new one
		m_book.getCalcEngine().checkSupBooks();
		m_name = name;
		m_book.invalidateSupBooks();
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

	/**
	 * Whether the sheet has the name, ignoring case (BookImpl.findSheet finds sheets by this).
	 */
	public boolean equals(String name) {
		// A null name matches nothing.
		return m_name != null && m_name.equalsIgnoreCase(name);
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
		// The area is the used range from getActiveRange(TArea). With no cells, all four edges are
		// -1.
		return new RangeRef(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), this);
	}

	/**
	 * The used range of the sheet, from the first to the last row and column holding cells (as
	 * the writers' DIMENSIONS, the HTML export and Ctrl+End take it); row -1 when there are none.
	 */
	public void getActiveRange(TArea area) {
		int row1 = -1, col1 = -1, row2 = -1, col2 = -1;
		for (int r = 0; r < m_rows.getSize(); r++) {
			Row row = m_rows.get(r);
			// A row whose last cell index is negative holds no cells and is skipped.
			if (row == null || row.getCell2() < 0)
				continue;
			if (row1 < 0)
				row1 = r;
			row2 = r;
			// Worked example: row 2 holding cells 3..5 and row 4 holding cells 1..2 give rows 2..4
			// and columns 1..5.
			if (col1 < 0 || row.getCell1() < col1)
				col1 = row.getCell1();
			col2 = Math.max(col2, row.getCell2());
		}
		area.set(row1, col1, row2, col2);
	}

	// ------------------------------------------------------------------
	// protection

	public boolean isProtected() {
		return m_bEnableProtection;
	}

	public boolean isPasswordProtected() {
		// A password hash of 0 means no password.
		return m_bEnableProtection && m_nProtectionPassword != 0;
	}

	public int getProtectionFlags() {
		return m_protectionFlags;
	}

	/**
	 * True when the sheet is not protected or its protection flags allow the operation.
	 */
	public boolean isAllowed(int flag) {
		// With protection off everything is allowed. With it on, flag must share a bit with
		// m_protectionFlags.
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
		// With a password set, a mismatch throws before anything changes. With no password set,
		// any password may set one.
		if (m_bEnableProtection && m_nProtectionPassword != 0 && m_nProtectionPassword != nPassword)
			throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
		m_bEnableProtection = bEnable;
		// Turning protection off keeps the flags for the next time it is turned on.
		if (bEnable) {
			m_protectionFlags = flags;
			// The flags are saved only when they differ from the default.
			m_bSaveProtectionFlags = flags != kDefaultProtectionFlags;
		}
		// Turning protection off clears the password.
		m_nProtectionPassword = bEnable ? nPassword : 0;
		m_book.modified(false);
	}

	private short hashPassword(String password) {
		// No password hashes to 0, which isPasswordProtected reads as none.
		if (password == null || password.length() == 0)
			return 0;
		com.f1j.util.TextConverter converter = com.f1j.util.Locale.getTextConverter(getGroup());
		CharBuffer cb = new CharBuffer(password);
		// Room for two bytes per character.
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
		// Cells past the last used row or column are not checked.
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
		// Unlike getLastRow, this counts a row object even when it has no cells.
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
			// A new row is stored before it is returned, so the cells later put in it land in the
			// sheet.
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
			// A row without cells reports -1, so it never raises the result.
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
		// Rows past the stored ones are empty and are not read.
		int lastRow = Math.min(area.getRow2(), getRowCount() - 1);
		for (int r = area.getRow1(); r <= lastRow; r++) {
			Row row = m_rows.get(r);
			// containsColumns skips a row with no cells in the columns, and the inner bound stops
			// at the row's end.
			if (row != null && row.containsColumns(area.getCol1(), area.getCol2())) {
				for (int c = area.getCol1(); c <= Math.min(area.getCol2(), row.getSize() - 1); c++) {
					Cell cell = row.getCell(c);
					// A formula cell counts as filled even when its value is empty.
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
		// A cell's own format wins, even when it is the book default.
		if (cell != null && cell.m_format != null)
			return cell.m_format;
		Format rowFormat = m_rowInfo.getInfo(row).getFormat();
		// A row format equal to the book default is passed over, so a column format can show.
		if (rowFormat != null && rowFormat != m_book.getDefaultFormat())
			return rowFormat;
		Format colFormat = m_colInfo.getInfo(col).getFormat();
		// A column without a format falls back to the book default.
		return colFormat != null ? colFormat : m_book.getDefaultFormat();
	}

	/**
	 * The cell at row, col, made with the format it shows when there is none.
	 */
	Cell initCell(int row, int col) {
		Row r = initRow(row);
		Cell cell = r.getCell(col);
		// A formula cell is replaced by a plain cell with the same shown format, so a value
		// entered drops the formula.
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
			// One change count for all the cells this call changed.
			int changeCount = related.getNewChangeCount();
			int lastRow = Math.min(row2, getRowCount() - 1);
			for (int r = row1; r <= lastRow; r++) {
				Row row = m_rows.get(r);
				if (row == null)
					continue;
				int lastCol = Math.min(col2, row.getSize() - 1);
				for (int c = col1; c <= lastCol; c++) {
					Cell cell = row.getCell(c);
					// Only value cells take the count.
					if (cell != null && !cell.isFormula())
						cell.setLastChangeCount(changeCount);
				}
			}
			related.invalidateRecalc();
		}
		m_book.modified(true);
		updateArea(row1, col1, row2, col2);
		// No recalculation for a sheet made with bNeverRecalc, or when the book does not
		// recalculate automatically.
		if (!m_bNeverRecalc && m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	public short getType(int row, int col) {
		Cell cell = getCell(row, col);
		// A missing cell reads as eEmpty.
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
		// The stored number, with no conversion.
		value.setValue(cell.m_nNumber);
		return true;
	}

	public double getNumber(int row, int col, boolean bConvert) {
		Cell cell = getCell(row, col);
		if (cell == null)
			return 0.0;
		// bConvert reads the value as a number through the group; without it, the stored number is
		// returned as it is.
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
		// An empty or missing cell leaves cb cleared.
		if (cell == null || cell.isEmpty())
			return;
		// Formatting needs a FormatBuffer. A plain CharBuffer gets the unformatted text.
		if (bFormatted && cb instanceof FormatBuffer)
			cell.getFormattedText((FormatBuffer) cb, getGroup());
		else
			cell.getText(cb, getGroup());
	}

	/**
	 * The cell's entry, as getEntry gives it (RangeImpl.getEntry, the edit of a cell and the search
	 * in formulas read it): a formula with its '='.
	 */
	public void getCellText(int row, int col, boolean bFormatted, CharBuffer cb) {
		// bFormatted is ignored: the result is always getEntry's.
		cb.init(getEntry(row, col));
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
		// A missing cell gives an empty entry.
		if (cell == null)
			return "";
		CalcFormula formula = cell.getFormula();
		if (formula != null) {
			CharBuffer cb = m_book.getCalcEngine().unparse(formula, m_book, this, row, col, getGroup().getBasicLocaleInfo());
			return "=" + cb.toString();
		}
		// a number of a percent format reads back as it is typed, with its '%'
		if (cell.isNumber() && cell.m_format != null && cell.m_format.getValueFormat().getType() == com.f1j.util.SingleFormat.ePercentType) {
			CharBuffer cb = new CharBuffer();
			// Worked example: 0.125 in a percent format reads back as 12.5%, with the locale's
			// decimal separator.
			getGroup().append(cell.getNumber() * 100, cb, getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
			cb.append('%');
			return cb.toString();
		}
		return getText(row, col);
	}

	/**
	 * Enters text as typed: a leading '=' makes a formula, a number or logical is stored as such,
	 * anything else as text.
	 */
	public void setEntry(int row, int col, String entry) throws F1Exception {
		if (entry == null || entry.length() == 0) {
			// An empty entry clears the contents only (flags 2 and 4); the format stays.
			clearRange(row, col, row, col, (short) 6);
			return;
		}
		// A lone '=' is not taken as a formula.
		if (entry.length() > 1 && entry.charAt(0) == '=') {
			setFormula(row, col, entry.substring(1));
			return;
		}
		Cell cell = initCell(row, col);
		short[] valueFormat = { 0 };
		// The number, when the text parses as one, goes into the cell here. valueFormat receives
		// the built-in format the text was typed in, 0 for none.
		if (cell.stringToNumber(getGroup(), entry, valueFormat)) {
			// Typed as 12%, 1,000 or a date, the number gives a General cell the built-in value
			// format it was typed in.
			com.f1j.util.ValueFormat typed = valueFormat[0] > 0 ? m_book.getValueFormat(valueFormat[0]) : null;
			// Only a General value format is replaced; a cell with a value format of its own keeps
			// it.
			if (typed != null && cell.m_format != null && cell.m_format.getValueFormat().isGeneral()) {
				// The format is cloned and registered anew, so other cells sharing it do not
				// change.
				Format format = (Format) cell.m_format.clone(m_book.getNullCopyInfo());
				format.setValueFormat(typed);
				cell.m_format = m_book.newFormat(format);
			}
		}
		else
			cell.setText(entry);
		cellsChanged(row, col, row, col);
	}

	public void setText(int row, int col, String text) throws F1Exception {
		Cell cell = initCell(row, col);
		cell.setText(text);
		cellsChanged(row, col, row, col);
	}

	public void setText(int row, int col, CharBuffer text) throws F1Exception {
		// null text is entered as an empty string.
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
		// 0x2000: a cell formula (value operands, implicit intersection)
		CalcFormula calcFormula = m_book.getCalcEngine().parse(formula, m_book, this, row, col, 0x2000, null, localeInfo);
		setFormula(row, col, calcFormula);
	}

	/**
	 * Puts a formula cell at row, col; the calc engine makes the cell and computes it.
	 */
	public void setFormula(int row, int col, CalcFormula formula) throws F1Exception {
		Row r = initRow(row);
		// The formula cell takes the format its position shows: its cell's own, else its row's or
		// column's.
		Format format = getTmpFormat(r.getCell(col), row, col, 0);
		Cell cell = m_book.getCalcEngine().getFormulaCell(this, format, row, col, formula);
		r.setObject(col, cell);
		// A new formula changes the dependency order, so the order is invalidated before any
		// recalc.
		m_book.getCalcEngine().invalidateOrder(m_book);
		if (!m_bNeverRecalc)
			m_book.getCalcEngine().recalc(this, row, col);
		m_book.modified(true);
		updateArea(row, col, row, col);
	}

	public void setFormat(int row, int col, Format format) {
		Cell cell = getCell(row, col);
		// An existing cell, formula or not, only has its format changed.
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
		// null text clears the value but keeps the cell.
		if (text == null)
			cell.clearValue();
		else
			cell.setText(text.toString());
		// A null format keeps the cell's current format.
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
	 * Clears the area. Flag 1 clears formats, 2 and 4 the contents (6), 7 all.
	 */
	public void clearRange(int row1, int col1, int row2, int col2, short flags) throws F1Exception {
		boolean bValues = (flags & 6) != 0;
		boolean bFormats = (flags & 1) != 0;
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
					// Clearing contents and formats together drops the cell object entirely.
					row.clear(c);
				} else if (bValues) {
					if (cell.isFormula()) {
						// A formula cell becomes a plain empty cell with the same format; any
						// other cell just loses its value.
						Cell plain = new Cell(this, cell.m_format);
						row.setObject(c, plain);
					} else {
						cell.clearValue();
					}
				} else if (bFormats) {
					// Clearing formats sets the book default, not null, so getTmpFormat stops at
					// the cell and ignores its row and column formats.
					cell.m_format = m_book.getDefaultFormat();
				}
			}
		}
		// a cell cleared of contents and formats loses its link too; the link's other cells keep it
		if (bValues && bFormats)
			cutHyperlinks(row1, col1, row2, col2);
		if (bValues) {
			// Cleared contents can remove formulas, so the calc order is rebuilt.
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
		// the data ranges lying wholly in the area that die with their cells (flags, see
		// Anchor.diesWithCells) go with them
		java.util.ArrayList anchors = getCellAnchors(false);
		for (int i = 0; i < anchors.size(); i++) {
			Anchor a = (Anchor) anchors.get(i);
			// Only a data range lying wholly inside the area goes; one partly covered stays.
			if (a.getType() == Anchor.eDataRange && a.diesWithCells(flags) && new TArea(row1, col1, row2, col2).contains(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()))
				a.deleteAnchor(this, false);
		}
	}

	public void copyDataToArray(int row1, int col1, int rowCount, int colCount, double[][] data) {
		// data must hold at least rowCount by colCount values; missing cells give 0.
		for (int r = 0; r < rowCount; r++)
			for (int c = 0; c < colCount; c++)
				data[r][c] = getNumber(row1 + r, col1 + c, true);
	}

	public void copyDataFromArray(int row1, int col1, int rowCount, int colCount, double[][] data) throws F1Exception {
		for (int r = 0; r < rowCount; r++)
			for (int c = 0; c < colCount; c++)
				initCell(row1 + r, col1 + c).setValue(data[r][c]);
		// One cellsChanged call covers the whole block, not one call per cell.
		cellsChanged(row1, col1, row1 + rowCount - 1, col1 + colCount - 1);
	}

	/**
	 * Copies the values of the area into array, row by row.
	 */
	public void copyToArray(int row1, int col1, int row2, int col2, ValueArray array) {
		// array is indexed from 0 at row1, col1.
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

	public void setDefaultColWidth(int width) throws DataConflictException {
		m_colInfo.setDefSize(width, false);
		m_book.modified(false);
		// The notice covers every row and column of the sheet.
		m_book.notifyModified(64, 8, m_nSheet, 0, 0, m_nSheet, kMaxRow, kMaxCol);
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
		// The repaint runs from row1 to the end of the sheet, since every row below it shifts.
		m_book.notifyModified(32, 4, m_nSheet, row1, 0, m_nSheet, kMaxRow, kMaxCol);
	}

	public void setColWidth(int col1, int col2, int width, boolean bDefault) {
		m_colInfo.setSize(col1, col2, width, bDefault, false);
		m_book.modified(false);
		// The repaint runs from col1 to the last column, since every column to the right shifts.
		m_book.notifyModified(64, 8, m_nSheet, 0, col1, m_nSheet, kMaxRow, kMaxCol);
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
		m_book.notifyModified(32, 4, m_nSheet, row1, 0, m_nSheet, kMaxRow, kMaxCol);
	}

	/**
	 * Only the records change here: no modified mark and no repaint, unlike setRowHidden.
	 */
	public void setRowHiddenDirect(int row1, int row2, boolean bHidden) {
		m_rowInfo.setHidden(row1, row2, bHidden);
	}

	public void setColHidden(int col1, int col2, boolean bHidden) {
		m_colInfo.setHidden(col1, col2, bHidden);
		m_book.modified(false);
		m_book.notifyModified(64, 8, m_nSheet, 0, col1, m_nSheet, kMaxRow, kMaxCol);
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
	 * Sets the outline level of rows; with bRelative level (-7 to 7) is added to each row's level,
	 * held to 0 to 7 (the Designer's group and ungroup commands).
	 */
	public void setRowOutlineLevel(int row1, int row2, int level, boolean bRelative) throws F1Exception {
		setOutlineLevel(m_rowInfo, row1, row2, level, bRelative);
	}

	public void setColOutlineLevel(int col1, int col2, int level, boolean bRelative) throws F1Exception {
		setOutlineLevel(m_colInfo, col1, col2, level, bRelative);
	}

	private void setOutlineLevel(RCInfoList info, int first, int last, int level, boolean bRelative) throws F1Exception {
		// Absolute levels run 0 to 7; relative changes run -7 to 7.
		if (level < (bRelative ? -7 : 0) || level > 7)
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		if (!bRelative)
			info.setOutlineLevel(first, last, level);
		// Worked example: a row at level 6 given +3 ends at 7, and a row at level 1 given -3 ends
		// at 0.
		for (int rc = first; bRelative && rc <= last; rc++)
			info.setOutlineLevel(rc, rc, Math.max(0, Math.min(7, info.getOutlineLevel(rc) + level)));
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
		// With the summary before the detail, the detail follows the summary row; otherwise it
		// comes before it.
		int step = info.m_bSummaryBeforeDetail ? 1 : -1;
		int first = rc + step;
		int last = first;
		// The group runs while the levels stay above the summary's, within 0 and m_nLastRC. Worked
		// example: summary row 10 at level 0 with rows 11..13 at level 1 and row 14 at level 0
		// gives rows 11..13.
		while (last + step >= 0 && last + step <= info.m_nLastRC && info.getOutlineLevel(last + step) > level)
			last += step;
		// Nothing is hidden when the next row or column is no deeper than the summary, but the
		// collapsed mark is still set.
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
		// Stored as a short, so values above 32767 wrap.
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
		// The pending range only widens until rowHeightUpdated resets it. Worked example: 5..7
		// then 2..4 gives 2..7.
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
		// null when the row has no text.
		return (String) m_rowTexts.get(new Integer(row));
	}

	public void setRowText(int row, String text) {
		// null removes the text.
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
		// Each item is tested again, so only an area that holds the cell is returned.
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell, row, col, row, col);
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				if (item instanceof TArea && ((TArea) item).contains(row, col))
					return (TArea) item;
			}
		} finally {
			// The iterator is released in finally, on an early return too.
			iterator.release();
		}
		return null;
	}

	public boolean hasMergedCells() {
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell);
		try {
			// True as soon as the index yields one merged cell.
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
		// Made lazily; hasDataFilter never makes one.
		if (m_dataFilter == null)
			m_dataFilter = new com.f1j.ss.filter.DataFilter(this);
		return m_dataFilter;
	}

	/**
	 * The defined name local to this sheet with built-in code id, or null.
	 */
	private DefinedName getFilterName(int id) {
		// A built-in name is looked up as the one character whose code is id.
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
		// The reference is parsed at row 0, column 0, with flags 0.
		CalcFormula formula = m_book.getCalcEngine().parse(ref, m_book, this, 0, 0, 0, null, getGroup().getBasicLocaleInfo());
		setDefinedNameForFilter(id, formula);
	}

	private CalcFormula getFilterFormula(int id) {
		DefinedName name = getFilterName(id);
		return name == null ? null : name.getFormula();
	}

	private void getFilterRegion(int id, Region region) {
		// Cleared first, so a missing name leaves region empty.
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
			// Names compare ignoring case, and a range without a name never matches.
			if (rangeName != null && rangeName.toString().equalsIgnoreCase(name.toString()))
				return range;
		}
		return null;
	}

	public void addPivotRange(com.f1j.ss.pivot.PivotRangeImpl range) {
		// A range already in the list is not added twice.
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
		// The first range with one area holding all of area wins; a range that only partly covers
		// it does not count.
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
		// The column format is cloned, so neither shared format changes.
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
		// the pivot ranges keep their caches, the report ranges in run mode their templates' cache
		// sheets
		for (int i = 0; i < getPivotRangeCount(); i++)
			getPivotRangeImpl(i).setUsed();
		// A missing collection or array counts as no ranges.
		com.f1j.data.DataRange[] ranges = m_dataRanges == null || m_dataRanges.get() == null ? new com.f1j.data.DataRange[0] : m_dataRanges.get();
		for (int i = 0; i < ranges.length; i++)
			if (ranges[i] instanceof com.f1j.ss.report.ReportRange)
				((com.f1j.ss.report.ReportRange) ranges[i]).setUsed();
		// the fonts of the drawing's shapes: text boxes' runs, charts' and controls' labels
		for (int i = 0; m_drawing != null && i < m_drawing.getShapeCount(); i++)
		{
			// Every shape of the drawing is taken to carry ClientDataImpl client data.
			com.f1j.drawing.ShapeImpl shape = m_drawing.getShapeImpl(i);
			((ClientDataImpl) shape.m_cd).setFontsAsUsed();
			if (shape.hasClientTextbox())
				((ClientTextboxImpl) shape.m_ct).setFontsAsUsed();
		}
	}

	// ------------------------------------------------------------------
	// navigation

	/**
	 * Grows area, when it is a single cell, to the block of filled cells around it: rows and
	 * columns are added while the row or column next to the block has a filled cell beside it.
	 */
	public void growRange(TArea area, int flags) {
		// Only a single cell grows; a larger area stays as given.
		if (!area.isSingleCell())
			return;
		boolean bGrown = true;
		// Rounds repeat until no side grows, since one side can grow again after another side has
		// widened.
		while (bGrown) {
			bGrown = false;
			// Each side looks one row or column out, diagonal corners included. Worked example:
			// for the cell at row 1, column 1, the side above looks at row 0, columns 0..2.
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
		// The bounds are held within the sheet, so a probe at row -1 or past the last column reads
		// nothing.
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
			} while (row >= 0 && col >= 0 && row <= lastRow && col <= lastCol && !isFilled(row, col));
			// The scan ended on an empty cell or past the data, so the cell goes to the sheet's
			// edge in the direction it moved.
			if (!isFilled(row, col)) {
				if (dRow != 0)
					row = dRow < 0 ? 0 : kMaxRow;
				if (dCol != 0)
					col = dCol < 0 ? 0 : kMaxCol;
			}
		}
		// Clamped, so the cell never leaves the sheet.
		cell.set(Math.max(0, Math.min(row, kMaxRow)), Math.max(0, Math.min(col, kMaxCol)));
	}

	private boolean isFilled(int row, int col) {
		// Outside the sheet counts as empty, which ends any walk at the edge.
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
		// The clipboard belongs to the book's cache; the last argument says whether the area is
		// cut.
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
	 * Tells the views to paint an area of this sheet again; 0x800 has them take the selection
	 * anew, so the edit bar shows the active cell's entry as it now is.
	 */
	void updateArea(int row1, int col1, int row2, int col2) {
		m_book.notifyModified(64 | 0x800, 8, m_nSheet, row1, col1, m_nSheet, row2, col2);
	}

	/**
	 * After a recalculation: the cells of info are painted again, as their conditions may have
	 * changed; bUpdate is false when nothing is shown yet.
	 */
	public void updateFor(ConditionalFormatInfo info, boolean bUpdate) {
		// An info without areas has no bounds to repaint.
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
				// A clone for each candidate, so a condition that fails leaves format untouched.
				// The first set that applies wins.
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
		// Field initializers run in order, so the initializer of m_reportRangeCollection makes the
		// collection while the sheet is being constructed.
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
	 * Lays out and paints the whole sheet again; bRowHeights also measures the automatic row
	 * heights again.
	 */
	public void invalidateAll(boolean bRowHeights, boolean bColWidths, boolean bNotify) {
		if (bRowHeights)
			invalidateRowHeight(0, kMaxRow);
		if (bNotify)
			m_book.notifyModified(64, 12, m_nSheet, 0, 0, m_nSheet, kMaxRow, kMaxCol);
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
				// A merged cell lying partly outside area would be split, so merging is refused.
				if (item instanceof TArea && !area.contains((TArea) item))
					return false;
			}
		} finally {
			iterator.release();
		}
		return true;
	}

	// ------------------------------------------------------------------
	// drawing: the shapes of the sheet live in a DrawingImpl made on demand; the sheet is its
	// DrawingClient through m_drawingClient. Anchors are ClientAnchorImpls (rows and columns with
	// fractions); the client's logical coordinates are twips from the top left of the sheet.

	private com.f1j.drawing.DrawingImpl m_drawing;
	// a saved copy's top-level shapes as they were: each shape followed by a copy of its anchor and
	// its formulas
	private java.util.ArrayList m_shapeParts;
	/**
	 * One client per sheet, and final, so a drawing's client leads back to its sheet.
	 */
	private final SheetDrawingClient m_drawingClient = new SheetDrawingClient();

	/**
	 * The top-level shapes of the sheet's drawing, read through to the drawing (empty without
	 * one).
	 */
	public final ShapeList m_shapes = new ShapeList();

	public final class ShapeList
	{
		public int getSize()
		{
			// Reads through to the current drawing on each call, so it follows setDrawing and
			// deleteDrawing.
			return m_drawing == null ? 0 : m_drawing.getShapeCount();
		}

		public Object getObject(int i)
		{
			// An index out of range gives null instead of throwing.
			return m_drawing == null || i < 0 || i >= m_drawing.getShapeCount() ? null : m_drawing.getShapeImpl(i);
		}
	}

	/**
	 * The sheet whose drawing client client is, or null for a client of something else (a
	 * chart).
	 */
	public static SheetImpl fromDrawingClient(com.f1j.drawing.DrawingClient client)
	{
		// Only this class's client maps back to a sheet.
		return client instanceof SheetDrawingClient ? ((SheetDrawingClient) client).getSheet() : null;
	}

	public com.f1j.drawing.DrawingClient getDrawingClient()
	{
		return m_drawingClient;
	}

	public boolean hasDrawing()
	{
		return m_drawing != null;
	}

	/**
	 * The sheet's drawing, made (empty, in the book's drawing group) when there is none yet.
	 */
	public com.f1j.drawing.DrawingImpl getDrawingImpl()
	{
		if (m_drawing == null)
			m_drawing = m_drawingClient.createDrawing(m_book.getDrawingGroupImpl());
		return m_drawing;
	}

	public com.f1j.drawing.Drawing getDrawing()
	{
		return getDrawingImpl().getAPI();
	}

	/**
	 * Takes drawing (read from a file) as the sheet's drawing.
	 */
	public void setDrawing(com.f1j.drawing.DrawingImpl drawing, com.f1j.util.FileReadingPermit permit)
	{
		m_drawing = drawing;
	}

	public void deleteDrawing()
	{
		m_drawing = null;
	}

	/**
	 * Records dst as the destination of this sheet in the copy info, so that drawings copied with
	 * info belong to dst.
	 */
	public void setDstCopy(SheetImpl dst, com.f1j.util.CopyInfo info)
	{
		// The copy link is kept on the drawing clients, which are the shared objects.
		m_drawingClient.setDstCopy(dst.m_drawingClient, info);
	}

	/**
	 * As a shared object: the parts copied with a sheet find their sheet's copy
	 * (Helpers.getDstCopy), as they do for the other shared objects.
	 */
	public void setDstCopy(com.f1j.util.SharedConst dst, com.f1j.util.CopyInfo info)
	{
		setDstCopy((SheetImpl) dst, info);
	}

	public boolean hasDstCopy(com.f1j.util.CopyInfo info)
	{
		return m_drawingClient.hasDstCopy(info);
	}

	/**
	 * The sheet recorded as this one's destination in info, or this sheet.
	 */
	public SheetImpl getDstCopy(com.f1j.util.CopyInfo info)
	{
		Object dst = m_drawingClient.getDstCopy(info);
		return dst instanceof SheetDrawingClient ? ((SheetDrawingClient) dst).getSheet() : this;
	}

	/**
	 * Anchors read from files and handed out by the API use the same rows, columns and
	 * fractions as the model here: the anchor is copied (when dst is another object).
	 */
	public void clientAnchorAPIToModel(ClientAnchorImpl src, ClientAnchorImpl dst)
	{
		if (src != dst)
			dst.copy(src, null);
	}

	public void clientAnchorModelToAPI(ClientAnchorImpl src, PosRange dst)
	{
		// PosRange takes row, row offset, column and column offset for each corner in turn.
		if (src != dst)
			dst.set(src.getRow1(), src.m_nR1, src.getCol1(), src.m_nC1, src.getRow2(), src.m_nR2, src.getCol2(), src.m_nC2);
	}

	/**
	 * Before rows (from row0) or columns (from col0) change size: the anchors that do not size
	 * with their cells remember where they are (but the auto filter's drop-downs, which the
	 * filter keeps on its header row).
	 */
	public void prepareAnchorsForFixup(boolean bRows, boolean bCols, int row0, int col0)
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			com.f1j.drawing.ShapeImpl shape = (com.f1j.drawing.ShapeImpl) m_shapes.getObject(i);
			if (shape instanceof FcComboBox && ((FcComboBox.Model) ((FcComboBox) shape).getModel()).getHandler() instanceof com.f1j.ss.filter.FilterComboBoxHandler)
				continue;
			// A shape with another anchor type remembers no place.
			if (shape != null && shape.getClientAnchorReadOnly() instanceof ClientAnchorImpl)
				((ClientAnchorImpl) shape.getClientAnchorReadOnly()).prepareForFixup(this);
		}
	}

	/**
	 * After the sizes changed: the anchors prepared by prepareAnchorsForFixup get their place
	 * back.
	 */
	public void fixupAnchors(boolean bRows, boolean bCols, int row0, int col0)
	{
		boolean changed = false;
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			com.f1j.drawing.ShapeImpl shape = (com.f1j.drawing.ShapeImpl) m_shapes.getObject(i);
			if (shape != null && shape.getClientAnchorReadOnly() instanceof ClientAnchorImpl)
			{
				((ClientAnchorImpl) shape.getClientAnchorReadOnly()).fixup(this);
				// changed means some shape was fixed up, not that any shape actually moved.
				changed = true;
			}
		}
		if (changed && m_drawing != null)
			m_drawing.invalidateObjLayout();
	}

	private static ClientDataImpl clientData(Object shape)
	{
		// Anything but a ShapeImpl with ClientDataImpl client data gives null, so callers skip it.
		if (!(shape instanceof com.f1j.drawing.ShapeImpl))
			return null;
		Object cd = ((com.f1j.drawing.ShapeImpl) shape).m_cd;
		return cd instanceof ClientDataImpl ? (ClientDataImpl) cd : null;
	}

	/**
	 * The object of the first top-level shape, or null without shapes.
	 */
	public GRObject getFirstGRObject()
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ClientDataImpl cd = clientData(m_shapes.getObject(i));
			if (cd != null)
				return cd.getGRObject();
		}
		return null;
	}

	/**
	 * The object of the top-level shape after the one with the object ID id, or null.
	 */
	public GRObject getNextGRObject(int id)
	{
		boolean found = false;
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ClientDataImpl cd = clientData(m_shapes.getObject(i));
			if (cd == null)
				continue;
			if (found)
				return cd.getGRObject();
			// found is set by the shape with the ID, so the next shape with client data is
			// returned. After the last one, the result is null.
			found = cd.m_nID == id;
		}
		return null;
	}

	/**
	 * The object with the object ID id, or null.
	 */
	public GRObject getGRObject(int id)
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ClientDataImpl cd = clientData(m_shapes.getObject(i));
			if (cd != null && cd.m_nID == id)
				return cd.getGRObject();
		}
		return null;
	}

	/**
	 * The object whose shape is named name (ignoring case), or null.
	 */
	public GRObject getGRObject(String name)
	{
		if (name == null)
			return null;
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			com.f1j.drawing.ShapeImpl shape = (com.f1j.drawing.ShapeImpl) m_shapes.getObject(i);
			ClientDataImpl cd = clientData(shape);
			if (cd != null && name.equalsIgnoreCase(shape.getAPI().getName()))
				return cd.getGRObject();
		}
		return null;
	}

	/**
	 * The chart of a chart sheet: the first shape that holds a chart, or null.
	 */
	public FcChartImpl getChartSheetFcChartImpl()
	{
		for (int i = 0; i < m_shapes.getSize(); i++)
		{
			ClientDataImpl cd = clientData(m_shapes.getObject(i));
			if (cd != null && cd.m_fc instanceof FcChartImpl)
				return (FcChartImpl) cd.m_fc;
		}
		return null;
	}

	/** Twips of a row or column position in the stored units of list. */
	long toTwips(boolean bCols, long pos)
	{
		// Rows are already in twips, and so are columns when the book counts widths in twips.
		if (!bCols || m_book == null || m_book.isColWidthInTwips())
			return pos;
		try
		{
			return m_book.convertColWidth((int) pos, true);
		}
		catch (RuntimeException e)
		{
			// If the book's conversion throws, a fixed ratio is used: 256 stored units make 105
			// twips.
			return pos * 105 / 256;
		}
	}

	long fromTwips(boolean bCols, long twips)
	{
		if (!bCols || m_book == null || m_book.isColWidthInTwips())
			return twips;
		try
		{
			return m_book.convertColWidth((int) twips, false);
		}
		catch (RuntimeException e)
		{
			// The reverse ratio: 105 twips make 256 stored units.
			return twips * 256 / 105;
		}
	}

	/**
	 * The sheet as the client of its drawing. It is a shared object, so that a copy of the
	 * drawing made with a copy info can be given to another sheet (setDstCopy).
	 */
	final class SheetDrawingClient extends com.f1j.util.SharedObj implements com.f1j.drawing.DrawingClient
	{
		SheetImpl getSheet()
		{
			return SheetImpl.this;
		}

		/** Without a recorded destination the client stays the source sheet's. */
		protected com.f1j.util.Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
		{
			return this;
		}

		protected void sharedCopy(com.f1j.util.Const src, com.f1j.util.CopyInfo info)
		{
		}

		/** Objects may be edited unless the sheet is protected without the object flag (1). */
		private void checkObjects() throws com.f1j.util.AccessDeniedException
		{
			if (!isAllowed(1))
				throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
		}

		public void checkAllowNewShapes() throws com.f1j.util.AccessDeniedException
		{
			checkObjects();
		}

		/**
		 * Selection is allowed on any sheet, protected or not.
		 */
		public void checkAllowSelection(com.f1j.drawing.ShapeImpl si, short sFlags) throws com.f1j.util.AccessDeniedException
		{
		}

		/** A locked shape of a sheet protected for objects cannot change. */
		public void checkAllowChanges(com.f1j.drawing.ShapeImpl si) throws com.f1j.util.AccessDeniedException
		{
			ClientDataImpl cd = clientData(si);
			// A shape without sheet client data is treated as locked.
			if (cd == null || cd.m_bLocked)
				checkObjects();
		}

		/** A new text box writes in the book's default font (a font of the book's table). */
		public com.f1j.drawing.ClientTextbox createClientTextbox()
		{
			ClientTextboxImpl ct = new ClientTextboxImpl();
			ct.setDefaultFont(m_book);
			return ct;
		}

		public com.f1j.drawing.DrawingImpl createDrawing(com.f1j.drawing.DrawingGroupImpl group)
		{
			return new com.f1j.drawing.DrawingImpl(this, group);
		}

		public com.f1j.drawing.DrawingImpl createDrawing(com.f1j.drawing.DrawingGroupImpl group, int iCharts, com.f1j.util.FileReadingPermit permit)
		{
			return new com.f1j.drawing.DrawingImpl(this, group, iCharts, permit);
		}

		public com.f1j.drawing.FormatImpl createShapeFormat(com.f1j.drawing.DrawingGroupImpl group)
		{
			return new ShapeFormatImpl(group, SheetImpl.this);
		}

		/** The anchor of the rectangle given in twips. */
		public com.f1j.drawing.ClientAnchor getClientAnchor(long xLeft, long xTop, long xRight, long xBottom)
		{
			ClientAnchorImpl ca = new ClientAnchorImpl();
			setRect(ca, xLeft, xTop, xRight, xBottom);
			return ca;
		}

		public com.f1j.drawing.ClientAnchor getClientAnchor(com.f1j.drawing.ClientAnchor ca, com.f1j.drawing.ShapeAnchor sa)
		{
			// A given ClientAnchorImpl is filled in place; any other anchor type gets a new one.
			ClientAnchorImpl anchor = ca instanceof ClientAnchorImpl ? (ClientAnchorImpl) ca : new ClientAnchorImpl();
			if (sa instanceof ShapeAnchorImpl)
				((ShapeAnchorImpl) sa).copyTo(anchor);
			else if (sa instanceof ShapeAnchor)
			{
				ShapeAnchor a = (ShapeAnchor) sa;
				// A plain ShapeAnchor gives the edges only, in column, row order; the placement
				// flags are left as they were.
				anchor.set(a.getLeft(), a.getTop(), a.getRight(), a.getBottom());
			}
			return anchor;
		}

		/** 635 EMUs make a twip. */
		public int getPixelEMUs()
		{
			return 635;
		}

		public void getRect(com.f1j.drawing.ClientAnchor ca, com.f1j.paint.LRect rect)
		{
			ClientAnchorImpl a = (ClientAnchorImpl) ca;
			// Columns go through toTwips; rows are already in twips.
			rect.left = toTwips(true, ClientAnchorImpl.getPos(m_colInfo, a.getCol1(), a.m_nC1, PosRange.kColUnits));
			rect.right = toTwips(true, ClientAnchorImpl.getPos(m_colInfo, a.getCol2(), a.m_nC2, PosRange.kColUnits));
			rect.top = ClientAnchorImpl.getPos(m_rowInfo, a.getRow1(), a.m_nR1, PosRange.kRowUnits);
			rect.bottom = ClientAnchorImpl.getPos(m_rowInfo, a.getRow2(), a.m_nR2, PosRange.kRowUnits);
		}

		public void setRect(com.f1j.drawing.ClientAnchor ca, com.f1j.paint.LRect rect)
		{
			setRect((ClientAnchorImpl) ca, rect.left, rect.top, rect.right, rect.bottom);
		}

		private void setRect(ClientAnchorImpl a, long left, long top, long right, long bottom)
		{
			// The reverse of getRect: columns come back from twips, rows are taken as they are.
			a.setLeftFromInt(ClientAnchorImpl.getFromPos(m_colInfo, fromTwips(true, left), PosRange.kColUnits));
			a.setRightFromInt(ClientAnchorImpl.getFromPos(m_colInfo, fromTwips(true, right), PosRange.kColUnits));
			a.setTopFromInt(ClientAnchorImpl.getFromPos(m_rowInfo, top, PosRange.kRowUnits));
			a.setBottomFromInt(ClientAnchorImpl.getFromPos(m_rowInfo, bottom, PosRange.kRowUnits));
		}

		public com.f1j.drawing.ShapeAnchor getShapeAnchor(com.f1j.drawing.ClientAnchor ca)
		{
			return new ShapeAnchorImpl((ClientAnchorImpl) ca, SheetImpl.this);
		}

		public void getSize(com.f1j.drawing.ClientAnchor ca, com.f1j.paint.LSize size)
		{
			com.f1j.paint.LRect rect = new com.f1j.paint.LRect();
			getRect(ca, rect);
			// Worked example: a rectangle 1440 twips wide gives 1440 × 635 = 914400 EMUs.
			size.cx = (rect.right - rect.left) * getPixelEMUs();
			size.cy = (rect.bottom - rect.top) * getPixelEMUs();
		}

		/** Keeps the top left corner and sets the size (EMUs). */
		public void setSize(com.f1j.drawing.ClientAnchor ca, long dx, long dy)
		{
			com.f1j.paint.LRect rect = new com.f1j.paint.LRect();
			getRect(ca, rect);
			// dx and dy are EMUs; integer division drops any part of a twip. Worked example:
			// 914400 EMUs add 1440 twips.
			setRect((ClientAnchorImpl) ca, rect.left, rect.top, rect.left + dx / getPixelEMUs(), rect.top + dy / getPixelEMUs());
		}

		/** Undo of drawing edits restores the drawing snapshot only; no sheet state to swap. */
		public com.f1j.drawing.UndoClient getUndoClient(com.f1j.drawing.UndoableEdit ue)
		{
			return new com.f1j.drawing.UndoClient()
			{
				public void swap()
				{
				}

				public void die()
				{
				}
			};
		}

		/** A new shape, or a pasted copy, gets the next object ID; one without client data gets sheet client data. */
		public void initNewShape(com.f1j.drawing.ShapeImpl shape)
		{
			// IDs start at m_nLastObjID + 1 and only grow, so a pasted shape gets a new ID as
			// well.
			if (shape.m_cd == null)
				shape.m_cd = new ClientDataImpl(shape);
			((ClientDataImpl) shape.m_cd).m_nID = ++m_nLastObjID;
		}

		public void onAddShape(com.f1j.drawing.ShapeImpl shape)
		{
			setModified();
		}

		public void onDeleteShape(com.f1j.drawing.ShapeImpl shape)
		{
			setModified();
		}

		public void onGroupShape(com.f1j.drawing.ShapeImpl shape)
		{
			setModified();
		}

		public void onUngroupShape(com.f1j.drawing.ShapeImpl shape)
		{
			setModified();
		}

		public void onPlacingShape(com.f1j.drawing.ShapeImpl shape)
		{
		}

		public void onPlacedShape(com.f1j.drawing.ShapeImpl shape)
		{
			setModified();
		}

		public void setModified()
		{
			// Guarded for a sheet without a book.
			if (m_book != null)
				m_book.modified(false);
		}
	}

	// ------------------------------------------------------------------
	// formulas, autofilter, clipboard text, row and column records

	/**
	 * Visits the formulas of the cells (and of the conditional formats): with bMarkUsed each is
	 * marked used. The calc engine fixes up cell formulas itself, so bFixup, bOption and sortType
	 * add nothing here.
	 * @throws InterruptedException when the thread is interrupted meanwhile
	 */
	public void visitAllFormulas(boolean bMarkUsed, boolean bFixup, boolean bOption, short sortType) throws InterruptedException {
		// Only marking is done, so a call without bMarkUsed changes nothing.
		if (!bMarkUsed)
			return;
		for (int r = 0; r < m_rows.getSize(); r++) {
			// Interruption is polled every 256 rows.
			if ((r & 0xff) == 0 && Thread.interrupted())
				throw new InterruptedException();
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			for (int c = 0; c < row.getSize(); c++) {
				Cell cell = row.getCell(c);
				CalcFormula formula = cell == null ? null : cell.getFormula();
				if (formula != null)
					formula.setUsed();
			}
		}
		for (int i = 0; i < getConditionalFormatInfoCount(); i++)
			for (int j = 0; j < getConditionalFormatInfo(i).getConditionalFormatCount(); j++)
				getConditionalFormatInfo(i).getConditionalFormat(j).setFormulasAsUsed();
		// the formulas of the drawing's form controls: chart links, combo box input ranges and
		// cell links
		for (int i = 0; m_drawing != null && i < m_drawing.getShapeCount(); i++)
			((ClientDataImpl) m_drawing.getShapeImpl(i).m_cd).setFormulasAsUsed(sortType);
		// The saved copy's formula arrays sit at every third entry from index 2; null slots are
		// skipped.
		for (int i = 2; m_shapeParts != null && i < m_shapeParts.size(); i += 3)
			for (int j = 0; j < ((CalcFormula[]) m_shapeParts.get(i)).length; j++)
				if (((CalcFormula[]) m_shapeParts.get(i))[j] != null)
					((CalcFormula[]) m_shapeParts.get(i))[j].setUsed();
	}

	/**
	 * Data extension sources belong to the report ranges, which mark them when they are written;
	 * the sheet itself holds none.
	 */
	/**
	 * Marks the field, grouping and virtual name sources of the sheet's report ranges used, so the
	 * calc engine's clean-up keeps them.
	 */
	public void setCalcDataExtensionSourcesAsUsed() {
		for (int i = 0; m_dataRanges != null && i < m_dataRanges.getSize(); i++)
			m_dataRanges.getDataRange(i).setCalcExtensionsAsUsed();
	}

	public com.f1j.ss.filter.AutoFilter getAutoFilter() {
		// null while no filter is set, even when a filter object exists.
		return hasAutoFilter() ? m_dataFilter.getAPI() : null;
	}

	public boolean hasAutoFilter() {
		// An auto filter counts only when at least one filter is set.
		return m_dataFilter != null && m_dataFilter.getAPI().getNumFilters() > 0;
	}

	/**
	 * Shows the rows the sheet's filter hides and resets the auto filter's criteria: the sheet
	 * filters no more.
	 */
	public void showAllData() throws F1Exception {
		if (m_dataFilter != null)
			m_dataFilter.showAll(true);
	}

	/**
	 * The text of the cells row1..row2, col1..col2: cells separated by tabs, rows ended by CR LF.
	 * Without bExact the cells give their formatted text, else their unformatted value text.
	 */
	public String getClipText(int row1, int col1, int row2, int col2, boolean bExact) {
		// Rows and columns past the used range are left out, even inside the requested area.
		int lastRow = Math.min(row2, getLastRow());
		int lastCol = Math.min(col2, getLastCol());
		StringBuffer sb = new StringBuffer();
		for (int r = row1; r <= lastRow; r++) {
			for (int c = col1; c <= lastCol; c++) {
				// Worked example: a 2×2 area gives a, tab, b, CR LF, c, tab, d, CR LF; the last
				// row ends with CR LF too.
				if (c > col1)
					sb.append('\t');
				String text = bExact ? getText(r, c) : getFormattedText(r, c);
				if (text != null)
					sb.append(text);
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Enters tab and line separated text from the top left cell of rr, a line a row and a piece a
	 * cell, as typed; rr is set to the area filled. With bValuesOnly a piece with a leading '='
	 * stays text. The last flag (setTabbedText passes !bValuesOnly, a paste false) is not used.
	 */
	public void setClipText(String text, RangeRef rr, boolean bValuesOnly, boolean bUnused) {
		if (text == null)
			return;
		int row0 = rr.getRow1();
		int col0 = rr.getCol1();
		int rowMax = row0;
		int colMax = col0;
		// -1 keeps empty trailing pieces, so a line ending in a tab still reaches its last cell.
		// The one empty piece after a final line break is dropped below.
		String[] lines = text.split("\r\n|\n|\r", -1);
		int lineCount = lines.length;
		if (lineCount > 0 && lines[lineCount - 1].length() == 0)
			lineCount--;
		for (int l = 0; l < lineCount; l++) {
			String[] cells = lines[l].split("\t", -1);
			// An empty piece still goes through setEntry, which clears that cell.
			for (int k = 0; k < cells.length; k++) {
				int r = row0 + l;
				int c = col0 + k;
				try {
					if (bValuesOnly && cells[k].startsWith("="))
						setText(r, c, cells[k]);
					else
						setEntry(r, c, cells[k]);
				} catch (F1Exception e) {
					// a cell that does not take the entry keeps its value
				}
				// The filled area counts every piece, even one whose entry failed.
				rowMax = Math.max(rowMax, r);
				colMax = Math.max(colMax, c);
			}
		}
		rr.set(row0, col0, rowMax, colMax);
	}

	/**
	 * Writes the cells as tab separated text (like getClipText; formatted unless bExact) in the
	 * code page codePage (the platform's when it is not a known one).
	 */
	public void writeTabbedText(int row1, int col1, int row2, int col2, boolean bExact, java.io.OutputStream out, Object unused, short codePage) throws java.io.IOException {
		out.write(encode(getClipText(row1, col1, row2, col2, bExact), codePage));
		out.flush();
	}

	public void writeTabbedText(int row1, int col1, int row2, int col2, boolean bExact, com.f1j.io.OutputStream out, Object unused, short codePage) throws java.io.IOException {
		byte[] bytes = encode(getClipText(row1, col1, row2, col2, bExact), codePage);
		out.write(bytes, 0, bytes.length);
		out.flush();
	}

	private static byte[] encode(String text, short codePage) {
		String charset;
		// The code page is read unsigned, so 65001 matches even when it was stored in a short.
		switch (codePage & 0xffff) {
		case 1200:
			// UTF-16 starts with its byte order mark, by which the reader knows it
			charset = "UTF-16LE";
			text = "\uFEFF" + text;
			break;
		case 1201:
			charset = "UTF-16BE";
			text = "\uFEFF" + text;
			break;
		case 65001:
			charset = "UTF-8";
			break;
		case 1252:
			charset = "windows-1252";
			break;
		case 437:
			charset = "IBM437";
			break;
		default:
			charset = null;
		}
		try {
			// An unknown code page, or a charset the platform lacks, falls back to the platform's
			// default.
			return charset == null ? text.getBytes() : text.getBytes(charset);
		}
		catch (java.io.UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	/**
	 * Whether a column format has to be written: every format other than the book's default
	 * changes the column.
	 */
	public boolean modifiesColFormats(Format format) {
		return format != null && format != m_book.getDefaultFormat();
	}

	/**
	 * Sets the record of rows first..last as read from a file: size (bDefault marks the default
	 * height, bAuto lets it follow the contents), format, outline level, collapsed and hidden.
	 */
	public void setRowInfo(int first, int last, boolean bDefault, boolean bAuto, int height, Format format, int outlineLevel, boolean bCollapsed, boolean bHidden) {
		// An empty run (first > last) changes nothing.
		if (first > last)
			return;
		m_rowInfo.setSize(first, last, height, bDefault, bAuto);
		if (format != null)
			m_rowInfo.setFormat(first, last, format);
		m_rowInfo.setOutlineLevel(first, last, outlineLevel);
		m_rowInfo.setHidden(first, last, bHidden);
		// The collapsed mark goes on the last row of the run.
		if (bCollapsed)
			m_rowInfo.setCollapsed(last, true);
	}

	/**
	 * Sets the record of columns first..last as read from a file.
	 */
	public void setColInfo(int first, int last, boolean bDefault, int width, Format format, int outlineLevel, boolean bCollapsed, boolean bHidden) {
		if (first > last)
			return;
		m_colInfo.setSize(first, last, width, bDefault, false);
		if (format != null)
			m_colInfo.setFormat(first, last, format);
		m_colInfo.setOutlineLevel(first, last, outlineLevel);
		m_colInfo.setHidden(first, last, bHidden);
		if (bCollapsed)
			m_colInfo.setCollapsed(last, true);
	}

	/** The row header texts, counted up to the last row that has one. */
	public final HeaderTexts m_rowNames = new HeaderTexts(m_rowTexts);
	/** The column header texts, counted up to the last column that has one. */
	public final HeaderTexts m_colNames = new HeaderTexts(m_colTexts);

	public static final class HeaderTexts {
		private final java.util.HashMap m_texts;

		HeaderTexts(java.util.HashMap texts) {
			m_texts = texts;
		}

		/** One more than the highest row or column with a text; 0 without texts. */
		public int getSize() {
			int size = 0;
			// Every key is scanned. Worked example: texts at rows 0 and 5 give 6.
			for (java.util.Iterator it = m_texts.keySet().iterator(); it.hasNext();)
				size = Math.max(size, ((Integer) it.next()).intValue() + 1);
			return size;
		}
	}

	/**
	 * The data ranges of the sheet, report ranges among them.
	 */
	public final com.f1j.data.DataRangeCollection m_reportRangeCollection = getDataRangeCollection();

	/**
	 * @throws AccessDeniedException when the sheet is protected against what
	 */
	public void checkAllowed(int what) throws AccessDeniedException {
		if (!isAllowed(what))
			throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
	}

	/**
	 * The top left header takes the column header format when it has none.
	 */
	public void checkTopLeftHdrFormat() {
		if (m_topLeftHdrFormat == null)
			m_topLeftHdrFormat = m_colHdrFormat != null ? m_colHdrFormat : m_book.getDefaultFormat();
	}

	/**
	 * Frees the rows without cells.
	 */
	public void shrink() {
		// With no rows the range is 0..-1 and nothing is freed.
		shrinkRows(0, getRowCount() - 1);
	}

	/**
	 * Frees the rows of row1..row2 that have no cells left.
	 */
	public void shrinkRows(int row1, int row2) {
		int last = Math.min(row2, m_rows.getSize() - 1);
		for (int r = Math.max(0, row1); r <= last; r++) {
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			boolean empty = true;
			// A row counts as empty only when it holds no cell objects at all; a cell with an
			// empty value keeps the row.
			for (int c = 0; empty && c < row.getSize(); c++)
				empty = row.getCell(c) == null;
			if (empty)
				m_rows.set(r, null);
		}
	}

	/**
	 * Rows row1..row2 changed: their automatic heights are measured again (bHeights) and they
	 * are repainted; bRecalc recalculates the book.
	 */
	public void updateRows(int row1, int row2, boolean bRecalc, boolean bHeights) {
		if (bHeights)
			invalidateRowHeight(row1, row2);
		updateArea(row1, 0, row2, kMaxCol);
		// The recalc is skipped when the book does not recalculate automatically, even with
		// bRecalc.
		if (bRecalc && m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	/**
	 * Like updateRows(row1, row2, bRecalc, bHeights); hint and type tell the listeners what
	 * changed and are not needed by the sheet.
	 */
	public void updateRows(int row1, int row2, int hint, int type, boolean bHeights, boolean bRecalc) {
		updateRows(row1, row2, bRecalc, bHeights);
	}

	/**
	 * Gives every cell of the area that has none an empty cell of format.
	 */
	public void createNewValueCells(int row1, int col1, int row2, int col2, Format format) {
		for (int r = row1; r <= row2; r++) {
			// Rows are made even where every cell already exists, and existing cells keep their
			// own format.
			Row row = initRow(r);
			for (int c = col1; c <= col2; c++)
				if (row.getCell(c) == null)
					row.setObject(c, new Cell(this, format));
		}
	}

	/** Flag of enter: the entry made a formula. */
	public static final int kEnteredFormula = 1;

	/**
	 * Enters text as typed into the cell (see setEntry).
	 * @return kEnteredFormula when the entry is a formula, else 0
	 */
	/**
	 * Enters text into the cell and checks it against the cell's validation rule: when the rule
	 * is not met the book's listeners are told (an answer of 0 keeps the entry); otherwise the
	 * rule's text is shown through the listener's view, the cell gets its entry back and a
	 * ValidationException is thrown.
	 */
	public int enter(BookListener listener, BasicLocaleInfo localeInfo, int row, int col, CharBuffer text) throws F1Exception {
		// null text is entered as empty, which clears the cell through setEntry.
		final String entry = text == null ? "" : text.toString();
		// an extended anchor at the cell (a pivot range's page field) may take the entry itself
		java.util.ArrayList anchors = new java.util.ArrayList();
		// The anchors are collected, and the iterator released, before any handler runs.
		RTree.Iterator iterator = m_anchorsEx.getIterator(null, row, col, row, col);
		try {
			while (iterator.next())
				anchors.add(iterator.get());
		} finally {
			iterator.release();
		}
		final Value value = new Value();
		value.setText(entry);
		Entry typed = new Entry() {
			// The same formula test as setEntry: '=' followed by at least one more character.
			public boolean isFormula() { return entry.length() > 1 && entry.charAt(0) == '='; }
			// The formula is not parsed here; handlers get null and read the typed text instead.
			public CalcFormula getFormula() { return null; }
			public Value getValue() { return value; }
		};
		for (int i = 0; i < anchors.size(); i++)
			if (((AnchorEx) anchors.get(i)).onEntry(row, col, typed, false)) {
				// An entry a handler took stops here: no validation and no formula flag.
				m_book.getPivotGroupImpl().validate();
				return 0;
			}
		// so may the row, column or data area of a pivot range there
		com.f1j.ss.pivot.PivotRangeImpl pivot = getPivotRange(new TArea(row, col, row, col));
		if (pivot != null && pivot.onEntry(row, col, typed)) {
			m_book.getPivotGroupImpl().validate();
			return 0;
		}
		ValidationRule rule = getTmpFormat(row, col, 0).m_validationRule;
		// The old entry and format are kept only when a rule formula exists, since only then can
		// the entry be undone.
		String oldEntry = rule != null && rule.m_formula != null ? getEntry(row, col) : null;
		Format oldFormat = oldEntry == null ? null : getTmpFormat(row, col, 0);
		setEntry(row, col, entry);
		if (oldEntry != null) {
			Value result = (Value) m_book.getCalcEngine().getValue();
			((CalcValue) result).copy(m_book.getCalcEngine().evaluate(rule.m_formula, this, row, col, true));
			CharBuffer msg = new CharBuffer(rule.m_text == null ? "" : rule.m_text);
			CharBuffer title = new CharBuffer("");
			if (!result.getLogical(getGroup()) && m_book.notifyValidationFailed(this, row, col, (short) 1, msg, title) != 0) {
				setEntry(row, col, oldEntry);
				// The cell's old format goes back too, as setEntry may have changed it.
				if (getCell(row, col) != null)
					getCell(row, col).m_format = oldFormat;
				// Only a view listener shows the message.
				if (listener instanceof com.f1j.mvc.View)
					((com.f1j.mvc.View) listener).messageBox(msg.toString(), title.toString(), (short) 513);
				throw new ValidationException(ValidationException.eValidationRuleFailed);
			}
		}
		return entry.length() > 1 && entry.charAt(0) == '=' ? kEnteredFormula : 0;
	}

	public int enter(BookListener listener, BasicLocaleInfo localeInfo, int row, int col, FormatBuffer text) throws F1Exception {
		return enter(listener, localeInfo, row, col, (CharBuffer) text);
	}

	/**
	 * Enters formula (with or without its leading '=') as an array formula over the area.
	 */
	public void enterArrayFormula(BookListener listener, int row1, int col1, int row2, int col2, FormatBuffer formula) throws F1Exception {
		String text = formula == null ? "" : formula.toString();
		if (text.startsWith("="))
			text = text.substring(1);
		CalcFormula f = m_book.getCalcEngine().parse(text, m_book, this, row1, col1, 0x4000 | 0x2000, null, getGroup().getBasicLocaleInfo());
		// Every cell of the area gets the same formula object, with its array range set once.
		f.setArrayRange(m_book.getCalcEngine(), row1, col1, row2, col2);
		for (int r = row1; r <= row2; r++)
			for (int c = col1; c <= col2; c++)
				setFormula(r, c, f);
	}

	/**
	 * The print area (built-in name 6), or the used cells when there is none.
	 */
	public void getPrintRegion(Region region) {
		getFilterRegion(6, region);
		// With no print area and no cells, the region stays empty.
		if (region.getAreaCount() == 0 && getLastRow() >= 0 && getLastCol() >= 0)
			region.add(0, 0, getLastRow(), getLastCol());
	}

	/**
	 * The print titles (built-in name 7); empty when there are none.
	 */
	public void getPrintTitles(Region region) {
		getFilterRegion(7, region);
	}

	/**
	 * The palette colour of the buttons of filter combo boxes that stand out (a filter is set).
	 */
	public static int getFilterColor() {
		return 12;
	}

	/**
	 * The decoration drawn on the cell (the drop-down button of a combo box), or null.
	 */
	public CellDecoration getCellDecoration(int row, int col) {
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eShape, row, col, row, col);
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				if (item instanceof Anchor) {
					Anchor anchor = (Anchor) item;
					CellDecoration decoration = anchor.getCellDecoration();
					// A decoration counts only when its anchor starts at or above the cell's row
					// and at or left of its column.
					if (decoration != null && anchor.getRow1() <= row && anchor.getCol1() <= col)
						return decoration;
				}
			}
		} finally {
			iterator.release();
		}
		return null;
	}

	private RangeImpl m_attentionRange;

	/**
	 * Marks range as the one that autofit measures (bOn) or clears the mark.
	 */
	public void setAttentionFlag(RangeImpl range, boolean bOn) {
		// A null range clears the mark whatever bOn says, and returns before touching any cell.
		m_attentionRange = bOn ? range : null;
		if (range == null)
			return;
		int lastRow = Math.min(range.getRow2(), getLastRow());
		for (int r = Math.max(0, range.getRow1()); r <= lastRow; r++) {
			Row row = getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(range.getCol2(), row.getSize() - 1);
			for (int c = Math.max(0, range.getCol1()); c <= lastCol; c++) {
				Cell cell = row.getCell(c);
				if (cell != null)
					cell.setAttention(bOn);
			}
		}
	}

	public boolean isAttention(int row, int col) {
		// With no mark, every cell counts as marked.
		return m_attentionRange == null || m_attentionRange.contains(row, col);
	}

	// ------------------------------------------------------------------
	// hyperlinks: the links added to cell ranges (HyperlinkImpl), in the order they were added,
	// and the cells whose link was followed; a cell may also link through a HYPERLINK formula.

	private final java.util.ArrayList m_hyperlinks = new java.util.ArrayList();
	private final java.util.HashSet m_followedLinks = new java.util.HashSet();

	public int getHyperlinkCount() {
		return m_hyperlinks.size();
	}

	public HyperlinkImpl getHyperlink(int i) {
		return (HyperlinkImpl) m_hyperlinks.get(i);
	}

	/** Cuts the cells out of the links on them; a link left with no cells goes. */
	private void cutHyperlinks(int row1, int col1, int row2, int col2) {
		HyperlinkList list = getHyperlinks(row1, col1, row2, col2);
		for (int i = 0; i < list.getHyperlinkCount(); i++) {
			HyperlinkImpl hl = list.getHyperlink(i);
			// subtract takes column, row, then exclusive column and exclusive row. Worked example:
			// B2:C3 becomes (1, 1, 3, 3).
			hl.subtract(col1, row1, col2 + 1, row2 + 1);
			if (hl.isEmpty())
				m_hyperlinks.remove(hl);
		}
	}

	/**
	 * Adds a link of type (Hyperlink.kRange ... kNet) to link on the cells, with tool tip
	 * (or null); it replaces the links of those cells.
	 */
	public void addHyperlink(int row1, int col1, int row2, int col2, String link, int type, String toolTip) throws F1Exception {
		if (link == null)
			throw new com.f1j.util.InvalidArgumentException();
		// The area is normalized, so reversed corners work; the old links are cut first.
		cutHyperlinks(Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2));
		m_hyperlinks.add(new HyperlinkImpl(this, Math.min(row1, row2), Math.min(col1, col2), Math.max(row1, row2), Math.max(col1, col2), link, type, toolTip));
		m_book.modified(false);
		updateArea(row1, col1, row2, col2);
	}

	public void removeHyperlink(Hyperlink hyperlink) throws F1Exception {
		// A link is removed by equality; one that is not on the sheet throws.
		if (!m_hyperlinks.remove(hyperlink))
			throw new com.f1j.util.InvalidArgumentException();
		m_book.modified(false);
	}

	public Hyperlink[] getHyperlinks() {
		return (Hyperlink[]) m_hyperlinks.toArray(new Hyperlink[m_hyperlinks.size()]);
	}

	/**
	 * The links that touch any cell of row1..row2, col1..col2.
	 */
	public HyperlinkList getHyperlinks(int row1, int col1, int row2, int col2) {
		HyperlinkList list = new HyperlinkList();
		for (int i = 0; i < m_hyperlinks.size(); i++) {
			HyperlinkImpl hl = getHyperlink(i);
			// intersects takes the same column-first form, with exclusive ends, as subtract.
			if (hl.intersects(col1, row1, col2 + 1, row2 + 1))
				list.add(hl);
		}
		return list;
	}

	/**
	 * Forgets which links were followed.
	 */
	public void resetHyperlinks() {
		m_followedLinks.clear();
	}

	public void markHyperlinkAsFollowed(int row, int col) {
		// Worked example: row 3, column 2 gives (3 << 16) | 2 = 196610. Only the column's low 16
		// bits are kept, and kMaxCol fits in them.
		m_followedLinks.add(new Long(((long) row << 16) | (col & 0xffff)));
	}

	public boolean isHyperlinkFollowed(int row, int col) {
		return m_followedLinks.contains(new Long(((long) row << 16) | (col & 0xffff)));
	}

	/**
	 * The arguments of the cell's HYPERLINK formula (the whole formula is one call of it), or
	 * null.
	 */
	private String[] getHyperlinkArgs(int row, int col) {
		Cell cell = getCell(row, col);
		if (cell == null || cell.getFormula() == null)
			return null;
		// The formula is read back as text, with its '=', and matched by its name.
		String formula = getFormula(row, col, getGroup().getBasicLocaleInfo());
		if (formula == null)
			return null;
		formula = formula.trim();
		if (formula.startsWith("="))
			formula = formula.substring(1).trim();
		// Only text that starts with HYPERLINK( and ends with ) qualifies, ignoring case.
		if (!formula.regionMatches(true, 0, "HYPERLINK(", 0, 10) || !formula.endsWith(")"))
			return null;
		java.util.ArrayList args = new java.util.ArrayList();
		int depth = 0;
		boolean quoted = false;
		int start = 10;
		// Commas split arguments only outside quotes and nested parentheses. Worked example:
		// HYPERLINK("a,b",C1) gives "a,b" and C1.
		for (int i = 10; i < formula.length() - 1; i++) {
			// A doubled quote inside text toggles twice, so the text stays quoted.
			char ch = formula.charAt(i);
			if (ch == '"')
				quoted = !quoted;
			else if (!quoted && ch == '(')
				depth++;
			else if (!quoted && ch == ')')
				depth--;
			else if (!quoted && depth == 0 && ch == ',') {
				args.add(formula.substring(start, i).trim());
				start = i + 1;
			}
			// A closing parenthesis without a matching opener ends the parse with null.
			if (depth < 0)
				return null;
		}
		// The last argument runs up to the final ')', which is left out.
		args.add(formula.substring(start, formula.length() - 1).trim());
		return (String[]) args.toArray(new String[args.size()]);
	}

	public boolean isFormulaHyperlink(int row, int col) {
		return getHyperlinkArgs(row, col) != null;
	}

	/**
	 * The link of the cell: its one link of the sheet's hyperlinks, else of its HYPERLINK formula
	 * (the first argument when that is a text constant, else the cell's text).
	 */
	public String getHyperlinkText(int row, int col) {
		HyperlinkList links = getHyperlinks(row, col, row, col);
		// Exactly one sheet link wins; with none, or with several, the formula is read instead.
		if (links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedLink();
		String[] args = getHyperlinkArgs(row, col);
		if (args == null || args.length == 0)
			return null;
		String link = args[0];
		// A quoted constant loses its outer quotes, and each doubled quote becomes one: "a""b"
		// reads a"b.
		if (link.length() >= 2 && link.startsWith("\"") && link.endsWith("\""))
			return link.substring(1, link.length() - 1).replace("\"\"", "\"");
		// Any other first argument gives the cell's shown text.
		return getText(row, col);
	}

	/** The tool tip of the cell's one link of the sheet's hyperlinks; formula links have none. */
	public String getHyperlinkToolTipText(int row, int col) {
		HyperlinkList links = getHyperlinks(row, col, row, col);
		return links.getHyperlinkCount() == 1 ? links.getHyperlink(0).getToolTipString() : null;
	}

	/**
	 * The kind of the cell's link: that of its one link of the sheet's hyperlinks, else of its
	 * formula link: a URL when it names a scheme, a range when it starts with '#', else a file.
	 */
	public int getHyperlinkType(int row, int col) {
		HyperlinkList links = getHyperlinks(row, col, row, col);
		if (links.getHyperlinkCount() == 1)
			return links.getHyperlink(0).getQualifiedType();
		String link = getHyperlinkText(row, col);
		if (link == null)
			return Hyperlink.kUnknown;
		// The tests run in order: '#' first, then a scheme, then two leading backslashes, then a
		// colon after the first character.
		if (link.startsWith("#"))
			return Hyperlink.kRange;
		if (link.indexOf("://") > 0 || link.regionMatches(true, 0, "mailto:", 0, 7))
			return Hyperlink.kURLAbs;
		if (link.startsWith("\\\\"))
			return Hyperlink.kNet;
		return link.indexOf(':') > 0 ? Hyperlink.kFileAbs : Hyperlink.kFileRel;
	}

	// ------------------------------------------------------------------
	// range operations: insert, delete, move, copy, sort. The cells move in the row store and
	// the calc engine fixes up the formulas that refer to the moved cells, and merged cells, data
	// ranges and shapes follow them (moveDataRangeAnchors). The fixup moves the hyperlinks too;
	// those left with no cell (all deleted or moved over) go in afterCellsMoved.

	/** Shift types of insertRange and deleteRange. */
	public static final short kShiftHorizontal = 1;
	public static final short kShiftVertical = 2;
	public static final short kShiftRows = 3;
	public static final short kShiftCols = 4;

	/**
	 * Inserts empty cells at row1..row2, col1..col2, pushing the cells there down (vertical,
	 * whole rows) or right (horizontal, whole columns).
	 */
	public void insertRange(int row1, int col1, int row2, int col2, short shiftType) throws F1Exception {
		shiftRange(row1, col1, row2, col2, shiftType, true);
	}

	/**
	 * Deletes the cells of row1..row2, col1..col2, pulling the cells below (vertical, whole
	 * rows) or to the right (horizontal, whole columns) into their place.
	 */
	public void deleteRange(int row1, int col1, int row2, int col2, short shiftType) throws F1Exception {
		shiftRange(row1, col1, row2, col2, shiftType, false);
	}

	private void shiftRange(int row1, int col1, int row2, int col2, short shiftType, boolean bInsert) throws F1Exception {
		// bits 0x70 give the direction: 0x10 / 0x20 grow a data range at its first / last corner
		int direction = shiftType & 0x70;
		// The direction bits are stripped before the shift type is checked.
		shiftType = (short) (shiftType & ~0x70);
		Helpers.checkShiftType(shiftType);
		// A reversed or negative area is rejected.
		if (row1 > row2 || col1 > col2 || row1 < 0 || col1 < 0)
			throw new com.f1j.util.InvalidArgumentException();
		boolean bVertical = shiftType == kShiftVertical || shiftType == kShiftRows;
		// Whole rows span every column, and whole columns every row.
		if (shiftType == kShiftRows) {
			col1 = 0;
			col2 = kMaxCol;
		}
		else if (shiftType == kShiftCols) {
			row1 = 0;
			row2 = kMaxRow;
		}
		// Worked example: rows 5..7 shifted vertically give n = 3.
		int n = bVertical ? row2 - row1 + 1 : col2 - col1 + 1;
		// shapes that keep their place or size on the page remember it
		prepareAnchorsForFixup(bVertical, !bVertical, row1, col1);
		if (bInsert) {
			// An insert shifts row1 .. kMaxRow - n down by n (or the columns right by n). The
			// cells in the last n rows or columns are replaced, and so lost.
			moveCells(row1, col1, bVertical ? kMaxRow - n : row2, bVertical ? col2 : kMaxCol - n, bVertical ? n : 0, bVertical ? 0 : n);
			moveDataRangeAnchors(row1, col1, bVertical ? kMaxRow - n : row2, bVertical ? col2 : kMaxCol - n, bVertical ? n : 0, bVertical ? 0 : n, true, direction);
		}
		else {
			// The deleted cells are emptied before the cells below or to the right move into their
			// place.
			clearCells(row1, col1, row2, col2);
			if (bVertical) {
				moveCells(row2 + 1, col1, kMaxRow, col2, -n, 0);
				moveDataRangeAnchors(row2 + 1, col1, kMaxRow, col2, -n, 0, false);
			}
			else {
				moveCells(row1, col2 + 1, row2, kMaxCol, 0, -n);
				moveDataRangeAnchors(row1, col2 + 1, row2, kMaxCol, 0, -n, false);
			}
		}
		if (shiftType == kShiftRows || shiftType == kShiftCols)
			shiftRCInfo(bVertical ? m_rowInfo : m_colInfo, bVertical ? row1 : col1, n, bInsert);
		// The anchors get their place back after the cells and records have moved.
		fixupAnchors(bVertical, !bVertical, row1, col1);
		int s = m_nSheet;
		if (bInsert) {
			// The engine fixup maps the old span to the new one. For an insert, row1 .. kMaxRow -
			// n goes to row1 + n .. kMaxRow, with type 0x80; a delete uses type 1, as finishMove
			// also passes them.
			if (bVertical)
				m_book.getCalcEngine().fixup(m_book, s, row1, col1, s, kMaxRow - n, col2, m_book, s, row1 + n, col1, s, kMaxRow, col2, 0x80);
			else
				m_book.getCalcEngine().fixup(m_book, s, row1, col1, s, row2, kMaxCol - n, m_book, s, row1, col1 + n, s, row2, kMaxCol, 0x80);
		}
		else {
			if (bVertical)
				m_book.getCalcEngine().fixup(m_book, s, row2 + 1, col1, s, kMaxRow, col2, m_book, s, row1, col1, s, kMaxRow - n, col2, 1);
			else
				m_book.getCalcEngine().fixup(m_book, s, row1, col2 + 1, s, row2, kMaxCol, m_book, s, row1, col1, s, row2, kMaxCol - n, 1);
		}
		// the report ranges over the cells moved move their virtual references (@C1) with them
		TArea moved = bVertical ? new TArea(bInsert ? row1 : row2 + 1, col1, bInsert ? kMaxRow - n : kMaxRow, col2) : new TArea(row1, bInsert ? col1 : col2 + 1, row2, bInsert ? kMaxCol - n : kMaxCol);
		for (int i = 0; m_dataRanges != null && i < m_dataRanges.getSize(); i++)
			if (m_dataRanges.getDataRange(i) instanceof com.f1j.ss.report.ReportRange && m_dataRanges.getDataRange(i).getRange().intersects(row1, col1, bVertical ? kMaxRow : row2, bVertical ? col2 : kMaxCol))
				((com.f1j.ss.report.ReportRange) m_dataRanges.getDataRange(i)).fixup(moved, null, bInsert ? n : -n, bVertical);
		// the pivot ranges on the cells moved move with them (the engine's fixup moved their sources)
		for (int i = 0; i < getPivotRangeCount(); i++)
			if (moved.contains(getPivotRangeImpl(i).getBounds()))
				getPivotRangeImpl(i).offset(bVertical ? (bInsert ? n : -n) : 0, bVertical ? 0 : (bInsert ? n : -n));
		// Everything from the area to the sheet's edge takes a new change count.
		cellsMoved(row1, col1, bVertical ? kMaxRow : row2, bVertical ? col2 : kMaxCol);
		afterCellsMoved();
	}

	/**
	 * Moves the row or column records from rc on by n, inserting default ones at rc (bInsert),
	 * or removes the n records at rc, the later ones moving up and default ones filling the end.
	 */
	private void shiftRCInfo(RCInfoList list, int rc, int n, boolean bInsert) {
		int last = list.m_nLastRC;
		// Nothing to do when n <= 0 or when rc lies past the records.
		if (n <= 0 || rc > last)
			return;
		if (bInsert) {
			RCInfoItem item = list.split(rc, last);
			RCInfoItem prev = item.m_prev;
			// fresh copies the run from rc and is then reset to default records.
			RCInfoItem fresh = (RCInfoItem) item.newInstance(null);
			fresh.copy(item, null);
			fresh.m_nFirstRC = rc;
			// Worked example: rc 5 and n 3 give fresh rows 5..7.
			fresh.m_nLastRC = Math.min(last, rc + n - 1);
			fresh.m_nSize = list.m_nDefSize;
			fresh.m_bDefSize = true;
			fresh.m_bAuto = list.m_bAuto;
			fresh.m_bHidden = false;
			fresh.m_bCollapsed = false;
			fresh.m_nOutlineLevel = 0;
			// shift the runs from rc on, dropping what falls off the end
			RCInfoItem keep = fresh;
			for (RCInfoItem it = item; it != null; it = it.m_next) {
				// A run pushed wholly past the last index is dropped, along with every run after
				// it; a run that overhangs is cut at last.
				if (it.m_nFirstRC + n > last)
					break;
				it.m_nFirstRC += n;
				it.m_nLastRC = Math.min(last, it.m_nLastRC + n);
				keep.m_next = it;
				it.m_prev = keep;
				keep = it;
			}
			keep.m_next = null;
			fresh.m_prev = prev;
			if (prev == null)
				list.m_firstItem = fresh;
			else
				prev.m_next = fresh;
		}
		else {
			// A delete reaching past the end is cut at last, and n becomes the count actually
			// removed. Worked example: last 100, rc 99 and n 5 give end 100 and n 2.
			int end = Math.min(last, rc + n - 1);
			n = end - rc + 1;
			RCInfoItem item = list.split(rc, end);
			RCInfoItem prev = item.m_prev;
			RCInfoItem after = item;
			RCInfoItem lastRun = item;
			// Skips the runs lying wholly in the deleted span.
			while (after != null && after.m_nLastRC <= end) {
				lastRun = after;
				after = after.m_next;
			}
			RCInfoItem tail = prev;
			for (RCInfoItem it = after; it != null; it = it.m_next) {
				it.m_nFirstRC -= n;
				it.m_nLastRC -= n;
				lastRun = it;
				tail = it;
			}
			// the end of the sheet gets default records
			RCInfoItem fill = (RCInfoItem) lastRun.newInstance(null);
			fill.copy(lastRun, null);
			// The freed tail, last - n + 1 .. last, gets default records.
			fill.m_nFirstRC = last - n + 1;
			fill.m_nLastRC = last;
			fill.m_nSize = list.m_nDefSize;
			fill.m_bDefSize = true;
			fill.m_bAuto = list.m_bAuto;
			fill.m_bHidden = false;
			fill.m_bCollapsed = false;
			fill.m_nOutlineLevel = 0;
			if (prev == null)
				list.m_firstItem = after != null ? after : fill;
			else
				prev.m_next = after != null ? after : fill;
			if (after != null)
				after.m_prev = prev;
			if (tail != null && tail != prev) {
				tail.m_next = fill;
				fill.m_prev = tail;
			}
			else if (after == null) {
				fill.m_prev = prev;
			}
			fill.m_next = null;
		}
		list.update();
	}

	/** Empties the cells of the area in the row store. */
	private void clearCells(int row1, int col1, int row2, int col2) {
		int lastRow = Math.min(row2, m_rows.getSize() - 1);
		for (int r = Math.max(0, row1); r <= lastRow; r++) {
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getSize() - 1);
			for (int c = Math.max(0, col1); c <= lastCol; c++)
				row.setObject(c, null);
		}
	}

	/**
	 * Moves the cells of the area by dRow, dCol in the row store (cells pushed off the sheet are
	 * dropped; the cells moved over are replaced).
	 */
	private void moveCells(int row1, int col1, int row2, int col2, int dRow, int dCol) {
		int lastRow = Math.min(row2, m_rows.getSize() - 1);
		if (row1 > lastRow)
			return;
		// The cells are lifted out first, so a move onto an overlapping area never reads a cell it
		// has already written.
		java.util.ArrayList moved = new java.util.ArrayList();
		for (int r = Math.max(0, row1); r <= lastRow; r++) {
			Row row = m_rows.get(r);
			if (row == null)
				continue;
			int lastCol = Math.min(col2, row.getSize() - 1);
			for (int c = Math.max(0, col1); c <= lastCol; c++) {
				Cell cell = row.getCell(c);
				if (cell == null)
					continue;
				moved.add(new Object[] { new Integer(r), new Integer(c), cell });
				row.setObject(c, null);
			}
		}
		// what lies where the cells go is replaced
		clearCells(Math.max(0, row1 + dRow), Math.max(0, col1 + dCol), Math.min(kMaxRow, row2 + dRow), Math.min(kMaxCol, col2 + dCol));
		for (int k = 0; k < moved.size(); k++) {
			Object[] m = (Object[]) moved.get(k);
			int r = ((Integer) m[0]).intValue() + dRow;
			int c = ((Integer) m[1]).intValue() + dCol;
			if (r < 0 || c < 0 || r > kMaxRow || c > kMaxCol)
				continue;
			initRow(r).setObject(c, (Cell) m[2]);
		}
	}

	/**
	 * The cells of the area, moved there, and the cells left empty take a new change count, so
	 * formulas over them whose references stay are recalculated too.
	 */
	private void cellsMoved(int row1, int col1, int row2, int col2) {
		if (m_book.m_relatedBooks == null)
			return;
		// The same count becomes the new cells-cleared count and is shared by all the area's
		// cells.
		int changeCount = m_book.m_relatedBooks.m_iCellsClearedChangeCount = m_book.m_relatedBooks.getNewChangeCount();
		for (int r = row1; r <= Math.min(row2, getRowCount() - 1); r++)
			for (int c = col1; m_rows.get(r) != null && c <= Math.min(col2, m_rows.get(r).getSize() - 1); c++)
				if (getCell(r, c) != null)
					getCell(r, c).setLastChangeCount(changeCount);
	}

	private void afterCellsMoved() {
		// Backward, so a removal does not shift the links still to check.
		for (int i = m_hyperlinks.size(); i-- > 0;)
			if (getHyperlink(i).isEmpty())
				m_hyperlinks.remove(i);
		m_book.getCalcEngine().invalidateOrder(m_book);
		m_book.getCalcEngine().invalidateRecalc(m_book);
		// as invalidateAll, with 0x800 (see updateArea): the edit bar shows the active cell's new entry
		invalidateRowHeight(0, kMaxRow);
		m_book.notifyModified(64 | 0x800, 12, m_nSheet, 0, 0, m_nSheet, kMaxRow, kMaxCol);
		m_book.modified(true);
		if (!m_bNeverRecalc && m_book.isAutoRecalc())
			m_book.checkRecalc();
	}

	/**
	 * Moves the cells of the source area so that its top left cell lands on dstRow, dstCol; the
	 * formulas referring to them follow.
	 */
	public void moveRange(int row1, int col1, int row2, int col2, int dstRow, int dstCol) throws F1Exception {
		int dRow = dstRow - row1;
		int dCol = dstCol - col1;
		if (dRow == 0 && dCol == 0)
			return;
		// A plain move with fixup: no insert, no delete, no copy.
		move(row1, col1, row2, col2, dRow, dCol, false, false, true, false, 0);
	}

	/**
	 * copyType bits of copyRange: kCopyFormulas copies the contents with their formulas,
	 * kCopyValues the contents with formulas turned into their values, kCopyFormats the formats.
	 */
	public static final short kCopyFormulas = 1;
	public static final short kCopyValues = 2;
	public static final short kCopyFormats = 4;

	/**
	 * Copies the area sr1..sr2, sc1..sc2 of src to dr1..dr2, dc1..dc2 of this sheet (repeated
	 * when the destination is a multiple of it).
	 */
	public void copyRange(int dr1, int dc1, int dr2, int dc2, SheetImpl src, int sr1, int sc1, int sr2, int sc2, short copyType) throws F1Exception {
		src.copyRangeTo(new TArea(sr1, sc1, sr2, sc2), this, new TArea(dr1, dc1, dr2, dc2), copyType, false);
	}

	/**
	 * Copies the cells of src on this sheet to dst on dstSheet, repeating the source across dst
	 * when dst is a multiple of it. copyType says what goes: kCopyFormulas (formulas are moved
	 * with the copy, so relative references follow), kCopyValues (formulas become their values)
	 * and kCopyFormats. bSkipBlanks keeps the destination cells where the source is empty.
	 */
	public void copyRange(TArea dst, SheetImpl srcSheet, TArea src, Object unused, short copyType, boolean bSkipBlanks, short flags, boolean bTranspose) throws F1Exception {
		// What goes is read from flags, through copyTypeOf.
		srcSheet.copyRangeTo(src, this, dst, copyTypeOf(flags), bSkipBlanks);
		srcSheet.copyDataRanges(src, this, dst, flags);
	}

	/**
	 * Copies src to dst on dstSheet; flags (as the BookModel's copyRange takes them) say what
	 * goes: kCopyFormulas, kCopyValues and kCopyFormats, 0 for everything.
	 */
	public void copyRange(TArea src, Sheet dstSheet, TArea dst, Object unused, short copyType, boolean bSkipBlanks, short flags, boolean bTranspose) throws F1Exception {
		copyRangeTo(src, (SheetImpl) dstSheet, dst, copyTypeOf(flags), bSkipBlanks);
		copyDataRanges(src, (SheetImpl) dstSheet, dst, flags);
	}

	/**
	 * The data ranges lying wholly in src that copy with their cells (flags, see
	 * Anchor.copiesWithCells) go to dst on dstSheet, another sheet of the book, with their names,
	 * queries and settings (a report range with its template, its bands following it); a name the
	 * destination sheet has already is not copied.
	 */
	private void copyDataRanges(TArea src, SheetImpl dstSheet, TArea dst, short flags) {
		// Only another sheet of the same book takes data ranges.
		if (dstSheet == this || dstSheet.m_book != m_book)
			return;
		java.util.ArrayList anchors = getCellAnchors(false);
		for (int i = 0; i < anchors.size(); i++) {
			Anchor a = (Anchor) anchors.get(i);
			if (a.getType() != Anchor.eDataRange || !a.copiesWithCells(flags) || !src.contains(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()))
				continue;
			com.f1j.data.DataRange range = getDataRangeCollection().find(a.getRow1(), a.getCol1());
			if (dstSheet.getDataRangeCollection().find(range.getName()) != null)
				continue;
			// Each range gets a fresh copy info, so its references to this sheet go to dstSheet.
			CopyInfo info = new CopyInfo(dstSheet, this);
			setDstCopy(dstSheet, info);
			// Worked example: src at row 2 and dst at row 10 give dRow 8.
			int dRow = dst.getRow1() - src.getRow1(), dCol = dst.getCol1() - src.getCol1();
			a.cloneAtOffset(info, dRow, dCol).insertAnchor(dstSheet, false);
			if (range.isReportRange()) {
				com.f1j.ss.report.ReportRangeImpl copy = (com.f1j.ss.report.ReportRangeImpl) dstSheet.getDataRangeCollection().find(range.getName());
				copy.getTemplateModel().getBandList().onRangeAnchorOffset(dRow, dCol);
				// The template moves by rows over src first, then by columns over the rows it
				// moved to.
				copy.fixup(src, null, dRow, true);
				copy.fixup(new TArea(dst.getRow1(), src.getCol1(), dst.getRow2(), src.getCol2()), null, dCol, false);
			}
		}
	}

	private static short copyTypeOf(short flags) {
		// Worked example: flags 0 copies all three; flags 12 keeps only kCopyFormats (12 & 7 = 4).
		return (flags & 7) == 0 ? (short) (kCopyValues | kCopyFormulas | kCopyFormats) : (short) (flags & 7);
	}

	void copyRangeTo(TArea src, SheetImpl dstSheet, TArea dst, short copyType, boolean bSkipBlanks) throws F1Exception {
		// Without bSkipBlanks, reading reaches as far as the destination has cells, so blanks
		// overwrite them; with it, only the source's used rows are read. Worked example: src rows
		// 0..99, last used row 9, dst from row 0 with last used row 19 give 20 rows without
		// bSkipBlanks and 10 with it.
		int srcRows = Math.min(src.getRow2(), Math.max(Math.max(getLastRow(), src.getRow1()), bSkipBlanks ? -1 : src.getRow1() + dstSheet.getLastRow() - dst.getRow1())) - src.getRow1() + 1;
		int srcCols = Math.min(src.getCol2(), Math.max(Math.max(getLastCol(), src.getCol1()), bSkipBlanks ? -1 : src.getCol1() + dstSheet.getLastCol() - dst.getCol1())) - src.getCol1() + 1;
		int fullRows = src.getRow2() - src.getRow1() + 1;
		int fullCols = src.getCol2() - src.getCol1() + 1;
		int dstRows = dst.getRow2() - dst.getRow1() + 1;
		int dstCols = dst.getCol2() - dst.getCol1() + 1;
		// The source repeats only when dst is a whole multiple of it and larger; otherwise one
		// copy goes. Worked example: a 2-row source into 6 rows goes 3 times, into 5 rows once.
		int repeatRows = dstRows > fullRows && dstRows % fullRows == 0 ? dstRows / fullRows : 1;
		int repeatCols = dstCols > fullCols && dstCols % fullCols == 0 ? dstCols / fullCols : 1;
		// the source is read first so that overlapping copies take the old cells
		Cell[][] cells = new Cell[srcRows][srcCols];
		HyperlinkImpl[][] links = new HyperlinkImpl[srcRows][srcCols];
		for (int r = 0; r < srcRows; r++)
			for (int c = 0; c < srcCols; c++) {
				cells[r][c] = getCell(src.getRow1() + r, src.getCol1() + c);
				HyperlinkList list = getHyperlinks(src.getRow1() + r, src.getCol1() + c, src.getRow1() + r, src.getCol1() + c);
				// A cell under several links takes none of them along.
				links[r][c] = list.getHyperlinkCount() == 1 ? list.getHyperlink(0) : null;
			}
		boolean bContents = (copyType & (kCopyValues | kCopyFormulas)) != 0;
		boolean bFormats = (copyType & kCopyFormats) != 0;
		BasicLocaleInfo localeInfo = getGroup().getBasicLocaleInfo(com.f1j.util.Locale.kInitLocale);
		for (int rr = 0; rr < repeatRows; rr++)
			for (int rc = 0; rc < repeatCols; rc++)
				for (int r = 0; r < srcRows; r++)
					for (int c = 0; c < srcCols; c++) {
						int sr = src.getRow1() + r;
						int sc = src.getCol1() + c;
						int dr = dst.getRow1() + rr * fullRows + r;
						int dc = dst.getCol1() + rc * fullCols + c;
						// Copies that would pass the sheet's last row or column are dropped.
						if (dr > kMaxRow || dc > kMaxCol)
							continue;
						Cell cell = cells[r][c];
						// the formats take the cell's plain link along, and a copy of everything the lack
						// of one (a HYPERLINK formula links by itself)
						if (bFormats && links[r][c] != null)
							dstSheet.addHyperlink(dr, dc, dr, dc, links[r][c].getLinkString(), links[r][c].getType(), links[r][c].getToolTipString());
						else if (bContents && bFormats && (cell != null || !bSkipBlanks))
							dstSheet.cutHyperlinks(dr, dc, dr, dc);
						// For a blank source cell: with contents and formats the destination cell
						// goes; with contents only, it loses its value; with bSkipBlanks, it
						// stays.
						if (cell == null) {
							if (!bSkipBlanks && bContents && bFormats)
								dstSheet.clearCells(dr, dc, dr, dc);
							else if (!bSkipBlanks && bContents)
								dstSheet.clearRange(dr, dc, dr, dc, (short) 6);
							continue;
						}
						if (bContents) {
							if (cell.isFormula() && (copyType & kCopyFormulas) != 0) {
								CalcFormula f = cell.getFormula();
								// Within the book the formula itself goes over: its relative
								// references are kept as offsets from the cell, so they follow the
								// copy (one moved off the sheet becomes #REF!). Into another book it
								// goes over as the text it shows there: its references to this book's
								// sheets and names as references into this book ([Book1.vts]Sheet2!A1,
								// Book1.vts!Rate), so it reads what it read here.
								f = m_book.getCalcEngine().copyFormula(f, sr, sc, dr, dc);
								// Array formulas always go over as text, within one book too.
								if (dstSheet.m_book != m_book || f.isArrayFormula()) {
									String text = m_book.getCalcEngine().unparse(f, dstSheet.m_book, dstSheet, dr, dc, localeInfo).toString();
									f = dstSheet.m_book.getCalcEngine().parse(text, dstSheet.m_book, dstSheet, dr, dc, 0x2000, null, localeInfo);
								}
								else // a name of this sheet reads the target's own name of that name (a copied sheet's)
									f = f.clone(new CopyInfo(dstSheet, this));
								dstSheet.setFormula(dr, dc, f);
							}
							else {
								// Into another book, or without formats, the value cell takes the
								// format the destination position shows.
								Cell copy = new Cell(dstSheet, dstSheet.m_book != m_book || !bFormats ? dstSheet.getTmpFormat(dstSheet.getCell(dr, dc), dr, dc, 0) : cell.getFormat());
								copy.copy((Value) cell);
								dstSheet.initRow(dr).setObject(dc, copy);
							}
						}
						// a format belongs to its book's tables: into another book it goes over
						// as the format its cell shows
						if (bFormats && cell.getFormat() != null && dstSheet.m_book != m_book)
							new CellFormat(this, sr, sc, sr, sc).setCellFormats(dstSheet, dr, dc, dr, dc);
						else if (bFormats && cell.getFormat() != null) {
							Cell target = dstSheet.getCell(dr, dc);
							if (target == null)
								dstSheet.createNewValueCells(dr, dc, dr, dc, cell.getFormat());
							else
								target.setFormat(cell.getFormat());
						}
					}
		// cellsChanged covers the whole destination, repeats included.
		dstSheet.cellsChanged(dst.getRow1(), dst.getCol1(), dst.getRow2(), dst.getCol2());
	}

	/**
	 * Makes this sheet a copy of from: cells, row and column records, header texts, settings, print
	 * settings, shapes, from's own names and its filter (not the sheet's name).
	 */
	public void copyAll(Sheet fromSheet) throws F1Exception {
		SheetImpl from = (SheetImpl) fromSheet;
		// The cells are emptied, but the header texts are added to, not cleared.
		clearCells(0, 0, kMaxRow, kMaxCol);
		m_rowInfo.copy(from.m_rowInfo, null);
		m_colInfo.copy(from.m_colInfo, null);
		m_rowTexts.putAll(from.m_rowTexts);
		m_colTexts.putAll(from.m_colTexts);
		m_topLeftText = from.m_topLeftText;
		m_eSheetType = from.m_eSheetType;
		m_bLotusEvaluation = from.m_bLotusEvaluation;
		m_printInfo.copy(from.m_printInfo, null);
		// the shapes go into this sheet's drawing as copies, as GRObject.copy copies a shape; the
		// pivot ranges' drop-downs stay with their ranges, which the copy does not take
		CopyInfo info = new CopyInfo(this, from);
		// Recorded before copyShapes, so the shape copies belong to this sheet's drawing.
		from.setDstCopy(this, info);
		copyShapes(from, info);
		// the copies keep their ids, so a new shape takes an id past them
		m_nLastObjID = Math.max(m_nLastObjID, from.m_nLastObjID);
		// from's own names (its print area too) are set here from their text, read with this
		// sheet's name where they read from; they are all made first, so a text reads this
		// sheet's own names
		BasicLocaleInfo locale = m_book.getGroup().getBasicLocaleInfo(536870912);
		for (int i = m_book.getDefinedNameCount(); --i >= 0; )
			if (m_book.getDefinedName(i) != null && m_book.getDefinedName(i).m_sheet == from)
				m_book.setDefinedName(this, this, 0, 0, m_book.getDefinedName(i).getName(), null, locale);
		for (int i = m_book.getDefinedNameCount(); --i >= 0; ) {
			DefinedName dn = m_book.getDefinedName(i);
			if (dn == null || dn.m_sheet != from)
				continue;
			String name = from.m_name, text;
			// the sheet lists are brought up to date first, as they match the sheets by name
			m_book.getCalcEngine().checkSupBooks();
			// from's name is swapped for this sheet's while the text is read, and restored in
			// finally.
			from.m_name = m_name;
			try {
				text = dn.getFormula(m_book, 0, 0, locale);
			} finally {
				from.m_name = name;
			}
			m_book.setDefinedName(this, this, 0, 0, dn.getName(), text, locale);
		}
		// the filter, as copyParts copies it, takes the copied drop-downs and this sheet's database name
		if (from.m_dataFilter != null) {
			m_dataFilter = (com.f1j.ss.filter.DataFilter) from.m_dataFilter.clone(info);
			m_dataFilter.attachFilterControls();
		}
		// The cells go last, after the names and shapes, and only over from's used range.
		if (from.getLastRow() >= 0 && from.getLastCol() >= 0) {
			TArea all = new TArea(0, 0, from.getLastRow(), from.getLastCol());
			from.copyRangeTo(all, this, all, (short) (kCopyValues | kCopyFormulas | kCopyFormats), false);
		}
	}

	/**
	 * Adds copies of from's shapes to this sheet's drawing, but for the pivot ranges' drop-downs.
	 */
	private void copyShapes(SheetImpl from, com.f1j.util.CopyInfo info) {
		// Without a source drawing, no copy info is prepared and there are no shapes to copy.
		if (from.m_drawing != null)
			com.f1j.drawing.Helpers.initCopyInfo(info, from.m_drawing, getDrawingImpl());
		for (int i = 0; i < from.m_shapes.getSize(); i++) {
			// A shape that any pivot range uses as a drop-down is left out.
			boolean bPivot = false;
			for (int j = 0; j < from.getPivotRangeCount(); j++)
				bPivot |= from.getPivotRangeImpl(j).isFilterControl(from.m_shapes.getObject(i));
			if (!bPivot)
				m_drawing.addShape((com.f1j.drawing.ShapeImpl) ((com.f1j.drawing.ShapeImpl) from.m_shapes.getObject(i)).clone(info));
		}
	}

	/**
	 * Sorts the rows (bRows) or columns of the area by up to numKeys keys; a key is the 1-based
	 * column (or row) within the area, negative for descending order. Numbers come before text,
	 * text before logicals and errors, empty cells last.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean bRows, int[] keys, int numKeys) throws F1Exception {
		// The area is cut to the used cells; when nothing is left, there is nothing to sort.
		row2 = Math.min(row2, getLastRow());
		col2 = Math.min(col2, getLastCol());
		if (row1 > row2 || col1 > col2)
			return;
		final boolean byRows = bRows;
		int count = byRows ? row2 - row1 + 1 : col2 - col1 + 1;
		int width = byRows ? col2 - col1 + 1 : row2 - row1 + 1;
		// lines[i] is row i of the area when sorting rows, column i otherwise.
		final Cell[][] lines = new Cell[count][width];
		for (int i = 0; i < count; i++)
			for (int j = 0; j < width; j++)
				lines[i][j] = byRows ? getCell(row1 + i, col1 + j) : getCell(row1 + j, col1 + i);
		// At most numKeys keys, and never more than the array holds; with no keys every line
		// compares equal. Arrays.sort is stable, so equal lines keep their order.
		final int[] keyIndex = new int[Math.max(0, Math.min(numKeys, keys == null ? 0 : keys.length))];
		final boolean[] descending = new boolean[keyIndex.length];
		for (int k = 0; k < keyIndex.length; k++) {
			int key = keys[k];
			// a key is the 1-based column (row) within the range, negative to sort descending,
			// as the designer's sort passes {1, 2, ...} or {-1, -2, ...}
			descending[k] = key < 0;
			// Worked example: key -2 sorts descending on the second column.
			keyIndex[k] = Math.abs(key) - 1;
		}
		Integer[] order = new Integer[count];
		for (int i = 0; i < count; i++)
			order[i] = new Integer(i);
		final int lineWidth = width;
		java.util.Arrays.sort(order, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				Cell[] la = lines[((Integer) a).intValue()];
				Cell[] lb = lines[((Integer) b).intValue()];
				for (int k = 0; k < keyIndex.length; k++) {
					int j = keyIndex[k];
					// A key outside the line is skipped.
					if (j < 0 || j >= lineWidth)
						continue;
					int cmp = compareCells(la[j], lb[j]);
					if (cmp != 0)
						return descending[k] && rank(la[j]) != 4 && rank(lb[j]) != 4 ? -cmp : cmp;
				}
				return 0;
			}
		});
		// the cells take a new change count before they go back (a formula cell made again keeps
		// its 65535), so the formulas over the sorted cells are recalculated too
		cellsMoved(row1, col1, row2, col2);
		for (int i = 0; i < count; i++) {
			Cell[] line = lines[order[i].intValue()];
			for (int j = 0; j < width; j++) {
				int r = byRows ? row1 + i : row1 + j;
				int c = byRows ? col1 + j : col1 + i;
				Cell cell = line[j];
				if (cell == null) {
					// An empty slot clears whatever cell sits at the new place.
					Row row = getRow(r);
					if (row != null && c < row.getSize())
						row.setObject(c, null);
				}
				else if (cell.isFormula()) {
					// A formula cell knows its position: it is made again at its new place, with
					// its format and formula, and marked dirty (65535) to be calculated there.
					Cell moved = m_book.getCalcEngine().getFormulaCell(this, cell.m_format, r, c, cell.getFormula());
					moved.setLastChangeCount(65535);
					initRow(r).setObject(c, moved);
				}
				else
					initRow(r).setObject(c, cell);
			}
		}
		afterCellsMoved();
	}

	/**
	 * sort with keys given as 1-based column (or row) numbers relative to the sheet, negative
	 * for descending; bAscending sets the order of all keys.
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean bRows, int[] keys) throws F1Exception {
		// Every key in the array is used.
		sort(row1, col1, row2, col2, bRows, keys, keys == null ? 0 : keys.length);
	}

	private static int rank(Cell cell) {
		// The order: numbers 0, text 1, logicals 2, errors and anything else 3, empty 4.
		if (cell == null || cell.getType() == Value.eEmpty)
			return 4;
		if (cell.isNumber())
			return 0;
		if (cell.isText())
			return 1;
		if (cell.isLogical())
			return 2;
		return 3;
	}

	private static String cellText(Cell cell) {
		CharBuffer cb = new CharBuffer();
		// A cell without a sheet is read with no group.
		cell.getText(cb, cell.m_sheet == null ? null : cell.m_sheet.getGroup());
		return cb.toString();
	}

	static int compareCells(Cell a, Cell b) {
		int ra = rank(a);
		int rb = rank(b);
		if (ra != rb)
			return ra - rb;
		switch (ra) {
		case 0:
			return Double.compare(a.getNumber(), b.getNumber());
		case 1:
			// Text compares ignoring case.
			return cellText(a).compareToIgnoreCase(cellText(b));
		case 2:
			// FALSE sorts before TRUE.
			return (a.getLogical() ? 1 : 0) - (b.getLogical() ? 1 : 0);
		default:
			return 0;
		}
	}

	// ------------------------------------------------------------------
	// graphic objects of the API, cell formats of areas, conditional formats of areas

	/**
	 * Adds a graphic object of type (GRObject.eLine, eRectangle, eOval, eText or ePicture)
	 * between the rows and columns given with fractions (2.5 is the middle of the third).
	 * @throws F1Exception (37) for the other types
	 */
	public GRObject addGRObject(short type, double row1, double row2, double col1, double col2) throws F1Exception {
		ClientAnchorImpl anchor = new ClientAnchorImpl();
		// set takes columns first: col1, row1, col2, row2.
		anchor.set(col1, row1, col2, row2);
		com.f1j.drawing.DrawingImpl drawing = getDrawingImpl();
		com.f1j.drawing.ShapeImpl shape;
		switch (type) {
		case GRObject.eLine:
			shape = new com.f1j.drawing.AutoShapeImpl(drawing, anchor, (short) 2);
			break;
		case GRObject.eRectangle:
			shape = new com.f1j.drawing.AutoShapeImpl(drawing, anchor, (short) 0);
			break;
		case GRObject.eOval:
			shape = new com.f1j.drawing.AutoShapeImpl(drawing, anchor, (short) 1);
			break;
		case GRObject.eText:
			shape = new com.f1j.drawing.AutoShapeImpl(drawing, anchor, (short) 3);
			break;
		case GRObject.ePicture:
			shape = new com.f1j.drawing.PictureImpl(drawing, anchor);
			break;
		case GRObject.eChart:
			// a chart of the default type, as the chart wizard starts one; its data comes from
			// setLinkRange
			shape = new FcChartImpl(this, anchor);
			((FcChartImpl) shape).setDefaults();
			break;
		case GRObject.eDropDown:
			// a combo box as the form control factory makes one; its model takes the input
			// range and the cell link
			shape = new FcComboBox(this, anchor);
			break;
		default:
			throw new F1Exception((short) 37);
		}
		// Protection is checked after the shape is made but before it joins the drawing.
		m_drawingClient.checkAllowNewShapes();
		shape.initProperties();
		// initNewShape gives the shape client data and a new ID before it is added.
		m_drawingClient.initNewShape(shape);
		drawing.addShape(shape);
		drawing.invalidateObjLayout();
		return ((ClientDataImpl) shape.m_cd).getGRObject();
	}

	/**
	 * Deletes the shape of object from the sheet's drawing.
	 */
	public void removeGRObject(GRObject object) throws F1Exception {
		if (object == null || m_drawing == null)
			throw new com.f1j.util.InvalidArgumentException();
		// Removing takes the same protection check as adding.
		m_drawingClient.checkAllowNewShapes();
		m_drawing.deleteShape(object.getShapeImpl());
	}

	/**
	 * The format the cells of the area have in common (the properties that differ are left
	 * undefined).
	 */
	public CellFormat getCellFormat(int row1, int col1, int row2, int col2) throws F1Exception {
		return m_book.getCellFormat(m_nSheet, row1, col1, m_nSheet, row2, col2);
	}

	/**
	 * The conditional formats of the areas: those of the one set of conditional formats that
	 * touches them, none when no set or several sets touch them.
	 */
	public ConditionalFormat[] getConditionalFormats(TAreaConst[] areas) {
		ConditionalFormatInfo found = null;
		for (int i = 0; i < m_conditionalFormatInfos.size(); i++) {
			ConditionalFormatInfo info = getConditionalFormatInfo(i);
			if (touches(info, areas)) {
				// A second set touching the areas means there is no common answer, so the result
				// is empty.
				if (found != null)
					return new ConditionalFormat[0];
				found = info;
			}
		}
		if (found == null)
			return new ConditionalFormat[0];
		ConditionalFormat[] formats = new ConditionalFormat[found.getConditionalFormatCount()];
		for (int i = 0; i < formats.length; i++)
			formats[i] = found.getConditionalFormat(i);
		return formats;
	}

	private static boolean touches(ConditionalFormatInfo info, TAreaConst[] areas) {
		for (int a = 0; areas != null && a < areas.length; a++)
			for (int i = 0; i < info.getAreaCount(); i++)
				if (info.getArea(i).intersects(areas[a]))
					return true;
		return false;
	}

	/**
	 * Gives the areas the conditional formats (none: the areas lose theirs); the areas leave the
	 * sets they were in.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, TAreaConst[] areas) throws F1Exception {
		if (areas == null)
			return;
		// Backward, so removing an emptied set does not skip the next one.
		for (int i = m_conditionalFormatInfos.size(); i-- > 0;) {
			ConditionalFormatInfo info = getConditionalFormatInfo(i);
			for (int a = 0; a < areas.length; a++)
				info.remove(areas[a], false);
			if (info.getAreaCount() == 0)
				m_conditionalFormatInfos.remove(i);
		}
		// null or empty formats only remove. Otherwise one new set holds all the areas.
		if (formats != null && formats.length > 0) {
			ConditionalFormatInfo info = ConditionalFormatInfo.create(this);
			for (int a = 0; a < areas.length; a++)
				info.add(areas[a]);
			for (int f = 0; f < formats.length; f++)
				if (formats[f] != null)
					info.add(formats[f]);
			addConditionalFormatInfo(info);
		}
		for (int a = 0; a < areas.length; a++)
			updateArea(areas[a].getRow1(), areas[a].getCol1(), areas[a].getRow2(), areas[a].getCol2());
		m_book.modified(true);
	}

	// ------------------------------------------------------------------
	// moves by offset (report bands, data ranges): prepareForMove checks and records the move,
	// finishMove carries it out; move does both.

	private int[] m_pendingMove;
	private boolean[] m_pendingMoveFlags;

	/**
	 * Moves the cells of row1..row2, col1..col2 by dRow rows and dCol columns. bInsert opens a
	 * gap (the formulas referring to the area follow as for an insert), bDelete closes one (the
	 * cells moved over are deleted), bFixup fixes up the formulas at all, bCopy copies instead
	 * of moving (copyType as in copyRange, 0 for everything).
	 */
	public void move(int row1, int col1, int row2, int col2, int dRow, int dCol, boolean bInsert, boolean bDelete, boolean bFixup, boolean bCopy, int copyType) throws F1Exception {
		prepareForMove(row1, col1, row2, col2, dRow, dCol, bInsert, bDelete, bFixup, bCopy, copyType);
		finishMove();
	}

	/**
	 * Checks the move (the area must stay on the sheet) and records it for finishMove.
	 * @throws DataConflictException when the area would leave the sheet
	 */
	public void prepareForMove(int row1, int col1, int row2, int col2, int dRow, int dCol, boolean bInsert, boolean bDelete, boolean bFixup, boolean bCopy, int copyType) throws F1Exception {
		if (row1 > row2 || col1 > col2)
			throw new com.f1j.util.InvalidArgumentException();
		if (row1 + dRow < 0 || col1 + dCol < 0 || row2 + dRow > kMaxRow || col2 + dCol > kMaxCol)
			throw new DataConflictException(DataConflictException.eInsertShiftOffWorkbook);
		// Only recorded here; finishMove reads the record and clears it.
		m_pendingMove = new int[] { row1, col1, row2, col2, dRow, dCol, copyType };
		m_pendingMoveFlags = new boolean[] { bInsert, bDelete, bFixup, bCopy };
	}

	/**
	 * Carries out the move recorded by prepareForMove (nothing when there is none).
	 */
	public void finishMove() throws F1Exception {
		int[] m = m_pendingMove;
		boolean[] f = m_pendingMoveFlags;
		// Cleared before anything runs, so a failing move is not carried out a second time.
		m_pendingMove = null;
		m_pendingMoveFlags = null;
		// No record, or a zero offset, does nothing.
		if (m == null || (m[4] == 0 && m[5] == 0))
			return;
		int row1 = m[0], col1 = m[1], row2 = m[2], col2 = m[3], dRow = m[4], dCol = m[5];
		if (f[3]) {
			// A copy leaves the source cells, their anchors and their formulas where they are.
			short type = m[6] == 0 ? (short) (kCopyValues | kCopyFormulas | kCopyFormats) : (short) m[6];
			copyRangeTo(new TArea(row1, col1, row2, col2), this, new TArea(row1 + dRow, col1 + dCol, row2 + dRow, col2 + dCol), type, false);
			return;
		}
		moveCells(row1, col1, row2, col2, dRow, dCol);
		// An insert or delete applies the shift rules to the anchors; a plain move only carries
		// the anchors lying inside the area.
		if (f[0] || f[1])
			moveDataRangeAnchors(row1, col1, row2, col2, dRow, dCol, f[0], m[6]);
		else
			offsetAnchorsIn(row1, col1, row2, col2, dRow, dCol);
		if (f[2]) {
			int s = m_nSheet;
			// 0x80 for an insert, 1 for a delete and 0 for a plain move, as shiftRange passes
			// them.
			int type = f[0] ? 0x80 : f[1] ? 1 : 0;
			m_book.getCalcEngine().fixup(m_book, s, row1, col1, s, row2, col2, m_book, s, row1 + dRow, col1 + dCol, s, row2 + dRow, col2 + dCol, type);
		}
		// the report ranges over the cells moved move their virtual references (@C1) with them
		for (int i = 0; m_dataRanges != null && i < m_dataRanges.getSize(); i++)
			if (m_dataRanges.getDataRange(i) instanceof com.f1j.ss.report.ReportRange && m_dataRanges.getDataRange(i).getRange().intersects(Math.min(row1, row1 + dRow), Math.min(col1, col1 + dCol), Math.max(row2, row2 + dRow), Math.max(col2, col2 + dCol))) {
				// Rows move first over the source area, then columns over the rows it reached.
				com.f1j.ss.report.ReportRange range = (com.f1j.ss.report.ReportRange) m_dataRanges.getDataRange(i);
				if (dRow != 0)
					range.fixup(new TArea(row1, col1, row2, col2), null, dRow, true);
				if (dCol != 0)
					range.fixup(new TArea(row1 + dRow, col1, row2 + dRow, col2), null, dCol, false);
			}
		// the pivot ranges lying in the cells moved move with them
		for (int i = 0; i < getPivotRangeCount(); i++)
			if (new TArea(row1, col1, row2, col2).contains(getPivotRangeImpl(i).getBounds()))
				getPivotRangeImpl(i).offset(dRow, dCol);
		// Only the destination area takes a new change count.
		cellsMoved(row1 + dRow, col1 + dCol, row2 + dRow, col2 + dCol);
		afterCellsMoved();
	}

	/** A plain move takes the data ranges, report bands and merged cells lying in the area along. */
	private void offsetAnchorsIn(int row1, int col1, int row2, int col2, int dRow, int dCol) {
		java.util.ArrayList anchors = getCellAnchors(false);
		for (int i = 0; i < anchors.size(); i++) {
			Anchor a = (Anchor) anchors.get(i);
			// Anchors that are only partly covered stay.
			if (new TArea(row1, col1, row2, col2).contains(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()))
				a.offset(dRow, dCol);
		}
	}

	/** The data ranges, report bands and merged cells of the sheet, and its auto filter (bAutoFilter). */
	private java.util.ArrayList getCellAnchors(boolean bAutoFilter) {
		java.util.ArrayList anchors = new java.util.ArrayList();
		RTree.Iterator iterator = m_anchors.getIterator(null);
		try {
			while (iterator.next()) {
				Anchor a = (Anchor) iterator.get();
				// The auto filter is included only on request; shapes never are.
				if (a.getType() == Anchor.eDataRange || a.getType() == Anchor.eReportRangeBand || a.getType() == Anchor.eMergedCell || bAutoFilter && a.getType() == Anchor.eAutoFilter)
					anchors.add(a);
			}
		} finally {
			iterator.release();
		}
		return anchors;
	}

	/**
	 * Data ranges, report bands, merged cells and shapes across the whole width (rows moved) or height
	 * (columns moved) of an insert (bInsert) or a delete follow their cells: cells opened before
	 * an anchor move it, cells opened inside it or right after it (as a refresh appends rows)
	 * widen it as its flags allow, and deleted cells shrink or move it or, all deleted, end it (a
	 * report band is left with no rows). On an insert, copyType 0x10 makes a data range or report
	 * band starting at the cells opened take them in (grow at its first corner, the one ending
	 * right before them not), and 0x20 one ending right before them (grow at its last).
	 */
	private void moveDataRangeAnchors(int row1, int col1, int row2, int col2, int dRow, int dCol, boolean bInsert) throws F1Exception {
		moveDataRangeAnchors(row1, col1, row2, col2, dRow, dCol, bInsert, 0);
	}

	private void moveDataRangeAnchors(int row1, int col1, int row2, int col2, int dRow, int dCol, boolean bInsert, int copyType) throws F1Exception {
		java.util.ArrayList anchors = getCellAnchors(true);
		// Shape anchors join the cell anchors, so shapes follow inserts and deletes too.
		for (int i = 0; m_drawing != null && i < m_drawing.getShapeCount(); i++)
			anchors.add(((ClientDataImpl) m_drawing.getShapeImpl(i).m_cd).getAnchor());
		boolean bRows = dRow != 0;
		// A row offset means a row shift, otherwise a column shift; n is negative for a delete.
		int n = bRows ? dRow : dCol;
		int start = bRows ? row1 : col1;
		int cross1 = bRows ? col1 : row1, cross2 = bRows ? col2 : row2;
		for (int i = 0; i < anchors.size(); i++) {
			Anchor a = (Anchor) anchors.get(i);
			int a1 = bRows ? a.getRow1() : a.getCol1(), a2 = bRows ? a.getRow2() : a.getCol2();
			// Only anchors that lie within the shifted band's width (or height) and move with
			// cells are touched.
			if ((bRows ? a.getCol1() : a.getRow1()) < cross1 || (bRows ? a.getCol2() : a.getRow2()) > cross2 || !a.movesWithCells())
				continue;
			int offset = 0, size = 0;
			if (bInsert) {
				// the cells opened are start .. start + n - 1
				boolean bDataRange = a.getType() == Anchor.eDataRange || a.getType() == Anchor.eReportRangeBand;
				// An anchor starting after the gap, or at it without growing at its first edge,
				// moves by n.
				if (a1 > start || (a1 == start && !(a.sizesWithPrepend(bRows) && (a.prependsByDefault(bRows) || bDataRange && (copyType & 0x10) != 0))))
					offset = n;
				else if ((a2 >= start && a.sizesWithCells(bRows)) || (a2 + 1 == start && a.sizesWithAppend(bRows) && (a.appendsByDefault(bRows) && !(bDataRange && (copyType & 0x10) != 0) || bDataRange && (copyType & 0x20) != 0)))
					size = n;
			} else {
				// the cells deleted are start + n .. start - 1
				int d1 = start + n, d2 = start - 1;
				// Worked example: deleting rows 5..7 gives n = -3 and start 8, so d1 is 5 and d2
				// is 7.
				if (a1 > d2)
					offset = n;
				else if (a2 >= d1) {
					int new1 = Math.min(a1, d1);
					// Worked example: an anchor on rows 4..9 losing 5..7 becomes 4..6 (size -3).
					// One on rows 5..6 gives new2 4 < new1 5 and ends.
					int new2 = a2 > d2 ? a2 + n : d1 - 1;
					if (new2 < new1) {
						if (a.diesWithCells((short) 7))
							a.deleteAnchor(this, false);
						// a report band is left with no rows at its place, off the sheet (as Band.hide leaves it)
						else if (a.getType() == Anchor.eReportRangeBand && bRows) {
							a.deleteAnchor(this, false);
							a.offset(new1 - a1, 0);
							a.addSize(a1 - a2 - 1, 0);
						}
						continue;
					}
					offset = new1 - a1;
					size = (new2 - new1) - (a2 - a1);
				}
			}
			if (offset != 0)
				a.offset(bRows ? offset : 0, bRows ? 0 : offset);
			// A size change applies only where the anchor sizes with its cells.
			if (size != 0 && a.sizesWithCells(bRows))
				a.addSize(bRows ? size : 0, bRows ? 0 : size);
		}
	}

	// ------------------------------------------------------------------
	// entries, merged cells, row and column records, hyperlinks and formats of areas

	/** A parsed entry (see parseEntry). */
	static final class ParsedEntry implements Entry {
		CalcFormula m_formula;
		final Value m_value = new Value();

		public boolean isFormula() {
			return m_formula != null;
		}

		public CalcFormula getFormula() {
			return m_formula;
		}

		public Value getValue() {
			return m_value;
		}
	}

	/**
	 * Parses text as typed at row, col: a formula when it starts with '=' or when flags ask for
	 * a reference or list (bits 1 and 2), else a number, logical or text constant. entry is
	 * reused when it is one of ours.
	 */
	public Entry parseEntry(String text, int row, int col, int flags, Entry entry, BasicLocaleInfo localeInfo) throws F1Exception {
		// The entry is cleared before reuse, so nothing of a previous parse remains.
		ParsedEntry result = entry instanceof ParsedEntry ? (ParsedEntry) entry : new ParsedEntry();
		result.m_formula = null;
		result.m_value.setEmpty();
		if (text == null)
			text = "";
		boolean bFormula = text.startsWith("=") && text.length() > 1;
		if (bFormula || (flags & 3) != 0) {
			String formula = bFormula ? text.substring(1) : text;
			result.m_formula = m_book.getCalcEngine().parse(formula, m_book, this, row, col, 0, null, localeInfo == null ? getGroup().getBasicLocaleInfo() : localeInfo);
			return result;
		}
		result.m_value.setText(text);
		result.m_value.checkNumber(getGroup());
		return result;
	}

	/**
	 * Merges (bMerge) the cells of the area, or unmerges the merged cells inside it, without
	 * checking the contents.
	 */
	public void mergeCellsDirect(int row1, int col1, int row2, int col2, boolean bMerge) {
		// the merged cells inside the area go first
		java.util.ArrayList inside = new java.util.ArrayList();
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell, row1, col1, row2, col2);
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				// Only merged areas lying wholly inside the area are removed; one that overlaps it
				// stays.
				if (item instanceof AreaAnchor && new TArea(row1, col1, row2, col2).contains((TArea) item))
					inside.add(item);
			}
		} finally {
			iterator.release();
		}
		for (int i = 0; i < inside.size(); i++)
			((AreaAnchor) inside.get(i)).deleteAnchor(this, false);
		// A one-cell area is never merged, and bMerge false only unmerges.
		if (bMerge && (row1 != row2 || col1 != col2))
			new MergedCellsAnchor(this, row1, col1, row2, col2).insertAnchor(this, false);
		updateArea(row1, col1, row2, col2);
	}

	/**
	 * True when a merged area overlaps the area without lying inside it.
	 */
	public boolean hasIntersectingMergedCells(int row1, int col1, int row2, int col2) {
		TArea area = new TArea(row1, col1, row2, col2);
		RTree.Iterator iterator = m_anchors.getIterator(Anchor.eMergedCell, row1, col1, row2, col2);
		try {
			while (iterator.next()) {
				Object item = iterator.get();
				if (item instanceof TArea && ((TArea) item).intersects(area) && !area.contains((TArea) item))
					return true;
			}
		} finally {
			iterator.release();
		}
		return false;
	}

	/**
	 * True when the cell is not part of a merged area and its neighbours are empty.
	 */
	public boolean isLoneSingleCell(TCell cell) {
		int row = cell.m_nRow;
		int col = cell.m_nCol;
		if (getMergedCell(row, col) != null)
			return false;
		// The 3×3 block around the cell, clipped at the sheet's edges.
		for (int r = Math.max(0, row - 1); r <= Math.min(kMaxRow, row + 1); r++)
			for (int c = Math.max(0, col - 1); c <= Math.min(kMaxCol, col + 1); c++)
				if ((r != row || c != col) && isFilled(r, c))
					return false;
		return true;
	}

	/** Copies the records of rows row1..row2 of from. */
	public void copyRowInfo(SheetImpl from, int row1, int row2) {
		copyRCInfo(from.m_rowInfo, m_rowInfo, row1, row2);
	}

	/** Copies the records of columns col1..col2 of from. */
	public void copyColumnInfo(SheetImpl from, int col1, int col2) {
		copyRCInfo(from.m_colInfo, m_colInfo, col1, col2);
	}

	private void copyRCInfo(RCInfoList src, RCInfoList dst, int first, int last) {
		// last is held to the end of both lists.
		last = Math.min(last, Math.min(src.m_nLastRC, dst.m_nLastRC));
		// the runs are read first, so that a copy within one list does not read what it wrote
		java.util.ArrayList runs = new java.util.ArrayList();
		// The runs overlapping first..last are copied and clipped to it.
		for (RCInfoItem item = src.getInfo(first); item != null && item.m_nFirstRC <= last; item = item.m_next) {
			RCInfoItem run = (RCInfoItem) item.newInstance(null);
			run.copy(item, null);
			run.m_nFirstRC = Math.max(first, item.m_nFirstRC);
			run.m_nLastRC = Math.min(last, item.m_nLastRC);
			runs.add(run);
		}
		for (int i = 0; i < runs.size(); i++) {
			RCInfoItem item = (RCInfoItem) runs.get(i);
			int a = item.m_nFirstRC;
			int b = item.m_nLastRC;
			dst.setSize(a, b, item.m_nSize, item.m_bDefSize, item.m_bAuto);
			if (item.m_format != null)
				dst.setFormat(a, b, item.m_format);
			dst.setHidden(a, b, item.m_bHidden);
			dst.setOutlineLevel(a, b, item.m_nOutlineLevel);
		}
		m_book.modified(false);
	}

	/**
	 * True when a hyperlink (added, or a HYPERLINK formula) is on the cell.
	 */
	public boolean isHyperlink(int row, int col) {
		return getHyperlinks(row, col, row, col).getHyperlinkCount() > 0 || isFormulaHyperlink(row, col);
	}

	/**
	 * Removes the hyperlinks that touch the area.
	 */
	public void removeHyperlinks(int row1, int col1, int row2, int col2) {
		HyperlinkList list = getHyperlinks(row1, col1, row2, col2);
		// A link is removed whole, even when only part of it lies in the area.
		for (int i = 0; i < list.getHyperlinkCount(); i++)
			m_hyperlinks.remove(list.getHyperlink(i));
		if (list.getHyperlinkCount() > 0) {
			m_book.modified(false);
			updateArea(row1, col1, row2, col2);
		}
	}

	/**
	 * Takes area out of every set of conditional formats (the sets left without cells go).
	 */
	public void removeConditionalFormats(TArea area) throws F1Exception {
		setConditionalFormats(null, new TAreaConst[] { area });
	}

	/**
	 * Sizes the columns of the area to their longest formatted text, counted in characters of
	 * the default font (the sheet has no view to measure with); bDefaults also sizes the columns
	 * without text to the default width.
	 */
	public void setColWidthAuto(int row1, int col1, int row2, int col2, boolean bDefaults) throws F1Exception {
		int lastRow = Math.min(row2, getLastRow());
		int lastCol = Math.min(col2, getLastCol());
		for (int c = Math.max(0, col1); c <= lastCol; c++) {
			int chars = 0;
			for (int r = Math.max(0, row1); r <= lastRow; r++) {
				Cell cell = getCell(r, c);
				// Merged cells do not size a column.
				if (cell == null || getMergedCell(r, c) != null)
					continue;
				String text = getFormattedText(r, c);
				if (text != null)
					chars = Math.max(chars, text.length());
			}
			if (chars > 0) {
				// Worked example: 10 characters give (10 + 1) × 256 = 2816; the count is capped at
				// 255 characters.
				int width = Math.min(255, chars + 1) * 256;
				// A book that counts widths in twips converts the character width.
				if (m_book.isColWidthInTwips())
					width = m_book.convertColWidth(width, true);
				m_colInfo.setSize(c, c, width, false, false);
			}
			else if (bDefaults)
				m_colInfo.setSize(c, c, m_colInfo.getDefSize(), true, false);
		}
		m_book.modified(false);
		updateArea(row1, col1, row2, col2);
	}

	/**
	 * Lets the rows of the area follow their contents again: their heights are automatic and
	 * measured when they are next laid out.
	 */
	public void setRowHeightAuto(int row1, int col1, int row2, int col2, boolean bDefaults) throws F1Exception {
		int last = Math.min(row2, kMaxRow);
		java.util.ArrayList runs = new java.util.ArrayList();
		// The runs are collected first, then set. Without bDefaults, only runs already automatic
		// or at the default size switch; the rest keep their set height.
		for (RCInfoItem item = m_rowInfo.getInfo(row1); item != null && item.m_nFirstRC <= last; item = item.m_next)
			if (bDefaults || item.m_bAuto || item.m_bDefSize)
				runs.add(new int[] { Math.max(row1, item.m_nFirstRC), Math.min(last, item.m_nLastRC), item.m_nSize, item.m_bDefSize ? 1 : 0 });
		for (int i = 0; i < runs.size(); i++) {
			int[] run = (int[]) runs.get(i);
			m_rowInfo.setSize(run[0], run[1], run[2], run[3] != 0, true);
		}
		invalidateRowHeight(row1, row2);
		updateArea(row1, col1, row2, col2);
	}

	// ------------------------------------------------------------------
	// text import, report data extensions, template copies, pivot names

	/**
	 * Enters tab separated lines read from io, from the top left cell of rr on (each field as
	 * typed with bEntries, else as text); rr is set to the area filled.
	 */
	public void pasteFromDataIO(RangeRef rr, com.f1j.io.ReadDataIO io, boolean bAll, boolean bEntries) throws F1Exception {
		int row0 = rr.getRow1();
		int col0 = rr.getCol1();
		int rowMax = row0;
		int colMax = col0;
		try {
			String[] fields;
			// Reads until the source ends or the last row is reached.
			for (int r = row0; r <= kMaxRow && (fields = io.readFields()) != null; r++) {
				for (int c = 0; c < fields.length && col0 + c <= kMaxCol; c++) {
					// Empty fields leave their cells as they are.
					if (fields[c].length() == 0)
						continue;
					if (bEntries)
						setEntry(r, col0 + c, fields[c]);
					else
						setText(r, col0 + c, fields[c]);
					colMax = Math.max(colMax, col0 + c);
				}
				// rowMax counts every line read, even one whose fields were all empty.
				rowMax = r;
			}
		}
		catch (java.io.IOException e) {
			// Read errors become an F1Exception.
			throw new F1Exception((short) 1);
		}
		rr.set(row0, col0, rowMax, colMax);
	}

	/**
	 * Marks the data extensions (fields, groupings, virtual names) the formulas of the report
	 * range's cells use, through the calc engine.
	 */
	public void markUsedDataExtensions(com.f1j.ss.report.ReportRange range) {
		TArea area = range.getRange();
		if (area == null)
			return;
		CalcIdentifierSource names = range.getCalcVirtualNameSource();
		if (names == null)
			return;
		// the marks start afresh: only the extensions the range's formulas use end up used
		m_book.getCalcEngine().checkSharedVirtualNames();
		m_book.getCalcEngine().setEverythingToUnused();
		int lastRow = Math.min(area.getRow2(), getLastRow());
		for (int r = Math.max(0, area.getRow1()); r <= lastRow; r++) {
			Row row = getRow(r);
			if (row == null)
				continue;
			int lastCol = Math.min(area.getCol2(), row.getSize() - 1);
			for (int c = Math.max(0, area.getCol1()); c <= lastCol; c++) {
				Cell cell = row.getCell(c);
				CalcFormula formula = cell == null ? null : cell.getFormula();
				// Only com.f1j.calc.Formula formulas can mark extensions; others are passed over.
				if (formula instanceof com.f1j.calc.Formula)
					((com.f1j.calc.Formula) formula).markUsedDataExtensions(m_book.getCalcEngine(), names, r, c);
			}
		}
	}

	/**
	 * Fixes up the formulas of a report range after its data extensions (fields, groupings,
	 * virtual names) changed: between begin and finish the calc engine spells the identifiers as
	 * their fixups, and fixup parses the formulas of an area again.
	 */
	public class CalcDataExtensionFixup {
		private boolean m_bBegun;

		public void begin(com.f1j.ss.report.ReportRange range) {
			m_book.getCalcEngine().beginDataExtensionFixup(range.getCalcFieldSource(), range.getCalcGroupingSource(), range.getCalcVirtualNameSource());
			m_bBegun = true;
		}

		/**
		 * Parses the formulas of area again (all of them, or with bAll false only those the
		 * engine marks changed; the sheet cannot tell, so all of them).
		 */
		public void fixup(TArea area, boolean bAll) {
			if (area == null)
				return;
			BasicLocaleInfo localeInfo = getGroup().getBasicLocaleInfo(com.f1j.util.Locale.kInitLocale);
			int lastRow = Math.min(area.getRow2(), getLastRow());
			for (int r = Math.max(0, area.getRow1()); r <= lastRow; r++) {
				Row row = getRow(r);
				if (row == null)
					continue;
				int lastCol = Math.min(area.getCol2(), row.getSize() - 1);
				for (int c = Math.max(0, area.getCol1()); c <= lastCol; c++) {
					Cell cell = row.getCell(c);
					// Array formulas are not parsed again.
					if (cell == null || !cell.isFormula() || cell.getFormula().isArrayFormula())
						continue;
					try {
						String text = unparse(cell, r, c, localeInfo).toString();
						setFormula(r, c, m_book.getCalcEngine().parse(text, m_book, SheetImpl.this, r, c, 0x2000, null, localeInfo));
					}
					catch (F1Exception e) {
						// a formula that no longer parses keeps its old form
					}
				}
			}
		}

		public void finish() {
			// The engine's fixup is ended only after a begin, so a second finish does nothing.
			if (m_bBegun)
				m_book.getCalcEngine().endDataExtensionFixup();
			m_bBegun = false;
		}

		/** begin, fixup of area, finish. */
		public void oneStepFixup(com.f1j.ss.report.ReportRange range, TArea area, boolean bAll) {
			begin(range);
			// finish runs even when fixup throws.
			try {
				fixup(area, bAll);
			}
			finally {
				finish();
			}
		}
	}

	/**
	 * Adds copies of the sets of conditional formats infos (of another sheet) to this sheet.
	 */
	public void addConditionalFormats(java.util.ArrayList infos, com.f1j.util.CopyInfo copyInfo) {
		for (int i = 0; i < infos.size(); i++) {
			ConditionalFormatInfo info = (ConditionalFormatInfo) infos.get(i);
			ConditionalFormatInfo copy = (ConditionalFormatInfo) info.newInstance(copyInfo);
			copy.copy(info, copyInfo);
			addConditionalFormatInfo(copy);
		}
	}

	/**
	 * A name for a new pivot range of this sheet: base (or "PivotTable") followed by the first
	 * number no pivot range of the sheet uses.
	 */
	public CharBuffer getPivotRangeDefaultName(String base) {
		String prefix = base == null ? "PivotTable" : base;
		// Tries 1, 2 and on until a name is free: with PivotTable1 taken, PivotTable2 comes next.
		for (int n = 1;; n++) {
			CharBuffer name = new CharBuffer();
			name.append(prefix + n);
			if (getPivotRangeImpl(name) == null)
				return name;
		}
	}

	/**
	 * The form control (combo box, chart ...) of the shape with the object ID id, or null.
	 */
	public FormControlImpl getShape(int id) {
		for (int i = 0; i < m_shapes.getSize(); i++) {
			ClientDataImpl cd = clientData(m_shapes.getObject(i));
			if (cd != null && cd.m_nID == id)
				return cd.m_fc;
		}
		return null;
	}

	/**
	 * The pivot range of this sheet whose cache is fed by producer, or null.
	 */
	public com.f1j.ss.pivot.PivotRangeImpl getPivotRange(ConsolidationProducer producer) {
		for (int i = 0; i < getPivotRangeCount(); i++) {
			com.f1j.ss.pivot.PivotRangeImpl range = getPivotRangeImpl(i);
			// A range without a cache never matches.
			if (range != null && range.getCache() != null && range.getCache().getProducer() == producer)
				return range;
		}
		return null;
	}
}
