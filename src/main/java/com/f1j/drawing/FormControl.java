package com.f1j.drawing;

import com.f1j.paint.Rect;
import com.f1j.util.CopyInfo;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Mutable;

/**
 * A shape the client fills with a control (a chart, a combo box...). The client's factory makes
 * them; a file reader first reads a Stub, which the client then turns into its control.
 */
public abstract class FormControl extends ShapeImpl
{
	/**
	 * The adapter of a view that shows form controls; told where a control is painted.
	 */
	public interface Adapter
	{
		public void setRect(Rect rc);

		/** The adapter of the client view (a sheet's) the control is shown in. */
		public com.f1j.mvc.Adapter getClient();
	}

	/**
	 * A form control as read from a file, before the client has made its control.
	 */
	public static class Stub extends ShapeImpl
	{
		protected Stub(Stub source, CopyInfo ci)
		{
			super(source, ci);
		}

		protected Mutable sharedNewInstance(CopyInfo ci)
		{
			return new Stub(this, ci);
		}

		public Stub(DrawingImpl dg, int nShapeId, GroupShapeImpl parent, FileReadingPermit permit)
		{
			// This is the same shape type the FormControl constructors pass, so the stub and the
			// control it becomes agree.
			super(dg, nShapeId, parent, (short) 2, permit);
		}
	}

	/** The model of the control, shown by its view. */
	public abstract com.f1j.mvc.ModelPvt getModel();

	protected FormControl(FormControl source, CopyInfo ci)
	{
		super(source, ci);
	}

	protected FormControl(DrawingImpl dg, ClientAnchor ca, boolean bTransient)
	{
		super(dg, ca, (short) 2, bTransient);
	}

	protected FormControl(DrawingImpl dg, GroupShapeImpl parent)
	{
		super(dg, parent, (short) 2);
	}

	/** Takes the place of the stub: its handle, group, properties (the name) and anchor. */
	protected FormControl(Stub stub)
	{
		// Reusing the stub's handle keeps the shape id read from the file instead of taking a new
		// one.
		super(stub.m_dg, stub.m_handle, stub.getParentGroupShape(), (short) 2, false);
		add(stub);
		// A stub read without an anchor leaves the control with none, so initClientAnchor is never
		// called with null.
		if (stub.getClientAnchorReadOnly() != null)
			initClientAnchor(stub.getClientAnchorReadOnly());
	}
}
