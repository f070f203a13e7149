/*
 * Builds one fixed pivot-table auto-format by registering a series of formatting rules with the
 * inherited add method at construction time. Each private add method follows the same path: it
 * gets a Format from an inherited make helper, adjusts its borders with set*Border calls, creates
 * a Rule from a Rule factory over getPivotRange(), sets the rule's flags, attaches the format with
 * setData, optionally narrows it with a PositionalFilter, and passes it to add. The methods share
 * no state in this class. The constructor's call sequence fixes the order in which add receives
 * the rules.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.paint.AlignFormat;
import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * The AutoFormat Table5.
 */
public class Table5 extends AbstractAutoFormat
{
	//
	//	initialization
	//
	
	public Table5(AutoFormat owner)
	{
		// The superclass constructor must run first, because every call below reads
		// getPivotRange() and uses helpers that are not defined in this class.
		super(owner);
		
		// This call order differs from the order in which the methods are declared, and add
		// receives the rules in exactly this sequence, so reordering these calls reorders the
		// rules.
		addPivotRangeRule();
		addTopLeftRule();
		addFirstRowBlankLine();
		addColumnFieldTitles();
		addEmptyColumnHeader();
		addRowGrandTotal();
		addRowGrandTotalData();
		addFirstRowHeader();
		addLastRowData();
		addRowHeader();
		addLastRowHeader();
		addRowFieldTitles();
		addLastRowFieldTitle();
		addRowSubtotalHeader();
		addFirstRowSubtotalHeader();
		addRowSubtotalData();
		addFirstRowSubtotalData();
		addColumnHeader();
		addFirstColumnHeader();
		addLastColumnHeader();
		addColumnSubtotal();
		addFirstColumnSubtotal();
		addFirstColumnSubtotalData();
		addOddEvenColumnSubtotalData();
		addLastColumnSubtotalData();
		addFirstColumnData();
		addOddEvenColumnData();
		addLastColumnData();
		addColumnGrandTotalHeader();
		addColumnGrandTotalData();
		addOnly1ColumnHeader();
	}	//	Table5()

	//
	//	formatting
	//
	
	private void addPivotRangeRule()
	{
		Format format = makePlain();
		// The rule covering the whole pivot range sets no top or left border on a plain format.
		// The narrower rules added after it set their own borders.
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createPivotRangeRule(getPivotRange());
		rule.setData(format);
		add(rule);
	}	//	addPivotRangeRule()
	
	private void addTopLeftRule()
	{
		// Unlike the other rules, this one takes getBold() directly instead of building a format
		// with a make helper, so it sets no borders.
		Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
		rule.setData(getBold());
		add(rule);
	}	//	addTopLeftRule()
	
	private void addFirstRowBlankLine()
	{
		Format format = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.white, EHorzAlign.normal);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		// Both flags are set explicitly, matching the header-style rules. The filter's last
		// argument, 16384, appears nowhere else in this class; the other filters use 1 or 8190
		// there.
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 16384));
		add(rule);
	}	//	addFirstRowBlankLine()
	
	private void addEmptyColumnHeader()
	{
		Format format = makeBold();
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.black);
		// This is the only call to createBlankColumnHeaderRule. Its format sets the left, top,
		// right and inside vertical borders to none.
		Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
		rule.setNoData(true);
		rule.setData(format);
		add(rule);
	}	//	addEmptyColumnHeader()
	
	private void addColumnFieldTitles()
	{
		Format format = makeBold();
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		// The row and column field-title rules use the same factory and the same second argument,
		// 15. They differ only in the first argument: 2 here, 1 in addRowFieldTitles.
		Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
		rule.setData(format);
		add(rule);
	}	//	addColumnFieldTitles()
	
	private void addRowFieldTitles()
	{
		Format format = makeBold();
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		// The row field titles are the only field-title rule with a medium bottom border.
		setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
		rule.setData(format);
		add(rule);
	}	//	addRowFieldTitles()
	
	private void addLastRowFieldTitle()
	{
		Format format = makeBoldItalic();
		// This uses the same factory and first argument as addRowFieldTitles, but with a second
		// argument of 8 instead of 15. No border calls are made on this bold-italic format.
		Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 8);
		rule.setData(format);
		add(rule);
	}	//	addLastRowFieldTitle()
	
	private void addOnly1ColumnHeader()
	{
		// Huge white text on a black background, rotated counter-clockwise. Its filter (2, 0, 15,
		// 1) is the only one here with a second argument of 0, and it is the last rule the
		// constructor adds.
		Format format = makeBold(EFontSize.huge, EFontColor.white, EBackgroundColor.black, EHorzAlign.right, AlignFormat.eOrientationCounterClockwise);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(format, EBorderStyle.medium, EBorderColor.black);
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 0, 15, 1));
		add(rule);
	}	//	addOnly1ColumnHeader()
	
	private void addColumnGrandTotalHeader()
	{
		Format format = makeBold(EFontSize.huge, EFontColor.automatic, EBackgroundColor.automatic, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
		setLeftBorder(format, EBorderStyle.medium, EBorderColor.black);
		setRightBorder(format, EBorderStyle.medium, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		// This rule is selected by setColumnGrandTotal(true) together with setNoData(true), with
		// no PositionalFilter. addColumnGrandTotalData keeps the grand-total flag but flips to
		// setNoData(false) with setNoHeader(true).
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);
		rule.setData(format);
		add(rule);
	}	//	addColumnGrandTotalHeader()
	
	private void addColumnGrandTotalData()
	{
		Format format = makePlain(EFontSize.normal, EHorzAlign.left);
		// Both column grand-total rules set medium left and right borders, so the header and data
		// cells of that column get the same vertical edges.
		setLeftBorder(format, EBorderStyle.medium, EBorderColor.black);
		setRightBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(format);
		add(rule);
	}	//	addColumnGrandTotalData()
	
	private void addFirstRowHeader()
	{
		Format format = makeBold();
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		// Passing true as the first boolean and zeroing both partial-row settings is a combination
		// shared only with addColumnSubtotal and addFirstColumnSubtotal.
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
		add(rule);
	}	//	addFirstRowHeader()
	
	private void addLastRowData()
	{
		Format format = makeItalic(EFontSize.normal, EHorzAlign.right);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		// This filter (1, 8, 15, 1) is the same one addLastRowHeader uses. The two rules differ in
		// their noData/noHeader flags, and this one is right-aligned italic with its left border
		// left unset.
		rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
		add(rule);
	}	//	addLastRowData()
	
	private void addRowHeader()
	{
		Format format = makePlain();
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		// addRowHeader and addRowSubtotalHeader share their first three filter values and differ
		// only in the last: 1 here, 8190 there.
		rule.addFilter(new PositionalFilter((short) 1, 15, 15, 1));
		add(rule);
	}	//	addRowHeader()
	
	private void addLastRowHeader()
	{
		Format format = makeItalic();
		setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
		add(rule);
	}	//	addLastRowHeader()
	
	private void addRowSubtotalHeader()
	{
		Format format = makePlain();
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		// addRowSubtotalData uses the same filter. Here setNoData(true) applies; the data rule
		// uses setNoData(false) with setNoHeader(true).
		rule.addFilter(new PositionalFilter((short) 1, 15, 15, 8190));
		add(rule);
	}	//	addRowSubtotalHeader()
	
	private void addFirstRowSubtotalHeader()
	{
		Format format = makeBold();
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		// This rule shares the filter (1, 1, 15, 8190) with addFirstRowSubtotalData. It is bold,
		// with thin top and left borders and no bottom border.
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
		add(rule);
	}	//	addFirstRowSubtotalHeader()
	
	private void addRowSubtotalData()
	{
		Format format = makePlain(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		// The top, bottom and horizontal inside borders are all set to none, leaving a thin left
		// border as the only line set on these cells.
		setHorizontalInsideBorder(format, EBorderStyle.none, EBorderColor.black);
		setBottomBorder(format, EBorderStyle.none, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 15, 15, 8190));
		add(rule);
	}	//	addRowSubtotalData()
	
	private void addFirstRowSubtotalData()
	{
		Format format = makeBold(EFontSize.normal, EHorzAlign.right);
		// Only a thin top border is set here, the same edge the matching header rule draws.
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
		add(rule);
	}	//	addFirstRowSubtotalData()
	
	private void addRowGrandTotal()
	{
		Format format = makeBold();
		// The header and data rules for the row grand total both set a thick top and a thin bottom
		// border. Only this header rule also sets a thin left border.
		setTopBorder(format, EBorderStyle.thick, EBorderColor.black);
		setBottomBorder(format, EBorderStyle.thin, EBorderColor.black);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		add(rule);
	}	//	addRowGrandTotal()
	
	private void addRowGrandTotalData()
	{
		Format format = makeBold(EFontSize.normal, EHorzAlign.right);
		setTopBorder(format, EBorderStyle.thick, EBorderColor.black);
		setBottomBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		add(rule);
	}	//	addRowGrandTotalData()
	
	private void addColumnHeader()
	{
		Format format = makeBold();
		setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		// The filter (2, 15, 15, 1) matches addColumnSubtotal's filter (2, 15, 15, 8190) except
		// for the last value.
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 1));
		add(rule);
	}	//	addColumnHeader()
	
	private void addFirstColumnHeader()
	{
		// addFirstColumnSubtotal uses the same huge, left-aligned, counter-clockwise bold font.
		// The two differ in the left border (medium vs thin), the top border (none vs thin), the
		// factory flag and the filter's last value.
		Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
		setLeftBorder(format, EBorderStyle.medium, EBorderColor.black);
		setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 1, 15, 1));
		add(rule);
	}	//	addFirstColumnHeader()
	
	private void addLastColumnHeader()
	{
		Format format = makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right, AlignFormat.eOrientationNone);
		// This is the only rule that calls clearOrientation() on its format after building it.
		format.clearOrientation();
		setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
		add(rule);
	}	//	addLastColumnHeader()
	
	private void addColumnSubtotal()
	{
		Format format = makeBold();
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 8190));
		add(rule);
	}	//	addColumnSubtotal()
	
	private void addFirstColumnSubtotal()
	{
		Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 2, 1, 15, 8190));
		add(rule);
	}	//	addFirstColumnSubtotal()
	
	private void addFirstColumnSubtotalData()
	{
		Format format = makePlain(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		// The three column-subtotal data rules build identical formats and flags. They differ only
		// in the filter's second argument: 1 here, 6 in addOddEvenColumnSubtotalData and 8 in
		// addLastColumnSubtotalData.
		rule.addFilter(new PositionalFilter((short) 2, 1, 15, 8190));
		add(rule);
	}	//	addFirstColumnSubtotalData()
	
	private void addOddEvenColumnSubtotalData()
	{
		Format format = makePlain(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 6, 15, 8190));
		add(rule);
	}	//	addOddEvenColumnSubtotalData()
	
	private void addLastColumnSubtotalData()
	{
		Format format = makePlain(EFontSize.normal, EHorzAlign.right);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 8, 15, 8190));
		add(rule);
	}	//	addLastColumnSubtotalData()
	
	private void addFirstColumnData()
	{
		Format format = makePlain();
		setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		// The three column-data rules are the only ones passing true as the second boolean to
		// createDataItemsRule.
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		// The third filter argument is 1 here and in addLastColumnData; every other filter in this
		// class uses 15.
		rule.addFilter(new PositionalFilter((short) 2, 1, 1, 1));
		add(rule);
	}	//	addFirstColumnData()
	
	private void addOddEvenColumnData()
	{
		Format format = makePlain();
		setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		// This has the same second argument, 6, as addOddEvenColumnSubtotalData, but a last
		// argument of 1 instead of 8190.
		rule.addFilter(new PositionalFilter((short) 2, 6, 15, 1));
		add(rule);
	}	//	addOddEvenColumnData()
	
	private void addLastColumnData()
	{
		Format format = makePlain();
		// Of the three column-data rules, only this one sets no right border, leaving the thick
		// left border as its only border.
		setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 8, 1, 1));
		add(rule);
	}	//	addLastColumnData()
	
}	//	Table5
