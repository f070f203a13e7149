package com.f1j.drawing;

import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

/**
 * The drawing layer of a client view: an overlay view that paints the shapes of the client's
 * active drawing in each of its panes, and shows and changes the client's drawing selection. Its
 * model is the drawing group.
 */
public class View extends com.f1j.mvc.View
{
	protected ClientView m_clientView;
	protected DrawingGroupImpl m_dgg;
	/**
	 * One painter for each of the four panes, indexed 0 to 3.
	 */
	private final Painter[] m_painters = new Painter[4];
	private ShapePainter m_shapePainter;
	private PicturePainter m_picturePainter;

	public View(DrawingGroupImpl group, ClientView clientView)
	{
		// Without a client view there is no adapter.
		super(group, clientView == null ? null : clientView.getAdapter());
		m_dgg = group;
		m_clientView = clientView;
		for (int i = 0; i < m_painters.length; i++)
			m_painters[i] = new Painter(this, i);
		m_shapePainter = new ShapePainter(this);
		m_picturePainter = new PicturePainter(this);
	}

	protected View(View src, CopyInfo info)
	{
		super(src, info);
		// A copy gets its own painters and does not share those of the source.
		for (int i = 0; i < m_painters.length; i++)
			m_painters[i] = new Painter(this, i);
		m_shapePainter = new ShapePainter(this);
		m_picturePainter = new PicturePainter(this);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new View(this, info);
	}

	protected void sharedCopy(Const src, CopyInfo info)
	{
		View v = (View) src;
		m_dgg = (DrawingGroupImpl) Helpers.getDstCopy(v.m_dgg, info);
		m_clientView = (ClientView) Helpers.getDstCopy(v.m_clientView, info);
		super.sharedCopy(src, info);
	}

	public ClientView getClientView()
	{
		return m_clientView;
	}

	public DrawingGroupImpl getDrawingGroup()
	{
		return m_dgg;
	}

	public DrawingImpl getActiveDrawing()
	{
		return (m_clientView != null && m_clientView.hasActiveDrawing()) ? m_clientView.getActiveDrawing() : null;
	}

	public ClientController getClientController()
	{
		return m_clientView.getClientController();
	}

	public Selection getSelection()
	{
		return m_clientView.getDrawingSelection();
	}

	public boolean isSelected(ShapeImpl sp)
	{
		Selection sel = getSelection();
		return sel != null && sel.isSelected(sp);
	}

	public ClientPainter getClientPainter(int nPane)
	{
		return m_clientView.getClientPainter(nPane);
	}

	/** The painter of the pane; flags ask for it to be up to date. */
	public Painter getPainter(int nPane, int flags)
	{
		// nPane must lie in 0 to 3.
		Painter p = m_painters[nPane];
		// With flags 0 the painter is returned as it is, even when it is out of date.
		if (flags != 0)
			p.validate();
		return p;
	}

	public int getPane(int x, int y)
	{
		return m_clientView.getPane(x, y);
	}

	public boolean isVisiblePane(int nPane)
	{
		return m_clientView.isVisiblePane(nPane);
	}

	public int getViewScale()
	{
		return m_clientView.getViewScale();
	}

	/** The painter of the shape's kind. */
	public ShapePainter getShapePainter(ShapeImpl sp)
	{
		// Type 3 goes to the picture painter; all other types share the shape painter.
		return (sp.m_eType == 3) ? m_picturePainter : m_shapePainter;
	}

	/** A view for the shape: the client makes those of its form controls (type 2). */
	ShapeView newShapeView(ShapeImpl sp)
	{
		ShapeView sv = (sp.m_eType == 2) ? m_clientView.newShapeView(sp, getAdapter()) : null;
		// When the client makes no view for a control, an ordinary one is used.
		return sv != null ? sv : (sp.isGroup() ? new GroupShapeView() : new ShapeView());
	}

	void release(ShapeView sv)
	{
		sv.uninit();
		m_clientView.release(sv);
	}

	public void paint(com.f1j.paint.DC dc, int x, int y, int w, int h)
	{
		// Only the drawing package's DC is painted on; any other DC is ignored.
		if (getActiveDrawing() == null || !(dc instanceof DC))
			return;
		for (int i = 0; i < m_painters.length; i++)
			if (isVisiblePane(i))
				m_painters[i].paint((DC) dc);
	}

	/**
	 * Prints the shapes of the active drawing on the page a client printer lays out: anchors are
	 * mapped by the printer's painter and clipped to its print clip rectangle.
	 */
	public void print(com.f1j.paint.DC dc, Object printer)
	{
		if (!(printer instanceof ClientPrinter) || getActiveDrawing() == null || !(dc instanceof DC))
			return;
		// A painter of its own for the page, so the pane painters' views stay untouched. It is
		// cleared in finally.
		Painter p = new Painter(this, (ClientPrinter) printer);
		try
		{
			p.paint((DC) dc);
		}
		finally
		{
			p.clear();
		}
	}

	/** The shape views made so far are laid out anew when next painted or hit. */
	public void invalidateLayout()
	{
		super.invalidateLayout();
		// Only views already made in visible panes are invalidated.
		for (int i = 0; i < m_painters.length; i++)
			if (isVisiblePane(i))
				for (ShapeView sv = m_painters[i].m_svFirst; sv != null; sv = sv.getNextPainter())
					sv.invalidateView();
	}

	public void invalidateSelection()
	{
		for (int i = 0; i < m_painters.length; i++)
			if (isVisiblePane(i))
				for (ShapeView sv = m_painters[i].m_svFirst; sv != null; sv = sv.getNextPainter())
					sv.setSelected(isSelected(sv.getShape()));
	}

	public void viewScaleChanged()
	{
		for (int i = 0; i < m_painters.length; i++)
			if (isVisiblePane(i))
				for (ShapeView sv = m_painters[i].m_svFirst; sv != null; sv = sv.getNextPainter())
				{
					sv.viewScaleChanged();
					sv.invalidateView();
				}
		// The base class is told after every shape view has taken the new scale.
		super.viewScaleChanged();
	}

	/** Scales the selected shapes of the pane by the factors of the sizer dragged. */
	public void sizeSelection(int nPane, short eCursor, double[] scale) throws AccessDeniedException
	{
		// Flags 3 bring the painter up to date before its views are walked.
		for (ShapeView sv = getPainter(nPane, 3).getFirstShapeView(); sv != null; sv = sv.getNextPainter())
			if (sv.isSelected())
				sv.scale(eCursor, scale);
		invalidateLayout();
		invalidate();
	}

	/** Moves the selected shapes by dx, dy through their anchors. */
	public void moveSelection(int nPane, int dx, int dy) throws AccessDeniedException
	{
		ClientPainter cp = getClientPainter(nPane);
		for (ShapeView sv = getPainter(nPane, 3).getFirstShapeView(); sv != null; sv = sv.getNextPainter())
			if (sv.isSelected())
			{
				Rect rc = sv.getRC();
				ShapeImpl sp = sv.getShape();
				// The pane's client painter turns the moved box into a new anchor, starting from
				// the shape's current one.
				ClientAnchor ca = cp.getClientAnchor(sp.getClientAnchorReadOnly(), rc.left + dx, rc.top + dy, rc.right + dx, rc.bottom + dy);
				sp.setClientAnchor(ca);
			}
		invalidateLayout();
		invalidate();
	}

	/** Deletes the selected shapes. */
	public void deleteSelection() throws F1Exception
	{
		Selection sel = getSelection();
		if (sel == null)
			return;
		for (int i = sel.getSelectionCount(); --i >= 0;)
		{
			ShapeImpl sp = sel.getSelection(i);
			if (sp != null)
				sp.delete();
		}
		// The shapes are deleted, so the selection is emptied afterward.
		sel.clearSelection();
		invalidateLayout();
		invalidate();
	}

	/** The shape views bring their private state (a form control's own view) up to date. */
	public void updatePrivateState()
	{
		for (int i = 0; i < m_painters.length; i++)
			if (isVisiblePane(i))
				for (ShapeView sv = m_painters[i].getFirstShapeView(); sv != null; sv = sv.getNextPainter())
					sv.updatePrivateState();
	}

	public void destroy()
	{
		for (int i = 0; i < m_painters.length; i++)
			m_painters[i].clear();
		super.destroy();
	}
}
