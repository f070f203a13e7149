/*
 * Builds a pivot-table auto-format by registering a fixed set of Rule objects, each pairing a
 * region of the pivot range with a Format. The constructor calls the add methods in a set order,
 * and each adds its rule to the base class through add(). Most regions get a pair of rules: a
 * header rule with noData true, and a data rule with noData false and noHeader true, each carrying
 * its own Format. Formats come from a few colour helpers built on the base class's makePlain and
 * makeBold. One left-aligned Format is kept in a field and shared by two rules.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report2 extends AbstractAutoFormat {
    /**
     * One Format object, reused by addTopLeftRuleFirstColumn and addFirstRowFieldTitle, so both
     * rules reference the same instance and any change made to it through one rule reaches the
     * other.
     */
    private final Format m_boldYellowOnBlackLeft;

    public Report2(AutoFormat format) {
        // Passes the wrapped format, the two flags true and false, and EBlankLines.firstRow
        // unchanged to the base constructor.
        super(format, true, false, EBlankLines.firstRow);
        // Must be assigned before the add calls below, because addTopLeftRuleFirstColumn and
        // addFirstRowFieldTitle read this field; moving this line later would give those rules
        // null data.
        this.m_boldYellowOnBlackLeft = this.getYellowOnBlack(EHorzAlign.left);
        // Rules are registered in exactly this call order. addColumnData is last, after the
        // subtotal rules, rather than beside its header counterpart addColumnHeaders, so
        // reordering these calls changes the order of the rule list.
        this.addLeftRightBorders();
        this.addTopLeftRule();
        this.addTopLeftRuleFirstColumn();
        this.addDataAreaDefault();
        this.addRowFieldTitles();
        this.addFirstRowFieldTitle();
        this.addColumnFieldTitles();
        this.addEmptyColumnArea();
        this.addColumnGrandTotal();
        this.addColumnGrandTotalData();
        this.addColumnHeaders();
        this.addEmptyColumnHeader();
        this.addEmptyColumnData();
        this.addRowGrandTotalHeader();
        this.addRowGrandTotalData();
        this.addLastColumnHeaders();
        this.addRowFieldDefaults();
        this.addRowFieldDefaultsIndented();
        this.addFirstRowHeaders();
        this.addOddRowHeaders();
        this.addEvenRowHeaders();
        this.addLastRowHeaders();
        this.addOddRowData();
        this.addEvenRowData();
        this.addLastRowData();
        this.addFirstRowSubtotalHeaders();
        this.addOddRowSubtotalHeaders();
        this.addEvenRowSubtotalHeaders();
        this.addFirstRowSubtotalData();
        this.addOddRowSubtotalData();
        this.addEvenRowSubtotalData();
        this.addColumnData();
    }

    /**
     * Plain, normal-size, dark-gray text on an automatic background, with the caller's alignment.
     */
    private Format getDarkGray(EHorzAlign align) {
        return this.makePlain(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, align);
    }

    private Format getDarkGrayBold(EHorzAlign align) {
        return this.makeBold(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, align);
    }

    /**
     * Despite the name, the font colour used is ivory, not yellow, on a black background, bold and
     * in the big font size.
     */
    private Format getYellowOnBlack(EHorzAlign align) {
        return this.makeBold(EFontSize.big, EFontColor.ivory, EBackgroundColor.black, align);
    }

    /**
     * Inverse of getYellowOnBlack: bold, big, black text on an ivory background.
     */
    private Format getBlackOnYellow(EHorzAlign align) {
        return this.makeBold(EFontSize.big, EFontColor.black, EBackgroundColor.ivory, align);
    }

    /**
     * The rule covers the whole pivot range and carries only thin dark-gray left and right
     * borders, with no font or colour settings.
     */
    private void addLeftRightBorders() {
        Format format = new Format(this.getPivotRange());
        AbstractAutoFormat.setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkGray);
        AbstractAutoFormat.setRightBorder(format, EBorderStyle.thin, EBorderColor.darkGray);
        Rule rule = Rule.createPivotRangeRule(this.getPivotRange());
        rule.setData(format);
        this.add(rule);
    }

    private void addTopLeftRule() {
        Rule rule = Rule.createTopLeftRule(this.getPivotRange(), false);
        rule.setData(this.getYellowOnBlack(EHorzAlign.none));
        this.add(rule);
    }

    /**
     * Same top-left rule as above but created with true, then narrowed by setting partial column
     * 1, partial column 2 and partial row 1 to 0. It uses the shared left-aligned format instead
     * of the unaligned one.
     */
    private void addTopLeftRuleFirstColumn() {
        Rule rule = Rule.createTopLeftRule(this.getPivotRange(), true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.setPartialRow1(0);
        rule.setData(this.m_boldYellowOnBlackLeft);
        this.add(rule);
    }

    /**
     * A whole-range rule with noData false and noHeader true, so it carries a right-aligned
     * default for data cells rather than headers.
     */
    private void addDataAreaDefault() {
        Rule rule = Rule.createPivotRangeRule(this.getPivotRange());
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(this.getRightAligned());
        this.add(rule);
    }

    private void addRowFieldTitles() {
        // The first argument (short)1 is shared with addFirstRowFieldTitle, and (short)2 is used
        // by addColumnFieldTitles. Here the second argument is 15, and addFirstRowFieldTitle
        // passes 1, which gets the left-aligned variant.
        Rule rule = Rule.createPositionalFieldTitleRule(this.getPivotRange(), (short)1, 15);
        rule.setData(this.getYellowOnBlack(EHorzAlign.none));
        this.add(rule);
    }

    private void addFirstRowFieldTitle() {
        Rule rule = Rule.createPositionalFieldTitleRule(this.getPivotRange(), (short)1, 1);
        rule.setData(this.m_boldYellowOnBlackLeft);
        this.add(rule);
    }

    private void addColumnFieldTitles() {
        Rule rule = Rule.createPositionalFieldTitleRule(this.getPivotRange(), (short)2, 15);
        rule.setData(this.getYellowOnBlack(EHorzAlign.none));
        this.add(rule);
    }

    private void addEmptyColumnArea() {
        Rule rule = Rule.createBlankColumnHeaderRule(this.getPivotRange(), false);
        rule.setData(this.getYellowOnBlack(EHorzAlign.none));
        this.add(rule);
    }

    /**
     * Header half of a pair with addEmptyColumnData. Both use createEmptyAreaRule with (short)2,
     * and this one sets noData true with right-aligned ivory-on-black text.
     */
    private void addEmptyColumnHeader() {
        Format yellowOnBlack = this.getYellowOnBlack(EHorzAlign.right);
        Rule rule = Rule.createEmptyAreaRule(this.getPivotRange(), (short)2);
        rule.setNoData(true);
        rule.setData(yellowOnBlack);
        this.add(rule);
    }

    private void addEmptyColumnData() {
        // Plain normal-size text with EHorzAlign.normal; no colour is passed here, unlike the
        // header rule.
        Format format = this.makePlain(EFontSize.normal, EHorzAlign.normal);
        Rule rule = Rule.createEmptyAreaRule(this.getPivotRange(), (short)2);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        this.add(rule);
    }

    private void addRowGrandTotalHeader() {
        // The Format is taken from getBlackOnYellow and then given a thick black bottom border
        // before it is attached. addRowGrandTotalData repeats the same two steps for its own
        // Format.
        Format blackOnYellow = this.getBlackOnYellow(EHorzAlign.left);
        AbstractAutoFormat.setBottomBorder(blackOnYellow, EBorderStyle.thick, EBorderColor.black);
        // The third argument is true here, as in the even-row subtotal rules, and
        // setRowGrandTotal(true) further marks the rule.
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, true, false);
        rule.setNoData(true);
        rule.setRowGrandTotal(true);
        rule.setData(blackOnYellow);
        this.add(rule);
    }

    private void addRowGrandTotalData() {
        Format blackOnYellow = this.getBlackOnYellow(EHorzAlign.normal);
        AbstractAutoFormat.setBottomBorder(blackOnYellow, EBorderStyle.thick, EBorderColor.black);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, true, false);
        rule.setNoHeader(true);
        rule.setNoData(false);
        rule.setRowGrandTotal(true);
        rule.setData(blackOnYellow);
        this.add(rule);
    }

    /**
     * Column grand-total header: noData true and setColumnGrandTotal(true) with ivory-on-black
     * text; addColumnGrandTotalData is its right-aligned data counterpart.
     */
    private void addColumnGrandTotal() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setColumnGrandTotal(true);
        rule.setData(this.getYellowOnBlack(EHorzAlign.normal));
        this.add(rule);
    }

    private void addColumnGrandTotalData() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setColumnGrandTotal(true);
        rule.setData(this.getRightAligned());
        this.add(rule);
    }

    private void addColumnHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getYellowOnBlack(EHorzAlign.normal));
        // The same filter arguments, (short)2, 15, 15 and 8191, appear in addColumnData, so the
        // header and data rules are given identical positional filters.
        rule.addFilter(new PositionalFilter((short)2, 15, 15, 8191));
        this.add(rule);
    }

    private void addColumnData() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(this.getRightAligned());
        rule.addFilter(new PositionalFilter((short)2, 15, 15, 8191));
        this.add(rule);
    }

    /**
     * Differs from addColumnHeaders only in the filter, whose arguments are (short)2, 8, 15 and 1,
     * and in using right alignment.
     */
    private void addLastColumnHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getYellowOnBlack(EHorzAlign.right));
        rule.addFilter(new PositionalFilter((short)2, 8, 15, 1));
        this.add(rule);
    }

    private void addRowFieldDefaults() {
        Format leftAligned = this.getLeftAligned();
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(leftAligned);
        // Identical to addRowFieldDefaultsIndented except that the latter also sets indented
        // heading. Both use the filter (short)1, 15, 15, 24575 with left-aligned text.
        rule.addFilter(new PositionalFilter((short)1, 15, 15, 24575));
        this.add(rule);
    }

    private void addRowFieldDefaultsIndented() {
        Format leftAligned = this.getLeftAligned();
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setIndentedHeading(true);
        rule.setNoData(true);
        rule.setData(leftAligned);
        rule.addFilter(new PositionalFilter((short)1, 15, 15, 24575));
        this.add(rule);
    }

    private void addFirstRowHeaders() {
        // Only this row rule passes true as the first createDataItemsRule argument. It also
        // narrows partial columns 1 and 2 to 0 and uses black-on-ivory text.
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), true, false, false);
        rule.setNoData(true);
        rule.setData(this.getBlackOnYellow(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 1));
        this.add(rule);
    }

    private void addOddRowHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getLeftAlignedBold());
        rule.setIndentedHeading(true);
        // The four row-header rules use the filters (short)1 with a second argument of 1, 2, 4 and
        // 8, and the same 15 and 1 after it. Each gets its own format: black-on-ivory,
        // left-aligned bold, dark-gray bold and plain dark gray.
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
        this.add(rule);
    }

    private void addEvenRowHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getDarkGrayBold(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
        this.add(rule);
    }

    private void addLastRowHeaders() {
        Format darkGray = this.getDarkGray(EHorzAlign.left);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(darkGray);
        // Unlike the 1, 2 and 4 variants, this rule leaves indented heading unset.
        rule.addFilter(new PositionalFilter((short)1, 8, 15, 1));
        this.add(rule);
    }

    private void addOddRowData() {
        Format bold = this.getBold();
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(bold);
        rule.setIndentedHeading(true);
        // Data counterpart of addOddRowHeaders. It uses the same filter arguments, with noHeader
        // true, and bold text without alignment.
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
        this.add(rule);
    }

    private void addEvenRowData() {
        Format darkGrayBold = this.getDarkGrayBold(EHorzAlign.normal);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(darkGrayBold);
        rule.setIndentedHeading(true);
        // Data counterpart of addEvenRowHeaders, using dark-gray bold text with normal alignment.
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
        this.add(rule);
    }

    private void addLastRowData() {
        Format darkGray = this.getDarkGray(EHorzAlign.normal);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(darkGray);
        // Data counterpart of addLastRowHeaders; like it, this rule leaves indented heading unset.
        rule.addFilter(new PositionalFilter((short)1, 8, 15, 1));
        this.add(rule);
    }

    private void addFirstRowSubtotalHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getBlackOnYellow(EHorzAlign.left));
        // The subtotal rules repeat the row filters with 8190 as the last argument instead of 1.
        // Their headers and data share the same formats as the matching row rules.
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 8190));
        this.add(rule);
    }

    private void addOddRowSubtotalHeaders() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(this.getLeftAlignedBold());
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 8190));
        this.add(rule);
    }

    private void addEvenRowSubtotalHeaders() {
        Format darkGrayBold = this.getDarkGrayBold(EHorzAlign.left);
        // Only the filter-4 subtotal pair adds a thin dark-gray bottom border and passes true as
        // the third createDataItemsRule argument.
        AbstractAutoFormat.setBottomBorder(darkGrayBold, EBorderStyle.thin, EBorderColor.darkGray);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, true, false);
        rule.setNoData(true);
        rule.setData(darkGrayBold);
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 8190));
        this.add(rule);
    }

    /**
     * Data half of the filter-1 subtotal pair, using black-on-ivory text with normal alignment.
     */
    private void addFirstRowSubtotalData() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(this.getBlackOnYellow(EHorzAlign.normal));
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 8190));
        this.add(rule);
    }

    /**
     * Data half of the filter-2 subtotal pair, using the base class's bold format.
     */
    private void addOddRowSubtotalData() {
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(this.getBold());
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 8190));
        this.add(rule);
    }

    private void addEvenRowSubtotalData() {
        Format darkGrayBold = this.getDarkGrayBold(EHorzAlign.normal);
        // Adds the same thin dark-gray bottom border as addEvenRowSubtotalHeaders, so header and
        // data cells of this subtotal get matching underlines.
        AbstractAutoFormat.setBottomBorder(darkGrayBold, EBorderStyle.thin, EBorderColor.darkGray);
        Rule rule = Rule.createDataItemsRule(this.getPivotRange(), false, true, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(darkGrayBold);
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 8190));
        this.add(rule);
    }
}
