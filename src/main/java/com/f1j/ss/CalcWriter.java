package com.f1j.ss;



/**
 * Writes the calc engine's part of a book file: formulas, external sheets, supporting books and shared data-extension identifiers.
 */
public interface CalcWriter
{
	void writeExternSheets(SheetImpl sheet, BifBookWriter out) throws Exception;
	void prepareAllTablesForWrite();
	void writeSupBooks(BifBookWriter out) throws Exception;
	void writeSharedFields(BifBookWriter out) throws Exception;
	void writeSharedGroupings(BifBookWriter out) throws Exception;
	void writeSharedVNames(BifBookWriter out) throws Exception;
	void writeSharedVRefs(BifBookWriter out) throws Exception;
	void writeFormulas(BifBookWriter out) throws Exception;
	boolean hadUnsupportedFeature();
	/**
	 * The index the sheet has in the external sheet table that writeExternSheets writes.
	 */
	int getExternSheetIndex(SheetImpl sheet);
	void writeConsolidationRange(BifBookWriter out, CalcConsolidationRange consolidationRange) throws Exception;
	/**
	 * Turns a formula into its tokens, relative to row and col; gives 0, or 1 when a token of the
	 * formula has write flags among flagsToCheck, 2 when such a token was replaced by #N/A.
	 */
	int prepareFormula(CalcFormula formula, int row, int col, int flags, int flagsToCheck);
	/**
	 * getPostfix, getPostfixSize and getTotalSize give the result of the last prepareFormula.
	 */
	byte[] getPostfix();
	int getPostfixSize();
	int getTotalSize();
}
