package com.f1j.ss;

import com.f1j.util.CharBuffer;
import com.f1j.util.StringToken;

/**
 * An identifier that formulas can refer to through a data extension (a field, grouping or
 * virtual name), found in a CalcIdentifierSource.
 */
public interface CalcIdentifier
{
	/**
	 * The identifier as formulas spell it.
	 */
	StringToken getUnparsedToken();

	/**
	 * Appends the identifier as formulas spell it.
	 */
	void unparse(CharBuffer buf);

	/**
	 * The identifier that takes this one's place while data extensions are fixed up, or null.
	 */
	CalcIdentifier getFixup();

	/**
	 * The value the identifier is bound to, or null while it is unbound.
	 */
	CalcFieldValue getBoundValue();
}
