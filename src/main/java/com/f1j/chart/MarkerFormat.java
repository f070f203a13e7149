package com.f1j.chart;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;

/**
    The <code>MarkerFormat</code> interface allows
    access to the marker format properties.
**/
public interface MarkerFormat extends FormatBase
{
    /**
        Specifies marker style that plots
        as a square shape.
    **/
    public static final EStyle eSquare = new EStyle((short)1);
    
    /**
        Specifies marker style that plots
        as a diamond shape.
    **/
    public static final EStyle eDiamond = new EStyle((short)2);
    
    /**
        Specifies marker style that plots
        as a triangle shape.
    **/
    public static final EStyle eTriangle = new EStyle((short)3);
    
    /**
        Specifies marker style that plots
        as an x shape.
    **/
    public static final EStyle eX = new EStyle((short)4);
    
    /**
        Specifies marker style that plots
        as a star shape.
    **/
    public static final EStyle eStar = new EStyle((short)5);
    
    /**
        Specifies marker style that plots
        as the close part of a Dow-Jones candlestick shape.
    **/
    public static final EStyle eDowJonesClose = new EStyle((short)6);
    
    /**
        Specifies marker style that plots
        as an error bar shape.
    **/
    public static final EStyle eStdDeviation = new EStyle((short)7);
    
    /**
        Specifies marker style that plots
        as a circle shape.
    **/
    public static final EStyle eCircle = new EStyle((short)8);
    
    /**
        Specifies marker style that plots
        as a plus shape.
    **/
    public static final EStyle ePlus = new EStyle((short)9);
    
    /**
        Specifies marker style that plots
        as a down triangle shape.
    **/
    public static final EStyle eDownTriangle = new EStyle((short)10);
    
    /**
        Specifies marker style that plots
        as the open part of a Dow-Jones candlestick shape.
    **/
    public static final EStyle eDowJonesOpen = new EStyle((short)11);
    
    /**
        The marker is formatted like the other
        markers in the same series that use
        automatic formats.
    **/
    public static final EType eAuto = new EType();
    
    /**
        The marker is formatted with user
        defined values.
    **/
    public static final EType eCustom = new EType();
    
    /**
        The series has no marker.
    **/
    public static final EType eNone = new EType();
    
    /**
        Return the foreground color RGB value.
        
        @return The RGB value of the foreground color. -1 is returned
        if there is no foreground color.
    **/
    public int getForeColor();
    
    /**
        Return the palette index of the foreground
        color.
    
        @return The palette index of the foreground color. -1 is returned
        if there is no foreground color.
    **/
    public int getForeColorIndex();
    
    /**
        Return the background color RGB value.
        
        @return the RGB value of the background color. -1 is returned
        if there is no background color.
    **/
    public int getBackColor();
    
    /**
        Return the palette index of the background
        color.
    
        @return The palette index of the background color. -1 is returned
        if there is no background color.
    **/
    public int getBackColorIndex();
    
    /**
        Return the automatic color palette index of the
        marker object.
        
        @return The palette index of the marker's automatic color.
    **/
    public int getAutoColorIndex();
    
    /**
        Return the type of the marker.
        
        @return The type of the marker object.
    **/
    public EType getType();
    
    /**
        Return the style of the marker.
        
        @return The enumeration of the marker style.
    **/
    public EStyle getStyle();
    
    /**
        Return the size of the marker in points.
        
        @return The size of the marker in points.
    **/
    public double getSizePoints();
    
    /**
        Return the size of the marker in twips.
        
        @return The size of the marker in twips.
    **/
    public int getSizeTwips();
    
    /**
        Determine if the marker is formatted like other
        markers in the same series that use automatic formats.
        
        @return true if the marker is formatted like the other
        automatic format markers in the same series; otherwise false.
    **/
    public boolean isAuto();
    
    /**
        Determine if the series has no marker.
        
        @return true if the series has no marker;
        otherwise false.
    **/
    public boolean isNone();
    
    /**
        Determine if the foreground color is a
        palette index.
        
        @return true if the foreground color is a palette index
        or there is no foreground color; otherwise false.
    **/
    public boolean isForeColorIndex();
    
    /**
        Determine if the foreground color is not defined.
        
        @return true if there is no foreground color; otherwise false.
    **/
    public boolean isForeColorNone();
    
    /**
        Determine if the background color is a
        palette index.
        
        @return true if the background color is a palette index
        or there is no background color; otherwise false.
    **/
    public boolean isBackColorIndex();
    
    /**
        Determine if the background color is not defined.
        
        @return true if there is no background color; otherwise false
    **/
    public boolean isBackColorNone();
    
    /**
        Automatically (and dynamically) assign a marker format based
        on its series's position in the chart series collection.
        This is the default setting.
    **/
    public void setAuto();
    
    /**
        Turn marker display off.
    **/
    public void setNone();
    
    /**
        Custom format the marker.
    **/
    public void setCustom();
    
    /**
        Set the type of the marker.
        
        @param typeStyle The new type of the marker.
    **/
    public void setType( EType typeStyle );
    
    /**
        Set the marker style.
        
        @param style An enumeration that describes the new marker style.
    **/
    public void setStyle( EStyle style );
    
    /**
        Set the size of the marker in points.
        
        @param size The new size of the marker in points.
    **/
    public void setSizePoints( double size )
        throws InvalidArgumentException, F1Exception;
    
    /**
        Set the size of the marker in twips.
        
        @param size The size of the marker in twips.
    **/
    public void setSizeTwips( int size )
        throws InvalidArgumentException, F1Exception;
    
    /**
        Set the marker foreground color as a standard Java RGB value.
        
        @param color The RGB value of the new marker foreground color.
    **/
    public void setForeColor( int color );
    
    /**
        Set the marker foreground color using a palette index.
        
        @param color The palette index of the new marker foreground color.
    **/
    public void setForeColorIndex( int color );
    
    /**
        Remove the marker foreground color.
    **/
    public void setForeColorNone();
    
    /**
        Set the marker background color as a standard Java RGB value.
        
        @param color The RGB value of the marker background color.
        @see com.f1j.paint.Palette
    **/
    public void setBackColor( int color );
    
    /**
        Set the marker background color using a palette index.
        
        @param color The palette index of the new marker background color.
    **/
    public void setBackColorIndex( int color );
    
    /**
        Remove the marker background color.
    **/
    public void setBackColorNone();
    
    /**
        Class for describing marker properties.
    **/
    final class EProperty extends FormatBase.EProperty
    {
        /**
         * The counter is static, so all MarkerFormat.EProperty instances share it. Each call
         * returns the next integer, starting at 0 for the first call.
         */
        public int getNextPosition()
        {
            return m_nCounter++;
        }
        private static int m_nCounter = 0;
    }
    
    /**
        Class for describing marker styles.
    **/
    final class EStyle extends com.f1j.util.Enum
    {
        /**
         * The short passed in is the style code kept in Marker.m_sStyle. Codes 1 to 11 are the
         * only ones getEStyle maps back to a constant and the only ones MarkerPainter draws. Code
         * 0 has no EStyle; it stands for no marker.
         */
        public EStyle(short n)
        {
            // The code is kept by Enum and read back through getValue() when a format is copied
            // into a Marker or written in the old layout.
            super(n);
        }
    }
    
    /**
        Class for describing marker types.
    **/
    final class EType extends com.f1j.util.Enum
    {
    }
    
    /**
     * Interface fields are implicitly public static final, so these five keys are shared
     * constants. MarkerFormatImpl passes them to setDefineProp and isDefineProp to record which
     * properties were set explicitly. validateProperty accepts only instances of this EProperty
     * class.
     */
    static EProperty eStyle = new EProperty();
    static EProperty eForeColor = new EProperty();
    static EProperty eBackColor = new EProperty();
    static EProperty eSize = new EProperty();
    /**
     * Until eType is defined, MarkerFormatImpl.get(Marker) copies nothing into the target marker.
     */
    static EProperty eType = new EProperty();
    
    /**
        Get style from a short value.
    **/
    EStyle getEStyle( short nStyle)
        throws InvalidArgumentException, F1Exception;    
}
