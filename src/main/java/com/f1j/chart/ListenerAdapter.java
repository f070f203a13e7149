/*
 * Implements every ChartListener and ViewListener callback as a no-op, so a subclass overrides
 * only the events it needs and ignores the rest.
 */
package com.f1j.chart;

public class ListenerAdapter
  implements ChartListener, ViewListener
{

  public void axisChanged(ChartEvent chartevent)
  {
  }

  public void chartChanged(ChartEvent chartevent)
  {
  }

  public void dataChanged(ChartEvent chartevent)
  {
  }

  public void dataPointChanged(ChartEvent chartevent)
  {
  }

  public void legendChanged(ChartEvent chartevent)
  {
  }

  public void modified()
  {
  }

  public void plotChanged(ChartEvent chartevent)
  {
  }

  public void selectionChanged(ViewEvent viewevent)
  {
  }

  public void seriesChanged(ChartEvent chartevent)
  {
  }

  public void titleChanged(ChartEvent chartevent)
  {
  }

  public void viewChanged(ViewEvent viewevent)
  {
  }

  public void drawingCreated()
  {
  }
}
