package com.f1j.ss;

/**
 * Row and column size information of a sheet.
 */
public interface SizerInfo
{
}
