package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Width and height pair in long (logical) units.
 */
public class LSize extends Obj
{
 public long cx;
 public long cy;

 public LSize() {}
 public LSize(long w, long h) {set(w, h);}

 public Mutable newInstance(CopyInfo info) {return new LSize();}

 /**
  * The cast throws ClassCastException when src is not an LSize; only cx and cy are taken.
  */
 public void copy(Const src, CopyInfo info) {copy((LSize) src);}
 public void copy(LSize rhs) {set(rhs.cx, rhs.cy);}

 public void set(long cxValue, long cyValue)
  {
   cx = cxValue;
   cy = cyValue;
  }
}
