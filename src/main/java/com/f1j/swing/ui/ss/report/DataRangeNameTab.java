package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

/**
 * Wraps around the basic range functionality and simply
 * initializes and sets the query object in the datarange object.
 */
public class DataRangeNameTab extends DataRangeTab {
  private DataRangeDelegate m_delegate;
  
  /** Constructor, calls the base constructors */
  public DataRangeNameTab(DataRangeDlg tabDialog, boolean bOnCreate) {
    super(tabDialog, Resources.rscDataRangeNameTab);
    m_delegate = new DataRangeDelegate(this, bOnCreate);
  }
  
  protected void initLayout() {
    super.initLayout();
    m_delegate.initLayout();
  }

  /**
   * Initializes the delegate with the current data range, the book,
   * the active sheet's data range collection and the range's query.
   */
  public void init() throws Throwable {
    super.init();
    JBook jBook = getTabDlg().getJBook();
    // If no data range is set yet, null is passed as the query. The collection always comes from
    // the active sheet of the book.
    m_delegate.init(getDataRange(), jBook, 
      jBook.getBook().getSheet(jBook.getSheet()).getDataRangeCollection(), 
      (getDataRange() != null ? getDataRange().getQuery() : null), true);
  }

  /**
   * Stores the data range produced by the delegate in the dialog.
   */  
  public void set() throws Throwable {
    // Replaces the dialog's data range with whatever the delegate returns. The base set() is not
    // called here.
    setDataRange(m_delegate.set());
  }

  public void actionPerformed(ActionEvent event) {
    // The delegate gets the event first, and the base class sees it only if the delegate reports
    // that it did not handle it.
    if(!m_delegate.actionPerformed(event))
      super.actionPerformed(event);
  }

  JTextField getLocationEditor() {
    return m_delegate.getLocationEditor();
  }
}
