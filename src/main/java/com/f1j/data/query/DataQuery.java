package com.f1j.data.query;

import com.f1j.data.DataRange;
import com.f1j.data.adapter.Adapter;
import com.f1j.data.handler.Handler;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.source.Source;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.util.EventSource;
import com.f1j.util.F1Exception;
import com.f1j.util.ListenerMediator;
import com.f1j.util.Mutable;

import java.util.Properties;

/**
 * A query of a data source: what to fetch and how its results are handled, the metadata of its
 * results, and the data ranges that show them.
 */
public interface DataQuery extends Mutable {
    String getName();

    void setName(String name) throws F1Exception;

    Source getDataSource();

    /** A short description of what the query fetches (for example its SQL). */
    String getDetailString();

    ResultTypeInfo getResultType();

    Handler getDataHandler();

    int getDataHandlerType();

    void setDataHandlerType(int dataHandlerType) throws F1Exception;

    int getRefreshIndex();

    void setRefreshIndex(int index);

    boolean is9xQueryOrLater();

    void setIs9xQueryOrLater(boolean is9xOrLater);

    String getIntermediateXmlOption(String key);

    Properties getIntermediateXmlOptions();

    void setIntermediateXmlOption(String key, String value) throws F1Exception;

    QueryMetaData getMetaData(boolean useCache) throws Exception;

    /**
     * The result set's own metadata; with useCache a kept snapshot can answer without running the
     * query again.
     */
    QueryMetaData getRawMetaData(boolean useCache) throws Exception;

    MetaDataMapper getMapper();

    MetaDataMapper getMapper(int resultSet, boolean create) throws Exception;

    void setMapper(MetaDataMapper mapper);

    SortingModelInfoModifier getSortingModelInfoModifier();

    GroupingModelInfoModifier getGroupingModelInfoModifier();

    RowSource getRowSource() throws Exception;

    DataRange[] getDataRanges();

    PlugInRangeEditor getPlugInRangeEditor(DataRange range) throws F1Exception;

    boolean isCachedData();

    void clearCache();

    /**
     * Whether any data range or other listener waits for the query's results.
     */
    boolean hasListeners();

    EventSource getEventSource();

    /** Runs the query and hands its results to the listening ranges. */
    void refresh(Adapter adapter) throws Exception;

    /** Runs the query for one listener only. */
    void refresh(ListenerMediator queryMediator) throws Exception;

    void update(boolean refresh);

    void read(BifBookReader br) throws Exception;

    /**
     * Stores the query's definition; cached results go through writeCache.
     */
    void write(BifBookWriter bw) throws Exception;

    /**
     * Reads cached results stored with the book; pairs with writeCache.
     */
    void readCache(BifBookReader br) throws Exception;

    void writeCache(BifBookWriter bw) throws Exception;
}
