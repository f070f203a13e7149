/*
 * Fused token that adds the stored constant to the engine's current value in place, rather than
 * pushing the constant and running a separate add. Its text and binary forms emit the constant
 * followed by operator 3.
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

public class TokenNumAdd extends TokenNum {
   public TokenNumAdd(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenNum ret = new TokenNumAdd(this.getAttributes());
      ret.m_dNumber = this.m_dNumber;
      return ret;
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      Value v = calcEngine.getCurVal();
      // A value that is not a number, and that checkNumber cannot turn into one, is left
      // untouched.
      if (v.isNumber() || v.checkNumber(calcEngine)) {
         v.m_nNumber += this.m_dNumber;
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(3);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      Op.unparse((short)3, unparser);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putToken((byte)3);
   }
}
