/*
 * Holds one client component in a hidden strip that registers itself with a DockingArea on
 * construction and passes ordering, position and default-location queries to that area. Callers
 * place the client with restoreClient and take it out with removeClient, and the strip can take
 * focus only while it is shown.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;
import com.f1j.util.Group;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * Docked toolbar window.
 */
public class DockedToolbarWindow extends AbstractDockedWindow
{
    private DockingArea  m_dockingArea;
    private boolean m_bTopSide;
    private Component m_client;

    public DockedToolbarWindow(Group group, Component client, DockingArea dockingArea, int nPosition)
    {
        super(nPosition);
        setLayout(new BorderLayout());
        m_client = client;
        m_dockingArea = dockingArea;
        m_bTopSide = dockingArea.getSide() == DockingArea.eSideTop;
        setVisible(false);
        JDKAdapter.getJDKAdapter().setFocusable(this, false);
        // Registration comes last, so the area receives a strip that already has its layout,
        // client reference and hidden state.
        dockingArea.dock(this);
    }

    void restoreClient()
    {
        // Swing's add detaches the client from any earlier parent, such as a floating window,
        // before placing it here.
        add(m_client);
    }

    void removeClient()
    {
        remove(m_client);
    }

    public void setVisible(boolean bAct)
    {
        super.setVisible(bAct);
        // Tying focusability to visibility keeps a hidden strip out of keyboard focus traversal.
        JDKAdapter.getJDKAdapter().setFocusable(this, bAct);
    }
    
    boolean canMoveUp()
    {
        return m_dockingArea.canMoveUp(this);
    }

    boolean canMoveDown()
    {
        return m_dockingArea.canMoveDown(this);        
    }

    void moveUp()
    {
        m_dockingArea.moveUp(this);
    }

    void moveDown()
    {
        m_dockingArea.moveDown(this);
    }

    int getPosition()
    {
        return m_dockingArea.getPosition(this);
    }

    int getDefaultX(int nWidth)
    {
        return m_dockingArea.getDefaultX(nWidth);
    }
    
    int getDefaultY(int nHeight)
    {
        return m_dockingArea.getDefaultY(nHeight);
    }
    
}
