/*
 * Sets up and lays out a 3D pie plot, with most pie-specific work handed to a shared delegate.
 * init configures the transform from the chart's elevation and sets the light. layoutElements then
 * sizes the world box, rebuilds the rotation, tiles the plot and lays out the series, in that
 * order. checkType accepts plot type 6 only when the plot is three-dimensional.
 */
package com.f1j.chart.threed;

import com.f1j.chart.Painter;
import com.f1j.chart.PiePlotInfoDelegate;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Threed;
import com.f1j.chart.threed.paint.Block;
import com.f1j.chart.threed.paint.Transform;
import com.f1j.paint.DC;

public class PiePlotInfo extends PlotInfo {
    PiePlotInfoDelegate m_delegate = new PiePlotInfoDelegate(this);

    public PiePlotInfo(Painter painter) {
        super(painter);
    }

    public boolean checkType(short plotType) {
        return plotType == 6 && this.do3Dimensional();
    }

    public com.f1j.chart.SeriesInfo createSeriesInfo(short seriesType) {
        // Each series type yields a PieSeriesInfo; seriesType is not consulted.
        return new PieSeriesInfo(this.m_painter);
    }

    public void init() {
        super.init();
        this.m_bDrawOrderedElementsSecondary = false;
        int elevation = this.getThreed().getElevation();
        Transform transform = this.getTransform();
        transform.init(0, elevation, false, this.m_bVertical, false);
        // Elevations up to 60 get light level 0.35, higher ones 0.6.
        float lightLevel = elevation <= 60 ? 0.35F : 0.6F;
        this.getLight().setLightSource(0, 0.0F, 1.0F, lightLevel, 1.0F);
        this.m_delegate.init();
    }

    public boolean isPaintable() {
        return this.m_delegate.isPaintable();
    }

    public void preLayoutAutoLast(DC dc) {
        this.m_delegate.preLayoutAutoLast();
    }

    void drawElements(com.f1j.chart.threed.paint.DC dc, SelectionInfo selection) {
        this.drawOrderedElements(dc, selection);
    }

    void layoutElements(com.f1j.chart.threed.paint.DC dc) {
        this.setWorld(dc);
        this.setTransform();
        this.m_delegate.tile();
        this.layoutSeries(dc);
    }

    private void setTransform() {
        Transform transform = this.getTransform();
        // The stack is cleared first so that each layout leaves exactly one pushed rotation
        // matrix.
        transform.clearModelStack();
        transform.calcRotationMatrix();
        transform.pushRotationMatrix();
    }

    private void setWorld(com.f1j.chart.threed.paint.DC dc) {
        Threed threed = this.getThreed();
        float hSize = 0.5F;
        // The world height scales with the height ratio percentage, e.g. ratio 100 gives 0.065, a
        // slab 0.13 tall against 1.0 wide and deep.
        float vSize = 0.065F * ((float)threed.getHeightRatio() / 100.0F);
        float depth = 0.5F;
        Block world = this.getWorld();
        world.setMin(-hSize, -vSize, -depth);
        world.setMax(hSize, vSize, depth);
        // Called only after the world's min and max have been set.
        this.setWorldCube(dc);
    }
}
