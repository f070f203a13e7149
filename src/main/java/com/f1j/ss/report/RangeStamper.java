package com.f1j.ss.report;

import com.f1j.util.F1Exception;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sets up the stamping of a template when a report starts: a band stamper for each visible band,
 * hung on a group stamper for its level, and a tracker for each cell a virtual name refers to.
 * A level's trackers start afresh each time a group of the level begins. At the end the group
 * stampers stop listening.
 */
class RangeStamper implements GroupedRowsetAdapter.RowsetListener
{
	private final TemplateModel m_template;
	private final List m_groupStampers = new ArrayList();
	private final Map m_virtualNameToTrackers = new HashMap();
	private final Map m_definedNameToTracker = new HashMap();

	RangeStamper(TemplateModel template)
	{
		m_template = template;
	}

	public void onStart() throws F1Exception
	{
		m_virtualNameToTrackers.clear();
		m_definedNameToTracker.clear();
		collectVirtualNames();

		final Map stampersByLevel = new HashMap();
		final Map trackersByLevel = new HashMap();
		BandList bands = m_template.getBandList();
		if (bands == null)
			return;

		// Every level gets a stamper, even one whose bands are all hidden, so its trackers reset.
		com.f1j.util.Array levels = m_template.createGroupArray();
		for (int i = 0; i < levels.getSize(); i++)
		{
			LevelNode level = (LevelNode) levels.getObject(i);
			LevelTrackers trackers = new LevelTrackers();
			trackersByLevel.put(level, trackers);
			GroupStamper stamper = new GroupStamper(level, trackers);
			stampersByLevel.put(level, stamper);
			m_groupStampers.add(stamper);
		}

		bands.visitVisibleBands(new BandList.BandVisitor()
		{
			private GroupStamper getStamper(Band band)
			{
				return (GroupStamper) stampersByLevel.get(band.getGroup());
			}

			private BandStamper makeStamper(Band band)
			{
				BandStamper stamper = new BandStamper(band, m_virtualNameToTrackers, m_definedNameToTracker);
				LevelTrackers trackers = (LevelTrackers) trackersByLevel.get(band.getGroup());
				if (trackers != null)
					trackers.addCells(band, m_virtualNameToTrackers);
				return stamper;
			}

			public boolean onHeader(Band band)
			{
				GroupStamper g = getStamper(band);
				if (g != null)
					g.setHeader(makeStamper(band));
				return true;
			}

			public boolean onRow(Band band)
			{
				GroupStamper g = getStamper(band);
				if (g != null)
					g.setRow(makeStamper(band));
				return true;
			}

			public boolean onFooter(Band band)
			{
				GroupStamper g = getStamper(band);
				if (g != null)
					g.setFooter(makeStamper(band));
				return true;
			}
		});
	}

	public void onEnd() throws F1Exception
	{
		for (Iterator it = m_groupStampers.iterator(); it.hasNext();)
			((GroupStamper) it.next()).detach();
		m_groupStampers.clear();
	}

	/**
	 * A tracker for each cell address a virtual name of the template ends in.
	 */
	private void collectVirtualNames()
	{
		Object source = m_template.getCalcVirtualNameSource();
		if (!(source instanceof CalcVirtualNameSource))
			return;
		for (Enumeration e = ((CalcVirtualNameSource) source).getElements(); e.hasMoreElements();)
		{
			VirtualName name = (VirtualName) e.nextElement();
			CalcVirtualNameSource.CellName cell = CalcVirtualNameSource.CellName.parse(name.getName());
			if (cell == null)
				continue;
			String key = CalcVirtualNameSource.CellName.format(cell.m_row, cell.m_col);
			Collection trackers = (Collection) m_virtualNameToTrackers.get(key);
			if (trackers == null)
			{
				trackers = new ArrayList();
				m_virtualNameToTrackers.put(key, trackers);
			}
			if (trackers.isEmpty())
				trackers.add(new Tracker(m_template.getReportRange() == null ? m_template.getSheet()
					: (com.f1j.ss.SheetImpl) m_template.getReportRange().getSheet()));
		}
	}

	/** The trackers of the cells of a level's bands; they start afresh with each group. */
	private static final class LevelTrackers implements GroupingLevel.Listener
	{
		private final List m_trackers = new ArrayList();

		void addCells(Band band, Map virtualNameToTrackers)
		{
			com.f1j.ss.TArea range = band.getRange();
			for (int r = range.getRow1(); r <= range.getRow2(); r++)
			{
				for (int c = range.getCol1(); c <= range.getCol2(); c++)
				{
					Collection trackers = (Collection) virtualNameToTrackers.get(CalcVirtualNameSource.CellName.format(r, c));
					if (trackers != null)
						m_trackers.addAll(trackers);
				}
			}
		}

		public void onBeginGroup() throws F1Exception
		{
			for (Iterator it = m_trackers.iterator(); it.hasNext();)
				((Tracker) it.next()).clear();
		}

		public void onEndGroup() throws F1Exception
		{
		}
	}
}
