/*
 * Holds the item list and the selected value for one table combo cell. The selection is kept as a
 * string, and its index is found by searching the items.
 */
package com.f1j.swing.ui.ss.report;

public class TableComboBoxModel extends AbstractDataTableComboBoxModel {
    private String m_strItems[];
    private String m_strValue;

    public TableComboBoxModel(String strItems[], String strValue){
        set(strItems, strValue);
        // set marks the model updated, so the constructor clears the flag afterwards.
        setUpdated(false);
    }

    public void set(String[] strItems, String strValue) {
        setUpdated(true);
        m_strItems = strItems;
        // A null value is stored as an empty string.
        m_strValue = (strValue == null) ? "" : strValue;
    }

    /**
     * Objects of any other type leave the selection unchanged.
     */
    public void setSelectedItem(Object anObject){
        if(anObject == null){
            m_strValue = "";
        }
        else if(anObject instanceof String){
            m_strValue = (String)anObject;
        }else if(anObject instanceof Number){
            int idx = ((Number)anObject).intValue();
            // An index outside the list gives null, not ""; index 3 with three items yields null.
            m_strValue = (idx >= 0 && idx < m_strItems.length ? m_strItems[idx] : null);
        }else if(anObject instanceof TableComboBoxModel){
            m_strValue = ((TableComboBoxModel)anObject).getSelectedItem();
        }
    }

    public String[] getItems(){
        return m_strItems;
    }

    public String getSelectedItem(){
        return m_strValue;
    }

    public int getSelectedIndex() {
        if(m_strValue != null && m_strItems != null){
            // With duplicate items, the first match gives the index.
            for(int i = 0; i < m_strItems.length; i++)
                if(m_strValue.equals(m_strItems[i]))
                    return i;
        }
        return -1;
    }

    public void setSelectedIndex(int idx) {
        m_strValue = m_strItems[idx];
    }

    public String toString() {
        return m_strValue;
    }
}
