/*
 * Variant of the reference division that fetches the cell from getNumAndRefNumRel using the row
 * and column alone. The zero check, error code 2 and the inherited serialization stay the same.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Value;

public class TokenRefDivRel extends TokenRefDiv {
   public TokenRefDivRel(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefDivRel(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      Value op2 = calcEngine.getNumAndRefNumRel(this.m_iRow, this.m_iCol);
      if (op2 != null) {
         if (op2.m_nNumber != 0.0) {
            calcEngine.m_val.m_nNumber /= op2.m_nNumber;
         } else {
            calcEngine.m_val.setError((short)2);
         }
      }

   }
}
