/*
 * A formula operand for a query field, held as a SharedIdentifier whose m_objs array holds one
 * CalcIdentifier per field source of a CalcEngine. Normal evaluation only sets an error; real
 * values appear when data extensions are resolved, where clone swaps the token for a TokenValue
 * holding the field's bound value. Moving a formula to another CalcEngine swaps the identifier for
 * the destination engine's shared entry of the same name, and fixupDataExtensions swaps it for the
 * entry matching the field's fixup.
 */
package com.f1j.calc;

import com.f1j.ss.CalcFieldValue;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;

public class TokenQueryField extends Token
{
  /**
   * Null when the field name failed to parse; unparse, write, hashCode, setUsed and the fixup and
   * resolve helpers all test for that.
   */
  public SharedIdentifier m_field;
  
  public TokenQueryField(short eToken, int oper)
  {
    super(eToken, oper);
  }
  
  public TokenQueryField(SharedIdentifier field, short eToken, int oper)
  {
    super(eToken, oper);

    m_field = field;
  }
  
  
  /**
   * Returns the field unchanged for a null info or a copy within one engine. Otherwise a probe
   * with the same name goes to the destination engine's makeNew: getting the probe itself back
   * means a new entry was added, so the engine's shared fields are invalidated; otherwise the
   * existing entry is reused.
   */
  static SharedIdentifier copySharedFieldIdentifier(SharedIdentifier field, 
    CopyInfo info)
  {
   if(info != null && info.isCopyBetweenCalcEngines())
   { 
     com.f1j.ss.BookImpl dstBook = info.getDstBook();
     CalcEngine dstCE = (CalcEngine) dstBook.getCalcEngine();
     SharedIdentifier clone = new SharedIdentifier(field.m_stName);

     SharedIdentifier sharedField = (SharedIdentifier) dstCE.m_sharedFields.makeNew(clone);
    
     if(sharedField == clone)
       dstCE.invalidateSharedFields();
     
     field = sharedField;
   }
   
   return field;
  }


  /**
   * While data extensions are resolved the copy is a value token read from the source book's
   * engine, no longer a field token.
   */
  public Token clone(CopyInfo info)
	{
    if(info == null || !info.isResolvingDataExtensions())
      return new TokenQueryField(copySharedFieldIdentifier(m_field, info), m_eToken, getAttributes());
    else
      return getResolvedFieldToken((CalcEngine) info.getSrcBook().getCalcEngine());
	}
  
  public boolean needsCopyWithinGroup(CopyInfo info)
  {
    // Resolution forces a copy of every field token so that clone can turn each one into a value.
    return ((info != null && info.isResolvingDataExtensions())? true:
            super.needsCopyWithinGroup(info));
  }
    
  public boolean equals(Token obj)
  {
    if (!super.equals(obj))
      return false;

    TokenQueryField that = (TokenQueryField) obj;
    return (m_field == that.m_field);
  }

  /**
   * Outside resolution a field has no value, so evaluation only sets a fixed error.
   */
  public void evaluate(Evaluator evaluator)
  {
    evaluator.m_calcToken = m_next;
    evaluator.getPreIncVal().setError((short) 7);
  }

  public void hashCode(Formula f)
  {
    super.hashCode(f);
    // A null field falls back to the token's own identity hash.
    f.addHash((m_field == null? hashCode(): m_field.hashCode()));
  }
  
  public int getFormulaFlags()
  {
    return 131072;
  }
  
  public int getWriteFlags()
  {
    return 6192;
  }

  public int getWriteDeleteFlags()
  {
    return 6192;
  }
  
  public void setUsed()
  {
    if(m_field != null)
      m_field.setUsed();
  }

  /**
   * Flag 0x80000 selects marked output, which wraps the field text in escape sequences instead of
   * square brackets; field text T becomes [T] normally and ESC FLD:T ESC / when marked.
   */
  public void unparse(Unparser unparser)
  {
    CharBuffer buf = unparser.m_bufs[++unparser.m_iBuf];
    boolean    bUnparseMarked = (unparser.m_flags & 0x80000) != 0;

    if(m_field == null)
    { // There was an error parsing the field name
      buf.append(com.f1j.util.Value.getValueErrorToken((short) 4, unparser.m_book.getGroup(), 
                 unparser.m_bli.m_lcidUI));
    }
    else
    {
      if(bUnparseMarked)
        buf.append("\033FLD:");

      unparser.m_calcEngine.checkSharedFields();
      
      int i = unparser.getFieldSourceIndex();
      
      // A negative field-source index, or no field for that source, prints an error token instead,
      // and the closing marker is still appended in marked mode.
      if(i >= 0 && m_field.m_objs[i] != null)
      {
        if(!bUnparseMarked)
          buf.append('[');
        
        m_field.m_objs[i].unparse(buf);
        
        if(!bUnparseMarked)
          buf.append(']');
      }
      else
      { // No field for the current field source
        buf.append(com.f1j.util.Value.getValueErrorToken((short) 4, unparser.m_book.getGroup(), 
                   unparser.m_bli.m_lcidUI));
      }
      if(bUnparseMarked)
        buf.append("\033/");
    }
  }

  public void write(PostfixPtr pff)
  {
    pff.putToken(m_eToken);
    // -1 stands for a field that failed to parse; otherwise the shared field's legacy index is
    // written.
    pff.putShort(m_field == null? -1: m_field.getLegacyNewIndex());
  }

  // Returns null if the field has no fixup in the engine's field source,
  // otherwise the shared field matching the fixup.

  private SharedIdentifier getFieldFixup(CalcEngine newCalcEngine)
  {
    SharedIdentifier fixupField = m_field;

    if(fixupField != null)
    {
      CalcIdentifier srcField = m_field.m_objs[newCalcEngine.m_fieldSource.getLegacyNewIndex()];
      CalcIdentifier dstField = (srcField == null? null: srcField.getFixup());
      
      // Having no fixup yields null, which fixupDataExtensions then stores; a fixup identical to
      // the source field keeps the current identifier.
      if(dstField == null)
        fixupField = null;
      else if(dstField != srcField)
      { // Return an equivalent field
        {
          // A different fixup is matched by its unparsed text in the engine's shared fields,
          // adding and invalidating as copySharedFieldIdentifier does.
          SharedIdentifier searchFor = new SharedIdentifier(dstField.getUnparsedToken());
          fixupField = (SharedIdentifier) newCalcEngine.m_sharedFields.makeNew(searchFor);
    
          if(fixupField == searchFor)
            newCalcEngine.invalidateSharedFields();
        }
      }
    }
    return fixupField;
  }

  public void fixupDataExtensions(CalcEngine ce)
  {
    SharedIdentifier fixup = getFieldFixup(ce);

    if(fixup != m_field)
    {
      // Read-only formulas are not changed in place: copyFixupFormula is called and the new field
      // is set on ce.m_fixupToken, leaving this token as it was.
      if(ce.m_bFixupReadOnly)
      {
        ce.copyFixupFormula(false);
        ((TokenQueryField) ce.m_fixupToken).m_field = fixup;
      }
      else
        m_field = fixup;
    }
  }

  protected Token getResolvedFieldToken(CalcEngine ce)
  {
    return createTokenValue(getResolvedFieldValue(ce));
  }


  public com.f1j.util.Value getResolvedValue(CalcEngine ce) 
  {
    return createValue(getResolvedFieldValue(ce));
  }

  private CalcFieldValue getResolvedFieldValue(CalcEngine ce)
  {
    CalcIdentifier field = m_field == null? null: m_field.m_objs[ce.m_fieldSource.getLegacyNewIndex()];
    return (field != null)? field.getBoundValue(): null;
  }

  /**
   * With no bound value the result has type 4 and number 4.0; createTokenValue builds the same
   * pair on a TokenValue, so both resolution paths agree.
   */
  private static com.f1j.util.Value createValue(CalcFieldValue val)
  {
    com.f1j.util.Value value;
    if (val == null)
    {
      value = new com.f1j.util.Value();
      value.m_eType = 4;
      value.m_nNumber = 4.0;
    }
    else
    {
      value = val.getValue();
    }
    
    return value;
  }  
    
  private static Token createTokenValue(CalcFieldValue val)
  {
    TokenValue tokenValue;
    if (val == null)
    {
      tokenValue = new TokenValue((short) 28);
      tokenValue.m_eType = 4;
      tokenValue.m_dNumber = 4.0;
    }
    else
    {
      tokenValue = val.getTokenValue(); 
    }

    return tokenValue;
  }  
}
