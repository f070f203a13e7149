/*
 * Walks the formats of a sheet area and clears border edges on them based on the cells just
 * outside the area, working either along rows or along columns. For each bordered format met while
 * the iterator is walking cells, it reads the borders of the neighbouring cell just before the
 * area and the one just after it, in the current column or row. It drops every edge whose style or
 * color differs between those two neighbours. A format left with no edge style or color at all
 * stops using borders.
 */
package com.f1j.ss;

import com.f1j.paint.Border;

/** Repairs borders to draw smoothly if there are bordered cells above, below, or to the right or left of the area.  If those cells disappear, then the affected boundary borders are erased.*/
class BorderFixer extends FormatIterator {

    /**
     * True compares the cells above and below the area in the current column; false compares the
     * cells left and right of it in the current row.
     */
    boolean m_bFixingRows;

    BorderFixer(SheetImpl sheet, TArea area, boolean fixingRows) {
        super(sheet, area);
        // Inherited iterator flags, set here so they are in place before any format is visited.
        m_bCheckEveryFormat = true;
        m_bFill = false;
        m_bFixingRows = fixingRows;
    }

    /**
     * A format the iterator leaves unchanged keeps its borders switched on.
     */
    void dontChangeFormat(Format format) {
        format.m_bUseBorder = true;
    }

    void changeFormat(Format format) {
        // Only bordered formats are touched, and only while the iterator is in its cell phase; any
        // other format passes through unchanged.
        if (format.m_bUseBorder && m_bDoingCells) {
            int iRow = m_nRow;
            int iCol = m_nCol;

            Format frmtBefore;
            Format frmtAfter;
            
            // Example: when fixing rows over an area of rows 5 to 8, the neighbours read are row 4
            // and row 9 in the current column.
            if (m_bFixingRows) {
                iRow = m_area.getRow1() - 1;
                frmtBefore = m_sheet.getTmpFormat(m_sheet.getCell(iRow, iCol), iRow, iCol, 1);
                iRow = m_area.getRow2() + 1;
                frmtAfter = m_sheet.getTmpFormat(m_sheet.getCell(iRow, iCol), iRow, iCol, 2);
            } else {
                iCol = m_area.getCol1() - 1;
                frmtBefore = m_sheet.getTmpFormat(m_sheet.getCell(iRow, iCol), iRow, iCol, 1);
                iCol = m_area.getCol2() + 1;
                frmtAfter = m_sheet.getTmpFormat(m_sheet.getCell(iRow, iCol), iRow, iCol, 2);
            }

            Border borderBefore = frmtBefore.m_border;
            Border borderAfter = frmtAfter.m_border;
            
            Border border = format.m_border;
            
            // An edge survives only if both neighbours agree on its style and color. For example,
            // top style 1 above and 0 below clears this format's top edge.
            if (borderAfter.m_nTopStyle != borderBefore.m_nTopStyle || borderAfter.m_nTopColor != borderBefore.m_nTopColor) {
                border.m_nTopColor = 0;
                border.m_nTopStyle = 0;
            }
            if (borderAfter.m_nLeftStyle != borderBefore.m_nLeftStyle || borderAfter.m_nLeftColor != borderBefore.m_nLeftColor) {
                border.m_nLeftColor = 0;
                border.m_nLeftStyle = 0;
            }
            if (borderAfter.m_nBottomStyle != borderBefore.m_nBottomStyle || borderAfter.m_nBottomColor != borderBefore.m_nBottomColor) {
                border.m_nBottomColor = 0;
                border.m_nBottomStyle = 0;
            }
            if (borderAfter.m_nRightStyle != borderBefore.m_nRightStyle || borderAfter.m_nRightColor != borderBefore.m_nRightColor) {
                border.m_nRightColor = 0;
                border.m_nRightStyle = 0;
            }
            
            // OR-ing all eight fields gives zero only when every style and color is zero, which
            // means no edge remains.
            int all = 0;
            all |= border.m_nTopStyle;
            all |= border.m_nTopColor;
            all |= border.m_nLeftStyle;
            all |= border.m_nLeftColor;
            all |= border.m_nBottomStyle;
            all |= border.m_nBottomColor;
            all |= border.m_nRightStyle;
            all |= border.m_nRightColor;
            if (all == 0) {
                format.m_bUseBorder = false;
            }
        }
    }
}
