/*
 * Ties a field button shape to its MVC parts, creating FcFieldButton's own View and Controller and
 * exposing the shape and its chart.
 */
package com.f1j.ss;

import com.f1j.chart.ChartImpl;

public class FcFieldButtonView
  extends FcComboBoxView
{
  public FcFieldButtonView(View v, com.f1j.mvc.Adapter a)
  {
    super(v, a);
  }
  
  public ChartImpl getChart()
  {
    return getFcFieldButton().getChart();
  }
  
  public FcFieldButton getFcFieldButton()
  {
    // Assumes the shape is an FcFieldButton.
    return (FcFieldButton)getShape();
  }
  
  com.f1j.mvc.Controller createController(FormControlImpl f)
  {
    return new FcFieldButton.Controller((FcFieldButton.View)m_view);
  }
  
  com.f1j.mvc.View createView(FormControlImpl f)
  {
    return new FcFieldButton.View(this);
  }
}
