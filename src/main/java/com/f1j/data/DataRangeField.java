package com.f1j.data;

import com.f1j.util.Const;
import com.f1j.util.ObjConst;
import com.f1j.util.CopyInfo;

/**
 * A field the range wizard selected for a data range: the field's name, the name shown for it,
 * its formula (for a calculated field), its value format and its summary function and format.
 */
public class DataRangeField extends ObjConst {
    private final String m_name;
    private final String m_display;
    private final String m_formula;
    private final String m_format;
    private final int m_summaryFunction;
    private final String m_summaryFormat;

    public DataRangeField(String name, String display, String formula, String format,
                          int summaryFunction, String summaryFormat) {
        m_name = name;
        m_display = display;
        m_formula = formula;
        m_format = format;
        m_summaryFunction = summaryFunction;
        m_summaryFormat = summaryFormat;
    }

    public Const clone(CopyInfo info) {
        // All fields are final strings and an int, so a new instance with the same values is a
        // full copy.
        return new DataRangeField(m_name, m_display, m_formula, m_format, m_summaryFunction, m_summaryFormat);
    }

    /**
     * Returns 0 only when all six values match, a null matching only a null; otherwise 1,
     * including for another type. It tests sameness and gives no ordering.
     */
    public int compare(Const obj, CopyInfo info) {
        if (!(obj instanceof DataRangeField)) {
            return 1;
        }
        DataRangeField f = (DataRangeField) obj;
        return eq(m_name, f.m_name) && eq(m_display, f.m_display) && eq(m_formula, f.m_formula)
                && eq(m_format, f.m_format) && m_summaryFunction == f.m_summaryFunction
                && eq(m_summaryFormat, f.m_summaryFormat) ? 0 : 1;
    }

    private static boolean eq(String a, String b) {
        // Null-safe string equality, so fields left unset compare equal.
        return a == null ? b == null : a.equals(b);
    }

    public String getName() {
        return m_name;
    }

    public String getDisplay() {
        return m_display;
    }

    /** Whether the field is calculated by a formula. */
    public boolean isFormula() {
        // A null formula and an empty one both mean a plain field.
        return m_formula != null && m_formula.length() > 0;
    }

    public String getFormula() {
        return m_formula;
    }

    public String getFormat() {
        return m_format;
    }

    public int getSummaryFunction() {
        return m_summaryFunction;
    }

    public String getSummaryFormat() {
        return m_summaryFormat;
    }
}
