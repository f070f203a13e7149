/*
 * Gives paint formats a FormatHolder so they can reach its palette; getRGB, getNearestPaletteIndex
 * and getPalette all call through the holder each time.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

public abstract class FormatBaseImpl extends com.f1j.util.FormatBaseImpl {

  protected final FormatHolder m_formatHolder;

  protected FormatBaseImpl(FormatBaseImpl src, CopyInfo info) {
    super(src, info);
    // The copy gets the holder that copyInfo maps the source's holder to, which is why copy()
    // below need not set this final field.
    m_formatHolder = (FormatHolder) com.f1j.util.Helpers.getDstCopy(src.m_formatHolder, info);
  }

  public FormatBaseImpl(FormatHolder formatHolder) {
    super(formatHolder);
    m_formatHolder = formatHolder;
  }

  @Override
  public void copy(Const src, CopyInfo info) {
    // Dst formatHolder already set when this object was constructed with new,
    // so just invoke superclass's implementation.
    super.copy(src, info);
  }

  public final int getRGB(int index) {
    return m_formatHolder.getPalette().getRGB(index);
  }

  public final int getNearestPaletteIndex(int rgb, int defaultIndex) {
    return m_formatHolder.getPalette().getNearestPaletteIndex(rgb, defaultIndex);
  }

  public final Palette getPalette() {
    return m_formatHolder.getPalette();
  }

}
