package com.f1j.mvc;

import com.f1j.paint.Palette;

/**
 * The model as its views and controllers see it: its group (whose lock guards the document) and
 * its palette.
 */
public interface ModelPvt extends Model
{
	/**
	 * The palette of the model; it is all this interface adds to Model.
	 */
	public Palette getPalette();
}
