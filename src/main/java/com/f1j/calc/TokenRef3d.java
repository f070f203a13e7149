/*
 * A single-cell reference reached through an ExternSheet, which names a run of sheets in the
 * SupBook's book. evaluate and look both resolve relative parts against the evaluator's row and
 * column offsets, then push or check one cell when both sheet indexes are equal, or that cell
 * across the sheet run when they differ. A missing book or a negative sheet index sets an error on
 * evaluation and does nothing on look. m_bValue caches the operand kind and is refreshed whenever
 * the operand type changes.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.Helpers;
import com.f1j.ss.SheetImpl;

public class TokenRef3d extends Token3d
{
  public short     m_iCol;                  // column index
  public int       m_iRow;                  // row index
  public boolean   m_bRowRelative;		     // is row relative
  public boolean   m_bColRelative;		     // is column relative
  /**
   * Cache of isValueOperand(), used by evaluate to choose between pushRefV and pushRef for a
   * single sheet.
   */
  public boolean   m_bValue;			         // is value operand

  public TokenRef3d(ExternSheet externSheet, int row, int col, boolean bRowRel, boolean bColRel, 
      short eToken, int oper)
  {
    super(externSheet, eToken, oper);

    m_iRow          = row;
    m_iCol          = (short) col;
    m_bRowRelative  = bRowRel;
    m_bColRelative  = bColRel;
    m_bValue        = isValueOperand();
  }
  
  public Token clone(CopyInfo info)
	{
    return new TokenRef3d(copyExternSheet(info), m_iRow, (int) m_iCol, m_bRowRelative, m_bColRelative, 
      getToken(), getAttributes());
	}

  public boolean equals(Token obj)
  {
    if (!super.equals(obj))
      return false;

    TokenRef3d that = (TokenRef3d) obj;
    return (m_iRow == that.m_iRow && m_iCol == that.m_iCol &&
      m_bRowRelative == that.m_bRowRelative && m_bColRelative == that.m_bColRelative);
  }


  public int getCol1() {return m_iCol;}

  public int getRow1() {return m_iRow;}

  public boolean isRow1Relative() {return m_bRowRelative;}

  public boolean isCol1Relative() {return m_bColRelative;}

  BookImpl getBook()
  {
    return m_externSheet.m_supBook.m_book;
  }
  
  ExternSheet getExternSheet()
  {
    return m_externSheet;
  }

  public void evaluate(Evaluator evaluator) throws InterruptedException
  {
    evaluator.m_calcToken = m_next;
        
    BookImpl book = m_externSheet.m_supBook.m_book;                            
    
    if(book != null)
    {
      // Relative parts wrap the same way as in unparse; e.g. a column of 0x7fff with offset 10
      // gives (0x7fff + 10) & 0x7fff = 9.
      int row = m_bRowRelative? (m_iRow + evaluator.m_iRelativeRowOffset) & 0x3fffffff:
                                 m_iRow;
      
      int col = m_bColRelative? (m_iCol + evaluator.m_iRelativeColOffset) & 0x7fff:
                                 (int) m_iCol;
      
      short iSheet1 = m_externSheet.m_iSupSheet1,
            iSheet2 = m_externSheet.m_iSupSheet2;

      // Both sheet indexes must be non-negative; otherwise control falls through to the error
      // below.
      if (iSheet1 >= 0 && iSheet2 >= 0)
      {
        if (iSheet1 == iSheet2)
        { // A reference to a cell in a single sheet
          SheetImpl sheet = book.getSheetImpl(iSheet1);

          if(m_bValue)
            evaluator.pushRefV(sheet, row, col);
          else
            evaluator.pushRef(sheet, row, col);
        }
        else
        { // A 3d reference (i.e. a reference to one or more cells in one or more 
          //                sheets)
          evaluator.pushRange3d(book, iSheet1, row, col, iSheet2, row, col);
        }
        // Returning here skips the error that every other path reaches.
        return;
      }
    }
    evaluator.getPreIncVal().setError((short) 4);
  }

  void setCol1(int colIdx) {m_iCol = (short) colIdx;}

  void setRow1(int rowIdx) {m_iRow = rowIdx;}

  /**
   * Same scheme as TokenRef, but 128, 64 or 192 is OR-ed onto the inherited flags, and 192 is 128
   * | 64.
   */
  public int getFormulaFlags()
  {
    int flags = super.getFormulaFlags();

    if (m_bRowRelative & m_bColRelative)// BOTH REFERENCES RELATIVE
      flags |= 128;
    else  if (!(m_bRowRelative | m_bColRelative))
      flags |= 64;
    else  
      flags |= 192;

    return flags;
  }      

  public void fixup(CalcEngine calc)
  {
    calc.fixup(this);
  }

  public void hashCode(Formula f)
  {
    super.hashCode(f);
    f.addHash(m_iCol);
    f.addHash(m_iRow);
  }

  /**
   * Same cell and sheet resolution as evaluate, but it only checks dependencies and sets no error
   * when the reference cannot be resolved.
   */
  public void look(Evaluator evaluator) throws InterruptedException
  {
    evaluator.m_lookToken = m_next;
        
    BookImpl book = m_externSheet.m_supBook.m_book;                            
    
    if(book != null)
    {
      int row = m_bRowRelative? (m_iRow + evaluator.m_iRelativeRowOffset) & 0x3fffffff:
                                 m_iRow;
      
      int col = m_bColRelative? (m_iCol + evaluator.m_iRelativeColOffset) & 0x7fff:
                                 (int) m_iCol;
      
      short iSheet1 = m_externSheet.m_iSupSheet1,
            iSheet2 = m_externSheet.m_iSupSheet2;

      if (iSheet1 >= 0 && iSheet2 >= 0)
      {
        if (iSheet1 == iSheet2)
        { // A reference to a cell in a single sheet
          SheetImpl sheet = book.getSheetImpl(iSheet1);

          evaluator.checkRef(sheet, row, col);
        }
        else
        { // A 3d reference (i.e. a reference to one or more cells in one or more 
          //                sheets)
          evaluator.checkRange3d(book, iSheet1, row, col, iSheet2, row, col);
        }
      }
    }
  }

  public void setOperandType(short eToken)
	{
	  super.setOperandType(eToken);

	  m_bValue = isValueOperand();
	}

  /**
   * Only the target changes; row, column and flags stay as they are.
   */
  void setExternSheet(ExternSheet externSheet) {m_externSheet = externSheet;}

  public boolean isRefToken() {return true;}

  public boolean isReference() {return true;}

  public void unparse(Unparser unparser)
  {
    super.unparse(unparser);
    
    int   newRowIdx, newColIdx;
    
    newRowIdx = m_bRowRelative? (m_iRow + unparser.getRow()) & 0x3fffffff: m_iRow;
    newColIdx = m_bColRelative? (m_iCol + unparser.getCol()) & 0x7fff: m_iCol;
    // The cell text is appended to whichever buffer is current after the inherited unparse has
    // run.
    Helpers.formatRCNr(newRowIdx, newColIdx, !m_bRowRelative, !m_bColRelative, 
      unparser.m_bufs[unparser.m_iBuf]);
  }
  
  public void write(PostfixPtr pff)
  {
    super.write(pff);
    pff.putRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, 
      pff.m_bBiff8? -3: -15, (short) 60);
  }
}
