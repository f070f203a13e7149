/*
 * A pen for chart lines that adds a shadow flag, which copy, equals and both init overloads carry
 * along with the inherited pen settings. The static converters map between spreadsheet line-style
 * and weight codes and pen codes. The maps are not one-to-one: spreadsheet styles 2, 6, 7 and 8
 * all become pen style 3, so they return as 2.
 */
package com.f1j.chart;

import com.f1j.paint.Pen;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class LineStyle extends Pen
{

    public LineStyle()
    {
    }

    protected LineStyle(LineStyle linestyle, CopyInfo copyinfo)
    {
        super(linestyle, copyinfo);
    }

    public Mutable newInstance(CopyInfo copyinfo)
    {
        return new LineStyle(this, copyinfo);
    }

    /**
     * Copies the shadow flag before the pen fields; const1 must be a LineStyle or the cast throws
     * ClassCastException.
     */
    public void copy(Const const1, CopyInfo copyinfo)
    {
        m_bShadow = ((LineStyle)const1).m_bShadow;
        super.copy(const1, copyinfo);
    }

    public boolean equals(LineStyle linestyle)
    {
        return super.equals(linestyle) && m_bShadow == linestyle.m_bShadow;
    }

    /**
     * Deleting a line leaves it in the none style rather than removing the object.
     */
    public void delete()
    {
        setNone();
    }

    public boolean isNone()
    {
        return super.isNull();
    }

    public boolean isShadow()
    {
        return m_bShadow;
    }

    public void setShadow(boolean bShadow)
    {
        m_bShadow = bShadow;
    }

    public void setAuto()
    {
        setAuto(true);
    }

    public void setNone()
    {
        setStyle(Format.eLineNull);
    }

    /**
     * Unknown codes fall back to pen style 1, the same result as code 0.
     */
    public static final short excelToPenStyle(int i)
    {
        switch(i)
        {
        case 0:
        default:
            return 1;

        case 1:
            return 6;

        case 2:
            return 3;

        case 3:
            return 7;

        case 4:
            return 8;

        case 5:
            return 255;

        case 6:
        case 7:
        case 8:
            return 3;
        }
    }

    /**
     * Pen styles not in the table, including 1, map back to 0.
     */
    public static final short penToExcelStyle(int i)
    {
        switch(i)
        {
        case 6:
            return 1;

        case 3:
            return 2;

        case 7:
            return 3;

        case 8:
            return 4;

        case 255:
            return 5;
        }
        return 0;
    }

    /**
     * Maps weight codes 0, 1 and 2 to 15, 30 and 45; any other code gives 0.
     */
    public static final short excelToPenWeight(int i)
    {
        switch(i)
        {
        case 0:
            return 15;

        case 1:
            return 30;

        case 2:
            return 45;
        }
        return 0;
    }

    /**
     * The inverse of excelToPenWeight, returning -1 for weights other than 15, 30 and 45.
     */
    public static final short penToExcelWeight(int i)
    {
        switch(i)
        {
        case 15:
            return 0;

        case 30:
            return 1;

        case 45:
            return 2;
        }
        return -1;
    }

    public static final short f1jToPenStyle(int i)
    {
        return LineFormatImpl.getEStyle((short)i).getValue();
    }

    public static final short f1jToPenWeight(int i)
    {
        return LineFormatImpl.getEWeight(i).getValue();
    }

    void init(boolean bNone)
    {
        setAuto();
        // setAuto runs first, so a none style requested by bNone overrides auto.
        if(bNone)
            setNone();
        m_bShadow = false;
    }

    public void init(LineStyle linestyle)
    {
        super.copy(linestyle);
        m_bShadow = linestyle.m_bShadow;
    }

    private boolean m_bShadow;
}
