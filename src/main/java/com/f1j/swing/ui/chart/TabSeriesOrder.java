/*
 * Lets the user reorder the series of the current chart group. initValidated loads the group's
 * display order, an array of series IDs, into m_seriesIDs, and fillOrder lists one name per ID in
 * that order. Move Up and Move Down swap the selected entry with its neighbour in the array and
 * redraw the list. setValidated writes the array back. Selection changes call enableButtons, which
 * enables each button only when a neighbour exists in that direction.
 */
package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;

/**
|*|  Series order properties impl
*/
class TabSeriesOrder extends TabSeries
{
    TabSeriesOrder(final TabDialog dlg)
    {
        super(dlg, Resources.rscTabSeriesOrder);
    }

    //
    // Event handling
    // ActionListener
    private int m_iListIndex = -1;

    public void actionPerformed(ActionEvent e)
    {
        // Any Throwable from the swap or the redraw is caught here, so the event always reaches
        // the superclass handler.
        try
        {
            Object source = e.getSource();
            // The list row index equals the array position, because fillOrder adds names in
            // m_seriesIDs order.
            int iListIndex = m_lstSeries.getSelectedIndex();
            if (source == m_btnMoveUp)
            {
                // Swaps with the entry above; e.g. IDs {4, 7, 2} with row 1 selected become {7, 4,
                // 2}.
                int iTmp = m_seriesIDs[iListIndex];
                m_seriesIDs[iListIndex] = m_seriesIDs[iListIndex-1];
                m_seriesIDs[iListIndex-1] = iTmp;

                // Update display
                fillOrder();
            }
            else if (source == m_btnMoveDown)
            {
                int iTmp = m_seriesIDs[iListIndex];
                m_seriesIDs[iListIndex] = m_seriesIDs[iListIndex+1];
                m_seriesIDs[iListIndex+1] = iTmp;

                // Update display
                fillOrder();
            }
        }
        catch (Throwable t)
        {
        }
        super.actionPerformed(e);
    }

    // ListListener: update on value change
    public void valueChanged(ListSelectionEvent e)
    {
        // Buttons are recomputed only when the index actually changes; m_iListIndex starts at -1,
        // so the first real selection always triggers it.
        int iListIndex = m_lstSeries.getSelectedIndex();
        if (m_iListIndex != iListIndex)
        {
            m_iListIndex = iListIndex;
            enableButtons();
        }
    }

    //
    // Control initialization
    @Override
    protected void initLayout()
    {
        super.initLayout();

        // Move Up is looked up by a numeric resource ID, while Move Down uses a named constant.
        m_btnMoveUp = getJButton(1073873090);
        m_btnMoveDown = getJButton(Resources.ctlMoveDown);

        m_lstSeries = getScrollList(Resources.ctlSeriesList);
        // Placeholder text for series whose name is empty.
        m_strBlankName = getImplString(Resources.rscChartDataBlankName);
    }

    //
    // Enabling
    protected void enableComponents()
    {
        enableButtons();
    }

    //
    // Focus control
    protected JComponent getFocusControl()
    {
        return m_lstSeries;
    }

    //
    // Member order data initialization
    @Override
    protected void initValidated() throws Throwable
    {
        // The array is kept and edited in place by the move buttons until setValidated writes it
        // back.
        m_seriesIDs = getChartModel().getChartGroup().getDisplayOrder();

        // Fill name list
        fillOrder();

        enableButtons();
    }

    // Member order data retrieval
    @Override
    protected void setValidated() throws Throwable
    {
        // Writes the IDs in their current order, even if no moves were made.
        getChartModel().getChartGroup().setDisplayOrder(m_seriesIDs);
    }

    //
    // Private implementation
    private void enableButtons()
    {
        int index = m_lstSeries.getSelectedIndex();
        // With 3 rows, row 2 disables Move Down and row 0 disables Move Up.
        m_btnMoveDown.setEnabled(index < (m_lstSeries.getItemCount() - 1));
        m_btnMoveUp.setEnabled(index > 0);
    }

    // Fill order list
    private void fillOrder() throws F1Exception
    {
        // index defaults to 0, so the first row is selected when no ID matches the model's current
        // series.
        int index = 0,
            selectedSeries = getChartModel().getSeriesIndex(),
            n = m_seriesIDs.length;

        // Fill series names
        Vector vecThumbs = new Vector(n);
        for (int i = 0; i < n; i++)
        {
            int seriesID = m_seriesIDs[i];
            // The selection follows the model's current series, not the row just moved, so after a
            // swap the highlight goes to wherever that series now sits.
            if (seriesID == selectedSeries)
            {
                index = i;
            }

            String seriesName = getChartModel().getSeriesName(seriesID);
            // An empty name is replaced so the row is not blank.
            if (seriesName.length() == 0)
            {
                seriesName = m_strBlankName;
            }
            vecThumbs.addElement(seriesName);
        }
        m_lstSeries.setItems(vecThumbs);
        m_lstSeries.setSelectedIndex(index);
    }

    //
    // Member controls
    private JButton  m_btnMoveUp;
    private JButton  m_btnMoveDown;

    /**
     * Rows correspond one-to-one with m_seriesIDs.
     */
    private ScrollList m_lstSeries;

    // Data
    private int m_seriesIDs[];

    // Name shown for series without a name
    private String m_strBlankName;
}
