/*
 * Cells may hold plain values or an AbstractDataTableComboBoxModel: getComboBoxModel picks out the
 * latter, and the selection getters and setters act through it. Writes to such a cell change its
 * selection and keep the model in place. Typed getters convert other values: getString and isEmpty
 * pass text through StringHelpers.toNullIfPossible, getStringAt returns raw toString text, and
 * getBoolean falls back to false.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.InsertableTableModel;
import com.f1j.util.StringHelpers;

/**
 * Insertable table model whose cells may hold combo box models; editing such a
 * cell changes the selection of its combo box model instead of replacing it.
 */
public class DataTableModel extends InsertableTableModel {

  /**
   * Held only for callers through setTable and getTable; nothing else here reads it.
   */
  private DataTable m_table;
  /** Create a new DataTableModel
   * @param astrHeader array of strings for the columns
   */
  public DataTableModel(String[] astrHeader) {
    for ( int i = 0; i < astrHeader.length; i++ ) {
      // Columns are added by header name with no initial data.
      this.addColumn( astrHeader[i], ( Object[] )null );
    }
  }

  public void setTable( DataTable table ) {
    m_table = table;
  }

  public DataTable getTable() {
    return m_table;
  }

  public AbstractDataTableComboBoxModel getComboBoxModel( int rowIndex, int columnIndex ) {
    Object value = getValueAt( rowIndex, columnIndex );
    if ( value instanceof AbstractDataTableComboBoxModel  ) {
      return ( AbstractDataTableComboBoxModel )value;
    } else {
      return null;
    }
  }

  public int getSelectedIndex( int rowIndex, int columnIndex ) {
    // The cell must hold a combo box model, since getComboBoxModel returns null otherwise and the
    // call is made on that result directly.
    return getComboBoxModel( rowIndex, columnIndex ).getSelectedIndex();
  }

  public String getSelectedItem( int rowIndex, int columnIndex ) {
    Object obj = getComboBoxModel( rowIndex, columnIndex );
    return( StringHelpers.toNullIfPossible( obj.toString(), true ) );
  }

  public String getString( int rowIndex, int columnIndex ) {
    Object value = getValueAt( rowIndex, columnIndex );
    if ( value == null ) {
      return null;
    }
    // Unlike getStringAt, the text goes through toNullIfPossible, so this may return null even for
    // a non-null value; isEmpty depends on that.
    return StringHelpers.toNullIfPossible( value.toString(), true );
  }

  public String getStringAt( int rowIndex, int columnIndex ) {
    Object value = getValueAt( rowIndex, columnIndex );
    if ( value == null ) {
      return null;
    }
    return value.toString();
  }


  public boolean getBoolean( int rowIndex, int columnIndex ) {
    Object value = getValueAt ( rowIndex, columnIndex );
    if ( value == null ) {
      return false;
    } else if ( value != null && value instanceof Boolean ) {
      return( ( Boolean )value ).booleanValue();
    } else {
      return false;
    }
  }

  public void setSelectedItem( int rowIndex, int columnIndex, Object item ) {
    AbstractDataTableComboBoxModel model = getComboBoxModel( rowIndex, columnIndex );
    model.setSelectedItem( item );
  }

  public void setSelectedIndex( int rowIndex, int columnIndex, int index ) {
    AbstractDataTableComboBoxModel model = getComboBoxModel( rowIndex, columnIndex );
    model.setSelectedIndex( index );
  }

  public boolean isEmpty( int rowIndex, int columnIndex ) {
    String value = getString( rowIndex, columnIndex );
    if ( value == null ) {
      return true;
    }
    return false;
  }

  public void setValueAt( Object value, int rowIndex, int columnIndex ) {
    Object oldValue = getValueAt( rowIndex, columnIndex );
    // A combo cell keeps its model, and the new value only becomes its selected item.
    if ( oldValue instanceof AbstractDataTableComboBoxModel ) {
      AbstractDataTableComboBoxModel model = ( AbstractDataTableComboBoxModel )oldValue;
      model.setSelectedItem( value );
    } else {
      super.setValueAt( value, rowIndex, columnIndex );
    }
    // Fired on both branches, so listeners learn of selection changes that do not replace the
    // cell.
    fireTableRowsUpdated( rowIndex, rowIndex );
  }

  public Class getColumnClass( int columnIndex ) {
    Class colClass = null;
    // Only row 0 decides the class, so a Boolean there makes the whole column report Boolean.
    if ( getValueAt( 0, columnIndex ) instanceof Boolean ){
      colClass = Boolean.class;
    } else {
      colClass = super.getColumnClass( columnIndex );
    }
    return colClass;
  }
}
