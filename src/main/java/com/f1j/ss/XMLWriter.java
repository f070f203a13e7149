/*
 * Turns chosen ranges of a spreadsheet book into an XML document of book, sheet, range, row and
 * cell elements. It then hands that document, with an optional XSLT stylesheet, to a processor
 * that writes to an output stream. Every public write call goes through writeCore, which locks the
 * book, resolves the ranges in walkDocument and emits elements through writeRange and the
 * create*Element helpers. During one write the walked book is either the caller's book or, in
 * row-merge mode, a temporary one-sheet book holding copies of all ranges. Optional format and
 * defined-name attributes are mostly written only when they differ from fixed defaults.
 */
package com.f1j.ss;

import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.xml.dom.Document;
import com.f1j.xml.dom.Element;
import com.f1j.xml.dom.Node;
import com.f1j.xml.dom.NodeList;
import com.f1j.xml.dom.Text;
import com.f1j.xml.parsers.DocumentBuilder;
import com.f1j.xml.xslt.XSLTProcessor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Option fields set through the setters apply to every later write, while the document, book
 * element and walked-book references live only for the length of one writeCore call.
 */
public class XMLWriter extends Obj
{
   //--- Private  variables ---------------------------------------------------
   private BookImpl m_originalBook;
   /**
    * Book the elements are actually read from: the original book, or the temporary merged book in
    * row-merge mode. It also supplies the palette, the default format, the defined names and the
    * column-width unit.
    */
   private BookImpl m_walkBook;
   private Element m_bookElement;
   private Document m_document;
   private XSLTProcessor m_xsltProcessor;
   private DocumentBuilder m_documentBuilder;
   /**
    * Receives both the formatted cell text and the hex colour strings, so each use must be turned
    * into a String before the next one clears it.
    */
   private FormatBuffer m_frmtBuffer;
   /**
    * Scratch buffer that holds the hex digits of a single colour channel before two of them are
    * copied into m_frmtBuffer.
    */
   private FormatBuffer m_frmtBuffer2;
   private boolean m_bSkipEmptyCells;
   private boolean m_bWriteFormatAttributes;
   private boolean m_bWriteKeyAttributes;
   /**
    * Either eMergeRangeNone or eMergeRangeRows; setMergeRangeType rejects any other value.
    */
   private short m_sMergeRangeType;

   /**
    * The element names nest as book > sheet > range > row > cell in the produced document.
    */
   private static final String kBookElement = "book";
   private static final String kSheetElement = "sheet";
   private static final String kRangeElement = "range";
   private static final String kRowElement = "row";
   private static final String kCellElement = "cell";
   private static final String kNameAttribute = "name";
   private static final String kIndexAttribute = "index";
   private static final String kSkipAttribute = "skip";
   private static final String kHeightTwipsAttribute = "height-twips";
   private static final String kWidthTwipsAttribute = "width-twips";
   private static final String kHiddenAttribute = "hidden";
   private static final String kLockedAttribute = "locked";
   private static final String kKeysAttribute = "keys";
   private static final String kAlignHorzAttribute = "alignment-horizontal";
   private static final String kAlignVertAttribute = "alignment-vertical";
   private static final String kFontBoldAttribute = "font-bold";
   private static final String kFontItalicAttribute = "font-italic";
   private static final String kFontColorAttribute = "font-color";
   private static final String kFontSizeTwipsAttribute = "font-size-twips";
   private static final String kMergeHorzAttribute = "merge-horizontal";
   private static final String kMergeVertAttribute = "merge-vertical";
   private static final String kPatternFGAttribute = "pattern-fg";
   private static final String kWrapAttribute = "wrap";

   private static final String kAlignLeft   = "left";
   private static final String kAlignRight  = "right";
   private static final String kAlignCenter = "center";
   private static final String kAlignBottom = "bottom";
   private static final String kAlignTop    = "top";

   private static final String kKeySeperator = ";";

   /**
    * A row or cell attribute whose value equals its default here is left out, so a stylesheet must
    * read a missing attribute as this value.
    */
   private static final boolean kDefaultLocked = true;
   private static final boolean kDefaultHidden = false;
   private static final boolean kDefaultWrap   = false;
   private static final boolean kDefaultFontBold = false;
   private static final boolean kDefaultFontItalic = false;
   private static final int kDefaultFontSize = 200;
   private static final int kDefaultFontColor = 0xff000000;
   private static final int kDefaultPatternFG = 0xffffffff;
   private static final String kDefaultAlignHorz = kAlignLeft;
   private static final String kDefaultAlignVert = kAlignBottom;
   private static final String kDefaultKeys = "";
   /**
    * An index of -1 means no index attribute; writeRange receives a real area number only when a
    * range has more than one area.
    */
   private static final int kDefaultIndex = -1;
   private static final int kDefaultSkip = 0;
   /**
    * A merge span of one column or one row is not written, because only larger spans are reported.
    */
   private static final int kDefaultMerge = 1;

   /**
    * In row-merge mode all ranges come out under one sheet element and one range element carrying
    * these names.
    */
   private static final String kMergedSheet = "MergedSheet";
   private static final String kMergedRange = "MergedRange";

   //--- Public constants -----------------------------------------------------
   public static final short eMergeRangeNone = 0;
   /**
    * All ranges are pasted side by side starting at row 0, so row n of every range ends up in the
    * same merged row.
    */
   public static final short eMergeRangeRows = 1;

   /**
    * Regions and names of the walked book's defined names, kept at matching indexes; they are
    * built on first use and reused by later writes of this writer.
    */
   private Array m_defNameRegions;
   private Array m_defNameNames;

   //--- Public methods -------------------------------------------------------
   public XMLWriter (Book book)
   {
      // The cast means only BookImpl instances can be passed, since the writer reads its internal
      // fields directly.
      m_originalBook = (BookImpl)book;
      m_frmtBuffer = new FormatBuffer();
      m_frmtBuffer2 = new FormatBuffer();
      m_sMergeRangeType = eMergeRangeNone;
   }

   public short getMergeRangeType () { return m_sMergeRangeType; }
   public boolean isSkipEmptyCells() { return m_bSkipEmptyCells; }
   public boolean isWriteFormatAttributes() { return m_bWriteFormatAttributes; }
   public boolean isWriteKeyAttributes() { return m_bWriteKeyAttributes; }

   public void setMergeRangeType (short sMergeRangeType) throws F1Exception
   {
      // Only the two public merge constants are accepted; anything else raises a bad-argument
      // exception and leaves the current mode unchanged.
      if (sMergeRangeType < eMergeRangeNone || sMergeRangeType > eMergeRangeRows)
         ObjConst.throwF1BadArgument();

      m_sMergeRangeType = sMergeRangeType;
   }

   public void setSkipEmptyCells (boolean bSkip)        { m_bSkipEmptyCells = bSkip; }
   public void setWriteFormatAttributes (boolean bFrmt) { m_bWriteFormatAttributes = bFrmt; }
   public void setWriteKeyAttributes (boolean bKeys)    { m_bWriteKeyAttributes = bKeys; }

   public void write (String ranges, OutputStream out) throws F1Exception
   {
      // A single range string is wrapped in a one-element array, and passing a null stylesheet
      // stream to writeCore means no stylesheet is supplied.
      String[] rangeArr = { ranges };
      writeCore (rangeArr, null, out);
   }

   public void write (String[] ranges, OutputStream out) throws F1Exception
   {
      writeCore (ranges, null, out);
   }

   public void write (String ranges, InputStream xsl, OutputStream out) throws F1Exception
   {
      String[] rangeArr = { ranges };
      writeCore (rangeArr, xsl, out);
   }

   public void write (String[] ranges, InputStream xsl, OutputStream out) throws F1Exception
   {
      writeCore (ranges, xsl, out);
   }

   //--- Private methods  -----------------------------------------------------
   private void writeCore (String[] ranges, InputStream xsl, OutputStream out) throws F1Exception
   {
      // The lock is held across both building and transforming, and the finally block releases it
      // even when a range fails to resolve or the transform throws.
      m_originalBook.getLock();
      try {
         // An empty array is refused up front, because otherwise the document would be produced
         // with nothing in it.
         if (ranges.length == 0)
            ObjConst.throwF1BadArgument();

         // The processor and builder come from one Adapter on first use and are reused by every
         // later write.
         if (m_xsltProcessor == null || m_documentBuilder == null)
         {
            com.f1j.xml.Adapter adapter = new com.f1j.xml.Adapter();

            m_xsltProcessor = adapter.getProcessor();
            m_documentBuilder = adapter.getDocumentBuilder();
         }

         // Each write builds a new document, so output from earlier calls never carries over.
         m_document = m_documentBuilder.createDocument();

         // build and transform the document
         walkDocument (ranges);
         m_xsltProcessor.process (m_document, xsl, out);
         // These references are cleared only after a successful transform, so the book and DOM are
         // not held between writes.
         m_walkBook = null;
         m_bookElement = null;
         m_document = null;
      }
      finally {
         m_originalBook.releaseLock();
      }
   }

   private void walkDocument (String[] ranges) throws F1Exception
   {
      // The class object for Region is looked up once and cached in regionClass for later arrays.
      Array regions = new Array (regionClass == null ? (regionClass = classForName ("com.f1j.ss.Region")) : regionClass);
      
      for (int counter = 0; counter < ranges.length; ++counter)
      {
         String range = ranges[counter];
         // A range string is first looked up as a defined name; if none matches, it is evaluated
         // as a reference formula relative to the first sheet.
         DefinedName name = m_originalBook.findDefinedName(range);
         Region region = new Region();

         if (name != null)
            name.evaluate (m_originalBook.getSheetImpl (0), region);
         else
         {
            m_originalBook.m_cache.getCalcEngine().
                  evaluate (range, m_originalBook.getSheetImpl (0), 0, 0, false,
                            m_originalBook.getGroup().getBasicLocaleInfo()).getRegion (region);
         }

         // Each range is resolved before any element is built, so one range with no area or no
         // sheet fails the whole write with a bad-formula error and writes nothing.
         if (region.getAreaCount() > 0 && region.m_sheet != null)
            regions.add (region);
         else
            ObjConst.throwF1BadFormula();
      }

      m_bookElement = createElement (kBookElement);
      m_document.appendChild (m_bookElement);

      switch (m_sMergeRangeType)
      {
      case eMergeRangeNone:
         // Here ranges are read straight from the caller's book, and each area of a multi-area
         // range becomes its own range element tagged with its area number.
         m_walkBook = m_originalBook;

         for (int counter = 0; counter < regions.getSize(); ++counter)
         {
            Region region = (Region)regions.getObject(counter);
            String rangeName = ranges[counter];
            int nrAreas = region.getAreaCount();
            
            for (int areaNr = 0; areaNr < nrAreas; ++areaNr)
               writeRange (region.getArea (areaNr), region.m_sheet, rangeName, (nrAreas > 1) ? areaNr : kDefaultIndex);
         }
         break;
      case eMergeRangeRows:
         // The temporary book shares the original's group and receives copies of the cells, so the
         // original book is never modified.
         m_walkBook = new BookImpl (m_originalBook.getGroup());
      
         m_walkBook.getLock();
         try {
            m_walkBook.initBook();

            // Copying the width unit, default format and palette keeps widths, the default-format
            // test in writeRange and colour lookups matching the source book.
            m_walkBook.m_bColWidthInTwips = m_originalBook.m_bColWidthInTwips;
            m_walkBook.m_formats.m_defaultFormat = m_originalBook.m_formats.m_defaultFormat;
            m_walkBook.setPalette (m_originalBook.getPalette());

            SheetImpl sheet = m_walkBook.getSheetImpl(0);

            sheet.setName (kMergedSheet);

            TArea destArea = new TArea();
            TArea mergedArea = new TArea();
            // The destination row stays 0 for every area while destCol1 advances, so the areas
            // line up left to right.
            int destRow1 = 0;
            int destCol1 = 0;

            for (int counter = 0; counter < regions.getSize(); ++counter)
            {
               Region region = (Region)regions.getObject(counter);
               SheetImpl oldSheet = region.m_sheet;
         
               for (int areaNr = 0; areaNr < region.getAreaCount(); ++areaNr)
               {
                  TArea oldArea = region.getArea (areaNr);
                  // Example: a 3 by 2 area pasted at column 4 covers rows 0 to 2 and columns 4 to
                  // 5, and the next area then starts at column 6.
                  int destRow2 = destRow1 + oldArea.getNrRows() - 1;
                  int destCol2 = destCol1 + oldArea.getNrCols() - 1;
                  int counter2;
            
                  Helpers.checkRowsAndCols (destRow1, destCol1, destRow2, destCol2);
               
                  destArea.set (destRow1, destCol1, destRow2, destCol2);
                  sheet.copyRange (destArea, oldSheet, oldArea, null, (short)6, false, (short)7, false);
            
                  // fit height of rows and width of columns
                  for (counter2 = 0; counter2 < oldArea.getNrRows(); ++counter2)
                  {
                     // Several areas can share a destination row, so each row keeps the larger of
                     // its current height and the source height.
                     RCInfoItem oldRowInfo = oldSheet.getRowInfo (oldArea.getRow1() + counter2);
                     int rowNr = destArea.getRow1() + counter2;
                 
                     sheet.setRowHeight (rowNr, rowNr, 
                        Math.max (sheet.getRowInfo (rowNr).m_nSize, oldRowInfo.m_nSize), false, false);
                  }
            
                  // Every destination column is filled by exactly one area, so its width is simply
                  // copied from the source column.
                  for (counter2 = 0; counter2 < oldArea.getNrCols(); ++counter2)
                  {
                     RCInfoItem oldColInfo = oldSheet.getColInfo (oldArea.getCol1() + counter2);
                     int colNr = destArea.getCol1() + counter2;
                  
                     sheet.setColWidth (colNr, colNr, oldColInfo.m_nSize, false);
                  }
            
                  // mergedArea grows into the rectangle from the top-left corner that covers every
                  // pasted area, and that rectangle is written as one range.
                  mergedArea.set (0, 0, Math.max (mergedArea.getRow2(), destArea.getRow2()),
                     Math.max (mergedArea.getCol2(), destArea.getCol2()));

                  destCol1 = destCol2 + 1;
               }
            }

            writeRange (mergedArea, sheet, kMergedRange, kDefaultIndex);
         }
         finally {
            m_walkBook.releaseLock();
            // The temporary book is dropped as soon as its range is written; it is never stored
            // outside this method.
            m_walkBook = null;
         }
         break;
      default:
      }
   }

   private void writeRange (TArea area, SheetImpl sheet, String rangeName, int index) throws F1Exception
   {
      // A whole-sheet area is replaced by the sheet's active range, which keeps the row and column
      // loops bounded by the used part of the sheet.
      if (area.isWholeSheet())
         sheet.getActiveRange (area);

      // Ranges on the same sheet share one sheet element, and each range adds its own range
      // element under it.
      Element sheetElement = createSheetElement (m_bookElement, sheet.getName());
      Element rangeElement = createRangeElement (rangeName, index);

      sheetElement.appendChild (rangeElement);
      // rowSkipCounter counts the rows left out since the last written row and becomes that row's
      // skip attribute.
      int rowSkipCounter = 0;

      for (int rowNr = area.getRow1(); rowNr <= area.getRow2(); ++rowNr)
      {
         Row row = sheet.getRow (rowNr);

         // A row with no row object is skipped outright without visiting its cells, but only when
         // empty cells are being skipped.
         if (m_bSkipEmptyCells && row == null)
            ++rowSkipCounter;
         else
         {
            // The row element is created before its cells are known and attached only if at least
            // one cell ends up written.
            Element rowElement = createRowElement (sheet.getRowInfo (rowNr), rowSkipCounter);
            int cellSkipCounter = 0;

            for (int colNr = area.getCol1(); colNr <= area.getCol2(); ++colNr)
            {
               Cell cell = (row == null) ? null : row.getCell (colNr);
               Format cellFormat = null;
               TArea mergeArea = null;

               // The format, including conditional formatting, is looked up only when format
               // attributes are wanted, so cellFormat stays null otherwise.
               if (m_bWriteFormatAttributes)
               {
                  cellFormat = sheet.addConditionalFormatting (cell, rowNr, colNr,
                     sheet.getTmpFormat (cell, rowNr, colNr, 0));

                  if (cellFormat.m_bMergeCells)
                  {
                     mergeArea = sheet.getMergedCell (rowNr, colNr);
                     boolean bTopRow = (mergeArea.getRow1() == rowNr);
                     boolean bLeftCol = (mergeArea.getCol1() == colNr);

                     // Only the top-left cell of a merged block is written, and it carries the
                     // merge-horizontal/merge-vertical spans. The covered cells are not counted
                     // as skipped cells; the empty cells before them stay counted.
                     if (!bTopRow || !bLeftCol)
                     {
                        continue;
                     }
                  }
               }

               // With skipping on, a cell is still written when it has content or when its format
               // is not the default format object. Example: columns A to E with data only in B and
               // E give B skip="1" and E skip="2".
               if (!m_bSkipEmptyCells || (cell != null && !cell.isEmpty()) ||
                   (cellFormat != null && cellFormat != m_walkBook.getDefaultFormat()))
               {
                  rowElement.appendChild (createCellElement 
                     (sheet, cell, mergeArea, cellFormat, sheet.getColInfo (colNr), cellSkipCounter,
                      getDefinedNameKeys (sheet, rowNr, colNr, rangeName)));
                  cellSkipCounter = 0;
               }
               else
                  ++cellSkipCounter;
            }

            // A row is left out when every column was counted as skipped. Cells covered by a merge
            // are not counted, so a row made only of covered cells still produces an empty row
            // element.
            if (cellSkipCounter == area.getNrCols())
               ++rowSkipCounter; 
            else
            {
               rangeElement.appendChild (rowElement);
               rowSkipCounter = 0;
            }
         }
      }
   }

   private Element createSheetElement (Node bookElement, String sheetName)
   {
      // The book element is searched for an existing sheet child with the same name attribute
      // before a new one is appended, in order of first appearance.
      NodeList list = bookElement.getChildNodes();
      
      for (int counter = 0; counter < list.getLength(); ++counter)
      {
         Node node = list.item (counter);
         String name = node.getAttribute (kNameAttribute);

         if (name != null && name.equals (sheetName))
            return (Element)node;
      }

      Element sheetElement = createElement (kSheetElement);

      sheetElement.setAttribute (kNameAttribute, sheetName);
      bookElement.appendChild (sheetElement);

      return sheetElement;
   }

   private Element createRangeElement (String rangeName, int index)
   {
      Element rangeElement = createElement (kRangeElement);

      rangeElement.setAttribute (kNameAttribute, rangeName);
      // The index attribute appears only for multi-area ranges, where it gives the zero-based area
      // number.
      if (index != kDefaultIndex)
         rangeElement.setAttribute (kIndexAttribute, index);
      
      return rangeElement;
   }

   private Element createRowElement (RCInfoItem rowInfo, int skipCounter)
   {
      Element rowElement = createElement (kRowElement);

      // The skip count is written only in skip mode and only when at least one row was left out
      // before this one.
      if (m_bSkipEmptyCells && skipCounter != kDefaultSkip)
         rowElement.setAttribute (kSkipAttribute, skipCounter);

      if (m_bWriteFormatAttributes)
      {
         // Row height is always written when format attributes are on, while hidden appears only
         // for hidden rows.
         rowElement.setAttribute (kHeightTwipsAttribute, rowInfo.getSize());

         boolean bHidden = rowInfo.isHidden();

         if (bHidden != kDefaultHidden)
            rowElement.setAttribute (kHiddenAttribute, bHidden);
      }

      return rowElement;
   }

   private Element createCellElement (SheetImpl sheet, Cell cell, TArea mergeArea, Format format, 
                                      RCInfoItem colInfo, int skipCounter, String keys)
   {
      Element cellElement = createElement (kCellElement);

      // A missing cell gives an element with no text, but it can still carry format attributes.
      if (cell != null)
      {
         cell.getFormattedText (m_frmtBuffer, m_walkBook.getGroup());
         cellElement.appendChild (createText (m_frmtBuffer.toString()));
      }

      if (m_bSkipEmptyCells && skipCounter != kDefaultSkip)
         cellElement.setAttribute (kSkipAttribute, skipCounter);

      // Identity comparison works here, because getDefinedNameKeys returns this same constant
      // object whenever no name matched.
      if (keys != kDefaultKeys)
         cellElement.setAttribute (kKeysAttribute, keys);

      if (format != null)
      {
         Font font = format.m_font;

         if (font.m_bBold != kDefaultFontBold)
            cellElement.setAttribute (kFontBoldAttribute, font.m_bBold);

         if (font.m_bItalic != kDefaultFontItalic)
            cellElement.setAttribute (kFontItalicAttribute, font.m_bItalic);

         {
            // The font colour is resolved through the walked book's palette and written as six hex
            // digits only when it differs from the default.
            int rgb = getRGB (font.m_nPalIndex);

            if (rgb != kDefaultFontColor)
               cellElement.setAttribute (kFontColorAttribute, getRGBHexString (rgb));
         }

         {
            int fontSize = font.getHeight();

            if (fontSize != kDefaultFontSize)
               cellElement.setAttribute (kFontSizeTwipsAttribute, fontSize);
         }

         {
            String align = getHorizontalAlignment (cell, format);

            // getHorizontalAlignment returns only the alignment constants, so comparing references
            // tells default from non-default.
            if (align != kDefaultAlignHorz)
               cellElement.setAttribute (kAlignHorzAttribute, align);
         }

         {
            String align = getVerticalAlignment (format);

            if (align != kDefaultAlignVert)
               cellElement.setAttribute (kAlignVertAttribute, align);
         }

         if (format.m_bHidden != kDefaultHidden)
            cellElement.setAttribute (kHiddenAttribute, format.m_bHidden);

         if (format.m_bLocked != kDefaultLocked)
            cellElement.setAttribute (kLockedAttribute, format.m_bLocked);

         if (format.m_bWrap != kDefaultWrap)
            cellElement.setAttribute (kWrapAttribute, format.m_bWrap);

         {
            // without a fill pattern the sheet background colour applies
            int rgb = getRGB ((format.m_nFillPattern == 0) ? 
                              sheet.m_sheetViewInfo.m_nBackColor : format.m_nFGColor);

            if (rgb != kDefaultPatternFG)
               cellElement.setAttribute (kPatternFGAttribute, getRGBHexString (rgb));
         }

         // mergeArea is set only for the top-left cell of a merged block, and it reports the
         // block's column and row spans.
         if (mergeArea != null)
         {
            int nrCols = mergeArea.getNrCols();

            if (nrCols > kDefaultMerge)
               cellElement.setAttribute (kMergeHorzAttribute, nrCols);

            int nrRows = mergeArea.getNrRows();

            if (nrRows > kDefaultMerge)
               cellElement.setAttribute (kMergeVertAttribute, nrRows);
         }

         // Column width is always written when a format is present, and it is converted to twips
         // when the book stores widths in another unit.
         cellElement.setAttribute (kWidthTwipsAttribute, 
            m_walkBook.m_bColWidthInTwips ? colInfo.getSize() : m_walkBook.convertColWidth (colInfo.getSize(), true));
      }

      return cellElement;
   }

   private String getDefinedNameKeys (Sheet sheet, int rowNr, int colNr, String exclude)
   {
      String keys = kDefaultKeys;

      // Keys are never produced in merge mode, where the walked book is the temporary book rather
      // than the caller's.
      if (m_bWriteKeyAttributes && !isMergingRanges())
      {
         if (m_defNameRegions == null)
         {
            m_defNameRegions = new Array (regionClass == null ? (regionClass = classForName ("com.f1j.ss.Region")) : regionClass);
            m_defNameNames = new Array (charBufferClass == null ? (charBufferClass = classForName ("com.f1j.util.CharBuffer")) : charBufferClass);

            for (int counter = 0; counter < m_walkBook.getDefinedNameCount(); ++counter)
            {
               DefinedName definedName = m_walkBook.getDefinedName (counter);
               Region region = new Region();

               // Each defined name is evaluated against the first sheet, and names that yield no
               // area are left out of the cache.
               definedName.evaluate (m_walkBook.getSheetImpl (0), region);

               if (region.getAreaCount() > 0)
               {
                  m_defNameRegions.add (region);
                  m_defNameNames.add (new CharBuffer (definedName.getName()));
               }
            }
         }

         int count = m_defNameRegions.getSize();

         for (int counter = 0; counter < count; ++counter)
         {
            String name = ((CharBuffer)m_defNameNames.getObject(counter)).toString();

            // The name of the range being written is excluded, so a cell never lists its own range
            // as a key.
            if (name.equals (exclude))
               continue;

            Region definedNameRange = (Region)m_defNameRegions.getObject(counter);
      
            // A name matches only when its region is on this sheet and one of its areas contains
            // the cell. The break stops a name with overlapping areas from being added twice.
            if (definedNameRange.m_sheet == sheet)
               for (int areaNr = 0; areaNr < definedNameRange.getAreaCount(); areaNr++)
                  if (definedNameRange.getArea (areaNr).contains (rowNr, colNr))
                  {
                     keys = keys + name + kKeySeperator;
                     break;
                  }
         }

         // Example: a cell inside names Totals and Q1 builds "Totals;Q1;", and the trailing
         // separator is cut to give "Totals;Q1".
         if (keys.endsWith (kKeySeperator))
            keys = keys.substring (0, keys.length() - 1);
      }

      return keys;
   }

   private String getHorizontalAlignment (Cell cell, Format format)
   {
      String align = kAlignLeft;

      // For codes 0, 4 and 5 the result depends on the cell: a number goes right, any other
      // non-text value goes center, and text or no cell stays left. Codes 2 and 6 give center,
      // code 3 gives right, and any other code gives left.
      switch (format.m_eHAlignment)
      {
      case 0:
      case 4:
      case 5:
         if (cell != null && cell.isValue() && !cell.isText())
            align = cell.isNumber() ? kAlignRight : kAlignCenter;
         break;
      case 2:
      case 6:                             align = kAlignCenter;  break;
      case 3:                             align = kAlignRight;   break;
      default:
      }

      return align;
   }

   private String getVerticalAlignment (Format format)
   {
      String align = kAlignBottom;

      // Code 0 maps to top and code 1 to center, and any other code falls back to the default
      // bottom.
      switch (format.m_eVAlignment)
      {
      case 0:    align = kAlignTop;     break;
      case 1:    align = kAlignCenter;  break;
      default:
      }

      return align;
   }

   private int getRGB (int nPalIndex)
   {
      return m_walkBook.getPalette().getRGB (nPalIndex);
   }

   private String getRGBHexString (int rgbColour)
   {
      m_walkBook.getPalette();

      // The output is six hex characters, two per channel in red, green, blue order, with no
      // prefix.
      m_frmtBuffer.clear();
      appendHex (Palette.getRValue (rgbColour));
      appendHex (Palette.getGValue (rgbColour));
      appendHex (Palette.getBValue (rgbColour));

      return m_frmtBuffer.toString();
   }

   private void appendHex (int val)
   {
      // Seeding the scratch buffer before the hex digits and dropping the first character when the
      // result is longer than two copies exactly two characters for each channel.
      m_frmtBuffer2.init ('0');
      m_frmtBuffer2.appendHex (val);
      m_frmtBuffer.append (m_frmtBuffer2.m_chars, (m_frmtBuffer2.m_nLength > 2) ? 1 : 0, 2);
   }

   private Element createElement (String tag)
   {
      return m_document.createElement (tag);
   }

   private Text createText (String data)
   {
      return m_document.createTextNode (data);
   }

   private boolean isMergingRanges()
   {
      return m_sMergeRangeType != eMergeRangeNone;
   }

   static private Class classForName (String className)
   {
      // A missing class is rethrown as NoClassDefFoundError, so callers need no checked-exception
      // handling. The result is cached in regionClass or charBufferClass by the callers.
      try {
         return Class.forName (className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError (e.getMessage());
      }
   }

   static private Class regionClass;
   static private Class charBufferClass;
}
