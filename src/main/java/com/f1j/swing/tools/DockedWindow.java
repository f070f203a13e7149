package com.f1j.swing.tools;

import com.f1j.swing.common.JDKAdapter;
import com.f1j.util.Group;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;

/**

 * A {@link DockedWindow} is a panel that can be opened and closed and
 * which is hosted within a {@link DockingArea}.
 *
 */
public class DockedWindow extends AbstractDockedWindow {

    /**
     * The {@link DockingArea} hosting us.
     */
    private DockingArea     m_dockingArea;

    /**
     * A cache flag indicating whether we are on the left or right
     * side.
     */
    private boolean         m_bLeftSide;

	/**
	 * The width has to be defined as nonzero when making us invisible
	 * and then visible to be sure it is retained.
	 */
	private int             m_nWidth = 0;

    private Component       m_client;

    /**
     * The panel holding the client and the sizer.
     */
    private javax.swing.JPanel m_sizerLayer;

	/**
	 * Constructs the window and docks it into the given area.
	 */
	public DockedWindow(Group windowsMutex, Component client,
                        DockingArea dockingArea) {
        // Integer.MAX_VALUE is passed on as the preferred size hint when the caller gives none.
        this(windowsMutex, client, dockingArea, Integer.MAX_VALUE);
    }

	/**
	 * Constructs the window and docks it into the given area.
     *
     * @param windowsMutex not used
     *
     * @param client will be inserted into {@link #m_client}
     *
     * @param dockingArea will be asssigned to {@link #m_dockingArea}
     *
     * @param currentPreferredSizeHint will be passed to
     * {@link AbstractDockedWindow}.
	 */
    @SuppressWarnings("serial")
	public DockedWindow(Group windowsMutex, Component client,
                        DockingArea dockingArea,
                        int currentPreferredSizeHint) {

        // The superclass receives the size hint before any field here is set, so its constructor
        // cannot rely on m_client, m_dockingArea or m_bLeftSide.
        super(currentPreferredSizeHint);

		setLayout(new BorderLayout());

        m_client = client;

		m_dockingArea = dockingArea;

		// Cached once, so a window is assumed to stay in the area it was built for; every branch
		// on m_bLeftSide depends on this.
		m_bLeftSide = m_dockingArea.getSide() == DockingArea.eSideLeft;

        m_sizerLayer = new SizerLayerPanel(this);

		// The sizer sits on the edge facing away from the screen side: east with an east-resize
		// cursor for a left area, west with a west-resize cursor otherwise.
		m_sizerLayer.add(new Sizer(this,
                            (m_bLeftSide
                             ? Cursor.E_RESIZE_CURSOR
                             : Cursor.W_RESIZE_CURSOR)),
                         (m_bLeftSide
                          ? BorderLayout.EAST
                          : BorderLayout.WEST));

		add(m_sizerLayer);

    	// The window starts hidden and unfocusable; the client is not added here, so restoreClient
    	// must run before it shows anything.
    	setVisible(false);

	JDKAdapter.getJDKAdapter().setFocusable( this, false );

        // Docking comes last because dock revalidates the area and lays this window out, which
        // needs the layout and sizer already in place.
        m_dockingArea.dock(this);

    }

	void restoreClient() {
		// Adding a component that already has a parent moves it, so the client lives in at most
		// one container at a time.
		m_sizerLayer.add(m_client, BorderLayout.CENTER);
    }

	void removeClient() {
        m_sizerLayer.remove(m_client);
    }

    /**
     * Width is a signed delta, not an absolute width; m_nWidth accumulates it and getPreferredSize
     * then reports the total.
     */
    void adjustSize(int width) {
    	validate();
		// Clamps the delta so the width never drops below the superclass minimum. With m_nWidth
		// 200 and a minimum of 50, the smallest allowed delta is -150, leaving 50.
		width = Math.max(width,
                         super.getMinimumSize().width - m_nWidth);
		// A zero delta after clamping changes nothing, so no relayout is triggered.
		if (width != 0) {
			m_nWidth += width;
			// Hiding and showing again forces the new size to be applied.
			if (isVisible()) {
				setVisible(false);
				setVisible(true);
				repaint();
			}
        }
    }

    /**

     * Makes our focusable property follow our visibility.

     */

    public void setVisible( boolean b ){
        super.setVisible( b );
    // Focusability follows visibility, so a hidden window never holds keyboard focus.
    JDKAdapter.getJDKAdapter().setFocusable( this, b );
    }

	/**
	 * On the first call m_nWidth is 0, so it captures the natural width; after that the stored
	 * width overrides it. A width computed while the window is hidden is kept once the window is
	 * shown again.
	 */
	public Dimension getPreferredSize() {
		Dimension preferred = super.getPreferredSize();
		if (m_nWidth == 0)
			m_nWidth = preferred.width;
		else
			preferred.width = m_nWidth;
		return preferred;
	}

	/**
	 * Minimum and maximum share the preferred width, so BoxLayout gives this window a fixed width
	 * and stretches only the height.
	 */
	public Dimension getMinimumSize() {
		Dimension preferred = getPreferredSize();
		return new Dimension(preferred.width,
                             super.getMinimumSize().height);
	}

	public Dimension getMaximumSize() {
		Dimension preferred = getPreferredSize();
		return new Dimension(preferred.width,
                             super.getMaximumSize().height);
	}

	boolean canMoveLeft() {
		return m_dockingArea.canMoveLeft(this);
    }

	boolean canMoveRight() {
		return (m_dockingArea.canMoveRight(this));
    }

	void moveLeft() {
		m_dockingArea.moveLeft(this);
    }

	void moveRight() {
		m_dockingArea.moveRight(this);
    }

    /**

     * A layer in which to host the sizer we must add to the panel in
     * order to resize it.

     */

    @SuppressWarnings("serial")
    static class SizerLayerPanel extends javax.swing.JPanel {

        /**

         * The {@link DockedWindow} to which we correspond.

         */

        private final DockedWindow owner;

        /**
         * BorderLayout lets the client fill the centre while the sizer takes a single edge.
         */
        SizerLayerPanel(DockedWindow owner) {
            super(new BorderLayout());
            this.owner = owner;
        }

        public void paint(Graphics g) {
            super.paint(g);
            // Highlight the sizer edge while the focus is inside us.
            g.setColor(this.isAncestorOf(JDKAdapter.getJDKAdapter().getKeyboardFocusOwner())
                       ? SystemColor.activeCaption
                       : SystemColor.inactiveCaption);
            // Left areas put the sizer on the east, so the strip is drawn at the right edge;
            // otherwise it is drawn at x = 0.
            if (this.owner.m_bLeftSide) {
                g.fillRect(getWidth() - 3, 0, 3, getHeight());
            } else {
                g.fillRect(0, 0, 3, getHeight());
            }
        }

    } // class SizerLayerPanel

    /**

     * Responds to mouse drags causing particular edges to be
     * resized. The user does not see this widget.

     */

    @SuppressWarnings("serial")
    static class Sizer extends javax.swing.JPanel {


        /**

         * The mouse's X coordinate when clicked.

         */

        int m_nMouseX;

        /**

         * The mouse's Y coordinate when clicked.

         */

        int m_nMouseY;

        /**

         * True if there is at least one mouse click which has not
         * been released.

         */

        boolean m_bButtonDown;

        /**

         * The cursor type of the resizable side. Either
         * <code>Cursor.W_RESIZE_CURSOR</code> or
         * <code>Cursor.E_RESIZE_CURSOR</code>.

         */

        int m_nSide;

        /**

         * The corresponding {@link Cursor}, restored after each drag
         * event.

         */

        Cursor m_cursor;

        /**

         * Never set, because we can only resize the X axis.

         */

        boolean m_bCorner;

        /**

         * True if the top edge is movable. For the moment this is not
         * used in the internals and no public accessor methods are
         * available.

         */

        boolean m_bTop;

        /**

         * True if the left edge is movable.

         */

        boolean m_bLeft;

        /**

         * True if the bottom edge is movable. For the moment this is
         * not used in the internals and no public accessor methods
         * are available.

         */

        boolean m_bBottom;

        /**

         * True if the right edge is movable.

         */

        boolean m_bRight;

        /**

         * Used to mask the state of the mouse buttons.

         */

        private static final int kButtonsMask = MouseEvent.BUTTON1_MASK
            | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK;

        /**

         * If mouse events are being processed when we have set the
         * size and cause another mouse event then we would recurse.

         */

        private boolean m_bIgnoreResize;

        /**

         * The {@link DockedWindow} to which we correspond.

         */

        private final DockedWindow owner;

        /**

         * Construct with the corresponding {@link DockedWindow} and side.

         * @param side The side to set us up for. The value must be either
         * <code>Cursor.W_RESIZE_CURSOR</code>
         * or <code>Cursor.E_RESIZE_CURSOR</code>.

         */

        @SuppressWarnings("deprecation")
	    Sizer(DockedWindow owner, int side) {

            this.owner = owner;

            this.m_bIgnoreResize = false;

            m_nSide = side;

            // Only W_RESIZE_CURSOR or E_RESIZE_CURSOR are expected; any other value leaves all
            // edge flags false.
            m_cursor = new Cursor(side);

            setCursor(m_cursor);

            switch (side) {
            case Cursor.W_RESIZE_CURSOR:
                m_bLeft = true;
                break;
            case Cursor.E_RESIZE_CURSOR:
                m_bRight = true;
                break;
            default:
                break;
            }

            // Enabling events routes mouse input to processMouseEvent and processMouseMotionEvent
            // without adding listeners.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK
                         | AWTEvent.MOUSE_MOTION_EVENT_MASK);

            setVisible(true);

        }

        /**

         * Return the preferred height.

         */

        private int getPreferredHeight() {
            return 12;
        }

        /**

         * Return the preferred width. For a side sizer, it is this
         * thickness which is measured in the direction of motion or
         * perpendicular to m_nSide.

         */

        private int getPreferredWidth() {
            return 4;
        }

        public Dimension getPreferredSize() {
            return new Dimension(getPreferredWidth(), getPreferredHeight());
        }

        public Dimension getMinimumSize() {
            // The sizer's minimum height is zero and its maximum is unbounded, so its height
            // follows the panel's height.
            return new Dimension(getPreferredWidth(), 0);
        }

        public Dimension getMaximumSize() {
            return new Dimension(getPreferredWidth(),
								 Integer.MAX_VALUE);
        }

        /**

         * Records where the first mouse button alone is pressed and
         * tracks its release.

         */

        protected void processMouseEvent(MouseEvent e) {

            // Counts as a press only when button 1 is the only one of the three buttons down. A
            // press with buttons 1 and 3 together gives the value BUTTON1|BUTTON3 and is ignored.
            boolean bButtonDown =
                (e.getModifiers() & kButtonsMask) == MouseEvent.BUTTON1_MASK;

            switch (e.getID()) {

              case MouseEvent.MOUSE_PRESSED:

                if (bButtonDown) {

                    m_bButtonDown = true;

                    // The press point is recorded once and never updated during a drag, so each
                    // drag event measures from where the press started.
                    m_nMouseX = e.getX();

                    m_nMouseY = e.getY();

                }

                break;

              case MouseEvent.MOUSE_RELEASED:

                if (bButtonDown) {

                    m_bButtonDown = false;

                }

                break;

            }

        }

        /**

         * Process when the mouse is dragged on the Sizer. If the mouse
         * moved then tell our parent we resized this amount. We always
         * restore the cursor to m_cursor afterwards.

         */

        protected void processMouseMotionEvent(MouseEvent e) {

            // Drags are acted on even when no qualifying press was recorded; the m_bButtonDown
            // flag is not checked here.
            switch (e.getID()) {

                case MouseEvent.MOUSE_DRAGGED:

                    int nMouseX = e.getX();
                    int nMouseY = e.getY();

                    // The guard stops re-entry when adjustSize's hide/show triggers further mouse
                    // events during the same drag.
                    if (!m_bIgnoreResize
                        && (nMouseX != m_nMouseX || nMouseY != m_nMouseY)) {

                        m_bIgnoreResize = true;
                        try {

                            // A west-side sizer grows the window when dragged left. With press x
                            // 10 and drag x 4, the delta is 10 - 4 = +6.
                            owner.adjustSize(m_bLeft
                                             ? m_nMouseX - nMouseX
                                             : nMouseX - m_nMouseX);
                        } finally {

                            // Cleared in finally so that an exception thrown from adjustSize
                            // cannot block all later resizing.
                            m_bIgnoreResize = false;
                        }
                    }
                    // Reset the cursor to the one it was originally.
                    setCursor(m_cursor);
                    break;

            }

        }

    } // class Sizer

    /**

     * Return our position in {@link DockingArea#m_docked}.

     */

    int getPosition() {
        return m_dockingArea.getPosition(this);
    }

    /**

     * Return a default on-screen X-coordinate of the top-left corner
     * appropriate for opening this. The point returned, if this is on
     * the right side, corresponds to the top-right. This result is
     * used to position on screen a top-level window.

     * @param layoutHeight The maximum height which will be laid out.

     */
    int getDefaultX(int layoutHeight) {
        return m_dockingArea.getDefaultX(layoutHeight);
    }

    /**

     * Return a default on-screen Y-coordinate of the top-left corner
     * position appropriate for opening this. The point returned, if
     * this is on the right side, corresponds to the top-right and
     * must be increased by exactly <var>layoutHeight</var> to get to
     * the bottom-right. The result is used to position on screen a
     * top-level window.

     * @param layoutHeight The maximum height which will be laid out.

     */

    int getDefaultY(int layoutHeight) {
        return m_dockingArea.getDefaultY(layoutHeight);
    }

} // class DockedWindow
