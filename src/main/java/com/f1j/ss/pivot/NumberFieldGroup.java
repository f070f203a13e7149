/*
 * Groups the numeric items of a pivot cache field into fixed-width ranges and assigns each record
 * to one of them. The ranges are labelled "<start", then "a-b" for each step of the increment,
 * then ">end". resetEntries2 checks the field and the bounds and, when asked, takes the default
 * bounds from the item minimum and maximum. It then builds the labels through the field's
 * labelFactory, either from scratch or by reusing the old labels when the start moves by a whole
 * number of increments. finishRead and findDerivedItem rely on the label order: index 0 is "<",
 * the last index is ">", and index k in between is the k-th range.
 */
package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * Holds the range bounds; the step width comes from the inherited getIncrement.
 */
public class NumberFieldGroup extends LabelFieldGroup
{
    /**
     * Lower bound: values below it get the "<" label, and it is also the start of the first range.
     */
    private double m_initialValue;
    /**
     * Upper bound: values above it get the ">" label, while a value equal to it falls in the last
     * range.
     */
    private double m_finalValue;
    
    public NumberFieldGroup(CacheField p_field, int p_numItems, int p_numRecords)
    {
        // Passes null as the superclass's second argument and flags the field as a label field
        // group; ungroup clears that flag.
        super(p_field, null, p_numItems, p_numRecords);
        getField().setIsLabelFieldGroup(true);
    }
    
    public Mutable sharedNewInstance(CopyInfo p_copyInfo)
    {
        // The copy is bound to the destination copy of the field and sized from this group's label
        // count and the cache's record count; sharedCopy then fills in the bounds.
        return new NumberFieldGroup((CacheField) getField().getDstCopy(p_copyInfo),
                                            getNumDerivedItems(),
                                            getField().getCache().getNumRecords());
    }
    
    public void sharedCopy(Const p_src, CopyInfo p_copyInfo)
    {
        NumberFieldGroup src = (NumberFieldGroup) p_src;
        m_initialValue = src.m_initialValue;
        m_finalValue = src.m_finalValue;
        super.sharedCopy(p_src, p_copyInfo);
    }
    
    public final double getInitialValue()
    {
        return m_initialValue;
    }
    
    public void setInitialValue(double p_initial)
    {
        m_initialValue = p_initial;
    }
    
    public final double getFinalValue()
    {
        return m_finalValue;
    }
    
    public void setFinalValue(double p_final)
    {
        m_finalValue = p_final;
    }
    
    protected CacheItem findDerivedItem(Value p_item, Group p_group)
    {
        // A value that is not a number has no range, so it maps to no label.
        if(!p_item.isNumber())
            return null;
        
        // use the numeric value instead of text
        return getDerivedItemFromValue(p_item.m_nNumber);
    }
    
    private void appendNum(CharBuffer p_buf, double p_num)
    {
        // Whole numbers that fit in an int print with no decimal part, e.g. 20.0 as "20";
        // fractional or out-of-range values go through the cache group's append with its locale
        // decimal separator.
        if(Math.IEEEremainder(p_num, 1.0) == 0.0 && p_num <= Integer.MAX_VALUE && p_num >= Integer.MIN_VALUE)
            p_buf.append(String.valueOf((int) p_num));
        else
            getField().getCache().getGroup().append(p_num, p_buf,
                                           getField().getCache().getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
    }
    
    /**
     * Left empty; the labels are rebuilt in resetEntries2.
     */
    protected void resetEntries(boolean p_direct) throws DataConflictException
    {
    }
    
    protected void resetEntries2(boolean p_direct) throws DataConflictException
    {
        // Ranges are built only when the items are plain numbers; any date or string item turns
        // grouping off here instead of raising an error.
        if(!(getField().hasDoubleButNoDate() && !getField().hasDate() && !getField().hasString()) ) {
            ungroup();
            return;
        }
        
        double old1st = getInitialValue();
        double oldLast = getFinalValue();
        // Both start at the opposite extremes so the first item replaces them; with no items, a
        // default start stays at Double.MAX_VALUE and a default end at -Double.MAX_VALUE, which
        // then fails the start-after-end check below.
        double first = Double.MAX_VALUE;
        double last = -Double.MAX_VALUE;
        if(useDefaultInitialValue() || useDefaultFinalValue()) {
            for(int item = 0, count = getField().getNumItems(); item < count; item++) {
                double val = getField().getItem(item).getValueAsDouble();
                if(val < first)
                    first = val;
                if(val > last)
                    last = val;
            }
        }
        if(useDefaultInitialValue())
            setInitialValue(first);
        if(useDefaultFinalValue())
            setFinalValue(last);
        // A direct rebuild clears all labels; otherwise the existing labels are only marked
        // unused, so the loops below can reuse them by index before compactLabels runs.
        if(p_direct)
            clearLabels();
        else
            markLabelsUnused();
        
        double increment = getIncrement();
        double initial = getInitialValue();
        last = getFinalValue();
        if(initial > last) {
            ungroup();
            throw new DataConflictException(DataConflictException.eEndingLessThanStart);
        }
        // Written as a negated test so that NaN is rejected along with zero and negative
        // increments.
        if(!(increment > 0)) {
            ungroup();
            throw new DataConflictException(DataConflictException.eIncrementNotPositive);
        }
        // One label per step plus "<", ">" and one more; e.g. start 0, end 100, increment 10 gives
        // 10 + 3 = 13, checked against the 32500 cap before any allocation.
        int labels = (int) ((last - initial) / increment) + 3;
        if(labels > 32500) {
            ungroup();
            throw new DataConflictException(DataConflictException.eTooManyItems);
        }
        
        preallocLabelsSize(labels);
        
        CharBuffer text = new CharBuffer();
        // Index -1 creates a new "<" label; 0 reuses the old first one.
        text.append('<');
        appendNum(text, getInitialValue());
        getField().labelFactory(text, p_direct ? -1 : 0, true);
        // Index that the closing ">" label will reuse: the last existing label, or -1 for a new
        // one.
        int oldNewIndex = p_direct ? -1 : getNumDerivedItems() - 1;
        // existing labels can only be reused when the start moved by a multiple of the increment
        if(!p_direct && ((int) initial - (int) old1st) % getIncrement() != 0.0) {
            // Example: with increment 10, an old start of 0 and a new start of 25 leave a
            // remainder of 5, so every label is built new.
            p_direct = true;
            compactLabels();
            oldNewIndex = -1;
        }
        
        double cur1st = initial;
        int insPos = 1;
        if(!p_direct) {
            int labelIndex = 1;
            // New ranges that lie before the old start take indexes 1, 2, and so on. Each start is
            // computed as initial plus n times the increment, not by repeated adding, so rounding
            // does not build up. The 0.99999999999999 factor keeps a range from starting at the
            // end value because of rounding.
            for(; cur1st < old1st && cur1st < .99999999999999 * last; cur1st = initial + insPos++ * increment) {
                double curFinal = initial + insPos * increment;
                text.clear();
                appendNum(text, cur1st);
                text.append('-');
                // With integer data and a whole-number increment, each range ends one below the
                // next start, e.g. "0-9" then "10-19". The range that ends at the end value keeps
                // it, e.g. "90-100".
                if(getField().allDoublesAreIntegers() && Math.IEEEremainder(increment, 1.0) == 0.0)
                    if(curFinal < .99999999999999 * last || curFinal > 1.00000000000001 * last)
                        curFinal -= 1;
                appendNum(text, curFinal);
                getField().labelFactory(text, labelIndex++, false);
            }
            
            // If the ranges now start after the old start, the old labels for the skipped steps
            // are passed over. Past the old end nothing overlaps, and labelIndex -1 skips the
            // reuse loop.
            if(cur1st > old1st) {
                if(cur1st > oldLast)
                    labelIndex = -1;
                else
                    labelIndex += (int) ((cur1st - old1st) / increment);
            }
            
            if(labelIndex > 0 && cur1st < .99999999999999 * last) {
                // Ranges inside the old span reuse the old labels in order. When the end has
                // moved, the loop stops at the range that reaches either end, and that range and
                // the later ones are built new below.
                for(; cur1st < oldLast && cur1st <= last; cur1st = initial + insPos++ * increment) {
                    double curFinal = initial + insPos * increment;
                    if((curFinal >= last || curFinal >= oldLast) && last != oldLast)
                        break;
                    text.clear();
                    appendNum(text, cur1st);
                    text.append('-');
                    if(getField().allDoublesAreIntegers() && Math.IEEEremainder(increment, 1.0) == 0.0)
                        if(curFinal < .99999999999999 * last || curFinal > 1.00000000000001 * last)
                            curFinal -= 1;
                    appendNum(text, curFinal);
                    getField().labelFactory(text, labelIndex++, true);
                }
            }
            // The ">" label is reused only when the end is unchanged.
            oldNewIndex = last == oldLast ? getNumDerivedItems() - 1 : -1;
        }
        
        // The remaining ranges get new labels, and in a direct rebuild that is every range. On
        // exit, cur1st is the first start at or past the end, e.g. 100 for start 0, end 100,
        // increment 10, and it becomes the ">" text.
        for(; cur1st < .99999999999999 * last; cur1st = initial + insPos++ * increment) {
            double curFinal = initial + insPos * increment;
            
            text.clear();
            appendNum(text, cur1st);
            text.append('-');
            if(getField().allDoublesAreIntegers() && Math.IEEEremainder(increment, 1.0) == 0.0)
                if(curFinal < .99999999999999 * last || curFinal > 1.00000000000001 * last)
                    curFinal -= 1;
            appendNum(text, curFinal);
            getField().labelFactory(text, -1, false);
        }
        
        text.clear();
        text.append('>');
        appendNum(text, cur1st);
        getField().labelFactory(text, oldNewIndex, true);
        
        // A direct rebuild ticks the field's clear-items counter, while a reusing rebuild compacts
        // the labels; the field's finishRead runs after either.
        if(p_direct)
            getField().tickClearItemsCounter();
        else
            compactLabels();
        getField().finishRead();
    }

    /**
     * move values into recordLabelItems for faster access
     */
    protected void finishRead()
    {
        // Each record's label is computed once here from its base record's numeric value and
        // stored per record.
        int recs = getField().getCache().getNumRecords();
        
        // label all records
        setRecordLabelsSize(recs);
        for(int rec = 0; rec < recs; rec++) {
            setRecordLabel(rec, getDerivedItemFromValue(getBaseRecord(rec).getValueAsDouble()));
        }
    }
    protected CacheItem getDerivedItemFromValue(double p_num)
    {
        // Example with start 0, end 100, increment 10: -5 gets label 0 ("<"); 25 gives a quotient
        // of 2.5, truncated to 2, so label 3 ("20-29"); 100 gets the label just before ">"; 101
        // gets ">".
        if(p_num < getInitialValue())
            return getDerivedItem(0);
        else if(p_num > getFinalValue())
            return getDerivedItem(getNumDerivedItems()-1);
        else if(p_num == getFinalValue())
            return getDerivedItem(getNumDerivedItems()-2);
        else
            return getDerivedItem(1 + (int) com.f1j.math.Math.fudgeSlow((p_num - getInitialValue()) / getIncrement(), 14));
    }
    
    /**
     * Turn off grouping
     */
    protected void ungroup()
    {
        (isBase() ? getField() : getBase()).tickClearItemsCounter();
        // After the counter tick, the field is unflagged as a label field group and detached from
        // any group.
        getField().setIsLabelFieldGroup(false);
        getField().setGroup(null);
    }
}
