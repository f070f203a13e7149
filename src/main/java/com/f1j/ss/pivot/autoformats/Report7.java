/*
 * Builds one pivot-table auto format by filling the base class's rule list from the constructor.
 * Each private method makes a new Format from font, colour, alignment and border settings, wraps
 * it in a Rule made by a Rule factory over getPivotRange(), sets the rule's flags and optional
 * PositionalFilter, and hands it to add. Nothing is shared between methods except the base object
 * they read the pivot range from and add to, and each builds its own Format, so a border set in
 * one method never reaches another. Most targets come as a pair: a header rule with
 * setNoData(true) and a data rule with setNoData(false) and setNoHeader(true), built with the same
 * factory and filter arguments.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report7 extends AbstractAutoFormat {

	/**
	 * Every rule is built and added before the constructor returns, in exactly the order of the
	 * calls below, so moving a call changes where its rule sits in the list; the super arguments
	 * are passed through unchanged.
	 */
	public Report7(AutoFormat autoFormat) {
		super(autoFormat, true, false, EBlankLines.all);

		addLeftRightBorders();
		addTopLeftRule();
		addDataAreaDefault();
		addRowFieldTitles();
		addColumnFieldTitles();
		addBlankColumnHeader();
		addColumnGrandTotal();
		addColumnGrandTotalData();
		addColumnHeaders();
		addColumnData();
		addColumnSubtotalData();
		addEmptyColumnHeader();
		addRowGrandTotalHeader();
		addRowGrandTotalHeaderTitle();
		addLastColumnHeaders();
		addFirstRowHeaders();
		addOddRowHeaderTitle();
		addEvenRowHeaders();
		addEvenRowHeaderTitle();
		addLastRowHeaders();
		addEvenRowData();
		addLastRowData();
		addFirstRowSubtotalHeaders();
		addOddRowSubtotalHeaders();
		addEvenRowSubtotalHeaders();
		addFirstRowSubtotalData();
		addOddRowSubtotalData();
		addEvenRowSubtotalData();
		addEmptyColumnData();
		addRowGrandTotalData();
	}

	/**
	 * Shared by most header rules so they agree on big, bold, white text over black; only the
	 * horizontal alignment varies per caller.
	 */
	private Format makeWhiteOnBlack(EHorzAlign alignment) {
		return makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.black, alignment);
	}

	/**
	 * Same as makeWhiteOnBlack but with the huge font size; addFirstRowSubtotalHeaders and
	 * addFirstRowSubtotalData build this same style inline with EHorzAlign.none instead of calling
	 * here.
	 */
	private Format makeHugeWhiteOnBlack(EHorzAlign alignment) {
		return makeBold(EFontSize.huge, EFontColor.white, EBackgroundColor.black, alignment);
	}

	/**
	 * One Format carries both the left and the right thin black border, and it is applied through
	 * a rule over the whole pivot range rather than a filtered part of it.
	 */
	private void addLeftRightBorders() {
		Format leftRightBorders = new Format(getPivotRange());
		setLeftBorder(leftRightBorders, EBorderStyle.thin, EBorderColor.black);
		setRightBorder(leftRightBorders, EBorderStyle.thin, EBorderColor.black);

		Rule rule = Rule.createPivotRangeRule(getPivotRange());
		rule.setData(leftRightBorders);
		add(rule);
	}

	private void addTopLeftRule() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	/**
	 * A range-wide rule that sets noHeader and clears noData, giving the data cells the base
	 * class's right-aligned format.
	 */
	private void addDataAreaDefault() {
		Format rightAligned = getRightAligned();
		Rule rule = Rule.createPivotRangeRule(getPivotRange());
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(rightAligned);
		add(rule);
	}

	/**
	 * The rule here and the one in addColumnFieldTitles differ only in the short passed as the
	 * second factory argument, 1 here and 2 there; both get the same white-on-black style.
	 */
	private void addRowFieldTitles() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 0x000f);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	private void addColumnFieldTitles() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 0x000f);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	private void addBlankColumnHeader() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	/**
	 * This rule and the one in addEmptyColumnData come from the same createEmptyAreaRule call with
	 * argument 2; the only difference is that this one sets noData, while that one clears noData
	 * and sets noHeader.
	 */
	private void addEmptyColumnHeader() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.right);
		Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
		rule.setNoData(true);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	private void addEmptyColumnData() {
		Format plain = makePlain(null, EHorzAlign.normal);
		Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(plain);
		add(rule);
	}

	/**
	 * The header and data rules for the row grand total both add thick black top and bottom
	 * borders on a huge bold font; the title rule in addRowGrandTotalHeaderTitle has no borders
	 * and is left aligned.
	 */
	private void addRowGrandTotalHeader() {
		Format bold = makeBold(EFontSize.huge);
		setTopBorder(bold, EBorderStyle.thick, EBorderColor.black);
		setBottomBorder(bold, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(bold);
		add(rule);
	}

	/**
	 * Unlike the sibling grand total rules, the factory gets true for its first two flags, and
	 * both partial column bounds are set to 0, narrowing this rule to that span.
	 */
	private void addRowGrandTotalHeaderTitle() {
		Format bold = makeBold(EFontSize.huge, EHorzAlign.left);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);
		rule.setNoData(true);
		rule.setRowGrandTotal(true);
		rule.setData(bold);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		add(rule);
	}

	private void addRowGrandTotalData() {
		Format bold = makeBold(EFontSize.huge, EHorzAlign.right);
		setTopBorder(bold, EBorderStyle.thick, EBorderColor.black);
		setBottomBorder(bold, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoHeader(true);
		rule.setNoData(false);
		rule.setRowGrandTotal(true);
		rule.setData(bold);
		add(rule);
	}

	/**
	 * This header rule and the data rule in addColumnGrandTotalData set setColumnGrandTotal(true)
	 * and take no filter; the header gets white on black and the data a plain normal-aligned
	 * format.
	 */
	private void addColumnGrandTotal() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);
		rule.setData(whiteOnBlack);
		add(rule);
	}

	private void addColumnGrandTotalData() {
		Format plain = makePlain(null, EHorzAlign.normal);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(plain);
		add(rule);
	}

	/**
	 * The last filter mask 0x1fff is the bitwise union of the 0x0001 and 0x1ffe masks used by
	 * addColumnData and addColumnSubtotalData, so this one header rule pairs with both of those
	 * data rules.
	 */
	private void addColumnHeaders() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(whiteOnBlack);
		rule.addFilter(new PositionalFilter((short) 2, 0x000f, 0x000f, 0x1fff));
		add(rule);
	}

	/**
	 * Shares its filter arguments with the header rule in addLastColumnHeaders, so those headers,
	 * right aligned, and these right-aligned cells are picked out by the same filter.
	 */
	private void addColumnData() {
		Format rightAligned = getRightAligned();
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(rightAligned);
		rule.addFilter(new PositionalFilter((short) 2, 0x0008, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * Its filter matches addColumnData except for the second and last arguments, 0x000f and
	 * 0x1ffe; the format is plain rather than right aligned.
	 */
	private void addColumnSubtotalData() {
		Format plain = makePlain(null, EHorzAlign.normal);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(plain);
		rule.addFilter(new PositionalFilter((short) 2, 0x000f, 0x000f, 0x1ffe));
		add(rule);
	}

	private void addLastColumnHeaders() {
		Format whiteOnBlack = makeWhiteOnBlack(EHorzAlign.right);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(whiteOnBlack);
		rule.addFilter(new PositionalFilter((short) 2, 0x0008, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * The first factory flag is true and both partial column bounds are 0, as in the other title
	 * rules; indented headings are switched on and the filter's second argument is 0x0001.
	 */
	private void addFirstRowHeaders() {
		Format hugeWhiteOnBlack = makeHugeWhiteOnBlack(EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(hugeWhiteOnBlack);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(new PositionalFilter((short) 1, 0x0001, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * Takes the light-gray plain style of addOddRowSubtotalHeaders and adds thin black left and
	 * bottom borders; the filter differs from addFirstRowHeaders only in its second argument,
	 * 0x0002.
	 */
	private void addOddRowHeaderTitle() {
		Format format = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.none);
		setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(new PositionalFilter((short) 1, 0x0002, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * This rule, the title rule in addEvenRowHeaderTitle and the data rule in addEvenRowData all
	 * use the filter (1, 0x0004, 0x000f, 0x0001) and the same dark-gray bold style; only the title
	 * rule adds borders and the partial column bounds.
	 */
	private void addEvenRowHeaders() {
		Format face = makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(face);
		rule.setIndentedHeading(true);
		rule.addFilter(new PositionalFilter((short) 1, 0x0004, 0x000f, 0x0001));
		add(rule);
	}

	private void addEvenRowHeaderTitle() {
		Format face = makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		setLeftBorder(face, EBorderStyle.thin, EBorderColor.black);
		setBottomBorder(face, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(face);
		rule.setIndentedHeading(true);
		rule.setPartialCol1(0);
		rule.setPartialCol2(0);
		rule.addFilter(new PositionalFilter((short) 1, 0x0004, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * The left border is dashed here while the bottom border is thin; addLastRowData uses the same
	 * filter and font but sets only the thin bottom border.
	 */
	private void addLastRowHeaders() {
		Format plain = makePlain(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		setLeftBorder(plain, EBorderStyle.dashed, EBorderColor.black);
		setBottomBorder(plain, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(plain);
		rule.addFilter(new PositionalFilter((short) 1, 0x0008, 0x000f, 0x0001));
		add(rule);
	}

	private void addLastRowData() {
		Format plain = makePlain(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		setBottomBorder(plain, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(plain);
		rule.addFilter(new PositionalFilter((short) 1, 0x0008, 0x000f, 0x0001));
		add(rule);
	}

	private void addEvenRowData() {
		Format bold = makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(bold);
		rule.setIndentedHeading(true);
		rule.addFilter(new PositionalFilter((short) 1, 0x0004, 0x000f, 0x0001));
		add(rule);
	}

	/**
	 * Uses the filter of addFirstRowHeaders with its last mask changed from 0x0001 to 0x1ffe;
	 * addFirstRowSubtotalData repeats this same filter and style for the data cells.
	 */
	private void addFirstRowSubtotalHeaders() {
		Format format = makeBold(EFontSize.huge, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 0x0001, 0x000f, 0x1ffe));
		add(rule);
	}

	private void addOddRowSubtotalHeaders() {
		Format middleLevelHeader = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(middleLevelHeader);
		rule.addFilter(new PositionalFilter((short) 1, 0x0002, 0x000f, 0x1ffe));
		add(rule);
	}

	/**
	 * Unlike the other subtotal header rules, the factory's second flag is true here, and
	 * addEvenRowSubtotalData passes the same flag.
	 */
	private void addEvenRowSubtotalHeaders() {
		Format defaultHeader = makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(true);
		rule.setData(defaultHeader);
		rule.addFilter(new PositionalFilter((short) 1, 0x0004, 0x000f, 0x1ffe));
		add(rule);
	}

	private void addFirstRowSubtotalData() {
		Format format = makeBold(EFontSize.huge, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 0x0001, 0x000f, 0x1ffe));
		add(rule);
	}

	/**
	 * The light-gray style of addOddRowSubtotalHeaders, but left aligned, applied to the data
	 * cells with the same filter.
	 */
	private void addOddRowSubtotalData() {
		Format middleLevelData = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.left);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(middleLevelData);
		rule.addFilter(new PositionalFilter((short) 1, 0x0002, 0x000f, 0x1ffe));
		add(rule);
	}

	/**
	 * Left-aligned version of the dark-gray bold style in addEvenRowSubtotalHeaders, with the same
	 * factory flags and filter, so these data cells and their headers stay matched.
	 */
	private void addEvenRowSubtotalData() {
		Format defaultData = makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);
		Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(defaultData);
		rule.addFilter(new PositionalFilter((short) 1, 0x0004, 0x000f, 0x1ffe));
		add(rule);
	}
}
