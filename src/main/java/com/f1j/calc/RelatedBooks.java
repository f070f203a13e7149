/*
 * Runs recalculation for a group of related workbooks. initialize walks every cell of every sheet
 * of every book and sorts formula cells into three linked lists: constant, stable and variable. It
 * marks each cell dirty (65535) or clean (0) against the change count of the last completed
 * recalc, and it resets defined names. The full recalc then evaluates the lists in that order
 * through an Evaluator borrowed from the CalcEngine, and repeats the variable list while
 * m_bIterateAgain is set. When interrupted it keeps m_curCell and m_eval so the next call resumes
 * where it stopped. evaluate and the single-cell recalc evaluate one formula or cell, and
 * m_bInRecalc stops any of the three entry points from running inside another.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcValue;
import com.f1j.ss.DefinedName;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.util.DateTime;
import com.f1j.util.Group;

public class RelatedBooks extends com.f1j.ss.RelatedBooks
{
    /**
     * Serve both as indices into m_formulaCellLists and as evaluation order; recalc steps
     * m_eCurFormulaCellList upward from constant to variable.
     */
    public static final short eConstantFormulaCellList = 0,
            eStableFormulaCellList = 1,
            eVariableFormulaCellList = 2;

    /**
     * The code tests these with < and >=, so their numeric order matters.
     */
    public static final short
            eUnInitialized = 0,
            eInitializing = 1,
            eInitialized = 2,
            eCalculating = 3,
            eCalculated = 4;

    /**
     * Static, so one error value (code 5) is shared by every group; it is created on first use and
     * compared by identity when names are reset.
     */
    static Value m_invalidDefinedNameValue;
     short m_eState;
     /**
      * When true, initialize polls the engine's group for an interrupt once per row.
      */
     boolean m_bAllowInterrupts;

     /**
      * Taken from the first book at the start of each entry point and set back to null in its
      * finally block.
      */
     CalcEngine m_calcEngine;
     /**
      * Released to the engine after a run that did not fail, dropped without release after a
      * failure, and kept after an interrupted full recalc so it can resume.
      */
     Evaluator m_eval;
     boolean m_bInRecalc;
     /**
      * When this equals m_iChangeCount, and state is at least eInitialized, the full recalc
      * returns at once; initialize also uses it as the threshold for dirty cells.
      */
     int m_iLastCompletedRecalcChangeCount;
     /**
      * Survives an interruption together with m_curCell, so the next pass continues in the same
      * list.
      */
     short m_eCurFormulaCellList;

     FormulaCellList m_constantFormulaCells;
     FormulaCellList m_stableFormulaCells;
     FormulaCellList m_variableFormulaCells;
     FormulaCellList[] m_formulaCellLists = new FormulaCellList[3];

     /**
      * Where the next pass of the current list starts; null means the head of that list.
      */
     Cell m_curCell;
     /**
      * m_iCurIteration counts passes over the variable list; m_bIterateAgain, when set after that
      * list, makes the loop run it once more.
      */
     int m_iCurIteration;
     boolean m_bIterateAgain;

     int m_iNowLastChangeCount;
     int m_iTodayLastChangeCount;
     double m_dNow;
     double m_dToday;
     DateTime m_now;

    /**
     * Builds the three empty lists and stores each at the index given by its own constant, so
     * m_formulaCellLists[e] and the named fields are the same objects.
     */
    public RelatedBooks(final BookImpl book) {
        super(book);

        m_constantFormulaCells = new FormulaCellList(eConstantFormulaCellList);
        m_stableFormulaCells = new FormulaCellList(eStableFormulaCellList);
        m_variableFormulaCells = new FormulaCellList(eVariableFormulaCellList);
        m_formulaCellLists[eConstantFormulaCellList] = m_constantFormulaCells;
        m_formulaCellLists[eStableFormulaCellList] = m_stableFormulaCells;
        m_formulaCellLists[eVariableFormulaCellList] = m_variableFormulaCells;
        m_now = new DateTime();

        m_iLastCompletedRecalcChangeCount = 0;

        // A book that already has a related-books object gets its force flag set, so the next
        // initialize compares its cells against -1 and treats every formula cell as changed.
        if (book.m_relatedBooks != null)
            book.m_bForceRecalc = true;
    }

    /**
     * Merges the books of another group onto the end of this one. Example: 2 books here plus 3
     * there gives an array of 5, with the new books at indices 2 to 4. The other book's
     * m_relatedBooks must be this package's RelatedBooks, because of the cast.
     */
    @Override
    public void add(final BookImpl book) {
        final BookImpl[] newBooks = ((RelatedBooks) book.m_relatedBooks).m_books;

        final int countAlreadyRelated = m_books.length;

        final BookImpl[] books = new BookImpl[countAlreadyRelated + newBooks.length];

        System.arraycopy(m_books, 0, books, 0, m_books.length);

        // Set the 'force recalc' flag on all books already related.
        for (int i = 0; i < countAlreadyRelated; i++) {
            books[i].m_bForceRecalc = true;
        }

        // Add the books in the new books set, and set their 'force recalc'
        // flags.
        for (int i = 0; i < newBooks.length; i++) {
            final BookImpl newBook = newBooks[i];
            books[countAlreadyRelated + i] = newBook;
            // Each added book now points at this object, so later calls through any of them reach
            // the merged group.
            newBook.m_relatedBooks = this;
            newBook.m_bForceRecalc = true;
        }

        m_books = books;

        // The next recalculation must start over.
        m_eState = eUnInitialized;
        // Zeroing this stops the full recalc from taking its early return, and it makes every cell
        // count as changed in books that are not forced, since their counts then only need to
        // exceed 0.
        m_iLastCompletedRecalcChangeCount = 0;

        invalidateRecalc();
    }

    /**
     * Rebuilds the lists and the change marks only when the state is below eInitialized; otherwise
     * it does nothing. It may throw InterruptedException from the per-row poll when interrupts are
     * allowed.
     */
    public void initialize() throws InterruptedException {

        final int currentChangeCount = m_iChangeCount;

        if (currentChangeCount >= 0x7FFF)
            // Start over once the change count reaches 0x7FFF.
            m_eState = eUnInitialized;

        if (m_eState < eInitialized) {
            // A leftover evaluator from an interrupted run is released here, and m_curCell is
            // cleared below, so any resume point is discarded.
            if (m_eval != null) {
                m_calcEngine.release(m_eval);
                m_eval = null;
            }

            m_curCell = null;

            // The threshold is captured before it is zeroed; a cell whose change count is above it
            // was changed after the last completed recalc.
            int iChangeCountForForcedRecalc = m_iLastCompletedRecalcChangeCount;

            m_iLastCompletedRecalcChangeCount = 0;

            // A null group turns off the interrupt poll in the row loop.
            final Group group = m_bAllowInterrupts ? m_calcEngine.m_group : null;

            // All three lists are emptied because every formula cell is added again below, and the
            // pass restarts at the constant list.
            m_eCurFormulaCellList = 0;
            m_constantFormulaCells.clear();
            m_stableFormulaCells.clear();
            m_variableFormulaCells.clear();

            for (int iBook = 0; iBook < m_books.length; iBook++) {
                final BookImpl book = m_books[iBook];

                final boolean bForceThisWorkbookRecalc = book.m_bForceRecalc;
                // A forced book uses -1, so any cell count of 0 or more is above it. Example: with
                // threshold 7, a formula cell at 9 becomes 65535, and one at 5 becomes 0 unless
                // its formula is positional.
                final int iWorkbookLastChangeCount = bForceThisWorkbookRecalc ? -1 : iChangeCountForForcedRecalc;

                final int iSheetCount = book.getSheetCount();

                for (int iSheet = 0; iSheet < iSheetCount; iSheet++) {
                    final SheetImpl sheet = book.getSheetImpl(iSheet);
                    final int iRowCount = sheet.getRowCount();

                    for (int iRow = 0; iRow < iRowCount; iRow++) {
                        if (group != null)
                            group.checkForInterrupt();

                        final Row row = sheet.getUncheckedRow(iRow);

                        if (row == null)
                            continue;

                        final int iColCount = row.getColCount();

                        // The row's cell array is read directly up to getColCount; null slots are
                        // empty cells and are skipped.
                        final com.f1j.ss.Cell[] cells = row.m_cells;

                        for (int iCol = 0; iCol < iColCount; iCol++) {
                            final com.f1j.ss.Cell xcell = cells[iCol];

                            if (xcell == null)
                                continue;

                            // Plain values and macro formulas take the else branch and never enter
                            // a list.
                            if (xcell.isNonMacroFormula()) {
                                // Formula cells must be this package's Cell, because of the cast.
                                final Cell cell = (Cell) xcell;
                                final Formula formula = cell.m_formula;

                                int iValueChangeCount = cell.getLastChangeCount();

                                // Formula cells changed since the last completed recalc,
                                // or positional ones, are marked dirty (65535), the rest
                                // clean (0).
                                final boolean bNeedsCalc = iValueChangeCount > iWorkbookLastChangeCount ||
                                        formula.isPositional();

                                iValueChangeCount = !bNeedsCalc ? 0 : 65535;

                                // Every formula cell starts with checked count 0 and cleared busy
                                // and circular flags; only constant formulas that need no
                                // calculation are raised to 65535 below.
                                cell.setLastChangeCountChecked(0);
                                cell.setLastChangeCount(iValueChangeCount);
                                cell.resetBusyAndCircular();

                                // Constant formulas go to the first list, formulas that are not
                                // always-calc go to the stable list, and always-calc formulas go
                                // to the variable list.
                                if (formula.isConstant()) {
                                    if (!bNeedsCalc)
                                        cell.setLastChangeCountChecked(65535);
                                    m_constantFormulaCells.add(cell);
                                } else if (!formula.isAlwaysCalc()) {
                                    m_stableFormulaCells.add(cell);
                                } else {
                                    m_variableFormulaCells.add(cell);
                                }
                            } else {
                                // In a forced book, value cells are stamped 0 even when they
                                // changed; there the formula cells have already been stamped
                                // 65535.
                                final boolean bNeedsCalc = !bForceThisWorkbookRecalc &&
                                        xcell.getLastChangeCount() > iWorkbookLastChangeCount;
                                // non-formulas get 1 when changed since the last
                                // completed recalc, else 0
                                xcell.setLastChangeCount(bNeedsCalc ? 1 : 0);
                            }
                        }
                    }
                }

                final int iNameCount = book.getDefinedNameCount();

                for (int iName = 0; iName < iNameCount; iName++) {
                    final DefinedName name = book.getDefinedName(iName);
                    final Formula formula = (Formula) name.getFormula();

                    // A name with a formula starts unchecked (0) and is dirty when it changed
                    // after the threshold or is positional; a name without one is checked (65535)
                    // and clean, until the branch below may mark it.
                    name.setLastChangeCountChecked(formula != null ? 0 : 65535);
                    name.setLastChangeCount(formula != null &&
                            (name.getLastChangeCount() > iWorkbookLastChangeCount || formula.isPositional()) ?
                                    65535 :
                                    0);
                    if (formula == null) {
                        if (m_invalidDefinedNameValue == null) {
                            final Value valInvalidDefinedName = new Value(null, null);
                            valInvalidDefinedName.setError((short) 5);
                            m_invalidDefinedNameValue = valInvalidDefinedName;
                        }
                        // The change count is raised only when the name first switches to the
                        // shared error value, so calling initialize again does not mark it again.
                        if (name.m_value != m_invalidDefinedNameValue) {
                            name.m_value = m_invalidDefinedNameValue;
                            name.setLastChangeCount(65535);
                        }
                    } else if ((formula.m_iFlags & 0x1b3) != 0) {
                        name.m_value = null;
                    } else {
                        if (name.m_value == null || name.m_value.isError())
                            name.m_value = new Value(null, null);
                    }
                }

                // The flag is cleared once the book is done, so the next initialize compares this
                // book against the normal threshold again.
                book.m_bForceRecalc = false;
            }

            // reset so that NOW and TODAY are fetched again
            m_iTodayLastChangeCount = -1;
            m_iNowLastChangeCount = -1;

            // Collapses the cleared-cells count to 1 when it is above the threshold and to 0
            // otherwise, in line with the counter restarting below.
            m_iCellsClearedChangeCount = m_iCellsClearedChangeCount > iChangeCountForForcedRecalc ? 1 : 0;

            // The counter restarts at 2, well under the 65535 dirty mark; once it reaches 0x7FFF,
            // initialize runs this rebuild again.
            m_iChangeCount = 2;

            m_eState = eInitialized;
        }
    }

    /**
     * Evaluates one formula at the given sheet position without a full pass, and returns null when
     * a recalc is already running. It initializes without interrupts and uses the Value after the
     * evaluator's first Value as the result. Any Throwable turns the result into error code 8.
     */
    @Override
    public CalcValue evaluate(
            final CalcFormula formula,
            final SheetImpl sheet,
            final int row,
            final int col,
            final boolean bForceValue,
            final boolean bForceHyperlink) {
        Value val = null;

        if (m_bInRecalc == false) {
            m_bInRecalc = true;
            boolean fail = false;
            try {
                m_calcEngine = (CalcEngine) m_books[0].getCalcEngine();
                m_bAllowInterrupts = false;
                initialize();

                if (m_eval == null) {
                    m_eval = m_calcEngine.getEvaluator(this);
                }

                m_eval.m_bHyperlink = bForceHyperlink;

                final Value valOrig = m_eval.m_firstVal;
                m_eval.m_val = valOrig;
                val = valOrig.m_next;
                m_eval.m_iCalcChangeCount = m_iChangeCount;
                m_eval.m_iChangeCountForForcedRecalc = m_iChangeCount;
                m_eval.evaluate((Formula) formula, sheet, row, col);

                // Only when bForceValue is set does checkValue run on the result.
                if (bForceValue) {
                    val.checkValue(m_eval);
                }
            } catch (final Throwable t) {
                if (val == null)
                    val = new Value(null, null);
                val.setError((short) 8);
                fail = true;
            } finally {
                // The hyperlink flag is always cleared. After a failure the evaluator is dropped
                // without being released, and m_eval is always null on return.
                if (m_eval != null) {
                    m_eval.m_bHyperlink = false;
                    if (!fail)
                        m_calcEngine.release(m_eval);
                    m_eval = null;
                }
                m_calcEngine = null;
                m_bInRecalc = false;
            }
        }

        return val;
    }

    /**
     * Evaluates one cell through evaluateCell, using the current counter as both change counts. It
     * does not call initialize, and any Throwable during evaluation sets error code 8 on that
     * cell.
     */
    @Override
    public void recalc(final SheetImpl sheet, final int row, final int col) {
        if (m_bInRecalc == false) {
            m_bInRecalc = true;
            boolean fail = false;

            final Cell cell = (Cell) sheet.getCell(row, col);

            try {
                m_calcEngine = (CalcEngine) m_books[0].getCalcEngine();

                if (m_eval == null) {
                    m_eval = m_calcEngine.getEvaluator(this);
                }

                m_eval.m_iCalcChangeCount = m_iChangeCount;
                m_eval.m_iChangeCountForForcedRecalc = m_iChangeCount;
                m_eval.evaluateCell(cell);

            } catch (final Throwable t) {
                cell.setError((short) 8);
                fail = true;
            } finally {
                if (m_eval != null) {
                    if (!fail)
                        m_calcEngine.release(m_eval);
                    m_eval = null;
                }
                m_calcEngine = null;
                m_bInRecalc = false;
            }
        }
    }

    /**
     * Full recalc of every formula list. bAllowInterrupts lets initialize and the evaluator stop
     * with InterruptedException; bCompleted is passed to each book's end notice, and when true it
     * also clears each book's modified flag.
     */
    @Override
    public void recalc(
            final boolean bAllowInterrupts,
            final boolean bCompleted)
            throws InterruptedException {
        // Nothing changed since the last completed run.
        if (m_iLastCompletedRecalcChangeCount == m_iChangeCount &&
                m_eState >= eInitialized) {
            return;
        }

        if (m_bInRecalc) {
            return;
        }

        boolean completed = false;

        boolean bInterrupted = false;

        boolean fail = false;

        try {
            m_bInRecalc = true;

            m_calcEngine = (CalcEngine) m_books[0].getCalcEngine();

            // Books are notified in reverse order, and their exceptions are swallowed, so one
            // failing book cannot stop the recalc.
            for (int iBook = m_books.length; iBook-- > 0; ) {
                try {
                    m_books[iBook].notifyStartRecalc();
                } catch (final Throwable t) {
                }
            }

            m_bAllowInterrupts = bAllowInterrupts;
            initialize();

            // Go back to the stable formula cells when they must be looked at again.
            if (m_bLookAtStableCells) {
                // Rewinds only when the pass is already past the stable list; the resume point
                // inside the later list is dropped.
                if (m_eCurFormulaCellList > eStableFormulaCellList) {
                    m_eCurFormulaCellList = eStableFormulaCellList;
                    m_curCell = null;
                }
                m_bLookAtStableCells = false;
            }

            if (m_eval == null) {
                m_eval = m_calcEngine.getEvaluator(this);
            }

            // A pass that is not resuming starts again at iteration 1.
            if (m_curCell == null) {
                m_iCurIteration = 1;
                m_bIterateAgain = false;
            }

            m_eval.m_bAllowInterrupts = bAllowInterrupts;

            while (true) {
                m_eval.m_iCalcChangeCount = m_iChangeCount;

                if (m_curCell == null)
                    m_curCell = m_formulaCellLists[m_eCurFormulaCellList].m_firstFormulaCell;

                m_eval.m_eCurFormulaCellList = m_eCurFormulaCellList;
                // In the first run after initialize (counter 2 or less), the constant and stable
                // lists use 1 as the forced-recalc count and the variable list uses the counter.
                // Example: counter 2 gives 1 for the stable list and 2 for the variable list.
                m_eval.m_iChangeCountForForcedRecalc = m_iChangeCount <= 2 && m_eCurFormulaCellList != eVariableFormulaCellList ?
                        1 : m_iChangeCount;
                m_eval.m_nextCell = m_curCell;

                m_eval.evaluateCells();

                // Once a list has been evaluated, the next pass starts at its head.
                m_curCell = null;

                // Steps from constant to stable to variable; checkConstants acts only when the
                // list just evaluated was the constant one.
                if (m_eCurFormulaCellList < eVariableFormulaCellList) {
                    checkConstants();
                    m_eCurFormulaCellList++;
                } else if (m_bIterateAgain) {
                    m_bIterateAgain = false;

                    // Each extra iteration bumps the counter, for example from 2 to 3, and stamps
                    // every non-circular variable cell as checked at the new count before that
                    // list runs again.
                    m_iCurIteration++;

                    m_iChangeCount++;

                    final Cell firstCell = m_variableFormulaCells.m_firstFormulaCell;

                    for (Cell cell = firstCell; cell != null; cell = cell.m_next) {
                        if (!cell.isCircular())
                            cell.setLastChangeCountChecked(m_iChangeCount);
                    }
                } else {
                    completed = true;
                    break;
                }
            }
        } catch (final InterruptedException exObj) {
            bInterrupted = true;

            throw exObj;
        } catch (final Throwable t) {
            fail = true;
            if (m_curCell != null) {
                m_curCell.setError((short) 8);
                m_curCell = null;
            }
            completed = true;
        } finally {
            if (bInterrupted) {
                m_curCell = m_eval != null ? m_eval.m_nextCell : null;
            } else {
                if (m_eval != null) {
                    if (!fail)
                        m_calcEngine.release(m_eval);
                    m_eval = null;
                }

                // Recorded only for finished or failed runs; an interrupted run leaves the old
                // value, so the next call does not return early.
                if (completed)
                    m_iLastCompletedRecalcChangeCount = m_iChangeCount;
            }

            for (int iBook = m_books.length; iBook-- > 0; ) {
                final BookImpl book = m_books[iBook];

                try {
                    book.notifyEndRecalc(bInterrupted, bCompleted);

                    if (bCompleted)
                        book.modified(false);
                } catch (final Throwable t) {
                }
            }

            // Set true only when interrupted, and false otherwise.
            m_bNeedsRecalc = bInterrupted;

            m_calcEngine = null;

            m_bInRecalc = false;
        }
    }

    /**
     * Stamps every constant formula cell as checked (65535), but only while the constant list is
     * the current one.
     */
    private void
    checkConstants() {
        if (m_eCurFormulaCellList != eConstantFormulaCellList)
            return;

        // mark every constant formula cell as checked
        for (Cell cell = m_constantFormulaCells.m_firstFormulaCell; cell != null; cell = cell.m_next) {
            cell.setLastChangeCountChecked(65535);
        }
    }

    /**
     * A doubly linked list threaded through each Cell's own m_prev and m_next, so a cell can sit
     * in only one list at a time. Every cell added or inserted is tagged with this list's kind.
     */
    static class FormulaCellList {
        Cell m_firstFormulaCell;
        Cell m_lastFormulaCell;
        short m_eFormulaCellList;

        FormulaCellList(final short eFormulaCellList) {
            m_eFormulaCellList = eFormulaCellList;
        }

        /**
         * Appends at the tail; when the list is empty, the cell becomes both head and tail.
         */
        void add(final Cell cell) {
            cell.setFormulaCellList(m_eFormulaCellList);
            if (m_lastFormulaCell == null) {
                m_lastFormulaCell = cell;
                m_firstFormulaCell = cell;
                cell.m_next = null;
                cell.m_prev = null;
            } else {
                m_lastFormulaCell.m_next = cell;
                cell.m_prev = m_lastFormulaCell;
                cell.m_next = null;
                m_lastFormulaCell = cell;
            }
        }

        /**
         * The cell must be in this list; its neighbours are relinked, head or tail move when it
         * was at either end, and its own links are cleared.
         */
        void remove(final Cell cell) {
            if (m_firstFormulaCell != cell)
                cell.m_prev.m_next = cell.m_next;
            else
                m_firstFormulaCell = cell.m_next;

            if (m_lastFormulaCell != cell)
                cell.m_next.m_prev = cell.m_prev;
            else
                m_lastFormulaCell = cell.m_prev;

            cell.m_prev = null;
            cell.m_next = null;
        }

        /**
         * The cell must already be in this list. The tail never changes here, because the new cell
         * always goes before an existing one; the head moves when that cell was first.
         */
        void insertBefore(final Cell cell, final Cell cellToBeInserted) {
            cellToBeInserted.setFormulaCellList(m_eFormulaCellList);

            final Cell prevCell = cell.m_prev;
            cell.m_prev = cellToBeInserted;
            cellToBeInserted.m_next = cell;
            cellToBeInserted.m_prev = prevCell;

            if (prevCell != null)
                prevCell.m_next = cellToBeInserted;
            else
                m_firstFormulaCell = cellToBeInserted;
        }

        /**
         * Only head and tail are dropped; the cells keep their old links until add sets them
         * again.
         */
        void clear() {
            m_firstFormulaCell = m_lastFormulaCell = null;
        }
    }
}
