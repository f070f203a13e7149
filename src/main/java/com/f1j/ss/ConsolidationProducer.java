package com.f1j.ss;

/**
 * A source of values for a consolidation consumer (a pivot cache): a range the calc engine
 * consolidates, or a data query.
 */
public interface ConsolidationProducer
{
	/**
	 * Reads the source and hands its labels and values to consumer.
	 */
	void refresh(ConsolidationConsumer consumer) throws com.f1j.util.InvalidDataException;
}
