/*
 * Implements a constant formula token for a number, logical, error or text literal. Type 2 means
 * the text lives in m_chars, and every other type uses m_dNumber. The constructor from a Value
 * picks the token code from the value's kind. evaluate pushes the constant onto the stack, and
 * unparse renders it as quoted text or a formatted number. write chooses the serialised form from
 * the token code, packing whole numbers 0..65535 into a word.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;

//------------------------------------------------------------------------------
public class TokenValue extends Token
{
    //------------------------------------------------------------------------------

    public double m_dNumber; // the numeric value
    public char[] m_chars;   // the string value

    public byte m_eType; // the value type

    //------------------------------------------------------------------------------

    public Token clone(CopyInfo copyInfo)
    {
        // make exact copy
        TokenValue token = new TokenValue(getToken(), getAttributes());
        token.m_dNumber = m_dNumber;
        // The character array is shared with the copy, not duplicated.
        token.m_chars = m_chars;
        token.m_eType = m_eType;
        return token;
    }

    public boolean equals(Token token)
    {
        if (!super.equals(token))
            return false;

        TokenValue tokenValue = (TokenValue) token;
        if (m_eType != tokenValue.m_eType)
            return false;

        // Text is compared character by character from the end after a length check, and every
        // other type compares only the number.
        if (m_eType == 2)
        {
            if (m_chars.length != tokenValue.m_chars.length)
                return false;
            int i = m_chars.length;
            while (--i >= 0)
            {
                if (m_chars[i] != tokenValue.m_chars[i])
                    return false;
            }
        }
        else
        {
            if (m_dNumber != tokenValue.m_dNumber)
                return false;
        }
        return true;
    }

    //------------------------------------------------------------------------------

    public boolean isConstant()
    {
        return true;
    }

    //------------------------------------------------------------------------------

    //======================================================================
    //
    // function:   evaluate()
    //
    //======================================================================

    /*
     * Push value on the stack
     */
    public void evaluate(Evaluator evaluator)
    {
        evaluator.m_calcToken = m_next;

        Value val = evaluator.getPreIncVal();

        // Copies the type into the new stack slot and tests it for text in the same expression.
        if ((val.m_eType = m_eType) == 2)
        {
            val.makeEmptyText(m_chars.length).append(m_chars);
        }
        else
        {
            val.m_nNumber = m_dNumber;
        }

        evaluator.m_calcToken = m_next;
    }

    //------------------------------------------------------------------------------

    public void hashCode(Formula formula)
    {
        super.hashCode(formula);

        if (m_eType == 2)
        {
            int index = m_chars.length;
            while (--index >= 0)
            {
                formula.addHash((int) m_chars[index]);
            }
        }
        else
        {
            // The number is truncated to int for hashing, so 2.3 and 2.7 add the same hash.
            formula.addHash((int) m_dNumber);
        }
    }

    //------------------------------------------------------------------------------
    // empty token

    public TokenValue(short nToken)
    {
        this(nToken, 0);
    }

    //------------------------------------------------------------------------------
    // empty value

    public TokenValue(short nToken, int nAttr)
    {
        super(nToken, nAttr);
    }

    public TokenValue(com.f1j.util.Value val, int nAttr)
    {
        // Picks the token code from the value kind: number 31, text 23, logical 29, error 28,
        // anything else 22. A logical value thus gets 29 and keeps its number in m_dNumber.
        super(
        (val.isNumber()) ? (short) 31 :
        (val.isText())   ? (short) 23 :
        (val.isLogical()) ? (short) 29 :
        (val.isError())   ? (short) 28 :
        (short) 22, nAttr);

        m_eType = val.m_eType;

        if (m_eType == 2)
        {
            m_chars = val.m_text.getChars();
        }
        else
        {
            m_dNumber = val.m_nNumber;
        }
    }

    public void unparse(Unparser unparser)
    {
        // The unparser's shared value is reused as scratch so that the value's own formatting can
        // be applied.
        final com.f1j.util.Value val = unparser.m_val;

        if (m_eType != 2)
        {
            val.m_eType = m_eType;
            val.m_nNumber = m_dNumber;
        }
        else
        {
            val.makeEmptyText(m_chars.length).append(m_chars);
        }

        final boolean bIsText = val.isText();
        final CharBuffer buf = unparser.m_bufs[++unparser.m_iBuf];
        if (bIsText)
        {
            buf.append('"');

            // double escape any quote characters that appear inside the string
            for (int i = 0; i < val.m_text.m_nLength; i++)
            {
                char ch = val.m_text.m_chars[i];
                if (ch == '"')
                {
                    buf.append('"');
                }
                buf.append(ch);
            }
            buf.append('"');
        }
        else
        {
            // Flag 0x40000 writes ## and a base-32 form of the double instead of the locale
            // format, and this applies to every non-text type.
            if ((unparser.m_flags & 0x40000) != 0)
            {
                buf.append('#');
                buf.append('#');
                buf.appendBase32Encoded(m_dNumber);
            }
            else
            {
                val.appendValue(buf, unparser.m_calcEngine.m_group, unparser.m_bli);
            }
        }
    }

    //------------------------------------------------------------------------------

    public void write(PostfixPtr ptr)
    {
        switch (this.getToken())
        {
            case 23:
                ptr.putToken((short) 23);
                ptr.putString(m_chars, false);
                break;

            case 28:
                ptr.putToken((short) 28);
                // Error codes are translated with Value.cvtToExcelError before being written as a
                // byte.
                ptr.putByte(Value.cvtToExcelError((short) (int) m_dNumber));
                break;

            case 29:
                ptr.putToken((short) 29);
                ptr.putByte((m_dNumber != 0) ? (byte) 1 : 0);
                break;

            case 31:
            {
                // Masking keeps the low 16 bits, so only whole numbers from 0 to 65535 compare
                // equal. For example, 42.0 is written as token 30 with word 42, while 70000
                // (masked to 4464), -1 (masked to 65535) and 2.5 (giving 2) are all written as
                // token 31 with a double.
                int nIntVal = ((int) m_dNumber) & 0xffff;

                if (nIntVal == m_dNumber)
                {
                    ptr.putToken((short) 30);
                    ptr.putWord(nIntVal);
                }
                else
                {
                    ptr.putToken((short) 31);
                    ptr.putDouble(m_dNumber);
                }
            }
            break;
        }
    }
};
