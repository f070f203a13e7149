package com.f1j.mvc;

/**
 * The part of a view's state an adapter keeps for it.
 */
public class AdapterStub
{
}
