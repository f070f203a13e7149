/*
 * Describes a rectangular sheet area whose four edges each hold a whole row or column, kept by the
 * superclass, plus a 16-bit fractional offset kept in the m_n fields. Each edge can be packed into
 * one int, with the whole part in the high half and the offset in the low half, so edges can be
 * compared, offset and swapped as plain integers. Ranges are built from whole cells, from doubles
 * or from explicit fractions. right() and bottom() turn the edges back into the last cell each
 * edge reaches.
 */
package com.f1j.ss;

import com.f1j.paint.Rect;
import com.f1j.util.Const;

public class PosRange extends TArea {
   /**
    * Units per whole row and per whole column. The double-based set() scales fractional parts by
    * these: 0.5 row becomes 128, and 0.25 column becomes 256.
    */
   public static final double kRowUnits = 256.0D;
   public static final double kColUnits = 1024.0D;
   /**
    * Fractional offsets of each edge, in the units above. They are read as unsigned 16 bits when
    * packed.
    */
   public short m_nR1;
   public short m_nC1;
   public short m_nR2;
   public short m_nC2;

   /**
    * Top and bottom are compared as unsigned 32-bit values, so a packed row with bit 31 set still
    * sorts above smaller rows. Left and right use a signed comparison.
    */
   public void normalize() {
      int value;
      if(((value = this.getTopAsInt()) & 0xFFFFFFFFL) > (this.getBottomAsInt() & 0xFFFFFFFFL)) {
         this.setTopFromInt(this.getBottomAsInt());
         this.setBottomFromInt(value);
      }

      if((value = this.getLeftAsInt()) > this.getRightAsInt()) {
         this.setLeftFromInt(this.getRightAsInt());
         this.setRightFromInt(value);
      }

   }

   /**
    * Takes inclusive cell bounds and stores exclusive edges with zero offsets. For example,
    * set(2,3,2,3) stores rows 2..3 and columns 3..4, so right() and bottom() map back to cell
    * (2,3).
    */
   public void set(int row1, int col1, int row2, int col2) {
      super.set(row1, col1, row2 + 1, col2 + 1);
      this.m_nC2 = 0;
      this.m_nR2 = 0;
      this.m_nC1 = 0;
      this.m_nR1 = 0;
   }

   public String toString() {
      return super.toString();
   }

   void copy(PosRange range) {
      super.copy(range);
      this.m_nR1 = range.m_nR1;
      this.m_nC1 = range.m_nC1;
      this.m_nR2 = range.m_nR2;
      this.m_nC2 = range.m_nC2;
   }

   public void copy(Const c, com.f1j.util.CopyInfo info) {
      this.copy((PosRange)c);
   }

   /**
    * The Rect fields are taken as packed edge values, not pixels.
    */
   void copyFromRect(Rect rect) {
      this.setTopFromInt(rect.top);
      this.setLeftFromInt(rect.left);
      this.setBottomFromInt(rect.bottom);
      this.setRightFromInt(rect.right);
   }

   void copyToRect(Rect rect) {
      rect.top = this.getTopAsInt();
      rect.left = this.getLeftAsInt();
      rect.bottom = this.getBottomAsInt();
      rect.right = this.getRightAsInt();
   }

   // Whole row/column in the high 16 bits, fractional offset in the low 16 bits.
   int getTopAsInt() {
      // The mask stops a short offset at or above 0x8000 from sign-extending over the row bits.
      return this.getRow1() << 16 | this.m_nR1 & '\uffff';
   }

   int getLeftAsInt() {
      return this.getCol1() << 16 | this.m_nC1 & '\uffff';
   }

   int getBottomAsInt() {
      return this.getRow2() << 16 | this.m_nR2 & '\uffff';
   }

   int getRightAsInt() {
      return this.getCol2() << 16 | this.m_nC2 & '\uffff';
   }

   void setTopFromInt(int value) {
      // The unsigned shift takes the high half without sign bits, and the short cast keeps the low
      // half, so each setter undoes its matching getter.
      this.setRow1(value >>> 16);
      this.m_nR1 = (short)value;
   }

   void setLeftFromInt(int value) {
      this.setCol1(value >>> 16);
      this.m_nC1 = (short)value;
   }

   void setBottomFromInt(int value) {
      this.setRow2(value >>> 16);
      this.m_nR2 = (short)value;
   }

   void setRightFromInt(int value) {
      this.setCol2(value >>> 16);
      this.m_nC2 = (short)value;
   }

   /**
    * Offsets are in packed units, so a carry moves into the whole part. For example, row 2 with
    * offset 0xFFFF plus 1 becomes row 3 with offset 0.
    */
   void offsetFromInts(int rowOffset, int colOffset) {
      this.setTopFromInt(this.getTopAsInt() + rowOffset);
      this.setBottomFromInt(this.getBottomAsInt() + rowOffset);
      this.setLeftFromInt(this.getLeftAsInt() + colOffset);
      this.setRightFromInt(this.getRightAsInt() + colOffset);
   }

   /**
    * The columns come first here. Each pair is swapped into ascending order. Out-of-bounds input
    * leaves the range unchanged. For example, row1 2.5 gives row 2 with offset 128, and col1 1.25
    * gives column 1 with offset 256.
    */
   void set(double col1, double row1, double col2, double row2) {
      double swap;
      if(col1 > col2) {
         swap = col1;
         col1 = col2;
         col2 = swap;
      }

      if(row1 > row2) {
         swap = row1;
         row1 = row2;
         row2 = swap;
      }

      if(col1 >= 0.0D && col2 < 32768.0D && row1 >= 0.0D && row2 < 1.073741824E9D) {
         super.set((int)row1, (int)col1, (int)row2, (int)col2);
         this.m_nR1 = (short)((int)((row1 - (double)super.getRow1()) * 256.0D));
         this.m_nR2 = (short)((int)((row2 - (double)super.getRow2()) * 256.0D));
         this.m_nC1 = (short)((int)((col1 - (double)super.getCol1()) * 1024.0D));
         this.m_nC2 = (short)((int)((col2 - (double)super.getCol2()) * 1024.0D));
      }

   }

   /**
    * The offsets are stored as given and are not checked or normalized.
    */
   void set(int row1, short rowFrac1, int col1, short colFrac1, int row2, short rowFrac2, int col2, short colFrac2) {
      super.set(row1, col1, row2, col2);
      this.m_nR1 = rowFrac1;
      this.m_nC1 = colFrac1;
      this.m_nR2 = rowFrac2;
      this.m_nC2 = colFrac2;
   }

   /**
    * The parameter type is PosRange, so this overloads Object.equals and is not reached through an
    * Object reference.
    */
   boolean equals(PosRange range) {
      return this.getRow1() == range.getRow1() && this.m_nR1 == range.m_nR1 && this.getRow2() == range.getRow2()
            && this.m_nR2 == range.m_nR2 && this.getCol1() == range.getCol1() && this.m_nC1 == range.m_nC1
            && this.getCol2() == range.getCol2() && this.m_nC2 == range.m_nC2;
   }

   /**
    * Each edge takes the outer of the two inputs: the smaller start and the larger end. When the
    * whole parts tie, the offset settles it, compared as signed shorts.
    */
   public void union(PosRange first, PosRange second) {
      if(first.getCol1() < second.getCol1()) {
         this.setCol1(first.getCol1());
         this.m_nC1 = first.m_nC1;
      } else {
         if(first.getCol1() == second.getCol1()) {
            if(first.m_nC1 < second.m_nC1) {
               this.m_nC1 = first.m_nC1;
            } else {
               this.m_nC1 = second.m_nC1;
            }
         } else {
            this.m_nC1 = second.m_nC1;
         }

         this.setCol1(second.getCol1());
      }

      if(first.getCol2() > second.getCol2()) {
         this.setCol2(first.getCol2());
         this.m_nC2 = first.m_nC2;
      } else {
         if(first.getCol2() == second.getCol2()) {
            if(first.m_nC2 > second.m_nC2) {
               this.m_nC2 = first.m_nC2;
            } else {
               this.m_nC2 = second.m_nC2;
            }
         } else {
            this.m_nC2 = second.m_nC2;
         }

         this.setCol2(second.getCol2());
      }

      if(first.getRow1() < second.getRow1()) {
         this.setRow1(first.getRow1());
         this.m_nR1 = first.m_nR1;
      } else {
         if(first.getRow1() == second.getRow1()) {
            if(first.m_nR1 < second.m_nR1) {
               this.m_nR1 = first.m_nR1;
            } else {
               this.m_nR1 = second.m_nR1;
            }
         } else {
            this.m_nR1 = second.m_nR1;
         }

         this.setRow1(second.getRow1());
      }

      if(first.getRow2() > second.getRow2()) {
         this.setRow2(first.getRow2());
         this.m_nR2 = first.m_nR2;
      } else {
         if(first.getRow2() == second.getRow2()) {
            if(first.m_nR2 > second.m_nR2) {
               this.m_nR2 = first.m_nR2;
            } else {
               this.m_nR2 = second.m_nR2;
            }
         } else {
            this.m_nR2 = second.m_nR2;
         }

         this.setRow2(second.getRow2());
      }

   }

   /**
    * With a zero offset, the right edge sits exactly on a column boundary, so the last column
    * covered is the one before it. Any offset counts that column as reached.
    */
   protected long right() {
      return AnchorIndex.makeRight(super.getCol2() - (this.m_nC2 == 0?1:0));
   }

   protected long bottom() {
      return AnchorIndex.makeBottom(super.getRow2() - (this.m_nR2 == 0?1:0));
   }
}
