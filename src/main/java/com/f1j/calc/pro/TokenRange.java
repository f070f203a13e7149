/*
 * Operator token with code 17. Its evaluate advances the engine cursor, then calls the engine's
 * range routine, passing on any InterruptedException that routine throws.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.ss.CopyInfo;

public class TokenRange extends Token {
   public TokenRange(int attributes) {
      super((short)17, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenRange(this.getAttributes());
   }

   public void evaluate(Evaluator calcEngine) throws InterruptedException {
      calcEngine.m_calcToken = this.m_next;
      calcEngine.range();
   }
}
