package com.jidesoft.shortcut;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * A shortcut is a class that represents a keyboard or mouse gesture that triggers a command, such as a menu item.
 *
 */
public abstract class Shortcut implements Cloneable, Serializable {

    private String name;
    private Icon icon;
    /**
     * A null context means none. toString then leaves out the " (context)" suffix.
     */
    private String context;

    /**
     * Get the shortcut name that will be used to describe this shortcut.
     *
     * @return The name of this keyboard shortcut.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this keyboard shortcut.
     *
     * @param name the name of this keyboard shortcut.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the icon of this shortcut.
     *
     * @return the icon of this shortcut.
     */
    public Icon getIcon() {
        return icon;
    }

    /**
     * Sets the icon of this shortcut.
     *
     * @param icon the icon of this shortcut.
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * Gets the context name of this shortcut.
     *
     * @return the context name of this shortcut.
     */
    public String getContext() {
        return context;
    }

    /**
     * Sets the context name of this shortcut.
     *
     * @param contextName the context name of this shortcut.
     */
    public void setContext(String contextName) {
        this.context = contextName;
    }

    /**
     * An empty shortcut prints as "" in both subclasses.
     */
    abstract boolean isEmpty();

    /**
     * Clones from this object.
     * <p/>
     * Must be overridden by subclasses.
     *
     * @return a copy of the object.
     */
    public Object clone() throws CloneNotSupportedException {
        // This throws so that a subclass without its own clone cannot be copied through this type.
        throw new CloneNotSupportedException();
    }

    public static boolean toggleFlag = false;
}
