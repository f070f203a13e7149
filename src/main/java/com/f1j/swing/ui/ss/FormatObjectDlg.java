/*
 * Formats either a drawing shape or the book model's selection format, and picks the mode once in
 * initFormat. When the sheet view reports edit info, the book's SelectionFormat is used. Otherwise
 * the base class loads the format and it is kept as a ShapeFormat. isShapeFormat only checks
 * whether m_shapeFormat is null, and it then decides the tab set, the write-back in afterSetTabs,
 * undo creation and the object description. initFormat must therefore run before those calls.
 */
package com.f1j.swing.ui.ss;

import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.BookModel;
import com.f1j.ss.SelectionFormat;
import com.f1j.ss.ShapeFormat;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

public class FormatObjectDlg
    extends com.f1j.swing.ui.drawing.FormatObjectDlg
{
    public FormatObjectDlg(JBook jb) throws F1Exception
    {
        super(jb);
    }

    public FormatObjectDlg( DrawingClient client)
    {
        super( client);
    }

    /**
     * Tabs are added in a fixed order, and each one needs its bit set in nt and its format part in
     * use. For shapes, font and alignment come before the base class pages, and protection,
     * properties and margins come after them. For example, nt = 0x60 with both parts in use gives
     * font, then alignment, then the base pages. Without a shape format, only the font tab can
     * appear.
     */
    protected void addPages(int nt)
    {
        if( isShapeFormat() == true)
        {
            if( ((nt & 0x20) != 0) && (m_shapeFormat.font().isUsed() == true))
            {
                addTab( new TabObjFont( this, m_shapeFormat.font()));
            }
            if( ((nt & 0x40) != 0) && (m_shapeFormat.align().isUsed() == true))
            {
                addTab( new TabObjAlignment( this, m_shapeFormat.align()));
            }
            super.addPages( nt);
            if( ((nt & 0x10) != 0) && (m_shapeFormat.protection().isUsed() == true))
            {
                addTab( new TabObjProtection( this, m_shapeFormat.protection()));
            }
            if( ((nt & 8) != 0) && (m_shapeFormat.properties().isUsed() == true))
            {
                addTab( new TabObjProperties( this, m_shapeFormat.properties()));
            }
            if( ((nt & 0x80) != 0) && (m_shapeFormat.textbox().isUsed() == true))
            {
                addTab( new com.f1j.swing.ui.drawing.TabMargins( this, m_shapeFormat.textbox()));
            }
        }
        else
        {
            if( ((nt & 0x20) != 0) && (m_selectionFormat.font().isUsed() == true))
            {
                addTab( new TabObjFont( this, m_selectionFormat.font()));
            }
        }
    }

    protected void initFormat()
    {
        BookModel model = getBookModel();
        // Non-null edit info selects the selection format and leaves m_shapeFormat null, so every
        // later isShapeFormat call returns false.
        if( model.getSSView().getEditInfo() != null)
        {
            m_selectionFormat = model.getSelectionFormat();
        }
        else
        {
            super.initFormat();
            // The cast depends on the base class having placed a ShapeFormat in m_format.
            m_shapeFormat = (ShapeFormat)m_format;
        }
    }

    protected void afterSetTabs()
    {
        if( isShapeFormat() == true)
        {
            super.afterSetTabs();
        }
        else
        {
            // In selection mode the edited format is written back to the book model here rather
            // than going through the base class.
            getBookModel().setSelectionFormat( m_selectionFormat);
        }
    }

    protected UndoableEdit createUndoableEdit() throws F1Exception
    {
        // The selection mode produces no undo record.
        return isShapeFormat()? super.createUndoableEdit(): null;
    }

    protected String getObjectDescription()
    {
        return isShapeFormat()? super.getObjectDescription():
                                 getBookModel().getDrawing().getSelectedShapes().getDescription();
    }

    private boolean isShapeFormat()
    {
        return m_shapeFormat != null;
    }

    private BookModel getBookModel()
    {
        // Throws ClassCastException if m_client is not a BookModel.
        return (BookModel) (m_client);
    }

    private SelectionFormat m_selectionFormat;
    private ShapeFormat m_shapeFormat;
}
