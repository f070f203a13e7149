/*
 * Declares the name and number-format accessors shared by field settings, on top of Lockable, and
 * defines the summary function codes. Both setters can reject input by throwing the declared
 * exceptions.
 */
package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;
import com.f1j.util.Lockable;
import com.f1j.util.NumberFormat;

public interface BaseFieldSettings extends Lockable {
    String getName();

    NumberFormat getNumberFormat();

    void setName(String str) throws InvalidNameException, F1Exception;

    void setNumberFormat(NumberFormat numberFormat) throws com.f1j.util.InvalidArgumentException, F1Exception;

    /**
     * Enumeration built on com.f1j.util.Enum. Each constant wraps a short code, from 0 for eSum up
     * to 10 for eVarp.
     */
    public static final class EFunctionType extends com.f1j.util.Enum {
        protected EFunctionType(short enumcode) {
            super(enumcode);
        }

        final public static EFunctionType eSum = new EFunctionType((short)0);
        final public static EFunctionType eCount = new EFunctionType((short)1);
        final public static EFunctionType eAverage = new EFunctionType((short)2);
        final public static EFunctionType eMax = new EFunctionType((short)3);
        final public static EFunctionType eMin = new EFunctionType((short)4);
        final public static EFunctionType eProduct = new EFunctionType((short)5);
        final public static EFunctionType eCountNums = new EFunctionType((short)6);
        final public static EFunctionType eStdDev = new EFunctionType((short)7);
        final public static EFunctionType eStdDevp = new EFunctionType((short)8);
        final public static EFunctionType eVar = new EFunctionType((short)9);
        final public static EFunctionType eVarp = new EFunctionType((short)10);
    }

    /**
     * Lists the eleven constants in code order, so s_functions[i] has code i for i from 0 to 10. A
     * stored code can therefore be mapped back to its constant by indexing.
     */
    public static final EFunctionType[] s_functions = new EFunctionType[] {
        EFunctionType.eSum,
        EFunctionType.eCount,
        EFunctionType.eAverage,
        EFunctionType.eMax,
        EFunctionType.eMin,
        EFunctionType.eProduct,
        EFunctionType.eCountNums,
        EFunctionType.eStdDev,
        EFunctionType.eStdDevp,
        EFunctionType.eVar,
        EFunctionType.eVarp
    };
}
