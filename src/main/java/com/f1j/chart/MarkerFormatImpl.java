/*
 * Implements the public MarkerFormat API over private fields and translates between it and the
 * internal Marker record used when a chart is drawn. Each setter stores its value, switches the
 * type to custom through setCustom and setType, and marks the touched property as defined. get
 * later copies only the defined properties into a Marker, while set copies a whole Marker in and
 * marks everything defined. setAutoValues records the series' automatic color index and style, and
 * for auto or none markers updateAutoValues recomputes the displayed values from them.
 */
package com.f1j.chart;

import com.f1j.paint.FormatBaseImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

public class MarkerFormatImpl extends FormatBaseImpl implements MarkerFormat
{
    public MarkerFormatImpl(FormatHolder holder)
    {
        super(holder);
    }
    
    // com.f1j.util.Mutable
    public Mutable newInstance(CopyInfo copyInfo)
    {
        // Copying through Mutable is not supported for this class; both newInstance and copy throw
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }
    
    // com.f1j.util.Const
    public void copy(Const a, CopyInfo copyInfo)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     *  Initialize or re-initialize the object
     */
    public void init()
    {
        // Resets the inherited state first, then starts the marker as automatic: square style,
        // auto size from Helpers, back color and auto color index 1, fore color 0.
        super.init();
        
        // initialize to Auto
        m_type = eAuto;
        m_style = m_autoStyle = eSquare;
        m_iSize = Helpers.getMarkerAutoSize();
        m_iBackColor = m_iAutoColorIndex = 1;
        m_iForeColor = 0;
    }
    
    /**
        Return the automatic marker color
    **/
    public int getAutoColorIndex()
    {
        return m_iAutoColorIndex;
    }
    
    /**
        Return the red+green+blue background marker value
    **/
    public int getBackColor()
    {
        return isBackColorNone() ? -1 : getRGB(m_iBackColor);
    }
    
    /**
        Return palette value
    **/
    public int getBackColorIndex()
    {
        if (isBackColorNone())
            return -1;
        
        return getPalette().asPaletteIndex(m_iBackColor);
    }
    
    /**
        Return the red+green+blue foreground marker value
    **/
    public int getForeColor()
    {
        return isForeColorNone() ? -1 : getRGB(m_iForeColor);
    }
    
    /**
        Return palette value
    **/
    public int getForeColorIndex()
    {
        if (isForeColorNone())
            return -1;
        
        return getPalette().asPaletteIndex(m_iForeColor);
    }
    
    /**
        Return Size (points)
    **/
    public double getSizePoints()
    {
        // Twips to points at 20 twips per point, e.g. 100 twips gives 5.0.
        return (double)m_iSize / 20.0;
    }
    
    /**
        Return Size (twips) 
    **/
    public int getSizeTwips()
    {
        return m_iSize;
    }
    
    /**
        Return Style
    **/
    public MarkerFormat.EStyle getStyle()
    {
        return m_style;
    }
    
    /**
        Return underlying type
    **/
    public MarkerFormat.EType getType()
    {
        return (m_type);
    }
    
    /**
        Determine if automatic formatting
    **/
    public boolean isAuto()
    {
        return (m_type == eAuto) ? true : false;
    }
    
    /**
        Determine if none
    **/
    public boolean isNone()
    {
        return (m_type == eNone) ? true : false;
    }
    
    /**
        Determine if required
    **/
    public boolean isBackColorIndex()
    {
        if (isBackColorNone())
            return true;
        
        return getPalette().isPaletteColor(m_iBackColor);
    }
    
    /**
     *  Determine if none
     */
    public boolean isBackColorNone()
    {
        return m_iBackColor == -1;
    }

    /**
        Determine if required
    **/
    public boolean isForeColorIndex()
    {
        if (isForeColorNone())
            return true;
        
        return getPalette().isPaletteColor(m_iForeColor);
    }
    public boolean isForeColorNone()
    {
        return m_iForeColor == -1;
    }

    /**
        Automatic formating
    **/
    public void setAuto()
    {
        // The type changes before updateAutoValues, so style, colors and size are overwritten with
        // the stored automatic ones.
        setType(eAuto);
        updateAutoValues();
    }
    
    /**
        Set background color
    **/
    public void setBackColor(int iBackColor)
    {
        // The high byte is forced to 0xff, so an RGB value such as 0x00FF00 is stored as
        // 0xFF00FF00; setBackColorIndex stores its argument unchanged in the same field.
        m_iBackColor = iBackColor | (0xff << 24);
        setCustom();
        setDefineProp(eBackColor, true);
    }
    public void setBackColorIndex(int iBackColor)
    {
        m_iBackColor = iBackColor;
        setCustom();
        setDefineProp(eBackColor, true);
    }
    public void setBackColorNone()
    {
        setBackColorIndex(-1);
    }
    
    /**
        Set foreground color
    **/
    public void setForeColor(int iForeColor)
    {
        m_iForeColor = iForeColor | (0xff << 24);
        setCustom();
        setDefineProp(eForeColor, true);
    }
    public void setForeColorIndex(int iForeColor)
    {
        m_iForeColor = iForeColor;
        setCustom();
        setDefineProp(eForeColor, true);
    }
    public void setForeColorNone()
    {
        setForeColorIndex(-1);
    }
    
    /**
        No marker
    **/
    public void setNone()
    {
        // Only the type changes; the stored style, colors and size are kept and reused if the
        // marker becomes custom again.
        setType(eNone);
    }
    
    /**
        Set Size (points)
    **/
    public void setSizePoints(double dPoints)
        throws InvalidArgumentException
    {
        // Points to twips rounded to nearest: 5.0 points gives 100.5, truncated to 100 twips.
        setSizeTwips((int)(dPoints * 20.0 + .5));
    }
    
    /**
        Set Size (twips)
    **/
    public void setSizeTwips(int iTwips)
        throws InvalidArgumentException
    {
        // The range check is in Helpers; a rejected size leaves the stored size, type and defined
        // flags untouched.
        if (!Helpers.checkMarkerSize(iTwips))
            throw new InvalidArgumentException();
              
        m_iSize = iTwips;
        setCustom();
        setDefineProp(eSize, true);
    }
    
    /**
        Set Marker style
    **/
    public void setStyle(MarkerFormat.EStyle style)
    {
        m_style = style;
        setCustom();
        setDefineProp(eStyle, true);
    }
    
    /**
        User marker format
    **/
    public void setCustom()
    {
        setType(eCustom);
    }
    
    /**
        Set underlying type
    **/
    public void setType(MarkerFormat.EType type)
    {
        m_type = type;
        // Every setter funnels through here, so eType is marked defined whenever the marker has
        // been touched; get depends on this flag.
        setDefineProp(eType, true);
    }
    
    /**
        Validate a property
    **/
    public void validateProperty(FormatBase.EProperty prop)
            throws InvalidArgumentException
    {
        if (!(prop instanceof MarkerFormat.EProperty))
            throw new InvalidArgumentException();
    }
    
    /**
     *  Get Style
     */
    public MarkerFormat.EStyle getEStyle( short nStyle )
        throws InvalidArgumentException
    {        
        // Maps the stored codes 1 to 11 to the matching EStyle constant; 0 (no marker) and any
        // other value raise InvalidArgumentException.
        switch(nStyle)
        {
        case 1:
            return eSquare;
        case 2:
            return eDiamond;
        case 3:
            return eTriangle;
        case 4:
            return eX;
        case 5:
            return eStar;
        case 6:
            return eDowJonesClose;
        case 7:
            return eStdDeviation;
        case 8:
            return eCircle;
        case 9:
            return ePlus;
        case 10:
            return eDownTriangle;
        case 11:
            return eDowJonesOpen;
        default:
            throw new InvalidArgumentException();
        }
    }
    
    /**
     *  Set values from the client (private, mimic new layout)
     */
    void setAutoValues(int iAutoColorIndex, short sAutoStyle)
        throws InvalidArgumentException
    {
        // The color index is stored before the style is decoded, so an invalid style code leaves
        // the new color index in place but keeps the old auto style.
        m_iAutoColorIndex = iAutoColorIndex;
        
        // we just interpret these values here
        m_autoStyle  = getEStyle(sAutoStyle);
        
        // Custom markers keep their user values; only auto and none markers take the recomputed
        // automatic values.
        if( isAuto() || isNone() )
            updateAutoValues();
    }
    
    /**
     *  Now that autoStyle, autoColor are set, set values
     */
    void updateAutoValues()
    {
        // The stroke shapes X, star and plus get no background (-1); all other styles are filled
        // with the auto color.
        if (m_autoStyle != MarkerFormat.eX && m_autoStyle != MarkerFormat.eStar && m_autoStyle != MarkerFormat.ePlus)
            m_iBackColor = m_iAutoColorIndex;
        else
            m_iBackColor = -1; // transparent
            
        m_iForeColor = m_iAutoColorIndex;
        m_iSize = Helpers.getMarkerAutoSize();
        m_style = m_autoStyle;    
    }

    /**
     *  Deal with original layout
     */
    short getOldStyle()
    {
        return isNone() ? (short)0 : m_style.getValue();                        
    }
    
    void setOldStyle(short oldStyle)
        throws InvalidArgumentException
    {
        // Inverse of getOldStyle: 0 turns the marker off, other codes go through getEStyle and
        // make the marker custom.
        if (oldStyle == 0)
            setNone();
        else
            setStyle(getEStyle(oldStyle));
    }
    
    /**
     *  Get (internal) values (private) for the entire object
     *  Note that if the user makes piecemeal changes, we end up with a mixed
     *  bag of values. But that's for internal use only (when the chart is being drawn).
     */
    void get(Marker outMarker)
    {
        // Leaves outMarker untouched unless this format is in use and a type has been set, so the
        // marker keeps whatever it already holds.
        if (!isUsed() || !isDefineProp(eType))
            return;

        if (isAuto())
            outMarker.setAuto();
        else if (isNone())
            outMarker.setNone();
        else
        {
            // Cleared first so a custom marker is non-auto even when no individual property is
            // defined; each Marker setter below also clears it.
            outMarker.m_bAuto = false;
            // Only properties set through this API are copied, so a custom marker can mix user
            // values with those already in outMarker.
            if (isDefineProp(eStyle))
                outMarker.setStyle(m_style.getValue());                
            if (isDefineProp(eBackColor))
                outMarker.setBackground(isBackColorNone() ? -1 : getPalette().asPaletteIndex(m_iBackColor, 1));
            if (isDefineProp(eForeColor))
                outMarker.setForeground(isForeColorNone() ? -1 : getPalette().asPaletteIndex(m_iForeColor, 0));
            if (isDefineProp(eSize))
                outMarker.setSize(m_iSize);
        }
    }

    /**
     *  Set (internal) values (private) for the entire object
     */
    void set(Marker inMarker)
        throws InvalidArgumentException
    {
        // Every property is marked defined, so a later get treats each as set.
        setDefineProp( eType, true );
        setDefineProp( eStyle, true );
        setDefineProp( eBackColor, true );
        setDefineProp( eForeColor, true );
        setDefineProp( eSize, true );

        // Auto and none markers only change the type; the stored colors, size and style are left
        // as they were.
        if( inMarker.m_bAuto )
            m_type = eAuto;
        else if( inMarker.isNone() )
            m_type = eNone;
        else
        {
            m_type = eCustom;
            
            m_iBackColor = inMarker.m_iBackground;
            m_iForeColor = inMarker.m_iForeground;
            m_iSize = inMarker.m_iSize;
            
            // Decoded last: a style outside 1 to 11 throws after the type, colors and size have
            // already been replaced.
            m_style = getEStyle(inMarker.m_sStyle);
        }
    }
    
    private MarkerFormat.EType m_type;
    private MarkerFormat.EStyle m_style;
    private int m_iBackColor;
    private int m_iForeColor;
    private int m_iSize;
    // automatic properties        
    private int m_iAutoColorIndex;
    private MarkerFormat.EStyle m_autoStyle;
}
