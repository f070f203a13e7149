/*
 * Keeps an ordered list of column items, each known by a qualified name and a non-qualified name,
 * and looks items up, removes them or tests membership by either name. Lookups by name scan from
 * the end of the list, so when names repeat, the last matching item is the one returned or
 * removed. Every element is cast to ItemBase, so adding any other object makes the accessors throw
 * ClassCastException. removeIfNotFound and removeIfFound prune this list against another
 * collection, and an item counts as present there when either of its names matches.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.util.StringHelpers;

import java.util.ArrayList;

class CollectionBase extends ArrayList {
  protected ItemBase getItem( int i ) {
    // The index must be within 0..size()-1, or ArrayList throws IndexOutOfBoundsException.
    return (ItemBase)get( i );
  }
  
  protected String getQualifiedColumn( final int i ) {
    return getItem( i ).getQualifiedColumn();
  }
  
  protected String[] getDisplayColumns( final int i ) {
    return getItem( i ).getDisplayColumns();
  }
  
  protected String getQualifiedColumn( final String strDisplayName ) {
    // Returns null rather than throwing when no item has this non-qualified name.
    final ItemBase is = getNonQualifiedItem( strDisplayName );
    return is != null ? is.getQualifiedColumn() : null;
  }
  
  protected String[] getDisplayColumns( final String strDisplayName ) {
    final ItemBase is = getNonQualifiedItem( strDisplayName );
    return is != null ? is.getDisplayColumns() : null;
  }
  
  protected String[] getDisplayColumnsFromQualified( final String strQualifiedColumn ) {
    ItemBase is = getQualifiedItem( strQualifiedColumn );
    return is != null ? is.getDisplayColumns() : null;
  }
  
  protected String[] getQualifiedColumns() {
    // There is one entry per item in list order, so an empty collection gives an empty array.
    final String[] qualifiedColumns = new String[size()];
    for( int i = 0; i < qualifiedColumns.length; i++ ) {
      qualifiedColumns[ i ] = getQualifiedColumn( i );
    }
    return qualifiedColumns;
  }
  
  protected String getNonQualifiedColumn( final int i ) {
    return getItem( i ).getNonQualifiedColumn();
  }
  
  protected String getNonQualifiedColumn( final String strQualifiedColumn ) {
    ItemBase es = getQualifiedItem( strQualifiedColumn );
    return es != null ? es.getNonQualifiedColumn() : null;
  }
  
  protected String[] getNonQualifiedColumns() {
    final String[] strNonQualifiedColumns = new String[size()];
    
    for( int i = 0; i < strNonQualifiedColumns.length; i++ ) {
      strNonQualifiedColumns[ i ] = getNonQualifiedColumn( i );
    }
    return strNonQualifiedColumns;
  }
  
  protected String[] getNonQualifiedNames( final String[] strQualifiedColumns ) {
    // No new array is made: the array passed in is overwritten and returned, and an entry becomes
    // null when no item has that qualified name.
    final String[] strNonQualifiedColumns = strQualifiedColumns;
    for( int i = 0; i < strNonQualifiedColumns.length; i++ ) {
      strNonQualifiedColumns[ i ] = getNonQualifiedColumn( strQualifiedColumns[ i ] );
    }
    return strNonQualifiedColumns;
  }
  
  protected ItemBase getQualifiedItem( final String strQualifiedColumn ) {
    // Scanning backwards means that with duplicate qualified names the last item added is found
    // first.
    for( int i = size() - 1; i >= 0; i-- ) {
      final ItemBase is = getItem( i );
      if( is.equalsQualified( strQualifiedColumn ) ) {
        return is;
      }
    }
    return null;
  }
  
  protected ItemBase getNonQualifiedItem( final String strDisplayName ) {
    for( int i = size() - 1; i >= 0; i-- ) {
      final ItemBase is = getItem( i );
      if( is.equalsNonQualified( strDisplayName ) ) {
        return is;
      }
    }
    return null;
  }
  
  protected ItemBase getItem( final String strName ) {
    // The non-qualified name is tried first, so a string that is one item's non-qualified name and
    // another item's qualified name resolves to the first of those.
    ItemBase is = getNonQualifiedItem( strName );
    if( is == null ) {
      is = getQualifiedItem( strName );
    }
    return is;
  }
  
  protected void removeQualified( final String strQualifiedColumnName ) {
    final ItemBase is = getQualifiedItem( strQualifiedColumnName );
    if( is != null ) {
      remove( is );
    }
  }
  
  protected void removeNonQualified( final String strDisplayName ) {
    final ItemBase is = getNonQualifiedItem( strDisplayName );
    if( is != null ) {
      remove( is );
    }
  }
  
  protected boolean containsNonQualified( final String strDisplayName ) {
    return getNonQualifiedItem( strDisplayName ) != null;
  }
  
  protected boolean containsQualified( final String strDisplayName ) {
    return getQualifiedItem( strDisplayName ) != null;
  }
  
  /**
   * This overloads ArrayList.contains(Object) and is chosen only when the argument's static type
   * is String; it is true when either name matches.
   */
  protected boolean contains( final String strDisplayName ) {
    return containsNonQualified( strDisplayName ) || containsQualified( strDisplayName );
  }
  
  static class ItemBase {
    private final String  m_strQualifiedColumn;
    private final String  m_strNonQualifiedColumn;
    private final String[] m_strDisplayColumns;
    
    protected ItemBase( final String[] strDisplayColumns,
                        final String strNonQualifiedColumn )
    {
      m_strDisplayColumns = strDisplayColumns;
      // The display columns are joined with dots from last to first, for example {"A","B","C"}
      // gives "B.C" and then "A.B.C"; the array needs at least one element or indexing throws.
      String strQualifiedColumn = m_strDisplayColumns[ m_strDisplayColumns.length - 1 ];
      for( int i = m_strDisplayColumns.length - 2; i >= 0; i-- ) {
        strQualifiedColumn = m_strDisplayColumns[ i ] + "." + strQualifiedColumn;
      }
      m_strQualifiedColumn = strQualifiedColumn;
      m_strNonQualifiedColumn = strNonQualifiedColumn;
    }
    
    protected ItemBase( final String strQualifiedColumn,
                        final String strNonQualifiedName )
    {
      // Items built from a ready qualified name carry no display columns, so getDisplayColumns
      // returns null for them.
      m_strDisplayColumns = null;
      m_strQualifiedColumn = strQualifiedColumn;
      m_strNonQualifiedColumn = strNonQualifiedName;
    }
    
    protected boolean equalsQualified( final String strQualifiedColumn ) {
      return StringHelpers.equals( m_strQualifiedColumn, strQualifiedColumn );
    }
    
    protected boolean equalsNonQualified( final String strNonQualifiedColumn )
    {
      return StringHelpers.equals( m_strNonQualifiedColumn,
                                   strNonQualifiedColumn );
    }
    
    String getQualifiedColumn() {
      return m_strQualifiedColumn;
    }
    
    String getNonQualifiedColumn() {
      return m_strNonQualifiedColumn;
    }
    
    String[] getDisplayColumns() {
      return m_strDisplayColumns;
    }
  } // ItemBase
  
  // Columns that are not found in the new columns are removed
  void removeIfNotFound( final CollectionBase newCollection ) {
    // Remove columns that do not exist in the new collection
    if( newCollection != null ) {
      // Walking from the end keeps remove(i) from shifting items that have not yet been checked.
      for( int i = size() - 1; i >= 0; i-- ) {
        // An item is kept when the other collection holds either its qualified or its
        // non-qualified name, and removed only when both are missing.
        if( !newCollection.containsQualified( getQualifiedColumn( i ) )
            && !newCollection.containsNonQualified( getNonQualifiedColumn( i ) ) )
        {
          remove( i );
        }
      }
    } else {
      // A null collection counts as holding no columns, so every item is removed.
      clear();
    }
  }
  
  // Columns that are found in the new columns are removed
  void removeIfFound( final CollectionBase newCollection ) {
    // Remove columns that exist in the new collection
    if( newCollection != null ) {
      for( int i = size() - 1; i >= 0; i-- ) {
        // A match on either name is enough to remove the item; a null collection leaves this list
        // unchanged.
        if( newCollection.containsQualified( getQualifiedColumn( i ) )
            || newCollection.containsNonQualified( getNonQualifiedColumn( i ) ) )
        {
          remove( i );
        }
      }
    }
  }
  
}
