/*
 * Implements a formula token that refers to a shared virtual name through a SharedVRef. It cannot
 * produce a value: evaluate pushes error 7. It can still be compared by identity of the reference,
 * hashed, serialised as an index and turned back into text. Unparsing writes '@', then an optional
 * grouping or source prefix quoted when needed, then the name or an error token.
 * fixupDataExtensions swaps the reference for its fixup. It does this either on this token or,
 * when the engine copy is read-only, on the copied formula's token.
 */
package com.f1j.calc;

import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.StringToken;
import com.f1j.util.WeightTable;

//------------------------------------------------------------------------------
public class TokenVRef extends Token
{
    //------------------------------------------------------------------------------

    public SharedVRef m_vref;

    public TokenVRef(short nToken, int nAttr)
    {
        super(nToken, nAttr);
    }

    public TokenVRef(SharedVRef vref, short nToken, int nAttr)
    {
        super(nToken, nAttr);
        m_vref = vref;
    }

    public Token clone(CopyInfo copyInfo)
    {
        // make exact copy
        return new TokenVRef(m_vref.cloneSharedVRef(copyInfo), m_eToken, getAttributes());
    }

    // always needs a copy while data extensions are being resolved
    public boolean needsCopyWithinGroup(CopyInfo copyInfo)
    {
        if ((copyInfo != null) && copyInfo.isResolvingDataExtensions())
        {
            return true;
        }
        return super.needsCopyWithinGroup(copyInfo);
    }

    public boolean equals(Token token)
    {
        if (!super.equals(token))
            return false;

        TokenVRef tokenVRef = (TokenVRef) token;
        // References are compared by identity, so two tokens pointing at distinct but equivalent
        // SharedVRef objects are not equal.
        return m_vref == tokenVRef.m_vref;
    }

    //------------------------------------------------------------------------------

    public void evaluate(Evaluator evaluator)
    {
        evaluator.m_calcToken = m_next;
        // Claims the next stack slot and fills it with error 7 instead of a value.
        evaluator.getPreIncVal().setError((short) 7);
    }

    public void hashCode(Formula formula)
    {
        super.hashCode(formula);
        // The reference's own hash joins the formula hash alongside the base token's hash.
        formula.addHash(m_vref.hashCode());
    }

    public int getFormulaFlags()
    {
        return 0x10000;
    }

    public int getWriteFlags()
    {
        return 0x1830;	// return all usage stats for permissions
    }
    // Virtual Names do not require any kind of permissions to use,
    // always return all usage stats.
    public int getWriteDeleteFlags()
    {
        return 0x1830;
    }

    public void setUsed()
    {
        m_vref.setUsed();
    }

    public void unparse(Unparser unparser)
    {
        // Each token writes into its own buffer, taken by advancing the unparser's buffer index.
        CharBuffer buf = unparser.m_bufs[++unparser.m_iBuf];

        // Flag 0x80000 asks for the source to be printed. In that mode a reference with no name
        // cannot be spelled and falls to the error branch below.
        boolean bPrintSource = (unparser.m_flags & 0x80000) != 0;

        if ((m_vref != null) && (!bPrintSource || (m_vref.m_name != null)))
        {
            buf.append('@');
            unparser.m_calcEngine.checkSharedVirtualNames();
            // A grouping prefix uses the grouping object at the current source index when present,
            // otherwise the grouping's stored name.
            if (m_vref.m_grouping != null)
            {
                unparser.m_calcEngine.checkSharedGroupings();
                StringToken name = m_vref.m_grouping.m_stName;
                int nObjIdx = unparser.getGroupingSourceIndex();
                if (nObjIdx >= 0 && m_vref.m_grouping.m_objs[nObjIdx] != null)
                {
                    name = m_vref.m_grouping.m_objs[nObjIdx].getUnparsedToken();
                }

                // Determine if we need to place single quotes around the source name
                boolean bSurroundWithQuotes = false;
                // The name must be quoted if its first character fails the first-character rule or
                // any later character fails the name-character rule. The loop stops at the first
                // failure, and the result is written as 'name'!.
                WeightTable table = WeightTable.getWeightTable(unparser.m_calcEngine.m_group, unparser.m_bli.m_lcidFormat);
                if (!unparser.m_calcEngine.isValidNameFirstChar(table, (name.m_weights[0])))
                {
                    // the first character is not valid at the start of a name, so quotes are required
                    bSurroundWithQuotes = true;
                }
                else
                {
                    // We didn't have an invalid leading character, but we might have
                    // an invalid character somewhere else in the name.
                    for (int i = 1; (i < name.m_weights.length) && !bSurroundWithQuotes; i++)
                    {
                        if (!unparser.m_calcEngine.isValidNameChar(table, name.m_weights[i]))
                            bSurroundWithQuotes = true;
                    }
                }
                if (bSurroundWithQuotes)
                    buf.append('\'');

                buf.append(name);
                if (bSurroundWithQuotes)
                    buf.append('\'');
                buf.append('!');
            }
            else if (bPrintSource)
            {
                CalcIdentifier source;
                if (unparser.m_defaultGrouping != null)
                {
                    source = unparser.m_defaultGrouping;
                }
                else
                {
                    source = unparser.getVirtualNameSource().findParent(unparser.getRow(), unparser.getCol(), m_vref.m_name.m_objs[unparser.getVirtualNameSourceIndex()]);
                }
                buf.append('\'');
                source.unparse(buf);
                buf.append('\'');
                buf.append('!');
            }

            // A missing name is possible here only when the source is not being printed, and it is
            // shown as the localized error 4 token.
            if (m_vref.m_name == null)
            {
                // Return an error string
                buf.append(com.f1j.util.Value.getValueErrorToken((short) 4, unparser.m_book.getGroup(), unparser.m_bli.m_lcidUI));
            }
            else
            {
                int nObjIdx = unparser.getVirtualNameSourceIndex();
                // A name object at the current source index is preferred. While the data
                // extensions are being fixed up, its fixup is spelled instead, when it has one.
                if (nObjIdx >= 0 && m_vref.m_name.m_objs[nObjIdx] != null)
                {
                    // a fixup of the data extensions spells the name as its fixup, when it has one
                    CalcIdentifier name = m_vref.m_name.m_objs[nObjIdx];
                    (unparser.m_calcEngine.isFixingUpDataExtensions() && name.getFixup() != null ? name.getFixup() : name).unparse(buf);
                }
                else
                {
                    buf.append(m_vref.m_name.m_stName);
                }
            }
        }
        else
        {
            // no reference, or no name while printing the source: print an error value
            buf.append(com.f1j.util.Value.getValueErrorToken((short) 4, unparser.m_book.getGroup(), unparser.m_bli.m_lcidUI));
        }
    }

    public void write(PostfixPtr ptr)
    {
        if (m_vref == null)
        {
            // write null sharedValue
            ptr.putToken(m_eToken);
            // A missing reference is written as index -1 after the token code.
            ptr.putShort(-1);
        }
        else
        {
            ptr.putToken(m_eToken);
            ptr.putShort(m_vref.getLegacyNewIndex());
        }
    }

    public void fixupDataExtensions(CalcEngine calcEngineCopy)
    {
        // An unchanged getFixup result means there is nothing to replace.
        SharedVRef vrefFix = m_vref.getFixup();
        if (vrefFix != m_vref)
        {
            if (calcEngineCopy.m_bFixupReadOnly)
            {
                // With a read-only engine copy, the formula is copied first and the reference is
                // set on the copied token, so this token is left untouched.
                calcEngineCopy.copyFixupFormula(false);
                TokenVRef tokenVRef = (TokenVRef) calcEngineCopy.m_fixupToken;
                tokenVRef.m_vref = vrefFix;
            }
            else
            {
                m_vref = vrefFix;
            }
        }
    }
};
