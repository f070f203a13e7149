package com.f1j.ss;

/**
 * The value a data-extension field is bound to.
 */
public interface CalcFieldValue
{
	com.f1j.util.Value getValue();

	/**
	 * The same value in the form the calc engine's tokens use.
	 */
	com.f1j.calc.TokenValue getTokenValue();
}
