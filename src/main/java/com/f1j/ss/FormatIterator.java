package com.f1j.ss;

/* Changes the formats of an area by calling changeFormat() of the derived class.
 * m_bDoingCells is true while the cells of the area are iterated
 * (m_formatIteratorCell is valid then).
 */
abstract class FormatIterator
{

    // constructors --------------------------------------------------------

    FormatIterator()
    {
        m_area = new TArea();
    }

    FormatIterator(SheetImpl sheet, TArea area)
    {
        m_area = new TArea(area);
        m_sheet = sheet;
        m_book = sheet.m_book;
        m_bFill = true;
    }


    // public interface -----------------------------------------------------

    /* Changes a single format by calling changeFormat() of the
     * derived class and returns the changed format.
     */
    Format iterate(SheetImpl sheet,
                   Format format,
                   boolean bAffectRecalc)
    {
        // The sheet and book must be set before iterate(bAffectRecalc), which uses m_book for the
        // format table and for creating the new format.
        m_sheet = sheet;
        m_book = sheet.m_book;
        // A non-null m_format switches iterate(bAffectRecalc) into single-format mode: no area
        // pass runs and the book is invalidated instead of the rows being updated.
        m_format = new Format[1];
        m_format[0] = format;
        m_bFill = true;

    	try
    	{
            return iterate(bAffectRecalc);
    		
    	}
    	finally
    	{
    		// Cleared even on an exception, so a later area call on the same iterator is not
    		// mistaken for single-format mode.
    		m_format = null;
    	}
    }

    /* Checks and modifies all formats of the area. Formats are modified
     * by calling changeFormat() for each format in the derived class.
     */
    void iterate(SheetImpl sheet,
                 int r1, int c1, int r2, int c2,
                 boolean bAffectRecalc)
    {
        // The area is reused and overwritten here; the sheet passed in must be the one the rows
        // and columns refer to.
        m_area.set(r1,c1,r2,c2);
        m_sheet = sheet;
        m_book = sheet.m_book;
        m_bFill = true;
        iterate(bAffectRecalc);
    }

    /* Creates value cells where the new format of a row/col combined
	 * with the existing col/row formats differs from the combination
	 * with the old format.
	 */
	void checkNewValueCells(int r1,int r2,
	                                RCInfoList rowColInfo,
	                                RCInfoList colRowInfo,
	                                boolean bIsCol)
	{
        TArea area = new TArea();

		// For each row with a new format
		while (r1<=r2)
		{
			// Get row
			RCInfoItem rowInfoEntry=rowColInfo.getInfo(r1);
			// An info item covers a run of rows or columns with the same format; r3 is clipped so
			// the run never reaches past r2.
			int r3=rowInfoEntry.getLastRC();
			if ( r3 > r2) r3 = r2;
			Format rowFormat=rowInfoEntry.getFormat();			
			// Computed once per run; every column or row combination in the inner loop below
			// reuses it.
			Format newRowFormat=newFormat(rowFormat);
			
			// For each column that exist
			RCInfoItem colInfoEntry=colRowInfo.getFirstItem();
			while (colInfoEntry!=null)
			{
				Format colFormat=colInfoEntry.getFormat();

				// testFormat1 is what the cell would get if formatted explicitly, testFormat2 what
				// it would inherit from the new row/col format. Formats come from the book's
				// table, so reference comparison is enough to tell them apart.
				Format testFormat1;
				Format testFormat2;
				// The combine order follows which side is being changed: column formats come first
				// for columns, row formats first for rows.
				if (bIsCol)
				{
					// Column
					testFormat1=newFormat(m_sheet.combineFormats(colFormat,rowFormat));
					testFormat2=m_sheet.combineFormats(colFormat,newRowFormat);
				}
				else
				{
					// Row
					testFormat1=newFormat(m_sheet.combineFormats(rowFormat,colFormat));
					testFormat2=m_sheet.combineFormats(newRowFormat,colFormat);
				}
				// If format differ
				if (testFormat1!=testFormat2)
				{
					// Create cells
					if (bIsCol)
					{
						// Column
						area.set(colInfoEntry.getFirstRC(),
						                      r1,
								              colInfoEntry.getLastRC(), r3);
					}
					else
					{
						// Row
						area.set(r1,
						                      colInfoEntry.getFirstRC(),
								              r3,colInfoEntry.getLastRC());
					}
					// Marks testFormat1 before it is handed to the new value cells.
					testFormat1.setUnusedIndexFlag();
					m_sheet.createNewValueCells(area.getRow1(),
	                                            area.getCol1(),
	                                            area.getRow2(),
						                        area.getCol2(),
						                        testFormat1);
				}

				colInfoEntry=colInfoEntry.m_next;
			}
			// Advances to the run after the clipped end, so each index from r1 to r2 is visited
			// exactly once.
			r1 = r3+1;
		}
	}


    // protected -----------------------------------------------------------
    abstract void changeFormat(Format format);

    /**
     * Called by sameFormat() when the format keeps its attributes and only the use-flags may
     * change.
     */
    abstract void dontChangeFormat(Format format);

    // implementation details ----------------------------------------------

    BookImpl     m_book;
    SheetImpl    m_sheet;
    /**
     * When true, newFormat() ignores the cached legacy new index and calls changeFormat() for
     * every format.
     */
    boolean m_bCheckEveryFormat;
    /**
     * When true, newFormat() returns m_absoluteFormat for every input instead of deriving a
     * changed copy.
     */
    boolean m_bUseAbsoluteFormat;
    boolean m_bDoingCells;
    Format  m_absoluteFormat;
    TArea   m_area;
    /**
     * m_nRow and m_nCol hold the position being changed, so changeFormat() can read it.
     */
    int     m_nRow;
    int     m_nCol;
    Cell    m_formatIteratorCell;
    /**
     * False makes iterate(bAffectRecalc) use the plain BookIterator instead of the filling one.
     */
    boolean m_bFill;
    Format[] m_format;


    /* Returns the changed format for oldFormat.
     * If m_bUseAbsoluteFormat is true, m_absoluteFormat is returned.
     * Otherwise a copy is changed by calling changeFormat() in
     * the derived class; the result index is remembered in oldFormat.
     */
    Format newFormat(Format oldFormat)
    {
        // The absolute format does not depend on oldFormat, so no index is cached in this case.
        if ( m_bUseAbsoluteFormat )
        {
            return m_absoluteFormat;
        }
        else if ( oldFormat.isLegacyNewIndexDefined() && ! m_bCheckEveryFormat )
        {
        	// The cache relies on setNewIndexToUnused() at the start of each iterate pass; a stale
        	// index would return a format from an earlier change.
        	return m_book.getFormat(oldFormat.getLegacyNewIndex());
        }
        else
        {
        	// Works on a clone so oldFormat, which other cells may share, stays unchanged.
        	Format newFormat = (Format)oldFormat.clone(m_book.getNullCopyInfo());
			// change the format with the derived class
			changeFormat(newFormat);
			
        	// The book's format is returned rather than the clone, so equal results share one
        	// object and can be compared by reference.
        	Format answer = m_book.newFormat(newFormat);
			
			int newIndex = m_book.m_formats.find(answer);
			// Caches the result so later cells with the same old format skip changeFormat().
			oldFormat.setLegacyNewIndex(newIndex);
			
			return answer;
        }
    }

    /* Returns the book's format for a copy of oldFormat where only
     * the use-flags are changed.
     */
    Format sameFormat(Format oldFormat)
    {
        // Cloned so the use-flags can be set without touching oldFormat.
        Format format = (Format)oldFormat.clone(m_book.getNullCopyInfo());

        if (m_bUseAbsoluteFormat)
        {
            // Flags are only ever set here, never cleared: a use-flag already on in the old format
            // stays on.
            format.m_bUseAlignmentAndWrap  |= m_absoluteFormat.m_bUseAlignmentAndWrap ;
            format.m_bUseBorder            |= m_absoluteFormat.m_bUseBorder           ;
            format.m_bUseFont              |= m_absoluteFormat.m_bUseFont             ;
            format.m_bUseFormat            |= m_absoluteFormat.m_bUseFormat           ;
            format.m_bUseLockedAndHidden   |= m_absoluteFormat.m_bUseLockedAndHidden  ;
            format.m_bUsePattern           |= m_absoluteFormat.m_bUsePattern          ;
        }
        else
        {
            dontChangeFormat(format);
        }

        return m_book.newFormat(format);
    }

    /* Iterates through the rows/cols and cells in m_area (or the single
     * format in m_format) and changes each format with newFormat().
     * Afterwards the rows are updated and listeners notified.
     * Returns the changed single format or null.
     */
    Format iterate(boolean bAffectRecalc)
    {
    	boolean bFailure = true;
    	try
    	{
            // no cells changed
            m_formatIteratorCell = null;
            // Clears every cached legacy new index so newFormat() starts fresh for this pass.
            m_book.m_formats.setNewIndexToUnused();
    
            if ( m_format != null)
            {
                m_format[0] = newFormat(m_format[0] );
            }
            else
            {
                // local copy; the row/col passes below switch off the fill iteration
                boolean bFill = m_bFill;
                // The flags are read before any pass, since the passes below change the column,
                // row and cell formats.
                boolean bWholeRows = m_area.isWholeRows();
                boolean bWholeCols = m_area.isWholeCols();
    
                // Whole sheet of a single-sheet book: change every user format
                // except the header formats
                if ( bWholeRows &&
                     bWholeCols &&
                     m_book.getSheetCount() == 1 )
                {
                    m_nCol = 1;
                    m_nRow = 1;
                    // Formats before index 21 are skipped. These formats are changed in place, so
                    // the change reaches every place that uses them.
                    for (int i=21; i<m_book.getFormatCount(); i++)
                    {
                        Format format = m_book.getFormat(i);
                        if (format != m_sheet.m_topLeftHdrFormat &&
                            format != m_sheet.m_rowHdrFormat &&
                            format != m_sheet.m_colHdrFormat)
                        	changeFormat(format);
                    }
                }
    
                // The column pass also runs for whole rows when the area reaches row 1073741823,
                // i.e. the last row.
                if (bWholeCols ||
                	(bWholeRows &&
                	 m_area.getRow2()==SheetImpl.kMaxRow))
                {
                    // Check cells in the area for a new format
                    if (! bWholeRows)
                    {
                        checkNewValueCells(m_area.getCol1(),
                        	                   m_area.getCol2(),
                        	                   m_sheet.m_colInfo,
                        	                   m_sheet.m_rowInfo,
                        	                   true /* bIsCol */ );
                    }
    
                    // Change the column formats; no fill iteration afterwards
                    bFill = false;
                    // m_nRow is set one past the first row to mark a column pass for
                    // changeFormat().
                    m_nRow   = m_area.getRow1() + 1;
                    m_nCol   = m_area.getCol1();
    
                    int rangeEnd = m_area.getCol2();
                    int i = m_area.getNrCols();
    
                    // The first column, the inner columns and the last column are set in separate
                    // calls. With 2 columns the inner call is skipped; with 1 column only the
                    // first call runs.
                    m_sheet.m_colInfo.setFormat(m_nCol,m_nCol,this);
                    if (i > 2)
                    {
                        m_nCol++;
                        m_sheet.m_colInfo.setFormat(m_nCol,rangeEnd-1,this);
                    }
                    if (i > 1)
                    {
                        m_nCol = rangeEnd;
                        m_sheet.m_colInfo.setFormat(m_nCol,m_nCol,this);
                    }
                }
    
                if (bWholeRows)
                {
                    // Rows down to the last row: the rows above are ignored
                    if (m_area.getRow1() > 0 && m_area.getRow2()==SheetImpl.kMaxRow)
                    {
                        bFill = false;
                        m_nRow = 0;
                        m_nCol = m_area.getCol1() + 1;
    
                        m_sheet.m_rowInfo.ignoreFormat(m_nRow,m_area.getRow1()-1,this);
                    }
                    else
                    {
                        // Check cells in the area for a new format
                        if (! bWholeCols)
                        {
                            checkNewValueCells(m_area.getRow1(),
    					                           m_area.getRow2(),
    					                           m_sheet.m_rowInfo,
    					                           m_sheet.m_colInfo,
    					                           false /* !bIsCol */ );
                        }
    
                        // Change the row formats; no fill iteration afterwards
                        bFill = false;
                        m_nRow   = m_area.getRow1();
                        m_nCol   = m_area.getCol1() + 1;
    
                        int rangeEnd = m_area.getRow2();
                        if (bWholeCols)
                        {
                            // skip trailing rows with the default format
                            RCInfoItem info = m_sheet.getRowInfo(rangeEnd);
                            // Walks back from the last row past runs with the default format; when
                            // every run has it, rangeEnd becomes -1 and no row format is set.
                            while (info!=null && info.getFormat()==m_book.getDefaultFormat())
                                info=info.getPrev();
                            if (info==null)
                                rangeEnd = -1;
                            else
                                rangeEnd = info.getLastRC();
                        }
    
                        if ( rangeEnd>=m_nRow )
                        {
                            // Example: rows 5..9 give i = 5, so setFormat runs for row 5, then
                            // rows 6..8, then row 9.
                            int i = rangeEnd - m_nRow + 1;
    
                            m_sheet.m_rowInfo.setFormat(m_nRow,m_nRow,this);
                            if (i > 2)
                            {
                                m_nRow++;
                                m_sheet.m_rowInfo.setFormat(m_nRow,rangeEnd-1,this);
                            }
                            if (i > 1)
                            {
                                m_nRow = rangeEnd;
                                m_sheet.m_rowInfo.setFormat(m_nRow,m_nRow,this);
                            }
                        }
                    }
                }
    
                // From here m_formatIteratorCell is valid, as the class comment requires.
                m_bDoingCells = true;
                boolean bcheckPrecisionAsDisplayed = (m_book.isPrecisionAsDisplayed());
                boolean bcheckPrecisionAsDisplayedForFormula = false;
                boolean bAnyCellsDeleted = false;
    
                if ( bFill )
                {
                    BookIteratorWithFill iter = new BookIteratorWithFill(m_sheet, m_area);
                    if ( iter.getFirst() )
                    {
                        do
                        {
                            m_nRow = iter.m_nRow;
                            m_nCol = iter.m_nCol;
                            m_formatIteratorCell = iter.m_cell;
                            Format oldFormat = iter.m_cell.m_format;
    
                            Format newFormat = newFormat(oldFormat);
                            // The new format is set before the checks below, so the default-format
                            // test sees the new format.
                            iter.m_cell.setFormat(newFormat);
                            boolean bUpdateDisplayedPrecision = false;
    
                            // value format changed
                            if ( oldFormat.m_valueFormat!=newFormat.m_valueFormat )
                            {
                                bcheckPrecisionAsDisplayedForFormula = true;
                                bUpdateDisplayedPrecision = bcheckPrecisionAsDisplayed &&
                                                            iter.m_cell.isNumber();
                            }
    
                            // formulas keep their cells
                            if ( ! iter.m_cell.isFormula() )
                            {
                                // Formula cells are never removed, even when they become empty
                                // with the default format.
                                if  ( iter.m_cell.isEmpty() &&
                                      iter.m_cell.m_format == m_book.getDefaultFormat() )
                                {
                                    // empty cells with the default format are removed
                                    bAnyCellsDeleted = true;
                                    // Removed while iterating; the rows are shrunk only after the
                                    // loop, once all removals are done.
                                    iter.m_row.clear(m_nCol);
                                }
                                else if ( bUpdateDisplayedPrecision )
                                {
                                    // round the value to the displayed precision
                                    newFormat.m_valueFormat.setPrecisionAsDisplayed(m_book.getGroup(), 
																				iter.m_cell);
                                }
                            }
                        } while (iter.getNext());
                    }
                }
                else // ! fill
                {
                    // Get every cell in the range and call
                    // newFormat() for it.
                    BookIterator iter = new BookIterator(m_sheet, m_area);
                    if ( iter.getFirst() )
                    {
                        do
                        {
                            m_nRow = iter.m_nRow;
                            m_nCol = iter.m_nCol;
                            m_formatIteratorCell = iter.m_cell;
                            Format oldFormat = iter.m_cell.m_format;
                            Format newFormat = newFormat(oldFormat);
                            iter.m_cell.setFormat(newFormat);
                            boolean bUpdateDisplayedPrecision = false;
    
                            // value format changed
                            if ( oldFormat.m_valueFormat != newFormat.m_valueFormat )
                            {
                                bcheckPrecisionAsDisplayedForFormula = true;
                                bUpdateDisplayedPrecision = bcheckPrecisionAsDisplayed &&
                                                            iter.m_cell.isNumber();
                            }
    
                            // formulas keep their cells
                            if ( ! iter.m_cell.isFormula() )
                            {
                                if  ( iter.m_cell.isEmpty() &&
                                      iter.m_cell.m_format == m_book.getDefaultFormat() )
                                {
                                    // empty cells with the default format are removed
                                    bAnyCellsDeleted = true;
                                    iter.m_row.clear(m_nCol);
                                }
                                else if ( bUpdateDisplayedPrecision )
                                {
                                    // round the value to the displayed precision
                                    newFormat.m_valueFormat.setPrecisionAsDisplayed(m_book.getGroup(), 
																				iter.m_cell);
                                }
                            }
                        } while (iter.getNext());
                    }
                }
    
                // value formats changed
                if ( bcheckPrecisionAsDisplayedForFormula )
                {
                    // invalidate formula dependence so they will be recalculated
                    m_book.invalidateRecalc();
                }
    
                m_bDoingCells=false;
                // Shrink rows after cells were removed
    
                if ( bAnyCellsDeleted )
                    m_sheet.shrinkRows(m_area.getRow1(),m_area.getRow2());
            }
    		// Only reached without an exception; otherwise the finally block calls
    		// cleanupAfterError().
    		bFailure = false;
	    }
	    finally
	    {
	    	m_bDoingCells=false;
	    	if (bFailure)
	    	{
	    		m_book.cleanupAfterError();
	    	}
    		if (m_format!=null)
    		{
    			// Single-format mode touches no rows, so the book is invalidated instead of the
    			// rows being updated.
    			m_book.invalidate(144);
    		}
    		else
    		{
                m_sheet.updateRows(m_area.getRow1(),m_area.getRow2(),2080,3,
			                           false, bAffectRecalc);
    		}
	    }	
        // m_format is still set in single-format mode here; the public wrapper clears it only
        // after this returns.
        return (m_format != null) ? m_format[0] : null;
    }

}
