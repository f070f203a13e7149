/*
 * Operator token with code 7. Its evaluate advances the engine cursor to the next token, then
 * calls the engine's power routine; cloning keeps only the attributes.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Token;
import com.f1j.ss.CopyInfo;

public class TokenPower extends Token {
   public TokenPower(int attributes) {
      super((short)7, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenPower(this.getAttributes());
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      calcEngine.power();
   }
}
