package com.f1j.data.source;

/**
 * A Query whose text has parameters.
 */
public interface ParameterizedQuery extends Query {
    void setParameter(int index, int type, String value);

    int getParameterCount();

    int getParameterType(int index);

    String getParameterValue(int index);
}
