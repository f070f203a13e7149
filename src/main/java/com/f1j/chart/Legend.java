package com.f1j.chart;

import com.f1j.paint.Rectangle;

/**
 * The legend for a chart.
 */
public interface Legend extends Label {
  /**
   *  Removes a legend from the associated chart.
   */
  void delete();

  /**
   * Get the number of legend items in the legend. 
   */
  int getItemCount();

  /**
   * Get a LegendItem from the legend.
   * @param iItem
   *  The zero based index of the legend item.
   */
  LegendItem getItem(int iItem);

  /**
   * Get an array of names contained in this legend.
   */
  String[] getNames();

  /**
   * Counterpart of setPlacement, which moves the legend to a predetermined position.
   */
  short   getPlacement();

  /**
   * Get the type of legend
   */
  short   getType();

  /**
   * Get the location of this legend in twips.
   */
  Rectangle getTwipsCoordinates();

  /**
   * Is the legend rendered vertically?
   */
  boolean isVertical();

  /**
   * Is the legend currently visible?
   */
  boolean isVisible();

  /**
   * Moves the legend to a predetermined position.
   */
  void setPlacement(short sPlacement);

  /**
   * Sets the legend dimensions in twips (1440 twips == 1 inch).
   */
  void setTwipsDimensions(int iWidthTwips, int iHeightTwips);

  /**
   * Sets the visibility of the legend.
   */
  void setVisible(boolean bVisible);

  /**
   * Updates manually set legend sizes when they are changed using GUI.
   */
  void updateForManualSizeFromLayout();

  /**
   * Forces the legend's layout to be computed.
   */
  void validate();

  boolean isKeyAreaWide();

  short   getKeyPlacement();
}
