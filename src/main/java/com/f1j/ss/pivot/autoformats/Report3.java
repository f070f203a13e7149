/*
 * Builds a pivot-table auto format as a fixed set of styling rules, all assembled in the
 * constructor. The constructor hands its settings to AbstractAutoFormat and then calls one private
 * helper per rule. Each helper makes a Format through the inherited makeBold or makePlain
 * factories, sometimes adds a bottom border, creates a Rule over getPivotRange(), adjusts its
 * flags and optional PositionalFilter, attaches the format with setData, and registers the rule
 * with add. The class declares no fields of its own.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * The Report3 class contains an automatic format that can be applied to
 * pivot tables.
 */
public class Report3 extends AbstractAutoFormat {

   public Report3(AutoFormat autoFormat) {
      // The superclass must be initialised first, because every helper below reads getPivotRange()
      // and calls add on it.
      super(autoFormat, true, true, EBlankLines.firstRow);
      addTopLeftRule();
      addRowFieldTitles();
      addColumnFieldTitles();
      addEmptyColumnArea();
      addRowGrandTotal();
      addRowGrandTotalData();
      addColumnGrandTotal();
      addEmptyColumnHeader();
      addColumnHeaders();
      addLastColumnHeaders();
      addFirstRowField();
      addFirstRowFieldTitle();
      addOddRowField();
      addEvenRowField();
      addEvenRowFieldTitle();
      addFirstRowSubtotal();
      addOddRowSubtotal();
      addEvenRowSubtotal();
   }

   /**
    * Shared big, bold, white-on-black style with no horizontal alignment, used by the rules that
    * need no border.
    */
   private Format makeBoldWhiteOnBlack() {
      return makeBold(EFontSize.big, EFontColor.white, EBackgroundColor.black,
            EHorzAlign.none);
   }

   private void addTopLeftRule() {
      Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
      rule.setData(makeBoldWhiteOnBlack());
      add(rule);
   }

   /**
    * Builds the same style as makeBoldWhiteOnBlack, then adds a thick black bottom border; the
    * rule differs from addColumnFieldTitles only in its short argument, 1 here.
    */
   private void addRowFieldTitles() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.black, EHorzAlign.none);
      setBottomBorder(data, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(),
            (short) 1, 15);
      rule.setData(data);
      add(rule);
   }

   /**
    * Same format as addRowFieldTitles; only the short argument to createPositionalFieldTitleRule
    * changes, 2 instead of 1.
    */
   private void addColumnFieldTitles() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.black, EHorzAlign.none);
      setBottomBorder(data, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(),
            (short) 2, 15);
      rule.setData(data);
      add(rule);
   }

   private void addEmptyColumnArea() {
      Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
      rule.setData(makeBoldWhiteOnBlack());
      add(rule);
   }

   /**
    * Right-aligned variant of the white-on-black style with a thick bottom border, restricted by
    * setNoData(true).
    */
   private void addEmptyColumnHeader() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.black, EHorzAlign.right);
      setBottomBorder(data, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
      rule.setNoData(true);
      rule.setData(data);
      add(rule);
   }

   /**
    * Dark gray background and left alignment; setNoData(true) limits this row grand total rule,
    * and addRowGrandTotalData covers the other side.
    */
   private void addRowGrandTotal() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.darkGray, EHorzAlign.left);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
      rule.setNoData(true);
      rule.setRowGrandTotal(true);
      rule.setData(data);
      add(rule);
   }

   /**
    * Same format and factory arguments as addRowGrandTotal, but the flags are flipped:
    * setNoHeader(true) with setNoData(false).
    */
   private void addRowGrandTotalData() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.darkGray, EHorzAlign.left);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, true, false);
      rule.setNoHeader(true);
      rule.setNoData(false);
      rule.setRowGrandTotal(true);
      rule.setData(data);
      add(rule);
   }

   /**
    * Column grand total counterpart of addRowGrandTotal, with the shared white-on-black style and
    * setNoData(true).
    */
   private void addColumnGrandTotal() {
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setColumnGrandTotal(true);
      rule.setData(makeBoldWhiteOnBlack());
      add(rule);
   }

   /**
    * White-on-black rule narrowed by a PositionalFilter whose first argument is 2, the same value
    * used by the column field titles.
    */
   private void addColumnHeaders() {
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(makeBoldWhiteOnBlack());
      rule.addFilter(new PositionalFilter((short) 2, 15, 15, 0x1FFF));
      add(rule);
   }

   /**
    * Right-aligned white-on-black rule; its filter differs from addColumnHeaders in the second and
    * fourth arguments (8 and 1 instead of 15 and 0x1FFF).
    */
   private void addLastColumnHeaders() {
      Format data = makeBold(EFontSize.big, EFontColor.white,
            EBackgroundColor.black, EHorzAlign.right);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(data);
      rule.addFilter(new PositionalFilter((short) 2, 8, 15, 1));
      add(rule);
   }

   /**
    * Plain format with a thin black bottom border, paired with addFirstRowFieldTitle and
    * addFirstRowSubtotal through the same filter (1, 1, 15, 1).
    */
   private void addFirstRowField() {
      Format data = makePlain();
      setBottomBorder(data, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
      add(rule);
   }

   /**
    * Passes true as the second createDataItemsRule argument and sets both partial columns to 0,
    * giving a normal-size white-on-dark-gray style.
    */
   private void addFirstRowFieldTitle() {
      Format data = makeBold(EFontSize.normal, EFontColor.white,
            EBackgroundColor.darkGray, EHorzAlign.none);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setPartialCol1(0);
      rule.setPartialCol2(0);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
      add(rule);
   }

   /**
    * Bold with no border; shares its filter (1, 2, 15, 1) with addOddRowSubtotal.
    */
   private void addOddRowField() {
      Format data = makeBold();
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
      add(rule);
   }

   /**
    * Bold with a thin black bottom border; the filter (1, 4, 15, 1) also appears in
    * addEvenRowFieldTitle and addEvenRowSubtotal.
    */
   private void addEvenRowField() {
      Format data = makeBold();
      setBottomBorder(data, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
      add(rule);
   }

   /**
    * Light gray counterpart of addFirstRowFieldTitle, with automatic font color and the (1, 4, 15,
    * 1) filter.
    */
   private void addEvenRowFieldTitle() {
      Format data = makeBold(EFontSize.normal, EFontColor.automatic,
            EBackgroundColor.lightGray, EHorzAlign.none);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setPartialCol1(0);
      rule.setPartialCol2(0);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
      add(rule);
   }

   /**
    * Subtotal rules invert the field flags: setNoData(false) with setNoHeader(true); this one is
    * normal-size white on dark gray with a thin bottom border.
    */
   private void addFirstRowSubtotal() {
      Format data = makeBold(EFontSize.normal, EFontColor.white,
            EBackgroundColor.darkGray, EHorzAlign.none);
      setBottomBorder(data, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 1, 15, 1));
      add(rule);
   }

   /**
    * Plain bold subtotal style with the same filter as addOddRowField.
    */
   private void addOddRowSubtotal() {
      Format data = makeBold();
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 2, 15, 1));
      add(rule);
   }

   /**
    * Normal-size bold with a thin black bottom border, using the (1, 4, 15, 1) filter.
    */
   private void addEvenRowSubtotal() {
      Format data = makeBold(EFontSize.normal);
      setBottomBorder(data, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(data);
      rule.setIndentedHeading(true);
      rule.addFilter(new PositionalFilter((short) 1, 4, 15, 1));
      add(rule);
   }
}
