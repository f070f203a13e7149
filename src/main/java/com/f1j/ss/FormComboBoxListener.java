package com.f1j.ss;

import com.f1j.util.Obj;

/**
 * Opens the combo box popup only once, until a cancel clears it.
 */
public class FormComboBoxListener
    extends Obj
    implements ComboBoxListener
{
    //
    //=================== Data Members =======================================
    //
    private final FcComboBox.View m_view;
    private ComboBoxPopup m_cbPopup;


    //
    //=================== Construction =======================================
    //
    public FormComboBoxListener(FcComboBox.View view)
    {
        m_view = view;
        m_cbPopup = null;
    }

    //
    //=================== Public Methods =====================================
    //
    public FcComboBox.View getView()
    {
        return m_view;
    }

    public ComboBoxPopup getPopup()
    {
        return m_cbPopup;
    }


    //
    //=================== Overridables =======================================
    //
    protected boolean isAllowPopup()
    {
        return true;
    }


    //
    //=================== ComboBoxListener ===================================
    //
    public void onCancel()
    {
        // Clearing the popup lets the next onShow open a new one.
        m_cbPopup = null;
    }

    public void onSelection()
    {
    }

    public void onShow(int x, int y)
    {
        // A second show while the popup is open does nothing.
        if (m_cbPopup == null)
        {
            if (isAllowPopup())
            {
                // Draw comboBox as 'down' while we are showing the popup
                m_view.m_bDown = true;
                m_view.invalidate();

                // Create the popup for the combo box view
                m_cbPopup = m_view.m_fcv.getClientAdapter().createComboBoxPopup(m_view);
            }
            else
            {
                // No popup allowed; cancel on the view
                m_view.onCancel();
            }
        }
    }
}
