/*
 * Builds a pivot-table auto format as a fixed list of Rule objects handed to the
 * AbstractAutoFormat base. The constructor passes fixed options to the base constructor and then
 * calls each private helper once, in a set order. Each helper builds a Format, creates a Rule over
 * getPivotRange(), sets flags and positional filters on it, and appends it with add. One bold
 * white-on-black Format is built once in a field and shared by seven of those rules.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report10 extends AbstractAutoFormat {

    /**
     * Java runs this initializer after super(...) returns and before the constructor body, so
     * makeBold sees a built base. The same instance goes to the top-left, both field-title, blank
     * column header, row grand total data, column grand total and column header rules.
     */
    private final Format m_boldWhiteTextOnBlack = makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.none);


    public Report10(final AutoFormat autoformat) {

        // Everything after this line relies on the base being set up, since each helper reads
        // getPivotRange() and calls add.
        super(autoformat, true, true, EBlankLines.all);

        // Rules are appended in exactly this call order. Several helpers come in pairs that share
        // filter arguments, so reordering or dropping one changes which cells are styled.
        addLeftBorder();
        addTopLeftRule();
        addRowFieldTitles();
        addColumnFieldTitles();
        addBlankColumnHeader();
        addRowGrandTotal();
        addRowGrandTotalData();
        addColumnGrandTotal();
        addEmptyColumnHeader();
        addColumnHeaders();
        addLastColumnHeaders();
        addRowFieldDefaults();
        addRowFieldDefaultsIndented();
        addFirstRowField();
        addOddRowField();
        addOddRowFieldTitle();
        addEvenRowField();
        addLastRowField();
        addLastRowData();
        addFirstRowSubtotal();
        addOddRowSubtotal();
        addEvenRowSubtotal();
        addColumnData();
        addColumnSubtotalData();

    }



    private void addLeftBorder() {

        // add left border for data area
        final Format data = new Format(getPivotRange());

        // The border is set on the Format before the Format is attached to the rule below.
        setLeftBorder(data, EBorderStyle.thin, EBorderColor.darkYellow);

        Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(data);
        // The left border applies only to cells this positional filter selects. Its arguments
        // match the row-field default rules except for the second one, 1 here and 15 there.
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 24575));           // partial row area

        this.add(rule);
    }



    private void addTopLeftRule() {

        final Rule rule = Rule.createTopLeftRule(getPivotRange(), false);

        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addRowFieldTitles() {

        final Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short)1, 15);

        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addColumnFieldTitles() {

        final Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short)2, 15);

        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addBlankColumnHeader() {

        final Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);

        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addEmptyColumnHeader() {

        // BIG; COLOR=WHITE; BACKGROUND=BLACK; ALIGN=HORZALIGNRIGHT;
        final Format data = makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);

        // Unlike the other header rules, this one targets the empty area through its own factory,
        // with a bold format that is right-aligned instead of unaligned.
        final Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short)2);

        rule.setNoData(true);
        rule.setData(data);
        this.add(rule);
    }



    private void addRowGrandTotal() {

        // BIG; COLOR=WHITE; BACKGROUND=BLACK; ALIGN=HORZALIGNLEFT
        final Format data = makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.left);

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        // This rule and addRowGrandTotalData both flag the row grand total. This one sets noData
        // to true and uses a left-aligned format. The other uses a different createDataItemsRule
        // flag, sets noHeader and takes the shared format.
        rule.setRowGrandTotal(true);
        rule.setData(data);
        this.add(rule);
    }



    private void addRowGrandTotalData() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);

        rule.setNoHeader(true);
        rule.setNoData(false);
        rule.setRowGrandTotal(true);
        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addColumnGrandTotal() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setColumnGrandTotal(true);
        rule.setData(m_boldWhiteTextOnBlack);
        this.add(rule);
    }



    private void addColumnHeaders() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(m_boldWhiteTextOnBlack);
        // These filter arguments differ from addColumnSubtotalData only in the last value, 8191
        // here and 8190 there.
        rule.addFilter(new PositionalFilter((short)2, 15, 15, 8191));        // partial column area

        this.add(rule);
    }



    private void addLastColumnHeaders() {

        // COLOR=WHITE; BACKGROUND=BLACK; ALIGN=HORZALIGNRIGHT
        final Format data = makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right);

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(data);
        // This matches the filter in addColumnData, so the header rule and the data rule cover the
        // same positions and differ only in noData, noHeader and format.
        rule.addFilter(new PositionalFilter((short)2, 8, 15, 1));
        this.add(rule);
    }



    private void addColumnData() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(getRightAligned());
        rule.addFilter(new PositionalFilter((short)2, 8, 15, 1));
        this.add(rule);
    }



    private void addColumnSubtotalData() {

        // A null font size is passed, unlike every other make call in this class.
        final Format data = makePlain(null, EHorzAlign.normal);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(data);
        rule.addFilter(new PositionalFilter((short)2, 15, 15, 8190));        // partial column area
        this.add(rule);
    }



    private void addRowFieldDefaults() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(getLeftAligned());
        // This is the same rule as addRowFieldDefaultsIndented except that rule also sets
        // indentedHeading. The two together give non-indented and indented headings the same
        // left-aligned format.
        rule.addFilter(new PositionalFilter((short)1, 15, 15, 24575));        // partial row area
        this.add(rule);
    }



    private void addRowFieldDefaultsIndented() {

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setIndentedHeading(true);
        rule.setNoData(true);
        rule.setData(getLeftAligned());
        rule.addFilter(new PositionalFilter((short)1, 15, 15, 24575));
        this.add(rule);
    }



    private void addFirstRowField() {

        // GIGANTIC; STYLE=BOLD
        final Format data = makeBold(EFontSize.gigantic);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        // This filter matches addFirstRowSubtotal, which applies the same gigantic bold format
        // with noHeader set, so headings and values at this position look alike.
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 1));
        this.add(rule);
    }



    private void addOddRowField() {

        // BOTTOM=HAIR DARKYELLOW
        final Format data = makePlain();

        setBottomBorder(data, EBorderStyle.hair, EBorderColor.darkYellow);

        // This rule and addOddRowFieldTitle pass true for the first two factory flags, unlike the
        // other data-item rules here, and use the same filter.
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);

        rule.setNoData(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        // Odd row fields set partialCol1 to 1, while addOddRowFieldTitle sets both partial columns
        // to 0 and takes the dark-yellow fill. The two rules split one filter position by
        // partial-column settings.
        rule.setPartialCol1(1);
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
        this.add(rule);
    }



    private void addOddRowFieldTitle() {

        // COLOR=WHITE; BACKGROUND=DARKYELLOW; ALIGN=HORZALIGNLEFT
        final Format data = makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.darkYellow, EHorzAlign.left);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);

        rule.setNoData(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        rule.setPartialCol1(0);
        rule.setPartialCol2(0);
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
        this.add(rule);
    }



    private void addEvenRowField() {

        // TOP=HAIR; BOTTOM=MEDIUM; STYLE=BOLD
        final Format data = makeBold();

        setTopBorder(data, EBorderStyle.hair, EBorderColor.darkYellow);
        // The top border is hair-weight dark yellow and the bottom is medium black.
        // addEvenRowSubtotal repeats only the medium bottom border for the data cells.
        setBottomBorder(data, EBorderStyle.medium, EBorderColor.black);

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        // This filter matches addEvenRowSubtotal, pairing heading and value rules at the same
        // position.
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
        this.add(rule);
    }



    private void addLastRowField() {

        // COLOR=DARKYELLOW
        final Format data = makePlain(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.automatic, EHorzAlign.left);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(true);
        rule.setData(data);
        // This filter matches addLastRowData. Both use the dark-yellow font, but this heading rule
        // is left-aligned and has no right border.
        rule.addFilter(new PositionalFilter((short)1, 8, 15, 1));
        this.add(rule);
    }



    private void addLastRowData() {

        // COLOR=DARKYELLOW
        final Format data = makePlain(EFontSize.normal, EFontColor.darkYellow, EBackgroundColor.automatic, EHorzAlign.none);

        // Only the data cells of this position get a right border, which the heading rule in
        // addLastRowField lacks.
        setRightBorder(data, EBorderStyle.hair, EBorderColor.black);

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(data);
        rule.addFilter(new PositionalFilter((short)1, 8, 15, 1));
        this.add(rule);
    }



    private void addFirstRowSubtotal() {

        // GIGANTIC; STYLE=BOLD
        final Format data = makeBold(EFontSize.gigantic);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        // Data-side twin of addFirstRowField: noData is false and noHeader is true, with the same
        // filter and font.
        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short)1, 1, 15, 1));
        this.add(rule);
    }



    private void addOddRowSubtotal() {

        // COLOR=WHITE; BACKGROUND=DARKYELLOW
        final Format data = makeBold(EFontSize.normal, EFontColor.white, EBackgroundColor.darkYellow, EHorzAlign.none);
        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
        this.add(rule);
    }



    private void addEvenRowSubtotal() {

        // BOTTOM=MEDIUM; STYLE=BOLD
        final Format data = makeBold();

        // Matches addEvenRowField's bottom border but adds no top border.
        setBottomBorder(data, EBorderStyle.medium, EBorderColor.black);

        final Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);

        rule.setNoData(false);
        rule.setNoHeader(true);
        rule.setData(data);
        rule.setIndentedHeading(true);
        rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
        this.add(rule);
    }
}
