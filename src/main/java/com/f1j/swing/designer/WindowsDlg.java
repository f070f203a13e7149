/*
 * A dialog listing the titles of the designer's child frames in creation order. From it the user
 * can activate one frame or close the selected ones. Row i always maps to
 * getChildInCreationOrder(i), and init, set and closeClicked all rely on that mapping.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ScrollList;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;

class WindowsDlg extends Dialog {

    private ScrollList m_lstWindows;
    private JButton m_btnActivate;
    private JButton m_btnClose;

    WindowsDlg( Designer designer ) {
        super( designer, true, 1073741964 );
    }

    public void actionPerformed( ActionEvent e ) {
        if( e.getSource() == m_btnClose ) {
            closeClicked();
        }
        else if( e.getSource() == m_btnActivate ) {
            set();
        }
        else {
            super.actionPerformed( e );
        }
    }

    public void valueChanged( ListSelectionEvent e ) {
        // Activation needs exactly one selected row.
        m_btnActivate.setEnabled( m_lstWindows.getSelectedIndices().length == 1 );
    }

    protected void initLayout() {
        super.initLayout();

        m_lstWindows = getScrollList( Resources.ctlWindowsList );
        m_btnClose = getJButton( Resources.ctlClose );
        m_btnActivate = getJButton( Resources.ctlActivate );
    }

    public void init() {

        Vector list;

        list = new Vector( getDesigner().getChildCount() );

        for( int i = 0; i < getDesigner().getChildCount(); i++ ) {

            list.addElement( getDesigner().getChildInCreationOrder( i ).getTitle() );
        }

        m_lstWindows.setItems( list );
        // The first window starts out selected.
        m_lstWindows.setSelectedIndex( 0 );
    }

    public void set() {
        try {
            // Any exception from the lookup or activation is swallowed, and the dialog is disposed
            // either way.
            ChildFrame child = getDesigner().getChildInCreationOrder( m_lstWindows.getSelectedIndex() );

            // An iconified frame is restored before it is selected.
            if( child.isIcon() ) {
                child.setIcon( false );
            }

            if( !child.isSelected() ) {
                child.setSelected( true );
            }
        }
        catch( Throwable ex ) {
        }
        dispose();
    }

    private void closeClicked() {

        int[] indexes;
        ChildFrame[] frames;
        int n;

        indexes = m_lstWindows.getSelectedIndices();
        n = indexes.length;
        frames = new ChildFrame[n];

        // All frames are looked up before any is closed, so every lookup uses the indexes as they
        // were when the rows were selected.
        for( int nI = 0; nI < n; nI++ ) {
            frames[nI] = getDesigner().getChildInCreationOrder( indexes[nI] );
        }

        for( int nI = 0; nI < n; nI++ ) {
            // A close returning false stops the loop. Frames already closed have been removed from
            // the list, the rest stay open, and the dialog remains showing. Items are removed by
            // title.
            if( frames[nI].close() ) {
                m_lstWindows.removeItem( frames[nI].getTitle() );
            }
            else {
                return;
            }
        }
        dispose();
    }
}
