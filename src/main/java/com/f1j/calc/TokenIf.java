package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.ValueArray;

/**
 * IF token; it decides whether to run the true part or jump to m_goto, the start of the otherwise
 * part.
 */
public class TokenIf extends TokenGoto
{
   boolean m_bSingleArg;  // if (x) || if (x, y)

   public Token clone(CopyInfo copyInfo)
   {
      TokenIf tokenT = new TokenIf();
      tokenT.m_goto = m_goto;
      tokenT.m_eSpecial = m_eSpecial;
      tokenT.m_bSingleArg = m_bSingleArg;
      return tokenT;
   }

   public void evaluate(Evaluator evaluator)
      throws InterruptedException
   {
      // if not special processing we can check for scalar
      // logical here.
      if (m_eSpecial != eSpecialNormal)
      {
         // Array special
         Value val = evaluator.m_val;
         val.checkROArray();
         ValueArray valuearr = val.m_roArray;
         boolean bAnyTrue = false;
         boolean bAnyFalse = false;
         boolean bError = false;
         rows:
         for (int row = valuearr.getRowCount(); row-- > 0; )
         {
            com.f1j.util.Value[] dstRow = valuearr.getRow(row);

            for (int col = valuearr.getColCount(); col-- > 0; )
            {
               com.f1j.util.Value valDst = dstRow[col];
               // Numbers are accepted as conditions; anything else ends the scan at the first bad
               // cell.
               if (valDst.isLogical() || valDst.checkNumber(evaluator.m_calcEngine.m_group))
               {
                  if (valDst.getLogical())
                  {
                     bAnyTrue = true;
                  }
                  else
                  {
                     bAnyFalse = true;
                  }
               }
               else
               {
                  // Value is neither logical nor number - store error value.
                  val.copy(valDst);
                  evaluator.decVal();
                  bError = true;
                  break rows;
               }
            }
         }

         if (!bError)
         {
            // These flags let the later goto decide whether the false branch must also be
            // evaluated.
            val.setSpecialIsAnyTrueFalse(bAnyTrue, bAnyFalse);
            if (bAnyTrue)
            {
               // Do true part
               evaluator.m_calcToken = m_next;
            }
            else
            {
               evaluator.m_calcToken = m_goto;

               // Only set otherwise value to false if 2 parameters.
               if (!m_bSingleArg)
               {
                  // With two arguments a zero placeholder stands in for the skipped true value, so
                  // the stack layout matches.
                  Value valT = evaluator.getPreIncVal();
                  valT.setZero();
               }
            }
            return;
         }
      }
      else
      {
         Value val = evaluator.getPostDecVal();

         // Check if condition is TRUE/FALSE
         if (val.isLogical() || val.checkLogical(evaluator, false))
         {
            // Is it TRUE?
            if (val.getLogical())
            {
               // TRUE; do true part
               evaluator.m_calcToken = m_next;
            }
            else
            {
               // FALSE; do the otherwise part if specified...
               if (m_bSingleArg)
               {
                  // No otherwise part, increment value so that
                  // we preserve The IF stack correctly
                  evaluator.incVal();
               }

               // ... or move control to the next statement (IsErr)
               evaluator.m_calcToken = m_goto;
            }

            return;
         }
      }

      // Error ocurred

      // increment value so that we preserve stack correctly
      evaluator.incVal();

      // find token before jump destination and use that instead (IsErr)
      Token token = m_next;

      // Walks to the token just before the jump target; this assumes m_goto can be reached from
      // m_next.
      for (token = m_next; token.m_next != m_goto; token = token.m_next)
      {
         ;
      }

      // On error both branches are skipped by following the true branch's closing goto.
      if (token instanceof TokenGoto)
      {
         TokenGoto tokenGoto = (TokenGoto) token;
         evaluator.m_calcToken = tokenGoto.m_goto;
      }
      else
      {
         evaluator.m_calcToken = m_goto;
      }
   }

   public void write(PostfixPtr pf)
   {
      pf.putToken(getToken());
      pf.putByte(2);
      
      Token tokenGoto = m_goto;
      
      if (m_bSingleArg)
      {
         // If this is single-argument If(with no Else specified), MS Excel sets
         // the operand now to point before the "goto" token, and that is where
         // the Goto really points at runtime...
         for (tokenGoto = m_next; tokenGoto.m_next != m_goto; tokenGoto = tokenGoto.m_next)
         {
            ;
         }
      }
      
      pf.addGoto(tokenGoto, 0);
   }
}
