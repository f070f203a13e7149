/*
 * Plot group for 2-D charts of types 6, 7 and 10, which create PieSeriesInfo, DoughnutSeriesInfo
 * and PieBopPopSeriesInfo series. Layout tiles through a PiePlotInfoDelegate and lays out series
 * only when that delegate reports the plot paintable. Drawing and hit testing share drawElements,
 * where a null DC means hit testing. For type 10, data labels of each series' extra series info
 * are also drawn or hit-tested.
 */
package com.f1j.chart;

import com.f1j.paint.DC;

class PiePlotInfo extends PlotInfo {

    /******************************************************************************
     * Fields
     ******************************************************************************/

    PiePlotInfoDelegate m_delegate;

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    PiePlotInfo(Painter painter) { 
        super(painter);
        m_delegate = new PiePlotInfoDelegate(this);
    }

    /******************************************************************************
     * Methods
     ******************************************************************************/

    public boolean checkType(short type) {
        // Any 3-D plot is rejected, even for these three types.
        return ((type == 6 || type == 7 || type == 10) && !do3Dimensional());
    }

    public SeriesInfo createSeriesInfo(short type) {
        switch( type ) {
        case 6 : return new PieSeriesInfo(m_painter);
        case 7 : return new DoughnutSeriesInfo(m_painter);
        case 10 : return new PieBopPopSeriesInfo(m_painter);
        // Unknown types give null, so callers should check the type with checkType first.
        default : return null;
        }
    }

    /**
     * Draws the plot object's elements such as series, series lines, 
     * data point labels, data label lines and backdrop.
     * Note that not all elements are relevant for all series.
     * @param dc   Device context for drawing only. Set this value to null when doing a hit test.
     * @param selection Identifies the elements that were hit.
     */
    public void drawElements(DC dc, SelectionInfo selection) {
        // Draw the parts of the plot group
        if (dc != null)
            drawBackDrop(dc);
        // Later calls paint over earlier ones, so data labels end on top of slices and their
        // lines; the backdrop is skipped for hit tests because the DC is null.
        drawSeriesLines(dc, selection);
        drawSeries(dc, selection);
        drawDataLabelLines(dc, selection);
        drawDataPointLabels(dc, selection);
    }

    public void init() {
        super.init();
        // Base state is initialised before the delegate's.
        m_delegate.init();
    }    
           
    public boolean isPaintable() {
       return m_delegate.isPaintable();
    }
    
    public void layout(DC dc) {
        // Tiling runs on every layout, even when the series are then skipped as not paintable.
        m_delegate.tile();
        if (isPaintable()) {
            layoutSeries(dc);
        }
    }
    
    public void preLayoutAutoLast(DC dc) {   
        m_delegate.preLayoutAutoLast();
    }     
    
    void addChildren2ImageMap(DC dc) {
        // Each series adds a pie element holding its index, its centre and its major and minor
        // axes as the radius.
        for (int i=0; i < getSize(); i++) {
            PieSeriesInfoDelegate del = getSeriesInfo(i).getPieDelegate();
            com.f1j.paint.ImageMapElement child = dc.getImageMap().addChild(ImageMapElement.ePieElement);
            child.setIndexAttribute(i);
            child.addCoordinates(del.m_centerX, del.m_centerY, "center", true);
            child.addCoordinates(del.m_majorAxis, del.m_minorAxis, "radius", false);
        }
        // The base class adds its children after the pie elements.
        super.addChildren2ImageMap(dc);
    }
    
    void drawDataPointLabels(DC dc, SelectionInfo selection) {
        super.drawDataPointLabels(dc, selection);
        
        // add data labels for the pop up.
        if (isBopPop()) {
            // When drawing, every extra label is drawn with no paintable check; GUI hit tests only
            // check paintable extras, and API mode uses the shared API check.
            if (dc != null) {//we are drawing
                int plotSize = getSize();
                for (int i = 0; i < plotSize; i++) {
                    // The cast assumes every series in a type-10 plot is a PieBopPopSeriesInfo,
                    // which createSeriesInfo produces for that type.
                    PieBopPopSeriesInfo seriesInfo = (PieBopPopSeriesInfo) getSeriesInfo(i);
                    PieBopPopExtraSeriesInfo extra = seriesInfo.getExtraSeriesInfo();
                    int size = extra.getSize();
                    for (int j = 0; j < size; j++) {
                        extra.getPointLabelInfo(j).draw(dc);
                    }
                }
            } else {//we are checking for hits
                if (!selection.isAPIMode()) {
                    int plotSize = getSize();
                    for (int i = 0; i < plotSize; i++) {
                        PieBopPopSeriesInfo seriesInfo = (PieBopPopSeriesInfo) getSeriesInfo(i);
                        PieBopPopExtraSeriesInfo extra = seriesInfo.getExtraSeriesInfo();
                        if (extra.isPaintable())
                            extra.checkGUISelectionDataLabels(selection);
                    }
                }
                else {
                    checkDataPointLabelsSelectionAPI(selection);
                }
            }
        }
    }
    
    private boolean isBopPop() {
        // Type 10 matches the case that creates PieBopPopSeriesInfo series.
        return getChartType() == 10;
    }
}
