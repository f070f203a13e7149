package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.Mutable;

/**
 * The alignment format of cells.
 *
 */
public class AlignFormatImpl extends com.f1j.paint.AlignFormatImpl implements AlignFormat
{
    /**
     * Copy constructor used by newInstance during copy operations.
     */
    protected AlignFormatImpl(AlignFormatImpl src, com.f1j.util.CopyInfo info)
    {
        super(src, info);
        m_bMergeCells = src.m_bMergeCells;
    }

    private boolean m_bMergeCells;

    public boolean isMergeCells()
    {
        return m_bMergeCells;
    }

    public void setMergeCells(boolean bMerge)
    {
        m_bMergeCells = bMerge;
        // The merge flag counts as defined even when bMerge equals the value it already had.
        setDefineProp(eMergeCells, true);
    }

    public AlignFormatImpl(com.f1j.paint.FormatHolder factory)
    {
        super(factory);
    }

    /**
     * Cells also take the general alignment, code 0.
     */
    public EHorizontal getEHorizontal(short sHor) throws com.f1j.util.F1Exception
    {
        // Codes other than 0 go to the painting alignment, which may throw for a code it does not
        // know.
        return sHor == 0 ? eHorizontalGeneral : super.getEHorizontal(sHor);
    }

    /**
     * @exclude
     */
    public Mutable newInstance(com.f1j.util.CopyInfo info)
    {
        return new AlignFormatImpl(this, info);
    }

    /**
     * @exclude
     */
    public void copy(Const src , com.f1j.util.CopyInfo info)
    {
        super.copy(src, info);
        // A source that is only a painting alignment leaves this format's merge flag as it was.
        if (src instanceof AlignFormatImpl)
            m_bMergeCells = ((AlignFormatImpl) src).m_bMergeCells;
    }
}
