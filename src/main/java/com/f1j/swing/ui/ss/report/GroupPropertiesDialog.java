/*
 * Edits one group of a report range: its name, key column, sort column and sort order. init builds
 * column metadata and a sorting/grouping collection, fills the key and sort combo boxes with
 * columns not claimed by other groups, then selects either the group's stored values or a default
 * key. actionPerformed keeps the name and sort column following the key while the user has left
 * them unchanged, and set writes the choices back into the GroupInfo and passes it to the
 * modifier. The combo boxes show qualified column names, while the group info stores non-qualified
 * ones. initLayout must run before init, which uses its controls.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.mvc.Adapter;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.Label;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Edits the properties of a group of a report range.
 */
public class GroupPropertiesDialog
  extends Dialog
{
  private Label     m_lblOuter;
  private JTextField    m_edtName;
  private JComboBox   m_cmbKey;
  private JComboBox   m_cmbSort;
  private JComboBox   m_cmbOrder;
  private Label     m_lblInner;

  /**
   * Qualified name of the key currently chosen; null while the group has no key.
   */
  private String      m_strKey;
  private GroupInfoModifier m_modifier;
  private GroupingModelInfo.GroupInfo     m_groupInfo;
  private ReportRange   m_reportRange;
  private MetaDataColumnCollection  m_collColumns;
  private SortingAndGroupingCollection  m_collSortAndGroups;
  /**
   * The no-sort type that the first order entry stands for; it stays null until the order combo is
   * first filled.
   */
  private ESortType   m_eNoneType;
  private String[]    m_strSortTypes;
  /**
   * Set during init so that actionPerformed ignores the selection events that filling the combos
   * fires.
   */
  private boolean     m_bInInit = false;
  private String      m_strOuter;
  private String      m_strInner;


  /**
   * Constructor.
   *
   * @param dlgSheetRange the parent component.
   * @param reportRange the range to modify the info for.
   * @param strOuter the text of the outer label.
   * @param strInner the text of the inner label.
   */
  public GroupPropertiesDialog(Component dlgSheetRange, Adapter parent, ReportRange reportRange, GroupInfoModifier modifier, String strOuter, String strInner) {

    super(dlgSheetRange, parent, Resources.rscGroupPropertiesDialog, Resources.rscGroupPropertiesDialog);
    m_reportRange = reportRange;
    m_modifier = modifier;
    m_groupInfo = modifier.getGroupInfo();
    m_strOuter = strOuter;
    m_strInner = strInner;
  }

  public void initLayout() {
    super.initLayout();
    m_lblOuter  = getLabel(Resources.lblOuterGroup);
    m_edtName   = getJTextField(1073872954);
    m_cmbKey    = getJComboBox(1073873157);
    m_cmbSort   = getJComboBox(1073873159);
    m_cmbOrder  = getJComboBox(Resources.cmbOrder);
    m_lblInner  = getLabel(Resources.lblInnerGroup);
  }

  private GroupingModelInfo getGroupingModelInfo() {

    return m_reportRange.getGroupingModelInfoModifier().getGroupingModelInfo();
  }

  /**
   * @return all possible, not yet grouped columns.
   */
  private String[] getGroupKeys() {

    // Every column minus the keys of all groups, with this group's own key added back so that an
    // existing group can keep it. For example, with columns A, B, C and groups keyed A (this one)
    // and B, the result holds A and C.
    StringArray columns = new StringArray(m_collColumns.getOrderedQualifiedColumns(), true, false, false);
    GroupingModelInfo mdlGroups = getGroupingModelInfo();

    for(int i = mdlGroups.getGroupCount() - 1; i >= 0; --i)
      columns.remove(m_collColumns.getQualifiedColumn(mdlGroups.getGroupInfo(i).getKeyName()));

    if(m_strKey != null)
      columns.add(m_strKey);

    return columns.getArray();
  }

  /**
   * @return all columns available as sort keys.
   */
  private String[] getSortKeys() {

    StringArray columns = new StringArray(m_collColumns.getOrderedQualifiedColumns(), true, false, false);
    GroupingModelInfo mdlGroups = getGroupingModelInfo();

    // The sort columns exclude both the key and the sort column of every group; when a key is set,
    // this group's own key and sort column are added back.
    for(int i = mdlGroups.getGroupCount() - 1; i >= 0; --i) {
      columns.remove(m_collColumns.getQualifiedColumn(mdlGroups.getGroupInfo(i).getKeyName()));
      columns.remove(m_collColumns.getQualifiedColumn(mdlGroups.getGroupInfo(i).getSortInfo().getKey()));
    }

    if(m_strKey != null) {
      columns.add(m_collColumns.getQualifiedColumn(m_groupInfo.getKeyName()));
      columns.add(m_collColumns.getQualifiedColumn(m_groupInfo.getSortInfo().getKey()));
    }

    return columns.getArray();
  }

  private ESortType getSortType() {

    // Index 0 is the no-sort entry, so any other index, including -1 for no selection, yields
    // m_eNoneType.
    switch(m_cmbOrder.getSelectedIndex()) {
      case 1 : return ESortType.Ascending;
      case 2 : return ESortType.Descending;
    }
    return m_eNoneType;
  }

  /**
   * Updates the sort type combo box.
   */
  private void updateSortTypes() {

    // With no key the none type is ESortType.None; otherwise the collection decides it for the
    // chosen key.
    ESortType eNoneType = m_strKey == null ? ESortType.None : m_collSortAndGroups.getNoneType(m_strKey);

    // The order combo is rebuilt only on the first fill or when the none type changes, so the
    // user's order survives key changes that keep it. On the first fill the previous order comes
    // from the group info, and afterwards from the combo.
    if(m_eNoneType == null || m_eNoneType != eNoneType) {
      ESortType eSort = m_eNoneType == null ? m_groupInfo.getSortInfo().getSortType() : getSortType();

      m_cmbOrder.removeAllItems();
      m_cmbOrder.addItem(m_strSortTypes[eNoneType.getValue()]);
      m_cmbOrder.addItem(m_strSortTypes[ESortType.Ascending.getValue()]);
      m_cmbOrder.addItem(m_strSortTypes[ESortType.Descending.getValue()]);
      m_eNoneType = eNoneType;

      // A no-sort type selects the first entry; otherwise the entry at the type's value is
      // selected, which getSortType maps back through indexes 1 and 2.
      if(eSort.isNoSort())
        m_cmbOrder.setSelectedIndex(0);
      else
        m_cmbOrder.setSelectedIndex(eSort.getValue());
    }
  }

  private String getInitialKey() {

    SortingModelInfo mdlSort = getGroupingModelInfo().getDetailSortingModelInfo();

    // Returns the qualified name of the first detail sort column, or null when there is no detail
    // sorting.
    return mdlSort != null && mdlSort.getSortCount() > 0 ?  m_collColumns.getQualifiedColumn(mdlSort.getSortInfo(0).getKey()) : null;
  }

  public void init() throws Exception {

    try {
      m_bInInit = true;
      m_lblInner.setText(m_strInner);
      m_lblOuter.setText(m_strOuter);
      m_collColumns = new MetaDataColumnCollection(m_reportRange.getQuery().getMetaData(true));
      m_collSortAndGroups = new SortingAndGroupingCollection(m_reportRange.getQuery(), m_collColumns);

      // Sort type names are tokenized once and indexed by ESortType value when the order combo is
      // filled.
      m_strSortTypes = DialogResourceManager.tokenize(getImplString(Resources.rscRRWSortTypes));
      // Whatever toNullIfPossible turns into null is treated as no key, leading to the new-group
      // branch below.
      m_strKey = StringHelpers.toNullIfPossible(m_groupInfo.getKeyName());
      if(m_strKey != null)// use the qualified column name
        m_strKey = m_collColumns.getQualifiedColumn(m_strKey);

      String[] aKeys = getGroupKeys();

      for(int i = 0; i < aKeys.length; ++i)
        m_cmbKey.addItem(aKeys[i]);

      aKeys = getSortKeys();

      for(int i = 0; i < aKeys.length; ++i)
        m_cmbSort.addItem(aKeys[i]);

      if (m_strKey != null) {
        m_cmbKey.setSelectedItem(m_strKey);
        m_edtName.setText(m_groupInfo.getName());
        SortingModelInfo.SortInfo info = m_groupInfo.getSortInfo();
        m_cmbSort.setSelectedItem(m_collColumns.getQualifiedColumn(info.getKey()));
        updateSortTypes();
      } else {
        // For a new group a default is picked only if any key column is left: the first detail
        // sort column, else the first entry. The name and sort column then default to that key.
        if (m_cmbKey.getItemCount() > 0) {
          m_strKey = getInitialKey();
          if(m_strKey == null) {
            m_cmbKey.setSelectedIndex(0);
            m_strKey = (String)m_cmbKey.getSelectedItem();
          } else
            m_cmbKey.setSelectedItem(m_strKey);

          m_edtName.setText(m_strKey);
          m_cmbSort.setSelectedItem(m_strKey);
          updateSortTypes();

          // When the none type is a query sort, the order is forced to the first entry.
          if(m_eNoneType.isQuerySort())
            m_cmbOrder.setSelectedIndex(0);
        }
      }
    } finally {
      m_bInInit = false;
    }
  }

  public void set() throws Throwable {

    // Combo values are converted back to non-qualified names before they are stored in the group
    // info.
    m_groupInfo.setName(StringHelpers.toNullIfPossible(m_edtName.getText(), true));
    m_groupInfo.setKeyName(m_collColumns.getNonQualifiedColumn((String)m_cmbKey.getSelectedItem()));

    SortingModelInfo.SortInfo info = m_groupInfo.getSortInfo();
    info.setKey(m_collColumns.getNonQualifiedColumn((String)m_cmbSort.getSelectedItem()));
    info.setSortType(getSortType());

    m_modifier.setGroupInfo(m_groupInfo);
  }

  public void actionPerformed(ActionEvent evt) {

    if(!m_bInInit && evt.getSource() == m_cmbKey) {
      String strKey = StringHelpers.toNullIfPossible((String)m_cmbKey.getSelectedItem(), true);
      String strName = StringHelpers.toNullIfPossible(m_edtName.getText(), true);

      // The name follows the key only while it is empty, there was no previous key, or it still
      // equals the previous key. For example, with key A and name A, choosing B renames the group
      // to B, while a typed name such as Totals is kept.
      if(strName == null || m_strKey == null || strName.equals(m_strKey)) {
        m_edtName.setText(strKey);
      }

      strName = StringHelpers.toNullIfPossible((String)m_cmbSort.getSelectedItem(), true);

      // The sort column follows the key by the same rule.
      if(strName == null || m_strKey == null || strName.equals(m_strKey)) {
        m_cmbSort.setSelectedItem(strKey);
      }

      // m_strKey is updated only after the comparisons above, because they test against the
      // previous key.
      m_strKey = strKey;
      updateSortTypes();
    }
    super.actionPerformed(evt);
  }
}
