/*
 * Builds a fixed pivot-table auto-format by creating a list of formatting rules in the constructor
 * and handing each one to the inherited add method. Every rule comes from a Rule factory applied
 * to getPivotRange(). Each rule is set to target header cells (setNoData(true)) or data cells
 * (setNoData(false) with setNoHeader(true)), may be narrowed by a PositionalFilter, and gets a
 * Format from the inherited make/get helpers. Many regions are styled by a header/data pair of
 * methods that share the same factory call and filter and differ only in those flags and in their
 * Format.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

/**
 * Auto-format whose rules use white bold text on dark gray for titles and column headers, white on
 * blue-gray for the first row level, gray text for even and last rows, and borders on subtotals
 * and the row grand total.
 */
public class Report8 extends AbstractAutoFormat
{
   // Create an instance of Report 8 on the specified AutoFormat
   public Report8( AutoFormat base)
   {
      // Java requires this superclass call first, so each rule helper below runs after the base
      // AutoFormat, the two flags and EBlankLines.firstRow have been passed up.
      super( base, true, false, EBlankLines.firstRow);

      // Each helper creates one rule and calls add once, so add receives the rules in exactly this
      // sequence; reordering these calls changes that sequence.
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
      addRowGrandTotalData();
      addLastColumnHeaders();
      addRowFieldDefaults();
      addRowFieldDefaultsIndented();
      addFirstRowHeaderTitle();
      addOddRowHeaders();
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

   // Create a dark gray (background); bold; white (font) Format.
   private Format makeWhiteOnDarkGray( EHorzAlign alignment)
   {
      // Only the alignment varies between callers; titles, the top-left corner, the blank and
      // regular column headers and the column grand total header all take their style from here.
      return makeBold( EFontSize.normal, EFontColor.white,
                       EBackgroundColor.darkGray, alignment);
   }

   private void addTopLeftRule()
   {
      // The corner uses the same white-on-dark-gray style as the field-title rules, with no
      // alignment override.
      Rule rule = Rule.createTopLeftRule( getPivotRange(), false);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      add( rule);
   }

   private void addDataAreaDefault()
   {
      // A rule over the whole pivot range that applies right alignment to data cells only, because
      // setNoHeader(true) leaves header cells out.
      Rule rule = Rule.createPivotRangeRule( getPivotRange());
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( getRightAligned());
      add( rule);
   }

   private void addRowFieldTitles()
   {
      // The first argument is (short) 1 here; addColumnFieldTitles makes the same call with 2, and
      // both rules use the same style.
      Rule rule = Rule.createPositionalFieldTitleRule(
         getPivotRange(), (short) 1, 15);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      add( rule);
   }

   private void addColumnFieldTitles()
   {
      Rule rule = Rule.createPositionalFieldTitleRule(
         getPivotRange(), (short) 2, 15);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      add( rule);
   }

   private void addBlankColumnHeader()
   {
      // Like the top-left corner, this rule passes false to its factory and uses the unaligned
      // white-on-dark-gray style.
      Rule rule = Rule.createBlankColumnHeaderRule( getPivotRange(), false);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      add( rule);
   }

   private void addEmptyColumnHeader()
   {
      // Header half of a pair with addEmptyColumnData: both call createEmptyAreaRule with (short)
      // 2, but this one targets headers and aligns them right.
      Format fmtData = makeWhiteOnDarkGray( EHorzAlign.right);
      Rule rule = Rule.createEmptyAreaRule( getPivotRange(), (short) 2);
      rule.setNoData( true);
      rule.setData( fmtData);
      add( rule);
   }

   private void addEmptyColumnData()
   {
      // A null font size passed to makePlain, with normal alignment, gives the empty area's data
      // cells a plain look instead of the header colors.
      Format fmtData = makePlain( null, EHorzAlign.normal);
      Rule rule = Rule.createEmptyAreaRule( getPivotRange(), (short) 2);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmtData);
      add( rule);
   }

   private void addRowGrandTotalHeader()
   {
      // addRowGrandTotalData builds the identical bold, left-aligned format with a dashed top
      // border and a thin bottom border, so header and data rows of the grand total look the same.
      Format fmt = makeBold( EFontSize.normal, EHorzAlign.left);
      setTopBorder( fmt, EBorderStyle.dashed, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.thin, EBorderColor.black);

      // The third factory argument is true here, unlike the column rules, and setRowGrandTotal
      // limits the rule to the row grand total.
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, true, false);
      rule.setNoData( true);
      rule.setRowGrandTotal( true);
      rule.setData( fmt);
      add( rule);
   }

   private void addRowGrandTotalData()
   {
      Format fmt = makeBold( EFontSize.normal, EHorzAlign.left);
      setTopBorder( fmt, EBorderStyle.dashed, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.thin, EBorderColor.black);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, true, false);
      // Same selection as addRowGrandTotalHeader, with the flags flipped so that only data cells
      // are styled.
      rule.setNoHeader( true);
      rule.setNoData( false);
      rule.setRowGrandTotal( true);
      rule.setData( fmt);
      add( rule);
   }

   private void addColumnGrandTotal()
   {
      // setColumnGrandTotal(true) limits this rule to the column grand total; with setNoData(true)
      // only its header is styled.
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setColumnGrandTotal( true);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      add( rule);
   }

   private void addColumnGrandTotalData()
   {
      // Data cells of the column grand total get a plain, normally aligned format, not the dark
      // header style.
      Format fmt = makePlain( null, EHorzAlign.normal);
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setColumnGrandTotal( true);
      rule.setData( fmt);
      add( rule);
   }

   private void addColumnHeaders()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.none));
      // The filter (2, 15, 15, 8191) differs from the one in addColumnSubtotalData only in its
      // last argument, 8191 here against 8190 there.
      rule.addFilter( new PositionalFilter( (short) 2, 15,
         15, 8191));
      add( rule);
   }

   private void addColumnData()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( getRightAligned());
      // addLastColumnHeaders uses the same filter (2, 8, 15, 1), so the data and header cells of
      // that selection are styled in a pair.
      rule.addFilter( new PositionalFilter( (short) 2,
         8, 15, 1));
      add( rule);
   }

   private void addColumnSubtotalData()
   {
      Format fmt = makePlain( null, EHorzAlign.normal);
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      // Plain, normally aligned data for the cells chosen by the 8190 variant of the column
      // filter.
      rule.addFilter( new PositionalFilter(
         (short) 2, 15, 15,
         8190));
      add( rule);
   }

   private void addLastColumnHeaders()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      // Unlike the other column headers, these are right aligned, which matches the right-aligned
      // data under them from addColumnData.
      rule.setData( makeWhiteOnDarkGray( EHorzAlign.right));
      rule.addFilter( new PositionalFilter( (short) 2,
         8, 15, 1));
      add( rule);
   }

   private void addRowFieldDefaults()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( getLeftAligned());
      // The filter (1, 15, 15, 24575) is shared with addRowFieldDefaultsIndented; the only
      // difference between the two rules is setIndentedHeading(true).
      rule.addFilter( new PositionalFilter(
         (short) 1, 15, 15,
         24575));
      add( rule);
   }

   private void addRowFieldDefaultsIndented()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      // A second copy of the row-field default is needed so that the same left alignment also
      // applies when headings are indented.
      rule.setIndentedHeading( true);
      rule.setNoData( true);
      rule.setData( getLeftAligned());
      rule.addFilter( new PositionalFilter(
         (short) 1, 15, 15,
         24575));
      add( rule);
   }

   private void addFirstRowHeaderTitle()
   {
      Format fmt = makeBold( EFontSize.normal, EFontColor.white,
                             EBackgroundColor.blueGray, EHorzAlign.left);

      // Of all the rules in this class, only this one passes true as the second factory argument.
      // Setting both partial columns to 0 then restricts it further.
      Rule rule = Rule.createDataItemsRule( getPivotRange(), true, true, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.setIndentedHeading( true);
      rule.setPartialCol1( 0);
      rule.setPartialCol2( 0);
      // The second filter argument steps through 1, 2, 4 and 8 across the first, odd, even and
      // last row rules, while the other arguments stay at (short) 1, 15 and 1.
      rule.addFilter( new PositionalFilter( (short) 1,
         1, 15, 1));
      add( rule);
   }

   private void addOddRowHeaders()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      // Odd-row headers use the inherited plain bold format; addOddRowData applies the same format
      // to the matching data cells.
      rule.setData( getBold());
      rule.setIndentedHeading( true);
      rule.addFilter( new PositionalFilter( (short) 1,
         2, 15, 1));
      add( rule);
   }

   private void addEvenRowHeaders()
   {
      // Even rows use bold gray text on an automatic background, which sets them apart from the
      // odd rows above them.
      Format fmt = makeBold( EFontSize.normal, EFontColor.gray,
                             EBackgroundColor.automatic, EHorzAlign.left);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.setIndentedHeading( true);
      rule.addFilter( new PositionalFilter( (short) 1,
         4, 15, 1));
      add( rule);
   }

   private void addLastRowHeaders()
   {
      // Last-row headers and data both use plain gray text (not bold); only the alignment differs,
      // left here and none in addLastRowData.
      Format fmt = makePlain( EFontSize.normal, EFontColor.gray,
                              EBackgroundColor.automatic, EHorzAlign.left);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter( (short) 1,
         8, 15, 1));
      add( rule);
   }

   private void addLastRowData()
   {
      // Same colors as addLastRowHeaders, with alignment none so that the data cells keep their
      // own alignment.
      Format fmt = makePlain( EFontSize.normal, EFontColor.gray,
                              EBackgroundColor.automatic, EHorzAlign.none);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter( (short) 1,
         8, 15, 1));
      add( rule);
   }

   private void addOddRowData()
   {
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      // This rule uses the same bold format and filter as addOddRowHeaders, but targets data
      // cells.
      rule.setData( getBold());
      rule.setIndentedHeading( true);
      rule.addFilter( new PositionalFilter( (short) 1,
         2, 15, 1));
      add( rule);
   }

   private void addEvenRowData()
   {
      // Gray bold with alignment none, the data counterpart of the left-aligned addEvenRowHeaders
      // format.
      Format fmt = makeBold( EFontSize.normal, EFontColor.gray,
                             EBackgroundColor.automatic, EHorzAlign.none);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      rule.setIndentedHeading( true);
      rule.addFilter( new PositionalFilter( (short) 1,
         4, 15, 1));
      add( rule);
   }

   private void addFirstRowSubtotalHeaders()
   {
      // The first row level's subtotal header reuses the white-on-blue-gray style of
      // addFirstRowHeaderTitle, selected through the 8190 variant of its filter.
      Format fmt = makeBold( EFontSize.normal, EFontColor.white,
                             EBackgroundColor.blueGray, EHorzAlign.left);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 1, 15,
         8190));
      add( rule);
   }

   private void addOddRowSubtotalHeaders()
   {
      // Thin black borders above and below set odd-row subtotals apart; addOddRowSubtotalData
      // applies the same borders to their data.
      Format fmt = makeBold( EFontSize.normal, EHorzAlign.left);
      setTopBorder( fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.thin, EBorderColor.black);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 2, 15,
         8190));
      add( rule);
   }

   private void addEvenRowSubtotalHeaders()
   {
      Format fmt = makeBold( EFontSize.normal, EFontColor.gray,
                             EBackgroundColor.automatic, EHorzAlign.left);
      setTopBorder( fmt, EBorderStyle.dashed, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.dashed, EBorderColor.black);

      // This rule and addEvenRowSubtotalData pass true as the third factory argument, unlike the
      // odd and first subtotal rules, and both use dashed borders.
      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, true, false);
      rule.setNoData( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 4, 15,
         8190));
      add( rule);
   }

   private void addFirstRowSubtotalData()
   {
      // Data counterpart of addFirstRowSubtotalHeaders, with alignment none instead of left.
      Format fmt = makeBold( EFontSize.normal, EFontColor.white,
                             EBackgroundColor.blueGray, EHorzAlign.none);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 1, 15,
         8190));
      add( rule);
   }

   private void addOddRowSubtotalData()
   {
      // The no-argument makeBold is used here, so the only styling added is the thin top and
      // bottom borders.
      Format fmt = makeBold();
      setTopBorder( fmt, EBorderStyle.thin, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.thin, EBorderColor.black);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 2, 15,
         8190));
      add( rule);
   }

   private void addEvenRowSubtotalData()
   {
      // The even-row subtotal data use the same format as their headers, left aligned and gray
      // with dashed borders, with the flags switched to data cells.
      Format fmt = makeBold( EFontSize.normal, EFontColor.gray,
                             EBackgroundColor.automatic, EHorzAlign.left);
      setTopBorder( fmt, EBorderStyle.dashed, EBorderColor.black);
      setBottomBorder( fmt, EBorderStyle.dashed, EBorderColor.black);

      Rule rule = Rule.createDataItemsRule( getPivotRange(), false, true, false);
      rule.setNoData( false);
      rule.setNoHeader( true);
      rule.setData( fmt);
      rule.addFilter( new PositionalFilter(
         (short) 1, 4, 15,
         8190));
      add( rule);
   }
}
