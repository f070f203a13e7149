package com.f1j.ss.report.xsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.f1j.util.CharBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * A formula unparsed with marked database fields splits into its text and its fields, as the
 * band content fragment reads it.
 */
public class DatabaseFieldFormulaTokenizerTest
{
	/**
	 * Collects every token in order; the list is empty when the tokenizer has none from the start.
	 */
	private static List tokens(String formula)
	{
		DatabaseFieldFormulaTokenizer tokenizer = new DatabaseFieldFormulaTokenizer(new CharBuffer(formula));
		List answer = new ArrayList();
		while (tokenizer.hasMoreTokens())
			answer.add(tokenizer.nextToken());
		return answer;
	}

	@Test
	public void fieldsAndTextComeApart()
	{
		// A field is opened by \033 and closed by \033/. Both marks are dropped, and the text
		// between two fields comes out as one token.
		assertEquals(Arrays.asList(new Object[] { "FLD:Price", "*", "FLD:Qty", "+1" }),
			tokens("\033FLD:Price\033/*\033FLD:Qty\033/+1"));
		// An unterminated field runs to the end; no formula gives no token.
		assertEquals(Arrays.asList(new Object[] { "SUM(", "FLD:Amount" }), tokens("SUM(\033FLD:Amount"));
		// A null buffer is accepted and yields nothing.
		assertFalse(new DatabaseFieldFormulaTokenizer(null).hasMoreTokens());
	}
}
