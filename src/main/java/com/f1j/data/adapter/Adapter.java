package com.f1j.data.adapter;

/**
 * The receiver of a refresh's results as the application gives it to the data source collection;
 * queries that hand their results to their own listeners receive it without using it.
 */
public interface Adapter {
}
