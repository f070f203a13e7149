/*
 * Builds formula token chains one token at a time and turns each finished chain into a formula
 * registered with the calc engine. startTokens must run first to reset state; the put methods then
 * append tokens to a singly linked list, while m_tokens keeps, for each open operand level, the
 * last token of that operand, so function and operator methods can find their argument ranges and
 * collapse them into one result slot. Goto tokens from IF and CHOOSE wait on a pending stack until
 * the next token is put. finishTokens hands the chain to the engine, which may return an equal
 * stored formula, and clears the builder for the next formula.
 */
package com.f1j.calc;

import com.f1j.ss.CalcFormula;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.ValueArray;

import java.util.Arrays;

/**
 * The <code>FormulaBuilder</code> class provides functionality to build
 * Formula items from tokens.
 *
 */
public class FormulaBuilder extends Base
{

    /**
     * Engine whose getFormula returns the stored formula for a new one, and whose cache supplies
     * the copy info used when cloning.
     */
    CalcEngine m_calcEngine;

    //*******************************************************************************
    // Constructor & Initialization methods.

    public FormulaBuilder(CalcEngine c)
    {
        m_calcEngine = c;
    }

    //*******************************************************************************
    // Public interface.

    public FormulaBuilder m_next = null;

    /**
     * Wraps the current chain in a Formula, reusing the object left in m_savedFormula when there
     * is one, and returns whatever the engine's getFormula gives back. When that is a different
     * object, the new Formula was a duplicate: its hash and chain are cleared and, unless it was
     * wrapped in a TemplateFormula, it is kept for reuse by the next call.
     */
    public CalcFormula finishTokens()
    {
        Formula f = m_savedFormula;
        if (f != null)
            this.m_savedFormula = null;
        else
            f = new Formula();
        f.m_firstToken = m_firstToken;
        // Computes m_iFlags from the chain, so it has to follow the m_firstToken assignment and
        // precede the flag test below.
        f.getFlags();

        m_iTotalFormulas++;

        // Flag bit 0x10000 makes the formula be wrapped in a TemplateFormula built from it.
        if ((f.m_iFlags & 0x10000) != 0)
            f = new TemplateFormula(m_calcEngine, f);

        Formula g = m_calcEngine.getFormula(f);
        if (g != f)
        {
            if (!(f instanceof TemplateFormula))
                this.m_savedFormula = f;
            // Clears the duplicate's hash and chain so the recycled object carries nothing from
            // this formula into the next one.
            f.m_iHash = 0;
            f.m_firstToken = null;
        }

        // The chain now belongs to the returned formula, so the builder drops its pointers to it.
        m_firstToken = null;
        m_prevToken = null;

        // Stale stack entries are cleared so the builder does not keep finished tokens reachable.
        Arrays.fill(m_gotoTokens, null);
        Arrays.fill(m_tokens, null);

        return g;
    }

    public void startTokens(boolean bArrayFormula, boolean bCheckArrayIterators)
    {
        startTokens(bArrayFormula);
    }

    /**
     * Resets the builder for a new formula and must be called before any put method. Both stacks
     * get ten slots on first use and are reused afterwards; both indexes start at -1, meaning
     * empty. An array formula's chain begins with a TokenArrayStart that is also m_prevToken, so
     * the first put links after it; otherwise the first put becomes the head.
     */
    public void startTokens(boolean bArrayFormula)
    {
        if(m_tokens==null)
        {
            this.m_gotoTokens = new TokenGoto[10];
            this.m_tokens = new Token[10];

        }

        m_iCurGotoToken = -1;
        m_iCurToken = -1;
        m_bArrayFormula = bArrayFormula;
        m_firstToken = m_prevToken = (bArrayFormula ? new TokenArrayStart() : null);
    }

    /**
     * The builder holds per-formula scratch state and supports no copying; both copy methods throw
     * UnsupportedOperationException.
     */
    public final Mutable newInstance(CopyInfo ci)
    {
        throw new UnsupportedOperationException();
    }

    public final void copy(Const constSrc, CopyInfo ci)
    {
        throw new UnsupportedOperationException();
    }

    //*******************************************************************************
    // Internal methods.

    protected void putToken(Token token, int nLevelDiff)
    {
        // Appends token to the chain, moves the operand stack top by nLevelDiff and stores token
        // there. An operand passes 1; a token consuming n operands passes 1-n, so it lands in its
        // first operand's slot. Example: with operands on slots 0 to 2, a three-argument SUM moves
        // m_iCurToken from 2 to 0 and slot 0 then holds the SUM token. Slots above the new top
        // keep their old tokens, which the IF and CHOOSE paths read after this call.
        try
        {
            if (m_prevToken!=null)
            {
                m_prevToken.m_next=token;
            }
            else
            {
                m_firstToken=token;
            }
            m_prevToken = token;

            // Grows the stack through ObjConst.checkSize once the index reaches the current
            // length.
            if ((m_iCurToken += nLevelDiff) >= m_tokens.length)
                m_tokens = (Token[]) ObjConst.checkSize(Token.class, m_tokens, m_iCurToken+1, m_iCurToken / 2);

            m_tokens[m_iCurToken] = token;

            // Resolve all pending gotos to this token.
            while (m_iCurGotoToken >= 0)
                m_gotoTokens[m_iCurGotoToken--].m_goto = token;
        }
        catch (Throwable e)
        {}
    }

    protected void putTokenArray(ValueArray array, boolean bNeedDoubles, short nTokenType, int nStrLen)
    {
        TokenArray token = new TokenArray(array, bNeedDoubles, nTokenType, nStrLen);
        putToken(token, 1);
    }

    public void putTokenValue(com.f1j.util.Value value, int nStrLen)
    {
        Token token = new TokenValue(value, nStrLen);
        putToken(token, 1);
    }

    protected void putTokenSum(int nArgs, int nParens)
    {
        // Argument checks run before the push because they read the argument slots that the push
        // overwrites.
        checkFuncArgs(Func.getFunc(4), nArgs); // SUM

        Token token = new TokenSum(nArgs, nParens);
        putToken(token, 1 - nArgs);
    }

    protected void putTokenGoto()
    {
        Token token = new TokenGoto();
        putToken(token, 1);
    }

    protected void putTokenIf()
    {
        Token token = new TokenIf();
        putToken(token, 1);
    }

    protected void putTokenChoose()
    {
        Token token = new TokenChoose();
        putToken(token, 1);
    }

    protected void putTokenIndexExtension(short nType, int nBaseCode, int nParens)
    {
        TokenIndexExtension token = new TokenIndexExtension(nType, nBaseCode, nParens);
        putToken(token, 1);
    }

    protected void putTokenIndexExtension(int nOffsetCode, int nParens)
    {
        TokenIndexExtension token = new TokenIndexExtension(nOffsetCode, (short) 2176, nParens);
        putToken(token, 1);
    }

    protected void putTokenRef(int nBaseRow, int nBaseCol, boolean bRowAbsolute, boolean bColAbsolute, short nTokenType, int nParens)
    {
        TokenRef token = new TokenRef(nBaseRow, nBaseCol, bRowAbsolute, bColAbsolute, nTokenType, nParens);
        putToken(token, 1);
    }

    protected void putTokenArea(int nBaseRow1, int nBaseCol1, int nBaseRow2, int nBaseCol2, boolean bRow1Absolute, boolean bCol1Absolute, boolean bRow2Absolute, boolean bCol2Absolute, short nTokenType, int nParens)
    {
        TokenArea token = new TokenArea(nBaseRow1, nBaseCol1, nBaseRow2, nBaseCol2, bRow1Absolute, bCol1Absolute, bRow2Absolute, bCol2Absolute, nTokenType, nParens);
        putToken(token, 1);
    }

    protected void putTokenRef3d(ExternSheet nsheet, int ngBaseRow, int ngBaseCol, boolean bRowAbsolute, boolean bColAbsolute, short nTokenType, int nParens)
    {
        TokenRef3d token = new TokenRef3d(nsheet, ngBaseRow, ngBaseCol, bRowAbsolute, bColAbsolute, nTokenType, nParens);
        putToken(token, 1);
    }
    
    protected void putTokenArea3d(ExternSheet nsheet, int ngBaseRow1, int ngBaseCol1, int ngBaseRow2, int ngBaseCol2, boolean bRowAbsolute1, boolean bColAbsolute1, boolean bRowAbsolute2, boolean bColAbsolute2, short nTokenType, int nParens)
    {
        TokenArea3d token = new TokenArea3d(nsheet, ngBaseRow1, ngBaseCol1, ngBaseRow2, ngBaseCol2, bRowAbsolute1, bColAbsolute1, bRowAbsolute2, bColAbsolute2, nTokenType, nParens);
        putToken(token, 1);
    }

    /**
     * Emits a function token whose argument count is the function's minimum. Functions with
     * variable arguments go to putTokenFuncVar instead, with nRefType raised by one.
     */
    protected void putTokenFunc(int opFuncNum, short nRefType, int nParens)
    {
        Func func = Func.getFunc(opFuncNum);

        if (func.m_bIsVarArgs)
            putTokenFuncVar(opFuncNum, func.m_nMinArgs, (short) (nRefType+1), nParens);
        else
        {
            short nTokenType = checkFuncArgs(func, func.m_nMinArgs); // Fills in the reference type of the function according to the reference type of its args.

            // Basic functions get their own token class; either one consumes m_nMinArgs operands.
            Token token = func.m_bBasicFunc ?  new TokenFuncBasic(func, nRefType, nParens) : new TokenFunc(func, nRefType, nParens);
            putToken(token, 1 - func.m_nMinArgs);
            // m_prevToken is now the function token, so the type derived from its arguments is set
            // on it.
            m_prevToken.setTokenType(nTokenType);
        }
    }

    protected void putTokenFuncVar(int opFuncNum, int nArgs, short nRefType, int nParens)
    {
        // Emits a function token with nArgs arguments and, for IF and CHOOSE, links their goto
        // tokens. Counts outside the function's minimum and maximum return before anything is
        // pushed, leaving chain and stack as they were. Each IF or CHOOSE branch value is followed
        // by a goto token, and the condition by the TokenIf or TokenChoose, so their arguments
        // take two slots each.
        Token token = null;

        Func func = Func.getFunc(opFuncNum);

        // Force the value operand class.
        if (func.m_eFuncNum == 255)
            nRefType = (short) (nRefType & ~0x60 | 0x40);

        if(nArgs < func.m_nMinArgs || nArgs > func.m_nMaxArgs) return;
        
        if (func.m_bBasicFunc)
        {
            // SUM among basic functions uses TokenSum, as putTokenSum does.
            if (opFuncNum == 4) // SUM
                token  = new TokenSum(nArgs, nParens);
            else
                token  = new TokenFuncVarBasic(func, nArgs, nRefType, nParens);

        }
        else
            token = new TokenFuncVar(func, nArgs, nRefType, nParens);

        // The IF path runs only when the slot two below the top holds a goto: the true-branch goto
        // for three arguments, or the TokenIf itself for two, which is used as a goto here.
        // Otherwise IF is emitted like any function.
        if (opFuncNum == 1 && m_tokens[m_iCurToken-2] instanceof TokenGoto) // IF
        {
            if (nArgs == 3)
            {
                // Three-argument layout, top last: condition, TokenIf, true value, true goto,
                // false value, false goto.
                TokenIf t_if = (TokenIf) m_tokens[m_iCurToken-4];
                TokenGoto t_goto_true = (TokenGoto) m_tokens[m_iCurToken-2];
                TokenGoto t_goto_false = (TokenGoto) m_tokens[m_iCurToken];
                Token t_cond = m_tokens[m_iCurToken-5];
                int nTokenType = t_cond.getTokenType();
                // A condition of type 1 or 3, or type 2 inside an array formula, checks the
                // branches, marks the TokenIf and gotos with the array special values and gives
                // the IF token type 1; case 2 falls through only when m_bArrayFormula is set.
                switch (nTokenType)
                {
                    case 2:
                        if (!m_bArrayFormula)
                            break;
                    case 1:
                    case 3:
					{
						checkIfChooseArgs(func, nArgs);
						t_if.m_eSpecial = TokenGoto.eSpecialIfArray;
						t_goto_true.m_eSpecial = TokenGoto.eSpecialIfArrayAfterTrue;
						t_goto_false.m_eSpecial = TokenGoto.eSpecialIfArrayAfterFalse;
						token.setTokenType((short) 1);
						break;
					}
                    default:
                        break;
                }

                // Shifts the top by -5 so the IF token takes the condition's slot; a condition on
                // slot 1 with the top at 6 leaves the top at 1.
                putToken(token, -5);
                // A false condition jumps to the first token of the false branch; both gotos stay
                // pending and resolve to the token put after this IF.
                t_if.m_goto = t_goto_true.m_next;
                addGotoToken(t_goto_false);
                addGotoToken(t_goto_true);
            }
            else
            {
                // Two-argument layout: condition, TokenIf, true value, goto.
                TokenIf t_if = (TokenIf) m_tokens[m_iCurToken-2];
                TokenGoto t_goto = (TokenGoto) m_tokens[m_iCurToken];
                Token t_cond = m_tokens[m_iCurToken-3];
                int nTokenType = t_cond.getTokenType();
                switch (nTokenType)
                {
                    case 2:
                        if (!m_bArrayFormula)
                            break;
                    case 1:
                    case 3:
					{
						checkIfChooseArgs(func, nArgs);
						t_if.m_eSpecial = TokenGoto.eSpecialIfArray;
						t_goto.m_eSpecial = TokenGoto.eSpecialIfArrayAfterTrueNoFalse;
						token.setTokenType((short) 1);
						break;
					}
                    default:
                        break;
                }

                // The TokenIf and the goto both become pending, so a false condition and the end
                // of the true branch both jump to the token put after this IF; m_bSingleArg
                // records the missing false branch.
                putToken(token, -3);
                addGotoToken(t_if);
                addGotoToken(t_goto);
                t_if.m_bSingleArg=true;
            }
        }
        else if (opFuncNum == 100) // CHOOSE
        {
            // For nBranches values the TokenChoose sits nBranches*2 below the top and the
            // condition one slot lower. Example: three arguments give two branches, with the
            // TokenChoose at top-4 and the condition at top-5.
            int i, nBranches = nArgs - 1;
            TokenChoose t_choose = (TokenChoose) m_tokens[m_iCurToken-nBranches*2];

            Token t_cond = m_tokens[m_iCurToken-nBranches*2-1];
            Token t_goto;

            int nTokenType = t_cond.getTokenType();
            switch (nTokenType)
            {
                case 2:
                    if (!m_bArrayFormula)
                        break;
                case 1:
                case 3:
				{
					checkIfChooseArgs(func, nArgs);
					t_choose.m_eSpecial = TokenGoto.eSpecialChooseArray;
					token.setTokenType((short) 1);
					break;
				}
                default:
                    break;
            }

            // Moves the top onto the condition's slot; the TokenChoose and gotos above it are then
            // still read from their old slots.
            putToken(token, -nBranches*2 - 1);
            t_choose.m_tokens = new Token[nBranches];

            // Slot i*2+1 above the new top holds the TokenChoose for i=0 and the goto after branch
            // i for later i. Each becomes pending, and m_tokens[i] of the TokenChoose gets the
            // first token of branch i+1. The loop stops at i equal to nBranches, after adding the
            // last goto, which has no branch after it.
            for (i = 0; ; i++)
            {
                t_goto = m_tokens[m_iCurToken+i*2+1];
                addGotoToken((TokenGoto) t_goto);

                // In array mode each goto after the first records its branch number i as its
                // special value.
                if (i > 0 && t_choose.m_eSpecial != TokenGoto.eSpecialNormal)
                    ((TokenGoto) t_goto).m_eSpecial = (short) i;

                if (i == nBranches)
                    break;

                t_choose.m_tokens[i] = t_goto.m_next;
            }
        }
        else
        {
            // Generic path: check the arguments before the push takes their slots, then set the
            // derived type on the new token.
            short nTokenType = checkFuncArgs(func, nArgs);
            putToken(token, 1-nArgs);
            m_prevToken.setTokenType(nTokenType);
        }
    }

    protected void putTokenQueryField(SharedIdentifier ident, short nTokenType, int nParens)
    {
        Token token = new TokenQueryField(ident, nTokenType, nParens);
        putToken(token, 1);
    }

    protected void putTokenVRef(SharedVRef vref, short nTokenType, int nParens)
    {
        TokenVRef token = new TokenVRef(vref, nTokenType, nParens);
        putToken(token, 1);
    }

    protected void putToken(short op, int nParens, int nLevelDiff)
    {
        Token token = new Token(op, nParens);
        putToken(token, nLevelDiff);
    }

    protected short checkRefOp(Op operator)
    {
        // Adjusts the references in the arguments of a reference or non-reference
        // operator such that the arguments are either all reference operators,
        // or all value operators.

        short nTokenType;
        // Result type: 2 for reference operators; otherwise 3 when any operand's last token has
        // type 1 or 3, or type 2 in an array formula, else 0.
        short nRefType = 0;

        int i, nArgs = operator.getOperandCount();
        Token t_arg;

        for (i = 0; i < nArgs; i++)
        {
            // Operand i counts down from the top, so only the last token of each operand is looked
            // at.
            t_arg = m_tokens[m_iCurToken-i];
            nTokenType = t_arg.getOperandType();

            short oldTokenType = nTokenType;
            short newTokenType = nTokenType;

            if (operator.m_bRefOperands)
            {
                // Reference operators turn operand type 64, or 96 on a reference token, into 32.
                if (nTokenType == 64 || (nTokenType == 96 && t_arg.isReference()))
                    newTokenType = 32;
            }
            else
            {
                // Other operators turn 32 into 64 and, in an array formula, 64 into 96, so there
                // 32 ends as 96.
                if (nTokenType == 32)
                    newTokenType = 64;

                if (newTokenType == 64 && m_bArrayFormula)
                    newTokenType = 96;

                switch (t_arg.getTokenType())
                {
                    case 1:
                        nRefType = 3;
                        break;

                    case 2:
                        if (m_bArrayFormula)
                            nRefType = 3;
                        break;

                    case 3:
                        nRefType = 3;
                        break;

                    default:
                        break;
                }
            }

            // Adjust the argument reference if necessary, only once!

            if (newTokenType != oldTokenType)
                changeOperandType(t_arg, newTokenType);
        }

        return operator.m_bRefOperands ? (short) 2 : nRefType;
    }

    protected short checkFuncArgs(Func func, int nArgs)
    {
        // Adjusts argument token types for func and returns the type for the function token. When
        // func has an aggregate argument or its own token type, every token of each argument is
        // walked and m_eTokenType is returned; otherwise the type comes from each argument's last
        // token only.
        if (func.isAnyAggregateArg() || func.m_eTokenType != 0)
        {
            // Do things the hard way if we have to.

            int i, iFuncArg;
            Token t_first, t_last, t_array, t_arg;

            boolean bAggregate;

            for (i = 0; i < nArgs; i++)
            {
                iFuncArg = i + 1;
                // Argument i runs from the token after the previous argument's last token to its
                // own last token; with no slot before it, it starts at the chain head. Example:
                // nArgs 2 with the top at 3 gives argument 0 as m_tokens[1].m_next through
                // m_tokens[2].
                t_first = (m_iCurToken-nArgs+i >= 0 ? m_tokens[m_iCurToken-nArgs+i].m_next : m_firstToken);
                t_last = m_tokens[m_iCurToken-nArgs+i+1];

                t_arg = t_first;
                bAggregate = func.getAggregate(iFuncArg);
                while (t_arg != null)
                {
                    if (t_arg.getTokenType() == 3)
                    {
                        if (bAggregate)
                        {
                            // Convert a single array range to an array iterator and add the array back in.

                            t_array = new TokenArrayIterator(t_arg.getArgCount());
                            // In an aggregate argument a type 3 token gets a TokenArrayIterator
                            // put in its place, taking its successor, and is then relinked right
                            // after it with type 1, giving iterator, range, successor; the
                            // returned head changes when the range was first. Outside aggregate
                            // arguments it just becomes type 0.
                            m_firstToken = replaceToken(m_firstToken, t_arg, t_array);
                            t_arg.m_next = t_array.m_next;
                            t_array.m_next = t_arg;
                            t_arg.setTokenType((short) 1);
                        }
                        else
                            t_arg.setTokenType((short) 0);
                    }
                    // The stack still holds the range token itself, so this end test still matches
                    // after an insertion.
                    if (t_arg == t_last)
                        break;
                    t_arg = t_arg.m_next;
                }
            }

            return (short) func.m_eTokenType;
        }

        // No argument needs an array iterator; derive the token type from the arguments.

        short nRefType = 0;
        for (int i = 0; i < nArgs; i++)
        {
            switch (m_tokens[m_iCurToken-i].getTokenType())
            {
                case 1:
                    nRefType = 3;
                    break;

                case 2:
                    if (m_bArrayFormula)
                        nRefType = 3;
                    break;

                case 3:
                    nRefType = 3;
                    break;

                default:
                    break;
            }
        }

        return nRefType;
    }

    protected short checkIfChooseArgs(Func func, int nArgs)
    {
        // Do things the hard way if we have to.

        int i, iFuncArg;
        // Same walk as checkFuncArgs for IF and CHOOSE, where each argument takes two slots.
        // Example: IF with three arguments has the condition at m_tokens[top-5], the true value
        // from m_tokens[top-4].m_next to m_tokens[top-3], and the false value from
        // m_tokens[top-2].m_next to m_tokens[top-1].
        Token t_first, t_last, t_array, t_arg;

        boolean bAggregate;

        for (i = 0; i < nArgs; i++)
        {
            iFuncArg = i + 1;
            t_first = (m_iCurToken-nArgs*2+i*2 >= 0 ? m_tokens[m_iCurToken-nArgs*2+i*2].m_next : m_firstToken);
            t_last = m_tokens[m_iCurToken-nArgs*2+i*2+1];

            t_arg = t_first;
            bAggregate = func.getAggregate(iFuncArg);
            while (t_arg != null)
            {
                if (t_arg.getTokenType() == 3)
                {
                    if (bAggregate)
                    {
                        // Convert a single array range to an array iterator and add the array back in.

                        t_array = new TokenArrayIterator(t_arg.getArgCount());
                        m_firstToken = replaceToken(m_firstToken, t_arg, t_array);
                        t_arg.m_next = t_array.m_next;
                        t_array.m_next = t_arg;
                        t_arg.setTokenType((short) 1);
                    }
                    else
                        t_arg.setTokenType((short) 0);
                }
                if (t_arg == t_last)
                    break;
                t_arg = t_arg.m_next;
            }
        }

        // Always returns 0, and every call site shown ignores the value.
        return 0;
    }

    protected void checkArrayIterator()
    {
        // Walks a linked list of tokens and wraps array iterator tokens around range tokens as necessary.

        Token t_array;
        // Applies the iterator wrapping to every type 3 token in the whole chain. After an insert
        // the loop goes from the range to its old successor, and the range now has type 1, so it
        // is not wrapped twice.
        Token t_token = m_firstToken;

        while (t_token != null)
        {
            if (t_token.getTokenType() == 3)
            {
                // Convert a single array range to an array iterator and add the array back in.

                t_array = new TokenArrayIterator(t_token.getArgCount());
                m_firstToken = replaceToken(m_firstToken, t_token, t_array);
                t_token.m_next = t_array.m_next;
                t_array.m_next = t_token;
                t_token.setTokenType((short) 1);
            }
            t_token = t_token.m_next;
        }
    }

    protected Formula checkArrayIterator(Formula f)
    {
        // Walks a linked list of tokens and wraps array iterator
        // tokens around range tokens as necessary.

        for (Token t_token = f.m_firstToken; t_token != null; t_token = t_token.m_next)
        {
            // On a type 3 token the formula is cloned with the cache's null copy info, the clone's
            // chain is wrapped using m_firstToken as scratch, and the engine's stored formula for
            // the clone replaces f. m_firstToken is overwritten and left null, so this must not
            // run between startTokens and finishTokens.
            if (t_token.getTokenType() == 3)
            {
                Formula f2 = f.cloneFormula(m_calcEngine.m_cache.getNullCopyInfo());
                m_firstToken = f2.m_firstToken;
                checkArrayIterator();
                f2.m_firstToken = m_firstToken;
                m_firstToken = null;
                f = m_calcEngine.getFormula(f2);
            }
        }
        return f;
    }

    protected void changeOperandType(Token t_operand, short nOperandType)
    {
        // Override this if ref types are being converted.

        t_operand.setOperandType(nOperandType);
    }

    /**
     * Operand checks run before the push because they read the operand slots; a binary operator
     * shifts the top by -1, so its token takes the first operand's slot.
     */
    protected void putToken(Op operator, int nParens)
    {
        // Outputs an operator token.

        short nTokenType = checkRefOp(operator);
        putToken(operator.m_eOpToken, nParens, 1 - operator.getOperandCount());
        m_prevToken.setTokenType(nTokenType);
    }

    protected void putTokenParen()
    {
        // Adds one to the paren count of the last token put, so a put has to come first to set
        // m_prevToken.
        m_prevToken.setParens(m_prevToken.getParens()+1);
    }

    protected void replaceToken(Token t_orig, Token t_new)
    {
        // Replaces all instances of t_orig with t_new in the current list of tokens.

        Token t_token;
        int i;

        // Besides rewriting links through each token's replaceToken, moves the head, the tail and
        // stack slots m_iCurToken-1 down to 0 onto the new token.
        t_new.m_next = t_orig.m_next;

        t_token = m_firstToken;
        while (t_token != null)
        {
            t_token.replaceToken(t_orig, t_new);
            t_token = t_token.m_next;
        }

        if (m_firstToken == t_orig)
            m_firstToken = t_new;
        if (m_prevToken == t_orig)
            m_prevToken = t_new;

        for (i = m_iCurToken; i-- > 0; )
            if (m_tokens[i] == t_orig)
                m_tokens[i] = t_new;
    }

    //*******************************************************************************
    // Static functions.

    protected static Token replaceToken(Token startToken, Token t_orig, Token t_new, Token t_token)
    {
        // Replaces all instances of t_orig with t_new in the list starting at startToken;
        // t_token takes over the successor of t_orig.

        t_token.m_next = t_orig.m_next;

        Token t_cur = startToken;
        while (t_cur != null)
        {
            t_cur.replaceToken(t_orig, t_new);
            t_cur = t_cur.m_next;
        }

        // Returns the new head, which is t_new when t_orig was the head.
        return (startToken == t_orig ? t_new : startToken);
    }

    protected static Token replaceToken(Token startToken, Token t_orig, Token t_new)
    {
        // Replaces all instances of t_orig with t_new in the current list of tokens.

        Token t_token;

        // t_new takes over t_orig's successor before the links are rewritten, so the chain stays
        // connected past it.
        t_new.m_next = t_orig.m_next;

        t_token = startToken;
        while (t_token != null)
        {
            t_token.replaceToken(t_orig, t_new);
            t_token = t_token.m_next;
        }

        return (startToken == t_orig ? t_new : startToken);
    }

    protected void addGotoToken(TokenGoto t_goto)
    {
        try
        {
            // Pushes t_goto onto the pending stack, where the next putToken points it at the token
            // it puts; the stack grows through ObjConst.checkSize when the index reaches its
            // length.
            if (++m_iCurGotoToken == m_gotoTokens.length)
                m_gotoTokens = ((TokenGoto[]) ObjConst.checkSize(TokenGoto.class, m_gotoTokens, m_iCurGotoToken+1, m_iCurGotoToken / 2));
            m_gotoTokens[m_iCurGotoToken] = t_goto;
        }
        catch (Throwable t)
        {}
    }

	//*******************************************************
    // Fields.

	protected int m_iCurToken;
	/**
	 * Index of the top pending goto, -1 when none.
	 */
	protected int m_iCurGotoToken;
	/**
	 * Set by startTokens; makes type 2 count like types 1 and 3 and widens operand type 64 to 96.
	 */
	protected boolean m_bArrayFormula;

    protected TokenGoto[] m_gotoTokens;
    /**
     * m_tokens[i] holds the last token of the operand at level i; slots above m_iCurToken may
     * still hold tokens from earlier steps.
     */
    protected Token[] m_tokens;
    protected Token m_firstToken;
    /**
     * Tail of the chain, the token the next put links after.
     */
    protected Token m_prevToken;
    /**
     * Formula object kept from a duplicate in finishTokens for reuse by the next call.
     */
    protected Formula m_savedFormula;

    // Count of formulas finished by this builder.

    protected int m_iTotalFormulas;
}
