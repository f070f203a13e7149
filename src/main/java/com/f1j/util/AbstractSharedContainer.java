package com.f1j.util;

/**
 * A container that is itself shared.
 */
public interface AbstractSharedContainer extends AbstractContainer, Shared
{
}
