package com.f1j.ss;

/**
 * Supported Form control types
 *
 * Note: this interface is <code>public</code>, but application writers
 *       do not need to use its members directly.
 *
 * @exclude
 */
public interface FormControlConstants
{
    /**
     * The numeric type codes wrapped by FormControlTypes and switched on by the factory and view.
     */
    short kControlChart          = 5;
    short kControlComboBox       = 20;
    short kControlFieldButton    = 32767;

    /**
     * A form control type: one of the codes above.
     */
    public static final class EFormControl extends com.f1j.util.Enum
    {
        public EFormControl(short sValue)
        {
            super(sValue);
        }
    }
}
