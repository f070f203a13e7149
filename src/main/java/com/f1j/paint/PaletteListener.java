/*
 * Receives each change notification that Palette sends to registered listeners.
 */
package com.f1j.paint;

public interface PaletteListener {
  public void modified(PaletteEvent event);
}
