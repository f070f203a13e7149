package com.f1j.io;

/**
 * A stream that can be read and written.
 */
public interface Stream extends InputStream, OutputStream
{
}
