package com.f1j.ss.report;

import com.f1j.ss.CalcIdentifierSource;
import com.f1j.ss.CalcVirtualReference;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.xml.GroupMap;
import com.f1j.util.F1Exception;
import com.f1j.util.StringToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sets up the stamping of a template when a report starts: the bands are bound to group stampers
 * by a BandBinder over a GroupMap of the template's levels. Each virtual reference of the
 * template ("@group!C5", the range's group when none is named) gets a tracker for its cell in the
 * group it names; the tracker collects the stamped copies of the cell and, at the end of each
 * group, resolves the reference in the formulas stamped for the group to those copies. At the end
 * the group stampers and trackers stop listening.
 */
class RangeStamper implements GroupedRowsetAdapter.RowsetListener
{
	private final TemplateModel m_template;
	private final List m_groupStampers = new ArrayList();
	private final Map m_definedNameToTracker = new HashMap();
	private GroupMap m_groupMap;

	RangeStamper(TemplateModel template)
	{
		m_template = template;
	}

	public void onStart() throws F1Exception
	{
		// Trackers of an earlier run are dropped before this one binds new ones.
		m_definedNameToTracker.clear();
		final GroupMap groupMap = m_groupMap = new GroupMap((SheetImpl) getRange().getSheet(), m_template.createGroupArray());
		final String rangeName = m_template.getGroupingModel().getRangeNode().getName();
		m_template.visit(new TemplateModel.VirtualReferenceVisitorImpl()
		{
			protected boolean onVRef(String groupName, String vRefName)
			{
				String definingGroup = getGroupNameOfVirtualName(vRefName);
				if (definingGroup != null)
					groupMap.declareVirtualNames(definingGroup, vRefName);
				// A reference that names no group belongs to the range.
				groupMap.declareVirtualNameReferences(groupName == null ? rangeName : groupName, vRefName);
				return true;
			}

			protected CalcIdentifierSource getCalcGroupingSource()
			{
				return m_template.getCalcGroupingSource();
			}

			protected CalcIdentifierSource getCalcVirtualNameSource()
			{
				return m_template.getCalcVirtualNameSource();
			}

			protected TemplateModel getTemplateModel()
			{
				return m_template;
			}
		});

		// while the bands are stamped, the copies of the template's formulas take the values of
		// the fields bound to the current row, and their virtual references go to the trackers
		m_template.getCalcEngine().beginResolveDataExtensions(new CalcVirtualReference.BuilderListener()
		{
			public void onCreate(CalcVirtualReference vref)
			{
				StringToken group = vref.getGroupName(m_template.getCalcGroupingSource());
				StringToken name = vref.getVirtualName(m_template.getCalcVirtualNameSource());
				// A reference without a virtual name gets no tracker.
				if (name != null)
					groupMap.setVirtualReference(group == null ? rangeName : group.toString(), name.toString(), vref);
			}
		}, m_template.getCalcFieldSource(), m_template.getCalcGroupingSource(), m_template.getCalcVirtualNameSource());

		// the range is cleared and its sizerator starts at its top-left cell (after the visit of
		// the template's references, which looks at the cells of the range)
		getRange().startRange();
		BandList bands = m_template.getBandList();
		// Without a band list, nothing is bound and no group stamper runs.
		if (bands != null)
			m_groupStampers.addAll(new BandBinder(groupMap, groupMap.getVirtualNameToTrackers(), m_definedNameToTracker).bind(bands));
	}

	public void onEnd() throws F1Exception
	{
		try
		{
			for (Iterator it = m_groupStampers.iterator(); it.hasNext();)
				((GroupStamper) it.next()).detach();
			// Cleared so a later onStart does not detach this run's stampers again.
			m_groupStampers.clear();
			if (m_groupMap != null)
				m_groupMap.endVirtualRefResolution();
			// Set to null so a second onEnd does not end resolution twice.
			m_groupMap = null;
			// the range ends at the last stamped row
			getRange().endRange();
		}
		finally
		{
			// Runs even when detaching or ending the range fails, so the engine always leaves
			// data-extension resolution and the book is recalculated.
			m_template.getCalcEngine().endResolveDataExtensions();
			// the stamped formula cells are new to the book's recalculation: all are computed
			// (now, unless the book is recalculated by hand)
			m_template.getBook().forceRecalc();
			m_template.getBook().checkRecalc(true);
		}
	}

	private com.f1j.data.DataRangeImpl getRange()
	{
		return (com.f1j.data.DataRangeImpl) m_template.getReportRange();
	}
}
