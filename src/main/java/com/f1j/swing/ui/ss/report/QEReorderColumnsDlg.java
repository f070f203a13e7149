package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.RscImageFactory;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * QEReorderColumnsDlg - Swing version
 * QEReorderColumnDlg moves the currently selected columns up or down
 * in the column list.
 */
class QEReorderColumnsDlg extends Dialog
{
    private JButton m_btnMoveUp;
    private JButton m_btnMoveDown;
    private ScrollList m_lstColumns;
    private QEDesignPanel m_qed;

    /**
     * Constructs QEReorderColumnsDlg.
     * @param book JBook for the dialog to attach to.
     * @param qed The QEDesignPanel in the dialog.
     * @throws F1Exception Thrown if unable to create dialog.
     */
    public QEReorderColumnsDlg(JBook book, QEDesignPanel qed)
        throws F1Exception
    {
        super(qed, book, Resources.rscReorderColumns);
        m_qed = qed;
    }

    /**
     * Sets up the layout
     */
    protected void initLayout()
    {
        super.initLayout();

        m_lstColumns = getScrollList(0x40020016);

        // Initialize the list with the column names.
        QEFieldTable fieldTable = m_qed.getTable();
        int colCount = fieldTable.getColumnCount();
        for (int i = 0; i < colCount; i++)
        {
            // Row 1 of the field table supplies the alias; non-string cells produce an entry with
            // a null alias.
            Object alias = fieldTable.getValueAt(1, i);
            if (alias instanceof String)
            {
                m_lstColumns.getModel().addElement(
                    new QEColumnListEntry((String) alias, i,
                        (Resources) getResources()));
            }
            else
            {
                m_lstColumns.getModel()
                    .addElement(new QEColumnListEntry(null, i,
                        (Resources) getResources()));
            }
        }
    }

    /**
     * Creates the buttons for the dialog
     * @param rsc The resource for the dialog.
     * @param nImageID The ID for the button image.
     * @return JButton that was created.
     */
    private JButton getButton(RscDialog rsc, int nImageID)
    {
        // The icon is square, so the width is forced to the preferred height to make the button
        // square too.
        JButton btn = new JButton(RscImageFactory.getImageIcon(rsc.m_rscBase, nImageID));
        Dimension min = btn.getPreferredSize();
        min.width = min.height; //button with should be the same as button height (icons are square)
        btn.setPreferredSize(min);

        return btn;
    }


    /**
     * Creates the buttons for the dialog
     * @param rsc The resource for the dialog.
     * @return JComponent The button that was created.
     */
    public JComponent createCustomControl(RscDialog rsc)
    {
        JComponent comp = null;
        switch (rsc.m_nID)
        {
            case Resources.btnMoveUp:
                m_btnMoveUp = getButton(rsc, 0x40000061 );
                comp = m_btnMoveUp;
                break;
            case Resources.btnMoveDown:
                m_btnMoveDown = getButton(rsc, Resources.rscDownArrow );
                comp = m_btnMoveDown;
                break;
            default:
                comp = super.createCustomControl(rsc);
        }
        return comp;
    }

    /**
     * Called when the button is pushed.
     * @param e ActionEvent generated.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_btnMoveUp)
            move(-1);
        else if (e.getSource() == m_btnMoveDown)
            move(1);

        super.actionPerformed(e);
    }

    /**
     * Gets a sorted array of what is selected in the list box.
     * @param list The selected list.
     * @return The sorted array of selections.
     */
    private int[] getListSelections(ScrollList list)
    {
        // Reads m_lstColumns; the list parameter is not used.
        int[] nRawSelected = m_lstColumns.getSelectedIndices();

        // If nothing is selected, return immediately.
        if (nRawSelected == null || nRawSelected.length == 0 ||
             (nRawSelected.length == 1 && nRawSelected[0] < 0))

        {
            return null;
        }

        // Sort the selected items.
        for (int i=0; i<nRawSelected.length-1; i++)
        {
            int nLeast = i;
            for (int j = i + 1; j < nRawSelected.length; j++)
                if (nRawSelected[nLeast] > nRawSelected[j])
                    nLeast = j;
            if (nLeast != i)
            {
                int nTemp = nRawSelected[nLeast];
                nRawSelected[nLeast] = nRawSelected[i];
                nRawSelected[i] = nTemp;
            }
        }

        return nRawSelected;
    }

    /**
     * Moves the selection in the list; the direction to move
     * the selection depends on the value of nDirection.
     * For the purpose of this method, up is a decrement,
     * but in the dialog, up is a Y-diminution.
     * @param nDirection An integer indicating whether to move the selection
     * up or down.
     */
    private void move(int nDirection)
    {
        int[] nSelected = getListSelections(m_lstColumns);
        if (nSelected == null)
            return;

        // Depending on the direction we're moving in,
        // we have different termination conditions.
        // We have different start index and step for
        // iterating through the selected items.
        int m_nStart = 0;
        int m_nEnd = 0;
        int m_nStep = 1;


        if (nDirection < 0)
        {
            // If we're moving up, this condition means that we're trying to move
            // to virtual item zero, the imaginary
            // position above the first one in the list.
            if (nSelected[0] <= (Math.abs(nDirection) -1 ))
                return;

            // For moving up, we start from the top of the selected items (position 0 of nSelected)
            // and work our way down.
            m_nStart = 0;
            m_nEnd = nSelected.length;
            m_nStep = 1;
        }
        else
        {
            // Returns when the bottom selection is already on the last item, for example index 4
            // in a 5-item list.
            if (nSelected[nSelected.length - 1] >= (m_lstColumns.getItemCount() - nDirection))
            {
                // If we're moving down, this condition means that we're
                // trying to move passed the end of the list.
                return;
            }

            // For moving down, we start from the bottom of the selected items (last position of nSelected)
            // and work our way up.
            m_nStart = nSelected.length - 1;
            m_nEnd = -1;
            m_nStep = -1;
        }

        //  Move the items.
        for (int i=m_nStart; i != m_nEnd; i+=m_nStep)
        {
            QEColumnListEntry ci = (QEColumnListEntry)m_lstColumns.getModel().elementAt(nSelected[i]);
            m_lstColumns.removeItemAt(nSelected[i]);
            nSelected[i] += nDirection;
            m_lstColumns.getModel().insertElementAt(ci, nSelected[i]);
        }

        // Reselect the same items we had before.
        m_lstColumns.setSelectedIndices(nSelected);

        // Scroll so that the moved items stay visible.
        int nTemp = (nDirection < 0) ? nSelected[0] : nSelected[nSelected.length - 1] ;
        m_lstColumns.getList().ensureIndexIsVisible(nTemp);
    }

    public void set() throws Throwable
    {
        // nSlots[i] holds which original column now sits at table position i; it starts as the
        // identity.
        int nCount = m_lstColumns.getModel().size();
        int[] nSlots = new int[nCount];
        for (int i = 0; i < nCount; i++)
            nSlots[i] = i;

        // Restarts at 0 after every move because moving one column shifts the others. Example:
        // list order 2,0,1 moves column 2 to position 0, then the scan restarts and finds the rest
        // already in place.
        for (int i = 0; i < nCount;)
        {
            // Get the next column item in the new order.
            QEColumnListEntry ci = (QEColumnListEntry) m_lstColumns.getModel().elementAt(i);

            // Do we need to change anything?
            if (nSlots[i] != ci.getIndex())
            {
                // Yep, so move it.
                m_qed.getTable().moveColumn(getSlot(nSlots, ci.getIndex()), i);
                moveSlot(nSlots, i, ci.getIndex());

                // Start over and search from the beginning.
                i = 0;
            }
            else
            {
                // Nope.
                i++;
            }
        }
    }

    /**
     * Finds the slot that index occupies in nSlots.
     * @param nSlots The slots in the list.
     * @param nIndex The index to look for.
     * @return The integer with the position.
     */
    private int getSlot(int[] nSlots, int nIndex)
    {
        // Search through the slots to get the position the index occupies.
        for (int i = 0; i < nSlots.length; i++)
        {
            if (nSlots[i] == nIndex)
                return i;
        }
        // Returns 0 when nIndex is not found.
        return 0;
    }


    /**
     * Moves index arguments to a new location.
     * This does not actually move anything, it just updates
     * the internal representation of nSlots to reflect the
     * movement of the index arguments.
     * With this mechanism, we can reuse the move logic from
     * the other move routines.
     * @param nSlots The slots in the list.
     * @param nSlot The slot to move the index to.
     * @param nIndex The new index.
     */

    private void moveSlot(int[] nSlots, int nSlot, int nIndex)
    {
        // We move all but one, so the "-1".
        if (nSlot >= (nSlots.length - 1))
            return;

        // Move items in the 'nSlots' array to repesent
        // what we really have done to the table columns.
        int nSSlot = 0;
        // Checks nSlots[nSSlot] before the bounds, so this depends on nIndex being present in the
        // array.
        while (nSlots[nSSlot] != nIndex && nSSlot < nSlots.length)
            nSSlot++;

        // If we were to move it to the same position, we're done.
        if (nSlot == nSSlot)
            return;

        // Shifts the entries between the two slots down by one, mirroring how moveColumn shifts
        // table columns.
        for (int i = nSSlot; i > nSlot; i--)
            nSlots[i] = nSlots[i - 1];
        nSlots[nSlot] = nIndex;
    }
}
