package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.StringComparator;
import com.f1j.util.Value;

/**
 * TextFieldGroup is a FieldGroup that is made of TextValues.
 * 
 * @hidden
 */
public class TextFieldGroup extends FieldGroup {

	/**
	 * Maps each base item index to the index of the derived item that holds it. It is rebuilt by
	 * resetEntries2, taken by copies (an undo puts a copy back) and is not serialized.
	 */
	private transient int[]			m_indexList;

	/**
	 * Creates a GroupField describes a collection of the <code>derivedGroupField</code> based
	 * on the items in the field's <code>baseField</code> that contains a TextValue.
	 * 
	 * @param derivedGroupField
	 *            Field based on the grouped Fields.
	 * @param baseField
	 *            Field that provides the base items
	 */
	TextFieldGroup(CacheField derivedGroupField, CacheField baseField) {
		super(derivedGroupField, baseField);
	}

	@Override
	public Mutable sharedNewInstance(CopyInfo ci) {
		return new TextFieldGroup((CacheField) getField().getDstCopy(ci), (CacheField) getBase().getDstCopy(ci));
	}

	@Override
	public void sharedCopy(Const src, CopyInfo ci) {
		super.sharedCopy(src, ci);
		m_indexList = ((TextFieldGroup) src).m_indexList;
	}

	@Override
	protected CacheItem getBaseItem(int index) {
		return getBase().getItem(index);
	}

	@Override
	protected CacheItem getBaseRecord(int recNum) {
		return getBase().getRecord(recNum);
	}

	@Override
	protected int getNumBaseItems() {
		return getBase().getNumItems();
	}

	@Override
	protected CacheItem getDerivedItem(int index) {
		return getField().getItem(index);
	}

	@Override
	protected CacheItem getDerivedRecord(int recNum) {
		return getField().getRecord(recNum);
	}

	@Override
	protected int getNumDerivedItems() {
		return getField().getNumItems();
	}

	@Override
	protected void setIndexes(int[] indexes) {
		m_indexList = indexes;
	}

	@Override
	protected int[] getIndexes() {
		return m_indexList;
	}

	@Override
	protected CacheItem findDerivedItem(Value value, Group bk) {
		// Text groups never find a derived item from a value. This always returns null.
		return null;
	}

	@Override
	protected void finishRead() {
		int relatedFieldIndex;

		CacheField derivedField = getField();

		// normal processing
		relatedFieldIndex = getRelatedGroupFieldIndex();
		// A related index of 0 or less means the group has no parent group.
		if (relatedFieldIndex > 0) {
			// get related field
			CacheField relatedField = derivedField.getCache().getField(relatedFieldIndex);

			setRelated(relatedField);
			setParent(relatedField);
			relatedField.getFieldGroup().setChild(derivedField);
		}

		// work out which base item to use for each derived item
		CacheField baseField = getBase();
		int numBaseItems = baseField.getNumBaseItems();
		for (int i = 0; i < numBaseItems; i++) {
			// Derived items that are group strings collect the base items mapped to them. Other
			// derived items stand alone.
			CacheItem derivedItem = derivedField.getItem(m_indexList[i]);

			if (derivedItem instanceof CacheGroupString) {
				CacheItem baseItem;
				baseItem = baseField.getItem(i);
				((CacheGroupString) derivedItem).addItem(baseItem);
			}
		}

		// build up the correct list of records
		int numBaseRecords = derivedField.getCache().getNumRecords();
		for (int i = 0; i < numBaseRecords; i++) {
			CacheItem thisBaseRecord = baseField.getRecord(i);
			// Each record follows its base item's index through m_indexList to the matching
			// derived item. Record order is kept.
			int recNum = thisBaseRecord.getLegacyNewIndex();
			CacheItem deRecord = derivedField.getItem(m_indexList[recNum]);
			derivedField.addRecord(deRecord);
		}
	}

	@Override
	protected CharBuffer getGroupItemName() {

		int i = 1;
		int numItems = getField().getNumItems();
		CacheItem item;
		StringComparator stringComparator;
		CharBuffer format;
		CharBuffer name = null;
		CharBuffer itemName = null;
		boolean properIndex = false;

		stringComparator = Locale.getStringComparator(getField().getCache().getGroup());
		format = new CharBuffer(com.f1j.ss.pivot.pvt.Resources.getResources(getField().getCache().getGroup())
				.getString(com.f1j.ss.pivot.pvt.Resources.rscOlapGroupMask));

		// Tries names numbered 1, 2, 3 and so on from the resource pattern until one matches no
		// existing item. Date-time items are left out of the check, and the compare ignores case.
		while (true) {
			properIndex = true;
			name = new CharBuffer(Resources.formatString(format.toString(), Integer.toString(i)));
			// see if the name is unique
			for (int lcv = 0; lcv < numItems; lcv++) {
				item = getField().getItem(lcv);
				if (!(item instanceof CacheDateTime)) {
					itemName = item.getValueAsCharBuffer(getField().getCache().getGroup());
					if (stringComparator.compare(name.m_chars, name.m_nLength, itemName.m_chars, itemName.m_nLength,
							true) == 0) {
						properIndex = false;
						i++;
						break;
					}
				}
			}
			// see if we had a loop and if so, don't do anything more
			if (properIndex) { // we looped through all items without a
				// problem
				break;
			} else {
				continue;
			}
		}

		return name;
	}

	protected void resetEntries(boolean isDateOnlyUpdate) {
		CacheField derivedField = getField();
		CacheField baseField = getBase();
		int numBaseItems = getNumBaseItems();

		for (int lcv = 0; lcv < numBaseItems; lcv++) {
			CacheItem baseItem = baseField.getBaseItem(lcv);
			if (baseItem.isUninitializedIndexFlag()) {
				derivedField.factoryCloneItem(baseItem);
			}
		}
	}

	protected void resetEntries2(boolean isDateOnlyUpdate) {
		int numDerivedItems;
		CacheItem derivedItem;
		CacheField derivedField = getField();
		CacheField baseField = getBase();

		// Every base item index must be written by some derived item. Any entry left unwritten
		// stays 0 and points at derived item 0.
		m_indexList = new int[getBase().getNumBaseItems()];
		numDerivedItems = derivedField.getNumDerivedItems();
		for (short lcv = 0; lcv < numDerivedItems; lcv++) {
			derivedItem = derivedField.getDerivedItem(lcv);

			if (derivedItem instanceof CacheGroupString) {
				CacheGroupString gsItem = (CacheGroupString) derivedItem;
				int numGSBaseItems = gsItem.getItemCount();
				for (int i = 0; i < numGSBaseItems; i++) {
					CacheItem baseItem = gsItem.getItem(i);
					int baseIndex = baseField.findEquivalentItem(baseItem).getLegacyNewIndex();
					m_indexList[baseIndex] = lcv;
				}
			} else {
				int baseIndex = baseField.findEquivalentItem(derivedItem).getLegacyNewIndex();
				m_indexList[baseIndex] = lcv;
			}
		}

		// rebuild the list of records
		derivedField.clearRecords();
		int numSrcRecords = derivedField.getCache().getNumRecords();
		CacheItem baseRecord = null;
		int baseIndex;
		CacheItem derivedRecord;

		for (int i = 0; i < numSrcRecords; i++) {
			baseRecord = baseField.getRecord(i);
			baseIndex = baseRecord.getLegacyNewIndex();
			derivedRecord = derivedField.getItem(m_indexList[baseIndex]);
			derivedField.addRecord(derivedRecord);
		}
	}

	protected void ungroup() {
		CacheField derivedField = getField();

		CacheField childField = getChild();
		// Joins the child to this group's parent so the chain holds without this field. With no
		// parent, a child that is the base field loses its grouping.
		FieldGroup childFG = childField.getFieldGroup();
		CacheField parentField = getParent();
		childFG.setParent(parentField);
		childFG.setRelated(parentField);
		if (parentField != null) {
			parentField.getFieldGroup().setChild(childField);
		} else if (childField == getBase()) {
			childField.setGroup(null);
		}

		derivedField.getCache().removeField(derivedField);
	}
}
