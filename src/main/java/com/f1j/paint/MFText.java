/*
 * Holds a piece of formatted text as a character buffer plus a style object that carries
 * alignment, wrapping, orientation, reading order and font runs, and keeps a list of views that
 * show it. The buffer and style are created lazily on first read, so their getters never return
 * null. Each setter asks the style, or compares the buffer, whether anything changed, and only
 * then calls setDirty with a flag naming what changed; setDirty passes that flag on to every
 * registered view. Equality checks text and style, ordering checks text alone, and copy replaces
 * text and style with clones while leaving the view list as it is.
 */
package com.f1j.paint;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class MFText extends Obj
{

  /**
   * Formatting and font runs; null until getStyle first creates it or after clear.
   */
  private MFTextStyle m_Style;
  private CharBuffer m_cbText;
  /**
   * Views that setDirty notifies, matched by identity; null until the first view is added.
   */
  private java.util.Vector m_vctViews;
  

  public MFText()
  {
  }

  protected MFText(MFText rhs, CopyInfo info)
  {
    super(rhs, info);
  }

  public void setStyle(MFTextStyle style)
  {
    m_Style = style;
    // Marks views dirty even when the new style equals the old one; a null style is replaced by a
    // fresh default on the next getStyle call.
    setDirty(120);
  }
  public MFTextStyle getStyle()
  {
    if (m_Style==null)
      m_Style = new MFTextStyle();
    return m_Style;
  }

  public void setRuns(MFTextRuns runs)
  {
    getStyle().setRuns(runs);
  }
  public MFTextRuns getRuns()
  {
    return getStyle().getRuns();
  }

  public void setCharBuffer(CharBuffer cbText)
  {
    m_cbText = cbText;
    setDirty(MFTextView.eTextDirty);
  }

  public CharBuffer getCharBuffer()
  {
    if (m_cbText==null)
      m_cbText = new CharBuffer();
    return m_cbText;
  }

  public String getText()
  {
    return getCharBuffer().toString();
  }
  /**
   * Treats null as an empty string, and only reloads the buffer and dirties the views when the
   * content differs, so the return value tells the caller whether anything changed.
   */
  private boolean setTheText(String text)
  {
    if (text==null)
      text = "";
    if (!getCharBuffer().equals(text)) {
      getCharBuffer().init(text);
      setDirty(MFTextView.eTextDirty);
      return true;

    } else
      return false;
  }

  private boolean setTheText(CharBuffer cb)
  {
    CharBuffer curCB = getCharBuffer();

    // A null buffer empties the text, which counts as a change only when the current text was
    // non-empty.
    if (cb == null) {
      if (curCB.m_nLength != 0) {
        curCB.init("");
        setDirty(MFTextView.eTextDirty);
        return true;
      } else
        return false;
    }

    if (!curCB.equals(cb)) {
      // The buffer object held here stays the same one and is reloaded from cb, unlike
      // setCharBuffer, which stores the given object itself.
      curCB.init(cb);
      setDirty(MFTextView.eTextDirty);
      return true;
    } else
      return false;
  }

  public boolean setText(String text)
  {

    // Keeps the first font only when there is existing content and either one font run exists or
    // the new text has the current length, e.g. replacing "abc" with "xyz"; otherwise a null font
    // goes to the style. isEmpty is tested first, and getNumFonts then creates the style if it is
    // missing.
    int cchText = text == null ? 0 : text.length();
    if (!isEmpty() && (getNumFonts() == 1 ||
                       (getCharBuffer() != null && cchText == getCharBuffer().m_nLength))) {
      return setText(text,getFont(0));
    } else
      return setText(text,(Font)null);
  }

  public boolean setText(CharBuffer text)
  {

    int cchText = text == null ? 0 : text.m_nLength;
    if (!isEmpty() && (getNumFonts() == 1 ||
                       (getCharBuffer() != null && cchText == getCharBuffer().m_nLength))) {
      return setText(text,getFont(0));
    } else
      return setText(text,(Font)null);
  }

  public boolean setText(String text, Font f)
  {
    // Both steps always run, so the font is applied even when the text is unchanged; the result is
    // true if either step changed something.
    boolean bResult = false;

    if (setTheText(text))
      bResult = true;

    if (setFont(f))
      bResult = true;

    return bResult;
  }

  public boolean setText(CharBuffer cb, Font f)
  {
    boolean bResult = false;

    if (setTheText(cb))
      bResult = true;

    if (setFont(f))
      bResult = true;

    return bResult;
  }

  public boolean setText(String text, Font[] fList, int[] posList)
  {
    boolean bResult = false;

    if (setTheText(text))
      bResult = true;

    if (setFonts(fList,posList))
      bResult = true;

    return bResult;
  }

  public boolean setText(CharBuffer cb, Font[] fList, int[] posList)
  {
    boolean bResult = false;

    if (setTheText(cb))
      bResult = true;

    if (setFonts(fList,posList))
      bResult = true;

    return bResult;
  }

  public int getHorizontalAlignment()
  {
    return getStyle().getHorizontalAlignment();
  }

  public void setHorizontalAlignment(int  nAlign)
  {
    // Dirties views only when the style reports a change, so setting the same value again triggers
    // no view update; the other style setters below follow the same pattern.
    if (getStyle().setHorizontalAlignment(nAlign))
      setDirty(MFTextView.eHorzAlignDirty);
  }

  public int getVerticalAlignment()
  {
    return getStyle().getVerticalAlignment();
  }

  public void setVerticalAlignment(int  nVAlign)
  {
    if (getStyle().setVerticalAlignment(nVAlign))
      setDirty(MFTextView.eVertAlignDirty);
  }

  public int getOrientationValue()
  {
    return getStyle().getOrientationValue();
  }

  public void setOrientationValue(int  nValue)
  {
    if (getStyle().setOrientationValue(nValue))
      setDirty(MFTextView.eOrientationDirty);
  }

  public int getOrientationType()
  {
    return getStyle().getOrientationType();
  }

  public boolean isTopLineAdjustment()
  {
    return getStyle().isTopLineAdjustment();
  }

  public void setTopLineAdjustment(boolean bTopline)
  {
    if (getStyle().setTopLineAdjustment(bTopline))
      setDirty(MFTextView.eTopLineAdjustmentDirty);
  }

  public boolean isEllipses()
  {
    return getStyle().isEllipses();
  }

  public void setEllipses(boolean bEllipses)
  {
    if (getStyle().setEllipses(bEllipses))
      setDirty(MFTextView.eEllipsesDirty);
  }

  public void setOrientationType(int  nType)
  {
    if (getStyle().setOrientationType(nType))
      setDirty(MFTextView.eOrientationDirty);
  }

  public void setWordWrap(boolean  bWrap)
  {
    if (getStyle().setWordWrap(bWrap))
      setDirty(MFTextView.eWordWrapDirty);
  }

  public boolean isWordWrap()
  {
    return getStyle().isWordWrap();
  }

  public void setCharacterWrap(boolean  bWrap)
  {
    // Character wrap uses the same dirty flag as word wrap.
    if (getStyle().setCharacterWrap(bWrap))
      setDirty(MFTextView.eWordWrapDirty);
  }

  public boolean isCharacterWrap()
  {
    return getStyle().isCharacterWrap();
  }
  
  int findFontForPos(int pos)
  {
    return getStyle().findFontForPos(pos);
  }
  
  public boolean setFont(Font f)
  {
    if (getStyle().setFont(f)) {
      setDirty(MFTextView.eFontDirty);
      return true;
    } else
      return false;
  }

  public boolean setFont(Font f, int start, int num)
  {
    // Passes the current text length so the style can bound the runs; getText builds a new String
    // from the buffer on each call.
    if (getStyle().setFont(f, start, num, getText().length())) {
      setDirty(MFTextView.eFontDirty);
      return true;
    } else
      return false;
  }

  public boolean setFonts(Font nf[], int fp[])
  {
    if (getStyle().setFonts(nf, fp)) {
      setDirty(MFTextView.eFontDirty);
      return true;
    } else
      return false;
  }

  public int getReadingOrder()
  {
    return getStyle().getReadingOrder();
  }
  public boolean setReadingOrder(int internalValue)
  {
    if (getStyle().setReadingOrder(internalValue)) {
      setDirty(MFTextView.eReadingOrderDirty);
      return true;
    } else
      return false;
  }

  public boolean equals(CharBuffer cb)
  {
    // The same reference, including both null, is equal; exactly one null is unequal; otherwise
    // CharBuffer.equals decides.
    return m_cbText == cb ? true :
        m_cbText != null && cb != null ?
        m_cbText.equals(cb) : false;
  }

  public boolean equals(MFTextStyle ts)
  {
    return m_Style == ts ? true :
        m_Style != null && ts != null ?
        m_Style.equals(ts) : false;
  }

  public boolean equals(MFText rhs)
  {
    // Views play no part in equality; rhs must be non-null.
    return equals(rhs.m_cbText) && equals(rhs.m_Style);
  }

  public boolean equals(Const rhs)
  {
    // The cast has no type check, so a non-MFText argument throws ClassCastException.
    return equals((MFText)rhs);
  }

  public boolean equals(Const rhs, CopyInfo info)
  {
    return equals((MFText)rhs);
  }

  public int compare(CharBuffer cb)
  {
    // Ordering ignores style and fonts; a text never set compares as an empty buffer because
    // getCharBuffer creates one.
    return getCharBuffer().compare(cb);
  }

  public int compare(MFText rhs)
  {
    return compare(rhs.getCharBuffer());
  }

  public int compare(Const rhs)
  {
    return compare((MFText)rhs);
  }

  public int compare(Const rhs, CopyInfo info)
  {
    return compare((MFText)rhs);
  }

  public void clear()
  {
    // Both fields end up null, so the getters rebuild fresh empty objects later; the view list is
    // kept.
    if (m_cbText != null) {
      m_cbText.clear();
      m_cbText = null;
    }
    if (m_Style != null) {
      m_Style.clear();
      m_Style = null;
    }
  }

  public Mutable newInstance(CopyInfo info)
  {
    return new MFText(this, info);
  }

  public void copy(Const rhs, CopyInfo info)
  {
    MFText irhs = (MFText)rhs;

    // Text and style become clones of rhs's, views are untouched, and super.copy runs last.
    m_cbText = Helpers.clone(irhs.m_cbText, info);
    m_Style =
        Helpers.clone(irhs.m_Style, info);
    super.copy(rhs, info);
  }
  // True if the text has 0 length and the style is empty


  public boolean isEmpty()
  {
    // Empty means no characters and either no style or a style that reports itself empty.
    return (m_cbText == null || m_cbText.m_nLength < 1) &&
        (m_Style == null || m_Style.isEmpty());
  }

  public MFTextView createView()
  {
    // The view is registered before it is returned, so later setDirty calls reach it.
    MFTextView tv = new MFTextView(this, null, null);
    if (m_vctViews==null)
      m_vctViews = new java.util.Vector();
    m_vctViews.addElement(tv);
    return tv;
  }

  private MFTextView getView(int index)
  {
    // A missing list or an out-of-range index yields null instead of throwing.
    return m_vctViews != null && index >= 0 && index < m_vctViews.size() ?
        (MFTextView)m_vctViews.elementAt(index) : null;
  }

  public boolean deleteView(MFTextView theView)
  {
    if (m_vctViews != null) {
      // Removes only the first identical entry; returns false if the view was never added.
      for (int i = 0; i < m_vctViews.size(); i++)
        if (getView(i) == theView) {
          m_vctViews.removeElementAt(i);
          return true;
        }
      return false;
    } else
      return false;
  }

  public int addView(MFTextView theView)
  {
    // A null argument creates and registers a new view; a view already present returns its
    // existing index without a duplicate; otherwise it is appended. In the adding cases the last
    // slot is returned, e.g. 2 when two views were already held.
    if (theView == null) {
      createView();
    } else {
      if (m_vctViews != null) {
        for (int i = 0; i < m_vctViews.size(); i++)
          if (getView(i) == theView)
            return i;
      } else
        m_vctViews = new java.util.Vector();
      m_vctViews.addElement(theView);
    }

    return m_vctViews.size() - 1;
  }

  public void setDirty(int iWhat)
  {
    if (m_vctViews != null) {
      // Sends the same flag to each view in list order; with no views the flag is dropped.
      for (int i = 0; i < m_vctViews.size(); i++)
        getView(i).setDirty(iWhat);
      return ;
    } else
      return;
  }

  /**
   * Creates the style if it is missing.
   */
  public int getNumFonts()
  {
    return getStyle().getNumFonts();
  }

  public Font getFont(int index)
  {
    return getStyle().getFont(index);
  }

  public int getFontPos(int index)
  {
    return getStyle().getFontPos(index);
  }

  public String toString()
  {
    return super.toString();
  }

}
