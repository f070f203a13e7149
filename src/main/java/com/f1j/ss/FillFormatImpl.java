/*
 * Extends the paint fill format with a pivot range button flag that copies along with the base
 * format and is marked defined whenever set.
 */
package com.f1j.ss;

import com.f1j.paint.FormatHolder;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The base class for Fill format's.
 */
public class FillFormatImpl extends com.f1j.paint.FillFormatImpl implements FillFormat
{
  
    protected  FillFormatImpl(FillFormatImpl b, CopyInfo info)
    {
      super(b, info);
    }
    
    public FillFormatImpl(FormatHolder fh)
    {
        super(fh);
    }
    
    public Mutable newInstance(CopyInfo info)
    {
        return new FillFormatImpl(this, info);
    }
    
    public void copy(Const src, CopyInfo info)
    {
        // The cast assumes src is a FillFormatImpl.
        m_bPivotRangeButton = ((FillFormatImpl)src).m_bPivotRangeButton;
        super.copy(src, info);
    }
    
    public boolean isPivotRangeButton() 
    {
        return m_bPivotRangeButton;
    }
    
    public void setPivotRangeButton(boolean b) 
    {
	    m_bPivotRangeButton = b;
	    // Marks the property defined even when b is false, so false counts as explicitly set.
	    setDefineProp(FillFormat.ePivotRangeButton, true);
    }
    
    public void validateProperty(FormatBase.EProperty property) throws InvalidArgumentException
    {
      try
      {
        super.validateProperty(property);
      }
      catch (InvalidArgumentException e)
      {
        // Only paint fill-format properties, ePivotRangeButton among them, are excused from the
        // base check; any other rejected property still throws.
        if (! (property instanceof com.f1j.paint.FillFormat.EProperty))
          throw e;
      }
    }
    
    private boolean m_bPivotRangeButton;
}
