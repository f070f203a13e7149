package com.f1j.calc;

public class FuncLists
{
}
