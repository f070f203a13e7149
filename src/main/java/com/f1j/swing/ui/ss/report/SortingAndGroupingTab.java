package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

class SortingAndGroupingTab
    extends Tab {
  private SortingAndGroupingCollection m_colSortingAndGrouping;
  private final DataRangeDialogBase m_dlgParent;
  private SortingAndGroupingPanel m_pnlSorts;

  /**
   * The number is the resource ID this tab is built from.
   */
  SortingAndGroupingTab(DataRangeDialogBase pParent) {
    super(pParent, Resources.rscSortingAndGroupingTab);
    m_dlgParent = pParent;
  }

  /**
   * Creates GUI components for the tab dialog. Depending on the resource type, derived classes are supposed to create
   * appropriate UI components here. <P>
   *
   * Derived classes should override this method. If they do not handle the specified resource type they should call
   * super.createCustomControl(dialog).
   *
   * On error the derived class is responsible for displaying an error message.
   *
   * @param dialog resource description of the control
   *
   * @return A customized control
  */
  public JComponent createCustomControl(RscDialog dialog) {
    switch (dialog.m_nID) {
      case Resources.tabSort:
        // Only this control creates the panel, with grouping enabled; init and set assume it
        // already exists.
        return m_pnlSorts = new SortingAndGroupingPanel(this, this.getGroup(), true);
      default:
        return super.createCustomControl(dialog);
    }
  }

  protected DataRange getDataRange() {
    return m_dlgParent.getDataRange();
  }

  protected DataQuery getDataQuery() {
    return m_dlgParent.getDataQuery();
  }

  /**
   * Without a data range the collection keeps no grouping model information, although set still
   * needs a data range.
   */
  public void init() throws Throwable {
    super.init();
    m_colSortingAndGrouping = new SortingAndGroupingCollection(getDataQuery(), null);
    if (getDataRange() != null) {
      m_colSortingAndGrouping.setGroupingModelInfo(
          getDataRange().getGroupingModelInfoModifier().getGroupingModelInfo());
    }
    m_pnlSorts.init(m_colSortingAndGrouping);
  }

  /**
   * Writes the panel back to the collection, copies the grouping into the range's model info and
   * applies it; set's return value, which reports changed groups, is ignored here.
   */
  public void set() throws Throwable {
    m_pnlSorts.set();
    GroupingModelInfoModifier groupingModelInfoModifier = getDataRange().
        getGroupingModelInfoModifier();
    GroupingModelInfo groupingModelInfo = groupingModelInfoModifier.getGroupingModelInfo();
    m_colSortingAndGrouping.getGroupingModelInfo(groupingModelInfo);
    groupingModelInfoModifier.applyGroupingModelInfo(groupingModelInfo);
  }
}
