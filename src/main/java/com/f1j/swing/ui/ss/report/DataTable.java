package com.f1j.swing.ui.ss.report;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

/**
 * A JTable with per-column custom editors, computed column widths and
 * optional edit validation.
 */
public class DataTable extends JTable implements KeyListener
{
/**
 * Constructs a data table
 */
public DataTable()
	{
	}

/**
 * Constructs a data table
 * 
 * @param model
 *            Data model
 * @param key
 *            Flag indicating to listen key events
 */
public DataTable( DataTableModel model, boolean key )
	{
	super( model );
	setDataModel( model, key );
	}

/**
 * Sets data model to this data table
 * 
 * @param model
 *            Data model
 * @param key
 *            Flag indicating to listen key events
 */
public void setDataModel( DataTableModel model, boolean key )
	{
	setModel( model );
	m_dataTableModel = model;
	// Every per-column array is sized to the model's column count at this call. Later column
	// indices past it throw, so a model whose column count changes needs setDataModel again.
	m_objEditors = new Object[ model.getColumnCount() ];
	m_deEditors = new DefaultCellEditor[ model.getColumnCount() ];
	m_iMinWidths = new int[ model.getColumnCount() ];
	m_iMaxWidths = new int[ model.getColumnCount() ];
	m_iPrefWidths = new int[ model.getColumnCount() ];
	m_iHeights = new int[ model.getColumnCount() ];
	for ( int iHeights = 0; iHeights < m_iHeights.length; iHeights++ )
		{
		// Default row height is 20. Widths start from the header text with a margin of 5.
		m_iHeights[ iHeights ] = 20;
		setColumnWidth( iHeights, null, 5 );
		}
	m_dataTableModel.setTable( this );

	if ( key )
		{
		addKeyListener( this );
		// Only child components present now get the key listener. Components added later are not
		// covered.
		for ( int index = 0; index < getComponentCount(); index++ )
			{
			Component comp = getComponent( index );
			comp.addKeyListener( this );
			}
		}
	}

/**
 * Sets scroll pane to this data table
 * 
 * @param pane
 *            Scroll pane
 */
public void setScrollPane( JScrollPane pane )
	{
	m_pne = pane;
	}

/**
 * Sets minimum width to the specified column
 * 
 * @param column
 *            Column
 * @param width
 *            Minimum width
 */
public void setMinWidth( int column, int width )
	{
	m_iMinWidths[ column ] = width;
	}

/**
 * Sets maximum width to the specified column
 * 
 * @param column
 *            Column
 * @param width
 *            Maximum width
 */
public void setMaxWidth( int column, int width )
	{
	m_iMaxWidths[ column ] = width;
	}

/**
 * Sets preferred width to the specified column
 * 
 * @param column
 *            Column
 * @param width
 *            Preferred width
 */
public void setPrefWidth( int column, int width )
	{
	m_iPrefWidths[ column ] = width;
	}

/**
 * Estimated total width: each set width plus 10, and each unset (zero or negative) entry counts as
 * 96. For example {50, 0} gives 60 + 96 = 156.
 */
private int sum( int[] data )
	{
	int sum = 0;
	for ( int iData = 0; iData < data.length; iData++ )
		{
		if ( data[ iData ] > 0 )
			{
			sum += 10 + data[ iData ];
			}
		else
			{
			sum += 96;
			}
		}
	return sum;
	}

/**
 * Starts at 0, so an empty or all-negative array gives 0.
 */
private int max( int[] data )
	{
	int max = 0;
	for ( int iData = 0; iData < data.length; iData++ )
		{
		if ( data[ iData ] > max )
			{
			max = data[ iData ];
			}
		}
	return max;
	}

private static boolean isWindowsLookAndFeel()
	{
	String s = UIManager.getLookAndFeel().getName();
	return s != null && s.equalsIgnoreCase( "windows" );
	}

/**
 * Extra pixels under the Windows look and feel: 2 for a combo editor, 1 for anything else.
 */
private int getExtra( Object obj )
	{
	if ( obj instanceof JComboBox )
		{
		return isWindowsLookAndFeel() ? 2 : 0;
		}
	else
		{
		return isWindowsLookAndFeel() ? 1 : 0;
		}
	}

/**
 * Tallest column height plus its extra, times the row count. For example heights {20, 24} with a
 * Windows combo in column 1 give 26 * 8 = 208.
 */
private int getTableHeight( int count )
	{
	int max = 0;
	for ( int index = 0; index < m_iHeights.length; index++ )
		{
		int height = m_iHeights[ index ] + getExtra( m_objEditors[ index ] );
		if ( height > max )
			{
			max = height;
			}
		}
	return max * count;
	}

private int getTableWidth( int width )
	{
	return Math.min( width, sum( m_iPrefWidths ) );
	}

/**
 * Sets column widths and some layout widths
 * 
 */
public void setWidths()
	{
	// Zero entries leave the column model's own limits untouched.
	for ( int i = 0; i < m_iMinWidths.length; i++ )
		{
		if ( m_iMinWidths[ i ] > 0 )
			{
			getColumnModel().getColumn( i ).setMinWidth( m_iMinWidths[ i ] );
			}
		}
	for ( int i = 0; i < m_iMaxWidths.length; i++ )
		{
		if ( m_iMaxWidths[ i ] > 0 )
			{
			getColumnModel().getColumn( i ).setMaxWidth( m_iMaxWidths[ i ] );
			}
		}
	for ( int i = 0; i < m_iPrefWidths.length; i++ )
		{
		if ( m_iPrefWidths[ i ] > 0 )
			{
			getColumnModel().getColumn( i ).setPreferredWidth( m_iPrefWidths[ i ] );
			}
		}

	getTableHeader().setReorderingAllowed( false );

	//Layout data table
	setRowHeight( max( m_iHeights ) );
	int height = getTableHeight( m_iVisibleRowCount );
	// The viewport is never wider than 500.
	int width = Math.min( 500, sum( m_iPrefWidths ) );
	// When the minimum widths add up past 500, auto-resize is turned off so columns keep their
	// minimums and scroll horizontally instead.
	if ( sum( m_iMinWidths ) > 500 )
		{
		setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		}
	setPreferredScrollableViewportSize( new Dimension( width, height ) );
	if ( m_pne != null )
		{
		// The scroll pane is kept 7 pixels taller than the viewport.
		m_pne.setPreferredSize( new Dimension( width, height + 7 ) );
		}
	}

private int m_iVisibleRowCount = 8;

/**
 * Sets number of visible rows
 * 
 * @param rows
 *            Number of visible rows
 */
public void setVisibleRowCount( int rows )
	{
	m_iVisibleRowCount = rows;
	setRowHeight( max( m_iHeights ) );
	int height = getTableHeight( m_iVisibleRowCount );
	// Only the height is recomputed. The current viewport width is kept.
	int width = getPreferredScrollableViewportSize().width;
	setPreferredScrollableViewportSize( new Dimension( width, height ) );
	if ( m_pne != null )
		{
		m_pne.setPreferredSize( new Dimension( width, height + 7 ) );
		}
	}

/**
 * Removes an editor from the specified column
 * 
 * @param column
 *            Column
 */
public void removeEditor( int column )
	{
	// Acts only when a custom editor is set. Height 0 stops the column from affecting row height.
	if ( m_objEditors[ column ] != null )
		{
		m_objEditors[ column ] = null;
		m_deEditors[ column ] = null;
		m_iHeights[ column ] = 0;
		}
	}

/**
 * Adds an editor to the specified column
 * 
 * @param obj
 *            Custom editor component, e.g. JLabel, JTextField, JComboBox
 * @param column
 *            Column
 */
public void addEditor( Object obj, int column )
	{
	// Clears the column first. Objects of any type not listed below leave it with no custom
	// editor.
	removeEditor( column );
	if ( obj instanceof JLabel )
		{
		m_objEditors[ column ] = obj;
		m_deEditors[ column ] = null;
		m_iHeights[ column ] = ( (JLabel)obj ).getPreferredSize().height;
		}
	else if ( obj instanceof JTextField )
		{
		m_objEditors[ column ] = obj;
		JTextField tex = (JTextField)obj;
		m_deEditors[ column ] = new DefaultCellEditor( tex );
		// Text fields start editing on a single click. Check boxes and combos keep the
		// DefaultCellEditor default.
		m_deEditors[ column ].setClickCountToStart( 1 );
		m_iHeights[ column ] = tex.getPreferredSize().height;
		}
	else if ( obj instanceof JCheckBox )
		{
		m_objEditors[ column ] = obj;
		JCheckBox che = (JCheckBox)obj;
		m_deEditors[ column ] = new DefaultCellEditor( che );
		m_iHeights[ column ] = che.getPreferredSize().height;
		}
	else if ( obj instanceof JComboBox )
		{
		m_objEditors[ column ] = obj;
		JComboBox cmb = (JComboBox)obj;
		if ( cmb.isEditable() )
			{
			// Editable combos use EditableComboBoxEditor, which returns the typed text.
			m_deEditors[ column ] = new EditableComboBoxEditor( this, cmb );
			}
		else
			{
			m_deEditors[ column ] = new DefaultCellEditor( cmb );
			}
		m_iHeights[ column ] = cmb.getPreferredSize().height;
		}
	else if ( obj == null )
		{
		m_objEditors[ column ] = null;
		m_deEditors[ column ] = null;
		}
	}

/**
 * Stops all the table editing
 * 
 * @return true if stopped successfully
 */
public boolean stopAllEditing()
	{
	// This is the only place the flag changes. After one call, editingStopped never advances the
	// editor again for this table.
	m_bMoveEditorOnStop = false;
	return stopEditing();
	}

/**
 * Stops the editing
 * 
 * @return true if stopped successfully
 */
public boolean stopEditing()
	{
	TableCellEditor ed = getCellEditor();
	// Having no active editor counts as success.
	return ed == null || ed.stopCellEditing();
	}

/**
 * Cancels the editing
 */
public void cancelEditing()
	{
	TableCellEditor ed = getCellEditor();
	if ( ed != null )
		{
		ed.cancelCellEditing();
		}
	}

/**
 * Sets column width
 * 
 * @param column
 *            Column
 * @param strings
 *            Strings
 * @param margin
 *            Margin
 * @param setMaxWidth
 *            Flag indicating to set maximum width
 */
public void setColumnWidth( int column, String[] strings, int margin, boolean setMaxWidth )
	{
	FontMetrics metrics = getFontMetrics( getFont() );
	// Header text width plus margin plus 10. For example a 40-pixel header with margin 5 gives 55,
	// which also becomes the minimum width.
	int width = metrics.stringWidth( getModel().getColumnName( column ) ) + margin + 10;
	setMinWidth( column, width );
	if ( strings != null )
		{
		for ( int index = 0; index < strings.length; index++ )
			{
			if ( strings[ index ] != null )
				{
				int length = metrics.stringWidth( strings[ index ] ) + margin + 10;
				if ( length > width )
					{
					width = length;
					}
				}
			}
		// The preferred width is the widest of the header and the strings. The maximum width is
		// pinned to it only when setMaxWidth is true.
		setPrefWidth( column, width );
		if ( setMaxWidth )
			{
			setMaxWidth( column, width );
			}
		}
	else
		{
		// Without strings, only the minimum and preferred widths are set.
		setPrefWidth( column, width );
		}
	}

/**
 * Sets column width
 * 
 * @param column
 *            Column
 * @param strings
 *            Strings
 * @param margin
 *            Margin
 */
public void setColumnWidth( int column, String[] strings, int margin )
	{
	setColumnWidth( column, strings, margin, true );
	}

/**
 * Get editor for the specified column
 * 
 * @param column
 *            Column
 */
public Object getEditor( int column )
	{
	return (Object)m_deEditors[ column ];
	}

/**
 * Returns the editor for a cell
 * 
 * @param row
 *            Row
 * @param column
 *            Column
 */
public TableCellEditor getCellEditor( int row, int column )
	{
	// Non-editable cells get no editor.
	if ( !getModel().isCellEditable( row, column ) )
		{
		return null;
		}
	if ( m_objEditors[ column ] != null )
		{
		if ( m_objEditors[ column ] instanceof TableComboBox )
			{
			TableComboBox combo = (TableComboBox)m_objEditors[ column ];
			// A TableComboBox is told its cell and preloaded with that cell's string before it is
			// returned.
			combo.setEditLocation( row, column );
			combo.setSelectedItem( ( (DataTableModel)getModel() ).getString( row, column ) );
			}
		return m_deEditors[ column ];
		}
	// Columns without a custom editor use JTable's default.
	return super.getCellEditor( row, column );
	}

/**
 * Returns value in the model cell
 * 
 * @param row
 *            Row
 * @param column
 *            Column
 */
public String getStringAt( int row, int column )
	{
	if ( m_dataTableModel != null )
		{
		// column is a view index and is converted to the model index.
		return m_dataTableModel.getString( row, convertColumnIndexToModel( column ) );
		}
	else
		{
		return "";
		}
	}

/**
 * Returns value in the model cell
 * 
 * @param row
 *            Row
 * @param column
 *            Column
 * @param view
 *            Flag selecting the model's getString instead of getStringAt
 */
public String getStringAt( int row, int column, boolean view )
	{
	if ( view )
		{
		return getStringAt( row, column );
		}
	else if ( m_dataTableModel != null )
		{
		return m_dataTableModel.getStringAt( row, convertColumnIndexToModel( column ) );
		}
	else
		{
		return "";
		}
	}

private int m_iRow = -1;
private int m_iCol = -1;
private boolean m_bJustGotIt = false;

/**
 * Handles editCellAt event
 */
public boolean editCellAt( int row, int column, EventObject obj )
	{
	// Cleared before super.editCellAt, which stops any current edit. The resulting editingStopped
	// then sees row -1 and does not advance.
	m_iRow = -1;
	m_iCol = -1;
	m_bJustGotIt = false;
	boolean ok = super.editCellAt( row, column, obj );
	if ( ok )
		{
		// Marks that editing has just begun. keyReleased consumes this flag.
		m_bJustGotIt = true;
		m_iRow = row;
		m_iCol = column;
		}
	return ok;
	}

/**
 * Removes editor
 */
public void removeEditor()
	{
	m_iCol = -1;
	m_iRow = -1;
	super.removeEditor();
	}

/**
 * Handles editingStopped event
 */
public void editingStopped( ChangeEvent ce )
	{
	// Captured and cleared before super.editingStopped, so the editCellAt call further down starts
	// from a clean state.
	int row = m_iRow;
	int column = m_iCol;
	m_iCol = -1;
	m_iRow = -1;

	m_bIsValid = true;

	int editRow = getEditingRow();
	int editCol = getEditingColumn();
	// Validators check the still-open editor's value. A rejection returns before
	// super.editingStopped, so the editor stays open and isLastEditValid() returns false.
	if ( m_validators != null && editRow >= 0 && editCol >= 0 )
		{
		for ( int index = 0; index < m_validators.length; index++ )
			{
			Object obj = getCellEditor().getCellEditorValue();
			if ( !m_validators[ index ].isValidEdit( editRow, editCol, obj ) )
				{
				m_bIsValid = false;
				return;
				}
			}
		}

	super.editingStopped( ce );

	if ( row < 0 || column < 0 || !m_bMoveEditorOnStop )
		{
		return;
		}

	// A filled cell moves on to the next column. An empty cell is reopened if it is editable.
	if ( ( (DataTableModel)getModel() ).getString( row, column ) != null )
		{
		column++;
		}

	int rows = getRowCount();
	int cols = getColumnCount();
	// Scans row by row for the next editable cell. It stops at the end of the table without
	// wrapping.
	while ( row < rows )
		{
		if ( column >= cols )
			{
			row++;
			column = 0;
			continue;
			}
		if ( isCellEditable( row, column ) )
			{
			editCellAt( row, column );
			break;
			}
		else
			{
			column++;
			}
		}
	}
private DataTableModel m_dataTableModel;
private Object[] m_objEditors;
private DefaultCellEditor[] m_deEditors;
private int[] m_iMinWidths;
private int[] m_iMaxWidths;
private int[] m_iPrefWidths;

private int[] m_iHeights;
private JScrollPane m_pne;
/**
 * Non-static inner class, so an instance needs an enclosing DataTable. The default accepts every
 * edit.
 */
public class EditingValidator
	{

	boolean isValidEdit(int row, int column, Object value )
		{
		return true;
		}
	}

private boolean m_bIsValid = true;

private EditingValidator[] m_validators = null;

/**
 * Sets validators
 * 
 * @param le
 *            EditingValidator list
 */
public void setValidators( EditingValidator[] le )
	{
	m_validators = le;
	}

private boolean m_bMoveEditorOnStop = true;

/**
 * Handles keyTyped event
 */
public void keyTyped( KeyEvent ke )
	{
	}

/**
 * Handles keyPressed event
 */
public void keyPressed( KeyEvent ke )
	{
	}

/**
 * Handles keyReleased event
 */
public void keyReleased( KeyEvent ke )
	{
	// Delete acts only on the key release right after an edit began. The last row is never
	// removed.
	if ( m_bJustGotIt && ke.getKeyCode() == KeyEvent.VK_DELETE )
		{
		if ( getSelectedRow() != getRowCount() - 1 )
			{
			( (DataTableModel)getModel() ).removeRow( getSelectedRow() );
			setWidths();
			}
		}
	// Cleared on every key release, so only the first key after editing begins can delete.
	m_bJustGotIt = false;
	}

/**
 * Returns true if last edit was valid
 * 
 * @return flag indicating valid editing
 */
public boolean isLastEditValid()
	{
	return m_bIsValid;
	}

/**
 * Adds combo box listeners
 * 
 * @param combo
 *            Combo box
 * @param parent
 *            Parent
 */
public static void addComboBoxListeners( JComboBox combo, Object parent )
	{
	// parent must implement ActionListener. For editable combos it must also implement
	// FocusListener and DocumentListener, or the cast throws ClassCastException.
	combo.addActionListener( (ActionListener)parent );
	if ( combo.isEditable() )
		{
		JTextField tex = com.f1j.swing.tools.Dialog.getJTextField( combo );
		if ( tex != null )
			{
			tex.setCursor( Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR ) );
			tex.addFocusListener( (FocusListener)parent );
			tex.getDocument().addDocumentListener( (DocumentListener)parent );
			}
		}
	}

/**
 * Creates table combo box
 * 
 * @param list
 *            String list
 * @param edit
 *            isEditable flag
 * @param parent
 *            Parent
 */
public static TableComboBox createTableComboBox( String[] list, boolean edit, Object parent )
	{
	TableComboBox combo = new TableComboBox( list, edit );
	addComboBoxListeners( combo, parent );

	return combo;
	}

/**
 * Creates table text field
 * 
 * @param parent
 *            Parent
 */
public static JTextField createTableTextField( Object parent )
	{
	JTextField text = new com.f1j.swing.tools.JTextField();
	// parent must implement both FocusListener and DocumentListener, or the cast throws.
	text.addFocusListener( (FocusListener)parent );
	text.getDocument().addDocumentListener( (DocumentListener)parent );
	return text;
	}

public static class EditableComboBoxEditor extends DefaultCellEditor
	{
	private final DataTable table;
	private JComboBox m_cmb;
	public EditableComboBoxEditor( final DataTable table, JComboBox comb )
		{
		super( comb );
		this.table = table;
		m_cmb = comb;
		}

	public Object getCellEditorValue()
		{
		String text = QueryEditor.getText( m_cmb );
		// Never returns null. Missing text becomes "".
		if ( text == null )
			text = "";
		return text;
		}
	}

}
