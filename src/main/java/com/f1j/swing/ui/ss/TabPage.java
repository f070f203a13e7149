/*
 * Page setup tab for the book's print settings: orientation, scaling as a percentage or as a fit
 * to pages wide and tall, paper size, and first page number. init copies the BookModel values into
 * the controls, and set validates them and writes them back. actionPerformed reruns
 * enableComponents whenever a scaling or numbering radio button fires, so only the inputs of the
 * chosen option stay enabled.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.NumberWheel;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

class TabPage extends Tab {
	TabPage (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabPage);
	}
	
	private JRadioButton 
		m_rdbPortrait
		,m_rdbLandscape
		,m_rdbAdjustTo
		,m_rdbFitTo
	;
	
	private NumberWheel	m_nwhAdjustTo;
	private Label m_lblAdjustTo;
	private NumberWheel m_nwhFitToWidth;
	private NumberWheel m_nwhFitToHeight;
	private Label m_lblFitToWidth;
	private Label m_lblFitToHeight;
	
	private JComboBox m_cmbPaperSize;
	
	private JRadioButton
		m_rdbAutomatic,
		m_rdbStart
	;
	
	private NumberWheel m_nwhStart;
	
	protected void initLayout() {
		super.initLayout();
		// orientation
		m_rdbPortrait		= getJRadioButton (Resources.ctlPortrait);
		m_rdbLandscape	= getJRadioButton (Resources.ctlLandscape);
		
		// scaling
		m_rdbAdjustTo 	= getJRadioButton (Resources.ctlAdjust);
		m_rdbFitTo 			= getJRadioButton (1073873175);
		
		m_nwhAdjustTo 	= getNumberWheel (Resources.ctlAdjustPercent);
		m_lblAdjustTo		= getLabel (Resources.ctlAdjustLabel);
		m_lblAdjustTo.setForeground (m_rdbAdjustTo.getForeground());
		
		m_nwhFitToWidth = getNumberWheel (1073873176);
		m_lblFitToWidth = getLabel (1073873177);
		
		m_nwhFitToHeight = getNumberWheel (1073873178);
		m_lblFitToHeight = getLabel (1073873179);
		
		m_lblFitToWidth.setForeground (m_rdbFitTo.getForeground());
		m_lblFitToHeight.setForeground (m_rdbFitTo.getForeground());
		
		// paper size
		m_cmbPaperSize = getJComboBox (Resources.ctlPaperSize);
		
		// page #
		m_rdbAutomatic 	= getJRadioButton (Resources.ctlAutomatic);
		m_rdbStart			= getJRadioButton (Resources.ctlStartWith);
		m_nwhStart	= getNumberWheel (Resources.ctlStartWithPage);
	}
	/**
	 * Each label and wheel follows its radio button: with Adjust to selected, the percentage is
	 * enabled and both fit wheels are disabled, and the start page wheel is enabled only while
	 * automatic numbering is off.
	 */
	protected void  enableComponents() {
    boolean isSelected = m_rdbAdjustTo.isSelected();
    m_nwhAdjustTo.setEnabled	(isSelected);
    m_lblAdjustTo.setEnabled 	(isSelected);

    isSelected = m_rdbFitTo.isSelected();
    m_nwhFitToWidth.setEnabled (isSelected);
    m_nwhFitToHeight.setEnabled(isSelected);

    m_lblFitToWidth.setEnabled	(isSelected);
    m_lblFitToHeight.setEnabled (isSelected);

    m_nwhStart.setEnabled (!m_rdbAutomatic.isSelected());
	}
	
	
	/**
	 * Paper size is one-based in the book and zero-based in the combo box: init subtracts 1 and
	 * set adds it back, so size 1 is item 0.
	 */
	public void init()  throws java.lang.Throwable	{
		BookModel book = getBookModel();
		
		 // orientation: landscape or portrait radio butons
    if (book.isPrintLandscape()) {
      m_rdbLandscape.setSelected(true);
    } else {
      m_rdbPortrait.setSelected(true);
    }

    // "Scaling" radio buttons and numbers
    if (book.isPrintScaleFitToPage()) {
      // check the "Fit to" button
      m_rdbFitTo.setSelected(true);
    } else {
      // check the "Adjust to" button
      m_rdbAdjustTo.setSelected(true);
    }

    // A fit count of 0 or less is shown as an empty wheel, and set turns an empty wheel back into
    // 0.
    if (book.getPrintScaleFitHPages() > 0) {
      m_nwhFitToWidth.setValue(book.getPrintScaleFitHPages());
    } else {
      m_nwhFitToWidth.setEmpty();
    }

    if (book.getPrintScaleFitVPages() > 0) {
      m_nwhFitToHeight.setValue(book.getPrintScaleFitVPages());
    } else {
      m_nwhFitToHeight.setEmpty();
    }

    m_nwhAdjustTo.setValue(book.getPrintScale());
    // ! Page numbering list
    if (book.isPrintAutoPageNumbering()) {
      m_rdbAutomatic.setSelected(true);
      // With automatic numbering the start wheel shows 1 and not the stored start page.
      m_nwhStart.setValue(1.0);
    } else {
      m_rdbStart.setSelected(true);
      m_nwhStart.setValue(book.getPrintStartPageNumber());
    }
    
    // paper size
    m_cmbPaperSize.setSelectedIndex(book.getPrintPaperSize() - 1);
	} // init
	
	public void set() throws Throwable {
		BookModel book = getBookModel();
		
    // ! Select or Orientation radio buton
    book.setPrintLandscape(m_rdbLandscape.isSelected());

    // ! Fit to: or Adjust to: radio buttons
    int options;

    // Fit to takes effect only if the width or height wheel holds a value; if both are empty,
    // percentage scaling is written even though Fit to is checked.
    if ( m_rdbFitTo.isSelected()
      && (!m_nwhFitToWidth.isEmpty() || !m_nwhFitToHeight.isEmpty())) {
      book.setPrintScaleFitToPage(true);

      // get the value or default to zero (0)
      options = 0;
      // An empty wheel stores 0 for that direction, and a filled wheel must be at least 1: width 2
      // with an empty height writes 2 and 0, while a width of 0 goes to throwException with code
      // 2.
      if (!m_nwhFitToWidth.isEmpty()) {
        options = (int) m_nwhFitToWidth.getValue();
        if (options < 1) {
        	throwException ((short)2);
        }
      }

      book.setPrintScaleFitHPages(options);

      options = 0;
      if (!m_nwhFitToHeight.isEmpty()) {
        options = (int) m_nwhFitToHeight.getValue();
        if (options < 1) {
        	throwException ((short)2);
        }
      }

      book.setPrintScaleFitVPages(options);
    } else {
      book.setPrintScaleFitToPage(false);
      // Casting to int truncates the wheel value, so 95.7 is stored as 95.
      book.setPrintScale((int) m_nwhAdjustTo.getValue());
    }

    // ! First page number: Auto or Use: radio buttons
    if (m_rdbAutomatic.isSelected()) {
      book.setPrintAutoPageNumbering(true);
    } else {
      book.setPrintAutoPageNumbering(false);
      book.setPrintStartPageNumber((int) m_nwhStart.getValue());
    }

    // ! Paper size list box
    book.setPrintPaperSize((short) (m_cmbPaperSize.getSelectedIndex() + 1));
	}
	/**
	 * Only the four radio buttons that change which inputs apply trigger enableComponents; every
	 * event is still passed on to the base class.
	 */
	public void  actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == m_rdbAdjustTo || source == m_rdbFitTo 
    		|| source == m_rdbAutomatic || source == m_rdbStart) {
      enableComponents();
    }
		super.actionPerformed (e);
	}
}
