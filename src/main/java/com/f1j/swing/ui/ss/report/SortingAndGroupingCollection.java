/*
 * Keeps an ordered list of sort items for a data query, each holding a qualified column, a sort
 * type and a grouped flag. Columns are resolved through a MetaDataColumnCollection that is either
 * built here from the query's metadata or supplied by the caller. The query's own sorts are stored
 * as parallel column and type arrays. fixupSorts reconciles the list against them: a leading run
 * of items that match the query's sorts by position keeps the query types, and query types
 * elsewhere become plain Ascending or Descending. Every public getter runs fixupSorts first. The
 * list converts to and from SortingModel, GroupingModel, SortingModelInfo and GroupingModelInfo.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModel;
import com.f1j.data.query.SortingModelImpl;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.ss.report.GroupingModel;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringToken;

import java.util.ArrayList;

class SortingAndGroupingCollection extends CollectionBase {
  /**
   * True when the column collection was built here; a later init with no collection then resets
   * its metadata instead of replacing it.
   */
  private boolean m_bOwnColumnCollection = false;
  private MetaDataColumnCollection m_collColumns;
  /**
   * Qualified columns of the query's sorts, parallel to m_eSortQueryTypes. Both are null when the
   * query has no sorts.
   */
  private StringArray m_saSortQueryColumns;
  private ESortType[] m_eSortQueryTypes;

  SortingAndGroupingCollection(DataQuery query, MetaDataColumnCollection collColumns) throws Exception {
    init(query, collColumns);
  }

  /**
   * With no collection passed, an owned collection gets the new metadata, or a new one is built. A
   * null query sets the column collection to null only in the building branch.
   */
  void init(DataQuery query, MetaDataColumnCollection collColumns) throws Exception {
    if (collColumns == null) {
      if (m_collColumns != null && m_bOwnColumnCollection)
        m_collColumns.setMetaData(query == null ? null : query.getMetaData(true));
      else {
        m_bOwnColumnCollection = true;
        m_collColumns = query == null ? null : new MetaDataColumnCollection(query.getMetaData(true));
      }
    }
    else {
      m_bOwnColumnCollection = false;
      m_collColumns = collColumns;
    }

    initializeSortsWithQuery(query);
  }

  void clearSortColumns() {
    clear();
  }

  String[] getAllColumns() {
    return m_collColumns.getOrderedQualifiedColumns();
  }

  /**
   * A null column is ignored.
   */
  void addSortColumn(String qualifiedColumn, ESortType type, boolean bIsGrouped) {
    if (qualifiedColumn == null)
      return;
    add(new SortItem(qualifiedColumn, m_collColumns.getNonQualifiedColumn(qualifiedColumn), type, bIsGrouped));
  }

  /**
   * Scans the groups from last to first; null info yields false.
   */
  private static boolean findGroup(GroupingModelInfo info, String strKey) {
    if (info == null)
      return false;
    else {
      int nGroupCount = info.getGroupCount();
      for (int i = nGroupCount - 1; i >= 0; i--) {
        if (strKey.equals(info.getGroupInfo(i).getKeyName()))
          return true;
      }
      return false;
    }
  }

  /**
   * Types that report ascending map to QueryAscending and those that report descending map to
   * QueryDescending; any other type is returned unchanged.
   */
  private static ESortType getQuerySortingType(ESortType type) {
    if (type.isAscending())
      return ESortType.QueryAscending;

    if (type.isDescending())
      return ESortType.QueryDescending;

    return type;
  }

  private SortItem getSortItem(int index) {
    return (SortItem)get(index);
  }

  private ESortType getSortType(int index) {
    return getSortItem(index).getType();
  }

  private boolean isGrouped(int index) {
    return getSortItem(index).isGrouped();
  }

  // Forget the sorts taken from the query
  private void clearQuerySorts() {
    if (m_saSortQueryColumns != null) {
      m_saSortQueryColumns.clear();
      m_saSortQueryColumns = null;
    }
    m_eSortQueryTypes = null;
  }

  /**
   * A null query clears both the list and the stored query sorts. Otherwise the query sorts are
   * captured, the existing items are reconciled, and an empty list is seeded from the query sorts
   * as non-grouped items.
   */
  private void initializeSortsWithQuery(DataQuery query) throws Exception {
    if (query == null) {
      clearSortColumns();
      clearQuerySorts();
    } else {
      SortingModelInfoModifier sortingModelInfoModifier = query.getSortingModelInfoModifier();
      if (sortingModelInfoModifier != null) {
        SortingModelInfo sortingModelInfo = sortingModelInfoModifier.getSortingModelInfo();
        if (sortingModelInfo != null && sortingModelInfo.getSortCount() > 0) {
          int nCount = sortingModelInfo.getSortCount();
          // The column array is reused and cleared; the type array is reallocated only when the
          // sort count changes.
          if (m_saSortQueryColumns == null)
            m_saSortQueryColumns = new StringArray(null, false, false, true);
          else
            m_saSortQueryColumns.clear();
          if (m_eSortQueryTypes == null || m_eSortQueryTypes.length != nCount)
            m_eSortQueryTypes = new ESortType[nCount];
          for (int i = 0; i < nCount; i++) {
            m_saSortQueryColumns.add(m_collColumns.getQualifiedColumn(sortingModelInfo.getSortInfo(i).getKey()));
            m_eSortQueryTypes[i] = getQuerySortingType(sortingModelInfo.getSortInfo(i).getSortType());
          }
        }
        else
          clearQuerySorts();
      }
      else
        clearQuerySorts();
      fixupSorts();
      if (getSortItems().length == 0 && m_eSortQueryTypes != null) {
        for (int i = 0; i < m_eSortQueryTypes.length; i++)
          addSortColumn(m_saSortQueryColumns.getString(i), m_eSortQueryTypes[i], false);
      }
    }
  }

  /**
   * Adjusts types in place and returns them only if something changed; otherwise it returns null,
   * also when there are no query sorts. Only the leading query-sort positions can take query
   * types. Example: query [A:QA, B:QD] with input [A, C] and [None, QA]. At i=0, A matches and
   * None becomes QA. At i=1, C differs from B, so QA becomes Ascending. The result is [QA,
   * Ascending].
   */
  ESortType[] fixupTypes(String[] strColumns, ESortType[] types) {
    if (!doesHaveQuerySorts())
      return null;

    int nQuerySorts = 0;
    while (nQuerySorts < m_eSortQueryTypes.length && m_eSortQueryTypes[nQuerySorts].isQuerySort())
      nQuerySorts++;

    boolean bChanged = false;
    for (int i = 0; i < types.length; i++) {
      ESortType eCurrType = types[i];
      if (i < nQuerySorts) {
        if (strColumns[i].equals(m_saSortQueryColumns.getString(i))) {
          ESortType eNewType = m_eSortQueryTypes[i];
          if (eNewType != eCurrType) {
            if (eCurrType == ESortType.None) {
              bChanged = true;
              types[i] = eNewType;
            }
            else {
              // A user-chosen type that differs ends the query run, so later positions are treated
              // as outside it.
              nQuerySorts = i;
            }
          }
        }
        else {
          if (eCurrType == ESortType.QueryAscending) {
            bChanged = true;
            types[i] = ESortType.Ascending;
          }
          else if (eCurrType == ESortType.QueryDescending) {
            bChanged = true;
            types[i] = ESortType.Descending;
          }
          nQuerySorts = i;
        }
      }
      else {
        if (eCurrType == ESortType.QueryAscending) {
          bChanged = true;
          types[i] = ESortType.Ascending;
        }
        else if (eCurrType == ESortType.QueryDescending) {
          bChanged = true;
          types[i] = ESortType.Descending;
        }
      }
    }
    return bChanged ? types : null;
  }

  /**
   * True only when the query has a query-type sort on this exact column at this exact position.
   */
  private boolean isQuerySort(String strCol, int nIndex) {
    return doesHaveQuerySorts() && (nIndex < m_eSortQueryTypes.length && m_eSortQueryTypes[nIndex].isQuerySort() &&
      strCol.equals(m_saSortQueryColumns.getString(nIndex)));
  }

  /**
   * Gives the query's type at nIndex only if the previous type is a query sort and the column
   * matches the query sort at that position; otherwise it returns None.
   */
  ESortType getNoneType(String[] strCols, ESortType[] sts, int nIndex) {
    return doesHaveQuerySorts() && (nIndex == 0 || sts[nIndex - 1].isQuerySort()) &&
              isQuerySort(strCols[nIndex], nIndex) ? m_eSortQueryTypes[nIndex] : ESortType.None;
  }

  /**
   * canHaveQuerySorts only tests whether the type array is non-null, while doesHaveQuerySorts also
   * requires it to be non-empty.
   */
  boolean canHaveQuerySorts() {
    return m_eSortQueryTypes != null;
  }

  boolean doesHaveQuerySorts() {
    return canHaveQuerySorts() && m_eSortQueryTypes.length > 0;
  }

  /**
   * First calls removeIfNotFound with the column collection, then walks the leading query-typed
   * items. It stops at the first non-query type. An item whose column is not at the same index in
   * the query sorts causes it and all later query-typed items to become Ascending or Descending,
   * and then it stops. Example: query [A,B] with items [A:QA, C:QD, B:QA] gives C Descending and B
   * Ascending. With no stored query columns, the find result is -1, so the first query-typed item
   * triggers this conversion.
   */
  private void fixupSorts() throws Exception {
    ESortType eCurrType;
    int nQueryIndex;
    SortItem sit;

    removeIfNotFound(m_collColumns);

    int nCount = size();
    int i = 0;
    for (i = 0; i < nCount; i++) {
      eCurrType = getSortType(i);
      if (!eCurrType.isQuerySort()) {
        return;
      }

      nQueryIndex = m_saSortQueryColumns == null ? -1 : m_saSortQueryColumns.find(getQualifiedColumn(i));
      if (nQueryIndex != i) {
        for (int j = i; j < nCount; j++) {
          eCurrType = getSortType(j);
          if (eCurrType.isQuerySort()) {
            sit = getSortItem(j);
            sit.setType(eCurrType.isAnyAscending() ? ESortType.Ascending : ESortType.Descending);
          }
        }
        return;
      }

      sit = getSortItem(i);
      // A matching position takes the query's current type for that position.
      sit.setType(m_eSortQueryTypes[i]);
    }
  }

  ESortType getNoneType(String strNonQualifiedCol) {
    if (!doesHaveQuerySorts())
      return ESortType.None;
    // Looks up the given name among the stored query sort columns, which are qualified names.
    int nQueryIndex = m_saSortQueryColumns.find(strNonQualifiedCol);
    return nQueryIndex < 0 ? ESortType.None : m_eSortQueryTypes[nQueryIndex];
  }

  /**
   * Each getter runs fixupSorts first, so all of them report the same reconciled list in the same
   * order.
   */
  String[] getSortColumns() throws Exception {
    fixupSorts();
    String[] strColumns = new String[size()];
    for (int i = 0; i < strColumns.length; i++)
      strColumns[i] = getQualifiedColumn(i);
    return strColumns;
  }

  ESortType[] getSortTypes() throws Exception {
    fixupSorts();
    ESortType[] types = new ESortType[size()];
    for (int i = 0; i < types.length; i++)
      types[i] = getSortType(i);
    return types;
  }

  boolean[] getSortGroups() throws Exception {
    fixupSorts();
    boolean[] bGroups = new boolean[size()];
    for (int i = 0; i < bGroups.length; i++)
      bGroups[i] = isGrouped(i);
    return bGroups;
  }

  String[] getGroupColumns() throws Exception {
    fixupSorts();
    StringArray saGroups = new StringArray();
    for (int i = 0; i < size(); i++) {
      if (isGrouped(i))
        saGroups.add(getQualifiedColumn(i));
    }
    return saGroups.getArray();
  }

  boolean containsGroup(String qualifiedColumn) {
    SortItem item = (SortItem)getNonQualifiedItem(qualifiedColumn);
    return item == null ? false : item.isGrouped();
  }

  /**
   * The same array reference counts as equal; null on one side or a length difference counts as
   * different; otherwise strings are compared in order.
   */
  boolean isGroupsDifferent(String[] strGroups) throws Exception {
    String[] strCurrentGroups = getGroupColumns();
    if (strCurrentGroups == strGroups)
      return false;
    else if (strGroups == null || strCurrentGroups == null || strGroups.length != strCurrentGroups.length)
      return true;
    else {
      for (int i = 0; i < strGroups.length; i++) {
        if (!StringHelpers.equals(strGroups[i], strCurrentGroups[i]))
          return true;
      }
      return false;
    }
  }

  /**
   * The sorting model is built from non-qualified names; an empty list gives null.
   */
  SortingModel getSortingModel(Group group) throws Exception {
    if (size() == 0)
      return null;
    else
      return new SortingModelImpl(group, m_collColumns.getNonQualifiedNames(getSortColumns()), getSortTypes());
  }

  GroupingModel getGroupingModel(Group group) throws Exception {
    String[] groupCols = getGroupColumns();
    if (groupCols == null || groupCols.length == 0)
      return null;

    // One token per qualified group column, in list order.
    ArrayList col = new ArrayList();
    for (int i = 0; i < groupCols.length; i++)
      col.add(new StringToken(group, groupCols[i]));

    return new GroupingModel(group, col, null, null);
  }

  /**
   * Replaces the list; none of the new items is grouped.
   */
  void setSortingModelInfo(SortingModelInfo sortingModelInfo) {
    clearSortColumns();
    int nCount = sortingModelInfo.getSortCount();
    for (int i = 0; i < nCount; i++) {
      SortingModelInfo.SortInfo currSortInfo = sortingModelInfo.getSortInfo(i);
      addSortColumn(m_collColumns.getQualifiedColumn(currSortInfo.getKey()), currSortInfo.getSortType(), false);
    }
  }

  void getSortingModelInfo(SortingModelInfo sortingModelInfo) {
    sortingModelInfo.clear();
    int nCount = size();
    for (int i = 0; i < nCount; i++) {
      sortingModelInfo.add(getNonQualifiedColumn(i), getSortType(i));
    }
  }

  /**
   * Grouped items from the group infos come first, followed by the detail sorts as non-grouped
   * items.
   */
  void setGroupingModelInfo(GroupingModelInfo groupingModelInfo) {
    clearSortColumns();
    int nGroupCount = groupingModelInfo.getGroupCount();
    for (int i = 0; i < nGroupCount; i++) {
      SortingModelInfo.SortInfo currSortInfo = groupingModelInfo.getGroupInfo(i).getSortInfo();
      addSortColumn(m_collColumns.getQualifiedColumn(currSortInfo.getKey()), currSortInfo.getSortType(), true);
    }
    SortingModelInfo sortInfo = groupingModelInfo.getDetailSortingModelInfo();
    int nDetailSortCount = sortInfo.getSortCount();
    for (int i = 0; i < nDetailSortCount; i++) {
      SortingModelInfo.SortInfo currSortInfo = sortInfo.getSortInfo(i);
      addSortColumn(m_collColumns.getQualifiedColumn(currSortInfo.getKey()), currSortInfo.getSortType(), false);
    }
  }

  void getGroupingModelInfo(GroupingModelInfo groupingModelInfo) {
    groupingModelInfo.clear();
    SortingModelInfo sortingModelInfo = groupingModelInfo.getDetailSortingModelInfo();
    sortingModelInfo.clear();
    int nCount = size();
    for (int i = 0; i < nCount; i++) {
      String strColumn = getNonQualifiedColumn(i);
      if (isGrouped(i)) {
        try {
          // The column is passed as all three names. An F1Exception is dropped, so that item is
          // left out of the grouping info.
          groupingModelInfo.add(strColumn, strColumn, strColumn, getSortType(i));
        }
        catch (F1Exception ex) {
        }
      }
      else {
        sortingModelInfo.add(strColumn, getSortType(i));
      }
    }
    // The detail sorts collected for non-grouped items are applied back to the grouping info.
    groupingModelInfo.applyDetailSortingModelInfo(sortingModelInfo);
  }

  /**
   * An item is grouped when its column is among the grouping tokens, and each match is removed
   * from that set. Group columns that have no sort are appended afterwards with type None.
   * Example: sorts [A,B] with groups [B,C] gives A, then B grouped, then C grouped with None.
   */
  void set(SortingModelImpl model, GroupingModel grouping) throws Exception {
    clearSortColumns();
    if (model != null) {
      String[] strQualifiedCols;
      String strCol;
      ESortType[] sorts;
      boolean bIsGroup;

      clearSortColumns();
      strQualifiedCols = model.getSortColumns();
      sorts = model.getSortTypes();
      StringArray saCols = new StringArray(null, false, false, true);
      if (grouping != null) {
        StringToken[] strGroupColumnTokens = grouping.getGroupNameTokens(false);
        for (int i = 0; i < strGroupColumnTokens.length; i++)
          saCols.add(strGroupColumnTokens[i].toString());
      }
      for (int i = 0; i < strQualifiedCols.length; i++) {
        // Need to determine if the column is a group
        strCol = strQualifiedCols[i];
        bIsGroup = saCols.find(strCol) >= 0;
        if (bIsGroup)
          saCols.remove(strCol);
        addSortColumn(strCol, sorts[i], bIsGroup);
      }

      int nSize = saCols.getSize();
      for (int i = 0; i < nSize; i++)
        addSortColumn(saCols.getString(i), ESortType.None, true);
    }
    else if (grouping != null) {
      clearSortColumns();
      StringToken[] strGroupColumnTokens = grouping.getGroupNameTokens(false);
      for (int i = 0; i < strGroupColumnTokens.length; i++)
        addSortColumn(strGroupColumnTokens[i].toString(), ESortType.None, true);
    }
  }

  /**
   * The type can change during fixupSorts; the grouped flag is fixed when the item is created.
   */
  private static class SortItem extends ItemBase {
    private ESortType m_eType;
    private final boolean m_bIsGrouped;

    private SortItem(String qualifiedColumn, String strNonQualifiedColumn, ESortType type, boolean bIsGrouped) {
      super(qualifiedColumn, strNonQualifiedColumn);
      m_eType = type;
      m_bIsGrouped = bIsGrouped;
    }

    private ESortType getType() {
      return m_eType;
    }

    private void setType(ESortType type) {
      m_eType = type;
    }

    private boolean isGrouped() {
      return m_bIsGrouped;
    }
  }

  private SortItem[] getSortItems() {
    SortItem[] items = new SortItem[size()];
    for (int i = 0; i < items.length; i++)
      items[i] = getSortItem(i);
    return items;
  }

  @Override
  protected String[] getDisplayColumns(int nIndex) {
    // Display columns are resolved from the item's non-qualified name.
    return getDisplayColumns(getNonQualifiedColumn(nIndex));
  }

  @Override
  protected String[] getDisplayColumns(String strColumn) {
    return m_collColumns.getDisplayColumns(strColumn);
  }

  @Override
  protected String[] getDisplayColumnsFromQualified(String strQualifiedColumn) {
    return m_collColumns.getDisplayColumnsFromQualified(strQualifiedColumn);
  }

  /**
   * Walks backwards and removes each grouped column of this list from the other collection,
   * matching by qualified name first and then by non-qualified name.
   */
  void removeGroupColumns(CollectionBase collection) {
    if (collection == null)
      return;

    for (int j = size() - 1; j >= 0; j--) {
      if (isGrouped(j)) {
        if (collection.containsQualified(getQualifiedColumn(j)))
          collection.removeQualified(getQualifiedColumn(j));
        else if (collection.containsNonQualified(getNonQualifiedColumn(j)))
          collection.removeNonQualified(getNonQualifiedColumn(j));
      }
    }
  }
}
