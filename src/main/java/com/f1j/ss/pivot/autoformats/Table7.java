/*
 * Builds one fixed pivot-table auto format as a list of rules, each pairing a Format with a
 * description of which cells it covers. The constructor calls one private builder per region. Each
 * builder gets a Format from the inherited makeBold, makePlain, getBold or getCentered helpers and
 * adjusts its borders with the static AbstractAutoFormat setters. It then creates a Rule against
 * getPivotRange(), narrows it with flags or a PositionalFilter, and passes it to add. Many
 * builders come in pairs: a setNoData(true) header rule and a setNoData(false), setNoHeader(true)
 * twin for the data beside it.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Table7 extends AbstractAutoFormat {

  /**
   * Every PositionalFilter here passes this as its third argument, as do two of the three
   * field-title rules, so changing it moves all of them together.
   */
  private static final int sCompactIndex = 15;

  public Table7( AutoFormat iParent ) {
    // The superclass constructor runs before any builder, and every builder calls the inherited
    // getPivotRange() and format helpers.
    super( iParent, EBlankLines.firstRow );
    // The builders run in this fixed order, which is the order in which add receives the rules;
    // the two header builders at the end come after all the column rules.
    addTopLeftRule();
    addRowFieldTitles();
    addFirstRowFieldTitle();
    addColumnFieldTitles();
    addRowGrandTotal();
    addRowGrandTotalData();
    addColumnGrandTotal();
    addColumnGrandTotalData();
    addFirstRowHeader();
    addFirstRowSubtotalHeader();
    addFirstRowSubtotalData();
    addOddRowHeader();
    addOddRowSubtotalHeader();
    addOddRowSubtotalData();
    addLastRowHeader();
    addEmptyColumnArea();
    addEmptyColumnData();
    addLastColumnHeader();
    addLastColumnData();
    addEvenColumnHeader();
    addEvenColumnSubtotalHeader();
    addEvenColumnData();
    addOddColumnHeader();
    addOddColumnSubtotalHeader();
    addOddColumnData();
    addFirstColumnHeader();
    addFirstColumnSubtotal();
    addFirstColumnSubtotalData();
    addFirstColumnData();
    addOnly1ColumnHeader();
    addEmptyColumnHeader();
  }

  /**
   * Uses the getBold() result as is, with no border changes, for the top-left rule.
   */
  private void addTopLeftRule() {
    Rule rule = Rule.createTopLeftRule( getPivotRange(), false );
    rule.setData( getBold() );
    add( rule );
  }

  /**
   * White bold left-aligned text on black, with the right border removed. addFirstRowFieldTitle
   * uses the same first argument but passes 1 in place of sCompactIndex and sets a thick left
   * border instead.
   */
  private void addRowFieldTitles() {
    Format data = makeBold( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.left );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 1, sCompactIndex );
    rule.setData( data );
    add( rule );
  }

  /**
   * Plain format whose only change is a thick black left border; it differs from the rule above
   * only in its last argument, 1.
   */
  private void addFirstRowFieldTitle() {
    Format data = makePlain();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.thick, EBorderColor.black );
    Rule rule = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 1, 1 );
    rule.setData( data );
    add( rule );
  }

  /**
   * Same title rule as addRowFieldTitles but with first argument 2, giving bold text on the
   * default background with the top and left borders cleared.
   */
  private void addColumnFieldTitles() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 2, sCompactIndex );
    rule.setData( data );
    add( rule );
  }

  /**
   * Header side of the row grand total: grey bold text with medium top, left and bottom borders.
   */
  private void addRowGrandTotal() {
    Format data = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setBottomBorder( data, EBorderStyle.medium, EBorderColor.black );
    // Every data-items rule in this class passes the same three false flags, so what tells the
    // rules apart is set afterwards.
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setRowGrandTotal( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Data twin of addRowGrandTotal with the same font, fill, and top and bottom borders but no left
   * border, so only the header rule sets that edge.
   */
  private void addRowGrandTotalData() {
    Format data = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setBottomBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setRowGrandTotal( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Column grand total header: bold and centered, top border cleared, with medium left and right
   * borders enclosing the column.
   */
  private void addColumnGrandTotal() {
    Format data = makeBold( EFontSize.normal, EHorzAlign.center );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setColumnGrandTotal( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Keeps the header's medium side borders but uses a plain font with EFontSize.none, where the
   * header uses bold with EFontSize.normal.
   */
  private void addColumnGrandTotalData() {
    Format data = makePlain( EFontSize.none, EHorzAlign.center );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setColumnGrandTotal( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Registered last by the constructor. Clears the top, left, right and inside vertical borders on
   * the blank column header from createBlankColumnHeaderRule.
   */
  private void addEmptyColumnHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createBlankColumnHeaderRule( getPivotRange(), false );
    rule.setNoData( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Fills the empty area (argument 2 to createEmptyAreaRule) with the same white-on-black bold
   * style as the field titles, boxed by medium left and right borders.
   */
  private void addEmptyColumnArea() {
    Format data = makeBold( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.left );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createEmptyAreaRule( getPivotRange(), (short) 2 );
    rule.setNoData( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * Data twin of addEmptyColumnArea with the same factory and argument, using centered plain text
   * and identical side borders.
   */
  private void addEmptyColumnData() {
    Format data = makePlain( EFontSize.none, EHorzAlign.center );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createEmptyAreaRule( getPivotRange(), (short) 2 );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    add( rule );
  }

  /**
   * The only filter whose second argument is 0. The format is white bold centered text on black
   * with the top and left borders cleared.
   */
  private void addOnly1ColumnHeader() {
    Format data = makeBold( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.center );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 0, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * Column filters all start with 2 and sCompactIndex. The second argument groups them: 1 in the
   * First methods, 2 in Odd, 4 in Even and 8 in Last. The last argument is 1 or 0x1ffe, or 0x1fff
   * in addLastColumnHeader. In groups 1, 2 and 4 the header and data builders share one filter.
   */
  private void addFirstColumnHeader() {
    Format data = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 1, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * Plain twin of addFirstColumnHeader with the same filter and medium left border but no grey
   * fill.
   */
  private void addFirstColumnData() {
    Format data = makePlain();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 1, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * Same group as addFirstColumnHeader but with last filter argument 0x1ffe instead of 1, and bold
   * text without the grey fill.
   */
  private void addFirstColumnSubtotal() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 1, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Data twin of addFirstColumnSubtotal, sharing the filter 2, 1, sCompactIndex, 0x1ffe and the
   * medium left border.
   */
  private void addFirstColumnSubtotalData() {
    Format data = makePlain();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 1, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Group 2 columns get a medium left border on both header and data, while the group's subtotal
   * header below clears that border.
   */
  private void addOddColumnHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 2, sCompactIndex, 1 ) );
    add( rule );
  }

  private void addOddColumnSubtotalHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 2, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Data cells in group 2 are built with makeBold, so they are bold like their header.
   */
  private void addOddColumnData() {
    Format data = makeBold();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 2, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * The group 4 header clears only the top border and leaves the left border as makeBold produced
   * it; addEvenColumnData clears the left border explicitly.
   */
  private void addEvenColumnHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 4, sCompactIndex, 1 ) );
    add( rule );
  }

  private void addEvenColumnSubtotalHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 4, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  private void addEvenColumnData() {
    Format data = makeBold();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 4, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * The group 8 header is white on black and centered, with the left border cleared. Its filter
   * ends in 0x1fff, whereas addLastColumnData ends in 1.
   */
  private void addLastColumnHeader() {
    Format data = makeBold( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.center );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 2, 8, sCompactIndex, 0x1fff ) );
    add( rule );
  }

  /**
   * Centered data from getCentered() with no border changes, using filter 2, 8, sCompactIndex, 1.
   */
  private void addLastColumnData() {
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( getCentered() );
    rule.addFilter( new PositionalFilter( (short) 2, 8, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * Row filters start with 1 instead of 2 and use groups 1, 2 and 8, again ending in 1 for plain
   * rows and 0x1ffe for subtotal rows. This header is bold with a medium left border.
   */
  private void addFirstRowHeader() {
    Format data = makeBold();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setNoHeader( false );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 1, 1, sCompactIndex, 1 ) );
    add( rule );
  }

  /**
   * Grey bold subtotal header in group 1, with the top and inside vertical borders cleared and a
   * medium left border.
   */
  private void addFirstRowSubtotalHeader() {
    Format data = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.medium, EBorderColor.black );
    AbstractAutoFormat.setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setNoHeader( false );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 1, 1, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Data twin of the group 1 subtotal header with the same fill and cleared top and inside
   * vertical borders, but no left border.
   */
  private void addFirstRowSubtotalData() {
    Format data = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.none );
    AbstractAutoFormat.setTopBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 1, 1, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Group 2 rows use getBold() unchanged for the header, the subtotal header and the subtotal
   * data; no data rule is added for the plain group 2 rows.
   */
  private void addOddRowHeader() {
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setNoHeader( false );
    rule.setData( getBold() );
    rule.addFilter( new PositionalFilter( (short) 1, 2, sCompactIndex, 1 ) );
    add( rule );
  }

  private void addOddRowSubtotalHeader() {
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setNoHeader( false );
    rule.setData( getBold() );
    rule.addFilter( new PositionalFilter( (short) 1, 2, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  private void addOddRowSubtotalData() {
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( false );
    rule.setNoHeader( true );
    rule.setData( getBold() );
    rule.addFilter( new PositionalFilter( (short) 1, 2, sCompactIndex, 0x1ffe ) );
    add( rule );
  }

  /**
   * Plain group 8 row header with the left and right borders cleared; no data twin is added for
   * it.
   */
  private void addLastRowHeader() {
    Format data = makePlain();
    AbstractAutoFormat.setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
    AbstractAutoFormat.setRightBorder( data, EBorderStyle.none, EBorderColor.black );
    Rule rule = Rule.createDataItemsRule( getPivotRange(), false, false, false );
    rule.setNoData( true );
    rule.setNoHeader( false );
    rule.setData( data );
    rule.addFilter( new PositionalFilter( (short) 1, 8, sCompactIndex, 1 ) );
    add( rule );
  }

}
