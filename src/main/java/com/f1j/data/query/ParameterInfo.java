package com.f1j.data.query;

import com.f1j.ss.report.ReportParameter;

/**
 * What is known about one parameter of a query while the query is edited: its flags (see
 * ParameterFlags), name, data type, value, and for a parameter of a filter, the column it is
 * compared with. Data types above 16384 are SQL types (java.sql.Types) offset by 16384.
 */
public class ParameterInfo implements Cloneable {
    /** The offset of SQL types in the stored data type. */
    public static final int kSQLTypeOffset = 16384;

    private ParameterFlags m_flags;
    private String m_name;
    private int m_type;
    private String m_value;
    private String m_default;
    private String m_column;
    private String m_dataTypeName;
    private int m_fieldNo = -1;

    public ParameterInfo(int flags, String name, int type, String value) {
        m_flags = new ParameterFlags(flags);
        m_name = name;
        m_type = type;
        m_value = value;
    }

    public ParameterInfo(ParameterInfo src) {
        m_flags = new ParameterFlags(src.getFlags());
        m_name = src.m_name;
        m_type = src.m_type;
        m_value = src.m_value;
        m_default = src.m_default;
        m_column = src.m_column;
        m_dataTypeName = src.m_dataTypeName;
        m_fieldNo = src.m_fieldNo;
    }

    /** A named parameter for a report parameter of the book. */
    public ParameterInfo(ReportParameter parameter, int index) {
        // The flags are 0x24 plus 2 for an output parameter, or plus 1 otherwise; index is not
        // used.
        this(0x24 | (parameter.isOutput() ? 2 : 1), parameter.getName(),
                toStoredType(parameter.getType().getSQLType()), parameter.getValueLocal());
    }

    private static int toStoredType(int sqlType) {
        // Only positive types are offset, e.g. 12 becomes 16396. Zero and negative types (such as
        // -1) are stored unchanged.
        return sqlType > 0 ? sqlType + kSQLTypeOffset : sqlType;
    }

    public Object clone() {
        try {
            // This is a shallow copy, so the clone shares m_flags with the original; setFlags puts
            // in a new object.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getFlags() {
        return m_flags.getFlags();
    }

    public void setFlags(int flags) {
        m_flags = new ParameterFlags(flags);
    }

    public boolean isInputParameter() {
        return m_flags.isInputParameter();
    }

    public boolean isOutputParameter() {
        return m_flags.isOutputParameter();
    }

    public boolean isNamedParameter() {
        return m_flags.isNamedParameter();
    }

    public boolean isAdHocParameter() {
        return m_flags.isAdHocParameter();
    }

    public boolean isNullable() {
        return m_flags.isNullable();
    }

    public boolean isAdHocFalseParameter() {
        return m_flags.isAdHocFalseParameter();
    }

    public boolean isHiddenParameter() {
        return m_flags.isHiddenParameter();
    }

    public boolean isLiteralParameter() {
        return m_flags.isLiteralParameter();
    }

    public void setLiteralParameter(boolean bLiteral) {
        m_flags = m_flags.setLiteralParameter(bLiteral);
    }

    public boolean isReturnParameter() {
        return m_flags.isReturnParameter();
    }

    public boolean isRequired() {
        return m_flags.isRequired();
    }

    /** The report parameter type of the parameter's SQL type. */
    public ReportParameter.EType getReportParameterType() {
        // The offset is removed only above 16384, so negative stored types pass through unchanged.
        return ReportParameter.EType.getTypeFromSQLType(m_type > kSQLTypeOffset ? m_type - kSQLTypeOffset : m_type);
    }

    /** Whether the other parameter has the same value. */
    public boolean isValueEqual(ParameterInfo other) {
        // Only the values are compared; name, type and flags are ignored.
        return other != null && eq(m_value, other.m_value);
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /** The stored data type (SQL types offset by 16384). */
    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String value) {
        m_value = value;
    }

    public String getDefault() {
        return m_default;
    }

    public void setDefault(String value) {
        m_default = value;
    }

    /** The column (or expression) a filter's parameter is compared with. */
    public String getColumn() {
        return m_column;
    }

    public void setColumn(String column) {
        m_column = column;
    }

    /** The database's name of the type, for parameters of type Types.OTHER. */
    public String getDataTypeName() {
        return m_dataTypeName;
    }

    public void setDataTypeName(String name) {
        m_dataTypeName = name;
    }

    public int getFieldNo() {
        return m_fieldNo;
    }

    /**
     * Gives a parameter found in a filter the column it is compared with, the column's field number
     * and its type, keeping what was already set.
     */
    public void setAttributesIfNotAlreadySet(String column, int fieldNo, int type) {
        if (m_column == null) {
            m_column = column;
        }
        // -1 means no field number has been set yet.
        if (m_fieldNo < 0) {
            m_fieldNo = fieldNo;
        }
        // Type 0 and the CHAR default that ParameterParser gives new parameters count as unset, so
        // the column's type replaces them.
        if (m_type == 0 || m_type == kSQLTypeOffset + java.sql.Types.CHAR) {
            m_type = type;
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ParameterInfo)) {
            return false;
        }
        ParameterInfo p = (ParameterInfo) obj;
        // The default and the field number are not compared.
        return getFlags() == p.getFlags() && m_type == p.m_type && eq(m_name, p.m_name) && eq(m_value, p.m_value)
                && eq(m_column, p.m_column) && eq(m_dataTypeName, p.m_dataTypeName);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        // Name and type are both part of equals, so equal objects get equal hashes.
        return (m_name == null ? 0 : m_name.hashCode()) * 31 + m_type;
    }
}
