package com.f1j.data;

import com.f1j.ss.CopyInfo;
import com.f1j.ss.RCInfoItem;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.TemplateCache;
import com.f1j.util.F1Exception;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the refresh of data ranges shares: the copy infos used to stamp a template's cells onto a
 * sheet (one per pair of sheets and thread, so their format maps are reused), and the setting of
 * row and column attributes taken from the template.
 */
public final class RefreshContext {
    private static final ThreadLocal s_copyInfos = new ThreadLocal() {
        // One map per thread, so copy infos are never shared between threads and no locking is
        // needed.
        protected Object initialValue() {
            return new WeakHashMap();
        }
    };

    private RefreshContext() {
    }

    /** The copy info for copying cells of the template sheet onto the target sheet. */
    public static CopyInfo getCopyInfo(SheetImpl template, SheetImpl target) {
        Map bySource = (Map) s_copyInfos.get();
        Map byTarget = (Map) bySource.get(template);
        if (byTarget == null) {
            // Weak keys let entries go once a template or target sheet is no longer referenced.
            byTarget = new WeakHashMap();
            bySource.put(template, byTarget);
        }
        SoftReference ref = (SoftReference) byTarget.get(target);
        // The soft reference may be cleared under memory pressure; a new copy info is then made
        // and stored.
        CopyInfo info = ref == null ? null : (CopyInfo) ref.get();
        if (info == null) {
            // The target comes first, then the template.
            info = new CopyInfo(target, template);
            byTarget.put(target, new SoftReference(info));
        }
        return info;
    }

    /** Gives a row the height, visibility and outline level of a template row, and its page break. */
    public static void setRowAttributes(SheetImpl sheet, int row, TemplateCache.CachedRowInfo info, boolean bPageBreak)
            throws F1Exception {
        // Without template row info, only the page break is applied.
        if (info != null && info.getRowInfo() != null) {
            RCInfoItem item = info.getRowInfo();
            sheet.setRowHeight(row, row, item.getSize(), false, item.isAutoSize());
            sheet.setRowHidden(row, row, item.isHidden());
            sheet.setRowOutlineLevel(row, row, item.getOutlineLevel(), false);
        }
        if (bPageBreak) {
            sheet.getPrintInfo().getRowBreaks().add(row);
        }
    }

    /** Gives a column the width, visibility and outline level of a template column, and its page break. */
    public static void setColumnAttributes(SheetImpl sheet, int col, RCInfoItem item, boolean bPageBreak) {
        if (item != null) {
            sheet.setColWidth(col, col, item.getSize(), false);
            sheet.setColHidden(col, col, item.isHidden());
            try {
                // A failed outline level leaves the width and visibility already set.
                sheet.setColOutlineLevel(col, col, item.getOutlineLevel(), false);
            } catch (F1Exception e) {
                // a level the sheet cannot take leaves the column's level as it is
            }
        }
        if (bPageBreak) {
            sheet.getPrintInfo().getColBreaks().add(col);
        }
    }

    /**
     * Widens a column to the longest formatted text of its cells in the rows given (widths are in
     * 1/256 of a character); a column is never made narrower than the default width.
     */
    public static void setColumnAutoSize(SheetImpl sheet, int col, int row1, int row2) {
        int longest = 0;
        for (int row = row1; row <= row2; row++) {
            String text = sheet.getFormattedText(row, col);
            // A null text counts as empty.
            if (text != null && text.length() > longest) {
                longest = text.length();
            }
        }
        // One character of margin is added: a longest text of 9 gives (9 + 1) * 256 = 2560. With
        // no rows (row1 > row2), the default width is used.
        int width = Math.max(sheet.getDefaultColWidth(), (longest + 1) * 256);
        sheet.setColWidth(col, col, width, false);
    }
}
