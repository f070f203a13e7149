package com.f1j.data.jdbc;

import com.f1j.util.StringArray;

/**
 * Writes the JDBC escape that calls a stored procedure, such as
 * <code>{:ret = call cat.schema.proc(:a, 1)}</code>. The parameters are the query's named
 * parameters (":name") or literal SQL values.
 */
public class StoredProcedureSQLGenerator {
    /**
     * What the call is made of.
     */
    public interface StoredProcedureInfo {
        String getCatalogName();

        String getSchemaName();

        String getProcedureName();

        /** The parameter receiving the return value, or null. */
        String getReturnParameter();

        /** The arguments, or null for none. */
        StringArray getNonReturnParameters();
    }

    /**
     * Oracle names a procedure of a package as schema.package.procedure; its driver reports the
     * package as the catalog.
     */
    public static class OracleSPSQLGenerator extends StoredProcedureSQLGenerator {
        public OracleSPSQLGenerator(StoredProcedureInfo info) {
            super(info);
        }

        protected String getQualifiedName() {
            StringBuffer sb = new StringBuffer();
            // Schema comes before catalog here. For example, schema "HR", catalog (package) "PAY"
            // and procedure "RUN" give HR.PAY.RUN.
            append(sb, getInfo().getSchemaName());
            append(sb, getInfo().getCatalogName());
            append(sb, getInfo().getProcedureName());
            return sb.toString();
        }
    }

    /**
     * The ODBC bridge always needs the argument parentheses, even when there are no arguments.
     */
    public static class OdbcSPSQLGenerator extends StoredProcedureSQLGenerator {
        public OdbcSPSQLGenerator(StoredProcedureInfo info) {
            super(info);
        }

        /**
         * With this set, a call with no arguments is written "{call p()}" rather than "{call p}".
         */
        protected boolean isEmptyArgumentListWritten() {
            return true;
        }
    }

    private final StoredProcedureInfo m_info;

    public StoredProcedureSQLGenerator(StoredProcedureInfo info) {
        m_info = info;
    }

    protected StoredProcedureInfo getInfo() {
        return m_info;
    }

    protected static void append(StringBuffer sb, String name) {
        // Null and empty parts are left out, along with their dots. A lone procedure name is
        // written bare.
        if (name != null && name.length() > 0) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(name);
        }
    }

    /** catalog.schema.procedure, leaving out the parts that are not given. */
    protected String getQualifiedName() {
        StringBuffer sb = new StringBuffer();
        append(sb, m_info.getCatalogName());
        append(sb, m_info.getSchemaName());
        append(sb, m_info.getProcedureName());
        return sb.toString();
    }

    protected boolean isEmptyArgumentListWritten() {
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("{");
        String ret = m_info.getReturnParameter();
        // An empty return parameter counts as none, so no " = " is written.
        if (ret != null && ret.length() > 0) {
            sb.append(ret).append(" = ");
        }
        sb.append("call ").append(getQualifiedName());
        StringArray args = m_info.getNonReturnParameters();
        int n = args == null ? 0 : args.getSize();
        // By default the parentheses are left out when there are no arguments.
        if (n > 0 || isEmptyArgumentListWritten()) {
            sb.append('(');
            for (int i = 0; i < n; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                // Arguments are written as given, with no quoting or escaping, so named parameters
                // and literals must already be valid SQL.
                sb.append(args.getString(i));
            }
            sb.append(')');
        }
        sb.append('}');
        return sb.toString();
    }
}
