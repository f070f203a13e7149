/*
 * Carries the palette and the inclusive index range of a change; Palette refills one instance
 * through set before each notification.
 */
package com.f1j.paint;

public class PaletteEvent {
  private Palette m_pltColors;
  private int m_iStartIndex, m_iEndIndex;

  public int getEndIndex() {
    return m_iEndIndex;
  }

  public Palette getPalette() {
    return m_pltColors;
  }

  /**
   * Reads the live palette, not a snapshot.
   */
  public int getRGB(int index) {
    return m_pltColors.getRGB(index);
  }

  public int getStartIndex() {
    return m_iStartIndex;
  }

  public void set(Palette colors, int start, int end) {
    m_pltColors = colors;
    m_iStartIndex = start;
    m_iEndIndex = end;
  }
}
