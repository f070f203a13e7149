package com.f1j.drawing;

import com.f1j.util.Mutable;

/**
 * Where a shape is anchored in its client (cells of a sheet, a point of a chart...). The client
 * makes and reads anchors (see ClientPainter); the drawing layer only copies them and joins them.
 */
public interface ClientAnchor extends Mutable
{
	/** Grows this anchor so that it also covers anchor. */
	public void union(ClientAnchor anchor);
}
