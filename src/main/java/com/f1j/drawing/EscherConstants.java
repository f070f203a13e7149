package com.f1j.drawing;

import com.f1j.imagex.Constants;
import com.f1j.imagex.EFormat;

/**
 * Constants of the Escher drawing records.
 */
public interface EscherConstants
{
	/** The image formats by Escher blip type: 0 error, 1 unknown, 2 EMF, 3 WMF, 4 PICT, 5 JPEG, 6 PNG, 7 DIB. */
	public static final EFormat[] s_imageFormats = {
		Image.eFormatError, Image.eFormatUnknown, Image.eFormatEMF, Image.eFormatWMF,
		Image.eFormatPICT, Constants.eFormatJPG, Constants.eFormatPNG, Constants.eFormatDIB };
}
