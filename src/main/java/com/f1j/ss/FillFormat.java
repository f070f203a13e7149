package com.f1j.ss;

/**
 * The base interface for Fill Formats in Sheets.
 * <p/>
 *
 */
public interface FillFormat extends com.f1j.paint.FillFormat
{
   
    /**
     * An EProperty that defines the fill format interior of a pivot, not a pivot range.
     */
     public static final com.f1j.paint.FillFormat.EProperty ePivotRangeButton = new com.f1j.paint.FillFormat.EProperty();

    /**
     * Gets if the fill format fills objects, not ranges.
     * @return the value.
     * @see #ePivotRangeButton
     */     
    public boolean isPivotRangeButton();
    
    /**
     * Sets the fill format fills objects, not ranges.
     * @param b the new value.
     * @see #ePivotRangeButton
     */     
    public void setPivotRangeButton(boolean b);
}
