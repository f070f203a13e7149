package com.f1j.ss;

import com.f1j.ss.filter.FilterProducer;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.StringParser;
import com.f1j.util.ValueArray;
import com.f1j.util.WeightTableBase;

/**
 * The calc engine as the book sees it: it parses, evaluates, recalculates, copies and writes the
 * formulas of the books of a group.
 */
public interface CalcEngine
{
	/**
	 * Handle under which the engine that is the source of a copy is kept in the copy information.
	 */
	Object s_hSourceObject = new Object();

	void initTables();
	/**
	 * Cache calls this once, right after creating the engine, passing itself and its group.
	 */
	void init(Cache cache, Group group);
	void checkFormulas();
	void checkRecalc(BookImpl book, boolean bWait, boolean bAutoOnly) throws InterruptedException;
	void checkSupBooks();
	void checkSharedFields();
	void checkSharedGroupings();
	void checkSharedVirtualNames();
	void checkEverything();
	void checkInvokeLater(BookImpl book);
	CalcValue evaluate(CalcFormula formula, SheetImpl sheet, int iRow, int iCol, boolean bNow);
	CalcValue evaluate(CalcFormula formula, SheetImpl sheet, int iRow, int iCol, boolean bNow, boolean bCircularRef);
	CalcValue evaluate(String formula, SheetImpl sheet, int iRow, int iCol, boolean bNow, BasicLocaleInfo localeInfo) throws InvalidArgumentException;
	CalcValue evaluate(CalcFormula _formula, SheetImpl sheet, IndexExtension indexExtension);
	/**
	 * The 1 arguments describe the source area in srcBook and the 2 arguments the destination area
	 * in _dstBook. Rows and columns are given relative.
	 */
	void fixup(BookImpl srcBook, int iStartSheet1, int iRelativeStartRow1, int iRelativeStartCol1, int iEndSheet1, int iRelativeEndRow1, int iRelativeEndCol1, BookImpl _dstBook, int iStartSheet2, int iRelativeStartRow2, int iRelativeStartCol2, int iEndSheet2, int iRelativeEndRow2, int iRelativeEndCol2, int iType);
	void fixupRefsTo(DefinedName definedName0);
	CalcFormula copyFormula(CalcFormula formula, int iSrcRow, int iSrcCol, int iDstRow, int iDstCol);
	void fixupSheets(BookImpl book, int iSheetNumberBase, int iLastSheetIndex, int iDelta);
	com.f1j.ss.Cell getFormulaCell(SheetImpl sheet, Format format, int iRow, int iCol, CalcFormula calcFormula);
	String getFunctionName(int _eVersion, short eFuncNum);
	CalcReader getReader(BookImpl book, short sheetIndex);
	com.f1j.ss.RelatedBooks getRelatedBooks(BookImpl book);
	CalcValue getValue();
	CalcWriter getWriter(BookImpl book, short iSheet);
	void invalidateOrder(BookImpl book);
	void invalidateRecalc(BookImpl book);
	void invalidateSupBooks();
	void invalidateSharedFields();
	void invalidateSharedGroupings();
	void invalidateSharedVirtualNames();
	void invalidateAllDataExtensions();
	void setEverythingToUnused();
	CalcVirtualReference[] getUsedVirtualReferences();
	void scheduleGC();
	void checkGC(boolean bStopForInterupt) throws InterruptedException;
	boolean isNeedsRecalc(BookImpl book);
	CalcFormula arrayToFormula(ValueArray array) throws F1Exception;
	CalcFormula numberToFormula(double d);
	CalcFormula valueToFormula(com.f1j.util.Value value);
	CalcFormula rangeToFormula(BookImpl importingToBook, RangeImpl range);
	CalcFormula areaToFormula(TArea area);
	CalcFormula areaToFormula(SheetImpl areaIsInThisSheet, BookImpl importingToBook, TArea area);
	CalcFormula nameToFormula(DefinedName name);
	CalcFormula nameToFormula(BookImpl nameIsInThisBook, BookImpl importingToBook, DefinedName name);
	CalcFormula regionToFormula(AbstractRegion region) throws F1Exception;
	CalcFormula regionToFormula(SheetImpl areaIsInThisSheet, BookImpl importingToBook, AbstractRegion region);
	/**
	 * The same parse, taking a String, a StringParser or a CharBuffer. The context row and column
	 * are the cell the formula is read for.
	 */
	CalcFormula parse(String formulaString, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, int iFlags, short[] mustBeResultTable, BasicLocaleInfo localeInfo) throws InvalidArgumentException;
	CalcFormula parse(StringParser sp, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, int iFlags, short[] mustBeResultTable, BasicLocaleInfo localeInfo) throws InvalidArgumentException;
	CalcFormula parse(CharBuffer formulaString, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, int iFlags, short[] mustBeResultTable, BasicLocaleInfo localeInfo) throws InvalidArgumentException;
	CalcFormula parse(CharBuffer formulaString, BookImpl book, IndexExtension indexExtension, short[] mustBeResultTable, BasicLocaleInfo localeInfo) throws InvalidArgumentException;
	void recalc(BookImpl book, boolean bWait, boolean bAllFormulas) throws InterruptedException;
	void recalc(SheetImpl sheet, int iRow, int iCol);
	/**
	 * These are the counterparts of getWriter, getReader, getFormulaCell and getValue.
	 */
	void release(CalcWriter reader);
	void release(CalcReader reader);
	void release(com.f1j.ss.Cell cell);
	void release(CalcValue value);
	/**
	 * The reverse of parse: it writes calcFormula as text for the given context cell and locale.
	 */
	CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, BasicLocaleInfo localeInfo);
	CharBuffer unparse(boolean invokeChecks,CalcFormula calcFormula, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, BasicLocaleInfo localeInfo);
	CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, BasicLocaleInfo localeInfo, int iFlags);
	CharBuffer unparse(CalcFormula calcFormula, BookImpl book, SheetImpl sheet, int iContextRow, int iContextCol, BasicLocaleInfo localeInfo, int iFlags, CalcIdentifier excludedDataExtension);
	CharBuffer unparse(CalcFormula formula, BookImpl book, IndexExtension indexExtension, BasicLocaleInfo localeInfo);
	void gc();
	/**
	 * A form of gc that can be interrupted when bAllowInterrupt is set, which is why it may throw
	 * InterruptedException.
	 */
	boolean gc(boolean bAllowInterrupt, boolean bRemoveInvalidExternSheetRefs) throws InterruptedException;
	int getSharedGroupingCount();
	/**
	 * These make new field, grouping and virtual-name sources, which beginResolveDataExtensions
	 * and beginDataExtensionFixup then take.
	 */
	CalcIdentifierSource makeNewFieldSource(CalcIdentifierSource source);
	CalcIdentifierSource makeNewGroupingSource(CalcIdentifierSource source);
	CalcIdentifierSource makeNewVirtualNameSource(CalcIdentifierSource source);
	/**
	 * Used in a pair with endResolveDataExtensions. isResolvingDataExtensions tells whether a
	 * resolve is under way.
	 */
	void beginResolveDataExtensions(CalcVirtualReference.BuilderListener vrefBuilderListener, CalcIdentifierSource fieldSource, CalcIdentifierSource groupingSource, CalcIdentifierSource virtualNameSource);
	void endResolveDataExtensions();
	boolean isResolvingDataExtensions();
	/**
	 * Used in a pair with endDataExtensionFixup. isFixingUpDataExtensions tells whether a fixup is
	 * under way.
	 */
	void beginDataExtensionFixup(CalcIdentifierSource fieldSource, CalcIdentifierSource groupingSource, CalcIdentifierSource virtualNameSource);
	void endDataExtensionFixup();
	boolean isFixingUpDataExtensions();
	CalcConsolidationRange getConsolidationRange(SheetImpl dstSheet, CalcFormula formula, boolean bByRow, boolean bUseLabels) throws com.f1j.util.InvalidArgumentException, InvalidDataException;
	CalcUndoableEdit getUndoableBookEdit(BookImpl book);
	CalcUndoableEdit getUndoableSheetEdit(BookImpl book, RangeImpl range);
	/**
	 * Name characters are checked through the weight table wt, so what counts as valid follows
	 * that table.
	 */
	boolean isValidNameFirstChar(WeightTableBase wt, short ch);
	boolean isValidNameChar(WeightTableBase wt, short ch);
	DataBase createDatabase();
	FilterProducer createFilterProducer();
}
