/*
 * Edits data label text and position for the current selection. initLayout splits a resource
 * string into position names, so the name at index i stands for position number i. init asks
 * getAvailablePositions which numbers the series type allows and lists their names. set maps the
 * chosen name back to its index and stores it on the selection format. enableComponents gates the
 * text frame by selection type and the list by how many choices it has.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.DataLabelFormat;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.tools.ScrollText;
import com.f1j.swing.tools.TitlePanel;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JCheckBox;

class TabDataLabel
	extends Tab
{
	private ScrollList m_lstPosition;
	private TitlePanel m_lblPosition;
	private JCheckBox m_chkAutoText;
	private ScrollText m_txtText;
	private TitlePanel m_frmText;

	private String[] m_strPositions;

	TabDataLabel(TabDialog parent)
	{
		super(parent, Resources.rscTabDataLabel);
	}

	public void actionPerformed(ActionEvent event)
	{
		enableComponents();
		super.actionPerformed(event); 
	}

	protected void initLayout()
	{
		super.initLayout();
		m_lstPosition = getScrollList(Resources.ctlPosition);
		m_lblPosition = getTitlePanel(Resources.ctlPositionLabel);
		m_chkAutoText = getJCheckBox(Resources.ctlAutoText);
		m_txtText = getScrollText(1073872988);
		m_frmText = getTitlePanel(Resources.ctlFrame1);
		
		m_strPositions = DialogResourceManager.tokenize(getImplString(Resources.rscDataLabelPositions));
	}

	protected void enableComponents()
	{
		// The text frame is enabled only for selection type 12, and inside it the text box is
		// editable only when automatic text is off.
		boolean textEnabled = getChartModel().getSelection().getType() == 12;
		// A list with one choice is disabled: a 3D series of type 0 offers only position 0, for
		// example.
		boolean multiOptions = m_lstPosition.getItemCount() > 1;
		ContainerImpl.enablePanel(m_frmText, textEnabled);
		if (textEnabled)
			m_txtText.setEnabled(!m_chkAutoText.isSelected());
		ContainerImpl.enableControls(m_lblPosition, m_lstPosition, multiOptions);
	}

	/**
	 * @throws Throwable
	 */
	public void init()
		throws Throwable
	{
		m_chkAutoText.setSelected(getChartModel().isDataLabelAutomaticText());
		m_txtText.setText(getChartModel().getDataLabelText());

		// Position
		short[] positions = getAvailablePositions();
		Vector<String> labelPositions = new Vector<String>(positions.length + 1);
		
		for (short i = 0; i < positions.length; ++ i)
		{
			labelPositions.addElement(m_strPositions[positions[i]]);
		}
		
		m_lstPosition.setItems(labelPositions);
		// The visible row count equals the item count, so the whole list shows without scrolling.
		m_lstPosition.getList().setVisibleRowCount(m_lstPosition.getItemCount());

		DataLabelFormat dlf = getFormat().dataLabel();
		// A position is preselected only when the format defines one, and its value indexes the
		// same name array.
		if (!dlf.isUndefined(DataLabelFormat.ePosition))
			m_lstPosition.setSelectedItem(m_strPositions[ dlf.getPosition().getValue()] );
	}

	/**
	 * @throws Throwable
	 */
	public void set()
		throws Throwable
	{
		getChartModel().setDataLabelText(m_txtText.getText(), m_chkAutoText.isSelected());

		// Position
		String str = m_lstPosition.getSelectedItem();
		// With nothing selected, the position is left as it was, though the text has already been
		// written above.
		if (str == null) return;

		// The search stops at the first matching name, so a repeated name maps to its lowest
		// index.
		for (short i=0; i < m_strPositions.length; i++)
			if (str.equals(m_strPositions[i]))
			{
				getFormat().setDataLabelPosition( i);
				break;
			}
	}

	/**
	 * Returns the label position indices offered for the current series type;
	 * the first entry is always 0.
	 */
	private short[] getAvailablePositions()
		throws F1Exception
	{
		short[] ap;
		switch (getChartModel().getSeriesType())
		{
			// Series types 0 and 4 offer positions 0 to 4 in 2D and only position 0 in 3D.
			case 0:
			case 4:
				if (is3D())
				{
					ap = new short[1];
				}
				else
				{
					ap = new short[5];
					ap[1] = 1;
					ap[2] = 2;
					ap[3] = 3;
					ap[4] = 4;
				}
				break;

			// These series types offer only position 0.
			case 2:
			case 3:
			case 7:
			case 11:
			case 12:
			case 13:
				ap = new short[1];
				break;

			// Series type 6 offers positions 0 to 3.
			case 6:
				ap = new short[4];
				ap[1] = 1;
				ap[2] = 2;
				ap[3] = 3;
				break;

			// All other series types offer positions 0, 3, 5, 6, 7 and 8 in 2D, and only position
			// 0 in 3D.
			default:
				if (is3D())
				{
					ap = new short[1];
				}
				else
				{
					ap = new short[6];
					ap[1] = 3;
					ap[2] = 5;
					ap[3] = 6;
					ap[4] = 7;
					ap[5] = 8;
				}
		}
		// Slot 0 is filled here for every branch, so each array starts with position 0.
		ap[0] = 0;
		return ap;
	}
}
