/*
 * Edits the delimiter settings of a query's delimited-text handler and previews them in the
 * dialog's shared sample book. initLayout copies the model's delimiters, text qualifier and
 * consecutive-delimiter flag into the checkboxes, the Other text field and the combo box, with
 * m_bIniting set so that no change handling runs meanwhile. After that, actionPerformed and
 * textUpdated send each user change to delimitersChanged, which rebuilds the delimiter set, stores
 * it in the model and pushes it to the sample query. The real query's handler is written only in
 * set().
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.CharacterSet;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DataQueryDelimitedTab extends DataQueryTab
{
	public DataQueryDelimitedTab(DataQueryDlg parent)
	{
		super(parent, Resources.rscDataQueryDelimitedTab);

		m_queryDlg = parent;
		// The model takes a snapshot of the query handler's current settings. Later edits change
		// this snapshot and not the handler.
		m_model = new DelimitedTextModel(m_queryDlg.getDataQuery());
	}
	
	protected void initLayout()
	{
		super.initLayout();

		m_chkConsecutiveDelimiters = getJCheckBox(Resources.ctlConsecutiveDelimiters);
		m_cboTextQualifier	= getJComboBox(Resources.ctlTextQualifier);
		m_chkTab		= getJCheckBox(1073872995);
		m_chkSemicolon		= getJCheckBox(Resources.ctlSemicolon);
		m_chkComma		= getJCheckBox(Resources.ctlComma);
		m_chkSpace		= getJCheckBox(Resources.ctlSpace);
		m_chkOther		= getJCheckBox(Resources.ctlOther);
		m_txtOther		= getJTextField(Resources.ctlOtherTextbox);

		// Suppress change handling while the controls are being set up
		m_bIniting = true;

		m_delimiters = new CharacterSet(m_model.getDelimiters());

		m_chkTab.setSelected(m_delimiters.contains(kTab));
		m_chkSemicolon.setSelected(m_delimiters.contains(kSemicolon));
		m_chkComma.setSelected(m_delimiters.contains(kComma));
		m_chkSpace.setSelected(m_delimiters.contains(kSpace));

		m_chkConsecutiveDelimiters.setSelected(m_model.isConsecutiveDelimiters());

		// Works on a copy, so that only characters outside the four standard delimiters go to the
		// Other box. For example, delimiters ",|" leave "|", which fills the Other field and
		// checks its box.
		CharacterSet CharacterSet = new CharacterSet(m_delimiters.toString());

		CharacterSet.remove(kTab);
		CharacterSet.remove(kSemicolon);
		CharacterSet.remove(kSpace);
		CharacterSet.remove(kComma);

		if (CharacterSet.isEmpty())
		{
			m_chkOther.setSelected(false);
		}
		else
		{
			m_txtOther.setText(CharacterSet.toString());
			m_chkOther.setSelected(true);
		}

		// The qualifier is read from the model only the first time, while the index is still -1.
		// If the layout is built again, the last combo selection is kept.
		if (m_iQualifierIndex == -1)
		{
			m_iQualifierIndex = getTextQualifierIndex(m_model.getTextQualifier());
		}

		m_cboTextQualifier.setSelectedIndex(m_iQualifierIndex);

		m_bIniting = false;

		refreshSample();
	}


	/**
	 * The sample-book control is the sample JBook owned by the dialog's Sample, so this tab draws
	 * into the same book that the other tabs use.
	 */
	public JComponent createCustomControl(RscDialog control)
	{
		switch (control.m_nID)
		{
		case Resources.ctlSampleBook:
			m_jBook = m_queryDlg.getSample().getSampleJBook();
			return m_jBook;
		default:
			return super.createCustomControl(control);
		}
	}


	public void actionPerformed(ActionEvent evt)
	{
		Object source = evt.getSource();

		if ((source == m_chkComma) || (source == m_chkTab) || (source == m_chkSemicolon) || (source == m_chkSpace) || (source == m_chkOther) || (source == m_txtOther) ||
		    (source == m_chkConsecutiveDelimiters) || (source == m_cboTextQualifier))
		{
			// The combo index is stored before delimitersChanged runs, so updateModel reads the
			// newly chosen qualifier.
			if (source == m_cboTextQualifier)
			{
				m_iQualifierIndex = m_cboTextQualifier.getSelectedIndex();
			}

			delimitersChanged();
		}

		super.actionPerformed(evt);
	}

	/**
	 * Rebuilds the set from scratch in a fixed order: comma, tab, semicolon, space, then the Other
	 * text. For example, with Comma and Space checked and Other "|" checked, the set gets ",", " "
	 * and "|". While the controls are being set up it does nothing.
	 */
	private void delimitersChanged()
	{
		if (m_bIniting)
		{
			return;
		}

		m_delimiters.removeAll();

		if (m_chkComma.isSelected())
		{
			m_delimiters.add(kComma);
		}

		if (m_chkTab.isSelected())
		{
			m_delimiters.add(kTab);
		}

		if (m_chkSemicolon.isSelected())
		{
			m_delimiters.add(kSemicolon);
		}

		if (m_chkSpace.isSelected())
		{
			m_delimiters.add(kSpace);
		}

		if (m_chkOther.isSelected())
		{
			// When Other is unchecked, its text stays in the field but is left out of the set.
			m_delimiters.add(m_txtOther.getText());
		}

		setModified(true);

		updateModel();
		refreshSample();
	}

	/**
	 * Maps '"' to 0, '\'' to 1 and any other character to 2. getTextQualifierChar reverses this,
	 * and index 2 gives character 0, so the combo items must appear in this order.
	 */
	private int getTextQualifierIndex(char ch)
	{
		if (ch == '"')
		{
			return 0;
		}
		else if (ch == '\'')
		{
			return 1;
		}

		return 2;
	}

	private char getTextQualifierChar(int index)
	{
		if (index == 0)
		{
			return '"';
		}
		else if (index == 1)
		{
			return '\'';
		}

		return 0;
	}

	public void textUpdated()
	{
		// Typing in the Other field checks its box first, so the typed characters are included in
		// the rebuild.
		m_chkOther.setSelected(true);

		delimitersChanged();
	}

	/**
	 * Only here do the settings reach the real query's handler. Until then, changes go only to the
	 * sample query.
	 */
	public void set() throws Throwable
	{
		super.set();
		m_model.saveHandler(getDataQuery());
	}

	/**
	 * Writes the model into the sample query's handler, then redraws the preview. Any failure is
	 * shown to the user and not thrown.
	 */
	private void refreshSample()
	{
		try
		{
			m_model.saveHandler(m_queryDlg.getSample().getSampleDataQuery());

			m_queryDlg.getSample().refresh();
		}
		catch (Exception e)
		{
			showError(e);
		}
	}


	/**
	 * Redraws on activation, because other tabs may have written different settings into the same
	 * sample query.
	 */
	protected boolean becomingActive()
	{
		refreshSample();

		return super.becomingActive();
	}

	private DataQueryDlg m_queryDlg;
	private JCheckBox m_chkConsecutiveDelimiters;
	private JComboBox m_cboTextQualifier;
	private JCheckBox m_chkTab;
	private JCheckBox m_chkSemicolon;
	private JCheckBox m_chkComma;
	private JCheckBox m_chkSpace;
	private JCheckBox m_chkOther;
	private JTextField m_txtOther;
	private JBook m_jBook;

	/**
	 * A value of -1 means the qualifier has not yet been read from the model.
	 */
	private int m_iQualifierIndex = -1;
	private CharacterSet m_delimiters;

	private static final char kTab = 0x09;
	private static final char kSemicolon = 0x3B;
	private static final char kComma = 0x2C;
	private static final char kSpace = 0x20;

	/**
	 * Set only inside initLayout. While it is true, delimitersChanged returns at once.
	 */
	private boolean m_bIniting;
	private final DelimitedTextModel m_model;

	private void updateModel()
	{
		m_model.update(m_chkConsecutiveDelimiters.isSelected(), getTextQualifierChar(m_iQualifierIndex), m_delimiters.toString());
	}

	/**
	 * Holds the consecutive flag, the qualifier and the delimiter string apart from any handler.
	 * The constructor reads them from one query, and setHandler writes them into any query's
	 * handler, so both the sample query and the real query can receive the same settings.
	 */
	static class DelimitedTextModel
	{
		private DelimitedTextModel(final DataQuery dataQuery)
		{
			final DelimitedText dth = getDelimitedTextHandler(dataQuery);
			update(dth.isTreatConsecutiveDelimitersAsOne(), dth.getTextQualifier(), dth.getDelimiters());
		}


		private void saveHandler(final DataQuery dataQuery)
		{
			setHandler(getDelimitedTextHandler(dataQuery));
		}


		private void update(final boolean bConsecutiveDelimiters, final char textQualifier, final String strDelimiters)
		{
			m_bConsecutiveDelimiters = bConsecutiveDelimiters;
			m_textQualifier = textQualifier;
			m_strDelimiters = strDelimiters;
		}


		private boolean isConsecutiveDelimiters()
		{
			return m_bConsecutiveDelimiters;
		}


		private char getTextQualifier()
		{
			return m_textQualifier;
		}


		private String getDelimiters()
		{
			return m_strDelimiters;
		}

		
		/**
		 * The cast requires the query's data handler to be a DelimitedText; any other handler
		 * throws ClassCastException.
		 */
		private DelimitedText getDelimitedTextHandler(final DataQuery dataQuery)
		{
			return (DelimitedText) dataQuery.getDataHandler();
		}

		
		void setHandler(final DelimitedText dth)
		{
			dth.setTreatConsecutiveDelimitersAsOne(m_bConsecutiveDelimiters);
			dth.setTextQualifier(m_textQualifier);
			dth.setDelimiters(m_strDelimiters);
		}
		
		private boolean m_bConsecutiveDelimiters;
		private char m_textQualifier;
		private String m_strDelimiters;
	}
}
