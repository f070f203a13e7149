package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Declares no fields of its own; all state is reached through the superclass via add,
 * getPivotRange and the format helpers.
 */
public class Table4 extends AbstractAutoFormat {
   /**
    * The super call must come first, as Java requires, so the superclass is set up before any
    * helper calls getPivotRange() or add. Each helper adds exactly one rule, so reordering these
    * calls changes only the order in which add receives the rules.
    */
   public Table4(AutoFormat owner) {
      super(owner);
      addTopLeftRule();
      addFirstRowBlankLine();
      addColumnFieldTitles();
      addEmptyColumnHeader();
      addRowFieldTitles();
      addOddRowHeader();
      addEvenRowHeader();
      addOddRowTitle();
      addEvenRowTitle();
      addFirstRowHeader();
      addLastRowHeader();
      addEvenRowSubtotalHeader();
      addOddRowSubtotalHeader();
      addFirstRowSubtotalHeader();
      addEvenRowSubtotalData();
      addOddRowSubtotalData();
      addRowData();
      addColumnGrandTotalTitle();
      addColumnGrandTotalData();
      addRowGrandTotal();
      addOddColumnHeader();
      addColumnHeader();
      addLastColumnHeader();
      addColumnSubtotal();
      addColumnSubtotalData();
      addOddColumnData();
      addFirstRowSubtotalData();
      addRowGrandTotalData();
      addColumnData();
      addOnly1ColumnHeader();
   }


   /**
    * Uses the format from getBold() unchanged, with no border edits, unlike most helpers, which
    * build a fresh format.
    */
   private void addTopLeftRule(){
      Rule rule = Rule.createTopLeftRule(getPivotRange(), false);
      rule.setData(getBold());
      add(rule);
   }

   /**
    * White plain format with only a thin black right edge. The flag pair setNoData(true) and
    * setNoHeader(false) is the one the row-subtotal header rules use. The filter differs from
    * addFirstRowSubtotalHeader's (1, 1, 15, 8190) only in its last argument, 16384.
    */
   private void addFirstRowBlankLine() {
      Format fmt = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.white, EHorzAlign.normal);
      setRightBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setNoHeader(false);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 1, 15, 16384));
      add(rule);
   }

   /**
    * Clears the left, top, right and vertical-inside edges on a new bold format, so cells chosen
    * by createBlankColumnHeaderRule keep bold text without those borders.
    */
   private void addEmptyColumnHeader() {
      Format fmt = makeBold();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setTopBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setRightBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setVerticalInsideBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
      rule.setNoData(true);
      rule.setData(fmt);
      add(rule);
   }

   /**
    * Same border clearing as addEmptyColumnHeader except the vertical-inside edge. The positional
    * field-title rule gets first argument 2, where addRowFieldTitles passes 1.
    */
   private void addColumnFieldTitles() {
      Format fmt = makeBold();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setRightBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setTopBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short)2, 15); 
      rule.setData(fmt);
      add(rule);
   }

   /**
    * Same positional factory as addColumnFieldTitles with first argument 1, using getBold() with
    * no border changes.
    */
   private void addRowFieldTitles() {
      Rule rule = Rule.createPositionalFieldTitleRule(getPivotRange(), (short)1, 15);
      rule.setData(getBold());
      add(rule);
   }

   /**
    * Registered last by the constructor. Its filter (2, 0, 15, 1) is the only one in this class
    * with 0 as its second argument.
    */
   private void addOnly1ColumnHeader() {
      Format fmt = makeBold(EFontSize.normal, EHorzAlign.right);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 0, 15, 1));
      add(rule);
   }

   /**
    * Header side of the column grand total; addColumnGrandTotalData handles the data side. Like
    * every rule here created with the first createDataItemsRule flag set to true, it zeroes both
    * partial rows.
    */
   private void addColumnGrandTotalTitle() {
      Format fmt = makeBold(EFontSize.normal, EHorzAlign.right);
      setLeftBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setColumnGrandTotal(true);
      rule.setData(fmt);
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      add(rule);
   }

   /**
    * Has no positional filter, so the column-grand-total flag alone narrows the cells. Data rules
    * pair setNoData(false) with setNoHeader(true), the reverse of the header rules.
    */
   private void addColumnGrandTotalData() {
      Format fmt = makePlain(EFontSize.normal, EHorzAlign.right);
      setLeftBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setRightBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setColumnGrandTotal(true);
      rule.setData(fmt);
      add(rule);
   }
    
   /**
    * Ivory bold format with thin right and bottom edges. Its filter (1, 1, 15, 1) shares the
    * first, third and fourth arguments with the odd, even and last row header filters, which pass
    * 2, 4 and 8 as the second.
    */
   private void addFirstRowHeader() {
      Format fmt = makeBold(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
      setRightBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      rule.addFilter(new PositionalFilter((short)1, 1, 15, 1));
      add(rule);
   }

   /**
    * Bold counterpart of addEvenRowHeader. The two differ only in the bold font and in a second
    * filter argument of 2 instead of 4.
    */
   private void addOddRowHeader() {
      Format fmt = makeBold();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
      add(rule);
   }
   
   /**
    * Plain format with the left edge cleared, matched by second filter argument 4.
    */
   private void addEvenRowHeader() {
      Format fmt = makePlain();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
      add(rule);
   }

   /**
    * Same filter as addOddRowHeader, but the rule is created with the first flag true and with
    * partial rows zeroed, and it uses a plain rather than bold font.
    */
   private void addOddRowTitle() {
      Format fmt = makePlain();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      rule.addFilter(new PositionalFilter((short)1, 2, 15, 1));
      add(rule);
   }
   
   /**
    * Same format and filter as addEvenRowHeader. It differs only in the true first flag and the
    * zeroed partial rows.
    */
   private void addEvenRowTitle() {
      Format fmt = makePlain();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      rule.addFilter(new PositionalFilter((short)1, 4, 15, 1));
      add(rule);
   }

   /**
    * Same shape as addEvenRowHeader with a second filter argument of 8.
    */
   private void addLastRowHeader() {
      Format fmt = makePlain();
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 8, 15, 1));
      add(rule);
   }

   /**
    * Bold with thin top and bottom edges and cleared left and vertical-inside edges. The last
    * filter argument 8190 is shared by every subtotal rule in this class; the plain row and column
    * rules pass 1.
    */
   private void addOddRowSubtotalHeader() {
      Format fmt = makeBold();
      setTopBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setVerticalInsideBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setNoHeader(false);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 2, 15, 8190));
      add(rule);
   }

   /**
    * Clears all four edges it touches, matching the undecorated look of addEvenRowSubtotalData,
    * whose filter it shares.
    */
   private void addEvenRowSubtotalHeader() {
      Format fmt = makePlain();
      setTopBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setVerticalInsideBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setNoHeader(false);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 4, 15, 8190));
      add(rule);
   }

   /**
    * Bold italic on ivory with a thin left and thick bottom edge. The filter (1, 1, 15, 8190) is
    * also used by addFirstRowSubtotalData.
    */
   private void addFirstRowSubtotalHeader() {
      Format fmt = makeBoldItalic(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
      setLeftBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setNoHeader(false);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 1, 15, 8190));
      add(rule);
   }
   
   /**
    * Data side of addOddRowSubtotalHeader, with the same filter (1, 2, 15, 8190). Adds right
    * alignment and thin top and bottom edges.
    */
   private void addOddRowSubtotalData() {
      Format fmt = makeBold(EFontSize.normal, EHorzAlign.right);
      setTopBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 2, 15, 8190));
      add(rule);
   }

   /**
    * Data side of addEvenRowSubtotalHeader, with the same filter. Plain, right-aligned, with top
    * and bottom edges cleared.
    */
   private void addEvenRowSubtotalData() {
      Format fmt = makePlain(EFontSize.normal, EHorzAlign.right);
      setTopBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.none, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 4, 15, 8190));
      add(rule);
   }   

   /**
    * Plain, right-aligned, no border edits. The filter passes 15 as both its second and third
    * arguments.
    */
   private void addRowData() {
      Format fmt = makePlain(EFontSize.normal, EHorzAlign.right);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 15, 15, 1));
      add(rule);
   }

   /**
    * Same bold italic ivory font as addFirstRowSubtotalHeader but right-aligned, with a thin top
    * edge in place of the thin left edge.
    */
   private void addFirstRowSubtotalData() {
      Format fmt = makeBoldItalic(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.right);
      setTopBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)1, 1, 15, 8190));
      add(rule);
   }

   /**
    * Has no filter; setRowGrandTotal(true) with the header flag pair selects the cells. It is
    * paired with addRowGrandTotalData.
    */
   private void addRowGrandTotal() {
      Format fmt = makeBold(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.normal);
      setTopBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setNoHeader(false);
      rule.setRowGrandTotal(true);
      rule.setData(fmt);
      add(rule);
   }
   
   /**
    * Data side of the row grand total: right-aligned bold ivory with a thin top and thick bottom
    * edge, and cleared left and vertical-inside edges.
    */
   private void addRowGrandTotalData() {
      Format fmt = makeBold(EFontSize.normal, EFontColor.automatic, EBackgroundColor.ivory, EHorzAlign.right);
      setTopBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setLeftBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setVerticalInsideBorder(fmt, EBorderStyle.none, EBorderColor.black);
      setBottomBorder(fmt, EBorderStyle.thick, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setRowGrandTotal(true);
      rule.setData(fmt);
      add(rule);
   }
   
   /**
    * Light gray bold format. Its filter (2, 1, 2, 1) is shared with addOddColumnData, which
    * formats the matching data cells.
    */
   private void addOddColumnHeader() {
      Format fmt = makeBold(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.normal);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 1, 2, 1));
      add(rule);
   }

   /**
    * Plain bold header format, matched by filter (2, 15, 15, 1).
    */
   private void addColumnHeader() {
      Format fmt = makeBold();
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 15, 15, 1));
      add(rule);
   }

   /**
    * Right-aligned bold format with filter (2, 8, 15, 1).
    */
   private void addLastColumnHeader() {
      Format fmt = makeBold(EFontSize.normal, EHorzAlign.right);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 8, 15, 1));
      add(rule);
   }

   /**
    * Uses getBold() unchanged. Its filter (2, 15, 15, 8190) is also used by addColumnSubtotalData.
    */
   private void addColumnSubtotal() {
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(true);
      rule.setData(getBold());
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      rule.addFilter(new PositionalFilter((short)2, 15, 15, 8190));
      add(rule);
   }

   /**
    * Data side of addColumnSubtotal: same flag, zeroed partial rows and filter, but with the data
    * flag pair and a plain font.
    */
   private void addColumnSubtotalData() {
      Format fmt = makePlain(EFontSize.normal, EHorzAlign.normal);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), true, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.setPartialRow1(0);
      rule.setPartialRow2(0);
      rule.addFilter(new PositionalFilter((short)2, 15, 15, 8190));
      add(rule);
   }
   
   /**
    * Light gray, right-aligned, with thin left and right edges, matching the cells of
    * addOddColumnHeader.
    */
   private void addOddColumnData() {
      Format fmt = makePlain(EFontSize.normal, EFontColor.automatic, EBackgroundColor.lightGray, EHorzAlign.right);
      setLeftBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setRightBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 1, 2, 1));
      add(rule);
   }
   
   /**
    * Plain with thin left and right edges. Its filter (2, 1, 13, 1) differs from
    * addOddColumnData's only in the third argument, 13 instead of 2.
    */
   private void addColumnData() {
      Format fmt = makePlain();
      setLeftBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      setRightBorder(fmt, EBorderStyle.thin, EBorderColor.black);
      Rule rule = Rule.createDataItemsRule(getPivotRange(), false, false, false);
      rule.setNoData(false);
      rule.setNoHeader(true);
      rule.setData(fmt);
      rule.addFilter(new PositionalFilter((short)2, 1, 13, 1));
      add(rule);
   }
}
