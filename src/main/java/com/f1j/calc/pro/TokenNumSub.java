/*
 * Fused token that subtracts the stored constant from the engine's current number in place. It
 * hashes, unparses and writes as the constant followed by operator 4.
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

public class TokenNumSub extends TokenNum {
   public TokenNumSub(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenNum ret = new TokenNumSub(this.getAttributes());
      ret.m_dNumber = this.m_dNumber;
      return ret;
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      // A null from getNumber skips the subtraction, so the engine's value stays unchanged.
      Value v = calcEngine.getNumber();
      if (v != null) {
         v.m_nNumber -= this.m_dNumber;
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(4);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      Op.unparse((short)4, unparser);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putToken((byte)4);
   }
}
