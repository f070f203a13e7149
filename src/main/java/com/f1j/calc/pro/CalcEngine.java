package com.f1j.calc.pro;

import com.f1j.calc.Func;
import com.f1j.calc.Op;
import com.f1j.calc.Token;
import com.f1j.calc.TokenRef;
import com.f1j.calc.TokenValue;

/**
 * The calc engine whose formula builders fold common token pairs into single tokens: a constant
 * number or a single-cell value reference followed by +, -, * or /, a reference given to ABS,
 * SQRT or NORMSDIST, and the operators that have tokens of their own (*, ^, <>, :, %). The folded
 * tokens write, hash and unparse as the pairs they stand for, so files and formula text do not
 * change.
 */
public class CalcEngine extends com.f1j.calc.CalcEngine {
   public CalcEngine() {
   }

   public com.f1j.calc.FormulaBuilder _getFormulaBuilder() {
      // The builder is set before the base call, which then finds one already in place.
      if (this.m_firstFormulaBuilder == null) {
         this.m_firstFormulaBuilder = new Builder(this);
      }
      return super._getFormulaBuilder();
   }

   /**
    * The formula builder of this engine.
    */
   static class Builder extends com.f1j.calc.FormulaBuilder {
      Builder(CalcEngine calcEngine) {
         super(calcEngine);
      }

      /**
       * The previous token when it is a value-class reference to one cell of the formula's own
       * sheet without parentheses outside an array formula, else null.
       */
      private TokenRef getValueRef() {
         Token prev = this.m_prevToken;
         // The exact class check leaves out subclasses, the folded tokens among them, so a folded
         // token is never folded again.
         if (prev == null || prev.getClass() != TokenRef.class || prev.getParens() != 0 || this.m_bArrayFormula) {
            return null;
         }
         TokenRef ref = (TokenRef)prev;
         return ref.getOperandType() == 64 ? ref : null;
      }

      /**
       * The previous token when it is a number constant without parentheses outside an array
       * formula, else null.
       */
      private TokenValue getNumber() {
         Token prev = this.m_prevToken;
         if (prev == null || prev.getClass() != TokenValue.class || prev.getParens() != 0 || this.m_bArrayFormula) {
            return null;
         }
         TokenValue value = (TokenValue)prev;
         return value.m_eType == 1 ? value : null;
      }

      /**
       * Puts folded in place of the previous token, which it takes over with the operator that
       * follows; nLevelDiff moves the operand stack as the operator would.
       */
      private void fold(Token folded, int nLevelDiff) {
         Token prev = this.m_prevToken;
         // The folded token takes prev's place in the token list and, once the stack has moved,
         // its slot on the operand stack.
         this.replaceToken(prev, folded);
         this.m_iCurToken += nLevelDiff;
         this.m_tokens[this.m_iCurToken] = folded;
      }

      /**
       * bRel picks the variant for a reference that is relative in both row and column;
       * subtraction has no reference variant and is not folded.
       */
      private static TokenRefV newRefOp(short eOp, boolean bRel, int attributes) {
         switch (eOp) {
         case 3:
            return bRel ? new TokenRefAddRel(attributes) : new TokenRefAdd(attributes);
         case 5:
            return bRel ? new TokenRefMulRel(attributes) : new TokenRefMul(attributes);
         case 6:
            return bRel ? new TokenRefDivRel(attributes) : new TokenRefDiv(attributes);
         default:
            return null;
         }
      }

      /**
       * Only the number variants cover subtraction; any other operator gives null and keeps its
       * plain token.
       */
      private static TokenNum newNumOp(short eOp, int attributes) {
         switch (eOp) {
         case 3:
            return new TokenNumAdd(attributes);
         case 4:
            return new TokenNumSub(attributes);
         case 5:
            return new TokenNumMul(attributes);
         case 6:
            return new TokenNumDiv(attributes);
         default:
            return null;
         }
      }

      protected void putToken(Op operator, int nParens) {
         short eOp = operator.m_eOpToken;
         // The class check of the operands is made as for the plain operator; only a binary
         // operator of value operands is folded.
         short nTokenType = this.checkRefOp(operator);
         // Unary, postfix and reference operators are never folded.
         if (!operator.m_bIsUnary && !operator.m_bIsPostUnary && !operator.m_bRefOperands) {
            if (nTokenType == 0) {
               TokenRef ref = this.getValueRef();
               if (ref != null) {
                  TokenRefV folded = newRefOp(eOp, ref.m_bRowRelative && ref.m_bColRelative, nParens);
                  if (folded != null) {
                     folded.set(ref.m_iRow, ref.m_iCol, ref.m_bRowRelative, ref.m_bColRelative);
                     // -1: a binary operator turns two operands into one result, which the folded
                     // token now yields.
                     this.fold(folded, -1);
                     return;
                  }
               }
               // A previous token that is not a foldable reference falls through to the number
               // check.
               TokenValue number = this.getNumber();
               // A division by a constant 0 keeps its operator, which gives the division error.
               if (number != null && !(eOp == 6 && number.m_dNumber == 0.0)) {
                  TokenNum folded = newNumOp(eOp, nParens);
                  if (folded != null) {
                     folded.m_dNumber = number.m_dNumber;
                     this.fold(folded, -1);
                     return;
                  }
               }
            }
         }
         // A plain token: 1 - operand count lowers the stack by 1 for a binary operator and leaves
         // it for a unary one.
         this.putToken(eOp, nParens, 1 - operator.getOperandCount());
         // The type from the class check goes on the new operator token, not on its operand.
         this.m_prevToken.setTokenType(nTokenType);
      }

      protected void putToken(short op, int nParens, int nLevelDiff) {
         Token token;
         switch (op) {
         case 5:
            token = new TokenMul(nParens);
            break;
         case 7:
            token = new TokenPower(nParens);
            break;
         case 14:
            token = new TokenNE(nParens);
            break;
         case 17:
            token = new TokenRange(nParens);
            break;
         case 20:
            token = new TokenPercent(nParens);
            break;
         // Operators without a token of their own get the base tokens.
         default:
            super.putToken(op, nParens, nLevelDiff);
            return;
         }
         this.putToken(token, nLevelDiff);
      }

      protected void putTokenFunc(int opFuncNum, short nRefType, int nParens) {
         TokenRef ref = this.getValueRef();
         // Only a value-class argument is folded, since the folded token reads the cell as a
         // number.
         if (ref != null && nRefType == 64) {
            boolean bRel = ref.m_bRowRelative && ref.m_bColRelative;
            TokenRefV folded;
            switch (opFuncNum) {
            case Func.eAbs:
               folded = new TokenRefAbs(nParens);
               break;
            case Func.eSqrt:
               folded = new TokenRefSqrt(nParens);
               break;
            // Only NORMSDIST has a variant for a fully relative reference; ABS and SQRT use one
            // token for both.
            case 294: // NORMSDIST
               folded = bRel ? new TokenRefNormSDistRel(nParens) : new TokenRefNormSDist(nParens);
               break;
            default:
               folded = null;
               break;
            }
            if (folded != null) {
               folded.set(ref.m_iRow, ref.m_iCol, ref.m_bRowRelative, ref.m_bColRelative);
               // 0: a one-argument function takes one operand and leaves one result.
               this.fold(folded, 0);
               return;
            }
         }
         super.putTokenFunc(opFuncNum, nRefType, nParens);
      }
   }
}
