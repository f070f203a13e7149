/*
 * Main frame of a desktop designer that hosts spreadsheet books, each in an internal child frame
 * on a desktop pane. The constructor reads the shared static preferences, binds to a Group whose
 * lock guards most work, and shows a splash image. The first paint queues this frame as a
 * Runnable, whose run builds the menus, toolbars, docking areas and desktop once, opens the
 * requested files, and later refreshes toolbar state whenever invalidateCommandUIInfo queues it
 * again. Commands, UI updates and accelerators go first to the CommandDesigner handler and then to
 * the selected child. Children are kept newest-first in a Vector and are also reached in the
 * desktop's own frame order. dispose closes every child before it saves placements and
 * preferences.
 */
package com.f1j.swing.designer;

import com.obvivio.util.Version;
import com.f1j.data.XMLOptions;
import com.f1j.ss.ReadResults;
import com.f1j.ss.WriteParams;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.JDKAdapter;
import com.f1j.swing.common.RepaintManager;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandListener;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.DialogTracker;
import com.f1j.swing.tools.DockableToolbar;
import com.f1j.swing.tools.DockingArea;
import com.f1j.swing.tools.JMenuBar;
import com.f1j.swing.tools.JToolBar;
import com.f1j.swing.tools.MenuResourceManager;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.RscAccelerator;
import com.f1j.swing.tools.ToolBarResourceManager;
import com.f1j.swing.tools.ToolbarPlacement;
import com.f1j.swing.ui.ss.report.DataManagerDlg;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Debug;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.JNIMethods;
import com.f1j.util.Locale;
import com.f1j.util.Message;
import com.f1j.util.MessageListener;
import com.f1j.util.Obj;
import com.f1j.util.StringHelpers;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

/**
*  A wysiwyg chart, report and spreadsheet designer.<br>
**/

public class Designer extends JFrame
implements CommandListener, MessageListener, ChangeListener, WindowListener, 
    FocusListener, KeyListener, ComponentListener, Preferences.Listener,
    PropertyChangeListener, Runnable
{
    //------------------------------------------
    // static data
    //------------------------------------------
    static final boolean s_bNewMDI = true;
        
    /**
     * Constructing one registers it with the default toolkit, so every mouse event dispatched
     * anywhere in the process is passed as text to the trace call.
     */
    private static class Spy extends Obj implements AWTEventListener
    {
        /**
         * Only mouse events are requested, so key, focus and motion events never reach
         * eventDispatched.
         */
        static final long kSpyEvents = AWTEvent.MOUSE_EVENT_MASK;

        Spy()
        {
            Toolkit.getDefaultToolkit().addAWTEventListener(this, kSpyEvents);
        }
        
        public void eventDispatched(AWTEvent ev)
        {
            com.obvivio.util.Debug.actrace(ev.toString());
        } 
    }

    static Spy s_spy = null;

    //------------------------------------------
    // main
    //------------------------------------------
    public static int m_iOptions;

    /**
     * Set for the whole of dispose, so updateAfterClose can skip queuing toolbar refreshes while
     * the children are closed one after another during shutdown.
     */
    private boolean m_bTryingToDispose;
    /**
     * Used only when the Windows look and feel and the child-maximized preference are both on: the
     * active child's book is lifted onto the frame's layered pane and these two fields remember
     * where it came from.
     */
    ChildFrame m_maximizedChild;
    JBook m_maximizedJBook;
  
    public static void main(String[] args) 
    {
        try {            
            // m_bIsApplication is set before readPreferences because the Preferences object is
            // built with that flag, and it is built only once for the process.
            Locale.setDefaultLocaleInfoFactory();
            // flag true indicating that this is the Designer application
            m_bIsApplication = true;
            // read preferences
            readPreferences();
            // The JVM default locale follows the preference locale only inside the try block.
            // newDesignerChildWindow only queues the work, so the window itself is built on the
            // event thread after finally has put the original locale back.
            java.util.Locale localeSave = java.util.Locale.getDefault();
            java.util.Locale.setDefault(Locale.getJavaLocale(m_preferences.getLocale()));
            try 
            {
                // A null designer makes the static setLookAndFeel switch only the UIManager,
                // because no window exists yet whose menus or choosers need refreshing.
                setLookAndFeel((Designer)null, m_preferences.getLookAndFeel());
                setAllDefaultFonts(m_preferences.getLocale());
                RepaintManager.setRepaintManager();
                newDesignerChildWindow((JBook)null, args);
            }
            finally {
                // restore original locale
                java.util.Locale.setDefault(localeSave);         
            }
        }
        catch (Throwable x) {
            // Any failure during startup ends main after a five second pause, and the error is not
            // reported.
            try { Thread.sleep(5000);
            } catch (Throwable x2) {
            }
        }
    }

    //------------------------------------------
    // static methods
    //------------------------------------------

    public static void newDesignerChildWindow(JBook jBook)
    {
        // default null for args because this creates
        // a designer child within a designer parent.
        // it is usually handed a live jBook.
        newDesignerChildWindow(jBook, null);
    }
    
    
    //------------------------------------------
    // constructor
    //------------------------------------------
    protected Designer(JBook jBook, String[] fileNames) 
    {
        // The constructor does only the early work: it binds the group, shows the frame and places
        // the splash. Menus, toolbars and the desktop are built later in create, which run
        // triggers after the first paint.
        JDKAdapter adapter = JDKAdapter.getJDKAdapter();
        
        // This does nothing when main has already read the preferences, because readPreferences
        // builds the static object only once.
        readPreferences();

        // Adopting the book's group makes the designer share that book's lock and settings.
        // Without a book, getGroup creates a new group on first use.
        if (jBook != null)
            m_group = jBook.getSSView().getGroup();

        Group g = getGroup();
        // The group lock is held for the whole setup and is released in finally even when a step
        // throws.
        g.getLock();
        try {
            // suppress protection msg in report preview
            com.f1j.ss.Preferences.Factory
                .getPreferences(g)
                .setReportPreviewProtected(true);

            // The book and file names are kept only until create has used them. afterCreate clears
            // both.
            m_tempJBook = jBook;
        
            m_tempFileNames = fileNames;
            g.m_bShowChartTips = m_preferences.isChartTips();
            
            m_rsc = Resources.getResources(g);
        
            // require a minimum JDK version
            if ((Version.getJDKVersion() & ~0xFF) < 0x01040000) {
                // The low byte of the runtime version is masked off before the comparison. On an
                // older runtime the resource message is shown, in a dialog because no child exists
                // yet, and the process exits with status 1.
                showMessage(getRscString(1073741824));
                System.exit(1);
            } 

            setIconImage(
                RscImageFactory.getImage
                    (m_rsc, 
                     Resources.rscMainIcon, 
                     RscImageFactory.standardBackground));
            // This frame becomes the preferences listener, so preferencesChanged queues a toolbar
            // refresh. dispose detaches it again.
            m_preferences.setListener(this);
            // The static reference lets killYourself reach the current window without holding an
            // instance.
            m_designer = this;
            JPanel contentPane = (JPanel) getContentPane();
            // A null layout lets the splash label be placed by absolute bounds. create replaces it
            // with a BorderLayout once the real UI is built.
            contentPane.setLayout(null);

            ImageIcon icon = null;

        
            // When m_iOptions holds 0xF1F1, no splash image is loaded, m_splash stays null and the
            // placement block below is skipped.
            if (m_iOptions != 0xF1F1) {
                icon = 
                    RscImageFactory.getImageIcon
                    (m_rsc,
                     Resources.rscSplash,
                     RscImageFactory.standardBackground);
            }

            if (icon != null) {
                m_splash = new JLabel(icon);
                m_splash.setOpaque(false);
            }

            setTitle(getApplicationName());
        
            // we block the close operation until the childs respond
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            // spin thru windowClosing()
            addWindowListener(this);
            // we resize desktop based on this event
            addComponentListener(this);
            // spin thru propertyChange() when the focus owner changes
            adapter.addKeyboardFocusListener("focusOwner", this);

            // addNotify creates the native peer so the bounds and extended state apply first.
            // setVisible must run before the splash block, because getLocationOnScreen requires
            // the content pane to be showing.
            addNotify();
            setBounds(m_preferences.getDesignerRect());
            validate();
        
            adapter.setExtendedState
                (this, m_preferences.getExtendedState());

            setVisible(true);

            validate();

            if (m_splash != null) {
                Dimension screenSize = getToolkit().getScreenSize();
                Point cloc = contentPane.getLocationOnScreen();
                Rectangle cbounds = contentPane.getBounds();
                int cx = cloc.x;
                int cy = cloc.y;
                int width = icon.getIconWidth();
                int height = icon.getIconHeight();
                // The icon is centred on the screen, then converted to content-pane coordinates by
                // subtracting the pane's screen origin. For example, a 1280-wide screen, a
                // 400-wide icon and a pane at x 100 give x = 440 - 100 = 340.
                int x = (screenSize.width - width) / 2 - cx;
                int y = (screenSize.height - height) / 2 - cy;

                // center the square on the screen
                if (cbounds.width - 32 < width) {
                    x = (cbounds.width - width) / 2;
                }
                // but snap it to the sides if aparent.
                else {
                    if (x + width > cbounds.width - 16) {
                        x = cbounds.width - 16 - width;
                    }
            
                    if (x < 16) {
                        x = 16;
                    }
                }

                // The same rule applies vertically: centre within the pane when it is too short,
                // otherwise keep a 16 pixel margin from the bottom and the top.
                if (cbounds.height - 32 < height) {
                    y = (cbounds.height - height) / 2;
                }
                else {
                    if (y + height > cbounds.height - 16) {
                        y = cbounds.height - 16 - height;
                    }

                    if (y < 16) {
                        y = 16;
                    }
                }

                // Bounds are set before the label is added, because the content pane has a null
                // layout and would never size it.
                m_splash.setBounds(x, y, width, height);
                m_splash.setVisible(true);
                contentPane.add(m_splash);
                validate();
            }
        }    
        finally {
            g.releaseLock();
        }

        // remember the bounds unless maximized or minimized
        if ((adapter.getExtendedState(this) & 6) == 0) {
            // Bits 2 and 4 of the extended state are the AWT horizontal and vertical maximize
            // flags. The bounds are stored in the preferences only when neither flag is set.
            m_preferences.setDesignerRect(getBounds());
        }
    }
    
    /**
     * Reads the name under the group lock. getGroup sets the name once from resources when it
     * creates the group.
     */
    public String getApplicationName()
    {
        Group g = getGroup();
            
        g.getLock();
        try { return g.getApplicationName(); }
        finally { g.releaseLock(); }
    }

    /**
     * Each paint before creation queues this Runnable, so several runs may be queued.
     * validateCreate lets create run only once.
     */
    public void paint(Graphics g)
    { 
        Group group = getGroup();
        
        group.getLock();
        try {
            super.paint(g);
            
            if (!m_bCreated)
               SwingUtilities.invokeLater(this);
        }
        finally {
            group.releaseLock();
        }
    }
    
    /**
     * dispose calls this after the list's placement has been saved.
     */
    protected void hidePivotFieldList()
    {
        m_pivotFieldList.setVisible(false);
    }

    //------------------------------------------
    // destructor
    //------------------------------------------
    public void dispose()
    {
        // Each pass closes the child at index 0 of the desktop's frame array. The loop relies on
        // each successful close shrinking getChildCount. If any close returns false, dispose
        // returns without saving anything or disposing the frame, and finally clears the flag.
        m_bTryingToDispose = true;
        try {
            while (getChildCount() > 0)
                if (!(getChildInLayeredOrder(0).close()))
                    return;

            // Window state and the chart-tips setting are copied into the preferences before they
            // are written.
            m_preferences.setExtendedState
                (JDKAdapter.getJDKAdapter().getExtendedState(this));
            
            m_preferences.setChartTips(getGroup().m_bShowChartTips);

            // Each placement is saved before the field list is hidden, so the stored placement
            // reflects the layout the user left.
            m_pivotFieldList.savePlacement();
            hidePivotFieldList();
            m_tbPivot.savePlacement();
            m_tbDrawing.savePlacement();
            m_tbFormat.savePlacement();
            m_tbStandard.savePlacement();

            m_preferences.write();

            // Failures while writing the dialog and data manager settings are ignored, so shutdown
            // continues.
            try {
                com.f1j.swing.ui.ss.report.DataManagerDlg.writePreferences();
                com.f1j.swing.tools.Dialog.storeProperties();
            }
            catch (F1Exception snap) {}
            catch (IOException snap) {}

            // Detaching the listener and clearing the static reference keeps later preference
            // changes and killYourself away from the disposed frame.
            m_preferences.setListener(null);
            m_designer = null;

            super.dispose();

            // Only the standalone application exits the VM. An embedding host keeps running after
            // the frame is disposed.
            if (m_bIsApplication) {
                System.exit(0);
            }
        }
        finally {
            m_bTryingToDispose = false;
        }
    }

    /**
     * Any previously lifted book is returned to its frame first. Then the selected child's book is
     * placed on the frame's palette layer so it covers the desktop, and the frame title becomes
     * the application name, a dash, and the child title.
     */
    private void setMaximizedChild()
    {
        clearMaximizedChild();
        
        // With no selected child, nothing is lifted and both fields stay null.
        if ((m_maximizedChild = getChildActivated()) == null)
            m_maximizedJBook = null;

        else {
            m_maximizedJBook = m_maximizedChild.jBook();
            getLayeredPane().add(m_maximizedJBook, JLayeredPane.PALETTE_LAYER);
            updateTitle();
        }
    }

    private void updateTitle()
    {
        setTitle(getApplicationName() + " - " + m_maximizedChild.getTitle());
    }

    private void clearMaximizedChild()
    {
        // This reverses setMaximizedChild. The book goes back into its child's content pane only
        // if the child is still open, and the child is laid out again. The title reverts to the
        // bare application name.
        if (m_maximizedChild != null) {
            setTitle(getApplicationName());
            getLayeredPane().remove(m_maximizedJBook);

            if (!m_maximizedChild.isClosed()) {
                m_maximizedChild.getContentPane().add(m_maximizedJBook);
                m_maximizedChild.doLayout();
            }

            m_maximizedChild = null;
            m_maximizedJBook = null;
            m_desktop.repaint();
        }
    }

    /**
     * Besides the normal validation, this keeps the maximize emulation and the maximized internal
     * frames in step with the desktop. Any exception thrown in here is swallowed.
     */
    public void validate()
    {
        try {
            super.validate();

            int childCount;
            Rectangle deskBounds;
        
            // Before create has built the desktop there is nothing more to adjust.
            if (m_desktop == null) 
                return;
            
            // A change of active child moves the lifted book to the new child. A closed child
            // releases its book. A title mismatch, as reported by StringHelpers.equals, refreshes
            // the frame title.
            if (isWindowsLookAndFeel() && getPreferences().isChildMaximized()) {
                if (m_maximizedChild != getChildActivated())
                    setMaximizedChild();

                else if ((m_maximizedChild != null)) {
                    if (m_maximizedChild.isClosed()) {
                        clearMaximizedChild();
                    }
                    
                    else if (!StringHelpers.equals(getTitle(), m_maximizedChild.getTitle(), false, false, true))
                        updateTitle();
                }

                if (m_maximizedJBook != null) {
                    // The lifted book is sized to the desktop's parent, which is the wrapper panel
                    // built in createDesktop. It is only resized when its bounds differ, so no
                    // extra layout is triggered.
                    Rectangle bounds = m_desktop.getParent().getBounds();

                    if (!m_maximizedJBook.getBounds().equals(bounds))
                        m_maximizedJBook.setBounds(bounds);
                }
            }

            else
                clearMaximizedChild();

            childCount = getChildCount();
            deskBounds = m_desktop.getBounds();


            // One rectangle is reused for every child. Each showing, maximized child is forced to
            // exactly the desktop bounds, so it follows a resize of the desktop.
            Rectangle bounds = new Rectangle();

            for (int i = 0; i < childCount; ++i) {
                ChildFrame child = getChildInCreationOrder(i);
            
                if (child.isShowing()) {
                    if (child.isMaximum()) {
                        if (child.isMaximum()) {
                            child.getBounds(bounds);

                            if (!bounds.equals(deskBounds)) {
                                child.setBounds(deskBounds);
                            }
                        }
                    }
                }
            }

        }
        catch (Throwable e) {}
    }
    
    //------------------------------------------
    // Runnable methods
    //------------------------------------------
    public void run()
    {
        // The same Runnable serves first-time creation, queued by paint, and deferred toolbar
        // refreshes, queued by invalidateCommandUIInfo. Each step checks its own flag, so a run
        // with nothing pending does no work.
        Group g = getGroup();
        g.getLock();
        try {
            validateCreate();
            validateCommandUIInfo();
        }
        finally {
            g.releaseLock();
            // The repaint manager is resumed in finally, outside the lock, so painting restarts
            // even if create throws.
            validateRepaintManager();
        }
    }

    //------------------------------------------
    // public
    //------------------------------------------
    public JBook checkAndRead
        (String fileName, short type, boolean mayHaveSolvers)
    {
        return m_commandHandler.checkAndRead(fileName, type, mayHaveSolvers);
    }

    public static void killYourself()
    {
        // Each child is killed without the prompts that close would show, always the one at index
        // 0 of the desktop's frames. The loop relies on each kill removing that child. dispose
        // then finds no children left and goes straight on to saving.
        if (m_designer != null) {
            while (m_designer.getChildCount() > 0) {
                m_designer.getChildInLayeredOrder(0).killYourself();
            }

            m_designer.dispose();
        }
    }

    //------------------------------------------
    // data
    //------------------------------------------
    private Vector m_childFrames = new Vector();
    
    Resources m_rsc;
    FileHelper m_fileHelper;
    UndoManager m_undoManager;
    DialogTracker m_dlgTracker;
    RscAccelerator m_accel;
    RscAccelerator m_accelCell;
    RscAccelerator m_accelObj;
    JMenuBar m_menuBar;
    DockableToolbar m_tbMenu;
    JToolBar m_tbMDIWindow;
    DockableToolbar m_tbStandard;
    DockableToolbar m_tbFormat;
    DockableToolbar m_tbDrawing; 
    DockableToolbar m_tbPivot;
    PivotFieldList m_pivotFieldList;
    ImageIcon m_iconGeneralRDO;
    ImageIcon m_iconCurrencyRDO;
    /**
     * Null until create runs createDesktop. validate and FocusLater depend on that.
     */
    JDesktopPane m_desktop;
    /**
     * Cascade slot for the next child. It is incremented per placed child and reset to 0 when the
     * last child closes, so the next child starts at the top-left again.
     */
    int m_iChildNumber;
    // true when running as the standalone application
    static boolean m_bIsApplication;
    /**
     * The window currently alive. It is set in the constructor and cleared in dispose.
     */
    static Designer m_designer;
    private CommandDesigner m_commandHandler;
    /**
     * Shared by every Designer and by the static startup code. readPreferences creates it once.
     */
    private static Preferences m_preferences;
    /**
     * Pre-incremented by nextBookNumber, so the first number handed out is 1.
     */
    private int m_iBookNumber;
    private Group m_group;

    //------------------------------------------
    // child frame methods (Designer only)
    //------------------------------------------
    ChildFrame createChild
        (JBook jBook, ReadResults rr, WriteParams wp, String objectName)
    {
        // The child is shown and added to the desktop at once. Bounds, maximize state and
        // selection are applied only after creation, because the cascade at the end of create
        // arranges the children made during it.
        ChildFrame child = new ChildFrame(this, jBook, rr, wp, objectName);

        try {
            child.setVisible(true);
            m_desktop.add(child, JLayeredPane.DEFAULT_LAYER);
            if (m_bCreated) {
                setChildFrameBounds(child, m_iChildNumber++);
                child.setMaximum(m_preferences.isChildMaximized());
                child.setSelected(true);
                // order dependant!
                child.m_jBook.childIsActive();
            }
            // Front insertion keeps m_childFrames newest-first. update4Children then renumbers the
            // titles of any children showing the same book name.
            m_childFrames.insertElementAt(child, 0);
            update4Children(child, false);
        }
        catch (Throwable e) {}

        // Exceptions while placing the child are swallowed, and the child is still returned.
        return child;
    }

    int getChildCount()
    {
        return m_childFrames.size();
    }

    ChildFrame getChildActivated()
    {
        int childCount = getChildCount();
        
        // This returns the first selected child in newest-first order, or null when none is
        // selected or none exist.
        for (int i = 0; i < childCount; ++i) {
            ChildFrame child = getChildInCreationOrder(i);

            if (child.isSelected()) {
                return child;
            }
        }
        return null;
    }

    ChildFrame getChildInCreationOrder(int index)
    {
        return (ChildFrame) m_childFrames.elementAt(index);
    }
    
    ChildFrame getChildInLayeredOrder(int index)
    {
        // The index runs over the desktop's frame array, not over m_childFrames, so its order can
        // differ. The cast expects every internal frame on the desktop to be a ChildFrame, and an
        // index past the end throws.
        return (ChildFrame) m_desktop.getAllFrames()[index];
    }

    ChildFrame getChildWithFileName(String fileName)
    {
        // Book names are matched ignoring case. When several children share a name, the newest one
        // is returned.
        int childCount = getChildCount();

        for (int i = 0; i < childCount; ++i) {
            ChildFrame child = getChildInCreationOrder(i);
            
            if (child.bookName().equalsIgnoreCase(fileName)) {
                return child;
            }
        }
        
        return null;
    }
    
    void childIsActive()
    {
        // Only the child's own lock is held here, not the group lock. With no selected child,
        // nothing happens.
        ChildFrame child = getChildActivated();
        if (child != null) {
            // lock the child while activating its book
            child.getLock();
            try {
                child.jBook().childIsActive();
            }
            finally {
                child.releaseLock();
            }
        }
    }

    JBook createJBook()
    {
        // Every new book shares the designer's group, so it uses the same lock, locale and
        // application name.
        JBook jBook = new JBook(null, getGroup());

        jBook.initDesignerQueryCanceler();
        return jBook;
    }

    //------------------------------------------
    // misc methods (Designer only)
    //------------------------------------------
    Group getGroup()
    {
        // The group is created lazily. If the constructor that also takes the default locale and
        // digit substitution throws an F1Exception, a group built from the preference locale alone
        // is used instead.
        if (m_group == null) {
            try {
                m_group =
                    new Group(
                        m_preferences.getLocale(),
                        Locale.getDefault(),
                        m_preferences.getDigitSubstitution());
            }
            catch (com.f1j.util.F1Exception e) {
                m_group = new Group(m_preferences.getLocale());
            }
            // The application name is set under the new group's lock, so getApplicationName can
            // read it later.
            m_group.getLock();
            try {
                m_group.setApplicationName
                    (Resources.getResources(m_group).getString
                     (Resources.rscApplicationName));
            }
            finally {
                m_group.releaseLock();
            }
        }
        return m_group;
    }

    static Preferences getPreferences()
    {
        return m_preferences;
    }
    
    String getRscString(int id)
    {
        return m_rsc.getString(id);
    }
    
    int nextBookNumber()
    {
        return ++m_iBookNumber;
    }
    
    void setLookAndFeel(String className)
    {
        setLookAndFeel(this, className);
    }

    public static String getDefaultFilePath()
    {
        return m_preferences.getDefaultFileLocation();
    }
    
    /**
     * Outside the standalone application, or when the requested class is already the current look
     * and feel, nothing changes. Any failure while switching is swallowed.
     */
    static void setLookAndFeel(Designer designer, String className)
    {
        // only changed when running as the application

        if (!m_bIsApplication) {
            return;
        }

        try {
            if (!UIManager.getLookAndFeel().getClass().getName().equals(className)) {
                UIManager.setLookAndFeel(className);
            
                if (designer != null) {
                    // Under the Windows look and feel the frame's JMenuBar is removed, because the
                    // menus appear in the m_tbMenu toolbar instead. updateComponentTreeUI restyles
                    // the whole window, and clearChoosers drops the cached file choosers so new
                    // ones pick up the new look.
                    designer.m_bWindowsLookAndFeel =
                        UIManager.getLookAndFeel().getName().equals("Windows");

                    designer.setJMenuBar(designer.isWindowsLookAndFeel() ? null : designer.m_menuBar);

                    SwingUtilities.updateComponentTreeUI(designer);
                    designer.m_fileHelper.clearChoosers();
                }
            }
        }
        catch (Throwable e) {}
    }

    /**
     * Captured when the frame is built, after main has already installed the preferred look and
     * feel. Afterwards only the static setLookAndFeel updates it.
     */
    private boolean m_bWindowsLookAndFeel =
    UIManager.getLookAndFeel().getName().equals("Windows");
    
    boolean isWindowsLookAndFeel()
    {
        return m_bWindowsLookAndFeel;
    }

    void setChildFocus()
    {
        ChildFrame child = getChildActivated();
        if (child != null) {
            child.jBook().requestFocus();
        }
    }

    void setChildFocusLater()
    {
        // The focus request goes through the single shared FocusLater, so it runs after pending
        // events such as a frame close have been handled.
        SwingUtilities.invokeLater(m_focusLater);
    }

    void setChildFrameBounds(ChildFrame child, int num)
    {
        // cascade children over 8 positions
        Dimension deskSize = m_desktop.getSize();
        // Each child takes 85% of the desktop's width and 75% of its height. The offset step is
        // the leftover space divided by 7, in integer division, plus 0.5. For example, an 800x600
        // desktop gives 680x450 frames with steps of 17.5 and 21.5, so slot 3 sits at (52, 64).
        // Slot 8 wraps back to (0, 0).
        int width  = deskSize.width * 85 / 100;
        int height = deskSize.height * 75 / 100;

        child.setBounds
            ((int) ((num % 8) * ((deskSize.width - width) / 7 + 0.5)),
             (int) ((num % 8) * ((deskSize.height - height) / 7 + 0.5)),
             width, height);
    }

    //------------------------------------------
    // generic utilities (Designer only)
    //------------------------------------------
    void showMessage(String message)
    {
        // With a selected child, the text goes to that child's showMessage. Otherwise the toolkit
        // beeps and a dialog titled with the application name is shown.
        ChildFrame child = getChildActivated();

        // if at least one open child, set message in status bar
        if (child != null) {
            child.showMessage(message);
        }
        
        // else display traditional message box
        else {
            Toolkit.getDefaultToolkit().beep();
            OptionPane.showMessageDialog(this, message , getApplicationName() , JOptionPane.INFORMATION_MESSAGE);
        }
    }

    void showMessageAndError(String text, Throwable e)
    {
        String message;
        // The localized text is preferred. When it is null or empty, the exception's own toString
        // is put in the brackets instead. e must not be null.
        String errText = e.getLocalizedMessage();
        
        if (errText == null || errText.equals("")) {
            message = text + "\n( " + e + " )";
        }
        else {
            message = text + "\n( " + errText + " )";
        }
        showMessage(message);
    }

    void updateAfterClose(ChildFrame closedChild)
    {
        // The child is removed from both the list and the desktop before update4Children runs, so
        // it no longer counts among the same-named siblings being renumbered. All tracked dialogs
        // are closed first, and every step's exceptions are swallowed.
        try {
            m_dlgTracker.closeAll();
            m_childFrames.removeElement(closedChild);
            m_desktop.remove(closedChild);
            m_undoManager.clearUndosLinkedToFrame(closedChild);
            update4Children(closedChild, true);
        
            if (getChildCount() > 0) {
                // Another child is selected so that commands keep a target. When none remain, the
                // closed frame is deactivated and the cascade counter restarts at 0.
                getChildInLayeredOrder(0).setSelected(true);
            }
        
            else {
                // this will deselect the current selected frame
                m_desktop.getDesktopManager().deactivateFrame(closedChild);
            
                // this will happen often when shutting down
                if (!m_bTryingToDispose) {                
                    invalidateCommandUIInfo();
                } 

                m_iChildNumber = 0;

            }
            setChildFocusLater();
        }
        catch (Throwable e) {}
    }

    /**
     * Renumbers the titles of children showing the same book name as justClosed, which may be a
     * child just created or one just closed. It also clears their undos when closed is true.
     */
    void update4Children(ChildFrame justClosed, boolean closed)
    {
        // determine the read-only title suffix
        String readOnly =
            getRscString(Resources.rscReadOnly);
        String justClosedFileName = justClosed.bookName();
        CommandSS cmdSS = justClosed.getCommandHandlerSS();
        // 1 marks the book read-only: either it was read read-only, or it has a save password that
        // has not been stored.
        int justClosedReadOnly =
            (cmdSS.m_rr.isReadOnly()
             ||
             ((cmdSS.m_rr.isSavePasswordProtected())
              && (cmdSS.m_strSavePassword == null)) ? 1 : 0);
        
        // find the child frames with the same name and add them all to a vector
        int nChild = 0;
        int nSameNamesOfOpen = 0;
        Vector v_same_names_child = new Vector();
        ChildFrame vChild;

        // Scanning from the end of the newest-first list collects matches oldest-first, so the
        // oldest frame gets suffix 1. For example, three children of "a.xls" become "a.xls:1",
        // ":2" and ":3", numbered from the oldest.
        for (nChild = getChildCount() - 1; nChild >= 0; --nChild) {

            // get the child from the end of the vector
            vChild = getChildInCreationOrder(nChild);
            
            // if the child's file name is not the same as the one being closed, continue
            if (!vChild.bookName().equalsIgnoreCase(justClosedFileName))
                continue;
            
            v_same_names_child.addElement(vChild);
        }
        
        // n = the number of child's with the same file name
        nSameNamesOfOpen = v_same_names_child.size();
        
        // if there is more than one child with the same name
        if (nSameNamesOfOpen > 1) {
            
            for (int i = 0; i < nSameNamesOfOpen; i++) {

                vChild = (ChildFrame)v_same_names_child.elementAt(i);
                String s = justClosedFileName + ":" + (i + 1);
            
                // With several matches, the read-only suffix is taken from justClosed's state, not
                // from each child's own state.
                if (justClosedReadOnly == 1)
                    s += " " + readOnly;

                if (!(vChild.getTitle().equals(s))) {

                    // this updates the child's RR.
                    vChild.getCommandHandlerSS().m_rr = cmdSS.m_rr;
                    vChild.setTitle(s);
                    vChild.repaint();
                }
                
                if (closed)
                    m_undoManager.clearUndosLinkedToFrame(vChild);
            }
        }
        
        else if (nSameNamesOfOpen == 1) {
            vChild = (ChildFrame) v_same_names_child.elementAt(0);
            // A single remaining child gets the bare name, with the read-only suffix decided by
            // that child's own read state. With no matches at all, nothing changes.
            String s = justClosedFileName;
            CommandSS commandHandlerSS = vChild.getCommandHandlerSS();
            
            if (commandHandlerSS.m_rr.isReadOnly() ||
                (commandHandlerSS.m_rr.isSavePasswordProtected() &&
                 commandHandlerSS.m_strSavePassword == null)
                ) {
                s += " " + readOnly;
            }

            if (!vChild.getTitle().equals(s)) {
                vChild.setTitle(s);
                vChild.repaint();
            }

            // clear undos if a file has just been closed
            if (closed == true) 
                m_undoManager.clearUndosLinkedToFrame(vChild);
        }
    }
    
    //------------------------------------------
    // create
    //------------------------------------------

    boolean m_bCreated;
    boolean m_bInCreateQueue;
    private String[] m_tempFileNames;
    private JBook m_tempJBook;

    /**
     * Builds the whole working UI under the group lock, which run holds. The order matters: the
     * repaint manager is suspended, the splash removed, menus and toolbars built, the desktop
     * created, the files read, and finally the children cascaded.
     */
    private void create()
	{
        BasicLocaleInfo defaultLocaleInfo =
            Locale.getBasicLocaleInfo(null, Locale.getDefault());
        
        // When the default locale's decimal separator weight equals 44, the _comma variant of the
        // general format icon is used.
        m_iconGeneralRDO =
            RscImageFactory.getImageIcon(
                m_rsc,
                ((defaultLocaleInfo.m_ctDecimalSeparator.m_nWeight == 44)
                 ?
                 Resources.cmdGeneralRDO_comma
                 :
                 Resources.cmdGeneralRDO),
                SystemColor.control);
        
        // The en_US currency icon is used only when both the default format locale and the
        // preference locale are particular of 1415342. Any other pair uses the generic icon.
        m_iconCurrencyRDO =
            RscImageFactory.getImageIcon(
                m_rsc,
                ((Locale.isParticularOf
                  (1415342, defaultLocaleInfo.m_lcidFormat)
                  &&
                  Locale.isParticularOf
                  (1415342, m_preferences.getLocale()))
                 ?
                 Resources.cmdCurrencyRDO_en_US
                 :
                 Resources.cmdCurrencyRDO),
                SystemColor.control);

        // handler of opening new ( or existing ) books
        m_fileHelper = new FileHelper(this);
        // manager of "undo"
        m_undoManager = new UndoManager(this);
        // manager of the interpretation of commands
        m_commandHandler = new CommandDesigner(this);
        // DialogTracker
        m_dlgTracker = new DialogTracker();
        // suspend our repaint manager until creation is done
        javax.swing.RepaintManager rm;
        // When the custom repaint manager installed by main is in place, its invoking is
        // suspended, and the flag makes run resume it after creation. Any other manager is left
        // alone.
        rm = javax.swing.RepaintManager.currentManager(this);
        if (rm instanceof com.f1j.swing.common.RepaintManager) {
            ((com.f1j.swing.common.RepaintManager) rm).suspendInvoking();
            m_bNeedToResumeRepaintManagerInvoking = true;
        }
        getRootPane().repaint();
        // used in many contexts, cache the group
        Group g = getGroup();
        JPanel contentPane = (JPanel) getContentPane();
        // Making the root, layered and content panes non-opaque lets the desktop and docking areas
        // paint the background.
        getRootPane().setOpaque(false);
        getLayeredPane().setOpaque(false);
        contentPane.setOpaque(false);
        // removing splash
        if (m_splash != null) {
            contentPane.remove(m_splash);
        }
        contentPane.setLayout(new BorderLayout(0, 0));
        m_accel =
            new RscAccelerator(g, this, m_rsc, Resources.rscDesignerDocAccel);
        m_accelCell =
            new RscAccelerator(g, this, m_rsc, Resources.rscDesignerCellAccel);
        m_accelObj =
            new RscAccelerator(g, this, m_rsc, Resources.rscDesignerObjAccel);

        // create the menu bar
        MenuResourceManager menus = new MenuResourceManager(g, m_rsc);

        // The menu bar is always built, but it is attached to the frame only outside the Windows
        // look and feel. setLookAndFeel swaps it in and out later.
        m_menuBar =
            menus.createMenuBar
                (this,
                 Resources.rscDesignerDocMenu,
                 Resources.rscDesignerMenu, 
                 m_accel, 
                 false);
        if (!isWindowsLookAndFeel()) {
            setJMenuBar(m_menuBar);
        }
        
        // create all the toolbars
        ToolBarResourceManager tbs = new ToolBarResourceManager(g, m_rsc);
        DockingArea topArea = new DockingArea(DockingArea.eSideTop);
        DockingArea bottomArea = new DockingArea(DockingArea.eSideBottom);

        m_tbMenu =
            menus.createToolbar
                (this,
                 topArea,
                 bottomArea,
                 this,
                 Resources.rscDesignerDocMenu,
                 Resources.rscDesignerMenu,
                 m_accel,
                 new ToolbarPlacement(-1, -1, -1, -1, -1, (short) 0, 0, true));
        
        m_tbMDIWindow =
            tbs.createToolBar
            (this,
             Resources.rscMDIWindowToolbar,
             false);

        // The MDI window buttons sit at the east end of the menu toolbar. validateCommandUIInfo
        // refreshes them only under the Windows look and feel.
        m_tbMenu.getToolBar().add(m_tbMDIWindow, "East");

        // set the pivot preferences before the pivot tool bar is restored
        com.f1j.ss.pivot.Preferences pivotPreferences = com.f1j.ss.pivot.Preferences.Factory.getPreferences(g);
        getPreferences().initPivotPrefs(pivotPreferences);

        // set defaultOptions for oda conversions
        com.f1j.data.Preferences dataPrefs = com.f1j.data.Preferences.Factory.getPreferences(g);
        // These become the default options used when converting data through the group's data
        // preferences.
        dataPrefs.setDefaultIntermediateXmlOptions(getPreferences().loadDefaultXmlIntermediateOptions());
        
        // Each dockable toolbar starts from the placement saved in the preferences. dispose saves
        // the placements back.
        m_tbStandard =
            tbs.createDockableToolbar
            (this,
             topArea,
             bottomArea,
             this,
             Resources.rscStandardToolbar,
             getPreferences().getStandardToolbarPlacement());

        m_tbFormat =
            tbs.createDockableToolbar
            (this,
             topArea,
             bottomArea,
             this,
             Resources.rscFormattingToolbar,
             getPreferences().getFormattingToolbarPlacement());

        m_tbDrawing =
            tbs.createDockableToolbar
            (this,
             topArea,
             bottomArea,
             this,
             Resources.rscDrawingToolbar,
             getPreferences().getDrawingToolbarPlacement());

        m_tbPivot =
            tbs.createDockableToolbar
            (this,
             topArea,
             bottomArea,
             this,
             Resources.rscPivotRangeToolbar,
             getPreferences().getPivotToolbarPlacement());

        //////////////////////////////////////////////////////////////
        // add designer created toolbars to the docking areas
        ///////////////////////////////////////////////////////////// 
        contentPane.add("North", topArea);
        contentPane.add("South", bottomArea);

        // create the pivot field list window
        DockingArea leftArea = new DockingArea(DockingArea.eSideLeft);
        DockingArea rightArea = new DockingArea(DockingArea.eSideRight);
        
        // The pivot field list docks in the left and right areas, restored from its saved
        // placement, and starts hidden.
        m_pivotFieldList = new PivotFieldList(this, leftArea, rightArea,
                                              getPreferences().getPivotFieldListPlacement());
                  
        // add designer created docking areas to the content pane
        contentPane.add("West", leftArea);
        contentPane.add("East", rightArea);
        
        //////////////////////////////////////////////////////////////
        // set up the desktop and child frames
        ///////////////////////////////////////////////////////////// 
        createDesktop();

        // hide the pivot field list
        // until we find a pivot document from a child
        m_pivotFieldList.setVisible(false);

        // make sure the oda.home system property is set
        initializeODA();

        // open the files passed to the constructor
        if (m_tempFileNames != null) {
            for (int i = 0; i < m_tempFileNames.length; ++i) {

                String filePath = m_tempFileNames[i];

                try {
                    // A file that fails to read is reported on standard output with the formatted
                    // resource message, and the remaining files are still tried.
                    m_commandHandler.read
                    (filePath, (short) 17);
                }

                catch (Throwable e) {
                    System.out.println
                        (m_rsc.formatString(Resources.rscMsgReadError, filePath));
                }
            }
        }

        // make sure there is at least one child
        if (getChildCount() == 0) {
            // Creation never ends with an empty desktop. The book passed to the constructor, which
            // may be null, seeds the single child.
            createChild(m_tempJBook, null, null , null);
        }
        // m_bCreated is still false here, so createChild did not place any child. The cascade
        // positions every child made during creation at once.
        m_commandHandler.cascade(m_preferences.isChildMaximized());
    }

    private void initializeODA()
    {
        try {
            // Check if the oda.home system property has been set by the user.
            // If not, set it to the one relative to Designer's working directory.
            if (System.getProperty("oda.home") == null) {
                // The default is a folder named oda beside the working directory. For example, a
                // working directory of /opt/app/bin gives /opt/app/oda. A value the user set
                // already is kept, and failures are only logged.
                File workingDir = new File(System.getProperty("user.dir"));
                File odaDir = new File(workingDir.getParentFile(), "oda");
    
                System.setProperty("oda.home", odaDir.getAbsolutePath());
            }
        }
        catch (Throwable th) {
            Debug.dumpDebugInfo(th, "Unable to initialize oda.home");
        }
    }

    private void createDesktop()
    {
        // The frame listens to desktop resizes so componentResized can call validate and refit
        // maximized children.
        m_desktop = new DesignerClosure(this);
        m_desktop.addComponentListener(this);
        
        // The native colour queries may return null. The desktop background is changed only when a
        // colour comes back, and the lowered bevel is used only when all four edge colours are
        // present; otherwise an etched border is used.
        Color color = JNIMethods.getWindowsSystemColor(12);
  
        if (color != null) {
            m_desktop.setBackground(color);
        }
  
        Border bevel = null;
        Color color2 = JNIMethods.getWindowsSystemColor(20);
        Color color1 = JNIMethods.getWindowsSystemColor(22);
        Color color3 = JNIMethods.getWindowsSystemColor(21);
        Color color4 = JNIMethods.getWindowsSystemColor(16);
  
        if ((color4 != null) && (color1 != null) && (color2 != null)
        && (color3 != null)) {
            bevel = BorderFactory.createBevelBorder(
            BevelBorder.LOWERED, color2, color1, color3, color4);
        }
 
        m_desktop.setBorder(
        (bevel != null) ?
        bevel : BorderFactory.createEtchedBorder());
        
        JComponent cpane = (JComponent) getContentPane();
        // The wrapper panel's bounds are what validate uses as the size of a lifted maximized
        // book.
        JPanel layeredPanel = new JPanel();
        
        layeredPanel.setLayout(new BorderLayout(0, 0));
        layeredPanel.setOpaque(false);
        layeredPanel.add(m_desktop);      
        cpane.add(layeredPanel);
        // The desktop's key events reach keyPressed, which handles accelerators and Ctrl+F4.
        m_desktop.addKeyListener(this);
    }

    //------------------------------------------
    private static void newDesignerChildWindow
        (JBook jBook, String[] fileNames)
    {
        // Creation is deferred to the event thread through a NewChild task.
        SwingUtilities.invokeLater(
            new NewChild(jBook, fileNames));
    }

    private final static void setAllDefaultFonts(int lcid)
    {
    
        // The UI font for the locale is applied only if it is among the installed fonts. Otherwise
        // the look-and-feel defaults are left untouched.
        String[] fonts = JDKAdapter.getAvailableFonts();
        String defaultFont = Locale.getUIFont(lcid);

        // prefer Tahoma over Arial for code page 1252
        if (defaultFont.equals("Arial") && Locale.getCodePage(lcid) == 1252) {
            // For code page 1252, Tahoma is used instead of Arial.
            defaultFont = "Tahoma";
        }
        
        for (int f = 0; f < fonts.length; f++) {
            if (defaultFont.equalsIgnoreCase(fonts[f])) {
                // Found
                Enumeration e = UIManager.getDefaults().keys();
                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    Object value = UIManager.get(key);
                    if (value instanceof javax.swing.plaf.FontUIResource) {
                        javax.swing.plaf.FontUIResource f1 =
                            (javax.swing.plaf.FontUIResource) value;
                        
                        // Every FontUIResource default is replaced with the chosen family at 11
                        // points, keeping its style. Other default values are not touched.
                        UIManager.put(key, new javax.swing.plaf.FontUIResource(
                            defaultFont, f1.getStyle(), 11));
                    } 
                } // while
                return;
            } // if 
        } // for f
    } // setAllDefaultFonts
    
    private static void readPreferences()
    {
        // Runs once per process. Failures loading the data manager or dialog settings are ignored,
        // and the preferences themselves are still used.
        if (m_preferences == null) {
            m_preferences = new Preferences
            (m_bIsApplication)
            ;
            m_preferences.read();

            try {
                com.f1j.swing.ui.ss.report.DataManagerDlg.setPersistPreferences(true);
                com.f1j.swing.ui.ss.report.DataManagerDlg.readPreferences();
                com.f1j.swing.tools.Dialog.loadProperties();
            }
            catch (F1Exception snap) {}
            catch (IOException snap) {}
        }
    }

    //------------------------------------------
    // queue
    //------------------------------------------
    private void validateCreate()
    {
        // m_bInCreateQueue guards against a nested run, for example a paint during create,
        // re-entering create. m_bCreated ends all later attempts once creation succeeds.
        if (!m_bCreated && !m_bInCreateQueue) {
            m_bInCreateQueue = true;
            create();
            m_bCreated = true;
            m_bInCreateQueue = false;
            afterCreate();
        }
    }

    //------------------------------------------
    // after create
    //------------------------------------------
    
    // new children requested before create() are queued here
    private Vector m_tempNewChildren = new Vector();
    private JLabel m_splash;

    // resumeRepaintManagerInvoking() after we have created
    private boolean m_bNeedToResumeRepaintManagerInvoking;

    private void afterCreate()
    {
        // The constructor's book and file names are released. New child requests that arrived
        // before creation are re-queued in the order they came.
        m_tempFileNames = null;
        m_tempJBook = null;

        for (int i = 0; i < m_tempNewChildren.size(); ++i) {
            SwingUtilities.invokeLater((NewChild) m_tempNewChildren.elementAt(i));
        }
        m_tempNewChildren.removeAllElements();
        // Nulling the queue means registerTempNewChild works only before afterCreate has run.
        m_tempNewChildren = null;
        m_splash = null;
    }
    
    void registerTempNewChild(NewChild newChild)
    {
        m_tempNewChildren.addElement(newChild);
    }

    //------------------------------------------
    // defer repaint manager to after create
    //------------------------------------------
    private void validateRepaintManager()
    {
        // The flag is set only after create's instanceof check, so the cast matches the manager
        // that was suspended. Clearing the flag first ensures invoking is resumed only once.
        if (m_bNeedToResumeRepaintManagerInvoking) {
            m_bNeedToResumeRepaintManagerInvoking = false;

            javax.swing.RepaintManager rm;
            rm = javax.swing.RepaintManager.currentManager(this);
            
            ((com.f1j.swing.common.RepaintManager) rm).resumeInvoking();
        }
    }

    //------------------------------------------
    // toolbar update and validate
    //------------------------------------------
    // to avoid recomputation, tracks if an update needs to happen.
    boolean m_bInUpdateQueue;
    
    void invalidateCommandUIInfo()
    {
        // Calls are coalesced: however many arrive before the event thread runs, only one run is
        // queued until validateCommandUIInfo clears the flag.
        if (!m_bInUpdateQueue) {
            m_bInUpdateQueue = true;
            SwingUtilities.invokeLater(this);
        }
    }

    void validateCommandUIInfo()
    {
        if (m_bInUpdateQueue) {
            try {
                // The menu and MDI toolbars are refreshed only under the Windows look and feel,
                // where they are the visible menus.
                if (isWindowsLookAndFeel()) {
                    m_tbMenu.updateUIInfo();
                    m_tbMDIWindow.updateUIInfo();
                }
                m_tbStandard.updateUIInfo();
                m_tbFormat.updateUIInfo();
                m_tbPivot.updateUIInfo();
                m_tbDrawing.updateUIInfo();
                m_pivotFieldList.updateUIInfo();
                validate();
            }
            catch (Throwable e) {}
            
            // The flag is cleared even if an update throws, so later invalidations can queue a new
            // refresh.
            m_bInUpdateQueue = false;
        }
    }

    //------------------------------------------
    // CommandListener methods
    //------------------------------------------
    public boolean onCommand(int id, int parm1, Component sender)
    {
        // The designer's handler gets the command first. Only if it reports failure is the
        // selected child asked. Focus returns to the child later unless a tracked dialog is open.
        boolean bSuccess = true;
        
        Group g = getGroup();
        g.getLock();
        try {
            // see if it is a designer command
            bSuccess =
                m_commandHandler.onCommand(id, parm1, sender);
        
            if (!bSuccess) {
            
                // see if it is a child command
                ChildFrame child;
                
                if ((child = getChildActivated()) != null) {
                    bSuccess = child.onCommand(id, parm1, sender);
                }
            }

            if (m_dlgTracker.getDialogCount() == 0) {
                setChildFocusLater();
            }
            
            return bSuccess;
        }
        finally {
            g.releaseLock();
        }
    }

    public boolean updateCommandUI(CommandUI ui, Component sender)
    {
        boolean bSuccess = true;
        
        Group g = getGroup();
        g.getLock();
        try {
            // This uses the same fallback as onCommand: the designer's handler first, then the
            // selected child.
            bSuccess = m_commandHandler.updateCommandUI(ui, sender);

            if (!bSuccess) {
                ChildFrame child;
                if ((child = getChildActivated()) != null) {
                    bSuccess = child.updateCommandUI(ui, sender);
                }
            }
            
            return bSuccess;
        }
        finally {
            g.releaseLock();
        }
    }

    public void afterUpdateCommandUI(int id)
    {}

    public void beforeUpdateCommandUI(int id)
    {
        ChildFrame child;
                
        if ((child = getChildActivated()) != null) {
            child.beforeUpdateCommandUI(id);
        }
    }

    public int getCommandListCount(int id)
    {
        return m_commandHandler.getCommandListCount(id);
    }

    public RscAccelerator getDynamicAccelerators()
    {
        // Returns null when no child is selected. Otherwise it returns the child's
        // context-dependent accelerators.
        RscAccelerator accel = null;
        ChildFrame child;

        if ((child = getChildActivated()) != null)
            accel = child.getDynamicAccelerators();

        return accel;
    }

    //------------------------------------------
    // listeners
    //------------------------------------------
    public void stateChanged(ChangeEvent e)
    {
        // The cast expects the source to be a JMenu. Opening a menu re-activates the selected
        // child's book.
        if (((JMenu) e.getSource()).isSelected()) {
            childIsActive();
        }
    }

    // reactivate the child when a text component gains focus
    public void focusGained(FocusEvent e)
    {
        if (e.getSource() instanceof JTextComponent) {
            childIsActive();
        }
    }

    public void focusLost(FocusEvent e)
    {}
    
    public void keyPressed(KeyEvent e)
    {
        // Accelerators take priority. Only an unprocessed key falls through to the Ctrl+F4 check,
        // which closes the selected child if there is one and consumes the event either way.
        if (!checkAccelerators(e))
        switch (e.getKeyCode()) {
            // Ctrl+F4 closes the active child
            case KeyEvent.VK_F4:

            if (JDKAdapter.getJDKAdapter().isControlKeyDown(e))

            {

                if (getChildActivated() != null)
                    getChildActivated().close();

                e.consume();
            } 

            break;
        } 
    }
    
    private boolean checkAccelerators(KeyEvent e)
    {
        // An event that has already been consumed counts as handled. Otherwise the frame's
        // document accelerators are tried, then the selected child's dynamic ones, and a processed
        // event is consumed.
        if (e.isConsumed()) {
            return true;
        }
        
        boolean bProcessed =
            m_accel != null
            &&
            m_accel.processKeyEvent(e);

        if (!bProcessed) {
            ChildFrame child;
            
            if ((child = getChildActivated()) != null) {
                RscAccelerator accel = child.getDynamicAccelerators();

                if (accel != null) {
                    bProcessed = accel.processKeyEvent(e);
                }
            }
        }
        
        if (bProcessed) {
            e.consume();
        }
        
        return bProcessed;
    }

    public void keyReleased(KeyEvent keyevent)
    {
    }
        
    public void keyTyped(KeyEvent keyevent)
    {
    }
    
    public void windowOpened(WindowEvent e)
    {}
    
    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // With DO_NOTHING_ON_CLOSE set, closing the window goes only through dispose, which can
        // still be cancelled by a child.
        if (e.getWindow() == this) {
            dispose();
        }
    }

    public void windowIconified(WindowEvent e)
    {}

    public void windowDeiconified(WindowEvent e)
    {}

    public void windowActivated(WindowEvent e)
    {
        // Activating the frame passes focus straight to the selected child's book.
        if (e.getWindow() == this) {
            setChildFocus();
        }
    }

    public void windowDeactivated(WindowEvent e)
    {}
    
    //------------------------------------------
    // message dialog listener
    //------------------------------------------
    private MessagesDlg m_msgDlg = null;
    /**
     * Messages from the message callback collect here until getMessages takes them or
     * clearMessages drops them.
     */
    private Vector m_Msgs = new Vector();
    private XMLOptions m_xmlOpt;

    public boolean isMessageDlg()
    {
        return m_msgDlg != null;
    }
    
    public void showMessageDlg(ChildFrame child)
    {
        // The dialog is created and shown on the first call. Later calls only reload its contents.
        // child must not be null, because its message list is read.
        if (getMessageDlg() == null) {
            m_msgDlg = new MessagesDlg(this);
            m_msgDlg.resetMessages(child.m_Msgs);
            m_msgDlg.show();
        }
        else {
            m_msgDlg.resetMessages(child.m_Msgs);
        }
    }

    public MessagesDlg getMessageDlg()
    {
        return m_msgDlg;
    }
    
    public void releaseMessageDlg()
    {
        m_msgDlg = null;
    }
    
    XMLOptions getXMLOptions()
    {
        // The options are built from the preferences on the first call, and the same object is
        // returned after that.
        if (m_xmlOpt == null) {
            m_xmlOpt = new XMLOptions();
            m_xmlOpt.setValidating(m_preferences.getValidateXML());
            m_xmlOpt.setLogDRML(m_preferences.getLogDRML());
            m_xmlOpt.setXMLLogPath(m_preferences.getXMLLogPath());
            m_xmlOpt.setDRMLLogAlways(!m_preferences.getDRMLLogOnErrOnly());
        }
        return m_xmlOpt;
    }

    public void message(Message msg)
    {
        m_Msgs.addElement(msg);
    }  
    
    public void clearMessages()
    {
        m_Msgs.removeAllElements();
    }
        
    public void viewMessages()
    {
        // This toggles the messages dialog: it opens for the selected child, or it is disposed
        // when already open.
        if (m_msgDlg == null)
            showMessageDlg(getChildActivated());
        else {
            m_msgDlg.dispose();
            m_msgDlg = null;
        }
    }
    
    public Vector getMessages() {
        // The vector is swapped rather than copied. The caller owns the returned vector, and new
        // messages go into a fresh one.
        Vector v = m_Msgs;
        m_Msgs = new Vector();
        return v;
    }

    //------------------------------------------
    // cursor cascading
    //------------------------------------------
    
    Hashtable m_savedCursors = new Hashtable();
    /**
     * Nesting depth of beginWaitCursor calls. Only the first begin and the matching last end touch
     * the cursors.
     */
    int m_nWaitCursorLevel= 0;
    
    private void clearCursors(Component target)
    {
        // Every component's cursor is recorded and cleared, recursively, so the frame's wait
        // cursor shows over the whole tree.
        Cursor cursor = target.getCursor();
        
        if (cursor != null) {
            m_savedCursors.put(target, cursor);
            target.setCursor(null);
        }

        if (target instanceof Container) {
            Container container = (Container) target;
            int count = container.getComponentCount();

            while (count-- > 0) {
                clearCursors(container.getComponent(count));
            }
        }
    }

    private void restoreCursors(Component target)
    {
        // Components without a saved entry keep whatever cursor they have now.
        Cursor cursor = (Cursor) m_savedCursors.get(target);
        
        if (cursor != null)
            target.setCursor(cursor);
        
        if (target instanceof Container) {
            Container container = (Container) target;
            int count = container.getComponentCount();

            while (count-- > 0) {
                restoreCursors(container.getComponent(count));
            }
        }
    }
    
    public void beginWaitCursor()
    {
        // Only the outermost call acts. For example, the sequence begin, begin, end keeps the wait
        // cursor, and the second end restores it.
        if (m_nWaitCursorLevel++ == 0) {
            clearCursors(this);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }
    
    public void endWaitCursor()
    {
        // The saved table is cleared after restoring, so the next wait cycle records fresh
        // cursors.
        if (--m_nWaitCursorLevel == 0) {
            restoreCursors(this);
            m_savedCursors.clear();
        }
    }

	private class FocusLater implements Runnable 
	{
        public void run() 
		{
            // With no children, the desktop takes focus, so keys such as the accelerators still
            // reach this frame.
            if (getChildCount() > 0) {
                setChildFocus();
            }
            else {
                m_desktop.requestFocus();
            }
        }
    }

    private FocusLater m_focusLater = new FocusLater();
    
    public void componentHidden(ComponentEvent e) 
	{}
	
    public void componentMoved(ComponentEvent e) 
	{
        // While the frame is not maximized, its bounds are copied into the preferences' rectangle
        // in place. The values are written out in dispose.
        if ((e.getComponent() == this)
            &&
            ((JDKAdapter.getJDKAdapter().getExtendedState(this)
              &
              6) == 0)
            ) {
            m_preferences.getDesignerRect().setBounds(getBounds());
        }
    }
	
    public void componentResized(ComponentEvent e) 
	{
        // A frame resize stores the bounds as in componentMoved. A desktop resize re-runs validate
        // so maximized children and the lifted book are refitted.
        if (e.getComponent() == this) {
            if ((JDKAdapter.getJDKAdapter().getExtendedState(this)
                 &
                 6) == 0
                ) {
                m_preferences.getDesignerRect().setBounds(getBounds());
            }
        }
        else if (e.getComponent() == m_desktop) {
            validate();
        }
    }
	
    public void componentShown(ComponentEvent e) 
	{}
 
    //------------------------------------------
    // Preferences.Listener
    //------------------------------------------

    public void updateDataSources()
    {
        // Both preference callbacks go to the selected child, so they need one to exist.
        getChildActivated().updateDataSources();
    }

    public boolean saveCurrentBook()
    {
        return getChildActivated().saveCurrentBook();
    }

    public File getCurrentDirectory()
    {
        return m_fileHelper.getCurrentDirectory();
    }

    public void preferencesChanged()
    {
        // A preference change only queues a single toolbar refresh. It does not rebuild anything
        // immediately.
        invalidateCommandUIInfo();
    }

    //------------------------------------------
    // PropertyChangeListener
    //------------------------------------------
    public void propertyChange(PropertyChangeEvent evt)
    {
        // A change of the focus owner, while this frame is the active window, re-activates the
        // selected child's book.
        if (evt.getPropertyName().equals("focusOwner")) {
            if (JDKAdapter.getJDKAdapter().isActive(this)) {
                childIsActive();
            }
        }
    }        
}
