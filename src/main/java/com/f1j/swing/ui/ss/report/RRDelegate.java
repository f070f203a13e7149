/*
 * Connects the name and location text fields and the existing-sheet and new-sheet radio buttons of
 * either a Tab or an RRWPage to an RRWNameModel. initLayout must run first: it fetches the
 * controls from whichever owner the constructor got and registers itself on both radio buttons.
 * init fills the fields from the model, and set writes them back, wrapping each F1Exception in a
 * DialogDataException tied to the failing field. Switching radio buttons rewrites the location
 * text, removing the sheet prefix for a new sheet and adding a quoted one back for an existing
 * sheet.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * RangeRowDelegate
 */
class RRDelegate implements ActionListener
{
//-----------------------------------------------------------
// Private Fields
//-----------------------------------------------------------
private Tab m_tab;
private RRWPage m_page;
private JTextField m_edtName;
private JTextField m_edtLocation;
private JRadioButton m_rdbExistingSheet;
private JRadioButton m_rdbNewSheet;
/**
 * Holds the sheet name taken out of the location, so switching back to an existing sheet can
 * restore it.
 */
private String m_strSheet;
private RRWNameModel m_mdlName;

//-----------------------------------------------------------
// Constructors
//-----------------------------------------------------------
RRDelegate( Tab tab )
{
	m_tab = tab;
}

RRDelegate( RRWPage page )
{
	m_page = page;
}

//-----------------------------------------------------------
// Init
//-----------------------------------------------------------
void initLayout()
{
	// Exactly one of m_tab and m_page is set, depending on the constructor used.
	if (m_page == null)
	{
		m_edtLocation = m_tab.getJTextField( Resources.edtLocation );
		m_rdbExistingSheet = m_tab.getJRadioButton( Resources.rdbExisting );
		m_rdbNewSheet = m_tab.getJRadioButton( Resources.rdbNewSheet );
		m_edtName = m_tab.getJTextField ( 1073872954 );
	}
	else
	{
		m_edtLocation = m_page.getJTextField( Resources.edtLocation );
		m_rdbExistingSheet = m_page.getJRadioButton( Resources.rdbExisting );
		m_rdbNewSheet = m_page.getJRadioButton( Resources.rdbNewSheet );
		m_edtName = m_page.getJTextField ( 1073872954 );
	}
	// Only the radio buttons are listened to; edits to the text fields do not rewrite the
	// location.
	m_rdbExistingSheet.addActionListener( this );
	m_rdbNewSheet.addActionListener( this );
}

//-----------------------------------------------------------
// Init
//-----------------------------------------------------------
void init( RRWNameModel nameModel, boolean bDoSelectFirst ) throws java.lang.Throwable
{
    m_mdlName = nameModel;
    m_edtName.setText( nameModel.getName() );
	// The remembered sheet starts as the first sheet of the model's location.
	m_strSheet = nameModel.getLocation().getSheet1().getName();
	m_edtLocation.setText( nameModel.getLocationString() );
	// Existing-sheet mode is always the starting state, whatever the model held before.
	m_rdbNewSheet.setSelected( false );
	m_rdbExistingSheet.setSelected( true );

	if( bDoSelectFirst )
	{
		m_edtName.requestFocus ();
		m_edtName.selectAll ();
	}
}

//-----------------------------------------------------------
// getLocationEditor
// Returns the textbox with the location. Useful for controls
// attached to receive clicks.
//-----------------------------------------------------------
JTextField getLocationEditor()
{
    return m_edtLocation;
}

//-----------------------------------------------------------
// Set
//-----------------------------------------------------------
void set( RRWNameModel nameModel, DataQuery dataQuery ) throws java.lang.Throwable
{
	// The new-sheet flag is stored before the location, and the name after it. The first field
	// that fails throws, and the fields after it are not written.
	nameModel.setNewSheet( m_rdbNewSheet.isSelected() );
	try {
		nameModel.setLocation( TabDialog.getText( m_edtLocation ) );
	} catch ( F1Exception e) {
		throw new DialogDataException(m_edtLocation, e );
	}
	try {
		nameModel.setName ( TabDialog.getText( m_edtName ), dataQuery );
	} catch ( F1Exception e) {
		throw new DialogDataException( m_edtName, e );
	}
}


/**
 * Examples: "'My Sheet'!A1:B2" gives "My Sheet" (quotes cut at index 1 and at the last quote);
 * "Sheet1!A1" gives "Sheet1"; "A1" gives null.
 */
private static final String getSheetFromFormula( String strFormula )
{
	int iPos = strFormula.indexOf( '!' );
	if( iPos < 0 )
		return null;
	String strSheetName = strFormula.substring( 0, iPos );
    if( strSheetName.startsWith("'") )
        strSheetName = strSheetName.substring( 1, strSheetName.lastIndexOf( '\'' ));
    return strSheetName;
}

/**
 * Example: "'My Sheet'!A1:B2" gives "A1:B2"; text without '!' comes back unchanged.
 */
private static final String getNoSheetFormula( String strFormula )
{
	int iPos = strFormula.indexOf( '!' );
	if( iPos < 0 )
		return strFormula;
	return strFormula.substring( iPos + 1 );
}

private void updateFormula()
{
	if( m_rdbNewSheet.isSelected() )
	{
		// Example: "'Data'!A1" leaves "A1" in the field and remembers "Data" for a later switch
		// back.
		m_strSheet = getSheetFromFormula( m_edtLocation.getText() );
		m_edtLocation.setText( getNoSheetFormula( m_edtLocation.getText() ));
	}
	else
	{
		try
		{
			// A prefix is added only when none is present. The sheet comes from the remembered
			// name, or else from the book model's current sheet. The new text is that name, a
			// closing quote and '!' in front of the old text.
			if( m_edtLocation.getText().indexOf( '!' ) < 0 )
			{
				String strSheet = null;
				if( m_edtLocation.getText() != null )
					strSheet = getSheetFromFormula( m_edtLocation.getText() );
				if( strSheet == null )
					strSheet = m_strSheet;
				if( strSheet == null )
					strSheet = m_mdlName.getBookModel().getSheetName( m_mdlName.getBookModel().getSheet() );
				CharBuffer strBuf = new CharBuffer( '\'' );
				strBuf.append( strSheet );
				strBuf.append( '\'' );
				strBuf.append( '!' );
				strBuf.append( m_edtLocation.getText() );
				m_edtLocation.setText( strBuf.toString() );
				m_strSheet = strSheet;
			}
		}
		catch( Exception Ex )
		{
			// On any failure the remembered sheet is dropped and the location text stays as it
			// was.
			m_strSheet = null;
		}
	}
}

//-----------------------------------------------------------
// ActionListener
//-----------------------------------------------------------
public void actionPerformed(ActionEvent event)
{
	// Both radio buttons end up here, and updateFormula reads which one is now selected.
	if( event.getSource() instanceof JRadioButton )
		updateFormula();
}
}
