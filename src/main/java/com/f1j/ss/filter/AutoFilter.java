package com.f1j.ss.filter;

public interface AutoFilter
{
}
