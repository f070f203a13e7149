/*
 * Keeps a running product in m_nFVSched: each numeric value multiplies it by one plus that rate.
 * finish then writes the product, or the first error code, into the result.
 */
package com.f1j.calc;

import com.f1j.util.Group;

final class FVScheduleListFunc extends ListArgsFunc {
    double m_nFVSched;
    short m_nError;

    void init() {
        m_nError = 0;
    }

    void enum__2(Evaluator calcEngine, Value value) {
        enum_(calcEngine.m_calcEngine.m_group, value);
    }

    void enum_(Group group, com.f1j.util.Value value) {
        if (m_nError != 0) {
            return;
        }

        if (value.isNumber()) {
            m_nFVSched *= (1.0D + value.m_nNumber);
        } else if (!value.isEmpty()) {
            // Any non-empty value that is not a number sets error 3, and enum_ ignores every later
            // value after that.
            m_nError = 3;
        }
    }

    void enum__3(double d) {
        m_nFVSched *= (1.0D + d);
    }

    void finish(Value value) {
        if (m_nError == 0) {
            value.setValue(m_nFVSched);
        } else {
            value.setError(m_nError);
        }
    }
}
