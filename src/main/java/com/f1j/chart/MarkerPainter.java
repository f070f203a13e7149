/*
 * Turns a Marker into pixels in two steps: size computes the marker's device rectangle centered on
 * a point, and draw paints the shape into that rectangle through a DC. Automatic markers take
 * their style, colors and size from Helpers instead of their own fields. One Polygon is allocated
 * per painter and refilled by each triangle or diamond draw.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;

/**
 *  Helper class to draw markers
 */
public class MarkerPainter
{
    /**
     *  Construct
     */
    public MarkerPainter()
    {
        m_polygon = new Polygon();
    }

    /**
     *  Draw the marker
     */
    public void draw(DC dc, Marker marker, Rectangle rcDst, int nStyle)
    {                
        // For an auto marker all three values come from Helpers keyed by nStyle; otherwise the
        // marker's own fields are used unchanged.
        draw(dc, rcDst,
            marker.m_bAuto ? Helpers.getMarkerAutoStyle(nStyle) : marker.m_sStyle
            ,marker.m_bAuto ? Helpers.getMarkerAutoForeground(nStyle) : marker.m_iForeground
            ,marker.m_bAuto ? Helpers.getMarkerAutoBackground(nStyle) : marker.m_iBackground);
    }

    public void draw(DC dc, Rectangle rcDst, short sStyle, int iForeground, int iBackground)
    {
        // Style 0 means no marker; codes above 11 also fall through the switch and draw nothing.
        if (sStyle == 0)
            return;
        
        switch(sStyle)
        {
        case 1:
            selectColors(dc, iForeground, iBackground);
            dc.rectangle(rcDst);
            break;
        case 10: case 3:
            selectColors(dc, iForeground, iBackground);
            m_polygon.npoints = 3;
            m_polygon.xpoints[0] = rcDst.midX();
            m_polygon.xpoints[1] = rcDst.x;
            m_polygon.xpoints[2] = rcDst.right();
            // Style 3 puts the apex on the top edge with the base on the bottom; style 10 flips
            // it, apex at the bottom and base on top.
            m_polygon.ypoints[0] = (sStyle == 3) ? rcDst.y : rcDst.bottom();
            m_polygon.ypoints[1] = m_polygon.ypoints[2] = (sStyle == 3) ? rcDst.y + rcDst.height : rcDst.y;
            dc.polygon(m_polygon);
            break;
        case 2:
            selectColors(dc, iForeground, iBackground);
            m_polygon.npoints = 4;
            // Diamond vertices run top, left, bottom, right, all on the rectangle's midlines.
            m_polygon.xpoints[0] = m_polygon.xpoints[2] = rcDst.midX();
            m_polygon.xpoints[1] = rcDst.x;
            m_polygon.xpoints[3] = rcDst.right();
            m_polygon.ypoints[0] = rcDst.y;
            m_polygon.ypoints[1] = m_polygon.ypoints[3] = rcDst.midY();
            m_polygon.ypoints[2] = rcDst.bottom();
            dc.polygon(m_polygon);
            break;
        case 4: case 5: case 9:
        {
            // fill the background, then draw the strokes inset from the edges
            selectColors(dc, iForeground, iBackground);
            // The background is filled without an outline, then the pen is selected again for the
            // strokes.
            dc.setNullPen();
            dc.rectangle(rcDst);
            selectColors(dc, iForeground, iBackground);
            // Insets converted from draw units: iWidth (1 unit) from the left and top, iHeight (2
            // units) from the right and bottom.
            int iWidth = dc.draw2DeviceX(1);
            int iHeight = dc.draw2DeviceY(2);
            // Styles 4 (X) and 5 (star) get both diagonals; 5 and 9 (plus) get the vertical; only
            // 9 gets the horizontal.
            if (sStyle != 9) // not ePlus
            {
                dc.drawLine(rcDst.x+iWidth, rcDst.y+iWidth, rcDst.right()-iHeight, rcDst.bottom()-iHeight);
                dc.drawLine(rcDst.x+iWidth, rcDst.bottom()-iHeight, rcDst.right()-iHeight, rcDst.y+iWidth);
            }
            if (sStyle != 4) // not eX
            {
                dc.drawLine(rcDst.midX(), rcDst.y+iWidth, rcDst.midX(), rcDst.bottom()-iHeight);
                if (sStyle != 5) // not eStar
                    dc.drawLine(rcDst.x+iWidth, rcDst.midY(), rcDst.right()-iHeight, rcDst.midY());
            }
            break;
        }
        case 6: case 7: case 11:
            // Candlestick and error-bar shapes are filled only, with no pen: 6 covers the right
            // half, 11 a left part of the same width, 7 the whole rectangle.
            selectColors(dc, -1, iBackground);
            if (sStyle == 6) // DowJones
                dc.rectangle(rcDst.midX(), rcDst.y, rcDst.right()-rcDst.midX(), rcDst.height);
            else if( sStyle == 11 ) // DowJones
                dc.rectangle(rcDst.x, rcDst.y, rcDst.right()-rcDst.midX(), rcDst.height);
            else // StdDeviation
                dc.rectangle(rcDst);
            break;
        case 8:
            selectColors(dc, iForeground, iBackground);
            dc.oval(rcDst.x, rcDst.y, rcDst.width, rcDst.height);
            break;
        }
    }
    
    /**
     *  Compute a marker's pixel bounds, centered at a given point in the draw bounds.
     */
    public static void size(DC dc, Marker marker, Rectangle rcDst, int nSeries, int cx, int cy, int twMax)
    {
        size(dc, rcDst, marker.m_bAuto ? Helpers.getMarkerAutoStyle(nSeries) : marker.m_sStyle
                    ,marker.m_bAuto ? Helpers.getMarkerAutoSize() : marker.m_iSize
                    ,cx, cy ,twMax);
    }

    /**
     *  Compute the pixel bounds of a marker of the given style and size, centered at a given point.
     */
    public static void size(DC dc, Rectangle rcDst, short sStyle, int iSize, int cx, int cy, int twMax)
    {
        if (sStyle == 0)
        {
            sizeEmpty(rcDst, cx, cy);
            return;
        }
        int twSize = dc.twips2DrawX(iSize);
        // twMax is a device-unit cap, -1 meaning none; it is converted to draw units before
        // clamping.
        if (twMax != -1)
            twSize = Math.min(dc.device2DrawX(twMax), twSize);
        switch(sStyle)
        {
        // Diamonds and triangles are rounded down to an even size, other shapes up to odd: a size
        // of 7 gives 6 or stays 7, a size of 8 stays 8 or gives 9.
        case 2: case 3: case 10:
        {
            // diamonds and triangles get an even size
            int oddHeightTw = twSize & ~1;
            twSize = oddHeightTw;
            break;
        }
        default:
            // all other markers get an odd size
            int oddWidthTw = twSize | 1;
            twSize = oddWidthTw;
            break;
        }

        int pxSize = dc.draw2DeviceX(twSize);

        // adjust the height of these special symbols
        int pxHeight;
        switch(sStyle)
        {
        case 6: case 11: // Dow-Jones
            // Flat symbols are 10% of the width, forced odd, at least 3 draw units: width 101
            // gives 10|1 = 11, width 21 gives 3.
            pxHeight = dc.draw2DeviceX(Math.max((((twSize * 10) / 100) | 1), 3)); 
            break;
        case 7: // Std Deviation
            pxHeight = dc.draw2DeviceX(Math.max((((twSize * 10) / 100) | 1), 3));
            break;
        default:
            pxHeight = pxSize;
            break;
        }
        // correct the x,y position for this marker
        cx = dc.getLeftFromCenter(cx,pxSize,false);
        cy = dc.getTopFromCenter(cy,pxHeight,false);
        
        rcDst.setBounds(cx, cy, pxSize, pxHeight);
    }

    /**
     *  Return an empty (zero-sized) area for the given point, emulating a sized marker
     */
    public static void sizeEmpty(Rectangle rcDst, int cx, int cy)
    {
        rcDst.setBounds(cx, cy, 0, 0);
    }
    
    /**
     *  Arrange fill and pen, internal
     */
    private void selectColors(DC dc, int iForeColor, int iBackColor)
    {
        // -1 for either color selects a null fill or null pen; any other value is passed to
        // setFill or setPen.
        if (iBackColor == -1)
            dc.setNullFill();
        else
            dc.setFill(iBackColor);
        if (iForeColor == -1)
            dc.setNullPen();
        else
            dc.setPen(15, iForeColor);
    }

    private Polygon m_polygon;
}
