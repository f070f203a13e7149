/*
 * Fused token that divides the engine's current number by the stored constant in place. It hashes,
 * unparses and writes as the constant followed by operator 6.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Formula;
import com.f1j.calc.Op;
import com.f1j.calc.PostfixPtr;
import com.f1j.calc.Token;
import com.f1j.calc.Unparser;
import com.f1j.calc.Value;
import com.f1j.ss.CopyInfo;

public class TokenNumDiv extends TokenNum {
   public TokenNumDiv(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenNum ret = new TokenNumDiv(this.getAttributes());
      ret.m_dNumber = this.m_dNumber;
      return ret;
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      // A null from getNumber skips the division, so the engine's value stays unchanged.
      Value v = calcEngine.getNumber();
      if (v != null) {
         v.m_nNumber /= this.m_dNumber;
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
