/*
 * Declares the set of parameters bound to a database query. Input parameters are added by
 * statement index, with optional flags, SQL type, local value, default and name, and report
 * parameters can also be linked in. Output parameter info is recorded per index. Parameters can be
 * looked up, counted and removed either by statement index or by name.
 */
package com.f1j.data.query;

import com.f1j.ss.report.ReportParameter;
import com.f1j.util.F1Exception;

public interface DatabaseQueryParamCollection {
    /**
     * Each flag is a distinct power of two, so several can be OR-ed into one int and tested with a
     * bit mask. An implementation turns the named bit (4) into keying by name.
     */
    int FLAG_INPUT_PARAMETER = 1;
    int FLAG_OUTPUT_PARAMETER = 2;
    int FLAG_NAMED_PARAMETER = 4;
    int FLAG_ADHOC_PARAMETER = 8;
    int FLAG_ADFALSE_PARAMETER = 16;
    int FLAG_9X_PARAMETER = 32;
    int FLAG_NULLABLE_PARAMETER = 64;
    int FLAG_HIDDEN_PARAMETER = 128;
    int FLAG_LITERAL_PARAMETER = 256;
    int FLAG_RETURN_PARAMETER = 512;

    void addInputParameter(int paramIndex, int sqlDataType, String valueLocal) throws F1Exception;

    void addInputParameter(int paramIndex, int sqlDataType, String valueLocal,
                           String name) throws F1Exception;

    void addInputParameter(int paramIndex, int flags, int sqlDataType,
                           String valueLocal, String name) throws F1Exception;

    void addInputParameter(int paramIndex, int flags, int sqlDataType,
                           String valueLocal, String valueDefault, String name) throws F1Exception;

    void addReportParameter(int paramIndex, ReportParameter reportParameter) throws F1Exception;

    void clear();

    void clearOutputParameterInfo();

    DatabaseQueryParameter[] get();

    int getInputParameterCount();

    int getOutputParameterCount();

    DatabaseQueryParameter getOutputParameter();

    DatabaseQueryParameter getNamedParameter(String name);

    /**
     * Gets a parameter by its prepared statement parameter index.
     */
    DatabaseQueryParameter getParameter(int paramIndex);

    boolean isContainsInputParameters();

    boolean isContainsOutputParameter();

    boolean isContainsOutputParameters();

    boolean isParameterUsed(String name);

    boolean isParameterRequired(String name);

    void removeParameter(int paramIndex);

    void removeParameter(String name);

    /**
     * The second argument is passed on by the implementation as a column index.
     */
    void setOutputParameterInfo(int paramIndex, int sqlDataType);

    void setOutputParameterInfo(int paramIndex, int sqlDataType, String name);
}
