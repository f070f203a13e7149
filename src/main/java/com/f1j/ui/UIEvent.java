package com.f1j.ui;

import com.f1j.paint.Rect;

/**
 * An action of the user (EAction) on a part of a view (EContext) at a point. Each product area
 * adds its contexts in its own subclass. A listener that handles the event consumes it, so the
 * default handling is skipped.
 */
public class UIEvent extends java.util.EventObject {

    /**
     * Kind of an action; compared by identity.
     */
    public static class EAction extends com.f1j.util.Enum {
        public EAction(short sValue) {
            super(sValue);
        }
    }

    /**
     * Part of a view an action happened on; compared by identity.
     */
    public static class EContext extends com.f1j.util.Enum {
        public EContext(short sValue) {
            super(sValue);
        }
    }

    /**
     * The short values only make each action distinct. Actions compare by identity, so never make
     * a second EAction for a kind that already has one.
     */
    public static final EAction eActionDblClick = new EAction((short) 1);
    public static final EAction eActionRBtnDown = new EAction((short) 2);
    public static final EAction eActionRBtnUp = new EAction((short) 3);
    public static final EAction eActionKeyDown = new EAction((short) 4);

    /** The object the event is about; a platform may replace it with its own component. */
    public Object m_source;
    private final EAction m_action;
    private final EContext m_context;
    private final int m_row;
    private final int m_col;
    private final Rect m_bounds;
    /**
     * Position, key code and modifiers are not constructor arguments. They stay 0 or false until
     * setPoint, setKeyCode or setModifiers fills them.
     */
    private int m_x;
    private int m_y;
    private int m_keyCode;
    private boolean m_bControlDown;
    private boolean m_bShiftDown;
    private boolean m_bConsumed;

    /**
     * EventObject keeps source in its own field, but getSource reads m_source, so setSource
     * changes what listeners see.
     */
    public UIEvent(Object source, EAction action, EContext context, int row, int col, Rect bounds) {
        super(source);
        m_source = source;
        m_action = action;
        m_context = context;
        m_row = row;
        m_col = col;
        m_bounds = bounds;
    }

    public EAction getAction() { return m_action; }

    public EContext getContext() { return m_context; }

    /**
     * Identity test: an EAction built with the same short value does not match.
     */
    public boolean isActionDblClick() { return m_action == eActionDblClick; }

    public boolean isActionRBtnDown() { return m_action == eActionRBtnDown; }

    public int getRow() { return m_row; }

    public int getCol() { return m_col; }

    /** The bounds of the part acted on, or null. */
    public Rect getBounds() { return m_bounds; }

    /** Position of the mouse in the view, in pixels. */
    public int getX() { return m_x; }

    public int getY() { return m_y; }

    public void setPoint(int x, int y) {
        m_x = x;
        m_y = y;
    }

    public int getKeyCode() { return m_keyCode; }

    public void setKeyCode(int keyCode) { m_keyCode = keyCode; }

    public boolean isControlDown() { return m_bControlDown; }

    public boolean isShiftDown() { return m_bShiftDown; }

    public void setModifiers(boolean bControlDown, boolean bShiftDown) {
        m_bControlDown = bControlDown;
        m_bShiftDown = bShiftDown;
    }

    public Object getSource() { return m_source; }

    public void setSource(Object source) { m_source = source; }

    /**
     * Once consumed an event stays consumed; nothing clears the flag.
     */
    public void consume() { m_bConsumed = true; }

    public boolean isConsumed() { return m_bConsumed; }
}
