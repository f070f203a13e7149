package com.f1j.ss;

import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.FormatHolder;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBase;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.Mutable;

/**
 * The object properties of the shapes a ShapeFormatImpl is loaded from: the placement comes from
 * the move and size flags of a top level shape's client anchor, the print flag from its client
 * data.
 */
public class ShapePropertiesFormatImpl extends com.f1j.util.FormatBaseImpl implements ShapePropertiesFormat
{
    private ShapeAnchor.EPlacement m_placement;
    private boolean m_bPrintObject;

    protected ShapePropertiesFormatImpl(ShapePropertiesFormatImpl src, CopyInfo copyInfo)
    {
        super(src, copyInfo);
    }

    public ShapePropertiesFormatImpl(FormatHolder formatHolder)
    {
        super(formatHolder);
        init();
    }

    public void init()
    {
        super.init();
        m_placement = ShapeAnchor.eMoveAndSize;
        // The defaults: move and size with the cells, and printed.
        m_bPrintObject = true;
    }

    public Mutable newInstance(CopyInfo copyInfo)
    {
        return new ShapePropertiesFormatImpl(this, copyInfo);
    }

    public void copy(Const source, CopyInfo copyInfo)
    {
        ShapePropertiesFormatImpl src = (ShapePropertiesFormatImpl) source;
        m_placement = src.m_placement;
        m_bPrintObject = src.m_bPrintObject;
        super.copy(source, copyInfo);
    }

    public ShapeAnchor.EPlacement getPlacementStyle()
    {
        return m_placement;
    }

    public boolean isPrintObject()
    {
        return m_bPrintObject;
    }

    public void setPlacementStyle(ShapeAnchor.EPlacement placement)
    {
        m_placement = placement;
        // A setter also marks its property defined, so get writes it back.
        setDefineProp(ePlacement, true);
    }

    public void setPrintObject(boolean bPrint)
    {
        m_bPrintObject = bPrint;
        setDefineProp(ePrintObject, true);
    }

    public void validateProperty(FormatBase.EProperty prop) throws InvalidArgumentException
    {
        // Only this interface's properties belong to the format; any other property is rejected.
        if (!(prop instanceof ShapePropertiesFormat.EProperty))
            throw new InvalidArgumentException();
    }

    private static ShapeAnchor.EPlacement getPlacement(ClientAnchorImpl anchor)
    {
        // The same flag order as ShapeAnchorImpl: don't-move means free floating whatever
        // don't-size says.
        if (anchor.m_bDontMove)
            return ShapeAnchor.eFreeFloating;
        return anchor.m_bDontSize ? ShapeAnchor.eMove : ShapeAnchor.eMoveAndSize;
    }

    /**
     * Loads the properties of the shape; only a top level shape has an anchor on the sheet.
     */
    public void put(ShapeImpl shape)
    {
        // A shape inside a group has no anchor on the sheet, so it leaves the properties as they
        // are.
        if (!shape.isTopLevel())
            return;
        setPlacementStyle(getPlacement((ClientAnchorImpl) shape.getClientAnchorReadOnly()));
        setPrintObject(((ClientDataImpl) shape.m_cd).isPrint());
    }

    /**
     * Adds the properties of another shape: a property stays defined only while the shapes agree.
     */
    public void add(ShapeImpl shape)
    {
        if (!shape.isTopLevel())
            return;
        // While the placement is not in use yet, the first top-level shape loads the properties
        // instead of being compared.
        if (!isUseProp(ePlacement))
        {
            put(shape);
            return;
        }
        // A property that is undefined stays undefined. A defined one stays defined only while
        // this shape has the same value.
        if (isDefineProp(ePlacement))
            setDefineProp(ePlacement, m_placement == getPlacement((ClientAnchorImpl) shape.getClientAnchorReadOnly()));
        if (isDefineProp(ePrintObject))
            setDefineProp(ePrintObject, m_bPrintObject == ((ClientDataImpl) shape.m_cd).isPrint());
    }

    /**
     * Writes the defined properties to the shape.
     */
    public void get(ShapeImpl shape)
    {
        if (!shape.isTopLevel())
            return;
        if (isDefined(ePlacement))
        {
            // getClientAnchor is paired with releaseClientAnchor, and finally releases the anchor
            // even if setting a flag throws.
            ClientAnchorImpl anchor = (ClientAnchorImpl) shape.getClientAnchor();
            try
            {
                anchor.m_bDontMove = m_placement == ShapeAnchor.eFreeFloating;
                anchor.m_bDontSize = m_placement != ShapeAnchor.eMoveAndSize;
            }
            finally
            {
                shape.releaseClientAnchor();
            }
        }
        if (isDefined(ePrintObject))
            ((ClientDataImpl) shape.m_cd).setPrint(m_bPrintObject);
    }
}
