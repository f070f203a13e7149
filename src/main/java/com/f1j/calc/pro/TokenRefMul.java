/*
 * Fused token that multiplies the engine's current value by a referenced cell's number. It hashes
 * with 5, and it unparses and writes as the reference followed by operator 5.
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

public class TokenRefMul extends TokenRefV {
   public TokenRefMul(int attributes) {
      super(attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      TokenRef ret = new TokenRefMul(this.getAttributes());
      // The copy keeps the row, the column and both relative flags, so the clone carries the same
      // reference.
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      // There is no zero or type check here: a returned value's number is multiplied in, and a
      // null leaves the current value untouched.
      Value op2 = calcEngine.getNumAndRefNum(this.m_iRow, this.m_bRowRelative, this.m_iCol, this.m_bColRelative);
      if (op2 != null) {
         calcEngine.m_val.m_nNumber *= op2.m_nNumber;
      }

   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      formula.addHash(5);
   }

   public void unparse(Unparser unparser) {
      super.unparse(unparser);
      Op.unparse((short)5, unparser);
   }

   public void write(PostfixPtr p) {
      super.write(p);
      p.putToken((byte)5);
   }
}
