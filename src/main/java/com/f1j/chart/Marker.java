package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Class that represents how data points plotted on charts are displayed.
 * 
 */
public class Marker extends Obj
{
    public Marker() {}
    
    /**
     * The copy constructor passes both arguments to Obj; the marker fields are filled by copy(),
     * not here.
     */
    protected Marker(Marker marker, CopyInfo cinfo) { super(marker, cinfo); }
    
    public Mutable newInstance(CopyInfo copyInfo)
    {
        return new Marker(this, copyInfo);
    }
    public void copy(Const a, CopyInfo copyInfo)
    {
        // The cast throws ClassCastException when the source is not a Marker; cinfo is never read,
        // so init(Marker) can pass null.
        Marker marker = (Marker)a;
        
        m_iSize = marker.m_iSize;
        m_sStyle = marker.m_sStyle;
        m_iBackground = marker.m_iBackground;
        m_iForeground = marker.m_iForeground;
        m_bAuto = marker.m_bAuto;
    }
    
    /**
     * This overloads rather than overrides Object.equals. Two automatic markers compare equal
     * whatever their other fields hold. A null argument throws NullPointerException.
     */
    public boolean equals(Marker marker)
    {
        if (this.m_bAuto && marker.m_bAuto)
            return true;
        
        return (this.m_iSize == marker.m_iSize &&
                this.m_sStyle == marker.m_sStyle &&
                this.m_iBackground == marker.m_iBackground &&
                this.m_iForeground == marker.m_iForeground &&
                this.m_bAuto == marker.m_bAuto);
    }
    
    /**
     *  Determine if this marker automatically formats
     */
    public boolean isAuto()
    {
        return m_bAuto;
    }

    /**
     *  Determine if this marker style is none
     */
    public boolean isNone()
    {
        // Style 0 means no marker: MarkerPainter draws nothing for it and sizes it as an empty
        // rectangle.
        return m_sStyle == 0;
    }

    /**
     *  Set all marker properties
     */
    public void set(int clrForeground, int clrBackground, int twSize, short nStyle, boolean bAuto)
    {
        m_iForeground = clrForeground;
        m_iBackground = clrBackground;
        m_iSize = twSize;
        m_sStyle = nStyle;
        m_bAuto = bAuto;
    }

    /**
     *  set marker property to auto
     */
    public void setAuto()
    {
        m_bAuto = true;
    }

    /**
     *  set marker property to none
     */
    public void setNone()
    {
        setStyle((short)0);
    }

    /**
     *  set marker shape property
     */
    public void setStyle( short nStyle )
    {
        m_sStyle = nStyle;
        // Every single-property setter clears the automatic flag, so any explicit change makes the
        // marker custom. setNone does too, through setStyle.
        m_bAuto = false;
    }

    /**
     *  set marker size property
     */
    public void setSize( int twSize )
    {
        m_iSize = twSize;
        m_bAuto = false;
    }

    /**
     *  set marker background property
     */
    public void setBackground( int clrBackground )
    {
        m_iBackground = clrBackground;
        m_bAuto = false;
    }

    /**
     *  set marker foreground property
     */
    public void setForeground( int clrForeground )
    {
        m_iForeground = clrForeground;
        m_bAuto = false;
    }

    /**
     *  initialize with automatic formatting
     */
    void init(int nSeries)
    {
        // The marker holds the automatic values for the series and keeps m_bAuto set, so it reads
        // as default in isDefaultFormat.
        m_iSize = Helpers.getMarkerAutoSize();
        m_sStyle = Helpers.getMarkerAutoStyle(nSeries);
        m_iForeground = Helpers.getMarkerAutoForeground(nSeries);
        m_iBackground = Helpers.getMarkerAutoBackground(nSeries);
        m_bAuto = true;
    }
    public void init(Marker that)
    {
        copy( that, null );
    }
    
    /**
     *  Determine if this object is formatted in the default manner
     */
    boolean isDefaultFormat(int nSeries)
    {
        // An automatic marker is always default. A custom one is default only when every field
        // equals the automatic value for nSeries.
        if (m_bAuto)
            return true;
        
        return (m_iSize == Helpers.getMarkerAutoSize() &&
                m_sStyle == Helpers.getMarkerAutoStyle(nSeries) &&
                m_iForeground == Helpers.getMarkerAutoForeground(nSeries) &&
                m_iBackground == Helpers.getMarkerAutoBackground(nSeries));
    }
    
    /**
     *  Get values for the API
     */
    void getFormatValues(FormatImpl fmt, int nSeries)
        throws InvalidArgumentException
    {
        fmt.m_marker.set(this);
        // setAutoValues throws InvalidArgumentException if the automatic style for the series is
        // not one of 1 to 11.
        fmt.m_marker.setAutoValues( Helpers.getMarkerAutoForeground(nSeries),
                                    Helpers.getMarkerAutoStyle(nSeries));
    }

    /**
     *  Set values from the API
     */
    void setFormatValues(FormatImpl fmt)
    {
        // Only the properties the format has defined are written back; the other fields keep their
        // current values.
        fmt.m_marker.get(this);
    }

    public boolean m_bAuto;
    public int m_iBackground;
    public int m_iForeground;
    public int m_iSize;
    public short m_sStyle;
}
