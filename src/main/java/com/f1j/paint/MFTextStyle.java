/*
 * Holds the formatting of a piece of text: a set of font runs created on first use, an inter-line
 * spacing, and one packed int of flags. The flags carry wrapping, automatic-layout switches, the
 * two alignments, an orientation angle and a reading order. Each flag setter compares against its
 * getter first and returns true only when the stored bits really change, so callers can detect a
 * real change. Font calls pass through to the MFTextRuns object that getRuns supplies. The static
 * helpers translate and validate alignment and reading-order codes without needing an instance.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.MFTextStyleCompatibility;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class MFTextStyle extends Obj implements MFTextStyleCompatibility {
    /**
     * Codes returned by getOrientationType; eOrientationValue means the stored angle matches none
     * of the four fixed cases.
     */
    public static final int eNoOrientation = 0;
    public static final int eTop2Bottom = 1;
    public static final int eCounterClockwise = 2;
    public static final int eClockwise = 3;
    public static final int eOrientationValue = 4;
    /**
     * Single-bit flags occupy bits 0 to 7 of m_iFlags; each setter clears its bit with the bitwise
     * complement of the bit, e.g. -5 is ~4.
     */
    private static final int kWordWrap = 1;
    private static final int kCharWrap = 2;
    private static final int kAuto = 4;
    private static final int kAutoHorzAlign = 8;
    private static final int kAutoVertAlign = 16;
    private static final int kAutoOrientation = 32;
    private static final int kAdjustTopLine = 64;
    private static final int kUseTextWithKludge = 128;
    /**
     * Multi-bit fields: horizontal alignment in bits 8-11, vertical alignment in bits 12-15,
     * orientation in bits 16-23, reading order in bits 24-25, and the ellipsis flag in bit 26. A
     * value passed to a field setter must fit that field's width (0-15 for the alignments, 0-3 for
     * reading order), because it is shifted in without masking.
     */
    private static final int kHorzAlignMask = 3840;
    private static final int kVertAlignMask = 61440;
    private static final int kOrientationMask = 16711680;
    private static final int kReadingOrderMask = 50331648;
    private static final int kUseEllipses = 67108864;
    private static final int kHorzAlignShift = 8;
    private static final int kVertAlignShift = 12;
    private static final int kOrientationShift = 16;
    private static final int kReadingOrderShift = 24;
    /**
     * Null until getRuns, setRuns or copy sets it; isEmpty, getNumFonts and clear treat null as
     * holding no fonts and do not create it.
     */
    private MFTextRuns m_FontRuns;
    private int m_iFlags;
    /**
     * Stored outside the flag word; copy transfers it, while equals compares only the flags and
     * the runs.
     */
    private int m_iInterLineSpacing = 0;

    /**
     * A zero flag word would read back an orientation of -90 (clockwise) because of the 90 offset.
     * setOrientationType(0) therefore stores 90 in bits 16-23, so getOrientationValue returns 0.
     * The vertical alignment and reading-order calls find their bits already zero, change nothing
     * and return false; horizontal alignment starts at 1.
     */
    public MFTextStyle() {
        this.setHorizontalAlignment(1);
        this.setVerticalAlignment(0);
        this.setOrientationType(0);
        this.setReadingOrder(0);
    }

    /**
     * Used by newInstance; this constructor sets no field of this class itself.
     */
    protected MFTextStyle(MFTextStyle style, CopyInfo info) {
        super(style, info);
    }

    public void setRuns(MFTextRuns runs) {
        this.m_FontRuns = runs;
    }

    /**
     * Creates an empty runs object on first access, so getFont, getFontPos, findFontForPos and the
     * setFont calls always have a target. A style read this way no longer has null runs when
     * equals compares it.
     */
    public MFTextRuns getRuns() {
        if (this.m_FontRuns == null) {
            this.m_FontRuns = new MFTextRuns();
        }

        return this.m_FontRuns;
    }

    public Mutable newInstance(CopyInfo info) {
        return new MFTextStyle(this, info);
    }

    /**
     * source must be an MFTextStyle or the cast throws ClassCastException. Runs are cloned through
     * Helpers.clone with the same CopyInfo; the flags are one int assignment, so every packed
     * setting moves at once.
     */
    public void copy(Const source, CopyInfo info) {
        MFTextStyle style = (MFTextStyle)source;
        this.m_FontRuns = Helpers.clone(style.m_FontRuns, info);
        this.m_iFlags = style.m_iFlags;
        this.m_iInterLineSpacing = style.m_iInterLineSpacing;
    }

    /**
     * Bit value 4. Every boolean setter below follows this compare-then-set pattern and returns
     * false when the flag already has the requested value.
     */
    public boolean setAuto(boolean value) {
        if (value != this.isAuto()) {
            if (value) {
                this.m_iFlags |= 4;
            } else {
                this.m_iFlags &= -5;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isAuto() {
        return (this.m_iFlags & 4) != 0;
    }

    public boolean isHorizontalAlignmentAuto() {
        return (this.m_iFlags & 8) != 0;
    }

    public boolean setHorizontalAlignmentAuto(boolean value) {
        if (value != this.isHorizontalAlignmentAuto()) {
            if (value) {
                this.m_iFlags |= 8;
            } else {
                this.m_iFlags &= -9;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Masks bits 8-11 and shifts them down; the default alignment 1 is held as 0x100 (256) and
     * reads back as 1.
     */
    public int getHorizontalAlignment() {
        return (this.m_iFlags & kHorzAlignMask) >>> kHorzAlignShift;
    }

    /**
     * Clears the field with ~3840 (-3841) before OR-ing in the new value, so no bit of the old
     * alignment survives; going from 3 to 4 leaves 0x400 rather than 0x700.
     */
    public boolean setHorizontalAlignment(int alignment) {
        if (this.getHorizontalAlignment() != alignment) {
            this.m_iFlags &= -3841;
            this.m_iFlags |= alignment << kHorzAlignShift;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The field is two bits wide, so values 0-3 can be read back, while isValidReadingOrder
     * accepts only 0-2.
     */
    public int getReadingOrder() {
        return (this.m_iFlags & kReadingOrderMask) >>> kReadingOrderShift;
    }

    public boolean setReadingOrder(int order) {
        if (this.getReadingOrder() != order) {
            this.m_iFlags &= -50331649;
            this.m_iFlags |= order << kReadingOrderShift;
            return true;
        } else {
            return false;
        }
    }

    public boolean isTopLineAdjustment() {
        return (this.m_iFlags & kAdjustTopLine) != 0;
    }

    public boolean setTopLineAdjustment(boolean value) {
        if (value != this.isTopLineAdjustment()) {
            if (value) {
                this.m_iFlags |= kAdjustTopLine;
            } else {
                this.m_iFlags &= -65;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isEllipses() {
        return (this.m_iFlags & kUseEllipses) != 0;
    }

    public boolean setEllipses(boolean value) {
        if (value != this.isEllipses()) {
            if (value) {
                this.m_iFlags |= kUseEllipses;
            } else {
                this.m_iFlags &= -67108865;
            }

            return true;
        } else {
            return false;
        }
    }

    public int getInterLineSpacing() {
        return this.m_iInterLineSpacing;
    }

    public void setInterLineSpacing(int spacing) {
        this.m_iInterLineSpacing = spacing;
    }

    public boolean isTextWidthKludge() {
        return (this.m_iFlags & kUseTextWithKludge) != 0;
    }

    public boolean setTextWidthKludge(boolean value) {
        if (value != this.isTextWidthKludge()) {
            if (value) {
                this.m_iFlags |= kUseTextWithKludge;
            } else {
                this.m_iFlags &= -129;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isVerticalAlignmentAuto() {
        return (this.m_iFlags & kAutoVertAlign) != 0;
    }

    public boolean setVerticalAlignmentAuto(boolean value) {
        if (value != this.isVerticalAlignmentAuto()) {
            if (value) {
                this.m_iFlags |= kAutoVertAlign;
            } else {
                this.m_iFlags &= -17;
            }

            return true;
        } else {
            return false;
        }
    }

    public int getVerticalAlignment() {
        return (this.m_iFlags & kVertAlignMask) >>> kVertAlignShift;
    }

    public boolean setVerticalAlignment(int alignment) {
        if (this.getVerticalAlignment() != alignment) {
            this.m_iFlags &= -61441;
            this.m_iFlags |= alignment << kVertAlignShift;
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for each of the four fixed types, top-to-bottom included, and false only when the
     * stored angle is reported as eOrientationValue.
     */
    public boolean isOrientationRightAngle() {
        int orientationType = this.getOrientationType();
        return orientationType == eNoOrientation || orientationType == eCounterClockwise || orientationType == eClockwise || orientationType == eTop2Bottom;
    }

    public boolean isOrientationAuto() {
        return (this.m_iFlags & kAutoOrientation) != 0;
    }

    public boolean setOrientationAuto(boolean value) {
        if (value != this.isOrientationAuto()) {
            if (value) {
                this.m_iFlags |= kAutoOrientation;
            } else {
                this.m_iFlags &= -33;
            }

            return true;
        } else {
            return false;
        }
    }

    // The angle is stored offset by 90 so that negative angles fit in the unsigned bit field.
    public int getOrientationValue() {
        return ((this.m_iFlags & kOrientationMask) >>> kOrientationShift) - 90;
    }

    /**
     * Compares against the decoded angle, then stores value+90; 45 becomes 135, placed as 135<<16.
     * The value must stay within -90..165 so that value+90 fits the eight bits of the field.
     */
    public boolean setOrientationValue(int value) {
        if (value != this.getOrientationValue()) {
            value += 90;
            this.m_iFlags &= -16711681;
            this.m_iFlags |= value << kOrientationShift;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The stored angle 91 is read as eTop2Bottom, so a plain 91-degree rotation cannot be told
     * apart from it. Every angle other than -90, 0, 90 and 91 reports eOrientationValue.
     */
    public int getOrientationType() {
        switch(this.getOrientationValue()) {
            case -90:
                return eClockwise;
            case 0:
                return eNoOrientation;
            case 90:
                return eCounterClockwise;
            case 91:
                return eTop2Bottom;
            default:
                return eOrientationValue;
        }
    }

    /**
     * Returns false without touching the flags for eOrientationValue or any unknown code, since
     * those have no single angle to store; setOrientationValue sets a free angle.
     */
    public boolean setOrientationType(int type) {
        switch(type) {
            case eNoOrientation:
                return this.setOrientationValue(0);
            case eTop2Bottom:
                return this.setOrientationValue(91);
            case eCounterClockwise:
                return this.setOrientationValue(90);
            case eClockwise:
                return this.setOrientationValue(-90);
            default:
                return false;
        }
    }

    /**
     * Word wrap (bit 1) and character wrap (bit 2) are independent bits, so both can be set at
     * once.
     */
    public boolean setWordWrap(boolean value) {
        if (this.isWordWrap() == value) {
            return false;
        } else {
            if (value) {
                this.m_iFlags |= kWordWrap;
            } else {
                this.m_iFlags &= -2;
            }

            return true;
        }
    }

    public boolean isWordWrap() {
        return (this.m_iFlags & kWordWrap) != 0;
    }

    public boolean setCharacterWrap(boolean value) {
        if (this.isCharacterWrap() == value) {
            return false;
        } else {
            if (value) {
                this.m_iFlags |= kCharWrap;
            } else {
                this.m_iFlags &= -3;
            }

            return true;
        }
    }

    public boolean isCharacterWrap() {
        return (this.m_iFlags & kCharWrap) != 0;
    }

    /**
     * Goes through getRuns like the other font calls, so it creates the runs object if none
     * exists.
     */
    int findFontForPos(int pos) {
        return this.getRuns().findFontForPos(pos);
    }

    public boolean setFont(Font font) {
        return this.getRuns().setFont(font);
    }

    public boolean setFont(Font font, int start, int end, int options) {
        return this.getRuns().setFont(font, start, end, options);
    }

    public boolean setFonts(Font[] fonts, int[] positions) {
        return this.getRuns().setFonts(fonts, positions);
    }

    /**
     * The flags are compared first as one int, so any difference in alignment, orientation or a
     * boolean setting fails at once. The runs then match if they are the same object or both null.
     * If only one side is null the styles differ, even when the other side's runs are empty.
     */
    public boolean equals(MFTextStyle other) {
        if (this.m_iFlags != other.m_iFlags) {
            return false;
        } else if (this.m_FontRuns == other.m_FontRuns) {
            return true;
        } else if (this.m_FontRuns != null && other.m_FontRuns != null) {
            return this.m_FontRuns.equals(other.m_FontRuns);
        } else {
            return false;
        }
    }

    /**
     * Both Const overloads cast, so an argument that is not an MFTextStyle throws
     * ClassCastException; the CopyInfo argument is ignored.
     */
    public boolean equals(Const other) {
        return this.equals((MFTextStyle)other);
    }

    public boolean equals(Const other, CopyInfo info) {
        return this.equals((MFTextStyle)other);
    }

    /**
     * Empties and then drops the runs object but leaves the flags and spacing untouched, so the
     * formatting outlives a clear.
     */
    public void clear() {
        if (this.m_FontRuns != null) {
            this.m_FontRuns.clear();
            this.m_FontRuns = null;
        }

    }

    /**
     * True when the runs were never created or hold nothing; it does not create them.
     */
    public boolean isEmpty() {
        return this.m_FontRuns == null || this.m_FontRuns.isEmpty();
    }

    public int getNumFonts() {
        return this.m_FontRuns == null ? 0 : this.m_FontRuns.getNumFonts();
    }

    public Font getFont(int index) {
        return this.getRuns().getFont(index);
    }

    public int getFontPos(int index) {
        return this.getRuns().getFontPos(index);
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Maps 1, 2 and 3 to themselves and 4 to 5; any other input, 0 included, falls back to 1.
     */
    public static int fixHorzAlignment(int alignment) {
        switch(alignment) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 5;
            default:
                return 1;
        }
    }

    /**
     * Partial inverse of fixHorzAlignment: unfix(5) gives 4 and fix(4) gives 5, so those two
     * round-trip. Here 0 and 4 both map to 1, 6 maps to 2, and unknown codes give 1.
     */
    public static int unfixHorzAlignment(int alignment) {
        switch(alignment) {
            case 0:
            case 1:
            case 4:
                return 1;
            case 2:
            case 6:
                return 2;
            case 3:
                return 3;
            case 5:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Shifts 1-4 down by one to 0-3, and anything else becomes 0. unfixVertAlignment undoes this
     * exactly on 0-3 by adding one and falls back to 1.
     */
    public static int fixVertAlignment(int alignment) {
        switch(alignment) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return 0;
        }
    }

    public static int unfixVertAlignment(int alignment) {
        switch(alignment) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Accepts 0 through 6, which are the inputs unfixHorzAlignment maps explicitly.
     */
    public static boolean isValidHorizontalAlignment(int alignment) {
        return alignment == 0 || alignment == 1 || alignment == 2 || alignment == 3 || alignment == 4 || alignment == 5 || alignment == 6;
    }

    public static boolean isValidVerticalAlignment(int alignment) {
        return alignment == 0 || alignment == 1 || alignment == 2 || alignment == 3;
    }

    public static boolean isValidReadingOrder(int order) {
        return order == 0 || order == 1 || order == 2;
    }
}
