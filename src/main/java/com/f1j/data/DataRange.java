package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Sheet;
import com.f1j.ss.TArea;
import com.f1j.util.F1Exception;

/**
 * A range of a sheet filled with the results of a data query.
 */
public interface DataRange {
    /**
     * The name is unique in the sheet, ignoring case.
     */
    String getName();

    void setName(String name) throws F1Exception;

    /** 0 for a data range; report ranges have their own type. */
    short getType();

    /**
     * Returns true for a report range.
     */
    boolean isReportRange();

    Sheet getSheet();

    /** The cells the range covers. */
    TArea getRange();

    /**
     * Returns the cells of the range as a reference.
     */
    RangeRef getRangeRef();

    int getRowNumber();

    int getColumnNumber();

    /** Resizes the range to the given cells. */
    void updateRangeSize(TArea range);

    /** The query feeding the range, or null. */
    DataQuery getQuery();

    GroupingModelInfoModifier getGroupingModelInfoModifier();

    XSLTDocument getXSLTDocument();

    /**
     * Use setInsertMode to change this mode.
     */
    short getInsertMode();

    void setInsertMode(short insertMode);

    void setCellFormattingMode(short mode) throws F1Exception;

    void setAdjustColWidth(boolean autoFitColumns);

    void setResetAutoColumnWidthsAfterFirstRefresh(boolean value);

    String getFieldLayout();

    String getFieldStyle();

    /** Sets the name of the wizard layout the fields were laid out with. */
    void setFieldLayout(String fieldLayout);

    /** Sets the name of the wizard style the fields were formatted with. */
    void setFieldStyle(String fieldStyle);

    boolean isSummaryDetail();

    void setSummaryDetail(boolean summaryDetail);

    /** Clears the field lists before they are built again. */
    void initFields();

    DataRangeField[] getSelectedFields();

    DataRangeSortedField[] getSortedFields();

    void addSelectedField(String fieldName, String tableName, String dataType, String format, int align, String alias);

    void addGroupedField(String fieldName);

    void addSortedField(String fieldName, int aOrD);

    /** Brings the range up to date with its query's results. */
    void update() throws F1Exception;

    /**
     * Writes the records of the range, which BifReader reads back.
     */
    void write(BifBookWriter writer) throws Exception;
}
