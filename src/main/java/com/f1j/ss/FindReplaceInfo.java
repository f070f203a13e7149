/*
 * Finds and optionally replaces text in the cells of a region of rectangles, inherited from Rgn,
 * across one or more sheets. The constructors build the rectangles and the sheet list and place
 * the cursor. find(String,...) sets the search text and can restart the scan. find() and nextCell
 * then walk the cells row-wise or column-wise, wrapping through rectangles and sheets until the
 * cursor returns to the start cell. getCurrentCell loads each cell's text into valueBuffer,
 * equalsCell records the match, and replace() rewrites the buffer and enters it back; the cursor
 * and the counters persist between calls, so replace() must follow a match at the same position.
 */
package com.f1j.ss;

import com.f1j.paint.Rect;
import com.f1j.paint.Rgn;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.WeightTable;

public class FindReplaceInfo extends Rgn {

    // Search flags
    /**
     * Search within values
     */
    public final static int kInValues = 0;

    /**
     * Search within formulas
     */
    public final static int kInFormulas = 8;

    /**
     * Make a case sensitive search
     */
    public final static int kMatchCase = 1;

    /**
     * Match only with entire cells
     */
    public final static int kMatchEntireCells = 2;

    /**
     * Do row based search
     */
    public final static int kByRows = 0;

    /**
     * Do column based search
     */
    public final static int kByColumns = 4;

    /**
     * Match string in text it has same width as search mask
     */
    public final static int kMatchWidth = 32;

    /**
     * Replace All
     */
    public final static int kReplaceAll = 16;

    /**
     * Current sheet and its book; setSheet reassigns sheet as the scan crosses sheets.
     */
    SheetImpl sheet;
    BookImpl  book;
    /**
     * State of the cell last loaded by getCurrentCell; formula and arrayFormula are reset there
     * and filled only when searching formulas, and replace() uses them to choose array entry.
     */
    Cell      cell;
    CalcFormula formula;
    boolean   arrayFormula;

    /**
     * Used extent of the current sheet, refreshed by setSheet; its far row and column cut the scan
     * short of unused cells.
     */
    TArea  activeRange = new TArea();
    int    startSheet;    // Original current sheet cell position
    int    startRow;
    int    startCol;
    /**
     * Set when getCurrentCell runs on the start cell; nextCell ends the scan at the start cell
     * only after this is true, so the first arrival there does not stop it.
     */
    boolean lookedInStart;

    /**
     * Sheets scanned in order; after the last one the scan wraps back to the first.
     */
    SheetImpl[] sheetList;

    /**
     * Running totals: find() adds one per matching cell, replace() one per rewritten cell, not one
     * per occurrence.
     */
    long   foundCount;
    long   replacedCount;

    /**
     * sheetNr is the book's number for the current sheet, curSheetIndex its position in sheetList,
     * and curRectIndex the rectangle holding the cursor.
     */
    int    sheetNr;
    int    curSheetIndex;
    int    curRectIndex;

    int    row;
    int    col;

    /**
     * Last used row and column of the current sheet, raised to zero when the sheet reports a
     * negative extent.
     */
    int    lastActiveRow;
    int    lastActiveCol;

    /**
     * Offset and length of the latest match in valueBuffer; foundLength is a one-element array so
     * that findWildcard can write the length back.
     */
    int    foundAt;
    int [] foundLength = new int[1];
    int flags;

    /**
     * Work area holding the text of the current cell.
     */
    FormatBuffer valueBuffer = new FormatBuffer();

    /**
     * Search mask
     */
    CharBuffer findWhat = new CharBuffer();

    /**
     * Replace mask
     */
    CharBuffer replaceWith = new CharBuffer();

    /**
     * Region area
     */
    Rect bounds = new Rect();


    /**
     * Constructor for a search over the selection
     */
    public FindReplaceInfo(Selection sel) {

        book    = (sheet = (SheetImpl)sel.m_sheetViewInfo.m_sheet) .m_book;
        sheetList = new SheetImpl[1];
        sheetList[0] = sheet;

        startSheet = sheet.getSheetNumber();

        col = startCol = sel.getActiveCol();   // Start point for search
        row = startRow = sel.getActiveRow();

        int nrAreas= sel.getAreaCount();

        // A single cell or no areas widens the search to one rectangle reaching the fixed limits
        // below, so the scan starts from the active cell and covers the grid.
        if (nrAreas == 0 || sel.isSingleCell())
        {
            add(0, 0, 32768, 1073741824);
        }
        else
        {
            for(int i=0;i<nrAreas;++i)
            {
                TAreaConst area = sel.getAreaConst(i);
                // Rectangles are half-open, so right and bottom are one past the area's last
                // column and row.
                add(area.getCol1(), area.getRow1(), area.getCol2()+1,  area.getRow2()+1);
            }
        }
        setSheet(0);
        // Puts curRectIndex on the rectangle holding the active cell; the loop relies on one
        // rectangle containing it.
        while(!getRect(curRectIndex).contains(col,row))
            ++curRectIndex;

        // bounds is the box around all rectangles, and find() uses its left edge when it restarts
        // a column search.
        getRgnBox(bounds);
    }

    /**
     * Constructor for class FindReplaceInfo
     */
    public FindReplaceInfo(BookImpl book, int startSheetNr, int row, int col, int endSheetNr, int endRow, int endCol) {

        this.book       = book;

        // One entry per sheet from startSheetNr to endSheetNr inclusive; for example 2 to 4 gives
        // three sheets, all sharing the one rectangle added below.
        sheetList = new SheetImpl[endSheetNr - startSheetNr + 1];
        for(int i = 0; i < sheetList.length; ++i)
            sheetList[i] = book.getSheetImpl(startSheetNr+i);

        startSheet = startSheetNr;
        startRow = this.row   = row;
        startCol = this.col   = col;

        add(col, row, endCol+1, endRow+1);
        getRgnBox(bounds);
        setSheet(0);
    }

    public int getCol() { return col; }
    public long getFoundCount() { return foundCount;}
    public long getReplacedCount() { return replacedCount; }
    public int getRow() { return row; }
    public int getSheet() { return sheetNr; }

    public boolean replace(String searchText, String replaceText,
            int flags) throws F1Exception
    {
        findWhat.init(searchText);
        replaceWith.init(replaceText);

        // If replace all is on disable the by-columns search order
        if((flags & kReplaceAll) != 0)
            flags = flags & ~kByColumns;

        // Replacing always searches in formulas
        this.flags = flags = flags | kInFormulas;
        // Tested before any restart: whether the cursor cell already matches under the updated
        // flags.
        boolean thisCell = getCurrentCell() && equalsCell(0);

        // Replace all matches
        if((flags & kReplaceAll) != 0)
        {
            // Replace all restarts at the first rectangle of the first sheet and scans to a full
            // wrap, replacing in each matching cell before it moves on.
            if(find(searchText, flags, true, false) == null)
                return false;
            if(thisCell)
                foundCount--;

            do {
                replace();
            }
            while(nextCell() && find() != null);

            return true;
        }

        // Without replace all, only the cursor cell is changed, and only when it matches.
        if(!thisCell)
            return false;

        replace();
        return true;
    }

    /**
     * Expects valueBuffer, foundAt and foundLength to come from a successful equalsCell on the
     * cursor cell. Each search resumes after the text just inserted, so that text is never
     * rescanned; for example "aXbX" with X replaced by YY becomes "aYYbX", the search from 3 finds
     * 4 and gives "aYYbYY", and the search from 6 fails.
     */
    public void replace() throws F1Exception
    {
        do {
            valueBuffer.replace(foundAt, foundLength[0], replaceWith);
        } while(findWhat.getLength() > 0 && equalsCell(foundAt + replaceWith.getLength()));

        if(arrayFormula)
        {
            int arrayRow1 = formula.getArrayRow1();
            int arrayCol1 = formula.getArrayCol1();
            // An array formula is entered once, from its top-left cell, over its whole range; its
            // other cells are left as they are but still counted as replaced.
            if(row == arrayRow1 && col == arrayCol1)
                sheet.enterArrayFormula(null, arrayRow1, arrayCol1,
                        formula.getArrayRow2(), formula.getArrayCol2(), valueBuffer);
        }
        else
            sheet.enter(null, book.getGroup().getBasicLocaleInfo(), row, col, valueBuffer);

        replacedCount++;
    }

    /**
     * Loads the cursor cell's text into valueBuffer and returns false for cells not worth
     * matching; it also sets lookedInStart, which nextCell needs to detect a full wrap.
     */
    boolean         getCurrentCell() {

        if(row == startRow && col == startCol && sheetNr == startSheet)
            lookedInStart = true;

        cell = sheet.getCell(row, col);
        formula = null;
        arrayFormula = false;

        boolean inFormulas = (flags & kInFormulas) == kInFormulas;

        // Skip missing or empty cells, unless searching formulas and the cell holds one
        if(cell == null || ( (cell.isEmpty()) && !(inFormulas && cell.getFormula()!=null) ) )
            return false;

        // In formulas, search the cell's entry text instead of the formatted value
        if(inFormulas)
        {
            formula = cell.getFormula();
            if(formula != null)
            {
                arrayFormula = formula.isArrayFormula();
            }
            sheet.getCellText(row, col, false, valueBuffer);
        }
        else
            sheet.getFormattedText(row, col, false, valueBuffer);

        return true;
    }

    /**
     * Makes sheetList[sheetIndex] current and reloads its used extent. On the start sheet, a start
     * cell beyond the used extent is pulled back into it and then into its rectangle; for example
     * startRow 500 with lastActiveRow 20 becomes 20, then 30 if the rectangle's top is 30.
     */
    void            setSheet(int sheetIndex) {
        sheetNr  = (sheet = sheetList[curSheetIndex = sheetIndex]).getSheetNumber();
        sheet.getActiveRange(activeRange);

        if((lastActiveRow = activeRange.getRow2()) < 0)
            lastActiveRow = 0;

        if((lastActiveCol = activeRange.getCol2()) < 0)
            lastActiveCol = 0;

        if(sheetNr == startSheet && (startRow > lastActiveRow || startCol > lastActiveCol))
        {
            int i;
            for(i=0; i != getNrRects(); ++i)
            {
                Rect r = getRect(i);
                if(r.contains(startCol, startRow))
                {
                    if(startRow > lastActiveRow)
                        startRow = lastActiveRow;

                    if(startCol > lastActiveCol)
                        startCol = lastActiveCol;

                    if(startRow < r.top)
                        startRow = r.top;


                    if(startCol < r.left)
                        startCol = r.left;

                    return;
                }
            }
            // Start cell lies in no rectangle
            Rect r = getRect(i);
            startRow = r.top;
            startCol = r.left;
        }
    }

    /**
     * Moves to the next cell that getCurrentCell accepts and returns false once it is back at the
     * start cell. Passing the rectangle's edge or the last used column starts the next row at the
     * rectangle's left. Passing the bottom moves to the next rectangle, and passing the last
     * rectangle moves to the next sheet, cyclically; for example, with right edge 5, col 4 steps
     * to 5 and wraps to the left edge of the next row.
     */
    boolean nextCell() {

        int nrRects = getNrRects();
        Rect r;

        if((flags & kByColumns)==0)
            do {
                r = getRect(curRectIndex);
                if(++col >= r.right || col > lastActiveCol)
                {
                    col = r.left;
                    if(++row >= r.bottom || row > lastActiveRow)
                    {
                        if(++curRectIndex == nrRects)
                        {
                            curRectIndex = 0;
                            // Changing sheet reloads the used extent that limits the following
                            // steps.
                            if(++curSheetIndex == sheetList.length)
                                curSheetIndex = 0;
                            setSheet(curSheetIndex);
                        }
                        r = getRect(curRectIndex);
                        col = r.left;
                        row = r.top;
                    }
                }

                // The stop test runs before getCurrentCell, so the start cell is not matched a
                // second time.
                if(row == startRow && col == startCol && sheetNr == startSheet && lookedInStart)
                    return false;
            }
            while(!getCurrentCell());
        else
        {
            // Column order mirrors the row loop, with rows and columns swapped.
            do {
                r = getRect(curRectIndex);
                if(++row >= r.bottom || row > lastActiveRow)
                {
                    row = r.top;
                    if(++col >= r.right || col > lastActiveCol)
                    {
                        if(++curRectIndex == nrRects)
                        {
                            curRectIndex = 0;
                            if(++curSheetIndex == sheetList.length)
                                curSheetIndex = 0;

                            setSheet(curSheetIndex);
                        }
                        r = getRect(curRectIndex);
                        row = r.top;
                        col = r.left;
                    }
                }

                if(row == startRow && col == startCol && sheetNr == startSheet && lookedInStart)
                    return false;
            }
            while(!getCurrentCell());
        }

        return true;
    }

    /**
     * Matches findWhat in valueBuffer from startOffset and stores the result in foundAt and
     * foundLength. An empty search text matches only an empty cell. The wildcard search uses the
     * book group's weight table and takes its case and width options from kMatchCase and
     * kMatchWidth. kMatchEntireCells also requires the match to start at 0 and span the whole
     * buffer.
     */
    boolean equalsCell(int startOffset) {

        if(findWhat.getLength() == 0)
        {
            if(valueBuffer.getLength() == 0)
            {
                foundLength[0] = 0; foundAt = 0;
                return true;
            }
            else
                return false;
        }

        if((foundAt = valueBuffer.findWildcard(WeightTable.getWeightTable(book.getGroup()), startOffset, findWhat, 0, (flags & kMatchCase) == 0, (flags & kMatchWidth) == 0, foundLength)) >= 0)
            if((flags & kMatchEntireCells) == 0 || (foundAt == 0 && foundLength[0] == (valueBuffer.getLength()) ) )
                return true;

        return false;
    }

    /**
     * Returns this at the next match, or null after a full wrap. reset moves the cursor and start
     * to the top-left of the first rectangle on the first sheet, or for column order to the first
     * rectangle on the region's left edge, and clears lookedInStart; skipCurrent begins at the
     * next cell.
     */
    public FindReplaceInfo find(String searchText, int searchFlags, boolean reset, boolean skipCurrent) {

        // Set search parameters
        findWhat.init(searchText);
        flags = searchFlags;

        if(reset)
        {
            curRectIndex = 0;
            Rect r = getRect(0);
            if((flags & kByColumns) != 0)
            {
                for(;r.left > bounds.left; r = getRect(++curRectIndex));
                ;
            }
            row = startRow = r.top;
            col = startCol = r.left;

            setSheet(0);
            startSheet = sheetNr;

            lookedInStart = false;
        }

        // A cursor cell that getCurrentCell rejects is passed over by nextCell, because find()
        // tests the loaded buffer first.
        return ((!skipCurrent && getCurrentCell()) || nextCell()) ? find() : null;
    }

    /**
     * Tests the cell already loaded, then steps with nextCell; a hit leaves the cursor on the
     * matching cell so that replace() can follow.
     */
    FindReplaceInfo find() {
        do {
            if(equalsCell(0))
            {
                ++foundCount;
                return this;
            }
        }while(nextCell());

        return null;
    }
}
