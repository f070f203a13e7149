package com.f1j.ss;

import com.f1j.util.StringToken;

/**
 * A source of identifiers (fields, groupings or virtual names) for data-extension formulas. The
 * calc engine keeps its sources by index.
 */
public interface CalcIdentifierSource extends com.f1j.util.Indexed
{
	/**
	 * Implementations mark the source used through the used flag of its index.
	 */
	void setUsed();

	/**
	 * Parses an identifier of this source from parser at the cell row, col; null when there is
	 * none.
	 */
	CalcIdentifier parseToken(int row, int col, com.f1j.util.StringParser parser);

	/**
	 * Parses an identifier within parent (a grouping) from parser.
	 */
	CalcIdentifier parseToken(int row, int col, CalcIdentifier parent, com.f1j.util.StringParser parser);

	/**
	 * The identifier spelt name, or null.
	 */
	CalcIdentifier findToken(StringToken name);

	/**
	 * The identifier that holds id at row, col (the group id belongs to there), or null.
	 */
	CalcIdentifier findParent(int row, int col, CalcIdentifier id);
}
