package com.f1j.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.paint.Palette;
import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;

/**
 * The client's view as the drawing layer sees it: panes, scale, the active drawing and its
 * selection, and the shape views it makes.
 */
public interface ClientView extends com.f1j.mvc.ClientView, com.f1j.util.Shared
{
	public Palette getPalette();

	public boolean canEditPasteShapes();

	/**
	 * Throws when the shape may not be selected.
	 */
	public void checkAllowSelection(ShapeImpl shape, short which) throws AccessDeniedException;

	public ShapeView newShapeView(ShapeImpl shape, Adapter adapter);

	/**
	 * Gives back a shape view made by newShapeView.
	 */
	public void release(ShapeView sv);

	public ClientController getClientController();

	public View getDrawingView();

	public Selection getDrawingSelection();

	public DrawingClient getActiveDrawingClient();

	public ClientPainter getClientPainter(int pane);

	public int getActivePane();

	public int getViewScale();

	/**
	 * The result is only meant to be handed back to restoreViewState.
	 */
	public Object saveViewState();

	public void restoreViewState(Object state);

	public boolean isScrollable();

	public int getPane(int x, int y);

	public int getPane(int x, int y, boolean bBestPane);

	public boolean isHSplit();

	public boolean isVSplit();

	public boolean isVisiblePane(int nPane);

	public void getPaneBounds(int nPaneWnd, Rect rect);

	public void setActivePane(int nPaneWnd);

	public boolean hasActiveDrawing();

	public DrawingImpl getActiveDrawing();
}
