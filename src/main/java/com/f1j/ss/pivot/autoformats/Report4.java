/*
 * Builds a fixed pivot-table autoformat. The constructor passes the parent and settings to
 * AbstractAutoFormat, then registers rules through add(), one per private method, in the order it
 * calls them. Each method gets a Rule from a Rule factory for getPivotRange() and narrows it with
 * header/data flags, partial column bounds or a PositionalFilter. It then attaches a Format and
 * adds the rule. The four private color helpers wrap makeBold, so paired header and data rules
 * share font, color and background and differ only in alignment.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report4
    extends AbstractAutoFormat
{
    /**
     * super must come first, as Java requires. Each add method below builds its Format through a
     * helper or makeBold call of its own rather than a stored field. Reordering these calls
     * changes the sequence of rules the base class receives.
     */
    public Report4(AutoFormat parent)
    {
        super(parent, true, false, EBlankLines.all);

        addTopLeftRule();
        addTopLeftRuleLeftColumn();
        addEmptyColumnData();
        addColumnData();
        addRowFieldTitles();
        addFirstRowFieldTitle();
        addColumnFieldTitles();
        addEmptyColumnArea();
        addRowGrandTotalHeader();
        addRowGrandTotalData();
        addColumnGrandTotal();
        addEmptyColumnHeader();
        addColumnHeaders();
        addLastColumnHeaders();
        addRowFieldDefaults();
        addRowFieldDefaultsIndented();
        addFirstRowHeaders();
        addOddRowHeaders();
        addEvenRowHeaders();
        addLastRowHeaders();
        addEvenRowData();
        addLastRowData();
        addFirstRowSubtotalHeaders();
        addOddRowSubtotalHeaders();
        addEvenRowSubtotalHeaders();
        addFirstRowSubtotalData();
        addOddRowSubtotalData();
        addEvenRowSubtotalData();
    }

    /**
     * Returns big, bold, black text on an ice-blue background, with horizontal alignment taken
     * from pos.
     */
    private Format getBoldOnPurple(EHorzAlign pos) {
        return makeBold(EFontSize.big, EFontColor.black, EBackgroundColor.iceBlue, pos);
    }

    /**
     * Returns normal-size, bold, blue-gray text on the automatic background; only the last-row
     * header and data rules use it.
     */
    private Format getBlueOnWhite(EHorzAlign pos) {
        return makeBold(EFontSize.normal, EFontColor.blueGray, EBackgroundColor.automatic, pos);
    }

    /**
     * Returns big, bold, white text on blue-gray. It is the most used style here, covering the
     * top-left area, field titles, grand totals and column headers.
     */
    private Format getWhiteOnBlue(EHorzAlign pos) {
        return makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.blueGray, pos);
    }

    /**
     * Returns normal-size, bold, indigo text on the automatic background. The even subtotal rules
     * pass the same arguments to makeBold directly, so they can add borders.
     */
    private Format getPurpleOnWhite(EHorzAlign pos) {
        return makeBold(EFontSize.normal, EFontColor.indigo, EBackgroundColor.automatic, pos);
    }

    private void addTopLeftRule() {
        // The false flag here and the true flag in the next method give two variants of the same
        // top-left rule.
        Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
        rule.setData(getWhiteOnBlue(EHorzAlign.none));
        add(rule);
    }

    private void addTopLeftRuleLeftColumn() {
        Rule rule = Rule.createTopLeftRule(getPivotRange(), true);
        rule.setData(getWhiteOnBlue(EHorzAlign.left));
        // Setting both partial column bounds to 0 confines this variant to the single column at
        // index 0, which gets left alignment.
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        add(rule);
    }

    private void addRowFieldTitles() {
        // The second argument 15 equals 1|2|4|8, the union of the single-bit position values used
        // by the other rules in this class.
        Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(),
                                                        (short) 1,
                                                        15);
        rule.setData(getWhiteOnBlue(EHorzAlign.none));
        add(rule);
    }
    
    private void addFirstRowFieldTitle() {
        // Same area as addRowFieldTitles but with position value 1 instead of 15, and left
        // alignment. It is registered right after that rule.
        Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(),
                                                        (short) 1,
                                                        1);

        rule.setData(getWhiteOnBlue(EHorzAlign.left));
        add(rule);
    }
    
    private void addColumnFieldTitles() {
        // Area 2 instead of 1, with the same position value 15 as the row field titles.
        Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(),
                                                        (short) 2,
                                                        15);

        rule.setData(getWhiteOnBlue(EHorzAlign.left));
        add(rule);
    }

    private void addEmptyColumnArea() {
        Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
        rule.setData(getWhiteOnBlue(EHorzAlign.none));
        add(rule);
    }

    private void addRowGrandTotalHeader() {
        Format fmt = getWhiteOnBlue(EHorzAlign.left);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        // noData true with noHeader left unset makes this the header half. addRowGrandTotalData is
        // the data half, with the same grand-total flag.
        rule.setNoData(true);
        rule.setRowGrandTotal(true);
        rule.setData(fmt);
        add(rule);
    }

    private void addRowGrandTotalData() {
        Format fmt = getWhiteOnBlue(EHorzAlign.none);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        // The data half of the row grand total: noHeader true, and noData explicitly reset to
        // false.
        rule.setNoHeader(true);
        rule.setNoData(false);
        rule.setRowGrandTotal(true);
        rule.setData(fmt);
        add(rule);
    }

    private void addColumnGrandTotal() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        // A header-only rule, like the row grand total header, but flagged as column grand total;
        // it has no matching data rule.
        rule.setNoData(true);
        rule.setColumnGrandTotal(true);
        rule.setData(getWhiteOnBlue(EHorzAlign.none));
        add(rule);
    }

    
    private void addEmptyColumnHeader() {
        Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
        // Header half of the empty-area pair for area 2, right aligned; addEmptyColumnData covers
        // the data side with getPlain().
        rule.setNoData(true);
        rule.setData(getWhiteOnBlue(EHorzAlign.right));
        add(rule);
    }

    private void addEmptyColumnData() {
        Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
        // Data side only; it is the first rule the constructor registers after the two top-left
        // rules.
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getPlain());
        add(rule);
    }
    
    private void addColumnHeaders() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(getWhiteOnBlue(EHorzAlign.none));
        // The mask 0x1FFF sets the low 13 bits. With position 15, the filter spans every position
        // value used here.
        rule.addFilter(new PositionalFilter((short) 2,
                                            15,
                                            0x000F, 0x1FFF));
        add(rule);
    }

    private void addColumnData() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false );
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getRightAligned());
        // Same filter as addColumnHeaders, but the data side, right aligned through
        // getRightAligned().
        rule.addFilter(new PositionalFilter((short) 2,
                                            15,
                                            0x000F, 0x1FFF));
        add(rule);
    }

    private void addLastColumnHeaders() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(getWhiteOnBlue(EHorzAlign.right));
        // Position 8 with mask 0x0001 narrows addColumnHeaders' filter. It keeps the same
        // white-on-blue style but aligns right.
        rule.addFilter(new PositionalFilter((short) 2,
                                            8,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addRowFieldDefaults() {
        Format fmt = getLeftAligned();
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        // 0x5FFF is 0x1FFF plus bit 0x4000, so this mask reaches one bit beyond the column rules'
        // mask.
        rule.addFilter(new PositionalFilter((short) 1,
                                            15,
                                            0x000F, 0x5FFF));
        add(rule);
    }

    private void addRowFieldDefaultsIndented() {
        Format fmt = getLeftAligned();
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        // Identical to addRowFieldDefaults except for the indented heading flag, so indented and
        // non-indented layouts both get left alignment.
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1,
                                            15,
                                            0x000F, 0x5FFF));
        add(rule);
    }

    private void addFirstRowHeaders() {
        // The first factory flag is true only here and in addOddRowHeaders, the two rules that
        // also pin partial columns to 0.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
        rule.setNoData(true);
        rule.setData(getBoldOnPurple(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short) 1,
                                            1,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addOddRowHeaders() {
        Format fmt = makeBold(EFontSize.normal, EHorzAlign.left);
        // The odd rows use a thick blue-gray bottom border through setBottomBorder, where the odd
        // subtotal rules set the same edge field by field.
        setBottomBorder(fmt, EBorderStyle.thick, EBorderColor.blueGray);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short) 1,
                                            2,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addEvenRowHeaders() {
        // Position value 4 marks the even rows; addEvenRowData uses the same filter for the data
        // side.
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(getPurpleOnWhite(EHorzAlign.left));
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1,
                                            4,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addLastRowHeaders() {
        // Position 8 with mask 0x0001; addLastRowData pairs with it using the same style,
        // unaligned.
        Format fmt = getBlueOnWhite(EHorzAlign.left);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        rule.addFilter(new PositionalFilter((short) 1,
                                            8,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addEvenRowData() {
        Format fmt = getPurpleOnWhite(EHorzAlign.none);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(fmt);
        // The indented flag here matches addEvenRowHeaders; addLastRowData sets it false
        // explicitly instead.
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short) 1,
                                            4,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addLastRowData() {
        Format fmt = getBlueOnWhite(EHorzAlign.none);
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(fmt);
        // Unlike the even-row data rule, this one requires a non-indented heading.
        rule.setIndentedHeading(false);
        rule.addFilter(new PositionalFilter((short) 1,
                                            8,
                                            0x000F, 0x0001));
        add(rule);
    }

    private void addFirstRowSubtotalHeaders() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(getBoldOnPurple(EHorzAlign.left));
        // 0x1FFE is 0x1FFF with bit 0x0001 cleared. The subtotal rules therefore exclude the
        // single bit that the row header and data rules above require.
        rule.addFilter(new PositionalFilter((short) 1,
                                            1,
                                            0x000F, 0x1FFE));
        add(rule);
    }

    private void addOddRowSubtotalHeaders() {
        Format fmt = makeBold(EFontSize.normal, EHorzAlign.left);
        // Only the bottom edge is marked defined; the overall border flag must also be true for
        // the edge flags to take part.
        fmt.setIsBorderDefined(true);
        fmt.setIsTopBorderDefined(false);
        fmt.setIsLeftBorderDefined(false);
        fmt.setIsBottomBorderDefined(true);
        fmt.setIsRightBorderDefined(false);
        // Raw border values; the even subtotal formats pass the same call except for the second
        // and seventh arguments.
        fmt.getBorder().set(0,0,0,5,0,1,1,1,62,1,false,false);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        rule.addFilter(new PositionalFilter((short) 1,
                                            2,
                                            0x000F, 0x1FFE));
        add(rule);
    }

    private void addEvenRowSubtotalHeaders() {
        // Built directly instead of through getPurpleOnWhite, so the border can be set on this
        // instance before it is attached.
        Format fmt = makeBold(EFontSize.normal, EFontColor.indigo, EBackgroundColor.automatic, EHorzAlign.left);
        fmt.setIsBorderDefined(true);
        // Unlike the odd variant, this one defines the top edge as well as the bottom.
        fmt.setIsTopBorderDefined(true);
        fmt.setIsLeftBorderDefined(false);
        fmt.setIsBottomBorderDefined(true);
        fmt.setIsRightBorderDefined(false);
        fmt.getBorder().set(0,1,0,5,0,1,62,1,62,1,false,false);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(true);
        rule.setData(fmt);
        rule.addFilter(new PositionalFilter((short) 1,
                                            4,
                                            0x000F, 0x1FFE));
        add(rule);
    }

    private void addFirstRowSubtotalData() {
        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        // Data counterpart of addFirstRowSubtotalHeaders, with the same big black on ice-blue
        // style but no alignment.
        rule.setData(getBoldOnPurple(EHorzAlign.none));
        rule.addFilter(new PositionalFilter((short) 1,
                                            1,
                                            0x000F, 0x1FFE));
        add(rule);
    }

    private void addOddRowSubtotalData() {
        // makeBold with no arguments, unlike the header variant, which passes normal size and left
        // alignment; the border setup is the same as the odd header's.
        Format fmt = makeBold();
        fmt.setIsBorderDefined(true);
        fmt.setIsTopBorderDefined(false);
        fmt.setIsLeftBorderDefined(false);
        fmt.setIsBottomBorderDefined(true);
        fmt.setIsRightBorderDefined(false);
        fmt.getBorder().set(0,0,0,5,0,1,1,1,62,1,false,false);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(fmt);
        rule.addFilter(new PositionalFilter((short) 1,
                                            2,
                                            0x000F, 0x1FFE));
        add(rule);
    }

    private void addEvenRowSubtotalData() {

        // Mirrors addEvenRowSubtotalHeaders on the data side, with alignment none in place of left
        // and the same top and bottom border setup.
        Format fmt = makeBold(EFontSize.normal, EFontColor.indigo, EBackgroundColor.automatic, EHorzAlign.none);
        fmt.setIsBorderDefined(true);
        fmt.setIsTopBorderDefined(true);

        fmt.setIsLeftBorderDefined(false);
        fmt.setIsBottomBorderDefined(true);
        fmt.setIsRightBorderDefined(false);
        fmt.getBorder().set(0,1,0,5,0,1,62,1,62,1,false,false);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(fmt);
        rule.addFilter(new PositionalFilter((short) 1,
                                            4,
                                            0x000F, 0x1FFE));
        add(rule);
    }

}
