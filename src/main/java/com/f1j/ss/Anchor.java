/*
 * Defines the contract for rectangular objects that live in the sheet's spatial index: merged
 * cells, shapes, data, report and pivot ranges, autofilters and conditional formats. Params
 * describes one pending operation on a source range, and for copies and moves a destination
 * corner; it is handed to the check methods, which may throw DataConflictException. Fragmenter
 * works in phases: anchors are added, each one meeting a changed range gets startFragment, and
 * finish then calls finishFragment on them. The hit methods let a query chain its results into a
 * singly linked list through the anchors themselves.
 */
package com.f1j.ss;

import com.f1j.paint.RTree;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;

public interface Anchor extends AnchorIndex.Item, Constants, Const {
	

    								// Embedded Types:
    public static final class Params {
        /**
         * Operation codes stored in m_eType; each factory below picks one, and isMove/isCopy
         * compare against them.
         */
        public static final short eCopy =		0;
        public static final short eMove =		1;
        public static final short eClear =		2;
        public static final short eSize =		3;
        public static final short eEditCopy =	4;
        public static final short eEditCut =	5;
        public static final short eCheckLocked= 6;
        /**
         * m_what is set only by the clear and copy factories; every other factory leaves it 0.
         */
        private short m_eType;
        private short m_what;
        // src range
        private boolean m_bInserting;
        /**
         * The two flags are set only by getMoveParams; getCopyParams forces both false and the
         * remaining factories leave them false.
         */
        private boolean m_bDeleting;
        private SheetImpl m_sheet;
        /**
         * The source corners are inclusive, as dstOverlaps shows: rows 2..4 span three rows.
         */
        private int m_nRow1;
        private int m_nCol1;
        private int m_nRow2;
        private int m_nCol2;
        // dst range
        private SheetImpl m_dstSheet;
        private int m_nDstRow;
        private int m_nDstCol;
        
        public short getType() { return m_eType; }
        public short getWhat() { return m_what; }
        public boolean isInserting() { return m_bInserting; }
        public boolean isDeleting() { return m_bDeleting; }
        public SheetImpl getSheet() { return m_sheet; }
        public int getRow1() { return m_nRow1; }
        public int getCol1() { return m_nCol1; }
        public int getRow2() { return m_nRow2; }
        public int getCol2() { return m_nCol2; }
        public SheetImpl getDstSheet() { return m_dstSheet; }
        public int getDstRow() { return m_nDstRow; }
        public int getDstCol() { return m_nDstCol; }
        
        /**
         * Destination fields stay null/0 because a clear has no target.
         */
        public static Params getClearParams(short what, SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
            Params params = new Params(eClear, sheet, nRow1, nCol1, nRow2, nCol2);
            params.m_what = what;
            return params;
        }
        
        public static Params getCopyParams(short what, SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2
                                         , SheetImpl dstSheet, int dstRow, int dstCol, boolean bRowsOnly) {
            // A rows-only copy is recorded as eMove, so isMove() is true and isCopy() false for
            // it, while both insert/delete flags stay false.
            Params params = new Params(bRowsOnly ? eMove : eCopy, sheet, nRow1, nCol1, nRow2, nCol2);
            params.m_what = what;
            params.m_dstSheet = dstSheet;
            params.m_nDstRow = dstRow;
            params.m_nDstCol = dstCol;
            params.m_bDeleting = false;
            params.m_bInserting = false;
            return params;
        }
        
        /**
         * m_what is left 0 here; anchors get the insert/delete flags that tell a row/column shift
         * from a plain move.
         */
        public static Params getMoveParams(SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2
                                         , SheetImpl dstSheet, int dstRow, int dstCol
                                         , boolean bInserting, boolean bDeleting) {
            Params params = new Params(eMove, sheet, nRow1, nCol1, nRow2, nCol2);
            params.m_dstSheet = dstSheet;
            params.m_nDstRow = dstRow;
            params.m_nDstCol = dstCol;
            params.m_bInserting = bInserting;
            params.m_bDeleting = bDeleting;
            return params;
        }
        
        /**
         * The edit-copy, edit-cut and locked-check factories record only the source range, leaving
         * every other field at its default.
         */
        public static Params getEditCopyParams(SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
            return new Params(eEditCopy, sheet, nRow1, nCol1, nRow2, nCol2);
        }
        
        public static Params getEditCutParams(SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
            return new Params(eEditCut, sheet, nRow1, nCol1, nRow2, nCol2);
        }
        
        public static Params getCheckLockedParams(SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
            return new Params(eCheckLocked, sheet, nRow1, nCol1, nRow2, nCol2);
        }
        
        /**
         * Private, so every instance comes from one of the static factories.
         */
        private Params(short eType, SheetImpl sheet, int nRow1, int nCol1, int nRow2, int nCol2) {
            m_eType = eType;
            m_sheet = sheet;
            m_nRow1 = nRow1;
            m_nCol1 = nCol1;
            m_nRow2 = nRow2;
            m_nCol2 = nCol2;
        }
        
        public String toString() {
            return super.toString();
        }
        
        public boolean isMove() { return getType() == eMove; }
        public boolean isCopy() { return getType() == eCopy; }
        /**
         * The destination rectangle is the source shifted to the destination corner: source rows
         * 2..4, cols 1..1 and destination (10, 5) test rows 10..12, cols 5..5.
         */
        public boolean dstOverlaps(final TArea _area) {
        	return _area.overlaps(getDstRow(), getDstCol(), getDstRow()+getRow2()-getRow1(), getDstCol()+getCol2()-getCol1());
        }
        public boolean srcOverlaps(final TArea _area) { return _area.overlaps(getRow1(), getCol1(), getRow2(), getCol2()); }
        public boolean isInsertOrDelete() { return isInserting() || isDeleting(); }
    }

    /**
     * Anchors are queued with add, matched against a range by one fragment call, and completed by
     * finish. fragment empties the queue but keeps the fragmented list, so anchors from several
     * fragment calls are all finished together.
     */
    public static class Fragmenter {
        private final TArea.Array m_anchorsToFragment = new TArea.Array();
        private final TArea.Array m_fragmentedAnchors = new TArea.Array();
        protected Fragmenter() { }
        protected void add(Anchor anchor) {
            m_anchorsToFragment.add(anchor);
        }
        /**
         * Returns true whenever any anchor was queued, even if none intersected; getNumFragments
         * tells how many actually started fragmenting.
         */
        protected boolean fragment(int nRow1, int nCol1, int nRow2, int nCol2) {
            int nNumAnchors = m_anchorsToFragment.getSize();
            for (int index = 0; index < nNumAnchors; ++index) {
                Anchor anchor = (Anchor)m_anchorsToFragment.get(index);
                if (anchor.intersects(nRow1, nCol1, nRow2, nCol2)) {
                    anchor.startFragment(nRow1, nCol1, nRow2, nCol2);
                    m_fragmentedAnchors.add(anchor);
                }
            }
            m_anchorsToFragment.clear();
            return nNumAnchors > 0;
        }
        /**
         * An anchor equal to the old range is not fragmented against it but may still be
         * fragmented against the new range. Because of the else-if, each anchor gets at most one
         * startFragment, with the old range tried first.
         */
        protected boolean fragment(final TAreaConst _old, final TAreaConst _new) {
        	int nNumAnchors = m_anchorsToFragment.getSize();
            for (int index = 0; index < nNumAnchors; ++index) {
                Anchor anchor = (Anchor)m_anchorsToFragment.get(index);
                if (!anchor.equals(_old) && anchor.intersects(_old.getRow1(), _old.getCol1(), _old.getRow2(), _old.getCol2())) {
                    anchor.startFragment(_old.getRow1(), _old.getCol1(), _old.getRow2(), _old.getCol2());
                    m_fragmentedAnchors.add(anchor);
                } else if (!anchor.equals(_new) && anchor.intersects(_new.getRow1(), _new.getCol1(), _new.getRow2(), _new.getCol2())) {
                    anchor.startFragment(_new.getRow1(), _new.getCol1(), _new.getRow2(), _new.getCol2());
                    m_fragmentedAnchors.add(anchor);
                }
            }
            m_anchorsToFragment.clear();
            return nNumAnchors > 0;
        }
        protected int getNumFragments() { return m_fragmentedAnchors.getSize(); }
        /**
         * The fragmented list is not cleared here, so a second call would finish the same anchors
         * again.
         */
        protected void finish() {
            int nNumFragments = getNumFragments();
            for (int index = 0; index < nNumFragments; ++index) {
                ((Anchor)m_fragmentedAnchors.get(index)).finishFragment();
            }
        }
    }

    /**
     * Type tag for anchors, with a flag for whether the type occupies cells in the grid.
     */
    public static class EAnchorType extends RTree.Item.EType {
        private final boolean m_bCellOccupant;    // does the type occupy a cell in the grid
        public EAnchorType(boolean bCellOccupant) { super(); m_bCellOccupant = bCellOccupant; }
        public EAnchorType(boolean bCellOccupant, Class implementor, int index) { super(implementor, index); m_bCellOccupant = bCellOccupant; }
        public boolean isCellOccupant() { return m_bCellOccupant; }
    }

    										// Constants:
    static final EAnchorType eMergedCell =			new EAnchorType(false);
    static final EAnchorType eShape =				new EAnchorType(false);
    /**
     * This type and the next four are cell occupants; merged cells, shapes, autofilters and
     * conditional formats are not.
     */
    static final EAnchorType eDataRange =           new EAnchorType(true);
    static final EAnchorType eReportRangeBand =     new EAnchorType(true);
    static final EAnchorType ePivotRange =          new EAnchorType(true);
    static final EAnchorType ePivotRangeBody =      new EAnchorType(true);
    static final EAnchorType ePivotRangePage =      new EAnchorType(true);
    static final EAnchorType eAutoFilter =			new EAnchorType(false);
    static final EAnchorType eConditionalFormat =   new EAnchorType(false);

    							// Methods:
    EAnchorType getType();
    
    /**
     * 	returns true if the rectangle/anchor rectangle intersect in any part.
     * 	returns false if one rectangle is entirely to the left, top, right, or 
     * 	bottom of the other.
     */
    boolean intersects(int nRow1, int nCol1, int nRow2, int nCol2);
    /**
     * AnchorIndex's check helpers use this to pass only the anchors lying wholly inside the
     * operation range.
     */
    boolean isContainedBy(int nRow1, int nCol1, int nRow2, int nCol2);
    boolean prepareForFixup(boolean bInserting, boolean bRowsNotCols, int row, int col);
    void fixup(boolean bInserting, boolean bRowsNotCols, int row, int col);
    
    Anchor getClonedAnchor(com.f1j.util.CopyInfo copyInfo);
    Anchor cloneAtOffset(com.f1j.util.CopyInfo copyInfo, int nRowOff, int nColOff);
    CellDecoration getCellDecoration();
    
    // pointer operations
    int getRow1();
    int getCol1();
    int getRow2();
    int getCol2();
    
    void offset(int nNumRows, int nNumCols);
    void addSize(int nNumRows, int nNumCols);
    void cropTop(int nCropRow1);
    void cropLeft(int nCropCol1);
    void cropBottom(int nCropRow2);
    void cropRight(int nCropCol2);
    /**
     * Driven by Fragmenter: one startFragment per anchor for the range it met, then one
     * finishFragment per fragmented anchor.
     */
    void startFragment(int nRow1, int nCol1, int nRow2, int nCol2);
    void finishFragment();
    
    // ui operations
    boolean movesWithCells();
    boolean sizesWithCells(boolean bSizes);
    boolean sizesWithPrepend(boolean bRow);
    boolean sizesWithAppend(boolean bRow);
    boolean prependsByDefault(boolean bRow);
    boolean appendsByDefault(boolean bRow);
    boolean copiesWithCells(short eCopyType);
    boolean floatsOverCells();
    boolean diesWithCells(short eClear);
    boolean fragmentOnPartialChange();
    boolean isProtected();
    
    // cell/range operations
    void checkMove(final Params _params) throws com.f1j.ss.DataConflictException;
    /**
     * Reached from AnchorIndex.checkAnchorsSize only for eMove params with no insert or delete.
     */
    void checkSize(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkCopy(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkDie(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkPartialChange(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkShear(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkEditCopy(final Params _params) throws com.f1j.ss.DataConflictException;
    void checkEditCut(final Params _params) throws com.f1j.ss.DataConflictException;

    // result caching:
    void clearHits();
    /**
     * The link lives in the anchor, so an anchor sits in at most one hit list; building a new list
     * through setNextHit overwrites its earlier link.
     */
    Anchor getNextHit();
    void setNextHit(Anchor anchor);
    
    // recalcing:
    void insertAnchor(final SheetImpl _sheet, final boolean _rowsNotCols); // recalc new anchors
    void deleteAnchor(final SheetImpl _sheet, final boolean _rowsNotCols) throws F1Exception;                 // recalc deleted anchors
}
