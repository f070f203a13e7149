/*
 * Collects cell borders into a grid of vertical and horizontal edge segments, resolves conflicts
 * where two cells share an edge, and paints the result onto a DC as merged line runs. Callers size
 * the grids with allocBorders and set pixel positions and edges with initX/initY and set. They can
 * turn default lines into empty edges with clearDefaultX/Y, then call paint over a range of row
 * and column boundaries. The X arrays hold vertical edges at column boundaries and the Y arrays
 * hold horizontal edges at row boundaries, each indexed [row][column]. At every junction, paint
 * passes all neighbouring segments to drawVertical or drawHorizontal, which use priority and
 * palette intensity to decide which line covers the crossing point.
 */
package com.f1j.paint;

/**
 * paint stores the palette and the half-point pixel sizes in fields that the draw helpers read, so
 * those helpers only work inside a paint call.
 */
public class BorderPainter
{
   // 2D arrays of border styles and colors
   public byte[][] m_borderStylesX;
   public byte[][] m_borderColorsX;
   /**
    * Horizontal edges: entry [mr][mc] is the line on row boundary mr over column mc. setY writes a
    * cell's top at mr and its bottom at mr+1.
    */
   public byte[][] m_borderStylesY;
   public byte[][] m_borderColorsY;
   /**
    * Pixel coordinate of each column boundary; a vertical line of base width fills the
    * m_nBorderWidth pixels that end at this coordinate.
    */
   public int[]    m_borderPosX;
   /**
    * Pixel coordinate of each row boundary, used the same way for horizontal lines with
    * m_nBorderHeight.
    */
   public int[]    m_borderPosY;

   /**
    * Set at the start of paint and read by intensity to rank colours.
    */
   private Palette m_palette;

   // For default border style;
   public static final byte kDefaultLine = -1;

   /**
    * Device pixels per half point, refreshed by each paint; this unit is the thickness step used
    * by every drawing offset.
    */
   private int m_nBorderHeight;
   private int m_nBorderWidth;

   // ********************************************************************************************** allocBorders
   public void allocBorders(int mcMac, int mrMac)
   {
      // Current row capacity, taken from m_borderPosY; the four row-indexed grids are expected to
      // have this same length.
      int mrRealMac = 0;
      if ( m_borderPosY != null )
         mrRealMac = m_borderPosY.length;
      
      if ( mrRealMac < mrMac )
      {
         // Expand the 1st dimension
         if ( mrRealMac < mrMac )
         {
            // Growing the row dimension copies the existing row arrays into the new outer arrays,
            // so filled rows keep their borders; the new rows start null and are created in the
            // loop below.
            byte[][] newColorsX = new byte[mrMac][];
            byte[][] newStylesX = new byte[mrMac][];
            byte[][] newColorsY = new byte[mrMac][];
            byte[][] newStylesY = new byte[mrMac][];
            int[] newPosY = new int[mrMac];
            
            if ( mrRealMac > 0 )
            {
               System.arraycopy(m_borderColorsX, 0, newColorsX, 0, mrRealMac);
               System.arraycopy(m_borderStylesX, 0, newStylesX, 0, mrRealMac);
               System.arraycopy(m_borderColorsY, 0, newColorsY, 0, mrRealMac);
               System.arraycopy(m_borderStylesY, 0, newStylesY, 0, mrRealMac);
            }
            
            m_borderColorsX = newColorsX;
            m_borderStylesX = newStylesX;
            m_borderColorsY = newColorsY;
            m_borderStylesY = newStylesY;
            m_borderPosY = newPosY;
         }
      }

      // The column position array is replaced with a fresh zeroed array whenever it is shorter
      // than mcMac.
      if ( m_borderPosX == null || m_borderPosX.length < mcMac )
         m_borderPosX = new int[mcMac];
      
      // Expand the 2nd dimensions
      for ( int mr = 0 ; mr < mrMac ; ++mr )
      {
         // Only the horizontal style row is checked. When it is missing or shorter than mcMac, all
         // four rows for mr are replaced with zeroed arrays, which drops any borders they held.
         // Rows that are already long enough are left as they are.
         if ( m_borderStylesY[mr] == null || m_borderStylesY[mr].length < mcMac )
         {
            m_borderColorsX[mr] = new byte[mcMac];
            m_borderStylesX[mr] = new byte[mcMac];
            m_borderColorsY[mr] = new byte[mcMac];
            m_borderStylesY[mr] = new byte[mcMac];
         }
      }
   }

   // ********************************************************************************************** set
   public void set(int mc, int mr, Border borders)
   {
      // Each side goes through setX/setY, so an edge shared by two cells keeps the higher-priority
      // style. The right and bottom sides land on mc+1 and mr+1, so the grids need room one past
      // the cell.
      setX(mc,   mr,   borders.m_nLeftStyle,   borders.m_nLeftColor);
      setY(mc,   mr,   borders.m_nTopStyle,    borders.m_nTopColor);
      setX(mc+1, mr,   borders.m_nRightStyle,  borders.m_nRightColor);
      setY(mc,   mr+1, borders.m_nBottomStyle, borders.m_nBottomColor);
   }

   // ********************************************************************************************** setX
   public void setX(int mc, int mr, byte style, byte color)
   {
      // Ties keep the earlier value. For example, an existing thin line (style 1, priority 3)
      // beats a later dash-dot (style 4, priority 3), but a later wide solid (style 2, priority 4)
      // replaces it together with its colour.
      byte oldStyle = m_borderStylesX[mr][mc];
      if ( priority(style) > priority(oldStyle) )
      {
         m_borderStylesX[mr][mc] = style;
         m_borderColorsX[mr][mc] = color;
      }
   }

   // ********************************************************************************************** setY
   public void setY(int mc, int mr, byte nStyle, byte nColor)
   {
      // Same rule as setX on the horizontal grid; style and colour are always replaced together so
      // they stay paired.
      byte oldStyle = m_borderStylesY[mr][mc];
      if ( priority(nStyle) > priority(oldStyle) )
      {
         m_borderStylesY[mr][mc] = nStyle;
         m_borderColorsY[mr][mc] = nColor;
      }
   }

   // ********************************************************************************************** clearDefaultX
   public void clearDefaultX(int mc, int mr )
   {
      // Turns a default line into style 0, which both draw methods paint nothing for because it
      // falls to their default case; explicit styles are left unchanged.
      if ( m_borderStylesX[mr][mc] == kDefaultLine )
         m_borderStylesX[mr][mc] = 0;
   }

   // ********************************************************************************************** clearDefaultY
   public void clearDefaultY(int mc, int mr )
   {
      if ( m_borderStylesY[mr][mc] == kDefaultLine )
         m_borderStylesY[mr][mc] = 0;
   }

   // ********************************************************************************************** paint
   public void paint(DC dc, Palette pal, int mcLwb, int mrLwb, int mcUpb, int mrUpb)
   {
      // intensity reads this palette, so it has to be set before any drawing below.
      m_palette = pal;

      // Border thickness follows the device: one half point in pixels is the unit by which wide
      // styles grow and lines overhang junctions.
      m_nBorderWidth = dc.getPixelsPerHalfPointX();
      m_nBorderHeight = dc.getPixelsPerHalfPointY();

      // Loop through the X parts
      for ( int mc = mcLwb ; mc <= mcUpb ; ++mc )
      {
         // Vertical runs start with the segment just above row mrLwb (prev), the horizontal edge
         // left of the top junction (cross) and the one right of it (styleY). Row 0 and column 0
         // have nothing before them, so they use Border.eNone with colour 0.
         short prevStyle = mrLwb > 0 ? m_borderStylesX[mrLwb-1][mc] : Border.eNone;
         byte prevColor = prevStyle != Border.eNone ? m_borderColorsX[mrLwb-1][mc] : 0;

         short crossStyle = mc > 0 ? m_borderStylesY[mrLwb][mc-1] : Border.eNone;
         byte crossColor = crossStyle != Border.eNone ? m_borderColorsY[mrLwb][mc-1] : 0;
         
         byte styleY = m_borderStylesY[mrLwb][mc];
         byte colorY = m_borderColorsY[mrLwb][mc];
         byte styleX = m_borderStylesX[mrLwb][mc];
         byte colorX = m_borderColorsX[mrLwb][mc];

         // Starting position
         int ymin = m_borderPosY[mrLwb] + 1;
         // The line fills the m_nBorderWidth pixels ending on the boundary; for example, posX 100
         // with width 2 gives xpos 99, covering pixels 99 and 100. The run starts one pixel below
         // the top row boundary.
         int xpos = m_borderPosX[mc] - m_nBorderWidth + 1;

         // Advance to the end of the group
         for ( int m = mrLwb + 1 ; ; ++m )
         {
            // Scans down until the vertical style or colour changes; crossing horizontal lines
            // never split a vertical run. The loop stops only at m == mrUpb, so mrUpb must be
            // greater than mrLwb and be a valid row index.
            byte style = m_borderStylesX[m][mc];
            byte color = m_borderColorsX[m][mc];
            if ( m == mrUpb || styleX != style || colorX !=  color )
            {
               // Junction data at the run's bottom boundary m, which drawVertical uses to decide
               // whether the run covers or stops short of that crossing.
               short nextCrossStyle = mc > 0 ? m_borderStylesY[m][mc-1] : Border.eNone;
               byte nextCrossColor = nextCrossStyle != Border.eNone ? m_borderColorsY[m][mc-1] : 0;

               byte nextStyleY = m_borderStylesY[m][mc];
               byte nextColorY = m_borderColorsY[m][mc];
               
               // The run covers rows mrLwb..m-1 and ends on the pixel of row boundary m.
               int ymax = m_borderPosY[m];

               if ( styleX != Border.eNone )
                  drawVertical(dc, xpos, ymin, ymax, 
                               styleX, colorX, 
                               prevStyle, prevColor, crossStyle, crossColor,  styleY, colorY,
                               style, color, nextCrossStyle, nextCrossColor,  nextStyleY, nextColorY );                  
               
               // Boundary mrUpb is only a junction: its own vertical segment is read as the next
               // segment but never drawn.
               if ( m == mrUpb )
                  break;

               // Start the loop again after saving our ending border info
               ymin = ymax + 1;
               // The run just drawn becomes the previous segment and its bottom junction becomes
               // the next run's top junction, so each neighbour is read once.
               prevStyle = styleX;
               prevColor = colorX;
               crossStyle = nextCrossStyle;
               crossColor = nextCrossColor;
               styleY = nextStyleY;
               colorY = nextColorY;
               styleX = style;
               colorX = color; 
            }
         }
      }
      
      // Loop through the Y parts
      for ( int m = mrLwb ; m <= mrUpb ; ++m )
      {
         // Horizontal runs mirror the vertical loop with columns in place of rows; the crossing
         // lines at each junction are the vertical edges above it (row m-1) and below it (row m).
         byte[] stylesX = m_borderStylesX[m];
         byte[] colorsX = m_borderColorsX[m];
         byte[] stylesY = m_borderStylesY[m];
         byte[] colorsY = m_borderColorsY[m];

         short prevStyle = mcLwb > 0 ? stylesY[mcLwb-1] : Border.eNone;
         byte prevColor = prevStyle != Border.eNone ? colorsY[mcLwb-1] : 0;

         short crossStyle = m > 0 ? m_borderStylesX[m-1][mcLwb] : Border.eNone;
         byte crossColor = crossStyle != Border.eNone ? m_borderColorsX[m-1][mcLwb] : 0;
         
         byte styleX = stylesX[mcLwb];
         byte colorX = colorsX[mcLwb];
         byte styleY = stylesY[mcLwb];
         byte colorY = colorsY[mcLwb];

         // Starting position
         int ypos = m_borderPosY[m] - m_nBorderHeight + 1;
         // ypos puts the line in the m_nBorderHeight pixels ending on the row boundary, and the
         // first run starts one pixel right of column boundary mcLwb.
         int xmin = m_borderPosX[mcLwb] + 1;
         
         // Advance to the end of the group
         for ( int n = mcLwb + 1 ; ; ++n )
         {
            // Every column n is a junction: the edge right of it and the vertical lines above and
            // below it decide whether the run continues.
            byte style = stylesY[n];
            byte color = colorsY[n];

            short nextCrossStyle = m > 0 ? m_borderStylesX[m-1][n] : Border.eNone;
            byte nextCrossColor = nextCrossStyle != Border.eNone ? m_borderColorsX[m-1][n] : 0;

            byte nextStyleX = stylesX[n];
            byte nextColorX = colorsX[n];

            // Unlike vertical runs, a horizontal run continues only through a junction whose
            // crossing lines above and below have exactly its style and colour. For example, a
            // thin line (1) meeting empty crossings (0) breaks at every column, so each cell gets
            // its own junction treatment.
            if ( n == mcUpb ||
                 styleY != style ||
                 colorY != color || 
                 styleY != nextCrossStyle ||
                 colorY != nextCrossColor ||
                 styleY != nextStyleX ||
                 colorY != nextColorX ||
                 isHollow(styleY) ) // hollow lines are always drawn cell by cell
            {
               // The run ends on the pixel of column boundary n, and the next run starts one pixel
               // after it.
               int xmax = m_borderPosX[n];
               if ( styleY != Border.eNone )
                  drawHorizontal(dc, ypos, xmin, xmax, 
                                 styleY, colorY, 
                                 prevStyle, prevColor, crossStyle, crossColor, 
                                 styleX, colorX,
                                 style, color, nextCrossStyle, nextCrossColor,
                                 nextStyleX, nextColorX );                  
               
               if ( n == mcUpb )
                  break;
               xmin = xmax + 1;
               prevStyle = styleY;
               prevColor = colorY;
               crossStyle = nextCrossStyle;
               crossColor = nextCrossColor;
               styleX = nextStyleX;
               colorX = nextColorX;
               styleY = style;
               colorY = color;
            }
         }
      }
   }

   // ********************************************************************************************** isHollow
   private final static boolean isHollow(int style)
   {
      // Style 6 is drawn as two parallel lines with a background-coloured centre, so its ends need
      // the separate corner logic in drawHorizontal.
      return style == 6;
   }
   
   // ********************************************************************************************** isWide
   private final static boolean isWide(int style)
   {
      return Border.isWide(style);
   }

   // ********************************************************************************************** hangsAfter
   private final static boolean hangsAfter(int style)
   {
      // Styles that cover one unit past the base line position on the higher-coordinate side: 5 is
      // drawn three units wide, and 6 as two lines one unit either side.
      return style == 5 || style == 6;
   }

   // ********************************************************************************************** hangsBefore
   private final static boolean hangsBefore(int style)
   {
      // Styles that cover one unit on the lower-coordinate side, meaning every style drawn wider
      // than one unit: the two-unit styles 2, 8, 10 and 12, plus 5 and 6.
      return style == 2 || style == 5 || style == 6 ||
         style == 8 || style == 10 || style == 12;
   }
   
   // ********************************************************************************************** initY
   public void initY( int mc, int mrLwb, int mrUpb, int nHeight, short nStyle, int nColor )
   {
      // Writes vertical edges (the X grids) at column boundary mc for rows mrLwb..mrUpb and stores
      // nHeight as that boundary's pixel x. It overwrites without the priority test of setX,
      // writes the position only when the range is non-empty, and the casts keep the low 8 bits.
      for ( ; mrLwb <= mrUpb ; ++mrLwb )
      {
         m_borderPosX[mc] = nHeight;
         m_borderStylesX[mrLwb][mc] = (byte) nStyle;
         m_borderColorsX[mrLwb][mc] = (byte) nColor;
      }
   }
   
   // ********************************************************************************************** initX
   public void initX( int mr, int mcLwb, int mcUpb, int nWidth, short nStyle, int nColor )
   {
      // Horizontal counterpart: writes the Y grids on row boundary mr for columns mcLwb..mcUpb,
      // stores nWidth as its pixel y, and overwrites without the priority test of setY.
      for ( ; mcLwb <= mcUpb ; ++mcLwb )
      {
         m_borderPosY[mr] = nWidth;
         m_borderStylesY[mr][mcLwb] = (byte) nStyle;
         m_borderColorsY[mr][mcLwb] = (byte) nColor;
      }
   } 
   
   // ********************************************************************************************** drawHorizontal
   private void drawHorizontal(DC dc, int ypos, int xlo, int xhi,
                               int style, int color, 
                               int prevStyle, int prevColor, int crossStyleLeft, int crossColorLeft,
                               int styleY, int colorY, int nextStyle, int nextColor,
                               int crossStyleRight, int crossColorRight, int nextStyleY, int nextColorY)
   {
      // drawSetup selects the fill; a colour equal to the background index leaves nothing to draw.
      if ( !drawSetup(dc, style, color, false) )
         return;

      // Here styleY/colorY and nextStyleY/nextColorY are the vertical lines below the left and
      // right junctions, while the crossStyle pairs are the vertical lines above them.
      int nDCcx = m_nBorderWidth;
      int nDCcy = m_nBorderHeight;
      
      // establish z-order values, later we will see who overwrites the border
      int itensityY = intensity(style, color); // current
      int intensityX = intensity(prevStyle, prevColor); // left
      int intensityZ = intensity(crossStyleLeft, crossColorLeft); // top
      int intensityW = intensity(styleY, colorY); // bottom
      
      int intensityT = intensity(nextStyle, nextColor); // right
      int intensityU = intensity(crossStyleRight, crossColorRight); // top
      int intensityS = intensity(nextStyleY, nextColorY); // bottom
      
      // A higher intensity means the line wins a junction; empty and default neighbours sit at the
      // bottom of that scale.
      int prio = priority(style);
      int prioX = priority(prevStyle);
      int prioT = priority(nextStyle);

      // Hollow lines are drawn as a top outline, a bottom outline and a filled middle, each with
      // its own start and end, so the outlines of neighbouring hollow lines can meet at corners.
      if (style == 6) { // hollow
         // left start positions of the top, middle and bottom parts
         int xlot = xlo;
         int xlom = xlo;
         int xlob = xlo;
         // right end positions of the top, middle and bottom parts
         int xhit = xhi;
         int xhim = xhi;
         int xhib = xhi;
         
         // With a hollow line to the left, each outline is adjusted on its own. Against a hollow
         // crossing, it starts one unit later only if the crossing is more intense. Otherwise it
         // reaches two units left when this line beats the left one, or starts one unit later. For
         // example, with nDCcx 2 and xlo 100, xlot becomes 96 or 102.
         if (prevStyle == 6) {
            if (crossStyleLeft == 6) {
               // hollow line on upper left corner
               if (intensityZ > itensityY) {
                  xlot += nDCcx;
               }
            }
            else {
               if (itensityY > intensityX) {
                  xlot -= nDCcx*2;
               }
               else {
                  xlot += nDCcx;
               }   
            }
            if (styleY == 6) {
               // hollow line on bottom left corner
               if (intensityW > itensityY) {
                  xlob += nDCcx;
               }
            }
            else {
               if (itensityY > intensityX) {
                  xlob -= nDCcx*2;
               }
               else {
                  xlob += nDCcx;
               }
            }
         }
         else if (isWide(crossStyleLeft) || isWide(styleY)) {
            // left is nonhollow, one of the crossing lines is wide
            boolean bUpprIsHollow = isHollow(crossStyleLeft);
            // With a non-hollow left neighbour and a wide crossing: if exactly one crossing is
            // hollow, the outline on the non-hollow side extends one unit left, and a second unit
            // when this line is more intense than the hollow crossing. If both crossings are
            // hollow, each outline starts a unit later when that crossing is more intense. If
            // neither is hollow, all three parts start one unit later.
            boolean bLowrIsHollow = isHollow(styleY);
            if (bUpprIsHollow | bLowrIsHollow) {
               if (!bUpprIsHollow) {
                  xlot -= nDCcx;
                  if (itensityY > intensityW) {
                     xlot -= nDCcx;
                  }
               }
               else if (!bLowrIsHollow) {
                  xlob -= nDCcx;
                  if (itensityY > intensityZ) {
                     xlob -= nDCcx;
                  }
               }
               else {
                  // upper and lower are both hollow
                  if (itensityY < intensityZ) {
                     xlot += nDCcx;
                  }
                  if (itensityY < intensityW) {
                     xlob += nDCcx;
                  }
               }           
            }
            else {
               xlot += nDCcx; 
               xlob += nDCcx; 
               xlom += nDCcx;
            }
         }

         // The right end mirrors the left, but ties (>=) go to this line where the left side used
         // a strict test.
         if (nextStyle == 6) {
            if (crossStyleRight == 6) {
               // hollow line on upper right corner
               xhit -= nDCcx;
               if (intensityU > itensityY) {
                  xhit -= nDCcx;
               }
            }
            else {
               if (itensityY >= intensityT) {
                  xhit += nDCcx;
               }
               else {
                  xhit -= nDCcx*2;
               }
            }
            if (nextStyleY == 6) {
               // hollow line on bottom right corner
               xhib -= nDCcx;
               if (intensityS > itensityY) {
                  xhib -= nDCcx;
               }
            }
            else {
               if (itensityY >= intensityT) {
                  xhib += nDCcx;
               }
               else {
                  xhib -= nDCcx*2;
               }
            }
         }
         else if (!isWide(crossStyleRight) && !isWide(nextStyleY)) {
            // right is non-hollow and the crossing lines are not wide
            if ((crossStyleRight|nextStyleY) != 0) {
               // Any crossing line, including a default one, makes all three parts stop one unit
               // short; with no crossing at all they keep xhi.
               xhit -= nDCcx; 
               xhib -= nDCcx; 
               xhim -= nDCcx;
            }
         }
         else
         {
            // right is non-hollow, one of the crossing lines is wide
            boolean bUpprIsHollow = isHollow(crossStyleRight);
            boolean bLowrIsHollow = isHollow(nextStyleY);
            // If exactly one crossing is hollow, the outline on the non-hollow side is pulled back
            // two units; when this line beats the hollow crossing, both outlines then move one
            // unit right. Two hollow crossings pull each outline back one unit, plus one more when
            // that crossing is more intense. No hollow crossing pulls all parts back two units.
            if (bUpprIsHollow | bLowrIsHollow) {
               if (!bUpprIsHollow) {            
                  xhib -= nDCcx*2;
                  if (itensityY > intensityS) {
                     xhit += nDCcx;
                     xhib += nDCcx;
                  }
               }
               else if (!bLowrIsHollow) {
                  xhit -= nDCcx*2;
                  if (itensityY > intensityU) {
                     xhit += nDCcx;
                     xhib += nDCcx;
                  }
               }
               else {
                  // upper and lower are both hollow
                  xhit -= nDCcx;
                  xhib -= nDCcx;
                  if (itensityY < intensityU) {
                     xhit -= nDCcx;
                  }
                  if (itensityY < intensityS) {
                     xhib -= nDCcx;
                  }
               }  
            }
            else {
               xhit -= nDCcx*2; 
               xhib -= nDCcx*2; 
               xhim -= nDCcx*2;
            }
         }
         //----------------------------
         // draw the two outer lines and fill the center
         //----------------------------
         dc.patCopy(xlot, ypos-nDCcy, xhit-xlot+1, nDCcy);
         // The outlines sit one unit above and below ypos, and the middle at ypos is filled with
         // colour index 1, the index drawSetup uses as background.
         dc.patCopy(xlob, ypos+nDCcy, xhib-xlob+1, nDCcy);
         dc.fillWithColor(xlom, ypos, xhim-xlom+1, nDCcy, 1);
         return ;
      } // end hollow line drawing

      // Non-hollow lines: xlod reaches back over the left junction's vertical line, by two units
      // if a crossing is wide there. xlou starts after that line, one unit later if a crossing
      // overhangs. The line takes xlod only when it wins the junction.
      int xlod = xlo - nDCcx;

      // If the crossing border is wide, then the horizontal border begins further to the left.
      if ( hangsBefore(crossStyleLeft) || hangsBefore(styleY))
         xlod -= nDCcx;

      int xlou = xlo;
      if ( hangsAfter(crossStyleLeft) || hangsAfter(styleY)) 
         xlou += nDCcx;

      int xhid = xhi - nDCcx;

      // If the crossing border is wide, then the horizontal border ends further to the left.
      if ( hangsBefore(crossStyleRight) || hangsBefore(nextStyleY))
         xhid -= nDCcx;

      int xhiu = xhi;
      if ( hangsAfter(crossStyleRight) || hangsAfter(nextStyleY)) 
         xhiu += nDCcx;

      // The line yields the left junction and starts at xlou in any of these cases: the left
      // neighbour has higher priority, or equal priority and higher intensity; both crossings are
      // hollow; or a non-hollow crossing is more intense. An equally intense thin crossing makes
      // none of these strictly true, so the line keeps xlod.
      int xStart = xlod;
      if ( prioX > prio || 
            (prioX == prio && intensityX > itensityY) ||
            (isHollow(crossStyleLeft) && isHollow(styleY)) ||
            (!isHollow(crossStyleLeft) && intensityZ > itensityY) ||
            (!isHollow(styleY) && intensityW > itensityY))
      {
         xStart = xlou;
      }

      // Same tests on the right side: losing gives xhid, which stops before the junction, and
      // winning gives xhiu, which covers it.
      int xEnd = xhiu;
      if ( prioT > prio || 
            (prioT == prio && intensityT > itensityY) ||
            (isHollow(crossStyleRight) && isHollow(nextStyleY)) ||
            (!isHollow(crossStyleRight) && intensityU > itensityY) ||
            (!isHollow(nextStyleY) && intensityS > itensityY))
      {
         xEnd = xhid;
      }

      // Inclusive width; for example, xStart 99 and xEnd 150 give 52 pixels.
      int xRight = xEnd - xStart + 1; 

      // Paint the border.
      switch ( style )
      {
      case -1: // the default line (thin)
      case 1:  // thin
      case 3:  // fine dash
      case 4:  // dash dot
      case 9:  // double thin
      case 11: // extra fine line
      case 13: // thick dash dot
         dc.patCopy(xStart, ypos, xRight, nDCcy);
         break;
      case 2:  // wide solid
      case 8:  // wide dotted   
      case 10: // double wide      
      case 12: // thick dot
         // Two-unit styles start one unit above ypos, matching hangsBefore.
         dc.patCopy(xStart, ypos-nDCcy, xRight, nDCcy*2);
         break;  
      case 5: // double wide/thin   
         // Style 5 covers from one unit above ypos to one unit below it, matching both hang tests.
         dc.patCopy(xStart, ypos-nDCcy, xRight, nDCcy*3);
         break;
      case 7: // hairline   
         // Hairlines are half a unit thick when the unit is over 2 pixels, otherwise 1 pixel; a
         // 5-pixel unit gives 2.
         dc.patCopy(xStart, ypos, xRight, nDCcy > 2 ? nDCcy/2 : 1);
         break;
      default:
         break;
      }
   }
   
   // ********************************************************************************************** priority
   private static final int priority(int style)
   {
      // Higher values will paint over lower values.
      int p = 0;
      // Priority decides which style owns a shared edge in setX/setY and which line covers a
      // junction when painting. Style 0 and unlisted styles get 0, and style 5 outranks hollow 6.
      switch ( style )
      {
      case -1: p = 1; break;
      // The basic single line styles.
      case 1:
      case 3:
      case 4:
      case 9:
      case 11:
      case 13:
         p = 3;
         break;
         // These are wide and two pixels thick.
      case 2: 
      case 8:
      case 10:
      case 12:
         p = 4;
         break;
      case 5:
         p = 6;
         break;
      case 6:   
         p = 5;
         break;
      case 7:
         p = 2;
         break;
      default: 
         break;
      }
      return p;
   }
   
   // ********************************************************************************************** intensity
   private final int intensity(int style, int colorIndex)
   {
      // Real styles get the negated palette relative intensity, so a lower relative intensity
      // ranks higher. The default style -1 gets Integer.MIN_VALUE / 2, and 0 or any other
      // non-positive style gets Integer.MIN_VALUE, which puts default above empty.
      if ( style < 1 )
      {
         if ( style < 0 )
            return Integer.MIN_VALUE / 2;
         else 
            return Integer.MIN_VALUE;
      }
      else
         return -m_palette.getRelativeIntensityFromIndex(colorIndex); 
   }
   
   // ********************************************************************************************** drawVertical
   private void drawVertical(DC dc, int nDCx, int nDCtop, int nDCbot, 
                             int style, int color, 
                             int prevStyle, int prevColor, 
                             int crossStyleTop, int crossColorTop,
                             int styleYTop, int colorYTop, 
                             int nextStyle, int nextColor,
                             int crossStyleBot, int crossColorBot, 
                             int styleYBot, int colorYBot)
   {
      // Set up the fill values.
      if ( !drawSetup(dc, style, color, true) )
         return;
      
      int nDCcx = m_nBorderWidth;
      int nDCcy = m_nBorderHeight;

      // Here prev and next are the vertical segments above and below the run. crossStyleTop/Bot
      // are the horizontal lines left of the top and bottom junctions, and styleYTop/Bot are the
      // ones right of them.
      int itensityW = intensity(style, color);
      int intensityX = intensity(prevStyle, prevColor);
      int intensityY = intensity(nextStyle, nextColor);
      
      int prio = priority(style);
      int prioX = priority(prevStyle);
      int prioY = priority(nextStyle);
      
      // yb and ye start at the run's own pixel rows, between the junction lines; the tests below
      // move them to cover or clear each junction.
      int yb = nDCtop;
      int ye = nDCbot;
      
      // A segment that wins over the previous one extends up over the crossing lines.
      if ( (itensityW > intensityX && prio >= prioX) || prio > prioX )
      {
         // Winning the top junction (ties lose) extends the run up one unit over the horizontal
         // line there, and one more unit when a crossing is wide. For example, with unit 2 and
         // nDCtop 101, a winning run next to a wide solid crossing starts at 97.
         yb -= nDCcy;
         if ( hangsBefore(crossStyleTop) || hangsBefore(styleYTop) ) 
            yb -= nDCcy;
      }
      else if ( hangsAfter(crossStyleTop) || hangsAfter(styleYTop) ) 
         yb += nDCcy;

      // A segment that loses to the next one stops above the crossing lines.
      if ( (itensityW > intensityY && prio >= prioY) || prio > prioY )
      {
         // A winning run already ends on the boundary pixel, inside the horizontal line, and only
         // extends further past an overhanging crossing; a losing run stops one unit short, or two
         // if a crossing is wide.
         if ( hangsAfter(crossStyleBot) || hangsAfter(styleYBot) ) 
            ye += nDCcy;
      }
      else
      {
         ye -= nDCcy;
         if ( hangsBefore(crossStyleBot) || hangsBefore(styleYBot) ) 
            ye -= nDCcy;
      }
      
      // Inclusive height of the run.
      int dce = ye - yb + 1;
      switch ( style )
      {
      case -1: // the default line (thin)
      case 1:  // thin    
      case 3:  // fine dash 
      case 4:  // dash dot 
      case 9:  // double thin  
      case 11: // extra fine line 
      case 13: // thick dash dot
         dc.patCopy(nDCx, yb, nDCcx, dce);
         break;   
      case 2:  // wide solid
      case 8:  // wide dotted   
      case 10: // double wide      
      case 12: // thick dot
         // Wide styles extend one unit left of nDCx, matching hangsBefore.
         dc.patCopy(nDCx-nDCcx, yb, nDCcx*2, dce);
         break;  
      case 5: // double wide/thin   
         dc.patCopy(nDCx-nDCcx, yb, nDCcx*3, dce);
         break;
      case 6: // hollow
         // Hollow: outlines one unit either side of nDCx, with the centre column filled in
         // background index 1.
         dc.patCopy(nDCx-nDCcx, yb, nDCcx, dce);
         dc.patCopy(nDCx+nDCcx, yb, nDCcx, dce);
         dc.fillWithColor(nDCx, yb, nDCcx, dce, 1);
         break;
      case 7: // hairline   
         dc.patCopy(nDCx, yb, nDCcx > 2 ? nDCcx/2 : 1, ye - yb);
         break;
      default:
         break;
      }
   }
   
   // ********************************************************************************************** drawSetup
   private boolean drawSetup(DC dc, int style, int color, boolean vertical)
   {      
      // By default use a solid fill.
      int pattern = 1;
      // The background is colour index 1; the fill pattern depends on the style and, for dashed
      // styles, on direction.
      int fgColor = color;
      int bkColor = 1;
      
      switch (style) 
      {
      case 3:  // fine dash
      case 8:  // wide dotted
         pattern = vertical ? 5 : 6;
         break;
      case 4:  // dash dot
         pattern = vertical ? 31 : 30;
         break;
      case 7:  // hairline
         // Hairlines use pattern 2 only when dc.getLogPixelsX() is at most 120, and keep the solid
         // fill above that.
         if (dc.getLogPixelsX() <= 120)
            pattern = 2;    
         break;
      case 13: // thick dash dot
         pattern = vertical ? 34 : 35;
         break;
      default:
         break;
      }
      
      dc.setFill(pattern, fgColor, bkColor);
      // A foreground equal to the background would be invisible, so the callers skip drawing; the
      // fill is still set on the DC before returning.
      return fgColor != bkColor;
   }
   
}
