/*
 * Shared formula engine for the books of one cache: it parses and unparses formula text, evaluates
 * formulas, builds formulas from numbers, values, areas, regions and names, and rewrites
 * references when blocks of cells are moved, inserted or deleted. It keeps shared tables of sup
 * books, extern sheets, shared identifiers, virtual references, consolidation ranges and formulas.
 * The invalidate methods set the tables' invalid flags, and the check methods, which parse,
 * evaluate and recalc call first, rebuild the tables and clear the flags. Deferred work goes
 * through invokeLater, which queues this object on the group's thread pool so run can update
 * tables, recalculate and collect unused entries under the group lock. Reference fixup keeps its
 * state in instance fields set by the public fixup entry and read back by tokens calling
 * fixup(Token). Parsers, evaluators, unparsers and formula builders come from free lists and go
 * back through release.
 */
package com.f1j.calc;

import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.Rect;
import com.f1j.paint.Rgn;
import com.f1j.ss.AbstractRegion;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Cache;
import com.f1j.ss.CacheFormulaIterator;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcReader;
import com.f1j.ss.CalcUndoableEdit;
import com.f1j.ss.CalcValue;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.CalcWriter;
import com.f1j.ss.ClientDataImpl;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.ConditionalFormatInfo;
import com.f1j.ss.DataBase;
import com.f1j.ss.DefinedName;
import com.f1j.ss.Format;
import com.f1j.ss.IndexExtension;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.InvalidDataException;
import com.f1j.ss.RangeImpl;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.ValidationRule;
import com.f1j.ss.filter.FilterProducer;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;
import com.f1j.util.SharedConst;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;
import com.f1j.util.ThreadPool;
import com.f1j.util.ValueArray;
import com.f1j.util.WeightTableBase;

public class CalcEngine extends SharedBase implements com.f1j.ss.CalcEngine, Runnable {
  /**
   * Written into an index extension when evaluating its formula throws; the static block gives it
   * its error code once for the class.
   */
  private static com.f1j.util.Value m_invalidValue = new com.f1j.util.Value();
  static {
    m_invalidValue.setError((short) 3);
  }

  static final boolean bShowRecalcChanges = false;

  /**
   * Group the engine works in: it supplies the thread pool, the lock taken by run, string parsers,
   * interrupt checks and the function lists.
   */
  public Group m_group;

  /**
   * Set by sharedCopy when the copy being made is an undo save.
   */
  boolean m_bUndoCopy = false;
  /**
   * Set by scheduleGC and cleared only at the end of gc, so repeated scheduleGC calls queue a run
   * only once.
   */
  boolean m_bNeedsGC;
  /**
   * Invalid flags: the invalidate methods set them, and checkSupBooks and the checkShared methods
   * rebuild the matching table and clear them.
   */
  boolean m_bSupBooksInvalid;
  boolean m_bSharedFieldsInvalid;
  boolean m_bSharedGroupingsInvalid;
  boolean m_bSharedVirtualNamesInvalid;
  /**
   * While true, the checkShared methods leave their tables alone and their invalid flags stay set,
   * so the rebuild happens at the first check after endDataExtensionFixup.
   */
  boolean m_bFixingUpDataExtensions = false;
  
  /**
   * Created on first use and stands in for a null listener passed to beginResolveDataExtensions,
   * so isResolvingDataExtensions still reports true.
   */
  private static CalcVirtualReference.BuilderListener s_nilVRefBuilderListener;
  /**
   * Non-null only between beginResolveDataExtensions and endResolveDataExtensions; while set,
   * checkRecalc, checkInvokeLater and checkGC do nothing and gc reschedules itself.
   */
  CalcVirtualReference.BuilderListener m_vrefBuilderListener = null;
  /**
   * Identifier sources set by beginResolveDataExtensions or beginDataExtensionFixup and cleared by
   * the matching end method; getParser hands the grouping and virtual name sources to parsers
   * while resolving.
   */
  CalcIdentifierSource m_fieldSource = null;
  CalcIdentifierSource m_groupingSource = null;
  CalcIdentifierSource m_virtualNameSource = null;

  static boolean m_bCheckingFormulas;

  /**
   * Scratch area token that fixupRgn fills with each hyperlink rectangle and passes through
   * fixup(Token); its four relative flags are false, so its bounds are read as absolute.
   */
  TokenArea m_tokenArea = new TokenArea(0, 0, 0, 0, false, false, false, false, (short) 37, 0);

  /**
   * True from the moment invokeLater hands this object to the thread pool until run finishes, so
   * only one run is queued at a time.
   */
  private boolean m_bInInvokeQue;
  /**
   * Guarded by synchronized(this): invokeLater clears it, and an interrupted run sets it; the
   * retry in run goes ahead only if no invokeLater has cleared it in the meantime.
   */
  private boolean m_bNeedToInvokeLater;
  /**
   * True while an interrupted run is waiting to queue itself again, so a second interruption does
   * not start a second retry.
   */
  private boolean m_bWaitingToInvokeLater;

  /**
   * Created by getFormulaIterator and dropped by gc; during fixup it supplies the current book,
   * sheet and cell, and fixupRgn and the name loop override its book or sheet.
   */
  CacheFormulaIterator m_formulaIterator;
  Cache m_cache;

  boolean m_bNeedMissingSheetEXTERNSHEET;

  /**
   * Each table is created by initTables; gc flags all entries unused, walks every book's formulas
   * and compacts.
   */
  IndexArray m_supBooks;
  IndexArray m_externSheets;
  IndexArray m_fieldSources;
  IndexArray m_sharedFields;
  IndexArray m_sharedGroupings;
  IndexArray m_sharedVirtualNames;
  IndexArray m_groupingSources;
  IndexArray m_virtualNameSources;
  IndexArray m_sharedVRefs;
  IndexArray m_consolidationRanges;
  /**
   * Pool of formulas; getFormula hands back the pooled formula for a newly built or cloned one.
   */
  FormulaList m_formulas;
  /**
   * List-function objects created once per engine in init; the boolean arguments choose among the
   * variants of one class, such as sample or population and standard deviation or variance.
   */
  MIRRListFunc m_mirrFunc;
  LogicalListFunc m_andFunc;
  LogicalListFunc m_orFunc;
  CountListFunc m_countFunc;
  CountAListFunc m_countaFunc;
  AverageListFunc m_averageFunc;
  IRRListFunc m_irrFunc;
  MaxListFunc m_maxFunc;
  MinListFunc m_minFunc;
  NPVListFunc m_npvFunc;
  ProductListFunc m_productFunc;
  StdevVarListFunc m_stdevFunc;
  StdevVarListFunc m_stdevpFunc;
  StdevVarListFunc m_varFunc;
  StdevVarListFunc m_varpFunc;
  SumSqListFunc m_sumsqFunc;

  /**
   * Source block of the fixup in progress: book, first and last sheet, rows and columns. The
   * public fixup stores them here because tokens call back fixup(Token), which reads them.
   */
  BookImpl m_srcBook;
  int m_iSrcSheet1, m_iSrcRow1, m_iSrcCol1, m_iSrcSheet2, m_iSrcRow2, m_iSrcCol2;
  /**
   * Destination block of the fixup in progress, stored the same way as the source block.
   */
  BookImpl m_dstBook;
  int m_iDstSheet1, m_iDstRow1, m_iDstCol1, m_iDstSheet2, m_iDstRow2, m_iDstCol2;
  /**
   * Mode flags decoded from the iType bits by the public fixup; m_bNormal is true when neither
   * prepend nor append applies.
   */
  boolean m_bInserting, m_bDeleting, m_bDontFixArrayStart, m_bAppend, m_bPrepend, m_bNormal;
  /**
   * Non-null only inside fixupRefsTo; it switches fixup(SheetImpl, Formula) to rebinding name
   * tokens instead of adjusting references.
   */
  DefinedName m_fixupRefsToDefinedName;
  /**
   * Row and column of the cell whose formula is being fixed; relative references are stored as
   * offsets from them. They are zero while names, validation rules and other non-cell formulas are
   * fixed.
   */
  int m_iRowOffset, m_iColOffset;
  /**
   * Destination start minus source start, added to every row and column that moves with the block.
   */
  int m_iRowAdjustment, m_iColAdjustment;
  /**
   * True while defined names are fixed, so relative parts of their references are not moved.
   */
  boolean m_bFixupNames;
  /**
   * True only while cell formulas are fixed; the append and prepend tests in fixup(Token) read it.
   */
  boolean m_bFixupCells;
  /**
   * True while the formula being fixed is still the shared original; the first change clones it
   * through copyFixupFormula.
   */
  boolean m_bFixupReadOnly;
  /**
   * True when the current cell lies in the destination block, so it already stands at its new
   * position.
   */
  boolean m_bFixupCellMoved;
  /**
   * Token being fixed; copyFixupFormula moves it to the matching token of the clone, so the loops
   * calling fixup go on in the clone.
   */
  Token m_fixupToken;
  /**
   * Set by fixup(Token) when a reference cannot be kept; fixupRgn reads it to drop a hyperlink
   * rectangle.
   */
  boolean m_bFixupError;
  Formula m_fixupFormula;
  /**
   * Heads of the free lists of parsers, evaluators and unparsers, linked through their m_next
   * fields; gc drops them.
   */
  private Parser firstParser;
  Evaluator firstEvaluator;
  Unparser firstUnparser;
  /**
   * Buffers shared by every Unparser this engine creates; built once by getUnparser and dropped by
   * gc.
   */
  CharBuffer[] bufs;
  protected FormulaBuilder m_firstFormulaBuilder;
  
 /**
  * Each table is typed by its element class, which is resolved on first use through classForName
  * and cached in a static field; three tables share the SharedIdentifier class and three share
  * CalcIdentifierSource.
  */
 public void initTables() {
    m_supBooks = new IndexArray(supBookClass == null
      ? (supBookClass = classForName("com.f1j.calc.SupBook")) : supBookClass);
    m_externSheets = new IndexArray(externSheetClass == null
      ? (externSheetClass = classForName("com.f1j.calc.ExternSheet")) : externSheetClass);
    m_fieldSources = new IndexArray(calcIdentifierSourceClass == null
      ? (calcIdentifierSourceClass = classForName("com.f1j.ss.CalcIdentifierSource"))
        : calcIdentifierSourceClass);
    m_sharedFields = new IndexArray(sharedIdentifierClass == null
      ? (sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier"))
        : sharedIdentifierClass);
    m_sharedGroupings = new IndexArray(sharedIdentifierClass == null
      ? (sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier"))
        : sharedIdentifierClass);
    m_sharedVirtualNames = new IndexArray(sharedIdentifierClass == null
      ? (sharedIdentifierClass = classForName("com.f1j.calc.SharedIdentifier"))
        : sharedIdentifierClass);
    m_groupingSources = new IndexArray(calcIdentifierSourceClass == null
      ? (calcIdentifierSourceClass = classForName("com.f1j.ss.CalcIdentifierSource"))
        : calcIdentifierSourceClass);
    m_virtualNameSources = new IndexArray(calcIdentifierSourceClass == null
      ? (calcIdentifierSourceClass = classForName("com.f1j.ss.CalcIdentifierSource"))
        : calcIdentifierSourceClass);
    m_sharedVRefs = new IndexArray(sharedVRefClass == null
      ? (sharedVRefClass = classForName("com.f1j.calc.SharedVRef")) : sharedVRefClass);
    m_consolidationRanges = new IndexArray(consolidationRangeClass == null
      ? (consolidationRangeClass = classForName("com.f1j.calc.ConsolidationRange"))
        : consolidationRangeClass);
  }

  /**
   * Must run before the engine is used: it creates the list functions, the tables and the formula
   * pool.
   */
  public void init(Cache cache, Group group) {
    m_cache = cache;
    m_group = group;
    m_mirrFunc = new MIRRListFunc();
    m_andFunc = new LogicalListFunc(true);
    m_orFunc = new LogicalListFunc(false);
    m_countFunc = new CountListFunc();
    m_countaFunc = new CountAListFunc();
    m_averageFunc = new AverageListFunc();
    m_irrFunc = new IRRListFunc();
    m_maxFunc = new MaxListFunc();
    m_minFunc = new MinListFunc();
    m_npvFunc = new NPVListFunc();
    m_productFunc = new ProductListFunc();
    m_stdevFunc = new StdevVarListFunc(true, false);
    m_stdevpFunc = new StdevVarListFunc(false, false);
    m_varFunc = new StdevVarListFunc(true, true);
    m_varpFunc = new StdevVarListFunc(false, true);
    m_sumsqFunc = new SumSqListFunc();
    initTables();
    m_formulas = new FormulaList();
  }

  static final boolean isTokenArrayStartEqualityIdentyOnly() {
    return true;
  }

  public void checkFormulas() {
  }

  /**
   * Rebuilds stale tables, then, if the book's related set needs recalculation and no
   * data-extension resolving is going on, walks the related books from last to first. The first
   * book that is forced, or any book when bAutoOnly is false, or an automatic one, is recalculated
   * through its related set, with all formulas when forced; the break leaves the rest to that one
   * call.
   */
  public void checkRecalc(BookImpl book, boolean bWait, boolean bAutoOnly) throws InterruptedException {
    checkEverything();
    com.f1j.ss.RelatedBooks relatedBooks = book.m_relatedBooks;
    if(relatedBooks.m_bNeedsRecalc && m_vrefBuilderListener == null) {
      BookImpl[] books = relatedBooks.m_books;
      for(int iBook = books.length; iBook-- > 0;) {
        BookImpl b = books[iBook];
        if(b.m_bForceRecalc || !bAutoOnly || b.isAutoRecalc()) {
          recalc(b, bWait, b.m_bForceRecalc);
          break;
        }
      }
    }
  }

  /**
   * The sup book table is rebuilt only when invalidateSupBooks or makeSupBook has marked it.
   */
  public void checkSupBooks() {
    if(m_bSupBooksInvalid) updateSupBooks();
  }

  /**
   * Skipped during a data-extension fixup; the flag then stays set, so the next check after
   * endDataExtensionFixup still rebuilds.
   */
  public void checkSharedFields() {
    if(m_bSharedFieldsInvalid && !m_bFixingUpDataExtensions) {
      updateSharedIdentifiers(m_sharedFields, m_fieldSources);
      m_bSharedFieldsInvalid = false;
    }
  }

  public void checkSharedGroupings() {
    if(m_bSharedGroupingsInvalid && !m_bFixingUpDataExtensions) {
      updateSharedIdentifiers(m_sharedGroupings, m_groupingSources);
      m_bSharedGroupingsInvalid = false;
    }
  }

  public void checkSharedVirtualNames() {
    if(m_bSharedVirtualNamesInvalid && !m_bFixingUpDataExtensions) {
      updateSharedIdentifiers(m_sharedVirtualNames, m_virtualNameSources);
      m_bSharedVirtualNamesInvalid = false;
    }
  }

  /**
   * Sup books come first, ahead of the three shared identifier tables; parse, evaluate, recalc,
   * checkRecalc, run and gc call this before reading the tables.
   */
  public void checkEverything() {
    checkSupBooks();
    checkSharedFields();
    checkSharedGroupings();
    checkSharedVirtualNames();
  }

  /**
   * Queues a run only when recalculation is pending and no data-extension resolving holds it off.
   */
  public void checkInvokeLater(BookImpl book) {
    if(book.m_relatedBooks.m_bNeedsRecalc && m_vrefBuilderListener == null) invokeLater();
  }

  @Override
  public CalcValue evaluate(CalcFormula formula, SheetImpl sheet, int iRow, int iCol, boolean bNow) {
    return evaluate(formula, sheet, iRow, iCol, bNow, false);
  }

  /**
   * The tables are updated here because the related-books evaluation reads them.
   */
  @Override
  public CalcValue evaluate(CalcFormula formula, SheetImpl sheet, int iRow, int iCol, boolean bNow, 
    boolean bCircularRef)
  {
    checkEverything();
    return ((RelatedBooks) sheet.m_book.m_relatedBooks)
      .evaluate(formula, sheet, iRow, iCol, bNow, bCircularRef);
  }

  /**
   * Parses with flags 1048576 and no result-type table at the given cell. A null or empty string
   * makes parse return null, which turns into an InvalidArgumentException for a bad formula.
   */
  @Override
  public CalcValue evaluate(String formula, SheetImpl sheet, int iRow, int iCol, boolean bNow, 
    BasicLocaleInfo localeInfo) throws InvalidArgumentException
  {
    CalcFormula calcFormula = parse(formula, (BookImpl) sheet.getBook(), sheet, iRow, iCol, 
      1048576, null, localeInfo);
    if(calcFormula == null) throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
    return evaluate(calcFormula, sheet, iRow, iCol, bNow);
  }

  /**
   * Runs the formula's tokens directly: each token's evaluate moves evaluator.m_calcToken on until
   * it is null, with zero relative offsets. The result goes into indexExtension, not the return
   * value, which is always null; any exception stores m_invalidValue instead. The evaluator is
   * borrowed from the free list and released in finally.
   */
  @Override
  public CalcValue evaluate(CalcFormula _formula, SheetImpl sheet, IndexExtension indexExtension) {
    Evaluator evaluator = getEvaluator((RelatedBooks) sheet.m_book.m_relatedBooks);
    evaluator.m_val = evaluator.m_firstVal;
    try {
      Formula formula = (Formula) _formula;
      evaluator.m_indexExtension = indexExtension;
      evaluator.m_iRelativeColOffset = 0;
      evaluator.m_iRelativeRowOffset = 0;
      evaluator.m_sheet = sheet;
      evaluator.m_book = sheet.m_book;
      evaluator.m_calcToken = formula.m_firstToken;
      while(evaluator.m_calcToken != null) evaluator.m_calcToken.evaluate(evaluator);
      evaluator.m_val.checkNumber();
      indexExtension.setValue(evaluator.m_val);
      evaluator.m_val = evaluator.m_firstVal;
    }
    catch(Exception e) {
      indexExtension.setValue(m_invalidValue);
    }
    finally {
      evaluator.m_indexExtension = null;
      if(evaluator != null) release(evaluator);
      evaluator = null;
    }
    return null;
  }

  @Override
  public void fixup(BookImpl srcBook, int iStartSheet1, int iRelativeStartRow1, int iRelativeStartCol1,
    int iEndSheet1, int iRelativeEndRow1, int iRelativeEndCol1, BookImpl _dstBook, int iStartSheet2,
    int iRelativeStartRow2, int iRelativeStartCol2, int iEndSheet2, int iRelativeEndRow2,
    int iRelativeEndCol2, int iType)
  {
    // Stored in fields because the tokens call back fixup(Token), which reads the blocks from
    // here.
    m_srcBook = srcBook;
    m_iSrcSheet1 = iStartSheet1;
    m_iSrcRow1 = iRelativeStartRow1;
    m_iSrcCol1 = iRelativeStartCol1;
    m_iSrcSheet2 = iEndSheet1;
    m_iSrcRow2 = iRelativeEndRow1;
    m_iSrcCol2 = iRelativeEndCol1;
    BookImpl dstBook = m_dstBook = _dstBook;  // shorthand
    m_iDstSheet1 = iStartSheet2;
    m_iDstRow1 = iRelativeStartRow2;
    m_iDstCol1 = iRelativeStartCol2;
    m_iDstSheet2 = iEndSheet2;
    m_iDstRow2 = iRelativeEndRow2;
    m_iDstCol2 = iRelativeEndCol2;
    // Bit tests on iType: 0x80 inserting, 1 deleting, 4 leaves an array-start token alone. Prepend
    // needs 0x10 set and 0x40 clear, and append needs 0x20 set and 0x40 clear. For example iType
    // 0x11 gives deleting and prepend; with 0x40 set both are off and m_bNormal is true.
    m_bInserting = (iType & 0x80) != 0;
    m_bDeleting = (iType & 1) != 0;
    m_bDontFixArrayStart = (iType & 4) != 0;
    m_bPrepend = (iType & 0x50) == 16;
    m_bAppend = (iType & 0x60) == 32;
    m_bNormal = !(m_bPrepend | m_bAppend);
    // For example moving rows 5 to 9 to rows 2 to 6 gives a row adjustment of -3, which
    // fixup(Token) adds to every row that moves with the block.
    m_iRowAdjustment = m_iDstRow1 - m_iSrcRow1;
    m_iColAdjustment = m_iDstCol1 - m_iSrcCol1;
    CacheFormulaIterator formulaIterator = getFormulaIterator();
    m_bFixupNames = false;
    m_bFixupCells = true;
    // All formula cells in the cache are visited but those of the undo and transaction copies
    // (never recalculated), which keep the book as it was, as their names do below. Every cell of
    // an array formula shares one Formula, so only its top-left cell is fixed up, and the result
    // is then written into the whole block.
    if(formulaIterator.first()) {
      do {
        if(formulaIterator.getBook().m_bNeverRecalc) continue;
        Cell cell = (Cell) formulaIterator.getCell();
        // The cell learns its current position, and the same numbers become the offsets that
        // relative references are read from.
        cell.setRC(m_iRowOffset = formulaIterator.getRow(), m_iColOffset = formulaIterator.getCol());
        Formula formula = cell.m_formula;
        boolean formulaIsArrayFormula = formula.isArrayFormula();
        if(formulaIsArrayFormula) {
          int row = formulaIterator.getRow(), col = formulaIterator.getCol();
          // A neighbour above or to the left holding the same Formula object means this cell is
          // not the array's top-left one, so it is skipped.
          if(row > 0) {
            com.f1j.ss.Cell neighbourCell = formulaIterator.getSheet().getCell(row - 1, col);
            if(neighbourCell != null && neighbourCell.getFormula() == formula) continue;
          }
          if(col > 0) {
            com.f1j.ss.Cell neighbourCell = formulaIterator.getSheet().getCell(row, col - 1);
            if(neighbourCell != null && neighbourCell.getFormula() == formula) continue;
          }
        }
        // A cell inside the destination block of the destination book and sheets has already
        // moved, so its relative references are read against its source position and its
        // sheet-less references against the source sheet.
        m_bFixupCellMoved = formulaIterator.getBook() == dstBook
          && formulaIterator.getSheetNumber() >= m_iDstSheet1
          && formulaIterator.getSheetNumber() <= m_iDstSheet2
          && dstContains(m_iRowOffset, m_iColOffset);
        // fixup returns the same object when no token changed; otherwise it returns the pooled
        // formula for the clone, which is stored in the cell.
        Formula newFormula = fixup(cell.m_sheet, formula);
        if(newFormula != formula) {
          // Every cell given a new formula is stamped with one new change count from its book's
          // related set.
          int newChangeCount = formulaIterator.getBook().m_relatedBooks.getNewChangeCount();
          if(formulaIsArrayFormula) {
            // Uses the new array-start token's bounds, so every cell of the block gets the fixed
            // formula, including cells the loop skipped.
            TokenArrayStart tas = (TokenArrayStart) newFormula.m_firstToken;
            int iRow1 = tas.m_iRow1, iCol1 = tas.m_iCol1, iRow2 = tas.m_iRow2, iCol2 = tas.m_iCol2;
            for(int iRow = iRow1; iRow <= iRow2; iRow++)
              for(int iCol = iCol1; iCol <= iCol2; iCol++) {
                Cell arrayCell = (Cell) formulaIterator.getSheet().getCell(iRow, iCol);
                arrayCell.m_formula = newFormula;
                arrayCell.setLastChangeCount(newChangeCount);
              }
          }
          else {
            cell.m_formula = newFormula;
            cell.setLastChangeCount(newChangeCount);
          }
        }
      } while(formulaIterator.next());
    }
    // Non-cell formulas are fixed with zero offsets and with no cell counted as moved.
    m_iRowOffset = m_iColOffset = 0;
    m_bFixupCellMoved = m_bFixupCells = false;
    Cache cache = m_cache;
    for(int iBook = 0; iBook < cache.getBookCount(); iBook++) {
      BookImpl book = cache.getBook(iBook);
      if(!book.m_bNeverRecalc) {
        // Names are fixed with m_bFixupNames true, which leaves the relative parts of their
        // references unadjusted.
        m_bFixupNames = true;
        for(int iName = book.getDefinedNameCount(); iName-- > 0;) {
          DefinedName name = book.getDefinedName(iName);
          Formula formula = (Formula) name.getFormula();
          if(formula != null) {
            // The iterator reports the name's own sheet while its formula is fixed, so sheet-less
            // references resolve there; the override is cleared after all names of the book.
            m_formulaIterator.setSheetOverride(name.m_sheet);
            // A changed name formula is stored through setFormula; an unchanged one is left alone.
            Formula newFormula = fixup(null, formula);
            if(newFormula != formula) name.setFormula(newFormula);
          }
        }
        m_formulaIterator.clearSheetOverride();
        for(int iValidationRule = book.getValidationRuleCount(); iValidationRule-- > 0;) {
          ValidationRule validationRule = book.getValidationRule(iValidationRule);
          Formula formula = (Formula) validationRule.m_formula;
          if(formula != null) {
            Formula newFormula = fixup(null, formula);
            if(newFormula != formula) validationRule.m_formula = newFormula;
          }
        }
        // With no token set here, an error in a hyperlink rectangle only sets m_bFixupError;
        // nothing is replaced.
        m_fixupToken = null;
        for(int iSheet = book.getSheetCount(); iSheet-- > 0;) {
          SheetImpl sheet = book.getSheetImpl(iSheet);
          for(int iCondFmtInfo = sheet.getConditionalFormatInfoCount(); iCondFmtInfo-- > 0;) {
            ConditionalFormatInfo condFmtInfo = sheet.getConditionalFormatInfo(iCondFmtInfo);
            for(int iCondFmt = condFmtInfo.getConditionalFormatCount(); iCondFmt-- > 0;) {
              ConditionalFormat condFmt = condFmtInfo.getConditionalFormat(iCondFmt);
              // Both formulas of each conditional format are fixed in the sheet's context, and a
              // null one is skipped.
              Formula formula = (Formula) condFmt.m_formula1.m_formula;
              if(formula != null) {
                Formula newFormula = fixup(sheet, formula);
                if(newFormula != formula) condFmt.m_formula1.m_formula = newFormula;
              }
              formula = (Formula) condFmt.m_formula2.m_formula;
              if(formula != null) {
                Formula newFormula = fixup(sheet, formula);
                if(newFormula != formula) condFmt.m_formula2.m_formula = newFormula;
              }
            }
          }
          // Hyperlink regions are fixed only when bit 8 of iType is clear.
          if((iType & 8) == 0)
            for(int iHL = sheet.getHyperlinkCount(); iHL-- > 0;)
              fixupRgn(book, iSheet, sheet.getHyperlink(iHL));
          m_bFixupNames = false;
          // Formulas held in shape client data are fixed too, and a changed one is swapped into
          // its container.
          for(int iShape = 0; iShape < sheet.m_shapes.getSize(); iShape++) {
            ShapeImpl shape = (ShapeImpl) sheet.m_shapes.getObject(iShape);
            if(shape != null) {
              ClientDataImpl m_cd = (ClientDataImpl) shape.m_cd;
              for(int iFormula = m_cd.getFormulaCount(); iFormula-- > 0;) {
                Formula formula = (Formula) m_cd.getFormula(iFormula);
                Formula newFormula = fixup(sheet, formula);
                if(newFormula != formula)
                  m_cd.getFormulaContainer(iFormula).swapFormula(newFormula);
              }
            }
          }
        }
      }
    }
    m_fixupFormula = null;
    // Consolidation ranges get the same source and destination arguments and fix their own
    // references.
    for(int iConsRange=m_consolidationRanges.getSize();iConsRange-->0;)
      ((ConsolidationRange)m_consolidationRanges.getObject(iConsRange)).fixup(this,
        srcBook, iStartSheet1, iRelativeStartRow1, iRelativeStartCol1, iEndSheet1,
        iRelativeEndRow1, iRelativeEndCol1, _dstBook, iStartSheet2, iRelativeStartRow2,
        iRelativeStartCol2, iEndSheet2, iRelativeEndRow2, iRelativeEndCol2, iType);
  }

  /**
   * Each hyperlink rectangle (right and bottom exclusive) becomes an inclusive area in
   * m_tokenArea: left 2, top 3, right 5, bottom 7 gives rows 3 to 6 and columns 2 to 4. After
   * fixup(Token), a rectangle that moved or failed is subtracted and, unless failed, added back at
   * its new bounds. Returns true if any rectangle changed.
   */
  private boolean fixupRgn(BookImpl book, int sheet, Rgn rgn) {
    boolean bubbleUp = false;
    m_formulaIterator.setBookOverride(book);
    for(int iRect = 0; iRect < rgn.getNrRects(); iRect++) {
      Rect rect = rgn.getRect(iRect);
      // A negative sheet number clears the sheet override, so the iterator's own sheet is used.
      m_formulaIterator.setSheetOverride(sheet < 0 ? null : book.getSheetImpl(sheet));
      // The scratch token belongs to no formula, so fixup(Token) edits it in place instead of
      // cloning.
      m_bFixupReadOnly = false;
      m_tokenArea.m_iRow1 = rect.top;
      m_tokenArea.m_iCol1 = (short) rect.left;
      m_tokenArea.m_iRow2 = rect.bottom - 1;
      m_tokenArea.m_iCol2 = (short) (rect.right - 1);
      fixup(m_tokenArea);
      if(m_bFixupError || rect.top != m_tokenArea.m_iRow1 || rect.left != m_tokenArea.m_iCol1
        || rect.bottom - 1 != m_tokenArea.m_iRow2 || rect.right - 1 != m_tokenArea.m_iCol2)
      {
        rgn.subtract(rect);
        if(!m_bFixupError) rgn.add(m_tokenArea.m_iCol1, m_tokenArea.m_iRow1, 
          m_tokenArea.m_iCol2 + 1, m_tokenArea.m_iRow2 + 1);
        bubbleUp = true;
      }
    }
    m_formulaIterator.clearSheetOverride();
    m_formulaIterator.clearBookOverride();
    return bubbleUp;
  }

  /**
   * Runs the whole fixup with an all-zero block in the name's own book and iType 0; with
   * m_fixupRefsToDefinedName set, formulas only rebind tokens that name definedName0, and finally
   * clears the field even on error.
   */
  public void fixupRefsTo(DefinedName definedName0) {
    m_fixupRefsToDefinedName = definedName0;
    try {
      BookImpl book = definedName0.getBook();
      fixup(book, 0, 0, 0, 0, 0, 0, book, 0, 0, 0, 0, 0, 0, 0);
    }
    finally {
      m_fixupRefsToDefinedName = null;
    }
  }

  /**
   * Only when sheets iSheetNumberBase to iLastSheetIndex of this book are deleted (negative
   * iDelta) are extern sheets pointing into them trimmed. Span 1 to 4 with 3 to 5 deleted becomes
   * 1 to 2, and 4 to 8 becomes 6 to 8. Span 3 to 5 becomes -1 to -1. Span 2 to 6 spans the whole
   * deletion and stays. The sup books are then marked for rebuilding.
   */
  public void fixupSheets(BookImpl book, int iSheetNumberBase, int iLastSheetIndex, int iDelta) {
    for(int iExternSheet = getExternSheetCount(); iExternSheet-- > 0;) {
      ExternSheet externSheet = getExternSheet(iExternSheet);
      if(externSheet.m_supBook.m_book == book && iDelta < 0) {
        int iSupSheet1 = externSheet.m_iSupSheet1, iSupSheet2 = externSheet.m_iSupSheet2;
        // the formulas reading the deleted sheets have new values (#REF! or a span without them)
        if(iSupSheet2 >= iSheetNumberBase && iSupSheet1 <= iLastSheetIndex) book.forceRecalc();
        if(iSupSheet2 >= iSheetNumberBase && iSupSheet1 <= iLastSheetIndex
          && (iSupSheet1 >= iSheetNumberBase || iSupSheet2 <= iLastSheetIndex))
        {
          if(iSupSheet1 < iSheetNumberBase) iSupSheet2 = iSheetNumberBase - 1;
          else if(iSupSheet2 > iLastSheetIndex) iSupSheet1 = iLastSheetIndex + 1;
          else iSupSheet1 = iSupSheet2 = -1;
          externSheet.m_iSupSheet1 = (short) iSupSheet1;
          externSheet.m_iSupSheet2 = (short) iSupSheet2;
        }
      }
    }
    invalidateSupBooks();
  }

  @Override
  public com.f1j.ss.Cell getFormulaCell(SheetImpl sheet, Format format, int iRow, int iCol,
    CalcFormula calcFormula)
  {
    Cell cell = new Cell(sheet, format, iRow, iCol);
    cell.m_formula = (Formula) calcFormula;
    return cell;
  }

  /**
   * Linear search of the built-in functions of the version's list for the function number; null
   * when the lists are missing or nothing matches.
   */
  @Override
  public String getFunctionName(int _eVersion, short eFuncNum) {
    FuncLists funcLists = FuncLists.getFuncLists(m_group, _eVersion);
    if(funcLists != null) {
      Func[] builtInFuncs = funcLists.m_builtInFuncs;
      StringToken[] builtInNames = funcLists.m_builtInNames;
      for(int iFunc = 0; iFunc < builtInFuncs.length; iFunc++)
        if(builtInFuncs[iFunc] != null && builtInFuncs[iFunc].m_eFuncNum == eFuncNum)
          return builtInNames[iFunc].toString();
    }
    return null;
  }

  /**
   * The same Reader class serves as both reader and writer.
   */
  @Override
  public CalcReader getReader(BookImpl book, short sheetIndex) {
    return new Reader(this, book, sheetIndex);
  }

  @Override
  public com.f1j.ss.RelatedBooks getRelatedBooks(BookImpl book) {
    return new RelatedBooks(book);
  }

  @Override
  public CalcValue getValue() {
    return new Value(null, m_group);
  }

  @Override
  public CalcWriter getWriter(BookImpl book, short iSheet) {
    return new Reader(this, book, iSheet);
  }

  /**
   * Resets the related set's state to zero before invalidating its recalculation, which also
   * queues a run.
   */
  @Override
  public void invalidateOrder(BookImpl book) {
    ((RelatedBooks) book.m_relatedBooks).m_eState = 0;
    invalidateRecalc(book);
  }

  @Override
  public void invalidateRecalc(BookImpl book) {
    book.m_relatedBooks.invalidateRecalc();
    invokeLater();
  }

  @Override
  public void invalidateSupBooks() {
    m_bSupBooksInvalid = true;
    invokeLater();
  }

  public void invalidateSharedFields() {
    m_bSharedFieldsInvalid = true;
    invokeLater();
  }

  public void invalidateSharedGroupings() {
    m_bSharedGroupingsInvalid = true;
    invokeLater();
  }

  public void invalidateSharedVirtualNames() {
    m_bSharedVirtualNamesInvalid = true;
  }

  public void invalidateAllDataExtensions() {
    invalidateSharedFields();
    invalidateSharedGroupings();
    invalidateSharedVirtualNames();
  }

  /**
   * Flags entries unused in the same tables gc does, except the consolidation ranges and the
   * identifier sources.
   */
  public void setEverythingToUnused() {
    m_formulas.setNewIndexToUnused();
    m_supBooks.setNewIndexToUnused();
    m_externSheets.setNewIndexToUnused();
    m_sharedFields.setNewIndexToUnused();
    m_sharedGroupings.setNewIndexToUnused();
    m_sharedVirtualNames.setNewIndexToUnused();
    m_sharedVRefs.setNewIndexToUnused();
  }

  /**
   * Two passes over the shared virtual references: the first counts the flagged ones, and the
   * second copies them in order into an array of exactly that size.
   */
  public CalcVirtualReference[] getUsedVirtualReferences() {
    int iCount = 0;
    for(int iVRef = 0; iVRef < m_sharedVRefs.getSize(); iVRef++)
      if(((IndexObj) m_sharedVRefs.getObject(iVRef)).isUsedIndexFlag()) iCount++;
    CalcVirtualReference vrefs[] = new CalcVirtualReference[iCount];
    for(int iVRefWrite = 0, iVRefRead = 0; iVRefWrite < iCount; iVRefRead++) {
      SharedVRef vref = (SharedVRef) m_sharedVRefs.getObject(iVRefRead);
      if(vref.isUsedIndexFlag()) vrefs[iVRefWrite++] = vref;
    }
    return vrefs;
  }

  public void scheduleGC() {
    if(!m_bNeedsGC) {
      m_bNeedsGC = true;
      invokeLater();
    }
  }

  /**
   * Queues this object once on the group's thread pool. Without a pool nothing is queued and the
   * result is false unless a run is already queued. Clearing m_bNeedToInvokeLater under the
   * object's lock tells a waiting retry in run that a newer run has been queued.
   */
  private boolean invokeLater() {
    if(!m_bInInvokeQue) {
      ThreadPool threadPool = m_group.getThreadPool();
      if(threadPool != null) {
        m_bInInvokeQue = true;
        synchronized(this) {
          m_bNeedToInvokeLater = false;
        }
        threadPool.invokeLater(this);
      }
    }
    return m_bInInvokeQue;
  }

  /**
   * The second gc argument is true only when the cache holds no books.
   */
  public void checkGC(boolean bStopForInterupt) throws InterruptedException {
    if(m_bNeedsGC && m_vrefBuilderListener == null) {
      checkEverything();
      gc(bStopForInterupt, m_cache.getBookCount() == 0);
    }
  }

  /**
   * Under the group lock it rebuilds the tables, recalculates every book that may be recalculated,
   * waiting and automatic only, then collects garbage with interrupts allowed. An interruption
   * marks the work as still needed, and only the first interrupted run starts a retry. The finally
   * block clears m_bInInvokeQue so invokeLater can queue again.
   */
  public void run() {
    boolean bTryAgain = false;
    boolean bDidALittleBit = false;
    m_group.getLock();
    try {
      checkEverything();
      for(int iBook = 0; iBook < m_cache.getBookCount(); iBook++) {
        BookImpl book = m_cache.getBook(iBook);
        if(!book.m_bNeverRecalc) checkRecalc(book, true, true);
      }
      bDidALittleBit = true;
      checkGC(true);
    }
    catch(InterruptedException ex) {
      synchronized(this) {
        bTryAgain = !m_bWaitingToInvokeLater;
        m_bNeedToInvokeLater = true;
        m_bWaitingToInvokeLater = true;
      }
    }
    finally {
      m_bInInvokeQue = false;
      m_group.releaseLock();
    }
    // The retry yields when nothing had been done, otherwise sleeps a second. It then gives up if
    // an invokeLater has cleared m_bNeedToInvokeLater meanwhile, and checks again under the group
    // lock before queuing itself.
    if(bTryAgain) {
      if(!bDidALittleBit) Thread.yield();
      else try {
          Thread.sleep(1000L);
        }
        catch(Throwable ex1) {}
      synchronized(this) {
        if(!m_bNeedToInvokeLater) {
          m_bWaitingToInvokeLater = false;
          return;
        }
      }
      m_group.getLock();
      try {
        synchronized(this) {
          m_bWaitingToInvokeLater = false;
          if(!m_bNeedToInvokeLater) return;
        }
        invokeLater();
      }
      finally {
        m_group.releaseLock();
      }
    }
  }

  @Override
  public boolean isNeedsRecalc(BookImpl book) {
    return book.m_relatedBooks.m_bNeedsRecalc;
  }

  /**
   * Every builder method borrows a builder, starts the token list, puts its tokens and finishes;
   * the builder goes back to the free list in finally, even when building throws.
   */
  @Override
  public CalcFormula arrayToFormula(ValueArray array) throws F1Exception {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false);
      fb.putTokenArray(array, true, (short) 64, 0);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula numberToFormula(double d) {
    // Wraps the number in a Value and builds the formula the same way valueToFormula does.
    com.f1j.util.Value value = new com.f1j.util.Value();
    value.setValue(d);
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      fb.putTokenValue(value, 0);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula valueToFormula(com.f1j.util.Value value) {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      fb.putTokenValue(value, 0);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  /**
   * All areas go through one extern sheet for the range's first sheet, made with the importing
   * book as dependant. From the second area on, the operator from Op.getOp((short) 16) follows
   * each area, so three areas give area1, area2, op, area3, op in postfix order.
   */
  @Override
  public CalcFormula rangeToFormula(BookImpl importingToBook, RangeImpl range) {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      SheetImpl srcSheet = range.getSheet(0);
      ExternSheet externSheet = makeExternSheet(srcSheet.m_book, srcSheet.getSheetNumber(), 
        srcSheet.getSheetNumber(), importingToBook);
      fb.startTokens(false, false);
      for(int iArea = 0; iArea < range.getAreaCount(); iArea++) {
        TAreaConst areaConst = range.getAreaConst(iArea);
        // A single cell gives a 3d reference token (code 58), a larger area a 3d area token (code
        // 59), both with absolute rows and columns.
        if(areaConst.isSingleCell())
          fb.putTokenRef3d(externSheet, areaConst.getRow1(), areaConst.getCol1(), 
            false, false, (short) 58, 0);
        else fb.putTokenArea3d(externSheet, areaConst.getRow1(), areaConst.getCol1(), 
          areaConst.getRow2(), areaConst.getCol2(), false, false, false, false, 
          (short) 59, 0);
        if(iArea > 0) { fb.putToken(Op.getOp((short) 16), 0); }
      }
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula areaToFormula(TArea area) {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      // Sheet-less tokens with absolute rows and columns: a reference (code 36) for one cell, an
      // area (code 37) otherwise.
      if(area.isSingleCell())
        fb.putTokenRef(area.getRow1(), area.getCol1(), false, false, (short) 36, 0);
      else fb.putTokenArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), 
        false, false, false, false, (short) 37, 0);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula areaToFormula(SheetImpl areaIsInThisSheet, BookImpl importingToBook,
    TArea area)
  {
    FormulaBuilder formulaBuilder = _getFormulaBuilder();
    try {
      // The area is bound to its own sheet through an extern sheet whose dependant is the
      // importing book, so the formula can point across books.
      ExternSheet externSheet = makeExternSheet(areaIsInThisSheet.m_book,
        areaIsInThisSheet.getSheetNumber(), areaIsInThisSheet.getSheetNumber(), importingToBook);
      formulaBuilder.startTokens(false, false);
      if(area.isSingleCell())
        formulaBuilder.putTokenRef3d(externSheet, area.getRow1(), area.getCol1(), false, false,
          (short) 58, 0);
      else formulaBuilder.putTokenArea3d(externSheet, area.getRow1(), area.getCol1(),
          area.getRow2(), area.getCol2(), false, false, false, false, (short) 59, 0);
      return formulaBuilder.finishTokens();
    }
    finally {
      release(formulaBuilder);
    }
  }

  @Override
  public CalcFormula nameToFormula(DefinedName name) {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      // A single name token makes up the whole formula.
      fb.putToken(new TokenName(name, (short) 67, 0), 1);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula nameToFormula(BookImpl nameIsInThisBook, BookImpl importingToBook,
    DefinedName name)
  {
    // The extern sheet uses the importing book as its sup book, sheets -2 to -2 and the name's
    // book as dependant; updateSupBooks leaves that -2 pair as it is.
    ExternSheet externSheet = makeExternSheet(importingToBook, -2,
      -2, nameIsInThisBook);
    ExternName externName = null;
    // An extern name is made only when the name lives in another book than the one importing it;
    // otherwise the token gets null.
    if(nameIsInThisBook != importingToBook)
      externName = externSheet.m_supBook.makeExternName(importingToBook.getGroup(), null,
        -1);
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      fb.putToken(new TokenName3d(externSheet.m_supBook, name, externName, (short) 89, 0),
        1);
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula regionToFormula(AbstractRegion region) throws F1Exception {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      fb.startTokens(false, false);
      for(int iArea = 0; iArea < region.getAreaCount(); iArea++) {
        TAreaConst areaConst = region.getAreaConst(iArea);
        if(areaConst.isSingleCell())
          fb.putTokenRef(areaConst.getRow1(), areaConst.getCol1(), false, false, 
            (short) 58, 0);
        else fb.putTokenArea(areaConst.getRow1(), areaConst.getCol1(), 
          areaConst.getRow2(), areaConst.getCol2(), false, false, false, false, 
          (short) 59, 0);
        // Same postfix pattern as rangeToFormula, but the tokens are sheet-less.
        if(iArea > 0) { fb.putToken(Op.getOp((short) 16), 0); }
      }
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula regionToFormula(SheetImpl areaIsInThisSheet, BookImpl importingToBook,
    AbstractRegion region)
  {
    FormulaBuilder fb = _getFormulaBuilder();
    try {
      ExternSheet externSheet = makeExternSheet(areaIsInThisSheet.m_book,
        areaIsInThisSheet.getSheetNumber(), areaIsInThisSheet.getSheetNumber(), importingToBook);
      fb.startTokens(false, false);
      for(int iArea = 0; iArea < region.getAreaCount(); iArea++) {
        TAreaConst areaConst = region.getAreaConst(iArea);
        if(areaConst.isSingleCell())
          fb.putTokenRef3d(externSheet, areaConst.getRow1(), areaConst.getCol1(), 
            false, false, (short) 58, 0);
        else fb.putTokenArea3d(externSheet, areaConst.getRow1(), areaConst.getCol1(),
          areaConst.getRow2(), areaConst.getCol2(), false, false, false, false, 
          (short) 59, 0);
        if(iArea > 0) { fb.putToken(Op.getOp((short) 16), 0); }
      }
      return fb.finishTokens();
    }
    finally {
      release(fb);
    }
  }

  @Override
  public CalcFormula parse(String formulaString, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, int iFlags, short[] mustBeResultTable,
    BasicLocaleInfo localeInfo)
    throws InvalidArgumentException
  {
    // A null or empty string gives null without borrowing a parser; otherwise the group's string
    // parser is released in finally.
    if(formulaString == null || formulaString.length() == 0) return null;
    else {
      StringParser stringParser = m_group.getStringParser(formulaString);
      try {
        return parse(stringParser, book, sheet, iContextRow, iContextCol, iFlags,
          mustBeResultTable, localeInfo);
      }
      finally {
        m_group.release(stringParser);
      }
    }
  }

  @Override
  public CalcFormula parse(StringParser sp, BookImpl book, SheetImpl sheet, int iContextRow,
    int iContextCol, int iFlags, short[] mustBeResultTable, BasicLocaleInfo localeInfo)
    throws InvalidArgumentException
  {
    // The parser reads the shared tables, so they are rebuilt before it is borrowed.
    checkEverything();
    Parser parser = getParser(book, sheet, iContextRow, iContextCol);
    try {
      return parser.parse(sp, iFlags, mustBeResultTable, localeInfo);
    }
    finally {
      release(parser);
    }
  }

  @Override
  public CalcFormula parse(CharBuffer formulaString, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, int iFlags, short[] mustBeResultTable,
    BasicLocaleInfo localeInfo) throws InvalidArgumentException
  {
    StringParser stringParser = m_group.getStringParser(formulaString);
    try {
      return parse(stringParser, book, sheet, iContextRow, iContextCol, iFlags,
        mustBeResultTable, localeInfo);
    }
    finally {
      m_group.release(stringParser);
    }
  }

  @Override
  public CalcFormula parse(CharBuffer formulaString, BookImpl book, IndexExtension indexExtension,
    short[] mustBeResultTable, BasicLocaleInfo localeInfo) throws InvalidArgumentException
  {
    // Only the sup books are brought up to date here, and the parser runs with flags 8192 and no
    // cell context.
    checkSupBooks();
    StringParser stringParser = m_group.getStringParser(formulaString);
    try {
      Parser parser = getParser(book, indexExtension);
      return parser.parse(stringParser, 8192,
        mustBeResultTable, localeInfo);
    }
    finally {
      m_group.release(stringParser);
    }
  }

  @Override
  public void recalc(BookImpl book, boolean bWait, boolean bAllFormulas) throws InterruptedException {
    // The tables are rebuilt before the related set recalculates.
    checkEverything();
    ((RelatedBooks) book.m_relatedBooks).recalc(bWait, bAllFormulas);
  }

  @Override
  public void recalc(SheetImpl sheet, int iRow, int iCol) {
    checkEverything();
    ((RelatedBooks) sheet.m_book.m_relatedBooks).recalc(sheet, iRow, iCol);
  }

  @Override
  public void release(CalcWriter reader) {
  }

  @Override
  public void release(CalcReader reader) {
  }

  @Override
  public void release(com.f1j.ss.Cell cell) {
  }

  @Override
  public void release(CalcValue value) {
  }

  @Override
  public CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, BasicLocaleInfo localeInfo) {
    return unparse(calcFormula, book, sheet, iContextRow, iContextCol, localeInfo, 0);
  }

  /**
   * Only this variant can skip the table checks; with invokeChecks false the formula is unparsed
   * against the tables as they are.
   */
  @Override
  public CharBuffer unparse(boolean invokeChecks,CalcFormula calcFormula, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, BasicLocaleInfo localeInfo) {
  	if(invokeChecks) checkEverything();
  	return unparse(calcFormula, book, sheet, iContextRow, iContextCol, localeInfo, 0);
	}
  
  @Override
  public CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, BasicLocaleInfo localeInfo, int iFlags) {
    // The unparser is set up with the book, sheet, formula and context cell, then unparses from
    // index -1 with the given flags.
    return getUnparser(book, sheet, (Formula) calcFormula, iContextRow, iContextCol)
      .unparse(-1, localeInfo, iFlags, null);
  }

  @Override
  public CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet,
    int iContextRow, int iContextCol, BasicLocaleInfo localeInfo, int iFlags,
    CalcIdentifier excludedDataExtension) {
    return getUnparser(book, sheet, (Formula) calcFormula, iContextRow, iContextCol)
      .unparse(-1, localeInfo, iFlags, excludedDataExtension);
  }

  @Override
  public CharBuffer unparse(CalcFormula formula, BookImpl book, IndexExtension indexExtension,
    BasicLocaleInfo localeInfo) {
    // The index extension is attached only for this one unparse and detached afterwards.
    Unparser unparser = getUnparser(book, null, (Formula) formula, 0, 0);
    unparser.setIndexExtension(indexExtension);
    CharBuffer formulaString = unparser.unparse(-1, localeInfo, 0, null);
    unparser.setIndexExtension(null);
    return formulaString;
  }

  /**
   * The engine cannot be created through this copy path; any call throws.
   */
  protected final Mutable sharedNewInstance(CopyInfo copyInfo) {
    throw new UnsupportedOperationException();
  }

  protected void onSetDstCopy(SharedConst s, CopyInfo copyInfo, boolean bUndoCopy) {
    super.onSetDstCopy(s, copyInfo, bUndoCopy);
    // Registers this engine in the copy info under the CalcEngine source-object key, so the copy
    // can find it.
    copyInfo.setSourceObject(com.f1j.ss.CalcEngine.s_hSourceObject, this);
  }

  /**
   * Copies the tables of the source engine through IndexArray.copy, but the three identifier
   * source lists only through shallowCopy; the formula pool and list functions are not copied
   * here.
   */
  protected void sharedCopy(Const _src, CopyInfo copyInfo) {
    CalcEngine src = (CalcEngine) _src;
    if(copyInfo.isUndoSave()) m_bUndoCopy = true;
    m_supBooks.copy(src.m_supBooks, copyInfo);
    m_externSheets.copy(src.m_externSheets, copyInfo);
    m_fieldSources.shallowCopy(src.m_fieldSources, copyInfo);
    m_sharedFields.copy(src.m_sharedFields, copyInfo);
    m_sharedGroupings.copy(src.m_sharedGroupings, copyInfo);
    m_sharedVirtualNames.copy(src.m_sharedVirtualNames, copyInfo);
    m_groupingSources.shallowCopy(src.m_groupingSources, copyInfo);
    m_virtualNameSources.shallowCopy(src.m_virtualNameSources, copyInfo);
    m_sharedVRefs.copy(src.m_sharedVRefs, copyInfo);
    m_consolidationRanges.copy(src.m_consolidationRanges, copyInfo);
  }

  /** Turns a relative row into an absolute one for the current cell; for a cell
    * that has been moved already, the row adjustment is taken back out. */
  int fixupRelativeRow(int relativeRowNumber) {
    // Relative rows are offsets kept modulo 0x40000000. Offset 0x3fffffff (one row up) from row 10
    // gives 0x40000009 masked to 9. A moved cell also takes the adjustment out: offset 2 at row 10
    // with adjustment 5 gives 7, the row read from the source position.
    return (m_bFixupCellMoved ? relativeRowNumber + m_iRowOffset - m_iRowAdjustment
      : relativeRowNumber + m_iRowOffset)
      & 0x3fffffff;
  }

  /** Turns a relative column into an absolute one for the current cell; for a cell
    * that has been moved already, the column adjustment is taken back out. */
  int fixupRelativeCol(int relativeColumnNumber) {
    // Same as fixupRelativeRow with columns kept modulo 0x8000: offset 0x7fff (one column left)
    // from column 4 gives 3.
    return (m_bFixupCellMoved ? relativeColumnNumber + m_iColOffset - m_iColAdjustment
      : relativeColumnNumber + m_iColOffset)
      & 0x7fff;
  }

  /**
   * Starts read-only, so the first token that changes clones the formula through copyFixupFormula.
   * The token list must not be empty.
   */
  Formula fixup(SheetImpl sheetContainingFormula, Formula formula) {
    m_fixupFormula = formula;
    m_bFixupReadOnly = true;
    m_fixupToken = m_fixupFormula.m_firstToken;
    if(m_fixupRefsToDefinedName == null) {
      // With m_bDontFixArrayStart set, a leading token of code 1 is passed over and its bounds
      // stay as they are.
      if(m_fixupToken.m_eToken == 1 && m_bDontFixArrayStart)
        m_fixupToken = m_fixupToken.m_next;
      do {
        m_fixupToken.fixup(this);
      } while((m_fixupToken = m_fixupToken.m_next) != null);
    }
    else do {
        // In rebinding mode only tokens whose base code is 35 are name tokens; their names go
        // through fixup(SheetImpl, DefinedName).
        if(m_fixupToken.getBaseToken() == 35) {
          TokenName tokenName = (TokenName) m_fixupToken;
          DefinedName oldDefinedName = tokenName.m_definedName;
          DefinedName newDefinedName = fixup(sheetContainingFormula, oldDefinedName);
          if(newDefinedName != oldDefinedName) ((TokenName) m_fixupToken).m_definedName = newDefinedName;
        }
      } while((m_fixupToken = m_fixupToken.m_next) != null);
    // An untouched formula comes back as the same object; a clone is swapped for its pooled equal.
    return formula == m_fixupFormula ? formula : getFormula(m_fixupFormula);
  }

  /**
   * The formula of a cell copied from (iSrcRow, iSrcCol) to (iDstRow, iDstCol). Relative
   * references keep their offsets; one that the copy moves off the sheet is replaced by an error
   * value, as fixup replaces a reference moved off the sheet.
   */
  public CalcFormula copyFormula(CalcFormula calcFormula, int iSrcRow, int iSrcCol, int iDstRow, int iDstCol) {
    Formula formula = (Formula) calcFormula;
    m_fixupFormula = formula;
    m_bFixupReadOnly = true;
    for(m_fixupToken = formula.m_firstToken; m_fixupToken != null; m_fixupToken = m_fixupToken.m_next) {
      Token token = m_fixupToken;
      // Only relative parts are tested, since absolute ones do not move with the copy. The first
      // part that falls off the sheet replaces the token with a value token, and the loop goes on
      // from that token's successor.
      if(token.isRow1Relative() && isOffSheet(token.getRow1(), iSrcRow, iDstRow, 0x3fffffff)
        || token.isRow2Relative() && isOffSheet(token.getRow2(), iSrcRow, iDstRow, 0x3fffffff)
        || token.isCol1Relative() && isOffSheet(token.getCol1(), iSrcCol, iDstCol, 0x7fff)
        || token.isCol2Relative() && isOffSheet(token.getCol2(), iSrcCol, iDstCol, 0x7fff))
        copyFixupFormula(true);
    }
    Formula newFormula = formula == m_fixupFormula ? formula : getFormula(m_fixupFormula);
    m_fixupFormula = null;
    return newFormula;
  }

  /** True when the relative offset, which reads a cell from iSrc, reads off the sheet from iDst. */
  private static boolean isOffSheet(int iOffset, int iSrc, int iDst, int iMax) {
    // Offset 0x3fffffff (one row up) read from row 5 gives row 4; copied to row 0 it gives 4 + 0 -
    // 5 = -1, which is off the sheet.
    int i = ((iOffset + iSrc) & iMax) + iDst - iSrc;
    return i < 0 || i > iMax;
  }

  private DefinedName fixup(SheetImpl onSheet, DefinedName oldDefinedName) {
    DefinedName newDefinedName = oldDefinedName;
    // Only the name being fixed up is rebound, to the best match for the sheet; a change clones
    // the formula once if it is still read-only.
    if(oldDefinedName == m_fixupRefsToDefinedName) {
      newDefinedName = oldDefinedName.getBestDefinedName(onSheet);
      if(newDefinedName != m_fixupRefsToDefinedName && m_bFixupReadOnly) copyFixupFormula(false);
    }
    return newDefinedName;
  } 
  
  /**
   * The formula is cloned at most once per fixup. The old and new token lists are walked in step,
   * so m_fixupToken ends on the clone's token at the same position. With removeTokenName set, that
   * token is replaced by a value token of type 4 and number 4.0, and m_fixupToken points at it so
   * the caller's loop resumes after it.
   */
  void copyFixupFormula(boolean removeTokenName) {
    if(m_bFixupReadOnly) {
      Formula newFormula = m_fixupFormula.cloneFormula(m_cache.getNullCopyInfo());
      Token oldToken = m_fixupFormula.m_firstToken;
      Token newToken = newFormula.m_firstToken;
      while(oldToken != m_fixupToken) {
        oldToken = oldToken.m_next;
        newToken = newToken.m_next;
      }
      m_fixupToken = newToken;
      m_fixupFormula = newFormula;
      m_bFixupReadOnly = false;
    }
    if(removeTokenName) {
      TokenValue tokenValue = new TokenValue((short) 28, m_fixupToken.getAttributes());
      tokenValue.m_eType = 4;
      tokenValue.m_dNumber = 4.0;
      m_fixupFormula.m_firstToken = FormulaBuilder.replaceToken(m_fixupFormula.m_firstToken,
        m_fixupToken, tokenValue);
      m_fixupToken = tokenValue;
    }
  }

  /** Adjusts one reference for the current copy, move, insert or delete; a reference
    * that can no longer be kept is replaced by an error value. */
  void fixup(Token token) {
    ExternSheet externSheet = token.getExternSheet();
    ExternSheet oldExternSheet = externSheet;
    int iSupSheet1, iSupSheet2;
    BookImpl book;
    // A reference with an extern sheet takes its book and sheet span from it; a reversed span is
    // put in order unless its second sheet is negative.
    if(externSheet != null) {
      book = externSheet.m_supBook.m_book;
      iSupSheet1 = externSheet.m_iSupSheet1;
      iSupSheet2 = externSheet.m_iSupSheet2;
      if(iSupSheet1 > iSupSheet2 && iSupSheet2 >= 0) {
        int swap = iSupSheet1;
        iSupSheet1 = iSupSheet2;
        iSupSheet2 = swap;
      }
    }
    else {
      book = m_formulaIterator.getBook();
      // A cell moved already read its sheet-less references on the source sheet.
      iSupSheet1 = iSupSheet2 = m_bFixupCellMoved ? m_iSrcSheet1 : m_formulaIterator.getSheetNumber();
    }
    // A reference that reaches neither block's sheets, in a cell that has not moved, is left
    // alone.
    boolean bSrcBook = book == m_srcBook;
    boolean bInSrc = bSrcBook && iSupSheet1 >= m_iSrcSheet1 && iSupSheet2 <= m_iSrcSheet2;
    boolean bInDst = book == m_dstBook && iSupSheet1 >= m_iDstSheet1 && iSupSheet2 <= m_iDstSheet2;
    boolean bRelative = !m_bFixupNames;
    if(!bInSrc && !bInDst && !m_bFixupCellMoved) return;
    // True when the source and destination are the same sheets of the same book, that is, a move
    // within those sheets.
    boolean bSameRange
      = m_srcBook == m_dstBook && m_iSrcSheet1 == m_iDstSheet1 && m_iSrcSheet2 == m_iDstSheet2;
    boolean bAdjustRow1 = true, bAdjustCol1 = true, bAdjustRow2 = true, bAdjustCol2 = true;
    boolean bRelativeRow1, bRelativeCol1, bRelativeRow2, bRelativeCol2;
    int iRow1, iCol1, iRow2, iCol2;
    // Each stored value is kept as it was to compare at the end; relative parts are turned into
    // absolute ones for the current cell.
    int iFixedRow1 = iRow1 = token.getRow1();
    if(bRelativeRow1 = token.isRow1Relative()) {
      // Relative parts are adjusted for cell formulas but not for names.
      bAdjustRow1 = bRelative;
      iRow1 = fixupRelativeRow(iRow1);
    }
    int iFixedCol1 = iCol1 = token.getCol1();
    if(bRelativeCol1 = token.isCol1Relative()) {
      bAdjustCol1 = bRelative;
      iCol1 = fixupRelativeCol(iCol1);
    }
    int iFixedRow2 = iRow2 = token.getRow2();
    if(bRelativeRow2 = token.isRow2Relative()) {
      bAdjustRow2 = bRelative;
      iRow2 = fixupRelativeRow(iRow2);
    }
    // An area whose ends are both adjustable and of the same kind is put in order; a relative area
    // read from a cell can come out reversed.
    if(iRow1 > iRow2 && bRelativeRow1 == bRelativeRow2 && bAdjustRow1 && bAdjustRow2) {
      int swap = iRow1;
      iRow1 = iRow2;
      iRow2 = swap;
    }
    int iFixedCol2 = iCol2 = token.getCol2();
    if(bRelativeCol2 = token.isCol2Relative()) {
      bAdjustCol2 = bRelative;
      iCol2 = fixupRelativeCol(iCol2);
    }
    if(iCol1 > iCol2 && bRelativeCol1 == bRelativeCol2 && bAdjustCol1 && bAdjustCol2) {
      int swap = iCol1;
      iCol1 = iCol2;
      iCol2 = swap;
    }
    // References to whole columns or whole rows are recognised here and restored exactly before
    // writing back.
    boolean bAllCols = iCol1 == 0 && iCol2 == 0x7fff;
    boolean bAllRows = iRow1 == 0 && iRow2 == 0x3fffffff;
    boolean bSrcAllRows = m_iSrcRow1 == 0 && m_iSrcRow2 == 0x3fffffff;
    boolean bSrcRow1In = bSrcAllRows;
    boolean bSrcRow2In = bSrcAllRows;
    // Decides whether each row end lies in the source rows. For an area in append mode with rows
    // moving, an end on the row just above the block counts as inside, except for a one-row area
    // on the cell's own row within the block's columns. In prepend mode a start on the block's
    // first row counts as outside, under the same exception shifted by the adjustment.
    if(!bSrcAllRows && bAdjustRow1 && bAdjustRow2) {
      bSrcRow1In = iRow1 >= m_iSrcRow1 && iRow1 <= m_iSrcRow2;
      bSrcRow2In = iRow2 >= m_iSrcRow1 && iRow2 <= m_iSrcRow2;
      if(!m_bNormal && m_iRowAdjustment != 0 && token.isArea()) {
        if(m_bAppend) {
          if(iRow2 == m_iSrcRow1 - 1 && (!m_bFixupCells || !bInSrc || iRow2 > iRow1
            || iRow1 != m_iRowOffset || !bInDst || m_iColOffset < m_iSrcCol1
            || m_iColOffset > m_iSrcCol2)) bSrcRow2In = true;
        }
        else if(iRow1 == m_iSrcRow1 && (!m_bFixupCells || !bInDst || iRow2 > iRow1
          || iRow1 != m_iRowOffset - m_iRowAdjustment || !bInDst || m_iColOffset < m_iSrcCol1
          || m_iColOffset > m_iSrcCol2)) bSrcRow1In = false;
      }
      bSrcAllRows = bSrcRow1In & bSrcRow2In;
    }    
    boolean bSrcRowsAny = bSrcRow1In | bSrcRow2In;
    boolean bSrcAllCols = m_iSrcCol1 == 0 && m_iSrcCol2 == 0x7fff;
    boolean bSrcCol1In = bSrcAllCols;
    boolean bSrcCol2In = bSrcAllCols;
    // The same test for the column ends, with rows and columns swapped.
    if(!bSrcAllCols && bAdjustCol1 && bAdjustCol2) {
      bSrcCol1In = iCol1 >= m_iSrcCol1 && iCol1 <= m_iSrcCol2;
      bSrcCol2In = iCol2 >= m_iSrcCol1 && iCol2 <= m_iSrcCol2;
      if(!m_bNormal && m_iColAdjustment != 0 && token.isArea()) {
        if(m_bAppend) {
          if(iCol2 == m_iSrcCol1 - 1 && (!m_bFixupCells || !bInSrc || iCol2 > iCol1
            || iCol1 != m_iColOffset || !bInDst || m_iRowOffset < m_iSrcRow1
            || m_iRowOffset > m_iSrcRow2)) bSrcCol2In = true;
        }
        else if(iCol1 == m_iSrcCol1 && (!m_bFixupCells || !bInDst || iCol2 > iCol1
          || iCol1 != m_iColOffset - m_iColAdjustment || !bInDst || m_iRowOffset < m_iSrcRow1
          || m_iRowOffset > m_iSrcRow2)) bSrcCol1In = false;
      }
      bSrcAllCols = bSrcCol1In & bSrcCol2In;
    }
    boolean bSrcColsAny = bSrcCol1In | bSrcCol2In;
    m_bFixupError = false;
    int iOldRow1 = iRow1, iOldCol1 = iCol1, iOldRow2 = iRow2, iOldCol2 = iCol2;
    // A reference wholly inside the source moves by the adjustments, failing if any end leaves the
    // sheet. One partly inside, in a move within the same sheets along one axis only, moves just
    // its inside end, and only if the ends stay in order: columns 2 to 8 with source columns 6 to
    // 10 moved by +3 become 2 to 11.
    if(bInSrc) {
      if(bSrcAllRows && bSrcAllCols) {
        boolean bEXTERNSHEET_OK = bSameRange || externSheet == null && m_bFixupCellMoved;
        // A reference to a single sheet moved to a single destination sheet can be rebound to a
        // new extern sheet for the destination, so it stays valid across sheets (a sheet-less one
        // in a cell that stays takes the sheet).
        if(!bEXTERNSHEET_OK && iSupSheet1 == iSupSheet2 && m_iDstSheet1 == m_iDstSheet2) {
          bEXTERNSHEET_OK = true;
          externSheet = makeExternSheet(m_dstBook, m_iDstSheet1, m_iDstSheet1,
            m_formulaIterator.getBook());
        }
        // Any end pushed below zero or past the sheet's last row or column, such as row 2 with
        // adjustment -3, marks the reference as an error.
        if(bEXTERNSHEET_OK && (bAdjustRow1 && ((iRow1 += m_iRowAdjustment) < 0
          || iRow1 > 0x3fffffff) || bAdjustRow2 && ((iRow2 += m_iRowAdjustment) < 0
            || iRow2 > 0x3fffffff) || bAdjustCol1 && ((iCol1 += m_iColAdjustment) < 0
            || iCol1 > 0x7fff) || bAdjustCol2 && ((iCol2 += m_iColAdjustment) < 0
          || iCol2 > 0x7fff)))
          m_bFixupError = true;
      }
      else if(bSrcAllRows && bSrcColsAny && m_iRowAdjustment == 0 && !bAllCols && bSameRange) {
        if(bSrcCol1In) { if(bAdjustCol1 && iCol1 + m_iColAdjustment <= iCol2) iCol1 += m_iColAdjustment; }
        else if(bAdjustCol2 && iCol2 + m_iColAdjustment >= iCol1) iCol2 += m_iColAdjustment;
      }
      else if(bSrcAllCols && bSrcRowsAny && m_iColAdjustment == 0 && !bAllRows && bSameRange) {
        if(bSrcRow1In) { if(bAdjustRow1 && iRow1 + m_iRowAdjustment <= iRow2)  iRow1 += m_iRowAdjustment; }
        else if(bAdjustRow2 && iRow2 + m_iRowAdjustment >= iRow1) iRow2 += m_iRowAdjustment;
      }
    }
    // A sheet-less reference of a cell moved to another sheet that does not move with it keeps
    // reading the source sheet.
    if(externSheet == null && m_bFixupCellMoved && !bSameRange && !(bSrcAllRows && bSrcAllCols))
      externSheet = makeExternSheet(m_srcBook, m_iSrcSheet1, m_iSrcSheet1, m_formulaIterator.getBook());
    // A reference unchanged so far that lies in the destination: one wholly inside fails. When
    // deleting, one overlapping along one axis is trimmed: deleting rows 4 to 6 of all columns
    // turns rows 2 to 5 into 2 to 3.
    if(bInDst && iRow1 == iOldRow1 && iRow2 == iOldRow2 && iCol1 == iOldCol1 && iCol2 == iOldCol2)
      if((bAdjustRow1 & bAdjustRow2) | (m_iDstRow1 == 0 && m_iDstRow2 == 0x3fffffff))
        if((bAdjustCol1 & bAdjustCol2) | (m_iDstCol1 == 0 && m_iDstCol2 == 0x7fff))
          if(iRow1 >= m_iDstRow1 && iRow2 <= m_iDstRow2) {
            if(iCol1 >= m_iDstCol1 && iCol2 <= m_iDstCol2) // ref completely inside
              m_bFixupError = true;
            else if(m_bDeleting) {
              if(iCol1 < m_iDstCol1) { if(iCol2 >= m_iDstCol1 && iCol2 <= m_iDstCol2) iCol2 = m_iDstCol1 - 1; }
              else if(iCol2 > m_iDstCol2 && iCol1 <= m_iDstCol2) iCol1 = m_iDstCol2 + 1;
            }
          }
          else if(iCol1 >= m_iDstCol1 && iCol2 <= m_iDstCol2 && m_bDeleting) {
            if(iRow1 < m_iDstRow1) { if(iRow2 >= m_iDstRow1 && iRow2 <= m_iDstRow2) iRow2 = m_iDstRow1 - 1; }
            else if(iRow2 > m_iDstRow2 && iRow1 <= m_iDstRow2) iRow1 = m_iDstRow2 + 1;
          }
    // A failing reference inside a formula is replaced by a value token. A failing scratch
    // hyperlink area, with no token being fixed, only keeps the flag.
    if(m_bFixupError && m_fixupToken != null) {
      copyFixupFormula(true);
      return;
    }
    if(bAllCols) { iCol1 = 0; iCol2 = 0x7fff; }
    if(bAllRows) { iRow1 = 0; iRow2 = 0x3fffffff; }
    // Relative parts go back to offsets from the current cell and are masked as stored. The token
    // is written only if some part or the sheet changed, cloning first while read-only and turning
    // a sheet-less token into a 3d one when it gains a sheet.
    int iNewRow1 = iRow1 - (bRelativeRow1 ? m_iRowOffset : 0);
    int iNewCol1 = iCol1 - (bRelativeCol1 ? m_iColOffset : 0);
    int iNewRow2 = iRow2 - (bRelativeRow2 ? m_iRowOffset : 0);
    int iNewCol2 = iCol2 - (bRelativeCol2 ? m_iColOffset : 0);
    if((iNewRow1 &= 0x3fffffff) != iFixedRow1 | (iNewCol1 &= 0x7fff) != iFixedCol1
      | (iNewRow2 &= 0x3fffffff) != iFixedRow2 | (iNewCol2 &= 0x7fff) != iFixedCol2
      || externSheet != oldExternSheet)
    {
      if(m_bFixupReadOnly) {
        copyFixupFormula(false);
        token = m_fixupToken;
      }
      if(oldExternSheet == null && externSheet != null) token = to3d(token, externSheet);
      token.setRow1(iNewRow1);
      token.setCol1(iNewCol1);
      token.setRow2(iNewRow2);
      token.setCol2(iNewCol2);
      if(externSheet != oldExternSheet) token.setExternSheet(externSheet);
    }
  }

  /** Puts a reference through the extern sheet in place of the sheet-less token being fixed. */
  private Token to3d(Token token, ExternSheet externSheet) {
    // the 3d token codes are the sheet-less ones plus 22 (36 ref to 58, 37 area to 59)
    if(token instanceof TokenRef) m_fixupToken = new TokenRef3d(externSheet, 0, 0,
      token.isRow1Relative(), token.isCol1Relative(), (short) (token.getToken() + 22), token.getAttributes());
    else if(token instanceof TokenArea) m_fixupToken = new TokenArea3d(externSheet, 0, 0, 0, 0,
      token.isRow1Relative(), token.isCol1Relative(), token.isRow2Relative(), token.isCol2Relative(),
      (short) (token.getToken() + 22), token.getAttributes());
    else return token;
    // The 3d token takes the old token's place in the formula's chain, and m_fixupToken points at
    // it.
    m_fixupFormula.m_firstToken = FormulaBuilder.replaceToken(m_fixupFormula.m_firstToken, token, m_fixupToken);
    m_fixupFormula.getFlags();
    return m_fixupToken;
  }

  /**
   * Inclusive bounds test against the destination block; the four-argument form needs the whole
   * area inside.
   */
  boolean dstContains(int iRelativeRow, int iRelativeCol) {
    return iRelativeRow >= m_iDstRow1 && iRelativeRow <= m_iDstRow2
      && iRelativeCol >= m_iDstCol1 && iRelativeCol <= m_iDstCol2;
  }

  boolean srcContains(int iRelativeRow, int iRelativeCol) {
    return iRelativeRow >= m_iSrcRow1 && iRelativeRow <= m_iSrcRow2
      && iRelativeCol >= m_iSrcCol1 && iRelativeCol <= m_iSrcCol2;
  }

  boolean dstContains(int iRow1, int iCol1, int iRow2, int iCol2) {
    return iRow1 >= m_iDstRow1 && iRow2 <= m_iDstRow2 && iCol1 >= m_iDstCol1 && iCol2 <= m_iDstCol2;
  }

  boolean srcContains(int iRow1, int iCol1, int iRow2, int iCol2) {
    return iRow1 >= m_iSrcRow1 && iRow2 <= m_iSrcRow2 && iCol1 >= m_iSrcCol1 && iCol2 <= m_iSrcCol2;
  }

  /**
   * Drops dependants no longer in the cache and updates each sup book. It gives every book
   * belonging to a related set of other than one book a fresh set, then rejoins recalculating
   * books to their sup books' dependants. Extern sheet spans are clamped to the last sheet and put
   * in order; with three sheets 1 to 5 becomes 1 to 2. Any other negative span but -2 to -2
   * becomes -1 to -1.
   */
  void updateSupBooks() {
    for(int iSupBook = m_supBooks.getSize(); iSupBook-- > 0;) {
      SupBook supBook = getSupBook(iSupBook);
      for(int iDepBook = 0; iDepBook < supBook.getDependantBookCount(); iDepBook++) {
        BookImpl dependantBook = supBook.getDependantBook(iDepBook);
        if(!m_cache.contains(dependantBook)) supBook.removeDependantBook(dependantBook);
      }
      supBook.update(m_group);
    }
    for(int iBook = 0; iBook < m_cache.getBookCount(); iBook++) {
      BookImpl book = m_cache.getBook(iBook);
      if(book.m_relatedBooks.m_books.length != 1) book.m_relatedBooks = new RelatedBooks(book);
    }
    for(int iSupBook = m_supBooks.getSize(); iSupBook-- > 0;) {
      SupBook supBook = getSupBook(iSupBook);
      BookImpl book = supBook.m_book;
      if(book != null && !book.m_bNeverRecalc)
        for(int iDepBook = supBook.getDependantBookCount(); iDepBook-- > 0;) {
          BookImpl dependantBook = supBook.getDependantBook(iDepBook);
          if(!dependantBook.m_bNeverRecalc && !book.m_relatedBooks.contains(dependantBook))
            ((RelatedBooks) book.m_relatedBooks).add(dependantBook);
        }
    }
    for(int iExternSheet = 0; iExternSheet < getExternSheetCount(); iExternSheet++) {
      ExternSheet externSheet = getExternSheet(iExternSheet);
      int iSupSheet1 = externSheet.m_iSupSheet1, iSupSheet2 = externSheet.m_iSupSheet2;
      SupBook supBook = externSheet.m_supBook;
      BookImpl book = supBook.m_book;
      // Spans are normalised only for sup books with no book, or with an initialised book that
      // recalculates.
      if(book == null || book.isInited() && !book.m_bNeverRecalc) {
        int sheets = supBook.getSupSheetCount();
        if(iSupSheet1 >= sheets) iSupSheet1 = sheets - 1;
        if(iSupSheet2 >= sheets) iSupSheet2 = sheets - 1;
        if(iSupSheet1 >= 0 && iSupSheet2 >= 0) {
          if(iSupSheet1 > iSupSheet2) {
            int swap = iSupSheet1;
            iSupSheet1 = iSupSheet2;
            iSupSheet2 = swap;
          }
        }
        else if(!(iSupSheet1 == -2 && iSupSheet2 == -2)) iSupSheet1 = iSupSheet2 = -1;
        externSheet.m_iSupSheet1 = (short) iSupSheet1;
        externSheet.m_iSupSheet2 = (short) iSupSheet2;
      }
    }
    for(int iConsRange=m_consolidationRanges.getSize();iConsRange-->0;)
      ((ConsolidationRange)m_consolidationRanges.getObject(iConsRange)).update(this);
    // The flag is cleared last, after queuing a run for the recalculations the new relations may
    // need.
    invokeLater();
    m_bSupBooksInvalid = false;
  }

  /**
   * Rebuilds the tables and collects without interrupts; any failure is swallowed.
   */
  public void gc() {
    try {
      checkEverything();
      gc(false, false);
    }
    catch(Throwable _ex) {}
  }

  /**
   * While data extensions are being resolved, it only reschedules itself. Otherwise it drops the
   * pools and fixup state, flags every table entry unused, visits every book's formulas and
   * compacts each table. Extern sheets are compacted before sup books, and each remaining one
   * flags its sup book, so a sup book reached only through an extern sheet stays. Returns true
   * when the formula, sup book or extern sheet counts changed.
   */
  public boolean gc(boolean bAllowInterrupt, boolean bRemoveInvalidExternSheetRefs)
    throws InterruptedException
  {
    if(m_vrefBuilderListener != null) {
      scheduleGC();
      return false;
    }
    m_formulaIterator = null;
    m_dstBook = m_srcBook = null;
    m_fixupToken = null;
    m_fixupFormula = null;
    firstParser = null;
    firstEvaluator = null;
    firstUnparser = null;
    bufs = null;
    boolean bSharedInfoChanged = false;
    int iFormulasSize = m_formulas.getCount();
    int iSupBooksSize = m_supBooks.getSize();
    int iExternSheetsSize = m_externSheets.getSize();
    m_formulas.setNewIndexToUnused();
    m_supBooks.setNewIndexToUnused();
    m_externSheets.setNewIndexToUnused();
    m_sharedFields.setNewIndexToUnused();
    m_sharedGroupings.setNewIndexToUnused();
    m_sharedVirtualNames.setNewIndexToUnused();
    m_sharedVRefs.setNewIndexToUnused();
    m_consolidationRanges.setNewIndexToUnused();
    for(int iBook = 0; iBook < m_cache.getBookCount(); iBook++) {
      // With interrupts allowed, an InterruptedException thrown between books ends the collection
      // there, and m_bNeedsGC stays set.
      if(bAllowInterrupt) m_group.checkForInterrupt();
      BookImpl book = m_cache.getBook(iBook);
      book.visitAllFormulas(true, false, null, true, true, bAllowInterrupt, (short) 0);
    }
    if(bAllowInterrupt) m_group.checkForInterrupt();
    m_consolidationRanges.compact(0);
    m_sharedVRefs.compact(0);
    m_sharedVirtualNames.compact(0);
    m_sharedGroupings.compact(0);
    m_sharedFields.compact(0);
    m_externSheets.compact(0);
    for(int iExternSheet = getExternSheetCount(); iExternSheet-- > 0;) {
      ExternSheet externSheet = getExternSheet(iExternSheet);
      externSheet.m_supBook.setUsedIndexFlag();
    }
    m_supBooks.compact(0);
    for(int iSupBook = getSupBookCount(); iSupBook-- > 0;) {
      SupBook supBook = getSupBook(iSupBook);
      supBook.m_externNames.compact(0);
    }
    m_formulas.compact();
    if(iFormulasSize != m_formulas.getCount() || iSupBooksSize != m_supBooks.getSize()
      || iExternSheetsSize != m_externSheets.getSize())
      bSharedInfoChanged = true;
    // The identifier sources are compacted from the flags each book sets. The finally block
    // restores identity indexes even on interruption and invalidates a shared identifier table
    // whose source count changed.
    int iFieldSources = m_fieldSources.getSize(), iGroupingSources = m_groupingSources.getSize();
    int iVirtualNameSources = m_virtualNameSources.getSize();
    try {
      m_fieldSources.setNewIndexToUnused();
      m_groupingSources.setNewIndexToUnused();
      m_virtualNameSources.setNewIndexToUnused();
      for(int iBook = 0; iBook < m_cache.getBookCount(); iBook++) {
        if(bAllowInterrupt) m_group.checkForInterrupt();
        m_cache.getBook(iBook).setCalcDataExtensionSourcesAsUsed();
      }
      m_fieldSources.compact(0);
      m_groupingSources.compact(0);
      m_virtualNameSources.compact(0);
    }
    finally {
      m_fieldSources.setNewIndexToIdentity();
      m_groupingSources.setNewIndexToIdentity();
      m_virtualNameSources.setNewIndexToIdentity();
      if(iFieldSources != m_fieldSources.getSize()) invalidateSharedFields();
      if(iGroupingSources != m_groupingSources.getSize()) invalidateSharedGroupings();
      if(iVirtualNameSources != m_virtualNameSources.getSize()) invalidateSharedVirtualNames();
    }
    m_group.gc();
    m_bNeedsGC = false;
    return bSharedInfoChanged;
  }

  CacheFormulaIterator getFormulaIterator() {
    if(m_formulaIterator == null) m_formulaIterator = new CacheFormulaIterator(m_cache);
    return m_formulaIterator;
  }

  /**
   * Takes a parser off the free list or makes one, and sets it to the book, sheet and context
   * cell. While resolving data extensions the parser gets this engine's grouping and virtual name
   * sources, marked as already looked up.
   */
  Parser getParser(BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol) {
    Parser parser = firstParser;
    if(parser != null) {
      firstParser = parser.m_next;
      parser.m_next = null;
    }
    else parser = new Parser(this);
    parser.set(book, sheet, null, iContextRow, iContextCol);
    if(isResolvingDataExtensions()) {
      parser.m_groupingSource = m_groupingSource;
      parser.m_virtualNameSource = m_virtualNameSource;
      parser.m_bLookedForVirtualNameSource = parser.m_bLookedForGroupingSource = true;
    }
    return parser;
  }

  /**
   * Same free list, but the parser has no sheet or cell and works against the index extension.
   */
  Parser getParser(BookImpl book, IndexExtension indexExtension) {
    Parser parser = firstParser;
    if(parser != null) {
      firstParser = parser.m_next;
      parser.m_next = null;
    }
    else parser = new Parser(this);
    parser.set(book, null, null, 0, 0);
    parser.m_indexExtension = indexExtension;
    return parser;
  }

  /**
   * Pushes the parser back on the free list for the next getParser.
   */
  void release(Parser parser) {
    parser.m_next = firstParser;
    firstParser = parser;
  }

  Evaluator getEvaluator(RelatedBooks relatedBooks) {
    Evaluator evaluator = firstEvaluator;
    if(evaluator != null) {
      firstEvaluator = evaluator.m_next;
      evaluator.m_next = null;
    }
    else evaluator = new Evaluator(this);
    evaluator.m_relatedBooks = relatedBooks;
    return evaluator;
  }

  /**
   * The evaluator finishes its recalculation state before it is pushed back on the free list.
   */
  void release(Evaluator evaluator) {
    evaluator.finishRecalc();
    evaluator.m_next = firstEvaluator;
    firstEvaluator = evaluator;
  }

  Unparser getUnparser(BookImpl book, SheetImpl sheet, Formula formula, int iContextRow,
    int iContextCol)
  {
    // The sheet numbers are read in the sup books' sheet lists, so they are brought up to date
    // first, as parse does: a sheet deleted or inserted since would give another sheet's name.
    checkSupBooks();
    if(bufs == null) {
      // Fifty-one buffers are made once and shared by every Unparser this engine creates until gc
      // drops them.
      CharBuffer[] buffers = new CharBuffer[51];
      for(int iBuf = 0; iBuf < 51; iBuf++) { buffers[iBuf] = new CharBuffer(); }
      bufs = buffers;
    }
    Unparser unparser = firstUnparser;
    if(unparser != null) {
      firstUnparser = unparser.m_next;
      unparser.m_next = null;
    }
    else unparser = new Unparser(this, bufs);
    unparser.set(book, sheet, formula, iContextRow, iContextCol);
    return unparser;
  }

  void release(Unparser unparser) {
    unparser.m_next = firstUnparser;
    firstUnparser = unparser;
  }

  final ExternSheet getExternSheet(int iExternSheet) {
    return (ExternSheet) m_externSheets.getObject(iExternSheet);
  }

  final int getExternSheetCount() {
    return m_externSheets.getSize();
  }

  final int getFormulaCount() {
    return m_formulas.getCount();
  }

  ExternSheet makeExternSheet(BookImpl supBookEqual, int iSupSheet1, int iSupSheet2,
    BookImpl dependantBook)
  {
    // The sheet numbers are the book's current ones, so the sup books' sheet lists are brought up
    // to date first: a later update would take them as numbers of the old lists.
    checkSupBooks();
    SupBook supBook = makeSupBook(supBookEqual, false, null, dependantBook);
    return makeExternSheet(supBook, iSupSheet1, iSupSheet2);
  }

  /**
   * Reuses an extern sheet with the same sup book and sheet span, else appends a new one. Either
   * way its legacy new index is set to its position, for example 3 when it is the fourth entry.
   */
  ExternSheet makeExternSheet(SupBook supBook, int iSupSheet1, int iSupSheet2) {
    for(int e = 0; e < m_externSheets.getSize(); e++) {
      ExternSheet externSheet = getExternSheet(e);
      if(externSheet.m_supBook == supBook && externSheet.m_iSupSheet1 == iSupSheet1
        && externSheet.m_iSupSheet2 == iSupSheet2)
      { externSheet.setLegacyNewIndex(e); return externSheet; }
    }
    ExternSheet externSheet = new ExternSheet(supBook, iSupSheet1, iSupSheet2);
    externSheet.setLegacyNewIndex(m_externSheets.getSize());
    m_externSheets.add(externSheet);
    return externSheet;
  }

  /**
   * Same match as makeExternSheet, but it creates nothing, sets no index and returns null when
   * nothing matches.
   */
  ExternSheet findExternSheet(SupBook supBook, int iSupSheet1, int iSupSheet2) {
    for(int e = 0; e < m_externSheets.getSize(); e++) {
      ExternSheet extSheet = getExternSheet(e);
      if(extSheet.m_supBook == supBook && extSheet.m_iSupSheet1 == iSupSheet1
        && extSheet.m_iSupSheet2 == iSupSheet2) return extSheet;
    }
    return null;
  }

  final int getSupBookCount() {
    return m_supBooks.getSize();
  }

  final SupBook getSupBook(int iSupBook) {
    return (SupBook) m_supBooks.getObject(iSupBook);
  }

  final int getSharedFieldCount() {
    return m_sharedFields.getSize();
  }

  final SharedIdentifier getSharedField(int iSharedField) {
    return (SharedIdentifier) m_sharedFields.getObject(iSharedField);
  }

  public final int getSharedGroupingCount() {
    return m_sharedGroupings.getSize();
  }

  public final SharedIdentifier getSharedGrouping(int iSharedGrouping) {
    return (SharedIdentifier) m_sharedGroupings.getObject(iSharedGrouping);
  }

  final int getSharedVirtualNameCount() {
    return m_sharedVirtualNames.getSize();
  }

  final SharedIdentifier getSharedVirtualName(int iSharedVirtualName) {
    return (SharedIdentifier) m_sharedVirtualNames.getObject(iSharedVirtualName);
  }

  final int getSharedVRefCount() {
    return m_sharedVRefs.getSize();
  }

  final SharedVRef getSharedVRef(int iSharedVRef) {
    return (SharedVRef) m_sharedVRefs.getObject(iSharedVRef);
  }

  final SupBook getSupBook(ExternSheet externSheet) {
    return externSheet.m_supBook;
  }

  final BookImpl getBook(ExternSheet externSheet) {
    return externSheet.m_supBook.m_book;
  }

  /**
   * Reuses a sup book that equals the book or add-in path; a dependant new to it marks the sup
   * books invalid so relations are rebuilt. A new sup book is named after its book, or after the
   * add-in path when there is no book, and also marks the table invalid.
   */
  SupBook makeSupBook(BookImpl book, boolean bRefersToAddin, String addinPath,
    BookImpl dependantBook)
  {
    for(int iSupBook = 0; iSupBook < m_supBooks.getSize(); iSupBook++) {
      SupBook supBook = getSupBook(iSupBook);
      if(supBook.equals(book, bRefersToAddin, addinPath)) {
        supBook.setLegacyNewIndex(iSupBook);
        if(supBook.addDependantBook(dependantBook)) m_bSupBooksInvalid = true;
        return supBook;
      }
    }
    SupBook supBook = new SupBook(this);
    supBook.m_book = book;
    supBook.m_bRefersToAddin = bRefersToAddin;
    supBook.setName(book != null ? book.getName() : addinPath);
    supBook.setLegacyNewIndex(m_supBooks.getSize());
    supBook.addDependantBook(dependantBook);
    m_supBooks.add(supBook);
    m_bSupBooksInvalid = true;
    return supBook;
  }

  /**
   * Looks only for a sup book of the book itself, not an add-in; null when none matches.
   */
  SupBook findSupBook(BookImpl book) {
    for(int iSupBook = 0; iSupBook < m_supBooks.getSize(); iSupBook++) {
      SupBook supBook = getSupBook(iSupBook);
      if(supBook.equals(book, false, null)) return supBook;
    }
    return null;
  }

  /**
   * When makeNew hands back the very source passed in, the index is reset to identity and shared
   * fields are invalidated. A null source gives null, and since null equals null that also resets
   * and invalidates.
   */
  public CalcIdentifierSource makeNewFieldSource(CalcIdentifierSource source) {
    CalcIdentifierSource result = null;
    if(source != null) result = (CalcIdentifierSource) m_fieldSources.makeNew(source);
    if(result == source) {
      m_fieldSources.setNewIndexToIdentity();
      invalidateSharedFields();
    }
    return result;
  }
   
  public CalcIdentifierSource makeNewGroupingSource(CalcIdentifierSource source) {
    CalcIdentifierSource result = null;
    if(source != null) result = (CalcIdentifierSource) m_groupingSources.makeNew(source);
    if(result == source) {
      m_groupingSources.setNewIndexToIdentity();
      invalidateSharedGroupings();
    }
    return result;
  }

  public CalcIdentifierSource makeNewVirtualNameSource(CalcIdentifierSource source) {
    CalcIdentifierSource result = null;
    if(source != null) result = (CalcIdentifierSource) m_virtualNameSources.makeNew(source);
    if(result == source) {
      m_virtualNameSources.setNewIndexToIdentity();
      invalidateSharedVirtualNames();
    }
    return result;
  }

  /**
   * Updates every shared identifier against the sources, then queues a run.
   */
  protected void updateSharedIdentifiers(IndexArray sharedIdentifiers, IndexArray sources) {
    for(int iIdentifier = sharedIdentifiers.getSize(); iIdentifier-- > 0;)
      updateSharedIdentifier((SharedIdentifier) sharedIdentifiers.getObject(iIdentifier), sources);
    invokeLater();
  }

  /**
   * The lookup array is reallocated only when missing or shorter than the source list; entry i
   * holds what source i finds for the identifier's name.
   */
  protected void updateSharedIdentifier(SharedIdentifier sharedIdentifier, IndexArray sources) {
    int iSources = sources.getSize();
    if(sharedIdentifier.m_objs == null || sharedIdentifier.m_objs.length < iSources)
      sharedIdentifier.m_objs = new CalcIdentifier[iSources];
    while(iSources-- > 0)
      sharedIdentifier.m_objs[iSources] = 
        ((CalcIdentifierSource) sources.getObject(iSources)).findToken(sharedIdentifier.m_stName);
  }

  public void beginResolveDataExtensions(CalcVirtualReference.BuilderListener vrefBuilderListener, 
    CalcIdentifierSource fieldSource, CalcIdentifierSource groupingSource,
    CalcIdentifierSource virtualNameSource)
  {
    // A null listener is replaced by the shared do-nothing listener, so the engine still counts as
    // resolving and recalculation and gc stay held off.
    if(vrefBuilderListener == null) {
      if(s_nilVRefBuilderListener == null)
        s_nilVRefBuilderListener = new CalcVirtualReference.BuilderListener() {
            public void onCreate(CalcVirtualReference vref) {}
          }
        ;
      vrefBuilderListener = s_nilVRefBuilderListener;
    }
    m_vrefBuilderListener = vrefBuilderListener;
    m_fieldSource = fieldSource;
    m_groupingSource = groupingSource;
    m_virtualNameSource = virtualNameSource;
    // Clearing the reported flags lets fireCreateVRef report each shared virtual reference once in
    // this session.
    for(int iVRef = m_sharedVRefs.getSize(); iVRef-- > 0;)
      ((SharedVRef) m_sharedVRefs.getObject(iVRef)).m_bReported = false;
  }

  public void endResolveDataExtensions() {
    // Every virtual reference still unresolved becomes a reference error before the listener is
    // cleared, which lets recalculation and gc go on again.
    for(int iVRef = m_sharedVRefs.getSize(); iVRef-- > 0;)
      ((SharedVRef) m_sharedVRefs.getObject(iVRef)).setUnresolvedToRefError();
    m_vrefBuilderListener = null;
    m_fieldSource = null;
    m_groupingSource = null;
    m_virtualNameSource = null;
  }

  public boolean isResolvingDataExtensions() {
    return m_vrefBuilderListener != null;
  }

  public void beginDataExtensionFixup(CalcIdentifierSource fieldSource,
    CalcIdentifierSource groupingSource, CalcIdentifierSource virtualNameSource)
  {
    // Tables are rebuilt first, because the checkShared methods skip rebuilding while the fixup
    // flag is set.
    checkEverything();
    m_bFixingUpDataExtensions = true;
    m_fieldSource = fieldSource;
    m_groupingSource = groupingSource;
    m_virtualNameSource = virtualNameSource;
  }

  public void endDataExtensionFixup() {
    m_bFixingUpDataExtensions = false;
    m_fieldSource = null;
    m_groupingSource = null;
    m_virtualNameSource = null;
  }

  public boolean isFixingUpDataExtensions() {
    return m_bFixingUpDataExtensions;
  }

  public void fireCreateVRef(SharedVRef vref) {
    // Reports each virtual reference once per resolving session, and only while a listener is set.
    if(!vref.m_bReported && m_vrefBuilderListener != null) {
      m_vrefBuilderListener.onCreate(vref);
      vref.m_bReported = true;
    }
  }
  
  Formula getFormula(Formula newFormula) { return m_formulas.get(newFormula); }
  
  /**
   * A builder is created only when the free list is empty; the one handed out is unlinked from the
   * list.
   */
  public FormulaBuilder _getFormulaBuilder() {
    if(m_firstFormulaBuilder == null) m_firstFormulaBuilder = new FormulaBuilder(this);
    FormulaBuilder fb = m_firstFormulaBuilder;
    m_firstFormulaBuilder = fb.m_next;
    fb.m_next = null;
    return fb;
  }

  public void release(FormulaBuilder fb) {
    fb.m_next = m_firstFormulaBuilder;
    m_firstFormulaBuilder = fb;
  }
  
  public CalcConsolidationRange getConsolidationRange(SheetImpl dstSheet, CalcFormula formula,
      boolean bByRow, boolean bUseLabels)
      throws com.f1j.util.InvalidArgumentException, InvalidDataException {
    // The new range goes through makeNew on the consolidation range table, and the range makeNew
    // hands back is the one returned.
    return (ConsolidationRange) m_consolidationRanges.
          makeNew(new ConsolidationRange(this, dstSheet, formula, bByRow, bUseLabels));
   }

  public CalcUndoableEdit getUndoableBookEdit(BookImpl book) {
    return UndoableEdit.getBookEdit(book);
  }

  public CalcUndoableEdit getUndoableSheetEdit(BookImpl book, RangeImpl range) {
    return UndoableEdit.getSheetEdit(book, range);
  }

  public final boolean isValidNameFirstChar(WeightTableBase wt, short ch) {
    // A name may start with a letter of the weight table, an underscore, a backslash or one of the
    // code units 0xfffc and 0xfffd.
    return wt.isLetter(ch) || ch == '_' || ch == '\\' || ch == (short) 0xfffc || ch == (short) 0xfffd;
  }

  public final boolean isValidNameChar(WeightTableBase wt, short ch) {
    // Later characters may also be digits, periods, question marks or combining characters of the
    // weight table.
    return wt.isLetterOrDigit(ch) || ch == '_' || ch == '.' || ch == '\\' || ch == '?'
      || ch == (short) 0xfffc || ch == (short) 0xfffd || wt.isCombiningChar(ch);
  }

  public DataBase createDatabase() {
    return new Database();
  }

  public FilterProducer createFilterProducer() {
    return new FilterRange();
  }

  /**
   * Element classes for the tables, resolved on first use by initTables and kept for the life of
   * the class.
   */
  static Class supBookClass;
  static Class externSheetClass;
  static Class calcIdentifierSourceClass;
  static Class sharedIdentifierClass;
  static Class sharedVRefClass;
  static Class consolidationRangeClass;

  /**
   * A missing class surfaces as a NoClassDefFoundError carrying the ClassNotFoundException's
   * message.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
