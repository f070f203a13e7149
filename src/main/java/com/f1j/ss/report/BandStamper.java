/*
 * Copies one report band's template rows into the data range's output sheet, row by row and cell
 * by cell. The constructor walks the band once, building a CellStamper per template cell, caching
 * each template row's attributes and page-break flag, and collecting merged areas and their
 * formats. stamp() then replays that grid at rows the shared sizerator allocates. Merge flags on
 * the collected formats are switched off while cells are copied, then switched back on before the
 * template merged areas are re-merged at their shifted output positions.
 */
package com.f1j.ss.report;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.RefreshContext;
import com.f1j.ss.Cell;
import com.f1j.ss.CellFormat;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.Format;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.Array;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;

import java.util.Collection;
import java.util.Map;

/**
 * Band stamping strategy for DataRange
 */
public class BandStamper extends Obj {

    // need to save these areas cells across all rows then apply format
    private final Array m_mergedAreas = new Array(tAreaClass == null ?
        (tAreaClass = loadClass("com.f1j.ss.TArea")) : tAreaClass);
    // need to save these formats across all rows, clear their merge flag while stamping and restore it after
    private final Array m_mergedFormats = new Array(formatClass == null ?
        (formatClass = loadClass("com.f1j.ss.Format")) : formatClass);

    /**
     * One CellStamper per template cell, indexed by band-relative row and then column, including
     * empty template cells.
     */
    protected final CellStamper[][]                       m_cells;
    protected final Band                                  m_band; // my band
    /**
     * Shared row and column cursor of the report range; stamping advances it, so each stamp() call
     * writes below the previous output.
     */
    protected final DataRangeImpl.DataRangeSizerator m_sizerator;
    /**
     * Template row attributes, paired with m_bPageBreaks and indexed like the rows of m_cells,
     * applied to each stamped row.
     */
    private final TemplateCache.CachedRowInfo[]     m_rowInfos;
    private final boolean[]                               m_bPageBreaks;

    public BandStamper(Band band, final Map virtualNameToTrackers, final Map virtualDefinedNameToTracker){
        m_band = band;
        // The band must be set before these arrays are sized from its row count, and the sizerator
        // must exist before populateCells because every CellStamper is built with it.
        m_cells = new CellStamper[getRowCount()][];
        m_rowInfos=new TemplateCache.CachedRowInfo[getRowCount()];
        m_bPageBreaks = new boolean[getRowCount()];
        m_sizerator = getSizerator();
        populateCells(virtualNameToTrackers, virtualDefinedNameToTracker);
    }

    private void populateCells(final Map virtualNameToTrackers,
                               final Map virtualDefinedNameToTracker){
        m_band.visit(new CellVisitor(){
            // Starts at -1 because onStartRow increments before use, making the first visited row
            // index 0.
            int m_row = -1;
            int m_col = 0;
            final NameRegionMap m_definedNameMap =
                m_band.getBandList().getTemplateModel().getContainedDefinedNames();

            public boolean onStartRow(int row){
                m_col = 0;
                m_cells[++m_row] = new CellStamper[getColumnCount()];
                // The argument is the template sheet row; its cached info and page-break flag are
                // stored by band-relative index so stamp() can apply them without reading the
                // template again.
                m_rowInfos[m_row]=getCachedRowInfo(row);
                m_bPageBreaks[m_row]=m_band.getBandList()
                                          .getTemplateModel()
                                          .getCachingSheet()
                                          .getPrintInfo()
                                          .getRowBreaks()
                                          .isPageBreak(row);
                return true;
            }

            public boolean onCell(int row, int col, Cell cell){
                if(cell != null){
                    final Format format = cell.m_format;
                    // Each merged format and merged area is recorded once, even when several cells
                    // share the format or lie inside the same area.
                    if(format.m_bMergeCells){
                        if(m_mergedFormats.find(format) == -1){
                            m_mergedFormats.add(format);
                        }
                        final TArea area =
                            cell.m_sheet.getMergedCell(row, col);
                        if(m_mergedAreas.find(area) == -1){
                            m_mergedAreas.add(area);
                        }
                    }
                }

                // Empty template cells still get a stamper, so every visited position in m_cells
                // is filled; m_col advances per cell so columns stay band-relative.
                final CellStamper cellStamper =
                    m_cells[m_row][m_col++] = new CellStamper(row, col, cell, m_sizerator);
                cellStamper.setTargetSheet(getSheet());

                // Trackers are looked up by the stamper's name; a name absent from the map passes
                // null.
                cellStamper.setVirtualNameTrackers((Collection)virtualNameToTrackers.get(cellStamper.getName()));
                cellStamper.setVirtualDefinedNameTrackers(
                    getVirtualDefinedNameTrackers(
                        getSheet(),
                        m_definedNameMap.getNamesForCell(row, col),
                        virtualDefinedNameToTracker));

                return true;
            }

            public boolean onEndRow(int row){
                return true;
            }
        });
    }

    private static Tracker[] getVirtualDefinedNameTrackers(final SheetImpl sheet,
                                                           final String[] definedNames,
                                                           final Map     trackersByName){

        Tracker[] result = null;

        // The result holds one tracker per defined name, in the same order;
        // missing trackers are created and registered on demand.
        // Without defined names the result is null.
        //
        final int sz = definedNames == null ? 0 : definedNames.length;


        for(int i = 0; i < sz; i++){

            final String definedName = definedNames[i];

            Tracker tracker = (Tracker)trackersByName.get(definedName);

            // The new tracker goes into the shared map, so every later cell with the same defined
            // name, here or in another stamper given the same map, reuses it.
            if(tracker == null){
                tracker = new Tracker(sheet);
                trackersByName.put(definedName, tracker);
            }

            if(result == null){
                result = new Tracker[sz];
            }

            result[i] = tracker;
        }

        return result;

    }

    private int getColumnCount(){
        return m_band.getColumnCount();
    }

    private int getRowCount(){
        return m_band.getRowCount();
    }

    public void stamp() throws F1Exception{
        if(m_band.isVisible()){
            final int nRows = getRowCount();
            final int nCols = getColumnCount();

            // Reserves nRows output rows before any row is stamped; the allocated range's last
            // column sets how far each output row's cell storage is grown.
            m_sizerator.allocate(nRows); // allocate space to copy next band
            final SheetImpl sheet = getSheet();
            //todo should get the max of all rows?
            final int nColSpan =
                m_sizerator.getAllocatedRange().getCol2();

            final CopyInfo copyInfo =
                RefreshContext.getCopyInfo(m_band.getBandList()
                    .getTemplateModel().getReportRange().getTemplateModel()
                    .getCachingSheet(), sheet);

            // endIteration runs in finally, so the copy iteration opened here is closed even when
            // a cell fails to stamp.
            try{
                copyInfo.beginIteration();

                // clear existing merge cells format will restore later
                for(int i = 0; i < m_mergedFormats.getSize(); ++i){
                    ((Format)m_mergedFormats.getObject(i)).m_bMergeCells =
                        false;
                }

                for(int i = 0; i < nRows; i++){
                    // Advancing first makes getCurrentRow name the output row for band row i.
                    m_sizerator.newRow(); // increment current row
                    final int currRow = m_sizerator.getCurrentRow();
                    final Row row = sheet.initRow(currRow);
                    row.growCells(nColSpan);

                    for(int j = 0; j < nCols; j++){
                        final CellStamper cellStamper = m_cells[i][j];
                        final Cell cell = cellStamper.stamp(); // stamp the new cell in its new location
                        final int currCol = m_sizerator.getCurrentColumn();

                        //clear before we set
                        row.clear(currCol);
                        // A null stamped cell leaves the output position empty, because the slot
                        // was cleared just before.
                        if(cell != null){
                            row.setObject(currCol, cell);
                        }

                        cellStamper.accumulate(currRow, currCol); // now that it is stamped accumulate functions based on current values
                        cellStamper.stampHyperlink(m_band.getBandList().getTemplateModel().getCachingSheet(), sheet, currRow, currCol);

                        ConditionalFormat[] conditionalFormats = cellStamper.getConditionalFormats(sheet);

                        if(conditionalFormats != null){
                            // Conditional formats are attached to just the single output cell
                            // stamped here.
                            sheet.setConditionalFormats(conditionalFormats, new TArea[] { new TArea(currRow, currCol, currRow, currCol) });
                        }
                    }

                    // Cached template row attributes and the template page break carry over to the
                    // output row.
                    RefreshContext.setRowAttributes(getSheet(), currRow,
                                                             m_rowInfos[i],
                                                             m_bPageBreaks[i]);
                } // done stamping rows

                // restore merged cells try to ignore cellFormat
                for(int i = 0; i < m_mergedFormats.getSize(); ++i){
                    ((Format)m_mergedFormats.getObject(i)).m_bMergeCells =
                        true;
                }
                // Each template merged area is shifted on a copy, so the collected template TArea
                // itself is left unchanged.
                for(int i = 0; i < m_mergedAreas.getSize(); ++i){
                    final TArea area = new TArea();
                    area.copy((TArea)m_mergedAreas.getObject(i));
                    // After the loop the current row is the last stamped one, so subtracting nRows
                    // - 1 gives the first stamped row, and subtracting the band's first template
                    // row gives the shift: template rows 10 to 12 ending at row 52 give 52 - 2 -
                    // 10 = 40, moving a merge on row 11 to row 51.
                    final int nOffset =
                        m_sizerator.getCurrentRow() - (nRows - 1) -
                        m_band.getRange().getRow1();
                    area.add(nOffset, 0);
                    final CellFormat cellFormat =
                        sheet.getCellFormat(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
                    // The merge is set through a CellFormat read for the shifted area and written
                    // back to the output sheet.
                    cellFormat.align().setMergeCells(true);
                    cellFormat.setCellFormats(sheet, area);
                }
            }
            finally{
                copyInfo.endIteration();
            }
        }
    }

    private DataRangeImpl.DataRangeSizerator getSizerator(){
        return ((DataRangeImpl)m_band.getBandList().getTemplateModel()
            .getReportRange()).getSizerator();
    }

    /**
     * The output sheet, distinct from the template model's caching sheet that formats, hyperlinks
     * and row breaks are read from.
     */
    private SheetImpl getSheet(){
        return (SheetImpl)m_band.getBandList().getTemplateModel()
            .getReportRange().getSheet();
    }

    private TemplateCache.CachedRowInfo getCachedRowInfo(int row){
        return m_band.getBandList().getTemplateModel().getCachedRowInfo(row);
    }

    public Band getBand(){
        return m_band;
    }

    static Class tAreaClass;

    static Class formatClass;

    /**
     * Fills the static class caches used by the field initializers; a missing class surfaces as
     * NoClassDefFoundError instead of a checked exception.
     */
    static Class loadClass(String className){
        try{
            return Class.forName(className);
        }
        catch(ClassNotFoundException e){
            final NoClassDefFoundError err =
                new NoClassDefFoundError(e.getMessage());
            throw err;
        }
    }
}
