/*
 * Wraps one drawing ShapeImpl on a sheet in a flat object API whose getters and setters translate
 * between small public codes and the shape's numbered properties, font and alignment formats,
 * picture data and anchor. Most feature accessors first check that the shape supports the feature
 * (line, fill, arrow, text or picture) and otherwise throw F1Exception with code 37. They then
 * take the workbook lock of the owning sheet and release it in a finally block. Text formatting
 * goes through one cached ShapeFormatImpl: getFormat loads it from the shape, optionally for a
 * character range; the caller edits its font or alignment; and setFormat passes it back to the
 * shape. The list, selection, value and cell-link methods throw for every object.
 */
package com.f1j.ss;

import com.f1j.drawing.Helpers;
import com.f1j.drawing.PictureImpl;
import com.f1j.drawing.PropertyConstants;
import com.f1j.drawing.Shape;
import com.f1j.drawing.ShapeConstants;
import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.AlignFormat;
import com.f1j.paint.FontFormat;
import com.f1j.util.F1Exception;
import com.f1j.util.F1UnsupportedOperationException;
import com.f1j.util.Obj;
import com.f1j.util.UnsupportedFeatureException;

import java.awt.Point;
import java.io.FileInputStream;
import java.net.URL;

/**
 * An instance is bound to one shape for its lifetime: m_sp and m_sheet are assigned only in the
 * constructor, and m_format only lazily in getFormat.
 */
public class GRObject extends Obj implements ShapeConstants, PropertyConstants 
{
    /**
     * The wrapped drawing shape. Most accessors read its m_eType, m_eShape or its usesLineFormat,
     * usesFillFormat and usesArrowFormat flags to decide whether the call is allowed.
     */
    private ShapeImpl      m_sp;
    /**
     * Sheet that owns the shape, found through the drawing client. It supplies the workbook lock,
     * the palette for color conversion and the drawing client that creates the shape format.
     */
    private SheetImpl      m_sheet;
    /**
     * Created lazily by getFormat and reused by every later font or alignment call. Each use
     * reloads it from the shape through put, so no state from an earlier call is read back.
     */
    private ShapeFormatImpl m_format;
    
    /**
     * Cell link kinds. Every cell method below throws code 37, so these codes are not consumed in
     * this class.
     */
    public final static short    eCellNone     = 0;
    public final static short    eCellValue    = 1;
    public final static short    eCellText     = 2;
    
    /**
     * Object type codes. getType produces only eLine, eRectangle, eOval, eText, eChart, ePicture
     * and eGroup, while isValidObjectType accepts all fourteen values from 0 to 13.
     */
    public final static short     eLine       = 0;
    public final static short     eRectangle  = 1;
    public final static short     eOval       = 2;
    public final static short     eArc        = 3;
    public final static short     eChart      = 4;
    public final static short     eText       = 5;
    public final static short     eButton     = 6;
    public final static short     ePicture    = 7;
    public final static short     ePolygon    = 8;
    public final static short     eDropDown   = 9;
    public final static short     eCheckBox   = 10;
    public final static short     eListBox    = 11;
    public final static short     eGroup      = 12;
    public final static short     eRadioButton= 13;
    
    /**
     * Arrow head styles as returned by getArrowStyle and accepted by setArrowStyle. Any other
     * value passed to the setter is stored as the style that reads back as eArrowNone.
     */
    public final static short     eArrowNone    = 0;
    public final static short     eArrowHollow  = 1;
    public final static short     eArrowFilled  = 2;
    
    /**
     * Arrow head sizes shared by the length and width accessors, which map small, medium and large
     * to stored values 0, 1 and 2.
     */
    public final static short     eArrowSmall   = 0;
    public final static short     eArrowMedium  = 1;
    public final static short     eArrowLarge   = 2;

    public GRObject() {
	}

    /**
     * Resolves the owning sheet once, from the client of the shape's drawing. The lock, palette
     * and format calls all go through this sheet.
     */
    public GRObject(ShapeImpl sp)
	{
        m_sp = sp;
        m_sheet = SheetImpl.fromDrawingClient(m_sp.m_dg.getClient());
	}
    
    /**
     * Returns the ShapeImpl that this API object represents.
     * 
     * @return ShapeImpl
     */
    public ShapeImpl getShapeImpl() {
        return m_sp;
    }
	
	/**
	 * Non-group shapes are rejected with code 37, and groups with UnsupportedFeatureException.
	 */
	public void addObject(GRObject grObject) throws F1Exception {
        if (!m_sp.isGroup()) {
            throw new F1Exception( (short) 37 );
        }

        throw new UnsupportedFeatureException();
	}

    /**
     * Copies the given object's shape into this one. Both must report the same getType; because
     * getType throws for shape kinds it does not recognise, such shapes cannot be copied. This
     * object's book lock is taken before the source's, and the nested finally blocks release them
     * in reverse order, even when the copy throws.
     */
    public void copy(GRObject grObject) throws F1Exception {
        if ( this.getType() != grObject.getType())
	        throw new F1Exception( (short) 37 );

        getLock();
        try {
            grObject.getLock();
            
            try {
                // CopyInfo is built with this object's sheet first and the source sheet second. It
                // is then initialised from the source drawing and this drawing before
                // ShapeImpl.copy runs with it.
                SheetImpl   h_sheet = grObject.getClientDataImpl().getSheet();
                ShapeImpl   sp = grObject.getShapeImpl();
                CopyInfo ci = new CopyInfo(getClientDataImpl().getSheet(), h_sheet);
                
                Helpers.initCopyInfo(ci, sp.m_dg, m_sp.m_dg);
                m_sp.copy(sp, ci);
            }
            finally {
                grObject.releaseLock();
            }
        }
        finally {
            releaseLock();
        }
	}

	/**
	 * Same checks as addObject: code 37 for non-groups and UnsupportedFeatureException for groups.
	 */
	public void removeAllObjects() throws F1Exception {
        if (!m_sp.isGroup()) {
            throw new F1Exception( (short) 37 );
        }

        throw new UnsupportedFeatureException();
	}


	/**
	 * The selection, item and value methods throw code 37 for every object, whatever its type.
	 */
	public void setMultipleSelections( boolean multipleSelections )
			throws F1Exception
		{
		throw new F1Exception( (short) 37 );
		}
		
    
	public boolean allowsMultipleSelections() throws F1Exception {
	    throw new F1Exception( (short) 37 );
	}

	public void setSelections(int[] selections) throws F1Exception {
	    throw new F1Exception( (short) 37 );
	}

	public int getSelectionCount() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	public int[] getSelections() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	public void getSelections(int[] selections) throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	
	public void addItem(String item) throws F1Exception {
        throw new F1Exception( (short) 37 );
	}
	
	public void deleteItem(int item) throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	/**
	 * Property 469 is mapped as 2 to eArrowLarge, 0 to eArrowSmall and any other value to
	 * eArrowMedium. setArrowLength writes the reverse mapping, so a stored 7 reads as medium and
	 * is written back as 1.
	 */
	public short getArrowLength() throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }
        
        getLock();
        try
		{
		    switch( m_sp.getInt( (short) 469 ) )
		    {
		    case 2:  return eArrowLarge;
		    case 0:  return eArrowSmall;
		    default: return eArrowMedium;
		    }
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Stored values 1 through 4 of property 465 all read as eArrowFilled, 5 reads as eArrowHollow
	 * and anything else as eArrowNone. setArrowStyle writes 1 for filled, so a stored 3 that is
	 * read and written back becomes 1.
	 */
	public short getArrowStyle() throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }
        
        getLock();
        try
		{
        switch( m_sp.getInt( (short) 465 ) )
        {
        case 1:
        case 2:
        case 3:
        case 4:        return eArrowFilled;
        case 5:        return eArrowHollow;
        default:       return eArrowNone;
        }
        }
        finally 
        {
          releaseLock();
        }
  }

	/**
	 * Same mapping as getArrowLength, applied to property 468.
	 */
	public short getArrowWidth() throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }
        
        getLock();
        try
		{
		    switch( m_sp.getInt( (short) 468 ) )
		    {
		    case 2:  return eArrowLarge;
		    case 0:  return eArrowSmall;
		    default: return eArrowMedium;
		    }
        }
        finally 
        {
        releaseLock();
        }
	}
	
	/**
	 * The cell-link getters and setters throw code 37 whatever the shape is.
	 */
	public String getCell() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	public int getCellCol() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	public int getCellRow() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

    public short getCellType() throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    /**
     * Translates m_eType, and for m_eType 1 also m_eShape, into a public type code. For example,
     * m_eType 1 with m_eShape 3 yields eText, and m_eType 2 yields eChart only when the shape is
     * an FcChartImpl. Any other combination falls out of the switch to
     * F1UnsupportedOperationException, and the finally block still releases the lock.
     */
    public short getType() {
        getLock();
        try {
            switch( m_sp.m_eType ) { 
                case 3:
                    return ePicture;
    
                case 4:
                    return eGroup;
    
                case 1:
                    switch( m_sp.m_eShape ) {
                        case 2:
                            return GRObject.eLine;
                    
                        case 0:
                            return GRObject.eRectangle;
                    
                        case 3:
                            return GRObject.eText;
                        
                        case 1:
                            return GRObject.eOval;
                    }
                    
                    // An unmatched m_eShape value leaves the switch and reaches the throw below.
                    break;
                    
                case 2:
                    if ( m_sp instanceof FcChartImpl )
                        return GRObject.eChart;
                    
                    break;
            }
    
            throw new F1UnsupportedOperationException();
        }
        finally {
            releaseLock();
        }
    }

	public int getValue() throws F1Exception {
        throw new F1Exception( (short) 37 );
	}
	
	public void insertItem(int index, String item) throws F1Exception {
        throw new F1Exception( (short) 37 );
	}

	/**
	 * Accepts exactly the fourteen type constants 0 to 13; for example 13 (eRadioButton) is valid
	 * and 14 is not. A type accepted here may still never be produced by getType.
	 */
	public static boolean isValidObjectType(short type) {
	    switch( type )
	    {
	    case eLine:
	    case eRectangle:
	    case eOval:
	    case eArc:
	    case eChart:
	    case eText:
	    case eButton:
	    case ePicture:
	    case ePolygon:
	    case eDropDown:
	    case eCheckBox:
	    case eListBox:
	    case eGroup:
	    case eRadioButton:
	        return true;
	    default:
	        return false;
	    }
	}
	
	/**
	 * Only pictures (m_eType 3) are accepted. true changes nothing, which matches isAutoSize
	 * always reporting true, and false is refused with UnsupportedFeatureException.
	 */
	public void setAutoSize(boolean autoSize) throws F1Exception {
	    if ( m_sp.m_eType != 3 )
	        throw new F1Exception( (short) 37 );
	    
	    if ( autoSize == false )
	        throw new UnsupportedFeatureException();
	}

    public void setCell(short cellType, int row, int col) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    public void setCell(String cell) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    public void setCell(short cellType, String cell) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    public void setCellCol(int col) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    public void setCellRow(int row) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    public void setCellType(short type) throws F1Exception {
        throw new F1Exception( (short) 37 );
    }

    /**
     * Returns 1 or 0 when the loaded font defines bold, and -1 when it does not. The m_eShape 3
     * check matches the shape kind that getType reports as eText.
     */
    public int getFontBold() throws F1Exception 
	{
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
        getLock();
        try
		{
        FontFormatImpl  font = getFormat().m_font;
        
        if ( font.isDefineProp( FontFormat.eBold ) )
            return ( font.isBold() ? 1 : 0 );

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Same as getFontBold, but loads the format for a character range. getFormat(int, int) throws
	 * code 2 when either position is outside the text or start exceeds end.
	 */
	public int getFontBold(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
	    
        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eBold ) )
            return ( font.isBold() ? 1 : 0 );
        
        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Returns the stored color value when the font defines one, otherwise -1.
	 */
	public int getFontColor() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        FontFormatImpl  font = getFormat().m_font;
        
        if ( font.isDefineProp( FontFormat.eColor ) )
            return font.getColor();
        
        return -1;
        }
        finally 
        {
          releaseLock();
        }
    }

	/**
	 * Ranged form of getFontColor, using the same range validation as the other ranged getters.
	 */
	public int getFontColor(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
	    
        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eColor ) )
            return font.getColor();

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Returns 1 or 0 when italic is defined for the whole text box, else -1.
	 */
	public int getFontItalic() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        FontFormatImpl  font = getFormat().m_font;
        
        if ( font.isDefineProp( FontFormat.eItalic ) )
            return ( font.isItalic() ? 1 : 0 );

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Ranged form of getFontItalic; an invalid range throws code 2 before anything is read.
	 */
	public int getFontItalic(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eItalic ) )
            return ( font.isItalic() ? 1 : 0 );

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Returns null rather than -1 when the font does not define a name.
	 */
	public String getFontName() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        FontFormatImpl  font = getFormat().m_font;

        if ( font.isDefineProp( FontFormat.eName ) )
            return font.getName();

        return null;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Ranged form of getFontName, with null for an undefined name.
	 */
	public String getFontName(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
	    
        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eName ) )
            return font.getName();
        
        return null;
        }
        finally 
        {
          releaseLock();
        }
	}

	
	/**
	 * Size is reported in twips, as stored by the font, or -1 when undefined.
	 */
	public int getFontSize() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
	    
        getLock();
        try
		{
        FontFormatImpl  font = getFormat().m_font;

        if ( font.isDefineProp( FontFormat.eSize ) )
            return font.getSizeTwips();

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Ranged form of getFontSize, also in twips.
	 */
	public int getFontSize(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eSize ) )
            return font.getSizeTwips();

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Reports 1 only for single underline. Any other defined underline style reads as 0, and an
	 * undefined one as -1.
	 */
	public int getFontUnderline() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        FontFormatImpl  font = getFormat().m_font;

        if ( font.isDefineProp( FontFormat.eUnderline ) )
            return font.getUnderline() == FontFormat.eUnderlineSingle ? 1 : 0;

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Ranged form of getFontUnderline, with the same 1, 0 and -1 results.
	 */
	public int getFontUnderline(int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        FontFormatImpl  font = getFormat( startPosition, endPosition ).m_font;

        if ( font.isDefineProp( FontFormat.eUnderline ) )
            return font.getUnderline() == FontFormat.eUnderlineSingle ? 1 : 0;

        return -1;
        }
        finally 
        {
          releaseLock();
        }
	}
	
	/**
	 * Maps a public Shape back to its ShapeImpl and returns the GRObject held by its client data.
	 * The cast raises ClassCastException if that client data is not a ClientDataImpl.
	 */
	public static GRObject getGRObject(Shape apiShape) {
	    ShapeImpl   shapeImpl = ShapeImpl.fromShape(apiShape);
	    return ((ClientDataImpl)shapeImpl.m_cd).getGRObject();
	}
	
	/**
	 * Returns 2 for center, 3 for right, 4 for justify, and 1 for every other alignment, including
	 * left. setHorizontalAlignment accepts the same numbers.
	 */
	public int getHorizontalAlignment() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        AlignFormat.EHorizontal alignment =
            getFormat().align().getHorizontalAlignment();
        
        if ( alignment == AlignFormat.eHorizontalCenter )
            return 2;
        
        if ( alignment == AlignFormat.eHorizontalRight )
            return 3;
        
        if ( alignment == AlignFormat.eHorizontalJustify )
            return 4;
	        
        return 1;
        }
        finally 
        {
          releaseLock();
        }

	}
    
    /**
     * ID kept in the shape's client data. getNextObject uses it to find the object that follows
     * this one on the sheet.
     */
    public int getID() {
        getLock();
        try
		{
        return getClientDataImpl().m_nID;
        }
        finally 
        {
          releaseLock();
        }

    }
	/**
	 * Pictures only. Returns null when the picture holds no image.
	 */
	public byte[] getImage() throws F1Exception {
	    if ( m_sp.m_eType != 3 )
	        throw new F1Exception( (short) 37 );
	    
        getLock();
        try
		{
	    PictureImpl  pict = (PictureImpl) m_sp;

	    return pict.hasImage() ? pict.getImage() : null;
        }
        finally 
        {
          releaseLock();
        }
	}

	public String getImageFileName() throws F1Exception {
	    if ( m_sp.m_eType != 3 )
	        throw new F1Exception( (short) 37 );
	    
        getLock();
		releaseLock();
		return null;
	}
	  
	public String getImageURL() throws F1Exception {
        if ( m_sp.m_eType != 3 )
            throw new F1Exception( (short) 37 );
        
        getLock();
		releaseLock();
		return null;
	}

	public String getItem(int index) throws F1Exception {
		throw new F1Exception( (short) 37 );
	}

	public int getItemCount() throws F1Exception {
		throw new F1Exception( (short) 37 );
	}

	public String getItems() throws F1Exception {
		throw new F1Exception( (short) 37 );
	}

	/**
	 * Converts property 448 to RGB using the book palette, passing 0 where the fill color getters
	 * pass 0x00FFFFFF. setLineColor stores the caller's value through Helpers.flipRGB.
	 */
	public int getLineColor() throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        return Helpers.getRGB(m_sheet.m_book.getPalette(), 
                              m_sp.getInt( (short) 448 ), 0 );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Style translation is delegated to GRObjectCompatibility, which also performs the matching
	 * write in setLineStyle.
	 */
	public short getLineStyle() throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        return GRObjectCompatibility.getGRObjectPenStyle( m_sp );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Weight translation is likewise delegated to GRObjectCompatibility, paired with
	 * setDrawingPenWeight in setLineWeight.
	 */
	public int getLineWeight() throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
		    return GRObjectCompatibility.getGRObjectPenWeight( m_sp );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Reports true for any picture, and code 37 for other shapes; setAutoSize stores nothing.
	 */
	public boolean isAutoSize() throws F1Exception {
        if ( m_sp.m_eType != 3 )
            throw new F1Exception( (short) 37 );

        return true;
	}

	/**
	 * Reports false for any shape with a line format, consistent with setLineAuto accepting only
	 * false.
	 */
	public boolean isLineAuto() throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        return false;
	}

	/**
	 * Reads the shape's selection permission while holding the lock.
	 */
	public boolean isSelectable() {
	    getLock();
	    try
		{
	    return m_sp.isAllowSelection();
        }
        finally 
        {
          releaseLock();
        }
	}

	public boolean isVisible() {
	    return true;
	}

	/**
	 * Calls ShapeImpl.getName with null and returns the result as a String.
	 */
	public String getName() {
	    getLock();
	    try
		{
	    return m_sp.getName(null).toString();
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Asks the owning sheet for the object after this one, keyed by this object's client ID.
	 */
	public GRObject getNextObject() {
        getLock();
        try
		{
	    return getClientDataImpl().getSheet().getNextGRObject(getClientDataImpl().m_nID);
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Fill pattern translation is delegated to GRObjectCompatibility, mirrored by
	 * setDrawingPattern in setPattern.
	 */
	public short getPattern() throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        return GRObjectCompatibility.getGRObjectPattern( m_sp );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Converts property 387 through the palette, with 0x00FFFFFF as the extra argument.
	 */
	public int getPatternBG() throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        return Helpers.getRGB(m_sheet.m_book.getPalette(), 
                              m_sp.getInt( (short) 387 ), 0x00FFFFFF );
        }
        finally 
        {
          releaseLock();
        }
	}

    /**
     * Same conversion as getPatternBG, applied to property 385.
     */
    public int getPatternFG() throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        return Helpers.getRGB(m_sheet.m_book.getPalette(), 
                              m_sp.getInt( (short) 385 ), 0x00FFFFFF );
        }
        finally 
        {
          releaseLock();
        }
    }


	/**
	 * Returns null for any shape with a fill format; setPatternURL throws
	 * UnsupportedFeatureException for such shapes.
	 */
	public String getPatternURL() throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        return null;
	}

	/**
	 * Only top-level shapes are accepted; others get F1UnsupportedOperationException. The anchor's
	 * four coordinates are placed into a new GRObjectPos in left, top, right, bottom order.
	 */
	public GRObjectPos getPos() {
        if (!m_sp.isTopLevel()) 
            throw new F1UnsupportedOperationException();

        getLock();
        try
		{
        ShapeAnchor anchor = ( ShapeAnchor ) m_sp.getAPI().getShapeAnchor();
        return new GRObjectPos(anchor.getLeft(), anchor.getTop(), anchor.getRight(),
                anchor.getBottom());
        }
        finally 
        {
          releaseLock();
        }
	}

	public Shape getShape() {
	    return m_sp.getAPI();
	}

    /**
     * Unlike the font methods, this one runs its type check inside the lock. It returns null when
     * the shape has no client textbox yet; setText creates the textbox on demand.
     */
    public String getText() throws F1Exception {
        getLock();
        try
        {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }
            
        return m_sp.hasClientTextbox() ? m_sp.m_ct.getText() : null;
        }
        finally 
        {
          releaseLock();
        }
    }

	/**
	 * Returns 2 for center, 3 for bottom, 4 for justify, and 1 for top or any other alignment.
	 */
	public int getVerticalAlignment() throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        AlignFormat.EVertical   alignment = getFormat().align().getVerticalAlignment();
        
        if ( alignment == AlignFormat.eVerticalCenter )
            return 2;
	    
        if ( alignment == AlignFormat.eVerticalBottom )
            return 3;
        
        if ( alignment == AlignFormat.eVerticalJustify )
            return 4;
	    
	    return 1;
        }
        finally 
        {
          releaseLock();
        }

}

	/**
	 * eArrowSmall stores 0 and eArrowLarge stores 2. Every other value, including an out-of-range
	 * one such as 9, stores 1, which reads back as eArrowMedium.
	 */
	public void setArrowLength(short arrowLength) throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        switch( arrowLength )
		{
        case eArrowSmall:
            m_sp.putInt( (short) 469, 0 );
            break;
            
        case eArrowLarge:
            m_sp.putInt( (short) 469, 2 );
            break;
        
        default:
            m_sp.putInt( (short) 469, 1 );
            break;
        }
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Filled stores 1 and hollow stores 5. Anything else stores 0, which getArrowStyle reads back
	 * as eArrowNone.
	 */
	public void setArrowStyle(short arrowStyle) throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        switch( arrowStyle )
		{
        case eArrowFilled:
            m_sp.putInt( (short) 465, 1 );
            break;
            
        case eArrowHollow:
            m_sp.putInt( (short) 465, 5 );
            break;
            
        default:
            m_sp.putInt( (short) 465, 0 );
            break;
        }
        }
        finally 
        {
          releaseLock();
        }

	}

	/**
	 * Unlike setArrowLength, an unrecognised value falls to the default and stores 2. So
	 * setArrowWidth(9) reads back as eArrowLarge, while setArrowLength(9) reads back as
	 * eArrowMedium.
	 */
	public void setArrowWidth(short arrowWidth) throws F1Exception {
        if (!m_sp.usesArrowFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        switch( arrowWidth )
		{
        case eArrowSmall:
            m_sp.putInt( (short) 468, 0 );
            break;
            
        case eArrowMedium:
            m_sp.putInt( (short) 468, 1 );
            break;
            
        default:
            m_sp.putInt( (short) 468, 2 );
            break;
        }
        }
        finally 
        {
          releaseLock();
        }
	}

    /**
     * Load, edit, write back: getFormat loads m_format from the shape through put, the font is
     * changed, and setFormat hands the format to the shape. Without setFormat, the next getFormat
     * would reload from the shape and the edit would be lost.
     */
    public void setFontBold(boolean bold) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        getFormat().m_font.setBold( bold );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Same sequence for a character range. Both positions are validated inside getFormat before
     * the font is touched, so an invalid range throws code 2 and changes nothing.
     */
    public void setFontBold(boolean bold, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        getFormat( startPosition, endPosition ).m_font.setBold( bold );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }
    
    /**
     * The color is stored as given, without the Helpers.flipRGB conversion that the line and fill
     * color setters apply.
     */
    public void setFontColor(int color) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat().m_font.setColor(color);
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Ranged form of setFontColor, with the same unconverted color value.
     */
    public void setFontColor(int color, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat( startPosition, endPosition ).m_font.setColor( color );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Follows the same load, edit and setFormat sequence as setFontBold.
     */
    public void setFontItalic(boolean italic) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat().m_font.setItalic( italic );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Ranged italic change, validated before any edit.
     */
    public void setFontItalic(boolean italic, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat( startPosition, endPosition ).m_font.setItalic( italic );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * The name is handed to the font as given; this method applies no check to it.
     */
    public void setFontName(String fontName) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat().m_font.setName( fontName );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Ranged form of setFontName, following the getFormat and setFormat sequence.
     */
    public void setFontName(String fontName, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat( startPosition, endPosition ).m_font.setName( fontName );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * fontSize is in twips, the unit that getFontSize returns.
     */
    public void setFontSize(int fontSize) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat().m_font.setSizeTwips( fontSize );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }


    /**
     * Ranged size change in twips; an invalid range throws code 2 first.
     */
    public void setFontSize(int fontSize, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat( startPosition, endPosition ).m_font.setSizeTwips( fontSize );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * true stores single underline and false stores none; no other underline style can be set
     * here.
     */
    public void setFontUnderline(boolean underline) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat().m_font.setUnderline(
                ( underline ) ? FontFormat.eUnderlineSingle 
                              : FontFormat.eUnderlineNone );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }


    /**
     * Ranged form of setFontUnderline with the same single-or-none choice.
     */
    public void setFontUnderline(boolean underline, int startPosition, int endPosition) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        getFormat( startPosition, endPosition ).m_font.setUnderline(
                ( underline ) ? FontFormat.eUnderlineSingle 
                              : FontFormat.eUnderlineNone );
        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    /**
     * Codes 2, 3 and 4 select center, right and justify. 1 and any unknown code, such as 0 or 7,
     * select left. setFormat then applies the chosen alignment to the shape.
     */
    public void setHorizontalAlignment(int horizontalAlignment) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        switch( horizontalAlignment )
		{
        case 2:
            getFormat().align().setHorizontalAlignment(
                    AlignFormat.eHorizontalCenter );
            break;

        case 3:
            getFormat().align().setHorizontalAlignment(
                    AlignFormat.eHorizontalRight );
            break;
            
        case 4:
            getFormat().align().setHorizontalAlignment(
                    AlignFormat.eHorizontalJustify );
            break;

        default:
            getFormat().align().setHorizontalAlignment(
                    AlignFormat.eHorizontalLeft );
            break;
        }

        setFormat();
        }
        finally 
        {
          releaseLock();
        }
    }

    
	/**
	 * Pictures only. Replaces the picture data through initFromOldObj with the given bytes.
	 */
	public void setImage(byte[] image) throws F1Exception {
	    if ( m_sp.m_eType != 3 )
	        throw new F1Exception( (short) 37 );
	    
        getLock();
        try
		{
	    ( ( PictureImpl ) m_sp ).initFromOldObj( image );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Any exception while parsing the URL or opening its stream is caught, and the picture is
	 * reinitialised with a null byte array instead, so the original failure is not reported to the
	 * caller.
	 */
	public void setImageURL(String imageURL) throws F1Exception {
        if ( m_sp.m_eType != 3 )
            throw new F1Exception( (short) 37 );

        getLock();
        try
		{
        ( ( PictureImpl ) m_sp ).initFromOldObj( new URL( imageURL ).openStream() );
        }
        catch( Exception e ) 
		{ ( ( PictureImpl ) m_sp ).initFromOldObj( ( byte [] ) null ); }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Same pattern as setImageURL for a local file: on any exception opening the file, the picture
	 * is reinitialised with null bytes.
	 */
	public void setImageFileName(String imageFileName) throws F1Exception {
        if ( m_sp.m_eType != 3 )
            throw new F1Exception( (short) 37 );

        getLock();
        try
        {
        ( ( PictureImpl ) m_sp ).initFromOldObj( new FileInputStream( imageFileName ) );
        }
		catch( Exception ex) 
		{ ( ( PictureImpl ) m_sp ).initFromOldObj( ( byte [] ) null ); }
        finally 
        {
          releaseLock();
        }
	}

	public void setItem(int index, String item) throws F1Exception {
	    throw new F1Exception( (short) 37 );
	}

	public void setItems(String items) throws F1Exception {
	    throw new F1Exception( (short) 37 );
	}

	/**
	 * The value passes through Helpers.flipRGB before it is stored in property 448, the property
	 * that getLineColor converts back through the palette.
	 */
	public void setLineColor(int rgb) throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        m_sp.putInt( (short) 448, Helpers.flipRGB( rgb ) );
        }
        finally 
        {
          releaseLock();
        }

	}

	/**
	 * Delegates to GRObjectCompatibility, which translates the public style code into drawing
	 * properties on the shape.
	 */
	public void setLineStyle(short lineStyle) throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        GRObjectCompatibility.setDrawingPenStyle( m_sp, lineStyle );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Delegates weight conversion to GRObjectCompatibility, the counterpart of getLineWeight.
	 */
	public void setLineWeight(int lineWeight) throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
		{
        GRObjectCompatibility.setDrawingPenWeight( m_sp, lineWeight );
        }
        finally 
        {
          releaseLock();
        }
	}

	/**
	 * Only false is accepted, and it changes nothing; true throws UnsupportedFeatureException.
	 */
	public void setLineAuto(boolean autoColor) throws F1Exception {
        if (!m_sp.usesLineFormat()) {
            throw new F1Exception( (short) 37 );
        }

        if ( autoColor )
            throw new UnsupportedFeatureException();
	}

	/**
	 * Renames the shape under the lock; no type check applies, so any shape can be renamed.
	 */
	public void setName(String name) {
	    getLock();
        try
		{
	    m_sp.setName( name );
        }
        finally 
        {
          releaseLock();
        }
	}
    
	/**
	 * Delegates to GRObjectCompatibility for shapes with a fill format; code 37 otherwise.
	 */
	public void setPattern(short pattern) throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        GRObjectCompatibility.setDrawingPattern( m_sp, pattern );
        }
        finally 
        {
          releaseLock();
        }
    }

	/**
	 * Stores into property 387 after Helpers.flipRGB, the same property that getPatternBG reads.
	 */
	public void setPatternBG(int rgb) throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        m_sp.putInt( (short) 387, Helpers.flipRGB( rgb ) );
        }
        finally 
        {
          releaseLock();
        }
	}

    /**
     * Stores into property 385 after Helpers.flipRGB, matching getPatternFG.
     */
    public void setPatternFG(int rgb) throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        m_sp.putInt( (short) 385, Helpers.flipRGB( rgb ) );
        }
        finally 
        {
          releaseLock();
        }
    }
    
	/**
	 * Code 37 for shapes without a fill format; all others get UnsupportedFeatureException.
	 */
	public void setPatternURL(String patternURL) throws F1Exception {
        if (!m_sp.usesFillFormat()) {
            throw new F1Exception( (short) 37 );
        }

        throw new UnsupportedFeatureException();
	}

	/**
	 * Throws code 37 for every object, whatever the points or the close flag.
	 */
	public void setPoints(Point[] points, boolean close) throws F1Exception {
        throw new F1Exception( (short) 37 );
	}
    
	/**
	 * Top-level shapes only, but the rejection here is UnsupportedFeatureException, while getPos
	 * throws F1UnsupportedOperationException. Bounds are checked under the lock: each column
	 * coordinate must lie in [0, 32768) and each row coordinate in [0, 1073741824). So anchorLeft
	 * 32767.9 passes, and 32768.0 or -0.5 throws code 37.
	 */
	public void setPos(double anchorLeft, double anchorTop, double anchorRight,
	        double anchorBottom)
			throws F1Exception {
        if ( ! m_sp.isTopLevel() )
	        throw new UnsupportedFeatureException();
        
        getLock();
        try
		{
	    // columns are limited to 32768, rows to 1073741824
	    if (   anchorLeft < 0 || anchorLeft >= 32768.0
		    || anchorRight < 0 || anchorRight >= 32768.0
		    || anchorTop < 0 || anchorTop >= 1.073741824E09
		    || anchorBottom < 0 || anchorBottom >= 1.073741824E09
	    )
        {
            throw new F1Exception( (short) 37 );
        }

        // Fetches the current anchor, sets all four coordinates on it, and hands it back through
        // setShapeAnchor to apply the new position.
        ShapeAnchor anchor = ( ShapeAnchor ) m_sp.getAPI().getShapeAnchor();
        anchor.setPosition(anchorLeft, anchorTop, anchorRight, anchorBottom);
        m_sp.getAPI().setShapeAnchor(anchor);
        }
        finally 
        {
          releaseLock();
        }
	}

	
	/**
	 * Writes through m_ct, giving the shape its client textbox first when it has none yet.
	 */
	public void setText(String text) throws F1Exception {
        getLock();
        try
        {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        if ( !m_sp.hasClientTextbox() )
            m_sp.m_ct = m_sp.m_dg.getClient().createClientTextbox();
        m_sp.m_ct.setText( text );
        }
        finally 
        {
          releaseLock();
        }
	}

	public void setValue(int value) throws F1Exception {
	    throw new F1Exception( (short) 37 );
	}

	/**
	 * 3 selects bottom, 2 center and 4 justify. 1 and any other code select top, matching the
	 * default of 1 in getVerticalAlignment.
	 */
	public void setVerticalAlignment(int verticalAlignment) throws F1Exception {
        if (m_sp.m_eShape != 3) {
            throw new F1Exception( (short) 37 );
        }

        getLock();
        try
        {
        switch ( verticalAlignment )
		{
        case 3:
            getFormat().align().setVerticalAlignment(
                    AlignFormat.eVerticalBottom );
            break;
            
        case 2:
            getFormat().align().setVerticalAlignment(
                    AlignFormat.eVerticalCenter );
            break;
            
        case 4:
            getFormat().align().setVerticalAlignment(
                    AlignFormat.eVerticalJustify );
            break;

        default:
            getFormat().align().setVerticalAlignment(
                    AlignFormat.eVerticalTop );
            break;
        }

        setFormat();
        }
        finally 
        {
          releaseLock();
        }
	}

	public void setVisible( boolean visible )
			{
			
			// Hiding an object is not supported.
			if (!visible)
				throw new F1UnsupportedOperationException();
			}
	
	/**
	 * Creates the format once, from the sheet's drawing client for the shape's drawing group. It
	 * then calls put on every use so the object reflects the shape's current state. The same
	 * object is returned each time, so a caller's earlier reference changes under a later call.
	 */
	private ShapeFormatImpl getFormat() throws F1Exception {
        if ( m_format == null )
        {
            m_format = ( ShapeFormatImpl )
                m_sheet.getDrawingClient().createShapeFormat(m_sp.m_dg.m_dgg);
        }

	    m_format.put( m_sp );
	    
	    return m_format;
			
	}
	
	/**
	 * Validates the range first, so an out-of-range call throws code 2 before m_format is created
	 * or reloaded. It then loads the format for the characters from startPosition to endPosition.
	 */
	private ShapeFormatImpl getFormat(int startPosition, int endPosition) throws F1Exception {
	    validatePositions( startPosition, endPosition );
	    
        if ( m_format == null )
        {
            m_format = ( ShapeFormatImpl )
                m_sheet.getDrawingClient().createShapeFormat(m_sp.m_dg.m_dgg);
        }

	    m_format.put( m_sp, startPosition, endPosition );
	    
	    return m_format;
	}
	
	/**
	 * Passes m_format back to the shape through get. It must follow a getFormat call: before the
	 * first one m_format is null and this call would fail with NullPointerException.
	 */
	private void setFormat() {
	    m_format.get( m_sp );
	}
	
	/**
	 * A position is valid when the shape has a client textbox and 0 <= position < text length. For
	 * a five-character text, 0 to 4 pass and 5 throws code 2; with no textbox, every position
	 * throws.
	 */
	private void validatePosition(int position) throws F1Exception {
        if ( m_sp.m_ct == null 
                || position < 0 || position >= m_sp.m_ct.getMFText().getCharBuffer().m_nLength )
            throw new F1Exception( (short) 2 );
	}
	
	/**
	 * Both ends must be valid, and start may equal end. For example, (2, 4) and (3, 3) pass, while
	 * (4, 2) throws code 2.
	 */
	private void validatePositions(int startPosition, int endPosition) throws F1Exception {
	    validatePosition( startPosition );
	    validatePosition( endPosition );
	    
	    if ( startPosition > endPosition )
            throw new F1Exception( (short) 2 );	        
	}
    
    /**
     * All locking goes through the workbook of the owning sheet, so every GRObject in the same
     * book takes the same lock.
     */
    private void getLock() {
      m_sheet.m_book.getLock();
    }
    
    private void releaseLock() {
      m_sheet.m_book.releaseLock();
    }
    
    /**
     * The shape's client data cast to ClientDataImpl, used for the object ID and for reaching the
     * owning sheet.
     */
    private ClientDataImpl getClientDataImpl() {
        return (ClientDataImpl) m_sp.m_cd;
    }
}
