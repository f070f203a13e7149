/*
 * Evaluates spreadsheet formulas on a value stack. The stack is made of Value slots linked by
 * m_prev and m_next, with m_val as the top; tokens push onto it, and the operator and reference
 * methods here pop and overwrite its slots. evaluateCells walks a chain of formula cells and
 * handles each one in one of two ways: it only looks at the formula's references and recalculates
 * when an input changed after the cell, or it calculates the formula in full. A reference to a
 * formula cell not yet checked in this recalc suspends the current formula through lookAhead, and
 * popLookAhead later resumes it; defined names nest the same way through DefinedNameInfo frames.
 * evaluate() runs the tokens, unwinds both stacks and stores each result.
 */
package com.f1j.calc;

import com.f1j.addin.FuncContext;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookIterator;
import com.f1j.ss.DefinedName;
import com.f1j.ss.IndexExtension;
import com.f1j.ss.ReferenceParser;
import com.f1j.ss.Region;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.StringParser;
import com.f1j.util.ValueArray;
import com.f1j.util.ValueFormat;

public class Evaluator extends Base implements FuncContext {
   /**
    * Returned by the reference-to-number helpers when the referenced cell does not exist, so
    * callers get an empty value; a null return from those helpers instead means the operand could
    * not be used.
    */
   public com.f1j.util.Value m_empty = new com.f1j.util.Value();

   // Book, Sheet, and Cell evaluation state
   public BookImpl m_book;
   public SheetImpl m_sheet;
   // Offsets used to resolve relative references for the cell being evaluated
   public int m_iRelativeColOffset;
   public int m_iRelativeRowOffset;
   public boolean m_bUseArrayIteratorIndexes;
   public int m_iArrayIteratorRowIndex;
   public int m_iArrayIteratorColIndex;
   /**
    * Stamp of the current recalc. A cell or defined name whose last-checked count is at least this
    * value has already been handled in this pass, so it is skipped or its stored value is reused.
    */
   public int m_iCalcChangeCount;
   /**
    * Shared recalc state for linked books: formula cell lists, the cleared-cells count and the
    * cached clock values. It must be assigned before any evaluation, because checkForwardRef,
    * getNow and evaluate() read it without a null check.
    */
   public RelatedBooks m_relatedBooks;
   /**
    * Index of the formula cell list being calculated. A referenced formula cell whose list index
    * is at least this value is looked ahead at before its value is used.
    */
   public short m_eCurFormulaCellList;
   /**
    * Change count written onto a cell or defined name whose stored last change count is 65535,
    * when evaluateCells, startFormulaCell or startFormula starts it.
    */
   public int m_iChangeCountForForcedRecalc;

   /**
    * Formula cell whose tokens are running now; lookAhead replaces it and popLookAhead puts the
    * suspended one back.
    */
   public Cell m_calcCell;
   /**
    * Next cell in the chain that evaluateCells walks. popLookAhead moves it past a cell that was
    * already handled through look-ahead, so that cell is not visited twice.
    */
   public Cell m_nextCell;
   /**
    * Next token to evaluate in calculate mode; null means the current formula or defined-name
    * frame has no calculate tokens left.
    */
   public Token m_calcToken;
   /**
    * Next token in look mode, where tokens only check references and compute nothing.
    */
   public Token m_lookToken;
   /**
    * Newest change count seen among the current formula's inputs. It becomes the cell's last
    * change count, and in look mode a value above the cell's own count forces a full calculation.
    */
   public int m_iMaxChangeCount;
   /**
    * Set when an input is busy or circular. evaluate() then marks the cell circular, and in
    * iteration mode this flag drives the iterate-again test.
    */
   public boolean m_bCircular;
   /**
    * True while the current formula is only being looked at; in this mode the formula pushes no
    * result value.
    */
   public boolean m_bLooking;
   /**
    * When true, each reference checks the referenced cell through checkForwardRef and may suspend
    * the formula to look ahead at that cell.
    */
   public boolean m_bLookAheadWhenCalcing;
   /**
    * Look-ahead setting given to defined-name formulas by startFormula. evaluateCells sets it
    * true; evaluateCell and evaluate(Formula, ...) set it false.
    */
   public boolean m_bDefaultLookAheadWhenCalcing;
   /**
    * When true, evaluateCells asks the group to check for an interrupt before each cell, which can
    * end the loop with InterruptedException.
    */
   public boolean m_bAllowInterrupts;
   public boolean m_bHyperlink = false;
   public   IndexExtension m_indexExtension;
    // Value Stack
    public Value m_val;
    Evaluator m_next;

    /**
     * Locale information taken from the calc engine's group once, in the constructor.
     */
    BasicLocaleInfo bli;

    // Calculation Engine
    public CalcEngine m_calcEngine;
    // Value Stack
    public Value[] m_vals;
    public Value[] m_saveVals;
    /**
     * Number of slots in m_vals. checkStackSize keeps at least 50 of them free above the current
     * top.
     */
    public int m_iStackSize;

    // Local variables
    Value m_val1;
    /**
     * m_val1 and m_val2 are set by check2Values(int) and check2Numbers to the two operands at the
     * given start index, for the caller to read after a true result.
     */
    Value m_val2;
    Value m_val3;
    short m_eError;
    /**
     * Set by the ListArgsFunc scans when a referenced range holds missing rows or cells, or
     * reaches past the used part of a sheet or row. The ListArgsFunc argument loop clears it
     * first; the number-list scans never touch it.
     */
    boolean m_bBlankCells;
    
    /**
     * False whenever no cell is being calculated, even for array evaluation.
     */
    public final boolean isArrayFormula() {
        return (m_calcCell != null) && m_calcCell.m_formula.isArrayFormula();
    }
        
    
    // Utility functions

    public final void abs()
    {
       // Replaces the top value with its absolute value in place. If getNumber fails, the top
       // keeps the error checkNumber left there.
       Value value = getNumber();

       if (value != null)
          value.m_nNumber = Math.abs(value.m_nNumber);
    }

    public final void add()
    {
       // get2Nums pops the right operand and returns the left one, so the sum lands in the slot
       // that becomes the new top; e.g. 2 and 3 on the stack leave 5.
       Value value = get2Nums();

       if (value != null)
          value.m_nNumber += value.m_next.m_nNumber;
    }

    /**
     * Checks count values starting at the current top's index and going upward. On failure it
     * spreads errors down through pop(count, start).
     */
    public boolean checkNumbers(int count)
    {
        return checkNumbers(count, m_val.m_nVal);
    }

    public final void concat()
    {
       // Appends the right operand's text to the left operand's buffer; get2Texts has already
       // moved the top down to the left operand.
       Value value = get2Texts();

       if (value != null)
           value.m_text.append(value.m_next.m_text);
    }

    public final void decVal()
    {
       // Moves the top one slot down without clearing the old top; that slot stays linked and is
       // overwritten by the next push.
       m_val = m_val.m_prev;
    }

    public final void div()
    {
       Value value = get2Nums();

       if (value != null)
       {
          Value next = value.m_next;

          // A zero divisor puts error code 2 in the result slot instead of a quotient; e.g. 6 and
          // 3 give 2, while 6 and 0 give that error.
          if (next.m_nNumber != 0.0)
             value.m_nNumber /= next.m_nNumber;
          else // error divide by zero
             value.setError((short) 2);
       }
    }

    public final void eq()
    {
       // check2Values pops one value and leaves the left operand on top. compare returns a signed
       // result for left against right, and that result is replaced by a boolean; ge, gt, le, lt
       // and ne follow the same pattern.
       if (check2Values())
          m_val.setValue(0 == m_val.compare(m_val.m_next, this));
    }

    public final void exp()
    {
       Value value = getNumber();

       if (value != null)
          value.m_nNumber = Math.exp(value.m_nNumber);
    }

    public final void ge()
    {
       if (check2Values())
           m_val.setValue(0 <= m_val.compare(m_val.m_next, this));
    }

    /**
     * Pops the two numeric operands of a binary operator: the top is the right operand and the
     * slot below it is the left. On success the top moves down to the left operand, which is
     * returned, and the right operand is still reachable through its m_next. On failure it returns
     * null, and the left slot, now the top, holds an error.
     */
    public final Value get2Nums()
    {
       Value value1 = m_val;

       if (!value1.isNumber())
       {
          if (!value1.checkNumber(this))
          {
             // value1 has an error, copy it to value2
             Value value2 = m_val = value1.m_prev;

             // The left operand takes the right operand's error only if the left is itself a
             // usable number. When both fail, the left keeps its own error, so the leftmost error
             // wins.
             if (value2.checkNumber(this))
                value2.copy(value1);

             return null;
          }
       }

       // The right operand is a number at this point. The top still moves down even if the left
       // check then fails, so the caller always ends with one value fewer.
       Value value2 = m_val = value1.m_prev;

       if (!value2.isNumber() && !value2.checkNumber(this))
          return null;

       return value2;
    }

    /**
     * Same two-operand pop as get2Nums, but it converts with checkText; concatenation uses it.
     */
    public final Value get2Texts()
    {
       Value value1 = m_val;

       if (!value1.isText())
       {
          if (!value1.checkText(this))
          {
             // value1 has an error, copy it to value2
             Value value2 = m_val = value1.m_prev;

             if (value2.checkText(this))
                value2.copy(value1);

             return null;
          }
       }

       Value value2 = m_val = value1.m_prev;

       if (!value2.isText() && !value2.checkText(this) )
          return null;

       return value2;
    }

    /**
     * Runs checkValue on the top two values and moves the top down to the left one, without
     * testing for errors; check2Values is the variant that also merges errors.
     */
    public final void get2Values()
    {
       m_val.checkValue(this);
       m_val = m_val.m_prev;
       m_val.checkValue(this);
    }

    /**
     * Reduces an area reference on a given sheet to one cell value and always pushes exactly one
     * slot: the chosen cell's value through pushRefV, or an error.
     */
    public void getArea3dV(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       // If only one column, then column doesn't need to be relative.
       int iRowReference = m_iRelativeRowOffset;
       int iColReference = m_iRelativeColOffset;
       if (this.isArrayFormula())
       {
          // In an array formula, the area is indexed by the calc cell's offset from the relative
          // offsets, and a single-row or single-column area pins that coordinate. E.g. area rows
          // 10..14, calc cell row 3 and relative row offset 1 give row 12.
          iRowReference = (iRow1 == iRow2) ? iRow1 : (iRow1 + (m_calcCell.m_iRow - iRowReference));
          iColReference = (iCol1 == iCol2) ? iCol1 : (iCol1 + (m_calcCell.m_iCol - iColReference));
       }
       else
       {
          // Outside array formulas, a single-column area takes the formula's row if that row lies
          // inside it; e.g. C1:C10 read from row 4 yields C4. A single-row area works the same way
          // on the column, and a one-cell area is used directly. In all other cases the relative
          // offsets themselves are tried.
          if ((iCol1 == iCol2) && (iRowReference >= iRow1) && (iRowReference <= iRow2))
             iColReference = iCol1;
          else if ((iRow1 == iRow2) && (iColReference >= iCol1) && (iColReference <= iCol2))
             iRowReference = iRow1;
          else if ((iRow1 == iRow2) && (iCol1 == iCol2))
          {
             iRowReference = iRow1;
             iColReference = iCol1;
          }
       }


       // When the chosen position falls outside the area, a new slot is pushed holding error code
       // 7 for array formulas or 3 otherwise; e.g. C1:C10 read from row 12.
       if ((iRowReference < iRow1) || (iRowReference > iRow2) || (iColReference < iCol1) || (iColReference > iCol2))
       {
          m_val = m_val.m_next;
          m_val.setError(this.isArrayFormula() ? (short) 7 : (short) 3);
       }
       else
          pushRefV(sheet, iRowReference, iColReference);
    }

    /**
     * Makes the same single-cell choice as getArea3dV but pushes nothing. It only runs the
     * forward-reference check on the chosen cell, and does nothing if that cell lies outside the
     * area.
     */
    public void checkArea3dV(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       // If only one column, then column doesn't need to be relative.
       int iRowReference = m_iRelativeRowOffset;
       int iColReference = m_iRelativeColOffset;
       if (this.isArrayFormula())
       {
          iRowReference = (iRow1 == iRow2) ? iRow1 : (iRow1 + (m_calcCell.m_iRow - iRowReference));
          iColReference = (iCol1 == iCol2) ? iCol1 : (iCol1 + (m_calcCell.m_iCol - iColReference));
       }
       else
       {
          if ((iCol1 == iCol2) && (iRowReference >= iRow1) && (iRowReference <= iRow2))
             iColReference = iCol1;
          else if ((iRow1 == iRow2) && (iColReference >= iCol1) && (iColReference <= iCol2))
             iRowReference = iRow1;
          else if ((iRow1 == iRow2) && (iCol1 == iCol2))
          {
             iRowReference = iRow1;
             iColReference = iCol1;
          }
       }


       if ((iRowReference >= iRow1) && (iRowReference <= iRow2) && (iColReference >= iCol1) && (iColReference <= iCol2))
          checkRef(sheet, iRowReference, iColReference);
    }

    /**
     * Same implicit single-cell choice as getArea3dV, applied to the current sheet m_sheet.
     */
    public final void getAreaV(int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       // If only one column or row, then column or row doesn't need to be relative.
       int iRowReference = m_iRelativeRowOffset;
       int iColReference = m_iRelativeColOffset;
       if (this.isArrayFormula())
       {
          iRowReference = (iRow1 == iRow2) ? iRow1 : (iRow1 + (m_calcCell.m_iRow - iRowReference));
          iColReference = (iCol1 == iCol2) ? iCol1 : (iCol1 + (m_calcCell.m_iCol - iColReference));
       }
       else
       {
          if ((iCol1 == iCol2) && (iRowReference >= iRow1) && (iRowReference <= iRow2))
             iColReference = iCol1;
          else if ((iRow1 == iRow2) && (iColReference >= iCol1) && (iColReference <= iCol2))
             iRowReference = iRow1;
          else if ((iRow1 == iRow2) && (iCol1 == iCol2))
          {
             iRowReference = iRow1;
             iColReference = iCol1;
          }
       }

       if ((iRowReference < iRow1) || (iRowReference > iRow2) || (iColReference < iCol1) || (iColReference > iCol2))
       {
          m_val = m_val.m_next;
          m_val.setError(this.isArrayFormula() ? (short) 7 : (short) 3);
       }
       else
          pushRefV(m_sheet, iRowReference, iColReference);
    }

    public final BookImpl getBook()
    {
       return m_book;
    }

    public final int getRelativeColOffset()
    {
        return m_iRelativeColOffset;
    }

    public final Value getCurVal()
    {
       return m_val;
    }

    public final Value getNextVal()
    {
       return m_val.m_next;
    }

    /**
     * Serves a binary operator whose right operand is a cell reference. The top must already hold
     * the numeric left operand, and the referenced cell's numeric value is returned for the caller
     * to combine. A null return means there is nothing to combine: the left operand failed, the
     * referenced value failed and its error now sits in the top slot, or look-ahead was started.
     */
    public com.f1j.util.Value getNumAndRefNum(int iRow, boolean bRelRow, int iCol, boolean bRelCol) throws InterruptedException
    {
       // When the left operand cannot be a number, its error stays on top and m_calcToken still
       // moves past one token, as it does on success.
       if (!m_val.isNumber() && !m_val.checkNumber(this))
       {
          m_calcToken = m_calcToken.m_next;
          return null;
       }

       // Relative coordinates are offset by the formula's position and then masked: rows keep
       // their low 30 bits and columns their low 15 bits. A sum past those limits therefore wraps
       // instead of going negative.
       com.f1j.ss.Cell cell = m_sheet.getCell(bRelRow ? iRow + m_iRelativeRowOffset & 0x3fffffff : iRow,
                                   bRelCol ? iCol + m_iRelativeColOffset & 0x7fff : iCol);

       // If the referenced formula cell must be looked at first, lookAhead has already saved
       // m_calcToken before the advance below, so the restored token position is the unadvanced
       // one.
       if (m_bLookAheadWhenCalcing)
       {
          if (!checkForwardRef(cell, true))
             return null;
       }

       m_calcToken = m_calcToken.m_next;

       if (cell == null)
          return m_empty;

       // Number, empty and logical cells are returned as the cell object itself, so the caller
       // must only read it.
       if (cell.isNumber() || cell.isEmpty() || cell.isLogical())
          return cell;

       if (cell.isText())
       {
          // In Lotus evaluation, text counts as zero and is not parsed.
          if (m_sheet.m_bLotusEvaluation)
             return Value.m_zero;

          // Other text is copied into the free slot above the top and converted there, which
          // leaves the left operand untouched. If the conversion fails, its error is copied into
          // the top slot.
          Value num = m_val.m_next;
          num.copy(cell);

          if (num.checkNumber(this))
             return num;

          m_val.copy(num);
       }
       else
          m_val.setError(cell.isError() ? cell.getError() : (short) 3);

       return null;
    }

    /**
     * Variant of getNumAndRefNum for a reference whose coordinates are both relative; the flow and
     * the null cases are the same.
     */
    public com.f1j.util.Value getNumAndRefNumRel(int iRow, int iCol) throws InterruptedException
    {
       if (m_val.isNumber() || m_val.checkNumber(this))
       {
          com.f1j.ss.Cell cell = m_sheet.getCell(iRow + m_iRelativeRowOffset & 0x3fffffff,
                                                 iCol + m_iRelativeColOffset & 0x7fff);

          if (m_bLookAheadWhenCalcing)
          {
             if (!checkForwardRef(cell, true))
                return null;
          }

          m_calcToken = m_calcToken.m_next;

          if (cell == null)
             return m_empty;

          if (cell.isNumber() || cell.isEmpty() || cell.isLogical())
             return cell;

          if (cell.isText())
          {
             if (m_sheet.m_bLotusEvaluation)
                return Value.m_zero;

             Value num = m_val.m_next;
             num.copy(cell);

             if (num.checkNumber(this))
                return num;

             m_val.copy(num);
          }
          else
             m_val.setError(cell.isError() ? cell.getError() : (short) 3);
       }
       else
          m_calcToken = m_calcToken.m_next;

       return null;
    }

    /**
     * Returns the top value once it is, or converts to, a number. Otherwise it returns null and
     * leaves the error in the top slot; the top does not move either way.
     */
    public final Value getNumber()
    {

       Value  value = m_val;
       if (!value.isNumber() && !value.checkNumber(this))
          return null;

       return value;
    }

    /**
     * Pops by returning the old top and moving m_val down. The returned slot stays intact until
     * the next push reuses it.
     */
    public final Value getPostDecVal()
    {
       Value value = m_val;

       m_val = value.m_prev;

       return value;
    }

    public final Value getPreDecVal()
    {
       return m_val = m_val.m_prev;
    }

    public final Value getPreIncVal()
    {
       return m_val = m_val.m_next;
    }

    public final Value getPrevVal()
    {
       return m_val.m_prev;
    }

    /**
     * Pushes a result slot with type code 1, the code evaluate() stores for numbers, and returns
     * the referenced value the same way getNumAndRefNum does. Failures write their error into the
     * new slot. The look-ahead check runs before the push, so a suspended reference leaves the
     * stack unchanged.
     */
    public com.f1j.util.Value getRefNumAndInc(int iRow, boolean bRelRow, int iCol, boolean bRelCol) throws InterruptedException
    {
       com.f1j.ss.Cell cell = m_sheet.getCell(bRelRow ? iRow + m_iRelativeRowOffset & 0x3fffffff : iRow,
                                   bRelCol ? iCol + m_iRelativeColOffset & 0x7fff : iCol);

       if (m_bLookAheadWhenCalcing)
       {
          if (!checkForwardRef(cell, true))
             return null;
       }

       m_val = m_val.m_next;
       m_val.m_eType = 1;
       m_calcToken = m_calcToken.m_next;

       if (cell == null)
          return m_empty;

       if (cell.isNumber() || cell.isEmpty() || cell.isLogical())
          return cell;

       if (cell.isText())
       {
          if (m_sheet.m_bLotusEvaluation)
             return Value.m_zero;

          Value num = m_val.m_next;
          num.copy(cell);

          if (num.checkNumber(this))
             return num;

          m_val.copy(num);
       }
       else
          m_val.setError(cell.isError() ? cell.getError() : (short) 3);

       return null;
    }

    /**
     * Variant of getRefNumAndInc with both coordinates relative.
     */
    public com.f1j.util.Value getRefNumAndIncRel(int iRow, int iCol) throws InterruptedException
    {
       com.f1j.ss.Cell cell = m_sheet.getCell(iRow + m_iRelativeRowOffset & 0x3fffffff,
                                   iCol + m_iRelativeColOffset & 0x7fff);

       if (m_bLookAheadWhenCalcing)
       {
          if (!checkForwardRef(cell, true))
             return null;
       }

       m_val = m_val.m_next;
       m_val.m_eType = 1;
       m_calcToken = m_calcToken.m_next;

       if (cell == null)
          return m_empty;

       if (cell.isNumber() || cell.isEmpty() || cell.isLogical())
          return cell;

       if (cell.isText())
       {
          if (m_sheet.m_bLotusEvaluation)
             return Value.m_zero;

          Value num = m_val.m_next;
          num.copy(cell);

          if (num.checkNumber(this))
             return num;

          m_val.copy(num);
       }
       else
          m_val.setError(cell.isError() ? cell.getError() : (short) 3);

       return null;
    }

    public final int getRelativeRowOffset()
    {
        return m_iRelativeRowOffset;
    }

    public final SheetImpl getSheet()
    {
        return m_sheet;
    }

    public final Value getText()
    {
       Value txt = m_val;
       if (!txt.isText() && !txt.checkText(this))
          return null;

       return txt;
    }

    /**
     * Indexes the stack array relative to the current top; e.g. getVal(1) is the slot just above
     * it.
     */
    public final Value getVal(int iOffset)
    {
       return m_vals[m_val.m_nVal + iOffset];
    }

    public final void gt()
    {
       if (check2Values())
          m_val.setValue(0 < m_val.compare(m_val.m_next, this));
    }

    public final void incVal()
    {
       m_val = m_val.m_next;
    }

    /**
     * Intersects the two area operands on top of the stack into the left operand's slot, which
     * becomes the top. m_range1 and m_range2 are shared scratch areas, so these calls must not
     * overlap.
     */
    public final void iSect()
    {
       Value val2 = m_val;
       Value val1 = m_val = val2.m_prev;
       boolean bAreas = val1.getArea(m_range1) && val2.getArea(m_range2);
       SheetImpl sheet;

       // Both operands must be areas on the same sheet that overlap. A one-cell overlap becomes a
       // cell reference; e.g. A1:C3 with C3:E5 gives C3.
       if (bAreas && (sheet = val1.m_sheet) == val2.m_sheet && m_range1.intersect(m_range2))
       {
          if (m_range1.getRow1() == m_range1.getRow2() && m_range1.getCol1() == m_range1.getCol2())
             val1.setCell(sheet, m_range1.getRow1(), m_range1.getCol1());
          else
             val1.setRange(sheet, m_range1);
       }
       else
       {
          // pop(2) starts at the left slot and copies the first error found in either operand into
          // it. Only when neither operand was an error is error code 1 set (two areas that do not
          // overlap) or code 3 (an operand that is not an area).
          pop(2);

          if (!val1.isError())
             val1.setError(bAreas ? (short) 1 : (short) 3);
       }
    }

    public final void le()
    {
       if (check2Values())
          m_val.setValue(0 >= m_val.compare(m_val.m_next, this));
    }

    public final void ln()
    {
       Value value = getNumber();

       if (value != null)
          value.m_nNumber = Math.log(value.m_nNumber);
    }

    public final void lt()
    {
       if (check2Values())
          m_val.setValue(0 > m_val.compare(m_val.m_next, this));
    }

    /**
     * Pushes an empty value for an omitted function argument.
     */
    public final void missArg()
    {
       (m_val = m_val.m_next).setEmpty();
    }

    public final void mul()
    {
       Value value = get2Nums();

       if (value != null)
          value.m_nNumber *= value.m_next.m_nNumber;
    }

    public final void ne()
    {
       if (check2Values())
          m_val.setValue(0 != m_val.compare(m_val.m_next, this));
    }

    /**
     * Divides the top number by 100; e.g. 50 becomes 0.5.
     */
    public final void percent()
    {
       Value value = getNumber();

       if (value != null)
          value.m_nNumber /= 100.;
    }

    /**
     * Raises the left operand to the power of the right one and leaves the result in the left
     * slot.
     */
    public final void power()
    {
       Value value = get2Nums();

       if (value != null)
       {
          try
          {
             double v1 = value.m_nNumber;
             double v2 = value.m_next.m_nNumber;
             // Zero to the power zero gives error code 6.
             if (v1 == 0.0 && v2 == 0.0)
                value.setError((short) 6);
             else if (v1 < 0.0 && v2 < 1.0 && v2 > 0.0)
             {
                // A negative base with an exponent between 0 and 1 is allowed only when the
                // exponent is the reciprocal of an odd integer, within a relative 1e-15, giving
                // the negative real root. E.g. (-8)^(1/3) gives -2, while (-8)^0.5 has reciprocal
                // 2, which is even, and gives error code 6.
                double v3 = 1.0 / v2;
                int exp = (int)v3;
                if (Math.abs(v3 - exp) < 1.e-15 * exp && (exp & 1) == 1)
                   value.m_nNumber = -Math.pow(-v1, v2);
                else
                   value.setError((short) 6);
             }
             else
                value.m_nNumber = Math.pow(v1, v2);
          }
          catch (ArithmeticException ae)
          {
             value.setError((short) 6);
          }
       }
    }

    // Referencing functions

   void pushRange3d(BookImpl book, int iSheet1, int iRow1, int iCol1, int iSheet2, int iRow2, int iCol2)
   throws InterruptedException
   {
      (m_val = m_val.m_next).setRange3d(book, iSheet1, iRow1, iCol1, iSheet2, iRow2, iCol2);

      // With look-ahead on, each sheet of the 3D range is scanned in turn. When a scan suspends,
      // lookAhead has just pushed a new LookAheadInfo, so the current sheet index and the last
      // sheet are stored on that record for popLookAhead to continue with the remaining sheets.
      if (m_bLookAheadWhenCalcing)
      {
         for (int iSheet = iSheet1; iSheet <= iSheet2; ++iSheet)
         {
            if (! checkForwardRefRange(book.getSheetImpl(iSheet), iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false))
               {
                  m_firstLookAheadInfo.m_iAreaSheet1 = iSheet;
                  m_firstLookAheadInfo.m_iAreaSheet2 = iSheet2;
                  return;
               }
         }
      }
    }

   /**
    * Runs the same per-sheet forward-reference scan as pushRange3d without pushing a value.
    */
   void checkRange3d(BookImpl book, int iSheet1, int iRow1, int iCol1, int iSheet2, int iRow2, int iCol2)
   throws InterruptedException
   {
      for (int iSheet = iSheet1; iSheet <= iSheet2; ++iSheet)
      {
         if (! checkForwardRefRange(book.getSheetImpl(iSheet), iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false))
         {
            m_firstLookAheadInfo.m_iAreaSheet1 = iSheet;
            m_firstLookAheadInfo.m_iAreaSheet2 = iSheet2;
            return;
         }
      }
   }

   /**
    * Pushes a range on the current sheet. With look-ahead on, it scans the range from its top-left
    * cell, and popLookAhead resumes a suspended scan from the stored position.
    */
   void pushRange(int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       (m_val = m_val.m_next).setRange(m_sheet, iRow1, iCol1, iRow2, iCol2);

       if (m_bLookAheadWhenCalcing)
          checkForwardRefRange(m_sheet, iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false);
    }

   /**
    * Scans a range on the current sheet for forward references without pushing a value.
    */
   void checkRange(int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       checkForwardRefRange(m_sheet, iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false);
    }

   void pushRange(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
    {
       (m_val = m_val.m_next).setRange(sheet, iRow1, iCol1, iRow2, iCol2);

       if (m_bLookAheadWhenCalcing)
          checkForwardRefRange(sheet, iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false);
    }

   void checkRange(SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2) throws InterruptedException
   {
       checkForwardRefRange(sheet, iRow1, iCol1, iRow1, iCol1, iRow2, iCol2, false);
   }

   /**
    * Scans an area row by row for formula cells that must be handled first. It starts at
    * (iAreaRow, iAreaCol) and restarts each later row at iAreaCol1, so a suspended scan can resume
    * where it stopped. It returns false when it started a look-ahead, after storing the resume
    * position on the new look-ahead record. Otherwise it folds each cell's change count into
    * m_iMaxChangeCount and returns true.
    */
   boolean checkForwardRefRange(SheetImpl areaSheet, int iAreaRow, int iAreaCol,
                                        int iAreaRow1, int iAreaCol1, int iAreaRow2, int iAreaCol2, boolean bAreaFoundNullCell)
                         throws InterruptedException
    {
       // Rows past the sheet's row count hold no cells, so the end row is clipped and the
       // null-cell flag is set; columns past a row's column count are handled the same way.
       if (iAreaRow2 >= areaSheet.getRowCount())
       {
          iAreaRow2 = areaSheet.getRowCount() - 1;
          bAreaFoundNullCell = true;
       }

       while (iAreaRow <= iAreaRow2)
       {
          Row row = areaSheet.m_rows.get(iAreaRow);

          if (row == null)
          {
             bAreaFoundNullCell = true;
          }
          else
          {
             int iAreaCol2b = iAreaCol2;
             com.f1j.ss.Cell[] cells = row.m_cells;
             if (iAreaCol2b >= row.getColCount())
             {
                iAreaCol2b = row.getColCount() - 1;
                bAreaFoundNullCell = true;
             }
             while (iAreaCol <= iAreaCol2b)
             {
                com.f1j.ss.Cell otherCell = cells[iAreaCol];

                if (otherCell == null)
                {
                   bAreaFoundNullCell = true;
                }
                else
                {
                   // A cell not yet checked in this recalc falls into one of three cases. If it is
                   // busy, there is a cycle, and the formula is treated as changed and circular.
                   // If it is a formula in the current or a later list, it is looked at now.
                   // Otherwise, as also after a busy cell, it is marked checked without being
                   // recalculated.
                   if (otherCell.getLastChangeCountChecked() < m_iCalcChangeCount)
                   {
                      if (otherCell.isBusy())
                      {
                         m_iMaxChangeCount = m_iCalcChangeCount;
                         m_bCircular = true;
                      }
                      else
                      {
                         Cell dependentCell = (Cell) otherCell;

                         if (dependentCell.getFormulaCellList() >= m_eCurFormulaCellList)
                         {
                            // The scan passes bPopValue true because it pushes no value for the
                            // looked-at cell, so popLookAhead drops any value that cell
                            // calculates.
                            lookAhead(dependentCell, true);

                            m_firstLookAheadInfo.m_areaSheet = areaSheet;
                            m_firstLookAheadInfo.m_iAreaRow = iAreaRow;
                            m_firstLookAheadInfo.m_iAreaCol = iAreaCol;
                            m_firstLookAheadInfo.m_iAreaRow1 = iAreaRow1;
                            m_firstLookAheadInfo.m_iAreaCol1 = iAreaCol1;
                            m_firstLookAheadInfo.m_iAreaRow2 = iAreaRow2;
                            m_firstLookAheadInfo.m_iAreaCol2 = iAreaCol2;
                            m_firstLookAheadInfo.m_bAreaFoundNullCell = bAreaFoundNullCell;

                            return false;
                         }
                      }

                      otherCell.setLastChangeCountChecked(m_iCalcChangeCount);
                   }
                   else if (otherCell.isBusyOrCircular())
                   {
                      // An already-checked cell that is busy or circular makes this formula
                      // circular and changed; any other checked cell contributes its last change
                      // count.
                      m_iMaxChangeCount = m_iCalcChangeCount;
                      m_bCircular = true;
                   }
                   else if (otherCell.getLastChangeCount() > m_iMaxChangeCount)
                      m_iMaxChangeCount = otherCell.getLastChangeCount();
                }

                ++iAreaCol;
             }

             // Later rows begin at the area's first column, not at the resume column.
             iAreaCol = iAreaCol1;
          }

          ++iAreaRow;
       }

       // A missing or out-of-bounds cell may have been cleared, so the book's cleared-cells change
       // count also counts as an input change.
       if (bAreaFoundNullCell && m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount)
          m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;

       return true;
    }

    /**
     * Single-cell form of the scan. It returns false only when it started a look-ahead at the
     * cell; popLookAhead later drops that cell's value when bPopValue is true or supplies it when
     * false. A null cell contributes the cleared-cells change count.
     */
    public boolean checkForwardRef(com.f1j.ss.Cell cell, boolean bPopValue) throws InterruptedException
    {
       if (cell != null)
       {
          if (cell.getLastChangeCountChecked() < m_iCalcChangeCount)
          {
             if (cell.isBusy())
             {
                m_iMaxChangeCount = m_iCalcChangeCount;
                m_bCircular = true;
             }
             else
             {
                Cell formulaCell;
                if ((formulaCell = (Cell) cell).getFormulaCellList() >= m_eCurFormulaCellList)
                {
                   lookAhead(formulaCell, bPopValue);
                   return false;
                }
             }

             // Reached for a busy cell or for one whose formula list is below
             // m_eCurFormulaCellList; either way the cell is not looked at again in this recalc.
             cell.setLastChangeCountChecked(m_iCalcChangeCount);
          }
          else if (cell.isBusyOrCircular())
          {
             m_iMaxChangeCount = m_iCalcChangeCount;
             m_bCircular = true;
          }
          else if (cell.getLastChangeCount() > m_iMaxChangeCount)
             m_iMaxChangeCount = cell.getLastChangeCount();
       }
       else if (m_relatedBooks.m_iCellsClearedChangeCount > m_iMaxChangeCount)
          m_iMaxChangeCount = m_relatedBooks.m_iCellsClearedChangeCount;

       return true;
    }

    /**
     * Pushes a cell reference, not its value, resolving relative coordinates against the formula's
     * position with the same masks as getNumAndRefNum.
     */
    public void pushRef(int iRow, boolean bRelRow, int iCol, boolean bRelCol) throws InterruptedException
    {
       pushRef(m_sheet,
               bRelRow ? iRow + m_iRelativeRowOffset & 0x3fffffff : iRow,
               bRelCol ? iCol + m_iRelativeColOffset & 0x7fff : iCol);
   }

   public void pushRef(SheetImpl sheet, int iRow, int iCol) throws InterruptedException
   {
      // The reference is pushed before the check, so a look-ahead suspends with it already on the
      // stack; bPopValue true makes popLookAhead drop the looked-at cell's calculated value above
      // it.
      this.getPreIncVal().setCell(sheet, iRow, iCol);
      if (m_bLookAheadWhenCalcing)
         checkForwardRef(sheet.getCell(iRow, iCol), true);
   }

    /**
     * Pushes the value of a cell. If look-ahead starts, it returns without pushing, and
     * popLookAhead supplies the value instead: the looked-at cell's calculated result left on the
     * stack, or a copy of its stored value if it was only looked at.
     */
    public void pushRefV(SheetImpl sheet, int iRow, int iCol) throws InterruptedException
    {
       com.f1j.ss.Cell cell = sheet.getCell(iRow, iCol);

       if (m_bLookAheadWhenCalcing)
          if (!checkForwardRef(cell, false))
             return;

       if (cell != null)
       {
          (m_val = m_val.m_next).m_eType = cell.m_eType;

          // Type 2 values need a full copy; for any other type, the type code and m_nNumber are
          // enough.
          if (m_val.m_eType != 2)
             m_val.m_nNumber = cell.m_nNumber;
          else
             m_val.copy(cell);
       }
       else
          (m_val = m_val.m_next).setEmpty();
    }

    /**
     * Runs the forward-reference check on a referenced cell without pushing anything.
     */
    public void checkRef(int iRow, boolean bRelRow, int iCol, boolean bRelCol) throws InterruptedException
    {
          checkForwardRef(m_sheet.getCell(
                      bRelRow ? iRow + m_iRelativeRowOffset & 0x3fffffff : iRow,
                      bRelCol ? iCol + m_iRelativeColOffset & 0x7fff : iCol), true);
    }

    public void checkRef(SheetImpl sheet, int iRow, int iCol) throws InterruptedException
    {
          checkForwardRef(sheet.getCell(iRow, iCol), true);
    }
    
    public void pushRefV(int iRow, boolean bRelRow, int iCol, boolean bRelCol)
                throws InterruptedException
    {
        pushRefV(m_sheet,
                 bRelRow ? iRow + m_iRelativeRowOffset & 0x3fffffff : iRow,
                 bRelCol ? iCol + m_iRelativeColOffset & 0x7fff : iCol);
     }

     /**
      * Value push for a reference that is relative in both coordinates.
      */
     public void pushRefVRel(int iRow, int iCol)
                 throws InterruptedException
     {
        pushRefV(m_sheet, (iRow + m_iRelativeRowOffset & 0x3fffffff), (iCol + m_iRelativeColOffset & 0x7fff));
     }

    /**
     * Advances the seed to seed*16807 mod 2147483647 using Schrage's split: 127773 is
     * 2147483647/16807 and 2836 the remainder, so no intermediate product overflows an int. E.g.
     * seed 1 becomes 16807. The pushed value is the seed times 1/2147483647, which lies strictly
     * between 0 and 1.
     */
    public final void rand()
    {
       int q = m_iSeed / 127773;

       m_iSeed = 16807 * (m_iSeed - q * 127773) - q * 2836;

       // A negative intermediate result is brought back into 1..2147483646 by adding the modulus.
       if (m_iSeed < 0)
          m_iSeed += 2147483647;

       (m_val = m_val.m_next).setValue(4.656612875245797e-10 * (double)m_iSeed);
    }

    /**
     * Combines two area operands on the same sheet into the smallest rectangle covering both, e.g.
     * A1:B2 and C3 give A1:C3. The result goes in the left slot, which becomes the top; with
     * look-ahead on, the whole rectangle is scanned. For other operands the first error is kept,
     * or error code 3 is set.
     */
    public final void range() throws InterruptedException
    {
       Value v2 = m_val;
       Value v1 = m_val = v2.m_prev;
       boolean bAreas = v1.getArea(m_range1) && v2.getArea(m_range2);

       if (bAreas && v1.m_sheet == v2.m_sheet)
       {
          m_range1.union(m_range1, m_range2);
          v1.setRange(v1.m_sheet, m_range1);
          if (m_bLookAheadWhenCalcing)
             checkForwardRefRange(v1.m_sheet, m_range1.getRow1(), m_range1.getCol1(), m_range1.getRow1(), m_range1.getCol1(), m_range1.getRow2(), m_range1.getCol2(), false);
       }
       else
       {
          pop(2);
          if (!v1.isError())
             v1.setError((short) 3);
       }
    }

    /**
     * Maps a positive number to 1 and a negative one to -1; zero is left unchanged.
     */
    public final void sign()
    {
       Value val = getNumber();

       if (val != null && val.m_nNumber != 0.0)
          val.m_nNumber = val.m_nNumber > 0.0 ? 1.0 : -1.0;
    }

    public final void sqrt()
    {
       Value val = getNumber();

       if (val != null)
       {
          double d = val.m_nNumber;
          // Zero, including negative zero, gives positive 0.0; negative numbers give error code 6.
          if (d > 0.0)
             val.m_nNumber = Math.sqrt(d);
          else if (d == 0.0)
             val.m_nNumber = 0.0;
          else
            val.setError((short) 6);
       }
    }

    public final void sub()
    {
       // Left minus right; e.g. 7 and 2 give 5 in the left slot.
       Value value = get2Nums();

       if (value != null)
          value.m_nNumber -= value.m_next.m_nNumber;
    }

    public final void uMinus()
    {
       Value value = getNumber();

       if (value != null)
          value.m_nNumber = -value.m_nNumber;
    }

    /**
     * Appends the right operand's region to the left operand's ranges and leaves the left slot on
     * top. Only the right operand must convert to a region; the left one is not checked here.
     */
    public final void union()
    {
       Value v2 = m_val;
       Value v1 = m_val = m_val.m_prev;
       boolean bOk = v2.getRegion(m_region);

       if (bOk)
          v1.addRanges(m_region);
       else
       {
          pop(2);
          if (!v1.isError())
             v1.setError((short) 3);
       }
    }

    // Evaluator logic flags
    int m_nEvaluatorLogicFlags = 0;
    final static int eEvalNoFlags = 0;
    /**
     * Bit of m_nEvaluatorLogicFlags. When set, the number-list scans skip cells that are not
     * numbers even in Lotus evaluation.
     */
    final static int eLotusConsider0 = 0x01;

    int m_int1;
    int m_int2;
    int m_int3;
    int m_int4;
    int m_int5;
    long m_nLong1;
    double m_nDouble1;
    double m_nDouble2;
    double m_nDouble3;
    double m_nDouble4;
    double m_nDouble5;
    DateTime m_date1;
    DateTime m_date2;
    DateTime m_date3;
    DateTime m_date4;
    DateTime m_date5;
    DateTime m_date6;
    ValueArray m_array1;
    ValueArray m_array2;
    ValueArray m_array3;
    ValueArray m_array4;
    ValueArray m_array5;
    double[] m_dArray1 = null;
    double[] m_dArray2 = null;
    double[] m_dArray3 = null;
    double[] m_dArray4 = null;
    double[] m_dArray5 = null;


    int[] m_irow = null;
    int[] m_jcol = null;
    int[] m_jord = null;
    int m_intArraySizes = 0;

    Region m_region2;
    Database m_db = null;

    ValueArray m_resultArray = new ValueArray();

   // Cached ListArgs functions
   ListArgsFunc m_IMSum = null;
   ListArgsFunc m_IMProduct = null;
   ListArgsFunc m_averageAFunc = null;
   ListArgsFunc m_stdevPAFunc = null;
   ListArgsFunc m_stdevAFunc = null;
   ListArgsFunc m_varPAFunc = null;
   ListArgsFunc m_varAFunc = null;
   ListArgsFunc m_maxAFunc = null;
   ListArgsFunc m_minAFunc = null;
   ListArgsFunc m_modeVectorFunc = null;
   ListArgsFunc m_gcdFunc = null;
   ListArgsFunc m_lcmFunc = null;
   ListArgsFunc m_fvScheduleFunc = null;
   NumberListArgsFunc m_vectorFunc = null;
   NumberListArgsFunc m_avedevFunc = null;
   NumberListArgsFunc m_devsqFunc = null;
   NumberListArgsFunc m_skewFunc = null;
   NumberListArgsFunc m_kurtFunc = null;
   NumberListArgsFunc m_geomeanFunc = null;
   NumberListArgsFunc m_harmeanFunc = null;
   NumberListArgsFunc m_frequencyFunc = null;
   NumberListArgsFunc m_largeFunc = null;
   NumberListArgsFunc m_smallFunc = null;
   NumberListArgsFunc m_ztestFunc = null;
   NumberListArgsFunc m_varFunc = null;
   PWNumberListArgsFunc m_sumx2py2Func = null;
   PWNumberListArgsFunc m_sumx2my2Func = null;
   PWNumberListArgsFunc m_sumxmy2Func = null;
   PWNumberListArgsFunc m_covarFunc = null;
   PWNumberListArgsFunc m_slopeFunc = null;
   PWNumberListArgsFunc m_interceptFunc = null;
   PWNumberListArgsFunc m_forecastFunc = null;
   PWNumberListArgsFunc m_pearsonFunc = null;
   PWNumberListArgsFunc m_rsqFunc = null;
   PWNumberListArgsFunc m_steyxFunc = null;
   PWNumberListArgsFunc m_chitestFunc = null;

   DateTime m_date;

   StringParser m_stringParser;
   ReferenceParser m_referenceParser;
   BookIterator m_bookIterator;

   ValueCriteria m_valueCriteria;
   ValueFormat m_valFormat;
   FormatBuffer m_formatBuffer;

   /**
    * Shared scratch areas for iSect and range, as m_region is for union; nothing else in this
    * class writes them between those calls.
    */
   TArea m_range1;
   TArea m_range2;
   Region m_region;
   ValueArray m_array;

   Value m_firstVal;

   FuncContext m_addinFuncContext;

   CharBuffer m_cb;
   CharBuffer[]   m_ROBufs;
   com.f1j.util.Value[]       m_mems;
   IndexExtension indexExtension;

   // Random number seed
   private int m_iSeed;

   /**
    * Top of the stack of suspended formulas: lookAhead pushes, and popLookAhead pops and resumes
    * the most recent first.
    */
   LookAheadInfo m_firstLookAheadInfo;
   /**
    * Free list of LookAheadInfo records, so a look-ahead allocates only when the list is empty.
    */
   LookAheadInfo m_unusedLookAheadInfos;

   /**
    * Top of the chain of defined-name frames being evaluated. lookAhead saves and clears it, so
    * each suspended formula keeps its own chain.
    */
   DefinedNameInfo m_firstDefinedNameInfo;
   DefinedNameInfo m_unusedDefinedNameInfos;

    static long m_iReusedDefinedNameValue;
    static long m_iCalcedDefinedName;
    static long m_iLookedAhead;
    static long m_iLookedWithoutCalc;
    static long m_iLookedWithCalc;
    static long m_iCalced;

   /**
    * Argument count reported to add-ins through getArgumentCount.
    */
   public  int m_iArgumentCount;


   //------------------------------------------------------------------------
   // getNow()
   //------------------------------------------------------------------------
   double getNow()
   {
      // The clock reading is cached in the shared RelatedBooks and refreshed once per recalc
      // change count, so every call within one recalc returns the same number.
      RelatedBooks relatedBooks = m_relatedBooks;

      // Read the clock only once per recalc
      if (relatedBooks.m_iNowLastChangeCount != m_iCalcChangeCount)
      {
         relatedBooks.m_now.getDateTime(m_calcEngine.m_group);
         relatedBooks.m_now.dateTimeToNumber();
         relatedBooks.m_dNow = relatedBooks.m_now.m_nNumber;
         relatedBooks.m_iNowLastChangeCount = m_iCalcChangeCount;
      }

      return relatedBooks.m_dNow;
   }


   //------------------------------------------------------------------------
   // getToday()
   //------------------------------------------------------------------------
   double getToday()
   {
      // The date part comes from m_now after getNow refreshes it. getNow must run first:
      // dateToNumber then overwrites m_now's number, which m_dNow has already saved.
      RelatedBooks relatedBooks = m_relatedBooks;

      if (relatedBooks.m_iTodayLastChangeCount != m_iCalcChangeCount)
      {
         getNow();
         relatedBooks.m_now.dateToNumber();
         relatedBooks.m_dToday = relatedBooks.m_now.m_nNumber;
         relatedBooks.m_iTodayLastChangeCount = m_iCalcChangeCount;
      }

      return relatedBooks.m_dToday;
   }


   //------------------------------------------------------------------------
   // checkStackSize()
   //------------------------------------------------------------------------
   final void checkStackSize()
   {
      // Called before a new formula, name or nested frame starts. It keeps at least 50 free slots
      // above the top, so tokens can push without bounds checks.
      if (m_val.m_nVal + 50 > m_iStackSize)
         growStack();
   }


   //------------------------------------------------------------------------
   // growStack()
   //------------------------------------------------------------------------
   void growStack()
   {
      // The stack grows by half, or to the top index plus 50 if that is larger; e.g. 100 slots
      // grow to 150. The new slots are linked after the old last slot, so walks through m_next
      // continue past the old end.
      int iNewSize = m_iStackSize + m_iStackSize / 2;

      if (m_val.m_nVal + 50 > iNewSize)
         iNewSize = m_val.m_nVal + 50;

      Value[] vals = new Value[iNewSize];
      System.arraycopy(m_vals, 0, vals, 0, m_iStackSize);

      Value prev = vals[m_iStackSize - 1];

      for (int i = m_iStackSize; i < iNewSize; ++i)
      {
         Value val = vals[i] = new Value(this, m_calcEngine.m_group);

         // The index is stored as a short, so stack positions must stay within the short range.
         val.m_nVal = (short)i;
         if (i > m_iStackSize)
            prev.m_next = val;
         val.m_prev = prev;
         prev = val;
      }

      // The old last slot's m_next ended the chain; here it is pointed at the first new slot.
      vals[m_iStackSize - 1].m_next = vals[m_iStackSize];
      m_vals = vals;
      m_iStackSize = iNewSize;
   }


   //------------------------------------------------------------------------
   // Evaluator( CalcEngine calcEngine )
   //------------------------------------------------------------------------
   Evaluator(CalcEngine calcEngine)
   {
      // Builds the value stack as 100 linked slots below a head slot m_firstVal, allocates the
      // scratch objects reused across evaluations, and seeds the random generator.
      m_calcEngine = calcEngine;
      bli = m_calcEngine.m_group.getBasicLocaleInfo();
      int i;
      // Make The Value Stack
      final int iInitStack = 100;

      m_firstVal = m_val = new Value(this, m_calcEngine.m_group);
      // Index -1 marks the base below slot 0. evaluate() resets m_val here after each top-level
      // cell, so the next first push lands in slot 0.
      m_firstVal.m_nVal = -1;

      Value[] vals = new Value[iInitStack];
      Value prev = m_firstVal;

      for (i = 0; i < vals.length; ++i)
      {
         Value val = new Value(this, m_calcEngine.m_group);

         prev.m_next = val;
         vals[i] = val;
         val.m_nVal = (short)i;
         val.m_prev = prev;
         prev = val;
      }

      // m_saveVals is a separate linked chain of the same size; its head slot is not kept.
      Value[] saveVals = new Value[iInitStack];
      Value savePrev = new Value(this, m_calcEngine.m_group);

      for (i = 0; i < saveVals.length; ++i)
      {
         Value val = new Value(this, m_calcEngine.m_group);

         savePrev.m_next = val;
         saveVals[i] = val;
         val.m_nVal = (short)i;
         val.m_prev = savePrev;
         savePrev = val;
      }

      m_vals = vals;
      m_iStackSize = vals.length;
      m_saveVals = saveVals;

      m_date = new DateTime();
      m_date1 = new DateTime();
      m_date2 = new DateTime();
      m_date3 = new DateTime();
      m_date4 = new DateTime();
      m_date5 = new DateTime();
      m_date6 = new DateTime();

      m_array1 = new ValueArray();
      m_array2 = new ValueArray();
      m_array3 = new ValueArray();
      m_array4 = new ValueArray();
      m_array5 = new ValueArray();

      m_stringParser = new StringParser(m_calcEngine.m_group);
      m_referenceParser = new ReferenceParser();
      m_bookIterator = new BookIterator();

      m_valueCriteria = new ValueCriteria(m_calcEngine.m_group);
      m_valFormat = new ValueFormat();
      m_formatBuffer = new FormatBuffer();

      m_range1 = new TArea();
      m_range2 = new TArea();
      m_region = new Region();
      m_region2 = new Region();
      m_array = new ValueArray();

      // The clock-based seed is forced odd, so it is never zero; a zero seed would keep every
      // later value at zero.
      m_iSeed = Math.abs((int)System.currentTimeMillis()) | 1;

      rand();
   }

    /**
     * Copying is not supported; both Mutable methods throw.
     */
    public Mutable newInstance(CopyInfo info)
    { throw new UnsupportedOperationException();
    }

    public void copy(Const from, CopyInfo info)
    { throw new UnsupportedOperationException();
    }

    /**
     * Returns the live stack array itself.
     */
    final Value [] getCellValues()
    {
       return m_vals;
    }


   //------------------------------------------------------------------------
   // finishRecalc()
   //------------------------------------------------------------------------
   void finishRecalc()
   {
      // Drops the per-recalc references to the book, cells, tokens and shared state.
      // m_relatedBooks in particular must be set again before the next evaluation.
      m_book = null;
      m_sheet = null;
      m_nextCell = null;
      m_calcCell = null;
      m_lookToken = null;
      m_calcToken = null;
      m_relatedBooks = null;
      m_referenceParser.clear();
   }


   /**
    * Saved state of a formula suspended by lookAhead. The area fields record where a range scan
    * stopped so popLookAhead can resume it, and m_areaSheet null means there is no scan to resume.
    */
   static class LookAheadInfo
   {
      Cell     m_calcCell;
      int      m_iRelativeRowOffset;
      int      m_iRelativeColOffset;
      int      m_iMaxChangeCount;
      boolean  m_bCircular;
      boolean  m_bLooking;
      com.f1j.ss.Cell m_lookedAtCell;
      DefinedNameInfo m_firstDefinedNameInfo;
      Token    m_calcToken;
      Token    m_lookToken;

      boolean  m_bLookAheadWhenCalcing;
      boolean  m_bPopValue;

      SheetImpl  m_areaSheet;
      int      m_iAreaRow;
      int      m_iAreaCol;
      int      m_iAreaRow1;
      int      m_iAreaCol1;
      int      m_iAreaRow2;
      int      m_iAreaCol2;
      boolean  m_bAreaFoundNullCell;
      int     m_iAreaSheet1;
      int      m_iAreaSheet2;

      LookAheadInfo m_next;
   }


   /**
    * Saved caller state while a defined name's formula runs; popDefinedName restores it after
    * storing the name's value.
    */
   static class DefinedNameInfo
   {
      DefinedName   m_definedName;
      boolean          m_bIsValueOperand;
      boolean          m_bLookAheadWhenCalcing;

      Token             m_calcToken;
      Token             m_lookToken;
      boolean          m_bLooking;
      int             m_iMaxChangeCount;

      SheetImpl          m_sheet;

      DefinedNameInfo   m_next;
   }


   /**
    * Suspends the current formula so a referenced formula cell is handled first. The state is
    * saved on a LookAheadInfo pushed onto m_firstLookAheadInfo, and startFormulaCell sets up the
    * looked-at cell's tokens for evaluate() to run. bPopValue true makes popLookAhead drop that
    * cell's calculated value. False leaves it as the reference's result, or pushes the stored
    * value when the cell was only looked at.
    */
   final void lookAhead(Cell lookedAtCell, boolean bPopValue) throws InterruptedException
   {
      LookAheadInfo lookAheadInfo;

      if ((lookAheadInfo = m_unusedLookAheadInfos) != null)
         m_unusedLookAheadInfos = lookAheadInfo.m_next;
      else
         lookAheadInfo = new LookAheadInfo();

      lookAheadInfo.m_calcCell = m_calcCell;
      lookAheadInfo.m_iRelativeRowOffset = m_iRelativeRowOffset;
      lookAheadInfo.m_iRelativeColOffset = m_iRelativeColOffset;
      lookAheadInfo.m_iMaxChangeCount = m_iMaxChangeCount;
      lookAheadInfo.m_bCircular = m_bCircular;
      lookAheadInfo.m_lookedAtCell = lookedAtCell;
      lookAheadInfo.m_firstDefinedNameInfo = m_firstDefinedNameInfo;

      // The looked-at formula starts with an empty defined-name chain, so unwinding its names
      // stops at the suspended formula's frames.
      m_firstDefinedNameInfo = null;

      lookAheadInfo.m_calcToken = m_calcToken;
      lookAheadInfo.m_lookToken = m_lookToken;
      lookAheadInfo.m_bLooking = m_bLooking;
      lookAheadInfo.m_bLookAheadWhenCalcing = m_bLookAheadWhenCalcing;
      lookAheadInfo.m_bPopValue = bPopValue;

      lookAheadInfo.m_next = m_firstLookAheadInfo;
      m_firstLookAheadInfo = lookAheadInfo;

      m_calcCell = lookedAtCell;

      startFormulaCell();
      checkStackSize();
   }


   /**
    * Top-level recalc loop over the cell chain starting at m_nextCell. Cells already checked in
    * this recalc, e.g. through an earlier look-ahead, are skipped. Each remaining cell is started
    * in look or calculate mode, and evaluate() runs it, plus any look-aheads it triggers, to
    * completion.
    */
   void evaluateCells() throws InterruptedException
   {
      // Each cell starts with an empty stack; names evaluated during the pass get look-ahead on.
      m_val = m_firstVal;
      m_bDefaultLookAheadWhenCalcing = true;

      while (m_nextCell != null)
      {
         if (m_bAllowInterrupts)
            m_calcEngine.m_group.checkForInterrupt();

         Cell calcCell = m_calcCell = m_nextCell;

         m_nextCell = calcCell.m_next;
         if (calcCell.getLastChangeCountChecked() >= m_iCalcChangeCount)
            continue;

         // Busy marks the cell as in progress, so a reference back to it from a looked-at cell is
         // treated as circular.
         calcCell.setBusy();
         m_bCircular = calcCell.isCircular();
         m_iMaxChangeCount = calcCell.getLastChangeCount();
         m_iRelativeRowOffset = calcCell.m_iRow;
         m_iRelativeColOffset = calcCell.m_iCol;
         m_book = (m_sheet = calcCell.m_sheet).m_book;

         Formula formula = calcCell.m_formula;

         // With none of the 0x6001 flag bits set and a stored change count other than 65535, the
         // formula is only looked at: its references are checked, and evaluate() calculates it
         // only if an input changed after it did. In every other case the formula is calculated in
         // full with look-ahead on.
         if ((formula.m_iFlags & 0x6001) == 0)
         {
            if (m_iMaxChangeCount != 65535)
            {
               m_bLooking = true;
               (m_lookToken = formula.m_firstToken).look(this);
            }
            else
            {
               // A stored count of 65535 forces calculation, and the cell takes
               // m_iChangeCountForForcedRecalc as its change count.
               calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
               m_bLookAheadWhenCalcing = true;
               (m_calcToken = formula.m_firstToken).evaluate(this);
            }
         }
         else
         {
            if (m_iMaxChangeCount == 65535)
               calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);

            // Flag bit 1 sets the count to the current recalc's, so the cell is recorded as
            // changed in this recalc whatever its inputs.
            if ((formula.m_iFlags & 1) != 0)
               m_iMaxChangeCount = m_iCalcChangeCount;

            m_bLookAheadWhenCalcing = true;
            (m_calcToken = formula.m_firstToken).evaluate(this);
         }

         evaluate();
      }
   }


   /**
    * Calculates one cell at once, without look-ahead or interrupts; an InterruptedException ends
    * it quietly.
    */
   void evaluateCell(Cell calcCell)
   {
      m_val = m_firstVal;
      m_bLookAheadWhenCalcing = false;
      m_bDefaultLookAheadWhenCalcing = false;

      m_bCircular = false;
      m_bAllowInterrupts = false;
      m_nextCell = null;
      m_calcCell = calcCell;
      calcCell.setBusy();

      m_iRelativeRowOffset = calcCell.m_iRow;
      m_iRelativeColOffset = calcCell.m_iCol;
      m_book = (m_sheet = calcCell.m_sheet).m_book;

      try
      {
         (m_calcToken = calcCell.m_formula.m_firstToken).evaluate(this);

         evaluate();
      }
      catch (InterruptedException e)
      {
      }

      // Ensure this cell will be recalculated when the time is right
      calcCell.setLastChangeCount(65535);
      // Clearing the checked count makes the next recalc treat the cell as unchecked.
      calcCell.setLastChangeCountChecked((char)0);
   }


   /**
    * Prepares m_calcCell for evaluate() with the same look-or-calculate choice as evaluateCells,
    * but only sets the token pointers instead of running them; lookAhead uses it after switching
    * cells. In look mode, m_bLookAheadWhenCalcing is left as it was.
    */
   final void startFormulaCell() throws InterruptedException
   {
      m_calcCell.setBusy();
      m_bCircular = m_calcCell.isCircular();
      m_iMaxChangeCount = m_calcCell.getLastChangeCount();
      m_iRelativeRowOffset = m_calcCell.m_iRow;
      m_iRelativeColOffset = m_calcCell.m_iCol;
      m_book = (m_sheet = m_calcCell.m_sheet).m_book;

      Formula formula = m_calcCell.m_formula;

      if ((formula.m_iFlags & 0x6001) == 0)
      {
         if (m_iMaxChangeCount != 65535)
         {
            m_lookToken = formula.m_firstToken;
            m_calcToken = null;
            m_bLooking = true;
         }
         else
         {
            m_calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);
            m_calcToken = formula.m_firstToken;
            m_lookToken = null;
            m_bLooking = false;
            m_bLookAheadWhenCalcing = true;
         }
      }
      else
      {
         if (m_iMaxChangeCount == 65535)
            m_calcCell.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);

         if ((formula.m_iFlags & 1) != 0)
            m_iMaxChangeCount = m_iCalcChangeCount;

         m_calcToken = formula.m_firstToken;
         m_lookToken = null;
         m_bLooking = false;
         m_bLookAheadWhenCalcing = true;
      }
   }


   /**
    * Starts a defined name's formula as a nested frame on the given sheet. A name already checked
    * in this recalc reuses its stored value, pushed only in calculate mode, and contributes its
    * change count.
    */
   final void startFormula(DefinedName definedName, SheetImpl sheet, boolean bIsValueOperand)
   {
      if (definedName.getLastChangeCountChecked() >= m_iCalcChangeCount)
      {
         if (!m_bLooking)
            (m_val = m_val.m_next).copy((Value) definedName.m_value);

         if (definedName.getLastChangeCount() > m_iMaxChangeCount)
            m_iMaxChangeCount = definedName.getLastChangeCount();

         return;
      }

      DefinedNameInfo definedNameInfo;

      // Frames are taken from the free list when it has one.
      if ((definedNameInfo = m_unusedDefinedNameInfos) != null)
         m_unusedDefinedNameInfos = definedNameInfo.m_next;
      else
         definedNameInfo = new DefinedNameInfo();

      definedNameInfo.m_definedName = definedName;
      definedNameInfo.m_bIsValueOperand = bIsValueOperand;
      definedNameInfo.m_calcToken = m_calcToken;
      definedNameInfo.m_lookToken = m_lookToken;
      definedNameInfo.m_bLooking = m_bLooking;
      definedNameInfo.m_bLookAheadWhenCalcing = m_bLookAheadWhenCalcing;
      definedNameInfo.m_iMaxChangeCount = m_iMaxChangeCount;
      definedNameInfo.m_sheet = m_sheet;

      // The name starts with its own change count, where 65535 again forces recalculation;
      // popDefinedName later restores the caller's count as a maximum.
      m_iMaxChangeCount = definedName.getLastChangeCount();
      if (m_iMaxChangeCount == 65535)
         definedName.setLastChangeCount(m_iMaxChangeCount = m_iChangeCountForForcedRecalc);

      Formula formula = (Formula) definedName.getFormula();

      if ((formula.m_iFlags & 1) != 0)
         m_iMaxChangeCount = m_iCalcChangeCount;

      m_book = (m_sheet = sheet).m_book;
      m_calcToken = formula.m_firstToken;

      m_lookToken = null;
      // The name's formula is always calculated, even when the caller is only looking;
      // popDefinedName drops the pushed value again if the caller was looking.
      m_bLooking = false;
      m_bLookAheadWhenCalcing = m_bDefaultLookAheadWhenCalcing;

      definedNameInfo.m_next = m_firstDefinedNameInfo;
      m_firstDefinedNameInfo = definedNameInfo;

      checkStackSize();
   }


   /**
    * Finishes a looked-at cell and resumes the formula that was waiting on it.
    */
   final void popLookAhead() throws InterruptedException
   {
      LookAheadInfo lookAheadInfo = m_firstLookAheadInfo;

      // If the finished cell is the next one in the chain, evaluateCells moves past it so it is
      // not visited again.
      if (m_calcCell == m_nextCell)
         m_nextCell = m_calcCell.m_next;

      // The finished cell moves to formula list 2 if its change count is at least 2, and to list 1
      // otherwise. When that is the waiting cell's list, it is placed with insertBefore relative
      // to the waiting cell; otherwise it is appended to the list.
      m_relatedBooks.m_formulaCellLists[m_calcCell.getFormulaCellList()].remove(m_calcCell);

      int iFormulaCellList = m_iMaxChangeCount >= 2 ? 2 : 1;

      if (iFormulaCellList == lookAheadInfo.m_calcCell.getFormulaCellList())
         m_relatedBooks.m_formulaCellLists[iFormulaCellList].insertBefore(lookAheadInfo.m_calcCell, m_calcCell);
      else
         m_relatedBooks.m_formulaCellLists[iFormulaCellList].add(m_calcCell);

      m_firstLookAheadInfo = lookAheadInfo.m_next;

      m_calcToken = lookAheadInfo.m_calcToken;
      m_lookToken = lookAheadInfo.m_lookToken;
      m_firstDefinedNameInfo = lookAheadInfo.m_firstDefinedNameInfo;
      m_calcCell = lookAheadInfo.m_calcCell;
      // A suspended formula that was circular stays circular, and because m_bCircular is not
      // reset, the finished cell's circular state carries over too.
      if (lookAheadInfo.m_bCircular)
         m_bCircular = true;

      // m_bLooking still describes the finished cell here. If that cell was calculated, its result
      // sits on top and bPopValue drops it. If it was only looked at and the reference wants a
      // value, the cell's stored value is pushed, fully copied only for type 2.
      if (lookAheadInfo.m_bPopValue)
      {
         if (!m_bLooking)
            m_val = m_val.m_prev;
      }
      else if (m_bLooking)
      {
         com.f1j.ss.Cell lookedAtCell;

         (m_val = m_val.m_next).m_eType = (lookedAtCell = lookAheadInfo.m_lookedAtCell).m_eType;

         if (m_val.m_eType != 2)
            m_val.m_nNumber = lookedAtCell.m_nNumber;
         else
            m_val.copy(lookedAtCell);
   }
      // The waiting formula's look mode is restored only now, because the value handling above
      // needed the finished cell's mode.
      m_bLooking = lookAheadInfo.m_bLooking;

      m_bLookAheadWhenCalcing = lookAheadInfo.m_bLookAheadWhenCalcing;

      // The waiting formula keeps the larger of its own change count and the finished cell's, so a
      // changed input makes it recalculate.
      if (lookAheadInfo.m_iMaxChangeCount > m_iMaxChangeCount)
         m_iMaxChangeCount = lookAheadInfo.m_iMaxChangeCount;

      m_iRelativeRowOffset = lookAheadInfo.m_iRelativeRowOffset;
      m_iRelativeColOffset = lookAheadInfo.m_iRelativeColOffset;
      m_book = (m_sheet = m_calcCell.m_sheet).m_book;

      // An interrupted range scan resumes at the cell that triggered the look-ahead; that cell is
      // now checked, so its change count is counted. For 3D ranges the scan then moves on through
      // the following sheet indexes up to m_iAreaSheet2, unless it suspends again, which pushes a
      // new record.
      if (lookAheadInfo.m_areaSheet != null)
      {
         while (checkForwardRefRange(lookAheadInfo.m_areaSheet, lookAheadInfo.m_iAreaRow, lookAheadInfo.m_iAreaCol, lookAheadInfo.m_iAreaRow1, lookAheadInfo.m_iAreaCol1, lookAheadInfo.m_iAreaRow2, lookAheadInfo.m_iAreaCol2, lookAheadInfo.m_bAreaFoundNullCell))
         {
            if (++lookAheadInfo.m_iAreaSheet1 <= lookAheadInfo.m_iAreaSheet2)
               lookAheadInfo.m_areaSheet = lookAheadInfo.m_areaSheet.m_book.getSheetImpl(lookAheadInfo.m_iAreaSheet1);
            else
            {
               lookAheadInfo.m_areaSheet = null;
               break;
            }
         }

         // Clearing m_areaSheet lets this record be reused for a plain cell look-ahead without
         // resuming a stale scan.
         lookAheadInfo.m_areaSheet = null;
   }

      lookAheadInfo.m_next = m_unusedLookAheadInfos;
      m_unusedLookAheadInfos = lookAheadInfo;
   }

    /**
     * Pushes an error value with the given code.
     */
    public void evaluate(short iErrorXLCode)
    {
        getPreIncVal().setError(iErrorXLCode);
    }

    /**
     * Calculates a formula in a nested context, on the given sheet with the given relative offsets
     * and with look-ahead off, leaving its result as one new value on top of the stack. The
     * caller's token, sheet, offsets and look-ahead settings are saved and restored. The loop
     * below unwinds only the defined-name frames pushed during this call and leaves the caller's
     * frames alone.
     */
    public void evaluate(Formula formula, SheetImpl sheetImpl, int iRelativeRowOffset, int iRelativeColOffset) throws InterruptedException
    {
        checkStackSize();

        // Save State
        BookImpl savedBook = m_book;
        SheetImpl savedSheetImpl = m_sheet;
        int savedRelativeRowOffset = m_iRelativeRowOffset;
        int savedRelativeColOffset = m_iRelativeColOffset;
        boolean savedLookAheadWhenCalcing = m_bLookAheadWhenCalcing;
        boolean savedDefaultLookAheadWhenCalcing = m_bDefaultLookAheadWhenCalcing;
        Token calcToken = m_calcToken;
        // The head of the caller's name chain marks where unwinding stops.
        DefinedNameInfo savedFirstDefinedNameInfo = m_firstDefinedNameInfo;

        // Set
        m_book  = (m_sheet = sheetImpl).m_book;
        m_iRelativeRowOffset = iRelativeRowOffset;
        m_iRelativeColOffset = iRelativeColOffset;

        m_bLooking = false;
        m_bDefaultLookAheadWhenCalcing = m_bLookAheadWhenCalcing = false;
        m_lookToken = null;
        (m_calcToken = formula.m_firstToken).evaluate(this);

        // Runs tokens and unwinds the defined-name frames pushed by this call until both are exhausted.
        while (true)
        {
            while (m_calcToken != null)
                m_calcToken.evaluate(this);

            if (m_firstDefinedNameInfo == savedFirstDefinedNameInfo)
            {
                break;
            }

            popDefinedName();
    }

        // Restore
        m_calcToken = calcToken;
        m_bDefaultLookAheadWhenCalcing = savedDefaultLookAheadWhenCalcing;
        m_bLookAheadWhenCalcing = savedLookAheadWhenCalcing;
        m_iRelativeColOffset = savedRelativeColOffset;
        m_iRelativeRowOffset = savedRelativeRowOffset;
        m_sheet = savedSheetImpl;
        m_book = savedBook;
    }

    String formatRef(Cell cell)
    {
        return null;
    }

    static final boolean isTraceTokens()
    {

        return false;
    }

   /**
    * Runs the current formula to its end, then the formulas waiting on it, until the top-level
    * cell is done. Each pass of the loop runs calculate tokens, then look tokens, then unwinds one
    * defined name. Only when all three are exhausted does it finish the formula, and then it
    * either returns (no look-ahead pending) or calls popLookAhead and continues with the resumed
    * formula.
    */
   void evaluate() throws InterruptedException
   {
      while (true)
      {
         while (m_calcToken != null)
            m_calcToken.evaluate(this);

         // A look token can switch the formula to calculate mode by setting m_calcToken; the loop
         // then goes back to run it.
         if (m_lookToken != null)
         {
            do {
               m_lookToken.look(this);
            } while (m_lookToken != null);

            if (m_calcToken != null)
               continue;
         }

         if (m_firstDefinedNameInfo != null)
         {
            popDefinedName();
            continue;
         }

         Value val = m_val;

         if (m_bLooking)
         {
            // A dependency changed, so calculate the formula after all
            if (m_iMaxChangeCount > m_calcCell.getLastChangeCount())
            {
               // The dependencies were already checked while looking, so the recalculation runs
               // without look-ahead.
               m_bLookAheadWhenCalcing = false;
               m_bLooking = false;
               (m_calcToken = m_calcCell.m_formula.m_firstToken).evaluate(this);
               continue;
            }

            // A looked-at formula whose inputs did not change keeps its stored value and pushes
            // nothing. It is only marked circular if needed, checked, and no longer busy.
            if (m_bCircular)
               m_calcCell.setCircular();

            m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
            m_calcCell.resetBusy();

            if (m_firstLookAheadInfo == null)
            {
               m_bLooking = false;

               return;
            }

            popLookAhead();
            continue;
         }

         // The result is the current top: it is turned into a plain value, and an empty result is
         // stored as zero.
         val.checkValue(this);

         if (val.isEmpty())
            val.setZero();

         if (val.isNumber())
         {
            // With precision as displayed, the number is rounded by the cell's format before it is
            // stored.
            if (this.m_book.m_bPrecisionAsDisplayed)
                m_calcCell.getValueFormat().setPrecisionAsDisplayed(m_calcEngine.m_group, val);

            if (m_bCircular)
            {
               m_calcCell.setCircular();

               // While iterating, another pass is requested when a circular cell moved by more
               // than the book's maximum change and iterations remain, or when its previous value
               // was not a number. E.g. going from 10 to 10.0005 with a maximum change of 0.001
               // requests no further pass.
               if (m_book.m_bIteration && !m_relatedBooks.m_bIterateAgain)
               {
                  if (m_calcCell.isNumber())
                  {
                     double nDiff = val.m_nNumber - m_calcCell.m_nNumber;

                     if (nDiff < 0.0)
                        nDiff = -nDiff;

                     if (nDiff > m_book.m_nMaxChange && m_relatedBooks.m_iCurIteration < m_book.m_nMaxIterations)
                        m_relatedBooks.m_bIterateAgain = true;
                  }
                  else
                     m_relatedBooks.m_bIterateAgain = true;
               }
            }

            // Numbers are stored straight into the cell; other results go through setRecalcValue.
            m_calcCell.m_eType = 1;
            m_calcCell.m_nNumber = val.m_nNumber;
         }
         else
         {
            if (m_bCircular)
               m_calcCell.setCircular();

            m_calcCell.setRecalcValue(val);
         }

         // The cell records the newest input change count and that it was checked in this recalc.
         m_calcCell.setLastChangeCount(m_iMaxChangeCount);
         m_calcCell.setLastChangeCountChecked(m_iCalcChangeCount);
         m_calcCell.resetBusy();

         if (m_firstLookAheadInfo == null)
         {
            // At top level, a cell in formula list 1 whose change count reached 2 or more is
            // removed from m_stableFormulaCells and added to m_variableFormulaCells.
            if (m_calcCell.getFormulaCellList() == 1 && m_iMaxChangeCount >= 2)
            {
               m_relatedBooks.m_stableFormulaCells.remove(m_calcCell);
               m_relatedBooks.m_variableFormulaCells.add(m_calcCell);
            }

            // Resets the stack to its base for the next cell.
            m_val = m_firstVal;
            return;
         }

         popLookAhead();
      }
   }


   //------------------------------------------------------------------------
   // isBusy()
   //------------------------------------------------------------------------
   boolean isBusy(DefinedName definedName)
   {
      // True when the name has a frame on the current defined-name chain, meaning its formula is
      // being evaluated further down this chain.
      for (DefinedNameInfo definedNameInfo = m_firstDefinedNameInfo; definedNameInfo != null; definedNameInfo = definedNameInfo.m_next)
      {
         if (definedNameInfo.m_definedName == definedName)
            return true;
      }

      return false;
   }


   //------------------------------------------------------------------------
   // popDefinedName()
   //------------------------------------------------------------------------
   void popDefinedName()
   {
      // Ends the innermost defined name's frame. The result on top is stored as the name's value,
      // unless the name has no value holder or the calculation is circular. The caller's tokens,
      // mode, sheet and look-ahead setting are then restored.
      DefinedNameInfo definedNameInfo = m_firstDefinedNameInfo;
      DefinedName definedName = definedNameInfo.m_definedName;

      m_firstDefinedNameInfo = definedNameInfo.m_next;

      if (definedName.m_value != null && !m_bCircular)
      {
         ((Value) definedName.m_value).copy(m_val);

         // Change counts are stored as chars, which keeps their low 16 bits.
         definedName.setLastChangeCount((char) m_iMaxChangeCount);
         definedName.setLastChangeCountChecked((char) m_iCalcChangeCount);
      }

      m_calcToken = definedNameInfo.m_calcToken;
      m_bLookAheadWhenCalcing = definedNameInfo.m_bLookAheadWhenCalcing;
      m_lookToken = definedNameInfo.m_lookToken;
      m_bLooking = definedNameInfo.m_bLooking;

      // The caller's change count is kept if it is larger, so the name's inputs can only raise it.
      if (definedNameInfo.m_iMaxChangeCount > m_iMaxChangeCount)
         m_iMaxChangeCount = definedNameInfo.m_iMaxChangeCount;


      m_book = (m_sheet = definedNameInfo.m_sheet).m_book;

      // If the restored caller is looking, the name's result is removed from the stack, matching
      // the cached path in startFormula, which pushes nothing while looking. Otherwise a value
      // operand is passed through checkValue.
      if (!m_bLooking)
      {
         if (definedNameInfo.m_bIsValueOperand)
            m_val.checkValue(this);
      }
      else
         m_val = m_val.m_prev;

      definedNameInfo.m_next = m_unusedDefinedNameInfos;
      m_unusedDefinedNameInfos = definedNameInfo;
   }


   /**
    * Checks the top two values, moves the top down to the left one, and returns true only if
    * neither is an error. An error in the right operand alone is copied into the left; an error in
    * the left is kept.
    */
   boolean check2Values()
   {
      Value val = m_val;

      m_val.checkValue(this);
      m_val = m_val.m_prev;
      m_val.checkValue(this);

      if (!m_val.isError())
      {
         if (!val.isError())
            return true;

         m_val.copy(val);
      }

      return false;
   }


   /**
    * Index-based form: checks m_vals[iStartVal] and the next slot into m_val1 and m_val2. When
    * only the second fails, its error is copied into the first. The top does not move.
    */
   boolean check2Values(int iStartVal)
   {
      m_val1 = m_vals[iStartVal];
      m_val1.checkValue(this);


      m_val2 = m_vals[iStartVal + 1];
      m_val2.checkValue(this);


      if (!m_val1.isError())
      {
         if (!m_val2.isError())
            return true;

         m_val1.copy(m_val2);
      }

      return false;
   }

   /**
    * Converts m_vals[iStartVal] and the next slot to numbers. If the second fails after the first
    * succeeds, its error is copied into the first; if the first fails, m_val2 is not updated.
    */
   boolean check2Numbers(int iStartVal)
   {
      m_val1 = m_vals[iStartVal];

      if (m_val1.checkNumber(this))
      {
         m_val2 = m_vals[iStartVal + 1];
         if (m_val2.checkNumber(this))
         {
            return true;
         }
         m_val1.copy(m_val2);
      }

      return false;
   }


   /**
    * Converts iNumArgs consecutive values to numbers and stops at the first failure. pop(iNumArgs,
    * iStartVal) then spreads the errors downward, so the first slot, which receives the function's
    * result, holds an error.
    */
   boolean checkNumbers(int iNumArgs, int iStartVal)
   {
      for (int i = 0; i < iNumArgs; ++i)
      {
         Value val = m_vals[iStartVal + i];

         if (!val.checkNumber(this))
         {
            pop(iNumArgs, iStartVal);
            return false;
         }
      }

      return true;
   }


   /**
    * Same as checkNumbers, with text conversion.
    */
   boolean checkTexts(int iNumArgs, int iStartVal)
   {
      for (int i = 0; i < iNumArgs; ++i)
      {
         Value val = m_vals[iStartVal + i];

         if (!val.checkText(this))
         {
            pop(iNumArgs, iStartVal);
            return false;
         }
      }

      return true;
   }


   /**
    * Scans iNumArgs values upward from the top slot and copies the first error found into the top
    * slot; e.g. with the top fine and the slot above it holding an error, the top takes that
    * error. Nothing changes if there is no error.
    */
   void pop(int iNumArgs)
   {
      Value val = m_val;

      while (true)
      {
         if (val.isError())
         {
            m_val.setError(val.getError());
            return;
         }

         if (--iNumArgs <= 0)
            break;

         val = val.m_next;
      }
   }


   /**
    * Spreads any argument error into the top slot; only when there is none does eError get set
    * there.
    */
   void popAndSetError(int iNumArgs, short eError)
   {
      pop(iNumArgs);

      if (!m_val.isError())
         m_val.setError(eError);
   }


   /**
    * Walks the arguments from last to first. Once an error has been seen, every lower slot down to
    * iStartVal takes the latest error seen, so m_vals[iStartVal] ends with the error of the
    * lowest-indexed failing argument. E.g. slots 10..12 with only 11 holding error A leave 10 and
    * 11 with A and 12 unchanged.
    */
   void pop(int iNumArgs, int iStartVal)
   {
      short eError = 0;

      while (iNumArgs-- > 0)
      {
         Value val = m_vals[iStartVal + iNumArgs];

         if (val.isError())
            eError = val.getError();

         if (eError != 0)
            val.setError(eError);
      }
   }


   /**
    * Same spreading, but places eError in the first slot when no argument is an error.
    */
   void popAndSetError(int iNumArgs, int iStartVal, short eError)
   {
      pop(iNumArgs, iStartVal);

      final Value val = m_vals[iStartVal];
      if (!val.isError())
         val.setError(eError);
   }

    /**
     * Feeds each existing cell of the area to listArgsFunc. It returns false after writing an
     * error into the result slot m_vals[iStartVal]; a null sheet gives error code 4. Rows past the
     * sheet's last row and columns past a row's last cell are clipped and counted as blank, as are
     * missing rows and cells. An error cell stops the scan unless bStringsAreNull is true, in
     * which case it is passed on like any other cell.
     */
    boolean evaluateListArgsFunc(ListArgsFunc listArgsFunc, SheetImpl sheet, int iRow1, int iCol1, int iRow2, int iCol2, int iStartVal, boolean bStringsAreNull)
    {
        if (sheet == null)
        {
            m_vals[iStartVal].setError((short) 4);
            return false;
        }

        if (iRow2 > sheet.getRow2())
        {
            iRow2 = sheet.getRow2();
            m_bBlankCells = true;
        }

        for (int iRow = iRow1; iRow <= iRow2; ++iRow)
        {
            Row row = sheet.m_rows.get(iRow);
            if (row != null)
            {
                int iCol2b = iCol2;

                if (iCol2b > row.getCell2())
                {
                    iCol2b = row.getCell2();
                    m_bBlankCells = true;
                }

                com.f1j.ss.Cell[] cells = row.m_cells;

                for (int iCol = iCol1; iCol <= iCol2b; ++iCol)
                {
                    com.f1j.ss.Cell cell = cells[iCol];
                    if (cell == null)
                    {
                        m_bBlankCells = true;
                    }
                    else
                    {
                        if (cell.isError() && !bStringsAreNull)
                        {
                            m_vals[iStartVal].setError(cell.getError());
                            return false;
                        }

                        listArgsFunc.enum_(m_calcEngine.m_group, cell);
                    }
                }
            }
            else
            {
                m_bBlankCells = true;
            }
        }

        return true;
    }


    /**
     * Runs a list function over iNumArgs arguments starting at m_vals[iStartVal], expanding cell,
     * area, region, 3D and array arguments into their values; finish then writes the result into
     * the first argument slot. The first error stops it and pop spreads that error to the first
     * slot instead. That error is a missing sheet (code 4), or an error value unless
     * bStringsAreNull is true.
     */
    void evaluateListArgsFunc(ListArgsFunc listArgsFunc, int iNumArgs, int iStartVal, boolean bStringsAreNull)
    {
        // Afterwards, m_bBlankCells tells whether any blank cells were among the inputs.
        m_bBlankCells = false;
        listArgsFunc.init();
        for (int i = 0; i < iNumArgs; ++i)
        {
            final Value val = m_vals[iStartVal + i];
            if (val.isCell())
            {
                if (val.m_sheet == null)
                {
                    val.setError((short) 4);
                    pop(iNumArgs, iStartVal);
                    return;
                }


                com.f1j.ss.Cell cell = val.m_sheet.getCell(val.getRow1(), val.getCol1());
                if (cell != null)
                {
                    if (cell.isError() && !bStringsAreNull)
                    {
                        val.setError(cell.getError());
                        pop(iNumArgs, iStartVal);
                        return;
                    }

                    listArgsFunc.enum_(m_calcEngine.m_group, cell);
                } else
                {
                    m_bBlankCells = true;
                }
            }
            else if (val.isArea())
            {
                if (!evaluateListArgsFunc(listArgsFunc, val.m_sheet, val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2(), iStartVal, bStringsAreNull))
                {
                    pop(iNumArgs, iStartVal);
                    return;
                }
            }
            else if (val.isRegion())
            {
                for (int j = 0; j < val.m_region.getAreaCount(); ++j)
                {
                    TArea area = val.m_region.getArea(j);

                    if (!evaluateListArgsFunc(listArgsFunc, val.m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), iStartVal, bStringsAreNull))
                    {
                        pop(iNumArgs, iStartVal);
                        return;
                    }
                }
            }
            else if (val.isArea3d())
            {
                // The same rectangle is scanned on each sheet index from m_nSheet1 to m_nSheet2.
                for (int iSheet = val.m_nSheet1; iSheet <= val.m_nSheet2; ++iSheet)
                {
                    if (!evaluateListArgsFunc(listArgsFunc, val.m_book.getSheetImpl(iSheet), val.m_nRow1, val.m_nCol1, val.m_nRow2, val.m_nCol2, iStartVal, bStringsAreNull))
                    {
                        pop(iNumArgs, iStartVal);
                        return;
                    }
                }
            }
            else if (val.isROArray() || val.isRWArray())
            {
                // Array elements are fed in row by row; an error element is copied into the
                // argument slot before it is spread.
                ValueArray valueArray = val.isROArray() ? val.m_roArray : val.m_rwArray;
                int iRowCount = valueArray.getRowCount();
                int iColCount = valueArray.getColCount();

                for (int iRow = 0; iRow < iRowCount; ++iRow)
                {
                    com.f1j.util.Value[] valArray = valueArray.getRow(iRow);
                    for (int iCol = 0; iCol < iColCount; ++iCol)
                    {
                        com.f1j.util.Value data = valArray[iCol];
                        if (!bStringsAreNull && data.isError())
                        {
                            val.copy(data);
                            pop(iNumArgs, iStartVal);
                            return;
                        }
                         listArgsFunc.enum_(m_calcEngine.m_group, data);
                    }
                }
            }
            else if (!val.isError() || bStringsAreNull)
                listArgsFunc.enum__2(this, val);
            else
            {
                // An error value given directly as an argument ends the function with that error.
                pop(iNumArgs, iStartVal);
                return;
            }
        }

        listArgsFunc.finish(m_vals[iStartVal]);
    }


   /**
    * Feeds only numeric cells of the area to the function, skipping missing rows and cells and
    * clipping to the used part of each row, without any blank tracking. An error cell stops the
    * scan with that error in m_vals[iStartVal]; a null sheet gives error code 4.
    */
   boolean evaluateListArgsFunc(NumberListArgsFunc numberListArgsFunc, SheetImpl sheet,
      int iRow1, int iCol1, int iRow2, int iCol2, int iStartVal)
   {
      if (sheet == null)
      {
         m_vals[iStartVal].setError((short) 4);
         return false;
      }

      if (iRow2 > sheet.getRow2())
         iRow2 = sheet.getRow2();

      for (int iRow = iRow1; iRow <= iRow2; ++iRow)
      {
         Row row = sheet.getRow(iRow);

         if (row == null)
            continue;

         int iCol2b = iCol2;

         if (iCol2b > row.getCell2())
            iCol2b = row.getCell2();

         for (int iCol = iCol1; iCol <= iCol2b; ++iCol)
         {
            com.f1j.ss.Cell cell = row.getCell(iCol);

            if (cell == null)
               continue;

            if (cell.isNumber())
               numberListArgsFunc.enum_(cell.m_nNumber);
            else
            {
               // Cells that are neither numbers nor errors are skipped, except in Lotus evaluation
               // with eLotusConsider0 clear: text then counts as 0, and other cells count as 1
               // when their number is nonzero, else 0. The Lotus flag checked is the current sheet
               // m_sheet's, not the scanned sheet's.
               if (cell.isError())
               {
                  m_vals[iStartVal].setError(cell.getError());
                  return false;
               }
               else if (m_sheet.m_bLotusEvaluation && (this.m_nEvaluatorLogicFlags & Evaluator.eLotusConsider0) == 0)
               {
                  if (cell.isText())
                     numberListArgsFunc.enum_(0.0);
                  else
                     numberListArgsFunc.enum_(cell.m_nNumber != 0.0 ? 1.0 : 0.0);
               }
            }
         }
      }

      return true;
   }


   /**
    * Runs a number list function over the arguments. Numbers from cells, areas, regions, 3D ranges
    * and arrays are fed in, and a direct argument must convert to a number. Referenced text and
    * logical values are skipped outside Lotus evaluation, and array elements that are neither
    * numbers nor errors are always skipped.
    */
   void evaluateListArgsFunc(NumberListArgsFunc numberListArgsFunc, int iNumArgs, int iStartVal)
   {
      numberListArgsFunc.init();
      for (int i = 0; i < iNumArgs; ++i)
      {
         final Value val = m_vals[iStartVal + i];

         if (val.isCell())
         {
            if (val.m_sheet == null)
            {
               val.setError((short) 4);
               pop(iNumArgs, iStartVal);

               return;
            }

            com.f1j.ss.Cell cell = val.m_sheet.getCell(val.getRow1(), val.getCol1());

            if (cell == null)
               continue;

            if (cell.isNumber())
               numberListArgsFunc.enum_(cell.m_nNumber);
            else
            {
               if (cell.isError())
               {
                  val.setError(cell.getError());
                  pop(iNumArgs, iStartVal);

                  return;
               }
               else if (m_sheet.m_bLotusEvaluation && (this.m_nEvaluatorLogicFlags & Evaluator.eLotusConsider0) == 0)
               {
                  if (cell.isText())
                     numberListArgsFunc.enum_(0.0);
                  else
                     numberListArgsFunc.enum_(cell.m_nNumber != 0.0 ? 1.0 : 0.0);
               }
            }
         }
         else if (val.isArea())
         {
            if (!evaluateListArgsFunc(numberListArgsFunc, val.m_sheet, val.getRow1(), val.getCol1(), val.getRow2(), val.getCol2(), iStartVal))
            {
               pop(iNumArgs, iStartVal);

               return;
            }
         }
         else if (val.isRegion())
         {
            for (int j = 0; j < val.m_region.getAreaCount(); ++j)
            {
               TArea area = val.m_region.getArea(j);

               if (!evaluateListArgsFunc(numberListArgsFunc, val.m_region.m_sheet, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), iStartVal))
               {
                  pop(iNumArgs, iStartVal);

                  return;
               }
            }
         }
         else if (val.isNumber())
            numberListArgsFunc.enum_(val.m_nNumber);
         else if (val.isArea3d())
         {
            for (int iSheet = val.m_nSheet1; iSheet <= val.m_nSheet2; ++iSheet)
            {
               if (!evaluateListArgsFunc(numberListArgsFunc, val.m_book.getSheetImpl(iSheet), val.m_nRow1, val.m_nCol1, val.m_nRow2, val.m_nCol2, iStartVal))
               {
                  pop(iNumArgs, iStartVal);

                  return;
               }
            }
         }
         else if (val.isROArray() || val.isRWArray())
         {
            ValueArray valueArray = val.isROArray() ? val.m_roArray : val.m_rwArray;
            int iRowCount = valueArray.getRowCount();
            int iColCount = valueArray.getColCount();

            for (int iRow = 0; iRow < iRowCount; ++iRow)
            {
               com.f1j.util.Value[] valArray = valueArray.getRow(iRow);

               for (int iCol = 0; iCol < iColCount; ++iCol)
               {
                  com.f1j.util.Value data = valArray[iCol];

                  if (data.isNumber())
                     numberListArgsFunc.enum_(data.m_nNumber);
                  else if (data.isError())
                  {
                     val.setError(data.getError());
                     pop(iNumArgs, iStartVal);

                     return;
                  }
               }
            }
         }
         else if (!val.checkNumber(this))
         {
            // A direct argument that cannot become a number gets error code 3, unless it already
            // holds an error; that error becomes the function's result.
            if (!val.isError())
               val.setError((short) 3);

            pop(iNumArgs, iStartVal);

            return;
         }
         else
            numberListArgsFunc.enum_(val.m_nNumber);
      }

      // finish writes the result into the first argument slot.
      numberListArgsFunc.finish(m_vals[iStartVal]);
   }


    /**
     * Arguments are indexed from the current top upward: getArgument(0) is the top slot itself,
     * and higher indexes lie above it.
     */
    public com.f1j.addin.Value getArgument(int iIndex)
    {
        return m_vals[m_val.m_nVal + iIndex];
    }
    public int getArgumentCount()
    {
        return m_iArgumentCount;
    }

    /**
     * Each setReturnValue overload overwrites the current top slot.
     */
    public void setReturnValue(boolean b)
    {
        m_val.setValue(b);
    }

    public void setReturnValue(double d)
    {
        m_val.setValue(d);
    }

    public void setReturnValue(short iErrorCode)
    {
        m_val.setError(iErrorCode);
    }

    public void setReturnValue(String str)
    {
        // Allocates text of exactly the string's length and fills it from the string.
        m_val.makeEmptyText(str.length()).init(str);
    }

    public void setReturnValue(StringBuffer str)
    {
        int iLength = str.length();

        // Copies the characters straight into the text's char array, which is sized to the
        // buffer's length.
        str.getChars(0, iLength, m_val.makeEmptyText(iLength).m_chars, 0);
    }

}
