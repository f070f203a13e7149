package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Chart;
import com.f1j.chart.ChartModel;

import java.awt.Rectangle;

/** 
* This class passes information between the chart wizard dialog boxes.
*
* @see		com.f1j.chart.Chart
* @see		com.f1j.chart.ChartModel
*/
public class WizardInfo
{
	/**
	* Constructor. Creates a <code>WizardInfo</code> object with the specified
	* chart model to edit and the specified sample model.
	*
	* @param	chartModel			chart model to edit
	* @param	sampleChartModel	sample model
	*/
	public WizardInfo( ChartModel chartModel, ChartModel sampleChartModel )
	{
		// Both models are kept by reference. The dialogs change the sample, and finish() copies
		// from it into the edited chart.
		m_chartModel = chartModel;
		m_sampleChartModel = sampleChartModel;
	}

	/**
	* Cancels the chart editing. The wizard info is canceled when the Cancel 
	* button on any of the wizard dialog boxes is selected.
	*/
	public void cancel()
	{
		// Only sets the flag. Nothing is copied to the edited chart by this call.
		m_bCancel = true;
	}

	/**
	* Finishes editing the chart by copying the sample chart to the edited
	* chart. The Finish button of the wizard calls this method.
	*/
	public void finish()
	{
		// The edited chart's lock is held for the whole copy and released in finally, even if the
		// copy throws.
		m_chartModel.getLock();
		try
		{
			Chart chartDest = m_chartModel.getChart();
			Chart chartSrc = m_sampleChartModel.getChart();
			
			// When the data source changed, the sample's data sheet references replace the
			// chart's. Otherwise the chart keeps its own references.
			if ( m_bDataSourceChanged )
			{
				// Copy the entire chart, including the references to the
				// data sheet.
				chartDest.copyWithModelSource( chartSrc );
			}
			else
			{
				// Copy the chart without copying the reference to the data sheet.
				chartDest.copy( chartSrc );
			}
		}
		// Do nothing if an exception is thrown.
		catch ( Exception e ) {}
		finally
		{
			m_chartModel.releaseLock();
		}
	}

	/**
	* Returns the location sheet name.
	*/
	public String getLocationChartSheetName()
	{
		return m_strLocChartSheet;
	}
	
	/**
	* Returns the auxiliary sheet index to which the chart is 
	* to be associated.
	*/
	public int getLocationNewSheetIndex()
	{
		return m_iLocNewSheetIndex;
	}
	
	/** 
	* Returns the chart sample model.
	*/
	public ChartModel getSampleChartModel()
	{
		return m_sampleChartModel;
	}
	
	/**
	* Returns the chart subtype.
	*/
	public int getSubType()
	{
		return m_iSubType;
	}

	/**
	* Returns the chart type.
	*/
	public int getType()
	{
		return m_iType;
	}

	/**
	* Returns <code>true</code> if relative bounds have been set;
	* otherwise, returns <code>false</code>. 
	*
	* @return 	<code>true</code> if relative bounds have been set;
	* otherwise, returns <code>false</code>.
	*/
	public boolean hasRelativeBounds()
	{
		// Null until setRelativeBounds() is called. Dialogs then use their default position.
		return m_rBounds != null;
	}

	/**
	* Returns <code>true</code> if the editing of the chart is cancelled;
	* otherwise, returns <code>false</code>.
	*
	* @return 	<code>true</code> if the editing of the chart is cancelled;
	* otherwise, returns <code>false</code>.
	* @see 		#cancel 
	*/
	public boolean isCancel()
	{
		return m_bCancel;
	}

	/**
	* Returns <code>true</code> if the location of this chart has changed;
	* otherwise, returns the <code>false</code>.
	*
	* @return 	<code>true</code> if the location of this chart has changed;
	* otherwise, returns the <code>false</code>.
	*/
	public boolean isLocationChanged()
	{
		return m_bLocationChanged;
	}
	
	/**
	* Returns <code>true</code> if this chart is associated with a chart sheet.
	*
	* @return 	<code>true</code> if this chart is associated with a chart sheet.
	*/
	public boolean isLocationChartSheet()
	{
		return m_bLocChartSheet;
	}
	
	/**
	* Sets whether the data source for the chart has changed. 
	*
	* @param	dataSourceChanged	<code>true</code> if the data source for the chart changes; otherwise <code>false</code>.
	*/
	public void setDataSourceChanged( boolean dataSourceChanged )
	{
		m_bDataSourceChanged = dataSourceChanged;
	}
	
	/**
	* Sets new location information for this chart.
	*
	* @param	nAuxilluarySheetIndex		index of the chart sheet if 'chartSheetLocation' is <code>true</code>.
	* @param	chartSheetLocation			<code>true</code>
	*										if the chart is associated with a chart sheet; <code>false</code> if
	*										the chart is associated with a regular worksheet.
	* @param	strSheetName				default chart sheet name if <code>chartSheetLocation</code> is <code>true</code>.
	*/
	public void setLocationInfo( int nAuxilluarySheetIndex, boolean chartSheetLocation, String strSheetName )
	{
		m_iLocNewSheetIndex = nAuxilluarySheetIndex;
		m_bLocChartSheet = chartSheetLocation;
		m_strLocChartSheet = strSheetName;
		
		// Never cleared in this class. After any setLocationInfo() call, isLocationChanged() stays
		// true.
		m_bLocationChanged = true;
	}

	/**
	* Sets the relative bounds of the wizard as the specified bounds.
	*
	* @param	rNewBounds			relative bounds of the wizard
	*/
	public void setRelativeBounds( Rectangle rNewBounds )
	{
		m_rBounds = rNewBounds;
	}

	/**
	* Sets the relative position of the dialog box.
	*
	* @param	dialog			dialog
	*/
	public void setRelativePosition( com.f1j.swing.tools.Dialog dialog )
	{
		// Align the bottom right corner of the dialog with the saved bounds,
		// keeping the top left corner at non-negative coordinates.
		dialog.pack();
		// Call only when hasRelativeBounds() is true, since the saved bounds are read directly.
		// pack() runs first so width and height are the packed size.
		double dWidth = dialog.getBounds().getWidth();
		double dHeight = dialog.getBounds().getHeight();
		// Example: saved x 100 and width 400 with a 300-wide dialog gives x = 100 + 400 - 300 =
		// 200. A 600-wide dialog gives -100, which is clamped to 0.
		int iX = (int)( m_rBounds.getX() + m_rBounds.getWidth() - dWidth );
		int iY = (int)( m_rBounds.getY() + m_rBounds.getHeight() - dHeight );
		dialog.setLocation( Math.max( iX, 0 ), Math.max( iY, 0 ) );

		dialog.getContentPane().setLayout( null );
	}
	
	/**
	* Sets the chart type and subtype as the specified chart type and subtype.
	*
	* @param	iType			integer that designates the chart type 
	* @param	iSubType		integer that designates the chart subtype
	*/
	public void setTypes( int iType, int iSubType )
	{
		m_iType = iType;
		m_iSubType = iSubType;
	}
	
	private ChartModel m_chartModel;
	private ChartModel m_sampleChartModel;
	private Rectangle m_rBounds;
	private boolean m_bDataSourceChanged;
	private boolean m_bCancel;
	private int m_iType;
	private int m_iSubType;
	private int m_iLocNewSheetIndex;
	private boolean m_bLocChartSheet;
	private String m_strLocChartSheet;
	private boolean m_bLocationChanged;
}
