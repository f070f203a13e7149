package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**

 * A container intended to hold one or more {@link DockedWindow}s.

 */

public class DockingArea extends Box {

    /**

     * The list of our managed components.

     */

    private Component[] m_docked;

    /**

     * The number of components in our docked list.

     */

    private int m_nDocked;

    /**

     * Our side.

     */

    private short m_eSide;

    /**

     * The currently evolving default position for newly opened
     * windows: an X coordinate on the right side, a Y coordinate
     * otherwise.

     */

    private int m_nDefaultPos = -1;

    /**

     * Possible value for our side.

     */

    public static final short eSideTop = 0;

    /**

     * Possible value for our side.

     */

    public static final short eSideBottom = 1;

    /**

     * Possible value for our side.

     */

    public static final short eSideLeft = 2;

    /**

     * Possible value for our side.

     */

    public static final short eSideRight = 3;

    /**

     * Constructs a new empty {@link DockingArea} of the indicated
     * side.

     * @param side One of {@link #eSideTop}, {@link #eSideBottom},
     * {@link #eSideLeft} or {@link #eSideRight}

     */

    public DockingArea( short side ) {

    // Left and right areas stack windows horizontally; top and bottom areas stack them vertically.
    super( side != DockingArea.eSideLeft
           && side != DockingArea.eSideRight
           ? BoxLayout.Y_AXIS
           : BoxLayout.X_AXIS );

        // Initial capacity is 8, and dock grows the array by 8 each time it fills.
        m_docked = new Component[8];

        this.m_eSide = side;

        m_nDocked = 0;

    }

    /**

     * Return our side, a constant greater than or equal to zero and
     * less than four.

     */

    public short getSide() {

        return m_eSide;

    }

    /**

     * Dock a component to this area.

     * @param comp The component to insert into {@link #m_docked}.

     */

    public void dock(Component comp) {

            // Growth is linear: 8 to 16 to 24. m_nDocked always counts the slots in use, and the
            // entries past it are unused.
            if (m_nDocked >= m_docked.length) {

            Component[] newDocked = new Component[m_docked.length + 8];

                    System.arraycopy(m_docked, 0, newDocked, 0, m_docked.length);

            m_docked = newDocked;

            }

            // Duplicates are not checked; docking the same component twice stores it twice.
            m_docked[m_nDocked++] = comp;

    revalidate();

    }

    /**
     * The override rebuilds all children from m_docked in list order, so the array order alone
     * decides the on-screen order.
     */
    public void revalidate() {

    removeAll();

    addAll();

    superRevalidate();

    }

    /**

     * Does nothing if <code>getParent()</code> returns null. Otherwise
     * invalidates this and registers it with the repaint manager, or
     * schedules {@link #revalidate} on the event dispatch thread when
     * called from another thread.

     */

    private void superRevalidate() {

    // Before the area is added to a parent, only the child list is rebuilt.
    if ( null == getParent() ) {

        return;

    }

    if ( SwingUtilities.isEventDispatchThread() ) {

        invalidate();

    JDKAdapter.getJDKAdapter().addInvalidComponent( RepaintManager.currentManager( this ), this );

    } else {

        // Off the event thread, the whole revalidate, including removeAll/addAll, is deferred onto
        // the event thread.
        SwingUtilities.invokeLater(new Runnable() {

        public void run() {

            revalidate();

        }

        });

    }

    }

    /**

     * Restore all components that we manage.

     */

    private void addAll() {

    if ( m_eSide == DockingArea.eSideLeft
         || m_eSide == DockingArea.eSideTop ) {

        for (int i = 0; i < m_nDocked; i++) {

        add(m_docked[i]);

        }

    } else {

        // Right and bottom areas add in reverse, so index 0 appears last, at the far right or the
        // bottom.
        int i = m_nDocked;

        while (i-- > 0) {

        Component c = m_docked[i];

        add(c);

        }

    }

    }

    /**

     * The work for canMoveLeft and canMoveUp.

     * @param comp The {@link Component} to be tested.

     */

    private boolean canMoveUpOrLeft(Component comp) {

        // Hidden neighbours are skipped; a move is possible only if a visible window lies on that
        // side. Unmanaged components give false.
        for (int i = 0; i < m_nDocked; i++) {

            if (m_docked[i] == comp) {

                switch (m_eSide) {

                case DockingArea.eSideLeft:
                case DockingArea.eSideTop:

                    for (int j = 0; j < i; j++) {

                        if (m_docked[j].isVisible()) {

                            return true;

                        }

                    }

                    break;

                case DockingArea.eSideRight:
                case DockingArea.eSideBottom:

                    int k = m_nDocked;

                    // For right and bottom areas, screen-left or screen-up is toward higher
                    // indices because addAll reverses the order.
                    while (--k > i) {

                        if (m_docked[k].isVisible()) {

                            return true;

                        }

                    }

                    break;

                }

                break;

            }

        }

        return (false);

    }

    /**

     * The work for canMoveRight and canMoveDown.

     * @param comp The {@link Component} to be tested.

     */

    private boolean canMoveDownOrRight(Component comp) {

        for (int i = 0; i < m_nDocked; i++) {

            if (m_docked[i] == comp) {

                switch (m_eSide) {

                case DockingArea.eSideLeft:
                case DockingArea.eSideTop:

                    int k = m_nDocked;

                    while (--k > i) {

                        if (m_docked[k].isVisible()) {

                            return true;

                        }

                    }

                    break;

                case DockingArea.eSideRight:
                case DockingArea.eSideBottom:

                    for (int j = 0; j < i; j++) {

                        if (m_docked[j].isVisible()) {

                            return true;

                        }

                    }

                    break;

                }

                break;

            }

        }

        return (false);

    }

    boolean canMoveLeft(Component comp) {

        return ((m_eSide == DockingArea.eSideLeft
                 || m_eSide == DockingArea.eSideRight)
                && canMoveUpOrLeft(comp));

    }

    boolean canMoveUp(Component comp) {

        return ((m_eSide == DockingArea.eSideTop
                 || m_eSide == DockingArea.eSideBottom)
                && canMoveUpOrLeft(comp));

    }

    boolean canMoveRight(Component comp) {

        return ((m_eSide == DockingArea.eSideLeft
                 || m_eSide == DockingArea.eSideRight)
                && canMoveDownOrRight(comp));

    }

    boolean canMoveDown(Component comp) {

        return ((m_eSide == DockingArea.eSideTop
                 || m_eSide == DockingArea.eSideBottom)
                && canMoveDownOrRight(comp));

    }

    /**

     * The work for moveLeft and moveUp.

     * @param comp The {@link Component} to be moved.

     */

    private void moveUpOrLeft(Component comp) {

        for (int i = 0; i < m_nDocked; i++) {

            if (m_docked[i] == comp) {

                switch (m_eSide) {

                case DockingArea.eSideLeft:
                case DockingArea.eSideTop:

                    int k = i;

                    while (--k >= 0) {

                        if (m_docked[k].isVisible()) {

                            // Shifts k..i-1 up by one and puts comp at k. With comp at 3 and the
                            // nearest visible window at 1: [a,b,c,X] becomes [a,X,b,c], and hidden
                            // windows in between move along with it.
                            System.arraycopy(m_docked, k, m_docked, k + 1,
                                             i - k);

                            m_docked[k] = comp;

                            revalidate();

                            break;

                        }

                    }

                    break;

                case DockingArea.eSideRight:
                case DockingArea.eSideBottom:

                    k = i;

                    while (++k < m_nDocked) {

                        if (m_docked[k].isVisible()) {

                            // Shifts i+1..k down by one and puts comp at k. With i=1 and k=3:
                            // [a,X,b,c] becomes [a,b,c,X].
                            System.arraycopy(m_docked, i + 1, m_docked, i,
                                             k - i);

                            m_docked[k] = comp;

                            revalidate();

                            break;

                        }

                    }

                    break;

                }

                break;

            }

        }

    }

    /**

     * The work for moveRight and moveDown.

     * @param comp The {@link Component} to be moved.

     */

    private void moveDownOrRight(Component comp) {

        for (int i = 0; i < m_nDocked; i++) {

            if (m_docked[i] == comp) {

                switch (m_eSide) {

                case DockingArea.eSideLeft:
                case DockingArea.eSideTop:

                    int k = i;

                    while (++k < m_nDocked) {

                        if (m_docked[k].isVisible()) {

                            System.arraycopy(m_docked, i + 1, m_docked, i,
                                             k - i);

                            m_docked[k] = comp;

                            revalidate();

                            break;

                        }

                    }

                    break;

                case DockingArea.eSideRight:
                case DockingArea.eSideBottom:

                    k = i;

                    while (--k >= 0) {

                        if (m_docked[k].isVisible()) {

                            System.arraycopy(m_docked, k, m_docked, k + 1,
                                             i - k);

                            m_docked[k] = comp;

                            revalidate();

                            break;

                        }

                    }

                    break;

                }

                break;

            }

        }

    }

    void moveLeft(Component comp) {

        if (m_eSide == DockingArea.eSideLeft
            || m_eSide == DockingArea.eSideRight) {

            moveUpOrLeft(comp);

        }

    }

    void moveRight(Component comp) {

        if (m_eSide == DockingArea.eSideLeft
            || m_eSide == DockingArea.eSideRight) {

            moveDownOrRight(comp);

        }

    }

    void moveUp(Component comp) {

        if (m_eSide == DockingArea.eSideTop
            || m_eSide == DockingArea.eSideBottom) {

            moveUpOrLeft(comp);

        }

    }

    void moveDown(Component comp) {

        if (m_eSide == DockingArea.eSideTop
            || m_eSide == DockingArea.eSideBottom) {

            moveDownOrRight(comp);

        }

    }

    /**

     * Return the position in the list of components managed by this
     * of the indicated one, or -1 if it is not managed here.

     */

    int getPosition(Component comp) {

        for (int i = 0; i < m_nDocked; i++) {

            if (m_docked[i] == comp) {

                return (i);

            }

        }

        return (-1);

    }

    /**

     * Return a default on-screen X-coordinate of the top-left corner
     * appropriate for opening a new child or a client relative to
     * this. The point returned, if this is on the right side,
     * corresponds to the top-right. This is used to position the
     * opening of a top-level window.

     * @param layoutHeight The maximum height which will be laid out.

     */

    int getDefaultX(int layoutHeight) {

        // In right areas m_nDefaultPos tracks X and moves left by layoutHeight on each call;
        // everywhere else it tracks Y. Mixing the two sides' calls on one area would corrupt it.
        if (m_eSide == DockingArea.eSideRight) {

            if (m_nDefaultPos < 0) {

                // The first call starts 32 pixels left of the area's own width from its screen x.
                // With x 900 and width 100, the start is 768, then each call subtracts
                // layoutHeight.
                m_nDefaultPos = (getLocationOnScreen().x - getWidth()
                                 - 32);

            }

            m_nDefaultPos -= layoutHeight;

            return (m_nDefaultPos);

        }

        // In other areas, X is five sixths of the right screen edge minus layoutHeight. With x 0,
        // width 600 and layoutHeight 100, X is 400.
        return (((getLocationOnScreen().x + getWidth()) * 5 / 6)
                - layoutHeight);

    }

    /**

     * Return a default on-screen Y-coordinate of the top-left corner
     * position appropriate for opening a new child or a client
     * relative to this. The point returned, if this is on the right
     * side, corresponds to the top-right and must be increased by
     * exactly <var>layoutHeight</var> to get to the bottom-right. The
     * result is used to position the opening top-level window.

     * @param layoutHeight The maximum height which will be laid out.

     */

    int getDefaultY(int layoutHeight) {

        if (m_eSide == DockingArea.eSideRight) {

            // In right areas, Y is fixed: the bottom minus layoutHeight minus 32.
            return (getLocationOnScreen().y + getHeight() - layoutHeight
                    - 32);

        }

        if (m_nDefaultPos < 0) {

            // The first Y is 64 pixels below the area's bottom. Each call returns the current
            // value, then advances it by layoutHeight so windows stack downward.
            m_nDefaultPos = (getLocationOnScreen().y + getHeight()
                             + (32 * 2));

        }

        // The value before the increment is returned, so the first window opens at the starting
        // position.
        int y = m_nDefaultPos;

        m_nDefaultPos += layoutHeight;

        return (y);

    }

} // class DockingArea
