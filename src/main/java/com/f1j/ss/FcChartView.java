/*
 * Wraps a chart shape as a spreadsheet form control. It builds a chart View and chart Controller
 * over the shape's ChartImpl, keeps the chart model bound to that view, and passes selection,
 * sizing, scaling and delete requests to the chart's selection state and data source. As the
 * chart's ViewSource it lazily creates one drawing view for the chart's embedded drawing group and
 * picks shape views for shapes inside it. Property-changing deletes capture an undoable edit
 * before the change and fire it afterwards. createController reads the view from m_view, so the
 * view from createView must be stored there first.
 */
package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.ChartModel;
import com.f1j.chart.DataSource;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.ViewSource;
import com.f1j.drawing.ClientView;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.DrawingModelImpl;
import com.f1j.drawing.GroupShapeView;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeView;
import com.f1j.paint.DC;
import com.f1j.paint.Size;

public class FcChartView extends FormControlView implements ViewSource
{
     /**
      * Created on the first getDrawingView call and reused afterwards; viewScaleChanged forwards
      * scale changes to it only once it exists.
      */
     com.f1j.drawing.View m_drawingView;
     
     public FcChartView(View ssView, com.f1j.mvc.Adapter adapter)
      {
        super(ssView, adapter);
      }        

     /**
      * Clears both chart-element and drawing selections; any Throwable raised while clearing is
      * swallowed, so callers never see a failure here.
      */
     public void clearPrivateState()
      {
        try
         {
           SelectionInfo sel = getChartSelection();
           sel.clearSelections(true);
           sel.clearDrawingSelections();
         }
        catch(Throwable ex)
         {
         }
      }        

     /**
      * True for a chart sheet or when something inside the chart is selected; isPaintOnTop returns
      * this same result.
      */
     public boolean isPrivateState()
      {
        FcChartImpl chart = getFcChartImpl();
        SelectionInfo sel = getChartSelection();
        
        return
          (
            chart.isChartSheet() ||
            sel.isSelection()
          );
      }
          
     public void updatePrivateState()
      {
        // restore chart selection if this is the only selected shape
        if(isSingleSelection())
           getChartView().setChartSelection();
      }

     public ChartImpl getChart()
      {
        return getFcChartImpl().m_chart;
      }

     /**
      * Rebinds the model to this shape's chart view before returning it. During createView m_view
      * can still be null, in which case the model is returned unchanged and createView binds the
      * new view itself.
      */
     public ChartModel getChartModel()
      {
        FcChartImpl chart = getFcChartImpl();
        ChartModel cm = chart.getChartModel();
        com.f1j.chart.View view = getChartView();
             
        if(view != null)
           cm.setChartView(view);
           
        return cm;
      }
          
     public FcChartImpl getFcChartImpl()
      {
        return (FcChartImpl) getShape();
      } 

     /**
      * Chart sheets report no sizer hit (0). With a chart-internal selection the point is made
      * relative to the shape rectangle, e.g. (150, 90) on a rect starting at (100, 60) is tested
      * as (50, 30); otherwise the shape's own sizers are tested.
      */
     public short hitSizers(int xPix, int yPix)
      {
        FcChartImpl chart = getFcChartImpl();
        
        if(chart.isChartSheet())
           return 0;

        if(getChartView().isChartSelection())
           return getChartSelection().hitSizers(xPix - getRC().left, yPix - getRC().top, true);

        return super.hitSizers(xPix, yPix);
      }
        
     public boolean isPaintOnTop()
      {
        return isPrivateState();
      }
              
     /**
      * Registers the client adapter's chart view listener, if any, after base init; uninit removes
      * the same listener before base uninit, so the two must stay paired.
      */
     public void init(ShapeImpl model, boolean bHidden, com.f1j.drawing.Painter painter, GroupShapeView parent)
      {
        super.init(model, bHidden, painter, parent);
        
        com.f1j.chart.ViewListener listener = getClientAdapter().getChartViewListener();
        
        if(listener != null)
           getChart().addViewListener(listener);
      }
      
     public void uninit()
      {
        com.f1j.chart.ViewListener listener = getClientAdapter().getChartViewListener();
        
        if(listener != null)
           getChart().removeViewListener(listener);
                
        super.uninit();
      }
      
    /**
     * Tell the view we have made a zoom change.
     * Recalculate the chart objects based on the changes
     */
     public void viewScaleChanged()
      {
        // Takes the scale from the sheet drawing view, pushes it to the chart view, then to the
        // embedded drawing view if one was created.
        int nScale = getPainter().m_view.getViewScale();
        
        getChartView().setScale(nScale);
        
        if(m_drawingView != null)
           m_drawingView.viewScaleChanged();
      }

     /**
      * The controller is built over the chart view and then attached to it, so view and controller
      * reference each other.
      */
     com.f1j.mvc.Controller createController(FormControlImpl fci)
      {
        com.f1j.chart.Controller controller = new com.f1j.chart.Controller(getChartView());
        getChartView().setController(controller);
        
        return  controller;
      }

     /**
      * Builds the chart view from the control's ChartImpl, registers this object as its ViewSource
      * and gives it the current sheet scale; chart-internal selection is switched on only when
      * this shape alone is selected.
      */
     com.f1j.mvc.View createView(FormControlImpl fci)
      {
        ChartImpl chart = (ChartImpl) fci.getModel();
        com.f1j.chart.View view = new com.f1j.chart.View(chart, m_adapter);
         
         view.setViewSource(this);
         view.setScale(getPainter().m_view.getViewScale());
          
        if(isSingleSelection())
           view.setChartSelection();
                  
        getChartModel().setChartView(view);

        return view;
      }

     private SelectionInfo getChartSelection()
      {
        return getChartView().getSelectionInfo();
      }

     private com.f1j.chart.View getChartView()
      {
        return (com.f1j.chart.View) m_view;
      }

     /**
      * Only this view's own controller obtains the chart model; any other requester gets null.
      */
     public Object getAPIObject(Object type)
      {
        return (type == m_controller) ? getChartModel() : null;
      }

    /**
     * Create an UndoableEdit to store view state
     */
     private com.f1j.mvc.UndoableEdit createUndoablePropertiesEdit(int mask)
      {
        // Captures view properties for the given mask before a change; returns null when the
        // controller does not want undoable edits.
        if(m_controller.wantsUndoableEdit())
         return com.f1j.drawing.UndoableEdit.getPropertiesEdit(getPainter().m_view, mask);
       
        return null;
      }

    /**
     * Send an UndoableEdit 
     */
     private void fireUndoableEdit(com.f1j.mvc.UndoableEdit edit)
      {
        m_controller.fireUndoableEdit(edit);
      }

    /**
     * Are we the only selected object
     */     
     private boolean isSingleSelection()
      {
        // True only when exactly one shape is selected and it is this view's shape.
        com.f1j.drawing.Selection sel = getPainter().m_view.getSelection();
        
        return (sel.getSelectionCount() == 1) && (sel.getSelection(0) == getShape());
      }
      
    /**
     * Delete an axis title
     */
     public void deleteAxisTitle(short id, int index) 
      {
        // Removes the title of axis (id, index) from the chart and the data source; if either step
        // throws, the Throwable is swallowed and no edit is fired.
        try
         {
           com.f1j.mvc.UndoableEdit edit = createUndoablePropertiesEdit(1073741828);
           ChartImpl chart = getChart();
               
           chart.getAxisAPI(id, index).getTitle().delete();
           getFcChartImpl().getDataSource().deleteAxisTitle(id, index);
               
           fireUndoableEdit(edit);
         }
        catch(Throwable ex)
         {
         }
      }
      
    /**
     * Delete a chart title
     */
     public void deleteTitle()
      {
        // Unlike deleteAxisTitle, exceptions here reach the caller and no edit is fired.
        com.f1j.mvc.UndoableEdit edit = createUndoablePropertiesEdit(1073741828);
        
        getChart().getTitle().delete();
        getFcChartImpl().getDataSource().deleteTitle();
          
        fireUndoableEdit(edit);
      }
      
    /**
     * Deletes the chart
     */
     public void deleteChart()
      {
       try
         {
           FcChartImpl chart = getFcChartImpl();
        
           // Chart sheets are skipped; for an embedded chart the sheet's current drawing selection
           // is deleted rather than this shape directly.
           if (!chart.isChartSheet())
              getPainter().m_view.deleteSelection();
         }
        catch(Throwable ex)
         {
         }
      }
      
    /**
     * Deletes the series
     */
     public void deleteSeries(final int series)
      {
        // Deleting the only series, or a series of a pivot graph, is not allowed
        FcChartImpl chart = getFcChartImpl();
        DataSource ds = chart.getDataSource();
        
        // E.g. with 3 series on a non-pivot chart the series is removed and an edit fired; with 1
        // series nothing changes and no edit is recorded.
        if ( ds.getSeriesCount() > 1 && !chart.isPivotGraph() )
         {
               com.f1j.mvc.UndoableEdit edit = createUndoablePropertiesEdit(1073741828);
         
               ds.deleteSeries(series);
               
               fireUndoableEdit(edit);
         } 
      }  
      
     public com.f1j.drawing.DrawingModelImpl createDrawingModelImpl(ClientView clientView)
      {
        return new DrawingModelImpl(clientView);
      }
      
     public ShapeView createShapeView(ShapeImpl model, com.f1j.mvc.Adapter adapter)
      {
        FormControlImpl formControl = (FormControlImpl) model;
        
        // Controls whose m_eControl is 0x7fff get a field-button view; every other control gets a
        // generic form-control view.
        switch(formControl.m_eControl)
         {
        case 0x7fff:
           return new FcFieldButtonView(m_ssView, adapter);
        default:
           return new FormControlView(m_ssView, adapter);
         }
      }
       
     public com.f1j.drawing.View getDrawingView(DrawingGroupImpl group, ClientView clientView)
      {
        // Built once; later calls return the cached view even if a different group or client view
        // is passed. The client controller must be a chart Controller for the cast to succeed.
        if(m_drawingView == null)
         {
           m_drawingView = new com.f1j.drawing.View(group, clientView);
           
           com.f1j.chart.Controller controller = (com.f1j.chart.Controller)clientView.getClientController();
           m_drawingView.setController(  controller.createDrawingController(m_drawingView) );     
         }
         
        return m_drawingView;
      }
	  
     /**
      * The shape must be an FcFieldButton, or the cast throws ClassCastException.
      */
     public void getPreferredSize(DC dc, ShapeImpl shape, Size size)
      {
        ((FcFieldButton)shape).getPreferredSize(dc, size);
      }  
      
     /**
      * Selection is allowed unless the client view's checkAllowSelection throws; any Throwable is
      * reported as false.
      */
     public boolean isAllowSelection()
      {
        boolean bAllow = true;
        try
         {
           m_ssView.getClientView().checkAllowSelection(getFcChartImpl(), (short) 0);
         }
        catch(Throwable ex)
         {
          bAllow = false;
         }
        return bAllow;
      }
      
     public boolean isDrawingClient()
      {
        return true;
      }          
    
   }
