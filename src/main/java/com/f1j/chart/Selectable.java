package com.f1j.chart;

import com.f1j.paint.Rgn;
import com.f1j.util.F1Exception;

/**
 * An element of a laid out chart that can be selected in the view: it gives the selected item,
 * its type, tip and format, the region to paint as selected, and can be dragged or deleted.
 *
 * @see SelectionInfo
 */
public interface Selectable
{
	public Draggable createSelectionDraggable(Mouser mouser);

	public void delete();

	/**
	 * Fills the parameters (type, series, point ...) that name the selection in the API.
	 */
	public void getAPISelectionParams(int[] params);

	public Format getSelectedFormat() throws F1Exception;

	public Object getSelectedItem();

	public String getSelectedTip();

	public short getSelectedType();

	/**
	 * Fills rgn with the selection handles; SelectionInfo.hitSizers tests points against it.
	 */
	public void getSelectionRgn(Rgn rgn);

	public boolean isSelectionDraggable();

	/**
	 * When false, hitSizers reports no handle under any point.
	 */
	public boolean isSelectionPaintable();

	public void setSelectedFormat(Format format) throws F1Exception;
}
