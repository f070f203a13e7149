package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.F1Exception;

import java.util.ArrayList;

/**
 * The data ranges of a sheet, in the order they were made. Names are unique ignoring case, and
 * ranges do not overlap.
 */
public class DataRangeCollectionImpl implements DataRangeCollection {
    private final SheetImpl m_sheet;
    private final ArrayList m_ranges = new ArrayList();

    public DataRangeCollectionImpl(SheetImpl sheet) {
        m_sheet = sheet;
    }

    public SheetImpl getSheet() {
        return m_sheet;
    }

    private void checkNew(String name, int row1, int col1, int row2, int col2) throws F1Exception {
        if (name == null || name.trim().length() == 0) {
            throw new F1Exception((short) 2);
        }
        if (find(name) != null) {
            throw new F1Exception((short) 57);
        }
        DataRange[] overlapping = find(row1, col1, row2, col2);
        if (overlapping.length > 0) {
            throw new F1Exception((short) 2);
        }
    }

    public DataRange factory(String name, int row1, int col1, int row2, int col2) throws F1Exception {
        return factory(name, row1, col1, row2, col2, true, 0);
    }

    /**
     * Makes a range of the given type (0 data range, anything else report range); with
     * initializeNow false the range's anchor is made later, as when reading a file.
     */
    public DataRange factory(String name, int row1, int col1, int row2, int col2,
                             boolean initializeNow, int type) throws F1Exception {
        checkNew(name, row1, col1, row2, col2);
        DataRangeImpl range = type == 0
                ? new DataRangeImpl(m_sheet, name, row1, col1, row2, col2, initializeNow)
                : new ReportRangeImpl(m_sheet, name, row1, col1, row2, col2, initializeNow);
        add(range);
        // the anchor of a range set up later goes on the sheet then (DataSourceCollection.initialize)
        if (initializeNow) {
            range.onAdded();
        }
        return range;
    }

    public DataRange createReportRange(String name, int row1, int col1, int row2, int col2) throws F1Exception {
        return factory(name, row1, col1, row2, col2, true, 1);
    }

    /** Adds a range made elsewhere (read from a file or copied). */
    public void add(DataRangeImpl range) {
        if (!m_ranges.contains(range)) {
            m_ranges.add(range);
        }
    }

    public void delete(DataRange range) throws F1Exception {
        if (!m_ranges.remove(range)) {
            throw new F1Exception((short) 2);
        }
        ((DataRangeImpl) range).onDeleted();
        ((DataRangeImpl) range).setQuery(null);
    }

    public DataRange[] get() {
        return (DataRange[]) m_ranges.toArray(new DataRange[m_ranges.size()]);
    }

    public int getSize() {
        return m_ranges.size();
    }

    public DataRangeImpl getDataRange(int index) {
        return (DataRangeImpl) m_ranges.get(index);
    }

    public int find(DataRange range) {
        return m_ranges.indexOf(range);
    }

    public DataRange find(String name) {
        for (int i = 0; i < m_ranges.size(); i++) {
            DataRange r = (DataRange) m_ranges.get(i);
            if (name != null && name.equalsIgnoreCase(r.getName())) {
                return r;
            }
        }
        return null;
    }

    public DataRange find(int row, int col) {
        for (int i = 0; i < m_ranges.size(); i++) {
            DataRange r = (DataRange) m_ranges.get(i);
            TArea a = r.getRange();
            if (a != null && a.getRow1() <= row && row <= a.getRow2() && a.getCol1() <= col && col <= a.getCol2()) {
                return r;
            }
        }
        return null;
    }

    public DataRange[] find(int row1, int col1, int row2, int col2) {
        ArrayList found = new ArrayList();
        for (int i = 0; i < m_ranges.size(); i++) {
            DataRange r = (DataRange) m_ranges.get(i);
            TArea a = r.getRange();
            if (a != null && a.getRow1() <= row2 && row1 <= a.getRow2() && a.getCol1() <= col2 && col1 <= a.getCol2()) {
                found.add(r);
            }
        }
        return (DataRange[]) found.toArray(new DataRange[found.size()]);
    }

    public boolean intersects(TAreaConst area) {
        return find(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2()).length > 0;
    }

    public TArea findNonIntersectingLocation(TArea area) {
        int row1 = area.getRow1();
        int col1 = area.getCol1();
        int rows = area.getRow2() - area.getRow1();
        int cols = area.getCol2() - area.getCol1();
        while (true) {
            DataRange[] overlapping = find(row1, col1, row1 + rows, col1 + cols);
            if (overlapping.length == 0) {
                return new TArea(row1, col1, row1 + rows, col1 + cols);
            }
            int below = row1;
            for (int i = 0; i < overlapping.length; i++) {
                below = Math.max(below, overlapping[i].getRange().getRow2() + 1);
            }
            row1 = below;
        }
    }

    public void setDataQuery(DataRange range, DataQuery query) throws F1Exception {
        ((DataRangeImpl) range).setQuery(query);
    }

    public void setDataSource(DataRange range, Source source) throws F1Exception {
        ((DataRangeImpl) range).setQuery(source == null ? null : source.getFirstDataQuery(true));
    }
}
