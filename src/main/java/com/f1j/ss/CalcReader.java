package com.f1j.ss;

import com.f1j.util.InvalidFileException;
import java.io.IOException;

/**
 * Reads the calc engine's part of a book file: formulas, external sheets and names, supporting books and shared data-extension identifiers.
 */
public interface CalcReader
{
	CalcFormula getFormulaFromIndex(int iFormula, int iFlags);
	/**
	 * Maps an external sheet index as read from the file to the sheet it names.
	 */
	SheetImpl getSheetFromOldIndex(int iExternSheet);
	void finishGlobals() throws InvalidFileException;
	void finishSheet(SheetImpl sheet) throws InvalidFileException;
	/**
	 * nExternSheetsTotal is the size of the table being read and iExternSheet the entry, which
	 * points into supporting book iSupBook at its sheets iSupFirst to iSupLast.
	 */
	void readExternSheet(int nExternSheetsTotal, int iExternSheet, int iSupBook, int iSupFirst, int iSupLast);
	void readExternName(String name, boolean bBuiltIn, int iExternSheet);
	void readSupBook(boolean bOwnWorkbook, boolean bRefersToAddin, String wbName, String[] sheetNames);
	void readSharedVRef(int groupingIndex, int nameIndex);
	void readSharedVName(String name);
	void readSharedGrouping(String name);
	void readSharedField(String name);
	void readFormulas(BifBookReader in) throws Exception;
	CalcFormula readFormula(byte[] btoken, int iOffset, int iLength, int iLengthArray, SheetImpl sheet, int iRowOffset, int iColOffset, int iFlags);
	void readExternSheet(SheetImpl curSheet, int iSupFirst, OldExternSheet oldExternSheet);
	CalcConsolidationRange readConsolidationRange(BifBookReader in, boolean bUpdateSources) throws InvalidFileException, IOException;
}
