/*
 * Spatial index of anchors built on RTree, translating inclusive row/column ranges into half-open
 * long rectangles with columns as x and rows as y. Lookups return one item, an iterator, or a
 * chain linked through the anchors' hit pointers. The check helpers walk such a chain and pass a
 * Params only to anchors wholly inside a range. Copying the index clones each item with
 * getClonedAnchor.
 */
package com.f1j.ss;

import com.f1j.paint.LRect;
import com.f1j.paint.RTree;
import com.f1j.util.Const;
import com.f1j.util.Mutable;

public class AnchorIndex extends RTree {
    /**
     * Items expose their range object directly.
     */
    public interface Item extends RTree.Item {
        TArea getRangeDirect();
    }

    LRect m_tmpRc = new LRect();
    public AnchorIndex() { super(); }
    protected AnchorIndex(AnchorIndex that, com.f1j.util.CopyInfo copyinfo) { super(that, copyinfo); }
    public Mutable newInstance(com.f1j.util.CopyInfo copyinfo) { return new AnchorIndex(this, copyinfo); }
    public void copy(Const that, com.f1j.util.CopyInfo copyinfo) { super.copy(that, copyinfo); }
    /**
     * Every item in this index must be an Anchor, or this cast fails during copying.
     */
    protected RTree.Item getClone(RTree.Item item, com.f1j.util.CopyInfo copyinfo) { return ((Anchor)item).getClonedAnchor(copyinfo); }
    
    // Columns map to left/right and rows to top/bottom; right and bottom are exclusive.
    public static final long makeLeft(int c) { return c; }

    /**
     * A cell at row 5, column 3 becomes left 3, top 5, right 4, bottom 6, a one-by-one rectangle.
     */
    public static final long makeTop(int r) { return r; }

    /**
     * The add is done in long so column Integer.MAX_VALUE gives 2147483648 instead of wrapping
     * negative.
     */
    public static final long makeRight(int c) { return (long)c + 1; }

    public static final long makeBottom(int r) { return (long)r + 1; }

    public static final int makeRow1(long top) { return (int)top; }

    public static final int makeCol1(long left) { return (int)left; }

    /**
     * Inverse of makeBottom/makeRight: bottom 6 gives row 5.
     */
    public static final int makeRow2(long bottom) { return (int)(bottom - 1); }

    public static final int makeCol2(long right) { return (int)(right - 1); }

    // findItem:
    public RTree.Item findItem(TCell _cell, RTree.Item.EType _eType) {
    	// The cell is searched as a one-by-one rectangle, the same as the row/column overload
    	// below.
    	return findItem(makeLeft(_cell.m_nCol), makeTop(_cell.m_nRow), makeRight(_cell.m_nCol), makeBottom(_cell.m_nRow), _eType);
    }
    public RTree.Item findItem(int nRow, int nCol, RTree.Item.EType eType) {
        return findItem(makeLeft(nCol), makeTop(nRow), makeRight(nCol), makeBottom(nRow), eType);
    }
    public RTree.Item findItem(final TAreaConst _area, RTree.Item.EType _eType) {
    	return findItem(makeLeft(_area.getCol1()), makeTop(_area.getRow1()), makeRight(_area.getCol2()), makeBottom(_area.getRow2()), _eType);
    }
    public RTree.Item findItem(int nRow1, int nCol1, int nRow2, int nCol2, RTree.Item.EType eType) {
        return findItem(makeLeft(nCol1), makeTop(nRow1), makeRight(nCol2), makeBottom(nRow2), eType);
    }

    // iterators:
    public Iterator getIterator(RTree.Item.EType eType, final TAreaConst _area) { return getIterator(eType, makeLeft(_area.getCol1()), makeTop(_area.getRow1()), makeRight(_area.getCol2()), makeBottom(_area.getRow2())); }
    /**
     * Matches items against two rectangles in one pass, each converted the same way as the
     * single-area form.
     */
    public Iterator getIterator(RTree.Item.EType eType, final TAreaConst _area1, final TAreaConst _area2) { return getIterator(eType, makeLeft(_area1.getCol1()), makeTop(_area1.getRow1()), makeRight(_area1.getCol2()), makeBottom(_area1.getRow2()), makeLeft(_area2.getCol1()), makeTop(_area2.getRow1()), makeRight(_area2.getCol2()), makeBottom(_area2.getRow2())); }
    public Iterator getIterator(RTree.Item.EType eType, int nRow1, int nCol1, int nRow2, int nCol2) {
        return getIterator(eType, makeLeft(nCol1), makeTop(nRow1), makeRight(nCol2), makeBottom(nRow2));
    }
    public Iterator getIterator(RTree.Item.EType eType, int nRow1, int nCol1, int nRow2, int nCol2, int nRow3, int nCol3, int nRow4, int nCol4) {
        return getIterator(eType, makeLeft(nCol1), makeTop(nRow1), makeRight(nCol2), makeBottom(nRow2), makeLeft(nCol3), makeTop(nRow3), makeRight(nCol4), makeBottom(nRow4));
    }
    
    // special methods for handling the resulting linked lists:
    Anchor getAnchorsLinkedList(int nRow1, int nCol1, int nRow2, int nCol2, int nRow3, int nCol3, int nRow4, int nCol4) {
        // Each hit is prepended, so the chain runs in reverse iteration order and is null when
        // nothing matches. A null type passes every type to the iterator, and the iterator is
        // released in finally even if the cast throws.
        Anchor oRet = null;
        Iterator iter = getIterator(null, nRow1, nCol1, nRow2, nCol2, nRow3, nCol3, nRow4, nCol4);
        try {
            while (iter.next()) {
            	Anchor anchor = (Anchor)iter.get();
                anchor.setNextHit(oRet);
                oRet = anchor;
            }
            return oRet;
        } finally {
            iter.release();
        }
    }    
    Anchor getAnchorsLinkedList(int nRow1, int nCol1, int nRow2, int nCol2) {
        return getAnchorsLinkedList(null, nRow1, nCol1, nRow2, nCol2);
    }
    /**
     * Same prepend-and-release pattern for one rectangle, with an optional type filter.
     */
    Anchor getAnchorsLinkedList(RTree.Item.EType eType, int nRow1, int nCol1, int nRow2, int nCol2) {
        Anchor oRet = null;
        Iterator iter = getIterator(eType, nRow1, nCol1, nRow2, nCol2);
        try {
            while (iter.next()) {
            	Anchor anchor = (Anchor)iter.get();
                anchor.setNextHit(oRet);
                oRet = anchor;
            }
            return oRet;
        } finally {
            iter.release();
        }
    }

    /**
     * Accepts null; only the head anchor's clearHits is called.
     */
    public static final void clearAnchorHits(Anchor oAnchor) { if (oAnchor != null) oAnchor.clearHits(); }
    
    /**
     * Walks the whole chain; anchors only overlapping the range are skipped, and the first
     * DataConflictException ends the walk.
     */
    void checkAnchorsCopy(Anchor oAnchor, Anchor.Params oParams, int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException {
        while (oAnchor != null) {
            if (oAnchor.isContainedBy(nRow1, nCol1, nRow2, nCol2)) {
                oAnchor.checkCopy(oParams);
            }
            oAnchor = oAnchor.getNextHit();
        }
    }
    void checkAnchorsDie(Anchor oAnchor, Anchor.Params oParams, int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException {
        while (oAnchor != null) {
            if (oAnchor.isContainedBy(nRow1, nCol1, nRow2, nCol2)) {
                oAnchor.checkDie(oParams);
            }
            oAnchor = oAnchor.getNextHit();
        }
    }
    void checkAnchorsMove(Anchor oAnchor, Anchor.Params oParams, int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException {
        while (oAnchor != null) {
            if (oAnchor.isContainedBy(nRow1, nCol1, nRow2, nCol2)) {
                oAnchor.checkMove(oParams);
            }
            oAnchor = oAnchor.getNextHit();
        }
    }
    /**
     * Example: getMoveParams with bInserting true returns at once, while getCopyParams with
     * bRowsOnly true yields eMove with both flags false and is checked.
     */
    void checkAnchorsSize(Anchor anchor, Anchor.Params params, int nRow1, int nCol1, int nRow2, int nCol2) throws com.f1j.ss.DataConflictException {
    	// only plain moves (no row/column insert or delete) are checked:
        if (params == null || params.getType() != Anchor.Params.eMove || params.isDeleting() || params.isInserting()) {
            return;
        }
        while (anchor != null) {
            if (anchor.isContainedBy(nRow1, nCol1, nRow2, nCol2)) {
            	anchor.checkSize(params);
            }
            anchor = anchor.getNextHit();
        }
    }
}
