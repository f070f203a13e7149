/*
 * Holds one loaded value of a data point together with its numeric reading; setValue stores the
 * Value and recomputes the double, returning whether the value counted as present.
 */
package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.Value;

public class DataPointValue extends Obj
{
    private Value m_value;
    private double m_dValue;

    DataPointValue()
    {
    }

    protected DataPointValue(DataPointValue i_src, CopyInfo i_copyInfo)
    {
        super(i_src, i_copyInfo);
    }

    public Mutable newInstance(CopyInfo i_copyInfo)
    {
        return (new DataPointValue(this, i_copyInfo));
    }

    public void copy(Const i_src, CopyInfo i_copyInfo)
    {
        super.copy(i_src, i_copyInfo);
    }

    double getDoubleValue()
    {
        return m_dValue;
    }

    void setDoubleValue(double i_dValue)
    {
        m_dValue = i_dValue;
    }

    Value getValue()
    {
        return m_value;
    }

    boolean setValue(Value i_value) {
        m_value = i_value;
        return calculate();
    }

    boolean isEmptyValue()
    {
        // A missing, empty or NA value all count as empty.
        return m_value == null || m_value.isEmpty() || m_value.isNA();
    }
    private boolean calculate()
    {
        boolean l_bValid = !isEmptyValue();
        // Only value types 1 and 3 supply a number from m_nNumber; any other non-empty type reads
        // as 0 yet still counts as valid, while an empty value reads as 0 and is invalid.
        if (l_bValid)
            switch (m_value.getType())
            {
                case 1:
                case 3:
                    m_dValue = m_value.m_nNumber;
                    break;
                        
                default:
                    m_dValue = 0;
                    break;
            }
        else m_dValue = 0;
        return l_bValid;
    }

}
