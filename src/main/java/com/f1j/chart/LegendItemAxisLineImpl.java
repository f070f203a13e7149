/*
 * Presents an AxisLineImpl as a legend item with a wide line key: line width, palette index, line
 * style, owning legend and legend text all come from the wrapped axis line. It has no fill or
 * marker and returns -1 for the marker index and the file index.
 */
package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;

public class LegendItemAxisLineImpl
   extends LegendItemImpl
{
   private AxisLineImpl m_axisLine;
   
   LegendItemAxisLineImpl(AxisLineImpl axisLine)
   {
      m_axisLine = axisLine;
   }
   
   /**
    * Copying is not supported, so both newInstance and copy throw UnsupportedOperationException.
    */
   public Mutable newInstance(CopyInfo ci)
   {
      throw new UnsupportedOperationException();
   }
   
   public void copy(Const src, CopyInfo ci)
   {
      throw new UnsupportedOperationException();
   }
   
   public int getAutoLineWidth()
   {
      return m_axisLine.getAutoLineWidth();
   }
   
   public int getAutoMarkerIndex()
   {
      return -1;
   }
   
   public int getAutoPaletteIndex()
   {
      return m_axisLine.getAutoPaletteIndex();
   }
   
   public int getIndexForFile()
   {
      return -1;
   }
   
   public Fill getFill()
   {
      return null;
   }
   
   public LegendImpl getLegend()
   {
      return m_axisLine.getLegend();
   }
   
   public Marker getMarker()
   {
      return null;
   }
   
   public LineStyle getLineStyle()
   {
      return m_axisLine.m_line;
   }
   
   public short getType()
   {
      return 4;
   }
   
   public boolean isKeyLine()
   {
      return true;
   }
   
   public boolean isKeyWide()
   {
      return true;
   }
   
   public boolean usesMarkers()
   {
      return false;
   }
   
   public FormatBuffer valueToBuffer(FormatBuffer buffer)
   {
      return m_axisLine.getLegendBuffer(buffer);
   }
   
}
