/*
 * Builds and caches the cell Format objects used to paint a pivot range, choosing four border
 * types, a button flag, centering and a value format for each cell. After the constructor, init
 * reads the AutoFormat kind and the row indentation. Each package-level getFormat(row, col, ...)
 * call then resets the four side fields, fills them according to the area under the cell (row
 * headers, column headers, page fields, data, or none) with help from setRowBorders and
 * setColBorders, and passes the result to the private getFormat. That method looks the combination
 * up in a flat array keyed by getIndex. Cached formats stay until clear empties the array.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.Format;
import com.f1j.ss.TArea;
import com.f1j.util.Debug;
import com.f1j.util.ValueFormat;

import java.util.Arrays;

public final class FormatFactory extends Debug
{
   // border style constants
   private static final int kBorderNone = 0x0;
   private static final int kBorderThin = 0x1;
   private static final int kBorderHideGridline = 0x2;
   /**
    * Radix of each border digit in getIndex and the length that s_borderStyles and s_borderColors
    * must match; adding a border type means a new entry in both tables and changes every cached
    * index.
    */
   private static final int kBorderTypes = 0x3;

   // border style for each border type
   private static final byte [] s_borderStyles = new byte[] {
      0,
      1,
      1
   };

   // border color for each border type
   private static final byte [] s_borderColors = new byte[] {
      0,
      8,
      1
   };

   // button style constants
   private static final int kButtonNone = 0x0;
   private static final int kButtonNormal = 0x1;
   /**
    * Radix of the button digit in getIndex: none or normal.
    */
   private static final int kButtonTypes = 0x2;

   // instance variables
   private PivotRangeImpl m_pivotRange;
   private BookImpl m_book;
   /**
    * Flat cache of registered formats with one slot per combination of value format, four border
    * types, button and centering, which is 3*3*3*3*2*2 = 324 slots per value format.
    */
   private Format [] m_formats;
   /**
    * Used by the final lookup whenever neither a field nor the caller supplied a value format.
    */
   private ValueFormat m_defValueFormat;
   private boolean m_bOutline;
   /**
    * One of the eFormat constants; it holds zero, which is eFormatNone, until init runs.
    */
   private short m_eFormat;
   private boolean m_bCenterHeaders;

   // format types
   private static final short eFormatNone = 0;
   private static final short eFormatClassic = 1;
   private static final short eFormatTable = 2;
   private static final short eFormatReport = 3;

   // border type of each side - none, thin or hidden gridline
   private int m_nTopBorder;
   private int m_nLeftBorder;
   private int m_nBottomBorder;
   private int m_nRightBorder;

   FormatFactory(PivotRangeImpl pivotRange)
   {
      m_pivotRange = pivotRange;

      m_book = m_pivotRange.getBook();

      // Sizes the cache for value-format indices 0 to count-1: getIndex with every other digit
      // zero gives count*324, one past the last slot of index count-1.
      m_formats = new Format[ getIndex(m_book.getValueFormatCount(), 0, 0, 0, 0, 0, 0) ];

      m_defValueFormat = m_book.getDefaultValueFormat();
   }

   void init(boolean bCenterHeaders)
   {
      // An indented row area means outline layout, which turns several border choices into hidden
      // gridlines and disables header centering.
      m_bOutline = m_pivotRange.getRowArea().isIndented();

      // use identity indices for the value formats
      m_book.m_valFormats.setNewIndexToIdentity();

      // depending on AutoFormat type remember the format type
      AutoFormat af = m_pivotRange.getAutoFormat();

      // Report is tested before table and none, so an AutoFormat reporting more than one kind
      // takes the first match; anything unmatched is treated as classic.
      if (af.isReport())
      {
         m_eFormat = eFormatReport;
      }
      else if (af.isTable())
      {
         m_eFormat = eFormatTable;
      }
      else if (af.isNoneType())
      {
         m_eFormat = eFormatNone;
      }
      else
      {
         m_eFormat = eFormatClassic;
      }

      // don't center in indented rows
      m_bCenterHeaders = bCenterHeaders && (m_bOutline == false);
   }

   void clear()
   {
      // Drops every cached reference so later lookups clone and register fresh formats; the array
      // keeps its length.
      Arrays.fill(m_formats, null);
   }

   /**
    * Packs the seven choices into one mixed-radix number, with the value format index as the most
    * significant digit and centering as the least. Example: format 1, top thin (1), left none,
    * bottom none, right hidden gridline (2), button 1, not centered gives (1*3+1)*3+0=12,
    * 12*3+0=36, 36*3+2=110, 110*2+1=221, 221*2+0=442, which equals 324+108+8+2.
    */
   private int getIndex(int nValFmtIdx, int nTopBorder, int nLeftBorder, int nBottomBorder, int nRightBorder, int nButton, int nCentered)
   {
      int nIndex = ((nValFmtIdx * kBorderTypes) + nTopBorder) * kBorderTypes + nLeftBorder;
      nIndex = nIndex * kBorderTypes + nBottomBorder;
      nIndex = nIndex * kBorderTypes + nRightBorder;
      nIndex = nIndex * kButtonTypes + nButton;
      nIndex = nIndex * 2 + nCentered;

      return nIndex;
   }

   private int getIndex(ValueFormat valueFormat, int nTopBorder, int nLeftBorder, int nBottomBorder, int nRightBorder, int nButton, int nCentered)
   {
      // The index comes from the book's value-format table, which init renumbers to identity; it
      // must stay below getValueFormatCount or the cache lookup runs past the array.
      int nIndex = valueFormat.getLegacyNewIndex();

      return getIndex(nIndex, nTopBorder, nLeftBorder, nBottomBorder, nRightBorder, nButton, nCentered);
   }

   private Format getFormat(ValueFormat valueFormat, int nTopBorder, int nLeftBorder, int nBottomBorder, int nRightBorder, int nButton, int nCentered)
   {
      // The book may have gained value formats since the array was sized, so the array grows to
      // count*324. Old entries keep their positions and stay valid because the value format is the
      // top digit.
      if (getIndex(m_book.getValueFormatCount(), 0, 0, 0, 0, 0, 0) > m_formats.length)
      {
         Format [] formats = new Format[ getIndex(m_book.getValueFormatCount(), 0 ,0 ,0, 0, 0, 0) ];
         System.arraycopy(m_formats, 0, formats, 0, m_formats.length);
         m_formats = formats;
      }

      int nIndex = getIndex(valueFormat, nTopBorder, nLeftBorder, nBottomBorder, nRightBorder, nButton, nCentered);

      Format fmt = m_formats[nIndex];

      if (fmt == null)
      {
         // On a miss, a copy of the book's default format is customised for this key and then
         // registered through newFormat; the registered object, not the copy, is the one cached
         // and returned.
         fmt = (Format)m_book.getDefaultFormat().clone(m_book.getNullCopyInfo());
      
         fmt.m_valueFormat = valueFormat;

         // Each side's border type indexes both tables, which supply the style and the color for
         // that side.
         fmt.m_border.m_nTopStyle = s_borderStyles[nTopBorder];
         fmt.m_border.m_nTopColor = s_borderColors[nTopBorder];
         fmt.m_border.m_nLeftStyle = s_borderStyles[nLeftBorder];
         fmt.m_border.m_nLeftColor = s_borderColors[nLeftBorder];
         fmt.m_border.m_nBottomStyle = s_borderStyles[nBottomBorder];
         fmt.m_border.m_nBottomColor = s_borderColors[nBottomBorder];
         fmt.m_border.m_nRightStyle = s_borderStyles[nRightBorder];
         fmt.m_border.m_nRightColor = s_borderColors[nRightBorder];

         fmt.m_isPivotRangeButton = (nButton != kButtonNone);

         // centered horizontal alignment
         if (nCentered != 0)
            fmt.m_eHAlignment = 2;
            
         m_formats[nIndex] = fmt = m_book.newFormat(fmt);
      }

      return fmt;
   }

   private void setRowBorders(int row, int col)
   {
      // Only classic and table layouts draw row-driven borders, and only the top and bottom sides
      // are written here; left and right are left to the caller or setColBorders.
      switch (m_eFormat)
      {
         default:
         case eFormatNone:
         case eFormatReport:
            break;

         case eFormatClassic:
         case eFormatTable:
         {
            TArea b = m_pivotRange.getBounds();
            int nFirstDataRow = m_pivotRange.getFirstDataRow();
            int nFirstDataCol = m_pivotRange.getFirstDataColumn();

            // Data columns borrow the last row-header column, so their top borders follow the
            // grouping of the innermost row field.
            int nBorderCol = col < nFirstDataCol ? col : nFirstDataCol - 1;

            if (row == nFirstDataRow)
            {
               m_nTopBorder = kBorderThin;
            }
            else if (m_pivotRange.getRowArea().getNumLineItems() > 0)
            {
               LineItem item = m_pivotRange.getRowArea().getLineItem(row - nFirstDataRow);

               if (m_bOutline)
               {
                  short nLineItemType = item.getType();

                  // In outline mode, line item types 0 and 14 and block totals don't decide their
                  // own top edge, so the previous row's item is used instead; row is past the
                  // first data row here, so that index is not negative.
                  if (nLineItemType == 0 || nLineItemType == 14 || item.isBlockTotal())
                  {
                     item = m_pivotRange.getRowArea().getLineItem(row - nFirstDataRow - 1);

                     nLineItemType = item.getType();
                  }

                  // The top edge is hidden when the chosen item is one of those kinds, or when its
                  // adjusted max view index exceeds the column's offset from the range's left edge
                  // plus one; otherwise it is thin.
                  m_nTopBorder = (nLineItemType == 0 || nLineItemType == 14 || item.isBlockTotal() ||
                     (item.getAdjustedMaxViewIndex() > (nBorderCol - b.getCol1()) + 1)) ? kBorderHideGridline : kBorderThin;
               }
               else if (item.isGrandTotal())
               {
                  m_nTopBorder = kBorderThin;
               }
               else
               {
                  // The identical count is compared with the column's offset from the left edge.
                  // On the last header column, and on every data column through nBorderCol, a thin
                  // line needs identical to be strictly smaller, else none is drawn. Earlier
                  // columns are thin when identical is at most the offset, else they get a hidden
                  // gridline. Example: at offset 2 on the last header column, identical 1 gives
                  // thin and identical 2 gives none.
                  int nIdentical = item.getIdentical();

                  m_nTopBorder = nBorderCol == (nFirstDataCol - 1) ?
                     (nIdentical < ((nBorderCol - b.getCol1()) + 0) ? kBorderThin : kBorderNone):
                     (nIdentical <= (nBorderCol - b.getCol1()) ? kBorderThin : kBorderHideGridline);
               }
               // When the column area lists fewer line items than it has fields, cells past the
               // listed columns lose their top line: a hidden gridline in outline mode, none
               // otherwise.
               if (m_pivotRange.getColumnArea().getNumLineItems() < m_pivotRange.getColumnArea().getFieldCount() &&
                  col - nFirstDataCol >= m_pivotRange.getColumnArea().getNumLineItems())
               {
                  m_nTopBorder = m_bOutline ? kBorderHideGridline : kBorderNone;
               }
            }

            // The range's last row closes with a thin bottom line.
            if (row == b.getRow2())
            {
               m_nBottomBorder = kBorderThin;
            }

            break;
         }
      }
   }

   private void setColBorders(int row, int col)
   {
      int nFirstDataRow = m_pivotRange.getFirstDataRow();
      int nFirstDataCol = m_pivotRange.getFirstDataColumn();

      // In table and report layouts, data cells on blank row lines keep whatever borders were set
      // before this call and skip the column logic entirely.
      switch (m_eFormat)
      {
         case eFormatNone:
         case eFormatClassic:
            break;

        case eFormatTable:
        case eFormatReport:
         {
            // blank lines get no column borders
            if (m_pivotRange.getRowArea().getNumLineItems() > 0 && row >= nFirstDataRow && col >= nFirstDataCol &&
               m_pivotRange.getRowArea().getLineItem(row - nFirstDataRow).isBlankLine())
            {
               return;
            }
         }
      }

      // Only classic and table draw column-driven borders; the logic mirrors setRowBorders with
      // rows and columns swapped.
      switch (m_eFormat)
      {
         default:
         case eFormatReport:
         case eFormatNone:
            break;

         case eFormatClassic:
         case eFormatTable:
         {
            TArea b = m_pivotRange.getBounds();

            int nColIdx = col - nFirstDataCol;
            int nLineItems = m_pivotRange.getColumnArea().getNumLineItems();
            LineItem item;
            int nRow;
            int nBorderRow;

            if (col == nFirstDataCol)
            {
               m_nLeftBorder = kBorderThin;
            }
            else if (nLineItems > 0)
            {
               // Columns past the listed line items get a thin left line only at the first of
               // them, and a thin top line on the first data row.
               if (nColIdx >= nLineItems)
               {
                  if (row == nFirstDataRow)
                  {
                     m_nTopBorder = kBorderThin;
                  }

                  m_nLeftBorder = col == nFirstDataCol || nColIdx == nLineItems ? kBorderThin : (m_bOutline ? kBorderHideGridline : kBorderNone);
               }
               else
               {
                  // nRow is the first column-header row, and nBorderRow clamps data rows to the
                  // last header row, so the identical test below matches the one in setRowBorders.
                  nRow = nFirstDataRow - m_pivotRange.getColumnArea().getFieldCount();
                  nBorderRow = row < nFirstDataRow ? row : nFirstDataRow - 1;

                  item = m_pivotRange.getColumnArea().getLineItem(col - nFirstDataCol);

                  // Grand-total columns get a thin line on both sides.
                  if (item.isGrandTotal())
                  {
                     m_nLeftBorder = kBorderThin;
                     m_nRightBorder = kBorderThin;
                  }
                  else
                  {
                     int nIdentical = item.getIdentical();

                     m_nLeftBorder = nBorderRow == nFirstDataRow - 1 ?
                        (nIdentical < ((nBorderRow - nRow) + 0) ? kBorderThin : kBorderNone):
                        (nIdentical <= (nBorderRow - nRow) ? kBorderThin : kBorderHideGridline);
                  }
               }
            }

            if (col == b.getCol2())
            {
               m_nRightBorder = kBorderThin;
            }

            break;
         }
      }
   }

   /**
    * Lets the area under the cell supply the field and falls back to the default value format.
    */
   Format getFormat(int row, int col)
   {
      return getFormat(row, col, null, null);
   }

   Format getFormat(int row, int col, ValueFormat valueFormat)
   {
      return getFormat(row, col, null, valueFormat);
   }

   Format getFormat(int row, int col, PivotField field)
   {
      return getFormat(row, col, field, null);
   }

   Format getFormat(int row, int col, PivotField field, ValueFormat valueFormat)
   {
      TArea b = m_pivotRange.getBounds();
      int nFirstDataRow = m_pivotRange.getFirstDataRow();
      int nFirstDataCol = m_pivotRange.getFirstDataColumn();

      AreaImpl area = m_pivotRange.getArea(row, col);

      // All four sides start at none on every call because the helpers below write only the sides
      // they decide.
      m_nTopBorder = kBorderNone;
      m_nLeftBorder = kBorderNone;
      m_nBottomBorder = kBorderNone;
      m_nRightBorder = kBorderNone;

      int nButton = kButtonNone;
      int nCentered= 0;

      // Without a caller-supplied field, the field under the cell is taken from its area.
      if (field == null)
         field = (area == null ? null : area.getField(row, col));

      // Only a FieldImpl exposes getPageItem, which the page-area branch needs.
      FieldImpl pivotField = (field instanceof FieldImpl) ? (FieldImpl)field : null;
      // cell not covered by any area
      if (area == null)
      {
         // Cells covered by no area, such as the corner above the row headers.
         switch (m_eFormat)
         {
            case eFormatNone:
               break;

            case eFormatClassic:
            {
               // Classic puts a button on the range's top-left cell when there is exactly one
               // summary, then falls through to the table case for its borders.
               nButton = (row == b.getRow1() && col == b.getCol1() && m_pivotRange.getDataArea().getSummaryCount() == 1) ? kButtonNormal : kButtonNone;
            }

            case eFormatTable:
            {
               m_nTopBorder = (row == b.getRow1()) ? kBorderThin : kBorderHideGridline;
               m_nLeftBorder = (col == b.getCol1()) ? kBorderThin : kBorderHideGridline;
               break;
            }

            case eFormatReport:
            {
               // Report leaves the outer edges bare and hides the inner gridlines.
               m_nTopBorder = (row == b.getRow1()) ? kBorderNone : kBorderHideGridline;
               m_nLeftBorder = (col == b.getCol1()) ? kBorderNone : kBorderHideGridline;
               break;
            }
         }

         nCentered = m_bCenterHeaders ? 1 : 0;
      }
      else
      {
         switch (area.getType())
         {
            // row headers
            case 1:
            {
               // With no row fields and no summaries, the row-header region is drawn as one box
               // with hidden inner lines and thin outer edges.
               if (m_pivotRange.getRowArea().getFieldCount() == 0 && m_pivotRange.getDataArea().getSummaryCount() == 0)
               {
                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                     case eFormatTable:
                     {
                        m_nTopBorder = m_nLeftBorder = m_nBottomBorder = kBorderHideGridline;

                        if (row == nFirstDataRow)
                           m_nTopBorder = kBorderThin;

                        if (col == b.getCol1())
                           m_nLeftBorder = kBorderThin;

                        if (row == b.getRow2())
                           m_nBottomBorder = kBorderThin;

                        break;
                     }
                  }
               }
               else if (row == nFirstDataRow - 1)
               {
                  // The row just above the data holds the row-field captions; classic adds a
                  // button and falls through so it gets the same thin top and left lines as table.
                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                        nButton = kButtonNormal;

                     case eFormatTable:
                     {
                        m_nLeftBorder = m_nTopBorder = kBorderThin;
                        break;
                     }
                  }
               }
               else if (m_pivotRange.getRowArea().getNumLineItems() > 0)
               {
                  LineItem item = m_pivotRange.getRowArea().getLineItem(row - nFirstDataRow);

                  // setRowBorders picks top and bottom; the left edge is chosen below from this
                  // row's line item.
                  setRowBorders(row, col);

                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                     case eFormatTable:
                     {
                        if (col == b.getCol1())
                        {
                           m_nLeftBorder = kBorderThin;
                        }
                        else if (item.isBlockTotal())
                        {
                           // Block totals hide the left line in outline mode or left of the last
                           // row-header column; otherwise it is thin.
                           m_nLeftBorder = m_bOutline || col < (nFirstDataCol - 1) ? kBorderHideGridline : kBorderThin;
                        }
                        else if (item.isBlankLine() || item.isSubtotal() || item.isGrandTotal())
                        {
                           // Blank, subtotal and grand-total lines keep a thin left line only
                           // outside outline mode and only where the item's adjusted max view
                           // index extends past this column.
                           m_nLeftBorder = !m_bOutline && item.getAdjustedMaxViewIndex() > (col - b.getCol1()) ? kBorderThin : kBorderHideGridline;
                        }
                        else
                        {
                           // For ordinary lines, the element at this column decides: the left line
                           // is thin unless in outline mode, the element is a null item, or it is
                           // a non-summary element at or past the adjusted view index.
                           AbstractItem element = item.getElement(col - b.getCol1());

                           m_nLeftBorder = m_bOutline || element.isNullItem() || (!element.isSummary() && item.getAdjustedMaxViewIndex() <= (col - b.getCol1())) ? kBorderHideGridline : kBorderThin;
                        }
                        break;
                     }
                  }
                  // A caller-supplied value format wins. Otherwise a column whose offset is at or
                  // past the identical count and below the max view index takes the value format
                  // of the row field at that offset, unless that field is a summary.
                  if (valueFormat == null &&
                     item.getIdentical() <= (col - b.getCol1()) && item.getMaxViewIndex() > (col - b.getCol1()))
                  {
                     PivotField field2 = m_pivotRange.getRowArea().getField(col - b.getCol1());
                     if (!field2.isSummary())
                        valueFormat = field2.getValueFormat(true);
                  }
               }
               else
               {
                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                     case eFormatTable:
                     {
                        // Without line items, the header cell ends with thin top and bottom lines
                        // and a thin left line only at the range's first column.
                        m_nLeftBorder = m_nTopBorder = m_nBottomBorder = kBorderThin;
                        m_nLeftBorder = col == b.getCol1() ? kBorderThin : kBorderHideGridline;
                        break;
                     }
                  }
               }

               nCentered = m_bCenterHeaders ? 1 : 0;
               break;
            }

            // column headers
            case 2:
            {
               int nFields = m_pivotRange.getColumnArea().getFieldCount();
               // nHeaderRow is the first row of column items, one row per column field above the
               // data; nBandColIdx is the column's offset into the column band.
               int nHeaderRow = nFirstDataRow - nFields;
               int nBandColIdx = col - nFirstDataCol;
               int nNumLineItems = m_pivotRange.getColumnArea().getNumLineItems();
               int nBandColLastItem = nNumLineItems - 1;

               if (nFields == 0 && m_pivotRange.getDataArea().getSummaryCount() == 0)
               {
                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                     case eFormatTable:
                     {
                        m_nLeftBorder = m_nTopBorder = m_nRightBorder = kBorderHideGridline;

                        if (row == b.getRow1())
                           m_nTopBorder = kBorderThin;

                        if (col == nFirstDataCol)
                           m_nLeftBorder = kBorderThin;

                        if (col == b.getCol2())
                           m_nRightBorder = kBorderThin;

                        break;
                     }
                  }
               }
               else
               {
                  // Rows above nHeaderRow hold the column-field captions. Classic puts buttons
                  // over the first nFields columns and falls through to table for the borders:
                  // right is thin at the range's last column or the last line-item column, and
                  // left is thin just after the line items if that column is still within the
                  // caption columns.
                  if (row < nHeaderRow)
                  {
                     switch (m_eFormat)
                     {
                        default:
                        case eFormatNone:
                        case eFormatReport:
                           break;

                        case eFormatClassic:
                           if (nBandColIdx < nFields)
                              nButton = kButtonNormal;

                        case eFormatTable:
                        {
                           m_nTopBorder = kBorderThin;
                           m_nLeftBorder = (col == nFirstDataCol) ? kBorderThin : kBorderHideGridline;

                           if (col == b.getCol2() || nBandColIdx == nBandColLastItem)
                           {
                              m_nRightBorder = kBorderThin;
                           }

                           if (nBandColIdx < nFields && nBandColIdx == nNumLineItems)
                           {
                              m_nLeftBorder = kBorderThin;
                           }

                           break;
                        }
                     }
                  }
                  else if (nNumLineItems > 0)
                  {
                     if (nBandColIdx >= nNumLineItems)
                     {
                        switch (m_eFormat)
                        {
                           default:
                           case eFormatNone:
                           case eFormatReport:
                              break;

                           case eFormatClassic:
                           case eFormatTable:
                           {
                              // Columns past the listed line items: the top is hidden, and the
                              // left is thin at the first data column or the first unlisted column
                              // on rows above the last header row; in outline mode the last header
                              // row also gets that thin left line.
                              m_nTopBorder = kBorderHideGridline;

                              if (row < (nFirstDataRow - 1))
                              {
                                 m_nLeftBorder = col == nFirstDataCol || nBandColIdx == nNumLineItems ? kBorderThin : kBorderHideGridline;
                              }
                              else if (m_bOutline && row == (nFirstDataRow - 1) && nBandColIdx == nNumLineItems)
                              {
                                 m_nLeftBorder = kBorderThin;
                              }

                              if (col == b.getCol2())
                              {
                                 m_nRightBorder = kBorderThin;
                              }

                              break;
                           }
                        }
                     }
                     else
                     {
                        LineItem item = m_pivotRange.getColumnArea().getLineItem(nBandColIdx);

                        // setColBorders picks left and right; the top edge is set below from the
                        // row's depth in the header.
                        setColBorders(row, col);

                        switch (m_eFormat)
                        {
                           default:
                           case eFormatNone:
                           case eFormatReport:
                              break;

                           case eFormatClassic:
                           case eFormatTable:
                           {
                              // The first item row is always thin, block totals stay open until
                              // the last header row, and other items hide the top line once the
                              // row's offset reaches their adjusted max view index.
                              if (row == nHeaderRow)
                              {
                                 m_nTopBorder = kBorderThin;
                              }
                              else if (item.isBlockTotal())
                              {
                                 m_nTopBorder = row < (nFirstDataRow - 1) ? kBorderHideGridline : kBorderThin;
                              }
                              else
                              {
                                 m_nTopBorder = item.getAdjustedMaxViewIndex() <= row - nHeaderRow ? kBorderHideGridline : kBorderThin;
                              }
                              break;
                           }
                        }
                        // Same value-format rule as for row headers, using the column field at
                        // this row's offset.
                        if (valueFormat == null &&
                           item.getIdentical() <= (row - nHeaderRow) && item.getMaxViewIndex() > (row - nHeaderRow))
                        {
                           PivotField field2 = m_pivotRange.getColumnArea().getField(row - nHeaderRow);
                           if (!field2.isSummary())
                              valueFormat = field2.getValueFormat(true);
                        }
                     }
                  }
                  else
                  {
                     switch (m_eFormat)
                     {
                        default:
                        case eFormatNone:
                        case eFormatReport:
                           break;

                        case eFormatClassic:
                        case eFormatTable:
                        {
                           // Without line items: hidden top, thin left at the first data column,
                           // thin right at the range's last column.
                           m_nTopBorder = m_nLeftBorder = kBorderHideGridline;
                           m_nLeftBorder = (col == nFirstDataCol) ? kBorderThin : kBorderHideGridline;

                           if (col == b.getCol2())
                           {
                              m_nRightBorder = kBorderThin;
                           }

                           break;
                        }
                     }
                  }
               }

               nCentered = m_bCenterHeaders ? 1 : 0;

               break;
            }

            // page field area
            case 3:
            {
               // Cells inside the page area's own rectangle are boxed and its field-label cells
               // become buttons; other cells with a selected page item use the field's value
               // format.
               if (area.containsCell(row, col))
               {
                  m_nRightBorder = m_nBottomBorder = m_nLeftBorder = m_nTopBorder = kBorderThin;

                  if (area.getFieldLabels().contains(row, col))
                  {
                     nButton= kButtonNormal;
                  }
               }
               else if (valueFormat == null && pivotField != null && pivotField.getPageItem() != null)
               {
                  valueFormat = field.getValueFormat(true);
               }
               break;
            }

            // data area
            case 4:
            {
               int nNumSummaries = m_pivotRange.getDataArea().getSummaryCount();

               // The part of the data area above and left of the first data cell gets borders and
               // a button only in the classic layout.
               if (row < nFirstDataRow && col < nFirstDataCol)
               {
                  switch (m_eFormat)
                  {
                     default:
                     case eFormatNone:
                     case eFormatTable:
                     case eFormatReport:
                        break;

                     case eFormatClassic:
                     {
                        nButton = (row == b.getRow1() && col == b.getCol1() && nNumSummaries == 1) ? kButtonNormal : kButtonNone;
                        m_nTopBorder = (row == b.getRow1()) ? kBorderThin : kBorderHideGridline;
                        m_nLeftBorder = (col == b.getCol1()) ? kBorderThin : kBorderHideGridline;
                        break;
                     }
                  }

                  nCentered = m_bCenterHeaders ? 1 : 0;
               }
               else
               {
                  if (nNumSummaries > 0)
                  {
                     // Data cells combine the row-driven top and bottom with the column-driven
                     // left and right. Row borders come first because setColBorders may return
                     // early, leaving them in place, and may also overwrite the top border.
                     setRowBorders(row, col);
                     setColBorders(row, col);

                     // The value format comes from the summary field unless the caller gave one.
                     if (valueFormat == null && field != null)
                        valueFormat = field.getValueFormat();
                  }
                  else
                  {
                     // Without summaries, the empty data region is drawn as a box with thin outer
                     // edges.
                     switch (m_eFormat)
                     {
                        default:
                        case eFormatNone:
                        case eFormatReport:
                           break;

                        case eFormatClassic:
                        case eFormatTable:
                        {
                           m_nLeftBorder = m_nTopBorder = m_nBottomBorder = m_nRightBorder = kBorderHideGridline;

                           if (row == nFirstDataRow)
                              m_nTopBorder = kBorderThin;

                           if (col == nFirstDataCol)
                              m_nLeftBorder = kBorderThin;

                           if (row == b.getRow2())
                              m_nBottomBorder = kBorderThin;

                           if (col == b.getCol2())
                              m_nRightBorder = kBorderThin;

                           break;
                        }
                     }
                  }
               }
               break;
            }
         }

      }
      // When no value format was chosen, the book default is used; the full key is then looked up
      // in the cache or created there.
      return getFormat(valueFormat == null ? m_defValueFormat : valueFormat, m_nTopBorder, m_nLeftBorder, m_nBottomBorder, m_nRightBorder, nButton, nCentered);
   }

   boolean isOutline()
   {
      return m_bOutline;
   }
}
