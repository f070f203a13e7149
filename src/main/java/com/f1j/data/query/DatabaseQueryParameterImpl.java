package com.f1j.data.query;

import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterImpl;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Obj;

/**
 * A parameter of a database query. Its value comes from the book's report parameter of the same
 * name, which is registered when the parameter is made. The stored type of an input parameter is
 * an SQL type offset by 16384; an output parameter stores the result column it is read from.
 */
public class DatabaseQueryParameterImpl extends Obj implements DatabaseQueryParameter {
    private final DataQueryImpl m_query;
    private final int m_index;
    private int m_type;
    private ParameterFlags m_flags;
    private String m_value;
    private String m_name;
    private final String m_default;
    private final boolean m_bNameDefined;
    private final boolean m_bLink;
    private String m_dataTypeName;
    private String m_column;

    public DatabaseQueryParameterImpl(DataQueryImpl query, int index, int type, int flags, String value,
                                      String name, String valueDefault, boolean bNameDefined, boolean bLink) {
        m_query = query;
        m_index = index;
        m_type = type;
        m_flags = new ParameterFlags(flags);
        m_value = value;
        // An unnamed parameter takes the book's next unnamed report parameter name, so the book's
        // report parameter collection is needed here.
        m_name = name != null ? name : createName(query.getBook(), query, index);
        m_default = valueDefault;
        m_bNameDefined = bNameDefined;
        m_bLink = bLink;
    }

    /** The copy of src in a copied query: it reads the report parameters of that query's book. */
    protected DatabaseQueryParameterImpl(DatabaseQueryParameterImpl src, CopyInfo info) {
        super(src, info);
        // The copy belongs to the copy of the query, found through info, so that it reads that
        // query's book.
        m_query = (DataQueryImpl) Helpers.getDstCopy(src.m_query, info);
        m_index = src.m_index;
        m_type = src.m_type;
        // The flags object is shared with src; convertToNamed assigns the result of setFlag back.
        m_flags = src.m_flags;
        m_value = src.m_value;
        m_name = src.m_name;
        m_default = src.m_default;
        m_bNameDefined = src.m_bNameDefined;
        m_bLink = src.m_bLink;
        m_dataTypeName = src.m_dataTypeName;
        m_column = src.m_column;
    }

    /** A name for an unnamed parameter: the book's next unnamed report parameter name. */
    public static String createName(BookImpl book, DataQuery query, int index) {
        return book.getReportParameterCollection(false).getNextUnnamedParameter();
    }

    public String getColumn() {
        return m_column;
    }

    public void setColumn(String column) {
        m_column = column;
    }

    public int getIndex() {
        return m_index;
    }

    public String getName() {
        return m_name;
    }

    public int getType() {
        return m_type;
    }

    /** The java.sql.Types type of the parameter's value. */
    public int getSQLType() {
        // Types above the offset are input SQL types stored with it: with the offset 16384, a
        // stored 16388 gives 4 (INTEGER). Values at or below the offset are returned as they are.
        return m_type > ParameterInfo.kSQLTypeOffset ? m_type - ParameterInfo.kSQLTypeOffset : m_type;
    }

    public void setSQLType(int sqlType) {
        // Only positive SQL types get the offset; zero and negative values are stored as given.
        m_type = sqlType > 0 ? sqlType + ParameterInfo.kSQLTypeOffset : sqlType;
    }

    public String getValue() {
        return m_value;
    }

    public void setValue(String newValue) {
        m_value = newValue;
    }

    public String getDefault() {
        return m_default;
    }

    public String getDataTypeName() {
        return m_dataTypeName;
    }

    public void setDataTypeName(String name) {
        m_dataTypeName = name;
    }

    public int getFlags() {
        return m_flags.getFlags();
    }

    public boolean isAdHocParameter() {
        return m_flags.isAdHocParameter();
    }

    public boolean isAdHocTrue() {
        return m_flags.isAdHocTrueParameter();
    }

    public boolean isOutputParameter() {
        return m_flags.isOutputParameter();
    }

    public boolean isInputParameter() {
        return m_flags.isInputParameter();
    }

    public boolean isNamedParameter() {
        return m_flags.isNamedParameter();
    }

    public boolean isNullable() {
        return m_flags.isNullable();
    }

    public boolean isRequired() {
        return m_flags.isRequired();
    }

    /** Whether the name is a defined name of the book. */
    public boolean isNameDefined() {
        return m_bNameDefined;
    }

    /**
     * The book's report parameter of this name; one is registered when there is none.
     */
    public ReportParameterImpl getQueryReportParameter() throws F1Exception {
        ReportParameterCollection parameters = m_query.getBook().getReportParameterCollection(false);
        ReportParameterImpl parameter = parameters.findParameterImpl(m_name);
        if (parameter == null) {
            // Registered as output and required as the flags say; the last argument is true when
            // the name is not a defined name of the book.
            parameters.register(m_name, isOutputParameter(), isRequired(), !m_bNameDefined);
            // Looked up again after registering, since register returns nothing.
            parameter = parameters.findParameterImpl(m_name);
        }
        return parameter;
    }

    /** The value to bind to the query's statement, of the parameter's SQL type. */
    public ReportParameterImpl.JDBCValue getQueryValue() throws F1Exception {
        // May register the report parameter as a side effect.
        return getQueryReportParameter().getJDBCQueryValue(getSQLType());
    }

    /** Makes an unnamed parameter named, keeping the name it was given. */
    public void convertToNamed() {
        m_flags = m_flags.setFlag(4);
    }

    public void refreshReportParameter(ReportParameter reportParameter) {
        // Takes the report parameter's local value; the default given at creation stays as it is.
        m_value = reportParameter.getValueLocal();
    }

    /** Links the parameter to its report parameter again, for example after the book changed. */
    public void updateParameter() {
        if (m_bLink) {
            try {
                // Only linked parameters join the report parameter's query associations.
                getQueryReportParameter().addQueryAssociation(m_query);
            } catch (F1Exception e) {
                // the parameter keeps its own value
            }
        }
    }
}
