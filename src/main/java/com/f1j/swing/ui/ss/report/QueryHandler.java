/*
 * Backs a query editor dialog by holding the editable settings of one JdbcQuery and moving them
 * between the editor, the query and the workbook. Edits go into a Properties snapshot held in
 * m_propCurrent. update() folds the design-state model, or parsed stored-procedure text, back into
 * that snapshot; it also re-merges parameters and refreshes the cached metadata. setQuery() then
 * writes the snapshot onto a destination query, while copies taken at construction, at a bookmark
 * and at preview let compareProperties() report whether anything changed since then. Parameters
 * pass through ParameterHandler, which compares them with those present when the editor opened,
 * and the book lock is held around parameter writes and metadata fetches.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.jdbc.QueryState;
import com.f1j.data.query.DatabaseQueryField;
import com.f1j.data.query.DatabaseQueryMetaData;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParamCollectionImpl;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.DatabaseQueryParameterImpl;
import com.f1j.data.query.DatabaseQueryTable;
import com.f1j.data.query.ERSMLSchemaType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.MetaDataMapper;
import com.f1j.data.query.ParameterParser;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.StoredProcedureParser;
import com.f1j.ss.Book;
import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterImpl;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.StringHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public class QueryHandler
{
    /**
     * The query being edited. update() and getAllMetaData() write text, mappers and parameters
     * into it while editing, so it changes before setQuery() is ever called.
     */
    private final JdbcQuery m_query;
    /**
     * Copy of the query taken on construction. rollback(true) restores it, and setQuery() uses it
     * as the baseline for detecting changed SQL generation flags. It stays null if cloning throws.
     */
    private JdbcQuery m_savedQuery;
    private final ParameterHandler m_params;

    /**
     * Metadata per result set, raw from the database and after mapping. update() and
     * getAllMetaData() fill these arrays, and they are indexed by getResultSetToUse().
     */
    private QueryMetaData[] m_rawMds;
    private QueryMetaData[] m_mappedMds;

    /**
     * SQL text each metadata cache was fetched for, plus a clone of the mapper used for the last
     * mapped fetch. getAllMetaData() refetches when either differs from the current state.
     */
    private String m_strLastMappedMetaData;
    private String m_strLastRawMetaData;
    private MetaDataMapper m_lastMetaDataMap;

    /**
     * True when the design-state model can represent the query: the text is empty, the query is a
     * stored procedure, or its text equals the SQL generated from its query state. useDesignTab()
     * exposes it.
     */
    private boolean m_bHasValidState;
    private QueryState m_state;
    private QEStoredProcModel m_qeStoredProcModel;
    /**
     * Number of result sets found by the last raw metadata fetch, or zero when that fetch returned
     * null. It bounds setResultSetToUse().
     */
    private int m_resultSetCount;
    final ActionLogger m_actionLogger;
    /**
     * Whether the query had neither a non-empty state nor text when the editor opened.
     * finalCheck() treats empty then and empty now as no change.
     */
    final boolean m_bOriginalQueryWasEmpty;
    private ConnectionInfo m_connInfo;
    /**
     * Set by callers to force checkPreview() to report a change; setPreview() clears it.
     */
    private boolean m_bPreviewDirty;
    private MetaDataMessageCallback m_metaDataCallbackMessage;
    private QEStateModel m_stateModel;

    /**
     * Snapshots of the editor settings: as opened, at the last bookmark, at the last preview, and
     * the live copy that every getter and setter works on. Only m_propCurrent is edited; the
     * others serve compareProperties().
     */
    private Properties m_propOriginal;
    private Properties m_propBookMark;
    private Properties m_propPreview;
    private Properties m_propCurrent;
    
    /**
     * Check levels for update(). NO_METADATA_NEEDED skips parameter validation and metadata
     * fetching, and CHECK_METADATA fetches metadata. CHECK_EVERYTHING is also passed to the state
     * model's saveState() and always validates parameters.
     */
    static final int NO_METADATA_NEEDED   = 0;
    static final int CHECK_METADATA       = 1;
    static final int CHECK_EVERYTHING     = 2;

    /**
     * Order matters here. The clone is taken before update(true) touches the query, and the
     * validity check precedes the first Properties so use-state can be set on it. ParameterHandler
     * runs while m_propCurrent still aliases m_propOriginal, so its extraction and merging land in
     * the original snapshot before m_propCurrent becomes a separate copy.
     */
    QueryHandler(QueryEditor.ErrorHandler errHand, JdbcQuery query) throws QueryHandlerException
    {
        m_query = query;
        
        try
        {
            // Any failure while cloning is swallowed and leaves m_savedQuery null.
            m_savedQuery = (JdbcQuery) m_query.clone(m_query.getBook().getNullCopyInfo());
        }
        catch (Throwable thr)
        {
        }

        // Recorded before update(true) so it reflects the query as it arrived. For a stored
        // procedure the procedure model is not built yet, so only the query text decides.
        m_bOriginalQueryWasEmpty = isQueryEmpty();
        m_query.update(true);
        if (m_query.getQueryState() != null && !m_query.isQueryStoredProcedure())
        {
            // Only non-procedure queries refresh their query state before its generated SQL is
            // compared with the text below.
            m_query.getQueryState().refresh();
        }

        if (StringHelpers.isNotNullOrEmpty(getQuery().getQuery(), true))
        {
            try
            {
                // The query text must equal the state's generated SQL for the state to be used.
                // Text edited by hand after the state was saved therefore makes this false, and
                // the editor starts without the design model.
                m_bHasValidState = m_query.isQueryStoredProcedure() ||
                  (m_query.getQueryState() != null && 
                   StringHelpers.equals(m_query.getQuery(), m_query.getQueryState().generateSQL(),
                   true, false, true));
            }
            catch (F1Exception f1ex)
            {
                m_bHasValidState = false;
            }
        }
        else
        {
            // An empty query counts as valid, so a new query opens in design mode.
            m_bHasValidState = true;
        }

        // Properties(null) reads every setting from the query. Use-state starts false there and is
        // switched on only below.
        m_propCurrent = m_propOriginal = new Properties(null);
        if (m_bHasValidState)
        {
            setUseState(true);
            if (getQuery().isQueryStoredProcedure())
            {
                try
                {
                    // If building the procedure model fails, the error is reported and a fallback
                    // model built with the true flag is used, so m_qeStoredProcModel is not left
                    // null in this branch.
                    m_qeStoredProcModel = getStoredProcModel();
                }
                catch (QueryHandlerException qhe)
                {
                    errHand.handleError(qhe.getError());
                    m_qeStoredProcModel = new QEStoredProcModel(this, true);
                }
            }
            else
            {
                m_stateModel = new QEStateModel(m_query.getQueryState());
            }
        }
        
        // Extracting and merging here also records the starting changed-parameter list in
        // m_propOriginal.
        m_params = new ParameterHandler();
        m_params.mergeQueryParameters(m_params.extractParameters());
                
        // From here on, edits go to this copy, leaving m_propOriginal as the baseline for
        // finalCheck().
        m_propCurrent = new Properties(m_propOriginal);
        m_actionLogger = null;
    }
    
    /**
     * Keeps the design-availability flag and the live use-state in step. Unlike getStateModel(),
     * it does not build a state model.
     */
    void setValidState(boolean isValid)
    {
        m_bHasValidState = isValid;
        m_propCurrent.setUseState(isValid);
    }
    
    /**
     * Both the design state (or procedure model) and the query text must be empty.
     */
    private boolean isQueryEmpty()
    {
        return isQueryStateEmpty() && StringHelpers.isNullOrEmpty(getQuery().getQuery(), true);
    }
    
    private boolean isEmptyAndOriginalEmpty()
    {
        return m_bOriginalQueryWasEmpty && isQueryEmpty();
    }
    
    String getSQLText()
    {
        return m_propCurrent.getSqlText(); 
    }
    
    // sets new query string, deactivates use state if new
    // query string contains enough changes to previous
    void setSQLText(String strSQLText)
    {
        // Only non-empty text that differs from the current text leaves design mode. Clearing the
        // text, or setting the same text, keeps use-state unchanged.
        if (isUseState() && StringHelpers.isNotNullOrEmpty(strSQLText, true)
          && !  StringHelpers.equals(getSQLText(), strSQLText, true, false, true))
        {
            setUseState(false);
        }
        m_propCurrent.setSqlText(strSQLText);
    }

    String getName()
    {
        return m_propCurrent.getName();
    }

    void setName(String name)
    {
        m_propCurrent.setName(name);
    }
    
    boolean isEncodeFloating()
    {
        return m_propCurrent.isEncodeFloating();
    }

    void setEncodeFloating(boolean encodeFloating)
    {
        m_propCurrent.setEncodeFloating(encodeFloating);
    }

    boolean isIncludeValues()
    {
        return m_propCurrent.isIncludeValues();
    }

    void setIncludeValues(boolean includeValues)
    {
        m_propCurrent.setIncludeValues(includeValues);
    }

    ERSMLSchemaType getSchemaVersion()
    {
        return m_propCurrent.getSchemaVersion();
    }

    void setSchemaVersion(ERSMLSchemaType ver)
    {
        m_propCurrent.setSchemaVersion(ver);
    }
    
    /**
     * Returns the live array held by the current snapshot, one slot per result set; slots may be
     * null.
     */
    MetaDataMapper[] getMappers()
    {
        return m_propCurrent.getMappers();
    }

    /**
     * When the selected result set lies beyond the array, setMapper(null) grows the array to that
     * index plus one, so the lookup below stays in range. With one mapper and result set 2, the
     * array grows to three slots and null is returned.
     */
    private MetaDataMapper getMapper()
    {
        if (m_propCurrent.getMappers() == null)
        {
            return null;
        }
        int resultSetToUse = getResultSetToUse();
        if (resultSetToUse >= m_propCurrent.getMappers().length)
        {
            setMapper(null);
        }
        return m_propCurrent.getMappers()[resultSetToUse];
    }

    private void setMapper(MetaDataMapper mapper)
    {
        m_propCurrent.setMapper(getResultSetToUse(), mapper);
    }

    /**
     * Update the destination query with values in this editor.
     * @param dstQuery  Query to update; null means this handler's query.
     * @throws QueryHandlerException
     * @throws F1Exception
     */
    void setQuery(JdbcQuery dstQuery) throws QueryHandlerException, F1Exception
    {
        if (dstQuery == null)
        {
            dstQuery = getQuery();
        }

        // In design mode the destination gets the model's output: either the procedure identifiers
        // plus the generated call text, or the saved query state plus the generated SQL. The
        // second argument of setQuery() is true for procedure text.
        if (isUseState())
        {
            if (isStoredProcedure())
            {
                dstQuery.setStoredProcedureCatalog(m_qeStoredProcModel.getCatalog());
                dstQuery.setStoredProcedureSchema(m_qeStoredProcModel.getSchema());
                dstQuery.setStoredProcedurePackage(m_qeStoredProcModel.getPackage());
                dstQuery.setStoredProcedureName(m_qeStoredProcModel.getProc());
                dstQuery.setStoredProcedureSignature(m_qeStoredProcModel.getSignature());
                dstQuery.setQuery(m_qeStoredProcModel.getGeneratedSQL(), true);
            }
            else
            {
                m_stateModel.saveState(CHECK_EVERYTHING);
                QueryState state = m_stateModel.getQueryState();
                
                dstQuery.setQueryState(state);
                dstQuery.setQuery(state.generateSQL(), false);
            }
        }
        else
        {
            // In text mode the procedure identifiers or the query state are cleared, so the
            // destination is driven by the typed text alone.
            if (isStoredProcedure())
            {
                dstQuery.setStoredProcedureCatalog(null);
                dstQuery.setStoredProcedureSchema(null);
                dstQuery.setStoredProcedurePackage(null);
                dstQuery.setStoredProcedureName(null);
                dstQuery.setStoredProcedureSignature(null);
                dstQuery.setQuery(getSQLText(), true);
            }
            else
            {
                dstQuery.setQueryState(null);
                dstQuery.setQuery(getSQLText(), false);
            }
        }
        
        dstQuery.setName(getName());
        
        // Options are stored as the strings true and false, which Properties.init() reads back
        // with a case-insensitive match.
        dstQuery.setIntermediateXmlOption("EncodeFloatingPoint",
          isEncodeFloating() ? "true" : "false");
        dstQuery.setIntermediateXmlOption("IncludeValueAttribute",
          isIncludeValues() ? "true" : "false");
        // getSchemaVersion() must not be null here.
        dstQuery.setIntermediateXmlOption("SchemaVersion", getSchemaVersion().getRSMLSchema());
        
        dstQuery.setResultSetToUse(getResultSetToUse());
        
        MetaDataMapper[] mappers = getMappers();
        if (mappers != null)
        {
            for (int i = 0; i < mappers.length; i++)
            {
                MetaDataMapper mapper = mappers[i];
                if (mapper != null)
                {
                    // Each mapper is cloned so the destination does not share objects with the
                    // editor's snapshot. Slots that are null here leave the destination's slot as
                    // it was.
                    dstQuery.setMapper(
                      (MetaDataMapper) mapper.clone(getBook().getNullCopyInfo()), i);
                }
            }
        }
        
        // Parameters are written with validation. A missing required value or column therefore
        // aborts with a QueryHandlerException after the fields above were already set.
        updateParams(dstQuery, true);

        // Flags are compared with the copy taken at construction, not with the destination.
        // Changed flags also become the defaults in the data-manager preferences.
        JdbcQuery.SQLGenerationFlags originalFlags = m_savedQuery.getSQLGenerationFlags();
        JdbcQuery.SQLGenerationFlags newFlags = getSQLGenerationFlags();
        
        if (! originalFlags.equals(newFlags))
        {
            dstQuery.setSQLGenerationFlags(newFlags);
            updateDefaultSQLGenerationFlags(newFlags);
        }
    }

    private void updateDefaultSQLGenerationFlags(JdbcQuery.SQLGenerationFlags newFlags)
    {
        DataPipesGuiPreferences prefs = DataManagerDlg.getPreferences();
        
        prefs.setSuppressCatalogs(newFlags.isSuppressCatalogs());
        prefs.setSuppressSchemas(newFlags.isSuppressSchemas());
        prefs.setSuppressTables(newFlags.isSuppressTables());
        prefs.setSuppressPackages(newFlags.isSuppressPackages());
    }

    /**
     * Returns false for NO_METADATA_NEEDED. Otherwise validation is needed for stored procedures,
     * in text mode, or at CHECK_EVERYTHING, so CHECK_METADATA on a design-mode SQL query skips it.
     */
    private boolean isParameterValidationNeeded(int mode)
    {
        if ( mode == NO_METADATA_NEEDED)
        {
            return false;
        }

        return isStoredProcedure() || !isUseState() || mode == CHECK_EVERYTHING;
    }

    /**
     * Rebuilds the destination's parameter collection from the changed-parameter list while
     * holding the book lock; the finally block releases it even on the early return. Input
     * parameters that appear in the query and are not literal are added. Output parameters are
     * added only for a procedure whose current item generates a return parameter. colIndex
     * advances only for added entries: with an in-query input A, a literal input B and such an
     * output C, A gets index 0 and C index 1.
     */
    private void updateParams(JdbcQuery dstQuery, boolean bValidate)
      throws QueryHandlerException, F1Exception
    {
        try
        {
            getBook().getLock();
        
            ParameterInfo[] params = getChangedParameters(true);

            // A null array leaves the destination's existing collection untouched instead of
            // clearing it.
            if (params == null)
            {
                return;
            }

            DatabaseQueryParamCollectionImpl col = (DatabaseQueryParamCollectionImpl)dstQuery.getParameterCollection();
            col.clear();
            
            int colIndex = 0;
            for (int i = 0; i < params.length; i++)
            {
                // Checked before the input/output split, so an invalid name aborts even for
                // parameters that would be skipped.
                if (! ParameterParser.isValidName(m_query.getGroup(), params[i].getName()))
                {
                    throw new QueryHandlerException(QueryEditor.Error.ERROR_INVALID_PARAMETER, params[i].getName());
                }

                if (params[i].isInputParameter())
                {
                    // Without validation the value is also left out, and null is passed below.
                    if (bValidate)
                    {
                        m_params.checkParameter(params[i]);
                    }

                    if (params[i].isInQuery() && !params[i].isLiteralParameter())
                    {
                        try
                        {
                            // parameter kind bit flags
                            int inOut = 37;
    
                            // Optional flags are ORed onto the starting mask: output, ad hoc, ad
                            // hoc false (only together with ad hoc), and nullable.
                            if (params[i].isOutputParameter())
                            {
                                inOut |= 2;
                            }
                            if (params[i].isAdHocParameter())
                            {
                                inOut |= 8;
                                if (params[i].isAdHocFalseParameter())
                                {
                                    inOut |= 0x10;
                                }
                            }
                            if (params[i].isNullable())
                            {
                                inOut |= 0x40;
                            }
        
                            DatabaseQueryParameterImpl param = col.addInputParameterInternal(colIndex++, inOut, params[i].getType(),
                              bValidate ? params[i].getValue() : null, params[i].getColumn(), params[i].getName(),
                              false, true );
                            param.setDataTypeName(params[i].getDataTypeName());
                            
                            if (params[i].hasSQLType())
                            {
                                param.setSQLType(params[i].getSQLType());
                            }
                            
                            if (params[i].getDefault() != null)
                            {
                                param.getQueryReportParameter().setDefaultValue(params[i].getDefault());
                            }
                        }
                        catch (F1Exception ex)
                        {
                            // Only F1Exception error 73 becomes a parameter-has-invalid-value
                            // error naming the parameter; other codes propagate unchanged.
                            if (ex.getError() == 73)
                            {
                                throw new QueryHandlerException(QueryEditor.Error.ERROR_PARAMETER_HAS_INVALID_VALUE, params[i].getName());
                            }
                            else
                            {
                                throw ex;
                            }
                        }
                    }
                }
                else
                {
                    // getStoredProcModel() may build a new model on its first call. Output
                    // parameters outside this case are left out of the collection.
                    if (isStoredProcedure() && getStoredProcModel().getCurrentStoredProcedureItem() != null &&
                      getStoredProcModel().getCurrentStoredProcedureItem().isGenerateReturnParameter())
                    {
                        DatabaseQueryParameterImpl param = col.addOutputParameterInternal(
                          colIndex++, params[i].getSQLType(), params[i].getName());
                        param.setDataTypeName(params[i].getDataTypeName());
                        
                        if (params[i].hasSQLType())
                        {
                            param.setSQLType(params[i].getSQLType());
                        }
                    }
                }
            }
        }
        finally
        {
            getBook().releaseLock();
        }
    }

    /**
     * Builds a fresh model from the query's current state the first time design mode is requested
     * for a query that started invalid, and marks the state valid. When the state was valid only
     * because the query is a stored procedure, no model was built and null is returned.
     */
    QEStateModel getStateModel()
    {
        if (! m_bHasValidState)
        {
            m_stateModel = new QEStateModel(m_query.getQueryState());
            m_bHasValidState = true;
        }
        
        return m_stateModel;
    }

    /**
     * Sets the flag first, then reports through doesStateMatchQuery() whether the current text
     * matches the model's output.
     */
    boolean setUseState(boolean bUseState)
    {
        m_propCurrent.setUseState(bUseState);
        
        return doesStateMatchQuery();
    }

    boolean isUseState()
    {
        return m_propCurrent.isUseState();
    }

    /**
     * Returns null when no mapped metadata is cached for the selected result set.
     */
    String dumpMetadata()
    {
        String metaData = null;
        if (m_mappedMds != null && m_mappedMds[getResultSetToUse()] != null)
        {
             metaData = m_mappedMds[getResultSetToUse()].dumpDebugData();
        }
        return metaData;
    }
    
    /**
     * For a procedure, compares the text with the model's generated call, and any model error
     * counts as a mismatch. Otherwise the query needs a state: empty text then matches, while
     * non-empty text must equal the state's generated SQL, and a generation error counts as a
     * mismatch.
     */
    private boolean doesStateMatchQuery()
    {
        if (isStoredProcedure())
        {
            try
            {
                return StringHelpers.equals(
                  m_propCurrent.getSqlText(), getStoredProcModel().getGeneratedSQL(), 
                  true, true, true);
            }
            catch (QueryHandlerException qhe)
            {
                return false;
            }
        }

        boolean bDoesStateMatchQuery = getQuery().getQueryState() != null;
        
        if (bDoesStateMatchQuery && StringHelpers.isNotNullOrEmpty(getSQLText(), true))
        {
            try
            {
                bDoesStateMatchQuery =
                  StringHelpers.equals(getSQLText(), getQuery().getQueryState().generateSQL(),
                    true, false, true);
            }
            catch (F1Exception f1ex)
            {
                bDoesStateMatchQuery = false;
            }
        }

        return bDoesStateMatchQuery;
    }
    
    /**
     * Cached after the first call: either the query's existing state, or a new one that is also
     * attached to the query. Later replacements of the query's state are not seen through this
     * cache.
     */
    QueryState getQueryState()
    {
        if (m_state == null)
        {
            m_state = m_query.getQueryState();
            
            if (m_state == null)
            {
                m_state = new QueryState(m_query);
                m_query.setQueryState(m_state);
            }
        }
        return m_state;
    }
    
    boolean useDesignTab()
    {
        return m_bHasValidState;
    }
    
    boolean isStoredProcedure()
    {
        return m_query.isQueryStoredProcedure();
    }
    
    /**
     * For example, ("Query", "Procedure") on a procedure named Q1 gives "Procedure - Q1".
     */
    String getTitle(String strNormTitle, String strSPTitle)
    {
        StringBuffer strTitle = new StringBuffer();
        if (m_query.isQueryStoredProcedure())
        {
            strTitle.append(strSPTitle);
        }
        else
        {
            strTitle.append(strNormTitle);
        }
        
        strTitle.append(" - ").append(m_query.getName());
        return strTitle.toString();
    }
    
    /**
     * Created lazily from the query and closed by close(). initAvailability() uses it only when
     * the query has no state.
     */
    ConnectionInfo getConnectionInfo()
    {
        if (m_connInfo == null)
        {
            m_connInfo = new ConnectionInfo(m_query);
        }

        return m_connInfo;
    }
    
    Book getBook()
    {
        return m_query.getBook();
    }
    
    JdbcQuery getQuery()
    {
        return m_query;
    }

    /**
     * Scans the query state's parameters in order and stops at the first name ParameterParser
     * rejects for the query's group. With no state or no parameters, the result carries ERROR_NONE
     * and a null name.
     */
    QueryEditor.Error checkParameters()
    {
        int nErrorCode = QueryEditor.Error.ERROR_NONE;
        String strErrorParam = null;
        if (m_query.getQueryState() != null)
        {
            List paramObj = m_query.getQueryState().getParameters();
            if (paramObj != null)
            {
                int paramCount = paramObj.size();
        
                for (int i = 0; nErrorCode == QueryEditor.Error.ERROR_NONE && i < paramCount; ++i)
                {
                    com.f1j.data.query.ParameterInfo param = (com.f1j.data.query.ParameterInfo)paramObj.get(i);
                    if (! ParameterParser.isValidName(m_query.getGroup(), param.getName()))
                    {
                        nErrorCode = QueryEditor.Error.ERROR_INVALID_PARAMETER;
                        strErrorParam = param.getName();
                    }
                }
            }
        }
        
        return new QueryEditor.Error(nErrorCode, strErrorParam);
    }
    
    /**
     * For a procedure, a model that was never built counts as empty.
     */
    boolean isQueryStateEmpty()
    {
        return (isStoredProcedure() 
          ? (m_qeStoredProcModel == null || m_qeStoredProcModel.isEmpty()) 
          : (getQuery().getQueryState() == null || getQuery().getQueryState().isEmptyQuery()));
    }

    /**
     * Stops at the first input parameter; null from extraction means there are none.
     */
    boolean hasInputParameters() throws QueryHandlerException
    {
        boolean hasInputParams = false; 
        ParameterInfo[] params = m_params.extractParameters();        
        if (params != null)
        {
            for (int i = 0; i < params.length && !hasInputParams; i++)
            {
                hasInputParams = params[i].isInputParameter();
            }
        }
        
        return hasInputParams;
    }
    
    /**
     * Brings m_propCurrent, the query's parameters and the metadata caches in line with the
     * editor's model. In design mode the text is regenerated from the model. In text mode a
     * procedure's call text is parsed back into the model, and plain SQL text is left as typed.
     * Parameters are then re-extracted, merged and written to the query, and at metadata levels
     * raw and mapped metadata are refetched when fetching is allowed and there is text before or
     * after.
     */
    private void update(final int nCheckLevel) throws Exception
    {
        // Blank text becomes null here, so the later check sees only real text.
        final String strSQL = StringHelpers.toNullIfPossible(m_propCurrent.getSqlText(), true);
        
        if (isUseState())
        {
            if (isStoredProcedure())
            {
                // A null generated call leaves the previous text in place.
                String strProcSQL = m_qeStoredProcModel.getGeneratedSQL();
                if (strProcSQL != null)
                {
                    m_propCurrent.setSqlText(strProcSQL);
                }
            }
            else
            {
                m_stateModel.saveState(nCheckLevel);
                m_propCurrent.setSqlText(m_stateModel.getQueryState().generateSQL());
            }
        }
        else
        {
            if (isStoredProcedure())
            {
                StoredProcedureParser.StoredProcedureInfo spInfo;
                
                // A parse failure throws before anything changes. An identifier the model rejects
                // throws after catalog, schema, package and name were stored in the model, but
                // before its parameters and the text change.
                spInfo = StoredProcedureParser.parse((BookImpl) getBook(), m_propCurrent.getSqlText());
                if (spInfo == null)
                {
                    throw new QueryHandlerException(QueryEditor.Error.ERROR_STORED_PROC_SYNTAX_ERROR);
                }

                m_qeStoredProcModel.setCatalog(spInfo.getIdentifier().getCatalog());
                m_qeStoredProcModel.setSchema(spInfo.getIdentifier().getSchema());
                m_qeStoredProcModel.setPackage(spInfo.getIdentifier().getPackage());
                m_qeStoredProcModel.setProc(spInfo.getIdentifier().getProcedure());
                
                if (! m_qeStoredProcModel.isValid())
                {
                    throw new QueryHandlerException(QueryEditor.Error.ERROR_STORED_PROC_INVALID, spInfo.getIdentifier().toString());
                }

                m_qeStoredProcModel.setParameterInfo(spInfo.getParameters());
                m_propCurrent.setSqlText(m_qeStoredProcModel.getGeneratedSQL());
            }
        }
        
        final String newSQL = StringHelpers.toNullIfPossible(m_propCurrent.getSqlText(), true);
        // Re-extracting may rewrite the text again in text mode, because
        // ParameterHandler.extractParameters() stores the converted text.
        m_params.mergeQueryParameters(m_params.extractParameters());
        
        updateParams(getQuery(), isParameterValidationNeeded(nCheckLevel));
        
        if (nCheckLevel != NO_METADATA_NEEDED)
        {
            if ( isOkayToGetMetaData() )
            {
                // Metadata is skipped only when the text was blank both before and after the model
                // step.
                if ((strSQL != null) || (newSQL != null))
                {
                    // Raw metadata is fetched first, and the result-set count follows the raw
                    // fetch only.
                    m_rawMds = getAllMetaData(true);
                    m_mappedMds = getAllMetaData(false);
                    if (m_rawMds != null)
                    {
                        m_resultSetCount = m_rawMds.length;
                    }
                    else
                    {
                        m_resultSetCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Marks the report parameter matching each query parameter as a defined name, then lets the
     * report collection update itself from the book's data sources. findParameter must find every
     * query parameter's name, since its result is used without a null check.
     */
    void updateParametersFinally() throws F1Exception
    {
        final DatabaseQueryParameter[] queryParams;
        final ReportParameterCollection reportCollection;
        
        reportCollection = getQuery().getBook().getReportParameterCollection();
        queryParams = getQuery().getParameterCollection().get();
        if (queryParams != null)
        {
            for (int i = 0; i < queryParams.length; i++)
            {
                reportCollection.findParameter(queryParams[i].getName()).setDefinedName(true); 
            }
        }
        
        reportCollection.updateParameters(getQuery().getBook().getDataSourceCollection());
    }
    
    /**
     * SQL queries in design mode may always fetch metadata. Procedures and text-mode queries may
     * do so only when every input parameter in the query has a usable value or column.
     */
    private boolean isOkayToGetMetaData()
    {
        boolean isOkay = !m_query.isQueryStoredProcedure() && isUseState();
        if ( !isOkay )
        {
            try {
                checkParameterValuesInQuery();
                isOkay = true;
            } catch (QueryHandlerException e) { /* not an exception, just a fact we need to know*/ 
                isOkay = false;
            }
        }
        return isOkay;
    }

    /**
     * Passes QEMetaDataCallback so the registered message callback can stop the fetch or make it
     * throw. A null result falls back to the raw metadata cached earlier.
     */
    private QueryMetaData[] getAllRawMetaData() throws Exception
    {
        QueryMetaData[] md = getQuery().getAllRawMetaData(null, new QEMetaDataCallback());
        if ( md == null )
        {
            md = m_rawMds;
        }
        return md;
    }

    /**
     * Consulted by JdbcQuery during a raw metadata fetch. With cached raw metadata, answer 0
     * stops, 1 continues and 2 throws F1Exception 92. Without a cache, 0 continues and 1 throws.
     * Any other answer, or no registered callback, continues.
     */
    private class QEMetaDataCallback implements JdbcQuery.MetaDataCallback
    {
        public boolean continueGettingMetadata(JdbcQuery query) throws F1Exception
        {
            if ( null != m_metaDataCallbackMessage )
            {
                if ( null != m_rawMds )
                {
                    switch( m_metaDataCallbackMessage.metaDataMessageWithCache(query) )
                    {
                        case 0: return false;
                        case 1: return true;
                        case 2: throw new F1Exception((short) 92);
                    }
                }
                else
                {
                    switch( m_metaDataCallbackMessage.metaDataMessageWithoutCache(query) )
                    {
                        case 0: return true;
                        case 1: throw new F1Exception((short) 92);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Registers the callback consulted by QEMetaDataCallback; null means every fetch continues
     * without asking.
     */
    public void setMetaDataMessageCallback(MetaDataMessageCallback cb)
    {
        m_metaDataCallbackMessage = cb;
    }

    /**
     * Returns raw or mapped metadata for every result set under the book lock. The cache is reused
     * unless nothing is cached yet, the text changed, or, for mapped data, the query's mapper
     * differs from the snapshot taken at the last mapped fetch. Before fetching, the current text
     * and all mappers are pushed into the query, so the query reflects editor state after this
     * call.
     */
    private QueryMetaData[] getAllMetaData(boolean raw) throws Exception
    {
        try
        {
            getBook().getLock();
            String strSQL = raw ? m_strLastRawMetaData : m_strLastMappedMetaData;
            QueryMetaData md[] = raw ? m_rawMds : m_mappedMds;
            
            String newSQL = getSQLText();
            
            // Blank text is stored as null and reported as an empty-procedure or empty-query
            // error. Setting null does not change use-state, since only non-empty text can switch
            // it off.
            if (StringHelpers.toNullIfPossible(newSQL, true) == null)
            {
                setSQLText(null);
                throw new QueryHandlerException(
                  isStoredProcedure() ? 
                  QueryEditor.Error.ERROR_STORED_PROC_EMPTY :
                  QueryEditor.Error.ERROR_QUERY_EMTPY);
            }
    
            if ((strSQL == null) || (md == null) ||
                !StringHelpers.equals(newSQL, strSQL, true, false, true) ||
                    (!raw && (m_lastMetaDataMap == null || !m_lastMetaDataMap.isSameMapping(getQuery().getMapper()))))
            {
                getQuery().setQuery(newSQL, getQuery().isQueryStoredProcedure());
    
                getQuery().setMappers(getMappers());
                
                md = raw
                     ? getAllRawMetaData()
                     : getQuery().getAllMetaData(true);
                
                if (raw)
                {
                    m_strLastRawMetaData = newSQL;
                    m_rawMds = md;
                }
                else
                {
                    if (getQuery().getMapper() != null)
                    {
                        // A clone is kept so that later edits to the live mapper show up as a
                        // difference on the next call.
                        m_lastMetaDataMap = (MetaDataMapper)getQuery().getMapper().clone(m_query.getBook().getNullCopyInfo());
                    }
                        
                    m_strLastMappedMetaData = newSQL;
                    m_mappedMds = md;
                }
            }
            return md;
        }
        finally
        {
            getBook().releaseLock(); 
        }
    }

    /**
     * Cancelling copies the construction-time clone back over the query, ignoring any failure.
     * Report parameters are purged whether or not the edit was cancelled.
     */
    void rollback(boolean bCancel)
    {
        if (bCancel)
        {
            try
            {
                m_query.copy(m_savedQuery, getBook().getNullCopyInfo());
            }
            catch(final Exception ex)
            {
            }
        }
    
        m_params.purge();
    }
    
    /**
     * update() runs first so the bookmark captures model-derived text and parameters. If it
     * throws, the previous bookmark stays.
     */
    void setBookmark(int nCheckLevel) throws Exception
    {
        update(nCheckLevel);
        m_propBookMark = new Properties(m_propCurrent);
    }
    
    /**
     * The dirty flag is cleared first, and errors from update() are ignored. The snapshot is
     * therefore taken even when the query could not be fully checked.
     */
    void setPreview()
    {
        setPreviewDirty(false);
        try
        {
            update(CHECK_EVERYTHING);
        }
        catch (final Exception ex) {}
        
        m_propPreview = new Properties(m_propCurrent);
    }
    
    /**
     * A query that was empty on opening and is still empty reports no change. Otherwise the
     * current state, after a full update(), is compared with the snapshot taken at construction.
     */
    boolean finalCheck() throws F1Exception, Exception
    {
        return (isEmptyAndOriginalEmpty()) ? false : compareProperties(m_propOriginal, CHECK_EVERYTHING);
    }

    boolean checkBookmark(int nCheckLevel) throws F1Exception, Exception
    {
        return compareProperties(m_propBookMark, nCheckLevel);
    }
    
    boolean isOriginalParameter(String name)
    {
        return m_params.isOriginalParameter(name);
    }
    
    void validateParameters(ParameterInfo[] params) throws QueryHandlerException
    {
        m_params.checkParameters(params);
    }
    
    /**
     * Lists field names and types for the selected result set; when no raw metadata is cached,
     * input values are checked before it is loaded. Each entry pairs the database name and SQL
     * type with the mapped name and type, or with the database ones when there is no mapper.
     * Parameter-value errors propagate, and any other failure returns null.
     */
    FieldInfo[] getFields() throws QueryHandlerException
    {
        QueryMetaData md = null;
        try
        {
            if (m_rawMds == null)
            {
                checkParameterValuesInQuery();
                m_rawMds = getAllMetaData(true);
            }
            md = getRawMetaData(); 
            if ( null == md )
            {
                return null;
            }
            
            final MetaDataMapper mapper = getMapper();
            if (mapper != null)
            {
                // syncMap() aligns the mapper with the current metadata before its per-index names
                // and types are read below.
                mapper.syncMap(md);
            }
            
            final DatabaseQueryField[] fields = ((DatabaseQueryMetaData)md).getDBFields();
                       
            final FieldInfo[] fieldList = new FieldInfo[fields.length];
            
            for (int i = 0; i < fieldList.length; i++)
            {
                fieldList[i] = new FieldInfo(
                        fields[i].getCalcName(), (mapper != null ? mapper.getFieldName(i) : fields[i].getCalcName()), 
                        fields[i].getSQLType(), (mapper != null ? mapper.getFieldType(i) : fields[i].getType()));
            }
        
            return fieldList;
        }
        catch (QueryHandlerException eqh)
        {
            throw eqh;
        }
        catch (Throwable ex) {}
        return null;
    }
    
    /**
     * Built lazily with the false flag; the constructor uses true only for its fallback after an
     * error.
     */
    QEStoredProcModel getStoredProcModel() throws QueryHandlerException
    {
        if (m_qeStoredProcModel == null)
        {
            m_qeStoredProcModel = new QEStoredProcModel(this, false);
        }

        return m_qeStoredProcModel;
    }

    int getResultSetCount()
    {
        return m_resultSetCount;
    }

    int getResultSetToUse()
    {
        return m_propCurrent.getResultSetToUse();
    }

    /**
     * Index 0 is always accepted, even when the count is zero, and other indexes must lie below
     * the result-set count. With three result sets, 2 is stored while 3 and -1 are ignored.
     */
    void setResultSetToUse(int resultSetToUse)
    {
        if (resultSetToUse == 0 || (resultSetToUse >= 0 && resultSetToUse < getResultSetCount())) 
        {
            m_propCurrent.setResultSetToUse(resultSetToUse);
        }
    }
    
    /**
     * Returns true only when the flags differ. The new flags then go to the snapshot, to the query
     * and, if present, to the query inside the query state.
     */
    boolean setSQLGenerationFlags(JdbcQuery.SQLGenerationFlags flags)
    {
        if (! flags.equals(getSQLGenerationFlags()))
        {
            m_propCurrent.setSQLGeneratorFlags(flags);
            m_query.setSQLGenerationFlags(flags);
            
            if ((m_query.getQueryState() != null) && 
                (m_query.getQueryState().getQuery() != null))
            {
                m_query.getQueryState().getQuery().setSQLGenerationFlags(flags);
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    JdbcQuery.SQLGenerationFlags getSQLGenerationFlags()
    {
        return m_propCurrent.getSQLGeneratorFlags();
    }

    /**
     * Creates a mapper over the raw metadata when the selected result set has none, then maps the
     * source field to the new name. The type is set only when setNameMap() returns an index of 0
     * or more.
     */
    void setMap(String sourceField, String finalField, int type) throws Exception
    {
        if (getMapper() == null)
        {
            setMapper(new MetaDataMapper(getRawMetaData(), m_query));
        }
        
        final MetaDataMapper mapper = getMapper();
        final int index = mapper.setNameMap(sourceField, finalField);
        if (index > -1)
        {
            mapper.setTypeMap(index, type);
        }
    }

    void setPreviewDirty(boolean isDirty)
    {
        m_bPreviewDirty = isDirty;
    }
    
    boolean isPreviewDirty()
    {
        return m_bPreviewDirty;
    }    
    
    /**
     * Reports a change when anything differs from the last preview snapshot or the dirty flag is
     * set. Before any setPreview(), the snapshot is null, which counts as modified.
     */
    boolean checkPreview() throws Exception
    {
        return compareProperties(m_propPreview, CHECK_EVERYTHING)
            || m_bPreviewDirty;
    }
    
    /**
     * Always runs update() at the given level first, so it can throw and it changes the query and
     * caches as a side effect. A null snapshot counts as modified.
     */
    private boolean compareProperties(final Properties props, int checkLevel) throws Exception
    {
        boolean isModified = true;

        update(checkLevel);
        
        if (props != null)
        {
            isModified = props.isModified(m_propCurrent);
        }
        
        return isModified;
    }
    
    ParameterInfo[] getChangedParameters()
    {
        return getChangedParameters(false);
    }
    
    /**
     * The flag is passed through to ParameterList.toArray(); updateParams() uses true.
     */
    ParameterInfo[] getChangedParameters(boolean doFinalCheck)
    {
        return getChangedParameterList().toArray(doFinalCheck);
    }
    
    private ParameterInfo.ParameterList getChangedParameterList()
    {
        return m_propCurrent.getChangedParameters();   
    }

    /**
     * Stores only the differences from the parameters present on opening, as computed by
     * diffParameters().
     */
    void setChangedParameters(ParameterInfo[] changedParams)
    {
        m_propCurrent.setChangedParameters(m_params.diffParameters(changedParams));
    }

    /**
     * Unlike setChangedParameters(), merges the differences into the live list instead of
     * replacing it.
     */
    void mergeCurrentParameters(ParameterInfo[] paramInfoArray)
    {
        m_propCurrent.getChangedParameters().merge(m_params.diffParameters(paramInfoArray).toArray(), true);
    }
    
    ParameterInfo[] getParameters() throws QueryHandlerException, F1Exception
    {
        return m_params.getParameters();
    }
    
    /**
     * Keeps the input parameters that are present in the query, one per name.
     */
    ParameterInfo[] getInputParametersInQuery() throws QueryHandlerException, F1Exception
    {
        ParameterInfo.ParameterList paramInfos = new ParameterInfo.ParameterList();

        ParameterInfo[] rs = getParameters();        
        for (int i = 0; i < rs.length; i++)
        {
            if (rs[i].isInQuery() && rs[i].isInputParameter())
            {
                paramInfos.addOrReplace(rs[i]);
            }
        }
        
        return paramInfos.toArray();
    }

    /**
     * QEMetaDataCallback reads the answers as described there; which method it calls depends on
     * whether raw metadata was already cached.
     */
    public static interface MetaDataMessageCallback
    {
        int metaDataMessageWithoutCache(JdbcQuery query);

        int metaDataMessageWithCache(JdbcQuery query);
    }
    
    /**
     * Receives editor actions as named elements; logAction() forwards to it only when one is set.
     */
    public interface ActionLogger 
    {
        void start();
        void element(String name, Parameter[] param);
        void end();
    }
    
    /**
     * Carries a QueryEditor.Error code and an optional parameter name. The constructor catches it
     * to report the error through the ErrorHandler.
     */
    static class QueryHandlerException extends Exception
    {
        private final QueryEditor.Error m_err;
        
        QueryHandlerException(int nErrorCode, String strErrorParam)
        {
            m_err = new QueryEditor.Error(nErrorCode, strErrorParam);
        }

        QueryHandlerException(int nErrorCode)
        {
            m_err = new QueryEditor.Error(nErrorCode, null);
        }
        
        QueryEditor.Error getError()
        {
            return m_err;
        }
    }
    
    /**
     * Tracks query parameters against the set present when the editor opened. m_origParams is
     * captured once, at construction, from the query's own parameters and the book's non-system
     * report parameters. The changed list lives in m_propCurrent.
     */
    class ParameterHandler
    {
        
        private ParameterInfo.ParameterList m_origParams;
    
        ParameterHandler() throws QueryHandlerException
        {
            m_origParams = initParameters();
        }
    
        /**
         * Failures while purging are only dumped as debug information.
         */
        void purge()
        {
            try
            {
                getBook().getReportParameterCollection().purgeParameters();        
            }
            catch (final F1Exception f1e)
            {
                Obj.dumpDebugInfo(f1e, "Error purging parameters.");
            }
        }
        
        boolean isOriginalParameter(String strParamName)
        {
            return m_origParams.find(strParamName) != null;
        }
        
        /**
         * Procedures take their parameters from the procedure model. SQL queries are scanned only
         * when the text has parameters: design mode reads them from the query state, while text
         * mode parses the text and stores the converted text back into m_propCurrent as a side
         * effect. Returns null when none are found.
         */
        private ParameterInfo[] extractParameters() throws QueryHandlerException
        {
            ParameterInfo[] rs = null;
            if (isStoredProcedure())
            {
                rs = getStoredProcModel().getParameters();
            }
            else
            {           
                if (getSQLText() != null && JdbcQuery.hasParameters(m_propCurrent.getSqlText(), getQuery().getBook()))
                {
                    List params;
                    if (isUseState())
                    {
                        params = getQueryState().getParameters();
                    }
                    else
                    {
                        params = new Vector();
                        m_propCurrent.setSqlText(
                          new ParameterParser((BookImpl)getBook())
                          .extractConvertParameters(m_propCurrent.getSqlText(), params, getQuery())
                        );
                    }
                    
                    if (params.size() > 0)
                    {
                        rs = new ParameterInfo[params.size()];
                        
                        for (int loop = 0; loop < rs.length; loop++)
                        {
                            rs[loop] = new ParameterInfo((com.f1j.data.query.ParameterInfo) params.get(loop), true, loop);
                        }
                    }
                }
            }
            
            return rs;
        }
        
        /**
         * Query parameters are added again after the report parameters, so for a name present in
         * both, the query's version ends up in the list.
         */
        private ParameterInfo.ParameterList initParameters() throws QueryHandlerException
        {
            ParameterInfo.ParameterList origParams = new ParameterInfo.ParameterList();
            
            final ReportParameter[] reportParams = getBook().getReportParameterCollection().get();
            
            final ParameterInfo queryParams[] = extractParameters();
            
            origParams.addOrReplaceAll(queryParams);
    
            if (reportParams != null)
            {
                for (int i = 0; i < reportParams.length; i++)
                {
                    if (!reportParams[i].isSystem())
                    {
                        origParams.addOrReplace(new ParameterInfo(reportParams[i]));
                    }
                }
            }
            
            origParams.addOrReplaceAll(queryParams);
            
            return origParams;
        }

        /**
         * Layers three sources by name, later ones replacing earlier: parameters in the current
         * query, then the originals, then the changed list. A parameter P extracted with value a,
         * original with b and changed with c comes out with c.
         */
        ParameterInfo[] getParameters() throws QueryHandlerException
        {
            ParameterInfo.ParameterList mergedParams = new ParameterInfo.ParameterList();
    
            mergedParams.addOrReplaceAll(extractParameters());
            mergedParams.addOrReplaceAll(m_origParams);
            mergedParams.addOrReplaceAll(getChangedParameters(false));
            
            return mergedParams.toArray();
        }

        /**
         * Keeps every parameter that is in the query, and any other only when it is new or differs
         * from its original. A null array gives an empty list.
         */
        ParameterInfo.ParameterList diffParameters(ParameterInfo[] params)
        {
            ParameterInfo.ParameterList changedParams = new ParameterInfo.ParameterList();
            
            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                    if (params[i].isInQuery())
                    {
                        changedParams.addOrReplace(params[i]);
                    }
                    else
                    {
                        ParameterInfo param = m_origParams.find(params[i].getName()); 
                        
                        if (param == null || (!params[i].equals(param)))
                        {
                            changedParams.addOrReplace(params[i]);
                        }
                    }
                }
                
                return changedParams;
            }
            
            return changedParams;
        }
        
        /**
         * Drops changed parameters that are no longer in the query. One whose value still equals
         * its original is only marked as not in the query; any other also has its report parameter
         * deleted. The query parameters are then merged in, and the result is stored again through
         * setChangedParameters(), which re-applies diffParameters().
         */
        void mergeQueryParameters(ParameterInfo[] queryParams)
        {
    
            ParameterInfo.ParameterList queryParamsCache = new ParameterInfo.ParameterList();
            queryParamsCache.addOrReplaceAll(queryParams);
            
            // This is the live list of m_propCurrent, so the removals below change it directly.
            ParameterInfo.ParameterList oldChangedParameters = getChangedParameterList();      
            
            // Iterates backwards so removing the current entry does not shift entries still to be
            // visited.
            for (int i = oldChangedParameters.size(); i > 0; )
            {
                ParameterInfo oldParam = oldChangedParameters.get(--i);
                
                if (null == queryParamsCache.find(oldParam.getName()))
                {
                    ParameterInfo originalParam = m_origParams.find(oldParam.getName());
                    if (originalParam != null && originalParam.isValueEqual(oldParam))
                    {
                        originalParam.setInQuery(false);
                        oldChangedParameters.remove(oldParam.getName());
                    }
                    else
                    {
                        getBook().getReportParameterCollection(false).delete(oldParam.getName());
                        oldChangedParameters.remove(oldParam.getName());
                    }
                }
            }
            
            oldChangedParameters.merge(queryParams, false);
            setChangedParameters(oldChangedParameters.toArray());
        }
    
        void checkParameters(ParameterInfo[] params) throws QueryHandlerException
        {
            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                    checkParameter(params[i]);
                }
            }
        }
        
        /**
         * Only input parameters in the query are checked: an ad hoc one needs a column, and a
         * required one needs a value.
         */
        void checkParameter(ParameterInfo param) throws QueryHandlerException
        {
            if (param.isInQuery() && param.isInputParameter())
            {
                if (param.isAdHocParameter() && StringHelpers.isNullOrEmpty(param.getColumn()))
                {
                    throw new QueryHandlerException(QueryEditor.Error.ERROR_COLUMN_NOT_DEFINED, param.getName());
                }

                if (param.isRequired() && StringHelpers.isNullOrEmpty(param.getValue()))
                {
                    throw new QueryHandlerException(QueryEditor.Error.ERROR_PARAMETER_NOT_DEFINED, param.getName());
                }
           }
        }
    }

    /**
     * Throws when an ad hoc input parameter of a non-procedure query has no column. It also throws
     * for a plain input with no value and no usable preview value.
     */
    void checkParameterValuesInQuery() throws QueryHandlerException
    {
        JdbcQuery query = getQuery();
        DatabaseQueryParamCollection params = query.getParameterCollection();
        if ( params.isContainsInputParameters() )
        {
            DatabaseQueryParameter[] paramArray = params.get();

            // Stops at the first failing parameter.
            for ( int i = 0; i < paramArray.length; ++i )
            {
                DatabaseQueryParameter param = paramArray[i];
    
                if ( param.isInputParameter() )
                {
                    if ( param.isAdHocParameter() )
                    {
                        if ( ( ! m_query.isQueryStoredProcedure() ) && StringHelpers.isNullOrEmpty(param.getColumn(), true))
                        {
                            throw new QueryHandlerException(QueryEditor.Error.ERROR_COLUMN_NOT_DEFINED, param.getName());
                        }
                    }
                    else if ( StringHelpers.isNullOrEmpty(param.getValue(), true) && ( ! isPreviewValueGood(param) ) )
                    {
                        throw new QueryHandlerException(QueryEditor.Error.ERROR_PARAMETER_NOT_DEFINED, param.getName());
                    }
                }
            }
        }
    }


    /**
     * Holds the book lock and keeps the query in preview mode only while reading the parameter's
     * report parameter; the finally block switches preview mode off and releases the lock before
     * the result leaves. A value counts as good when the report parameter exists and is either
     * optional or has a value. An F1Exception instead ends in an invalid-value error.
     */
    private boolean isPreviewValueGood(DatabaseQueryParameter param) throws QueryHandlerException
    {
        getBook().getLock();
        
        try
        {
            // See if the preview can provide a usable value for this parameter.
            getQuery().setPreviewMode(true);
            ReportParameterImpl tparam = param.getQueryReportParameter(); 
            return ( tparam != null && ( ! tparam.isRequired() || tparam.getValue() != null ) );
        }
        catch (F1Exception f1e) {}
        finally
        {
            getQuery().setPreviewMode(false);
            getBook().releaseLock();
        }

        throw new QueryHandlerException(QueryEditor.Error.ERROR_PARAMETER_HAS_INVALID_VALUE, param.getName());
    }

    /**
     * Does nothing without a logger.
     */
    void logAction(String action, QueryHandler.Parameter[] params)
    {
        if (m_actionLogger != null)
        {
            m_actionLogger.element(action, params);
        }
    }

    /**
     * Only a connection info created by getConnectionInfo() is closed.
     */
    public void close()
    {
        if (m_connInfo != null)
        {
            m_connInfo.close();
        }
    }

    /**
     * Both go through getAllMetaData(), so they reuse the cache, and then pick the selected result
     * set.
     */
    private QueryMetaData getMetaData() throws Exception
    {
        return getAllMetaData(false)[getResultSetToUse()];
    }

    private QueryMetaData getRawMetaData() throws Exception
    {
        return getAllMetaData(true)[getResultSetToUse()];
    }

    /**
     * Writes the editor state into the preview query first, then remaps some field types in the
     * mapper for its selected result set and stores that mapper back at the same index.
     */
    void setPreviewQuery(JdbcQuery query) throws Exception
    {
        setQuery(query);

        MetaDataMapper mapper = query.getMapper(query.getResultSetToUse(), true);
        QueryMetaData md = getMetaData();
        int fieldCount = md.getFieldCount();
        for (int i = 0; i < fieldCount; i++)
        {
            // fields whose type has any of the 0x3c00 bits set are mapped to type 1024
            if ((md.getFieldType(i) & 0x3c00) != 0)
            {
                mapper.setTypeMap(i, 1024);
            }
        }

        query.setMapper(mapper, query.getResultSetToUse());
    }
    
    /**
     * Snapshot of all editor settings, compared by compareProperties(). The copy constructor
     * clones the mappers and the changed-parameter list but shares the state-table list. The null
     * constructor reads name, XML options, text, result set, mappers and flags from the query,
     * leaving use-state false.
     */
    private class Properties
    {
        private String m_name;
        private boolean m_bEncodeFloating;
        private boolean m_bIncludeValues;
        private ERSMLSchemaType m_schemaVersion; 
        private String m_sqlText;  // sqlText or stored procedure string
        private boolean m_useState;
        private List m_stateTables;
        private MetaDataMapper[] m_mappers;
        private int     m_resultSetToUse;
        private ParameterInfo.ParameterList m_changedParameterList;
        final JdbcQuery.SQLGenerationFlags m_sqlGenFlags = new JdbcQuery.SQLGenerationFlags();
        
        {
            // This default holds only until init() runs; init(null) replaces it with the query's
            // EncodeFloatingPoint option.
            m_bEncodeFloating = true;  // default
            m_changedParameterList = new ParameterInfo.ParameterList();
        }

        Properties(Properties prop)
        {
            init(prop);
        }
        
        void init(Properties prop)
        {
            if (prop != null)
            {
                this.m_name = prop.m_name;
                this.m_bEncodeFloating = prop.m_bEncodeFloating;
                this.m_bIncludeValues = prop.m_bIncludeValues;
                this.m_schemaVersion = prop.m_schemaVersion;
                this.m_sqlText = prop.m_sqlText;
                this.m_useState = prop.m_useState;
                this.m_resultSetToUse = prop.m_resultSetToUse;
                this.m_stateTables = prop.m_stateTables;
                if (prop.m_mappers != null)
                {
                    this.m_mappers = new MetaDataMapper[prop.m_mappers.length];
                    for (int i = 0; i < prop.m_mappers.length; i++)
                    {
                        if (prop.m_mappers[i] != null)
                        {
                            try
                            {
                                // Each mapper is cloned so a snapshot does not change when the
                                // live mapper is edited; null slots stay null.
                                this.m_mappers[i] = (MetaDataMapper)prop.m_mappers[i].clone(getBook().getNullCopyInfo()); 
                            }
                            catch(NullPointerException npe)
                            {
                                System.out.println(npe);
                            }
                        }
                    }
                }
                
                // The changed-parameter list is cloned for the same reason.
                this.m_changedParameterList = (ParameterInfo.ParameterList) prop.getChangedParameters().clone();
                this.m_sqlGenFlags.set(prop.m_sqlGenFlags);
            }
            else
            {
                this.m_name = getQuery().getName();

                this.m_bEncodeFloating = "true".equalsIgnoreCase(getQuery()
                        .getIntermediateXmlOption("EncodeFloatingPoint"));

                // Default of IncludeValueAttribute is "false"
                this.m_bIncludeValues = "true".equalsIgnoreCase(getQuery()
                        .getIntermediateXmlOption("IncludeValueAttribute"));

                this.m_schemaVersion = ERSMLSchemaType.getSchemaFromString(
                        getQuery().getIntermediateXmlOption("SchemaVersion"));

                this.m_sqlText = getQuery().getQuery();
                this.m_stateTables = getStateTables();
                this.m_resultSetToUse = getQuery().getResultSetToUse();
                setMappers(getQuery().getMappers());
                this.m_sqlGenFlags.set(getQuery().getSQLGenerationFlags());
            }
        }

        public int getResultSetToUse()
        {
            return m_resultSetToUse;
        }

        public void setResultSetToUse(int resultSetToUse)
        {
            this.m_resultSetToUse = resultSetToUse;
        }
        
        public boolean isEncodeFloating()
        {
            return m_bEncodeFloating;
        }

        public void setEncodeFloating(boolean encodeFloating)
        {
            this.m_bEncodeFloating = encodeFloating;
        }

        public boolean isIncludeValues()
        {
            return m_bIncludeValues;
        }

        public void setIncludeValues(boolean includeValues)
        {
            this.m_bIncludeValues = includeValues;
        }

        public ERSMLSchemaType getSchemaVersion()
        {
            return m_schemaVersion;
        }

        public void setSchemaVersion(ERSMLSchemaType ver)
        {
            m_schemaVersion = ver;
        }

        public String getSqlText()
        {
            return m_sqlText;
        }
        
        public void setSqlText(String sqlText)
        {
            this.m_sqlText = sqlText;
        }
        
        public boolean isUseState()
        {
            return m_useState;
        }
        
        public void setUseState(boolean useState)
        {
            this.m_useState = useState;
        }
        
        public List getStateTables()
        {
            return m_stateTables;
        }
        
        public void setStateTables(List stateTables)
        {
            this.m_stateTables = stateTables;
        }
        
        public MetaDataMapper[] getMappers()
        {
            return m_mappers;
        }

        private void setMappers(MetaDataMapper[] mappers)
        {
            if (mappers != null)
            {
                this.m_mappers = new MetaDataMapper[mappers.length];
                for (int i = 0; i < mappers.length; i++)
                {
                    this.m_mappers[i] = mappers[i] != null
                      ? (MetaDataMapper)mappers[i].clone(getBook().getNullCopyInfo()) 
                      : null;
                }
            }
            else
            {
                this.m_mappers = null;
            }
        }

        /**
         * Grows the array to pos plus one when needed, copying the existing slots. For pos 2 and a
         * one-slot array, the result has three slots with the old slot 0 kept.
         */
        public void setMapper(int pos, MetaDataMapper mapper)
        {
            if (this.m_mappers == null || pos >= this.m_mappers.length)
            {
                MetaDataMapper mappers[] = new MetaDataMapper[pos + 1];
                if (this.m_mappers != null)
                {
                    System.arraycopy(this.m_mappers, 0, mappers, 0, this.m_mappers.length);
                }

                this.m_mappers = mappers;
            }
            
            this.m_mappers[pos] = mapper;
        }

        public String getName()
        {
            return m_name;
        }
        
        public void setName(String name)
        {
            this.m_name = name;
        }
        
        public void setSQLGeneratorFlags(JdbcQuery.SQLGenerationFlags flags)
        {
            m_sqlGenFlags.set(flags);
        }
        
        public JdbcQuery.SQLGenerationFlags getSQLGeneratorFlags()
        {
            return new JdbcQuery.SQLGenerationFlags(m_sqlGenFlags);
        }
        
        /**
         * A null argument counts as not the same. m_schemaVersion must not be null.
         */
        boolean isSame(Properties prop)
        {
            boolean bSame = prop != null;
            
            // The same instance counts as the same without comparing fields.
            if (bSame && prop != this)
            {
                bSame = m_useState == prop.m_useState && 
                  m_bEncodeFloating == prop.m_bEncodeFloating &&
                  m_bIncludeValues == prop.m_bIncludeValues &&
                  m_resultSetToUse== prop.m_resultSetToUse &&                  
                  StringHelpers.equals(m_name, prop.m_name, true, false, true) &&
                  m_schemaVersion.equals(prop.m_schemaVersion) &&
                  m_sqlGenFlags.equals(prop.m_sqlGenFlags) &&
                  StringHelpers.equals(m_sqlText, prop.m_sqlText, true, false, true) &&
                  checkMappings(prop) &&
                  checkTables(prop) &&
                  ParameterInfo.isSame(m_changedParameterList, prop.m_changedParameterList);
            }
            
            return bSame;
        }

        boolean isModified(Properties prop)
        {
            return ! isSame(prop);
        }
        
        private boolean checkMappings(Properties prop) 
        {
            return MetaDataMapper.checkMappings(m_mappers, prop.m_mappers);
        }
        
        /**
         * Compares the state-table lists as arrays via ObjConst.equals().
         */
        boolean checkTables(Properties prop)
        {
            final Object[] tables = m_stateTables != null ? m_stateTables.toArray() : null;
            final Object[] propTables = prop.m_stateTables != null ? prop.m_stateTables.toArray() : null;
            
            return ObjConst.equals(tables, propTables);
        }
        
        void setChangedParameters(ParameterInfo.ParameterList changedParameters)
        {
            m_changedParameterList = changedParameters;
        }
        
        ParameterInfo.ParameterList getChangedParameters()
        {
            return m_changedParameterList;
        }

    }
    
    /**
     * One field of a result set: the database name and SQL type alongside the name and type after
     * mapping.
     */
    static class FieldInfo
    {
        private final String m_realName;
        private final String m_actuateName;
        private final int m_sqlType;
        private final int m_actuateType;
        
        FieldInfo(String realName, String actName, int sqlType, int actType)
        {
            m_realName = realName;
            m_actuateName = actName;
            m_sqlType = sqlType;
            m_actuateType = actType;
        }
        
        public String getRealName()
        {
            return m_realName;
        }
        
        public String getActuateName()
        {
            return m_actuateName;
        }
        
        public int getSqlType()
        {
            return m_sqlType;
        }
        
        public int getActuateType()
        {
            return m_actuateType;
        }
    }
    
    /**
     * Name and value pair for logged actions; int and boolean values are stored as their string
     * forms.
     */
    public static class Parameter
    {
        private final String m_name;
        private final String m_value;
        
        public Parameter(String name, String value)
        {
            m_name = name;
            m_value = value;
        }
        
        public Parameter(String name, int value)
        {
            this(name, String.valueOf(value));
        }
        
        public Parameter(String name, boolean value)
        {
            this(name, (value ? "true" : "false"));
        }
        
        public String getName()
        {
            return m_name;
        }
        
        public String getValue()
        {
            return m_value;
        }
        
        /**
         * Unknown levels, and NO_METADATA_NEEDED, map to no_metadata.
         */
        public static String updateType(int nUpdateType)
        {
            switch (nUpdateType)
            {
            case QueryHandler.CHECK_METADATA:
                return "metadata";
            case QueryHandler.CHECK_EVERYTHING:
                return "everything";
            default:
                return "no_metadata";
            }
        }

        /**
         * Unknown codes come back as their decimal value.
         */
        public static String errorType(int nErrorType)
        {
            switch (nErrorType)
            {
            case QueryEditor.Error.ERROR_QUERY_EMTPY:
                return "query_empty";
            case QueryEditor.Error.ERROR_STORED_PROC_EMPTY:
                return "stored_proc_empty";
            case QueryEditor.Error.ERROR_INVALID_PARAMETER:
                return "invalid_parameter";
            case QueryEditor.Error.ERROR_SORT_APPLIED_TO_ALL:
                return "sort_applied_to_all";
            case QueryEditor.Error.ERROR_CRITERIA_APPLIED_TO_ALL:
                return "criteria_applied_to_all";
            case QueryEditor.Error.ERROR_ALIAS_APPLIED_TO_ALL:
                return "alias_applied_to_all";
            case QueryEditor.Error.ERROR_ALL_INVALID_IN_TOTALS:
                return "all_invalid_in_totals";
            case QueryEditor.Error.ERROR_ONE_ITEM_MUST_BE_SELECTED:
                return "one_item_must_be_selected";
            case QueryEditor.Error.ERROR_PARAMETER_HAS_INVALID_VALUE:
                return "parameter_has_invalid_value";
            case QueryEditor.Error.ERROR_COLUMN_NOT_DEFINED:
                return "column_not_defined";
            case QueryEditor.Error.ERROR_PARAMETER_NOT_DEFINED:
                return "parameter_not_defined";
            case QueryEditor.Error.ERROR_NONE: 
                return "none";
            default:
                return String.valueOf(nErrorType);
            }
        }
    }
    
    /**
     * Writes actions as XML lines to a file in the working directory. Constructing one truncates
     * the file and writes the XML declaration. Each later write opens the file in append mode,
     * adds one line and closes it, ignoring I/O errors.
     */
    public static class ActionLoggerImpl implements ActionLogger 
    {
        private static final File m_file = new File("QueryEdtior.xml");

        public ActionLoggerImpl()
        {
            write("<?xml version=\"1.0\" ?>", false);
        }
        
        public void start()
        {
            write("<QueryEditorTest name=\"GeneratedTest\">");
        }
        
        public void element(String name, Parameter[] params)
        {
            StringBuffer buf = new StringBuffer(32);
            
            // Names are written as given; only the values pass through StringHelpers.quote().
            buf.append('<').append(name).append(' ');
            
            if (params != null)
            {
                for (int i = 0; i < params.length; i++)
                {
                    buf.append(params[i].getName())
                       .append('=')
                       .append(StringHelpers.quote(params[i].getValue()))
                       .append(' ');
                }
            }
            
            buf.append('/').append('>');
            
            write(buf.toString());
        }
        
        public void end()
        {
            write("</QueryEditorTest>");
        }
        
        private void write(String str)
        {
            write(str, true);
        }
        
        private void write(String str, boolean append)
        {
            FileWriter writer = null;
            try
            {
                writer = new FileWriter(m_file.getPath(), append);
                writer.write(str);
                writer.write('\n');
            }
            catch (IOException ioe) {}
            finally
            {
                if (writer != null)
                {
                    try
                    {
                        writer.close();
                    }
                    catch (IOException e) {}
                }
            }
        }
    }

    /**
     * The four has* methods share one lazy probe of the database.
     */
    boolean hasCatalogs()
    {
        initAvailability();

        return m_bHasCatalogs;
    }
    
    boolean hasSchemas()
    {
        initAvailability();
        
        return m_bHasSchemas;
    }
    
    boolean hasTables()
    {
        initAvailability();
        
        return m_bHasTables;
    }
    
    boolean hasPackages()
    {
        initAvailability();
        
        return m_bHasPackages;
    }
    
    private boolean m_bInitAvailability;
    private boolean m_bHasCatalogs;
    private boolean m_bHasSchemas;
    private boolean m_bHasTables;
    private boolean m_bHasPackages;

    /**
     * Runs once: the flag is set before probing, so a failed probe is not retried. It uses the
     * query state's connection when there is a state, otherwise this handler's own, and treats SQL
     * errors as nothing found. Catalogs are reported only when schemas exist. Procedures take
     * packages from isOracle() and leave tables false; SQL queries report tables when any schema
     * has them, or, with no schemas, when a schema-less lookup returns any.
     */
    private void initAvailability()
    {
        if (! m_bInitAvailability)
        {
            m_bInitAvailability = true;
            
            final JdbcQuery query = getQuery();
            
            ConnectionInfo connInfo = 
              query.getQueryState() == null 
              ? getConnectionInfo()
              : query.getQueryState().getDBInfo();
            
            // catalogs
            
            String catalogs[] = null;
            
            try
            {
                catalogs = connInfo.getDatabaseCatalogs();
            }
            catch (SQLException sqle) {}
            
            m_bHasCatalogs = catalogs != null && catalogs.length > 0;
            
            // schemas
            
            String schemas[] = null;
            
            try
            {
                schemas = connInfo.getDatabaseSchemas();
            }
            catch (SQLException sqle) {}
            
            m_bHasSchemas = schemas != null && schemas.length > 0;
            
            if (! m_bHasSchemas)
            {
                m_bHasCatalogs = false;
            }
            
            if (query.isQueryStoredProcedure())
            {
                m_bHasPackages = query.isOracle();
            }
            else
            {
                // tables
                
                if (m_bHasSchemas)
                {
                    // Stops at the first schema with tables. With schemas A and B where only B has
                    // tables, the flag is set after B.
                    for (int i = 0; i < schemas.length && ! m_bHasTables; i++)
                    {
                        DatabaseQueryTable tables[] = null;
                        
                        try
                        {
                            tables = connInfo.getDatabaseTables(null, schemas[i]);
                        }
                        catch (SQLException sqle) {}
                        
                        m_bHasTables = tables != null && tables.length > 0;
                    }
                }
                else
                {
                    try
                    {
                        final DatabaseQueryTable[] tables = connInfo.getDatabaseTables(null, null);
                        
                        m_bHasTables = tables != null && tables.length > 0;
                    }
                    catch (SQLException sqle) {}
                }
            }
        }
    }
}
