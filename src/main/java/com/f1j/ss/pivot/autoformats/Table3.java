/*
 * Builds a pivot-table auto-format as a fixed list of styling rules. The constructor hands af to
 * the superclass and then calls one private helper per rule. Each helper builds a Format with the
 * inherited makeBold, makePlain or makeItalic factories and adjusts its borders with the static
 * AbstractAutoFormat setters. It then creates a Rule over getPivotRange(), sets flags and an
 * optional PositionalFilter, attaches the format with setData and passes the rule to add. Many
 * helpers come in header/data pairs with identical filters that differ only in setNoData and
 * setNoHeader.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Table3 extends AbstractAutoFormat {
	/**
	 * The call order below is the order in which rules reach add, so moving a line changes their
	 * sequence. Each helper adds exactly one rule, so adding or removing a call adds or drops one
	 * rule and touches no other.
	 */
	public Table3(AutoFormat af) {
		super(af);
		addTopLeftRule();
		addFirstRowBlankLine();
		addColumnFieldTitles();
		addEmptyColumnHeader();
		addRowFieldTitles();
		addRowGrandTotal();
		addRowGrandTotalData();
		addEmptyColumnHeaderBorder();
		addFirstRowHeader();
		addLastRowData();
		addOddRowHeader();
		addEvenRowHeader();
		addOddRowTitle();
		addEvenRowTitle();
		addLastRowHeader();
		addRowSubtotalHeader();
		addFirstRowSubtotalHeader();
		addFirstRowSubtotalData();
		addRowSubtotalData();
		addEvenColumnHeader();
		addColumnHeader();
		addLastColumnHeader();
		addOddColumnHeader();
		addColumnSubtotal();
		addEvenColumnData();
		addColumnData();
		addColumnSubtotalData();
		addOddColumnData();
		addColumnGrandTotalTitle();
		addColumnGrandTotalData();
		addOnly1ColumnHeader();
	}

	private void addTopLeftRule() {
		// Bold and centred with a thin black left border; this is the only rule here built with
		// createTopLeftRule.
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createTopLeftRule(this.getPivotRange(), false);
		rule.setData(format);
		this.add(rule);
	}

	private void addFirstRowBlankLine() {
		// Of the two makePlain overloads used here, this one also takes a font colour and an
		// explicit white background.
		Format format = this.makePlain(EFontSize.normal, EFontColor.automatic,
				EBackgroundColor.white, EHorzAlign.normal);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		// setNoData(true) together with setNoHeader(false) is the flag combination shared by this
		// rule and the two row subtotal header rules.
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		// Shares its first two filter arguments (1, 1) with the first-row header and first-row
		// subtotal rules, but its last argument, 16384, appears in no other filter here.
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 16384));
		this.add(rule);
	}

	private void addEmptyColumnHeader() {
		// Every vertical edge is forced to style none; the black colour is passed only because
		// each setter takes a colour argument.
		Format format = this.makeBold(EFontSize.none, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.black);
		// Passes false here, while addEmptyColumnHeaderBorder builds the same kind of rule with
		// true and partial rows of -1.
		Rule rule = Rule.createBlankColumnHeaderRule(this.getPivotRange(), false);
		rule.setNoData(true);
		rule.setData(format);
		this.add(rule);
	}

	private void addColumnFieldTitles() {
		Format format = this.makeBold(EFontSize.none, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		// Uses 2 as the second argument, where addRowFieldTitles passes 1; both use 15 and have no
		// filter.
		Rule rule = Rule.createPositionalFieldTitleRule(this.getPivotRange(), (short) 2, 15);
		rule.setData(format);
		this.add(rule);
	}

	private void addRowFieldTitles() {
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		Rule rule = Rule.createPositionalFieldTitleRule(this.getPivotRange(), (short) 1, 15);
		rule.setData(format);
		this.add(rule);
	}

	private void addOnly1ColumnHeader() {
		// Same small bold centred format as addLastColumnHeader, but its filter below differs.
		Format format = this.makeBold(EFontSize.small, EHorzAlign.center);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		// The only filter in this class whose second argument is 0.
		rule.addFilter(new PositionalFilter((short) 2, 0, 15, 1));
		this.add(rule);
	}

	private void addColumnGrandTotalTitle() {
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		// Of the two grand-total title and data rules, only this one passes true as the first
		// factory argument, and it alone sets the partial rows.
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setColumnGrandTotal(true);
		rule.setData(format);
		// Every rule created with true as the first createDataItemsRule argument sets both partial
		// rows to 0.
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		this.add(rule);
	}

	private void addColumnGrandTotalData() {
		Format format = this.makePlain(EFontSize.normal, EHorzAlign.normal);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		// Data side of the column grand total: with no filter, only setColumnGrandTotal selects
		// it, and it has thin borders on both sides.
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setColumnGrandTotal(true);
		rule.setData(format);
		this.add(rule);
	}

	private void addEmptyColumnHeaderBorder() {
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		// Thick white left border; the only white border colour used in this class.
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thick, EBorderColor.white);
		Rule rule = Rule.createBlankColumnHeaderRule(this.getPivotRange(), true);
		rule.setNoData(true);
		rule.setData(format);
		// The only place partial rows are set to -1 rather than 0.
		rule.setPartialRow1(-1);
		rule.setPartialRow2(-1);
		this.add(rule);
	}

	private void addFirstRowHeader() {
		// The only use of EFontSize.big, and the only makeBold call with a size but no alignment.
		Format format = this.makeBold(EFontSize.big);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
		this.add(rule);
	}

	private void addLastRowData() {
		Format format = this.makeItalic(EFontSize.normal, EHorzAlign.center);
		// Medium bottom border, paired with addLastRowHeader through the same filter (1, 8, 15,
		// 1).
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
		this.add(rule);
	}

	private void addOddRowHeader() {
		// Differs from addEvenRowHeader only in the filter's second argument, 2 here against 4
		// there.
		Format format = this.makePlain();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
		this.add(rule);
	}

	private void addEvenRowHeader() {
		Format format = this.makePlain();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
		this.add(rule);
	}

	private void addOddRowTitle() {
		Format format = this.makePlain();
		// A thin left border, whereas addEvenRowTitle clears it to none; otherwise the two differ
		// only in the filter's second argument.
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
		this.add(rule);
	}

	private void addEvenRowTitle() {
		Format format = this.makePlain();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
		this.add(rule);
	}

	private void addLastRowHeader() {
		// Italic with default size and alignment; its data counterpart, addLastRowData, is italic
		// and centred with a medium bottom border.
		Format format = this.makeItalic();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
		this.add(rule);
	}

	private void addRowSubtotalHeader() {
		Format format = this.makePlain();
		// All edges cleared except the bottom, which gets a medium rule.
		AbstractAutoFormat.setTopBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		// The last argument 8190 is shared by every subtotal rule, rows and columns alike; 15 in
		// the second place also appears in the column header and data rules.
		rule.addFilter(new PositionalFilter((short) 1, 15, 15, 8190));
		this.add(rule);
	}

	private void addFirstRowSubtotalHeader() {
		// Unlike addRowSubtotalHeader, this keeps a thin left border and is bold, and its filter
		// has 1 instead of 15 as the second argument.
		Format format = this.makeBold();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
		this.add(rule);
	}

	private void addRowSubtotalData() {
		Format format = this.makePlain(EFontSize.normal, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		// The only rule here that styles the horizontal inside border.
		AbstractAutoFormat.setHorizontalInsideBorder(format, EBorderStyle.medium, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 15, 15, 8190));
		this.add(rule);
	}

	private void addFirstRowSubtotalData() {
		// Bold counterpart of addRowSubtotalData, matched by the second filter argument 1 instead
		// of 15.
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
		this.add(rule);
	}

	private void addRowGrandTotal() {
		// Header side of the row grand total. It has no filter, so setRowGrandTotal alone selects
		// it, with medium borders above and below.
		Format format = this.makeBold();
		AbstractAutoFormat.setTopBorder(format, EBorderStyle.medium, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setNoHeader(false);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		this.add(rule);
	}

	private void addRowGrandTotalData() {
		// Same borders as addRowGrandTotal, but centred and with the data-only flags.
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		AbstractAutoFormat.setTopBorder(format, EBorderStyle.medium, EBorderColor.black);
		AbstractAutoFormat.setBottomBorder(format, EBorderStyle.medium, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setRowGrandTotal(true);
		rule.setData(format);
		this.add(rule);
	}

	private void addEvenColumnHeader() {
		// White text on dark gray; the data counterpart addEvenColumnData uses the same colours in
		// italic.
		Format format = this.makeBold(EFontSize.normal, EFontColor.white,
				EBackgroundColor.darkGray, EHorzAlign.center);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		// The third filter argument 13 appears only in this rule and addEvenColumnData; every
		// other filter uses 15.
		rule.addFilter(new PositionalFilter((short) 2, 1, 13, 1));
		this.add(rule);
	}

	private void addColumnHeader() {
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 1));
		this.add(rule);
	}

	private void addOddColumnHeader() {
		Format format = this.makePlain();
		// Thick black left and vertical-inside borders, repeated in addOddColumnData through the
		// same filter (2, 2, 15, 1).
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		AbstractAutoFormat.setVerticalInsideBorder(format, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 2, 15, 1));
		this.add(rule);
	}

	private void addLastColumnHeader() {
		// Small bold centred, the same format as addOnly1ColumnHeader, but with 8 as the filter's
		// second argument.
		Format format = this.makeBold(EFontSize.small, EHorzAlign.center);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
		this.add(rule);
	}

	private void addColumnSubtotal() {
		Format format = this.makeBold(EFontSize.normal, EHorzAlign.center);
		// Column subtotal header; like the other title rules created with true, it sets both
		// partial rows to 0.
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
		rule.setNoData(true);
		rule.setData(format);
		rule.setPartialRow1(0);
		rule.setPartialRow2(0);
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 8190));
		this.add(rule);
	}

	private void addColumnSubtotalData() {
		// The only right-aligned format in this class.
		Format format = this.makePlain(EFontSize.normal, EHorzAlign.right);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 8190));
		this.add(rule);
	}

	private void addColumnData() {
		Format format = this.makePlain();
		// Thin left border and no right border, applied to data matched by the same filter as
		// addColumnHeader.
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);
		AbstractAutoFormat.setRightBorder(format, EBorderStyle.none, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 15, 15, 1));
		this.add(rule);
	}

	private void addOddColumnData() {
		Format format = this.makePlain();
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		AbstractAutoFormat.setVerticalInsideBorder(format, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 2, 15, 1));
		this.add(rule);
	}

	private void addEvenColumnData() {
		// Italic rather than bold, unlike its header partner, and it adds a thick black left
		// border.
		Format format = this.makeItalic(EFontSize.normal, EFontColor.white,
				EBackgroundColor.darkGray, EHorzAlign.center);
		AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thick, EBorderColor.black);
		Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(format);
		rule.addFilter(new PositionalFilter((short) 2, 1, 13, 1));
		this.add(rule);
	}
}
