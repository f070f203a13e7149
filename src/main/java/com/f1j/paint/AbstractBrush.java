/*
 * Abstract contract for a fill brush: fill and pattern colors, checks for its fill kind (hollow,
 * pattern, gradient, solid, texture or named texture), inverting it, and switching it to solid.
 */
package com.f1j.paint;

import com.f1j.util.Obj;

public abstract class AbstractBrush extends Obj {

   public abstract int getFillColor();

   public abstract int getPatternColor();

   public abstract boolean isHollow();

   public abstract boolean isPattern();

   public abstract boolean isGradient();

   public abstract boolean isSolid();

   public abstract boolean isTexture();

   public abstract boolean isNamedTexture();

   public abstract void invert();

   public abstract boolean setFillColor(int nColor);

   public abstract boolean setPatternColor(int nColor);
   
   public abstract void setSolid();
}
