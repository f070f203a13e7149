/*
 * Declares the empty Image interface, which has no methods.
 */
package com.f1j.paint;

public interface Image {
}
