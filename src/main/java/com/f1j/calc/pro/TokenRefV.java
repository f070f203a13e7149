package com.f1j.calc.pro;

import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.ss.CopyInfo;

/**
 * Single-cell reference of the value class (token code 68). It is the base of the tokens that
 * read the referenced cell as a number and fold an operator or a function into the same step;
 * reading, unparsing, hashing and writing the reference itself are those of TokenRef.
 */
public class TokenRefV extends TokenRef {
   public TokenRefV(int attributes) {
      // The code is fixed here, so every subclass writes as the same plain value reference.
      super((short)68, attributes);
   }

   public Token clone(CopyInfo copyInfo) {
      // Only the attributes, the cell and its relative flags are carried over; copyInfo is not
      // used.
      TokenRef ret = new TokenRefV(this.getAttributes());
      ret.set(this.m_iRow, this.m_iCol, this.m_bRowRelative, this.m_bColRelative);
      return ret;
   }
}
