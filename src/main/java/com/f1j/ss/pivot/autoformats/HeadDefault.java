package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Filter;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;
import com.f1j.ss.pivot.RulesEngine;

/**
 * The rules applied before those of the current auto format, so the format's own rules win where
 * both apply. With merged labels the row and column item labels are centred; in the classic
 * layout the row and column field titles are drawn as pivot buttons.
 */
public class HeadDefault extends RulesEngine
{
	private final AutoFormat m_autoFormat;

	public HeadDefault(AutoFormat autoFormat, boolean mergedLabels, boolean classicLayout)
	{
		m_autoFormat = autoFormat;
		if (mergedLabels)
		{
			// Area 1 is the row area and area 2 the column area, as Report1's filters use them.
			addCenteredLabels((short) 1);
			addCenteredLabels((short) 2);
		}
		if (classicLayout)
		{
			addFieldButtons((short) 1);
			addFieldButtons((short) 2);
		}
	}

	private void addCenteredLabels(short eArea)
	{
		Format f = new Format(m_autoFormat.getPivotRange());
		f.setIsAlignDefined(true);
		f.setIsHAlignDefined(true);
		f.setHAlignment(AbstractAutoFormat.EHorzAlign.center.getValue());
		Rule r = Rule.createDataItemsRule(m_autoFormat.getPivotRange(), false, false, false);
		// Labels only; the data cells keep their own alignment.
		r.setNoData(true);
		r.setData(f);
		// All positions on data and subtotal lines, so subtotal labels are centred too.
		r.addFilter(new PositionalFilter(eArea, Rule.kPositionAll, Rule.kPositionAll, Filter.kDataAndSubtotalLines));
		add(r);
	}

	private void addFieldButtons(short eArea)
	{
		Format f = new Format(m_autoFormat.getPivotRange());
		f.setIsPivotRangeButton(true);
		// Covers every row or column field title of the area, whatever its format.
		Rule r = Rule.createPositionalFieldTitleRule(m_autoFormat.getPivotRange(), eArea, Rule.kPositionAll);
		r.setData(f);
		add(r);
	}
}
