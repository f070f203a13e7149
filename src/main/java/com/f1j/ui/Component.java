package com.f1j.ui;

import com.f1j.paint.Rectangle;

import java.awt.Dimension;

/**
 * The Component interface is a bare minimum set of methods
 * required to add and place any GUI component on the form.
 * Implementing this interface allows native and non-native components
 * to be added.
 */
public interface Component {
    /**
     * Removes the component from it's parent and from the
     * maintained component heirarchy.
     */
    public void destroy();

    /**
     * Fills the caller's rectangle instead of returning a new one, so one instance can be reused
     * across calls.
     */
    public void getBounds(Rectangle r);

    /**
     * The size the component asks for; setBounds may still assign different bounds.
     */
    public Dimension getPreferredSize();

    /**
     * Is component visible on the form.
     */
    public boolean isShowing();

    /**
     * Does the componenet have focus
     */
    public boolean isFocus();

    public void requestFocus();

    /**
     * If setting bounds for a component invoke this method.
     */
    public void setBounds(int x, int y, int width, int height);

    /**
     * <CODE>setBoundsWithClip</CODE> is just like normal
     * <CODE>setBounds</CODE> except it also takes a clip rectangle.
     */
    public void setBoundsWithClip(int x, int y, int width, int height,
                                  int clipX, int clipY, int clipW, int clipH);

    public void setVisible(boolean visible);

    /**
     * This method is used by the model view controller interface.
     * It is usually used if a component can be mapped directly to
     * some other object or data structure.
     * @param viewData User defined data
     */
    public void setViewData(Object viewData);

    /**
     * Counterpart of setViewData; the object is user data for the view controller.
     */
    public Object getViewData();
}
