package com.f1j.drawing;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.SharedWithClient;

/**
 * The selected shapes of a client's selection, all of one drawing. The focus is the shape the
 * keyboard acts on; the selection type is kept as read and written with the drawing.
 * m_bNeedsUpdate tells the views to show the selection anew.
 */
public class Selection extends SharedObj implements SharedWithClient
{
	ClientSelection m_client;
	DrawingImpl m_dg;
	/**
	 * Shapes in the order they were added, without duplicates; when the focus is removed it falls
	 * back on the last one left.
	 */
	public Array m_selections = new Array(ShapeImpl.class);
	public ShapeImpl m_spFocus;
	public short m_eSelectionType;
	public boolean m_bNeedsUpdate;

	public Selection()
	{
	}

	public Selection(ClientSelection client)
	{
		m_client = client;
	}

	/**
	 * The fields are filled in by sharedCopy.
	 */
	protected Selection(Selection src, CopyInfo info)
	{
		super(src, info);
	}

	protected Mutable sharedNewInstance(CopyInfo info)
	{
		return new Selection(this, info);
	}

	/**
	 * Each reference is mapped to its copy in info, so a copied selection points into the copied
	 * drawing and client.
	 */
	protected void sharedCopy(Const src, CopyInfo info)
	{
		Selection s = (Selection) src;
		m_client = (ClientSelection) Helpers.getDstCopy(s.m_client, info);
		m_dg = (DrawingImpl) Helpers.getDstCopy(s.m_dg, info);
		// A new list, so the copy and the source never share one.
		m_selections = new Array(ShapeImpl.class);
		for (int i = 0; i < s.m_selections.getSize(); i++)
			m_selections.add(Helpers.getDstCopy((ShapeImpl) s.m_selections.getObject(i), info));
		m_spFocus = (ShapeImpl) Helpers.getDstCopy(s.m_spFocus, info);
		m_eSelectionType = s.m_eSelectionType;
		// The copy's views have never shown this selection, so it is shown anew.
		m_bNeedsUpdate = true;
		super.sharedCopy(src, info);
	}

	public ClientSelection getClientSelection()
	{
		return m_client;
	}

	public DrawingImpl getDrawing()
	{
		return m_dg;
	}

	public ShapeImpl getFocus()
	{
		return m_spFocus;
	}

	public int getSelectionCount()
	{
		return m_selections.getSize();
	}

	/**
	 * An index out of range gives null instead of throwing.
	 */
	public ShapeImpl getSelection(int i)
	{
		return (i >= 0 && i < getSelectionCount()) ? (ShapeImpl) m_selections.getObject(i) : null;
	}

	public boolean isSelected(ShapeImpl shape)
	{
		return m_selections.contains(shape);
	}

	public short getSelectionType()
	{
		return m_eSelectionType;
	}

	/**
	 * Adds the shape to the selection and makes it the focus. A shape of another drawing replaces
	 * the selection.
	 */
	public void addSelection(ShapeImpl shape, short eSelectionType) throws AccessDeniedException
	{
		// The check comes first, so a denied shape throws AccessDeniedException before the
		// selection changes.
		shape.m_dg.getClient().checkAllowSelection(shape, eSelectionType);
		if (m_dg != shape.m_dg)
		{
			clearSelection();
			m_dg = shape.m_dg;
		}
		// A shape already selected is not added again; it only becomes the focus.
		if (!isSelected(shape))
			m_selections.add(shape);
		m_spFocus = shape;
		m_eSelectionType = eSelectionType;
		m_bNeedsUpdate = true;
		if (m_client != null)
			m_client.drawingSelectionChanged();
	}

	/** Makes the shape the only selected one. */
	public void setSelection(ShapeImpl shape, short eSelectionType) throws AccessDeniedException
	{
		// Checked before clearing, so a denied shape leaves the old selection in place.
		shape.m_dg.getClient().checkAllowSelection(shape, eSelectionType);
		clearSelection();
		addSelection(shape, eSelectionType);
	}

	/**
	 * Takes the shape out of the selection; the focus moves to the last shape left. bUpdate asks
	 * the views to show the change at once.
	 */
	public void removeSelection(ShapeImpl shape, boolean bUpdate)
	{
		if (m_selections.remove(shape) < 0)
			return;
		if (m_spFocus == shape)
			m_spFocus = getSelectionCount() > 0 ? getSelection(getSelectionCount() - 1) : null;
		m_bNeedsUpdate = true;
	}

	/** Empties the selection; false when it was empty already. */
	public boolean clearSelection()
	{
		// A focus with an empty list still counts as a selection to clear.
		if (getSelectionCount() == 0 && m_spFocus == null)
			return false;
		m_selections.clear();
		m_spFocus = null;
		m_bNeedsUpdate = true;
		return true;
	}
}
