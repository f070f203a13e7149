package com.f1j.swing.tools;

import com.f1j.stdgui.tools.Resources;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A class which implements a simple {@link #addActionListener ActionListener}
 * callback.  Multiple <code>ActionListener</code>s can be added to the
 * <code>Chooser</code>.  An <code>ActionEvent</code> will cause all of the
 * <code>ActionListener</code>s connected to the <code>Chooser</code> to be
 * called.
 *
 * @see #addActionListener
 *
 * @see #setBottomItem
 */
public abstract class Chooser extends JPanel implements MouseListener,
						         MouseMotionListener,
						         KeyListener
{
   /* ==== Chooser listener functions ==== */

   /**
    * Add an <code>ActionListener</code> to the <code>Chooser</code>.
    * The <code>Chooser</code> will invoke the
    * <code>ActionListener.actionPerformed()</code> method of all of the
    * registered <code>ActionListener</code>s when an action is performed.  The
    * <code>Chooser</code> will send the registered listeners an
    * <code>ActionEvent</code> with the id <code>ActionEvent.ACTION_PERFORMED</code>
    * and a generic command name of <i>chooserChanged</i>.  The source of the
    * <code>ActionEvent</code> will be <code>this</code> <code>Chooser</code>.
    *
    *
    * @see #removeActionListener
    *
    * @param l the <code>ActionListener</code> to be added
    */
   public void addActionListener(ActionListener l)
   {
      this.addActionListener(this, l, "chooserChanged");
   }

   /**
    * Add an <code>ActionListener</code> to the <code>Chooser</code>
    * specifying the generic command name of the generated
    * <code>ActionEvent</code>. The command name is provided so that a single
    * <code>ActionListener</code> can determine which <code>ActionEvent</code>
    * has triggered it, if more than one <code>ActionEvent</code> may be triggered.
    *
    *
    * @see #removeActionListener
    *
    * @param l the <code>ActionListener</code> to be added
    * @param command  a string to be used as the action command when generating the
    * <code>ActionEvent</code> (an arbitrary string defined by the
    * <code>ActionListener</code> writer for each of the <code>Chooser</code>s
    * <code>ActionEvent</code>s)
    */
   public void addActionListener(ActionListener l, java.lang.String command)
   {
      this.addActionListener(this, l, command);
   }

   /**
    * Add an <code>ActionListener</code> to the <code>Chooser</code> specifying
    * a generic <code>Object</code> which will be used as the source of the
    * generated <code>ActionEvent</code>s, and the generic command name of the
    * <code>ActionEvent</code> that will be generated.
    * The source is an arbitrary value that the programmer can use to delineate
    * the context of the <code>ActionEvent</code>.
    * The command name is provided so that a single <code>ActionListener</code>
    * can determine which <code>ActionEvent</code> has triggered it, if more
    * than one <code>ActionEvent</code> may be triggered. The source of the
    * <code>ActionEvent</code>s need <b>not</b> be the same object that the
    * <code>ActionListener</code> or the <code>Chooser</code> is associated with.
    *
    *
    * @see #removeActionListener
    *
    * @param source the <code>Object</code> which will be placed in the
    * <code>ActionEvent</code>s <code>source</code> field
    * @param l the <code>ActionListener</code> to be added
    * @param command a string to be used as the action command when generating the
    * <code>ActionEvent</code> (an arbitrary string defined by the
    * <code>ActionListener</code> writer for each of the <code>Chooser</code>s
    * <code>ActionEvent</code>s)
    */
   public void addActionListener(java.lang.Object source, ActionListener l, java.lang.String command)
   {
      // Each registration keeps its own ActionEvent, so every listener receives the source and
      // command given with it.
      if (m_vctActionListeners == null)
      {
         m_vctActionListeners = new Vector(1);
      }

      m_vctActionListeners.addElement(l);
      m_vctActionEvents.addElement(new ActionEvent(source,
                                                   ActionEvent.ACTION_PERFORMED,
                                                   command));
   }

   /**
    * Remove an <code>ActionListener</code> from this <code>Chooser</code>.
    * If the <code>ActionListener</code> is not present, this has no effect.
    *
    *
    * @see #addActionListener
    *
    * @param l the <code>ActionListener</code> to be removed from the list
    */
   public void removeActionListener(ActionListener l)
   {
      if (m_vctActionListeners != null)
      {
         int i = m_vctActionListeners.indexOf(l);
         if (i >= 0)
         {
            m_vctActionListeners.removeElementAt(i);
            m_vctActionEvents.removeElementAt(i);
         }
      }
   }

   /* ==== constructors ==== */

   /**
    * Constructs a <code>Chooser</code> instance.
    */
   public Chooser(int numCols, int numRows, int numItems, int buttWidth, int buttHeight, int margWidth, int margHeight, String topItem, String bottomItem)
   {
      m_bIsPopup = false;
      m_bIsDepressed = false;

      // An empty label is treated like null, so no top or bottom row is reserved for it.
      m_strTop = (topItem == null || topItem.length() <= 0) ? null : topItem;
      m_strBottom = (bottomItem == null || bottomItem.length() <= 0) ? null : bottomItem;
      m_iNumCols = numCols;
      m_iNumRows = numRows;
      m_iNumItems = numItems;
      m_iButtWidth = buttWidth;
      m_iButtHeight = buttHeight;
      m_iMargWidth = margWidth;
      m_iHalfMargWidth = m_iMargWidth / 2;
      m_iMargHeight = margHeight;
      m_iHalfMargHeight = m_iMargHeight / 2;
      m_iTileWidth = m_iButtWidth + m_iMargWidth;
      m_iTileHeight = m_iButtHeight + m_iMargHeight;

      // Columns and rows both have a margin on each side, so with 3 columns, 20-pixel buttons and
      // a 2-pixel margin the width is 3*20 + 4*2 = 68.
      m_dmnPreferredSize = new Dimension(m_iNumCols * m_iButtWidth + (m_iNumCols + 1) * m_iMargWidth,
				         m_iNumRows * m_iButtHeight + (m_iNumRows + 1) * m_iMargHeight);
      // The top and bottom items each take one full tile height below the grid height.
      if (m_strTop != null)
      {
         m_dmnPreferredSize.height += m_iTileHeight;
      }
      if (m_strBottom != null)
      {
         m_dmnPreferredSize.height += m_iTileHeight;
      }

      setOpaque(true);

      addMouseListener(this);
      addMouseMotionListener(this);
      addKeyListener(this);
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);
   }

   /**
    * Constructs a <code>Chooser</code> instance.
    */
   public Chooser(int numCols, int numRows, int buttWidth, int buttHeight, int margWidth, int margHeight, Resources res, int idTop, int idBottom)
   {
      // The item count defaults to a full grid, rows times columns.
      this(numCols, numRows,
           numCols * numRows, buttWidth, buttHeight, margWidth, margHeight,
           res, idTop, idBottom);
   }

   public Chooser(int numCols, int numRows, int buttWidth, int buttHeight, int margWidth, int margHeight, String topItem, String bottomItem)
   {
      this(numCols, numRows,
           numCols * numRows, buttWidth, buttHeight, margWidth, margHeight,
           topItem, bottomItem);
   }

   /**
    * Constructs a <code>Chooser</code> instance.
    */
   public Chooser(int numCols, int numRows, int numItems, int buttWidth, int buttHeight, int margWidth, int margHeight, Resources res, int idTop, int idBottom)
   {
      // A negative resource id means no top or bottom item, and getString is not called for it.
      this(numCols, numRows, numItems, buttWidth, buttHeight, margWidth, margHeight,
           idTop < 0 ? null : res.getString(idTop),
           idBottom < 0 ? null : res.getString(idBottom));
   }

   /**
    * Constructs a <code>Chooser</code> instance.
    */
   public Chooser(int numCols, int numRows, int buttSize, int margSize)
   {
      this(numCols, numRows, buttSize, buttSize, margSize, margSize, null, null);
   }

   /**
    * Constructs a <code>Chooser</code> instance.
    */
   public Chooser(int numCols, int numRows, int buttSize)
   {
      // A margin of zero puts the buttons edge to edge.
      this(numCols, numRows, buttSize, 0);
   }

   /* Called by chooser popup */

   public void setPopup(ChooserPopup popup)
   {
      m_bIsPopup = true;
      m_popup = popup;

      // Key events now come from the popup
      removeKeyListener(this);
      // Focus events are turned off because the popup, not this panel, owns the keyboard focus.
      disableEvents(AWTEvent.FOCUS_EVENT_MASK);
      popup.addKeyListener(this);
   }

   public void setNumItems(int i)
   {
      m_iNumItems = i;
   }

   public int getNumItems()
   {
      return m_iNumItems;
   }

   public boolean isFocusTraversable()
   {
      return !m_bIsPopup;
   }

   protected void processFocusEvent(FocusEvent e)
   {
      super.processFocusEvent(e);

      // Repaint currently selected button to indicate the focus has changed.
      repaintButton(getSelectedIndex());
   }

   public Dimension getMinimumSize()
   {
      // The minimum size is the preferred size object itself, so callers share it with this
      // instance.
      return m_dmnPreferredSize;
   }

   public int getNumCols()
   {
   	return m_iNumCols;
   }

   public void setNumCols(int numCols)
   {
     m_iNumCols = numCols;

     // This recomputes the size, adding one tile height for each top and bottom item.
     m_dmnPreferredSize =
        new Dimension(m_iNumCols * m_iButtWidth + (m_iNumCols + 1) * m_iMargWidth,
                      m_iNumRows * m_iButtHeight + (m_iNumRows + 1) * m_iMargHeight);
     m_dmnPreferredSize.height += ((m_strTop != null ? 1 : 0) + (m_strBottom != null ? 1 : 0)) * m_iTileHeight;
   }

   public void setNumRows(int numRows)
   {
     m_iNumRows = numRows;

     m_dmnPreferredSize =
        new Dimension(m_iNumCols * m_iButtWidth + (m_iNumCols + 1) * m_iMargWidth,
                      m_iNumRows * m_iButtHeight + (m_iNumRows + 1) * m_iMargHeight);
     m_dmnPreferredSize.height += ((m_strTop != null ? 1 : 0) + (m_strBottom != null ? 1 : 0)) * m_iTileHeight;
   }

   /**
    * This is an access function used by the popup window.
    */
   public int getPopupWidth()
   {
      // Forty pixels is the floor; each label gets 20 pixels of padding added to its text width.
      int ret = 40;

      if (m_strTop != null || m_strBottom != null)
      {
         FontMetrics fm = getFontMetrics(getFont());
         if (m_strTop != null)
         {
            ret = Math.max(ret,fm.stringWidth(m_strTop) + 20);
         }
         if (m_strBottom != null)
         {
            ret = Math.max(ret,fm.stringWidth(m_strBottom) + 20);
         }
      }

      // Only a single-column chooser widens the popup to the full grid width.
      if (m_iNumCols == 1)
      {
         ret = Math.max(ret,m_dmnPreferredSize.width);
      }

      return ret;
   }

   public Dimension getPreferredSize()
   {
      return m_dmnPreferredSize;
   }

   /* ==== selection functions ==== */

   /**
    * Get the selected cell's <i>index</i>.
    *
    *
    * @see #setSelectedIndex
    *
    * @return the selected cell's index, or -1 if no cell is selected.
    */
   public int getSelectedIndex()
   {
      return m_iCurIndex;
   }

   /**
    * Set the selected cell by <i>index</i>.
    *
    *
    * @see #getSelectedIndex
    *
    * @param index the <i>index</i> of the cell to be selected
    */
   public void setSelectedIndex(int index)
   {
      // Setting m_iOldIndex first marks the choice as committed, so mouseExited later restores
      // this index.
      m_iOldIndex = index;

      selectButton(index, false);
   }

   /* ==== arrow key listener ==== */

   /**
    * KeyListener implementation.
    */
   public void keyTyped(KeyEvent evt)
   {
   }

   /**
    * KeyListener implementation.
    */
   public void keyPressed(KeyEvent evt)
   {
		// A popup that is no longer showing ignores keys so hidden popups do not change the
		// selection.
		if (evt.isConsumed() || (m_bIsPopup && !isShowing()))
 		{
 			return;
		}

 	    int iIndex = m_iCurIndex;

        boolean bTop = m_strTop != null;
        boolean bBottom = m_strBottom != null;
 	    // iNumItems becomes the highest valid selection index: the item count, minus one without a
 	    // top item, plus one with a bottom item.
 	    int iNumItems = m_iNumItems;

		if (!bTop)
		{
			iNumItems--;
		}

		if (bBottom)
		{
			iNumItems++;
		}

		boolean bAtTop = false;

		if (bTop)
		{
			// bAtTop and bAtBottom are true while the top or bottom item is selected, so Up and
			// Down step by one there instead of by a row.
			if (iIndex <= 0)
			{
				bAtTop = true;
   			}
      	}

		boolean bAtBottom = false;

		if (bBottom)
		{
			if (iIndex >= iNumItems)
			{
				bAtBottom = true;
   			}
      	}

        switch(evt.getKeyCode())
        {
			case KeyEvent.VK_ESCAPE:
			case KeyEvent.VK_ENTER:
			{
				if (m_bIsPopup && m_popup != null)
				{
					evt.consume();

					m_popup.hidePopup();
				}
			}
			break;

			case KeyEvent.VK_LEFT:
			{
				// Left and Right wrap around between the first and last selection index.
				iIndex--;
				if (iIndex < 0)
				{
					iIndex = iNumItems;
          		}
			}
			break;

			case KeyEvent.VK_UP:
			{
				if (bAtBottom)
				{
					iIndex--;
				}
				else if (bAtTop)
				{
					iIndex = iNumItems;
				}
				else
				{
					// Up moves one row; past the top it goes to the top item, else to the bottom
					// item, else wraps into the same column of the grid.
					iIndex -= m_iNumCols;
					if (iIndex < 0)
					{
						if (bTop)
						{
							iIndex = 0;
						}
						else if (bBottom)
						{
							iIndex = iNumItems;
						}
						else
						{
							iIndex += m_iNumItems;
						}
					}
				}
			}
			break;

			case KeyEvent.VK_RIGHT:
			{
				iIndex++;
				if (iIndex > iNumItems)
				{
					iIndex = 0;
          		}
			}
			break;

			case KeyEvent.VK_DOWN:
			{
				if (bAtTop)
				{
					iIndex++;
        		}
				else if (bAtBottom)
				{
					iIndex = 0;
				}
				else
				{
					// Down moves one row; past the end it goes to the bottom item, else to the top
					// item, else wraps back into the grid.
					iIndex += m_iNumCols;
					if (iIndex > iNumItems)
					{
						if (bBottom)
						{
							iIndex = iNumItems;
						}
						else if (bTop)
						{
							iIndex = 0;
						}
						else
						{
							iIndex -= m_iNumItems;
						}
					}
				}
			}
			break;
      	}

        // The event is consumed only when the selection moved, so unhandled keys reach other
        // listeners.
        if (iIndex != m_iCurIndex)
        {
            evt.consume();
            m_iOldIndex = iIndex;
            selectButton(iIndex,true);
        }
    }

    /**
    * KeyListener implementation.
    */
   public void keyReleased(KeyEvent evt)
   {
   }

   /* ==== mouse listener ==== */

   /**
    * MouseListener implementation.
    */
   public void mouseClicked(MouseEvent evt)
   {
   }

   /**
    * MouseMotionListener implementation.
    */
   public void mouseDragged(MouseEvent evt)
   {
		if (!isEnabled())
		{
			return;
		}

		// Repaints go to the component that sent the event, which can be the popup rather than
		// this panel.
		m_cmpRepaint = evt.getComponent();

		int iIndex = getItemIndex(evt.getX(),evt.getY());

		if (iIndex != -1)
		{
			m_bIsDepressed = true;

            selectButton(iIndex,true);
   		}
   }

   /**
    * MouseListener implementation.
    */
   public void mouseEntered(MouseEvent evt)
   {
   }

   /**
    * MouseListener implementation.
    */
   public void mouseExited(MouseEvent evt)
   {
		if (!isEnabled())
		{
			return;
		}

		m_cmpRepaint = evt.getComponent();

 		// Restore cursor to last selected button.
 		selectButton(m_iOldIndex,false);
	}

   /**
    * MouseMotionListener implementation.
    */
   public void mouseMoved(MouseEvent evt)
   {
   		if (!isEnabled())
		{
			return;
		}

		m_cmpRepaint = evt.getComponent();

		int iIndex = getItemIndex(evt.getX(),evt.getY());

		if (iIndex != -1)
  		{
  			selectButton(iIndex,false);
    	}
	}

   /**
    * MouseListener implementation.
    */
   public void mousePressed(MouseEvent evt)
   {
		if (!isEnabled())
		{
			return;
		}

		m_cmpRepaint = evt.getComponent();

		// Focus is requested only for presses on this panel outside a popup.
		if (m_cmpRepaint == this)
		{
			if (!m_bIsPopup && !hasFocus())
			{
				requestFocus();
			}
 		}

 		int iIndex = getItemIndex(evt.getX(),evt.getY());

 		if (iIndex != -1)
  		{
			m_bIsDepressed = true;

 			selectButton(iIndex,true);
    	}
   }

   /**
    * MouseListener implementation.
    */
   public void mouseReleased(MouseEvent evt)
   {
		// The pressed state is cleared before the enabled check so it can't stay set after a
		// disabled release.
		m_bIsDepressed = false;

		if (!isEnabled())
		{
			return;
		}

		m_cmpRepaint = evt.getComponent();

		int iIndex = getItemIndex(evt.getX(),evt.getY());

		// Releasing outside every button restores the last committed selection and still fires an
		// event.
		if (iIndex == -1)
		{
			selectButton(m_iOldIndex,true);
		}
		else
		{
			if (iIndex != m_iOldIndex)
			{
				// The old index is committed before it is repainted so the paint shows it as no
				// longer selected.
				int iOldIndex = m_iOldIndex;
				m_iOldIndex = iIndex;
				repaintButton(iOldIndex);  // Clear the previous selection.
			}
			selectButton(iIndex,true);
			repaintButton(iIndex);
 		}

		// A popup closes after every release, whether or not a button was hit.
		if (m_bIsPopup && m_popup != null)
		{
			m_popup.hidePopup();
		}
   }

   Rectangle m_rctItem = new Rectangle();

   /* ==== internal drawing functions ==== */

   /**
    * Paint the button panel.
    */
   public void paint(Graphics g)
   {
      super.paint(g);

      Rectangle rctClip = g.getClipBounds();

      int iItem = 0;
 	  int iStartY = 0;

 	  if (m_strTop != null)
 	  {
 	  	// With a top item the grid starts one tile lower.
 	  	iStartY = m_iTileHeight;
 	  	Rectangle rctButt = getButtonRect(0);

 	  	if (rctClip.intersects(rctButt))
 	  	{
 	  		paintRect(g,m_strTop,rctButt);
 	  	}
 	  }

 	  iStartY += m_iMargHeight;

      for (int iRow = 0, y = iStartY; iRow < m_iNumRows; iRow++, y+=m_iTileHeight)
      {
      	 for (int iCol = 0, x = m_iMargWidth; iCol < m_iNumCols; iCol++, x+=m_iTileWidth, iItem++)
 	     {
            m_rctItem.setBounds(x - 1, y - 1,
  			                    m_iButtWidth + 2, m_iButtHeight + 2);
            // Cells past m_iNumItems in a partly filled last row are left blank.
            if (iItem < m_iNumItems && m_rctItem.intersects(rctClip))
            {
               paintItem(g, iItem, x, y,
                         m_iButtWidth, m_iButtHeight);
             }
  		  }
      }

	  if (m_strBottom != null)
	  {
         Rectangle rctButt = getButtonRect(getNumButtons() - 1);

         if (rctClip.intersects(rctButt))
         {
            paintRect(g,m_strBottom,rctButt);
         }
      }

      // Highlight currently selected item.
	  if (m_iCurIndex >= 0)
	  {
  	  	 // The highlight frame grows by half a margin on each side, so it lies in the gap around
  	  	 // the button.
  	  	 Rectangle r = getButtonRect(m_iCurIndex);

  	  	 if (r != null)
  	  	 {
  	  		r.x -= m_iHalfMargWidth;
  	  	    r.y -= m_iHalfMargHeight;
  	  	    r.width += m_iMargWidth;
  	  	    r.height += m_iMargHeight;

             if (rctClip.intersects(r))
             {
  	  	     	// A flat dark frame marks a committed selection while the chooser has focus or is
  	  	     	// a popup; otherwise a 3D frame is drawn, raised for a hovered but uncommitted
  	  	     	// cell that is not pressed.
  	  	     	if ((m_bIsPopup || hasFocus()) && m_iOldIndex == m_iCurIndex)
  				{
  					g.setColor(SystemColor.controlDkShadow);
  					g.drawRect(r.x,r.y,r.width - 1,r.height - 1);
  				}
  				else
  				{
  					g.setColor(getBackground());
  					g.draw3DRect(r.x,r.y,r.width - 1,r.height - 1,
  							     m_iOldIndex != m_iCurIndex && !m_bIsDepressed);
  				}
             }
  	  	 }
       }

       // Clear previous selection.
	  if (m_iOldIndex != m_iCurIndex && m_iOldIndex >= 0)
	  {
	  	 Rectangle r = getButtonRect(m_iOldIndex);

  	  	 if (r != null)
  	  	 {
  	  		r.x -= m_iHalfMargWidth;
  	  	    r.y -= m_iHalfMargHeight;
  	  	    r.width += m_iMargWidth;
  	  	    r.height += m_iMargHeight;

            if (rctClip.intersects(r))
            {
  	  	    	if (m_bIsPopup || hasFocus())
  				{
  					g.setColor(SystemColor.controlDkShadow);
  					g.drawRect(r.x,r.y,r.width - 1,r.height - 1);
  				}
  				else
  				{
  					g.setColor(getBackground());
  					g.draw3DRect(r.x,r.y,r.width - 1,r.height - 1,false);
  				}
            }
  	  	 }
       }
   }

   /**
    * Paint a single item.
    */
   public abstract void paintItem(Graphics g, int index,
  			  						     int x, int y,
  	     							     int width, int height);

   public void paintSelectedItem(Graphics g, int x, int y, int width, int height)
   {
   		// The top item is always selection index 0, and any index from getNumButtons() - 1 upward
   		// is the bottom item.
   		if (m_strTop != null && m_iCurIndex == 0)
		{
			m_rctButt.setBounds(x,y,width,height);
			paintRect(g,m_strTop,m_rctButt,false);
		}
		else if (m_strBottom != null && m_iCurIndex >= getNumButtons() - 1)
		{
			m_rctButt.setBounds(x,y,width,height);
			paintRect(g,m_strBottom,m_rctButt,false);
		}
		else
		{
			int iIndex = m_iCurIndex;

			if (m_strTop != null)
			{
				iIndex--;
			}

			if (iIndex >= 0 && iIndex < m_iNumItems)
			{
				paintItem(g,iIndex,x,y,width,height);
			}
		}
   }

   public void selectButton(int iIndex, boolean bFireEvent)
   {
  	  //Only update if something changed.
	  if (iIndex != m_iCurIndex || m_bIsDepressed)
	  {
	  	int iOldIndex = m_iCurIndex;
	  	m_iCurIndex = iIndex;

	  	if (iOldIndex >= 0)
	  	{
	  		repaintButton(iOldIndex);
  	  	}
  	  	repaintButton(iIndex);
 	  }

  	  // The event fires even when the selection is unchanged.
  	  if (bFireEvent)
  	  {
		fireActionEvent();
	  }
  }

  public void setEnabled(boolean bEnable)
  {
	super.setEnabled(bEnable);
	repaint();
  }

  /* ==== internal variables ==== */

   private Vector m_vctListeners = null;     // listener support
   private int m_iNumCols,m_iNumRows,m_iNumItems;
   private boolean m_bIsPopup;
   private ChooserPopup m_popup;
   private boolean m_bIsDepressed;
   private int m_iButtWidth,m_iButtHeight,m_iMargWidth,m_iHalfMargWidth,
               m_iMargHeight,m_iHalfMargHeight;
   private int m_iTileWidth,m_iTileHeight;
   protected String m_strTop,m_strBottom;

   /**
    * Current element selected
    */
   private int m_iCurIndex = 0;

   /**
    * Previously selected element.
    */
   private int m_iOldIndex = 0;

   private final short
      NONE = 0,
      RAISED = 1,
      DOWN = 2;

  /* ==== internal drawing functions ==== */

   /**
    * Paint one of the Top/Bottom rects.
    */
   private void paintRect(Graphics g, String str, Rectangle r, boolean b)
   {
   	  if (b)
  	  {
  	  	g.setColor(SystemColor.controlShadow);
  	  	g.drawRect(r.x,r.y,r.width,r.height);
  	  }

  	  g.setColor(isEnabled() ? SystemColor.controlText :
  	  	                       SystemColor.textInactiveText);
	  g.setFont(getFont());

	  FontMetrics fm = g.getFontMetrics();
      // The text is centred on both axes; the descent is taken off so the baseline sits inside the
      // rectangle.
      g.drawString(str,
   			       r.x + (r.width - fm.stringWidth(str))/2,
      		       r.y + (r.height + fm.getHeight())/2 -  fm.getDescent());
   }

   private void paintRect(Graphics g, String str, Rectangle r)
   {
   	  paintRect(g,str,r,true);
   }

   /**
    * getButtonRect returns this shared rectangle, so each call overwrites the result of the last
    * one; callers must use it before calling again.
    */
   private java.awt.Rectangle m_rctButt = new Rectangle();

   private Rectangle getButtonRect(int index)
   {
      int iNumButtons = getNumButtons();

      if (index >= 0 && index < iNumButtons)
      {
         if (index == 0 && m_strTop != null)
         {
         	// The top and bottom items span all columns, from the first margin to the end of the
         	// last button.
         	m_rctButt.setBounds(m_iMargWidth,
                                m_iMargHeight,
                                m_iNumCols * m_iTileWidth - m_iMargWidth,
                                m_iButtHeight);
         }
         else
         {
         	int iStartY = 0;
 	  		if (m_strTop != null)
 	  		{
 		  		iStartY = m_iTileHeight;
 		    }

         	if (index >= iNumButtons - 1 && m_strBottom != null)
         	{
         		m_rctButt.setBounds(m_iMargWidth,
                                    iStartY + m_iMargHeight + m_iNumRows * m_iTileHeight,
                                    m_iNumCols * m_iTileWidth - m_iMargWidth,
                                    m_iButtHeight);
         	}
         	else
         	{
         		if (m_strTop != null)
         		{
         			// The index shifts down by one so grid positions start at zero after the top
         			// item.
         			index--;
         		}

         		m_rctButt.setBounds(m_iMargWidth + (index % m_iNumCols) * m_iTileWidth,
                                    iStartY + m_iMargHeight + (index / m_iNumCols) * m_iTileHeight,
                                    m_iButtWidth, m_iButtHeight);
         	}
         }

         return m_rctButt;
      }

      // Indices outside 0 to getNumButtons() - 1 return null.
      return null;
   }

   private Component            m_cmpRepaint = this;
   private Dimension            m_dmnPreferredSize;

   private void repaintButton(int index)
   {
      if (index >= 0)
      {
         Rectangle r = getButtonRect(index);

         if (r != null)
  	  	 {
      		// The repaint area includes half a margin around the button so the selection frame is
      		// cleared too.
      		m_cmpRepaint.repaint(r.x - m_iHalfMargWidth,
                                 r.y - m_iHalfMargHeight,
                                 r.width + m_iMargWidth,
                                 r.height + m_iMargHeight
                                );
  		 }
      }
   }

   protected int getNumButtons()
   {
   	  int ret = m_iNumItems;

   	  if (m_strTop != null)
   	  {
   	  	ret++;
   	  }

      if (m_strBottom != null)
      {
   	  	ret++;
     }

     return ret;
   }

   protected int getItemIndex(int x, int y)
   {
   	  int iNumButtons = getNumButtons();

   	  for (int i = 0; i < iNumButtons; i++)
   	  {
   	  	// getButtonRect never returns null here, as i stays within the button count.
   	  	if (getButtonRect(i).contains(x,y))
   	  		return i;
      }

      return -1;
   }

   Vector m_vctActionListeners = null;
   Vector m_vctActionEvents = new Vector(1);

   private void fireActionEvent()
   {
      // listener notification
      if (m_vctActionListeners != null && m_vctActionListeners.size() > 0)
      {
         int i;

         for (i = 0; i < m_vctActionListeners.size(); ++i)
         {
            if (m_vctActionListeners.elementAt(i) != null)
               ((ActionListener)(m_vctActionListeners.elementAt(i))).actionPerformed((ActionEvent)m_vctActionEvents.elementAt(i));
         }
      }
   }

   public void setBottomItem(String strBottom)
   {
   	  if (strBottom == null)
   	  {
   	  	 if (m_strBottom != null)
   	  	 {
   	  	 	m_strBottom = null;
   	  	 	// Adding or removing the bottom item changes the height by one tile and needs a new
   	  	 	// layout; just changing its text needs only a repaint.
   	  	 	m_dmnPreferredSize.height -= m_iTileHeight;
   	  	    invalidate();
   	  	    repaint();
   	  	 }
   	  }
   	  else if (m_strBottom == null)
   	  {
   	  	  m_strBottom = strBottom;
   	  	  m_dmnPreferredSize.height += m_iTileHeight;
   	  	  invalidate();
	  	  repaint();
      }
      else if (m_strBottom != strBottom && !m_strBottom.equals(strBottom))
      {
      	  m_strBottom = strBottom;
		  repaint();
      }
   }
}
