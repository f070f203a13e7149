package com.f1j.ss;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.FormControl;
import com.f1j.mvc.ModelPvt;
import com.f1j.mvc.Mouser;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;

public class FcComboBox extends FormControlImpl implements CellDecoration
{
 // data point limit and combo box type constants
    static final private int kMaxDataPoints = 32000;
    /**
     * Valid types run from eComboBoxNormal to eComboBoxMax inclusive, and setType clamps to that
     * range.
     */
    static final public int eComboBoxNormal = 0;
    static final public int eComboBoxEdit = 1;
    static final public int eComboBoxSimple = 2;
    static final public int eComboBoxMax = 3;
    static final private int eComboBoxFirst = eComboBoxNormal;
    static final private int eComboBoxLast = eComboBoxMax;
    private View m_firstView;
    private Model m_model;

    // copy constructor
    protected FcComboBox(FcComboBox fcc, CopyInfo info)
     {
         super(fcc, info);
     }

    // construct combo box at cell
    public FcComboBox(SheetImpl sheet, ClientAnchor ca)
     {
         this(sheet, ca, false);
     }
    public FcComboBox(SheetImpl sheet, ClientAnchor ca, boolean bDelayRecalc)
     {
         this(sheet, ca, FormControlConstants.kControlComboBox, bDelayRecalc);
     }

    // paste constructor
    FcComboBox(SheetImpl sheet, ClientAnchor ca, short eControl)
     {
         this(sheet, ca, eControl, false);
     }

    // paste constructor
    FcComboBox(SheetImpl sheet, ClientAnchor ca, short eControl,boolean bDelayRecalc)
     {
         this(sheet, sheet.getDrawingImpl(), ca, eControl, bDelayRecalc);
     }
    
    // paste constructor
    FcComboBox(SheetImpl sheet, DrawingImpl drawing, ClientAnchor ca, short eControl)
     {
         this(sheet, drawing, ca, eControl, false);
     }

    // paste constructor
    FcComboBox(SheetImpl sheet, DrawingImpl drawing, 
               ClientAnchor ca, short eControl, boolean bDelayRecalc)
     {
         super(sheet, drawing, ca, eControl, bDelayRecalc);
         
         // Every constructor except the copy constructor builds a new model bound to the book's
         // group; the copy constructor gets its model in sharedCopy instead.
         m_model = new Model(this, this);
         m_model.setGroup(sheet.m_book.getGroup());
     }

    // paste constructor
    FcComboBox(SheetImpl sheet, FormControl.Stub stub)
     {
         super(sheet, stub,FormControlConstants.kControlComboBox);

         m_model = new Model(this, this);
         m_model.setGroup(sheet.m_book.getGroup());
     }

    // Mutable methods
    protected Mutable sharedNewInstance(CopyInfo info)
     {
       return new FcComboBox(this, info);
     }

    // Mutable methods
    protected void sharedCopy(Const source, CopyInfo info)
     {
       FcComboBox src = (FcComboBox) source;
       Model model = src.m_model;
         
       // The model is cloned before the base copy runs, so base copy logic already sees the new
       // model.
       m_model = Helpers.clone(model, info);
       super.sharedCopy(source, info);
     }

    // add instance of dropdown to dropdown list
    private void add(View view)
     {
         // New views are pushed at the head of the list, which makes the view list LIFO.
         view.m_next = m_firstView;
         m_firstView = view;
     }

    // get CellDecoration where appropriate
    public CellDecoration getCellDecoration()
     {
        return this;
     }

    // FormControlImpl methods
    protected String getDefaultName()
     {
        return "";
     }

    // CellDecoration methods
     public int getHeight()
      {
        // The decoration is square, with both sides equal to the sheet's default row size.
        return m_sheet.m_rowInfo.getDefSize();
      }
      
     public int getWidth()
      {
        return m_sheet.m_rowInfo.getDefSize();   
      }
    
     public boolean hit(int row, int col)
     {
       // Only simple combo boxes are hit as cell decorations, and only at the anchor's top-left
       // cell.
       if (m_model.getType() != eComboBoxSimple)
         return false;

       ClientAnchorImpl cai = ((ClientDataImpl)m_cd).getClientAnchor();

       return (row == cai.getRow1()) && (col == cai.getCol1());
     }  // method
      
     public int getMaxDataPointCountAllowed()
      {
        return kMaxDataPoints;
      }
      
     public ModelPvt getModel()
     {
       return m_model;
     }  // method
       
     public boolean isAllowSelection()
      {
        return (m_model.getType() != eComboBoxSimple);
      }

    // flush views when cell contents change
	public void recalc()
	{
        // Every view is invalidated before the model recalculates and before the base class does.
        View view = m_firstView;

        while (view != null)
        {
            view.invalidate();
            view = view.m_next;
        }

		// recalc model
        m_model.recalc();
        
		super.recalc();
	}  // method

    // remove instance of dropdown from dropdown list
    private void remove(View view)
     {
        // Removing a view that is not in the list changes nothing. The removed view's m_next is
        // left as it was.
        if (m_firstView == view)
            m_firstView = view.m_next;
        else
        {
            View next = m_firstView;

            while (next != null)
            {
                if (next.m_next == view)
                {
                    next.m_next = view.m_next;
                    break;
                }

                next = next.m_next;
            }
        }
     }


  /**
		The Model for the view
  */
public static class Model extends ListBoxModel
{

	/**
		copy constructor

		@param	fcb		the combo box owning the copy
		@param	model	the model to be copied
		@param	info	copy-time data for all the sub-Mutables
	*/
	protected Model( FcComboBox fcb, Model model, CopyInfo info )
	{
		super( model, info );
        comboBox = fcb;
		// The copy constructor resets these fields to defaults; sharedCopy copies the source
		// values afterwards.
		m_maxLines = 8;
		m_minWidth = 0;
		m_type  = eComboBoxNormal;
		m_useSpecialColor = false;
	
	}  // constructor
	
	
	/**
		Constructor

		@param	fcb		the combo box owning this model
		@param	ctrl	the form control to which this model belongs
		@see com.f1j.mvc.Model
	*/
    public Model(FcComboBox fcb, FormControlImpl ctrl)
    {
        super(ctrl);
        comboBox = fcb;
        m_maxLines = 8;
        m_minWidth = 0;
        m_type = eComboBoxNormal;
        m_useSpecialColor = false;
        // Most getters delegate to the handler, which may call back into the super-prefixed
        // methods to reach the base behaviour.
        setHandler(new ComboBoxHandler(this));
    }  // constructor


	/**
		@description
		Copy-construct a new object from this object.
	 */
     protected Mutable sharedNewInstance(CopyInfo info)
     {
        return new Model( (FcComboBox) comboBox.getDstCopy( info ), this, info );
     }


	/**
		@description
		Copy from another object to this one.
	 */
     protected void sharedCopy(Const source,CopyInfo info)
      {
        Model src = (Model)source;
        
        m_maxLines = src.m_maxLines;
        m_minWidth = src.m_minWidth;
        m_type = src.m_type;
        m_useSpecialColor = src.m_useSpecialColor;
        // The handler is cloned with the copy info, so the copy never shares a handler with its
        // source.
        m_handler = (ComboBoxHandler)src.m_handler.clone( info );
        super.sharedCopy( source, info );
      }


	/**
		Get the text for an item of the list window
		@param		index		the index of the item
		@param		bSelected	is the item currently selected?
		@return		A CharBuffer containing the item's text.

	*/
    public CharBuffer getItemText(int index, boolean bSelected)
    {
	  return m_handler.getItemText( index, bSelected );
    }  // method
	

    public int getButtonColor()
     {
        if(getUseSpecialColor())
           return SheetImpl.getFilterColor();
        else
           return 3;
     }

	/**
		Get the Handler for an item of the list window
		@return		ComboBoxHandler
	*/
    public ComboBoxHandler getHandler()
     {
       return m_handler;
     }  // method

	/**
		@description
		Get the maximum number of lines to paint
		@return		The maximum number of items to paint at one time.

	*/
    public int getMaxLines()
     {
       return m_handler.getMaxLines();
     }  // method
	

	/**
		@description
		Get the minimum width of the list window
		@return		the minimum width of the list window.
	*/
    public int getMinWidth()
     {
       return m_handler.getMinWidth();
     }  // method
	

	/**
		Get the number of items in the list
		@return		the number of items in the list.

	 */
    public int getNumItems()
     {
       return m_handler.getNumItems();
     }  // method
	

	/**
		@description
		Get the index of the current selected item
		@return		The index of the current selected item.

	 */
    public int getSelection()
     {
       return m_handler.getSelection();
     }  // method
     
    /**
		@description
		Get m_type member
		@return		m_type member

	 */
    public int getType()
    {
       return m_type;
    }  // method
        
    public boolean getUseSpecialColor()
     {
        return m_useSpecialColor;
     }

       
	/**
		Recalculate refers

	 */
    public void recalc()
     {
       m_handler.recalc();
     }

	/**
		@description
		Set the new handler
		@param		handler		The new handler.

	 */
    public void setHandler(ComboBoxHandler handler)
     {
       m_handler = handler;
     }  // method
	 

	/**
		@description
		Set the maximum number of lines to paint
		@param		nLines		The maximum number of items to paint at one time

	*/
    public void setMaxLines(int nLines)
     {
       m_maxLines = nLines;
     }  // method
	 

	/**
		@description
		Set the minimum width of the list window
		@param		nWidth		The minimum width of the list window

	 */
    public void setMinWidth(int nWidth)
     {
       m_minWidth = nWidth;
     }  // method
	
	/**
		@description
		Set the selected index
		@param		selection	The index of the selected item
		@param		bRecalc		whether or not to recalc refers
	 */
    public void setSelection(int selection, boolean bRecalc)
     {
       m_handler.setSelection(selection, bRecalc);
     }  // method
    
    /**
		@description
		Set m_type member; out of range values fall back to the first type
		@param		type		the new type
	 */
    public void setType(int type)
    {
       // For example, a type of -1 or 4 becomes eComboBoxNormal. Because eComboBoxLast is
       // eComboBoxMax, 3 itself is accepted.
       if((type < eComboBoxFirst) || (type > eComboBoxLast))
          type = eComboBoxFirst;
       m_type = type;
    }  // method
    
    public void setUseSpecialColor(boolean use)
     {
       m_useSpecialColor = use;
     }

	/**
		Get the text for an item of the list window
		@param		index		the index of the item
		@param		bSelected	is the item currently selected?
		@return		A CharBuffer containing the item's text.

	*/
    public CharBuffer superGetItemText(int index, boolean bSelected)
    {
       return super.getItemText(index, bSelected);
    }  // method
	

	/**
		@description
		Get the maximum number of lines to paint
		@return		The maximum number of items to paint at one time.

	*/
    public int superGetMaxLines()
     {
       return m_maxLines;
     }  // method
	

	/**
		@description
		Get the minimum width of the list window
		@return		the minimum width of the list window.
	*/
    public int superGetMinWidth()
     {
       return m_minWidth;
     }  // method
	

	/**
		Get the number of items in the list
		@return		the number of items in the list.

	 */
    public int superGetNumItems()
     {
       return super.getNumItems();
     }  // method
	

	/**
		@description
		Get the index of the current selected item
		@return		The index of the current selected item.

	 */
    public int superGetSelection()
     {
       return super.getSelection();
     }  // method
     
	/**
		Recalculate refers

	 */
    public void superRecalc()
     {
       super.recalc();
     }

	/**
		@description
		Set the selected index
		@param		selection	The index of the selected item
		@param		bRecalc		whether or not to recalc refers
	 */
    public void superSetSelection(int selection, boolean bRecalc)
     {
       super.setSelection(selection, bRecalc);
     }  // method
     
     private final FcComboBox comboBox;
	ComboBoxHandler m_handler;
    int m_maxLines;
    int m_minWidth;
    int m_type;
    boolean m_useSpecialColor;
}


  /**
		Controller for the view

  */
  public static class Controller extends com.f1j.mvc.Controller
  {
    public Controller(View view)
	{
		super( view );
		m_view = view;
        m_clickerMouser = createClickerMouser();
	}  //  constructor


	/**
		Not supported; controllers are not copied.
	*/
	protected final Mutable sharedNewInstance(CopyInfo info)
    {
       throw new UnsupportedOperationException();
    }

	/**
		Not supported; controllers are not copied.
	*/
	protected final void sharedCopy(Const source, CopyInfo info)
     {
       throw new UnsupportedOperationException();
     }

	/**
		Get the mouser at a given point.
		@param		map		Local variable declared in the caller is
							assigned to supported mousers, but caller
							receives it
		@return		true if a mouser is hit; false otherwise
	*/
    protected boolean pickMouser(Mouser[] map)
     {
       boolean hit  = super.pickMouser(map);
       
       // The clicker mouser is consulted only when no base mouser claimed the point.
       if (!hit && m_clickerMouser.hit())
        {
         map[0] = m_clickerMouser;
         hit = true;
        }
        
       return hit;
     }  // method
     
     public ClickerMouser createClickerMouser()
      {
        return new ClickerMouser(this);
      }
	  
	View m_view;
    protected ClickerMouser m_clickerMouser;
  }  // class Controller


  /**
	Clicker Mouser
  */
  public static class ClickerMouser extends Mouser
  {

	/**
		Constructor

		@param	controller	associated controller
	*/
    ClickerMouser(Controller controller)
     {
       super(controller, (short)12, false);
     }  // constructor


	/**
		Handle the down event

		@return	    true if handled; false if not
	*/
    public boolean down()
     {
       // A popup trigger or button 3 goes to the adapter's userClick; any other press opens the
       // drop-down and reports the event as handled.
       if (!isPopupTrigger() && (getButton() != 3))
         ((View) getView()).onShow(getX(), getY());
       else
         return controller.getAdapter().userClick();

       return true;
     }  // method


	/**
		@description
		Handle the move event

		@return	    true if handled; false if not
	*/
    public boolean move()
     {
       return true;
     }  // method


	/**
		Handle the up event

		@return	    true if handled; false if not
	*/
    public boolean up()
     {
       return true;
     }  // method


	/**
		Is this an appropriate mouser at a given point?

		@return		true if this is an appropriate mouser at a given
					point; false otherwise
	*/ 
     public boolean hit()
      {
        if(isPopupTrigger())
           return false;

        View view = (View) getView();

        // set cursor on hit
        setCursor((view.getComboBoxModel().getType() == eComboBoxSimple) ? (short)0 : (short)12);

        return view.hit(getX(), getY());
      }
  }  // class ClickerMouser


  /**
	View for the combo box
  */
  public static class View extends com.f1j.mvc.View
  {

	/**
		Constructor

		@param	fcv	forms control view
	*/
    public View(FormControlView fcv)
     {
         super(((FormControlImpl)fcv.getShape()).getModel(), fcv.m_adapter);
		 
         m_font = new Font(fcv.m_adapter.getGroup());
		 m_textRect = new Rectangle();
		 
         m_fcv = fcv;
         m_comboBox = (FcComboBox) m_fcv.m_fc;
         // The view joins the combo box's view list so that recalc can invalidate it; destroy
         // takes it out again.
         m_comboBox.add(this);
         m_listener = m_fcv.m_ssView.getComboBoxListener(this);
  
		 m_controller = new Controller(this);
        	m_controller.setUndoAdapter( m_fcv.m_ssView.getController().getUndoAdapter() );
        
         String fontName = Locale.getUIFont(getGroup().getUILocale());
      	 
      	 // The font height 160 is in the unit that setFont expects, and the face comes from the
      	 // group's UI locale.
      	 m_font.setFont(kFontHeight, fontName, false, false);
     }  // constructor
	

	/**
		Not supported; views are not copied.
	*/
	protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
	{
		throw new UnsupportedOperationException();
	}


	/**
		Not supported; views are not copied.
	 */
	protected final void sharedCopy(com.f1j.util.Const model, com.f1j.util.CopyInfo info)
	{
		throw new UnsupportedOperationException();
	}


	/**
		Destroy View, remove from list
	*/
    public void destroy()
     {
         m_comboBox.remove(this);
         super.destroy();
     }  // destroy


	/**
		Get the model
	*/
    public Model getComboBoxModel()
     {
		return (Model) getModel();
     }

	/**
		@description
		Get the associated listener
		@return		the associated listener
	*/
    public ComboBoxListener getListener()
     {
        return m_listener;
     }  // method
	

	/**
		@description
		Get the Palette
		@return		Palette for view
	*/
    public Palette getPalette()
     {
         return m_fcv.getPainter().m_view.getPalette();
     }  // method



	/**
		Get the Font
		@return		The Font used for the view

	 */
    public Font getPaintFont()
     {
        Font font = m_font;
        
        return font;
     }  // method


	/**
		Get the Rect where to paint
		@return		the Rect where to paint

	*/
    public Rect getViewRect()
     {
         return m_fcv.getRC();
     }  // method



	/**
		Is the view hit?

		@param		x		x location of the (possible) hit
		@param		y		y location of the (possible) hit
		@return		true if this was a hit; false otherwise
	*/
    public boolean hit(int x, int y)
     {
       int width = getViewRect().getWidth();
       int height = getViewRect().getHeight();
       // The control shares the sheet's window, so the point comes in the sheet's pixels.
       x -= getViewRect().left;
       y -= getViewRect().top;
       
       if (getComboBoxModel().getType() != eComboBoxSimple)
       {
			// In this test, x and y are taken relative to the view rectangle.
			return ((x >= 0) && (y >= 0) && (x < width) && (y < height));
       } else
       {
		    // Simple types respond only inside the square button at the bottom-right corner.
		    int nMaxSimpleSize = getSimpleButtonSize();
		
		    return (x >= width - nMaxSimpleSize) && (y >= height - nMaxSimpleSize)
			    && (x < width) && (y < height);
       }
     }  // method


	/**
		Handle canceling the drop down.
		<p>
		Paint the button with up decoration, then call the listener.

	*/
    public void onCancel()
     {
         if (m_bDown) // was pressed
         {
             m_bDown = false;
             invalidate();
         }

         if (m_listener != null)
            m_listener.onCancel();
     }  // method


	/**
		Handle showing the drop down.
		<p>
		Paint the button with down decoration, then call the listener.
	*/
    public void onShow(int x, int y)
     {
         m_bDown = true;
         invalidate();
         m_fcv.m_ssView.releaseFocus();

         if (m_listener != null)
           m_listener.onShow(x, y);
     }  // method


	/**
		Get the maximum simple size
		@return		the maximum simple size
	 */
    public int getMaxSimpleSize()
     {
        // The default row size is treated as twips and converted to pixels with rounding; at 96
        // pixels per inch, 255 twips gives 17 pixels.
        return (int) (m_comboBox.m_sheet.m_rowInfo.getDefSize() 
                    * getPainter().m_nLogPixelsY / 1440.0 + 0.5);
     }

	/**
		Get the Painter for the current sheet pane
		@return		pane Painter

	*/
    public Painter getPainter()
     {
         return m_fcv.m_ssView.getPainter(m_fcv.m_ssView.getSheetViewInfo().m_nPane,
             0x7f & ~4);
     }  // method


	/**
		Paint the combo box

		@param		dc			DC
		@param		xPix		x left of the paint area
		@param		yPix		y top of the paint area
		@param		width		width of the paint area
		@param		height		height of the paint area

	*/
    public void paint(DC dc, int xPix, int yPix, int width, int height)
     {
         // get button decoration size
        int nSize = getViewRect().getHeight() - 2;
        int nInset = 1;
        int type = getComboBoxModel().getType();
        int nOffset = getOffset(type);
			
        if(type != eComboBoxSimple)
         {
           if(((Model)getModel()).getUse3dShading())
            {
              dc.paintThick3dRect(0, 0, getViewRect().getWidth(),
							   getViewRect().getHeight(), false, 1);
              // The 3D border is thicker, so the button is inset by 2 pixels instead.
              nInset = 2;
            }
           else
             {
                 dc.setPen(4);
                 dc.setFill(1);
                 dc.rectangle(0, 0, getViewRect().getWidth(), getViewRect().getHeight());
            }
           paintText(dc, xPix, yPix, width, height);
        }
        else
         {
           // A simple combo box paints no frame and no text, only the corner button.
           nInset = 0;
           nSize = getSimpleButtonSize();
         }

		int nBtnX = getViewRect().getWidth() - nInset - nSize + nOffset;
		int nBtnY = getViewRect().getHeight() - nInset - nSize + nOffset;
		 
			dc.paintChildButton(nBtnX, nBtnY, nSize, nSize, m_bDown);

		 // paint the down arrow
        int nArrow = ((nSize - 4) / 4 * 2) | 1;
        int xOff = (nSize - nArrow - 1) / 2;
        int yOff = (nSize - (nArrow + 1) / 2);
        yOff = yOff / 2 + 1;

        // A pressed button shifts the arrow one pixel down and to the right.
        if (m_bDown)
        {
            xOff++;
            yOff++;
        }  // if

        // The fourth point repeats the first so that polyLine closes the triangle.
        m_x[3] = m_x[0] = nBtnX + xOff;
        m_y[3] = m_y[0] = nBtnY + yOff;
        m_x[1] = nBtnX + xOff + (nArrow + 1) / 2;
        m_y[1] = nBtnY + yOff + (nArrow + 1) / 2;
        m_x[2] = nBtnX + xOff + nArrow + 1;
        m_y[2] = nBtnY + yOff;

        int nColor = getComboBoxModel().getButtonColor();
		 
			dc.setPen(nColor);
			dc.setFill(nColor);
        dc.fillPolygon(m_x, m_y, 4);
        dc.polyLine(m_x, m_y, 4);

         super.paint(dc, xPix, yPix, width, height);
     }  // method

	/**
		Paint the text of the button

		@param		dc			The DC to paint on
		@param		xPix		left of Rect
		@param		yPix		top of Rect
		@param		width		width of Rect
		@param		height		height of Rect

	*/
    void paintText(DC dc, int xPix, int yPix, int width, int height)
     {
         dc.setFont(getPaintFont());

         // determine text offset
		 int nInset = 8;
        // The text is centred vertically and inset 8 pixels on each side, then moved down one
        // pixel.
        int nVOffset = (height - dc.getTextHeight()) / 2;

         // determine text rectangle
         m_textRect.setBounds(xPix, yPix, width, height);
         m_textRect.grow(-nInset, -nVOffset);
         m_textRect.y++;

         // output text
         dc.drawText(getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true),
                     m_textRect,
                     0);
     }  // method

	/**
		Calculate the text offset

		@return		text offset
	*/
    protected int getOffset(int type)
     {
        return (type == eComboBoxSimple) ? 1 : 0;
     }

	/**
		Calculate the button size

		@return		button size
	*/
    protected int getSimpleButtonSize()
     {
        int nWidth = getViewRect().getWidth();
        int nHeight = getViewRect().getHeight();
        int nMaxSimpleSize = getMaxSimpleSize();

        // The button is the smallest of the view width, the view height, and one default row in
        // pixels.
        return com.f1j.math.Math.min(nWidth, nHeight, nMaxSimpleSize);
     }
     
    public FcComboBox m_comboBox;
    public FormControlView m_fcv;
    public View m_next; // view is part of a LIFO list
    public ComboBoxListener m_listener;
    public boolean m_bDown = false;
    Font m_font;
	Rectangle m_textRect;
    static final int kFontHeight = 160;
    public static final int kItemTextInset = 8;
    int[] m_x = new int[4];
    int[] m_y = new int[4];
  }  // class View

	public CalcFormula getFormula(int nIndex)
      {
        return m_model.getFormula(nIndex);
      }
      
     public CalcFormulaContainer getFormulaContainer(int nIndex)
      {
        return m_model.getFormulaContainer(nIndex);
      }
      
     public int getFormulaCount()
      {
        return m_model.getFormulaCount();
      }
}  // class FcComboBox
