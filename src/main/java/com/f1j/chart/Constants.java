package com.f1j.chart;

/**
 * Declares no members, so implementing it adds nothing.
 */
public interface Constants
{
}
