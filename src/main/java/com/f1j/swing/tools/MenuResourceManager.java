package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.util.CharBuffer;
import com.f1j.util.Debug;
import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscConstants;
import com.f1j.util.RscMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

/**
 * This is a helper class to manage the resources of a single menu.
 * Using this class ensures that a menu is built in exactly the same way
 * across the entire application.
 */
public class MenuResourceManager implements RscConstants
{
            /**
             * The menu resource builder.
             */
    protected RscMenu m_rscMenu;

            /**
             * This is the F1Tools resource
             */
    protected Resources m_rscTools;

            /**
             * The application's resource.
             */
    protected RscBase m_rscImpl;

            /**
             * The accelerator for the current menu.
             */
    protected RscAccelerator m_accel;

            /**
             * Work buffer.
             */
    protected CharBuffer m_buf = new CharBuffer();

            /**
             * This ImageIcon is used if only some menu items have icons.
             * The menu items without icons are assigned this one.
             */
    protected ImageIcon m_blankIcon;

            /**
             * The owning group.
             */
    protected Group m_group;

            /**
             * Constructor
             * @param group the owning Group
             * @param rscImpl the implementation resource
             */
    public MenuResourceManager(Group group, RscBase rscImpl)
    {
        m_group = group;

        m_rscTools = Resources.lockAndGetResources(group);

        m_rscImpl = rscImpl;

        // The blank icon is drawn against the menu background colour and is given only to items
        // that lack an icon in a menu where some other item has one.
        m_blankIcon = new ImageIcon(RscImageFactory.getImage(
            m_rscTools,
            Resources.rscBlankIcon,
            SystemColor.menu));
    }

            /**
             * Create a JMenuBar based upon a resource description.
             *
             * @param listener command listener
             * @param parentID ID of the first menu in the menu bar, e.g.
             * RSC_MENU_SHEET.
             * @param childIndex The child index of the menu, e.g. 0 or 1
             * depending on whether the Sheet is in edit mode or not.
             * @param accelerator the menu accelerators
             * @param coloredBorders true to use the system control colors for the menu
             * @return a menu bar, never null
             */
    public JMenuBar createMenuBar(CommandListener listener, int parentID, int childIndex, RscAccelerator accelerator, boolean coloredBorders)
    {
        // This replaces the shared builder state, so menu creation on one manager must not be
        // interleaved; createMenu reads m_rscMenu and m_accel directly.
        m_rscMenu = m_rscImpl.getMenu(parentID, childIndex);  // The menu builder
        // A null accelerator is allowed; createMenu then leaves every item without a visible key
        // stroke.
        m_accel = accelerator;

        // Initialize the economical string copy mechanism used by the menu builder
        Debug.verify(m_rscMenu.init());

        // The menu bar is filled by the shared helper below with bPopup false, so its top-level
        // items never get resource icons.
        JMenuBar menuBar = new JMenuBar();

        // Colouring is applied here and again to each item and sub-menu inside createMenu; the bar
        // colour alone does not reach the items.
        if (coloredBorders)
        {
            menuBar.setBackground(SystemColor.control);
            menuBar.setForeground(SystemColor.controlText);
        }

        // Use a helper, since Menu and Popups can be either
        createMenu(menuBar, listener, false, coloredBorders);

        return menuBar;
    }

            /**
             * Create a DockableToolbar based upon a resource description.
             *
             * @param window parent window that owns the dockable dialog
             * @param listener command listener
             * @param parentID ID of the first menu in the menu bar, e.g.
             * RSC_MENU_SHEET.
             * @param childIndex The child index of the menu, e.g. 0 or 1
             * depending on whether the Sheet is in edit mode or not.
             * @param accelerator The menu accelerators
             * @param place The toolbar's placement
             * @return a DockableToolbar
             */
    public DockableToolbar createToolbar(Window window, DockingArea dockingArea, DockingArea dockingArea2, CommandListener listener, int parentID, int childIndex, RscAccelerator accelerator, ToolbarPlacement place)
    {
        // Get the menu bar that implements the toolbar
        JMenuBar mb = createMenuBar(
            listener,
            parentID,
            childIndex,
            accelerator,
            true);

        // Lay the menu bar out inside a JToolbar
        JToolBar jtb = new JToolBar(listener, parentID, true);
        // BorderLayout.CENTER lets the menu bar take the whole toolbar area.
        jtb.setLayout(new BorderLayout());
        jtb.add(mb, BorderLayout.CENTER);
        jtb.setVisible(true);

        // The toolbar draws the frame, so the menu bar's own border is turned off to avoid a
        // double outline.
        mb.setBorderPainted(false);

        // Make a DockableToolbar
        DockableToolbar dtb = new DockableToolbar(
            m_group,
            window,
            dockingArea,
            dockingArea2,
            listener,
            m_rscImpl,
            jtb,
            place);

        // A closable docked toolbar could be dismissed with no way for this class to rebuild it.
        dtb.setClosable(false); // Once created it cannot be closed.

        return dtb;
    }

            /**
             * Create a JPopupMenu based upon a resource description.
             *
             * @param listener the command listner
             * @param parentID ID of the first menu in the menu bar, e.g.
             * RSC_MENU_SHEET.
             * @param childIndex The child index of the menu, e.g. 0 or 1
             * depending on whether the Sheet is in edit mode or not.
             * @return a popup menu
             */
    public JPopupMenu createPopupMenu(CommandListener listener, int parentID, int childIndex)
    {
        m_rscMenu = m_rscImpl.getMenu(parentID, childIndex);  // The menu builder
        // Clearing m_accel matters because the field may still hold the accelerator left by an
        // earlier createMenuBar call.
        m_accel = null; // Popups have no accelerators

        // Initialize the economical string copy mechanism used by the menu builder
        Debug.verify(m_rscMenu.init());

        JPopupMenu popupMenu = new JPopupMenu();
        // The popup keeps the listener so it can dispatch commands later.
        popupMenu.m_listener = listener;

        // Use a helper, since Menu and Popups can be either
        createMenu(popupMenu, listener, true, false);

        return popupMenu;
    }

            /**
             * Fill a Menu based on the current m_rscMenu.
             *
             * @param menu the new Menu
             * @param listener the command listener
             * @param bPopup special case flag
             * @param coloredBorders true to use the system control colors for the menu items
             */
    public void createMenu(Menu menu, CommandListener listener, boolean bPopup, boolean coloredBorders)
    {
        // Set true if at least one menu item contains an icon. All the menu
        // items without icons are then assigned a transparent icon.
        boolean bHasIcons = false;

        // An entry of type 0 ends the current menu
        while(m_rscMenu.next() && m_rscMenu.m_eType != 0) {
            // Decide what to do based on the menu item's type
            switch(m_rscMenu.m_eType) {
                // Separators never count toward bHasIcons and are never given the blank icon.
                case 4: // separator
                    menu.addSeparator(); // Note: cannot place icons on separators
                    break;

                // Only popups and sub-menus look up resource icons, because icon lookup depends on
                // bPopup.
                case 1: // menu item
                    // Get the accelerator if possible
                    KeyStroke accel = (m_accel == null) ? null : m_accel.getVisibleKeyStroke(m_rscMenu.m_nID);

                    // Get the icon if available
                    ImageIcon icon = (bPopup)
                        ? RscImageFactory.getImageIcon(m_rscImpl, m_rscMenu.m_nID, menu.getBackground())
                        : null;

                    // One icon anywhere in this menu level is enough to pad all other items with
                    // the blank icon at the end.
                    bHasIcons |= (icon != null); // Set flag to true if the icon is present, leave it false if it is not

                    // Create the menu item
                    int flags = m_rscMenu.m_nFlags;
                    RscMenu rscMenu = m_rscMenu;
                    javax.swing.JMenuItem menuItem;
                    // Flag 2 marks a radio item and is tested before flag 1, so an entry carrying
                    // both becomes a radio item.
                    if ((flags & 2) != 0) // radio item
                        menuItem = new JRadioButtonMenuItem(
                            listener,
                            m_rscMenu.m_nID,
                            0,
                            m_rscMenu.m_strText,
                            m_rscMenu.m_chMnemonic,
                            m_rscMenu.m_multiText,
                            accel,
                            icon);

                    else
                    {
                        int flags2 = m_rscMenu.m_nFlags;
                        RscMenu rscMenu2 = m_rscMenu;
                        // Flag 1 marks a check box item; with neither flag set a plain item is
                        // built.
                        if ((flags2 & 1) != 0) // check box item
                            menuItem = new JCheckBoxMenuItem(
                                listener,
                                m_rscMenu.m_nID,
                                0,
                                m_rscMenu.m_strText,
                                m_rscMenu.m_chMnemonic,
                                m_rscMenu.m_multiText,
                                accel,
                                icon);

                        else
                            menuItem = new JMenuItem(
                                listener,
                                m_rscMenu.m_nID,
                                0,
                                m_rscMenu.m_strText,
                                m_rscMenu.m_chMnemonic,
                                m_rscMenu.m_multiText,
                                accel,
                                icon);
                    }

                    // Per-item colouring is needed because items do not inherit the bar's
                    // background.
                    if(coloredBorders)
                    {
                        menuItem.setBackground(SystemColor.control);
                        menuItem.setForeground(SystemColor.controlText);
                    }

                    // Add the menu item to the menu
                    menu.addMenuItem(menuItem);
                    break;

                case 3: // list of items supplied by the listener
                    // The listener decides how many items this entry expands to; a count of zero
                    // or less adds nothing.
                    int nListCount = listener.getCommandListCount(m_rscMenu.m_nID);
                    for (int i = 0; i < nListCount; i++)
                    {
                        flags = m_rscMenu.m_nFlags;
                        rscMenu = m_rscMenu;
                        // Listener-supplied items share the resource ID and are told apart by
                        // index i; their text and mnemonic are left empty for the listener to fill
                        // in updateCommandUI. No check box variant exists here.
                        if ((flags & 2) != 0)
                            menuItem = new JRadioButtonMenuItem(listener, m_rscMenu.m_nID, i, null, (char)0, null, null, null);

                        else
                            menuItem = new JMenuItem(listener, m_rscMenu.m_nID, i, null, (char)0, null, null, null);

                        if (coloredBorders)
                        {
                            menuItem.setBackground(SystemColor.control);
                            menuItem.setForeground(SystemColor.controlText);
                        }

                        menu.addMenuItem(menuItem);
                    }
                    break;

                case 2: // sub-menu
                    // Create a sub-menu
                    JMenu subMenu = new JMenu();

                    // Sub-menus of a coloured bar are coloured, but their contents are built with
                    // coloredBorders false.
                    if(coloredBorders)
                    {
                        subMenu.setBackground(SystemColor.control);
                        subMenu.setForeground(SystemColor.controlText);
                    }

                    // The sub-menu carries the listener and ID so its contents can be updated by
                    // command ID.
                    subMenu.m_listener = listener;
                    subMenu.m_nID = m_rscMenu.m_nID;
                    subMenu.setText(m_rscMenu.m_strText);
                    subMenu.setMnemonic(m_rscMenu.m_chMnemonic);

                    // Get the icon if available
                    if (bPopup) {
                        // A null image means the resource has no icon for this ID.
                        Image image = RscImageFactory.getImage(
                            m_rscImpl,
                            m_rscMenu.m_nID,
                            subMenu.getBackground());

                        if (image != null) { // null means no icon is available
                            subMenu.setIcon(new ImageIcon(image));
                            // The sub-menu's own icon makes its siblings need the blank icon too.
                            bHasIcons = true; // This is what allows us to "fix up" the menu at the end...
                        }
                    }

                    // Recurse
                    createMenu(subMenu, listener, true, false);

                    // Add the sub-menu
                    menu.addMenu(subMenu);
                    break;
            }
        }

        // Only do the following if there are icons
        if (bHasIcons) {
            // Ensure all menu items have icons (since some have icons)
            for (int i = menu.getItemCount(); --i >= 0; ) {
                javax.swing.JMenuItem item = menu.getItem(i);
                // getItem returns null for entries such as separators, which are skipped.
                if (item != null && item.getIcon() == null) {
                    item.setIcon(m_blankIcon);
                }
            }
        }
    }

            /**
             *  Update UI of a menu. The listener is notified before and after
             *  the update, and is asked to update the text, mnemonic, enabled
             *  and visible state and icon of each menu item. Redundant
             *  separators are hidden afterwards.
             *
             * @param menu the menu that contains the menu items to be updated
             * @param listener the command listener
             */
    public static void updateCommandUI(Menu menu, CommandListener listener)
    {
        // notify listener
        if (listener != null)
            listener.beforeUpdateCommandUI(menu.getID());

        // get the dynamic accelerators
        RscAccelerator accel = (listener == null)
            ? null
            : listener.getDynamicAccelerators();

        // create an instance of the command UI
        CommandUI commandUI = (listener == null)
            ? null
            : new CommandUI();

        // Items are visited from last to first; each listener callback sees a fresh set of
        // defaults.
        for(int i = menu.getItemCount(); --i >= 0; ) {
            javax.swing.JMenuItem menuItem = menu.getItem(i);

            if (menuItem instanceof JMenuItem) {
                JMenuItem item = (JMenuItem)menuItem;

                // notify listener
                if (listener != null)
                {
                    // update visible, enabled and text according to the idle state
                    commandUI.m_nID        = item.m_nID;
                    commandUI.m_strText    = item.m_strDefaultText;
                    commandUI.m_chMnemonic = (char)item.getMnemonic();
                    commandUI.m_multiText  = item.m_multiText;
                    // Each item starts disabled and unchecked, so the listener must enable or
                    // check it explicitly.
                    commandUI.m_bEnabled   = false;
                    commandUI.m_bVisible   = true;
                    commandUI.m_icon       = item.getIcon();
                    commandUI.m_nIndex     = item.m_nIndex;
                    commandUI.m_bChecked   = false;
                    commandUI.m_background = item.getBackground();

                    // The listener may change any field of commandUI; the values it leaves are
                    // written back below.
                    listener.updateCommandUI(commandUI, item);

                    // set text, enabled, visible
                    item.setText(commandUI.m_strText);
                    item.setMnemonic(commandUI.m_chMnemonic);
                    item.setEnabled(commandUI.m_bEnabled);
                    item.setVisible(commandUI.m_bVisible);
                    item.setIcon(commandUI.m_icon);
                }

                KeyStroke accelerator = (accel == null)
                    ? null
                    : accel.getVisibleKeyStroke(item.m_nID);

                // A dynamic accelerator from the listener overrides the item's own; when none
                // exists the item's stored accelerator is restored.
                item.setAccelerator(accelerator == null
                    ? item.m_accel
                    : accelerator);
            }
            else if (menuItem instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem item = (JCheckBoxMenuItem)menuItem;

                // notify listener
                if (listener != null)
                {
                    // update visible, enabled and text according to the idle state
                    commandUI.m_nID        = item.m_nID;
                    commandUI.m_strText    = item.m_strDefaultText;
                    commandUI.m_chMnemonic = (char)item.getMnemonic();
                    commandUI.m_multiText  = item.m_multiText;
                    commandUI.m_bEnabled   = false;
                    commandUI.m_bVisible   = true;
                    commandUI.m_icon       = item.getIcon();
                    commandUI.m_nIndex     = item.m_nIndex;
                    commandUI.m_bChecked   = false;
                    commandUI.m_background = item.getBackground();

                    listener.updateCommandUI(commandUI, item);

                    // set text, enabled, visible
                    item.setText(commandUI.m_strText);
                    item.setMnemonic(commandUI.m_chMnemonic);
                    item.setEnabled(commandUI.m_bEnabled);
                    item.setVisible(commandUI.m_bVisible);
                    item.setIcon(commandUI.m_icon);
                    item.setState(commandUI.m_bChecked);
                }

                KeyStroke accelerator =
                    (accel == null) ? null : accel.getVisibleKeyStroke(item.m_nID);

                item.setAccelerator(accelerator == null ?
                    item.m_accel : accelerator);
            }
            else if (menuItem instanceof JRadioButtonMenuItem) {
                // A JRadioButtonMenuItem
                JRadioButtonMenuItem item = (JRadioButtonMenuItem)menuItem;

                // notify listener
                if (listener != null) {
                    // update visible, enabled and text according to the idle state
                    commandUI.m_nID        = item.m_nID;
                    commandUI.m_strText    = item.m_strDefaultText;
                    commandUI.m_chMnemonic = (char)item.getMnemonic();
                    commandUI.m_multiText  = item.m_multiText;
                    commandUI.m_bEnabled   = false;
                    commandUI.m_bVisible   = true;
                    commandUI.m_icon       = item.getIcon();
                    commandUI.m_nIndex     = item.m_nIndex;
                    commandUI.m_bChecked   = false;
                    commandUI.m_background = item.getBackground();

                    listener.updateCommandUI(commandUI, item);

                    // set text, enabled, visible
                    item.setText(commandUI.m_strText);
                    item.setMnemonic(commandUI.m_chMnemonic);
                    item.setEnabled(commandUI.m_bEnabled);
                    item.setVisible(commandUI.m_bVisible);
                    item.setIcon(commandUI.m_icon);
                    item.setSelected(commandUI.m_bChecked);
                }

                KeyStroke accelerator =
                    (accel == null) ? null : accel.getVisibleKeyStroke(item.m_nID);

                item.setAccelerator(accelerator == null ?
                    item.m_accel : accelerator);
            }
        }

        // hide leading and repeated separators
        {
            // Separators are hidden by shrinking their preferred size to zero rather than by
            // setVisible.
            int		nCount = menu.getMenuComponentCount();
            JComponent	pPrevComp = null;

            for (int i = 0; i < nCount; i++)
            {
                JComponent  pComp = (JComponent)menu.getMenuComponent(i);
                if (pComp instanceof JSeparator)
                {
                    // The first separator seen supplies the visible size for all menus, since the
                    // field is static; it must be read before any separator is shrunk.
                    if (m_VisibleSeparatorDimension == null)
                        m_VisibleSeparatorDimension = pComp.getPreferredSize();

                    // A separator at the top, or right after another visible separator, is hidden;
                    // hidden items do not update pPrevComp, so separators around hidden items
                    // collapse too.
                    if (pPrevComp == null || pPrevComp instanceof JSeparator)
                        pComp.setPreferredSize(m_HiddenSeparatorDimension);
                    else
                    {
                        pComp.setPreferredSize(m_VisibleSeparatorDimension);
                        pPrevComp = pComp;
                    }
                }
                else
                {
                    if (pComp.isVisible())
                        pPrevComp = pComp;
                }
            }

            // Hide unneeded last separator
            if (pPrevComp != null && pPrevComp instanceof JSeparator)
                pPrevComp.setPreferredSize(m_HiddenSeparatorDimension);
        }

        // notify listener
        if (listener != null)
            listener.afterUpdateCommandUI(menu.getID());
    }

    /**
     * Reset accelerator key of Menu
     * 
     * @param menu menu
     */
    static void resetCommandUI(Menu menu)
    {
        // Only items of this package's JMenuItem type lose their accelerator; check box and radio
        // items keep theirs.
        for(int i = menu.getItemCount(); --i >= 0; )
        {
            javax.swing.JMenuItem menuItem = menu.getItem(i);
            if (menuItem instanceof JMenuItem)
                ((JMenuItem)menuItem).setAccelerator(null);
        }
    }


    /**
     * The visible Separator Dimension.
     */
    private static Dimension m_VisibleSeparatorDimension = null;

    /**
     * The empty Separator Dimension.
     */
    private final static Dimension m_HiddenSeparatorDimension = new Dimension(0, 0);

} // End of MenuResourceManager
