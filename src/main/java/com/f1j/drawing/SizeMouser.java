/*
 * Lets the user resize the selected shapes by dragging a sizing handle. hit() finds the pane under
 * the pointer and the first shape view whose sizers are hit, and records that view, the pane and a
 * matching cursor. While dragging, invert() draws scaled outlines of the selected shapes, and
 * restrictMovement() clamps the drag offset. finishPlacement() applies the final scale. invert(),
 * restrictMovement() and finishPlacement() read m_svHit, so hit() must succeed first.
 */
package com.f1j.drawing;

import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;

class SizeMouser extends PlacementMouser {

    Point m_tmpOfs = new Point();

    Rect m_rc1 = new Rect();
    Rect m_rc2 = new Rect();

    /**
     * The ShapeView we hit.
     */
    ShapeView m_svHit;

    /**
     * The scaling factor for the various edges.
     * The following correspondence holds:
     *
     * <OL>
     *    <li>0 holds the factor for the horizontal edges, and</li>
     *    <li>1 holds the factor for the vertical edges.</li>
     * </OL>
     */
    double[] m_scale = new double[2];

    SizeMouser(Controller c) {
        super(c, (short) 0, true);
    }

    public void finishPlacement() throws AccessDeniedException {
        View view = (View)getView();

        // Fills m_scale from the drag between m_startPos and m_lastPos.
        m_svHit.calcScale(cursor, m_startPos, m_lastPos, m_scale);

        UndoableEdit edit = null;
        // The edit is created before sizeSelection changes the shapes and fired only after it
        // returns; without an edit, sizing still happens.
        if (controller.wantsUndoableEdit())
            edit = UndoableEdit.getPropertiesEdit(view, Resources.rscSizeShapes);

        view.sizeSelection(m_nPane, cursor, m_scale);

        if (edit != null) controller.fireUndoableEdit(edit);
    }

    public boolean hit() {
        if (super.hit()) {
            short t = 0;
            View view = (View)getView();
            int x = getX();
            int y = getY();

            if ((m_nPane = view.getPane(x, y)) >= 0) {
                // The loop stops at the first view whose hitSizers returns nonzero; if none hits,
                // m_svHit keeps its old value and hit() returns false.
                for (ShapeView sv = view.getPainter(m_nPane, 3).getFirstShapeView(); t == 0 && sv != null; sv = sv.getNextPainter()) {
                    if ((t = sv.hitSizers(x, y)) != 0) m_svHit = sv;
                }
                if (t != 0) setCursor(m_svHit.getPhysicalCursor(t));
            }
            return t != 0;
        }
        return false;
    }

    protected void invert(DC dc, Point ptStart, Point ptEnd) {
        m_svHit.calcScale(cursor, ptStart, ptEnd, m_scale);
        View view = (View)getView();
        Painter painter = view.getPainter(m_nPane, 3);
        for (ShapeView sv = painter.getFirstShapeView(); sv != null; sv = sv.getNextPainter()) {
            if (sv.isSelected()) painter.invertScaleOutline(dc, sv, cursor, m_scale);
        }
    }

    protected boolean restrictMovement() {
        boolean anCl, anRw;
        anCl = anRw = false;
        if (cursor == 7 || cursor == 8 || cursor == 6) {
            anCl = true;
        }
        if (cursor == 8 || cursor == 1 || cursor == 2 ) {
            anRw = true;
        }
        // For cursors 6, 7 or 8 the x anchor is the rectangle's left edge, otherwise its right;
        // for cursors 1, 2 or 8 the y anchor is its top, otherwise its bottom.
        int xAnch = anCl ? m_svHit.getRC().left : m_svHit.getRC().right;
        int yAnch = anRw ? m_svHit.getRC().top : m_svHit.getRC().bottom;
        View view = (View)getView();
        view.getClientPainter(m_nPane).getDocBounds(m_rc1);
        // Grows m_rc1 to cover every other visible pane among panes 0 to 3.
        for (int i = 0; i < 4; i++) {
            if (i != m_nPane && view.isVisiblePane(i)) {
                view.getPainter(i, 3).getClientPainter().getDocBounds(m_rc2);
                m_rc1.union(m_rc2);
            }
        }
        // Keeps anchor plus offset inside those bounds; with left 0, right 500 and xAnch 100,
        // m_ofs.x is held between -100 and 400.
        m_ofs.x = Math.max(m_ofs.x, m_rc1.left - xAnch);
        m_ofs.x = Math.min(m_ofs.x, m_rc1.right - xAnch);
        m_ofs.y = Math.max(m_ofs.y, m_rc1.top - yAnch);
        m_ofs.y = Math.min(m_ofs.y, m_rc1.bottom - yAnch);
        return true;
    }
}
