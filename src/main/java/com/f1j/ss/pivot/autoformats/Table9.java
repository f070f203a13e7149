package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Table format with white-on-dark-blue titles and column headers, light gray row headers, and
 * thin black borders between the data columns.
 */
public class Table9 extends AbstractAutoFormat
{
	public Table9(AutoFormat autoFormat)
	{
		// No blank lines; the borders set in addColumnData separate the columns.
		super(autoFormat, EBlankLines.none);
		addTopLeftRule();
		addRowFieldTitles();
		addColumnFieldTitles();
		addColumnHeaders();
		addRowHeaders();
		addColumnData();
		// The grand totals come last, so their bold and borders take precedence over the data
		// rules above.
		addRowGrandTotal();
		addColumnGrandTotal();
	}

	/**
	 * Titles and column headers share this format and differ only in alignment.
	 */
	private Format getWhiteOnBlue(EHorzAlign align)
	{
		return makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.darkBlue, align);
	}

	private void addTopLeftRule()
	{
		Rule r = Rule.createTopLeftRule(getPivotRange(), false);
		r.setData(getWhiteOnBlue(EHorzAlign.none));
		add(r);
	}

	private void addRowFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
		r.setData(getWhiteOnBlue(EHorzAlign.left));
		add(r);
	}

	private void addColumnFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
		r.setData(getWhiteOnBlue(EHorzAlign.none));
		add(r);
	}

	private void addColumnHeaders()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		// Headers only; the data under them is formatted in addColumnData.
		r.setNoData(true);
		r.setData(getWhiteOnBlue(EHorzAlign.center));
		r.addFilter(new PositionalFilter((short) 2, 15, 15, 8191));
		add(r);
	}

	private void addRowHeaders()
	{
		Format f = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.left);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(f);
		// The row area with the same positions as the column headers, but gray and plain rather
		// than blue.
		r.addFilter(new PositionalFilter((short) 1, 15, 15, 8191));
		add(r);
	}

	private void addColumnData()
	{
		Format f = getRightAligned();
		// A border on both sides of each data cell gives the lines between data columns.
		setLeftBorder(f, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		// noHeader keeps the borders and right alignment off the blue column headers.
		r.setNoHeader(true);
		r.setData(f);
		r.addFilter(new PositionalFilter((short) 2, 15, 15, 8191));
		add(r);
	}

	private void addRowGrandTotal()
	{
		Format f = getBold();
		setTopBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setRowGrandTotal(true);
		r.setData(f);
		add(r);
	}

	private void addColumnGrandTotal()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		// Only the column grand total label is centred; its figures keep the data rules' format.
		r.setNoData(true);
		r.setColumnGrandTotal(true);
		r.setData(getCenteredBold());
		add(r);
	}
}
