package com.f1j.calc;

import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.IndexExtension;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Locale;

/**
 * Turns a formula's token chain back into text. Tokens write into m_bufs starting at m_iBuf; the
 * slot after it is scratch space that is cleared before each token.
 */
public class Unparser extends com.f1j.calc.Iterator 
{
	public void setIndexExtension(IndexExtension indexExtension)
	{
 		m_indexExtension = indexExtension;
	}	
	public CharBuffer unparse(int iBufIn, BasicLocaleInfo bli, int flags)
	{
		return unparse(  iBufIn,  bli,  flags, null);
	}
	public CharBuffer unparse(int iBufIn, BasicLocaleInfo bli, int flags, CalcIdentifier defaultGrouping)
	{
		m_bli = bli;
		m_flags = flags;
		m_defaultGrouping = defaultGrouping;
		// An internal UI locale leaves m_rsc null, so token unparse code must not expect resources
		// in that case.
		m_rsc = Locale.isAnyInternalLocale(bli.m_lcidUI) ? null : Resources.getResources(m_calcEngine.m_group, bli.m_lcidUI);
		
		// separators come from the format locale unless it is an internal one
		if(!Locale.isAnyInternalLocale(m_bli.m_lcidFormat))
		{
			m_listSepAsArray[0] = m_chListSep = bli.m_ctListSeparator.m_ch;
			m_chArrayColSep = bli.m_ctArrayColSeparator.m_ch;
			m_chArrayRowSep = bli.m_ctArrayRowSeparator.m_ch;;
		}
		else //m_lcidFormat == LOCALE_KERNEL or LOCALE_COMPACT
		{
			m_listSepAsArray[0] = m_chListSep = ',';
			m_chArrayColSep = ',';
			m_chArrayRowSep = ';';
		}
		
		// The result lands in m_bufs[iBufIn], so the caller must supply at least iBufIn + 2
		// buffers.
		m_iBuf = iBufIn;
		Token token = m_token;
		// A name works out whether it needs parentheses by unparsing its own formula into these
		// shared buffers, so it is asked before this unparse fills them.
		for (Token name = token; name != null; name = name.m_next)
			if (name instanceof TokenName && ((TokenName) name).m_definedName != null)
				((TokenName) name).m_definedName.requiresParens();
		do
		{
			// The scratch buffer must start empty for each token, because tokens may append to it.
			m_bufs[m_iBuf + 1].clear();
			token.unparse(this);
			// parens
			for (int nParen = token.getUnparseParens(); nParen > 0; nParen--)
			{
				CharBuffer buf = m_bufs[m_iBuf];
				buf.insert('(', 0);
				buf.append(')');
			}
		} while ((token = token.m_next) != null);
		return m_bufs[m_iBuf];
	}

	Unparser(CalcEngine calcEngine, CharBuffer[] bufs)
	{
		m_calcEngine = calcEngine;
		m_bufs = bufs;
		m_val = new com.f1j.util.Value();
		m_val.makeEmptyText(0);
	}

	/**
	 * Unparses another formula with a pooled unparser one buffer higher, so the caller's
	 * m_bufs[iBufIn] is left untouched.
	 */
	void unparse(Formula formula, int iBufIn, BasicLocaleInfo bli,
		int flags, CalcIdentifier defGrouping)
	{
		Unparser unparser;

		unparser = m_calcEngine.getUnparser(m_book, m_sheet, formula, 
			getRow(), getCol());
		unparser.unparse(iBufIn + 1, bli, flags, defGrouping);
		// Returns the unparser to the engine pool. It must not be used after this call.
		m_calcEngine.release(unparser);
		
		// The nested run uses iBufIn + 2 as its scratch buffer, and that text is appended after
		// its main string.
		m_bufs[iBufIn + 1].append(m_bufs[iBufIn + 2]);
	}

	void unparse(Formula formula, int iBufIn, BasicLocaleInfo bli,
		int flags)
	{
		unparse(formula, iBufIn, bli, flags, null);
	}
	

	// data
	public Resources m_rsc;
	public CalcEngine m_calcEngine;					// calc engine
	public CharBuffer m_bufs[];						// [0] exists after unparse
	/**
	 * Slot N holds the main string and slot N+1 holds temporary text.
	 */
	public int m_iBuf;									// N +1 used, N for main string, N+1 for temps.
	// unparse opts  - used by token unparse methods
	public BasicLocaleInfo m_bli;
	public int m_flags;
	public char m_chArrayColSep;
	public char m_chArrayRowSep;
	// output styles
	// same for array & funcs
	public char[] m_listSepAsArray  = new char[1]; // we'll need this for array functions
	public com.f1j.util.Value m_val;

	/**
	 * Links unparsers in the calc engine's free list.
	 */
	Unparser m_next;							// for calcengine pool
	public char m_chListSep;
	
	
	public CalcIdentifier m_defaultGrouping;
	public IndexExtension m_indexExtension;
}
