/*
 * Pairs a combo box form control with FcComboBox's nested View and Controller. It hit-tests first
 * against the control rectangle, then against the view's own button area, and reports painting on
 * the bottom only for the simple type.
 */
package com.f1j.ss;

/**
	View for a combo box form control
*/
public class FcComboBoxView extends FormControlView
{

    public FcComboBoxView(View ssView, com.f1j.mvc.Adapter adapter)
     {
        super(ssView, adapter);
     }  // constructor


    /**
     * Uses the view already held in m_view, so createView must have run first.
     */
    com.f1j.mvc.Controller createController(FormControlImpl fci)
     {
        return new FcComboBox.Controller((FcComboBox.View) m_view);
     }

    com.f1j.mvc.View createView(FormControlImpl fci)
     {
        return new FcComboBox.View(this);
     }

    public boolean hit(int xPix, int yPix)
	{
		// quick first check against outer rectangle
		if(!getRC().contains(xPix, yPix))
			return false;

		FcComboBox.View view = (FcComboBox.View)m_view;

		return getRC().contains(xPix, yPix) && view.hit(xPix, yPix);
	}  // method
      
    public boolean isPaintOnBottom()
      {
        return ((FcComboBox.Model) ((FcComboBox.View) m_view).m_comboBox.getModel()).getType() == FcComboBox.eComboBoxSimple;
      }
}  // class FcComboBoxView
