/*
 * A formula operand that refers to a defined name, either directly through m_definedName or
 * through an ExternName of the SupBook reached from the inherited m_externSheet. Whenever an
 * ExternName is set it wins in every method: evaluate, look, unparse, hashCode, equals, setUsed
 * and write take its DefinedName, sheet index or text before falling back to m_definedName. clone
 * remaps both references when a formula is copied to another book, and creates names there if
 * needed. evaluate and look hand the name's formula to the Evaluator on a sheet chosen from the
 * SupBook, while add-in SupBooks yield the extern name's text or its function instead.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.DefinedName;
import com.f1j.ss.SheetImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

public class TokenName3d extends Token3d
{
  /**
   * Consulted only when m_externName is null, because every method below prefers the extern name
   * whenever it is set.
   */
  public DefinedName m_definedName;
  /**
   * When non-null this alone decides equality, hashing, evaluation, output and which index write
   * emits.
   */
  public ExternName  m_externName;

  /**
   * Obtains an ExternSheet from the SupBook's CalcEngine, passing -2 for both sheet arguments, and
   * then delegates to the main constructor.
   */
  public TokenName3d(SupBook supBook, DefinedName definedName, ExternName externName, 
    short eToken, int oper)
  {
    this(supBook.m_calcEngine.makeExternSheet(supBook, -2, -2),
      definedName, externName, eToken, oper);
  }

  public TokenName3d(ExternSheet externSheet, DefinedName definedName, ExternName externName,
    short eToken, int oper)
  {
    super(externSheet, eToken, oper);

    m_definedName = definedName;
    m_externName  = externName; 
  }

  /**
   * The ExternSheet is copied first because every later branch compares against its SupBook. The
   * cases are: no destination book keeps both references; a new SupBook pointing at the
   * destination book resolves to a DefinedName of that book; otherwise the result is an ExternName
   * of the new SupBook, reused only when the SupBook did not change.
   */
  public Token clone (CopyInfo info)
	{
    ExternSheet   dstExternSheet = copyExternSheet(info);
    DefinedName   dstDefName     = null;
    ExternName    dstExtName     = null;
    BookImpl      dstBook        = info.getDstBook();
    
    // With no destination book the copy keeps the very same name objects.
    if (dstBook == null)
    {
      dstDefName = m_definedName;
      dstExtName = m_externName;
    }
    else if (dstExternSheet.m_supBook.m_book == dstBook)
    {
      // Here the token's new SupBook is the destination book itself, so the copy must end up with
      // a DefinedName of that book and no ExternName.
      if (m_externName == null)
      { // The old tokens reference an internal DefinedName; get or create a copy
        dstDefName = TokenName.copyDefinedName(m_definedName, info);
      }
      else if (m_definedName != null && m_definedName.getBook() == dstBook)
      { // The old tokens reference the current local DefinedName, keep it
        dstDefName = m_definedName;
      }
      else
      { // The old tokens reference a foreign DefinedName and this is not
        // referenced by a local DefinedName.  We must find or create the
        // DefinedName on the target, that the ExternName references.

        String nameStr = m_externName.m_name;

        // Sheet-scoped extern names are looked up as qualified text, taking the sheet name from
        // the source SupBook; e.g. sheet "Data" and name "Total" give "Data!Total", while a
        // negative index leaves the bare name.
        if(m_externName.m_iSheet >= 0)
          nameStr = m_externSheet.m_supBook.getSheetName(m_externName.m_iSheet) + '!'
              + nameStr;

        // An existing name with the same text is reused, so repeated copies do not add duplicates.
        dstDefName = dstBook.findDefinedName(nameStr);
          
        if(dstDefName == null)
        {
          try{
            // The name is created with only its text and then looked up again, because the value
            // returned by setDefinedName is not used; if creation throws, dstDefName stays null.
            dstBook.setDefinedName(null, null, 0, 0, nameStr, null, 
              dstBook.getGroup().getBasicLocaleInfo(536870912), true);
            dstDefName = dstBook.findDefinedName(nameStr);
          } catch(F1Exception e) {}
        }
      }
    }
    else if (m_externName == null)
    {
      // The old tokens reference a DefinedName in a different book,
      // The new tokens must reference a ExternName that references the
      // DefinedName.  Since there are no old ExternNames to copy, create a
      // new ExternName that references the old DefinedName.

      dstExtName = dstExternSheet.m_supBook.makeExternName(dstBook.getGroup(),
          m_definedName.getName(), (m_definedName.m_sheet != null)?
          m_definedName.m_sheet.getSheetNumber():-1);
    }
    else if (dstExternSheet.m_supBook == m_externSheet.m_supBook)
    {
      // The old tokens reference an ExternName from the same 
      // SupBook as the new tokens, keep it
      dstExtName = m_externName;
    }
    else
    {  
      // The old tokens reference an ExternName of a different SupBook
      // from the new tokens, make a copy of the ExternName
      int newSheetIndex = m_externName.m_iSheet;
      // -1 marks a name without a sheet; any other index is translated through the sheet's name,
      // because the same sheet can sit at a different position in the destination SupBook.
      if (newSheetIndex != -1)
      {
        String name = m_externSheet.m_supBook.getSheetName(newSheetIndex);
        newSheetIndex = dstExternSheet.m_supBook.findSheetIndex(name);
      }
      dstExtName = dstExternSheet.m_supBook.makeExternName(
        dstBook.getGroup(), m_externName.m_name, newSheetIndex);
    }

    // Token code and attributes carry over unchanged; only the three references differ from the
    // source.
    return new TokenName3d(dstExternSheet, dstDefName, dstExtName, getToken(), getAttributes());
	}
     
  /**
   * Compares object identity: equal tokens share the same ExternName object, or, when neither has
   * one, the same DefinedName object.
   */
  public boolean equals(Token obj)
  {
    if (!super.equals(obj))
      return false;

    TokenName3d that = (TokenName3d) obj;
    return (m_externName != null)?
      (m_externName == that.m_externName):
      (that.m_externName == null && m_definedName == that.m_definedName);
  }

  public boolean isNameToken()
  {
    return true;
  }

  /**
   * The next token is recorded first, so each branch below only has to supply this operand's
   * value.
   */
  public void evaluate(Evaluator evaluator) throws InterruptedException
  {
    evaluator.m_calcToken = m_next;
        
    SupBook    supBook    = m_externSheet.m_supBook;
    boolean    bIsExtName = (m_externName != null);
    int        iSheetNr   = bIsExtName? m_externName.m_iSheet: m_definedName.getSheetNumber();
    DefinedName defName   = bIsExtName? m_externName.m_definedName: m_definedName;

    // A name without a formula, or one the evaluator reports as busy, is not started and falls
    // through to the add-in and error branches.
    if (defName != null && defName.getFormula() != null && !evaluator.isBusy(defName))
    {
      // For an add-in SupBook the name's formula is not run; the extern name's text becomes the
      // result.
      if (supBook.m_bRefersToAddin)
      { // Use the text of the extern name as the value
        evaluator.getPreIncVal().setText(m_externName.m_name);
      }
      else
      { 
        BookImpl  book  = supBook.m_book;                            
        SheetImpl sheet = evaluator.m_sheet;

        // Sheet choice: an explicit index picks that sheet of the SupBook's book; a book-level
        // name of another book runs on that book's first sheet; a book-level name of the
        // evaluating book runs on the current sheet.
        if (iSheetNr >= 0) // The DefinedName is based on a sheet in the external supbook
          sheet = book.getSheetImpl(iSheetNr);

        else if (book != evaluator.getBook())
          sheet = book.getSheetImpl(0);

        evaluator.startFormula(defName, sheet, isValueOperand());
      }
    }
    else if (supBook.m_bRefersToAddin)
    {
      Func addin = m_externName.m_addin;

      if(addin != null)
        evaluator.getPreIncVal().setValue(addin);
      else
        evaluator.evaluate((short) 3);
    }
    else 
    {
      evaluator.evaluate((short) 5);
    }
  }
  
  
  /**
   * Flags accumulate by OR: the inherited flags, 0x100 for every name token, and, for add-in
   * SupBooks, whatever the attached function reports.
   */
  public int getFormulaFlags()
  {
    int flags = super.getFormulaFlags() | 0x100;

    if(m_externSheet.m_supBook.m_bRefersToAddin)
    {
      Func addin = m_externName.m_addin;
      
      if(addin != null)
        flags |= addin.getFormulaFlags();
    }
    return flags;
  }

  /**
   * Hashes the same object that equals compares, so equal tokens also hash alike.
   */
  public void hashCode(Formula f)
  {
    super.hashCode(f);
    f.addHash((m_externName != null? m_externName: m_definedName).hashCode());
  }

  /**
   * Repeats evaluate's choice of name and sheet for dependency walking, but ignores add-in
   * SupBooks entirely.
   */
  public void look(Evaluator evaluator)
  {
    evaluator.m_lookToken = m_next;

    SupBook supBook = m_externSheet.m_supBook;

    if (!supBook.m_bRefersToAddin)
    {
      boolean      bIsExtName = (m_externName != null);
      int          iSheetNr   = bIsExtName? m_externName.m_iSheet: m_definedName.getSheetNumber();
      DefinedName  defName    = bIsExtName? m_externName.m_definedName: m_definedName;
      
      if (defName != null)
      { 
        if(defName.getFormula() != null && !evaluator.isBusy(defName))
        {                                                                           
          BookImpl  book  = supBook.m_book;                            
          SheetImpl sheet = evaluator.m_sheet;

          if (iSheetNr >= 0) // The DefinedName is based on a sheet in the external supbook.
            sheet = book.getSheetImpl(iSheetNr);

          else if (book != evaluator.getBook())
            sheet = book.getSheetImpl(0);

          evaluator.startFormula(defName, sheet, isValueOperand()); 
        }
        else if (defName.getLastChangeCount() > evaluator.m_iMaxChangeCount)
          evaluator.m_iMaxChangeCount = defName.getLastChangeCount();
      }
    }
  }

  /**
   * True only for copies between books in which this token's SupBook points at the source book or
   * the destination book.
   */
  public boolean needsCopyWithinGroup(CopyInfo info)
  {
    return ((info.isCopyBetweenBooks()) &&
      (m_externSheet.m_supBook.m_book == info.getSrcBook()
      || m_externSheet.m_supBook.m_book == info.getDstBook()));
  }
  
  /**
   * Marks only the entry whose index write will emit: the ExternName if set, else the DefinedName.
   */
  public void setUsed()
  {
    super.setUsed();

    if (m_externName != null)
      m_externName.setUsedIndexFlag();
    else if (m_definedName != null)
      m_definedName.setUsedIndexFlag();
  }

  public void unparse(Unparser unparser)
  {
    // The name text goes into the buffer at m_iBuf + 1, taken before the prefix is unparsed; the
    // add-in branch just increments m_iBuf so that slot becomes current.
    CharBuffer ref = unparser.m_bufs[unparser.m_iBuf + 1];
    boolean bIsExtName = (m_externName != null);
    DefinedName def = bIsExtName? m_externName.m_definedName: m_definedName;

    if(!m_externSheet.m_supBook.m_bRefersToAddin)
    {
      String  bookName = null,  sheetName = null;
      int     iSheetNr = bIsExtName? m_externName.m_iSheet: m_definedName.getSheetNumber();
      
      // Sheet names come from the SupBook for extern names and from the name's own book otherwise.
      if(iSheetNr >= 0)
      {
        sheetName = bIsExtName? m_externSheet.m_supBook.getSheetName(iSheetNr): 
                                m_definedName.getBook().getSheet(iSheetNr).getName();
      }

      // The book name is added whenever there is no sheet name or the SupBook points at a book
      // other than the one being unparsed, so a sheet-scoped name of the same book gets only its
      // sheet prefix.
      if(sheetName == null || m_externSheet.m_supBook.m_book != unparser.m_book)
        bookName = m_externSheet.m_supBook.getName();

      unparse(unparser, bookName, sheetName, null);
    }
    else
      unparser.m_iBuf++;
    
    ref.append(bIsExtName? m_externName.m_name: m_definedName.getName());
  }

  /**
   * Both layouts store the name index plus one, so index 0 is written as 1. In the second layout
   * the SupBook index becomes -(i+1) for the written book itself and i+1 otherwise; e.g. index 2
   * gives -3 or 3, so zero never occurs.
   */
  public void write(PostfixPtr pff)
  { 
    int nameIdx = (m_externName == null? m_definedName: m_externName).getLegacyNewIndex();

    if(pff.m_bBiff8)
    {
      super.write(pff);
      pff.putShort(nameIdx+1);
      pff.putShort(0);
    }
    else
    {
      SupBook supBook = m_externSheet.m_supBook;
      int supBookIdx = supBook.getLegacyNewIndex();
      
      if(supBook.m_book == pff.m_book)
        supBookIdx = -(supBookIdx + 1);
      else
        supBookIdx++;
      
      pff.putOperandToken(getToken());
      pff.putWord(supBookIdx);
      pff.putZeros(8);
      pff.putWord(nameIdx+1);
      pff.putZeros(12);
    }
  }
}
