/*
 * Declares what a chart needs from the object that hosts it: its group, chart model, data source,
 * palette, fonts and value formats, layout flags such as size-with-window, callbacks for drawing
 * shapes, and an undo client for edits. Implementations supply all of this state; the interface
 * itself holds none.
 */
package com.f1j.chart;

import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.UndoClient;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Group;
import com.f1j.util.Shared;
import com.f1j.util.ValueFormat;

/**
 * ModelSource is an interface that represents a source for
 * chart model.
 */
public interface ModelSource extends Shared
{
    public Group getGroup();
    
    public ChartModel getChartModel();

    public Object getChartModelLink();
    
    public boolean isSizeWithWindow();
    
    public boolean isPlotVisibleValuesOnly();
    
    public int getValueFormatCount();
    
    public boolean isPivotGraph();
    
    public PivotGraphSource getPivotGraphSource();
    
    /**
     * Returns the format strings for a cell format number in the given locale.
     */
    public String[] getValueFormats(int nCellFormat,
                final BasicLocaleInfo liLocaleInfo);
                
    public ValueFormat getDefaultValueFormat();
    
    public ValueFormat makeValueFormat(ValueFormat format);
    
    public DrawingGroupImpl getDrawingGroupImpl();
    
    public Palette getPalette();
    
    public Font makeFont(Font fontA);
    
    public Font getDefaultFont();
    
    public ChartImpl getChart();
    
    public void setSizeWithWindow(boolean onOff);
    
    public void setPlotVisibleValuesOnly(boolean onOff);
    
    public void setDataSource(DataSource dataSource);
    
    public DataSource getDataSource();
    
    public void modified();
    
    // drawing
    public boolean isDrawingClient();
    
    public boolean isChartSheet();
    
    /**
     * Shape hooks, each given the affected ShapeImpl, for initialization and for group, ungroup,
     * placing, placed, add and delete events.
     */
    public void initNewShape(ShapeImpl shape);
    
    public void onGroupShape(ShapeImpl shape);
    
    public void onUngroupShape(ShapeImpl shape);
    
    public void onPlacingShape(ShapeImpl shape);
    
    public void onPlacedShape(ShapeImpl shape);
    
    public void onAddShape(ShapeImpl shape);
    
    public void onDeleteShape(ShapeImpl shape);

    public boolean isResizable();
    
    public UndoClient getUndoClient(com.f1j.drawing.UndoableEdit undoRedo);
}
