/*
 * Fused token that divides the engine's current value by a referenced cell's number. It is
 * serialized as the reference followed by operator 6.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Formula;
import com.f1j.calc.Op;
import com.f1j.calc.PostfixPtr;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.calc.Unparser;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Value;

public class TokenRefDiv extends TokenRefV {
   public TokenRefDiv(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefDiv(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      // When the operand is null, neither the division nor the error is applied.
      Value op2 = calcEngine.getNumAndRefNum(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
      if (op2 != null) {
         // A zero divisor sets error code 2 on the value instead of dividing: 10 over 4 gives 2.5,
         // while 10 over 0 gives the error.
         if (op2.m_nNumber != 0.0) {
            calcEngine.m_val.m_nNumber /= op2.m_nNumber;
         } else {
            calcEngine.m_val.setError((short)2);
         }
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(6);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      Op.unparse((short)6, unparser);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putToken((byte)6);
   }
}
