/*
 * Shape view for a form control in a sheet drawing. init binds the shape, creates an inner MVC
 * view and controller for its control type, and links the controller to the painter view's undo
 * adapter; uninit destroys that inner view. hit maps grouped coordinates into the shape's space
 * and checks the client rectangle before it asks the shape adapter.
 */
package com.f1j.ss;

import com.f1j.drawing.FormControl;
import com.f1j.drawing.GroupShapeView;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeView;
import com.f1j.paint.Point;

public class FormControlView extends ShapeView implements FormControlTypes
{
    //
    //=================== Data Members ======================================
    //

    //
    // MVC
    //
    public com.f1j.mvc.Adapter m_adapter;
    public View m_ssView;
    public com.f1j.mvc.View m_view;
    public com.f1j.mvc.Controller m_controller;

    //
    // links to data structures
    //
    public FormControlImpl m_fc;


    //
    //=================== Construction / Destruction ========================
    //
    public FormControlView(View ssView, com.f1j.mvc.Adapter adapter)
    {
        m_ssView = ssView;
        m_adapter = adapter;
    }

    //
    //=================== Implementable Interface ===========================
    //
    public boolean hit(int x, int y)
    {
        if (!getShape().isTopLevel())
        {
            // Shapes inside a group need their hit coordinates transformed
            // into the group's coordinate space.
            Point p = transformHitCoords(x, y);
            x = p.x; y = p.y;
        }

        //
        // The shape adapter expects coordinates relative to the
        // ClientRect's left/top, so we adjust them here
        //
        return getRC().contains(x,y) && getShapeAdapter().hit(x - getRC().left, y - getRC().top, true);
    }


    //
    //=================== Other Initialization ==============================
    //
    public void init(ShapeImpl shape, boolean calledByController, com.f1j.drawing.Painter painter, GroupShapeView parent)
    {
        super.init(shape, calledByController, painter, parent);

        // The shape must be a FormControlImpl, or this cast throws.
        m_fc = (FormControlImpl)shape;

        m_view = createView((FormControlImpl)shape);
        m_controller = createController((FormControlImpl)shape);

        // Undo steps for the control go through the same undo adapter as the painter view's
        // controller.
        m_controller.setUndoAdapter(getPainter().m_view.getController().getUndoAdapter());
    }

    public void uninit()
    {
        super.uninit();
        // Relies on init having set m_view.
        m_view.destroy();
    }

    //
    //=================== Controller ========================================
    //

    public FormControl.Adapter getAdapter()
    {
        return (FormControl.Adapter)m_adapter;
    }

    public Adapter getClientAdapter()
    {
        // The form control adapter's client must be this package's Adapter, or the cast throws.
        return (Adapter)getAdapter().getClient();
    }


    //
    //================ Controller / View ====================================
    //
    public com.f1j.mvc.Controller getController()
    {
        return m_controller;
    }

    public com.f1j.mvc.View getView()
    {
        return m_view;
    }

    com.f1j.mvc.Controller createController(FormControlImpl cworks)
    {
        // Bind the appropriate Controller using cworks dispatcher
        com.f1j.mvc.Controller controller = null;
        switch (cworks.m_eControl)
        {
            default:
                break;
        }

        return controller;
    }

    com.f1j.mvc.View createView(FormControlImpl cworks)
    {
        // Bind the appropriate View using cworks dispatcher
        com.f1j.mvc.View view = null;
        switch (cworks.m_eControl)
        {
            default:
                break;
        }

        return view;
    }
}
