/*
 * Builds pivot-table autoformat #6 by stacking formatting rules onto the AbstractAutoFormat base.
 * The constructor calls one helper per rule, and each helper follows the same path: create a Rule
 * for getPivotRange() with a Rule factory, attach a Format with setData, set flags and at most one
 * PositionalFilter, then hand it to add. Titles, headers and column totals share one bold brown
 * style from makeBoldBrown, while row levels and their subtotals get paired dark-blue, white or
 * gray styles.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * *** Autoformat #6 ************************************************************ 
 */
 
public class Report6 extends AbstractAutoFormat 
{
	/**
	 * After the base constructor runs, each helper call below appends exactly one rule through
	 * add. The calls fall into three groups: range-wide and title rules, column-axis rules, and
	 * row-axis rules.
	 */
	public Report6(AutoFormat af)  		
	{ 
		super(af, true, true, EBlankLines.all); 

		addTopLeftBorder();
		addTopLeftRule();
		addRowFieldTitles();
		addColumnFieldTitles();
		addBlankColumnHeader();

		addColumnData();
		addColumnSubtotalData();
		addColumnGrandTotal();
		addEmptyColumnArea();
		addColumnHeaders();
		addLastColumnHeaders();
		addRowGrandTotal();
		addRowGrandTotalTitle();
	
		addRowFieldDefaults();
		addRowFieldDefaultsIndented();
		addFirstRowField();
		addOddRowField();									
		addEvenRowField();									
		addLastRowField();								
		addLastRowData();								
		addFirstRowSubtotal();
		addOddRowSubtotal();
		addEvenRowSubtotal();							
	}

	/**
	 * Shared style for titles, headers and column totals: big bold brown text on an automatic
	 * background. Only the horizontal alignment varies by caller.
	 */
	private Format makeBoldBrown(EHorzAlign halign)
	{
		return makeBold(EFontSize.big, EFontColor.brown, 
								EBackgroundColor.automatic, halign);
	}

	/**
	 * Styles the top-left rule's data with the shared brown title style and no alignment override.
	 */
	private void addTopLeftRule()
	{
		Rule r = Rule.createTopLeftRule(getPivotRange(), false);
		r.setData(makeBoldBrown(EHorzAlign.none));
		add(r);
	}

	/**
	 * Frames the whole pivot range with thick black top and left borders. It uses a pivot-range
	 * rule rather than a data-items rule.
	 */
	private void addTopLeftBorder()
	{
		Format fmt = new Format(getPivotRange());
		setTopBorder(fmt, EBorderStyle.thick, EBorderColor.black);
		setLeftBorder(fmt, EBorderStyle.thick, EBorderColor.black);
		Rule r = Rule.createPivotRangeRule(getPivotRange());
		r.setData(fmt);
		add(r);
	}

	/**
	 * The first field-title rule call uses axis 1 and the second uses axis 2, with the same
	 * remaining arguments. Both get the shared brown title style.
	 */
	private void addRowFieldTitles()
	{
		// axis 1 = rows
		Rule r = Rule.createPositionalFieldTitleRule(
								   getPivotRange(), (short) 1, 
								   15);
		r.setData(makeBoldBrown(EHorzAlign.none));
		add(r);
	}

	private void addColumnFieldTitles()
	{
		// axis 2 = columns
		Rule r = Rule.createPositionalFieldTitleRule(
								   getPivotRange(), (short) 2, 
								   15);
		r.setData(makeBoldBrown(EHorzAlign.none));
		add(r);
	}

	private void addBlankColumnHeader()
	{
		Rule r = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
		r.setData(makeBoldBrown(EHorzAlign.none));
		add(r);
	}

	/**
	 * Covers the empty area on axis 2 with the brown style, right aligned. setNoData(true) is set,
	 * as on the header-style rules below.
	 */
	private void addEmptyColumnArea()
	{
		Rule r = Rule.createEmptyAreaRule(getPivotRange(), 
										(short) 2);
		r.setNoData(true);
		r.setData(makeBoldBrown(EHorzAlign.right));
		add(r);
	}

	/**
	 * Boxes the row grand total's data cells with thick gray borders on all four sides, in big
	 * bold dark-blue right-aligned text. setNoData(false) keeps the data cells in scope.
	 */
	private void addRowGrandTotal()
	{
		Format fontfmt = makeBold(EFontSize.big, EFontColor.darkBlue, 
									EBackgroundColor.automatic, EHorzAlign.right);
		setTopBorder(fontfmt, EBorderStyle.thick, EBorderColor.gray);
		setLeftBorder(fontfmt, EBorderStyle.thick, EBorderColor.gray);
		setBottomBorder(fontfmt, EBorderStyle.thick, EBorderColor.gray);
		setRightBorder(fontfmt, EBorderStyle.thick, EBorderColor.gray);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setRowGrandTotal(true);
		r.setData(fontfmt);
		add(r);
	}

	/**
	 * Companion to addRowGrandTotal using the same font but left aligned and without borders. It
	 * is built with the first two factory flags true and setNoData(true), and both partial columns
	 * are set to 0.
	 */
	private void addRowGrandTotalTitle()
	{
		Format fontfmt = makeBold(EFontSize.big, EFontColor.darkBlue, 
									EBackgroundColor.automatic, EHorzAlign.left);
		Rule r = Rule.createDataItemsRule(getPivotRange(), true, true, false);
		r.setNoData(true);
		r.setRowGrandTotal(true);
		r.setData(fontfmt);
		r.setPartialCol1(0);
		r.setPartialCol2(0);
		add(r);
	}

	private void addColumnGrandTotal()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setColumnGrandTotal(true);
		r.setData(makeBoldBrown(EHorzAlign.none));
		add(r);
	}

	/**
	 * Differs from addLastColumnHeaders only in the filter's second and fourth arguments and in
	 * alignment: none here, left there.
	 */
	private void addColumnHeaders()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(makeBoldBrown(EHorzAlign.none));
		r.addFilter(new PositionalFilter((short) 2, 
						15, 
						15,
						8191 ));
		add(r);
	}

	private void addLastColumnHeaders()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(),false,false,false);
		r.setNoData(true);
		r.setData(makeBoldBrown(EHorzAlign.left));
		r.addFilter(new PositionalFilter((short) 2, 
						8, 
						15,
						1 ));
		add(r);
	}

	/**
	 * Identical to addRowFieldDefaultsIndented except that setIndentedHeading is not set, so both
	 * layouts start with the same left-aligned default.
	 */
	private void addRowFieldDefaults()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(getLeftAligned());
		r.addFilter(new PositionalFilter((short) 1, 
						15, 
						15,
						24575));
		add(r);
	}

	private void addRowFieldDefaultsIndented()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(getLeftAligned());
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						15, 
						15,
						24575));
		add(r);
	}

	/**
	 * Row-axis field rules for first, odd and even levels differ in the filter's second argument:
	 * 1, 2 and 4. The subtotal rules below reuse the same values, so each header style has a
	 * matching subtotal style.
	 */
	private void addFirstRowField()
	{
		Format fontfmt = makeBold(EFontSize.normal, EFontColor.white, 
									EBackgroundColor.darkBlue, EHorzAlign.left);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						1, 
						15,
						1));
		add(r);
	}

	private void addOddRowField()
	{
		Format fontfmt = makeBold();
		setBottomBorder(fontfmt, EBorderStyle.thin, EBorderColor.brown);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						2, 
						15,
						1));
		add(r);
	}

	/**
	 * Unlike the other row-field rules, this one passes true as the first factory flag and zeroes
	 * both partial columns, as addRowGrandTotalTitle does.
	 */
	private void addEvenRowField()
	{
		Format fontfmt = makeBold(EFontSize.normal, EFontColor.darkBlue,
									EBackgroundColor.automatic, EHorzAlign.left);
		setBottomBorder(fontfmt, EBorderStyle.thick, EBorderColor.indigo);
		Rule r = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		r.setNoData(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.setPartialCol1(0);
		r.setPartialCol2(0);
		r.addFilter(new PositionalFilter((short) 1, 
						4, 
						15,
						1));
		add(r);
	}

	/**
	 * Uses the same filter as addLastRowData: this rule gives the header a dashed dark-blue left
	 * border, and that one gives the data a dashed right border, framing the level.
	 */
	private void addLastRowField()
	{
		Format fontfmt = makePlain(EFontSize.normal, EFontColor.darkBlue,
									EBackgroundColor.automatic, EHorzAlign.left);
		setLeftBorder(fontfmt, EBorderStyle.dashed, EBorderColor.darkBlue);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(true);
		r.setData(fontfmt);
		r.addFilter(new PositionalFilter((short) 1, 
						8, 
						15,
						1));
		add(r);
	}

	private void addLastRowData()
	{
		Format fontfmt = makePlain(EFontSize.normal, EFontColor.darkBlue, 
									EBackgroundColor.automatic, EHorzAlign.none);
		setRightBorder(fontfmt, EBorderStyle.dashed, EBorderColor.darkBlue);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(fontfmt);
		r.addFilter(new PositionalFilter((short) 1, 
						8, 
						15,
						1));
		add(r);
	}

	/**
	 * setNoData(false) with setNoHeader(true) applies the style to data cells only. The
	 * white-on-dark-blue fill matches addFirstRowField's header.
	 */
	private void addFirstRowSubtotal()
	{
		Format fontfmt = makeBold(EFontSize.normal, EFontColor.white, 
									EBackgroundColor.darkBlue, EHorzAlign.none);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						1, 
						15,
						1));
		add(r);
	}

	/**
	 * Gray-filled counterpart to the odd row-field rule, for data cells only.
	 */
	private void addOddRowSubtotal()
	{
		Format fontfmt = makeBold(EFontSize.normal, EFontColor.white, 
									EBackgroundColor.gray, EHorzAlign.none);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						2, 
						15,
						1));
		add(r);
	}

	/**
	 * Dark-blue text counterpart to addEvenRowField, without its border, for data cells only.
	 */
	private void addEvenRowSubtotal()
	{
		Format fontfmt = makeBold(EFontSize.normal, EFontColor.darkBlue,
									EBackgroundColor.automatic, EHorzAlign.none);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(fontfmt);
		r.setIndentedHeading(true);
		r.addFilter(new PositionalFilter((short) 1, 
						4, 
						15,
						1));
		add(r);
	}

	/**
	 * Right-aligns data cells on axis 2, using the same filter values as addLastColumnHeaders but
	 * targeting data instead of headers.
	 */
	private void addColumnData()
	{
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(getRightAligned());
		r.addFilter(new PositionalFilter((short) 2, 
						8, 
						15,
						1));
		add(r);
	}

	/**
	 * Passes null as makePlain's first argument with normal alignment, and is filtered on axis 2
	 * like addColumnHeaders except for the last filter argument.
	 */
	private void addColumnSubtotalData()
	{
		Format fontfmt = makePlain(null, EHorzAlign.normal);
		Rule r = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		r.setNoData(false);
		r.setNoHeader(true);
		r.setData(fontfmt);
		r.addFilter(new PositionalFilter((short) 2, 
						15, 
						15,
						8190));
		add(r);
	}
}
