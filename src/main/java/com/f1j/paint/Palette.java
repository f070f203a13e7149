/*
 * Holds one palette of kNumColors packed RGB entries, seeded from a static default table, and lets
 * callers read, replace and reset entries by index. A color value below kNumColors is an index
 * into the palette and any other value is a literal color; getRGB resolves both, and the
 * per-channel accessors go through it. Each setter and copy ends in firePaletteEvent, which tells
 * listeners which part of the kFirstExcelColor..kLastExcelColor range changed.
 * getNearestPaletteIndex maps a literal color back onto that range by smallest squared channel
 * distance.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.io.Serializable;
import java.util.Vector;

public class Palette extends Obj implements PaletteConstants, Serializable {
  /**
   * Created together with the listener vector on first registration; both are transient, so a
   * deserialized palette starts with no listeners and addPaletteListener creates them again.
   */
  private transient PaletteEvent m_evtPalette = null;
  private transient Vector m_vctListeners = null;
  private int[] m_iColors = new int[kNumColors];
  public static final int kDefaultAlpha = 255;
  /**
   * Shared by every instance and indexed like m_iColors; the constructor, clear and setDefaultRGB
   * copy from it, and the static setDefaultRGBs(int[]) overwrites it.
   */
  private static final int m_iDefColors[] = {
    0x00,
    0xffffff,
    0x808080,
    0xc0c0c0,
    0x000000,
    0xffffff,
    0xff0000,
    0x00ff00,
    0x000000,
    0xffffff,
    0xff0000,
    0x00ff00,
    0x0000ff,
    0xffff00,
    0xff00ff,
    0x00ffff,
    0x800000,
    0x008000,
    0x000080,
    0x808000,
    0x800080,
    0x008080,
    0xc0c0c0,
    0x808080,
    0x9999ff,
    0x993366,
    0xffffcc,
    0xccffff,
    0x660066,
    0xff8080,
    0x0066cc,
    0xccccff,
    0x000080,
    0xff00ff,
    0xffff00,
    0x00ffff,
    0x800080,
    0x800000,
    0x008080,
    0x0000ff,
    0x00ccff,
    0xccffff,
    0xccffcc,
    0xffff99,
    0x99ccff,
    0xff99cc,
    0xcc99ff,
    0xffcc99,
    0x3366ff,
    0x33cccc,
    0x99cc00,
    0xffcc00,
    0xff9900,
    0xff6600,
    0x666699,
    0x969696,
    0x003366,
    0x339966,
    0x003300,
    0x333300,
    0x993300,
    0x993366,
    0x333399,
    0x333333,
    0x0000ff,
    0x808080,
    0xc0c0c0,
    0x404040,
    0xffff00,
    0x00ffff,
    0xff00ff,
    0x404040,
    0x404040,
    0x808080,
    0x316ac5,
    0x0000c0,
    0xb6cae9,
    0xffc36b,
    0xffffff,
    0xd2d2d2,
    0x316ac5,
    0xffefc6,
    0xff8239
  };

  /**
   * setPaletteEntries fires an event here, but no listener can be registered yet, so nothing is
   * notified.
   */
  public Palette() {
    setDefaultRGBs();
  }

  public static int Abs(int value) {
    return value < 0 ? -value : value;
  }

  public void addPaletteListener(PaletteListener listener) {
    if (m_vctListeners == null) {
      m_vctListeners = new Vector(1);
      m_evtPalette = new PaletteEvent();
    }
    m_vctListeners.addElement(listener);
  }

  public void clear() {
    setDefaultRGBs();
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    return new Palette();
  }

  public void copy(Const source, CopyInfo copyInfo) {
    copy((Palette) source);
  }

  public void copy(Palette source) {
    System.arraycopy(source.m_iColors, 0, m_iColors, 0, m_iColors.length);
    firePaletteEvent(0, m_iColors.length - 1);
  }

  /**
   * Squared distance over the three channels with alpha ignored; e.g. 0x102030 against black gives
   * 16*16 + 32*32 + 48*48 = 3584, and 0 means the RGB parts are equal.
   */
  public static int crDif(int c1, int c2) {
    int rDif = Abs(getRValue(c1) - getRValue(c2));
    int gDif = Abs(getGValue(c1) - getGValue(c2));
    int bDif = Abs(getBValue(c1) - getBValue(c2));
    return (rDif * rDif) + (gDif * gDif) + (bDif * bDif);
  }

  public static int stripAValue(int rgb) {
    return rgb & 0xffffff;
  }

  public static int getAValue(int rgb) {
    return (rgb >>> 24) & 0xff;
  }

  public int getAlpha(int color) {
    return getAValue(getRGB(color));
  }

  public static int getBValue(int rgb) {
    return rgb & 0xff;
  }

  public int getBlue(int color) {
    return getBValue(getRGB(color));
  }

  public void getColors(int entries[], int startIndex, int nColors) {
    // Writes to the same offset in entries as it reads in the palette, so entries must be at least
    // startIndex + nColors long; getPaletteEntries writes from 0 instead.
    System.arraycopy(m_iColors, startIndex, entries, startIndex, nColors);
  }

  public void getColors(int entries[]) {
    getColors(entries, 0, entries.length);
  }

  public static int getGValue(int rgb) {
    return (rgb >> 8) & 0xff;
  }

  public int getGreen(int color) {
    return getGValue(getRGB(color));
  }

  public int getFixedPaletteIndex(int color) {
    // Indices outside the range, and literal colors, become the nearest in-range entry;
    // kFirstExcelColor as preferred lies inside the range, so the exact-match shortcut in
    // getNearestPaletteIndex does not apply here.
    if (color < kFirstExcelColor || color > kLastExcelColor)
      color = getNearestPaletteIndex(getRGB(color), kFirstExcelColor);
    return color;
  }

  public int getRelativeIntensityFromIndex(int index) {
    return getRelativeIntensityFromRGB(getRGB(index));
  }

  public static final int getRelativeIntensityFromRGB(int rgb) {
    // The weights 299, 587 and 114 sum to 1000, so the result is a weighted brightness scaled by
    // 1000: white gives 255000 and pure green 149685.
    return getRValue(rgb) * 299 + getGValue(rgb) * 587 + getBValue(rgb) * 114;
  }

  private boolean isGray(int color) {
    int r = getRValue(color);
    // Equal channels strictly between 15 and 240 count as gray, so near-black and near-white
    // shades are not treated as gray.
    return r == getGValue(color) && r == getBValue(color) && r < 240
          && r > 15;
  }

  public int asPaletteIndex(int color) {
    return asPaletteIndex(color, -1);
  }

  public int asPaletteIndex(int color, int preferred) {
    return isPaletteColor(color) ? color : getNearestPaletteIndex(color,
          preferred);
  }

  public int getNearestPaletteIndex(int rgb, int preferred) {
    int minDif;
    int nearest;
    int i;
    int dif;
    boolean matchGray;

    // A preferred index outside the Excel palette is used if it matches exactly.
    if (((preferred >= kFirstExcelSystemColor)
          && (preferred < kFirstExcelColor))
          || (preferred > kLastExcelColor)) {
      if (crDif(rgb, getRGB(preferred)) == 0)
        return preferred;
    }

    // For a gray target only gray entries are candidates, although kFirstExcelColor still seeds
    // the search whatever its color.
    matchGray = isGray(rgb);
    minDif = crDif(rgb, getRGB(nearest = kFirstExcelColor));
    // The loop stops once an exact match would have set minDif to 0; ties keep the lower index
    // because only a strictly smaller distance replaces nearest.
    for (i = kFirstExcelColor + 1;
          minDif != 0 && i <= kLastExcelColor;
            ++i) {
      if (matchGray && !isGray(getRGB(i)))
        continue;
      if ((dif = crDif(rgb, getRGB(i))) == 0)
        return i;
      if (dif < minDif) {
        minDif = dif;
        nearest = i;
      }
    }
    return nearest;
  }

  public static final int getNumColors() {
    return kNumColors;
  }

  public void getPaletteEntries(int startIndex, int nColors, int entries[]) {
    System.arraycopy(m_iColors, startIndex, entries, 0, nColors);
  }

  public int getRGB(int color) {
    if (isPaletteColor(color))
      return m_iColors[color];
    // An alpha byte of 1 with zero red and green and a blue below kNumColors is the form
    // getActualRGB gives such colors so they are not read as indices; it is passed back through
    // getActualRGB.
    if (getAValue(color) == 1 &&
          (getRValue(color) == 0) &&
          (getGValue(color) == 0) &&
          (getBValue(color) >= 0) &&
          (getBValue(color) < kNumColors))
      return getActualRGB(0, getRValue(color), getGValue(color),
          getBValue(color));
    return color;
  }

  public static int getRValue(int rgb) {
    return (rgb >> 16) & 0xff;
  }

  public int getRed(int color) {
    return getRValue(getRGB(color));
  }

  public boolean isStandardPalette() {
    // Compares only the kFirstExcelColor..kLastExcelColor entries, and against the current
    // defaults, which setDefaultRGBs(int[]) may have replaced.
    for (int i = kFirstExcelColor; i <= kLastExcelColor; ++i)
      if (m_iDefColors[i] != m_iColors[i])
        return false;
    return true;
  }

  public boolean isBlack(int color) {
    return isBlackRGB(getRGB(color));
  }

  public boolean isWhite(int color) {
    return isWhiteRGB(getRGB(color));
  }

  public static boolean isBlackRGB(int rgb) {
    return (getRValue(rgb) == 0 && getGValue(rgb) == 0 && getBValue(rgb) == 0);
  }

  public static boolean isWhiteRGB(int rgb) {
    return (getRValue(rgb) == 0xff && getGValue(rgb) == 0xff
          && getBValue(rgb) == 0xff);
  }

  public void removePaletteListener(PaletteListener listener) {
    m_vctListeners.removeElement(listener);
  }

  public static int RGB(int r, int g, int b) {
    // Channels are not masked, so each must already be 0..255; the result has alpha 0, e.g.
    // RGB(255, 0, 0) is 0xff0000.
    return r << 16 | g << 8 | b;
  }

  public static int getActualRGB(int r, int g, int b) {
    return getActualRGB(kDefaultAlpha, r, g, b);
  }

  public static int getActualRGB(int a, int r, int g, int b) {
    // Without this, getActualRGB(0, 0, 0, 5) would yield 5, which isPaletteColor reads as palette
    // index 5; raising alpha to 1 gives 0x01000005, a literal color.
    if ((a == 0) && (r == 0) && (g == 0) && (b >= 0) && (b < kNumColors))
      a = 1;
    return a << 24 | r << 16 | g << 8 | b;
  }

  public static boolean isPaletteColor(int color) {
    return (color >= 0 && color < kNumColors);
  }

  public static boolean isExcelColor(int color) {
    return isExcelSystemColor(color) || isExcelPaletteColor(color);
  }

  public static boolean isExcelSystemColor(int color) {
    return ((color >= kFirstExcelSystemColor)
          && (color <= kLastExcelSystemColor));
  }

  public static boolean isExcelPaletteColor(int color) {
    return ((color >= kFirstExcelColor) && (color <= kLastExcelColor));
  }

  public void setDefaultRGB(int color) {
    m_iColors[color] = m_iDefColors[color];
    firePaletteEvent(color, color);
  }

  public static void setDefaultRGBs(int[] colors) {
    // Changes the defaults for every palette from index 0 on; existing palettes keep their entries
    // until reset, and an array longer than kNumColors makes arraycopy throw.
    System.arraycopy(colors, 0, m_iDefColors, 0, colors.length);
  }

  public void setDefaultRGBs() {
    setPaletteEntries(m_iDefColors);
  }

  public void setPaletteEntries(int[] entries) {
    setPaletteEntries(0, entries.length, entries);
  }

  public void setPaletteEntries(int startIndex, int nColors, int[] entries) {
    // entries is read from index 0 but written at startIndex; with nColors of 0 the event range
    // ends one before startIndex.
    System.arraycopy(entries, 0, m_iColors, startIndex, nColors);
    firePaletteEvent(startIndex, startIndex + nColors - 1);
  }

  public void setRGB(int index, int rgb) {
    m_iColors[index] = rgb;
    firePaletteEvent(index, index);
  }

  public void setRGB(int index, int r, int g, int b) {
    m_iColors[index] = Palette.RGB(r, g, b);
    firePaletteEvent(index, index);
  }

  // Events only report the range of Excel palette entries
  private void firePaletteEvent(int beginColor, int endColor) {
    PaletteListener listener;

    if ((m_vctListeners != null) && m_vctListeners.size() > 0) {
      if (beginColor < kFirstExcelColor)
        beginColor = kFirstExcelColor;
      if (endColor > kLastExcelColor)
        endColor = kLastExcelColor;
      // The same event object is refilled for every notification, so a listener should read it
      // inside modified rather than keep it.
      m_evtPalette.set(this, beginColor, endColor);
      for (int i = 0; i < m_vctListeners.size(); i++) {
        listener = (PaletteListener) m_vctListeners.elementAt(i);
        if (listener != null)
          listener.modified(m_evtPalette);
      }
    }
  }
}
