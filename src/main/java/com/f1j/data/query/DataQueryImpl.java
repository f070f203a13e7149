/*
 * Defines the shared base for a data query that belongs to one data source and one book. It keeps
 * the query's name, its chosen data handler, its intermediate XML options, one optional metadata
 * mapper per result set, a cache of raw metadata and a query result cache. Raw metadata comes from
 * the subclass's direct fetch, is kept in m_mdCache by getAllRawMetaData, and passes through the
 * mapper for its result set in getAllMetaData and getMetaData. write stores the name, source name
 * and type, then the metadata, then the mappers; read consumes the stream from the metadata count
 * onward. Refreshes run through the book's QueryPool, and mediated listeners such as data ranges
 * receive before-open and metadata events.
 */
package com.f1j.data.query;

import com.f1j.data.Constants;
import com.f1j.data.DataRange;
import com.f1j.data.Preferences;
import com.f1j.data.handler.Handler;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.EventSource;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.ListenerMediator;
import com.f1j.util.MediatedListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.SharedObj;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventListener;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The base class for implementing CDPQueries.
 * @see Source
 */
public abstract class DataQueryImpl extends SharedIndexObj implements DataQuery, Constants, EventSource {
    protected static final int kUseAllResultSets = -1;
    /**
     * Default option table shared by the whole class; getDefaultIntermediateXmlOptions only ever
     * wraps it as the defaults of a new Properties, so a caller's puts land in the wrapper and not
     * here.
     */
    private static final Properties s_defaultIntermediateXmlOptions;
    static {
        // Filled once, when the class loads.
        s_defaultIntermediateXmlOptions = new Properties();
        s_defaultIntermediateXmlOptions.put("SchemaVersion", "930");
        s_defaultIntermediateXmlOptions.put("IncludeColumnLabel", "true");
        s_defaultIntermediateXmlOptions.put("IncludeTableName", "true");
        s_defaultIntermediateXmlOptions.put("EnableGrouping", "true");
        s_defaultIntermediateXmlOptions.put("EncodeFloatingPoint", "true");
        s_defaultIntermediateXmlOptions.put("IncludeValueAttribute", "false");
        s_defaultIntermediateXmlOptions.put("TrimStringValues", "false");
    }
    
    /**
     * Set to this query by refresh(ListenerMediator) just before the pool job runs, and read
     * inside that job's refresh callback.
     */
    private DataQuery m_qry;
    /** for use in situations where we want to continue but know that cached metadata is better than none */
    protected CachedMetaData[] m_mdLastGoodMetaData; // initialized to null
    /**
     * Starts true; it is only stored and returned here.
     */
    private boolean m_is9xOrLater = true;
    /** Whether or not this DataQueryImpl is visible in the Manager */
    private boolean m_bVisibleInManager = true;
    /**
     * May be null, because the constructor skips name validation for a null name.
     */
    private String m_name;
    /**
     * -1 means no handler is chosen; any other value is an index into m_dataHandlers, used by
     * getDataHandler.
     */
    private int m_dataHandlerType;
    /**
     * Built by Handler.createHandlers in the constructor; entries may be null, and reset skips
     * those.
     */
    private Handler[] m_dataHandlers;
    /**
     * -1 after construction and after reset; setRefreshIndex keeps it within -1..128.
     */
    private int m_refreshIndex;
    /** To get optional intermediate XML output options from database handler. */
    protected Properties m_intermediateXmlOptions;
    /**
     * Index into the per-result-set metadata and mapper arrays; it is 0 until set, and read()
     * takes it from the stream only when metadata is present.
     */
    private int m_iResultSetToUse;
    /**
     * Indexed by result set, and entries may be null; setMapper grows the array on demand and
     * never shrinks it.
     */
    private MetaDataMapper[] m_mappers;
    /** Cached raw metadata, one entry per result set. */
	protected CachedMetaData[] m_mdCache;
	/**
	 * Null until constructQueryCache runs, which happens when a handler type is set; writeCache
	 * and readCache check for null, but isCachedData and prepareQueryCache require it to exist.
	 */
	protected QueryCache m_cache;
    /**
     * Holds mediators whose listeners may be data ranges; refresh(ListenerMediator) swaps its
     * contents for the duration of one job.
     */
    private final QueryListenerList m_queryListeners = new QueryListenerList(this);
    protected Source m_source;
    protected final BookImpl m_book;
    
    /**
     * Each call returns a fresh Properties that falls back to the static defaults, so changes to
     * the result never reach other callers.
     */
    public static Properties getDefaultIntermediateXmlOptions() {
        return new Properties(s_defaultIntermediateXmlOptions);
    }
    
    /**
     * Reads the preferences for this query's group, so m_source must already be set; the
     * constructor assigns it before calling this.
     */
    private Properties getApplicationDefaultIntermediateXmlOptions() {
        Preferences pp = Preferences.Factory.getPreferences(getGroup());
        return pp.getDefaultIntermediateXmlOptions();
    }

    public String getName() {
        return m_name;
    }
    
    public BookImpl getBook() {
        return m_book;
    }
    
    public Group getGroup() {
        // Delegates to the source, so this requires m_source to be non-null.
        return m_source.getGroup();
    }
    
    public int getResultSetToUse() {        
        return m_iResultSetToUse;
    }
    
    public void setResultSetToUse(int iResultSet) {
        m_iResultSetToUse = iResultSet;
    }

    public boolean isCachedData() {
        // Requires m_cache to exist, which means a handler type must have been set first.
        return m_cache.hasCachedResults();
    }

    public boolean is9xQueryOrLater() {
        return m_is9xOrLater;
    }
    
    public void setIs9xQueryOrLater(boolean is9xOrLater) {
        m_is9xOrLater = is9xOrLater;
    }
    
    /** Default implementation which throws unsupported, specific implementations will supply their own action. */
    public SortingModelInfoModifier getSortingModelInfoModifier() {
        // Default modifier: it reports an empty SortingModelInfoImpl, which prepareQueryCache
        // still pushes into the cache, and it refuses to apply any model by throwing F1Exception
        // code 45.
        return new SortingModelInfoModifier() {
            public SortingModelInfo getSortingModelInfo() {
                return new SortingModelInfoImpl();
            }
            public void applySortingModelInfo(SortingModelInfo modelInfo) throws F1Exception {
                throw new F1Exception((short) 45);                 
            }
        };
    }

    public GroupingModelInfoModifier getGroupingModelInfoModifier() {
        // Null tells callers that this query offers no grouping modifier.
        return null;
    }
    
    /** Hooks for tests; queries that have none return null. */
    public Object getTestAPI() {
        return null;
    }

    public int[] getGroupingColumns() {
        return null;
    }
    
    public int[] getSortingColumns() {
        return null;
    }
    
    public int[] getSortingTypes() {
        return null;
    }

    public void setGroupingColumns(int[] groupingCols) throws F1Exception {
        // Rejected with code 45 by default; a subclass that supports grouping can store the
        // columns with pullApartAndSetGroupingColumns.
        throw new F1Exception((short) 45);
    }
    
    public RowSource getRowSource() throws Exception {
        return null;
    }

	public boolean isVisibleInManager() {
		return m_bVisibleInManager;
	}

	public void setVisibleInManager(boolean m_bVisibleInManager) {
		this.m_bVisibleInManager = m_bVisibleInManager;
	}

    protected void clearMetaDataCache() {
        // With the array null, the next getAllRawMetaData(true) fetches from the source again;
        // m_mdLastGoodMetaData keeps the old array.
        m_mdCache = null;
    }
    
    public boolean hasCachedMetaData() {
        return m_mdCache != null;
    }

    /**
     * Marks the owning source modified; the cast requires m_source to be a SourceImpl.
     */
    protected void setModified() {
        ((SourceImpl)m_source).setModified();
    }

    /** Deletes all cached query results data and cached metadata. Fires a metadata change event.
     */
    protected void setModifiedAndClearCache() {
        // Clears result data and then metadata before the event fires, so any listener that reads
        // metadata while handling it finds nothing cached and fetches fresh.
        clearCache();
        clearMetaDataCache();
        setModified();
        // An F1Exception raised by a listener is dropped, and the cleared caches and modified flag
        // stay as they are.
        try {
        	m_queryListeners.fireMetadata();
        }
        catch (F1Exception ex) {
        }
    }

    public String getIntermediateXmlOption(String key) {
        // getProperty also searches the application defaults the table was built on, so an unset
        // key can still return a value.
        return m_intermediateXmlOptions.getProperty(key);
    }
    
    public Properties getIntermediateXmlOptions() {
        // The clone has its own key table, so puts made on it do not change this query.
        return (Properties)m_intermediateXmlOptions.clone();
    }
    
    public void setIntermediateXmlOption(String key, String value) throws F1Exception {
        // Stores the value directly, without marking the source modified or clearing caches.
        m_intermediateXmlOptions.put(key, value);
    }
    
    /** Copy constructor */
    protected DataQueryImpl(DataQueryImpl src, CopyInfo info) {
        super( src, info );
        // Only the book is mapped here, through info; the query's other fields are not assigned by
        // this constructor.
        m_book = (BookImpl)Helpers.getDstCopy( src.m_book, info );
    }
    
    /** Creates a query with the given name on the given source. */
    protected DataQueryImpl(String name, Source source, BookImpl book)
    throws F1Exception {
        // A null source is rejected as a bad argument before any field is set.
        if (source == null)
            ObjConst.throwF1BadArgument();
        m_book = book;
        if (name != null) {
            // The name is checked against the source's query collection only when it is non-null.
            source.getDataQueryCollection().checkIsNameValid(name);
        }
        m_name = name;
        m_source = source;
        m_dataHandlerType = -1;
        // Built on the application preference defaults, so keys that have not been set still
        // resolve through them.
        m_intermediateXmlOptions = new Properties(getApplicationDefaultIntermediateXmlOptions());
        m_refreshIndex = -1;
        // Runs last because it needs the group, which comes from m_source, and the book.
        m_dataHandlers = Handler.createHandlers(m_source.getGroup(), m_book, this);
    }
    
    /** Casts the given query to a DataQueryImpl. */
    public static DataQueryImpl fromDataQuery(DataQuery qry){
        // Unchecked cast: it throws ClassCastException for any other DataQuery implementation.
        return (DataQueryImpl)qry;
    }
    
    /** Casts the given event source to a DataQueryImpl. */
    public static DataQueryImpl fromEventSource(EventSource qry){
        return (DataQueryImpl)qry;
    }
    
    // **********************************************************************************************
    // Public implementation
    // **********************************************************************************************
    public void sharedCopy(Const src, CopyInfo info) {
        // The name passed in is still this object's old name, and the update is keyed by the
        // source query's data source, because m_source is only mapped to its destination copy
        // further down.
        DataQueryImpl objSrc = fromDataQuery( (DataQuery)src );
        // rename the query in the parameter associations before taking over the source's name
        m_book.getReportParameterCollection(false).updateAssociatedQueryName(objSrc.getDataSource().getName(), m_name, objSrc.getName());
        m_name = objSrc.m_name;
        m_dataHandlerType = objSrc.m_dataHandlerType;
        // Handlers, options, mappers, metadata cache and query cache are cloned, so later edits to
        // the source query do not reach this copy.
        m_dataHandlers = Helpers.clone( objSrc.m_dataHandlers, info );
        m_refreshIndex = objSrc.m_refreshIndex;
        m_intermediateXmlOptions = (Properties)Helpers.clone( objSrc.m_intermediateXmlOptions );
        m_iResultSetToUse = objSrc.m_iResultSetToUse;
        m_mappers = Helpers.clone(objSrc.m_mappers, info);
        m_mdCache = Helpers.clone( objSrc.m_mdCache, info );
        m_cache = Helpers.clone(objSrc.m_cache, info);
        // The listeners are not taken over: a copied range's mediator joins the query it maps to.
        // The superclass copy runs after the fields are taken over and before the source is mapped
        // to its destination copy.
        super.sharedCopy(src, info);
        // Resolves the source through info, so a copy whose source was also copied points at that
        // copy.
        m_source = (Source)Helpers.getDstCopy( objSrc.m_source, info );

        // Requires info to be the spreadsheet CopyInfo, which carries the source and destination
        // books.
        com.f1j.ss.CopyInfo bookInfo = (com.f1j.ss.CopyInfo) info;
        BookImpl srcBook = bookInfo.getSrcBook();
        BookImpl dstBook = bookInfo.getDstBook();
        
        // Within one book the parameter associations already exist, so only a copy into a
        // different book brings parameters along.
        if (dstBook == null || dstBook == srcBook)
            return; // nothing more to do
        // copy the parameters associated with the source query into the destination book
        Iterator itr = 
        	  srcBook.getReportParameterCollection(false).getAssociatedParameters((DataQuery)objSrc);
        // Each parameter associated with the source query in the source book is added to the
        // destination book and tied to this query.
        while(itr.hasNext()) {
            ReportParameter param = (ReportParameter)itr.next();
            
            // add to, rather than replace, the destination book's parameters
            ((ReportParameterCollectionImpl)dstBook.getReportParameterCollection(false)).add(param, this);
        }    
    }


    /**
     * Returns 0 only when the other object is a DataQueryImpl with exactly the same name; the
     * comparison is case-sensitive, and every other case gives 1.
     */
    public int compare(Const src, CopyInfo info) {
        if (src instanceof DataQueryImpl) {
            DataQueryImpl objSrc = (DataQueryImpl)src;
            return m_name.equals(objSrc.m_name) ? 0 : 1;
        }
        else
            return 1;
    }

    // **********************************************************************************************
    // Protected implementation
    // **********************************************************************************************
    protected void reset() {
        // Sets each non-null handler's code page to 0, forgets the handler choice and refresh
        // index, and rebuilds the options from the application defaults, which drops
        // GroupingColumns. Caches and mappers are left as they are.
        for (int i = 0; i < m_dataHandlers.length; i++) {
            Handler handler = m_dataHandlers[i];
            if (handler != null)
                handler.setCodePage(0);
        }
        m_dataHandlerType = -1;
        m_refreshIndex = -1;
        m_intermediateXmlOptions = new Properties(getApplicationDefaultIntermediateXmlOptions());
    }

    /**
     * Subclasses need to read whatever data they said they would in write( BifBookWriter ).
     * @param mds the querymetadata.  This doesn't need to be stored on a subclass -- the metadata was already read and pushed onto m_mdCache
     */
    protected void read( QueryMetaData[] mds, BifBookReader br) 
    throws Exception {
    	// template method, must be overridden if mds need to be digested by the subclass
    }
    
    /**
     * The layout is: metadata count; if the count is positive, the result-set index and then each
     * metadata entry; then the mapper count and the mapper entries; then whatever the subclass
     * reads.
     */
    public void read(BifBookReader br) throws Exception {
        int i, j;

        // A count of zero or less means no metadata follows, and also no result-set index.
        int nMetaData = br.getInt();
        QueryMetaDataImpl[] allMds = null;
        if (nMetaData > 0) {
            ArrayList mdList = new ArrayList();
            setResultSetToUse(br.getInt());
            for (i = 0; i < nMetaData; i++) {
                QueryMetaDataImpl md = null;
                // A field count of 0 leaves the entry null. writeMetaData writes 0 both for null
                // metadata and for metadata with no fields, so either one reads back as null.
                int nFields = br.getInt();
                if (nFields > 0) {
                    ArrayList fieldList = new ArrayList();
                    for (j = 0; j < nFields; j++) {
                        // Passed through makeValidField, so a subclass can adjust the names as
                        // they are loaded.
                        final String fieldName = makeValidField(br.getBook(), br.readString());
                        final int iDataType = br.getInt();
                        final int iGroup = br.getInt();
                        int iSQLType; 
                        final String strQualifiedName;
                        // Reading depends on the file's version: at 0xB00 and above, each field
                        // also carries an SQL type and a qualified name.
                        if (br.getF1Version() < 0xB00) {
                            // older files store no SQL type and no qualified name
                            iSQLType = DatabaseQueryField.convertSQLType(iDataType);
                            strQualifiedName = fieldName;
                        }
                        else {
                            iSQLType = br.getInt();
                            strQualifiedName = makeValidField(br.getBook(), br.readString());
                        }
                        fieldList.add(new MetadataField(strQualifiedName, fieldName, iDataType, iGroup, iSQLType));
                    }
                    MetadataField fields[] = (MetadataField[])fieldList.toArray(new MetadataField[fieldList.size()]);

                    // Read the F1QField Group info
                    int nGroups = br.getInt();
                    // Each group is stored as a name followed by a column index. Groups appear
                    // only when the entry has fields, which matches writeMetaData.
                    ArrayList groupList = new ArrayList();
                    for (j = 0; j < nGroups; j++) {
                        String groupName = br.readString();
                        int colIndex = br.getInt();
                        groupList.add(new MetadataGroup(groupName, colIndex));
                    }
                    MetadataGroup[] groups = (MetadataGroup[])groupList.toArray(new MetadataGroup[groupList.size()]);
                    
                    md = new QueryMetaDataImpl(fields, groups);
                }
                mdList.add(md);
            }
            allMds = (QueryMetaDataImpl[])mdList.toArray(new QueryMetaDataImpl[mdList.size()]);
            // Has one slot per entry read, and slots for null entries stay null.
            m_mdCache = new CachedMetaData[allMds.length];
            for (i = 0; i < allMds.length; i++) {
                if (allMds[i] != null)
                    m_mdCache[i] = new CachedMetaData( allMds[i] );
            }
        }
        // When the stream held no metadata, m_mdCache is left as it was, and that earlier value
        // becomes the last-good metadata.
        m_mdLastGoodMetaData = m_mdCache;

        // Each mapper entry begins with an int; any value other than -1 is followed by data that
        // the MetaDataMapper constructor reads.
        int nMappers = br.getInt();        
        if (nMappers > 0) {
            ArrayList mapperList = new ArrayList();
            for (int iMapper = 0; iMapper < nMappers; iMapper++) {
                MetaDataMapper mapper = null;
                // -1 marks a missing mapper
                if (br.getInt() != -1) {
                    // A mapper is built only when metadata exists at the same index, because it is
                    // constructed over that metadata; otherwise the slot stays null.
                    mapper = 
                        (allMds != null && iMapper < allMds.length && allMds[iMapper] != null)
                        ? new MetaDataMapper(allMds[iMapper], this, br) 
                        : null;
                }
                mapperList.add(mapper);
            }
            m_mappers = (MetaDataMapper[])mapperList.toArray(new MetaDataMapper[mapperList.size()]);
        }
        // The subclass reads from the stream position after the mappers and receives allMds, which
        // is null when there was no metadata.
        read(allMds, br);
    }    

    /** a sub-class may override this to modify the field name, otherwise it simply returns the name provided */
    protected String makeValidField(BookImpl book, String fieldName) {
    	return fieldName;
    }
    
    /**
     * Writes the name, the source name and the source type, then the metadata, then a mapper count
     * followed by the mappers.
     */
    public void write(BifBookWriter bw) throws Exception {
        bw.writeString(getName());
        bw.writeString(getDataSource().getName());
        bw.putShort(getDataSource().getType());
        writeMetaData(bw);

        QueryMetaData[] allMds = null;
        try {
            // May fetch from the source when the cache is empty; if that throws for any reason,
            // the last-good metadata is written instead.
            allMds = getAllRawMetaData(true);
        }
        catch (Exception e) {
            allMds = m_mdLastGoodMetaData;
        }
        int nMappers = m_mappers != null ? m_mappers.length : 0;
        int nMappers2 = allMds != null ? allMds.length : 0;
        // Writes only as many mappers as there are both mappers and metadata entries. With 3
        // mappers and 2 entries, for example, 2 mappers are written, and read() builds each one
        // over the matching metadata.
        int iCount = Math.min(nMappers, nMappers2);        
        bw.putInt(iCount);
            
        for (int iMapper = 0; iMapper < iCount; iMapper++) {
            if (m_mappers[iMapper] == null) {
                // A null slot is written as -1, which read() turns back into a null mapper.
                bw.putInt(-1);
            }
            else {
                m_mappers[iMapper].write(bw);
            }
        }
    }
    
    /** Write query cache 
     * @param bw the writer
     * @throws Exception     */
    public void writeCache(BifBookWriter bw) throws Exception {
        // Writes nothing unless a cache exists and the write parameters ask for query caches.
        if (m_cache != null && bw.getWriteParams().getWriteQueryCache()) {
            bw.write();
            bw.start(63442);
            // The record names the data source and the query ahead of the cache body.
            bw.writeString(getDataSource().getName());
            bw.writeString(getName());
            m_cache.write(bw, bw.getWriteParams().getWriteQueryCache(), false);
            bw.write();
        }        
    }
    
    /** read query cache 
     * @param br the reader
     * @throws Exception     */
    public void readCache(BifBookReader br) throws Exception {
        if (m_cache != null && br.getReadParams().getReadQueryCache()) {
            // Hands the cache the cached metadata for the selected result set, or null if there is
            // none. With result set 1 and a one-entry cache, for example, it passes null.
            int iResultSet = getResultSetToUse();
            QueryMetaDataImpl m_md = m_mdCache != null && m_mdCache.length > iResultSet && m_mdCache[iResultSet] != null
                                        ? m_mdCache[iResultSet].getQueryMetaData() : null;
            m_cache.read(m_md, br, br.getReadParams().getReadQueryCache(), false);
        }
    }

    /**
     * Uses the same fallback to last-good metadata as write.
     */
    protected void writeMetaData(BifBookWriter bw) throws Exception {
        QueryMetaData[] allMds = null;       
        try {
          allMds = getAllRawMetaData(true);
        }
        catch (Exception e) {
        	allMds = m_mdLastGoodMetaData;
        }
        // A count of 0 is written without a result-set index, which matches read().
        if (allMds == null || allMds.length == 0) {
            bw.putInt(0); // number datasets
        }
    	else {
            bw.putInt(allMds.length); // number datasets
            int iResultSetNumber = getResultSetToUse();
            bw.putInt(iResultSetNumber);
        	for (int iMapper = 0; iMapper < allMds.length; iMapper++) {
                QueryMetaData md = allMds[iMapper];   
        		// A null metadata entry is written as a field count of 0.
        		int nFields = md == null ? 0 : md.getFieldCount();
                if (md == null) {
                    bw.putInt(0);
                }
            else {
                bw.putInt(nFields);
                if (nFields > 0) {
                    for (int i = 0; i < nFields; i++) {
                        String fname = md.getFieldName(i);  
                        // A null name is written as an empty string, so the stream always has a
                        // string in that position.
                        bw.writeString(fname != null ? fname : "");
                        bw.putInt(md.getFieldType(i));
                        bw.putInt(md.getFieldGroup(i));
                        bw.putInt(md.getSQLFieldType(i));
                        String strQualifiedName = md.getQualifiedFieldName(i);
                        bw.writeString(strQualifiedName != null ? strQualifiedName : "");
                    }
                    // Groups are written only when there are fields, matching how read() skips
                    // them.
                    int nGroups = md.getGroupCount();
                    bw.putInt(nGroups);
                    for (int i = 0; i < nGroups; i++) {
                        String fname = md.getGroupName(i);
                        bw.writeString(fname != null ? fname : "");
                        bw.putInt(md.getGroupIndex(i));
                    }
                }
            }
        }
        }
    }

    /**
     * Searches the mediators for the first listener that is a DataRange whose name matches, using
     * the group's case-insensitive comparison; returns null if none matches. The loop stops at the
     * first match.
     */
    public DataRange findDataRange(String rangeName) {
        DataRange range = null;
        Iterator itr = m_queryListeners.iterator();
        while (range == null && itr.hasNext()) {
            EventListener listener = ((ListenerMediator)itr.next()).getListener();
            if (listener instanceof DataRange) {
                DataRange r = (DataRange)listener;
                if (getGroup().equalsIgnoreCase(r.getName(), rangeName))
                    range = r;
            }
        }
        return range;
    }    
    
    public boolean isListening(DataRange range) {
        boolean isListening = false;
        // Only a range that is also a QueryListener can be found in the list; any other range
        // gives false.
        if (range instanceof QueryListener) {
            isListening = m_queryListeners.contains((QueryListener)range);
        }
        return isListening;
    }    
    
    public boolean isListening(String rangeName) {
        return findDataRange(rangeName) != null;
    }
    
    public boolean isParameterUsed(String name) {
        // Default: no parameter is used.
        return false;
    }
    
    public boolean isParameterRequired(String name) {
        return false;
    }
    
    public PlugInRangeEditor getPlugInRangeEditor(DataRange range)
    throws F1Exception {
        return null;
    }
    
    public QueryMetaData getMetaData(boolean useCache) throws Exception {
        // Applies the mapper at index 0, whatever result set is selected, to the raw metadata of
        // the selected result set.
        return getMappedMetaData( getMapper(),  getRawMetaData(useCache));
    }
    
    public QueryMetaData[] getAllMetaData(boolean useCache) throws Exception {
        QueryMetaData[] allRawMetaData = getAllRawMetaData(useCache);
        // With no mapper array at all, the raw metadata is returned as is.
        if (m_mappers != null) {
            QueryMetaData[] allMappedMetaData = new QueryMetaData[allRawMetaData.length];
            // Result sets beyond the end of the mapper array stay raw. With 3 raw entries and 1
            // mapper, for example, entry 0 is mapped and entries 1 and 2 are returned unchanged. A
            // null mapper entry also leaves its entry raw.
            for (int iMapper = 0; iMapper < allRawMetaData.length; iMapper++) {
                allMappedMetaData[iMapper] = iMapper < m_mappers.length 
                                    ? getMappedMetaData( m_mappers[iMapper], allRawMetaData[iMapper]) 
                                    : allRawMetaData[iMapper];                    
            }
            return allMappedMetaData;
        }
        else {
            return allRawMetaData;
        }
    }
    
    protected QueryMetaData getMappedMetaData(MetaDataMapper mapper, QueryMetaData rawMetaData) {
        QueryMetaData meta = rawMetaData;
        
        if (mapper != null) {
            // The mapper is synced to the current raw metadata and then returned itself, standing
            // in for that metadata.
            mapper.syncMap(rawMetaData);
            meta = mapper;
        }
        return meta;
    }

    public QueryMetaData getLastGoodMetaData() {
        // Always the first result set, regardless of getResultSetToUse; null if the array is
        // empty.
        return m_mdLastGoodMetaData != null && m_mdLastGoodMetaData.length > 0 ? m_mdLastGoodMetaData[0] : null;
    }
    
    public QueryMetaData[] getAllLastGoodMetaData() {
    	// Returns the stored array itself, which may be null.
    	return m_mdLastGoodMetaData;
    }
    
    public QueryMetaData getRawMetaData(boolean useCache) throws Exception {
        QueryMetaData[] allMetaData = getAllRawMetaData(useCache);
        // Gives null when the selected index is past the end. With 2 result sets and index 2, for
        // example, the result is null.
        return allMetaData != null && allMetaData.length > getResultSetToUse() ? allMetaData[getResultSetToUse()] : null;
    }
    
    
    /** get the metadata directly from the source, and never from cache 
     * override this method in subclasses
     **/
    protected abstract QueryMetaData getRawMetaDataDirect() throws Exception;
    
    /** get the metadata directly from the source, and never from cache 
     * override this method in subclasses
     */
    public abstract QueryMetaData[] getAllRawMetaDataDirect() throws Exception;

    /** 
     * get metadata 
     * 
     * @param useCache if true, the cached metadata is returned when there is any;
     *       otherwise the metadata is fetched from the source.
     */
    public QueryMetaData[] getAllRawMetaData(boolean useCache) throws Exception {
        // The cache counts only when it is non-empty, so a query whose cached array is empty goes
        // back to the source on every call.
        if (useCache && m_mdCache != null && m_mdCache.length != 0) {
            // do nothing if we've already got valid metadata
        }
        else{
            QueryMetaData[] allRawMetaData = getAllRawMetaDataDirect();
            // A null result from the direct fetch is treated as zero result sets.
            if (allRawMetaData == null)
                allRawMetaData = new QueryMetaData[0];
            // only reallocate the cache array if its size changed
            if (m_mdCache == null ||  m_mdCache.length != allRawMetaData.length) {
                // The array is reallocated only when the count changes; its entries are always
                // rebuilt below.
                m_mdCache = new CachedMetaData[allRawMetaData.length];
            }
            for (int i =0; i < allRawMetaData.length; i++) {
                m_mdCache[i] = new CachedMetaData( allRawMetaData[i] );
            }
            
        }
        // If the direct fetch throws, this point is never reached, so both the cache and the
        // last-good metadata keep their previous values.
        m_mdLastGoodMetaData = m_mdCache;
        return m_mdCache;
    }
    
    public void refreshParameters() {
    }
    
    public Handler getDataHandler() {
        // Returns null when no handler type is set.
        return m_dataHandlerType == -1 ? null : m_dataHandlers[m_dataHandlerType];
    }

    /**
     * Descendants should override this to return the data handler types
     * they support.
     * @param dataHandlerType The data handler type to be tested for validity.
     * @return true if this is a supported data handler type.
     */
    protected boolean isDataHandlerTypeValid(int dataHandlerType) {
        return Handler.isValidType(dataHandlerType);
    }

    public void setDataHandlerType(int dataHandlerType) throws F1Exception {
        setDataHandlerTypeImpl(dataHandlerType);
        // The type is checked and stored first; then caches are cleared, the source is marked
        // modified and listeners are told the metadata changed.
        setModifiedAndClearCache();
    }
    
    /**
     * Unlike setDataHandlerType, this does not clear caches, mark anything modified or fire
     * events.
     */
    public void setDataHandlerTypeImpl(int dataHandlerType) throws F1Exception {
          // An invalid type throws before any state changes.
          if (! isDataHandlerTypeValid(dataHandlerType))
            ObjConst.throwF1BadArgument();
        m_dataHandlerType = dataHandlerType;
        constructQueryCache();
    }
    
    /** create the appropriate query cache for this kind of query and datahandler */
    protected void constructQueryCache() {
        // An existing cache is kept when it already supports the current result type.
        if (m_cache == null || ! m_cache.isResultTypeSupported(getResultType())) {
            // only construct if this changes, or not already constructed
            m_cache = new QueryCache(getGroup(), getResultType());
        }
    }
    
    /** prepares the query cache for possible query refresh 
     * by passing it the current sorting model info.
     */
    private void prepareQueryCache() {
        // Requires m_cache to be non-null. A null modifier leaves the cache's sorting info
        // untouched.
        SortingModelInfoModifier sortingModifier = getSortingModelInfoModifier();
        if (sortingModifier != null) {
            SortingModelInfo modelInfo = sortingModifier.getSortingModelInfo();
            m_cache.setSortingModelInfo(modelInfo);
        }
    }
    
    protected QueryPool getQueryPool() {
        return getBook().getQueryPool();
    }
    
    public void refresh( final ListenerMediator queryMediator ) 
    throws Exception {
        // Takes a copy of the current listeners before the try block, so the finally block can
        // always restore them.
        QueryListenerList list = new QueryListenerList(this);
        list.addAll( m_queryListeners );
        try { 
            // For the duration of the job only the given mediator is registered, so only it
            // receives the events the refresh fires.
            m_queryListeners.clear();
            m_queryListeners.add(queryMediator);
            m_qry = this;
            m_book.getQueryPool().runJob( new QueryPool.Refreshable() {
                    public void refresh() throws Exception {
                        // Runs inside the pool job and refreshes with the book's data-source
                        // adapter.
                        m_qry.refresh( getBook().getDataSourceCollection().getAdapter() );
                        }
                    }
            );
        }
        finally {
            // Restores the original listeners even when the job fails; any listener added during
            // the job is dropped.
            m_queryListeners.clear();
            m_queryListeners.addAll(list);
        }
    }
    
    public void refresh( final boolean async, final QueryPool.QueryCallback callback )
    throws UnsupportedListenerException, F1Exception {

        // The sorting model is pushed into the cache before listeners see the before-open event.
        prepareQueryCache();

        // A listener failure here throws before the query pool is used, so the query is never
        // started.
        fireBeforeOpenEvent();
        if (async) { 
            // startQuery is used when async is true, runQuery otherwise; both receive the
            // callback.
            getQueryPool().startQuery(this, callback);
        }
        else {
            getQueryPool().runQuery(this, callback);
        }
    }    
    
    /**
     * Constructs a new QueryContext object and calls the beforeOpen handlers
     * with that context.
     * 
     * @throws UnsupportedListenerException
     * @throws F1Exception
     */
    private void fireBeforeOpenEvent() throws UnsupportedListenerException, F1Exception {
        // create a new QueryContext
        QueryContextImpl queryContext = new QueryContextImpl(m_cache);
        // call the before open handlers
        m_queryListeners.fireBeforeOpen(queryContext);
        // bind the handlers
        queryContext.bindHandlers(getGroup());
    }    
    
    public int getRefreshIndex() {
        return m_refreshIndex;
    }
    
    public void setRefreshIndex(int index) {
        // Clamped to the range -1..128. For example, 200 becomes 128 and -5 becomes -1.
        m_refreshIndex = Math.max(Math.min(index, 128), -1);
    }

    public int getDataHandlerType() {
        return m_dataHandlerType;
    }
    
    public MetaDataMapper getMapper() {
        // Always slot 0, or null when there is no mapper array.
        return m_mappers == null ? null : m_mappers[0];
    }
    
    public void setMapper(MetaDataMapper mapper) {
        // Stores the mapper in slot 0, growing the array if needed.
        setMapper(mapper, 0);
    }

    public void setMappers(MetaDataMapper[] mappers) {
        // Keeps the caller's array itself.
        m_mappers = mappers;
    }
    
    /**
     * @param iResultSet
     * @return may be null
     */
    public MetaDataMapper getMapper(int iResultSet) {
        // Bounds-checked, so a negative or too-large index gives null rather than throwing.
        return m_mappers != null && 0 <= iResultSet && iResultSet < m_mappers.length
                    ? m_mappers[iResultSet]
                    : null;
    }
    
    /**
     * 
     * Get the mapper for a particular result set.
     * If create is true then a mapper is created using the metadata associated with
     * the particular result set.
     * @param resultSet The result set index of the parameter.
     * @param create 
     * @return MetaDataMapper value
     */
    public MetaDataMapper getMapper(int resultSet, boolean create) throws Exception { 
        // The book lock is held across both the lookup and the creation, so the check and the
        // store happen together; the finally block always releases it.
        try {
        	m_book.getLock();
        	MetaDataMapper mapper = m_mappers != null && 0 <= resultSet && resultSet < m_mappers.length
            	? m_mappers[resultSet]
            	: null;
            if (create && mapper == null) {
            	// The new mapper is built from the raw metadata of resultSet.
            	QueryMetaData[] allMds = getAllRawMetaData(true);
            	// A result set past the end of the metadata gets a mapper built over null.
            	mapper = new MetaDataMapper(resultSet < allMds.length ? allMds[resultSet] : null, this);
            	// Stored, so later calls return this same mapper instead of creating another.
            	setMapper(mapper, resultSet);
            }
            return mapper;
        }
        finally {
        	m_book.releaseLock();
        }
    }
  
    public MetaDataMapper[] getMappers() {
    	// Returns the live array, which may be null.
    	return m_mappers;
    }

    public void initCache() {
        // do nothing by default
    }
    
    public void clearCache() {
        // do nothing by default
    }
    
    public void clearParameters() {                
        // Removes every association between the book's report parameters and this query.
        m_book.getReportParameterCollection().removeQueryAssociation(this);
    }
    
    public void setCaching(boolean bDoCaching) {
        // do nothing by default
    }
    
    /**
     * Grows the array to iResultSet + 1 when needed, copying the existing entries. With length 2
     * and index 4, for example, the new length is 5, and slots 2 and 3 are null.
     */
    public void setMapper(MetaDataMapper mapper, int iResultSet) {
        if (m_mappers == null) {
            m_mappers = new MetaDataMapper[iResultSet + 1];
        }
        else if (m_mappers.length <= iResultSet) {
            MetaDataMapper tmp[] = new MetaDataMapper[iResultSet + 1];
            System.arraycopy(m_mappers, 0, tmp, 0, m_mappers.length);
            m_mappers = tmp;
        }
        m_mappers[iResultSet] = mapper;
    }
    
    public void setName(String newDQName) throws F1Exception {
        // Validation is skipped when the new name matches the current one under the group's
        // case-insensitive comparison, so a rename that only changes case is allowed.
        if (! getGroup().equalsIgnoreCase(newDQName, m_name)) {
            m_source.getDataQueryCollection().checkIsNameValid(newDQName);
        }
        // Runs before m_name changes, because the update needs the old name.
        m_book.getReportParameterCollection().updateAssociatedQueryName(getDataSource().getName(), m_name, newDQName);
        m_name = newDQName;
        setModified();
    }
    
    public void makeUsed() {
        // Marks this query used and then its source.
        setUsedIndexFlag();
        m_source.makeUsed();
    }
    
    /**
     * Collects the listener behind each mediator that is a DataRange, in the list's iteration
     * order.
     */
    protected Collection _getDataRanges() {
        Collection ranges = new ArrayList();
        Iterator itr = m_queryListeners.iterator();
        while (itr.hasNext()) {
            ListenerMediator mediator = (ListenerMediator)itr.next();
            EventListener listener = mediator.getListener();
            if (listener instanceof DataRange) {
                ranges.add(listener);
            }
        }
        return ranges;
    }
    
    public DataRange[] getDataRanges() {
        Collection ranges = _getDataRanges();
        return (DataRange[])ranges.toArray(new DataRange[ranges.size()]);
    }
    
    public Source getDataSource() {
        return m_source;
    }
    
    public void setDataSource(Source source) throws F1Exception {
        // A null source is rejected. Otherwise the caches are cleared and a metadata event fires,
        // but the handlers created for the old source are kept.
        if (source == null)
            ObjConst.throwF1BadArgument();
        m_source = source;
        setModifiedAndClearCache();
    }
    
    public boolean getPreviewMode() {
        return false;
    }
    
    public void setPreviewMode(boolean previewMode) {
    }
    
    /** Default behavior for DataQueryImpl.
     * Since the dq name is the range name, default behavior is to look at the set of listeners for a name conflict. 
     **/ 
   public void checkForDuplicateRangeName(String rangeName)  throws F1Exception {
        // A range with this name already listening causes F1Exception code 57.
        if (isListening(rangeName)) {
            throw new F1Exception((short) 57);
        }
    }
    
    public void update(boolean refresh) {
    }
    
    public boolean isValid() throws Exception {
        return true;
    }

    // **********************************************************************************************
    // EventSource implementation
    // **********************************************************************************************
    public EventSource getEventSource() {
        return this;
    }
    
    public MediatedListenerList getListenerList() {
        // Returns the live list, so changes made through it affect this query's listeners.
        return m_queryListeners;
    }
    
    public boolean hasListeners() {
        return m_queryListeners.hasListeners();
    }
    
    // **********************************************************************************************
    // Grouping column helpers
    // **********************************************************************************************
    
    /**
     * validate numbers in group-by column array.
     * @param columns column numbers to validate
     * @throws F1Exception if a column is less than 1
     */
    protected void validateGroupingColumnNumbers(int[] columns) throws F1Exception {
        // Column numbers start at 1. For example, {2, 0} fails on the 0 with code 2.
        for (int i=0; i<columns.length; i++) {
            // column number can't be less than 1
            if (columns[i] < 1) throw new F1Exception((short) 2);
        }
    }
    
    protected void pullApartAndSetGroupingColumns(int[] columns) throws F1Exception {
        // Null or empty input removes the option, so retrieveAndParseGroupingColumns then returns
        // null.
        if (columns == null || columns.length == 0) {
            m_intermediateXmlOptions.remove("GroupingColumns");
        }
        else {
            validateGroupingColumnNumbers(columns);
            // store the column numbers separated by ':'
            final char SEPARATOR = ':';
            StringBuffer sb = new StringBuffer();
            // Joins the numbers with ':'. For example, {1, 3} is stored as "1:3".
            for (int i=0; i<columns.length; i++) {
                if (i > 0)
                    sb.append(SEPARATOR);
                sb.append(columns[i]);
            }
            // Goes through setIntermediateXmlOption, so any override of that method applies here.
            setIntermediateXmlOption("GroupingColumns", sb.toString());
        }
    }
    
    protected String filterColumnName(String columnName) {
        // Trim excess white space
        columnName = columnName.trim();
        // For example, " a!b " becomes "a_b".
        columnName = columnName.replace('!', '_');
        return columnName;
    }
    
    protected int[] retrieveAndParseGroupingColumns()
    throws NumberFormatException {
        String grouping = getIntermediateXmlOption("GroupingColumns");
        if (grouping == null || grouping.length() == 0) {
            return null;
        }
        else {
            // StringTokenizer skips empty tokens, so "1::3" parses to {1, 3}; a non-numeric token
            // throws NumberFormatException.
            StringTokenizer tokenizer = new StringTokenizer(grouping, ":");
            int[] columns = new int[tokenizer.countTokens()];
            int row = 0;
            while (tokenizer.hasMoreTokens()) {
                columns[row] = Integer.parseInt(tokenizer.nextToken());
                row++;
            }
            return columns;
        }
    }
    
/* implementation of the QueryField interface */    
    static class MetadataField extends SharedObj implements QueryField { 
        private final int m_group;
        private final int m_type;
        private final String m_fieldName;
        private final String m_strQualifiedName;
        private final int m_iSQLType;
        
        /**
         * The argument order puts the qualified name first, then the plain name; read() passes
         * them in that order.
         */
        MetadataField(String qualifiedName, String fieldName, int type, int group, int iSQLType) {
            m_strQualifiedName = qualifiedName;
            m_fieldName = fieldName;
            m_type = type;
            m_group = group;
            m_iSQLType = iSQLType;
        }

        public int getGroup() {
            return m_group;
        }

        public int getType() {
            return m_type;
        }

        public String getName() {
            return m_fieldName;
        }

        public String getQualifiedName() {
          return m_strQualifiedName;
        }

        public int getSQLType() {
          return m_iSQLType;
        }
        
        /**
         * Shared copying is refused, so these read-only fields cannot be copied through the
         * shared-copy path.
         */
        public Mutable sharedNewInstance( CopyInfo info) {
            throw new UnsupportedOperationException();
        }

        public void sharedCopy(Const src, CopyInfo copy) {
            throw new UnsupportedOperationException();
        }
    };
    
    /** implementation of the QueryGroup interface */    
    static class MetadataGroup extends SharedObj implements QueryGroup {        
        private final int m_colIndex;
        private final String m_groupName;
        
        MetadataGroup(String groupName, int colIndex) {
            m_groupName = groupName;
            m_colIndex = colIndex;
        }

        /**
         * Returns the column index read alongside the group name.
         */
        public int getFieldIndex() {
            return m_colIndex;
        }

        public String getName() {
            return m_groupName;
        }
        /**
         * As in MetadataField, shared copying is refused.
         */
        public Mutable sharedNewInstance( CopyInfo info) {
            throw new UnsupportedOperationException();
        }

        public void sharedCopy(Const src, CopyInfo copy) {
            throw new UnsupportedOperationException();
        }
    };    
}
