/*
 * Exports spreadsheet cells as an HTML table, writing one tr per visible row and one td per
 * visible column. Both public write methods call writeSheets, which checks the range, recalculates
 * and opens the table tag before walking the sheets; the public write then closes the table and
 * flushes. The per-sheet write normalizes the range into the shared tRng field, and the per-row
 * write reads tRng while choosing spans, widths, alignment, colors and font markup under the flags
 * bit mask. The book field and the two buffers are instance state that every cell and every call
 * on one writer reuses.
 */
package com.f1j.ss;

import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Obj;

import java.io.IOException;
import java.io.Writer;

/**
 * HTML export filter.
 */
public class HTMLWriter extends Obj
{
    // Formatting flags
    public static final int NONE             = 0x0000;
    /**
     * Each bit turns on one kind of markup, except VALUE_FORMATS, which picks formatted values
     * over plain cell text.
     */
    public static final int VALUE_FORMATS    = 0x0001;
    public static final int BORDER_TAG       = 0x0002;
    public static final int HEIGHT_TAG       = 0x0004;
    public static final int WIDTH_TAG        = 0x0008;
    public static final int BGCOLOR_TAG      = 0x0010;
    public static final int FONT_TAG         = 0x0020;
    public static final int COLSPAN_TAG      = 0x0040;
    public static final int ALIGN_TAG        = 0x0080;
    public static final int VALIGN_TAG       = 0x0100;
    /**
     * ALL is the OR of the nine bits above: 0x001 through 0x100 sum to 0x1FF.
     */
    public static final int ALL              = 0x01FF;
    // Default formatting flags: everything except the table border
    public static final int DEFAULT          = ALL & ~BORDER_TAG;

    // Active formatting flags
    private int        flags   = HTMLWriter.DEFAULT;
    
    /**
     * Filled by the per-sheet write and read by the row write for the first column and for the
     * last column, where the row loop stops.
     */
    private TArea              tRng    = null;
    /**
     * Receives the text of whichever cell was read last, so the row write reads the current cell
     * again before writing it.
     */
    private FormatBuffer       frmtBuffer    = null;
    /**
     * Its length drives the text width estimate and the empty-neighbour test in the span loop;
     * writeHex also reuses it.
     */
    private CharBuffer         chrBuffer     = null;
    private Format             format  = null;
    private Font               font    = null;

    //
    // Book we are writing.
    //
    private BookImpl   m_book;

    /**
     * Written as the body of a cell with no text so that the td is never empty.
     */
    private String 	m_strSpace = " ";
    
    /**
     * Set once per sheet, so the row write only looks up merged areas on sheets that have them.
     */
    private boolean	m_bSheetContainsMergedCells = false;
    
    /** Constructor. */
    
    public HTMLWriter ()
    {
        // These buffers are allocated once here and reused for every cell and every write call.
        tRng = new TArea();
    	frmtBuffer = new FormatBuffer();
    	chrBuffer  = new CharBuffer();
    }

    
    /**
     * Full save on the current book.
     *
     * @param  book  The book whose information is to be written.
     * @param  w     The writer receiving the HTML.
     *
     * @exception  IOException
     *   Thrown when there is an error writing to the writer.
     */
     public void write (Book book, Writer w) throws F1Exception, IOException
     {
    	int iNrSheets = book.getSheetCount();
    	   	
    	int iFirstRow = 0;
    	int iFirstCol = 0;
    	int iLastRow  = 0;
    	int iLastCol  = 0;
    	
    	TArea tmpRect = new TArea();
    	
    	// A sheet with no rows produces no table and no separator.
    	for (int iSheet  = 0; iSheet < iNrSheets; iSheet++)
    	{
    		SheetImpl sheet = (SheetImpl)book.getSheet(iSheet);
    		
    		if (sheet.getRowCount() > 0)
    		{
				// Only the bottom-right corner of the active range is used, because the top-left
				// is forced to 0,0.
				sheet.getActiveRange(tmpRect);
				    		
				iFirstRow = 0;
				iFirstCol = 0;
				iLastRow  = tmpRect.getRow2();
				iLastCol  = tmpRect.getCol2();
				
				// Each sheet opens its own table, and that table is closed before the next sheet.
				writeSheets(book, iSheet, iFirstRow, iFirstCol, iSheet, iLastRow, iLastCol, w);

				//
				// Write out table end tag.
				//
				w.write("</table>\r\n");

				// A blank line and a BR separate one sheet's table from the next.
				w.write("\r\n");
				w.write("<BR>");
    		}
    	}
        
        w.flush();
     }
    

    /**
     * Every sheet from iFirstSheet to iLastSheet goes into a single table, each with the same row
     * and column bounds.
     */
    public void write (Book book, int iFirstSheet, int iFirstRow, 
    					int iFirstCol, int iLastSheet, int iLastRow, 
    					int iLastCol, Writer w) throws F1Exception, IOException
	{
        writeSheets(book, iFirstSheet, iFirstRow, iFirstCol, iLastSheet, iLastRow, iLastCol, w);
        
        //
        // Write out table end tag.
        //
        w.write("</table>\r\n");
        
        w.flush();
    }
    
    /**
     * Range and sheet checks run before any output, so bad bounds throw before the table tag is
     * written. m_book is set here, and the later writers take fonts, palette, group and
     * column-width mode from it.
     */
    private void writeSheets(Book book, int iFirstSheet, int iFirstRow, 
    						 int iFirstCol, int iLastSheet, int iLastRow, 
    						 int iLastCol, Writer w) 
	throws F1Exception, IOException
	{
    	BookImpl cBook = (BookImpl)book;
        m_book = cBook;
        
    	Helpers.checkRowsAndCols(iFirstRow, iFirstCol, iLastRow, iLastCol);
    	m_book.checkSheets(iFirstSheet, iLastSheet);

    	m_book.checkRecalc(false); // do a recalc
    	
        //
        // Write out table begin tag.
        //
        if ((flags & BORDER_TAG) != 0)
        {
            w.write("<table border=1>\r\n");
        }
        else
            w.write("<table>\r\n");
        
        // Rows of consecutive sheets are appended into the same table with no break between them.
        while (iFirstSheet <= iLastSheet)
        {
            this.write(iFirstSheet, iFirstRow, iFirstCol,
            		  iLastRow, iLastCol, w);
            iFirstSheet++;
        }
        
        
    }
    
    //
    // Export one sheet at the time........
    //
    private void write(int iSheetIndex, 
    				  int iFirstRow, int iFirstCol, int iLastRow, int iLastCol,
    				  Writer w) throws java.io.IOException
	{
	    	SheetImpl sheet = m_book.getSheetImpl(iSheetIndex);
	
	        int i, j;
	
	    	//
	    	// Normalize range based on type.
	    	//
	    	tRng.set(iFirstRow, iFirstCol, iLastRow, iLastCol);
	        // Whole-row and whole-column ranges are narrowed to the cells actually present before
	        // any row is written.
	        boolean wr = tRng.isWholeRows();
	        boolean wc = tRng.isWholeCols();
	        
	        Row row = null;
	        Cell cell = null;
	        
	        m_bSheetContainsMergedCells = sheet.hasMergedCells();
	        
	        if (wr)
	    	{
	    		// go and find row with max cols in range
	    		if (!wc)
	    		{
	    	    	// Columns are reset to an empty span, and Col2 then grows to the largest
	    	    	// last-cell index of any row in range. If no row has cells, Col2 stays -1.
	    	    	tRng.setCols(0, -1);
	    			for (i = tRng.getRow1(); i <= tRng.getRow2(); i++)
	    			{
	    				row = sheet.getRow(i);
	    				if (row != null && 
	    				    row.getCell2() > tRng.getCol2())
	    				{
	    					// cols start from 0
	    					tRng.setCol2(row.getCell2());
	    				}
	    			}
	    		}
	    		else
	    		{
	    			// When the range covers both whole rows and whole columns, the sheet's active
	    			// range replaces it.
	    			sheet.getActiveRange(tRng);
	    		}
	    	}
	    	else if (wc)
	    	{
	    		// trim trailing rows without cells in range
	    		for (i = tRng.getRow2(); i > tRng.getRow1(); i--)
	    		{
	    			row = sheet.getRow(i);
	    			if (row != null)
	    			{
	    				cell = null;
	    				for (j = tRng.getCol1(); j <= tRng.getCol2(); j++)
	    					if ((cell = row.getCell(j)) != null)
	    						break;
	    				if (cell != null)
	    					break;
	    			}
	    		}
	    		tRng.setRow2(i);
	    	}
	    	// An invalid range becomes 0,0,-1,-1, so the row loop below writes nothing.
	    	if (tRng.isInvalid())
	    		tRng.set(0, 0, -1, -1);
	    	
	    	// Rows of zero height get no tr at all.
	    	for (i = tRng.getRow1(); i <= tRng.getRow2(); i++){
	    		if(sheet.getRowHeight(i)!= 0)
	    		     write(sheet, i, tRng.getCol1(), tRng.getCol2(), w);
	    	}
    }

    
    private void write(SheetImpl sheet, int iRow, 
    					int iFirstCol, int iLastCol, 
    					Writer writer) throws java.io.IOException
	{
		Row row = null;
		Cell cell1 = null;
		Cell cell2 = null;
		boolean bMergedCell = false;
		/* all values in TWIPS (1440 twips = 1 inch) */
		int nTextWidth = 0; 	   /* width of item text */
		int nColWidth = 0; 	       /* total width of columns used */
		
		writer.write("<tr>");
		
		row = sheet.getRow(iRow);
		
		/* approximate character width derived from the default font height */
		int factorT = (int)(m_book.getFont(0).getHeight() * 0.035 + 0.5);
		
		// The body may move iCol forward past spanned or merged columns, so the loop does not
		// visit those.
		for (int iCol = tRng.getCol1(); iCol <= iLastCol; iCol++)
		{
		    // Zero-width columns produce no td.
		    if(sheet.getColWidth(iCol) == 0 ) continue; 
		    
		    int nColSpan = 1;
		    int nTmpWidth = 0;
		    
		    writer.write("<td");

		    TArea tarea = null;
		    
			if (row != null)
				cell1 = row.getCell(iCol);
			else
				cell1 = null;
	
			if (cell1 != null)
			{
				if ((flags & VALUE_FORMATS) == 0 )
					cell1.getText(frmtBuffer, m_book.getGroup());
				else
				//
				// Format cell item
				//
					cell1.m_format.m_valueFormat.format( m_book.getGroup(), cell1, frmtBuffer);
				chrBuffer.init(frmtBuffer);
			}
			bMergedCell = false;
			// A present cell reports merging through its format flag, while an empty slot needs a
			// lookup of the merged area.
			if (m_bSheetContainsMergedCells)
				bMergedCell = (cell1 != null) ? cell1.m_format.m_bMergeCells
						: sheet.getMergedCell(iRow, iCol) != null;
			
			
		    // For example, 5 characters with factorT 7 give 5*7*20 = 700.
		    nTextWidth = chrBuffer.getLength() * factorT * 20;
		    
		    nTmpWidth = sheet.getColWidth(iCol);
		    if (m_book.m_bColWidthInTwips == false)
		    {
		       	// Values from 0 to 65280 are read as 1/256 character units. For example, 2560 with
		       	// factorT 7 gives 10*7*20 = 1400. Values outside that range are used unchanged.
		       	if(nTmpWidth >= 0 && nTmpWidth <= 65280) 
		    	    nTmpWidth = (int) (((double)nTmpWidth / 256.0) * factorT * 20.0);
		    }
		    nColWidth = nTmpWidth;
		    
			/* determine width of original cell & extra colspans */
			if (row != null)
				cell2 = row.getCell(iCol + 1);
			else
				cell2 = null;
	
			/* Format cell items */
			if (cell2 != null )
			{
				// The neighbour's text replaces the contents of chrBuffer, so the span loop's
				// length test concerns the next cell, not this one.
				if ( (flags & VALUE_FORMATS) == 0 )
					cell2.getText(frmtBuffer,  m_book.getGroup());
				else
					cell2.m_format.m_valueFormat.format(m_book.getGroup(), cell2, frmtBuffer);
				
				chrBuffer.init(frmtBuffer);
			}
			
			format = sheet.getTmpFormat(cell1, iRow, iCol, 0);
			
			if (bMergedCell)
			{
				tarea = sheet.getMergedCell (iRow, iCol); // is this the top left cell of the merged area ?
				if (tarea != null && tarea.intersects(iRow, iCol, iRow, iCol))
				{
					// At the top-left cell, each pass of the loop adds one column width and one
					// span. A merge over columns 2..4 seen at column 2 makes two passes and ends
					// with nColSpan 3. iCol then jumps to Col2 so the loop continues after the
					// area.
					if ((tarea.getRow1 () == iRow) && (tarea.getCol1 () == iCol))
					{
						nTmpWidth = 0;
						for (int i = tarea.getCol2 () - 1; i >= iCol; i--)
						{
							nTmpWidth = sheet.getColWidth(i);
							if (m_book.m_bColWidthInTwips == false)
					        	nTmpWidth = (int)((nTmpWidth / 256.0 * factorT + 4.0) * 20.0);
					        
							nColWidth += nTmpWidth;
							nColSpan++;
						}
						iCol = tarea.getCol2();
					}
					else
					{
						// Any other cell inside the area moves iCol to the column after it, and
						// the td already opened is filled from that column.
						iCol = tarea.getCol2() + 1;
						if (row != null)
							cell1 = row.getCell(iCol);
						else
							cell1 = null;
						if(cell1 != null)
							cell1.getText (chrBuffer, m_book.getGroup());
					}
				}
			}
			else if ( (flags & COLSPAN_TAG) != 0 )
			{
				// The cell absorbs the next column while its estimated text width exceeds the
				// width gathered so far, the next cell is missing, empty or hidden, wrapping is
				// off and columns remain. Hidden columns met along the way are skipped without
				// adding to the span. Each absorbed column's width adds 4 character units of
				// padding, for example (2560/256*7+4)*20 = 1480.
				while (true)
				{ 
				    /* let the cell span the following columns while its text overflows */
				    if (nTextWidth > nColWidth)
				    {
				    	if (chrBuffer.getLength() == 0 || cell2 == null 
				    	    || sheet.getColWidth(iCol+1)==0)
				      	{
				      	
				      		if (format.m_bWrap == false && iCol < iLastCol)
				      		{
				    			iCol++;

						        nColSpan++;
				  
				    			while (sheet.getColWidth(iCol) == 0 && iCol < iLastCol) iCol++; 
				    		
				    		
				    			nTmpWidth = sheet.getColWidth(iCol);

				    			if(row  != null)
				    			    cell2 = row.getCell(iCol+1);
				    			else
				    			    cell2 = null;
								
				    			if (cell2 != null)
				    				cell2.getText(chrBuffer, m_book.getGroup());

				    			if (m_book.m_bColWidthInTwips == false)
				    			    nTmpWidth = (int)((nTmpWidth / 256.0 * factorT + 4.0) * 20.0);
				    		
				    			nColWidth += nTmpWidth;
				   
				    		
				    		}
				    		else
				    		    break;
				    	}
				    	else
				    		break;
					}
				    else
				    	break;
				}
			} /* end else */

		    // Merged cells always carry Colspan, even when nColSpan is 1.
		    if ((nColSpan > 1 && (flags & COLSPAN_TAG) != 0 ) || bMergedCell)
					writer.write (" Colspan=" + nColSpan);
				
				/* if merged cell with rows, output row span */
			if (bMergedCell && tarea != null)
			{
				// Rowspan is written only on the top row of a merged area.
				if (tarea.getRow1 () == iRow && tarea.getNrRows () > 0) 
					writer.write (" Rowspan=" + tarea.getNrRows ());
			}
					    
			if ((flags & WIDTH_TAG) != 0 )
			{
				/* twips scaled down to an approximate pixel width */
				writer.write(" width=" + (nColWidth * 6)/100);
				
			}
					
				// dump the height info 
				if ( (flags & HEIGHT_TAG) != 0 )
				{
					writer.write(" height="+ (sheet.getRowHeight(iRow) * 6)/100);
				}
					
				// The format is read again because iCol may have moved during span or merge
				// handling.
				format = sheet.getTmpFormat(cell1, iRow, iCol, 0);
				    
				String strHAlign = null;
					    
				// output the cell alignment if requested (or in a merged cell)
				if ((flags & ALIGN_TAG) != 0 || bMergedCell)
				{    	
					// For codes 0, 4 and 5, numbers go right, other non-text values go center, and
					// text gets no align attribute. Codes not listed here write nothing.
					switch(format.m_eHAlignment)
				    {
					case 0:
					case 4:
					case 5:
					    if (cell1 != null && !cell1.isText() )
					    	strHAlign = cell1.isNumber() ? "right" : "center";
					    break;
				
					case 3:
					    strHAlign = "right";
					    break;
								
					case 2:
					case 6:
					    strHAlign = "center";
					    break;
					}
					if (strHAlign != null)
					{
					    writer.write( " align=" );
					    writer.write( strHAlign );
					}
				}
				
				// output the vertical alignment setting
				
				if ((flags & VALIGN_TAG) != 0)
				{
					String strVAlign = null;
				
					switch(format.m_eVAlignment)
				    {      
					case 0:     
					    strVAlign = "top"; 
					    break;
					    
					case 1:
					    strVAlign = "center";
					    break;
					    
					case 2:
					    strVAlign = "bottom";
					    break;
					}
					if (strVAlign != null)
					{
					    writer.write( " valign=" );
					    writer.write( strVAlign );
					}
				}
				    
				//out the background color
				if ((flags & BGCOLOR_TAG) != 0)
				{
					writer.write(" bgcolor=#");
					// A fill pattern of 0 uses the sheet background color; any other pattern uses
					// the format's foreground color.
					if(format.m_nFillPattern == 0)
					     writeColor( sheet.m_sheetViewInfo.m_nBackColor, writer );
					else
					     writeColor( format.m_nFGColor, writer );			
				}
				
				writer.write(">");
				    
				// FONT TAG
				if ( (flags & FONT_TAG) != 0)
				{
					// font is only assigned under FONT_TAG, and every later use of it is guarded
					// by the same flag.
					font = format.m_font;
					writer.write("<font color=#");
					writeColor(font.m_nPalIndex, writer);
					writer.write(" size=");
					int nSize = font.getSizeInPoints(100);
					// Point sizes map to HTML sizes 1..7. For example, 11 points gives 2 and 30
					// points gives 7.
					if (nSize <= 9) 
					    writer.write("1");
				    else if (nSize <= 12)
				        writer.write("2");
				    else if (nSize <= 16)
				        writer.write("3");
				    else if (nSize <= 20)
				        writer.write("4");
				    else if (nSize <= 24)
				        writer.write("5");
				    else if (nSize <= 28)
				        writer.write("6");
				    else if (nSize >= 29)
				        writer.write("7");
				        
				    writer.write(" point-size=" + nSize + ">");
			    }

				if (cell1 != null)
				{
					// Attribute Tags out
					if ((flags & FONT_TAG) != 0)
					{	    
						/* attribute styles */
						if (font.m_bBold)
						    writer.write("<b>");
						if (font.m_bItalic)
						    writer.write("<i>");
						if (font.m_bUnderline)
						    writer.write("<u>");
					}
					
					// Formatted item or not ?
				    if ((flags & 1) == 0)
					    cell1.getText(frmtBuffer, m_book.getGroup());
				    else
					    cell1.m_format.m_valueFormat.format( m_book.getGroup(), cell1, frmtBuffer);
					    
					if(frmtBuffer.getLength() > 0)
					{
					    int nLen = frmtBuffer.getLength();
					    // if cell contains leading spaces we need special processing
					    int nCnt  = 0, r = 0;
						// Leading spaces are written as non-breaking spaces so the browser keeps
						// them. For example, "  12" gives two U+00A0 characters, then writeText
						// starts at index 2 and writes "12".
						while ( r < nLen 
							    && frmtBuffer.charAt( r ) == 
							    	' ' ) { r++; nCnt++; }
					    
					    if(nCnt > 0)
					    {
							writer.write("<span style=\"mso-spacerun: yes\">");
							for ( int n=0; n<nCnt; n++ )
							    // replace space with html char \xA0
							    writer.write('\u00A0');
							writer.write("</span>");
							
					    }
					    
					    writeText(frmtBuffer.m_chars, r, nLen, writer);
					} 
					else
					    writer.write(m_strSpace);
					
					// Close attribute Tags
					if ((flags & FONT_TAG) != 0)
					{    
						if (font.m_bBold)
						    writer.write("</b>");
						if (font.m_bItalic)
						    writer.write("</i>");
						if (font.m_bUnderline)
						    writer.write("</u>");
					}
					if ((flags & FONT_TAG) != 0 ) 
					    writer.write("</font>");
	
				} /* end if != NULL */
				
				else
				{
				    // The else branch also closes the font tag opened above, keeping the markup
				    // balanced for empty columns.
				    writer.write(m_strSpace);
				    if ((flags & FONT_TAG) != 0 )
					    writer.write("</font>");
				}
	
				writer.write("</td>");
				
				// The row stops once the column just written is the range's last column; larger
				// jumps end through the loop condition instead.
				if (iCol == tRng.getCol2()){ 
					break;
				}
	
			} /* end for loop to write the cell */

		    writer.write("</tr>\r\n");


	}

    /** Writes cell text as HTML, breaking lines with a BR tag after each newline. */
    private static void writeText(char[] chars, int start, int end, Writer writer)
    	throws java.io.IOException
    {
        // Characters from start up to, but not including, end are escaped for the four
        // HTML-special characters; each newline is kept and followed by a BR.
        for (int i = start; i < end; i++)
        {
            char c = chars[i];
            switch (c)
            {
            case '<':  writer.write("&lt;"); break;
            case '>':  writer.write("&gt;"); break;
            case '&':  writer.write("&amp;"); break;
            case '"':  writer.write("&quot;"); break;
            case '\n': writer.write("\n<BR>"); break;
            default:   writer.write(c);
            }
        }
    }

    private void writeHex(int nVal, Writer writer) throws java.io.IOException
    {
        // The buffer starts with '0' before the hex digits. A one-digit value keeps that zero,
        // while a longer result skips it, so exactly two characters are written; this fits values
        // from 0 to 255.
        chrBuffer.init('0');
        chrBuffer.appendHex(nVal);

        int i = (chrBuffer.m_nLength> 2)? 1:0;
        writer.write(chrBuffer.m_chars, i, 2);
    }
    
    /** Writes a palette color as six hex digits. */
    private void writeColor(int nPalIndex, Writer writer) 
    	throws java.io.IOException
    {
    	// The palette index is resolved to RGB, and each channel is written as two hex digits, six
    	// in total.
    	int rgb = m_book.getPalette().getRGB(nPalIndex);
        writeHex(Palette.getRValue(rgb), writer);
        writeHex(Palette.getGValue(rgb), writer);
        writeHex(Palette.getBValue(rgb), writer);
    }

    /** Sets the "flags" variable for the writer. See above flags. */
    public void setFlags(int newFlags)
    {
    	// The whole mask is replaced rather than merged. DEFAULT is 0x1FD, and setFlags(ALL) also
    	// turns on the table border.
    	flags = newFlags;
    }
    
    public int getFlags()
    {
    	return flags;
    }

}
