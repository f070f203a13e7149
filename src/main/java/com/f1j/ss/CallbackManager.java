package com.f1j.ss;

public interface CallbackManager
{
}
