/*
 * Pairs a Font with an int position. copy takes the same font when no CopyInfo is given and
 * otherwise its mapped copy; equals matches by font reference and position.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class FontItem extends Obj {

  public Font m_font;
  public int m_iPos;

  public FontItem() {
  }

  protected FontItem(FontItem src, CopyInfo info) {
    super(src, info);
  }

  public FontItem(Font font, int iPos) {
    m_font = font;
    m_iPos = iPos;
  }

  @Override
  public Mutable newInstance(CopyInfo info) {
    return new FontItem(this, info);
  }

  @Override
  public void copy(Const src, CopyInfo info) {
    FontItem item = (FontItem) src;

    m_font = info == null ? item.m_font : (Font) Helpers.getDstCopy(item.m_font, info);
    m_iPos = item.m_iPos;
  }

  public boolean equals(FontItem p) {
    // The font is compared by reference, not by content.
    return (this == p) || ((m_font == p.m_font) && (m_iPos == p.m_iPos));
  }

  public String toString() {
    return super.toString();
  }

}
