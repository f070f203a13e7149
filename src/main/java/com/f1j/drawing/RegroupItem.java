/*
 * Holds a fixed pair of short ids, one new and one old. newInstance duplicates it through the
 * protected copy constructor, and copy only calls the base class.
 */
package com.f1j.drawing;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Keeps track of FrIDs when a shape is copied.
 *
 */
public class RegroupItem extends Obj
{
   public final short m_fridNew;

   public final short m_fridOld;

   public RegroupItem(short fridNew, short fridOld)
   {
      m_fridNew = fridNew;
      m_fridOld = fridOld;
   }

   protected RegroupItem(RegroupItem source, CopyInfo copyInfo)
   {
      m_fridNew = source.m_fridNew;
      m_fridOld = source.m_fridOld;
   }

   public Mutable newInstance(Const other, CopyInfo copyInfo)
   {
      return new RegroupItem(this, copyInfo);
   }

   /**
    * Both id fields are final, so they can't be reassigned here; copying into an existing instance
    * leaves them as they were.
    */
   public void copy(Const other, CopyInfo copyInfo)
   {
      super.copy(other, copyInfo);
   }
}
