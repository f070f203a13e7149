/*
 * Lays out and paints one pane of a worksheet, and hands chart sheets to the inner
 * ChartSheetPainter. Two RCList objects, one for rows and one for columns, each with its Sizer,
 * map sheet rows and columns to pixel positions, and most methods convert between the two through
 * them. Callers bind a sheet with init(sheet, ...), attach a device with init(DC) before painting,
 * and detach it with unInit. paint() clears the unused margins and draws outlines and headers. It
 * then seeds gridlines into two BorderPainter grids and paints four sections; each row paint fills
 * cells, draws text with overrun and records borders, which are drawn after the rows. The class
 * also implements ClientPainter, so drawing shapes can convert anchors to positions and back.
 */
package com.f1j.ss;

import com.f1j.data.DataRangeCollection;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.ClientPainter;
import com.f1j.drawing.ClientTextbox;
import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.Border;
import com.f1j.paint.BorderPainter;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.LRect;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Palette;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.paint.Size;
import com.f1j.paint.TextLayoutInfo;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.ui.Scrollbar;
import com.f1j.util.CharBuffer;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * Scratch objects such as r, rCell, size, m_tmpRect and m_paintBuffer are fields reused on every
 * call, so one Painter paints one pane at a time and its paint methods must not be reentered.
 */
public class Painter implements ClientPainter {
	
	/**
	 * Gets the device context used by this Painter.
	 */
	public DC getDC() {
		// m_dc is set by init(DC) and cleared by unInit, so this returns null outside a paint.
		return m_dc;
	}
	
	/**
	 * Gets the entire rectangle used by this painter.
	 */
    public Rect getRect() {
        // Returns the painter's own Rect and not a copy; setBounds keeps it in step with the
        // lists' m_nPos1/m_nPos2, so callers must not change it.
        return m_rect;
    }

	//////////////////////////////////////////////////////////////////////////////
	//                          Left col & top row
	//////////////////////////////////////////////////////////////////////////////

	int getTopRow() {
		// When the row list was laid out from the start, the pending first row m_nNewRC is the top
		// row; otherwise the laid-out first row m_nRC1 is.
		return (m_rowList.m_bFromStart) ? m_rowList.m_nNewRC : m_rowList.m_nRC1;
	}

	/**
	 * Column counterpart of getTopRow, using the same rule on the column list.
	 */
	int getLeftCol() {
		return (m_colList.m_bFromStart) ? m_colList.m_nNewRC : m_colList.m_nRC1;
	}

	//////////////////////////////////////////////////////////////////////////////
	//                                  Size
	//////////////////////////////////////////////////////////////////////////////

    void setBounds ( Rectangle rect )
    {
        // Rectangle gives x, y and width and height, while Rect holds edges, so right() and
        // bottom() are converted first and the bounds are compared edge by edge.
        int rectRight = rect.right(), rectBottom = rect.bottom();
        if ( m_rect.left != rect.x
            || m_rect.right != rectRight
            || m_rect.top != rect.y
            || m_rect.bottom != rectBottom )
        {
            // Copies the new edges into m_rect and into each list's position range, then marks
            // layout stale. Nothing happens when the bounds are unchanged, which spares a relayout
            // on repeated calls.
            m_rect.left = rect.x;
            m_rect.right = rectRight;
            m_rect.top = rect.y;
            m_rect.bottom = rectBottom;
            m_colList.m_nPos1 = m_rect.left;
            m_colList.m_nPos2 = m_rect.right;
            m_rowList.m_nPos1 = m_rect.top;
            m_rowList.m_nPos2 = m_rect.bottom;
            invalidate();
        }
    }

    /**
     * Only marks things stale: the chart painter and both lists lay themselves out again on the
     * next checkLayout or paint.
     */
    void invalidate()
    {
        m_chartSheetPainter.invalidate();
		m_rowList.invalidate();
		m_colList.invalidate();
    }

	//////////////////////////////////////////////////////////////////////////////
	//                              Painter
	//////////////////////////////////////////////////////////////////////////////
	Painter() {
		// Pane 3 has both bits 1 and 2 set, so isVisiblePane treats it as visible whatever the
		// split, and paint allows both row and column outlines in it.
		this(3);
	}

	/**
	 * m_nPane is cached for the whole life of the painter and picks the pane's settings in
	 * SheetViewInfo, the sizers and the view's scroll rows. The device context stays null until
	 * init(DC).
	 */
	Painter( int nPane ){
		m_nPane = nPane;
		m_rowSizer = new Sizer( nPane );
		m_colSizer = new Sizer( nPane );
		m_rowList = new RCList();
		m_colList = new RCList();
		m_rect = new Rect();
		m_tmpRect = new Rect();
		m_tmpRgn = new Rgn();
        m_tmpSSRgn = new Region();
		m_paintBuffer = new FormatBuffer();
		m_sep = new StartEndPos();
	}

	public com.f1j.mvc.Adapter getAdapter(){
        return m_Adapter;
	}

    /**
     * Returns information about the current clipboard cut or copy operation.
     *
     * @return the Clipboard object of the application or null if the
     * application has no Clipboard.
     */
    Cache.Clipboard getClipboard() {
    	// Only a BookImpl carries the cache that holds the clipboard; any other Book yields null,
    	// and paint then skips the clipboard frame.
    	Cache.Clipboard returnVal = null;
    	if (m_book instanceof BookImpl) {
			returnVal = ((BookImpl)m_book).m_cache.m_clipboard;
    	}

    	return returnVal;
    }

	/**
	 * First step of the set-up: binds the sheet, book, view state and adapter. For worksheets it
	 * also prepares both lists, resets the per-paint flags and lays the lists out from the pane's
	 * stored first row and column. Chart sheets keep only the references.
	 */
	void init( 	SheetImpl sheet,
				BookViewInfo bookViewInfo, 
				SheetViewInfo sheetViewInfo, 
				View view, 
				com.f1j.mvc.Adapter adapter, 
				boolean bFromStart,
				boolean bPrint ){

		m_sheet = sheet;
		m_book = sheet.getBook();
		m_bookViewInfo = bookViewInfo;
		m_sheetViewInfo = sheetViewInfo;
		m_view = view;
		m_Adapter = adapter;

		m_palette = m_book.getPalette();


		if ( !isChartSheet() ) {
 			// kMaxRow and kMaxCol bound each list; bPrint marks the lists as printing, and
 			// isPrinting later reads that back from the row list.
 			m_rowList.init(this, true , bFromStart, SheetImpl.kMaxRow, bPrint);
 			m_colList.init(this, false, bFromStart, SheetImpl.kMaxCol, bPrint);
			m_bUsePrintShowSettings = bPrint;

			// Pixel-per-point factors start at 1; setRes raises them only when printing.
			m_nPixelsPerPointX = m_nPixelsPerPointY = 1;
			m_nPixelsPerHalfPointX = m_nPixelsPerHalfPointY = 1;

			m_bObjectsNeedLayout = false;

			m_bNoColor = false;

			// Minimum and maximum row and column are set before layoutFromStart so the first
			// layout already respects the pane's limits.
			m_colList.setMinRC( sheetViewInfo.getMinCol( m_nPane ));
			m_rowList.setMinRC( sheetViewInfo.getMinRow( m_nPane ));
			m_colList.setMaxRC( sheetViewInfo.getMaxCol( m_nPane ));
			m_rowList.setMaxRC( sheetViewInfo.getMaxRow( m_nPane ));

			m_colList.layoutFromStart(sheetViewInfo.getLeftCol( m_nPane ) );
			m_rowList.layoutFromStart( sheetViewInfo.getTopRow( m_nPane ) );

			// Zoom in percent, used by setRes and select to scale resolution and fonts.
			m_nScale = sheetViewInfo.m_nScale;
			// Zeroing the cached resolution makes the next init(DC) see a difference from the
			// device's value and call setRes, so sizers are rebuilt after each re-init.
			m_nLogPixelsX = 0;
			m_pivotPrefs = com.f1j.ss.pivot.PreferencesImpl.getPreferences( m_book.getGroup());
		}
	}

	void init( DC dc )
	{
		// Printing uses the sheet's print settings for gridlines and headings, the screen uses the
		// view's.
		SizerInfo sizerInfo = m_bUsePrintShowSettings ? m_sheet.getPrintInfo() : m_sheetViewInfo;
		m_bShowGridlines = sizerInfo.isShowGridLines();
		m_bShowRowHeading = sizerInfo.isShowRowHeading(m_nPane);
		m_bShowColHeading = sizerInfo.isShowColHeading(m_nPane);

		// The device context is kept until unInit; every drawing method uses it.
		m_dc = dc;

		// if system resolution changed ...
		if( m_nLogPixelsX != m_dc.getLogPixelsX() )
			setRes();
	}

	/**
	 * Must follow each init(DC): the device's font is deselected before the reference is dropped.
	 */
	void unInit(){
		// deselect the font
		m_dc.setFont( null );
		m_dc = null;
	}

	/**
	 * Recomputes the scaled resolution and pixel-per-point factors, then rebuilds both sizers. For
	 * example, a 96 dpi screen at 150% gives (96*150+50)/100 = 144 pixels per inch. A 600 dpi
	 * printer at 100% gives (600+36)/72 = 8 pixels per point and (600+72)/144 = 4 per half point.
	 */
	void setRes()
	{
		if ( !isChartSheet() ) {
			// Screen res
			m_nDevLogPixelsX = m_dc.getLogPixelsX();
			m_nDevLogPixelsY = m_dc.getLogPixelsY();
			
			// Paint res in pixels/inch
			m_nLogPixelsX = (m_nDevLogPixelsX * m_nScale + 50) / 100;
			m_nLogPixelsY = (m_nDevLogPixelsY * m_nScale + 50) / 100;

			m_nPixelsPerHalfPointX = m_nPixelsPerHalfPointY = 1;	
			m_nPixelsPerPointX = m_nPixelsPerPointY = 1;

			// On screen the factors stay at 1; when printing, each factor is rounded and raised to
			// at least 1 so borders and insets never vanish at low resolution.
			if( isPrinting() ) {
				m_nPixelsPerPointX = (m_nLogPixelsX + 36) / 72;
				if( (m_nPixelsPerPointX) == 0 ) m_nPixelsPerPointX++;
				m_nPixelsPerPointY = (m_nLogPixelsY + 36) / 72;
				if( m_nPixelsPerPointY == 0 ) m_nPixelsPerPointY++;
				m_nPixelsPerHalfPointX = (m_nLogPixelsX + 72) / 144;
				if( m_nPixelsPerHalfPointX == 0 ) m_nPixelsPerHalfPointX++;
				m_nPixelsPerHalfPointY = (m_nLogPixelsY + 72) / 144;
				if( m_nPixelsPerHalfPointY == 0 ) m_nPixelsPerHalfPointY++;
			}

			// Column widths depend on the width of '0' in the default font, so that font is
			// selected and measured before the sizers are set up.
			select( m_book.getDefaultFont());

			int charWidth = m_dc.getTextExtentX( '0' );

			SizerInfo sizerInfo = (isPrinting()) ? m_sheet.getPrintInfo() : m_sheetViewInfo;
			m_rowSizer.init(m_sheet, m_sheetViewInfo, sizerInfo, m_nLogPixelsX, m_nLogPixelsY, charWidth, true, isPrinting());
			m_colSizer.init(m_sheet, m_sheetViewInfo, sizerInfo, m_nLogPixelsX, m_nLogPixelsY, charWidth, false, isPrinting());
		}
	}

//////////////////////////////////////////////////////////////////////////
//                                              						//
//      							       MISC								//
//												  						//
///////////////////////////////////////////////////////////////////////////
	
	private  void select( Font font ){
		// Fonts are scaled by the zoom and the scaled vertical resolution, so text grows with the
		// zoom.
		m_dc.setFont( font, m_nScale, m_nLogPixelsY );
	}

	/**
	 * Appends one snapshot to the SaveValue chain walked by m_currentSavedValue, reusing nodes
	 * from earlier passes and adding a node only when the chain runs out. In formula view only the
	 * change count is kept; otherwise the value is copied. The walk pointers are reset by
	 * checkRecalcChanges before each pass.
	 */
	private void saveValue( int nRow, int nCol, Cell cell )
	{
		if( m_currentSavedValue == null ){
			m_currentSavedValue = new SaveValue();
			if( m_prevSavedValue != null )
				m_prevSavedValue.m_next = m_currentSavedValue;
			else
				m_firstSavedValue = m_currentSavedValue;
		}
		if ( m_paintInfo.isShowFormula( nRow, nCol ) && cell.isFormula())
			m_currentSavedValue.m_nLastChangeCount = cell.getLastChangeCount();
		else
			m_currentSavedValue.m_value.copy( cell );
		m_prevSavedValue = m_currentSavedValue;
		m_currentSavedValue = m_currentSavedValue.m_next;
	}

	private Cell getDataCell( int nRow, int nCol )
	{
		// For a cell inside a merged area the value lives in the top-left cell of the area, so
		// that cell is returned instead; the result can be null.
		Cell cell = m_sheet.getCell( nRow, nCol );
		if( cell != null && cell.m_format.m_bMergeCells ){ 
			TArea mergedCell = m_sheet.getMergedCell( nRow, nCol );
			cell = m_sheet.getCell( mergedCell.getRow1(), mergedCell.getCol1() );
		}
		return cell;	
	}

	// scan view for objects that must be refreshed when recalc occurs
	void checkRecalcChanges( View view, boolean bRefresh, boolean fixedRow, boolean fixedCol ){
	
		if( isChartSheet() )
			return;

		// Nothing is done before the paint info exists or when the pane has no height or width.
		if( !m_paintInfo.isInitialized() 
			|| m_rowList.m_nPos1 >= m_rowList.m_nPos2 
			|| m_colList.m_nPos1 >= m_colList.m_nPos2 
			)
			return;

		// savedValue reads the chain in the refresh pass; the two walk pointers restart it for a
		// snapshot pass.
		SaveValue savedValue = m_firstSavedValue;
		m_currentSavedValue = m_firstSavedValue;
		m_prevSavedValue = null;

		// The row range comes first; m_sep is then reused for the columns, so the row indices are
		// copied out before the second call overwrites them.
		m_rowList.getStartEndPos( m_sep, 0, SheetImpl.kMaxRow, fixedRow );
		int firstReposRow = m_sep.m_nStartIndex;
		int lastReposRow = m_sep.m_nEndIndex; 
		int lastRow = m_sheet.getLastRow();

		m_colList.getStartEndPos( m_sep, 0, 1073741823, fixedCol );
		// The column pixel range is the default strip: xStartPos is where an invalidation starts
		// until a cell narrows it, and xEndPos closes a strip that is still open at the end of the
		// row.
		int xStartPos = m_sep.m_nStartPos;
		int xEndPos = m_sep.m_nEndPos; 

		int firstReposCol = m_sep.m_nStartIndex;
		int lastReposCol = m_sep.m_nEndIndex; 

		for( int rowIndex = firstReposRow; rowIndex <= lastReposRow; rowIndex++ ){
			int nRow = m_rowList.m_cells[rowIndex].m_nRC;

			// Rows past the sheet's last used row hold no cells, so the scan stops there.
			if( nRow > lastRow ) return;
			int lastCol = m_sheet.getLastColForRow( nRow );
			// A negative last column means the row has no cells at all.
			if( lastCol < 0 ) continue;

			boolean bDoRefresh = false;
			boolean bClear = false;
			// xPos and xPos2 bound the strip to invalidate; bDoRefresh records that a change was
			// found, and bClear that changed text may still be spilling to the right.
			int xPos = xStartPos;
			int xPos2 = 0;
			for( int colIndex = firstReposCol; colIndex <= lastReposCol; colIndex++ ){

				int nCol1 = m_colList.m_cells[ colIndex ].m_nRC;
				int nCol2 = nCol1;
				Cell dataCell = getDataCell( nRow, nCol1 );

				// if left neighbor is nontrivial, we need to refresh for changes in its text overrun
				if( ( dataCell == null || dataCell.isEmpty() && !dataCell.isFormula() && !dataCell.m_format.m_bMergeCells )
					&& colIndex == firstReposCol ){
					dataCell = null;
					// The search starts at most one column past the row's last used column, so it
					// never steps through the empty columns beyond.
					if( nCol2 > lastCol + 1 ) nCol2 = lastCol + 1;
					while( --nCol2 >= 0 ){
						Cell neighbour = getDataCell( nRow, nCol2 );
						if( neighbour == null || neighbour.isEmpty() && !neighbour.isFormula() )
							continue;
						// Hidden columns, whose size is zero, are skipped as if empty.
						if( m_colSizer.getSize( nCol2 ) == 0 )
							continue;
						if( neighbour.getFormat().doesTextFlowRight() )
							dataCell = neighbour;
						// The first non-empty visible neighbour ends the search whether it flows
						// or not, because any cell further away is blocked by it.
						break;
					}
				}

				// if right neighbor is nontrivial and overrunning then we need to refresh for changes in its text overrun
				if( ( dataCell == null || dataCell.isEmpty() && !dataCell.isFormula() && !dataCell.m_format.m_bMergeCells )
					&& colIndex == lastReposCol ){
					dataCell = null;
					nCol2 = nCol1;
					while( ++nCol2 <= lastCol ){
						Cell neighbour = getDataCell( nRow, nCol2 );
						if( neighbour == null || neighbour.isEmpty() && !neighbour.isFormula() )
							continue;
						if( m_colSizer.getSize( nCol2 ) == 0 )
							continue;
						if( neighbour.getFormat().doesTextFlowLeft() )
							dataCell = neighbour;
						break;
					}
				}

				if( dataCell != null ){

					// Only formula cells are tracked, since only they can change on recalculation;
					// constants give a null cell2 and read no saved node.
					Cell cell2 = dataCell.isFormula() ? dataCell : null;
					if( !bRefresh ){
						// Snapshot pass: record the formula's value or change count for the
						// comparison pass.
						if( cell2 != null )
							saveValue( rowIndex, colIndex, cell2 );
					}
					else {
						Format format = dataCell.getFormat();
						boolean bChange = false;
						if ( cell2 != null ) {
							boolean bDifferent;
							// In formula view the text shown is the formula, so the change count
							// is compared; otherwise the computed values are.
							if ( m_paintInfo.isShowFormula( rowIndex, colIndex ))
								bDifferent = ( savedValue.m_nLastChangeCount != dataCell.getLastChangeCount() );
							else
								bDifferent = !savedValue.m_value.equals( cell2 );
							if ( bDifferent ) {
								// A number replaced by a number, outside fill alignment 6, stays
								// inside its own cell, so only that cell is refreshed, and only
								// when the cell is the column itself and not a neighbour. Any text
								// involved may change the overrun, so bClear asks for the strip to
								// stay open to the right.
								if ( !savedValue.m_value.isText() && !cell2.isText() && format.m_eHAlignment != 6 ) {
									if ( nCol2 == nCol1 ) {
										bChange = true;
										bClear = false;
									}
								}
								else {
									bClear = true;
									bChange = true;
								}
							}
							// The saved chain advances only for formula cells, matching the
							// saveValue calls of the snapshot pass.
							savedValue = savedValue.m_next;
						}

						if( bChange ) {
							// adjust clip range because overrun can go several cells to right
							if( bClear ){
								// Text that flows left may have covered earlier cells, so the
								// strip start is moved to this cell only when it does not flow
								// left and no earlier change already set the start.
								if( !bDoRefresh && !format.doesTextFlowLeft() )
									xPos = m_colList.m_cells[ colIndex ].m_nStart;
								// Text that cannot flow right ends within its cell, so the strip
								// closes at the cell's end plus one. Text that flows right leaves
								// bClear set, and the next non-empty cell or the end of the row
								// closes the strip.
								if( !format.doesTextFlowRight() ) {
									xPos2 = m_colList.m_cells[ colIndex ].m_nEnd + 1;
									bClear = false;
								}
							}
							else {
								if( !bDoRefresh )
									xPos = m_colList.m_cells[ colIndex ].m_nStart;
								xPos2 = m_colList.m_cells[ colIndex ].m_nEnd + 1;
							}
		
							bDoRefresh = true;
						}
						else if( !dataCell.isEmpty() ){
							if( bClear ){
								xPos2 = m_colList.m_cells[ colIndex ].m_nStart;
								bClear = false;
							}
							else if( !bDoRefresh )
								xPos = m_colList.m_cells[ colIndex ].m_nEnd + 1;
						}
					}
				}
				// Columns after the row's last used column are empty, so the row scan ends there.
				if( nCol1 >= lastCol ) break;
			}

			// A strip still open at the row's end runs to the end of the visible columns.
			if( bClear )
				xPos2 = xEndPos + 1;

			if( !bDoRefresh ) continue;

			int yPos = m_rowList.m_cells[ rowIndex ].m_nStart;
			// Widths and heights are inclusive and extended by one. For example, xPos 100 and
			// xPos2 181 give a width of 82, and a row from 40 to 59 gives a height of 21.
			view.invalidate( xPos, yPos, xPos2 - xPos + 1, 
				m_rowList.m_cells[ rowIndex ].m_nEnd - yPos + 2 );

		}

	}

	// nFlags: 1 = rows, 2 = columns, 4 = objects
	boolean checkLayout( int nFlags ) 
	{
		boolean bChanged = false;

		if( !isChartSheet() ) {
			if( m_rowList.needsLayout() && (nFlags & 1) != 0 ){
				m_rowList.layout();
				bChanged = true;
			}
			if( m_colList.needsLayout() && (nFlags & 2) != 0 ){
				m_colList.layout();
				bChanged = true;
			}

			if( (nFlags & 4) != 0 )
				checkLayoutObjects();

		}
		else 
			bChanged = m_chartSheetPainter.checkLayout();

		return bChanged;
	}

	/**
	 * Moves a start position into row or column nRC by a sub-cell offset. For example, in a
	 * 20-pixel row an offset of half of kRowUnits becomes 10 pixels, rounded by the added 0.5.
	 */
	private int addOffset( RCList rcList, int nRC, short nOffset, int nPos ){
	
		Sizer sizer = rcList.getSizer();

		// convert from 1/256 of the row's height or 1/1024 of the column's width to pixels
		int nSize = sizer.getSize( nRC );
		// The pixel result is stored back into the short offset, so the clamp below compares
		// pixels with pixels.
		nOffset = (short)((double)nOffset * nSize / ( rcList.m_bIsVertical ? PosRange.kRowUnits : PosRange.kColUnits ) + 0.5);
		
		// if offset is larger than row or col, clamp to the end
		// The offset never moves the position past the end of the row or column.
		if( nOffset > nSize ) 
			nPos += nSize; // move to end
		else
			nPos += nOffset;
		return( nPos );
	}

	/**
	 * Same conversion for the long logical positions of an LRect, so large sheets are not cut to
	 * int.
	 */
	private long addOffset( RCList rcList, int nRC, short nOffset, long nPos ){
	
		Sizer sizer = rcList.getSizer();

		// convert from 1/256 of the row's height or 1/1024 of the column's width to pixels
		int nSize = sizer.getSize( nRC );
		nOffset = (short)((double)nOffset * nSize / ( rcList.m_bIsVertical ? PosRange.kRowUnits : PosRange.kColUnits ) + 0.5);
		
		// if offset is larger than row or col, clamp to the end
		if( nOffset > nSize ) 
			nPos += nSize; // move to end
		else
			nPos += nOffset;
		return( nPos );
	}

	private int subOffset( RCList rcList, int nRC, short nOffset, int nPos ){
	
		Sizer sizer = rcList.getSizer();

		// convert from 1/256 of the row's height or 1/1024 of the column's width to pixels
		int nSize = sizer.getSize( nRC );
		nOffset = (short)((double)nOffset * nSize / ( rcList.m_bIsVertical ? PosRange.kRowUnits : PosRange.kColUnits ) + 0.5);
		
		// if offset is larger than row or col it's ignored
		// The offset is measured from the start of the last row or column, so the end moves back
		// to pos - size + offset. For example, size 20 and offset 5 move the end back by 15. An
		// offset larger than the size leaves the end where it is.
		if( nOffset > nSize ) 
			return( nPos );
		else
			return( nPos - nSize + nOffset );
	}

	/**
	 * Long counterpart of the subOffset above, using the same clamp for LRect positions.
	 */
	private long subOffset( RCList rcList, int nRC, short nOffset, long nPos ){
	
		Sizer sizer = rcList.getSizer();

		// convert from 1/256 of the row's height or 1/1024 of the column's width to pixels
		int nSize = sizer.getSize( nRC );
		nOffset = (short)((double)nOffset * nSize / ( rcList.m_bIsVertical ? PosRange.kRowUnits : PosRange.kColUnits ) + 0.5);
		
		// if offset is larger than row or col it's ignored
		if( nOffset > nSize ) 
			return( nPos );
		else
			return( nPos - nSize + nOffset );
	}


	/**
	 * Gets the whole-cell rectangle first, then moves the top and left into the first row and
	 * column and pulls the bottom and right back from the end of the last ones by the anchor
	 * offsets. The visibility code comes from the whole-cell calculation, not from the offset
	 * rectangle.
	 */
	public int rangeToPos( int nRow1, short nR1, int nCol1, short nC1, 
		int nRow2, short nR2, int nCol2, short nC2,
		Rect rect )
	{
		int result = rangeToPos( nRow1, nCol1, nRow2, nCol2, rect, true, true );

		rect.top = addOffset( m_rowList, nRow1, nR1, rect.top );
		rect.bottom = subOffset( m_rowList, nRow2, nR2, rect.bottom );
		rect.left = addOffset( m_colList, nCol1, nC1, rect.left );
		rect.right = subOffset( m_colList, nCol2, nC2, rect.right );

		return( result );
	}

	public int rangeToPos(int nRow1, short nR1, int nCol1, short nC1, 
		int nRow2, short nR2, int nCol2, short nC2,
		LRect rect )
	{
		int result = rangeToPos( nRow1, nCol1, nRow2, nCol2, rect, true, true );

		rect.top = addOffset( m_rowList, nRow1, nR1, rect.top );
		rect.bottom = subOffset( m_rowList, nRow2, nR2, rect.bottom );
		rect.left = addOffset( m_colList, nCol1, nC1, rect.left );
		rect.right = subOffset( m_colList, nCol2, nC2, rect.right );

		return( result );
	}

	/**
	 * Splits a PosRange into rows, columns and their sub-cell offsets and uses the Rect version
	 * above.
	 */
	public int rangeToPos( PosRange posRange, Rect rect )
	{
        return rangeToPos( posRange.getRow1(), posRange.m_nR1, posRange.getCol1(), posRange.m_nC1,
            posRange.getRow2(), posRange.m_nR2, posRange.getCol2(), posRange.m_nC2, rect );
	}

	/**
	 * Same as the previous method, but for the long-coordinate LRect version.
	 */
	int rangeToPos( PosRange posRange, LRect rect )
	{
        return rangeToPos( posRange.getRow1(), posRange.m_nR1, posRange.getCol1(), posRange.m_nC1,
            posRange.getRow2(), posRange.m_nR2, posRange.getCol2(), posRange.m_nC2, rect );
	}

	// returns 1 if fully visible, 2 if partially visible and 0 if not visible
	int rangeToPos(int nRow1, int nCol1, int nRow2, int nCol2, Rect rect, boolean bFromStart, boolean bFromStartCol )
	{
		// calcRCLPos leaves the logical start and end positions of the rows in the list; the int
		// casts drop the high bits of positions beyond int range.
		m_rowList.calcRCLPos( nRow1, nRow2, bFromStart );
		rect.top = (int) m_rowList.getRCLPos1();
		rect.bottom =  (int) m_rowList.getRCLPos2();

		m_colList.calcRCLPos( nCol1, nCol2, bFromStartCol );
		rect.left = (int) m_colList.getRCLPos1();
		rect.right = (int) m_colList.getRCLPos2();

		int result = 1;

		// Partly visible when an edge crosses the fixed header or passes the last laid-out
		// position or the pane edge.
		if( rect.left < m_colList.m_nFixedHdrPos ||
			rect.right > m_colList.m_nEndPos || 
			rect.right >= m_colList.m_nPos2 || 
			rect.top < m_rowList.m_nFixedHdrPos ||
			rect.bottom > m_rowList.m_nEndPos || 
			rect.bottom >= m_rowList.m_nPos2 )
		result = 2;

		// Checked after the partial test, so a rectangle wholly before the fixed area or wholly
		// after the end overrides it with 0. For example, right 50 with a fixed header position of
		// 60 gives 0.
		if( rect.right <= m_colList.m_nFixedHdrPos || rect.left > m_colList.m_nEndPos || 
			rect.bottom <= m_rowList.m_nFixedHdrPos || rect.top > m_rowList.m_nEndPos )
			result = 0;

		// Top and left move out by one pixel only after the tests, so the classification uses the
		// undecremented edges.
		rect.top--;
		rect.left--;

		return result;
	}

	/**
	 * Long twin of the method above: same tests on logical positions without int truncation, so
	 * callers with far-off anchors keep exact coordinates.
	 */
	int rangeToPos(int nRow1, int nCol1, int nRow2, int nCol2, LRect rect, boolean bFromStart, boolean bFromStartCol )
	{
		m_rowList.calcRCLPos( nRow1, nRow2, bFromStart );
		rect.top = m_rowList.getRCLPos1();
		rect.bottom = m_rowList.getRCLPos2();

		m_colList.calcRCLPos( nCol1, nCol2, bFromStartCol );

		rect.left = m_colList.getRCLPos1();
		rect.right = m_colList.getRCLPos2();

		int result = 1;

		if( rect.left < m_colList.m_nFixedHdrPos ||
			rect.right > m_colList.m_nEndPos ||
			rect.right >= m_colList.m_nPos2 ||
			rect.top < m_rowList.m_nFixedHdrPos ||
			rect.bottom > m_rowList.m_nEndPos ||
			rect.bottom >= m_rowList.m_nPos2 )
		result = 2;

		if( rect.right <= m_colList.m_nFixedHdrPos ||
			rect.left > m_colList.m_nEndPos ||
			rect.bottom <= m_rowList.m_nFixedHdrPos ||
			rect.top > m_rowList.m_nEndPos )
		result = 0;

		rect.top -= 1L;
		rect.left -= 1L;

		return result;
	}

	/**
	 * Inverse of the offset form of rangeToPos: each edge becomes a row or column plus an offset
	 * in kRowUnits or kColUnits, which the lists compute from the position.
	 */
	public void posToRange( PosRange posRange, long left, long top, long right, long bottom )
	{
		m_rowList.calcRCFromLPos( top, (short)PosRange.kRowUnits );
		posRange.setRow1( m_rowList.getRCFromLPosRC() );
		posRange.m_nR1 = m_rowList.getRCFromLPosOffset();
		m_rowList.calcRCFromLPos( bottom, (short)PosRange.kRowUnits );
		posRange.setRow2( m_rowList.getRCFromLPosRC() );
		posRange.m_nR2 = m_rowList.getRCFromLPosOffset();
		m_colList.calcRCFromLPos( left, (short)PosRange.kColUnits );
		posRange.setCol1( m_colList.getRCFromLPosRC() );
		posRange.m_nC1 = m_colList.getRCFromLPosOffset();
		m_colList.calcRCFromLPos( right, (short)PosRange.kColUnits );
		posRange.setCol2( m_colList.getRCFromLPosRC() );
		posRange.m_nC2 = m_colList.getRCFromLPosOffset();
	}

	public void posToRange( PosRange posSelection, Rect rect )
	{
		// The right and bottom edges are passed one less, so the last pixel inside the rectangle
		// is converted rather than the first one past it.
		posToRange( posSelection, rect.left, rect.top, rect.right-1, rect.bottom-1 );
	}

	void posToRange( PosRange posSelection, LRect lRect )
	{
		posToRange( posSelection, lRect.left, lRect.top, lRect.right-1L, lRect.bottom-1L );
	}

	// moves pixel position to the grid of rows and columns
	void pinPointToGrid( Point point )
	{
		// The lists move each coordinate onto their row or column grid; the casts assume the
		// result fits in int.
		point.y = (int)m_rowList.pinPointToGrid( point.y );
		point.x = (int)m_colList.pinPointToGrid( point.x );
	}

	/**
	 * Sets how far the pane scrolls vertically: the larger of the used row count and the first
	 * scroll row, plus 40 spare rows, extended to the bottom anchor row of any live shape and
	 * capped at the list's maximum. The view's scroll position is invalidated only when that value
	 * changes. The objects-need-layout flag is cleared in every case.
	 */
	void layoutObjects()
	{
		int nMaxRow = m_sheet.getRowCount();
		if ( m_view != null && nMaxRow < m_view.getFirstScrollRow( m_nPane ) )
			nMaxRow = m_view.getFirstScrollRow( m_nPane );
		// For example, 100 used rows and a first scroll row of 10 give 140 before shapes are
		// considered.
		nMaxRow += 40;
		if (m_sheet.hasDrawing()){
			com.f1j.drawing.DrawingImpl d = m_sheet.getDrawingImpl();
			int nShapes = d.getShapeCount();

			for (int i = 0; i < nShapes; i++) {
				ShapeImpl s = d.getShapeImpl(i);

				if( s.m_cd != null && !s.isDeleted() ){
					ClientDataImpl clientData = (ClientDataImpl)s.m_cd;
					if ( clientData.getAnchor().getRow2() > nMaxRow )
						nMaxRow = clientData.getAnchor().getRow2();
				}
			}
		}

		if ( m_view != null ) {
			if ( nMaxRow > m_rowList.getMaxRC() )
				nMaxRow = m_rowList.getMaxRC();
			m_view.invalidateSelection();
			// Java gives & higher precedence than ^, so the slot is (m_nPane & 1) ^ 1: pane 3 uses
			// slot 0 and pane 2 uses slot 1.
			if ( m_view.m_lastScrollRow[ m_nPane & 1 ^ 1] != nMaxRow ) {
				m_view.m_lastScrollRow[ m_nPane & 1 ^ 1] = nMaxRow;
				m_view.invalidateScrollPos( false );
			}
		}

        m_bObjectsNeedLayout = false;
    }


//////////////////////////////////////////////////////////////////////////////
//                              paint's members
//////////////////////////////////////////////////////////////////////////////

	private Rect r = new Rect();
	private Rect rCell = new Rect();
	private Rect rTextPos = new Rect();
	private Size size = new Size();
	private Size tmpSize = new Size();
	private Rect rClipRect = new Rect();
	private Rect rTextOut = new Rect();

	/**
	 * Null and empty values both count as no value, which the overrun searches treat as empty
	 * cells.
	 */
	final boolean isValue( Value value ){
		return value != null && !value.isEmpty();
	}

	/**
	 * Holds the copied value of a merged area's top-left cell while the merge is painted, so the
	 * row's own paint values are not overwritten.
	 */
	PaintValue m_tmpPaintValue1 = new PaintValue();

	private static void copy( Cell cell, int nRow, int nCol, PaintValue paintValue ){
		
		paintValue.copy( cell );
		// Non-merged cells get a null area, which paintRow treats as not merged.
		paintValue.m_mergedCell = cell.m_format.m_bMergeCells ? cell.m_sheet.getMergedCell( nRow, nCol ) : null;
	}


	// Paint one row of cells. Should only be called for visible (non-hidden) rows and columns.
	// The cell borders are not painted here but recorded in the border painter.
	void paintRow( int nRowIndex1, int nRowIndex2,   // inclusive
				   int nColIndex1, int nColIndex2,   // inclusive
				   boolean bFixedRow, boolean bFixedCol )
	{
		// Copied into locals because they are read for every cell.
		final int nPixelsPerPointX = m_nPixelsPerPointX;
		final int nPixelsPerHalfPointX = m_nPixelsPerHalfPointX;
		final int nPixelsPerHalfPointY = m_nPixelsPerHalfPointY;

		// r holds the row's vertical span; each cell's rectangle takes its top and bottom from it.
		r.top = m_rowList.m_cells[ nRowIndex1 ].m_nStart;
		r.bottom = m_rowList.m_cells[ nRowIndex1 ].m_nEnd;

		final int nRow = m_rowList.m_cells[ nRowIndex1 ].m_nRC;

		// Per-column values for this row, built by the view through checkPaintInfo and indexed by
		// list column index, not by sheet column.
		PaintRow paintRow = m_paintInfo.m_rows[ nRowIndex1 ];
		
		// Overrun stops at this column: the last fixed column for fixed sections, the list's
		// maximum column otherwise.
		final int nLastCol = bFixedCol ? m_colList.getMaxRC() : m_colList.m_nFixedRC1 + m_colList.m_nFixedRCs-1;

		// Text color starts at palette index 4, the same index used below when color is turned
		// off.
		int color = 4;
		boolean bTextFromLeft = false;
        boolean bShowFormula = m_sheetViewInfo.isShowFormulas();
		boolean bFollowedHyperlink = false;

        PaintValue[] paintVal = paintRow.m_values;

        // Inner loops that fill several cells or hand a merged cell back to the merge branch jump
        // to this label.
        nextCol:
        for(int colIndex = nColIndex1; colIndex <= nColIndex2; colIndex++ ) {
			// m_bCanceled is checked once per cell, so a canceled paint stops mid-row.
			if ( m_bCanceled ) return;
            rCell.set( m_colList.m_cells[ colIndex ].m_nStart, r.top, m_colList.m_cells[ colIndex ].m_nEnd, r.bottom  );
            int nCol = m_colList.m_cells[ colIndex ].m_nRC;
			// nTextCol is the column whose value is drawn; it differs from nCol when text overruns
			// into this cell from a neighbour.
			int nTextCol = nCol;

			PaintValue pVal = paintVal[ colIndex ];

			rTextPos.copy( rCell );

			Format format = pVal.m_format;
			boolean bSetBorder = true;

	        // The first painted column takes the right border of the visible cell to its left,
	        // which is not painted here.
	        if( colIndex == nColIndex1 ){
				paintBorderFromLeft( nRowIndex1, nRow, colIndex, bFixedCol );
			}

			// Every column of a merged area records borders: interior edges are set to 0 so no
			// gridlines cross the merge, and outer edges take the border style or lose the default
			// gridline when the area is shaded.
			if( pVal.m_mergedCell != null ){

				TArea mergeCell = pVal.m_mergedCell;
				int nMergeRow = mergeCell.getRow1(), nMergeCol = mergeCell.getCol1();

				int nBeginRow, nEndRow, nBeginCol, nEndCol;
				Cell dataCell = m_sheet.getCell( nMergeRow, nMergeCol );

				// The outer edges sit on the first and last visible rows and columns. For example,
				// a merge over rows 5 to 8 with row 5 hidden starts at row 6.
				for( nBeginRow = mergeCell.getRow1(); nBeginRow < mergeCell.getRow2(); nBeginRow++ )
					if( m_rowList.isVisible( nBeginRow ) ) break;
				for( nEndRow = mergeCell.getRow2(); nEndRow > nBeginRow; nEndRow-- )
					if( m_rowList.isVisible( nEndRow ) ) break;
				for( nBeginCol = mergeCell.getCol1(); nBeginCol < mergeCell.getCol2(); nBeginCol++ )
					if( m_colList.isVisible( nBeginCol ) ) break;
				for( nEndCol = mergeCell.getCol2(); nEndCol > nBeginCol; nEndCol-- )
					if( m_colList.isVisible( nEndCol ) ) break;

				Border border = format.m_border;
				boolean bIsShaded = dataCell.m_format.m_nFillPattern != 0;

				if( nCol > nBeginCol ) m_borderPainter.m_borderStylesX[ nRowIndex1 ][ colIndex ] = 0;
				else
					if( border.m_nLeftStyle != 0 )
						m_borderPainter.setX( colIndex, nRowIndex1, border.m_nLeftStyle, border.m_nLeftColor );
					else if( bIsShaded )
						m_borderPainter.clearDefaultX( colIndex, nRowIndex1 );

				if( nRow > nBeginRow ) m_borderPainter.m_borderStylesY[nRowIndex1][colIndex] = 0;
				else
					if( border.m_nTopStyle != 0 )
						m_borderPainter.setY( colIndex, nRowIndex1, border.m_nTopStyle, border.m_nTopColor );
					else if( bIsShaded )
						m_borderPainter.clearDefaultY( colIndex, nRowIndex1 );

				if( nCol < nEndCol ) m_borderPainter.m_borderStylesX[nRowIndex1][colIndex+1] = 0;
				else
					if( border.m_nRightStyle != 0 )
						m_borderPainter.setX( colIndex+1, nRowIndex1, border.m_nRightStyle, border.m_nRightColor );
					else if( bIsShaded )
						m_borderPainter.clearDefaultX( colIndex+1, nRowIndex1 );

				if( nRow < nEndRow ) m_borderPainter.m_borderStylesY[nRowIndex1+1][colIndex] = 0;
				else
					if( border.m_nBottomStyle != 0 )
						m_borderPainter.setY( colIndex, nRowIndex1+1, border.m_nBottomStyle, border.m_nBottomColor );
					else if( bIsShaded )
						m_borderPainter.clearDefaultY( colIndex, nRowIndex1+1 );


				// Text is drawn once, at the merge's last visible row and column, or earlier when
				// the painted range ends inside the merge, so a merge cut by the clip still shows
				// its text.
				if( (nEndRow != nRow && nRowIndex1 != nRowIndex2) || (nEndCol != nCol && colIndex != nColIndex2) ) continue;

				// draw merged cell since we're at the end of merged cell
				nCol = nTextCol = mergeCell.getCol1();
				// rCell becomes the whole merged rectangle, and the text is laid out and clipped
				// to it.
				rangeToPos( mergeCell.getRow1(), mergeCell.getCol1(), 
							mergeCell.getRow2(), mergeCell.getCol2(), rCell, bFixedRow, bFixedCol );
				pVal = m_tmpPaintValue1;
				copy( dataCell, nMergeRow, nCol, pVal );

				// In formula view the merged cell shows its formula text, unparsed with the book's
				// locale.
				if( dataCell.isFormula() && m_paintInfo.isShowFormula( nRowIndex1, colIndex )){
					pVal.setValue( m_sheet.unparse( dataCell, nMergeRow, nMergeCol,
						m_sheet.m_book.getGroup().getBasicLocaleInfo() ));
				}

				pVal.m_bIsFormula = dataCell.isFormula();
				// Conditional formatting is applied to the merged cell's data before its format is
				// used for drawing.
				format = pVal.m_format = m_sheet.addConditionalFormatting( dataCell, nMergeRow, nCol, pVal.m_format );

				rTextPos.copy( rCell );

				// Moves the top-left in by half a point; fillCell moves x1 and y1 back by the same
				// amount, so the fill starts at the merge's edge.
				rCell.left += nPixelsPerHalfPointX;
				rCell.top += nPixelsPerHalfPointY;

				// Borders were already recorded above, so the final border step is skipped for
				// this cell.
				bSetBorder = false;
			}
			else
			{

				// Only the first painted column looks left for overrun, including text from
				// columns outside the painted range held in the row's m_textFromLeft.
				if( colIndex == nColIndex1 && !isValue( pVal ) ){

					pVal = null;

					// check for overrun from left even when column is fixed
					if( !bTextFromLeft && !bShowFormula ){ 

						// The post-decrement tests the old index: from index 0 the loop reaches -1
						// and reads m_textFromLeft; if that is empty, the next pass gets -2 and
						// stops.
						int nOvIndex = colIndex;
						while( true ){
							PaintValue ovVal;
							int nOvCol;
							if( nOvIndex-- > 0 ){
								// A column in formula view blocks overrun; setting bShowFormula
								// also disables the right-hand search below.
								if ( m_paintInfo.isShowFormula( nRowIndex1, nOvIndex )) {
									bShowFormula = true;
									break;
								}
								ovVal = paintVal[ nOvIndex ];
								nOvCol = m_colList.m_cells[ nOvIndex ].m_nRC;
							}
							else {
								if( nOvIndex != -1 )
									break;
								ovVal = paintRow.m_textFromLeft;
								nOvCol = paintRow.m_iTextFromLeftCol;
							}
							Format ovFormat = ovVal.m_format;
							boolean bMergeCell = ovFormat != null ? ovFormat.m_bMergeCells : false;
							// Empty non-merged cells are passed over; a merged cell or any value
							// ends the search.
							if( !bMergeCell && !ovVal.isValue() )
								continue;
							// Text must flow right, and a non-text value needs fill alignment 6.
							// The source column's left edge must lie at or right of -30000 before
							// its value is adopted.
							if( !bMergeCell && ( ovVal.isText() ? ovFormat.doesTextFlowRight() : ovFormat.m_eHAlignment == 6 )){
								m_colList.calcRCLPos( nOvCol, nOvCol, bFixedCol );
								if( m_colList.getRCLPos1() >= -30000L ){
									rTextPos.left = (int) m_colList.getRCLPos1();
									rTextPos.right = (int) m_colList.getRCLPos2();
									pVal = ovVal;
									nTextCol = nOvCol;
									bTextFromLeft = true;
								}
							}
							break;
						}
					}
				}

				// An empty cell, or a first column with no left overrun, looks right for text that
				// flows left into it.
				if( !isValue( pVal ) && !bShowFormula ) {
					pVal = null;

					// look for text overrunning from the right
					int nOvIndex = colIndex;
					while( true ){
						nOvIndex++;
						PaintValue ovVal;
						// Inside the list the neighbour comes from the row's values; one step past
						// it, the row's m_textFromRight supplies text from outside the painted
						// columns.
						if( nOvIndex < m_colList.m_nRCs ){
							if ( m_paintInfo.isShowFormula( nRowIndex1, nOvIndex )){
								bShowFormula = true;
								break;
							}
							ovVal = paintVal[ nOvIndex ];
							nTextCol = m_colList.m_cells[ nOvIndex ].m_nRC;
						}
						else {
							// Two steps past the list nothing can overrun, so the remaining cells
							// up to nColIndex2 are filled with their own formats and the column
							// loop ends.
							if( nOvIndex != m_colList.m_nRCs ){
								// nothing to the right: fill the remaining cells
								while( true ){
									Format fillFormat = paintVal[ colIndex ].m_format;
									fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, fillFormat );
									m_borderPainter.set( colIndex, nRowIndex1, fillFormat.m_border );
									if( colIndex == nColIndex2 )
										break nextCol;
									colIndex++;
									rCell.left = m_colList.m_cells[ colIndex ].m_nStart;
									rCell.right = m_colList.m_cells[ colIndex ].m_nEnd;
								}
							}
							ovVal = paintRow.m_textFromRight;
							nTextCol = paintRow.m_iTextFromRightCol;
						}
						Format ovFormat = ovVal.m_format;
						boolean bMergeCell = ovFormat != null ? ovFormat.m_bMergeCells : false;
						if( !bMergeCell && !ovVal.isValue() )
							continue;
						// Left-flowing text, or a non-text fill value, is adopted when its column
						// ends at or before 30000.
						if( !bMergeCell && ( ovVal.isText() ? ovFormat.doesTextFlowLeft() : ovFormat.m_eHAlignment == 6 )){
							m_colList.calcRCLPos( nTextCol, nTextCol, bFixedCol );
							if( m_colList.getRCLPos2() <= 30000L ){
								rTextPos.left = (int) m_colList.getRCLPos1();
								rTextPos.right = (int) m_colList.getRCLPos2();
								pVal = ovVal;
							}
						}

						// draw the empty cells up to the cell holding the text
						while( pVal == null ){
							fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );
							m_borderPainter.set( colIndex, nRowIndex1, format.m_border );
							if( colIndex == nColIndex2 )
								break nextCol;
							colIndex++;
							rCell.left = m_colList.m_cells[ colIndex ].m_nStart;
							rCell.right = m_colList.m_cells[ colIndex ].m_nEnd;
							nCol = m_colList.m_cells[ colIndex ].m_nRC;
							PaintValue cellVal = paintVal[ colIndex ];
							format = cellVal.m_format;
							if( format.m_bMergeCells ){
								colIndex--;
								continue nextCol;
							}
							// Reaching the source column makes its cell the text rectangle.
							if( nCol == nTextCol ){
								rTextPos.left = rCell.left;
								rTextPos.right = rCell.right;
								pVal = cellVal;
							}
						}
						// One candidate settles the search, adopted or not.
						break;
					}
				}	

			}

			boolean bDate = false;
			Format textFormat;
			boolean bCheckFit;
			boolean doText;
			boolean doNumber;

			if( pVal != null ){
				textFormat = pVal.m_format;
				// In formula view, formulas show '=' and their text without a fit check; constants
				// use their value format as usual.
				if( m_paintInfo.isShowFormula( nRowIndex1, colIndex )){
					bCheckFit = false;
					doText = true;
					doNumber = false;
					if( pVal.isFormula()){
						m_paintBuffer.resetFormat();
						m_paintBuffer.append( '=' );
						m_paintBuffer.append( pVal.m_text );
					} else {
						ValueFormat vf = textFormat.m_valueFormat;
						// Value format type 8 marks a date, which the alignment switch treats
						// apart from other numbers.
						bDate = vf.getType() == 8;
						vf.format( m_book.getGroup(), pVal, m_paintBuffer );
					}
				} else  {
					// followed hyperlinks in the default link color are shown in purple
					if( bFollowedHyperlink = pVal.m_bIsFollowedHyperlink ){
						try{
							if( pVal.m_format.m_font.m_nPalIndex ==
									m_palette.getNearestPaletteIndex(m_palette.getRGB(64), 8)
								&& m_sheet instanceof SheetImpl ){
								int nPurple = m_palette.getNearestPaletteIndex(Palette.RGB(128,0,128), 8);
								if( pVal.m_format.m_hyperlinkFollowedFormat == null 
									|| pVal.m_format.m_hyperlinkFollowedFormat.m_font.m_nPalIndex != nPurple ){
									Font fl1 = (Font) pVal.m_format.m_font.clone(m_book.getNullCopyInfo());
									Format ft1 = (Format) pVal.m_format.clone(m_book.getNullCopyInfo());
									fl1.m_nPalIndex = nPurple;
									ft1.m_font = m_sheet.m_book.newFont(fl1);
									pVal.m_format.m_hyperlinkFollowedFormat = m_sheet.m_book.newFormat(ft1);
								}
							}else
								pVal.m_format.m_hyperlinkFollowedFormat = pVal.m_format;
						}
						catch( Exception e ){
							pVal.m_format.m_hyperlinkFollowedFormat = pVal.m_format;
						}
						if( pVal.m_format.m_hyperlinkFollowedFormat != null )
							color = pVal.m_format.m_hyperlinkFollowedFormat.m_font.m_nPalIndex;
					}

					// Fit is checked only here, so numbers that are too wide turn into '#' later.
					bCheckFit = true;
					doText = pVal.isText();
					// Logical values are drawn as numbers only when the sheet uses Lotus
					// evaluation.
					doNumber = pVal.isNumber() || pVal.isLogical() && m_sheet.isLotusEvaluation();

					// With zero values hidden, a zero becomes empty text, which leaves the buffer
					// empty so no text is drawn.
					if( doNumber && !m_sheetViewInfo.isShowZeroValues() && pVal.isZero() ){
						doText = true;
						doNumber = false;
						m_paintBuffer.resetFormat();
					} else {
						ValueFormat vf = textFormat.m_valueFormat;
						bDate = vf.getType() == 8;
						vf.format( m_book.getGroup(), pVal, m_paintBuffer );
					}
				}
			} else {
				// With no value, the cell's own format applies and the buffer is emptied.
				textFormat = format;
				bCheckFit = false;
				doText = true;
				doNumber = false;
				m_paintBuffer.resetFormat();
			}

			// Text is laid out only when there are characters or a fill character to repeat.
			if( m_paintBuffer.getLength() != 0 || m_paintBuffer.m_cFillChar != '\0' ) {

				Font font = textFormat.m_font;
				select( font );
	
				// drawMode gathers flags for the device: bits 1, 2 and 4 pick left, center or
				// right, bit 8 is the alignment 5 case, the high bits come from the reading order
				// and rotation adds its value.
				int drawMode = 0;
				int xJustifyStart = rTextPos.left;
				int xJustifyEnd = rTextPos.right;
                
				short eOrientation = textFormat.m_eOrientation;
                MFTextRuns runs = pVal != null ? pVal.m_textRuns : null;

				switch( textFormat.getHorizontalAlignmentAdjustedForOrientation() ) {
				case 0: // general
                    // General alignment puts numbers on the right and centers other non-text
                    // values such as logicals; dates and text go by reading order.
                    if ( !doText && !bDate ) {
                        drawMode |= doNumber ? 4 : 2;
                        break;
                    }
                    switch( textFormat.m_eReadingOrder ) {
                    case 0: {
                        // plain latin characters are drawn left to right, otherwise check the context
                        char ch = m_paintBuffer.m_chars[0];
                        // Reading order 0 looks at the first character: digits, ASCII letters and
                        // Latin-1 letters give left, anything else asks the text layout, which
                        // gives right only when it resolves to 2. The whole || chain is the
                        // condition of the ?: operator.
                        drawMode |= ( ch <= '9' && ch >= '0' )
                            || ( ch <= 'Z' && ch >= 'A' )
                            || ( ch <= 'z' && ch >= 'a' )
                            || ( ch <= '\u00ff' && ch >= '\u00c0' && ch != '\u00f7' )
                            || getTextLayoutInfo().resolveContextReadingOrder( m_paintBuffer ) != 2 ? 1 : 4;
                        break;
                    }
                    case 1:
                        drawMode |= 1;
                        break;
                    case 2:
                        drawMode |= 4;
                        break;
                    }
					break;

				case 1:
					drawMode |= 1;
					break;

				case 2:
					drawMode |= 2;
					break;

				case 3:
					drawMode |= 4;
					break;

				case 4:
					drawMode |= 2;
					break;

				case 5:
					drawMode |= 8;
					break;

				// For example, text in column 3 with columns 4 and 5 empty and fill-aligned and
				// column 6 not gives cc = 5, so the text is spread over columns 3 to 5.
				case 6: { // fill range: extend over the following fill range cells
					int cc;
					for ( cc = nTextCol; cc < SheetImpl.kMaxCol; cc++ ) {
						Cell dc = m_sheet.getCell( nRow, cc + 1 );
						if ( isValue( dc ) || ( dc != null ? dc.m_format : m_sheet.getTmpFormat( nRow, cc + 1, 1 )).m_eHAlignment != 6 )
							break;
					}

					if ( cc > nTextCol ) {
						m_colList.calcRCLPos( nTextCol, cc, bFixedCol );
						xJustifyStart = (int)m_colList.getRCLPos1();
						xJustifyEnd = (int)m_colList.getRCLPos2();
					}

					drawMode |= 2;
					break;
				}
				}

				// Reading orders 1 and 2 set their own high bits, which the right-to-left textOut
				// below passes through.
				switch( textFormat.m_eReadingOrder ) {
				case 1:
                	drawMode |= 0x10000000;
                	break;
				case 2: 
	                drawMode |= 0x20000000;
					break;
				}

				if( eOrientation != 0 ){
					drawMode |= DC.getRotationValue( eOrientation );
				}

                // Usable width, capped at 30000, less four points of indent and one space. For
                // example, a cell from 100 to 163 with one pixel per point and a 3-pixel space
                // gives 63+1-4-3 = 57.
                int nFmtWidth = ( xJustifyEnd - xJustifyStart > 30000 ? 30000 : xJustifyEnd - xJustifyStart ) + 1
                    - nPixelsPerPointX * 4 - m_dc.getTextExtentX( ' ' );

                int nFormattedStrLen = m_paintBuffer.getLength();
                int nMaxSpaces = m_paintBuffer.m_nSpaceChars;
                int nLongestWordWidth = -1;
                boolean bWasGeneral = m_paintBuffer.m_bIsGeneral;
                // Measures the text and may change it and measure again: shrink a general number,
                // insert fill characters, or repeat the text for alignment 4. The last measurement
                // is left in size.
                while (true) {
                    int nOffset = 0;
                    size.cx = size.cy = 0;
    
                    // Plain text is measured between the buffer's space characters; each gap's
                    // width and each space character's width are stored so the device can place
                    // them later.
                    if (eOrientation == 0 && runs == null) {
                        for (int nSpace = 0; nSpace < m_paintBuffer.m_nSpaceChars; nSpace++) {
                            int nCharPos = m_paintBuffer.m_spaceChars[nSpace].m_nPos;
                            if (nCharPos > nOffset) {
                                getDC().getTextExtent(m_paintBuffer, nOffset, nCharPos - nOffset, tmpSize);
                                m_paintBuffer.m_spaceChars[nSpace].m_nWidthOfStringBefore = tmpSize.cx;
                                size.cx += tmpSize.cx;
                                size.cy = tmpSize.cy;
                            } else
                                m_paintBuffer.m_spaceChars[nSpace].m_nWidthOfStringBefore = 0;
    
                            size.cx += m_paintBuffer.m_spaceChars[nSpace].m_nCharWidth =
                                m_dc.getTextExtentX( m_paintBuffer.m_spaceChars[nSpace].m_cChar );
                            nOffset = m_paintBuffer.m_spaceChars[nSpace].m_nPos;
                        }
    
                        if (m_paintBuffer.getLength() > nOffset) {
                            getDC().getTextExtent(m_paintBuffer, nOffset, m_paintBuffer.getLength() - nOffset, tmpSize);
                            size.cy = tmpSize.cy;
                            size.cx += tmpSize.cx;
                        }
    
                        // Too wide: a general format is shortened and measured again; when it
                        // can't shrink, the loop ends and the '#' fallback below may apply.
                        if( size.cx > nFmtWidth ){
                            // too wide: retry with a shorter general format
                            if( bWasGeneral && m_paintBuffer.shrinkGeneralFormattedString() )
                                continue;
                        }
                        else
                        {
                            // Once the text fits, no further shrinking is tried on later passes.
                            bWasGeneral = false;
                            if( runs == null && textFormat.m_eReadingOrder == 0 ){
                                int nFillCharWidth = getDC().getTextExtentX( m_paintBuffer.m_cFillChar );
                                if( nFillCharWidth < 1 )
                                    nFillCharWidth = 1;
                                int nFillChars;
                                // Adds as many fill characters as fit in the spare width, while
                                // the buffer stays under 255. For example, width 57, text 30 and
                                // fill width 6 insert 4 characters; the next pass measures 54 and
                                // (57-54)/6 = 0 ends it.
                                if( m_paintBuffer.m_cFillChar != '\0' && m_paintBuffer.getLength() < 255
                                    && ( nFillChars = ( nFmtWidth - size.cx ) / nFillCharWidth ) > 0 ){
                                    m_paintBuffer.insertFillChar(nFillChars);
                                    continue;
                                }
                                // The first pass records one copy's width. For example, with width
                                // 57 and a copy of 20, 20+20 fits so a copy is appended, while
                                // 40+20 does not, leaving two copies.
                                if( textFormat.m_eHAlignment == 4
                                    && m_paintBuffer.getLength() != 0 
                                    && m_paintBuffer.getLength() + nFormattedStrLen <= 255 ){
                                    if( nLongestWordWidth == -1 ) 
                                        nLongestWordWidth = size.cx;
    
                                    // repeat the text while it still fits
                                    if( size.cx + nLongestWordWidth <= nFmtWidth ){   
                                        m_paintBuffer.appendFromSelf( 0, nFormattedStrLen );
                                        // The space-character entries of the first copy are copied
                                        // with their positions shifted by the appended length.
                                        for (int nSpace = 0; nSpace < nMaxSpaces; nSpace++) {
                                            m_paintBuffer.addSpaceChar( 
                                                m_paintBuffer.m_spaceChars[nSpace].m_cChar,
                                                m_paintBuffer.m_spaceChars[nSpace].m_nPos + 
                                                (m_paintBuffer.getLength() - nFormattedStrLen));
                                        }
                                        continue;
                                    }
                                }
                            }
    
                        }
    					
                    }
                    else  // rotated or rich text
                    {
                        // Rotated or rich text is measured by a drawText call with extra mode
                        // bits, which leaves its extent in rTextOut.
                        m_dc.drawText( m_paintBuffer, rTextOut, drawMode | 0x200 | 0x800, runs );
    
    					size.cx = rTextOut.getWidth();
    					size.cy = rTextOut.getHeight();
    
                        // A general number that is taller than the cell or wider than the space is
                        // shortened and measured again.
                        if( ( size.cy >= rCell.getHeight() || size.cx > nFmtWidth ) && bWasGeneral
                            && m_paintBuffer.shrinkGeneralFormattedString() )
                            continue;
                    }
    
                    break;
                }

				// Vertical alignment 1 centers, 2 puts the text at the bottom, anything else at
				// the top. For example, a cell from 100 to 119 with text 14 high gives top 109-7 =
				// 102 and bottom 116.
				switch( textFormat.m_eVAlignment ){
				case 1:
					rTextPos.top = (rCell.top + rCell.bottom) / 2 - size.cy / 2;
					// fall through
				default:
					rTextPos.bottom = rTextPos.top + size.cy;
					break;

				case 2:
					rTextPos.top = rTextPos.bottom - size.cy;
					break;
				}

				int left, right;

				// left and right are the text's inclusive pixel span; they decide which cells the
				// text covers.
				switch( drawMode & 7 ){
				case 2: // center
					// Fill alignment centers over the spread range, and the span widens to cover
					// text that sticks out of it.
					if ( textFormat.m_eHAlignment == 6 ) {
						left = xJustifyStart;
						right = xJustifyEnd;
						int nCentered = xJustifyStart + ( ( xJustifyEnd - xJustifyStart + 1 ) / 2 - size.cx / 2 );
						rTextPos.left = nCentered;
						rTextPos.right = nCentered + size.cx;
						if ( rTextPos.left < left )
							left = rTextPos.left;
						if ( rTextPos.right - 1 > right )
							right = rTextPos.right - 1;
						break;
					}
					// For example, rTextPos from 100 to 163 with text 30 wide gives 100 + 64/2 -
					// 15 = 117, ending at 147.
					left = rTextPos.left = rTextPos.left + (rTextPos.right - rTextPos.left + 1) / 2 - size.cx / 2;
					right = rTextPos.right = rTextPos.left + size.cx;
					// Repeated text is kept inside the cell, so its span is the cell and it never
					// overruns.
					if ( textFormat.m_eHAlignment == 4 ) {
						left = rCell.left;
						right = rCell.right - 1;
					}
					break;

				case 4: // right
					// Right alignment leaves two points of margin. For example, right edge 163,
					// text 30 and one pixel per point give a left of 131 and a span ending at 160.
					left = rTextPos.left = rTextPos.right - size.cx - nPixelsPerPointX * 2;
					right = ( rTextPos.right = rTextPos.left + size.cx ) - 1;
					break;

				default: // left
					// Left alignment indents by two points.
					left = rTextPos.left += nPixelsPerPointX * 2;
					right = ( rTextPos.right = rTextPos.left + size.cx ) - 1;
					break;
				}

				if (!bFollowedHyperlink) {
					// With color on, a color chosen by the value format overrides the font's
					// color; a followed hyperlink keeps the color set above.
					color = m_bNoColor ? 4 : 
                        (m_paintBuffer.m_bIsColorIndex ? m_paintBuffer.m_iColor : font.m_nPalIndex);
				}

				// skip the cells left of the text
				while( left > rCell.right ){
					// Text may start right of this cell when it overruns from the right, so cells
					// before its start get only their fill and borders.
					fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );
					m_borderPainter.set( colIndex, nRowIndex1, format.m_border );
					if( colIndex == nColIndex2 )
						break nextCol;
					colIndex++;
					rCell.left = m_colList.m_cells[ colIndex ].m_nStart;
					rCell.right = m_colList.m_cells[ colIndex ].m_nEnd;
					nCol = m_colList.m_cells[ colIndex ].m_nRC;
					format = paintVal[ colIndex ].m_format;
				}

				// Text with line breaks is drawn only in its own column and never overruns.
				boolean printCRLF = doText && m_paintBuffer.findCRLF( 0 ) >= 0;

				if( right >= rCell.left && ( !printCRLF || nTextCol == nCol )){

					// Text that fits in the cell, or needs no fit check, is drawn in one clipped
					// call, with the clip pulled in by half a point on the right and bottom.
					if( ( left >= rCell.left && right <= rCell.right || !bCheckFit ) && !printCRLF
						&& eOrientation == 0 && textFormat.m_eReadingOrder == 0 && runs == null ){

						fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );
						m_dc.setTextColor( color );
						rTextOut.set( rCell.left, rCell.top, rCell.right - nPixelsPerHalfPointX + 1, rCell.bottom - nPixelsPerHalfPointY + 1 );
						m_dc.textOut( m_paintBuffer, rTextPos, rTextOut );
					}
					else if( !doText && ( left < xJustifyStart || right > xJustifyEnd )
						&& eOrientation == 0 && textFormat.m_eReadingOrder == 0 && runs == null )
					{	// number does not fit: show as many '#' as fit in the cell
						// For example, a cell 40 wide with '#' 7 wide: five marks (35+4 < 40)
						// continue, six (42) stop, and 42-4 = 38 < 40 keeps the sixth. The buffer
						// is capped at 255.
						m_paintBuffer.resetFormat();
						while( true ) {
							m_paintBuffer.append( '#' );
							if ( m_paintBuffer.getLength() == 255 )
								break;
							int nTextWidth = m_dc.getTextExtentX( m_paintBuffer );
							if( nTextWidth+4 < rCell.right-rCell.left )
								 continue;
	
							if( nTextWidth-4 >= rCell.right-rCell.left )
								m_paintBuffer.deleteLastChar();
							break;
						}
		
						fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );

						m_dc.setTextColor( color );
						m_dc.textOut( (rCell.left + rCell.right) / 2 - m_dc.getTextExtentX( m_paintBuffer ) / 2, 
										rTextPos.top, true, rCell, m_paintBuffer );
					}
                    else {
                        // Wrapping applies for the wrap flag, line breaks or horizontal alignment
                        // 5.
                        boolean bWrap = textFormat.m_bWrap || printCRLF
                                || textFormat.m_eHAlignment == 5;
                        // One-line text may spill into the next empty cells: the clip grows cell
                        // by cell while the loop fills them and records their borders.
                        if (!bWrap && eOrientation == 0) {

                            rClipRect.set(rCell.left, rCell.top,
                                rCell.right - nPixelsPerHalfPointX + 1,
                                rCell.bottom - nPixelsPerHalfPointY + 1);

                            int col = nCol;
                            RCListEntry nextEntry = null;
                            int i = colIndex + 1;
                            while (true) {
                                fillCell(nRowIndex1, i - 1, rCell.left, rCell.top, rCell.right, rCell.bottom, format);

                                // stop overrunning at the next nonempty cell
                                PaintValue cc = null;
                                // Spilling stops when the text ends in this cell, at nLastCol, or
                                // for merged formats. Otherwise the next cell must be empty, not
                                // merged and not the text's own value, for the text to go on.
                                boolean bBordersThrough = !( right > rCell.right && col != nLastCol && !textFormat.m_bMergeCells );
                                if( !bBordersThrough ) {
                                    if (i < m_colList.m_nRCs) {
                                        nextEntry = m_colList.m_cells[ i ];
                                        cc = paintVal[ i ];
                                    }
                                    else
                                        cc = paintRow.m_textFromRight;
                                    if (cc != null && cc != pVal && (cc.m_mergedCell != null || !cc.isEmpty()))
                                        bBordersThrough = true;
                                }

                                if( bSetBorder )
                                    m_borderPainter.set( i - 1, nRowIndex1, format.m_border );

                                // no borders inside the overrun text
                                if( left < rCell.left )
                                    m_borderPainter.m_borderStylesX[nRowIndex1][i-1] = 0;

                                // Crossing into the next cell extends the clip over the gap and
                                // clears the edge between the two cells.
                                if( !bBordersThrough ){
                                    rClipRect.right += nPixelsPerHalfPointX;
                                    m_borderPainter.m_borderStylesX[nRowIndex1][i] = 0;
                                }

                                // The end of the painted range also stops the spill, even if the
                                // text goes on.
                                if( bBordersThrough || i > nColIndex2 )
                                    break;

                                rCell.left = nextEntry.m_nStart;
                                rClipRect.right = ( rCell.right = nextEntry.m_nEnd ) - nPixelsPerHalfPointX + 1;
                                // The next cell's format comes from its paint value, or from the
                                // sheet when there is none.
                                format = (cc != null) ? cc.m_format : m_sheet.getTmpFormat(nRow, nextEntry.m_nRC, 0);
                                col = nextEntry.m_nRC;
                                i++;
                            }

                            m_dc.setTextColor( color );

                            if ( textFormat.m_eReadingOrder == 0 )
                                m_dc.textOut( m_paintBuffer, rTextPos, rClipRect, runs );
                            else
                                m_dc.textOut( rTextPos.left, rTextPos.top, true, rClipRect, m_paintBuffer, 0, m_paintBuffer.m_nLength, runs, drawMode & 0x30000000 );

                            // The outer loop resumes after the last cell the text covered; borders
                            // were already set in the spill loop.
                            colIndex = i - 1;
                            // When the spill reaches past the painted range, the method returns at
                            // once unless the text ended inside the last cell, skipping the
                            // right-neighbour border and marker steps.
                            if( i > nColIndex2 ){
                                if( right <= rCell.right )
                                    break;
                                return;
                            }
                            continue;
                        }

                        // wrap the text inside the cell
                        fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );

                        int nDrawMode;
                        switch (textFormat.m_eVAlignment) {
                        case 1:
                            nDrawMode = drawMode | 0x20;
                            break;
                        case 2:
                            nDrawMode = drawMode | 0x40;
                            break;
                        default:
                            nDrawMode = drawMode | 0x10;
                            break;
                        }

                        m_dc.setTextColor( color );
                        rTextPos.copy( rCell );
                        rTextPos.left += nPixelsPerPointX * 2;
                        rTextPos.right -= nPixelsPerPointX;
                        if ( bWrap ) {
                            nDrawMode |= 0x100;
                        }
                        m_dc.drawText( m_paintBuffer, rTextPos, nDrawMode, runs );
                    }

				}
				else {
					// Text overrun from the left that does not reach this cell: the cell is
					// processed again, and bTextFromLeft stops the left search from repeating.
					if( nTextCol < nCol ){
						colIndex--;
						continue;
					}
					fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );
				}
			}
			else
				fillCell( nRowIndex1, colIndex, rCell.left, rCell.top, rCell.right, rCell.bottom, format );

			if (bSetBorder)
				m_borderPainter.set( colIndex, nRowIndex1, format.m_border );
		}

		// The last painted column takes the left border of the visible cell to its right.
		paintBorderFromRight( nRowIndex1, nRow, nColIndex2, bFixedCol );

		// Type markers frame each cell that is not null, a merged area only once at its drawing
		// cell. Formulas use palette index 6, constants 7 and empty formatted cells 64.
		if( m_bookViewInfo.m_bShowTypeMarkers ){
			r.top++;
			r.bottom--;
			for(int colIndex = nColIndex1; colIndex <= nColIndex2; colIndex++ ){
				rCell.set( m_colList.m_cells[ colIndex ].m_nStart+1, r.top,
					m_colList.m_cells[ colIndex ].m_nEnd-1, r.bottom );
				int nCol = m_colList.m_cells[ colIndex ].m_nRC;
			
				PaintValue pVal = paintVal[ colIndex ];
				if( !pVal.m_bIsNull ){

					if( pVal.m_mergedCell != null ){
						TArea mergedCell = pVal.m_mergedCell;
						if( (mergedCell.getRow2() != nRow && nRowIndex1 != nRowIndex2) 
							|| (mergedCell.getCol2() != nCol && colIndex != nColIndex2) )
							continue;
						rangeToPos( mergedCell.getRow1(), mergedCell.getCol1(), mergedCell.getRow2(), mergedCell.getCol2(), rCell, bFixedRow, bFixedCol );
						rCell.left += nPixelsPerHalfPointX;
						rCell.top += nPixelsPerHalfPointY;
					}
		
					// draw open rectangle, colored by the type of the value
					int markerColor = 64;
					if( pVal.isFormula() )
						markerColor = 6;
					else 	
						if( !pVal.isEmpty() )
							markerColor = 7;
		
					m_dc.setPen( 1, markerColor );
		
					m_dc.moveTo( rCell.left, rCell.top );
					m_dc.lineTo( rCell.right, rCell.top );
					m_dc.lineTo( rCell.right, rCell.bottom );
					m_dc.lineTo( rCell.left, rCell.bottom );
					m_dc.lineTo( rCell.left, rCell.top );
				}
			}
		}
	}

	/**
	 * Cells without a record use the sheet's row or column format for that position.
	 */
	Format getPaintFormat( int nRow, int nCol ){
		Cell cc;
		return ( (cc = m_sheet.getCell( nRow, nCol )) != null ) ? cc.getFormat() : m_sheet.getTmpFormat( nRow, nCol, 0 );
	}

	/**
	 * The neighbour is the previous list column inside the section; at the section start, the
	 * sheet is scanned left past zero-width columns, and at column 0 nothing is done. Only a
	 * non-zero right border is copied onto this edge.
	 */
	void paintBorderFromLeft( int nRowIndex, int nRow, int nColIndex1, boolean bFixedCol ){

		int nCol;
		if( nColIndex1 > (bFixedCol ? m_colList.m_nFixedRCsDisplayed : 0 )  )
			nCol = m_colList.m_cells[ nColIndex1-1].m_nRC;
		else {
			nCol = m_colList.m_cells[ nColIndex1 ].m_nRC;
			do {
				if( nCol == 0 )
					return;
			} while( m_colSizer.getSize( --nCol ) == 0 );	
		}

		Border b = ( getPaintFormat( nRow, nCol ) ).m_border;
		if( b.m_nRightStyle != 0 ){
			m_borderPainter.m_borderStylesX[nRowIndex][nColIndex1] = b.m_nRightStyle;
			m_borderPainter.m_borderColorsX[nRowIndex][nColIndex1] = b.m_nRightColor;
		}
	}

	void paintBorderFromRight( int nRowIndex, int nRow, int nColIndex2, boolean bFixedCol ){
        int nCol;
		// Mirror of paintBorderFromLeft: the section ends at m_nRCs or m_nFixedRCsDisplayed, and
		// the sheet scan stops at kMaxCol.
		if( nColIndex2+1 < (bFixedCol ? m_colList.m_nRCs : m_colList.m_nFixedRCsDisplayed ))
			nCol = m_colList.m_cells[ nColIndex2+1 ].m_nRC;
        else {
			nCol = m_colList.m_cells[ nColIndex2 ].m_nRC;
			do {
				if( nCol == SheetImpl.kMaxCol )
					return;
			} while( m_colSizer.getSize( ++nCol ) == 0 );	
        }

		Border b = ( getPaintFormat( nRow, nCol ) ).m_border;
		if( b.m_nLeftStyle != 0 ){
			m_borderPainter.m_borderStylesX[nRowIndex][nColIndex2+1] = b.m_nLeftStyle;
			m_borderPainter.m_borderColorsX[nRowIndex][nColIndex2+1] = b.m_nLeftColor;
		}
	}

	/**
	 * Copies the non-zero bottom borders of the visible row above onto the top edge of each
	 * painted column.
	 */
	void paintBorderFromAbove( int nRowIndex, int nColIndex1, int nColIndex2, boolean bFixedRow ){

		int nRow;
		if( nRowIndex > (bFixedRow ? m_rowList.m_nFixedRCsDisplayed : 0 ) )
			nRow = m_rowList.m_cells[ nRowIndex-1].m_nRC;
		else {
			nRow = m_rowList.m_cells[ nRowIndex ].m_nRC;
			do {
				if( nRow == 0 )
					return;
			} while( m_rowSizer.getSize( --nRow ) == 0 );	
		}


		while( nColIndex1 <= nColIndex2 ){

			int nCol = m_colList.m_cells[ nColIndex1 ].m_nRC;
			Border b = ( getPaintFormat( nRow, nCol ) ).m_border;
			if( b.m_nBottomStyle != 0 ){
				m_borderPainter.m_borderStylesY[nRowIndex][nColIndex1] = b.m_nBottomStyle;
				m_borderPainter.m_borderColorsY[nRowIndex][nColIndex1] = b.m_nBottomColor;
			}
			nColIndex1++;
		}
	}

	/**
	 * Copies the top borders of the visible row below onto the bottom edge. Hidden rows are
	 * skipped a whole info item at a time; for example, rows 10 to 14 hidden together jump from 10
	 * to 14, and the next step tests row 15.
	 */
	void paintBorderFromBelow( int nRowIndex, int nColIndex1, int nColIndex2, boolean bFixedRow ){

		int nRow;
		if( nRowIndex+1 < (bFixedRow ? m_rowList.m_nRCs : m_rowList.m_nFixedRCsDisplayed ))
			nRow = m_rowList.m_cells[ nRowIndex + 1 ].m_nRC;
		else {
			nRow = m_rowList.m_cells[ nRowIndex ].m_nRC;
			do {
				if( nRow == SheetImpl.kMaxRow )
					return;
				RCInfoItem infoItem = m_rowSizer.getInfoItem( ++nRow );
				if ( infoItem.getSize() == 0 )
					nRow = infoItem.getLastRC();
				else
					break;
			} while( true );	
		}

		while( nColIndex1 <= nColIndex2 ){

			int nCol = m_colList.m_cells[ nColIndex1 ].m_nRC;
			Border b = ( getPaintFormat( nRow, nCol ) ).m_border;
			if( b.m_nTopStyle != 0 ){
				m_borderPainter.m_borderStylesY[nRowIndex+1][nColIndex1] = b.m_nTopStyle;
				m_borderPainter.m_borderColorsY[nRowIndex+1][nColIndex1] = b.m_nTopColor;
			}
			nColIndex1++;
		}
	}

	Rect m_paintSection_clip = new Rect();

	// paint the cells of one fixed or scrolling section of the pane
	void paintSection( int xCorner, int yCorner, int xFixedCorner, int yFixedCorner, int nRowIndex1, 
			int nRowIndex2, int nColIndex1, int nColIndex2, boolean bFixedRow, boolean bFixedCol )
	{
		if( bFixedRow ){
			if( nRowIndex1 < m_rowList.m_nFixedRCsDisplayed )
				nRowIndex1 = m_rowList.m_nFixedRCsDisplayed;
		}else{
			if( nRowIndex2 > m_rowList.m_nFixedRCsDisplayed-1 )
				nRowIndex2 = m_rowList.m_nFixedRCsDisplayed-1;
		}

		if( bFixedCol ){
			if( nColIndex1 < m_colList.m_nFixedRCsDisplayed )
				nColIndex1 = m_colList.m_nFixedRCsDisplayed;
		}else{
			if( nColIndex2 > m_colList.m_nFixedRCsDisplayed-1 )
				nColIndex2 = m_colList.m_nFixedRCsDisplayed-1;
		}

		if( nRowIndex1 > nRowIndex2 || nColIndex1 > nColIndex2 )
			return;

		// The clip covers only this section, so overrun text and fills never leak into a
		// neighbouring section.
		m_paintSection_clip.set( xCorner, yCorner, xFixedCorner + 1, yFixedCorner + 1);

		if (isPrinting()) {
			int x = m_nPixelsPerPointX;
			int y = m_nPixelsPerPointY;

			if( nColIndex1 == 0 && !isShowRowHeading() )
				m_paintSection_clip.left = m_paintSection_clip.left - x + (x - m_nPixelsPerHalfPointX) / 2 - x;

			if( nRowIndex1 == 0 && !isShowColHeading() )
				m_paintSection_clip.top = m_paintSection_clip.top - y + (y - m_nPixelsPerHalfPointY) / 2 - y;

			m_paintSection_clip.right = m_paintSection_clip.right - x + (x - m_nPixelsPerHalfPointX) / 2 + 
				2 * x;
			m_paintSection_clip.bottom = m_paintSection_clip.bottom - y + (y - m_nPixelsPerHalfPointY) / 2 + 
				y * 2;
		}

		m_dc.saveClip();
		// The section is skipped when clipEx returns 2. Borders from above are recorded first,
		// then the rows and the row below; the border grids are drawn last so cell fills never
		// cover them.
		if( 2 != m_dc.clipEx( m_paintSection_clip )){

			// draw borders from above in case they're above a non-visible cell
			paintBorderFromAbove( nRowIndex1, nColIndex1, nColIndex2, bFixedRow );

			int nRowIndex = nRowIndex1;
			
			do {
				paintRow( nRowIndex, nRowIndex2, nColIndex1, nColIndex2, bFixedRow, bFixedCol );
			} while( !m_bCanceled && ++nRowIndex <= nRowIndex2 );
			paintBorderFromBelow( nRowIndex2, nColIndex1, nColIndex2, bFixedRow );
	
			boolean bDoSpecialBorders = doSpecialBorders();
			m_borderPainter.paint( m_dc, m_palette, nColIndex1, nRowIndex1, nColIndex2 + 1, nRowIndex2 + 1 );
			if ( bDoSpecialBorders )
				m_specialBorderPainter.paint( m_dc, m_palette, nColIndex1, nRowIndex1, nColIndex2 + 1, nRowIndex2 + 1 );
		}

		m_dc.restoreClip();
	}

	boolean doSpecialBorders(){
		// Special borders are drawn on screen only, and only when the pane has rows and columns.
		if ( isPrinting() || m_rowList.m_nRCs == 0 || m_colList.m_nRCs == 0 ) return false;
		boolean retval = false;
		// Frames the areas of the selected pivot range while its field list is shown and the sheet
		// allows action 8192.
		if ( m_pivotPrefs.isShowingFieldList() && m_view.getSheet().isAllowed(8192) ) {
			PivotRangeImpl pivotRange = ( m_view.hasPivotRangeView() ) ? m_view.getPivotRangeView().getSelectedPivotRange() : null;
			if ( pivotRange != null ) {
				for ( int n = pivotRange.getAreaCount(); n-- > 0; ) {
					retval |= doSpecialBorders( pivotRange.getArea( n ).getSelectionArea());
				}
			}
		}

		
		// In report design mode every editable data range is framed too.
		if ( m_book.isReportModeDesign() ) {
			DataRangeCollection ranges = m_sheet.getDataRangeCollection();
			if ( ranges != null ) {
	            for ( int i = 0; i < ranges.getSize(); i++ ) {
					if ( ranges.getDataRange( i ).isEditable())
						retval |= doSpecialBorders( ranges.getDataRange( i ).getRange());
            	}
			}
		}

		return( retval );
	}

	/**
	 * Gridlines are cleared over the whole bounds of any pivot range that hides them and meets the
	 * painted range, not just over the overlap.
	 */
	private void clearPivotRangeGridlines( int n1R, int n1C, int n2R, int n2C ) {	

		for ( int c = 0, pivotRangeCount = m_sheet.getPivotRangeCount(); c < pivotRangeCount; c++ ) {
			PivotRangeImpl pivotRange = m_sheet.getPivotRangeImpl( c );
			if ( pivotRange.isHidingGridlines()) {
				TArea bounds = pivotRange.getBounds();
				if ( m_areaToClear == null )
					m_areaToClear = new TArea();
				m_areaToClear.set( n1R, n1C, n2R, n2C );
				if ( m_areaToClear.intersects( (TAreaConst) bounds )) {
					m_areaToClear.copy( (TAreaConst) bounds );
					clearGridlines( m_areaToClear );
				}
			}
		}
	}

	/**
	 * Maps the area to list indices and clears the interior gridline edges. Only negative styles,
	 * which mark default gridlines, are cleared, so real borders stay; the area's outer edges are
	 * left alone by the c > col1 and r > row1 tests.
	 */
	void clearGridlines( TArea area ) {
		int rowC, row1, row2, colC, col1, col2,
			r1, c1, r2, c2;
			
		rowC = m_rowList.m_nRCs;
		colC = m_colList.m_nRCs;

		// find first visible column
		for ( c1 = 0; c1 < colC; c1++ ) {
			// The first list column at or after the area's first column; if none exists, the area
			// lies right of the pane.
			if ( m_colList.m_rcs[ c1 ] >= area.getCol1())
				break;
		}
		if ( c1 >= colC ) {
			return;
		}

		// find last visible column
		col1 = c1;
		// col2 counts the list columns up to the area's last column; it stays below col1 when none
		// qualify.
		col2 = col1 - 1;
		for ( c2 = col1; c2 < colC; c2++ ) {
			if ( m_colList.m_rcs[ c2 ] <= area.getCol2())
				col2++;
			else {
				break;
			}
		}

		// find first visible row
		for ( r1 = 0; r1 < rowC; r1++ ) {
			if ( m_rowList.m_rcs[ r1 ] >= area.getRow1())
				break;
		}
		if ( r1 >= rowC ) {
			return;
		}

		// find last visible row
		row1 = r1;
		row2 = row1 - 1;
		for ( r2 = row1; r2 < rowC; r2++ ) {
			if ( m_rowList.m_rcs[ r2 ] <= area.getRow2())
				row2++;
			else {
				break;
			}
		}

		// clear the gridlines inside the area
		for ( int r = row1; r <= row2; r++ ) {
			byte[] BX1 = m_borderPainter.m_borderStylesX[ r ]; 
			byte[] BX2 = m_borderPainter.m_borderStylesY[ r ];
			for ( int c = col1; c <= col2; c++ ) {
				if ( c > col1 ) {
					if ( BX1[ c ] < 0 ){
						BX1[ c ] = 0;
					}
				}
				if ( r > row1  ) {
					if ( BX2[ c ] < 0 ){
						BX2[ c ] = 0;
					}
				}
			}
		}
    }

	/**
	 * Frames an area in the special border grid. An edge index stays -1 when that edge is not
	 * visible, and vertical or horizontal edges are drawn only when the area overlaps the visible
	 * rows or columns. Style 2 and color 75 are used.
	 */
	boolean doSpecialBorders( TArea area) {
		boolean retval = false;
		int rowCount, colCount, xFirst, xLast, yFirst, yLast;

		rowCount = m_rowList.m_nRCs;
		colCount = m_colList.m_nRCs;
		xFirst = xLast = yFirst = yLast = -1;
		
		int i = 0;
		// find first visible column
		if ( m_colList.m_rcs[ i ] <= area.getCol1()) {
			// The first column is searched only when the list starts at or before the area's first
			// column; otherwise the left edge is off screen.
			for ( ; i < colCount; i++ ) {
				if ( m_colList.m_rcs[ i ] >= area.getCol1()) {
					xFirst = i;
					break;
				}
			}
		}

		// find last visible column
		if ( m_colList.m_rcs[ 0 ] <= area.getCol2()) {
			// The last-column search continues from where the first one stopped; a list that ends
			// inside the area leaves xLast at -1.
			for ( ; i < colCount; i++ ) {
				if ( m_colList.m_rcs[ i ] > area.getCol2() && i > 0 ) {
					xLast = i - 1;
					break;
				}
			}
		}	

		i = 0;
		// find first visible row
		if ( m_rowList.m_rcs[ 0 ] <= area.getRow1()) 
			for ( ; i < rowCount; i++ ) {
				if ( m_rowList.m_rcs[ i ] >= area.getRow1()) {
					yFirst = i;
					break;
				}
			}

		// find last visible row
		if ( m_rowList.m_rcs[ 0 ] <= area.getRow2()) 
			for ( ; i < rowCount; i++ ) {
				if ( m_rowList.m_rcs[ i ] > area.getRow2() && i > 0 ) {
					yLast = i - 1;
					break;
				}
			}

		// Vertical edges span the visible part of the area, or the whole list height when its top
		// or bottom edge is off screen.
		if (( xFirst >= 0 || xLast >= 0) && ( m_rowList.m_rcs[ 0 ] <= area.getRow2()) && ( m_rowList.m_rcs[ rowCount - 1 ] >= area.getRow1())) {
			retval = true;
			initVBorders( m_specialBorderPainter, xFirst, xLast, 
				yFirst < 0 ? 0 : yFirst,
				yLast < 0 ? rowCount - 1 : yLast, (byte) 2, (byte) 75 );
		}
		if (( yFirst >= 0 || yLast >= 0 ) && ( m_colList.m_rcs[ 0 ] <= area.getCol2()) && ( m_colList.m_rcs[ colCount - 1 ] >= area.getCol1())) {
			retval = true;
			initHBorders( m_specialBorderPainter, yFirst, yLast,
				xFirst < 0 ? 0 : xFirst,
				xLast < 0 ? colCount - 1 : xLast, (byte) 2, (byte) 75 );
		}
		return retval;
	}

	/**
	 * Column c2's right edge is at c2+1 in the edge grid; a negative index skips that edge.
	 */
	void initVBorders( BorderPainter painter, int c1, int c2, int r1, int r2, byte style, byte color ) {
		for ( int row = r1; row <= r2; row++ ){
			byte[] BX = painter.m_borderStylesX[ row ];
			byte[] BXC = painter.m_borderColorsX[ row ];
			if ( c1 >= 0 ) {
				BX[ c1 ] = style;
				BXC[ c1 ] = color;
			}
			if ( c2 >= 0 ) {
				BX[c2+1] = style;
				BXC[c2+1] = color;
			}
		}
	}

	/**
	 * Row r2's bottom edge is at r2+1; a negative index skips that edge.
	 */
	void initHBorders( BorderPainter painter, int r1, int r2, int c1, int c2, byte style, byte color ) {
		if ( r1 >= 0 ) {
			byte[] BY = painter.m_borderStylesY[ r1 ];
			byte[] BYC = painter.m_borderColorsY[ r1 ];
			for ( int col = c1; col <= c2; col++ ) {
				BY[ col ] = style;
				BYC[ col ] = color;
			}
		}
		if ( r2 >= 0 ) {
			byte[] BY = painter.m_borderStylesY[r2+1]; 
			byte[] BYC = painter.m_borderColorsY[r2+1];
			for ( int col = c1; col <= c2; col++ ) {
				BY[ col ] = style;
				BYC[ col ] = color;
			}
		}
	}

	Rect m_redraw_clip = new Rect();
	Rect m_redraw_rect2 = new Rect();
	PaintInfo m_paintInfo = new PaintInfo();

	/**
	 * The view returns paint info for the current row and column lists, reusing the old object it
	 * is given.
	 */
	void checkPaintInfo() {
		if (!isChartSheet()) {
			m_paintInfo = m_view.getPaintInfo( m_paintInfo, m_rowList.m_rcs, m_colList.m_rcs,
				isShowRowHeading(), isShowColHeading(), m_sheetViewInfo.isShowFormulas());
		}
	}

	/**
	 * One shared font for outline symbols; paintOutlines builds a rescaled copy when the zoom is
	 * not 100.
	 */
	static Font m_outlineFont = new Font( (Group) null, "SansSerif", 140, false, false);

	// isRows is true when painting row outlines
	// draw long outline lines
	void drawOutlineLines( int x, int y, int width, int height, boolean bIsRows ){

		if( bIsRows ){
			if( width > height ){
				if( width > 2 ) {
					m_dc.fillWithColor( x, y, width, 1, 67 );
					m_dc.fillWithColor( x, y +1, width, 1, 71 );
					y++;
					height--;
				}
				if( height > 0 ) {
					m_dc.fillWithColor( x + width - 1, y, 1, height, 67 );
					m_dc.fillWithColor( x + width - 2, y, 1, height, 71 );
				}
			}
			else {
				if( width > 2 ) {
					m_dc.fillWithColor( x, y+height-1, width, 1, 67 );
					m_dc.fillWithColor( x, y+height-2, width, 1, 71 );
					height--;
				}
				if( height > 0 ) {
					m_dc.fillWithColor( x, y, 1, height, 67 );
					m_dc.fillWithColor( x + 1, y, 1, height, 71 );
				}
			}
		}
		else {
			if( width > 2 ) {
				m_dc.fillWithColor( x, y, width, 1, 67 );
				m_dc.fillWithColor( x, y +1, width, 1, 71 );
				y++;
				height--;
			}
			if( height > 0 ) {
				m_dc.fillWithColor( x, y, 1, height, 67 );
				m_dc.fillWithColor( x + 1, y, 1, height, 71 );
			}
		}
	}

	// draw outline +- signs
	void drawOutlineSymbol( int x, int y, RCListEntry rcEntry, Format format ){

		int symX = x + 6 - 1;
		int symY = y + 6 - 1;

		if( rcEntry.m_eOutlineType == 0 ){
			if( rcEntry.m_nOutlineLevel > 0 ){
				// draw small box for cells below
				m_dc.fillWithColor( symX-1, symY-1, 3, 3, 67 );
				m_dc.fillWithColor( symX, symY, 2, 2, 71 );
			}
		}
		else {
			m_paintBuffer.clear();
			drawHdr( format, m_paintBuffer, x, y, x + 13 - 1, y + 13 - 1, false, false, 0 );

			switch( rcEntry.m_eOutlineType ){
			case 1:
				break;

			case 2:
				// vertical bar of the "+"
				m_dc.fillWithColor( symX, symY - 2, 2, 6, 3 );
				break;

			default:
				return;
			}
			// draw "-"
			m_dc.fillWithColor( symX - 2, symY, 6, 2, 3 );
		}
	}

	/**
	 * Works through outline levels from the deepest down to 0, each in a 13-pixel slot. For each
	 * level it draws brackets over the painted rows or columns that belong to deeper groups, then
	 * the level's header button. Summary-before-detail and summary-after-detail layouts find group
	 * ends differently.
	 */
	void paintOutlines( boolean bIsRows, boolean bShowBackgroundHeader, int nIndex1, int nIndex2 ){

        Format format = bIsRows ? m_sheet.getRowHeaderFormat() : m_sheet.getColHeaderFormat();

		RCList rcList = bIsRows ? m_rowList : m_colList;
		RCInfoList rcInfoList = bIsRows ? m_sheet.m_rowInfo : m_sheet.m_colInfo;
		Font font = m_outlineFont;

		if ( m_nScale != 100 ) {
			// The height is divided by the zoom because select multiplies it back, so symbols keep
			// their size. For example, 140 at 200% becomes (14000+100)/200 = 70.
			font = new Font( m_book.getGroup(), font.m_name, (font.m_nHeight * 100 + m_nScale / 2) / m_nScale, font.m_bBold, font.m_bItalic );
		}

		select( font );

		m_dc.setTextColor( 3 );

		int x, y;

		// The other axis of each symbol is centred in the header band, 6 pixels being half the
		// symbol box.
		y = (m_rowList.m_nHdrPos1 + m_rowList.m_nHdrPos2) / 2 - 6;
		x = (m_colList.m_nHdrPos1 + m_colList.m_nHdrPos2) / 2 - 6;

        int nEnd = bIsRows ? m_colList.m_nOutlineLevels : m_rowList.m_nOutlineLevels;
        while( --nEnd >= 0 ) {
            if ( bIsRows )
                x = m_colList.m_nOutlinePos1 + 2 + (nEnd * 13);
            else
                y = m_rowList.m_nOutlinePos1 + 2 + (nEnd * 13);

            if ( nIndex1 <= nIndex2 ) {
                RCListEntry rcEntry = rcList.m_cells[ nIndex1 ];

                if ( rcInfoList.m_bSummaryBeforeDetail ) {
                    boolean firstLevel = false;
                    int startPos = rcEntry.m_nStart;

                    // check for level before starting drawing loop
                    if ( rcEntry.m_nOutlineLevel > nEnd ) {
                        int firstRC = rcEntry.m_nRC;
                        int prevRC;
                        while ( (prevRC = rcInfoList.getPrevVisibleRC( firstRC )) >= 0 ) {
                            RCInfoItem rcInfoItem = rcInfoList.getInfo( prevRC );
                            if ( rcInfoItem.m_nOutlineLevel <= nEnd ) {
                                if ( rcInfoItem.m_nOutlineLevel == nEnd )
                                    firstLevel = true;
                                break;
                            }
                            firstRC = rcInfoItem.m_nFirstRC;
                        }
                    }

                    for ( int i = nIndex1; i <= nIndex2; i++ ) {
                        RCListEntry entry = rcList.m_cells[ i ];
                        int nLevel = entry.m_nOutlineLevel;

                        // The level of the next visible row or column decides whether a group ends
                        // here.
                        int nextRC = rcInfoList.getNextVisibleRC( entry.m_nRC );
                        if ( nextRC <= rcInfoList.m_nLastRC )
                            nLevel = rcInfoList.getOutlineLevel( nextRC );

                        // A group starts at the middle of a summary row at this level that is
                        // followed by deeper rows.
                        if ( !firstLevel && entry.m_nOutlineLevel == nEnd && nLevel > nEnd ) {
                            firstLevel = true;
                            startPos = (entry.m_nStart + entry.m_nEnd) / 2;
                        }

                        // The bracket closes where the next level is no longer deeper, or at the
                        // last painted index. A closed group gets an 8-pixel tick.
                        if ( ( nLevel <= nEnd || i == nIndex2 ) && firstLevel ) {
                            int width = 0, height = 0;
                            int lineX = x + 2;
                            int lineY = y + 2;

                            if ( bIsRows ) {
                                lineY = startPos;
                                int nLineEnd = entry.m_nEnd;
                                if ( nLevel <= nEnd ) {
                                    width = 8;
                                    nLineEnd = entry.m_nEnd - 2;
                                }
                                height = nLineEnd - lineY + 1;
                            } else {
                                lineX = startPos;
                                int nLineEnd = entry.m_nEnd;
                                if ( nLevel <= nEnd ) {
                                    height = 8;
                                    nLineEnd = entry.m_nEnd - 2;
                                }
                                width = nLineEnd - lineX + 1;
                            }

                            drawOutlineLines( lineX, lineY, width, height, true );

                            firstLevel = false;
                        }
                    }
                } else {
                    boolean firstLevel = rcEntry.m_nOutlineLevel > nEnd;

                    int prevRC = rcInfoList.getPrevVisibleRC( rcEntry.m_nRC );
                    // A shallower row or column before the first painted one means the group
                    // starts in view, so its bracket gets a tick.
                    boolean bDecrOnTheWay = prevRC >= 0 && rcInfoList.getOutlineLevel( prevRC ) <= nEnd;

                    int startPos = rcEntry.m_nStart;

                    for ( int i = nIndex1; i <= nIndex2; i++ ) {

                        RCListEntry entry = rcList.m_cells[ i ];

                        if ( !firstLevel && entry.m_nOutlineLevel > nEnd ) {
                            firstLevel = true;
                            bDecrOnTheWay = true;
                            startPos = entry.m_nStart;
                        }

                        if ( ( entry.m_nOutlineLevel == nEnd || i == nIndex2 ) && firstLevel ) {
                            int width = 0, height = 0;
                            int lineX = x + 2;
                            int lineY = y + 2;

                            // find the level where the group ends
                            int nOutlineLevel = entry.m_nOutlineLevel;
                            int rc = entry.m_nRC;
                            int nextRC;
                            // Follows visible items until the level falls to this one, to find
                            // where the group ends.
                            while ( nOutlineLevel > nEnd
                                && (nextRC = rcInfoList.getNextVisibleRC( rc )) <= rcInfoList.m_nLastRC ) {
                                RCInfoItem rcInfoItem = rcInfoList.getInfo( nextRC );
                                nOutlineLevel = rcInfoItem.m_nOutlineLevel;
                                rc = rcInfoItem.m_nLastRC;
                            }

                            // Only groups that end at exactly this level are drawn; the bracket
                            // stops at the middle of the summary row or column.
                            if ( nOutlineLevel == nEnd ) {
                                // end in the middle of a row/col at the outline level
                                int nLineEnd = entry.m_nOutlineLevel == nEnd
                                    ? (entry.m_nStart + entry.m_nEnd) / 2 : entry.m_nEnd;
                                if ( bIsRows ) {
                                    lineY = startPos;
                                    if ( bDecrOnTheWay )
                                        width = 8;
                                    height = nLineEnd - lineY + 1;
                                }
                                else {
                                    lineX = startPos;
                                    if ( bDecrOnTheWay )
                                        height = 8;
                                    width = nLineEnd - lineX + 1;
                                }

                                drawOutlineLines( lineX, lineY, width, height, false );
                            }

                            firstLevel = false;
                        }
                    }
                }
            }

            if ( bShowBackgroundHeader ) {
                m_paintBuffer.clear();

                Helpers.formatRowNr( nEnd, m_paintBuffer );

                drawHdr( format, m_paintBuffer, x, y, x + 13 - 2, y + 13 - 2, false, true, 0 );
            }
        }

	}


//---------------------------------------------------------------------------------------
//                      Paint
//---------------------------------------------------------------------------------------
	void paint( int xPos, int yPos, int xExt, int yExt )
	{
		// Chart sheets have no grid, so their painter handles the whole paint.
		if ( isChartSheet() ) {
			m_chartSheetPainter.paint( xPos, yPos, xExt, yExt );
			return;
		}

		// layout rows, columns and objects
		checkLayout( 71 );
		checkPaintInfo();
		
		// Selection highlights differ for the active pane, so the result is cached for fillCell.
		m_bActivePane = m_view.getActivePane() == m_nPane;

        int xClipRightPlusOne = xPos + xExt;
        int yClipDownPlusOne = yPos + yExt;

		if( !isPrinting() ){

			// clear right of occupied area
			if( m_colList.m_nEndPos+1 < m_rect.right )
			m_dc.fillWithColor(m_colList.m_nEndPos+1, m_rect.top,
				m_rect.right - m_colList.m_nEndPos, m_rect.bottom-m_rect.top+1, m_sheetViewInfo.getExtraColor() );

			// clear below occupied area
			if( m_rowList.m_nEndPos+1 < m_rect.bottom )
			m_dc.fillWithColor( m_rect.left, m_rowList.m_nEndPos+1,
				m_colList.m_nEndPos-m_rect.left+3, m_rect.bottom-m_rowList.m_nEndPos, m_sheetViewInfo.getExtraColor() );

		}

		// Row outline symbols are drawn only in panes with bit 2 and column ones only with bit 1,
		// and only when the clip reaches the outline band.
		boolean bShowRowOutlines = m_colList.m_nOutlineLevels > 0 &&
								   xPos < m_colList.m_nOutlinePos2 &&
								   (m_nPane & 2) != 0;

		boolean bShowColOutlines = m_rowList.m_nOutlineLevels > 0 &&
								   yPos < m_rowList.m_nOutlinePos2 &&
								   (m_nPane & 1) != 0;

		boolean bShowRowHeader = isShowRowHeading() && xPos <= m_colList.m_nHdrPos2;
		boolean bShowColHeader = isShowColHeading() && yPos <= m_rowList.m_nHdrPos2;

		int rowIndex1, rowIndex2, colIndex1, colIndex2;

		rowIndex1 = colIndex1 = 0;
		rowIndex2 = m_rowList.m_nRCs - 1;
		colIndex2 = m_colList.m_nRCs - 1;
		// Each grid gets one more edge than cells in each direction, since count-1 plus 2 equals
		// count+1.
		m_borderPainter.allocBorders( colIndex2 + 2, rowIndex2 + 2 ); 

		m_specialBorderPainter.allocBorders( colIndex2 + 2, rowIndex2 + 2 ); 

		// find the rows and columns inside the painted region
		while( rowIndex1 <= rowIndex2 && yPos > m_rowList.m_cells[ rowIndex1 ].m_nEnd ) rowIndex1++;
		while( rowIndex2 >= rowIndex1 && yClipDownPlusOne <= m_rowList.m_cells[ rowIndex2 ].m_nStart ) rowIndex2--;

		while( colIndex1 <= colIndex2 && xPos > m_colList.m_cells[ colIndex1 ].m_nEnd ) colIndex1++;
		while( colIndex2 >= colIndex1 && xClipRightPlusOne <= m_colList.m_cells[ colIndex2 ].m_nStart ) colIndex2--;

		int nPixelsPerPointX = m_nPixelsPerPointX;
		int nPixelsPerPointY = m_nPixelsPerPointY;

		int nHdrBottom = m_rowList.m_nHdrPos2;
		int nHdrRight = m_colList.m_nHdrPos2;

		// outlines
		if( bShowRowOutlines ){
			// clear outline drawing region
            m_dc.fillWithColor( m_colList.m_nOutlinePos1, m_rowList.m_nOutlinePos1,
                m_colList.m_nOutlinePos2-m_colList.m_nOutlinePos1-1, m_rowList.m_nPos2 - m_rowList.m_nOutlinePos1 +1, 2 );

			m_dc.fillWithColor( m_colList.m_nOutlinePos2-1, m_rowList.m_nOutlinePos1, 1, m_rowList.m_nPos2 - m_rowList.m_nOutlinePos1 +1, 72 );

			m_dc.fillWithColor( m_colList.m_nOutlinePos1, m_rowList.m_nHdrPos2, m_colList.m_nOutlinePos2 - m_colList.m_nOutlinePos1, 1, 72 );
		}

		if( bShowColOutlines ){
			// clear outline drawing region
			m_dc.fillWithColor( m_colList.m_nOutlinePos2, m_rowList.m_nOutlinePos1,
								m_colList.m_nPos2 - m_colList.m_nOutlinePos2+1, 
								 m_rowList.m_nOutlinePos2-m_rowList.m_nOutlinePos1-1, 2 );

			m_dc.fillWithColor( m_colList.m_nOutlinePos1, m_rowList.m_nOutlinePos2-1, 
								m_colList.m_nPos2-m_colList.m_nOutlinePos1+1, 1, 72 );

			m_dc.fillWithColor( m_colList.m_nHdrPos2, m_rowList.m_nOutlinePos1, 1, m_rowList.m_nOutlinePos2 - m_rowList.m_nOutlinePos1, 72 );

		}

		// draw the top left corner header
		if( bShowColHeader && bShowRowHeader ){

			m_paintBuffer.clear();
			Format format = m_sheet.getTopLeftHeaderFormat();
			String frontTopLeftText = m_sheet.getTopLeftText();
			if ( frontTopLeftText != null ) {
				m_paintBuffer.init( frontTopLeftText );
				Font font = format.m_font;
				select( font );
				m_dc.setTextColor( m_bNoColor ? 4 : font.m_nPalIndex );
			}
			
			drawHdr( format, m_paintBuffer, m_colList.m_nHdrPos1, m_rowList.m_nHdrPos1, 
							nHdrRight, nHdrBottom, true, false,
							m_paintInfo.getTopLeftHdrSelectionFlags());
		}

		// Zero on screen, where both factors are 1; when printing it shifts header edges by half
		// the difference between a point and a half point.
		int horPixelPerPt = (nPixelsPerPointX - m_nPixelsPerHalfPointX) / 2;
		int verPixelPerPt = (nPixelsPerPointY - m_nPixelsPerHalfPointY) / 2;

		if( bShowColOutlines ) paintOutlines( false, bShowRowHeader, colIndex1, colIndex2 );

		if( bShowRowOutlines ) paintOutlines( true, bShowColHeader, rowIndex1, rowIndex2 );

		// column headers
		if( bShowColHeader | bShowColOutlines ) {
            Format headerFormat = m_sheet.getColHeaderFormat();

			if( bShowColHeader ){
				Font font = headerFormat.m_font;
				select( font );
				m_dc.setTextColor( m_bNoColor ? 4 : font.m_nPalIndex );
			}

			for( int colIndex = colIndex1; colIndex <= colIndex2; colIndex++ ){
				RCListEntry rcListEntry = m_colList.m_cells[ colIndex ];
				m_redraw_rect2.set( rcListEntry.m_nStart, m_rowList.m_nHdrPos1, rcListEntry.m_nEnd,
									m_rowList.m_nHdrPos2 );

				int nCellXPosition = rcListEntry.m_nEnd + horPixelPerPt;

				// Only columns after the first shift their left edge, so the first header keeps
				// its outer edge.
				if( colIndex != 0 )
					m_redraw_rect2.left += horPixelPerPt;

				if( bShowColHeader ){

					// Custom column text is drawn as given; column numbers are formatted and
					// forced left to right by drawHdr.
					String text = m_sheet.getColText( rcListEntry.m_nRC );
					if( text != null ){
						m_paintBuffer.init( text );
					} else {
						m_paintBuffer.clear();
						Helpers.formatColNr( rcListEntry.m_nRC, m_paintBuffer );
					}
					drawHdr( headerFormat, m_paintBuffer, 
								m_redraw_rect2.left, m_redraw_rect2.top,
								nCellXPosition,
								nHdrBottom,
								true, text == null, m_paintInfo.getColHdrSelectionFlags( colIndex ));
				}

                if ( bShowColOutlines ) {
                    drawOutlineSymbol( (m_redraw_rect2.left + m_redraw_rect2.right) / 2 - 6,
                        m_rowList.m_nOutlinePos1 + 2 + (rcListEntry.m_nOutlineLevel * 13), rcListEntry, headerFormat );
                }
			}
		}

		// row headers
		if( bShowRowHeader | bShowRowOutlines ) {

			Format headerFormat = m_sheet.getRowHeaderFormat();

            int colorIndex = 4;
			if( bShowRowHeader ){
				Font font = headerFormat.m_font;
				select( font );
				colorIndex = m_bNoColor ? 4 : font.m_nPalIndex;
				m_dc.setTextColor( colorIndex );
			}

			for( int rowIndex = rowIndex1; rowIndex <= rowIndex2; rowIndex++ ){

				if ( m_bCanceled ) return;

				RCListEntry rcListEntry = m_rowList.m_cells[ rowIndex ];
				m_redraw_rect2.set( m_colList.m_nHdrPos1, rcListEntry.m_nStart, 
					m_colList.m_nHdrPos2, rcListEntry.m_nEnd );

				int nCellYPosition = rcListEntry.m_nEnd + verPixelPerPt;
				
				if( rowIndex != 0 )
					m_redraw_rect2.top += verPixelPerPt;

				if( bShowRowHeader ){

                    String text = m_sheet.getRowText( rcListEntry.m_nRC );
					if( text != null ){
						m_paintBuffer.init( text );
					} else {
						m_paintBuffer.clear();
						Helpers.formatRowNr( rcListEntry.m_nRC, m_paintBuffer );
					}

					// rows hidden by a data filter get a colored row number
					boolean bFiltered = !m_bNoColor && m_sheet.hasDataFilter()
						&& m_sheet.getDataFilter().isHidden( rcListEntry.m_nRC );

					if ( bFiltered ) {
						m_dc.setTextColor( 64 );
					}
					
					drawHdr( headerFormat, m_paintBuffer,
													m_redraw_rect2.left, m_redraw_rect2.top,
													nHdrRight, nCellYPosition,
													true, text==null, m_paintInfo.getRowHdrSelectionFlags( rowIndex ));
					// restore color
					if ( bFiltered ) {
						m_dc.setTextColor( colorIndex );
					}
				}
				if( bShowRowOutlines ){                                
					drawOutlineSymbol( m_colList.m_nOutlinePos1 + 2 + (rcListEntry.m_nOutlineLevel * 13),
						(m_redraw_rect2.top + m_redraw_rect2.bottom) / 2 - 6, rcListEntry, headerFormat );
				}
			}
		}
		
		// Headers and outlines may still be drawn when no cell lies inside the clip.
		if( colIndex1 > colIndex2 || rowIndex1 > rowIndex2 ) {
			return;
		}

		int xClip = m_colList.m_cells[ colIndex1 ].m_nStart;
		int xClipEnd = m_colList.m_cells[ colIndex2 ].m_nEnd;
		int yClip = m_rowList.m_cells[ rowIndex1 ].m_nStart;
		int yClipEnd = m_rowList.m_cells[ rowIndex2 ].m_nEnd;
		
		// On screen the cell area is always cleared; when printing only a coloured background
		// other than index 1 is painted.
		if ( !isPrinting() || !m_bNoColor && m_sheetViewInfo.getBackColor() != 1 ) {
			m_dc.fillWithColor( xClip, yClip, 
								xClipEnd-xClip+1, yClipEnd-yClip+1, m_sheetViewInfo.getBackColor() );
		}

		boolean bShowGridlines = getShowGridlines();

		// Index of the frozen row or column relative to the first laid-out one; its gridline gets
		// color 0, like page breaks.
		int nFrozenRowIndex = 0;
		int nFrozenColIndex = 0;
		if ( m_sheetViewInfo.m_bFrozen ) {
			if ( m_sheetViewInfo.m_split.x > 0 )
				nFrozenColIndex = m_sheetViewInfo.getFrozenCol() - m_colList.m_nRC1;
			if ( m_sheetViewInfo.m_split.y > 0 )
				nFrozenRowIndex = m_sheetViewInfo.getFrozenRow() - m_rowList.m_nRC1;
		}

		int nGridColor = isPrinting() ? 65 : 66;
		// Gridlines use style -1 when shown; the negative style is what clearDefault and
		// clearGridlines remove.
		int nGridStyle = bShowGridlines ? -1 : 0;

		// initialize the vertical gridlines; page breaks are dashed
		for ( int colIndex = colIndex1; colIndex <= colIndex2 + 1; colIndex++ ) {
			m_borderPainter.initY( colIndex, rowIndex1, rowIndex2,
				colIndex == 0 ? m_colList.m_cells[ 0 ].m_nStart - 1 : m_colList.m_cells[ colIndex - 1 ].m_nEnd,
				colIndex > 0 && m_colList.m_cells[ colIndex - 1 ].m_bIsPageBreak && !isPrinting() ? (short) 3 : (short) nGridStyle,
				colIndex > 0 && ( m_colList.m_cells[ colIndex - 1 ].m_bIsPageBreak || colIndex == nFrozenColIndex && !isPrinting() ) ? 0 : nGridColor );
			m_specialBorderPainter.initY( colIndex, rowIndex1, rowIndex2,
				colIndex == 0 ? m_colList.m_cells[ 0 ].m_nStart - 1 : m_colList.m_cells[ colIndex - 1 ].m_nEnd, (short) 0, 0 );
		}

		// initialize the horizontal gridlines
		for ( int rowIndex = rowIndex1; rowIndex <= rowIndex2 + 1; rowIndex++ ) {
			m_borderPainter.initX( rowIndex, colIndex1, colIndex2,
				rowIndex == 0 ? m_rowList.m_cells[ 0 ].m_nStart - 1 : m_rowList.m_cells[ rowIndex - 1 ].m_nEnd,
				rowIndex > 0 && m_rowList.m_cells[ rowIndex - 1 ].m_bIsPageBreak && !isPrinting() ? (short) 3 : (short) nGridStyle,
				rowIndex > 0 && ( m_rowList.m_cells[ rowIndex - 1 ].m_bIsPageBreak || rowIndex == nFrozenRowIndex && !isPrinting() ) ? 0 : nGridColor );
			m_specialBorderPainter.initX( rowIndex, colIndex1, colIndex2,
				rowIndex == 0 ? m_rowList.m_cells[ 0 ].m_nStart - 1 : m_rowList.m_cells[ rowIndex - 1 ].m_nEnd, (short) 0, 0 );
		}

		// Run after the gridlines are seeded, so pivot ranges that hide gridlines can clear them.
		clearPivotRangeGridlines( m_rowList.m_cells[ rowIndex1 ].m_nRC, m_colList.m_cells[ colIndex1 ].m_nRC,
			m_rowList.m_cells[ rowIndex2 ].m_nRC, m_colList.m_cells[ colIndex2 ].m_nRC );

		// fixed corner, fixed rows, fixed columns and scrolling cells
		paintSection( m_colList.m_nHdrPos2 + 1, m_rowList.m_nHdrPos2 + 1, m_colList.m_nFixedHdrPos,
			m_rowList.m_nFixedHdrPos, rowIndex1, rowIndex2, colIndex1, colIndex2, false, false );
		paintSection( m_colList.m_nFixedHdrPos + 1, m_rowList.m_nHdrPos2 + 1, m_colList.m_nEndPos,
			m_rowList.m_nFixedHdrPos, rowIndex1, rowIndex2, colIndex1, colIndex2, false, true );
		paintSection( m_colList.m_nHdrPos2 + 1, m_rowList.m_nFixedHdrPos + 1, m_colList.m_nFixedHdrPos,
			m_rowList.m_nEndPos, rowIndex1, rowIndex2, colIndex1, colIndex2, true, false );
		paintSection( m_colList.m_nFixedHdrPos + 1, m_rowList.m_nFixedHdrPos + 1, m_colList.m_nEndPos,
			m_rowList.m_nEndPos, rowIndex1, rowIndex2, colIndex1, colIndex2, true, true );

		if ( !isPrinting() ) {
			// selection frame
			Selection selection = m_view.getSelection();
			if ( selection.isShowableSelection() ) {
				if ( selection.getAreaCount() == 1 ) {
					TAreaConst area = selection.getAreaConst( 0 );
					// A single area gets a 3-pixel inverted frame. With fill range allowed, a
					// square handle sits at the bottom-right corner; for example, right 200 and
					// bottom 100 give a handle from 198 to 205. The header bands are removed from
					// the region.
					if ( getLRect( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), m_tmpRect, true, true ) ) {
						int right = m_tmpRect.right;
						int bottom = m_tmpRect.bottom;
						m_tmpRect.inflate( 3, 3 );
						m_tmpRgn.setRectRgn( m_tmpRect );
						m_tmpRect.inflate( -3, -3 );
						m_tmpRgn.subtract( m_tmpRect );
						if ( m_sheetViewInfo.m_bAllowFillRange ) {
							// fill handle
							m_tmpRect.set( right - 2, bottom - 2, right + 5, bottom + 5 );
							m_tmpRgn.subtract( m_tmpRect );
							m_tmpRect.inflate( -1, -1 );
							m_tmpRgn.add( m_tmpRect );
						}
						m_tmpRgn.subtract( m_colList.m_nHdrPos1, m_rowList.m_nHdrPos1, m_colList.m_nPos2 + 1,
							m_rowList.m_nHdrPos2 + 1 );
						m_tmpRgn.subtract( m_colList.m_nHdrPos1, m_rowList.m_nHdrPos1, m_colList.m_nHdrPos2 + 1,
							m_rowList.m_nPos2 + 1 );
						m_dc.setSolidFill();
						m_dc.invert( m_tmpRgn );
					}
				}
				else if ( selection.getAreaCount() > 0 && m_bActivePane ) {
					TCellConst activeCell = selection.getActiveCellConst();
					if ( getLRect( activeCell.getRow(), activeCell.getCol(), activeCell.getRow(),
						activeCell.getCol(), m_tmpRect, true, true ) ) {
						m_tmpRgn.setRectRgn( m_tmpRect );
						m_tmpRect.inflate( -1, -1 );
						m_tmpRgn.subtract( m_tmpRect );
						m_dc.invert( m_tmpRgn );
					}
				}
			}

			// frame of the range on the clipboard
			Cache.Clipboard clipboard = getClipboard();
			// Only a clipboard range on this sheet, in a non-negative state, gets a dashed XOR
			// frame. For example, at 96 dpi the pen argument is 1440/96*2 = 30. State bit 1 adds
			// an inverted 2-pixel band.
			if ( clipboard != null && clipboard.getState() >= 0 && clipboard.getSheet() == m_sheet
				&& getLRect( clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(),
					clipboard.getCol2(), m_tmpRect, true, true ) ) {
				m_tmpRect.inflate( 2, 2 );
				m_tmpRect.left++;
				m_tmpRect.top++;
				m_dc.setPen( 3, 1440 / m_dc.getLogPixelsX() * 2, 4 );
				m_dc.setXORMode();
				// The frame rectangle is intersected with fixed bounds before drawing.
				m_tmpRect.intersect( -5000, -5000, 10000, 10000 );
				m_dc.frameRect( m_tmpRect.left, m_tmpRect.top, m_tmpRect.getWidth(), m_tmpRect.getHeight() );
				m_dc.setPaintMode();
				if ( (clipboard.getState() & 1) != 0 ) {
					m_tmpRect.left--;
					m_tmpRect.top--;
					m_tmpRgn.setRectRgn( m_tmpRect );
					m_tmpRect.inflate( -2, -2 );
					m_tmpRgn.subtract( m_tmpRect );
					m_tmpRgn.subtract( m_colList.m_nHdrPos1, m_rowList.m_nHdrPos1, m_colList.m_nPos2 + 1,
						m_rowList.m_nHdrPos2 + 1 );
					m_tmpRgn.subtract( m_colList.m_nHdrPos1, m_rowList.m_nHdrPos1, m_colList.m_nHdrPos2 + 1,
						m_rowList.m_nPos2 + 1 );
					m_dc.setSolidFill();
					m_dc.invert( m_tmpRgn );
				}
			}
		}
	}
		
	private Rect m_drawHdr_r = new Rect();
	static final int kIBarEndSize = 10;

    // draw a row, column or corner header cell
    void drawHdr( Format hdrFormat, CharBuffer cellText, 
                    int x1, int y1, int x2, int y2, 
                    boolean bDrawFrame, boolean bLeftToRight, int nSelection ) 
    {
        boolean bIsSelected = (nSelection != 0);

        int x3 = x2;
        int y3 = y2;
        
        if (bDrawFrame && hdrFormat.m_nFillPattern != 0 && !m_bNoColor){
            fillCell( x1, y1, x2, y2, hdrFormat, bIsSelected );
        }
        else {
            if ( !isPrinting()){
                int color = bIsSelected ? 74 : 72;
                m_dc.fillWithColor( x1, y2, x2-x1+1, 1, color );
                m_dc.fillWithColor( x2, y1, 1, y2-y1, color );
                x2--;
                y2--;
                m_dc.fillWithColor( x1, y1, x2-x1+1, y2-y1+1, bIsSelected ? 77 : 2 );
            } else {
                int x = m_nPixelsPerPointX;
                int y = m_nPixelsPerPointY;
                
                // bottom edge
                m_dc.fillWithColor( x1, y2-y+1, x2-x1+1, y, 4 );

                // right edge
                m_dc.fillWithColor( x2-x+1, y1, x, y2-y1-y+1, 4 );
                
                x2 -= x;
                y2 -= y;
            }
        }
        
        if ( bDrawFrame )
            hdrFormat.m_border.draw( m_dc, x1, y1, x2, y2, true, true );

        if( cellText.getLength() > 0 ){
            // General, center, alignment 4 and fill center the text, alignment 3 puts it on the
            // right, anything else on the left.
            int textAlign = 1;
            switch( hdrFormat.m_eHAlignment ){
            case 0:
            case 2:
            case 4:
            case 6:
                textAlign = 2;
                break;
            case 3:
                textAlign = 4;
                break;
            }

            int flags;
            switch( hdrFormat.m_eVAlignment ){
            case 1:
                flags = textAlign | 0x20;
                break;
            case 2:
                flags = textAlign | 0x40;
                break;
            default:
                flags = textAlign | 0x10;
                break;
            }

            // Generated numbers and letters are forced to the first reading order flag; custom
            // text follows the header format's reading order.
            if( bLeftToRight )
                flags |= 0x10000000;
            else {
                switch( hdrFormat.m_eReadingOrder ){
                case 1:
                    flags |= 0x10000000;
                    break;
                case 2:
                    flags |= 0x20000000;
                    break;
                }
            }

            if( hdrFormat.m_bWrap || cellText.findCRLF( 0 ) != -1 )
                flags |= 0x100;

            m_drawHdr_r.set( x1 + 1, y1 + 1, x2, y2 );
            m_dc.drawText( cellText, m_drawHdr_r, flags );
        }

        if ((nSelection &  2)!=0) {
            m_dc.setPen( 5 );
            m_dc.setFill( 5 );
            m_dc.invert( x1-1, y1-1, x3-x1+3, y3-y1 +3 );
        }
    }

	// Fill a cell with its pattern and, when not printing, the selection highlight
	void fillCell( int nRowIndex, int nColIndex, int x1, int y1, int x2, int y2, Format format ){

		x1 -= m_nPixelsPerHalfPointX;
		y1 -= m_nPixelsPerHalfPointY;

		if( format.m_nFillPattern != 0 ){

			// clear the default gridlines around a filled cell
			if( !format.m_bMergeCells ){
				m_borderPainter.clearDefaultX( nColIndex, nRowIndex );
				m_borderPainter.clearDefaultY( nColIndex, nRowIndex );
				m_borderPainter.clearDefaultX( nColIndex+1, nRowIndex );
				m_borderPainter.clearDefaultY( nColIndex, nRowIndex+1 );
			}
			if( false == m_bNoColor ){
				m_dc.setFill( format.m_nFillPattern, 
								  format.m_nFGColor, 
								  format.m_nBGColor );

				m_dc.patCopy( x1, y1, x2-x1+1, y2-y1+1 );
			}
		}

		if( !isPrinting() ){

			// Selection flags say which cell edges touch the selection's border (bits 2, 4, 8 and
			// 0x10) and whether the cell uses the translucent overlay (0x20).
			int nSelection = m_paintInfo.getSelectionFlags( nRowIndex, nColIndex, m_bActivePane );
			if( nSelection != 0 ){

				boolean bOverlay = (nSelection & 0x20) != 0;
			
				int nEdgeInset = bOverlay ? 0 : -1;
				// For example, x1 100 and x2 163 in a single area without bit 4 give nInset 2 and
				// left 103; without bit 0x10 the width is 163-103-2 = 58.
				int nInset = !bOverlay && m_paintInfo.m_nSelectionAreas != 1 ? 1 : 2;

				int left = x1 + ( (nSelection & 4) == 0 ? nInset + 1 : 0 );
				int top = y1 + ( (nSelection & 2) == 0 ? nInset + 1 : 0 );
				int width = x2 - left - ( (nSelection & 0x10) != 0 ? nEdgeInset : nInset );
				int height = y2 - top - ( (nSelection & 8) != 0 ? nEdgeInset : nInset );

				// The overlay and cells on a patterned or coloured background get translucent
				// fills at 0.35 opacity, with the previous opacity restored; plain cells on
				// background 1 get a solid fill.
				if( bOverlay ){

					float setOpacity = m_dc.setOpacity( 0.35f );
					m_dc.fillWithColor( left, top, width, height, 65 );
					m_dc.setOpacity( setOpacity );

				} else if ( format.m_nFillPattern == 0 && m_sheetViewInfo.getBackColor() == 1 ) {
					m_dc.fillWithColor( left, top, width, height, 76 );
				}
				else{
					float setOpacity = m_dc.setOpacity( 0.35f );
					m_dc.fillWithColor( left, top, width, height, 80 );
					m_dc.setOpacity( setOpacity );
				}
			}
			
			// Pivot button cells are drawn raised: filled, with 67 on the top and left and 72 on
			// the bottom and right.
			if (format.m_isPivotRangeButton && m_paintInfo.isPivotRangeCell(nRowIndex, nColIndex)) {
				m_dc.setFill( 2 );
			    m_dc.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
				m_dc.setPen( 67 );
				m_dc.drawLine( x1, y1, x2 - 1, y1 );
				m_dc.drawLine( x1, y1, x1, y2 - 1 );
				m_dc.setPen( 72 );
				m_dc.drawLine( x1, y2 - 1, x2 - 1, y2 - 1);
				m_dc.drawLine( x2 - 1, y1, x2 - 1, y2 - 1 );					
			}
		}

    }

	void fillCell( int x1, int y1, int x2, int y2, Format format, boolean bInSelection ){

		// With color off, headers get no fill at all.
		if( m_bNoColor ) return;

		int cx = (x2 - x1 + 1);
		int cy = (y2 - y1 + 1);
		if( format.m_nFillPattern != 0 ){

			m_dc.setFill( format.m_nFillPattern, 
								format.m_nFGColor, 
								format.m_nBGColor );

			m_dc.patCopy( x1, y1, cx, cy );
		} else {
			m_dc.fillWithColor( x1, y1, cx, cy, m_sheetViewInfo.getBackColor() );
		}
	}

	boolean isWhiteCR( int color ){ // color reference
		return Palette.isWhiteRGB( color );
	}
	
	boolean isBlackCR( int color ){ // color reference
		return Palette.isBlackRGB( color );
	}

	/**
	 * Converts points to device pixels, rounded; for example, 10 points at 96 dpi give (960+36)/72
	 * = 13.
	 */
	int ptsX2Device( int pts ){
		return (pts * m_nLogPixelsX + 36) / 72;
	}
	int ptsY2Device( int pts ){
		return (pts * m_nLogPixelsY + 36) / 72;
	}
	


	boolean isVisiblePane(){
		// Bit 1 or a horizontal split, and bit 2 or a vertical split, must both hold; pane 0, for
		// example, needs both splits.
		return (m_sheetViewInfo != null) && (((( m_nPane & 1 ) != 0) || m_sheetViewInfo.m_split.y > 0) && ((( m_nPane & 2 ) != 0) || m_sheetViewInfo.m_split.x > 0));
	}

	boolean isVisible( TCell cell ){
		return m_rowList.isVisible( cell.m_nRow ) && m_colList.isVisible( cell.m_nCol );
	}

	boolean needsLayout(){
		return isVisiblePane() && (m_rowList.needsLayout() || m_colList.needsLayout() || getObjectsNeedLayout() );
	}

	boolean needsLayout( int nFlags ){
		return isVisiblePane() && (( m_rowList.needsLayout() && (nFlags & 1) != 0) 
								|| ( m_colList.needsLayout() && (nFlags & 2) != 0 )
								|| ( getObjectsNeedLayout() && (nFlags & 4) != 0 )
								);
	}

	void checkLayoutObjects(){
		// Shapes are laid out only when invalidateObjects has flagged them.
		if( getObjectsNeedLayout() ) layoutObjects();
	}

	void invalidateObjects(){
		m_bObjectsNeedLayout = true;
	}

	boolean getObjectsNeedLayout(){
		return m_bObjectsNeedLayout;
	}


	/**
	 * Both lists are told to ignore page breaks.
	 */
	void ignorePageBreaks(){
		RCList rcList;
		rcList = m_colList;
		rcList.m_bIgnorePageBreaks = true;

		rcList = m_rowList;
		rcList.m_bIgnorePageBreaks = true;
	}

	boolean getShowGridlines(){
		return m_bShowGridlines;
	}

	boolean isShowRowHeading(){
		return m_bShowRowHeading;
	}

	boolean isShowColHeading(){
		return m_bShowColHeading;
	}

	boolean isPrinting(){
		// The row list's printing flag, set by init from bPrint, stands for the whole painter.
		return m_rowList.isPrinting();
	}

	boolean getLRect( int nRow1, int nCol1, int nRow2, int nCol2, Rect rect, boolean bFromStart, boolean bFromStartCol )
	{
		m_rowList.calcRCLPos( nRow1, nRow2, bFromStart );
		m_colList.calcRCLPos( nCol1, nCol2, bFromStartCol );

		// Shrinks by one pixel on each side to give the inner area of the cells; it returns true
		// in every case.
		rect.set ( (int) m_colList.getRCLPos1()+1, 
			(int) m_rowList.getRCLPos1()+1, (int) m_colList.getRCLPos2()-1,
			(int) m_rowList.getRCLPos2()-1 );

		return true;
	}

	// returns false and leaves rect unchanged when the rows or columns
	// can't be positioned
	boolean getRect( int nRow1, int nCol1, int nRow2, int nCol2, Rect rect, boolean bFromStart, boolean bFromStartCol )
	{
		// Uses getRCPos, whose results m_nRCPosRet1 and m_nRCPosRet2 hold the pixel edges.
		if( m_rowList.getRCPos( nRow1, nRow2, bFromStart ) ){
			if( m_colList.getRCPos( nCol1, nCol2, bFromStartCol ) ){
				rect.set ( m_colList.m_nRCPosRet1, 
						   m_rowList.m_nRCPosRet1, m_colList.m_nRCPosRet2,
						   m_rowList.m_nRCPosRet2 );
				return true;
			}
		}
		return false;
	}

	boolean getTopLeftHdrRect( Rect rect )
	{
		// Each header rectangle counts as present only when it has width and height.
		rect.left = m_colList.m_nHdrPos1;
		rect.right = m_colList.m_nHdrPos2;
		rect.top = m_rowList.m_nHdrPos1;
		rect.bottom = m_rowList.m_nHdrPos2;
		return( rect.right > rect.left && rect.bottom > rect.top );
	}

	boolean getRowHdrRect( Rect rect )
	{
		rect.left = m_colList.m_nHdrPos1;
		rect.right = m_colList.m_nHdrPos2;
		// Runs from the bottom of the column header to the last laid-out row.
		rect.top = m_rowList.m_nHdrPos2;
		rect.bottom = m_rowList.m_nEndPos;
		return( rect.right > rect.left && rect.bottom > rect.top );
	}

	boolean getColHdrRect( Rect rect )
	{
		rect.left = m_colList.m_nHdrPos2;
		rect.right = m_colList.m_nEndPos;
		rect.top = m_rowList.m_nHdrPos1;
		rect.bottom = m_rowList.m_nHdrPos2;
		return( rect.right > rect.left && rect.bottom > rect.top );
	}

	void getCellFromPos( int x, int y, TCell cell, boolean bRows, boolean bCols ) 
	{
		// Each list fills its part of the cell from the coordinate; the flags are passed through
		// to the lists.
		m_rowList.getRCFromPos( y, cell, bRows );
		m_colList.getRCFromPos( x, cell, bCols );
	}

    /**
     * @return row sizer object
     * For internal use only.
     */
    public Sizer getRowSizer(){
        return m_rowSizer;
    }

    /**
     * @return column sizer object
     * For internal use only.
     */
    public Sizer getColSizer(){
        return m_colSizer;
    }

    TextLayoutInfo m_tli ;
    /**
     * The view's text layout is preferred; without a view the book group's is used. m_tli is
     * refreshed on every call.
     */
    TextLayoutInfo getTextLayoutInfo(){
        if( m_view == null )
            m_tli = TextLayoutInfo.getTextLayoutInfo(m_book.getGroup());
        else
        	m_tli = m_view.getTextLayoutInfo();

        return m_tli;
    }

	//////////////////////////////////////////////////////////////////////////////
	//                              ClientPainter
	//////////////////////////////////////////////////////////////////////////////

	public boolean isInDrawingClient( int x, int y ) {
		if ( isChartSheet() )
			return m_chartSheetPainter.isInDrawingClient( x, y );
		// The drawing client is the cell area: strictly right of and below the headers, up to the
		// last laid-out positions.
		return x > m_colList.m_nHdrPos2 && x <= m_colList.m_nEndPos
			&& y > m_rowList.m_nHdrPos2 && y <= m_rowList.m_nEndPos;
	}

	public ClientAnchor getClientAnchor( ClientAnchor anchor, long left, long top, long right, long bottom ) {
		if ( isChartSheet() )
			return m_chartSheetPainter.getClientAnchor( anchor, left, top, right, bottom );
		// A given anchor is cloned, so the caller's anchor is not changed; posToRange then fills
		// rows, columns and offsets from the positions.
		ClientAnchorImpl clientAnchor = anchor == null ? new ClientAnchorImpl()
			: (ClientAnchorImpl) anchor.clone( m_book.getNullCopyInfo() );
		posToRange( clientAnchor, left, top, right, bottom );
		return clientAnchor;
	}

	// moves the anchor to the top left of the current selection
	public ClientAnchor getClientAnchorForEditPaste( ClientAnchor anchor ) {
		Selection selection = m_view.getSelection();
		ClientAnchorImpl clientAnchor = (ClientAnchorImpl) anchor;
		TAreaConst area = selection.getAreaConst( 0 );
		// Shifts the anchor by the distance from its top-left to the first selection area, keeping
		// its size. For example, an anchor at row 3, column 2 and a selection at row 10, column 5
		// move it by 7 rows and 3 columns. The anchor itself is changed and returned.
		clientAnchor.add( area.getRow1() - clientAnchor.getRow1(), area.getCol1() - clientAnchor.getCol1() );
		return anchor;
	}

	public boolean isInView( ClientAnchor anchor, int nHandleSize, double fRotation ) {
		if ( isChartSheet() )
			return m_chartSheetPainter.isInView( anchor, nHandleSize, fRotation );
		ClientAnchorImpl clientAnchor = (ClientAnchorImpl) anchor;
		// Shapes overlapping the laid-out rows and columns after the fixed ones count as in view.
		boolean bInView = clientAnchor.getRow1() <= m_rowList.getLastRC() && clientAnchor.getRow2() >= m_rowList.getFirstNonFixedRC()
			&& clientAnchor.getCol1() <= m_colList.getLastRC() && clientAnchor.getCol2() >= m_colList.getFirstNonFixedRC();
		if ( !bInView && fRotation != 0.0 ) {
			// a rotated shape may reach outside its anchor: test the circumscribed square
			m_colList.calcRCLPos( clientAnchor.getCol1(), clientAnchor.getCol2() + 1, true );
			long left = m_colList.getRCLPos1() - nHandleSize;
			long right = m_colList.getRCLPos2() + nHandleSize;
			m_rowList.calcRCLPos( clientAnchor.getRow1(), clientAnchor.getRow2() + 1, true );
			long top = m_rowList.getRCLPos1() - nHandleSize;
			long bottom = m_rowList.getRCLPos2() + nHandleSize;
			long width = right - left;
			long height = bottom - top;
			// For example, a box 30 by 40 has a diagonal of 50, plus 1 gives 51, so it grows by
			// (51-30)/2+1 = 11 sideways and (51-40)/2+1 = 6 up and down before the test against
			// m_rect.
			long diagonal = (long) Math.sqrt( (double) width * width + (double) height * height ) + 1L;
			long extraX = ( diagonal - width ) / 2L + 1L;
			long extraY = ( diagonal - height ) / 2L + 1L;
			bInView = left - extraX <= m_rect.right && right + extraX >= m_rect.left
				&& top - extraY <= m_rect.bottom && bottom + extraY >= m_rect.top;
		}
		return bInView;
	}

	public void getRect( ClientAnchor anchor, LRect rect ) {
		if ( isChartSheet() )
			m_chartSheetPainter.getRect( anchor, rect );
		else
			rangeToPos( (ClientAnchorImpl) anchor, rect );
	}

	public void getClientRect( Rect rect ) {
		if ( isChartSheet() )
			m_chartSheetPainter.getClientRect( rect );
		else {
			// Lays out rows and columns, flags 3, before reading their positions.
			checkLayout( 3 );
			rect.top = m_rowList.m_nHdrPos2 + 1;
			rect.bottom = m_rowList.m_nPos2;
			rect.left = m_colList.m_nHdrPos2 + 1;
			rect.right = m_colList.m_nPos2;
		}
	}

	public void getDrawingClipRect( Rect rect ) {
		getClientRect( rect );
	}

	public void getCellAreaClipRect( Rect rect ) {
		getClientRect( rect );
	}

	public void getDocBounds( LRect rect ) {
		if ( isChartSheet() )
			m_chartSheetPainter.getDocBounds( rect );
		else {
			// The document runs from the minimum to the maximum row and column, in logical
			// positions.
			m_colList.calcRCLPos( m_colList.m_nMinRC, m_colList.m_nMaxRC, true );
			rect.left = m_colList.getRCLPos1();
			rect.right = m_colList.getRCLPos2();
			m_rowList.calcRCLPos( m_rowList.m_nMinRC, m_rowList.m_nMaxRC, true );
			rect.top = m_rowList.getRCLPos1();
			rect.bottom = m_rowList.getRCLPos2();
		}
	}

	public void getDocBounds( Rect rect ) {
		if ( isChartSheet() )
			m_chartSheetPainter.getDocBounds( rect );
		else {
			m_colList.calcRCLPos( m_colList.m_nMinRC, m_colList.m_nMaxRC, true );
			// Positions are clamped to int range, not truncated.
			rect.left = (int) Math.max( m_colList.getRCLPos1(), (long) Integer.MIN_VALUE );
			rect.right = (int) Math.min( m_colList.getRCLPos2(), (long) Integer.MAX_VALUE );
			m_rowList.calcRCLPos( m_rowList.m_nMinRC, m_rowList.m_nMaxRC, true );
			rect.top = (int) Math.max( m_rowList.getRCLPos1(), (long) Integer.MIN_VALUE );
			rect.bottom = (int) Math.min( m_rowList.getRCLPos2(), (long) Integer.MAX_VALUE );
		}
	}

	// snaps to the nearer edge of the column
	public int snapX( int x ) {
		m_colList.calcRCFromLPos( x );
		int nCol = m_colList.getRCFromLPosRC();
		m_colList.calcRCLPos( nCol, nCol, true );
		// For example, in a 64-pixel column an offset of 20 is under 32, so the left edge is
		// returned.
		return (int) ( m_colList.getRCFromLPosOffset() < m_colList.getSizer().getSize( nCol ) / 2
			? m_colList.getRCLPos1() : m_colList.getRCLPos2() );
	}

	// snaps to the nearer edge of the row
	public int snapY( int y ) {
		m_rowList.calcRCFromLPos( y );
		int nRow = m_rowList.getRCFromLPosRC();
		m_rowList.calcRCLPos( nRow, nRow, true );
		return (int) ( m_rowList.getRCFromLPosOffset() < m_rowList.getSizer().getSize( nRow ) / 2
			? m_rowList.getRCLPos1() : m_rowList.getRCLPos2() );
	}

	public void snapToGrid( Point point ) {
		point.x = snapX( point.x );
		point.y = snapY( point.y );
	}

	public void snapToGrid( Rect rect ) {
	}

	public void paintTextbox( DC dc, ClientTextbox textbox, Rect rect ) {
		// Antialiasing is turned off while the textbox is drawn and restored in finally, even if
		// drawing throws.
		short antialiasing = dc.getAntialiasing();
		try {
			dc.setAntialiasing( (short) 0 );
			MFText mfText = ((ClientTextboxImpl) textbox).getMFText();
			dc.drawText( mfText.getCharBuffer(), rect, mfText.getStyle() );
		}
		finally {
			dc.setAntialiasing( antialiasing );
		}
	}

	// invert the drop marker: an I-bar for a column or row insert, else a frame
	public void invertDropRange( TArea area ) {
		// A range with no columns marks a column insert: a 4-pixel bar down the left edge with
		// 20-pixel caps at both ends. The literal 10 matches kIBarEndSize.
		if ( area.getNrCols() <= 0 ) {
			rangeToPos( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol1(), m_tmpRect, true, true );
			m_tmpRgn.setRectRgn( m_tmpRect.left - 2, m_tmpRect.top - 2, m_tmpRect.left + 2, m_tmpRect.bottom + 2 );
			m_tmpRgn.add( m_tmpRect.left - 10, m_tmpRect.top - 2, m_tmpRect.left + 10, m_tmpRect.top + 2 );
			m_tmpRgn.add( m_tmpRect.left - 10, m_tmpRect.bottom - 2, m_tmpRect.left + 10, m_tmpRect.bottom + 2 );
		}
		else if ( area.getNrRows() <= 0 ) {
			rangeToPos( area.getRow1(), area.getCol1(), area.getRow1(), area.getCol2(), m_tmpRect, true, true );
			m_tmpRgn.setRectRgn( m_tmpRect.left - 2, m_tmpRect.top - 2, m_tmpRect.right + 2, m_tmpRect.top + 2 );
			m_tmpRgn.add( m_tmpRect.left - 2, m_tmpRect.top - 10, m_tmpRect.left + 2, m_tmpRect.top + 10 );
			m_tmpRgn.add( m_tmpRect.right - 2, m_tmpRect.top - 10, m_tmpRect.right + 2, m_tmpRect.top + 10 );
		}
		else {
			// A full range gets a 4-pixel band centred on its edges.
			rangeToPos( area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), m_tmpRect, true, true );
			m_tmpRgn.setRectRgn( m_tmpRect.left - 2, m_tmpRect.top - 2, m_tmpRect.right + 2, m_tmpRect.bottom + 2 );
			m_tmpRgn.subtract( m_tmpRect.left + 2, m_tmpRect.top + 2, m_tmpRect.right - 2, m_tmpRect.bottom - 2 );
		}
		m_dc.setFill( 2, 4, 5 );
		m_dc.invert( m_tmpRgn );
	}

    SheetImpl m_sheet;
    BookViewInfo m_bookViewInfo;
    SheetViewInfo m_sheetViewInfo;
	Book m_book;

	/**
	 * Device resolution, and that resolution scaled by the zoom, in pixels per inch.
	 */
	int m_nDevLogPixelsX, m_nDevLogPixelsY;
	int m_nLogPixelsX, m_nLogPixelsY;

	/**
	 * Device pixels per point and per half point; 1 on screen, larger when printing.
	 */
	int m_nPixelsPerPointX;
	int m_nPixelsPerPointY;

	int m_nPixelsPerHalfPointX;
	int m_nPixelsPerHalfPointY;

	View m_view;
	Palette m_palette;
	private com.f1j.mvc.Adapter m_Adapter;

	/**
	 * When set, fills, patterns and text colors are skipped or replaced by palette index 4.
	 */
	boolean m_bNoColor;

	boolean m_bObjectsNeedLayout;
	boolean m_bShowGridlines, m_bShowColHeading, m_bShowRowHeading;
	boolean m_bUsePrintShowSettings;

	/**
	 * Read between cells and rows, so a paint can be stopped part way.
	 */
	boolean		m_bCanceled;             // set to cancel paint

	int m_nScale;
	Rect m_rect; // full rect on window used by this painter
	Rect m_tmpRect; // tmp rect for drawing
	Rgn m_tmpRgn; // tmp rgn for drawing
    Region m_tmpSSRgn;
	Sizer m_rowSizer, m_colSizer;
	public RCList m_rowList;
	public RCList m_colList;
	DC m_dc;

	FormatBuffer m_paintBuffer;
	StartEndPos m_sep;

    BorderPainter m_borderPainter = new BorderPainter();
    BorderPainter m_specialBorderPainter = new BorderPainter();

	// cache away to reduce passed parameters
	int m_nPane;
	boolean m_bActivePane;

	/**
	 * Chain of snapshots for checkRecalcChanges: the first node, the last node written, and the
	 * next node to reuse.
	 */
	SaveValue m_firstSavedValue, m_prevSavedValue, m_currentSavedValue;

	ChartSheetPainter m_chartSheetPainter = new ChartSheetPainter();

	private com.f1j.ss.pivot.PreferencesImpl m_pivotPrefs;

	private TArea m_areaToClear;

	/**
	 * isValidPos accepts positions from kMinPos to kMaxPos inclusive.
	 */
	static final int kMinPos = -32000 , kMaxPos = 32000; 
	
	public static boolean isValidPos( int pos ) {
		return pos >= kMinPos && pos <= kMaxPos;
	}

	final boolean isChartSheet() {
		// Needs m_sheet, so init(sheet, ...) must come before most methods.
		return m_sheet.isChartSheet();
	}

	/**
	 * Lays out a chart sheet as a document rectangle, the chart plus margins, that is centred in
	 * the view or scrolled when larger. Scroll positions and the zoom are kept in the sheet's view
	 * info.
	 */
	class ChartSheetPainter {

		private Rectangle m_docRect;
		private int m_nChartXOffset;
		private int m_nChartYOffset;
		private boolean m_bNeedsLayout;

		ChartSheetPainter() {
			m_docRect = new Rectangle();
			m_bNeedsLayout = true;
		}

		boolean checkLayout() {
			boolean bReturn = false;

			// Layout needs a device to convert twips, so it waits for init(DC).
			if( m_dc != null && m_bNeedsLayout ) {
				layout();
				bReturn = true;
				m_bNeedsLayout = false;
			}

			return bReturn;
		}

		/**
		 * The view's overlays are invalidated too, since they depend on the chart's position.
		 */
		void invalidate() {
			m_bNeedsLayout = true;
			if ( m_view != null )
				m_view.invalidateOverlays();
		}

		void layout() {

			FcChartImpl chart = m_sheet.getChartSheetFcChartImpl();
	
			if ( chart != null ) {
				// 360 twips is a quarter inch, the margin around the chart.
				final int nMargin = 360; // margin in twips

				m_nChartXOffset = m_dc.twips2DeviceX( nMargin );
				m_nChartYOffset = m_dc.twips2DeviceY( nMargin );

				// A stored zoom of -1 asks for the zoom that fits the chart in the view; the
				// view's drawing scale is updated afterwards.
				final boolean bAutoScale = m_sheetViewInfo.m_nScale == -1; 
				// A chart that sizes with the window fills the view at 100% with no scrolling; the
				// document is the view grown by the margins.
				if ( chart.isSizeWith()) {
					m_sheetViewInfo.m_nScale = 100;
					m_sheetViewInfo.m_nChartSheetHorzScrollPos = 0;
					m_sheetViewInfo.m_nChartSheetVertScrollPos = 0;
					m_docRect.set( m_rect );
					m_docRect.grow( m_nChartXOffset, m_nChartYOffset );
				}
				else {
					int nViewX, nViewY, nViewWidth, nViewHeight;

					nViewX = m_rect.left;
					nViewY = m_rect.top;
					nViewWidth = m_rect.getWidth();
					nViewHeight = m_rect.getHeight();

					Rectangle coordinates = chart.getTwipsCoordinates();

					if ( bAutoScale ) {
						Point dimensions = new Point( nViewWidth, nViewHeight );

						m_sheetViewInfo.m_nScale = (short)Rectangle.getAspectDimensions( dimensions,
							m_dc.twips2DeviceY( coordinates.width ),
							m_dc.twips2DeviceX( coordinates.height ));
					}

					int nScaledWidth = m_dc.twips2DeviceX( coordinates.width * m_sheetViewInfo.m_nScale / 100 );
					int nScaledHeight = m_dc.twips2DeviceY( coordinates.height * m_sheetViewInfo.m_nScale / 100 );

					int nDocWidth = nScaledWidth + m_nChartXOffset * 2;
					int nDocHeight = nScaledHeight + m_nChartYOffset * 2;

					// Positive when the view is larger: for example, a view 800 wide and a
					// document 600 wide indent it by 100 and reset the scroll.
					int nXDiff = ( nViewWidth - nDocWidth ) / 2;
					int nYDiff = ( nViewHeight - nDocHeight ) / 2;

					if ( nXDiff >= 0 ) {
						nViewX += nXDiff;
						m_sheetViewInfo.m_nChartSheetHorzScrollPos = 0;
					}
					else {// view smaller than chart
						int nChartSheetHorzScrollPos = m_sheetViewInfo.m_nChartSheetHorzScrollPos;
						// A scroll position of -1 is unset: the start is chosen so the chart
						// itself is centred when it fits, otherwise the left margin is scrolled
						// past.
						if ( nChartSheetHorzScrollPos == -1 ) { // position not set yet
							int nXIndent = ( nViewWidth - nScaledWidth ) / 2;
							nChartSheetHorzScrollPos = ( nXIndent >= 0 ) ? 
								m_nChartXOffset - nXIndent : m_nChartXOffset;
							m_sheetViewInfo.m_nChartSheetHorzScrollPos = nChartSheetHorzScrollPos;
						}
						nViewX -= nChartSheetHorzScrollPos;
					}

					if ( nYDiff >= 0 ) {
						nViewY += nYDiff;
						m_sheetViewInfo.m_nChartSheetVertScrollPos = 0;
					}
					else {
						int nChartSheetVertScrollPos = m_sheetViewInfo.m_nChartSheetVertScrollPos;
						if ( nChartSheetVertScrollPos == -1 ) { // position not set yet
							int nYIndent = ( nViewHeight - nScaledHeight ) / 2;
							nChartSheetVertScrollPos = ( nYIndent >= 0 ) ? 
								m_nChartYOffset - nYIndent : m_nChartYOffset;
							m_sheetViewInfo.m_nChartSheetVertScrollPos = nChartSheetVertScrollPos;
						}
						nViewY -= nChartSheetVertScrollPos;
					}
	
					m_docRect.setBounds( nViewX, nViewY, nDocWidth, nDocHeight );
				}

				if ( bAutoScale ) 
					m_view.updateDrawingViewScale();
			}
		}
	
		private LRect m_tmpLRect = new LRect();
	
		/**
		 * The whole pane gets palette index 72, and the chart area without margins index 1.
		 */
		void paint( int xPos, int yPos, int xExt, int yExt ) {
			checkLayout();
			m_dc.fillWithColor( m_rect.left, m_rect.top, m_rect.getWidth(), m_rect.getHeight(), 72 );

			getRect( null, m_tmpLRect );
			m_dc.fillWithColor( (int) m_tmpLRect.left, (int) m_tmpLRect.top, 
								(int) m_tmpLRect.getWidth(), (int) m_tmpLRect.getHeight(), 1 );
		}

		/**
		 * Direction 0 moves forward and 1 back by half a margin per unit, and 4 jumps to nNewPos;
		 * other directions do nothing. For example, a 24-pixel margin moves 12 pixels per unit.
		 * The result is bounded to nMin..nMax before layout and repaint.
		 */
		void scroll( boolean bVert, int nDir, int nNewPos, int nAmount, int nMin, int nMax ) {
			int nPos = -1;

			switch (nDir) {
				case 0:
				{
					if ( bVert )
						nPos = m_sheetViewInfo.m_nChartSheetVertScrollPos + nAmount * ( m_nChartYOffset / 2 );
					else 
						nPos = m_sheetViewInfo.m_nChartSheetHorzScrollPos + nAmount * ( m_nChartXOffset / 2 );
					break;
				}

				case 1:
				{
					if ( bVert )
						nPos = m_sheetViewInfo.m_nChartSheetVertScrollPos - nAmount * ( m_nChartYOffset / 2 );
					else 
						nPos = m_sheetViewInfo.m_nChartSheetHorzScrollPos - nAmount * ( m_nChartXOffset / 2 );
					break;
				}

				case 4:
					nPos = nNewPos;
					break;
			} 

			if ( nPos != -1 ) {
				nPos = com.f1j.math.Math.bound( nMin, nPos, nMax );

				if ( bVert )
					m_sheetViewInfo.m_nChartSheetVertScrollPos = nPos;
				else
					m_sheetViewInfo.m_nChartSheetHorzScrollPos = nPos;

				invalidate();
				m_view.invalidate( m_rect );
			}
		}

		void updateScrollPos( Scrollbar hsb, Scrollbar vsb )  {
			// Scrollbars span the document size, with the view size as the visible part.
			hsb.setValues( m_sheetViewInfo.m_nChartSheetHorzScrollPos, m_rect.getWidth(), 0, m_docRect.width );
			vsb.setValues( m_sheetViewInfo.m_nChartSheetVertScrollPos, m_rect.getHeight(), 0, m_docRect.height );
		}

		public boolean isInDrawingClient( int x, int y ) {
			return m_rect.contains( x, y );
		}

		public ClientAnchor getClientAnchor( ClientAnchor chartSheetSelection, long r1, long t1, long r2, long b2 ) {
			// A chart sheet has no cell grid, so a fresh anchor is returned whatever the
			// positions.
			return new ClientAnchorImpl();
		}

		public boolean isInView( ClientAnchor chartSheetSelection, int nShapeHandleSize, double fRotation ) {
			return true;
		}
	
		public void getRect( ClientAnchor chartSheetSelection, LRect r ) {
			// The margins are removed only for the copy; the document rectangle is grown back
			// afterwards.
			m_docRect.grow( -m_nChartXOffset, -m_nChartYOffset );
			r.set( m_docRect );
			m_docRect.grow( m_nChartXOffset, m_nChartYOffset );
		}

		public void getClientRect( Rect r ) {
			r.copy( m_rect );
		}

		public void getDocBounds( LRect r ) {
			r.set( m_docRect );
		}

		public void getDocBounds( Rect r ) {
			r.set( m_docRect );
		}

	}

}
