package com.f1j.data.plugin;

import com.f1j.util.F1Exception;

/**
 * An error of a data plug-in.
 */
public class F1PlugInException extends F1Exception {
    public F1PlugInException(short error) {
        super(error);
    }

    /**
     * Keeps the thrown exception as the cause of this error.
     */
    public F1PlugInException(Throwable cause) {
        super(cause);
    }
}
