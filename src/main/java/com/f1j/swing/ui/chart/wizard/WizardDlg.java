package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.swing.ui.chart.ChartOptionsDlg;
import com.f1j.util.Obj;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

/**
* This class is used to create a dialog for the Chart Wizard. It is
* extended from the <code>TabDialog</code> class.
* 
* @see		com.f1j.chart.ChartModel
* @see		com.f1j.swing.common.Panel
*/
public class WizardDlg extends TabDialog
{
	/** 
	* Creates a dialog for the chart wizard with the parent 
	* component and chart model.
	* 
	* @param	parent			parent component
	* @param	chartModel		chart model
	*/
	public WizardDlg( Panel parent, ChartModel chartModel )
	{
		super( parent, chartModel, true, 1073741999, true );
		disableUndo();
		
		// The wizard edits a clone of the chart that keeps its model source. The real chart
		// changes only when WizardInfo.finish() copies the sample back.
		m_wizardInfo = new 	WizardInfo( 
			getChartModel(), 
			getChartModel().cloneWithModelSource() );
		
		// Add the first tab of the dialog.
		addTab( m_tabStandard = new TabStandard( this, 0, 0 ) );
		
		// Add the tabs for the dialog.
		addTabs();
	}

	// ---------------------------------------------------------------------------
	/** 
	* Creates a dialog for the chart wizard with the parent 
	* component and wizard info.
	* 
	* @param	parent			parent component
	* @param	wizardInfo		wizard info
	*/
	public WizardDlg( Panel parent, WizardInfo wizardInfo )
	{
		// Used when returning from a later step. The shared info and its sample model are reused,
		// and the type and subtype chosen earlier are restored.
		super( parent, wizardInfo.getSampleChartModel(), true, 1073741999, true );
		disableUndo();
		m_wizardInfo = wizardInfo;
		addTab( m_tabStandard = new TabStandard( 
			this, 
			m_wizardInfo.getType(), 
			m_wizardInfo.getSubType()
			) );
		
		// Add the tabs for the dialog.
		addTabs();
	}
	
	// ---------------------------------------------------------------------------
	/**
	* Performs the action when a button in the dialog is selected. 
	* The parent class performs the callback function. The 
	* <code>actionPerformed()</code> also determines if either the Next or the 
	* Finish button is selected. If the Next button is selected, the dialog is 
	* closed, the wizard info is updated with the bounds of the dialog and 
	* the current type and subtype of the chart, and the next wizard dialog is
	* shown. If the Finish button is selected, the dialog is closed and the
	* wizard info finishes editing the chart.
	*/
	public void actionPerformed( ActionEvent e )
	{
		// The parent handles the button first. Next and Finish then close this dialog.
		super.actionPerformed( e );
		
		Object source = e.getSource();
		if ( source == m_btnNext )
		{
			// Bounds and types are stored before the next dialog opens. The next dialog can then
			// position itself from these bounds, and a new WizardDlg built from this info restores
			// the chosen type.
			dispose();
			m_wizardInfo.setRelativeBounds( getBounds() );
			m_wizardInfo.setTypes( m_tabStandard.getType(), m_tabStandard.getSubType() );
			getLock();
			try
			{
				// The data source dialog is loaded by name. If that class is absent, the wizard
				// goes straight to the chart options dialog.
				Class cls = Class.forName( "com.f1j.swing.ui.ss.ChartDataSourceDlg" );
				Object obj = Obj.getInstance( cls, 
					new Object[] { getPanel(), m_wizardInfo } );
				((com.f1j.swing.tools.TabDialog)obj).show();
			}
			catch ( ClassNotFoundException e2 )
			{
				ChartOptionsDlg dlg = new ChartOptionsDlg( getPanel(), m_wizardInfo );
				dlg.show();
			}
			finally
			{
				// The lock is released however the next dialog returns or throws.
				releaseLock();
			}
		}
		else if ( source == m_btnFinish )
		{
			dispose();
			// Finish copies the sample chart into the edited chart.
			m_wizardInfo.finish();
		}
	}

	// ---------------------------------------------------------------------------
	/**
	* Returns the wizard info for the dialog.
	*
	* @return	The wizard info for the dialog.
	*/
	public WizardInfo getInfo()
	{
		return m_wizardInfo;
	}
	
	// ---------------------------------------------------------------------------
	/**
	* Performs the action when the Cancel button in the dialog is selected. The 
	* <code>cancelClicked()</code> method calls the <code>cancel()</code> method for the 
	* wizard info. The parent class also performs the callback function for the 
	* button.
	*/
	protected void cancelClicked()
	{
		// Cancel is recorded in the shared info before the parent handles it, so any step can
		// check isCancel().
		m_wizardInfo.cancel();
		super.cancelClicked();
	}

	// ---------------------------------------------------------------------------
	/** 
	* Initializes the dialog. 
	*/
	protected void initLayout()
	{
		super.initLayout();
		m_btnBack = getJButton( 1073872972 );
		m_btnNext = getJButton( 1073872973 );
		m_btnFinish = getJButton( 1073872974 );
		m_btnBack.setEnabled( false );
	}

	// ---------------------------------------------------------------------------
	protected int getDefaultIndex()
	{
		return m_iDefaultIndex;
	}

	// ---------------------------------------------------------------------------
	protected void setDefaultIndex( int i )
	{
		m_iDefaultIndex = 0;
	}

	// ---------------------------------------------------------------------------
	protected void setPosition()
	{
		if ( m_wizardInfo.hasRelativeBounds() )
		{
			// Once an earlier step has saved its bounds, this dialog lines up with them instead of
			// the default position.
			m_wizardInfo.setRelativePosition( this );
		}
		else
		{
			super.setPosition();
		}
	}

	// ---------------------------------------------------------------------------
	ChartModel getSampleChartModel()
	{
		return m_wizardInfo.getSampleChartModel();
	}

	// ---------------------------------------------------------------------------
	void setValid( boolean b )
	{
		// Next and Finish are always enabled or disabled together.
		m_btnNext.setEnabled( b );
		m_btnFinish.setEnabled( b );
	}

	// ---------------------------------------------------------------------------
	private void addTabs()
	{
	}

	// ---------------------------------------------------------------------------
	private JButton m_btnBack;
	private JButton m_btnNext;
	private JButton m_btnFinish;

	/**
	 * Static, so this value is shared by every WizardDlg.
	 */
	private static int m_iDefaultIndex = 0; 
	private WizardInfo m_wizardInfo;
	private TabStandard m_tabStandard;
}
