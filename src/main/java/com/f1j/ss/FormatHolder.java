/*
 * Extends the paint-package holder so it also supplies its book.
 */
package com.f1j.ss;

public interface FormatHolder extends com.f1j.paint.FormatHolder {
  public BookImpl getBook();
}
