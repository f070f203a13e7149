package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * A grouping whose groups are labels made from ranges of the base values (numeric ranges or
 * date parts). The labels are the derived items; each record of the cache is mapped to the label
 * of its value. The bounds are either given or, by default, taken from the data.
 */
public abstract class LabelFieldGroup extends FieldGroup
{
	private final CacheItem.Array m_labels = new CacheItem.Array();
	private CacheItem[] m_recordLabels;

	private boolean m_useDefaultInitialValue = true;
	private boolean m_useDefaultFinalValue = true;
	private double m_increment = 1.0;

	protected LabelFieldGroup(CacheField field, CacheField base, int numDerivedItems, int numRecords)
	{
		super(field, base);
		m_labels.preAllocate(numDerivedItems);
		m_recordLabels = new CacheItem[numRecords];
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		LabelFieldGroup group = (LabelFieldGroup) src;
		m_useDefaultInitialValue = group.m_useDefaultInitialValue;
		m_useDefaultFinalValue = group.m_useDefaultFinalValue;
		m_increment = group.m_increment;
		// The flags are set before super.sharedCopy and the labels after it. The record labels are
		// then mapped through copyInfo so each record points at a label of this copy rather than
		// of src.
		super.sharedCopy(src, copyInfo);
		m_labels.copy(group.m_labels, copyInfo);
		// The new array has src's length; a record with no label stays null.
		m_recordLabels = new CacheItem[group.m_recordLabels.length];
		for (int i = 0; i < m_recordLabels.length; i++)
			m_recordLabels[i] = group.m_recordLabels[i] == null ? null : (CacheItem) group.m_recordLabels[i].getDstCopy(copyInfo);
	}

	public abstract double getInitialValue();

	public abstract void setInitialValue(double initialValue);

	public abstract double getFinalValue();

	public abstract void setFinalValue(double finalValue);

	public boolean useDefaultInitialValue()
	{
		return m_useDefaultInitialValue;
	}

	public void setUseDefaultInitialValue(boolean useDefault)
	{
		m_useDefaultInitialValue = useDefault;
	}

	public boolean useDefaultFinalValue()
	{
		return m_useDefaultFinalValue;
	}

	public void setUseDefaultFinalValue(boolean useDefault)
	{
		m_useDefaultFinalValue = useDefault;
	}

	public double getIncrement()
	{
		return m_increment;
	}

	public void setIncrement(double increment)
	{
		m_increment = increment;
	}

	/*-------------------------------------------------------------------------
	 *	Labels
	 *-----------------------------------------------------------------------*/

	protected void preallocLabelsSize(int size)
	{
		// room for the labels; the ones there stay, as NumberFieldGroup inserts among them
		int n = m_labels.getSize();
		// growSize makes room for size labels and setSize puts the count back, so only room is
		// added. With 3 labels and size 10 there is room for 10 and still 3 labels.
		m_labels.growSize(size);
		m_labels.setSize(n);
	}

	/**
	 * Drops all labels; the next resetEntries2 makes them anew.
	 */
	protected void clearLabels()
	{
		m_labels.clear();
	}

	/**
	 * @return the index of the new label.
	 */
	protected int addLabel(CacheItem label)
	{
		m_labels.add(label);
		// the labels are the field's derived items: their indexes are their places
		label.setLegacyNewIndex(m_labels.getSize() - 1);
		// The returned index is the same number set as the label's legacy new index.
		return m_labels.getSize() - 1;
	}

	/**
	 * Inserts a new label before the label at index.
	 */
	protected void insertLabel(CacheItem label, int index)
	{
		// Unlike addLabel, no index is set here; the index of each label after the insert point is
		// its place only once compactLabels renumbers.
		m_labels.insert(index, label);
	}

	protected CacheItem getLabel(int index)
	{
		return m_labels.get(index);
	}

	/**
	 * Marks every label unused before a rebuild that reuses labels.
	 */
	protected void markLabelsUnused()
	{
		m_labels.setNewIndexToUnused();
	}

	/**
	 * Drops the labels a rebuild did not reuse, keeping the order of the others.
	 */
	protected void compactLabels()
	{
		// Walks down so a delete never shifts a label not yet checked.
		for (int i = m_labels.getSize(); --i >= 0;)
			if (m_labels.get(i).isUnusedIndexFlag())
				m_labels.delete(i, 1);
		// The kept labels are renumbered to their new places.
		m_labels.setNewIndexToIdentity();
	}

	protected void setRecordLabelsSize(int size)
	{
		// The array is only replaced when the size differs, so a same-size call keeps the old
		// labels. A new array starts all null.
		if (m_recordLabels.length != size)
			m_recordLabels = new CacheItem[size];
	}

	protected void setRecordLabel(int record, CacheItem label)
	{
		// record must be in 0 to the size set by setRecordLabelsSize less one.
		m_recordLabels[record] = label;
	}

	/*-------------------------------------------------------------------------
	 *	FieldGroup
	 *-----------------------------------------------------------------------*/

	/**
	 * The field whose values are grouped: the field itself for a group over its own values.
	 */
	protected CacheField getBaseField()
	{
		return isBase() ? getField() : getBase();
	}

	protected CacheItem getBaseItem(int index)
	{
		return getBaseField().getItem(index);
	}

	protected CacheItem getBaseRecord(int index)
	{
		return getBaseField().getRecord(index);
	}

	protected int getNumBaseItems()
	{
		return getBaseField().getNumItems();
	}

	protected CacheItem getDerivedItem(int index)
	{
		return m_labels.get(index);
	}

	protected CacheItem getDerivedRecord(int index)
	{
		// Null for a record no label was set for.
		return m_recordLabels[index];
	}

	protected int getNumDerivedItems()
	{
		return m_labels.getSize();
	}
}
