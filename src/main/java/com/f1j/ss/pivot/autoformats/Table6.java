/*
 * Defines a pivot-table autoformat whose only job is to register a fixed list of formatting rules
 * while it is being constructed. The constructor calls private helpers in a set sequence. Each
 * helper builds a Format with the inherited makePlain or makeBold factories, often adjusts its
 * borders through the inherited setters, and wraps it in a Rule built from getPivotRange(). Where
 * needed it narrows the rule with flags or a PositionalFilter, then hands it to add. The class
 * keeps no fields, and many helpers come in header/data pairs that share one filter but set the
 * noData and noHeader flags the opposite way.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;
import com.f1j.ss.pivot.Format;
import com.f1j.ss.pivot.PositionalFilter;
import com.f1j.ss.pivot.Rule;

public class Table6 extends AbstractAutoFormat
{

	/**
	 * All rules are built here, so the set is complete once construction returns. Reordering these
	 * calls changes the order in which rules reach add. The superclass receives the dispatcher and
	 * EBlankLines.none before any helper runs, because Java requires the super call first and
	 * every helper relies on the inherited getPivotRange and add.
	 */
	public Table6( AutoFormat dispatcher )
	{
		super( dispatcher, EBlankLines.none );

		addPivotRangeRule();

		addRowFieldTitles();
                
		addColumnFieldTitles();

		// The first-row subtotal header, title and data rules all use PositionalFilter((short) 1,
		// 1, 15, 8190). They differ only in their flags and formats.
		addFirstRowSubtotalHeader();
        addFirstRowSubtotalTitle();
		addFirstRowSubtotalData();

		addEmptyColumnArea();
                
		addColumnHeader();
                
		// The first-column header and data rules share PositionalFilter((short) 2, 1, 15, 1). The
		// header sets noData true and the data rule sets noData false and noHeader true.
		addFirstColumnHeader();
		addFirstColumnData();

		addColumnSubtotal();
		addColumnSubtotalData();
                
		addFirstColumnSubtotal();
		addFirstColumnSubtotalData();

		addLastColumnHeader() ;
		addLastColumnData() ;

		addEmptyColumnHeader();
		addColumnGrandTotal();
		addColumnGrandTotalTitle() ;
		addColumnGrandTotalData();
                
		addRowGrandTotal();
		addRowGrandTotalData();

		// The Only1 group uses 0 as the second filter argument, where the first-column group uses
		// 1.
		addOnly1ColumnHeader();
		addOnly1ColumnData();
		addOnly1ColumnSubtotal();
	}

	/**
	 * The base rule has no flags and no filter. It carries plain text with thin gray top and left
	 * borders.
	 */
	private void addPivotRangeRule()
	{
		Format data = makePlain();
		setTopBorder( data, EBorderStyle.thin, EBorderColor.gray );
		setLeftBorder( data, EBorderStyle.thin, EBorderColor.gray );

		Rule rule = Rule.createPivotRangeRule( getPivotRange() );
		rule.setData( data );

		add( rule );
	}

	/**
	 * Builds a positional field-title rule from the arguments (short) 1 and 15, with the right and
	 * top borders cleared to none. addColumnFieldTitles passes (short) 2 with the same 15.
	 */
	private void addRowFieldTitles()
	{
		Format data = makePlain( );
                
		setRightBorder( data, EBorderStyle.none, EBorderColor.black );
		setTopBorder( data, EBorderStyle.none, EBorderColor.black );
                
		Rule rule = Rule.createPositionalFieldTitleRule(
				getPivotRange(), (short) 1, 15 );
		rule.setData( data );

		add( rule );
	}

    /**
     * Bold text on a dark-yellow background with the left border cleared. The rule is the
     * positional field-title rule built from (short) 2 and 15.
     */
    private void addColumnFieldTitles()
    {
        Format data = makeBold( EFontSize.none, EFontColor.automatic, EBackgroundColor.darkYellow,
                EHorzAlign.none );
		setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
                
		Rule rule = Rule.createPositionalFieldTitleRule( getPivotRange(),
				(short) 2, 15 );
		rule.setData( data );

		add( rule );
    }
	/**
	 * This is the header half of the row grand total pair: noData true, noHeader false,
	 * rowGrandTotal true, no filter. It shares its big bold format, thick dark-red top border and
	 * thin dark-red bottom border with addRowGrandTotalData.
	 */
	private void addRowGrandTotal()
	{
		Format data = makeBold( EFontSize.big, EFontColor.automatic,
			EBackgroundColor.automatic, EHorzAlign.none);
		setTopBorder( data, EBorderStyle.thick, EBorderColor.darkRed );
		setBottomBorder( data, EBorderStyle.thin, EBorderColor.darkRed );

        Rule rule = Rule.createDataItemsRule(getPivotRange(), 
                                        false, false, false);
		rule.setNoData(true);
        rule.setNoHeader(false);
                rule.setRowGrandTotal(true);
		rule.setData(data);

		add(rule);
	}

	/**
	 * This is the data half of the row grand total pair. The format matches addRowGrandTotal
	 * exactly, and only the flags are swapped: noHeader true and noData false.
	 */
	private void addRowGrandTotalData()
	{
		Format data = makeBold(EFontSize.big, EFontColor.automatic,
                               EBackgroundColor.automatic, EHorzAlign.none);
		setTopBorder( data, EBorderStyle.thick, EBorderColor.darkRed );
		setBottomBorder( data, EBorderStyle.thin, EBorderColor.darkRed );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                        false, false, false);
		rule.setNoHeader(true);
		rule.setNoData(false);
                rule.setRowGrandTotal(true);
		rule.setData(data) ;

		add(rule) ;
	}


        /**
         * Centered plain text at normal size, with thin dark-red left and right borders. The rule
         * is marked as a column grand total with noData true.
         */
        private void addColumnGrandTotal()
        {
                Format data = makePlain( EFontSize.normal,
                                         EHorzAlign.center );
		setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed ) ;
		setRightBorder( data, EBorderStyle.thin, EBorderColor.darkRed ) ;

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(true);
                rule.setColumnGrandTotal(true);
		rule.setData(data);

		add(rule);
        }

        /**
         * Dark-yellow bold text on olive green for the column grand total, built with true as the
         * first createDataItemsRule flag. Like every rule here that passes true there, it zeroes
         * its partial bounds, in this case rows 1 and 2.
         */
        private void addColumnGrandTotalTitle()
        {
                Format data = makeBold( EFontSize.normal, EFontColor.darkYellow,
                                        EBackgroundColor.oliveGreen,
                                        EHorzAlign.center );
		setTopBorder( data, EBorderStyle.none, EBorderColor.black );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                     true, false, false);
		rule.setNoData(true);
                rule.setColumnGrandTotal(true);
		rule.setData(data);
                rule.setPartialRow1(0);
                rule.setPartialRow2(0);

		add(rule);
        }
        /**
         * Data counterpart of addColumnGrandTotal, using the same thin dark-red left and right
         * borders. The font size is EFontSize.none instead of normal, and noHeader is set true.
         */
        private void addColumnGrandTotalData()
        {
                Format data = makePlain( EFontSize.none,
                                         EHorzAlign.center );
		setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed ) ;
		setRightBorder( data, EBorderStyle.thin, EBorderColor.darkRed ) ;

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
                rule.setColumnGrandTotal(true);
		rule.setData(data);

		add(rule);
        }
    /**
     * Uses createBlankColumnHeaderRule with false rather than a data-items rule. Left, right and
     * vertical inside borders are all cleared, and the background is dark yellow.
     */
    private void addEmptyColumnHeader()
    {
        Format data = makeBold(EFontSize.none, EFontColor.automatic,
                EBackgroundColor.darkYellow, EHorzAlign.none);
        setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
        setRightBorder( data, EBorderStyle.none, EBorderColor.black );
        setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
        
        Rule rule = Rule.createBlankColumnHeaderRule(getPivotRange(), false);
		rule.setNoData(true);
		rule.setData(data);

		add(rule);
    }
	/**
	 * Empty-area rule built from (short) 2, the same short value the column-side PositionalFilters
	 * use. The format is olive green with a thin black left border.
	 */
	private void addEmptyColumnArea()
	{
                Format data = makeBold( EFontSize.none, EFontColor.darkYellow,
                                        EBackgroundColor.oliveGreen,
                                        EHorzAlign.center );
		setLeftBorder( data, EBorderStyle.thin, EBorderColor.black );

                Rule rule = Rule.createEmptyAreaRule(getPivotRange(), (short) 2);
		rule.setNoData(true);
		rule.setData(data);

		add(rule);
	}

        /**
         * Header rule filtered by PositionalFilter((short) 2, 0, 15, 1). It clears the top, left
         * and vertical inside borders. addOnly1ColumnData applies the same filter with the flags
         * reversed.
         */
        private void addOnly1ColumnHeader()
        {
                Format data = makeBold( EFontSize.none, EFontColor.darkYellow,
                                        EBackgroundColor.oliveGreen,
                                        EHorzAlign.center );
		setTopBorder( data, EBorderStyle.none, EBorderColor.black );
		setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
                setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
        
                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(true);
		rule.setData(data);
                rule.addFilter(new PositionalFilter((short) 2, 0,
                                                    15, 1));

		add(rule);
        }
        /**
         * Data counterpart of addOnly1ColumnHeader with the same filter. It is centered plain text
         * with only the vertical inside border cleared.
         */
        private void addOnly1ColumnData()
        {
                Format data = makePlain( EFontSize.none,
                                         EHorzAlign.center );
		setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(false);
                rule.setNoHeader(true);
		rule.setData(data);
                rule.addFilter(new PositionalFilter((short) 2, 0,
                                                    15, 1));

		add(rule);
        }

        /**
         * The subtotal rule of the Only1 group. It keeps 0 as the second filter argument but uses
         * 8190 as the fourth where the header and data rules use 1. It also passes true as the
         * first createDataItemsRule flag and zeroes partial rows 1 and 2.
         */
        private void addOnly1ColumnSubtotal()
        {
                Format data = makeBold( EFontSize.normal, EFontColor.darkYellow,
                                        EBackgroundColor.oliveGreen,
                                        EHorzAlign.none );
		setLeftBorder( data, EBorderStyle.none, EBorderColor.black );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                     true, false, false);
		rule.setNoData(true);
		rule.setData(data);
                rule.setPartialRow1(0);
                rule.setPartialRow2(0);

                rule.addFilter(new PositionalFilter((short) 2, 0,
                                                    15, 8190));
		add(rule);
        }

	/**
	 * Bold olive-green header with a thin dark-red left border and a cleared top border, filtered
	 * by PositionalFilter((short) 2, 1, 15, 1).
	 */
	private void addFirstColumnHeader()
	{
            Format data = makeBold( EFontSize.normal, EFontColor.darkYellow,
                                    EBackgroundColor.oliveGreen,
                                    EHorzAlign.none );
            setTopBorder( data, EBorderStyle.none, EBorderColor.black );
            setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(true);
            rule.setData(data);
            rule.addFilter(new PositionalFilter((short) 2, 1,
                                                15, 1));

            add(rule);
	}
        /**
         * Centered plain data cells under the same filter as addFirstColumnHeader. They keep its
         * thin dark-red left border.
         */
        private void addFirstColumnData()
        {
            Format data = makePlain( EFontSize.none,
                                     EHorzAlign.center );
            setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(false);
            rule.setNoHeader(true);
            rule.setData(data);
            rule.addFilter(new PositionalFilter((short) 2, 1,
                                                15, 1));

            add(rule);
        }

        /**
         * Subtotal header for the first-column group, filtered by PositionalFilter((short) 2, 1,
         * 15, 8190). Its bold olive-green format gets no border changes, and partial rows 1 and 2
         * are zeroed because the first flag is true.
         */
        private void addFirstColumnSubtotal()
        {
            Format data = makeBold( EFontSize.normal, EFontColor.darkYellow,
                                    EBackgroundColor.oliveGreen,
                                    EHorzAlign.none );
            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        true, false, false);
            rule.setNoData(true);
            rule.setData(data);
            rule.setPartialRow1(0);
            rule.setPartialRow2(0);

            rule.addFilter(new PositionalFilter((short) 2, 1,
                                                15, 8190));

            add(rule);
        }
        /**
         * Data rule under the same filter as addFirstColumnSubtotal. It is plain, normal-size text
         * with EHorzAlign.normal and a thin black left border.
         */
        private void addFirstColumnSubtotalData()
        {
            Format data = makePlain( EFontSize.normal,
                                     EHorzAlign.normal );
            setLeftBorder( data, EBorderStyle.thin, EBorderColor.black );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(false);
            rule.setNoHeader(true);
            rule.setData(data);

            rule.addFilter(new PositionalFilter((short) 2, 1,
                                                15, 8190));
            add(rule);
        }

        /**
         * Header for the last-column group, filtered by PositionalFilter((short) 2, 8, 15, 1).
         * Centered plain text gets thin dark-red left and vertical inside borders and a cleared
         * top border.
         */
        private void addLastColumnHeader()
        {
                Format data = makePlain( EFontSize.none,
                                         EHorzAlign.center );
                setTopBorder( data, EBorderStyle.none, EBorderColor.black );
                setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed );
		setVerticalInsideBorder( data, EBorderStyle.thin, EBorderColor.darkRed );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(true);
		rule.setData(data);

                rule.addFilter(new PositionalFilter((short) 2, 8,
                                                    15, 1));
		add(rule);
        }
        /**
         * Data counterpart of addLastColumnHeader under the same filter. It sets no borders, so it
         * carries only centered plain text.
         */
        private void addLastColumnData()
        {
                Format data = makePlain( EFontSize.none,
                                         EHorzAlign.center );
                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                            false, false, false);
		rule.setNoData(false);
                rule.setNoHeader(true);
		rule.setData(data);

                rule.addFilter(new PositionalFilter((short) 2, 8,
                                                    15, 1));
		add(rule);
        }

    
	/**
	 * Header rule filtered by PositionalFilter((short) 2, 14, 15, 8190). It uses the no-argument
	 * makePlain with the left and top borders cleared.
	 */
	private void addColumnSubtotal()
	{
            Format data = makePlain();
            setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
            setTopBorder( data, EBorderStyle.none, EBorderColor.black );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(true);
            rule.setData(data);

            rule.addFilter(new PositionalFilter((short) 2, 14,
                                                15, 8190));
            add(rule);
	}
        /**
         * Data rule filtered by PositionalFilter((short) 2, 15, 15, 8190). It is plain,
         * normal-size text with EHorzAlign.normal and no border changes.
         */
        private void addColumnSubtotalData()
        {
            Format data = makePlain( EFontSize.normal,
                                     EHorzAlign.normal );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(false);
            rule.setNoHeader(true);
            rule.setData(data);

            rule.addFilter(new PositionalFilter((short) 2, 15,
                                                15, 8190));
            add(rule);
        }

	/**
	 * Header rule filtered by PositionalFilter((short) 2, 15, 15, 1). It is plain text with a thin
	 * dark-red left border and a cleared top border.
	 */
	private void addColumnHeader()
	{
            Format data = makePlain();
            setLeftBorder( data, EBorderStyle.thin, EBorderColor.darkRed );
            setTopBorder( data, EBorderStyle.none, EBorderColor.black );

            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                           false, false, false);
            rule.setNoData(true);
            rule.setData(data);

            rule.addFilter(new PositionalFilter((short) 2, 15,
                                                15, 1));
            add(rule);
	}


	/**
	 * Data rule of the first-row subtotal group. It uses bold text on dark yellow with the left
	 * and vertical inside borders cleared.
	 */
	private void addFirstRowSubtotalData()
	{
		Format data = makeBold(EFontSize.normal, EFontColor.automatic,
                               EBackgroundColor.darkYellow, EHorzAlign.normal );
		setLeftBorder( data, EBorderStyle.none, EBorderColor.black );
		setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );

                Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
		rule.setNoData(false);
		rule.setNoHeader(true);
		rule.setData(data);

                rule.addFilter(new PositionalFilter((short) 1, 1, 
						    15, 8190));
		add(rule);
	}

	/**
	 * Header rule of the first-row subtotal group under the same filter as
	 * addFirstRowSubtotalData. It explicitly sets noHeader false and clears the vertical inside
	 * and right borders.
	 */
	private void addFirstRowSubtotalHeader()
	{
            Format data = makeBold(EFontSize.normal, EFontColor.automatic,
			EBackgroundColor.darkYellow, EHorzAlign.none);
            setVerticalInsideBorder( data, EBorderStyle.none, EBorderColor.black );
            setRightBorder( data, EBorderStyle.none, EBorderColor.black );


            Rule rule = Rule.createDataItemsRule(getPivotRange(),
                                                        false, false, false);
            rule.setNoData(true);
            rule.setNoHeader(false);
            rule.setData(data);

            rule.addFilter(new PositionalFilter((short) 1, 1, 
						    15, 8190));
            add(rule);
	}
        /**
         * The only rule here built with true for both of the first two createDataItemsRule flags.
         * It is also the only one that zeroes partial columns instead of partial rows. It clears
         * only the top border of its bold dark-yellow format.
         */
        private void addFirstRowSubtotalTitle()
        {
            Format data = makeBold(EFontSize.normal, EFontColor.automatic,
                                   EBackgroundColor.darkYellow, EHorzAlign.none);
            setTopBorder(data, EBorderStyle.none, EBorderColor.black);

            Rule rule = Rule.createDataItemsRule(getPivotRange(), 
                                        true, true, false);
            rule.setNoData(true);
            rule.setNoHeader(false);
            rule.setData(data);
            rule.setPartialCol1(0);
            rule.setPartialCol2(0);

            rule.addFilter(new PositionalFilter((short) 1, 1,
                                                15, 8190));
            add(rule);
        }

}
