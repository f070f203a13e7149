/*
 * An abstract container that forwards its parent, resource and optional ID and index to
 * ContainerImpl, and reports zero insets so no border space is reserved.
 */
package com.f1j.swing.tools;

import com.f1j.util.RscBase;

import java.awt.Insets;

public abstract class MultiPanel extends ContainerImpl
{
    public
    MultiPanel(Container pParent, RscBase pRsc)
    {
        super(pParent, pRsc);
    }

    public
    MultiPanel(Container pParent, RscBase pRsc, int nID, int nIndex)
    {
        super(pParent, pRsc, nID, nIndex);
    }

    public
    MultiPanel(Container pParent, RscBase pRsc, int nID)
    {
        super(pParent, pRsc, nID);
    }

    public Insets
    getInsets()
    {
        // A fresh Insets each call, since Insets fields are public and mutable and a shared
        // instance could be altered by a caller.
        return new Insets(0, 0, 0, 0);
    }
}
