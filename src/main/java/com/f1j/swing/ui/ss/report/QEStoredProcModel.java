/*
 * Holds the stored-procedure selection (catalog, schema, package, procedure, signature) behind a
 * query editor and resolves it against JDBC metadata. The constructor fills the selection from the
 * handler's SQL text, or else from the stored-procedure properties of the JdbcQuery. Catalog and
 * schema lists come from the handler's ConnectionInfo. Procedure lists are read once per
 * catalog/schema pair through DatabaseMetaData.getProcedures and cached in a map, and the last
 * item found is kept for repeated lookups. The resolved procedure and signature items then supply
 * parameters and generated SQL.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.util.GenericList;
import com.obvivio.util.IteratorAdapter;
import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.jdbc.StoredProcedureSQLGenerator;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.StoredProcedureParser;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.util.Obj;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class QEStoredProcModel extends Obj {
    private final QueryHandler m_handler;
    /**
     * One cache per model. A procedure list, once loaded for a catalog/schema pair, is reused for
     * the life of this model and never reloaded by the code here.
     */
    private final ProcCache m_procedureCache = new ProcCache();
    /**
     * The current selection. The setters pass each value through StringHelpers.toNullIfPossible
     * before storing it.
     */
    private String m_strCatalog;
    private String m_strSchema;
    private String m_strProc;
    private String m_strSignature;
    private String m_strPackage;
    /**
     * Both defaults are computed lazily. A non-null value is kept for good, but a null result is
     * recomputed on the next call.
     */
    private String m_strDefaultCatalog;
    private String m_strDefaultSchema;
    /**
     * Display labels that start with these fixed texts and can be replaced through the setters
     * below.
     */
    private String m_strReturnLabel = "Return";
    private String m_strParameterLabel = "Parameter";

    /**
     * Picks the schema whose name matches the data source's user name, from the schemas of the
     * given catalog or of the default catalog. If findIndex returns -1 for no match, Math.max
     * turns it into 0 and the first schema is used. For schemas {"HR","SALES"} and no matching
     * user, the result is "HR". If the schema list is null, the field stays null and the lookup
     * runs again next time.
     */
    String getStrDefaultSchema(String strCatalog) {
        if (this.m_strDefaultSchema == null) {
            String strUser = ((JDBC)this.m_handler.getQuery().getDataSource()).getUserName();
            String[] vSchemas = this.getSchemas(strCatalog == null ? this.getDefaultCatalog() : strCatalog);
            if (vSchemas != null) {
                // The two flags to findIndex control how the user name is compared. They are
                // passed through unchanged.
                int nIndex = Math.max(0, StringHelpers.findIndex(vSchemas, strUser, false, true));
                this.m_strDefaultSchema = vSchemas[nIndex];
            }

            // If this normalizes to null, the cache test above fails again on the next call, so
            // the metadata query is repeated.
            this.m_strDefaultSchema = StringHelpers.toNullIfPossible(this.m_strDefaultSchema, true);
        }

        return this.m_strDefaultSchema;
    }

    /**
     * Read from the connection info on first use. Once non-null it is not read again.
     */
    String getDefaultCatalog() {
        if (this.m_strDefaultCatalog == null) {
            this.m_strDefaultCatalog = StringHelpers.toNullIfPossible(this.getConnectionInfo().getConnectionCatalog(), true);
        }

        return this.m_strDefaultCatalog;
    }

    /**
     * With bEmpty the selection is cleared. Otherwise parsed SQL text takes precedence over the
     * query's stored procedure properties. Unparsable text clears the selection and marks the
     * handler invalid instead of throwing. A parsed or stored name that cannot be found in the
     * procedure metadata throws ERROR_STORED_PROC_INVALID.
     */
    QEStoredProcModel(QueryHandler handler, boolean bEmpty) throws QueryHandler.QueryHandlerException {
        this.m_handler = handler;
        this.setCatalog(this.getJdbcQuery().getStoredProcedureCatalog());
        if (bEmpty) {
            this.setCatalog((String)null);
            this.setSchema((String)null);
            this.setPackage((String)null);
            this.m_strProc = null;
            this.setSignature((String)null);
        } else {
            if (StringHelpers.isNotNullOrEmpty(this.m_handler.getSQLText(), true)) {
                StoredProcedureParser.StoredProcedureInfo spInfo = StoredProcedureParser.parse((BookImpl)this.m_handler.getBook(), this.m_handler.getSQLText());
                if (spInfo == null) {
                    this.setCatalog((String)null);
                    this.setSchema((String)null);
                    this.setPackage((String)null);
                    this.m_strProc = null;
                    this.setSignature((String)null);
                    // The stored signature is still applied below, even though no procedure is
                    // selected.
                    this.m_handler.setValidState(false);
                } else {
                    this.setCatalog(spInfo.getIdentifier().getCatalog());
                    this.setSchema(spInfo.getIdentifier().getSchema());
                    this.m_strProc = spInfo.getIdentifier().getProcedure();
                    this.setPackage(spInfo.getIdentifier().getPackage());
                    // isValid resolves the identifier through the cache. On first use this loads
                    // the procedure list for the catalog/schema pair from the database.
                    if (!this.isValid()) {
                        throw new QueryHandler.QueryHandlerException(QueryEditor.Error.ERROR_STORED_PROC_INVALID, spInfo.getIdentifier().toString());
                    }

                    // The current item is non-null at this point because isValid just checked it.
                    // The parsed parameters are pushed onto the cached item, so getParameters sees
                    // them later.
                    this.setParameterInfo(spInfo.getParameters());
                }
            } else {
                this.setCatalog(this.getJdbcQuery().getStoredProcedureCatalog());
                this.setSchema(this.getJdbcQuery().getStoredProcedureSchema());
                this.m_strProc = this.getJdbcQuery().getStoredProcedureName();
                this.setPackage(this.getJdbcQuery().getStoredProcedurePackage());
                // A query with no stored procedure name is accepted without validation. The name
                // is validated only when one is present.
                if (this.m_strProc != null && !this.isValid()) {
                    throw new QueryHandler.QueryHandlerException(QueryEditor.Error.ERROR_STORED_PROC_INVALID, this.m_strProc);
                }
            }

            // The signature always comes from the stored query, even when the identifier came from
            // parsing the SQL text.
            this.setSignature(this.getJdbcQuery().getStoredProcedureSignature());
        }

    }

    /**
     * Only the procedure name decides emptiness. A catalog or schema with no procedure still
     * counts as empty.
     */
    public boolean isEmpty() {
        return StringHelpers.isNullOrEmpty(this.getProc(), true);
    }

    /**
     * Clears only the selection. Cached defaults, labels and the procedure cache stay, and unlike
     * setProc this does not reset the handler's result set index.
     */
    public void clear() {
        this.m_strCatalog = this.m_strSchema = this.m_strProc = this.m_strPackage = this.m_strSignature = null;
    }

    JdbcQuery getJdbcQuery() {
        return this.m_handler.getQuery();
    }

    String getReturnLabel() {
        return this.m_strReturnLabel;
    }

    String getParameterLabel() {
        return this.m_strParameterLabel;
    }

    void setReturnLabel(String strLabel) {
        this.m_strReturnLabel = strLabel;
    }

    void setParameterLabel(String strLabel) {
        this.m_strParameterLabel = strLabel;
    }

    /**
     * With no catalog selected, falls back to the live connection's current catalog. That value is
     * not stored, so it is fetched again on every call. Any failure while fetching it is
     * swallowed, and the method returns null.
     */
    String getCatalog() {
        String strCatalog;
        if (this.m_strCatalog == null) {
            try {
                strCatalog = this.getJdbcQuery().getConnection().getConnection().getCatalog();
                return StringHelpers.toNullIfPossible(strCatalog);
            } catch (Throwable e) {
            }
        }

        return this.m_strCatalog;
    }

    void setCatalog(String strCatalog) {
        this.m_strCatalog = StringHelpers.toNullIfPossible(strCatalog, true);
    }

    String getSchema() {
        return this.m_strSchema;
    }

    void setSchema(String strSchema) {
        this.m_strSchema = StringHelpers.toNullIfPossible(strSchema, true);
    }

    String getPackage() {
        return this.m_strPackage;
    }

    /**
     * Copies the package of the resolved procedure item. If the selection does not resolve, the
     * package is left unchanged.
     */
    void updatePackage() {
        StoredProcedureItem item = this.getCurrentStoredProcedureItem();
        if (item != null) {
            this.setPackage(item.getPackage());
        }

    }

    void setPackage(String strPackage) {
        this.m_strPackage = StringHelpers.toNullIfPossible(strPackage, true);
    }

    String getProc() {
        return this.m_strProc;
    }

    /**
     * Resets the handler's result set index to 0 only when the normalized name actually changes,
     * so setting the same name again keeps the chosen result set. The signature is not cleared
     * here.
     */
    void setProc(String strProc) {
        String strNewProc = StringHelpers.toNullIfPossible(strProc, true);
        if (!StringHelpers.equals(this.m_strProc, strNewProc)) {
            this.m_handler.setResultSetToUse(0);
            this.m_strProc = strNewProc;
        }

    }

    String getSignature() {
        return this.m_strSignature;
    }

    void setSignature(String strSignature) {
        this.m_strSignature = StringHelpers.toNullIfPossible(strSignature, true);
    }

    /**
     * A SQLException gives an empty array, whereas getSchemas reports both failure and no schemas
     * as null.
     */
    String[] getCatalogs() {
        String[] strCatalogs = null;

        try {
            strCatalogs = this.m_procedureCache.getCatalogs();
        } catch (SQLException e) {
            strCatalogs = new String[0];
        }

        return strCatalogs;
    }

    /**
     * Returns null on a SQLException or on an empty list, so callers cannot tell those cases
     * apart.
     */
    String[] getSchemas(String strCatalog) {
        String[] strSchemas = null;

        try {
            strSchemas = this.m_procedureCache.getSchemas(strCatalog);
        } catch (SQLException e) {
        }

        if(strSchemas != null && strSchemas.length == 0)
        {
            return null;
        }
        else
            return strSchemas;
    }

    String[] getCurrentProcedures() {
        return this.getProcedures(this.getCatalog(), this.getSchema());
    }

    /**
     * The cache always returns a list, so an empty or failed load shows up here as a zero-length
     * array, which is then mapped to null.
     */
    String[] getProcedures(String strCatalog, String strSchema) {
        String[] strProcedures = this.m_procedureCache.getProcedures(strCatalog, strSchema);
        if(strProcedures != null && strProcedures.length == 0)
        {
            return null;
        }
        else
            return strProcedures;
    }

    String[] getCurrentSignatures() {
        return this.getSignatures(this.getCatalog(), this.getSchema(), this.getProc());
    }

    /**
     * Returns null when the procedure cannot be resolved or has no signatures. Otherwise it
     * returns the signature texts in the item's order.
     */
    String[] getSignatures(String strCatalog, String strSchema, String strProc) {
        StoredProcedureItem proc = this.m_procedureCache.getStoredProcedureItem(strCatalog, strSchema, strProc);
        if (proc == null) {
            return null;
        } else {
            int nCount = proc.getSignatureCount();
            if (nCount <= 0) {
                return null;
            } else {
                StringArray vSignatures = new StringArray((String[])null, false, false, false);

                for(int iSignature = 0; iSignature < nCount; ++iSignature) {
                    vSignatures.add(proc.getSignature(iSignature).getSignature());
                }

                return vSignatures.getSize() == 0 ? null : vSignatures.getArray();
            }
        }
    }

    StoredProcedureItem getCurrentStoredProcedureItem() {
        return this.getStoredProcedureItem(this.getCatalog(), this.getSchema(), this.getProc());
    }

    StoredProcedureSignatureItem getCurrentStoredProcedureSignatureItem() {
        return this.getStoredProcedureSignatureItem(this.getCatalog(), this.getSchema(), this.getProc());
    }

    private StoredProcedureItem getStoredProcedureItem(String strCatalog, String strSchema, String strProcedure) {
        return strProcedure == null ? null : this.m_procedureCache.getStoredProcedureItem(strCatalog, strSchema, strProcedure);
    }

    /**
     * Has a side effect. When the procedure has exactly one signature, or no signature is chosen
     * yet, the first signature is returned and its text is written into m_strSignature. For
     * example, a procedure with three overloads and no signature chosen selects overload 0, and
     * later calls then match that text. With several signatures and a chosen one, no match returns
     * null and leaves m_strSignature as it is.
     */
    private StoredProcedureSignatureItem getStoredProcedureSignatureItem(String strCatalog, String strSchema, String strProcedure) {
        StoredProcedureSignatureItem ret = null;
        if (strProcedure != null) {
            StoredProcedureItem proc = this.m_procedureCache.getStoredProcedureItem(strCatalog, strSchema, strProcedure);
            if (proc != null) {
                int nCount = proc.getSignatureCount();
                if (nCount == 1 || this.m_strSignature == null) {
                    ret = proc.getSignature(0);
                    this.m_strSignature = ret.getSignature();
                } else {
                    for(int i = 0; i < nCount; ++i) {
                        StoredProcedureSignatureItem sig = proc.getSignature(i);
                        // The comparison uses StringHelpers.equals with the flags shown.
                        if (StringHelpers.equals(this.m_strSignature, sig.getSignature(), true, false, true)) {
                            ret = sig;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Builds the parameters of the current signature. Unnamed parameters are skipped, and
     * addOrReplace collapses duplicate names to one entry. A value or default that is still null
     * is filled from the book's report parameter of the same name. The filled values are written
     * into the ParameterInfo objects held by the cached signature, so they persist. Returns null
     * when no signature resolves, otherwise an array that may be empty.
     */
    ParameterInfo[] getParameters() {
        StoredProcedureSignatureItem sig = this.getCurrentStoredProcedureSignatureItem();
        ParameterInfo.ParameterList list = null;
        if (sig != null) {
            list = new ParameterInfo.ParameterList();
            int pCount = sig.getParameterCount();
            ReportParameterCollection rpCollection = this.m_handler.getQuery().getBook().getReportParameterCollection(false);

            for(int iParam = 0; iParam < pCount; ++iParam) {
                StoredProcedureParameterItem param = sig.getParameter(iParam);
                String strName = param.getParameterInfo().getName();
                if (StringHelpers.isNotNullOrEmpty(strName)) {
                    ReportParameter rp = rpCollection.findParameter(strName);
                    ParameterInfo pi = param.getParameterInfo();
                    if (rp != null) {
                        if (pi.getValue() == null) {
                            pi.setValue(rp.getValueLocal());
                        }

                        if (pi.getDefault() == null) {
                            pi.setDefault(rp.getDefaultValueLocal());
                        }
                    }

                    list.addOrReplace(pi);
                }
            }
        }

        return list != null ? list.toArray() : null;
    }

    /**
     * Stores the parameters on the cached procedure item, where later signature and parameter
     * lookups read them.
     */
    void setParameterInfo(com.f1j.data.query.ParameterInfo[] vParameters) {
        this.getCurrentStoredProcedureItem().setParameterInfo(vParameters);
    }

    ConnectionInfo getConnectionInfo() {
        return this.m_handler.getConnectionInfo();
    }

    /**
     * Prefers the resolved signature. Procedure-level info is used only when the procedure has no
     * signatures at all. A procedure that has signatures but no matching one produces null. The
     * connection info supplies the generator for the SQL text.
     */
    String getGeneratedSQL() {
        StoredProcedureSQLGenerator.StoredProcedureInfo spInfo = null;
        StoredProcedureSignatureItem sig = this.getCurrentStoredProcedureSignatureItem();
        if (sig != null) {
            spInfo = sig.getStoredProcedureInfo(this.getJdbcQuery());
        } else {
            StoredProcedureItem proc = this.getCurrentStoredProcedureItem();
            if (proc != null && proc.getSignatureCount() == 0) {
                spInfo = proc.getStoredProcedureInfo(this.getJdbcQuery());
            }
        }

        return spInfo != null ? this.getConnectionInfo().getStoredProcedureSQLGenerator(spInfo).toString() : null;
    }

    boolean isODBCBridge() {
        return this.m_handler.getQuery().isODBCBridge();
    }

    boolean isOracle() {
        return this.m_handler.getQuery().isOracle();
    }

    boolean isSQLServer() {
        return this.m_handler.getQuery().isSQLServer();
    }

    /**
     * Validity means the current identifier resolves to a cached item. This may trigger a metadata
     * load.
     */
    boolean isValid() {
        return this.getCurrentStoredProcedureItem() != null;
    }

    /**
     * Returns null when no item matches the given identifier.
     */
    String getRemark(String strCatalog, String strSchema, String strProcedure) {
        String strRemark = null;
        StoredProcedureItem item = this.m_procedureCache.getStoredProcedureItem(strCatalog, strSchema, strProcedure);
        if (item != null) {
            strRemark = item.getRemark();
        }

        return strRemark;
    }

    /**
     * Loads and keeps procedure metadata. It remembers the last item found so that repeated
     * lookups of the same identifier skip the list search.
     */
    private class ProcCache {
        private StoredProcedureItem m_lastStoredProcedureItem;
        private final ProcMap m_procMap = new ProcMap();

        private ProcCache() {
        }

        private String[] getCatalogs() throws SQLException {
            return QEStoredProcModel.this.m_handler.getConnectionInfo().getDatabaseCatalogs();
        }

        private String[] getSchemas(String strCatalog) throws SQLException {
            return QEStoredProcModel.this.m_handler.getConnectionInfo().getDatabaseSchemas(strCatalog);
        }

        private StoredProcedureItem getStoredProcedureItem(String strCatalog, String strSchema, String strProcedure) {
            if (strProcedure == null) {
                return null;
            } else {
                StoredProcedureItem proc = null;
                // isMatch compares the remembered item against the requested catalog, schema and
                // name.
                if (strProcedure != null && this.m_lastStoredProcedureItem != null && this.m_lastStoredProcedureItem.isMatch(strCatalog, strSchema, strProcedure)) {
                    proc = this.m_lastStoredProcedureItem;
                } else {
                    proc = this.getProcedureList(strCatalog, strSchema).findStoredProcedureItem(strProcedure);
                }

                // Only a successful lookup replaces the remembered item, so a miss keeps the
                // previous one.
                if (proc != null) {
                    this.m_lastStoredProcedureItem = proc;
                }

                return proc;
            }
        }

        private String[] getProcedures(String strCatalog, String strSchema) {
            String[] ret = null;
            ProcedureList list = this.getProcedureList(strCatalog, strSchema);
            if (list != null) {
                ret = list.getNameArray();
            }

            return ret;
        }

        /**
         * Loads lazily. createProcedureList returns a list even when loading fails, so an empty
         * list is cached and a failed load is not retried.
         */
        private ProcedureList getProcedureList(String strCatalog, String strSchema) {
            ProcedureList list = this.m_procMap.getProcedureList(strCatalog, strSchema);
            if (list == null) {
                list = this.createProcedureList(strCatalog, strSchema);
                this.m_procMap.putProcedureList(strCatalog, strSchema, list);
            }

            return list;
        }

        /**
         * Each row of getProcedures with the "%" name pattern becomes one item, in result-set
         * order. For Oracle, the catalog list is also handed to each item. Any exception ends the
         * loop silently, and the items read so far are returned. The connection obtained here is
         * closed in finally.
         */
        private ProcedureList createProcedureList(String strCatalog, String strSchema) {
            WrappedConnection conn = null;
            JDBC jdbc = null;
            ProcedureList list = new ProcedureList();
            DatabaseMetaData dmd = null;
            ResultSet rs = null;
            JdbcQuery query = QEStoredProcModel.this.m_handler.getQuery();

            try {
                StringArray catalogs = null;
                if (QEStoredProcModel.this.m_handler.getQuery().isOracle()) {
                    catalogs = new StringArray(this.getCatalogs(), true, true, false);
                }

                jdbc = (JDBC)query.getDataSource();
                if (jdbc != null) {
                    conn = jdbc.getConnection();
                    if (conn != null) {
                        dmd = conn.getMetaData();
                        if (dmd != null) {
                            rs = dmd.getProcedures(strCatalog, strSchema, "%");
                            if (rs != null) {
                                while(rs.next()) {
                                    list.add(new StoredProcedureItem(rs, QEStoredProcModel.this, catalogs, strCatalog));
                                }

                                // Nulling rs after closing it stops the finally block from closing
                                // it a second time.
                                rs.close();
                                rs = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e) {
                    }
                }

                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e) {
                    }
                }

            }

            return list;
        }
    }

    /**
     * Maps catalog/schema pairs to procedure lists. Either part may be null.
     */
    private static class ProcMap {
        private final Map m_procMap = new HashMap();

        private ProcMap() {
        }

        private ProcedureList getProcedureList(String strCatalog, String strSchema) {
            ProcMapKey key = new ProcMapKey(strCatalog, strSchema);
            return (ProcedureList)this.m_procMap.get(key);
        }

        private void putProcedureList(String strCatalog, String strSchema, ProcedureList list) {
            ProcMapKey key = new ProcMapKey(strCatalog, strSchema);
            this.m_procMap.put(key, list);
        }
    }

    /**
     * Equality treats two nulls as equal and null against non-null as different. The hash is 29
     * times the catalog hash plus the schema hash, with null counted as 0. For example, ("A",
     * null) hashes to 29*65 = 1885, and (null, "A") hashes to 65.
     */
    private static class ProcMapKey {
        private final String m_catalog;
        private final String m_schema;

        ProcMapKey(String strCatalog, String strSchema) {
            this.m_catalog = strCatalog;
            this.m_schema = strSchema;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof ProcMapKey)) {
                return false;
            } else {
                ProcMapKey pmp = (ProcMapKey)obj;
                if (this.m_catalog != null) {
                    if (!this.m_catalog.equals(pmp.m_catalog)) {
                        return false;
                    }
                } else if (pmp.m_catalog != null) {
                    return false;
                }

                if (this.m_schema != null) {
                    if (!this.m_schema.equals(pmp.m_schema)) {
                        return false;
                    }
                } else if (pmp.m_schema != null) {
                    return false;
                }

                return true;
            }
        }

        public int hashCode() {
            int result = this.m_catalog != null ? this.m_catalog.hashCode() : 0;
            result = 29 * result + (this.m_schema != null ? this.m_schema.hashCode() : 0);
            return result;
        }
    }

    /**
     * Keeps items in the order the metadata returned them.
     */
    private static class ProcedureList extends GenericList {
        private ProcedureList() {
        }

        private void add(StoredProcedureItem item) {
            this.m_list.add(item);
        }

        private String[] getNameArray() {
            ProcIterator iter = this.getProcIterator();
            StringArray arr = new StringArray();

            while(iter.hasNext()) {
                arr.add(iter.nextStoredProcedureItem().getName());
            }

            return arr.getArray();
        }

        /**
         * Returns the first item whose name equals strId, so a later item with the same name is
         * never found. Returns null when nothing matches.
         */
        private StoredProcedureItem findStoredProcedureItem(String strId) {
            ProcIterator iter = this.getProcIterator();

            StoredProcedureItem result = null;
            while(iter.hasNext() && result == null) {
                StoredProcedureItem item = iter.nextStoredProcedureItem();
                if (StringHelpers.equals(strId, item.getName())) {
                    result = item;
                }
            }

            return result;
        }

        private ProcIterator getProcIterator() {
            return new ProcIterator(this.iterator());
        }
    }

    /**
     * Wraps an iterator and casts each element to StoredProcedureItem. A list holding any other
     * type would throw ClassCastException here.
     */
    private static class ProcIterator extends IteratorAdapter {
        public ProcIterator(Iterator iter) {
            super(iter);
        }

        public StoredProcedureItem nextStoredProcedureItem() {
            return (StoredProcedureItem)this.next();
        }
    }
}
