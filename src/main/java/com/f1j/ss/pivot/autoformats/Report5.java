/*
 * Builds a fixed set of pivot-table formatting rules in the constructor, using white-on-black
 * titles and headers, black-on-gray first-row bands, bold and gray alternating bands, and
 * top-bordered subtotal rows. Each private add method creates one Rule from the inherited pivot
 * range, attaches a Format made by the inherited make helpers or one of three local wrappers, and
 * may narrow the rule with a PositionalFilter before passing it to add. Most areas get a pair of
 * rules: a header rule sets noData true, and its data counterpart sets noData false and noHeader
 * true, usually with the same filter.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report5
        extends AbstractAutoFormat
{
    /**
     * Each helper adds exactly one rule, so the order of these calls is the order in which rules
     * reach add. New rules should be inserted where they belong in that sequence rather than
     * appended blindly.
     */
    public Report5(AutoFormat format)
    {
        super(format, true, false, EBlankLines.all);
        addTopLeftRule();
        addDataAreaDefault();
        addRowFieldTitles();
        addColumnFieldTitles();
        addEmptyColumnArea();
        addColumnGrandTotal();
        addColumnGrandTotalData();
        addColumnHeaders();
        addColumnData();
        addColumnSubtotalData();
        addEmptyColumnHeader();
        addRowGrandTotalHeader();
        addRowGrandTotalData();
        addLastColumnHeaders();
        addRowFieldDefaults();
        addRowFieldDefaultsIndented();
        addFirstRowHeaders();
        addOddRowHeaders();
        addOddRowHeaderTitle();
        addEvenRowHeaders();
        addLastRowHeaders();
        addOddRowData();
        addEvenRowData();
        addLastRowData();
        addFirstRowSubtotalHeaders();
        addOddRowSubtotalHeaders();
        addEvenRowSubtotalHeaders();
        addFirstRowSubtotalData();
        addOddRowSubtotalData();
        addEvenRowSubtotalData();
        addEmptyColumnData();
    }

    /**
     * Bold, normal size, gray font on an automatic background. Used by the even-row header and
     * data rules and by both even-row subtotal rules, which differ only in alignment and border.
     */
    private Format makeBoldGray(EHorzAlign align)
    {
        return makeBold(EFontSize.normal, EFontColor.gray, EBackgroundColor.automatic, align);
    }

    /**
     * Bold, normal size, white font on a black background. Used for the top-left corner, the field
     * titles, the blank and empty column headers, both grand-total header rules, and the column
     * header rules.
     */
    private Format makeWhiteOnBlack(EHorzAlign align)
    {
        return makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.black, align);
    }

    /**
     * Bold, normal size, automatic font color on light gray. Used only by the first-row header and
     * first-row subtotal rules.
     */
    private Format makeBlackOnGray(EHorzAlign align)
    {
        return makeBold(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, align);
    }

    private void addTopLeftRule()
    {
        Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        add(rule);
    }

    private void addDataAreaDefault()
    {
        // Covers the whole pivot range, but noHeader true limits it to data cells, which default
        // to right alignment.
        Rule rule = Rule.createPivotRangeRule(getPivotRange());
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getRightAligned());
        add(rule);
    }

    private void addRowFieldTitles()
    {
        // Differs from addColumnFieldTitles only in the short passed to
        // createPositionalFieldTitleRule: 1 here, 2 there. That is the same first argument the
        // row-band and column-band filters below use.
        Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        add(rule);
    }

    private void addColumnFieldTitles()
    {
        Rule rule = Rule.createPositionalFieldTitleRule(
                getPivotRange(), (short) 2, 15);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        add(rule);
    }

    private void addEmptyColumnArea()
    {
        Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        add(rule);
    }

    private void addEmptyColumnHeader()
    {
        Format format = makeWhiteOnBlack(EHorzAlign.right);
        // Shares createEmptyAreaRule with argument 2 with addEmptyColumnData. This one formats the
        // header part (noData true) right-aligned white on black, and the other formats the data
        // part plainly.
        Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
        rule.setNoData(true);
        rule.setData(format);
        add(rule);
    }

    private void addEmptyColumnData()
    {
        Format format = makePlain(null, EHorzAlign.normal);
        Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        add(rule);
    }

    private void addRowGrandTotalHeader()
    {
        Format format = makeWhiteOnBlack(EHorzAlign.left);
        // The second boolean is true in both row grand total rules and false in both column grand
        // total rules. The setRowGrandTotal or setColumnGrandTotal flag separates the pairs.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
        rule.setNoData(true);
        rule.setRowGrandTotal(true);
        rule.setData(format);
        add(rule);
    }

    private void addRowGrandTotalData()
    {
        // Unlike the column grand total data, which is plain, the row grand total data keeps the
        // white-on-black style of its header. Only the alignment differs: none here, left on the
        // header.
        Format format = makeWhiteOnBlack(EHorzAlign.none);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
        rule.setNoHeader(true);
        rule.setNoData(false);
        rule.setRowGrandTotal(true);
        rule.setData(format);
        add(rule);
    }

    private void addColumnGrandTotal()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setColumnGrandTotal(true);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        add(rule);
    }

    private void addColumnGrandTotalData()
    {
        Format format = makePlain(null, EHorzAlign.normal);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setColumnGrandTotal(true);
        rule.setData(format);
        add(rule);
    }

    private void addColumnHeaders()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(makeWhiteOnBlack(EHorzAlign.none));
        // This header filter differs from addColumnData's filter in its second and fourth
        // arguments (15 and 8191 against 8 and 1).
        rule.addFilter(new PositionalFilter((short) 2, 15, 15, 8191));
        add(rule);
    }

    private void addColumnData()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getRightAligned());
        // Uses the same filter as addLastColumnHeaders, so these data cells and those headers are
        // selected by one positional condition.
        rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
        add(rule);
    }

    private void addColumnSubtotalData()
    {
        Format format = makePlain(null, EHorzAlign.normal);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        // Same first three filter arguments as addColumnHeaders; only the last value differs (8190
        // against 8191).
        rule.addFilter(new PositionalFilter((short) 2, 15, 15, 8190));
        add(rule);
    }

    private void addLastColumnHeaders()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(makeWhiteOnBlack(EHorzAlign.right));
        rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
        add(rule);
    }

    private void addRowFieldDefaults()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(getLeftAligned());
        // Uses the same filter and format as addRowFieldDefaultsIndented. The two rules differ
        // only in setIndentedHeading, so both heading layouts get left-aligned defaults.
        rule.addFilter(new PositionalFilter((short) 1, 15, 15, 24575));
        add(rule);
    }

    private void addRowFieldDefaultsIndented()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setIndentedHeading(true);
        rule.setNoData(true);
        rule.setData(getLeftAligned());
        rule.addFilter(new PositionalFilter((short) 1, 15, 15, 24575));
        add(rule);
    }

    private void addFirstRowHeaders()
    {
        // The first boolean passed to createDataItemsRule is true only here and in
        // addOddRowHeaderTitle. Only these two rules also set both partial columns to 0.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
        rule.setNoData(true);
        rule.setData(makeBlackOnGray(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
        add(rule);
    }

    private void addOddRowHeaders()
    {
        // Shares the filter (1, 2, 15, 1) with addOddRowHeaderTitle and addOddRowData. The title
        // variant adds a thin black bottom border and the partial-column settings.
        Format format = makeBold(EFontSize.normal, EHorzAlign.left);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(format);
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
        add(rule);
    }

    private void addOddRowHeaderTitle()
    {
        Format format = makeBold(EFontSize.normal, EHorzAlign.left);
        // The border is applied to the Format object before it is attached, so the rule carries
        // the bordered format.
        setBottomBorder(format, EBorderStyle.thin, EBorderColor.black);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
        rule.setNoData(true);
        rule.setData(format);
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
        add(rule);
    }

    private void addEvenRowHeaders()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(makeBoldGray(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
        add(rule);
    }

    private void addLastRowHeaders()
    {
        // Same plain dark-gray, left-aligned format and filter (1, 8, 15, 1) as addLastRowData.
        // Each method builds its own Format instance, so the header and data styles can be changed
        // independently.
        Format format = makePlain(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
        add(rule);
    }

    private void addLastRowData()
    {
        Format format = makePlain(EFontSize.normal, EFontColor.darkGray, EBackgroundColor.automatic, EHorzAlign.left);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 8, 15, 1));
        add(rule);
    }

    private void addOddRowData()
    {
        // Data counterpart of addOddRowHeaders with the same filter. It uses the inherited bold
        // format instead of a left-aligned bold one.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getBold());
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
        add(rule);
    }

    private void addEvenRowData()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        // No alignment here, while addEvenRowHeaders uses left alignment with the same gray style
        // and filter (1, 4, 15, 1).
        rule.setData(makeBoldGray(EHorzAlign.none));
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
        add(rule);
    }

    private void addFirstRowSubtotalHeaders()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(makeBlackOnGray(EHorzAlign.left));
        // The subtotal filters end in 8190 where the matching band filters end in 1. The first
        // three arguments still select the first, odd or even band (1, 2 or 4).
        rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
        add(rule);
    }

    private void addOddRowSubtotalHeaders()
    {
        Format format = makeBold(EFontSize.normal, EHorzAlign.left);
        // Odd subtotal headers and data both get a thin black top border. Even subtotals get a
        // dashed gray one instead.
        setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 2, 15, 8190));
        add(rule);
    }

    private void addEvenRowSubtotalHeaders()
    {
        Format format = makeBoldGray(EHorzAlign.left);
        setTopBorder(format, EBorderStyle.dashed, EBorderColor.gray);
        // Like the row grand total rules, both even-row subtotal rules pass true as the second
        // boolean. The first-row and odd-row subtotal rules pass false.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
        rule.setNoData(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 4, 15, 8190));
        add(rule);
    }

    private void addFirstRowSubtotalData()
    {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        // Same gray style and filter as addFirstRowSubtotalHeaders, but with no alignment, and
        // limited to data cells by noHeader.
        rule.setData(makeBlackOnGray(EHorzAlign.none));
        rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
        add(rule);
    }

    private void addOddRowSubtotalData()
    {
        // Built with the no-argument makeBold, unlike its header counterpart, which fixes normal
        // size and left alignment before the same thin black top border is added.
        Format format = makeBold();
        setTopBorder(format, EBorderStyle.thin, EBorderColor.black);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 2, 15, 8190));
        add(rule);
    }

    private void addEvenRowSubtotalData()
    {
        // Mirrors addEvenRowSubtotalHeaders in format, border, second boolean and filter. It
        // differs only in having no alignment and in covering data cells instead of headers.
        Format format = makeBoldGray(EHorzAlign.none);
        setTopBorder(format, EBorderStyle.dashed, EBorderColor.gray);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(format);
        rule.addFilter(new PositionalFilter((short) 1, 4, 15, 8190));
        add(rule);
    }
}
