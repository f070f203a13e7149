/*
 * Operator token with code 20. Its evaluate advances the engine cursor to the next token, then
 * calls the engine's percent routine; cloning keeps only the attributes.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.ss.CopyInfo;

public class TokenPercent extends Token {
   public TokenPercent(int attributes) {
      super((short)20, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenPercent(this.getAttributes());
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      calcEngine.percent();
   }
}
