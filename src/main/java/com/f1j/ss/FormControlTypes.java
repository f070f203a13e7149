/*
 * Shared enum instances, one for each form control code, so that classes implementing this
 * interface can use them by name.
 */
package com.f1j.ss;

import com.f1j.ss.FormControlConstants.EFormControl;

/**
 * Supported Form control types
 *
 * @exclude
 */
public interface FormControlTypes
{
    EFormControl eControlChart        = new EFormControl(FormControlConstants.kControlChart);
    EFormControl eControlComboBox     = new EFormControl(FormControlConstants.kControlComboBox);
    EFormControl eControlFieldButton  = new EFormControl(FormControlConstants.kControlFieldButton);
}
