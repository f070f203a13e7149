package com.f1j.ss;

import com.f1j.util.FormatBase;

/**
 * The object properties of shapes on a sheet: how they follow the cells under them
 * (a placement of ShapeAnchor) and whether they are printed.
 */
public interface ShapePropertiesFormat extends FormatBase
{
    public static final class EProperty extends FormatBase.EProperty
    {
        /**
         * One counter shared by all instances of this class, starting at 0.
         */
        private static int m_nCounter = 0;

        public int getNextPosition()
        {
            // Every call takes the next number of a counter shared by all instances, so a
            // property's position depends on how many were made before it.
            return m_nCounter++;
        }
    }

    static EProperty ePlacement = new EProperty();
    static EProperty ePrintObject = new EProperty();

    public ShapeAnchor.EPlacement getPlacementStyle();
    public boolean isPrintObject();

    public void setPlacementStyle(ShapeAnchor.EPlacement placement);
    public void setPrintObject(boolean bPrint);
}
