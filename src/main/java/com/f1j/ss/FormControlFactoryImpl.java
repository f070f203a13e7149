/*
 * Creates form controls of the kind fixed at construction on the view's sheet, placed at the given
 * client anchor. A chart gets default settings and reads its data from the view's selection, and a
 * combo box is created as is. Any other code, including the field button code, yields null.
 */
package com.f1j.ss;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.FormControl;
import com.f1j.drawing.FormControlFactory;
import com.f1j.util.Obj;

public class FormControlFactoryImpl
    extends Obj
    implements FormControlFactory, DrawingConstants
{
    View m_view;
    short m_eControl;

    //
    //=================== Constructor =======================================
    //
    FormControlFactoryImpl(View view, short eControl)
    {
        m_view = view;
        m_eControl = eControl;
    }

    //
    //=================== FormControlFactory Interface ======================
    //
    public FormControl createFormControl(ClientAnchor clientAnchor)
    {
        FormControl cworks = null;

        switch (m_eControl)
        {
            case FormControlConstants.kControlChart :
            {
                FcChartImpl chart = null;

                //
                // Create a new Chart and initialize it from
                // the active selection / view.
                //
                chart = new FcChartImpl(getSheetImpl(), clientAnchor);
                chart.setDefaults();
                chart.parseSelection(m_view.getSelection());
                cworks = chart;
                break;
            }

            case FormControlConstants.kControlComboBox :
            {
                cworks = new FcComboBox(getSheetImpl(), clientAnchor);
                break;
            }

            default:
                break;
        }

        return cworks;
    }

    //
    //=================== Helpers ===========================================
    //
    private SheetImpl getSheetImpl()
    {
        // The view's sheet must be a SheetImpl, or this cast throws ClassCastException.
        return (SheetImpl)m_view.getSheet();
    }
}
