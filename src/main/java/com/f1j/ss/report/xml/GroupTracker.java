/*
 * Collects, for one grouping level, a tracker for each virtual name that gathers the cells
 * belonging to that name and holds the formula references to it. Each name tracker listens to the
 * grouping level: when a group begins, it starts a fresh cell Tracker, and when a group ends, it
 * replaces every held reference with that reference resolved against the region gathered so far.
 * Names are looked up by string through the vector's reversed equality test.
 * endVirtualRefResolution detaches the listeners once resolution is done.
 */
package com.f1j.ss.report.xml;

import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TCell;
import com.f1j.ss.report.GroupingLevel;
import com.f1j.ss.report.Tracker;
import com.f1j.ss.report.VirtualName;
import com.f1j.ss.report.VirtualNameImpl;
import com.f1j.util.Group;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class GroupTracker
{
	/**
	 * Reverses the comparison that Vector normally makes, calling the element's equals with the
	 * argument. indexOf and contains, which route through these overrides, can then find a
	 * VirtualNameTracker by its name string.
	 */
	static class MyVector extends Vector
	{
		public synchronized int indexOf(Object elem, int index)
		{
			if (elem == null)
			{
				for(int i = index ; i < elementCount ; i++)
					if (elementData[i] == null)
						return i;
			}
			else
			{
				for (int i = index; i < elementCount; i++)
					if (elementData[i] != null && elementData[i].equals(elem))
						return i;
			}
			return -1;
		}

		public synchronized int lastIndexOf(Object elem, int index)
		{
			// Matches Vector's contract: a start index at or past the size throws rather than
			// searching.
			if(index >= elementCount)
				throw new IndexOutOfBoundsException(index + " >= " + elementCount);
			if(elem == null)
			{
				for (int i = index; i >= 0; i--)
					if (elementData[i] == null)
						return i;
			}
			else
			{
				for (int i = index; i >= 0; i--)
					if (elementData[i] != null && elementData[i].equals(elem))
						return i;
			}
			return -1;
		}

	}
	public class VirtualNameTracker implements GroupingLevel.Listener
	{
		private final ArrayList m_virtualReferences = new ArrayList();
		private Tracker m_tracker = new Tracker(m_sheet);
		private final VirtualName m_virtualName;
		private final String m_name;

		public int hashCode()
		{
			return m_name.hashCode();
		}

		/**
		 * True for another tracker with an equal name or for a String equal to the name; hashCode
		 * uses the same name.
		 */
		public boolean equals(Object o)
		{
			return o == this
				|| o instanceof VirtualNameTracker
					&& m_name.equals( ( (VirtualNameTracker) o).m_name)
				|| o instanceof String && m_name == o || m_name.equals(o);
		}

		public VirtualNameTracker(String vname)
		{
			m_name = vname;
			Group bookGroup = m_sheet.getBook().getGroup();
			// The VirtualName is built from the name and the book's group, for use by the formula
			// parser.
			m_virtualName = new VirtualNameImpl(new StringToken(bookGroup, vname));
		}

		public VirtualName getVirtualName()
		{
			return m_virtualName;
		}

		public void accumulate(TCell cell)
		{
			accumulate(cell.getRow(), cell.getCol());
		}

		public void accumulate(int row, int col)
		{
			m_tracker.track(row, col);
		}

		public void addVirtualReference(CalcVirtualReference vref)
		{
			m_virtualReferences.add(vref);
		}

		/**
		 * A fresh Tracker per group means each group's region covers only the cells accumulated
		 * since that group began.
		 */
		public void onBeginGroup()
		{
			m_tracker = new Tracker(m_sheet);
		}

		public void onEndGroup()
		{
			Region region = m_tracker.getRegion();
			// Iterates over a copy and clears the list first, because addVirtualReference appends
			// to the same list; each reference is replaced by its resolved form, in the same
			// order.
			Iterator iterRefs = ((ArrayList) m_virtualReferences.clone()).iterator();
			m_virtualReferences.clear();
			while (iterRefs.hasNext())
			{
				CalcVirtualReference vref = (CalcVirtualReference) iterRefs.next();
				vref = vref.resolve(region);
				addVirtualReference(vref);
			}
		}
	}

	private final Vector m_virtualNameTrackers = new MyVector();
	private final String m_name;
	private final SheetImpl m_sheet;
	private final GroupingLevel m_groupingLevel;

	public GroupingLevel getGroupingLevel()
	{
		return m_groupingLevel;
	}

	public GroupTracker(SheetImpl sheet, String name, GroupingLevel groupingLevel)
	{
		m_sheet = sheet;
		m_name = name;
		m_groupingLevel = groupingLevel;
	}

	public int hashCode()
	{
		return m_name.hashCode();
	}

	public boolean equals(Object o)
	{
		return o == this || o instanceof GroupTracker
				&& m_name.equals( ( (GroupTracker) o).m_name)
				|| o instanceof String && m_name == o || m_name.equals(o);
	}

	/**
	 * Duplicates are found by name, so each name gets one tracker, registered once as a listener
	 * on the level.
	 */
	public void addVirtualName(String vname)
	{
		if(!m_virtualNameTrackers.contains(vname))
		{
			VirtualNameTracker tracker = new VirtualNameTracker(vname);
			m_virtualNameTrackers.add(tracker);
			m_groupingLevel.addListener(tracker);
		}
	}

	public void addVirtualReference(String vname, CalcVirtualReference vref)
	{
		// A reference to a name this tracker does not hold is dropped.
		int index = m_virtualNameTrackers.indexOf(vname);
		if(index != -1)
		{
			VirtualNameTracker nameTracker = (VirtualNameTracker) m_virtualNameTrackers.elementAt(index);
			nameTracker.addVirtualReference(vref);
		}
	}

	public void addVirtualNames(Enumeration enumNames)
	{
		while (enumNames.hasMoreElements())
		{
			String name = (String) enumNames.nextElement();
			addVirtualName(name);
		}
	}

	protected void addVirtualNames(String namesStr)
	{
		addVirtualNames(getNames(namesStr));
	}

	protected Enumeration getNames(String vnamesStr)
	{
		// Splits on commas and spaces and skips empty tokens, so "a, b,c" yields a, b and c.
		return new StringTokenizer(vnamesStr, ", ");
	}

	protected Enumeration getElements()
	{
		return m_virtualNameTrackers.elements();
	}

	public boolean isTrackerFor(GroupingLevel group)
	{
		return m_groupingLevel == group;
	}

	public boolean hasVirtualNames()
	{
		return !m_virtualNameTrackers.isEmpty();
	}

	public boolean hasVirtualName(String name)
	{
		return hasVirtualNames() && m_virtualNameTrackers.contains(name);
	}

	public void accumulate(TCell cell, String vnamesStr)
	{
		accumulate(cell, getNames(vnamesStr));
	}

	/**
	 * Names this tracker does not hold are ignored.
	 */
	public void accumulate(TCell cell, Enumeration enumNames)
	{
		while (enumNames.hasMoreElements())
		{
			int index = m_virtualNameTrackers.indexOf(enumNames.nextElement());
			if(index != -1)
			{
				VirtualNameTracker tracker = (VirtualNameTracker) m_virtualNameTrackers.get(index);
				accumulate(cell, tracker);
			}
		}
	}

	public void accumulate(TCell cell, VirtualNameTracker tracker)
	{
		tracker.accumulate(cell);
	}

	/**
	 * After this, group begin and end events no longer reset trackers or resolve references.
	 */
	public void endVirtualRefResolution()
	{
		Enumeration enumAllNameTrackers = getElements();
		while (enumAllNameTrackers.hasMoreElements())
		{
			VirtualNameTracker tracker = (VirtualNameTracker) enumAllNameTrackers.nextElement();
			m_groupingLevel.removeListener(tracker);
		}
	}

	/**
	 * Each call creates a new listener that forwards events to whichever name trackers are
	 * registered when the event fires.
	 */
	public GroupingLevel.Listener getGroupListener()
	{
		return new GroupingLevel.Listener()
		{
			public void onBeginGroup()
			{
				Enumeration registeredNames = GroupTracker.this.getElements();
				while (registeredNames.hasMoreElements())
				{
					VirtualNameTracker name = (VirtualNameTracker) registeredNames.nextElement();
					name.onBeginGroup();
				}
			}

			public void onEndGroup()
			{
				Enumeration registeredNames = GroupTracker.this.getElements();
				while (registeredNames.hasMoreElements())
				{
					VirtualNameTracker name = (VirtualNameTracker) registeredNames.nextElement();
					name.onEndGroup();
				}
			}
		};
	}

	/**
	 * Returns null when no tracker has that name.
	 */
	public VirtualNameTracker getTrackerFor(String name)
	{
		int index = m_virtualNameTrackers.indexOf(name);
		return (VirtualNameTracker) ((index == -1) ? null : m_virtualNameTrackers.get(index));
	}
}
