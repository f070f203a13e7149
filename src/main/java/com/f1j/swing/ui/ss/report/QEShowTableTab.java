/*
 * Shows a list of table entries inside a bordered scroll list for the owning dialog. The dialog
 * receives the list's mouse events, reloads the entries, reads the current selection and removes
 * entries one at a time.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ScrollList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class QEShowTableTab extends JPanel {
    ScrollList m_scrollList = new ScrollList();
    
    QEShowTableTab(QEShowTableDlg owner) {
    	
        m_scrollList.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(6, 6, 7, 7),  // EmptyBorder(top, left, bottom, right)
                BorderFactory.createBevelBorder(1) // BevelBorder.LOWERED
            )
        );
    	// The owner is registered directly on the inner list, so it gets clicks on the entries
    	// themselves rather than on the surrounding scroll pane.
    	m_scrollList.getList().addMouseListener(owner);

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(256, 128));
        add(m_scrollList, BorderLayout.CENTER);
    }

	public void reloadTables(Vector tables) {
		// The model is cleared first, so a reload replaces the previous entries instead of
		// appending to them; new entries keep the vector's order.
		m_scrollList.getModel().clear();
        for (int i = 0; i < tables.size(); i++) {
        	m_scrollList.getModel().addElement(tables.elementAt(i));
        }
	}


    public Object[] getTablesToAdd() {
    	// The selection is read when this is called, so it reflects whatever the user has
    	// highlighted at that moment.
    	return m_scrollList.getList().getSelectedValues();
    }
    
    public void removeElement(Object obj){
    	m_scrollList.getModel().removeElement(obj);    	
    }
}
