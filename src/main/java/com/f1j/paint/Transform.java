package com.f1j.paint;

import com.f1j.util.Obj;

/**
 * Affine transform of the painting layer. The platform adapter supplies the implementation
 * (see com.f1j.mvc.Adapter.createTransform); mixing implementations is not supported.
 */
public abstract class Transform extends Obj
{
 /** Appends af: af is applied to points first, then this transform. */
 public abstract void concatenate(Transform af);

 /** Prepends af: this transform is applied to points first, then af. */
 public abstract void preConcatenate(Transform af);

 /**
  * As with concatenate and preConcatenate, xform must come from the same adapter as this
  * transform.
  */
 public abstract void copy(Transform xform);

 /** The inverse transform, or null when this one cannot be inverted. */
 public abstract Transform createInverse();

 public abstract void rotate(double theta);

 public abstract void rotate(double theta, long x, long y);

 public abstract void scale(double sx, double sy);

 public abstract void setToIdentity();

 public abstract void setToRotation(double angle);

 public abstract void setToRotation(double angle, long x, long y);

 public abstract void setToScale(double scx, double scy);

 public abstract void setToTranslation(long dx, long dy);

 public abstract void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts);

 public abstract void transform(LPoint lp);

 public abstract void transform(Point pt);

 public abstract void translate(long tx, long ty);
}
