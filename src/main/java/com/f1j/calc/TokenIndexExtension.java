/*
 * A formula token that refers to one index extension entry by integer index. Evaluating pushes
 * that entry's value onto the evaluator's stack, unparsing appends the entry's text, and writing
 * stores the token followed by the index.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.WeightTable;

public class TokenIndexExtension extends Token
{
   private int m_index;

   public int getWriteFlags()
   {
      return 12336;
   }

   public int getWriteDeleteFlags()
   {
      return 12336;
   }

   public TokenIndexExtension(short token, int index, int attributes)
   {
      super(token, attributes);
      m_index = index;
   }

   /**
    * Same fields as the other constructor with the first two parameters swapped; clone uses this
    * form.
    */
   public TokenIndexExtension(int index, short nToken, int attributes)
   {
      super(nToken, attributes);
      m_index = index;
   }

   public Token clone(CopyInfo copyInfo)
   {
      return new TokenIndexExtension(m_index, getToken(), getAttributes());
   }

   public boolean equals(Token token)
   {
      if (!super.equals(token))
      {
         return false;
      }

      return m_index == ((TokenIndexExtension) token).m_index;
   }

   public void evaluate(Evaluator evaluator)
         throws InterruptedException
   {
      evaluator.m_calcToken = m_next;
      // The pre-incremented stack slot is filled in place by getValue.
      Value valueCalc = evaluator.getPreIncVal();
      evaluator.m_indexExtension.getValue(m_index, valueCalc);
   }

   public void fixupIndexExtensions(CalcEngine calcEngine)
   {
   }

   public void hashCode(Formula formula)
   {
      super.hashCode(formula);
      formula.addHash(m_index);
   }

   public void unparse(Unparser unparser)
   {
      // The pre-increment claims the next unparse buffer for this operand's text.
      CharBuffer sb = unparser.m_bufs[++unparser.m_iBuf];
      WeightTable wt = WeightTable.getWeightTable(unparser.m_calcEngine.m_group, unparser.m_bli.m_lcidFormat);
      unparser.m_indexExtension.getUnparseText(m_index, wt, sb);
   }

   public void write(PostfixPtr pf)
   {
      pf.putToken(getToken());
      // The index is written as a full int.
      pf.putInt(m_index);
   }
}
