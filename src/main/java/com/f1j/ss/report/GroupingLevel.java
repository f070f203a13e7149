package com.f1j.ss.report;

import com.f1j.ss.CalcFieldValue;
import com.f1j.ss.CalcIdentifier;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.SharedObj;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * A level of the grouping of a report: the range (outermost), a group, or the detail rows
 * (innermost). Each level has one parent (none for the range) and one child (none for the
 * rows). Listeners hear when a group of the level begins and ends while the rows of a report are
 * run through.
 */
public abstract class GroupingLevel extends SharedObj
{
	/**
	 * Told when a group of the level begins (before its first row) and ends (after its last).
	 */
	public static interface Listener extends EventListener
	{
		public void onBeginGroup() throws F1Exception;

		public void onEndGroup() throws F1Exception;
	}

	/**
	 * The identifier of a level in formulas (grouping functions refer to levels by it).
	 */
	public static class GroupIdentifier implements CalcIdentifier
	{
		private final GroupingLevel m_level;

		GroupIdentifier(GroupingLevel level)
		{
			m_level = level;
		}

		public GroupingLevel getGroupingLevel()
		{
			return m_level;
		}

		public StringToken getUnparsedToken()
		{
			return m_level.getNameToken();
		}

		public void unparse(CharBuffer buf)
		{
			buf.append(m_level.getName());
		}

		/**
		 * A level never stands in for another.
		 */
		public CalcIdentifier getFixup()
		{
			return null;
		}

		/**
		 * A level has no value of its own; functions take it as a scope.
		 */
		public CalcFieldValue getBoundValue()
		{
			return null;
		}

		public String toString()
		{
			return m_level.getName();
		}
	}

	private StringToken m_name;
	/**
	 * Each level, a copy included, starts with no listeners: the copy constructor and sharedCopy
	 * never carry them over.
	 */
	private transient List m_listeners = new ArrayList();
	private transient GroupIdentifier m_identifier;

	protected GroupingLevel(StringToken name)
	{
		m_name = name;
	}

	protected GroupingLevel(GroupingLevel src, CopyInfo copyInfo)
	{
		super(src, copyInfo);
		m_name = src.m_name;
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		// The copy shares the source's name token object rather than taking a copy of it.
		m_name = ((GroupingLevel) src).m_name;
		super.sharedCopy(src, copyInfo);
	}

	public String getName()
	{
		// A level with no name token reads as an empty name, never null, so callers can compare it
		// without a null check.
		return m_name == null ? "" : m_name.toString();
	}

	public StringToken getNameToken()
	{
		return m_name;
	}

	protected void setNameToken(StringToken name)
	{
		m_name = name;
	}

	public abstract GroupingLevel getParent();

	public abstract GroupingLevel getFirstChild();

	public boolean isRangeGroup()
	{
		return false;
	}

	public boolean isRowGroup()
	{
		return false;
	}

	/**
	 * True when this level holds the other one (is one of its parents).
	 */
	public boolean isOuterTo(GroupingLevel other)
	{
		// The walk starts at the other level's parent, so a level is never outer to itself, and a
		// null other gives false.
		for (GroupingLevel level = other == null ? null : other.getParent(); level != null; level = level.getParent())
			if (level == this)
				return true;
		return false;
	}

	public boolean isInnerTo(GroupingLevel other)
	{
		// A null other gives false.
		return other != null && other.isOuterTo(this);
	}

	public CalcIdentifier getCalcIdentifier()
	{
		// Made on first use, then the same identifier is returned each time. A copy makes its own,
		// since the field is not copied.
		if (m_identifier == null)
			m_identifier = new GroupIdentifier(this);
		return m_identifier;
	}

	public void addListener(Listener listener)
	{
		// A listener added twice is kept once, so it hears each begin and end only once.
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeListener(Listener listener)
	{
		m_listeners.remove(listener);
	}

	/**
	 * A group of this level begins, when the level is named so (or no name is given): its
	 * listeners hear it.
	 */
	public void beginGroup(String name) throws F1Exception
	{
		// A null name fires this level whatever it is called. A name fires only the level of that
		// name, so one call can be offered to every level.
		if (name == null || name.equals(getName()))
			fireBeginGroup();
	}

	/**
	 * The group of this level ends, when the level is named so (or no name is given).
	 */
	public void endGroup(String name) throws F1Exception
	{
		if (name == null || name.equals(getName()))
			fireEndGroup();
	}

	void fireBeginGroup() throws F1Exception
	{
		// Listeners are called on a snapshot, so one may add or remove listeners while being told.
		// An exception from a listener stops the rest from hearing it.
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((Listener) listeners[i]).onBeginGroup();
	}

	void fireEndGroup() throws F1Exception
	{
		Object[] listeners = m_listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
			((Listener) listeners[i]).onEndGroup();
	}
}
