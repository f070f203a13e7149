/*
 * Stores the font runs of a text as an array of items, each pairing a font with the character
 * position where it starts. Lookups assume ascending start positions and map a character to the
 * last run starting at or before it. Font edits work one character at a time: they split the
 * covering run, put the old font back just after it, then merge equal neighbours and drop runs
 * past the text end. remove and insert move run starts to follow edits of the text, and a null
 * font given to setFont(Font) or a ranged setFont becomes the shared default.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class MFTextRuns extends Obj
{
  /**
   * Runs in position order; null until the first font is set or after clear.
   */
  private FontItem m_items[];

  /**
   * Shared by all instances as the fallback for a null font.
   */
  public static Font s_fntDefault = new Font((Group)null,
                                              "SansSerif", 200, false, false);

  public MFTextRuns()
  {
  }

  protected MFTextRuns(MFTextRuns rhs, CopyInfo info)
  {
    super(rhs,info);
  }


  public MFTextRuns(FontItem[] items)
  {
    m_items = items;
  }

  public Mutable newInstance(CopyInfo info)
  {
    return new MFTextRuns(this, info);
  }

  public void copy(MFTextRuns rhs)
  {
    copy(rhs, (CopyInfo) null);
  }

  public void copy(Const rhs, CopyInfo info)
  {
    // Replaces the runs with a clone of rhs's array.
    m_items = com.f1j.util.
      Helpers.clone(((MFTextRuns) rhs).m_items, info);
  }
  // Index of the font run containing the given character position

  public int findFontForPos(int cp)
  {
    // Returns -1 when cp lies before the first run's start. With starts [0,5,10], cp 7 stops at
    // index 2 (10 > 7) and returns 1, while cp 12 finds no larger start and returns 2. m_items
    // must be non-null.
    int index;

    for (index = 0; index < m_items.length; index++) {
      if (m_items[index].m_iPos > cp) {
        return index - 1;
      }
    }
    return m_items.length - 1;
  }

  private void delete(int iRemove)
  {
    // Nulls the removed entry, then copies the entries before and after it into an array one
    // shorter.
    m_items[iRemove].m_font = null;
    m_items[iRemove] = null;
    FontItem[] new_items = new FontItem[m_items.length - 1];
    if (iRemove > 0) {
      System.arraycopy(m_items, 0, new_items, 0, iRemove);
    }
    iRemove++;
    if (iRemove < m_items.length) {
      System.arraycopy(m_items, iRemove, new_items, iRemove - 1,
                       m_items.length - iRemove);
    }
    m_items = new_items;
  }

  private void insert(int index, Font newFont, int newPos)
  {
    // Builds an array one longer: entries before index keep their slots, the new item goes at
    // index, and the old entries from index onward move up one.
    FontItem[] new_items = new FontItem[m_items.length + 1];
    if (index > 0) {
      System.arraycopy(m_items, 0, new_items, 0, index);
    }
    new_items[index] = new FontItem();
    new_items[index].m_font = newFont;
    new_items[index++].m_iPos = newPos;
    if (index < new_items.length) {
      System.arraycopy(m_items, index-1, new_items, index,
                       new_items.length - index);
    }
    m_items = new_items;
  }

  private boolean equalsAndCopy(int index, Font newFont)
  {
    // A reference match is equal; otherwise an equal font replaces the stored reference with
    // newFont, so equal runs end up sharing the caller's object. newFont must be non-null.
    if (m_items[index].m_font==newFont)
      return true;
    boolean result = newFont.equals(m_items[index].m_font);
    if (result)
      m_items[index].m_font = newFont;
    return result;
  }

  public boolean setFont(Font f)
  {
    if (f==null)
      f = s_fntDefault;
    // Returns false only when exactly one run starts at 0 and its font equals f.
    if (m_items != null && m_items.length == 1 && m_items[0].m_iPos == 0) {
      if (equalsAndCopy(0,f))
        return false;
    }
    if (m_items != null && m_items.length != 0) {
      // Deleting from the end down to index 1 leaves only item 0, which is then reused.
      for (int i = m_items.length - 1; i > 0; i--)
        delete(i);
    } else {
      m_items = new FontItem[1];
      m_items[0] = new FontItem();
    }

    m_items[0].m_font = f;
    m_items[0].m_iPos = 0;
    return true;
  }

  public void addFont(Font f, int iPos)
  {
    // Appends without sorting or merging, so runs must be added in ascending position; m_items
    // must already exist.
    insert(m_items.length, f, iPos);
  }

  private boolean setFont(Font f, int char_pos, int strlen, 
    boolean bFormulaWorkaround)
  {
    int iFont, i;
    Font nextFont;

    if (f==null)
      f = s_fntDefault;

    // With no runs the font covers the whole text from position 0, whatever char_pos is.
    if (m_items == null || m_items.length == 0) {
      m_items = new FontItem[1];
      m_items[0] = new FontItem();
      m_items[0].m_font = f;
      m_items[0].m_iPos = 0;
      return true;
    }
    iFont = findFontForPos(char_pos);
    // The covering run's font is kept so the character after char_pos can go back to it.
    nextFont = getFont(iFont);
    if (equalsAndCopy(iFont,f)) {
      // With the workaround, an unchanged font still moves every later run start up by one.
      if (bFormulaWorkaround) {
        for (i = iFont + 1; i < m_items.length; i++) {
          m_items[i].m_iPos++;
        }
      }
      return false;
    }
    // A run starting before char_pos is split by inserting a new run at char_pos; a run starting
    // exactly there just takes the new font.
    if (m_items[iFont].m_iPos != char_pos) {
      insert(++iFont, f, char_pos);
    } else
      m_items[iFont].m_font = f;

    if (bFormulaWorkaround) {
      int iFindFontIndex = findFontForPos(char_pos);
      for (i = iFindFontIndex + 1; i < m_items.length; i++) {
        m_items[i].m_iPos++;
      }
    }
    iFont++;
    char_pos++;

    // Puts the old font back from char_pos+1 unless a run already starts there. E.g. runs [(A,0)]
    // with strlen 10 and B set at 3 gain (B,3) then (A,4), giving [(A,0),(B,3),(A,4)].
    if (iFont >= m_items.length || m_items[iFont].m_iPos != char_pos)
      insert(iFont, nextFont, char_pos);

    // Scanning backward means each delete moves only entries already visited. A run is merged into
    // the one before it when the fonts are equal, and runs starting at or past strlen are dropped;
    // run 0 is never removed.
    for (i = m_items.length - 1; i > 0; i--) {
      if (m_items[i].m_font.equals(m_items[i - 1].m_font)
        || m_items[i].m_iPos >= strlen )
        delete(i);
    }
    return true;
  }

  /**
   * Start positions in run order; m_items must be non-null.
   */
  public int[] getPositions()
  {
    int[] result = new int[m_items.length];
    for (int i=0; i<m_items.length; i++)
      result[i] = m_items[i].m_iPos;
    return result;
  }
  public boolean setFont(Font f, int char_pos, int num, int strlen, 
    boolean bFormulaWorkaround)
  {
    boolean bResult = false;
    // Applies the one-character edit to each position in [char_pos, char_pos+num); the result is
    // true if any position changed, and a num of 0 or less changes nothing.
    for (int i = char_pos; i < char_pos + num; i++)
      if (setFont(f, i, strlen, bFormulaWorkaround))
        bResult = true;
    return bResult;
  }

  public boolean setFont(Font f, int char_pos, int num, int strlen)
  {
    return setFont(f,char_pos,num,strlen,false);
  }

  public boolean setFonts(Font nf[], int fp[])
  {
    int i;
    boolean bResult = false;
    // With the same number of runs, each entry is updated in place only where font or position
    // differs, and every nf entry must be non-null; otherwise the array is rebuilt, and fp must be
    // at least as long as nf.
    if (m_items != null && nf.length == m_items.length) {
      for (i = 0; i < nf.length; i++) {
        if (!equalsAndCopy(i, nf[i]) ||
          m_items[i].m_iPos != fp[i]) {
          m_items[i].m_font = nf[i];
          m_items[i].m_iPos = fp[i];
          bResult = true;
        }
      }
    } else {
      clear();
      m_items = new FontItem[nf.length];
      for (i = 0; i < m_items.length; i++) {
        m_items[i] = new FontItem();
        m_items[i].m_font = nf[i];
        m_items[i].m_iPos = fp[i];
      }
      bResult = true;
    }

    return bResult;
  }

  public boolean remove(int pos,int len)
  {
    // A single run or an empty range reports no change.
    if (getNumFonts()<=1 || len<1)
      return false;
    int iFirst = findFontForPos(pos);
    int iLast = findFontForPos(pos+len);
    int i;
    // Runs after the one covering pos+len move back by len.
    for (i=iLast+1; i<getNumFonts(); i++)
      m_items[i].m_iPos -= len;
    if (iFirst!=iLast) {
      // When the range spans runs, the last run's start moves back too; if it lands at or before
      // the first run's start, the first run is deleted along with every run in between. E.g.
      // starts A0,B3,C6 with remove(3,3): iFirst 1, iLast 2, C moves to 3, iFirst becomes 0, B is
      // deleted, leaving A0,C3.
      m_items[iLast].m_iPos -= len;
      if (m_items[iLast].m_iPos<=m_items[iFirst].m_iPos)
        iFirst--;
      for (i=iLast-1; i>iFirst; i--)
        delete(i);
    }
    return true;
  }

  public boolean insert(int pos,int len)
  {
    if (getNumFonts()<=1 || len<1)
      return false;
    int iFirst = findFontForPos(pos);
    int i;
    // Only runs after the one holding pos move by len, so inserted characters take the font at
    // pos; e.g. starts 0,5 with insert(2,3) become 0,8.
    for (i=iFirst+1; i<getNumFonts(); i++)
      m_items[i].m_iPos += len;
    return true;
  }

  public boolean equals(MFTextRuns rhs)
  {
    // A null rhs is never equal; two null arrays are equal; otherwise lengths and each FontItem
    // must match.
    if (rhs == null)
      return false;
    else if (m_items == null)
      return rhs.m_items == null;
    else if (rhs.m_items == null)
      return false;
    else if (m_items.length != rhs.m_items.length)
      return false;
    else {
      for (int i = 0; i < m_items.length; i++)
        if (!m_items[i].equals(rhs.m_items[i]))
          return false;
    }
    return true;
  }

  public boolean equals(Const rhs)
  {
    return equals((MFTextRuns) rhs);
  }

  public boolean equals(Const rhs, CopyInfo info)
  {
    return equals((MFTextRuns) rhs);
  }

  /**
   * Afterwards getNumFonts returns 0 and isEmpty returns true.
   */
  public void clear()
  {
    if (m_items != null) {
      for (int i = 0; i < m_items.length; i++) {
        m_items[i].m_font = null;
        m_items[i] = null;
      }
      m_items = null;
    }
  }

  public boolean isEmpty()
  {
    return m_items == null || m_items.length < 1;
  }

  public int getNumFonts()
  {
    return m_items == null ? 0 : m_items.length;
  }

  public Font getFont(int index)
  {
    return m_items[index].m_font;
  }

  public void setFont(int index, Font font)
  {
    m_items[index].m_font = font;
  }

  public int getFontPos(int index)
  {
    return m_items[index].m_iPos;
  }

  public String toString()
  {
    return super.toString();
  }

  public boolean set(MFTextRuns rhs)
  {
    if (equals(rhs))
      return false;
    if (equals(rhs.m_items))
      return true;
    // An empty or missing source clears these runs.
    if (rhs.m_items==null || rhs.m_items.length<=0) {
      clear();
      return true;
    }
    // Existing items are reused when the count matches, otherwise fresh ones are made; fonts are
    // shared by reference with rhs and positions are assigned.
    if (m_items==null || m_items.length!=rhs.m_items.length) {
      clear();
      m_items = new FontItem[rhs.m_items.length];
      for (int i=0; i<m_items.length; i++)
        m_items[i] = new FontItem();
    }
    for (int i=0; i<m_items.length; i++) {
      m_items[i].m_font = rhs.m_items[i].m_font;
      m_items[i].m_iPos = rhs.m_items[i].m_iPos;
    }
    return true;
  }

  public void cleanup()
  {
    // Merges adjacent runs with equal fonts, scanning backward so no unvisited entry is skipped;
    // m_items must be non-null.
    for (int i = m_items.length - 1; i > 0; i--) {
      if (m_items[i].m_font.equals(m_items[i - 1].m_font))
        delete(i);
    }

  }
}
