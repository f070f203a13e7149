/*
 * Implements a combo-box form control drawn as a chart field button. It keeps a field name and a
 * show-arrow flag, sizes itself with the chart label's font, and paints a beveled box holding the
 * name and, when the flag is set, the inherited combo arrow. The chart is the drawing's client,
 * and the nested View reaches it through FcFieldButtonView back to this control.
 */
package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingImpl;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Size;
import com.f1j.util.CharBuffer;

public class FcFieldButton
  extends FcComboBox
{
  public FcFieldButton(SheetImpl p, DrawingImpl dg, ClientAnchor anchor)
  {
    this(p, dg, anchor, false);
  }
  
  public FcFieldButton(SheetImpl p, DrawingImpl dg, ClientAnchor anchor, boolean bWithSelection)
  {
    // The field button's control type is passed up in place of the combo box's.
    super(p, dg, anchor, FormControlConstants.kControlFieldButton, bWithSelection);
    Model m = (FcComboBox.Model)getModel();
    m.setType(2);
  }

  /**
   * Throws ClassCastException unless the drawing's client is a ChartImpl; sizing and painting both
   * read the label font through it.
   */
  public ChartImpl getChart()
  {
    return (ChartImpl)m_dg.getClient();
  }
  
  public String getFieldName()
  {
    return m_strFieldName;
  }

  /**
   * Width is both text margins plus the name's width plus, when the arrow shows, one default row
   * height in device units plus one pixel. Height is 180% of the label font height, converted as
   * twips.
   */
  public void getPreferredSize(DC dc, Size size)
  {
    Font font = getChart().getLabel().getFont();
    dc.setFont(font);
    // room for the drop-down arrow, if shown
    int iButtonExtra = (m_bShowArrow ? dc.twips2DeviceY(m_sheet.m_rowInfo.getDefSize()) + 1 : 0);
    // With a 60-pixel name and a 17-pixel default row, and the arrow shown, this gives 6 + 60 + 18
    // = 84.
    int width = 3 * 2 + dc.getTextExtentX(getFieldName()) + iButtonExtra;
    int height = dc.twips2DeviceY(180 * font.getHeight() / 100);
    size.cx = width;
    size.cy = height;
  }
  
  public boolean isShowArrow()
  {
    return m_bShowArrow;
  }
  
  public void setFieldName(String strFieldName)
  {
    m_strFieldName = strFieldName;
  }
  
  public void setShowArrow(boolean bShowArrow)
  {
    m_bShowArrow = bShowArrow;
  }

  /**
   * Read by getPreferredSize for the extra width and by View.paint to draw the arrow.
   */
  private boolean m_bShowArrow = true;
 
  private String m_strFieldName;
  
  public final static int kTextMargin = 3;

  static public class Controller 
    extends FcComboBox.Controller
  {
    public Controller(View c)
    {
      super(c);
    }
  
    public FcComboBox.ClickerMouser createClickerMouser()
    {
      return new ClickerMouser(this);
    }
  }
  
  static public class ClickerMouser
    extends FcComboBox.ClickerMouser
  {
    ClickerMouser(Controller c)
    {
      super(c);
    }
    
    public boolean down()
    {
      return super.down();
    }
    
    public boolean move()
    {
      return super.move();
    }
    
    public boolean up()
    {
      return super.up();
    }
    
    public boolean hit()
    {
      return super.hit();
    }
    
  }//ClickerMouser
  
  static public class View
    extends FcComboBox.View
  {
    public View(FormControlView fcv)
    {
      super(fcv);
    }
        
    /**
     * Passes the view's width and height, each less kMargin, with getMaxSimpleSize() to the
     * three-argument min. A 20 by 16 view gives min(18, 14, max).
     */
    protected int getSimpleButtonSize()
    {
      int w = getViewRect().getWidth() - kMargin;
      int h = getViewRect().getHeight() - kMargin;      
      return com.f1j.math.Math.min(w, h, getMaxSimpleSize());    
    }
    
    /**
     * Gives -1 for every state.
     */
    protected int getOffset(int nState)
    {
      return -1;
    }
    
    public boolean hit(int x, int y)
    {
      return super.hit(x, y);
    }
    
    /**
     * Edges, interior and frame are filled with fixed color indexes first; the name and arrow are
     * drawn only when the field name is non-null.
     */
    public void paint(DC dc, int x, int y, int width, int height)
    {
      // edge 1
      dc.fillWithColor(1 + x, 1 + y, width - 1, 1, 67);
      dc.fillWithColor(1 + x, 1 + y, 1, height - 1, 67);
      
      // edge 2
      dc.fillWithColor(1 + x, y + height - 2, width - 2, 1, 72);
      dc.fillWithColor(x + width - 2, 1 + y, 1, height - 2, 72);
      
      // middle
      dc.fillWithColor(2 + x, 2 + y, width - 4, height - 4, 2);
      
      // outer
      dc.setFill(71);      
      dc.frameRect(x, y, width, height);
      
      // text
      FcFieldButton fcFieldButton = getFcFieldButtonView().getFcFieldButton();
      String strFieldName = fcFieldButton.getFieldName();
      if (strFieldName != null)
      {
        // text font and color
        dc.setFont(getPaintFont());
        dc.setTextColor(getPaintFontColor());
        
        // text extent
        m_cb.init(strFieldName);
        dc.getTextExtent(m_cb, m_size);
        
        // draw text
        dc.saveClip();
        dc.setClipRect(x, y, width, height);
        // The baseline centers the text extent vertically: with height 20, extent height 14 and
        // ascent 11, it lands at y + 14.
        dc.drawText(m_cb.getChars(), 0, m_cb.getLength(), x + kTextMargin, y + height / 2 - m_size.cy / 2 + dc.getTextAscent());
        dc.restoreClip();
        
        // attached arrow
        if (fcFieldButton.isShowArrow())
          super.paint(dc, x, y, width, height);
      }
    }
   
    public ChartImpl getChart()
    {
      return getFcFieldButtonView().getChart();
    }
    
    /**
     * Same font source as getPreferredSize, so measured and painted text agree.
     */
    public Font getPaintFont()
    {
      return getChart().getLabel().getFont();
    }
    
    public int getPaintFontColor()
    {
      return getChart().getLabel().getFontColorIndex();
    }
    
    private FcFieldButtonView getFcFieldButtonView()
    {
      return (FcFieldButtonView)m_fcv;
    }
    
    public static int kMargin = 2;
    
    private CharBuffer m_cb = new CharBuffer();
    
    private Size m_size = new Size();
  }
}
