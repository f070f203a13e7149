/*
 * Builds another pivot-table autoformat by registering styling rules on AbstractAutoFormat through
 * the one-argument base constructor. Four private helpers wrap makeBold with fixed font and
 * background colors. Each add method uses one of them or an inherited format, creates a Rule over
 * getPivotRange(), sets its flags, attaches a PositionalFilter where cells are picked by position,
 * and passes the rule to add. The constructor calls these methods in a fixed sequence, which is
 * the order in which the rules are added.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Autoformat Table 2.
 */
public class Table2
    extends AbstractAutoFormat {

  /**
   * Table2 Constructor.
   *
   * @param format The AutoFormat to apply.
   */
  public Table2(AutoFormat format) {
    super(format);

    // The top-left and whole-range rules are added before the field-title, total and positional
    // rules, and the empty column header is added last; reordering these calls changes the
    // sequence in which add receives the rules.
    addTopLeftRule();
    addDataArea();
    addRowFieldTitles();
    addColumnFieldTitles();
    addRowGrandTotal();
    addColumnGrandTotal();
    addColumnGrandTotalTitle();
    addOnly1ColumnHeader();
    addFirstColumnHeader();
    addFirstColumnSubtotal();
    addOddEvenColumnHeader();
    addLastColumnHeader();
    addFirstRowHeaderTitle();
    addOddRowHeader();
    addEvenRowHeader();
    addLastRowHeader();
    addFirstRowSubtotalHeader();
    addFirstRowBlankLineHeader();
    addOddRowSubtotalHeader();
    addEmptyColumnHeader();

  } // end Table2

  /**
   * Bold, normal size, automatic font color on light gray; the caller chooses only the horizontal
   * alignment.
   */
  private Format makeBoldOnGray(EHorzAlign horzAlign) {
    return makeBold(EFontSize.normal, EFontColor.automatic,
                    EBackgroundColor.lightGray, horzAlign);
  }

  /**
   * Big white bold text on a blue-gray background; only addFirstRowSubtotalHeader uses it.
   */
  private Format makeWhiteOnBlue(EHorzAlign horzAlign) {
    return makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.blueGray,
                    horzAlign);
  }

  /**
   * Blue-gray font on light gray at a size the caller picks: normal for the row grand total, big
   * for the first row header title.
   */
  private Format makeBlueOnGray(EFontSize size, EHorzAlign horzAlign) {
    return makeBold(size, EFontColor.blueGray, EBackgroundColor.lightGray,
                    horzAlign);
  }

  /**
   * Indigo font on light gray; every caller passes normal size, with right alignment for the
   * column grand total title and the single column header, and no alignment for the first column
   * header and subtotal.
   */
  private Format makeDarkBlueOnGray(EFontSize size, EHorzAlign horzAlign) {
    return makeBold(size, EFontColor.indigo, EBackgroundColor.lightGray,
                    horzAlign);
  }

  private void addTopLeftRule() {
    // Add rule for top-left region.
    //
    Rule rule0 = Rule.createTopLeftRule(getPivotRange(), false);
    rule0.setData(getBold());
    add(rule0);
  }

  private void addDataArea() {
    // Add rule for data area.
    //
    Format f = getRightAligned();
    // A rule over the whole pivot range that styles data cells (noHeader true, noData false) right
    // aligned; the narrower rules added later carry their own formats.
    Rule rule1 = Rule.createPivotRangeRule(getPivotRange());
    rule1.setData(f);
    rule1.setNoHeader(true);
    rule1.setNoData(false);
    add(rule1);

  } // end addDataArea

  private void addRowFieldTitles() {
    // Add rule for row field titles.
    //
    Format f2 = makeBold();
    // Unlike Table10's row field title, which clears its right border, this one draws a thin black
    // top border.
    setTopBorder(f2, EBorderStyle.thin, EBorderColor.black);
    Rule rule2 = Rule.createPositionalFieldTitleRule(getPivotRange(),
        (short) 1, 15);
    rule2.setData(f2);
    add(rule2);

  } // end addRowFieldTitles

  private void addColumnFieldTitles() {
    // Add rule for column field titles.
    //
    Format f3 = makeBold();
    setTopBorder(f3, EBorderStyle.none, EBorderColor.black);
    setLeftBorder(f3, EBorderStyle.none, EBorderColor.black);
    Rule rule3 = Rule.createPositionalFieldTitleRule(getPivotRange(),
        (short) 2, 15);
    rule3.setData(f3);
    add(rule3);

  } // end addColumnFieldTitles

  private void addRowGrandTotal() {

    // Only the data form of the row grand total is registered (noData false), with a thick bottom
    // border; there is no matching header rule.
    Format f = makeBlueOnGray(EFontSize.normal, EHorzAlign.none);
    setBottomBorder(f, EBorderStyle.thick, EBorderColor.black);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setRowGrandTotal(true);
    rule.setData(f);
    add(rule);
  }

  private void addColumnGrandTotal() {
    // Add Rule for Column Grand Total items
    //
    Format f = getRightAlignedBold();
    Rule rule7 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule7.setNoData(true);
    rule7.setColumnGrandTotal(true);
    rule7.setData(f);
    add(rule7);
  }

  private void addColumnGrandTotalTitle() {

    Format f = makeDarkBlueOnGray(EFontSize.normal, EHorzAlign.right);
    // First flag true with both partial rows zeroed, as in addFirstColumnSubtotal and the first
    // three row header rules; addColumnGrandTotal above passes false and uses getRightAlignedBold
    // instead.
    Rule rule8 = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule8.setNoData(true);
    rule8.setColumnGrandTotal(true);
    rule8.setData(f);
    rule8.setPartialRow1(0);
    rule8.setPartialRow2(0);
    add(rule8);
  }

  private void addOnly1ColumnHeader() {

    // Add Rule for Only 1 Column Header
    //
    Format f = makeDarkBlueOnGray(EFontSize.normal, EHorzAlign.right);

    Rule rule9 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule9.setNoData(true);
    rule9.setData(f);
    // Column filters here all begin (2, n, 15, ...): this one is (0, 1), first column header (1,
    // 1), first column subtotal (1, 8190), odd/even header (6, 8191), last column header (8,
    // 8191), counting the second and fourth values.
    rule9.addFilter(new PositionalFilter((short) 2, 0,
                                         15, 1));
    add(rule9);
  }

  private void addFirstColumnHeader() {
    // Add Rule for First Column Header
    //
    Format f = makeDarkBlueOnGray(EFontSize.normal, EHorzAlign.none);

    Rule rule9 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule9.setNoData(true);
    rule9.setData(f);
    rule9.addFilter(new PositionalFilter((short) 2, 1,
                                         15, 1));
    add(rule9);
  }

  private void addFirstColumnSubtotal() {

    // Add Rule for First Column Subtotal
    //
    Format f = makeDarkBlueOnGray(EFontSize.normal, EHorzAlign.none);
    Rule rule10 = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule10.setNoData(true);
    rule10.setData(f);
    rule10.setPartialRow1(0);
    rule10.setPartialRow2(0);
    rule10.addFilter(new PositionalFilter((short) 2, 1,
                                          15, 8190));

    add(rule10);
  }

  private void addEmptyColumnHeader() {
    // Add Rule for Empty Column Header
    //
    Format f26 = makeBold();
    setTopBorder(f26, EBorderStyle.none, EBorderColor.black);
    setLeftBorder(f26, EBorderStyle.none, EBorderColor.black);
    setVerticalInsideBorder(f26, EBorderStyle.none, EBorderColor.black);
    setRightBorder(f26, EBorderStyle.none, EBorderColor.black);

    // Added last by the constructor; top, left, vertical inside and right borders are all set to
    // none on a bold format, whereas Table10 uses a plain one.
    Rule rule11 = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
    rule11.setNoData(true);
    rule11.setData(f26);
    add(rule11);
  } // end addEmptyColumnHeader

  private void addOddEvenColumnHeader() {
    // Add Rule for Odd Even Column Header
    //
    Format f11a = getBold();
    Rule rule11a = Rule.createDataItemsRule(getPivotRange(), false, false,
                                            false);
    rule11a.setNoData(true);
    rule11a.setData(f11a);
    rule11a.addFilter(new PositionalFilter((short) 2, 6,
                                           15, 8191));

    add(rule11a);
  } // end addOddEvenColumnHeader

  private void addLastColumnHeader() {
    // Add Rule for Last Column Header
    //
    Format f12 = getRightAligned();
    Rule rule12 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule12.setNoData(true);
    rule12.setData(f12);
    rule12.addFilter(new PositionalFilter((short) 2, 8,
                                          15, 8191));
    add(rule12);
  } // end addLastColumnHeader

  private void addFirstRowHeaderTitle() {
    // Add Row Header rules
    //
    // First Row Header
    //
    Format f = makeBlueOnGray(EFontSize.big, EHorzAlign.none);
    setBottomBorder(f, EBorderStyle.thick, EBorderColor.black);

    Rule rule13 = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule13.setNoData(true);
    rule13.setData(f);
    rule13.setPartialRow1(0);
    rule13.setPartialRow2(0);
    // Row header filters are (1, 1, 15, 1), (1, 2, 15, 1), (1, 4, 15, 1) and (1, 8, 15, 1),
    // varying only the second value; the first three also set the first flag and zero the partial
    // rows, while the last row header does neither and clears its left border.
    rule13.addFilter(new PositionalFilter((short) 1, 1,
                                          15, 1));
    add(rule13);
  }

  private void addOddRowHeader() {

    // Add Rule for Odd Row Header
    //
    Rule rule14 = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule14.setNoData(true);
    rule14.setData(getBold());
    rule14.setPartialRow1(0);
    rule14.setPartialRow2(0);
    rule14.addFilter(new PositionalFilter((short) 1, 2,
                                          15, 1));
    add(rule14);
  } // end addOddRowHeader

  private void addEvenRowHeader() {
    // Add Rule For Even Row Header
    //
    Rule rule15 = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule15.setNoData(true);
    rule15.setData(getPlain());
    rule15.setPartialRow1(0);
    rule15.setPartialRow2(0);
    rule15.addFilter(new PositionalFilter((short) 1, 4,
                                          15, 1));

    add(rule15);

  } // end addEvenRowHeader

  private void addLastRowHeader() {
    // Add Rule for Last Row Header
    //

    Format f = makePlain(EFontSize.normal, EHorzAlign.right);
    setLeftBorder(f, EBorderStyle.none, EBorderColor.black);

    Rule rule16 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule16.setNoData(true);
    rule16.setData(f);
    rule16.addFilter(new PositionalFilter((short) 1, 8,
                                          15, 1));

    add(rule16);

  } // end addLastRowHeader

  private void addFirstRowSubtotalHeader() {
    // Add First Row Subtotal Rules
    //
    Format f = makeWhiteOnBlue(EHorzAlign.none);
    setBottomBorder(f, EBorderStyle.thick, EBorderColor.black);

    Rule rule17 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    // noData and noHeader are both false here, as in the blank-line and odd row subtotal rules
    // after it, while the row header rules set only noData true.
    rule17.setNoData(false);
    rule17.setNoHeader(false);
    rule17.setData(f);
    rule17.addFilter(new PositionalFilter((short) 1, 1,
                                          15, 8190));
    add(rule17);
  } // end addFirstRowSubtotalHeader

  private void addFirstRowBlankLineHeader() {
    // Add Rule for First Row Blank-Line Header
    Format f = makePlain();
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(false);
    rule.setData(f);
    // Same selector and second value as addFirstRowSubtotalHeader but a last value of 16384, with
    // a plain format and no border changes.
    rule.addFilter(new PositionalFilter((short) 1, 1,
                                        15, 16384));
    add(rule);
  }

  private void addOddRowSubtotalHeader() {
    // Add Rules for Odd Row Subtotal Header
    //
    Format f18 = makeBoldOnGray(EHorzAlign.none);

    Rule rule18 = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule18.setNoData(false);
    rule18.setNoHeader(false);
    rule18.setData(f18);
    // Same last value, 8190, as the first-row subtotal header but second value 2, styled bold on
    // light gray with no border changes.
    rule18.addFilter(new PositionalFilter((short) 1, 2,
                                          15, 8190));

    add(rule18);
  } // end addOddRowSubtotalHeader

} // end Table2
