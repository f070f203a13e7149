/*
 * Reads an A1-style reference from a StringParser's weight array and stores it as this TArea.
 * Examples are A1, $B$2, A1:C3, A..C and 3:5. cvtArea reads a first corner with cvtRCNr, then an
 * optional ':' or '.' separator and a second corner. Each corner's row, column and flags go into
 * one slot of the parallel two-slot arrays. The result is accepted only when both corners are the
 * same kind, and any failure puts the parser back where it started. The TCell form of cvtRCNr
 * reuses cvtArea to read one plain cell.
 */
package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.StringParser;
import com.f1j.util.WeightTableBase;

public class AreaParser extends TArea
{
   /**
    * On success only, the parsed area is also copied into area.
    */
   public boolean cvtArea(StringParser parser, TArea area, boolean bUseChar)
   {
      if (cvtArea(parser, bUseChar))
      {
         area.copy(this);
         return true;
      }
      return false;
   }
   
   /**
    * True only when the last cvtArea read two corners.
    */
   boolean m_bGotArea;
   
   public boolean cvtArea(StringParser parser, boolean bUseChar)
   {
      boolean bGotRange = false;
      boolean bSingleDot = false;
      m_bGotArea = false;
   
      final int iOldNext = parser.m_nNext;
      
      WeightTableBase wt = parser.m_wt;
      if (cvtRCNr(parser, 0))
      {
         // Position just after the first corner. It is restored when no second corner follows, so
         // a trailing ':' is not consumed.
         int iSaveNext = parser.m_nNext;
         if (!parser.atEnd())
         {
            short sWeight = parser.m_weights[parser.m_nNext];
            if (sWeight == ':' || sWeight == '.')
            {
               parser.m_nNext++;
               if (!parser.atEnd())
               {
                  // '..' counts as one separator. A single '.' is allowed but remembered, since it
                  // is accepted only between two cells.
                  if (sWeight == '.')
                  {
                     if (parser.m_weights[parser.m_nNext] == '.')
                        parser.m_nNext++;
                     else
                        bSingleDot = true;
                  }
   
                  if (cvtRCNr(parser, 1))
                  {
                     // With bUseChar, each coordinate pair is put in ascending order, so C3:A1
                     // becomes A1:C3.
                     if (bUseChar)
                     {
                        if (m_rows[0] > m_rows[1])
                        {
                           int iTemp = m_rows[0];
                           m_rows[0] = m_rows[1];
                           m_rows[1] = iTemp;
   
                           // The row-absolute bit moves with the row. For flags 0x02 and 0x00 the
                           // mask is 0x02, so they become 0x00 and 0x02, and other bits are
                           // untouched.
                           byte bFlagXOR = (byte)((m_rcNrFlags[0]^m_rcNrFlags[1])&kRowAbs);
                           m_rcNrFlags[0] ^= bFlagXOR;
                           m_rcNrFlags[1] ^= bFlagXOR;
                        }
   
                        if (m_cols[0] > m_cols[1])
                        {
                           int iTemp = m_cols[0];
                           m_cols[0] = m_cols[1];
                           m_cols[1] = iTemp;
   
                           byte bFlagXOR = (byte)((m_rcNrFlags[0]^m_rcNrFlags[1])&kColAbs);
                           m_rcNrFlags[0] ^= bFlagXOR;
                           m_rcNrFlags[1] ^= bFlagXOR;
                        }
                     }
   
                     bGotRange = true;
                     m_bGotArea = true;
                  }
               }// if there are chars left in this parser
            }// if there is a : or . after the first colnr
         }// if there are chars left in this parser
         
         // A lone corner passes only as a cell; a bare 3 or C is refused.
         if (bGotRange == false)
         {
            // a single part is OK if it is not a whole row or whole column
            if ((m_rcNrFlags[0]&(kWholeRow|kWholeCol)) == 0)
            {
               m_rcNrFlags[1] = m_rcNrFlags[0];
               m_rows[1] = m_rows[0];
               m_cols[1] = m_cols[0];
               parser.m_nNext = iSaveNext;
               
               set(m_rows[0], m_cols[0], m_rows[1], m_cols[1]);
               return true;
            }
         }
         else if ((m_rcNrFlags[0]&(kWholeRow|kWholeCol)) == (m_rcNrFlags[1]&(kWholeRow|kWholeCol)) &&
                  (bSingleDot == false || (m_rcNrFlags[0]&(kWholeRow|kWholeCol)) == 0))
         {
            // we got a range whose parts are both whole rows, both whole columns or both cells,
            // and a single '.' separator is only accepted between cell references

            set(m_rows[0], m_cols[0], m_rows[1], m_cols[1]);
            return true;
         }
      }
   
      // Reached by mismatched kinds too; for example, A1:C fails because a cell is paired with a
      // whole column.
      parser.m_nNext = iOldNext;
      return false;
   }

   
   /**
    * An area, whole row or whole column is refused and the position rewound. For example, A1 sets
    * cell to row 0, column 0, while A1:B2 returns false.
    */
   public boolean cvtRCNr(StringParser parser, TCell cell)
   {
      final int iOldNext = parser.m_nNext;
      boolean returnVal = cvtArea(parser, false);
      
      if (m_bGotArea || (m_rcNrFlags[0]&(kWholeRow|kWholeCol)) != 0)
      {
         parser.m_nNext = iOldNext;
         returnVal = false;
      }
      
      if (returnVal)
      {
         cell.m_nRow = getRow1();
         cell.m_nCol = getCol1();
      }
      
      return returnVal;
   }
   
   public boolean isCol1Relative()
   {
      return((m_rcNrFlags[0]&kColAbs)==0);
   }
   
   public boolean isCol2Relative()
   {
      return((m_rcNrFlags[1]&kColAbs)==0);
   }
   
   public boolean isArea()
   {
      return m_bGotArea;
   }
   
   public boolean isRow1Relative()
   {
      return((m_rcNrFlags[0]&kRowAbs)==0);
   }
   
   public boolean isRow2Relative()
   {
      return((m_rcNrFlags[1]&kRowAbs)==0);
   }
   
   /**
    * Slot 0 holds the first corner and slot 1 the second; the flags use kWholeRow, kWholeCol,
    * kRowAbs and kColAbs.
    */
   byte[] m_rcNrFlags = new byte[2];
   int[] m_rows = new int[2];
   int[] m_cols = new int[2];
   
   /*--------------------------------------------------------
      Fake Constructors
   --------------------------------------------------------*/

   public Mutable newInstance(CopyInfo cpiInfo)
   {
      throw new UnsupportedOperationException();
   }

   public void copy(Const dup, CopyInfo cpiInfo)
   {
      throw new UnsupportedOperationException();
   }

   /*--------------------------------------------------------
      Protected / Private
   --------------------------------------------------------*/

   // call this twice to get both corner from a range
   boolean cvtRCNr(StringParser parser, int nNr)
   {
      WeightTableBase wt = parser.m_wt;
      int iSaveNext = parser.m_nNext;
      
      byte bFlags = 0;
      
      //skip $ before col letter
      boolean bAbsolute = parser.clipChar((short)'$');
   
      int iCol = cvtCNr(parser);
      if (iCol >= 0)
      {
         if (bAbsolute)
            bFlags |= kColAbs;
         // After column letters, a second '$' marks the row absolute.
         bAbsolute = parser.clipChar((short)'$');
      }
      else
      {
         // Without letters the reference is row-only and counts as a whole row.
         bFlags |= kColAbs|kWholeRow; // don't set whole col bit if we have a row...
      }
      
      int iRow = cvtRNr(parser);
      if (iRow >= 0)
      {
         if (bAbsolute)
            bFlags |= kRowAbs;
      }
      else
      {
         // A '$' not followed by a row number voids the column as well, so A$ fails.
         if (bAbsolute)
            iCol = -1;
         bFlags |= kRowAbs|kWholeCol; // don't set whole row bit if we have a col...
      }
      
      if (iRow >= 0 || iCol >= 0)
      {
         short sWeight = parser.getNextWeightWithoutAdvance();
         // The reference must end here. A following letter, digit, '_', '\\', '?', '!' or
         // combining mark, as in A1B or A1!, makes the parse fail and rewinds the position.
         if (!wt.isLetterOrDigit(sWeight) && sWeight != '_' && sWeight != '\\'
             && sWeight != '?' && sWeight != '!' && !wt.isCombiningChar(sWeight))
         {
            m_rcNrFlags[nNr] = bFlags;
            // Missing parts default to the sheet edge for that corner: 0 for the first, and
            // kMaxRow or kMaxCol for the second, so A:C spans every row.
            m_rows[nNr] = iRow>=0?iRow:nNr == 0?0:SheetImpl.kMaxRow;
            m_cols[nNr] = iCol>=0?iCol:nNr == 0?0:SheetImpl.kMaxCol;
            return true;
         }
      }
      
      parser.m_nNext = iSaveNext;
      return false;
   }
   
   static final int kWholeRow = 0x08;
   static final int kWholeCol = 0x04;
   static final int kRowAbs = 0x02;
   static final int kColAbs = 0x01;

   /** Returns a zero based col number or -1. */
   static final int cvtCNr(StringParser parser)
   {
      WeightTableBase wt = parser.m_wt;
      int iSaveNext = parser.m_nNext;
      long lNr = 0;
      
      while (parser.m_nNext < parser.m_nLength)
      {
         short sWeight = parser.m_weights[parser.m_nNext];
         if (sWeight>'Z' || sWeight<'A')
            break;
         
         // Letters form a base-26 number with digits 1 to 26; AB gives 1*26+2 = 28, returned as
         // column 27.
         lNr=(lNr*26)+(sWeight-'A'+1);
         
         ++parser.m_nNext;
      }
      
      // No letters, or a value above 32768 (index 32767), rewinds the parser.
      if (lNr > 0 && lNr <= 32768)
         return (int)lNr-1;
      
      parser.m_nNext = iSaveNext;
      return -1;
   }

   /** Returns a zero based row number or -1. */
   static final int cvtRNr(StringParser parser)
   {
      // Turns the one-based number read by clipIntWithoutSign into a zero-based row, so row 1
      // becomes 0.
      if (parser.clipIntWithoutSign(1, 1073741824))
         return parser.m_nInt-1;
      return -1;
   }
}
