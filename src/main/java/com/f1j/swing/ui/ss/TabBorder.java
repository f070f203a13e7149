/*
 * A dialog tab that edits six border positions of a CellFormat (left, top, right, bottom, inside
 * horizontal, inside vertical) and shows a clickable preview of them. init() reads each position's
 * style, colour and undefined flag into three parallel arrays indexed by the kLeftPos..kVertPos
 * constants, and uses the first selected area to decide whether inside borders apply. The buttons,
 * the toggle buttons and clicks on the Sample panel all change those arrays, and each change ends
 * in update(), which recomputes the control states and repaints the preview. set() writes the
 * arrays back to the format. init() uses the controls that createCustomControl and initLayout
 * build, so both must run before it.
 */
package com.f1j.swing.ui.ss;

import com.f1j.paint.BorderPainter;
import com.f1j.paint.DC;
import com.f1j.paint.Palette;
import com.f1j.ss.CellFormat;
import com.f1j.ss.Range;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.RscImageFactory;
import com.f1j.swing.tools.ColorPicker;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

 class TabBorder extends Tab implements ActionListener
{
  /**
   * The palette converts format RGB values to palette indices when loading and back to RGB when
   * saving. The tab is passed to Sample both as parent and as the chooser that it queries while
   * painting.
   */
  TabBorder(TabDialog parent,CellFormat format)
  {
   super(parent, Resources.rscTabBorder);
   m_format = format;
   m_pltColors = parent.getAdapter().getView().getPalette();
   m_Sample = new Sample(this,this,parent.getAdapter()); 
  }

  Palette getPalette()
  {
   return m_pltColors;
  }

  /**
   * The arrays are loaded only in init(), so until init() runs again, set() writes the values read
   * from the previous format into this one.
   */
  void setFormat(CellFormat format)
  {
   m_format = format;
  }

  protected void initLayout()
  {
   super.initLayout();

   // The Clear button comes from the resource manager rather than from createCustomControl, and
   // init() dereferences it.
   m_btnClear = getResourceManager().getJButton(Resources.ctlClear);
  }

  /**
   * Setting the preferred width equal to the height makes the image button square.
   */
  private JButton getButton(RscDialog dialog,int Id)
  {
   Icon ico = RscImageFactory.getImageIcon(dialog.m_rscBase,Id,getBackground());
   JButton button = new JButton(ico);
   Dimension sq = button.getPreferredSize();
   sq.width = sq.height;
   button.setPreferredSize(sq);
   return button;
  }

  /**
   * The button is stored in m_btns at the slot for its position, so actionPerformed can map an
   * event source back to a position index by searching that array.
   */
  private JToggleButton getToggleButton(RscDialog dialog,int Id,int cnt)
  {
   Icon ico = RscImageFactory.getImageIcon(dialog.m_rscBase,Id,getBackground());
   m_btns[cnt] = new JToggleButton(ico);
   Dimension sq = m_btns[cnt].getPreferredSize();
   sq.width = sq.height;
   m_btns[cnt].setPreferredSize(sq);
   return m_btns[cnt];
  }

  /**
   * Builds the controls this tab draws itself for each resource id. The three preset actions are
   * plain buttons and the six positions are toggle buttons. Ids not handled here go to the base
   * class.
   */
  public JComponent createCustomControl(RscDialog src)
  {
   switch (src.m_nID)
   {
    case 1073873028: // no borders
     m_btnNone = getButton(src,Resources.imgNoneBorder);
     return m_btnNone;
    case Resources.ctlOutline: // outline
     m_btnOutline = getButton(src,Resources.imgOutlineBorder);
     return m_btnOutline;
    case Resources.ctlCross: // inside cross
     m_btnCross = getButton(src,Resources.imgCrossBorder);
     return m_btnCross;
    case 1073873034:
     return getToggleButton(src,Resources.imgLeftBorder,kLeftPos);
    case 1073873031:
     return getToggleButton(src,Resources.imgTopBorder,kTopPos);
    case Resources.ctlRight:
     return getToggleButton(src,Resources.imgRightBorder,kRightPos);
    case Resources.ctlBottom:
     return getToggleButton(src,Resources.imgBottomBorder,kBottomPos);
    case 1073873032:
     return getToggleButton(src,Resources.imgHorzBorder,kHorzPos);
    case 1073872945:
     return getToggleButton(src,Resources.imgVertBorder,kVertPos);

    case Resources.ctlColor: // border color
     m_cchColor = new ColorPicker(getGroup(),getAdapter().getPalette(),0,0,false);
     return m_cchColor;
    case Resources.ctlStyleChooser: // border style
     m_bscStyle = new BorderStylePicker(getGroup(),getAdapter().getPalette());
     return m_bscStyle;
    case Resources.ctlSample: // sample
     return m_Sample;
   }
   return super.createCustomControl(src);
  }

  // style specs: 20 top, 21 left, 22 bottom, 23 right, 24 vertical inside, 25 horizontal inside
  private short getStyle(CellFormat format,short pnSpec) throws Throwable
  {
   if(!format.isUndefined(pnSpec))
    switch(pnSpec)
    {
     case 20: return format.getTopBorder();
     case 21: return format.getLeftBorder();
     case 22: return format.getBottomBorder();
     case 23: return format.getRightBorder();
     case 24: return format.getVerticalInsideBorder();
     case 25: return format.getHorizontalInsideBorder();
    }
   return 0;
  }

  // color specs: 26 top, 27 left, 28 bottom, 29 right, 30 vertical inside, 31 horizontal inside
  private int getColorIndex(CellFormat format,short pnSpec) throws Throwable
  {
   if(!format.isUndefined(pnSpec))
    switch(pnSpec)
    {
     case 26:
      return m_pltColors.getNearestPaletteIndex(format.getTopBorderColor(),0);
     case 27:
      return m_pltColors.getNearestPaletteIndex(format.getLeftBorderColor(),0);
     case 28:
      return m_pltColors.getNearestPaletteIndex(format.getBottomBorderColor(),0);
     case 29:
      return m_pltColors.getNearestPaletteIndex(format.getRightBorderColor(),0);
     case 30:
      return m_pltColors.getNearestPaletteIndex(format.getVerticalInsideBorderColor(),0);
     case 31:
      return m_pltColors.getNearestPaletteIndex(format.getHorizontalInsideBorderColor(),0);
    }
   return 0;
  }

  /**
   * Writes one position back to the format. Undefined positions are skipped, so the format keeps
   * them undefined. The colour goes through the palette, so a colour that was not in the palette
   * comes back as its nearest palette colour.
   */
  private void set(CellFormat format, int cnt) throws Throwable
  {
   if (!m_bUndefs[cnt])
   {
    short nStyle = m_nStyles[cnt];
    int rgb = m_pltColors.getRGB(m_iColors[cnt]);
    switch (cnt)
    {
     case kLeftPos:
      format.setLeftBorder(nStyle);
      format.setLeftBorderColor(rgb);
     break;
     case kTopPos:
      format.setTopBorder(nStyle);
      format.setTopBorderColor(rgb);
     break;
     case kRightPos:
      format.setRightBorder(nStyle);
      format.setRightBorderColor(rgb);
     break;
     case kBottomPos:
      format.setBottomBorder(nStyle);
      format.setBottomBorderColor(rgb);
     break;
     case kHorzPos:
      format.setHorizontalInsideBorder(nStyle);
      format.setHorizontalInsideBorderColor(rgb);
     break;
     case kVertPos:
      format.setVerticalInsideBorder(nStyle);
      format.setVerticalInsideBorderColor(rgb);
     break;
    }
   }
  }

  /**
   * The position counts as undefined if either its style or its colour is undefined. The defined
   * half is still read, because getStyle and getColorIndex check their specs separately.
   */
  private void set(CellFormat format, short pnSpecStyle,short pnSpecColor, int cnt) throws Throwable
  {
   m_bUndefs[cnt] = format.isUndefined(pnSpecStyle) || format.isUndefined(pnSpecColor);
   m_nStyles[cnt] = getStyle(format,pnSpecStyle);
   m_iColors[cnt] = getColorIndex(format,pnSpecColor);
  }

  /**
   * Only the flag and the style are reset. The colour index keeps its old value.
   */
  private void setUndefined(int cnt)
  {
   m_bUndefs[cnt] = true;
   m_nStyles[cnt] = 0;
  }

  public void init() throws Throwable
  {
   CellFormat format = m_format;
   // Clear is offered only when the format always accepts undefined values.
   m_btnClear.setVisible(format.isUndefinedAlwaysAllowed());
   set(format,(short)21,(short)27,kLeftPos);
   set(format,(short)20,(short)26,kTopPos);
   set(format,(short)23,(short)29,kRightPos);
   set(format,(short)22,(short)28,kBottomPos);
   m_bMultiRows = false;
   m_bMultiCols = false;
   // The selection's shape is checked only when undefined values are not always allowed. Otherwise
   // both flags stay false, which disables the inside controls. Example: selecting B2:D2 gives one
   // row and three columns, so only the vertical toggle is enabled and Cross is not.
   if (getBookModel().getSelectedRange().getAreaCount() > 0)
    if (!format.isUndefinedAlwaysAllowed())
    {
     Range r = getBookModel().getSelectedRange().getArea(0);
     m_bMultiRows = r.getRow1() != r.getRow2();
     m_bMultiCols = r.getCol1() != r.getCol2();
    }
   m_btnCross.setEnabled(m_bMultiRows && m_bMultiCols);
   m_btns[kVertPos].setEnabled(m_bMultiCols);
   m_btns[kHorzPos].setEnabled(m_bMultiRows);
   // Each inside position first becomes a defined zero style. With a single-row selection the
   // horizontal entry therefore stays defined, and set() writes style 0 with palette colour 0 for
   // it.
   m_bUndefs[kHorzPos] = false;
   m_nStyles[kHorzPos] = 0;
   m_iColors[kHorzPos] = 0;
   if(m_bMultiRows)	
    set(format,(short)25,(short)31,kHorzPos);
   m_bUndefs[kVertPos] = false;
   m_nStyles[kVertPos] = 0;
   m_iColors[kVertPos] = 0;
   if(m_bMultiCols)
    set(format,(short)24,(short)30,kVertPos);

   // The pickers start at style 1 and colour 0, and each nonzero entry overwrites them in index
   // order, so the last nonzero position wins. Example: left style 2 and bottom style 5 leave the
   // style picker at 5.
   m_bscStyle.setStyleIndex(1);
   for (int i = 0; i < m_nStyles.length; i++)
    if (m_nStyles[i] != 0) m_bscStyle.setStyleIndex(m_nStyles[i]);

   m_cchColor.setColorIndex(0);
   for (int i = 0; i < m_iColors.length; i++)
    if (m_iColors[i] != 0) m_cchColor.setColorIndex(m_iColors[i]);

   update();
  }

  boolean isUndefined(int cnt)
  {
   return m_bUndefs[cnt];
  }

  boolean hasMultiRows()
  {
   return m_bMultiRows;
  }

  boolean hasMultiCols()
  {
   return m_bMultiCols;
  }

  /**
   * An exception from any position ends the loop and is caught here. Positions after it are not
   * written, and the call returns normally.
   */
  public void set() throws Throwable
  {
   CellFormat format = m_format;
   try{
    for (int i = 0; i < m_nStyles.length; i++)
     set(format,i);
   }catch(Throwable exc){}
  }

  /**
   * The style index is narrowed to byte and compared against the short entries in m_nStyles.
   */
  byte getBorderStyle()
  {
   return (byte)m_bscStyle.getStyleIndex();
  }

  byte getBorderColor()
  {
   return (byte)m_cchColor.getColorIndex();
  }

  void update()
  {
   updateCtrls();
   m_Sample.repaint();
  }

  /**
   * Compares only styles. If the position already has the picker's style it is cleared to 0 and
   * its colour is kept; otherwise it takes the picker's style and colour. Example: a left border
   * with the same style but another colour is cleared rather than recoloured. Either way the
   * position becomes defined.
   */
  void toggleStyle(int cnt)
  {
   byte brd = getBorderStyle();
   if (m_nStyles[cnt] == brd) 
   {
    m_nStyles[cnt] = 0;
   }
   else
   {
    m_nStyles[cnt] = brd;
    m_iColors[cnt] = getBorderColor();
   }
   m_bUndefs[cnt] = false;
   update();
   setModified(true);
  }

  byte getStyle(int cnt)
  {
   return (byte)m_nStyles[cnt];
  }

  byte getColor(int cnt)
  {
   return (byte)m_iColors[cnt];
  }

  /**
   * None makes all six positions a defined zero, Outline and Cross copy the picker values into
   * their positions, and Clear marks every position undefined. Picker changes only refresh the
   * controls and do not repaint. Every event is also passed to the base class.
   */
  public void actionPerformed(ActionEvent event)
  {
   if (event.getSource() == m_btnNone)
   {
    for (int i = 0; i < m_nStyles.length; i++)
    {
     m_nStyles[i] = 0;
     m_iColors[i] = 0;
     m_bUndefs[i] = false;
    }
    update();
   } else
   if (event.getSource() == m_btnOutline)
   {
    // kBottomPos+1 is 4, so this covers indices 0..3, which are the four outer positions in the
    // constants' order.
    for (int i = 0; i < kBottomPos+1; i++)
    {
     m_nStyles[i] = (short)getBorderStyle();
     m_iColors[i] = getBorderColor();
     m_bUndefs[i] = false;
    }
    update();
   } else
   if (event.getSource() == m_btnCross)
   {
    m_nStyles[kHorzPos] = (short)getBorderStyle();
    m_iColors[kHorzPos] = getBorderColor();
    m_bUndefs[kHorzPos] = false;
    m_nStyles[kVertPos] = (short)getBorderStyle();
    m_iColors[kVertPos] = getBorderColor();
    m_bUndefs[kVertPos] = false;
    update();
   } else 
   if (event.getSource() == m_cchColor)
   {
    updateCtrls();
   } else
   if (event.getSource() == m_bscStyle)
   {
    updateCtrls();
   } else
   if (event.getSource() == m_btnClear)
   {
    setUndefined(kLeftPos);
    setUndefined(kTopPos);
    setUndefined(kRightPos);
    setUndefined(kBottomPos);
    setUndefined(kHorzPos);
    setUndefined(kVertPos);
    update();
   } else 
   {
    // Clicking a toggle flips its own selection, but toggleStyle then calls update, which resets
    // the selection from the arrays.
    for (int i = 0; i < m_btns.length; i++)
     if (m_btns[i] == event.getSource())
     {
      toggleStyle(i);
      break;
     }
   }
   super.actionPerformed(event);
  }

  /**
   * A toggle shows as selected only when its position is defined and both its style and colour
   * match the pickers, so a border with another colour shows unselected. Missing or disabled
   * toggles are left as they are.
   */
  private void setSelected(int cnt)
  {
   if (m_btns[cnt] != null && m_btns[cnt].isEnabled())
    m_btns[cnt].setSelected(!m_bUndefs[cnt] && getBorderStyle() == m_nStyles[cnt] && getBorderColor() == m_iColors[cnt]);
  }

  /**
   * The colour picker is disabled when the chosen style index is 0. None is enabled when any
   * position has a nonzero style. Outline and Cross are enabled unless all of their toggles are
   * already selected. The style picker receives the current colour for its own display.
   */
  private void updateCtrls()
  {
   byte brd = getBorderStyle();
   byte clr = getBorderColor();
   m_cchColor.setEnabled(brd != 0);
   boolean bHasBrd = false;
   for (int i = 0; i < m_btns.length; i++)
   {
    if (m_nStyles[i] != 0) bHasBrd = true;
    setSelected(i);
   }
   if (m_bMultiCols && m_bMultiRows)
    m_btnCross.setEnabled(!m_btns[kHorzPos].isSelected() || !m_btns[kVertPos].isSelected());
   m_btnNone.setEnabled(bHasBrd);
   m_btnOutline.setEnabled(
    !m_btns[kLeftPos].isSelected() ||
    !m_btns[kTopPos].isSelected() ||
    !m_btns[kRightPos].isSelected() ||
    !m_btns[kBottomPos].isSelected());
   m_bscStyle.setColorIndex(clr);   
  }

  private CellFormat m_format;

  /**
   * These indices address m_bUndefs, m_nStyles, m_iColors and m_btns. Their order matters because
   * Outline loops over indices 0 through kBottomPos.
   */
  private static final int kLeftPos = 0,
  kTopPos = 1,kRightPos = 2,kBottomPos = 3,
  kHorzPos = 4,kVertPos=5;

  private Sample m_Sample;
  private ColorPicker m_cchColor;
  private BorderStylePicker m_bscStyle;
  /**
   * The parallel arrays are indexed by the position constants. A style of 0 means no border, and
   * colours are palette indices, not RGB.
   */
  private boolean m_bUndefs[] = new boolean[kVertPos+1];
  private short m_nStyles[] = new short[kVertPos+1];
  private int m_iColors[] = new int[kVertPos+1];
  private JButton m_btnOutline,m_btnNone,m_btnCross,m_btnClear;
  private JToggleButton m_btns[] = new JToggleButton[kVertPos+1];
  /**
   * These flags are set by init() from the first selected area and decide whether the inside
   * positions are shown, enabled and clickable in the preview.
   */
  private boolean m_bMultiRows = false, m_bMultiCols = false;

  private Palette m_pltColors;

  /**
   * A preview panel that draws the chosen borders on a grid of one to four cells, marks undefined
   * positions with filled bands, and turns clicks near a line into toggleStyle calls.
   */
  static class Sample extends JPanel implements MouseListener
  {
   Sample(TabBorder parent,TabBorder brdChooser,Adapter Adapter)
   {
    m_iLineWidth = -1;
    m_iLineHeight = -1;
    m_strText = null;
    m_rctLine = null;
    m_brdChooser = brdChooser;
    m_Adapter = Adapter;
    m_brdPainter = new BorderPainter();
    // paint() fills three line positions on each axis of this painter, at indices 0 to 2.
    m_brdPainter.allocBorders(3,3);
    addMouseListener(this);
    Resources rcs = Resources.lockAndGetResources(m_Adapter.getGroup());
    m_strText = rcs.getString( Resources.rscBorderText );
   }

   private void drawUndefRect(DC dc,int x,int y,int x1,int y1)
   {
    dc.setNullPen();
    dc.setFill(2,66,5);
    dc.rectangle(x,y,x1,y1);
   }

   /**
    * Fills a band from y - m_iLineHeight with a height of 2*m_iLineHeight, centred on the
    * horizontal line at y.
    */
   private void drawHorzUndefRect(DC dc,int x,int y,int x1)
   {
    drawUndefRect(dc,x,y - m_iLineHeight,x1,2*m_iLineHeight);
   }

   /**
    * The same as the horizontal band, turned to centre on the vertical line at x.
    */
   private void drawVertUndefRect(DC dc,int x,int y,int y1)
   {
    drawUndefRect(dc,x - m_iLineWidth,y,2*m_iLineWidth,y1);
   }

   /**
    * Centres the text in the box. The baseline is y + (y1 + fontHeight)/2 - descent; for y=10,
    * y1=40, height 14 and descent 3 that gives 10+27-3=34.
    */
   private void drawText(Graphics g, int x, int y, int x1, int y1)
   {
    if(m_strText != null)
    {
     FontMetrics fm = g.getFontMetrics();
     g.drawString(m_strText,
      x + (x1 - fm.stringWidth(m_strText)) / 2,
      y + (y1 + fm.getHeight())/2 - fm.getDescent());
    }
   }

    /**
     * Holds the adapter lock for all drawing and releases it in finally. The line width and height
     * are cached from pixels-per-point on the first paint. The frame keeps a 10-pixel margin and
     * leaves room for one line width; for a width of 200 and a line width of 1, x2 is 189.
     */
    public void paint(Graphics g)
    {
     super.paint (g);
     m_Adapter.getLock();
     try
     {
      DC dc = m_Adapter.getDC(this,g,m_Adapter,false);
      if (m_iLineWidth == -1) m_iLineWidth = dc.getPixelsPerPointX();
      if (m_iLineHeight == -1) m_iLineHeight = dc.getPixelsPerPointY();
      dc.setFill(1);
      dc.setPen(0);
      Dimension size = getSize();
      dc.rectangle(0,0,size.width,size.height);
      int	x1 = 10,
        y1 = 10,
        x2 = size.width - 10 - m_iLineWidth,
        y2 = size.height - 10 - m_iLineHeight;

      // Draws the text once per preview cell: four cells when both flags are set, two when one is
      // set, otherwise one.
      if(m_strText != null)
      {
       int dx = x2 - x1, dy = y2 - y1,
        dx2 = dx / 2, dy2 = dy / 2;
       if(m_brdChooser.hasMultiCols() && m_brdChooser.hasMultiRows())
       {
        drawText(g,x1,y1,dx2,dy2);
        drawText(g,x1 + dx2,y1,dx2,dy2);
        drawText(g,x1,y1 + dy2,dx2,dy2);
        drawText(g,x1 + dx2,y1 + dy2,dx2,dy2);	
       }
       else
       if(m_brdChooser.hasMultiCols())
       {
        drawText(g,x1,y1,dx2,dy);
        drawText(g,x1 + dx2,y1,dx2,dy);
       }
       else
       if(m_brdChooser.hasMultiRows())
       {
        drawText(g,x1,y1,dx,dy2);
        drawText(g,x1,y1 + dy2,dx,dy2);	
       }
       else drawText(g,x1,y1,dx,dy);
      }

      // Draws stub lines from near the panel edges to the frame corners, so the frame reads as
      // part of a larger grid.
      dc.setPen(66);
      dc.line(x1,m_iLineHeight,x1,y1);
      dc.line(x1,y2,x1,size.height - 2*m_iLineHeight);
      dc.line(m_iLineWidth,y1,x1,y1);
      dc.line(m_iLineWidth,y2,x1,y2);

      dc.line(x2,m_iLineHeight,x2,y1);
      dc.line(x2,y2,x2,size.height - 2*m_iLineHeight);
      dc.line(size.width - 2*m_iLineWidth,y1,x2,y1);
      dc.line(size.width - 2*m_iLineWidth,y2,x2,y2);

      // Inside stubs, and the undefined band for an inside position, are drawn only when the
      // selection has that inside line.
      if(m_brdChooser.hasMultiCols())
      {
       int	vi = (x1+x2)/ 2;
       dc.setPen(66);
       dc.line(vi,m_iLineHeight,vi,y1);
       dc.line(vi,size.height - 2*m_iLineHeight,vi,y2);
       if(m_brdChooser.isUndefined(TabBorder.kVertPos))
        drawVertUndefRect(dc,vi,y1,y2 - x1);
      }
      if(m_brdChooser.hasMultiRows())
      {
       int	vi = (y1+y2) / 2;
       dc.setPen(66);
       dc.line(m_iLineWidth,vi,x1,vi);
       dc.line(x2,vi,size.width - 2*m_iLineWidth,vi);
       if(m_brdChooser.isUndefined(TabBorder.kHorzPos))
        drawHorzUndefRect(dc,x1,vi,x2 - x1);
      }
      // Each undefined outer edge is covered by a filled band instead of a border.
      if(m_brdChooser.isUndefined(TabBorder.kLeftPos))
       drawVertUndefRect(dc,x1,y1,y2 - y1);
      if(m_brdChooser.isUndefined(TabBorder.kRightPos))
       drawVertUndefRect(dc,x2,y1,y2 - y1);
      if(m_brdChooser.isUndefined(TabBorder.kTopPos))
       drawHorzUndefRect(dc,x1,y1,x2 - x1);
      if(m_brdChooser.isUndefined(TabBorder.kBottomPos))
       drawHorzUndefRect(dc,x1,y2,x2 - x1);

      m_brdPainter.m_borderStylesX[0][0] = m_brdChooser.getStyle(TabBorder.kLeftPos);
      m_brdPainter.m_borderColorsX[0][0] = m_brdChooser.getColor(TabBorder.kLeftPos);
      m_brdPainter.m_borderStylesX[1][0] = m_brdChooser.getStyle(TabBorder.kLeftPos);
      m_brdPainter.m_borderColorsX[1][0] = m_brdChooser.getColor(TabBorder.kLeftPos);
      m_brdPainter.m_borderStylesX[0][1] = m_brdChooser.getStyle(TabBorder.kVertPos);
      m_brdPainter.m_borderColorsX[0][1] = m_brdChooser.getColor(TabBorder.kVertPos);
      m_brdPainter.m_borderStylesX[1][1] = m_brdChooser.getStyle(TabBorder.kVertPos);
      m_brdPainter.m_borderColorsX[1][1] = m_brdChooser.getColor(TabBorder.kVertPos);
      m_brdPainter.m_borderStylesX[0][2] = m_brdChooser.getStyle(TabBorder.kRightPos);
      m_brdPainter.m_borderColorsX[0][2] = m_brdChooser.getColor(TabBorder.kRightPos);
      m_brdPainter.m_borderStylesX[1][2] = m_brdChooser.getStyle(TabBorder.kRightPos);
      m_brdPainter.m_borderColorsX[1][2] = m_brdChooser.getColor(TabBorder.kRightPos);

      m_brdPainter.m_borderStylesY[0][0] = m_brdChooser.getStyle(TabBorder.kTopPos);
      m_brdPainter.m_borderColorsY[0][0] = m_brdChooser.getColor(TabBorder.kTopPos);
      m_brdPainter.m_borderStylesY[0][1] = m_brdChooser.getStyle(TabBorder.kTopPos);
      m_brdPainter.m_borderColorsY[0][1] = m_brdChooser.getColor(TabBorder.kTopPos);
      m_brdPainter.m_borderStylesY[1][0] = m_brdChooser.getStyle(TabBorder.kHorzPos);
      m_brdPainter.m_borderColorsY[1][0] = m_brdChooser.getColor(TabBorder.kHorzPos);
      m_brdPainter.m_borderStylesY[1][1] = m_brdChooser.getStyle(TabBorder.kHorzPos);
      m_brdPainter.m_borderColorsY[1][1] = m_brdChooser.getColor(TabBorder.kHorzPos);
      m_brdPainter.m_borderStylesY[2][0] = m_brdChooser.getStyle(TabBorder.kBottomPos);
      m_brdPainter.m_borderColorsY[2][0] = m_brdChooser.getColor(TabBorder.kBottomPos);
      m_brdPainter.m_borderStylesY[2][1] = m_brdChooser.getStyle(TabBorder.kBottomPos);
      m_brdPainter.m_borderColorsY[2][1] = m_brdChooser.getColor(TabBorder.kBottomPos);

      // The line positions are the frame edges and their midpoints. With x1=10 and x2=189 the
      // vertical inside line is at 99.
      m_brdPainter.m_borderPosX[0] = x1;
      m_brdPainter.m_borderPosX[1] = (x1 + x2) / 2;
      m_brdPainter.m_borderPosX[2] = x2;
      m_brdPainter.m_borderPosY[0] = y1;
      m_brdPainter.m_borderPosY[1] = (y1 + y2) / 2;
      m_brdPainter.m_borderPosY[2] = y2;
      m_brdPainter.paint(dc,m_brdChooser.getPalette(),0,0,2,2);
      m_Adapter.release(dc);
      // The frame is recorded only on the first paint, and mouseClicked measures its hit bands
      // from this rectangle.
      if (m_rctBorder == null)
       m_rctBorder = new Rectangle(x1,y1,x2-x1,y2-y1);
     }
     finally
     {
      m_Adapter.releaseLock();
     }
    }

   /**
    * The hit band reaches m_iLineWidth+3 pixels to each side of the left edge. With x=10 and a
    * line width of 1 it covers x 6 to 14.
    */
   private void getLeftRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x - m_iLineWidth - 3, m_rctBorder.y,
     m_iLineWidth * 2 + 6,m_rctBorder.height);
   }

   private void getRightRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x + m_rctBorder.width - m_iLineWidth - 3,
     m_rctBorder.y, m_iLineWidth * 2 + 6,m_rctBorder.height);
   }

   private void getTopRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x, m_rctBorder.y - m_iLineHeight - 3,
     m_rctBorder.width,m_iLineWidth * 2 + 6);
   }

   private void getBottomRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x, m_rctBorder.y + m_rctBorder.height
     - m_iLineHeight - 3,m_rctBorder.width,m_iLineWidth * 2 + 6);
   }

   private void getVertRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x + m_rctBorder.width / 2 - m_iLineWidth
     - 3,m_rctBorder.x,m_iLineWidth * 2 + 6,m_rctBorder.height);
   }

   private void getHorzRect(Rectangle rc)
   {
    rc.setBounds(m_rctBorder.x,m_rctBorder.y + m_rctBorder.height / 2
     - m_iLineHeight - 3,m_rctBorder.width,m_iLineHeight * 2 + 6);
   }

   /**
    * Tests the outer edges in the order left, right, top, bottom, and the first hit wins, so near
    * a corner the vertical edges take precedence. The inside lines are tested only when the
    * selection has them.
    */
   public void mouseClicked(MouseEvent e)
   {
    int x = e.getX(), y = e.getY();
    if(m_rctLine == null) m_rctLine = new Rectangle();
    getLeftRect(m_rctLine);
    if(m_rctLine.contains(x,y))
    {
     m_brdChooser.toggleStyle(TabBorder.kLeftPos);
     return;
    }
    getRightRect(m_rctLine);
    if(m_rctLine.contains(x,y))
    {
     m_brdChooser.toggleStyle(TabBorder.kRightPos);
     return;
    }
    getTopRect(m_rctLine);
    if(m_rctLine.contains(x,y))
    {
     m_brdChooser.toggleStyle(TabBorder.kTopPos);
     return;
    }
    getBottomRect(m_rctLine);
    if(m_rctLine.contains(x,y))
    {
     m_brdChooser.toggleStyle(TabBorder.kBottomPos);
     return;
    }
    if(m_brdChooser.hasMultiRows())
    {
     getHorzRect(m_rctLine);
     if(m_rctLine.contains(x,y))
     {
      m_brdChooser.toggleStyle(TabBorder.kHorzPos);
      return;
     }
    }
    if(m_brdChooser.hasMultiCols())
    {
     getVertRect(m_rctLine);
     if(m_rctLine.contains(x,y))
     {
      m_brdChooser.toggleStyle(TabBorder.kVertPos);
      return;
     }
    }
   }

   /**
    * These are empty so that the MouseListener interface is satisfied; only clicks are handled.
    */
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

   TabBorder m_brdChooser;
   Adapter m_Adapter;
   /**
    * Set on the first paint and used as the base for every hit band.
    */
   Rectangle m_rctBorder;
   private BorderPainter m_brdPainter;
   int m_iLineWidth;
   int m_iLineHeight;
   String m_strText;
   /**
    * One rectangle, allocated lazily, is reused for each hit test in mouseClicked.
    */
   Rectangle m_rctLine;
  }
}
