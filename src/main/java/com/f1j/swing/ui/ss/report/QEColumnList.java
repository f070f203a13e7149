/*
 * Shows a table's columns in a drag-and-drop list. Dragging selected rows packs their column
 * identifiers into a JdbcIdTransfer. Dropping columns from another list onto a row records
 * relationships in the design panel's state. The design panel's dragging-list field is shared
 * state: onStartDrag sets it, and dragOver and autoscroll read it. drop only stores the vector and
 * row index, and a one-shot timer later calls actionPerformed, which uses them. Double-clicking a
 * row adds that column to the query, and the renderer marks unique and in-query columns with bold
 * and italic fonts.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.util.Version;
import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Identifier;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DNDList;
import com.f1j.swing.tools.OptionPane;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

//
// Simple JList used to display the column names in the table definition.
//
class QEColumnList extends DNDList implements ActionListener {
    /**
     * Design panel shared with the other lists; it holds the drag owner, the query state and the
     * resource strings.
     */
    protected QEDesignPanel m_qed;
    /**
     * The same model handed to super, kept so that drops and double-clicks can read Column rows by
     * index.
     */
    private DefaultListModel m_model;

    //
    // Construct a new column list using the supplied model of columns.
    //
    public QEColumnList(DefaultListModel model, QEDesignPanel qed) {
        super(model, true, true);
        m_qed = qed;
        m_model = model;
        // Listen for double-click of column to add to query
        addMouseListener(new MouseListener(this));
        setCellRenderer(new ColListRenderer(this));

        // The font is replaced only when the version check fails; otherwise the look-and-feel
        // List.font stays in use.
        if (!Version.isJava1dot4orBetter()) {
            // Use Arial for the list font on older versions of Java.
            UIDefaults defaults = UIManager.getDefaults();
            // Assumes the List.font default is a FontUIResource; the new font keeps its style and
            // size and changes only the family.
            FontUIResource head = (FontUIResource) defaults.get("List.font");
            Font font = new Font("Arial", head.getStyle(), head.getSize());
            this.setFont(font);
        }
    }

    @Override
    public void dragFrom() {
        clearSelection();
    }

    // DNDList override - starts a drag of the selected columns
    @Override
    public void onStartDrag(Object obj, DragGestureEvent equest) {
        // The drag payload is the array of selected row values.
        Object[] theList = (Object[]) obj;

        // A lone dragged column whose isAll() is true sets no owner, so dragOver in lists sharing
        // this design panel rejects it and no relationship can come from it.
        if ((theList.length == 1) && (theList[0] != null) && (((Column) theList[0]).isAll())) {
            m_qed.setDraggingList(null);
        } else {
            // Take ownership of the dragged object
            m_qed.setDraggingList(this);
        }

        // addToIdVector skips values that are not Columns, so the vector can be shorter than
        // theList.
        JdbcIdTransfer.JdbcIdVector list = new JdbcIdTransfer.JdbcIdVector();
        for (int i = 0; i < theList.length; i++) {
            addToIdVector(list, theList[i]);
        }
        JdbcIdTransfer id = new JdbcIdTransfer(list);
        m_dndManager.startDrag(equest, id);
    }

    private void addToIdVector(JdbcIdTransfer.JdbcIdVector list, Object col) {
        if (col instanceof Column) {
            list.addElement(((Column) col).getIdentifier());
        }
    }

    @Override
    // Override DNDList dragOver method. Only accept drags coming from another list
    public void dragOver(DropTargetDragEvent e) {
        int indexOver = this.locationToIndex(e.getLocation());
        // Only allow drag if index is >= 1 (Not 0 or negative number)
        if (indexOver < 1 || m_qed.getDraggingList() == null
                || this == m_qed.getDraggingList()) {
            // Rejected when the cursor is over row 0 or no row, when no list owns the drag, or
            // when the drag began in this list, so a list never relates its columns to itself.
            e.rejectDrag();
        } else {
            e.acceptDrag(e.getDropAction());
        }
    }

    @Override
    public void autoscroll(Point p) {
        // Only autoscroll if the drag did not start in this list
        if (m_qed.getDraggingList() != this) {
            super.autoscroll(p);
        }
    }

    /**
     * Runs from the timer started in drop. Dropped column c is related to row index + c; for
     * example, three columns dropped on row 2 of a four-row list relate to rows 2 and 3, and the
     * third is skipped once index reaches getSize.
     */
    public void actionPerformed(ActionEvent e) {
        if (m_droppedCol == null || m_droppedIndex == -1) {
            return;
        }

        JdbcIdTransfer.JdbcIdVector colList = m_droppedCol;
        // The pending fields are cleared before the loop, so a later call with nothing new dropped
        // returns at the first check.
        m_droppedCol = null;
        int index = m_droppedIndex;
        m_droppedIndex = -1;

        int colSize = colList.size();
        for (int c = 0; c < colSize && index < m_model.getSize(); c++) {
            Identifier col = (Identifier) colList.elementAt(c);
            // The source column comes from the design state by identifier, and the destination
            // from the model row.
            final Column srcCol = m_qed.getState().getColumn(col);
            // Dropped columns beyond the last row of the model are not related.
            final Column destCol = (Column) m_model.getElementAt(index);
            // If the column types differ, confirm relationship
            if ((srcCol.getType() != destCol.getType())) {
                int answer = OptionPane.showConfirmDialog(m_qed,
                        m_qed.getRscString(Resources.rscJoinOnUnEqualTypes),
                        m_qed.getJBook().getApplicationName(),
                        0, 2);
                // Any answer other than 0 returns at once: relationships added for earlier columns
                // stay, but syncRelations and repaint are skipped.
                if (answer != 0) {
                    return;
                }
            }

            m_qed.getState().addRelationship(0, col, destCol.getIdentifier(), 0);
            index++;
        }
        // The display is refreshed once, after every dropped column has been handled.
        m_qed.syncRelations();
        m_qed.repaint();
    }

    /**
     * Pending drop handed from drop to actionPerformed; null and -1 mean nothing is pending.
     */
    private JdbcIdTransfer.JdbcIdVector m_droppedCol = null;
    private int m_droppedIndex = -1;

    @Override
    public void drop(DropTargetDropEvent e) {
        try {
            int index = this.locationToIndex(e.getLocation());
            // -1 comes from an empty list; unlike dragOver, row 0 is accepted here.
            if (index > -1) {
                Transferable t = e.getTransferable();
                if (t.isDataFlavorSupported(JdbcIdTransfer.kJdbcIdFlavor)) {
                    m_droppedCol = (JdbcIdTransfer.JdbcIdVector) t.getTransferData(JdbcIdTransfer.kJdbcIdFlavor);
                    m_droppedIndex = index;
                    e.getDropTargetContext().dropComplete(true);
                    // Handle the dropped columns after the drop has completed
                    Timer timer = new Timer(100, this);
                    // Non-repeating, so each accepted drop runs actionPerformed once, about 100 ms
                    // later on the event thread.
                    timer.setRepeats(false);
                    timer.start();
                } else {
                    // If a different transfer occurs onto the list, do not accept it
                    e.rejectDrop();
                }
            } else {
                e.rejectDrop();
            }
        } catch (IOException io) {
            // A failed read of the transfer data rejects the drop and leaves the pending fields
            // unchanged.
            e.rejectDrop();
        } catch (UnsupportedFlavorException ufe) {
            e.rejectDrop();
        }
    }

    private static class MouseListener extends MouseAdapter {

        private final QEColumnList columnList;

        private MouseListener(QEColumnList columnList) {
            this.columnList = columnList;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only double-clicks act; an F1Exception from addColumn is caught and ignored.
            if (e.getClickCount() == 2) {
                try {
                    int index = this.columnList.locationToIndex(e.getPoint());
                    Column col = (Column) this.columnList.m_model.getElementAt(index);
                    this.columnList.m_qed.addColumn(col);
                } catch (F1Exception fe) {
                }
            }
        }

    }

    private static class ColListRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

        private final QEColumnList columnList;

        private ColListRenderer(QEColumnList columnList) {
            this.columnList = columnList;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            String text;
            boolean isUnique = false;
            boolean isInQuery = false;
            if (value instanceof Column) {
                Column col = (Column) value;
                // Row 0's column also counts: a cell is drawn as in the query when its own column
                // or the row-0 column is in the query.
                Column shownCol = (Column) list.getModel().getElementAt(0);
                text = col.getName();
                isUnique = col.isUnique();
                isInQuery = this.columnList.m_qed.isInQuery(col) || this.columnList.m_qed.isInQuery(shownCol);
            } else {
                text = "";
            }
            super.getListCellRendererComponent(list, text, index, isSelected,
                    cellHasFocus);
            // In-query cells become italic, and also bold if unique; unique cells not in the query
            // become bold; all others keep the font set by super.
            if (isInQuery) {
                setFont(list.getFont().deriveFont((isInQuery ? Font.ITALIC : 0)
                        | (isUnique ? Font.BOLD : 0)));
            } else if (isUnique) {
                setFont(list.getFont().deriveFont(Font.BOLD));
            }
            return this;
        }
    }

}
