/*
 * Wizard tab listing the chart model's custom formats by name. Selecting an entry applies that
 * template to the sample chart and shows its description. With no selection, the sample gives way
 * to a "none available" label and the OK button is disabled. init fills the list and selects the
 * first entry if there is one, and set does nothing.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Templates;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;

class TabCustom extends Tab
{
  private JLabel m_lblInvalidType;
  private ScrollList m_lstType;
  private ScrollText m_txtDescription;

  private Templates m_templates;

  TabCustom(TabDialog dialog) throws F1Exception
  {
    super(dialog, 1073741997);

    // Templates are read from the edited chart model, but previews are applied to the sample's own
    // model.
    m_templates = getChartModel().getTemplates();
    m_lblInvalidType = createCustomLabel(Resources.rscChartWizardNoneAvailable, getSample());
  }

  protected void initLayout()
  {
    super.initLayout();

    m_lstType = getScrollList(Resources.ctlTypes);
    m_txtDescription = getScrollText(Resources.ctlCustomDescription);
    m_txtDescription.setEnabled(false);
    m_txtDescription.getTextArea().setWrapStyleWord(true);
  }
  public JComponent createCustomControl(RscDialog ctrlPanel)
  {
    switch (ctrlPanel.m_nID)
    {
      // custom controls

      case Resources.ctlSampleChart:     return getSample();
      case Resources.ctlInvalidCustomType:     return m_lblInvalidType;
      default:             return super.createCustomControl(ctrlPanel);
    }
  }

  /**
   * Last handled row, so repeated events for the same row neither rebuild the sample nor reach the
   * base handler.
   */
  private int m_iListIndex = -1;
  public void valueChanged(ListSelectionEvent ev)
  {
    int iIndex = m_lstType.getSelectedIndex();
    if (m_iListIndex != iIndex)
    {
      m_iListIndex = iIndex;
      updateSample();
      super.valueChanged(ev);
    }
  }
  protected boolean becomingActive()
  {
    if (super.becomingActive())
    {
      // Re-evaluated on every activation, because the standard tab enables OK unconditionally.
      getDialog().getOkButton().setEnabled(m_lstType.getSelectedIndex() > -1);

      updateSample();
      return true;
    }

    return false;
  }

  protected JComponent getFocusControl()
  {
    return m_lstType.getList();
  }

  public void init() throws Throwable
  {
    fillCustomList();
  }

  public void set() throws Throwable
  {
  }

  private void fillCustomList()
  {
    try
    {      
      // Names are added in template order, so list index i corresponds to custom format i in
      // updateSample. An F1Exception while reading stops the fill before setItems runs.
      int count = m_templates.getCustomFormatCount();                            
      Vector vec = new Vector(count); 
           
      for( int i = 0; i < count; i++)      
        vec.addElement(m_templates.getCustomFormatName( i));

      m_lstType.setItems(vec);

      if (count > 0)
        m_lstType.setSelectedIndex(0);
    }
    catch (F1Exception ex){}
  }

  private void updateSample()
  {
    try
    {
      int index = m_lstType.getSelectedIndex();
      if (index >= 0)
      {
        // If either lookup throws an F1Exception, the rest of the update is skipped.
        getSample().getChartModel().applyTemplate(m_templates.getCustomFormatTemplate(index));
        m_txtDescription.setText(m_templates.getCustomFormatDescription(index));

        // The sample and the label are swapped only on a transition, so the OK button and
        // validation are touched only when the view actually switches.
        if (!getSample().isVisible())
        {
          m_lblInvalidType.setVisible(false);
          getSample().setVisible(true);
          getDialog().getOkButton().setEnabled(true);
          checkValidate();
        }
      }
      else
      {
        if (getSample().isVisible())
        {
          m_lblInvalidType.setVisible(true);
          getSample().setVisible(false);
          getDialog().getOkButton().setEnabled(false);
          checkValidate();
        }
      }
    }
    catch (F1Exception ex){}
  }
}
