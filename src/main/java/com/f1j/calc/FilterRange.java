package com.f1j.calc;

import com.f1j.ss.DataConflictException;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.filter.DatabaseImpl;
import com.f1j.ss.filter.FilterConsumer;
import com.f1j.ss.filter.FilterInfo;
import com.f1j.ss.filter.FilterProducer;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.CollateInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.SortedArray;

/**
 * Selects the database records that meet the criteria and hands their sheet rows to a
 * FilterConsumer. The criteria and selection buffers are kept and reused between calls.
 */
public class FilterRange extends Obj implements FilterProducer {

    /**
     * Criteria buffer: one row per criteria row, one criteria per column plus a
     * probe column. It is only grown, and reused between calls.
     */
    private SortingValueCriteria m_crit[][];
    /**
     * Criteria rows in use for the current call; may be fewer than m_critRowsAllocated.
     */
    private int m_critRows;

    private int m_critRowsAllocated;
    private int m_critColsAllocated;

    /**
     * Sheet rows of the selected records; only the first m_selectedCount entries belong to the
     * current call. Only grown, never shrunk.
     */
    private int m_selected[];

    private int m_selectedAllocated;
    private int m_selectedCount;

    public void extract(FilterConsumer consumer, FilterInfo info) throws F1Exception {
        DatabaseImpl db = info.getDB();
        // setupCriteria resets the database's comparator count to 0, so the count taken here is
        // put back in the finally block even if setup or filtering throws.
        int iNumComparatorsUsed = db.getNumComparatorsUsed();
        try {
            // Set up the criteria
            setupCriteria(info);
            applyCriteria(info);
            consumer.done(m_selectedCount, m_selected);
        } finally {
            db.setNumComparatorsUsed(iNumComparatorsUsed);
        }
    }

    /**
     * Tells if a filter criteria has no value (so doesn't require any filtering).
     * @param	v		criteria value
     * @return	boolean		true if no value, false otherwise
     */
    private boolean isNoValue(com.f1j.util.Value v) {
        // Empty text counts as no value, the same as a null or empty value.
        return v == null || v.isEmpty() || (v.isText() && v.m_text.isEmpty());
    }

    /**
     * Set up the criteria for a filter operation.<br/>
     * <br/>
     * - With fixed values, value 1 and value 2 become criteria on the filter
     * column, ANDed in one row when joined, otherwise ORed in two rows.<br/>
     * - Otherwise creates a sorting value criteria for each cell of each row
     * of the criteria region below its headings.
     * @param info
     */
    private void setupCriteria(FilterInfo info) throws DataConflictException, InvalidArgumentException {

        DatabaseImpl pDB = info.getDB();
        int colCriteria;

        // reset the # of comparators used
        pDB.setNumComparatorsUsed(0);

        boolean join = info.isJoin();
        Region regionCriteria = info.getCriteriaRegion();
        com.f1j.util.Value v1 = info.getValue1();
        com.f1j.util.Value v2 = info.getValue2();

        if (info.isFixedValues()) {
            // Examples: joined with both values gives 1 row of 2 criteria; not joined gives 2 rows
            // of 1; with no value 2, either way gives 1 row of 1. The probe column then adds one.
            int rows = join ? 1 : (isNoValue(v2) ? 1 : 2);   // at least 1 criteria row.
            int cols = join ? (isNoValue(v2) ? 1 : 2) : 1;
            cols++;  // because each colcriteria would want to probe the
// next column to see if it's the end of the row.
            growCriteria(info, rows, cols);
            m_critRows = rows;

            // clear all probe columns.
            for (colCriteria = 0; colCriteria < m_crit.length; colCriteria++) {
                m_crit[colCriteria][cols - 1].clear();
            }
            {
                // set up the first criteria.
                SortingValueCriteria crit = m_crit[0][0];
                crit.clear();
                if (!isNoValue(v1)) {
                    crit.init(regionCriteria.m_sheet,
                            v1, (short) info.getColumn(), true);
                }
            }
            if (!isNoValue(v2)) {
                // set up the second row of criteria.
                SortingValueCriteria crit = join ? m_crit[0][1] : m_crit[1][0];
                crit.clear();
                crit.init(regionCriteria.m_sheet, v2, (short) info.getColumn(), true);
            }

        } else {

            Region regionExtract = info.getDBRegion();
            TArea areaCriteria = regionCriteria.getArea(0);
            TArea areaExtract = regionExtract.getArea(0);

            SheetImpl sheetCriteria = regionCriteria.m_sheet;
            SheetImpl sheetExtract = regionExtract.m_sheet;

            int row1Criteria = areaCriteria.getRow1();
            int row2Criteria = areaCriteria.getRow2();
            int col1Criteria = areaCriteria.getCol1();
            int col2Criteria = areaCriteria.getCol2();
            // Example: a criteria area over rows 4..6 and columns 2..4 gives 2 criteria rows and
            // cCols = 3.
            int cRows = row2Criteria - row1Criteria; // criteria rows below the headings.
            int cCols = col2Criteria + 1 - col1Criteria;

            int row1Extract = areaExtract.getRow1();
            int col1Extract = areaExtract.getCol1();

            // Rows correspond to the rows union'ed together.
            // Columns correspond to the criteria ANDed together.
            // One extra column to probe to the right of each row of criteria.
            growCriteria(info, cRows, cCols + 1);

            com.f1j.ss.Cell criteriaCell;
            int row, col;  // note: cCriteria != col
            // cCriteria starts at 0, col starts at col1.
            for (row = row1Criteria + 1; row <= row2Criteria; row++) {
                // count of valid criteria formulas found (in case there are
                // blank cells in the criteria).
                int cCriteria = 0;
                for (col = col1Criteria; col <= col2Criteria; col++) {
                    criteriaCell = sheetCriteria.getCell(row, col);
                    if (criteriaCell == null) {
                        continue;
                    }

                    // cCriteria packs criteria to the left, skipping blank and ignored cells. It
                    // never exceeds cCols, so the probe slot cleared after this loop fits in the
                    // cCols + 1 columns.
                    SortingValueCriteria crit = m_crit[(row - (row1Criteria + 1))][cCriteria];
                    boolean evaluate = false;

                    // find the heading in the extract matching the heading in the criteria
                    {
                        com.f1j.ss.Cell criteriaHeading;
                        int col2DB;   // column of DB that matches criteria
                        col2DB = -1;
                        criteriaHeading = sheetCriteria.getCell(row1Criteria, col);
                        if (info.isFunction()) {
                            // In function mode, a heading that is missing, is not text or matches
                            // no DB column has two outcomes. A constant criteria becomes fail-all
                            // when it is text, a zero number or logical, or an error, outside
                            // Lotus evaluation. Otherwise it is ignored. A formula criteria is
                            // still evaluated.
                            if (criteriaHeading == null || !criteriaHeading.isText()
                                    || (col2DB = DatabaseImpl.match(criteriaHeading.m_text, sheetExtract, areaExtract)) == -1) {
                                if (!criteriaCell.isFormula()) {
                                    if (!sheetExtract.m_bLotusEvaluation
                                            && (criteriaCell.isText()
                                            || (criteriaCell.isNumber() || criteriaCell.isLogical())
                                            && criteriaCell.m_nNumber == 0
                                            || criteriaCell.isError())) {
                                        // short circuit: this criteria fails every record
                                        crit.clear();
                                        crit.initFailAll();
                                        cCriteria++;  // bump to next criteria
                                    }
                                    continue;
                                }
                                evaluate = true;
                            } else if (criteriaCell.isFormula() && sheetExtract.m_bLotusEvaluation) {
                                // With a matching heading, a formula criteria is reparsed only
                                // under Lotus evaluation.
                                evaluate = true;
                            }

                        } else {   // not Function
                            // Without a text heading, the criteria column is taken as the DB
                            // column itself.
                            if (criteriaHeading == null || !criteriaHeading.isText()) {
                                col2DB = col;
                            } else {
                                col2DB = DatabaseImpl.match(criteriaHeading.m_text, sheetExtract, areaExtract);
                            }
                            if (col2DB == -1) {
                                // An unmatched heading is accepted only when the database region
                                // is also the extract region. It then becomes a criteria on the
                                // criteria column with no value.
                                if (regionExtract.equals(info.getExtractRegion())) {
                                    crit.init(sheetCriteria, null, (short) col); // empty match
                                    cCriteria++;
                                    continue;
                                } else {
                                    throw new DataConflictException(DataConflictException.eBadExtractRange);
                                }
                            }
                            evaluate = true;
                        }

                        if (evaluate && criteriaCell.isFormula()) {
                            // parse the formula relative to the first record of regionExtract.
                            crit.clear();
                            // The formula is unparsed to text and reparsed on the extract sheet at
                            // the first record (row1Extract + 1, col1Extract). This moves its
                            // relative references from the criteria cell to the records.
                            BasicLocaleInfo bli = sheetExtract.m_book.getGroup().getBasicLocaleInfo(536870912);
                            // unparse and reparse the criteria.
                            CharBuffer buffer = sheetCriteria.unparse(criteriaCell, row, col, bli);
                            crit.init(sheetExtract.m_book.getCalcEngine().parse(buffer, sheetExtract.m_book, sheetExtract,
                                    row1Extract + 1, col1Extract, 12288, null, bli), (short) col2DB);
                            cCriteria++;  // bump to next criteria
                        } else if (criteriaCell.isText() || criteriaCell.isNumber()
                                || criteriaCell.isLogical() || criteriaCell.isError()) {
                            crit.init(sheetCriteria, criteriaCell, (short) col2DB);
                            cCriteria++;    // bump to next criteria
                        }
                    }
                }
                // Clear the probe column.
                m_crit[row - (row1Criteria + 1)][cCriteria].clear();
            }
            // Set only after every row is built, so a DataConflictException leaves the previous
            // count.
            m_critRows = cRows;
        }
    }

    /**
     * Grow the criteria buffer if necessary, creating a SortingValueCriteria at
     * each new criteria[row][col] so the buffer can be reused between calls.
     *
     * @param rowsNeeded - how many rows of criteria are needed
     * @param colsNeeded - how many cols of criteria are needed
     * 
     */
    private void growCriteria(FilterInfo info, int rowsNeeded, int colsNeeded) {
        int row, col;

        // There's one criteria per column.
        colsNeeded = Math.max(colsNeeded, m_critColsAllocated);
        // colsNeeded was raised to the allocated width, so every row keeps the same width and
        // columns never shrink. New rows are built at that full width here.
        if (rowsNeeded > m_critRowsAllocated) {
            // we need to allocate more rows of criteria.
            SortingValueCriteria[][] tmpCrit = new SortingValueCriteria[rowsNeeded][];
            // m_crit is null before the first allocation, so there is nothing to copy.
            if (m_critRowsAllocated > 0) // copy the previously allocated rows.
            {
                System.arraycopy(m_crit, 0, tmpCrit, 0, m_critRowsAllocated);
            }
            m_crit = tmpCrit;
            for (row = m_critRowsAllocated; row < rowsNeeded; row++) {
                SortingValueCriteria[] tmpPred2 = new SortingValueCriteria[colsNeeded];
                m_crit[row] = tmpPred2;
                for (col = 0; col < colsNeeded; col++) {
                    // Slots are reused as created, so the criteria kind of each slot is set by the
                    // call that first allocated it.
                    if (info.isFunction()) {
                        m_crit[row][col] = new FuncSortingValueCriteria(info.getDB(), info.getDBRegion().m_sheet.m_book.getGroup());
                    } else {
                        m_crit[row][col] = new SortingValueCriteria(info.getDB(), info.getDBRegion().m_sheet.m_book.getGroup());
                    }
                }
            }
        }
        // Widen only the rows that existed before this call. m_critRowsAllocated still holds the
        // old count here, and rows added above are already full width.
        if (colsNeeded > m_critColsAllocated) {
            // we need to grow each row of criteria.
            for (row = 0; row < m_critRowsAllocated; row++) {
                SortingValueCriteria[] tmpPred2 = new SortingValueCriteria[colsNeeded];
                if (m_critColsAllocated > 0) {
                    System.arraycopy(m_crit[row], 0, tmpPred2, 0, m_critColsAllocated);
                }
                m_crit[row] = tmpPred2;
                for (col = m_critColsAllocated; col < colsNeeded; col++) {
                    if (info.isFunction()) {
                        m_crit[row][col] = new FuncSortingValueCriteria(info.getDB(), info.getDBRegion().m_sheet.m_book.getGroup());
                    } else {
                        m_crit[row][col] = new SortingValueCriteria(info.getDB(), info.getDBRegion().m_sheet.m_book.getGroup());
                    }
                }
            }
            m_critColsAllocated = colsNeeded;
        }
        // Updated last because the widening loop relies on the old row count.
        if (rowsNeeded > m_critRowsAllocated) {
            m_critRowsAllocated = rowsNeeded;
        }

    }

    /**
     * Finds records that meet criteria, skipping the heading row of the
     * database.
     *
     * @param info
     */
    private void applyCriteria(FilterInfo info)
    {
        // find the dbRange we will be filtering.
        Region regionExtract = info.getDBRegion();
        TArea areaExtract = regionExtract.getArea(0);
        SheetImpl sheetExtract = regionExtract.m_sheet;
        int row1Extract = areaExtract.getRow1();
        int row2Extract = areaExtract.getRow2();
        int col1Extract = areaExtract.getCol1();
        int col2Extract = areaExtract.getCol2();

        // apply the criteria set up for the dbRegion.
        // skip the headings
        int rows = row2Extract - row1Extract;  // records, not counting the heading row.
        SortedArray values = null;
        m_selectedCount = 0;
        // Example: DB rows 10..20 hold 10 records, rows 11..20. The buffer grows to at least that
        // size and is never shrunk.
        if (rows > m_selectedAllocated) {
            m_selected = new int[rows];
            m_selectedAllocated = rows;
        }
        if (info.isUniqueRecords()) {
            // With unique records, each matching record is compared over columns
            // col1Extract..col2Extract, and only its first occurrence is selected. The
            // DatabaseRecord class is looked up once and cached.
            values = new SortedArray(databaseRecordClass != null ? databaseRecordClass : (databaseRecordClass = loadClass("com.f1j.calc.DatabaseRecord")));
            values.setSorted(true, false, new CollateInfo(
                    sheetExtract.m_book.getGroup()));
        }

        for (int rowExtract = row1Extract + 1; rowExtract <= row2Extract; rowExtract++) {
            boolean bSuccess = false;
            // Criteria rows are ORed: the first row whose criteria all hold selects the record. A
            // row whose first slot is the probe has no criteria and matches every record.
            for (int critRow = 0; !bSuccess && critRow < m_critRows; critRow++) {
                bSuccess = true;
                SortingValueCriteria crit[] = m_crit[critRow];

                // loop through the criteria.
                int critCol = 0;
                // Criteria within a row are ANDed; the scan stops at the first failure or at the
                // probe slot.
                while (bSuccess && crit[critCol].getOp() != -1) // now deeper check on the rest of the criteria.
                {
                    bSuccess = crit[critCol].meetsCriteria(rowExtract, col1Extract, sheetExtract);
                    critCol++;
                }
                if (bSuccess)  // all criteria of this row met: now check for unique records.
                {
                    boolean bAddIt = true;  // flag true if we should add it to the selection.

                    // filter only for the unique records.
                    if (values != null) {
                        // if unique flag set, make sure not previously encountered record:
                        DatabaseRecord item;
                        item = new DatabaseRecord(info.getDBRegion().m_sheet, rowExtract, col1Extract, col2Extract);
                        if (values.findItem(item) == -1) {
                            values.addItem(item);
                        } else {
                            bAddIt = false;
                        }
                    }
                    if (bAddIt) {
                        m_selected[m_selectedCount++] = rowExtract;
                    }
                    // Stop at the first matching row so a record is selected at most once.
                    break;
                }

            }
        }
    }

    static Class databaseRecordClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message.
     */
    static Class loadClass(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException nce) {
            throw new NoClassDefFoundError(nce.getMessage());
        }
    }
}
