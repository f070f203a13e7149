/*
 * Edits the detail-row sorting of a report range. createCustomControl builds the sort panel, init
 * loads the range's grouping and detail sorting models into a collection and hands it to that
 * panel, and set pulls the panel's edits back into the sorting model and applies them through the
 * range's modifier. The inner collection offers as new sort fields only the columns that no
 * current sort and no group already uses. init relies on createCustomControl having run first,
 * because it calls into m_pnlSorts.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import javax.swing.JComponent;

/**
 * A sorting dialog that allows editing a sorting model info for detail rows.
 *
 */
public class DetailSortingDialog extends Dialog {

  private SortingModelInfoModifier m_modifier;
  private ReportRange m_reportRange;
  private MetaDataColumnCollection m_collColumns;
  private DetailSortingAndGroupingCollection m_collSortAndGroups;
  private SortingAndGroupingPanel m_pnlSorts;
  private SortingModelInfo m_mdlSorts;
  private GroupingModelInfo m_mdlGroups;


  /**
   * Constructor.
   */
  public DetailSortingDialog(JBook book, ReportRange range) {
    super(book, Resources.rscDetailSortingDialog);
    m_reportRange = range;
  }

  public JComponent createCustomControl(RscDialog dialog) {

    // Only the sort tab gets a custom panel; every other control id falls through to the base
    // dialog.
    switch(dialog.m_nID) {
      case Resources.tabSort:
        m_pnlSorts = new SortingAndGroupingPanel(this, this.getGroup(), false);
        return m_pnlSorts;
    }

    return super.createCustomControl(dialog);
  }

  public void init() throws Throwable {

    // The grouping model is only read, to exclude group columns; the detail sorting itself is
    // edited through m_modifier.
    m_mdlGroups = m_reportRange.getGroupingModelInfoModifier().getGroupingModelInfo();
    m_modifier = m_reportRange.getDetailSortingModelInfoModifier();
    m_mdlSorts = m_modifier.getSortingModelInfo();
    m_collColumns = new MetaDataColumnCollection(m_reportRange.getQuery().getMetaData(true));
    // m_mdlSorts, m_mdlGroups and m_collColumns are all assigned above, because the collection's
    // getAllColumns reads them through its owner.
    m_collSortAndGroups = new DetailSortingAndGroupingCollection(this);
    m_collSortAndGroups.setSortingModelInfo(m_mdlSorts);

    m_pnlSorts.init(m_collSortAndGroups);
  }

  public void set() throws Throwable {

    // The order matters: the panel first writes its state into the collection, the collection then
    // copies it into m_mdlSorts, and only then is the model applied.
    m_pnlSorts.set();
    m_collSortAndGroups.getSortingModelInfo(m_mdlSorts);
    m_modifier.applySortingModelInfo(m_mdlSorts);
  }

  /**
   * A sorting and grouping collection only used for sorting fields.
   * The columns already used by the sorting and by the groups are
   * removed from the list of available columns.
   */
  private static class DetailSortingAndGroupingCollection
    extends SortingAndGroupingCollection
  {
    private final DetailSortingDialog owner;

    DetailSortingAndGroupingCollection(DetailSortingDialog dlg) throws Exception  {
      // No column collection is passed here; getAllColumns uses the owner's m_collColumns instead.
      super(dlg.m_reportRange.getQuery(), null);
      owner = dlg;
    }

    String[] getAllColumns() {

      // remove the ones contained in the sorting. They are no longer available
      StringArray columns = new StringArray(super.getAllColumns(), true, false, false);
      // Sort keys and group key or sort names are non-qualified, so each is first turned into a
      // qualified name before removal. For example, with columns A, B, C, a sort on B and a group
      // on C sorted by C, only A is left.
      for(int i = owner.m_mdlSorts.getSortCount() - 1; i >= 0; --i)
        columns.remove(owner.m_collColumns.getQualifiedColumn(owner.m_mdlSorts.getSortInfo(i).getKey()));

      for(int i = owner.m_mdlGroups.getGroupCount() - 1; i >= 0; --i) {
        columns.remove(owner.m_collColumns.getQualifiedColumn(owner.m_mdlGroups.getGroupInfo(i).getKeyName()));
        columns.remove(owner.m_collColumns.getQualifiedColumn(owner.m_mdlGroups.getGroupInfo(i).getSortInfo().getKey()));
      }

      return columns.getArray();
    }
  }
}
