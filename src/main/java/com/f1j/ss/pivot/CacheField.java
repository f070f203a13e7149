package com.f1j.ss.pivot;

import com.f1j.ss.CalcFormula;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.EventSource;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PropertyVetoException;
import com.f1j.util.MediatedListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.ValueFormat;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A field of a pivot cache. It keeps the distinct values of the field (its items) and, for
 * every record of the cache, the item of that record. A grouped field has a FieldGroup: its items
 * are then the groups (derived items) of the items of a base field. The flags describe the values
 * the way the cache records of the file do.
 */
public class CacheField extends SharedIndexObj implements AbstractField, EventSource
{
	private final CacheImpl m_cache;
	private CharBuffer m_name;
	private final CacheItem.Array m_items = new CacheItem.Array();
	/**
	 * Slots 0 to m_numRecords - 1 hold the record items. The rest of the array is spare capacity
	 * and holds null.
	 */
	private CacheItem[] m_records = new CacheItem[0];
	private int m_numRecords;
	private FieldGroup m_group;
	private ValueFormat m_valueFormat;
	private boolean m_isDeleted;

	/**
	 * Counts the times the items were thrown away, so pivot fields know when to rebuild theirs.
	 */
	private int m_clearItemsCounter;

	private boolean m_dataFollowsField;
	private boolean m_dataIsWithIndices;
	private boolean m_hasAreaRestrictions;
	private boolean m_hasRelatedGroupField;
	private boolean m_isLabelFieldGroup;
	private boolean m_hasDoubleButNoDate;
	/**
	 * The all flags start true and the has flags false, so an empty field counts as all strings,
	 * all dates and all integers.
	 */
	private boolean m_allDoublesAreIntegers = true;
	private boolean m_hasString;
	private boolean m_allItemsAreStrings = true;
	private boolean m_useLongIndex;
	private boolean m_allItemsAreDates = true;
	private boolean m_hasDate;
	private boolean m_isInnerTextGroup;
	private boolean m_isCalculatedField;
	private boolean m_useAlternateBifStorage;

	private final transient ListenerList m_listeners = new ListenerList();

	/*-------------------------------------------------------------------------
	 *	Listener
	 *-----------------------------------------------------------------------*/

	/**
	 * Asked before changes that the pivot fields built on the cache field may veto.
	 */
	public static interface Listener extends EventListener
	{
		/** A calculated item is about to be added to the field. */
		public void onAddCalcItemEvent() throws F1PropertyVetoException;

		/** The field is about to switch to the alternate BIF storage of its values. */
		public void onAlternateBifValueStorageEvent() throws F1PropertyVetoException;
	}

	/**
	 * The class is resolved on first use and kept. Two threads racing here only repeat the same
	 * lookup.
	 */
	static Class listenerClass;

	/**
	 * A listener's veto is kept in the event and thrown once every listener has been asked.
	 */
	private abstract static class Event extends EventObject
	{
		/**
		 * Only the first veto is kept; later ones are dropped.
		 */
		F1PropertyVetoException m_veto;

		Event(CacheField field)
		{
			super(field);
		}

		void notify(Listener listener)
		{
			// A veto is caught so that the remaining listeners are still asked.
			try
			{
				ask(listener);
			}
			catch (F1PropertyVetoException e)
			{
				if (m_veto == null)
					m_veto = e;
			}
		}

		protected abstract void ask(Listener listener) throws F1PropertyVetoException;
	}

	private static class ListenerList extends MediatedListenerList
	{
		ListenerList()
		{
			// The listener class is resolved by name once and shared by all lists.
			super(listenerClass == null ? listenerClass = classForName("com.f1j.ss.pivot.CacheField$Listener") : listenerClass);
		}

		protected void notifyListener(EventListener listener, EventObject event)
		{
			((Event) event).notify((Listener) listener);
		}
	}

	public MediatedListenerList getListenerList()
	{
		return m_listeners;
	}

	private void ask(Event event) throws F1Exception
	{
		m_listeners.notifyAll(event);
		// The first veto is thrown only after every listener has run. A caller that acts after ask
		// therefore makes no change on a veto.
		if (event.m_veto != null)
			throw event.m_veto;
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// The checked exception becomes an Error, so callers such as the ListenerList
			// constructor need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/*-------------------------------------------------------------------------
	 *	Construction and copy
	 *-----------------------------------------------------------------------*/

	protected CacheField(CacheImpl cache)
	{
		m_cache = cache;
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		// A calculated field must copy as a CalcField. Both kinds are built on the destination
		// copy of this field's cache.
		return isCalculatedField() ? new CalcField((CacheImpl) m_cache.getDstCopy(copyInfo))
			: new CacheField((CacheImpl) m_cache.getDstCopy(copyInfo));
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		CacheField field = (CacheField) src;
		m_name = field.m_name == null ? null : new CharBuffer(field.m_name);
		m_isDeleted = field.m_isDeleted;
		m_clearItemsCounter = field.m_clearItemsCounter;
		m_dataFollowsField = field.m_dataFollowsField;
		m_dataIsWithIndices = field.m_dataIsWithIndices;
		m_hasAreaRestrictions = field.m_hasAreaRestrictions;
		m_hasRelatedGroupField = field.m_hasRelatedGroupField;
		m_isLabelFieldGroup = field.m_isLabelFieldGroup;
		m_hasDoubleButNoDate = field.m_hasDoubleButNoDate;
		m_allDoublesAreIntegers = field.m_allDoublesAreIntegers;
		m_hasString = field.m_hasString;
		m_allItemsAreStrings = field.m_allItemsAreStrings;
		m_useLongIndex = field.m_useLongIndex;
		m_allItemsAreDates = field.m_allItemsAreDates;
		m_hasDate = field.m_hasDate;
		m_isInnerTextGroup = field.m_isInnerTextGroup;
		m_isCalculatedField = field.m_isCalculatedField;
		m_useAlternateBifStorage = field.m_useAlternateBifStorage;
		super.sharedCopy(src, copyInfo);
		// Records are looked up through getDstCopy only after m_items has been copied.
		m_items.copy(field.m_items, copyInfo);
		m_numRecords = field.m_numRecords;
		// The new array keeps the source's capacity; slots past m_numRecords stay null.
		m_records = new CacheItem[field.m_records.length];
		for (int i = 0; i < m_numRecords; i++)
			m_records[i] = (CacheItem) field.m_records[i].getDstCopy(copyInfo);
		m_group = field.m_group == null ? null : (FieldGroup) field.m_group.clone(copyInfo);
		m_valueFormat = field.m_valueFormat == null ? null : (ValueFormat) field.m_valueFormat.getDstCopy(copyInfo);
	}

	public CacheImpl getCache()
	{
		return m_cache;
	}

	public CharBuffer getName()
	{
		return m_name;
	}

	public void setName(CharBuffer name)
	{
		m_name = name;
	}

	public boolean isDeleted()
	{
		return m_isDeleted;
	}

	protected void setDeleted()
	{
		m_isDeleted = true;
	}

	/**
	 * @return the number format of the source values, or null when the source has none.
	 */
	public ValueFormat getValueFormat()
	{
		return m_valueFormat;
	}

	public void setValueFormat(ValueFormat valueFormat)
	{
		m_valueFormat = valueFormat;
	}

	/*-------------------------------------------------------------------------
	 *	Flags
	 *-----------------------------------------------------------------------*/

	public boolean hasDataFollowingField() { return m_dataFollowsField; }
	public void setDataFollowsField(boolean b) { m_dataFollowsField = b; }
	public boolean isDataWithIndices() { return m_dataIsWithIndices; }
	public void setDataIsWithIndices(boolean b) { m_dataIsWithIndices = b; }
	public boolean hasAreaRestrictions() { return m_hasAreaRestrictions; }
	public void setHasAreaRestrictions(boolean b) { m_hasAreaRestrictions = b; }
	// a field whose grouping was taken back has no related group field left to write
	public boolean hasRelatedGroupField() { return m_hasRelatedGroupField && m_group != null; }
	public void setHasRelatedGroupField(boolean b) { m_hasRelatedGroupField = b; }
	public boolean isLabelFieldGroup() { return m_isLabelFieldGroup; }
	public void setIsLabelFieldGroup(boolean b) { m_isLabelFieldGroup = b; }
	public boolean hasDoubleButNoDate() { return m_hasDoubleButNoDate; }
	public void setHasDoubleButNoDate(boolean b) { m_hasDoubleButNoDate = b; }
	public boolean allDoublesAreIntegers() { return m_allDoublesAreIntegers; }
	public void setAllDoublesAreIntegers(boolean b) { m_allDoublesAreIntegers = b; }
	public boolean hasString() { return m_hasString; }
	public void setHasString(boolean b) { m_hasString = b; }
	public boolean allItemsAreStrings() { return m_allItemsAreStrings; }
	public void setAllItemsAreStrings(boolean b) { m_allItemsAreStrings = b; }
	public boolean useLongIndex() { return m_useLongIndex; }
	public void setUseLongIndex(boolean b) { m_useLongIndex = b; }
	public boolean allItemsAreDates() { return m_allItemsAreDates; }
	public void setAllItemsAreDates(boolean b) { m_allItemsAreDates = b; }
	public boolean hasDate() { return m_hasDate; }
	public void setHasDate(boolean b) { m_hasDate = b; }
	public boolean isInnerTextGroup() { return m_isInnerTextGroup; }
	public void setIsInnerTextGroup(boolean b) { m_isInnerTextGroup = b; }
	public boolean isCalculatedField() { return m_isCalculatedField; }
	public void setIsCalculatedField(boolean b) { m_isCalculatedField = b; }

	/**
	 * True when every item is a number (dates count as numbers).
	 */
	public boolean allItemsAreNumbers()
	{
		for (int i = m_items.getSize(); --i >= 0;)
			if (!m_items.get(i).isNumeric())
				return false;
		// An empty field gives false.
		return m_items.getSize() > 0;
	}

	public boolean useAlternateBifStorage()
	{
		return m_useAlternateBifStorage;
	}

	/**
	 * The pivot fields may veto the switch (they refuse it once they have items).
	 */
	public void setUseAlternateBifStorage(boolean b) throws F1Exception
	{
		// Only switching on asks the listeners. Switching off, or setting a flag that is already
		// set, never does.
		if (b && !m_useAlternateBifStorage)
			ask(new Event(this)
			{
				protected void ask(Listener listener) throws F1PropertyVetoException
				{
					listener.onAlternateBifValueStorageEvent();
				}
			});
		// This line is reached only when no listener vetoed, so a veto leaves the flag as it was.
		m_useAlternateBifStorage = b;
	}

	/**
	 * Updates the value flags for a new item.
	 */
	private void noteItem(CacheItem item)
	{
		// Between refreshes the flags only move one way: the has flags turn true and the all flags
		// turn false. A blank clears only m_allItemsAreStrings.
		if (item instanceof CacheString)
		{
			m_hasString = true;
			m_allItemsAreDates = false;
		}
		else
			m_allItemsAreStrings = false;
		// Dates are tested before doubles, so a date item sets only m_hasDate and never touches
		// the double or integer flags.
		if (item instanceof CacheDateTime)
			m_hasDate = true;
		else if (item instanceof CacheDouble)
		{
			m_hasDoubleButNoDate = true;
			m_allItemsAreDates = false;
			double d = item.getValueAsDouble();
			// IEEEremainder rounds to the nearest integer, so 2.5 gives 0.5 and 3.0 gives 0. NaN
			// and infinities give NaN, which also clears the flag.
			if (Math.IEEEremainder(d, 1.0) != 0.0)
				m_allDoublesAreIntegers = false;
		}
		else if (!(item instanceof CacheBlank))
			m_allItemsAreDates = false;
	}

	/*-------------------------------------------------------------------------
	 *	Items
	 *-----------------------------------------------------------------------*/

	public void setItemsSize(int size)
	{
		m_items.preAllocate(size);
	}

	public int getNumItems()
	{
		return m_items.getSize();
	}

	public CacheItem getItem(int index)
	{
		return m_items.get(index);
	}

	protected void addItem(CacheItem item)
	{
		// A new item is marked used so that it survives the end of a refresh.
		item.setUsed();
		m_items.add(item);
		noteItem(item);
	}

	/**
	 * Keeps the item order but renumbers the items 0, 1, 2 ...
	 */
	public void resetIndexes()
	{
		m_items.setNewIndexToIdentity();
	}

	/**
	 * @return the item with the same kind and key as item, or null.
	 */
	public CacheItem findEquivalentItem(CacheItem item)
	{
		// A null item gives null.
		if (item == null)
			return null;
		Object key = item.getKey();
		for (int i = 0; i < m_items.getSize(); i++)
		{
			CacheItem candidate = m_items.get(i);
			// Items match by identity, or by the same class and an equal key, so items of
			// different kinds never match even when their keys are equal.
			if (candidate == item || (candidate.getClass() == item.getClass() && candidate.getKey().equals(key)))
				return candidate;
		}
		return null;
	}

	/**
	 * @return the text item whose text is key, or null.
	 */
	public CacheItem findEquivalentItemByKey(CharBuffer key)
	{
		// A null key throws NullPointerException here.
		String text = key.toString();
		for (int i = 0; i < m_items.getSize(); i++)
		{
			CacheItem candidate = m_items.get(i);
			// Only CacheString items match, and only when their key is a String equal to the text.
			if (candidate instanceof CacheString && text.equals(candidate.getKey()))
				return candidate;
		}
		return null;
	}

	/**
	 * While the field definitions are read each value is a new item. Once all fields are read
	 * the values are those of the records: each is matched to its item (made when new) and added
	 * as the next record.
	 */
	private CacheItem take(CacheItem item, boolean allFieldsRead)
	{
		// Definition values are neither matched nor recorded, so a duplicate value here becomes a
		// second item.
		if (!allFieldsRead)
		{
			addItem(item);
			return item;
		}
		// Record values reuse an equal item, so each distinct value is one item however many
		// records hold it. Each record costs a scan of all items.
		CacheItem existing = findEquivalentItem(item);
		if (existing == null)
		{
			addItem(item);
			existing = item;
		}
		addRecord(existing);
		return existing;
	}

	public CacheItem factory(double value, boolean allFieldsRead)
	{
		return take(new CacheDouble(value), allFieldsRead);
	}

	public CacheItem factory(short year, short month, int day, int hour, int minute, int second, boolean allFieldsRead)
	{
		return take(new CacheDateTime(year, month, day, hour, minute, second), allFieldsRead);
	}

	public CacheItem factory(CharBuffer text, boolean allFieldsRead)
	{
		return take(new CacheString(text), allFieldsRead);
	}

	/** A blank value. */
	public CacheItem factory(boolean allFieldsRead)
	{
		return take(new CacheBlank(), allFieldsRead);
	}

	/** A logical value. */
	public CacheItem factory(boolean value, boolean allFieldsRead)
	{
		return take(new CacheBool(value), allFieldsRead);
	}

	/** An error value; the flag marks the code as an error code. */
	public CacheItem factory(short error, boolean isError, boolean allFieldsRead)
	{
		// With isError false the code becomes a plain number item, so it matches other numbers of
		// that value.
		return take(isError ? (CacheItem) new CacheError(error) : new CacheDouble(error), allFieldsRead);
	}

	/**
	 * A group item of a text group, holding the first count of the base items given.
	 */
	public CacheItem factory(CharBuffer name, CacheItem[] baseItems, int count)
	{
		CacheGroupString group = new CacheGroupString(name);
		// count must not exceed baseItems.length; entries past count are ignored.
		for (int i = 0; i < count; i++)
			group.addItem(baseItems[i]);
		addItem(group);
		return group;
	}

	/**
	 * Adds to this (derived) field an item with the value of a base item.
	 */
	public CacheItem factoryCloneItem(CacheItem baseItem)
	{
		// The clone is an ordinary item: the calculated and missing marks of the base item are not
		// carried over.
		CacheItem item = (CacheItem) baseItem.clone(m_cache.getBook().getNullCopyInfo());
		item.setIsCalculated(false);
		item.setIsMissing(false);
		addItem(item);
		return item;
	}

	/**
	 * Makes or relabels a label of the field's label group: index -1 appends a new label, an
	 * index with reuse false inserts a new label there, and an index with reuse true gives the
	 * label already there the new text. A field without a label group takes the text as an item.
	 */
	public CacheItem labelFactory(CharBuffer text, int index, boolean reuse)
	{
		// Without a label group the text is taken as a definition value, so it always becomes a
		// new item.
		if (!(m_group instanceof LabelFieldGroup))
			return factory(text, false);
		LabelFieldGroup group = (LabelFieldGroup) m_group;
		CacheString label;
		// Relabelling needs reuse and an index inside the labels. An index at or past the label
		// count with reuse true goes to insertLabel instead.
		if (index >= 0 && reuse && index < group.getNumDerivedItems())
		{
			label = (CacheString) group.getLabel(index);
			label.setValue(text.toString());
		}
		else
		{
			label = new CacheString(text);
			if (index >= 0)
				group.insertLabel(label, index);
			else
				group.addLabel(label);
		}
		// The label is marked used in every branch, including relabelling.
		label.setUsed();
		return label;
	}

	/*-------------------------------------------------------------------------
	 *	Records
	 *-----------------------------------------------------------------------*/

	public void preallocateRecords(int count)
	{
		// The array only grows; a smaller count leaves it as it is. Only the live records are
		// copied, and the new slots are null.
		if (m_records.length < count)
		{
			CacheItem[] records = new CacheItem[count];
			System.arraycopy(m_records, 0, records, 0, m_numRecords);
			m_records = records;
		}
	}

	public void addRecord(CacheItem item)
	{
		if (m_numRecords == m_records.length)
			preallocateRecords(Math.max(16, m_records.length * 2));
		m_records[m_numRecords++] = item;
	}

	/**
	 * Adds a record by the index of its item.
	 */
	public void addRecord(int itemIndex)
	{
		addRecord(m_items.get(itemIndex));
	}

	public CacheItem getRecord(int record)
	{
		// There is no check against getNumRecords: an index past the count but inside the capacity
		// returns null.
		return m_records[record];
	}

	public int getNumRecords()
	{
		return m_numRecords;
	}

	public void clearRecords()
	{
		// Used slots are nulled so the dropped items are no longer held. The capacity is kept for
		// the next fill.
		java.util.Arrays.fill(m_records, 0, m_numRecords, null);
		m_numRecords = 0;
	}

	/*-------------------------------------------------------------------------
	 *	Refresh
	 *-----------------------------------------------------------------------*/

	/**
	 * A refresh starts: the records are dropped and the items marked unused, so that only the
	 * items the new records use survive. Calculated items always survive.
	 */
	protected void startRefresh()
	{
		clearRecords();
		// Every item is marked unused first and the calculated ones are marked used again after.
		// Swapping the two steps would lose the calculated items at endRefresh.
		m_items.setNewIndexToUnused();
		for (int i = m_items.getSize(); --i >= 0;)
		{
			CacheItem item = m_items.get(i);
			if (item.isCalculated())
				item.setUsed();
		}
		// The value flags go back to those of a new field, because takeValue rebuilds them from
		// the items the new records use.
		m_hasString = m_hasDate = m_hasDoubleButNoDate = false;
		m_allItemsAreStrings = m_allItemsAreDates = m_allDoublesAreIntegers = true;
	}

	/**
	 * The value of the next record: matched to its item, which is made when new.
	 */
	protected void takeValue(CacheItem value)
	{
		CacheItem item = findEquivalentItem(value);
		if (item == null)
		{
			addItem(value);
			item = value;
		}
		else
		{
			// An existing item is noted again because startRefresh reset the flags. Its missing
			// mark is cleared as well.
			item.setUsed();
			item.setIsMissing(false);
			noteItem(item);
		}
		addRecord(item);
	}

	/**
	 * The refresh ends: the items no record used leave the field (the pivot items that stood
	 * for them see them unused). New items keep their uninitialised mark, which the text group
	 * reads to take them, until CacheImpl.done numbers the items anew. A text group field lets
	 * go of the base items that left, and of a group left without any.
	 */
	protected void endRefresh()
	{
		// The loop runs only for a text group field; any other field starts at 0 and just
		// compacts. A group item with no members left, or an item whose value its base no longer
		// has, is marked for removal.
		for (int i = m_group instanceof TextFieldGroup ? m_items.getSize() : 0; --i >= 0;)
		{
			CacheItem item = m_items.get(i);
			if (item instanceof CacheGroupString ? ((CacheGroupString) item).removeUnusedItems() == 0 : getBase().findEquivalentItem(item) == null)
				item.setUnusedIndexFlag();
		}
		m_items.compact(0);
	}

	/*-------------------------------------------------------------------------
	 *	Base and derived views
	 *-----------------------------------------------------------------------*/

	public FieldGroup getFieldGroup()
	{
		return m_group;
	}

	public void setGroup(FieldGroup group)
	{
		m_group = group;
	}

	public boolean isGrouped()
	{
		return m_group != null;
	}

	/**
	 * @return the base field of a derived group field, or null.
	 */
	public CacheField getBase()
	{
		return m_group == null ? null : m_group.getBase();
	}

	/**
	 * True for a field of the source data, false for a field made by grouping another.
	 */
	public boolean isBase()
	{
		return getBase() == null;
	}

	public CacheItem getBaseItem(int index)
	{
		// An ungrouped field is its own base and derived view: all these accessors read its own
		// items and records.
		return m_group == null ? getItem(index) : m_group.getBaseItem(index);
	}

	public int getNumBaseItems()
	{
		return m_group == null ? getNumItems() : m_group.getNumBaseItems();
	}

	public CacheItem getBaseRecord(int record)
	{
		return m_group == null ? getRecord(record) : m_group.getBaseRecord(record);
	}

	public CacheItem getDerivedItem(int index)
	{
		return m_group == null ? getItem(index) : m_group.getDerivedItem(index);
	}

	public int getNumDerivedItems()
	{
		return m_group == null ? getNumItems() : m_group.getNumDerivedItems();
	}

	public CacheItem getDerivedRecord(int record)
	{
		return m_group == null ? getRecord(record) : m_group.getDerivedRecord(record);
	}

	public int getClearItemsCounter()
	{
		return m_clearItemsCounter;
	}

	public void tickClearItemsCounter()
	{
		m_clearItemsCounter++;
	}

	/**
	 * Completes the field once the cache has been read: a grouped field finishes its group.
	 */
	public void finishRead()
	{
		if (m_group != null)
			m_group.finishRead();
	}

	/*-------------------------------------------------------------------------
	 *	Grouping
	 *-----------------------------------------------------------------------*/

	/**
	 * Makes the group the cache records give for the field: a label group (by date when the
	 * values are dates, else by number) for a label field, a text group when the field groups the
	 * items of another field, and a base text group when the field has a related group field.
	 */
	public void makeGroup(short relatedIndex, CacheField baseField, int numGroupItems)
	{
		// A field passed as its own base counts as having none.
		CacheField base = baseField == this ? null : baseField;
		FieldGroup group = null;
		if (m_isLabelFieldGroup)
		{
			if (m_hasDate || (base != null && base.hasDate()))
				group = base == null ? (FieldGroup) new BaseDateFieldGroup(this, numGroupItems, m_cache.getNumRecords())
					: new DerivedDateFieldGroup(this, base, numGroupItems, m_cache.getNumRecords());
			else
				group = new NumberFieldGroup(this, numGroupItems, m_cache.getNumRecords());
		}
		else if (base != null && getLegacyNewIndex() >= m_cache.getNumBaseFields())
			// a text group is a field added after the base fields; a base field has base 0
			group = new TextFieldGroup(this, base);
		else if (m_hasRelatedGroupField)
			group = new BaseTextFieldGroup(this);
		// When no branch applies, the current group, if any, is kept rather than cleared.
		if (group != null)
		{
			group.setRelatedGroupFieldIndex(relatedIndex);
			m_group = group;
		}
	}

	public void setGroupInitialValue(double value)
	{
		// This is ignored unless the field has a label group; the date overloads need a date
		// group.
		if (m_group instanceof LabelFieldGroup)
			((LabelFieldGroup) m_group).setInitialValue(value);
	}

	public void setGroupFinalValue(double value)
	{
		if (m_group instanceof LabelFieldGroup)
			((LabelFieldGroup) m_group).setFinalValue(value);
	}

	public void setGroupIncrement(double value)
	{
		if (m_group instanceof LabelFieldGroup)
			((LabelFieldGroup) m_group).setIncrement(value);
	}

	public void setGroupInitialValue(short year, short month, int day, int hour, int minute, int second)
	{
		if (m_group instanceof DateFieldGroup)
			((DateFieldGroup) m_group).setInitialValue(year, month, day, hour, minute, second);
	}

	public void setGroupFinalValue(short year, short month, int day, int hour, int minute, int second)
	{
		if (m_group instanceof DateFieldGroup)
			((DateFieldGroup) m_group).setFinalValue(year, month, day, hour, minute, second);
	}

	/**
	 * Groups the field's values by numeric ranges.
	 */
	public void makeNumberGroup(boolean defaultInitial, boolean defaultFinal, double initial, double last, double increment)
		throws DataConflictException
	{
		// ungroup(false) clears the old grouping and ticks the clear counter without notifying;
		// cacheChanged is sent once at the end.
		ungroup(false);
		NumberFieldGroup group = new NumberFieldGroup(this, 0, m_cache.getNumRecords());
		group.setUseDefaultInitialValue(defaultInitial);
		group.setUseDefaultFinalValue(defaultFinal);
		group.setInitialValue(initial);
		group.setFinalValue(last);
		group.setIncrement(increment);
		m_group = group;
		group.resetEntries(true);
		group.resetEntries2(true);
		m_cache.cacheChanged();
	}

	/**
	 * Groups the field's dates by the date types of the mask (DateFieldGroup.convertIndexToBit).
	 * The finest type groups this field; each coarser type adds a field to the cache that groups
	 * this field's dates, chained as the parent of the finer one.
	 */
	public void makeDateGroup(int dateTypeMask, boolean defaultInitial, boolean defaultFinal, double initial, double last, double increment)
		throws DataConflictException
	{
		// With a mask that sets none of the bits, the field ends ungrouped but still marked as a
		// label field group.
		ungroup(false);
		setIsLabelFieldGroup(true);
		CacheField child = null;
		// Bits are taken in index order. The first set bit groups this field, and each later one
		// adds a field whose child is the field made just before. A mask with the bits of indices
		// 2 and 4 gives this field date type 3 and a new parent field of type 5.
		for (int i = 0; i < DateFieldGroup.convertIndexToBit.length; i++)
		{
			if ((dateTypeMask & DateFieldGroup.convertIndexToBit[i]) == 0)
				continue;
			CacheField field;
			DateFieldGroup group;
			if (child == null)
			{
				field = this;
				group = new BaseDateFieldGroup(this, 0, m_cache.getNumRecords());
			}
			else
			{
				field = m_cache.makeField(false);
				field.setIsLabelFieldGroup(true);
				// The name is taken from this field and made unique among the cache's field names.
				field.setName(m_cache.getUniqueFieldName(m_name));
				group = new DerivedDateFieldGroup(field, this, 0, m_cache.getNumRecords());
				group.setChild(child);
				// The finer field's group points up to the new field both as parent and as related
				// field.
				child.getFieldGroup().setParent(field);
				child.getFieldGroup().setRelated(field);
			}
			// Date types are numbered from 1: one more than the bit's index.
			group.setDateType(i + 1);
			group.setUseDefaultInitialValue(defaultInitial);
			group.setUseDefaultFinalValue(defaultFinal);
			group.setInitialValue(initial);
			group.setFinalValue(last);
			group.setIncrement(increment);
			field.setGroup(group);
			group.resetEntries(true);
			group.resetEntries2(true);
			child = field;
		}
		m_cache.cacheChanged();
	}

	/**
	 * Groups the given items of the field into a new group item. The groups live in a new field
	 * of the cache, derived from this one, whose other items stand for themselves.
	 */
	public CacheField makeTextGroup(CacheItem.Array items) throws DataConflictException
	{
		CacheField derived;
		// On the derived field itself, grouping more items reuses it. On the base of a text
		// grouping, the derived field is its parent. Otherwise a new derived field is made.
		if (m_group instanceof TextFieldGroup)
			derived = this;
		else if (m_group instanceof BaseTextFieldGroup)
			derived = m_group.getParent();
		else
		{
			derived = m_cache.makeField(false);
			derived.setName(m_cache.getUniqueFieldName(m_name));
			derived.setDataFollowsField(true);
			TextFieldGroup group = new TextFieldGroup(derived, this);
			derived.setGroup(group);
			// the field becomes the child of its group field, as a file read links them
			FieldGroup baseGroup = new BaseTextFieldGroup(this);
			baseGroup.setParent(derived);
			baseGroup.setRelated(derived);
			group.setChild(this);
			setGroup(baseGroup);
			setHasRelatedGroupField(true);
			// The base items are marked uninitialised so that resetEntries(false) takes them into
			// the new group field, as after a refresh.
			m_items.setNewIndexToUninitialized();
			group.resetEntries(false);
		}
		FieldGroup group = derived.getFieldGroup();
		CacheField base = group.getBase();
		CacheGroupString groupItem = new CacheGroupString(group.getGroupItemName());
		for (int i = 0; i < items.getSize(); i++)
		{
			CacheItem item = items.get(i);
			// A selected group item brings its members; a base item stands for itself.
			if (item instanceof CacheGroupString)
			{
				CacheGroupString member = (CacheGroupString) item;
				for (int m = 0; m < member.getItemCount(); m++)
					groupItem.addItem(member.getItem(m));
				// The old group item leaves the derived field, and its members now belong to the
				// new group.
				derived.m_items.delete(derived.m_items.find(member), 1);
			}
			else
			{
				// The base item is looked up by value, so an item of either field can be passed.
				CacheItem baseItem = base.findEquivalentItem(item);
				groupItem.addItem(baseItem);
				CacheItem own = derived.findEquivalentItem(baseItem);
				// The derived field's own copy of the value is removed so the value shows only
				// inside the group. The base item object itself, if held there, stays.
				if (own != null && own != baseItem)
					derived.m_items.delete(derived.m_items.find(own), 1);
			}
		}
		derived.addItem(groupItem);
		// Both fields are renumbered before resetEntries2, since items were added and removed.
		derived.resetIndexes();
		base.resetIndexes();
		group.resetEntries2(false);
		m_cache.cacheChanged();
		return derived;
	}

	/**
	 * Removes the grouping of the field. A text group field leaves the cache; a label group
	 * goes back to the field's own values.
	 */
	public void ungroup(boolean notify)
	{
		if (m_group != null)
		{
			// the coarser date levels the grouping made (fields of the cache) go with it
			if (m_group instanceof DateFieldGroup && m_group.getParent() != null)
				m_group.getParent().ungroup(false);
			// m_group is cleared only after its own ungroup has run; a derived date field removes
			// itself from the cache there.
			m_group.ungroup();
			m_group = null;
		}
		setIsLabelFieldGroup(false);
		// The counter is ticked even when there was no group, so pivot fields always rebuild their
		// items.
		tickClearItemsCounter();
		if (notify)
			m_cache.cacheChanged();
	}

	/**
	 * Splits the given group items back into their members.
	 */
	public void ungroup(CacheItem.Array items) throws DataConflictException
	{
		// Only a text group field can split groups; on any other field the call does nothing.
		// Items that are not groups are skipped.
		if (!(m_group instanceof TextFieldGroup))
			return;
		CacheField base = m_group.getBase();
		for (int i = 0; i < items.getSize(); i++)
		{
			CacheItem item = items.get(i);
			if (!(item instanceof CacheGroupString))
				continue;
			CacheGroupString group = (CacheGroupString) item;
			for (int m = 0; m < group.getItemCount(); m++)
				factoryCloneItem(group.getItem(m));
			m_items.delete(m_items.find(group), 1);
		}
		resetIndexes();
		base.resetIndexes();
		m_group.resetEntries2(false);
		m_cache.cacheChanged();
	}

	/*-------------------------------------------------------------------------
	 *	Calculated items
	 *-----------------------------------------------------------------------*/

	public boolean hasCalcItems()
	{
		for (int i = m_items.getSize(); --i >= 0;)
			if (m_items.get(i).isCalculated())
				return true;
		return false;
	}

	/**
	 * Calculated items need an ungrouped field of the source data; the pivot fields on it may
	 * veto them as well.
	 */
	public void checkCanAddCalculatedItem() throws DataConflictException
	{
		if (isGrouped() || isCalculatedField())
			throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
	}

	/**
	 * The rule of the item's formula: a cache-based rule with an item filter on this field and
	 * the item, as the accumulator looks it up.
	 */
	private Rule makeItemRule(CacheItem item)
	{
		Rule rule = Rule.createDataItemsRule(m_cache, false, true);
		ItemFilter filter = new ItemFilter(rule, this, true);
		filter.setApplyFlags(1);
		filter.addItem(item);
		rule.addFilter(filter);
		return rule;
	}

	private int findItemRule(CacheItem item)
	{
		// A fresh key rule is built on each call. The last matching formula index is returned, or
		// -1.
		Rule key = makeItemRule(item);
		for (int i = m_cache.getItemFormulaCount(); --i >= 0;)
			if (m_cache.getItemRule(i).matchesRule(key))
				return i;
		return -1;
	}

	/**
	 * Adds a calculated item, or gives an existing one of the name a new formula.
	 */
	public CacheItem putCalculatedItem(CharBuffer name, CalcFormula formula, PTNameSource nameSource, BasicLocaleInfo localeInfo)
		throws F1Exception
	{
		checkCanAddCalculatedItem();
		CacheItem item = findEquivalentItemByKey(name);
		// A name already used by an ordinary text item is refused; a calculated item of that name
		// gets its formula replaced.
		if (item != null && !item.isCalculated())
			throw new DuplicateNameException(DuplicateNameException.eDuplicateItemName);
		if (item == null)
		{
			// Listeners are asked before anything is added, so a veto leaves the field and the
			// formulas unchanged.
			ask(new Event(this)
			{
				protected void ask(Listener listener) throws F1PropertyVetoException
				{
					listener.onAddCalcItemEvent();
				}
			});
			CacheString calcItem = new CacheString(name);
			calcItem.setCalcItem(true);
			addItem(calcItem);
			resetIndexes();
			item = calcItem;
		}
		Rule rule;
		// An existing rule for the item is reused, so each calculated item keeps one formula.
		int index = findItemRule(item);
		if (index >= 0)
			rule = m_cache.getItemRule(index);
		else
		{
			rule = makeItemRule(item);
			m_cache.addItemFormula(rule);
		}
		rule.setData(new Formula.Item(formula, nameSource.getCopyNames()));
		m_cache.cacheChanged();
		return item;
	}

	/**
	 * Deletes a calculated item and its formula; formulas that named it are marked in error.
	 */
	public void deleteCalcItem(CacheItem item, PTNameSource nameSource) throws F1Exception
	{
		// Only calculated items can be deleted here; null or an ordinary item throws.
		if (item == null || !item.isCalculated())
			throw new DataConflictException(DataConflictException.eNotAnItem);
		int index = findItemRule(item);
		// The item's own formula is removed first, so the loop below only tells the remaining
		// formulas of the delete. The item itself leaves the field last.
		if (index >= 0)
			m_cache.removeItemFormula(index);
		for (int i = m_cache.getItemFormulaCount(); --i >= 0;)
			((Formula.Item) m_cache.getItemRule(i).getData()).updateForDelete(item, nameSource);
		m_items.delete(m_items.find(item), 1);
		resetIndexes();
		m_cache.cacheChanged();
	}

	/**
	 * @return the formula text of a calculated item of the field, or null.
	 */
	public String getCalculatedItemFormula(CacheItem item, PivotRangeImpl pivotRange, BasicLocaleInfo localeInfo)
	{
		int index = findItemRule(item);
		// An item without a formula, including any ordinary item, gives null.
		if (index < 0)
			return null;
		Formula.Item formula = (Formula.Item) m_cache.getItemRule(index).getData();
		PTNameSource nameSource = pivotRange.getSetPTNameSource(null);
		try
		{
			return formula.getFormulaText(nameSource, localeInfo).toString();
		}
		finally
		{
			pivotRange.releaseNameSource(nameSource);
		}
	}

	/*-------------------------------------------------------------------------
	 *	Derived date groups
	 *-----------------------------------------------------------------------*/

	/**
	 * A date group over the dates of another field, for the coarser parts of a grouping by
	 * several date types. Its bounds are kept as packed dates, as in BaseDateFieldGroup.
	 */
	static class DerivedDateFieldGroup extends DateFieldGroup
	{
		private long m_initialValue;
		private long m_finalValue;

		DerivedDateFieldGroup(CacheField field, CacheField base, int numDerivedItems, int numRecords)
		{
			super(field, base, numDerivedItems, numRecords);
			// A derived date field is always a label field group.
			field.setIsLabelFieldGroup(true);
		}

		public Mutable sharedNewInstance(CopyInfo copyInfo)
		{
			// The copy is built on the destination copies of its field and base, with the record
			// count of the source cache.
			return new DerivedDateFieldGroup((CacheField) getField().getDstCopy(copyInfo),
				(CacheField) getBase().getDstCopy(copyInfo), getNumDerivedItems(), getField().getCache().getNumRecords());
		}

		public void sharedCopy(Const src, CopyInfo copyInfo)
		{
			DerivedDateFieldGroup group = (DerivedDateFieldGroup) src;
			m_initialValue = group.m_initialValue;
			m_finalValue = group.m_finalValue;
			super.sharedCopy(src, copyInfo);
		}

		public double getInitialValue()
		{
			return CacheDateTime.getDoubleFromDateLong(m_initialValue);
		}

		public long getInitialValueAsLong()
		{
			return m_initialValue;
		}

		public void setInitialValue(double initialValue)
		{
			// The bound is stored packed; getInitialValue converts it back to a double.
			m_initialValue = CacheDateTime.getDateLongFromDouble(getField().getCache().getGroup(), initialValue);
		}

		public void setInitialValue(int year, int month, int day, int hour, int minute, int second)
		{
			m_initialValue = CacheDateTime.pack(year, month, day, hour, minute, second);
		}

		public double getFinalValue()
		{
			return CacheDateTime.getDoubleFromDateLong(m_finalValue);
		}

		public long getFinalValueAsLong()
		{
			return m_finalValue;
		}

		public void setFinalValue(double finalValue)
		{
			m_finalValue = CacheDateTime.getDateLongFromDouble(getField().getCache().getGroup(), finalValue);
		}

		public void setFinalValue(int year, int month, int day, int hour, int minute, int second)
		{
			m_finalValue = CacheDateTime.pack(year, month, day, hour, minute, second);
		}

		/**
		 * A derived date field leaves the cache when ungrouped.
		 */
		protected void ungroup()
		{
			// The base's counter is ticked so that pivot fields built on it rebuild their items
			// once this field leaves.
			getBase().tickClearItemsCounter();
			getField().getCache().removeField(getField());
		}
	}
}
