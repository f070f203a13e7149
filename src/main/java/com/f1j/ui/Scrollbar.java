package com.f1j.ui;

/**
 * A scrollbar of a view. The values follow java.awt.Scrollbar: the value runs from the minimum to
 * the maximum less the visible amount.
 */
public interface Scrollbar extends Component {
    public int getValue();

    public int getMinimum();

    public int getMaximum();

    public int getVisibleAmount();

    /** True while the user drags the thumb. */
    public boolean getValueIsAdjusting();

    /**
     * value should lie from minimum to maximum less visible, as in java.awt.Scrollbar.
     */
    public void setValues(int value, int visible, int minimum, int maximum);
}
