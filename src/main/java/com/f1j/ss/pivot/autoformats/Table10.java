/*
 * Builds a pivot-table autoformat by registering a fixed list of styling rules on the
 * AbstractAutoFormat base. The constructor passes the format and EBlankLines.none to the base,
 * then calls one private method per rule. Each method builds a Format with the inherited font,
 * color and border helpers, creates a Rule over getPivotRange(), sets its flags and any
 * PositionalFilter, attaches the Format with setData and passes the rule to add. The methods use
 * only local variables, so the one ordering they set is the sequence of add calls in the
 * constructor.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Autoformat Table 10.
 */

public class Table10
	extends AbstractAutoFormat {

	/**
	 * Table10 Constructor.
	 *
	 * @param format The AutoFormat to apply.
	 */
	public Table10(AutoFormat format) {
		// Unlike Table2, which calls the one-argument base constructor, this style passes
		// EBlankLines.none.
		super(format, EBlankLines.none);

		// Rules reach add in exactly this call order, with the row grand total, column grand total
		// and first-row subtotal rules kept in adjacent groups; moving a call changes the sequence
		// the base receives them in.
		addRowFieldTitles();
		addColumnFieldTitles();
		addRowGrandTotal();
		addRowGrandTotalData();
		addColumnGrandTotal();
		addColumnGrandTotalTitle();
		addColumnGrandTotalData();
		addFirstRowSubtotalHeader();
		addFirstRowSubtotalTitle();
		addFirstRowSubtotalData();
		addEmptyColumnArea();
		addOnly1ColumnHeader();
		addFirstColumnHeader();
		addFirstColumnSubtotal();
		addLastColumnHeader();
		addLastColumnData();
		addEmptyColumnHeader();

	} // end Table10

	private void addRowFieldTitles() {

		// Add rule for row field titles.
		//
		Format f = makeBold();
		setRightBorder(f, EBorderStyle.none, EBorderColor.black);
		// Selector 1 matches the first argument of the row-side PositionalFilters below, while
		// addColumnFieldTitles passes 2.
		Rule rule10 =
				Rule.createPositionalFieldTitleRule(
				getPivotRange(), (short) 1,
				15);
		rule10.setData(f);
		add(rule10);
	} // end addRowFieldTitles

	private void addColumnFieldTitles() {
		// Add rule for column field titles.
		//
		Format f11 = makePlain();
		// Column field titles are plain rather than bold, with top and left borders set to none.
		setTopBorder(f11, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(f11, EBorderStyle.none, EBorderColor.black);
		Rule rule11 =
				Rule.createPositionalFieldTitleRule(
				getPivotRange(), (short) 2,
				15);
		rule11.setData(f11);
		add(rule11);
	} // end addColumnFieldTitles

	private void addRowGrandTotal() {
		// Add Rules for Row Grand Total items
		//
		Format f12 = makeBold(EFontSize.normal, EFontColor.gold,
							  EBackgroundColor.black, EHorzAlign.none);
		// This rule and addRowGrandTotalData use identical gold-on-black bold formats and differ
		// only in setNoData, so a color change for the row grand total has to be made in both.
		Rule rule12 =
				Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule12.setNoData(true);
		rule12.setRowGrandTotal(true);
		rule12.setData(f12);
		add(rule12);
	} // end addRowGrandTotal

	private void addRowGrandTotalData() {
		Format f = makeBold(EFontSize.normal, EFontColor.gold,
							EBackgroundColor.black, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);
		rule.setData(f);
		add(rule);

	}

	private void addColumnGrandTotal() {
		// Add Rules for Column Grand Total items
		//
		Format f13 = makeBold(EFontSize.normal, EHorzAlign.center);
		Rule rule13 =
				Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule13.setNoData(true);
		rule13.setColumnGrandTotal(true);
		rule13.setData(f13);
		add(rule13);
	} // end addColumnGrandTotal

	private void addColumnGrandTotalTitle() {
		Format f = makeBold(EFontSize.normal, EFontColor.gold,
							EBackgroundColor.black, EHorzAlign.center);
		// Passing true as the first flag and zeroing both partial rows separates this title rule
		// from addColumnGrandTotal, which passes false, leaves the partial rows alone and uses
		// plain bold centered text.
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);
		rule.setData(f);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		add(rule);
	}

	private void addColumnGrandTotalData() {
		// Data form of the column grand total: noData false, noHeader true, styled with
		// getCentered() rather than a format built here.
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(getCentered());
		add(rule);
	}
	private void addEmptyColumnHeader() {
		// Add Rule for Empty Column Header
		//
		Format f26 = makePlain();
		setTopBorder(f26, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(f26, EBorderStyle.none, EBorderColor.black);
		setRightBorder(f26, EBorderStyle.none, EBorderColor.black);
		setVerticalInsideBorder(f26, EBorderStyle.none, EBorderColor.black);
		Rule rule26 =
				Rule.createBlankColumnHeaderRule(getPivotRange(), false);
		rule26.setNoData(true);
		rule26.setData(f26);
		add(rule26);
	} // end addEmptyColumnHeader

	private void addEmptyColumnArea() {
		// Add Rule for Empty Column Area
		//
		Format f27 = makeBold(EFontSize.small, EFontColor.gold,
							  EBackgroundColor.black, EHorzAlign.center);
		setLeftBorder(f27, EBorderStyle.thin, EBorderColor.black);
		// The format, small gold-on-black centered text with a thin left border, is the same as in
		// addOnly1ColumnHeader.
		Rule rule27 =
				Rule.createEmptyAreaRule(
				getPivotRange(), (short) 2);
		rule27.setNoData(true);
		rule27.setData(f27);
		add(rule27);
	} // end addEmptyColumnArea

	private void addOnly1ColumnHeader() {
		// Add Rule for Only 1 Column Header
		//
		Format f = makeBold(EFontSize.small, EFontColor.gold,
							EBackgroundColor.black, EHorzAlign.center);
		setLeftBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(f);
		// Filter (2, 0, 15, 1) differs from addFirstColumnHeader's only in the second value, 0
		// versus 1.
		rule.addFilter(
				new PositionalFilter(
				(short) 2, 0,
				15, 1));
		add(rule);
	}

	private void addFirstColumnHeader() {
		// Add Rule for First Column Header
		//
		Format f = makeBold(EFontSize.normal, EFontColor.gold,
							EBackgroundColor.black, EHorzAlign.none);

		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(f);
		rule.addFilter(
				new PositionalFilter(
				(short) 2, 1,
				15, 1));
		add(rule);
	}

	private void addFirstColumnSubtotal() {
		Format f = makeBold(EFontSize.normal, EFontColor.gold,
							EBackgroundColor.black, EHorzAlign.none);

		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(f);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		// Same format and first three filter values as addFirstColumnHeader; the last value is
		// 8190 instead of 1, and the rule also sets the first flag true with zeroed partial rows.
		rule.addFilter(
				new PositionalFilter(
				(short) 2, 1,
				15, 8190));
		add(rule);
	}

	private void addLastColumnHeader() {
		// Add Rule Last Column Header
		//
		Format f = makeBold(EFontSize.small, EHorzAlign.center);

		setLeftBorder(f, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(f);
		// This rule and addLastColumnData share the filter prefix (2, 8, 15) but end in 8191 here
		// and 1 there.
		rule.addFilter(
				new PositionalFilter(
				(short) 2, 8,
				15, 8191));
		add(rule);

	} // end addLastColumnHeader

	private void addLastColumnData() {
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(getCentered());
		rule.addFilter(
				new PositionalFilter((short) 2, 8, 15, 1));
		add(rule);

	}

	private void addFirstRowSubtotalHeader() {
		// Add Rules for First Row subtotal header
		//
		Format f15 = makeBold(EFontSize.normal, EFontColor.automatic,
							  EBackgroundColor.gold, EHorzAlign.none);
		// The three first-row subtotal rules share filter (1, 1, 15, 8190) and a bold
		// gold-background format, each clearing one border: vertical inside here, top in the
		// title, left in the data rule.
		setVerticalInsideBorder(f15, EBorderStyle.none, EBorderColor.black);
		Rule rule15 =
				Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule15.setNoData(true);
		rule15.setNoHeader(false);
		rule15.setData(f15);
		rule15.addFilter(
				new PositionalFilter(
				(short) 1, 1,
				15, 8190));
		add(rule15);
	} // end addFirstRowSubtotalHeader

	private void addFirstRowSubtotalTitle() {
		// Add rule for first row subtotal title
		//
		Format f = makeBold(EFontSize.normal, EFontColor.automatic,
							EBackgroundColor.gold, EHorzAlign.none);
		setTopBorder(f, EBorderStyle.none, EBorderColor.black);

		// The second flag true with both partial columns zeroed mirrors the column grand total
		// title, which sets the first flag and zeroes partial rows instead.
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(f);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(
				new PositionalFilter(
				(short) 1, 1,
				15, 8190));
		add(rule);

	} // end addFirstRowSubtotalTitle

	private void addFirstRowSubtotalData() {
		Format f = makeBold(EFontSize.normal, EFontColor.automatic,
							EBackgroundColor.gold, EHorzAlign.none);
		setLeftBorder(f, EBorderStyle.none, EBorderColor.black);

		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		// noData false with noHeader true is the opposite pair to addFirstRowSubtotalHeader.
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(f);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
		add(rule);

	}

} // end Table10
