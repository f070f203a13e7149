package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.ValueArray;

/**
 * Jump token that moves evaluation to m_goto; m_eSpecial selects the array handling for IF and
 * CHOOSE that runs before the jump.
 */
public class TokenGoto extends Token
{
   public Token m_goto;
   short m_eSpecial;

   public TokenGoto()
   {
      super((short) 0x19, 0);
   }
   
   /**
    * Special codes sit above 0x7d00 so they stay apart from the small choose indexes, which are
    * kept in the same field, sometimes negated.
    */
   static short eSpecialNormal = 0;
   static short eSpecialIfArray = 1 + 0x7d00;
   static short eSpecialIfArrayAfterTrue = 2 + 0x7d00;
   static short eSpecialIfArrayAfterTrueNoFalse = 3 + 0x7d00;
   static short eSpecialIfArrayAfterFalse = 4 + 0x7d00;
   static short eSpecialChooseArray = 5 + 0x7d00;

   public Token clone(CopyInfo copyInfo)
   {
      TokenGoto tokenT = new TokenGoto();
      tokenT.m_goto = m_goto;
      tokenT.m_eSpecial = m_eSpecial;
      return tokenT;
   }

   public void evaluate(Evaluator evaluator)
      throws InterruptedException
   {
      if (m_eSpecial != eSpecialNormal)
      {
         // Any nonzero code below eSpecialIfArray is a choose index rather than an IF mode.
         if (m_eSpecial < eSpecialIfArray)
         {
            // Choose special processing
            // Get the chooseIndex
            int chooseIndex = m_eSpecial;
            if (chooseIndex < 0)
            {
               chooseIndex = -chooseIndex;
            }

            // The choose value sits chooseIndex slots below the top of the value stack.
            Value chooseVal = evaluator.m_vals[evaluator.m_val.m_nVal - chooseIndex];
            TokenChoose tokenChoose = chooseVal.m_tokenChoose;

            // Finds the next choice still flagged in the bit set; each skipped choice gets a zero
            // placeholder, so later stack offsets stay fixed.
            while (chooseIndex++ != tokenChoose.m_tokens.length)
            {
               if (chooseVal.m_text.getBit(chooseIndex))
               {
                  evaluator.m_calcToken = tokenChoose.m_tokens[chooseIndex - 1];
                  return;
               }
               else
               {
                  Value valT = evaluator.getPreIncVal();
                  valT.setZero();
               }
            }
            finishSpecialChoose(evaluator, chooseVal);
         }
         else if (m_eSpecial <= eSpecialIfArrayAfterTrueNoFalse)
         {
            // IfArray, IfArrayAfterTrue, or IfArrayAfterTrueNoFalse
            // special processing
            if (m_eSpecial == eSpecialIfArrayAfterTrue)
            {
               // When any element is false, the false branch must still run before the results are
               // merged.
               if (evaluator.m_val.m_prev.specialIsAnyFalse())
               {
                  // Some conditions are false, so evaluate the false expression
                  evaluator.m_calcToken = m_next; // jumps after Goto
                  return;
               }
            }

            finishSpecialIf(evaluator, evaluator.m_val.m_prev, evaluator.m_val, null);
         }
         else
         {
            // IfArrayAfterFalse special processing
            Value val = evaluator.m_val;           // parameter 3
            // For the after-false case the stack holds condition, true value and false value, from
            // bottom to top.
            Value valT = val.m_prev;               // parameter 2
            finishSpecialIf(evaluator, valT.m_prev, valT, val);
         }
      }

      // Set last, so it overrides anything set above on the fall-through paths.
      evaluator.m_calcToken = m_goto;
   }

   /**
    * Merges IF results element by element into the logical value's slot, which ends up as
    * evaluator.m_val.
    */
   public void finishSpecialIf(Evaluator evaluator, Value valLogical, Value valTrue, Value valFalseIn)
   {
      // valLogical.m_roArray contains a logical array or logical scalar
      // valTrue is always array for start condition, otherwise it
      // is a value that is being copied across the array.

      Value val = valFalseIn;

      ValueArray valuearr = valLogical.m_roArray;
      int cRowSrc = valuearr.getRowCount();
      int cColSrc = valuearr.getColCount();

      // Anything larger than 1x1 is handled as an array condition.
      if (cRowSrc > 1 || cColSrc > 1)
      {
         // **** Logical array.

         // convert array into RW to be target array
         valTrue.checkRWArray();

         ValueArray valuearrayDst = valTrue.m_rwArray;

         int cRowDst = valuearrayDst.getRowCount();
         int cColDst = valuearrayDst.getColCount();

         int cRowFalse = 0;
         int cColFalse = 0;
         boolean bValFalseExists = val != null;
         ValueArray valuearrayFalse = null;

         if (bValFalseExists)
         {
            // convert val false value to RO array
            val.checkROArray();
            valuearrayFalse = val.m_roArray;
            cRowFalse = valuearrayFalse.getRowCount();
            cColFalse = valuearrayFalse.getColCount();
         }

         // destination array may need resizing
         valuearrayDst.setSize(cRowSrc, cColSrc);

         // COPY loop. There are 4 special cases. D is destination, S is logical source,
         // T is Value True, F is Value False.
         // 1. S dimension >= T and F
         // 2. T dimension is scalar
         // 3. F dimension is scalar (or not there - treat like scalar 0)
         // 4. Tdimension and F dimension are the same (must be (>=) S dimension anyway)
         //
         // A scalar dimension is read at index 0; other out of bounds indexes give NA.

         for (int rowS = cRowSrc; rowS-- > 0; )
         {
            com.f1j.util.Value[] srcRow = valuearr.getRow(rowS);
            com.f1j.util.Value[] dstRow = valuearrayDst.getRow(rowS);

            for (int colS = cColSrc; colS-- > 0; )
            {
               com.f1j.util.Value valSrc = srcRow[colS];
               com.f1j.util.Value valDst = dstRow[colS];

               if (valSrc.getLogical())
               {
                  // T value; within bounds it is already in place
                  if (rowS >= cRowDst || colS >= cColDst)
                  {
                     // A T or F dimension of 1 is repeated across the result; any other dimension
                     // that is too short gives error 7 for that cell.
                     if ((rowS >= cRowDst && cRowDst != 1) || (colS >= cColDst && cColDst != 1))
                     {
                        valDst.setError((short) 7);
                     }
                     else
                     {
                        // Copy scalar value
                        com.f1j.util.Value valT = valuearrayDst.getValue(cRowDst == 1 ? 0 : rowS, cColDst == 1 ? 0 : colS);
                        valDst.copy(valT);
                     }
                  }
               }
               else
               {
                  // F value
                  if (!bValFalseExists)
                  {
                     // Not specified, false
                     valDst.setValue(false);
                  }
                  else if (rowS >= cRowFalse || colS >= cColFalse)
                  {
                     if ((rowS >= cRowFalse && cRowFalse != 1) || (colS >= cColFalse && cColFalse != 1))
                     {
                        valDst.setError((short) 7);
                     }
                     else
                     {
                        // copy scalar value
                        com.f1j.util.Value valT = valuearrayFalse.getValue(cRowFalse == 1 ? 0 : rowS, cColFalse == 1 ? 0 : colS);
                        valDst.copy(valT);
                     }
                  }
                  else
                  {
                     // normal copy
                     com.f1j.util.Value valT = valuearrayFalse.getValue(rowS, colS);
                     valDst.copy(valT);
                  }
               } // end of copy F value
            } // end of Col loop
         } // end of Row loop

         // The arrays are swapped instead of copied, so the condition slot now owns the result and
         // the true slot gets the old buffer.
         valTrue.m_rwArray = valLogical.m_rwArray;
         valTrue.m_eType = 0;
         valLogical.m_rwArray = valuearrayDst;
         // Type 10 marks the slot as holding an array result.
         valLogical.m_eType = 10;
         val = valLogical;
      }
      else
      {
         // **** scalar logical value.
         boolean bVal = valuearr.getValue(0, 0).getLogical();
         // A null false value means IF had only a condition and a true value.
         Value valT = bVal ? valTrue : valFalseIn;

         if (valT != null)
         {
            // convert array into RO to be target array
            valT.checkROArray();

            ValueArray valuearrayT = valT.m_roArray;
            int cRowT = valuearrayT.getRowCount();
            int cColT = valuearrayT.getColCount();

            // valSource array will just be returned - make sure it is large enough
            valLogical.makeRWArray(cRowT, cColT);
            val = valLogical;

            ValueArray valuearr2 = val.m_rwArray;

            // large or scalar array passed in - treat big or small the same.
            for (int rowS = cRowT; rowS-- > 0; )
            {
               com.f1j.util.Value[] srcRow = valuearr2.getRow(rowS);
               com.f1j.util.Value[] dstRow = valuearrayT.getRow(rowS);

               for (int colS = cColT; colS-- > 0; )
               {
                  com.f1j.util.Value valSrc = srcRow[colS];
                  com.f1j.util.Value valDst = dstRow[colS];
                  // The copy runs from the chosen branch into the result array.
                  valSrc.copy(valDst);
               }
            }
         }
         else
         {
            // Scalar with no false value specified
            val = valLogical;
            val.setValue(false);
         }
      }
      evaluator.m_val = val;
   }

   /**
    * Replaces each choose index in val with the element of the chosen argument, which is found at
    * val.m_nVal plus the index.
    */
   public void finishSpecialChoose(Evaluator evaluator, Value val)
   {
      // val contains a ChooseArray, or scalar with reference to a ChooseArray
      ValueArray valuearrayDst = val.m_rwArray;
      int cRowDst = valuearrayDst.getRowCount();
      int cColDst = valuearrayDst.getColCount();

      TokenChoose tokenChoose = val.m_tokenChoose;
      // Cleared so the slot no longer refers to the choose token once it holds plain values.
      val.m_tokenChoose = null;

      if (cRowDst > 1 || cColDst > 1)
      {
         // **** Large array with choose array

         // Copy loop. Destination is RW array [r,c] (large array)
         // chooseArray is scalar array (array containing the choose index val)
         // [value] (large array)
         int rowN = cRowDst;
         while (rowN-- > 0)
         {
            com.f1j.util.Value[] choosearrayDst = valuearrayDst.getRow(rowN);
            int colN = cColDst;
            while (colN-- > 0)
            {
               com.f1j.util.Value choosevalDst = choosearrayDst[colN];
               // evaluate use of [r,c] and get [index]
               int chooseIndex = (int) choosevalDst.m_nNumber;
               Value valT = evaluator.m_vals[val.m_nVal + chooseIndex];
               valT.checkROArray();
               ValueArray valuearrayT = valT.m_roArray;
               int cRowT = valuearrayT.getRowCount();
               int cColT = valuearrayT.getColCount();
               // A chosen argument with one row or column is repeated; other out-of-range
               // positions give error 7.
               int rowT = cRowT == 1 ? 0 : rowN;
               int colT = cColT == 1 ? 0 : colN;

               if (rowT >= cRowT || colT >= cColT)
               {
                  // Not there - return NA
                  choosevalDst.setError((short) 7);
               }
               else
               {
                  // Copy value from [index, r, c] to [r,c]
                  com.f1j.util.Value valSource = valuearrayT.getValue(rowT, colT);
                  choosevalDst.copy(valSource);
               }
            }
         }
      }
      else
      {
         // Scalar - chosen value replaces index entry.
         // Get chooseIndex
         // chooseArray is scalar (ie array containing the value)
         // Evaluate use of [r,c] and get [index]
         int chooseIndex = (int) valuearrayDst.getValue(0, 0).m_nNumber;
         Value valT = evaluator.m_vals[val.m_nVal + chooseIndex];
         valT.checkROArray();
         ValueArray valuearrayT = valT.m_roArray;
         int cRowT = valuearrayT.getRowCount();
         int cColT = valuearrayT.getColCount();

         // Keep array the same size as the chosen value
         valuearrayDst.setSize(cRowT, cColT);

         for (int rowN = cRowT; rowN-- > 0; )
         {
            com.f1j.util.Value[] choosearrayDst = valuearrayDst.getRow(rowN);
            com.f1j.util.Value[] choosearrayT = valuearrayT.getRow(rowN);

            for (int colN = cColT; colN-- > 0; )
            {
               com.f1j.util.Value choosevalDst = choosearrayDst[colN];
               com.f1j.util.Value choosevalT = choosearrayT[colN];
               choosevalDst.copy(choosevalT);
            }
         }
      }

      evaluator.m_val = val;
   }

   public void replaceToken(Token token, Token tokenNew)
   {
      super.replaceToken(token, tokenNew);
      // Keeps the jump target valid when the token it points at is replaced.
      if (m_goto == token)
      {
         m_goto = tokenNew;
      }
   }

   public void write(PostfixPtr pf)
   {
      pf.putToken(getToken());
      pf.putByte(8);
      // The jump offset is filled in later from m_goto.
      pf.addGoto(m_goto, -1);
   }
}
