/*
 * Panel of image toggle buttons offering the sub-types of one main chart type in the standard
 * wizard tab. The buttons are created the first time the panel is shown. A change of the pressed
 * button is tracked in m_iCurIndex and triggers TabStandard.updateSample. getWizardType maps the
 * main type and sub index to the format value the sample chart model is given. For the stock type,
 * selectFirstAvailable picks a sub-type from the data source's series count.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Constants;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.tools.GridManager;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class SubTypesStd extends JPanel implements Constants, ActionListener
{
  private TabStandard m_tabStandard;
  /**
   * Null until the panel is first made visible, and getSelectedIndex and setSelectedIndex
   * dereference it, so both need createSubTypeButtons to have run.
   */
  private JToggleButton m_btnSubTypes[];
  private int m_iChartType;
  /**
   * Index of the pressed sub-type, or -1 when there is none. actionPerformed compares against it
   * to detect real changes.
   */
  private int m_iCurIndex;
  /**
   * Set once the buttons exist, so a later setVisible(true) does not add a second set.
   */
  private boolean m_bInited;

  private static final int eStock = 10;
  /**
   * One row per main chart type, indexed by m_iChartType (type 12 shares row 11); each row needs at least as many IDs as
   * createSubTypeButtons creates buttons for that type.
   */
  private static final int m_rscImageID[][] = 
  {
    { 1073741942, 1073741943, 1073741944, 1073741945, 1073741946, 1073741947, 1073741948 },
    { 1073741949, 1073741950, 1073741951, 1073741952, 1073741953, 1073741954, 1073741955 },
    { 1073741956, 1073741957, 1073741958, 1073741959, 1073741960, 1073741961 },
    { 1073741962, 1073741963, 1073741964, 1073741965, 1073741966, 1073741967 },
    { 1073741968, 1073741969, 1073741970, 1073741971, 1073741972, 1073741973, 1073741974 },
    { 1073741975, 1073741976 },
    { 1073741977, 1073741978, 1073741979, 1073741980, 1073741981, 1073741982 },
    { 1073741983, 1073741984 },
    { 1073741985, 1073741986, 1073741987 },
    { 1073741988 },
    { 1073741990, 1073741991, 1073741992, 1073741993 },
    { 1073741994, 1073741995, 1073741996 }
  };


  SubTypesStd(TabStandard tab, int chartType)
  {
    super();

    m_tabStandard = tab;
    m_iChartType = chartType;
    // -1 means no sub-type has been chosen yet.
    m_iCurIndex = -1;
  }


  /**
   * Only a move to a different button rebuilds the sample. A button firing again for the same
   * choice leaves it alone.
   */
  public void actionPerformed(ActionEvent ev)
  {
    int i = getSelectedIndex();

    if (m_iCurIndex != i)
    {
      m_iCurIndex = i;

      m_tabStandard.updateSample();
    }
  }

  /**
   * Buttons are built on the first show rather than in the constructor, and super.setVisible is
   * called only when the state actually changes.
   */
  public void setVisible(boolean b)
  {
    if (b && !m_bInited)
    {
      createSubTypeButtons();
      m_bInited = true;
    }

    if (isVisible() != b)
      super.setVisible(b);
  }

  int getMainIndex()
  {
    return m_iChartType;
  }
  int getSubIndex()
  {
    return m_iCurIndex;
  }
  /**
   * For example, main type 2 with sub index 4 returns 8783106. When nothing is selected (-1), none
   * of the inner switches has a matching case, so control passes through all of them and -1 is
   * returned at the end.
   */
  int getWizardType()
  {
    // a sub index not handled by its type falls through to the following types
    switch (m_iChartType)
    {
      case 0:
        switch (m_iCurIndex)
        {
        case 0: return 393216;
        case 1: return 393472;
        case 2: return 393728;
        case 3: return 25559040;
        case 4: return 8782080;
        case 5: return 8782336;
        case 6: return 8781824;
        }
        //no break;

      case 1:
        switch (m_iCurIndex)
        {
        case 0: return 395265;
        case 1: return 395521;
        case 2: return 395777;
        case 3: return 393217;
        case 4: return 393473;
        case 5: return 393729;
        case 6: return 8783873;
        }
        //no break;

      case 2:
        switch (m_iCurIndex)
        {
        case 0: return 394242;
        case 1: return 394498;
        case 2: return 394754;
        case 3: return 8782850;
        case 4: return 8783106;
        case 5: return 8783362;
        }
        //no break;

      case 3:
        switch (m_iCurIndex)
        {
        case 0: return 393219;
        case 1: return 393475;
        case 2: return 393731;
        case 3: return 8781827;
        case 4: return 8782083;
        case 5: return 8782339;
        }
        //no break;

      case 4:
        switch (m_iCurIndex)
        {
        case 0: return 393220;
        case 1: return 393476;
        case 2: return 393732;
        case 3: return 25559044;
        case 4: return 8782084;
        case 5: return 8782340;
        case 6: return 8781828;
        }
        //no break;

      case 5:
        switch (m_iCurIndex)
        {
        case 0: return 393221;
        case 1: return 401413;
        }
        //no break;

      case 6:
        switch (m_iCurIndex)
        {
        case 0: return 524294;
        case 1: return 540678;
        case 2: return 8912902;
        case 3: return 8929286;
        case 4: return 67633162;
        case 5: return 101187594;
        }
        //no break;

      case 7:
        switch (m_iCurIndex)
        {
        case 0: return 524295;
        case 1: return 540679;
        }
        //no break;

      case 8:
        switch (m_iCurIndex)
        {
        case 0: return 425992;
        case 1: return 395272;
        case 2: return 393224;
        }
        //no break;

      case 9:
        switch (m_iCurIndex)
        {
        case 0: return 393225;
        }
        //no break;

      case eStock:
        switch (m_iCurIndex)
        {
        case 0: return 1476609;
        case 1: return 3573761;
        case 2: return 5670913;
        case 3: return 7768065;
        }
        //no break;

      case 11:
      case 12:
        switch (m_iCurIndex)
        {
        case 0: return 11;
        case 1: return 2059;
        case 2: return 12;
        }
        break;
    }

    return m_iCurIndex;
  }

  /**
   * Every type except stock selects the first button. For stock, 3 series select sub-type 0, 4
   * select 1 and 5 select 3, while any other count keeps 0.
   */
  void selectFirstAvailable()
  {
    int iIndex = 0;
    int iCount;

    switch (m_iChartType)
    {
      case eStock:
        iCount = m_tabStandard.getChartModel().getDataSource().getSeriesCount();
        switch (iCount)
        {
          case 3:   iIndex = 0;  break;
          case 4:   iIndex = 1;  break;
          case 5:   iIndex = 3;  break;
        }
    }

    setSelectedIndex(iIndex);
  }

  /**
   * The button count for each type must not exceed the length of that type's row in m_rscImageID.
   * An unknown type gets zero buttons, so getSelectedIndex yields -1 and setSelectedIndex resets
   * the index to -1.
   */
  private void createSubTypeButtons()
  {
    JToggleButton b;
    ImageIcon imageIcon;
    Insets insets = new Insets(0,0,0,0);
    int count;
    // The shared ButtonGroup keeps at most one sub-type pressed at a time.
    ButtonGroup btnGrp = new ButtonGroup();

    switch (m_iChartType)
    {
      case 0:      count = 7;  break;
      case 1:      count = 7;  break;
      case 4:      count = 7;  break;
      case 2:      count = 6;  break;
      case 3:      count = 6;  break;
      case 6:      count = 6;  break;
      case 5:      count = 2;  break;
      case 7:      count = 2;  break;
      case 8:      count = 3;  break;
      case 11:     count = 3;  break;
      case 12:     count = 3;  break;
      case 9:      count = 1;  break;
      case eStock: count = 4;  break;

      default:              count = 0;
    }

    m_btnSubTypes = new JToggleButton[count];

    GridManager gridMgr = new GridManager();
    for (int i = 0; i < count; i++)
    {
      // Type 12 has no row of its own and reuses the icons of type 11.
      imageIcon = RscImageFactory.getImageIcon(m_tabStandard.getResources(), 
                                               m_rscImageID[m_iChartType == 12 ? 11 : m_iChartType][i],
                                               getBackground());
      b = new JToggleButton( imageIcon );
      b.setMargin(insets);
      m_btnSubTypes[i] = b;
      btnGrp.add(b);
      // Button i is placed at grid position (i/3, i%3), so the buttons come in groups of three;
      // for example, i = 6 lands at (2, 0).
      gridMgr.insert(this, this, b, i/3, i%3, 1,1, i/3*10, i%3*10,0,0,insets,0,GridBagConstraints.NORTHWEST);
    }
  }

  /**
   * Linear scan for the pressed button, giving -1 when none is pressed.
   */
  int getSelectedIndex()
  {
    for (int i = 0; i < m_btnSubTypes.length; i++)
      if (m_btnSubTypes[i].isSelected())
        return i;

    return -1;
  }

  void setSelectedIndex(int index)
  {
    // An index past the last button, or a panel without buttons, sets the index to -1 and leaves
    // the buttons untouched. Callers pass a non-negative index, because it is used directly as an
    // array subscript.
    if (m_btnSubTypes.length > 0 && index < m_btnSubTypes.length)
    {
      // Records the index and presses the button in one step, and the ButtonGroup releases
      // whichever button was pressed before.
      m_btnSubTypes[m_iCurIndex = index].setSelected(true);
    }
    else
    {
      m_iCurIndex = -1;
    }
  }
}
