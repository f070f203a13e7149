/*
 * A label that holds settings of its own while inheriting unset font and colour from either the
 * plot's label or the legend. The parent type chosen at construction selects which one, and
 * sharedCopy carries it over to copies.
 */
package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class LabelStorageImpl extends LabelImpl {
    private short m_sParentType;

    public static final short eParentTypePlot = 0;
    public static final short eParentTypeLegend = 1;

    LabelStorageImpl(ChartImpl chart, short sParentType) {
        super(chart);
        m_sParentType = sParentType;
    }

    protected LabelStorageImpl(LabelStorageImpl source, CopyInfo info) {
        super(source, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new LabelStorageImpl(this, info);
    }

    public void sharedCopy(Const c, CopyInfo info) {
        LabelStorageImpl source = (LabelStorageImpl)c;

        m_sParentType = source.m_sParentType;
        super.sharedCopy(c, info);
    }

    /**
     * Any parent type other than the legend resolves to the plot's label, the same as
     * eParentTypePlot.
     */
    LabelImpl getParentLabel() {
        switch (m_sParentType)
        {
            case eParentTypePlot:
            {
                return m_chart.m_plot.m_label;
            }
            case eParentTypeLegend:
            {
                return m_chart.m_legend;
            }
        }

        return m_chart.m_plot.m_label;
    }
}
