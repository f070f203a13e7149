package com.f1j.ss;

/**
 * Told of selections in a combo box.
 */
public interface ComboBoxListener
{
}
