/*
 * Numeric constant token with code 31. Evaluation pushes a double, and equality, hashing, text
 * output and binary writing all encode that same number; the Num* subclasses reuse it.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Evaluator;
import com.f1j.calc.Formula;
import com.f1j.calc.PostfixPtr;
import com.f1j.calc.Token;
import com.f1j.calc.Unparser;
import com.f1j.calc.Value;
import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;

public class TokenNum extends Token {
   public double m_dNumber;

   public TokenNum(int attributes) {
      super((short)31, attributes);
   }

   public TokenNum(double number, int attributes) {
      super((short)31, attributes);
      this.m_dNumber = number;
   }

   public Token clone(CopyInfo copyInfo) {
      return new TokenNum(this.m_dNumber, this.getAttributes());
   }

   public boolean equals(Token other) {
      if (!super.equals(other)) {
         return false;
      } else {
         TokenNum o = (TokenNum)other;
         return this.m_dNumber == o.m_dNumber;
      }
   }

   public void evaluate(Evaluator calcEngine) {
      calcEngine.m_calcToken = this.m_next;
      Value p = calcEngine.getPreIncVal();
      p.m_eType = 1;
      p.m_nNumber = this.m_dNumber;
   }

   public void hashCode(Formula formula) {
      super.hashCode(formula);
      // Only the truncated integer part is hashed, so 2.0 and 2.5 give the same hash; equals still
      // tells them apart.
      formula.addHash((int)this.m_dNumber);
   }

   public void unparse(Unparser unparser) {
      // Bit 262144 selects "##" followed by base-32 text of the double; otherwise the number is
      // formatted with the locale decimal separator.
      if ((unparser.m_flags & 262144) != 0) {
         CharBuffer buf = unparser.m_bufs[++unparser.m_iBuf];
         buf.append('#');
         buf.append('#');
         buf.appendBase32Encoded(this.m_dNumber);
      } else {
         unparser.m_calcEngine.m_group.append(this.m_dNumber, unparser.m_bufs[++unparser.m_iBuf], unparser.m_bli.m_ctDecimalSeparator);
      }

   }

   public void write(PostfixPtr p) {
      // A value that is an exact integer in 0..65535 is written as token 30 plus a word (42.0
      // gives w = 42). For 70000.0, -1.0 or 2.5 the check fails, so token 31 and the full double
      // are written.
      int w = (int)this.m_dNumber & '\uffff';
      if (w == this.m_dNumber) {
         p.putToken((byte)30);
         p.putWord(w);
      } else {
         p.putToken((byte)31);
         p.putDouble(this.m_dNumber);
      }

   }
}
