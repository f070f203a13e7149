/*
 * Standard wizard tab with a list of main chart types beside a stack of SubTypesStd panels, one
 * per list entry, of which only the current one is visible. Choosing a main type swaps the visible
 * panel, selects its default sub-type and rebuilds the sample, while choosing a sub-type calls
 * back into updateSample. The sample model receives the value from getWizardType. If that fails,
 * an invalid-data label replaces the sample and the main dialog is marked invalid.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.GridManager;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

class TabStandard extends Tab
{
  private ScrollList m_lstMainType;
  private JLabel m_lblInvalidData;

  private JPanel m_pnlAllSubTypes;
  private SubTypesStd[] m_ctlSubPanels; //indices = m_lstMainType indices
  private SubTypesStd m_curSubPanel;

  private int m_iType;//index of the main type
  private int m_iSubType;//index of the sub type


  TabStandard(TabDialog wizardDlg, int typeIndex, int subTypeIndex)
  {
    super(wizardDlg, Resources.rscTabChartWizardStd);

    m_iType = typeIndex;
    m_iSubType = subTypeIndex;
    m_lblInvalidData = createCustomLabel(Resources.rscChartWizardStdInvalidData, getSample() );
  }

  public void valueChanged(ListSelectionEvent ev)
  {
    int iIndex = m_lstMainType.getSelectedIndex();

    // Reselecting the current type does nothing. iIndex must be a valid row, because it subscripts
    // m_ctlSubPanels directly.
    if (m_curSubPanel.getMainIndex() != iIndex)
    {
      // All panels share one grid cell, so the old panel is hidden before the next one is shown.
      m_curSubPanel.setVisible(false);
      m_curSubPanel = m_ctlSubPanels[iIndex];
      m_curSubPanel.setVisible(true);
      // Runs after setVisible(true), because a panel's buttons exist only once it has been shown.
      m_curSubPanel.selectFirstAvailable();

      updateSample();
      checkValidate();
    }
  }

  protected void initLayout()
  {
    super.initLayout();

    m_lstMainType = getScrollList(Resources.ctlTypes);
    m_pnlAllSubTypes = getJPanel(Resources.ctlSubTypePanel);

    // Items are added before createSubTypePanels, which sizes its array from the item count.
    getResourceManager().addScrollListItems(m_lstMainType, Resources.rscChartWizardStdOptions);

    createSubTypePanels();
  }

  public JComponent createCustomControl(RscDialog ctrlPanel)
  {
    switch (ctrlPanel.m_nID)
    {
      // custom controls

      case Resources.ctlSampleChart:   return getSample();
      case Resources.ctlInvalidDataLabel:   return m_lblInvalidData;
      default:           return super.createCustomControl(ctrlPanel);
    }
  }
  protected boolean becomingActive()
  {
    if (super.becomingActive())
    {
      getDialog().getOkButton().setEnabled(true);//may have been disabled by an invalid former Custom entry
      updateSample();
      return true;
    }

    return false;
  }

  protected JComponent getFocusControl()
  {
    return m_lstMainType.getList();
  }

  public void init() throws Throwable
  {
    // The sub-type is applied to m_curSubPanel, which valueChanged replaces when the main type
    // changes, so the main type is set first.
    m_lstMainType.setSelectedIndex(m_iType);
    m_curSubPanel.setSelectedIndex(m_iSubType);
  }

  public void set() throws Throwable
  {
  }

  int getType()
  {
    return m_curSubPanel.getMainIndex();
  }
  int getSubType()
  {
    return m_curSubPanel.getSubIndex();
  }

  //not private: called by SubTypesStd when a sub type is picked
  void updateSample()
  {
    try
    {
      // If setChartWizardFormat throws, the catch shows the invalid-data label and marks the
      // dialog invalid. Each branch acts only on a transition, so repeated successes or failures
      // change nothing more.
      getSampleChartModel().setChartWizardFormat(m_curSubPanel.getWizardType());

      if (!getSample().isVisible())
      {
        m_lblInvalidData.setVisible(false);
        getSample().setVisible(true);
        getMainDialog().setValid(true);
        checkValidate();
      }
    }
    catch(F1Exception ex)
    {
      if (getSample().isVisible())
      {
        m_lblInvalidData.setVisible(true);
        getSample().setVisible(false);
        getMainDialog().setValid(false);
        checkValidate();
      }
    }
  }

  private void createSubTypePanels()//displays for each Maintype the SubChartTypes
  {
    int typeCount = m_lstMainType.getItemCount();//total number of different chart types = number of SubPanels (one for each Chart Type)

    GridManager gridMgr = createGridManager();
    Insets margin = new Insets(0,0,0,0);

    m_ctlSubPanels = new SubTypesStd[typeCount];

    int width = 0, height = 0;
    for(int i = 0; i < typeCount; i++)
    {
      SubTypesStd stsPanel = new SubTypesStd( this, i );

      if (i == 0)//initial display
        m_curSubPanel = stsPanel;

      // Only the first panel starts visible, so only its buttons are built now. The others build
      // theirs when first shown.
      stsPanel.setVisible(i == 0);

      m_ctlSubPanels[i] = stsPanel;

      // Every panel goes into the same cell (0, 0) of the shared container, so visibility decides
      // which one is displayed.
      gridMgr.insert( this, m_pnlAllSubTypes, stsPanel, 0, 0,1,1, 10,10,0,0, margin,0,GridBagConstraints.NORTHWEST );

      Dimension dim = stsPanel.getPreferredSize();
      // The container takes the largest width and height seen; for example, panels of 60x40 and
      // 90x30 give 90x40.
      width = Math.max( width, dim.width );
      height = Math.max( height, dim.height );
    }

    m_pnlAllSubTypes.setPreferredSize(new Dimension( width, height ) );
  }
}
