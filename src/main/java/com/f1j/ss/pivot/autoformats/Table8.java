/*
 * Builds a pivot-table auto format by registering 27 formatting rules on the base class, one per
 * private builder called from the constructor. Each builder makes a Format with inherited helpers
 * for weight, font size, colour, background, alignment, rotation and borders. It wraps that Format
 * in a Rule bound to getPivotRange(), narrows the rule with flags, partial row or column bounds or
 * a PositionalFilter, and passes it to add. Most regions come as pairs sharing the same filter
 * arguments. One is a header rule with setNoData(true); the other is a data rule with
 * setNoData(false) and setNoHeader(true). Dark red is the main border colour.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.paint.AlignFormat;
import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Table8 AutoFormat implementation
 * 
 */
public class Table8 extends AbstractAutoFormat
{
  /**
   * Constructor
   * 
   * @param autoFormat the auto format this implementation belongs to
   */
  public Table8(AutoFormat autoFormat)
  {
    // Java requires super first; it also matters here because the builders below rely on the
    // inherited getPivotRange() and add, and EBlankLines.none is handed over before any rule
    // exists.
    super(autoFormat, EBlankLines.none);
    // add Rules
    addRowFieldTitles();
    // This call sequence, not the order of the definitions below, fixes the order in which add
    // receives the rules. The first-column data rule and the single and empty column header rules
    // come last.
    addColumnFieldTitles();
    addRowGrandTotal();
    addRowGrandTotalData();
    addColumnGrandTotal();
    addColumnGrandTotalTitle();
    addColumnGrandTotalData();
    addFirstRowSubtotalHeader();
    addFirstRowSubtotalTitle();
    addFirstRowSubtotalData();
    addOddRowSubtotalHeader();
    addOddRowSubtotalData();
    addEmptyColumnArea();
    addFirstColumnHeader();
    addFirstColumnHeaderTitle();
    addFirstColumnSubtotal();
    addFirstColumnSubtotalTitle();
    addFirstColumnSubtotalData();
    addOddColumnHeader();
    addOddColumnData();
    addEvenColumnHeader();
    addEvenColumnData();
    addLastColumnHeader();
    addLastColumnData();
    addFirstColumnData();
    addOnly1ColumnHeader();
    addEmptyColumnHeader();
  }

  // rule definitions
  private void addRowFieldTitles()
  {
    // Row field titles get bold dark-red left-aligned text on the automatic background, framed by
    // thin dark-red top and left borders.
    Format format = makeBold(EFontSize.normal, EFontColor.darkRed, EBackgroundColor.automatic, EHorzAlign.left);
    setTopBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    // The short argument 1 here versus 2 in addColumnFieldTitles is the only difference in how the
    // two title rules are selected; both pass 15.
    Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 1, 15);
    rule.setData(format);
    add(rule);
  }

  private void addColumnFieldTitles()
  {
    // Top and left borders are set explicitly to none rather than left unset, so column titles
    // carry no frame.
    Format format = makePlain();
    setTopBorder(format, EBorderStyle.none, EBorderColor.black);
    setLeftBorder(format, EBorderStyle.none, EBorderColor.black);
    Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short) 2, 15);
    rule.setData(format);
    add(rule);
  }

  private void addRowGrandTotal()
  {
    // The large bold font and thick dark-red top border set the row grand total apart from the
    // rows above it.
    Format format = makeBold(EFontSize.big, EFontColor.black, EBackgroundColor.automatic, EHorzAlign.none);
    setTopBorder(format, EBorderStyle.thick, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setBottomBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    // This is the header half of the row grand total pair; addRowGrandTotalData builds the data
    // half with the same font and top and bottom borders but no left border.
    rule.setNoData(true);
    rule.setRowGrandTotal(true);
    rule.setData(format);
    add(rule);
  }

  private void addRowGrandTotalData()
  {
    Format format = makeBold(EFontSize.big, EFontColor.black, EBackgroundColor.automatic, EHorzAlign.none);
    setTopBorder(format, EBorderStyle.thick, EBorderColor.darkRed);
    setBottomBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    // Unlike the header rule, this data rule also sets noHeader, which is the flag every data rule
    // in this class adds.
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setRowGrandTotal(true);
    rule.setData(format);
    add(rule);
  }

  private void addColumnGrandTotal()
  {
    // The column grand total is plain and left aligned, boxed only by thin dark-red left and right
    // borders; its data rule below uses an identical format.
    Format format = makePlain(EFontSize.normal, EHorzAlign.left);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setRightBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setColumnGrandTotal(true);
    rule.setData(format);
    add(rule);
  }

  private void addColumnGrandTotalTitle()
  {
    // Huge bold text rotated counterclockwise, boxed on all four sides, is used for the column
    // grand total title.
    Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
    setTopBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setBottomBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setRightBorder(format, EBorderStyle.thin, EBorderColor.darkRed);

    // The first two flags are true here, and partial rows 1 and 2 are both set to 0, which sets
    // this title rule apart from the plain grand total rule above.
    Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);
    rule.setNoData(true);
    rule.setColumnGrandTotal(true);
    rule.setData(format);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    add(rule);
  }

  private void addColumnGrandTotalData()
  {
    Format format = makePlain(EFontSize.normal, EHorzAlign.left);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setRightBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setColumnGrandTotal(true);
    rule.setData(format);
    add(rule);
  }

  private void addEmptyColumnHeader()
  {
    // Every border, including the vertical inside border, is set to none; the colour argument is
    // dark red but has no visible border to apply to.
    Format format = makePlain();
    setTopBorder(format, EBorderStyle.none, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.none, EBorderColor.darkRed);
    setRightBorder(format, EBorderStyle.none, EBorderColor.darkRed);
    setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.darkRed);
    // createBlankColumnHeaderRule is the only call to this factory in the class; this rule is the
    // last one added.
    Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
    rule.setNoData(true);
    rule.setData(format);
    add(rule);
  }

  private void addEmptyColumnArea()
  {
    // The empty column area reuses the huge rotated bold look of the column titles, with thin top,
    // left and right borders and no bottom border.
    Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
    setTopBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setRightBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
    rule.setNoData(true);
    rule.setData(format);
    add(rule);
  }

  private void addOnly1ColumnHeader()
  {
    // Same rotated title font as the first column header, but with a black left border instead of
    // dark red.
    Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.black);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    // The filter differs from the first-column rules only in its second argument, 0 instead of 1.
    rule.addFilter(new PositionalFilter((short) 2, 0, 15, 1));
    add(rule);
  }

  private void addFirstColumnHeader()
  {
    // The first column header adds a thin dark-red top and left border to the huge rotated bold
    // text.
    Format format = makeBold(EFontSize.huge, EFontColor.black, EBackgroundColor.automatic, EHorzAlign.left,
        AlignFormat.eOrientationCounterClockwise);
    setTopBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 1));
    add(rule);
  }

  private void addFirstColumnHeaderTitle()
  {
    // The title variant is dark yellow and has no borders.
    Format format = makeBold(EFontSize.huge, EFontColor.darkYellow, EBackgroundColor.automatic, EHorzAlign.left,
        AlignFormat.eOrientationCounterClockwise);

    // Only the first flag is true here, and partial columns 1 and 2 are both 0; the subtotal
    // titles use partial rows or columns in the same way.
    Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.setPartialCol1(0);
    rule.setPartialCol2(0);
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 1));
    add(rule);
  }

  private void addFirstColumnData()
  {
    // The plain data format keeps the thin dark-red left border so the first column's line runs
    // from header down through its data.
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 1));
    add(rule);
  }

  private void addFirstColumnSubtotal()
  {
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    // The last filter argument 8190 distinguishes the subtotal rules from the header and data
    // rules for the same column, which pass 1.
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 8190));
    add(rule);
  }

  private void addFirstColumnSubtotalTitle()
  {
    Format format = makeBold(EFontSize.huge, EHorzAlign.left, AlignFormat.eOrientationCounterClockwise);

    // As in addColumnGrandTotalTitle, both leading flags are true and partial rows 1 and 2 are
    // zero.
    Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.setPartialRow1(0);
    rule.setPartialRow2(0);
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 8190));
    add(rule);
  }

  private void addFirstColumnSubtotalData()
  {
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.thin, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 1, 15, 8190));
    add(rule);
  }

  private void addOddColumnHeader()
  {
    // Odd columns use a dashed dark-red left border, and even columns below use a hair border; the
    // filter's second argument is 2 for odd and 4 for even.
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.dashed, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 2, 15, 1));
    add(rule);
  }

  private void addOddColumnData()
  {
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.dashed, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 2, 15, 1));
    add(rule);
  }

  private void addEvenColumnHeader()
  {
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.hair, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 4, 15, 1));
    add(rule);
  }

  private void addEvenColumnData()
  {
    Format format = makePlain();
    setLeftBorder(format, EBorderStyle.hair, EBorderColor.darkRed);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 4, 15, 1));
    add(rule);
  }

  private void addLastColumnHeader()
  {
    // The last column header is bold and centred with no borders; its filter passes 8191 as the
    // last argument, while the paired data rule passes 1.
    Format format = makeBold(EFontSize.normal, EHorzAlign.center);
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 2, 8, 15, 8191));
    add(rule);
  }

  private void addLastColumnData()
  {
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    // getCentered() comes from the base class instead of a locally built Format.
    rule.setData(getCentered());
    rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
    add(rule);
  }

  private void addFirstRowSubtotalHeader()
  {
    // Row subtotals switch the filter's first argument to 1 and use a light gray background; the
    // vertical inside border is cleared so the shaded band reads as one block.
    Format format = makeBold(EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none);
    setVerticalInsideBorder(format, EBorderStyle.none, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setNoHeader(false);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
    add(rule);
  }

  private void addFirstRowSubtotalTitle()
  {
    Format format = makeBold(EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none);
    setTopBorder(format, EBorderStyle.none, EBorderColor.darkRed);
    setLeftBorder(format, EBorderStyle.none, EBorderColor.darkRed);

    // Both leading flags are true and partial columns 1 and 2 are zero, mirroring the column
    // subtotal title but on the column axis.
    Rule rule = Rule.createDataItemsRule(getPivotRange(), true, true, false);
    rule.setNoData(true);
    rule.setNoHeader(false);
    rule.setData(format);
    rule.setPartialCol1(0);
    rule.setPartialCol2(0);
    rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
    add(rule);
  }

  private void addFirstRowSubtotalData()
  {
    Format format = makeBold(EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none);
    // The data half keeps the same light gray bold format and drops the left border.
    setLeftBorder(format, EBorderStyle.none, EBorderColor.darkRed);

    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(format);
    rule.addFilter(new PositionalFilter((short) 1, 1, 15, 8190));
    add(rule);
  }

  private void addOddRowSubtotalHeader()
  {
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(true);
    rule.setNoHeader(false);
    // The odd row subtotal pair uses the base-class getBold() format and shares the filter (1, 2,
    // 15, 8190) with addOddRowSubtotalData.
    rule.setData(getBold());
    rule.addFilter(new PositionalFilter((short) 1, 2, 15, 8190));
    add(rule);
  }

  private void addOddRowSubtotalData()
  {
    Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
    rule.setNoData(false);
    rule.setNoHeader(true);
    rule.setData(getBold());
    rule.addFilter(new PositionalFilter((short) 1, 2, 15, 8190));
    add(rule);
  }
}
