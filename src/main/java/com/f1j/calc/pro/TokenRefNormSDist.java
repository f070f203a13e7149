/*
 * Fused token that applies function 294 to one cell reference, storing the normsdist result of the
 * referenced number in the engine's current value. Writing appends operand token 33 and word 294
 * after the reference, and unparsing wraps it as a one-argument call. Both write-flag getters
 * delegate to that same function entry, so the token reports that function's flags.
 */
package com.f1j.calc.pro;

import com.f1j.calc.DistributionFuncs;
import com.f1j.calc.Evaluator;
import com.f1j.calc.Formula;
import com.f1j.calc.Func;
import com.f1j.calc.PostfixPtr;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.calc.Unparser;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Value;

public class TokenRefNormSDist extends TokenRefV {
   public TokenRefNormSDist(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefNormSDist(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      // A null fetch skips the update; otherwise the number is replaced by the distribution value.
      Value v = calcEngine.getRefNumAndInc(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
      if (v != null) {
         calcEngine.m_val.m_nNumber = DistributionFuncs.normsdist(v.m_nNumber);
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(33);
      formula.addHash(294);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      unparser.m_iBuf = Func.m_funcs[294].unparse(unparser, 1, unparser.m_iBuf);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putOperandToken((byte)33);
      p.putWord(294);
   }

   public int getWriteFlags() {
      return Func.m_funcs[294].getWriteFlags();
   }

   public int getWriteDeleteFlags() {
      return Func.m_funcs[294].getWriteDeleteFlags();
   }
}
