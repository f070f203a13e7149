/*
 * Maps a report's grouping levels, by name, to the virtual names declared in them and to one
 * GroupTracker per referenced group. Declaration calls record which level defines each virtual
 * name and which tracker holds it. Later, cells are accumulated into the trackers and grouping
 * levels are opened and closed, so each tracker's references are resolved against the cells
 * gathered for its names. Two CalcIdentifierSource objects let the formula parser look up grouping
 * levels and virtual names through this map. Names should be declared before references to them,
 * because references are placed by the defining level known at that moment.
 */
package com.f1j.ss.report.xml;

import com.f1j.ss.CalcIdentifier;
import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcIdentifierSourceImpl;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TCell;
import com.f1j.ss.report.GroupingLevel;
import com.f1j.ss.report.GroupingModel;
import com.f1j.ss.report.VirtualName;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringParser;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

public class GroupMap
{
	private class VirtualNameSource extends CalcIdentifierSourceImpl
	{
		protected Enumeration getElements()
		{
			return new VirtualNameEnumeration();
		}

		protected Enumeration getElements(GroupingLevel level)
		{
			return new VirtualNameEnumeration(level);
		}

		private Object getEnclosingThis()
		{
			return GroupMap.this;
		}

		/**
		 * Two sources are equal only when they belong to the same GroupMap instance.
		 */
		public boolean equals(Const value)
		{
			if (value instanceof VirtualNameSource)
			{
				VirtualNameSource normalizedValue = (VirtualNameSource) value;
				return GroupMap.this == normalizedValue.getEnclosingThis();
			}
			else
				return false;
		}

		/**
		 * Searches from the referring token's grouping level outward through its parents, matching
		 * the token against the names held by each level's tracker. For example, if the token is
		 * found in the referring level's own tracker but is defined in another level, it is
		 * accepted only when the referring level is outer to the defining one.
		 */
		public CalcIdentifier parseToken(int startIndex, int endIndex, CalcIdentifier id, StringParser parser)
		{
			GroupingLevel referringGroup = ((GroupingLevel.GroupIdentifier) id).getGroupingLevel();
			for (GroupingLevel group = referringGroup; group != null; group = group.getParent())
			{
				VirtualName name = (VirtualName) super.parseToken(startIndex, endIndex, parser, getElements(group));
				if (name != null)
				{
					GroupingLevel definingGroup = getGroupingLevelOfVirtualName(name.getName());
					if (definingGroup == null)
					{
						// A matched name with no defining level ends the search, so the method
						// returns null.
						break;
					}
					else if (group == definingGroup)
						return name;
					else if (group == referringGroup)
					{
						if (group.isOuterTo(definingGroup))
							return name;
						else
							return null;
					}
					else
					{
						// The match came from an ancestor that does not define the name, so the
						// referring level itself must be inner to the defining level.
						if (referringGroup.isInnerTo(definingGroup))
							return name;
						else
							return null;
					}
				}
			}
			return null;
		}
	}

	private class GroupingSource extends CalcIdentifierSourceImpl
	{
		protected Enumeration getElements()
		{
			return new GroupingModel.Enumeration(m_groupingLevels.elements());
		}

		private Object getGroupMap()
		{
			return GroupMap.this;
		}

		public boolean equals(Const value)
		{
			if (value instanceof GroupingSource)
			{
				GroupingSource normalizedValue = (GroupingSource) value;
				return getGroupMap() == normalizedValue.getGroupMap();
			}
			else
				return false;
		}
	}

	/**
	 * Flattens the virtual-name trackers of every group tracker, or of just one level's tracker,
	 * into a single enumeration of VirtualName objects.
	 */
	private class VirtualNameEnumeration implements Enumeration
	{
		final Enumeration m_enumGroups;
		Enumeration m_enumNames = null;

		public VirtualNameEnumeration()
		{
			this(null);
		}

		public VirtualNameEnumeration(GroupingLevel level)
		{
			if (level == null)
			{
				m_enumGroups = m_groupTrackers.elements();
			}
			else
			{
				GroupTracker groupTracker = findGroupTracker(level);
				if (groupTracker != null)
				{
					Vector group = new Vector(1);
					group.add(groupTracker);
					m_enumGroups = group.elements();
				}
				else
				{
					// The empty enumeration is created once and shared by every instance built for
					// a level that has no tracker; it never yields elements.
					if (s_emptyList == null)
					{
						Vector empty = new Vector(0);
						s_emptyList = empty.elements();
					}
					m_enumGroups = s_emptyList;
				}
			}
		}

		private GroupTracker findGroupTracker(GroupingLevel group)
		{
			Enumeration enumGroupTrackers = m_groupTrackers.elements();
			while (enumGroupTrackers.hasMoreElements())
			{
				GroupTracker groupTracker = (GroupTracker) enumGroupTrackers.nextElement();
				if (groupTracker.isTrackerFor(group))
					return groupTracker;
			}
			return null;
		}

		public boolean hasMoreElements()
		{
			// Moves on to the next group tracker whenever the current one has no names left, so
			// trackers with no names are skipped without producing empty results.
			while ( ( ( m_enumNames == null ) || ( !m_enumNames.hasMoreElements() ) ) && ( m_enumGroups.hasMoreElements() ) )
			{
				GroupTracker groupTracker = (GroupTracker) m_enumGroups.nextElement();
				m_enumNames = groupTracker.getElements();
			}

			return m_enumNames != null && m_enumNames.hasMoreElements();
		}

		public Object nextElement()
		{
			if (hasMoreElements())
			{
				if (m_enumNames != null && m_enumNames.hasMoreElements())
				{
					GroupTracker.VirtualNameTracker nameTracker = (GroupTracker.VirtualNameTracker) m_enumNames.nextElement();
					// Yields the VirtualName rather than the tracker, which is what the parsing
					// source compares tokens against.
					return nameTracker.getVirtualName();
				}
				else
					return null;
			}
			else
				throw new NoSuchElementException();
		}
	}

	protected static Enumeration s_emptyList = null;
	/**
	 * Virtual name to the GroupingLevel that defines it; a later declaration of the same name
	 * replaces the earlier one.
	 */
	protected final Dictionary m_virtualNameGroupingLevels = new Hashtable();
	protected final Dictionary m_groupingLevels = new Hashtable();
	/**
	 * Group reference string to GroupTracker, filled lazily by getGroupTracker.
	 */
	protected final Dictionary m_groupTrackers = new Hashtable();
	protected CalcIdentifierSource m_virtualNameSource = new VirtualNameSource();
	protected CalcIdentifierSource m_groupingSource = new GroupingSource();

	protected final SheetImpl m_sheet;

	/**
	 * Levels are keyed by getName(); two levels with the same name leave only the later one, and a
	 * null array leaves the map with no levels.
	 */
	public GroupMap(SheetImpl sheet, Array groupingLevels)
	{
		m_sheet = sheet;
		if (groupingLevels != null)
		{
			int levelCount = groupingLevels.getSize();
			for (int i = 0; i < levelCount; i++)
			{
				GroupingLevel gl = (GroupingLevel) groupingLevels.getObject(i);
				m_groupingLevels.put(gl.getName(), gl);
			}
		}
	}

	public GroupMap(SheetImpl sheet, List groupingModelList)
	{
		this(sheet, (new GroupingModel(sheet.getBook().getGroup(), groupingModelList, false)).createGroupArray() );
	}

	/**
	 * Passes the cell to every tracker; each one keeps it only for names it holds.
	 */
	public void accumulate(TCell cell, String vnamesStr)
	{
		Enumeration enumGroupTrackers = m_groupTrackers.elements();
		while (enumGroupTrackers.hasMoreElements())
		{
			GroupTracker groupTracker = (GroupTracker) enumGroupTrackers.nextElement();
			groupTracker.accumulate(cell, vnamesStr);
		}
	}

	/**
	 * defRef must name a known level, or be null to pick the range group found by
	 * getOutermostGroupingLevel.
	 */
	public void beginGroup(String defRef) throws F1Exception
	{
		GroupingLevel level = getGroupingLevel(defRef);
		level.beginGroup(level.getName());
	}

	public void endGroup(String defRef) throws F1Exception
	{
		GroupingLevel level = getGroupingLevel(defRef);
		level.endGroup(level.getName());
	}

	/**
	 * Creates and caches a tracker the first time a known group is referenced, so later calls
	 * return the same tracker; returns null when no level has that name.
	 */
	public GroupTracker getGroupTracker(String groupRef)
	{
		GroupTracker result = (GroupTracker) m_groupTrackers.get(groupRef);
		if (result == null)
		{
			GroupingLevel level = getGroupingLevel(groupRef);
			if (level != null)
			{
				result = new GroupTracker(m_sheet, groupRef, level);
				m_groupTrackers.put(groupRef, result);
			}
		}
		return result;
	}

	/**
	 * Returns the first range group the Hashtable enumeration yields; if there are several, which
	 * one is returned depends on Hashtable order.
	 */
	private GroupingLevel getOutermostGroupingLevel()
	{
		Enumeration enumGroups = m_groupingLevels.elements();
		while (enumGroups.hasMoreElements())
		{
			GroupingLevel gl = (GroupingLevel) enumGroups.nextElement();
			if (gl.isRangeGroup())
				return gl;
		}
		return null;
	}

	public GroupingLevel getGroupingLevel(String refStr)
	{
		if (refStr == null)
			return getOutermostGroupingLevel();
		else return (GroupingLevel)m_groupingLevels.get(refStr);
	}

	public void setGroupingLevelOfVirtualName(String vname, String grpRef)
	{
		m_virtualNameGroupingLevels.put(vname, getGroupingLevel(grpRef));
	}

	public GroupingLevel getGroupingLevelOfVirtualName(String vname)
	{
		return (GroupingLevel) m_virtualNameGroupingLevels.get(vname);
	}

	public CalcIdentifierSource getCalcGroupingSource()
	{
		return m_groupingSource;
	}

	public CalcIdentifierSource getCalcVirtualNameSource()
	{
		return m_virtualNameSource;
	}

	public void endVirtualRefResolution()
	{
		Enumeration enumGroupTrackers = m_groupTrackers.elements();
		while (enumGroupTrackers.hasMoreElements())
		{
			GroupTracker groupTracker = (GroupTracker) enumGroupTrackers.nextElement();
			groupTracker.endVirtualRefResolution();
		}
	}

	public void setVirtualReference(String groupRef, String vname, CalcVirtualReference vref)
	{
		GroupingLevel referringGroup = getGroupingLevel(groupRef);
		GroupingLevel vnameGroup = getGroupingLevelOfVirtualName(vname);

		// Uses the same placement rule as declareVirtualNameReferences, because
		// GroupTracker.addVirtualReference ignores names the tracker does not hold.
		if (vnameGroup == null || referringGroup.isOuterTo(vnameGroup))
		{
			GroupTracker groupTracker = getGroupTracker(referringGroup.getName());
			groupTracker.addVirtualReference(vname, vref);
		}
		else
		{
			GroupTracker groupTracker = getGroupTracker(vnameGroup.getName());
			groupTracker.addVirtualReference(vname, vref);
		}
	}

	/**
	 * One name can map to several trackers, for example when referring groups hold their own
	 * copies of a name that has no defining level.
	 */
	public Map getVirtualNameToTrackers()
	{
		Map result = new HashMap();
		Enumeration trackerRefs = m_groupTrackers.keys();
		while (trackerRefs.hasMoreElements())
		{
			GroupTracker tracker = (GroupTracker) m_groupTrackers.get(trackerRefs.nextElement());
			Enumeration virtualNameTrackers = tracker.getElements();
			while (virtualNameTrackers.hasMoreElements())
			{
				GroupTracker.VirtualNameTracker virtualNameTracker = (GroupTracker.VirtualNameTracker) virtualNameTrackers.nextElement();
				String vname = virtualNameTracker.getVirtualName().getName();
				ArrayList list = (ArrayList) result.get(vname);
				if (list == null)
				{
					list = new ArrayList();
					result.put(vname, list);
				}
				list.add(virtualNameTracker);
			}
		}
		return result;
	}

	/**
	 * Only records the defining level of each name and does not add the names to a tracker. It
	 * returns false for a null or empty string or an unknown group.
	 */
	public boolean declareVirtualNames(String groupRef, String namesStr)
	{
		if(!StringHelpers.isNullOrEmpty(namesStr))
		{
			GroupTracker tracker = getGroupTracker(groupRef);
			if (tracker != null)
			{
				for (Enumeration enumNames = tracker.getNames(namesStr); enumNames
						.hasMoreElements();)
				{
					String vname = (String) enumNames.nextElement();
					setGroupingLevelOfVirtualName(vname, groupRef);
				}
				return true;
			}
		}
		return false;
	}

	public boolean declareVirtualNameReferences(String groupRef, String refStr)
	{
		if(!StringHelpers.isNullOrEmpty(refStr))
		{
			GroupTracker tracker = getGroupTracker(groupRef);
			if (tracker != null)
			{
				for (Enumeration enumNames = tracker.getNames(refStr); enumNames
						.hasMoreElements();)
				{
					String vname = (String) enumNames.nextElement();
					GroupingLevel grp = getGroupingLevelOfVirtualName(vname);
					GroupTracker tracker2;
					// A name with no known definition, or one defined in a level this group is
					// outer to, stays in this group's tracker; otherwise it goes to the defining
					// level's tracker.
					if (grp == null || tracker.getGroupingLevel().isOuterTo(grp))
					{
						tracker2 = tracker;
					}
					else
					{
						tracker2 = getGroupTracker(grp.getName());
					}
					tracker2.addVirtualName(vname);
				}
				return true;
			}			
		}
		return false;
	}
}
