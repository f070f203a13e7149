package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Identifier;
import com.f1j.data.query.ESortType;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.JTextField;
import com.f1j.swing.tools.MenuResourceManager;
import com.f1j.swing.tools.Table;
import com.f1j.util.F1Exception;

import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

// A JTable that hooks up to the QEStateModel. Additionally you can drop Column/s
// on this table to insert them into the QE State. Also right click for menu.
//
class QEFieldTable extends Table implements DropTargetListener, KeyListener, QETableListener,QEStateModel.QEStateModelListener
{
    /**
     * These constants are indexes into m_sortEntries, whose three entries must stay in this order:
     * ascending, descending, none.
     */
    final static int kSORT_ASCENDING = 0;   // Needs to be kept in sync with String[] m_sortEntries
    final static int kSORT_DESCENDING = 1;  // ditto as above
    final static int kSORT_NONE = 2;        // ditto as above
	
    private final QEStateModel		    m_stateModel;
    private final QEDesignPanel	        m_qed;
    private final String[]			    m_sortEntries;		// Entries in the sort combobox renderer
    private final String[]              m_aggEntries;       // Entries in the aggregate combobox renderer  
    private final TableCellEditor	    m_checkEditor;		// the checkbox cell editor (for CanOutput)
    private final TableCellEditor	    m_aggEditor;		// aggregate combos
    private final TableCellEditor	    m_aggStringEditor;  // string aggregate combo editor
    private final TableCellEditor	    m_sortEditor;		// Column sort combo editor
    private final TableCellEditor       m_stringEditor;		// the EditBox cell editor
    private final TableCellRenderer     m_checkRenderer;	// the checkbox cell renderer (for CanOutput)
    private final TableCellRenderer     m_fieldRenderer;	// the fieldname cell renderer.
    private final DropTarget		    m_dropTarget;
    private final QEFieldListenerList   m_listeners = new QEFieldListenerList(this);
    private boolean                     m_autoAddNewColumns = true; // If true do auto add empty columns

    // Constructor --------------------------------------------------------------------------------
    //
    QEFieldTable(QEStateModel stateModel, QEDesignPanel qed)
    {
        super(stateModel.getTableModel());

        // Register this component as a table listener of the design panel
        m_qed = qed;
        m_qed.addTableListener(this);
        addFieldListener(qed);
        
        m_stateModel = stateModel;

        // Entries of the sort and aggregate combos.
        m_sortEntries = new String[]
                                  {
                                      m_qed.getRscString(Resources.rscSortAscending),
                                      m_qed.getRscString(Resources.rscSortDescending),
                                      m_qed.getRscString(Resources.rscSortNotSorted)
                                  };
        m_aggEntries = new String[] {
                                     m_qed.getRscString(1073741843),
                                     m_qed.getRscString(1073741844),
                                     m_qed.getRscString(1073741845),
                                     m_qed.getRscString(1073741846),
                                     m_qed.getRscString(1073741847),
                                     m_qed.getRscString(1073741848),
                                     m_qed.getRscString(1073741849)
        };
        
        // The translator and the table are registered after both entry arrays exist, because the
        // translator reads those arrays.
        m_stateModel.setTranslator(new TranseratorImpl()); // Set the QEStateModel translator
        m_stateModel.setTable(this);    // Allows the QEStateModel to call EditCellAt

        // Disable selection on the table, leaving cell editors consistent
        this.setColumnSelectionAllowed(false);
        this.setRowSelectionAllowed(false);
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Setup the cell editors for each row def.
        m_stringEditor = new StringEditor(this);
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBackground(Color.white);
        m_checkEditor = new DefaultCellEditor( checkBox );
        m_checkRenderer = new QECheckBoxCellRenderer( m_stateModel );
        m_fieldRenderer = new QEFieldNameRenderer(m_stateModel);
        m_sortEditor = new DefaultCellEditor(new QEComboEditor(m_sortEntries, this));
        m_aggEditor = new DefaultCellEditor(new QEComboEditor(m_aggEntries, this));
        // These five entries are a subset of m_aggEntries, so their indices here do not match the
        // aggregate type numbers. For example, position 1 in this combo is m_aggEntries[3].
        m_aggStringEditor = new DefaultCellEditor(new QEComboEditor(new String[] {
                m_aggEntries[0],
                m_aggEntries[3],
                m_aggEntries[4],
                m_aggEntries[5],
                m_aggEntries[6]}, this));

        m_dropTarget = new DropTarget(this,this);
        setDropTarget(m_dropTarget);
        getTableHeader().setDefaultRenderer(new QEFieldHeaderRenderer());		// sets what to paint for the field name headers .. ie 3} Column 3.
        getTableHeader().addMouseListener(new MouseListener(this));
        getTableHeader().addKeyListener(this);
        // The constructor starts editing the cell in row 1, column 0, so the first field cell is
        // active as soon as the table is shown.
        editCellAt(QEStateModel.FIELD_ROW, 0); // set the first edit cell
    }
    
    // Register a QEFieldListener for events received -----------------------------------------------
    private void addFieldListener(QEFieldListener listener)
    {
        m_listeners.addListener(listener);
    }

    // QETableListener Interface support.------------------------------------------------------------
    
    /* (non-Javadoc)
     * @see com.f1j.swing.ui.ss.report.QETableListener#onAddTable(com.f1j.data.jdbc.Table)
     */
    public void onAddTable(com.f1j.data.jdbc.Table table) {
    	checkForEditing();
    }

    /* (non-Javadoc)
     * @see com.f1j.swing.ui.ss.report.QETableListener#onDeleteTable(com.f1j.data.jdbc.Table)
     */
    public void onDeleteTable(com.f1j.data.jdbc.Table table) {
    	checkForEditing();
    }

    /**
     * If we are editing a cell in the first row, then re-initialise - as we
     * might need to update those criteria.
     * (The editor stays where it was).
     */
    private void checkForEditing() {
        if (isEditing()) {
            // Only an edit in row 1, the field row, is restarted after a table is added or
            // removed, because its combo lists the columns of the tables that are present.
            if ((editingRow == QEStateModel.FIELD_ROW)&&(editingColumn > -1)) {
                resetEditor();
            }
        }
    }
    
    /**
     * Stop editing and re-edit the same cell.
     */
    private void resetEditor() {
        if (isEditing()) {
            int activeRow = editingRow;
            int activeColumn = editingColumn;

            // Stopping the edit commits the value and fires a table update. With auto-add turned
            // off, onTableUpdate does not append another empty column when the committed cell is
            // in the last column. The flag is set back to true after the edit restarts.
            m_autoAddNewColumns = false;
            stopEditing();
            editCellAt(activeRow, activeColumn);
            // Restore auto adding of new columns
            m_autoAddNewColumns = true;
        }
    }
    
    // Other (non QETableListener) interface methods.------------------------------------------------
    
    // Methods for ---------------------------------------------------------------------------
    //
    @Override public TableCellEditor getCellEditor(int row, int col)
	{
    	TableCellEditor editor = null;

		// Pick the editor by the actual Table row for the row specified.
		switch (m_stateModel.getActualRow(row))
		{
			case QEStateModel.TABLE_ROW:
				editor = new DefaultCellEditor( new QEComboEditor(m_stateModel.getTableList(), this ));
				break;
			case QEStateModel.FIELD_ROW:
				QEComboEditor fieldCombo = new QEComboEditor(m_stateModel.getColumnList(convertColumnIndexToModel(col)), this);
				fieldCombo.setEditable(true);
				editor = new DefaultCellEditor(fieldCombo);
				break;
			case QEStateModel.TOTAL_ROW:
				// Columns that use string aggregates get the shorter combo, which holds only
				// entries 0, 3, 4, 5 and 6 of m_aggEntries.
				editor = m_stateModel.useStringAggregates(convertColumnIndexToModel(col)) ? m_aggStringEditor : m_aggEditor;
				break;
			case QEStateModel.SORT_ROW:
				editor = m_sortEditor;
				break;
			case QEStateModel.SHOW_ROW:
				editor = m_checkEditor;
				break;
			case QEStateModel.ALIAS_ROW:
				// Use the table's default editor
				editor = super.getCellEditor(row, col);	
				break;
			default:
				editor = m_stringEditor;
				break;
		}
		// Every DefaultCellEditor starts on a single click, including the shared editors and the
		// superclass default.
		if (editor instanceof DefaultCellEditor) {
			((DefaultCellEditor)editor).setClickCountToStart(1); // Change clickcount for table editor
		}
		return editor;
	}
    
    // Set the correct editor back to the QETable -----------------------------------------------
    //
    public void onInvalidValue(int row, int col )
    {
    	// This is outside mouse dispatch, so the cell is edited at once. Inside processMouseEvent
    	// the cell is only stored, and it is edited after the event has been handled.
    	if (!m_bNeedOverride) {
    		// Set the right Editor for the problem cell.
    		editCellAt(row,col);
    	}
    	else {
    		m_validateOverrideRow = row;
    		m_validateOverrideCol = col;
    	}
    }
    
    // Report this error to the users default handler
    //
    public void onError(QueryEditor.Error theError)
    {
        m_qed.getQueryEditor().getErrorHandler().handleError(theError);
    }

    // render each element on row, according to the value in this model for row, col.
    //
	@Override public TableCellRenderer getCellRenderer(int row, int col)
	{
		TableCellRenderer renderer;
		switch (m_stateModel.getActualRow(row))
		{
            case QEStateModel.FIELD_ROW:
			renderer = m_fieldRenderer; // Field name renderer
			break;
		case QEStateModel.SHOW_ROW:
			renderer = m_checkRenderer; // Checkbox renderer
			break;
		default:
			renderer = super.getCellRenderer(row, col); // any other table row, use the default renderer.
			break;
		}

	    return renderer;
	}
	
	public int getMenuColumn()
	{
		return m_menuColumn;
	}

	// Also accept drops on the scroll pane's viewport ---------------------------------------------------------------------------
	// 
	public void setScrollPane(JScrollPane scrollPane)
	{
		// A second drop target on the viewport accepts drops in the empty area beside the columns.
		// drop tells the two targets apart by the event source.
		m_outerDropTarget = new DropTarget(scrollPane.getViewport(), this);
	}

	// return the showTotals flag ---------------------------------------------------------------------------
	//
    public boolean isShowTotals()
	{
		return m_stateModel.isShowTotals(); 
	}
    
	// Set the value @ row,col ---------------------------------------------------------------------------
    // Translate.
	// 
	private void setTheValueAt(Object value, int row, int col)
	{
		m_stateModel.setValueAt(value, row, convertColumnIndexToModel(col));
	}
    
	// Get the value @ row,col ---------------------------------------------------------------------------
    // Translate.
	//
	private Object getTheValueAt(int row, int col)
	{
		return m_stateModel.getValueAt(row, convertColumnIndexToModel(col));
	}
    
	// add some columns to the table --------------------------------------------------------------------------
    // aka Column 3} "Table.Column"
	//
    private void addColumn(JdbcIdTransfer.JdbcIdVector tabCols) throws F1Exception
    {
    	// If stopping the current edit fails, none of the dropped columns are added.
    	if (stopEditing()) {
    		int numColumns = tabCols.size();
    		for (int c = 0; c < numColumns; c++)
    		{
    			Identifier id = tabCols.getIdentifier(c);
    			this.addColumn(id);
    		}
    	}
    	// else --------- last edit has failed, therefore dont add
    }
    
    /**
     * Add a specific column and start editing it.
     * 
     * @param id the column to add.
     * 
     * @throws F1Exception
     */
    public void addColumn(Identifier id) throws F1Exception {
    	//add a column, and activate the editor
    	if (stopEditing()) {
        	int newColumn = m_stateModel.addColumn(id);
        	// A negative index from the model means no column was added, so no editor is started.
        	if (newColumn>=0){
        	    editCellAt(QEStateModel.FIELD_ROW,newColumn);
        	}
    	}
    }
    
    //
    // add an empty column to the end of the table
    //
    private int addEmptyColumn() throws F1Exception
    {
	    return insertEmptyColumn(-1);
    }
    
    //
    // delete a column
    //
    public void deleteColumn(int col) throws F1Exception
    {
        // The view index is turned into a model index before anything uses it, so the table window
        // refresh and the delete both act on the same model column.
        int modelCol = convertColumnIndexToModel(col);
        m_qed.refreshTableWindow(m_stateModel.getTable(modelCol));
        m_stateModel.deleteColumn(modelCol);
        m_specialSelection = 0;        // Reset
        getTableHeader().repaint();
        m_listeners.fireFieldCountChanged(getColumnCount());
    }

    //
    // @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
    //
    public void dragEnter(DropTargetDragEvent dtde) {
    }
    //
    // @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
    //
    public void dragExit(DropTargetEvent dte) {
    }
    //
    // @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
    //
    public void dragOver(DropTargetDragEvent dtde) {
    }

    //
    // Handle Jdbc drop ---------------------------------------------------------------------
    // @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
    //
    public void drop(DropTargetDropEvent evt) {
        try {
            Transferable tr = evt.getTransferable();
            if (tr.isDataFlavorSupported(JdbcIdTransfer.kJdbcIdFlavor)) {
                JdbcIdTransfer.JdbcIdVector tabCols = (JdbcIdTransfer.JdbcIdVector)tr.getTransferData(JdbcIdTransfer.kJdbcIdFlavor);

                // The same listener serves two drop targets. A drop on the table inserts the
                // columns at the column under the pointer. A drop on the scroll pane viewport
                // appends them at the end.
                if (evt.getSource() == m_dropTarget) {
                    dropColumn(columnAtPoint(evt.getLocation()), tabCols);
            	    evt.getDropTargetContext().dropComplete(true);
                } else {
                    this.addColumn(tabCols);
            	    evt.getDropTargetContext().dropComplete(true);
                }
                return;
            }
            // A transfer that does not offer the JDBC identifier flavor is rejected. Any failure
            // while reading it or adding the columns also rejects the drop.
            evt.rejectDrop();
        } catch (F1Exception f) {
            evt.rejectDrop();
        } catch (IOException f) {
            evt.rejectDrop();
        } catch (UnsupportedFlavorException f) {
            evt.rejectDrop();
        }
    }
    
    // Insert the dropped columns at the drop column, or add them at the end
    //
    void dropColumn(int dropColumn,JdbcIdTransfer.JdbcIdVector tabCols) throws F1Exception {
        // If the current edit cannot be stopped, for example because of invalid criteria, nothing
        // is inserted. If the pointer is not over a column, columnAtPoint gives -1 and the columns
        // are appended instead.
        if (stopEditing()) { // stop editing and move columns
            if (dropColumn >=0) { // dropping on a column
                int numColumns = tabCols.size();
                for (int c = 0; c < numColumns; c++) {
                    // Column c goes to dropColumn + c, so the dropped fields keep their order. For
                    // example, three fields dropped on column 2 fill columns 2, 3 and 4. Each new
                    // column is then edited in turn, so the last one keeps the editor.
                    insertEmptyColumn(dropColumn+c);
                    
                    // Put the field name into the new column
                    setTheValueAt(m_stateModel.idToString(tabCols.getIdentifier(c)), QEStateModel.FIELD_ROW,dropColumn+c);
                    
                    // Start editing the field of the new column
                    this.editCellAt(QEStateModel.FIELD_ROW,dropColumn+c);
                }
                return;
            }
            this.addColumn(tabCols);
        }
    }

    //
    // @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
    //
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    // Set showTotals attribute -------------------------------------
    //
    boolean setShowTotals(boolean showOrHide)
	{
		// If the requested state already matches the model, the method returns true without
		// stopping the edit. Otherwise the edit must stop first, and an error from the model is
		// reported and gives false.
		boolean isOK = showOrHide == m_stateModel.isShowTotals();
        if (!isOK) {
            isOK = stopEditing();
            if (isOK) {
                try{
                    m_stateModel.setShowTotals(showOrHide);
                } catch (QEStateModel.QEStateModelException e) {
                    m_qed.getQueryEditor().getErrorHandler().handleError(e.getError());
                    isOK = false;
                }
            }
        }
		return isOK; //indicate ok to update
	}
    
    //
    // Insert a blank column at pos. (-1 is end of table)
    //
    private int insertEmptyColumn(int pos) throws F1Exception
    {
		stopEditing();
        int result = m_stateModel.insertEmptyColumn(pos);
        m_listeners.fireFieldCountChanged(getColumnCount());
        return result;
    }

    public void removeTable(com.f1j.data.jdbc.Table table) throws F1Exception {
        m_stateModel.removeTable(table);
        m_specialSelection = 0;        // Reset
        getTableHeader().repaint();
        m_listeners.fireFieldCountChanged(getColumnCount());
    }
    
    // Is the column used in the query
    //
    boolean isInQuery(Column col) {
        return m_stateModel.isInQuery(col);
    }
    
    public void tableChanged(javax.swing.event.TableModelEvent event) {
		try {
			// Only UPDATE events are passed on to the superclass. An F1Exception thrown while
			// handling the update also skips the super call.
			switch(event.getType()) {
			case TableModelEvent.UPDATE:
			    onTableUpdate(event);
				super.tableChanged(event);
				break;
			}
		} catch (F1Exception e) {
            // errors are ignored here.
		}
    }

    //
    // Process a Table Update. ie A User edit on a cell
    //
    private void onTableUpdate(javax.swing.event.TableModelEvent event) throws F1Exception {
        // Only updates that cover row 1, the field name row, matter here. If the last column gets
        // a non-empty name while auto-add is on, an empty column is appended, so the table always
        // ends with a blank column ready for the next field.
        int vCol = convertColumnIndexToView(event.getColumn());
        if (event.getFirstRow() <= QEStateModel.FIELD_ROW && QEStateModel.FIELD_ROW <= event.getLastRow()){
            m_qed.refreshTableWindow(m_stateModel.getTable(vCol));
            if ((vCol + 1) == this.getColumnCount()){     // If the last column
               if ((event.getFirstRow() <= QEStateModel.FIELD_ROW)
                       && (QEStateModel.FIELD_ROW <= event.getLastRow())) {
                   Object s = getTheValueAt(QEStateModel.FIELD_ROW,vCol);
                   // A null value, a non-String value or an empty string does not add a column.
                   // Auto-add is also skipped while resetEditor is re-editing a cell.
                   if ((s instanceof String)&&(m_autoAddNewColumns) && (((String)s).length() > 0)){
                       addEmptyColumn();   // Add column at end of table.    
                   }
               }
            }
        }
        
    }
    
    /**
     * When a mouse event is dispatched, the re-edit of an invalid cell is put off until the table
     * has finished with the event. During super.processMouseEvent, onInvalidValue only records the
     * cell while m_bNeedOverride is true. The recorded cell is then edited once super returns, so
     * the table's own click handling cannot move the editor away from it afterwards.
     */
    protected void processMouseEvent(MouseEvent theEvent ) {
        // Handle the right mouse button for our UI.
        if (theEvent.isPopupTrigger()) {
        	// The popup menu reads getMenuColumn while it is being built and shown, so the column
        	// is set first and reset to -1 afterwards.
        	m_menuColumn = columnAtPoint(theEvent.getPoint());
            new MenuResourceManager( m_qed.getJBook().getAdapter().getGroup(), m_qed.getResources()).createPopupMenu(m_qed, Resources.rscQueryEditorMenu, Resources.rscQEContextMenu)
                    .show(this,theEvent.getX(),theEvent.getY());
            m_menuColumn = -1;
        }
		// Defer any re-edit of an invalid cell until the mouse event has been processed
		m_validateOverrideRow = -1;
		m_validateOverrideCol = -1;

		m_bNeedOverride = true;
		super.processMouseEvent(theEvent);
		m_bNeedOverride = false;

		// Both values stay at -1 unless onInvalidValue ran during this event. Only then is the
		// problem cell edited again, and the record is cleared so a later event does not repeat
		// it.
		if (m_validateOverrideRow >= 0 && m_validateOverrideCol >= 0) {
			editCellAt(m_validateOverrideRow, m_validateOverrideCol);
			m_validateOverrideRow = -1;
			m_validateOverrideCol =-1;
		}

    }
	private int 			m_validateOverrideRow = -1;
	private int				m_validateOverrideCol = -1;
	private int				m_menuColumn = -1;
	private DropTarget		m_outerDropTarget = null;
	private boolean			m_bNeedOverride;

	
	// Stop the current edit.
	boolean set(){
		return stopEditing();
	}
	
	// Intercept keyboard events to delete any columns which may be selected
	// before the table passes on the events as navigation events
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Delete removes the header column chosen through the special selection, if there is one. The
	 * selection is cleared first, and failures are ignored.
	 */
	public void keyPressed(KeyEvent e) {
	    if (e.getKeyCode() == KeyEvent.VK_DELETE)
	    {
	        try{
	            int col = getSpecialCol();
	            if (col > -1) {
	                m_specialSelection = 0;        // Reset
	                deleteColumn(col);
    		    }
    		} catch (F1Exception ex) {}
    	}
	}
	public void keyReleased(KeyEvent e) {}

	//
	// Listen for mouse clicks on the headers ------------------------------------------------------------------
    //
	private static class MouseListener extends MouseAdapter{
		QEFieldTable fieldTable;
		int 		  m_mouseCol = -1;

		private MouseListener(QEFieldTable theTable) {
			fieldTable = theTable;
		}

		public void mousePressed(MouseEvent theEvent) {
			m_mouseCol = fieldTable.getTableHeader().columnAtPoint(theEvent.getPoint());
		}

		public void mouseReleased(MouseEvent theEvent) {
			JTableHeader header = fieldTable.getTableHeader();
			int newMouseCol = header.columnAtPoint(theEvent.getPoint());

			// A header click counts only when the press and the release fall on the same column.
			// Focus goes to the header so the Delete key reaches keyPressed, and the cell in row 1
			// of that column is selected.
			if (newMouseCol == m_mouseCol) {
				// This to ensure that the table keyboard events are handled by the table
				// rather than the header
				header.requestFocus();
				fieldTable.changeSelection(QEStateModel.FIELD_ROW,newMouseCol, false, false, (short)1);
				if (SwingUtilities.isRightMouseButton(theEvent)) {
					// m_menuColumn holds the column only while the popup is being shown. It goes
					// back to -1 afterwards, so getMenuColumn is -1 outside the menu.
					fieldTable.m_menuColumn = fieldTable.columnAtPoint(theEvent.getPoint());
					new MenuResourceManager( fieldTable.m_qed.getJBook().getAdapter().getGroup(), fieldTable.m_qed.getResources()).createPopupMenu(fieldTable.m_qed, Resources.rscQueryEditorMenu, Resources.rscQEContextMenu)
							.show(fieldTable,theEvent.getX(),theEvent.getY());
					fieldTable.m_menuColumn = -1;
				}
			}
			m_mouseCol = -1;
		}
	}

    //
    // String Editor Interface.
    //
	private static class StringEditor extends DefaultCellEditor{
		private QEFieldTable fieldTable;
		private String	     m_value;

		public StringEditor(QEFieldTable table) {
			super(new JTextField());
			fieldTable = table;
			setClickCountToStart(1);
		}

		/**
		 * Invalid criteria are reported and the editor stays open. Only text that passes
		 * validation is kept as the editor value.
		 */
		public boolean stopCellEditing(){
			String value = (String) super.getCellEditorValue();
			boolean success = false;
			if (fieldTable.m_stateModel.isValidCriteria(value)) {
				m_value = value;
				success = super.stopCellEditing();
			}
			else{
				fieldTable.m_qed.getQueryEditor().getErrorHandler().handleError(new QueryEditor.Error(QueryEditor.Error.ERROR_INVALID_PARAMETER, value));
			}
			return success;
		}

		public Component getTableCellEditorComponent(JTable  table, Object value, boolean  isSelected, int    row, int    column) {
			// The value is cleared each time editing starts, so getCellEditorValue gives null
			// until stopCellEditing accepts a value.
			m_value = null;
            ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
			return super.getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		public Object getCellEditorValue(){
			return m_value;
		}
	}

//	 ---------
    private class TranseratorImpl implements QEStateModel.Transerator {
		
		public String getAggregateString(int type) {
			int index;
			switch(type){
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			case 2:
				index = 2;
				break;
			case 3:
				index = 3;
				break;
			case 4:
				index = 4;
				break;
			case 5:
				index = 5;
				break;
			case 6:
				index = 6;
				break;
			// An unknown type falls back to the first aggregate entry.
			default:
				index = 0;
				break;
			}
			return m_aggEntries[index];
	    }

		public int getAggregateType(boolean stringAggregates, String aggregate) {
			int type = 0;
			// A type other than 0 is returned only when string aggregates are requested and the
			// text matches an entry. A null or unmatched string gives 0.
			if (stringAggregates && (aggregate != null)){
				if (aggregate.equals(m_aggEntries[0])){
					type = 0;
				}
				else if (aggregate.equals(m_aggEntries[1])){
					type = 1;
				}
				else if (aggregate.equals(m_aggEntries[2])){
					type = 2;
				}
				else if (aggregate.equals(m_aggEntries[3])){
					type = 3;
				}
				else if (aggregate.equals(m_aggEntries[4])){
					type = 4;
				}
				else if (aggregate.equals(m_aggEntries[5])){
					type = 5;
				}
				else if (aggregate.equals(m_aggEntries[6])){
					type = 6;
				}
			}
			return type;
		}

		public String getSortString(int order) {
			// The order must be 0 to 2. Any other value is outside m_sortEntries and throws.
			return m_sortEntries[order];
		}

		public ESortType getSortType(String sort) {
			// Any string other than the ascending or descending entry, including null, maps to
			// None.
			ESortType order = ESortType.None;
	        if (m_sortEntries[0].equals(sort))
	            order = ESortType.Ascending;
	        else if (m_sortEntries[1].equals(sort))
	            order = ESortType.Descending;
			return order;
		}
	}
}
