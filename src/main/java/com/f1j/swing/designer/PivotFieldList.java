/*
 * Shows the fields of the active pivot range of the activated child frame in a dockable panel. It
 * lets the user add the selected field to the row, column, page or data area, and records each
 * addition as an undo point. updateUIInfo fetches the current range through getPivotRange and
 * rebuilds the list through updateFields. The Add To button and a double click both lead to
 * addSelectedField. FieldList starts drags of the selected field, and BoldCellRenderer reads the
 * shared m_pivotRange, which is null when no child frame or no pivot group is active.
 */
package com.f1j.swing.designer;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.Range;
import com.f1j.ss.pivot.Area;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldDragSource;
import com.f1j.ss.pivot.IllegalPivotException;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.DnDManager;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.DockablePanel;
import com.f1j.swing.tools.DockingArea;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.ScrollList;
import com.f1j.swing.tools.ToolbarPlacement;
import com.f1j.util.Group;
import com.f1j.util.RscBase;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class PivotFieldList extends DockablePanel implements ActionListener, ScrollList.DoubleClickListener
{
	Designer		m_designer;
	ScrollList		m_lstFields;
	JButton			m_btnAddTo;
	JComboBox		m_cbxAddTo;
	/**
	 * Maps combo box positions to pivot areas: the entry at index i of m_cbxAddTo adds to
	 * m_areas[i], so the tokens of the add-to items resource must come in the order row, column,
	 * page, data.
	 */
	PivotRange.EArea []	m_areas =	{
										PivotRange.EArea.row,
										PivotRange.EArea.column,
										PivotRange.EArea.page,
										PivotRange.EArea.data	};
	/**
	 * Range the list was last built from; updateUIInfo compares it by identity to detect that the
	 * active range changed.
	 */
	PivotRange		m_pivotRange;

	public PivotFieldList (Designer designer, DockingArea defaultArea,
						   DockingArea eastArea, ToolbarPlacement tbp)
	{
		super (designer.getGroup(), designer, defaultArea, eastArea,
			   designer, Resources.getResources (designer.getGroup()),
			   Resources.rscPivotRangeFieldList, tbp);

		m_designer = designer;

		RscBase rsc = getResources();

		Container cp = getContentPane();

		cp.setLayout (new GridBagLayout());
		cp.add (new JLabel (rsc.getString(Resources.rscPivotRangeFieldListLabel)),
				new GridBagConstraints (
					0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets (3, 3, 3, 3), 0, 0));
		// FieldList gets this panel so that drags and the bold renderer can reach the active pivot
		// range.
		m_lstFields = new ScrollList ( new FieldList (this));
		cp.add (m_lstFields,
				new GridBagConstraints (
					0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH,
						new Insets (3, 3, 3, 3), 0, 0));
		// The combo box and the button share row 2: the button sits in column 0, and the combo box
		// starts at column 1 and takes the extra width.
		cp.add (m_cbxAddTo = new JComboBox(),
				new GridBagConstraints (
					1, 2, 2, 1, 1.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.HORIZONTAL,
						new Insets (3, 3, 3, 3), 0, 0));
		cp.add (m_btnAddTo = new JButton (
					rsc.getString (Resources.rscPivotRangeFieldListAddTo)),
				new GridBagConstraints (
					0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets (3, 3, 3, 3), 0, 0));

		// Each token becomes one combo entry, in order, and the entry's index later picks the
		// target area from m_areas.
		String [] sa = DialogResourceManager.tokenize (
								rsc.getString (Resources.rscPivotRangeFieldListAddToItems));

		for (int i = 0; i < sa.length; i++)
			m_cbxAddTo.addItem (sa [i]);

		m_btnAddTo.addActionListener (this);
		m_lstFields.addDoubleClickListener (this);
	}

	/**
	 * Refills the list with one name per field, in field index order, so list row i always refers
	 * to getField(i); with no pivot range the list stays empty and the Add To button is disabled.
	 */
	private void updateFields()
	{
		m_lstFields.removeAllItems();

		if (m_pivotRange != null)
		{
			m_btnAddTo.setEnabled (true);

			int count = m_pivotRange.getFieldCount();

			for (int i = 0; i < count; i++)
				m_lstFields.addItem (
					m_pivotRange.getField (i).getName());

			// select first field by default
			m_lstFields.setSelectedIndex (0);
		}
		else
			m_btnAddTo.setEnabled (false);
	}

	/**
	 * Returns null when there is no activated child frame or when its book has no pivot group.
	 */
	private PivotRange getPivotRange()
	{
		PivotRange rng = null;

		ChildFrame childFrame = m_designer.getChildActivated();

		if (childFrame != null && childFrame.jBook().getBook().hasPivotGroup())
			rng = childFrame.jBook().getPivotRangeModel().getActivePivotRange();

		return rng;
	}

	/**
	 * A changed range, including a change to or from null, is stored and the list rebuilt. An
	 * unchanged non-null range is rebuilt anyway, so the bold marking follows fields that were
	 * placed or removed since the last call.
	 */
	public void updateUIInfo()
	{
		PivotRange rng = getPivotRange();

		if (rng != m_pivotRange)
		{
			m_pivotRange = rng;
			updateFields();
		}
		else if (m_pivotRange != null)
		{
			// rebuild the list image to show or not bold fields
			updateFields();
		}

		super.updateUIInfo();
	}

	/**
	 * Needs an activated child frame, since the edit goes to that frame's book controller.
	 */
	public void fireUndoableEdit (UndoableEdit undoableEdit)
	{
		m_designer.getChildActivated().jBook().getController().
			fireUndoableEdit (undoableEdit);
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Undo support
	//
	/////////////////////////////////////////////////////////////////////////////

	public com.f1j.ss.UndoableEdit createUndoablePivotRangeEdit (int nNameId)
	{
		// Returns a sheet edit named by the short presentation string of nNameId only when the
		// controller wants undoable edits, and null otherwise.
		JBook jBook = m_designer.getChildActivated().jBook();

		if (jBook.getController().wantsUndoableEdit())
		{
			// create a new undoable edit with no predefined area for
			// the undo point
			return com.f1j.ss.UndoableEdit.getSheetEdit (jBook.getSSView(),
				getResources().getShortPresentationString (nNameId));
		}
		else
			return null;
	}

	/**
	 * The group lock is held while the edit is created and fired, and the finally block releases
	 * it even if either step throws.
	 */
	public void createAndFireUndoableEdit (int nNameId)
	{
		Group group = m_designer.getGroup();

		group.getLock();

		try
		{
			fireUndoableEdit (createUndoablePivotRangeEdit (nNameId));
		}
		finally
		{
			group.releaseLock();
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// F1J field-related operations
	//
	/////////////////////////////////////////////////////////////////////////////

	private void addSelectedField()
	{
		// Nothing happens when no row is selected, because the index is then -1.
		int nField = m_lstFields.getSelectedIndex();

		if (nField >= 0)
		{
			try
			{
				// get the field to add
				Field field = m_pivotRange.getField (nField);

				// get area to add the field to
				Area area = m_pivotRange.
						getArea (m_areas [m_cbxAddTo.getSelectedIndex()]);

				// A field that cannot go into the chosen area takes the same path as any other
				// failure: a generic pivot exception caught below and shown to the user.
				if (!field.canAddToArea (area))
					throw new IllegalPivotException (
						IllegalPivotException.eGeneric);

				JBook jBook = m_designer.getChildActivated().jBook();

				// remember active cell because when the table may grow
				// (or shrink) the view is scrolled and we
				// have to restore it in order to use keyboard interface

				Range rangeActiveCell = jBook.getActiveCellEx();

				// check if the current active cell is currently inside the
				// pivot range

				boolean bActiveCellOnOldTable =
					m_pivotRange.getBounds().contains
						(rangeActiveCell.getRow1(), rangeActiveCell.getCol1());

				// Wrap into undo support
				createAndFireUndoableEdit (
					Resources.cmdPivot);

				area.addField (field);

				// check if we have to change grip active cell

				Range rangeNewBounds = m_pivotRange.getBounds();

				// The active cell is moved only if it was inside the old table and lies outside
				// the new bounds; it then goes to the top-left cell of the new table.
				if (bActiveCellOnOldTable &&
						!rangeNewBounds.contains(
							rangeActiveCell.getRow1(),
							rangeActiveCell.getCol1()))
				{
					//	re-set the active cell if the new dimensions of the
					//	table are such that the old active cell is off-table
					jBook.setActiveCell (
						rangeNewBounds.getRow1(), rangeNewBounds.getCol1());
				}
			}
			catch (Throwable tr)
			{
				// Any failure, including the illegal-area case, is printed and then shown in a
				// message dialog titled with the application name.
				tr.printStackTrace();
				OptionPane.showMessageDialog (this, tr.getLocalizedMessage(),
					m_designer.getApplicationName(), 0);
			}
		}
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// ActionListener implementation
	//
	/////////////////////////////////////////////////////////////////////////////

	public void actionPerformed (ActionEvent e)
	{
		// Only the Add To button is handled here; double clicks arrive through doubleClicked.
		if (e.getSource() == m_btnAddTo)
			addSelectedField();
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// DoubleClickListener implementation
	//
	/////////////////////////////////////////////////////////////////////////////

	public void doubleClicked (ScrollList list)
	{
		addSelectedField();
	}

	/////////////////////////////////////////////////////////////////////////////
	//
	// Dockable implementation
	//
	/////////////////////////////////////////////////////////////////////////////

	protected void focusGained()
	{
		m_designer.childIsActive();
	}

	/////////////////////////////////////////////////////////////////////////////

	static class FieldList extends JList implements FieldDragSource
	{
		/**
		 * Owning panel, used for its resources and for the active pivot range.
		 */
		private final PivotFieldList	pivotFieldList;

		FieldList (PivotFieldList pivotFieldList)
		{
			this.pivotFieldList = pivotFieldList;

			setCellRenderer (new BoldCellRenderer (pivotFieldList));
			setVisibleRowCount (10);
			// Enabling mouse motion events makes processMouseMotionEvent receive drags even when
			// no motion listener is registered.
			enableEvents (AWTEvent.MOUSE_MOTION_EVENT_MASK);
		}

		protected void processMouseMotionEvent (MouseEvent e)
		{
			// A drag starts a drag-and-drop operation with the field cursor and is consumed, so
			// the list's own drag handling does not run; other motion events keep the default
			// handling.
			if (e.getID() == MouseEvent.MOUSE_DRAGGED)
			{
				DnDManager.beginDrag (this, RscImageFactory.getCursor (
						pivotFieldList.getResources(),
						Resources.rscPivotRangeDragFieldCursor), e);
				e.consume();
			}
			else
				super.processMouseMotionEvent (e);
		}

		// ------------------------ Field Drag Source implementation -----------------------

		public Field getField()
		{
			// The selected row index equals the field index because updateFields adds the names in
			// field order.
			return getPivotRange().getField (getSelectedIndex());
		}

		public PivotRange getPivotRange()
		{
			return pivotFieldList.getPivotRange();
		}

		public Area getArea()
		{
			// Dragged fields come from the list and not from a pivot area, so no source area is
			// reported.
			return null;
		}
	}

	// draw fields belonging to any area with a bold font

	private static class BoldCellRenderer extends DefaultListCellRenderer
															implements
																ListCellRenderer<Object>
	{
		private final PivotFieldList pivotFieldList;

		private BoldCellRenderer (PivotFieldList pivotFieldList)
		{
			this.pivotFieldList = pivotFieldList;
		}

		public Component getListCellRendererComponent (
			JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
		{
			super.getListCellRendererComponent (
				list, value, index, isSelected, cellHasFocus);

			// An IndexOutOfBoundsException, raised when the row no longer matches a field after
			// the range changed, leaves the default font in place.
			try
			{
				// Any orientation other than none means the field is already placed in an area, so
				// its row is drawn bold.
				if (pivotFieldList.m_pivotRange.getField (index).
						getOrientation() != PivotRange.EArea.none)
				{
					setFont (list.getFont().deriveFont (Font.BOLD));
				}
			}
			catch (IndexOutOfBoundsException ex)
			{
				// List has been updated, ignore
			}

			return this;
		}
	}
}
