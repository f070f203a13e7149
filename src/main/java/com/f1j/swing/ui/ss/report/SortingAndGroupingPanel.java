/*
 * Shows an editable table in a scroll pane where each row picks a data field, a sort direction
 * and, when grouping is enabled, a group flag; `init` fills it from a
 * `SortingAndGroupingCollection`, and `set` writes the filled rows back and reports whether the
 * grouping changed. Filled rows always sit at the top of the table. The model enforces this in
 * three ways: a field cell is only editable below a filled row, blanking a field shifts the later
 * rows up, and group flags must form an unbroken run from row 0. Each field or sort edit re-runs
 * `fixup`, which lets the collection correct the sort types when the query has its own sorts.
 * `init` must run before `afterInit`, `set` or any editing, because those read the collection and
 * column list it stores.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.Container;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.util.Group;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.FontMetrics;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

class SortingAndGroupingPanel extends JScrollPane {
   /**
    * Passed as the owner when the shared combo-box editors are created.
    */
   Container m_parent;
   private SortingAndGroupingCollection m_collSortAndGroups;
   private static final int FIELD_COLUMN = 0;
   private static final int SORT_COLUMN = 1;
   private static final int GROUP_COLUMN = 2;
   private Resources m_rsc;
   /**
    * When false, the table has no group column, so any code touching `GROUP_COLUMN` is guarded by
    * this flag.
    */
   private boolean m_bDoGroups = true;

   public SortingAndGroupingPanel(Container a_cntDialog, Group a_group, boolean a_bDoGroups) {
      super();
      m_parent = a_cntDialog;
      m_rsc = Resources.lockAndGetResources(a_group);
      m_bDoGroups = a_bDoGroups;
      // The tokenized sort-type names are indexed by `ESortType.getValue()` throughout, so entry i
      // is the display text for the sort type with value i.
      m_strSortTypes = TabDialog.fixUpEmptyStrings(getRscStrings(Resources.rscRRWSortTypes),
        3, 0);
      String[] strHeadings = getHeadings();
      m_datSort = new SortTableModel(strHeadings);
      m_tabSort = new SortTable(m_datSort);
      // Rows are made as tall as a default combo box so the combo editors fit without clipping.
      int nComboHeight = new JComboBox().getPreferredSize().height;
      m_tabSort.setRowHeight(nComboHeight);
      FontMetrics fm = m_tabSort.getFontMetrics(m_tabSort.getFont());
      m_tabSort.setMinWidth(FIELD_COLUMN, 10 + fm.stringWidth(strHeadings[FIELD_COLUMN]));
      m_tabSort.setPrefWidth(FIELD_COLUMN, fm.stringWidth("MMMMMMMMMMMMMMMMMMMMMMMMM"));
      int nWidth;
      nWidth = 10 + fm.stringWidth(strHeadings[SORT_COLUMN]);
      m_tabSort.setMinWidth(SORT_COLUMN, nWidth);
      // The sort column is sized to its widest type name plus 10 pixels and one combo height. For
      // example, a 40-pixel heading and a 60-pixel widest name with a 20-pixel combo height give
      // 90.
      for (int nTypes = 0; nTypes < m_strSortTypes.length; ++nTypes) {
         int nTypeWidth = 10 + nComboHeight + fm.stringWidth(m_strSortTypes[nTypes]);
         if (nTypeWidth > nWidth)
            nWidth = nTypeWidth;
      }
      m_tabSort.setMaxWidth(SORT_COLUMN, nWidth);
      m_tabSort.setPrefWidth(SORT_COLUMN, nWidth);
      // The group column only holds a check box, so its minimum, maximum and preferred widths are
      // all pinned to the heading width.
      if (m_bDoGroups) {
         nWidth = 10 + fm.stringWidth(strHeadings[GROUP_COLUMN]);
         m_tabSort.setMinWidth(GROUP_COLUMN, nWidth);
         m_tabSort.setMaxWidth(GROUP_COLUMN, nWidth);
         m_tabSort.setPrefWidth(GROUP_COLUMN, nWidth);
      }
      setViewportView(m_tabSort);
      // The table receives its scroll pane before `setWidths` is called, after the viewport has
      // been attached.
      m_tabSort.setScrollPane(this);
      m_tabSort.setWidths();
   }

   private String getRscString(int a_nIDS) {
      return m_rsc.getString(a_nIDS);
   }

   private String[] getRscStrings(int a_nIDS) {
      return DialogResourceManager.tokenize(m_rsc.getString(a_nIDS));
   }

   /**
    * When grouping is off, the last heading is dropped, which assumes the group heading comes last
    * in the resource list.
    */
   private String[] getHeadings() {
      String[] strHeadings = getRscStrings(Resources.rscRRWSortHeadings);
      if (!m_bDoGroups) {
         String[] x;
         x = new String[strHeadings.length - 1];
         System.arraycopy(strHeadings, 0, x, 0, x.length);
         strHeadings = x;
      }
      return strHeadings;
   }

   private String[] m_strSortTypes;
   private SortTable m_tabSort = null;
   private SortTableModel m_datSort;


   private String[] m_strAllColumns = null;
   private String[] m_strSortFields;
   private ESortType[] m_eSortTypes;

   /**
    * Built once and cached until `init` resets it to null. The collection's sort columns are
    * appended so a saved sort field still appears as a combo choice.
    */
   private String[] getAllColumns() throws Exception {
      if (m_strAllColumns == null) {
         StringArray oCols =
           new StringArray(m_collSortAndGroups.getAllColumns(), true, false, false);
         // add the sort columns in case they're not part of the DataSource
         // (so we don't stomp on what the user has selected)
         String[] strSortCols = m_collSortAndGroups.getSortColumns();
         if (strSortCols != null)
            for (int nSort = 0; nSort < strSortCols.length; ++nSort)
               oCols.add(strSortCols[nSort]);
         m_strAllColumns = oCols.getArray();
      }
      return m_strAllColumns;
   }

   /**
    * Rebuilds every row: one per existing sort column, then empty rows that default to ascending.
    * The table ends up with as many rows as there are selectable columns. For example, 5 columns
    * with 2 saved sorts give 2 filled rows and 3 empty ones; if the sorts outnumber the columns,
    * no empty rows are added.
    */
   void init(SortingAndGroupingCollection a_oSort) throws Throwable {
      m_collSortAndGroups = a_oSort;
      m_datSort.removeAllRows();
      // Clearing the cache forces the column list to be rebuilt from the newly supplied
      // collection.
      m_strAllColumns = null;
      getAllColumns();
      Object[] objRow = new Object[m_datSort.getColumnCount()];
      ESortType[] eSortTypes = m_collSortAndGroups.getSortTypes();
      boolean[] bSortGroups = m_collSortAndGroups.getSortGroups();
      String[] strSortColumns = m_collSortAndGroups.getSortColumns();
      if (strSortColumns != null)
         for (int nSort = 0; nSort < strSortColumns.length; ++nSort) {
            objRow[FIELD_COLUMN] =
              new TableComboBoxModel(m_strAllColumns, strSortColumns[nSort]);
            objRow[SORT_COLUMN] =
              new TableComboBoxModel(m_strSortTypes, m_strSortTypes[eSortTypes[nSort].getValue()]);
            if (m_bDoGroups)
               objRow[GROUP_COLUMN] = new Boolean(bSortGroups[nSort]);
            m_datSort.addRow(objRow);
         }
      // add empty rows so the user can pick any field as a sort column
      int n = m_strAllColumns.length; // maximum number of extra rows to add
      if (strSortColumns != null)
         n -= strSortColumns.length;
      for (int nExtraRow = 0; nExtraRow < n; ++nExtraRow) {
         objRow[FIELD_COLUMN] = new TableComboBoxModel(m_strAllColumns, "");
         objRow[SORT_COLUMN] = new TableComboBoxModel(m_strSortTypes,
           m_strSortTypes[ESortType.Ascending.getValue()]);
         if (m_bDoGroups)
            objRow[GROUP_COLUMN] = new Boolean(false);
         m_datSort.addRow(objRow);
      }
      m_tabSort.setWidths();
   }

   /**
    * Starts editing the first field cell, which requires `init` to have produced at least one row.
    */
   void afterInit() {
      m_tabSort.editCellAt(0, FIELD_COLUMN);
   }

   /**
    * Searches from index 1, so entry 0 is never matched by text. A name matching no other entry
    * yields `None`; a match at index i yields `ESortType.getSortType(i)`.
    */
   private ESortType getSortType(String a_strType) {
      ESortType eSortType = ESortType.None;
      for (int nSortTypes = 1; eSortType == ESortType.None &&
               nSortTypes < m_strSortTypes.length; ++nSortTypes)
         if (a_strType.equals(m_strSortTypes[nSortTypes]))
            eSortType = ESortType.getSortType(nSortTypes);
      return eSortType;
   }

   private String getColumnStr(int a_nRow) {
      return ((TableComboBoxModel)m_datSort.getValueAt(a_nRow,
        FIELD_COLUMN)).getSelectedItem();
   }

   private ESortType getType(int a_nRow) {
      return getSortType(
        ((TableComboBoxModel)m_datSort.getValueAt(a_nRow,
        SORT_COLUMN)).getSelectedItem());
   }

   /**
    * The current group columns are captured before `clearSortColumns`, so the old grouping can
    * still be compared afterwards. Rows with an empty field are skipped. The result is true only
    * when grouping is enabled and the collection reports that the group columns differ.
    */
   boolean set() throws Throwable {
      boolean bRedoingGroups = false;
      String[] strCurGroupColumns = m_collSortAndGroups.getGroupColumns();
      m_collSortAndGroups.clearSortColumns();
      int nRows = m_datSort.getRowCount();
      for (int nRow = 0; nRow < nRows; ++nRow) {
         String strField = getColumnStr(nRow);
         if (!StringHelpers.isNullOrEmpty(strField))
            m_collSortAndGroups.addSortColumn(strField,
              getType(nRow),
              (m_bDoGroups ? ((Boolean)m_datSort.getValueAt(nRow,
              GROUP_COLUMN)).booleanValue() :
              false));
      }
      if (m_bDoGroups)
         bRedoingGroups =
           m_collSortAndGroups.isGroupsDifferent(strCurGroupColumns);
      return bRedoingGroups;
   }

   /**
    * Types are read from rows 0 to n-1 for the n non-empty fields. This matches each field to its
    * own row only because filled rows are kept contiguous at the top.
    */
   private void getFieldsAndTypes() {
      StringArray oSortFields = new StringArray(null, false, false, true);
      int nRows = m_datSort.getRowCount();
      for (int nRow = 0; nRow < nRows; ++nRow) {
         String strField = getColumnStr(nRow);
         if (!StringHelpers.isNullOrEmpty(strField))
            oSortFields.add(strField);
      }
      m_strSortFields = oSortFields.getArray();
      m_eSortTypes = new ESortType[m_strSortFields.length];
      for (int nSort = 0; nSort < m_eSortTypes.length; ++nSort)
         m_eSortTypes[nSort] = getType(nSort);
   }

   /**
    * Returns null when the query has no sorts of its own. `fixup` treats that as "nothing to
    * adjust".
    */
   private ESortType[] fixupTypes() {
      ESortType[] eSortTypes = null;
      if (m_collSortAndGroups.doesHaveQuerySorts()) {
         getFieldsAndTypes();
         eSortTypes =
           m_collSortAndGroups.fixupTypes(m_strSortFields, m_eSortTypes);
      }
      return eSortTypes;
   }

   /**
    * `m_bInFixup` guards against re-entry, because the fixup routines write cells through
    * `setValueAt`, which would otherwise call them again.
    */
   private class SortTableModel extends DataTableModel {
      private SortTableModel(String[] a_strHeadings) {
         super(a_strHeadings);
         m_bInFixup = false;
      }

      private boolean m_bInFixup;

      private boolean isEmpty(int a_nRow) {
         return StringHelpers.isNullOrEmpty(((TableComboBoxModel)getValueAt(a_nRow,
                 FIELD_COLUMN)).getSelectedItem());
      }

      private boolean isGroup(int a_nRow) {
         return ((Boolean)getValueAt(a_nRow,
           GROUP_COLUMN)).booleanValue();
      }

      /**
       * Row 0 may always be grouped; any later row only if the row above it is grouped, so groups
       * form a prefix of the table.
       */
      private boolean isGroupedBefore(int a_nRow) {
         return (a_nRow == 0 || isGroup(a_nRow - 1));
      }

      public boolean isCellEditable(int a_nRow, int a_nCol) {
         /*
            only allow editing field for non_first row if previous row not empty
            only allow editing type column for non_empty row
            only allow editing group col if prev row is group and
              current row is not empty
         */
         boolean bIsEditable = true;
         switch (a_nCol) {
          case FIELD_COLUMN:
            bIsEditable = (a_nRow == 0 ? true : !isEmpty(a_nRow - 1));
            break;
          case SORT_COLUMN:
            bIsEditable = !isEmpty(a_nRow);
            break;
          case GROUP_COLUMN:
            bIsEditable = (!isEmpty(a_nRow) &&
                           isGroupedBefore(a_nRow));
            break;
          default:
            bIsEditable = super.isCellEditable(a_nRow, a_nCol);
         }
         return bIsEditable;
      }

      /**
       * Writes the collection's corrected type for each filled row back into the sort column. Each
       * of those writes calls `fixup` again, but the flag makes the nested call return at once.
       */
      private void fixup() {
         if (!m_bInFixup) {
            m_bInFixup = true;
            ESortType[] eSortTypes = SortingAndGroupingPanel.this.fixupTypes();
            if (eSortTypes != null) {
               for (int nIndex = 0; nIndex < eSortTypes.length; ++nIndex)
                  setValueAt(SortingAndGroupingPanel.this.m_strSortTypes[eSortTypes[nIndex].getValue()],
                    nIndex,
                    SORT_COLUMN);
            }
            m_bInFixup = false;
         }
      }

      /**
       * Unchecking a row clears the group flag on the consecutive grouped rows below it. For
       * example, with rows 0–3 grouped, unchecking row 1 clears rows 2 and 3 and leaves row 0.
       */
      private void fixupGroups(int a_nChangedRow) {
         if (!m_bInFixup) {
            m_bInFixup = true;
            if (!isGroup(a_nChangedRow)) {
               // get rid of all groups that follow in series
               int nRows = SortingAndGroupingPanel.this.m_datSort.getRowCount();
               for (int nRow = a_nChangedRow + 1;
                      nRow < nRows && isGroup(nRow); ++nRow)
                  setValueAt(Boolean.FALSE,
                    nRow,
                    GROUP_COLUMN);
            }
            m_bInFixup = false;
         }
      }

      public void setValueAt(Object a_objValue, int a_nRow, int a_nCol) {
         switch (a_nCol) {
          case FIELD_COLUMN:
            ((TableComboBoxModel)getValueAt(a_nRow,
              FIELD_COLUMN)).setSelectedItem(a_objValue);
            // if field blanked out, remove it (shift the rows up)
            if (StringHelpers.isNullOrEmpty((String)a_objValue, true)) {
               // if this group goes away, ungroup the rows that follow
               if (m_bDoGroups) {
                  // Ungrouping through `setValueAt` also runs `fixupGroups`, so the grouped rows
                  // that followed the removed field lose their flags before the shift.
                  if (isGroup(a_nRow))
                     setValueAt(Boolean.FALSE,
                       a_nRow,
                       GROUP_COLUMN);
               }
               // shift all following rows up one
               int nRows = SortingAndGroupingPanel.this.m_datSort.getRowCount();
               // Cells are copied with `super.setValueAt` so the shift bypasses this method's
               // field, sort and group handling. For example, with 4 rows and row 1 blanked, rows
               // 2 and 3 move to rows 1 and 2, and row 3 is reset.
               for (int nRow = a_nRow + 1; nRow < nRows; ++nRow) {
                  for (int nCol = 0,
                         nCols = SortingAndGroupingPanel.this.m_datSort.getColumnCount();
                         nCol < nCols; ++nCol)
                     super.setValueAt(
                       getValueAt(nRow,
                         nCol),
                       (nRow - 1),
                       nCol);
               }
               // clear the last row, which is now empty
               super.setValueAt("", nRows - 1, FIELD_COLUMN);
               // The freed last row gets the same defaults as the empty rows added by `init`: no
               // field, ascending, not grouped.
               super.setValueAt(SortingAndGroupingPanel.this.m_strSortTypes[ESortType.Ascending.getValue()],
                 nRows - 1,
                 SORT_COLUMN);
               if (m_bDoGroups)
                  super.setValueAt(new Boolean(false),
                    nRows - 1,
                    GROUP_COLUMN);
            }
            fixup();
            // Only the edited row is announced, although a blanked field may also have changed the
            // rows below it.
            fireTableRowsUpdated(a_nRow, a_nRow);
            break;
          case SORT_COLUMN:
            ((TableComboBoxModel)getValueAt(a_nRow,
              SORT_COLUMN)).setSelectedItem(a_objValue);
            fixup();
            fireTableRowsUpdated(a_nRow, a_nRow);
            break;
          default:
            // Any other column, in practice the group check box, is stored directly, then the
            // group rule is applied from this row downward.
            super.setValueAt(a_objValue, a_nRow, a_nCol);
            fixupGroups(a_nRow);
         }
      }
   }

   /**
    * One field combo and one type combo are shared by all rows; `getCellEditor` refills them with
    * row-specific choices each time editing starts.
    */
   private class SortTable extends DataTable {
      private SortTable(SortTableModel a_dat) {
         super(a_dat, true);
         m_strCmbTypes = new String[3];
         m_cmbColumns = DataTable.createTableComboBox(null, false,
           SortingAndGroupingPanel.this.m_parent);
         addEditor(m_cmbColumns, FIELD_COLUMN);
         m_cmbTypes = DataTable.createTableComboBox(null, false,
           SortingAndGroupingPanel.this.m_parent);
         addEditor(m_cmbTypes, SORT_COLUMN);
      }

      private TableComboBox m_cmbColumns;
      private TableComboBox m_cmbTypes;
      private String[] m_strCmbTypes;

      /**
       * Offers every column plus an empty choice, minus the fields chosen in other rows. Scanning
       * stops at the first empty row, since no filled rows follow it. For example, with A, B and C
       * available and A used in row 0, row 1 offers B, C and the empty choice.
       */
      private String[] getColumns(int a_nCurRow) {
         StringArray oColumns =
           new StringArray(SortingAndGroupingPanel.this.m_strAllColumns, true, false, false);
         oColumns.add(""); // allow an empty choice
         int nRows = SortingAndGroupingPanel.this.m_datSort.getRowCount();
         for (int nRow = 0; nRow < nRows; ++nRow) {
            if (nRow != a_nCurRow) {
               String strField = SortingAndGroupingPanel.this.getColumnStr(nRow);
               if (StringHelpers.isNullOrEmpty(strField))
                  break;
               oColumns.remove(strField);
            }
         }
         return oColumns.getArray();
      }

      /**
       * Returns the same three-element array on every call, so its contents change with each edit.
       */
      private String[] getTypes(int a_nCurRow) {
         // the first entry is the "none" type, chosen by the collection when the query has its own sorts
         if (SortingAndGroupingPanel.this.m_collSortAndGroups.doesHaveQuerySorts()) {
            getFieldsAndTypes();
            m_strCmbTypes[0] =
              SortingAndGroupingPanel.this.m_strSortTypes[SortingAndGroupingPanel.this.m_collSortAndGroups.getNoneType(
              SortingAndGroupingPanel.this.m_strSortFields, SortingAndGroupingPanel.this.m_eSortTypes, a_nCurRow).getValue()];
         }
         else {
            m_strCmbTypes[0] = SortingAndGroupingPanel.this.m_strSortTypes[ESortType.
              None.getValue()];
         }
         // types other than none are always available
         m_strCmbTypes[1] =
           SortingAndGroupingPanel.this.m_strSortTypes[ESortType.Ascending.getValue()];
         m_strCmbTypes[2] =
           SortingAndGroupingPanel.this.m_strSortTypes[ESortType.Descending.getValue()];
         return m_strCmbTypes;
      }

      /**
       * Both combo branches fall through to the superclass editor after repopulating the shared
       * combo, so the items must be loaded before that call.
       */
      public TableCellEditor getCellEditor(int a_nRow,
        int a_nCol) {
         switch (a_nCol) {
          case FIELD_COLUMN:
            m_cmbColumns.removeAllItems();
            String[] strCols = getColumns(a_nRow);
            if (strCols != null) {
               for (int j = 0; j < strCols.length; j++) {
                  m_cmbColumns.addItem(strCols[j]);
               }
            }
            break;
          case SORT_COLUMN:
            m_cmbTypes.removeAllItems();
            String[] strTypes = getTypes(a_nRow);
            if (strTypes != null) {
               for (int j = 0; j < strTypes.length; j++) {
                  m_cmbTypes.addItem(strTypes[j]);
               }
            }
            break;
          default:
            return super.getCellEditor(a_nRow, a_nCol);
         }
         return super.getCellEditor(a_nRow, a_nCol);
      }
   }

// //////////////////////////////////////////////////////////////////
// // testing interface
// //////////////////////////////////////////////////////////////////
   TestCaseAPI getTestCaseAPI() {
      // Created lazily on first request.
      if (m_apiTestCase == null)
         m_apiTestCase = new TestCaseAPI();
      return m_apiTestCase;
   }

   private transient TestCaseAPI m_apiTestCase;

   class TestCaseAPI {
      /**
       * Updates the row whose field equals the given name. If no row matches, the field, type and
       * group are written into the last row instead. The group cell is written unconditionally, so
       * this assumes grouping is enabled.
       */
      public void setSortingAndGrouping(String a_strFieldName,
        int a_ixSortType,
        boolean a_bGroup) {
         int nRows = m_datSort.getRowCount();
         for (int nRow = 0; nRow < nRows; ++nRow) {
            if (StringHelpers.equals(getColumnStr(nRow),
              a_strFieldName)) {
               // Writing through the model applies the same fixup and group rules as a user edit.
               m_datSort.setValueAt(m_strSortTypes[a_ixSortType],
                 nRow,
                 SORT_COLUMN);
               m_datSort.setValueAt(a_bGroup ? Boolean.TRUE : Boolean.FALSE,
                 nRow,
                 GROUP_COLUMN);
               return;
            }
         }
         m_datSort.setValueAt(a_strFieldName,
           nRows - 1,
           FIELD_COLUMN);
         m_datSort.setValueAt(m_strSortTypes[a_ixSortType],
           nRows - 1,
           SORT_COLUMN);
         m_datSort.setValueAt(a_bGroup ? Boolean.TRUE : Boolean.FALSE,
           nRows - 1,
           GROUP_COLUMN);
      }

      /**
       * Selects the field by its position in that row's combo items rather than by name, then sets
       * the type and group the same way.
       */
      public void setSortingAndGrouping(int a_nRow,
        int a_nIndex,
        int a_ixSortType,
        boolean a_bGroup) {
         String strFieldValue =
                 ( (TableComboBoxModel) m_datSort.getValueAt( a_nRow,
                                                    FIELD_COLUMN ) ).getItems() [
                 a_nIndex];
         m_datSort.setValueAt( strFieldValue,
                             a_nRow,
                             FIELD_COLUMN );
         m_datSort.setValueAt( m_strSortTypes[a_ixSortType],
                             a_nRow,
                             SORT_COLUMN );
         m_datSort.setValueAt( a_bGroup ? Boolean.TRUE : Boolean.FALSE,
                             a_nRow,
                             GROUP_COLUMN );
      }
   }
}
