/*
 * Plays back a Windows metafile held in a byte array onto a DC by reading little-endian records
 * one at a time and turning each into pen, brush, font, text, shape or bitmap calls. The draw
 * method resets the read cursor, skips a placeable header, rejects enhanced metafiles, checks the
 * standard header, then loops over records until an end record. A shared cursor (m_bData with
 * m_iPosData) is advanced by getVal and by every get* helper built on it, so the order of reads
 * inside a record handler must match the record's byte layout. The current mapping, pen, brush,
 * font, colours and alignment live in m_SavedDC, snapshots of it go on a local stack for save and
 * restore, and created objects go into a local table addressed by index. Logical coordinates are
 * mapped to the device through the window origin and a scale factor, and decoded bitmaps are
 * cached across draws.
 */
package com.f1j.swing.common;

import com.f1j.image.DibDecoder;
import com.f1j.image.GenericBitmap;
import com.f1j.paint.Brush;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Pen;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.CharBuffer;
import com.f1j.util.Obj;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * All parsing state lives in instance fields, so each draw call reads and rewrites the same
 * cursor, drawing state and image cache.
 */
public class MetaFile extends Obj
{
    /**
     * Raw metafile bytes; once set to null by destroy, draw returns false at once.
     */
    private transient byte[] m_bData;
    /**
     * Read cursor into m_bData; every getVal call advances it and draw sets it back to 0 at the
     * start.
     */
    private transient int m_iPosData;
    /**
     * Decoded bitmaps in the order bitmap records occur; the array outlives a single draw so a
     * later draw reuses them instead of decoding again.
     */
    private transient java.awt.Image[] m_imgs = null;
    /**
     * Index of the next cached image for the current draw; reset to 0 at the start of draw so the
     * nth bitmap record again maps to the nth cached image.
     */
    private transient int m_iImgPos = 0;
    /**
     * Device position passed to draw, where the logical window origin lands after mapping.
     */
    private transient int m_iOriginX, m_iOriginY;
    /**
     * Current drawing state; replaced with fresh defaults at the start of each draw and swapped
     * for a stored snapshot on a restore record.
     */
    private transient SavedDC m_SavedDC;
    /**
     * Byte width of one coordinate; draw always sets it to 2, which makes getCoord sign-extend.
     */
    private transient int m_iCoordSize;
    /**
     * Created on the first bitmap record and kept for later ones.
     */
    private transient DibDecoder m_dd;

    /**
     * Constant false, so every trace print in draw is skipped.
     */
    private static final boolean doTrace()
    {
        return false;
    }

    /**
     * Keeps the given array reference itself, so the caller's later changes to that array show up
     * in later draws.
     */
    public MetaFile(byte[] bData)
    {
        m_bData = bData;
    }

    /**
     * Drops every reference held; after this, draw returns false because m_bData is null.
     */
    public void destroy()
    {
        m_bData = null;
        m_imgs = null;
        m_SavedDC = null;
        m_dd = null;
    }

    /**
     * Snapshot of the drawing state; as an inner class each instance needs an enclosing MetaFile.
     */
    public class SavedDC
    {
        /**
         * Copies every field; pen, brush and font references are shared with the source, while the
         * clip gets a new Rectangle object built from the source's.
         */
        public void copy(SavedDC DC)
        {
            m_iMapMode = DC.m_iMapMode;
            m_fLogScaleX = DC.m_fLogScaleX;
            m_fLogScaleY = DC.m_fLogScaleY;
            m_iLogOriginX = DC.m_iLogOriginX;
            m_iLogOriginY = DC.m_iLogOriginY;
            m_pen = DC.m_pen;
            m_brush = DC.m_brush;
            m_font = DC.m_font;
            m_iPolyFillMode = DC.m_iPolyFillMode;
            m_iROP2 = DC.m_iROP2;
            m_rctClip = new Rectangle(DC.m_rctClip);
            m_iAlign = DC.m_iAlign;
            m_iCharExtra = DC.m_iCharExtra;
            m_iFGColor = DC.m_iFGColor;
            m_iBGColor = DC.m_iBGColor;
            m_iBGMode = DC.m_iBGMode;
        }

        /**
         * Default state used at the start of every draw: scale 1, window origin 0, no pen, brush
         * or font selected, copy-pen mix mode and opaque background.
         */
        public SavedDC()
        {
            m_iMapMode = 1;
            m_fLogScaleX = 1;
            m_fLogScaleY = 1;
            m_iLogOriginX = 0;
            m_iLogOriginY = 0;
            m_pen = null;
            m_brush = null;
            m_font = null;
            m_iPolyFillMode = 1;
            m_iROP2 = R2_COPYPEN;
            m_rctClip = new Rectangle();
            m_rctClip.x = -1073741824;
            m_rctClip.y = -1073741824;
            m_rctClip.width = 1073741823;
            m_rctClip.height = 1073741823;
            // All three flags are 0, so alignment starts at 0, which TEXTOUT treats as top-left
            // with no adjustment.
            m_iAlign = TA_NOUPDATECP + TA_LEFT + TA_TOP;
            m_iCharExtra = 0;
            m_iFGColor = 8;
            m_iBGColor = 9;
            m_iBGMode = OPAQUE;
        }

        /**
         * Used by the save record to push a snapshot of the current state.
         */
        public SavedDC(SavedDC DC)
        {
            copy(DC);
        }

        public int m_iMapMode;
        public float m_fLogScaleX;
        public float m_fLogScaleY;
        public int m_iLogOriginX;
        public int m_iLogOriginY;
        public Pen m_pen;
        public Brush m_brush;
        public Font m_font;
        public int m_iPolyFillMode;
        public int m_iROP2;
        public Rectangle m_rctClip;
        public int m_iAlign;
        public int m_iCharExtra;
        public int m_iFGColor;
        public int m_iBGColor;
        public int m_iBGMode;
    }
    /**
     * Record type codes compared against the type word of each record in draw; codes with no case
     * fall to the default branch and are skipped by their stated size.
     */
    private static final int META_SETBKCOLOR = 0x0201;
    private static final int META_SETBKMODE = 0x0102;
    private static final int META_SETMAPMODE = 0x0103;
    private static final int META_SETROP2 = 0x0104;

    private static final int META_SETRELABS = 0x0105;
    private static final int META_SETPOLYFILLMODE = 0x0106;
    private static final int META_SETSTRETCHBLTMODE = 0x0107;
    private static final int META_SETTEXTCHAREXTRA = 0x0108;
    private static final int META_SETTEXTCOLOR = 0x0209;
    private static final int META_SETTEXTJUSTIFICATION = 0x020A;
    private static final int META_SETWINDOWORG = 0x020B;
    private static final int META_SETWINDOWEXT = 0x020C;
    private static final int META_SETVIEWPORTORG = 0x020D;
    private static final int META_SETVIEWPORTEXT = 0x020E;
    private static final int META_OFFSETWINDOWORG = 0x020F;
    private static final int META_SCALEWINDOWEXT = 0x0410;
    private static final int META_OFFSETVIEWPORTORG = 0x0211;
    private static final int META_SCALEVIEWPORTEXT = 0x0412;
    private static final int META_LINETO = 0x0213;
    private static final int META_MOVETO = 0x0214;
    private static final int META_EXCLUDECLIPRECT = 0x0415;
    private static final int META_INTERSECTCLIPRECT = 0x0416;
    private static final int META_ARC = 0x0817;
    private static final int META_ELLIPSE = 0x0418;
    private static final int META_FLOODFILL = 0x0419;
    private static final int META_PIE = 0x081A;
    private static final int META_RECTANGLE = 0x041B;
    private static final int META_ROUNDRECT = 0x061C;
    private static final int META_PATBLT = 0x061D;
    private static final int META_SAVEDC = 0x001E;
    private static final int META_SETPIXEL = 0x041F;
    private static final int META_OFFSETCLIPRGN = 0x0220;
    private static final int META_TEXTOUT = 0x0521;
    private static final int META_BITBLT = 0x0922;
    private static final int META_STRETCHBLT = 0x0B23;
    private static final int META_POLYGON = 0x0324;
    private static final int META_POLYLINE = 0x0325;
    private static final int META_ESCAPE = 0x0626;
    private static final int META_RESTOREDC = 0x0127;
    private static final int META_FILLREGION = 0x0228;
    private static final int META_FRAMEREGION = 0x0429;
    private static final int META_INVERTREGION = 0x012A;
    private static final int META_PAINTREGION = 0x012B;
    private static final int META_SELECTCLIPREGION = 0x012C;
    private static final int META_SELECTOBJECT = 0x012D;
    private static final int META_SETTEXTALIGN = 0x012E;
    private static final int META_CHORD = 0x0830;
    private static final int META_SETMAPPERFLAGS = 0x0231;
    private static final int META_EXTTEXTOUT = 0x0A32;
    private static final int META_SETDIBTODEV = 0x0D33;
    private static final int META_SELECTPALETTE = 0x0234;
    private static final int META_REALIZEPALETTE = 0x0035;
    private static final int META_ANIMATEPALETTE = 0x0436;
    private static final int META_SETPALENTRIES = 0x0037;
    private static final int META_POLYPOLYGON = 0x0538;
    private static final int META_RESIZEPALETTE = 0x0139;

    private static final int META_DIBBITBLT = 0x0940;
    private static final int META_DIBSTRETCHBLT = 0x0B41;
    private static final int META_DIBCREATEPATTERNBRUSH = 0x0142;
    private static final int META_STRETCHDIB = 0x0F43;
    private static final int META_EXTFLOODFILL = 0x0548;

    private static final int META_DELETEOBJECT = 0x01F0;
    private static final int META_CREATEPALETTE = 0x00F7;
    private static final int META_CREATEPATTERNBRUSH = 0x01F9;
    private static final int META_CREATEPENINDIRECT = 0x02FA;
    private static final int META_CREATEFONTINDIRECT = 0x02FB;
    private static final int META_CREATEBRUSHINDIRECT = 0x02FC;
    private static final int META_CREATEREGION = 0x06FF;

    /**
     * Mix mode values; the value from a SETROP2 record is stored in the state as-is, and
     * R2_COPYPEN is the default.
     */
    private static final int R2_BLACK = 1;

    private static final int R2_NOTMERGEPEN = 2;

    private static final int R2_MASKNOTPEN = 3;

    private static final int R2_NOTCOPYPEN = 4;

    private static final int R2_MASKPENNOT = 5;

    private static final int R2_NOT = 6;

    private static final int R2_XORPEN = 7;

    private static final int R2_NOTMASKPEN = 8;

    private static final int R2_MASKPEN = 9;

    private static final int R2_NOTXORPEN = 10;

    private static final int R2_NOP = 11;

    private static final int R2_MERGENOTPEN = 12;

    private static final int R2_COPYPEN = 13;

    private static final int R2_MERGEPENNOT = 14;

    private static final int R2_MERGEPEN = 15;

    private static final int R2_WHITE = 16;

    private static final int SRCCOPY = 0xCC0020;

    private static final int SRCPAINT = 0xEE0086;

    private static final int SRCAND = 0x8800C6;

    private static final int SRCINVERT = 0x660046;

    private static final int SRCERASE = 0x440328;

    private static final int NOTSRCCOPY = 0x330008;

    private static final int NOTSRCERASE = 0x1100A6;

    private static final int MERGECOPY = 0xC000CA;

    private static final int MERGEPAINT = 0xBB0226;

    private static final int PATCOPY = 0xF00021;

    private static final int PATPAINT = 0xFB0A09;

    private static final int PATINVERT = 0x5A0049;

    private static final int DSTINVERT = 0x550009;

    private static final int BLACKNESS = 0x000042;

    private static final int WHITENESS = 0xFF0062;

    /**
     * Pen style values read from a pen creation record; styles without their own case are drawn as
     * solid.
     */
    private static final int PS_SOLID = 0;
    private static final int PS_DASH = 1;
    private static final int PS_DOT = 2;
    private static final int PS_DASHDOT = 3;
    private static final int PS_DASHDOTDOT = 4;
    private static final int PS_NULL = 5;
    private static final int PS_INSIDEFRAME = 6;
    private static final int PS_USERSTYLE = 7;
    private static final int PS_ALTERNATE = 8;
    private static final int PS_STYLE_MASK = 0x0000000F;

    /**
     * Alignment bits tested against the stored alignment in TEXTOUT. TA_CENTER (6) contains the
     * TA_RIGHT bit (2) and TA_BASELINE (24) contains the TA_BOTTOM bit (8), so the center and
     * baseline tests must run first or they would be misread as right or bottom.
     */
    private static final int TA_NOUPDATECP = 0;
    private static final int TA_UPDATECP = 1;
    private static final int TA_LEFT = 0;
    private static final int TA_RIGHT = 2;
    private static final int TA_CENTER = 6;
    private static final int TA_TOP = 0;
    private static final int TA_BOTTOM = 8;
    private static final int TA_BASELINE = 24;

    /**
     * Background mode values; OPAQUE is the default and SETBKMODE overwrites it with the record's
     * value.
     */
    private static final int TRANSPARENT = 1;
    private static final int OPAQUE = 2;

    /**
     * Assembles iBytes bytes little-endian, byte i shifted left by 8*i; bytes 0x34 0x12 give
     * 0x1234. The 0xFF mask stops Java's signed bytes from sign-extending, and a four-byte read
     * with a high byte of 0x80 or more comes out negative. Reading past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    private int getVal(int iBytes)
    {
        int ret = 0;
        for (int i = 0; i < iBytes; i++)
        {
            ret |= (m_bData[m_iPosData++] & 0x00FF) << (8 * i);
        }
        return ret;
    }

    /**
     * Moves the cursor without reading or bounds checking; a cursor past the end is caught by the
     * range check at the top of the next record in draw.
     */
    private void skip(int iBytes)
    {
        m_iPosData += iBytes;
    }

    /**
     * Scales a length by the X factor and rounds by adding 0.5 then truncating; 101 at scale 0.5
     * gives 50.5+0.5, so 51. Truncation runs toward zero, so -3 at scale 0.5 gives -1.0, so -1.
     */
    private int getScaledWidth(int iVal)
    {
        return (int) ((iVal * m_SavedDC.m_fLogScaleX) + 0.5);
    }

    private int getScaledHeight(int iVal)
    {
        return (int) ((iVal * m_SavedDC.m_fLogScaleY) + 0.5);
    }

    /**
     * Scales as above, then converts the device length to twips through the DC.
     */
    private int getScaledWidth(DC dc, int iVal)
    {
        return dc.device2TwipsX(getScaledWidth(iVal));
    }

    private int getScaledHeight(DC dc, int iVal)
    {
        return dc.device2TwipsY(getScaledHeight(iVal));
    }

    /**
     * Reads the next coordinate from the cursor and scales it as a width; the height, DC and
     * position variants below follow the same read-then-scale pattern.
     */
    private int getScaledWidth()
    {
        return getScaledWidth(getCoord());
    }

    private int getScaledHeight()
    {
        return getScaledHeight(getCoord());
    }

    private int getScaledWidth(DC dc)
    {
        return getScaledWidth(dc, getCoord());
    }

    private int getScaledHeight(DC dc)
    {
        return getScaledHeight(dc, getScaledHeight());
    }

    /**
     * Maps a logical x to the device: subtract the window origin, scale, then add the draw origin.
     * With origin 100, window origin 10, scale 2 and value 15: 100 + 5*2 + 0.5 = 110.5, so 110.
     */
    private int getScaledX(int iVal)
    {
        return (int) (m_iOriginX + (iVal - m_SavedDC.m_iLogOriginX) * m_SavedDC.m_fLogScaleX + 0.5);
    }

    /**
     * Same mapping on the Y axis using the Y origin and Y scale.
     */
    private int getScaledY(int iVal)
    {
        return (int) (m_iOriginY + (iVal - m_SavedDC.m_iLogOriginY) * m_SavedDC.m_fLogScaleY + 0.5);
    }

    /**
     * With two-byte coordinates the cast sign-extends, so bytes 0xFF 0xFF read as -1 rather than
     * 65535.
     */
    private int getCoord()
    {
        if (m_iCoordSize == 2)
            return (short) getVal(m_iCoordSize);
        else
            return getVal(m_iCoordSize);
    }

    private int getScaledX()
    {
        return getScaledX(getCoord());
    }

    private int getScaledY()
    {
        return getScaledY(getCoord());
    }

    /**
     * Reads height, width, y and x in that order, then turns a negative extent into a positive one
     * by moving the origin: y 10 with height -4 becomes y 6 with height 4.
     */
    private void getRectangle(Rectangle r)
    {
        r.height = getCoord();
        r.width = getCoord();
        r.y = getCoord();
        r.x = getCoord();

        if (r.height < 0)
        {
            r.y += r.height;
            r.height = -r.height;
        }

        if (r.width < 0)
        {
            r.x += r.width;
            r.width = -r.width;
        }
    }

    /**
     * Same layout as getRectangle, but x and y go through the origin mapping while width and
     * height are only scaled as lengths.
     */
    private void getScaledRectangle(Rectangle r)
    {
        r.height = getScaledHeight();
        r.width = getScaledWidth();
        r.y = getScaledY();
        r.x = getScaledX();

        if (r.height < 0)
        {
            r.y += r.height;
            r.height = -r.height;
        }

        if (r.width < 0)
        {
            r.x += r.width;
            r.width = -r.width;
        }
    }

    private Rectangle getRectangle()
    {
        Rectangle r = new Rectangle();
        getRectangle(r);
        return r;
    }

    private Rectangle getScaledRectangle()
    {
        Rectangle r = new Rectangle();
        getScaledRectangle(r);
        return r;
    }

    /**
     * Reads two corners as y1, x1, y2, x2 and normalizes to the smaller corner plus absolute size;
     * x1 10 and x2 4 give x 4 and width 6.
     */
    private void getRect(Rectangle r)
    {
        int y1 = getCoord();
        int x1 = getCoord();
        int y2 = getCoord();
        int x2 = getCoord();

        r.x = Math.min(x2, x1);
        r.y = Math.min(y2, y1);
        r.width = Math.abs(x1 - x2);
        r.height = Math.abs(y1 - y2);
    }

    /**
     * Both corners are mapped to device space before the size is taken, so the result is already
     * in device units and normalized even if the scale is negative.
     */
    private void getScaledRect(Rectangle r)
    {
        int y1 = getScaledY();
        int x1 = getScaledX();
        int y2 = getScaledY();
        int x2 = getScaledX();

        r.x = Math.min(x2, x1);
        r.y = Math.min(y2, y1);
        r.width = Math.abs(x1 - x2);
        r.height = Math.abs(y1 - y2);
    }

    private Rectangle getRect()
    {
        Rectangle r = new Rectangle();
        getRect(r);
        return r;
    }

    private Rectangle getScaledRect()
    {
        Rectangle r = new Rectangle();
        getScaledRect(r);
        return r;
    }

    /**
     * Point coordinates are read x first, unlike the rectangle helpers, which read y first.
     */
    private void getPoint(Point p)
    {
        p.x = getCoord();
        p.y = getCoord();
    }

    private void getScaledPoint(Point p)
    {
        p.x = getScaledX();
        p.y = getScaledY();
    }

    private Point getPoint()
    {
        Point p = new Point();
        getPoint(p);
        return p;
    }

    private Point getScaledPoint()
    {
        Point p = new Point();
        getScaledPoint(p);
        return p;
    }

    /**
     * Reads a four-byte colour with red in the low byte and swaps the red and blue bytes before
     * asking the view's palette for the nearest index; a stored value of 0x000000FF becomes
     * 0xFF0000.
     */
    private int getColor(DC dc)
    {
        int iRGB = getVal(4);
        return dc.getAdapter().getView().getPalette().
                getNearestPaletteIndex(((iRGB & 0x000000ff) << 16) | (iRGB & 0x0000ff00) | ((iRGB & 0x00ff0000) >> 16), 8);
    }

    /**
     * Peeks at the header: for a type word from 0 to 2 it reads the remaining fields and checks
     * them. On success the cursor is left just past the 18-byte header; on failure it is put back
     * so the caller can retry from another offset.
     */
    private boolean isStandardHeader()
    {
        boolean bTest = false;
        int iPos = m_iPosData;
        int iType = getVal(2);
        if (iType >= 0 && iType <= 2)
        {
            int iSize = getVal(2);
            int iVersion = getVal(2);
            int iFileSize = getVal(4);
            int iNumOfObjects = getVal(2);
            int iMaxRecord = getVal(4);
            int iNumOfParam = getVal(2);
            // The header must be 9 words long, of version 0x0300 or 0x0100, with sane sizes
            bTest = iSize == 9 && (iVersion == 768 || iVersion == 256) && iFileSize > 0 && iNumOfObjects >= 0 && iMaxRecord > 0 && iNumOfParam == 0;
        }
        if (!bTest)
            m_iPosData = iPos;

        return bTest;
    }

    /**
     * Decodes the bitmap that starts at the cursor without moving it; getMetaImage skips past the
     * bitmap bytes afterwards.
     */
    private java.awt.Image getImage()
    {
        if (m_dd == null)
            m_dd = new DibDecoder();
        GenericBitmap gb = m_dd.decode(m_bData, m_iPosData);
        return Toolkit.getDefaultToolkit().createImage(new ImageSource(gb));
    }

    /**
     * Returns the image for the current bitmap record by position in the cache, decoding only when
     * the cache has no entry at that position yet and growing the array by one slot. In every path
     * the cursor skips iRead bytes, so it ends just past the bitmap data.
     */
    private java.awt.Image getMetaImage(int iRead)
    {
        if (m_imgs == null)
        {
            m_imgs = new java.awt.Image[1];
            m_imgs[0] = getImage();
            m_iImgPos++;
            skip(iRead);
            return m_imgs[0];
        }

        if (m_iImgPos >= m_imgs.length)
        {
            java.awt.Image[] temp = new java.awt.Image[m_imgs.length + 1];
            System.arraycopy(m_imgs, 0, temp, 0, m_imgs.length);
            temp[m_imgs.length] = getImage();
            m_imgs = temp;
        }
        skip(iRead);
        return m_imgs[m_iImgPos++];
    }

    /**
     * Reads iNumOfPoints mapped x,y pairs; a count of 0 gives an empty array and a negative count
     * throws NegativeArraySizeException.
     */
    private Point[] getScaledPoints(int iNumOfPoints)
    {
        Point p[] = new Point[iNumOfPoints];

        for (int i = 0; i < iNumOfPoints; i++)
        {
            p[i] = getScaledPoint();
        }
        return p;
    }

    /**
     * Fills the lowest free slot first, which keeps indices in step with the metafile's object
     * table. For example, with [pen, null, brush] a new font goes to index 1. The vector may be
     * newly created, so callers must keep the returned reference.
     */
    public Vector addObject(Vector objects, Object o)
    {
        // A null entry marks a free slot, so objects that are not kept get a placeholder
        if (o == null)
            o = new Integer(-1);
        if (objects == null)
            objects = new Vector();
        for (int i = 0; i < objects.size(); i++)
        {
            if (objects.elementAt(i) == null)
            {
                objects.setElementAt(o, i);
                return objects;
            }
        }
        objects.addElement(o);
        return objects;
    }

    /**
     * Reads bytes up to a zero byte, turning each byte directly into a char with a value from 0 to
     * 255; the zero terminator is consumed and not added to the string.
     */
    public String getString()
    {
        StringBuffer s = new StringBuffer();
        int c = getVal(1);
        while (c != 0)
        {
            s.append((char) c);
            c = getVal(1);
        }
        return s.toString();
    }

    /**
     * Reads iLen one-byte characters, then skips one padding byte when iLen is odd to keep the
     * cursor word-aligned; a length of 5 consumes 6 bytes.
     */
    public String getString(int iLen)
    {
        StringBuffer s = new StringBuffer();
        boolean bSkipByte = (iLen % 2) != 0;
        while (iLen-- > 0)
        {
            // read a character and
            // append it to the buffer
            s.append((char) getVal(1));
        }
        if (bSkipByte)
            skip(1);
        return s.toString();
    }

    // Return the angle relative to the center point.
    // Returned angles are 0 - 360
    private int getAngle(Rectangle r, int x, int y)
    {
        // Offsets the point from the rectangle's centre with y flipped so that up is positive; for
        // a 100x100 rectangle at 0,0 the point (100,50) gives angle 0 and (50,0) takes the
        // vertical branch with 90.
        double xP = x - (r.x + r.width / 2.0);
        double yP = (r.y + r.height / 2.0) - y;

        // Special case for vertical line
        if (xP == 0)
        {
            //return 90 or 270 depending on Y position
            return yP >= 0 ? 90 : 270;
        }

        // Rounds the unsigned angle to whole degrees and then places it by quadrant; offsets
        // (-10,-10) give 45, which the last branch turns into 225.
        int iR = (int) (Math.abs(Math.atan(yP / xP) * 180 / (Math.PI)) + 0.5);

        if (xP >= 0)
            return yP >= 0 ? iR : 360 - iR;
        else
            return yP >= 0 ? 180 - iR : 180 + iR;
    }

    /**
     * Returns false for null data, an enhanced metafile, an unrecognized header, a cursor out of
     * range or a bad record size, and true once the end record is reached. Anything drawn before
     * an early false stays on the DC. iLogExtX and iLogExtY are the target extents that set the
     * scale when a window extent record arrives.
     */
    public boolean draw(DC dc, int xStart, int yStart, int iLogExtX, int iLogExtY)
    {
        if (m_bData == null)
            return false;

        int iNum, iRecord, iSizeRecord;
        Rectangle rctTmp;

        // Per-call state is reset here, so each draw parses from the first byte with two-byte
        // coordinates and the first cached image.
        m_iPosData = 0;

        m_iCoordSize = 2;
        m_iImgPos = 0;

        // The first doubleword is compared with the placeable-file signature before any header
        // parsing.
        int dwORMeta = getVal(4);
        //  check if we have a Placeable MetaFile
        if (dwORMeta == -1698247209)
        {
            // Placeable Header - skip the rest of it
            skip(18);
            // After the placeable header this reads the doubleword that follows, so the
            // enhanced-metafile test below sees the real start of the file.
            dwORMeta = getVal(4);
        }

        if (dwORMeta == 1)
        {
            // We have an enhanced metafile - not supported
            if (doTrace())
                System.out.println("Got an enhanced meta file - We don't support these now");
            return false;
        } else
            m_iPosData -= 4;

        if (!isStandardHeader())
        {
            // It is possible that we have a standard meta file with a prepended extra header
            // of a fixed length, so skip it and look again
            int iFirstVal = getVal(2);
            if (iFirstVal >= 1 && iFirstVal <= 8)
            {
                skip(6);
                if (!isStandardHeader())
                    return false;
            }
        }

        // A fresh state for each draw keeps mapping, pen and colours from a previous draw from
        // leaking in; the object table and save stack are local for the same reason.
        m_iOriginX = xStart;
        m_iOriginY = yStart;
        m_SavedDC = new SavedDC();
        Vector vDCS = null;
        Vector objects = null;
        int iFGColor, iBGColor;

        // Bitmap records draw straight onto this AWT Graphics, while all other records go through
        // the DC.
        Graphics graphics = (Graphics) dc.getGraphics();
        // Reused as scratch by several record types, so its contents are only meaningful within
        // one record.
        Rectangle rctDst = new Rectangle();

        boolean moreMetaFile = true;
        do
        {
            // At least the 6-byte record header must remain before reading it.
            if (m_iPosData < 0 || m_iPosData + 6 > m_bData.length)
                return false;
            // Record size is given in words and includes the 6 byte record header
            int iSizeWords = getVal(4);
            // A size of 5 words means 10 bytes in total, so 4 bytes of parameters follow the
            // header.
            iSizeRecord = iSizeWords * 2 - 6;
            iRecord = getVal(2);
            int iStartPos = m_iPosData;
            // A record must cover at least its own header and must not run past the array end; the
            // end record of type 0 is exempt.
            if (iRecord != 0 && (iSizeWords < 3 || iSizeWords > (m_bData.length - iStartPos + 6) / 2))
                return false;

            switch (iRecord)
            {
                case 0: // end of the metafile
                    moreMetaFile = false;
                    break;

                case META_CREATEPALETTE: //0x00F7
                case META_DIBCREATEPATTERNBRUSH:  //0x0142
                case META_CREATEREGION:  // 0x06FF
                case META_CREATEPATTERNBRUSH:  // 0x01F9
                    // A placeholder keeps later object indices aligned even though these objects
                    // are not built.
                    objects = addObject(objects, null);
                    skip(iSizeRecord);
                    break;

                case META_CREATEPENINDIRECT: // 0x02FA
                {
                    // The pen record holds style, a width and height pair, and a colour; the
                    // height is read only for tracing.
                    int iPenStyle = getVal(2);
                    int iWidth = getScaledWidth(dc);
                    int iHeight = getScaledHeight(dc);
                    int iColor = getColor(dc);
                    Pen pen = new Pen();
                    switch (iPenStyle)
                    {
                        case PS_SOLID:
                            pen.set(1, iColor, iWidth, false);
                            break;

                        case PS_DASH:
                            pen.set(4, iColor, iWidth, false);
                            break;

                        case PS_DOT:
                            pen.set(3, iColor, iWidth, false);
                            break;

                        case PS_DASHDOT:
                            pen.set(5, iColor, iWidth, false);
                            break;

                        case PS_DASHDOTDOT:
                            pen.set(9, iColor, iWidth, false);
                            break;

                        case PS_NULL:
                            pen.set(255, iColor, iWidth, false);
                            break;

                        case PS_INSIDEFRAME:
                        case PS_USERSTYLE:
                        case PS_ALTERNATE:

                        default:
                            pen.set(1, iColor, iWidth, false);
                            break;
                    }
                    objects = addObject(objects, pen);
                    if (doTrace())
                        System.out.println("CREATEPENINDIRECT(Style:" + iPenStyle + " Color:" + iColor + " Weight:" + iWidth + "," + iHeight + ")");
                    break;
                }
                case META_CREATEFONTINDIRECT: // 0x02FB
                {
                    int iStartPos2 = m_iPosData;
                    short iHeight;
                    int iTemp;
                    Font f = new Font(dc);
                    iHeight = (short) getVal(2);
                    // Height is in logical units - must scale it before setting the font
                    iTemp = getScaledHeight(iHeight < 0 ? -iHeight : iHeight - (iHeight / 4));
                    iTemp = dc.device2TwipsY(iTemp);
                    f.setSize((short) iTemp);

                    // Skips the width, escapement and orientation words of the font record.
                    skip(6);
                    int iWeight = getVal(2);
                    // The weight decides boldness: 700 is bold and 400 is not.
                    f.m_bBold = iWeight > 500;
                    f.m_bItalic = getVal(1) != 0;
                    f.m_bUnderline = getVal(1) != 0;
                    f.m_bStrikeout = getVal(1) != 0;
                    // Skips the five one-byte fields between strikeout and the face name.
                    skip(5);
                    f.setFontName(getString());
                    objects = addObject(objects, f);
                    if (doTrace())
                        System.out.println("CREATEFONTINDIRECT(fnt:" + f.toString() + ")");
                    // Might not process all the bytes defined - so jump to the end of the record
                    m_iPosData = iStartPos2 + iSizeRecord;
                    break;
                }

                case META_CREATEBRUSHINDIRECT: // 0x02FC
                    iNum = getVal(2);
                    // The brush takes the background colour current at creation time, so a later
                    // SETBKCOLOR does not change existing brushes.
                    int iColor = getColor(dc);
                    int iHatch = getVal(2);
                    Brush b = new Brush();
                    switch (iNum)
                    {
                        case 0:// BS_SOLID:
                            b.set(1, iColor, m_SavedDC.m_iBGColor, false);
                            break;
                        case 1:// BS_NULL:
                            b.set(0, iColor, m_SavedDC.m_iBGColor, false);
                            break;
                        case 2:// BS_HATCHED:
                            switch (iHatch)
                            {
                                case 0:// HS_HORIZONTAL
                                    b.set(5, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                case 1:// HS_VERTICAL
                                    b.set(6, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                case 2:// HS_FDIAGONAL
                                    b.set(7, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                case 3:// HS_BDIAGONAL
                                    b.set(8, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                case 4:// HS_CROSS
                                    b.set(26, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                case 5:// HS_DIAGCROSS
                                    b.set(39, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                                default:
                                    b.set(1, iColor, m_SavedDC.m_iBGColor, false);
                                    break;
                            }
                            break;
                        default:
                            b.set(1, iColor, m_SavedDC.m_iBGColor, false);
                            break;
                    }
                    objects = addObject(objects, b);
                    if (doTrace())
                        System.out.println("CREATEBRUSHINDIRECT(Style:" + iNum + " Color:" + iColor + " Hatch:" + iHatch + ")");
                    break;

                case META_DELETEOBJECT: // 0x01f0
                    iNum = getVal(2);
                    // Out-of-range indices are ignored, and the nulled slot is reused by
                    // addObject; anything already set on the DC stays in use.
                    if (objects != null && iNum < objects.size())
                        objects.setElementAt(null, iNum);
                    if (doTrace())
                        System.out.println("DELETEOBJECT(Pos:" + iNum + ")");
                    break;

                case META_SETPIXEL: //0x041F
                    iColor = getColor(dc);
                    // Coordinates are stored y first, so y is read before x.
                    iNum = getScaledY();
                    int iNum2 = getScaledX();
                    dc.fillWithColor(iNum2, iNum, 1, 1, iColor);
                    if (doTrace())
                        System.out.println("SETPIXEL(Clr:" + iColor + " xPos:" + iNum2 + " yPos:" + iNum + ")");
                    break;

                case META_SETBKCOLOR:  //0x0201
                    iBGColor = getColor(dc);
                    m_SavedDC.m_iBGColor = iBGColor;
                    if (doTrace())
                        System.out.println("SETBKCOLOR(BGColor:" + m_SavedDC.m_iBGColor + ")");
                    break;

                case META_SETTEXTCOLOR:  //0x0209
                    iFGColor = getColor(dc);
                    m_SavedDC.m_iFGColor = iFGColor;
                    if (doTrace())
                        System.out.println("SETTEXTCOLOR(FGColor:" + iFGColor + ")");
                    break;

                case META_SETBKMODE:  //0x0102
                    // The whole parameter area is read as one little-endian number, so a 2-byte
                    // area gives one word; the same pattern is used by the mix mode, fill mode and
                    // alignment records.
                    m_SavedDC.m_iBGMode = getVal(iSizeRecord);
                    if (doTrace())
                        System.out.println("SETBKMODE(BGMode:" + m_SavedDC.m_iBGMode + ")");
                    break;

                case META_SETROP2:  //0x0104
                    m_SavedDC.m_iROP2 = getVal(iSizeRecord);
                    if (doTrace())
                        System.out.println("SETROP2:" + m_SavedDC.m_iROP2);
                    break;

                case META_SETPOLYFILLMODE:  //0x0106
                    m_SavedDC.m_iPolyFillMode = getVal(iSizeRecord);
                    if (doTrace())
                        System.out.println("SETPOLYFILLMODE:" + m_SavedDC.m_iPolyFillMode);
                    break;

                case META_SETMAPMODE:  //0x0103
                    // Reads a single word whatever the record size; the check at the end of the
                    // loop moves the cursor to the next record.
                    m_SavedDC.m_iMapMode = getVal(2);
                    if (doTrace())
                        System.out.println("SETMAPMODE:" + m_SavedDC.m_iMapMode);
                    break;

                case META_SETTEXTCHAREXTRA:  //0x0108
                    m_SavedDC.m_iCharExtra = getScaledX(getVal(iSizeRecord));
                    if (doTrace())
                        System.out.println("SETTEXTCHAREXTRA(CharExtra:" + m_SavedDC.m_iCharExtra + ")");
                    break;

                case META_TEXTOUT:  // 0x0521
                {
                    dc.setTextColor(m_SavedDC.m_iFGColor);
                    // The text record holds a count, the padded string, then y and x.
                    iNum = getVal(2);
                    String left = getString(iNum);
                    int iLeft = getScaledY();
                    int iLeft2 = getScaledX();
                    // Baseline alignment (24) shifts up by the ascent and bottom alignment (8) by
                    // the full height; center (6) shifts left by half the text width and right (2)
                    // by the full width.
                    if ((m_SavedDC.m_iAlign & (TA_BASELINE)) == TA_BASELINE)
                    {
                        iLeft -= dc.getTextAscent();
                    } else if ((m_SavedDC.m_iAlign & (TA_BOTTOM)) == TA_BOTTOM)
                    {
                        iLeft -= dc.getTextHeight();
                    }
                    if ((m_SavedDC.m_iAlign & (TA_CENTER)) == TA_CENTER)
                        iLeft2 -= dc.getTextExtentX(left) / 2;
                    else if ((m_SavedDC.m_iAlign & (TA_RIGHT)) == TA_RIGHT)
                        iLeft2 -= dc.getTextExtentX(left);
                    dc.textOut(iLeft2, iLeft, false, null, new CharBuffer(left));
                    if (doTrace())
                        System.out.println("TEXTOUT(Num:" + iNum + " s:" + left + " xPos: " + iLeft2 + " yPos:" + iLeft + ")");
                    break;
                }

                case META_POLYGON:
                {
                    iNum = getVal(2);
                    Point ppt[] = getScaledPoints(iNum);
                    // Passes true to close the shape, while the polyline case below passes false.
                    dc.polygon(ppt, ppt.length, true);
                    if (doTrace())
                        System.out.println("POLYGON(Num:" + iNum + ")");
                    break;
                }

                case META_POLYLINE:  // 0x0325
                {
                    iNum = getVal(2);
                    Point ppt[] = getScaledPoints(iNum);
                    dc.polygon(ppt, ppt.length, false);
                    if (doTrace())
                        System.out.println("POLYLINE(Num:" + iNum + ")");
                    break;
                }

                case META_POLYPOLYGON:
                {
                    // The layout is a polygon count, then one point count per polygon, then all
                    // points in sequence. The j-th count sits at iStart + 2j, and each polygon's
                    // points start after all counts plus 4 bytes for every earlier point. With
                    // counts 3 and 4, the first points start at iStart + 4 and the second at
                    // iStart + 16.
                    int iPoly = getVal(2);
                    int iStart = m_iPosData;
                    int iCount = 0;
                    for (int j = 0; j < iPoly; j++)
                    {
                        m_iPosData = iStart + j * 2;
                        iNum = getVal(2);
                        m_iPosData = iStart + iPoly * 2 + iCount * 4;
                        Point ppt[] = getScaledPoints(iNum);
                        dc.polygon(ppt, ppt.length, true);
                        iCount += iNum;
                    }
                    if (doTrace())
                        System.out.println("POLYPOLYGON(Num:" + iPoly + ")");
                    break;
                }

                case META_RESTOREDC:
                    // A value of n restores the n-th most recent snapshot and pops n entries: with
                    // [A, B, C] and n 2, B becomes the state and the stack becomes [A]. Zero or
                    // too-large values are ignored.
                    iNum = Math.abs((short) getVal(2));
                    if (doTrace())
                        System.out.println("RESTOREDC( Num:" + iNum + ")");
                    if (vDCS == null || iNum == 0 || iNum > vDCS.size())
                        break;
                    m_SavedDC = (SavedDC) vDCS.elementAt(vDCS.size() - iNum);
                    // Pen, brush and font are pushed back onto the DC; the other restored fields
                    // are used by later records through the state.
                    if (m_SavedDC.m_pen != null)
                        dc.setPen(m_SavedDC.m_pen);
                    if (m_SavedDC.m_brush != null)
                        dc.setFill(m_SavedDC.m_brush);
                    if (m_SavedDC.m_font != null)
                        dc.setFont(m_SavedDC.m_font);
                    while (iNum > 0)
                    {
                        vDCS.removeElementAt(vDCS.size() - 1);
                        iNum -= 1;
                    }
                    break;

                case META_SETWINDOWEXT:  // 0x020C
                    // The scale is the target extent divided by the window extent, y first: a
                    // target of 2000 over a window extent of 1000 gives 2.0. A zero extent makes
                    // the float division give infinity.
                    m_SavedDC.m_fLogScaleY = ((float) iLogExtY) / ((short) getVal(2));
                    m_SavedDC.m_fLogScaleX = ((float) iLogExtX) / ((short) getVal(2));
                    if (doTrace())
                        System.out.println("SETWINDOWEXT:" + m_SavedDC.m_fLogScaleX + ", " + m_SavedDC.m_fLogScaleY);

                    break;

                case META_SETWINDOWORG:
                    // The window origin is subtracted from every logical coordinate by getScaledX
                    // and getScaledY.
                    m_SavedDC.m_iLogOriginY = (short) getVal(2);
                    m_SavedDC.m_iLogOriginX = (short) getVal(2);
                    if (doTrace())
                        System.out.println("SETWINDOWORG:" + m_SavedDC.m_iLogOriginX + ", " + m_SavedDC.m_iLogOriginY);
                    break;

                case META_LINETO:  // 0x0213
                {
                    int iLineY = getScaledY();
                    int iLineX = getScaledX();
                    dc.lineTo(iLineX, iLineY);
                    if (doTrace())
                        System.out.println("LINETO( xPos:" + iLineX + " yPos:" + iLineY + ")");
                    break;
                }

                case META_MOVETO:  // 0x0214
                {
                    int iMoveY = getScaledY();
                    int iMoveX = getScaledX();
                    dc.moveTo(iMoveX, iMoveY);
                    if (doTrace())
                        System.out.println("MOVETO( xPos:" + iMoveX + " yPos:" + iMoveY + ")");
                    break;
                }

                case META_INTERSECTCLIPRECT: // 0x0416
                    rctTmp = getScaledRectangle();
                    if (doTrace())
                        System.out.println("INTERSECTCLIPRECT(r:" + rctTmp + ")");
                    // The clip rectangle is narrowed to the DC's current clip and kept only in the
                    // state, so a save record captures it.
                    rctTmp.intersection(dc.getClipBounds());
                    m_SavedDC.m_rctClip.copy(rctTmp);
                    break;

                case META_SELECTOBJECT:
                {
                    iNum = getVal(2);
                    Object o;
                    // Unknown indices, deleted slots and placeholders all end up ignored, because
                    // only Pen, Brush and Font objects are applied.
                    o = (objects != null && iNum < objects.size()) ? objects.elementAt(iNum) : null;
                    if (doTrace())
                        System.out.print("SELECTOBJECT(Pos:" + iNum + ") - ");
                    if (o != null)
                    {
                        if (o instanceof Pen)
                        {
                            // Storing the selection in the state as well as on the DC lets save
                            // and restore records bring it back.
                            m_SavedDC.m_pen = (Pen) o;
                            dc.setPen((Pen) o);
                            if (doTrace())
                                System.out.print(m_SavedDC.m_pen);
                        } else if (o instanceof Brush)
                        {
                            m_SavedDC.m_brush = (Brush) o;
                            dc.setFill((Brush) o);
                            if (doTrace())
                                System.out.print(m_SavedDC.m_brush);
                        } else if (o instanceof Font)
                        {
                            m_SavedDC.m_font = (Font) o;
                            dc.setFont((Font) o);
                        }
                    }
                    if (doTrace())
                        System.out.println();
                    break;
                }

                case META_SETTEXTALIGN:
                    m_SavedDC.m_iAlign = getVal(iSizeRecord);
                    if (doTrace())
                        System.out.println("SETTEXTALIGN(Align:" + m_SavedDC.m_iAlign + ")");
                    break;

                case META_DIBBITBLT:
                {
                    // The raster op is followed by source y, x, height and width and then
                    // destination y and x; the bitmap takes the rest, which is the parameter size
                    // minus 4 bytes and six coordinates.
                    iNum = getVal(4);
                    rctDst.y = getCoord();
                    rctDst.x = getCoord();
                    rctDst.height = getCoord();
                    rctDst.width = getCoord();
                    int drawY = getScaledY();
                    int drawX = getScaledX();
                    java.awt.Image img = getMetaImage(iSizeRecord - (4 + 6 * m_iCoordSize));
                    // Copy the source area of the bitmap to the scaled position
                    graphics.drawImage(img, drawX, drawY, drawX + getScaledWidth(rctDst.width), drawY + getScaledHeight(rctDst.height),
                            rctDst.x, rctDst.y, rctDst.right(), rctDst.bottom(), null);
                    if (doTrace())
                        System.out.println("DIBBITBLT(rop:" + Integer.toHexString(iNum) + " rctTmp:" + rctDst + " Pos:" + drawX + "," + drawY + ")");
                    break;
                }

                case META_DIBSTRETCHBLT:
                    iNum = getVal(4);
                    // The source rectangle stays in bitmap pixels and the destination goes through
                    // the mapping; the bitmap takes what is left after 4 bytes and eight
                    // coordinates.
                    rctTmp = getRectangle();
                    getScaledRectangle(rctDst);
                    java.awt.Image img = getMetaImage(iSizeRecord - (4 + 8 * m_iCoordSize));
                    // Stretch the source rectangle of the bitmap into the destination rectangle
                    graphics.drawImage(img, rctDst.x, rctDst.y, rctDst.right(), rctDst.bottom(),
                            rctTmp.x, rctTmp.y, rctTmp.right(), rctTmp.bottom(), null);
                    if (doTrace())
                        System.out.println("DIBSTRETCHBLT(rop:" + Integer.toHexString(iNum) + " SrcRect:" + rctTmp + " DstRect:" + rctDst + ")");
                    break;

                case META_ELLIPSE: //0x0418
                    getScaledRect(rctDst);
                    dc.oval(rctDst.x, rctDst.y, rctDst.width, rctDst.height);
                    if (doTrace())
                        System.out.println("ELLIPSE(rctTmp:" + rctDst + ")");
                    break;

                case META_RECTANGLE: // 0x041B
                    getScaledRect(rctDst);
                    dc.rectangle(rctDst.x, rctDst.y, rctDst.width, rctDst.height);
                    if (doTrace())
                        System.out.println("RECTANGLE(rctTmp:" + rctDst + ")");
                    break;

                case META_SAVEDC:
                    if (vDCS == null)
                    {
                        vDCS = new Vector();
                    }
                    // Pushes a copy so that later changes to the current state leave the snapshot
                    // intact; pen, brush and font objects are shared by reference.
                    vDCS.addElement(new SavedDC(m_SavedDC));

                    if (doTrace())
                        System.out.println("SAVEDC()");
                    break;

                case META_ARC: // 0x0817
                    // The first point read is passed as the second angle and the second point read
                    // as the first; the bounding rectangle comes last and is needed before either
                    // angle can be computed.
                    int iStartArcY = getScaledY();
                    int iStartArcX = getScaledX();
                    int iEndArcY = getScaledY();
                    int iEndArcX = getScaledX();

                    getScaledRect(rctDst);
                    dc.arc(rctDst.x, rctDst.y, rctDst.width, rctDst.height,
                            getAngle(rctDst, iEndArcX, iEndArcY), getAngle(rctDst, iStartArcX, iStartArcY));
                    if (doTrace())
                        System.out.println("ARC(xStart:" + iEndArcX + " yStart:" + iEndArcY + " xEnd: " + iStartArcX + " yEnd:" + iStartArcY + " rctTmp:" + rctDst + ")");
                    break;

                case META_PIE: // 0x081A
                    // The same layout as the arc record, and it is drawn with the same arc call.
                    int iPieY = getScaledY();
                    int iPieX = getScaledX();
                    int iPieEndY = getScaledY();
                    int iPieEndX = getScaledX();
                    getScaledRect(rctDst);
                    dc.arc(rctDst.x, rctDst.y, rctDst.width, rctDst.height,
                            getAngle(rctDst, iPieEndX, iPieEndY), getAngle(rctDst, iPieX, iPieY));
                    if (doTrace())
                        System.out.println("ARC(xStart:" + iPieEndX + " yStart:" + iPieEndY + " xEnd: " + iPieX + " yEnd:" + iPieY + " rctTmp:" + rctDst + ")");
                    break;

                case META_STRETCHDIB:
                    iNum = getVal(4);
                    // The usage word makes this layout 2 bytes longer than the stretch blit, which
                    // is why 6 rather than 4 is subtracted for the bitmap size.
                    iNum2 = getVal(2);
                    rctTmp = getRectangle();
                    getScaledRectangle(rctDst);
                    // Stretch the source rectangle of the bitmap into the destination rectangle
                    graphics.drawImage(getMetaImage(iSizeRecord - (6 + 8 * m_iCoordSize)), rctDst.x, rctDst.y, rctDst.right(), rctDst.bottom(),
                            rctTmp.x, rctTmp.y, rctTmp.right(), rctTmp.bottom(), null);
                    if (doTrace())
                        System.out.println("STRETCHDIB(rop:" + Integer.toHexString(iNum) + " usage:" + iNum2 + " SrcRect:" + rctTmp + " DstRect:" + rctDst + ")");
                    break;

                default:
                    if (doTrace())
                        System.out.println("*********");
                    // Unhandled records are skipped by their stated size.
                    skip(iSizeRecord);
                    break;
            }
            // If a handler read fewer or more bytes than the record holds, the cursor is moved to
            // the next record header; for example, a map mode record with 4 parameter bytes gets
            // its unread 2 bytes skipped here.
            if (m_iPosData != iStartPos + iSizeRecord)
            {
                if (doTrace())
                {
                    System.out.println("Error**** OldPos:" + iStartPos + " Size:" + iSizeRecord + " iNewPos:" + (iStartPos + iSizeRecord) + " <> PosData:" + m_iPosData);
                }
                m_iPosData = iStartPos + iSizeRecord;
            }
        } while (moreMetaFile);
        // Reached only after an end record.
        return true;
    }
}
