/*
 * A model rectangle for a chart element with separate auto-location and auto-size flags and an
 * optional offset point. Explicit setLocation or setSize calls clear the matching auto flag.
 * syncAuto collapses the two flags into one state, and the offset exists only when offset mode is
 * in use.
 */
package com.f1j.chart;

import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class Location extends Rectangle
{

    public Location()
    {
        // Starts with no offset, zero bounds and both auto flags set.
        init(false);
    }

    protected Location(Location location, CopyInfo copyinfo)
    {
        super(location, copyinfo);
    }

    public Mutable newInstance(CopyInfo copyinfo)
    {
        return new Location(this, copyinfo);
    }

    public void copy(Const const1, CopyInfo copyinfo)
    {
        Location location = (Location)const1;
        m_bAutoLocation = location.m_bAutoLocation;
        m_bAutoSize = location.m_bAutoSize;
        // The offset is cloned with the CopyInfo rather than shared, so later setOffset calls on
        // the copy do not touch the source.
        m_offset = Helpers.clone(location.m_offset, copyinfo);
        super.copy(const1, copyinfo);
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public boolean isAutoLocation()
    {
        return m_bAutoLocation;
    }

    public boolean isAutoSize()
    {
        return m_bAutoSize;
    }

    public void setAutoLocation(boolean bAutoLocation)
    {
        m_bAutoLocation = bAutoLocation;
    }

    public void setAutoSize(boolean bAutoSize)
    {
        m_bAutoSize = bAutoSize;
    }

    public void setLocation(int i, int j)
    {
        super.setLocation(i, j);
        m_bAutoLocation = false;
    }

    public void setSize(int i, int j)
    {
        super.setSize(i, j);
        m_bAutoSize = false;
    }

    public Point getOffset()
    {
        return m_offset;
    }

    public void init(boolean bUseOffset)
    {
        // A true flag creates a (0,0) offset, which turns on offset mode; false drops the offset
        // and turns it off.
        if(bUseOffset)
            setOffset(0, 0);
        else
            m_offset = null;
        setBounds(0, 0, 0, 0);
        m_bAutoSize = true;
        m_bAutoLocation = true;
    }

    public void init(Location location)
    {
        // Passes a null CopyInfo to the full copy.
        copy(location, null);
    }

    public boolean isUseOffset()
    {
        return m_offset != null;
    }

    public void setOffset(int i, int j)
    {
        // Creates the point on first use, which also switches isUseOffset to true.
        if(m_offset == null)
            m_offset = new Point();
        m_offset.set(i, j);
    }

    public String toString()
    {
        return super.toString();
    }

    boolean isAuto()
    {
        return m_bAutoLocation && m_bAutoSize;
    }

    void setAuto(boolean bAuto)
    {
        m_bAutoSize = bAuto;
        m_bAutoLocation = bAuto;
    }

    /**
     * Both flags become true only if both were true; if either was false, both become false. For
     * example, location auto and size manual leaves both manual.
     */
    void syncAuto()
    {
        setAuto(isAuto());
    }

    private boolean m_bAutoSize;
    private boolean m_bAutoLocation;
    private Point m_offset;
}
