package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.F1Exception;

/**
 * The data ranges of a sheet.
 */
public interface DataRangeCollection {
    /** Makes a data range over the given cells. */
    DataRange factory(String name, int row1, int col1, int row2, int col2) throws F1Exception;

    /** Makes a report range over the given cells. */
    DataRange createReportRange(String name, int row1, int col1, int row2, int col2) throws F1Exception;

    /**
     * Throws when the range is not in the collection.
     */
    void delete(DataRange range) throws F1Exception;

    /**
     * Returns the ranges, or null when there are none.
     */
    DataRange[] get();

    int getSize();

    /**
     * Returns the range at the index, in the order the ranges were made.
     */
    DataRangeImpl getDataRange(int index);

    /** The index of the range, or -1. */
    int find(DataRange range);

    /** The range with the name (ignoring case), or null. */
    DataRange find(String name);

    /** The range covering the cell, or null. */
    DataRange find(int row, int col);

    /** Whether any range intersects the area. */
    boolean intersects(TAreaConst area);

    /** The ranges that intersect the cells. */
    DataRange[] find(int row1, int col1, int row2, int col2);

    /**
     * An area the size of the given one, at its place or moved down past the ranges it would
     * overlap.
     */
    TArea findNonIntersectingLocation(TArea area);

    /** Feeds the range from the query (or from no query, with null). */
    void setDataQuery(DataRange range, DataQuery query) throws F1Exception;

    /** Feeds the range from the first query of the source, made when there is none. */
    void setDataSource(DataRange range, Source source) throws F1Exception;
}
