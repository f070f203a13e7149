package com.f1j.data.source;

/**
 * A transient source whose data is read from a stream given by the application; it is not saved.
 */
public interface InputStream extends Source {
    java.io.InputStream getInputStream();

    void setInputStream(java.io.InputStream stream);
}
