/*
 * Splits fixed-width text into rows of fields by cutting each line at the column positions given
 * to the constructor. Each next() call skips lines before the start row, then reads one line
 * character by character. It hands a field to addToRow when the column count reaches the next cut
 * or the line ends, and pads missing trailing fields with empty strings.
 */
package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

import java.io.InputStream;

public class PositionalFileRowSource extends FileRowSource {
   private final int m_lineLimit;
   private final int m_startRow;
   private final int[] m_iDataPositions;
   private final boolean m_bIsUnicode;
   private int m_pos;
   private boolean m_bSkip;

   public PositionalFileRowSource(QueryMetaData qmd, InputStream stream, short codepage, int[] positions, int lineLimit, int startRow) {
      super(qmd, codepage, stream);
      this.m_iDataPositions = positions != null ? positions : new int[]{0};
      this.m_lineLimit = lineLimit;
      this.m_startRow = startRow;
      // With these code pages every character is one column wide; otherwise characters with
      // high-byte bits take two.
      this.m_bIsUnicode = codepage == 1201 || codepage == 1200 || codepage == -535;
   }

   public Mutable sharedNewInstance(CopyInfo copyInfo) {
      throw new UnsupportedOperationException();
   }

   public void sharedCopy(Const otherObject, CopyInfo copyInfo) {
      throw new UnsupportedOperationException();
   }

   public boolean next() throws F1Exception {
      int iOldPosition = 0;
      char charCur = this.getFirstCharacter();
      boolean eor = false;
      boolean eol = false;
      this.m_bSkip = false;

      // Lines are read until one row inside the window is produced; a lineLimit of -1 means no
      // limit, and otherwise reading stops at row startRow plus lineLimit.
      while(!eor && charCur != 0 && (this.m_lineLimit == -1 || this.m_lineLimit != -1 && this.m_currentRow < this.m_lineLimit + this.m_startRow)) {
         // A first position of 0 marks the line start rather than a cut, so matching begins at the
         // second position.
         this.m_pos = this.m_iDataPositions.length == 0 ? 0 : (this.m_iDataPositions[0] == 0 ? 1 : 0);
         if (this.m_startRow <= this.m_currentRow) {
            this.startRow();
         }

         while(!eol) {
            if (charCur == '\r' || charCur == '\n' || charCur == 0) {
               eol = true;
            }

            if (eol || this.find(iOldPosition)) {
               if (this.m_startRow <= this.m_currentRow) {
                  this.addToRow(this.m_chrBufData.toString());
               }

               this.m_chrBufData.clear();
            }

            if (!eol) {
               this.m_chrBufData.append(charCur);
               // Non-Unicode double-byte characters occupy two column positions.
               this.m_bSkip = !this.m_bIsUnicode && (charCur & '\uff00') != 0;
               if (this.m_bSkip) {
                  ++iOldPosition;
               }

               ++iOldPosition;
            }

            if (charCur != 0 && !eol) {
               charCur = this.m_stream.getNextChar();
            }
         }

         if (this.m_startRow > this.m_currentRow) {
            do {
               charCur = this.m_stream.getNextChar();
            } while(charCur == '\r' || charCur == '\n');
         } else {
            eor = true;
         }

         ++this.m_currentRow;
         iOldPosition = 0;
         eol = false;
      }

      while(this.m_pos++ < this.m_iDataPositions.length) {
         this.addToRow("");
      }

      return eor;
   }

   private boolean find(int iCurPosition) {
      // A double-byte character moves the counter by two, so a cut one column earlier also
      // matches: with positions {0,3} and a double-byte character at column 2, the counter goes
      // from 2 to 4, and 3 is caught as 4 - 1.
      if (iCurPosition > 0 && this.m_pos < this.m_iDataPositions.length && (iCurPosition == this.m_iDataPositions[this.m_pos] || this.m_bSkip && iCurPosition - 1 == this.m_iDataPositions[this.m_pos])) {
         ++this.m_pos;
         return true;
      } else {
         return false;
      }
   }
}
