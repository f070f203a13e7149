/*
 * Base for font-dependent text measurement and layout. Layout is handed to an MFTextView that
 * receives this layout and the group. Subclasses supply font selection and character widths.
 * Screen resolution comes from the group's preferences.
 */
package com.f1j.paint;

import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.Obj;

public abstract class TextLayout extends Obj
{
 private Rect tmpRect = new Rect();
 public int height; //one line
 public int ascent; //one line
 public int descent; //one line

 private MFTextView m_vwText;

 public final int getLogPixelsX()
  {
   return PreferencesImpl.getPreferences(m_group).getScreenResolutionX();
  }

 public final int getLogPixelsY()
  {
   return PreferencesImpl.getPreferences(m_group).getScreenResolutionY();
  }

 /**
  * Converts to the Rect form through the reused tmpRect. Only width and height are written back,
  * so pr's x and y stay as they were.
  */
 public void layoutText(CharBuffer sbText, Rectangle pr, int nFlags)
  {
    tmpRect.set(pr);
    layoutText(sbText, tmpRect, nFlags);
    pr.width = tmpRect.getWidth();
    pr.height = tmpRect.getHeight();
  }

 public void layoutText(CharBuffer sbText, Rectangle pr, MFTextStyle pStyle, int nFlags)
  {
    tmpRect.set(pr);
    layoutText(sbText, tmpRect, pStyle, nFlags);
    pr.width = tmpRect.getWidth();
    pr.height = tmpRect.getHeight();
   }

 public long layoutText(CharBuffer sbText, Rect pr, int nFlags)
  {
   // Passes null where drawText takes its first argument and returns drawText's long result
   // unchanged.
   return m_vwText.drawText(null, sbText, pr, nFlags, null);
  }

 public long layoutText(CharBuffer sbText, Rect pr, MFTextStyle pStyle, int nFlags)
  {
   return m_vwText.drawText(null, sbText, pr, pStyle, nFlags);
  }

 public void  releaseFont() {}

 public void setFont(Font pFont, Group group, int nAttributes)
  {
   // The group argument is not used; it passes no DC and the Y resolution of the group stored at
   // construction.
   setFont(pFont, null, nAttributes, getLogPixelsY());
  }

 public abstract void setFont(Font pFont, DC pDC, int nAttributes, int nLogPixelsY);

 public int width(CharBuffer sbText) {
    return width(sbText.m_chars, 0, sbText.m_nLength);
 }

 public abstract int width(char c);

 public int width(CharBuffer sbText, int nIndex, int nLen) {return width(sbText.m_chars, nIndex, nLen);}
 public abstract int width(char[] str, int nIndex, int nLen);

 public int getNumLines()
  {
   return m_vwText.getNumLines();
  }

 public int getTextAscent() {return ascent;}
 public int getTextHeight() {return height;}

 protected transient Font m_fntCurrent;

 public Font getCurrentFont()
  {
   return m_fntCurrent;
  }

 public abstract boolean canRotateText();

 public TextLayout(Group group) 
  {
   m_vwText = new MFTextView(this, group);
   m_group = group;
  }
 
 protected int m_iFontRes = 96;
 protected int m_iFontScale = 100;

 public int getFontRes() {return m_iFontRes;}
 public int getFontScale() {return m_iFontScale;}

 private Group m_group;
}
