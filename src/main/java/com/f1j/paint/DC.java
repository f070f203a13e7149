package com.f1j.paint;

import com.f1j.mvc.Adapter;
import com.f1j.util.CharBuffer;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.SpaceChar;

public abstract class DC
{
	// options for alignment
	public static final int LEFT = 1;
	public static final int CENTER = 2;
	public static final int RIGHT = 4;
	public static final int JUSTIFY = 8;
	public static final int TOP = 16;
	public static final int VCENTER = 32;
	public static final int BOTTOM = 64;
	public static final int SINGLELINE = 128;

	public static final int WORDBREAK = 256;	// wrap at word boundaries
	public static final int CALCRECT = 512;	// determine required rectangle
	public static final int CLIPRECT = 1024;	// text is clipped to Rect
	public static final int CALCWIDTH = 0x0800;
	public static final int CALCWIDTHONLY = 0x1000;
	public static final int CALCWIDTHTHENHEIGHT = 0x2000;
	public static final int CALCHEIGHTONLY = 0x4000;
	public static final int CALCHEIGHTTHENWIDTH = 0x8000;

	public static final int CALCBESTFITWIDTH = 0x1000000;
	public static final int CALCBESTFITHEIGHT = 0x2000000;
	public static final int CALCBESTFITRECT = 0x4000000;

	public static final int ADJUSTTOPLINE = 0x8000000;

	public static final int LTRREADING = 0x10000000;
	public static final int RTLREADING = 0x20000000;

	public static final int ELLIPSES = 1024*1024*1024;

	public static final int NOROTATION = 0x5B0000;
	public static final int TOP2BOTTOM = 0xB60000;
	public static final int COUNTERCLOCKWISE = 0xB50000;
	public static final int CLOCKWISE = 1;

	public static final int WHITENESS = 0;
	public static final int BLACKNESS = 1;
	public static final int PATCOPY = 2;

	/**
	 * These bits belong to m_iFlags and are separate from the text format flags above.
	 */
	public static final int ISPRINTING = 1;
	public static final int CANROTATETEXT = 2;
	public static final int ALWAYSCOMPLEXTEXT = 4;

	public static final short eAntialiasOff = 0;
	public static final short eAntialiasOn = 1;
	public static final short eAntialiasDefault = 2;

	public DC m_next;


	/**
	 * This is a counter, so begin and end calls can nest. Each begin needs a matching end.
	 */
	void beginFinalRendering()
	{
		m_nFinalRendering++;
	}

	void endFinalRendering()
	{
		m_nFinalRendering--;
	}


	/**
	 * Packs a rotation angle in degrees into bits 16 to 23 so it can be OR-ed with the text format
	 * flags. Angles are clamped to -90..90, except 91, which is kept as is; the result is (angle +
	 * 91) << 16. For example, 0 gives 0x5B0000 (NOROTATION), 90 gives 0xB50000 (COUNTERCLOCKWISE),
	 * 91 gives 0xB60000 (TOP2BOTTOM) and -90 gives 0x10000.
	 */
	public static int getRotationValue(int nRotate)
	{
		if(nRotate != 91)
		{
			if(nRotate < -90)
				nRotate = -90;
			else if(nRotate > 90)
				nRotate = 90;
		}

		nRotate += 91;
		return nRotate << 16;

	}

	// Methods

	public void init(Object engine, Object family, Adapter adapter, boolean dispose, Group group)
	{
		m_bDisposeOfGraphics = dispose;

		m_Adapter = adapter;

		m_iFlags = 0;

		// DC members initialization
		m_curPen = m_pen = new Pen();
		m_curBrush = m_brush = new Brush();
		m_curFont = new Font(group);
		setScale(100);
		setPixelRes(-1, -1);
		m_iLineY = 0;
		m_iLineX = 0;
		m_iViewportOrgY = 0;
		m_iViewportOrgX = 0;
		m_iWindowOrgY = 0;
		m_iWindowOrgX = 0;
		m_iOrgY = 0;
		m_iOrgX = 0;
		m_iFontRes = -1;		// font is not created yet
		m_iFontScale = -1;
		m_imageMap = null;
		m_group = group;
		m_txtView = null;

		// Only when the low 11 bits of the UI locale equal 50 and digit substitution is on is all
		// text forced through complex text handling.
		switch(group.getUILocale() & 0x7ff)
		{
			case 50:

				if(group.getDigitSubstitution() != 0)
					m_iFlags |= ALWAYSCOMPLEXTEXT;

				break;
		}
	}

	public void setPrinting(boolean bPrint)
	{
		if(bPrint)
			m_iFlags |= ISPRINTING;
		else
			m_iFlags &= ~ISPRINTING;
	}

	public void setTextRotate(boolean bRotate)
	{
		if(bRotate)
			m_iFlags |= CANROTATETEXT;
		else
			m_iFlags &= ~CANROTATETEXT;
	}

	public boolean canRotateText()
	{
		return ((m_iFlags & CANROTATETEXT) != 0);
	}

	/**
	 * After dispose, the current pen, brush and font are null, so drawing or font calls would
	 * fail.
	 */
	public void dispose()
	{
		m_pen = null;
		m_curPen = null;
		m_curBrush = null;
		m_curFont = null;
	}

	public void translate(int x, int y)
	{
		if(!isDefaultInfo())
		{
			Transform trans = getTransform();
			trans.translate(x, y);
			setTransform(trans);
		}
	}

	// Graphics operation access

	public abstract void setXORMode();

	public abstract void setPaintMode();

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height, int w, int h);

	public abstract void frameRect(int x, int y, int width, int height);

	public abstract void fillArc(int x, int y, int width, int height, int start, int sweep);

	public abstract void frameArc(int x, int y, int width, int height, int start, int sweep);

	public abstract void fillOval(int x, int y, int width, int height);

	public abstract void frameOval(int x, int y, int width, int height);

	public abstract void setClipRect(int x, int y, int width, int height);

	public abstract Rectangle getClipBounds();

	public abstract void saveClipArea();

	public abstract void restoreClipArea();

	public abstract void fillPolygon(int[] xpoints, int[] ypoints, int npoints);

	public abstract void fillPolygon(Polygon polygon);

	public abstract void framePolygon(Polygon polygon);

	public abstract void line(int x1, int y1, int x2, int y2);

	public abstract void polyLine(int[] xpoints, int[] ypoints, int npoints);

	public abstract int getTextWidth(String str);

	public abstract int getTextWidth(char[] chars, int startIndex, int numChars);

	public abstract int getTextWidthWithRotation(char[] chars, int startIndex, int numChars, int rotation);

	public abstract int getTextWidth(char ch);

	public abstract int getTextHeight();

	public abstract int getTextAscent();

	public abstract void drawText(char[] chars, int startIndex, int numChars, int x, int y);

	public abstract void drawText(char[] chars, int startIndex, int numChars, int x, int y, double rotation);

	public abstract int getTextDescent();

	public abstract void copyArea(int x, int y, int width, int height, int dx, int dy);

	public abstract Object getGraphics();

	public abstract void setFnt(Font fnt, int scale, int res);

	public abstract DC createBufferedImageDC();

	public abstract Transform getTransform();

	public abstract Transform setTransform(Transform trans);

	public abstract float getOpacity();

	public abstract float setOpacity(float opac);

	public abstract short getAntialiasing();

	public abstract short setAntialiasing(short antialiasing);

	public abstract void drawImage(Image image, Rect srcRect);

	public boolean isDefaultInfo()
	{
		return false;
	}

	// Members

	public Adapter getAdapter()
	{
		return m_Adapter;
	}

	public boolean isPrinting()
	{
		return (m_iFlags & ISPRINTING) != 0;
	}

	public void setScale(int st)
	{
		m_iScale = st;
		updateLogicalResolution();
	}

	public int getScale()
	{
		return m_iScale;
	}

	public void setPixelRes(double ppix, double ppiy)
	{
		m_dResX = ppix;
		m_dResY = ppiy;
		updateLogicalResolution();
	}

	public int twips2DeviceX(int xTwips)
	{
		return round(twips2DeviceX((double)xTwips));
	}

	public int twips2DeviceY(int yTwips)
	{
		return round(twips2DeviceY((double)yTwips));
	}

	/**
	 * Skipping the multiplication at 100 percent keeps the value exactly as given.
	 */
	private static double scale(double dVal, int scl)
	{
	    return (scl == 100) ? dVal : dVal*((double)scl/100.);
	}

	private static int scaleRound(double dVal, int scl)
	{
	    return round(scale(dVal, scl));
	};

	public static int twips2Device(int val, int res, int scl)
	{
		return scaleRound(twips2Device(val, res), scl);
	}

	/**
	 * There are 1440 twips per inch. For example, 720 twips at 144 logical dpi is 72 pixels.
	 */
	private static double twips2Device(double dVal, double dRes)
	{
	    return (dVal/1440.)*dRes;
	}

	public double twips2DeviceX(double dTwips)
	{
	    return twips2Device(dTwips, m_dLogResX);
	}

	public double twips2DeviceY(double dTwips)
	{
	    return twips2Device(dTwips, m_dLogResY);
	}

	/**
	 * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3. A plain cast would truncate
	 * toward zero and skew negative values.
	 */
	static public int round(double d)
	{
		int signum = 1;
		if(d < 0)
		{
			signum = -1;
			d = -d;
		}
		return signum*((int)(d + 0.5));
	}

	/** Translates a device X coordinate into twips. */
	public int device2TwipsX(int xDevice)
	{
	    return round(device2TwipsX((double)xDevice));
	}

	/** Translates a device Y coordinate into twips. */
	public int device2TwipsY(int yDevice)
	{
	    return round(device2TwipsY((double)yDevice));
	}

	private static double device2Twips(double dVal, double dRes)
	{
	    return (dVal/dRes)*1440.;
	}

	/** Translates a device X coordinate into a logical unit. */
	public double device2TwipsX(double xDevice)
	{
	    return device2Twips(xDevice, m_dLogResX);
	}

	/** Translates a device Y coordinate into a logical unit. */
	public double device2TwipsY(double yDevice)
	{
	    return device2Twips(yDevice, m_dLogResY);
	}

	/** Gets a value of actual resolution of the DC in pixels/inch. */
	public int getActualPixelsX()
	{
		return round(m_dResX);
	}

	/** Gets the DC resolution in x direction. */
	public int getLogPixelsX()
	{
		return round(m_dLogResX);
	}

	/** Gets a value of actual resolution of the DC in pixels/inch */
	public double getResolutionX()
	{
		return m_dResX;
	}

	/** Gets a value of the resolution of the DC in pixels/inch */
	public double getLogicalResolutionX()
	{
		return m_dLogResX;
	}

	/** Gets a value of actual resolution of the DC in pixels/inch. */
	public int getActualPixelsY()
	{
		return round(m_dResY);
	}

	/** Gets the DC resolution in y direction. */
	public int getLogPixelsY()
	{
		return round(m_dLogResY);
	}

	/** Gets a value of actual resolution of the DC in pixels/inch */
	public double getResolutionY()
	{
		return m_dResY;
	}

	/** Gets a value of the resolution of the DC in pixels/inch */
	public double getLogicalResolutionY()
	{
		return m_dLogResY;
	}

	public Palette getPalette()
	{
		return m_Adapter.getView().getPalette();
	}

	/** Gets the device pixels per one logical point in x direction */
	public int getPixelsPerPointX()
	{
		return round(m_dLogResX/72.);
	}

	/** Gets the device pixels per one logical point in y direction. */
	public int getPixelsPerPointY()
	{
		return round(m_dLogResY/72.);
	}

	/** Gets the device pixels per one half logical point in x direction */
	public int getPixelsPerHalfPointX()
	{
		return round(m_dLogResX/144.);
	}

	/** Gets the device pixels per one half logical point in y direction. */
	public int getPixelsPerHalfPointY()
	{
		return round(m_dLogResY/144.);
	}

	public void setNullFill()
	{
		setFill(0, 0, 0);
	}

	public void setSolidFill()
	{
		setFill(1, m_brush.getFillColor(), m_brush.getPatternColor());
	}

	public void setFill(int clr)
	{
		setFill(1, clr, 0);
	}

	public void setFill(Brush brush)
	{
		m_brush.copy(brush);
		m_curBrush = m_brush;
	}

	public void setFill(int fill, int fillClr, int patClr)
	{
		m_brush.set(fill, fillClr, patClr, false);
		m_curBrush = m_brush;
	}

	public void setFill(AbstractBrush brush)
	{
		setFill( (Brush)brush);
	}

	public void setPen(AbstractPen penParm)
	{
		setPen( (Pen)penParm);
	}

	public void setPen(Pen penParm)
	{
		setPen(penParm.getStyle(), penParm.getWeight(), penParm.getColor());
	}

	public void setNullPen()
	{
		setPen(255, 0, 0);
	}

	public void setPen(int clrPen)
	{
		setPen(1, 0, clrPen);
	}

	public void setPen(int nWeight, int clrPen)
	{
		setPen(1, nWeight, clrPen);
	}

	public void setPen(int penStyle, int nWeight, int clrPen)
	{
		m_pen.set(penStyle, clrPen, nWeight, false);
		m_curPen = m_pen;
	}

	/**
	 * Draws a one-pixel border: the top row and left column in one color, the bottom row and right
	 * column in the other, and the inside filled with color 2. Swapping the two colors turns
	 * raised into sunken.
	 */
	public void paint3dRect(int x, int y, int w, int h, boolean bRaised)
	{
		setFill(bRaised ? 67 : 71);
		fillRect(x, y, w, 1);
		fillRect(x, y + 1, 1, h - 1);
		setFill(2);
		fillRect(x + 1, y + 1, w - 2, h - 2);
		setFill(bRaised ? 71 : 67);
		fillRect(x + 1, y + h - 1, w - 1, 1);
		fillRect(x + w - 1, y + 1, 1, h - 2);
	}

	/**
	 * Draws a two-pixel border: an outer and an inner ring, each with a top/left color and a
	 * bottom/right color. bPressed picks different colors.
	 */
	public void paintChildButton(int x, int y, int w, int h, boolean bPressed)
	{
		setFill(bPressed ? 72 : 2);
		fillRect(x, y, w - 1, 1);
		fillRect(x, y + 1, 1, h - 2);
		setFill(bPressed ? 2 : 67);
		fillRect(x + 1, y + 1, w - 3, 1);
		fillRect(x + 1, y + 2, 1, h - 4);
		setFill(2);
		fillRect(x + 2, y + 2, w - 4, h - 4);
		setFill(bPressed ? 72 : 4);
		fillRect(x, y + h - 1, w, 1);
		fillRect(x + w - 1, y, 1, h);
		setFill(bPressed ? 2 : 72);
		fillRect(x + 1, y + h - 2, w - 2, 1);
		fillRect(x + w - 2, y + 1, 1, h - 2);
	}

	/**
	 * Like paint3dRect, but with a second inner ring and a caller-chosen interior color.
	 */
	public void paintThick3dRect(int x, int y, int w, int h, boolean bRaised, int clr)
	{
		setFill(bRaised ? 67 : 71);
		fillRect(x, y, w, 1);
		fillRect(x, y + 1, 1, h - 1);
		setFill(bRaised ? 73 : 72);
		fillRect(x + 1, y + 1, w - 2, 1);
		fillRect(x + 1, y + 2, 1, h - 3);
		setFill(clr);
		fillRect(x + 2, y + 2, w - 4, h - 4);
		setFill(bRaised ? 71 : 67);
		fillRect(x + 1, y + h - 1, w - 1, 1);
		fillRect(x + w - 1, y + 1, 1, h - 2);
		setFill(bRaised ? 72 : 73);
		fillRect(x + 2, y + h - 2, w - 3, 1);
		fillRect(x + w - 2, y + 2, 1, h - 4);
	}

	public void paintThick3dRect(int x, int y, int w, int h, boolean bRaised)
	{
		paintThick3dRect(x, y, w, h, bRaised, 2);
	}

	/**
	 * Applies only the change since the last call. m_iOrgX holds minus the translation already
	 * applied, so dx is the new total offset (viewport minus window) less what is already in
	 * effect. For example, with viewport 10 the first call translates by 10 and stores -10;
	 * setting viewport 15 then translates by 5. The current line position is shifted the same way
	 * so lineTo keeps its meaning in the new coordinates. When isDefaultInfo() is true, translate
	 * does nothing but the bookkeeping still runs.
	 */
	protected void setOrg()
	{
		int dx = m_iOrgX - m_iWindowOrgX + m_iViewportOrgX;
		int dy = m_iOrgY - m_iWindowOrgY + m_iViewportOrgY;
		translate(dx, dy);

		m_iOrgX -= dx;
		m_iOrgY -= dy;
		m_iLineX -= dx;
		m_iLineY -= dy;
	}

	public void setWindowOrg(int x, int y)
	{
		m_iWindowOrgX = x;
		m_iWindowOrgY = y;
		setOrg();
	}

	public void setViewportOrg(int x, int y)
	{
		m_iViewportOrgX = x;
		m_iViewportOrgY = y;
		setOrg();
	}

	//===============


	/**
	 * Draws an arc.
	 * the bounding rectangle is defined by x, y, w, h, and angles are
	 * specified using the convention described in Graphics.drawArc.
	 */
	public void arc(int x, int y, int w, int h, int startAngle, int arcAngle)
	{
		if(!m_curBrush.isHollow())
			fillArc(x, y, w, h, startAngle, arcAngle);
		if(!m_curPen.isNull())
			frameArc(x, y, w, h, startAngle, arcAngle);
	}

	/** Draws a rectangular outline defined by the specified rectangle. */
	public void rectangle(Rectangle rc)
	{
		rectangle(rc.x, rc.y, rc.width, rc.height);
	}

	/** Draws a rectangle defined by a point and a width and a height. */
	public void rectangle(int x, int y, int width, int height)
	{
		if(!m_curBrush.isHollow())
			fillRect(x, y, width, height);
		if(!m_curPen.isNull())
			frameRect(x, y, width, height);
	}

	/**
	 * Draws a rounded rectangle outline, defined by a point
	 * and width and a height
	 */
	public void rectangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		if(!m_curBrush.isHollow())
			fillRect(x1, y1, x2, y2, x3, y3);
		if(!m_curPen.isNull())
			frameRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	/** Draws a rectangular outline defined by the specified rectangle. */
	public void frameRect(Rectangle rc)
	{
		frameRect(rc.x, rc.y, rc.width, rc.height);
	}

	/** Inverts the area of this graphics object defined by x, y, w, h. */
	public void invert(int x, int y, int width, int height)
	{
		setXORMode();
		rectangle(x, y, width, height);
		setPaintMode();
	}

	/** Inverts the area within the outline of the specified Polygon. */
	public void invert(Polygon p)
	{
		setXORMode();
		polygon(p);
		setPaintMode();
	}

	/**
	 * Draws an oval.
	 * the bounding rectangle is defined by x, y, w, h; w is the horizontal diameter,
	 * h is the vertical diameter.
	 */
	public void oval(int x, int y, int w, int h)
	{
		if(!m_curBrush.isHollow())
			fillOval(x, y, w, h);
		if(!m_curPen.isNull())
			frameOval(x, y, w, h);
	}

	/** Draws on the specified rectangle, by inverting the color of each pixel. */
	public void patInvert(int x, int y, int width, int height)
	{
		setXORMode();
		fillRect(x, y, width, height);
		setPaintMode();
	}

	/** Fills the rectangle x, y, w, h using the current brush. */
	public void patCopy(int x, int y, int w, int h)
	{
		if(!m_curBrush.isHollow())
			fillRect(x, y, w, h);
	}

	private Brush m_OldBrush = new Brush();

	/**
	 * Saves m_brush into the shared m_OldBrush and restores it afterwards. The current brush ends
	 * up as m_brush, and nested calls would overwrite the saved copy.
	 */
	public void fillWithColor(int xLeft, int yLeft, int dx, int dy, int clr)
	{
		m_OldBrush.copy(m_brush);
		setFill(clr);
		fillRect(xLeft, yLeft, dx, dy);
		setFill(m_OldBrush);
	}

	public void blackness(int xLeft, int yLeft, int width, int height)
	{
		fillWithColor(xLeft, yLeft, width, height, 4);
	}

	public void whiteness(int xLeft, int yLeft, int width, int height)
	{
		fillWithColor(xLeft, yLeft, width, height, 5);
	}

	/** Sets the clip region of DC to the interior of the Rect defined by l,t,r,b. */
	public void clip(int left, int top, int right, int bottom)
	{
		setClipRect(left, top, right - left, bottom - top);
	}

	/** Clips the interior of this DC to the given Rect. */
	public void clip(Rect rect)
	{
		clip(rect.left, rect.top, rect.right, rect.bottom);
	}

	/** Clips the interior of this DC to the given Rect */
	public void clip(Rectangle rc)
	{
		setClipRect(rc.x, rc.y, rc.width, rc.height);
	}

	/**
	 * Sets the clip region of DC to the interior of the Rect defined by l,t,r,b.
	 * Returns 3 if the resulting clip area is not empty, otherwise 2.
	 */
	public int clipEx(int left, int top, int right, int bottom)
	{
		setClipRect(left, top, right - left, bottom - top);
		Rectangle bounds = getClipBounds();
		return(bounds.width > 0 && bounds.height > 0 ? 3 : 2);
	}

	/** Sets the clip region of DC to the interior of the Rect defined by l,t,r,b. */
	public int clipEx(Rect rect)
	{
		return clipEx(rect.left, rect.top, rect.right, rect.bottom);
	}


	/**
	 * Saves the current clipping area for later restoring.
	 */
	public void saveClip()
	{
		saveClipArea();
	}

	/**
	 * Saves the current clipping area for later restoring,
	 *	and	sets new rectangle for future clipping.
	 */
	public void saveClip(Rect rect)
	{
		saveClip(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	}

	/**
	 * Sets rectangular region for future clipping.
	 * @param x the x coordinate of the rectangle to be set as the clip.
	 * @param y the y coordinate of the rectangle to be set as the clip.
	 * @param width the width of the rectangle to be set as the clip.
	 * @param height the height of the rectangle to be set as the clip.
	 */
	public void saveClip(int x, int y, int width, int height)
	{
		saveClipArea();
		setClipRect(x, y, width, height);
	}

	/**
	 * Sets current clipping area to the saved one.
	 */
	public void restoreClip()
	{
		restoreClipArea();
	}

	private int m_iPolygonPoints = 0;
	private int[] m_polygonXPoints = null,
		m_polygonYPoints = null;

	/**
	 * Fills the shared point arrays. They are reallocated only when they must grow, so they can be
	 * longer than the point count; callers must pass m_iPolygonPoints, not the array length. With
	 * bClose, the first point is repeated at the end. The arrays are shared by all calls, so this
	 * is not reentrant.
	 */
	private void getPolyPoints(Point[] points, int nPoly, boolean bClose)
	{
		m_iPolygonPoints = nPoly + (bClose ? 1 : 0);
		if( (m_polygonYPoints == null) ||
				 (m_iPolygonPoints > m_polygonYPoints.length))
		{
			m_polygonXPoints = new int[m_iPolygonPoints];
			m_polygonYPoints = new int[m_iPolygonPoints];
		}
		int i = nPoly;
		while(i-- > 0)
		{
			m_polygonXPoints[i] = points[i].x;
			m_polygonYPoints[i] = points[i].y;
		}
		if(bClose)
		{
			m_polygonXPoints[m_iPolygonPoints - 1] = m_polygonXPoints[0];
			m_polygonYPoints[m_iPolygonPoints - 1] = m_polygonYPoints[0];
		}
	}

	/**
	 * Draws a polygon defined by an array of x points and y points.
	 * @param xPoints an array of x points
	 * @param yPoints an array of y points
	 * @param nPoints total number of points
	 */
	public void polygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		if(!m_curBrush.isHollow())
			fillPolygon(xPoints, yPoints, nPoints);
		if(!m_curPen.isNull())
			polyLine(xPoints, yPoints, nPoints);
	}

	/**	Draws a polygon defined by an array of Point objects.
	 */
	public void polygon(Point[] points, int nPoly, boolean bClose)
	{
		// The points are copied only when something will actually be drawn.
		if(!m_curBrush.isHollow() || !m_curPen.isNull())
		{
			getPolyPoints(points, nPoly, bClose);
			polygon(m_polygonXPoints, m_polygonYPoints, m_iPolygonPoints);
		}
	}

	/**
	 * Draws a polygon defined by an array of x, y and npoints.
	 * @param p Polygon
	 */
	public void polygon(Polygon p)
	{
		if(!m_curBrush.isHollow())
			fillPolygon(p);
		if(!m_curPen.isNull())
			framePolygon(p);
	}

	/**
	 * Scales each point by num/den and rounds with a half-denominator bias. For example, x = 10
	 * with 3/4 gives (30 + 2) / 4 = 8. Points are converted even when both brush and pen draw
	 * nothing.
	 */
	public void polygon(Point[] points, int nPoly, boolean bClose, int numX, int numY, int denX, int denY)
	{
		getPolyPoints(points, nPoly, bClose);
		for(int i = 0; i < m_iPolygonPoints; i++)
		{
			m_polygonXPoints[i] = (m_polygonXPoints[i] * numX + denX/2)/denX;
			m_polygonYPoints[i] = (m_polygonYPoints[i] * numY + denY/2)/denY;
		}
		if(!m_curBrush.isHollow())
			fillPolygon(m_polygonXPoints, m_polygonYPoints, m_iPolygonPoints);
		if(!m_curPen.isNull())
			polyLine(m_polygonXPoints, m_polygonYPoints, m_iPolygonPoints);
	}

	public void moveTo(Point pt)
	{
		moveTo(pt.x, pt.y);
	}

	/** Moves the drawing position to the specified point. */
	public void moveTo(int x, int y)
	{
		m_iLineX = x;
		m_iLineY = y;
	}

	/** Draws a line, using the current pen, from the current position to the specified point. */
	public void lineTo(Point pt)
	{
		drawLine(m_iLineX, m_iLineY, pt.x, pt.y);
	}

	/** Draws a line, using the current pen, from the current position to the specified point. */
	public void lineTo(int x, int y)
	{
		drawLine(m_iLineX, m_iLineY, x, y);
	}

	/** Draws a line from (x1, y1) to (x2, y2). */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		if(!m_curPen.isNull())
			line(x1, y1, x2, y2);
		m_iLineX = x2;
		m_iLineY = y2;
	}

	/** Draws a line, using the current pen. */
	public void drawSegment(Segment s)
	{
		drawLine(s.x1, s.y1, s.x2, s.y2);
	}

	/** Inverts the area noted by the visible pixels of the Region */
	public void invert(Rgn rgn)
	{
		// The huge offset window lets every region rectangle pass through the intersection
		// unclipped.
		invert(rgn, -100000, -100000, 200000, 200000);
	}

	private Rect ir = new Rect();

	/**
	 * XOR mode is set once around the whole loop. An empty region leaves the mode untouched. ir is
	 * reset for each rectangle because intersect changes it in place.
	 */
	public void invert(Rgn rgn, int xOffset, int yOffset, int width, int height)
	{
		int count = rgn.getNrRects();
		if(count != 0)
		{
			setXORMode();
			for(int i = 0; i < count; i++)
			{
				ir.set(xOffset, yOffset, xOffset + width, yOffset + height);
				if(ir.intersect(rgn.getRect(i)))
					fillRect(ir.left, ir.top, ir.getWidth(), ir.getHeight());
			}
			setPaintMode();
		}
	}

	public void invert(Rgn rgn, Rect clipRect)
	{
		invert(rgn, clipRect.left, clipRect.top, clipRect.getWidth(), clipRect.getHeight());
	}


	public void offsetWindowOrg(int xOffset, int yOffset)
	{
		m_iWindowOrgX += xOffset;
		m_iWindowOrgY += yOffset;
		setOrg();
	}

	public void offsetViewportOrg(int xOffset, int yOffset)
	{
		m_iViewportOrgX += xOffset;
		m_iViewportOrgY += yOffset;
		setOrg();
	}

	public int getTextExtentX(String s)
	{
		return getTextWidth(s);
	}

	public int getTextExtentX(CharBuffer pBuffer)
	{
		return getTextWidth(pBuffer.m_chars, 0, pBuffer.m_nLength);
	}

	public int getTextExtentX(CharBuffer pBuffer, int nStart, int nCount)
	{
		return getTextWidth(pBuffer.m_chars, nStart, nCount);
	}

	public int getTextExtentX(char ch)
	{
		return getTextWidth(ch);
	}

	public boolean isAntialiasingOff()
	{
		return getAntialiasing() == eAntialiasOff;
	}

	public boolean isAntialiasingOn()
	{
		return getAntialiasing() == eAntialiasOn;
	}

	public void setFont(Font fnt)
	{
		setFont(fnt, 100, getLogPixelsY());
	}

	public void setTextColor(int clrRef)
	{
		m_iTextPalIndex = clrRef;
		m_curFont.m_nPalIndex = m_iTextPalIndex;
	}

	public void getTextExtent(CharBuffer pBuffer, Size pSize)
	{
		pSize.cx = getTextExtentX(pBuffer);
		pSize.cy = getTextHeight();
	}

	public void getTextExtent(CharBuffer pBuffer, int nStart, int nCount, Size pSize)
	{
		pSize.cx = getTextExtentX(pBuffer, nStart, nCount);
		pSize.cy = getTextHeight();
	}

	/**
	 * Installs the clip only when the text's extent spills outside pClipRect. A true result tells
	 * the caller it must call restoreClip.
	 */
	private boolean checkClipRect(CharBuffer pBuffer, int nStart, int nCount, int x, int y, Rect pClipRect)
	{
		if(pClipRect != null)
		{
			if(!pClipRect.contains(x, y, x + getTextExtentX(pBuffer, nStart, nCount), y + getTextHeight()))
			{
				saveClip(pClipRect);
				return true;
			}
		}
		return false;
	}

	/**
	 * y is the top of the text. The plain path adds the ascent to get the baseline. Runs or layout
	 * flags send the text through the multi-font view instead.
	 */
	public void textOut(
			int x,
			int y,
			boolean bSaveClip,
			Rect pClipRect,
			CharBuffer pBuffer,
			int nStart,
			int nCount,
			MFTextRuns pRuns,
			int layoutFlags
		)
	{
		if(nCount > 0)
		{
			boolean bClip = bSaveClip && checkClipRect(pBuffer, nStart, nCount, x, y, pClipRect);

			if(pRuns != null || layoutFlags != 0)
				getMultiFontTextView().textOut(this, x, y, pBuffer, nStart, nCount, pRuns, layoutFlags);
			else
				drawChars(pBuffer, nStart, nCount, x, y + getTextAscent());

			if(bClip)
				restoreClip();
		}
	}

	public final void textOut(
			int x,
			int y,
			boolean bSaveClip,
			Rect pClipRect,
			CharBuffer pBuffer,
			int nStart,
			int nCount,
			MFTextRuns pRuns
		)
	{
		textOut(x, y, bSaveClip, pClipRect, pBuffer, nStart, nCount, pRuns, 0);
	}

	public final void textOut(
			int x,
			int y,
			boolean bSaveClip,
			Rect pClipRect,
			CharBuffer pBuffer,
			int nStart,
			int nCount
		)
	{
		textOut(x, y, bSaveClip, pClipRect, pBuffer, nStart, nCount, null);
	}

	public final void textOut(
			int x,
			int y,
			boolean bSaveClip,
			Rect pClipRect,
			CharBuffer pBuffer,
			MFTextRuns pRuns
		)
	{
		textOut(x, y, bSaveClip, pClipRect, pBuffer, 0, pBuffer.m_nLength, pRuns);
	}

	public final void textOut(
			int x,
			int y,
			boolean bSaveClip,
			Rect pClipRect,
			CharBuffer pBuffer
		)
	{
		textOut(x, y, bSaveClip, pClipRect, pBuffer, null);
	}

	public final void textOut(
			CharBuffer pBuffer,
			Rect pRect,
			Rect pClipRect,
			MFTextRuns pRuns
	)
	{
		textOut(pRect.left, pRect.top, true, pClipRect, pBuffer, pRuns);
	}

	public final void textOut(
			CharBuffer pBuffer,
			Rect pRect,
			Rect pClipRect
	)
	{
		textOut(pRect.left, pRect.top, true, pClipRect, pBuffer);
	}

	/**
	 * Draws the text in pieces, each starting at a space position. x advances by the width
	 * recorded for each space entry. The clip is saved only when pRect is not inside pClipRect.
	 */
	public void textOut(FormatBuffer pBuffer, Rect pRect, Rect pClipRect)
	{
		boolean bClip = !pClipRect.contains(pRect);
		if(bClip)
			saveClip(pClipRect);
		int nStart = 0,
			x = pRect.left,
			y = pRect.top + getTextAscent();
		for(int i = 0; i < pBuffer.m_nSpaceChars; ++i)
		{
			SpaceChar pSpace = pBuffer.m_spaceChars[i];
			int iSpacePosition = pSpace.m_nPos;
			drawChars(pBuffer, nStart, iSpacePosition - nStart, x, y);
			nStart = iSpacePosition;
			x += pSpace.m_nWidthOfStringBefore + pSpace.m_nCharWidth;
		}
		drawChars(pBuffer, nStart, pBuffer.m_nLength - nStart, x, y);
		if(bClip)
			restoreClip();
	}

	private Rect tmpRect = new Rect();

	/**
	 * Goes through the shared tmpRect, so this is not reentrant. Only width and height are copied
	 * back, and rc.x and rc.y are left unchanged.
	 */
	public void drawText(CharBuffer pBuffer, Rectangle rc, int nFormat)
	{
		tmpRect.set(rc);
		drawText(pBuffer, tmpRect, nFormat);
		rc.width = tmpRect.getWidth();
		rc.height = tmpRect.getHeight();
	}

	public void drawText(CharBuffer pBuffer, Rectangle rc, MFTextStyle pStyle)
	{
		tmpRect.set(rc);
		drawText(pBuffer, tmpRect, pStyle);
		rc.width = tmpRect.getWidth();
		rc.height = tmpRect.getHeight();
	}

	public void drawText(CharBuffer pBuffer, Rectangle rc, MFTextStyle pStyle, int format)
	{
		tmpRect.set(rc);
		drawText(pBuffer, tmpRect, pStyle, format);
		rc.width = tmpRect.getWidth();
		rc.height = tmpRect.getHeight();
	}

	private MFTextView m_txtView;

	/**
	 * Created on first use and reused after that.
	 */
	protected MFTextView getMultiFontTextView()
	{
		if(m_txtView == null)
			m_txtView = new MFTextView(null, m_group);

		return m_txtView;
	}

	// returns the reading order flag if the text contains digits, otherwise 0
	protected final int getComplexFormatting(char[] buf, int off, int nCount)
	{
		int nFlags = 0;
		int ctxReading = getMultiFontTextView().getTextLayoutInfo().resolveContextReadingOrder(buf, off, nCount);
		if(ctxReading == 2)
			nFlags |= RTLREADING;
		else
			nFlags |= LTRREADING;

		for(int i = off; i < off+nCount; i++)
			if(buf[i] >= '0' && buf[i] <= '9')
				return nFlags;

		return 0;
	}


	public void drawText(CharBuffer pBuffer, Rect pRect, MFTextStyle pStyle)
	{
		getMultiFontTextView().drawText(this, pBuffer, pRect, pStyle, 0);
	}

	/**
	 * Justifies textstyle according to format using Rect pRect as text region rectangle and paints it.
	 * @param pBuffer the text buffer
	 * @param pRect the text region rectangle
	 * @param pStyle the textstyle to use for the buffer
	 * @param nFormat formatting flags like CENTER, TOP, etc.
	 */
	public void drawText(CharBuffer pBuffer, Rect pRect, MFTextStyle pStyle, int nFormat)
	{
		getMultiFontTextView().drawText(this, pBuffer, pRect, pStyle, nFormat);
	}

	public void drawText(MFText pText, Rect pRect, int nFormat)
	{
		getMultiFontTextView().drawText(this, pText, pRect, nFormat);
	}

	public void drawText(CharBuffer pBuffer, Rect pRect, int nFormat)
	{
		drawText(pBuffer, pRect, nFormat, null);
	}

	/**
	 * Justifies text according to format using Rect pRect as text region rectangle and paints it.
	 * @param pBuffer text buffer, should not be null.
	 * @param pRect the text region rectangle
	 * @param nFormat formatting flags like CENTER, TOP, etc.
	 * @param pRuns the text runs, may be null
	 */
	public void drawText(CharBuffer pBuffer, Rect pRect, int nFormat, MFTextRuns pRuns)
	{
		getMultiFontTextView().drawText(this, pBuffer, pRect, nFormat, pRuns);
	}

	/**
	 * Draws chars indicated by the CharBuffer, using the currently selected Font,
	 * starting at the specified location.
	 * @param pBuffer buffer containing the chars to draw.
	 * @param nStart index of the first char to draw.
	 * @param nCount number of chars to draw.
	 * @param x coordinate to place the left bound of the string.
	 * @param y coordinate of the text baseline.
	 */
	public void drawChars(CharBuffer pBuffer, int nStart, int nCount, int x, int y)
	{
		if(nCount != 0)
		{
			drawText(pBuffer.m_chars, nStart, nCount, x, y);

			// Underline and strikeout replace the current pen with a one-unit pen in the text
			// color and do not restore it. The underline is half the descent below the baseline,
			// and the strikeout is a third of the ascent above it.
			if(m_curFont.m_bStrikeout || m_curFont.m_bUnderline)
			{
				setPen(1, 1, m_iTextPalIndex);
				int x2 = x + getTextExtentX(pBuffer, nStart, nCount);
				if(m_curFont.m_bUnderline)
					drawLine(x, y + getTextDescent() / 2, x2, y + getTextDescent() / 2);
				if(m_curFont.m_bStrikeout)
					drawLine(x, y - getTextAscent() / 3, x2, y - getTextAscent() / 3);
			}
		}
	}

	/**
	 * Universal drawText, which uses both the rect parameter,
	 * rotation parameter and gdiFlags
	 */
	public void drawChars(CharBuffer pBuffer, int nStart, int nCount, int x, int y, double nRotation)
	{
		// Rotation is in radians (it goes to Math.sin and Math.cos). The unrotated path is used
		// when the DC cannot rotate text or the angle is 0.
		if(!canRotateText() || nRotation == 0)
		{
			drawChars(pBuffer, nStart, nCount, x, y);
			return;
		}
		if(nCount != 0)
		{
			drawText(pBuffer.m_chars, nStart, nCount, x, y, nRotation);

			if(m_curFont.m_bStrikeout || m_curFont.m_bUnderline)
			{
				setPen(1, 20, m_iTextPalIndex);
				double dSin = Math.sin(nRotation);
				double dCos = Math.cos(nRotation);
				int nTextWidth = getTextExtentX(pBuffer, nStart, nCount);
				if(m_curFont.m_bUnderline)
				{
					drawLine(x, y, (int)(x + nTextWidth*dCos + 0.5), (int)(y + nTextWidth*dSin + 0.5));
				}
				if(m_curFont.m_bStrikeout)
				{
					// The strikeout start is moved perpendicular to the baseline by half the text
					// height less the descent, and the line then runs parallel to the underline.
					int x2 = (int)(x - dSin*getTextDescent() + dSin*(getTextHeight()/2) + 0.5);
					int y2 = (int)(y + dCos*getTextDescent() - dCos*(getTextHeight()/2) + 0.5);

					drawLine(x2, y2, (int)(x2 + nTextWidth*dCos + 0.5), (int)(y2 + nTextWidth*dSin + 0.5));
				}
			}
		}
	}

	public AbstractPen getCurrentPen()
	{
		return m_curPen;
	}

	public AbstractBrush getCurrentBrush()
	{
		return m_curBrush;
	}

	public Font getCurrentFont()
	{
		return m_curFont;
	}

	protected boolean equalFont(Font fnt)
	{
		// A font counts as equal only if the current font was not reset (palette index not -1) and
		// the height, bold, italic and name match. A null current name matches any name.
		boolean bEq = (m_curFont.m_nPalIndex != -1) && (m_curFont.m_nHeight == fnt.m_nHeight)
			  && (m_curFont.m_bBold == fnt.m_bBold) && (m_curFont.m_bItalic == fnt.m_bItalic)
			&& (m_curFont.m_name == null || m_curFont.m_name.equals(fnt.m_name));

		m_curFont.copy(fnt);
		return bEq;
	}

	private int m_iFontScale = -1;
	private int m_iFontRes = -1;
	protected int m_iFlags = 0;
	private int m_iLastScale = -1;

	public void setFont(Font fnt, int iFontScale, int iFontRes)
	{
		// A null font clears every cached value and sets the current palette index to -1. This
		// makes the next equalFont return false, so the next non-null font always reaches setFnt.
		if(fnt == null)
		{
			m_iFontScale = -1;
			m_iFontRes = -1;
			m_iLastScale = -1;
			m_curFont.m_nPalIndex = -1;
		}
		else
		{
			m_iTextPalIndex = fnt.m_nPalIndex;

			// equalFont must stay first. It always copies fnt into m_curFont, and the
			// short-circuit would skip that copy if it came later. The scale check makes a later
			// setScale force the device font to be rebuilt even when the font itself is unchanged.
			if( !equalFont(fnt) ||
			    (iFontScale != m_iFontScale) ||
			    (iFontRes != m_iFontRes) ||
			    (getScale() != m_iLastScale))
			{
				m_iFontScale = iFontScale;
				m_iFontRes = iFontRes;
				m_iLastScale = getScale();
				setFnt(fnt, iFontScale, iFontRes);
			}
		}
	}

	/**
	 * m_nHeight is in twips, so height in pixels = twips * res / 1440. For example, 200 twips at
	 * 96 gives 13.33, which rounds to 13. The font scale is applied separately only when res is
	 * not already the scaled logical Y resolution, so the scale is never applied twice.
	 */
	protected int getFontHeight(Font fnt, int iFontScale, int iFontRes)
	{
		int iFontHeight;
		double dFontHeight = (double)fnt.m_nHeight*(double)iFontRes;

		if( (iFontScale != 100) &&
		    (scaleRound(getLogPixelsY(), iFontScale) != iFontRes) )

			iFontHeight = scaleRound(dFontHeight/(double)1440, iFontScale);
		else
			iFontHeight = round(dFontHeight/(double)1440);

		return iFontHeight;
	}

	/**
	 * -1 means no font has been set, so the logical Y resolution is reported instead.
	 */
	public int getFontRes()
	{
		return m_iFontRes == -1 ? getLogPixelsY() : m_iFontRes;
	}

	/**
	 * -1 means no font has been set, so 100 is reported instead.
	 */
	public int getFontScale()
	{
		return m_iFontScale == -1 ? 100 : m_iFontScale;
	}

	private ImageMapElement m_imageMap = null;

	public void setImageMap(ImageMapElement imageMap)
	{
		m_imageMap = imageMap;
	}

	public ImageMapElement getImageMap()
	{
		return m_imageMap;
	}

	public boolean isGeneratingImageMap()
	{
		return m_imageMap != null;
	}

	/**
	 * Moves to the parent element. An image map must be set first.
	 */
	public void collapseImageMap()
	{
		m_imageMap = m_imageMap.getParent();
	}

	private boolean m_bScaleBrushes = false;

	public boolean isScaleBrushes()
	{
		return m_bScaleBrushes;
	}

	public void setScaleBrushes(boolean bScaleBrushes)
	{
		m_bScaleBrushes = bScaleBrushes;
	}

	public int[] getCurrentBrushBytes()
	{
		return null;
	}

	public int getCurrentBrushWidth()
	{
		return -1;
	}

	public int getCurrentBrushHeight()
	{
		return -1;
	}

	public void fillPieSlice(double x, double y, double width, double height, double startAngle, double angleSteps)
	{

	}

	public void framePieSlice(double x, double y, double width, double height, double startAngle, double angleSteps)
	{

	}

	public void pieSlice(double x, double y, double width, double height, double startAngle, double angleSteps)
	{
		if(!m_curBrush.isHollow())
			fillPieSlice(x, y, width, height, startAngle, angleSteps);
		if(!m_curPen.isNull())
			framePieSlice(x, y, width, height, startAngle, angleSteps);
	}

	public Group getGroup()
	{
		return m_group;
	}

	private Group m_group;

	protected boolean m_bDisposeOfGraphics;
	private int m_iOrgX;
	private int m_iOrgY;
	private int m_iWindowOrgX;
	private int m_iWindowOrgY;
	private int m_iViewportOrgX;
	private int m_iViewportOrgY;
	private int m_iLineX;
	private int m_iLineY;
	protected Font m_curFont;
	private int m_iScale = 100;
	private double m_dResX = -1,
	    m_dResY = -1,
	    m_dLogResX = -1,
	    m_dLogResY = -1;

	protected Adapter m_Adapter;
	protected int m_nFinalRendering = 0;

	protected AbstractBrush m_curBrush;
	private Brush m_brush;
	protected AbstractPen m_curPen;
	private Pen m_pen;

	protected int m_iTextPalIndex;

	private static final boolean m_bDoClipping = true;

	/**
	 * Logical resolution = device resolution * scale / 100, for example 96 dpi at 150 gives 144.
	 * setScale and setPixelRes both call this, so the fields must only be changed through them.
	 * Until setPixelRes gets real values, the resolutions are -1 and all twips conversions come
	 * out negative.
	 */
	private void updateLogicalResolution()
	{
		m_dLogResX = scale(m_dResX, m_iScale);
		m_dLogResY = scale(m_dResY, m_iScale);
	}

	public int getPercentOfTextHeight(int percents, boolean bHiPrecision)
	{
		return scale(getTextHeight(), percents, bHiPrecision);
	}

	public int getPercentOfTextAscent(int percents, boolean bHiPrecision)
	{
		return scale(getTextAscent(), percents, bHiPrecision);
	}

	/**
	 * The high-precision form rounds the half-size. For example, w = 5 adds 3 instead of 2.
	 */
	public int getCenterX(int x, int w, boolean bHiPrecision)
	{
		return x + (bHiPrecision ? round(w / 2.0) : w / 2);
	}

	public int getCenterY(int y, int h, boolean bHiPrecision)
	{
		return y + (bHiPrecision ? round(h / 2.0) : h / 2);
	}

	public int getLeftFromCenter(int xC, int w, boolean bHiPrecision)
	{
		return xC - (bHiPrecision ? round(w / 2.0) : w / 2);
	}

	public int getTopFromCenter(int yC, int h, boolean bHiPrecision)
	{
		return yC - (bHiPrecision ? round(h / 2.0) : h / 2);
	}

	protected static int scale(int nTwips, int percents, boolean bRound)
	{
		if(percents == 100)
			return nTwips;
		else
		{
			if(bRound)
				return scaleRound(nTwips, percents);
			else
				return scaleNoRound(nTwips, percents);
		}
	}

	/**
	 * The multiplication is done in long so that large values times percents cannot overflow an
	 * int. The result is truncated toward zero, for example 1000 at 33 gives 330.
	 */
	private static int scaleNoRound(int nVal, int percents)
	{
		return (int)(((long)nVal * (long)percents)/ 100);
	}

	public double twips2DrawX(double twips)
	{
		return twips2DeviceX(twips);
	}

	public int twips2DrawX(int twips)
	{
		return twips2DeviceX(twips);
	}

	public double twips2DrawY(double twips)
	{
		return twips2DeviceY(twips);
	}

	public int twips2DrawY(int twips)
	{
		return twips2DeviceY(twips);
	}

	public double device2DrawX(double coord)
	{
		return coord;
	}

	public int device2DrawX(int coord)
	{
		return coord;
	}

	public double device2DrawY(double coord)
	{
		return coord;
	}

	public int device2DrawY(int coord)
	{
		return coord;
	}

	public double draw2TwipsX(double drawCoord)
	{
		return device2TwipsX(drawCoord);
	}

	public int draw2TwipsX(int drawCoord)
	{
		return device2TwipsX(drawCoord);
	}

	public double draw2TwipsY(double drawCoord)
	{
		return device2TwipsY(drawCoord);
	}

	public int draw2TwipsY(int drawCoord)
	{
		return device2TwipsY(drawCoord);
	}

	public double draw2DeviceX(double drawCoord)
	{
		return drawCoord;
	}

	public int draw2DeviceX(int drawCoord)
	{
		return drawCoord;
	}

	public double draw2DeviceY(double drawCoord)
	{
		return drawCoord;
	}

	public int draw2DeviceY(int drawCoord)
	{
		return drawCoord;
	}

	public void debugVertexes(Polygon p)
	{
	}

	// return the position of the center of the pen line, in relation to the center of the pixel, based on the penwidth
	public int getLineOffsetX(Pen pen)
	{
		int margin = twips2DeviceX(pen.getWeight());
		return margin > 0 && margin % 2 == 0 ? 0 : 1;
	}

	public int getLineOffsetY(Pen pen)
	{
		int margin = twips2DeviceY(pen.getWeight());
		return margin > 0 && margin % 2 == 0 ? 0 : 1;
	}

}
