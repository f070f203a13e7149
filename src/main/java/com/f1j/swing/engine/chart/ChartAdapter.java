/*
 * Sets a UI event's source to the chart model of the containing JChart.
 */
package com.f1j.swing.engine.chart;

import com.f1j.swing.common.Adapter;
import com.f1j.ui.UIEvent;

public class ChartAdapter extends Adapter {
    @Override
    public void convertUIEventSource(UIEvent e) {
        e.m_source = ((JChart) getContainer()).getChartModel();
    }
}
