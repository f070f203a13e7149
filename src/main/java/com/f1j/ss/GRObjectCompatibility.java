package com.f1j.ss;

import com.f1j.drawing.Image;
import com.f1j.drawing.PropertyConstants;
import com.f1j.drawing.ShapeConstants;
import com.f1j.drawing.ShapeImpl;
import com.f1j.util.Obj;

/**
 * Converts between legacy graphic object pattern, pen style and pen weight
 * values and the corresponding drawing shape properties.
 */
public class GRObjectCompatibility extends Obj
    implements ShapeConstants, PropertyConstants
{
    /**
     * Legacy pattern numbers, indexed by pattern image index.
     */
    public static final short[] m_patterns = new short[]
    {
	    0x0013,
	    0x0002,
	    0x000d,
	    0x000c,
	    0x0024,
	    0x002b,
	    0x002c,
	    0x000f,
	    0x0012,
	    0x0015,
	    0x000e,
	    0x000b,
	    0x0025,
	    0x002d,
	    0x001b,
	    0x001a,
	    0x0011,
	    0x0003,
	    0x0007,
	    0x001e,
	    0x0021,
	    0x001d,
	    0x0028,
	    0x0009,
	    0x0004,
	    0x0016,
	    0x0008,
	    0x001f,
	    0x0020,
	    0x001c,
	    0x002e,
	    0x0019,
	    0x0010,
	    0x0017,
	    0x0022,
	    0x0006,
	    0x002a,
	    0x002f,
	    0x000a,
	    0x0027,
	    0x0014,
	    0x0018,
	    0x0023,
	    0x0005,
	    0x0029,
	    0x0030,
	    0x0031,
	    0x0026
    };
    
    /**
     *	Returns the legacy pattern number for the fill of a shape.
     */
    public static short getGRObjectPattern (ShapeImpl o)
    {
	short ret = 0;
	switch(o.getInt((short)0x180))
	{
	    case 0x01: 
	        // pattern fill backed by a pattern image
	        Image i = o.m_dg.m_dgg.m_imageTable.getImage (o.getInt((short)0x186)-1);
	        // The image GUID is mapped back to a position in the pattern cache, and that position
	        // indexes m_patterns; an index outside 0..47 throws.
	        int pidx = o.m_dg.m_dgg.m_cache.getPatternIndex (i.getPrimaryGUID());
	        ret = m_patterns[pidx];
		break;    
	    default:
	        // Any other fill type yields 1 when the fill flag is set and 0 when it is not.
	        ret = (short)(o.getBool((short)0x1bb) ? 1:0 );    
	}
	return ret;
    }
    
    
    /**
     *	Returns the legacy pen style for a shape, or 0xff if it has no line.
     */
    public static short getGRObjectPenStyle (ShapeImpl o)
    {
	short ret = 1;
	if (o.getBool((short)0x1fc))
	    switch(o.getInt((short)0x1ce))
	{
	    // The default label falls through into case 0, so unknown dash styles map to pen style 1.
	    default:
	    
	    case(0x00):	ret = 1; break;
	    case(0x01):	ret = 1; break;
	    case(0x02):	ret = 3; break;
	    case(0x03):	ret = 1; break;
	    case(0x04):	ret = 1; break;
	    case(0x05):	ret = 1; break;
	    case(0x06):	ret = 4; break;
	    case(0x07):	ret = 6; break;
	    case(0x08):	ret = 5; break;
	    case(0x09):	ret = 7; break;
	    case(0x0a):	ret = 8; break;
	    case(0x0b):	ret = 1; break;
	}
	else ret = (short)0xff;
	return ret;
    }

    /**
     *	Converts the line width of a shape to the legacy pen weight.
     */
    public static int getGRObjectPenWeight (ShapeImpl o)
    {
	int ret = o.getInt ((short)0x1cb);
	// Integer division by 635 truncates; for example, a width of 1905 gives pen weight 3, and 1000
	// gives 1.
	ret /= 2540/4;
	return ret;
    }
    
    /**
     *	Returns the index of the given pattern in m_patterns, or 0 if it is not found.
     */
    public static int getPatternImageIndex (short p)
    {
	// A pattern not in the table yields index 0, so the first table entry's pattern image is used.
	int ret = 0;
	for (int q = 0; q < m_patterns.length; q++)
	    if (p == m_patterns[q])
	    {
		ret = q; break;
	    }
	return ret;
    }

    /**
     *	this sets pattern on object.
     */
    public static void setDrawingPattern (ShapeImpl o, short pattern)
    {
	switch(pattern)
	{
	    case(0):
		o.putBool ((short)0x1bb, false);
		break;
	    
	    case(2):
	    case(3):
	    case(4):
	    case(5):
	    case(6):
	    case(7):
	    case(8):
	    case(9):
	    case(10):
	    case(11):
	    case(12):
	    case(13):
	    case(14):
	    case(15):
	    case(16):
	    case(17):
	    case(18):
	    case(19):
	    case(20):
	    case(21):
	    case(22):
	    case(23):
	    case(24):
	    case(25):
	    case(26):
	    case(27):
	    case(28):
	    case(29):
	    case(30):
	    case(31):
	    case(32):
	    case(33):
	    case(34):
	    case(35):
	    case(36):
	    case(37):
	    case(38):
	    case(39):
	    case(40):
	    case(41):
	    case(42):
	    case(43):
	    case(44):
	    case(45):
	    case(46):
	    case(47):
	    case(48):
	    case(49):
		// The new image is appended to the image table and its 1-based index is stored, the
		// inverse of the lookup in getGRObjectPattern.
		o.putBlipID ((short)0x186, 
			     o.m_dg.m_dgg.m_imageTable.makeNewIndex (new Image(o.m_dg.m_dgg.m_cache.getPattern (getPatternImageIndex(pattern))))+1);
	    	o.putInt ((short)0x180, 1); 
		break;
	    default:
		// Pattern 1 and values above 49 give a solid fill with the fill flag set.
		o.putInt ((short)0x180, 0); 
		o.putBool ((short)0x1bb, true); break;
	}
    }
    
    

    /**
     *	this sets penstyle on object.
     */
    public static void setDrawingPenStyle (ShapeImpl o, 
					   int      penstyle)
    {
	if (penstyle == 0xff)
	    o.putBool ((short)0x1fc, false);
	else
	{
	    // Pen styles not listed, including 1, leave style 0.
	    int style = 0;
	    switch (penstyle)
	    {
		case(2):	
		case(3):		style = 0x02; break;
		case(4):	style = 0x06; break;
		case(5):style = 0x08; break;
		case(6):	
					style = 0x07; break;
		case(7):	style = 0x09; break;
		case(8):
		case(9):	style = 0x0a; break;
	    }
	    
	    o.putInt ((short)0x1ce, style);
	}
    }

    /**
     *	Sets the line width of a shape from a legacy pen weight.
     */
    public static void setDrawingPenWeight (ShapeImpl o, int style)
    {
	// The inverse of getGRObjectPenWeight; weight 3 becomes 1905.
	o.putInt ((short)0x1cb, style*(2540/4));
    }
    
}
