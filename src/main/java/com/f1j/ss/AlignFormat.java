package com.f1j.ss;

/**
 * The alignment format of cells.
 */
public interface AlignFormat extends com.f1j.paint.AlignFormat
{
}
