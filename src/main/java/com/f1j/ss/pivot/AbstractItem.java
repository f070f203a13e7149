package com.f1j.ss.pivot;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;

/**
 * What the pivot engine needs of an item of a field: the items of row, column and page fields
 * (ItemImpl), the summaries of the data field (Summary) and the stand-in for a missing item.
 * On the API side an item is represented by the Item interface.
 */
public interface AbstractItem
{
	CharBuffer getSourceName();

	CharBuffer getName();

	void setName(CharBuffer name);

	/**
	 * Throws DuplicateNameException when the name clashes; API.setName calls it before setName, so
	 * a refused name leaves the old one in place.
	 */
	void checkName(CharBuffer name) throws DuplicateNameException;

	boolean isCalculated();

	boolean isNullItem();

	boolean isSummary();

	boolean isVisible();

	void setVisibility(boolean visible);

	boolean isShowingDetail();

	void setShowDetail(boolean showDetail);

	String getFormula(BasicLocaleInfo basicLocaleInfo);

	void setFormula(String formula, BasicLocaleInfo basicLocaleInfo) throws F1Exception;

	Group getGroup();

	Item getItemAPI();

	int getPosition();

	void setPosition(int position) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;

	boolean isHit();

	void setHit();

	void clearHit();

	int getLegacyNewIndex();

	/**
	 * A list of items.
	 */
	public static class Array extends com.f1j.util.Array
	{
		private AbstractItem[] m_items;

		public Array()
		{
			super(AbstractItem.class);
		}

		public Mutable newInstance(CopyInfo info)
		{
			return new Array();
		}

		/**
		 * Keeps a typed view of the backing array so that get needs no cast.
		 */
		protected void setObjects(Object[] objects)
		{
			super.setObjects(objects);
			// This cast works only because the constructor passes AbstractItem.class for the
			// backing array type.
			m_items = (AbstractItem[]) objects;
		}

		public AbstractItem get(int index)
		{
			return m_items[index];
		}
	}

	/**
	 * The Item API of an item. Each call holds the group lock; the subclass names the item, its
	 * group and its pivot range.
	 */
	public static abstract class API implements Item
	{
		protected abstract Group getGroup();

		protected abstract AbstractItem getItem();

		protected abstract PivotRangeImpl getPivotRange();

		/**
		 * The lock belongs to the group, so every item of a group shares one lock.
		 */
		public void getLock()
		{
			getGroup().getLock();
		}

		public void releaseLock()
		{
			getGroup().releaseLock();
		}

		/**
		 * Only the mutators call this. The getters skip it, so an invalid pivot range can still be
		 * read.
		 */
		private void checkValid() throws InvalidPivotRangeException
		{
			if (getPivotRange().isInvalidPivotRange())
				throw new InvalidPivotRangeException(InvalidPivotRangeException.eInvalidPivotRange);
		}

		public String getName()
		{
			getLock();
			try
			{
				return getItem().getName().toString();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * A null name is refused; the name is checked for duplicates before it is set.
		 */
		public void setName(String name) throws InvalidPivotRangeException, DuplicateNameException, InvalidNameException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				if (name == null)
					throw new InvalidNameException(InvalidNameException.eInvalidItemName);
				// The name is checked before it is set, so a duplicate throws before anything
				// changes.
				CharBuffer cbName = new CharBuffer(name);
				getItem().checkName(cbName);
				getItem().setName(cbName);
			}
			finally
			{
				releaseLock();
			}
		}

		public String getSourceName()
		{
			getLock();
			try
			{
				CharBuffer name = getItem().getSourceName();
				// A missing source name comes back as null, not as an empty string.
				return name == null ? null : name.toString();
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isCalculated()
		{
			getLock();
			try
			{
				return getItem().isCalculated();
			}
			finally
			{
				releaseLock();
			}
		}

		public String getFormula()
		{
			getLock();
			try
			{
				// getFormula and setFormula pass the same argument to getBasicLocaleInfo, so a
				// formula set here reads back the same here. The Local pair uses the group's
				// default locale info instead.
				return getItem().getFormula(getGroup().getBasicLocaleInfo(536870912));
			}
			finally
			{
				releaseLock();
			}
		}

		public String getFormulaLocal()
		{
			getLock();
			try
			{
				return getItem().getFormula(getGroup().getBasicLocaleInfo());
			}
			finally
			{
				releaseLock();
			}
		}

		public void setFormula(String formula) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				getItem().setFormula(formula, getGroup().getBasicLocaleInfo(536870912));
			}
			finally
			{
				releaseLock();
			}
		}

		public void setFormulaLocal(String formula) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				getItem().setFormula(formula, getGroup().getBasicLocaleInfo());
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isVisible()
		{
			getLock();
			try
			{
				return getItem().isVisible();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setVisible(boolean visible) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				// The wrapper is created before the change, and finish runs in finally even if the
				// change or validate throws.
				ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
				try
				{
					getItem().setVisibility(visible);
					// The pivot range is invalidated before validate, so validate works on the
					// changed visibility.
					getPivotRange().invalidate();
					wrapper.validate();
				}
				finally
				{
					wrapper.finish();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public boolean isShowingDetail()
		{
			getLock();
			try
			{
				return getItem().isShowingDetail();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setShowDetail(boolean showDetail) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
				try
				{
					getItem().setShowDetail(showDetail);
					getPivotRange().invalidate();
					wrapper.validate();
				}
				finally
				{
					wrapper.finish();
				}
			}
			finally
			{
				releaseLock();
			}
		}

		public int getPosition()
		{
			getLock();
			try
			{
				return getItem().getPosition();
			}
			finally
			{
				releaseLock();
			}
		}

		public void setPosition(int position) throws InvalidPivotRangeException, F1Exception
		{
			getLock();
			try
			{
				checkValid();
				ValidationWrapper wrapper = ValidationWrapper.create(getPivotRange(), getPivotRange().getBook());
				try
				{
					getItem().setPosition(position);
					wrapper.validate();
				}
				finally
				{
					wrapper.finish();
				}
			}
			finally
			{
				releaseLock();
			}
		}
	}
}
