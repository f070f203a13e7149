package com.f1j.swing.ui.ss.report;

import com.f1j.util.StringArray;

/**
 * A collection of the fields available for sorting.
 */
class FieldCollection
  extends CollectionBase
{
  private MetaDataColumnCollection m_collColumns;
  private SortingAndGroupingCollection m_collSortAndGroups;
  /**
   * Marks that the first getFields call has already filled the list, so an empty list is not
   * refilled later.
   */
  private boolean m_bInited = false;

  FieldCollection(MetaDataColumnCollection collColumns, SortingAndGroupingCollection collSortAndGroups)  throws Exception {
    // The constructor shares init with later re-initialisation, so existing items are checked
    // against the new columns.
    init(collColumns, collSortAndGroups);
  }

  void init(MetaDataColumnCollection collColumns, SortingAndGroupingCollection collSortAndGroups) {

    m_collColumns = collColumns;
    m_collSortAndGroups = collSortAndGroups;

    // remove items no longer contained in the columns
    removeIfNotFound(collColumns);
    // Group columns are taken out only when a sorting and grouping collection is given.
    if(collSortAndGroups != null)
      collSortAndGroups.removeGroupColumns(this);
  }

  /**
   * Sets the complete list of fields.
   */
  void setFields(String[] fields) {

    clear();

    if(fields == null)
      return;

    for(int i = 0; i < fields.length; ++i) {
      // Each item pairs the qualified name given with its non-qualified column name.
      add(new ItemBase(fields[i], m_collColumns.getNonQualifiedColumn(fields[i])));
    }
  }

  /**
   * Returns the current array of fields.
   *
   * @return the qualified column names of the fields
   */
  String[] getFields()  throws Exception {

    // An empty list is filled with all columns only once; afterwards it is pruned against the
    // columns and groups instead.
    if(size() == 0 && !m_bInited) {
      m_bInited = true;
      setFields(getAllColumns());
    } else {
      removeIfNotFound(m_collColumns);
      // Unlike init, this assumes m_collSortAndGroups is not null.
      m_collSortAndGroups.removeGroupColumns(this);
    }

    return getQualifiedColumns();
  }

  /**
   * Returns the available fields.
   *
   * @return all qualified columns except the group columns.
   */
  String[] getAllColumns()  throws Exception {

    // The flags differ from the group and sort key lists elsewhere in the package; removal below
    // then drops each group key.
    StringArray columns = new StringArray(m_collColumns.getQualifiedColumns(), false, false, true);

    String[] aGroupKeys = m_collSortAndGroups.getGroupColumns();

    if(aGroupKeys != null) {
      for(int i = aGroupKeys.length - 1; i >= 0; --i)
        columns.remove(aGroupKeys[i]);
    }
    return columns.getArray();
  }

  protected String[] getDisplayColumns(int i) {
    return getDisplayColumns(getNonQualifiedColumn(i));
  }

  protected String[] getDisplayColumns(String columnName) {
    return m_collColumns.getDisplayColumns(columnName);
  }

  protected String[] getDisplayColumnsFromQualified(String columnName) {
    return m_collColumns.getDisplayColumnsFromQualified(columnName);
  }
}
