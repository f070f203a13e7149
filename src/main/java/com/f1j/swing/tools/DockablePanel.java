/*
 * A Swing panel with a title strip (a draggable label plus menu, dock and close buttons) above a
 * content pane. It is hosted either by one of two DockedWindow objects, for the left and right
 * DockingArea, or by a FloatingWindow. The docked state is encoded only by whether
 * m_floatingWindow is null, so dock and undock create or dispose that window and move the client
 * between hosts through removeClient and restoreClient. Geometry lives in the shared
 * ToolbarPlacement, which savePlacement refreshes and the preferred-size getters fill lazily.
 * Buttons, title-bar mouse gestures and the popup menu all funnel into dock, undock,
 * toggleDockedState or the close path, and keyboard focus changes recolour the title strip.
 */
package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;

public class DockablePanel extends javax.swing.JPanel
    implements java.beans.PropertyChangeListener {
    private javax.swing.JPanel m_contentPane;
    private com.f1j.util.Group m_group;
    private java.awt.Window m_owner;

    private DockedWindow m_leftDockedWindow;
    private DockedWindow m_rightDockedWindow;
    private FloatingWindow m_floatingWindow;

    private TitleBar m_titleBar;
    private javax.swing.JPanel m_titlePanel;
    private javax.swing.JButton m_menuButton;
    private javax.swing.JButton m_dockButton;
    private javax.swing.JButton m_closeButton;
    private JPopupMenu m_menu;

    private ToolbarPlacement m_placement;

    private ActionListenerImpl m_actionListener;
    private CommandListenerImpl m_commandListener;
    private CommandListener m_listener;
    private int m_nID;
    private com.f1j.util.RscBase m_rscImpl;

    public DockablePanel(com.f1j.util.Group group, java.awt.Window owner,
        DockingArea leftArea,
        DockingArea rightArea,
        CommandListener listener,
        com.f1j.util.RscBase rscImpl,
        int nID,
        ToolbarPlacement placement){
        super();
        m_contentPane = new javax.swing.JPanel();
        m_listener = listener;
        m_rscImpl = rscImpl;
        m_nID = nID;
        m_placement = placement;

        // The title is looked up by the panel's command ID, and the ID, resources and placement
        // must already be assigned because init reads m_placement when it decides whether to
        // float.
        String strTitle = m_rscImpl.getString(m_nID);
        init(group, owner, leftArea, rightArea, strTitle);        
	}

    private void init(com.f1j.util.Group group,
        java.awt.Window owner,
        DockingArea leftArea,
        DockingArea rightArea,
        String strTitle){
        setLayout(new java.awt.BorderLayout());
        m_group = group;
        m_owner = owner;
        com.f1j.stdgui.tools.Resources resources = 
            com.f1j.stdgui.tools.Resources.lockAndGetResources(group);
        m_dockIcon = com.f1j.swing.common.RscImageFactory.getImageIcon(resources, 
            com.f1j.stdgui.tools.Resources.rscDockBtnIcon, java.awt.SystemColor.control);
        m_undockIcon = com.f1j.swing.common.RscImageFactory.getImageIcon(resources, 
            com.f1j.stdgui.tools.Resources.rscUndockBtnIcon, java.awt.SystemColor.control);
        m_strDock = resources.getString(com.f1j.stdgui.tools.Resources.rscDockTooltip);
        m_strUndock = resources.getString(com.f1j.stdgui.tools.Resources.rscUndockTooltip);

        // track keyboard focus to highlight the title bar
        JDKAdapter.getJDKAdapter().addKeyboardFocusListener("focusOwner", this);

        m_titlePanel = new javax.swing.JPanel(new java.awt.GridBagLayout());
        m_titlePanel.setBackground(java.awt.SystemColor.inactiveCaption);
        m_titlePanel.setOpaque(true);

        m_titlePanel.add(m_titleBar = new TitleBar(this, strTitle), 
            new java.awt.GridBagConstraints(0, 0, 1, 1,
            1.0, 1.0, java.awt.GridBagConstraints.WEST,
            java.awt.GridBagConstraints.BOTH,
            new java.awt.Insets(0, 0, 0, 0), 0, 0));
        
        m_titlePanel.add(m_menuButton = new javax.swing.JButton(
            com.f1j.swing.common.RscImageFactory.getImageIcon(resources, 
                com.f1j.stdgui.tools.Resources.rscToolbarOptionsBtnIcon, 
                java.awt.SystemColor.control)), 
            new java.awt.GridBagConstraints(1, 0, 1, 1,
            0.0, 0.0, java.awt.GridBagConstraints.EAST,
            java.awt.GridBagConstraints.NONE,
            new java.awt.Insets(1, 1, 1, 1), 0, 0));
        m_menuButton.setToolTipText(
            resources.getString(com.f1j.stdgui.tools.Resources.rscToolbarOptionsTooltip));
        JDKAdapter.getJDKAdapter().setFocusable(m_menuButton, false);
        m_menuButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Each title button is made almost square: its height is at least the title label's
        // preferred height and its width is one less, so a 14-pixel button beside an 18-pixel
        // label becomes 17 by 18.
        java.awt.Dimension dimMenu = m_menuButton.getPreferredSize();
        dimMenu.height = Math.max(dimMenu.height, 
            m_titleBar.getPreferredSize().height);
        dimMenu.width = dimMenu.height - 1;
        // Pinning the minimum and maximum sizes to the preferred size keeps GridBagLayout from
        // stretching or shrinking the button.
        m_menuButton.setPreferredSize(dimMenu);
        m_menuButton.setMinimumSize(dimMenu);
        m_menuButton.setMaximumSize(dimMenu);
        m_menuButton.setUI(new DockableSystemButtonUI());

        // The button starts with the undock icon, but paint resets its icon and tooltip on every
        // repaint from the current docked state.
        m_titlePanel.add(m_dockButton = new javax.swing.JButton(m_undockIcon), 
            new java.awt.GridBagConstraints(2, 0, 1, 1,
            0.0, 0.0, java.awt.GridBagConstraints.EAST,
            java.awt.GridBagConstraints.NONE,
            new java.awt.Insets(1, 1, 1, 1), 0, 0));
        JDKAdapter.getJDKAdapter().setFocusable(m_dockButton, false);
        m_dockButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        java.awt.Dimension dimDock = m_dockButton.getPreferredSize();
        dimDock.height = Math.max(dimDock.height, 
            m_titleBar.getPreferredSize().height);
        dimDock.width = dimDock.height - 1;
        m_dockButton.setPreferredSize(dimDock);
        m_dockButton.setMinimumSize(dimDock);
        m_dockButton.setMaximumSize(dimDock);
        m_dockButton.setUI(new DockableSystemButtonUI());
        
        m_titlePanel.add(m_closeButton = new javax.swing.JButton(
            com.f1j.swing.common.RscImageFactory.getImageIcon(resources, 
                com.f1j.stdgui.tools.Resources.rscCloseBtnIcon, 
                java.awt.SystemColor.control)), 
            new java.awt.GridBagConstraints(3, 0, 1, 1,
            0.0, 0.0, java.awt.GridBagConstraints.EAST,
            java.awt.GridBagConstraints.NONE,
            new java.awt.Insets(1, 1, 1, 1), 0, 0));
        m_closeButton.setToolTipText(
            resources.getString(com.f1j.stdgui.tools.Resources.rscCloseTooltip));
        JDKAdapter.getJDKAdapter().setFocusable(m_closeButton, false);
        m_closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        java.awt.Dimension dimClose = m_closeButton.getPreferredSize();
        dimClose.height = Math.max(dimClose.height, 
            m_titleBar.getPreferredSize().height);
        dimClose.width = dimClose.height - 1;
        m_closeButton.setPreferredSize(dimClose);
        m_closeButton.setMinimumSize(dimClose);
        m_closeButton.setMaximumSize(dimClose);
        m_closeButton.setUI(new DockableSystemButtonUI());

        javax.swing.JPanel panel = 
            new javax.swing.JPanel(new java.awt.BorderLayout());
        panel.add(m_titlePanel, java.awt.BorderLayout.NORTH);
        panel.add(m_contentPane, java.awt.BorderLayout.CENTER);
        add(panel, java.awt.BorderLayout.NORTH);
        add(m_contentPane, java.awt.BorderLayout.CENTER);

        // Both docked hosts are always built; getDockedWindow picks one by the recorded side, even
        // while floating.
        createDockedWindows(leftArea, rightArea);

        // Creating the floating window here is what makes isDocked false from the start, since
        // isDocked only tests m_floatingWindow for null.
        if (!m_placement.m_bDocked) createFloatingWindow();

        // ActionListenerImpl registers itself on the three buttons in its constructor, so it must
        // be created after they exist.
        m_actionListener = new ActionListenerImpl();
        m_commandListener = new CommandListenerImpl();
        MenuResourceManager menuRsc = new MenuResourceManager(m_group, 
            com.f1j.stdgui.tools.Resources.lockAndGetResources(m_group));
        m_menu = menuRsc.createPopupMenu(m_commandListener, 
            com.f1j.stdgui.tools.Resources.rscDockableWindowMenu, 
            com.f1j.stdgui.tools.Resources.rscDockableWindowMenu);

        // Enabling component events routes every move, resize, show and hide through
        // processComponentEvent, which saves the placement.
        enableEvents(java.awt.AWTEvent.COMPONENT_EVENT_MASK);
        // Starts hidden; the panel is hidden first so no placement is saved before layout, then
        // setVisible hides the host window, which must exist by now.
        super.setVisible(false);
        setVisible(false);
        // The client is then placed into whichever host the placement names, still hidden.
        if(m_placement.m_bDocked) getDockedWindow().restoreClient();
        else getFloatingWindow().restoreClient();         
    }

    /**
     * A negative coordinate means no floating position has been recorded yet; checkPlacement and
     * undock test for this.
     */
    protected int getPreferredX(){return m_placement.m_x;}
    protected int getPreferredY(){return m_placement.m_y;}

    /**
     * Runs only when a floating panel is shown. If either coordinate is unset, the size comes from
     * getPreferredSize and the position from the right docked window's defaults, and the floating
     * window is moved there.
     */
    private void checkPlacement(){
        if(m_placement.m_x < 0 || m_placement.m_y < 0){
            java.awt.Dimension dim = getPreferredSize();
            m_placement.m_cx = dim.width;
            m_placement.m_cy = dim.height;
            m_placement.m_x = m_rightDockedWindow.getDefaultX(m_placement.m_cx);
            m_placement.m_y = m_rightDockedWindow.getDefaultY(m_placement.m_cy);
            getFloatingWindow().setLocation(m_placement.m_x, m_placement.m_y);
		}
	}
    /**
     * A zero or negative stored width is replaced by Swing's computed preferred width. It calls
     * super.getPreferredSize because this class's override calls back into this getter.
     */
    protected int getPreferredWidth(){
        if(m_placement.m_cx <= 0)
            m_placement.m_cx = super.getPreferredSize().width;
        return m_placement.m_cx;
	}
    protected int getPreferredHeight(){
        if(m_placement.m_cy <= 0)
            m_placement.m_cy = super.getPreferredSize().height;
        return m_placement.m_cy;
	}
    /**
     * Same lazy fill as getPreferredWidth, but for the width used while docked.
     */
    protected int getPreferredDockedWidth(){
        if(m_placement.m_cxDocked <= 0)
            m_placement.m_cxDocked = super.getPreferredSize().width;
        return m_placement.m_cxDocked;
	}
    protected boolean isDockedLeft(){
        // Only DockingArea.eSideLeft and eSideRight are written by dock.
        return m_placement.m_eDockedSide == DockingArea.eSideLeft;
	}

    /**
     * When floating, the floating window is destroyed (saving its geometry first), the new side is
     * recorded, and the client is restored into that side's docked window. When docked on the
     * other side, the client moves between the two docked windows. Docked on the requested side
     * does nothing. The side must be written before the following getDockedWindow call because
     * that call selects by side.
     */
    protected void dock(boolean bLeft){
        if(!isDocked()){
            getFloatingWindow().removeClient();
            destroyFloatingWindow();
            m_placement.m_eDockedSide = (short)(bLeft ? 2 : 3);
            getDockedWindow().restoreClient();
            getDockedWindow().setVisible(true);
		}
        else if(isDockedLeft() != bLeft){
            getDockedWindow().removeClient();
            getDockedWindow().setVisible(false);
            m_placement.m_eDockedSide = (short)(bLeft ? 2 : 3);
            getDockedWindow().restoreClient();
            getDockedWindow().setVisible(true);
		}
	}
    /**
     * If no floating position is recorded, the panel's current screen location, moved 3 pixels up
     * and left, becomes the floating origin. getLocationOnScreen needs the panel to be showing.
     * Creating the floating window switches isDocked to false.
     */
    protected void undock(){
        if(isDocked()){
            if(getPreferredX() < 0 || getPreferredY() < 0){
                java.awt.Point pt = getLocationOnScreen();
                setPreferredPlacement(pt.x - 3, pt.y - 3, 
                    getPreferredWidth(), getPreferredHeight());
            }
            getDockedWindow().removeClient();
            getDockedWindow().setVisible(false);
            createFloatingWindow();
            getFloatingWindow().setVisible(true);
        }
	}

    protected void setPreferredPlacement(int x, int y, int cx, int cy){
        m_placement.m_x = x;
        m_placement.m_y = y;
        m_placement.m_cx = cx;
        m_placement.m_cy = cy;
	}
    protected void setPreferredDockedWidth(int cx){m_placement.m_cxDocked = cx;}

    /**
     * Docked, the width is the stored docked width and the height comes from the layout; floating,
     * both come from the placement.
     */
    public java.awt.Dimension getPreferredSize(){
        if(isDocked())
            return new java.awt.Dimension(getPreferredDockedWidth(),
                super.getPreferredSize().height);
        else
            return new java.awt.Dimension(getPreferredWidth(), getPreferredHeight());
    }

    private javax.swing.ImageIcon m_dockIcon;
    private javax.swing.ImageIcon m_undockIcon;
    private String m_strDock;
    private String m_strUndock;
    /**
     * The dock button shows the action it performs: the undock icon and tooltip while docked, and
     * the dock ones while floating.
     */
    public void paint(java.awt.Graphics g){
        if(m_dockButton != null){
            m_dockButton.setIcon(isDocked() ? m_undockIcon : m_dockIcon);
            m_dockButton.setToolTipText(isDocked() ? m_strUndock : m_strDock);
        }
        super.paint(g);
    }

    public com.f1j.util.RscBase getResources(){
        return m_rscImpl;
    }

    /**
     * Assigning m_floatingWindow is what flips isDocked to false.
     */
    private void createFloatingWindow(){
        m_floatingWindow = new FloatingWindow(m_group, m_owner, this);
        m_floatingWindow.setLocation(getPreferredX(), getPreferredY());
	}
    /**
     * savePlacement has to run while m_floatingWindow is still set, so the floating bounds are
     * recorded as such before the window is dropped.
     */
    private void destroyFloatingWindow(){
        savePlacement();
        m_floatingWindow.dispose();
        m_floatingWindow = null;
	}

    /**
     * Only a visible panel is recorded, so the sizes of a hidden panel never overwrite the stored
     * geometry. The docked-window position is saved in both states; then the docked width, or the
     * full floating bounds, are stored.
     */
    public void savePlacement(){
        if(isVisible()){
            m_placement.m_bDocked = isDocked();
            m_placement.m_nDockedPosition = getDockedWindow().getPosition();
            if(isDocked()) setPreferredDockedWidth(getWidth());
            else
                setPreferredPlacement(getFloatingWindow().getX(),
                    getFloatingWindow().getY(), getWidth(), getHeight());
		}
	}

    private void createDockedWindows(DockingArea leftArea, 
        DockingArea rightArea){
        m_leftDockedWindow = new DockedWindow(m_group, this, leftArea);
        m_rightDockedWindow = new DockedWindow(m_group, this, rightArea);
	}

    public java.awt.Container getContentPane(){return m_contentPane;}
    public FloatingWindow getFloatingWindow(){return m_floatingWindow;}
    /**
     * While floating, this still returns the side last recorded, which toggleDockedState uses to
     * redock on that side.
     */
    public DockedWindow getDockedWindow(){
        return isDockedLeft() ? m_leftDockedWindow : m_rightDockedWindow;
    }

    public boolean isDocked(){return m_floatingWindow == null;}

    /**
     * The placement is saved before the visibility flips, so hiding records the last visible
     * geometry. The host window is then synced, and a floating panel first gets default geometry
     * if none is recorded.
     */
    public void setVisible(boolean bShow){
        if(bShow != isVisible()){
            savePlacement();
            super.setVisible(bShow);
		}
        if(isDocked()){
            if(bShow != getDockedWindow().isVisible())
                getDockedWindow().setVisible(bShow);
		}
        else{
            if(bShow) checkPlacement();
            if(bShow != getFloatingWindow().isVisible())
                getFloatingWindow().setVisible(bShow);
		}
	}

    /**
     * Default close action when no external CommandListener is supplied; subclasses may override
     * it.
     */
    protected void onClose(){
        setVisible(false);
	}

    /**
     * Title label, padded with a space on each side, that drags the panel, opens the popup menu on
     * a right press and toggles docking on a left double click.
     */
    static class TitleBar extends javax.swing.JLabel{
        java.awt.Point m_windowLocation;
        int m_nMouseX;
        int m_nMouseY;
        boolean m_bDragging;
        java.awt.Cursor m_cursor;

        /**
         * Masking the modifiers with all three button bits and comparing for equality means a flag
         * is true only when that button alone is involved; left and right pressed together set
         * neither.
         */
        private static final int kButtonsMask = java.awt.event.MouseEvent.BUTTON1_MASK 
            | java.awt.event.MouseEvent.BUTTON2_MASK 
            | java.awt.event.MouseEvent.BUTTON3_MASK;

        private final DockablePanel dockablePanel;
        TitleBar(DockablePanel dockablePanel, String strTitle){
            super(" " + strTitle + " ");
            this.dockablePanel = dockablePanel;
            m_cursor = new java.awt.Cursor(
                java.awt.Cursor.MOVE_CURSOR);
            setForeground(java.awt.SystemColor.inactiveCaptionText);
            enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK 
                | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
            setCursor(m_cursor);
            setVerticalAlignment(javax.swing.SwingConstants.CENTER);
            java.awt.Font font = getFont();
            if(font != null)
                setFont(font.deriveFont(java.awt.Font.BOLD));
        }
        protected void processMouseEvent(java.awt.event.MouseEvent me){
            boolean bButton1 = 
                (me.getModifiers() & kButtonsMask) 
                == java.awt.event.MouseEvent.BUTTON1_MASK;
            boolean bButton3 = 
                (me.getModifiers() & kButtonsMask) 
                == java.awt.event.MouseEvent.BUTTON3_MASK;
            switch(me.getID()){
                case java.awt.event.MouseEvent.MOUSE_PRESSED:
                    if(bButton1){
                        m_bDragging = true;
                        m_nMouseX = me.getX();
                        m_nMouseY = me.getY();
                        // Grabbing a docked panel prepares it to float. The grab X is scaled from
                        // the docked to the floating width (a grab at 40 in a 100-wide dock with a
                        // 200-wide float becomes 80), and the future window origin is the label's
                        // screen position less 3 pixels.
                        if(dockablePanel.isDocked()){
                            dockablePanel.savePlacement();
                            // scale the grab point from the docked to the floating width
                            if(dockablePanel.getPreferredWidth() > 0
                                && dockablePanel.getPreferredDockedWidth() > 0)
                                m_nMouseX 
                                    = dockablePanel.getPreferredWidth() * m_nMouseX 
                                    / dockablePanel.getPreferredDockedWidth();
                            m_windowLocation = getLocationOnScreen();
                            m_windowLocation.x -= 3;
                            m_windowLocation.y -= 3;
                            java.awt.Point pt =    
                                (javax.swing.SwingUtilities.getWindowAncestor(this)).getLocation();                            
                            // The grab offsets are taken relative to the ancestor window's
                            // location, matching the same subtraction in processMouseMotionEvent.
                            m_nMouseX -= pt.x;
                            m_nMouseY -= pt.y;
                        }
                        else{
                            m_windowLocation = 
                                dockablePanel.getFloatingWindow().getLocation();
                        }
                    }
                    else if(bButton3){
                        dockablePanel.m_menu.show(me.getComponent(), 
                            me.getX(), me.getY());
                    }
                    break;
                case java.awt.event.MouseEvent.MOUSE_RELEASED:
                    if(bButton1) m_bDragging = false;
                    break;
                case java.awt.event.MouseEvent.MOUSE_CLICKED:
                    // Only a left double click toggles; single clicks fall through.
                    if(bButton1 && me.getClickCount() == 2){
                        dockablePanel.toggleDockedState();
                    }
                    break;
		    }
	    }
        protected void processMouseMotionEvent(java.awt.event.MouseEvent me){
            switch(me.getID()){
                case java.awt.event.MouseEvent.MOUSE_DRAGGED:
                    // The first drag of a docked panel stores the prepared origin as the floating
                    // placement and toggles, which undocks and creates the floating window that is
                    // moved below. The window is then moved by the pointer's offset from the grab
                    // point, for example a grab at x 10 and a drag at x 25 moves it 15 pixels
                    // right. Because the label moves with the window, later events stay relative
                    // to the same grab point.
                    if(m_bDragging){
                        int x = me.getX();
                        int y = me.getY();
                        if(dockablePanel.isDocked()){
                            java.awt.Point pt =    
                                (javax.swing.SwingUtilities.getWindowAncestor(this)).getLocation();                            
                            x -= pt.x;
                            y -= pt.y;
                            dockablePanel.setPreferredPlacement(
                                m_windowLocation.x,
                                m_windowLocation.y,
                                dockablePanel.getPreferredWidth(),
                                dockablePanel.getPreferredHeight());
                            dockablePanel.toggleDockedState();
                        }
                        if(x != m_nMouseX || y != m_nMouseY){
                            m_windowLocation.x += x - m_nMouseX;
                            m_windowLocation.y += y - m_nMouseY;
                            dockablePanel.getFloatingWindow().
                                setLocation(m_windowLocation);
		                }
                        // Reapplies the move cursor during the drag.
                        setCursor(m_cursor);
		            }
                    break;
		    }
	    }
    }

    /**
     * Handles the three title buttons. Close defers to the external listener with the panel's own
     * ID and index 0, or hides the panel when there is none. The menu button opens the popup just
     * below itself, in panel coordinates.
     */
    private class ActionListenerImpl implements java.awt.event.ActionListener{
        ActionListenerImpl(){
            m_closeButton.addActionListener(this);
            m_dockButton.addActionListener(this);
            m_menuButton.addActionListener(this);
        }
        public void actionPerformed(java.awt.event.ActionEvent ae){
            if(ae.getSource() == m_closeButton){
                if(m_listener == null) onClose();
                else m_listener.onCommand(m_nID, 0, DockablePanel.this);
            }
            else if(ae.getSource() == m_dockButton){
                toggleDockedState();
            }
            else if(ae.getSource() == m_menuButton){
                m_menu.show(DockablePanel.this, 
                    m_menuButton.getX(), m_menuButton.getY() 
                    + m_menuButton.getHeight());
            }
        }
    }
    /**
     * Fired by the keyboard focus tracker. The title goes to active caption colours when the new
     * focus owner lies inside this panel and to inactive colours otherwise, then the host window
     * is repainted so the change shows.
     */
    public void propertyChange(java.beans.PropertyChangeEvent pce){
        if(pce.getPropertyName().equals("focusOwner")){
            if(isAncestorOf((java.awt.Component)pce.getNewValue())){
                m_titleBar.setForeground(java.awt.SystemColor.activeCaptionText);
                m_titlePanel.setBackground(java.awt.SystemColor.activeCaption);
                focusGained();
		    }
            else{
                m_titleBar.setForeground(java.awt.SystemColor.inactiveCaptionText);
                m_titlePanel.setBackground(java.awt.SystemColor.inactiveCaption);
                focusLost();
		    }
            if(isDocked()) getDockedWindow().repaint();
            else getFloatingWindow().repaint();
	    }
    }
    /**
     * Empty hooks called on focus changes; subclasses may override them.
     */
    protected void focusGained(){
	}
    protected void focusLost(){
	}

    /**
     * Serves the panel's own popup menu. onCommand and updateCommandUI return false for IDs they
     * do not know, so those commands count as unhandled.
     */
    private class CommandListenerImpl implements CommandListener{
        public void beforeUpdateCommandUI(int nID){
	    }
        public void afterUpdateCommandUI(int nID){
	    }
        public int getCommandListCount(int nID){return 0;}
        public RscAccelerator getDynamicAccelerators(){return null;}
        public boolean onCommand(int nID, int nIndex, java.awt.Component comp){
            boolean bRetVal = true;
            switch(nID){
                case com.f1j.stdgui.tools.Resources.cmdDockLeft:
                    dock(true);
                    break;
                case com.f1j.stdgui.tools.Resources.cmdDockRight:
                    dock(false);
                    break;
                case com.f1j.stdgui.tools.Resources.cmdUndock:
                    undock();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdMoveLeft:
                    getDockedWindow().moveLeft();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdMoveRight:
                    getDockedWindow().moveRight();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdClose:
                    if(m_listener == null) onClose();
                    else m_listener.onCommand(m_nID, 0, DockablePanel.this);
                    break;
	        default:
                    bRetVal = false;
                    break;
		}
            return bRetVal;
	    }
        public boolean updateCommandUI(CommandUI cmdUI, java.awt.Component comp){
            boolean bRetVal = true;
            switch(cmdUI.m_nID){
                case com.f1j.stdgui.tools.Resources.cmdDockLeft:
                    cmdUI.m_bEnabled = true;
                    cmdUI.m_bChecked = isDocked() && isDockedLeft();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdDockRight:
                    cmdUI.m_bEnabled = true;
                    cmdUI.m_bChecked = isDocked() && !isDockedLeft();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdUndock:
                    cmdUI.m_bEnabled = true;
                    cmdUI.m_bChecked = !isDocked();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdMoveLeft:
                    // Moving within the docked area is enabled only while docked and when the
                    // docked window allows it.
                    cmdUI.m_bEnabled = isDocked() && getDockedWindow().canMoveLeft();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdMoveRight:
                    cmdUI.m_bEnabled = isDocked() && getDockedWindow().canMoveRight();
                    break;
                case com.f1j.stdgui.tools.Resources.cmdClose:
                    cmdUI.m_bEnabled = true;
                    break;
	        default:
                    bRetVal = false;
                    break;
		}
            return bRetVal;
	    }
    }
    /**
     * Asks the external listener for the state of this panel's command, starting from visible
     * false, and shows or hides the panel to match. A listener that leaves m_bVisible unset
     * therefore hides the panel.
     */
    public void updateUIInfo(){
        if(m_listener != null){
            CommandUI cmdUI = new CommandUI();
            cmdUI.m_nID = m_nID;
            cmdUI.m_strText = null;
            cmdUI.m_multiText = null;
            cmdUI.m_chMnemonic = 0;
            cmdUI.m_bEnabled = true;
            cmdUI.m_bVisible = false;
            cmdUI.m_icon = null;
            cmdUI.m_nIndex = 0;
            cmdUI.m_bChecked = false;
            cmdUI.m_background = getBackground();
            m_listener.updateCommandUI(cmdUI, DockablePanel.this);
            if(cmdUI.m_bVisible != isVisible())
                setVisible(cmdUI.m_bVisible);
		}
	}

    /**
     * Redocking uses the side recorded before floating, so a double click returns the panel to
     * where it was.
     */
    public void toggleDockedState(){
        if(isDocked()) undock();
        else dock(isDockedLeft());
    }

    protected void processComponentEvent(java.awt.event.ComponentEvent ce){
        savePlacement();
    }
}
