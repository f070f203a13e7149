/*
 * Holds the editable model of a JDBC query and turns it into a SELECT statement. The model is made
 * of the loaded schemas and tables, the selected fields with their filters, the relationships
 * between columns, and the sorts. Schema and table lists load lazily through a ConnectionInfo that
 * is built on first use from the JdbcQuery and closed whenever the query is replaced or refresh
 * runs. Most lookups go through the current schema when one is selected, and through a flat
 * all-tables list otherwise, so their results depend on which of the two is set. refresh and
 * update check the model against the live database and prune fields, relationships and sorts that
 * no longer resolve. read and write persist the model as counts and records in a fixed order, and
 * generateSQL chooses a generator by database flavour that assembles the clauses from the shared
 * arrays.
 */
package com.f1j.data.jdbc;

import com.f1j.data.query.DatabaseQueryTable;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.ParameterInfo;
import com.f1j.data.query.SortingModel;
import com.f1j.data.query.SortingModelImpl;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoImpl;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;
import com.f1j.util.StringParser;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Extends SharedObj so the copy framework can duplicate it through sharedNewInstance and
 * sharedCopy. Every model collection is an Array that stays null until something is added, and
 * each count getter treats null as zero.
 */
public class QueryState extends SharedObj
{
    public static final int kNoState = -1;

    /**
     * JDBC escape-syntax prefixes for date, time and timestamp literals. getConditionString only
     * tests for SQL_ESCAPE_START to decide whether a value is already escaped and must not be
     * parsed again.
     */
    static public final String SQL_ESCAPE_DATE = "{d";
    static public final String SQL_ESCAPE_TIME = "{t";
    static public final String SQL_ESCAPE_TIMESTAMP = "{ts";
    static public final String SQL_ESCAPE_START = "{";
    static public final String SQL_ESCAPE_END = "}";

    /**
     * Bit flags packed into the first int that write emits and read decodes. The use-valid-state
     * bit tells read that the valid-state bit carries meaning, and write always sets it.
     */
    private static final int s_iShowTotalsMask = 1;
    private static final int s_iHasBeenEditedMask = 2;
    private static final int s_iUseValidStateInfoMask = 4;
    private static final int s_iValidStateInfoMask = 8;

    /**
     * Created lazily by getDBInfo and cleared by closeDBInfo. Every identifier-splitting helper
     * goes through it, so even plain name lookups may create it.
     */
    private ConnectionInfo m_dbInfo;
    /**
     * Replaced by a fresh list on each generateSQL call that is not schema-only, then filled with
     * one ParameterInfo per parameter found in filter comparisons. It stays null until the first
     * such call.
     */
    private List m_listParams;
    private String m_strExpPrefix = "expr";    
        
    /**
     * Fields, relationships and sorts keep insertion order, which is the order used in generated
     * SQL and in write. Each removal path sets the array back to null once it is empty, rather
     * than leaving it empty.
     */
    private Array m_arrFields;
    private Array m_arrRelationships;
    private Array m_arrSorts;
    /**
     * m_arrSchemas holds every catalog and schema pair found on refresh. m_arrAllTables is the
     * flat table list used when no schema is current or when no schemas exist.
     */
    private Array m_arrSchemas;
    private Array m_arrAllTables;
    
    /**
     * When non-null, indexed table access, table counts and name lookups use only this schema's
     * tables; when null they use m_arrAllTables.
     */
    private Schema m_currentSchema;

    private boolean m_bHasBeenEdited;
    private boolean m_bShowTotals; 
    private String m_label;

    /**
     * The owning query, which supplies the book, the locale group, the SQL generation flags and
     * the grouping settings. A new ConnectionInfo is built from it.
     */
    private JdbcQuery m_qry;
    
    /**
     * Goes through setQuery, which also closes any connection info; a newly built object has none
     * yet.
     */
    public QueryState(JdbcQuery qry)
    {
        setQuery(qry);
    }

    /**
     * Used by sharedNewInstance. The fields are filled in afterwards by sharedCopy, not here.
     */
    protected QueryState(QueryState obj, CopyInfo ci)
    {
        super(obj, ci);
    }

    public JdbcQuery getQuery()
    {
        return m_qry;
    }

    /**
     * Closing the connection info makes the next getDBInfo build one from the new query, so later
     * metadata and name parsing use the new query rather than the old one.
     */
    public void setQuery(JdbcQuery qry)    
    {
        m_qry = qry;
        
        closeDBInfo();
    }
    
    public BookImpl getBook()
    {
        return m_qry.getBook();
    }

    /**
     * Resolves a column among tables already loaded. With a schema part, only the named table in
     * that schema is searched. With neither schema nor table, the first table in the current view
     * that has the column wins. Otherwise the table is found by name in the current view. A failed
     * step at any level returns null.
     */
    private Column getLoadedColumn(String sCat, String sSchema, String sTab, String sCol)
    {
        if (sSchema != null)
        {
            Schema schema = getSchema(sCat, sSchema);
            if (schema != null)
            {
                Table t = (Table)schema.getChild(sTab, false);
                if (t != null)
                    return t.getLoadedColumn(sCol);
            }
            return null;
        }
        else if (sTab == null)
        {
            // Tables are scanned in index order, so when several tables share a column name the
            // lowest-index table supplies the result.
            int nSize = getTableCount();
            for (int i = 0; i < nSize; i++)
            {
                Column c = getTable(i).getLoadedColumn(sCol);
                if (c != null)
                    return c;
            }
            return null;
        }
        else
        {
            Table t = getTable(sTab);
            return (t == null)?null:t.getLoadedColumn(sCol);
        }
    }

    /**
     * Splits the qualified name into catalog, schema, table and column with the connection's
     * identifier parser, so this call may create the connection info.
     */
    public Column getLoadedColumn(String sCol)
    {
        return getLoadedColumn(getCatalogName(sCol), getSchemaName(sCol), getTableName(sCol), getColumnName(sCol));
    }

    public Column getLoadedColumn(Identifier id)
    {
        return getLoadedColumn(id.getCatalog(), id.getSchema(), id.getTable(), id.getColumn());
    }

    public Column getColumn(Identifier id)
    {
        return getColumn(id.getCatalog(), id.getSchema(), id.getTable(), id.getColumn());
    }
        
    /**
     * Null or empty names return null before the identifier parser, and therefore the connection
     * info, is touched.
     */
    public Column getColumn(String sCol)
    {
        if (sCol == null || sCol.length() == 0)
            return null;
        return getColumn(getCatalogName(sCol), getSchemaName(sCol), getTableName(sCol), getColumnName(sCol));
    }
        
    /**
     * A Table argument is handled by the table itself. For null, the result is the normalized
     * column names of every shown table in table order; schemas are loaded first if they were
     * never loaded.
     */
    public String[] getColumnNames(Table t)
    {
        if (t instanceof Table)
            return t.getColumnNames(true);

        if (m_arrSchemas == null)
            refresh();
            
        Table[] aTables = getShownTables();
        
        StringArray columnNames = new StringArray();
        
        for (int i = 0; i < aTables.length; ++i)
        {
            Table cur = aTables[i];
            int cCols = cur.getColumnCount();
            for (int j = 0; j < cCols; ++j)
                columnNames.add(cur.getColumn(j).getIdentifier().toNormalizedColumn(this, false));
        }
        return columnNames.getArray();
    }

    /**
     * Creates the field array on first use. A positive pos overwrites the slot at that index. Zero
     * or a negative pos appends; normalizeSortingAndGroupingFields passes -1 to append.
     */
    public void setField(QueryField fld, int pos)
    {
        if (m_arrFields == null)
            m_arrFields = new Array((queryFieldClass == null)?(queryFieldClass = loadClass("com.f1j.data.jdbc.QueryField")):queryFieldClass);
            
        if (pos > 0)
            m_arrFields.setObject(pos, fld);
        else
            m_arrFields.add(fld);
    }    
    
    public QueryField getField(int iField)
    {
        return (QueryField)m_arrFields.getObject(iField);
    }
    
    public boolean isEmptyQuery()
    {
        return getFieldsCount() == 0;
    }
    
    /**
     * iField counts shown fields only. With fields A shown, B hidden and C shown, index 1 skips A,
     * ignores B and returns C. When fewer shown fields exist than requested, the result is null.
     */
    public QueryField getShownField(int iField)
    {
        int nSize = getFieldsCount();
        for (int i = 0; i < nSize; i++)
        {
            QueryField fld = (QueryField)m_arrFields.getObject(i);
            if (fld.isShown())
                if (iField-- == 0)
                    return fld;
        }
        return null;
    }    
    
    public int getFieldsCount()
    {
        return m_arrFields == null?0:m_arrFields.getSize();
    }
    
    /**
     * Sums filters over all fields, hidden ones included, so a non-zero result means makeWhere
     * will emit filter text.
     */
    public int getFilterCount()
    {
        int nFilters= 0;
        int nSize = getFieldsCount();
        for (int i = 0; i < nSize; i++)
        {   
            QueryField fld = getField(i);
            nFilters+= fld.getFilterCount();
        }
        return nFilters;
    }    
    
    /**
     * Returns the one-based position among shown fields for each grouped sort, in sort order, or
     * null when no sort is grouped. With shown fields X, Y and Z and grouped sorts on Z then X,
     * the result is {3, 1}. A grouped sort whose field is hidden or missing yields 0, because
     * findField returns -1 and one is added.
     */
    public int[] getGroupingPositions()
    {
        int nSize = getSortCount();
        int[] iSort = new int[nSize];
        
        int cGroups = 0;
        for (int i = 0; i < nSize; i++)
        {
            QuerySort sort = getSort(i);
            if (sort.isGrouped())
                iSort[cGroups++] = findField(sort.getField(), true) + 1;
        }        
        
        int[] iGroupSort = null;
        
        if (cGroups <= 0)
            iGroupSort = null;
        else
        {
            // The scratch array was sized for every sort, so it is trimmed to the number of
            // grouped sorts actually found.
            iGroupSort = new int[cGroups];
            System.arraycopy(iSort, 0, iGroupSort, 0, cGroups);
        }
        
        return iGroupSort;
    }
    
    /**
     * Runs parallel to getGroupingPositions: it returns the sort names of the grouped sorts in the
     * same order, or null when there are none.
     */
    public String[] getGroupingKeys()
    {
        int nSize = getSortCount();
        String[] sSort = new String[nSize];
        
        int cGroups = 0;
        for (int i = 0; i < nSize; i++)
        {
            QuerySort sort = getSort(i);
            if (sort.isGrouped())
                sSort[cGroups++] = sort.getSortName();
        }
        
        String[] sGroupSort;
        if (cGroups <= 0)
            sGroupSort = null;
        else        
        {
            sGroupSort = new String[cGroups];
            System.arraycopy(sSort, 0, sGroupSort, 0, cGroups);
        }    
        
        return sGroupSort;
    }

    /**
     * Pushes the grouping state into the query. With no grouped sorts, grouping is disabled and an
     * empty column array is passed rather than null; otherwise the positions are passed unchanged.
     */
    public void setGrouping() 
        throws Throwable
    {
        int[] iGroupCols = getGroupingPositions();

        if (iGroupCols == null)
        {
            m_qry.setIntermediateXmlOption("EnableGrouping", "false");
            m_qry.setGroupingColumns(new int[0]);
        }
        else        
        {
            m_qry.setIntermediateXmlOption("EnableGrouping", "true");
            m_qry.setGroupingColumns(iGroupCols);
        }            
    }

    public void setHasBeenEdited(boolean bHasBeenEdited)
    {
        m_bHasBeenEdited = bHasBeenEdited;
    }

    /**
     * Highest filter level used by any field, or -1 when there are no fields. makeWhere loops from
     * level 0 up to this value, so -1 means no level pass runs.
     */
    private int getMaxFilterLevel()
    {
        int iLevel = -1;
        int nSize = getFieldsCount();
        for (int i = 0; i < nSize; i++)
           iLevel = Math.max(iLevel, getField(i).getMaxFilterLevel());
        return iLevel;
    }
        
    public void setParameterLabel(String label)
    {
        m_label = label;
    }    

    public void setExpressionPrefix(String value)
    {
        m_strExpPrefix = value;
    } 

    String getExpressionPrefix()
    {
        return m_strExpPrefix;
    }
        
    /**
     * Returns the list built by the last full generateSQL call, or null if none has run. The
     * caller gets the live list reference.
     */
    public List getParameters()
    {
        return m_listParams;
    }

    /**
     * Compares table names only, in either direction, so catalog and schema parts play no role in
     * the match.
     */
    private boolean isRelated(String sTab1, String sTab2)
    {
        int nSize = getRelationshipCount();
        for (int i=0; i < nSize; i++)
        {
            Relationship rel = getRelationship(i);

            String tab1 = rel.getLeftColumn().getTable();
            String tab2 = rel.getRightColumn().getTable();

            if (tab1.equals(sTab1) && tab2.equals(sTab2) || tab1.equals(sTab2) && tab2.equals(sTab1))
                return true;
        }
        return false;
    } 

    /**
     * Callers must check getRelationshipCount first, because the array is null whenever there are
     * no relationships.
     */
    public Relationship getRelationship(int iIndex)
    {
        return (Relationship)m_arrRelationships.getObject(iIndex);
    }    
    
    public int getRelationshipCount()
    {
        return m_arrRelationships == null?0:m_arrRelationships.getSize();
    }
    
    public void setShowTotals(boolean bTotal)
    {
        m_bShowTotals = bTotal;
    }
    public boolean getShowTotals()
    {
        return m_bShowTotals;
    }    
    
    /**
     * Same precondition as getRelationship: the sort array is null when there are no sorts.
     */
    public QuerySort getSort(int iSort)
    {
        return (QuerySort)m_arrSorts.getObject(iSort);
    }    
    public int getSortCount()
    {
        return m_arrSorts == null?0:m_arrSorts.getSize();
    }
    
    /**
     * Counts only sorts whose isSorting is true. getSortingModel uses this count to decide whether
     * any sorting model is needed.
     */
    public int getActualSortCount()
    {
        int cFields = 0;
        int nSize = getSortCount();
        for (int i = 0; i < nSize; i++)
        {
            QuerySort sort = getSort(i);

            if (sort.isSorting())
                cFields++;
        }        
        
        return cFields;
    }    
    
	/**
	 * With a current schema, indexes into that schema's tables; otherwise the flat list is loaded
	 * on demand. The index space therefore changes whenever setSchema changes the current schema.
	 */
	public Table getTable(int iIndex)
	{
	    if (m_currentSchema != null)
	        return m_currentSchema.getTable(iIndex);
	    else
	    {
		    if (m_arrAllTables == null)
		        loadAllTables();
		    return (Table)m_arrAllTables.getObject(iIndex);
	    }	        
	}
	
	public Schema getCurrentSchema()
	{
	    return m_currentSchema;
	}
	
	/**
	 * A full refresh runs only when neither schemas nor the flat list was ever loaded. When only
	 * the flat list exists, 0 is returned without refreshing.
	 */
	public int getSchemaCount()
	{
        if (m_arrSchemas == null && m_arrAllTables == null)
            refresh();

	    return m_arrSchemas == null?0:m_arrSchemas.getSize();
	}
	
	/**
	 * Refreshes if schemas were never loaded, and returns null when the array is still missing
	 * afterwards, for example after a refresh whose SQL error was swallowed.
	 */
	public Schema getSchemaAt(int iIndex)
	{
         if (m_arrSchemas == null)
            refresh();
        
         return m_arrSchemas==null?null:(Schema)m_arrSchemas.getObject(iIndex);
	}
	
	/**
	 * With a catalog given, returns the first schema in that catalog. With no catalog or no match,
	 * it falls back to the first schema overall, and returns null when there are none.
	 */
	private Schema getFirstSchema(String sCat)
	{
        if (m_arrSchemas == null)
            refresh();
	    
	    int nSchemas = (m_arrSchemas == null)?0:m_arrSchemas.getSize();
	    
	    if (StringHelpers.isNotNullOrEmpty(sCat))		// search only for matching catalog schemas
	    {
    		for (int i=0; i<nSchemas; i++)
    		{
        		Schema schema = (Schema)m_arrSchemas.getObjectFast(i);
        		if (StringHelpers.equals(schema.getCatalog(), sCat, false, true, true))
        			return schema;
    		}
	    }
	    
	    return (nSchemas>0)?getSchemaAt(0):null;
	}
	
	/**
	 * An exact catalog-and-name match wins. When no catalog is given and the current schema has
	 * the requested name, the current schema's catalog is filled in. Example: schemas [(C1,S),
	 * (C2,S)], no catalog, current schema (C2,S): sCat becomes C2, index 0 is skipped and index 1
	 * is returned. With false for bRefreshIfNeeded, a never-loaded list just yields -1.
	 */
	private int getSchemaIndex(String sCat, String sSch, boolean bRefreshIfNeeded)
	{
	    if (m_arrSchemas == null && bRefreshIfNeeded)
            refresh();
	    
	    if (StringHelpers.isNullOrEmpty(sCat) && m_currentSchema != null && m_currentSchema.getName().equals(sSch))
		    sCat = m_currentSchema.getCatalog();
		
	    if (m_arrSchemas != null)
	    {	
    	    int nSize = m_arrSchemas.getSize();
    	    int nSchema = -1;
    	    
    	    for (int i = 0; i < nSize; i++)
        	{
        	    Schema schema = (Schema)m_arrSchemas.getObjectFast(i);
        	    
        	    if (StringHelpers.equals(schema.getName(), sSch, false, true, true))
        	    {
        	    	if (StringHelpers.equals(schema.getCatalog(), sCat, false, true, true))
        	    		return i;
        	    	
        	    	if (nSchema==-1 && StringHelpers.isNullOrEmpty(sCat))	// no catalog given: first schema with that name
        	    		nSchema = i;
        	    }
        	}
		    
    	    return nSchema;
	    }
	    
	    return -1;
	}
	
	/**
	 * Returns null for an unknown pair; otherwise it uses the same matching rules as
	 * getSchemaIndex and may trigger a refresh.
	 */
	public Schema getSchema(String sCat, String sSch)
	{
	    int nSchema = getSchemaIndex(sCat, sSch, true);
	    return (nSchema == -1)?null:(Schema)m_arrSchemas.getObject(nSchema);
	}
	
	/**
	 * Rebuilds the flat table list in place. When schemas exist, each schema's current tables are
	 * concatenated in schema order. Otherwise the connection is asked for database tables, and
	 * each one is wrapped as a Table without a schema. SQL errors are swallowed, which leaves
	 * whatever was added before the failure.
	 */
	private void loadAllTables()
	{
        try
        {
            if (m_arrAllTables != null)
                m_arrAllTables.clear();
            else    
                m_arrAllTables = new Array((tableClass == null)?(tableClass = loadClass("com.f1j.data.jdbc.Table")):tableClass);

            // The array is already non-null at this point, so getSchemaCount cannot trigger a
            // refresh here; schemas are used only if they were loaded earlier.
            int iSchemaCount = getSchemaCount();
            if (iSchemaCount > 0)
            {
                for (int i = 0; i < iSchemaCount; i ++)
                {
                    Schema schema = getSchemaAt(i);
                    int tableCount = schema.getTableCount();
                    for (int j = 0; j < tableCount; j ++)
                    {
                        Table tab = schema.getTable(j);
        	            m_arrAllTables.add(tab);
                    }
                }
            }
            else
            {
                DatabaseQueryTable[] aTables = getDBInfo().getDatabaseTables(null, null, new int[]{0, 1});  
                
                if(aTables != null)
                {                    
                    for (int i = 0; i < aTables.length; ++i)
                    {
                        DatabaseQueryTable dqt = aTables[i];
                        m_arrAllTables.add(new Table(this, dqt.getName(), null, dqt.getType()));
                    }
                }
            }
        }
        catch (SQLException e) { }
    }

    /**
     * Exact name match within the current view: the current schema when one is set, the flat list
     * otherwise.
     */
    public Table getTable(String sTab)
    {
        int iTab = findTable(sTab);
        return iTab < 0?null:getTable(iTab);
    }
        
    /**
     * With a schema part, the table is looked up inside that schema, so the named schema must
     * exist; without one, the lookup goes by table name in the current view.
     */
    public Table getTable(Identifier id)
    {
        String sSchema = id.getSchema();
        
        if (StringHelpers.isNullOrEmpty(sSchema))
        	return getTable(id.getTable());
        else
        	return getSchema(id.getCatalog(), sSchema).getTable(id.getTable());
    }
    
	/**
	 * Loads nothing. With no current schema and no flat list yet it returns 0, so loops bounded by
	 * it see an empty model until loadAllTables or refresh has run.
	 */
	public int getTableCount()
	{
	    if (m_currentSchema != null)
	        return m_currentSchema.getTableCount();
	    else
	        return m_arrAllTables==null?0:m_arrAllTables.getSize();
	}
	
	/**
	 * Sums each schema's loaded-table count; a model without schemas counts the whole flat list
	 * instead.
	 */
	public int getLoadedTableCount()
	{
		int tableCount = 0;
	    int schemaCount = getSchemaCount();
	    if (schemaCount != 0)
	    {
	        for (int i = 0; i < schemaCount; i ++)
	            tableCount += getSchemaAt(i).getLoadedCount();
	    }
	    else
	        tableCount = m_arrAllTables==null?0:m_arrAllTables.getSize();
	    
		return tableCount;
	}
	
	/**
	 * Takes the first getLoadedCount tables of each schema by index, so loaded tables must occupy
	 * the leading positions of each schema.
	 */
	public Table[] getLoadedTables()
	{
        Table[] tabs;
        
        tabs = new Table[getLoadedTableCount()];
        
        if (tabs.length > 0)
        {
	        int iSchemaCount = getSchemaCount();
	        if (iSchemaCount == 0)
	        {
	            // Without schemas the whole flat list is copied; the array length matches because
	            // getLoadedTableCount counted that same list.
	            for (int j = 0; j < m_arrAllTables.getSize(); j ++)
                    tabs[j] = (Table)m_arrAllTables.getObjectFast(j);
            }
	        else
	        {
	            int iCur = 0;
	            for (int i = 0; i < iSchemaCount; i++)
	            {
	                Schema schema = getSchemaAt(i);
	                
                    int tableCount = schema.getLoadedCount();
                    for (int j = 0; j < tableCount; j ++)
                        tabs[iCur++] = schema.getTable(j);
	            }
	        }
	    }
		
		return tabs;
	}
	
	/**
	 * Counts shown tables among the loaded ones; getShownTables uses this count to size its
	 * result.
	 */
	public int getShownTableCount()
	{
	    int cShown = 0;
	    Table[] aTables = getLoadedTables();
	    for (int i = 0; i < aTables.length; i++)
	    {
	        if (aTables[i].isShown())
	            cShown++;
	    }
	    
	    return cShown;
	}
	
	/**
	 * Works in two passes over getLoadedTables. The shown state must stay unchanged between the
	 * passes for the array size to match the tables copied into it.
	 */
	public Table[] getShownTables()
	{
        Table[] aShown = new Table[getShownTableCount()];
        Table[] aLoaded = getLoadedTables();
        int cCur = 0;
        for (int i = 0; i < aLoaded.length; i++)
        {
            if (aLoaded[i].isShown())
                aShown[cCur++] = aLoaded[i];
        }
        
        return aShown;
	}
	
	/**
	 * Passes no catalog or schema, so the other overload substitutes the current schema when one
	 * is selected.
	 */
	public Vector getTables(boolean bIncludeTables, boolean bIncludeViews, boolean bIncludeSysTable, boolean bShownOnly)
	{
	    return getTables(null, null, bIncludeTables, bIncludeViews, bIncludeSysTable, bShownOnly);
	}
	
	/**
	 * With no schema, returns the whole flat list and loads it if needed, even when a schema is
	 * current. With a schema, returns that schema's tables. An unknown schema, or a flat list that
	 * cannot be created, gives an empty array.
	 */
	public Table[] getTables(String sCat, String sSchema)
	{
	    Table[] aTables = new Table[0];
	    
	    if (sSchema == null)
	    {
	        if (m_arrAllTables == null)
	            loadAllTables();
            if (m_arrAllTables != null)
            {
                aTables = new Table[m_arrAllTables.getSize()];
                for (int i = 0; i < aTables.length; i++)
                    aTables[i] = (Table)m_arrAllTables.getObjectFast(i);
            }
            else
	            return aTables;
	    }
        else
        {
            Schema schema = getSchema(sCat,sSchema);
            if (schema != null)
            {
                aTables = new Table[schema.getTableCount()];
                for (int i = 0; i < aTables.length; i++)
                    aTables[i] = schema.getTable(i);
            }
            else
                return aTables;
        }

	    return aTables;
	}
	
	/**
	 * A null schema is replaced by the current schema, so the flat list is used only when nothing
	 * is selected. The result keeps table order and holds only tables that pass the schema check,
	 * the type flags and, if requested, the shown state.
	 */
	public Vector getTables(String sCat, String sSchema, boolean bIncludeTables, boolean bIncludeViews, boolean bIncludeSysTable, boolean bShownOnly)
	{
        if (sSchema == null && m_currentSchema != null)    // use selected schema
        {
            sSchema = m_currentSchema.getName();
            sCat = m_currentSchema.getCatalog();
        }

	    Vector vtTables = new Vector();
	    
	    Table[] aTables = getTables(sCat, sSchema);
	    
	    for (int i = 0; i < aTables.length; i++)
	    {
	        Table table = aTables[i];
	        // Drops entries whose own schema differs from the requested name, which matters when
	        // the flat list, which can span schemas, was returned.
	        if(sSchema != null && !sSchema.equals(table.getSchema()))
	            continue;
	        
	        // table type: 0 = table, 1 = view, 2 = system table
	        if((bIncludeTables && table.getType() == Table.kTable) ||
	            (bIncludeViews && table.getType() == Table.kView) ||
	            (bIncludeSysTable && table.getType() == Table.kSystemTable))
	        {
		        if (bShownOnly)
		        {
		        	if (table.isShown())
		        		vtTables.add(table);
		        }
	            else
	            	vtTables.add(table);
	        }
	    }
	    
	    return vtTables;
	}

	/**
	 * Returns true as soon as any field is not a plain column with group aggregation and no alias,
	 * or selects all columns. It also returns true when some table used by the fields has no
	 * relationship to any other of them. Example: tables A, B and C with only an A–B relationship
	 * give true, because C has no partner. The check is per table, so A–B plus C–D over four
	 * tables gives false. With no fields, the result is false.
	 */
	public boolean isTooComplexForWizard()
	{	    
	    StringArray tablesInExpr = new StringArray();
	    // Duplicates are refused, so each table used by the fields is listed once and the pairwise
	    // loop compares distinct tables.
	    tablesInExpr.setAllowDuplicates(false);
	    
	    int nSize = getFieldsCount();
	    for (int i=0; i < nSize; i++)
	    {
	        QueryField field = getField(i);
	        if(field.getType() != QueryField.kColumn || field.getAlias() != null || field.getAggregateType() != QueryField.kAggGroup)
	            return true;
	            
	        Identifier fieldId = field.getIdentifier();
	        if (fieldId.isAllColumns())
	        	return true;
	        
	        tablesInExpr.add(fieldId.getTable());
	    }
	    
	    int tableCount = tablesInExpr.getSize();
	    if (tableCount == 1)
	    	return false;				// no more checking needed
	    
	    for (int i=0; i < tableCount; i++)
	    {
	    	String table1 = tablesInExpr.getString(i);
	    	boolean foundConnection = false;
	    	
	    	for (int j=0; j < tableCount; j++)
	    	{
	    		if (i != j)
	    		{
	    			String tableName = tablesInExpr.getString(j);
	    			if (isRelated(table1, tableName))
	    				foundConnection = true;
				}
	    	}

	    	if (!foundConnection)
	    		return true;		// stop immediately since fields not all related
	    }
	    return false;
	}

	/**
	 * Builds the alias from the source table and registers it next to the source. Tables without a
	 * parent go into the flat list, which is loaded first so the array exists; other tables become
	 * a child of the source's parent.
	 */
	public Table addAliasTable(Table table, String sAlias)
	{
	    Table aliasTable = new Table(table, sAlias);

	    if (table.getParent() == null) 
	    {
		    if (m_arrAllTables == null)
	            loadAllTables();                                                
	        m_arrAllTables.add(aliasTable);
	    }
	    else
	    {
	        table.getParent().addChild(aliasTable);
	    }
	    return aliasTable;
	}

	/**
	 * The filter lives only on the field. QueryState keeps no filter list of its own, which is why
	 * getFilterCount and makeWhere walk the fields.
	 */
	public QueryFilter addFilter(QueryField fld, int iTypeOf, String sVal, int flags, short logicOp)
	{
	    QueryFilter qf = new QueryFilter(iTypeOf, sVal, flags, logicOp);
	    fld.addFilter(qf);
	    return qf;
	}
	
    /**
     * Both names are resolved to columns first, so both must name columns known in the current
     * view.
     */
    public Relationship addRelationship(int iType, String sCol1, String sCol2, int iOp)
	{
	    return addRelationship(iType, getColumn(sCol1), getColumn(sCol2), iOp);
	}
	
    public Relationship addRelationship(int iType, Identifier id1, Identifier id2, int iOp)
    {
        return addRelationship(iType, getColumn(id1), getColumn(id2), iOp);
    }    
	
	
	/**
	 * Appends the sort and also stamps the sort type and the group flag on the field itself, so
	 * the field and the sort agree. The index is handed to QuerySort, but the array position is
	 * always the end.
	 */
	public QuerySort addSort(QueryField fld, int index, ESortType sortType, boolean bGroup)
	{
        if (m_arrSorts == null)
            m_arrSorts = new Array((querySortClass == null)?(querySortClass = loadClass("com.f1j.data.jdbc.QuerySort")):querySortClass);

        QuerySort newSort = new QuerySort(this, fld, index, sortType, bGroup);
        fld.setSortType(sortType);
		fld.setGroup(bGroup);

        m_arrSorts.add(newSort);
        return newSort;
	}     
	
	public QuerySort addSort(QueryField fld, int index, ESortType sortType)
	{
	    return addSort(fld, index, sortType, false);
	}
	
    /**
     * Creates an empty shell through the copy constructor; sharedCopy then fills it in.
     */
    public Mutable sharedNewInstance(CopyInfo ci)
    {
        return new QueryState(this, ci);
    }

    /**
     * Copies flags and label, then clones each model array and maps the current schema and the
     * query through the copy info. The connection info, the parameter list and the expression
     * prefix are not assigned here. The copy therefore builds its own connection info on first
     * use, and keeps the default prefix.
     */
    public void sharedCopy(Const obj, CopyInfo ci)
    {
        QueryState o = (QueryState)obj;
        m_bShowTotals = o.m_bShowTotals;
        m_bHasBeenEdited = o.m_bHasBeenEdited;
        m_bHasBeenEdited = o.m_bHasBeenEdited;
        m_label = o.m_label;
       
        m_arrAllTables = Helpers.clone(o.m_arrAllTables, ci);
		m_arrSchemas = Helpers.clone(o.m_arrSchemas, ci);
        m_currentSchema = (Schema)Helpers.getDstCopy(o.m_currentSchema, ci);
        m_arrRelationships = Helpers.clone(o.m_arrRelationships, ci);
        m_arrFields = Helpers.clone(o.m_arrFields, ci);
        m_arrSorts = Helpers.clone(o.m_arrSorts, ci);
        
        super.sharedCopy(obj, ci);
        m_qry = (JdbcQuery)Helpers.getDstCopy(o.m_qry, ci);
    }  
    

	/**
	 * Returns the first field, in field order, whose column name (the display form when
	 * bDisplayOnly) or name equals sCol; sCol must not be null. getUniqueAlias relies on this to
	 * detect aliases that are already taken.
	 */
	public QueryField findField(String sCol, boolean bDisplayOnly)
	{
	    int nSize = getFieldsCount();
	    for (int i=0; i < nSize; i++)
	    {
	        QueryField field = getField(i);
	        if(sCol.equals(field.getColumnName(bDisplayOnly)) || sCol.equals(field.getName()))
	            return field;
	    }
	    return null;
	}    
	
    /**
     * Matches by Identifier equality, returning the first field in field order, or null.
     */
    public QueryField findField(Identifier id)
    {
        int nSize = getFieldsCount();
        for (int i = 0; i < nSize; i++)
        {
            QueryField field = getField(i);
            if (field.getIdentifier().equals(id))
                return field;
        }
        return null;
    }	

	// add relationship between this table and other tables shown in query
    // based on column data types and name, find likely candidate for relationship
	public boolean guessRelationship(Table table)
	{
        // Every other shown table is compared column by column with the given table, by name. Each
        // same-typed pair where either side is unique is linked with type and operator 0, and "*"
        // columns are skipped. addRelationship reuses a relationship that already links a pair, so
        // the count includes updated ones as well as new ones. Example: a unique ID in one table
        // and a same-typed ID in the other give one relationship and a result of true.
        int cRelationships = 0;
	    Identifier tableId = table.getIdentifier();

	    Table[] aShown = getShownTables();
	    
	    for (int i = 0; i < aShown.length; i++)
	    {
	        Table cur = aShown[i];
	        if (!cur.getIdentifier().equals(tableId))
	        {
	            int cColumns = cur.getColumnCount();
                for (int j = 0; j < cColumns; ++j)
	            {
                    // The given table is searched by the other table's column name, so only
                    // columns whose names are exactly equal are candidates.
                    Column toCol = table.getColumn(cur.getColumn(j).getName());
	                if (toCol != null && !toCol.getName().equals("*"))
					{
	                    Column fromCol = cur.getColumn(j);
	                        
	                    if (fromCol.getType() == toCol.getType())	// same type and at least one unique column
						{
	                        if (fromCol.isUnique() || toCol.isUnique())
	                        {
	                            addRelationship(0, fromCol.getAbsoluteName(), toCol.getAbsoluteName(), 0);
	                            cRelationships++;
	                        }
	                    }

	                }
	            }
	        }
	    }

	    return (cRelationships > 0);
	}
    
	// hide every table
	public void hideAllTables()
	{
	    // Hides only the tables in the current view and loads nothing, so it does nothing while no
	    // tables have been loaded.
	    int nSize = getTableCount();
	    for (int i = 0; i < nSize; i++)		
	    {
	        getTable(i).hide();
	    }
	}
	
	// split a qualified name into catalog, schema, table and column
    public Identifier makeJdbcIdentifier(String sString)
    {
        // Each of the four parts comes from the connection's identifier parser, so this call
        // needs, and may create, the connection info.
        return new Identifier(getCatalogName(sString), getSchemaName(sString), getTableName(sString), getColumnName(sString));
    }    

	/**
	 * These splitting helpers all delegate to the identifier parser of the connection info,
	 * creating it if needed; how a name splits is whatever that parser defines.
	 */
	public String getCatalogName(String sId)
	{
	    return getDBInfo().getIdentifierParser().getCatalogName(sId);
	}    
    
    public String getSchemaName(String sId)
    {
        return getDBInfo().getIdentifierParser().getSchemaName(sId);
    }
   
    public String getTableName(String sId)
    {
        return getDBInfo().getIdentifierParser().getTableName(sId);
    }
    
    public String getColumnName(String sId)
    {
        return getDBInfo().getIdentifierParser().getColumnName(sId);
    }    
    
    public String getNormalizedString(String sString)
    {
        return getDBInfo().getIdentifierParser().getNormalizedString(sString);
    }    
    
	/**
	 * Restores the model in the order write produced it. First come the flags, then either a
	 * schema block (count, active index, schemas) or a zero followed by a flat table block.
	 * Fields, relationships and sorts follow, each as a count and then its records. A zero count
	 * sets the array to null, which keeps the null-when-empty rule.
	 */
	public void read (int flags, BifBookReader ibr)
	        throws Exception
	{
	    setShowTotals((flags & s_iShowTotalsMask) != 0);
	    setHasBeenEdited((flags & s_iHasBeenEditedMask) != 0);
	    
	    // The valid-state bit is applied only when the use bit is set, so a stream without that
	    // bit leaves the query's setting untouched.
	    if ((flags & s_iUseValidStateInfoMask) != 0)
	        m_qry.setValidStateInfo((flags & s_iValidStateInfoMask) != 0);
	           
	    // tables    
	    int iNumTables = ibr.getInt();
	    
	    int iCurSchema = -1;

	    // In this branch the first count is the schema count, and each record is read as a whole
	    // Schema.
	    if (iNumTables > 0)                                      // tables are grouped by schema
	    {
	        iCurSchema = ibr.getInt();
	        m_arrSchemas = new Array((schemaClass == null)?(schemaClass = loadClass("com.f1j.data.jdbc.Schema")):schemaClass);
	        
    	    for (int i = 0; i < iNumTables; i++)
    	    {
    	        m_arrSchemas.add(new Schema(this, ibr));
    	    }

    	    // m_arrSchemas is already set, so getSchemaAt reads the restored list without
    	    // refreshing; an out-of-range index depends on Array.getObject.
    	    if(iCurSchema > -1)
    	    {
    	    	// get the Schema
    	    	m_currentSchema = getSchemaAt(iCurSchema);
    	    }
	    }
	    else
	    {
	        // no schemas: plain list of tables
	        m_arrSchemas = null;
	        m_currentSchema = null;

            // After the zero schema count, the next int is the table count of the flat list.
            iNumTables = ibr.getInt();
            if (iNumTables > 0)
            {
                m_arrAllTables = new Array((tableClass == null)?(tableClass = loadClass("com.f1j.data.jdbc.Table")):tableClass);
                for (int i = 0; i < iNumTables; i++)
                    m_arrAllTables.add(new Table(this, null, ibr));
            }
            else
                m_arrAllTables = null;
    	}	
    	
    	// fields
        int iNumFields = ibr.getInt();
        if(iNumFields > 0)
        {
            m_arrFields = new Array((queryFieldClass == null)?(queryFieldClass = loadClass("com.f1j.data.jdbc.QueryField")):queryFieldClass);
            for (int i = 0; i < iNumFields; i++)
				m_arrFields.add(new QueryField(this, ibr));
        }    
        else
            m_arrFields = null;
        
        // relationships
        int iNumRelationships = ibr.getInt();
        if (iNumRelationships > 0)
        {
            m_arrRelationships = new Array((relationshipClass == null)?(relationshipClass = loadClass("com.f1j.data.jdbc.Relationship")):relationshipClass);
            for (int i = 0; i < iNumRelationships; i++)
                m_arrRelationships.add(new Relationship(ibr, this));            
        }
        else
			m_arrRelationships = null;
        
        // sorts
        int iNumSorts = ibr.getInt();
        if (iNumSorts > 0)
        {
            m_arrSorts = new Array((querySortClass == null)?(querySortClass = loadClass("com.f1j.data.jdbc.QuerySort")):querySortClass);
            for (int i = 0; i < iNumSorts; i++)
                m_arrSorts.add(new QuerySort(ibr, this));
        }
        else
            m_arrSorts = null;
	}
	
	// The database schema may have changed since this query was constructed.
	// Reload schemas and tables, then drop fields, sorts and relationships
	// that no longer resolve.
    public void refresh()
    {
        // Schemas are rebuilt before tables, and relationships are pruned before each table
        // refreshes; update runs last. SQL errors are swallowed, leaving the model as far as it
        // got.
        try
        {
            // Closing first means every metadata call below goes through a newly built
            // ConnectionInfo.
            closeDBInfo();

            Array newSchemas = new Array((schemaClass == null)?(schemaClass = loadClass("com.f1j.data.jdbc.Schema")):schemaClass);
            
            // get lists of all catalogs and schemas
			String[] cats = getDBInfo().getDatabaseCatalogs();
			// A database that reports no catalogs is treated as one null catalog, so the schema
			// loop still runs once.
			if ((cats==null) || (cats.length==0))
			{
				cats = new String[1];
				cats[0] = null;					// add single catalog of null
			}
			
			for (int i=0; i<cats.length; i++)
			{
            	String[] schemas = getDBInfo().getDatabaseSchemas(cats[i]);
	            if (schemas != null)
	            {
    	            for (int j = 0; j < schemas.length; j++)
        	        {
            	        String sch = schemas[j];
            	        
	                    Schema newSchema;
                        // Existing Schema objects are reused by catalog and name, so object
                        // identity, including the current schema, survives the rebuild.
                        if (m_arrSchemas != null)
                        {
                            Schema oldSchema = getSchema(cats[i], sch);
                            newSchema = (oldSchema != null)?oldSchema:new Schema(this, cats[i], sch);
                        }
                        else
                            newSchema = new Schema(this, cats[i], sch);

						newSchemas.add(newSchema);
                    }
                }
            }
			// The old array is dropped only after the lookups above, which still needed it.
			removeAllSchemas();		// force delete of schemas

            // Replace the schemas with newly-loaded schemas, reusing old schemas
			m_arrSchemas = newSchemas;
            
            // false prevents another refresh from inside this one; the current schema survives
            // only if its catalog and name are still present.
            if (m_currentSchema != null)       // drop the current schema if it no longer exists
            {
	            int iSchema = getSchemaIndex(m_currentSchema.getCatalog(), m_currentSchema.getName(), false);
				m_currentSchema = (iSchema != -1)?m_currentSchema:null;
            }
            
            // Default selection order: the user's schema in the connection catalog, then the first
            // schema of that catalog, then the first schema overall.
            if (getSchemaCount() > 0 && m_currentSchema == null)		// no current schema yet
            {
                // select the user schema for this catalog
                setSchema(getCatalogName(), StringHelpers.toEmptyIfPossible(getUserName()));

				// could not find the user schema
				if (m_currentSchema == null)
				{
					// select first schema matching the current catalog
					m_currentSchema = getFirstSchema(getCatalogName());
				}
            }
            
        	// Only the selected schema's tables are refreshed; without a selection, the flat list
        	// is rebuilt instead.
        	if (m_currentSchema != null)						// load tables in schema
        		m_currentSchema.refreshChildren();
        	else
        		// No current schema - manage the schema-less ("All tables") case
            	m_arrAllTables = Schema.refreshTables(m_arrAllTables, null, this);

        	// Relationships are matched by table name against the tables just reloaded, so any
        	// that point at vanished tables are gone before each table refreshes.
        	refreshRelationships();						// check if relationships still exist for tables

            // getTableCount is re-read on each pass and sees the same view just loaded above.
            for (int i=0; i < getTableCount(); i++)
            {
                getTable(i).refresh();
            }

            // Prunes fields, relationships and sorts whose columns no longer resolve, then moves
            // sorted fields to the front.
            update();
        }    
        catch (SQLException e) { }
    }

    // Select a specific schema.  Refresh and update operations after
    // this call will be confined to the selected schema.
    public void setSchema(String sCat, String sSchema)
    {
        // A null schema selects the flat list and loads it if needed. A null catalog means the
        // connection catalog. An unknown pair leaves no current schema and does not load the flat
        // list here; getTable loads it on demand.
        if (sSchema == null)                        // set to 'No Current Schema'
        {
            m_currentSchema=null;                    // load all tables if not loaded yet
            if (m_arrAllTables == null)
                loadAllTables();
        }
        else
        {
        	// use the connection catalog if no catalog specified
        	m_currentSchema = getSchema((sCat==null)?getCatalogName():sCat, sSchema);

            if (m_currentSchema != null)
                m_currentSchema.loadChildren();
        }        
    }

    private void refreshRelationships()
    {
        // Walks backward so that deleting an entry does not shift the indexes still to be visited.
        // Matching is by table name within the current view.
        for (int i = getRelationshipCount() - 1; i >= 0; i--)
        {
            Relationship rel = getRelationship(i);
            
            String sTableLeft = rel.getLeftColumn().getTable();
            String sTableRight = rel.getRightColumn().getTable();
            
            if ((findTable(sTableLeft) == -1) || (findTable(sTableRight) == -1))
                removeRelationship(i);
        }    
    }
    
    /**
     * Removes the alias by name from the children of the getAliasTable table's parent and from the
     * flat list, taking only the first match in the flat list, then prunes relationships that
     * referred to it.
     */
    public void removeAliasTable(Table table)
    {
	    if(table.getAliasTable().getParent() != null)
	        table.getAliasTable().getParent().removeChild(table.getAliasTable().getParent().getChild(table.getName(), false));
	    
        if (m_arrAllTables != null)
        {
            for (int i = 0; i < m_arrAllTables.getSize(); i++)
            {
                if (table.getName().equals(((Table)m_arrAllTables.getObjectFast(i)).getName()))
                {
                    m_arrAllTables.delete(i, 1);
                    break;
                }
            }
        }

	    refreshRelationships();
	}
	
    /**
     * Setting the array to null keeps getFieldsCount at zero and lets setField recreate it later.
     */
    public void removeAllFields()
    {
        if (m_arrFields != null)
        {
            m_arrFields.clear();        
            m_arrFields = null;
        }    
    }
    
	private void removeAllSchemas()
	{
	    if (m_arrSchemas != null)
	    {    
    	    m_arrSchemas.clear();        
    	    m_arrSchemas = null;
    	}    
	}

    /**
     * Clears the filters on every field; the fields themselves stay.
     */
    public void removeAllFilters()
    {
        int nSize = getFieldsCount();
        for (int i = 0; i < nSize; i++)
        {
            getField(i).removeAllFilters();
        }    
    }

    private void removeAllRelationships()
    {
        if (m_arrRelationships != null)
        {
            m_arrRelationships.clear();        
            m_arrRelationships = null;
        }    
    }

    public void removeAllSorts()
    {
        if (m_arrSorts != null)
        {
            m_arrSorts.clear();        
            m_arrSorts = null;
        }
    }
    
    /**
     * The element at the index is removed by value through Array.remove, and the array is dropped
     * once it is empty.
     */
    private void removeField(int iFld)
    {
        m_arrFields.remove(m_arrFields.getObject(iFld));
        
        if (m_arrFields.getSize() == 0)
        {
            m_arrFields.clear();            
            m_arrFields = null;
        }
    }
        
    /**
     * Deletes by index; callers iterate downward so the indexes they have not yet reached stay
     * valid.
     */
    private void removeRelationship(int iRel)
    {
		m_arrRelationships.delete(iRel, 1);
        
        if (m_arrRelationships.getSize() < 1)
            removeAllRelationships();
    }    

    /**
     * Requires a non-null relationship array; the array is set back to null once its last entry is
     * removed.
     */
    public void removeRelationship(Relationship rel)
    {
        m_arrRelationships.remove(rel);
        if (m_arrRelationships.getSize() < 1)
            removeAllRelationships();
	}	
    
    /**
     * Requires at least one sort; the array is dropped when the last sort goes, which getSortCount
     * reports as zero.
     */
    public void removeSort(int iSort)
    {
        m_arrSorts.delete(iSort, 1);
        
        if (m_arrSorts.getSize() < 1)
            removeAllSorts();
    } 
    
    /**
     * Returns the same value as getUserName, read from the connection info.
     */
    public String getUser()
    {
        return getDBInfo().getUserName();
    }
    
    public String toString()
    {
        return super.toString();
    }

    
    // Update the query to reflect changes in the database.    
    // For example, a table may have been renamed.
    public void update()
    {
        // Order matters: fields are pruned first, and updateSorts ends by moving sorted fields to
        // the front of the field list.
        updateFields();
        updateRelationships();
        updateSorts();
    }
        
	/**
	 * Writes the counterpart of read: flags, then the table or schema block, then fields,
	 * relationships and sorts, each as a count followed by records.
	 */
	public void write(BifBookWriter ibw) throws Exception
	{
        // The use-valid-state bit is always set, so read always applies the valid-state bit from
        // streams written here.
        int flags = s_iUseValidStateInfoMask;
        
	    if (m_bShowTotals)
	        flags |= s_iShowTotalsMask;
	    if (m_bHasBeenEdited)
	        flags |= s_iHasBeenEditedMask;
	    if (m_qry.hasValidStateInfo())
	        flags |= s_iValidStateInfoMask;
	    
	    ibw.putInt(flags);

	    // getSchemaCount may refresh from the database when nothing has been loaded yet, so
	    // writing can touch the connection.
	    int scn = getSchemaCount();
	    ibw.putInt(scn);

	    // A zero schema count is followed by the flat table count, matching the else-branch of
	    // read.
	    if (scn == 0)
	    {
	        // No schemas.  Output all tables.
            if (m_arrAllTables == null)
                loadAllTables();
	        int tcn = getTableCount();
            ibw.putInt(tcn);
            
        	for (int i = 0; i < tcn; i++)
    		{
            	getTable(i).write(ibw);
			}
		}
		else
		{
			// output schemas
			int iActive = (m_currentSchema != null)?getSchemaIndex(m_currentSchema.getCatalog(), m_currentSchema.getName(), true):-1;
			// -1 is written when no schema is current or when the current schema cannot be found;
			// read then selects nothing.
			ibw.putInt(iActive);		// outputs any previously selected active schema
			
			for (int i = 0; i < scn; i ++)
				getSchemaAt(i).write(ibw);
		}			
		
		// Fields
		ibw.putInt(getFieldsCount());
		// The counts are re-read on each pass; they must match the counts written just above for
		// read to stay in step.
		for (int i = 0; i < getFieldsCount(); i++)
		{
			QueryField fld = getField(i);
			fld.write(ibw);			
		}

		// Relationships
		ibw.putInt(getRelationshipCount());
		for (int i = 0; i < getRelationshipCount(); i++)
		{
			Relationship rel = getRelationship(i);
			rel.write(ibw);
		}

		// Sorts
		ibw.putInt(getSortCount());
		for (int i = 0; i < getSortCount(); i++)
		{
			QuerySort sort = getSort(i);
			sort.write(ibw);
		} 
	}    
	
	/**
	 * Built from m_qry on demand and reused until closeDBInfo clears it.
	 */
	public ConnectionInfo getDBInfo()
	{
		if(m_dbInfo == null)
		    m_dbInfo = new ConnectionInfo(m_qry);
		
		return m_dbInfo;
	}
	
	/**
	 * After closing, the next getDBInfo call builds a new connection info.
	 */
	public void closeDBInfo()
	{
	    if(m_dbInfo != null)
	    {
	    	m_dbInfo.close();
	    	m_dbInfo = null;
	    }
	}	
	
    public String getUserName()
    {
        return getDBInfo().getUserName();
    }

    /**
     * The connection's catalog; setSchema and refresh use it as the default catalog.
     */
    public String getCatalogName()
    {
        return getDBInfo().getConnectionCatalog();
    }

    // When the first sort has no column slot, rebuild the field list so
    // that the sorting fields come first, in sort order, followed by the
    // remaining fields, and recreate the sorts for them.
    public void normalizeSortingAndGroupingFields()
    {
        // The whole rewrite depends only on the first sort's column slot being -1; later sorts are
        // not checked, and with no sorts nothing changes. Example: fields [A, B, C] with sorts on
        // C then A become fields [C, A, B], and the sorts are recreated with indexes 0 and 1.
        final int nSortCount = getSortCount();
        
        if(nSortCount > 0 && getSort(0).getColSlot() == -1)
        {
            // A local helper snapshots the old sorts and fields, so they stay readable after the
            // live arrays are cleared below.
            class NormalizeHelper
            {
                final Array m_oldSorts;
                final Array m_oldFields;
                
                public NormalizeHelper()
                {
                    m_oldSorts = new Array((querySortClass == null)?(querySortClass = loadClass("com.f1j.data.jdbc.QuerySort")):querySortClass);
                    m_oldFields = new Array((queryFieldClass == null)?(queryFieldClass = loadClass("com.f1j.data.jdbc.QueryField")):queryFieldClass);
                    copyArray(m_oldSorts, m_arrSorts);
                    copyArray(m_oldFields, m_arrFields);
                }
        
                public QueryField getField(int iField)
                {
                    return (QueryField)m_oldFields.getObject(iField);
                }

                public int getFieldsCount()
                {
                    return m_oldFields == null?0:m_oldFields.getSize();
                }
                
                public QuerySort getSort(int iSort)
                {
                    return (QuerySort)m_oldSorts.getObject(iSort);
                }
        
                /**
                 * Sizes the destination to match and copies the references by index; the elements
                 * themselves are shared, not cloned.
                 */
                private void copyArray(Array dst, Array src)
                {
                    dst.setSize(src.getSize(), true);
                    for (int i = 0; i < src.getSize(); i++)
                    {
                        dst.setObject(i, src.getObject(i));
                    }   
                }
        
                /**
                 * Matches with equals rather than identity, so an equal field in the snapshot is
                 * found even when it is a different object.
                 */
                public int findFieldEquals(QueryField fld)
                {
                    int nSize = getFieldsCount();
                    for (int i=0; i < nSize; i++)
                    {
                        QueryField field = getField(i);
                
                        if(field.equals(fld))
                            return i;
                    }
                    return -1;
                }    

                /**
                 * Consuming each matched field from the snapshot leaves only the fields that have
                 * no sort, and the final loop appends those.
                 */
                public QueryField removeFieldEquals(QueryField fld)
                {
                    int iFld = findFieldEquals(fld);
                    if(iFld == -1)
                        return null;
                    QueryField removed = (QueryField)m_oldFields.getObject(iFld);
                    m_oldFields.remove(removed);
                    return removed;
                }

                public QueryField removeField(int iFld)
                {
                    QueryField removed = (QueryField)m_oldFields.getObject(iFld);
                    m_oldFields.remove(removed);
                    return removed;
                }                
            }
            // The snapshot must be taken before the arrays are cleared, since the clearing sets
            // them to null.
            NormalizeHelper helper = new NormalizeHelper();            
            removeAllSorts();
            removeAllFields();
            
            // maintain order of old SORT fields
            for (int iSort = 0; iSort < nSortCount; iSort++)
            {
                QuerySort oldSort = helper.getSort(iSort);
                // Each sort's field is appended in sort order, so sorted fields come first and
                // keep their relative order.
                QueryField oldSortField = helper.removeFieldEquals(oldSort.getField());
                // -1 appends the field
                setField(oldSortField, -1);    
                addSort(oldSort.getField(), iSort, oldSort.getSortType(), oldSort.isGrouped());    
            }
            
            // then append the remaining old fields
            while(helper.getFieldsCount() > 0)
                setField(helper.removeField(0), -1);
        }
    }

    // Remove fields that reference tables or columns which are not
    // in the selected catalog/schema.
    private void updateFields()
    {
        // Walks backward because removeField shifts later entries; only column and aggregate
        // fields are checked against the live model.
        int nSize = getFieldsCount();
        for (int i = nSize - 1; i >= 0; --i)
        {
            QueryField field = getField(i);
            if(field != null && (field.getType() == QueryField.kColumn || field.getType() == QueryField.kAggregate))
            {
                if(getColumn(field.getIdentifier()) == null)
                    removeField(i);
            }
        }
    }
    
    /**
     * Follows the same resolution order as getLoadedColumn, but goes through getTable and
     * getColumn rather than the loaded-only lookups. A null or empty column name returns null
     * first.
     */
    private Column getColumn(String sCat, String sSchema, String sTab, String sCol)
    {
        if (sCol == null || sCol.length() == 0)
            return null;
        
        if (sSchema != null)
        {
            Schema schema = getSchema(sCat, sSchema);
            if (schema != null)
            {
                Table t = schema.getTable(sTab);
                if (t != null)
                    return t.getColumn(sCol);
            }
            return null;
        }
        else if (sTab == null)
        {
            int nSize = getTableCount();
            for (int i = 0; i < nSize; i++)
            {
                Column c = getTable(i).getColumn(sCol);
                if (c != null)
                    return c;
            }
            
            return null;
        }
        else
        {
            Table t = getTable(sTab);
            return t == null?null:t.getColumn(sCol);
        }
    } 

    /**
     * Clears each relationship's used flag; generateSQL calls this after building a statement.
     */
    private void resetRelationships()
    {
        for (int i = getRelationshipCount() - 1; i >= 0; i--)
            getRelationship(i).setUsed(false);
    }

    // Remove relationships that reference tables or columns which are not
    // in the selected catalog/schema.
    private void updateRelationships()
    {
        // Both ends must resolve as columns, or the relationship is dropped; the walk goes
        // backward so deletions do not skip entries.
        int nSize = getRelationshipCount();
        for (int i = nSize - 1; i >= 0; --i)
        {
            Relationship rel = getRelationship(i);
            
            if(getColumn(rel.getLeftColumn()) == null || getColumn(rel.getRightColumn()) == null)
                removeRelationship(i);
        }    
    }
    
    // Remove sorts that reference tables or columns which are not
    // in the selected catalog/schema.         
    private void updateSorts()
    {
        // Removes sorts with no field, and sorts on column or aggregate fields whose name no
        // longer resolves. These are resolved by field name here, unlike updateFields, which
        // resolves by identifier.
        int nSize = getSortCount();
        for (int i = nSize - 1; i >= 0; --i)
        {
           
            QueryField field = getSort(i).getField();
            if(field == null || (field.getType() == QueryField.kColumn || field.getType() == QueryField.kAggregate) && getColumn(field.getName()) == null)
                removeSort(i);
        }
        // ensure that sorted fields are also selected
        normalizeSortingAndGroupingFields();
    }

    /**
     * Returns the non-sorting model whenever no sort actually sorts, even if grouping-only sorts
     * exist.
     */
    public SortingModel getSortingModel(boolean bIncludeAll)
    {
        if (getActualSortCount() == 0)
            return SortingModelImpl.getNonSortingSortingModel(m_qry.getGroup());
        return new SortingModelImpl(m_qry.getGroup(), getSortingModelInfo(bIncludeAll));
    }

    /**
     * Keys are the field identifiers rendered by toString; non-sorting entries are included only
     * when bIncludeAll is set.
     */
    public SortingModelInfo getSortingModelInfo(boolean bIncludeAll)
    {
        SortingModelInfo info = new SortingModelInfoImpl();
        int nSize = getSortCount();
        for (int i = 0; i < nSize; i++)
        {
            QuerySort sort = getSort(i);
            if (bIncludeAll || sort.isSorting())
                info.add(sort.getField().getIdentifier().toString(false, false, false, true), sort.getQuerySortType());
        }
        return info;
    }

    /**
     * Appends one sort per entry in the info's order, with grouping off, finding each field by
     * key; existing sorts are not cleared first.
     */
    public void setSortingModelInfo(SortingModelInfo info)
    {
        int nSize = info.getSortCount();
        for (int i = 0; i < nSize; i++)
        {
            SortingModelInfo.SortInfo sortInfo = info.getSortInfo(i);
            addSort(findField(sortInfo.getKey(), false), i, sortInfo.getSortType(), false);
        }
    }

    /**
     * Parallel to getSortingTypes. Each entry is a one-based position among shown fields, or 0 for
     * a field that is hidden or missing.
     */
    public int[] getSortingColumns()
    {
        int nSize = getSortCount();
        int[] iCols = new int[nSize];
        for (int i = 0; i < nSize; i++)
            iCols[i] = findField(getSort(i).getField(), true) + 1;
        return iCols;
    }

    /**
     * Each entry is the numeric value of the sort's ESortType, in sort order.
     */
    public int[] getSortingTypes()
    {
        int nSize = getSortCount();
        int[] iTypes = new int[nSize];
        for (int i = 0; i < nSize; i++)
            iTypes[i] = getSort(i).getSortType().getValue();
        return iTypes;
    }

    // Builds an alias from the name that fits the database's column name
    // length and is not used by another field.
    String getUniqueAlias(String sName, boolean bAlwaysNumber)
    {
        // Builds an alias that fits the maximum column-name length and is not yet used. Example:
        // name "order total", a limit of 30, existing "order_total" and "order_total1": dots and
        // spaces become underscores, giving "order_total"; suffix 1 is taken, so the result is
        // "order_total2". With a limit of 5 and "abcde" taken, the base is cut to four characters
        // and "abcd1" is returned.
        int nMaxLen;
        try
        {
            nMaxLen = getDBInfo().getMetaData().getMaxColumnNameLength();
            // A reported limit of 0 is replaced by the UNSPECIFIED constant, and any metadata
            // failure falls back to the DEFAULT constant.
            if (nMaxLen == 0)
                nMaxLen = ConnectionInfo.UNSPECIFIED_COLUMN_NAME_LENGTH;
        }
        catch (Exception e)
        {
            nMaxLen = ConnectionInfo.DEFAULT_COLUMN_NAME_LENGTH;
        }

        StringBuffer sbAlias = new StringBuffer(sName);
        if (sName.length() > nMaxLen)
            sbAlias.setLength(nMaxLen);

        // Dots and spaces become underscores, so the alias reads as a single unqualified name.
        int nLen = sbAlias.length();
        for (int i = 0; i < nLen; i++)
        {
            char c = sbAlias.charAt(i);
            if (c == '.' || c == ' ')
                sbAlias.replace(i, i + 1, "_");
        }

        int nBaseLen = sbAlias.length();
        int nSuffix = 1;
        // With bAlwaysNumber set, suffix 1 is appended even when the bare name is free.
        if (bAlwaysNumber)
            sbAlias.append(nSuffix++);

        // Each retry truncates back to the base and appends the next suffix. When base plus suffix
        // would exceed the limit, the base is cut shorter so the suffix still fits.
        while (findField(sbAlias.toString(), false) != null)
        {
            if (nBaseLen + nSuffix / 10 + 1 > nMaxLen)
                sbAlias.setLength(Math.max(0, nMaxLen - (nSuffix / 10 + 1)));
            else
                sbAlias.setLength(nBaseLen);
            sbAlias.append(nSuffix++);
        }
        return sbAlias.toString();
    }
    
    /**
     * Maps the relationship operator to its SQL symbol.
     */
    private String getRelOperator(Relationship rel)
    {
        String relOperator = "";
        
        switch (rel.getOperator())
        {
        case Relationship.kEquals:
            relOperator = "=";
            break;
        case Relationship.kNotEquals:
            relOperator = "<>";
            break;
        case Relationship.kGreaterThan:
            relOperator = ">";
            break;
        case Relationship.kGreaterThanEqual:
            relOperator = ">=";
            break;
        case Relationship.kLessThan:
            relOperator = "<";
            break;
        case Relationship.kLessThanEqual:
            relOperator = "<=";
            break;
        // An unknown operator yields an empty string, so the two column names are then written
        // with nothing between them.
        default:
            break;
        }    
        return relOperator;    
    }    

    /**
     * The match is ordered left then right; addRelationship tries both orders itself.
     */
    private Relationship getRelationship(Column col1, Column col2)
    {
        int iIndex = findRelationship(col1, col2);
        return iIndex < 0?null:getRelationship(iIndex);
    }    

    /**
     * Collects table identifiers from every column or aggregate field, shown or not, and then from
     * all shown tables; duplicates stay until removeDuplicates.
     */
    private TableIdentifierCollection getTableNamesInColumnsShown()
    {
        TableIdentifierCollection collection = new TableIdentifierCollection();
        
        int nSize = getFieldsCount();
        
        // With no fields the collection stays empty even if tables are shown, and generateSQL
        // never asks for FROM in that case.
        if(nSize < 1)
            return collection;
        
        for (int i=0; i < nSize; i++)
        {
            QueryField field = getField(i);
            if (field.getType() == QueryField.kColumn || field.getType() == QueryField.kAggregate)
                collection.addIdentifier(field.getIdentifier());
        }
        
        // add all the visible tables - they
        // may be part of a relationship.
        Table[] aShown = getShownTables();
        for (int i = 0; i < aShown.length; i++)
            collection.addIdentifier(aShown[i].getIdentifier());            
        
        return collection;
    }    

    /**
     * Reuses a relationship that already links the pair in either order, or else appends a new
     * one. It then sets type, columns and operator in the given order, so a call with swapped
     * columns rewrites the stored left and right sides. Both columns must be non-null.
     */
    private Relationship addRelationship(int iType, Column col1, Column col2, int iOp)
    {
        Relationship rel = getRelationship(col1, col2);
            
        // try switching left and right columns
        if(rel == null)
            rel = getRelationship(col2, col1);
        
        // The relationship array is created on first use, following the same null-when-empty rule
        // as the other arrays.
        if (rel == null)
        {
            if (m_arrRelationships == null)
                m_arrRelationships = new Array((relationshipClass == null)?(relationshipClass = loadClass("com.f1j.data.jdbc.Relationship")):relationshipClass);
            rel = new Relationship(this);
            m_arrRelationships.add(rel);
        }

        rel.set(iType, col1.getIdentifier(), col2.getIdentifier(), iOp);
        
        return rel;
    }

    /**
     * Identity match over all fields; returns the zero-based index, or -1.
     */
    public int findField(QueryField field)
    {
        return findField(field, false);
    }

    /**
     * With bOnlyShown, hidden fields are skipped and do not advance the position, so the result is
     * the zero-based index among shown fields. generateSQL assigns matching one-based indexes.
     */
    private int findField(QueryField field, boolean bOnlyShown)
    {
        int nSize = getFieldsCount();
        int position = 0;

        for (int i=0; i < nSize; i++)
        {
            QueryField current = getField(i);
            
            if(bOnlyShown && !current.isShown())
                continue;
            
            if(current == field)
                return position;

            position++;
        }
        
        return -1;
    }    
    
    /**
     * Like findField but uses equals, so an equal field that is a different object still matches.
     */
    public int findFieldEquals(QueryField field)
    {
        int nSize = getFieldsCount();
        for (int i=0; i < nSize; i++)
        {
            QueryField current = getField(i);
            
            if(current.equals(field))
                return i;
        }
        
        return -1;
    }
    
    /**
     * Returns the first relationship equal to the given identifier pair in that order, or -1.
     */
    private int findRelationship(Column col1, Column col2)
    {
        int nSize = getRelationshipCount();
        
        for (int i = 0; i < nSize; i++)
        {
            Relationship rel = getRelationship(i);
            if ( (rel.equals(col1.getIdentifier(), col2.getIdentifier())))
                return i;
        }
        
        return -1;
    }

    private int findTable(String sTab)
    {
        // The flat list is loaded only when neither a current schema nor a flat list is set; the
        // name comparison is exact.
        if (m_currentSchema == null && m_arrAllTables == null)
            loadAllTables();
            
        int iSize = getTableCount();
        for (int i = 0; i < iSize; i++)
        {
            Table t = getTable(i);
            if(sTab.equals(t.getName()))
                return i;
        }
        return -1;
    }

    /**
     * A list of table-level identifiers. Every identifier that is added or searched for is first
     * reduced to catalog, schema and table, so column identifiers compare by their table.
     */
    private class TableIdentifierCollection
    {
        ArrayList m_ids = new ArrayList();
        
        int getCount()
        {
            return m_ids.size();
        } 
        
        Identifier getIdentifier(int iIndex)
        {
            return (Identifier)m_ids.get(iIndex);
        }
        
        /**
         * Identifiers that already have no column are kept as they are; others are rebuilt without
         * the column part.
         */
        private Identifier getTableIdentfier(Identifier id)
        {
            return (id.getColumn() == null)?id:new Identifier(id.getCatalog(), id.getSchema(), id.getTable(), null);
        }
        
        int findIdentifier(Identifier id)
        {
            id = getTableIdentfier(id);
    
            // Searches from the end, so the last equal entry is found and removeIdentifier removes
            // that one.
            for (int i=getCount()-1; i >=0; i--)
            {
                if (id.equals(getIdentifier(i)))
                    return i;
            }
    
            return -1;
        }
        
        void addIdentifier(Identifier id)
        {
            m_ids.add(getTableIdentfier(id));
        }
        
        /**
         * Removes a single occurrence, so a table entered several times needs removeDuplicates
         * first to disappear entirely.
         */
        void removeIdentifier(Identifier id)
        {
            int iPos = findIdentifier(getTableIdentfier(id));
            
            if(iPos >= 0)
                m_ids.remove(iPos);
        }
		
		/**
		 * Rebuilds the list keeping the first occurrence of each table: [A, B, A] becomes [A, B].
		 */
		void removeDuplicates()
		{
		    ArrayList cpy = (ArrayList)m_ids.clone();
		    m_ids.clear();
            for (int i = 0; i < cpy.size(); i++)
            {
		        Identifier id = (Identifier)cpy.get(i);
		        if(findIdentifier(id) < 0)
		            addIdentifier(id);
		    }
		}
		
		/**
		 * Removes one occurrence per entry of the other collection; generateSQL calls it after
		 * removeDuplicates, so each join table disappears from the plain list.
		 */
		void remove(TableIdentifierCollection other)
		{
			if (other==null)
				return;
			
            for (int i = 0; i < other.getCount(); i++)
				removeIdentifier(other.getIdentifier(i));
		}		
		
		/**
		 * Prefers the normalized name of the model's own Table when one is found, and falls back
		 * to the stored identifier otherwise.
		 */
		private String getSQLTableName(int i)
		{
		    Table table = getTable(getIdentifier(i));
			return (table == null)?getIdentifier(i).toNormalizedTable(QueryState.this, true):table.getIdentifier().toNormalizedTable(QueryState.this, true);
		}
    }

    /**
     * Pattern-matching filter types keep their quotes even on non-character columns.
     */
    private boolean isAlwaysQuoted(int iType)
    {
        boolean bAlwaysQuoted = false;
        switch (iType)
        {
        case QueryFilter.kBeginsWith:
        case QueryFilter.kDoesNotBeginWith:
        case QueryFilter.kContains:
        case QueryFilter.kDoesNotContain:
        case QueryFilter.kLike:
        case QueryFilter.kNotLike:
            bAlwaysQuoted = true;
            break;
        }
        return bAlwaysQuoted;
    }

    /**
     * Formats a filter value (sTab) for the column's type. Date and time values not already in
     * escape syntax are parsed into a JDBC escape, character columns gain a single quote on each
     * side that lacks one, and other types lose one leading and one trailing quote unless the
     * filter is a pattern match. Example: VARCHAR with " abc " becomes 'abc', INTEGER with '42'
     * becomes 42. Empty values and parameters are returned trimmed. The identifier must resolve to
     * a column.
     */
    private String getConditionString(int iType, Identifier id, String sTab)
    {
        sTab = sTab.trim();
        int length = sTab.length();
        if (length == 0 || QueryFilter.isParameter(sTab))
            return sTab;

        boolean bAlwaysQuoted = isAlwaysQuoted(iType);

        if (sTab.length() == 0)
            return sTab;
            
        if (QueryFilter.isParameter(sTab))
            return sTab;

        // The two flags mean "starts with a quote" and "ends with a quote", each accepting either
        // quote character.
        boolean bSingleQuoted = (sTab.charAt(0) == '\'' || sTab.charAt(0) == '"');
        boolean bDoubleQuoted = (sTab.charAt(length - 1) == '\'' || sTab.charAt(length - 1) == '"');

        Column col = getColumn(id);

        switch (col.getType())
        {
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            // A value that already begins with the escape brace is left for the driver as written.
            if (!sTab.startsWith(SQL_ESCAPE_START))
                sTab = parseDate(sTab);            
            break;
        case Types.LONGVARCHAR:
        case Types.VARCHAR:
        case Types.CHAR:
            if (!bSingleQuoted)
                sTab = '\'' + sTab;
            if (!bDoubleQuoted)
                sTab += '\'';
            break;
        default:
            if (bSingleQuoted && !bAlwaysQuoted)
                sTab = sTab.substring(1);
            
            if (bDoubleQuoted && !bAlwaysQuoted)
                sTab = sTab.substring(0, sTab.length() - 1);
            break;
        }
        
        // The result goes through the connection's identifier normalization last, after quoting.
        return getNormalizedString(sTab);    
    } 
    
    /**
     * Rewrites free-form literal filter text. Date literals become JDBC date strings for date and
     * time columns, and each term after an AND or OR gets the column name put in front.
     */
    private static class ConditionParser
    {
        private static final int STATE_SCAN = 0;
        private static final int STATE_IN_QUOTE = 1;
        private static final int STATE_IN_BETWEEN = 2;
        
        private static final char QUOTE_NULL = 0;
        private static final char QUOTE_SINGLE = '\'';
        private static final char QUOTE_DOUBLE = '"';
        
        private static final String BETWEEN = "BETWEEN ";
        
        /**
         * ALL drives the main scan; BETWEEN's own AND ends a range; CONDITIONS marks where date
         * chunks start and stop. findString tries entries in array order and ignores case.
         */
        private static final String[] ALL_SEARCH_STRING = new String[] { BETWEEN, " AND ", " OR "};
        private static final String[] BETWEEN_SEARCH_STRING = new String[] { " AND "};
        private static final String[] CONDITIONS_SEARCH_STRING = new String[] {"=", ">", "<", BETWEEN, " AND ", " OR "};
        
        private final QueryState m_state;
        
        ConditionParser(QueryState state)
        {
            m_state = state;
        }
        

        /**
         * Converts one buffered chunk if it parses as a date, keeping its surrounding whitespace.
         * Example: a chunk with two leading spaces and one trailing space gives nStartPos 2, so
         * two spaces are written before the JDBC string and one after it. Unparsed chunks are
         * copied unchanged, and the buffer is always emptied.
         */
        private void appendDate(StringBuffer result, StringBuffer date, Column col)
        {
            if (date.length() > 0)
            {
                String sCur = date.toString();
                date.setLength(0);
                
                String sDate = sCur.trim();
                
                DateTime dt = DateTime.createDateTime(m_state.getBook().getGroup(), sDate);
                if (dt != null)
                {
                    int nAppendAfter = sCur.length() - sDate.length();
                    if (nAppendAfter != 0)
                    {
                        int nStartPos = sCur.indexOf(sDate);
                        if (nStartPos > 0)
                            result.append(sCur.substring(0, nStartPos));
                        nAppendAfter-= nStartPos;
                    }                    
                    
                    // The JDBC string form follows the column type; other types write nothing for
                    // a parsed chunk.
                    switch (col.getType())
                    {
                        case Types.DATE:
                            result.append(dt.getJDBCDateString());
                            break;
                        case Types.TIME:
                            result.append(dt.getJDBCTimeString());
                            break;
                        case Types.TIMESTAMP:
                            result.append(dt.getJDBCTimeStampString());
                            break;
                    }
                        
                    if (nAppendAfter != 0)
                        result.append(sCur.substring(sCur.length() - nAppendAfter));
                }
                else
                    result.append(sCur);
            }
        }
        
        /**
         * Splits the text at operator and connective tokens and converts each chunk between them
         * that parses as a date. Matched tokens are written in the constant's own spelling, so a
         * lowercase " and " comes out as " AND ".
         */
        String changeDatesToJDBCDates(String sCond, Identifier id)
        { 
            Column col = m_state.getColumn(id);
    
            // only date (91), time (92) and timestamp (93) columns are converted
            if( (sCond == null || col == null) || (col.getType() != Types.DATE && col.getType() != Types.TIME && col.getType() != Types.TIMESTAMP) )
                return sCond;
            
            String sExpr = sCond.trim();
            
            StringBuffer result = new StringBuffer();
            
            int nPos = 0;
            int nExprLen = sExpr.length();
            StringBuffer curStr = new StringBuffer();
            
            while (nPos < nExprLen)
            {
                String condition = findString(nPos, sExpr, CONDITIONS_SEARCH_STRING);
                if (condition == null)
                {
                    curStr.append(sExpr.charAt(nPos++));
                    continue;
                }
                    
                // A token ends the current chunk, so the chunk is converted before the token is
                // copied.
                appendDate(result, curStr, col);
                result.append(condition);
                nPos += condition.length(); 
            }                
            
            appendDate(result, curStr, col);
            
            sCond = result.toString();    
            return sCond;
        }
    
        /**
         * Copies the condition character by character, tracking quotes and BETWEEN ranges.
         * Example: "= 5 OR 7" becomes "= 5 OR <column>= 7", because after " OR " the column name
         * is inserted and an '=' is added before the digit. Text inside quotes is never matched.
         */
        void parseCondition(StringBuffer result, String sCond, Identifier id)
        {
            // Dates are converted first, so the scan below sees JDBC date strings rather than
            // locale-formatted dates.
            sCond = changeDatesToJDBCDates(sCond, id);
            
            char quoteChar = QUOTE_NULL;
            int nPos = 0;
            int state = STATE_SCAN;
            int nExprLen = sCond.length();
            
            while (nPos < nExprLen)
            {
                char curChar = sCond.charAt(nPos);
                switch (state)
                {
                case STATE_SCAN:
                    if(curChar == QUOTE_SINGLE || curChar == QUOTE_DOUBLE)
                    {
                        quoteChar = curChar;
                        state = STATE_IN_QUOTE;
                        break;
                    }
                    
                    String search = findString(nPos, sCond, ALL_SEARCH_STRING);
                    if (search != null)
                    {
                        // The AND inside a BETWEEN range must not start a new term, so the state
                        // switches until " AND " is seen; the leading space compensates for the
                        // token's own text being copied char by char.
                        if (search.equalsIgnoreCase(BETWEEN))
                        {
                            result.append(' ');
                            state = STATE_IN_BETWEEN;
                            break;
                        }
                        // The position moves to the token's last character, which is appended once
                        // at the bottom of the loop, so the token is not written twice.
                        nPos+= (search.length() - 1);
                        result.append(search);
                        
                        // Ad hoc markers get no column name, since the marker text is expanded
                        // elsewhere.
                        if (!checkForAdHoc(nPos, sCond))
                        {
                            result.append(
                                id.toNormalizedColumn(m_state, true));                            int i;
                            // '=' is inserted only when the next non-space character starts a
                            // value (a quote, '?', ':' or a digit), so a term such as "OR >7"
                            // keeps its own operator.
                            for (i = nPos; i < nExprLen; i++)
                            {
                                if (!Character.isWhitespace(sCond.charAt(i)))
                                    break;
                            }                            
                            
                            if (i < nExprLen && (sCond.charAt(i) == '\'' || sCond.charAt(i) == '"' ||
                                sCond.charAt(i) == '?'|| sCond.charAt(i) == ':' ||                                
                                Character.isDigit(sCond.charAt(i)) ))
                            {
                                result.append('=');
                            }
                        }
                        curChar = sCond.charAt(nPos);                        
                    }    
                    break;
                    
                // Inside quotes only the matching quote character ends the quoted run; the other
                // quote kind is literal.
                case STATE_IN_QUOTE:
                    if (curChar == quoteChar)
                        state = STATE_SCAN;
                    break;
                
                case STATE_IN_BETWEEN:
                    if (null != findString(nPos, sCond, BETWEEN_SEARCH_STRING))                    
                        state = STATE_SCAN;
                    break;
                }
                
                result.append(curChar);
                nPos++;
            }                   
        }
            
        /**
         * True only when the first non-space character is ':' followed directly by '?' or '!'.
         */
        private boolean checkForAdHoc(int nPos, String sCond)
        {
            int nExprLen = sCond.length();
            
            int i = nPos;
            
            for(i = nPos; i < nExprLen; i++)
            {   
                char c = sCond.charAt(i);
                if(Character.isWhitespace(c))
                    continue;
                
                if(c == ':')
                {
                    if(i++ < nExprLen)
                    {
                        c = sCond.charAt(i);
                        
                        if(c == '?' || c == '!')
                            return true;
                    }
                } 
                
                return false;
            }         
            
            return false;
        }
        
        /**
         * Returns the first compare string found at nPos, ignoring case, or null. Order in the
         * array decides ties between entries that match at the same position.
         */
        private static String findString(int nPos, String sValue, String[] asCompare)
        {
            for(int i = 0; i < asCompare.length; i++)
            {
                int nLen = asCompare[i].length();
                if (nPos+nLen <= sValue.length())
                {
                    String sCur = sValue.substring(nPos, nPos+nLen);
                    if (sCur != null && asCompare[i].equalsIgnoreCase(sCur))
                        return asCompare[i];
                }
            }
            return null;
        }    
    }
    
    /**
     * Tries a locale-aware text parse first, then a number in the locale's separators that
     * DateTime.isValidDate accepts, and returns the input unchanged when neither applies. Both
     * parsers go back to the group in finally blocks.
     */
    private String parseDate(String s)
     {
         Group grp = getQuery().getGroup();
         DateTime dt = new DateTime();
         
        StringParser sp = grp.getStringParser(s);
        try
        {
            BasicLocaleInfo bl = grp.getBasicLocaleInfo();
            if (dt.stringToDateTime(grp, sp, null))
                return dt.dateToJDBCEscape();
                
            // A second parser over the same text is used for the number attempt, separate from the
            // one used for the text parse.
            StringParser spNumber = grp.getStringParser(s);
            try
            {
                if (!spNumber.clipDouble(bl.m_ctThousandsSeparator, bl.m_ctDecimalSeparator) || !spNumber.atEnd() || !DateTime.isValidDate(spNumber.m_nDouble))
                    return s;
                dt.numberToDateTime(spNumber.m_nDouble, 0);
                return dt.dateToJDBCEscape();
            }
            finally
            {
                grp.release(spNumber);
            }
         }
         finally
         {
             grp.release(sp);
         } 
     }

    /**
     * Maps families of JDBC column types to fixed codes that are recorded on parameters; an
     * unresolved column or any other type keeps the initial code.
     */
    private int getType(Identifier id)
    {
        Column col = getColumn(id);
        int result = 16385;
        
        if (col != null)
        {
            switch (col.getType())
            {
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.INTEGER:
                case Types.SMALLINT:
                    result = 16386;
                    break;
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    result = 16387;
                    break;
                case Types.TIMESTAMP:
                case Types.TIME:
                case Types.DATE:
                    result = 16388;
                    break;
                case Types.BIT:
                    result = 16391;
                    break;
            }
        }
        return result;
    }

    /**
     * Fills in column name, field index and type code on parameters that do not already have them,
     * then appends them to m_listParams. It is reached only while filters are being written, which
     * happens only in full generation, after the list was created.
     */
    private void addToParameterInfoList(Iterator it, String sColName, int fldNo, int iType)
    {
        while (it.hasNext())
        {
            ParameterInfo pi = (ParameterInfo)it.next();
            pi.setAttributesIfNotAlreadySet(sColName, fldNo, iType);
            m_listParams.add(pi);
        }
    }
     
    /**
     * Lets generateSQL switch between the base generator and its database-specific subclasses
     * without changing callers.
     */
    private interface SQLGenerator
    {
        public String generateSQL() throws F1Exception;
        public String generateSQL(boolean b) throws F1Exception;
    }

    /**
     * Builds the statement from the enclosing model's arrays. Subclasses change formatSQL, the
     * join text or both.
     */
    private class SQLGeneratorImpl implements SQLGenerator
    {
        public String generateSQL() throws F1Exception
        {
            return generateSQL(false);
        }
        
        /**
         * Builds SELECT from shown fields, FROM from field tables, shown tables and join clauses,
         * then WHERE, GROUP BY and HAVING when totals are shown, and ORDER BY. Schema-only mode
         * skips filters, parameters and ORDER BY, and returns an empty string when there are no
         * fields.
         */
        public String generateSQL(boolean bSchemaOnly) throws F1Exception
        {
            // Normalization runs before positions are assigned, so field indexes match the
            // reordered list.
            normalizeSortingAndGroupingFields();
            
            // Schema-only calls keep the parameter list from the last full generation.
            if(!bSchemaOnly)
            	m_listParams = new ArrayList();
            
            int iField = 0;
            StringBuffer sbSentence = new StringBuffer();
            sbSentence.append("SELECT ");
            
            int nSize = getFieldsCount();
            
            if(nSize > 0)
            {
                int position = 1;
                for (int i=0; i < nSize; i++)
                {
                    QueryField field = getField(i);
                    if (field.isShown())
                    {
                        if (iField > 0)
                        {
                            sbSentence.append(", ");
                        }
                        
                        sbSentence.append(getSelectName(field));
    					    
                        iField++;
                        // One-based positions among shown fields, the same numbering that
                        // getGroupingPositions and getSortingColumns produce.
                        field.setIndex(position++);         // one-based
                    }
                }
                sbSentence.append("\nFROM ");
    
                // Inner joins add conditions for WHERE. Outer joins add join clauses for FROM, and
                // their tables are then taken out of the plain table list. A relationship is used
                // only when both of its tables are referenced.
                TableIdentifierCollection colTabs = getTableNamesInColumnsShown();
                StringArray arrWhereClauses = new StringArray();
                TableIdentifierCollection colJoinTabs = new TableIdentifierCollection();
                StringArray arrFromClauses = new StringArray();
                
                int cRelationships = getRelationshipCount();
                if(cRelationships > 0)
                {
                    int j;
    			    
                    for (j=0; j < cRelationships; j++)
                    {
                        Relationship rel = getRelationship(j);
    					if ((colTabs.findIdentifier(rel.getLeftColumn()) >=0) &&
    						(colTabs.findIdentifier(rel.getRightColumn()) >= 0))
    					{	
                            // Outer joins take out one occurrence of each table here; the
                            // collection built by makeOuterJoin removes the rest after duplicates
                            // are collapsed.
                            if(rel.getType() != Relationship.kInnerJoin)
                            {
                                colTabs.removeIdentifier(rel.getLeftColumn());
                                colTabs.removeIdentifier(rel.getRightColumn());
                            }
                            constructRelSQL(rel, arrWhereClauses, arrFromClauses, colJoinTabs);
                        }
                    }
                }
    			    
                // Duplicates must collapse first, so the one-occurrence removal in remove takes
                // each join table out completely.
                colTabs.removeDuplicates();
                colTabs.remove(colJoinTabs);
                    
                // Plain tables come first, comma-separated, and outer-join clauses follow them.
                if(colTabs.getCount() > 0)
                {
                    sbSentence.append(colTabs.getSQLTableName(0));                    
                        
                    for (int i=1; i < colTabs.getCount(); i++)        
                    {
                        sbSentence.append(", ");
                        sbSentence.append(colTabs.getSQLTableName(i));
                    }
                }    
                
                if (arrFromClauses.getSize() > 0)
                {
                	if (colTabs.getCount() > 0)
                		sbSentence.append(", ");
                	
                	sbSentence.append(arrFromClauses.getString(0));
                	for (int i=1; i<arrFromClauses.getSize();i++)
                	{
                		sbSentence.append(", ");
                		sbSentence.append(arrFromClauses.getString(i));
                	}
                }    
                
                StringBuffer sbHavingClause = new StringBuffer();
                    
                // Inner-join conditions still produce a WHERE in schema-only mode, and in that
                // case no "1 = 0" is added.
                int nFilterCount = bSchemaOnly?0:getFilterCount();
                
                // Add criteria to query.
                if(nFilterCount > 0 || (arrWhereClauses != null && arrWhereClauses.getSize() > 0))
                {
                    // The returned count, all fields, bounds the GROUP BY scan.
                    nSize = makeWhere(arrWhereClauses, sbSentence, nFilterCount, nSize, sbHavingClause);
                }
                else if (bSchemaOnly)
                	sbSentence.append("\nWHERE 1 = 0");			// optimize to prevent returning rows
                    
                // HAVING text was collected during makeWhere, so it can only appear after GROUP
                // BY.
                if (m_bShowTotals)
                {
                    makeGroupBy(nSize, sbSentence);
                    
                    makeHaving(sbHavingClause, sbSentence);
                }
                    
                if(!bSchemaOnly)
                	makeOrderBy(sbSentence);
    			    
                // Used flags are cleared after each build, leaving every relationship unmarked for
                // the next one.
                resetRelationships();
                return formatSQL(sbSentence.toString());
            }
            return "";
        }    
    
        /**
         * Join conditions are joined by AND, then filters are written level by level. Within a
         * level, different fields are joined by AND; the first field of each later level is joined
         * by OR. Example: join J, level 0 filters on A and B, level 1 on A gives "WHERE J AND
         * ((A0) AND (B0) OR (A1))". Aggregate filters, when totals are shown, go to HAVING with
         * the same scheme.
         */
        private int makeWhere(StringArray arrWhereClauses, StringBuffer sbSentence, int nFilterCount, int iFields, StringBuffer sbHavingClause)
        {
            boolean bParen = false;
            boolean bWhere = true;
            boolean bBeginHaving = true;
    
            if (arrWhereClauses != null && arrWhereClauses.getSize() > 0)
            {
                sbSentence.append("\nWHERE ");
                arrWhereClauses.setAllowDuplicates(false);
                sbSentence.append(arrWhereClauses.getString(0));
                for (int i=1; i < arrWhereClauses.getSize(); i++)
                {
                    sbSentence.append(" AND ");
                    sbSentence.append(arrWhereClauses.getString(i));
                }
            }
            // The field count is re-read here, so the value passed in only matters when there are
            // no filters.
            if(nFilterCount > 0)
            {
                iFields = getFieldsCount();
                
                if (iFields > 0)
                {
                    int curLevel = 0;
                    int maxFilterLevel = getMaxFilterLevel();
                    	
                    // Each level resets the per-level first flags, which is what puts an OR before
                    // the first filter of a later level.
                    for ( ; curLevel <= maxFilterLevel ; curLevel++ )
                    {
                        boolean bBeginH = true;
                        boolean bBeginNonH = true;
                        for (int i=0; i < iFields; i++)
                        {
                            QueryField field = getField(i);
                            boolean isAggregate = m_bShowTotals && field.getAggregateType() != 0
                                && field.getAggregateType() != 6;
            
                            List filters = field.getFilters(curLevel);
                                
                            if (filters != null )
                            {
                                int cFilters = filters.size();
                                StringBuffer target = isAggregate?sbHavingClause:sbSentence;
                        
                                // add the separator
                                if (isAggregate)
                                {
                                    // The very first HAVING filter needs no separator, and after
                                    // it the same OR or AND rule as WHERE applies.
                                    if (bBeginHaving)
                                    {
                                        bBeginHaving = bBeginH = false;
                                    }
                                    else if (bBeginH)
                                    {
                                        sbHavingClause.append(" OR ");
                                        bBeginH = false;
                                    }
                                    else
                                        sbHavingClause.append(" AND ");
                                }
                                else
                                {                            
                                    // When join conditions exist, the filters are wrapped in " AND
                                    // ( ... )" so the ORs between levels cannot escape the join
                                    // conditions.
                                    if (bWhere)
                                    {
                                        if (arrWhereClauses != null && arrWhereClauses.getSize() > 0)
                                        {
                                            sbSentence.append(" AND (");
                                            bParen = true;
                                        }
                                        else
                                            sbSentence.append("\nWHERE ");
                                        bWhere = bBeginNonH = false;
                                    }
                                    else
                                    {
                                        if (bBeginNonH)
                                        {
                                            sbSentence.append(" OR ");
                                            bBeginNonH = false;
                                        }
                                        else
                                            sbSentence.append(" AND ");
                                    }    
                                }            
                                    
                                // Several filters on one field at one level are joined by AND and
                                // parenthesized together.
                                if(cFilters > 1)
                                    target.append('(');
                                        
                                Iterator iter = filters.iterator();
                                for (int j = 0; iter.hasNext(); j++)
                                {
                                    if(j > 0)
                                        target.append(" AND ");
                                    
                                    target.append(outputFilter(i, (QueryFilter)iter.next(), field));
                                }
                                        
                                if(cFilters > 1)
                                    target.append(')');
                            }
                        }
                    }
                }
            }
            // Closes the parenthesis opened after the join conditions.
            if (bParen)
                sbSentence.append(')');
            
            return iFields;
        }   
            
        /**
         * Writes HAVING only when makeWhere routed some aggregate filter into it.
         */
        private void makeHaving(StringBuffer sbHavingClause, StringBuffer sbSentence)
        {
            String sHavClause = sbHavingClause.toString();
            if (sHavClause.length() > 0)
            {
                sbSentence.append("\nHAVING ");
                sbSentence.append(sHavClause);
            }    
        }   

        /**
         * Groups every field with group aggregation that is not a literal, hidden fields included,
         * in field order.
         */
        private void makeGroupBy(int iFields, StringBuffer sbSentence)
        {
            int cGroupings = 0;
            
            for (int i=0; i < iFields; i++)
            {
                QueryField field = getField(i);
                if (field.getAggregateType() == QueryField.kAggGroup &&
                    field.getType() != QueryField.kLiteral)
                {
                    if(cGroupings > 0)
                    {
                        sbSentence.append(", ");
                    }        
                    else
                        sbSentence.append("\nGROUP BY ");
        
                    cGroupings++;
                    
                    sbSentence.append(getSQLName(field, false));
                }
            }    
        }
        
        /**
         * Writes sorts whose type is sorting, in sort order, adding DESC for descending ones;
         * grouping-only sorts are left out.
         */
        protected void makeOrderBy(StringBuffer sbSentence)
        {
            boolean bFirstSort = true;
            
            int nSize = getSortCount();
            if(nSize > 0)
            {
                for (int i=0; i < nSize; i++)
                {
                    QuerySort sort = getSort(i);
                    
                    if (sort.getSortType().isSorting())
                    {
                        if (bFirstSort)
                        {
                            bFirstSort = false;
                            sbSentence.append("\nORDER BY ");
                        }
                        else
                            sbSentence.append(", ");
                        
                        sbSentence.append(getSQLName(sort.getField(), false));
                        
                        if(sort.isDescending())
                        {
                            sbSentence.append(" DESC");
                        }
                    }    
                }
            }        
        }
        
        /**
         * Returns the text unchanged; the single-line subclass overrides it.
         */
        protected String formatSQL(String sSQL) 
        {
            return sSQL;
        }
        
        /**
         * The generation flags switch off catalog, schema or table qualifiers in the names written
         * to SELECT.
         */
        protected String getSelectName(QueryField field)
        {
            JdbcQuery.SQLGenerationFlags flags = getQuery().getSQLGenerationFlags();            
            return field.getSelectName(!flags.isSuppressCatalogs(), !flags.isSuppressSchemas(), !flags.isSuppressTables());
        }        
    
        /**
         * Uses the same qualifier flags; bForSearchCondition asks for the form used in WHERE and
         * HAVING.
         */
        protected String getSQLName(QueryField field, boolean bForSearchCondition)
        {                
            JdbcQuery.SQLGenerationFlags flags = getQuery().getSQLGenerationFlags();
            return field.getSQLName(bForSearchCondition, !flags.isSuppressCatalogs(), !flags.isSuppressSchemas(), !flags.isSuppressTables());
        }    
        
        /**
         * Inner joins become WHERE conditions; every other relationship type becomes a FROM join
         * clause.
         */
        protected void constructRelSQL(Relationship rel, StringArray arrWherePart, StringArray arrFromPart, TableIdentifierCollection colJoinTabs)         
        {
            StringBuffer sbWhereClause = new StringBuffer();
                
            if (rel.getType() == Relationship.kInnerJoin)
                makeInnerJoin(sbWhereClause, rel, arrWherePart);
            else            
                makeOuterJoin(sbWhereClause, rel, colJoinTabs, arrFromPart, arrWherePart);
        }

        /**
         * Writes an "{oj ... }" escape clause and records both tables as join tables.
         */
        protected void makeOuterJoin(StringBuffer sbWhereClause, Relationship rel, TableIdentifierCollection colJoinTabs, StringArray arrFromPart, StringArray arrWherePart)
        {
            sbWhereClause.append("{oj ");
            if (rel.getType() == Relationship.kLeftJoin)
            {
                sbWhereClause.append(rel.getLeftColumn().toNormalizedTable(QueryState.this, true));
                sbWhereClause.append(" LEFT OUTER JOIN ");
                sbWhereClause.append(rel.getRightColumn().toNormalizedTable(QueryState.this, true));
                sbWhereClause.append(" ON ");
                sbWhereClause.append(rel.getLeftColumn().toNormalizedColumn(QueryState.this, true));
                sbWhereClause.append(getRelOperator(rel));
                sbWhereClause.append(rel.getRightColumn().toNormalizedColumn(QueryState.this, true));
            }
            else
            {
                // Any type other than kLeftJoin is written as a left outer join with the two sides
                // swapped.
                sbWhereClause.append(rel.getRightColumn().toNormalizedTable(QueryState.this, true));
                sbWhereClause.append(" LEFT OUTER JOIN ");
                sbWhereClause.append(rel.getLeftColumn().toNormalizedTable(QueryState.this, true));
                sbWhereClause.append(" ON ");
                sbWhereClause.append(rel.getRightColumn().toNormalizedColumn(QueryState.this, true));
                sbWhereClause.append(getRelOperator(rel));
                sbWhereClause.append(rel.getLeftColumn().toNormalizedColumn(QueryState.this, true));
            }
            sbWhereClause.append(" }");
            colJoinTabs.addIdentifier(rel.getLeftColumn());
            colJoinTabs.addIdentifier(rel.getRightColumn());
            arrFromPart.add(sbWhereClause.toString());
        }

        /**
         * Writes "left operator right" using normalized column names, with no added spaces around
         * the operator.
         */
        protected void makeInnerJoin(StringBuffer sbWhereClause, Relationship rel, StringArray arrWherePart)
        {
            sbWhereClause.append(rel.getLeftColumn().toNormalizedColumn(QueryState.this, true));
            sbWhereClause.append(getRelOperator(rel));
                
            sbWhereClause.append(rel.getRightColumn().toNormalizedColumn(QueryState.this, true));    
            arrWherePart.add(sbWhereClause.toString());
        }
        
        /**
         * Writes one filter wrapped in parentheses and records any parameters it contains. When
         * parameters are found, the converted comparison is stored back on the filter, so
         * generation changes filter state. Parameters are recorded with the index of the field
         * among all fields, not among shown fields.
         */
        private String outputFilter(int nFieldNo, QueryFilter filter, QueryField field)
        {
            Identifier fieldId = field.getIdentifier();
            List listParams = new ArrayList();
            StringBuffer sbFilter = new StringBuffer();
            sbFilter.append('(');
    
            ConditionParser parser = new ConditionParser(QueryState.this);
            String strConv = parser.changeDatesToJDBCDates(filter.getComparison(), fieldId);
            strConv = JdbcQuery.extractAndConvertParameters(strConv, listParams, m_qry.getBook());
            if(listParams.size() > 0)
                filter.setComparison(strConv);
            // The type code is taken before writing and stored on every parameter of this filter.
            int iType = getType(fieldId);
            
            // output the field name    
    
            if (filter.isAdHoc())
                sbFilter.append(filter.getAdHocString(getSQLName(field, true)));
            else 
            {
                // Literal filters hold free-form condition text, which goes through
                // ConditionParser; typed filters are the column, the type string and a formatted
                // value.
                if (filter.getType() == QueryFilter.kLiteral)
                {
                    String sCond = filter.getComparisonString().trim();
                    
                    // Text that starts with an ad hoc marker gets no leading column name;
                    // getAdHocString and the marker handle it.
                    if (!sCond.startsWith(":?") && !sCond.startsWith(":!"))
                    {                        
                        sbFilter.append(getSQLName(field, true));
    
                        // A space is added unless the text starts with an operator or whitespace.
                        // The condition must be non-empty here.
                        char c = sCond.charAt(0);
                        if (!Character.isWhitespace(c) && c != '=' && c != '<' && c != '>')
                            sbFilter.append(' ');
                    }                        
    
                    parser.parseCondition(sbFilter, sCond, fieldId);
                }
                else
                {
                    sbFilter.append(getSQLName(field, true));
                    sbFilter.append(filter.getTypeString());                
                        
                    sbFilter.append(getConditionString(filter.getType(), fieldId, filter.getComparisonString()));
                }    
            }
            
            // The closing parenthesis pairs with the one written at the start, so makeWhere can
            // join filters without ambiguity.
            sbFilter.append(')');
    
            // Keep track of each parameter.
            addToParameterInfoList(listParams.iterator(), getSQLName(field, true), nFieldNo, iType);
    
            return sbFilter.toString();
        }
    }

	// For Oracle: outer joins written with the (+) marker
    private class OracleSQLGeneratorImpl extends SQLGeneratorImpl
    {
        /**
         * Marker placed on the optional side of a join, written into a WHERE condition instead of
         * an {oj} clause.
         */
        private static final String ORACLE_OUTER_JOIN = "(+)";
    
    	/**
    	 * Writes the join as a WHERE condition with the marker after the right column for left
    	 * joins and after the left column for right joins, and adds both table names to
    	 * arrUsedTableNames.
    	 */
    	protected void makeOuterJoin(StringBuffer sb, StringArray arrUsedTableNames, Relationship rel, StringArray arrFromPart, StringArray arrJoinPart, StringArray arrWherePart)
        {
            arrUsedTableNames.add(rel.getLeftColumn().getTable());
            arrUsedTableNames.add(rel.getRightColumn().getTable());
    
            sb.append(rel.getLeftColumn().toNormalizedColumn(QueryState.this, true));
            if (rel.getType() == Relationship.kRightJoin)
                sb.append(ORACLE_OUTER_JOIN);
            sb.append(getRelOperator(rel));
            sb.append(rel.getRightColumn().toNormalizedColumn(QueryState.this, true));
            if (rel.getType() == Relationship.kLeftJoin)
                sb.append(ORACLE_OUTER_JOIN);
            arrWherePart.add(sb.toString());
        }        
    }

	// For DB2: puts the statement on a single line
    private class DB2SQLGeneratorImpl extends SQLGeneratorImpl
    {
        /**
         * Every newline the base generator inserted becomes a space.
         */
        protected String formatSQL(String sSQL)
        {
            return sSQL.replace('\n', ' ');
        }
    }
    
    /**
     * A new generator is picked on every call, so a change of connection is taken into account
     * each time.
     */
    public String generateSQL() throws F1Exception
    {
        SQLGenerator generator = getGenerator();
        return generator.generateSQL();
    }

    public String generateSQL(boolean bSchemaOnly)throws F1Exception 
    {
        SQLGenerator generator = getGenerator();
        return generator.generateSQL(bSchemaOnly);
    }
    
	/**
	 * isOracle or isOracle2 selects the outer-join-marker generator, then isDB2 selects the
	 * single-line one, and anything else gets the base; the checks run in that order.
	 */
	private SQLGenerator getGenerator()
	{
		SQLGenerator generator = null;
		
		if (getDBInfo().isOracle() || getDBInfo().isOracle2())
	        generator = new OracleSQLGeneratorImpl();
	    else if (getDBInfo().isDB2())
	        generator = new DB2SQLGeneratorImpl();
	    else
	        generator = new SQLGeneratorImpl();
		return generator;
	}	
	
	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError with the same message, so callers
	 * need not handle a checked exception.
	 */
	static Class loadClass(String resourceName)
	{
		try
		{
			return Class.forName(resourceName);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Element classes cached for Array construction, shared by all instances and filled on first
	 * use through loadClass.
	 */
	static Class schemaClass;
	static Class tableClass;
	static Class queryFieldClass;
	static Class relationshipClass;
	static Class querySortClass;
}
