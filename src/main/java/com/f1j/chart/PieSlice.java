package com.f1j.chart;

import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class PieSlice extends Polygon {

    double m_dStartAngle;
    double m_dAngle;
    Rectangle m_rect = new Rectangle();

    /**
     * Allocate and return a "blank" copy of this object.
     *
     * @param copyInfo holds information about copy, e.g. whether it is shallow or deep copy.
     * @return  object that can be copied to.
     * @see Mutable
     */
    public Mutable newInstance(CopyInfo copyInfo) { return new PieSlice(); }

    /**
     * Copy data from <CODE>src</CODE> into this object.
     *
     * @param src a PieSlice instance
     * @param copyInfo copy info, e.g. deep or shallow
     * @see CopyInfo
     */
    public void copy(Const src, CopyInfo copyInfo) {
        // Copies the polygon points first, then the angles and the layout rectangle, so the copy
        // can be wedged again with the same values.
        super.copy(src, copyInfo);
        PieSlice pieSlice = (PieSlice)src;
        m_dStartAngle = pieSlice.m_dStartAngle;
        m_dAngle = pieSlice.m_dAngle;
        // m_rect is copied into the existing rectangle rather than shared, so later layout of one
        // slice leaves the other alone.
        m_rect.copy(pieSlice.m_rect, copyInfo);
      }
}
