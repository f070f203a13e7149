package com.f1j.ss.filter;

public class DatabaseImpl
{
}
