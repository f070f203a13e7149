package com.f1j.ss.pivot;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.EventSource;
import com.f1j.util.F1Exception;
import com.f1j.util.F1UnsupportedOperationException;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.MediatedListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.RscBase;
import com.f1j.util.ValueFormat;

import java.util.EventListener;
import java.util.EventObject;

/*
*	Name:
*
*		Summary
*
*	Group:
*
*		Pivot table
*
*	Purpose:
*
*		Represents a summary of a base field in the data area of the pivot table
*		such as a sum or a count of values.
*
*/

public class Summary extends PivotField
	implements AbstractItem, EventSource
{
	// Summary Function Types
	protected static final int		kNumSummaryTypes	= 11;
	/**
	 * Summary function codes, stored in m_type; kNumSummaryTypes is one past the last code.
	 * setType treats every code from eTypeStdDev up as statistical, so the statistical functions
	 * must stay at the end.
	 */
	protected static final short	eTypeSum = 0, eTypeCount = 1, eTypeAverage = 2,
									eTypeMax = 3, eTypeMin = 4, eTypeProduct = 5,
									eTypeCountNums = 6, eTypeStdDev = 7,
									eTypeStdDevp = 8, eTypeVar = 9, eTypeVarp = 10;
	// Calculation types
	protected static final int		kNumCalculationTypes	= 9;
	/**
	 * Calculation codes, one per entry of SummaryFieldSettings.s_calculations and in the same
	 * order. Zero means a plain value with no calculation.
	 */
	protected static final short	eCalculationNormal		= 0,
									eCalculationDiffFrom	= 1,
									eCalculationPercentageOf	= 2,
									eCalculationPercDiffFrom	= 3,
									eCalculationRunningTotalIn	= 4,
									eCalculationPercOfRow		= 5,
									eCalculationPercOfColumn	= 6,
									eCalculationPercOfTotal		= 7,
									eCalculationIndex			= 8;

	// Display items relative to another item
	protected static final int eDisplayPrev = -1, eDisplayNext = -2;

	/**
	 * Index read from the file; it is resolved into m_valueFormat only when finishRead runs.
	 */
	private int m_valueFormatIndex; 
	private final ListenerList m_listeners = new ListenerList();
	private short m_type;
	/**
	 * Also used by setUsed as an index into the book's value formats. Zero means no calculation,
	 * so no format is marked used.
	 */
	private int m_calculationType;	// index into table of supplemental value formats. 0 is none
	private int m_displayItemIndex;
	private final FieldImpl	m_base;	// base field for the summary
	private final DataArea m_dataArea;	// summary's parent
	private FieldImpl m_displayField; // base field / item to display
	private ItemImpl m_displayItem;
	private ValueFormat m_valueFormat; 	// (for the summary calculations, not the value displayed)

	// Events

	private final Event m_removedEvent = new Event(this)
	{
		protected void notify(Summary.Listener listener)
		{
			listener.onSummaryRemoved(getSummary());
		}
	};

	// Constructors

	protected Summary(FieldImpl base)
	{
		// A base that asks for Count by default gets Count; every other base gets Sum. The summary
		// starts with no calculation and no user-set name.
		this(base, base.wantsCountAsDefault() ? eTypeCount : eTypeSum, 0, null);
		setInDataArea(true);
	}

	protected Summary(FieldImpl base, short type, int calculationType, CharBuffer name)
	{
		super(base.getPivotRange(), name);
		m_base = base;
		m_dataArea = base.getPivotRange().getDataArea();
		m_type = type;
		m_calculationType = calculationType;
		// A calculated base takes its format from the pivot range; every other base takes the book
		// default.
		m_valueFormat = base.isCalcField() ? getPivotRange().getSummaryValueFormat(base) :
											 getPivotRange().getBook().getDefaultValueFormat(); 
	}

	/**
	 * The copy is built on the destination copy of the base field. sharedCopy then fills in the
	 * rest.
	 */
	public Mutable sharedNewInstance(CopyInfo cp)
	{
		return new Summary((FieldImpl)m_base.getDstCopy(cp));
	}

	public void sharedCopy(Const other, CopyInfo copyInfo)
	{
		Summary src = (Summary)other;
		m_listeners.copy(src.m_listeners, copyInfo);
		m_type			 = src.m_type;
		m_calculationType= src.m_calculationType;
		m_displayItemIndex = src.m_displayItemIndex;

		// The plain fields are copied before the superclass copy and the references after it. Each
		// reference is mapped through getDstCopy so the copy never points back into the source; a
		// null stays null.
		super.sharedCopy(other, copyInfo);

		m_displayField	= src.m_displayField == null ? null : (FieldImpl)src.m_displayField.getDstCopy(copyInfo);
		m_displayItem	= src.m_displayItem == null ? null : (ItemImpl)src.m_displayItem.getDstCopy(copyInfo);

		m_valueFormat	= src.m_valueFormat == null ? null : (ValueFormat)src.m_valueFormat.getDstCopy(copyInfo);
	}

	/**
	 * Raw or classic mode gives the user-set name, or a generated unique name when none is set.
	 * Otherwise the base field's name is shown whenever the user name matches the synthesized
	 * summary name for that base, compared without case.
	 */
	protected CharBuffer getName(boolean raw)
	{
		/*	Return the user-set name; if there is none, return the base name
		 *	when not raw and not classic, otherwise the unique name
		*/
		CharBuffer name = super.getName();
		if (raw || getPivotRange().getAutoFormat().isClassic())
		{
			if (name == null)
				name = getPivotRange().getDataArea().getUniqueSummaryName(getBase(), getType(), name);
		}
		else	// not Classic and not raw
		{
			CharBuffer src = m_base.getName();
			if (name == null)
				name = src;
			else
			{	// name is the result of user input. If it looks like a synthesized summary name,
				// then the base name is used instead
				CharBuffer synthesized =
						new CharBuffer(RscBase.formatString(getPivotRange().getSummaryString((short)0), src.toString()));
				// A user name that equals the generated pattern is treated as unset, so renaming
				// the base still changes what is displayed.
				name = (name.compare(getGroup(), synthesized, true) == 0) ? src : name;
			}
		}

		return name;
	}

	public CharBuffer getName()
	{
		return getName(false);
	}

	// functions for getting/setting the type and formula

	protected short getType() 
	{
		return m_type; 
	}

	 /**
	  * Fails with eNoComplexSummariesAndCalcItems, leaving m_type unchanged, when the cache has
	  * item formulas and the type is Average or any code from StdDev up.
	  */
	 protected void setType(short type)
		throws InvalidArgumentException
	{
		// There is a restriction that the statistical summary functions and
		// the average summary function can not be used if there are calculated
		// items. If the change would cause this to occur then throw an exception.
		if ((m_base.getPivotRange().getCache().getItemFormulaCount() > 0) &&
		   ((type == eTypeAverage) || (type >= eTypeStdDev)))
		{
			throw new InvalidArgumentException(InvalidArgumentException.eNoComplexSummariesAndCalcItems);
		}

		m_type = type;
	}

	protected int getCalculationType()
	{
		return m_calculationType;
	}

	protected void setCalculationType(int fmt)
	{
		m_calculationType = fmt;
	}


	// functions for getting/setting the display fields and items

	protected FieldImpl getDisplayField() 
	{
		return m_displayField; 
	}

	protected void setDisplayField(FieldImpl field) 
	{
		m_displayField = field; 
	}

	protected int getDisplayItemIndex() 
	{
		return m_displayItemIndex; 
	}

	/**
	 * A negative ordinal drops the display item. eDisplayPrev and eDisplayNext are both negative
	 * and mean the item before or after.
	 */
	protected void setDisplayItemIndex(int ord) 
	{
		m_displayItemIndex = ord; 
		if (ord < 0)
			m_displayItem = null;
	}

	protected ItemImpl getDisplayItem()
	{
		return m_displayItem;
	}

	/**
	 * A non-null item resets the ordinal to 0, so it no longer reads as relative. A null item
	 * leaves the ordinal as it was.
	 */
	protected void setDisplayItem(ItemImpl item)
	{
		m_displayItem = item; 
		if (m_displayItem != null)
			m_displayItemIndex = 0;	
	}

	protected final void setValueFormatIndex(int index)                                    
	{                    
		m_valueFormatIndex = index;	             
	}

	/**
	 * Must run after setValueFormatIndex, or the format resolves from index 0.
	 */
	protected void finishRead()
	{
		setValueFormatFromIndex();
	}

	private final void setValueFormatFromIndex()
	{
		m_valueFormat = getBook().getValueFormat(m_valueFormatIndex);							 
	}

	protected final ValueFormat getValueFormat()
	{
		return m_valueFormat;
	}

    protected final void setValueFormat(ValueFormat valueFormat)
    {
        m_valueFormat = valueFormat;
    }

	// protected access to base field

	protected FieldImpl getBase()
	{
		return m_base;
	}

	protected boolean isInner()
	{
		return false;
	}

	public CharBuffer getSourceName()
	{
		return getBase().getCacheField().getName();
	}

	public boolean isSummary()
	{
		return true;
	}

	protected boolean isInDataArea()
	{
		return true;
	}

	/*---------------------------------------------------------------------------
		implements EventSource
	 ---------------------------------------------------------------------------*/
	public MediatedListenerList getListenerList()
	{
		return m_listeners;
	}

	protected void doSummaryRemovedNotification()
			throws F1Exception
	{
		m_listeners.notifyAll(m_removedEvent);
	}

	// Returns true if can move according to type passed in
	protected boolean canMove(Range.EMoveType type)
	{
		if (!isInDataArea())
			return false;

		int count = m_dataArea.getSummaryCount();
		int position = getPosition();

		if (type == Range.EMoveType.eToBeginning || type == Range.EMoveType.eToPrevious)
			return position > 0;

		if (type == Range.EMoveType.eToEnd || type == Range.EMoveType.eToNext)
			return position < (count - 1);

		return false;
	}

	// extra stuff to implement hidden fields 

	protected boolean canDragToRow()
	{
		return false;
	}

	protected boolean canDragToColumn()
	{
		return false;
	}

	protected boolean canDragToPage()
	{
		return false;
	}

	protected boolean canDragToHide()
	{
		return true;
	}

	// default item support 

	protected int findItem(AbstractItem item)
	{
		return -1;
	}

	/**
	 * Marks the supplemental calculation format as used, so it is kept when the book's formats are
	 * written.
	 */
	protected void setUsed(PivotRangeImpl range)
	{
		if (m_calculationType != 0)
			range.getBook().getValueFormat(m_calculationType).setUsed();
	}

	/**
	 * After a refresh the display field may no longer be in the range. The search compares
	 * references, not names; when the field is missing, the item and calculation are cleared as
	 * well.
	 */
	protected void fixupAfterRefresh()
	{
		if (m_displayField != null)
		{
			int ith = 0;
			for ( ; ith < getPivotRange().getFieldCount() &&
				(m_displayField != getPivotRange().getField(ith)); ith++)
				;

			// If the field is not found, then clear the calc info
			if (ith >= getPivotRange().getFieldCount() )
			{
				m_displayField = null;
				m_displayItem = null;
				m_calculationType = 0;
			}
		}
	}

	/*---------------------------------------------------------------------------
		implements AbstractItem
	 ---------------------------------------------------------------------------*/
	public boolean isNullItem()
	{
		return false;
	}

	/*---------------------------------------------------------------------------
		implements Item (the inappropriate API methods)
	 ---------------------------------------------------------------------------*/

	public String getFormula(BasicLocaleInfo li) 
	{
		throw new F1UnsupportedOperationException();
	}

	public void setFormula(String formulaString, BasicLocaleInfo li) 
	{
		throw new F1UnsupportedOperationException();
	}

	public boolean isCalculated()
	{
		throw new F1UnsupportedOperationException();
	}

	public boolean isVisible()
	{
		throw new F1UnsupportedOperationException();
	}

	public void setVisibility(boolean bValue)
	{
		throw new F1UnsupportedOperationException();
	}

	public boolean isShowingDetail()
	{
		throw new F1UnsupportedOperationException();
	}

	public void setShowDetail(boolean detail)
	{
		throw new F1UnsupportedOperationException();
	}

	/*---------------------------------------------------------------------------
		implements AbstractItem (the inappropriate methods)
	 ---------------------------------------------------------------------------*/

	void setHitItems() {}

	void clearHitItems() {}

	boolean isHitAllItems()
	{
		return false;
	}

	// returns a summary field settings object for the field
	protected SummaryFieldSettings getSummaryFieldSettings()
	{
		SummaryFieldSettingsImpl settings = new SummaryFieldSettingsImpl(getGroup());
		settings.put(this);
		return settings;
	}

	// sets the summary settings for this field
	protected void setSummaryFieldSettings(SummaryFieldSettings settings)
		throws F1Exception
	{
		((SummaryFieldSettingsImpl)settings).get(this);
		getPivotRange().invalidate();
	}

	/**
	 * A calculated base field may only be summarized with Sum. Any other function is refused
	 * before anything is applied.
	 */
	protected void checkSummaryFieldSettings(SummaryFieldSettings settings)
		throws DataConflictException
	{
		// If the base field for the summary is a calculated field then the
		// summary type can only be sum.
		if (m_base.isCalculated() && (settings.getFunction() != BaseFieldSettings.EFunctionType.eSum))
			throw new DataConflictException(DataConflictException.eCannotSummarizeCalcField);
	}


	/*-------------------------------------------------------------------------
	/*	Summary.API
	/*-------------------------------------------------------------------------*/

	protected class API extends AbstractItem.API
	{
		private Summary getSummary() {return Summary.this;}

		protected Group getGroup() {return getSummary().getGroup();}
		protected AbstractItem getItem() {return getSummary();}
		protected PivotRangeImpl getPivotRange() {return getSummary().getPivotRange();}
	}

	/**
	 * The wrapper is made on first use and then reused, so the same Item is returned every time.
	 */
	public Item getItemAPI()
	{
		if (api == null)
			 api = new Summary.API();

		return api;
	}

	/**
	 * Only accepts an Item made by getItemAPI; any other Item fails the cast.
	 */
	public static Summary fromAPI(Item item)
	{
		return (item == null ? null : (Summary)((Summary.API)item).getItem());
	}

	private transient Summary.API api;

/*-----------------------------------------------------------------------------
	Summary.Listener
-----------------------------------------------------------------------------*/
	public static interface Listener extends EventListener
	{
		public void onSummaryRemoved(Summary summary);
	}
	static Class listenerClass;

/*-----------------------------------------------------------------------------
	Summary.ListenerList
-----------------------------------------------------------------------------*/
	private static class ListenerList extends MediatedListenerList
	{
		/**
		 * The listener class is looked up once and cached in a static field.
		 */
		ListenerList() {super(listenerClass == null ? listenerClass = classForName("com.f1j.ss.pivot.Summary$Listener") : listenerClass);}
		protected void notifyListener(EventListener listener, EventObject event) {((Event)event).notify((Listener)listener);}
	}

/*-----------------------------------------------------------------------------
	Summary.Event
-----------------------------------------------------------------------------*/
	abstract static class Event extends EventObject
	{
		Event(Summary summary) {super(summary);}
		public Summary getSummary() {return (Summary)getSource();}
		protected abstract void notify(Listener listener);
	}

	static Class summaryClass;

/*-----------------------------------------------------------------------------
	Summary.Array
-----------------------------------------------------------------------------*/

	public static class Array extends IndexArray
	{
		private Summary m_summaries[];
		public Array() {super(summaryClass == null ? summaryClass = classForName("com.f1j.ss.pivot.Summary") : summaryClass);}
		protected Mutable sharedNewInstance(CopyInfo cp) {return new Summary.Array();}
		protected void setObjects(Object objects[])
		{
			super.setObjects(objects);
			m_summaries = (Summary[])objects;
		}
		protected Summary get(int ith) {return m_summaries[ith];}

		/**
		 * Searches from the end and returns the last summary whose raw name matches without case,
		 * or -1 when none matches or the array is empty.
		 */
		protected int find(CharBuffer target)
		{
			int i;
			Summary summary = null;
			Group group = null;
			for (i = getSize(); --i >= 0;)
			{
				summary = get(i);
				// The group is fetched from the first summary checked and reused for every
				// comparison.
				if (group == null)
					group = summary.getBase().getPivotRange().getGroup();
				if (summary.getName(true).compare(group, target, true) == 0)
					break;
			}
			return i;		
		}
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) // can never happen for built-in classes
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


}
