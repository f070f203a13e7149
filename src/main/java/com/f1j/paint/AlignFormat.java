/*
 * Declares the alignment format contract: property keys (EProperty), value constants for
 * horizontal, vertical, orientation and reading order, and getters and setters for these plus
 * rotation and word wrap. Each constant carries a short code that AlignFormatImpl maps back and
 * forth. Orientation uses fixed codes plus a custom marker, which is paired with a separate
 * rotation angle.
 */
package com.f1j.paint;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;

public interface AlignFormat extends FormatBase {

   /**
    * Property key type for alignment; AlignFormatImpl.validateProperty rejects any key that is not
    * of this class.
    */
   final static class EProperty extends FormatBase.EProperty {

      /**
       * Static, so one counter is shared by every EProperty instance rather than kept per key.
       */
      private static int m_nCounter = 0;

      /**
       * Returns the counter before incrementing it, so the first call yields 0 and the second
       * yields 1.
       */
      public int getNextPosition() {
         return m_nCounter++;
      }
   }

   final static class EHorizontal extends com.f1j.util.Enum {

      public EHorizontal(short sValue) {
         super(sValue);
      }
   }

   // Properties are created in this order so each gets its position in sequence.
   final static EProperty eHorizontalAlignment = new EProperty();

   final static EProperty eOrientation = new EProperty();

   static final EProperty eReadingOrder = new EProperty();

   final static EProperty eWordWrap = new EProperty();

   static final EProperty eVerticalAlignment = new EProperty();

   /**
    * Horizontal codes are 1, 2, 3 and 5; AlignFormatImpl.getEHorizontal rejects every other code,
    * 4 included.
    */
   final static EHorizontal eHorizontalLeft = new EHorizontal(
         (short) 1);

   final static EHorizontal eHorizontalCenter = new EHorizontal(
         (short) 2);

   final static EHorizontal eHorizontalRight = new EHorizontal(
         (short) 3);

   final static EHorizontal eHorizontalJustify = new EHorizontal(
         (short) 5);

   static final class EReadingOrder extends com.f1j.util.Enum {

      public EReadingOrder(short sValue) {
         super(sValue);
      }
   }

   /**
    * Reading-order codes 0, 1 and 2, which AlignFormatImpl.getEReadingOrder maps back to these
    * constants.
    */
   static final EReadingOrder eReadingOrderContext = new EReadingOrder(
         (short) 0);

   static final EReadingOrder eReadingOrderLeftToRight = new EReadingOrder(
         (short) 1);

   static final EReadingOrder eReadingOrderRightToLeft = new EReadingOrder(
         (short) 2);

   final static class EVertical extends com.f1j.util.Enum {

      public EVertical(short sValue) {
         super(sValue);
      }
   }

   /**
    * Vertical codes run 0 to 3; AlignFormatImpl.getEVertical throws for any other value.
    */
   final static EVertical eVerticalTop = new EVertical((short) 0);

   final static EVertical eVerticalCenter = new EVertical(
         (short) 1);

   final static EVertical eVerticalBottom = new EVertical(
         (short) 2);

   final static EVertical eVerticalJustify = new EVertical(
         (short) 3);

   final static class EOrientation extends com.f1j.util.Enum {

      public EOrientation(short sValue) {
         super(sValue);
      }
   }

   /**
    * Orientation codes: 90 and -90 are the counter-clockwise and clockwise turns, and 91 and 93
    * stand for top-to-bottom and custom. A custom orientation takes its actual angle from
    * getRotation.
    */
   final static EOrientation eOrientationNone = new EOrientation((short) 0);

   final static EOrientation eOrientationTopToBottom = new EOrientation(
         (short) 91);

   final static EOrientation eOrientationCounterClockwise = new EOrientation(
         (short) 90);

   final static EOrientation eOrientationClockwise = new EOrientation(
         (short) -90);

   final static EOrientation eOrientationCustom = new EOrientation((short) 93);

   EHorizontal getHorizontalAlignment();

   EVertical getVerticalAlignment();

   EOrientation getOrientation();

   /**
    * Angle that applies when getOrientation returns eOrientationCustom.
    */
   short getRotation();

   boolean isWordWrap();

   EReadingOrder getReadingOrder();

   void setHorizontalAlignment(EHorizontal eHor);

   void setVerticalAlignment(EVertical eVert);

   void setOrientation(EOrientation eOrient);

   /**
    * In AlignFormatImpl an angle outside -90 to 91 throws InvalidArgumentException, and any
    * accepted angle switches the orientation to custom.
    */
   void setRotation(short sAngle) throws InvalidArgumentException,
         F1Exception;

   void setWordWrap(boolean bWrap);

   void setReadingOrder(EReadingOrder eReadingOrder);

}
