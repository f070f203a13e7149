/*
 * Base class for form controls on a spreadsheet sheet. It holds the control type code, a 3D
 * shading flag and the owning sheet, and supplies empty defaults for formulas, recalculation,
 * decoration and report hooks, which subclasses can override. The constructors differ in how the
 * shape is placed: by client anchor, in a group, or from a stub. The ones given only a sheet take
 * that sheet's drawing.
 */
package com.f1j.ss;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.FormControl;
import com.f1j.drawing.GroupShapeImpl;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Const;

public abstract class FormControlImpl
    extends FormControl
    implements DrawingConstants
{
    //
    //=================== Data Members =======================================
    //

    //
    // Model Info
    //
    public short m_eControl;
    public boolean m_b3DShading;
    public final SheetImpl m_sheet;

    //
    //=================== Construction =======================================
    //
    protected FormControlImpl(FormControlImpl original, com.f1j.util.CopyInfo copyInfo)
    {
        // A copy maps the sheet reference into the copy's destination through copyInfo; the type
        // code and shading are left to sharedCopy.
        super(original, copyInfo);

        // Data members
        m_b3DShading        = false;

        // References to copy
        m_sheet             = (SheetImpl)Helpers.getDstCopy(original.m_sheet, copyInfo);
    }

    public FormControlImpl(SheetImpl sheet, com.f1j.drawing.DrawingImpl drawing,
                           ClientAnchor clientAnchor, short eControl)
    {
        this(sheet, drawing, clientAnchor, eControl, false);
    }

    public FormControlImpl(SheetImpl sheet, com.f1j.drawing.DrawingImpl drawing,
                           ClientAnchor clientAnchor, short eControl, boolean embedded)
    {
        // Constructor
        super(drawing,clientAnchor,embedded);

        // Data members
        m_b3DShading = false;
        m_sheet = sheet;
        m_eControl = eControl;
    }

    public FormControlImpl(SheetImpl sheet, com.f1j.drawing.DrawingImpl drawing,
                           GroupShapeImpl group, short eControl)
    {
        super(drawing,group);
        m_b3DShading = false;
        m_sheet = sheet;
        m_eControl = eControl;
    }

    public FormControlImpl(SheetImpl sheet, ClientAnchor clientAnchor, short eControl)
    {
        this(sheet, sheet.getDrawingImpl(),clientAnchor,eControl);
        // implicit default: m_b3DShading = false;
    }

    public FormControlImpl(SheetImpl sheet, GroupShapeImpl group, short eControl)
    {
        this(sheet, sheet.getDrawingImpl(), group,eControl);
        // implicit default: m_b3DShading = false;
    }

    public FormControlImpl(SheetImpl sheet,
                           FormControl.Stub stub,
                           short eControl)
    {
        // This path leaves m_b3DShading at Java's default of false.
        super(stub);
        m_sheet = sheet;
        m_eControl = eControl;
    }

    //
    //=================== Mutable ===========================================
    //
    protected void sharedCopy(Const src , com.f1j.util.CopyInfo copyInfo)
    {
        super.sharedCopy(src, copyInfo);
        // src must be a FormControlImpl, or this cast throws.
        FormControlImpl srcCWorks = (FormControlImpl)src;

        m_eControl = srcCWorks.m_eControl;
        m_b3DShading = srcCWorks.m_b3DShading;
    }

    //
    //================ FormControlImpl Overrides ============================
    //

    void reportRangeDeleted(ReportRangeImpl rrg)
    {
    }

    public void recalc()
    {
    }

    void rcVisibilityChanged()
    {
    }

    public SheetImpl getSheet()
    {
        return m_sheet;
    }

    public int getFormulaCount()
    {
        // By default a control has no formulas, so getFormula and getFormulaContainer return null
        // for any index.
        return (0);
    }

    public CalcFormula getFormula(int n)
    {
        return ((CalcFormula)null);
    }

    public CalcFormulaContainer getFormulaContainer(int n)
    {
        return ((CalcFormulaContainer)null);
    }

    public int getMaxDataPointCountAllowed()
   {
      return (0);
   }

    public CellDecoration getCellDecoration()
    {
        return ((CellDecoration)null);
    }

    public boolean getPlotVisibleValuesOnly()
    {
        return ( false );
    }

    void setFontsAsUsed()
    {
    }

}
