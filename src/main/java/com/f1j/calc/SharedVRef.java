package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.Region;
import com.f1j.ss.TArea;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexArray;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;
import com.f1j.util.StringToken;

/**
 * A virtual reference "@grouping!name" of a template formula, shared by every token that names
 * the same grouping and virtual name in one calc engine. The resolvable instances of the template
 * formulas that use it are kept in m_formulas, so that resolving the reference to a region can
 * replace its tokens there.
 */
public class SharedVRef extends IndexObj implements CalcVirtualReference
{
	public SharedIdentifier m_grouping;
	public SharedIdentifier m_name;
	/**
	 * Formulas whose tokens name this reference; cleared once they have been resolved.
	 */
	public Array m_formulas;
	/**
	 * Set once the engine's builder listener has been told of this reference.
	 */
	public boolean m_bReported;
	CalcEngine m_calcEngine;

	public SharedVRef(SharedIdentifier grouping, SharedIdentifier name, CalcEngine calcEngine)
	{
		m_grouping = grouping;
		m_name = name;
		m_calcEngine = calcEngine;
	}

	/**
	 * Two references are the same when they share the same grouping and name identifiers; the
	 * identifiers themselves are shared by the engine, so identity decides.
	 */
	public int compare(Const target)
	{
		SharedVRef vref = (SharedVRef) target;
		// Gives only 0 or 1, so it tells equality and sets no order.
		return (m_grouping == vref.m_grouping && m_name == vref.m_name) ? 0 : 1;
	}

	public Mutable newInstance(CopyInfo info)
	{
		// The copy shares the identifiers and the engine but starts with no formulas and
		// m_bReported false.
		return new SharedVRef(m_grouping, m_name, m_calcEngine);
	}

	public void copy(Const aSrc0, CopyInfo info)
	{
		SharedVRef vref = (SharedVRef) aSrc0;
		m_grouping = vref.m_grouping;
		m_name = vref.m_name;
		m_calcEngine = vref.m_calcEngine;
	}

	/**
	 * Marks the reference and its identifiers as used, so that they are written and kept.
	 */
	public void setUsed()
	{
		setUsedIndexFlag();
		if (m_grouping != null)
			m_grouping.setUsed();
		if (m_name != null)
			m_name.setUsed();
	}

	/**
	 * The reference for a token copied with info: this one within the same calc engine, else the
	 * equal reference of the destination book's engine, made there when it has none.
	 */
	public SharedVRef cloneSharedVRef(com.f1j.ss.CopyInfo info)
	{
		// Within one engine the identifiers and the reference stay valid, so no new one is made.
		if (info == null || !info.isCopyBetweenCalcEngines())
		{
			// the builder listener hears of the references the copies use while data extensions
			// are resolved (once a run)
			m_calcEngine.fireCreateVRef(this);
			return this;
		}
		// The identifiers are matched by name in the destination engine, since this engine's
		// identifiers are not its.
		BookImpl dstBook = info.getDstBook();
		CalcEngine dst = (CalcEngine) dstBook.getCalcEngine();
		SharedIdentifier grouping = null;
		if (m_grouping != null)
			grouping = makeIdentifier(dst, m_grouping.m_stName, true);
		SharedIdentifier name = null;
		if (m_name != null)
			name = makeIdentifier(dst, m_name.m_stName, false);
		// makeNew returns an equal reference already there, or adds this new one.
		SharedVRef vref = (SharedVRef) dst.m_sharedVRefs.makeNew(new SharedVRef(grouping, name, dst));
		dst.fireCreateVRef(vref);
		return vref;
	}

	/**
	 * The shared grouping (bGrouping) or virtual name of engine for stName, added when new.
	 */
	private static SharedIdentifier makeIdentifier(CalcEngine engine, StringToken stName, boolean bGrouping)
	{
		SharedIdentifier searchFor = new SharedIdentifier(stName);
		IndexArray shared = bGrouping ? engine.m_sharedGroupings : engine.m_sharedVirtualNames;
		SharedIdentifier id = (SharedIdentifier) shared.makeNew(searchFor);
		// Only a newly added identifier changes the list, so only then is it invalidated.
		if (id == searchFor)
		{
			if (bGrouping)
				engine.invalidateSharedGroupings();
			else
				engine.invalidateSharedVirtualNames();
		}
		return id;
	}

	/**
	 * The identifier that id's entry in source is fixed up to: id itself when it is unchanged,
	 * null when the entry has no fixup, else the shared identifier of the fixup's name.
	 */
	private SharedIdentifier getIdentifierFixup(SharedIdentifier id, CalcIdentifierSource source, boolean bGrouping)
	{
		// Without entries or a source nothing can be fixed, and id stays.
		if (id == null || source == null || id.m_objs == null)
			return id;
		// An identifier's entries are indexed like the engine's sources.
		int iSource = source.getLegacyNewIndex();
		if (iSource < 0 || iSource >= id.m_objs.length)
			return id;
		CalcIdentifier src = id.m_objs[iSource];
		CalcIdentifier dst = (src == null) ? null : src.getFixup();
		// A missing entry gives null as well.
		if (dst == null)
			return null;
		if (dst == src)
			return id;
		// The fixup's name may be new to the engine; it is added then.
		return makeIdentifier(m_calcEngine, dst.getUnparsedToken(), bGrouping);
	}

	/**
	 * The reference with the grouping and name fixed up through the engine's grouping and virtual
	 * name sources; this one when neither changes.
	 */
	public SharedVRef getFixup()
	{
		SharedIdentifier grouping = getIdentifierFixup(m_grouping, m_calcEngine.m_groupingSource, true);
		SharedIdentifier name = getIdentifierFixup(m_name, m_calcEngine.m_virtualNameSource, false);
		// No new reference is made when nothing changes.
		if (grouping == m_grouping && name == m_name)
			return this;
		// The fixed-up reference is shared like any other, and the listener is told of it.
		SharedVRef vref = (SharedVRef) m_calcEngine.m_sharedVRefs.makeNew(new SharedVRef(grouping, name, m_calcEngine));
		m_calcEngine.fireCreateVRef(vref);
		return vref;
	}

	/**
	 * The text of the identifier's entry in source, or its own name when the source has none.
	 */
	private static StringToken getName(SharedIdentifier id, CalcIdentifierSource source)
	{
		if (id == null)
			return null;
		if (source != null && id.m_objs != null)
		{
			int iSource = source.getLegacyNewIndex();
			// An index out of range or an empty entry falls back to the stored name.
			if (iSource >= 0 && iSource < id.m_objs.length && id.m_objs[iSource] != null)
				return id.m_objs[iSource].getUnparsedToken();
		}
		return id.m_stName;
	}

	/**
	 * The grouping's name as groupingSource knows it, or null for a reference without grouping.
	 */
	public StringToken getGroupName(CalcIdentifierSource groupingSource)
	{
		// Called before the grouping's entries are read.
		m_calcEngine.checkSharedGroupings();
		return getName(m_grouping, groupingSource);
	}

	/**
	 * The virtual name as virtualNameSource knows it, or null when the name could not be parsed.
	 */
	public StringToken getVirtualName(CalcIdentifierSource virtualNameSource)
	{
		// Called before the virtual name's entries are read.
		m_calcEngine.checkSharedVirtualNames();
		return getName(m_name, virtualNameSource);
	}

	/**
	 * Replaces this reference's tokens in the formulas that use it by tokens for region (see
	 * newToken); formulas are taken out of the engine's table while their tokens change.
	 */
	private void replaceTokens(Region region)
	{
		if (m_formulas == null)
			return;
		for (int iFormula = m_formulas.getSize(); iFormula-- > 0;)
		{
			Formula formula = (Formula) m_formulas.getObject(iFormula);
			// The table may hold the formula under a hash of its tokens. It is taken out before
			// they change, and m_iHash is cleared afterwards.
			boolean bRemoved = m_calcEngine.m_formulas.remove(formula);
			for (Token token = formula.m_firstToken; token != null; token = token.m_next)
			{
				// Only tokens of this reference are replaced; other virtual references keep
				// theirs.
				if (Base.getTokenBase(token.m_eToken) == 2464 && ((TokenVRef) token).m_vref == this)
				{
					Token newToken = newToken((TokenVRef) token, region);
					Token lastToken = newToken;
					while (lastToken.m_next != null)
						lastToken = lastToken.m_next;
					// The replaced token may be the first one, so the head of the chain is taken
					// back.
					formula.m_firstToken = FormulaBuilder.replaceToken(formula.m_firstToken, token, newToken, lastToken);
					// Goes on after the inserted tokens, so they are not scanned again.
					token = lastToken;
				}
			}
			// a resolved instance is not handed out again: the next copy gets a fresh one
			formula.m_iFlags |= Formula.kHasResolvedTokens;
			formula.getFlags();
			formula.m_iHash = 0;
			// put back even when an equal formula is there (a resolved instance of an earlier run
			// not yet collected): the stamped cells hold this one
			if (bRemoved)
				m_calcEngine.m_formulas.add(formula);
		}
		// A second resolve finds no formulas and changes nothing.
		m_formulas = null;
	}

	/**
	 * An absolute area over region's area with the operand class and attributes of vrefToken;
	 * over several areas, the chain of their reference areas joined by union operators, the last
	 * in parentheses. A reference error value when there is no region.
	 */
	private static Token newToken(TokenVRef vrefToken, Region region)
	{
		if (region == null || region.getAreaCount() == 0)
		{
			TokenValue tokenValue = new TokenValue((short) 28);
			tokenValue.m_eType = 4;
			tokenValue.m_dNumber = 4.0;
			return tokenValue;
		}
		// One area gets vrefToken's operand class and attributes; several areas get neither.
		TArea area = region.getArea(0);
		if (region.getAreaCount() == 1)
			return new TokenArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
				false, false, false, false, (short) (0x05 | vrefToken.getOperandType()),
				vrefToken.getAttributes(), true);
		Token first = new TokenArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
			false, false, false, false, (short) 0x25, 0, true);
		Token last = first;
		for (int i = 1; i < region.getAreaCount(); i++)
		{
			area = region.getArea(i);
			// Written in postfix: for three areas the chain is A, B, union, C, union.
			last = last.m_next = new TokenArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
				false, false, false, false, (short) 0x25, 0, true);
			last = last.m_next = new Token((short) 16, 0);
		}
		// The parentheses go on the last token, the last union, one level above the reference's
		// own.
		last.setParens(vrefToken.getParens() + 1);
		return first;
	}

	/**
	 * Resolves the reference to region in the formulas that use it. The reference stays usable
	 * for the formulas that are made later.
	 */
	public CalcVirtualReference resolve(Region region)
	{
		replaceTokens(region);
		return this;
	}

	/**
	 * Makes the tokens of a reference that was never resolved a reference error.
	 */
	public void setUnresolvedToRefError()
	{
		// A null region makes newToken give the reference error value.
		replaceTokens(null);
	}
}
