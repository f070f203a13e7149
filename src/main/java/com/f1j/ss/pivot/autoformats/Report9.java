/*
 * Builds a pivot-table auto-format by creating a series of Rule objects and passing each to the
 * inherited add method. Each private helper gets a Rule from a Rule factory bound to
 * getPivotRange(), sets header, data, grand-total or indented-heading flags, attaches a Format and
 * sometimes a PositionalFilter, and then registers the rule. Most title and header rules share one
 * bold white-on-black Format held in a field, and the remaining helpers build their own. The
 * superclass also receives two true flags and EBlankLines.firstRow, which Table1 leaves out.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Report9 extends AbstractAutoFormat
{
	/**
	 * The helper calls work only because Java runs field initializers after super returns and
	 * before the rest of the constructor body, so m_boldWhiteTextOnBlack is already set when
	 * addTopLeftRule reads it. The order of these calls is the order in which add receives the
	 * rules, so place any new rule on purpose rather than at the end by habit.
	 */
	public Report9( AutoFormat autoFormat )
	{
		super( autoFormat, true, true, EBlankLines.firstRow );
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
		addFirstRowField();
		addOddRowField();
		addEvenRowField();
		addEvenRowFieldTitle();
		addLastRowField();
		addFirstRowSubtotal();
		addOddRowSubtotal();
		addEvenRowSubtotal();
		addColumnData();
		addColumnSubtotalData();

	}

	/**
	 * One Format instance is passed to the top-left, both field-title, blank-header, both
	 * row-grand-total, column-grand-total and column-header rules. A helper that needs a variant,
	 * such as addEmptyColumnHeader with right alignment, calls makeBold itself instead of using
	 * this field.
	 */
	private final Format m_boldWhiteTextOnBlack = 
		makeBold( EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.none );

	private void addTopLeftRule()
	{
		Rule r = Rule.createTopLeftRule( getPivotRange(), false );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addRowFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule( getPivotRange(), (short)1, 15 );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addColumnFieldTitles()
	{
		Rule r = Rule.createPositionalFieldTitleRule( getPivotRange(), (short) 2, 15 );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addBlankColumnHeader()
	{
		Rule r = Rule.createBlankColumnHeaderRule( getPivotRange(), false );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addEmptyColumnHeader()
	{
		// Uses the same size and colors as the shared field, but EHorzAlign.right instead of none,
		// so it needs a separate Format.
		Format f = makeBold( EFontSize.big, EFontColor.white, EBackgroundColor.black, EHorzAlign.right );
		Rule r = Rule.createEmptyAreaRule( getPivotRange(), (short) 2 );
		r.setNoData( true );
		r.setData( f );
		add( r );
	}

	private void addRowGrandTotal()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setRowGrandTotal( true );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	/**
	 * Differs from addRowGrandTotal in the factory's third argument (true) and in its flags,
	 * noHeader true and noData false. It covers the opposite header/data setting for the same row
	 * grand total with the same Format.
	 */
	private void addRowGrandTotalData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, true, false );
		r.setNoHeader( true );
		r.setNoData( false );
		r.setRowGrandTotal( true );
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addColumnGrandTotal()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setColumnGrandTotal( true ); 
		r.setData( m_boldWhiteTextOnBlack );
		add( r );
	}

	private void addColumnHeaders()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( m_boldWhiteTextOnBlack );
		// The filter arguments differ from addLastColumnHeaders in the second (15 versus 8) and
		// last (8191 versus 1) values. Changing either one moves which column items take this bold
		// big format.
		r.addFilter( new PositionalFilter( (short) 2, 15, 15, 8191 ) );
		add( r );
	}

	private void addLastColumnHeaders()
	{
		// Uses normal font size rather than the shared field's big size, with right alignment.
		Format f = makeBold( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.right );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 2, 8, 15, 1 ) );
		add( r );
	}

	/**
	 * The filter is the same as the one in addLastColumnHeaders, but the flags are reversed
	 * (noData false, noHeader true). The result is a header rule and a data rule for the same
	 * positional filter, and the data side gets getRightAligned().
	 */
	private void addColumnData()
	{
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( getRightAligned() );
		r.addFilter( new PositionalFilter( (short) 2, 8, 15, 1 ) );
		add( r );
	}

	private void addColumnSubtotalData()
	{
		// Passes null where the other makePlain and makeBold calls pass an EFontSize.
		Format f = makePlain( null, EHorzAlign.normal );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( f );
		// The filter matches addColumnHeaders except for the last argument, 8190 instead of 8191.
		r.addFilter( new PositionalFilter( (short) 2, 15, 15, 8190 ) );
		add( r );
	}

	/**
	 * The four row-field helpers differ in the filter's second argument (1 here, then 2, 4 and 8)
	 * and in their Format. The subtotal helpers further down reuse 1, 2 and 4 with noData false
	 * and noHeader true.
	 */
	private void addFirstRowField()
	{
		Format f = makeBold( EFontSize.big, EFontColor.white, EBackgroundColor.gray, EHorzAlign.normal );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 1 ) );
		add( r );
	}

	private void addOddRowField()
	{
		Format f = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.normal );
		// A thick black left border is added to the light-gray bold format.
		setLeftBorder( f, EBorderStyle.thick, EBorderColor.black );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 2, 15, 1 ) );
		add( r );
	}

	/**
	 * The format stays plain but gets thin black top and bottom borders and a thick gray40 left
	 * border.
	 */
	private void addEvenRowField()
	{
		Format f = makePlain();
		setTopBorder( f, EBorderStyle.thin, EBorderColor.black );
		setLeftBorder( f, EBorderStyle.thick, EBorderColor.gray40 );
		setBottomBorder( f, EBorderStyle.thin, EBorderColor.black );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 4, 15, 1 ) );
		add( r );
	}

	/**
	 * Targets the same filter as addEvenRowField, so two rules cover filter (1, 4, 15, 1) on the
	 * header side. This one differs by passing true, true to the factory, limiting partial columns
	 * to 0 through 0, and using plain white-on-black text.
	 */
	private void addEvenRowFieldTitle()
	{
		Format f = makePlain( EFontSize.normal, EFontColor.white, EBackgroundColor.black, EHorzAlign.normal );
		Rule r = Rule.createDataItemsRule( getPivotRange(), true, true, false );
		r.setNoData( true );
		r.setData( f );
		r.setPartialCol1( 0 );
		r.setPartialCol2( 0 );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 4, 15, 1 ) );
		add( r );
	}

	/**
	 * This is the only row-field helper that does not set indentedHeading, and its Format comes
	 * from makeItalic().
	 */
	private void addLastRowField()
	{
		Format f = makeItalic();
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( true );
		r.setData( f );
		r.addFilter( new PositionalFilter( (short) 1, 8, 15, 1 ) );
		add( r );
	}

	/**
	 * Uses the same size, colors and alignment as addFirstRowField, with the flags reversed to
	 * cover data cells under filter (1, 1, 15, 1).
	 */
	private void addFirstRowSubtotal()
	{
		Format f = makeBold( EFontSize.big, EFontColor.white, EBackgroundColor.gray, EHorzAlign.normal );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 1, 15, 1 ) );
		add( r );
	}

	private void addOddRowSubtotal()
	{
		Format f = makeBold( EFontSize.normal, EFontColor.black, EBackgroundColor.lightGray, EHorzAlign.normal );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 2, 15, 1 ) );
		add( r );
	}

	/**
	 * Unlike addEvenRowField, which sets a left border, this rule puts thin black borders on the
	 * top, bottom and right sides.
	 */
	private void addEvenRowSubtotal()
	{
		Format f = makePlain( EFontSize.normal );
		setTopBorder( f, EBorderStyle.thin, EBorderColor.black );
		setBottomBorder( f, EBorderStyle.thin, EBorderColor.black );
		setRightBorder( f, EBorderStyle.thin, EBorderColor.black );
		Rule r = Rule.createDataItemsRule( getPivotRange(), false, false, false );
		r.setNoData( false );
		r.setNoHeader( true );
		r.setData( f );
		r.setIndentedHeading( true );
		r.addFilter( new PositionalFilter( (short) 1, 4, 15, 1 ) );
		add( r );
	}

}
