package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.ValueFormat;

/**
 * Takes the values a consolidation range reads from its sources, row by row: first the column
 * labels (or the column count), then each row with its label and values, then done.
 */
public interface ConsolidationConsumer
{
	boolean wantsRowLabels();

	boolean wantsColLabels();

	/**
	 * True when every column must have a label.
	 */
	boolean requiresLabels();

	boolean wantsValueFormats();

	/**
	 * One of the two start methods begins the data; this one is used when column labels are
	 * wanted.
	 */
	void start(CharBuffer[] labels, ValueFormat[] formats);

	void start(int nCols);

	void startRow();

	/**
	 * The row's label, for consumers that want row labels.
	 */
	void startRow(CharBuffer label);

	void putEmpty(int col);

	void putBoolean(int col, boolean value);

	void putDateTime(int col, double value);

	void putDouble(int col, double value);

	void putError(int col, short error);

	void putText(int col, CharBuffer text);

	void done(boolean ok);
}
