package com.f1j.calc;

import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcValue;
import com.f1j.ss.ConsolidationConsumer;
import com.f1j.ss.DefinedName;
import com.f1j.ss.InvalidDataException;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.StringParser;
import com.f1j.util.ValueFormat;

public class ConsolidationRange extends SharedIndexObj implements CalcConsolidationRange {

   public static final short eTypeRef = 0;
   public static final short eTypeName = 1;
   public static final short eTypeBIN = 2;

   private CalcEngine m_calcEngine;
   private short m_eType;

   private String m_strBook;
   private String m_strSheet;
   private String m_strName;
   private TArea m_range = new TArea();

   private final boolean m_bWantsFixup;

   private BookImpl m_book;
   private SheetImpl m_sheet;
   private DefinedName m_name;

   public int compare(Const otherConst, CopyInfo copyInfo) {
      ConsolidationRange other = (ConsolidationRange)otherConst;
      if (m_eType != other.m_eType) {
         return 1;
      }

      if (m_strBook == null) {
         if (m_book != other.m_book) {
            return 1;
         }
      }
      else {
         if (!m_calcEngine.m_group.equalsIgnoreCase(m_strBook, other.m_strBook)) {
            return 1;
         }
      }

      if (m_strSheet == null) {
         if (m_sheet != other.m_sheet) {
            return 1;
         }
      }
      else {
         if (!m_calcEngine.m_group.equalsIgnoreCase(m_strSheet, other.m_strSheet)) {
            return 1;
         }
      }

      if (m_eType == eTypeRef) {
         if (!m_range.equals(other.m_range)) {
            return 1;
         }
      }
      else {
         if (m_strName == null) {
            if (other.m_strName != null) {
               return 1;
            }
         }
         else {
            if (!m_calcEngine.m_group.equalsIgnoreCase(m_strName, other.m_strName)) {
               return 1;
            }
         }
         if (m_bWantsFixup != other.m_bWantsFixup) {
            return 1;
         }
      }
      return 0;
   }

   public Mutable sharedNewInstance(CopyInfo copyInfo) {
      return new ConsolidationRange(m_calcEngine, m_eType, m_strName, m_bWantsFixup);
   }

   public void sharedCopy(Const otherConst, CopyInfo copyInfo) {
      ConsolidationRange other = (ConsolidationRange)otherConst;
      super.sharedCopy(otherConst, copyInfo);
      m_calcEngine = other.m_calcEngine;
      m_eType = other.m_eType;
      m_strBook = other.m_strBook;
      m_strSheet = other.m_strSheet;
      m_strName = other.m_strName;
      m_range.copy(other.m_range);
      m_book = other.m_book;
      m_sheet = other.m_sheet;
      m_name = other.m_name;

      if (m_strBook == null && copyInfo instanceof com.f1j.ss.CopyInfo) {

         com.f1j.ss.CopyInfo ssCopyInfo = (com.f1j.ss.CopyInfo)copyInfo;

         if (ssCopyInfo.isCopyBetweenCalcEngines()) {
            m_calcEngine = (CalcEngine)ssCopyInfo.getDstBook().getCalcEngine();
         }

         if (ssCopyInfo.isCopyEntireBook() && other.m_book == ssCopyInfo.getSrcBook()) {
            m_book = ssCopyInfo.getDstBook();
            m_sheet =
               other.m_sheet == null || m_book == null ? null : m_book.getSheetImpl(other.m_sheet.getSheetNumber());
            m_name =
               other.m_name == null || m_book == null ? null : m_book.getDefinedName(other.m_name.getLegacyNewIndex());
         }
         else {
            if (ssCopyInfo.isCopyBetweenBooks() && m_book != null) {
               m_strBook = m_book.getName();
            }

            if (ssCopyInfo.isCopyBetweenSheets() && m_strSheet == null && m_sheet != null) {
               m_strSheet = m_sheet.getName();
            }
         }
      }
   }

   public ConsolidationRange(
      CalcEngine calcEngine,
      SheetImpl defaultSheet,
      CalcFormula formula,
      boolean bWantsFixup,
      boolean bAllowScalar)
      throws InvalidDataException {
      m_calcEngine = calcEngine;
      m_name = formula.getName();

      if (m_name == null) {
         if (!formula.getRange(m_range)) {
            throw new InvalidDataException(InvalidDataException.eInvalidSourceReference);
         }
         m_eType = eTypeRef;

         m_sheet = formula.get3dSheet();

         if (m_sheet == null) {
            m_sheet = defaultSheet;
         }
         else {
            m_strSheet = m_sheet.getName();
         }
         m_book = m_sheet.m_book;
      }
      else {
         m_strName = m_name.getName();
         m_eType = m_name.isBuiltIn() ? eTypeBIN : eTypeName;
         m_sheet = formula.get3dSheet();

         if (m_sheet != null) {
            m_strSheet = m_sheet.getName();
         }

         m_book = m_name.getBook();

         Value v =
            (Value)m_calcEngine.evaluate(formula, (SheetImpl)(m_sheet != null ? m_sheet : m_book.getSheet(0)), 0, 0, false);

         if (!v.isRef() && !v.isRegion()) {
            throw new InvalidDataException(InvalidDataException.eInvalidSourceReference);
         }
         m_range.set(v.getRow1(), v.getCol1(), v.getRow2(), v.getCol2());
      }

      if (m_book != defaultSheet.m_book && m_book != null) {
         m_strBook = m_book.getName();
      }

      m_bWantsFixup = bWantsFixup;
   }

   public ConsolidationRange(
      CalcEngine calcEngine,
      short eType,
      String name,
      boolean bWantsFixup) {
      m_calcEngine = calcEngine;
      m_eType = eType;
      m_strName = name;
      m_bWantsFixup = bWantsFixup;
   }

   public ConsolidationRange(
      CalcEngine calcEngine,
      int row1,
      int col1,
      int row2,
      int col2,
      boolean bWantsFixup) {
      m_calcEngine = calcEngine;
      m_eType = eTypeRef;
      m_range.set(row1, col1, row2, col2);
      m_bWantsFixup = bWantsFixup;
   }

   public void finishRead(
      CalcEngine calcEngine,
      BookImpl book,
      SheetImpl sheet,
      String strBook,
      String strSheet) {

      m_strBook = strBook;
      m_strSheet = strSheet;

      if (m_strBook == null) {
         m_book = book;

         if (m_strSheet == null && m_eType == eTypeRef) {
            m_sheet = sheet;
         }
      }
   }

   void initAfterRead(
      CalcEngine calcEngine,
      BookImpl book,
      SheetImpl sheet)
      throws InvalidFileException {
      if (m_book == book && m_sheet == null && m_name == null) {
         if (m_strSheet == null && m_strName == null) {
            throw new InvalidFileException();
         }

         if (m_strSheet == null || m_book == null) {
            m_sheet = sheet;
         }
         else {
            m_sheet = m_book.findSheet(m_strSheet);
         }

         if (m_strName != null && m_book != null) {
            m_name = m_book.findDefinedNameDirect(m_strName, m_sheet);
         }
      }
   }

   public void refresh(ConsolidationConsumer consumer) throws com.f1j.util.InvalidDataException {
      switch (m_eType) {
         case eTypeRef :
            if (m_sheet == null) {
               throw new InvalidDataException(InvalidDataException.eInvalidSourceReference);
            }

            refresh(consumer, m_sheet, m_range);
            break;

         case eTypeName :
         case eTypeBIN :
            if (m_name == null || m_book == null) {
               throw new InvalidDataException(InvalidDataException.eInvalidSourceReference);
            }

            CalcValue v =
               m_book.getCalcEngine().evaluate(
                  m_name.m_formula,
                  (SheetImpl)(m_name.m_sheet == null ? m_book.getSheet(0) : m_name.m_sheet),
                  0,
                  0,
                  false);

            if (v != null && v.getArea(m_tmpRange)) {
               refresh(consumer, v.getSheet(), m_tmpRange);
            }
            break;

         default :
            throw new InvalidDataException(InvalidDataException.eInvalidSourceReference);
      }
   }

   // Feeds the cells of the area to the consumer, optionally with the first
   // row as column labels and the first column as row labels.
   private void refresh(ConsolidationConsumer consumer, SheetImpl sheet, TArea area)
      throws com.f1j.util.InvalidDataException {
      sheet.m_book.getCalcEngine().checkEverything();
      boolean bRowLabels = consumer.wantsRowLabels();
      boolean bColLabels = consumer.wantsColLabels();
      boolean bRequiresLabels = consumer.requiresLabels();

      if (area.getNrCols() < (bRowLabels ? 2 : 1) || area.getNrRows() < (bColLabels ? 2 : 1)) {
         throw new InvalidDataException(InvalidDataException.eNoSingleRowColumnSource);
      }

      int nRowOffset = bColLabels ? 1 : 0;
      int nColOffset = bRowLabels ? 1 : 0;
      int nCols = area.getCol2() <= sheet.getLastCol() ? area.getNrCols() : sheet.getLastCol() - area.getCol1() + 1;
      int nRows = area.getRow2() <= sheet.getLastRow() ? area.getNrRows() : sheet.getLastRow() - area.getRow1() + 1;

      if (bColLabels) {
         CharBuffer[] labels = new CharBuffer[nCols - nColOffset];

         for (int col = 0; col < labels.length; col++) {
            CharBuffer label = labels[col] = new CharBuffer();
            sheet.getText(area.getRow1(), col + area.getCol1() + nColOffset, false, label);

            if (bRequiresLabels && label.length() == 0) {
               throw new InvalidDataException(InvalidDataException.eMissingColumnFieldName);
            }
         }

         ValueFormat[] formats = null;

         if (consumer.wantsValueFormats()) {
            formats = new ValueFormat[nCols - nColOffset];
            ValueFormat defaultFormat = ((BookImpl)sheet.getBook()).getDefaultValueFormat();

            for (int rowIndex = 0; rowIndex < nRows - nRowOffset; rowIndex++) {
               Row row = sheet.getRow(area.getRow1() + rowIndex + nRowOffset);

               for (int col = 0; col < labels.length; col++) {
                  com.f1j.ss.Cell cell = row == null ? null : row.getCell(area.getCol1() + col + nColOffset);
                  ValueFormat format = cell == null ? null : cell.getValueFormat();

                  if (formats[col] == null) {
                     formats[col] = format == null ? defaultFormat : format;
                  }
                  else if (format != formats[col]) {
                     formats[col] = defaultFormat;
                  }
               }
            }
         }
         consumer.start(labels, formats);
      }
      else {
         consumer.start(nCols - nColOffset);
      }

      for (int rowIndex = 0; rowIndex < nRows - nRowOffset; rowIndex++) {
         if (bRowLabels) {
            CharBuffer label = new CharBuffer();
            sheet.getText(rowIndex + area.getRow1() + nRowOffset, area.getCol1(), false, label);

            if (bRequiresLabels && label.length() == 0) {
               throw new InvalidDataException(InvalidDataException.eMissingRowFieldName);
            }
            consumer.startRow(label);
         }
         else {
            consumer.startRow();
         }

         Row row = sheet.getRow(area.getRow1() + rowIndex + nRowOffset);

         for (int col = 0; col < nCols - nColOffset; col++) {
            com.f1j.ss.Cell cell = row == null ? null : row.getCell(area.getCol1() + col + nColOffset);

            if (cell == null || cell.isEmpty()) {
               consumer.putEmpty(col);
            }
            else if (cell.isLogical()) {
               consumer.putBoolean(col, cell.getLogical());
            }
            else if (cell.isNumber()) {
               if (cell.m_format.m_valueFormat.isDateOrTime()) {
                  consumer.putDateTime(col, cell.getNumber());
               }
               else {
                  consumer.putDouble(col, cell.getNumber());
               }
            }
            else if (cell.isError()) {
               consumer.putError(col, cell.getError());
            }
            else {
               CharBuffer text = new CharBuffer();
               cell.getText(text, sheet.m_book.getGroup());
               consumer.putText(col, text);
            }
         }
      }
      consumer.done(true);
   }

   //
   // Re-resolves the book, sheet and name references from their stored
   // names.
   //
   final void update(CalcEngine calcEngine) {
      update(calcEngine, null, null);
   }

   private void updateNames() {
      if (m_strBook != null && m_book != null) {
         m_strBook = m_book.getName();
      }

      if (m_strSheet != null && m_sheet != null) {
         m_strSheet = m_sheet.getName();
      }

      if (m_strName != null && m_name != null) {
         m_strName = m_name.getNameDirect();
      }
   }

   private void update(CalcEngine calcEngine, BookImpl oldBook, SheetImpl oldSheet) {
      if (m_book != null && calcEngine.m_cache.contains(m_book)
         && (m_strSheet == null || m_book.contains(m_sheet))
         && (m_strName == null || m_book.contains(m_name))) {
         updateNames();
         return;
      }

      if (m_strBook != null) {
         m_book = calcEngine.m_cache.findBook(m_strBook);

         if (m_book == null) {
            m_sheet = null;
            m_name = null;
            return;
         }

         if (m_strSheet == null && m_strName == null) {
            m_sheet = m_book.getSheetImpl(0);
         }
      }
      else {
         if (!calcEngine.m_cache.contains(m_book)) {
            m_book = null;
            m_sheet = null;
            m_name = null;
            m_strName = null;
            m_strSheet = null;
            m_strBook = null;
            return;
         }
      }

      if (m_strSheet != null) {
         if ((m_sheet = m_book.findSheet(m_strSheet)) == null) {
            m_name = null;
            return;
         }
      }

      if (m_strName != null) {
         if ((m_name = m_book.findDefinedNameDirect(m_strName, m_sheet)) != null) {
            m_sheet = null;
            return;
         }
      }
      updateNames();
   }

   public void fixup(
      CalcEngine calcEngine,
      BookImpl oldBook,
      int oldSheet1,
      int oldRow1,
      int oldCol1,
      int oldSheet2,
      int oldRow2,
      int oldCol2,
      BookImpl newBook,
      int newSheet1,
      int newRow1,
      int newCol1,
      int newSheet2,
      int newRow2,
      int newCol2,
      int whatsChanged) {
      if (!m_bWantsFixup || m_eType != eTypeRef) {
         return;
      }

      if (m_book != oldBook || m_sheet == null) {
         return;
      }

      if (m_sheet.getSheetNumber() < oldSheet1 || m_sheet.getSheetNumber() > oldSheet2) {
         return;
      }

      if ((oldBook != newBook || oldSheet1 != newSheet1) && m_range.isContainedBy(oldRow1, oldCol1, oldRow2, oldCol2)) {
         int sheetNumber = newSheet1 + m_sheet.getSheetNumber() - oldSheet1;

         if (sheetNumber >= newBook.getSheetCount()) {
            return;
         }
         m_book = newBook;
         m_sheet = m_book.getSheetImpl(sheetNumber);
         update(calcEngine);
      }

      if (m_range.isContainedBy(oldRow1, oldCol1, oldRow2, oldCol2)) {
         m_range.add(newRow1 - oldRow1, newCol1 - oldCol1);
      }
      else {
         if ((whatsChanged & 0x80) != 0) {
            if (m_range.getCol1() >= oldCol1 && m_range.getCol2() <= oldCol2 && m_range.getRow2() >= oldRow1) {
               m_range.setRow2(m_range.getRow2() + (newRow1 - oldRow1));
            }

            if (m_range.getRow1() >= oldRow1 && m_range.getRow2() <= oldRow2 && m_range.getCol2() >= oldCol1) {
               m_range.setCol2(m_range.getCol2() + (newCol1 - oldCol1));
            }
         }
         else if ((whatsChanged & 1) != 0) {
            if (m_range.getCol1() >= oldCol1 && m_range.getCol2() <= oldCol2) {
               if (m_range.getRow2() >= oldRow1) {
                  m_range.setRow2(m_range.getRow2() + (newRow1 - oldRow1));
               }
               else if (m_range.getRow2() >= newRow1) {
                  m_range.setRow2(newRow1 - 1);
               }

               if (m_range.getRow1() >= newRow1) {
                  m_range.setRow1(newRow1);
               }
            }

            if (m_range.getRow1() >= oldRow1 && m_range.getRow2() <= oldRow2) {
               if (m_range.getCol2() >= oldCol1) {
                  m_range.setCol2(m_range.getCol2() + (newCol1 - oldCol1));
               }
               else if (m_range.getCol2() >= newCol1) {
                  m_range.setCol2(newCol1 - 1);
               }

               if (m_range.getCol1() >= newCol1) {
                  m_range.setCol1(newCol1);
               }
            }
         }
      }
   }

   public void unregister() {
   }

   /**
    * The range a pivot cache copied with its whole book takes (an undo's copy keeps the range as
    * it was before a fixup): of the copy's book, and kept with the engine's ranges so that it is
    * fixed up as the book's; its sheet is the source's until copySheet. Other copies share the range.
    */
   public CalcConsolidationRange getCopy(CopyInfo copyInfo) {
      com.f1j.ss.CopyInfo info = copyInfo instanceof com.f1j.ss.CopyInfo ? (com.f1j.ss.CopyInfo)copyInfo : null;
      if (info == null || !info.isCopyEntireBook() || info.isCopyBetweenCalcEngines() || m_book != info.getSrcBook()) {
         return this;
      }
      ConsolidationRange copy = new ConsolidationRange(m_calcEngine, m_eType, m_strName, m_bWantsFixup);
      copy.m_strSheet = m_strSheet;
      copy.m_range.copy(m_range);
      copy.m_book = info.getDstBook();
      copy.m_sheet = m_sheet;
      copy.m_name = m_name == null ? null : copy.m_book.getDefinedName(m_name.getLegacyNewIndex());
      m_calcEngine.m_consolidationRanges.add(copy);
      return copy;
   }

   public void copySheet(CopyInfo copyInfo) {
      if (m_sheet != null && m_book == ((com.f1j.ss.CopyInfo)copyInfo).getDstBook()) {
         m_sheet = m_sheet.getDstCopy(copyInfo);
      }
   }

   private String getBookName() {
      if (m_strBook != null) {
         return m_strBook;
      }
      else if (m_book != null) {
         return m_book.getName();
      }
      else if (m_sheet != null) {
         return m_sheet.getBook().getName();
      }
      else if (m_name != null) {
         return m_name.getBook().getName();
      }
      return null;
   }

   public void write(BifBookWriter writer, CalcConsolidationRange ref)
      throws Exception {
      switch (m_eType) {
         case eTypeRef :
            writer.start(81);
            writer.writeRow(m_range.getRow1());
            writer.writeRow(m_range.getRow2());
            writer.writeOldCol(m_range.getCol1());
            writer.writeOldCol(m_range.getCol2());
            break;

         case eTypeName :
            writer.start(82);
            writer.writeString(m_strName);
            break;

         case eTypeBIN :
            writer.start(437);
            writer.put((byte)m_strName.charAt(0));
            writer.putByte((byte)0);
            writer.putShort((short)0);
            break;
      }

      CharBuffer buf = new CharBuffer();
      int nBookIndex = -1;
      char ch;

      if (m_book != writer.getBook()) {
         String strBook = getBookName();

         if (strBook != null) {
            nBookIndex = 0;
            buf.init(strBook);
            buf.append(']');
         }
      }

      if (m_strSheet != null) {
         buf.append(m_strSheet);
      }

      CharBuffer stringToWrite = new CharBuffer();

      if (buf.m_nLength > 0) {
         int nBookStart = -1;

         for (int i = 0; i < buf.m_nLength; i++) {
            if (ObjConst.isPathSeparator(buf.m_chars[i])) {
               nBookStart = i;
            }
         }

         boolean bDir = false;
         StringParser p = writer.getBook().getGroup().getStringParser();

         if (nBookStart >= 0 && nBookStart < buf.m_nLength) {
            p.init(buf.m_chars, 0, nBookStart);
            stringToWrite.append('\u0001');

            if (((ch = p.getNextCharWithoutAdvance()) >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z')
               && p.getCharFromOffset(1) == ':') {
               stringToWrite.append('\u0001');
               stringToWrite.append(Character.toUpperCase(ch));
               p.m_nNext += 3;

               if (p.getNextCharWithoutAdvance() == '\\') {
                  p.advance();
               }
            }
            else if (ObjConst.isPathSeparator(ch)) {
               if (ObjConst.isPathSeparator(p.getCharFromOffset(1))) {
                  stringToWrite.append('\u0001');
                  stringToWrite.append('@');
                  p.m_nNext += 2;
               }
               else {
                  stringToWrite.append('\u0002');
                  p.advance();
               }
            }

            while ((ch = p.getNextChar()) != 0) {
               if (ObjConst.isPathSeparator(ch)) {
                  stringToWrite.append('\u0003');
                  bDir = true;
               }
               else if (ch == '.' && p.getNextCharWithoutAdvance() == '.' && ObjConst.isPathSeparator(p.getCharFromOffset(1))) {
                  stringToWrite.append('\u0004');
                  p.m_nNext += 2;
               }
               else if (ch == '.' && ObjConst.isPathSeparator(p.getNextCharWithoutAdvance())) {
                  p.advance();
               }
               else {
                  stringToWrite.append(ch);
               }
            }
         }

         if (nBookIndex >= 0) {
            if (stringToWrite.m_nLength == 0) {
               stringToWrite.append('\u0001');
            }
            else if (bDir) {
               stringToWrite.append('\u0003');
            }
            stringToWrite.append('[');

            buf.findChar(0, ']');
            stringToWrite.append(buf.m_chars, nBookStart + 1, buf.m_nLength - (nBookStart + 1));
         }
         else { // no book
            stringToWrite.append('\u0002');
            stringToWrite.append(buf);
         }
      }

      writer.putShort((short)writer.prepareString(stringToWrite, 1024));
      writer.writeString();
      writer.put((byte)0);
      writer.write();
   }

   public boolean isCopyOfSame(CalcConsolidationRange ref) {
      if (ref instanceof ConsolidationRange) {
         ConsolidationRange n = (ConsolidationRange)ref;
         return m_eType == n.m_eType
            && (m_book != null ? m_book == n.m_book : n.m_book == null && m_strBook != null
               && n.m_strBook != null && m_strBook.equals(n.m_strBook))
            && (m_sheet != null ? m_sheet == n.m_sheet : n.m_sheet == null && m_strSheet != null
               && n.m_strSheet != null && m_strSheet.equals(n.m_strSheet))
            && (m_eType == eTypeRef ? m_range.equals(n.m_range) : m_strName.equals(n.m_strName))
            && m_bWantsFixup == n.m_bWantsFixup;
      }
      return false;
   }

   public CalcFormula getFormula(BookImpl destBook) {

      CalcFormula formula;
      // the sheet is brought up to date first, as the formula text's is (a deleted sheet reads none)
      m_calcEngine.checkSupBooks();

      if (m_eType == eTypeRef) {
         if (m_sheet == null) {
            formula = destBook.getCalcEngine().areaToFormula(m_range);
         }
         else {
            formula = destBook.getCalcEngine().areaToFormula(m_sheet, destBook, m_range);
         }
      }
      else {
         if (m_name.m_sheet == null) {
            formula = destBook.getCalcEngine().nameToFormula(m_name);
         }
         else {
            formula = destBook.getCalcEngine().nameToFormula(destBook, m_name.m_sheet.m_book, m_name);
         }
      }

      return formula;
   }

   // Reader support
   public void finishRead() {
   }

   // Temporary variables cached to reduce new operations.
   private TArea m_tmpRange = new TArea();
}
