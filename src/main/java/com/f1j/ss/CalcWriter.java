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
	int getExternSheetIndex(SheetImpl sheet);
	void writeConsolidationRange(BifBookWriter out, CalcConsolidationRange consolidationRange) throws Exception;
}
