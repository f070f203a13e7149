package com.f1j.ss;

public class SelectionFormatImpl
{
}
