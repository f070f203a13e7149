/*
 * Variant that fetches the referenced cell through getRefNumAndIncRel using only the row and
 * column. The distribution step, hashing, unparsing, writing and write flags come from the parent
 * unchanged.
 */
package com.f1j.calc.pro;

import com.f1j.calc.DistributionFuncs;
import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Value;

public class TokenRefNormSDistRel extends TokenRefNormSDist {
   public TokenRefNormSDistRel(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefNormSDistRel(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      // A null fetch leaves the engine's value as it was.
      Value op2 = calcEngine.getRefNumAndIncRel(this.m_iRow, this.m_iCol);
      if (op2 != null) {
         calcEngine.m_val.m_nNumber = DistributionFuncs.normsdist(op2.m_nNumber);
      }

   }
}
