/*
 * Holds one pivot name, which refers to a whole field, to a field item by name, or to an item by
 * position (optionally relative), together with a saved value or error code. The name is stored as
 * indexes, and finishRead resolves them to the field and item of a given cache. unparse turns it
 * back into text using the pivot range's current field and item names, or writes an error token
 * when the name is in error. sharedCopy maps the resolved references onto the destination copy,
 * and Array is the typed container for these names.
 */
package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.Value;
import com.f1j.util.WeightTable;

public class PTName extends SharedIndexObj
{
    private int m_fieldIndex; // saved field index
    private int m_currentItemIndex; // saved item or index index
    private double m_value;   // saved value
    private double m_errorValue; // saved error value
    private boolean m_errName; // true when error name
    private boolean m_isItem; // true when referencing an item of a field
    private boolean m_isItemIndex; // true when referencing an item of a field by number (no item)
    private int m_itemIndex; // saved index of item
    private boolean m_isIndexRelative; // true when index of item is relative
    private CacheField m_field; // Field of item or index
    private CacheItem m_item;  // Item of field
    
    /**
     * Typed index array: setObjects keeps a PTName[] alias of the stored objects so that get can
     * index it without a cast.
     */
    public static class Array extends IndexArray
    {
        private PTName[] m_names; // pointer to data

        public Array()
        {
            super(PTName.class);
        }
        
        protected Mutable sharedNewInstance(CopyInfo p_copyInfo)
        {
            return new PTName.Array();
        }
        
        void resetIndexes()
        { setNewIndexToIdentity(); }
        protected void setObjects(Object[] p_objs)
        {
            super.setObjects(p_objs);
            m_names = (PTName[]) p_objs;
        }
        protected PTName get(int p_index)
        { return m_names[p_index]; }
    }

    public boolean isNameError()
    {
        return m_errName;
    }
    
    public void setNameError(boolean p_errName)
    {
        m_errName = p_errName;
    }
    
    protected CacheField getField()
    {
        return m_field;
    }
    
    protected void setField(CacheField p_field)
    {
        m_field = p_field;
    }
    
    protected int getFieldIndex()
    {
        return m_fieldIndex;
    }
    
    protected void setFieldIndex(int p_fieldIndex)
    {
        m_fieldIndex = p_fieldIndex;
    }
    
    protected boolean isItem()
    {
        return m_isItem;
    }
    
    protected void setIsItem(boolean p_isItem)
    {
        m_isItem = p_isItem;
    }
    
    protected boolean isItemIndex()
    {
        return m_isItemIndex;
    }
    
    protected void setIsItemIndex(boolean p_isItemIndex)
    {
        m_isItemIndex = p_isItemIndex;
    }
    
    protected CacheItem getItem()
    {
        return m_item;
    }
    
    protected void setItem(CacheItem p_item)
    {
        m_item = p_item;
    }
    
    protected int getItemIndex()
    {
        return m_itemIndex;
    }
    
    protected void setItemIndex(int p_itemIndex)
    {
        m_itemIndex = p_itemIndex;
    }
    
    protected boolean isIndexRelative()
    {
        return m_isIndexRelative;
    }
    
    protected void setIsIndexRelative(boolean p_isIndexRelative)
    {
        m_isIndexRelative = p_isIndexRelative;
    }
    
    protected int getCurrentItemIndex()
    {
        return m_currentItemIndex;
    }
    
    protected void setCurrentItemIndex(int p_currentItemIndex)
    {
        m_currentItemIndex = p_currentItemIndex;
    }
    
    public double getValue()
    {
        return m_value;
    }
    
    protected void setValue(double p_value)
    {
        m_value = p_value;
        // Storing a value clears any saved error code, so setErrorValue must come after setValue
        // for the error to hold.
        m_errorValue = 0;
    }
    
    public double getErrorValue()
    {
        return m_errorValue;
    }
    
    protected void setErrorValue(double p_errorValue)
    {
        m_errorValue = p_errorValue;
    }
    
    // Mutable interface
    public Mutable sharedNewInstance(CopyInfo p_copyInfo)
    {
        // Returns an empty name; sharedCopy supplies all of its state.
        return new PTName();
    }
    
    public void sharedCopy(Const p_src, CopyInfo p_copyInfo)
    {
        PTName src = (PTName) p_src;
        
        m_errName = src.m_errName;
        m_isItem = src.m_isItem;
        m_isItemIndex = src.m_isItemIndex;
        m_itemIndex = src.m_itemIndex;
        m_isIndexRelative = src.m_isIndexRelative;
        m_fieldIndex = src.m_fieldIndex;
        m_currentItemIndex = src.m_currentItemIndex;
        m_value = src.m_value;
        m_errorValue = src.m_errorValue;
        
        // call base class
        super.sharedCopy(p_src, p_copyInfo);
        
        m_field = (src.m_field == null ? null : (CacheField) src.m_field.getDstCopy(p_copyInfo));
        
        m_item = (src.m_item == null ? null : (CacheItem) src.m_item.getDstCopy(p_copyInfo));
    }
    
    /**
     * Drops the field and item and resets the kind flags and the error flag; the saved indexes,
     * value and error value are kept.
     */
    protected void clearReferences()
    {
        m_errName = false;
        m_field = null;
        m_isItem = false;
        m_isItemIndex = false;
        m_item = null;
        m_isIndexRelative = false;
    }
    
    protected void finishRead(CacheImpl p_context)
    {
        // getFieldIndex() must be valid in p_context. An item is resolved only when it is
        // referenced by name, not by number. A name in error (a deleted field's) names nothing.
        if(m_errName)
            return;
        // When the item is referenced by name, m_itemIndex is its position within this resolved
        // field.
        m_field = p_context.getField(getFieldIndex());
        if(isItem() && !isItemIndex())
            setItem(m_field.getItem(getItemIndex()));
    }
    
    protected void getValue(Value p_val)
    {
        // An error name yields error code 4 whatever the saved value is; otherwise a nonzero saved
        // error code, cast to int, takes precedence over the number.
        if(m_errName)
            p_val.setError((short) 4);
        else if(m_errorValue != 0)
            p_val.setError((int) m_errorValue);
        else
            p_val.setValue(m_value);
    }
    
    protected void unparse(PivotRangeImpl p_range, WeightTable p_weightTable, CharBuffer p_result)
    {
        p_result.clear();
        if(m_errName){
            // An error name is written only as the error token for code 5, in the group's UI
            // locale.
            p_result.append(Value.getValueErrorToken((short) 5,
                                                     p_range.getGroup(),
                                                     p_range.getGroup().getBasicLocaleInfo().m_lcidUI));
            return;
        }
        
        // Names come from the range's field at the cached field's legacy new index, so the text
        // shows the range's current name; m_field must already be set.
        FieldImpl curField = p_range.getField(m_field.getLegacyNewIndex());
        CharBuffer fldName = curField.getName();
        if(!isItem()){ // use field name
            // A field name is quoted when the weight table says it needs quotes or when its first
            // character is not a letter, e.g. a name that starts with a digit.
            boolean mustQuote = p_weightTable.needsQuotes(fldName) || !p_weightTable.isLetter(p_weightTable.getParseWeight(fldName.charAt(0)));
            if(mustQuote)
                p_result.append('\'');
            p_result.concat3dPart(p_weightTable, fldName, mustQuote);
            if(mustQuote)
                p_result.append('\'');
        } else { // use item name
            CharBuffer itemName = null;
            boolean itemIsUniqueAcrossFields = false;
            if(!isItemIndex()){
                // get item name for this item
                itemName = (curField.getIndirectItem(getItem().getLegacyNewIndex())).getName();
                
                // is item name unique?
                for(int f = 0; f < p_range.getFieldCount(); f++){
                    FieldImpl field = p_range.getField(f);
                    if(field != curField)
                        if(field.findItem(itemName) != -1) { // use field[item]
                            itemIsUniqueAcrossFields = true;
                            break;
                        }
                }
                if(!itemIsUniqueAcrossFields) { // use just item name
                    // A bare item name is always quoted.
                    boolean mustQuote = true; // quote item name, may have spaces
                    p_result.append('\'');
                    p_result.concat3dPart(p_weightTable, itemName, mustQuote);
                    p_result.append('\''); // close '
                    return;
                }
            }
            // use field[item]
            boolean mustQuote = p_weightTable.needsQuotes(fldName) || !p_weightTable.isLetter(p_weightTable.getParseWeight(fldName.charAt(0)));
            if(mustQuote)
                p_result.append('\'');
            p_result.concat3dPart(p_weightTable, fldName, mustQuote);
            if(mustQuote)
                p_result.append('\''); // close '
            
            p_result.append('[');
            
            if(!isItemIndex()) { // append text name
                mustQuote = p_weightTable.needsQuotes(itemName)
                    || !p_weightTable.isLetter(p_weightTable.getParseWeight(itemName.charAt(0)));
                if(mustQuote)
                    p_result.append('\'');
                p_result.concat3dPart(p_weightTable, itemName, mustQuote);
                if(mustQuote)
                    p_result.append('\''); // close '
            } else { // append index number
                // Positional items are written 1-based, and a relative non-negative index gets a
                // leading '+': relative index 0 becomes [+1] and absolute index 2 becomes [3].
                if(isIndexRelative() && m_itemIndex >= 0)
                    p_result.append('+');
                p_range.getGroup().append(1 + m_itemIndex, p_result, p_range.getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
            }
            p_result.append(']');
        }
    }
}
