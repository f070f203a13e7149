package com.f1j.drawing;

import com.f1j.util.FormatBase;

/**
 * The picture properties of a shape format: the cropping of each side.
 */
public interface PictureFormat extends FormatBase
{
}
