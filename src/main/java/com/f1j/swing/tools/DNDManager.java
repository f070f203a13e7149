package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

/**
 * The drag and drop plumbing of one component: it recognizes drag gestures on the component,
 * starts drags of a Transferable, and makes the component a drop target for the data flavors set
 * with setFlavors.
 */
public class DNDManager
{
	/** Called when a drag started by this manager ends. */
	public interface Client
	{
		void dragStarted(DragGestureEvent e);

		void dragEnded(boolean bDropped, int nAction);
	}

	private final Component m_comp;
	private final Client m_client;
	/**
	 * Until setFlavors is called, only plain text is accepted.
	 */
	private DataFlavor[] m_flavors = new DataFlavor[] { DataFlavor.stringFlavor };
	private DropTarget m_dropTarget;
	private boolean m_bDragging;

	/**
	 * @param comp the component
	 * @param client told of drag gestures and of the end of drags; null for a drop target only
	 * @param bDrag whether drags start from the component
	 * @param dropListener the drop listener, null if nothing can be dropped on the component
	 */
	public DNDManager(Component comp, Client client, boolean bDrag, DropTargetListener dropListener)
	{
		m_comp = comp;
		m_client = client;
		// Gestures are only recognized when a client exists, since the client decides what to
		// drag.
		if (bDrag && client != null)
		{
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(comp,
					DnDConstants.ACTION_COPY_OR_MOVE, new DragGestureListener() {
						public void dragGestureRecognized(DragGestureEvent e)
						{
							m_client.dragStarted(e);
						}
					});
		}
		if (dropListener != null)
			m_dropTarget = new DropTarget(comp, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
	}

	public Component getComponent()
	{
		return m_comp;
	}

	public DropTarget getDropTarget()
	{
		return m_dropTarget;
	}

	public void setFlavors(DataFlavor[] flavors)
	{
		// Null means no flavor is accepted. The array is copied so later changes by the caller
		// have no effect.
		m_flavors = flavors == null ? new DataFlavor[0] : flavors.clone();
	}

	public DataFlavor[] getFlavors()
	{
		return m_flavors.clone();
	}

	/** Whether one of the flavors is accepted. */
	public boolean isSupported(DataFlavor[] flavors)
	{
		return getSupportedFlavor(flavors) != null;
	}

	/** The first accepted flavor of those offered, or null. */
	public DataFlavor getSupportedFlavor(DataFlavor[] offered)
	{
		if (offered == null)
			return null;
		// The order of this manager's flavors sets the priority, not the order the source offers
		// them in.
		for (int i = 0; i < m_flavors.length; i++)
			for (int j = 0; j < offered.length; j++)
				if (m_flavors[i].equals(offered[j]))
					return m_flavors[i];
		return null;
	}

	/** The data of a transfer in the first accepted flavor, or null. */
	public Object getData(Transferable t) throws IOException, UnsupportedFlavorException
	{
		DataFlavor f = getSupportedFlavor(t.getTransferDataFlavors());
		// Null when the transfer offers no accepted flavor.
		return f == null ? null : t.getTransferData(f);
	}

	public boolean isDragging()
	{
		return m_bDragging;
	}

	/** Starts dragging the data of a recognized gesture. */
	public void startDrag(DragGestureEvent e, Transferable t)
	{
		// The flag is cleared when the drag ends, or at once if the platform refuses to start it.
		// In that case the client is never told dragEnded.
		m_bDragging = true;
		try
		{
			e.startDrag(DragSource.DefaultCopyDrop, t, new DragSourceAdapter() {
				public void dragDropEnd(DragSourceDropEvent dsde)
				{
					m_bDragging = false;
					if (m_client != null)
						m_client.dragEnded(dsde.getDropSuccess(), dsde.getDropAction());
				}
			});
		}
		catch (java.awt.dnd.InvalidDnDOperationException ex)
		{
			m_bDragging = false;
		}
	}
}
