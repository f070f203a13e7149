package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.SharedObj;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * The grouping of a cache field. The field's items (the derived items) stand for groups of the
 * items of a base field: for a group over the field's own values the base is the field itself
 * (getBase() is null), otherwise it is another field of the cache. Groups of the same base are
 * chained through their parent and child fields, and the related field is the one the file
 * records for the group.
 */
public abstract class FieldGroup extends SharedObj
{
	private final CacheField m_field;
	private final CacheField m_base;
	private CacheField m_parent;
	private CacheField m_child;
	private CacheField m_related;

	/**
	 * The index of the related field as read from the file; finishRead() turns it into a field.
	 */
	private int m_relatedGroupFieldIndex;

	protected FieldGroup(CacheField field, CacheField base)
	{
		m_field = field;
		m_base = base;
	}

	/**
	 * The file index is copied as it is. The parent, child and related links are mapped through
	 * getDstCopy, so the copy's links lead to fields of the destination rather than the source.
	 */
	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		FieldGroup group = (FieldGroup) src;
		m_relatedGroupFieldIndex = group.m_relatedGroupFieldIndex;
		super.sharedCopy(src, copyInfo);
		m_parent = group.m_parent == null ? null : (CacheField) group.m_parent.getDstCopy(copyInfo);
		m_child = group.m_child == null ? null : (CacheField) group.m_child.getDstCopy(copyInfo);
		m_related = group.m_related == null ? null : (CacheField) group.m_related.getDstCopy(copyInfo);
	}

	/**
	 * @return the grouped field, whose items are the groups.
	 */
	public CacheField getField()
	{
		return m_field;
	}

	/**
	 * @return the field whose items are grouped, or null when the field groups its own values.
	 */
	public CacheField getBase()
	{
		return m_base;
	}

	/**
	 * True when the field groups its own values rather than the items of a separate base field.
	 */
	public boolean isBase()
	{
		return m_base == null;
	}

	public CacheField getParent()
	{
		return m_parent;
	}

	public void setParent(CacheField parent)
	{
		m_parent = parent;
	}

	public CacheField getChild()
	{
		return m_child;
	}

	public void setChild(CacheField child)
	{
		m_child = child;
	}

	public CacheField getRelated()
	{
		return m_related;
	}

	public void setRelated(CacheField related)
	{
		m_related = related;
	}

	public int getRelatedGroupFieldIndex()
	{
		return m_relatedGroupFieldIndex;
	}

	public void setRelatedGroupFieldIndex(int index)
	{
		m_relatedGroupFieldIndex = index;
	}

	/**
	 * The base accessors reach the items being grouped; the derived accessors reach the groups
	 * that the field's items stand for.
	 */
	protected abstract CacheItem getBaseItem(int index);

	protected abstract CacheItem getBaseRecord(int index);

	protected abstract int getNumBaseItems();

	protected abstract CacheItem getDerivedItem(int index);

	protected abstract CacheItem getDerivedRecord(int index);

	protected abstract int getNumDerivedItems();

	/**
	 * @return the group a value belongs to, or null when no group takes it.
	 */
	protected abstract CacheItem findDerivedItem(Value value, Group group);

	/**
	 * Completes the group once the whole cache has been read.
	 */
	protected abstract void finishRead();

	/**
	 * Removes the grouping.
	 */
	protected abstract void ungroup();

	/**
	 * The first pass of rebuilding the groups after the cache changed.
	 */
	protected abstract void resetEntries(boolean preserve) throws DataConflictException;

	/**
	 * The second pass of rebuilding the groups, run once every group has had its first pass.
	 */
	protected abstract void resetEntries2(boolean preserve) throws DataConflictException;

	/**
	 * The last pass of rebuilding the groups; most groups have nothing left to do.
	 */
	protected void resetEntries3()
	{
	}

	/**
	 * Groups that map base items to derived items by index keep the map here.
	 */
	protected void setIndexes(int[] indexes)
	{
	}

	/**
	 * Null unless a subclass keeps an index map, so callers must handle null.
	 */
	protected int[] getIndexes()
	{
		return null;
	}

	/**
	 * @return a name for a new group item; groups that take no new items have none.
	 */
	protected CharBuffer getGroupItemName()
	{
		// Callers must check for null before naming a new item.
		return null;
	}

	/**
	 * @return the value format the group's items are shown in.
	 */
	protected ValueFormat getValueFormat(BookImpl book)
	{
		// Subclasses override this when their items need a format other than the book's default.
		return book.getDefaultValueFormat();
	}
}
