/*
 * Mutable width/height pair in the cx/cy fields. It copies through the Obj mechanism, and
 * newInstance returns a fresh zero size.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class Size extends Obj
{
 public int cx;
 public int cy; 

// constructor
 public Size() {}
 public Size(int w, int h) {set(w, h);}
 
// factory method
 public Mutable newInstance(CopyInfo info) {return new Size();}

// copier
 public void copy(Const src, CopyInfo info) {copy((Size)src);}
 public void copy(Size rhs) {set(rhs.cx, rhs.cy);}

// other
 public void set(int cxValue, int cyValue)
  {
   cx = cxValue;
   cy = cyValue;
  }
}
