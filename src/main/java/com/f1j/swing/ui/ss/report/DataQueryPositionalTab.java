/*
 * Shows the query's sample text in a fixed-width, non-wrapping area under a column ruler, so the
 * user can place column boundaries by character position. A small model holds the boundary
 * positions. It is loaded from the query's positional handler when the tab is built and replaced
 * on each ruler value change. Each new set of positions is passed to the text area for display and
 * written back to the handler in set. The ruler gets its initial positions only after the sample
 * is loaded, while the book lock is held.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.PositionalText;
import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.BasicRulerUI;
import com.f1j.swing.tools.ColumnRuler;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.Locale;

import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

public class DataQueryPositionalTab extends DataQueryTab implements PropertyChangeListener
{
	// member data
	private ColumnRuler		m_ruler;
	private ScrollText		m_sampleText;
	private DataQueryDlg	m_queryDlg;

    private final PositionalTextModel m_model;

	// methods
	public DataQueryPositionalTab(DataQueryDlg dlg) {
		super(dlg, Resources.rscDataQueryPositionalTab);
		m_queryDlg = dlg;
        m_model = new PositionalTextModel(getDataQuery());
	}

	protected void initLayout()
	{
		super.initLayout();

		m_sampleText = getScrollText(Resources.ctlSampleText);
		// A fixed character width font gives every character column the same width, which the
		// ruler tick width set below depends on.
		m_sampleText.getTextArea().setFont(
				new Font(Locale.getFixedCharWidthFont(
						getJBook().getBook().getGroup().getUILocale()), Font.PLAIN, 14));

		m_sampleText.getTextArea().setLineWrap(false);
		m_sampleText.getTextArea().setEditable(false);
		m_sampleText.getTextArea().setEnabled(false);
		m_sampleText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		m_sampleText.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Registers the ruler UI class before the ruler is created, so the cast of its UI to
		// BasicRulerUI a few lines down holds.
		UIManager.put("com.f1j.swing.tools.RulerUI", "com.f1j.swing.tools.BasicRulerUI");
		m_ruler = new ColumnRuler();
		m_ruler.setTickWidth(m_sampleText.getMaxCharacterAdvance());
		m_ruler.addPropertyChangeListener(this);

		m_sampleText.setRuler(m_ruler);
		((BasicRulerUI) UIManager.getUI(m_ruler)).setScrollText(m_sampleText);

		// The lock is taken before the try and released in finally, so errors from reading the
		// sample or setting the ruler are shown without leaving the book locked.
		getJBook().getLock();

		try
		{
			readSample();

			// keep caret visible on top of sample viewport
			m_sampleText.getTextArea().setCaretPosition(0);

			m_ruler.setValues(m_model.getPositions());
		} catch (Throwable e) {
			showError(e);
		} finally {
			getJBook().releaseLock();
		}
	}


	/*
	* propertyChange
	*/
	public void propertyChange(PropertyChangeEvent e)
	{
		if (e.getPropertyName() == "value")
		{
			// Marks the tab modified, then the model keeps the ruler's current array and the text
			// area receives the same positions through setColumns.
			setModified(true);
            m_model.update(m_ruler.getValues());
			// dynamic update
			m_sampleText.getScrollTextArea().setColumns(m_model.getPositions());
		}
	}

	/*
	* set
	*/
	public void set() throws Throwable
	{
		super.set();
		m_model.saveHandler(getDataQuery());
	}

	private void readSample()
	{
		try
		{
			m_sampleText.setText(m_queryDlg.getSample().readSample());
		} catch (Exception e)
		{
			showError(e);
		}
	}
	
    static class PositionalTextModel {
        private int[] m_positions = PositionalText.DEFAULT_POSITIONS_ARRAY;



        private PositionalTextModel(DataQuery query) {
            update(getPositionalTextHandler(query).getDataPositions());
        }


        /**
         * A null array, as from a handler with no positions set, falls back to the default array,
         * so getPositions never returns null.
         */
        private void update(int[] positions) {
            m_positions = (positions != null)
                    ? positions
                    : PositionalText.DEFAULT_POSITIONS_ARRAY;
        }

        private void saveHandler(DataQuery query) {
            setHandler(getPositionalTextHandler(query));
        }

        private int[] getPositions() {
            return m_positions;
        }

        private PositionalText getPositionalTextHandler(DataQuery query) {
            return (PositionalText) query.getDataHandler();
        }

        private void setHandler(PositionalText handler) {
            handler.setDataPositions(m_positions);
        }

    }
}
