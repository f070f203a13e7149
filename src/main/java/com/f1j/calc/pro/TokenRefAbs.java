/*
 * Fused token that applies function 24 to a single cell reference. Evaluation reads the referenced
 * number and stores its absolute value in the engine's current value. Writing emits the reference,
 * then operand token 33 and function word 24, and unparsing wraps the reference text in a
 * one-argument call.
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

public class TokenRefAbs extends TokenRefV {
   public TokenRefAbs(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefAbs(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      // A null result from the lookup skips the assignment; otherwise a referenced -3.5 becomes
      // 3.5.
      Value v = calcEngine.getRefNumAndInc(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
      if (v != null) {
         calcEngine.m_val.m_nNumber = Math.abs(v.m_nNumber);
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(33);
      formula.addHash(20);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      unparser.m_iBuf = Func.m_funcs[24].unparse(unparser, 1, unparser.m_iBuf);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putOperandToken((byte)33);
      p.putWord(24);
   }
}
