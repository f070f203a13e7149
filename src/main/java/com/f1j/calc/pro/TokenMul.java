/*
 * Operator token with code 5. Its evaluate first moves the engine's token cursor to the next
 * token, then calls the engine's mul routine.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.ss.CopyInfo;

public class TokenMul extends Token {
   public TokenMul(int attributes) {
      super((short)5, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenMul(this.getAttributes());
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      calcEngine.mul();
   }
}
