/*
 * Prints a sheet's print region page by page through the mvc base printer, and serves as the
 * ClientPrinter that supplies a Painter and the print and clip rectangles. filePrint takes the
 * lock and recalculates the book. It then calls init, which reads the print areas and title areas
 * from the sheet and binds the Painter. getNumPages lays each print area out into column and row
 * page runs, lowering the scale when fitting to page, and stores the per-area ranges. print later
 * maps a page number onto those ranges. Each print call draws the header and footer from their
 * &-code strings, then places, paints and optionally frames the sheet image.
 */
package com.f1j.ss;

import com.f1j.drawing.ClientPainter;
import com.f1j.drawing.ClientPrinter;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Rect;
import com.f1j.util.CharBuffer;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;
import com.f1j.util.FormatBuffer;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

public class Printer extends com.f1j.mvc.Printer implements ClientPrinter
{
    /**
     * Created lazily by getPainter, which init calls; getNumPages, print and setPrintRects
     * dereference it directly, so init must run before them.
     */
    transient private Painter m_painter;
    transient private BookImpl book;
    transient private SheetImpl sheet;
    /**
     * Areas to print, filled from the sheet in init; an empty region makes init throw
     * eNothingToPrint.
     */
    transient private Region m_printRegion;
    /**
     * Title areas; whole-row or whole-column areas become fixed rows or columns during page
     * calculation.
     */
    transient private Region m_printTitles;
    /**
     * Total page count from the last calcPrintPages; it is 0 when the margins leave no room or
     * when getNumPages catches a failure.
     */
    transient private int m_nPrintPages;

    /**
     * Area inside the margins in device units, clamped to the paper; print uses its top-left as
     * the origin of the sheet image.
     */
    transient private Rect m_printRect = new Rect();
    /**
     * The whole paper from (0,0); headers and footers are laid out against it.
     */
    transient private Rect m_printableRect = new Rect();
    /**
     * Returned by getPrintClipRect; print copies the sheet image bounds into it and moves its left
     * or top past the headings when they are shown.
     */
    transient private Rect m_clipRect = new Rect();
    /**
     * setPrintRects sets both unprintable values to 0 and nothing else assigns them, so the terms
     * that add or subtract them leave the margin results unchanged.
     */
    transient private int m_unprintableWidth;
    transient private int m_unprintableHeight;
    transient private int m_printableWidth;
    transient private int m_printableHeight;

    /**
     * One entry per print-region area, rebuilt by calcPrintPages; setPrintPage walks it to turn an
     * overall page number into an area and a page within it.
     */
    transient private RCPageRange[] m_pageRanges;

    /**
     * Left, centre and right header/footer text, at indexes 0, 1 and 2, rebuilt on each drawHdrFtr
     * call.
     */
    transient private CharBuffer[] m_buffer;

    /**
     * Font runs matching m_buffer section by section.
     */
    transient private MFTextRuns[] m_mfTextRuns;

    View view;

    public Printer(View view, boolean bPreview, Object printData) {
        // The sheet's own print info goes to the base printer; the view's sheet and book must be
        // SheetImpl and BookImpl, or these casts throw ClassCastException.
        super(view.getAdapter(), view, ((SheetImpl) view.getSheet()).m_printInfo, bPreview, printData);
        this.view = view;
        book = (BookImpl) view.getBook();
        sheet = (SheetImpl) view.getSheet();
    }

    /**
     * The main print routine
     * @param bDlg flag passed on to the base print routine
     * @see com.f1j.mvc.Printer
     * @see com.f1j.ss.PrintInfo
     */
    public void filePrint(boolean bDlg) throws F1PrintException, F1Exception {
        // The lock is held for the whole run and released in finally even if init throws.
        getLock();
        try {
            childIsActive();
            update();
            // init must come before the base routine, because it sets m_printRegion, m_printTitles
            // and the painter that page counting and printing depend on.
            init();
            super.filePrint(bDlg, true);
        }
        finally {
            releaseLock();
        }
    }

    /**
     * contains most of the code that binds the SheetImpl with the Painter and works out the print regions
     */
    public void init() throws F1PrintException {
        // The sheet fills a fresh Region on every call, so each print run picks up current print
        // areas.
        sheet.getPrintRegion(m_printRegion = new Region());
        if (m_printRegion.getAreaCount() == 0) {
            throw new F1PrintException(F1PrintException.eNothingToPrint);
        }
        sheet.getPrintTitles(m_printTitles = new Region());
        Painter painter = getPainter();
        painter.init(sheet, view.getBookViewInfo(), view.getSheetViewInfo(), view, view.getAdapter(), true, true);
        painter.m_bNoColor = (sheet.m_printInfo.m_bNoColor);
        // With fit-to-page, manual page breaks are ignored so that pages are split by size and
        // scale alone.
        if (sheet.m_printInfo.m_bFitToPage) painter.ignorePageBreaks();
    }

    // required ClientPrinter interface methods
    public ClientPainter getClientPainter() {
        return getPainter();
    }

    public Rect getPrintClipRect() {
        return m_clipRect;
    }

    public Rect getPrintRect() {
        // setPrintRects sets this rectangle's right and bottom to the width and height of the area
        // inside the margins.
        return m_painter.m_rect;
    }

    /**
     * indicates to caller how many pages this SheetImpl will take to
     * fit within the specified DC
     */
    public int getNumPages(DC dc) {
        getLock();
        try {
            // The scale is reset to the sheet's setting on every call because calcPrintPages
            // lowers it step by step when fitting; without the reset, repeated calls would keep
            // shrinking from the last result.
            m_painter.m_nScale = sheet.m_printInfo.m_sScale;
            calcPrintPages(dc);
        } catch (Throwable t) {
            m_nPrintPages = 0;
        } finally {
            releaseLock();
        }
        return m_nPrintPages;
    }

    /**
     * called to determine if the user has cancelled the print operation
     * @return boolean indicating state
     */
    public boolean isCanceled() {
        return super.isCanceled();
    }

    /**
     * prints the given page to the DC
     */
    public void print(DC dc, int nPageNo) {
        getLock();
        try {
            // Rectangles are recomputed for this DC first; setPrintPage then restricts the
            // painter's column and row lists to this page's runs.
            setPrintRects(dc);
            setPrintPage(nPageNo);

            int y;
            // The header line sits the header margin below the paper top, clamped so it never goes
            // above 0.
            y = inch2DevY(dc, sheet.m_printInfo.getHeaderMargin());
            y -= m_unprintableWidth; // is m_unprintableHeight correct ???
            if (y < 0) {
                y = 0;
            }
            drawHdrFtr(dc, m_printableRect, true, y, sheet.m_printInfo.m_header, nPageNo, m_nPrintPages);
            // The footer line sits the footer margin above the paper bottom, clamped to the paper
            // height; for example, a height of 1100 and a footer margin of 50 device units give y
            // = 1050.
            y = m_printableHeight - inch2DevY(dc, sheet.m_printInfo.getFooterMargin());
            y += m_unprintableHeight;
            if (y > m_printableHeight) {
                y = m_printableHeight;
            }
            drawHdrFtr(dc, m_printableRect, false, y, sheet.m_printInfo.m_footer, nPageNo, m_nPrintPages);

            m_painter.checkLayout(71);
            // Bounds of the laid-out sheet image for this page, running from the origin to one
            // past the end positions of the column and row lists.
            Rect rcSheet = new Rect(0, 0, m_painter.m_colList.m_nEndPos + 1, m_painter.m_rowList.m_nEndPos + 1);
            int x = m_printRect.left;
            y = m_printRect.top;
            if (sheet.m_printInfo.m_bHCenter) {
                // Centring shifts by half of the unused space; for example, a print width of 800
                // and an image width of 600 move x right by 100.
                x += (m_painter.m_rect.right - rcSheet.right)/2;
            }
            if (sheet.m_printInfo.m_bVCenter) {
                y += (m_painter.m_rect.bottom - rcSheet.bottom)/2;
            }
            // Moving the viewport origin lets the painter draw in sheet coordinates starting at
            // the print rectangle's corner.
            dc.setViewportOrg(x, y);
            m_clipRect.copy(rcSheet);
            // With headings shown, the clip starts at the heading end positions, so only cell
            // content falls inside it.
            if (sheet.m_printInfo.isShowRowHeading()) {
                m_clipRect.left = m_painter.m_colList.m_nHdrPos2;
            }
            if (sheet.m_printInfo.isShowColHeading()) {
                m_clipRect.top = m_painter.m_rowList.m_nHdrPos2;
            }
            m_painter.paint(m_painter.m_rect.left, m_painter.m_rect.top, m_painter.m_rect.getWidth(), m_painter.m_rect.getHeight());

            // The base print runs after the sheet is painted.
            super.print(dc, nPageNo);

            // Draws four bars about one point thick that straddle the top, bottom, left and right
            // edges of the sheet image, framing it.
            if (sheet.m_printInfo.isShowGridLines() ||
                    sheet.m_printInfo.isShowRowHeading() ||
                    sheet.m_printInfo.isShowColHeading())
            {
                int nPixelsPerPointX = m_painter.m_nPixelsPerPointX;
                int nPixelsPerPointY = m_painter.m_nPixelsPerPointY;
                int nPixelsPerHalfPointX = m_painter.m_nPixelsPerHalfPointX;
                int nPixelsPerHalfPointY = m_painter.m_nPixelsPerHalfPointY;
                dc.blackness(rcSheet.left - nPixelsPerPointX / 2,
                        rcSheet.top - nPixelsPerPointY / 2,
                        rcSheet.right - rcSheet.left + (nPixelsPerPointX - nPixelsPerHalfPointX),
                        nPixelsPerPointY);
                dc.blackness(rcSheet.left - nPixelsPerPointX / 2,
                        rcSheet.bottom - nPixelsPerHalfPointY,
                        rcSheet.right - rcSheet.left + (nPixelsPerPointX - nPixelsPerHalfPointX),
                        nPixelsPerPointY);
                dc.blackness(rcSheet.left - nPixelsPerPointX / 2,
                        rcSheet.top - nPixelsPerPointY / 2,
                        nPixelsPerPointX,
                        rcSheet.bottom - rcSheet.top + (nPixelsPerPointY - nPixelsPerHalfPointY));
                dc.blackness(rcSheet.right - nPixelsPerHalfPointX,
                        rcSheet.top - nPixelsPerPointY / 2,
                        nPixelsPerPointX,
                        rcSheet.bottom - rcSheet.top + (nPixelsPerPointY - nPixelsPerHalfPointY));
            }

            // The painter is uninitialised after each page; setPrintRects re-initialises it with
            // the DC on the next call.
            m_painter.unInit();
        } finally {
            releaseLock();
        }
    }

    /**
     * lazy construction to reduce overhead
     */
    Painter getPainter() {
        if (m_painter == null) {
            m_painter = new Painter();
        }
        return m_painter;
    }

    /**
     * Splits indexes nRC1..nRC2 into page runs. Hidden indexes are skipped, and from each visible
     * start the list lays out as much as fits, capped at nRC2 by setMaxRC. The run's first and
     * last indexes are recorded, and the scan resumes after the last one. For example, if 40 rows
     * fit, rows 1..100 give runs 1-40, 41-80 and 81-100.
     */
    private void calcPrintPages(RCList rclist, RCPageList rcpage, int nRC1, int nRC2) throws F1Exception {
        rclist.setMaxRC(nRC2);
        while (nRC1 <= nRC2) {
            if (!rclist.isVisible(nRC1)) {
                nRC1++;
            } else {
                rclist.layoutFromStart(nRC1);
                rclist.layout();
                rcpage.addItem(rclist.m_nRC1, rclist.m_nRC2);
                nRC1 = rclist.m_nRC2 + 1;
            }
        }
    }

    private void calcPrintPages(DC dc) throws F1Exception {
        setPrintRects(dc);

        // A print area of zero or negative width or height yields zero pages and no page ranges
        // are built.
        if (m_printRect.left >= m_printRect.right || m_printRect.top >= m_printRect.bottom) {
            m_nPrintPages = 0;
            return;
        }

        m_painter.m_colList.m_nPos2 = m_printRect.right - m_printRect.left;
        m_painter.m_rect.right = m_painter.m_colList.m_nPos2;

        m_painter.m_rowList.m_nPos2 = m_printRect.bottom - m_printRect.top;
        m_painter.m_rect.bottom = m_painter.m_rowList.m_nPos2;


        // Each pass lays everything out at the current scale; a pass that is too large for the fit
        // limits lowers the scale and repeats.
        for ( ; ; ) {
            int nPages = 0;
            int nRowsTall = 0;  // how many rows tall is our print image
            int nColsWide = 0;  // how many cols wide is our print image
            // Page ranges are rebuilt from scratch on every pass, so runs from a larger scale are
            // not carried over.
            m_pageRanges = new RCPageRange[m_printRegion.getAreaCount()];

            // calculate our fixed rows/cols
            {
                // Title rows and columns are marked fixed before layout so that they repeat on
                // every page and reduce the space left for other cells.
                for (int i=0; i < m_printTitles.getAreaCount(); i++) {
                    TArea area = m_printTitles.getArea(i);
                    if (area.isWholeRows())
                        m_painter.m_rowList.setFixedRCs(area.getRow1(), area.getNrRows());
                    else if (area.isWholeCols())
                        m_painter.m_colList.setFixedRCs(area.getCol1(), area.getNrCols());
                }
            }

            int nRange;
            // calculate pages for each range
            for (nRange = 0; nRange < m_printRegion.getAreaCount(); nRange++) {
                RCPageRange rgPage = m_pageRanges[nRange];
                if (rgPage == null)
                    rgPage = m_pageRanges[nRange] = new RCPageRange();
                TArea area = m_printRegion.getArea(nRange);
                calcPrintPages(m_painter.m_colList, rgPage.m_colPages, area.getCol1(), area.getCol2());
                calcPrintPages(m_painter.m_rowList, rgPage.m_rowPages, area.getRow1(), area.getRow2());
                // nRowsTall and nColsWide keep the largest page grid of any single area, and it is
                // these that are checked against the fit limits.
                if (rgPage.m_rowPages.getSize() > nRowsTall) {
                    nRowsTall = rgPage.m_rowPages.getSize();
                }
                if (rgPage.m_colPages.getSize() > nColsWide) {
                    nColsWide = rgPage.m_colPages.getSize();
                }
                // Each area prints one page per column run and row run pair; for example, 3 column
                // runs and 2 row runs give 6 pages.
                rgPage.m_nPages = rgPage.m_colPages.getSize() * rgPage.m_rowPages.getSize();
                nPages += rgPage.m_nPages;
            }

            // stop at the minimum scale, when not fitting to page, or once the image fits
            if (m_painter.m_nScale <= 10 || !sheet.m_printInfo.m_bFitToPage
                    || ((sheet.m_printInfo.m_iFitHeight < 1 || nRowsTall <= sheet.m_printInfo.m_iFitHeight)
                    && (sheet.m_printInfo.m_iFitWidth < 1 || nColsWide <= sheet.m_printInfo.m_iFitWidth))) {
                m_nPrintPages = nPages;
                return;
            }
            // A fit height or width below 1 places no limit in that direction, and scale 10 is the
            // floor. For example, with a fit width of 1 and an area two column pages wide, the
            // scale drops one step per pass until one column page suffices or 10 is reached.
            // setRes recomputes the painter's resolution for the new scale.
            m_painter.m_nScale--;
            m_painter.setRes();
        }
    }

    /**
     * set our true print ranges based on our page number
     */
    private void setPrintPage(int nPageNo) {
        // Subtracts each area's page count from the zero-based page number until it falls inside
        // an area; for example, with areas of 6 and 4 pages, page 7 becomes page 1 of the second
        // area.
        int nRange;

        // iterate to find the page range our current number applies to
        for (nRange = 0; nPageNo >= m_pageRanges[nRange].m_nPages; nRange++) {
            nPageNo -= m_pageRanges[nRange].m_nPages;
        }

        RCPageRange range = m_pageRanges[nRange];

        int nRowPage;
        int nColPage=0;

        // Left-to-right order varies the column fastest: with 3 column runs, local page 4 is
        // column 1, row 1. Otherwise the row varies fastest: with 2 row runs, local page 3 is
        // column 1, row 1.
        if (sheet.m_printInfo.m_bLeftToRight) {
            nColPage = nPageNo % range.m_colPages.getSize();
            nRowPage = nPageNo / range.m_colPages.getSize();
        } else {
            nColPage = nPageNo / range.m_rowPages.getSize();
            nRowPage = nPageNo % range.m_rowPages.getSize();
        }

        RCPageItem item = range.m_colPages.getPageItem(nColPage);
        // Each list is laid out from its run's first index and capped at its last, so the painter
        // draws just this page's cells.
        m_painter.m_colList.layoutFromStart(item.m_nRC1);
        m_painter.m_colList.setMaxRC(item.m_nRC2);

        item = range.m_rowPages.getPageItem(nRowPage);
        m_painter.m_rowList.layoutFromStart(item.m_nRC1);
        m_painter.m_rowList.setMaxRC(item.m_nRC2);
    }

    private void childIsActive() {
        view.getAdapter().childIsActive();
    }

    private void update() {
        // Recalculation is forced first, so printed values are current.
        book.checkRecalc(true);
    }

    // font state used while building header/footer text runs
    private Font m_fntNew = null;
    private Font m_fntLastOne = null;

    /**
     * Pending font for the next appended text, cloned lazily from the last applied font so that
     * style changes build on it, or from the book default if none has been applied yet.
     */
    private Font getFont() {
        if (m_fntNew == null) {
            if (m_fntLastOne == null)
                m_fntNew = (Font) book.getDefaultFont().clone((com.f1j.util.CopyInfo) null);
            else
                m_fntNew = (Font) m_fntLastOne.clone((com.f1j.util.CopyInfo) null);
        }
        return m_fntNew;
    }

    private void setFontBold(boolean bBool) {
        getFont().m_bBold = bBool;
    }

    private void setFontItalic(boolean bBool) {
        getFont().m_bItalic = bBool;
    }

    private void setFontUnderline(boolean bBool) {
        getFont().m_bUnderline = bBool;
    }

    private void setFontStrikeout(boolean bBool) {
        getFont().m_bStrikeout = bBool;
    }

    private void setFontName(String szName) {
        getFont().setFontName(szName);
    }

    /**
     * Appends text to a section; if a font change is pending, it is applied to the span just added
     * and becomes the last font. When no change is pending, no run is set for this text.
     */
    private void append(int nLocation, String szText) {
        if (szText != null) {
            m_buffer[nLocation].append(szText);
            if (m_fntNew != null) {
                int nEnd = m_buffer[nLocation].length();
                int nBegin = nEnd - szText.length();
                m_mfTextRuns[nLocation].setFont(m_fntNew, nBegin, nEnd - nBegin, nEnd);
                m_fntLastOne = m_fntNew;
                m_fntNew = null;
            }
        }
    }

    private void drawHdrFtr(DC dc, Rect rect, boolean bHeader, int y, String szBuf, int nPageNo, int nPages) {
        // Turns the zero-based page index into the shown number; for example, index 2 shows 3 with
        // auto numbering, or 7 with a start page of 5.
        nPageNo += (sheet.m_printInfo.isAutoPageNumbering()) ? 1 : sheet.m_printInfo.getStartPageNumber();
        int chCur;
        // A null string is parsed as empty; the parser comes from the group and is returned to it
        // at the end.
        StringParser sp = book.getGroup().getStringParser(szBuf == null ? "" : szBuf);
        // Formatting codes take effect only while this is true; inserting a field or a literal &
        // turns it off until the next &L, &C or &R.
        boolean bFmt = true;
        int nLocation = 1;
        CharBuffer charBuf = null;

        // The arrays are allocated once, but each call replaces their contents, and each run
        // starts from a clone of the book's default font.
        if (m_mfTextRuns == null) {
            m_buffer = new CharBuffer[3];
            m_mfTextRuns = new MFTextRuns[3];
        }
        for (int i = 0; i < 3; i++) {
            m_buffer[i] = new CharBuffer();
            m_mfTextRuns[i] = new MFTextRuns();
            m_mfTextRuns[i].setFont((Font) book.getDefaultFont().clone(book.getNullCopyInfo()));
        }

        m_fntNew = null;

        // The parser returns 0 at the end of the string.
        while ((chCur = sp.getNextChar()) != 0) {
            switch (chCur) {
            case '&':
                chCur = sp.getNextChar();
                chCur = Character.toUpperCase((char) chCur);
                switch (chCur) {
                    default: // font size in points
                        // Backs up to re-read the digits as an integer; the height is stored in
                        // twentieths of a point, so &12 gives 240.
                        sp.backup();
                        if (sp.clipInt() && bFmt)
                            getFont().m_nHeight = sp.m_nInt * 20;
                        break;
                    case 0: // we are at the end of the string
                        sp.backup();
                        break;
                    case '&': // we want the character '&'
                        bFmt = false;
                        append(nLocation, "&");
                        break;
                    case 'L':
                        bFmt = true;
                        nLocation = 0;
                        break;
                    case 'C':
                        bFmt = true;
                        nLocation = 1;
                        break;
                    case 'R':
                        bFmt = true;
                        nLocation = 2;
                        break;
                    case 'E': // not implemented at this point
                    case 'X':
                    case 'H':
                    case 'Y':
                    case 'O':
                        break;
                    case 'N': // number of pages
                        append(nLocation, Integer.toString(nPages));
                        break;
                    case 'P': // page number
                        {
                            // An optional + or - offset follows &P; the sign is left in place for
                            // clipInt to read, so &P+2 on page 3 prints 5.
                            chCur = sp.getNextCharWithoutAdvance();
                            int nCurPage = nPageNo;
                            if ((chCur == '-' || chCur == '+') && sp.clipInt()) {
                                nCurPage += sp.m_nInt;
                            }
                            append(nLocation, Integer.toString(nCurPage));
                            bFmt = false;
                        }
                        break;
                    case 'D': // current date
                    case 'T': // current time
                        {
                            DateTime date = new DateTime();
                            ValueFormat vf = null;

                            // The current date or time becomes a serial number and is formatted
                            // with a book value format: index 14 for dates, and the locale's
                            // preferred time format index for times.
                            if (chCur == 'D') {
                                date.getDate(book.getGroup());
                                date.dateToNumber();
                                vf = book.getValueFormat(14);
                            } else {
                                date.getTime(book.getGroup());
                                date.timeToNumber(true);
                                vf = book.getValueFormat(sheet.getBook().getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(false));
                            }

                            Value v = new Value();
                            v.setValue(date.m_nNumber);

                            // format the properly locale sensitive version of that serial date
                            FormatBuffer formatBuf = new FormatBuffer();
                            vf.format(book.getGroup(), v, formatBuf);

                            append(nLocation, formatBuf.toString());
                            bFmt = false;
                        }
                        break;
                    case 'A': // the name of this sheet
                        append(nLocation, sheet.getName());
                        bFmt = false;
                        break;
                    case 'F': // the name of the book
                        append(nLocation, book.getName());
                        bFmt = false;
                        break;
                    // Each style code toggles against the last applied font and turns the style on
                    // if none has been applied, so it flips only after text has been appended in
                    // between.
                    case 'U':
                        if (bFmt)
                            setFontUnderline((m_fntLastOne == null) ? true : !m_fntLastOne.m_bUnderline);
                        break;
                    case 'B':
                        if (bFmt)
                            setFontBold((m_fntLastOne == null) ? true : !m_fntLastOne.m_bBold);
                        break;
                    case 'I':
                        if (bFmt)
                            setFontItalic((m_fntLastOne == null) ? true : !m_fntLastOne.m_bItalic);
                        break;
                    case 'S':
                        if (bFmt)
                            setFontStrikeout((m_fntLastOne == null) ? true : !m_fntLastOne.m_bStrikeout);
                        break;
                    // Parses &"name,style": text before a comma sets the font name, and text up to
                    // the closing quote is matched case-insensitively to Regular, Bold, Italic or
                    // Bold Italic. Other styles are ignored, and without a comma the whole text is
                    // treated as the style. The -1 in each length drops the delimiter just read.
                    case '"':
                        {
                            int nBegin = sp.m_nNext;
                            int color;
                            while ((color = sp.getNextChar()) != 0) {
                                if (color == ',') {
                                    if (bFmt) {
                                        setFontName(sp.getString(nBegin, sp.m_nNext - nBegin - 1));
                                    }
                                    nBegin = sp.m_nNext;
                                } else if (color == '"') {
                                    if (bFmt) {
                                        String szBold;

                                        szBold = sp.getString(nBegin, sp.m_nNext - nBegin - 1);
                                        if (szBold.equalsIgnoreCase("Regular")) {
                                            setFontBold(false);
                                            setFontItalic(false);
                                        } else if (szBold.equalsIgnoreCase("Bold")) {
                                            setFontBold(true);
                                            setFontItalic(false);
                                        } else if (szBold.equalsIgnoreCase("Italic")) {
                                            setFontBold(false);
                                            setFontItalic(true);
                                        } else if (szBold.equalsIgnoreCase("Bold Italic")) {
                                            setFontBold(true);
                                            setFontItalic(true);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                }
                break;
            default:
                {
                    // Ordinary characters are appended one at a time, reusing a single buffer.
                    if (charBuf == null) {
                        charBuf = new CharBuffer();
                    }
                    charBuf.init((char) chCur);
                    append(nLocation, charBuf.toString());
                }
                break;
            }
        }

        CharBuffer buffer;
        int nTmp;
        for (nTmp = 0; nTmp < 3; nTmp++) {
            buffer = m_buffer[nTmp];
            if (buffer.getLength() != 0) {
                // The clip is inset by three-quarters of an inch on all sides; only its top
                // (header) or bottom (footer) edge is then replaced by y.
                Rect rcClip = new Rect(rect.left + m_i3QtrInch, rect.top + m_i3QtrInch, rect.right - m_i3QtrInch, rect.bottom - m_i3QtrInch);
                // left, center or right alignment
                int nDFlags = (nTmp == 0) ? 0x1
                        : (nTmp == 1) ? 0x2
                        : 0x4;
                if (bHeader) {
                    rcClip.top = y;
                    nDFlags |= 0x10;
                } else {
                    rcClip.bottom = y;
                    nDFlags |= 0x40;
                }
                // Text is drawn through the painter's DC, not the dc argument.
                m_painter.m_dc.drawText(m_buffer[nTmp], rcClip, nDFlags | 0x100, m_mfTextRuns[nTmp]);
            }

        }

        book.getGroup().release(sp);
    }

    /**
     * Three-quarters of an inch in horizontal device units, set by setPrintRects and used for the
     * header/footer inset in both directions.
     */
    private int m_i3QtrInch;

    /**
     * Converts the paper size and margins, both in points, to device units and clamps the print
     * rectangle inside the paper. It then re-initialises the painter with the DC and sizes it to
     * that rectangle. For example, at one unit per point, 612-point paper with 72-point side
     * margins gives left 72, right 540 and a painter width of 468.
     */
    private void setPrintRects(DC dc) {
        m_i3QtrInch = inch2DevX(dc, 0.75);

        m_printableWidth = pts2DevX(dc, getPaperWidth());
        m_printableHeight = pts2DevY(dc, getPaperHeight());

        m_unprintableWidth = 0;
        m_unprintableHeight = 0;

        m_printableRect.set(0, 0, m_printableWidth, m_printableHeight);

        m_printRect.left = pts2DevX(dc, getLeftMargin()) - m_unprintableWidth;
        m_printRect.top = pts2DevY(dc, getTopMargin()) - m_unprintableHeight;
        m_printRect.right = m_printableWidth - pts2DevX(dc, getRightMargin()) + m_unprintableWidth;
        m_printRect.bottom = m_printableHeight - pts2DevY(dc, getBottomMargin()) + m_unprintableHeight;

        if (m_printRect.left < 0) m_printRect.left = 0;
        if (m_printRect.top < 0) m_printRect.top = 0;

        if (m_printRect.right > m_printableWidth) m_printRect.right = m_printableWidth;
        if (m_printRect.bottom > m_printableHeight) m_printRect.bottom = m_printableHeight;

        m_painter.init(dc);
        m_painter.m_colList.m_nPos2 = m_printRect.right - m_printRect.left;
        m_painter.m_rect.right = m_painter.m_colList.m_nPos2;

        m_painter.m_rowList.m_nPos2 = m_printRect.bottom - m_printRect.top;
        m_painter.m_rect.bottom = m_painter.m_rowList.m_nPos2;
    }
}
