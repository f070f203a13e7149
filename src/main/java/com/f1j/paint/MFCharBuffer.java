package com.f1j.paint;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * Rich text: the characters of a CharBuffer plus the font runs that format them. A null
 * m_textRuns means plain text.
 */
public class MFCharBuffer extends CharBuffer
{
  public MFTextRuns m_textRuns;

  public MFCharBuffer()
  {
  }

  public MFCharBuffer(int size)
  {
    super(size);
  }

  public MFCharBuffer(CharBuffer cb, MFTextRuns runs)
  {
    super(cb);
    // runs is kept by reference, so the caller and this buffer share the same run list.
    m_textRuns = runs;
  }

  protected MFCharBuffer(MFCharBuffer src, CopyInfo ci)
  {
    // Leaves m_textRuns null; copy() is what sets the runs.
    super(src, ci);
  }

  public Mutable newInstance(CopyInfo ci)
  {
    return new MFCharBuffer(this, ci);
  }

  public void copy(Const src, CopyInfo ci)
  {
    super.copy(src, ci);
    MFTextRuns runs = ((MFCharBuffer) src).m_textRuns;
    // A null run list stays null; otherwise this buffer gets runs.clone(ci), not the reference src
    // holds.
    m_textRuns = runs == null ? null : (MFTextRuns) runs.clone(ci);
  }

  public MFTextRuns getTextRuns()
  {
    return m_textRuns;
  }

  public void setTextRuns(MFTextRuns runs)
  {
    m_textRuns = runs;
  }

  /** The font runs of cb when it is rich text, else null. */
  public static MFTextRuns getTextRuns(CharBuffer cb)
  {
    return cb instanceof MFCharBuffer ? ((MFCharBuffer) cb).m_textRuns : null;
  }
}
