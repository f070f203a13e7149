package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.common.JDKAdapter;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Dockable toolbar.
 */
public class DockableToolbar extends javax.swing.JPanel implements PropertyChangeListener
{
    private Group                   m_group;

    private java.awt.Window         m_owner;

    private CommandListener         m_listener;

    private JToolBar                m_toolbar;

    private int                     m_nID;

    private RscBase                 m_rscImpl;

    private ImageIcon               m_dockIcon;

    private ImageIcon               m_undockIcon;

    private ImageIcon               m_dockedMenuIcon;

    private ImageIcon               m_undockedMenuIcon;

    private String                  m_strDock;

    private String                  m_strUndock;

    private TitleBar                m_titleBar;

    private javax.swing.JPanel      m_titlePanel;

    private javax.swing.JButton     m_closeButton;

    private javax.swing.JButton     m_dockButton;

    private javax.swing.JButton     m_menuButton;

    private FloatingToolbarWindow   m_floatingWindow;

    private DockedToolbarWindow     m_topDockedWindow;

    private DockedToolbarWindow     m_bottomDockedWindow;

    private ActionListenerImpl      m_actionListener;

    private CommandListenerImpl     m_commandListener;

    private ToolbarPlacement        m_placement;

    private JPopupMenu              m_menu;

    private String                  m_strTitle;

    private boolean                 m_bClosable = true;

    /**
     * Creates a dockable toolbar.
     */
    public DockableToolbar(Group group, Window owner, DockingArea dockedLeftWindow, DockingArea dockedRightWindow, 
            CommandListener listener, RscBase rscImpl, JToolBar tb, ToolbarPlacement placement)
    {
        m_listener = listener;
        m_rscImpl = rscImpl;
        m_toolbar = tb;        
        m_nID = tb.m_nID;
        m_placement = placement;
        
        init(group, owner, dockedLeftWindow, dockedRightWindow, m_rscImpl.getString(m_nID));        
    }

    public void updateUIInfo()
    {
        m_toolbar.updateUIInfo();
        
        if (m_listener != null)
        {
            CommandUI UI = new CommandUI();

            UI.m_nID = m_nID;
            UI.m_strText = null;
            UI.m_chMnemonic = '\u0000';
            UI.m_multiText = null;
            UI.m_bEnabled = true;
            UI.m_bVisible = false;
            UI.m_icon = null;
            UI.m_nIndex = 0;
            UI.m_bChecked = false;
            UI.m_background = getBackground();

            m_listener.updateCommandUI(UI, this);

            if (UI.m_bVisible != isVisible())
            {
                setVisible(UI.m_bVisible);
            }
        }
    }

    private void init(Group group, Window owner, DockingArea dockedLeftWindow, DockingArea dockedRightWindow, String strTitle)
    {
        setLayout(new BorderLayout());

        m_group = group;
        m_owner = owner;
        m_strTitle = strTitle;

        Resources res = Resources.lockAndGetResources(m_group);

        m_dockIcon = RscImageFactory.getImageIcon(res, Resources.rscDockBtnIcon, SystemColor.control);
        m_undockIcon = RscImageFactory.getImageIcon(res, Resources.rscUndockBtnIcon, SystemColor.control);

        m_strDock = res.getString(Resources.rscDockTooltip);
        m_strUndock = res.getString(Resources.rscUndockTooltip);

        JDKAdapter.getJDKAdapter().addKeyboardFocusListener("focusOwner", this);
        
        m_titlePanel = new javax.swing.JPanel(new GridBagLayout());
        m_titlePanel.setBackground(SystemColor.inactiveCaption);
        m_titlePanel.setOpaque(true);

        m_titleBar = new TitleBar(this, "");
        m_titleBar.setForeground(SystemColor.inactiveCaptionText);
        m_titleBar.setBackground(SystemColor.activeCaption);
        m_titleBar.setOpaque(true);

        m_menuButton = new javax.swing.JButton(m_dockedMenuIcon);
        m_dockedMenuIcon = RscImageFactory.getImageIcon(res, Resources.rscMenuButtonArrow, SystemColor.control);
        m_undockedMenuIcon = RscImageFactory.getImageIcon(res, Resources.rscToolbarOptionsBtnIcon, SystemColor.control);
        
        m_menuButton.setToolTipText(res.getString(Resources.rscToolbarOptionsTooltip));
        JDKAdapter.getJDKAdapter().setFocusable(m_menuButton, false);
        m_menuButton.setMargin(new java.awt.Insets(0, 0, 0, 0));        
        Dimension dimTitlePreferredSize = m_menuButton.getPreferredSize();
        dimTitlePreferredSize.height = Math.max(dimTitlePreferredSize.height, m_titleBar.getPreferredSize().height);
        dimTitlePreferredSize.width = dimTitlePreferredSize.height - 1;
        m_menuButton.setPreferredSize(dimTitlePreferredSize);
        m_menuButton.setMinimumSize(dimTitlePreferredSize);
        m_menuButton.setMaximumSize(dimTitlePreferredSize);
        m_menuButton.setUI(new DockableSystemButtonUI());

        m_dockButton = new javax.swing.JButton(m_undockIcon);
        
        JDKAdapter.getJDKAdapter().setFocusable(m_dockButton, false);
        m_dockButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        dimTitlePreferredSize = m_dockButton.getPreferredSize();
        dimTitlePreferredSize.height = Math.max(dimTitlePreferredSize.height, m_titleBar.getPreferredSize().height);
        dimTitlePreferredSize.width = dimTitlePreferredSize.height - 1;
        m_dockButton.setPreferredSize(dimTitlePreferredSize);
        m_dockButton.setMinimumSize(dimTitlePreferredSize);
        m_dockButton.setMaximumSize(dimTitlePreferredSize);
        m_dockButton.setUI(new DockableSystemButtonUI());
        

        m_closeButton = new javax.swing.JButton(RscImageFactory.getImageIcon(res, Resources.rscCloseBtnIcon, SystemColor.control));
        
        m_closeButton.setToolTipText(res.getString(Resources.rscCloseTooltip));
        JDKAdapter.getJDKAdapter().setFocusable(m_closeButton, false);
        m_closeButton.setMargin(new java.awt.Insets(0, 0, 0, 0));        
        dimTitlePreferredSize = m_closeButton.getPreferredSize();
        dimTitlePreferredSize.height = Math.max(dimTitlePreferredSize.height, m_titleBar.getPreferredSize().height);
        dimTitlePreferredSize.width = dimTitlePreferredSize.height - 1;
        m_closeButton.setPreferredSize(dimTitlePreferredSize);
        m_closeButton.setMinimumSize(dimTitlePreferredSize);
        m_closeButton.setMaximumSize(dimTitlePreferredSize);
        m_closeButton.setUI(new DockableSystemButtonUI());
        
        javax.swing.JPanel southPanel = new javax.swing.JPanel(new BorderLayout());

        initLayout();

        createDockedWindows(dockedLeftWindow, dockedRightWindow);

        if (!m_placement.m_bDocked)
        {
            createFloatingWindow();
        }
        
        m_actionListener = new ActionListenerImpl();
        
        m_commandListener = new CommandListenerImpl();
        
        m_menu = new MenuResourceManager(m_group, Resources.lockAndGetResources(m_group)).createPopupMenu(m_commandListener, Resources.rscDockableToolbarMenu, Resources.rscDockableToolbarMenu);
        
        this.setVisible(false);
        
        if (m_placement.m_bDocked)
        {
            getDockedWindow().restoreClient();
            m_toolbar.setToolTipAbove(!isDockedTop());
        }
        else
        {
            getFloatingWindow().restoreClient();
        }
        
    }
    
    public void setClosable(boolean bClosable)
    {
        m_bClosable = bClosable;
        initLayout();
    }
    
    private void initLayout()
    {
        if (m_placement.m_bDocked)
        {
            initDockedLayout();
        }
        else
        {
            initFloatingLayout();
        }
        
    }

    private void initDockedLayout()
    {
        Resources res = Resources.lockAndGetResources(m_group);
        
        m_titlePanel.removeAll();
        m_titlePanel.setOpaque(false);        
        m_titlePanel.add(m_titleBar,
                        new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(1, 1, 1, 1), 6, 4));
                
        m_titleBar.setText("");
        m_titleBar.setOpaque(true);
        
        javax.swing.JPanel value = new javax.swing.JPanel(new BorderLayout());
        value.add(m_titlePanel, BorderLayout.WEST);

        removeAll();
        add(value, BorderLayout.WEST);
        add(m_toolbar, BorderLayout.CENTER);
        revalidate();
    }

    private void initFloatingLayout()
    {
        this.setLayout(new BorderLayout());
        
        Resources res = Resources.lockAndGetResources(m_group);

        m_titlePanel.removeAll();
        m_titlePanel.setOpaque(true);
        
        m_titlePanel.add(m_titleBar,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        
    
        m_titleBar.setText(m_strTitle);
        m_titleBar.setOpaque(false);
        
        m_titlePanel.add(m_menuButton,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(1, 1, 1, 1), 0, 0));
        
        m_menuButton.setIcon(m_undockedMenuIcon);
        
        Dimension dim = m_closeButton.getPreferredSize();
        m_menuButton.setPreferredSize(dim);
        m_menuButton.setMinimumSize(dim);
        m_menuButton.setMaximumSize(dim);

        m_titlePanel.add(m_dockButton,
                        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                                GridBagConstraints.EAST, GridBagConstraints.NONE,
                                new Insets(1, 1, 1, 1), 0, 0));
        
        if (m_bClosable)
        {
            m_titlePanel.add(m_closeButton,
                    new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.EAST, GridBagConstraints.NONE,
                            new Insets(1, 1, 1, 1), 0, 0));        
        }

        javax.swing.JPanel value = new javax.swing.JPanel(new BorderLayout());
        value.add(m_titlePanel, BorderLayout.NORTH);

        this.removeAll();        
        add(value, BorderLayout.NORTH);
        add(m_toolbar, BorderLayout.CENTER);
        this.revalidate();
    }

    protected int getPreferredX()
    {
        return m_placement.m_x;
    }

    protected int getPreferredY()
    {
        return m_placement.m_y;
    }

    private void checkPlacement()
    {
        if (m_placement.m_x < 0 || m_placement.m_y < 0)
        {
            m_placement.m_x = m_topDockedWindow.getDefaultX (this.getPreferredSize().width);
            m_placement.m_y = m_topDockedWindow.getDefaultY (this.getPreferredSize().height);

            this.getFloatingWindow().setLocation(m_placement.m_x, m_placement.m_y);
        }
    }

    protected boolean isDockedTop()
    {
        return m_placement.m_eDockedSide == DockingArea.eSideTop;
    }

    protected void dock(boolean bTopSide)
    {
        if (!isDocked())
        {
            getFloatingWindow().removeClient();
            destroyFloatingWindow();
            initDockedLayout();
            m_placement.m_eDockedSide = bTopSide ? DockingArea.eSideTop : DockingArea.eSideBottom;
            getDockedWindow().restoreClient();
            getDockedWindow().setVisible(true);
            m_toolbar.setToolTipAbove(!bTopSide);
        }
        else if (isDockedTop() != bTopSide)
        {
            getDockedWindow().removeClient();
            getDockedWindow().setVisible(false);
            m_placement.m_eDockedSide = bTopSide ? DockingArea.eSideTop : DockingArea.eSideBottom;
            getDockedWindow().restoreClient();
            getDockedWindow().setVisible(true);            
            m_toolbar.setToolTipAbove(!bTopSide);
        }
    }

    protected void undock()
    {
        if (isDocked())
        {
            if (getPreferredX() < 0 || getPreferredY() < 0)
            {
                Point pt = getLocationOnScreen();
                setPreferredLocation (pt.x - 3, pt.y - 3);
            }

            initFloatingLayout();
            getDockedWindow().removeClient();
            getDockedWindow().setVisible(false);            
            this.createFloatingWindow();
            this.getFloatingWindow().setVisible(true);            
            revalidate();
            m_toolbar.setToolTipAbove(false);
        }
    }

    protected void setPreferredLocation(int x, int y)
    {
        m_placement.m_x = x;
        m_placement.m_y = y;
    }

    public void paint(java.awt.Graphics g)
    {
        if (m_dockButton != null)
        {
            Icon icon = m_dockButton.getIcon();

            ImageIcon iconNew = (isDocked() ? m_undockIcon : m_dockIcon);

            if (icon != iconNew)
            {
                m_dockButton.setIcon(iconNew);
            }            

            if (m_dockButton.getToolTipText() != (isDocked() ? m_strUndock : m_strDock))
            {
                m_dockButton.setToolTipText(isDocked() ? m_strUndock : m_strDock);
            }            
        }

        super.paint(g);
    }

    public RscBase getResources()
    {
        return m_rscImpl;
    }

    private void createFloatingWindow()
    {
        m_floatingWindow = new FloatingToolbarWindow(m_group, m_owner, this);
        m_floatingWindow.setLocation(getPreferredX(), getPreferredY());
    }
    
    private void destroyFloatingWindow()
    {
        savePlacement();
        m_floatingWindow.dispose();
        m_floatingWindow = null;
    }

    public void savePlacement()
    {
        if (isVisible())
        {
            m_placement.m_nDockedPosition = getDockedWindow().getPosition();
            m_placement.m_bDocked = isDocked();

            if (!isDocked())
            {
                setPreferredLocation (getFloatingWindow().getX(), getFloatingWindow().getY());

                m_placement.m_cx = getFloatingWindow().getWidth();
                m_placement.m_cy = getFloatingWindow().getHeight();
            }
        }
    }

    private void createDockedWindows(DockingArea area1, DockingArea area2)
    {
        m_topDockedWindow = new DockedToolbarWindow(m_group, this, area1, m_placement.m_nDockedPosition);
        m_bottomDockedWindow = new DockedToolbarWindow(m_group, this, area2, m_placement.m_nDockedPosition);
    }

    private class CommandListenerImpl implements CommandListener
    {
        public int getCommandListCount(int nID)
        {
            return 0;
        }
        
        public void afterUpdateCommandUI(int nID)
        {
        }
        
        public void beforeUpdateCommandUI(int nID)
        {
        }

        public RscAccelerator getDynamicAccelerators()
        {
            return null;
        }
        
        public boolean onCommand(int nID, int nCode, java.awt.Component source)
        {
            boolean bResult = true;

            switch (nID)
            {
                case Resources.cmdDockTop:
                    dock(true);
                    break;

                case Resources.cmdDockBottom:
                    dock(false);
                    break;

                case Resources.cmdUndock:
                    undock();
                    break;

                case Resources.cmdClose:
                    if (m_listener == null)
                    {
                        onClose();
                    }
                    else
                    {
                        m_listener.onCommand(m_nID, 0, DockableToolbar.this);
                    }
                    
                    break;

                case Resources.cmdMoveUp:
                    getDockedWindow().moveUp();
                    break;

                case Resources.cmdMoveDown:
                    getDockedWindow().moveDown();
                    break;

                default:
                    bResult = false;
            }

            return bResult;
        }
        
        public boolean updateCommandUI(CommandUI ui, java.awt.Component source)
        {
            boolean bResult = true;

            switch (ui.m_nID)
            {
                case Resources.cmdUndock:
                    ui.m_bEnabled = true;
                    ui.m_bChecked = !isDocked();
                    break;

                case Resources.cmdClose:                 
                    ui.m_bEnabled = m_bClosable;                    
                    break;

                case Resources.cmdDockTop:
                    ui.m_bEnabled = true;
                    ui.m_bChecked = (isDocked() && isDockedTop());
                    break;

                case Resources.cmdDockBottom:
                    ui.m_bEnabled = true;
                    ui.m_bChecked = (isDocked() && (!isDockedTop()));
                    break;

                case Resources.cmdMoveUp:
                    ui.m_bEnabled = (isDocked() && getDockedWindow().canMoveUp());
                    break;

                case Resources.cmdMoveDown:
                    ui.m_bEnabled = (isDocked() && getDockedWindow().canMoveDown());
                    break;

                default:
                    bResult = false;
            }
            return bResult;
        } 
    }
    
    private class ActionListenerImpl implements ActionListener
    {
        ActionListenerImpl()
        {            
            m_closeButton.addActionListener(this);
            m_dockButton.addActionListener(this);
            m_menuButton.addActionListener(this);            
        }
        
        public void actionPerformed(ActionEvent evt)
        {
            if (evt.getSource() == m_closeButton)
            {
                if (m_listener == null)
                {
                    onClose();
                }
                else
                {
                    m_listener.onCommand(
                            m_nID,
                            0,
                            DockableToolbar.this);
                }
            }
            else if (evt.getSource() == m_dockButton)
            {                    
                toggleDockedState();
            }
            else if (evt.getSource() == m_menuButton)
            {
                m_menu.show(
                            DockableToolbar.this, 
                            m_menuButton.getX(), 
                            m_menuButton.getY() + m_menuButton.getHeight());
            }
        }        
    }

    protected void onClose()
    {
        setVisible(false);        
    }

    public JToolBar getToolBar()
    {
        return m_toolbar;
    }

    public FloatingToolbarWindow getFloatingWindow()
    {
        return m_floatingWindow;
    }

    public DockedToolbarWindow getDockedWindow()
    {
        return isDockedTop() ? m_topDockedWindow : m_bottomDockedWindow;
    }

    public boolean isDocked()
    {
        return m_floatingWindow == null;
    }

    public void setVisible(boolean bVisible)
    {
        if (bVisible != isVisible())
        {
            savePlacement();
            super.setVisible(bVisible);
        }

        if (isDocked())
        {
            if (bVisible != getDockedWindow().isVisible())
            {
                getDockedWindow().setVisible(bVisible);
            }
        }
        else
        {
            if (bVisible)
            {
                checkPlacement();
            }

            if (bVisible != getFloatingWindow().isVisible())
            {
                getFloatingWindow().setVisible(bVisible);
            }
        }       
        
    }

    public void propertyChange(PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals("focusOwner"))
        {
            if (!isDocked())
            {
                if(isAncestorOf((Component)event.getNewValue()))
                {
                    m_titleBar.setForeground(SystemColor.activeCaptionText);
                    m_titlePanel.setBackground(SystemColor.activeCaption);
                    focusGained();
                }
                else
                {
                    m_titleBar.setForeground(SystemColor.inactiveCaptionText);
                    m_titlePanel.setBackground(SystemColor.inactiveCaption);
                    focusLost();
                }

                getFloatingWindow().repaint();
            }
        }
    }

    protected void focusGained() { }

    protected void focusLost() { }
    
    public void toggleDockedState()
    {
        if (isDocked())
        {
            undock();
        }
        else
        {
            dock(isDockedTop());
        }
    }
    
    static class TitleBar extends javax.swing.JLabel
    {
        Point           m_windowLocation;

        int             m_nMouseX;

        int             m_nMouseY;

        boolean         m_bDragging;

        Cursor          m_cursor;

        private static final int kButtonsMask = InputEvent.BUTTON3_MASK |
                                                InputEvent.BUTTON1_MASK |
                                                InputEvent.BUTTON2_MASK;        
        
        private final DockableToolbar dockableToolbar;

        TitleBar(DockableToolbar dockableToolbar, String strText)
        {
            super (" " + strText + " ");

            this.dockableToolbar = dockableToolbar;
            
            m_cursor = new Cursor(Cursor.MOVE_CURSOR);
            setForeground(SystemColor.inactiveCaptionText);

            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
            setCursor(m_cursor);
            setVerticalAlignment(JLabel.CENTER);

            Font f = getFont();

            if (f != null)
            {
                setFont (f.deriveFont(java.awt.Font.BOLD));
            }
        }

        public void setText(String strText)
        {
            strText = (strText != null && strText.length() > 0 ? " " + strText + " " : strText);
            super.setText(strText);
        }

        public void paint(Graphics g)
        {
            if (dockableToolbar.isDocked())
            {
                int nLines = (getHeight() - 7) / 4;
                int nTop = (getHeight() - nLines * 4) / 2;                    

                for (int i = 0; i < nLines; i++)
                {
                    int nYPosition = nTop + i * 4;

                    g.setColor (SystemColor.controlLtHighlight);
                    g.fillRect (3, nYPosition + 1, 2, 2);

                    g.setColor (SystemColor.controlDkShadow);
                    g.fillRect (2, nYPosition, 2, 2);
                }
            }
            else
            {
                super.paint(g);
            }
        }

        protected void processMouseEvent(java.awt.event.MouseEvent e)
        {
            boolean pop = ((e.getModifiers() & kButtonsMask) == InputEvent.BUTTON3_MASK);
            boolean left = ((e.getModifiers() & kButtonsMask) == InputEvent.BUTTON1_MASK);
            
            switch (e.getID())
            {
                case java.awt.event.MouseEvent.MOUSE_PRESSED:
                {
                    if (left)
                    {
                        m_bDragging = true;
                        m_nMouseX = e.getX();
                        m_nMouseY = e.getY();

                        if (dockableToolbar.isDocked())
                        {
                            dockableToolbar.savePlacement();

                            m_windowLocation = getLocationOnScreen();

                            m_windowLocation.x -= 3;
                            m_windowLocation.y -= 3;

                            // The event will be passed to the docked window
                            // translating to its client coordinates
                            // so we have to translate them back
                            Point pt = SwingUtilities.getWindowAncestor(TitleBar.this)
                                    .getLocation();
                            m_nMouseX -= pt.x;
                            m_nMouseY -= pt.y;
                        }
                        else
                        {
                            m_windowLocation = dockableToolbar.getFloatingWindow().getLocation();
                        }
                    }
                    else if(pop)
                    {
                        dockableToolbar.m_menu.show(e.getComponent(), e.getX(), e.getY());                        
                    }
                }
                break;
                
                case java.awt.event.MouseEvent.MOUSE_RELEASED:
                {
                    if (left)
                    {
                        m_bDragging = false;
                    }
                }
                break;
                
                case java.awt.event.MouseEvent.MOUSE_CLICKED:
                {
                    if (left && e.getClickCount() == 2)
                    {
                        dockableToolbar.toggleDockedState();
                    }
                }
                break;
            }
        }

        protected void processMouseMotionEvent(java.awt.event.MouseEvent e)
        {
            switch (e.getID())
            {
                case java.awt.event.MouseEvent.MOUSE_DRAGGED:
                {
                    if (m_bDragging)
                    {
                        int mouseX = e.getX();
                        int mouseY = e.getY();

                        if (dockableToolbar.isDocked())
                        {
                            // The event will be passed to the docked window
                            // translating to its client coordinates
                            // so we have to translate them back
                            Point pt = SwingUtilities.getWindowAncestor(TitleBar.this)
                                    .getLocation();
                            mouseX -= pt.x;
                            mouseY -= pt.y;

                            dockableToolbar.setPreferredLocation (m_windowLocation.x, m_windowLocation.y);
                            dockableToolbar.toggleDockedState();
                        }

                        if (mouseX != m_nMouseX || mouseY != m_nMouseY)
                        {
                            m_windowLocation.x += mouseX - m_nMouseX;
                            m_windowLocation.y += mouseY - m_nMouseY;
                            dockableToolbar.getFloatingWindow().setLocation(m_windowLocation);
                        }

                        setCursor(m_cursor);
                    }
                }
                break;
            }
        }
    }
}
