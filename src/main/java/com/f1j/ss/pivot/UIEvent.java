package com.f1j.ss.pivot;

import com.f1j.paint.Rect;

/**
 * Object that encapsulates the actions performed by the end user
 * on a Pivot Table.
 */
public class UIEvent extends com.f1j.ss.UIEvent {

	/**
	 * Null unless setField has been called. The constructor does not set it.
	 */
	private Field 		m_field;

	public UIEvent(Object source, EAction type, EContext context, int row, int col, Rect bounds){
		super(source, type, context, row, col, bounds);
	}

	/**
	 * Get the field the UIEvent refers to.
	 * 
	 * @return the Field the UIEvent refers to.
	 */
	public Field getField() { return m_field;	}
  
	/**
	 * The bounds of the cells the event happened on, in the view's pixels (empty when the event
	 * has none).
	 */
	public java.awt.Rectangle getSelectionRect() {
		Rect r = getBounds();
		return r == null ? new java.awt.Rectangle() : new java.awt.Rectangle(r.left, r.top, r.right - r.left, r.bottom - r.top);
	}

	protected void setField(Field field) {
		m_field = field;
	}
}
