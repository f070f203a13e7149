package com.f1j.ss;

/**
 * A chart form control.
 */
public interface FcChart
{
}
