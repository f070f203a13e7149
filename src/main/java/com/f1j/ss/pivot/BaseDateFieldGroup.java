/*
 * Keeps the start and end bounds of a date grouping on a cache field as packed longs. The double
 * forms are converted to and from those longs through CacheDateTime, using the cache's group.
 * Regrouping proceeds only when every item of the field is a date; otherwise the grouping is
 * removed.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.ValueFormat;

public class BaseDateFieldGroup extends DateFieldGroup {
    private static final int kDefaultDateFormat = 14;
    /**
     * Both bounds use the packed layout built by the six-argument setters.
     */
    private long m_finalValue;
    private long m_initialValue;

    public BaseDateFieldGroup(CacheField field, int numDerivedItems, int numRecords) {
        super(field, null, numDerivedItems, numRecords);
    }

    @Override
    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        // Bound to the destination copy of the field. The record count comes from the source
        // field's cache.
        return new BaseDateFieldGroup((CacheField) getField().getDstCopy(copyInfo), getNumDerivedItems(), getField().getCache().getNumRecords());
    }

    @Override
    public void sharedCopy(Const src, CopyInfo copyInfo) {
        BaseDateFieldGroup group = (BaseDateFieldGroup) src;
        this.m_initialValue = group.m_initialValue;
        this.m_finalValue = group.m_finalValue;
        super.sharedCopy(src, copyInfo);
    }

    @Override
    public final double getInitialValue() {
        return CacheDateTime.getDoubleFromDateLong(this.m_initialValue);
    }

    @Override
    public final long getInitialValueAsLong() {
        return this.m_initialValue;
    }

    @Override
    public final void setInitialValue(double initialValue) {
        this.m_initialValue = CacheDateTime.getDateLongFromDouble(getField().getCache().getGroup(), initialValue);
    }

    @Override
    public final void setInitialValue(int year, int month, int day, int hour, int minute, int second) {
        // Packs second into bits 0-7, minute into 8-15, hour into 16-23 and day into 24-31. The
        // upper word holds month in its low 16 bits and year in its high 16 bits. For example, day
        // 1, hour 2, minute 3 and second 4 give a lower word of 0x01020304.
        this.m_initialValue = second + (minute << 8) + (hour << 16) + (day << 24) + ((long) (month + (year << 16)) << 32);
    }

    @Override
    public final double getFinalValue() {
        return CacheDateTime.getDoubleFromDateLong(this.m_finalValue);
    }

    @Override
    public final long getFinalValueAsLong() {
        return this.m_finalValue;
    }

    @Override
    public final void setFinalValue(double finalValue) {
        this.m_finalValue = CacheDateTime.getDateLongFromDouble(getField().getCache().getGroup(), finalValue);
    }

    @Override
    public final void setFinalValue(int year, int month, int day, int hour, int minute, int second) {
        this.m_finalValue = second + (minute << 8) + (hour << 16) + (day << 24) + ((long) (month + (year << 16)) << 32);
    }

    @Override
    protected void resetEntries(boolean isInitialized) throws DataConflictException {
        // Non-date items make the date grouping inapplicable, so the group is dissolved instead of
        // rebuilt.
        if (getField().allItemsAreDates()) {
            super.resetEntries(isInitialized);
        } else {
            ungroup();
        }
    }

    @Override
    protected ValueFormat getValueFormat(BookImpl book) {
        // Uses the literal 14, the same value as kDefaultDateFormat, for every book.
        return book.getValueFormat(14);
    }
}
