package com.f1j.data.query;

import java.util.EventListener;

/**
 * A listener that consumes the results of a query: rows (RowListener), text (TextListener) or a
 * DOM (DomListener). Listeners are registered through QueryContext.addResultListener.
 */
public interface ResultListener extends EventListener {
}
