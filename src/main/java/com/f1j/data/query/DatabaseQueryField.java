package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.sql.Types;

/**
 * A query field that is a column of a database result set.
 * <p>
 * Internal data types: 1 small integer, 2 integer, 3 big integer, 16 real, 32 double,
 * 255 decimal, 256 boolean, 1024 text, 2048 long text, 16384 date, 32768 time and
 * 49152 (date and time) timestamp.
 * </p>
 */
public class DatabaseQueryField extends QueryFieldImpl {
    private String m_tableName;
    private String m_columnName;
    private String m_columnLabel;
    private String m_schemaName;
    private String m_catalogName;

    public DatabaseQueryField(String name, String tableName, String columnName, String columnLabel,
                              String schemaName, String catalogName, int sqlType, int group) {
        // The key is table.column when both are known, else the given name: table ORDERS and
        // column ID give ORDERS.ID. An empty table name also falls back to the name.
        super(tableName != null && tableName.length() > 0 && columnName != null
                ? tableName + '.' + columnName : name, name, convertType(sqlType), group);
        m_tableName = tableName;
        m_columnName = columnName;
        m_columnLabel = columnLabel;
        m_schemaName = schemaName;
        m_catalogName = catalogName;
        // The SQL type is kept as well, so convertSQLType is only needed for files that store
        // none.
        m_sqlType = sqlType;
    }

    protected DatabaseQueryField(DatabaseQueryField src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new DatabaseQueryField(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        DatabaseQueryField other = (DatabaseQueryField) src;
        m_tableName = other.m_tableName;
        m_columnName = other.m_columnName;
        m_columnLabel = other.m_columnLabel;
        m_schemaName = other.m_schemaName;
        m_catalogName = other.m_catalogName;
        super.sharedCopy(src, info);
    }

    /**
     * Converts a java.sql.Types type to the internal data type.
     */
    public static int convertType(int sqlType) {
        // TINYINT folds into small integer and FLOAT into double, so converting back gives
        // SMALLINT and DOUBLE; the round trip is not exact for these.
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
            return 1;
        case Types.INTEGER:
            return 2;
        case Types.BIGINT:
            return 3;
        case Types.REAL:
            return 16;
        case Types.FLOAT:
        case Types.DOUBLE:
            return 32;
        case Types.DECIMAL:
        case Types.NUMERIC:
            return 255;
        case Types.BIT:
        case Types.BOOLEAN:
            return 256;
        case Types.LONGVARCHAR:
        case Types.CLOB:
            return 2048;
        case Types.DATE:
            return 16384;
        case Types.TIME:
            return 32768;
        case Types.TIMESTAMP:
            return 49152;
        default:
            // Every other type, CHAR and VARCHAR among them, becomes text.
            return 1024;
        }
    }

    /**
     * Converts an internal data type back to a java.sql.Types type; used for files that store no
     * SQL type.
     */
    public static int convertSQLType(int type) {
        switch (type) {
        case 1:
            return Types.SMALLINT;
        case 2:
            return Types.INTEGER;
        case 3:
            return Types.BIGINT;
        case 16:
            return Types.REAL;
        case 32:
            return Types.DOUBLE;
        case 255:
            return Types.DECIMAL;
        case 256:
            // Both BIT and BOOLEAN come back as BIT.
            return Types.BIT;
        case 2048:
            return Types.LONGVARCHAR;
        case 16384:
            return Types.DATE;
        case 32768:
            return Types.TIME;
        case 49152:
            return Types.TIMESTAMP;
        default:
            // Text and every unknown type come back as VARCHAR.
            return Types.VARCHAR;
        }
    }

    public String getTableName() {
        return m_tableName;
    }

    public String getColumnName() {
        return m_columnName;
    }

    public String getColumnLabel() {
        return m_columnLabel;
    }

    public String getSchemaName() {
        return m_schemaName;
    }

    public String getCatalogName() {
        return m_catalogName;
    }

    /**
     * The name as it is used in formulas: the field name made valid for the book.
     */
    public String getCalcName() {
        // Made valid on each call; nothing is cached.
        return makeValidField(null, getName());
    }
}
