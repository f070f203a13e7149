/*
 * A formula token for a function call whose argument count is stored in the token itself.
 * Evaluating, unparsing, hashing and the formula and write flags all go to the held Func, with the
 * count passed along where needed. Evaluation runs the function first and then moves the
 * evaluator's cursor to m_next. Writing emits the operand token, a count byte and the function
 * number word, and marks an unsupported feature when a non-BIFF8 target gets function 0x46 with
 * more than one argument.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;

public class TokenFuncVar extends Token
{
   public Func m_func;
   public byte m_bArgCount;

   public TokenFuncVar(Func func, int iArgCount, short nToken, int attributes)
   {
      super(nToken, attributes);
      m_func = func;
      // The cast keeps only the low 8 bits, so a count of 300 would be stored as 44.
      m_bArgCount = (byte) iArgCount;
   }

   public Token clone(CopyInfo copyInfo)
   {
      // The clone shares the same Func instance, so equals, which compares m_func by identity,
      // still holds between the copy and the original.
      return new TokenFuncVar(m_func, m_bArgCount, getToken(), getAttributes());
   }

   public boolean equals(Token token)
   {
      if (!super.equals(token))
      {
         return false;
      }
      
      TokenFuncVar tokenT = (TokenFuncVar) token;
      return (m_func == tokenT.m_func && m_bArgCount == tokenT.m_bArgCount);
   }

   public void evaluate(Evaluator evaluator)
      throws InterruptedException
   {
      m_func.evaluate(evaluator, m_bArgCount);
      // The cursor is advanced only after the function returns, so an InterruptedException leaves
      // it on this token.
      evaluator.m_calcToken = m_next;
   }

   int getArgCount()
   {
      return (int) m_bArgCount;
   }

   public int getFormulaFlags()
   {
      return m_func.getFormulaFlags();
   }

   public Func getFunc()
   {
      return m_func;
   }

   public int getWriteFlags()
   {
      return m_func.getWriteFlags();
   }

   public int getWriteDeleteFlags()
   {
      return m_func.getWriteDeleteFlags();
   }

   public void hashCode(Formula formula)
   {
      super.hashCode(formula);
      formula.addHash(m_func.getFuncNum());
      formula.addHash(m_bArgCount);
   }

   public void unparse(Unparser unparser)
   {
      // Func.unparse receives the current buffer index and returns the new one, which replaces
      // unparser.m_iBuf.
      unparser.m_iBuf = m_func.unparse(unparser, (int) m_bArgCount, unparser.m_iBuf);
   }

   public void write(PostfixPtr pf)
   {
      short nFunc = m_func.getFuncNum();
      if (!pf.m_bBiff8)
      {
         // extra arguments of this function are not supported before BIFF8
         switch (nFunc)
         {
         case 0x46:
            if (m_bArgCount > 1)
            {
               // This only sets a flag; the full argument count is still written below.
               pf.m_bHadUnsupportedFeature = true;
            }
            break;
         }
      }
      pf.putOperandToken(getToken());
      pf.putByte(m_bArgCount);
      pf.putWord(nFunc);
   }

   public String toString()
   {
      return super.toString();
   }
}
