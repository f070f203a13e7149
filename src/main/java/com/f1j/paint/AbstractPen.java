/*
 * Abstract base for a pen that exposes its color and a null check.
 */
package com.f1j.paint;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public abstract class AbstractPen extends Obj {
   public AbstractPen() {
      super();
   }

   protected AbstractPen(AbstractPen s, CopyInfo ci) {
      super(s, ci);
   }

   /**
    * Always throws UnsupportedOperationException, so a subclass that is copied must override it.
    */
   public Mutable newInstance(CopyInfo CI) {
      throw new UnsupportedOperationException();
   }

   public abstract int getColor();

   public abstract boolean isNull();

}
