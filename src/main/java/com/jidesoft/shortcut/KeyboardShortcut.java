package com.jidesoft.shortcut;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * A keyboard shortcut.
 */
public class KeyboardShortcut extends Shortcut {
    /**
     * Keystrokes are kept in the order they were added. Equality and hashCode depend on both the
     * contents and that order.
     */
    private List keyStrokes = new Vector();

    /**
     * Default constructor.
     */
    public KeyboardShortcut() {
    }

    /**
     * Constructor.
     * <p/>
     * <code>KeyboardShortcut</code> provides a class that represents a single shortcut. A shortcut is a key combination
     * used to trigger a command (normally a menu item). In the following example, a shortcut is created for a keystroke
     * consisting of the control key and the character "S" on any PC running a Windows operating system: <br>
     * <p/>
     * <pre><code> KeyboardShortcut shortcut = new KeyboardShortcut(
     * KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK));
     * </code></pre>
     *
     * @param keyStroke a keyStroke example: <code>KeyStroke.getKeyStroke(KeyEvent.VK_S,InputEvent.CTRL_MASK)<code>.
     */
    public KeyboardShortcut(KeyStroke keyStroke) {
        this(keyStroke, null);
    }

    /**
     * Constructor.
     *
     * @param keyStroke a keyStroke.
     * @param context   example: "General" or "Edit".
     */
    public KeyboardShortcut(KeyStroke keyStroke, String context) {
        // A null keyStroke is stored as given. It is not rejected.
        this.addKeyStroke(keyStroke);
        this.setContext(context);
    }

    /**
     * Constructor
     * <p/>
     * Example: <pre><code> KeyStroke oneKS = KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK);
     * KeyStroke twoKS = KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK);
     * KeyboardShortcut shortcut = new KeyboardShortcut(new KeyStroke[]{oneKS,twoKS});
     * </code></pre>
     *
     * @param keyStrokes pass in an array of keystrokes.
     */
    public KeyboardShortcut(KeyStroke[] keyStrokes) {
        this(keyStrokes, null);
    }

    /**
     * Constructor
     *
     * @param keyStrokes array of keystrokes
     * @param context    example: "General" or "Edit".
     */
    public KeyboardShortcut(KeyStroke[] keyStrokes, String context) {
        // A null array throws NullPointerException before any context is set.
        for (int i = 0; i < keyStrokes.length; i++) {
            this.addKeyStroke(keyStrokes[i]);
        }
        this.setContext(context);
    }

    /**
     * Get an array of Keystrokes from the keyboard shortcut.
     *
     * @return the keystrokes (if any)
     */
    public KeyStroke[] getKeyStrokes() {
        // Returns a new array each time, so changing it does not change this shortcut.
        return (KeyStroke[]) keyStrokes.toArray(new KeyStroke[this.keyStrokes.size()]);
    }

    /**
     * Adds a keystroke to this shortcut.
     *
     * @param keyStroke the specified KeyStroke
     */
    public void addKeyStroke(KeyStroke keyStroke) {
        // Appends without checking for duplicates or null, so a repeated keystroke lengthens the
        // sequence.
        keyStrokes.add(keyStroke);
    }

    /**
     * Removes the last KeyStroke from the list of KeyStrokes for this KeyboardShortcut.
     */
    public void removeLastKeyStroke() {
        // On an empty shortcut this does nothing instead of throwing.
        if (keyStrokes.size() > 0) {
            keyStrokes.remove(this.keyStrokes.size() - 1);
        }
    }

    /**
     * Clears all KeyStrokes from the list of keyStrokes for this KeyboardShortcut.
     */
    public void clear() {
        keyStrokes.clear();
    }

    /**
     * Gets the length of the list of KeyStrokes for this KeyboardShortcut.
     *
     * @return The number of KeyStrokes held by this instance.
     */
    public int getCount() {
        return keyStrokes.size();
    }

    /**
     * Returns a String version of the KeyboardShortcut.
     */
    public String toString() {
        // An empty shortcut prints as "", even when a context is set.
        if (this.isEmpty()) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < keyStrokes.size(); i++) {
            KeyStroke stroke = (KeyStroke) keyStrokes.get(i);
            int keyCode = stroke.getKeyCode();
            // Multiple keystrokes print as, for example, "Ctrl+O, Ctrl+T (Edit)". The key text has
            // no prefix when there are no modifiers.
            String modifiers = KeyEvent.getKeyModifiersText(stroke.getModifiers());
            stringBuffer.append(modifiers);
            if ("".equals(modifiers)) {
                stringBuffer.append(KeyEvent.getKeyText(keyCode));
            }
            else {
                // A key that is itself a modifier key gets one extra "+" before the usual "+" and
                // key text.
                switch (keyCode) {
                    case KeyEvent.VK_SHIFT:
                    case KeyEvent.VK_CONTROL:
                    case KeyEvent.VK_ALT:
                    case KeyEvent.VK_ALT_GRAPH:
                        stringBuffer.append("+");
                        break;
                    default:
                        break;
                }
                stringBuffer.append("+" + KeyEvent.getKeyText(keyCode));
            }
            if (i != keyStrokes.size() - 1) {
                stringBuffer.append(", ");
            }
        }
        String contextName = getContext();
        if (contextName != null) {
            stringBuffer.append(" (").append(getContext()).append(")");
        }
        return stringBuffer.toString();
    }

    /**
     * Determines whether this shortcut fits a target shortcut
     *
     * @param obj the other keyboard shortcut.
     * @return true or false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof KeyboardShortcut)) {
            return false;
        }

        KeyboardShortcut other = (KeyboardShortcut) obj;
        // Only the keystrokes are compared. Name, icon and context are ignored, so the same keys
        // in two contexts are equal. hashCode follows the same rule.
        if ((keyStrokes != null) ? (!keyStrokes.equals(other.keyStrokes)) : (other.keyStrokes != null)) {
            return false;
        }

        return true;
    }

    /**
     * Gets the hash code of this keyboard shortcut.
     *
     * @return the hash code.
     */
    public int hashCode() {
        return (keyStrokes != null) ? keyStrokes.hashCode() : 0;
    }

    /**
     * Returns a copy of this KeyboardShortcut.
     *
     * @return a copy of this KeyboardShortcut.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy gets the same KeyStroke instances but no name, icon or context.
        KeyboardShortcut clone = new KeyboardShortcut();
        for (Iterator iterator = keyStrokes.iterator(); iterator.hasNext();) {
            clone.addKeyStroke((KeyStroke) iterator.next());
        }
        return clone;
    }

    /**
     * Indicates whether this shortcut is empty.
     *
     * @return true if the keystroke has yet to be set; false otherwise.
     */
    boolean isEmpty() {
        return keyStrokes.size() == 0;
    }

    /**
     * Parses a String that represents a KeyStroke.
     *
     * @param keyStrokeString A string representing a keyStroke.
     * @return a keyStroke
     */
    public static KeyStroke parseKeyStroke(String keyStrokeString) {
        // The format is the one KeyStroke.getKeyStroke(String) accepts, such as "control shift S".
        // It returns null if the string cannot be parsed.
        return KeyStroke.getKeyStroke(keyStrokeString);
    }

    public static String getKeyStrokeString(KeyStroke keystroke) {
        // Keeps only the text after the last space in KeyStroke.toString(), which is the key name.
        // Then it prefixes this class's modifier words. For example, Ctrl+Shift+S gives "shift
        // control S".
        String str = keystroke.toString();
        int i = str.lastIndexOf(" ") + 1;
        return modifiersText(keystroke.getModifiers()) + str.substring(i);
    }

    /**
     * Only the *_DOWN_MASK bits are read. Each word ends with a space, so a key name can be
     * appended directly. The order is fixed: shift, control, meta, alt, altGraph, then buttons.
     */
    static String modifiersText(int modifiers) {
        StringBuffer buf = new StringBuffer();
        if ((modifiers & InputEvent.SHIFT_DOWN_MASK) != 0) {
            buf.append("shift ");
        }
        if ((modifiers & InputEvent.CTRL_DOWN_MASK) != 0) {
            buf.append("control ");
        }
        if ((modifiers & InputEvent.META_DOWN_MASK) != 0) {
            buf.append("meta ");
        }
        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
            buf.append("alt ");
        }
        if ((modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0) {
            buf.append("altGraph ");
        }
        if ((modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0) {
            buf.append("button1 ");
        }
        if ((modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0) {
            buf.append("button2 ");
        }
        if ((modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0) {
            buf.append("button3 ");
        }
        return buf.toString();
    }

}
