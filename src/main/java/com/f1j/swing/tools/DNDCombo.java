package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * A combo box onto which data can be dropped, and whose editor can also take drops and start
 * drags of its text. Subclasses set the accepted flavors on both managers and take the dropped
 * data in dropTo.
 */
public class DNDCombo extends JComboBox
{
	private static final long serialVersionUID = 1L;

	/** Drops on the combo box. */
	protected DNDManager m_dndManager;
	/** Drags from and drops on the editor of an editable combo box. */
	protected DNDManager m_dndEditorManager;

	private final DropListener m_dropListener = new DropListener();

	/**
	 * @param bEditable whether the text can be edited
	 * @param bDrag whether the text of the editor can be dragged
	 */
	public DNDCombo(boolean bEditable, boolean bDrag)
	{
		super();
		init(bEditable, bDrag);
	}

	public DNDCombo(Vector items, boolean bEditable, boolean bDrag)
	{
		super(items);
		init(bEditable, bDrag);
	}

	public DNDCombo(Object[] items, boolean bEditable, boolean bDrag)
	{
		super(items);
		init(bEditable, bDrag);
	}

	private void init(boolean bEditable, boolean bDrag)
	{
		setEditable(bEditable);
		// The combo box itself only takes drops. There is no client, so no drags start from it.
		m_dndManager = new DNDManager(this, null, false, m_dropListener);
		// The editor is captured once at construction; the drag code below always uses this
		// component.
		final Component editor = getEditor().getEditorComponent();
		m_dndEditorManager = new DNDManager(editor, new DNDManager.Client() {
			public void dragStarted(DragGestureEvent e)
			{
				// The selected part of the text is dragged, else the whole item. An empty or null
				// result starts no drag.
				String text = editor instanceof JTextComponent ? ((JTextComponent) editor).getSelectedText() : null;
				if (text == null || text.length() == 0)
				{
					Object item = getEditor().getItem();
					text = item == null ? null : item.toString();
				}
				if (text != null && text.length() > 0)
					m_dndEditorManager.startDrag(e, new StringSelection(text));
			}

			public void dragEnded(boolean bDropped, int nAction)
			{
			}
		}, bDrag, m_dropListener);
	}

	/** Takes data dropped on the combo box or its editor. */
	public void dropTo(Object data)
	{
		// Drops on a combo box that is not editable are ignored; the data is shown as its string.
		if (data != null && isEditable())
			setSelectedItem(data.toString());
	}

	private DNDManager managerOf(Object source)
	{
		// The source of a drop event is the DropTarget, so a match with the editor's target means
		// the drop landed on the editor. Anything else goes to the combo box manager.
		if (source == m_dndEditorManager.getDropTarget())
			return m_dndEditorManager;
		return m_dndManager;
	}

	private class DropListener implements DropTargetListener
	{
		public void dragEnter(DropTargetDragEvent e)
		{
			dragOver(e);
		}

		public void dragOver(DropTargetDragEvent e)
		{
			// A disabled combo box rejects every drag, whatever the flavors.
			if (isEnabled() && managerOf(e.getSource()).isSupported(e.getCurrentDataFlavors()))
				e.acceptDrag(e.getDropAction());
			else
				e.rejectDrag();
		}

		public void dropActionChanged(DropTargetDragEvent e)
		{
			dragOver(e);
		}

		public void dragExit(DropTargetEvent e)
		{
		}

		public void drop(DropTargetDropEvent e)
		{
			DNDManager m = managerOf(e.getSource());
			try
			{
				if (!isEnabled() || !m.isSupported(e.getCurrentDataFlavors()))
				{
					e.rejectDrop();
					return;
				}
				// The drop must be accepted before its data is read. Any failure while reading or
				// taking the data reports the drop as failed.
				e.acceptDrop(e.getDropAction());
				dropTo(m.getData(e.getTransferable()));
				e.getDropTargetContext().dropComplete(true);
			}
			catch (Exception ex)
			{
				e.getDropTargetContext().dropComplete(false);
			}
		}
	}
}
