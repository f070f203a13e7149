/*
 * Fused token that applies function 20 to one cell reference, replacing the engine's current value
 * with the square root of the referenced number. It hashes with 33 and 20, writes the reference
 * followed by operand token 33 and word 20, and unparses as a one-argument call.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Formula;
import com.f1j.calc.Func;
import com.f1j.calc.PostfixPtr;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.calc.Unparser;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Value;

public class TokenRefSqrt extends TokenRefV {
   public TokenRefSqrt(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefSqrt(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      Value v = calcEngine.getRefNumAndInc(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
      if (v != null) {
         // A negative input sets error code 6 instead of calling Math.sqrt: 9 gives 3, 0 gives 0,
         // and -4 gives the error. A null fetch changes nothing.
         if (v.m_nNumber >= 0.0) {
            calcEngine.m_val.m_nNumber = Math.sqrt(v.m_nNumber);
         } else {
            calcEngine.m_val.setError((short)6);
         }
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(33);
      formula.addHash(20);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      unparser.m_iBuf = Func.m_funcs[20].unparse(unparser, 1, unparser.m_iBuf);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putOperandToken((byte)33);
      p.putWord(20);
   }
}
