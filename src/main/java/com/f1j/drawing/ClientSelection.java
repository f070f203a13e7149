package com.f1j.drawing;

/**
 * The client's selection, which the drawing selection replaces while shapes are selected.
 */
public interface ClientSelection
{
	/** The drawing selection changed; the client shows it anew. */
	void drawingSelectionChanged();
}
