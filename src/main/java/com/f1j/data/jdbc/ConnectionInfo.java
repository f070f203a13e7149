package com.f1j.data.jdbc;

import com.obvivio.util.Collections;
import com.obvivio.util.GenericList;
import com.obvivio.util.NewReflectionManager;
import com.obvivio.util.Version;
import com.f1j.data.Resources;
import com.f1j.data.query.DatabaseQueryTable;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.RscBase;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The ConnectionInfo class is responsible for establishing SQL Connections,
 * closing SQL Connections and storing information to be used in a
 * establishing the SQL Connection.
 *
 * @see JDBC
 * @see IdentifierQuoteInfo
 */
public class ConnectionInfo extends Obj
{
   // Tunables

   /**
    * The default column name length.
    */
   public static final int DEFAULT_COLUMN_NAME_LENGTH = 8;

   /**
    * Column name length for when no length is specified.
    */
   static final int UNSPECIFIED_COLUMN_NAME_LENGTH = 32;

   // constants used to parse the return ResultSet of 
   // java.sql.DatabaseMetaData.getCatalogs(), java.sql.DatabaseMetadata.getSchemas(),
   // and java.sql.DatabaseMetadata.getTables

   private static final String JNET_SQLSERVER = "jsql.JSQLDriver";
   private static final String SQLSERVER_SQLSERVER = "sqlserver.SQLServerDriver";
   
   private static final int GETCATALOG_NAME_COLUMN = 1;

   /** Use these constants to parse the return ResultSet of 
    * java.sql.DatabaseMetaData.getSchemas().
    */
   private static final int GETSCHEMA_NAME_COLUMN = 1;
   /**
    * 1-based positions in the getSchemas result. Column 2, the catalog, may be absent; getSchemas
    * handles that.
    */
   private static final int GETSCHEMA_CATALOG_COLUMN = 2;
   
   /** Use these constants to parse the return ResultSet of 
    * java.sql.DatabaseMetaData.getTables().
    * @see #getTables
    */
   private static final int TABLE_NAME_COLUMN = 3;
   /**
    * getTables positions of TABLE_NAME and TABLE_TYPE.
    */
   private static final int TABLE_TYPE_COLUMN = 4;
   
   /** Use these constants to parse the return ResultSet of 
    * java.sql.DatabaseMetaData.getTableTypes().
    */
   private static final int TYPES_TYPE_COLUMN = 1;
   
   /** Use these constants to parse the return ResultSet of 
    * java.sql.DatabaseMetaData.getIndexInfo().
    * @see #findUniqueCols
    */
   private static final int INDEX_NON_UNIQUE = 4;
   /**
    * getIndexInfo positions: NON_UNIQUE 4, INDEX_NAME 6, COLUMN_NAME 9.
    */
   private static final int INDEX_COLUMN_NAME = 9;
   private static final int INDEX_INDEX_NAME = 6;
   
   /**
    * Position of COLUMN_NAME in the getPrimaryKeys result.
    */
   private static final int PRIMARYKEY_COLUMN_NAME = 4;
   
   /** Use these constants to parse the return ResultSet of 
    * java.sql.DatabaseMetaData.getColumns()
    */
   private static final int COLUMN_COLUMN_NAME = 4;
   /**
    * getColumns positions: COLUMN_NAME 4, DATA_TYPE 5.
    */
   private static final int COLUMN_DATA_TYPE = 5;
   
   private static final String ORACLE_EX_01031 = "ORA-01031"; // error code for insufficient privileges
   private static final String ORACLE_EX_01000 = "ORA-01000"; // error code for maximum open cursors exceeded
   
   /**
    * This array map 'local' table types to database types
    */
   private static final String s_strTypeMap[][] = 
   {
      { "TABLE", },
      { "VIEW", },
      { "ALIAS", "SYNONYM" },
      { "SYSTEM TABLE", },
      { "GLOBAL TEMPORARY", "LOCAL TEMPORARY", }
   };

   // state variables :
   /**
    * The group representing the active document
    */
   private Group m_group;
   /**
    * List of schema names we are to ignore because of insufficient 
    * user privileges
    */
   private final StringArray m_schemasToAvoid;
   /**
    * True if the driver has been registered
    */
   private boolean m_bLoadedDriver;
   /**
    * The established SQL connection
    */
   private Connection m_conn;
   /**
    * Set only for a query-managed connection. close() hands it back to the query.
    */
   private WrappedConnection m_wrappedConn;
   /**
    * A list of table types understood by this datbase
    */
   private StringArray m_saValidTableTypes;
   /**
    * The meta-data object associated with this connection
    */
   private DatabaseMetaData m_dbmd;
   /** Methods related to SQL identifiers such as tables, columns, etc. */
   private IdentifierParser m_identifierParser;
   /**
    * Constants used to establish the connection
    */
   private final String m_driverName;
   private final String m_databaseUrl;
   private final String m_userName;
   private final String m_password;
   /**
    * When set, connections are borrowed from this query instead of being opened here.
    */
   private JdbcQuery m_qry;

   private ConnectionInfo( String driverName, String databaseURL,
                           String userName, String password, Group grp )
   {
      m_driverName = driverName;
      m_databaseUrl = databaseURL;
      m_userName = userName;
      m_password = password;
      m_bLoadedDriver = false;
      m_conn = null;
      m_schemasToAvoid = new StringArray();
      m_schemasToAvoid.setAllowDuplicates( false );
      m_saValidTableTypes = null;
      m_group = grp;
   }


   public ConnectionInfo( JDBC jdbc ) 
   {
      this( jdbc.getDriverName(), jdbc.getDatabase(), jdbc.getUserName(),
            jdbc.getPassword(), jdbc.getGroup() );
   }

   /**
    * This constructor is used by JdbcQuery as a way to access
    * identifier quote information and database meta-data
    * from a connection managed by the associated JdbcQuery object.
    * 
    * @param qry The associated query object
    */
   public ConnectionInfo( JdbcQuery qry )
   {
      // The query's data source must be a JDBC instance, or the cast throws ClassCastException.
      // m_qry is set after the delegated constructor, so driver checks still use the data source's
      // driver name.
      this( (JDBC)qry.getDataSource() );
      m_qry = qry;
   }
   
   /**
    * Copying is not supported.
    */
   public Mutable newInstance( CopyInfo obj )
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Copying is not supported.
    */
   public void copy( Const var, CopyInfo obj )
   {
      throw new UnsupportedOperationException();
   }
   
   /**
    * Returns a string array of catalogs for this connection.
    *
    * @return A string array with information about the available catalogs
    * @throws SQLException if a database access error occurs
    */
   public String[] getDatabaseCatalogs()
      throws SQLException
   {
      return getMetaData().getCatalogs();
   }

   /**
    * Returns a string array of schemas for this connection.
    *
    * @return A string array with information about the available schemas
    * @throws SQLException if a database access error occurs
    */
   public String[] getDatabaseSchemas()
      throws SQLException
   {
      return getDatabaseSchemas( null );
   }
   
   /**
    * Return a list of schemas for a specified catalog.
    *
    * @param catalog The name of the catalog to return schemas for, or null for all
    * @return A string array of schemas
    * @throws SQLException if a database access error occurs
    */
   public String[] getDatabaseSchemas( String catalog )
      throws SQLException
   {
      return getMetaData().getSchemas( catalog );
   }
   
   private StringArray getValidTableTypes()
      throws SQLException      
   {
      // The type list is read once per ConnectionInfo. If the driver returns no result set, it
      // stays null and is asked for again on the next call.
      if ( m_saValidTableTypes == null )
      {
         Connection connection = getConnection();
         java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
         ResultSet rs = dbMetaData.getTableTypes();
         if ( rs != null )
         {
            try
            {
               m_saValidTableTypes = new StringArray( null, true, false, false );
               while ( rs.next() )
               {
                  String typeStr = rs.getString(TYPES_TYPE_COLUMN);
            
                  if (typeStr != null)
                  {
                     // Names are trimmed so that padded values compare equal to the names in
                     // s_strTypeMap.
                     m_saValidTableTypes.add(typeStr.trim());
                  }
               }
            }
            finally
            {
               rs.close();
            }
         }
      }
      return m_saValidTableTypes;
   }

   /**
    * Get a list of database objects supported by the driver indicated
    * by indexes in the supplied type indexes that map to values in the
    * {@link DatabaseQueryTable} interface.
    * 
    * @param typeIndexes Array of integer values from the interface
    *           {@link DatabaseQueryTable} indicating table types wanted.
    * @return List of type strings used by the driver of interest.
    * @throws SQLException
    */
   private String[] getTableTypes(int[] typeIndexes) throws SQLException {
      StringArray workingTypes = getValidTableTypes();
      // If the driver gave no table-type result, this returns null, and getDatabaseTables then
      // returns an empty array.
      if (workingTypes == null)
      {
         return null;
      }
      StringArray validTypes = new StringArray( null, true, false, false );
      // Populate list with all valid table types that have mapped string arrays in
      // s_strTypeMap  @see DatabaseQueryTable for the definitions
      for ( int i = 0; i < typeIndexes.length; i++ )
      {
         // typeIndexes are row numbers of s_strTypeMap, which follow the type constants of
         // DatabaseQueryTable. An index outside 0..4 throws ArrayIndexOutOfBoundsException. Only
         // names the driver also lists are kept: a driver reporting SYNONYM but not ALIAS gives
         // only SYNONYM for index 2.
         String[] list = s_strTypeMap[typeIndexes[i]];
         for ( int j = 0; j < list.length; j++ )
         {
            String type = list[j];
            if ( workingTypes.find( type ) >= 0 )
            {
               validTypes.add( type );
            }
         }
      }
      return validTypes.getArray();
   }
   
   /**
    * Return a list of tables and views found in the specified database.
    *
    * @param catalog The name of the database to return table information for.
    * @return An array of tables
    * @throws SQLException if a database access error occurs
    */
   public DatabaseQueryTable[] getDatabaseTables( String catalog, String schema )
      throws SQLException
   {
      // Indexes 0 and 1 select the TABLE and VIEW rows of s_strTypeMap.
      return getDatabaseTables( catalog, schema, new int[] { 0, 1 } );
   }

   
   /**
    * Return a list of table names found in the specified database and schema.
    * 
    * @param catalog
    *           The name of the database to return table information for.
    * @param schema
    *           If not null this limits the schema to match.
    * @param typeIndexes
    *           Integer array indicating the table types to return.
    * @return Array of table types
    * @throws SQLException
    *            if a database access error occurs
    */
   public DatabaseQueryTable[] getDatabaseTables( String catalog, String schema, int typeIndexes[] )
      throws SQLException
   {
      List workingList = new ArrayList();
      String strTypes[] = getTableTypes( typeIndexes );

      if (strTypes != null && strTypes.length > 0)
      {
         Connection connection = getConnection();
         if ( connection != null )
         {
            java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
            List tableList = getTables( dbMetaData, catalog, schema, strTypes );

            for ( Iterator ii = tableList.iterator(); ii.hasNext(); )
            {
               TableData tableData = (TableData)ii.next();
               int i;
               // The matching row index becomes the numeric type, and matching ignores case. A
               // type name that matches no row is reported as 0, the TABLE row.
               int nType = 0;
               String strType = tableData.getType();
               // Decode string representation of the type of the table
               // (table in working list comes from the underlying database)
               // Normalize it to an integer value to be used in other modules
               // Logic uses string array indexed by the set of static
               // integer values defined in the interface DatabaseQueryTable
               for ( i = 0; i < s_strTypeMap.length; i++ )
               {
                  String list[] = s_strTypeMap[i];
                  for ( int j = 0; j < list.length; j++ )
                  {
                     if ( strType.equalsIgnoreCase( list[j] ) )
                     {
                        nType = i;
                        break;
                     }
                  }
               }
               workingList.add( new DatabaseQueryTable( tableData.getName(), nType ) );
            }
         }
      }
      int cnt = workingList.size();
      DatabaseQueryTable[] tableNames = new DatabaseQueryTable[cnt];
      for ( int i = 0; i < cnt; i++ )
      {
         tableNames[i] = (DatabaseQueryTable)workingList.get(i);
      }
      return tableNames;
   }

   /**
    * Return a list of column names that can be member of the field list 
    * in the SQL where clause and still guarantee that only one record will
    * be affected due to the fact the combination defines a unique key path.
    *
    * @param table  The name of the table to return field information for
    * @param schema The schema that contains the table
    * @return The unique column names (empty if none found)
    * @throws SQLException if a database access error occurs
    */
   public StringArray findUniqueCols( String table, String schema, int baseType )
      throws SQLException
   {
      Connection connection = getConnection();
      StringArray uniqueCols = new StringArray();

      if ( (connection != null) && (table != null) )
      {
         // foundUniqueCol is set on the first qualifying index row and never cleared. The primary
         // key lookup below therefore runs only when no unique index row was seen at all, even if
         // every column added was later removed as part of a multi-column index.
         boolean foundUniqueCol = false;
         ResultSet rs = null;
         try
         {
            java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
            // unique=true asks the driver for unique indexes only. The nonUnique test below
            // filters again, so non-unique rows are skipped even if a driver returns them.
            rs = dbMetaData.getIndexInfo( null, schema, table, true, false );
            if ( rs != null )
            {
               boolean nonUnique = false;
               // maps index names to the unique column names:
               Map indexName = new Hashtable();
               // Index rows come one per column. The first column seen for an index name is added,
               // and every later column of the same index removes that first column again.
               // Example: a unique index IX on (A, B) adds A, then B removes A, so IX leaves
               // nothing, while a single-column unique index on C leaves C. Only single-column
               // unique indexes end up in the result.
               while ( rs.next() )
               {
                  nonUnique = rs.getBoolean( INDEX_NON_UNIQUE );
                  String uniqueColName = rs.getString( INDEX_COLUMN_NAME );
                  String sIndexName = rs.getString( INDEX_INDEX_NAME );
                  //columns with the same index name combine to form
                  //a viable database table index (primary key).
                  if ( (sIndexName != null) &&
                       (uniqueColName != null) && !nonUnique )
                  {
                     //insert the column name string into the
                     //mapped collection if the index name is not
                     //already present.
                     if ( indexName.get( sIndexName ) == null )
                     {
                        uniqueCols.add( uniqueColName );
                        foundUniqueCol = true;
                        indexName.put( sIndexName, uniqueColName );
                     }
                     else
                     {
                        //remove the name of any column reference
                        //that is part of a multi column index.
                        uniqueCols.remove( (String)indexName.get( sIndexName ) );
                     }
                  }
               }
            }
         }
         catch ( SQLException e )
         {
            // On insufficient privileges, remember the schema so it
            // can be avoided. On too many open cursors, close the
            // connection to free up resources and open a new one.
            if ( e.getMessage().startsWith( ORACLE_EX_01031 ) )
               m_schemasToAvoid.add( schema );
            else if (e.getMessage().startsWith( ORACLE_EX_01000 ))
            {
                // close() also drops the cached meta-data. getConnection() then opens a new
                // connection, or borrows one for a query-managed connection.
                close();
                // get a new connection object, since the one
                // used here was closed by the earlier instruction
                getConnection();
            }
         }
         finally
         {
            if ( rs != null )
            {
               rs.close();
            }
         }

         if ( !foundUniqueCol )
         {
            // if we don't get one or more of the column names using 
            // getIndexInfo(), we use the getPrimaryKeys() method 
            // to get the primary keys.
            rs = null;
            try
            {
               java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
               rs = dbMetaData.getPrimaryKeys( "", schema, table );
               if ( rs != null )
               {
                  // use the primary key only if it has exactly one column
                  if ( rs.next() )
                  {
                     // A composite primary key contributes nothing. The column is kept only when
                     // the result holds exactly one row.
                     String primaryKeyColName = rs.getString( PRIMARYKEY_COLUMN_NAME );
                     if ( primaryKeyColName != null )
                     {
                        // test that there are no more entries
                        if ( !rs.next() )
                           uniqueCols.add( primaryKeyColName );
                     }
                  }
               }
            }
            catch ( SQLException e )
            {
               if ( e.getMessage().startsWith( ORACLE_EX_01000 ) )
               {
                  close();
                  // get a new connection object, since the one
                  // used here was closed by the earlier instruction
                  getConnection();
               }
            }
            finally
            {
               if ( rs != null )
               {
                  rs.close();                   // Clean up
               }
            }
         }
      }
      return uniqueCols;
   }

   /**
    * Return the stored procedure sql generator to use for the
    * string that drives the calling of a stored procedure.
    * @param spInfo Used to store the string array of arguments used 
    * for this call
    * @return The generator matching the driver of this connection
    */
   public StoredProcedureSQLGenerator getStoredProcedureSQLGenerator( 
              StoredProcedureSQLGenerator.StoredProcedureInfo spInfo )
   {
      StoredProcedureSQLGenerator generator;
      // Oracle is tested first, so a driver name matching both tests gets the Oracle generator.
      if ( isOracle() )
      {
         generator = new StoredProcedureSQLGenerator.OracleSPSQLGenerator( spInfo );
      }
      else if (isODBCBridge())
      {      
         generator = new StoredProcedureSQLGenerator.OdbcSPSQLGenerator( spInfo );
      }
      else
      {      
         generator = new StoredProcedureSQLGenerator( spInfo );
      }
      return generator;
   }
   
   /**
    * Return a list of JDBC record columns in the specified table.
    * Return datatype and field label.
    *
    * @param table   The name of the table to return field information for
    * @param schema  Schema that contains the table or null
    * @return An array of column info objects (null if there is no connection or table)
    * @throws SQLException if a database access error occurs
    */
   public ColumnInfo[] getTableColumns( String table, String schema, int baseType )
      throws SQLException
   {
      ColumnInfo[] fields = null;
      Connection connection = getConnection();

      if ( (connection != null) && (table != null) )
      {
         ResultSet rs = null;
         try
         {
            // With a schema, getColumns is tried twice with it. If both attempts throw (any
            // Throwable), it is tried twice without it. A lookup without a schema can return
            // columns of same-named tables in other schemas, and the schema passed in is still
            // recorded in each ColumnInfo. A second failure of the schema-less attempt propagates.
            if ( (schema != null) && (schema.length() != 0) )
            {
               try
               {
                  try 
                  {
                     // try first with the schema name
                     java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                     rs = dbMetaData.getColumns( null, schema, table, null );
                  }
                  catch ( SQLException e ) 
                  {
                     // retry once with the schema name
                     java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                     rs = dbMetaData.getColumns( null, schema, table, null );
                  }
               }
               catch ( Throwable t )
               {
                  // if that fails then try without the schema name
                  try
                  {
                     java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                     rs = dbMetaData.getColumns( null, null, table, null );
                  }
                  catch ( SQLException e )
                  {
                     // perform the operation again
                     java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                     rs = dbMetaData.getColumns( null, null, table, null );
                  }
               }
            }
            else
            {
               // try first without the schema name
               try 
               {
                  // Without a schema the call is simply tried twice. The second failure propagates
                  // to the caller.
                  java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                  rs = dbMetaData.getColumns( null, null, table, null );
               }
               catch ( SQLException e ) 
               {
                  // perform the operation again
                  java.sql.DatabaseMetaData dbMetaData = connection.getMetaData();
                  rs = dbMetaData.getColumns( null, null, table, null );
               }
            }
            
            final List fieldList = new ArrayList();
            while ( rs.next() )
            {
               String columnName = rs.getString( COLUMN_COLUMN_NAME );
               // The label is the column name itself, and COLUMN_DATA_TYPE holds a java.sql.Types
               // code.
               ColumnInfo ci = new ColumnInfo( columnName, rs
                  .getShort( COLUMN_DATA_TYPE ), columnName, null, schema );
               fieldList.add( ci );
            }
            int cnt = fieldList.size();
            fields = new ColumnInfo[cnt];
            for ( int i = 0; i < cnt; i++ )
            {
               fields[i] = (ColumnInfo)fieldList.get(i);
            }
         }
         finally
         {
            if ( rs != null )
            {
               rs.close();
            }
         }
      }
      return fields;
   }

   /**
    * Process a ResultSet containing table data.
    * 
    * @param dbMetaData
    * @param catalog
    * @param schema
    * @param strTypes
    * @param tableList
    * @throws SQLException
    */
   private void processTableResultSet( java.sql.DatabaseMetaData dbMetaData, String catalog,
      String schema, String []strTypes, List tableList ) throws SQLException
   {
      ResultSet rs = dbMetaData.getTables( catalog, schema, "%", strTypes );
      if ( rs != null )
      {
         try
         {
            while ( rs.next() )
            {
               String nameStr = rs.getString( TABLE_NAME_COLUMN );
               String typeStr = rs.getString( TABLE_TYPE_COLUMN );
               tableList.add( new TableData( nameStr, typeStr ) );
            }
         }
         finally
         {
            rs.close();
         }
      }
   }
   
   /**
    * Returns a list of TableData for the tables matching the
    * specified parameters.
    *
    * @param dbMetaData DatbaseMetaData to use for retrieval
    * @param catalog    The name of the catalog to return table information for
    * @param schema     The name of the schema to return information for
    * @param strTypes   The table types to return. If null or zero length
    *                   no table type is matched.
    * @return A list of TableData objects
    * @throws SQLException if a database access error occurs
    */
   private List getTables( java.sql.DatabaseMetaData dbMetaData, String catalog, String schema, String []strTypes )
      throws SQLException
   {
      List tableList = new ArrayList();
      // A null type array would ask getTables for every table type. An empty request is therefore
      // replaced by a single placeholder type name that appears in no row of s_strTypeMap, so only
      // objects reported with that exact type are returned rather than all of them.
      if ( strTypes == null || strTypes.length == 0 )
      {
         strTypes = new String[1];
         strTypes[0] = "NOTABLES";
      }
      try
      {
         processTableResultSet( dbMetaData, catalog, schema, strTypes, tableList );
      }
      catch ( Throwable e )
      {         
         // With a null catalog, any failure of the plain lookup falls back to looping over
         // catalogs, or over schemas when there are none. tableList.clear() discards rows gathered
         // before the failure, and errors inside the fallback propagate. With a non-null catalog,
         // or a non-null schema and no catalogs, the failure is swallowed and the rows collected
         // so far are returned.
         if ( catalog == null )
         {            
            // If the tables cannot be listed without a catalog,
            // get the tables information for ALL catalogs.
            String []strCatalogs = getDatabaseCatalogs();
            if ( strCatalogs != null && strCatalogs.length != 0 )
            {
               tableList.clear();
               for ( int i = 0; i < strCatalogs.length; i++ )
               {
                  if ( schema == null )
                  {                     
                     // getDatabaseSchemas(null) returns the schemas of all catalogs, so each
                     // catalog here is paired with every known schema, not only its own.
                     String [] strSchemas = getDatabaseSchemas( null );
                     if ( strSchemas != null && strSchemas.length > 0 )
                     {                        
                        for ( int j = 0; j < strSchemas.length; j++ )
                        {
                           processTableResultSet( dbMetaData, strCatalogs[i], strSchemas[j], strTypes, tableList );
                        }
                     }
                  }
                  else
                  {                     
                     processTableResultSet( dbMetaData, strCatalogs[i], schema, strTypes, tableList );
                  }
               }
               
               return tableList;
            }            
            else if ( schema == null )
            {
               // Without catalogs, get the tables information
               // for every schema.
               tableList.clear();
               String []strSchemas = getDatabaseSchemas( null );
                        
               if ( strSchemas != null && strSchemas.length > 0 )
               {                        
                  for ( int i = 0; i < strSchemas.length; i++ )
                  {
                     processTableResultSet( dbMetaData, null, strSchemas[i], strTypes, tableList );
                  }
               }
               
                  return tableList;
            }
         }            
      }
      
      return tableList;
   }
   
   /**
    * Get the list of records of distinct data for field included in the table.
    *
    * @param grp          The group used to format date and time values
    * @param table        The table to use in the query
    * @param fldName      The field of interest
    * @param targetCount  How many records to request
    * @return The distinct non-null values, or null if there is no connection or result
    * @throws SQLException if a database access error occurs
    */
   public StringArray getRecordsForField( Group grp, String table, String fldName, 
                                           int targetCount )
      throws SQLException
   {
      Connection connection = getConnection();
      if ( connection == null )
      {
         return null;
      }
      StringBuffer sb = new StringBuffer( "SELECT DISTINCT " );
      sb.append( fldName ).append( " FROM " ).append( table );
      sb.append( " WHERE " ).append( fldName ).append( " Is Not Null" );
      sb.append( " ORDER BY " ).append( fldName );
      PreparedStatement pstmt = connection.prepareStatement( sb.toString() );
      try
      {
      // In JDBC, setMaxRows(0) means no limit, but the loop then reads nothing because targetCount
      // is already 0. A negative count makes setMaxRows throw.
      pstmt.setMaxRows( targetCount );
      ResultSet rs = pstmt.executeQuery();
      if ( rs == null )
      {
         return null;
      }
      // With no Group the type stays VARCHAR, so date and time values are read as plain strings.
      // Formatting them in the cases below needs the Group.
      int recType = Types.VARCHAR;
      ResultSetMetaData metaData = rs.getMetaData();
      if ( (metaData != null) && (grp != null) )
      {        
    	  recType = metaData.getColumnType( 1 );
      }      
      // dtm exists only for the three date/time types, and those are the only cases that use it.
      DateTime dtm = (recType == Types.DATE || recType == Types.TIME
                     || recType == Types.TIMESTAMP ) ? new DateTime() : null;
      StringArray oldStrings = new StringArray( null, false, false, false );
      // targetCount counts down only for non-null values, so a null value does not use up the
      // quota. setMaxRows above still caps the rows fetched.
      while ( rs.next() && 0 < targetCount )
      {
         String field_str = null;
         switch ( recType )
         {
            case Types.TIMESTAMP:
            {
               Timestamp timeVal = rs.getTimestamp( 1 );
               if ( timeVal != null )
               {
                  long msTime = timeVal.getTime();
                  double value = DateTime.getExcelTime( msTime );
                  field_str = dtm.getString( value, grp, 22 );
               }
               break;
            }
            case Types.DATE:
            {
               Date dateVal = rs.getDate( 1 );
               if ( dateVal != null )
               {
                  long msTime = dateVal.getTime();
                  double value = DateTime.getExcelTime( msTime );
                  field_str = dtm.getString( value, grp, 14 );
               }
               break;
            }
            case Types.TIME:
            {
               Time timeVal = rs.getTime( 1 );
               if ( timeVal != null )
               {
                  long msTime = timeVal.getTime();
                  double value = DateTime.getExcelTime( msTime );
                  field_str = dtm.getString( value, grp, 19 );
               }
               break;
            }
            default: 
            {
               field_str = rs.getString( 1 );
               break;
            }
         }
         if ( field_str != null )
         {
            oldStrings.add( field_str );
            --targetCount;
         }
      }      
      return oldStrings;
      }
      finally
      {
         // Closing the statement also closes its ResultSet, so rs is not closed separately.
         pstmt.close();
      }
   }
   
   private static String getConnectionErrorMessage( Group grp,
                              String driverName, int messageId )
   {
      Resources res = Resources.getResources( grp );
      String msg = res.getString( messageId );
      return RscBase.formatString( msg, driverName );
   }
   
   /**
    * Register a driver with the <code>DriverManager</code>.
    * The driver is required to have a no-arg constructor that is
    * specified in the JDBC standard.
    * 
    * @param driverName
    * @throws SQLException
    */
   public static Driver registerDriver( Group grp, String driverName )
      throws SQLException
   {
      try
      {
         // Each call creates and registers a new driver instance, and ConnectionInfo calls it at
         // most once per object. Other failures, such as a class that does not implement Driver,
         // propagate without conversion to SQLException.
         Class driverClass = Class.forName( driverName );
         Driver driver = (Driver) driverClass.newInstance();
         DriverManager.registerDriver( driver );
         return driver;
      }
      catch ( InstantiationException e )
      {
         throw new SQLException( getConnectionErrorMessage( grp, driverName,
            Resources.rscDriverInstantiation ) );
      }
      catch ( IllegalAccessException e )
      {
         throw new SQLException( getConnectionErrorMessage( grp, driverName,
            Resources.rscDriverAccess ) );
      }
      catch ( ClassNotFoundException e )
      {
         throw new SQLException( getConnectionErrorMessage( grp, driverName, 
            Resources.rscDriverNotFound ) );
      }
   }

   /**
    * Returns the sql connection, establishing it if needed.
    *
    * @throws SQLException if the connection cannot be established
    */
   private synchronized Connection getConnection()
      throws SQLException
   {
      // With a JdbcQuery, the connection is borrowed from it on every call, and m_wrappedConn is
      // kept so that close() can hand it back. Otherwise one connection is opened lazily and
      // reused until close().
      if ( m_qry == null )
      {      
         if ( !m_bLoadedDriver )
         {
            // If registration throws, m_bLoadedDriver stays false and the next call tries again.
            registerDriver( m_group, m_driverName );
            m_bLoadedDriver = true;
         }
         if ( m_bLoadedDriver && (m_conn == null) )
         {
            // get a new connection
            try
            {
               m_conn = establishConnection( m_driverName, m_databaseUrl,
                  m_userName, m_password );
            }
            catch ( SQLException e ) 
            {
               m_conn = null;
               throw e;
            }
         }
      }
      else
      {
         m_wrappedConn = m_qry.getConnection();
         m_conn = m_wrappedConn.getConnection();
      }
      // Wrapping an already wrapped connection returns it as is, so calling this on every request
      // does not nest wrappers.
      m_conn = getConnectionWrapper( m_conn );
      return m_conn;
   }
   
   static Class connectionClass;

   /**
    * Return class wrapper on SQL Connection object to facilitate
    * late binding to minimum supported version of JDBC.
    * 
    * @param c The SQL connection
    * @return A reference to the connection (or the wrapper)
    */
   private static Connection getConnectionWrapper( Connection c )
   {
      // This test stops re-wrapping only if both versioned classes are AcConnection types.
      // Otherwise each getConnection call would add another layer.
      if ( c instanceof AcConnection )
      {
         // already wrapped, by establishConnection or an earlier call
         return c;
      }
      // The class name is chosen at run time, so only the wrapper for the running JDK is loaded.
      String className = Version.isJava1dot4orBetter()? 
         "com.f1j.data.jdbc.jdk_1_4.AcConnection" 
         : "com.f1j.data.jdbc.jdk_1_3.AcConnection";
      Connection con;
      try
      {
         // connectionClass is filled lazily without locking. Concurrent first calls may each load
         // java.sql.Connection, but they store the same Class.
         con = (Connection)  NewReflectionManager.createInstance(
            className, 
            ConnectionInfo.connectionClass == null ? 
                        ( ConnectionInfo.connectionClass = loadClass( "java.sql.Connection" ) )
                        : ConnectionInfo.connectionClass, c );
      }
      catch ( Throwable t )
      {
         // Any failure to build the wrapper, including a missing class, returns the raw
         // connection. Callers must therefore work with either.
         con = c;
      }      
      return con;
   }
   
   public String getDriverName()
   {
      return m_driverName;
   }

   public String getUserName()
   {
      return m_userName;
   }   
   
   /**
    * Returns the current catalog of the connection if the database
    * supports catalogs, otherwise null.
   */
   public String getConnectionCatalog()
   {
      String catalog = null; 
      try
      {
        // getConnection is called only when the database lists at least one catalog. Any
        // SQLException gives null.
        String [] dbCatalogs = getDatabaseCatalogs();
        if (dbCatalogs != null && dbCatalogs.length > 0 )
        {
           Connection connection = getConnection();
           catalog = connection.getCatalog();
        }
      }
      catch ( SQLException e )
      {                    
         // no exception handling code
      }      
      return catalog;
   }
   /**
    * True if the driver name contains both "db2" and "ibm" (case-insensitive).
    */
   public boolean isDB2( String driverName )
   {
      boolean retVal = false;
      if ( driverName != null )
         retVal = driverName.toLowerCase().indexOf( "db2" ) != -1 &&
                  driverName.toLowerCase().indexOf( "ibm" ) != -1; 
      return retVal;
   }
   
   public static boolean isInformix2x(String driverName)
   {
      return "com.informix.jdbc.IfxDriver".equals(driverName);
   }
   
   public static boolean isODBCBridge(String driverName)
   {
      return "sun.jdbc.odbc.JdbcOdbcDriver".equals(driverName);
   }
   
   /**
    * True if the driver name contains "oracle" (case-insensitive).
    */
   public static boolean isOracle( String driverName )
   {
      boolean retVal = false;
      if ( driverName != null )
         retVal = driverName.toLowerCase().indexOf( "oracle" ) != -1;
      return retVal;
   }   
   
   /**
    * True only for the oracle.jdbc.driver.OracleDriver class name.
    */
   static boolean isOracle2(String driverName)
   {
      return "oracle.jdbc.driver.OracleDriver".equals(driverName);
   }
   
   /**
    * True if the driver name contains jsql.JSQLDriver or
    * sqlserver.SQLServerDriver after its first character.
    */
   public static boolean isSQLServer( String driverName )
   {
      boolean retVal = false;
      // indexOf > 0 needs at least one character before the match, so a name that begins with
      // jsql.JSQLDriver itself yields false.
      if ( driverName != null )
         retVal = driverName.indexOf( JNET_SQLSERVER ) > 0 ||
            driverName.indexOf( SQLSERVER_SQLSERVER ) > 0;
      return retVal;
   }
   
   /**
    * Connections of the Pointbase driver, com.pointbase.jdbc.jdbcUniversalDriver,
    * get autocommit turned off.
    */
   static boolean isPointbase(String driverName)
   {
      return "com.pointbase.jdbc.jdbcUniversalDriver".equals(driverName);
   }

   public static boolean isSybase( String driverName )
   {
      boolean bSybase = false;
      if ( "com.sybase.jdbc2.jdbc.SybDriver".equals( driverName ) ) 
      {
         bSybase = true;
      }
      return bSybase;
   }
   
   /** @see #isDB2(String) */
   boolean isDB2()
   {
      return isDB2( getDriverName() );
   }

   /** @see #isInformix2x(String) */
   boolean isInformix2x()
   {
      return isInformix2x( getDriverName() );
   }

   /** @see #isODBCBridge(String) */
   boolean isODBCBridge()
   {
      return isODBCBridge( getDriverName() );
   }
   
   /** @see #isOracle(String) */
   /*package*/ boolean isOracle()
   {
      return isOracle( getDriverName() );
   }
   
   /** @see #isOracle2(String) */
   boolean isOracle2()
   {
      return isOracle2( getDriverName() );
   }

   /** @see #isSQLServer(String) */
   boolean isSQLServer()
   {
      return isSQLServer( getDriverName() );
   }
   
   /**
    * 
    * com.sybase.jdbc2.jdbc.SybDriver is the JDBC driver class name of a Sybase driver.
    *
    */
   boolean isSybase()
   {
      return isSybase( getDriverName() );
   }
   
   /**
    * @see #isPointbase(String)
    */
   boolean isPointbase()
   {
      return isPointbase( getDriverName() );
   }

   public void close()
   {
      try
      {
         // Clearing m_dbmd drops all cached meta-data (quotes, catalogs, schemas), so it is
         // rebuilt from the next connection. m_identifierParser is kept, and errors while closing
         // are ignored.
         m_dbmd = null;
         if ( m_qry == null )
         {         
            if ( m_conn != null )
            {
               m_conn.close();
               m_conn = null;
            }
         }
         else
         {
            // A borrowed connection goes back to the query rather than being closed. m_conn is
            // reassigned on the next getConnection call.
            m_qry.closeConnection( m_wrappedConn );
            m_wrappedConn = null;
         }
      }
      catch ( Exception ex )
      {
      }
   }   


   /**
    * Verifies that a connection to the data source can be made;
    * releases the data source connection on failure.
    */
   public static void validateDataSource( JDBC ds ) throws SQLException
   {
      try
      {
         // Only an SQLException releases the data source connection. The ConnectionInfo is closed
         // only on success.
         ConnectionInfo ci = new ConnectionInfo( ds );
         ci.getConnection().getMetaData();
         ci.close();
      }
      catch ( SQLException e )
      {
         ds.releaseConnection();
         throw e;
      }
   }

   /**
    * Opens a connection to the database.
    *
    * @param       driverName   Driver class name.<p>
    * @param       databaseURL  Location name (depends on driver).<p>
    * @param       userName     User name.<p>
    * @param       password     User password.<p>
    *
    * @return      A java.sql.Connection object (or its wrapper)
    * @exception   SQLException
    */
   public static Connection establishConnection( String driverName,
                                                 String databaseURL,
                                                 String userName,
                                                 String password )
      throws SQLException
   {
      // Empty credentials are treated as absent. They are left out of the Properties below and
      // passed as null to the three-argument call.
      if ( (userName != null) && (userName.length() < 1) )
         userName = null;
      if ( (password != null) && (password.length() < 1) )
         password = null;
      Connection con = null;
      // These drivers get a Properties object so that driver-specific keys can be added.
      // Properties is a Hashtable and rejects null values, so each credential is put only when
      // present.
      if ( isSybase( driverName )
         || isOracle( driverName ) 
         || isInformix2x(driverName))
      {
         // explicitly create properties
         Properties props = new Properties();
         if ( userName != null )
         {
            props.put( "user", userName );
         }
         if ( password != null )
         {
            props.put( "password", password );
         }
         if ( isSybase( driverName ) )
         {
            props.put("FAKE_METADATA", "true");
         }
         if ( isOracle( driverName ) )
         {
            props.put( "fixedString", "true" );
         }
         if( isInformix2x(driverName) )
         {
            // turn off delimited identifiers for Informix
            props.put( "DELIMIDENT", "false" );
         }
         
         con = DriverManager.getConnection( databaseURL, props );
      }
      else
      {
         try
         {
            con = DriverManager.getConnection( databaseURL, userName, password );
         }
         catch ( SQLException e )
         {
            // When the call fails and a credential was missing, it is retried with empty strings.
            // When both were supplied, the first error is rethrown. If the retry also fails, its
            // exception replaces the first one.
            if ( (userName == null) || (password == null) )
            {
               try
               {
                  // retry with empty strings for the missing login values
                  con = DriverManager.getConnection( databaseURL,
                     (userName == null) ? "" : userName, 
                     (password == null) ? "" : password );
               }
               catch ( SQLException ex )
               {
                  if ( isOracle2( driverName ) )
                  {
                     // The oracle.jdbc.driver.OracleDriver gets blanks instead of null
                     con = DriverManager.getConnection( databaseURL, 
                        (userName == null) ? " " : userName, 
                        (password == null) ? " " : password );
                  }
                  else
                  {
                     throw ex;
                  }
               }
            }
            else
            {
               throw e;
            }
         }
      }
      if ( con != null )
      {
         // Pointbase connections are switched to manual commit, so their users must commit changes
         // themselves.
         if ( con.getAutoCommit() && isPointbase( driverName ) )
         {
            con.setAutoCommit( false );
         }
      }
      // The connection is already wrapped here, so getConnection's own wrapping step leaves it
      // alone.
      return getConnectionWrapper( con );
   }   

   /**
    * Return object describing quoting characters to use to
    * enforce case sensitivity in database object names
    * as passed to the driver during statement execution.
    * @return The quote characters (and other related info)
    */
   public IdentifierQuoteInfo getIdentifierQuoteInfo()
   {
      // setQuoteIfDigitPrefix changes the returned object itself. That object is either the
      // instance cached in DatabaseMetaData or the shared SQL92_IDENTIFIER_QUOTES constant, so
      // every other holder of it sees the flag.
      IdentifierQuoteInfo info;
      try
      {
         info = getMetaData().getIdentifierQuoteInfo();
      }
      catch ( SQLException ex )
      {
         info = IdentifierQuoteInfo.SQL92_IDENTIFIER_QUOTES;
      }
      info.setQuoteIfDigitPrefix( isSQLServer() );
      return info;
   }

   public boolean supportsCatalogsInTableDefinitions()
   {
      try
      {
         return getMetaData().supportsCatalogsInTableDefinitions();
      }
      catch ( SQLException ex )
      {
         return false;
      }
   }   
         
   /**
    * isSupportsStoredProcedures determines if the JDBC driver supports stored
    * procedures.
    *
    * @return true unless the driver reports that stored procedures
    * are not supported.
    * @see DatabaseMetaData#isSupportsStoredProcedures()
    */
   public boolean isSupportsStoredProcedures()
   {
      boolean bSupport = true;
      try
      {
         bSupport = getMetaData().isSupportsStoredProcedures();
      }
      catch ( SQLException ex )
      {
         // leave default for failure
      }
      return bSupport;
   }
   
   public IdentifierParser getIdentifierParser()
   {
      // The parser is built once and keeps its quote info even after close() clears the meta-data.
      if ( m_identifierParser == null )
      {
         m_identifierParser = new IdentifierParser( getIdentifierQuoteInfo() );
      }
      return m_identifierParser;
   }
   
   /**
    * Returns meta data for the connection database
    */
   DatabaseMetaData getMetaData()
      throws SQLException
   {
      if ( m_dbmd == null )
      {
         m_dbmd = new DatabaseMetaData( getConnection() );
      }
      return m_dbmd;
   }

   /**
    * Proxy for java.sql.DatabaseMetaData interface that provides
    * cached accessors to a subset of JDBC meta-data.
    */
   public static class DatabaseMetaData
   {
      /**
       * Wraps the JDBC meta-data of one connection. Each cache below is filled on first use and
       * kept until close() drops this object.
       */
      private static final String ACCESS_DATABASE_PRODUCT_NAME = "ACCESS";
      private IdentifierQuoteInfo m_idQuotes;
      private Boolean m_bQuoteMixedCase;
      private Boolean m_bQuoteLowerCase;
      private int m_maxColumnLength = -1;
      private StringArray m_catalogArray;
      private SchemaList m_schemaList;
      private Boolean m_supportsStoredProcedures;
      private final Connection m_conn;
      private final java.sql.DatabaseMetaData m_dbMetaData;
     
      private DatabaseMetaData( Connection conn ) throws SQLException
      {
         m_conn = conn;
         m_dbMetaData = m_conn.getMetaData();
      }
      
      /**
       * Returns an IdentifierQuoteInfo objects that specifies 
       * the quote strings to use with SQL statements.
       * @return The Identifier Quote Info
       */
      public IdentifierQuoteInfo getIdentifierQuoteInfo()
      {
         if (m_idQuotes == null)
         {
            try
            {
               m_idQuotes = new IdentifierQuoteInfo( m_dbMetaData.getIdentifierQuoteString() );
               m_idQuotes.setQuoteMixedCase( isQuoteMixedCase() );
               m_idQuotes.setQuoteLowerCase( isQuoteLowerCase() );
            }
            catch ( SQLException ex )
            {
               m_idQuotes = IdentifierQuoteInfo.SQL92_IDENTIFIER_QUOTES;
            }
         }
         return m_idQuotes;
      }
      
      public boolean isSupportsStoredProcedures()
      {
         // Computed once and cached. The product name must equal ACCESS exactly, including case.
         if ( m_supportsStoredProcedures == null )
         {       
            boolean result;
            try
            {
               // Access databases are treated as not supporting
               // stored procedures.
               String sProductName = m_dbMetaData.getDatabaseProductName();
               if ( ACCESS_DATABASE_PRODUCT_NAME.equals( sProductName ) )
                  result = false;
               else
               {
                  result = m_dbMetaData.supportsStoredProcedures();
               }
            }
            catch ( SQLException ex )
            {
               // leave default for failure
               result = true;
            }
            m_supportsStoredProcedures = Helpers.getBooleanInstance( result );
         }
         return m_supportsStoredProcedures;
      }
      
      public boolean supportsCatalogsInTableDefinitions()
      {
         try
         {
            return m_dbMetaData.supportsCatalogsInTableDefinitions();
         }
         catch ( SQLException ex )
         {
            return false;
         }
      }

      public boolean isQuoteMixedCase()
      {
         // Computed once per meta-data object. If the meta-data cannot be read, the answer
         // defaults to true, so mixed-case names are quoted.
         if ( m_bQuoteMixedCase == null )
         {         
            boolean result;
            try
            {
               // quote 'mixed case' identifiers if database 
               // does not support mixed case and it does support 
               // quoting mixed case identifiers.
               result = !m_dbMetaData.supportsMixedCaseIdentifiers() &&
                         m_dbMetaData.supportsMixedCaseQuotedIdentifiers();
            }
            catch ( SQLException ex )
            {
               result = true;
            }
            m_bQuoteMixedCase = Helpers.getBooleanInstance( result );
         }
         return m_bQuoteMixedCase;
      }

      public boolean isQuoteLowerCase()
      {
         if ( m_bQuoteLowerCase == null )
         {         
            boolean result;
            try
            {
               // This is the driver name reported by meta-data, not the class name. Any name
               // containing oracle in any case turns on quoting of lower-case identifiers.
               result = isOracle( m_dbMetaData.getDriverName() );
            }
            catch ( SQLException ex )
            {
               result = false;
            }
            m_bQuoteLowerCase = Helpers.getBooleanInstance( result );
         }
         return m_bQuoteLowerCase;
      }
      
      /**
       * getMaxColumnNameLength returns the maximum name length reported
       * by the driver, or DEFAULT_COLUMN_NAME_LENGTH if that fails.
       * 
       * @return the maximum number of characters allowed in the name.
       */
      public int getMaxColumnNameLength()
      {
         // -1 marks a value not yet read. A driver result of 0 is cached as is and not replaced by
         // the default.
         if ( m_maxColumnLength < 0 )
         {
            int result;
            try
            {
               result = m_dbMetaData.getMaxColumnNameLength();
            }
            catch ( SQLException ex )
            {
               result = DEFAULT_COLUMN_NAME_LENGTH;
            }
            m_maxColumnLength = result;
         }
         return m_maxColumnLength;
      }
      
      public String[] getCatalogs() throws SQLException
      {
         // m_catalogArray is set before the query runs. Once created, it is returned on later
         // calls even if the query failed part way.
         if ( m_catalogArray == null )
         {         
            m_catalogArray = new StringArray();
            ResultSet rs = null;
            try
            {
               rs = m_dbMetaData.getCatalogs();
               if ( rs != null )
               {
                  while (rs.next() )
                  {
                     String str = rs.getString( GETCATALOG_NAME_COLUMN );
                     m_catalogArray.add( str );
                  }
               }
            }
            finally
            {
               if ( rs != null )
               {
                  rs.close();
               }
            }
         }
         return m_catalogArray.getArray();
      }
      
      /**
       * Return a list of schemas.
       * 
       * @param catalog If null the schemas of all catalogs are returned
       * 
       * @return Array of schema names.
       */
      public String[] getSchemas( String catalog ) throws SQLException
      {
         // The schema list is loaded once for all catalogs and filtered on each call. Any
         // SQLException while loading is swallowed, leaving the list empty or partial for the life
         // of this object.
         if ( m_schemaList == null )
         {         
            m_schemaList = new SchemaList();
            try
            {
               ResultSet resultSet;
               try
               {
                  // first get all the schemas here
                  resultSet = m_dbMetaData.getSchemas();
               }
               catch ( SQLException ex )
               {
                  resultSet = m_dbMetaData.getSchemas();
               }
      
               if ( resultSet != null )
               {
                  try
                  {
                     // Catalogs are read first so that schemas without a catalog value can be
                     // paired with every catalog.
                     String[] catalogArray = getCatalogs();
      
                     while ( resultSet.next() )
                     {
                        String schema = resultSet
                           .getString( GETSCHEMA_NAME_COLUMN );
      
                        if ( schema == null )
                           continue;
      
                        // try to get the catalog for this schema here
                        String catalogName = null;
      
                        // Drivers whose result has only the schema column throw here. The schema
                        // is then treated as having no catalog.
                        try
                        {
                           catalogName = resultSet
                              .getString( GETSCHEMA_CATALOG_COLUMN );
                        }
                        catch ( Throwable ex )
                        { /* "must be no catalog column" */
                        }
      
                        // A schema with no catalog is listed under every catalog. If there are no
                        // catalogs either, it is stored with a null catalog, which a null filter
                        // still selects.
                        if ( (catalogName == null)
                           && (catalogArray != null)
                           && (catalogArray.length > 0) )
                        {
                           // associate schema with every database.
                           for ( int i = 0; i < catalogArray.length; i++ )
                           {
                              m_schemaList.add( new Schema( catalogArray[i],
                                 schema ) );
                           }
                        }
                        else
                        {
                           m_schemaList.add( new Schema( catalogName, schema ) );
                        }
                     }
                  }
                  finally
                  {
                     resultSet.close();
                  }
               }
            }
            catch ( SQLException ex )
            {
            }
         }
         StringArray saSchema = new StringArray( null, true, false, false );
         
         Iterator iterator = m_schemaList.getSchemaByCatalogIterator( catalog );
         while ( iterator.hasNext() )
         {
            Schema schema = (Schema)iterator.next();
            saSchema.add( schema.getName() );
         }
         return saSchema.getArray();
      }
      
   }
   
   /**
    * Methods related to SQL identifiers such as tables, columns, etc.
    */
   public static class IdentifierParser
   {
      private final IdentifierQuoteInfo m_idQuotes;
      
      IdentifierParser()
      {
         m_idQuotes = IdentifierQuoteInfo.SQL92_IDENTIFIER_QUOTES;
      }
      
      IdentifierParser( IdentifierQuoteInfo idQuotes )
      {
         m_idQuotes = idQuotes;
      }
      
      public IdentifierQuoteInfo getIdentifierQuoteInfo()
      {
         return m_idQuotes;
      }
      
      private String getStartQuote()
      {
         return getIdentifierQuoteInfo().getStartQuote();
      }
      
      private String getEndQuote()
      {
         return getIdentifierQuoteInfo().getEndQuote();
      }
      
      /**
       * Extracts catalog name
       */
      public String getCatalogName( String strIdentifier )
      {
         return Identifier.getCatalogName( strIdentifier, getStartQuote(), getEndQuote() );
      }
      
      /**
       * Extracts schema name
       */
      public String getSchemaName( String strIdentifier )
      {
         return Identifier.getSchemaName( strIdentifier, getStartQuote(), getEndQuote() );
      }
      
      /**
       * Extracts table name
       */
      public String getTableName( String strIdentifier )
      {
         return Identifier.getTableName( strIdentifier, getStartQuote(), getEndQuote() );
      }
      
      /**
       * Extracts column name
       */
      public String getColumnName( String strIdentifier )
      {
         return Identifier.getColumnName( strIdentifier, getStartQuote(), getEndQuote() );
      }
      
      /**
       * Returns normalized database identifier string
       */
      String getNormalizedString( String strIdentifier )
      {
         // strIdentifier must not be null and must not be empty after trimming, or charAt(0)
         // throws. "*" passes through so that SELECT * is not quoted.
         String strValue = strIdentifier.trim();
         
         if ( strValue.equals( "*") )
            return strValue;
         
         // -------------------------------------------------------
         // return string if already quoted ([], {}, '').
         // -------------------------------------------------------
         
         char c = strValue.charAt( 0 );
         
         if ( c == '\'' || c == '[' || c == '{' )
            return strValue;
         
         // A value counts as already quoted if either end carries one of these characters, so 'abc
         // is returned unchanged.
         c = strValue.charAt( strValue.length() - 1 );
         
         if ( c == '\'' || c == ']' || c == '}')
            return strValue;
         
         IdentifierQuoteInfo info = getIdentifierQuoteInfo();
            
         // -------------------------------------------------------
         // When quoting is needed, add whichever of the start
         // and end quotes is missing.
         // ---------------------------------------------------------
         boolean bStartOK = strValue.startsWith( info.getStartQuote() );
         // Only the missing quote is added. Example with double quotes: Order Date becomes "Order
         // Date", and "Order Date gets only the closing quote.
         boolean bEndOK = strValue.endsWith( info.getEndQuote() );
         
         if ( !(bStartOK && bEndOK) && isQuoteNeeded( strValue ) )
         {
            StringBuffer sb = new StringBuffer();
            
            // prepend quote
            if ( !bStartOK )
            {
               sb.append( info.getStartQuote() );
            }
         
            sb.append( strValue );
            
            // append quote
            if ( !bEndOK ) 
            {
               // append quote char
               sb.append( info.getEndQuote() );
            }
            
            strValue = sb.toString();
         }
         
         return strValue;
      }
      
      public boolean isQuoteNeeded( String sValue )
      {
         int length = sValue.length();
         
         IdentifierQuoteInfo info = getIdentifierQuoteInfo();
         
         boolean needsQuoting = false;
         
         // The digit-prefix rule applies only when the flag is set, which getIdentifierQuoteInfo
         // does for SQL Server driver names. When it applies, the character checks below are
         // skipped.
         if ( info.isQuoteIfDigitPrefix() && length > 0 && Character.isDigit( sValue.charAt( 0 ) ) )
         {
             needsQuoting = true;
         }
         else
         {
          
            boolean bAtLeastOneUpper = false;
            boolean bAtLeastOneLower = false;
            
            boolean bQuoteMixedCase = info.isQuoteMixedCase();
            boolean bQuoteLowerCase = info.isQuoteLowerCase();
            
            // Examples with both case flags set, as for Oracle: orders and Order_Id are quoted,
            // ORDERS is not. With only mixed-case quoting: OrderId is quoted, orders and ORDERS
            // are not. Any character other than a letter, a digit or connector punctuation such as
            // the underscore forces quoting, e.g. order-id. An empty string needs no quoting.
            for ( int pos = 0; pos < length && !needsQuoting; pos++ )
            {
               // check for common identifier delimiter
               
               char c = sValue.charAt( pos );
               
               // -------------------------------------------------------
               // Only letters, numbers, and underscore characters 
               // (connector punctuation) are accepted in identifiers
               // without quotes.
               // -------------------------------------------------------
               
               // If only Letters, numbers or underscore are used in the string, 
               // return the string as quote is not needed.
               if ( !(Character.isLetterOrDigit( c ) ||
                     Character.getType( c ) == Character.CONNECTOR_PUNCTUATION) )
               {
                  needsQuoting = true;
                  break;
               }
               else if ( bQuoteMixedCase || bQuoteLowerCase )
               {
                  if ( !bAtLeastOneUpper )
                  {
                     bAtLeastOneUpper = Character.isUpperCase( c );
                  }
               
                  if ( !bAtLeastOneLower )
                  {
                     bAtLeastOneLower = Character.isLowerCase( c );
                  }
                  if ( (bAtLeastOneUpper && bAtLeastOneLower) ||
                       (bQuoteLowerCase && bAtLeastOneLower) )
                  {
                     needsQuoting = true;
                  }
               }
            }
         }
         
         return needsQuoting;
      }
   }

   /**
    * Contains information about SQL identifier quote characters,
    * including information as to when the actual quotation
    * should be used.
    */
   public static class IdentifierQuoteInfo
   {
      /**
       * Shared fallback instance. Setters called on it affect every user of it.
       */
      final static IdentifierQuoteInfo SQL92_IDENTIFIER_QUOTES = new IdentifierQuoteInfo( "\"", "\"" );
      
      /** Array index to fetch the beginning identifier quote string. */
      final static int START_IDENTIFIER_QUOTE_STRING = 0;
   
      /** Array index to fetch the ending identifier quote string. */
      final static int END_IDENTIFIER_QUOTE_STRING = 1;
      
      final static String END_SQUARE_BRACKET = "]";
      final static String END_CURLY_BRACE = "}";
      private final String m_start;
      private final String m_end;
      
      /**
       * Mixed-case quoting is on unless turned off. The other two flags start off.
       */
      private boolean m_bQuoteMixedCase = true;
      
      /** true if lowercase identifiers should be quoted. */
      private boolean m_bQuoteLowerCase;
      
      /**
       * Whether always quote identifiers that start with a digit.
       */
      private boolean m_bQuoteIfDigitPrefix;
      
      IdentifierQuoteInfo( String strQuote )
      {         
         // JDBC reports a single space when identifier quoting is not supported. Both that and
         // null give empty quotes, and since every string starts and ends with an empty string,
         // getNormalizedString then never adds quotes.
         if ( strQuote == null || " ".equals( strQuote ) )
         {
            m_start = m_end = "";
         }
         else
         {
            m_start = strQuote;
            // [ and { are the only start quotes that get a different closing string. Any other
            // quote string also closes the identifier.
            if ( "[".equals( strQuote ) )
            {
               m_end = END_SQUARE_BRACKET;
            }
            else if ( "{".equals( strQuote ) )
            {
               m_end = END_CURLY_BRACE;
            }
            else
            {
               m_end = strQuote;
            }
         }
      }
      
      IdentifierQuoteInfo( String[] idQuotes )
      {
         this( idQuotes[START_IDENTIFIER_QUOTE_STRING],
               idQuotes[END_IDENTIFIER_QUOTE_STRING] );
      }
      
      IdentifierQuoteInfo( String startQuote, String endQuote )
      {
         m_start = startQuote;
         m_end = endQuote;
      }
      
      public boolean isQuoteLowerCase()
      {
         return m_bQuoteLowerCase;
      }
      
      public boolean isQuoteMixedCase()
      {
         return m_bQuoteMixedCase;
      }
      
      public void setQuoteMixedCase( boolean bQuoteMixedCase )
      {
         m_bQuoteMixedCase = bQuoteMixedCase;
      }
     
      public String getStartQuote()
      {
         return m_start;
      }
      
      public String getEndQuote()
      {
         return m_end;
      }
      
      public boolean isQuoteIfDigitPrefix()
      {
         return m_bQuoteIfDigitPrefix;
      }

      public void setQuoteIfDigitPrefix( boolean bQuoteDigits )
      {
         m_bQuoteIfDigitPrefix = bQuoteDigits;
      }
      
      public void setQuoteLowerCase( boolean bQuote )
      {
         m_bQuoteLowerCase = bQuote;
      }
   }
   
   private static class Schema
   {
      private final String m_catalog;
      
      private final String m_name;
      
      Schema( String catalog, String name )
      {
         m_catalog = StringHelpers.toEmptyIfPossible( catalog );
         m_name = StringHelpers.toEmptyIfPossible( name );
      }
      
      public String getName()
      {
         return m_name;
      }

      public String getCatalog()
      {
         return m_catalog;
      }
   }
   
  private static class SchemaList extends GenericList
   {
      
      private void add( Schema schema )
      {
         if ( schema != null )
         {            
            m_list.add( schema );
         }
      }
      
      private Iterator getSchemaByCatalogIterator( String catalog )
      {
         return selectIterator( new CatalogSelector( catalog ) );
      }
   }
   
   private static class CatalogSelector implements Collections.Selector
   {
      private final String m_catalogName;
      
      private CatalogSelector( String catalogName )
      {
         m_catalogName = catalogName;
      }
      
      public boolean select( Object o )
      {
         // A null catalog selects every schema.
         return m_catalogName != null ? m_catalogName.equals( ( (Schema) o ).getCatalog() )
            : true;
      }
   }  

   static Class loadClass( String className )
   {
      try
      {
         // Turns a missing class into an unchecked NoClassDefFoundError. getConnectionWrapper
         // catches it as a Throwable and falls back to the raw connection.
         return Class.forName( className );
      }
      catch ( ClassNotFoundException e )
      {
         throw new NoClassDefFoundError( e.getMessage() );
      }      
   }  
   
   /**
    * Helper class for storing data about
    * database tables.
    */
   public static class TableData
   {
      /**
       * The name of the table.
       */
      private final String m_name;
      /**
       * The type of table as reported by the JDBC driver
       */
      private final String m_type;
      
      /**
       * Constructor
       * 
       * @param name
       *           The name of the table
       * @param type
       *           The type of the table
       */
      public TableData( String name, String type )
      {
         m_name = name;
         m_type = type;
      }
      
      /**
       * @return The name
       */
      public String getName()
      {
         return m_name;
      }
      
      /**
       * @return The type
       */
      public String getType()
      {
         return m_type;
      }
   }

}
