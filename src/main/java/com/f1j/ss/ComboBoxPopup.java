package com.f1j.ss;

/**
 * The list window that the client's adapter opens under a combo box view (see
 * FormComboBoxListener.onShow); it stays open until the view's listener is told of a cancel.
 */
public interface ComboBoxPopup
{
}
