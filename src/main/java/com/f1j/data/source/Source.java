package com.f1j.data.source;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataRange;
import com.f1j.data.handler.Handler;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookImpl;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;

/**
 * A data source of a book: a database (JDBC), a file, an ODA connection or a plug-in, with the
 * queries that fetch data from it.
 */
public interface Source extends Mutable {
    /** Source type of a JDBC database. */
    short kJDBC = 0;
    /** Source type of a file. */
    short kFile = 2;
    /** Source type of an ODA connection. */
    short kOda = 3;
    /** Source type of an input stream given by the application. */
    short kInputStream = 4;
    /** Source type of a DOM given by the application. */
    short kDOM = 5;
    /** Source type of a data plug-in. */
    short kPlugIn = 7;

    String getName();

    /**
     * Fails when the new name is not valid among the book's sources.
     */
    void setName(String name) throws F1Exception;

    /** One of the source types above. */
    short getType();

    /**
     * The group of the book the source belongs to.
     */
    Group getGroup();

    BookImpl getBook();

    DataQueryCollection getDataQueryCollection();

    /** The data ranges fed by the queries of this source. */
    DataRange[] getDataRanges();

    /** The first query of the source; with create, one is made when there is none. */
    DataQuery getFirstDataQuery(boolean create);

    /** Whether queries can be defined on this source. */
    boolean allowQuery();

    Handler getDataHandler();

    int getDataHandlerType();

    /**
     * Fails with F1Exception for a type the handler does not know.
     */
    void setDataHandler(int handlerType) throws F1Exception;

    /**
     * The index of the source in the refresh order; -1 for none.
     */
    int getRefreshIndex();

    void setRefreshIndex(int index);

    boolean isEnableBackgroundRefresh();

    void setEnableBackgroundRefresh(boolean bEnable);

    /** Whether the source is removed before the book is saved (so it is never saved). */
    boolean isEnableSourceRemovalBeforeSave();

    void setEnableSourceRemovalBeforeSave(boolean bEnable);

    /** Whether any query of the source has listeners. */
    boolean hasQueryListeners();

    /** Marks the source as used by the book. */
    void makeUsed();
}
