package com.f1j.drawing;

import com.f1j.paint.LRect;
import com.f1j.paint.LSize;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;

/**
 * The client that owns a drawing (a sheet, a chart): it checks the changes, makes the drawing and
 * its client objects, maps anchors to logical coordinates and is told of every shape change.
 */
public interface DrawingClient
{
	/**
	 * editPaste calls this before it clears the selection or adds anything, so a refusal leaves
	 * the view unchanged.
	 */
	public void checkAllowNewShapes() throws AccessDeniedException;

	public void checkAllowSelection(ShapeImpl si, short sFlags) throws AccessDeniedException;

	public void checkAllowChanges(ShapeImpl si) throws AccessDeniedException;

	public ClientTextbox createClientTextbox();

	public DrawingImpl createDrawing(DrawingGroupImpl group);

	public DrawingImpl createDrawing(DrawingGroupImpl group, int iCharts, FileReadingPermit permit);

	public FormatImpl createShapeFormat(DrawingGroupImpl group) throws F1Exception;

	public ClientAnchor getClientAnchor(long xLeft, long xTop, long xRight, long xBottom);

	public ClientAnchor getClientAnchor(ClientAnchor ca, ShapeAnchor sa);

	/** EMUs a pixel of the client's logical coordinates. */
	public int getPixelEMUs();

	public void getRect(ClientAnchor ca, LRect rect);

	public void setRect(ClientAnchor ca, LRect rect);

	public ShapeAnchor getShapeAnchor(ClientAnchor ca);

	public void getSize(ClientAnchor ca, LSize size);

	public void setSize(ClientAnchor ca, long dx, long dy);

	public UndoClient getUndoClient(UndoableEdit ue);

	/**
	 * DrawingImpl.addShape calls this only for a shape without client data. A pasted copy always
	 * gets it, along with a new handle.
	 */
	public void initNewShape(ShapeImpl shape);

	public void onAddShape(ShapeImpl shape);

	public void onDeleteShape(ShapeImpl shape);

	public void onGroupShape(ShapeImpl shape);

	public void onUngroupShape(ShapeImpl shape);

	public void onPlacingShape(ShapeImpl shape);

	public void onPlacedShape(ShapeImpl shape);

	/**
	 * DrawingImpl calls this on every shape added or deleted.
	 */
	public void setModified();
}
