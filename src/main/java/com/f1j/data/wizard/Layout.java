package com.f1j.data.wizard;

import com.f1j.data.DataRangeGenerator;

/**
 * A layout of the range wizard: it writes the rows of a generated range through the generator it
 * is initialized with, one callback for each band the builder visits, and tells the size of what
 * it writes.
 */
public interface Layout {
	/** Sets the generator the callbacks write to; the field names are read from it again. */
	void initialize(DataRangeGenerator.Generate gen);

	/**
	 * Writes through the generator set by initialize, which must be called first.
	 */
	void onRangeHeader();

	void onRangeFooter();

	void onGroupHeader(int i);

	void onGroupFooter(int i);

	void onDetailHeader();

	void onDetail();

	void onDetailFooter();

	/** The number of rows the callbacks write. */
	int getGeneratedRangeHeight();

	/** The number of columns the callbacks write. */
	int getGeneratedRangeWidth();

	/** The name the wizard lists the layout under. */
	String getName();
}
