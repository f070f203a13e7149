package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.Rule;
import com.f1j.ss.pivot.RulesEngine;

/**
 * The rules applied after those of the current auto format, so they win over them: the labels of
 * the row and column grand totals are always bold.
 */
public class TailDefault extends RulesEngine
{
	public TailDefault(AutoFormat autoFormat)
	{
		// Both grand totals get the same bold label rule, row first.
		addGrandTotalLabel(autoFormat, true);
		addGrandTotalLabel(autoFormat, false);
	}

	private void addGrandTotalLabel(AutoFormat autoFormat, boolean row)
	{
		// The font, style and bold flags are all set along with the bold value.
		Format f = new Format(autoFormat.getPivotRange());
		f.setIsFontDefined(true);
		f.setIsFontStyleDefined(true);
		f.setIsFontBoldDefined(true);
		f.setIsFontBold(true);
		Rule r = Rule.createDataItemsRule(autoFormat.getPivotRange(), false, false, false);
		// Labels only: the grand total figures keep the auto format's font.
		r.setNoData(true);
		if (row)
			r.setRowGrandTotal(true);
		else
			r.setColumnGrandTotal(true);
		r.setData(f);
		add(r);
	}
}
