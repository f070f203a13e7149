/*
 * Grid line attached to an axis. It gets its chart through that axis and invalidates the axis
 * scale when it changes. When copied, its axis reference is remapped to the matching axis in the
 * copy.
 */
package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class GridLineImpl extends LineImpl {
    private AxisImpl m_axis;

    GridLineImpl(final AxisImpl axis) {
        this.m_axis = axis;
    }

    protected GridLineImpl(final GridLineImpl source, final CopyInfo info) {
        // The axis is not set here; sharedCopy assigns it after the base copy.
        super(source, info);
    }

    public Mutable sharedNewInstance(final CopyInfo info) {
        return new GridLineImpl(this, info);
    }

    public void sharedCopy(final Const source, final CopyInfo info) {
        GridLineImpl gridLine = (GridLineImpl)source;
        super.sharedCopy(source, info);
        // The axis reference is resolved to its counterpart in the copy through
        // Helpers.getDstCopy.
        this.m_axis = (AxisImpl)Helpers.getDstCopy(gridLine.m_axis, info);
    }

    public boolean isMajor() {
        // This is an identity comparison: the grid line counts as major only when it is the exact
        // object held as the axis's major grid.
        return this == this.m_axis.m_majorGrid;
    }

    ChartImpl getChart() {
        return this.m_axis.getChart();
    }

    void invalidate() {
        // A change to the grid line invalidates the axis scale, passing false.
        this.m_axis.m_scale.invalidate(false);
    }
}
