package com.obvivio.oda;

/**
 * An error reported by an ODA (open data access) driver.
 */
public class OdaException extends Exception {
    public OdaException() {
    }

    public OdaException(String message) {
        super(message);
    }

    public OdaException(Throwable cause) {
        // The message is the cause's toString, or null. initCause works here because super(String)
        // sets no cause.
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
