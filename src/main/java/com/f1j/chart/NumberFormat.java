package com.f1j.chart;

/**
 * The number format of a chart element. Beside the value format itself a chart number format can
 * be linked to the data source, so that it follows the format of the source cells.
 */
public interface NumberFormat extends com.f1j.util.NumberFormat
{
	/**
	 * Whether the value format is linked to the data source.
	 */
	public static final NumberFormat.EProperty eLinked = new NumberFormat.EProperty();

	/**
	 * NumberFormatImpl.checkLinked unlinks a format that no longer matches its data source.
	 */
	public boolean isLinkedToDataSource();

	public void setLinkedToDataSource(boolean bLinked);
}
