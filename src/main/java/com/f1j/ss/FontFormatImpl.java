package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.Mutable;

/**
 * This class permits fonts to be displayed in a variety of styles.
 *
 */
public class FontFormatImpl extends com.f1j.paint.FontFormatImpl implements FontFormat
{
    /**
     * Copy constructor used by newInstance during copy operations.
     */
    protected FontFormatImpl(FontFormatImpl src, com.f1j.util.CopyInfo info)
    {
        super(src, info);
    }

    public FontFormatImpl(com.f1j.paint.FormatHolder factory)
    {
        super(factory);
    }

    /**
     * @exclude
     */
    public Mutable newInstance(com.f1j.util.CopyInfo info)
    {
        return new FontFormatImpl(this, info);
    }

    /**
     * @exclude
     */
    public void copy(Const src , com.f1j.util.CopyInfo info)
    {
        super.copy(src, info);
    }
}
