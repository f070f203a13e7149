/*
 * Builds another pivot-table auto-format from the same pieces: the constructor calls one private
 * helper per rule, and each helper creates a Rule from a factory bound to getPivotRange(). The
 * helper then sets the header/data flags, grand-total flags, partial-row limits and an optional
 * PositionalFilter, attaches a Format and passes the rule to add. Formats come either from
 * inherited presets such as getBold, getCentered and getPlain, or from getWhiteOnBlack, a local
 * shortcut for bold white text on black. There is no shared Format field, and the superclass
 * receives only the AutoFormat.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Table1 extends AbstractAutoFormat
{
	/**
	 * Rules reach add in the order of these calls, not in the order the helpers are declared. For
	 * example, addEmptyColumnHeader and addEmptyColumnHeaderBorder are declared near the top but
	 * run last.
	 */
	public Table1( AutoFormat autoFormat )
	{
		super( autoFormat );
		addTopLeftRule();
		addRowFieldTitles();
		addColumnFieldTitles();
		addRowGrandTotal();
		addRowGrandTotalData();
		addColumnGrandTotal();
		addColumnGrandTotalTitle();
		addColumnGrandTotalData();
		addFirstRowHeader();
		addOddRowHeader();
		addEvenRowHeader();
		addLastRowHeader();
		addFirstRowSubtotalHeader();
		addFirstRowBlankLine();
		addOddRowSubtotalHeader();
		addEvenRowSubtotalHeader();
		addFirstRowSubtotalData();
		addOddRowSubtotalData();
		addEmptyColumnArea();
		addOnly1ColumnHeader();
		addFirstColumnHeader();
		addDefaultColumnSubtotal();
		addFirstColumnSubtotal();
		addOddEvenColumnHeader();
		addLastColumnHeader();
		addLastColumnData();
		addEmptyColumnHeader();
		addEmptyColumnHeaderBorder();
	}

	/**
	 * Callers choose only the size and alignment, while bold, white text and a black background
	 * are fixed. With EFontSize.big and EHorzAlign.none, the arguments match Report9's shared
	 * field.
	 */
	private Format getWhiteOnBlack( EFontSize size, EHorzAlign align )
	{
		return makeBold( size, EFontColor.white, EBackgroundColor.black, align );
	}

	private void addTopLeftRule()
	{
		Rule r = Rule.createTopLeftRule( getPivotRange(), false );
		r.setData( getBold() );
		add( r );
	}

	private void addRowFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 1, 15 );
		r.setData( getLeftAlignedBold() );
		add( r );
	}

	private void addColumnFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 2, 15 );
		r.setData( getBold() );
		add( r );
	}

	private void addRowGrandTotal()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setRowGrandTotal( true );
		r.setData( getBold() );
		add( r );
	}

	private void addRowGrandTotalData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setRowGrandTotal( true );
		r.setData( getBold() );
		add( r );
	}

	private void addColumnGrandTotal()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setColumnGrandTotal( true );
		r.setData( getCenteredBold() );
		add( r );
	}

	/**
	 * The factory's first argument is true and partial rows are limited to 0 through 0, which sets
	 * this rule apart from addColumnGrandTotal. That rule uses the same grand-total flag with no
	 * partial limits and getCenteredBold.
	 */
	private void addColumnGrandTotalTitle()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.center );
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, false, false );
		r.setNoData( true );
		r.setColumnGrandTotal( true );
		r.setData( f );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		add( r );
	}
	
	/**
	 * This is the data counterpart of the two column grand-total header rules above (noData false,
	 * noHeader true), and it uses getCentered rather than a bold format.
	 */
	private void addColumnGrandTotalData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setColumnGrandTotal( true );
		r.setData( getCentered() );
		add( r );
	}

	private void addEmptyColumnHeader()
	{
		Format eh = getBold();
		Rule r = Rule.createBlankColumnHeaderRule( getPivotRange(), false );
		r.setNoData( true );
		r.setData( eh );
		add( r );
	}

	/**
	 * Builds on the blank-header rule from addEmptyColumnHeader by passing true to the factory and
	 * adding a thick white left border to a bold normal-size format.
	 */
	private void addEmptyColumnHeaderBorder()
	{
		Format f = makeBold( EFontSize.normal );
		setLeftBorder( f, EBorderStyle.thick, EBorderColor.white );
		Rule r = Rule.createBlankColumnHeaderRule( getPivotRange(), true );
		r.setNoData( true );
		r.setData( f );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		r.setPartialRow1( -1 );
		r.setPartialRow2( -1 );
		add( r );
	}

	private void addEmptyColumnArea()
	{
		Format f = getWhiteOnBlack( EFontSize.small, EHorzAlign.center );
		Rule r = Rule.createEmptyAreaRule( getPivotRange(), (short) 2 );
		r.setNoData( true );
		r.setData( f );
		add( r );
	}

	/**
	 * This is the only filter in the document whose second argument is 0. It shares the small
	 * centered white-on-black format with addEmptyColumnArea.
	 */
	private void addOnly1ColumnHeader()
	{
		Format f = getWhiteOnBlack( EFontSize.small, EHorzAlign.center );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 2, 0, 15, 1 ) );
		add( r );
	}

	private void addFirstColumnHeader()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.none );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 2, 1, 15, 1 ) );
		add( r );
	}

	/**
	 * The filter has the same last three arguments as addFirstColumnSubtotal (15, 15, 8190), and
	 * the second argument is 15 here versus 1 there.
	 */
	private void addDefaultColumnSubtotal()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( getBold() );
		r.addFilter( new PositionalFilter( (short) 2, 15, 15, 8190 ) );
		add( r );
	}

	private void addFirstColumnSubtotal()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.none );
		// The factory's first argument is true and partial rows are limited to 0 through 0. This
		// matches the pattern of addColumnGrandTotalTitle and the row-header helpers.
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, false, false );
		r.setNoData( true );
		r.setData( f );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		r.addFilter( new PositionalFilter( (short) 2, 1, 15, 8190 ) );
		add( r );
	}

	private void addOddEvenColumnHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( getBold() );
		// The second filter argument is 6, which addLastColumnHeader changes to 8 while keeping
		// the rest of the arguments.
		r.addFilter( new PositionalFilter( (short) 2, 6, 15, 8191 ) );
		add( r );
	}

	private void addLastColumnHeader()
	{
		Format f = makeBold( EFontSize.small, EHorzAlign.center );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 2, 8, 15, 8191 ) );
		add( r );
	}

	/**
	 * The second argument (8) matches addLastColumnHeader, but the last argument is 1 rather than
	 * 8191. Its data side uses getCentered.
	 */
	private void addLastColumnData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( getCentered() );
		r.addFilter( new PositionalFilter( (short) 2, 8, 15, 1 ) );
		add( r );
	}

	/**
	 * The first, odd and even row-header helpers differ in the filter's second argument (1, 2, 4)
	 * and in their Format. Each passes true to the factory with partial rows 0 through 0, while
	 * addLastRowHeader (8) does neither.
	 */
	private void addFirstRowHeader()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.none );
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, false, false );
		r.setNoData( true );
		r.setData( f );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 1 ) );
		add( r );
	}

	private void addOddRowHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, false, false );
		r.setNoData( true );
		r.setData( getBold() );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		r.addFilter( new PositionalFilter( (short) 1, 2, 15, 1 ) );
		add( r );
	}

	private void addEvenRowHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, false, false );
		r.setNoData( true );
		r.setData( getPlain() );
		r.setPartialRow1( 0 );
		r.setPartialRow2( 0 );
		r.addFilter( new PositionalFilter( (short) 1, 4, 15, 1 ) );
		add( r );
	}

	private void addLastRowHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( getPlain() );
		r.addFilter( new PositionalFilter( (short) 1, 8, 15, 1 ) );
		add( r );
	}

	/**
	 * The top, left and vertical-inside borders are set to EBorderStyle.none with the colors
	 * shown. Its data counterpart, addFirstRowSubtotalData, uses the same filter (1, 1, 15, 8190).
	 */
	private void addFirstRowSubtotalHeader()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.none );
		setTopBorder( f, EBorderStyle.none, EBorderColor.black );
		setLeftBorder( f, EBorderStyle.none, EBorderColor.black );
		setVerticalInsideBorder( f, EBorderStyle.none, EBorderColor.red );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setNoHeader( false );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 8190 ) );
		add( r );
	}

	/**
	 * This is the only filter in the document whose last argument is 16384, and its plain format
	 * has its left and vertical-inside borders set to none.
	 */
	private void addFirstRowBlankLine()
	{
		Format nf = makePlain();
		setLeftBorder( nf, EBorderStyle.none, EBorderColor.black );
		setVerticalInsideBorder( nf, EBorderStyle.none, EBorderColor.red );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setNoHeader( false );
		r.setData( nf );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 16384 ) );
		add( r );
	}


	/**
	 * Compared with addFirstRowSubtotalHeader, this rule flips the flags to noData false and
	 * noHeader true, uses white as the vertical-inside border color, and also sets the right
	 * border to none.
	 */
	private void addFirstRowSubtotalData()
	{
		Format f = getWhiteOnBlack( EFontSize.normal, EHorzAlign.none );
		setTopBorder( f, EBorderStyle.none, EBorderColor.black );
		setLeftBorder( f, EBorderStyle.none, EBorderColor.black );
		setVerticalInsideBorder( f, EBorderStyle.none, EBorderColor.white );
		setRightBorder( f, EBorderStyle.none, EBorderColor.black );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 8190 ) );
		add( r );
	}

	/**
	 * Both odd-row subtotal helpers use filter (1, 2, 15, 8190) and getBold. This one covers
	 * header cells, and addOddRowSubtotalData covers data cells.
	 */
	private void addOddRowSubtotalHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setNoHeader( false );
		r.setData( getBold() );
		r.addFilter( new PositionalFilter( (short) 1, 2, 15, 8190 ) );
		add( r );
	}

	private void addOddRowSubtotalData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( getBold() );
		r.addFilter( new PositionalFilter( (short) 1, 2, 15, 8190 ) );
		add( r );
	}

	/**
	 * Registers a header-side rule with plain formatting for filter (1, 4, 15, 8190). No helper in
	 * this class adds a data-side rule for that filter.
	 */
	private void addEvenRowSubtotalHeader()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setNoHeader( false );
		r.setData( getPlain() );
		r.addFilter( new PositionalFilter( (short) 1, 4, 15, 8190 ) );
		add( r );
	}

}
