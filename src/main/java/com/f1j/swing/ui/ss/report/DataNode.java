/*
 * Models one node in a tree of a workbook's data connections: a root, folders grouped by
 * connection kind, sources, queries and ranges. Each node keeps its parent and the backing object
 * for its kind, which is a source, query, range, plug-in or ODA driver. The first getChildren call
 * builds the node's children from the book's data source collection and caches them in m_children.
 * addNode and removeNode then edit that cached array directly, so the tree shows edits without a
 * rebuild. Display text comes from toString, getTypeString and getDetail.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.OdaConnectionDesignModel;
import com.f1j.data.OdaDataSourceDesignModel;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.Helpers;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.CharBuffer;
import com.f1j.util.RscBase;
import com.f1j.util.StringHelpers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Each constructor sets only the backing field for its own kind, and the others stay null. So
 * accessors such as getDataQuery or getDataRange return null on nodes of other kinds.
 */
final class DataNode {

    /**
     * Type-safe enumeration: each constant is a distinct instance, and every check compares
     * references. The predicates group the constants the way getChildren and setVisible branch on
     * them.
     */
    static final class Type {

        public static final Type ODBC_FOLDER = new Type();
        public static final Type JDBC_FOLDER = new Type();
        public static final Type FILE_FOLDER = new Type();

        public static final Type DATABASE_SOURCE = new Type();
        public static final Type FILE_SOURCE = new Type();
        public static final Type PLUGIN_SOURCE = new Type();

        public static final Type DATA_QUERY = new Type();

        public static final Type DATA_RANGE = new Type();
        public static final Type DATA_ROOT = new Type();

        public static final Type PLUGIN_FOLDER = new Type();

        public static final Type ODA_CONNECTION_FOLDER = new Type();
        public static final Type ODA_CONNECTION_SOURCE = new Type();

        public boolean isRoot() {
            return this == DataNode.Type.DATA_ROOT;
        }

        public boolean isFolder() {

            // Covers the five folder kinds; the root is not counted as a folder.
            return this == DataNode.Type.ODBC_FOLDER || this == DataNode.Type.JDBC_FOLDER || this == DataNode.Type.FILE_FOLDER || this == DataNode.Type.PLUGIN_FOLDER || this == DataNode.Type.ODA_CONNECTION_FOLDER;
        }

        public boolean isSource() {

            // Plug-in and ODA connection sources count as sources here, alongside database and
            // file sources.
            return this == DataNode.Type.DATABASE_SOURCE || this == DataNode.Type.FILE_SOURCE || this == DataNode.Type.PLUGIN_SOURCE || this == DataNode.Type.ODA_CONNECTION_SOURCE;
        }

        public boolean isQuery() {
            return this == DataNode.Type.DATA_QUERY;
        }

        public boolean isRange() {
            return this == DataNode.Type.DATA_RANGE;
        }

        public boolean isDatabaseFolder() {
            // Both folder kinds hold JDBC sources; getChildren separates them by each source's
            // isODBC flag.
            return this == DataNode.Type.ODBC_FOLDER || this == DataNode.Type.JDBC_FOLDER;
        }

    }

    private Source m_dataSource;
    private DataQuery m_dataQuery;
    private DataRange m_dataRange;
    private BookModel m_bookModel;
    private DataNode.Type m_type;
    private String m_name;
    private DataNode m_parent;
    private DataModel m_dataModel;
    private DataPlugIn m_dataType;
    private OdaDriver m_odaDriver;
    private String m_typeString;
    /**
     * Read by isVisible only for kinds whose visibility is not kept on a backing object, and
     * written by setVisible only for folders.
     */
    private boolean m_bVisible = true;
    /**
     * Stays null until the first getChildren call. It is typed Object[] but holds DataNode
     * elements. removeNode resets it to null when the last child goes, which lets the next
     * getChildren rebuild it unless the structure is locked.
     */
    Object[] m_children;

    /**
     * Used for the root and the ODBC, JDBC and file folders, whose label the caller supplies.
     */
    public DataNode(DataModel model, BookModel bookModel, String name, DataNode.Type type, DataNode parent) {
        m_bookModel = bookModel;
        m_name = name;
        init(model, parent, type);
    }

    /**
     * The plug-in's localized name is both the label and the key getChildren uses to pick this
     * plug-in's sources.
     */
    public DataNode(DataModel model, BookModel bookModel, DataPlugIn dataType, DataNode parent) {
        m_name = dataType.getPlugInName(model.getLocale());
        m_bookModel = bookModel;
        m_dataType = dataType;

        init(model, parent, DataNode.Type.PLUGIN_FOLDER);
    }

    /**
     * The driver's name later filters which ODA connections appear under this folder.
     */
    public DataNode(DataModel model, BookModel bookModel, OdaDriver odaDriver, DataNode parent) {
        m_odaDriver = odaDriver;
        m_name = m_odaDriver.getConnectionDisplayName();
        m_bookModel = bookModel;
        init(model, parent, DataNode.Type.ODA_CONNECTION_FOLDER);
    }

    /**
     * The caller picks the source kind. m_dataSource must be set before init, because init reads
     * it for plug-in sources.
     */
    public DataNode(DataModel model, Source dataSource, DataNode.Type type, DataNode parent) {
        m_name = dataSource.getName();
        m_dataSource = dataSource;

        init(model, parent, type);
    }

    public DataNode(DataModel model, DataQuery dataQuery, DataNode parent) {
        m_name = dataQuery.getName();
        m_dataQuery = dataQuery;

        init(model, parent, DataNode.Type.DATA_QUERY);
    }

    public DataNode(DataModel model, DataRange dataRange, DataNode parent) {
        m_name = dataRange.getName();
        m_dataRange = dataRange;

        init(model, parent, DataNode.Type.DATA_RANGE);
    }

    /**
     * Folders and the root keep the empty type string. Each other kind takes a fixed index into
     * the model's type strings. A plug-in source first asks its plug-in source and falls back to
     * index 4 only when that returns null.
     */
    private void init(DataModel model, DataNode parent, DataNode.Type type) {
        m_dataModel = model;
        m_parent = parent;
        m_type = type;
        m_typeString = "";
        if (m_type == DataNode.Type.DATABASE_SOURCE) {
            m_typeString = model.getTypeString(0);
        } else if (m_type == DataNode.Type.FILE_SOURCE) {
            m_typeString = model.getTypeString(1);
        } else if (m_type == DataNode.Type.PLUGIN_SOURCE) {
            m_typeString = ((PlugInSourceHolder)m_dataSource).getPlugInSource().getTypeString();
            if (m_typeString == null) {
                m_typeString = model.getTypeString(4);
            }
        } else if (m_type == DataNode.Type.ODA_CONNECTION_SOURCE) {
            m_typeString = model.getTypeString(5);
        } else if (m_type == DataNode.Type.DATA_QUERY) {
            m_typeString = model.getTypeString(2);
        } else if (m_type == DataNode.Type.DATA_RANGE) {
            m_typeString = model.getTypeString(3);
        }
    }

    public DataNode getParent() {
        return m_parent;
    }

    public DataNode.Type getType() {
        return m_type;
    }

    public String getTypeString() {
        return m_typeString;
    }

    public void setModel(DataModel model) {
        m_dataModel = model;
    }

    /**
     * Returns the text after the last colon, or the whole string if there is no colon. For
     * example, "a:b:Sales" gives "Sales". Null or empty input gives null.
     */
    private String getDSNName(String database) {
        if (StringHelpers.isNullOrEmpty(database)) {
            return null;
        }
        int idx = database.lastIndexOf(':');

        if (idx < 0) {
            return database;
        } else {
            return database.substring(idx + 1);
        }
    }

    /**
     * Builds the secondary text shown for a node. It returns null for the root and folders. It
     * also returns null for a query with an empty detail, but an empty string for an ODA
     * connection source.
     */
    public String getDetail(RscBase rscBase) {
        
        String retVal = null;
        if (m_type == DataNode.Type.DATABASE_SOURCE) {
            JDBC source = (JDBC)m_dataSource;
            retVal = source.getDatabase();
            // For ODBC connections, only the part after the last colon of the database string is
            // shown.
            if (source.isODBC()) {
                retVal = getDSNName(retVal);
            }
        } else if (m_type == DataNode.Type.FILE_SOURCE) {
            File source = (File)m_dataSource;
            retVal = source.getFilePath();
        } else if (m_type == DataNode.Type.PLUGIN_SOURCE) {
            retVal = ((PlugInSourceHolder)m_dataSource).getPlugInSource().getDetailString();
        } else if (m_type == DataNode.Type.DATA_QUERY) {
            retVal = m_dataQuery.getDetailString();
            if (!StringHelpers.isNullOrEmpty(retVal)) {
                // Replace tabs and line breaks with spaces so the detail shows on one line.
                int valLen = retVal.length();
                StringBuffer newStringBuilder = new StringBuffer();
                for (int i = 0; i < valLen; i++) {
                    if (retVal.charAt(i) == '\t'
                            || retVal.charAt(i) == '\n'
                            || retVal.charAt(i) == '\r') {
                        newStringBuilder.append(' ');
                    } else {
                        newStringBuilder.append(retVal.charAt(i));
                    }
                }
                retVal = newStringBuilder.toString();
            } else {
                retVal = null;
            }
        } else if (m_type == DataNode.Type.DATA_RANGE) {
            CharBuffer formulaBuff = new CharBuffer();
            CharBuffer formulaBuffOpt = new CharBuffer();
            // When getNewSheet returns 2, the resource label is shown in place of a sheet name.
            if (((DataRangeImpl)m_dataRange).getNewSheet() == 2) {
                formulaBuffOpt.append(rscBase.getString(Resources.rscNewSheet));
            } else {
                formulaBuffOpt.append(m_dataRange.getSheet().getName());
            }
            formulaBuffOpt.append('!');
            // The detail reads as sheet, then '!', then the cell reference that Helpers.formatRCNr
            // writes from the range's row and column.
            Helpers.formatRCNr(m_dataRange.getRowNumber(), m_dataRange.getColumnNumber(), true, true, formulaBuff);
            formulaBuffOpt.append(formulaBuff);
            retVal = formulaBuffOpt.toString();
        } else if (m_type == DataNode.Type.ODA_CONNECTION_SOURCE) {
            retVal = "";
        }

        return retVal;
        
    }

    public Source getDataSource() {
        return m_dataSource;
    }

    public DataQuery getDataQuery() {
        return m_dataQuery;
    }

    public DataRange getDataRange() {
        return m_dataRange;
    }

    public DataPlugIn getDataType() {
        return m_dataType;
    }

    /**
     * A folder yields a fresh model built from its driver and the book's data source collection,
     * and a source wraps its existing connection. Any other kind throws IllegalStateException.
     * Each call builds a new model object.
     */
    public OdaConnectionDesignModel getOdaConnectionDesignModel() {
        if ((m_type != DataNode.Type.ODA_CONNECTION_FOLDER) && (m_type != DataNode.Type.ODA_CONNECTION_SOURCE)) {
            throw new IllegalStateException();
        } else {
            return (m_type == DataNode.Type.ODA_CONNECTION_FOLDER) ? new OdaConnectionDesignModel(m_odaDriver, m_bookModel.getDataSourceCollection()) : new OdaConnectionDesignModel((OdaConnection)m_dataSource);
        }
    }

    /**
     * Goes through the connection design model of this source node, passing the external query
     * along.
     */
    public OdaDataSourceDesignModel getOdaDataSourceDesignModel(String externalQuery) {
        if (m_type != DataNode.Type.ODA_CONNECTION_SOURCE) {
            throw new IllegalStateException();
        } else {
            return getOdaConnectionDesignModel().getOdaDataSourceDesignModel(externalQuery);
        }
    }

    /**
     * Wraps the node's query, cast to an ODA data source, in a new design model.
     */
    public OdaDataSourceDesignModel getOdaDataSourceDesignModel() {
        if ((m_type != DataNode.Type.DATA_QUERY) && (getParent().getType() != DataNode.Type.ODA_CONNECTION_SOURCE)) {
            throw new IllegalStateException();
        } else {
            return new OdaDataSourceDesignModel((OdaDataSource)m_dataQuery);
        }
    }

    /**
     * The name doubles as the tree label and as the first match key in replaceExisting.
     */
    public String toString() {
        return m_name;
    }

    /**
     * Database and file sources, queries and ranges read the flag from their backing object. Every
     * other kind falls back to m_bVisible, which starts as true.
     */
    public boolean isVisible() {
        boolean bVisible = m_bVisible;
        if (m_type == DataNode.Type.DATABASE_SOURCE || m_type == DataNode.Type.FILE_SOURCE) {
            bVisible = ((SourceImpl)m_dataSource).isVisibleInManager();
        } else if (m_type == DataNode.Type.DATA_QUERY) {
            bVisible = ((DataQueryImpl)m_dataQuery).isVisibleInManager();
        } else if (m_type == DataNode.Type.DATA_RANGE) {
            bVisible = ((DataRangeImpl)m_dataRange).isVisibleInManager();
        } // *NOT* implemented for Plugin/OdaConnection
        return bVisible;
    }

    /**
     * Folders store the flag locally; the other kinds push it to their backing object. The root
     * matches no branch, so the call has no effect on it.
     */
    public void setVisible(boolean bIsVisible) {
        if (m_type.isFolder()) {
            m_bVisible = bIsVisible;
        } else if (m_type.isSource()) {
            ((SourceImpl)m_dataSource).setVisibleInManager(bIsVisible);
        } else if (m_type.isQuery()) {
            ((DataQueryImpl)m_dataQuery).setVisibleInManager(bIsVisible);
        } else if (m_type.isRange()) {
            ((DataRangeImpl)m_dataRange).setVisibleInManager(bIsVisible);
        }
    }

    /**
     * Returns the cached array when one exists. When the model's structure is locked, it returns
     * the current array without building, which may be null.
     */
    public Object[] getChildren() {
        if (m_dataModel.isStructureLocked() || m_children != null) {
            return m_children;
        }

        // Holds an empty array while the list is built; the final assignment below replaces it.
        m_children = new DataNode[0];
        List newList = new LinkedList();
        // The root lists the ODBC, JDBC and file folders first. Then it adds one folder per loaded
        // ODA driver, when OdaDrivers.get() is non-null, and finally one folder per plug-in, in
        // that order.
        if (m_type.isRoot()) {
            // Uses root resources, not RscBase
            Resources rsc = Resources.getResources(m_bookModel.getBook().getGroup());
            newList.add(new DataNode(m_dataModel, m_bookModel, rsc.getString(1073741894), DataNode.Type.ODBC_FOLDER, this));
            newList.add(new DataNode(m_dataModel, m_bookModel, rsc.getString(1073741895), DataNode.Type.JDBC_FOLDER, this));
            newList.add(new DataNode(m_dataModel, m_bookModel, rsc.getString(1073741896), DataNode.Type.FILE_FOLDER, this));

            OdaDrivers odaLoadedOdaDrivers = OdaDrivers.get();

            if (odaLoadedOdaDrivers != null) {
                for (Iterator iter = odaLoadedOdaDrivers.iterator(); iter.hasNext();) {
                    newList.add(new DataNode(m_dataModel, m_bookModel, (OdaDriver)iter.next(), this));
                }
            }

            DataPlugIn plugIns[] = m_dataModel.getPlugIns();
            for (int i = 0; i < plugIns.length; i++) {
                newList.add(new DataNode(m_dataModel, m_bookModel, plugIns[i], this));
            }
        } else if (m_type.isFolder()) {
            // Every folder scans all of the book's sources and keeps only those matching its own
            // kind; a null collection yields no children.
            Source[] sources = m_bookModel.getBook().getDataSourceCollection().get();

            for (int i = 0; i < ((sources == null) ? 0 : sources.length); i++) {
                Source dataSource = sources[i];
                // The equality of two booleans splits JDBC sources. An ODBC folder takes sources
                // whose isODBC is true, and a JDBC folder takes those where it is false.
                if (m_type.isDatabaseFolder() && dataSource.getType() == Source.kJDBC && (m_type == DataNode.Type.ODBC_FOLDER) == ((JDBC)dataSource).isODBC()) {
                    newList.add(new DataNode(m_dataModel, dataSource, DataNode.Type.DATABASE_SOURCE, this));
                } else if (m_type == DataNode.Type.FILE_FOLDER && dataSource.getType() == Source.kFile && !((File)dataSource).isURL()) {
                    newList.add(new DataNode(m_dataModel, dataSource, DataNode.Type.FILE_SOURCE, this));
                } else if (m_type == DataNode.Type.ODA_CONNECTION_FOLDER && (dataSource.getType() == Source.kOda) && ((OdaConnection)dataSource).getDriverName().equals(m_odaDriver.getName())) {
                    newList.add(new DataNode(m_dataModel, dataSource, DataNode.Type.ODA_CONNECTION_SOURCE, this));
                } else if (m_type == DataNode.Type.PLUGIN_FOLDER && dataSource.getType() == Source.kPlugIn && ((PlugInSourceHolder)dataSource).getDataPlugIn().getPlugInName(m_dataModel.getLocale()).equals(m_dataType.getPlugInName(m_dataModel.getLocale()))) {
                    newList.add(new DataNode(m_dataModel, dataSource, DataNode.Type.PLUGIN_SOURCE, this));
                }
            }
        } else if (m_type.isSource()) {
            // Sources that allow queries list their queries; the rest list their data ranges
            // directly as children.
            if (m_dataSource.allowQuery()) {
                DataQuery[] queries = m_dataSource.getDataQueryCollection().get();
                for (int i = 0; i < ((queries == null) ? 0 : queries.length); i++) {
                    newList.add(new DataNode(m_dataModel, queries[i], this));
                }
            } else {
                DataRange[] dataRanges = m_dataSource.getDataRanges();
                for (int i = 0; i < ((dataRanges == null) ? 0 : dataRanges.length); i++) {
                    newList.add(new DataNode(m_dataModel, dataRanges[i], this));
                }
            }
        } else if ((m_dataModel.wantsDataRanges()) && (m_type.isQuery())) {
            DataRange childRangesArr[] = m_dataQuery.getDataRanges();

            for (int i = 0; i < ((childRangesArr == null) ? 0 : childRangesArr.length); i++) {
                newList.add(new DataNode(m_dataModel, childRangesArr[i], this));
            }
        }

        m_children = newList.toArray(new DataNode[newList.size()]);

        return m_children;
    }

    /**
     * A child is replaced in place, keeping its position, when its display name, its type and its
     * backing object (compared by equals) all match. Only database and file sources, queries and
     * ranges can be replaced. Returns false when nothing is cached.
     */
    private boolean replaceExisting(DataNode newNode) {
        if (m_children == null) {
            return false;
        }
        for (int i = 0; i < m_children.length; i++) {
            if (m_children[i].toString().equals(newNode.toString())) {
                DataNode matchedNode = (DataNode)m_children[i];
                if (matchedNode.getType() != newNode.getType()) {
                    continue;
                }
                if (matchedNode.getType() == DataNode.Type.DATABASE_SOURCE || matchedNode.getType() == DataNode.Type.FILE_SOURCE) {
                    if (matchedNode.getDataSource().equals(newNode.getDataSource())) {
                        m_children[i] = newNode;
                        return true;
                    }
                } else if (matchedNode.getType() == DataNode.Type.DATA_QUERY) {
                    if (matchedNode.getDataQuery().equals(newNode.getDataQuery())) {
                        m_children[i] = newNode;
                        return true;
                    }
                } else if (matchedNode.getType() == DataNode.Type.DATA_RANGE) {
                    if (matchedNode.getDataRange().equals(newNode.getDataRange())) {
                        m_children[i] = newNode;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends by copying into an array one slot longer. For example, two children become three,
     * with the new node at index 2. When m_children is null, the result is a one-element array, so
     * a later getChildren returns it instead of rebuilding.
     */
    public void addNode(DataNode newNode) {
        if (replaceExisting(newNode)) {
            return;
        }
        Object newChildren[] = new Object[((m_children == null) ? 0 : m_children.length) + 1];

        if (m_children != null) {
            for (int i = 0; i < m_children.length; i++) {
                newChildren[i] = m_children[i];
            }
            newChildren[m_children.length] = newNode;
        } else {
            newChildren[0] = newNode;
        }

        m_children = newChildren;
    }

    public void updateName(String newName) {
        m_name = newName;
    }

    /**
     * Unlike updateRange, this leaves the node's name unchanged.
     */
    public void updateQuery(DataQuery newQuery) {
        m_dataQuery = newQuery;
    }

    public void updateRange(DataRange newRange) {
        m_dataRange = newRange;
        m_name = m_dataRange.getName();
    }

    /**
     * Builds the children if needed and returns each child's range, in child order. A child that
     * is not a range node contributes null. A null children array gives an empty result.
     */
    public DataRange[] getDataRanges() {
        Object children[] = getChildren();
        if (children == null) {
            return new DataRange[0];
        }
        DataRange ranges[] = new DataRange[children.length];
        for (int i = 0; i < children.length; i++) {
            ranges[i] = ((DataNode)children[i]).getDataRange();
        }
        return ranges;
    }

    /**
     * DataNode defines no equals, so the first child that is the same instance is removed. If no
     * child matches, the array is left as it is.
     */
    public void removeNode(DataNode node) {
        if (m_children == null) {
            return;
        }
        int nodeIdx = -1;

        for (int i = 0; nodeIdx == -1 && i < m_children.length; i++) {
            if (m_children[i].equals(node)) {
                nodeIdx = i;
            }
        }

        if (nodeIdx == -1) {
            return;
        } else if (m_children.length == 1) {
            m_children = null;
        } else {
            Object tempArr[] = new Object[m_children.length - 1];

            int retIdx = 0;

            for (int i = 0; i < m_children.length; i++) {
                if (i != nodeIdx) {
                    tempArr[retIdx++] = m_children[i];
                }
            }
            m_children = tempArr;
        }
    }
}
