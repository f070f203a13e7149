package com.jidesoft.shortcut;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * A mouse shortcut.
 */
public class MouseShortcut extends Shortcut {
    /**
     * -1 means unset. The shortcut counts as empty only while all three fields are still -1.
     */
    private int clickCount = -1;
    private int button = -1;
    private int modifiers = -1;

    /**
     * Constructs a MouseShortcut in which no values for clickCount, button or modifiers are set.
     */
    public MouseShortcut() {
    }

    /**
     * Constructs a MouseShortcut instance for a given button, clickCount and modifiers.
     *
     * @param button     disposable MouseShortcut use only. 1 if button1, 2 if button2, 3 if button3.
     * @param clickCount disposable MouseShortcut use only. 1 if button pressed once; 2 if button pressed twice.
     * @param modifiers  disposable MouseShortcut use only. One of these possible values: Event.CTRL_MASK,
     *                   Event.SHIFT_MASK, Event.META_MASK, Event.ALT_MASK, InputEvent.ALT_GRAPH_MASK, InputEvent.BUTTON1_MASK,
     *                   InputEvent.BUTTON2_MASK and InputEvent.BUTTON3_MASK.
     */
    public MouseShortcut(int button, int clickCount, int modifiers) {
        this(button, clickCount, modifiers, null);
    }

    /**
     * The values are stored without range checks. Any int is accepted.
     */
    public MouseShortcut(int button, int clickCount, int modifiers, String context) {
        this.setButton(button);
        this.setClickCount(clickCount);
        this.setModifiers(modifiers);
        this.setContext(context);
    }

    /**
     * Gets the click count of this MouseShortcut instance.
     *
     * @return click count
     */
    public int getClickCount() {
        return clickCount;
    }

    /**
     * Sets the click count of this mouse shortcut. Disposable MouseShortcut use only. 1 if you press once; 2 if you
     * press twice.
     *
     * @param clickCount The click count.
     */
    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * Gets the button of this MouseShortcut instance.
     *
     * @return the button of this MouseShortcut instance.
     */
    public int getButton() {
        return button;
    }

    /**
     * Sets the button of this mouse shortcut. Disposable MouseShortcut use only. 1 if button1, 2 if button2, 3 if
     * button3.
     *
     * @param button The button. It must be button1, button2 or button3.
     */
    public void setButton(int button) {
        this.button = button;
    }

    /**
     * Gets the modifiers of this MouseShortcut instance.
     *
     * @return the modifiers
     */
    public int getModifiers() {
        return modifiers;
    }

    /**
     * Sets the modifiers of this mouse shortcut. Disposable MouseShortcut use only. One of these possible values:
     * Event.CTRL_MASK, Event.SHIFT_MASK, Event.META_MASK, Event.ALT_MASK, InputEvent.ALT_GRAPH_MASK,
     * InputEvent.BUTTON1_MASK, InputEvent.BUTTON2_MASK and InputEvent.BUTTON3_MASK.
     *
     * @param modifiers the modifiers
     */
    public void setModifiers(int modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Returns a String instance to represent the MouseShortcut.
     *
     * @return the String instance that represents this shortcut.
     */
    public String toString() {
        if (this.isEmpty()) {
            return "";
        }
        StringBuffer s = new StringBuffer();
        // This uses AWT's own InputEvent.getModifiersExText, not this class's static method of the
        // same name. The two can produce different text.
        s.append(MouseEvent.getModifiersExText(getModifiers()));
        if (s.length() != 0) {
            s.append("+");
        }
        // Any click count other than 1, including -1 or 3, prints as "Double-Click".
        s.append("Button").append(getButton()).append(getClickCount() == 1 ? " Click" : " Double-Click");
        String contextName = getContext();
        if (contextName != null) {
            s.append(" (").append(getContext()).append(")");
        }
        return s.toString();
    }

    /**
     * All matching is case-sensitive on substrings. "doubleClick" does not contain "click", so it
     * reaches the second test. For example, "control button1 doubleClick" gives button 1, click
     * count 2 and CTRL_DOWN_MASK. If no button word is found, the button stays -1.
     */
    static public MouseShortcut parse(String s) {
        MouseShortcut shortcut = new MouseShortcut();
        int i = 0;
        if (s.indexOf("button1") != -1) {
            shortcut.setButton(1);
            i = s.indexOf("click");
        }
        else if (s.indexOf("button2") != -1) {
            shortcut.setButton(2);
            i = s.indexOf("click");
        }
        else {
            if (s.indexOf("button3") != -1) {
                shortcut.setButton(3);
            }
            i = s.indexOf("click");
        }
        // If neither "click" nor "doubleClick" appears, the click count stays -1.
        if (i != -1) {
            shortcut.setClickCount(1);
        }
        else if (s.indexOf("doubleClick") != -1) {
            shortcut.setClickCount(2);
        }
        int m = 0;
        if (s.indexOf("control") != -1)
            m |= InputEvent.CTRL_DOWN_MASK;
        if (s.indexOf("alt graph") != -1)
            m |= InputEvent.ALT_GRAPH_DOWN_MASK;
        if (s.indexOf("alt") != -1)
            m |= InputEvent.ALT_DOWN_MASK;
        if (s.indexOf("shift") != -1)
            m |= InputEvent.SHIFT_DOWN_MASK;
        if (s.indexOf("meta") != -1)
            m |= InputEvent.META_DOWN_MASK;
        // The modifiers are always set, to 0 when no words match. So a parsed shortcut is never
        // empty.
        shortcut.setModifiers(m);
        return shortcut;
    }

    public static String getMouseShortcutString(MouseShortcut mouseShortcut) {
        StringBuffer s = new StringBuffer();
        // The text is lower-cased so parse, which is case-sensitive, can look for the lower-case
        // names. The result has the form "control button1 click".
        s.append(getModifiersExText(mouseShortcut.getModifiers()).toLowerCase());
        if (s.length() != 0) {
            s.append(" ");
        }
        s.append("button").append(mouseShortcut.getButton()).append(
                mouseShortcut.getClickCount() == 1 ? " click" : " doubleClick");
        return new String(s);
    }

    /**
     * Determines whether this MouseShortcut matches <code>obj</code>.
     *
     * @param obj The object with which to determine equality
     * @return true if otherShortcut matches this MouseShortcut.
     */
    public boolean equals(Object obj) {
        // Only button, click count and modifiers are compared. Name, icon and context are ignored,
        // which matches hashCode.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MouseShortcut)) {
            return false;
        }
        MouseShortcut mouseShortcut = (MouseShortcut) obj;
        if (this.button != mouseShortcut.button) {
            return false;
        }
        if (this.clickCount != mouseShortcut.clickCount) {
            return false;
        }
        if (this.modifiers != mouseShortcut.modifiers) {
            return false;
        }
        return true;
    }

    /**
     * Returns the hashcode of this MouseShortcut.
     *
     * @return the hashcode of this MouseShortcut.
     */
    public int hashCode() {
        // Example: click count 1, button 1 and modifiers 0 give (29*1+1)*29+0 = 870.
        int ret = clickCount;
        ret = 29 * ret + button;
        ret = 29 * ret + modifiers;
        return ret;
    }

    /**
     * Returns a copy of this MouseShortcut.
     *
     * @return a copy of this MouseShortcut.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy does not carry over name, icon or context.
        return new MouseShortcut(getButton(), getClickCount(), getModifiers());
    }

    boolean isEmpty() {
        return this.button == -1 && this.clickCount == -1 && this.modifiers == -1;
    }

    /*
       * Returns a String describing the extended modifier keys and/or mouse
       * button that occur in this event.
       *
       * @param modifiers A bitwise mask of the extended modifiers
       * @return A text description of the combination of extended modifier
       * keys and/or mouse buttons that occurred for the event
       */
    public static String getModifiersExText(int modifiers) {
        StringBuffer buf = new StringBuffer();
        if ((modifiers & InputEvent.META_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.meta", "meta"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.control", "montrol"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.alt", "alt"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.shift", "shift"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.altGraph", "alt graph"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.button1", "button1"));
            buf.append("+");
        }
        if ((modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.button2", "button2"));
            buf.append(" ");
        }
        if ((modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0) {
            buf.append(Toolkit.getProperty("AWT.button3", "button3"));
            buf.append(" ");
        }
        if (buf.length() > 0) {
            // Removes the separator appended after the last label. A zero mask gives "".
            buf.setLength(buf.length() - 1);
        }
        return buf.toString();
    }

}
