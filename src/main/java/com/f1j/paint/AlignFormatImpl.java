/*
 * Holds a format's alignment settings (horizontal and vertical alignment, orientation or custom
 * rotation, word wrap and reading order) and records which of them are defined through the
 * FormatBaseImpl property flags. Each single setter stores a value and marks its property defined,
 * and set applies all five at once. The add methods merge a further value set instead: where
 * isUseProp is already true for a property, it stays defined only if the new value matches.
 * Short-code overloads turn numbers into the shared constants through the getE* lookups, and get,
 * set and add exchange the same values with an MFTextStyle.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class AlignFormatImpl extends FormatBaseImpl implements AlignFormat {

   protected EHorizontal m_horz;

   protected EOrientation m_orientation;

   protected EVertical m_vert;

   protected EReadingOrder m_readingOrder;

   /**
    * Meaningful when m_orientation is eOrientationCustom; setRotation only stores values from -90
    * to 91, and the field starts at 0.
    */
   protected short m_sRotation;

   protected boolean m_bWordWrap;

   /**
    * Copy constructor used by newInstance; field values are carried over by copy.
    */
   protected AlignFormatImpl(AlignFormatImpl af, CopyInfo CI) {
      super(af, CI);
   }

   public AlignFormatImpl(FormatHolder P) {
      super(P);
   }

   /**
    * Assigns the defaults directly rather than through the setters, so these assignments set no
    * property flag; rotation and word wrap keep their field defaults, 0 and false.
    */
   public void init() {
      super.init();
      m_horz = eHorizontalLeft;
      m_vert = eVerticalTop;
      m_orientation = eOrientationNone;
      m_readingOrder = eReadingOrderContext;
   }

   public EHorizontal getHorizontalAlignment() {
      return m_horz;
   }

   public EOrientation getOrientation() {
      return m_orientation;
   }

   public EReadingOrder getReadingOrder() {
      return m_readingOrder;
   }

   public short getRotation() {
      return m_sRotation;
   }

   public EVertical getVerticalAlignment() {
      return m_vert;
   }

   public boolean isWordWrap() {
      return m_bWordWrap;
   }

   /**
    * Each single setter pairs the stored value with marking its property defined, which is what
    * get, combine and the add merge test later read.
    */
   public void setHorizontalAlignment(EHorizontal eHor) {
      m_horz = eHor;
      setDefineProp(eHorizontalAlignment, true);
   }

   public void setOrientation(EOrientation eOrient) {
      m_orientation = eOrient;
      setDefineProp(eOrientation, true);
   }

   public void setReadingOrder(EReadingOrder eReadingOrder) {
      m_readingOrder = eReadingOrder;
      // Qualified because the parameter named eReadingOrder hides the interface constant of the
      // same name.
      setDefineProp(AlignFormat.eReadingOrder, true);
   }

   /**
    * Any accepted angle forces the custom orientation, so setRotation(90) stores custom with 90,
    * whereas setOrientationOrRotation(90) picks eOrientationCounterClockwise.
    */
   public void setRotation(short sAngle) throws InvalidArgumentException {
      if (!isValidRotation(sAngle)) {
         throw new InvalidArgumentException();
      }
      m_sRotation = sAngle;
      m_orientation = eOrientationCustom;
      setDefineProp(eOrientation, true);
   }

   public void setVerticalAlignment(EVertical eVert) {
      m_vert = eVert;
      setDefineProp(eVerticalAlignment, true);
   }

   public void setWordWrap(boolean bWrap) {
      m_bWordWrap = bWrap;
      setDefineProp(eWordWrap, true);
   }

   // A property already in use stays defined only while every added value matches it.
   public void add(EHorizontal eHor, EVertical eVert, short sAngle, boolean bWrap,
         AlignFormat.EReadingOrder eReadingOrder) {
      // Any exception is swallowed, so a failure stops the remaining properties. For example,
      // sAngle 120 maps to custom, setRotation throws, and word wrap and reading order are left
      // untouched.
      try {
         if (isUseProp(eHorizontalAlignment)) {
            setDefineProp(eHorizontalAlignment,
                  isDefineProp(eHorizontalAlignment)
                        && m_horz == eHor);
         } else {
            setHorizontalAlignment(eHor);
         }

         if (isUseProp(eVerticalAlignment)) {
            setDefineProp(eVerticalAlignment,
                  isDefineProp(eVerticalAlignment)
                        && m_vert == eVert);
         } else {
            setVerticalAlignment(eVert);
         }

         // This local hides the constant eOrientation, which is why the property key is written as
         // AlignFormat.eOrientation below.
         EOrientation eOrientation = getEOrientation(sAngle);
         if (isUseProp(AlignFormat.eOrientation)) {
            boolean bUsed = (m_orientation == eOrientation);
            // Two custom orientations match only if their angles match too: 30 against a stored 45
            // makes the orientation undefined.
            if (bUsed && eOrientation == eOrientationCustom) {
               bUsed = (m_sRotation == sAngle);
            }
            setDefineProp(AlignFormat.eOrientation, isDefineProp(AlignFormat.eOrientation)
                  && bUsed);
         } else {
            setOrientationOrRotation(eOrientation, sAngle);
         }

         if (isUseProp(eWordWrap)) {
            setDefineProp(eWordWrap, isDefineProp(eWordWrap)
                  && m_bWordWrap == bWrap);
         } else {
            setWordWrap(bWrap);
         }
         if (isUseProp(AlignFormat.eReadingOrder)) {
            setDefineProp(AlignFormat.eReadingOrder, isDefineProp(AlignFormat.eReadingOrder)
                  && m_readingOrder == eReadingOrder);
         } else {
            setReadingOrder(eReadingOrder);
         }
      } catch (Throwable T) {
      }
   }

   /**
    * The three lookups run before the call, so an unknown code throws before any property changes.
    */
   public void add(short sHor, short sVert, short sAngle, boolean bWrap,
         short sReadingOrder) throws InvalidArgumentException,
         F1Exception {
      add(getEHorizontal(sHor), getEVertical(sVert), sAngle, bWrap,
            getEReadingOrder(sReadingOrder));
   }

   public void set(EHorizontal eHor, EVertical eVert, short sAngle,
         boolean bWrap, EReadingOrder eReadingOrder)
         throws InvalidArgumentException {
      // Applied in this order with no catch. If the rotation is rejected, the horizontal and
      // vertical alignment are already changed, while word wrap and reading order are not.
      setHorizontalAlignment(eHor);
      setVerticalAlignment(eVert);
      setOrientationOrRotation(sAngle);
      setWordWrap(bWrap);
      setReadingOrder(eReadingOrder);
   }

   /**
    * Lookups are evaluated before any field changes, so a bad horizontal, vertical or
    * reading-order code leaves this format as it was.
    */
   public void set(short sHor, short sVert, short sAngle, boolean bWrap,
         short sReadingOrder) throws InvalidArgumentException, F1Exception {
      set(getEHorizontal(sHor), getEVertical(sVert), sAngle, bWrap,
            getEReadingOrder(sReadingOrder));
   }

   public void setHorizontalAlignment(short sHor) throws InvalidArgumentException,
         F1Exception {
      setHorizontalAlignment(getEHorizontal(sHor));
   }

   /**
    * Goes through the orientation lookup: 45 becomes a custom rotation rather than an error, while
    * 120 throws.
    */
   public void setOrientation(short sOrient) throws InvalidArgumentException {
      setOrientationOrRotation(sOrient);
   }

   /**
    * A non-custom orientation leaves m_sRotation unchanged, so an earlier custom angle remains
    * stored but unused.
    */
   public void setOrientationOrRotation(EOrientation eOrient, short sAngle)
         throws InvalidArgumentException {
      if (eOrient == eOrientationCustom) {
         setRotation(sAngle);
      } else {
         setOrientation(eOrient);
      }
   }

   public void setOrientationOrRotation(short sOrient)
         throws InvalidArgumentException {
      setOrientationOrRotation(getEOrientation(sOrient), sOrient);
   }

   public void setReadingOrder(short sReadingOrder) throws InvalidArgumentException {
      setReadingOrder(getEReadingOrder(sReadingOrder));
   }

   public void setVerticalAlignment(short sVert) throws InvalidArgumentException {
      setVerticalAlignment(getEVertical(sVert));
   }

   /**
    * Accepts only alignment keys, so a key from another format type throws
    * InvalidArgumentException.
    */
   public void validateProperty(FormatBase.EProperty property)
         throws InvalidArgumentException {
      if (!(property instanceof AlignFormat.EProperty)) {
         throw new InvalidArgumentException();
      }
   }

   public String toString() {
      return super.toString();
   }

   public EHorizontal getEHorizontal(short sHor) throws F1Exception {
      switch (sHor) {
      case 1:
         return eHorizontalLeft;
      case 2:
         return eHorizontalCenter;
      case 3:
         return eHorizontalRight;
      case 5:
         return eHorizontalJustify;
      default:
         throw new InvalidArgumentException();
      }
   }

   /**
    * Never throws: any unlisted value, such as 45, maps to custom, which leaves the range check to
    * setRotation.
    */
   public EOrientation getEOrientation(short sOrient) {
      switch (sOrient) {
      case 0:
         return eOrientationNone;
      case 91:
         return eOrientationTopToBottom;
      case 90:
         return eOrientationCounterClockwise;
      case -90:
         return eOrientationClockwise;
      default:
         return eOrientationCustom;
      }
   }

   public AlignFormat.EReadingOrder getEReadingOrder(short sReadingOrder)
         throws InvalidArgumentException {
      switch (sReadingOrder) {
      case 0:
         return AlignFormat.eReadingOrderContext;
      case 1:
         return AlignFormat.eReadingOrderLeftToRight;
      case 2:
         return AlignFormat.eReadingOrderRightToLeft;
      default:
         throw new InvalidArgumentException();
      }
   }

   public EVertical getEVertical(short sVert) throws InvalidArgumentException {
      switch (sVert) {
      case 0:
         return eVerticalTop;
      case 2:
         return eVerticalBottom;
      case 3:
         return eVerticalJustify;
      case 1:
         return eVerticalCenter;
      default:
         throw new InvalidArgumentException();
      }
   }

   /**
    * Inclusive range from -90 to 91, which also takes in the 91 top-to-bottom code.
    */
   protected boolean isValidRotation(short sAngle) {
      return (sAngle >= -90 && sAngle <= 91);
   }

   public Mutable newInstance(CopyInfo CI) {
      return new AlignFormatImpl(this, CI);
   }

   /**
    * The source must be an AlignFormatImpl, or the cast throws ClassCastException. The six fields
    * are copied first, and the base state is then handled by super.copy.
    */
   public void copy(Const source, CopyInfo CI) {

      AlignFormatImpl FA = (AlignFormatImpl) source;

      m_horz = FA.m_horz;
      m_vert = FA.m_vert;
      m_orientation = FA.m_orientation;
      m_bWordWrap = FA.m_bWordWrap;
      m_readingOrder = FA.m_readingOrder;
      m_sRotation = FA.m_sRotation;

      super.copy(source, CI);
   }

   /**
    * Overlays only the properties that the source defines, each through a setter that marks it
    * defined here. Nothing is applied when the source defines nothing.
    */
   public void combine(AlignFormatImpl source) {
      if (source.isDefined()) {
         if (source.isDefined(AlignFormat.eHorizontalAlignment)) {
            setHorizontalAlignment(source.m_horz);
         }
         if (source.isDefined(AlignFormat.eVerticalAlignment)) {
            setVerticalAlignment(source.m_vert);
         }
         if (source.isDefined(AlignFormat.eOrientation)) {
            setOrientation(source.m_orientation);
            // setOrientation does not touch the angle, so it is copied directly to keep a custom
            // orientation paired with its rotation.
            m_sRotation = source.m_sRotation;
         }
         if (source.isDefined(AlignFormat.eWordWrap)) {
            setWordWrap(source.m_bWordWrap);
         }
         if (source.isDefined(AlignFormat.eReadingOrder)) {
            setReadingOrder(source.m_readingOrder);
         }
      }
   }

   /**
    * The base comparison decides first. After that the result is only 0 when all six fields are
    * equal, or 1 otherwise, so it tests equality and gives no ordering.
    */
   public int compare(Const source, CopyInfo CI) {

      int rc = super.compare(source, CI);
      if (rc != 0) {
         return rc;
      }

      AlignFormatImpl FA = (AlignFormatImpl) source;

      return ((m_horz == FA.m_horz) &&
            (m_vert == FA.m_vert) &&
            (m_orientation == FA.m_orientation) &&
            (m_bWordWrap == FA.m_bWordWrap) &&
            (m_readingOrder == FA.m_readingOrder) &&
            (m_sRotation == FA.m_sRotation) ? 0 : 1);
   }

   /**
    * Writes only the defined properties, and only when the format is in use.
    */
   public void get(MFTextStyle ts) {
      if (isUsed()) {
         if (isDefineProp(AlignFormat.eOrientation)) {
            // A custom orientation sends its stored angle, and any other orientation sends its
            // code; for example, clockwise sends -90 and top-to-bottom sends 91.
            short sOrient = (getOrientation() == eOrientationCustom) ? getRotation()
                  : getOrientation().getValue();
            if (isValidRotation(sOrient)) {
               // Automatic orientation is switched off before the explicit value is written.
               ts.setOrientationAuto(false);
               ts.setOrientationValue(sOrient);
            }
         }
         if (isDefineProp(AlignFormat.eHorizontalAlignment)) {
            ts.setHorizontalAlignment(getHorizontalAlignment().getValue());
         }
         if (isDefineProp(AlignFormat.eVerticalAlignment)) {
            ts.setVerticalAlignment(getVerticalAlignment().getValue());
         }
         if (isDefineProp(AlignFormat.eReadingOrder)) {
            ts.setReadingOrder(getReadingOrder().getValue());
         }
         if (isDefineProp(AlignFormat.eWordWrap)) {
            ts.setWordWrap(isWordWrap());
         }
      }
   }

   /**
    * The style values are narrowed to short before lookup. An invalid code throws after the
    * preceding setters have already applied their values.
    */
   public void set(MFTextStyle ts) throws InvalidArgumentException, F1Exception {
      setHorizontalAlignment(getEHorizontal((short) ts.getHorizontalAlignment()));
      setVerticalAlignment(getEVertical((short) ts.getVerticalAlignment()));
      short sOrient = (short) ts.getOrientationValue();
      setOrientationOrRotation(getEOrientation(sOrient), sOrient);
      setReadingOrder(getEReadingOrder((short) ts.getReadingOrder()));
      setWordWrap(ts.isWordWrap());
   }

   /**
    * Applies the same merge rule as the five-argument add, except that exceptions propagate. A bad
    * horizontal code throws before any change, while a later failure leaves the earlier properties
    * merged.
    */
   public void add(MFTextStyle ts) throws InvalidArgumentException, F1Exception {
      EHorizontal eHor = getEHorizontal((short) ts.getHorizontalAlignment());
      if (isUseProp(AlignFormat.eHorizontalAlignment)) {
         setDefineProp(AlignFormat.eHorizontalAlignment,
               isDefineProp(AlignFormat.eHorizontalAlignment)
                     && m_horz == eHor);
      } else {
         setHorizontalAlignment(eHor);
      }
      EVertical eVert = getEVertical((short) ts.getVerticalAlignment());
      if (isUseProp(AlignFormat.eVerticalAlignment)) {
         setDefineProp(AlignFormat.eVerticalAlignment,
               isDefineProp(AlignFormat.eVerticalAlignment)
                     && m_vert == eVert);
      } else {
         setVerticalAlignment(eVert);
      }

      short sOrient = (short) ts.getOrientationValue();
      EOrientation eOrientation = getEOrientation(sOrient);
      if (isUseProp(AlignFormat.eOrientation)) {
         boolean bUsed = (m_orientation == eOrientation);
         if (bUsed && eOrientation == eOrientationCustom) {
            bUsed = (m_sRotation == sOrient);
         }
         setDefineProp(AlignFormat.eOrientation, isDefineProp(AlignFormat.eOrientation)
               && bUsed);
      } else {
         setOrientationOrRotation(eOrientation, sOrient);
      }

      // Reading order is merged before word wrap here, the reverse of the five-argument add.
      EReadingOrder eReadingOrder = getEReadingOrder((short) ts.getReadingOrder());
      if (isUseProp(AlignFormat.eReadingOrder)) {
         setDefineProp(AlignFormat.eReadingOrder,
               isDefineProp(AlignFormat.eReadingOrder)
                     && m_readingOrder == eReadingOrder);
      } else {
         setReadingOrder(eReadingOrder);
      }

      boolean bWordWrap = ts.isWordWrap();
      if (isUseProp(AlignFormat.eWordWrap)) {
         setDefineProp(AlignFormat.eWordWrap, isDefineProp(AlignFormat.eWordWrap)
               && m_bWordWrap == bWordWrap);
      } else {
         setWordWrap(bWordWrap);
      }
   }

}
