/*
 * Holds an editable snapshot of one pivot field's settings. put(FieldImpl) copies the field's
 * name, subtotal flags, non-subtotal items with their hidden flags, auto show and auto sort
 * choices, value format and layout into private fields. The public getters and setters read and
 * change that snapshot under the group's lock, and get(FieldImpl) checks the snapshot and writes
 * it back to a field. put has to run before any accessor that reads the hidden flags, subtotal
 * type or number format, since those stay null until then. put and get take no lock themselves,
 * and the name lookups share the scratch buffer m_tempCB.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatHolder;
import com.f1j.util.Group;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.NumberFormat;
import com.f1j.util.NumberFormatImpl;
import com.f1j.util.SharedObj;
import com.f1j.util.ValueFormat;

import java.util.Arrays;

public class FieldSettingsImpl extends SharedObj implements FieldSettings, FormatHolder
{
  private final Group              m_group;                  // Link to Group whose lock and release we use
  private final ItemImpl.Array     m_items;                  // The non-subtotal Items of the field
  private final Summary.Array      m_autoShowFields;         // All the Summary fields in the Data area
  private final PivotField.Array   m_autoSortFields;         // The field itself followed by all the Summary fields

  /**
   * Private layout. getFieldLayout hands out a fresh copy and setFieldLayout puts the given
   * layout's settings into this one, so this instance itself is never handed out.
   */
  private final FieldLayoutImpl    m_fieldLayout;
  /**
   * Scratch buffer that checkName, setAutoShowField and setAutoSortField reuse to pass a name as a
   * CharBuffer; each use overwrites it with init.
   */
  private final CharBuffer         m_tempCB;

  private       String             m_name;
  /**
   * Eleven flags indexed by EFunctionType value, 0 to 10.
   */
  private       boolean[]          m_subtotals;
  /**
   * Null until put copies the field's type.
   */
  private       FieldSettings.ESubtotalType m_subtotalType;
  private       boolean            m_showAllItems;
  private       boolean[]          m_hiddenItems;            // m_hiddenItems[i] == !isVisible( i )
  private       boolean            m_autoShowEnabled;        // Mirrors wantAutoShow of the field
  private       boolean            m_autoShowingTopItems;    // True for Top, false for Bottom
  /**
   * get passes this to the field's auto show count; any int is accepted here.
   */
  private       int                m_numAutoShowItems;
  private       Summary            m_autoShowField;          // Refers to an item in the list of autoShowFields
  private       FieldSettings.EAutoSortOption m_autoSortOption; // Mirrors wantAutoSort and wantAutoSortAscending
  private       Summary            m_autoSortField;          // Null means the field itself

  /**
   * Null until put creates it; setNumberFormat replaces it with the caller's object.
   */
  private       NumberFormatImpl   m_format;

  /**
   * Name, subtotal type, hidden flags and format stay null here until put fills them from a field.
   */
  FieldSettingsImpl( Group group )
  {
    m_group = group;
    m_fieldLayout = new FieldLayoutImpl( this );
    m_subtotals = new boolean[ 11 ];                           // Tells which subtotal functions are used (only when m_subtotalType == eCustom)
    m_items = new ItemImpl.Array();
    m_autoShowFields = new Summary.Array();
    m_autoSortFields = new PivotField.Array();
    m_tempCB = new CharBuffer();
  }

  // Group
  public Group getGroup()
  {
    return m_group;
  }

  // Lock
  public void getLock()
  {
    m_group.getLock();
  }

  public void releaseLock()
  {
    m_group.releaseLock();
  }

  // -----------------------------------------------------------------------------------------------------
  public String getName()
  {
    getLock();
    try
    {
      return m_name;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Looks up the stored m_name in the pivot range. No match, or a match on this same field because
   * the name is unchanged, passes; a different field with that name raises eDuplicateFieldName.
   */
  private void checkName( PivotField field ) throws DuplicateNameException
  {
    PivotField pivotField = field.getPivotRange().findFieldNamed( m_tempCB.init( m_name ) );
    if( pivotField != null && pivotField != field )
      throw new DuplicateNameException( DuplicateNameException.eDuplicateFieldName );
  }

  /**
   * Only null and empty names are refused here; a clash with another field's name is caught later
   * by checkName in get.
   */
  public void setName( String name ) throws InvalidNameException
  {
    getLock();
    try
    {
      if( name == null || name.length() == 0 )
        throw new InvalidNameException( InvalidNameException.eInvalidFieldName );

      m_name = name;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Counts set flags only under eCustom. For example, flags 0 and 3 set give 2, while any other
   * subtotal type gives 0.
   */
  public int getCustomSubtotalCount()
  {
    getLock();
    try
    {
      int customFunctionCount = 0;

      if( m_subtotalType == ESubtotalType.eCustom )
      {
        // m_subtotalType is set to eCustom when the user has specified his own subtotal types.
        for( int i = 11; --i >= 0; )
        {
          if( m_subtotals[ i ] )
            customFunctionCount += 1;
        }
      }
      return customFunctionCount;
    }
    finally
    {
      releaseLock();
    }
  }

  public int getItemCount()
  {
    getLock();
    try
    {
      return m_items.getSize();
    }
    finally
    {
      releaseLock();
    }
  }

 /*
  * Inherited from BaseFieldSettings
  */

  public boolean isSubtotalEnabled( BaseFieldSettings.EFunctionType function ) throws InvalidIndexException
  {
    getLock();
    try
    {
      return m_subtotals[ function.getValue() ];
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Runs only when the cache holds item formulas. Then any set custom flag raises
   * eNoCustomTotalsAndCalcItems, so custom totals and calculated items are never written together.
   */
  private void checkSubtotals( PivotRangeImpl pivotRange ) throws InvalidArgumentException
  {
    if( pivotRange.getCache().getItemFormulaCount() > 0 )
    {
      for( int i = 0; i < m_subtotals.length; i += 1 )
      {
        if( m_subtotals[ i ] )
          throw new InvalidArgumentException( InvalidArgumentException.eNoCustomTotalsAndCalcItems );
      }
    }
  }

  /**
   * Disabling a flag never changes the type, so clearing the last flag leaves eCustom with no
   * flags until get turns it into eNone.
   */
  public void setSubtotalEnabled( BaseFieldSettings.EFunctionType function, boolean isEnabled ) throws InvalidIndexException
  {
    getLock();
    try
    {
      m_subtotals[ function.getValue() ] = isEnabled;
      if( isEnabled )
        m_subtotalType = ESubtotalType.eCustom;               // Don't allow enabling subtotal types while it is set to automatic.
    }
    finally
    {
      releaseLock();
    }
  }

  public FieldSettings.ESubtotalType getSubtotalType()
  {
    getLock();
    try
    {
      return m_subtotalType;
    }
    finally
    {
      releaseLock();
    }
  }

  public void setSubtotalType( FieldSettings.ESubtotalType subtotalType )
  {
    getLock();
    try
    {
      m_subtotalType = subtotalType;
      // Switching to eCustom keeps the earlier flags. eAutomatic or eNone wipe them, so a later
      // switch back to eCustom starts with none set.
      if( m_subtotalType == ESubtotalType.eAutomatic || m_subtotalType == ESubtotalType.eNone )
        Arrays.fill( m_subtotals, false );                  // Clear all the subtotal flags
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isShowingAllItems()
  {
    getLock();
    try
    {
      return m_showAllItems;
    }
    finally
    {
      releaseLock();
    }
  }

  public void setShowAllItems( boolean showAll )
  {
    getLock();
    try
    {
      m_showAllItems = showAll;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Names come from the items put captured, in field order, so entry i matches isVisible(i) and
   * setVisibility(i).
   */
  public String[] getItems()
  {
    getLock();
    try
    {
      // getItemCount takes the lock again while it is already held here.
      String[] items = new String[ getItemCount() ];

      for( int i = 0; i < items.length; i += 1 )
        items[ i ] = m_items.get( i ).getName().toString();
      return items;
    }
    finally
    {
      releaseLock();
    }
  }
  
  /**
   * index must be below the item count put captured; m_hiddenItems is null before put.
   */
  public boolean isVisible( int index )
  {
    getLock();
    try
    {
      return !m_hiddenItems[ index ];
    }
    finally
    {
      releaseLock();
    }
  }

  public void setVisibility( int index, boolean isVisible )
  {
    getLock();
    try
    {
      m_hiddenItems[ index ] = !isVisible;     // If the item is visible, then it isn't hidden and vice versa.
    }
    finally
    {
      releaseLock();
    }
  }

  public FieldLayout getFieldLayout()
  {
    getLock();
    try
    {
      FieldLayoutImpl fieldLayout = new FieldLayoutImpl( this );
      fieldLayout.put( m_fieldLayout );         // Return a copy, not the private layout
      return fieldLayout;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The argument must be a FieldLayoutImpl. Its settings are put into the private layout, which is
   * never replaced.
   */
  public void setFieldLayout( FieldLayout fieldLayout )
  {
    getLock();
    try
    {
      m_fieldLayout.put( (FieldLayoutImpl) fieldLayout );
    }
    finally
    {
      releaseLock();
    }

  }

  public String getAutoShowField()                  // Falls back to the first Summary when none is set
  {
    getLock();
    try
    {
      if( m_autoShowField == null )
        return m_autoShowFields.getSize() > 0 ? m_autoShowFields.get( 0 ).getName( true ).toString() : null;
      else
        return m_autoShowField.getName( true ).toString();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Captions in data area order, the same list that setAutoShowField searches.
   */
  public String[] getAutoShowFields()
  {
    getLock();
    try
    {
      int showFieldCount = getAutoShowFieldCount();
      String[] autoShowFields = new String[ showFieldCount ];
      for( int i = 0; i < showFieldCount; i++ )
        autoShowFields[ i ] = m_autoShowFields.get( i ).getName( true ).toString();
      return autoShowFields;
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAutoShowFieldCount()
  {
    getLock();
    try
    {
      return m_autoShowFields.getSize();
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAutoShowItemCount()
  {
    getLock();
    try
    {
      return m_numAutoShowItems;
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAutoShowEnabled()
  {
    getLock();
    try
    {
      return m_autoShowEnabled;
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isAutoShowingTopItems()
  {
    getLock();
    try
    {
      return m_autoShowingTopItems;
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutoShowEnabled( boolean autoShowEnabled )
  {
    getLock();
    try
    {
      m_autoShowEnabled = autoShowEnabled;
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutoShowingTopItems( boolean isTopItems )
  {
    getLock();
    try
    {
      m_autoShowingTopItems = isTopItems;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * The caption must match a summary captured by put, or eGeneric is raised. The stored reference
   * is that list's own Summary.
   */
  public void setAutoShowField( String caption ) throws InvalidArgumentException
  {
    getLock();
    try
    {
      int index = m_autoShowFields.find( m_tempCB.init( caption ) );
      if( index == -1 )
        throw new InvalidArgumentException( InvalidArgumentException.eGeneric );      // Not found

      m_autoShowField = m_autoShowFields.get( index );
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * No range check here; get writes the value to the field.
   */
  public void setNumAutoShowItems( int numItems )
  {
    getLock();
    try
    {
      m_numAutoShowItems = numItems;
    }
    finally
    {
      releaseLock();
    }
  }

  public String getAutoSortField()
  {
    getLock();
    try
    {
      if( m_autoSortField == null )
      {
        // A null sort field means the field itself, so return this field name.
        return getName();
      }
      else
      {
        // Chooses the caption form for a summary and the plain name otherwise, matching how
        // getAutoSortFields lists them.
        if( m_autoSortField.isSummary() )
          return m_autoSortField.getName( true ).toString();
        else
          return m_autoSortField.getName().toString();
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public String[] getAutoSortFields()        // Including the field's own name
  {
    getLock();
    try
    {
      // Index 0 is the field itself and 1 onward are the summaries, so two summaries give three
      // names.
      int autoSortFieldCount = getAutoSortFieldCount();
      String[] sortFields = new String[ autoSortFieldCount ];
      for( int i = 0; i < autoSortFieldCount; i++ )
      {
        PivotField pivotField = m_autoSortFields.get( i );
        if( pivotField.isSummary() )
          sortFields[ i ] = (( Summary ) pivotField ).getName( true ).toString();
        else
          sortFields[ i ] = pivotField.getName().toString();
      }
      return sortFields;
    }
    finally
    {
      releaseLock();
    }
  }

  public FieldSettings.EAutoSortOption getAutoSortOption() // Contains values like eManual, eAscending, eDescending
  {
    getLock();
    try
    {
      return m_autoSortOption;
    }
    finally
    {
      releaseLock();
    }
  }

  public int getAutoSortFieldCount()        // Including the field's own name
  {
    getLock();
    try
    {
      return m_autoSortFields.getSize();
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Searches the list whose entry 0 is the field itself. Picking that entry stores null, so
   * getAutoSortField then reports getName, while entry 2 stores the second summary.
   */
  public void setAutoSortField( String caption ) throws InvalidArgumentException
  {
    getLock();
    try
    {
      int index = m_autoSortFields.find( m_tempCB.init( caption ) );       // Field or summary name
      if( index == -1 )
        throw new InvalidArgumentException( InvalidArgumentException.eGeneric );      // Not found

      m_autoSortField = ( Summary ) ( index == 0 ? null : m_autoSortFields.get( index ));       // The field's own is null
    }
    finally
    {
      releaseLock();
    }
  }

  public void setAutoSortOption( FieldSettings.EAutoSortOption option )
  {
    getLock();
    try
    {
      m_autoSortOption = option;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Null is refused. The argument must be a NumberFormatImpl, and the reference itself is kept
   * rather than a copy.
   */
  public void setNumberFormat( NumberFormat numberFormat ) throws com.f1j.util.InvalidArgumentException
  {
    getLock();
    try
    {
      if( numberFormat == null )
        throw new com.f1j.util.InvalidArgumentException();

      m_format = ( NumberFormatImpl ) numberFormat;
    }
    finally
    {
      releaseLock();
    }
  }

  /**
   * Returns the held object, so changes made through it are what get writes back to the field.
   */
  public NumberFormat getNumberFormat()
  {
    getLock();
    try
    {
      return m_format;
    }
    finally
    {
      releaseLock();
    }
  }
  
  /*
   * Internal methods (not included in interface FieldSettings):
   */
  
  protected void put( FieldImpl pivotField )
  {
    PivotRangeImpl pivotRange = pivotField.getPivotRange();

    m_name = pivotField.getName().toString();
    m_subtotalType = pivotField.getSubtotalType();

    // Flags are read from the field only for eCustom; otherwise m_subtotals keeps what it held.
    if( m_subtotalType == ESubtotalType.eCustom )
    {
      for( int i = 11; --i >= 0; )
        m_subtotals[ i ] = pivotField.isSubtotalEnabled( i );
    }
    m_showAllItems = pivotField.showAllItems();

    // Subtotal items are left out of the count. For example, 7 items with 2 subtotals give
    // itemCount 5, so only getItem(0) to getItem(4) are read and m_hiddenItems has 5 slots.
    int itemCount = pivotField.getNumItems() - pivotField.getSubtotalCount();
    m_hiddenItems = new boolean[ itemCount ];
    m_items.clear();
    for( int i = 0; i < itemCount; i += 1 )
    {
      ItemImpl item = pivotField.getItem( i );
      m_items.add( item );
      m_hiddenItems[ i ] = item.isHidden();
    }
    
    m_autoShowFields.clear();
    m_autoSortFields.clear();
    // The field goes in first so that index 0 is the field itself, which setAutoSortField maps to
    // null.
    m_autoSortFields.add( pivotField );
    DataArea dataArea = pivotRange.getDataArea();

    int numSummaries = dataArea.getSummaryCount();
    for( int i = 0; i < numSummaries; i += 1 )
    {
      Summary summary = dataArea.getSummary( i );
      m_autoShowFields.add( summary );
      m_autoSortFields.add( summary );
    }
    // Auto show stays off when the data area has no summaries, even if the field asks for it.
    m_autoShowEnabled      = pivotField.wantAutoShow() && numSummaries > 0;
    m_autoShowingTopItems  = pivotField.wantAutoShowTopN();
    m_numAutoShowItems     = pivotField.getAutoShowCount();
    m_autoShowField        = pivotField.getAutoShowField();
    // Two field flags become one option: auto sort off gives eManual, otherwise ascending or
    // descending.
    if( !pivotField.wantAutoSort() )
      m_autoSortOption = EAutoSortOption.eManual;
    else if( pivotField.wantAutoSortAscending() )
      m_autoSortOption = EAutoSortOption.eAscending;
    else
      m_autoSortOption = EAutoSortOption.eDescending;
    m_autoSortField        = pivotField.getAutoSortField();

    BookImpl book = pivotRange.getBook();
    // A new format owned by this holder wraps a clone of the field's value format, so edits stay
    // here until get.
    m_format = new NumberFormatImpl( this );
    m_format.setValueFormatObject( ( ValueFormat ) pivotField.getValueFormat().clone( book.getNullCopyInfo() ) );
    m_fieldLayout.put( pivotField );
  }

  /**
   * Checks first and writes afterwards. The item formula test, checkName and checkSubtotals all
   * run before the field is changed, so any exception leaves the field untouched.
   */
  protected void get( FieldImpl pivotField ) throws F1Exception
  {
    PivotRangeImpl pivotRange = pivotField.getPivotRange();

    // Auto show and auto sort by another field can't be used with item formulas that refer to items by index.
    if( m_autoShowEnabled || (
       ( m_autoSortOption == EAutoSortOption.eAscending || m_autoSortOption == EAutoSortOption.eDescending ) &&
       m_autoSortField != null ))
    {
      CacheImpl cache = pivotRange.getCache();
      for( int i = 0; i < cache.getItemFormulaCount(); i += 1 )
      {
        Formula.Item itemFormula = ( Formula.Item ) cache.getItemRule( i ).getData();
        for( int j = 0; j < itemFormula.getNameCount(); j += 1 )
        {
          PTName name = itemFormula.getName( j );
          // A conflict arises only when the formula names an item of this same cache field by
          // index and the name is not an error.
          if( name.getField() == pivotField.getCacheField() && !name.isNameError() && name.isItem() && name.isItemIndex() )
          {
            throw new DataConflictException( DataConflictException.eItemFormulaWithIndexName );
          }
        }
      }
    }

    checkName( pivotField );
    checkSubtotals( pivotRange );           // This throws an exception if calc item is defined and one of the custom totals is enabled.

    // Rename the field only if the name actually changed.
    CharBuffer cb1 = pivotField.getName();
    CharBuffer cb2  = new CharBuffer( m_name );
    // Compared with the pivot range's string comparator, so setName runs only when the comparator
    // reports a difference.
    if( pivotRange.getStrComparator().compare( cb1.m_chars, cb1.m_nLength, cb2.m_chars, cb2.m_nLength, true ) != 0 )
      pivotField.setName( new CharBuffer( m_name ) );                        // Note: Uniqueness has just been checked.

    // m_subtotals tells for each of the 11 types of custom functions whether it should be used.
    if( m_subtotalType == ESubtotalType.eCustom )
    {
      // Turns true when any one of the 11 flags is set. For example, only flag 4 set keeps
      // eCustom, while none set switches both this snapshot and the field to eNone.
      boolean moreThanOneEnabled = false;
      
      for( int i = 11; --i >= 0; )
      {
        boolean isEnabled = m_subtotals[ i ];
        pivotField.setSubtotalEnabled( i, m_subtotals[ i ] );
        if( isEnabled )
          moreThanOneEnabled = true;
      }
      if( !moreThanOneEnabled )             // No custom subtotal enabled
        m_subtotalType = ESubtotalType.eNone;
    }
    else
    {
      // Any type other than eCustom clears every flag on the field.
      for( int i = 11; --i >= 0; )
        pivotField.setSubtotalEnabled( i, false );
    }

    // The type and flags are stored on the field before removeSubtotals and subtotalFactory run.
    pivotField.setSubtotalType( m_subtotalType );
    pivotField.removeSubtotals();
    pivotField.subtotalFactory();

    pivotField.setShowAllItems( m_showAllItems );

    // Recounted after the subtotals are rebuilt. The loop indexes m_hiddenItems, so this count
    // must not exceed the one put captured.
    int itemCount = pivotField.getNumItems() - pivotField.getSubtotalCount();
    for( int i = 0; i < itemCount; i += 1 )
    {
      ItemImpl item = pivotField.getItem( i );
      // Only flags that differ are written.
      if( item.isHidden() != m_hiddenItems[ i ] )
        item.setIsHidden( m_hiddenItems[ i ] );
    }

    pivotField.setWantAutoShow(     m_autoShowEnabled );
    pivotField.setWantAutoShowTopN( m_autoShowingTopItems );
    pivotField.setAutoShowCount(    m_numAutoShowItems );
    // With none chosen, auto show uses the first summary, the one getAutoShowField() reports.
    pivotField.setAutoShowField(    m_autoShowField == null && m_autoShowEnabled && m_autoShowFields.getSize() > 0 ? m_autoShowFields.get( 0 ) : m_autoShowField );
    // Only eAscending and eDescending turn auto sort on. Ascending is set for every option except
    // eDescending, eManual included.
    pivotField.setWantAutoSort( m_autoSortOption == EAutoSortOption.eAscending || m_autoSortOption == EAutoSortOption.eDescending );
    pivotField.setWantAutoSortAscending( m_autoSortOption != EAutoSortOption.eDescending );

    pivotField.setAutoSortField(    m_autoSortField );            // Note: Summary field

    BookImpl book = pivotRange.getBook();
    // The book builds the field's value format from the value format object held in m_format.
    pivotField.setValueFormat( book.newValueFormat( m_format.getValueFormatObject() ) );
    // The layout is written back last.
    m_fieldLayout.get( pivotField );
  }
}
