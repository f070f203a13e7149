/*
 * Base grouping for a text cache field, in which base and derived items are the field's own items
 * one to one, and no value maps to a derived item. After reading, it links the field to its
 * related group field as parent. Regrouping is a three-step sequence: resetEntries does nothing,
 * resetEntries2 saves each item's legacy new index before the field resets its indexes, and
 * resetEntries3 writes the saved values back.
 */
package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

public class BaseTextFieldGroup extends FieldGroup {
    /**
     * Filled by resetEntries2 and read by resetEntries3, which assumes the item count has not
     * changed in between. It is transient, so it is not serialized.
     */
    transient int[] m_saveNewIndexes;

    BaseTextFieldGroup(CacheField field) {
        super(field, null);
    }

    @Override
    public Mutable sharedNewInstance(CopyInfo copyInfo) {
        return new BaseTextFieldGroup((CacheField) getField().getDstCopy(copyInfo));
    }

    @Override
    public void sharedCopy(Const src, CopyInfo copyInfo) {
        super.sharedCopy(src, copyInfo);
    }

    @Override
    protected CacheItem getBaseItem(int index) {
        return getField().getItem(index);
    }

    @Override
    protected CacheItem getBaseRecord(int index) {
        return getField().getRecord(index);
    }

    @Override
    protected int getNumBaseItems() {
        return getField().getNumItems();
    }

    @Override
    protected CacheItem getDerivedItem(int index) {
        return getField().getItem(index);
    }

    @Override
    protected CacheItem getDerivedRecord(int index) {
        return getField().getRecord(index);
    }

    @Override
    protected int getNumDerivedItems() {
        return getField().getNumItems();
    }

    @Override
    protected CacheItem findDerivedItem(Value oValue, Group nGroup) {
        // There is no lookup by value, because the derived items are the base items themselves.
        return null;
    }

    @Override
    protected void finishRead() {
        int iRelated = getRelatedGroupFieldIndex();
        // Only a positive index links a related field. That field becomes both related and parent,
        // and this field is registered as the child of its group.
        if (iRelated > 0) {
            CacheField relField = getField().getCache().getField(iRelated);
            setRelated(relField);
            setParent(relField);
            relField.getFieldGroup().setChild(getField());
        }
        // Runs whether or not a related field was linked.
        getField().resetIndexes();
    }

    @Override
    protected void ungroup() {
        // the field's grouping is its group field, which leaves the cache with it
        if (getParent() != null)
            getParent().ungroup(false);
    }

    @Override
    protected void resetEntries(boolean bPreserveProperties) {
    }

    @Override
    protected void resetEntries2(boolean bPreserveProperties) {
        CacheField field = getField();
        int nNumItems = getNumBaseItems();
        this.m_saveNewIndexes = new int[nNumItems];
        // Example: three items with legacy indexes 2, 0 and 1 save [2, 0, 1] here, and whatever
        // resetIndexes does to them, resetEntries3 writes 2, 0 and 1 back.
        for (int i = 0; i < nNumItems; i++) {
            CacheItem item = field.getItem(i);
            this.m_saveNewIndexes[i] = item.getLegacyNewIndex();
        }
        field.resetIndexes();
    }

    @Override
    protected void resetEntries3() {
        CacheField field = getField();
        int nNumItems = getNumBaseItems();
        for (int i = 0; i < nNumItems; i++) {
            // Index i must still name the same item as when it was saved, and resetEntries2 must
            // run first or the array is null.
            field.getItem(i).setLegacyNewIndex(this.m_saveNewIndexes[i]);
        }
    }
}
