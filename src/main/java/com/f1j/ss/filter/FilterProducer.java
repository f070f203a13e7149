package com.f1j.ss.filter;

import com.f1j.util.F1Exception;

/**
 * Selects the records of a database that meet the criteria of a FilterInfo and hands them to a
 * FilterConsumer.
 */
public interface FilterProducer
{
	/**
	 * The producer calls consumer.done with the selected rows, once they are all found.
	 */
	void extract(FilterConsumer consumer, FilterInfo info) throws F1Exception;
}
