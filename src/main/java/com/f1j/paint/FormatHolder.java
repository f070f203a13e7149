/*
 * Supplies the Palette that paint formats resolve colors against.
 */
package com.f1j.paint;

public interface FormatHolder extends com.f1j.util.FormatHolder {

  Palette getPalette();

}
