package com.f1j.swing.ui.ss.report;

import javax.swing.JComboBox;

/** The TableComboBox is primarily intended to be used by cell editors in JTables.
*/

public class TableComboBox extends JComboBox {

    public TableComboBox(String items[], boolean bEditable){
        this(items, bEditable, true);
    }

    public TableComboBox(String items[], boolean bEditable, boolean bTrimText){
        // Set before items are added so the flag is in place for any reads during construction.
        m_trimStrings = bTrimText;
        if(items != null){
            for(int i = 0; i < items.length; i++){
                addItem(items[i]);
            }
        }
        if(bEditable) setEditable(true);
    }

    public void setSelectedItem(Object item){
        // Model values are unwrapped to the plain string or id the combo items hold, so cell
        // values can be passed directly.
        if(item instanceof TableComboBoxModel){
            item = ((TableComboBoxModel)item).toString();
        }else if(item instanceof IdentifierComboBoxModel){
            item = ((IdentifierComboBoxModel)item).getSelectedId();
        }
        super.setSelectedItem(item);
    }

    /** This methods replaces all the items in the combobox
        with the String[] passed in, and set's the selected
        item to be the String passed in. If the specified
        String is null, the zeroeth item is selected in the
        combobox. */
    public void setItems(String[] items, String selectItem){
        this.removeAllItems();
        if(items != null){
            for(int i = 0; i < items.length; i++){
                addItem(items[i]);
            }
        }
        if(selectItem == null){
            // Selecting index 0 with no items throws, so a null selection needs a non-empty items
            // array.
            this.setSelectedIndex(0);
        }else{
            this.setSelectedItem(selectItem);
        }
    }

    /**
     * -1 means no edit location has been set.
     */
    private int m_iRow = -1;
    private int m_iCol = -1;

    public void setEditLocation(int rowIdx, int colIdx){
        m_iRow = rowIdx;
        m_iCol = colIdx;
    }

    public int getEditRow(){ return m_iRow; }

    public int getEditColumn(){ return m_iCol; }

    /** Variable to hold the trim string flag */
    private boolean m_trimStrings;

    /** return the trim string flag */
    public boolean getTrimStrings(){
        return m_trimStrings;
    }
}
