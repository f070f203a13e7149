package com.f1j.ss;
import com.f1j.io.ARL;
import com.f1j.io.OSOutputStream;
import com.f1j.paint.Palette;
import com.f1j.ss.pivot.PivotRangeModelImpl;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Obj;
import com.f1j.util.ServletConnection;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Public methods take the group lock with getLock and release it in a finally block. Internal
 * helpers such as checkSheet, selection checks and getAPIRange are called from inside those locked
 * sections.
 */
public class BookModelImpl implements BookModel {
    
    transient View          m_ssView;
    transient Controller    m_ssController;     // Cache pointer to controller
    transient String        m_fileName;
    
    private SheetViewInfo m_lastSheetViewInfo;

    void setSelection(int row1, int col1, int row2, int col2, int activeRow, int activeCol, boolean suppressShow) {
        Selection sel = selection();

        // set the selection
        sel.setSelection(row1, col1, row2, col2, activeRow, activeCol, activeRow, activeCol);

        // With suppressShow set, the selection changes without scrolling the active cell into
        // view.
        if( !suppressShow ) {
            // make the ActiveCell visible
            m_ssView.showCell(getActiveRow(), getActiveCol());
        }
    }

    public void setWorkbookName(String name) {
        getLock(); // ---- begin sync 1j thread
        try {
            Book book=book();
            book.setName(name);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void showActiveCell() throws F1Exception
    {
        getLock();
        try {
            m_ssView.showCell( getRow(), getCol() );
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void sort(int r1, int c1, int r2, int c2, boolean fAscend, int[] keyFlags) throws F1Exception {
        Helpers.checkRowsAndCols( r1, c1, r2, c2);
    
        getLock(); // ---- begin sync 1j thread
        try {
            Sheet sheet = sheet();      
            sheet.sort( r1, c1, r2, c2, fAscend, keyFlags);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void sort3(int r1, int c1, int r2, int c2, boolean fAscend,
        int colKey1, int colKey2, int colKey3) throws F1Exception {

        Helpers.checkRowsAndCols(r1, c1, r2, c2);
        getLock();
        
        try {
            int[] keys = new int[3];
            int numKeys = 0;

            keys[0] = colKey1;
            keys[1] = colKey2;
            keys[2] = colKey3;

            // keys are used up to the first zero entry
            for (int i = 0; i < keys.length; ++i) {
                if (keys[i] == 0)
                    break;
                ++numKeys;
            }

            SheetImpl sheet = sheetImpl();
            // keys always has three entries. numKeys, from 0 to 3, says how many leading entries
            // count. Keys 2,0,5 sort by one key, and a zero first key gives numKeys 0.
            sheet.sort(r1, c1, r2, c2, fAscend, keys, numKeys);
        } 
        finally {
            releaseLock();
        }
    }


    public void splitView(int x, int y) throws F1Exception {      
        getLock(); // ---- begin sync 1j thread
        try {
            m_ssView.setSplitTwips( x, y);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void startEdit(boolean fExtend, boolean fInsert, boolean fCursor)
    {
        getLock(); // ---- begin sync 1j thread
        try {
            m_ssController.startEdit(fExtend, fInsert, fCursor, 0, null);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }
    
    public void swapWorkbooks(BookModel other) {
    }
    
    public void transactCommit() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            bookImpl().transactCommit();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void transactRollback() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            bookImpl().transactRollback();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void transactStart() throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            // The view info is saved before the transaction starts, within the same locked
            // section.
            saveViewInfo();
            bookImpl().transactStart();
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public int twipsToCharWidth(int x) throws F1Exception {
        getLock(); // ---- begin sync 1j thread
        try {
            return m_ssView.getPainter(m_ssView.getActivePane(), 32).m_colSizer.convertColWidth(x, false);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }
    
    public CellRef twipsToRC(int x, int y) {
        getLock(); // ---- begin sync 1j thread
        try {
            TCell cell = new TCell();
            m_ssView.twipsToRC(x, y, cell);
            // The returned reference always uses the active pane.
            return new CellRef(getActivePane(),cell.getRow(), cell.getCol());
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void unfreezePanes() {
        getLock(); // ---- begin sync 1j thread
        try {
            // Does nothing when the panes are not frozen.
            if( sheetViewInfo().m_bFrozen) {
                m_ssView.unfreeze();
            }
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void write(String str, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            short fileType) throws IOException, F1Exception {
        write(str, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void write(String str, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            WriteParams params) throws IOException, F1Exception {
        // The file is created before the type and range checks run. An invalid request still opens
        // it, and the finally block below then removes it.
        OutputStream out = new FileOutputStream(str);
        try {
            write(out, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
            // On success the stream is closed and set to null, so the finally block keeps the
            // file. If the write or this close throws, out stays set and the partial file is
            // closed and deleted.
            out.close();
            out = null;
        }
        finally {
            // the write failed: drop the partial file
            if (out != null) {
                out.close();
                Obj.deleteFile(str);
            }
        }
    }


    public void write(String str, short fileType) throws IOException, F1Exception {
        write(str, new WriteParams(fileType));
    }

    public void write(String str, WriteParams params) throws IOException, F1Exception {
        // The type is checked before the lock, so an invalid type fails without locking.
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            Book book = book();
            book.write( sheet(), str, params);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }

    public void write(OutputStream out, short fileType) 
                                    throws IOException, F1Exception {

        write(out, new WriteParams(fileType));
    }

    public void write(OutputStream out, WriteParams params)
                                throws IOException, F1Exception {

        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            book().write( sheet(), out, params);
        }
        finally {
            releaseLock(); // ----- end locked section
        }

    }

    public void write(OutputStream out, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            short fileType) throws IOException, F1Exception {

        write(out, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void write(OutputStream out, int firstSheet, int firstRow,
            int firstColumn, int lastSheet, int lastRow, int lastColumn,
            WriteParams params) throws IOException, F1Exception {

        // only the text formats can be written as a range
        if (params.m_eFileType != 3 &&
            params.m_eFileType != 6 &&
            params.m_eFileType != 15 &&
            params.m_eFileType != 16)
            throw new com.f1j.util.InvalidArgumentException();

        // Types 6 and 16 write relative text; types 3 and 15 do not.
        boolean fRelText = ( params.m_eFileType == 6  ||
                             params.m_eFileType == 16);

        int codePage = params.m_nCodePage;
        // Types 15 and 16 accept only code pages 1200 and 1201, and 0 selects 1200. For the other
        // range types the code page from params passes through unchecked and is narrowed to short.
        if (params.m_eFileType == 15 ||
            params.m_eFileType == 16) {
            if (codePage == 0)
                codePage = 1200; // Default to UCS-2LE
            else if (codePage != 1200  &&
                     codePage != 1201)
                throw new com.f1j.util.InvalidArgumentException();
        }

        Helpers.checkRowsAndCols(firstRow, firstColumn, lastRow, lastColumn);

        getLock(); // ---- begin sync 1j thread
        try {
            // Rows and columns are checked before the lock. The sheet bounds are checked only once
            // the lock is held, against the book's current sheet count.
            checkSheets(firstSheet, lastSheet);
            OSOutputStream osout = new OSOutputStream(out);
            try {
                for (int i = firstSheet; i <= lastSheet; ++i) {
                    SheetImpl pWorkSheet = (SheetImpl) book().getSheet(i);

                    // Every sheet from firstSheet to lastSheet inclusive writes the same row and
                    // column block, one after another, into the same stream. If a later sheet
                    // fails, earlier sheets are already in the stream.
                    pWorkSheet.writeTabbedText(firstRow, firstColumn, lastRow, lastColumn, fRelText, osout, null, (short) codePage);
                }
            }
            finally {
                // Released even when a sheet write throws, before the lock is released in the
                // outer finally.
                osout.release();
            }
        }  
        catch (IOException e) {  throw e; } 
        catch (F1Exception e) {       throw e; }
        catch( Exception e) { throw new IOException( e.getMessage());
        }
        finally {
            releaseLock(); // ----- end locked section
        }
    }


    public byte[] writeToBlob() throws IOException, F1Exception {
        return writeToBlob(new WriteParams());
    }

    public byte[] writeToBlob(WriteParams params)
                                        throws IOException, F1Exception {

        getLock(); // ---- begin sync 1j thread
        try {
            return book().writeToBlob( sheet(), params);
        } finally {
            releaseLock(); // ----- end locked section
        }
    }


    public void writeURL(String url, short fileType)
                        throws MalformedURLException, IOException, F1Exception {
        writeURL(url, new WriteParams(fileType));
    }

    public void writeURL(String url, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), url, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(String host, int port, String path, String file,
                    short fileType)
                    throws MalformedURLException, IOException, F1Exception {
        writeURL(host, port, path, file, new WriteParams(fileType));
    }

    public void writeURL(String host, int port, String path, String file,
                        WriteParams params)
                    throws MalformedURLException, IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), host, port, path, file, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(URL url, short fileType)
                        throws IOException, F1Exception {
        writeURL(url, new WriteParams(fileType));
    }

    public void writeURL(URL url, WriteParams params)
                        throws IOException, F1Exception {
        checkFileType(params.m_eFileType);
        
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeURL( sheet(), url, params);
        } finally {
            releaseLock();
        }
    }

    public void writeURL(String url, int firstSheet, int firstRow,
                                int firstColumn, int lastSheet, int lastRow, 
                                int lastColumn, short fileType)
                        throws MalformedURLException, IOException, F1Exception {

        writeURL(url, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void writeURL(String url, int firstSheet, int firstRow,
                                int firstColumn, int lastSheet, int lastRow, 
                                int lastColumn, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {

        URL urlLoc = new URL(url);
        // The servlet URL keeps only the protocol and host of url and passes url's file part, path
        // plus any query, as the file parameter. The port in url is not carried over, so the
        // protocol's default port is used.
        URL urlServlet = new URL(urlLoc.getProtocol(), urlLoc.getHost(),
                        "/servlet/f1j_writeurl?file=" + urlLoc.getFile());

        ServletConnection servCon =
            new ServletConnection(urlServlet);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
        
        // Set only after writeURLCore returns normally. The other range overloads of writeURL
        // leave the working file unchanged.
        bookImpl().setWorkingFile(ARL.getARL(urlLoc));
    }

    public void writeURL(String host, int port,
                            String path, String file, int firstSheet, 
                            int firstRow,
                            int firstColumn, int lastSheet, int lastRow,
                            int lastColumn, short fileType)
                        throws MalformedURLException, IOException, F1Exception {

        writeURL(host, port, path, file, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }
        
    public void writeURL(String host, int port,
                            String path, String file, int firstSheet, 
                            int firstRow,
                            int firstColumn, int lastSheet, int lastRow,
                            int lastColumn, WriteParams params)
                        throws MalformedURLException, IOException, F1Exception {

        ServletConnection servCon =
            new ServletConnection(host, port, path, "?file="+file);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
    }

    public void writeURL(URL url, int firstSheet, int firstRow,
                            int firstColumn, int lastSheet, int lastRow, 
                            int lastColumn, short fileType)
                        throws IOException, F1Exception {
        writeURL(url, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, new WriteParams(fileType));
    }

    public void writeURL(URL url, int firstSheet, int firstRow,
                            int firstColumn, int lastSheet, int lastRow, 
                            int lastColumn, WriteParams params)
                        throws IOException, F1Exception {

        ServletConnection servCon =
            new ServletConnection(url);

        writeURLCore(servCon, firstSheet, firstRow, firstColumn, lastSheet, lastRow, lastColumn, params);
    }



    private void writeURLCore(ServletConnection servCon,
                                    int firstSheet, int firstRow,
                                    int firstColumn, int lastSheet, int lastRow, 
                                    int lastColumn, WriteParams params)
                        throws IOException, F1Exception {

        try {
            write(servCon.getOutputStream(), firstSheet, firstRow, firstColumn,
                lastSheet, lastRow, lastColumn, params);
            // The servlet's reply is read before disconnecting, and its text is discarded. The
            // connection is always disconnected, even when the write throws.
            servCon.readResultString();
        }
        finally {
            servCon.disconnect();
        }
    }

    
    public void writeVTF(String str, int type) throws Exception {
        File f = new File( str);

        if (f.exists()) {
            // An existing file must be writable and deletable before it is replaced. Otherwise a
            // localized IOException naming the file is thrown.
            if( !f.canWrite() || !f.delete()) {
                Resources res = Resources.getResources( book().getGroup());
                String text = res.formatString(1073741828, f.toString());
                throw new IOException(text);
            }
        }
    
        OutputStream out = new FileOutputStream(f);
        writeVTF( out, type, f.getName());
        out.close();
    }

    public void writeVTF(OutputStream out, int type)  throws Exception {
        // The stream variant passes the book's real name, while the file variant passes the file
        // name without its directory.
        writeVTF( out, type, ((BookImpl) getBook()).getRealName());
    }

    public byte[] writeParametersFileToBlob(short writeType) throws F1Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            writeParametersFile(out, writeType);
            return out.toByteArray();
        } catch (IOException e) {
            // An IOException yields null instead of being thrown, but an F1Exception still
            // propagates.
            return null;
        }
    }

    public void writeParametersFile(String fileName, short writeType) throws F1Exception, IOException {
        OutputStream out = new FileOutputStream(fileName);
        try {
            writeParametersFile(out, writeType);
        } finally {
            // The stream is closed even when writing fails. Unlike the range file write, a partial
            // file is left in place.
            out.close();
        }
    }
    
    public void writeParametersFile(OutputStream out, short writeType)
                                                throws F1Exception, IOException {
        getLock(); // ---- begin sync 1j thread
        try {
            BookImpl book = bookImpl();
            book.writeParametersFile(out, writeType);
        } finally {
            releaseLock();
        }
    }
    
    // ===============================================
    // Book Protection
    // ===============================================
    
    public void setBookProtection(
        boolean fProtect, String password, int prohibits)
        throws ReportPreviewException, F1Exception {

        getLock();
        try {
            book().setProtection(fProtect, password, prohibits);
        } finally {
            releaseLock();
        }
    }

    public boolean isBookProtected() {
        getLock();
        try {
            return book().isProtected();
        } finally {
            releaseLock();
        }
    }

    public boolean isBookPasswordProtected() {
        getLock();
        try {
            return book().isPasswordProtected();
        } finally {
            releaseLock();
        }
    }

    public int getBookProtectionFlags() {
        getLock();
        try {
            return book().getProtectionFlags();
        } finally {
            releaseLock();
        }
    }

    public boolean isProhibitedBookAction(int action) {
        getLock();
        try {
            return book().isProhibited(action);
        } finally {
            releaseLock();
        }
    }

    String getClip(boolean fRelText) throws F1Exception {
        getLock();
        try {
            checkAtLeastOneSelection();
            // Only the first selected area is copied, and at least one area is required.
            TAreaConst area = selection().getAreaConst(0);
            return getTabbedText(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), fRelText);
        } finally {
            releaseLock();
        }
    }

    String getEntry(Sheet sheet, int row, int col) throws SelectionException, F1Exception {
        return getAPIRange(sheet, row, col).getEntry();
    }

    public void setPromptForReportParameters(boolean fPrompt) {
        // Unlike most public methods here, this one takes no lock.
        getBook().setPromptForReportParameters(fPrompt);
    }

    public boolean getPromptForReportParameters() {
        return getBook().getPromptForReportParameters();
    }

    // ===============================================
    // Internal covers
    // ===============================================
    void checkActiveCell() throws SelectionException
    {
        // Same test as checkAtLeastOneSelection: any selected area counts as having an active
        // cell.
        if (selection().getAreaCount() == 0)
            throw new SelectionException();
    }

    void checkAtLeastOneSelection() throws SelectionException
    {
        if (selection().getAreaCount() == 0)
            throw new SelectionException();
    }

    void checkAutoFillItems(int filltype) throws F1Exception {

        if (filltype < 0 || filltype >= getAutoFillItemsCount()) {
            throw new com.f1j.util.InvalidArgumentException();
        }
    }

    void checkOnlyOneCellSelected() throws SelectionException {
        // The area count is checked first so that getAreaConst(0) below always exists.
        checkOnlyOneSelection();

        TAreaConst area = selection().getAreaConst(0);
        if (!area.isSingleCell())
            throw new SelectionException(SelectionException.eOnlyOneCell);
    }

    void checkOnlyOneSelection() throws SelectionException {
        if (selection().getAreaCount() != 1)
            throw new SelectionException(SelectionException.eOnlyOneArea);
    }

    // check that only one sheet is selected
    void checkOnlyOneSheetSelected() throws SelectionException {
        int count = 0;
        int numSheets = bookImpl().getSheetCount();
        for (int i = 0; i < numSheets; ++i) {
            if (getBookViewInfo().isSheetSelected(i))
                ++count;
        }
        // Zero selected sheets and several selected sheets both throw eNoMultipleSheets.
        if (count != 1)
            throw new SelectionException(SelectionException.eNoMultipleSheets);
    }

    public Sheet checkSheet(int iSheet) throws com.f1j.util.InvalidArgumentException
    {
        if (iSheet < 0 || iSheet >= book().getSheetCount())
            throw new com.f1j.util.InvalidArgumentException();
        return book().getSheet(iSheet);
    }

    Sheet checkSheet(int iSheet, int iRow, int iCol) throws F1Exception
    {
        if (iSheet < 0 || iSheet >= book().getSheetCount())
            throw new com.f1j.util.InvalidArgumentException();
        // Rows must be 0 to 1073741823 and columns 0 to 32767. A bad sheet index throws
        // InvalidArgumentException, while a bad cell throws F1Exception code 7.
        if (iRow < 0 || iRow > 1073741823 || iCol < 0 || iCol > 32767)
            throwException((short) 7);
        return book().getSheet(iSheet);
    }

    public void checkSheets(int iFirstSheet, int iLastSheet) throws F1Exception
    {
        // Both bounds are inclusive and firstSheet must not exceed lastSheet. Equal values select
        // a single sheet.
        if (iFirstSheet < 0
            || iLastSheet >= book().getSheetCount()
            || iFirstSheet > iLastSheet)
            throw new com.f1j.util.InvalidArgumentException();
    }

    // ===============================================
    // Internal helpers
    // ===============================================
    public final Sheet sheet()
    {
        return m_ssView.getSheet();
    }
    
    public final SheetImpl sheetImpl()
    {
        return (SheetImpl)m_ssView.getSheet();
    }
    
    public final Controller controller()
    {
        return m_ssController;
    }
    
    public final Selection selection()
    {
        return m_ssView.getSelection();
    }
    
    public final Action action()
    {
        return m_ssController.getAction();
    }
    
    public final Book book()
    {
        return m_ssView.getBook();
    }

    public final BookImpl bookImpl()
    {
        return (BookImpl)m_ssView.getBook();
    }
    
    public final SheetViewInfo sheetViewInfo()
    {
        return m_ssView.getSheetViewInfo();
    }
    
    final BookViewInfo bookViewInfo()
    {
        return m_ssView.getBookViewInfo();
    }
    
    public final PrintInfo printInfo()
    {
        return sheetImpl().getPrintInfo();
    }

    public final Palette palette()
    {
        return book().getPalette();
    }

    final boolean hasLock() {
        // The lock belongs to the book's group, so books in one group share it.
        return m_ssView.getBook().getGroup().hasLock();
    }

    // ===============================================
    //              Static internal helpers
    // ===============================================
    public static final void throwException(short excid) throws F1Exception 
    { 
        // Always throws, so callers never continue past it.
        throw new F1Exception(excid);
    }
    
    void checkFileType(short fileType) throws F1Exception {

        // The whole-book writers accept these types. The range writer does not call this method
        // and allows only the subset 3, 6, 15 and 16.
        if (fileType != 5   &&
            fileType != 12  &&
            fileType != 13  &&
            fileType != 17  &&
            fileType != 4   &&
            fileType != 11  &&
            fileType != 14  &&
            fileType != 3   &&
            fileType != 6   && 
            fileType != 15  &&
            fileType != 16)
                throw new com.f1j.util.InvalidArgumentException();
    }    

    public final FormatBuffer getAPICharBuffer() 
    {
        // The buffer is shared. Each call empties it, so text from an earlier caller is lost.
        m_apiCharBuffer.clear();
        return m_apiCharBuffer;
    }
    
    transient FormatBuffer  m_apiCharBuffer = new FormatBuffer(); // it's a temp!
    transient RangeImpl     m_apiRange; // it's a temp, we use it as is!
    transient DrawingModelImpl      m_drawingModel;
    transient PivotRangeModelImpl   m_pivotRangeModel;

    // single cell on the active sheet
    final RangePvt getAPIRange(int row, int col)
    {
        // Each getAPIRange call reinitializes the shared m_apiRange and builds its result on it.
        // Use the result before calling getAPIRange again.
        m_ssView.initRange(m_apiRange, false, true, false, false);
        m_apiRange.clearAreas();
        m_apiRange.add(row, col);
        return m_apiRange.getRangeAPI();
    }

    final RangePvt getAPIRange(int iSheet, int row, int col)
    {
        return getAPIRange(getBook().getSheet(iSheet), row, col);
    }

    final RangePvt getAPIRange(Sheet sheet, int row, int col)
    {
        // Unlike the active-sheet variant, this one replaces the range's sheets with the given
        // sheet only.
        m_ssView.initRange(m_apiRange, false, false, false, false);
        m_apiRange.clearSheets();
        m_apiRange.add(SheetImpl.fromAPI(sheet));
        m_apiRange.clearAreas();
        m_apiRange.add(row, col);
        return m_apiRange.getRangeAPI();
    }

    // range from a reference string, evaluated on the active sheet
    final RangePvt getAPIRange(String ref) throws InvalidArgumentException
    {
        // Cleared before init so no sheets or areas from an earlier call survive. The reference is
        // evaluated relative to row 0, column 0 of the active sheet.
        m_apiRange.clear();
        m_ssView.initRange(m_apiRange, false, false, false, false);
        BookImpl book = (BookImpl) getBook();
        SheetImpl sheet = (SheetImpl) m_ssView.getSheet();
        if (!book.getCalcEngine().evaluate(ref, sheet, 0, 0, false, book.getGroup().getBasicLocaleInfo())
                .getRange(m_apiRange))
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        // A reference that names no sheet falls back to the active sheet.
        if (m_apiRange.getSheetCount() == 0)
            m_apiRange.add(sheet);
        return m_apiRange.getRangeAPI();
    }

    String getFormattedText(Sheet sheet, int row, int col) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        return sheet.getFormattedText(row, col);
    }

    String getFormula(Sheet sheet, int row, int col, BasicLocaleInfo info) throws F1Exception
    {
        Helpers.checkRowAndCol(row, col);
        return ((SheetImpl) sheet).getFormula(row, col, info);
    }

    void setClip(String text, boolean fRelText) throws F1Exception
    {
        getLock();
        try {
            checkActiveCell();
            // The text is pasted starting at the active cell. Then the selection becomes the area
            // returned by setTabbedText.
            setSelection(setTabbedText(getActiveRow(), getActiveCol(), fRelText, text));
        } finally {
            releaseLock();
        }
    }

    boolean isValidMode(short Mode)
    {
        // Accepts 0 through 9, 11, 13, 101 and 102. Values such as 10 and 12 return false.
        if (Mode >= 0 && Mode <= 9)
            return true;
        if (Mode == 102)
            return true;
        if (Mode == 101)
            return true;
        if (Mode == 11)
            return true;
        if (Mode == 13)
            return true;
        
        return false;
    }
    
    // attach to another book in the cache whose model has this model's file name
    public boolean attachToFileName(String filename) throws F1Exception {
        // Other books in the cache are searched, skipping this one. The first listener model whose
        // file name equals m_fileName is attached, and both loops stop. A null m_fileName never
        // matches.
        boolean attached = false;
        BookImpl book = bookImpl();
        int i;
        for (i = 0; i < book.m_cache.getBookCount(); i++) {
            BookImpl book2 = book.m_cache.getBook(i);
            if (book2 == book)
                continue;
            
            int j;
            for (j = 0; j < book2.getBookListenerCount(); j++) {
                BookModel m = (BookModel) book2.getBookListener(j).getBookModel();
                if (m != null && m.getFileName() != null && m.getFileName().equals(m_fileName)) {
                    attach(m);
                    attached = true;
                    break;
                }
            }
            if (attached)
                break;
        }
        return attached;
    }

    // ===============================================
    
    public void addHyperlink(int iSheet, int iRow1, int iCol1, int iRow2, int iCol2, 
        String address, int flags, String tooltip) 
        throws com.f1j.util.AccessDeniedException, DataConflictException, com.f1j.util.InvalidArgumentException, F1Exception
    {
        getLock();
        try {
            // The sheet index is checked under the lock. An out-of-range index throws
            // InvalidArgumentException before the sheet is touched.
            checkSheet(iSheet).addHyperlink(iRow1, iCol1, iRow2, iCol2, address, flags, tooltip);
        } finally {
            releaseLock();
        }
    }
    
    public Hyperlink[] getHyperlinks(int iSheet) throws F1Exception {
        getLock();
        try {
            return checkSheet(iSheet).getHyperlinks();
        } finally {
            releaseLock();
        }
    }
}
