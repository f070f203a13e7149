/*
 * Operator token with code 14. Its evaluate first moves the engine's token cursor to the next
 * token, then calls the engine's ne routine.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.ss.CopyInfo;

public class TokenNE extends Token {
   public TokenNE(int attributes) {
      super((short)14, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenNE(this.getAttributes());
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      calcEngine.ne();
   }
}
