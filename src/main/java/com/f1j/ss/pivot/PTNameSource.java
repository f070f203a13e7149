/*
 * Turns pivot-table references in formula text into PTName entries that point at cache fields and
 * items, and keeps them in an indexed list that the formula engine reads through the
 * IndexExtension methods. A formula parser calls getNextIndexToken once per reference. Each call
 * reads a field, field[index], field['item'], summary or bare item name, reuses a matching PTName
 * or appends a new one, and records its position in m_currentIndex. parseItems instead walks a
 * whole string of names and collects parallel field and item lists plus one summary, which
 * findBodyEntry then uses. Mode flags set beforehand decide what counts as a match, and setValue
 * stores an evaluation result.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.IndexExtension;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Obj;
import com.f1j.util.StringComparator;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.WeightTable;
import com.f1j.util.WeightTableBase;

public class PTNameSource extends Obj implements IndexExtension
{
    /**
     * Has the same value as the token ID that the parsing methods store in m_eCurToken on every
     * successful match; they write the literal rather than this constant.
     */
    private static final short eSxName = 0x0880;

    private PivotRangeImpl m_pt;
    /**
     * Link to another source, which callers set and read through setNext and getNext; nothing here
     * walks the chain.
     */
    private PTNameSource m_next;

    private PivotField m_summary;
    /**
     * Fields that item lookups are restricted to when m_limitItemsToCurrentField is set;
     * addLimitField keeps it free of duplicates.
     */
    private PivotField.Array m_limitFields;

    /**
     * In fields mode a bare field name is a complete reference, and no summary or bare item name
     * may stand alone.
     */
    private boolean m_doingFields;
    private boolean m_considerSummary;
    private boolean m_limitItemsToCurrentField;
    private boolean m_processNumberAsName;

    /**
     * Names that have been referenced, in the order they were first matched; the IndexExtension
     * index is a position in this list, and matching reuses an existing entry instead of adding a
     * duplicate.
     */
    private PTName.Array m_names;
    private Formula m_recurseFormula;
    private int m_recurseNameIndex;
    private int m_recurseRowLIIndex;
    private int m_recurseColLIIndex;
    private FieldImpl m_recurseField;
    private ItemImpl m_recurseItem;

    /**
     * Result slots written by setValue; a nonzero m_errorValue marks the result as an error.
     */
    private transient double m_value;
    private transient double m_errorValue;

    /**
     * Scratch buffer holding the name currently being read; the parsing methods clear and refill
     * it, so its contents are valid only until the next parse step.
     */
    transient CharBuffer m_text;
    private transient short m_eCurToken;
    /**
     * Parallel lists filled by parseItems, where entry i of m_fields is the field of entry i of
     * m_items; they are created on first use.
     */
    private transient PivotField.Array m_fields;
    private transient ItemImpl.Array m_items;
    /**
     * Position in m_names of the name matched most recently; getField reads it.
     */
    private transient int m_currentIndex;

    protected PTNameSource(PivotRangeImpl pt)
    {
        m_pt = pt;
        m_names = new PTName.Array();
        m_limitFields = new PivotField.Array();
        m_text = new CharBuffer();
    }

    protected BookImpl getBook()
    {
        return m_pt.getBook();
    }

    protected PivotRangeImpl getPivotRange()
    {
        return m_pt;
    }

    protected PTNameSource getNext()
    {
        return m_next;
    }

    protected void setNext(PTNameSource next)
    {
        m_next = next;
    }

    protected boolean isDoingFields()
    {
        return m_doingFields;
    }

    protected void setDoingFields(boolean doingFields)
    {
        m_doingFields = doingFields;
    }

    protected boolean isConsiderSummary()
    {
        return m_considerSummary;
    }

    protected void setConsiderSummary(boolean considerSummary)
    {
        m_considerSummary = considerSummary;
    }

    protected boolean isLimitItemsToCurrentField()
    {
        return m_limitItemsToCurrentField;
    }

    protected void setLimitItemsToCurrentField(boolean limitItemsToCurrentField)
    {
        m_limitItemsToCurrentField = limitItemsToCurrentField;
    }

    protected boolean isProcessNumberAsName()
    {
        return m_processNumberAsName;
    }

    protected void setProcessNumberAsName(boolean processNumberAsName)
    {
        m_processNumberAsName = processNumberAsName;
    }

    protected void clearLimitFields()
    {
        m_limitFields.clear();
    }
    
    /**
     * The linear find keeps the same field from being added twice.
     */
    protected void addLimitField(PivotField field)
    {
    	if (m_limitFields.find(field) < 0)
    		m_limitFields.add(field);
    }

    public int getCurrentIndex()
    {
        return m_currentIndex;
    }

    /**
     * Reports the same count as getNameCount.
     */
    public int getIndexCount()
    {
        return m_names.getSize();
    }

    protected int getNameCount()
    {
        return m_names.getSize();
    }

    protected PTName getName(int index)
    {
        return m_names.get(index);
    }

    /**
     * Returns an independent clone, so changes to the result do not touch this source's list.
     */
    protected PTName.Array getCopyNames()
    {
        return (PTName.Array) m_names.clone(getBook().getNullCopyInfo());
    }

    /**
     * Copies into the existing list object rather than replacing it, so other references to
     * m_names stay valid.
     */
    protected void setCopyNames(PTName.Array names)
    {
        m_names.copy(names, null);
    }

    protected void setRecurseFormula(Formula recurseFormula)
    {
        m_recurseFormula = recurseFormula;
    }

    protected Formula getRecurseFormula()
    {
        return m_recurseFormula;
    }

    protected int getRecurseNameIndex()
    {
        return m_recurseNameIndex;
    }

    protected void setRecurseNameIndex(int recurseNameIndex)
    {
        m_recurseNameIndex = recurseNameIndex;
    }

    protected int getRecurseRowLIIndex()
    {
        return m_recurseRowLIIndex;
    }

    protected void setRecurseRowLIIndex(int recurseRowLIIndex)
    {
        m_recurseRowLIIndex = recurseRowLIIndex;
    }

    protected int getRecurseColLIIndex()
    {
        return m_recurseColLIIndex;
    }

    protected void setRecurseColLIIndex(int recurseColLIIndex)
    {
        m_recurseColLIIndex = recurseColLIIndex;
    }

    protected FieldImpl getRecurseField()
    {
        return m_recurseField;
    }

    protected void setRecurseField(FieldImpl recurseField)
    {
        m_recurseField = recurseField;
    }

    protected ItemImpl getRecurseItem()
    {
        return m_recurseItem;
    }

    protected void setRecurseItem(ItemImpl recurseItem)
    {
        m_recurseItem = recurseItem;
    }

    protected double getResultError()
    {
        return m_errorValue;
    }

    protected void setResultError(double error)
    {
        m_errorValue = error;
    }

    protected double getResultValue()
    {
        return m_value;
    }

    protected void setResultValue(double value)
    {
        m_value = value;
    }

    public void clear()
    {
        super.clear();

        m_summary = null;
        m_limitFields.clear();
        m_doingFields = false;
        m_considerSummary = false;
        m_limitItemsToCurrentField = false;
        m_processNumberAsName = false;
        m_recurseFormula = null;

        // Each name drops its references before the list is truncated. The recursion indices,
        // recurse field and item, m_next and the result values are left as they are.
        int count = m_names.getSize();

        for (int i = 0; i < count; i++)
        {
            PTName pt = m_names.get(i);

            pt.clearReferences();
        }

        m_names.setSize(0, false);
    }

    /**
     * With no names yet, getField falls back to the summary chosen by setSummaryByName, which may
     * be null.
     */
    protected PivotField getField()
    {
        PivotField field;

        if (m_names.getSize() == 0)
        {
            field = m_summary;
        }
        else
        {
            // Maps the current name's cache field back to a pivot field through its legacy index;
            // this expects m_currentIndex to be a valid position in m_names.
            int fnum = m_names.get(m_currentIndex).getField().getLegacyNewIndex();

            field = m_pt.getField(fnum);
        }
        return field;
    }

    public void getValue(int index, Value result)
    {
        PTName pt = m_names.get(index);

        pt.getValue(result);
    }

    public void getUnparseText(int index, WeightTable wt, CharBuffer text)
    {
        PTName pt = m_names.get(index);

        pt.unparse(m_pt, wt, text);
    }

    /**
     * Makes the name list match the formula's list one for one. Existing PTName objects are
     * overwritten in place, and slots that are empty after resizing receive clones.
     */
    protected void initializeWithFormula(Formula f)
    {
        int pcount = f.getNameCount();
        m_names.setSize(pcount, false);

        for (int i = 0; i < pcount; i++)
        {
            if (m_names.get(i) == null)
            {
                m_names.setObject(i, (Obj) f.getName(i).clone(getBook().getNullCopyInfo()));
            }
            else
            {
                m_names.get(i).copy(f.getName(i), null);
            }
        }
    }

    /**
     * Looks for the first pivot field whose name compares equal, makes sure a PTName for its cache
     * field exists, and selects it. The entry is marked as an item only when not in fields mode.
     * Returns false, leaving m_names unchanged, if no field matches.
     */
    protected boolean setFieldByName(CharBuffer name)
    {
        int fcount, findex;
        FieldImpl field;
        StringComparator sc = m_pt.getGroup().getStringComparator();

        fcount = m_pt.getFieldCount();

        for (findex = 0; findex < fcount; findex++)
        {
            field = m_pt.getField(findex);

            CharBuffer fname = field.getName();

            if (sc.compare(name.getChars(), name.m_nLength, fname.getChars(),
                    fname.m_nLength, true) == 0)
            {
                CacheField cf = field.getCacheField();

                // Entries are matched by cache field identity, so a field referenced twice shares
                // one PTName.
                int nindex = 0;
                while (nindex < m_names.getSize())
                {
                    if (cf == m_names.get(nindex).getField())
                    {
                        m_currentIndex = nindex;
                        break;
                    }
                    nindex++;
                }

                if (nindex == m_names.getSize())
                {
                    PTName pt = new PTName();

                    pt.setField(field.getCacheField());
                    pt.setIsItem(!isDoingFields());

                    m_currentIndex = nindex;
                    m_names.add(pt);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Registers a reference to the named item of field fnum. Only data items count; a missing or
     * non-data item returns false with nothing added. An existing by-name entry for the same cache
     * field and item is reused, while index-based entries for that field never match here.
     */
    protected boolean setItemInFieldByName(int fnum, CharBuffer name)
    {
        FieldImpl field = m_pt.getField(fnum);
        int findex = field.findItem(name);

        if (findex == -1)
            return false;

        if (!field.getItem(findex).isData())
            return false;

        CacheItem ci = field.getItem(findex).getCacheItem();
        CacheField cf = field.getCacheField();

        PTName pt;
        int nindex = 0;
        while (nindex < m_names.getSize())
        {
            pt = m_names.get(nindex);

            if (pt.getField() == cf && pt.isItemIndex() != true
                    && pt.getItem() == ci)
            {
                m_currentIndex = nindex;
                break;
            }
            nindex++;
        }

        if (nindex == m_names.getSize())
        {
            pt = new PTName();

            pt.setField(cf);
            pt.setIsItem(true);
            pt.setItem(field.getItem(findex).getCacheItem());
            pt.setIsItemIndex(false);
            pt.setIsIndexRelative(false);

            m_currentIndex = nindex;
            m_names.add(pt);
        }

        return true;
    }

    /**
     * Matches only when summaries are enabled. On a match it sets m_summary but adds nothing to
     * m_names.
     */
    protected boolean setSummaryByName(CharBuffer name)
    {
        if (isConsiderSummary())
        {
            int sindex = m_pt.getDataArea().getSummary(name);

            if (sindex != -1)
            {
                m_summary = m_pt.getDataArea().getSummary(sindex);
                return true;
            }
        }

        return false;
    }

    /**
     * Counts how many fields contain an item with this name, stopping at 2 because only "none",
     * "one" or "ambiguous" matter. Each hit appends or selects a PTName, so an ambiguous name
     * still leaves entries behind and m_currentIndex points at the last hit. For example, "East"
     * found in Region and in Zone returns 2.
     */
    protected int setUniqueItemAcrossFields(CharBuffer name)
    {
        int gotone = 0;
        
        if (isLimitItemsToCurrentField())
        {
            int fcount = m_limitFields.getSize();
            int fnum;

            for (fnum = 0; fnum < fcount; fnum++)
            {
                // Limit fields are looked up by their cache field's legacy index, the same index
                // space used by m_pt.getField.
                if (setItemInFieldByName(((FieldImpl) m_limitFields.get(fnum)).getCacheField().getLegacyNewIndex(), name))
                {
                    gotone++;

                    if (gotone > 1)
                        break;
                }
            }

            return gotone;
        }

        int fcount = m_pt.getFieldCount();
        int fnum;

        for (fnum = 0; fnum < fcount; fnum++)
        {
            if (setItemInFieldByName(fnum, name))
            {
                gotone++;

                if (gotone > 1)
                    break;
            }
        }

        return gotone;
    }

    /**
     * Converts a formula result into the value and error slots. A boolean becomes 1.0 or 0.0, and
     * a number is stored as is; both clear the error.
     */
    public void setValue(Value value)
    {
        switch(value.m_eType)
        {
          case 3: // boolean
              m_errorValue = 0;
              m_value = (value.m_nNumber != 0) ? 1.0 : 0.0;
              break;
              
          case 1: // number
              m_errorValue = 0;
              m_value = value.m_nNumber;
              break;
              
          // An error keeps its code in m_errorValue and leaves m_value as it was.
          case 4: // error
              m_errorValue = value.m_nNumber;
              break;
              
          // Every other value type is recorded as error value 3.0.
          default:
              m_errorValue = 3.0;
              break;
        }
    }
    
    /**
     * Reads one pivot reference starting at the parser position. It returns true and sets
     * m_eCurToken on a match. It returns false when the text is not a recognized name, and throws
     * eBadFormula when a reference is malformed.
     */
    public boolean getNextIndexToken(StringParser sp) throws InvalidArgumentException
    {
        // The token ID is reset first, so a failed call reports 0 from getCurrentTokenID.
        m_eCurToken = 0;

        // Saved so that a bad quoted name can rewind the parser to the opening apostrophe before
        // throwing.
        int start = sp.m_nNext;

        // apostrophe-quoted name
        if (sp.getNextWeightWithoutAdvance() == 39)
        {
            sp.advance();

            m_text.clear();

            for (;;)
            {
                short weight = sp.getNextWeight();

                // A weight of 0 means the text ended before the closing apostrophe.
                if (weight == 0)
                {
                    sp.m_nNext = start;
                    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
                }

                // Two apostrophes in a row stand for one literal apostrophe; a single apostrophe
                // ends the name. For example, 'Bob''s' yields Bob's.
                if (weight == 39)
                {
                    if (sp.getNextWeightWithoutAdvance() != 39)
                    {
                        // The quoted name has already been consumed from the parser, so the name
                        // resolver is given an offset of 0 to skip.
                        return (getNextPTFieldItem(sp, 0));
                    }

                    sp.advance();
                }
                else if (m_text.m_nLength > 0xFF)
                {
                    sp.m_nNext = start;
                    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
                }
                
                // The character just consumed is appended, so an escaped pair adds one apostrophe
                // to the name.
                m_text.append(sp.getCharFromOffset(-1));
            }
        }

        return (getNextPTFieldItem(sp));
    }

    /**
     * Reads an unquoted name by peeking at offsets without moving the parser, so a name that
     * resolves to nothing leaves the parser untouched. Names are capped near 255 characters.
     */
    boolean getNextPTFieldItem(StringParser sp) throws InvalidArgumentException
    {
        m_text.clear();

        short theChar = sp.getNextWeightWithoutAdvance();
        WeightTableBase wt = sp.m_wt;
        int offset = 0;

        // a name starts with '_', '\' or a letter (or a digit if numbers count as names)
        if (theChar != 95 && theChar != 92 && !wt.isLetter(theChar))
        {
            // A leading digit is accepted only when numbers are processed as names.
            if (!isProcessNumberAsName() || !wt.isDigit(theChar))
            {
                return false;
            }
        }
        
        m_text.append(sp.getCharFromOffset(offset));
        offset++;
        
        // continues with letters, digits, '_', '.', '\', '?' or combining chars
        for (; (theChar = sp.getWeightFromOffset(offset)) != 0; offset++)
        {
            if (!wt.isLetterOrDigit(theChar) &&
                theChar != 95 &&
                theChar != 46 &&
                theChar != 92 &&
                theChar != 63 &&
                !wt.isCombiningChar(theChar))
                break;

            // Stops at offset 255, so anything longer is cut and the rest stays in the input.
            if (offset >= 0xFF)
                break;

            m_text.append(sp.getCharFromOffset(offset));
        }

        // The offset passed on is the length of the name just peeked, and the parser skips it only
        // if the name resolves.
        return getNextPTFieldItem(sp, offset);
    }

    /**
     * Resolves m_text in a fixed order: first as a field, which needs a bracketed index or item
     * unless in fields mode, then as a summary, then as an item name that exists in exactly one
     * field. Whenever it consumes input, the parser moves past the name.
     */
    private boolean getNextPTFieldItem(StringParser sp, int offset) throws InvalidArgumentException
    {
        WeightTableBase wt = sp.m_wt;
        int findex = 0;

        // field name, followed by [index] or [item] unless doing fields
        if ((isDoingFields() && setFieldByName(m_text)) || (!isDoingFields() && ((findex = m_pt.findField(m_text)) >= 0)))
        {
            // The field name is consumed before checking what follows it, so errors after this
            // point leave the parser after the name.
            sp.skip(offset);

            if (isDoingFields())
            {
                m_eCurToken = 0x0880;
                return true;
            }

            // With a non-empty limit list, naming a field outside the list is an error, not a
            // quiet miss.
            if (isLimitItemsToCurrentField() && m_limitFields.getSize() > 0 &&
                m_limitFields.find(m_pt.getField(findex)) < 0)
            {
                throw new InvalidArgumentException(
                        InvalidArgumentException.eBadFormula);
            }

            // A data-field reference must be followed directly by an opening bracket; a field name
            // on its own is an error outside fields mode.
            short nextWeight = sp.getNextWeight();

            if (nextWeight != 91)
            {
                throw new InvalidArgumentException(
                        InvalidArgumentException.eBadFormula);
            }

            sp.clipWhiteSpace();

            // A leading sign makes the index relative.
            boolean signed = false;
            short theChar = sp.getNextWeightWithoutAdvance();

            if (theChar == 45 || theChar == 43)
            {
                signed = true;
            }

            if (signed || sp.m_wt.isDigit(theChar))
            {
                // clipInt reads an integer bounded to plus or minus 32764 into m_nInt; a missing
                // or out-of-range number fails.
                if (sp.clipInt(-32764, 32764) != true)
                {
                    throw new InvalidArgumentException(
                            InvalidArgumentException.eBadFormula);
                }

                sp.clipWhiteSpace();

                if (sp.clipChar((short) 93) != true)
                {
                    throw new InvalidArgumentException(
                            InvalidArgumentException.eBadFormula);
                }

                int ni = sp.m_nInt;

                // Absolute indexes are written from 1 but stored from 0, so Region[3] stores 2.
                // Signed indexes keep their value, so Region[-1] stores -1 and is marked relative.
                if (signed != true)
                {
                    ni--;
                }

                CacheField cf = m_pt.getField(findex).getCacheField();

                PTName pt;
                int nindex = 0;
                while (nindex < m_names.getSize())
                {
                    pt = m_names.get(nindex);

                    // An existing entry is reused only if field, index kind, relative flag and
                    // index value all match, so Region[1] and Region[+1] stay separate entries.
                    if (cf == pt.getField() && pt.isItemIndex() && (signed == pt.isIndexRelative()) && ni == pt.getItemIndex())
                    {
                        m_currentIndex = nindex;
                        break;
                    }
                    nindex++;
                }

                if (nindex == m_names.getSize())
                {
                    pt = new PTName();

                    pt.setField(cf);
                    // In this branch fields mode is off, so the entry is always marked as an item.
                    pt.setIsItem(!isDoingFields());
                    pt.setIsItemIndex(true);
                    pt.setIsIndexRelative(signed);
                    pt.setItemIndex(ni);

                    m_currentIndex = nindex;
                    m_names.add(pt);
                }

                m_eCurToken = 0x0880;
                return true;
            }
            else if (theChar == 39) // quoted string
            {
                // Points at the opening apostrophe after the bracket; a quoted item left
                // unterminated or too long rewinds the parser to here.
                int start = sp.m_nNext;

                sp.advance();

                m_text.clear();

                for (;;)
                {
                    theChar = sp.getNextWeight();

                    if (theChar == 0)
                    {
                        sp.m_nNext = start;
                        throw new InvalidArgumentException(
                                InvalidArgumentException.eBadFormula);
                    }

                    // Quoted item names use the same doubled-apostrophe rule as quoted field
                    // names.
                    if (theChar == 39)
                    {
                        if (sp.getNextWeightWithoutAdvance() != 39)
                        {
                            // The item must be a data item of the bracketed field, and the closing
                            // bracket (93) must follow, possibly after whitespace.
                            if (setItemInFieldByName(findex, m_text))
                            {
                                sp.clipWhiteSpace();

                                if (sp.clipChar((short) 93) != true)
                                {
                                    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
                                }

                                m_eCurToken = 0x0880;
                                return true;
                            }

                            // A quoted name that is not an item of this field is rejected rather
                            // than tried as some other kind of name.
                            throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
                        }

                        sp.advance();
                    }
                    else if (m_text.m_nLength > 0xFF)
                    {
                        sp.m_nNext = start;
                        throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
                    }

                    m_text.append(sp.getCharFromOffset(-1));
                }
            }
            else // unquoted item name
            {
                // offset now counts item characters from the parser's current position, not from
                // the field name.
                offset = 0;

                theChar = sp.getNextWeightWithoutAdvance();
                // An unquoted item must start with '_', '\' or a letter and runs while no character
                // needs quotes, up to 255 characters; if nothing is read, the item is rejected.
                if (theChar == 95 || theChar == 92 || wt.isLetter(theChar))
                {
                    do
                    {
                        offset++;

                        theChar = sp.getWeightFromOffset(offset);

                    } while (!wt.needsQuotes(theChar) && offset < 0xFF);
                }

                if (offset > 0)
                {
                    // Reads offset characters from the parser's current position and moves the
                    // parser past the item.
                    m_text.init(sp.m_chars, sp.m_nNext, offset);
                    sp.skip(offset);

                    // The unquoted item is consumed before lookup, so a failed lookup throws with
                    // the parser past the item text.
                    if (setItemInFieldByName(findex, m_text))
                    {
                        sp.clipWhiteSpace();

                        if (sp.clipChar((short) 93) != true)
                        {
                            throw new InvalidArgumentException(
                                    InvalidArgumentException.eBadFormula);
                        }

                        m_eCurToken = 0x0880;
                        return true;
                    }
                }

                // Reached when no item characters could be read or the item was not found in the
                // field.
                throw new InvalidArgumentException(
                        InvalidArgumentException.eBadFormula);
            }
        }

        // name
        if (setSummaryByName(m_text))
        {
            // A summary name consumes its text and adds no PTName, so getField falls back to
            // m_summary.
            m_eCurToken = 0x0880;
            sp.skip(offset);
            return true;
        }

        // In fields mode only field or summary names are allowed, so anything else is an error
        // here.
        if (isDoingFields())
        {
            throw new InvalidArgumentException(
                    InvalidArgumentException.eBadFormula);
        }

        // An item name that exists in two or more fields is ambiguous and rejected; qualifying it
        // with a field, as Region[East], avoids this.
        int count = setUniqueItemAcrossFields(m_text);
        if (count > 1)
        {
            throw new InvalidArgumentException(
                    InvalidArgumentException.eBadFormula);
        }
        else if (count == 1)
        {
            // getField returns the field of the single entry just matched, so with limits set this
            // checks that the item's field is in the limit list.
            if (isLimitItemsToCurrentField() && m_limitFields.find(getField()) < 0)
            {
                throw new InvalidArgumentException(
                        InvalidArgumentException.eBadFormula);
            }

            m_eCurToken = 0x0880;
            sp.skip(offset);
            return true;
        }

        // No match: the parser has not moved, and the caller may treat the text some other way.
        return false;
    }
    
    public short getCurrentTokenID() 
    {
        return (m_eCurToken);
    }
    
    /**
     * Splits text into item and summary names, filling m_fields and m_items in pairs and setting
     * at most one m_summary for findBodyEntry. Returns false on an ambiguous or index-based
     * reference, or on text left unresolved. Returns true once the whole text has been consumed.
     */
    protected boolean parseItems(CharBuffer text)
    {
        if (m_fields == null)
            m_fields = new PivotField.Array();

        if (m_items == null)
            m_items = new ItemImpl.Array();

        m_fields.clearContents();
        m_items.clearContents();

        // Cleared so that a summary from an earlier parse cannot carry over.
        m_summary = null;

        // The parser is borrowed from the group and handed back in the finally block on every exit
        // path.
        StringParser sp = m_pt.getGroup().getStringParser(text);
        try
        {
            Parsing:
	            for (;;)
	            {
	                m_text.clear();
	                // The name list is reset for each token, so at most the names from the current
	                // token are present when items are collected below.
	                m_names.clearContents();
	                boolean extracted = false;
	                // A token that throws is retried from here as plain strings.
	                int tokenStart = sp.m_nNext;
	
	                try
	                {
	                    extracted = getNextToken(sp);
	                }
	                catch(InvalidArgumentException e)
	                {
	                    sp.m_nNext = tokenStart;
	                    // a bad token falls back to plain string extraction
	                }
	
	                if (!extracted)
	                {
	                    m_text.clear();
	                    // Words are collected one by one into m_text, keeping the whitespace
	                    // between them, and the growing text is tested after each word. For
	                    // example, "North East Sales" tests "North", then "North East", and so on,
	                    // until a summary or unique item matches.
	                    for (;;)
	                    {
	                        if (extractString(sp) != true)
	                            break;
	
	                        if (m_text.m_nLength <= 0)
	                            break;
	
	                        // Only the first summary name found this way is accepted; once
	                        // m_summary is set, later words are tried only as items.
	                        if (m_summary == null && setSummaryByName(m_text))
	                            continue Parsing;
	
	                        int count = setUniqueItemAcrossFields(m_text);
	
	                        // With exactly one match, m_names holds a single entry because it was
	                        // cleared at the start of the token and misses add nothing.
	                        if (count == 1)
	                        {
	                            PTName pt = m_names.get(0);
		                        FieldImpl field = m_pt.getField(pt.getField().getLegacyNewIndex());
	
	                            m_fields.add(field);
	                            m_items.add(field.getIndirectItem(pt.getItem().getLegacyNewIndex()));
	
	                            continue Parsing;
	                        }
	                        if (count > 1)
	                            return false;
	                    }
	
	                    // Reached when a word could not be extracted, as at an apostrophe, a
	                    // bracket or the end of the text. Leftover unmatched words or unread input
	                    // mean failure.
	                    if (m_text.m_nLength != 0 || sp.getWeightFromOffset(0) != 0)
	                        return false;
	
	                    return true; // parse finished
	                }
	                // A token that matched a summary leaves m_names empty, so no field and item
	                // pair is added.
	                if (m_names.getSize() != 0)
	                {
	                    PTName pt = m_names.get(m_currentIndex);
	                    // Index-based references such as Region[2] have no fixed item, so they
	                    // cannot be used for a body lookup.
	                    if (pt.isItemIndex())
	                    {
	                        return false;
	                    }
	                    FieldImpl field = m_pt.getField(pt.getField().getLegacyNewIndex());
	                    m_fields.add(field);
	                    m_items.add(field.getIndirectItem(pt.getItem().getLegacyNewIndex()));
	                }
	            }
        }
        finally
        {
            m_pt.getGroup().release(sp);
        }
    }

    /**
     * Skips whitespace, then tries one pivot reference. It returns false with the parser rewound
     * when nothing matched, so the caller can fall back to plain strings.
     */
    private boolean getNextToken(StringParser sp) throws InvalidArgumentException
    {
        int start = sp.m_nNext;

        sp.clipWhiteSpace();

        // Text starting with the hash character (35) is tried as a name only in number-as-name
        // mode, and there it must match or the parser is rewound and an error thrown. Otherwise it
        // is left for string extraction.
        if (sp.getNextWeightWithoutAdvance() == 35)
        {
            if (isProcessNumberAsName())
            {
                if (getNextPTFieldItem(sp))
                {
                    return true;
                }
                sp.m_nNext = start;
                throw new InvalidArgumentException(
                        InvalidArgumentException.eBadFormula);
            }
            return false; // don't process #
        }

        if (getNextIndexToken(sp))
        {
            return true;
        }

        // Undoes the whitespace skip as well, so the caller sees the text unchanged.
        sp.m_nNext = start;
        return false;
    }

    /**
     * Appends the next word to m_text and reports whether anything was appended.
     */
    private boolean extractString(StringParser sp)
    {
        short theChar;

        CharBuffer text = m_text;

        boolean extracted = false;

        // Leading whitespace is dropped only for the first word; for later words it is copied in,
        // so multi-word names keep their spacing.
        if (text.m_nLength == 0)
        {
            sp.clipWhiteSpace();
        }

        while (sp.isWhiteSpaceAtOffset(0))
        {
            m_text.append(sp.getNextChar());
            extracted = true;
        }

        // A word runs until whitespace or the end of the text. An apostrophe or opening bracket
        // (91) inside it returns false even if some characters were already appended, which makes
        // parseItems fail on the leftover text.
        while (!sp.isWhiteSpaceAtOffset(0))
        {
            theChar = sp.getNextWeightWithoutAdvance();

            if (theChar == 0)
                break;

            // apostrophe or '[' cannot be part of a plain string
            if (theChar == 39 ||
                theChar == 91)
            {
                return false;
            }

            m_text.append(sp.getNextChar());
            extracted = true;
        }
        return extracted;
    }

    /**
     * Expects parseItems to have filled the summary and the field and item lists; the summary is
     * cast to Summary and may be null.
     */
    protected Value findBodyEntry()
    {
        return m_pt.findBodyEntry((Summary) m_summary, m_fields, m_items);
    }

}
