/*
 * Holds the layout options for one pivot field: the display form and the blank-line, page-break
 * and top-subtotal flags. It guards them with the lock of the FieldSettingsImpl it belongs to.
 * put(FieldImpl) loads the options from a field, and get(FieldImpl) writes them back, mapping the
 * outline form to indentation. put(FieldLayoutImpl) copies another layout's options directly and
 * takes no lock.
 */
package com.f1j.ss.pivot;

public class FieldLayoutImpl implements FieldLayout
{
  private EDisplayForm      m_displayForm;
  private boolean           m_wantBlankLines;
  private boolean           m_wantPageBreaks;
  private boolean           m_wantTopSubtotals;
  private final FieldSettingsImpl     m_fieldSettings;
  /**
   * The cast throws ClassCastException for any other FieldSettings implementation.
   */
  FieldLayoutImpl(FieldSettings fieldSettings)
  {
    m_fieldSettings = (FieldSettingsImpl) fieldSettings;
  }
  /**
   * Acquires lock based on the resource of the class instance.
   */
  public void getLock()
  {
    m_fieldSettings.getLock();
  }
  /**
   * Releases lock based on the resource of the class instance.
   */
  public void releaseLock()
  {
    m_fieldSettings.releaseLock();
  }  
  public EDisplayForm getDisplayForm()
  {
    getLock();
    try
    {
      return m_displayForm;
    }
    finally
    {
      releaseLock();
    }
  }
  public void setDisplayForm( EDisplayForm option )
  {
    getLock();
    try
    {
      m_displayForm = option;
    }
    finally
    {
      releaseLock();
    }
  }
  public void setWantBlankLines( boolean b )
  {
    getLock();
    try
    {
      m_wantBlankLines = b;
    }
    finally
    {
      releaseLock();
    }
  }
  public void setWantPageBreaks( boolean b )
  {
    getLock();
    try
    {
      m_wantPageBreaks = b;
    }
    finally
    {
      releaseLock();
    }
  }
  public void setWantTopSubtotals( boolean b )
  {
    getLock();
    try
    {
      m_wantTopSubtotals = b;
    }
    finally
    {
      releaseLock();
    }
  }
  public boolean wantBlankLines()
  {
    getLock();
    try
    {
      return m_wantBlankLines;
    }
    finally
    {
      releaseLock();
    }
  }
  public boolean wantPageBreaks()
  {
    getLock();
    try
    {
      return m_wantPageBreaks;
    }
    finally
    {
      releaseLock();
    }
  }
  public boolean wantTopSubtotals()
  {
    getLock();
    try
    {
      return m_wantTopSubtotals;
    }
    finally
    {
      releaseLock();
    }
  }  
  /**
   * A display form that was never set is null, so it counts as tabular and the items are not
   * indented.
   */
  protected void get(FieldImpl field)
  {
    // Set whether the items should be indented.
    field.setIsIndented( m_displayForm == EDisplayForm.eOutline );
    // Set whether the items want a blank line separating them.
    field.setWantBlankLine( m_wantBlankLines );
    // Set whether to put the subtotals at the top of the group or not.
    field.setWantsTopSubtotals( m_wantTopSubtotals );
    field.setWantPageBreaks( m_wantPageBreaks );
  }
  /**
   * The field stores only an indentation flag, so indented items read back as the outline form and
   * all others as tabular.
   */
  protected void put(FieldImpl field)
  {
    m_displayForm = ( field.isIndented() ) ? EDisplayForm.eOutline : EDisplayForm.eTabular;
    m_wantBlankLines = field.wantBlankLine();
    m_wantTopSubtotals = field.wantsTopSubtotals();
    m_wantPageBreaks = field.wantPageBreaks(); 
  }
  /**
   * Reads the other layout's fields directly, without either layout's lock.
   */
  protected void put(FieldLayoutImpl fieldLayout)
  {
    m_displayForm = fieldLayout.m_displayForm;
    m_wantBlankLines = fieldLayout.m_wantBlankLines;
    m_wantTopSubtotals = fieldLayout.m_wantTopSubtotals;
    m_wantPageBreaks = fieldLayout.m_wantPageBreaks;
  }
}
