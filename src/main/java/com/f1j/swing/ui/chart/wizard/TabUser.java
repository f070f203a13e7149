/*
 * Shows the chart model's user-defined chart formats in a list, lets the user create or delete
 * them, and previews the selected one. A selection change goes through valueChanged to
 * updateSample, which applies that format's template to the sample chart model and shows its
 * description. When nothing is selected, updateSample swaps the sample for a "none available"
 * label. Create and delete change the shared Templates object at once but only set m_bSaveFormats.
 * set() then writes the formats out a single time.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Templates;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;

class TabUser extends Tab
{
	// ---------------------------------------------------------------------------
	TabUser( TabDialog parent ) throws F1Exception
	{
		super( parent, 1073741998 );
		
		// The same Templates object is read to fill the list and changed by create and delete, so
		// the list must be refilled after each change.
		m_templates = getChartModel().getTemplates();
		
		// Stands in for the sample chart when no format is selected; createCustomControl hands out
		// this same instance.
		m_lblInvalidType = createCustomLabel( Resources.rscChartWizardNoneAvailable, getSample() );
	}

	// ---------------------------------------------------------------------------
	protected void initLayout()
	{
		super.initLayout();
		
		m_lstType = getScrollList( Resources.ctlTypes );
		m_btnCreate = getJButton( Resources.ctlCreate );
		m_btnDelete = getJButton( Resources.ctlDelete );
		m_txtDescription = getScrollText( Resources.ctlUserDescription );
		// The description is display-only and changes only through updateSample.
		m_txtDescription.setEnabled( false );
		m_txtDescription.getTextArea().setWrapStyleWord( true );

		// Shown in the list for formats without a name.
		m_strBlankName = getImplString( Resources.rscChartDataBlankName );
	}

	// ---------------------------------------------------------------------------
	public JComponent createCustomControl( RscDialog rdlg )
	{
		// The layout asks for custom controls by resource id; the ids not handled here fall
		// through to the superclass.
		switch ( rdlg.m_nID )
		{			
			case Resources.ctlSampleChart:	return getSample();
			case Resources.ctlInvalidUserType:	return m_lblInvalidType;
			default:			return super.createCustomControl( rdlg );
		}
	}
	
	// ---------------------------------------------------------------------------
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			Object source = event.getSource();
			
			if ( source == m_btnCreate )
			{
				CreateDlg dlg = new CreateDlg( this );
				dlg.setVisible( true );
				// The formats are marked for saving only when the create dialog was not cancelled;
				// the list is refilled by createFormat, not here.
				if ( !dlg.wasCanceled() )
				{
					m_bSaveFormats = true;
					super.actionPerformed( event );
				}
			}
			else if ( source == m_btnDelete )
			{
				int i = m_lstType.getSelectedIndex();
				// Delete is enabled only while a row is selected, so i is a valid index here.
				m_templates.deleteUserFormat( i );
				m_bSaveFormats = true;
				// Selects the row above the deleted one, or the new first row. For example,
				// deleting row 3 selects row 2, while deleting row 0 selects row 0. If the list is
				// now empty, fillUserList hides the sample instead.
				fillUserList( Math.max( 0, i - 1 ) );
				enableComponents();
				super.actionPerformed( event );
			}
		}
		catch ( F1Exception e )
		{
		}
	}

	// ---------------------------------------------------------------------------
	private int m_iListIndex = -1;
	public void valueChanged( ListSelectionEvent event )
	{
		int i = m_lstType.getSelectedIndex();
		// Skips repeated events for an unchanged selection, so the template is not applied again.
		if ( m_iListIndex != i )
		{
			m_iListIndex = i;
			updateSample();
			super.valueChanged( event );
		}
	}

	// ---------------------------------------------------------------------------
	protected boolean becomingActive()
	{
		if ( super.becomingActive() )
		{
			// OK stays usable with no selection when formats are waiting to be saved, so create or
			// delete changes can still be applied.
			getDialog().getOkButton().setEnabled( m_bSaveFormats || 
				m_lstType.getSelectedIndex() > -1 );
			updateSample();
			return true;
		}
		else
		{
			return false;
		}
	}

	// ---------------------------------------------------------------------------
	protected JComponent getFocusControl()
	{
		return m_lstType.getList();
	}

	// ---------------------------------------------------------------------------
	protected void enableComponents()
	{
		boolean b = false;
		
		// b is always false, so Create is always enabled and Delete follows only the selection.
		m_btnCreate.setEnabled( b == false );
		m_btnDelete.setEnabled( b == false && m_lstType.getSelectedIndex() != -1 );
	}

	// ---------------------------------------------------------------------------
	public void init() throws java.lang.Throwable
	{
		fillUserList( 0 );
	}

	// ---------------------------------------------------------------------------
	public void set() throws java.lang.Throwable
	{
		if ( m_bSaveFormats )
		{
			// The flag is cleared first, so a later set() with no new edits does not save again.
			m_bSaveFormats = false;
			m_templates.saveUserFormatTemplates();
		}
	}

	// ---------------------------------------------------------------------------
	void createFormat( String name, String description ) throws F1Exception
	{
		m_templates.createUserFormat( name, description );
		// Selects the last entry in the list and updates the sample through the selection change.
		fillUserList( m_templates.getUserFormatCount() - 1 );
		enableComponents();
	}

	// ---------------------------------------------------------------------------
	private void fillUserList( int iNewSelection )
	{
		try
		{
			int ic = m_templates.getUserFormatCount();
			Vector vec = new Vector( ic );
			for ( int i = 0; i < ic; i++ )
			{
				String strName = m_templates.getUserFormatName( i );
				// A null or empty name is shown as the blank-name text, so every format gets a
				// visible row.
				if( strName == null || strName.length()==0 )
				{	
					strName = m_strBlankName;
				}
				vec.addElement( strName );
			}
			m_lstType.setItems( vec );
			// With an empty list or an out-of-range index, no row is selected. The cached index is
			// reset to -1 so the next real selection is not dropped by valueChanged, and the
			// sample is hidden directly.
			if ( ic > 0 && iNewSelection < ic )
			{
				m_lstType.setSelectedIndex( iNewSelection );
			}
			else
			{
				m_iListIndex = -1;
				updateSample();
			}
		}
		catch ( F1Exception e )
		{
		}
	}

	// ---------------------------------------------------------------------------
	private void updateSample()
	{
		try
		{
			int i = m_lstType.getSelectedIndex();
			if ( i >= 0 )
			{
				getSampleChartModel().applyTemplate(
					m_templates.getUserFormatTemplate( i ) );
				m_txtDescription.setText(
					m_templates.getUserFormatDescription( i ) );
				
				// The visibility swap, the OK state and revalidation run only on a change between
				// none selected and selected. Moving between two formats only reapplies the
				// template and description.
				if ( getSample().isVisible() == false )
				{
					m_lblInvalidType.setVisible( false );
					getSample().setVisible( true );
					getDialog().getOkButton().setEnabled( true );
					checkValidate();
				}
			}
			else
			{
				if ( getSample().isVisible() )
				{
					m_lblInvalidType.setVisible( true );
					getSample().setVisible( false );
					// With nothing selected, OK depends only on whether there are unsaved format
					// changes.
					getDialog().getOkButton().setEnabled( m_bSaveFormats );
					checkValidate();
				}
			}
		}
		catch ( F1Exception e )
		{
		}
	}

	// ---------------------------------------------------------------------------
	private JLabel m_lblInvalidType;
	private JButton m_btnCreate;
	private JButton m_btnDelete;
	private ScrollList m_lstType;
	private ScrollText m_txtDescription;

	private Templates m_templates;
	/**
	 * Set by create and delete, and cleared by set() once the templates are saved.
	 */
	private boolean m_bSaveFormats;
	private String m_strBlankName;
}
