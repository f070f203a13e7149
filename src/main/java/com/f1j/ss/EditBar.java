package com.f1j.ss;

import com.f1j.paint.Rectangle;
import com.f1j.ui.MFTextArea;
import com.f1j.ui.TextArea;
import com.f1j.util.CharBuffer;

import java.awt.Dimension;

/**
 * The edit bar above a sheet's grid: the reference of the active cell on the left (when the view
 * shows it) and the field that shows and edits the active cell's entry. It is a window of its own
 * inside the view's window, made by the platform (EditInfo.EditorFactory). The field is the
 * controller's edit control: the in-cell editor mirrors its text to it.
 */
public class EditBar extends com.f1j.mvc.View
{
	/** The width of the cell reference box, in pixels. */
	private static final int kCellRefWidth = 80;
	private static final int kGap = 4;

	private final Controller m_cc;
	/** The field that edits the active cell's entry. */
	final MFTextArea cellEdit;
	/** The box of the active cell's reference. */
	final TextArea cellRef;
	private final CharBuffer m_refBuf = new CharBuffer();
	private final Rectangle m_bounds = new Rectangle();

	EditBar(Controller cc)
	{
		super((BookImpl) cc.getBook(), null);
		m_cc = cc;
		EditInfo.EditorFactory factory = EditInfo.getEditorFactory(cc.getAdapter());
		m_adapter = factory.createAdapter(this);
		cellRef = factory.createTextField();
		cellEdit = new MFTextArea(m_adapter, factory.createMFTextArea(), null);
		// A click in the field starts an edit there (Controller.mouseDown).
		cellEdit.setWantsMouseEvents(true);
		add(cellRef, true);
		add(cellEdit.getNativeComponent(), true);
		// The controller's edit control is the field itself, so the view's adapter listens to it.
		cc.setEdit(cellEdit.getNativeTextArea());
		update();
	}

	/** The height the bar needs: that of its field, and of the reference box, whichever is more. */
	public int getEditBarHeight()
	{
		Dimension d = cellEdit.getPreferredSize();
		int height = d == null ? 0 : d.height;
		Dimension r = cellRef.getPreferredSize();
		if (r != null && r.height > height)
			height = r.height;
		return height + 2;
	}

	/** Places the bar in the view's window and lays its reference box and field out in it. */
	public void setBounds(int x, int y, int width, int height)
	{
		m_bounds.setBounds(x, y, width, height);
		if (m_adapter != null && m_adapter.getPanel() != null)
			m_adapter.getPanel().setBounds(x, y, width, height);
		boolean bShowRef = m_cc.getBookViewInfo().isShowEditBarCellRef();
		int refWidth = bShowRef ? Math.min(kCellRefWidth, width) : 0;
		cellRef.setVisible(bShowRef);
		if (bShowRef)
			cellRef.setBounds(0, 1, refWidth, height - 2);
		int left = bShowRef ? refWidth + kGap : 0;
		cellEdit.setBounds(left, 1, Math.max(0, width - left), height - 2);
	}

	/** Shows the reference of the active cell. */
	public void update()
	{
		View view = m_cc.getSSView();
		if (view == null || view.getSheet() == null || view.isChartSheet())
			return;
		Selection sel = view.getSelection();
		m_refBuf.clear();
		Helpers.formatRCNr(sel.getActiveRow(), sel.getActiveCol(), false, false, m_refBuf);
		cellRef.setCheckedText(m_refBuf.toString());
	}

	public void destroy()
	{
		if (m_cc.getEdit() == cellEdit.getNativeTextArea())
			m_cc.setEdit(null);
		cellEdit.removeAllListeners();
		super.destroy();
	}
}
