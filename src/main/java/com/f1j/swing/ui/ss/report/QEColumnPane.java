package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.F1Exception;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

//
// QEColumnPane is the top (column definition) part of the lower tabbed pane.
//
public class QEColumnPane extends JPanel {

    private final QERowHeaderModel m_model;
    private final QEFieldTable m_colTable;
    private final JTable m_headerTable;
    private final QEDesignPanel m_qed;

    public QEColumnPane(QueryHandler qh, QEDesignPanel dp) {
        // Set all relevant fields
        m_qed = dp;

        // The table model for the row header is local to this pane, so it is created here.
        m_model = new QERowHeaderModel();
        // The field table shares the handler's state model, so edits here change the query state.
        m_colTable = new QEFieldTable(qh.getStateModel(), m_qed);
        m_headerTable = new JTable(m_model);
        // Both header renderers use the design panel background so the row headers blend with it.
        m_headerTable.setDefaultRenderer(Object.class, new QERowHeaderRenderer(m_qed.getBackgroundColor()));

        m_headerTable.setCellSelectionEnabled(false);
        m_headerTable.setRowSelectionAllowed(false);
        m_headerTable.setColumnSelectionAllowed(false);
        m_headerTable.setBackground(m_qed.getBackgroundColor());
        //Set row headers

        Object[] headers = {m_qed.getRscString(Resources.rscTagTable), m_qed.getRscString(Resources.rscTagField),
            m_qed.getRscString(Resources.rscTagTotal), m_qed.getRscString(Resources.rscTagSort),
            m_qed.getRscString(Resources.rscTagShow), m_qed.getRscString(Resources.rscTagAlias),
            m_qed.getRscString(Resources.rscTagCriteria), m_qed.getRscString(1073741857), "", "", "", "", ""
        // placeholders for unused row headers
        };
        // The row header is a single column holding all row labels.
        m_model.addColumn(" ", headers);
        //fix the row header column width
        TableColumn rowHeaderColumn = m_headerTable.getColumnModel().getColumn(0);
        rowHeaderColumn.setHeaderRenderer(new QERowHeaderRenderer(m_qed.getBackgroundColor()));
        m_colTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        m_headerTable.getTableHeader().setReorderingAllowed(false);

        // turn off lines
        m_headerTable.setShowHorizontalLines(false);
        m_headerTable.getTableHeader().setResizingAllowed(false);
        // A fixed header height keeps the corner header aligned with the field table header.
        m_headerTable.getTableHeader().setPreferredSize(new Dimension(100, 10));
        // set the size
        m_headerTable.setPreferredScrollableViewportSize(
                new Dimension(rowHeaderColumn.getPreferredWidth() + m_headerTable.getColumnModel().getColumnMargin(), 0));

//Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(m_colTable);
        // The field table holds a reference to its own scroll pane.
        m_colTable.setScrollPane(scrollPane);
        scrollPane.setPreferredSize(new Dimension(500, 100));

//Create the row header view.
        scrollPane.setRowHeaderView(m_headerTable);

// setup upper left corner
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
                m_headerTable.getTableHeader());

// Show the totals row only if the table shows totals
        if (m_colTable.isShowTotals()) {
            // Row 2 is the totals row; its visibility follows the table's current setting.
            m_model.unhideRow(2);
        } else {
            m_model.hideRow(2);
        }
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

    }

//
    // Return the column table that backs this display 
    public QEFieldTable getTable() {
        return m_colTable;
    }

//
//  Shows the totals row.
    //
    public void showTotals() {
        // The row is shown and repainted only when setShowTotals(true) returns true.
        if (m_colTable.setShowTotals(true)) {
            m_model.unhideRow(2);
            repaint();
        }
    }

//
    // Hides the totals row.
    //
    public void hideTotals() {
        // The return value is ignored on hide; the row is always hidden.
        m_colTable.setShowTotals(false);
        m_model.hideRow(2);
        repaint();
    }

//
    // Removes fields for a table being removed from a query.
    //
    public void removeTable(Table table) throws F1Exception {
        m_colTable.removeTable(table);
    }

    boolean set() {
        return m_colTable.set();
    }

}
