/*
 * Models one row or column of a pivot table's header area as an ordered list of elements, which
 * are items, summaries or null items, one per view index. Each line also has a type code and a
 * bitmask of flags for subtotal, block total, grand total, blank line and related states. The
 * public constructor turns the type into flags, and compare orders lines: ordinary and subtotal
 * lines first, by their elements' legacy new index, then block totals, then grand totals.
 * populateCells writes a line's labels into the sheet, down one column when aOurPivot is true and
 * across one row otherwise, aOffset cells into the target area. insert threads total lines onto
 * two singly linked lists that hang off a line.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.Format;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.RscBase;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.ValueFormat;

// Perhaps we can leave these package protected and use 
// nested classes in AbstractItem to keep them consistent?
public class LineItem extends SharedIndexObj
{
	/**
	 * Equals the count of eType codes below, which run from 0 to 14.
	 */
	protected static final int kNumTypes = 15;
	
	/**
	 * Types 2 to 12 name summary functions and are what convertFieldSubtotalArray produces;
	 * eTypeDefault is the plain subtotal.
	 */
	public final static short eTypeData = 0;
	public final static short eTypeDefault = 1;
	public final static short eTypeSum = 2;
	public final static short eTypeCountA = 3;
	public final static short eTypeAverage = 4;
	public final static short eTypeMax = 5;
	public final static short eTypeMin = 6;
	public final static short eTypeProduct = 7;
	public final static short eTypeCount = 8;
	public final static short eTypeStdev = 9;
	public final static short eTypeStdevP = 10;
	public final static short eTypeVar = 11;
	public final static short eTypeVarP = 12;
	public final static short eTypeGrandTotal = 13;
	public final static short eTypeBlankLine = 14;
	
	/**
	 * Subtracting this from a function type gives a zero-based index for the subtotal and summary
	 * strings; for example eTypeAverage (4) minus 2 gives 2, and convertFieldSubtotalArray[2] maps
	 * back to eTypeAverage.
	 */
	private static final int kSubtotalIndexOffset = eTypeSum;
	
	/*
	 * Careful. If you ever add a summary function, this will have to change.
	 */
	private static final short[] convertFieldSubtotalArray = { 
		eTypeSum, eTypeCountA, eTypeAverage, eTypeMax, eTypeMin, eTypeProduct, eTypeCount, eTypeStdev, eTypeStdevP, eTypeVar, eTypeVarP};
	
	/*
	 * For sorting. Changing these enums will affect sorting rules.
	 */
	protected final static int kNumSortTypes 		= 5;
	/**
	 * Used by compareTotals as a tie-break: at equal depth, a lower sort type orders first.
	 */
	protected final static short eSortTypeData 		= 0;
	protected final static short eSortTypeSubtotal 	= 1;
	protected final static short eSortTypeBlankLine = 2;
	protected final static short eSortTypeBlock 	= 3;
	protected final static short eSortTypeGrand 	= 4;

	/**
	 * Bits kept in m_optionFlags and set or cleared through setOptionFlag; each mask is a distinct
	 * bit, so the flags are independent.
	 */
	public final static int kMultiDataNameMask 		= 0x0001;
	/*
	 * Set means this LineItem is a subtotal.
	 */
	public final static int kSubtotalMask 			= 0x0200;
	/*
	 * Set means this LineItem was built to support a block total.
	 */
	public final static int kBlockTotalMask 		= 0x0400;
	/*
	 * Set means this lineItem is a grand total.
	 */
	public final static int kGrandTotalMask 		= 0x0800;
	/*
	 * Set means this LineItem has elements for each summary in a subtotal.
	 */
	public final static int kMultiDataInAreaMask 	= 0x1000;
	/*
	 * Set means this LineItem is a blank line.
	 */
	public final static int kBlankLineMask 			= 0x2000;
	/*
	 * Set means this LineItem should hide first-level details.
	 */
	public final static int kHidingDetailsMask 		= 0x4000;
	/**
	 * Reused buffer that holds each grand-total or subtotal label before it is written to a cell.
	 */
	private CharBuffer m_cb = new CharBuffer();
	/**
	 * Zero unless given to the constructor that takes a hash; getHash returns it.
	 */
	private long m_hash;
	private int m_partialIndex;
	private boolean m_hasCalcItem;
	private boolean m_isAccumulateData;
	private boolean m_eliminateAfterLayout;
	private int m_dataFieldOffset;
	private LineItem m_nextSubGT;
	private LineItem m_nextBlock;
	private boolean m_hasBeenProcessed;
	private boolean m_isIndentedData;
	/**
	 * Element index where drawing starts for data lines and where a non-block subtotal's label
	 * goes; positions before it are written blank.
	 */
	private int m_identical;
	private short m_type;
	/**
	 * Number of leading elements that belong to view fields; a block total's label sits at
	 * m_maxViewIndex - 1, and compare and matchElements use it as the shared prefix length.
	 */
	private int m_maxViewIndex;
	/**
	 * Which data summary this line stands for; meaningful when kMultiDataInAreaMask is set.
	 */
	private int m_summaryIndex;
	private int m_optionFlags;
	private final AbstractItem.Array m_elements = new AbstractItem.Array();

	/**
	 * Reserves room for maxViewIndex elements; -1 in m_partialIndex and m_dataFieldOffset marks
	 * them as not yet set.
	 */
	private LineItem( int identical, short type, int maxViewIndex, long hash )
	{
		m_elements.preAllocate( maxViewIndex );
		m_identical = identical;
		m_maxViewIndex = maxViewIndex;
		m_type = type;
		m_hash = hash;
		m_nextSubGT = null;
		m_nextBlock = null;
		m_hasBeenProcessed = false;
		m_isIndentedData = false;
		m_partialIndex = -1;
		m_dataFieldOffset = -1;
	}
	
	LineItem( int identical, short type, int maxViewIndex )
	{
		this( identical, type, maxViewIndex, 0 );
	}
	
	/**
	 * Sets the flags that match the type: data gets no type flag, grand totals and blank lines get
	 * their own flag, and every other type is marked a block total or a subtotal depending on
	 * isBlockTotal. The summary index is stored only when several data summaries share the area.
	 */
	LineItem( long hash, boolean isIndentedData, boolean isBlockTotal, short type, int maxViewIndex, boolean hasMultiDataInArea, int summaryIndex )
    {
        this( 0, type, maxViewIndex, hash );
        setHasMultiDataInArea( hasMultiDataInArea );
        if ( hasMultiDataInArea )
            setSummaryIndex( summaryIndex );
        setIsIndentedData( isIndentedData );
        switch ( type )
        {
            case eTypeData:
                break;
            case eTypeGrandTotal:
                setIsGrandTotal( true );
                break;
            case eTypeBlankLine:
                setIsBlankLine( true );
                break;
            default:
                if ( isBlockTotal )
                    setIsBlockTotal( true );
                else
                    setIsSubtotal( true );
                break;
        }
    }
	
	/**
	 * Only used by sharedNewInstance; sharedCopy then fills the object in.
	 */
	private LineItem()
	{
		// Empty
	}
	
	public Mutable sharedNewInstance( CopyInfo aInfo )
	{
		return new LineItem();
	}
	
	/**
	 * Copies the layout fields and flags, then shallow-copies the element list and swaps each
	 * entry for the result of Helpers.getDstCopy under aInfo. Fields not copied here, such as the
	 * hash, the links and the processing state, keep the Java defaults of the no-argument
	 * constructor.
	 */
	public void sharedCopy( Const aSource, CopyInfo aInfo )
	{
		LineItem other = (LineItem)aSource;
		m_identical = other.m_identical;
		m_type = other.m_type;
		m_maxViewIndex = other.m_maxViewIndex;
		m_optionFlags = other.m_optionFlags;
		m_summaryIndex = other.m_summaryIndex;
		super.sharedCopy( aSource, aInfo );
		m_elements.shallowCopy( other.m_elements, aInfo );
		for ( int i = 0; i < m_elements.getSize(); i++ )
			m_elements.setObject( i, com.f1j.util.Helpers.getDstCopy( m_elements.getObject( i ), aInfo ) );
	}
	
	/**
	 * Maps a zero-based field subtotal index to a type code; for example 0 gives eTypeSum and 2
	 * gives eTypeAverage. Indexes outside 0 to 10 throw ArrayIndexOutOfBoundsException.
	 */
	protected static short convertFieldSubtotal( int aSubtotal )
	{
		return convertFieldSubtotalArray[aSubtotal];
	}
	
	protected final boolean hasBeenProcessed()
	{
		return m_hasBeenProcessed;
	}
	
	protected final void setHasBeenProcessed()
	{
		m_hasBeenProcessed = true;
	}
	
	protected final boolean isIndentedData()
	{
		return m_isIndentedData;
	}
	
	protected final void setIsIndentedData( boolean aFlag )
	{
		m_isIndentedData = aFlag;
	}
	
	protected boolean getHasCalcItem()
	{
		return m_hasCalcItem;
	}

	protected void setHasCalcItem( boolean hasCalcItem )
	{
		m_hasCalcItem = hasCalcItem;
	}

	protected boolean isEliminateAfterLayout()
	{
		return m_eliminateAfterLayout;
	}

	protected void setIsEliminateAfterLayout( boolean aFlag )
	{
		m_eliminateAfterLayout = aFlag;
	}
	
	protected int getPartialIndex()
	{
		return m_partialIndex;
	}

	protected void setPartialIndex( int partialIndex )
	{
		m_partialIndex = partialIndex;
	}

	protected boolean isAccumulateData()
	{
		return m_isAccumulateData;
	}

	protected void setIsAccumulateData( boolean accumulateData )
	{
		m_isAccumulateData = accumulateData;
	}
	
	protected final LineItem getNextSubGT()
	{
		return m_nextSubGT;
	}
	
	protected final LineItem getNextBlock()
	{
		return m_nextBlock;
	}
	
	/**
	 * Pushes aItem directly after this line, onto the block list if aItem is a block total and
	 * onto the subtotal/grand-total list otherwise. Later inserts come first: inserting A and then
	 * B gives this, B, A.
	 */
	protected final void insert( LineItem aItem )
	{
		if ( aItem.isBlockTotal() )
		{
			aItem.m_nextBlock = m_nextBlock;
			m_nextBlock = aItem;
		}
		else
		{
			aItem.m_nextSubGT = m_nextSubGT;
			m_nextSubGT = aItem;
		}
	}
	
	protected final boolean isData()
	{
		return m_type == eTypeData;
	}
	
	protected final void setSummaryIndex( int aIndex )
	{
		m_summaryIndex = aIndex;
	}
	
	protected final void setDataFieldOffset( int aIndex )
	{
		m_dataFieldOffset = aIndex;
	}
	
	protected final void setHasMultiDataName( boolean aFlag )
	{
		setOptionFlag( aFlag, kMultiDataNameMask );
	}
	
	protected final void setIsSubtotal( boolean aFlag )
	{
		setOptionFlag( aFlag, kSubtotalMask );
	}
	
	protected final void setIsBlockTotal( boolean aFlag )
	{
		setOptionFlag( aFlag, kBlockTotalMask );
	}
	
	protected final void setIsGrandTotal( boolean aFlag )
	{
		setOptionFlag( aFlag, kGrandTotalMask );
	}
	
	protected final void setHasMultiDataInArea( boolean aFlag )
	{
		setOptionFlag( aFlag, kMultiDataInAreaMask );
	}
	
	protected final void setIsBlankLine( boolean aFlag )
	{
		setOptionFlag( aFlag, kBlankLineMask );
	}
	
	protected final void setIsHidingDetails( boolean aFlag )
	{
		setOptionFlag( aFlag, kHidingDetailsMask );
	}
	
	protected final void setOptionFlags( int aFlags )
	{
		m_optionFlags = aFlags;
	}
	
	protected final int getSummaryIndex()
	{
		return m_summaryIndex;
	}
	
	protected final int getDataFieldOffset()
	{
		return m_dataFieldOffset;
	}
	
	protected final boolean hasMultiDataName()
	{
		return isOptionFlagSet( kMultiDataNameMask );
	}
	
	protected final boolean isSubtotal()
	{
		// A line with both the subtotal and grand-total bits set counts only as a grand total.
		return isOptionFlagSet( kSubtotalMask ) && !isOptionFlagSet( kGrandTotalMask );
	}
	
	protected final boolean isBlockTotal()
	{
		return isOptionFlagSet( kBlockTotalMask );
	}
	
	protected final boolean isGrandTotal()
	{
		return isOptionFlagSet( kGrandTotalMask );
	}
	
	protected final boolean hasMultiDataInArea()
	{
		return isOptionFlagSet( kMultiDataInAreaMask );
	}
	
	protected final boolean isBlankLine()
	{
		return isOptionFlagSet( kBlankLineMask );
	}
	
	protected final boolean isHidingDetails()
	{
		return isOptionFlagSet( kHidingDetailsMask );
	}
	
	protected final int getOptionFlags()
	{
		return m_optionFlags;
	}
	
	protected void setIdentical( int aIdentical )
	{
		m_identical = aIdentical;
	}
	
	protected int getIdentical()
	{
		return m_identical;
	}
	
	protected void setMaxViewIndex( int aIndex )
	{
		m_maxViewIndex = aIndex;
	}
	
	protected int getMaxViewIndex()
	{
		return m_maxViewIndex;
	}
	
	/**
	 * Grand totals report 0 because they share no view elements with other lines.
	 */
	protected int getAdjustedMaxViewIndex()
	{
		if ( m_type == eTypeGrandTotal )
		{
			return 0;
		}
		else
		{
			return m_maxViewIndex;
		}
	}
	
	/**
	 * Collapses the subtotal function types into one sort bucket, split only by whether the line
	 * is a block total.
	 */
	protected static short getSortType( short aType, boolean aIsBlockTotal )
	{
		switch ( aType )
		{
		case eTypeGrandTotal : return eSortTypeGrand;
		case eTypeBlankLine	 : return eSortTypeBlankLine;
		case eTypeData		 : return eSortTypeData;
		default				 : 
			{
			if ( aIsBlockTotal )
			{
				return eSortTypeBlock;
			}
			else
			{
				return eSortTypeSubtotal;
			}
			}
		}
	}
	
	protected short getSortType()
	{
		return getSortType( m_type, isBlockTotal() );
	}

	private void setOptionFlag( boolean aFlag, int aBits )
	{
		if ( aFlag )
		{
			m_optionFlags |= aBits;
		}
		else
		{
			m_optionFlags &= ~aBits;
		}
	}
	
	protected boolean isOptionFlagSet( int aBits )
	{
		return ( ( m_optionFlags & aBits ) != 0 );
	}
	
	/**
	 * Never returns 0, so lines that tie on every key are still ordered, with this line placed
	 * after other.
	 */
	private int compareTotals( LineItem other )
	{
		int result;
		
		/*
		 * Indented data sorts ahead of the other totals.
		 */
		if ( m_isIndentedData && other.m_isIndentedData )
		{
			// Two indented lines: the shallower line goes first, and equal depths give 1.
			result = getMaxViewIndex() - other.getMaxViewIndex() < 0 ? -1 : 1;
		}
		else if ( m_isIndentedData)
		{
			result = -1;
		}
		else if ( other.m_isIndentedData)
		{
			result = 1;
		}
		else
		{
			// Deeper lines go first, so inner subtotals precede outer ones; for example
			// maxViewIndex 3 against 1 gives 2, which becomes -1.
			result = getMaxViewIndex() - other.getMaxViewIndex();
			if ( result < 0 )
			{
				result = 1;
			}
			else if ( result > 0)
			{
				result = -1;
			}
			else
			{
				result = getSortType() - other.getSortType();
				if ( result < 0 )
				{
					result = -1;
				}
				else if ( result > 0 )
				{
					result = 1;
				}
				else
				{
					// At equal depth and sort type, the raw type code decides, then the summary
					// index, and an equal summary index gives 1.
					result = getType() - other.getType();
					if ( result < 0 )
					{
						result = -1;
					}
					else if ( result > 0 )
					{
						result = 1;
					}
					else
					{
						result = getSummaryIndex() - other.getSummaryIndex();
						if ( result < 0 )
						{
							result = -1;
						}
						else
						{
							result = 1;
						}
					}
				}
			}
		}
		return result;
	}
	
	
	/*
	 * ( non-Javadoc )
	 * 
	 * @see com.f1j.util.Const#compare(com.f1j.util.Const)
	 */
	public int compare( Const aOther )
	{
		LineItem other = ( LineItem )aOther;
		int result;
		
		/*
		 * Let the grand totals sort last.
		 */
		if ( isGrandTotal() && other.isGrandTotal() )
		{
			// Two grand totals fall through to the depth and type ordering.
			return compareTotals( other );
		}
		else if ( isGrandTotal() )
		{
			return 1;
		}
		else if ( other.isGrandTotal() )
		{
			return -1;
		}
		else if ( isBlockTotal() && other.isBlockTotal() )
		{
			/*
			 * We don't have to compare all the elements in the pair. We have to compare just the elements
			 * they have in common.
			 */
			result = m_elements.get( getMaxViewIndex() - 1 ).getLegacyNewIndex()
					- other.m_elements.get( other.getMaxViewIndex() - 1 ).getLegacyNewIndex();
			if ( result < 0 )
			{
				return -1;
			}
			else if ( result > 0 )
			{
				return 1;
			}
			else
			{
				result = getType() - other.getType();
				if ( result < 0 )
				{
					return -1;
				}
				else if ( result > 0 )
				{
					return 1;
				}
				else
				{
					if ( getSummaryIndex() < other.getSummaryIndex() )
					{
						return -1;
					}
					else
					{
						return 1;
					}
				}
			}
		}
		else if ( isBlockTotal() )
		{
			return 1;
		}
		else if ( other.isBlockTotal() )
		{
			return -1;
		}
		else
		{
			/*
			 * And obviously, the only shared elements will be before the data field offset.
			 */
			int maxIndex = m_elements.getSize();
			if ( hasMultiDataInArea() )
			{
				if ( isSubtotal() && getMaxViewIndex() <= getDataFieldOffset() )
				{
					maxIndex = getMaxViewIndex() ;
				}
				else if ( other.isSubtotal() && other.getMaxViewIndex() <= other.getDataFieldOffset() )
				{
					maxIndex = other.getMaxViewIndex();
				}
				else
				{
					maxIndex = ObjConst.min( getMaxViewIndex(), other.getMaxViewIndex() );
				}
			}
			else
			{
				maxIndex = m_elements.getSize();
			}
			// Positions where both elements are null items are skipped; the first position that
			// differs decides the order.
			for ( int i = 0 ; i < maxIndex ; i++ )
			{
				AbstractItem ea = m_elements.get( i );
				AbstractItem eb = other.m_elements.get( i );
				if ( !( ea.isNullItem() && eb.isNullItem() ) )
				{
					if ( ea.isNullItem() )
					{
						// Block totals were handled above, so here a null element sorts ahead of a
						// real one at the same position.
						return isBlockTotal() ? 1 : -1;
					}
					else if ( eb.isNullItem() )
					{
						return other.isBlockTotal() ? -1 : 1;
					}
					else
					{
						// Real items are ordered by their legacy new index; when the whole prefix
						// is equal, compareTotals decides.
						result = ea.getLegacyNewIndex() - eb.getLegacyNewIndex();
						if ( result < 0 )
						{
							return -1;
						}
						else if ( result > 0 )
						{
							return 1;
						}
					}
				}
			}
			return this.compareTotals( other );
		}
	}

	/**
	 * Walks the line's run of cells, one column when aOurPivot is true and one row otherwise,
	 * offset by aOffset. Only element positions in [aStartIndex, aEndIndex) get content; every
	 * other cell is written blank with its format.
	 */
	private void drawElements( int aOffset, PivotRangeImpl aRange, SheetImpl aSheet, TArea aTArea,
			boolean aOurPivot, int aStartIndex, int aEndIndex )
	{
		FormatFactory factory = aRange.getFormatFactory();
		
		int firstRow = aTArea.getRow1() + ( aOurPivot ? 0 : aOffset );
		int lastRow = aOurPivot ? aTArea.getRow2() : firstRow;
		int firstCol = aTArea.getCol1() + ( aOurPivot ? aOffset : 0 );
		int lastCol = aOurPivot ? firstCol : aTArea.getCol2();
	
		for ( int row = firstRow; row <= lastRow; row++ )
		{
			for ( int col = firstCol ; col <= lastCol; col++ )
			{
				int current = aOurPivot ? row - firstRow : col - firstCol;
				
				if ( current >= aStartIndex && current < aEndIndex )
				{
					if ( row > 65535 || col > 255 )
					{
						// Skip cells beyond the sheet limits.
						continue;
					}
					// Null items give a blank cell, summaries their name, and items with an alias
					// their name as text; other items are written from their cache value.
					AbstractItem element = getElement( current );
					if ( element.isNullItem() )
					{
						aSheet.setTextAndFormat( row, col, null, aRange.getFormatFactory().getFormat( row, col ),
								false );
					}
					else if ( element.isSummary() )
					{
						Summary pivotSummary = ( Summary )element;
						Format format = aRange.getFormatFactory().getFormat( row, col );
						aSheet.setTextAndFormat( row, col, pivotSummary.getName(),
								format, false );
					}
					else
					{
						ItemImpl pivotItem = ( ItemImpl )element;
						if ( pivotItem.hasAlias() )
						{
							Format format = aRange.getFormatFactory().getFormat( row, col   );
							aSheet.setTextAndFormat( row, col, pivotItem.getName(), format, false );
						}
						else
						{
							CacheItem cacheItem = pivotItem.getCacheItem();
							if ( cacheItem instanceof CacheDateTime )
							{
								// For a date-time value whose field uses the book's default value
								// format, a built-in format is chosen by the value's shape: below
								// 1 uses 19, a whole number such as 3.0 uses 14, and any other
								// value such as 3.25 uses 22.
								double time = cacheItem.getValueAsDouble();
								if ( time < 1 )
								{
									ValueFormat vf = pivotItem.getField().getValueFormat();
									if ( vf == aRange.getBook().getDefaultValueFormat() )
									{
										vf = aRange.getBook().getValueFormat( 19 );
									}
									Format format = aRange.getFormatFactory().getFormat( row, col, vf );
									aSheet.setNumberAndFormat( row, col, cacheItem.getValueAsDouble(),
											format, false );
								}
								else
								{
									if ( Math.IEEEremainder( time, 1 ) == 0 )
									{
										ValueFormat vf = pivotItem.getField().getValueFormat();
										if ( vf == aRange.getBook().getDefaultValueFormat() )
										{
											vf = aRange.getBook().getValueFormat( 14 );
										}
										
										Format format = aRange.getFormatFactory().getFormat( row, col, vf );
										aSheet.setNumberAndFormat( row, col, cacheItem.getValueAsDouble(),
												format, false );
									}
									else
									{
										ValueFormat vf = pivotItem.getField().getValueFormat();
										if ( vf == aRange.getBook().getDefaultValueFormat() )
										{
											vf = aRange.getBook().getValueFormat( 22 );
										}
										
										Format format = aRange.getFormatFactory().getFormat( row, col, vf );
										aSheet.setNumberAndFormat( row, col, cacheItem.getValueAsDouble(),
												format, false );
									}
								}
							}
							else if ( cacheItem.isNumeric() )
							{
								// Numeric values are written as numbers with the field's value
								// format; everything else is written as the element name in text.
								Format format = aRange.getFormatFactory().getFormat( row, col, pivotItem.getField().getValueFormat() );
								
								aSheet.setNumberAndFormat( row, col, cacheItem.getValueAsDouble(), format, false );
							}
							else
							{
								Format format = aRange.getFormatFactory().getFormat( row, col );
								aSheet.setTextAndFormat( row, col, element.getName(), format, false );
							}
						}
					}
				}
				else
				{
					aSheet.setTextAndFormat( row, col, null, factory.getFormat( row, col ), false );
				}
			}
		}
	}

	/**
	 * Does nothing for lines flagged to be eliminated after layout. Otherwise it picks one of four
	 * layouts: grand-total title, subtotal label, blank line, or element values.
	 */
	protected void populateCells( int aOffset, PivotRangeImpl aRange, TArea aTArea, boolean aOurPivot )
	{
		SheetImpl sheet = aRange.getSheet();
		FormatFactory factory = aRange.getFormatFactory();
		
		if ( !isEliminateAfterLayout() )
		{
			// An empty data line (maxViewIndex 0) is labelled like a grand total, with the
			// empty-area title.
			if ( isGrandTotal() || isData() && getMaxViewIndex() == 0 )
			{
				int firstRow = aTArea.getRow1() + ( aOurPivot ? 0 : aOffset );
				int lastRow = aOurPivot ? aTArea.getRow2() : firstRow;
				int firstCol = aTArea.getCol1() + ( aOurPivot ? aOffset : 0 );
				int lastCol = aOurPivot ? firstCol : aTArea.getCol2();
			
				for ( int row = firstRow; row <= lastRow; row++ )
				{
					for ( int col = firstCol ; col <= lastCol; col++ )
					{
						if ( row > 65535 || col > 255 )
						{
							// Skip cells beyond the sheet limits.
							continue;
						}
						// Only the first cell of the run gets the title, and the rest are cleared.
						if ( aOurPivot ? ( row - firstRow == 0 ) : ( col - firstCol == 0 ) )
						{
							String grandTotal;
							if ( hasMultiDataInArea() )
							{
								Summary pivotSummary = aRange.getDataArea().getSummary( getSummaryIndex() );
								// With several summaries, the title is the multi-data template
								// filled with that summary's name.
								grandTotal = RscBase.formatString( aRange.getMultiDataGTTitle() , pivotSummary.getName( true ).toString() );
							}
							else if ( isData() )
							{
								grandTotal = aRange.getEmptyAreaGTTitle();
							}
							else
							{
								grandTotal = aRange.getDefaultGTTitle();
							}
							m_cb.init( grandTotal );
							Format format = factory.getFormat( row, col );
							sheet.setTextAndFormat( row, col, m_cb, format, false );
						}
						else
						{
							sheet.setTextAndFormat( row, col, null, factory.getFormat( row, col ), false );
						}
					}
				}
			}
			else if ( isSubtotal() || isBlockTotal() )
			{
				// A block total labels its deepest view element and a subtotal labels the element
				// at m_identical; the cast to ItemImpl in the alias branches needs that element to
				// be an item.
				int subIndex = isBlockTotal() ? getMaxViewIndex() - 1 : getIdentical();
				AbstractItem pivotItem = getElement( subIndex );
				int firstRow = aTArea.getRow1() + ( aOurPivot ? 0 : aOffset );
				int lastRow = aOurPivot ? aTArea.getRow2() : firstRow;
				int firstCol = aTArea.getCol1() + ( aOurPivot ? aOffset : 0 );
				int lastCol = aOurPivot ? firstCol : aTArea.getCol2();
		
				for ( int row = firstRow; row <= lastRow; row++ )
				{
					for ( int col = firstCol ; col <= lastCol; col++ )
					{
						if ( aOurPivot ? ( row - firstRow == subIndex ) : ( col - firstCol == subIndex ) )
						{
							if ( row > 65535 || col > 255 )
							{
								// Skip cells beyond the sheet limits.
								continue;
							}
							String subtotal;
							if ( hasMultiDataInArea() )
							{
								Summary pivotSummary = aRange.getDataArea().getSummary( getSummaryIndex() );
								boolean hasSummary = false;
								
								// A summary element before the label position means the summary
								// already appears in the line, so the label names the subtotal
								// function rather than the summary.
								if ( isSubtotal() )
								{
									for ( int i = 0; i < subIndex; i++ )
									{
										if ( getElement( i ) instanceof Summary )
										{
											hasSummary = true;
											break;
										}
									}
								}
								if ( hasSummary )
								{
									if ( getType() == eTypeDefault )
									{
										subtotal = ( ( ItemImpl )pivotItem ).getField().getSubtotalAlias();
										if ( subtotal == null )
										{
											subtotal = RscBase.formatString( aRange.getDefaultSTTitle(),
											pivotItem.getName().toString() );
										}
									}
									else
									{
										subtotal = ( ( ItemImpl )pivotItem ).getField().getSubtotalAlias();
										if ( subtotal == null )
										{
											subtotal = RscBase.formatString( aRange.getMultiDataSTTitle(),
											pivotItem.getName().toString(), aRange.getSubtotalString( getType() - kSubtotalIndexOffset ) );
										}
									}
								}
								else if ( getType() == eTypeDefault )
								{
									subtotal = RscBase.formatString( aRange.getMultiDataSTTitle() ,
									pivotItem.getName().toString(), pivotSummary.getName( true ).toString() );
								}
								else
								{
									// Non-default functions put the function string around the
									// base cache field's name and then insert it into the
									// multi-data template.
									String summaryName = RscBase.formatString( aRange.getSummaryString( ( short )( m_type - kSubtotalIndexOffset ) ),
										pivotSummary.getBase().getCacheField().getName().toString() );
									subtotal = RscBase.formatString( aRange.getMultiDataSTTitle(),
										pivotItem.getName().toString(), summaryName );
								}
							}
							else if ( getType() == eTypeDefault )
							{
								subtotal = ( ( ItemImpl )pivotItem ).getField().getSubtotalAlias();
								if ( subtotal == null )
								{
									subtotal = RscBase.formatString( aRange.getDefaultSTTitle(),
									pivotItem.getName().toString() );
								}
							}
							else
							{
								// Without multiple summaries, a function subtotal uses the custom
								// template with the item name and the function's subtotal string.
								subtotal = RscBase.formatString( aRange.getCustomSTTitle(),
								pivotItem.getName().toString(), aRange.getSubtotalString( getType() - kSubtotalIndexOffset ) );
							}
							m_cb.init( subtotal );
							Format format = factory.getFormat( row, col );
							sheet.setTextAndFormat( row, col, m_cb, format, false );
						}
						else
						{
							sheet.setTextAndFormat( row, col, null, factory.getFormat( row, col ), false );
						}
					}
				}
			}
			else if ( isBlankLine() )
			{
				// A blank line clears every cell in its run, keeping the formats.
				int firstRow = aTArea.getRow1() + ( aOurPivot ? 0 : aOffset );
				int lastRow = aOurPivot ? aTArea.getRow2() : firstRow;
				int firstCol = aTArea.getCol1() + ( aOurPivot ? aOffset : 0 );
				int lastCol = aOurPivot ? firstCol : aTArea.getCol2();
		
				for ( int row = firstRow; row <= lastRow; row++ )
				{
					for ( int col = firstCol ; col <= lastCol; col++ )
					{
						sheet.setTextAndFormat( row, col, null, factory.getFormat( row, col ), false );
					}
				}
			}
			else
			{
				// Data lines draw their view elements from m_identical onward; with several
				// summaries, a second pass extends the range to every element, so entries past
				// maxViewIndex are written too.
				drawElements( aOffset, aRange, sheet, aTArea, aOurPivot, getIdentical(), getMaxViewIndex() );
				if ( hasMultiDataInArea() )
				{
					drawElements( aOffset, aRange, sheet, aTArea, aOurPivot, getIdentical(), getNumElements() );
				}
			}
		}
	}
	
	protected void dumpElements()
	{
		// Empty
	}
	
	protected int getNumElements()
	{
		return m_elements.getSize();
	}
	
	protected void addElement( AbstractItem aElement )
	{
		m_elements.add( aElement );
	}
	
	protected AbstractItem getElement( int aIndex )
	{
		return m_elements.get( aIndex );
	}
	
	protected long getHash()
	{
		return m_hash;
	}
	
	protected short getType()
	{
		return m_type;
	}
	
	/**
	 * True only for plain data lines, which are neither indented nor accumulating.
	 */
	protected boolean hasData()
	{
		return isData() && !isIndentedData() && !isAccumulateData(); 
	}
	
	/**
	 * Checks the first maxViewIndex elements against aItems and aSummary: a null entry in aItems
	 * matches any item, and positions past aItems must hold aSummary or a null item. A matched
	 * subtotal must also belong to aSummary, through the data field's summary at m_summaryIndex
	 * when expanded, or else through the first summary element after the view prefix; if there is
	 * no such element, the line matches.
	 */
	protected boolean matchElements( Summary aSummary, ItemImpl.Array aItems, boolean aExpanded )
	{
		int endIndex = m_maxViewIndex;
		int i;
		
		for ( i = 0; i < endIndex; i++ )
		{
			AbstractItem elem = getElement( i );
			if ( i >= aItems.getSize() )
			{
				if ( elem instanceof Summary )
				{
					if ( elem != aSummary )
					{
						break;
					}
				}
				else if ( !elem.isNullItem() )
				{
					break;
				}
			}
			else if ( elem instanceof ItemImpl )
			{
				if ( aItems.get( i ) != null && elem != aItems.get( i ) ) 
				{
					break;
				}
			}
			else
			{
				if ( elem != aSummary )
				{
					break;
				}
			}
		}
		if ( i == endIndex )
		{
			if ( isSubtotal() )
			{
				if ( aExpanded )
				{
					return aSummary.getPivotRange().getDataField().getSummary( getSummaryIndex() ) == aSummary;
				}
				else
				{
					for ( int j = endIndex; j < getNumElements(); j++ )
					{
						if ( getElement( j ).isSummary() )
						{
							return getElement( j ) == aSummary;
						}
					}
				}
			}
		}
		return i == endIndex;
	}
	
	/**
	 * Typed array of lines that keeps the cast backing array so get returns a LineItem without a
	 * cast.
	 */
	public static class Array extends IndexArray
	{
		public Array()
		{
			// The Class object is looked up once and cached in the shared static field.
			super( lineItemClass == null ? lineItemClass = classForName( "com.f1j.ss.pivot.LineItem" ) : lineItemClass );
		}
		
		protected Mutable sharedNewInstance( CopyInfo aInfo )
		{
			return new Array();
		}
		
		protected void setObjects( Object[] aInstances )
		{
			super.setObjects( aInstances );
			m_lineItems = ( LineItem[] )aInstances;
		}
		
		protected LineItem get( int aIndex )
		{
			return m_lineItems[aIndex];
		}
		
		private LineItem[] m_lineItems;
	}
	
	/**
	 * Typed array of AbstractItem elements, with the same cached-array access as Array.
	 */
	public static class Record extends com.f1j.util.Array
	{
		
		/**
		 * Constructor for Record.
		 */
		public Record()
		{
			super( abstractItemClass == null ? abstractItemClass = classForName( "com.f1j.ss.pivot.AbstractItem" ) : abstractItemClass );
		}
		
		public Mutable newInstance( CopyInfo aInfo )
		{
			return new Record();
		}
		
		protected void setObjects( Object[] aInstances )
		{
			super.setObjects( aInstances );
			m_elements = ( AbstractItem[] )aInstances;
		}
		
		protected AbstractItem get( int aIndex )
		{
			return m_elements[aIndex];
		}
		
		/**
		 * Fills each of this record's current slots, last to first, with the object at the same
		 * index in aRecord.
		 */
		protected void makeCopy( Record aRecord )
		{
			int i = getSize();
			while ( --i >= 0 )
			{
				setObject( i, aRecord.getObject( i ) );
			}
		}
		
		private AbstractItem[] m_elements;
	}

	/**
	 * Lazily filled by the Array and Record constructors through classForName.
	 */
	static Class lineItemClass;
	static Class abstractItemClass;
	
	/**
	 * Turns a checked ClassNotFoundException into a NoClassDefFoundError that carries the same
	 * message.
	 */
	static Class classForName( String aClassName )
	{
		try
		{
			return Class.forName( aClassName );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
