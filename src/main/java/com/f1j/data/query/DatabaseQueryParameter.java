/*
 * Declares one query parameter: its index, name, column, type and value, plus tests for input,
 * output, named, ad hoc, nullable and required. It also declares the link to a report parameter
 * that supplies the query value and can be refreshed from another report parameter.
 */
package com.f1j.data.query;

import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterImpl;
import com.f1j.util.F1Exception;

public interface DatabaseQueryParameter {
    short eAdHocTrue = 1;
    short eAdHocFalse = 2;

    String getColumn();

    int getIndex();

    String getName();

    int getType();

    String getValue();

    void setValue(String newValue);

    boolean isAdHocParameter();

    boolean isAdHocTrue();

    boolean isOutputParameter();

    boolean isInputParameter();

    boolean isNamedParameter();

    boolean isNullable();

    boolean isRequired();

    ReportParameterImpl.JDBCValue getQueryValue() throws F1Exception;

    ReportParameterImpl getQueryReportParameter() throws F1Exception;

    void convertToNamed();

    int getSQLType();

    void refreshReportParameter(ReportParameter reportParameter);

    String getDataTypeName();
}
