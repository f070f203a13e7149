package com.f1j.ss;

import com.f1j.util.IndexObj;
import com.f1j.util.StringParser;
import com.f1j.util.StringToken;

import java.util.Enumeration;

/**
 * The common part of the sources of identifiers (fields, groupings, virtual names). A subclass
 * lists its identifiers through getElements; parsing takes the longest identifier that the parser
 * input starts with, and finding compares the spelling by parse weights (so case does not count
 * where the weight table ignores it).
 */
public abstract class CalcIdentifierSourceImpl extends IndexObj implements CalcIdentifierSource
{
	/**
	 * The identifiers of this source; elements that are not CalcIdentifiers are skipped.
	 */
	protected abstract Enumeration getElements();

	public void setUsed()
	{
		setUsedIndexFlag();
	}

	public CalcIdentifier parseToken(int row, int col, StringParser parser)
	{
		return parseToken(row, col, parser, getElements());
	}

	/**
	 * Without a notion of parents the parent does not narrow the search.
	 */
	public CalcIdentifier parseToken(int row, int col, CalcIdentifier parent, StringParser parser)
	{
		return parseToken(row, col, parser);
	}

	/**
	 * Clips from parser the longest identifier among elements that its input starts with.
	 * @return the identifier, or null (and parser unmoved) when none matches
	 */
	protected CalcIdentifier parseToken(int row, int col, StringParser parser, Enumeration elements)
	{
		if (parser == null || elements == null)
			return null;
		// Every element is tried from the same start, and the longest match wins. With "Sales" and
		// "SalesTax", the input "SalesTax+1" gives SalesTax.
		int start = parser.m_nNext;
		CalcIdentifier best = null;
		int bestEnd = start;
		while (elements.hasMoreElements())
		{
			Object element = elements.nextElement();
			if (!(element instanceof CalcIdentifier))
				continue;
			CalcIdentifier id = (CalcIdentifier) element;
			StringToken token = id.getUnparsedToken();
			if (token == null || token.m_weights == null)
				continue;
			parser.m_nNext = start;
			// Strictly greater, so on a tie the earlier element is kept.
			if (parser.clipString(token) && parser.m_nNext > bestEnd)
			{
				best = id;
				bestEnd = parser.m_nNext;
			}
		}
		// Every try moves the parser, so here it is set to just past the best match, or back to
		// start when nothing matched.
		parser.m_nNext = best == null ? start : bestEnd;
		return best;
	}

	public CalcIdentifier findToken(StringToken name)
	{
		if (name == null)
			return null;
		// A null enumeration counts as having no identifiers.
		for (Enumeration e = getElements(); e != null && e.hasMoreElements();)
		{
			Object element = e.nextElement();
			if (element instanceof CalcIdentifier && sameSpelling(((CalcIdentifier) element).getUnparsedToken(), name))
				return (CalcIdentifier) element;
		}
		return null;
	}

	/**
	 * Sources without groupings know no parents: the result is null, and a source whose
	 * identifiers live in groupings overrides this.
	 */
	public CalcIdentifier findParent(int row, int col, CalcIdentifier id)
	{
		return null;
	}

	private static boolean sameSpelling(StringToken a, StringToken b)
	{
		if (a == null || b == null)
			return false;
		// Weights are compared only when both tokens have them. Otherwise the spellings must be
		// exactly equal, case included.
		if (a.m_weights != null && b.m_weights != null)
			return java.util.Arrays.equals(a.m_weights, b.m_weights);
		return a.toString().equals(b.toString());
	}
}
