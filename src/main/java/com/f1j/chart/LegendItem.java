package com.f1j.chart;

import com.f1j.paint.MFTextStyle;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;

/**
 * One entry of a chart legend, exposing its key appearance, its auto style indices and its text.
 * Implementations may return null from getFill or getMarker when the key does not use them. For
 * example, LegendItemAxisLineImpl has no fill or marker and draws its key as a wide line.
 */
public interface LegendItem
{
   /**
    * Delete the object.
    */
   public void delete();
   
   /**
   * Gets the automatic line thickness.
   * @return The line thickness.
   */
   int getAutoLineWidth();
   
   /**
   * Gets the automatic Marker index.
   * @return The automatic marker index.
   */
   int getAutoMarkerIndex();
   
   /**
   * Gets the automatic color palette index.
   * @return The color palette index.
   */
   int getAutoPaletteIndex();
   
   /**
    * Returns the index of the relevant series.
    * @return The series index.
    */
   public int getIndex();

   /**
    * Gets the format settings of this legend item.
    * @return A Format object containing the format settings.
    */
   public Format getFormat();
   
   /**
    * Sets the format settings of this legend item.
    * @param fmt A Format object containing the format settings.
    * @exception F1Exception
    */
   public void setFormat(Format fmt) throws F1Exception;

   /**
    * Gets the fill display settings of the legend key.
    * @return A Fill object containing the fill settings.
    */
   public Fill getFill();
   
   /**
    * Gets the line display settings of the legend key.
    * @return A LineStyle object containing the line display settings.
    */
   public LineStyle getLineStyle();
   
   /**
    * Gets the label settings.
    * @return A Label object containing the label settings.
    */
   public Label getLabel();
   
   /**
    * Gets the settings of the markers.
    * @return A Marker object containing the marker settings.
    */
   public Marker getMarker();
   
   /**
    * Gets the format settings of the text.
    * @return A MFTextStyle object containing the text format settings.
    */
   public MFTextStyle getTextStyle();
   
   /**
    * Gets the legend item type.
    * @return A short value of the legend item type.
    */
   public short getType();
   
   /**
    * Returns if this legend item is a line.
    * @return <b>true</b>, if this legend item is a line.
    */
   public boolean isKeyLine();
   
   /**
    * Returns if the legend key of this item is wide.
    * @return <b>true</b>, if the legend key of this item is wide.
    */
   public boolean isKeyWide();
   
   /**
    * Returns if this legend item uses markers.
    * @return <b>true</b> if this legend item uses markers.
    */
   public boolean usesMarkers();
   
   /**
     * Returns the string value for the legend.
     * @param buffer A FormatBuffer containing the legend text.
     */
    public FormatBuffer valueToBuffer(FormatBuffer buffer);

}
