/*
 * A single-cell reference operand on the formula's own sheet, storing a row and column with a
 * relative flag for each. Relative parts are offsets from the formula's cell: unparse adds the
 * unparser's position and wraps the sum, while evaluate and look pass the raw values and flags to
 * the Evaluator to resolve. m_bValue caches whether the token is a value operand and is refreshed
 * whenever the operand type changes.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.ss.Helpers;
import com.f1j.util.CharBuffer;

public class TokenRef extends Token
{
  /**
   * Held as a short; every setter and the constructor narrow their int argument, so values above
   * 32767 wrap.
   */
  public short     m_iCol;                  // column index
  public int       m_iRow;                  // row index
  public boolean   m_bRowRelative;		     // is row relative
  public boolean   m_bColRelative;		     // is column relative
  /**
   * Cache of isValueOperand(), used by evaluate to choose between pushRefV and pushRef.
   */
  public boolean   m_bValue;			         // is value operand

  public TokenRef(int rowIdx, int colIdx, boolean bRowRel, boolean bColRel, short eToken, int oper)
  {
    super(eToken, oper);

    m_iRow          = rowIdx;
    m_iCol          = (short) colIdx;
    m_bRowRelative  = bRowRel;
    m_bColRelative  = bColRel;

    m_bValue = isValueOperand();
  }

  public TokenRef(short eToken, int oper)
  {
    super(eToken, oper);

    m_bValue = isValueOperand();
  }

  public Token clone(CopyInfo info)
	{
    return new TokenRef(m_iRow, (int) m_iCol, m_bRowRelative, m_bColRelative, getToken(), getAttributes());
	}

  public boolean equals(Token obj)
  {
    if (!super.equals(obj))
      return false;

    TokenRef that = (TokenRef) obj;
    return (m_iRow == that.m_iRow && m_iCol == that.m_iCol &&
      m_bRowRelative == that.m_bRowRelative && m_bColRelative == that.m_bColRelative);
  }


  public int getCol1() {return m_iCol;}

  public int getRow1() {return m_iRow;}

  public boolean isRow1Relative() {return m_bRowRelative;}

  public boolean isCol1Relative() {return m_bColRelative;}

  public void evaluate(Evaluator evaluator) throws InterruptedException
  {
    evaluator.m_calcToken = m_next;
    if (m_bValue)
      evaluator.pushRefV(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
    else
      evaluator.pushRef(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
  }

  void setCol1(int colIdx) {m_iCol = (short) colIdx;}

  void setRow1(int rowIdx) {m_iRow = rowIdx;}

  /**
   * Unlike the constructor this leaves m_bValue alone, since the operand type does not change
   * here.
   */
  public void set(int rowIdx, int colIdx, boolean bRowRel, boolean bColRel)
  { 
    m_iRow          = rowIdx;
    m_iCol          = (short) colIdx;
    m_bRowRelative  = bRowRel;
    m_bColRelative  = bColRel;
  }

  /**
   * Both relative gives 32, both absolute gives 16, and mixed gives 48, which is 32 | 16.
   */
  public int getFormulaFlags()
  {
    int flags;

    if (m_bRowRelative & m_bColRelative)// BOTH RELATIVE
      flags = 32;
    else if (!(m_bRowRelative | m_bColRelative))// BOTH ABSOLUTE
      flags = 16;
    else
      flags = 48;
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

  public void look(Evaluator evaluator) throws InterruptedException
  {
    evaluator.m_lookToken = m_next;
    evaluator.checkRef(m_iRow, m_bRowRelative, m_iCol, m_bColRelative);
  }

  public void setOperandType(short eToken)
	{
	  super.setOperandType(eToken);

	  m_bValue = isValueOperand();
	}

  public boolean isRefToken() {return true;}

  public boolean isReference() {return true;}

  /**
   * Relative parts wrap within the masks, so a stored row of 0x3fffffff acts as -1: at row 5, (5 +
   * 0x3fffffff) & 0x3fffffff = 4.
   */
  public void unparse(Unparser unparser)
  {
    int     newRowIdx, newColIdx;
    CharBuffer buffer = unparser.m_bufs[++unparser.m_iBuf];

    newRowIdx = m_bRowRelative ? (m_iRow + unparser.getRow()) & 0x3fffffff : m_iRow;
    newColIdx = m_bColRelative ? (m_iCol + unparser.getCol()) & 0x7fff : m_iCol;
    Helpers.formatRCNr(newRowIdx, newColIdx, !m_bRowRelative, !m_bColRelative, buffer);
  }
  
  public void write(PostfixPtr pff)
  {
    short token = getToken();
    // Token codes are written unchanged when flag 0x2000 is set and raised by 8 otherwise.
    pff.putOperandToken((pff.m_iFlags & 0x2000) != 0 ? token:
                                                       token + 8);
    pff.putRef(m_iRow, m_iCol, m_bRowRelative, m_bColRelative, -1, (short) 42);
  }
}
