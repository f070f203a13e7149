package com.f1j.drawing;

import com.f1j.util.FormatBase;

/**
 * The text box properties of a shape format: the margins.
 */
public interface TextboxFormat extends FormatBase
{
}
