package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.WeightTable;

/**
 * Base for tokens that carry an ExternSheet qualifier, so the reference can point at another sheet
 * or another book.
 */
public abstract class Token3d extends Token
{
  public ExternSheet m_externSheet;

  @Override
  public int getFormulaFlags()
  {
    // Adds 0x40000 to the base flags, so every 3-D token marks its formula as holding a
    // cross-sheet reference.
    return super.getFormulaFlags() | 0x40000;
  }

  @Override
  public boolean equals(Token token)
  {
    if (!super.equals(token))
      return false;

    Token3d ref = (Token3d)token;
    // ExternSheet is compared by identity, so two tokens are equal only when they share the very
    // same ExternSheet object.
    return (m_externSheet == ref.m_externSheet);
  }

  @Override
  public void hashCode(Formula formula)
  {
    super.hashCode(formula);
    // Requires m_externSheet to be non-null; a null ExternSheet would throw here.
    formula.addHash(m_externSheet.hashCode());
  }

  @Override
  public void setUsed()
  {
    m_externSheet.setUsedIndexFlag();
  }

  @Override
  public boolean isHit()
  {
    return m_externSheet.m_bHit;
  }

  public Token3d(ExternSheet sheet, short token, int flags)
  {
    super(token, flags);
    m_externSheet = sheet;
  }

  @Override
  public boolean needsCopyWithinGroup(CopyInfo info)
  {
    // A copy of the entire book reads its own sheets, not the source book's
    return info.isCopyEntireBook() && m_externSheet.m_supBook.m_book == info.getSrcBook();
  }

  /**
   * Returns the ExternSheet the copied token should use. A new one is made only when copying
   * between calc engines, or a copy of the entire book reads its own sheets; otherwise the current
   * one is returned, after the target book is possibly registered as a dependant.
   */
  public ExternSheet copyExternSheet(CopyInfo info)
  {
    SupBook supbook = m_externSheet.m_supBook;
    // True when a local name refers to exactly the source sheet (one sheet, not a range) while
    // copying between sheets of its own book; such a reference is retargeted to the destination
    // sheet.
    boolean bSameBookSameSheet = (info.isLocalName() &&
                                      info.isCopyBetweenSheets() &&
                                      supbook.m_book == info.getSrcBook() &&
                                      m_externSheet.m_iSupSheet1 == m_externSheet.m_iSupSheet2 &&
                                      m_externSheet.m_iSupSheet1 == info.getSrcSheet().getSheetNumber());

    if (bSameBookSameSheet || info.isCopyBetweenBooks())
    {
      if (info.isCopyBetweenCalcEngines() || needsCopyWithinGroup(info))
      {
        CalcEngine srcEngine = (CalcEngine)info.getSrcBook().getCalcEngine();
        CalcEngine dstEngine = (CalcEngine)info.getDstBook().getCalcEngine();
        // The source's sheet list is brought up to date first, and only it: the target's own sup
        // book holds the source's list before the target's sheets are copied
        supbook.update(srcEngine.m_group);

        // The empty name marks the destination book's own sheets, since bookDst is then the
        // destination book itself.
        String name = (bSameBookSameSheet) ? "" : supbook.getName();
        int ixSheetFirst = (bSameBookSameSheet) ? info.getDstSheet().getSheetNumber() : m_externSheet.m_iSupSheet1;
        int ixSheetLast = (bSameBookSameSheet) ? ixSheetFirst : m_externSheet.m_iSupSheet2;
        BookImpl bookDst = (bSameBookSameSheet || needsCopyWithinGroup(info)) ?
                            info.getDstBook() : dstEngine.m_cache.findBook(name);

        // Determine/create the dst SupBook here to translate sheet indices if needed
        SupBook supbookDst = dstEngine.makeSupBook(bookDst, supbook.m_bRefersToAddin, name, info.getDstBook());

        // If supbook is new, or is the target's own in a copy of the entire book (its sheets
        // become the source's, but are not copied yet when the names' formulas are)
        boolean bOntoDst = info.isCopyEntireBook() && bookDst == info.getDstBook();
        if (supbookDst.getSupSheetCount() == 0 || bOntoDst)
        {
          // The target's sheets already read (as by another book) are found by name in the new list
          for (int i = bOntoDst ? dstEngine.getExternSheetCount() : 0; --i >= 0;)
          {
            ExternSheet es = dstEngine.getExternSheet(i);
            if (es.m_supBook == supbookDst && es.m_iSupSheet1 >= 0)
            {
              int lo = supbook.findSheetIndex(supbookDst.getSheetName(es.m_iSupSheet1));
              int hi = supbook.findSheetIndex(supbookDst.getSheetName(es.m_iSupSheet2));
              es.m_iSupSheet1 = (short) (lo < 0 || hi < 0 ? -1 : Math.min(lo, hi));
              es.m_iSupSheet2 = (short) (lo < 0 || hi < 0 ? -1 : Math.max(lo, hi));
            }
          }
          // If live link, update it, else copy the source sheet list.
          if (bookDst == null || bookDst.m_bNeverRecalc || bOntoDst)
            supbookDst.m_supSheets.copy(supbook.m_supSheets, info);
          else
            supbookDst.update(info.getDstBook().getGroup());
        }

        // Unless the entire book is copied onto the target book, translate sheet indices by sheet name
        if (!info.isCopyEntireBook() || bookDst != info.getDstBook())
        {
          // A negative index names no sheet, so it is carried over unchanged; only real indices
          // are mapped by sheet name.
          if (ixSheetFirst >= 0)
            ixSheetFirst = supbookDst.findSheetIndex(supbook.getSupSheet(ixSheetFirst).m_sheetName);
          if (ixSheetLast >= 0)
            ixSheetLast = supbookDst.findSheetIndex(supbook.getSupSheet(ixSheetLast).m_sheetName);
        }

        // Create the extern sheet
        return dstEngine.makeExternSheet(supbookDst, ixSheetFirst, ixSheetLast);
      }
      // Same calc engine: register the target book as dependant of the SupBook
      else if (!info.getDstBook().m_bNeverRecalc &&
               info.getSrcBook().m_relatedBooks != info.getDstBook().m_relatedBooks &&
               supbook.addDependantBook(info.getDstBook()))
      {
        // Runs only if addDependantBook reports a change, so the destination's SupBooks are
        // invalidated once and not on every copy.
        info.getDstBook().invalidateSupBooks();
      }
    }

    // Otherwise the same extern sheet is kept
    return m_externSheet;
  }

  /**
   * @see com.f1j.calc.Token#unparse(Unparser)
   */
  @Override
  public void unparse(Unparser up)
  {
    BookImpl book = up.m_book;

    ExternSheet externSheet = m_externSheet;
    String bookName = null, sheetName1 = null, sheetName2 = null;
    short lo = externSheet.m_iSupSheet1, hi = externSheet.m_iSupSheet2;
    SupBook supbook = externSheet.m_supBook;

    // Badsheet
    if (lo == -1 || hi == -1)
    {
      Group group = book.getGroup();
      up.m_bufs[++up.m_iBuf].append(com.f1j.util.Value.getValueErrorToken((short)4, group, up.m_bli.m_lcidUI));
      return;
    }
    else if (supbook.m_book == book) // Local link
    {
      // A negative lo on a local link means the reference targets a name in this book, not a
      // sheet.
      if (lo >= 0) // external sheet index
      {
        sheetName1 = book.getSheet(lo).getName();
        // sheetName2 is set only for a true range; a single sheet (hi == lo) prints without ":".
        if (hi > lo)
          sheetName2 = book.getSheet(hi).getName();
      }
      else // external name in this book
        sheetName1 = book.getRealName();
    }
    else // External link
    {
      bookName = supbook.getName();

      if (lo >= 0) // External sheets
      {
        sheetName1 = supbook.getSupSheet(lo).m_sheetName;
        if (hi > lo)
          sheetName2 = supbook.getSupSheet(hi).m_sheetName;
      }
    }

    unparse(up, bookName, sheetName1, sheetName2);
  }

  /**
   * Builds "[book]sheet1:sheet2!" into the next buffer. A null part is omitted, and the brackets
   * appear only when a sheet follows the book. For example, book "a b", sheet "S" gives "'[a
   * b]S'!".
   */
  static void unparse(Unparser up, String book, String name1, String name2)
  {
    CharBuffer buf = up.m_bufs[++up.m_iBuf];
    WeightTable cmp = WeightTable.getWeightTable(up.m_calcEngine.m_group, up.m_bli.m_lcidFormat);
    boolean bQuote = cmp.needsQuotes(book) || cmp.needsQuotes(name1) || cmp.needsQuotes(name2);

    // Concat the name with the proper markers: [book]sheet1:sheet2!
    // The whole qualifier is quoted when any of the parts needs quotes.

    if (bQuote)
      buf.append('\'');
    if (book != null)
    {
      if (name1 != null)
        buf.append('[');
      buf.concat3dPart(cmp, book, bQuote);
      if (name1 != null)
        buf.append(']');
    }
    if (name1 != null)
    {
      buf.concat3dPart(cmp, name1, bQuote);
      if (name2 != null)
      {
        buf.append(':');
        buf.concat3dPart(cmp, name2, bQuote);
      }
    }
    if (bQuote)
      buf.append('\'');

    buf.append('!');
  }

  @Override
  public void write(PostfixPtr out)
  {
    out.putOperandToken(getToken());

    ExternSheet externSheet = m_externSheet;
    if (out.m_bBiff8)
    {
      // BIFF8 output writes a single legacy index into the extern sheet table in place of the
      // expanded layout below.
      out.putShort(externSheet.getLegacyNewIndex());
    }
    else
    {
      SupBook supbook = externSheet.m_supBook;
      int lo = externSheet.m_iSupSheet1, hi = externSheet.m_iSupSheet2;

      if (supbook.m_book == out.m_book) // Self reference
      {
        // ixti is the negated legacy index minus one, so sheet index 0 is written as -1, 1 as -2,
        // and so on. An index out of [0, n) turns the whole record into a deleted reference
        // (-1/-1).
        int n = supbook.m_supSheets.getSize(), ixti = 0;
        if (lo < 0 || lo >= n || hi < 0 || hi >= n)
        {
          ixti = -1;
          lo = hi = -1;
        }
        else
          ixti = -supbook.getSupSheet(lo).getLegacyNewIndex() - 1;

        // Self reference layout: ixti word, 6 zero bytes, a word 1, then the first and last sheet
        // indices, 14 bytes in all.
        out.putWord(ixti);
        out.putZeros(6);
        out.putWord(1);
        out.putWord(lo);
        out.putWord(hi);
      }
      else if (lo < 0 || hi < 0) // Anything but a -2/-2 pair is written as a deleted reference
      {
        // Only the exact -2/-2 pair is kept. Any other negative mix, such as -2/5, collapses to
        // -1/-1.
        if (lo != -2 || hi != -2)
          lo = hi = -1;

        out.putWord(lo);
        out.putZeros(10);
        out.putWord(hi);
      }
      else // External reference
      {
        // Sheet indices are written one-based, so legacy index 0 becomes 1. The layout matches the
        // deleted case: word, 10 zero bytes, word.
        out.putWord(supbook.getSupSheet(lo).getLegacyNewIndex() + 1);
        out.putZeros(10);
        out.putWord(supbook.getSupSheet(hi).getLegacyNewIndex() + 1);
      }
    }
  }
}
