package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DesktopScrollPane;
import com.f1j.swing.tools.MenuResourceManager;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JInternalFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * QETablePane - here is where we draw the lines who connect all of the frames together.
 * The backing panel is really just a framed JDesktopPane layed on top of a JScrollPane. The
 * notion of a QETablePane is unique to the query editor.
 *
 */
class QETablePane extends DesktopScrollPane
	implements AncestorListener, MouseListener, AdjustmentListener, KeyListener
{
	/**
	 * ctor.
	 * @param qedp - the design panel that owns this pane
	 */
	public QETablePane(QEDesignPanel qedp)
	{
		m_qed = qedp;

		// The desktop is built with this pane, so this pane must be fully set up before the
		// desktop constructor uses it.
		m_desktopPane = new QETableDesktop(this);

		setViewportView( m_desktopPane );
		setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		getHorizontalScrollBar().setUnitIncrement( 5 );
		getVerticalScrollBar().setUnitIncrement( 5 );

		// The pane listens to the desktop itself, so click coordinates are in desktop space,
		// matching the stored relation endpoints.
		m_desktopPane.addMouseListener( this );
		m_desktopPane.addKeyListener( this);
	}

	/**
	 * return the far right location of all internal frames
	 */
	int getFarRightLocation()
	{
		// Returns 0 when there are no frames.
		jifs = getAllFrames();

		int farRight = 0;
		int newX = 0;
		for (int n = 0; n < jifs.length; n++)
		{
			newX = jifs[n].getBounds().x + jifs[n].getBounds().width;
			if (newX > farRight)
				farRight = newX;
		}
		return farRight;
	}

	/**
	 * return the number of internal frames
	 */
	int getFrameCount()
	{
		return getAllFrames().length;
	}

	/**
	 * Set the selected relationship
	 */
	public void setSelectedRelation(QERelation qer)
	{
		m_selRelation = qer;
	}

	/**
	 * return this object's editor
	 * @return the editor (which is a QEDesignPanel)
	 */
	public QEDesignPanel getEditor()
	{
		return m_qed;
	}

	/**
	 * handle the scroll events (in this case, just force a repaint).
	 */
	public void adjustmentValueChanged( AdjustmentEvent e )
	{
		// Scroll changes move the clipped line area, so the whole pane is repainted.
		repaint();
	}

	/**
	 * don't care
	 */
	public void ancestorAdded( AncestorEvent e )
	{
	}

	/**
	 * handle a move event (from the JScrollPane)
	 */
	public void ancestorMoved( AncestorEvent e )
	{
		repaint();
	}

	/**
	 * don't care
	 */
	public void ancestorRemoved( AncestorEvent e )
	{
	}


	/**
	 *	handle popping up a menu of a right mouse button click
	 */
	void rawMouseEvent(MouseEvent evt)
	{
		// check if the relationship is hit, or somewhere else
		QERelation r = checkForRelationHit(evt.getX(), evt.getY());

    	// create a menu, depending on if we hit a relationship
    	com.f1j.swing.tools.MenuResourceManager mgr = new MenuResourceManager(m_qed.getJBook().getAdapter().getGroup(), m_qed.getResources());
		JPopupMenu menu = null;
		if (r != null)
		{
       		// Choosing a new relation deselects any selected frame so that delete acts on the
       		// relation; a veto from setSelected is ignored.
       		if (r.equals(m_selRelation) == false)
       		{
       			// a relation has been hit, reset to this relation as 'hit'
       			m_selRelation = r;
       			JInternalFrame jif = getTheSelectedFrame();
 				if (jif != null)
 					try
 					{
 						jif.setSelected(false);
 					}
    				catch (Exception ex)
    				{
    				}

       			repaint();
       		}
			// A relation gets its own menu; anywhere else gets the general pane menu.
			menu = mgr.createPopupMenu(m_qed,
								Resources.rscJoinContextMenu,
								Resources.rscQEContextMenu);
		}
		else
			// create generic tablepane menu
		    menu = mgr.createPopupMenu(m_qed,
								Resources.rscQueryEditorMenu,
								Resources.rscQEContextMenu);

		if (menu != null)
		{
			evt.consume();

			// pop it up
			menu.show(m_desktopPane, evt.getX(), evt.getY());
		}
	}

   	/**
	 * mouseClick handles finding the relationships under the clicked location.
	 * 	'hit' test relationships
	 *  if a relationship is hit, display properties dialog on 'double-click'
	 */
    public void mouseClicked(MouseEvent e)
    {
        // Focus goes to the desktop so the delete key reaches keyPressed.
        m_desktopPane.requestFocus();
        // hit test each frame
		QERelation r = checkForRelationHit(e.getX(), e.getY());
		if (r != null)
		{
        	// a relation has been hit, reset to this relation as 'hit'
	        if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e))
        	{
				// double click on a relation, pop up edit dialog
				m_qed.showJoinPropertiesDlg(r.m_relation);
			}

       		if (r.equals(m_selRelation) == false)
       		{
       			// a relation has been hit, reset to this relation as 'hit'
       			m_selRelation = r;
       			JInternalFrame jif = getTheSelectedFrame();
 				if (jif != null)
 					try
 					{
 						jif.setSelected(false);
 					}
    				catch (Exception ex)
    				{
    				}

       			repaint();
       		}
			return;
    	}
    }


	private QERelation checkForRelationHit(int x, int y)
	{
		QERelation ret = null;
		jifs = getAllFrames();
		// go through each frame
		for (int n = 0; n < jifs.length; n++)
		{
			QEInternalFrame f = (QEInternalFrame)jifs[n];

			// for each frame, go through each relation
			for (int j = 0; j < f.getRelationCount(); j++)
			{
				QERelation qeRel = f.getRelation(j);

				// hit test the current relation
				boolean hit = false;

				// A relation is hit within 8 pixels of any of its three segments, using the
				// endpoints recorded at the last paint.
				if (com.f1j.math.Math.isPointOnLine(
					qeRel.m_start_x, qeRel.m_start_y,
					qeRel.m_start_x + LINE_OFFSET, qeRel.m_start_y,
					x, y, 8))
					hit = true;

				if (com.f1j.math.Math.isPointOnLine(
					qeRel.m_start_x + LINE_OFFSET, qeRel.m_start_y,
					qeRel.m_end_x - LINE_OFFSET, qeRel.m_end_y,
					x, y, 8))
					hit = true;

				if (com.f1j.math.Math.isPointOnLine(
					qeRel.m_end_x - LINE_OFFSET, qeRel.m_end_y,
					qeRel.m_end_x, qeRel.m_end_y,
					x, y, 8))
					hit = true;

				// return the first relation whose line was hit
				if (hit == true)
					return qeRel;
			}
		}
		return ret;
	}

	/**
	 * find the selected frame and return it.
	 * @return JInternalFrame - the selected frame
	 */
	public JInternalFrame getTheSelectedFrame()
	{
		jifs = getAllFrames();
		for (int n = 0; n < jifs.length; n++)
		{
			if (jifs[n].isSelected())
				return jifs[n];
		}
		return null;
	}

	/**
	 * find the frame showing the passed table and return it.
	 * @return JInternalFrame - the frame of the table
	 */
	public JInternalFrame getFrame(Table m)
	{
		jifs = getAllFrames();
		for (int n = 0; n < jifs.length; n++)
		{
			// Every frame is assumed to be a QEInternalFrame with a non-null table.
			if ( ((QEInternalFrame)jifs[n]).getTable().equals(m) )
				return jifs[n];
		}
		return null;
	}

	/**
	 * Get the selected relationship
	 * @return QERelation
	 */
	public QERelation getSelectedRelationship()
	{
		return m_selRelation;
	}

	/**
	 * Clear the selected relationship
	 */
	public void clearRelationshipSelection()
	{
		m_selRelation = null;
	}


	/* -- implement unused callbacks */
    public void mouseEntered(MouseEvent e)
    {
    }
    public void mouseExited(MouseEvent e)
    {
    }
    public void mousePressed(MouseEvent e)
    {
    }
    public void mouseReleased(MouseEvent e)
    {
    }
    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * handles 'delete' key event to remove a link. uses the m_selRelation
     * than is set when the user last selected a link with the mouse.
     * without a selected link, the selected frame is removed.
     */
    public void keyPressed(KeyEvent e)
    {
    	if (e.getKeyCode() == KeyEvent.VK_DELETE)
    	{
    		// Delete removes the selected relation first; only when none is selected does it
    		// remove the selected frame.
    		if (m_selRelation != null)
	    	{
    			m_qed.getState().removeRelationship(m_selRelation.m_relation);
	    		// Resyncing after removal from the state keeps the frames' relation lists in step
	    		// before the repaint.
	    		m_qed.syncRelations();
    			m_selRelation = null;
    			repaint();
    		} else {
    			QEInternalFrame jif = (QEInternalFrame) getTheSelectedFrame();
    			if( jif != null ) {
    				m_qed.removeFrame( jif );
    			}
    		}
    	}
    }
    public void keyReleased(KeyEvent e)
    {
    }

    JInternalFrame []jifs;
	private QEDesignPanel m_qed = null;
	private QERelation m_selRelation = null;

	/**
	 * Must match the stub length drawn by QETableDesktop, or hit tests will miss the painted
	 * lines.
	 */
	final static int LINE_OFFSET = 20;	// offset between each relation line
} // QETablePane
