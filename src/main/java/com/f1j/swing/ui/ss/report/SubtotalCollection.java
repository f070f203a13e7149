/*
 * Keeps the report's subtotal columns, each with a function code and a format string, and checks
 * them against the column metadata, field and sorting/grouping collections it holds. init stores
 * those three collections and prunes this collection against the first two. It then has the
 * grouping collection remove its group columns from here. getSubtotalFunctions and
 * getSubtotalFormats drop stale entries before building their arrays, which follow item order.
 * getSubtotalColumns skips that pruning. The detail and grand-total flags are plain switches
 * stored alongside.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.util.StringArray;

class SubtotalCollection extends CollectionBase {

  private static class SubtotalItem extends CollectionBase.ItemBase {
    private final int m_iFunction;
    private final String m_strFormat;

    private SubtotalItem(String qualifiedColumn, String column, int iFunction, String strFormat) {
      super(qualifiedColumn, column);
      m_iFunction = iFunction;
      m_strFormat = strFormat;
    }

    private int getFunction() {
      return m_iFunction;
    }

    private String getFormat() {
      return m_strFormat;
    }
  }

  private MetaDataColumnCollection m_collColumns;
  private FieldCollection m_collFields;
  private SortingAndGroupingCollection m_collSortAndGroups;
  private boolean m_bSubTotalDetail;
  private boolean m_bSubTotalGrand;

  SubtotalCollection(
      MetaDataColumnCollection collColumns, FieldCollection collFields, SortingAndGroupingCollection collSortAndGroups) {
    // Both subtotal flags start on; init does not reset them, so calling init again keeps whatever
    // the setters last stored.
    m_bSubTotalDetail = true;
    m_bSubTotalGrand = true;
    init(collColumns, collFields, collSortAndGroups);
  }

  void init(
      MetaDataColumnCollection collColumns, FieldCollection collFields, SortingAndGroupingCollection collSortAndGroups) {
    m_collColumns = collColumns;
    m_collFields = collFields;
    m_collSortAndGroups = collSortAndGroups;

    removeIfNotFound(collColumns);
    removeIfNotFound(collFields);
    // Grouping is optional here, but getAvailableSubtotalColumns and fixupSubtotals call into
    // m_collSortAndGroups directly, so they need it non-null.
    if (collSortAndGroups != null) collSortAndGroups.removeGroupColumns(this);
  }

  String[] getAvailableSubtotalColumns() throws Exception {
    // Starts from every field name and then takes out each group column; fields A, B, C with group
    // column B leave A and C.
    StringArray ary = new StringArray(m_collFields.getFields(), true, false, true);
    String strings[] = m_collSortAndGroups.getGroupColumns();
    if (strings != null) for (int i = 0; i < strings.length; i++) ary.remove(strings[i]);
    return ary.getArray();
  }

  void addSubtotalColumn(String strColumn, int iFunction, String strFormat) {
    // A null column is ignored. Each item keeps the name as given plus its non-qualified form from
    // the column metadata.
    if (strColumn != null) add(new SubtotalItem(strColumn, m_collColumns.getNonQualifiedColumn(strColumn), iFunction, strFormat));
  }

  int getSubTotalFunction(String strColumn) {
    SubtotalItem item = (SubtotalItem) getQualifiedItem(strColumn);
    // -1 marks a column with no subtotal item.
    return item != null ? item.getFunction() : -1;
  }

  String getSubTotalFormat(String strColumn) {
    SubtotalItem item = (SubtotalItem) getQualifiedItem(strColumn);
    return item != null ? item.getFormat() : null;
  }

  void clearSubtotalColumns() {
    this.clear();
  }

  private void fixupSubtotals() throws Exception {
    // Walks from the end so that remove(i) only shifts entries already checked.
    for (int i = size() - 1; i >= 0; i--) {
      String strColumn = getNonQualifiedColumn(i);
      // An entry goes if its column is gone from the metadata or the fields, or has become a group
      // column.
      if (!m_collColumns.containsNonQualified(strColumn)
          || !m_collFields.containsNonQualified(strColumn)
          || m_collSortAndGroups.containsGroup(strColumn)) {
        remove(i);
      }
    }
  }

  String[] getSubtotalColumns() throws Exception {
    // No pruning here, unlike the function and format getters, so this can still list entries they
    // would drop.
    return getQualifiedColumns();
  }

  int[] getSubtotalFunctions() throws Exception {
    fixupSubtotals();
    int ary[] = new int[size()];
    for (int i = 0; i < ary.length; i++) ary[i] = getFunction(i);
    return ary;
  }

  String[] getSubtotalFormats() throws Exception {
    fixupSubtotals();
    int size = size();
    String ary[] = new String[size];
    for (int i = 0; i < size; i++) ary[i] = getFormat(i);
    return ary;
  }

  void setSubtotalDetail(boolean bSubTotalDetail) {
    m_bSubTotalDetail = bSubTotalDetail;
  }

  boolean isSubtotalDetail() {
    return m_bSubTotalDetail;
  }

  void setSubtotalGrand(boolean bSubTotalGrand) {
    m_bSubTotalGrand = bSubTotalGrand;
  }

  boolean isSubtotalGrand() {
    return m_bSubTotalGrand;
  }

  private SubtotalItem getSubtotalItem(int index) {
    return (SubtotalItem) getItem(index);
  }

  private int getFunction(int index) {
    return getSubtotalItem(index).getFunction();
  }

  private String getFormat(int index) {
    return getSubtotalItem(index).getFormat();
  }

  protected String[] getDisplayColumns(int index) {
    // Looks up display columns by the item's non-qualified name.
    return getDisplayColumns(getNonQualifiedColumn(index));
  }

  protected String[] getDisplayColumns(String strColumn) {
    return m_collColumns.getDisplayColumns(strColumn);
  }

  protected String[] getDisplayColumnsFromQualified(String strColumn) {
    return m_collColumns.getDisplayColumnsFromQualified(strColumn);
  }
}
