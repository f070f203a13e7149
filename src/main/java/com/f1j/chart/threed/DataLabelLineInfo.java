/*
 * Leader line of a 3D data label that takes part in the draw order, drawn only in the primary pass
 * with the plot's data-label-line pen. Copying is not supported.
 */
package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.DrawOrderElement;
import com.f1j.paint.Polyline;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/** Maintains information for the data label lines for 3D charts.
*/
public class DataLabelLineInfo extends Polyline
    implements DrawOrderElement {
    private DataLabelInfo m_dataLabelInfo;

    /** create a data label line for the given data label
    */
    DataLabelLineInfo(DataLabelInfo dataLabelInfo) {
        m_dataLabelInfo = dataLabelInfo;
    }

    public final Mutable newInstance(CopyInfo copyInfo) {
        // Both copy operations always throw, so this polyline cannot be duplicated through
        // Mutable.
        throw new UnsupportedOperationException();
    }

    public final void copy(Const constObj, CopyInfo copyInfo) {
        throw new UnsupportedOperationException();
    }

    public void drawPrimary(DC dc) {
        com.f1j.paint.DC dc2 = dc.getDC2();
        m_dataLabelInfo.getSeriesInfo().getPlotInfo().m_dataLabelLinesInfo.selectPen(dc2);

        dc2.polyLine(xpoints, ypoints, npoints);
    }

    public void drawSecondary(DC dc) {
    }

    public float getViewDistance() {
        // Returns the most negative finite float, so this line compares below every other finite
        // view distance.
        return -3.4028235E+38F;
    }
}
