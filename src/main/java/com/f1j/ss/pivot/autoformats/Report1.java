package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Indented report format with subtotals at the top and a blank line after each item of the first
 * row field. Titles are bold, the first row field's items are bold with a thin top border, and
 * the column headers have a thin bottom border.
 */
public class Report1 extends AbstractAutoFormat
{
	public Report1(AutoFormat autoFormat)
	{
		// The rules are added in the order of these calls; later rules take precedence.
		super(autoFormat, true, true, EBlankLines.firstRow);
		// The head default rules come before these, so where both match these win.
		addTopLeftRule();
		addRowFieldTitles();
		addColumnFieldTitles();
		addColumnHeaders();
		addFirstRowField();
		// Added before addColumnData, so on cells both match the column data rule takes
		// precedence.
		addRowGrandTotal();
		addColumnData();
	}

	private void addTopLeftRule()
	{
		Rule r = Rule.createTopLeftRule(getPivotRange(), false);
		r.setData(getBold());
		add(r);
	}

	private void addRowFieldTitles()
	{
		// Row titles are left aligned; the column titles below use plain bold.
		Rule r = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
		r.setData(getLeftAlignedBold());
		add(r);
	}

	private void addColumnFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
		r.setData(getBold());
		add(r);
	}

	private void addColumnHeaders()
	{
		Format f = makeBold(EFontSize.normal, EHorzAlign.right);
		setBottomBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(f);
		// The same filter as addColumnData, so the headers and the data below them are picked out
		// alike.
		r.addFilter(new PositionalFilter((short) 2, 15, 15, 8191));	// all column items
		add(r);
	}

	private void addFirstRowField()
	{
		Format f = makeBold(EFontSize.normal, EHorzAlign.left);
		setTopBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule r = Rule.createDataItemsRule(getPivotRange(), true, true, false);
		r.setNoData(true);
		r.setData(f);
		// The bold and the top border mark where each first row field item starts, above the blank
		// line of EBlankLines.firstRow.
		r.addFilter(new PositionalFilter((short) 1, 1, 15, 8191));	// first row field
		add(r);
	}

	private void addRowGrandTotal()
	{
		Format f = getBold();
		setTopBorder(f, EBorderStyle.medium, EBorderColor.black);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		// Without setNoHeader, the rule covers the grand total's label as well as its figures.
		r.setNoData(false);
		r.setRowGrandTotal(true);
		r.setData(f);
		add(r);
	}

	private void addColumnData()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		// noHeader keeps this right alignment off the column headers that addColumnHeaders
		// formats.
		r.setNoHeader(true);
		r.setData(getRightAligned());
		r.addFilter(new PositionalFilter((short) 2, 15, 15, 8191));
		add(r);
	}
}
