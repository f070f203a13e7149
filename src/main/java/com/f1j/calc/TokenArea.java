package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.ss.Helpers;
import com.f1j.util.CharBuffer;

/**
 * <p>
 * Defines a contiguous two-dimensional region of the current sheet. Single
 * cells will have the first and last row numbers the same, and the first and
 * last column numbers the same.
 */
public class TokenArea extends Token
{
  /**
   * Set when the token is used as a value operand; evaluate and look then read the area's values
   * rather than pushing a range.
   */
  public static final byte kFlagValue = 1;
  /**
   * Set when the area came from resolving a data extension; fixup uses it to leave such references
   * alone.
   */
  public static final byte kFlagResolvedVRef = 1 << 1;

  public short m_iCol1, m_iCol2;
  public int m_iRow1, m_iRow2;
  public boolean m_bCol1Relative, m_bCol2Relative, m_bRow1Relative, m_bRow2Relative;

  // Combination of kFlagValue and kFlagResolvedVRef
  public byte m_flags;

  /**
   * m_flags is not passed on, so a clone gets kFlagValue again from its operand type, and
   * kFlagResolvedVRef is always cleared.
   */
  @Override
  public Token clone(CopyInfo info)
  {
    return new TokenArea(m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative, m_bCol1Relative, m_bRow2Relative,
        m_bCol2Relative, getToken(), getAttributes());
  }

  /**
   * Checks whether two TokenArea objects are equal.
   */
  @Override
  public boolean equals(Token token)
  {
    if (!super.equals(token))
      return false;

    TokenArea refToken = (TokenArea)token;
    // m_flags is not compared, so two areas that differ only in those flags are equal.
    return (m_iRow1 == refToken.m_iRow1 && m_iCol1 == refToken.m_iCol1 && m_iRow2 == refToken.m_iRow2
        && m_iCol2 == refToken.m_iCol2 && m_bRow1Relative == refToken.m_bRow1Relative
        && m_bCol1Relative == refToken.m_bCol1Relative && m_bRow2Relative == refToken.m_bRow2Relative && m_bCol2Relative == refToken.m_bCol2Relative);
  }

  @Override
  public void evaluate(Evaluator eval) throws InterruptedException
  {
    eval.m_calcToken = m_next;

    if ((m_flags & kFlagValue) != 0)
    {
      int row1 = m_iRow1;
      int row2 = m_iRow2;
      int col1 = m_iCol1;
      int col2 = m_iCol2;

      // A relative coordinate is stored as an offset and is added to the evaluation's row or
      // column. The sum is wrapped by masking: rows to 30 bits (0x3FFFFFFF) and columns to 15 bits
      // (0x7FFF). For example, col offset -1 with stored 0 gives 0x7FFF.
      if (m_bRow1Relative)
        row1 = ((row1 + eval.m_iRelativeRowOffset) & 0x003FFFFFFF);

      if (m_bCol1Relative)
        col1 = ((col1 + eval.m_iRelativeColOffset) & 0x07FFF);

      if (m_bRow2Relative)
        row2 = ((row2 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);

      if (m_bCol2Relative)
        col2 = ((col2 + eval.m_iRelativeColOffset) & 0x07FFF);

      eval.getAreaV(row1, col1, row2, col2);
    }
    else
    {
      int row1 = m_iRow1;
      int row2 = m_iRow2;
      int col1 = m_iCol1;
      int col2 = m_iCol2;

      if (m_bRow1Relative)
        row1 = ((row1 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);
      if (m_bCol1Relative)
        col1 = ((col1 + eval.m_iRelativeColOffset) & 0x07FFF);
      if (m_bRow2Relative)
        row2 = ((row2 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);
      if (m_bCol2Relative)
        col2 = ((col2 + eval.m_iRelativeColOffset) & 0x07FFF);

      eval.pushRange(row1, col1, row2, col2);
    }
  }

  /**
   * Fixes the reference through the calc engine, except for a reference resolved
   * from a data extension that lies right above the source range being inserted.
   *
   * @param calcEngine CalcEngine interface to use.
   */
  @Override
  public void fixup(CalcEngine calcEngine)
  {
    if ((m_flags & kFlagResolvedVRef) != 0 && calcEngine.isResolvingDataExtensions())
    {
      // The area is skipped when inserting, when its bottom row is the row just above the source
      // range, and when its columns fit within the source columns. For example, a source range
      // starting at row 10 skips an area ending at row 9.
      if (m_iRow2 == calcEngine.m_iSrcRow1 - 1 && m_iCol1 >= calcEngine.m_iSrcCol1 &&
          m_iCol2 <= calcEngine.m_iSrcCol2 && calcEngine.m_bInserting)
        return;
    }
    calcEngine.fixup(this);
  }

  /**
   * Returns 32 when all four ends are relative, 16 when none is, and 48 when some are.
   */
  public int getFormulaFlags()
  {
    if (m_bRow1Relative & m_bCol1Relative & m_bRow2Relative & m_bCol2Relative)
      return 32;

    else if (!(m_bRow1Relative | m_bCol1Relative | m_bRow2Relative | m_bCol2Relative))
      return 16;

    else
      return 48;
  }

  @Override
  public void hashCode(Formula formula)
  {
    super.hashCode(formula);

    // The relative flags are left out of the hash; equal tokens still hash the same, since equals
    // is stricter.
    formula.addHash(m_iCol1);
    formula.addHash(m_iCol2);
    formula.addHash(m_iRow1);
    formula.addHash(m_iRow2);

  }

  @Override
  public void look(Evaluator eval) throws InterruptedException
  {
    eval.m_lookToken = m_next;

    if ((m_flags & kFlagValue) != 0)
    {
      int row1 = m_iRow1;
      int row2 = m_iRow2;
      int col1 = m_iCol1;
      int col2 = m_iCol2;
      if (m_bRow1Relative)
        row1 = ((row1 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);

      if (m_bCol1Relative)
        col1 = ((col1 + eval.m_iRelativeColOffset) & 0x07FFF);

      if (m_bRow2Relative)
        row2 = ((row2 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);

      if (m_bCol2Relative)
        col2 = ((col2 + eval.m_iRelativeColOffset) & 0x07FFF);

      eval.checkArea3dV(eval.m_sheet, row1, col1, row2, col2);
    }
    else
    {
      int row1 = m_iRow1;
      int row2 = m_iRow2;
      int col1 = m_iCol1;
      int col2 = m_iCol2;

      if (m_bRow1Relative)
        row1 = ((row1 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);

      if (m_bCol1Relative)
        col1 = ((col1 + eval.m_iRelativeColOffset) & 0x07FFF);

      if (m_bRow2Relative)
        row2 = ((row2 + eval.m_iRelativeRowOffset) & 0x03FFFFFFF);

      if (m_bCol2Relative)
        col2 = ((col2 + eval.m_iRelativeColOffset) & 0x07FFF);

      eval.checkRange(row1, col1, row2, col2);
    }
  }

  @Override
  public void setOperandType(short type)
  {
    super.setOperandType(type);
    // Keeps kFlagValue in step with the operand type, so evaluate and look take the matching
    // branch.
    if (isValueOperand())
      m_flags |= kFlagValue;
    else
      m_flags &= ~kFlagValue;
  }

  /**
   * Constructs an area from its coordinates.
   *
   * @param iRow1 Index of the topmost row in the area.
   * @param iCol1 Indexof the leftmost column in the area.
   * @param iRow2 Index of the bottommost row in the area.
   * @param iCol2 Index of the rightmost column in the area.
   * @param bRow1Rel <code>true</code> if the top row is relative.
   * @param bCol1Rel <code>true</code> if the left column is relative.
   * @param bRow2Rel <code>true</code> if the bottom row is relative.
   * @param bCol2Rel <code>true</code> if the right column is relative.
   * @param iToken opcode.
   * @param iFlags see {@link Token#Token(short, int)}.
   */
  public TokenArea(int iRow1, int iCol1, int iRow2, int iCol2,
      boolean bRow1Rel, boolean bCol1Rel, boolean bRow2Rel, boolean bCol2Rel,
      short iToken, int iFlags)
  {
    this(iRow1, iCol1, iRow2, iCol2, bRow1Rel, bCol1Rel, bRow2Rel, bCol2Rel,
        iToken, iFlags, false);
  }

  /**
   * Constructs an area from its coordinates.
   *
   * @param row1Index Index of the topmost row in the area.
   * @param col1Index Index of the leftmost column in the area.
   * @param row2Index Index of the bottommost row in the area.
   * @param col2Index Index of the rightmost column in the area.
   * @param isRow1Relative <code>true</code> if the top row is relative.
   * @param isCol1Relative <code>true</code> if the left column is relative.
   * @param isRow2Relative <code>true</code> if the bottom row is relative.
   * @param isCol2Relative <code>true</code> if the right column is relative.
   * @param token opcode.
   * @param flags see {@link Token#Token(short, int)}.
   * @param wasResovlingDataExtension if the resolving data extension is used
   */
  public TokenArea(int row1Index, int col1Index, int row2Index, int col2Index,
      boolean isRow1Relative, boolean isCol1Relative,
      boolean isRow2Relative, boolean isCol2Relative,
      short token, int flags, boolean wasResovlingDataExtension)
  {
    super(token, flags);

    m_iRow1 = row1Index;
    // The column is narrowed to short, so any column above 32767 wraps.
    m_iCol1 = (short)col1Index;
    m_iRow2 = row2Index;
    m_iCol2 = (short)col2Index;
    m_bRow1Relative = isRow1Relative;
    m_bCol1Relative = isCol1Relative;
    m_bRow2Relative = isRow2Relative;
    m_bCol2Relative = isCol2Relative;

    m_flags = 0;
    if (isValueOperand())
      m_flags |= kFlagValue;
    if (wasResovlingDataExtension)
      m_flags |= kFlagResolvedVRef;
  }

  @Override
  public void unparse(Unparser unParser)
  {
    // Relative ends are resolved against the unparser's cell, so the text shows absolute
    // coordinates with "$" only on absolute parts.
    CharBuffer out = unParser.m_bufs[++unParser.m_iBuf];
    int row1 = m_iRow1;
    int row2 = m_iRow2;
    int col1 = m_iCol1;
    int col2 = m_iCol2;

    if (m_bRow1Relative)
      row1 = ((row1 + unParser.getRow()) & 0x03FFFFFFF);
    if (m_bCol1Relative)
      col1 = ((col1 + unParser.getCol()) & 0x07FFF);

    if (m_bRow2Relative)
      row2 = ((row2 + unParser.getRow()) & 0x03FFFFFFF);
    if (m_bCol2Relative)
      col2 = ((col2 + unParser.getCol()) & 0x07FFF);

    Helpers.formatArea(row1, col1, row2, col2, !m_bRow1Relative,
        !m_bCol1Relative, !m_bRow2Relative, !m_bCol2Relative, true, out);
  }

  /**
   * @see com.f1j.calc.Token#write(PostfixPtr)
   */
  @Override
  public void write(PostfixPtr out)
  {
    short token = getToken();
    // When flag 0x2000 is clear, the opcode is shifted by 8 to the alternate area token; when it
    // is set, the opcode is written unchanged.
    if ((out.m_iFlags & 0x2000) != 0)
      out.putOperandToken(token); // Same token
    else
      out.putOperandToken(token + 8);

    out.putRef(m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative,
        m_bCol1Relative, m_bRow2Relative, m_bCol2Relative, -1,
        (short)43);
  }

  // ***************
  // * Area Access *
  // ***************

  /**
   * Gets the leftmost column of the area.
   *
   * @return the index of the leftmost column of the area.
   */
  public int getCol1()
  {
    return m_iCol1;
  }

  /**
   * Gets the rightmost column of the area.
   *
   * @return the index of the rightmost column of the area.
   */
  public int getCol2()
  {
    return m_iCol2;
  }

  /**
   * Gets the top row of the area.
   *
   * @return the index of the top row of the area.
   */
  public int getRow1()
  {
    return m_iRow1;
  }

  /**
   * Gets the bottom row of the area.
   *
   * @return the index of the bottom row of the area.
   */
  public int getRow2()
  {
    return m_iRow2;
  }

  boolean isArea()
  {
    return true;
  }

  /**
   * Checks whether the left column of the area is relative.
   *
   * @return <code>true</code> if the left column is relative.
   */
  public boolean isCol1Relative()
  {
    return m_bCol1Relative;
  }

  /**
   * Checks whether the right column of the area is relative.
   *
   * @return <code>true</code> if the right column is relative.
   */
  public boolean isCol2Relative()
  {
    return m_bCol2Relative;
  }

  /**
   * Checks whether top row of the area is relative.
   *
   * @return <code>true</code> if the top row is relative.
   */
  public boolean isRow1Relative()
  {
    return m_bRow1Relative;
  }

  /**
   * Checks whether bottom row of the area is relative.
   *
   * @return <code>true</code> if the bottom row is relative.
   */
  public boolean isRow2Relative()
  {
    return m_bRow2Relative;
  }

  /**
   * Checks whether this token is a reference to another cell.
   *
   * @return <code>true</code> always.
   */
  @Override
  public boolean isReference()
  {
    return true;
  }

  public boolean isAreaToken()
  {
    return true;
  }

  /**
   * Sets the left column of the area.
   *
   * @param col1 the new left column index of the area.
   */
  void setCol1(int col1)
  {
    m_iCol1 = (short)col1;
  }

  /**
   * Sets the right column of the area.
   *
   * @param col2 the new right column index of the area.
   */
  void setCol2(int col2)
  {
    m_iCol2 = (short)col2;
  }

  /**
   * Sets the top row of the area.
   *
   * @param row1 the new top row index of the area.
   */
  void setRow1(int row1)
  {
    m_iRow1 = row1;
  }

  /**
   * Sets the bottom row of the area.
   *
   * @param row2 the new bottom row index of the area.
   */
  void setRow2(int row2)
  {
    m_iRow2 = row2;
  }
}
