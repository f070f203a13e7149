/*
 * Visits a BandList and builds a GroupStamper for each header band and each row band. Each stamper
 * wraps the band's group and the listener of the tracker found by the band's group name. A
 * header's stamper is pushed on a stack, and each footer pops the latest one and attaches to it,
 * so headers and footers must nest. bind runs the visit and returns every stamper created, in
 * creation order.
 */
package com.f1j.ss.report;

import com.f1j.ss.report.xml.GroupMap;
import com.f1j.ss.report.xml.GroupTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Stack;

public class BandBinder implements BandList.BandVisitor
{
	private final Stack m_groups;
	private final ArrayList m_groupStampers;
	final private GroupMap m_groupMap;
	final private Map m_virtualNameToTrackers;
	final private Map m_virtualDefinedNameToTracker;
	
	BandBinder(GroupMap groupMap, Map virtualNameToTrackers, Map virtualDefinedNameToTracker)
	{
		m_groups = new Stack();
		m_groupStampers = new ArrayList();
		m_groupMap = groupMap;
		m_virtualNameToTrackers = virtualNameToTrackers;
		m_virtualDefinedNameToTracker = virtualDefinedNameToTracker;
	}

	public boolean onHeader(Band header)
	{
		GroupStamper stamper = createGroupStamper(header);
		stamper.setHeader(new BandStamper(header, m_virtualNameToTrackers, m_virtualDefinedNameToTracker));
		// Pushed so that the matching footer, visited later, can find this group's stamper.
		m_groups.push(stamper);
		return true;
	}

	public boolean onRow(Band row)
	{
		GroupStamper stamper = createGroupStamper(row);
		// A row's stamper is only added to the list, not pushed, so footers never pair with it.
		stamper.setRow(new BandStamper(row, m_virtualNameToTrackers, m_virtualDefinedNameToTracker));
		return true;
	}

	public boolean onFooter(Band footer)
	{
		// Stack.pop throws EmptyStackException if a footer arrives before any header.
		GroupStamper stamper = (GroupStamper) m_groups.pop();
		stamper.setFooter(new BandStamper(footer, m_virtualNameToTrackers, m_virtualDefinedNameToTracker));
		return true;
	}

	private GroupStamper createGroupStamper(Band band)
	{
		GroupTracker groupTracker = m_groupMap.getGroupTracker(band.getGroupName());
		GroupStamper groupStamper = new GroupStamper(band.getGroup(), groupTracker.getGroupListener());
		m_groupStampers.add(groupStamper);
		return groupStamper;
	}

	public Collection bind(BandList bandList)
	{
		bandList.visit(this);
		return m_groupStampers;
	}
}
